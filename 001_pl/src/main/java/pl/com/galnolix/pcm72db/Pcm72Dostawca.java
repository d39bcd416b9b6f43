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
 * Obiekt typu Cloneable reprezentujący dostawcę towaru oraz cenę jaką ten
 * dostawca zaproponował. Odpowiednik tabeli <code>Dostawca</code>.
 *
 */
public class Pcm72Dostawca extends SqlDbTable implements Cloneable {

 //-------------------------------- Konstruktorzy
    public Pcm72Dostawca() {
        // The default structure registers the fields and marks the object as changed.
        super();
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72Dostawca(UdrStruct struktura) {
        super();
        updateStructure(struktura);
    }

    /**
     * Takes an Integer, so null can be stored. The existence check in store treats a null key as a
     * new row.
     */
    public void setKontrId(Integer aValue) {
        setInteger(Pcm72Dostawca.KONTRID, aValue);
    }

    public Integer getKontrId() {
        return getInteger(Pcm72Dostawca.KONTRID);
    }

    public void setTowId(Integer aValue) {
        setInteger(Pcm72Dostawca.TOWID, aValue);
    }

    public Integer getTowId() {
        return getInteger(Pcm72Dostawca.TOWID);
    }

    /**
     * Cena towaru zaproponowana przez dostawcę.
     *
     * @param aValue cena zakupu jaką proponuje dostawca
     */
    public void setCenaZak(INumber aValue) {
        setDecimal(Pcm72Dostawca.CENAZAK, aValue);
    }

    public INumber getCenaZak() {
        return getDecimal(Pcm72Dostawca.CENAZAK);
    }

    public void setRabatOdWart(INumber aValue) {
        setDecimal(Pcm72Dostawca.RABATODWART, aValue);
    }

    public INumber getRabatOdWart() {
        return getDecimal(Pcm72Dostawca.RABATODWART);
    }

    public void setNarzucany(Integer aValue) {
        setInteger(Pcm72Dostawca.NARZUCANY, aValue);
    }

    public Integer getNarzucany() {
        return getInteger(Pcm72Dostawca.NARZUCANY);
    }

    /**
     * Rebuilds the field map and sets the change flag, so a freshly built object always counts as
     * unsaved.
     */
    private void updateStructure(UdrStruct struktura) {
        elements = new HashMap<>();
        putInteger(Pcm72Dostawca.KONTRID, struktura);
        putInteger(Pcm72Dostawca.TOWID, struktura);
        putDecimal(Pcm72Dostawca.CENAZAK, struktura);
        putDecimal(Pcm72Dostawca.RABATODWART, struktura);
        putInteger(Pcm72Dostawca.NARZUCANY, struktura);
        super.setChangeFlag();
    }

    /**
     * Wczytaj wszystkich dostawców dla <code>towId</code>
     *
     * @param rc <code>ISqlDbResource</code> zródlo dla kursora odczytu danych
     * @param towId identyfikator towaru, dla którego mają być odczytani dostawcy
     * @param releaseRc flaga określająca, czy <code>ISqlDbResource</code> ma
     * być po wykorzystaniu zwolnione
     * @return iterator zwracający w kolejnych wywołaniach wiersze z kolumną
     * <code>KontrId</code>
     */
    public static UdrClosableIterator wczytajDostawcow(ISqlDbResource rc, int towId, boolean releaseRc) throws ESqlDbException {
        // Only KontrId is selected, so each row from the iterator carries that single column.
        String sql = "select " + Pcm72Dostawca.KONTRID
                + " from Dostawca"
                + " where " + Pcm72Dostawca.TOWID + " = :dTowId";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dTowId", towId));
        return TSqlDbNamedFactory.readIteratorWithRowConv(rc, sql, params, null, releaseRc);
    }

    /**
     * Usuń wszystkie wpisy dostawców o podanych kontrAgentach i towaite ID
     *
     * @param rc <code>ISqlDbResource</code> zródlo <code>Connection</code> dla
     * zapisu danych
     * @param towId identyfikator towaru, dla którego mają być wymazane ceny
     * @param kontrId identyfikator kotnraganta, o którym mają być wymazane ceny
     * @param releaseRc flaga określająca, czy <code>ISqlDbResource</code> ma
     * być po wykorzystaniu zwolnione
     */
    public static void usunDostawce(ISqlDbResource rc, int towId, int kontrId, boolean releaseRc) throws ESqlDbException {
        // Both KontrId and TowId must match. One call removes only the rows for that exact
        // supplier and product pair.
        String sql = "delete from Dostawca"
                + " where " + Pcm72Dostawca.KONTRID + " = :dKontrId and " + Pcm72Dostawca.TOWID + " = :dTowId";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dKontrId", kontrId));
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
                // The check query and the update share this parameter list. The insert branches
                // build their own list with prepareParams(false).
                ArrayList params = prepareParams(true);
                String checkSql = "select " + Pcm72Dostawca.KONTRID
                        + " from " + tblName
                        + " where " + Pcm72Dostawca.KONTRID + " = :dKontrId and " + Pcm72Dostawca.TOWID + " = :dTowId";
                // If either key is null, no query runs and exists stays false, so the record goes
                // to the insert branch.
                exists = getKontrId() != null && getTowId() != null
                        && TSqlDbNamedFactory.readStructOrNullWithRowConv(rc, checkSql, params, null, false) != null;
                if (exists) {
                    // The update matches on idFlds, meaning KontrId and TowId.
                    String sql = prepareUpdateSql(true, tblName, idFlds, new String[0]);
                    TSqlDbNamedFactory.write(rc, sql, params, "", false);
                } else {
                    // idFlds are skipped on insert as identity fields, so the key values set on
                    // this object are not written there.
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
                // Inner calls always pass false for release, so the resource is released exactly
                // once, here, even when an exception is thrown.
                rc.release();
            }
        }
    }

    @Override
    public Object clone() {
        // The clone starts from a full default structure, and copyTo fills in this object's
        // values.
        var wynik = new Pcm72Dostawca();
        super.copyTo(wynik.elements);
        return wynik;
    }

    //--------------------------------- Pola
    private String idFlds[] = {
        Pcm72Dostawca.KONTRID,
        Pcm72Dostawca.TOWID
    };
    /**
     * Used in all generated SQL in store; wczytajDostawcow and usunDostawce write the table name
     * directly.
     */
    private String tblName = "Dostawca";
    protected static final String KONTRID = "KontrId";
    protected static final String TOWID = "TowId";
    protected static final String CENAZAK = "CenaZak";
    protected static final String RABATODWART = "RabatOdWart";
    protected static final String NARZUCANY = "Narzucany";
}
