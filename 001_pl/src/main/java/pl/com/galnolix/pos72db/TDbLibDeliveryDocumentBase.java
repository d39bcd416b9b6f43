/*
 * Writes delivery-style documents into the Receipt table and its child tables, and reads receipts
 * back by external id or by pending flag. docWrite is the entry point: it may start a transaction,
 * then inserts or updates the Receipt header through writeToReceipt. If the header was updated, it
 * deletes the old child rows. It then writes connected documents, VAT info, currencies and
 * payments, items, DocExt, stock, descriptions, status and lot checks, all keyed by the resulting
 * DocId, and commits or rolls back. Document ids are split by the id factory into a PosId and
 * ReceiptId pair, which the child-table queries use as the composite key. The SQL text comes from
 * private static builders whose optional column lists must stay in step with the named parameters
 * the writers add.
 */
package pl.com.galnolix.pos72db;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;

import pl.com.galnolix.docnumberformatter.IDocumentNumberFormatData;
import pl.com.galnolix.docnumberformatter.TDocumentNumberFormatter;
import pl.com.galnolix.pcm72db.TUdrColumnMapItem;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Holds only static methods and no shared mutable state. The nested row converter is the only
 * helper type, and both read methods use it to turn Receipt rows into DocId, ExternalId and
 * IsActive.
 */
public class TDbLibDeliveryDocumentBase {



	/**
	 * Each flag appends its column to the column list and its placeholder to the VALUES list at
	 * the same position, so the two lists stay aligned. For example, customerAdded=true with the
	 * other flags false yields "...PendingOwner,CustomerId,DocCounter..." and
	 * "...:PendingOwner,:CustomerId,:DocCounter...". The caller must add a named parameter for
	 * every flag it passes as true.
	 */
	private static String insertToReceiptQuery(boolean customerAdded, boolean operatorAdded, boolean shiftAdded, boolean externalIdAdded, boolean hasDocSource){
		String query = "INSERT INTO Receipt(PosId,isActive,Type,IsPending,PendingOwner,";
		if(customerAdded)
			query += "CustomerId,";
		if(operatorAdded)
			query += "OperatorId,";
		if(shiftAdded)
			query += "ShiftId,";
		if (externalIdAdded)
			query += "ExternalId,";
		if (hasDocSource)
			query += "DocumentSource,";
		// isActive is fixed to 1 and PrinterStatus to 0, and Creation and LastUpdate come from the
		// database's getDate(), so the caller supplies none of these.
		query += "DocCounter,DocNr,OperationDate,TotalBrutto,TotalNetto,TotalToPay,StoreId,PrinterStatus,Creation,LastUpdate) VALUES (:PosId,1,:Type,:IsPending,:PendingOwner,";
		if(customerAdded)
			query +=":CustomerId,";
		if(operatorAdded)
			query +=":OperatorId,";
		if(shiftAdded)
			query += ":ShiftId,";
		if (externalIdAdded)
			query += ":ExternalId,";
		if (hasDocSource)
			query += ":DocumentSource,";
		query += ":DocCounter,:DocNr,:OperationDate,:TotalBrutto,:TotalNetto,:TotalToPay,:StoreId,0,getDate(),getDate())";
		return query;
	}

	/**
	 * Stores one directed link from document (PosId, ReceiptId) to document (PosId2, ReceiptId2)
	 * with a link Type.
	 */
	private static String insertToReceiptToReceiptQuery(){
		return "INSERT INTO ReceiptToReceipt(ReceiptId,PosId,ReceiptId2,PosId2,Type) VALUES (:ReceiptId,:PosId,:ReceiptId2,:PosId2,:Type)";
	}

	/**
	 * Selects whole rows because the row converter picks PosId, ReceiptId, ExternalId and isActive
	 * by column name.
	 */
	private static String selectFromReceiptByExternalId() {
		return "SELECT * FROM Receipt  WHERE externalId=:externalId ";
	}

	private static String insertToReceiptCurrencyQuery(){
		return "INSERT INTO ReceiptCurrency(PosId,ReceiptId,CurrencyId,CurrencyRate,Total,TotalInCurrency)VALUES (:PosId,:ReceiptId,:CurrencyId,:CurrencyRate,:Total,:TotalInCurrency)";
	}

	/**
	 * Ends with "WHERE ", so anything that uses this text must append a condition before it forms
	 * valid SQL.
	 */
	private static String selectListQuery() {
		return "SELECT Receipt.*, Operator.FirstName , Operator.FamilyName , Customer.Name as CustomerName , DocExt.Status FROM Receipt  LEFT JOIN Operator ON (Receipt.OperatorId=Operator.OperatorId) LEFT JOIN Customer ON (Receipt.CustomerId=Customer.CustomerId)"
				+"LEFT JOIN DocExt ON (Receipt.ReceiptId= DocExt.ReceiptId AND Receipt.PosId= DocExt.PosId) WHERE ";
	}

	private static String selectListWithIsPendingQuery() {
		return " SELECT * FROM Receipt WHERE IsPending=:IsPending ORDER BY Creation  DESC ";
	}

	/**
	 * Change and ChangeInCurrency are written as literal 0, so only the paid value and its
	 * currency value come from parameters.
	 */
	private static String insertToReceiptPaymentQuery(){
		return "INSERT INTO ReceiptPayment(PaymentFormId,CurrencyId,PosId,ReceiptId,Value,ValueInCurrency,Description,Change,ChangeInCurrency) VALUES (:PaymentFormId,:CurrencyId,:PosId,:ReceiptId,:Value,:ValueInCurrency,:Description,0,0)";
	}

	/**
	 * The OriginalQuantity column is bound from the placeholder :OriginalDeliveryQuantity, so the
	 * writer must supply a parameter under that name and not under the column name.
	 */
	private static String insertToDocItemExtQuery(){
		return "INSERT INTO DocItemExt(PosId,ReceiptId,ReceiptItemId,OldRetailPriceBrutto,OldRetailPriceNetto,RetailPriceBrutto,RetailPriceNetto,CorrectedPurchasePriceBrutto,CorrectedPurchasePriceNetto,DefaultPurchasePriceNetto,DefaultPurchasePriceBrutto,PurchasePriceNetto,PurchasePriceBrutto,OriginalTotalRetailBrutto,OriginalTotalRetailNetto,OriginalTotalPurchaseBrutto,OriginalTotalPurchaseNetto,OriginalQuantity,CorrectedTotalRetailBrutto,CorrectedTotalRetailNetto,CorrectedTotalPurchaseBrutto,CorrectedTotalPurchaseNetto,IsActive,IsSourcePurchaseValueBrutto,IsSourceRetailValueBrutto,IsSourcePriceValueQuantity,IsPriceRetailPurchase)VALUES "
				+ "(:PosId,:ReceiptId,:ReceiptItemId,:OldRetailPriceBrutto,:OldRetailPriceNetto,:RetailPriceBrutto,:RetailPriceNetto,:CorrectedPurchasePriceBrutto,:CorrectedPurchasePriceNetto,:DefaultPurchasePriceNetto,:DefaultPurchasePriceBrutto,:PurchasePriceNetto,:PurchasePriceBrutto,:OriginalTotalRetailBrutto,:OriginalTotalRetailNetto,:OriginalTotalPurchaseBrutto,:OriginalTotalPurchaseNetto,:OriginalDeliveryQuantity,:CorrectedTotalRetailBrutto,:CorrectedTotalRetailNetto,:CorrectedTotalPurchaseBrutto,:CorrectedTotalPurchaseNetto,:IsActive,:IsSourcePurchaseValueBrutto,:IsSourceRetailValueBrutto,:IsSourcePriceValueQuantity,:IsPriceRetailPurchase)";
	}

	/**
	 * Changes only the pending owner and pending flag of one receipt, found by its composite key.
	 */
	private static String updateReceiptPendingOwnerQuery() {
		return "UPDATE Receipt SET PendingOwner=:PendingOwner, IsPending=:IsPending WHERE ReceiptId=:ReceiptId AND PosId=:PosId";
	}

