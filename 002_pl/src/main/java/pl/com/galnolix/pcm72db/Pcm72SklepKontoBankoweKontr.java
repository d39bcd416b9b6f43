/*
 * Maps rows of the SklepKontoBankoweKontr table to objects whose values live in the field map
 * inherited from SqlDbTable. Static methods read one row by its two-part key, read every row for a
 * store and counterparty into a map, and delete a row. The instance method store writes an object
 * back as an update or an insert. Both constructors fill the field map through updateStructure,
 * which marks the object changed, and a successful store clears that mark. isExistsTable reports
 * false until checkOptionalFields has run and found the table.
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

public class Pcm72SklepKontoBankoweKontr extends SqlDbTable implements Cloneable {

	/**
	 * Static, so it is shared by every instance; only checkOptionalFields sets it, and it keeps
	 * its old value if that check throws.
	 */
	private static boolean locIsExistsTable = false;
	/**
	 * The two key columns, used as the WHERE fields for the existence check and the update in
	 * store, and passed as the fields to skip when store builds the insert.
	 */
	private String[] idFlds = new String[]{"SklepId", "SklepKBKId"};
	/**
	 * Empty, and passed to both SQL builders in store.
	 */
	private String[] getDateFlds = new String[]{};
	private String tblName = "SklepKontoBankoweKontr";
	//----------------------------------------------------------------------------------------------------------------------------------
	
	public static boolean isExistsTable() {
		return locIsExistsTable;
	}
	
	public static void checkOptionalFields(ISqlDbResource resource, boolean closeResourceAtEnd) {
		
		try {
			// Any Throwable from the check is printed and swallowed, so callers never see a
			// failure here.
			locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("SklepKontoBankoweKontr", resource, closeResourceAtEnd);
		} catch (Throwable e) {
			e.printStackTrace();
		} 
		finally 
		{
			if (closeResourceAtEnd) resource.release();
		}
		
	}
//----------------------------------------------------------------------------------------------------------------------------------	
	
	//wczytanie rekordu
	public static Pcm72SklepKontoBankoweKontr readById(ISqlDbResource resource, int sklepId, int sklepKBKId, boolean closeResourceAtEnd) throws Exception {
        Pcm72SklepKontoBankoweKontr result = null;
        try {
	    	String sql = "select * from SklepKontoBankoweKontr where SklepId=:dSklepId and SklepKBKId = :dSklepKBKId"; 
	        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
	        params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
	        params.add(TSqlDbNamedFactory.createParam("dSklepKBKId", sklepKBKId));
       
	        // Passing false keeps the factory from releasing the resource, so the finally block
	        // below does the only release; a null result means no matching row, and the method
	        // then returns null.
	        UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, false);
	        if (udr != null)
	        	result = new Pcm72SklepKontoBankoweKontr(udr);
        }
        catch (Throwable e) {
        	// Every Throwable, Errors included, is rewrapped as a checked Exception that keeps the
        	// original message and cause.
        	throw new Exception(e.getMessage(), e);
        }
        finally {
        	if (closeResourceAtEnd)
        		resource.release();
        }
        return result;
    }
//----------------------------------------------------------------------------------------------------------------------------------	
	
	//wczytanie rekordów
	public static HashMap<Integer, Pcm72SklepKontoBankoweKontr> wczytaj(ISqlDbResource resource, int sklepId, int sklepKontrId, boolean closeResourceAtEnd) throws Exception {
        // An empty result gives an empty map, never null.
        HashMap<Integer, Pcm72SklepKontoBankoweKontr> liKB = new HashMap<Integer, Pcm72SklepKontoBankoweKontr>();
        try {
	    	String sql = "select * from SklepKontoBankoweKontr where SklepId = :dSklepId and SklepKontrId = :dSklepKontrId";
	        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
	        params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
	        params.add(TSqlDbNamedFactory.createParam("dSklepKontrId", sklepKontrId));
	        // Results are keyed by SklepKBKId, so for SklepId 1 and SklepKontrId 5 with rows whose
	        // SklepKBKId is 3 and 7 the map holds keys 3 and 7; a later row with an equal
	        // SklepKBKId replaces the earlier one.
	        UdrClosableIterator rs = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, null, closeResourceAtEnd);
	        while (rs.next())
	        {
	           UdrStruct u = rs.getCurrentValue();
	           Pcm72SklepKontoBankoweKontr r = new Pcm72SklepKontoBankoweKontr(u);
	           // The key is the boxed Integer from the row, so a null SklepKBKId column yields a
	           // null key in the HashMap.
	           liKB.put(r.getSklepKBKId(), r);
	        }
	        rs.close();
        }
        catch (Throwable e) {
        	throw new Exception(e.getMessage(), e);
        }
        finally {
			if (closeResourceAtEnd) resource.release();
        }
        
        return liKB;
    }
