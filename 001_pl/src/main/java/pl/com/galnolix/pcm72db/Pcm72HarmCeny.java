package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Reprezentuje wpis do tabeli <code>HarmCeny</code>.
 *
 */
public class Pcm72HarmCeny extends SqlDbTable implements Cloneable {

 //-------------------------------- Konstruktorzy
    public Pcm72HarmCeny() {
        // The default structure registers the columns listed in updateStructure and marks the
        // object as changed.
        super();
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72HarmCeny(UdrStruct struktura) {
        super();
        updateStructure(struktura);
    }

    /**
     * Takes an Integer, so null can be stored. A null HarmId makes store insert without checking.
     */
    public void setHarmId(Integer aValue) {
        setInteger(Pcm72HarmCeny.HARMID, aValue);
    }

    public Integer getHarmId() {
        return getInteger(Pcm72HarmCeny.HARMID);
    }

    public void setTowId(Integer aValue) {
        setInteger(Pcm72HarmCeny.TOWID, aValue);
    }

    public Integer getTowId() {
        return getInteger(Pcm72HarmCeny.TOWID);
    }

    public void setCenaDet(INumber aValue) {
        setDecimal(Pcm72HarmCeny.CENADET, aValue);
    }

    public INumber getCenaDet() {
        return getDecimal(Pcm72HarmCeny.CENADET);
    }

    public void setCenaHurt(INumber aValue) {
        setDecimal(Pcm72HarmCeny.CENAHURT, aValue);
    }

    public INumber getCenaHurt() {
        return getDecimal(Pcm72HarmCeny.CENAHURT);
    }

    public void setCenaDod(INumber aValue) {
        setDecimal(Pcm72HarmCeny.CENADOD, aValue);
    }

    public INumber getCenaDod() {
        return getDecimal(Pcm72HarmCeny.CENADOD);
    }

    public void setCenaNoc(INumber aValue) {
        setDecimal(Pcm72HarmCeny.CENANOC, aValue);
    }

    public INumber getCenaNoc() {
        return getDecimal(Pcm72HarmCeny.CENANOC);
    }

    public void setCena5(INumber aValue) {
        setDecimal(Pcm72HarmCeny.CENA5, aValue);
    }

    public INumber getCena5() {
        return getDecimal(Pcm72HarmCeny.CENA5);
    }

    public void setCena6(INumber aValue) {
        setDecimal(Pcm72HarmCeny.CENA6, aValue);
    }

    public INumber getCena6() {
        return getDecimal(Pcm72HarmCeny.CENA6);
    }

    public void setProgPromocji(INumber aValue) {
        setDecimal(Pcm72HarmCeny.PROGPROMOCJI, aValue);
    }

    public INumber getProgPromocji() {
        return getDecimal(Pcm72HarmCeny.PROGPROMOCJI);
    }

    public void setCenaOtwarta(Integer aValue) {
        setInteger(Pcm72HarmCeny.CENAOTWARTA, aValue);
    }

    public Integer getCenaOtwarta() {
        return getInteger(Pcm72HarmCeny.CENAOTWARTA);
    }

    public void setInne(String aValue) {
        setString(Pcm72HarmCeny.INNE, aValue);
    }

    public String getInne() {
        return getString(Pcm72HarmCeny.INNE);
    }

    /**
     * Rebuilds the field map. Only fields put here exist on the object, and the change flag is set
     * so a new object counts as unsaved.
     */
    private void updateStructure(UdrStruct struktura) {
        elements = new HashMap<>();
        putInteger(Pcm72HarmCeny.HARMID, struktura);
        putInteger(Pcm72HarmCeny.TOWID, struktura);
        putDecimal(Pcm72HarmCeny.CENADET, struktura);
        putDecimal(Pcm72HarmCeny.CENAHURT, struktura);
        putDecimal(Pcm72HarmCeny.CENADOD, struktura);
        putDecimal(Pcm72HarmCeny.CENANOC, struktura);
        putDecimal(Pcm72HarmCeny.CENA5, struktura);
        putDecimal(Pcm72HarmCeny.CENA6, struktura);
        putDecimal(Pcm72HarmCeny.PROGPROMOCJI, struktura);
        putInteger(Pcm72HarmCeny.CENAOTWARTA, struktura);
        putString(Pcm72HarmCeny.INNE, struktura);
        super.setChangeFlag();
    }

    /**
     * Wczytaj wszystkie ceny w harmonogramie
     *
     * @param rc <code>ISqlDbResource</code> zródlo dla kursora odczytu danych
     * @param harmId identyfikator harmonogramy cen
     * @param releaseRc flaga określająca, czy <code>ISqlDbResource</code> ma
     * być po wykorzystaniu zwolnione
     * @return iterator zwracający w kolejnych wywołaniach wiersze z kolumnami
     * <code>TowId</code> i <code>CentrTowId</code>
     */
    public static UdrClosableIterator wczytajCeny(ISqlDbResource rc, int harmId, boolean releaseRc) throws ESqlDbException {

        // Each row gives TowId plus the CentrTowId of the matching Towar, found by a correlated
        // subquery. CentrTowId is null when no Towar row has that TowId.
        String sql = "select HC." + Pcm72HarmCeny.TOWID + " as " + Pcm72HarmCeny.TOWID
                + ", (select CentrTowId"
                + " from Towar T "
                + "where T.TowId = HC." + Pcm72HarmCeny.TOWID + ") as "
                + "CentrTowId"
                + " from HarmCeny HC"
                + " where " + Pcm72HarmCeny.HARMID + " = :dHarmId";

        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        // Only HarmId filters the query, so all products in the schedule are returned.
        params.add(TSqlDbNamedFactory.createParam("dHarmId", harmId));        
        return TSqlDbNamedFactory.readIteratorWithRowConv(rc, sql, params, null,  releaseRc);        
    }

    /**
     * Usuń towar z harmonogramu
     *
     * @param rc <code>ISqlDbResource</code> zródlo <code>Connection</code> dla
     * zapisu danych
     * @param harmId identyfikator harmonogramy cen
     * @param towId identyfikator towaru
     * @param releaseRc flaga określająca, czy <code>ISqlDbResource</code> ma
     * być po wykorzystaniu zwolnione
     */
    public static void usunCene(ISqlDbResource rc, int harmId, int towId, boolean releaseRc) throws ESqlDbException {
        // Removes a single product from one schedule. Other schedules holding the same TowId are
        // not affected.
        String sql = "delete from HarmCeny"
                + " where " + Pcm72HarmCeny.HARMID + " = :dHarmId and " + Pcm72HarmCeny.TOWID + " = :dTowId";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dHarmId", harmId));
        params.add(TSqlDbNamedFactory.createParam("dTowId", towId));
        TSqlDbNamedFactory.write(rc, sql, params, "", releaseRc);
    }

    /**
     * Zapisz dane do tabel bazy danych na podstawie wcześniej ustawionych
     * parametrów
     *
     * @param doAlsoCheckExists czy przed zapisem należy sprawdzić czy taki
     * rekord już istnieje (np. po to by zdecydować o Update/insert)
     * @param rc obiekt <code>ISqlDbResource</code>, źródło połączenia dla
     * zapisu do bazy danych
     * @param releaseRc flaga określająca, czy <code>ISqlDbResource</code> ma
     * być po wykorzystaniu zwolnione
     * @throws ESqlDbException ewentualny wyjątek z warstwy SQL
     */
    public void store(boolean doAlsoCheckExists, ISqlDbResource rc, boolean releaseRc) throws ESqlDbException {
        try {
            if (doAlsoCheckExists) {
                boolean exists;
                // The check and the update share these parameters, which carry both HarmId and
                // TowId.
                ArrayList params = prepareParams(true);
                String checkSql = "select " + Pcm72HarmCeny.HARMID
                        + " from " + tblName + " where " + Pcm72HarmCeny.HARMID + " = :dHarmId and "
                        + Pcm72HarmCeny.TOWID + " = :dTowId";
                // Only HarmId is tested for null. A null TowId still runs the query, which matches
                // no row and falls through to insert.
                exists = getHarmId() != null && TSqlDbNamedFactory.readStructOrNullWithRowConv(rc, checkSql, params, null, false) != null;
                if (exists) {
                    // The update matches on both HarmId and TowId.
                    String sql = prepareUpdateSql(true, tblName, idFlds, new String[0]);
                    TSqlDbNamedFactory.write(rc, sql, params, "", false);
                } else {
                    // idFlds are left out of the insert only when null, so HarmId and TowId set
                    // by the caller are inserted.
                    String sql = prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds);
                    TSqlDbNamedFactory.write(rc, sql, prepareParams(false), "", false);
                }
            } else {
                String sql = prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds);
                TSqlDbNamedFactory.write(rc, sql, prepareParams(false), "", false);
            }
            // wyczyść flagę - bo przecież zapisał
            clearChangeFlag();
        } finally {
            // - Zwolnij zasoby
            if (releaseRc) {
                // Inner calls pass false for release, so this is the only place the resource is
                // released, including on failure.
                rc.release();
            }
        }
    }

    @Override
    public Object clone() {
        // Copies this object's values into a clone that already has the full default field set.
        var wynik = new Pcm72HarmCeny();
        super.copyTo(wynik.elements);
        return wynik;
    }

    //--------------------------------- Pola
    private String idFlds[] = {
        Pcm72HarmCeny.HARMID,
        Pcm72HarmCeny.TOWID
    };
    /**
     * Used by store. wczytajCeny and usunCene write the table name directly, so a rename must
     * touch all three places.
     */
    private String tblName = "HarmCeny";
    protected static final String HARMID = "HarmId";
    protected static final String TOWID = "TowId";
    protected static final String CENADET = "CenaDet";
    protected static final String CENAHURT = "CenaHurt";
    protected static final String CENADOD = "CenaDod";
    protected static final String CENANOC = "CenaNoc";
    protected static final String CENA5 = "Cena5";
    protected static final String CENA6 = "Cena6";
    protected static final String PROGPROMOCJI = "ProgPromocji";
    protected static final String CENAOTWARTA = "CenaOtwarta";
    protected static final String INNE = "Inne";
}