	/**
	 * The optional columns depend on the schema version. Example: dbVersion 15 adds SellPrice and
	 * RemainingQuantity; dbVersion 20 also adds CalcType; hasExternalId adds ExternalId at any
	 * version. The item writer only passes hasExternalId=true when dbVersion is at least 25, and
	 * it adds parameters under the same version checks.
	 */
	private static String insertToReceiptItemQuery(int dbVersion, boolean hasExternalId){
		String sellPriceQueryAdd = " ";
		String sellPriceQueryAddValues = " ";
		if(dbVersion >= 11) {
			sellPriceQueryAdd = " ,SellPrice,RemainingQuantity ";
			sellPriceQueryAddValues = " ,:SellPrice,:RemainingQuantity ";
		}

		if (dbVersion >= 20) {
			sellPriceQueryAdd += " ,CalcType ";
			sellPriceQueryAddValues += " ,:CalcType ";
		}

		if (hasExternalId) {
			sellPriceQueryAdd += " ,ExternalId ";
			sellPriceQueryAddValues += " ,:ExternalId ";
		}

		return "INSERT INTO ReceiptItem (PosId,ReceiptId,ProductId,VatRate,ProductType,Quantity,Barcode"+sellPriceQueryAdd+" ) "
		+"VALUES (:PosId,:ReceiptId,:ProductId,:VatRate,:ProductType,:Quantity,:Barcode"+sellPriceQueryAddValues+" )";
	}
	/**
	 * Status is inserted only when statusAdded is true, and ExternalDocNumber only when
	 * externalDocNumberAdded is true. For example (false, true) inserts PosId through Value2 plus
	 * Status, with no ExternalDocNumber column.
	 */
	private static String insertToDocExtQuery(boolean externalDocNumberAdded, boolean statusAdded) {
		String statusQueryPart1 = "";
		String statusQueryPart2 = "";

		if (statusAdded) {
			statusQueryPart1 = ",Status ";
			statusQueryPart2 = ",:Status ";
		}
		if (externalDocNumberAdded)
			return "INSERT INTO DocExt(PosId,ReceiptId,IssueDateTime,DeliveryDateTime,TotalRetailVat,ExternalDocNumber,Value1,Value2"+statusQueryPart1+") "
					+ "VALUES (:PosId,:ReceiptId,:IssueDateTime,:DeliveryDateTime,:TotalRetailVat,:ExternalDocNumber,:Value1,:Value2"+statusQueryPart2+") ";
		else
			return "INSERT INTO DocExt(PosId,ReceiptId,IssueDateTime,DeliveryDateTime,TotalRetailVat,Value1,Value2"+statusQueryPart1+") "
					+ "VALUES (:PosId,:ReceiptId,:IssueDateTime,:DeliveryDateTime,:TotalRetailVat,:Value1,:Value2"+statusQueryPart2+") ";
	}

	/**
	 * Uses the same optional flags as the insert builder except DocumentSource. It also sets
	 * isActive back to 1, refreshes LastUpdate from the database, and targets exactly one row by
	 * ReceiptId and PosId.
	 */
	private static String updateReceiptQuery(boolean customerAdded, boolean operatorAdded, boolean shiftAdded, boolean externalIdAdded){
		String query = "UPDATE Receipt SET isActive=1,";
		if(customerAdded)
			query += "CustomerId=:CustomerId, ";
		if(operatorAdded)
			query +="OperatorId =:OperatorId, ";
		if(shiftAdded)
			query += "ShiftId=:ShiftId, ";
		if (externalIdAdded)
			query += "ExternalId=:ExternalId, ";
		query += "DocCounter=:DocCounter,DocNr=:DocNr,Type=:Type,OperationDate=:OperationDate,TotalBrutto=:TotalBrutto,TotalNetto=:TotalNetto,TotalToPay=:TotalToPay,StoreId=:StoreId,LastUpdate= getDate() , IsPending=:IsPending"
				+ " WHERE ReceiptId=:ReceiptId AND PosId=:PosId";
		return query;
	}

	/**
	 * Each delete builder below removes every row of one table that belongs to one document,
	 * matched on PosId and ReceiptId.
	 */
	private static String deleteFromDocItemExtTableQuery() {
		return "DELETE FROM DocItemExt WHERE PosId=:PosId AND ReceiptId=:ReceiptId ";
	}

	/**
	 * Deletes the Receipt header itself. externalTableClear does not use it, so clearing a
	 * document for rewrite keeps its header and id.
	 */
	private static String removeFromReceiptTableQuery() {
		return "DELETE FROM Receipt WHERE PosId=:PosId AND ReceiptId=:ReceiptId ";
	}

	private static String deleteFromDocExtTableQuery() {
		return "DELETE FROM DocExt WHERE PosId=:PosId AND ReceiptId=:ReceiptId ";
	}

	private static String delteFromReceiptToReceiptQuery() {
		return "DELETE FROM ReceiptToReceipt WHERE PosId=:PosId AND ReceiptId=:ReceiptId ";
	}

	private static String deleteFromReceiptVatTableQuery() {
		return "DELETE FROM ReceiptVat WHERE PosId=:PosId AND ReceiptId=:ReceiptId ";
	}

	private static String deleteFromReceiptPaymentTableQuery() {
		return "DELETE FROM ReceiptPayment WHERE PosId=:PosId AND ReceiptId=:ReceiptId";
	}

	private static String deleteFromReceiptCurrencyTableQuery() {
		return "DELETE FROM ReceiptCurrency WHERE PosId=:PosId AND ReceiptId=:ReceiptId ";
	}

	private static String deleteFromReceiptItemTableQuery() {
		return "DELETE FROM ReceiptItem WHERE PosId=:PosId AND ReceiptId=:ReceiptId ";
	}

	private static String deleteFromReceiptDescriptionTableQuery() {
		return "DELETE FROM ReceiptDescription WHERE PosId=:PosId AND ReceiptId=:ReceiptId ";
	}


