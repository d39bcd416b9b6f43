/*
 * Wraps one row of the Waluta currency table, keyed by WalId, with typed accessors over the field
 * map inherited from SqlDbTable. checkOptionalFields probes the table and sets six static flags.
 * updateStructure loads only the flagged columns, and the optional getters and setters fall back
 * to a default or do nothing when their flag is off, so the probe should run before rows are
 * built. Znaczenie is a bit set: bit 0 marks the default currency and bit 1 the change currency.
 * Static methods read a row by WalId or return the WalId found by code, central id or default
 * flag. store inserts a row or, when asked, updates it, and picks up a generated key.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class Pcm72Waluta extends SqlDbTable implements Cloneable {

    //Pola opcjonalne - true, jesli kolumna wystepuje w tabeli
    private static boolean locIsFieldSpread = false;    //spread
    /**
     * All six flags are static and start false. Only checkOptionalFields sets them, and only to
     * true, so they apply to every instance in the process.
     */
    private static boolean locIsFieldSpreadZak = false; //spreadzak

    private static boolean locIsFieldKursZak = false;   //Kurszak

    private static boolean locIsFieldUkrycNaKasie = false; //ukrycnakasie
    private static boolean locIsFieldSkrot1 = false;      //skrot1
    private static boolean locIsFieldSkrot100 = false;    //skrot100

    public static void checkOptionalFields(ISqlDbResource connection, boolean closeConnectionOnExit) {
        try {
            //Odczytuje liste kolumn tabeli
            HashSet<String> columns = TSqlDbNamedFactory.readColumnListForTable(
                    connection,
                    "Waluta",
                    false);

            if (columns.contains("spread")) {
                locIsFieldSpread = true;
            }

            if (columns.contains("spreadzak")) {
                locIsFieldSpreadZak = true;
            }

            if (columns.contains("kurszak")) {
                locIsFieldKursZak = true;
            }

            if (columns.contains("ukrycnakasie")) {
                locIsFieldUkrycNaKasie = true;
            }

            if (columns.contains("skrot1")) {
                locIsFieldSkrot1 = true;
            }

            if (columns.contains("skrot100")) {
                locIsFieldSkrot100 = true;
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
     * Key columns, used as the key of the update and as the identity list for the insert builders
     * in store.
     */
    private String[] idFlds = {"WalId"};
    private String tblName = "Waluta";

    public Pcm72Waluta() {
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72Waluta(UdrStruct struct) {
        updateStructure(struct);
    }

    //Sprawdza znaczenie waluty - czy jest domyslna?
    public boolean czyDomyslna() {
        // Tests bit 0 of Znaczenie. Example: 3 (binary 11) is true here and in czyReszta, while 2
        // is false here.
        if (((getZnaczenie() & 0x01) == 1)) {
            return true;
        }

        return false;
    }

    //Sprawdza znaczenie waluty - czy jest walutka reszty?
    public boolean czyReszta() {
        // The masked value can only be 0 or 2, so it is compared against 0x02 itself rather than
        // 1.
        if (((getZnaczenie() & 0x02) == 0x02)) {
            return true;
        }

        return false;
    }

    /////////////////////////////////////////////////////////////////
    //Automate

    //WalId - primary key
    public void setWalId(Integer walId) {
        setInteger("WalId", walId);

    }

    public Integer getWalId() {
        return getInteger("WalId");
    }

    public void setKod(String kod) {
        setString("Kod", kod);
    }

    public String getKod() {
        return getString("Kod");
    }

    public void setNazwa(String nazwa) {
        setString("Nazwa", nazwa);
    }

    public String getNazwa() {
        return getString("Nazwa");
    }

    public void setKurs(INumber kurs) {
        setDecimal("Kurs", kurs);
    }

    public INumber getKurs() {
        return getDecimal("Kurs");
    }

    public void setZnaczenie(int znaczenie) {
        setInteger("Znaczenie", znaczenie);
    }

    /**
     * Returns a primitive int, unboxed from the Integer that getInteger gives.
     */
    public int getZnaczenie() {
        return getInteger("Znaczenie");
    }

    public void setAktywny(int aktywny) {
        setInteger("Aktywny", aktywny);
    }

    public int getAktywny() {
        return getInteger("Aktywny");
    }

    public void setCentrWalId(int centrWalId) {
        setInteger("CentrWalId", centrWalId);

    }

    public int getCentrWalId() {
        return getInteger("CentrWalId");
    }

    public void setSpread(INumber spread) {
        // Without the Spread column the value is dropped silently.
        if (!locIsFieldSpread) {
            return;
        }
        setDecimal("Spread", spread);
    }

    public INumber getSpread() {
        // Without the column the getter returns ZERO, so a missing column reads the same as a
        // stored zero.
        if (!locIsFieldSpread) {
            return TNumbersFactory.ZERO;
        }
        return getDecimal("Spread");
    }

    public void setSpreadZak(INumber spreadZak) {
        // The same pattern as Spread: a no-op setter and a ZERO getter when the column is absent.
        if (!locIsFieldSpreadZak) {
            return;
        }
        setDecimal("SpreadZak", spreadZak);
    }

    public INumber getSpreadZak() {
        if (!locIsFieldSpreadZak) {
            return TNumbersFactory.ZERO;
        }

        return getDecimal("SpreadZak");
    }

    public void setKursZak(INumber kursZak) {
        // The purchase rate follows the same rule: ZERO when the KursZak column is absent.
        if (!locIsFieldKursZak) {
            return;
        }
        setDecimal("KursZak", kursZak);
    }

    public INumber getKursZak() {
        if (!locIsFieldKursZak) {
            return TNumbersFactory.ZERO;
        }
        return getDecimal("KursZak");
    }

    public void setUkrycNaKasie(Integer ukrycNaKasie) {
        if (!locIsFieldUkrycNaKasie) {
            return;
        }
        setInteger("UkrycNaKasie", ukrycNaKasie);
    }

    public Integer getUkrycNaKasie() {
        // Reports 0 when the UkrycNaKasie column is absent.
        if (!locIsFieldUkrycNaKasie) {
            return 0;
        }
        return getInteger("UkrycNaKasie");
    }

    public void setSkrot1(String skrot1) {
        if (!locIsFieldSkrot1) {
            return;
        }
        setString("Skrot1", skrot1);
    }

    public String getSkrot1() {
        // Both Skrot getters return an empty string when their column is absent.
        if (!locIsFieldSkrot1) {
            return "";
        }
        return getString("Skrot1");
    }

    public void setSkrot100(String skrot100) {
        if (!locIsFieldSkrot100) {
            return;
        }
        setString("Skrot100", skrot100);
    }

    public String getSkrot100() {
        if (!locIsFieldSkrot100) {
            return "";
        }

        return getString("Skrot100");
    }

    ////////////////////////////////////////////////////////////////////
    //UdrStruct <-> Class

    //Constructor
    private void updateStructure(UdrStruct struct) {
        // The seven base columns are always loaded, and each optional column only when its flag is
        // set. The Skrot strings use the same three-argument putString as Nazwa in Pcm72Vat.
        elements = new HashMap<>();

        putInteger("WalId", struct);
        putString("Kod", struct);
        putString("Nazwa", struct);
        putDecimal("Kurs", struct);
        putInteger("Znaczenie", struct);
        putInteger("Aktywny", struct);
        putInteger("CentrWalId", struct);

        /* Pola opcjonalne */

        if (locIsFieldSpread) {
            putDecimal("Spread", struct);
        }

        if (locIsFieldSpreadZak) {
            putDecimal("SpreadZak", struct);
        }

        if (locIsFieldKursZak) {
            putDecimal("KursZak", struct);
        }

        if (locIsFieldUkrycNaKasie) {
            putInteger("UkrycNaKasie", struct);
        }

        if (locIsFieldSkrot1) {
            putString("Skrot1", struct, true);
        }

        if (locIsFieldSkrot100) {
            putString("Skrot100", struct, true);
        }

        super.setChangeFlag();
    }

    /////////////////////////////////////////////////////////////////
    //Static functions

    public static Pcm72Waluta readById(ISqlDbResource connection, int walId, boolean closeConnectionOnExit)
            throws Exception {

        // Reads the full row, since the converter is null, and returns null when no row has this
        // WalId. Any Throwable is rewrapped as a plain Exception that keeps the message and the
        // cause.
        Pcm72Waluta result = null;

        try {
            String sql = "select * from Waluta where WalId = :dWalId";

            ArrayList wValues = TSqlDbNamedFactory.createEmptyParamList();
            wValues.add(TSqlDbNamedFactory.createParam("dWalId", walId));

            UdrStruct resStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(
                    connection,
                    sql,
                    wValues,
                    null,
                    false);

            if (resStruct != null) {
                result = new Pcm72Waluta(resStruct);
            }
        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);

        } finally {
            if (closeConnectionOnExit) {
                connection.release();
            }
        }

        return result;
    }

    //Sprawdza czy istnieje waluta o podanym centrwalid. Jesli tak, zwraca jej id.
    //Jesli nie - zwraca null
    public static Integer checkByCentrId(ISqlDbResource connection, Integer centrWalId, boolean closeConnectionOnExit) {
        // TWalUdrRowConverter cuts the row down to WalId. Every error path returns null, because
        // walId is assigned only as the last step of the try block.
        Integer walId = null;

        try {
            String sql = "select * from Waluta where CentrWalId = :dCentrWalId";

            ArrayList wValues = TSqlDbNamedFactory.createEmptyParamList();
            wValues.add(TSqlDbNamedFactory.createParam("dCentrWalId", centrWalId));

            UdrStruct dane = TSqlDbNamedFactory.readStructOrNullWithRowConv(
                    connection,
                    sql,
                    wValues,
                    new TWalUdrRowConverter(),
                    false);

            if (dane != null) {
                walId = dane.getFieldIntegerValue("WalId");
            }

        } catch (ESqlDbException ee) {
            return walId;

        } catch (UdrException e) {
            return walId;

        } finally {
            if (closeConnectionOnExit) {
                connection.release();
            }
        }

        return walId;
    }

    //Sprawdza czy jest juz taka waluta, jesli tak zwraca jej WalId.
    //Jesli nie istnieje, zwraca null.
    public static Integer checkByKod(ISqlDbResource connection, String kodWaluty, boolean closeConnectionOnExit) {
        // Looks the currency up by its code, with the same WalId-only converter and the same null
        // result on no match or error as checkByCentrId.
        Integer walId = null;

        try {
            String sql = "select * from Waluta where Kod = :dKod";

            ArrayList wValues = TSqlDbNamedFactory.createEmptyParamList();
            wValues.add(TSqlDbNamedFactory.createParam("dKod", kodWaluty));

            UdrStruct waluta = TSqlDbNamedFactory.readStructOrNullWithRowConv(
                    connection,
                    sql,
                    wValues,
                    new Pcm72Waluta.TWalUdrRowConverter(),
                    false);

            if (waluta != null) {
                walId = waluta.getFieldIntegerValue("WalId");
            }

        } catch (ESqlDbException ee) {
            return walId;

        } catch (UdrException e) {
            return walId;

        } finally {
            if (closeConnectionOnExit) {
                connection.release();
            }
        }

        return walId;
    }

    //Wczytuje id podstawowej, aktywnej waluty.
    //jesli nie istnieje zwraca null
    public static Integer wczytajDomyslna(ISqlDbResource connection, boolean closeConnectionOnExit) {
        Integer walId = null;

        try {
            // Znaczenie%2=1 selects odd values, the same bit 0 that czyDomyslna tests, and also
            // requires Aktywny=1. Example: Znaczenie 3 matches, 2 does not.
            String sql = "select * from Waluta where Aktywny=1 and Znaczenie%2=1 order by WalId";
            ArrayList wValues = TSqlDbNamedFactory.createEmptyParamList();

            UdrStruct dane = TSqlDbNamedFactory.readStructOrNullWithRowConv(connection,
                    sql,
                    wValues,
                    new Pcm72Waluta.TWalUdrRowConverter(),
                    false);

            if (dane != null) {
                walId = dane.getFieldIntegerValue("WalId");
            }

        } catch (ESqlDbException ee) {
            return walId;
        } catch (UdrException e) {
            return walId;

        } finally {
            if (closeConnectionOnExit) {
                connection.release();
            }
        }

        return walId;
    }

    ////////////////////////////////////////////////////////////////////
    //Database functions

    //Przy insert sprawdza czy istnieje juz takie WalId, jesli tak
    //aktualizuje istniejacy rekord.
    public void store(boolean dodajJesliIstnieje,
            ISqlDbResource connection, boolean closeConnectionOnExit)
            throws ESqlDbException {

        try {
            if (dodajJesliIstnieje) {
                // Built with prepareParams(true). It binds :dWalId for the lookup and is reused
                // below for the update.
                ArrayList wValues = prepareParams(true);

                String sql = "select WalId from " + tblName + " where WalId = :dWalId";
                boolean exists = false;

                // A null WalId skips the lookup, so the record is always inserted.
                if (getWalId() != null) {
                    UdrStruct resStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(
                            connection, sql, wValues, null, false);

                    if (resStruct != null) {
                        exists = true;
                    }
                }

                if (exists == true) {
                    // An existing row is updated with idFlds as the key, using the same parameter
                    // list as the lookup.
                    sql = prepareUpdateSql(true, tblName, idFlds, new String[]{});

                    TSqlDbNamedFactory.write(connection, sql, wValues, "", false);

                } else {

                    String identityInsert = "";
                    // On MS SQL Server a statement built by prepareIdentityInsert for WalId is put
                    // in front of the insert. Other engines get the plain insert.
                    if (connection.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
                        identityInsert = prepareIdentityInsert(tblName, idFlds, true);
                    }

                    sql = identityInsert + prepareInsertSqlSkipIdentityFields(tblName, new String[]{}, idFlds);
                    wValues = prepareParams(false);

                    // The last-added-id query is passed to write so it can return the new key. -1
                    // is ignored. Otherwise the key is taken only when WalId was unset: a null
                    // WalId with key 7 becomes 7, while a preset WalId 5 stays 5.
                    int key = TSqlDbNamedFactory.write(connection, sql, wValues, connection.getLastAddedIdSql(), false);

                    if (key != -1) {
                        if (getWalId() == null) {
                            setWalId(key);
                        }
                    }
                }

            } else {
                // The insert path without a lookup. Its MS SQL Server prefix and key pickup match
                // the branch above.
                String identityInsert = "";
                if (connection.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
                    identityInsert = prepareIdentityInsert(tblName, idFlds, true);
                }

                String sql = identityInsert + prepareInsertSqlSkipIdentityFields(tblName, new String[]{}, idFlds);
                ArrayList wValues = prepareParams(false);

                int key = TSqlDbNamedFactory.write(connection, sql, wValues, connection.getLastAddedIdSql(), false);

                if (key != -1) {
                    if (getWalId() == null) {
                        setWalId(key);
                    }
                }
            }

            // Reached only when no write threw, and cleared after both the update and the insert.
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
        // The copy is built through the default constructor, so its map follows the current
        // optional-column flags, and then copyTo fills it.
        Pcm72Waluta clone = new Pcm72Waluta();

        super.copyTo(clone.elements);

        return clone;
    }

    //na potrzeby odczytu tylko WalId
    private static class TWalUdrRowConverter implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            // A single INTEGER column, WalId at index 0, is all that the lookups read through
            // getFieldIntegerValue.
            UdrColumnMap resultColumnMap = UdrFactory.createColumnMap();
            resultColumnMap.put("WalId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));

            return resultColumnMap;
        }

        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException {
            Object[] resultRow = new Object[1];

            // Takes WalId from its position in the source row and converts it with getKeyIdAsInt.
            resultRow[0] = UdrFactory.getKeyIdAsInt(row[columnMap.get("WalId").getColumnNumber()]);

            return resultRow;
        }
    }
}
