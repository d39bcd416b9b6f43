/*
 * Maps one row of the SklepParPunkty table onto the field map inherited from SqlDbTable, with
 * typed accessors for its six columns, and adds static helpers that read and delete rows. Each
 * instance holds its columns in the inherited elements map, which updateStructure fills from
 * either an empty structure or a row read from the database. Rows are identified by SklepId,
 * SklepParId, Typ and Gdzie. The same four columns drive the hash key, the existence check in
 * store and the single-row delete. The static helpers and store take an ISqlDbResource and release
 * it afterwards only when autoRelease is true.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Struktura rekordu dla tabeli datasource SklepParPunkty
 * 
 * Obiekt UDR o dynamicznie zmieniającej się strukturze
 * Przechowuje punkty przypisane do paragonu
 *
 */
public class Pcm72SklepParPunkty extends SqlDbTable implements Cloneable {

	/**
	 * Key columns in this order; store passes them to prepareUpdateSql and getIdAsHash builds the
	 * key from them, so Kiedy and Kwota never take part in a record's identity.
	 */
	private String[] idFlds = new String[] { 	
								"SklepId",
								"SklepParId",
								"Typ",
								"Gdzie"
								};
	
	private String tableName = "SklepParPunkty";
	
	public Pcm72SklepParPunkty() {
		// Starts from an empty structure instead of a database row.
		updateStructure(new TBasicUdrStruct());
	}

	public Pcm72SklepParPunkty(UdrStruct structure) {
		// Takes column values from a structure such as a row read from the database, as
		// wczytajPunktyParagonu does for each row.
		updateStructure(structure);
	}

	public void setSklepId(int sklepId) {
		setInteger("SklepId", sklepId);
	}

	public int getSklepId() {
		return getInteger("SklepId");
	}
	
	public void setSklepParId(int sklepParId) {
		setInteger("SklepParId", sklepParId);
	}

	public int getSklepParId() {
		return getInteger("SklepParId");
	}
	
	public void setTyp(int typ) {
		setInteger("Typ", typ);
	}

	public int getTyp() {
		return getInteger("Typ");
	}
	
	public void setGdzie(int gdzie) {
		setInteger("Gdzie", gdzie);
	}

	public int getGdzie() {
		return getInteger("Gdzie");
	}
	
	public void setKiedy(IDateTime kiedy) {
		setDate("Kiedy", kiedy);
	}

	public IDateTime getKiedy() {
		return getDate("Kiedy");
	}
	
	public void setKwota(INumber kwota) {
		setDecimal("Kwota", kwota);
	}

	public INumber getKwota() {
		return getDecimal("Kwota");
	}
	
	/**
	 * Zwraca klucz obiektu w postaci hash
	 * @return
	 */
	public String getIdAsHash() {
		return super.getIdAsHash(idFlds);
	}	
	
	
	private void updateStructure(UdrStruct structure) {
		// A new map replaces any previous one, so no columns from an earlier structure survive a
		// rebuild.
		elements = new HashMap<>();
		putInteger("SklepId", structure);
		putInteger("SklepParId", structure);
		putInteger("Typ", structure);
		putInteger("Gdzie", structure);
		putDate("Kiedy", structure);
		putDecimal("Kwota", structure);
		// A freshly built record counts as changed until store completes without an exception and
		// clears the flag.
		super.setChangeFlag();
	}
	