	/**
	 * Writes a complete document from the input struct and returns the input fields merged with
	 * the header result (DocId, DocNumber, DocCounter, and WasUpdated when an existing document
	 * was updated). useTransaction wraps all steps in one transaction that is rolled back on
	 * failure. autoReleaseResource releases the resource in every outcome. dbVersion gates Status
	 * and DocExt columns, while newDbVersion drives the header's DocumentSource column, the item
	 * columns and the lot check.
	 */
	public static UdrStruct docWrite(UdrStruct udr, UdrIdentifier posId, String docNumberFormat,ISqlDbResource resource, String userName, IUdrIdFactory udrIdFactory, int isPending, String pendingOwner, boolean changeProductInStock, int shopNumber, int dbVersion, TDbLibVersionControlBase.VersionOfDatabase newDbVersion, boolean useTransaction, boolean autoReleaseResource, TDbLibFIFO.IFifoDocumentInfo checkFIFODocInfo, boolean connectLot) throws ESqlDbException, SqlDbNoneTransactionException {
		try {
			TBasicUdrStruct resultUdr = new TBasicUdrStruct();

			// Read before any write. A missing DocumentType raises UdrException, which the outer
			// catch turns into ESqlDbException.
			int doctype = udr.getFieldIntegerValue("DocumentType");
			boolean transactionStarted = false;
			// transactionStarted mirrors useTransaction, so the inner handlers roll back only a
			// transaction this call opened.
			if(useTransaction) {
				transactionStarted = true;
				locStartTransaction(resource);
			}

			// useExternalId is passed as false, so only an explicit DocId in the input selects the
			// update path. Every other input inserts a new header.
			UdrStruct infoFromReceiptUdr = writeToReceipt(resource,udr, isPending, pendingOwner, docNumberFormat, posId, shopNumber, udrIdFactory, userName, newDbVersion, false);
			// The hasField check is needed because only the update path adds WasUpdated. Clearing
			// the old child rows first lets the steps below rewrite them without leaving
			// duplicates.
			if (infoFromReceiptUdr.hasField("WasUpdated") && infoFromReceiptUdr.getFieldBooleanValue("WasUpdated")) {
				externalTableClear(infoFromReceiptUdr.getFieldIdentifierValue("DocId"), resource, userName, udrIdFactory);
			}
			try {
				// Each connected-document entry needs DocId and Type, and each becomes one
				// ReceiptToReceipt row linking the new header to that document.
				if(udr.hasField("ConnectedDocumentTable")){
					UdrTable connectedDocumentTable = udr.getFieldTableValue("ConnectedDocumentTable");
					for(int i=0; i<connectedDocumentTable.getCount(); i++){
						UdrStruct connectedDocumentListItem = (UdrStruct)connectedDocumentTable.getValue(i);
						UdrIdentifier connectedDoc2 = connectedDocumentListItem.getFieldIdentifierValue("DocId");
						int type = connectedDocumentListItem.getFieldIntegerValue("Type");
						writeToReceiptToReceipt(infoFromReceiptUdr.getFieldIdentifierValue("DocId"), connectedDoc2, type, resource, udrIdFactory);
					}
				}
				// VatRateRetailInfo is read without a hasField check, so an input without it fails
				// with UdrException and triggers rollback.
				UdrTable vatRateInfoUdr = udr.getFieldTableValue("VatRateRetailInfo");
				TDbLibDocument.vatRateInfoWrite(infoFromReceiptUdr.getFieldIdentifierValue("DocId"), vatRateInfoUdr, resource, udrIdFactory, false, false);

				// Each currency entry writes its ReceiptCurrency row and then its payment rows. An
				// absent CurrencyInfo field writes none.
				if(udr.hasField("CurrencyInfo")) {
					UdrTable currencyInfoUdr = udr.getFieldTableValue("CurrencyInfo");
					for (int i = 0; i < currencyInfoUdr.getCount(); i++) {
						UdrStruct currencyInfoItemUdr = (UdrStruct) currencyInfoUdr.getValue(i);
						receiptCurrencyWrite(currencyInfoItemUdr, infoFromReceiptUdr.getFieldIdentifierValue("DocId"), resource, userName, udrIdFactory);
					}
				}

				if (udr.hasField("DocItems")) {
					UdrTable docItemsTab = udr.getFieldTableValue("DocItems");
					for (int i = 0; i < docItemsTab.getCount(); i++) {
						UdrStruct docItemUdr = (UdrStruct)docItemsTab.getValue(i);
						// The item writer receives the numeric version from newDbVersion, not the
						// dbVersion argument, so item columns follow that value.
						receiptItemAndDocItemExtWriteAndReceiptItemIndex(docItemUdr, infoFromReceiptUdr.getFieldIdentifierValue("DocId"), doctype, resource, userName, udrIdFactory, newDbVersion.getNumberVersion(),checkFIFODocInfo);
					}
				}

				docExtWrite(udr, infoFromReceiptUdr.getFieldIdentifierValue("DocId"), resource, userName, udrIdFactory, dbVersion);

				// Stock is changed from the whole input struct against its WarehouseId, inside the
				// same transaction as the document rows.
				if(changeProductInStock) {
					TDbLibStock.changeProductQuantityInStockFromDocument(udr, udr.getFieldIdentifierValue("WarehouseId"), resource, udrIdFactory, false, false);
				}
				// The single Description is written as description type 0 only when it is
				// non-empty and nothing is stored yet for type 0. Existing text is never
				// overwritten here.
				if(udr.hasField("Description") && udr.getFieldStringValue("Description")!= null && udr.getFieldStringValue("Description").length()>0) {
					String descriptionStr = TDbLibDocument.receiptDescriptionRead(resource, infoFromReceiptUdr.getFieldIdentifierValue("DocId"),0, udrIdFactory, false);
					if(descriptionStr == null || descriptionStr.length() == 0)
						TDbLibDocument.receiptDescriptionWrite(resource, infoFromReceiptUdr.getFieldIdentifierValue("DocId"),posId,0, udr.getFieldStringValue("Description"), "",false,false);
				}
				// Same rule per entry: each typed description is written only if no text is stored
				// yet for that type on this document.
				if(udr.hasField("Descriptions")) {
					UdrTable descriptions = udr.getFieldTableValue("Descriptions");
					for(int i=0;i<descriptions.getCount();i++) {
						UdrStruct descrUdr = (UdrStruct)descriptions.getValue(i);
						int type = descrUdr.getFieldIntegerValue("type");
						String descriptionStr = descrUdr.getFieldStringValue("Description");
						String descriptionDB = TDbLibDocument.receiptDescriptionRead(resource, infoFromReceiptUdr.getFieldIdentifierValue("DocId"),type, udrIdFactory, false);
						if(descriptionDB==null || descriptionDB.length()==0)
							TDbLibDocument.receiptDescriptionWrite(resource, infoFromReceiptUdr.getFieldIdentifierValue("DocId"),posId,type,descriptionStr,"",false,false);
					}
				}
				// A status row is written only for schema version 1 or above and a positive Status
				// value. Zero or negative Status skips it.
				if(dbVersion>=1 && udr.hasField("Status") && udr.getFieldIntegerValue("Status")>0) {
					int statusNumber = udr.getFieldIntegerValue("Status");
					TDbLibStatus.statusWrite(infoFromReceiptUdr.getFieldIdentifierValue("DocId"),statusNumber,resource, udrIdFactory,userName,false);
				}
				// check whether the lots have been emptied
				if(doctype == 1002 || doctype == 1001 || doctype == 1008 || doctype == 1004 ) {
					// The lot check runs only for the four listed document types and only when
					// isPending is 0 or 2, the same pending values for which writeToReceipt takes
					// a document counter.
					if(isPending == 0 || isPending == 2) {
						TDbLibLot.checkEmptyLot(infoFromReceiptUdr.getFieldIdentifierValue("DocId"), udrIdFactory, resource, checkFIFODocInfo, userName, false, newDbVersion.getNumberVersion(), connectLot);
					}
				}
			} catch (ESqlDbException e) {
				// On any failure in the child-table steps the opened transaction is rolled back,
				// and the error is rethrown as ESqlDbException, keeping the cause.
				if(transactionStarted)
					locRollbackTransaction(resource);
				throw new ESqlDbException(e.getMessage(), e);
			} catch (UdrException e) {
				if(transactionStarted)
					locRollbackTransaction(resource);
				throw new ESqlDbException(e.getMessage(), e);
			} catch(IndexOutOfBoundsException e) {
				if(transactionStarted)
					locRollbackTransaction(resource);
				throw new ESqlDbException(e.getMessage(), e);
			} 
			// Commit happens only after every step has succeeded.
			if(transactionStarted) {
				locCommitTransaction(resource);
			}
			// The input struct and the header result are merged into a new struct, so the caller
			// gets DocId and the numbering fields next to its own data.
			return UdrFactory.combineUdrStruct(UdrFactory.combineUdrStruct(resultUdr,udr), infoFromReceiptUdr);
		} catch (UdrException e) {
			// Covers UdrException raised before or after the inner try, such as a missing
			// DocumentType. It uses useTransaction directly because transactionStarted is out of
			// scope here.
			if(useTransaction)
				locRollbackTransaction(resource);
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			// Runs on success and on every exception, so with autoReleaseResource the caller must
			// not reuse the resource.
			if(autoReleaseResource)
				resource.release();
		}
	}

