/*
 * Maps one row of the SklepDokKurs table onto the named-field storage inherited from SqlDbTable,
 * with a typed getter and setter for each column. The row is keyed by SklepId, SklepDokId and
 * Znaczenie. A static flag records whether the table exists in the connected database, and
 * checkOptionalFields fills it. store writes nothing while that flag is false, so
 * checkOptionalFields must run first. Records come from the UdrStruct constructor, store writes
 * them as a plain insert or as a key-checked insert-or-update, and usunWszystkieDlaDok deletes all
 * rows of one document.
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
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72SklepDokKurs extends SqlDbTable implements Cloneable {

    /**
     * Shared by all instances and false at start, so every store call returns without writing
     * until checkOptionalFields finds the table.
     */
    private static boolean locIsTableExists = false;

    public static boolean isTableExists() {
        return locIsTableExists;
    }

    /**
     * Passes false to checkIfTableExists so the lookup keeps the connection open, then releases it
     * once in the finally block when closeCnt is true, even if the lookup throws; a throw leaves
     * the flag at its previous value.
     */
    public static void checkOptionalFields(ISqlDbResource cnt,
            boolean closeCnt) {
        try {
            locIsTableExists = TSqlDbNamedFactory.checkIfTableExists(
                    "SklepDokKurs", cnt, false);
        } finally {
            if (closeCnt) {
                cnt.release();
            }
        }
    }

    public Pcm72SklepDokKurs() {
        super();
        // An empty TBasicUdrStruct gives a record whose column map is built but holds no database
        // row.
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72SklepDokKurs(UdrStruct rs) {
        super();
        updateStructure(rs);
    }

    @Override
    public Object clone() {
        Pcm72SklepDokKurs zb = new Pcm72SklepDokKurs();
        super.copyTo(zb.elements);
        return zb;
    }

    public void setSklepId(int newValue) {
        setInteger("SklepId", newValue);
    }

    public int getSklepId() {
        return getInteger("SklepId");
    }

    public void setSklepDokId(int newValue) {
        setInteger("SklepDokId", newValue);
    }

    public int getSklepDokId() {
        return getInteger("SklepDokId");
    }

    public void setZnaczenie(int newValue) {
        setInteger("Znaczenie", newValue);
    }

    public int getZnaczenie() {
        return getInteger("Znaczenie");
    }

    public void setSklepWalId(int newValue) {
        setInteger("SklepWalId", newValue);
    }

    public int getSklepWalId() {
        return getInteger("SklepWalId");
    }

    public void setKurs(INumber newValue) {
        setDecimal("Kurs", newValue);
    }

    public INumber getKurs() {
        return getDecimal("Kurs");
    }

    public void setData(IDateTime newValue) {
        setDate("Data", newValue);
    }

    public IDateTime getData() {
        return getDate("Data");
    }

    public void setNrTabeli(String newValue) {
        setString("NrTabeli", newValue);
    }

    public String getNrTabeli() {
        return getString("NrTabeli");
    }

    /**
     * Replaces the column map with a new one and registers the seven columns by type from rs;
     * unlike the other table classes in this package, it does not call setChangeFlag afterwards.
     */
    protected void updateStructure(UdrStruct rs) {
        elements = new HashMap<>();
        putInteger("SklepId", rs);
        putInteger("SklepDokId", rs);
        putInteger("Znaczenie", rs);
        putInteger("SklepWalId", rs);
        putDecimal("Kurs", rs);
        putDate("Data", rs);
        putString("NrTabeli", rs);
    }

    /**
     * Key columns passed to the update and insert SQL builders; they match the three conditions of
     * the existence select in store.
     */
    private String[] idFlds = { "SklepId", "SklepDokId", "Znaczenie" };
    private String tblName = "SklepDokKurs";

    public static void usunWszystkieDlaDok(ISqlDbResource cnt, int sklepId,
            int sklepDokId, boolean closeCnt) throws ESqlDbException {
        // Filters only on SklepId and SklepDokId, so the rows for every Znaczenie value of that
        // document are removed together; closeCnt is handed to write.
        String sql = "delete from SklepDokKurs where SklepId = :dSklepId and SklepDokId = :dSklepDokId";
        ArrayList params = TSqlDbNamedFactory
                .createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
        params.add(TSqlDbNamedFactory.createParam("dSklepDokId", sklepDokId));
        TSqlDbNamedFactory.write(cnt, sql, params, "", closeCnt);
    }

    public void store(boolean useInsertOrUpdate, ISqlDbResource cnt,
            boolean closeCnt) throws ESqlDbException {
        // Skips the write and the change-flag reset when the table was not found or
        // checkOptionalFields has not run.
        if (!locIsTableExists) {
            return;
        }
        try {
            if (useInsertOrUpdate) {
                // One parameter list serves both the existence select and the update; the insert
                // gets its own list from prepareParams(false).
                ArrayList params = prepareParams(true);
                String sql = "select SklepDokId from " + tblName
                        + " where SklepId = :dSklepId and SklepDokId = :dSklepDokId and Znaczenie = :dZnaczenie";
                boolean isInDb = false;
                // A non-null row means a record with these three key values already exists; for
                // example, keys 3, 17 and 1 already in the table lead to the update branch.
                if (TSqlDbNamedFactory.readStructOrNullWithRowConv(cnt, sql,
                        params, null, false) != null) {
                    isInDb = true;
                }
                if (isInDb) {
                    TSqlDbNamedFactory.write(cnt, prepareUpdateSql(true,
                            tblName, idFlds, new String[] {}), params, "",
                            false);
                } else {
                    TSqlDbNamedFactory.write(cnt,
                            prepareInsertSqlSkipIdentityFields(tblName,
                                    new String[] {}, idFlds),
                            prepareParams(false), "", false);
                }
            } else {
                // Inserts without checking for an existing key, so this path suits rows known to
                // be new.
                TSqlDbNamedFactory.write(cnt,
                        prepareInsertSqlSkipIdentityFields(tblName,
                                new String[] {}, idFlds), prepareParams(false),
                        "", false);
            }
            // Reached only after the write returns normally, so a failed write leaves the change
            // flag as it was.
            clearChangeFlag();
        } finally {
            // The inner calls pass false so that the select and the write share one connection; it
            // is released once here when closeCnt is true, also after an exception.
            if (closeCnt) {
                cnt.release();
            }
        }
    }

}
