/*
 * Wraps one row of the Vat table as a field map inherited from SqlDbTable, keyed by the integer
 * Stawka, and adds static helpers for VAT arithmetic and lookups. checkOptionalFields probes the
 * table and sets a static flag for the optional Nazwa column. updateStructure, setNazwa and
 * getNazwa all read that flag, so the probe should run before rows are built. The database methods
 * either release the connection in a finally block when closeConnectionOnExit is true, or pass
 * that flag on to the factory call. Rates are kept in hundredths of a percent, so 2300 stands for
 * 23%.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class Pcm72Vat extends SqlDbTable implements Cloneable {

    /**
     * Static, so it is shared by every instance. Only checkOptionalFields sets it, and only to
     * true, so once any probe finds the column it stays on.
     */
    private static boolean locIsFieldNazwa = false;

    /**
     * Reads the column names of Vat and turns the Nazwa flag on when "nazwa" is among them; the
     * check matches the lowercase name. A read error is printed and swallowed, which leaves the
     * flag unchanged.
     */
    public static void checkOptionalFields(ISqlDbResource connection, boolean closeConnectionOnExit) {
        try {
            HashSet<String> columns = TSqlDbNamedFactory.readColumnListForTable(
                    connection,
                    "Vat",
                    false);

            if (columns.contains("nazwa")) {
                locIsFieldNazwa = true;
            }
        } catch (ESqlDbException ee) {
            ee.printStackTrace();
        } finally {
            if (closeConnectionOnExit) {
                connection.release();
            }
        }
    }

    /**
     * Key columns, passed as the last argument of prepareInsertSqlSkipIdentityFields in store.
     */
    private String[] idFlds = {"Stawka"};
    private String tblName = "Vat";

    public Pcm72Vat() {
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72Vat(UdrStruct struct) {
        updateStructure(struct);
    }

    /////////////////////////////////////////////////////////////////
    //Automate

    //Stawka - primary key
    public void setStawka(Integer stawka) {

        setInteger("Stawka", stawka);

    }

    public Integer getStawka() {
        return getInteger("Stawka");
    }

    public void setNazwa(String nazwa) {
        if (!locIsFieldNazwa) {
            return;
        }

        setString("Nazwa", nazwa);

    }

    public String getNazwa() {
        if (!locIsFieldNazwa) {
            return "";
        }
        return getString("Nazwa");
    }

    ////////////////////////////////////////////////////////////////////
    //UdrStruct <-> Class

    //Constructor
    private void updateStructure(UdrStruct struct) {
        // Starts from a new map, so no field from an earlier structure survives. Stawka is always
        // loaded, and Nazwa only when the optional column was detected. setChangeFlag runs on
        // every build, while clearChangeFlag is called only from store.
        elements = new HashMap<>();

        putInteger("Stawka", struct);

        if (locIsFieldNazwa) {
            putString("Nazwa", struct, true);
        }
        super.setChangeFlag();
    }

    ////////////////////////////////////////////////////////////////////
    //Static functions

    //Oblicza cene brutto z wartosci netto i stawki vat.
    //Stawka vat podawana jest w setnych czesciach procenta.
    public static INumber pcmNettoDoBrutto(int pcmStawka, INumber cenaNetto) {
        // A zero or negative rate means no tax, so the net value comes back as is. Example: rate
        // 2300 moved four places gives 0.23, plus one gives 1.23, so a net of 100 becomes 123.
        if (pcmStawka <= 0) {
            return cenaNetto;
        } else {
            return cenaNetto.multiply(
                    TNumbersFactory.createNumber(pcmStawka).moveDecimalPoint(-4).add(TNumbersFactory.ONE));
        }
    }

    //Oblicza cene netto z wartosci brutto i podatku vat
    //Stawka podawana jest w setnych czesciach procenta.
    public static INumber pcmBruttoDoNetto(int pcmStawka, INumber cenaBrutto) {
        // Inverse of pcmNettoDoBrutto: 123 divided by 1.23 gives 100, with 4 passed to divideStd
        // as its precision argument. A non-positive rate returns the gross value unchanged.
        if (pcmStawka <= 0) {
            return cenaBrutto;
        } else {
            return cenaBrutto.divideStd(
                    TNumbersFactory.createNumber(pcmStawka).moveDecimalPoint(-4).add(TNumbersFactory.ONE),
                    4);
        }
    }

    /**
     * Tax counted on the net value: 100 times 0.23 gives 23. A non-positive rate gives ZERO.
     */
    public static INumber pcmPodatekZNetto(int pcmStawka, INumber cenaNetto) {
        if (pcmStawka <= 0) {
            return TNumbersFactory.ZERO;
        } else {
            return cenaNetto.multiply(
                    TNumbersFactory.createNumber(pcmStawka).moveDecimalPoint(-4));
        }
    }

    public static INumber pcmPodatekZBrutto(int pcmStawka, INumber cenaBrutto) {
        if (pcmStawka <= 0) {
            return TNumbersFactory.ZERO;
        } else {
            // Tax contained in a gross value, computed as gross times r divided by (1 + r).
            // Example: 123 times 0.23 is 28.29, and 28.29 divided by 1.23 is 23.
            INumber stawkaVat = TNumbersFactory.createNumber(pcmStawka)
                    .moveDecimalPoint(-4);


            return cenaBrutto.multiply(stawkaVat)
                    .divideStd(stawkaVat.add(TNumbersFactory.ONE), 4);

        }
    }

    public static boolean checkByStawka(ISqlDbResource connection, Integer vatStawka, boolean closeConnectionOnExit) {
        // Returns true only when a Vat row with this Stawka is found. An ESqlDbException returns
        // false, because result is still false at that point.
        boolean result = false;

        try {

            String sql = "select * from Vat where Stawka = :dStawka";

            ArrayList wValues = TSqlDbNamedFactory.createEmptyParamList();
            wValues.add(TSqlDbNamedFactory.createParam("dStawka", vatStawka));

            TVatUdrRowConverter rowConverter = new TVatUdrRowConverter();

            UdrStruct resStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(
                    connection,
                    sql,
                    wValues,
                    rowConverter,
                    false);

            if (resStruct != null) {
                result = true;
            }

        } catch (ESqlDbException ee) {
            return result;

        } finally {
            if (closeConnectionOnExit) {
                connection.release();
            }
        }

        return result;
    }

    //Sprawdza czy istnieja towary z zadana stawka VAT, jesli istnieja zwraca true.
    public static boolean czyStawkaUzywana(ISqlDbResource connection, Integer vatStawka, boolean closeConnectionOnExit) {
        boolean result = false;

        try {

            String sql = "select TowId from Towar where Stawka = :dStawka";

            // Limited to one row, since any single Towar row with this rate answers the question.
            sql = TSqlDbNamedFactory.limitSql(connection, 1, sql);

            ArrayList wValues = TSqlDbNamedFactory.createEmptyParamList();
            wValues.add(TSqlDbNamedFactory.createParam("dStawka", vatStawka));

            UdrStruct resStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(
                    connection,
                    sql,
                    wValues,
                    null,
                    false);

            // Any returned row means the rate is used by goods. A query error is reported as not
            // used.
            if (resStruct != null) {
                result = true;
            } else {
                result = false;
            }

        } catch (ESqlDbException ee) {
            return result;

        } finally {
            if (closeConnectionOnExit) {
                connection.release();
            }
        }

        return result;

    }

    ////////////////////////////////////////////////////////////////////
    //Database functions

    //Przy insert sprawdza czy istnieje juz takie Stawka, jesli tak
    //pomija zapisywanie.
    public void store(boolean dodajJesliIstnieje,
            ISqlDbResource connection, boolean closeConnectionOnExit)
            throws ESqlDbException {

        try {
            if (dodajJesliIstnieje) {
                // Parameter list for the existence query, which binds :dStawka.
                ArrayList wValues = prepareParams(true);

                String sql = "select Stawka from " + tblName + " where Stawka = :dStawka";
                boolean exists = false;

                // With a null Stawka no lookup is made, and the record goes straight to the
                // insert.
                if (getStawka() != null) {
                    UdrStruct resStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(
                            connection, sql, wValues, null, false);

                    if (resStruct != null) {
                        exists = true;
                    }
                }

                if (exists == false) {
                    sql = prepareInsertSqlSkipIdentityFields(tblName, new String[]{}, idFlds);
                    // Rebuilt with prepareParams(false) for the insert, instead of reusing the
                    // list built for the lookup.
                    wValues = prepareParams(false);

                    TSqlDbNamedFactory.write(connection, sql, wValues, "", false);
                }

            } else {
                String sql = prepareInsertSqlSkipIdentityFields(tblName, new String[]{}, idFlds);

                ArrayList wValues = prepareParams(false);

                TSqlDbNamedFactory.write(connection, sql, wValues, "", false);
            }

            // Cleared after an insert and also when an existing row was skipped. If a write
            // throws, this line is not reached and the flag stays set.
            clearChangeFlag();

        } finally {
            if (closeConnectionOnExit) {
                connection.release();
            }
        }
    }

    ////////////////////////////////////////////////////////////////////
    //Other functions

    //Tworzy zwykla kopie tego rekordu
    @Override
    public Object clone() {
        // The copy is built through the default constructor, so its map follows the current Nazwa
        // flag, and then copyTo fills it from this record.
        Pcm72Vat clone = new Pcm72Vat();

        super.copyTo(clone.elements);

        return clone;
    }

    /**
     * Returns an open iterator whose rows are reduced to Stawka by TVatUdrRowConverter.
     * closeConnectionOnExit is handed to the factory. The caller reads the rows and closes the
     * iterator, as wczytajMaksStawke does.
     */
    public static UdrClosableIterator wczytajWszystkieStawki(ISqlDbResource connection, boolean closeConnectionOnExit) throws ESqlDbException {
        String sql = "Select * from Vat";
        ArrayList wValues = TSqlDbNamedFactory.createEmptyParamList();

        return TSqlDbNamedFactory.readIteratorWithRowConv(
                connection,
                sql,
                wValues,
                new TVatUdrRowConverter(),
                closeConnectionOnExit);
    }

    //Zwraca obiekt vat z najwyzsza stawka z tabeli vat.
    //null, jesli nie znaleziono
    public static Pcm72Vat wczytajMaksStawke(ISqlDbResource connection, boolean closeConnectionOnExit) throws ESqlDbException {
        try {
            Pcm72Vat maxVat = null;

            String sql = "Select * from Vat";
            ArrayList wValues = TSqlDbNamedFactory.createEmptyParamList();

            UdrClosableIterator rws = TSqlDbNamedFactory.readIteratorWithRowConv(
                    connection,
                    sql,
                    wValues,
                    new TVatUdrRowConverter(),
                    false);

            // Linear scan that keeps the highest Stawka. Because of >=, a tie keeps the earlier
            // row. Example: 500, 2300, 800 gives 2300. An empty table leaves maxVat null.
            while (rws.next()) {
                UdrStruct record = rws.getCurrentValue();

                Pcm72Vat currentVat = new Pcm72Vat(record);

                if (maxVat != null) {
                    if (maxVat.getStawka() >= currentVat.getStawka()) {
                        continue;
                    }
                }

                maxVat = currentVat;
            }

            rws.close();

            return maxVat;

        } catch (Throwable e) {
            // Any failure, including one from the iterator, is rethrown as ESqlDbException with
            // the same message.
            throw new ESqlDbException(e.getMessage(), e);

        } finally {
            if (closeConnectionOnExit) {
                connection.release();
            }
        }
    }

    //////////////////////////////////////////////////////////////////////

    //Usuwa stawke o podanym id
    public static void usunStawke(ISqlDbResource connection, int stawka, boolean closeConnectionOnExit) throws ESqlDbException {
        // Removes every Vat row with this Stawka.
        String sql = "delete from Vat where Stawka = :dStawka";

        ArrayList wValues = TSqlDbNamedFactory.createEmptyParamList();
        wValues.add(TSqlDbNamedFactory.createParam("dStawka", stawka));

        TSqlDbNamedFactory.write(connection, sql, wValues, "", closeConnectionOnExit);
    }

    //Zamiana kolumn i row.
    private static class TVatUdrRowConverter implements UdrRowConverter {

        /**
         * The output map has a single INTEGER column, Stawka at index 0, whatever the query
         * selected, so rows read through this converter carry no Nazwa.
         */
        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            UdrColumnMap resultColumnMap = UdrFactory.createColumnMap();
            resultColumnMap.put("Stawka", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
            return resultColumnMap;
        }

        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException {
            // Finds where Stawka sits in the source row through the incoming map and converts it
            // with getKeyIdAsInt into the single result slot.
            Object[] resultRow = new Object[1];

            //Stawka
            resultRow[0] = UdrFactory.getKeyIdAsInt(row[columnMap.get("Stawka").getColumnNumber()]);

            return resultRow;
        }
    }
}