	/**
	 * Builds the named parameters for the Receipt header and then either inserts a new row (no
	 * DocId known) or updates the existing one (whereEnabled). Returns DocId, DocNumber and
	 * DocCounter, plus WasUpdated=true on update. A missing required input field surfaces as
	 * ESqlDbException.
	 */
	private static UdrStruct writeToReceipt(ISqlDbResource resource, UdrStruct udr, int isPending, String pendingOwner, String docNumberFormat,UdrIdentifier posId, int shopNum, IUdrIdFactory udrIdFactory, String userName, TDbLibVersionControlBase.VersionOfDatabase dbVersion, boolean useExternalId ) throws ESqlDbException {
		TBasicUdrStruct resultUdr= new TBasicUdrStruct();
		boolean whereEnabled=false;
		boolean externalIdAdded=false;
		boolean operatorIdAdded=false;
		boolean shiftAdded=false;
		boolean customerIdAdded=false;
		// DocumentSource is written only when the schema version is at least SIXTEEN's number.
		// Below that the column is left out of the insert.
		boolean docSourceAdded =  dbVersion.getNumberVersion(  )>=TDbLibVersionControlBase.VersionOfDatabase.SIXTEEN.getNumberVersion();
		int documentCounter=0;
		// Parameters are matched by name, so their order in this list does not matter. Only their
		// presence must match the columns the query builder includes.
		ArrayList params = new ArrayList<>();
		int doctype;
		try {
			// A DocId in the input selects the update path. Its first two ints become PosId and
			// ReceiptId for the WHERE clause, and a duplicate of it goes into the result.
			if(udr.hasField("DocId")) {
				whereEnabled=true;
				int[] posIdTab = udrIdFactory.getIntTabFromId(udr.getFieldIdentifierValue("DocId"));
				params.add(TSqlDbNamedFactory.createParam("PosId", posIdTab[0]));
				params.add(TSqlDbNamedFactory.createParam("ReceiptId", posIdTab[1]));
				resultUdr.addIdentifierValue("DocId", udr.getFieldIdentifierValue("DocId").duplicateUdr());
			} else {
				// An external-id lookup is tried only when the caller enables it and the input has
				// a non-empty ExternalId. A hit turns the write into an update of the found
				// receipt.
				if(useExternalId && udr.hasField("ExternalId") && udr.getFieldStringValue("ExternalId").length()>0 ) {
					try {
						UdrIdentifier docId = readDocIdByExternalId(resource, udr.getFieldStringValue("ExternalId"), udrIdFactory, false);
						if(docId != null) {
							whereEnabled=true;
							int[] posIdTab = udrIdFactory.getIntTabFromId(docId);
							params.add(TSqlDbNamedFactory.createParam("PosId", posIdTab[0]));
							params.add(TSqlDbNamedFactory.createParam("ReceiptId", posIdTab[1]));
							resultUdr.addIdentifierValue("DocId", docId.duplicateUdr());
							whereEnabled=true;
						}
					} catch (ESqlDbException e) {
						e.printStackTrace();
					}
				}
				// On insert the PosId parameter comes from the posId argument, not from any
				// document id.
				if(!whereEnabled)
					params.add(TSqlDbNamedFactory.createParam("PosId", udrIdFactory.getIntFromId(posId)));
			}
			// An empty ExternalId string is treated as absent, so the column is left out instead
			// of being written as empty.
			if(udr.hasField("ExternalId") && udr.getFieldStringValue("ExternalId").length()>0 ) {
				params.add(TSqlDbNamedFactory.createParam("ExternalId", udr.getFieldStringValue("ExternalId")));
				externalIdAdded=true;
			}

			doctype = udr.getFieldIntegerValue("DocumentType");
			params.add(TSqlDbNamedFactory.createParam("Type", doctype));
			// OperatorId is bound only when the field exists, is non-null and is not a null
			// identifier. Otherwise the column is left out of the SQL.
			if(udr.hasField("OperatorId") && udr.getFieldIdentifierValue("OperatorId")!=null && !udr.getFieldIdentifierValue("OperatorId").isNull()) {
				params.add(TSqlDbNamedFactory.createParam("OperatorId", udrIdFactory.getIntFromId(udr.getFieldIdentifierValue("OperatorId"))));
				operatorIdAdded=true;			
			}

			if(udr.hasField("ShiftId") && udr.getFieldIdentifierValue("ShiftId")!=null && !udr.getFieldIdentifierValue("ShiftId").isNull()) {
				// Only the first int of the shift identifier is stored as ShiftId.
				params.add(TSqlDbNamedFactory.createParam("ShiftId", udrIdFactory.getIntTabFromId(udr.getFieldIdentifierValue("ShiftId"))[0]));
				shiftAdded=true;
			}
			// Unlike OperatorId and ShiftId, CustomerId is added whenever the field exists,
			// without a null check.
			if(udr.hasField("CustomerId")) {
				customerIdAdded=true;
				params.add(TSqlDbNamedFactory.createParam("CustomerId", udrIdFactory.getIntFromId(udr.getFieldIdentifierValue("CustomerId"))));
			}
			// With DocumentSource enabled, a missing input field is written as 0, so the
			// placeholder always has a value.
			if (docSourceAdded) {
				if (udr.hasField("DocumentSource")) {
					params.add(TSqlDbNamedFactory.createParam("DocumentSource", udr.getFieldIntegerValue("DocumentSource")));
				} else {
					params.add(TSqlDbNamedFactory.createParam("DocumentSource", 0));
				}
			}

			params.add(TSqlDbNamedFactory.createParam("OperationDate", udr.getFieldDateValue("OperationDate")));
			params.add(TSqlDbNamedFactory.createParam("TotalBrutto", udr.getFieldBigDecimalValue("TotalRetailBrutto")));
			params.add(TSqlDbNamedFactory.createParam("TotalNetto", udr.getFieldBigDecimalValue("TotalRetailNetto")));
			params.add(TSqlDbNamedFactory.createParam("TotalToPay", udr.getFieldBigDecimalValue("TotalToPay")));
			// Without WarehouseId, StoreId is bound as a typed INTEGER null so the placeholder is
			// still filled.
			if(udr.hasField("WarehouseId"))
				params.add(TSqlDbNamedFactory.createParam("StoreId", udrIdFactory.getIntFromId(udr.getFieldIdentifierValue("WarehouseId"))));
			else
				params.add(TSqlDbNamedFactory.createNullParam("StoreId",ISqlDbStatementBaseParam.ParamType.INTEGER));
			params.add(TSqlDbNamedFactory.createParam("IsPending", isPending ));
			params.add(TSqlDbNamedFactory.createParam("PendingOwner", pendingOwner ));
		}  catch (UdrException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}

		try {
			// Insert path: compute the counter and number, insert the row, then build the new
			// DocId.
			if(!whereEnabled) {
				// The counter is scoped from January 1 of the current year. If that date cannot be
				// built, the current date-time is used instead.
				IDateTime docDate=TDateTimeFactory.createDateTime();
				IDateTime startOfYear=docDate;
				try {
					startOfYear=TDateTimeFactory.createDateTime(docDate.getYear(),1, 1);
				} catch (EInvalidDateTimeException e) {
					e.printStackTrace();
				}
				// Only isPending 0 or 2 takes a counter. Any other value keeps documentCounter at
				// 0, and that 0 is stored and fed to the number formatter.
				if(isPending == 0 || isPending == 2) {
					documentCounter=TDbLibDocument.documentCounterInc(doctype, startOfYear,resource, false, false);
				}

				// The POS printer record for posId supplies the POS number used in generated
				// document numbers. It is read even when DocNumber is supplied.
				UdrStruct posPrinterReadById = TDbLibPosPrinter.posPrinterReadById(resource, posId, udrIdFactory, false);
				int pos_num = posPrinterReadById.getFieldIntegerValue("Number");
				String docNr="";
				// A supplied DocNumber is stored as given. Otherwise the number is formatted from
				// docNumberFormat using the counter (as both counters), the current date, the POS
				// number and shopNum.
				if(udr.hasField("DocNumber"))
					docNr=udr.getFieldStringValue("DocNumber");							
				else {
					IDocumentNumberFormatData formatData = TDocumentNumberFormatter.createDocumentFormatData();
					formatData.setDocumentCounter(documentCounter);
					formatData.setDocumentCounterByMag(documentCounter);
					formatData.setDocumentDate(TDateTimeFactory.createDateTime());
					formatData.setPosNumber(pos_num);
					formatData.setShopNumber(shopNum);
					docNr=TDocumentNumberFormatter.createDocumentNumber(docNumberFormat, formatData);
				}
				params.add(TSqlDbNamedFactory.createParam("DocNr", docNr));
				params.add(TSqlDbNamedFactory.createParam("DocCounter", documentCounter ));
				// The int returned by the write is treated as the new ReceiptId.
				int receiptId = TSqlDbNamedFactory.write(resource,  insertToReceiptQuery(customerIdAdded,operatorIdAdded,shiftAdded,externalIdAdded, docSourceAdded), params, userName, false);
				// The new DocId pairs the POS int from posId with that ReceiptId, matching the
				// (PosId, ReceiptId) key used by the child tables.
				UdrIdentifier docId = udrIdFactory.createFromTwoInt(udrIdFactory.getIntFromId(posId), receiptId);
				resultUdr.addIdentifierValue("DocId", docId);
				resultUdr.addStringValue("DocNumber", docNr);
				resultUdr.addIntegerValue("DocCounter", documentCounter);
			} else {

				// The update path requires DocNumber in the input and writes it back unchanged.
				params.add(TSqlDbNamedFactory.createParam("DocNr", udr.getFieldStringValue("DocNumber") ));
				// A missing DocCounter is written as 0 and reported as 0.
				if(udr.hasField("DocCounter")) {
					params.add(TSqlDbNamedFactory.createParam("DocCounter", udr.getFieldIntegerValue("DocCounter") ));
					resultUdr.addIntegerValue("DocCounter", udr.getFieldIntegerValue("DocCounter"));
				} else {
					params.add(TSqlDbNamedFactory.createParam("DocCounter", 0 ));
					resultUdr.addIntegerValue("DocCounter", 0);

				}
				TSqlDbNamedFactory.write(resource, updateReceiptQuery(customerIdAdded, operatorIdAdded, shiftAdded, externalIdAdded), params, "", false);
				// WasUpdated tells docWrite to clear the document's old child rows before
				// rewriting them.
				resultUdr.addBooleanValue("WasUpdated", new Boolean(true));
				resultUdr.addStringValue("DocNumber", udr.getFieldStringValue("DocNumber"));
			}
		} catch (UdrException e) {
			throw new ESqlDbException(e.getMessage(), e);
		} catch (SqlDbNoneTransactionException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
		return (UdrStruct)resultUdr;
	}


	/**
	 * Finds the receipt whose ExternalId equals idString and returns its DocId built from PosId
	 * and ReceiptId. Returns null when no row matches. With autoRelease the resource is released
	 * in every outcome.
	 */
	public static UdrIdentifier readDocIdByExternalId(ISqlDbResource resource, String idString, IUdrIdFactory udrIdFactory , boolean autoRelease) throws ESqlDbException, UdrException {
		try {
			ArrayList queryParams = new ArrayList<>();
			queryParams.add(TSqlDbNamedFactory.createParam("externalId", idString));

			UdrStruct result =  TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, selectFromReceiptByExternalId(), queryParams, new TReceiptIdRowConverter(udrIdFactory), false);
			if(result==null)
				return null;
			return result.getFieldIdentifierValue("DocId");
		} finally {
			if(autoRelease)
				resource.release();
		}
	}

