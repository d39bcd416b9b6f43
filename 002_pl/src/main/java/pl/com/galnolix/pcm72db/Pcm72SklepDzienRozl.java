/*
 * Maps a SklepDzienRozl row onto SqlDbTable's named fields: the row is keyed by SklepId and the
 * date Dzien and also holds Status and a date-time Zmiana. A static flag set by sprawdzWersjeBazy
 * records whether the table exists, and callers read it through isExistsTable. store writes the
 * record either as a plain insert or by checking the key first and then updating or inserting, and
 * it passes getDateFlds to both SQL builders.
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

public class Pcm72SklepDzienRozl extends SqlDbTable implements Cloneable {

    /**
     * Static, shared by every instance, and false until sprawdzWersjeBazy runs.
     */
    private static boolean locIsExistsTable = false;

    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    /**
     * Hands closeCnt straight to checkIfTableExists instead of releasing the connection in a
     * finally block here.
     */
    public static void sprawdzWersjeBazy(ISqlDbResource cnt, boolean closeCnt) {
        locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("SklepDzienRozl", cnt, closeCnt);
    }

    public Pcm72SklepDzienRozl() {
        super();
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72SklepDzienRozl(UdrStruct rs) {
        super();
        updateStructure(rs);
    }


    public void setSklepId(Integer newValue) {
        setInteger("SklepId", newValue);
    }

    public Integer getSklepId() {
        return getInteger("SklepId");
    }

    public void setDzien(IDateTime newValue) {
        setDate("Dzien", newValue);
    }

    public IDateTime getDzien() {
        return getDate("Dzien");
    }

    public void setStatus(Integer newValue) {
        setInteger("Status", newValue);
    }

    public Integer getStatus() {
        return getInteger("Status");
    }

    /**
     * Stored with setDateTime, which keeps the time of day, while Dzien is stored with setDate.
     */
    public void setZmiana(IDateTime newValue) {
        setDateTime("Zmiana", newValue);
    }

    public IDateTime getZmiana() {
        return getDateTime("Zmiana");
    }

    private void updateStructure(UdrStruct rs) {
        elements = new HashMap<>();
        putInteger("SklepId", rs);
        putDate("Dzien", rs);
        putInteger("Status", rs);
        putDateTime("Zmiana", rs);
        super.setChangeFlag();
    }

    private String[] idFlds = { "SklepId", "Dzien" };
    /**
     * Passed as the extra field list to the update and insert builders; it holds only Zmiana.
     */
    private String[] getDateFlds = {"Zmiana"};
    private String tblName = "SklepDzienRozl";

    public void store(boolean useInsertOrUpdate, ISqlDbResource cnt, boolean closeCnt) throws ESqlDbException {
        try {
            if (useInsertOrUpdate) {
                ArrayList params = prepareParams(true);
                String sql = "select Dzien from " + tblName + " where SklepId = :dSklepId and Dzien = :dDzien";
                boolean isInDb = false;
                // A null Dzien skips the select and counts as not found, so such a record always
                // goes to the insert branch.
                if (getDzien() != null && TSqlDbNamedFactory.readStructOrNullWithRowConv(cnt, sql, params, null, false) != null) {
                    isInDb = true;
                }
                if (isInDb) {
                    TSqlDbNamedFactory.write(cnt, prepareUpdateSql(true, tblName, idFlds, getDateFlds), params, "", false);
                } else {
                    TSqlDbNamedFactory.write(cnt, prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds), prepareParams(false), "", false);
                }
            } else {
                // Insert with no key check; idFlds and getDateFlds reach the builder just as in
                // the branch above.
                TSqlDbNamedFactory.write(cnt, prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds), prepareParams(false), "", false);
            }
            // Reached only after a successful write; a failure leaves the flag that
            // updateStructure set.
            clearChangeFlag();
        } finally {
            if (closeCnt) {
                cnt.release();
            }
        }
    }

    @Override
    public Object clone() {
        Pcm72SklepDzienRozl zb = new Pcm72SklepDzienRozl();
        super.copyTo(zb.elements);
        return zb;
    }

}
