package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Obiekt typu Cloneable, wpis do tabeli FormaPlatnosci. Zawiera opis metody
 * płatności.
 *
 */
public class Pcm72FormaPlatnosci extends SqlDbTable implements Cloneable {

    public Pcm72FormaPlatnosci() {
        super();
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72FormaPlatnosci(UdrStruct struktura) {
        super();
        updateStructure(struktura);
    }

    public void setFormaPlat(int aValue) {
        setInteger(Pcm72FormaPlatnosci.FORMAPLAT, aValue);

    }

    /**
     * Returns int, so the stored value is unboxed on read.
     */
    public int getFormaPlat() {
        return getInteger(Pcm72FormaPlatnosci.FORMAPLAT);
    }

    public void setTekst(String aValue) {
        setString(Pcm72FormaPlatnosci.TEKST, aValue);

    }

    public String getTekst() {
        return getString(Pcm72FormaPlatnosci.TEKST);
    }

    public void setMinTermPlat(int aValue) {
        setInteger(Pcm72FormaPlatnosci.MINTERMPLAT, aValue);

    }

    public int getMinTermPlat() {
        return getInteger(Pcm72FormaPlatnosci.MINTERMPLAT);
    }

    public void setMaxTermPlat(int aValue) {
        setInteger(Pcm72FormaPlatnosci.MAXTERMPLAT, aValue);

    }

    public int getMaxTermPlat() {
        return getInteger(Pcm72FormaPlatnosci.MAXTERMPLAT);
    }

    /**
     * Registers the four columns and marks the object as changed.
     */
    private void updateStructure(UdrStruct struktura) {
        elements = new HashMap<>();
        putInteger(Pcm72FormaPlatnosci.FORMAPLAT, struktura);
        putString(Pcm72FormaPlatnosci.TEKST, struktura);
        putInteger(Pcm72FormaPlatnosci.MINTERMPLAT, struktura);
        putInteger(Pcm72FormaPlatnosci.MAXTERMPLAT, struktura);
        super.setChangeFlag();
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
                // The check and the update share these parameters. FormaPlat is the only key.
                ArrayList params = prepareParams(true);
                String checkSql = "select " + Pcm72FormaPlatnosci.FORMAPLAT
                        + " from " + tblName
                        + " where " + Pcm72FormaPlatnosci.FORMAPLAT + " = :dFormaPlat";
                // Unlike the other tables, there is no null check on the key before the query
                // runs.
                exists = TSqlDbNamedFactory.readStructOrNullWithRowConv(rc, checkSql, params, null, false) != null;
                if (exists) {
                    // The update matches on FormaPlat.
                    String sql = prepareUpdateSql(true, tblName, idFlds, new String[0]);
                    TSqlDbNamedFactory.write(rc, sql, params, "", false);
                } else {
                    // A plain insert that does not skip identity fields, so FormaPlat must be set
                    // by the caller.
                    String sql = prepareInsertSql(tblName, new String[0]);
                    TSqlDbNamedFactory.write(rc, sql, prepareParams(false), "", false);
                }
            } else {
                String sql = prepareInsertSql(tblName, new String[0]);
                TSqlDbNamedFactory.write(rc, sql, prepareParams(false), "", false);
            }
            // wyczyść flagę - bo przecież zapisał
            clearChangeFlag();
        } finally {
            // - Zwolnij zasoby
            if (releaseRc) {
                rc.release();
            }
        }
    }

    @Override
    public Object clone() {
        var wynik = new Pcm72FormaPlatnosci();
        super.copyTo(wynik.elements);
        return wynik;
    }

    /**
     * Sprawdź czy istnieje (ego/e) co najmniej (jeden) rekord metody płatności
     * który zawiera podaną nazwę
     *
     * @param rc <code>ISqlDbResource</code> zródlo dla kursora odczytu danych
     * @param nazwa nazwa metody płatności dla której pobierane zostaje ID
     * metody
     * @param releaseRc flaga określająca, czy <code>ISqlDbResource</code> ma
     * być po wykorzystaniu zwolnione
     * @return <code>Integer</code> wypełniony idfentyfikatorem danej metody
     * płatności lub <code>null</code> gdy rekord nie istnieje
     */
    public static Integer checkByNazwa(ISqlDbResource rc, String nazwa, boolean releaseRc) {
        // Returns the FormaPlat of a row whose Tekst equals nazwa exactly. Null means either no
        // such row or a read error; the two cases cannot be told apart.
        Integer wynik = null;
        try {
            String sql = "select * from FormaPlatnosci"
                    + " where " + Pcm72FormaPlatnosci.TEKST + " = :dNazwa";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dNazwa", nazwa));
            // With a converter the row carries only FormaPlat. If several rows match,
            // readStructOrNull returns a single struct.
            UdrStruct row = TSqlDbNamedFactory.readStructOrNullWithRowConv(rc, sql, params, new TFPlatnIdUdrRowConverter(), false);
            if (row != null) {
                wynik = row.getFieldIntegerValue(Pcm72FormaPlatnosci.FORMAPLAT);
            }
        } catch (ESqlDbException | UdrException e) {
            // - Błąd odczytu - zwróć dotychczasowy wynik
        } finally {
            // - Zwolnij zasoby
            if (releaseRc) {
                // Runs on success, failure and no match alike; the read itself is called with
                // release set to false.
                rc.release();
            }
        }
        return wynik;
    }

    /**
     * Reduces each result row to a single integer column, FormaPlat.
     */
    private static class TFPlatnIdUdrRowConverter implements UdrRowConverter {

        /**
         * Pobiera tylko pola <code>Pcm72FormaPlatnosci.FORMAPLAT</code>.
         *
         * @param colMap mapa kolumn z głównego kursora (zapytania SQL)
         * @return mapa z jedną kolumną <code>FormaPlat</code>
         */
        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap colMap) {
            // The new map has one column, FormaPlat, at index 0 with INTEGER type, whatever
            // columns the query returned.
            UdrColumnMap newMap = UdrFactory.createColumnMap();
            newMap.put(Pcm72FormaPlatnosci.FORMAPLAT, new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
            return newMap;
        }

        @Override
        public Object[] convertRow(UdrColumnMap colMap, Object[] srcRow) throws UdrException {
            // The output row length must match the single column declared in convertColumnMap.
            var wynik = new Object[1];
            return wynik;
        }
    }

//--------------------------------- Pola
    private String idFlds[] = {
        Pcm72FormaPlatnosci.FORMAPLAT,};
    /**
     * The same table name is used by checkByNazwa, which writes it directly.
     */
    private String tblName = "FormaPlatnosci";
    protected static final String FORMAPLAT = "FormaPlat";
    protected static final String TEKST = "Tekst";
    protected static final String MINTERMPLAT = "MinTermPlat";
    protected static final String MAXTERMPLAT = "MaxTermPlat";
}