	/**
	 * Deletes every DocItemExt, DocExt, ReceiptToReceipt, ReceiptVat, ReceiptPayment,
	 * ReceiptCurrency, ReceiptItem and ReceiptDescription row of one document, in that order. The
	 * Receipt header stays, so an updated document keeps its id while docWrite rewrites its
	 * children.
	 */
	public static void externalTableClear(UdrIdentifier docId, ISqlDbResource resource, String userName,IUdrIdFactory udrIdFactory) throws UdrException, ESqlDbException {
		ArrayList queryParams = new ArrayList<>();
		int[] docIdTab = udrIdFactory.getIntTabFromId(docId);
		queryParams.add(TSqlDbNamedFactory.createParam("PosId", docIdTab[0]));
		queryParams.add(TSqlDbNamedFactory.createParam("ReceiptId", docIdTab[1]));
		TSqlDbNamedFactory.write(resource, deleteFromDocItemExtTableQuery(), queryParams, "", false);
		// A fresh parameter list is built for each earlier delete so that each statement receives
		// only PosId and ReceiptId.
		queryParams = new ArrayList<>();
		queryParams.add(TSqlDbNamedFactory.createParam("PosId", docIdTab[0]));
		queryParams.add(TSqlDbNamedFactory.createParam("ReceiptId", docIdTab[1]));
		TSqlDbNamedFactory.write(resource, deleteFromDocExtTableQuery(), queryParams, "", false);

		queryParams = new ArrayList<>();
		queryParams.add(TSqlDbNamedFactory.createParam("PosId", docIdTab[0]));
		queryParams.add(TSqlDbNamedFactory.createParam("ReceiptId", docIdTab[1]));
		TSqlDbNamedFactory.write(resource, delteFromReceiptToReceiptQuery(), queryParams, "", false);

		queryParams = new ArrayList<>();
		queryParams.add(TSqlDbNamedFactory.createParam("PosId", docIdTab[0]));
		queryParams.add(TSqlDbNamedFactory.createParam("ReceiptId", docIdTab[1]));
		TSqlDbNamedFactory.write(resource, deleteFromReceiptVatTableQuery(), queryParams, "", false);

		queryParams = new ArrayList<>();
		queryParams.add(TSqlDbNamedFactory.createParam("PosId", docIdTab[0]));
		queryParams.add(TSqlDbNamedFactory.createParam("ReceiptId", docIdTab[1]));
		TSqlDbNamedFactory.write(resource, deleteFromReceiptPaymentTableQuery(), queryParams, "", false);

		queryParams = new ArrayList<>();
		queryParams.add(TSqlDbNamedFactory.createParam("PosId", docIdTab[0]));
		queryParams.add(TSqlDbNamedFactory.createParam("ReceiptId", docIdTab[1]));
		TSqlDbNamedFactory.write(resource, deleteFromReceiptCurrencyTableQuery(), queryParams, "", false);

		queryParams = new ArrayList<>();
		queryParams.add(TSqlDbNamedFactory.createParam("PosId", docIdTab[0]));
		queryParams.add(TSqlDbNamedFactory.createParam("ReceiptId", docIdTab[1]));
		TSqlDbNamedFactory.write(resource, deleteFromReceiptItemTableQuery(), queryParams, "", false);

		queryParams.add(TSqlDbNamedFactory.createParam("PosId", docIdTab[0]));
		queryParams.add(TSqlDbNamedFactory.createParam("ReceiptId", docIdTab[1]));
		TSqlDbNamedFactory.write(resource, deleteFromReceiptDescriptionTableQuery(), queryParams, "", false);

	}


