/*
 * Maps one row of the SklepRozlicza table onto an SqlDbTable field map. A row is a numbered
 * position (Kolejnosc) of a shop document, with two RozliczanySklep columns and a decimal
 * Rozliczenie. Both constructors build the same six-field layout through updateStructure, from an
 * empty struct or from a given UdrStruct, and the typed accessors then get and set fields by
 * column name. The static wczytaj and usun read or delete rows directly by key, while store writes
 * the current instance as an update or an insert. clone builds a new instance and fills its field
 * map through copyTo.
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
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Klasa reprezentująca tabelę SklepRozlicza.
 */
public class Pcm72SklepRozlicza extends SqlDbTable implements Cloneable {

    /**
     * Nazwy pól identyfikujących tabelę SklepRozlicza.
     */
    private String[] idFlds = {"SklepId", "SklepDokId", "Kolejnosc"};
    /**
     * Zapytanie sql do wstawiania do tabeli SklepRozlicza.
     */
    private String sqlInsert = "insert into SklepRozlicza " +
            "(SklepId, SklepDokId, Kolejnosc, RozliczanySklepId, RozliczanySklepDokId, Rozliczenie) " +
            " values (:dSklepId, :dSklepDokId, :dKolejnosc, :dRozliczanySklepId, :dRozliczanySklepDokId, " +
            ":dRozliczenie)";


    /**
     * Konstruktor tworzący pustą tabelę SklepRozlicza, odpowiednio zdefiniowaną
     */
    public Pcm72SklepRozlicza() {
        // The source is an empty TBasicUdrStruct, so the layout is built without values from any
        // database row.
        updateStructure(new TBasicUdrStruct());
    }

    /**
     * Konstruktor tworzący tabelę SklepRozlicza, odpowiednio zdefiniowaną
     * @param udrStruct
     */
    public Pcm72SklepRozlicza(UdrStruct udrStruct) {
        updateStructure(udrStruct);
    }

    /**
     * Each accessor goes through setInteger or getInteger under a column name that must match a
     * key registered in updateStructure and a placeholder in sqlInsert.
     */
    public void setSklepId(int value) {
        setInteger("SklepId", value);
    }

    public int getSklepId() {
        return getInteger("SklepId");
    }

    public void setSklepDokId(int value) {
        setInteger("SklepDokId", value);
    }

    public int getSklepDokId() {
        return getInteger("SklepDokId");
    }

    public void setKolejnosc(int value) {
        setInteger("Kolejnosc", value);
    }

    public int getKolejnosc() {
        return getInteger("Kolejnosc");
    }

    /**
     * Wartosc typu Int.
     */
    public void setRozliczanySklepId(int value) {
        setInteger("RozliczanySklepId", value);
    }

    public int getRozliczanySklepId() {
        return getInteger("RozliczanySklepId");
    }

    public void setRozliczanySklepDokId(int value) {
        setInteger("RozliczanySklepDokId", value);
    }

    public int getRozliczanySklepDokId() {
        return getInteger("RozliczanySklepDokId");
    }

    /**
     * Wartość rozliczona
     */
    public void setRozliczenie(INumber value) {
        // Rozliczenie is the only decimal field, stored and read as an INumber through setDecimal
        // and getDecimal.
        setDecimal("Rozliczenie", value);
    }

    public INumber getRozliczenie() {
        return getDecimal("Rozliczenie");
    }

    /**
     * Uaktualnienie struktury mapy
     * @param udrStruct
     */
    private void updateStructure(UdrStruct udrStruct) {
        // Replacing elements discards any earlier fields; each put call then registers one column
        // and reads it from udrStruct.
        elements = new HashMap<>();
        putInteger("SklepId", udrStruct);
        putInteger("SklepDokId", udrStruct);
        putInteger("Kolejnosc", udrStruct);
        putInteger("RozliczanySklepId", udrStruct);
        putInteger("RozliczanySklepDokId", udrStruct);
        putDecimal("Rozliczenie", udrStruct);
        // The change flag set here stays on until store clears it after a write that did not
        // throw.
        super.setChangeFlag();
    }

