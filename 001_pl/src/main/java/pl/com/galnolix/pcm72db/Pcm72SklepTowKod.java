/*
 * Maps one row of SklepTowKod onto an SqlDbTable field map. A row is a code (Kod) of a shop
 * article, keyed by shop, article and position, with TypKodu, Skrot, PoziomCen, PrefPLU and a
 * decimal IleWKodzie. Constructors build the layout with updateStructure, which also fills in 0
 * when the source has no TypKodu. wczytajKodyTowaru lists the positions of one article through the
 * private row converter, and usunKod deletes one code. store updates or inserts the instance using
 * statements built from tblName, and clone copies the field values into a new instance.
 */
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
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Klasa reprezentująca tabelę SklepTowKod.
 */
public class Pcm72SklepTowKod extends SqlDbTable implements Cloneable {

    /** Nazwy pol identyfikujących tabelę SklepTowKod.*/
    private String[] idFlds = {"SklepId", "SklepTowId", "Kolejnosc"};

    /**
     * tblName supplies the table name for the existence check, the update and the insert in store;
     * the static methods spell the name out in their own SQL.
     */
    private String tblName = "SklepTowKod";

    /**
     * konstruktor tworzący pustą tabelę SklepTowKod
     */
    public Pcm72SklepTowKod() {
        // The source is an empty TBasicUdrStruct, so no field starts from a database row.
        updateStructure(new TBasicUdrStruct());
    }

    /**
     * konstruktor tworzący tabelę SklepTowKod
     * @param udrStruct
     */
    public Pcm72SklepTowKod(UdrStruct udrStruct) {
        updateStructure(udrStruct);
    }


    /**
     * Identyfikator sklepu
     * @param value wartosc
     */
    public void setSklepId(int value) {
        // Each accessor uses a column name that must match a key registered in updateStructure.
        setInteger("SklepId", value);
    }
    public int  getSklepId() {
        return getInteger("SklepId");
    }

    /**
     * Identyfikator towaru dla sklepu
     * @param value wartosc
     */
    public void setSklepTowId(int value) {
        setInteger("SklepTowId", value);
    }
    public int  getSklepTowId() {
        return getInteger("SklepTowId");
    }

    /**
     * Identyfikator pozycji dodatkowych kodów dla towaru
     * @param value wartosc
     */
    public void setKolejnosc(int value) {
        setInteger("Kolejnosc", value);
    }
    public int  getKolejnosc() {
        return getInteger("Kolejnosc");
    }

    /**
     * Dodatkowy kod
     * @param value wartosc
     */
    public void setKod(String value) {
        setString("Kod", value);
    }
    public String  getKod() {
        return getString("Kod");
    }

    /**
     * Typ kodu
     * @param value wartosc
     */
    public void setTypKodu(int value) {
        // updateStructure fills in 0 when the source struct lacks TypKodu, so a freshly built
        // instance always has a value here.
        setInteger("TypKodu", value);
    }
    public int  getTypKodu() {
        return getInteger("TypKodu");
    }

    /**
     * Skrot nazwy towaru
     * @param value wartosc
     */
    public void setSkrot(String value) {
        setString("Skrot", value);
    }
    public String getSkrot() {
        return getString("Skrot");
    }

    /** Poziom cen.*/
    public void setPoziomCen(int value) {
        setInteger("PoziomCen", value);
    }
    public int getPoziomCen() {
        return getInteger("PoziomCen");
    }

    /** Preferowany PLU.*/
    public void setPrefPLU(int value) {
        setInteger("PrefPLU", value);
    }
    public int getPrefPLU() {
        return getInteger("PrefPLU");
    }

    /** Ilość w kodzie.*/
    public void setIleWKodzie(INumber value) {
        // IleWKodzie is the only decimal field and is passed as an INumber.
        setDecimal("IleWKodzie", value);
    }
    public INumber getIleWKodzie() {
        return getDecimal("IleWKodzie");
    }


    /**
     * Uaktualnienie struktury mapy udrStruct.
     * @param udrStruct struktura danych dla tabeli SklepTowKod
     */
    private void updateStructure(UdrStruct udrStruct) {
        // Replacing elements discards earlier fields; each put call registers one column and reads
        // it from udrStruct.
        elements = new HashMap<>();
        putInteger("SklepId", udrStruct);
        putInteger("SklepTowId", udrStruct);
        putInteger("Kolejnosc", udrStruct);
        putString("Kod", udrStruct);
        putInteger("TypKodu", udrStruct);
        // brak typu kodu w strukturze - domyślnie 0
        if (getInteger("TypKodu") == null) {
            // The check runs right after TypKodu is put, so it sees only what the source supplied.
            // For example, a struct without a TypKodu column ends up with 0.
            setInteger("TypKodu", 0);
        }
        putString("Skrot", udrStruct);
        putInteger("PoziomCen", udrStruct);
        putInteger("PrefPLU", udrStruct);
        putDecimal("IleWKodzie", udrStruct);
        // The change flag set here is cleared by store after a write that did not throw.
        super.setChangeFlag();
    }