	/**
	 * Inserts one ReceiptToReceipt row linking docId to connectedWithDoc. Both ids must split into
	 * at least a POS int and a receipt int.
	 */
	public static void writeToReceiptToReceipt(UdrIdentifier docId, UdrIdentifier connectedWithDoc, int type, ISqlDbResource resource, IUdrIdFactory udrIdFactory) throws UdrException, ESqlDbException{
		ArrayList queryParams = new ArrayList<>();
		int[] docTab = udrIdFactory.getIntTabFromId(docId);
		queryParams.add(TSqlDbNamedFactory.createParam("PosId", docTab[0]));
		queryParams.add(TSqlDbNamedFactory.createParam("ReceiptId", docTab[1]));
		int[] connectedDocTab = udrIdFactory.getIntTabFromId(connectedWithDoc);
		queryParams.add(TSqlDbNamedFactory.createParam("PosId2", connectedDocTab[0]));
		queryParams.add(TSqlDbNamedFactory.createParam("ReceiptId2", connectedDocTab[1]));
		queryParams.add(TSqlDbNamedFactory.createParam("Type", type));
		TSqlDbNamedFactory.write(resource, insertToReceiptToReceiptQuery(), queryParams, "", false);
	}
	/**
	 * Writes one ReceiptCurrency row for the given currency entry and then one ReceiptPayment row
	 * per entry in its PaymentForms table. The currency id is read again for each payment row.
	 * PaymentForms is required: without it a UdrException is raised after the currency row is
	 * written.
	 */
	private static void receiptCurrencyWrite(UdrStruct currencyInfoItemUdr, UdrIdentifier receiptId, ISqlDbResource resource, String userName, IUdrIdFactory udrIdFactory) throws UdrException, ESqlDbException {
		ArrayList params = new ArrayList<>();
		int[] docTab = udrIdFactory.getIntTabFromId(receiptId);
		params.add(TSqlDbNamedFactory.createParam("PosId", docTab[0]));
		params.add(TSqlDbNamedFactory.createParam("ReceiptId", docTab[1]));
		params.add(TSqlDbNamedFactory.createParam("CurrencyId", udrIdFactory.getIntFromId(currencyInfoItemUdr.getFieldStructValue("Currency").getFieldIdentifierValue("CurrencyId"))));
		params.add(TSqlDbNamedFactory.createParam("CurrencyRate", currencyInfoItemUdr.getFieldBigDecimalValue("CurrencyRate")));
		params.add(TSqlDbNamedFactory.createParam("Total", currencyInfoItemUdr.getFieldBigDecimalValue("Total")));
		params.add(TSqlDbNamedFactory.createParam("TotalInCurrency", currencyInfoItemUdr.getFieldBigDecimalValue("TotalInCurrency")));
		TSqlDbNamedFactory.write( resource,  insertToReceiptCurrencyQuery(), params, "", false);

		UdrTable paymentFormsTab = currencyInfoItemUdr.getFieldTableValue("PaymentForms");
		for(int i=0; i<paymentFormsTab.getCount();i++) {
			UdrStruct paymentInfoUdr = (UdrStruct)paymentFormsTab.getValue(i);
			params = new ArrayList<>();
			params.add(TSqlDbNamedFactory.createParam("PosId", docTab[0]));
			params.add(TSqlDbNamedFactory.createParam("ReceiptId", docTab[1]));
			params.add(TSqlDbNamedFactory.createParam("CurrencyId", udrIdFactory.getIntFromId(currencyInfoItemUdr.getFieldStructValue("Currency").getFieldIdentifierValue("CurrencyId"))));
			params.add(TSqlDbNamedFactory.createParam("PaymentFormId", udrIdFactory.getIntFromId(paymentInfoUdr.getFieldStructValue("PaymentForm").getFieldIdentifierValue("PaymentFormId"))));
			params.add(TSqlDbNamedFactory.createParam("Value", paymentInfoUdr.getFieldBigDecimalValue("Value")));
			params.add(TSqlDbNamedFactory.createParam("ValueInCurrency", paymentInfoUdr.getFieldBigDecimalValue("ValueInCurrency")));
			params.add(TSqlDbNamedFactory.createParam("Description", paymentInfoUdr.getFieldStringValue("Description")));
			TSqlDbNamedFactory.write( resource,  insertToReceiptPaymentQuery(), params, "", false);
		}
	}
	/**
	 * Inserts one ReceiptItem row and its matching DocItemExt row, indexes a non-empty item
	 * description, and settles any listed lots against the new item. The receiptItemId argument is
	 * the document id, which is split into PosId and ReceiptId. The item's own id is the int
	 * returned by the ReceiptItem insert.
	 */
	public static void receiptItemAndDocItemExtWriteAndReceiptItemIndex(UdrStruct docItem, UdrIdentifier receiptItemId, int docType, ISqlDbResource resource,
			String userName, IUdrIdFactory udrIdFactory, int dbVersion, TDbLibFIFO.IFifoDocumentInfo checkFIFODocInfo) throws UdrException, ESqlDbException {


		ArrayList params = new ArrayList<>();

		int[] docTab = udrIdFactory.getIntTabFromId(receiptItemId);
		params.add(TSqlDbNamedFactory.createParam("PosId", docTab[0]));
		params.add(TSqlDbNamedFactory.createParam("ReceiptId", docTab[1]));
		params.add(TSqlDbNamedFactory.createParam("ProductId", udrIdFactory.getIntFromId(docItem.getFieldIdentifierValue("ProductId"))));
		// A tax-free item (VatRateTaxFree == 1) is stored with VatRate -1 instead of its rate
		// value.
		if(docItem.getFieldIntegerValue("VatRateTaxFree")==1)
			params.add(TSqlDbNamedFactory.createParam("VatRate", new BigDecimal(-1)));
		else
			params.add(TSqlDbNamedFactory.createParam("VatRate", docItem.getFieldBigDecimalValue("VatRateValue")));
		params.add(TSqlDbNamedFactory.createParam("ProductType", docItem.getFieldIntegerValue("ProductType")));
		// The stored item quantity is the corrected delivery quantity, not the original one.
		params.add(TSqlDbNamedFactory.createParam("Quantity", docItem.getFieldBigDecimalValue("CorrectedDeliveryQuantity")));
		params.add(TSqlDbNamedFactory.createParam("Barcode", docItem.getFieldStringValue("Barcode")));
		// These version checks must mirror insertToReceiptItemQuery. Missing SellPrice or
		// RemainingQuantity default to zero.
		if(dbVersion>=11) {

			if(docItem.hasField("RemainingQuantity"))
				params.add(TSqlDbNamedFactory.createParam("RemainingQuantity", docItem.getFieldBigDecimalValue("RemainingQuantity")));
			else
				params.add(TSqlDbNamedFactory.createParam("RemainingQuantity", TNumbersFactory.ZERO.asBigDecimal()));
			if(docItem.hasField("SellPrice"))
				params.add(TSqlDbNamedFactory.createParam("SellPrice", docItem.getFieldBigDecimalValue("SellPrice")));
			else
				params.add(TSqlDbNamedFactory.createParam("SellPrice", TNumbersFactory.ZERO.asBigDecimal()));

		}
		// From version 20 a missing CalcType defaults to 0.
		if (dbVersion >= 20) {
			if (docItem.hasField("CalcType"))
				params.add(TSqlDbNamedFactory.createParam("CalcType", docItem.getFieldIntegerValue("CalcType")));
			else
				params.add(TSqlDbNamedFactory.createParam("CalcType", TNumbersFactory.ZERO.asInt()));
		}
		boolean wasExternalIdwritten =  false;
		// ExternalId is bound only at version 25 or above and when non-empty. The same flag tells
		// the query builder to include the column.
		if (dbVersion >= 25 && docItem.hasField("ExternalId") && docItem.getFieldStringValue("ExternalId").length()>0) {
			params.add(TSqlDbNamedFactory.createParam("ExternalId", docItem.getFieldStringValue("ExternalId")));
			wasExternalIdwritten = true;
		}

		// The returned int is used as the new ReceiptItemId in DocItemExt, the description index
		// and the lot settlement id.
		int receiptItemIdInt = TSqlDbNamedFactory.write( resource,  insertToReceiptItemQuery(dbVersion, wasExternalIdwritten), params, userName, false);

		params = new ArrayList<>();
		params.add(TSqlDbNamedFactory.createParam("PosId", docTab[0]));
		params.add(TSqlDbNamedFactory.createParam("ReceiptId", docTab[1]));
		params.add(TSqlDbNamedFactory.createParam("ReceiptItemId",receiptItemIdInt));
		// The price and total fields below are read without hasField checks, so each one must be
		// present in the item.
		params.add(TSqlDbNamedFactory.createParam("OldRetailPriceBrutto", docItem.getFieldBigDecimalValue("OldRetailPriceBrutto")));
		params.add(TSqlDbNamedFactory.createParam("OldRetailPriceNetto", docItem.getFieldBigDecimalValue("OldRetailPriceNetto")));
		params.add(TSqlDbNamedFactory.createParam("RetailPriceBrutto", docItem.getFieldBigDecimalValue("RetailPriceBrutto")));
		params.add(TSqlDbNamedFactory.createParam("RetailPriceNetto", docItem.getFieldBigDecimalValue("RetailPriceNetto")));
		params.add(TSqlDbNamedFactory.createParam("CorrectedPurchasePriceBrutto", docItem.getFieldBigDecimalValue("CorrectedPurchasePriceBrutto")));
		params.add(TSqlDbNamedFactory.createParam("CorrectedPurchasePriceNetto", docItem.getFieldBigDecimalValue("CorrectedPurchasePriceNetto")));
		params.add(TSqlDbNamedFactory.createParam("DefaultPurchasePriceNetto", docItem.getFieldBigDecimalValue("DefaultPurchasePriceNetto")));
		params.add(TSqlDbNamedFactory.createParam("DefaultPurchasePriceBrutto", docItem.getFieldBigDecimalValue("DefaultPurchasePriceBrutto")));
		params.add(TSqlDbNamedFactory.createParam("PurchasePriceNetto", docItem.getFieldBigDecimalValue("PurchasePriceNetto")));
		params.add(TSqlDbNamedFactory.createParam("PurchasePriceBrutto", docItem.getFieldBigDecimalValue("PurchasePriceBrutto")));
		params.add(TSqlDbNamedFactory.createParam("OriginalTotalRetailBrutto", docItem.getFieldBigDecimalValue("OriginalTotalRetailBrutto")));
		params.add(TSqlDbNamedFactory.createParam("OriginalTotalRetailNetto", docItem.getFieldBigDecimalValue("OriginalTotalRetailNetto")));
		params.add(TSqlDbNamedFactory.createParam("OriginalTotalPurchaseBrutto", docItem.getFieldBigDecimalValue("OriginalTotalPurchaseBrutto")));
		params.add(TSqlDbNamedFactory.createParam("OriginalTotalPurchaseNetto", docItem.getFieldBigDecimalValue("OriginalTotalPurchaseNetto")));
		params.add(TSqlDbNamedFactory.createParam("OriginalDeliveryQuantity", docItem.getFieldBigDecimalValue("OriginalDeliveryQuantity")));
		params.add(TSqlDbNamedFactory.createParam("CorrectedTotalRetailBrutto", docItem.getFieldBigDecimalValue("CorrectedTotalRetailBrutto")));
		params.add(TSqlDbNamedFactory.createParam("CorrectedTotalRetailNetto", docItem.getFieldBigDecimalValue("CorrectedTotalRetailNetto")));
		params.add(TSqlDbNamedFactory.createParam("CorrectedTotalPurchaseBrutto", docItem.getFieldBigDecimalValue("CorrectedTotalPurchaseBrutto")));
		params.add(TSqlDbNamedFactory.createParam("CorrectedTotalPurchaseNetto", docItem.getFieldBigDecimalValue("CorrectedTotalPurchaseNetto")));

		params.add(TSqlDbNamedFactory.createParam("IsActive", docItem.getFieldIntegerValue("IsActive")));

		// Boolean flags are stored as 1 or 0 integers.
		if(docItem.getFieldBooleanValue("IsSourcePurchaseValueBrutto")==true)
			params.add(TSqlDbNamedFactory.createParam("IsSourcePurchaseValueBrutto",1));
		else
			params.add(TSqlDbNamedFactory.createParam("IsSourcePurchaseValueBrutto",0));

		if(docItem.getFieldBooleanValue("IsSourceRetailValueBrutto")==true)
			params.add(TSqlDbNamedFactory.createParam("IsSourceRetailValueBrutto",1));
		else
			params.add(TSqlDbNamedFactory.createParam("IsSourceRetailValueBrutto",0));

		params.add(TSqlDbNamedFactory.createParam("IsSourcePriceValueQuantity", docItem.getFieldIntegerValue("IsSourcePriceValueQuantity")));
		params.add(TSqlDbNamedFactory.createParam("IsPriceRetailPurchase", docItem.getFieldIntegerValue("IsPriceRetailPurchase")));
		TSqlDbNamedFactory.write( resource,  insertToDocItemExtQuery(), params, "", false);

		// An empty description is not indexed. A present but null description would fail on
		// length().
		if(docItem.hasField("Description")) {
			String description = docItem.getFieldStringValue("Description");
			if(description.length()>0)
				TDbLibReceiptItemIndex.receiptItemIndexWrite(description, TDbConstants.ReceiptItemIndexType.description, receiptItemId, udrIdFactory.createFromInt(receiptItemIdInt), resource, udrIdFactory, false);
		}
		// Lot settlements refer to the item by a three-part id: POS int, receipt int and the new
		// item int.
		if(docItem.hasField("LotTab")) {
			UdrIdentifier receiptItemId2 = udrIdFactory.createFromIntTab(new int[] {docTab[0], docTab[1], receiptItemIdInt});
			UdrTable udrLotTab = docItem.getFieldTableValue("LotTab");
			for(int i=0;i<udrLotTab.getCount();i++) {
				UdrStruct lotSettlement = (UdrStruct)udrLotTab.getValue(i);
				UdrIdentifier lotId = lotSettlement.getFieldIdentifierValue("LotId");
				// The settled quantity is converted from the lot entry's BigDecimal into the
				// numbers library type that settleLot takes.
				INumber settledQuantity = TNumbersFactory.createNumber(lotSettlement.getFieldBigDecimalValue("Quantity"));
				try {
					TDbLibLot.settleLot(resource, lotId, receiptItemId2, settledQuantity, TDateTimeFactory.createDateTime(),udrIdFactory, false);
				} catch (Exception e) {
					e.printStackTrace();
					throw new ESqlDbException(e.getLocalizedMessage(), e);
				}
			}
		}
	}

