/*
 * Maps one row of the SklepTowAkcyza table, keyed by SklepId, SklepTowId and Kolejnosc, onto a
 * SqlDbTable element map and writes it back. Static helpers record whether the table exists, read
 * all rows for one shop item and delete one row by its full key. Instances are built empty or from
 * a UdrStruct, filled through typed accessors and saved by store, which either updates or inserts.
 * isExistsTable reports false until sprawdzWersjeBazy has run.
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
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72SklepTowAkcyza extends SqlDbTable implements Cloneable {
	
	/**
	 * Shared by every instance; it starts false and changes only when sprawdzWersjeBazy runs.
	 */
	private static boolean locIsExistsTable = false;

	/**
	 * Key columns handed to the SQL builders in store; they are the same three columns that usun
	 * and the existence query filter on.
	 */
	private String[] idFlds = {"SklepId", "SklepTowId", "Kolejnosc"};
	
	private static String tblName = "SklepTowAkcyza";
	
	public static boolean isExistsTable() {
		return locIsExistsTable;
	}
	
	public static void sprawdzWersjeBazy(final ISqlDbResource resource, boolean release) {
		// Overwrites the shared flag with the check result, so a later call can also set it back
		// to false; release is passed on to the check.
		locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, resource, release);
	}
	
	//
	// WCZYTANIE WSZYSTKICH AKCYZ DLA KONKRETNEGO TOWARU
	//
	public static UdrClosableIterator wczytajWgTowId(final ISqlDbResource resource, int sklepId, int sklepTowId, boolean release) throws ESqlDbException {
		// utworzenie sqla
		String sql = "select * from SklepTowAkcyza " + 
					 "where SklepId = :dSklepId and SklepTowId = :dSklepTowId";
		// parametry
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
		params.add(TSqlDbNamedFactory.createParam("dSklepTowId", sklepTowId));
		// wykonanie
		return TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, null, release);
	}
	
	//
	// USUNIECIE AKCYZY TOWARU
	//
	public static void usun(final ISqlDbResource resource, int sklepId, int sklepTowId, int kolejnosc, boolean release) throws ESqlDbException {
		// utworzenie sqla
		String sql = "delete from SklepTowAkcyza " + 
				 	 "where SklepId = :dSklepId and SklepTowId = :dSklepTowId and Kolejnosc = :dKolejnosc";
		// parametry
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
		params.add(TSqlDbNamedFactory.createParam("dSklepTowId", sklepTowId));
		params.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));
		// wykonanie
		TSqlDbNamedFactory.write(resource, sql, params, "", release);
	}
	
	// konstruktor
	public Pcm72SklepTowAkcyza() {
		super();
		updateStructure(new TBasicUdrStruct());
	}

	// konstruktor
	public Pcm72SklepTowAkcyza(final UdrStruct toCopy) {
		super();
		updateStructure(toCopy);
	}

	// -> ID sklepu
	public void setSklepId(Integer sklepId){
		setInteger("SklepId", sklepId);
	}
	public Integer getSklepId() {
		return getInteger("SklepId");
	}
	
	// -> ID towaru
	public void setSklepTowId(Integer sklepTowId){
		setInteger("SklepTowId", sklepTowId);
	}
	public Integer getSklepTowId() {
		return getInteger("SklepTowId");
	}
	
	// -> numer porzadkowy akcyzy
	public void setKolejnosc(Integer kolejnosc){
		setInteger("Kolejnosc", kolejnosc);
	}
	public Integer getKolejnosc() {
		return getInteger("Kolejnosc");
	}

	// -> ID z listy grup akcyzy
	public void setSklepGrAkcId(Integer sklepGrAkcId){
		setInteger("SklepGrAkcId", sklepGrAkcId);
	}
	public Integer getSklepGrAkcId() {
		return getInteger("SklepGrAkcId");
	}
	
	// -> kod CN
	public void setKodCN(String kodCN){
		setString("KodCN", kodCN);
	}
	public String getKodCN() {
		return getString("KodCN");
	}
	
	// -> ilosc akcyzy jednostkowej
	public void setIleAkcJM(INumber ileAkcJM){
		setDecimal("IleAkcJM", ileAkcJM);
	}
	public INumber getIleAkcJM() {
		return getDecimal("IleAkcJM");
	}
		
	// -> sklad
	public void setSklad(INumber sklad){
		setDecimal("Sklad", sklad);
	}
	public INumber getSklad() {
		return getDecimal("Sklad");
	}
	
	// -> cena maksymalna
	public void setCenaMax(INumber cenaMax){
		setDecimal("CenaMax", cenaMax);
	}
	public INumber getCenaMax() {
		return getDecimal("CenaMax");
	}

	/**
	 * Replaces the element map with one that defines the eight typed columns, taking each value
	 * from toCopy, then sets the change flag, which store clears after a successful write.
	 */
	private void updateStructure(UdrStruct toCopy) {
		// utworzenie nowej struktury danych
		elements = new HashMap<String, TableElement>();
		
		// definicja elementow struktury
		putInteger("SklepId", toCopy);
		putInteger("SklepTowId", toCopy);
		putInteger("Kolejnosc", toCopy);
		putInteger("SklepGrAkcId", toCopy);
		putString("KodCN", toCopy);
		putDecimal("IleAkcJM", toCopy);
		putDecimal("Sklad", toCopy);
		putDecimal("CenaMax", toCopy);
		
		super.setChangeFlag();
	}

	/**
	 * With isUpdate false it always inserts. With isUpdate true it first looks the key up: a found
	 * row is updated, otherwise a row is inserted. Example: SklepTowId 5 and Kolejnosc 2 already
	 * stored under the same SklepId give an update, while Kolejnosc 3 gives an insert.
	 */
	public void store(boolean isUpdate, ISqlDbResource resource, boolean release) throws ESqlDbException {
		try { 
			if (isUpdate) {
	            // This one parameter list serves both the lookup and the update. Inner calls pass
	            // false for release, so the resource stays open between the lookup and the write.
	            ArrayList params = prepareParams(true);
	            
	            // czy rekord juz istnieje?
	        	String sql = "select SklepTowId from " + tblName + " where SklepId = :dSklepId and SklepTowId = :dSklepTowId and Kolejnosc=:dKolejnosc";
	        	boolean rekordJuzIstnieje = false;

	            // The lookup runs only when SklepTowId and Kolejnosc are set; if either is null
	            // the row counts as missing and is inserted.
	            if (this.getSklepTowId()!=null && this.getKolejnosc()!=null)   
	            	rekordJuzIstnieje = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, false) != null;
	               
	        	// jesli istnieje ....
	        	if (rekordJuzIstnieje) 
	           		TSqlDbNamedFactory.write(resource, prepareUpdateSql(true, tblName, idFlds, new String[] {}), params, "", false);
	        	
	        	// jesli nie istnieje
	        	else 
	            	TSqlDbNamedFactory.write(resource, prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds), prepareParams(false), "", false);
	        	                 
	         }			
			else 	
				TSqlDbNamedFactory.write(resource, prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds), prepareParams(false), "", false);
			
			// wyzerowanie flagi modyfikacji
			super.clearChangeFlag();
		}
		finally {
			// Runs even when a write throws, so with release true the resource is freed on failure
			// too.
			if (release)
				resource.release();
		}
	}

	// klonowanie
	public Object clone(){
		// Goes through the no-argument constructor, then copies this object's element values into
		// the new object's map.
		Pcm72SklepTowAkcyza result = new Pcm72SklepTowAkcyza();
		super.copyTo(result.elements);
		return result;
	}
}
