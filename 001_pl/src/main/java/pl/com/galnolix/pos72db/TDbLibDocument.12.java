package pl.com.galnolix.pos72db;
import java.util.ArrayList;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TDbLibDocument {

	static private String readDocTypeQuery = "SELECT Type , IsActive FROM Receipt WHERE ReceiptId = :dReceiptId AND PosId = :dPosId ";
	
	public static UdrStruct readDocumentTypeAndIsActiveById(ISqlDbResource resource, UdrIdentifier stornoByRecId, boolean releaseResource) throws ESqlDbException{
    	try {
    		// The identifier is split into POS id at index 0 and receipt id at index 1 to match
    		// the composite key of Receipt.
    		int [] intArr= getIdFactory().getIntTabFromId(stornoByRecId);
    		    		
    		ArrayList params= new ArrayList<>();
    		params.add(TSqlDbNamedFactory.createParam("dPosId", intArr[0]));
    		params.add(TSqlDbNamedFactory.createParam("dReceiptId", intArr[1]));
    		
    		// Returns null when no Receipt row matches the identifier.
    		return TSqlDbNamedFactory.readStructOrNullWithRowConv(
    				resource,
    				readDocTypeQuery,
    				params,
    				null, false);
    	}
    	catch(UdrException e) {
    		e.printStackTrace();
    		throw new ESqlDbException("Błąd w funkcji TDbLibReceipt.receiptDocTypeById", e);    		      
    	}
    	catch(ESqlDbException e){
    		e.printStackTrace();
    		throw new ESqlDbException("Błąd w funkcji TDbLibReceipt.receiptDocTypeById", e);            		
    	}
    	finally{
    		if(releaseResource)
    			resource.release();
    	}
    }
	
	/**
	 * Deletes every row of the named table whose PosId and ReceiptId match the document
	 * identifier.
	 */
	public static void deleteFromTable(String tableName,UdrIdentifier documentId, ISqlDbResource resource, IUdrIdFactory idFactory, boolean releaseResource) throws ESqlDbException, UdrException {
			try{
				ArrayList params= new ArrayList<>();
				int [] intArr= idFactory.getIntTabFromId(documentId);
				params.add(TSqlDbNamedFactory.createParam("PosId", intArr[0]));
				params.add(TSqlDbNamedFactory.createParam("ReceiptId", intArr[1]));
				// The table name is put into the SQL text by deleteFromTableQuery, so only table
				// names chosen in code should be passed.
				String query=deleteFromTableQuery(tableName);
				TSqlDbNamedFactory.write(resource,query,params, "", false);
			}finally{
				if (releaseResource){
					resource.release();
				}
			}
	}

	/**
	 * Removes lot rows where the document is either the main or the external receipt.
	 */
	public static void deleteFromLot(UdrIdentifier documentId, ISqlDbResource resource, IUdrIdFactory idFactory, boolean releaseResource) throws ESqlDbException, UdrException {

			try{
				ArrayList params= new ArrayList<>();
				int [] intArr= idFactory.getIntTabFromId(documentId);
				// Index 0 of the id array is the POS id and index 1 the receipt id; the same order
				// is used by every method here.
				params.add(TSqlDbNamedFactory.createParam("p1", intArr[0]));
				params.add(TSqlDbNamedFactory.createParam("r1", intArr[1]));
				// The same identifier values are bound again under new names because the query
				// compares them against two column pairs, so each placeholder appears only once in
				// the SQL.
				params.add(TSqlDbNamedFactory.createParam("p2", intArr[0]));
				params.add(TSqlDbNamedFactory.createParam("r2", intArr[1]));
				String query= "Delete FROM LOT "+
							  "WHERE (MainReceiptId=:r1 AND MainPosId=:p1) OR (ExtReceiptId=:r2 AND ExtPosId=:p2)";
				TSqlDbNamedFactory.write(resource,query,params, "", false);
			}finally{
				if (releaseResource){
					resource.release();
				}
			}
	}
	
	/**
	 * A refund invoice is stored like a receipt invoice, so the shared reader is used.
	 */
	public static UdrStruct readReceiptRefundInvoiceById(ISqlDbResource resource
        	, UdrIdentifier refundInvoiceRecId
        	, TDbLibVersionControlBase.VersionOfDatabase postarisDBVersion
        	, boolean releaseResource) throws ESqlDbException{
        return TDbLibDocument.readReceiptInvoiceById(resource, refundInvoiceRecId, postarisDBVersion, releaseResource);
	}
	
	public static String readLastKitchenOrder(int posId, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException{
		IDateTime dateTime = TDateTimeFactory.createDateTime();
		try {
			// Time of day is dropped so that the date filter covers the whole current day, not
			// just the time since the call.
			dateTime = TDateTimeFactory.createDateTime(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());
		
			// The inner query picks the highest receipt id of type 0, 1 or 2 created after
			// midnight today that has a description of type 11; the outer query returns that
			// receipt's type 11 lines in Ordinal order.
			String query = "SELECT Description,DescType FROM ReceiptDescription " +
					   	   "WHERE PosId = :posid AND  ReceiptId = " +
					   	   "(SELECT MAX(R.receiptid) " +
					   	   "FROM Receipt R join ReceiptDescription RD ON(R.ReceiptId = RD.ReceiptId AND R.PosId = RD.PosId) " +
					   	   "WHERE R.PosId = :posid2 AND RD.DescType = :rdtype AND " +
					   	   "(R.Type = :type0 OR R.Type = :type1 OR R.Type = :type2) AND R.OperationDate > :date) " +
					   	   "AND DescType = :rdtype2 " +
					   	   "ORDER BY Ordinal";
			
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("posid", posId));
			// Each occurrence of a value in the query gets its own parameter name, so the POS id
			// and description type are each bound twice.
			params.add(TSqlDbNamedFactory.createParam("posid2", posId));
			params.add(TSqlDbNamedFactory.createParam("rdtype", 11));
			params.add(TSqlDbNamedFactory.createParam("type0", 0));
			params.add(TSqlDbNamedFactory.createParam("type1", 1));
			params.add(TSqlDbNamedFactory.createParam("type2", 2));
			params.add(TSqlDbNamedFactory.createParam("date", dateTime));
			params.add(TSqlDbNamedFactory.createParam("rdtype2", 11)); 
			
			UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithVertConv(resource, query, params, new TReceiptDescriptionVerticalConverter(), false);
			
			String description = "";
			
			// Only the last row's Description is kept, so the highest Ordinal line wins; with no
			// matching receipt the result is the empty string.
			while(iterator.next())
				description = iterator.getCurrentValue().getFieldStringValue("Description");
			
			return description;
		} catch (EInvalidDateTimeException e) {
			throw new ESqlDbException(e.getMessage(), e);
		} catch (UdrException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
		finally {
				if(releaseResource){
					resource.release();
				}
		}	
	}
	
	/**
	 * Maps a document type to its configuration format name; types not listed give an empty
	 * string.
	 */
	public static String getConfigDocumentFormatForDocType(DocType type) {
		String docFormat = "";
		switch (type) {
			case NON_CANCEL_RECEIPT:
			case CANCEL_RECEIPT:
				docFormat = "Receipt";
				break;
			case FORMULA:
				docFormat = "Formula";
				break;
			case FORMULA_CORRECTION:
				docFormat = "FormulaCorrection";
				break;
			case INVOICEFORRECEIPT:
				docFormat = "VatInvoice";
				break;
			case RECEIPTREFUND:
				docFormat = "ReceiptRefund";
				break;
			case SAFE_OPEN:
			case SAFE_PAY_IN:
			case SAFE_ACCEPTATION:
			case PAY_IN:
				docFormat = "PayIn";
				break;
			case SAFE_CLOSE:
			case SAFE_PAY_OUT:
			case SAFE_RELEASE:
			case SAFE_INVENTORY:
			case PAY_OUT:
				docFormat = "PayOut";
				break;
			case DOCUMENT_ON_OPEN:
				docFormat = "DocumentOnOpen";
				break;
			case DOCUMENT_ON_CLOSE:
				docFormat = "DocumentOnClose";
				break;
			case RECEIPTREFUNDINVOICE:
				docFormat = "ReceiptRefundInvoice";
				break;
			case RECEIPTEXTERNALRELEASE:
				docFormat = "ReceiptExternalRelease";
				break;
			case EXTERNALRELEASE:
				docFormat = "ExternalRelease";
				break;
			case DOMESTIC_RELEASE:
				docFormat = "DomesticRelease";
				break;
			case NOTAOBCIAZENIOWA:
				docFormat = "NotaObciazeniowa";
				break;
			case WYDANIE_PREZENTU:
				docFormat = "WydaniePrezentu";
				break;
			case PRZYJECIE_ZUZYTYCH_OPAKOWAN:
				docFormat = "PrzyjecieZuzytychOpakowan";
				break;
			case PRZESUNIECIE_TOWARU:
				docFormat = "PrzesuniecieZTowaruNaTowar";
				break;
			default:
				break;

		}
		return docFormat;
	}
	
	/**
	 * The final argument true lets the returned iterator handle release of the resource, so the
	 * caller must close it.
	 */
	public static UdrClosableIterator readLoyaltyHistory(ISqlDbResource releaseManager, IUdrIdFactory idFactory, String customerCard) throws ESqlDbException{
		ArrayList list = new ArrayList<>();
		
		list.add(TSqlDbNamedFactory.createParam("CustomerCard", customerCard));
		
		return TSqlDbNamedFactory.readIteratorWithVertConv(
				releaseManager
				, selectReadLoyaltyHistory
				, list
				, new TReadLoyaltyHistoryVertConv(idFactory)
				, true );		
	}
}
