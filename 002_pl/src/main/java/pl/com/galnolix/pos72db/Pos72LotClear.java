package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Row of the LotClear table linking a lot (LotId) to one receipt item of one POS, with a type and
 * quantity. A row is identified by LotId, PosId, ReceiptId, ReceiptItemId and Type together, so
 * one lot may appear on the same item under several types.
 */
public class Pos72LotClear extends SqlDbTable implements Cloneable {
	
	/*** Stałe określające typ towaru na partii ***/
	public static int lcTypePartiaDoDokumentuTymczasowego = -2;
	/**
	 * Type codes stored in the Type column. Negative values mark rows that are temporary or due
	 * for removal; values from 0 upward are stock movements, deliveries, reservations, sales and
	 * end-of-stocktake states.
	 */
	public static int lcTypeDoUsuniecia = -1;
	public static int lcTypeRuchTowaru = 0;
	public static int lcTypeDostawa = 1;
	public static int lcTypeDostawaWDrodze = 2;// (jeszcze nie przyszla dostawa ale rezerwuje towar dla rezerwacji)
	public static int lcTypeStanPoczRem = 3;// (zapamietywana wartośc begin on hand towaru)
	public static int lcTypeStanKoncRem = 4;
	public static int lcTypeRezerwacja = 5;// tutaj mamy wartość zarezerwowaną
	public static int lcTypeSprzedaz = 6;
	public static int lcTypeStanKoncRemWpisanyRecznie = 7;
	public static int lcTypeStanKoncRemWgKodu = 8;
	
	/*** Nazwy pól zapisu/zmiany (Timestamp) ***/
	private String[] tsFlds = {"LastUpdate"};

	/*** Nazwy pól identyfikacyjnych ***/
	private String[] idFlds = {"LotId", "PosId", "ReceiptId", "ReceiptItemId", "type"};
	
	/*** Nazwa tabeli ***/
	private String tableName = "LotClear";

	/**
	 * Funkcja zwraca liste identyfikatorow LotId (obiektow Pos72LotStore) dla identyfikatora dokumentu ReceiptItemId
	 * 
	 * @param rsrc Zródło połączenia z bazą danych 
	 * @param posId Identyfikator stanowiska
	 * @param receiptId Identyfikator kwitu
	 * @param receiptItemId Identyfikator pozycji kwitu
	 * @param releaseConnection Zwolnienie połączenia
	 * @return Pozycje dokumentu
	 * @throws Exception (QS Exceptions)
	 */
	public static ArrayList<UdrStruct> wczytajLotIdWgReceiptItemId(ISqlDbResource rsrc, int posId, int receiptId, int receiptItemId, boolean releaseConnection) throws Exception {
		// Filled only after the whole query succeeds; a caller gets an empty list when the item
		// has no lots.
		ArrayList<UdrStruct> result = new ArrayList<UdrStruct>();
		try {
			// Rows are ordered by LotId so that repeated reads of the same item return lots in the
			// same order. Rows of every Type are returned, so one lot can appear more than once.
			String sql = "select lc.LotId, ls.LotNr, lc.Quantity, ls.Date, ls.ExpireDate, ls.ProductionDate, "+
						 		"ls.DocNr, ls.LotNr, ls.ProductionNr from LotStore ls "+
							 "join LotClear lc on (lc.LotId=ls.LotId) "+
						 	 "where lc.PosId = :dPosId and lc.ReceiptId = :dReceiptId and lc.ReceiptItemId = :dReceiptItemId "+ 
						 	 "order by lc.LotId";
			
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dPosId", posId));
			params.add(TSqlDbNamedFactory.createParam("dReceiptId", receiptId));
			params.add(TSqlDbNamedFactory.createParam("dReceiptItemId", receiptItemId));
			
			UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(rsrc, sql, params, null, false);
			
			while(it.next()) 
				result.add(it.getCurrentValue());
			
			// The iterator is closed only on the normal path; on an exception only the connection
			// release in finally runs.
			it.close();
		}catch(ESqlDbException e) {
			// Database errors are rethrown as a plain Exception with the original kept as the
			// cause.
			throw new Exception(e.getMessage(), e);
		}finally {
			// The connection is released on both success and failure when the caller asks for it,
			// so the caller must not reuse rsrc afterwards.
			if (releaseConnection)
				rsrc.release();
		}
		return result;
	}

