package pl.com.galnolix.pos72db;

import java.util.ArrayList;

import pl.com.galnolix.pcm72db.TUdrColumnMapItem;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa z metodami zwi¹zanymi z tworzeniem dokumentów i pozycji FIFO
 * 
 *
 */
public class TDbLibFIFO {

	/**
	 * Szuka czy istnieje doukument FIFO
	 */
	private static String readFifoDocumentListQuery =
		" SELECT * FROM Receipt WHERE OperationDate>=:OperationStart AND OperationDate<=:OperationStop AND Type= 19";

	/**
	 * Dopisuje nowy produkt do dokumentu FIFO
	 */
	private static String insertToReceiptItem =
		"INSERT INTO ReceiptItem(ReceiptId,PosId,ProductId,BasePrice,Quantity) " +
		"VALUES (:ReceiptId,:PosId,:ProductId,:Price,:Quantity)";

	/**
	 * Dopisuje nowy produkt do dokumentu FIFO
	 */
	private static String insertToReceiptItemExtended =
		"INSERT INTO ReceiptItem(ReceiptId,PosId,ProductId,BasePrice,Quantity,ExternalId) " +
		"VALUES (:ReceiptId,:PosId,:ProductId,:Price,:Quantity,:ExternalId)";

	/**
	 * Aktualizuje istniej¹c¹ pozycjê dokumentu FIFO
	 */
	private static String updateToReceiptItem =
		"Update ReceiptItem SET ProductId=:ProductId, " +
		"BasePrice=:Price, Quantity=:Quantity " +
		"WHERE PosId=:PosId AND ReceiptId=:ReceiptId AND ReceiptItemId=:ReceiptItemId";

	/**
	 * Wyszukuje ReceiptItemId pozycji dokumentu po ExternalId
	 */
	private static String selectReceiptItemIdByReceiptIdAndExternalId =
		"SELECT ReceiptItemId FROM ReceiptItem " +
		"WHERE PosId=:PosId AND ReceiptId=:ReceiptId AND ExternalId=:ExternalId " +
		"ORDER BY ReceiptItemId";

