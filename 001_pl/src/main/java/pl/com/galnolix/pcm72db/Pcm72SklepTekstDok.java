/*
 * Holds one text entry of a shop document in an SqlDbTable field map, keyed by shop, document and
 * a Znaczenie number, with the text in Tekst. Constructors build the four-field layout through
 * updateStructure, and accessors read and write fields by column name. wczytajTeksty returns the
 * Znaczenie and Tekst of every row of one document, and usunTekst deletes a single entry by its
 * full key. store writes the current instance, as an update when its key already exists in the
 * table or as an insert otherwise.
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

/**
 * Klasa reprezentująca tabelę SklepTekstDok.
 */
public class Pcm72SklepTekstDok extends SqlDbTable {

    /**
     * Nazwy pól identyfikujących tabelę SklepTekstDok.
     */
    private String[] idFlds = {"SklepId", "SklepDokId", "Znaczenie"};
    /**
     * Zapytanie sql do wstawiania do tabeli SklepTekstDok.
     */
    private String sqlInsert = "insert into SklepTekstDok " +
            "(SklepId, SklepDokId, Znaczenie, Tekst) " +
            "values (:dSklepId, :dSklepDokId, :dZnaczenie, :dTekst)";

    /**
     * Konstruktor tworzący pustą tabelę SklepTekstDok, odpowiednio zdefiniowaną
     */
    public Pcm72SklepTekstDok() {
        // The source is an empty TBasicUdrStruct, so no field starts from a database row.
        updateStructure(new TBasicUdrStruct());
    }

    /**
     * Konstruktor tworzący tabelę SklepTekstDok, odpowiednio zdefiniowaną
     * @param udrStruct
     */
    public Pcm72SklepTekstDok(UdrStruct udrStruct) {
        updateStructure(udrStruct);
    }


    /**
     * Sklep Id.
     * @param value
     */
    public void setSklepId(int value) {
        // Accessors use column names that must match the keys registered in updateStructure and
        // the placeholders in sqlInsert.
        setInteger("SklepId", value);
    }

    public int getSklepId() {
        return getInteger("SklepId");
    }

    /**
     * Dokument Id.
     * @param value
     */
    public void setSklepDokId(int value) {
        setInteger("SklepDokId", value);
    }

    public int getSklepDokId() {
        return getInteger("SklepDokId");
    }

    /**
     * Znaczenie.
     * @param value
     */
    public void setZnaczenie(int value) {
        setInteger("Znaczenie", value);
    }

    public int getZnaczenie() {
        return getInteger("Znaczenie");
    }

    /**
     * Tekst.
     * @param value
     */
    public void setTekst(String value) {
        // Tekst is the only string field, set and read through setString and getString.
        setString("Tekst", value);
    }

    public String getTekst() {
        return getString("Tekst");
    }

    /**
     * Uaktualnienie struktury mapy
     * @param udrStruct
     */
    protected void updateStructure(UdrStruct udrStruct) {
        // Replacing elements discards any earlier fields; each put call registers one column and
        // reads it from udrStruct.
        elements = new HashMap<>();
        putInteger("SklepId", udrStruct);
        putInteger("SklepDokId", udrStruct);
        putInteger("Znaczenie", udrStruct);
        putString("Tekst", udrStruct);
        super.setChangeFlag();
    }

    /**
     * Wczytuje wszystkie Teksty dla dokumentu o podanym identyfikatorze
     * @param res handle do bazy
     * @param sklepId identyfikator sklepu
     * @param sklepDokId identyfikator dokumentu
     * @param releaseResource
     * @return iterator z wierszami tekstów
     * @throws ESqlDbException
     */
    public static UdrClosableIterator wczytajTeksty(
            ISqlDbResource res, int sklepId, int sklepDokId, boolean releaseResource)
            throws ESqlDbException {
        // Only Znaczenie and Tekst are selected because the where clause already fixes shop and
        // document.
        String sql = "select Znaczenie, Tekst " +
                "from SklepTekstDok " +
                "where SklepId = :dSklepId and SklepDokId = :dSklepDokId";
        // Parameter names are the SQL placeholders without the leading colon.
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
        params.add(TSqlDbNamedFactory.createParam("dSklepDokId", sklepDokId));
        // No row converter is given, and releaseResource is forwarded unchanged to the factory.
        return TSqlDbNamedFactory.readIteratorWithRowConv(res, sql, params, null,
                releaseResource);
    }


    /**
     * Usunięcie tekstu dokumentu
     * @param res
     * @param sklepId
     * @param sklepDokId
     * @param znaczenie
     * @param releaseResource
     * @throws ESqlDbException
     */
    public static void usunTekst(
            ISqlDbResource res, int sklepId, int sklepDokId,
            int znaczenie, boolean releaseResource) throws ESqlDbException {
        // All three key columns are matched, so other texts of the same document are kept.
        String sql = "delete from SklepTekstDok where SklepId = :dSklepId" +
                " and SklepDokId = :dSklepDokId and Znaczenie = :dZnaczenie";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
        params.add(TSqlDbNamedFactory.createParam("dSklepDokId", sklepDokId));
        params.add(TSqlDbNamedFactory.createParam("dZnaczenie", znaczenie));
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
        try {
            if (update) {
                String sqlToCheck = "select SklepDokId " +
                        "from SklepTekstDok " +
                        "where SklepId = :dSklepId and SklepDokId = :dSklepDokId " +
                        "and Znaczenie = :dZnaczenie";
                // Parameters from prepareParams(false) bind the three key placeholders. A non-null
                // result means the row exists, and passing false for release keeps res open for
                // the write.
                boolean alreadyExists = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, sqlToCheck,
                        prepareParams(false), null, false) != null;
                // With SklepId 1, SklepDokId 5 and Znaczenie 2, an existing row is updated by a
                // statement built with idFlds. Otherwise it is inserted, so update true also
                // covers new entries.
                if (alreadyExists) {
                    sql = prepareUpdateSql(true, "SklepTekstDok", idFlds);
                    // The update uses its own parameter list from prepareParams(true).
                    TSqlDbNamedFactory.write(res, sql, prepareParams(true),
                            "", false);
                } else {
                    TSqlDbNamedFactory.write(res, sqlInsert, prepareParams(false),
                            "", false);
                }

            } else {
                // With update false the insert runs directly, without the existence check.
                TSqlDbNamedFactory.write(res, sqlInsert, prepareParams(false),
                        "", false);
            }
        } finally {
            // The finally block releases res once, whether the write succeeded or threw, when the
            // caller asks for it.
            if (releaseResource) res.release();
        }
    }

}