	/**
	 * Funkcja zwraca liste identyfikatorow LotId (obiektow Pos72LotStore) dla identyfikatora dokumentu ReceiptItemId
	 * 
	 * @param rsrc Zródło połączenia z bazą danych 
	 * @param posId Identyfikator stanowiska
	 * @param receiptId Identyfikator kwitu
	 * @param receiptItemId Identyfikator pozycji kwitu
	 * @param releaseConnection Zwolnienie połączenia
	 * @return Pozycje dokumentu
	 * @throws Exception (QS Exceptions)
	 */
	public static ArrayList<UdrStruct> wczytajListeLotIdWgReceiptItemId(ISqlDbResource rsrc, int posId, int receiptId, int receiptItemId, boolean releaseConnection) throws Exception {
		try {
			// Unlike the method above, this query has no ORDER BY, so row order depends on the
			// database.
			String	sql = " SELECT LotClear.LotId, LotStore.ExternalId, LotStore.LotNr, "
					+ " LotClear.PosId, LotClear.Type as LotClearType, LotClear.Quantity as LotClearQuantity "
					+ " FROM LotClear "
					+ " JOIN lotStore ON (LotStore.Lotid = LotClear.Lotid)  "
					+ " WHERE LotClear.PosId = :dPosId AND LotClear.ReceiptId = :dReceiptId AND LotClear.ReceiptItemId = :dReceiptItemId";
			
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dPosId", posId));
			params.add(TSqlDbNamedFactory.createParam("dReceiptId", receiptId));
			params.add(TSqlDbNamedFactory.createParam("dReceiptItemId", receiptItemId));
			
			UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(rsrc, sql, params, null, false);
			
			ArrayList<UdrStruct> result = new ArrayList<UdrStruct>();
			
			while(it.next()) {
				UdrStruct src = it.getCurrentValue();
				TBasicUdrStruct dest = new TBasicUdrStruct();
				// LotId is read as an object and converted through getKeyIdAsInt, because the key
				// column may come back in a type other than Integer.
				dest.addIntegerValue("LotId", UdrFactory.getKeyIdAsInt(src.getFieldObjectValue("LotId")));
				dest.addStringValue("ExternalId", src.getFieldStringValue("ExternalId"));
				dest.addStringValue("LotNr", src.getFieldStringValue("LotNr"));
				// The aliases LotClearType and LotClearQuantity keep the LotClear columns apart
				// from same-named columns of LotStore. PosId is selected but not copied into the
				// result.
				dest.addIntegerValue("LotClearType", src.getFieldIntegerValue("LotClearType"));
				dest.addBigDecimalValue("LotClearQuantity", src.getFieldBigDecimalValue("LotClearQuantity"));
				result.add(dest);
			}
				
			if (it!=null)
				it.close();
			
			return result;
		}catch(ESqlDbException e) {
			throw new Exception(e.getMessage(), e);
		}finally {
			if (releaseConnection)
				rsrc.release();
		}
	}
	
	/**
	 * Funkcja wczytuje informacje o określonej pozycji LotClera
	 * 
	 * @param rsrc Zródło połączenia z bazą danych 
	 * @param posId Identyfikator stanowiska
	 * @param receiptId Identyfikator kwitu
	 * @param receiptItemId Identyfikator pozycji kwitu
	 * @param lotId Numer partii
	 * @param releaseConnection Zwolnienie połączenia
	 * @return Identyfikator partii lub null, jeśli pozycja nie istnieje
	 */
	public static Integer wczytajLotIdWgReceiptItemId(ISqlDbResource rsrc, int posId, int receiptId, int receiptItemId, int lotId, boolean releaseConnection) throws Exception {
		
		try {
			
			// The lookup ignores Type, so it returns a value whenever any row of any type exists
			// for this item and lot.
			String sql = "select LotId from LotClear where PosId = :dPosId and ReceiptId = :dReceiptId "+
						 "and ReceiptItemId = :dReceiptItemId and LotId = :dLotId";
			
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dPosId", posId));
			params.add(TSqlDbNamedFactory.createParam("dReceiptId", receiptId));
			params.add(TSqlDbNamedFactory.createParam("dReceiptItemId", receiptItemId));
			params.add(TSqlDbNamedFactory.createParam("dLotId", lotId));
			
			// A missing row gives null, which is returned as null rather than as 0.
			UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(rsrc, sql, params, null, false);
			if(struct==null)
				return null;
			
			Object o = struct.getFieldObjectValue("LotId");
			return UdrFactory.getKeyIdAsInt(o);
			
		}catch(ESqlDbException e) {
			throw new Exception(e.getMessage(), e);
		}finally {
			if (releaseConnection)
				rsrc.release();
		}
	}
	
