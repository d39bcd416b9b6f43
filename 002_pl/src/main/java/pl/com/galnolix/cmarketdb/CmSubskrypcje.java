/*
 * Maps one row of the Subskrypcje table onto the named fields of SqlDbTable, with a typed getter
 * and setter per column. The static readers run a parameterised select and wrap the returned
 * UdrStruct, or return null when no row matches. store inserts or updates the row and writes the
 * generated SubsId back. Each reader and store release the ISqlDbResource in a finally block when
 * closeResource is true, so passing false lets one resource serve several calls.
 */
package pl.com.galnolix.cmarketdb;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Wiersze tabeli Subskrypcje
 */
public class CmSubskrypcje extends SqlDbTable implements Cloneable {

    /**
     * Values of the Status column; readAktywnaSubskrypcjeDbId matches only rows whose Status
     * equals stAktywna.
     */
    public static final int stNieaktywna = 0;
    public static final int stAktywna = 1;

    /**
     * Key column used by store for the existence check and the update, and passed as the identity
     * fields to skip on insert.
     */
    private String[] idFlds = {"SubsId"};
    private String tblName = "Subskrypcje";

    public CmSubskrypcje() {
        updateStructure(new TBasicUdrStruct());
    }

    public CmSubskrypcje(UdrStruct struct) {
        updateStructure(struct);
    }

    public void setSubsId(Integer value) {
        setInteger("SubsId", value);
    }

    public Integer getSubsId() {
        return this.getInteger("SubsId");
    }

    public void setDbId(Integer value) {
        setInteger("DbId", value);
    }

    public Integer getDbId() {
        return this.getInteger("DbId");
    }

    public IDateTime getData() {
        return this.getDateTime("Data");
    }

    public void putData(IDateTime value) {
        this.setDateTime("Data", value);
    }

    public IDateTime getDataPocz() {
        return this.getDateTime("DataPocz");
    }

    public void putDataPocz(IDateTime value) {
        this.setDateTime("DataPocz", value);
    }

    public IDateTime getDataKonc() {
        return this.getDateTime("DataKonc");
    }

    public void putDataKonc(IDateTime value) {
        this.setDateTime("DataKonc", value);
    }

    public void setIloscMies(Integer value) {
        setInteger("IloscMies", value);
    }

    public Integer getIloscMies() {
        return this.getInteger("IloscMies");
    }

    public void setIloscKas(Integer value) {
        setInteger("IloscKas", value);
    }

    public Integer getIloscKas() {
        return this.getInteger("IloscKas");
    }

    public void setDemo(Integer value) {
        setInteger("Demo", value);
    }

    public Integer getDemo() {
        return this.getInteger("Demo");
    }

    public void setStatus(Integer value) {
        setInteger("Status", value);
    }

    public Integer getStatus() {
        return this.getInteger("Status");
    }

    /**
     * Replaces the whole field map instead of updating it, so no column from an earlier structure
     * is left behind, then loads each column from struct. The row stays flagged as changed until
     * store clears the flag after a successful write.
     */
    private void updateStructure(UdrStruct struct) {
        elements = new HashMap<>();
        putInteger("SubsId", struct);
        putInteger("DbId", struct);
        putDateTime("Data", struct, true);
        putDateTime("DataPocz", struct, true);
        putDateTime("DataKonc", struct, true);
        putInteger("IloscMies", struct);
        putInteger("IloscKas", struct);
        putInteger("Demo", struct);
        putInteger("Status", struct);
        super.setChangeFlag();
    }

