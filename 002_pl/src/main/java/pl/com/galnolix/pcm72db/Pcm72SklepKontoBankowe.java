/*
 * Maps rows of SklepKontoBankowe, keyed by SklepId and SklepKBId, onto a SqlDbTable field map that
 * includes one optional column, KBId. checkOptionalFields probes the schema and stores the result
 * in two static flags shared by every instance. Those flags then decide whether updateStructure
 * maps KBId and whether the KBId getter and setter do anything. readById loads a single record by
 * key. store writes a record back as an insert or, after an optional keyed lookup, as an update.
 * Records built before the probe runs get no KBId entry.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class Pcm72SklepKontoBankowe extends SqlDbTable implements Cloneable {
    
	// statyczne
    private static boolean locIsExistsTable = false; // czy istnieje tabela
	// czy istnieje ewentualne pole KBID w bazie danych
	private static boolean locIsFieldKBId = false; 
                              
    /**
     * Metoda odpytuj¹ca info na temat bazy
     * - o istnienie opcjonalnej tabeli oraz opcjonalnych pól  
     */    
    public static void checkOptionalFields(ISqlDbResource res,boolean close){
    	// Every Throwable is caught and only printed, so a failed probe leaves both flags as they
    	// were; locIsFieldKBId is only ever set to true here, never reset.
    	try {
    		// When close is true the resource is released only in finally, after the column list
    		// is read.
    		locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("SklepKontoBankowe", res, false); 
			// The column list is searched for the exact string "kbid", so detection depends on the
			// case in which readColumnListForTable returns the names.
			if(TSqlDbNamedFactory.readColumnListForTable(res, "SklepKontoBankowe", false).contains("kbid")){
				locIsFieldKBId = true;
			}
		} catch (Throwable e) {
                        e.printStackTrace();
		} finally {
                    if (close){
                        res.release();
                    }
		}
    }
    
    // -zwraca informacjê czy opcjonalna tabela istnieje w konfiguracji bazy danych
    public static boolean isExistsTable() {
    	// Reports the result of the last checkOptionalFields call, or false if it has not run.
    	return locIsExistsTable;
    }
    
	// funkcje statyczne
	public static Pcm72SklepKontoBankowe readById(
			ISqlDbResource res,
			final int idSklepId,
			final int idSklepKBId,
			final boolean closeRes) throws Exception {
		
		// Stays null when no row matches the key; any failure, checked or not, reaches the caller
		// as a plain Exception with the original as its cause.
		Pcm72SklepKontoBankowe result = null;
		
		try {
			String sql="select * from SklepKontoBankowe where SklepId=:dSklepId and SklepKBId = :dSklepKBId";
			ArrayList paramList=TSqlDbNamedFactory.createEmptyParamList();
			paramList.add(TSqlDbNamedFactory.createParam("dSklepId", idSklepId));
			paramList.add(TSqlDbNamedFactory.createParam("dSklepKBId", idSklepKBId));

			UdrStruct udrWBazie=TSqlDbNamedFactory.readStructOrNullWithRowConv(res, sql, paramList, null, false);
			if(udrWBazie!=null){
				result=new Pcm72SklepKontoBankowe(udrWBazie);
			}
		} catch(Throwable t){
			throw new Exception(t.getMessage(), t);
		}finally {
			// Runs in finally, after any wrapping, so with closeRes true the resource is freed
			// whether the read succeeds, finds nothing or fails.
			if (closeRes) {
				res.release();
			}
		}
		
		return result;
	}

	// konstruktory
	public Pcm72SklepKontoBankowe() {
		updateStructure( new TBasicUdrStruct() );
	}
	
	public Pcm72SklepKontoBankowe(UdrStruct udr) {
		updateStructure(udr);
	}	
	
	// gettery i settery
    public void setSklepId(final Integer sklepId) {
            setInteger("SklepId",sklepId);
    }
    
    public Integer getSklepId() {
            return getInteger("SklepId");
    }
    
    public void setSklepKBId(final Integer sklepKBId) {
            setInteger("SklepKBId",sklepKBId);
    }
    
    public Integer getSklepKBId() {
            return getInteger("SklepKBId");
    }
    
    public void setNazwa(final String nazwa) {
            setString("Nazwa",nazwa);
    }
    
    public String getNazwa() {
            return getString("Nazwa");
    }
    
    public void setNumer(final String numer) {
            setString("Numer",numer);
    }
    
    public String getNumer() {
            return getString("Numer");
    }
    
    public void setDomyslne(final Integer domyslne) {
            setInteger("Domyslne",domyslne);
    }
    
    public Integer getDomyslne() {
            return getInteger("Domyslne");
    }
    
    public void setTyp(final Integer typ) {
            setInteger("Typ",typ);
    }
    
    public Integer getTyp() {
            return getInteger("Typ");
    }
    
    public void setSufix(final String sufix) {
            setString("Sufix",sufix);
    }
    
    public String getSufix() {
            return getString("Sufix");
    }
    
    public void setSklepBankId(final Integer sklepBankId) {
            setInteger("SklepBankId",sklepBankId);
    }
    
    public Integer getSklepBankId() {
            return getInteger("SklepBankId");
    }
    
    public void setSklepWalId(final Integer sklepWalId) {
            setInteger("SklepWalId",sklepWalId);
    }
    
    public Integer getSklepWalId() {
            return getInteger("SklepWalId");
    }
    
    public void setPowSklepKBId(final Integer powSklepKBId) {
            setInteger("PowSklepKBId",powSklepKBId);
    }
    
    public Integer getPowSklepKBId() {
            return getInteger("PowSklepKBId");
    }
    
    public void setSklepMagId(final Integer sklepMagId) {
            setInteger("SklepMagId",sklepMagId);
    }
    
    public Integer getSklepMagId() {
            return getInteger("SklepMagId");
    }
    
    public void setAktywne(final Integer aktywne) {
            setInteger("Aktywne",aktywne);
    }
    
    public Integer getAktywne() {
            return getInteger("Aktywne");
    }
    
    public void setZmiana(final IDateTime zmiana) {
            setDateTime("Zmiana",zmiana);
    }
    
    public IDateTime getZmiana() {
            return getDateTime("Zmiana");
    }
    
    public void setKBId(final Integer KBId) {
        // When the probe found no KBId column the value is dropped without error, so setKBId
        // followed by getKBId gives null.
        if(locIsFieldKBId) setInteger("KBId",KBId);

    }

    public Integer getKBId() {
        // Returns null whenever the column was not detected, without touching the field map.
        if(!locIsFieldKBId) return null;
        return getInteger("KBId");
    }

	/**
	 *  wypełnia mapę pól wartościami ze struktury udr
	 *  i ustawia flagę zmiany
	 */
	private void updateStructure(UdrStruct udr) {
		
        // A fresh map replaces any earlier one and receives only the columns put below, each read
        // from udr.
        elements=new HashMap<String, TableElement>();
        
        putInteger("SklepId",udr,false);
        putInteger("SklepKBId",udr,false);
        putString("Nazwa",udr);
        putString("Numer",udr);
        putInteger("Domyslne",udr,false);
        putInteger("Typ",udr,false);
        putString("Sufix",udr);
        putInteger("SklepBankId",udr,false);
        putInteger("SklepWalId",udr,false);
        putInteger("PowSklepKBId",udr);
        putInteger("SklepMagId",udr);
        putInteger("Aktywne",udr,false);
        putDateTime("Zmiana",udr);
        
        // The static flag is read at construction time, so only records built after
        // checkOptionalFields detected the column get a KBId entry.
        if (locIsFieldKBId) putInteger("KBId",udr);
        
		super.setChangeFlag();
	}

	/**
	 * zapisuje rekord do bazy
	 * 
	 * @param testExisting 
	 * 	true, jeœli chcemy przed zapisem testowaæ obecnoœæ rekordu 
	 * 	zanim go wstawimy. W rezultacie wykonane zostan¹ dwa zapytania
	 * 	do bazy zamiast jednego - insert zamiast update.
	 * 
	 * @param res - zasób, pod którym zapiszemy
	 * @param closeRes - czy zasób po zapisie macie zamkn¹æ?
	 * @throws ESqlDbException 
	 */
	public void store(
			boolean testExisting,
			ISqlDbResource res,
			boolean closeRes) throws ESqlDbException {
		
		try{
			if(testExisting){
				// Unlike the insert path, the lookup and update parameters are built with the key
				// list idFlds passed explicitly.
				ArrayList params = prepareParams(true,idFlds);
				String testExistSql="select SklepKBId from SklepKontoBankowe where SklepId=:dSklepId and SklepKBId = :dSklepKBId";
				UdrStruct udrInDb = null;
				// With SklepKBId null the lookup is skipped and the record goes to the insert
				// path, even though the select also filters on SklepId.
				if(getSklepKBId()!=null){
					udrInDb = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, testExistSql, params, null, false);
				}
				boolean existsInDb = udrInDb!=null ? true : false; 
				
				if(existsInDb){
					// getDateFlds, holding Zmiana, is handed to both the update and insert
					// builders alongside the keys.
					String updateSql = prepareUpdateSql(true, tblName, idFlds, getDateFlds);
					TSqlDbNamedFactory.write(res, updateSql, params, "", false);
				} else {
					String insertSql = prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds);
					TSqlDbNamedFactory.write(res, insertSql, prepareParams(false), "", false);
				}
				
			} else {
				String insertSql = prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds);
				TSqlDbNamedFactory.write(res, insertSql, prepareParams(false), "", false);
			}
			// Skipped when a write throws, which leaves the record marked changed; the resource is
			// still released when closeRes is true.
			clearChangeFlag();	
		} finally {
			if(closeRes){
				res.release();
			}
		}
	}
		
	@Override
	public Object clone(){
		Pcm72SklepKontoBankowe result=new Pcm72SklepKontoBankowe();
		super.copyTo(result.elements);
		return result;
	}
	
	/**
	 * Declared after the methods, these instance fields are still initialised before any
	 * constructor body runs, so store always sees them set.
	 */
	private String[] idFlds = new String[] {"SklepId", "SklepKBId"};
    private String[] getDateFlds = new String[]{"Zmiana"};	
    private String tblName = "SklepKontoBankowe";
}
