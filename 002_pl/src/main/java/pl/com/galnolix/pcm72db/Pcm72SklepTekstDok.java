/*
 * Maps one row of the SklepTekstDok table, which holds one Tekst per SklepId, SklepDokId and
 * Znaczenie. Constructors fill the field map from a UdrStruct; wczytaj loads a single row into a
 * new object, wczytajTeksty iterates the Znaczenie/Tekst pairs of one document, and usunTekst
 * deletes one of them. store writes the object back, either as a plain insert or as an
 * update-or-insert after an existence query. Unlike the sibling table classes here, it keeps no
 * table-existence flag, has no clone, and its store does not clear the change flag.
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

public class Pcm72SklepTekstDok extends SqlDbTable {
    /**
     * Key columns passed to prepareUpdateSql in store.
     */
    private String[] idFlds = {"SklepId", "SklepDokId", "Znaczenie"};
    /**
     * A fixed insert naming all four columns, used by both insert paths in store instead of a
     * generated statement.
     */
    private String sqlInsert = "insert into SklepTekstDok (SklepId, SklepDokId, Znaczenie, Tekst) "
            + "values (:dSklepId, :dSklepDokId, :dZnaczenie, :dTekst)";

    public Pcm72SklepTekstDok() {
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72SklepTekstDok(UdrStruct struct) {
        updateStructure(struct);
    }
    public void setSklepId(int value) {
        setInteger("SklepId", value);
    }
    
    /**
     * getInteger's result is unboxed to int here, so a field holding null throws
     * NullPointerException; the same holds for the other int getters.
     */
    public int getSklepId() {
        return getInteger("SklepId");
    }

    public void setSklepDokId(int value) {
        setInteger("SklepDokId", value);
    }
    
    public int getSklepDokId() {
        return getInteger("SklepDokId");
    }

    public void setZnaczenie(int value) {
        setInteger("Znaczenie", value);
    }
    
    public int getZnaczenie() {
        return getInteger("Znaczenie");
    }
    
    public void setTekst(String tekst) {
        setString("Tekst", tekst);
    }
    
    public String getTekst() {
        return getString("Tekst");
    }
    
    /**
     * Called from both constructors; it rebuilds the map from scratch with these four columns and
     * marks the object changed.
     */
    protected void updateStructure(UdrStruct struct) {
    	elements = new HashMap<>();

        putInteger("SklepId", struct);
        putInteger("SklepDokId", struct);
        putInteger("Znaczenie", struct);
        putString("Tekst", struct);
        
        super.setChangeFlag();
    }

    /**
     * Returns null when no row matches all three key values. Any Throwable, including
     * ESqlDbException and errors, is rewrapped as a plain Exception with the same message and
     * cause. The read itself is told not to release, and the finally block releases the resource
     * when infinitTransaction is true.
     */
    public static Pcm72SklepTekstDok wczytaj(ISqlDbResource resource, int SklepId, int SklepDokId, int Znaczenie, boolean infinitTransaction) throws Exception {
        Pcm72SklepTekstDok ret = null;
        try {
            String sql = "select * from SklepTekstDok "
                    + "where SklepId=:dSklepId "
                    + "and SklepDokId = :dSklepDokId "
                    + "and Znaczenie = :dZnaczenie";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dSklepId", SklepId));
            params.add(TSqlDbNamedFactory.createParam("dSklepDokId", SklepDokId));
            params.add(TSqlDbNamedFactory.createParam("dZnaczenie", Znaczenie));
            UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, false);
            if(udr != null)
                ret = new Pcm72SklepTekstDok(udr);
        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            if(infinitTransaction)
                resource.release();
        }
        return ret;
    }
    
    /**
     * Matches on SklepId and SklepDokId only, so the iterator yields one Znaczenie/Tekst row for
     * each meaning stored for that document.
     */
    public static UdrClosableIterator wczytajTeksty(ISqlDbResource resource, int SklepId, int SklepDokId, boolean infinitTransaction) throws ESqlDbException {
        String sql = "select Znaczenie, Tekst from SklepTekstDok where SklepId = :dSklepId and SklepDokId = :dSklepDokId";
        ArrayList parlist = TSqlDbNamedFactory.createEmptyParamList();
        parlist.add(TSqlDbNamedFactory.createParam("dSklepId", SklepId));
        parlist.add(TSqlDbNamedFactory.createParam("dSklepDokId", SklepDokId));
        return TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, parlist, null, infinitTransaction);
    }
    
    /**
     * Deletes at most the rows with all three key values equal; release is left to write via
     * infinitTransaction.
     */
    public static void usunTekst(ISqlDbResource resource, int SklepId, int SklepDokId, int Znaczenie, boolean infinitTransaction) throws ESqlDbException {
        String sql = "delete from SklepTekstDok where SklepId = :dSklepId and SklepDokId = :dSklepDokId and Znaczenie = :dZnaczenie";
        ArrayList parlist = TSqlDbNamedFactory.createEmptyParamList();
        parlist.add(TSqlDbNamedFactory.createParam("dSklepId", SklepId));
        parlist.add(TSqlDbNamedFactory.createParam("dSklepDokId", SklepDokId));
        parlist.add(TSqlDbNamedFactory.createParam("dZnaczenie", Znaczenie));
        TSqlDbNamedFactory.write(resource, sql, parlist, "", infinitTransaction);
    }
    
    /**
     * The existence query binds prepareParams(false) and the update binds prepareParams(true); a
     * missing row, or checkExists false, leads to the fixed sqlInsert.
     */
    public void store(boolean checkExists, ISqlDbResource resource, boolean infinitTransaction) throws ESqlDbException {
        try {
            if (checkExists) {
                String sqlSelect = "select SklepDokId from SklepTekstDok "
                        + "where SklepId = :dSklepId "
                        + "and SklepDokId = :dSklepDokId "
                        + "and Znaczenie = :dZnaczenie";
                boolean rowExists = false;
                rowExists = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sqlSelect, prepareParams(false), null, false) != null;
                if (rowExists) {
                    String sqlUpdate = prepareUpdateSql(true, "SklepTekstDok", idFlds, new String[0]);
                    TSqlDbNamedFactory.write(resource, sqlUpdate, prepareParams(true), "", false);
                } else {
                    TSqlDbNamedFactory.write(resource, sqlInsert, prepareParams(false), "", false);
                }
            } else {
                TSqlDbNamedFactory.write(resource, sqlInsert, prepareParams(false), "", false);
            }
        } finally {
            // Released even when a write throws, so the resource is gone after this call whenever
            // infinitTransaction is true.
            if (infinitTransaction) {
                resource.release();
            }
        }
    }
}
