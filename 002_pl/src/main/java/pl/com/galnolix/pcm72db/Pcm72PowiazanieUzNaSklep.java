/*
 * Maps one row of the PowiazanieUzNaSklep table, whose three integer columns UzNSId, RodzajPow and
 * Id are also its key fields. Static methods record whether the table exists and delete every row
 * for a given UzNSId. Instances are filled from a UdrStruct or left empty, then written by store.
 * Because every column belongs to the key, store only ever inserts, optionally after a lookup that
 * skips a row already present. Each method that takes releaseConn releases the resource in its
 * finally block when the flag is true.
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

public class Pcm72PowiazanieUzNaSklep extends SqlDbTable implements Cloneable {
    /**
     * Cached result of the last checkOptionalFields call; it stays false until that call runs.
     */
    private static boolean locIsExistsTable = false;
    /**
     * Key columns handed to the insert builder in store; they cover every column that
     * updateStructure creates.
     */
    private static String[] idFlds = new String[] { "UzNSId", "RodzajPow", "Id" };
    private static String tblName = "PowiazanieUzNaSklep";
    
    public static boolean isExistsTable() {
        return locIsExistsTable;
    }
    
    static public void checkOptionalFields( ISqlDbResource rsrc, boolean releaseConn  ) {
        try {
            locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, rsrc, releaseConn);
        } finally {
            if (releaseConn)
                rsrc.release();
        }
    }
    
    public static void usun(ISqlDbResource rsrc, int uzNSId, boolean releaseConn) throws Exception {
        try {
            String queryStr = "delete from PowiazanieUzNaSklep where UzNSId=:dUzNSId";
            ArrayList param = TSqlDbNamedFactory.createEmptyParamList();
            param.add( TSqlDbNamedFactory.createParam("dUzNSId", uzNSId));
            TSqlDbNamedFactory.write(rsrc, queryStr, param, "", false);
        } catch (Throwable e) {
            // Any failure, including unchecked errors, is rewrapped as a checked Exception
            // carrying the same message and the original cause.
            throw new Exception(e.getMessage(), e);
        }
        finally {
            if (releaseConn)
                rsrc.release();
        }        
    }
    
    public Pcm72PowiazanieUzNaSklep() {
        updateStructure(new TBasicUdrStruct());
    }
    
    public Pcm72PowiazanieUzNaSklep(UdrStruct s) {
        updateStructure(s);
    }
    
    public void setUzNSId(Integer val) {
        setInteger("UzNSId", val);
    }
    
    public Integer getUzNSId() {
        return getInteger("UzNSId");
    }

    public void setRodzajPow(Integer val) {
        setInteger("RodzajPow", val);
    }
    
    public Integer getRodzajPow() {
        return getInteger("RodzajPow");
    }
    
    public void setId(Integer val) {
        setInteger("Id", val);
    }
    
    public Integer getId() {
        return getInteger("Id");
    }
    
    private void updateStructure(UdrStruct s) {
        // Rebuilds the element map from scratch with exactly the three key columns, each taken
        // from s through putInteger, then marks the row as changed.
        elements = new HashMap<String, TableElement>();
        
        putInteger("UzNSId", s);
        putInteger("RodzajPow", s);
        putInteger("Id", s);
        
        super.setChangeFlag();
    }
    
    public void store(boolean locate,  ISqlDbResource rsrc, boolean releaseConn) throws ESqlDbException {
        try {
            if (locate) {
                ArrayList par = prepareParams(true);
                String quryStr = "select UzNSId from "+tblName+" where UzNSId = :dUzNSId and RodzajPow = :dRodzajPow and Id = :dId";
                Boolean ex = null;
                // A null UzNSId skips the lookup, so ex stays null, becomes false on the next line
                // and the row is inserted without a duplicate check.
                if (getUzNSId() != null) 
                    ex = TSqlDbNamedFactory.readStructOrNullWithRowConv(rsrc, quryStr, par, null, false) != null;
                ex = ex != null ? ex.booleanValue() : false;
                if (!ex)
                    TSqlDbNamedFactory.write(rsrc, prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds), prepareParams(false), "", false);
            }
            else 
                TSqlDbNamedFactory.write(rsrc, prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds), prepareParams(false), "", false);
            
            // Reached only after the write returned normally, so a failed write leaves the row
            // marked as changed.
            clearChangeFlag();
        }
        finally {
            if (releaseConn)
                rsrc.release();
        }
    }

    public Object clone() {
        // The copy starts from an empty structure and then takes over this row's elements through
        // copyTo.
        Pcm72PowiazanieUzNaSklep c = new Pcm72PowiazanieUzNaSklep();
        super.copyTo(c.elements);
        return c;
    }
}