	public static Pos72LotClear wczytajLotClearWgReceiptItemId(ISqlDbResource rsrc, int posId, int receiptId, 
			int receiptItemId, int lotId, boolean releaseConnection) throws Exception {
		try {
			// Type is not in the filter. If the item has the same lot under several types,
			// readStructOrNull decides which row is returned.
			String sql = "SELECT * FROM LotClear WHERE "
					+ "PosId = :dPosId AND ReceiptId = :dReceiptId "
					+ "AND ReceiptItemId = :dReceiptItemId AND LotId = :dLotId";

			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dPosId", posId));
			params.add(TSqlDbNamedFactory.createParam("dReceiptId", receiptId));
			params.add(TSqlDbNamedFactory.createParam("dReceiptItemId", receiptItemId));
			params.add(TSqlDbNamedFactory.createParam("dLotId", lotId));

			UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(rsrc, sql, params, null, false);

			if (struct == null) {
				return null;
			}

			return new Pos72LotClear(struct);

		} catch (ESqlDbException e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (releaseConnection) {
				rsrc.release();
			}
		}
	}

	/**
	 * Usuwa z bazy danych wskazaną pozycję LotClearu o wskazanym typie i podanych kluczach głównych
	 * 
	 * @param rsrc Zródło połączenia z bazą danych 
	 * @param posId Identyfikator stanowiska
	 * @param receiptId Identyfikator kwitu
	 * @param receiptItemId Identyfikator pozycji kwitu
	 * @param lotId Numer partii
	 * @param lotType Typ partii dla jakiej usuwana jest pozycja
	 * @param releaseConnection Zwolnienie połączenia
	 */
	public static void usun(ISqlDbResource rsrc, int lotId, int posId, 
			int receiptId, int receiptItemId, int lotType, boolean releaseConnection) throws Exception {
		
		try {
			// Type is part of the key, so only the row of that one type is deleted. Rows of other
			// types for the same item and lot stay.
			String sql = "delete from LotClear where LotId = :dLotId and PosId = :dPosId and ReceiptId = :dReceiptId "+
						 "and ReceiptItemId = :dReceiptItemId and Type = :dType";
			
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dLotId", lotId));
			params.add(TSqlDbNamedFactory.createParam("dPosId", posId));
			params.add(TSqlDbNamedFactory.createParam("dReceiptId", receiptId));
			params.add(TSqlDbNamedFactory.createParam("dReceiptItemId", receiptItemId));
			params.add(TSqlDbNamedFactory.createParam("dType", lotType));
			
			TSqlDbNamedFactory.write(rsrc, sql, params, "", false);
		}catch(ESqlDbException e) {
			throw new Exception(e.getMessage(), e);
		}finally {
			if (releaseConnection)
				rsrc.release();
		}
	}

	/**
	 * Usuwa z bazy danych pozycje LotClear o podanych kluczach głównych
	 * 
	 * @param rsrc Zródło połączenia z bazą danych
	 * @param posId Identyfikator stanowiska
	 * @param receiptId Identyfikator kwitu
	 * @param receiptItemId Identyfikator pozycji kwitu
	 * @param releaseConnection Zwolnienie połączenia
	 */
	public static void usunLotCleary(ISqlDbResource rsrc, int posId, int receiptId, int receiptItemId, boolean releaseConnection) throws Exception {
		try {
			// Deletes every lot and every type for the receipt item. Deleting nothing is not an
			// error.
			String sql = "DELETE FROM LotClear WHERE PosId = :dPosId AND "
					   + "ReceiptId = :dReceiptId AND ReceiptItemId = :dReceiptItemId";
			
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dPosId", posId));
			params.add(TSqlDbNamedFactory.createParam("dReceiptId", receiptId));
			params.add(TSqlDbNamedFactory.createParam("dReceiptItemId", receiptItemId));
			
			TSqlDbNamedFactory.write(rsrc, sql, params, "", false);
		}catch(ESqlDbException e){
			throw new Exception(e.getMessage(), e);
		}finally {
			if (releaseConnection){
				rsrc.release();
			}
		}
	}
	
