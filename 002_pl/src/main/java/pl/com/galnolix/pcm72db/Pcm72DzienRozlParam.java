/*
 * Maps one row of DzienRozlParam, keyed by the pair Dzien and Znaczenie, to a field map with a
 * string Wartosc value. store runs an optional existence lookup on both key columns and then
 * updates or inserts. clone copies the values into a new instance. There is no table-existence
 * flag in this class.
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
 * Rekord tabeli [DzienRozlParam], klucz: Dzien, Znaczenie.
 */
public class Pcm72DzienRozlParam extends SqlDbTable
        implements Cloneable {

    /**
     * Two-column key; the lookup in store filters on both, so one day can hold one row for each
     * Znaczenie.
     */
    private String idFlds[] = {"Dzien", "Znaczenie"};
    /**
     * Empty, so the SQL builders receive no extra column names.
     */
    private String getDateFlds[] = {};
    private String tblName = "DzienRozlParam";

    public Pcm72DzienRozlParam() {
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72DzienRozlParam(UdrStruct struct) {
        updateStructure(struct);
    }

    public void setDzien(IDateTime value) {
        setDate("Dzien", value);
    }

    public IDateTime getDzien() {
        return getDate("Dzien");
    }

    public void setZnaczenie(Integer value) {
        setInteger("Znaczenie", value);
    }

    public Integer getZnaczenie() {
        return getInteger("Znaczenie");
    }

    public void setWartosc(String value) {
        setString("Wartosc", value);
    }

    public String getWartosc() {
        return getString("Wartosc");
    }

    /**
     * Replaces the field map, registers the three typed columns from udr, and sets the change
     * flag.
     */
    private void updateStructure(UdrStruct udr) {
        elements = new HashMap<>();
        putDate("Dzien", udr);
        putInteger("Znaczenie", udr);
        putString("Wartosc", udr);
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
                        + " where Dzien = :dDzien and Znaczenie = :dZnaczenie";
                boolean rekordIstnieje = false;

                // Only Dzien is tested for null. A null Znaczenie still runs the lookup, while a
                // null Dzien sends the record straight to an insert.
                if (getDzien() != null) {
                    UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(rsrc, sql, parms, null, false);
                    if(udr != null)
                        rekordIstnieje = true;
                }

                if (rekordIstnieje) {
                    String sql2 = prepareUpdateSql(true, tblName, idFlds, getDateFlds);
                    TSqlDbNamedFactory.write(rsrc, sql2, parms, "", false);
                } else {
                    String sql2 = prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds);
                    ArrayList parms1 = prepareParams(false);
                    TSqlDbNamedFactory.write(rsrc, sql2, parms1, "", false);
                }
            } else {
                // With chk_exists false there is no lookup at all, so an existing (Dzien,
                // Znaczenie) pair is not detected here before the insert.
                String sql2 = prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds);
                ArrayList parms1 = prepareParams(false);
                TSqlDbNamedFactory.write(rsrc, sql2, parms1, "", false);
            }
            // Only reached when the write succeeds, so after an exception the record stays marked
            // as changed.
            clearChangeFlag();
        } finally {
            if (release)
                rsrc.release();
        }
    }

    public Object clone() {
        Pcm72DzienRozlParam tmp = new Pcm72DzienRozlParam();
        super.copyTo(tmp.elements);
        return tmp;
    }

}
