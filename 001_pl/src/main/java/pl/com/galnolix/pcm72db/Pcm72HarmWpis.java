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
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Opis harmonogramu
 *
 * Zaszyte minimalne informacje o harmonogramie, w szczególności zawiera
 * harmonogramy zakupowe (typy od 2 do 3) oraz zmiany parametryczne.
 *
 */
public class Pcm72HarmWpis extends SqlDbTable implements Cloneable {

    /**
     * Key column list passed to prepareUpdateSql and prepareInsertSqlSkipIdentityFields. HarmId is
     * left out of inserts and is filled back from the generated identity value.
     */
    private String idFlds[] = {"HarmId"};
    /**
     * Columns passed as date columns to both update and insert SQL builders. Zmiana is the only
     * entry here.
     */
    private String getdatetab[] = {"Zmiana"};
    private String tblName = "HarmWpis";

    /**
     * Maps a raw row read by CentrHarmId onto a fixed 11-column layout. The indexes 0..10 must
     * match the order used in convertRow.
     */
    private static class THarmUdrRowConverter implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap columns) {
            UdrColumnMap result = UdrFactory.createColumnMap();
            result.put("HarmId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
            result.put("HarmTyp", new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));
            result.put("Nazwa", new TUdrColumnMapItem(2, UdrStruct.FieldType.STRING));
            result.put("Opcje", new TUdrColumnMapItem(3, UdrStruct.FieldType.STRING));
            result.put("Aktywny", new TUdrColumnMapItem(4, UdrStruct.FieldType.INTEGER));
            result.put("Uwzgledniony", new TUdrColumnMapItem(5, UdrStruct.FieldType.INTEGER));
            result.put("Zmiana", new TUdrColumnMapItem(6, UdrStruct.FieldType.DATE));
            result.put("PolId", new TUdrColumnMapItem(7, UdrStruct.FieldType.INTEGER));
            result.put("CentrHarmId", new TUdrColumnMapItem(8, UdrStruct.FieldType.INTEGER));
            result.put("WaznyOd", new TUdrColumnMapItem(9, UdrStruct.FieldType.DATE));
            result.put("WaznyDo", new TUdrColumnMapItem(10, UdrStruct.FieldType.DATE));
            return result;
        }

        @Override
        public Object[] convertRow(UdrColumnMap columns, Object[] row) throws UdrException {
            // The array length must equal the number of columns declared in convertColumnMap (11).
            // Adding a field means changing both places.
            Object[] result = new Object[11];

            // Key ids go through getKeyIdAsInt, so HarmId comes out as an int whatever numeric
            // type the driver returns. The other integer columns are cast directly.
            result[0] = UdrFactory.getKeyIdAsInt(row[columns.get("HarmId").getColumnNumber()]);
            result[1] = (Integer) row[columns.get("HarmTyp").getColumnNumber()];
            result[2] = (String) row[columns.get("Nazwa").getColumnNumber()];
            result[3] = (String) row[columns.get("Opcje").getColumnNumber()];
            result[4] = (Integer) row[columns.get("Aktywny").getColumnNumber()];
            result[5] = (Integer) row[columns.get("Uwzgledniony").getColumnNumber()];
            result[6] = (java.sql.Date) row[columns.get("Zmiana").getColumnNumber()];
            // PolId and CentrHarmId may be null in the table. They are checked before conversion
            // so that getKeyIdAsInt never receives a null.
            if (row[columns.get("PolId").getColumnNumber()] == null) {
                result[7] = null;
            } else {
                result[7] = UdrFactory.getKeyIdAsInt(row[columns.get("PolId").getColumnNumber()]);
            }
            if (row[columns.get("CentrHarmId").getColumnNumber()] == null) {
                result[8] = null;
            } else {
                result[8] = UdrFactory.getKeyIdAsInt(row[columns.get("CentrHarmId").getColumnNumber()]);
            }
            result[9] = (java.sql.Date) row[columns.get("WaznyOd").getColumnNumber()];
            result[10] = (java.sql.Date) row[columns.get("WaznyDo").getColumnNumber()];
            return result;
        }

    }

    ///<summary>Rodzaje harmonogramów</summary>
    /**
     * Zmiana parametryczna
     */
    public static final int TPCMHarmTypWpisu_htwZmiana = 0;
    /**
     * Promocja
     */
    public static final int TPCMHarmTypWpisu_htwPromocja = 1;
    /**
     * Zmiana ceny zakupu
     */
    public static final int TPCMHarmTypWpisu_htwCenaZak = 2;
    /**
     * Promocja zakupowa
     */
    public static final int TPCMHarmTypWpisu_htwPromocjaZak = 3;

    ///<summary>Stany uwzglednienia wpisu harmonogramu</summary>
    /**
     * Harmonogram czeka na uwzglêdnienie
     */
    public static final int TPCMHarmUwzglednienieWpisu_huwNieuwzgledniony = 0;
    /**
     * Trwa wykonywanie
     */
    public static final int TPCMHarmUwzglednienieWpisu_huwTrwa = 1;
    /**
     * Dane uwzglêdnione
     */
    public static final int TPCMHarmUwzglednienieWpisu_huwUwzgledniony = 2;

    ///<summary>Tworzy nowy pusty wpis harmonogramu</summary>
    public Pcm72HarmWpis() {
        super();
        // An empty struct still gets every declared field created, so the setters work on a fresh
        // object.
        updateStructure(new TBasicUdrStruct());
    }

    /**
     * Tworzy struktury rekordu bazodanowego na podstawie wczytanego z bazy
     * danych zestawu danych
     *
     * @param struct Zestaw danych (struktura) z odczytanym rekordem
     */
    public Pcm72HarmWpis(UdrStruct struct) {
        super();
        updateStructure(struct);
    }

    ///<summary>Identyfikator wpusu harmonogramu</summary>
    public void setHarmId(Integer value) {
        setInteger("HarmId", value);
    }

    ///<summary>Identyfikator wpusu harmonogramu</summary>
    public Integer getHarmId() {
        return getInteger("HarmId");
    }

    ///<summary>Rodzaj harmonogramu</summary>
    public void setHarmTyp(int value) {
        setInteger("HarmTyp", value);
    }

    ///<summary>Rodzaj harmonogramu</summary>
    public int getHarmTyp() {
        // The return type is primitive int, so a null HarmTyp would fail on unboxing. The same
        // holds for getAktywny and getUwzgledniony.
        return getInteger("HarmTyp");
    }

    ///<summary>Nazwa harmonogramu</summary>
    public void setNazwa(String value) {
        setString("Nazwa", value);
    }

    ///<summary>Nazwa harmonogramu</summary>
    public String getNazwa() {
        return getString("Nazwa");
    }

    ///<summary>Opcje harmonogramu</summary>
    public void setOpcje(String value) {
        setString("Opcje", value);
    }

    ///<summary>Opcje harmonogramu</summary>
    public String getOpcje() {
        return getString("Opcje");
    }

    ///<summary>Czy harmonogram jest aktywny</summary>
    public void setAktywny(int value) {
        setInteger("Aktywny", value);
    }

    ///<summary>Czy harmonogram jest aktywny</summary>
    public int getAktywny() {
        return getInteger("Aktywny");
    }

    ///<summary>Stan uwzglednienia wpisu harmonogramu</summary>
    public void setUwzgledniony(int value) {
        setInteger("Uwzgledniony", value);
    }

    ///<summary>Stan uwzglednienia wpisu harmonogramu</summary>
    public int getUwzgledniony() {
        return getInteger("Uwzgledniony");
    }

    ///<summary>Data i czas ostatniej zmiany wpisu harmonogramu</summary>
    public void setZmiana(IDateTime value) {
        setDateTime("Zmiana", value);
    }

    ///<summary>Data i czas ostatniej zmiany wpisu harmonogramu</summary>
    public IDateTime getZmiana() {
        return getDateTime("Zmiana");
    }

    ///<summary>Identyfikator PolId wpisu</summary>
    public void setPolId(Integer value) {
        setInteger("PolId", value);
    }

    ///<summary>Identyfikator PolId wpisu</summary>
    public Integer getPolId() {
        return getInteger("PolId");
    }

    ///<summary>Identyfikator wpusu harmonogramu Centrali</summary>
    public void setCentrHarmId(int value) {
        setInteger("CentrHarmId", value);
    }

    ///<summary>Identyfikator wpusu harmonogramu Centrali</summary>
    public Integer getCentrHarmId() {
        // CentrHarmId can be null in the database (see convertRow); it is then returned as null.
        return getInteger("CentrHarmId");
    }

    ///<summary>Data od kiedy wpis harmonogramu jest wa¿ny</summary>
    public void setWaznyOd(IDateTime value) {
        setDateTime("WaznyOd", value);
    }

    ///<summary>Data od kiedy wpis harmonogramu jest wa¿ny</summary>
    public IDateTime getWaznyOd() {
        return getDateTime("WaznyOd");
    }

    ///<summary>Data do kiedy wpis harmonogramu jest wa¿ny</summary>
    public void setWaznyDo(IDateTime value) {
        setDateTime("WaznyDo", value);
    }

    ///<summary>Data do kiedy wpis harmonogramu jest wa¿ny</summary>
    public IDateTime getWaznyDo() {
        return getDateTime("WaznyDo");
    }

    /**
     * Uaktualnia strukturê rekordu, gdy wczytywane dane nie s± zgodne z
     * automatycznie tworzonymi polami zadeklarowanymi w klasie
     *
     * @param struct Zestaw danych (struktura) z odczytanym rekordem
     */
    private void updateStructure(UdrStruct struct) {
        // Replaces the whole field map, so any earlier values are dropped. Each put reads its
        // value from struct by field name.
        elements = new HashMap<>();
        putInteger("HarmId", struct);
        putInteger("HarmTyp", struct);
        putString("Nazwa", struct);
        putString("Opcje", struct);
        putInteger("Aktywny", struct);
        putInteger("Uwzgledniony", struct);
        putDateTime("Zmiana", struct);
        putInteger("PolId", struct);
        putInteger("CentrHarmId", struct);
        putDateTime("WaznyOd", struct);
        putDateTime("WaznyDo", struct);
        // Marks the record as changed right after building it, so even a record just read from the
        // database counts as changed until store succeeds.
        super.setChangeFlag();
    }

    ///<summary>Zwraca wpis harmonogramu na podstawie identyfikatora Centrali, gdy takiego nie znajdzie zwraca NULL</summary>
    public static Pcm72HarmWpis readByCentrId(ISqlDbResource resource, Integer centrHarmId, boolean releaseResource) throws Exception {
        Pcm72HarmWpis result = null;
        try {
            // Returns a single record. If several rows share the CentrHarmId, only the one
            // returned first by readStructOrNull is used.
            String sqltxt = "select * from HarmWpis where CentrHarmId = :dCentrHarmId";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dCentrHarmId", centrHarmId));

            UdrStruct s = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sqltxt, params, new THarmUdrRowConverter(), false);
            if (s != null) {
                result = new Pcm72HarmWpis(s);
            }
        } catch (Throwable E) {
            // Every failure, including Errors, is rethrown as a plain Exception carrying the
            // original as its cause.
            throw new Exception(E.getMessage(), E);
        } finally {
            // The resource is released after success or failure whenever releaseResource is true.
            // The caller must not use it afterwards.
            if (releaseResource) {
                resource.release();
            }
        }
        return result;
    }

    ///<summary>Aktywuje wpis harmonogramu</summary>
    public static void aktywujHarmWPis(ISqlDbResource resource, Integer harmId, boolean releaseResource) throws Exception {
        try {
            // Sets Aktywny to 1 and stamps Zmiana with the server time via getdate(). A HarmId
            // with no matching row changes nothing and raises no error.
            String sqltxt = "update HarmWpis set Aktywny = 1, Zmiana = getdate() where HarmId = :dHarmId";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dHarmId", harmId));

            TSqlDbNamedFactory.write(resource, sqltxt, params, "", false);
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }

    ///<summary>Zapisuje zmiany w wierszu bazy danych wykonuj±c odpowiednie
    /// sql-a</summary>
    ///<param name="checkExisting">Je¿eli wartoœæ jest ustawiona na true
    /// sprawdzane jest czy wiersz nale¿y wpierw dodaæ czy zaktualizowaæ</param>
    public void store(boolean checkExisting, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
        // checker turns true only when a row with this HarmId already exists. Then the write is an
        // UPDATE; otherwise it is an INSERT.
        Boolean checker = false;
        int id = -1;
        try {
            if (checkExisting) {
                // najpierw sprawdzenie czy dane istniej±
                ArrayList params = prepareParams(false);
                String sqltxt = "select HarmId from " + tblName
                        + " where HarmId = :dHarmId";
                // A null HarmId skips the lookup and goes straight to the insert path.
                if (getHarmId() != null) {
                    if (TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sqltxt, params, null, false) != null) {
                        checker = true;
                    }
                }
                if (checker) {
                    // Reuses the lookup params, built with prepareParams(false), for the update.
                    // Istw and JM use prepareParams(true) here instead.
                    TSqlDbNamedFactory.write(resource, prepareUpdateSql(true, tblName, idFlds, getdatetab), params, "", false);

                } else {
                    // insert
                    id = TSqlDbNamedFactory.write(resource, prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds), prepareParams(false), resource.getLastAddedIdSql(), false);
                    // -1 means no generated id came back. In that case HarmId keeps its previous
                    // value.
                    if (id != -1) {
                        setHarmId(id);
                    }
                }
            } else { // bez sprawdzenia daj insert
                id = TSqlDbNamedFactory.write(resource, prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds), prepareParams(false), resource.getLastAddedIdSql(), false);
                if (id != -1) {
                    setHarmId(id);
                }
            }
            // Reached only if the write did not throw, so a failed store leaves the record marked
            // as changed.
            clearChangeFlag();
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }

    /**
     * Zwraca kopiê wszystkich wartoœci rekodow z sql-ka
     *
     * @return Nowy obiekt - kopia istniej±cego
     */
    @Override
    public Object clone() {
        // A fresh instance is created first so its elements map has every field. copyTo then fills
        // that map with this record's values.
        Pcm72HarmWpis newWpis = new Pcm72HarmWpis();
        super.copyTo(newWpis.elements);
        return newWpis;
    }
}
