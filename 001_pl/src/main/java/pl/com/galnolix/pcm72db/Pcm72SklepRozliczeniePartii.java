/*
 * Maps one row of the SklepRozlPartii table onto an SqlDbTable field map. Within one shop, a row
 * joins a document position held in the Roz columns to one held in the Prt columns and carries a
 * decimal Rozliczenie. Constructors build the six-field layout with updateStructure, and the
 * accessors work by column name. The two static deletes remove rows by either side, the Roz
 * document and position or the Prt document and position. store writes the instance, updating when
 * a row with the full five-column key exists and inserting otherwise, and clone copies the field
 * values into a new instance.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Klasa reprezentująca tabelę rozliczeń partii.
 */
public class Pcm72SklepRozliczeniePartii extends SqlDbTable implements Cloneable {

    /**
     * Nazwy pól identyfikujących tabelę rozliczeń partii.
     */
    private String[] idFlds =
            {"SklepId", "RozSklepDokId", "RozKolejnosc", "PrtSklepDokId", "PrtKolejnosc"};
    /**
     * Zapytanie sql do wstawiania do tabeli rozliczeń partii.
     */
    private String sqlInsert = "insert into SklepRozlPartii " +
            "(SklepId, RozSklepDokId, RozKolejnosc, PrtSklepDokId, PrtKolejnosc, Rozliczenie) " +
            " values (:dSklepId, :dRozSklepDokId, :dRozKolejnosc, :dPrtSklepDokId, :dPrtKolejnosc, " +
            ":dRozliczenie)";


    /**
     * Konstruktor tworzący pustą tabelę rozliczeń partii, odpowiednio zdefiniowaną
     */
    public Pcm72SklepRozliczeniePartii() {
        // The source is an empty TBasicUdrStruct, so no field is taken from a database row.
        updateStructure(new TBasicUdrStruct());
    }

    /**
     * Konstruktor tworzący tabelę rozliczeń partii, odpowiednio zdefiniowaną
     * @param udrStruct
     */
    public Pcm72SklepRozliczeniePartii(UdrStruct udrStruct) {
        updateStructure(udrStruct);
    }

    /**
     * Each accessor uses a column name that must match a key registered in updateStructure and a
     * placeholder in sqlInsert.
     */
    public void setSklepId(int value) {
        setInteger("SklepId", value);
    }

    public int getSklepId() {
        return getInteger("SklepId");
    }

    public void setRozSklepDokId(int value) {
        setInteger("RozSklepDokId", value);
    }

    public int getRozSklepDokId() {
        return getInteger("RozSklepDokId");
    }

    public void setRozKolejnosc(int value) {
        setInteger("RozKolejnosc", value);
    }

    public int getRozKolejnosc() {
        return getInteger("RozKolejnosc");
    }

    /**
     * Wartosc typu Int.
     */
    public void setPrtSklepDokId(int value) {
        setInteger("PrtSklepDokId", value);
    }

    public int getPrtSklepDokId() {
        return getInteger("PrtSklepDokId");
    }

    public void setPrtKolejnosc(int value) {
        setInteger("PrtKolejnosc", value);
    }

    public int getPrtKolejnosc() {
        return getInteger("PrtKolejnosc");
    }

    /**
     * Wartość rozliczona
     */
    public void setRozliczenie(INumber value) {
        // Rozliczenie is the only decimal field, passed in and out as an INumber.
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
        // Replacing elements discards earlier fields; each put call registers one column and reads
        // it from udrStruct.
        elements = new HashMap<>();
        putInteger("SklepId", udrStruct);
        putInteger("RozSklepDokId", udrStruct);
        putInteger("RozKolejnosc", udrStruct);
        putInteger("PrtSklepDokId", udrStruct);
        putInteger("PrtKolejnosc", udrStruct);
        putDecimal("Rozliczenie", udrStruct);
        // The flag set here is cleared by store only after a write that did not throw.
        super.setChangeFlag();
    }


