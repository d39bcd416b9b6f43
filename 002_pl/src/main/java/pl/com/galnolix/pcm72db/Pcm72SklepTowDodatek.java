/*
 * Maps one row of SklepTowDodatek, which links a shop item to another item (DodSklepTowId) under
 * the key SklepId, SklepTowId and Kolejnosc, onto a SqlDbTable element map. Static methods record
 * whether the table exists, read all rows of one item and delete one row by its full key.
 * Instances are filled through typed accessors and saved by store, which updates an existing row
 * or inserts a new one. Reads pass through the nested TTowDodUdrRowConverter, which puts the
 * columns into a fixed nine-slot layout and converts the id columns with getKeyIdAsInt.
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
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72SklepTowDodatek extends SqlDbTable implements Cloneable {
	
	/**
	 * Shared by every instance; it is false until sprawdzWersjeBazy stores a check result.
	 */
	private static boolean locIsExistsTable = false;
	private String[] idFlds = {"SklepId", "SklepTowId", "Kolejnosc"};
	private static String tblName = "SklepTowDodatek";
	
	public static boolean isExistsTable() {
		return locIsExistsTable;
	}
	
	//
	// SPRAWDZENIE CZY ISTNIEJE TABELA W BAZIE
	//
	public static void sprawdzWersjeBazy(final ISqlDbResource resource, boolean release) {
		// Overwrites the flag on each call, so a later check can also set it back to false.
		locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, resource, release);
	}
	
	//
	// WCZYTANIE WSZYSTKICH DODATKOW DLA KONKRETNEGO TOWARU
	//
	public static UdrClosableIterator wczytajDodatki(final ISqlDbResource resource, int sklepId, int sklepTowId, boolean release) throws ESqlDbException {
		// utworzenie sqla
		String sql = "select * from SklepTowDodatek " + 
					 "where SklepId = :dSklepId and SklepTowId = :dSklepTowId";
		// parametry
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("dSklepTowId", sklepTowId));
		params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
		// wykonanie
		return TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, new TTowDodUdrRowConverter(), release);
	}
	
	//
	// USUNIECIE DODATKU
	//
	public static void usunDodatek(final ISqlDbResource resource, int sklepId, int sklepTowId, int kolejnosc, boolean release) throws ESqlDbException {
		// utworzenie sqla
		String sql = "delete from SklepTowDodatek " + 
				 	 "where SklepId = :dSklepid and SklepTowId = :dSklepTowId and Kolejnosc = :dKolejnosc";
		// parametry
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
		params.add(TSqlDbNamedFactory.createParam("dSklepTowId", sklepTowId));
		params.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));
		// wykonanie
		TSqlDbNamedFactory.write(resource, sql, params, "", release);
	}
	
	// konstruktor
	public Pcm72SklepTowDodatek() {
		super();
		updateStructure(new TBasicUdrStruct());
	}

	// konstruktor
	public Pcm72SklepTowDodatek(final UdrStruct toCopy) {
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
	
	// -> numer porzadkowy dodatku
	public void setKolejnosc(Integer kolejnosc){
		setInteger("Kolejnosc", kolejnosc);
	}
	public Integer getKolejnosc() {
		return getInteger("Kolejnosc");
	}

	// -> ID towaru "dodatku"
	public void setDodSklepTowId(Integer dodSklepTowId){
		setInteger("DodSklepTowId", dodSklepTowId);
	}
	public Integer getDodSklepTowId() {
		return getInteger("DodSklepTowId");
	}
	
	// -> ilosc dodatku
	public void setIlosc(INumber ilosc){
		setDecimal("Ilosc", ilosc);
	}
	public INumber getIlosc() {
		return getDecimal("Ilosc");
	}
	
	// -> cena dodatku
	public void setCena(INumber cena){
		setDecimal("Cena", cena);
	}
	public INumber getCena() {
		return getDecimal("Cena");
	}

	// -> czy - domyslny?
	public void setDomyslny(Integer domyslny){
		setInteger("Domyslny", domyslny);
	}
	public Integer getDomyslny() {
		return getInteger("Domyslny");
	}

	// -> czy - obowiazkowy?
	public void setObowiazkowy(Integer obowiazkowy){
		setInteger("Obowiazkowy", obowiazkowy);
	}
	public Integer getObowiazkowy() {
		return getInteger("Obowiazkowy");
	}
	
	// -> parametr 1
	public void setParam1(Integer param1){
		setInteger("Param1", param1);
	}
	public Integer getParam1() {
		return getInteger("Param1");
	}

	/**
	 * Builds a new element map with nine columns (Ilosc and Cena as decimals, the rest as
	 * integers), copying each value from toCopy, then sets the change flag that store clears after
	 * writing.
	 */
	private void updateStructure(UdrStruct toCopy) {
		// utworzenie nowej struktury danych
		elements = new HashMap<String, TableElement>();
		
		// definicja elementow struktury
		putInteger("SklepId", toCopy);
		putInteger("SklepTowId", toCopy);
		putInteger("Kolejnosc", toCopy);
		putInteger("DodSklepTowId", toCopy);
		putDecimal("Ilosc", toCopy);
		putDecimal("Cena", toCopy);
		putInteger("Domyslny", toCopy);
		putInteger("Obowiazkowy", toCopy);
		putInteger("Param1", toCopy);
		
		super.setChangeFlag();
	}

	/**
	 * isUpdate false always inserts. isUpdate true queries the three key columns and updates when
	 * a row comes back, otherwise it inserts with parameters built by prepareParams(false).
	 */
	public void store(boolean isUpdate, ISqlDbResource resource, boolean release) throws ESqlDbException {
		try { 
			if (isUpdate) {
	            ArrayList params = prepareParams(true);
	            
	            // czy rekord juz istnieje?
	        	String sql = "select SklepTowId from " + tblName + " where SklepId=:dSklepId and SklepTowId = :dSklepTowId and Kolejnosc=:dKolejnosc";
	        	boolean rekordJuzIstnieje = false;

	            // All three key values must be non-null for the lookup to run; if any of them is
	            // null, rekordJuzIstnieje stays false and the row is inserted.
	            if (this.getSklepId()!=null && this.getSklepTowId()!=null && this.getKolejnosc()!=null)  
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
			// In the finally block, so with release true the resource is freed after success and
			// after failure alike.
			if (release)
				resource.release();
		}
	}

	// klonowanie
	public Object clone(){
		// A fresh default object receives a copy of this object's element values through copyTo.
		Pcm72SklepTowDodatek result = new Pcm72SklepTowDodatek();
		super.copyTo(result.elements);
		return result;
	}
	
	//
	// KONWERTER
	//
	private static class TTowDodUdrRowConverter implements UdrRowConverter {

		public TTowDodUdrRowConverter() {
		}
		
		/**
		 * Ignores the incoming map and declares the output layout: slot 0 SklepId through slot 8
		 * Param1, with Ilosc and Cena as BIGDECIMAL and the rest INTEGER. The indices must stay in
		 * step with those written in convertRow.
		 */
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap orgColumnMap) {
			final UdrColumnMap result = UdrFactory.createColumnMap();
			result.put("SklepId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			result.put("SklepTowId", new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));
			result.put("Kolejnosc", new TUdrColumnMapItem(2, UdrStruct.FieldType.INTEGER));
			result.put("DodSklepTowId", new TUdrColumnMapItem(3, UdrStruct.FieldType.INTEGER));
			result.put("Ilosc", new TUdrColumnMapItem(4, UdrStruct.FieldType.BIGDECIMAL));
			result.put("Cena", new TUdrColumnMapItem(5, UdrStruct.FieldType.BIGDECIMAL));
			result.put("Domyslny", new TUdrColumnMapItem(6, UdrStruct.FieldType.INTEGER));
			result.put("Obowiazkowy", new TUdrColumnMapItem(7, UdrStruct.FieldType.INTEGER));
			result.put("Param1", new TUdrColumnMapItem(8, UdrStruct.FieldType.INTEGER));
			
			return result;
		}

		@Override
		public Object[] convertRow(final UdrColumnMap orgColumnMap, final Object[] row) throws UdrException {
			// Each column is looked up by name in the original map, so the source order does not
			// matter. For example, if Cena is the third column read, row[2] lands in result[5].
			final Object[] result = new Object[9];
			// The three id columns SklepId, SklepTowId and DodSklepTowId go through getKeyIdAsInt;
			// Kolejnosc and the remaining values are copied as read.
			result[0] = UdrFactory.getKeyIdAsInt(row[orgColumnMap.get("SklepId").getColumnNumber()]);
			result[1] = UdrFactory.getKeyIdAsInt(row[orgColumnMap.get("SklepTowId").getColumnNumber()]);
			result[2] = row[orgColumnMap.get("Kolejnosc").getColumnNumber()];
			result[3] = UdrFactory.getKeyIdAsInt(row[orgColumnMap.get("DodSklepTowId").getColumnNumber()]);
			result[4] = row[orgColumnMap.get("Ilosc").getColumnNumber()];
			result[5] = row[orgColumnMap.get("Cena").getColumnNumber()];
			result[6] = row[orgColumnMap.get("Domyslny").getColumnNumber()];
			result[7] = row[orgColumnMap.get("Obowiazkowy").getColumnNumber()];
			result[8] = row[orgColumnMap.get("Param1").getColumnNumber()];

			return result;
		}
	}
	
}
