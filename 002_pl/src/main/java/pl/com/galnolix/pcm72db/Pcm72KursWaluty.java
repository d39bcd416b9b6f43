package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Class to realize TableClass for table: KursWaluty.
 */
public class Pcm72KursWaluty extends SqlDbTable implements Cloneable {

    /**
     * Shared by every instance and set only by checkOptionalFields; until that runs it stays
     * false, so store does nothing.
     */
    static private boolean locIsTableExists = false;

    /**
     * Key columns of the table; store matches an existing row on both WalId and Data, so one rate
     * per currency per date.
     */
    private String[] idFlds = "WalId,Data".split(",");
    private String tblName = "KursWaluty";

    static public boolean isTableExists() {
      return locIsTableExists;
    }

    /**
     * Checks whether the table exists in the database.
     *
     * @param databaseConnectionResource - Resource connected to database.
     * @param closeResource - if true then resource is released in method body before return.
     */
    static public void checkOptionalFields(ISqlDbResource databaseConnectionResource, boolean closeResource) {
        // The check itself never releases the resource (last argument false); release is left to
        // the finally below, so it also happens when the check throws.
        try {
            locIsTableExists = TSqlDbNamedFactory.checkIfTableExists("KursWaluty", databaseConnectionResource, false);
        }
        finally {
            if (closeResource) databaseConnectionResource.release();
        }
    }

    /**
     * Tworzy obiekt danych obsługujący tabele KursWaluty
     */
    public Pcm72KursWaluty() {
        // tworzenie obiektu SqlDbTable
        updateStructure(new TBasicUdrStruct());
    }

    /**
     * Tworzy obiekt danych obsługujący tabele KursWaluty na podstawie struktury UDR
     * @param inputStruct Struktura danych
     */
    public Pcm72KursWaluty(UdrStruct inputStruct) {
        // Fields absent from inputStruct are taken as updateStructure's put calls handle them;
        // every column is registered either way.
        updateStructure(inputStruct);
    }

    /**
     * @param WalId Id Waluty
     */
    public void setWalId(Integer WalId) {
        setInteger("WalId",WalId);
    }

    /**
     * @return Id Waluty
     */
    public Integer getWalId() {
        return getInteger("WalId");
    }

    /**
     * @param Data Data obowiązywania kursu
     */
    public void setData(IDateTime Data) {
        setDateTime("Data",Data);
    }

    /**
     * @return Data obowiązywania kursu
     */
    public IDateTime getData() {
        return getDateTime("Data");
    }

    /**
     * @param KursZr Kurs sprzedaży w złotówkach
     */
    public void setKursZr(INumber KursZr) {
        setDecimal("KursZr",KursZr);
    }

    /**
     * @return Kurs sprzedaży w złotówkach
     */
    public INumber getKursZr() {
        return getDecimal("KursZr");
    }

    /**
     * @param Spread Wielkość spreadu
     */
    public void setSpread(INumber Spread) {
        setDecimal("Spread",Spread);
    }

    /**
     * @return Wielkość spreadu
     */
    public INumber getSpread() {
        return getDecimal("Spread");
    }

    /**
     * @param Kurs Kurs sprzedaży
     */
    public void setKurs(INumber Kurs) {
        setDecimal("Kurs",Kurs);
    }

    /**
     * @return Kurs sprzedaży
     */
    public INumber getKurs() {
        return getDecimal("Kurs");
    }

    /**
     * @param KursZakZr Kurs zakupu w złotówkach
     */
    public void setKursZakZr(INumber KursZakZr) {
        setDecimal("KursZakZr",KursZakZr);
    }

    /**
     * @return Kurs zakupu w złotówkach
     */
    public INumber getKursZakZr() {
        return getDecimal("KursZakZr");
    }

    /**
     * @param SpreadZak Wielkość spreadu
     */
    public void setSpreadZak(INumber SpreadZak) {
        setDecimal("SpreadZak",SpreadZak);
    }

    /**
     * @return Wielkość spreadu
     */
    public INumber getSpreadZak() {
        return getDecimal("SpreadZak");
    }

    /**
     * @param KursZak Kurs zakupu
     */
    public void setKursZak(INumber KursZak) {
        setDecimal("KursZak",KursZak);
    }

