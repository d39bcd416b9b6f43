/*
 * Maps one row of the LogValChangeTxt table onto the inherited column map. The row is keyed by
 * ValChangeId and holds an OperationId, a change type, the text before and after the change and a
 * last-update time. A static flag set by sprawdzWersjeBazy records, for all instances, whether the
 * table exists. store inserts the row, with an identity-insert prefix on MS SQL Server, and writes
 * the key returned by the write back into ValChangeId; with withLps it first checks whether a row
 * with the current key exists.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class Pos72LogValChangeTxt extends SqlDbTable implements Cloneable {

    /**
     * Shared across instances and false until sprawdzWersjeBazy has checked the database.
     */
    private static boolean locIsExistsTable = false;
    private String[] idFlds = {"ValChangeId", };
    private static String tblName = "LogValChangeTxt";

    //informacja o tym czy dana tabela istnieje w bazie
    public static boolean isExistsTable(){
        return locIsExistsTable;
    }

    public static void sprawdzWersjeBazy(ISqlDbResource db, boolean closeConnect) {
        locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, db, closeConnect);
    }

    public Pos72LogValChangeTxt() {
        updateStructure(new TBasicUdrStruct());
    }
    
    public Pos72LogValChangeTxt(UdrStruct udr) {
        updateStructure(udr);
    }    
    
    private void updateStructure(UdrStruct udr) {
           // A new map on every load keeps columns missing from the struct from holding earlier
           // values.
           elements = new HashMap<>();
        putInteger("ValChangeId", udr);
        putInteger("OperationId", udr);
        putInteger("ValChangeTypeId", udr);
        putString("ValueBefore", udr);
        putString("ValueAfter", udr);
        putDateTime("LastUpdate", udr);
        // Marks a newly built object as changed; store clears the flag after a successful write.
        setChangeFlag();
    }

    /**
     * Boxed so store can detect a missing key.
     */
    public Integer getValChangeId() {
        return getInteger("ValChangeId");
    }

    public void setValChangeId(Integer ValChangeId) {
        setInteger("ValChangeId", ValChangeId);
    }

    /**
     * OperationId is an ordinary column here, set by the caller and never assigned by store.
     */
    public int getOperationId() {
        return getInteger("OperationId");
    }

    public void setOperationId(int OperationId) {
        setInteger("OperationId", OperationId);
    }

    public int getValChangeTypeId() {
        return getInteger("ValChangeTypeId");
    }

    public void setValChangeTypeId(int ValChangeTypeId) {
        setInteger("ValChangeTypeId", ValChangeTypeId);
    }

    public String getValueBefore() {
        return getString("ValueBefore");
    }

    public void setValueBefore(String ValueBefore) {
        setString("ValueBefore", ValueBefore);
    }

    public String getValueAfter() {
        return getString("ValueAfter");
    }

    public void setValueAfter(String ValueAfter) {
        setString("ValueAfter", ValueAfter);
    }

    public IDateTime getLastUpdate() {
        return getDateTime("LastUpdate");
    }

    public void setLastUpdate(IDateTime LastUpdate) {
        setDateTime("LastUpdate", LastUpdate);
    }

    /**
     * spr czy są dane
     */
    public void store(boolean withLps, ISqlDbResource db, boolean closeConnect) throws ESqlDbException {
        try {
            if (withLps) {
                ArrayList params = prepareParams(true);
                String query2 = "select " + idFlds[0] + " from " + tblName
                        + " where " + idFlds[0] + " = :d" + idFlds[0];
                boolean rekordExist = false;
                // Without a ValChangeId the lookup cannot match anything, so it is skipped and the
                // row is inserted.
                if (getValChangeId() != null) {
                    UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(db, query2, params, null, false);
                    rekordExist = udr != null;
                }

                if (!rekordExist) {
                    String sIdentityInsert = "";
                    // The identity-insert prefix is added only for MS SQL Server; other engines
                    // get the bare insert.
                    if (db.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
                        // dla microsoft
                        sIdentityInsert = prepareIdentityInsert(tblName, idFlds, true);
                    }
                    String query3 = sIdentityInsert + prepareInsertSqlSkipIdentityFields(tblName, new String[]{}, idFlds);
                    params = prepareParams(false);
                    // The write runs db.getLastAddedIdSql() to fetch the new key. A result of 12
                    // sets ValChangeId to 12, and -1 keeps the previous value.
                    int nowyId = TSqlDbNamedFactory.write(db, query3, params, db.getLastAddedIdSql(), false);
                    if (nowyId != -1) {
                        setValChangeId(nowyId);
                    }
                }
            } else {
                // Without withLps the insert always runs, even when the key is already present.
                String sIdentityInsert = "";
                if (db.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
                    // dla microsoft
                    sIdentityInsert = prepareIdentityInsert(tblName, idFlds, true);
                }
                String query3 = sIdentityInsert + prepareInsertSqlSkipIdentityFields(tblName, new String[]{}, idFlds);
                ArrayList params = prepareParams(false);
                int nowyId = TSqlDbNamedFactory.write(db, query3, params, db.getLastAddedIdSql(), false);
                if (nowyId != -1) {
                    setValChangeId(nowyId);
                }
            }
            // Skipped if the write throws, so the change flag then stays set.
            clearChangeFlag();
        } finally {
            if (closeConnect) {
                // Released after both the lookup and the insert, which are each told to keep the
                // connection open.
                db.release();
            }
        }
    }
    
    @Override
    public Object clone() {
        Pos72LogValChangeTxt obj = new Pos72LogValChangeTxt();
        super.copyTo(obj.elements);
        return obj;
    }

}
