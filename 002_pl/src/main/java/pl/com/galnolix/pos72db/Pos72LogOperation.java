/*
 * Maps one row of the LogOperation table onto the inherited column map. The row has an OperationId
 * key and columns for POS, operator, application, module, operation type, times and descriptive
 * text. A static flag records whether the table exists and is set only by sprawdzWersjeBazy, so
 * isExistsTable reports false until that check has run. store inserts the row, adding an
 * identity-insert prefix on MS SQL Server, and copies the id returned by the write back into
 * OperationId.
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

public class Pos72LogOperation extends SqlDbTable implements Cloneable {

    /**
     * Shared by all instances and false until sprawdzWersjeBazy has run against a database.
     */
    private static boolean locIsExistsTable = false;
    /**
     * Single key column, used both for the existence lookup and as the identity field list for the
     * insert builder.
     */
    private String[] idFlds = {"OperationId", };
    private static String tblName = "LogOperation";

    //informacja o tym czy dana tabela istnieje w bazie
    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    public static void sprawdzWersjeBazy(ISqlDbResource db, boolean closeConnect) {
        // The closeConnect flag is handed on to the existence check, which decides whether the
        // resource is released.
        locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, db, closeConnect);
    }

    public Pos72LogOperation() {
        updateStructure(new TBasicUdrStruct());
    }

    public Pos72LogOperation(UdrStruct udr) {
        updateStructure(udr);
    }

    private void updateStructure(UdrStruct udr) {
        // Fresh map per load, so columns absent from the struct do not keep earlier values; eleven
        // columns are registered.
        elements = new HashMap<>();
        putInteger("OperationId", udr);
        putInteger("PosId", udr);
        putInteger("OperatorId", udr);
        putInteger("AppTypeId", udr);
        putInteger("ModuleTypeId", udr);
        putInteger("OperationTypeId", udr);
        putDateTime("OperationTime", udr);
        putString("AdditionalDesc", udr);
        putString("ModItemId", udr);
        putInteger("ModTableTypeId", udr);
        putDateTime("LastUpdate", udr);
        // A newly built or loaded object counts as changed until store succeeds.
        setChangeFlag();
    }

    /**
     * Boxed so store can recognise an unset key and skip the existence lookup.
     */
    public Integer getOperationId() {
        return getInteger("OperationId");
    }

    public void setOperationId(int OperationId) {
        setInteger("OperationId", OperationId);
    }

    public int getPosId() {
        return getInteger("PosId");
    }

    public void setPosId(int PosId) {
        setInteger("PosId", PosId);
    }

    public int getOperatorId() {
        return getInteger("OperatorId");
    }

    public void setOperatorId(int OperatorId) {
        setInteger("OperatorId", OperatorId);
    }

    public int getAppTypeId() {
        return getInteger("AppTypeId");
    }

    public void setAppTypeId(int AppTypeId) {
        setInteger("AppTypeId", AppTypeId);
    }

    public int getModuleTypeId() {
        return getInteger("ModuleTypeId");
    }

    public void setModuleTypeId(int ModuleTypeId) {
        setInteger("ModuleTypeId", ModuleTypeId);
    }

    public int getOperationTypeId() {
        return getInteger("OperationTypeId");
    }

    public void setOperationTypeId(int OperationTypeId) {
        setInteger("OperationTypeId", OperationTypeId);
    }

    public IDateTime getOperationTime() {
        return getDateTime("OperationTime");
    }

    public void setOperationTime(IDateTime OperationTime) {
        setDateTime("OperationTime", OperationTime);
    }

    public String getAdditionalDesc() {
        return getString("AdditionalDesc");
    }

    public void setAdditionalDesc(String AdditionalDesc) {
        setString("AdditionalDesc", AdditionalDesc);
    }

    public String getModItemId() {
        return getString("ModItemId");
    }

    public void setModItemId(String ModItemId) {
        setString("ModItemId", ModItemId);
    }

    public Integer getModTableTypeId() {
        return getInteger("ModTableTypeId");
    }

    public void setModTableTypeId(int ModTableTypeId) {
        setInteger("ModTableTypeId", ModTableTypeId);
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
                // Lookup parameters are built with true and are rebuilt with false for the insert.
                ArrayList params = prepareParams(true);
                String query2 = "select " + idFlds[0] + " from " + tblName
                        + " where " + idFlds[0] + " = :d" + idFlds[0];
                boolean rekordExist = false;
                // With no OperationId there is nothing to look up, so the row is treated as new
                // and inserted.
                if (getOperationId() != null) {
                    UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(db, query2, params, null, false);
                    rekordExist = udr != null;
                }

                if (!rekordExist) {
                    String sIdentityInsert = "";
                    // Only MS SQL Server gets the identity-insert prefix, built from tblName and
                    // idFlds, in front of the insert statement.
                    if (db.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
                        // dla microsoft
                        sIdentityInsert = prepareIdentityInsert(tblName, idFlds, true);
                    }
                    String query3 = sIdentityInsert + prepareInsertSqlSkipIdentityFields(tblName, new String[]{}, idFlds);
                    params = prepareParams(false);
                    // db.getLastAddedIdSql() is passed so the write can return the generated key.
                    // A returned 57 becomes the OperationId, while -1 leaves the current value
                    // unchanged.
                    int nowyId = TSqlDbNamedFactory.write(db, query3, params, db.getLastAddedIdSql(), false);
                    if (nowyId != -1) {
                        setOperationId(nowyId);
                    }
                }
            } else {
                // Without withLps the same insert runs with no existence check, so the record is
                // written on every call.
                String sIdentityInsert = "";
                if (db.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
                    // dla microsoft
                    sIdentityInsert = prepareIdentityInsert(tblName, idFlds, true);
                }
                String query3 = sIdentityInsert + prepareInsertSqlSkipIdentityFields(tblName, new String[]{}, idFlds);
                ArrayList params = prepareParams(false);
                int nowyId = TSqlDbNamedFactory.write(db, query3, params, db.getLastAddedIdSql(), false);
                if (nowyId != -1) {
                    setOperationId(nowyId);
                }
            }

            // Cleared only after the write completes without an exception.
            clearChangeFlag();
        } finally {
            if (closeConnect) {
                db.release();
            }
        }
    }

    @Override
    public Object clone() {
        Pos72LogOperation obj = new Pos72LogOperation();
        // copyTo fills the map of a fresh instance built with the no-argument constructor.
        super.copyTo(obj.elements);
        return obj;
    }

}
