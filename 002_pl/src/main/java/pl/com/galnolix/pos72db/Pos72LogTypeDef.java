/*
 * Maps one row of the LogTypeDef table onto the inherited column map; the row is keyed by TypeId
 * and has category, type, value text and last-update columns. As in the other log tables, a static
 * flag set by sprawdzWersjeBazy records whether the table exists. store inserts the row, either
 * unconditionally or only when the key is not yet present. Unlike LogOperation, the insert is
 * built with prepareInsertSql, with no engine-specific prefix and an empty last-id query.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class Pos72LogTypeDef extends SqlDbTable implements Cloneable {

    /**
     * Static, so shared by all instances, and false until sprawdzWersjeBazy runs.
     */
    private static boolean locIsExistsTable = false;
    private String[] idFlds = {"TypeId", };
    private static String tblName = "LogTypeDef";

    //informacja o tym czy dana tabela istnieje w bazie
    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    public static void sprawdzWersjeBazy(ISqlDbResource db, boolean closeConnect) {
        locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, db, closeConnect);
    }

    public Pos72LogTypeDef() {
        updateStructure(new TBasicUdrStruct());
    }

    public Pos72LogTypeDef(UdrStruct udr) {
        updateStructure(udr);
    }

    private void updateStructure(UdrStruct udr) {
        elements = new HashMap<>();
        putInteger("TypeId", udr);
        putString("TypeCategory", udr);
        putInteger("Type", udr);
        putString("TypeValue", udr);
        putDateTime("LastUpdate", udr);
        setChangeFlag();
    }

    /**
     * Returns a boxed value so store can skip the lookup when the key is unset.
     */
    public Integer getTypeId() {
        return getInteger("TypeId");
    }

    public void setTypeId(Integer TypeId) {
        setInteger("TypeId", TypeId);
    }

    public String getTypeCategory() {
        return getString("TypeCategory");
    }

    public void setTypeCategory(String TypeCategory) {
        setString("TypeCategory", TypeCategory);
    }

    public int getType() {
        return getInteger("Type");
    }

    public void setType(int Type) {
        setInteger("Type", Type);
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
                // A null TypeId cannot match an existing row, so the lookup is skipped and the
                // insert runs.
                if (getTypeId() != null) {
                    UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(db, query2, params, null, false);
                    rekordExist = udr != null;
                }

                if (!rekordExist) {
                    // The insert statement is built from the table name and an empty field list
                    // only, without the identity-field list the other log tables pass.
                    String query3 = prepareInsertSql(tblName, new String[]{});
                    params = prepareParams(false);
                    // Any value other than -1 returned by the write is stored as TypeId; for
                    // example 4 sets TypeId to 4.
                    int nowyId = TSqlDbNamedFactory.write(db, query3, params, "", false);
                    if (nowyId != -1) {
                        setTypeId(nowyId);
                    }
                }
            } else {
                // Without withLps the insert always runs, even when a row with this TypeId exists.
                String query3 = prepareInsertSql(tblName, new String[]{});
                ArrayList params = prepareParams(false);
                int nowyId = TSqlDbNamedFactory.write(db, query3, params, "", false);
                if (nowyId != -1) {
                    setTypeId(nowyId);
                }
            }
            // Reached only when the write did not throw, so a failed store leaves the object
            // marked as changed.
            clearChangeFlag();
        } finally {
            if (closeConnect) {
                db.release();
            }
        }
    }

    @Override
    public Object clone() {
        Pos72LogTypeDef obj = new Pos72LogTypeDef();
        super.copyTo(obj.elements);
        return obj;
    }

}