    /**
     * Returns the row whose SubsId equals the given id, or null. Any failure, even an Error, is
     * rethrown as a plain Exception with the original as its cause.
     */
    public static CmSubskrypcje readById(ISqlDbResource dbRes, int uzId, boolean closeResource) throws Exception {
        CmSubskrypcje result = null;
        try {
            String sql = "select * from Subskrypcje where SubsId = :dSubsId";
            ArrayList sqlParams = TSqlDbNamedFactory.createEmptyParamList();

            String subsAlias = "dSubsId";
            sqlParams.add(TSqlDbNamedFactory.createParam(subsAlias, uzId));
            UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, sql, sqlParams, null, false);
            if (struct != null) {
                result = new CmSubskrypcje(struct);
            }
        } catch (Throwable t) {
            throw new Exception(t.getMessage(), t);
        } finally {
            if (closeResource) {
                dbRes.release();
            }
        }
        return result;
    }

    /**
     * Finds the active subscription of a database: Status must equal stAktywna and the server's
     * current date from getdate() must lie between DataPocz and DataKonc, both inclusive. Matches
     * are sorted by DataKonc descending, so the one ending latest comes first. Returns null when
     * none is active now.
     */
    public static CmSubskrypcje readAktywnaSubskrypcjeDbId(ISqlDbResource dbRes, int dbId, boolean closeResource) throws Exception {
        CmSubskrypcje result = null;
        try {
            String sql = "select * from Subskrypcje where DbId = :dDbId and Status = " + Integer.toString(stAktywna)
                    + " and DataPocz<=getdate() and DataKonc>=getdate() order by DataKonc desc";

            ArrayList sqlParams = TSqlDbNamedFactory.createEmptyParamList();

            String dbIdAlias = "dDbId";
            sqlParams.add(TSqlDbNamedFactory.createParam(dbIdAlias, dbId));

            UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, sql, sqlParams, null, false);
            if (struct != null) {
                result = new CmSubskrypcje(struct);
            }
        } catch (Throwable t) {
            throw new Exception(t.getMessage(), t);
        } finally {
            if (closeResource) {
                dbRes.release();
            }
        }
        return result;
    }

    /**
     * With updateOnAccessId true, a row already stored under this SubsId is updated and anything
     * else is inserted; with false it always inserts. Unlike the readers, failures propagate
     * unwrapped, and the change flag is cleared only when the write got through without an
     * exception.
     */
    public void store(boolean updateOnAccessId, ISqlDbResource dbRes, boolean closeResource) throws ESqlDbException {
        try {
            if (updateOnAccessId) {
                ArrayList sqlParams = prepareParams(true, idFlds);
                String sql = "select SubsId from " + tblName + " where SubsId = :dSubsId";
                boolean theRowExist = false;

                // A null SubsId skips the lookup and goes straight to insert, since no row can
                // match it.
                if (getSubsId() != null) {
                    UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, sql, sqlParams, null, false);
                    if (struct != null) {
                        theRowExist = true;
                    }
                }
                if (theRowExist) {
                    // The update reuses the parameter list prepared above with idFlds, while the
                    // insert path prepares its own list with prepareParams(false).
                    sql = prepareUpdateSql(true, tblName, idFlds, new String[0]);
                    TSqlDbNamedFactory.write(dbRes, sql, sqlParams, "", false);
                } else {
                    sql = prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds);
                    sqlParams = prepareParams(false);
                    int insertResult = TSqlDbNamedFactory.write(dbRes, sql, sqlParams, dbRes.getLastAddedIdSql(), false);
                    // The write is given the resource's last-added-id query and returns its
                    // result. For example, 57 sets SubsId to 57, while -1 leaves the current
                    // SubsId, possibly null, as it was.
                    if (insertResult != -1) {
                        this.setSubsId(insertResult);
                    }
                }
            } else {
                String sql = prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds);
                ArrayList sqlParams = prepareParams(false);
                int insertResult = TSqlDbNamedFactory.write(dbRes, sql, sqlParams, dbRes.getLastAddedIdSql(), false);
                if (insertResult != -1) {
                    this.setSubsId(insertResult);
                }
            }
            super.clearChangeFlag();
        } finally {
            if (closeResource) {
                dbRes.release();
            }
        }

    }

    /**
     * Starts from an empty instance and has copyTo fill the new object's field map from this one.
     * Callers must cast the result back to CmSubskrypcje.
     */
    @Override
    public Object clone() {
        Object result = new CmSubskrypcje();
        super.copyTo(((CmSubskrypcje) result).elements);
        return result;
    }
}