//----------------------------------------------------------------------------------------------------------------------------------		
	
	//usuniecie rekordów
	public static void usun(ISqlDbResource res, int sklepId, int sklepKBKId, boolean closeResourceAtEnd) throws ESqlDbException {
		// The row is matched on both key parts, the same pair readById uses.
		String sql = "delete from SklepKontoBankoweKontr where SklepId = :dSklepId and SklepKBKId = :dSklepKBKId";
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
		params.add(TSqlDbNamedFactory.createParam("dSklepKBKId", sklepKBKId));
		
		// Release of the resource is left to the write call through closeResourceAtEnd; this
		// method has no finally block of its own.
		TSqlDbNamedFactory.write(res, sql, params, "", closeResourceAtEnd);
	}
	
	public Pcm72SklepKontoBankoweKontr() {
		// Starts from an empty struct; updateStructure still marks the new object as changed.
		updateStructure(new TBasicUdrStruct());
	}

	public Pcm72SklepKontoBankoweKontr(UdrStruct udr) {
		updateStructure(udr);
	}

//----------------------------------------------------------------------------------------------------------------------------------	
	public void setSklepId(Integer value) {
		setInteger("SklepId", value);
	}

	public Integer getSklepId() {
		return getInteger("SklepId");
	}
	
//----------------------------------------------------------------------------------------------------------------------------------	
	public void setSklepKBKId(Integer value) {
		setInteger("SklepKBKId", value);
	}

	public Integer getSklepKBKId() {
		return getInteger("SklepKBKId");
	}
//----------------------------------------------------------------------------------------------------------------------------------	
	public void setKBKId(Integer value) {
		setInteger("KBKId", value);
	}

	public Integer getKBKId() {
		return getInteger("KBKId");
	}
//----------------------------------------------------------------------------------------------------------------------------------	
	public void setNazwa(String value) {
		setString("Nazwa", value);
	}

	public String getNazwa() {
		return getString("Nazwa");
	}
//----------------------------------------------------------------------------------------------------------------------------------	
	public void setNumer(String value) {
		setString("Numer", value);
	}

	public String getNumer() {
		return getString("Numer");
	}	
//----------------------------------------------------------------------------------------------------------------------------------	
	public void setDomyslne(Integer value) {
		setInteger("Domyslne", value);
	}

	public Integer getDomyslne() {
		return getInteger("Domyslne");
	}	
//----------------------------------------------------------------------------------------------------------------------------------	
	public void setTyp(Integer value) {
		setInteger("Typ", value);
	}

	public Integer getTyp() {
		return getInteger("Typ");
	}	
//----------------------------------------------------------------------------------------------------------------------------------	
	public void setSklepKontrId(Integer value) {
		setInteger("SklepKontrId", value);
	}

	public Integer getSklepKontrId() {
		return getInteger("SklepKontrId");
	}
//----------------------------------------------------------------------------------------------------------------------------------	
	public void setSklepBankId(Integer value) {
		setInteger("SklepBankId", value);
	}

	public Integer getSklepBankId() {
		return getInteger("SklepBankId");
	}	
//----------------------------------------------------------------------------------------------------------------------------------	
	public void setSklepWalId(Integer value) {
		setInteger("SklepWalId", value);
	}

	public Integer getSklepWalId() {
		return getInteger("SklepWalId");
	}	