	public static UdrClosableIterator wczytajPunkty(ISqlDbResource rsrc, int dSklepId, int dSklepParId, boolean autoRelease) throws ESqlDbException {
		// Only Typ and Gdzie are selected, so rows from this iterator carry no Kiedy or Kwota;
		// wczytajPunktyParagonu returns full records.
		String sql = "select Typ, Gdzie "
				+ "from SklepParPunkty "
				+ "where SklepId = :dSklepId and SklepParId = :dSklepParId";
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("dSklepId", dSklepId)); 
		params.add(TSqlDbNamedFactory.createParam("dSklepParId", dSklepParId)); 
		// autoRelease is passed to the iterator instead of releasing here, because rows are still
		// read after this method returns.
		return TSqlDbNamedFactory.readIteratorWithRowConv(rsrc, sql, params, null, autoRelease);
	}
	
	public static void usunPunkty(ISqlDbResource rsrc,
	        int dSklepId, 
	        int dSklepParId,
	        int dTyp,
	        int dGdzie,
	        boolean autoRelease) throws ESqlDbException {
			
			// Only rows matching all four key columns are removed; points of other types or places
			// on the same receipt stay.
			String sql = "delete from SklepParPunkty where SklepId = :dSklepId and SklepParId = :dSklepParId and Typ = :dTyp and Gdzie = :dGdzie";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dSklepId", dSklepId)); 
			params.add(TSqlDbNamedFactory.createParam("dSklepParId", dSklepParId)); 
			params.add(TSqlDbNamedFactory.createParam("dTyp", dTyp)); 
			params.add(TSqlDbNamedFactory.createParam("dGdzie", dGdzie));			
			TSqlDbNamedFactory.write(rsrc, sql, params, "", autoRelease);
	}
	
	/**
	 * Usuwa punkty przypisane do paragonu niezależnie od ich typu.
	 * @param rsrc
	 * @param dSklepId
	 * @param dSklepParId
	 * @param autoRelease
	 * @throws ESqlDbException
	 */
	public static void usunWszystkoDlaParagonu(ISqlDbResource rsrc,
	        int dSklepId, 
	        int dSklepParId,
	        boolean autoRelease) throws ESqlDbException {
			
			String sql = "delete from SklepParPunkty " 
			            + "where SklepId = :dSklepId and SklepParId = :dSklepParId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dSklepId", dSklepId)); 
			params.add(TSqlDbNamedFactory.createParam("dSklepParId", dSklepParId)); 			
			TSqlDbNamedFactory.write(rsrc, sql, params, "", autoRelease);
	}	
	/**
	 * Wczytuje punkty przypisane do paragonu
	 * @param rsrc
	 * @param dSklepId
	 * @param dSklepParId
	 * @param autoRelease
	 * @return
	 * @throws ESqlDbException
	 */
	
	public static ArrayList<Pcm72SklepParPunkty> wczytajPunktyParagonu(ISqlDbResource rsrc,int dSklepId,int dSklepParId, boolean autoRelease) 
			throws ESqlDbException {
		ArrayList<Pcm72SklepParPunkty> punkty = new ArrayList<Pcm72SklepParPunkty>();
		// Any failure, including one from building a record from a row, is rethrown as
		// ESqlDbException whose message is prefixed with the method name.
		try {
			String sql = "select * "
					+ "from SklepParPunkty "
					+ "where SklepId = :dSklepId and SklepParId = :dSklepParId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dSklepId", dSklepId)); 
			params.add(TSqlDbNamedFactory.createParam("dSklepParId", dSklepParId)); 
			// Passes false because the resource is released once, in the finally block, after
			// every row has been copied into the list.
			UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(rsrc, sql, params, null, false);
			
			while (iter.next()) {
				Pcm72SklepParPunkty punktyStruct = new Pcm72SklepParPunkty(iter.getCurrentValue());
				punkty.add(punktyStruct);
			}
			iter.close();
		}
		catch (Throwable th) {
			throw new ESqlDbException("[wczytajPunktyParagonu]: " + th.getMessage(), th);
		}
		finally {
			// Runs on success and failure alike; with autoRelease false the caller keeps the
			// connection and must release it.
			if (autoRelease) {
				rsrc.release();
			}
		}
		return punkty;
	}
	
	public void store(boolean checkBeforeWrite, ISqlDbResource rsrc, boolean autoRelease) throws ESqlDbException {
		// Stays false when checkBeforeWrite is false, so the record is then inserted without any
		// lookup.
		boolean recordIsAlreadyInDatabase = false;
		try {
			// Jeżeli status struktury określa, że rekordu jeszcze nie ma w bazie danych
			// należy przed zapisem sprawdzić czy aby na pewno go tam nie ma
			if (checkBeforeWrite) {
				ArrayList params = prepareParams(true);
				String idSql = "select SklepParId from "
								+ tableName + " "
								+ "where SklepId = :dSklepId and SklepParId = :dSklepParId and Typ = :dTyp and Gdzie = :dGdzie";				
				// Any returned row means a record with the same four key values exists and is
				// updated; with no row the record is inserted.
				UdrStruct row = TSqlDbNamedFactory.readStructOrNullWithRowConv(rsrc, idSql, params, null, false);
				if (row != null) {
					recordIsAlreadyInDatabase = true;
				}
			}
			
			// 
			// Jeżeli już w bazie danych, to należy upodatnić
			//				
			if (recordIsAlreadyInDatabase) {
				
				String[] excludedFields = new String[0];
				String sql = prepareUpdateSql(true, tableName, idFlds, excludedFields);
				ArrayList params = prepareParams(true);
				// Writes pass false so the resource is released only in the finally block, after
				// both the check and the write; the change flag is cleared only if no exception is
				// thrown.
				TSqlDbNamedFactory.write(rsrc, sql, params, "", false);
			}
			else {
				// 
				// Jeżeli nie ma w bazie danych, to należy wstawić
				//
				String[] excludedFields = new String[0];
				String sql = prepareInsertSql(tableName, excludedFields);
				ArrayList params = prepareParams(false);
				TSqlDbNamedFactory.write(rsrc, sql, params, "", false);
			}			
			// Czyszczenie flagi z "ZMIENIONY" na "ZAPISANY"
			clearChangeFlag();
		} 
		finally {
			if (autoRelease) {
				rsrc.release();
			}
		}
	}
	
	
	@Override
	public Object clone() {
		Pcm72SklepParPunkty copy = new Pcm72SklepParPunkty();
		// Copies this object's field values into the map of a new record built by the no-argument
		// constructor.
		super.copyTo(copy.elements);
		return copy;
	}
}
