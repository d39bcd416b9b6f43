/*
 * Imports delivery documents that arrive as UDR structures into the database. deliveryDocWrite
 * copies header fields from the incoming structure into a master-data struct and writes the
 * document with TDbLibDeliveryDocumentBase.docWrite. It then turns each DocItems entry into an
 * item struct with generateDocItemUdr and writes it, all inside one transaction on a single
 * resource. deliveryDocItemWrite writes items for an existing document without starting a
 * transaction. Documents are written with the argument 3 and the label "Unfinished";
 * deleteUnfinishedDocuments lists documents by their pending field using that same 3 and clears
 * them, and setDocumentAsCompleted resets a document's pending owner to an empty name and 0.
 */
package pl.com.galnolix.kk20db;

import java.sql.SQLException;

import pl.com.galnolix.pos72db.TDbLibDeliveryDocumentBase;
import pl.com.galnolix.pos72db.TDbLibDocument;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Has only static methods and no fields, so no state is shared between calls except the database
 * reached through the ISqlKKDb passed in.
 */
public class TMiniMarketDataExchange {
	/**
	 * Writes one delivery document with all its items in a single transaction and returns a struct
	 * holding DocId (the new document's identifier), basicDocId and Type (the incoming
	 * DocumentType). Every checked failure after the transaction has started rolls it back and is
	 * rethrown as EDataExchangeException. The resource is released in the finally block whatever
	 * the outcome.
	 */
	public static UdrStruct deliveryDocWrite(UdrStruct pMiniMarketDoc, UdrIdentifier pDocOwnerId, boolean pIsDocItemSellPriceToBeAdded, 
			ISqlKKDb pSqlKKDb, IUdrIdFactory pIdFactory, Integer pTerminalId, UdrIdentifier pDefaultWarehouseId, boolean pImportAsWhole) throws EDataExchangeException{
		// Passed to docWrite in the same argument slot that carries the caller's terminal id in
		// other calls.
		final int CurrentDocumentVersion = 1;
		
		TBasicUdrStruct result = new TBasicUdrStruct();
		
		// Starts as a null identifier and is returned under basicDocId.
		UdrIdentifier basicDocId = pIdFactory.createNullIdentifier();
		int resultDocType = 0;
		String currentCashRegisterUserPrefixNumber = "ddd ";
		
		TBasicUdrStruct docMasterData = new TBasicUdrStruct();
		
		// The resource is obtained before the try block, so a failure here has nothing to release
		// or roll back and is only wrapped with its detailed message.
		ISqlDbResource sqlDbResource = null;
		try {
			sqlDbResource = pSqlKKDb.getResource();
		} catch (ESqlDbException e) {
			e.printStackTrace();
			throw new EDataExchangeException(e.getDetailedMessage());
		}
		try{
			
			// The header and all item writes below use this one sqlDbResource, so they are
			// committed or rolled back together.
			locStartTransaction(sqlDbResource);
			UdrIdentifier deliveryDocId = null;
			if (deliveryDocId == null) {
				// An empty Description is treated like a missing one, so the master data then has
				// no Description field at all.
				if (pMiniMarketDoc.hasField("Description") && (pMiniMarketDoc.getFieldStringValue("Description").length() > 0)) {
					docMasterData.addStringValue("Description", pMiniMarketDoc.getFieldStringValue("Description"));
				}
				if (pMiniMarketDoc.hasField("Descriptions")) {
					docMasterData.addTableValue("Descriptions", pMiniMarketDoc.getFieldTableValue("Descriptions"));
				}
				docMasterData.addIntegerValue("DocumentSource", 3);
				// ExternalId is always set; without MiniMarketId it becomes the empty string.
				if (pMiniMarketDoc.hasField("MiniMarketId")){
					docMasterData.addStringValue("ExternalId", pMiniMarketDoc.getFieldStringValue("MiniMarketId"));
				}
				else {
					docMasterData.addStringValue("ExternalId", "");
				}
				docMasterData.addStringValue("DocNumber", pMiniMarketDoc.getFieldStringValue("DocNumber"));
				docMasterData.addIntegerValue("DocumentType", pMiniMarketDoc.getFieldIntegerValue("DocumentType"));
				// The same DocumentType is kept for the result's Type field and is also passed to
				// each item write.
				resultDocType = pMiniMarketDoc.getFieldIntegerValue("DocumentType");
				// CreationDateTime is reused for OperationDate, IssueDateTime and
				// DeliveryDateTime, so all three dates of the written document are equal.
				docMasterData.addDateValue("OperationDate", pMiniMarketDoc.getFieldDateValue("CreationDateTime"));
				// TotalRetailBrutto is stored as the source netto plus the source VAT, and
				// TotalToPay as the source brutto, so both hold the gross total. For example, a
				// netto of 100.00 and VAT of 23.00 give TotalRetailBrutto 123.00.
				docMasterData.addBigDecimalValue("TotalRetailBrutto", 
						pMiniMarketDoc.getFieldBigDecimalValue("TotalRetailNetto").add(pMiniMarketDoc.getFieldBigDecimalValue("TotalRetailVat")));
				docMasterData.addBigDecimalValue("TotalRetailNetto", pMiniMarketDoc.getFieldBigDecimalValue("TotalRetailNetto"));
				docMasterData.addBigDecimalValue("TotalRetailVat", pMiniMarketDoc.getFieldBigDecimalValue("TotalRetailVat"));
				docMasterData.addBigDecimalValue("TotalToPay", pMiniMarketDoc.getFieldBigDecimalValue("TotalRetailBrutto"));

				if (pMiniMarketDoc.hasField("Value1")) {
					docMasterData.addBigDecimalValue("Value1", pMiniMarketDoc.getFieldBigDecimalValue("Value1"));
				}
				if (pMiniMarketDoc.hasField("Value2")){
					docMasterData.addBigDecimalValue("Value2", pMiniMarketDoc.getFieldBigDecimalValue("Value2"));
				}

				// Without a default warehouse the WarehouseId field is left out of the master
				// data, rather than set to a null value.
				if (pDefaultWarehouseId != null) {
					docMasterData.addIdentifierValue("WarehouseId", pDefaultWarehouseId);
				}
				docMasterData.addDateValue("IssueDateTime",  pMiniMarketDoc.getFieldDateValue("CreationDateTime"));
				docMasterData.addDateValue("DeliveryDateTime",  pMiniMarketDoc.getFieldDateValue("CreationDateTime"));
				if (pMiniMarketDoc.hasField("VatRateRetailInfo")) {
					docMasterData.addTableValue("VatRateRetailInfo", pMiniMarketDoc.getFieldTableValue("VatRateRetailInfo"));
				}
				//customer
				if (pMiniMarketDoc.hasField("CustomerExternalId")) {
					// CustomerExternalId must hold a decimal integer, because it is converted with
					// new Integer and then turned into an identifier by the factory.
					docMasterData.addIdentifierValue("CustomerId", pIdFactory.createFromInt(new Integer(pMiniMarketDoc.getFieldStringValue("CustomerExternalId"))));			
				}

				// docWrite returns a struct, but only its DocId is kept; every item below is
				// linked to that identifier. The arguments 3 and "Unfinished" match the value that
				// deleteUnfinishedDocuments uses when it lists documents.
				deliveryDocId = TDbLibDeliveryDocumentBase.docWrite(
						docMasterData, pDocOwnerId, currentCashRegisterUserPrefixNumber, sqlDbResource, pSqlKKDb.getLastAddedIdSql(), pIdFactory, 
						3, "Unfinished", false,
						CurrentDocumentVersion, pSqlKKDb.getDbVersion().getNumberVersion(), pSqlKKDb.getDbVersion(), false, false, null,
						pImportAsWhole).getFieldIdentifierValue("DocId");
				
				// A document without DocItems is written with a header only.
				if (pMiniMarketDoc.hasField("DocItems")) {
					UdrTable docTable = pMiniMarketDoc.getFieldTableValue("DocItems");
					for (int i = 0; i < docTable.getCount(); i++) {
						UdrStruct miniMarketDocItemUdr = (UdrStruct) docTable.getValue(i);
						// Each item is built with a product lookup by its ExternalId, so one
						// unknown product throws, rolls back the whole document and writes
						// nothing.
						UdrStruct receiptItem = generateDocItemUdr(miniMarketDocItemUdr, pIsDocItemSellPriceToBeAdded, pSqlKKDb, pIdFactory);

						// The item is written on the same transactional resource as the header.
						TDbLibDeliveryDocumentBase.receiptItemAndDocItemExtWriteAndReceiptItemIndex(
								receiptItem, deliveryDocId, pMiniMarketDoc.getFieldIntegerValue("DocumentType"), sqlDbResource,  pSqlKKDb.getLastAddedIdSql(), 
								pIdFactory, pSqlKKDb.getDbVersion().getNumberVersion(), null);
					}  
				}
				
			}
			else  {
				if (pMiniMarketDoc.getFieldIntegerValue("Type") == 1001) {
					String descriptionReceiptNumber = TDbLibDocument.receiptDescriptionRead(pSqlKKDb.getResource(), deliveryDocId, 9, pIdFactory, true);
					if (descriptionReceiptNumber.length() > 0) {
						basicDocId = deliveryDocId;
						IDateTime existingDate = TDateTimeFactory.createDateTime(TDateTimeFactory.createDateTime("dd.MM.yyyy.HH.mm.ss", descriptionReceiptNumber).getTime().getTime() + 1000);
						IDateTime newDate = TDateTimeFactory.createDateTime(pMiniMarketDoc.getFieldDateValue("Zmiana")); 
						if (newDate.compareTo(existingDate) > 0) {			//only when changed since the date stored in the description
							if (pMiniMarketDoc.hasField("Description") && (pMiniMarketDoc.getFieldStringValue("Description").length() > 0)) {
								docMasterData.addStringValue("Description", pMiniMarketDoc.getFieldStringValue("Description"));
							}
							if (pMiniMarketDoc.hasField("Descriptions")) {
								docMasterData.addTableValue("Descriptions", pMiniMarketDoc.getFieldTableValue("Descriptions"));
							}
							docMasterData.addStringValue("ExternalId", pMiniMarketDoc.getFieldStringValue("ExternalId"));
							docMasterData.addStringValue("DocNumber", pMiniMarketDoc.getFieldStringValue("DocNumber"));
							docMasterData.addIntegerValue("DocumentType", pMiniMarketDoc.getFieldIntegerValue("Type"));
							docMasterData.addDateValue("OperationDate", pMiniMarketDoc.getFieldDateValue("OperationDate"));
							docMasterData.addIntegerValue("DocumentSource", 3);
							docMasterData.addBigDecimalValue("TotalRetailBrutto", 
									pMiniMarketDoc.getFieldBigDecimalValue("NettoDet").add(pMiniMarketDoc.getFieldBigDecimalValue("TaxDet")));
							docMasterData.addBigDecimalValue("TotalRetailNetto", pMiniMarketDoc.getFieldBigDecimalValue("NettoDet"));
							docMasterData.addBigDecimalValue("TotalRetailVat", pMiniMarketDoc.getFieldBigDecimalValue("TaxDet"));
							docMasterData.addBigDecimalValue("TotalToPay", pMiniMarketDoc.getFieldBigDecimalValue("All"));
							
							docMasterData.addTableValue("DocItems", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
							TBaseUdrTable docDescriptions = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
							if (pMiniMarketDoc.hasField("Descriptions")) {
								UdrTable docItemDescriptions = pMiniMarketDoc.getFieldTableValue("Descriptions");
								for (int i = 0; i < docItemDescriptions.getCount(); i++){
									docDescriptions.addElement((UdrStruct) docItemDescriptions.getValue(i));
								}
							}
							docMasterData.addTableValue("Descriptions", docDescriptions);
							docMasterData.addDateValue("IssueDateTime",  pMiniMarketDoc.getFieldDateValue("OperationDate"));
							docMasterData.addDateValue("DeliveryDateTime",  pMiniMarketDoc.getFieldDateValue("OperationDate"));
							if (pMiniMarketDoc.hasField("VatTable")) {
								docMasterData.addTableValue("VatRateRetailInfo", pMiniMarketDoc.getFieldTableValue("VatTable"));
							}
							if (pMiniMarketDoc.hasField("CustomerExternalId")) {
								String customerExternalId = pMiniMarketDoc.getFieldStringValue("CustomerExternalId");
								ISqlDbResource sqlResource = pSqlKKDb.getResource();
								try {
									UdrStruct customerUdr = pl.com.galnolix.pos72db.TDbLibCustomer.customerReadByExtId(customerExternalId, sqlResource, pIdFactory);
									docMasterData.addIdentifierValue("CustomerId", customerUdr.getFieldIdentifierValue("CustomerId"));
								} catch (ESqlDbException e) {
									e.printStackTrace();
								}
								finally{
									sqlResource.release();
								}								
							}

							//link the new document to the source document
							docMasterData.addIntegerValue("DocumentType", 1008);
							resultDocType = 1008;
							String[] outputfieldNames = new String[1];
							outputfieldNames[0] = "ExternalId";
							TBaseUdrTable connectedDocTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
							TBasicUdrStruct connectedDoc = new TBasicUdrStruct();
							connectedDoc.addIntegerValue("Type", 1);
							connectedDoc.addIdentifierValue("DocId", deliveryDocId);
							connectedDocTable.addElement(connectedDoc);
							docMasterData.addTableValue("ConnectedDocumentTable", connectedDocTable);
														
							UdrStruct documentUdr = TDbLibDeliveryDocumentBase.docWrite(
									UdrFactory.duplicateUdrStruct(docMasterData, outputfieldNames), pDocOwnerId, currentCashRegisterUserPrefixNumber, sqlDbResource, pSqlKKDb.getLastAddedIdSql(), pIdFactory, 
									3, "UnfinishedDoc", false,
									pTerminalId, pSqlKKDb.getDbVersion().getNumberVersion(), pSqlKKDb.getDbVersion(), false, false, null,
									pImportAsWhole);
							
							//store the date of this import in the source document's description
							TDbLibDocument.receiptDescriptionDelete(pSqlKKDb.getResource(), deliveryDocId, 9, pIdFactory, true);
							TDbLibDocument.receiptDescriptionWrite(pSqlKKDb.getResource(), deliveryDocId, 9, newDate.toStringFormatted("dd.MM.yyyy.HH.mm.ss"), pSqlKKDb.getLastAddedIdSql(), false, true);

							deliveryDocId = documentUdr.getFieldIdentifierValue("DocId");
						}
						else {
							deliveryDocId = pIdFactory.createNullIdentifier();
						}
					}
				}
				else {
					deliveryDocId = pIdFactory.createNullIdentifier();
				}
			}
			// A failed commit is only printed by locCommitTransaction and not thrown, so the
			// result is still built and returned.
			locCommitTransaction(sqlDbResource);
			result.addIdentifierValue("DocId", deliveryDocId);
			result.addIdentifierValue("basicDocId", basicDocId);
			result.addIntegerValue("Type", resultDocType);
			return result;
			
		} catch (EDbNoneTransactionException e) {
			e.printStackTrace();
			throw new EDataExchangeException(e.getMessage(), e);
		} catch (UdrException e) {
			e.printStackTrace();
			locRollbackTransaction(sqlDbResource);
			throw new EDataExchangeException(e.getMessage(), e);
		} catch (ESqlDbException e) {
			e.printStackTrace();
			locRollbackTransaction(sqlDbResource);
			throw new EDataExchangeException(e.getMessage(), e);
		} catch (EInvalidDateTimeException e) {
			e.printStackTrace();
			locRollbackTransaction(sqlDbResource);
			throw new EDataExchangeException(e.getMessage(), e);
		} catch (SqlDbNoneTransactionException e) {
			e.printStackTrace();
			locRollbackTransaction(sqlDbResource);
			throw new EDataExchangeException(e.getMessage(), e);
		} catch (EDataExchangeException e) {
			locRollbackTransaction(sqlDbResource);
			throw e;
		}
		finally{
			// Runs after commit, after rollback and on the return path alike, so the resource goes
			// back in every case.
			sqlDbResource.release();
		}
		
	}
	
	/**
	 * Maps one incoming item struct to the item struct expected by
	 * receiptItemAndDocItemExtWriteAndReceiptItemIndex. It looks up the product to get its
	 * identifier and type, derives the gross retail price and gross total, copies the remaining
	 * price and quantity fields, and fills defaults for the optional flags.
	 */
	static UdrStruct generateDocItemUdr(UdrStruct miniMarketDocItemUdr, boolean pIsDocItemSellPriceToBeAdded,
			ISqlKKDb pSqlKKDb, IUdrIdFactory pIdFactory) throws UdrException, EDataExchangeException{
		TBasicUdrStruct result = new TBasicUdrStruct();
		try {
			// ExternalId must parse as an int; a NumberFormatException from parsing is wrapped
			// below with the other lookup failures.
			UdrStruct productUdr = TDbLibProduct.readReceiptProductById(pIdFactory.createFromInt(Integer.parseInt(miniMarketDocItemUdr.getFieldStringValue("ExternalId"))), pSqlKKDb.getResource());
			result.addIdentifierValue("ProductId", productUdr.getFieldIdentifierValue("ProductId"));
			result.addIntegerValue("ProductType", productUdr.getFieldIntegerValue("ProductType"));
		} catch (ESqlDbException e) {
			e.printStackTrace();
			throw new EDataExchangeException(e.getMessage(), e);
		} catch (EDbControllerException e) {
			e.printStackTrace();
			throw new EDataExchangeException(e.getDetailedMessage(), e);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			throw new EDataExchangeException(e.getMessage(), e);
		}
		result.addIntegerValue("VatRateTaxFree", miniMarketDocItemUdr.getFieldIntegerValue("VatRateTaxFree"));
		// VatRateValue is read as a percentage and kept as an INumber so it can be tested and
		// multiplied below.
		INumber vatRateValueNumber = TNumbersFactory.createNumber(miniMarketDocItemUdr.getFieldBigDecimalValue("VatRateValue"));
		result.addBigDecimalValue("VatRateValue", vatRateValueNumber.asBigDecimal());
		result.addBigDecimalValue("CorrectedDeliveryQuantity", miniMarketDocItemUdr.getFieldBigDecimalValue("CorrectedDeliveryQuantity"));
		result.addStringValue("Barcode", miniMarketDocItemUdr.getFieldStringValue("Barcode"));															
		result.addBigDecimalValue("RetailPriceNetto", miniMarketDocItemUdr.getFieldBigDecimalValue("RetailPriceNetto"));
		// The net price is used as the gross price only when the item is tax free and its rate is
		// zero or negative. A tax-free item with a positive rate still goes through the
		// multiplication.
		if ((result.getFieldIntegerValue("VatRateTaxFree") == 1) && (!vatRateValueNumber.isPositive())) {
			result.addBigDecimalValue("RetailPriceBrutto", miniMarketDocItemUdr.getFieldBigDecimalValue("RetailPriceNetto"));
		}
		else {
			// Gross = net × (1 + rate × 0.01). For example, a net price of 10.00 with a rate of 23
			// gives a factor of 1.23 and a gross price of 12.30. A rate of 0 gives a factor of 1,
			// so gross equals net.
			INumber vatCurrNumber = vatRateValueNumber.multiply(TNumbersFactory.createNumber(0.01));
			vatCurrNumber = vatCurrNumber.add(TNumbersFactory.ONE);
			INumber retailPriceBruttoNumber = TNumbersFactory.createNumber(miniMarketDocItemUdr.getFieldBigDecimalValue("RetailPriceNetto")).multiply(vatCurrNumber);
			result.addBigDecimalValue("RetailPriceBrutto", retailPriceBruttoNumber.asBigDecimal());
		}
		// The gross total is the derived gross unit price times CorrectedDeliveryQuantity, not a
		// value taken from the input; 12.30 × 4 gives 49.20.
		result.addBigDecimalValue("CorrectedTotalRetailBrutto", TNumbersFactory.createNumber(result.getFieldBigDecimalValue("RetailPriceBrutto")).multiply(TNumbersFactory.createNumber(result.getFieldBigDecimalValue("CorrectedDeliveryQuantity"))).asBigDecimal());
		result.addBigDecimalValue("CorrectedTotalRetailNetto", miniMarketDocItemUdr.getFieldBigDecimalValue("CorrectedTotalRetailNetto"));
		result.addBigDecimalValue("OldRetailPriceNetto", miniMarketDocItemUdr.getFieldBigDecimalValue("OldRetailPriceNetto"));
		result.addBigDecimalValue("OriginalDeliveryQuantity", miniMarketDocItemUdr.getFieldBigDecimalValue("OriginalDeliveryQuantity"));
		result.addBigDecimalValue("OldRetailPriceBrutto", miniMarketDocItemUdr.getFieldBigDecimalValue("OldRetailPriceBrutto"));
		result.addBigDecimalValue("CorrectedPurchasePriceBrutto", miniMarketDocItemUdr.getFieldBigDecimalValue("CorrectedPurchasePriceBrutto"));
		result.addBigDecimalValue("CorrectedPurchasePriceNetto", miniMarketDocItemUdr.getFieldBigDecimalValue("CorrectedPurchasePriceNetto"));
		result.addBigDecimalValue("DefaultPurchasePriceNetto", miniMarketDocItemUdr.getFieldBigDecimalValue("DefaultPurchasePriceNetto"));
		result.addBigDecimalValue("DefaultPurchasePriceBrutto", miniMarketDocItemUdr.getFieldBigDecimalValue("DefaultPurchasePriceBrutto"));
		result.addBigDecimalValue("PurchasePriceNetto", miniMarketDocItemUdr.getFieldBigDecimalValue("PurchasePriceNetto"));
		result.addBigDecimalValue("PurchasePriceBrutto", miniMarketDocItemUdr.getFieldBigDecimalValue("PurchasePriceBrutto"));
		result.addBigDecimalValue("OriginalTotalRetailBrutto", miniMarketDocItemUdr.getFieldBigDecimalValue("OriginalTotalRetailBrutto"));
		result.addBigDecimalValue("OriginalTotalRetailNetto", miniMarketDocItemUdr.getFieldBigDecimalValue("OriginalTotalRetailNetto"));
		result.addBigDecimalValue("OriginalTotalPurchaseBrutto", miniMarketDocItemUdr.getFieldBigDecimalValue("OriginalTotalPurchaseBrutto"));
		result.addBigDecimalValue("OriginalTotalPurchaseNetto", miniMarketDocItemUdr.getFieldBigDecimalValue("OriginalTotalPurchaseNetto"));
		result.addBigDecimalValue("CorrectedTotalPurchaseNetto", miniMarketDocItemUdr.getFieldBigDecimalValue("CorrectedTotalPurchaseNetto"));
		result.addIntegerValue("IsSourcePriceValueQuantity", miniMarketDocItemUdr.getFieldIntegerValue("IsSourcePriceValueQuantity"));
		result.addIntegerValue("IsPriceRetailPurchase", miniMarketDocItemUdr.getFieldIntegerValue("IsSourcePriceValueQuantity"));
		// CorrectedTotalPurchaseBrutto is always set to zero, whatever the input holds.
		result.addBigDecimalValue("CorrectedTotalPurchaseBrutto", TNumbersFactory.createNumber(0).asBigDecimal());
		// Both source-brutto flags are always present in the result, and default to false when the
		// input lacks them.
		if (miniMarketDocItemUdr.hasField("IsSourcePurchaseValueBrutto")) {
			result.addBooleanValue("IsSourcePurchaseValueBrutto", miniMarketDocItemUdr.getFieldBooleanValue("IsSourcePurchaseValueBrutto"));
		}
		else {
			result.addBooleanValue("IsSourcePurchaseValueBrutto", false);
		}
		if (miniMarketDocItemUdr.hasField("IsSourceRetailValueBrutto")) {
			result.addBooleanValue("IsSourceRetailValueBrutto", miniMarketDocItemUdr.getFieldBooleanValue("IsSourceRetailValueBrutto"));
		}
		else {
			result.addBooleanValue("IsSourceRetailValueBrutto", false);
		}
		// Every generated item is written as active.
		result.addIntegerValue("IsActive", 1);
		// When requested, the item's sell price is the derived gross retail price, and its
		// remaining quantity starts at the corrected delivery quantity.
		if (pIsDocItemSellPriceToBeAdded) {
			result.addBigDecimalValue("SellPrice", result.getFieldBigDecimalValue("RetailPriceBrutto"));
			result.addBigDecimalValue("RemainingQuantity", miniMarketDocItemUdr.getFieldBigDecimalValue("CorrectedDeliveryQuantity"));
		}
		// MMid, when present, becomes the item's ExternalId.
		if (miniMarketDocItemUdr.hasField("MMid")) {
			result.addStringValue("ExternalId", miniMarketDocItemUdr.getFieldStringValue("MMid"));
		}		
		return result;
	}

	/**
	 * Writes the DocItems of pMiniMarketDocument as items of an already existing document. It
	 * starts no transaction and gets a fresh resource for each item. A null or null-valued
	 * document identifier makes the call a silent no-op.
	 */
	public static void deliveryDocItemWrite(UdrIdentifier pDeliveryDocId, int pReceiptDocumentType, UdrStruct pMiniMarketDocument, boolean isDocItemSellPriceToBeAdded,
			ISqlKKDb pSqlKKDb, IUdrIdFactory pIdFactory) throws EDataExchangeException{
		// Checking for null before isNull prevents a NullPointerException when no identifier is
		// given.
		if ((pDeliveryDocId == null) || (pDeliveryDocId.isNull())) {
			return;
		}
		
		UdrTable docTable = null;
		try {
			docTable = pMiniMarketDocument.getFieldTableValue("DocItems");				
		} catch (UdrException e) {
			e.printStackTrace();
			throw new EDataExchangeException(e.getLocalizedMessage(), e);
		}
		
		// Items are written one by one in table order, and the first failure stops the loop by
		// throwing.
		for (int i = 0; i < docTable.getCount(); i++) {
			UdrStruct miniMarketDocItemUdr = (UdrStruct) docTable.getValue(i);
			UdrStruct receiptItem = null;
			try {
				receiptItem = generateDocItemUdr(miniMarketDocItemUdr, isDocItemSellPriceToBeAdded, pSqlKKDb, pIdFactory);
			} catch (UdrException e) {
				e.printStackTrace();
				throw new EDataExchangeException(e.getLocalizedMessage(), e);
			}

			// The resource is taken per item and released right after its write.
			ISqlDbResource sqlResource = null;
			try {
				sqlResource = pSqlKKDb.getResource();
				TDbLibDeliveryDocumentBase.receiptItemAndDocItemExtWriteAndReceiptItemIndex(
						receiptItem, pDeliveryDocId, pReceiptDocumentType, sqlResource,  pSqlKKDb.getLastAddedIdSql(), 
						pIdFactory, pSqlKKDb.getDbVersion().getNumberVersion(), null);
				sqlResource.release();
			} catch (UdrException e) {
				e.printStackTrace();
				throw new EDataExchangeException(e.getLocalizedMessage(), e);
			} catch (ESqlDbException e) {
				e.printStackTrace();
				throw new EDataExchangeException(e.getLocalizedMessage(), e);
			}
		}		
	}
	
	/**
	 * Turns both checked failures of startTransaction into EDbNoneTransactionException, so callers
	 * need to handle only one exception type when a transaction cannot begin.
	 */
	private static void locStartTransaction(ISqlDbResource pSqlDbResource) throws EDbNoneTransactionException{
		try {
			pSqlDbResource.startTransaction();
		} catch (SqlDbNoneTransactionException e) {
			throw new EDbNoneTransactionException(e.getMessage(), e);
		} catch (SqlDbOutOfResourcesException e) {
			throw new EDbNoneTransactionException(e.getMessage(), e);
		}
	}
	
	/**
	 * Commit failures are printed and swallowed, so callers cannot tell a failed commit from a
	 * successful one.
	 */
	private static void locCommitTransaction(ISqlDbResource pResource) {
		try {
			pResource.commitTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rollback failures are printed and swallowed, so the caller's own exception is thrown instead
	 * of the rollback error.
	 */
	private static void locRollbackTransaction(ISqlDbResource pResource) {
		try {
			pResource.rollbackTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes every document that readDocumentListByIsPendingField returns for the value 3. For
	 * each one it clears its external data and then removes it from the receipt table. No
	 * transaction is started here.
	 */
	public static void deleteUnfinishedDocuments(ISqlKKDb sqlKKDb, IUdrIdFactory pUdrIdFactory) throws EDataExchangeException{
		UdrClosableIterator unfinishedDeliveryDocIterator = null;
		try {
			// The iterator reads through its own resource, separate from the one used for the
			// deletes below.
			unfinishedDeliveryDocIterator =  TDbLibDeliveryDocumentBase.readDocumentListByIsPendingField(sqlKKDb.getResource(), 3, pUdrIdFactory);
		} catch (ESqlDbException e) {
			e.printStackTrace();
			throw new EDataExchangeException(e.getDetailedMessage(), e);
		} catch (UdrException e) {
			e.printStackTrace();
			throw new EDataExchangeException(e.getMessage(), e);
		}
		ISqlDbResource sqlResource = null;
		
		try {
			// One resource serves all deletions and is released in the finally block.
			sqlResource = sqlKKDb.getResource();
		} catch (ESqlDbException e) {
			e.printStackTrace();
			throw new EDataExchangeException(e.getMessage(), e);
		}
		
		try {	
			// next() must be called before each getCurrentValue(); when the list is empty, nothing
			// is deleted.
			while (unfinishedDeliveryDocIterator.next()) {
				UdrStruct deliveryDocUdr = unfinishedDeliveryDocIterator.getCurrentValue();
				
				UdrIdentifier deliveryDocId = deliveryDocUdr.getFieldIdentifierValue("DocId");
				// For each document, externalTableClear runs before removeFromReceiptTable, with
				// an empty string as its third argument.
				TDbLibDeliveryDocumentBase.externalTableClear(deliveryDocId, sqlResource, "", pUdrIdFactory);
				TDbLibDeliveryDocumentBase.removeFromReceiptTable(deliveryDocId, sqlResource, pUdrIdFactory);
			}
			unfinishedDeliveryDocIterator.close();
			
		} catch (UdrException e) {
			e.printStackTrace();
			throw new EDataExchangeException(e.getMessage(), e);
		} catch (ESqlDbException e) {
			e.printStackTrace();
			throw new EDataExchangeException(e.getMessage(), e);
		}
		finally{
			sqlResource.release();
		}
	}
	
	/**
	 * Resets the pending owner of one document to an empty name and 0 inside its own transaction,
	 * and does nothing for a null or null-valued identifier. Failures to get the resource or to
	 * start the transaction are thrown to the caller as they are.
	 */
	public static void setDocumentAsCompleted(UdrIdentifier pDeliveryDocId, ISqlKKDb pSqlKKDb, IUdrIdFactory pUdrIdFactory) throws EDataExchangeException, ESqlDbException, EDbNoneTransactionException{
		if ((pDeliveryDocId == null) || (pDeliveryDocId.isNull())) {
			return;
		}
		
		ISqlDbResource sqlDbResource = null;
		sqlDbResource = pSqlKKDb.getResource();
		try{
			locStartTransaction(sqlDbResource);
			// The arguments "" and 0 are the values written as the document's pending owner.
			TDbLibDeliveryDocumentBase.setPendingOwner(pDeliveryDocId, "", 0, sqlDbResource, pUdrIdFactory, false, false);
			locCommitTransaction(sqlDbResource);
	
		} catch (SqlDbNoneTransactionException e) {
			locRollbackTransaction(sqlDbResource);
			e.printStackTrace();
			throw new EDataExchangeException(e.getLocalizedMessage(), e);
		}
		finally{
			sqlDbResource.release();
		}
	}
}