	/**
	 * Inserts the single DocExt row for a document. IssueDateTime, DeliveryDateTime and
	 * TotalRetailVat are required. Status and ExternalDocNumber are included only when present and
	 * non-null. Value1 and Value2 default to 0. The dbVersion argument is not consulted here.
	 */
	private static void docExtWrite(UdrStruct udr, UdrIdentifier docId, ISqlDbResource resource, String userName, IUdrIdFactory udrIdFactory, int dbVersion) throws UdrException, ESqlDbException {
		boolean status=false;
		ArrayList queryParams = new ArrayList<>();
		int[] docIdTab = udrIdFactory.getIntTabFromId(docId);
		queryParams.add(TSqlDbNamedFactory.createParam("PosId", docIdTab[0]));
		queryParams.add(TSqlDbNamedFactory.createParam("ReceiptId", docIdTab[1]));
		queryParams.add(TSqlDbNamedFactory.createParam("IssueDateTime", udr.getFieldDateValue("IssueDateTime")));
		queryParams.add(TSqlDbNamedFactory.createParam("DeliveryDateTime", udr.getFieldDateValue("DeliveryDateTime")));
		queryParams.add(TSqlDbNamedFactory.createParam("TotalRetailVat", udr.getFieldBigDecimalValue("TotalRetailVat")));

		// status tracks whether the Status parameter was added, so the query includes the Status
		// column only in that case.
		if(udr.hasField("Status") && udr.getFieldIntegerValue("Status")!=null) {
			queryParams.add(TSqlDbNamedFactory.createParam("Status", udr.getFieldIntegerValue("Status")));
			status = true;
		}
		if(udr.hasField("Value1") && udr.getFieldBigDecimalValue("Value1")!=null) {
			queryParams.add(TSqlDbNamedFactory.createParam("Value1", udr.getFieldBigDecimalValue("Value1")));
		}else {
			queryParams.add(TSqlDbNamedFactory.createParam("Value1", 0));
		}	
		if(udr.hasField("Value2") && udr.getFieldBigDecimalValue("Value2")!=null) {
			queryParams.add(TSqlDbNamedFactory.createParam("Value2", udr.getFieldBigDecimalValue("Value2")));
		}else {
			queryParams.add(TSqlDbNamedFactory.createParam("Value2", 0));
		}
		boolean externalDocWrite = false;
		// ExternalDocNumber is included whenever it is non-null. An empty string is still written,
		// unlike the Receipt ExternalId.
		if(udr.hasField("ExternalDocNumber") && udr.getFieldStringValue("ExternalDocNumber")!=null) {
			queryParams.add(TSqlDbNamedFactory.createParam("ExternalDocNumber", udr.getFieldStringValue("ExternalDocNumber")));
			externalDocWrite = true;
		}
		TSqlDbNamedFactory.write( resource,  insertToDocExtQuery(externalDocWrite,status), queryParams, "", false);

	}


