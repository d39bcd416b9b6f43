/*
 * Maps a SklepDokPunkty row onto SqlDbTable's named fields, with typed accessors for the key
 * columns SklepId, SklepDokId, Typ and Gdzie plus Kiedy and Kwota. Static helpers delete a
 * document's rows: all of them, those matching one full key, or those whose Gdzie equals
 * sdpGdzieCentrala. Another helper loads all rows of a document into a list, building each record
 * through the UdrStruct constructor. store writes a record with a fixed INSERT statement or, when
 * asked, checks the key first and then updates or inserts. Every helper takes a closeCnt flag and
 * either handles it in its own finally block or hands it on to write.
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
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72SklepDokPunkty extends SqlDbTable implements Cloneable {

    /**
     * Codes for the Gdzie column: sdpGdzieSklep is 0 and sdpGdzieCentrala is 1, and
     * usunPunktyCentralne filters on the latter.
     */
    public static int sdpGdzieSklep = 0;
    public static int sdpGdzieCentrala = 1;

    public Pcm72SklepDokPunkty() {
        super();
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72SklepDokPunkty(UdrStruct rs) {
        super();
        updateStructure(rs);
    }



    public void setSklepId(int newValue) {
        setInteger("SklepId", newValue);
    }

    public int getSklepId() {
        return getInteger("SklepId");
    }

    public void setSklepDokId(int newValue) {
        setInteger("SklepDokId", newValue);
    }

    public int getSklepDokId() {
        return getInteger("SklepDokId");
    }

    public void setTyp(int newValue) {
        setInteger("Typ", newValue);
    }

    public int getTyp() {
        return getInteger("Typ");
    }

    public void setGdzie(int newValue) {
        setInteger("Gdzie", newValue);
    }

    public int getGdzie() {
        return getInteger("Gdzie");
    }

    public void setKiedy(IDateTime newValue) {
        setDate("Kiedy", newValue);
    }

    public IDateTime getKiedy() {
        return getDate("Kiedy");
    }

    public void setKwota(INumber newValue) {
        setDecimal("Kwota", newValue);
    }

    public INumber getKwota() {
        return getDecimal("Kwota");
    }

    /**
     * Rebuilds the column map from rs and then calls setChangeFlag, so even a record just read
     * from the database starts out flagged until store clears the flag.
     */
    private void updateStructure(UdrStruct rs) {
        elements = new HashMap<>();
        putInteger("SklepId", rs);
        putInteger("SklepDokId", rs);
        putInteger("Typ", rs);
        putInteger("Gdzie", rs);
        putDate("Kiedy", rs);
        putDecimal("Kwota", rs);
        super.setChangeFlag();
    }

    /**
     * All four key columns; getIdAsHash and the update builder use them, and they match the WHERE
     * clauses of the existence select in store and of usun.
     */
    private String[] idFlds = { "SklepId", "SklepDokId", "Typ", "Gdzie" };
    /**
     * Fixed text that names all six columns, so adding a column to updateStructure also means
     * editing this statement; its placeholder names have to match what prepareParams(false)
     * produces.
     */
    private String sqlInsert = "insert into SklepDokPunkty (SklepId, SklepDokId, Typ, Gdzie, Kiedy, Kwota) "
            + " values (:dSklepId, :dSklepDokId, :dTyp, :dGdzie, :dKiedy, :dKwota)";

    /**
     * Removes every point row of one document, whatever its Typ and Gdzie.
     */
    public static void usunWszystkiePunkty(ISqlDbResource cnt, int sklepId,
            int sklepDokId, boolean closeCnt) throws ESqlDbException {
        String sql = "delete from SklepDokPunkty where SklepId = :dSklepId and SklepDokId = :dSklepDokId";
        ArrayList params = TSqlDbNamedFactory
                .createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
        params.add(TSqlDbNamedFactory.createParam("dSklepDokId", sklepDokId));
        TSqlDbNamedFactory.write(cnt, sql, params, "", closeCnt);
    }

    /**
     * Deletes the rows that match all four key columns, the same key that store checks before
     * choosing between update and insert.
     */
    public static void usun(ISqlDbResource cnt, int sklepId, int sklepDokId,
            int typ, int gdzie, boolean closeCnt) throws ESqlDbException {
        String sql = "delete from SklepDokPunkty where SklepId = :dSklepId and SklepDokId = :dSklepDokId and Typ = :dTyp and Gdzie = :dGdzie";
        ArrayList params = TSqlDbNamedFactory
                .createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
        params.add(TSqlDbNamedFactory.createParam("dSklepDokId", sklepDokId));
        params.add(TSqlDbNamedFactory.createParam("dTyp", typ));
        params.add(TSqlDbNamedFactory.createParam("dGdzie", gdzie));
        TSqlDbNamedFactory.write(cnt, sql, params, "", closeCnt);
    }

    /**
     * Deletes only rows with Gdzie equal to sdpGdzieCentrala (1); rows with any other Gdzie, such
     * as sdpGdzieSklep (0), are kept.
     */
    public static void usunPunktyCentralne(ISqlDbResource cnt, int sklepId,
            int sklepDokId, boolean closeCnt) throws ESqlDbException {
        String sql = "delete from SklepDokPunkty where SklepId = :dSklepId and SklepDokId = :dSklepDokId and Gdzie = :dGdzie";
        ArrayList params = TSqlDbNamedFactory
                .createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
        params.add(TSqlDbNamedFactory.createParam("dSklepDokId", sklepDokId));
        params.add(TSqlDbNamedFactory.createParam("dGdzie", sdpGdzieCentrala));
        TSqlDbNamedFactory.write(cnt, sql, params, "", closeCnt);
    }

    public static ArrayList<Pcm72SklepDokPunkty> wczytajPunktyDokumentu(
            ISqlDbResource cnt, int sklepId, int sklepDokId, boolean closeCnt)
            throws ESqlDbException {
        // Created before the try, so a document with no rows returns an empty list rather than
        // null.
        ArrayList<Pcm72SklepDokPunkty> result = new ArrayList<Pcm72SklepDokPunkty>();
        try {
            String sql = "select * from SklepDokPunkty where SklepId = :dSklepId and SklepDokId = :dSklepDokId";
            ArrayList params = TSqlDbNamedFactory
                    .createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
            params.add(TSqlDbNamedFactory.createParam("dSklepDokId",
                    sklepDokId));
            // The read passes closeCnt as false and leaves the release to the finally block below,
            // so the release happens even if reading a row fails.
            UdrClosableIterator i = TSqlDbNamedFactory
                    .readIteratorWithRowConv(cnt, sql, params, null, false);

            // Each current row becomes a new record through the UdrStruct constructor, which also
            // sets that record's change flag.
            while (i.next()) {
                Pcm72SklepDokPunkty ps = new Pcm72SklepDokPunkty(
                        i.getCurrentValue());
                result.add(ps);
            }
            i.close();
        } catch (Throwable e) {
            throw new ESqlDbException("[wczytajPunktyDokumentu]: "
                    + e.getMessage(), e);
        } finally {
            if (closeCnt) {
                cnt.release();
            }
        }
        return result;
    }

    public void store(boolean useInsertOrUpdate, ISqlDbResource cnt,
            boolean closeCnt) throws ESqlDbException {
        try {
            if (useInsertOrUpdate) {
                // This list feeds both the key select and the update; the insert branch builds its
                // own list with prepareParams(false).
                ArrayList params = prepareParams(true);
                String sql = "select SklepDokId from SklepDokPunkty where SklepId = :dSklepId and SklepDokId = :dSklepDokId and Typ = :dTyp and Gdzie = :dGdzie";
                boolean isInDb = false;
                // A non-null row means the four key values already exist, so the record is updated
                // instead of inserted.
                if (TSqlDbNamedFactory.readStructOrNullWithRowConv(cnt, sql,
                        params, null, false) != null) {
                    isInDb = true;
                }
                if (isInDb) {
                    TSqlDbNamedFactory.write(cnt, prepareUpdateSql(true,
                            "SklepDokPunkty", idFlds, new String[] {}),
                            params, "", false);
                } else {
                    TSqlDbNamedFactory.write(cnt, sqlInsert, prepareParams(
                            false), "", false);
                }
            } else {
                // Plain insert with no key check, which suits rows known to be new.
                TSqlDbNamedFactory.write(cnt, sqlInsert, prepareParams(false),
                        "", false);
            }
            // Reached only when the write returns normally; after an exception the change flag
            // stays as it was.
            clearChangeFlag();
        } finally {
            if (closeCnt) {
                cnt.release();
            }
        }
    }

    /**
     * Delegates to the superclass with idFlds, so the result depends only on the four key columns.
     */
    public String getIdAsHash() {
        return super.getIdAsHash(idFlds);
    }

    @Override
    public Object clone() {
        // Copies this record's column values into a new record whose constructor has already set
        // its change flag.
        Pcm72SklepDokPunkty zb = new Pcm72SklepDokPunkty();
        super.copyTo(zb.elements);
        return zb;
    }
}