	/**
	 * Usuwa wszystkie pozycje LotClears powiązane z danym Lotem
	 * 
	 * @param rsrc Zródło połączenia z bazą danych
	 * @param lotId DWZA partii dla której mają zostać usunięte LotCleary
	 * @param releaseConnection Zwolnienie połączenia
	 */
	public static void usunWszystkie(ISqlDbResource rsrc, int lotId, boolean releaseConnection) throws Exception{
		try {
			// Removes the lot's rows across all POS stations, receipts and types.
			String sql = "delete from LotClear where LotId = :dLotId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dLotId", lotId));
			TSqlDbNamedFactory.write(rsrc, sql, params, "", false);
			
		}catch(ESqlDbException e){
			throw new Exception(e.getMessage(), e);
		}finally{
			if (releaseConnection)
				rsrc.release();
		}
	}
	
	/**
	 * Konstruktory
	 */
	public Pos72LotClear(){
		// Every field is created with the empty structure's values, and the object is marked as
		// changed so that the first store writes all columns.
		updateStructure(new TBasicUdrStruct());
	}
	
	public Pos72LotClear(UdrStruct struct){
		updateStructure(struct);
	}
	
	/*** Metody dostępu do pól ***/

	public void setLotId(int lotId) {
		setInteger("LotId", lotId);
	}

	public int getLotId() {
		return getInteger("LotId");
	}

	public void setPosId(int posId) {
		setInteger("PosId", posId);		
	}

	public int getPosId() {
		return getInteger("PosId");		
	}

	public void setReceiptItemId(Integer rcptItemId) {
		setInteger("ReceiptItemId", rcptItemId);		
	}

	public Integer getReceiptItemId() {
		return getInteger("ReceiptItemId");
	}

	public void setReceiptId(Integer rcptId) {
		setInteger("ReceiptId", rcptId);		
	}

	public Integer getReceiptId() {
		return getInteger("ReceiptId");
	}

	public void setType(int type) {
		setInteger("Type", type);		
	}

	public int getType() {
		return getInteger("Type");
	}

	public void setQuantity(INumber quantity) {
		setDecimal("Quantity", quantity);		
	}

	public INumber getQuantity() {
		return getDecimal("Quantity");		
	}
	
	public void setDate(IDateTime date) {
		setDateTime("Date", date);
	}

	public IDateTime getDate() {
		return getDateTime("Date");
	}
	
	public void setLastUpdate(IDateTime lastUpdate) {
		setDateTime("LastUpdate", lastUpdate);
	}
	
	public IDateTime getLastUpdate() {
		return getDateTime("LastUpdate");
	}
	
	/**
	 * Uaktualnienie stanu pól z struktury
	 * 
	 * @param struct
	 */
	private void updateStructure(UdrStruct struct) {
		 // The field map is replaced, not merged, so values set earlier are dropped. Only the
		 // columns listed here are kept from the source structure.
		 elements = new HashMap<>();
		 
		 putInteger("LotId", struct);
		 putInteger("PosId", struct);
		 putInteger("ReceiptItemId", struct);
		 putInteger("ReceiptId", struct);
		 putInteger("Type", struct);
		 putDecimal("Quantity", struct);
		 putDateTime("Date", struct);
		 putDateTime("LastUpdate", struct);
		 
		 // Marks all fields as changed, so that prepareParams and the SQL builders include them.
		 super.setChangeFlag();
	}

	/**
	 * Zapisuje dane modułu do bazy danych. Jeśli parametr checkExists ustawiony na true,
	 * wtedy najpierw sprawdza, czy istnieje ID dokumentu oraz ID pozycji oraz TYPE - jeśli tak wtedy nastąpi update, jeśli nie do insert.
	 * Check exists zaznaczyć true jeśli ID zostało przypisane klientowi. Jeśli program sam nadaje ID
	 * ustawiamy check exists na false i wykonywana jest tylko operacja insert.
	 * 
	 * @param checkExists Lokalizator istnienia rekordu 
	 * @throws ESqlDbException
	 */
	public void store(boolean checkExists, ISqlDbResource rsrc, boolean releaseConnection) throws ESqlDbException {
		try {
			if(checkExists) {
				// The same id parameters are used for the existence check and the update. This
				// relies on prepareParams(true) matching the :d placeholders produced by
				// prepareUpdateSql.
				ArrayList<?> params = prepareParams(true);
				// The check uses all five key columns, including Type. A row whose Type differs
				// counts as missing and is inserted as a new row.
				String sql = "select LotId from "+tableName+" where LotId = :dLotId "+
							 "and PosId = :dPosId and ReceiptItemId = :dReceiptItemId and ReceiptId = :dReceiptId "+
							 "and Type = :dType";
				
				UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(rsrc, sql, params, null, false);
				boolean exists=false;
				if(struct!=null)
					exists = true;
				
				if(exists) {
					// The id fields and LastUpdate are passed to the builder separately, so only
					// non-key columns are updated. LastUpdate is given the server time.
					sql = prepareUpdateSql(true, tableName, idFlds, tsFlds);
					TSqlDbNamedFactory.write(rsrc, sql, params, "", false);
				}else {
					sql = prepareInsertSql(tableName, tsFlds);
					TSqlDbNamedFactory.write(rsrc, sql, prepareParams(false), "", false);
				}
			}else {
				// Without the check, a duplicate key fails in the database, and the change flags
				// are then left set.
				String sql = prepareInsertSql(tableName, tsFlds);
				TSqlDbNamedFactory.write(rsrc, sql, prepareParams(false), "", false);
			}
			
			// Runs only after a successful write, so after a failure the object still counts as
			// changed and can be stored again.
			super.clearChangeFlag();
			
		}finally {
			if (releaseConnection) {
				rsrc.release();
			}
		}
	}
	
	@Override
	public Object clone() {
		Pos72LotClear ret = new Pos72LotClear();
		// The clone starts from a fresh empty structure and receives copies of the elements. It
		// does not share the field map with the original.
		super.copyTo(ret.elements);
		return ret;
	}

}