    /**
     * Wczytuje wszystkie kody dla towaru o podanym identyfikatorze
     * @param res handle do bazy
     * @param sklepId identyfikator sklepu
     * @param sklepTowId
     * @param releaseResource
     * @return iterator z wierszami kodów
     * @throws ESqlDbException
     */
    public static UdrClosableIterator wczytajKodyTowaru(
            ISqlDbResource res, int sklepId, int sklepTowId, boolean releaseResource)
            throws ESqlDbException {
        // Only SklepTowId and Kolejnosc are selected, the two columns TKodDodUdrRowConverter
        // reads. Each row therefore names a code position of the article, not the code text.
        String sql = "select SklepTowId, Kolejnosc from SklepTowKod " +
                "where SklepId = :dSklepId and SklepTowId = :dSklepTowId";
        // Parameter names are the SQL placeholders without the leading colon.
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
        params.add(TSqlDbNamedFactory.createParam("dSklepTowId", sklepTowId));
        // Each row is reshaped by the converter, and releaseResource is forwarded unchanged.
        return TSqlDbNamedFactory.readIteratorWithRowConv(res, sql, params,
                new TKodDodUdrRowConverter(),
                releaseResource);
    }


    /**
     * Usuniecie wskazanego kodu
     * @param res
     * @param sklepId
     * @param sklepTowId
     * @param kolejnosc
     * @throws ESqlDbException
     */
    public static void usunKod(
            ISqlDbResource res, int sklepId, int sklepTowId, int kolejnosc, boolean releaseResource)
            throws ESqlDbException {
        // The delete matches the full key, so other codes of the same article are kept.
        String sql = "delete from SklepTowKod where SklepId = :dSklepId" +
                " and SklepTowId = :dSklepTowId and Kolejnosc = :dKolejnosc";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
        params.add(TSqlDbNamedFactory.createParam("dSklepTowId", sklepTowId));
        params.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));
        TSqlDbNamedFactory.write(res, sql, params, "", releaseResource);
    }

    /**
     * Zapis zmian rekordu do bazy
     * @param update true jesli ma zostać wykonany update rekordu, w przeciwnym wypadku rekord zostanie
     * wstawiony
     * @param res
     */
    public void store(boolean update, ISqlDbResource res, boolean releaseResource)
            throws ESqlDbException {

        String sql;
        ArrayList params;
        try {
            if (update) {
                // One list from prepareParams(true) serves both the existence check and the
                // update.
                params = prepareParams(true);

                String sqlToCheck = "select SklepTowId from " + tblName +
                        " where SklepId = :dSklepId " +
                        "and SklepTowId = :dSklepTowId and Kolejnosc = :dKolejnosc";
                // A non-null result means a row with this SklepId, SklepTowId and Kolejnosc
                // exists. Passing false for release keeps res open for the write.
                boolean alreadyExists = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, sqlToCheck,
                        params, null, false) != null;

                // With SklepId 1, SklepTowId 40 and Kolejnosc 3, an existing row is updated
                // through a statement built with idFlds. Otherwise it is inserted.
                if (alreadyExists) {
                    sql = prepareUpdateSql(true, tblName, idFlds);
                    TSqlDbNamedFactory.write(res, sql, params,
                            "", false);
                } else {
                    // The insert text comes from prepareInsertSql(tblName), with its own
                    // parameters from prepareParams(false).
                    TSqlDbNamedFactory.write(res, prepareInsertSql(tblName), prepareParams(false),
                            "", false);
                }

            } else {
                // With update false the check is skipped and the row is inserted directly.
                TSqlDbNamedFactory.write(res, prepareInsertSql(tblName), prepareParams(false),
                        "", false);
            }
            // This is reached only when no write threw, so a failed store leaves the change flag
            // set.
            clearChangeFlag();
        } finally {
            // The finally block releases res once, on success or exception, when the caller asks
            // for it.
            if (releaseResource) res.release();
        }
    }

    /**
     * Implementation of cloneable interface
     * @return
     */
    @Override
    public Object clone() {
        // The new instance has the full layout, including the TypKodu default, before copyTo fills
        // its map with this object's values.
        Pcm72SklepTowKod result = new Pcm72SklepTowKod();
        copyTo(result.elements);
        return result;
    }


    /**
     * Reduces each result row to a two-element array holding SklepTowId and then Kolejnosc.
     */
    private static class TKodDodUdrRowConverter implements UdrRowConverter {


        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columnMap) {
            // The incoming map is ignored in favour of a fixed layout: SklepTowId at index 0 and
            // Kolejnosc at index 1, both INTEGER. These indexes must match the positions
            // convertRow writes.
            UdrRowConverter.UdrColumnMap newColumnMap = UdrFactory.createColumnMap();
            newColumnMap.put("SklepTowId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
            newColumnMap.put("Kolejnosc", new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));

            return newColumnMap;
        }

        @Override
        public Object[] convertRow(UdrRowConverter.UdrColumnMap columnMap, Object[] row) throws UdrException {
            // Source positions are looked up by name in columnMap, so the column order of the
            // select does not matter. For example, if Kolejnosc sits at column 1 of the raw row,
            // row[1] becomes result[1].
            Object result[] = new Object[2];
            // SklepTowId is passed through UdrFactory.getKeyIdAsInt, while Kolejnosc on the next
            // line is copied unchanged.
            result[0] = UdrFactory.getKeyIdAsInt(row[columnMap.get("SklepTowId").getColumnNumber()]);
            result[1] = row[columnMap.get("Kolejnosc").getColumnNumber()];
            return result;
        }

    }

}