//----------------------------------------------------------------------------------------------------------------------------------	
	public void setPowSklepKBKId(Integer value) {
		setInteger("PowSklepKBKId", value);
	}

	public Integer getPowSklepKBKId() {
		return getInteger("PowSklepKBKId");
	}	
//----------------------------------------------------------------------------------------------------------------------------------	
	public void setWykazVat(Integer value) {
		setInteger("WykazVat", value);
	}

	public Integer getWykazVat() {
		return getInteger("WykazVat");
	}	
//----------------------------------------------------------------------------------------------------------------------------------	
	public void setAktywne(Integer value) {
		setInteger("Aktywne", value);
	}

	public Integer getAktywne() {
		return getInteger("Aktywne");
	}		

//----------------------------------------------------------------------------------------------------------------------------------	
	private void updateStructure(UdrStruct udr) {
		// Replaces the inherited map outright, so nothing from an earlier structure survives a
		// reload.
		elements = new HashMap<>();
        
        putInteger("SklepId", udr);      
        putInteger("SklepKBKId", udr); 
        putInteger("KBKId", udr); 
        putString("Nazwa", udr);
        putString("Numer", udr);
        // Domyslne, Typ, SklepWalId and Aktywne use the overload with false; the meaning of that
        // flag is set in SqlDbTable.
        putInteger("Domyslne", udr, false);
        putInteger("Typ", udr, false);
        putInteger("SklepKontrId", udr);
        putInteger("SklepBankId", udr);
        putInteger("SklepWalId", udr, false);
        putInteger("PowSklepKBKId", udr);
        putInteger("WykazVat", udr);
        putInteger("Aktywne", udr, false);
        
    	// Runs even when the data was just read from the database, so a freshly loaded object also
    	// counts as changed.
    	super.setChangeFlag();		
	}
//----------------------------------------------------------------------------------------------------------------------------------	
	public void store(boolean checkBeforeExisting, ISqlDbResource res, boolean closeResourceAtEnd)  throws ESqlDbException {
        try {
	        if (checkBeforeExisting) {
	            //Sprawdza czy rekord istnieje w bazie danych i wykonuje aktualizacjê lub dodanie nowego rekordu.
	            ArrayList params = prepareParams(true, idFlds);
	
	            boolean recordExists = false;
	            {            
	                String sql = "select SklepKBKId from SklepKontoBankoweKontr where SklepId = :dSklepId and SklepKBKId = :dSklepKBKId";
	                // False keeps the resource open between the select and the following write.
	                UdrStruct rh = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, sql, params, null, false);
	                if (rh != null) recordExists = true;
	            }
	
	            if (recordExists) {
	            	//rekord istnieje - wykonujê aktualizacjê
	            	String sql = prepareUpdateSql(true, tblName, idFlds, getDateFlds);
	                TSqlDbNamedFactory.write(res, sql, params, "", false);
	            }
	            else {
	                //rekord nie istnieje - wykonujê dodanie rekordu
	            	String sql = prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds);
	                // The insert rebuilds the parameters with false instead of reusing the
	                // key-based list prepared for the select and update.
	                params = prepareParams(false);            
	                TSqlDbNamedFactory.write(res, sql, params, "", false);
	            }
	        }
	        else {
	            //Wykonuje dodanie nowego rekordu bez sprawdzenia czy takowy istnieje w bazie danych.
	        	String sql = prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds);
	            ArrayList params = prepareParams(false);            
	            TSqlDbNamedFactory.write(res, sql, params, "", false);
	        }
	        // Reached only after a successful write; if the write throws, the change flag stays
	        // set and the ESqlDbException propagates unwrapped, unlike the wrapped exceptions of
	        // the read methods.
	        clearChangeFlag();
        }
        finally {
			// The resource is released on success and on failure alike whenever closeResourceAtEnd
			// is true.
			if (closeResourceAtEnd) res.release();
        }
    }
	
	@Override
	public Object clone() {
		// The copy is built with the no-arg constructor, which also sets its change flag, and
		// copyTo then fills its field map from this object's values.
		Pcm72SklepKontoBankoweKontr newKB = new Pcm72SklepKontoBankoweKontr();
        super.copyTo(newKB.elements);
		
		return newKB;
	}
	
	
}