	/**
	 * Returns an iterator over receipts with the given IsPending value, newest Creation first.
	 * Each row is converted to DocId, ExternalId and IsActive.
	 */
	public static UdrClosableIterator readDocumentListByIsPendingField(ISqlDbResource resource, int isPending, IUdrIdFactory udrIdFactory) throws ESqlDbException, UdrException {
		String selectQuery = selectListQuery();
		ArrayList queryParams = new ArrayList<>();
		selectQuery+=" IsPending = :IsPending ";
		queryParams.add(TSqlDbNamedFactory.createParam("IsPending", isPending));
		selectQuery+=" ORDER BY receipt.Creation  DESC";

		// Executes the fixed IsPending query with the single IsPending parameter and passes true
		// as the final argument, unlike the other reads in this class.
		return TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectListWithIsPendingQuery(), queryParams, new TReceiptIdRowConverter(udrIdFactory), true);

	}

	/**
	 * Deletes only the Receipt header row of the document. Child rows are removed separately by
	 * externalTableClear.
	 */
	public static void removeFromReceiptTable(UdrIdentifier docId, ISqlDbResource resource, IUdrIdFactory udrIdFactory) throws UdrException, ESqlDbException {
		ArrayList queryParams = new ArrayList<>();
		int[] docIdTab = udrIdFactory.getIntTabFromId(docId);
		queryParams.add(TSqlDbNamedFactory.createParam("PosId", docIdTab[0]));
		queryParams.add(TSqlDbNamedFactory.createParam("ReceiptId", docIdTab[1]));
		TSqlDbNamedFactory.write(resource, removeFromReceiptTableQuery(), queryParams, "", false);
	}


	/**
	 * Rethrows an out-of-resources failure as SqlDbNoneTransactionException, so callers handle one
	 * exception type when starting a transaction.
	 */
	private static void locStartTransaction( ISqlDbResource resource ) throws SqlDbNoneTransactionException{
		try {
			resource.startTransaction();
		} catch (SqlDbNoneTransactionException e) {
			throw new SqlDbNoneTransactionException(e.getMessage(),e);
		} catch (SqlDbOutOfResourcesException e) {
			throw new SqlDbNoneTransactionException(e.getMessage(),e);
		}

	}
	/**
	 * A commit failure is printed and the method returns normally, so callers continue without an
	 * exception.
	 */
	private static void locCommitTransaction( ISqlDbResource resource) {
		try {
			resource.commitTransaction();

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
		}
	}
	/**
	 * A rollback failure is printed and not rethrown, so the caller's original exception is still
	 * the one thrown.
	 */
	private static void locRollbackTransaction( ISqlDbResource resource) {
		try {
			resource.rollbackTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets PendingOwner and IsPending on one receipt, optionally inside its own transaction, and
	 * releases the resource afterwards when autoRelease is set. Any data or SQL error is rethrown
	 * as SqlDbNoneTransactionException after rolling back a transaction this call opened.
	 */
	public static void setPendingOwner(UdrIdentifier recId, String pendingOwner, int isPending, ISqlDbResource resource, IUdrIdFactory udrIdFactory, boolean useTransaction, boolean autoRelease) throws SqlDbNoneTransactionException {
		try {
			ArrayList params = new ArrayList<>();
			boolean transactionStarted = false;
			if(useTransaction) {
				transactionStarted = true;
				locStartTransaction(resource);
			}
			try {
				int[] recIdTab = udrIdFactory.getIntTabFromId(recId);
				params.add(TSqlDbNamedFactory.createParam("PosId", recIdTab[0]));
				params.add(TSqlDbNamedFactory.createParam("ReceiptId", recIdTab[1]));
				params.add(TSqlDbNamedFactory.createParam("PendingOwner", pendingOwner));
				params.add(TSqlDbNamedFactory.createParam("IsPending", isPending));
				TSqlDbNamedFactory.write(resource, updateReceiptPendingOwnerQuery(), params, "", false);

			} catch (UdrException e) {
				if(transactionStarted)
					locRollbackTransaction(resource);
				throw new SqlDbNoneTransactionException(e.getMessage(), e);
			} catch (ESqlDbException e) {
				if(transactionStarted)
					locRollbackTransaction(resource);
				throw new SqlDbNoneTransactionException(e.getMessage(), e);
			}

			// Commit happens only after the update succeeded, because the failure paths above
			// throw before reaching it.
			if(transactionStarted)
				locCommitTransaction(resource);

		} finally {
			if(autoRelease) {
				resource.release();
			}
		}
	}


	/**
	 * Converts Receipt rows into a fixed three-column shape (DocId, ExternalId, IsActive), keeping
	 * the id factory so DocId can be rebuilt from PosId and ReceiptId.
	 */
	private static class TReceiptIdRowConverter implements UdrRowConverter{
		IUdrIdFactory udrIdFactory;
		TReceiptIdRowConverter(IUdrIdFactory udrIdFactory){
			this.udrIdFactory=udrIdFactory;
		}
		/**
		 * The incoming column map is not used. The returned positions 0, 1 and 2 must match the
		 * array indices filled in convertRow.
		 */
		public UdrColumnMap convertColumnMap(UdrColumnMap sqlColumnMap) {
			UdrColumnMap retColumnMap = UdrFactory.createColumnMap();
			retColumnMap.put("DocId", new TUdrColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
			retColumnMap.put("ExternalId", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));
			retColumnMap.put("IsActive", new TUdrColumnMapItem(2, UdrStruct.FieldType.INTEGER)); 
			return retColumnMap;
		}

		public Object[] convertRow(UdrColumnMap sqlColumnMap, Object[] sqlRowData) throws UdrException {
			Object[]retRowData = new Object[3];
			// PosId and ReceiptId are converted through their string form into ints, so any
			// numeric column type works. The pair becomes the DocId.
			retRowData[0]= udrIdFactory.createFromTwoInt( TNumbersFactory.createNumber(sqlRowData[sqlColumnMap.get("PosId").getColumnNumber()].toString()).asInt(), TNumbersFactory.createNumber(sqlRowData[sqlColumnMap.get("ReceiptId").getColumnNumber()].toString()).asInt());
			// A null ExternalId becomes an empty string, so callers never see null in that field.
			retRowData[1]= (sqlRowData[sqlColumnMap.get("ExternalId").getColumnNumber()]!=null? sqlRowData[sqlColumnMap.get("ExternalId").getColumnNumber()].toString() : "");
			// isActive is looked up by column name and converted to an int through its string
			// form.
			retRowData[2]= TNumbersFactory.createNumber(sqlRowData[sqlColumnMap.get("isActive").getColumnNumber()].toString()).asInt();
			return retRowData;
		}
	}
}
