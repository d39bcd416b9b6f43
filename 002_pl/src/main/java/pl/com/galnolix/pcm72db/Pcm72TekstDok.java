/*
 * Maps rows of the TekstDok table, keyed by DokId and Znaczenie with a Tekst value, onto a record
 * held in the inherited elements map, and offers static helpers that copy, delete, read and search
 * such rows. Each method taking a releaseDbres flag releases the database resource in a finally
 * block when the flag is true, so a caller passing true must not reuse it afterwards. Reads turn
 * result rows into instances through the UdrStruct constructor. Writes either run SQL through
 * TSqlDbNamedFactory with named parameters or delegate to TPcmTekstDok.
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
import pl.com.galnolix.udr.UdrStruct;

public class Pcm72TekstDok extends SqlDbTable {

    /**
     * Key column names handed to the SQL builders in store; they are the same pair that wczytaj
     * and the existence check in store filter on.
     */
    private static String[] idFlds = new String[]{"DokId","Znaczenie"};

    /**
     * Copies every Znaczenie/Tekst pair of one SklepTekstDok document into TekstDok under dokId,
     * wrapping any Throwable in an Exception that keeps its message and cause.
     */
    public static void copyFromSklepTekstDok(ISqlDbResource dbres, int sklepId, int sklepDokId, int dokId, boolean releaseDbres) throws Exception {
        try {
            // The target dokId is pasted into the SQL text as a literal while the source keys are
            // bound, so for dokId 57 the select reads "select 57, Znaczenie, Tekst ..." and every
            // inserted row gets DokId 57.
            String sql = "insert into TekstDok (DokId, Znaczenie, Tekst) select "+Integer.toString(dokId)+", Znaczenie, Tekst from SklepTekstDok where SklepId = :dSklepId and SklepDokId = :dSklepDokId";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
            params.add(TSqlDbNamedFactory.createParam("dSklepDokId", sklepDokId));
            TSqlDbNamedFactory.write(dbres, sql, params, "", false);
        } catch (Throwable t) {
            throw new Exception(t.getMessage(), t);
        } finally {
            // Runs after success and after failure alike, so the resource is released even when
            // the insert throws.
            if (releaseDbres)
                dbres.release();
        }
    }

    /**
     * Kopiuje teksty dokumentu Pcm72DokNag.dokId do nowego dokumentu Pcm72DokNag.dokId.
     */
    public static void copyFromTekstDok(ISqlDbResource dbres, int sourceDokId, int dokId, boolean releaseDbres) throws Exception {
        try {
            // Takes the table's real column list, so the copy carries all columns, including ones
            // this class does not map; HashSet order is unspecified, but both lists are built in
            // the same loop, so their positions line up.
            HashSet<String> colSet = TSqlDbNamedFactory.readColumnListForTable(dbres, "TekstDok", false);
            String destFldList = "";
            String srcFldList = "";
            for (String col : colSet) {
                String destFldName = col, srcFldName = col;
                // Only the DokId column is swapped for a literal; for columns DokId, Znaczenie,
                // Tekst and dokId 90 the lists become "DokId,Znaczenie,Tekst" and
                // "90,Znaczenie,Tekst", in whatever order the set yields.
                if (destFldName.equalsIgnoreCase("DokId"))
                    srcFldName = Integer.toString(dokId); // W nowym dokumencie nr dokumentu jest inny.
                // srcFldName is either the column name or a decimal number, so this skips a column
                // only when its name is empty.
                if ((destFldName.length() > 0) && (srcFldName.length() > 0)) {
                    // Commas go only between entries, never before the first one.
                    if (destFldList.length() > 0)
                        destFldList += ",";
                    if (srcFldList.length() > 0)
                        srcFldList += ",";
                    destFldList += destFldName;
                    srcFldList += srcFldName;
                }
            }
            // Rows are read from the same table, filtered by sourceDokId; if the source document
            // has no texts, nothing is inserted.
            String sql = "insert into TekstDok ("+destFldList+") select "+srcFldList+" from TekstDok where DokId = :dDokId order by Znaczenie";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dDokId", sourceDokId));
            TSqlDbNamedFactory.write(dbres, sql, params, "", false);
        } catch (Throwable t) {
            throw new Exception(t.getMessage(), t);
        } finally {
            if (releaseDbres)
                dbres.release();
        }
    }

    public static void delete(ISqlDbResource dbres, int dokId, int znaczenie, boolean releaseDbres) throws ESqlDbException {
        TPcmTekstDok.deleteTekstDok(dbres, dokId, znaczenie, releaseDbres);
    }

    public static void deleteTekstDokZnaczenieTekst(ISqlDbResource dbres, int znaczenie, String tekst, boolean releaseDbres) throws ESqlDbException {
        TPcmTekstDok.deleteTekstDokZnaczenieTekst(dbres, znaczenie, tekst, releaseDbres);
    }
    
    public static void deleteTekstDokZakres(ISqlDbResource dbres, int dokIdOd, int dokIdDo, int znaczenie, boolean releaseDbres) throws ESqlDbException {
        TPcmTekstDok.deleteTekstDokZakres(dbres, dokIdOd, dokIdDo, znaczenie, releaseDbres);
    }

    /**
     * Wczytuje wszystkie rekordy TekstDok związane z podanym dokumentem.
     */
    public static UdrClosableIterator wczytajTeksty(ISqlDbResource dbres, int dokId, boolean releaseDbres) throws ESqlDbException {
        // Returns an open closable iterator over full rows; wczytajTekstDoki shows the usage: step
        // with next, read getCurrentValue, then close.
        String sql = "select * from TekstDok where DokId = :dDokId";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
        return TSqlDbNamedFactory.readIteratorWithRowConv(dbres, sql, params, null, releaseDbres);
    }

    public static Pcm72TekstDok wczytaj(ISqlDbResource dbres, int dokId, int znaczenie, boolean releaseDbres) throws Exception {
        Pcm72TekstDok tekst = null;
        try {
            String sql = "select * from TekstDok where DokId = :dDokId and Znaczenie = :dZnaczenie";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
            params.add(TSqlDbNamedFactory.createParam("dZnaczenie", znaczenie));
            // Passes false so that the finally block below is the only place that releases; the
            // method returns null when no row matches the key pair.
            UdrStruct row = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbres, sql, params, null, false);
            if (row != null)
                tekst = new Pcm72TekstDok(row);
        } catch (Throwable t) {
            throw new Exception(t.getMessage(), t);
        } finally {
            if (releaseDbres)
                dbres.release();
        }
        return tekst;
    }

    /**
     * Wczytuje wszystkie teksty (TekstDok) dokumentu, identyfikowanego dokId.
     * @param dokId identyfikator dokumentu
     * @param dbres zasób bazodanowy
     * @param releaseDbres jeśli true, to na koniec zwalnia zasób bazodanowy
     */
    public static ArrayList<Pcm72TekstDok> wczytajTekstDoki(int dokId, ISqlDbResource dbres, boolean releaseDbres) throws Exception {
        ArrayList<Pcm72TekstDok> teksty = new ArrayList<Pcm72TekstDok>();
        try {
            UdrClosableIterator udrIterator = wczytajTeksty(dbres, dokId, releaseDbres);
            // Each row becomes one instance; a document without texts yields an empty list, not
            // null.
            while (udrIterator.next()) {
                teksty.add(new Pcm72TekstDok(udrIterator.getCurrentValue()));
            }
            udrIterator.close();
        } catch (Throwable t) {
            throw new Exception(t.getMessage(), t);
        } finally {
            if (releaseDbres)
                dbres.release();
        }
        return teksty;
    }

    public static UdrClosableIterator szukajDokumentowOTekscie(ISqlDbResource dbres, int znaczenie, String tekst, boolean releaseDbres) throws ESqlDbException {
        // Selects only the dokId column, matching rows whose Tekst equals the given text exactly
        // and whose Znaczenie matches.
        String sql = "select dokId from TekstDok where Znaczenie=:dZnaczenie AND Tekst = :dTekst";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dZnaczenie", znaczenie));
        params.add(TSqlDbNamedFactory.createParam("dTekst", tekst));
        return TSqlDbNamedFactory.readIteratorWithRowConv(dbres, sql, params, null, releaseDbres);
    }

    /**
     * Empty list passed together with idFlds to the SQL builders in store.
     */
    private String[] getdateFlds = new String[]{};
    /**
     * Table name used by store when it builds its select, update and insert statements.
     */
    private String tblName = "TekstDok";

    public Pcm72TekstDok() {
        updateStructure(new TBasicUdrStruct());
    }

    /**
     * Gives the same result as the (String, int) constructor; only the parameter order differs.
     */
    public Pcm72TekstDok(int Znaczenie, String Tekst) {
        updateStructure(new TBasicUdrStruct());
        setZnaczenie(Znaczenie);
        setTekst(Tekst);
    }

    public Pcm72TekstDok(String tekst, int znaczenie) {
        updateStructure(new TBasicUdrStruct());
        setTekst(tekst);
        setZnaczenie(znaczenie);
    }

    public Pcm72TekstDok(int dokId, String tekst, int znaczenie) {
        updateStructure(new TBasicUdrStruct());
        setDokid(dokId);
        setTekst(tekst);
        setZnaczenie(znaczenie);
    }

    /**
     * DokId arrives as an object and is converted with getKeyIdAsInt; a null Tekst in the row is
     * stored as an empty string by setTekst.
     */
    public Pcm72TekstDok(UdrStruct uobj) throws UdrException {
        updateStructure(new TBasicUdrStruct());
        setDokid(UdrFactory.getKeyIdAsInt(uobj.getFieldObjectValue("DokId")));
        setTekst(uobj.getFieldStringValue("Tekst"));
        setZnaczenie(uobj.getFieldIntegerValue("Znaczenie"));
    }

    public UdrStruct asUdr() {
        return toUdr(false);
    }

    public int getDokid() {
        int res = getInteger("DokId");
        return res;
    }

    public String getTekst() {
        String res = getString("Tekst");
        return res;
    }

    public int getZnaczenie() {
        int res = getInteger("Znaczenie");
        return res;
    }

    public void insert(int dokId, ISqlDbResource dbres, boolean releaseDbres) throws ESqlDbException {
        try {
            // DokId is set before validation, so a rejected call still leaves the given dokId in
            // the record.
            setDokid(dokId);
            // Document ids below 1, for example 0, are rejected before anything is written.
            if (dokId < 1)
                throw new ESqlDbException("Brak identyfikatora dokumentu przy zapisie TekstDok'a");
            if (getTekst() == null)
                throw new ESqlDbException("Brak tekstu przy zapisie TekstDok'a");
            // Passes false so that release happens only in the finally below; an ESqlDbException
            // is rethrown as is, and any other Throwable is wrapped in one.
            TPcmTekstDok.save(getDokid(), getZnaczenie(), getTekst(), dbres, false);
        } catch (ESqlDbException e) {
            throw e;
        } catch (Throwable t) {
            throw new ESqlDbException(t.getMessage(),t);
        } finally {
            if (releaseDbres) 
                dbres.release();
        }
    }
    
    public void insert(ISqlDbResource dbres) throws ESqlDbException {
        // Reuses the DokId already stored, so it fails when that is below 1, and it never releases
        // dbres.
        insert(getDokid(), dbres, false);
    }

    public void update(ISqlDbResource dbres) throws ESqlDbException {
        // Never releases dbres; the caller keeps ownership of it.
        TPcmTekstDok.updateTekstDok(getDokid(), getZnaczenie(), getTekst(), dbres, false);
    }

    public void setDokid(int value) {
        setInteger("DokId", value);
    }

    public void setTekst(String value) {
        // Stores null as an empty string, so a record built through this setter always has a Tekst
        // value.
        if (value == null) 
            value = "";
        setString("Tekst", value);
    }

    public void setZnaczenie(int value) {
        setInteger("Znaczenie", value);
    }

    /**
     * Compares only DokId and Znaczenie, the same columns as idFlds.
     */
    public boolean equalsPrimaryKey(Pcm72TekstDok other) {
        if (getDokid() != other.getDokid())
            return false;
        if (getZnaczenie() != other.getZnaczenie())
            return false;
        return true;
    }
    
    /**
     * Overloads rather than overrides equals(Object), so it is chosen only when the argument's
     * static type is Pcm72TekstDok; it also compares Tekst after the key.
     */
    public boolean equals(Pcm72TekstDok other) {
        if (!equalsPrimaryKey(other))
            return false;
        if (!getTekst().equals(other.getTekst()))
            return false;
        return true;
    }

    public void store(boolean rewrite, ISqlDbResource dbres, boolean releaseDbres) throws ESqlDbException {
        try {
            // With rewrite true, looks up the key first and updates an existing row or inserts a
            // new one; with rewrite false, it inserts directly.
            if (rewrite) { // Sprawdź, czy wiersz istnieje, 
                ArrayList params = prepareParams(false);
                String sql = "select DokId from " + tblName + " where DokId = :dDokId and Znaczenie = :dZnaczenie";
                boolean exists = false;
                // The same params list built for this select is reused by the update, while the
                // insert branch builds a fresh list.
                UdrStruct dt = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbres, sql, params, null, false);
                if (dt != null) {
                    exists = true;
                }
                if (exists) { // aby uaktualnić wartości, lub
                    sql = prepareUpdateSql(true, tblName, idFlds, getdateFlds);
                    TSqlDbNamedFactory.write(dbres, sql, params, "", false);
                } else { // dodać
                    sql = prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds);
                    params = prepareParams(false);
                    TSqlDbNamedFactory.write(dbres, sql, params, "", false);
                }
            } else {
                String sql = prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds);
                ArrayList params = prepareParams(false);
                TSqlDbNamedFactory.write(dbres, sql, params, "", false);
            }
            // Reached only when the writes succeed, since an exception skips it while the finally
            // still releases.
            clearChangeFlag();
        } finally {
            if (releaseDbres)
                dbres.release();
        }
    }

    public Object clone() {
        // The new instance gets its own map from the no-argument constructor, and the current
        // fields are then copied into it with copyTo.
        Pcm72TekstDok dbo = new Pcm72TekstDok();
        super.copyTo(dbo.elements);
        return dbo;
    }

    private void updateStructure(UdrStruct uobj) {
        // Every constructor calls this before its setters, because the setters write into the map
        // created here; the fields are filled from uobj, which is an empty TBasicUdrStruct in all
        // constructors, and the record is then marked as changed.
        elements = new HashMap<>();
        putInteger("DokId", uobj);
        putInteger("Znaczenie", uobj);
        putString("Tekst", uobj);
        super.setChangeFlag();
    }

    @Override
    public UdrStruct toUdr(boolean onlyUpdate) {
        return super.toUdr(onlyUpdate);
    }
}
