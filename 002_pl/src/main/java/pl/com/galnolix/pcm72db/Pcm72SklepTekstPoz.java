/*
 * Maps one row of the SklepTekstPoz table: a Tekst keyed by SklepId, SklepDokId, Kolejnosc and
 * Znaczenie, so a document can hold several ordered text lines with several meanings each.
 * Constructors load the five fields from a UdrStruct and mark the object changed. store updates a
 * matching row or inserts a new one, then clears that mark. The static deletes remove either every
 * line of a document or every row at one Kolejnosc. sprawdzWersjeBazy sets a static existence flag
 * that isExistsTable reports, and the flag is false until that check has run.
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

public class Pcm72SklepTekstPoz extends SqlDbTable implements Cloneable {
    /**
     * Shared by all instances; only sprawdzWersjeBazy changes it.
     */
    private static boolean locIsExistsTable = false;
    /**
     * Full key used by store; the static deletes match on fewer of these columns.
     */
    private String[] idFlds = {"SklepId", "SklepDokId", "Kolejnosc", "Znaczenie"};
    private String[] getdateFlds = {};
    /**
     * Static name used by store's select and SQL builders; the static methods spell the table name
     * out instead.
     */
    private static String tblName = "SklepTekstPoz";

    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    public Pcm72SklepTekstPoz() {
    	updateStructure(new TBasicUdrStruct());
    }
    
    public Pcm72SklepTekstPoz(UdrStruct str) {
    	updateStructure(str);
    }

    /**
     * Unboxes the stored Integer, so an unset SklepId throws NullPointerException rather than
     * returning 0.
     */
    public int getSklepId() {
        return getInteger("SklepId");
    }
    
    public void setSklepId(int value) {
        setInteger("SklepId", value);
    }
    
    public int getSklepDokId() {
        return getInteger("SklepDokId");
    }

    public void setSklepDokId(int SklepDokId) {
        setInteger("SklepDokId", SklepDokId);
    }

    public int getKolejnosc() {
        return getInteger("Kolejnosc");
    }
    
    public void setKolejnosc(int Kolejnosc) {
        setInteger("Kolejnosc", Kolejnosc);
    }
    
    public int getZnaczenie() {
        return getInteger("Znaczenie");
    }
    
    public void setZnaczenie(int Znaczenie) {
        setInteger("Znaczenie", Znaczenie);
    }
    
    public String getTekst() {
        return getString("Tekst");
    }
    
    public void setTekst(String value) {
        setString("Tekst", value);
    }
    
    /**
     * Discards any previous field map and defines these five columns, which are the names every
     * accessor relies on.
     */
    private void updateStructure(UdrStruct struct) {
    	elements = new HashMap<>();
    	
        putInteger("SklepId", struct);
        putInteger("SklepDokId", struct);
        putInteger("Kolejnosc", struct);
        putInteger("Znaczenie", struct);
        putString("Tekst", struct);
        
        super.setChangeFlag();
    }
    
    public static void sprawdzWersjeBazy(ISqlDbResource resource, boolean infinitTransaction) {
        locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("SklepTekstPoz", resource, infinitTransaction);
    }

    /**
     * Deletes every row of one document, whatever its Kolejnosc and Znaczenie.
     */
    public static void usunWszystkie(ISqlDbResource resource, int SklepId, int SklepDokId, boolean infinitTransaction) throws ESqlDbException {
        String sqlDelete = "delete from " + "SklepTekstPoz" + " where SklepId = :dSklepId and SklepDokId = :dSklepDokId";
        ArrayList paramlist = TSqlDbNamedFactory.createEmptyParamList();
        paramlist.add(TSqlDbNamedFactory.createParam("dSklepId", SklepId));
        paramlist.add(TSqlDbNamedFactory.createParam("dSklepDokId", SklepDokId));
        TSqlDbNamedFactory.write(resource, sqlDelete, paramlist, "", infinitTransaction);
    }

    /**
     * Ignores Znaczenie, so all meanings at that position go; for example, rows (1,5,3,0) and
     * (1,5,3,1) are both removed for SklepId 1, SklepDokId 5, Kolejnosc 3.
     */
    public static void usunPozycje(ISqlDbResource resource, int SklepId, int SklepDokId, int Kolejnosc, boolean infinitTransaction) throws ESqlDbException {
        String sqlDelete = "delete from " + "SklepTekstPoz" + " where SklepId = :dSklepId and SklepDokId = :dSklepDokId and Kolejnosc = :dKolejnosc";
        ArrayList paramlist = TSqlDbNamedFactory.createEmptyParamList();
        paramlist.add(TSqlDbNamedFactory.createParam("dSklepId", SklepId));
        paramlist.add(TSqlDbNamedFactory.createParam("dSklepDokId", SklepDokId));
        paramlist.add(TSqlDbNamedFactory.createParam("dKolejnosc", Kolejnosc));
        TSqlDbNamedFactory.write(resource, sqlDelete, paramlist, "", infinitTransaction);
    }

    /**
     * The parameter list from prepareParams(false) serves both the existence query and the update;
     * the insert builds a fresh list the same way.
     */
    public void store(boolean addIfNotExists, ISqlDbResource resource, boolean infinitTransaction) throws ESqlDbException {
        try{
            if (addIfNotExists) {
                ArrayList paramlist = prepareParams(false);
                String sqlSelect = "select SklepDokId from " + tblName + " where SklepId = :dSklepId and SklepDokId = :dSklepDokId and Kolejnosc = :dKolejnosc and Znaczenie = :dZnaczenie";
                boolean rowExists = true;
                rowExists = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sqlSelect, paramlist, null, false) != null;
                if (rowExists) {
                    String sqlUpdate = prepareUpdateSql(true, tblName, idFlds, getdateFlds);
                    TSqlDbNamedFactory.write(resource, sqlUpdate, paramlist, "", false);
                } else {
                    String sqlInsert = prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds);
                    TSqlDbNamedFactory.write(resource, sqlInsert, prepareParams(false), "", false);
                }
            } else {
                String sqlInsert = prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds);
                TSqlDbNamedFactory.write(resource, sqlInsert, prepareParams(false), "", false);
            }
            // Cleared only after a write succeeds, so a thrown exception leaves the object marked
            // changed.
            clearChangeFlag();
        }
        finally{
            // Done in finally, so with infinitTransaction true the resource is released whether or
            // not the write succeeded.
            if(infinitTransaction) {
                resource.release();
            }
        }
    }
}
