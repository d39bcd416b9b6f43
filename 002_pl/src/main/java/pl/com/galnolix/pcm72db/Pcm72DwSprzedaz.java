/*
 * Maps one row of the DwSprzedaz table to a field map keyed by column name, with a four-part key
 * (TowId, SklepId, DataId, TypDokId). Typed getters and setters read and write that map through
 * the SqlDbTable helpers. store either checks for an existing row and updates it, or inserts,
 * depending on chk_exists. A static flag records whether the table was found by the last
 * sprawdzWersjeBazy call, and clone copies the field values into a fresh instance.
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

/**
 * Rekord tabeli [DwSprzedaz], klucz: TowId, SklepId, DataId, TypDokId.
 */
public class Pcm72DwSprzedaz extends SqlDbTable
        implements Cloneable {

    /**
     * Shared by every instance and false until sprawdzWersjeBazy has run; isExistsTable only
     * reports the result of the most recent check.
     */
    private static boolean locIsExistsTable = false;
    /**
     * Key columns, passed to the SQL builders in store; the existence query there filters on
     * exactly these four columns.
     */
    private String idFlds[] = {"TowId","SklepId","DataId","TypDokId"};
    private String tsFlds[] = {"Zmiana"};
    private String tblName = "DwSprzedaz";

    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    /**
     * The check itself is told not to release; releasing happens in finally, so rsrc is freed when
     * release is true even if the check throws.
     */
    public static void sprawdzWersjeBazy(ISqlDbResource rsrc, boolean release) {
        try {
            locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("DwSprzedaz", rsrc, false);
        } finally {
            if (release)
                rsrc.release();
        }
    }

    /**
     * Starts from an empty TBasicUdrStruct, so every column is registered but carries no value
     * from a database row.
     */
    public Pcm72DwSprzedaz() {
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72DwSprzedaz(UdrStruct struct) {
        updateStructure(struct);
    }

    public void setTowId(Integer value) {
        setInteger("TowId", value);
    }

    public Integer getTowId() {
        return getInteger("TowId");
    }

    public void setSklepId(Integer value) {
        setInteger("SklepId", value);
    }

    public Integer getSklepId() {
        return getInteger("SklepId");
    }

    public void setDataId(Integer value) {
        setInteger("DataId", value);
    }

    public Integer getDataId() {
        return getInteger("DataId");
    }

    public void setTypDokId(Integer value) {
        setInteger("TypDokId", value);
    }

    public Integer getTypDokId() {
        return getInteger("TypDokId");
    }

    public void setIlosc(INumber value) {
        setDecimal("Ilosc", value);
    }

    public INumber getIlosc() {
        return getDecimal("Ilosc");
    }

    public void setCenaZakNetto(INumber value) {
        setDecimal("CenaZakNetto", value);
    }

    public INumber getCenaZakNetto() {
        return getDecimal("CenaZakNetto");
    }

    public void setCenaZakBrutto(INumber value) {
        setDecimal("CenaZakBrutto", value);
    }

    public INumber getCenaZakBrutto() {
        return getDecimal("CenaZakBrutto");
    }

    public void setCenaSprzedNetto(INumber value) {
        setDecimal("CenaSprzedNetto", value);
    }

    public INumber getCenaSprzedNetto() {
        return getDecimal("CenaSprzedNetto");
    }

    public void setCenaSprzedBrutto(INumber value) {
        setDecimal("CenaSprzedBrutto", value);
    }

    public INumber getCenaSprzedBrutto() {
        return getDecimal("CenaSprzedBrutto");
    }

    public void setWartSprzedNetto(INumber value) {
        setDecimal("WartSprzedNetto", value);
    }

    public INumber getWartSprzedNetto() {
        return getDecimal("WartSprzedNetto");
    }

    public void setWartSprzedBrutto(INumber value) {
        setDecimal("WartSprzedBrutto", value);
    }

    public INumber getWartSprzedBrutto() {
        return getDecimal("WartSprzedBrutto");
    }

    public void setWartSprzedWCenieZakNetto(INumber value) {
        setDecimal("WartSprzedWCenieZakNetto", value);
    }

    public INumber getWartSprzedWCenieZakNetto() {
        return getDecimal("WartSprzedWCenieZakNetto");
    }

    public void setWartSprzedWCenieZakBrutto(INumber value) {
        setDecimal("WartSprzedWCenieZakBrutto", value);
    }

    public INumber getWartSprzedWCenieZakBrutto() {
        return getDecimal("WartSprzedWCenieZakBrutto");
    }

    public void setZmiana(IDateTime value) {
        setDateTime("Zmiana", value);
    }

    public IDateTime getZmiana() {
        return getDateTime("Zmiana");
    }

    /**
     * Replaces the whole field map and registers each column with its type, taking values from
     * udr. It ends by setting the change flag, so a freshly built or freshly loaded record counts
     * as changed until store succeeds.
     */
    private void updateStructure(UdrStruct udr) {
        elements = new HashMap<>();
        putInteger("TowId", udr);
        putInteger("SklepId", udr);
        putInteger("DataId", udr);
        putInteger("TypDokId", udr);
        putDecimal("Ilosc", udr);
        putDecimal("CenaZakNetto", udr);
        putDecimal("CenaZakBrutto", udr);
        putDecimal("CenaSprzedNetto", udr);
        putDecimal("CenaSprzedBrutto", udr);
        putDecimal("WartSprzedNetto", udr);
        putDecimal("WartSprzedBrutto", udr);
        putDecimal("WartSprzedWCenieZakNetto", udr);
        putDecimal("WartSprzedWCenieZakBrutto", udr);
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
            // With chk_exists false, the code skips the lookup and always inserts; a row that
            // already exists is then left to the database to reject or accept.
            if (chk_exists) {
                ArrayList parms = prepareParams(true);

                String sql = "select TowId from " + tblName
                        + " where TowId = :dTowId and SklepId = :dSklepId and DataId = :dDataId and TypDokId = :dTypDokId";
                boolean rekordIstnieje = false;

                // Only TowId is tested before the lookup. When it is null the select is skipped,
                // rekordIstnieje stays false, and the record goes down the insert branch. For
                // example, TowId=5 with a matching row leads to an update, while TowId=null always
                // leads to an insert.
                if (getTowId() != null) {
                    UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(rsrc, sql, parms, null, false);
                    if(udr != null)
                        rekordIstnieje = true;
                }

                if (rekordIstnieje) {
                    // The update reuses the parameter list built with prepareParams(true) for the
                    // select, while the insert branch builds its own list with
                    // prepareParams(false).
                    String sql2 = prepareUpdateSql(true, tblName, idFlds, tsFlds);
                    TSqlDbNamedFactory.write(rsrc, sql2, parms, "", false);
                } else {
                    String sql2 = prepareInsertSqlSkipIdentityFields(tblName, tsFlds, idFlds);
                    ArrayList parms1 = prepareParams(false);
                    TSqlDbNamedFactory.write(rsrc, sql2, parms1, "", false);
                }
            } else {
                String sql2 = prepareInsertSqlSkipIdentityFields(tblName, tsFlds, idFlds);
                ArrayList parms1 = prepareParams(false);
                TSqlDbNamedFactory.write(rsrc, sql2, parms1, "", false);
            }
            // Reached only when the write did not throw; after a failure the change flag stays
            // set, though rsrc is still released if asked.
            clearChangeFlag();
        } finally {
            if (release)
                rsrc.release();
        }
    }

    public Object clone() {
        // The new instance already has every column registered, and copyTo then fills its map from
        // this record's values.
        Pcm72DwSprzedaz tmp = new Pcm72DwSprzedaz();
        super.copyTo(tmp.elements);
        return tmp;
    }

}
