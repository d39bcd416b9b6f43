/*
 * Reads and writes rows of the LotClear table. Each row links a LotId to a POS, receipt and
 * receipt item, with a type, quantity, date and last-update time. A static lookup returns the
 * LotId recorded for a given POS, receipt and receipt item. Instances are built empty or from a
 * UdrStruct, edited through accessors that name their column, and saved with store. Every database
 * method here releases the passed resource in a finally block when its flag is true.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pos72LotClear extends SqlDbTable implements Cloneable {

    /**
     * Returns the LotId of the row matching all three ids, or null when no row matches. A database
     * error is rethrown as a plain Exception that keeps the original message and cause.
     */
    public static Integer wczytajLotIdWgReceiptItemId(ISqlDbResource dataResource, int posId, int receiptId, int receiptItemId, boolean releaseResource) throws Exception {
        try {
            StringBuilder text = new StringBuilder();
            text
                .append("select ")
                .append("LotId")
                .append(" from ").append("LotClear")
                .append(" where ")
                .append("PosId")
                .append(" = :d").append("PosId")
                .append(" and ")
                .append("ReceiptId")
                .append(" = :d").append("ReceiptId")
                .append(" and ")
                .append("ReceiptItemId")
                .append(" = :d").append("ReceiptItemId")
                ;

            String sql = text.toString();
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            // Each parameter name is "d" plus the column name, so it matches the :d placeholder in
            // the query; for example dPosId fills :dPosId.
            params.add(TSqlDbNamedFactory.createParam("d" + "PosId", posId));
            params.add(TSqlDbNamedFactory.createParam("d" + "ReceiptId", receiptId));
            params.add(TSqlDbNamedFactory.createParam("d" + "ReceiptItemId", receiptItemId));

            UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(dataResource, sql, params, null, false);

            // The raw LotId value is converted by UdrFactory.getKeyIdAsInt and boxed into the
            // Integer result; a null struct short-circuits to null before any conversion.
            return struct == null ? null : UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue("LotId"));
        }
        catch (ESqlDbException e) {
            throw new Exception(e.getMessage(), e);
        }
        finally {
            // Runs on the normal return path and on the rethrow path alike, so the caller must not
            // release the resource again when passing true.
            if (releaseResource)
                dataResource.release();
        }
    }

    /**
     * LastUpdate is handed to the SQL builders as a timestamp field, separately from the ordinary
     * columns.
     */
    private String[] tsFlds = {"LastUpdate"};

    private String[] idFlds = {};

    private String tableName = "LotClear";

    public Pos72LotClear() {
        super();
        updateStructure(new TBasicUdrStruct());
    }

    public Pos72LotClear(UdrStruct struct) {
        super();
        updateStructure(struct);
    }

    public void setLotId(int aValue) {
        setInteger("LotId", aValue);
    }

    public int getLotId() {
        return getInteger("LotId");
    }
    public void setPosId(int aValue) {
        setInteger("PosId", aValue);
    }

    public int getPosId() {
        return getInteger("PosId");
    }
    public void setReceiptItemId(int aValue) {
        setInteger("ReceiptItemId", aValue);
    }

    public int getReceiptItemId() {
        return getInteger("ReceiptItemId");
    }
    public void setReceiptId(int aValue) {
        setInteger("ReceiptId", aValue);
    }

    public int getReceiptId() {
        return getInteger("ReceiptId");
    }
    public void setType(int aValue) {
        setInteger("Type", aValue);
    }

    public int getType() {
        return getInteger("Type");
    }
    public void setQuantity(INumber aValue) {
        setDecimal("Quantity", aValue);
    }

    public INumber getQuantity() {
        return getDecimal("Quantity");
    }
    public void setDate(IDateTime aValue) {
        setDateTime("Date", aValue);
    }

    public IDateTime getDate() {
        return getDateTime("Date");
    }
    public void setLastUpdate(IDateTime aValue) {
        setDateTime("LastUpdate", aValue);
    }

    public IDateTime getLastUpdate() {
        return getDateTime("LastUpdate");
    }

    /**
     * Replaces the field map and registers the eight columns from struct, with Date and LastUpdate
     * as date-time values, then sets the change flag.
     */
    private void updateStructure(UdrStruct struct) {
        this.elements = new HashMap();

        putInteger("LotId", struct);
        putInteger("PosId", struct);
        putInteger("ReceiptItemId", struct);
        putInteger("ReceiptId", struct);
        putInteger("Type", struct);
        putDecimal("Quantity", struct);
        putDateTime("Date", struct);
        putDateTime("LastUpdate", struct);

        super.setChangeFlag();
    }

    public void store(boolean isInsert, ISqlDbResource dataResource, boolean releaseResource) throws ESqlDbException {
        try {
            if (isInsert) {
                // The same list is used for the five-column existence check and, when a row
                // matches, for the update.
                ArrayList params = prepareParams(true);

                StringBuilder text = new StringBuilder();
                // A row counts as existing only when LotId, PosId, ReceiptItemId, ReceiptId and
                // Type all match. A row that differs in any of them is inserted as a new row.
                // Quantity, Date and LastUpdate are not compared, so a changed quantity on the
                // same five values takes the update path.
                text
                    .append("select ")
                    .append("LotId")
                    .append(" from ").append(tableName)
                    .append(" where ")
                    .append("LotId")
                    .append(" = :d").append("LotId")
                    .append(" and ")
                    .append("PosId")
                    .append(" = :d").append("PosId")
                    .append(" and ")
                    .append("ReceiptItemId")
                    .append(" = :d").append("ReceiptItemId")
                    .append(" and ")
                    .append("ReceiptId")
                    .append(" = :d").append("ReceiptId")
                    .append(" and ")
                    .append("Type")
                    .append(" = :d").append("Type")
                    ;
                String chkSql = text.toString();

                // A non-null struct means a row with the same five values is already stored.
                boolean isUpdate = TSqlDbNamedFactory.readStructOrNullWithRowConv(dataResource, chkSql, params, null, false) != null;

                if (isUpdate) {
                    TSqlDbNamedFactory.write(dataResource, prepareUpdateSql(true, tableName, idFlds, tsFlds), params, "", false);
                }
                else {
                    TSqlDbNamedFactory.write(dataResource, prepareInsertSql(tableName, tsFlds), prepareParams(false), "", false);
                }
            }
            else {
                // With isInsert false, no check is made and a plain insert is issued with freshly
                // prepared parameters.
                TSqlDbNamedFactory.write(dataResource, prepareInsertSql(tableName, tsFlds), prepareParams(false), "", false);
            }

            // Reached only after the chosen write succeeds, so a failed write leaves the record
            // marked as changed.
            super.clearChangeFlag();

        }
        finally {
            if (releaseResource) {
                dataResource.release();
            }
        }
    }

    public Object clone() {
        Pos72LotClear clonedObject = new Pos72LotClear();

        super.copyTo(clonedObject.elements);
        return clonedObject;
    }
}
