/*
 * Maps one row of the SklepSzczegPrtMag table, keyed by the four integer columns SklepId,
 * SklepTowId, PMId and TypDanych and carrying a Tekst string. Every constructor rebuilds the field
 * map from a UdrStruct and marks the object changed. store then writes the row as an update or an
 * insert and clears that mark. The static helpers delete one row by its full key and list the
 * TypDanych values stored for a SklepId/SklepTowId/PMId triple. sprawdzWersjeBazy fills a static
 * table-existence flag shared by all instances, so isExistsTable returns false until that check
 * has run.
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

public class Pcm72SklepSzczegPrtMag extends SqlDbTable implements Cloneable {
    /**
     * Written only by sprawdzWersjeBazy and read through isExistsTable; being static, one result
     * serves every instance.
     */
    private static boolean locIsExistsTable = false;
    /**
     * The key columns of the row, handed both to the update builder and to the insert builder in
     * store.
     */
    private String[] idFlds = {"SklepId", "SklepTowId", "PMId", "TypDanych"};
    /**
     * Empty, so the SQL builders are given no extra columns in this slot.
     */
    private String[] getDateFlds = {};
    private String tblName = "SklepSzczegPrtMag";

    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    public Pcm72SklepSzczegPrtMag() {
    	updateStructure(new TBasicUdrStruct());
    }
    
    public Pcm72SklepSzczegPrtMag(UdrStruct str) {
    	updateStructure(str);
    }
    public void setSklepId(Integer value) {
    	setInteger("SklepId", value);
    }
    
    public Integer getSklepId() {
    	return getInteger("SklepId");
    }

    public void setSklepTowId(Integer value) {
    	setInteger("SklepTowId", value);
    }
    
    public Integer getSklepTowId() {
    	return getInteger("SklepTowId");
    }

    public void setPMId(Integer value) {
    	setInteger("PMId", value);
    }
    
    public Integer getPMId() {
    	return getInteger("PMId");
    }

    public void setTypDanych(Integer value) {
    	setInteger("TypDanych", value);
    }
    
    public Integer getTypDanych() {
    	return getInteger("TypDanych");
    }

    public void setTekst(String value) {
    	setString("Tekst", value);
    }
    
    public String getTekst() {
    	return getString("Tekst");
    }
    
    /**
     * Replaces the whole field map, so any values held before are dropped; the five put calls fix
     * the column names that the getters and setters use, and the change flag marks a fresh or
     * loaded object as unsaved until store succeeds.
     */
    private void updateStructure(UdrStruct struct) {
    	elements = new HashMap<>();
    	
    	putInteger("SklepId", struct);
    	putInteger("SklepTowId", struct);
    	putInteger("PMId", struct);
    	putInteger("TypDanych", struct);
    	putString("Tekst", struct);

    	super.setChangeFlag();
    }

    /**
     * With addIfNotExists it looks up the row by its four key values and updates it if found,
     * otherwise inserts; without it, it always inserts. Inner calls get false for the release
     * argument, so only the finally block here releases the resource.
     */
    public void store(boolean addIfNotExists, ISqlDbResource resource, boolean infinitTransaction) throws ESqlDbException {
        try{
            if (addIfNotExists) {
                ArrayList paramlist = prepareParams(true);
                String sqlSelect = "select PMId from " + tblName + " where PMId = :dPMId and SklepId = :dSklepId and SklepTowId = :dSklepTowId and TypDanych = :dTypDanych";
                boolean rowExists = true;
                // A null PMId skips the lookup and forces an insert; for example, an object with
                // only SklepId and SklepTowId set is always inserted.
                if (getPMId() == null)
                    rowExists = false;
                else
                    rowExists = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sqlSelect, paramlist, null, false) != null;
                if (rowExists) {
                    // The update reuses paramlist, the list built with prepareParams(true) for the
                    // existence query.
                    String sqlUpdate = prepareUpdateSql(true, tblName, idFlds, getDateFlds);
                    TSqlDbNamedFactory.write(resource, sqlUpdate, paramlist, "", false);
                } else {
                    // The insert builds its own parameters with prepareParams(false), unlike the
                    // update branch.
                    String sqlInsert = prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds);
                    TSqlDbNamedFactory.write(resource, sqlInsert, prepareParams(false), "", false);
                }
            } else {
                String sqlInsert = prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds);
                TSqlDbNamedFactory.write(resource, sqlInsert, prepareParams(false), "", false);
            }
            // Reached only when the write returned without an exception, so a failed store leaves
            // the object marked changed.
            clearChangeFlag();
        }
        finally{
            // Runs on success and failure alike, so a caller passing true must not use the
            // resource again afterwards.
            if(infinitTransaction) {
                resource.release();
            }
        }
    }

    public static void sprawdzWersjeBazy(ISqlDbResource resource, boolean infinitTransaction) {
        // Overwrites the static flag on each call; the last check wins for all instances.
        locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("SklepSzczegPrtMag", resource, infinitTransaction);
    }

    /**
     * Removes only rows matching all four key values; whether the resource is released is left to
     * write through infinitTransaction.
     */
    public static void usunPozycje(ISqlDbResource resource, int SklepId, int SklepTowId, int PMId, int TypDanych, boolean infinitTransaction) throws ESqlDbException {
        String sqlDelete = "delete from " + "SklepSzczegPrtMag" + " where SklepId = :dSklepId and SklepTowId = :dSklepTowId and PMId = :dPMId and TypDanych = :dTypDanych";
        ArrayList paramlist = TSqlDbNamedFactory.createEmptyParamList();
        paramlist.add(TSqlDbNamedFactory.createParam("dSklepId", SklepId));
        paramlist.add(TSqlDbNamedFactory.createParam("dSklepTowId", SklepTowId));
        paramlist.add(TSqlDbNamedFactory.createParam("dPMId", PMId));
        paramlist.add(TSqlDbNamedFactory.createParam("dTypDanych", TypDanych));
        TSqlDbNamedFactory.write(resource, sqlDelete, paramlist, "", infinitTransaction);
    }

    /**
     * Returns only the TypDanych column of each row matching the first three key fields, i.e.
     * which detail kinds exist for that SklepId/SklepTowId/PMId; the returned iterator is closable
     * and is handed to the caller.
     */
    public static UdrClosableIterator wczytajSzczegoly(ISqlDbResource resource, int SklepId, int SklepTowId, int PMId, boolean infinitTransaction) throws ESqlDbException {
        String sql = "select TypDanych from " + "SklepSzczegPrtMag" + " where SklepId = :dSklepId and SklepTowId = :dSklepTowId and PMId = :dPMId";
        ArrayList paramlist = TSqlDbNamedFactory.createEmptyParamList();
        paramlist.add(TSqlDbNamedFactory.createParam("dSklepId", SklepId));
        paramlist.add(TSqlDbNamedFactory.createParam("dSklepTowId", SklepTowId));
        paramlist.add(TSqlDbNamedFactory.createParam("dPMId", PMId));
        return TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, paramlist, null, infinitTransaction);
    }

    /**
     * Builds the copy through the no-arg constructor, which sets the change flag, then copies the
     * current field values into its map with copyTo instead of calling super.clone.
     */
    public Object clone() {
        Pcm72SklepSzczegPrtMag ret = new Pcm72SklepSzczegPrtMag();
        super.copyTo(ret.elements);
        return ret;
    }
}
