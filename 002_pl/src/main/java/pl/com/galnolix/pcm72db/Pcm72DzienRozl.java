/*
 * Maps one row of DzienRozl, keyed by the date column Dzien, with Status and Zmiana as the other
 * columns. A static flag set by sprawdzWersjeBazy remembers whether the table exists. store either
 * checks for an existing day row and updates it, or inserts, and then clears the change flag.
 * clone copies the values into a new instance.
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

/**
 * Rekord tabeli [DzienRozl], klucz: Dzien.
 */
public class Pcm72DzienRozl extends SqlDbTable
        implements Cloneable {
    public static final int drstNierozliczony = 0;
    public static final int drstRozliczony = 1;

    /**
     * Static, so it is shared by all instances; it stays false until sprawdzWersjeBazy is called.
     */
    private static boolean locIsExistsTable = false;
    private String idFlds[] = {"Dzien"};
    private String getDateFlds[] = {"Zmiana"};
    private String tblName = "DzienRozl";

    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    public static void sprawdzWersjeBazy(ISqlDbResource rsrc, boolean release) {
        // Unlike the try/finally form in the sibling classes, the release flag is handed straight
        // to the factory call, and this method does no releasing of its own.
        locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("DzienRozl", rsrc, release);
    }

    public Pcm72DzienRozl() {
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72DzienRozl(UdrStruct struct) {
        updateStructure(struct);
    }

    public void setDzien(IDateTime value) {
        setDate("Dzien", value);
    }

    public IDateTime getDzien() {
        return getDate("Dzien");
    }

    public void setStatus(Integer value) {
        setInteger("Status", value);
    }

    public Integer getStatus() {
        return getInteger("Status");
    }

    public void setZmiana(IDateTime value) {
        setDateTime("Zmiana", value);
    }

    public IDateTime getZmiana() {
        return getDateTime("Zmiana");
    }

    /**
     * Dzien is registered as a date, not a datetime, while Zmiana is registered as a datetime,
     * matching the setDate and setDateTime accessors above.
     */
    private void updateStructure(UdrStruct udr) {
        elements = new HashMap<>();
        putDate("Dzien", udr);
        putInteger("Status", udr);
        putDateTime("Zmiana", udr);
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

                String sql = "select Dzien from " + tblName
                        + " where Dzien = :dDzien";
                boolean rekordIstnieje = false;

                // With no Dzien set, the lookup is skipped and the code falls through to an
                // insert.
                if (getDzien() != null) {
                    UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(rsrc, sql, parms, null, false);
                    if(udr != null)
                        rekordIstnieje = true;
                }

                if (rekordIstnieje) {
                    // getDateFlds, which holds Zmiana, is passed along with the key list to both
                    // the update and insert builders.
                    String sql2 = prepareUpdateSql(true, tblName, idFlds, getDateFlds);
                    TSqlDbNamedFactory.write(rsrc, sql2, parms, "", false);
                } else {
                    String sql2 = prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds);
                    ArrayList parms1 = prepareParams(false);
                    TSqlDbNamedFactory.write(rsrc, sql2, parms1, "", false);
                }
            } else {
                String sql2 = prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds);
                ArrayList parms1 = prepareParams(false);
                TSqlDbNamedFactory.write(rsrc, sql2, parms1, "", false);
            }
            // Runs only after a successful write; rsrc is still released in finally when release
            // is true.
            clearChangeFlag();
        } finally {
            if (release)
                rsrc.release();
        }
    }

    public Object clone() {
        Pcm72DzienRozl tmp = new Pcm72DzienRozl();
        super.copyTo(tmp.elements);
        return tmp;
    }

}