    /**
     * @return Kurs zakupu
     */
    public INumber getKursZak() {
        return getDecimal("KursZak");
    }

    /**
     * @param NrTabeli Numer tabeli, z której zaciągnięto kurs dla sprzedaży; np. 097/A/NBP/2014
     */
    public void setNrTabeli(String NrTabeli) {
        setString("NrTabeli",NrTabeli);
    }

    /**
     * @return Numer tabeli, z której zaciągnięto kurs dla sprzedaży; np. 097/A/NBP/2014
     */
    public String getNrTabeli() {
        return getString("NrTabeli");
    }

    /**
     * @param NrTabeliZak Numer tabeli, z której zaciągnięto kurs dla zakupu; np. 097/A/NBP/2014
     */
    public void setNrTabeliZak(String NrTabeliZak) {
        setString("NrTabeliZak",NrTabeliZak);
    }

    /**
     * @return Numer tabeli, z której zaciągnięto kurs dla zakupu; np. 097/A/NBP/2014
     */
    public String getNrTabeliZak() {
        return getString("NrTabeliZak");
    }

    /**
     * Tworzy strukturę opisującą SqlDbTable
     * @param inputStruct Struktura danych
     */
    private void updateStructure(UdrStruct inputStruct) {
        // A fresh map replaces any previous field set, so calling this again drops values not
        // present in inputStruct.
        elements = new HashMap<>();
        /** Id Waluty*/
        putInteger("WalId",inputStruct);

        /** Data obowiązywania kursu*/
        putDateTime("Data",inputStruct);

        /** Kurs sprzedaży w złotówkach*/
        putDecimal("KursZr",inputStruct);

        /** Wielkość spreadu*/
        putDecimal("Spread",inputStruct);

        /** Kurs sprzedaży*/
        putDecimal("Kurs",inputStruct);

        /** Kurs zakupu w złotówkach*/
        putDecimal("KursZakZr",inputStruct);

        /** Wielkość spreadu*/
        putDecimal("SpreadZak",inputStruct);

        /** Kurs zakupu*/
        putDecimal("KursZak",inputStruct);

        /** Numer tabeli, z której zaciągnięto kurs dla sprzedaży; np. 097/A/NBP/2014*/
        putString("NrTabeli",inputStruct);

        /** Numer tabeli, z której zaciągnięto kurs dla zakupu; np. 097/A/NBP/2014*/
        putString("NrTabeliZak",inputStruct);

        // Marks a new object as modified, so it counts as unsaved until store clears the flag.
        super.setChangeFlag();
    }

    @Override
    public Object clone() {
        Pcm72KursWaluty objClone = new Pcm72KursWaluty();
        // copyTo fills the clone's own map, created by the no-argument constructor, so the clone
        // starts with the full field set and then takes this object's values.
        super.copyTo(objClone.elements);
        return (Object)objClone;
    }

    /**
     * Zapisuje rekord w bazie danych; gdy usePK, istniejący wiersz jest aktualizowany, a brakujący dodawany.
     */
    public void store(boolean usePK, ISqlDbResource databaseConnectionResource, boolean closeResource) throws ESqlDbException {
        // nie wykonuj operacji gdy tabela nie istnieje w bazie danych
        if (!locIsTableExists) return;

        // The resource is released in finally whenever closeResource is true, even when a write
        // throws; the change flag stays set on failure.
        try {
            if (usePK) {
                // najpierw sprawdź czy wiersz istnieje i aktualizuj go
                ArrayList arrParams = prepareParams(true);
                // The :dWalId and :dData names must match the parameters built by
                // prepareParams(true), which prefixes key fields for the where clause.
                String sqlCheckRfcExists = "select WalId from " + tblName + " where WalId = :dWalId and Data = :dData";

                // The existence check is a separate read before the write, so two concurrent
                // stores of the same key can both take the insert branch.
                boolean rowExists = TSqlDbNamedFactory.readStructOrNullWithRowConv(databaseConnectionResource, sqlCheckRfcExists, arrParams, null, false) != null;
                // An update keeps the key columns (idFlds) out of the set list and uses the same
                // prefixed parameters as the check.
                if (rowExists) {
                    // jeśli rekord istnieje to aktualizuj go
                    TSqlDbNamedFactory.write(databaseConnectionResource, prepareUpdateSql(true, tblName, idFlds, new String[]{}), arrParams, "", false);
                }
                else {
                    // jeśli rekord nie istnieje to dodaj go
                    TSqlDbNamedFactory.write(databaseConnectionResource, prepareInsertSqlSkipIdentityFields(tblName, new String[]{}, idFlds), prepareParams(false), "", false);
                }
            }
            else {
                // dodaj rekord
                TSqlDbNamedFactory.write(databaseConnectionResource, prepareInsertSqlSkipIdentityFields(tblName, new String[]{}, idFlds), prepareParams(false), "", false);
            }

            // zeruj flagę modyfikacji
            clearChangeFlag();
        }
        finally {
            // Each inner call passes false for closing, so the resource is released once, here.
            if (closeResource)
                databaseConnectionResource.release();
        }
    }

