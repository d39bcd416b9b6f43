/*
 * Maps one row of FormZgod, keyed by TypOsId and ZgId, to a field map with order and required
 * columns. Two static wczytaj overloads read from the database. One returns a single record, or
 * null, for a full key. The other collects every row for one TypOsId into a UdrTable of structs.
 * store updates or inserts a row, and a static flag set by sprawdzWersjeBazy records whether the
 * table exists.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;

/**
 * Rekord tabeli [FormZgod], klucz: TypOsId, ZgId.
 */
public class Pcm72FormZgod extends SqlDbTable
        implements Cloneable {
    private static boolean locIsExistsTable = false;
    /**
     * Unlike the sibling classes, the key list, extra-column list and table name are static,
     * shared by all instances and usable from the static readers.
     */
    private static String idFlds[] = {"TypOsId","ZgId"};
    private static String getdatetab[] = new String[]{};
    private static String tblName = "FormZgod";

    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    public static void sprawdzWersjeBazy(ISqlDbResource rsrc, boolean release) {
        // The release flag is passed through to the factory call, with no releasing of its own
        // here.
        locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, rsrc, release);
    }

    public Pcm72FormZgod() {
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72FormZgod(UdrStruct struct) {
        updateStructure(struct);
    }

    public void setTypOsId(Integer value) {
        setInteger("TypOsId", value);
    }

    public Integer getTypOsId() {
        return getInteger("TypOsId");
    }

    public void setZgId(Integer value) {
        setInteger("ZgId", value);
    }

    public Integer getZgId() {
        return getInteger("ZgId");
    }

    public void setKolejnosc(Integer value) {
        setInteger("Kolejnosc", value);
    }

    public Integer getKolejnosc() {
        return getInteger("Kolejnosc");
    }

    public void setWymagana(Integer value) {
        setInteger("Wymagana", value);
    }

    public Integer getWymagana() {
        return getInteger("Wymagana");
    }

    /**
     * Rebuilds the field map with four integer columns taken from udr, then marks the record as
     * changed.
     */
    private void updateStructure(UdrStruct udr) {
        elements = new HashMap<>();
        putInteger("TypOsId", udr);
        putInteger("ZgId", udr);
        putInteger("Kolejnosc", udr);
        putInteger("Wymagana", udr);
        super.setChangeFlag();
    }

    /**
     * Exposes the fields as a UdrStruct through toUdr(false), for callers that work with UDR
     * structures rather than this class.
     */
    public UdrStruct asUdr() {
        return super.toUdr(false);
    }

    /**
     * Returns null when no row matches the (typOsId, zgId) pair; a database error is passed on as
     * ESqlDbException.
     */
    public static Pcm72FormZgod wczytaj(ISqlDbResource rsrc, int typOsId, int zgId, boolean release) throws ESqlDbException {
        Pcm72FormZgod zgod = null;
        String sql = "SELECT * FROM " + tblName + " WHERE TypOsId=:dTypOsId AND ZgId = :dZgId";
        ArrayList parms = TSqlDbNamedFactory.createEmptyParamList();
        parms.add(TSqlDbNamedFactory.createParam("dZgId", zgId));
        parms.add(TSqlDbNamedFactory.createParam("dTypOsId", typOsId));
        // Releasing is delegated to the read call through the release argument, since this method
        // has no finally block.
        UdrStruct s = TSqlDbNamedFactory.readStructOrNullWithRowConv(rsrc, sql, parms, null, release);
        if(s != null)
            zgod = new Pcm72FormZgod(s);
        return zgod;
    }

    /**
     * Returns an empty table, not null, when the type has no rows.
     */
    public static UdrTable wczytaj(ISqlDbResource rsrc, int typOsId) throws ESqlDbException, UdrException {
        String sql = "SELECT * FROM " + tblName + " WHERE TypOsId=:dTypOsId";
        ArrayList parms = TSqlDbNamedFactory.createEmptyParamList();
        parms.add(TSqlDbNamedFactory.createParam("dTypOsId", typOsId));
        // The iterator is read to its end and closed here, and rsrc is never released here.
        UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(rsrc, sql, parms, null, false);

        // Each row read by the iterator is added to this table as one struct element.
        TBaseUdrTable res = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

        try {
            while(iter.next())
                res.addElement(iter.getCurrentValue());
        } finally {
            // The finally block closes the iterator even if reading or addElement throws part-way
            // through.
            iter.close();
        }

        return res;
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

                String sql = "select ZgId from " + tblName
                        + " where TypOsId=:dTypOsId and ZgId = :dZgId";
                boolean rekordIstnieje = false;

                // This lookup runs without any null check on the key fields, unlike the other
                // store methods, so even a record with no key set is looked up before the code
                // decides between update and insert.
                UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(rsrc, sql, parms, null, false);
                if(udr != null)
                    rekordIstnieje = true;

                if (rekordIstnieje) {
                    // An empty array is passed here in place of getdatetab. Both are empty, so the
                    // update builder gets the same extra-column list as the insert builder.
                    String sql2 = prepareUpdateSql(true, tblName, idFlds, new String[]{});
                    TSqlDbNamedFactory.write(rsrc, sql2, parms, "", false);
                } else {
                    String sql2 = prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds);
                    ArrayList parms1 = prepareParams(false);
                    TSqlDbNamedFactory.write(rsrc, sql2, parms1, "", false);
                }
            } else {
                String sql2 = prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds);
                ArrayList parms1 = prepareParams(false);
                TSqlDbNamedFactory.write(rsrc, sql2, parms1, "", false);
            }
            // Skipped when a write throws, leaving the change flag set, while the finally block
            // still releases rsrc when asked.
            clearChangeFlag();
        } finally {
            if (release)
                rsrc.release();
        }
    }

    public Object clone() {
        Pcm72FormZgod tmp = new Pcm72FormZgod();
        super.copyTo(tmp.elements);
        return tmp;
    }
}