    /**
     * Wczytanie wszystkich pozycji rozliczenia dla dokumentu sklepu
     * @param res
     * @param sklepId
     * @param sklepDokId
     * @param releaseResource
     * @return
     * @throws ESqlDbException
     */
    public static UdrClosableIterator wczytaj(
            ISqlDbResource res, int sklepId, int sklepDokId,
            boolean releaseResource) throws ESqlDbException {
        // SklepId and SklepDokId are left out of the select list because the where clause already
        // fixes both.
        String sql = "select Kolejnosc, RozliczanySklepId, RozliczanySklepDokId, Rozliczenie " +
                " from SklepRozlicza where SklepId = :dSklepId and SklepDokId = :dSklepDokId";
        // Parameter names are the SQL placeholders without the leading colon.
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
        params.add(TSqlDbNamedFactory.createParam("dSklepDokId", sklepDokId));
        // No row converter is given, and the caller's releaseResource flag is forwarded unchanged.
        return TSqlDbNamedFactory.readIteratorWithRowConv(res, sql, params, null,
                releaseResource);
    }


    /**
     * Usuwanie pozycji rozliczenia
     * @param res
     * @param sklepId
     * @param sklepDokId
     * @param kolejnosc
     * @param releaseResource
     * @throws ESqlDbException
     */
    public static void usun(
            ISqlDbResource res, int sklepId, int sklepDokId, int kolejnosc, boolean releaseResource)
            throws ESqlDbException {
        // The delete filters on all three key columns, so other positions of the same document are
        // kept.
        String sql = "delete from SklepRozlicza where SklepId = :dSklepId" +
                " and SklepDokId = :dSklepDokId and Kolejnosc = :dKolejnosc";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
        params.add(TSqlDbNamedFactory.createParam("dSklepDokId", sklepDokId));
        params.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));
        TSqlDbNamedFactory.write(res, sql, params, "", releaseResource);
    }

    /**
     * Zapis danych
     * @param update
     * @param res
     * @param releaseResource
     * @throws ESqlDbException
     */
    public void store(boolean update, ISqlDbResource res, boolean releaseResource)
            throws ESqlDbException {
        String sql;
        ArrayList params;
        try {
            if (update) {
                // These parameters come from prepareParams(false) and serve both the existence
                // check and the insert below.
                params = prepareParams(false);

                String sqlToCheck = "select SklepDokId from SklepRozlicza " +
                        "where SklepId = :dSklepId " +
                        "and SklepDokId = :dSklepDokId and Kolejnosc = :dKolejnosc";
                // A non-null result means a row with this SklepId, SklepDokId and Kolejnosc
                // exists. The call passes false for release so res stays open for the write that
                // follows.
                boolean alreadyExists = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, sqlToCheck,
                        params, null, false) != null;

                // With SklepId 1, SklepDokId 5 and Kolejnosc 2, an existing row is rewritten by an
                // update built with idFlds and otherwise the record is inserted. As a result,
                // update true also handles records not yet in the table.
                if (alreadyExists) {
                    sql = prepareUpdateSql(true, "SklepRozlicza", idFlds);
                    // The update statement gets its own parameter list from prepareParams(true),
                    // not the list used for the check.
                    TSqlDbNamedFactory.write(res, sql, prepareParams(true),
                            "", false);
                } else {
                    TSqlDbNamedFactory.write(res, sqlInsert, params,
                            "", false);
                }

            } else {
                // With update false the insert runs at once, without the existence check.
                TSqlDbNamedFactory.write(res, sqlInsert, prepareParams(false),
                        "", false);
            }
            // This is reached only when the write did not throw, so a failed store leaves the
            // change flag set.
            clearChangeFlag();
        } finally {
            // This runs on success and on exception alike, releasing res once here when the caller
            // asks for it.
            if (releaseResource) res.release();
        }
    }

    /**
     * Implementation of cloneable interface
     * @return
     */
    @Override
    public Object clone() {
        // The new instance already has the full layout, and copyTo then puts this object's values
        // into its map.
        Pcm72SklepRozlicza result = new Pcm72SklepRozlicza();
        copyTo(result.elements);
        return result;
    }


}
