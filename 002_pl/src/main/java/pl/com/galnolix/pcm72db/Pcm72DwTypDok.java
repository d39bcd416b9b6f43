/*
 * Maps one row of the DwTypDok table, keyed by TypDokId, onto a column-name field map with typed
 * accessors. wczytajById loads one row by key into a new instance, or gives null. store follows
 * the same pattern as the other table classes: an optional existence check, then an update or an
 * insert, and finally the change flag is cleared. A static flag set by sprawdzWersjeBazy records
 * whether the table exists.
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

/**
 * Rekord tabeli [DwTypDok], klucz: TypDokId.
 */
public class Pcm72DwTypDok extends SqlDbTable
        implements Cloneable {

    /**
     * One value for the whole class, left false until sprawdzWersjeBazy runs.
     */
    private static boolean locIsExistsTable = false;
    private String idFlds[] = {"TypDokId"};
    /**
     * There are no extra column names here, so the SQL builders in store get only the key list and
     * the table name.
     */
    private String tsFlds[] = {};
    private String tblName = "DwTypDok";

    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    public static void sprawdzWersjeBazy(ISqlDbResource rsrc, boolean release) {
        try {
            locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("DwTypDok", rsrc, false);
        } finally {
            if (release)
                rsrc.release();
        }
    }

    /**
     * Returns null in two cases: when no row matches, and when the query throws ESqlDbException,
     * which is caught here and not passed on. Callers cannot tell the two cases apart.
     */
    public static Pcm72DwTypDok wczytajById(ISqlDbResource rsrc, Integer TypDokId, boolean release) {
        Pcm72DwTypDok typDok = null;

        try {
            // This query spells the table name out in the literal instead of using tblName.
            String sql = "select * from DWTypDok where TypDokId = :dTypDokId";
            ArrayList parms = TSqlDbNamedFactory.createEmptyParamList();
            parms.add(TSqlDbNamedFactory.createParam("dTypDokId", TypDokId));
            // The read is told not to release; releasing is left to the finally block below, so it
            // happens on every exit path when release is true.
            UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(rsrc, sql, parms, null, false);
            if (udr != null)
                typDok = new Pcm72DwTypDok(udr);
        } catch (ESqlDbException e) {
            // The stack trace is printed and typDok stays null, so the method falls through and
            // returns null.
            e.printStackTrace();
        } finally {
            if (release)
                rsrc.release();
        }

        return typDok;
    }

    public Pcm72DwTypDok() {
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72DwTypDok(UdrStruct struct) {
        updateStructure(struct);
    }

    public void setTypDokId(Integer value) {
        setInteger("TypDokId", value);
    }

    public Integer getTypDokId() {
        return getInteger("TypDokId");
    }

    public void setTypDok(Integer value) {
        setInteger("TypDok", value);
    }

    public Integer getTypDok() {
        return getInteger("TypDok");
    }

    public void setNazwa(String value) {
        setString("Nazwa", value);
    }

    public String getNazwa() {
        return getString("Nazwa");
    }

    public void setSprzedaz(Integer value) {
        setInteger("Sprzedaz", value);
    }

    public Integer getSprzedaz() {
        return getInteger("Sprzedaz");
    }

    public void setZakupy(Integer value) {
        setInteger("Zakupy", value);
    }

    public Integer getZakupy() {
        return getInteger("Zakupy");
    }

    public void setStany(Integer value) {
        setInteger("Stany", value);
    }

    public Integer getStany() {
        return getInteger("Stany");
    }

    public void setKatId(Integer value) {
        setInteger("KatId", value);
    }

    public Integer getKatId() {
        return getInteger("KatId");
    }

    /**
     * Rebuilds the field map from udr with one typed entry per column, then sets the change flag,
     * so loaded records start out marked as changed.
     */
    private void updateStructure(UdrStruct udr) {
        elements = new HashMap<>();
        putInteger("TypDokId", udr);
        putInteger("TypDok", udr);
        putString("Nazwa", udr);
        putInteger("Sprzedaz", udr);
        putInteger("Zakupy", udr);
        putInteger("Stany", udr);
        putInteger("KatId", udr);
        super.setChangeFlag();
    }

    /**
     * Zapisuje rekord do bazy.
     *
     * @param chk_exists - jezeli true - sprawdz czy rekord istnieje i zrob update, w przeciwnym razie insert
     * @param rsrc       - zasoby bazy
     * @param release    - jezeli true zwolnij zasoby na wychodzacu
     */
    public void store(boolean chk_exists, ISqlDbResource rsrc, boolean release) throws ESqlDbException {
        try {

        if (chk_exists) {
            ArrayList parms = prepareParams(true);

            String sql = "select TypDokId from " + tblName
                    + " where TypDokId = :dTypDokId";
            boolean rekordIstnieje = false;

            // With a null TypDokId the lookup is skipped and the record is inserted instead. With
            // a key that matches an existing row, the same parameter list is reused for the
            // update.
            if (getTypDokId() != null) {
                UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(rsrc, sql, parms, null, false);
                if(udr != null)
                    rekordIstnieje = true;
            }

            if (rekordIstnieje) {
                String sql2 = prepareUpdateSql(true, tblName, idFlds, tsFlds);
                TSqlDbNamedFactory.write(rsrc, sql2, parms, "", false);
            } else {
                String sql2 = prepareInsertSqlSkipIdentityFields(tblName, tsFlds, idFlds);
                ArrayList parms1 = prepareParams(false);
                TSqlDbNamedFactory.write(rsrc, sql2, parms1, "", false);
            }
        } else {
            // The insert builder gets the key list, and prepareParams(false) supplies its
            // parameters, unlike the true variant used for the lookup and update.
            String sql2 = prepareInsertSqlSkipIdentityFields(tblName, tsFlds, idFlds);
            ArrayList parms1 = prepareParams(false);
            TSqlDbNamedFactory.write(rsrc, sql2, parms1, "", false);
        }
        // Skipped if either write throws, so a failed store leaves the record still flagged as
        // changed.
        clearChangeFlag();
        } finally {
            if (release)
                rsrc.release();
        }
    }

    public Object clone() {
        // A new empty instance receives copies of this record's values through copyTo into its
        // freshly built map.
        Pcm72DwTypDok tmp = new Pcm72DwTypDok();
        super.copyTo(tmp.elements);
        return tmp;
    }

}