    /**
     * Usuwanie pozycji rozliczenia wskazanych przez dokument rozliczający
     * @param res
     * @param sklepId
     * @param sklepDokId
     * @param kolejnosc
     * @param releaseResource
     * @throws ESqlDbException
     */
    public static void usunPozycjeRoz(
            ISqlDbResource res, int sklepId, int sklepDokId, int kolejnosc, boolean releaseResource)
            throws ESqlDbException {
        // Only the Roz side of the key is matched, so every row tied to this position is deleted
        // whatever its Prt columns hold.
        String sql = "delete from SklepRozlPartii where SklepId = :dSklepId" +
                " and RozSklepDokId = :dSklepDokId and RozKolejnosc = :dKolejnosc";
        // The generic placeholders :dSklepDokId and :dKolejnosc are bound here to the
        // RozSklepDokId and RozKolejnosc columns.
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
        params.add(TSqlDbNamedFactory.createParam("dSklepDokId", sklepDokId));
        params.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));
        TSqlDbNamedFactory.write(res, sql, params, "", releaseResource);
    }


    /**
     * Usuwanie pozycji rozliczenia wskazanych przez dokument partii
     * @param res
     * @param sklepId
     * @param sklepDokId
     * @param kolejnosc
     * @param releaseResource
     * @throws ESqlDbException
     */
    public static void usunPozycjePrt(
            ISqlDbResource res, int sklepId, int sklepDokId, int kolejnosc, boolean releaseResource)
            throws ESqlDbException {
        // This has the same shape as usunPozycjeRoz but filters on PrtSklepDokId and PrtKolejnosc.
        // It removes every row tied to the given position from the Prt side.
        String sql = "delete from SklepRozlPartii where SklepId = :dSklepId" +
                " and PrtSklepDokId = :dSklepDokId and PrtKolejnosc = :dKolejnosc";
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
     * @param journal
     * @throws ESqlDbException
     */
    public void store(boolean update, ISqlDbResource res, boolean releaseResource, IEventJournal journal)
            throws ESqlDbException {
        String sql;
        ArrayList params;
        try {
            if (update) {
                // A single list from prepareParams(true) feeds both the existence check and the
                // update.
                params = prepareParams(true);

                String sqlToCheck = "select RozSklepDokId from SklepRozlPartii " +
                        "where SklepId = :dSklepId " +
                        "and RozSklepDokId = :dRozSklepDokId and RozKolejnosc = :dRozKolejnosc" +
                        " and PrtSklepDokId = :dPrtSklepDokId and PrtKolejnosc = :dPrtKolejnosc";
                // A non-null result means a row with all five key values exists. Passing false for
                // release keeps res open for the write that follows.
                boolean alreadyExists = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, sqlToCheck,
                        params, null, false) != null;

                // With SklepId 1, Roz document 5 position 1 and Prt document 9 position 3, an
                // existing row is updated through a statement built with idFlds. Otherwise a new
                // row is inserted.
                if (alreadyExists) {
                    sql = prepareUpdateSql(true, "SklepRozlPartii", idFlds);
                    TSqlDbNamedFactory.write(res, sql, params,
                            "", false);
                } else {
                    // The insert builds its own parameters with prepareParams(false).
                    TSqlDbNamedFactory.write(res, sqlInsert, prepareParams(false),
                            "", false);
                }

            } else {
                // With update false the check is skipped and the row is inserted directly.
                TSqlDbNamedFactory.write(res, sqlInsert, prepareParams(false),
                        "", false);
            }
            // This is reached only when no write threw, so a failed store keeps the change flag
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
        // The fresh instance has the full layout, and copyTo fills its map with this object's
        // values.
        Pcm72SklepRozliczeniePartii result = new Pcm72SklepRozliczeniePartii();
        copyTo(result.elements);
        return result;
    }


}