	/**
	 * Wynajduje istniej¹cy lub tworzy nowy dokument FIFO na dany dzieñ
	 * @param posIdentifier - identyfikator PosId
	 * @param resource - zasoby bazy danych
	 * @param start - dzieñ dla którego s¹ pobierane paragony
	 * @param code - kod dokumentu
	 * @param udrIdFactory - fabryka identyfikatorów
	 * @param dbVersion - wersja bazy do zapisu dokumentu
	 * @param release - w przypadku true zasoby s¹ zwalniane po zakoñczeniu
	 * @return - identyfikator znalezionego lub nowo utworzonego dokumentu
	 * @throws ESqlDbException
	 * @throws SqlDbNoneTransactionException
	 * @throws UdrException
	 * @throws EInvalidDateTimeException
	 */
	public static UdrIdentifier createOrOpenNewFIFODocument(UdrIdentifier posIdentifier, ISqlDbResource resource, IDateTime start,
			String code, IUdrIdFactory udrIdFactory, TDbLibVersionControlBase.VersionOfDatabase dbVersion, boolean release)
					throws ESqlDbException, SqlDbNoneTransactionException, UdrException, EInvalidDateTimeException {
		try {
			ArrayList params = new ArrayList();

			params.add(TSqlDbNamedFactory.createParam("OperationStart", start.getTime()));
			// The stop time is built on a copy so that adding minutes does not move the caller's
			// start value.
			IDateTime stop = TDateTimeFactory.createDateTime(start);
			// The search window ends 1435 minutes (23 h 55 min) after start, so a start of 00:00
			// covers 00:00 to 23:55 of the same day, both ends inclusive.
			stop.addMinutes(1435);
			params.add(TSqlDbNamedFactory.createParam("OperationStop", stop.getTime()));

			// Only the first matching row is turned into an identifier; if several type 19
			// documents fall in the window, one of them is reused and no new one is written.
			UdrStruct result = 
					TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, readFifoDocumentListQuery,
							params, new TReceiptIdRowConverter(udrIdFactory), false);

			if (result!=null){
				return result.getFieldIdentifierValue("ReceiptId");
			}

			TBasicUdrStruct receipt = new TBasicUdrStruct();
			receipt.addIdentifierValue("PosId", posIdentifier);
			receipt.addBooleanValue("IsActive", true);
			receipt.addBooleanValue("IsOffline", false);
			receipt.addIntegerValue("Type", 19);

			// A new document is dated 00:01 on the day of start, which falls inside the window
			// searched above, so a later call for the same day finds this document instead of
			// creating another.
			IDateTime Date = TDateTimeFactory.createDateTime(start.getYear(), start.getMonth(), start.getDay(), 0, 1);
			receipt.addDateValue("OperationDate", Date.getTime());

			UdrStruct receiptUdr =  TDbLibDocument.writeSimpleReceipt(resource, release, code, dbVersion, receipt);
			return  receiptUdr.getFieldIdentifierValue("DocId");

		}
		finally {
			// When release is true the resource is released even if the search or the write
			// throws; writeSimpleReceipt is given the same flag.
			if (release) resource.release();
		}

	}

	/**
	 * Dopisuje produkt do dokumentu FIFO
	 * @param docIdentifier - UDR identyfikator dokumentu FIFO
	 * @param price - cena produktu
	 * @param count - iloœæ produktu
	 * @param productIdentifier - UDR identyfikator produktu
	 * @param resource - zasoby bazy danych
	 * @param writename - nazwa zapisu do bazy
	 * @param udrIdFactory - fabryka identyfikeatorów
	 * @param receiptIdentifier - identyfikator dokumentu z którego pobieramy produkt
	 * @param receiptPosition - pozycja dokumentu
	 * @throws UdrException
	 * @throws ESqlDbException
	 */
	public static void createNewFifoItem	(UdrIdentifier docIdentifier, INumber price,
											INumber count, UdrIdentifier productIdentifier, ISqlDbResource resource,
											String writename, IUdrIdFactory udrIdFactory, 
											UdrIdentifier receiptIdentifier, int receiptPosition) throws UdrException, ESqlDbException {

		// The document identifier is split into its two int parts; the first is read as docId and
		// the second as docPosId.
		int[] refIds = udrIdFactory.getIntTabFromId(docIdentifier);
		int docId   = refIds[0];
		int docPosId= refIds[1];

		ArrayList p = new ArrayList();
		p.add(TSqlDbNamedFactory.createParam("PosId", docId));
		p.add(TSqlDbNamedFactory.createParam("ReceiptId", docPosId));
		p.add(TSqlDbNamedFactory.createParam("Quantity", count.asBigDecimal()));	
		p.add(TSqlDbNamedFactory.createParam("ProductId", udrIdFactory.getIntFromId(productIdentifier)));
		p.add(TSqlDbNamedFactory.createParam("Price", price.asBigDecimal()));	
		// This always inserts a new row with no ExternalId, so calling it twice for the same
		// product adds two items.
		TSqlDbNamedFactory.write(resource, insertToReceiptItem, p, writename, false);
	}
	
	
    public static int createOrUpdateFifoItem(Integer posIdentifier, Integer docIdentifier,
										INumber price, INumber count,
										Integer productIdentifier, String sExternalId, 
										ISqlDbResource resource, String writename, boolean release) throws ESqlDbException {
    	
    	Integer iOldFifoReceiptItemId = null;
    	int iFifoReceiptItemId; 

		try {
	    	// The lookup runs before the write without releasing the resource; with release
	    	// true the resource is released once in the finally block below.
	    	iOldFifoReceiptItemId = getReceiptItemIdByReceiptIdAndExternalId(posIdentifier, docIdentifier, sExternalId, resource, false);

			ArrayList p = new ArrayList();
			p.add(TSqlDbNamedFactory.createParam("PosId", posIdentifier));
			p.add(TSqlDbNamedFactory.createParam("ReceiptId", docIdentifier));
			p.add(TSqlDbNamedFactory.createParam("Quantity", count.asBigDecimal()));	
			p.add(TSqlDbNamedFactory.createParam("ProductId", productIdentifier));
			p.add(TSqlDbNamedFactory.createParam("Price", price.asBigDecimal()));	
			p.add(TSqlDbNamedFactory.createParam("ExternalId", sExternalId));	

			// No existing row with this ExternalId means insert, and the value returned by write
			// becomes the result; otherwise the first matching row is overwritten and its id is
			// returned.
			if (iOldFifoReceiptItemId == null) {
				iFifoReceiptItemId = TSqlDbNamedFactory.write(resource, insertToReceiptItemExtended, p, writename, false);
			} else {
				p.add(TSqlDbNamedFactory.createParam("ReceiptItemId", iOldFifoReceiptItemId));		
				// The update does not change ExternalId, so the row keeps matching the same lookup
				// on later calls.
				TSqlDbNamedFactory.write(resource, updateToReceiptItem, p, "", false);
				iFifoReceiptItemId = iOldFifoReceiptItemId.intValue();
			} 
		
		} finally {
			if (release) resource.release();
		}

		return iFifoReceiptItemId;
    }
    	
    	
    /**
     * Returns the lowest ReceiptItemId for the given PosId, ReceiptId and ExternalId, or null when
     * there is none.
     */
    public static Integer getReceiptItemIdByReceiptIdAndExternalId(Integer posIdentifier, Integer docIdentifier,
    																		String sExternalId, 
    																		ISqlDbResource resource, boolean release) throws ESqlDbException {
    	Integer receiptItemId = null;
   		ArrayList p = new ArrayList();
   		p.add(TSqlDbNamedFactory.createParam("PosId", posIdentifier));
   		p.add(TSqlDbNamedFactory.createParam("ReceiptId", docIdentifier));
		p.add(TSqlDbNamedFactory.createParam("ExternalId", sExternalId));

	    try {
			UdrClosableIterator iterator = 
					TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectReceiptItemIdByReceiptIdAndExternalId, p, null, false);

			// The loop stops after the first row, and the query orders by ReceiptItemId, so
			// duplicates resolve to the smallest id.
			while ((iterator.next()) && (receiptItemId == null)) {
			    UdrStruct tmpStr = iterator.getCurrentValue();
			    receiptItemId = UdrFactory.getValueAsInteger(tmpStr.getFieldObjectValue("ReceiptItemId"));	      
			} //while	
			// The iterator is closed only on the normal path; a UdrException raised while reading
			// skips this line.
			iterator.close();
		} catch (UdrException e) {
			throw new ESqlDbException("Wyszukiwanie ReceiptItemId z ReceiptId i ExternalId", e);
		} finally {
			if (release) resource.release();
		}	
		return receiptItemId;	
    }
      		
    
	/**
	 * Konwerter wiersza paragonu na identyfikator ReceiptId
	 * 
	 *
	 */
	private static class TReceiptIdRowConverter implements UdrRowConverter {

		IUdrIdFactory udrIdFactory;

		TReceiptIdRowConverter(IUdrIdFactory udrIdFactory){
			this.udrIdFactory = udrIdFactory;
		}

		@Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap inColumnMap) {
			UdrRowConverter.UdrColumnMap columnMap = UdrFactory.createColumnMap();
			// The output has one column, ReceiptId at index 0, holding the combined identifier
			// rather than the raw ReceiptId.
			columnMap.put("ReceiptId", new TUdrColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
			return columnMap;
		}

		/**
		 * Metoda konwertuje row na obiekty
		 * @param columnMap - nazwy kolumn
		 * @param object - wartoœæ zwrócona z zapytania
		 * @return tablica z identyfikatorem paragonu utworzonym z PosId i ReceiptId
		 */
		@Override
        public Object[] convertRow(UdrRowConverter.UdrColumnMap columnMap, Object[] object) throws UdrException {
			Object[] rout = new Object[1];

			// Values go through toString and a number parse, so any numeric column type is
			// accepted; a null in PosId or ReceiptId throws here.
			int posId = TNumbersFactory.createNumber(
					object[
					       columnMap.get("PosId").getColumnNumber()
					       ].toString()).asInt();

			int receiptId = TNumbersFactory.createNumber(
					object[
					       columnMap.get("ReceiptId").getColumnNumber()
					       ].toString()).asInt();

			// PosId goes first and ReceiptId second, the same order in which createNewFifoItem
			// reads the parts back out.
			rout[0] = udrIdFactory.createFromTwoInt(posId, receiptId);

			return rout;
		}
	}
	
	/**
	 * Informacja o dokumencie FIFO
	 * 
	 *
	 */
	public interface IFifoDocumentInfo {
		UdrIdentifier getId() throws ESqlDbException;
	}	
}
