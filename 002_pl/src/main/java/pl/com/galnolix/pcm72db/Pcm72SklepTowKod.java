/*
 * Maps one row of SklepTowKod, a code of a shop item keyed by SklepId, SklepTowId and Kolejnosc,
 * onto a SqlDbTable element map. The optional KodCentralny column depends on a shared flag set by
 * checkOptionalFields. When the flag is set, updateStructure adds the column and its accessors
 * work; otherwise the setter does nothing and the getter returns 0. checkOptionalFields therefore
 * has to run before objects are built. Static readers return either a two-column key iterator or a
 * list of full objects, and store updates or inserts one row.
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

public class Pcm72SklepTowKod extends SqlDbTable implements Cloneable {
	
	/**
	 * Starts false and is only ever set to true, so once the column has been found the flag stays
	 * set for the rest of the run.
	 */
	private static boolean locIsFieldKodCentralny = false;

	private String[] idFlds = {"SklepId", "SklepTowId","Kolejnosc"};
	
	private String tblName = "SklepTowKod";
	
	//
	// SPRAWDZENIE CZY ISTNIEJA OPCJONALNE KOLUMNY W STRUKTURZE
	//
	public static void checkOptionalFields(final ISqlDbResource resource, boolean release) {
		boolean isFieldExist = false;
		try {
			// The column name is matched in lower case against the list the factory returns. A
			// read failure is printed and leaves the flag unchanged.
			isFieldExist = TSqlDbNamedFactory.readColumnListForTable(resource, "SklepTowKod", false).contains("kodcentralny");
			if (isFieldExist)
				locIsFieldKodCentralny = true;
		}
		catch (ESqlDbException e) {
			e.printStackTrace();
		}
		finally {
			if (release)
				resource.release();
		}
	}
	
	
	//
	// UDRa z tego co jest w OBIEKCIE
	//
	public UdrStruct asUdr() {
        return super.toUdr(false);
	}
	
	
	// konstruktor
	public Pcm72SklepTowKod() {
		super();
		updateStructure(new TBasicUdrStruct());
	}

	// konstruktor
	public Pcm72SklepTowKod(final UdrStruct toCopy) {
		super();
		updateStructure(toCopy);
	}

	// -> ID sklepu
	public void setSklepId(int sklepId){
		setInteger("SklepId", sklepId);
	}
	/**
	 * The Integer element is unboxed to int here, so a null value throws NullPointerException
	 * instead of returning null; the other int getters behave the same way.
	 */
	public int getSklepId() {
		return getInteger("SklepId");
	}
	
	// -> ID towaru ze sklepu
	public void setSklepTowId(int sklepTowId){
		setInteger("SklepTowId", sklepTowId);
	}
	public int getSklepTowId() {
		return getInteger("SklepTowId");
	}
		
	// -> kolejnosc
	public void setKolejnosc(int kolejnosc){
		setInteger("Kolejnosc", kolejnosc);
	}
	public int getKolejnosc() {
		return getInteger("Kolejnosc");
	}
	
	// -> kod towaru
	public void setKod(String kod){
		setString("Kod", kod);
	}
	public String getKod() {
		return getString("Kod");
	}
	
	// -> typ kodu
	public void setTypKodu(int typKodu){
		setInteger("TypKodu", typKodu);
	}
	public int getTypKodu() {
		return getInteger("TypKodu");
	}
	
	// -> skrot
	public void setSkrot(String skrot){
		setString("Skrot", skrot);
	}
	public String getSkrot() {
		return getString("Skrot");
	}

	// -> poziom cen
	public void setPoziomCen(int poziomCen){
		setInteger("PoziomCen", poziomCen);
	}
	public int getPoziomCen() {
		return getInteger("PoziomCen");
	}
	
	// -> preferowany?
	public void setPrefPLU(int prefPLU){
		setInteger("PrefPLU", prefPLU);
	}
	public int getPrefPLU() {
		return getInteger("PrefPLU");
	}
	
	// -> ile sztuk 
	public void setIleWKodzie(INumber ileWKodzie){
		setDecimal("IleWKodzie", ileWKodzie);
	}
	public INumber getIleWKodzie() {
		return getDecimal("IleWKodzie");
	}
	
	// -> kod centralny
	public void setKodCentralny(Integer KodCentralny){
		// When the column is absent the value is dropped, because the element map has no
		// KodCentralny entry.
		if (!locIsFieldKodCentralny)
			return;
		setInteger("KodCentralny", KodCentralny);
	}
	public Integer getKodCentralny() {
		// Returns 0, not null, when the column is absent, so callers cannot tell an absent column
		// from a stored 0.
		if (!locIsFieldKodCentralny)
			return 0;
		return getInteger("KodCentralny");
	}
	

	private void updateStructure(UdrStruct toCopy) {
		// utworzenie nowej struktury danych
		elements = new HashMap<String, TableElement>();
		
		// definicja elementow struktury
		putInteger("SklepId", toCopy);
		putInteger("SklepTowId", toCopy);
		putInteger("Kolejnosc", toCopy);
		putString("Kod", toCopy);
		putInteger("TypKodu", toCopy);
		// A TypKodu missing from toCopy becomes 0, so getTypKodu can unbox it even on an empty
		// object.
		if (this.getInteger("TypKodu") == null)
			this.setInteger("TypKodu",0);
		putString("Skrot", toCopy);
		putInteger("PoziomCen", toCopy);
		putInteger("PrefPLU", toCopy);
		putDecimal("IleWKodzie", toCopy);
		// KodCentralny is part of the structure only if the flag was already set when this object
		// was built; objects built earlier never get the column.
		if (locIsFieldKodCentralny)
			putInteger("KodCentralny", toCopy);
		
		super.setChangeFlag();
	}
		
	//
	// WCZYTAJ KODY DLA KONKRETNEGO TOWARU (WERSJA ITERATORA)
	//
	public static UdrClosableIterator wczytajKodyTowaru(final ISqlDbResource resource, int sklepId, int sklepTowId, boolean release) throws ESqlDbException {
		// utworzenie sqla
		String sql = "select SklepTowId, Kolejnosc from SklepTowKod " + 
				     "where SklepId = :dSklepId and SklepTowId = :dSklepTowId";
		// parametry
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
		params.add(TSqlDbNamedFactory.createParam("dSklepTowId", sklepTowId));
		// wykonanie
		return TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, new TKodDodUdrRowConverter(), release);
	}

	//
	// WCZYTAJ KODY DLA KONKRETNEGO TOWARU (WERSJA LISTY)
	//
	public static ArrayList<Pcm72SklepTowKod> wczytajListeKodow(final ISqlDbResource resource, int sklepId, int sklepTowId, boolean release) throws ESqlDbException {
		// No row converter is used here, so every code in the list carries all columns read.
		ArrayList<Pcm72SklepTowKod> result = new ArrayList<Pcm72SklepTowKod>();
		try {
			// utworzenie sqla
			String sql = "select * from SklepTowKod where SklepId = :dSklepId and SklepTowId = :dSklepTowId";
			// parametry
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
			params.add(TSqlDbNamedFactory.createParam("dSklepTowId", sklepTowId));
			// wykonanie
			UdrClosableIterator it;
			// release false keeps the resource open while iterating; it is released once in the
			// finally block.
			it = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, null, false);
			while(it.next()) 
				result.add(new Pcm72SklepTowKod(it.getCurrentValue()));
			// zamkniecie iteratora
			it.close();
			return result;
		}
		catch (Throwable t) {
			// Any failure, runtime exceptions included, is rethrown as ESqlDbException with the
			// original as its cause.
			throw new ESqlDbException(t.getMessage(), t);
		}
		finally {
			if (release)
				resource.release();
		}
	}
	
	//
	// USUNIĘCIE KODU DODATKOWEGO
	//
	public static void usunKod(final ISqlDbResource resource, int sklepId, int sklepTowId, int kolejnosc, boolean release) throws ESqlDbException  {
		// sql
		String sql = "delete from SklepTowKod " +
					 "where SklepId = :dSklepId and SklepTowId = :dSklepTowId and Kolejnosc = :dKolejnosc";
		// parametry
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
		params.add(TSqlDbNamedFactory.createParam("dSklepTowId", sklepTowId));
		params.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));
		// wykonanie sql
		TSqlDbNamedFactory.write(resource, sql, params, "", release);
	}

	/**
	 * Same update-or-insert choice as the other row classes, but with isUpdate true the key lookup
	 * always runs. Inserts use prepareInsertSql with an empty array.
	 */
	public void store(boolean isUpdate, ISqlDbResource resource, boolean release) throws ESqlDbException {
		try { 
			if (isUpdate) {
	            ArrayList params = prepareParams(true);
	            
	            // czy rekord juz istnieje?
	        	String sql = "select SklepTowId from " + tblName + " where SklepId = :dSklepId and SklepTowId = :dSklepTowId and Kolejnosc = :dKolejnosc";
	        	boolean rekordJuzIstnieje = false;

	            rekordJuzIstnieje = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, false) != null;
	               
	        	// jesli istnieje ....
	        	if (rekordJuzIstnieje) 
	           		TSqlDbNamedFactory.write(resource, prepareUpdateSql(true, tblName, idFlds, new String[] {}), params, "", false);
	        	
	        	// jesli nie istnieje
	        	else 
	            	TSqlDbNamedFactory.write(resource, prepareInsertSql(tblName, new String[] {}), prepareParams(false), "", false);
	        	                 
	         }			
			else 	
				TSqlDbNamedFactory.write(resource, prepareInsertSql(tblName, new String[] {}), prepareParams(false), "", false);
			
			// wyzerowanie flagi modyfikacji
			super.clearChangeFlag();
		}
		finally {
			// Runs after success or failure, so with release true the resource is always released.
			if (release)
				resource.release();
		}
	}
	
	// klonowanie
	public Object clone(){
		// A default object, built with the current KodCentralny flag, receives a copy of this
		// object's element values.
		Pcm72SklepTowKod result = new Pcm72SklepTowKod();
		super.copyTo(result.elements);
		return result;
	}
	
	//
	// KONWERTER
	//
	private static class TKodDodUdrRowConverter implements UdrRowConverter {

		public TKodDodUdrRowConverter() {
		}
		
		/**
		 * Output layout is two INTEGER slots, SklepTowId at 0 and Kolejnosc at 1; the array size
		 * in convertRow must match.
		 */
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap orgColumnMap) {
			final UdrColumnMap result = UdrFactory.createColumnMap();
			result.put("SklepTowId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			result.put("Kolejnosc", new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));
			
			return result;
		}

		@Override
		public Object[] convertRow(final UdrColumnMap orgColumnMap, final Object[] row) throws UdrException {
			final Object[] result = new Object[ 2];
			// Only SklepTowId goes through getKeyIdAsInt; Kolejnosc is copied as read.
			result[0] = UdrFactory.getKeyIdAsInt(row[orgColumnMap.get("SklepTowId").getColumnNumber()]);
			result[1] = row[orgColumnMap.get("Kolejnosc").getColumnNumber()];

			return result;
		}
	}
	
}