    /**
     * Odczytuje kursy walut obowiązujące od podanej daty (wszystkie, gdy data jest pusta).
     * W razie błędu zwraca pusty iterator.
     *
     * @param filterData data początkowa lub null
     * @param closeResource jeśli true to zasób zostanie zwolniony po wykonaniu operacji
     * @return iterator odczytanych wierszy
     */
    static public UdrClosableIterator readByDate(ISqlDbResource databaseConnectionResource, IDateTime filterData, boolean closeResource) {
        // Stays null only if an Error escapes the catch; every Throwable there is replaced by an
        // empty iterator.
        UdrClosableIterator iterator = null;
        boolean iteratorMade = false;
        try {
            String sql;
            ArrayList params;
            // With a date, rows dated on or after it are returned, the boundary day included;
            // without one, the whole table.
            if (filterData != null) {
                sql = "select * from KursWaluty where Data >= :Data";
                params = new ArrayList<>();
                params.add(TSqlDbNamedFactory.createParam("Data", filterData));

            }
            else {
                sql = "select * from KursWaluty";
                params = TSqlDbNamedFactory.createEmptyParamList();
            }
            // closeResource is also handed to the factory, which releases the resource when the
            // returned iterator is closed, so the finally below does not release it then.
            iterator = TSqlDbNamedFactory.readIteratorWithRowConv(databaseConnectionResource, sql, params, null, closeResource);
            iteratorMade = true;
        }
        catch (Throwable e) {
            // Any failure, including a missing table or bad connection, yields an iterator with no
            // rows instead of an exception, so callers cannot tell an error from an empty result.
            iterator = new UdrClosableIterator() {

                public boolean next() throws UdrException {
                    return false;
                }

                public UdrStruct getCurrentValue() throws UdrException {
                    // next always returns false, so a caller that checks next first never reaches
                    // this.
                    throw new UdrException("Counter poza zakresem tablicy");
                }

                public void close() {
                }

                @Override
                public String getSql()
                {
                    return "";
                }

            };
        }
        finally {
            if (closeResource && !iteratorMade)
                databaseConnectionResource.release();
        }

        // The caller owns the returned iterator and should close it.
        return iterator;
    }

    /**
     * Usuwa kurs waluty z podanego dnia.
     *
     * @param idWaluty identyfikator waluty
     * @param data data obowiązywania kursu
     * @throws Exception gdy usunięcie się nie powiedzie
     */
    static public void usunKursWaluty(ISqlDbResource databaseConnectionResource, int idWaluty, IDateTime data, boolean closeResource) throws Exception {
        // The rate is identified by currency and exact date; if no row matches, nothing is deleted
        // and no error follows.
        try {
            String sql;
            ArrayList params;
            sql = "delete from KursWaluty where WalId = :dWalId and Data = :dData";
            params = new ArrayList<>();
            params.add(TSqlDbNamedFactory.createParam("dWalId", idWaluty));
            params.add(TSqlDbNamedFactory.createParam("dData", data));
            // closeResource is passed on here and the finally also releases when it is true, so
            // the release request can happen twice.
            TSqlDbNamedFactory.write(databaseConnectionResource, sql, params, "", closeResource);
        }
        catch (Throwable e) {
            // Every Throwable, Errors included, is wrapped into a checked Exception keeping the
            // message and cause.
            throw new Exception(e.getMessage(), e);
        }
        finally {
            if (closeResource)
                databaseConnectionResource.release();
        }
    }
}
