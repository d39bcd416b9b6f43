/*
 * Maps a SklepDost row onto SqlDbTable's named fields, with typed accessors for the key columns
 * SklepId, SklepTowId and SklepKontrId plus CenaZak, RabatOdWart and Narzucany. wczytajDost opens
 * an iterator over every row for one SklepId and SklepKontrId, and each of its rows can be wrapped
 * with the UdrStruct constructor. usunDost deletes the rows for one full key. store writes a
 * record either as a plain insert or by checking the key first and then updating or inserting,
 * using SQL built by the superclass from the registered columns.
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

public class Pcm72SklepDost extends SqlDbTable implements Cloneable {

    public Pcm72SklepDost() {
        super();
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72SklepDost(UdrStruct rs) {
        super();
        updateStructure(rs);
    }


    public void setSklepId(int newValue) {
        setInteger("SklepId", newValue);
    }

    public int getSklepId() {
        return getInteger("SklepId");
    }

    public void setSklepTowId(int newValue) {
        setInteger("SklepTowId", newValue);
    }

    public int getSklepTowId() {
        return getInteger("SklepTowId");
    }

    public void setSklepKontrId(int newValue) {
        setInteger("SklepKontrId", newValue);
    }

    public int getSklepKontrId() {
        return getInteger("SklepKontrId");
    }

    public void setCenaZak(INumber newValue) {
        setDecimal("CenaZak", newValue);
    }

    public INumber getCenaZak() {
        return getDecimal("CenaZak");
    }

    public void setRabatOdWart(INumber newValue) {
        setDecimal("RabatOdWart", newValue);
    }

    public INumber getRabatOdWart() {
        return getDecimal("RabatOdWart");
    }

    public void setNarzucany(int newValue) {
        setInteger("Narzucany", newValue);
    }

    public int getNarzucany() {
        return getInteger("Narzucany");
    }

    /**
     * Fills a fresh column map by type from rs, then setChangeFlag marks the record as changed
     * even when it was just loaded, until store succeeds.
     */
    private void updateStructure(UdrStruct rs) {
        elements = new HashMap<>();
        putInteger("SklepId", rs);
        putInteger("SklepTowId", rs);
        putInteger("SklepKontrId", rs);
        putDecimal("CenaZak", rs);
        putDecimal("RabatOdWart", rs);
        putInteger("Narzucany", rs);
        super.setChangeFlag();
    }

    /**
     * Table name shared by the existence select in store and by the insert and update builders.
     */
    private String tblName = "SklepDost";
    /**
     * Key columns used by the update builder; they match the three conditions of the existence
     * select in store.
     */
    private String[] idFlds = { "SklepId", "SklepTowId", "SklepKontrId" };

    /**
     * Returns the open iterator rather than a list, so the caller owns it and should close it, as
     * wczytajPunktyDokumentu does with its own iterator; closeCnt goes to readIteratorWithRowConv
     * rather than to a finally block here.
     */
    public static UdrClosableIterator wczytajDost(ISqlDbResource cnt,
            int sklepId, int sklepKontrId, boolean closeCnt)
            throws ESqlDbException {
        UdrClosableIterator result;
        String sql = "select * from SklepDost where SklepId = :dSklepId and SklepKontrId = :dSklepKontrId";
        ArrayList params = TSqlDbNamedFactory
                .createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
        params.add(TSqlDbNamedFactory.createParam("dSklepKontrId", sklepKontrId));
        result = TSqlDbNamedFactory.readIteratorWithRowConv(cnt, sql, params,
                null, closeCnt);
        return result;
    }

    public static void usunDost(ISqlDbResource cnt, int sklepId,
            int sklepKontrId, int sklepTowId, boolean closeCnt)
            throws ESqlDbException {
        // All three key columns are matched, so only rows with this combination of SklepId,
        // SklepKontrId and SklepTowId are removed.
        String sql = "delete from SklepDost where SklepId = :dSklepId and SklepKontrId = :dSklepKontrId and SklepTowId = :dSklepTowId";
        ArrayList params = TSqlDbNamedFactory
                .createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
        params.add(TSqlDbNamedFactory.createParam("dSklepKontrId", sklepKontrId));
        params.add(TSqlDbNamedFactory.createParam("dSklepTowId", sklepTowId));
        TSqlDbNamedFactory.write(cnt, sql, params, "", closeCnt);
    }

    public void store(boolean useInsertOrUpdate, ISqlDbResource cnt,
            boolean closeCnt) throws ESqlDbException {
        try {
            if (useInsertOrUpdate) {
                // Parameters shared by the select and the update; the insert uses
                // prepareParams(false) instead.
                ArrayList params = prepareParams(true);
                String sql = "select SklepKontrId from " + tblName
                        + " where SklepId = :dSklepId and SklepTowId = :dSklepTowId"
                        + " and SklepKontrId = :dSklepKontrId";
                boolean isInDb = false;
                // A found row means the three-column key already exists; for example, SklepId 2,
                // SklepTowId 40 and SklepKontrId 9 already stored lead to the update.
                if (TSqlDbNamedFactory.readStructOrNullWithRowConv(cnt, sql,
                        params, null, false) != null) {
                    isInDb = true;
                }
                if (isInDb) {
                    TSqlDbNamedFactory.write(cnt, prepareUpdateSql(true,
                            tblName, idFlds, new String[] {}), params, "",
                            false);
                } else {
                    // Builds the insert with prepareInsertSql and an empty field list, rather than
                    // with the skip-identity variant or a fixed statement.
                    TSqlDbNamedFactory.write(cnt, prepareInsertSql(tblName,
                            new String[] {}), prepareParams(false), "", false);
                }
            } else {
                TSqlDbNamedFactory.write(cnt, prepareInsertSql(tblName,
                        new String[] {}), prepareParams(false), "", false);
            }
            // Reset only when the write returns normally.
            clearChangeFlag();
        } finally {
            // The select and the write share the connection because both pass closeCnt as false;
            // it is released once here when asked, even on failure.
            if (closeCnt) {
                cnt.release();
            }
        }
    }

    @Override
    public Object clone() {
        Pcm72SklepDost zb = new Pcm72SklepDost();
        super.copyTo(zb.elements);
        return zb;
    }

}
