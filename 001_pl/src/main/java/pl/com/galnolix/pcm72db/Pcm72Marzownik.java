/*
 * Maps one row of the Marzownik table onto the field store inherited from SqlDbTable, with typed
 * getters and setters for each column. Both constructors register the fields from a UdrStruct and
 * mark the record changed; the no-argument one starts from an empty struct. store writes the
 * record back, updating when asked to check and the key is found, otherwise inserting and taking
 * the generated MarId. checkByCentrId finds which MarId, if any, points to a given CentrMarId.
 * Every database method takes an ISqlDbResource and releases it in a finally block only when
 * autoRelease is true.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72Marzownik extends SqlDbTable implements Cloneable {

    /**
     * Key column list; only its first entry is read, both to build the key lookup and update SQL
     * and as the single column the row converter keeps.
     */
    private static String[] idFlds = {"MarId"};
    /**
     * Concatenated into every SQL string in this class.
     */
    private static String tblName = "Marzownik";

    /**
     * Starts from an empty TBasicUdrStruct, so no field is taken from existing data.
     */
    public Pcm72Marzownik() {
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72Marzownik(UdrStruct struct) {
        updateStructure(struct);
    }

// <editor-fold defaultstate="collapsed" desc="Settery i getery do wszystkich pól">
    public void setMarId(Integer val) {
        setInteger("MarId", val);
    }

    public Integer getMarId() {
        return getInteger("MarId");
    }

    public void setPoziomCen(int val) {
        setInteger("PoziomCen", val);
    }

    public int getPoziomCen() {
        return getInteger("PoziomCen");
    }

    public void setAsId(Integer val) {
        setInteger("AsId", val);
    }

    public Integer getAsId() {
        return getInteger("AsId");
    }

    public void setMagId(Integer val) {
        setInteger("MagId", val);
    }

    public Integer getMagId() {
        return getInteger("MagId");
    }

    public void setTowId(Integer val) {
        setInteger("TowId", val);
    }

    public Integer getTowId() {
        return getInteger("TowId");
    }

    public void setModZnaczenie(Integer val) {
        setInteger("ModZnaczenie", val);
    }

    public Integer getModZnaczenie() {
        return getInteger("ModZnaczenie");
    }

    public void setModOd100(INumber val) {
        setDecimal("ModOd100", val);
    }

    public INumber getModOd100() {
        return getDecimal("ModOd100");
    }

    public void setModW100(INumber val) {
        setDecimal("ModW100", val);
    }

    public INumber getModW100() {
        return getDecimal("ModW100");
    }

    public void setMinMarzaJest(Integer val) {
        setInteger("MinMarzaJest", val);
    }

    public Integer getMinMarzaJest() {
        return getInteger("MinMarzaJest");
    }

    public void setMinMarzaOd100(INumber val) {
        setDecimal("MinMarzaOd100", val);
    }

    public INumber getMinMarzaOd100() {
        return getDecimal("MinMarzaOd100");
    }

    public void setMinMarzaW100(INumber val) {
        setDecimal("MinMarzaW100", val);
    }

    public INumber getMinMarzaW100() {
        return getDecimal("MinMarzaW100");
    }

    public void setZakresy(Integer val) {
        setInteger("Zakresy", val);
    }

    public Integer getZakresy() {
        return getInteger("Zakresy");
    }

    public void setCentrMarId(Integer val) {
        setInteger("CentrMarId", val);
    }

    public Integer getCentrMarId() {
        return getInteger("CentrMarId");
    }

// </editor-fold>
    private void updateStructure(UdrStruct struct) {
        // Replaces the whole inherited field map, dropping any earlier values; the names put here
        // are the keys every accessor above uses.
        elements = new HashMap<>();

        putInteger("MarId", struct);
        putInteger("PoziomCen", struct);
        putInteger("AsId", struct);
        putInteger("MagId", struct);
        putInteger("TowId", struct);
        putInteger("ModZnaczenie", struct);

        putDecimal("ModOd100", struct);
        putDecimal("ModW100", struct);
        putInteger("MinMarzaJest", struct);
        putDecimal("MinMarzaOd100", struct);
        putDecimal("MinMarzaW100", struct);
        putInteger("Zakresy", struct);
        putInteger("CentrMarId", struct);
        // Loading leaves the record flagged as changed; store clears the flag once a write
        // succeeds.
        super.setChangeFlag();
    }

    /**
     * Returns the MarId of a row whose CentrMarId equals centrId, or null when no row matches or
     * when the query or the conversion fails, because both exception types are caught and dropped.
     * Example: a row with CentrMarId 5 and MarId 17 makes checkByCentrId(res, 5, true) return 17
     * and release res.
     */
    public static Integer checkByCentrId(ISqlDbResource resource, Integer centrId, boolean autoRelease) {
        Integer result = null;
        try {
            String sql = "select * from " + tblName +
                    " where CentrMarId = :dCentrMarId";
            ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dCentrMarId", centrId));
            // TMarUdrRowConverter narrows the result to the MarId column alone, so the returned
            // struct has only that field.
            UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, new TMarUdrRowConverter(), false);
            if (struct != null) {
                result = struct.getFieldIntegerValue("MarId");
            }
        } catch (ESqlDbException e) {
        } catch (UdrException e) {
        } finally {
            // Runs even after a swallowed exception, so with autoRelease the resource is released
            // on every path.
            if (autoRelease) {
                resource.release();
            }
        }
        return result;
    }

    /**
     * With recordExist true the method looks the key up first and updates on a hit or inserts on a
     * miss; false always inserts. An exception from a write propagates after the optional release
     * and skips clearChangeFlag, so the record stays flagged as changed.
     */
    public void store(boolean recordExist, ISqlDbResource resource, boolean autoRelease) throws ESqlDbException {
        try {
            if (recordExist) {
                boolean recordExists;
                // One list serves both the key lookup and the update; the insert paths build their
                // own with prepareParams(false).
                ArrayList<ISqlDbStatementNamedParam> params = prepareParams(true);

                String sql = "select " + idFlds[0] + " from " + tblName + " where " +
                        idFlds[0] + " = :d" + idFlds[0];
                recordExists = false;
                // A null MarId cannot match a row, so the lookup is skipped and the insert branch
                // runs.
                if (getMarId() != null) {
                    recordExists = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, false) != null;
                }

                if (recordExists) {
                    sql = prepareUpdateSql(true, tblName, idFlds, new String[0]);
                    TSqlDbNamedFactory.write(resource, sql, params, "", false);
                } else {
                    // The insert leaves out the identity column MarId and passes the resource's
                    // last-added-id query so write can hand back the generated key.
                    sql = prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds);
                    int ires = TSqlDbNamedFactory.write(resource, sql, prepareParams(false), resource.getLastAddedIdSql(), false);
                    // -1 means no key came back and MarId keeps its old value; a returned 42 sets
                    // MarId to 42.
                    if (ires != -1) {
                        setMarId(ires);
                    }
                }
            } else {
                String sql = prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds);
                int ires = TSqlDbNamedFactory.write(resource, sql, prepareParams(false), resource.getLastAddedIdSql(), false);
                if (ires != -1) {
                    setMarId(ires);
                }
            }
            clearChangeFlag();
        } finally {
            if (autoRelease) {
                resource.release();
            }
        }
    }

    @Override
    public Object clone() {
        Pcm72Marzownik clonened = new Pcm72Marzownik();
        super.copyTo(clonened.elements);
        return clonened;
    }

    /**
     * Used only by checkByCentrId; it turns each result row into a one-column row holding MarId at
     * position 0.
     */
    private static class TMarUdrRowConverter implements UdrRowConverter {

        public TMarUdrRowConverter() {
        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap map) {
            UdrColumnMap nmap = UdrFactory.createColumnMap();
            nmap.put(idFlds[0], new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
            return nmap;
        }

        @Override
        public Object[] convertRow(UdrColumnMap cmap, Object[] row) throws UdrException {
            Object[] nrow = new Object[1];
            // Finds where MarId sits in the incoming column map, then normalises that value with
            // getKeyIdAsInt.
            nrow[0] = UdrFactory.getKeyIdAsInt(row[cmap.get(idFlds[0]).getColumnNumber()]);
            return nrow;
        }
    }
}
