/*
 * Maps one row of the SklepTekstZgody table, a Tekst stored under SklepId, SklepZgId, a string
 * Wersja and Kolejnosc. The field map is built from a UdrStruct in the constructors. wczytaj reads
 * a single row into a new object or returns null, store updates or inserts it and then clears the
 * change flag, and asUdr hands the fields back as a UdrStruct. The key list, the empty column list
 * and the table name are static and shared by all instances. So is the existence flag that
 * sprawdzWersjeBazy sets and isExistsTable reads.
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

public class Pcm72SklepTekstZgody extends SqlDbTable implements Cloneable {

    /**
     * False until sprawdzWersjeBazy runs; one value serves every instance.
     */
    private static boolean locIsExistsTable = false;
    /**
     * Key columns for the update and insert builders; Wersja is the only text column in the key.
     */
    private static String[] idFlds = {"SklepId", "SklepZgId", "Wersja", "Kolejnosc"};
    private static String[] getdatetab = {};
    /**
     * Single source of the table name for the existence check, wczytaj and store.
     */
    private static String tblName = "SklepTekstZgody";

    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    public static void sprawdzWersjeBazy(ISqlDbResource resource, boolean infinitTransaction) {
        locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, resource, infinitTransaction);
    }

    public Pcm72SklepTekstZgody() {
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72SklepTekstZgody(UdrStruct str) {
        updateStructure(str);
    }

    public void setSklepId(Integer value) {
        setInteger("SklepId", value);
    }

    public Integer getSklepId() {
        return getInteger("SklepId");
    }

    public void setSklepZgId(Integer value) {
        setInteger("SklepZgId", value);
    }

    public Integer getSklepZgId() {
        return getInteger("SklepZgId");
    }

    public void setWersja(String value) {
        setString("Wersja", value);
    }

    public String getWersja() {
        return getString("Wersja");
    }

    public void setKolejnosc(Integer value) {
        setInteger("Kolejnosc", value);
    }

    public Integer getKolejnosc() {
        return getInteger("Kolejnosc");
    }

    public void setTekst(String value) {
        setString("Tekst", value);
    }

    public String getTekst() {
        return getString("Tekst");
    }

    /**
     * Replaces the field map with these five columns and marks the object changed, so even a
     * freshly loaded row counts as unsaved.
     */
    private void updateStructure(UdrStruct struct) {
        elements = new HashMap<>();

        putInteger("SklepId", struct);
        putInteger("SklepZgId", struct);
        putString("Wersja", struct);
        putInteger("Kolejnosc", struct);
        putString("Tekst", struct);

        super.setChangeFlag();
    }

    /**
     * Passes false to toUdr; callers get the object's fields as a UdrStruct.
     */
    public UdrStruct asUdr() {
        return super.toUdr(false);
    }

    /**
     * Returns null when no row matches all four key values. Unlike store, it releases nothing
     * itself and instead passes infinitTransaction straight to the read.
     */
    public static Pcm72SklepTekstZgody wczytaj(ISqlDbResource resource, int SklepId, int SklepZgId, String Wersja, int Kolejnosc, boolean infinitTransaction) throws ESqlDbException {
        Pcm72SklepTekstZgody ret = null;
        String sql = "select * from " + tblName + " where SklepId=:dSklepId and SklepZgId=:dSklepZgId and Wersja=:dWersja and Kolejnosc=:dKolejnosc";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dSklepId", SklepId));
        params.add(TSqlDbNamedFactory.createParam("dSklepZgId", SklepZgId));
        params.add(TSqlDbNamedFactory.createParam("dWersja", Wersja));
        params.add(TSqlDbNamedFactory.createParam("dKolejnosc", Kolejnosc));
        UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, infinitTransaction);
        if (udr != null) {
            ret = new Pcm72SklepTekstZgody(udr);
        }
        return ret;
    }

    public void store(boolean addIfNotExists, ISqlDbResource resource, boolean infinitTransaction) throws ESqlDbException {
        try {
            if (addIfNotExists) {
                // Built once and reused for both the existence query and the update; the insert
                // branch builds its own list with prepareParams(false).
                ArrayList paramlist = prepareParams(true);
                String sqlSelect = "select SklepId from " + tblName + " where SklepId=:dSklepId and SklepZgId=:dSklepZgId and Wersja=:dWersja and Kolejnosc=:dKolejnosc";
                boolean rowExists = true;
                rowExists = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sqlSelect, paramlist, null, false) != null;
                if (rowExists) {
                    String sqlUpdate = prepareUpdateSql(true, tblName, idFlds, getdatetab);
                    TSqlDbNamedFactory.write(resource, sqlUpdate, paramlist, "", false);
                } else {
                    String sqlInsert = prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds);
                    TSqlDbNamedFactory.write(resource, sqlInsert, prepareParams(false), "", false);
                }
            } else {
                String sqlInsert = prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds);
                TSqlDbNamedFactory.write(resource, sqlInsert, prepareParams(false), "", false);
            }
            // Skipped if either write throws, leaving the change flag set.
            clearChangeFlag();
        } finally {
            // Runs in finally, so passing true releases the resource even when store fails.
            if (infinitTransaction) {
                resource.release();
            }
        }
    }

    /**
     * The copy comes from the no-arg constructor, which marks it changed, and copyTo then fills
     * its map with this object's current values.
     */
    public Object clone() {
        Pcm72SklepTekstZgody ret = new Pcm72SklepTekstZgody();
        super.copyTo(ret.elements);
        return ret;
    }
}
