/*
 * Handles rows of the LotStore table, one per lot identified by LotId. Each row holds the product,
 * store, originating POS and receipt, document and lot numbers, expiry and production dates,
 * prices, quantities, status and an external id. Static helpers load a lot by ExternalId, read its
 * Remaining quantity, and shift Remaining by a delta in a single update. Instances cover the whole
 * row. LotId is the identity column: store leaves it out on insert, reads the generated value back
 * and writes it into the record.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class Pos72LotStore extends SqlDbTable implements Cloneable {

    /**
     * Loads the whole row whose ExternalId equals the argument and wraps it in a new instance, or
     * returns null if none matches. An ESqlDbException is rethrown as a plain Exception with the
     * same message and cause.
     */
    public static Pos72LotStore wczytajWgExternalId(ISqlDbResource dataResource, String externalId, boolean releaseResource) throws Exception {
        try {
            StringBuilder text = new StringBuilder();
            text
                .append("select ")
                .append("*")
                .append(" from ").append("LotStore")
                .append(" where ")
                .append("ExternalId")
                .append(" = :d").append("ExternalId")
                ;

            String sql = text.toString();
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("d" + "ExternalId", externalId));

            UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(dataResource, sql, params, null, false);

            return struct == null ? null : new Pos72LotStore(struct);
        }
        catch (ESqlDbException e) {
            throw new Exception(e.getMessage(), e);
        }
        finally {
            if (releaseResource)
                dataResource.release();
        }
    }

    /**
     * Unlike the ExternalId lookup, a missing lot is an error here rather than a null result. The
     * Remaining column is read as a BigDecimal and wrapped in an INumber through TNumbersFactory.
     */
    public static INumber wczytajRemaining(ISqlDbResource dataResource, int lotId, boolean releaseResource) throws Exception {
        try {
            StringBuilder text = new StringBuilder();
            text
                .append("select ")
                .append("Remaining")
                .append(" from ").append("LotStore")
                .append(" where ")
                .append("LotId")
                .append(" = :d").append("LotId")
                ;

            String sql = text.toString();
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("d" + "LotId", lotId));

            UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(dataResource, sql, params, null, false);

            // The Polish message says no lot with the given Id was found and appends the id. This
            // is not an ESqlDbException, so it passes the catch below unchanged.
            if (struct == null) throw new Exception("Nie znaleziono partii o Id=" + lotId);

            return TNumbersFactory.createNumber(struct.getFieldBigDecimalValue("Remaining"));
        }
        catch (ESqlDbException e) {
            throw new Exception(e.getMessage(), e);
        }
        finally {
            if (releaseResource)
                dataResource.release();
        }
    }

    /**
     * Adds zmiana to the stored Remaining inside the database, so a negative value lowers it; for
     * example, Remaining 10 with zmiana -3 becomes 7. No existence check is made, so an unknown
     * LotId makes the update match no rows instead of raising an error.
     */
    public static void zmienRemaining(ISqlDbResource dataResource, int lotId, INumber zmiana, boolean releaseResource) throws Exception {
        try {
            StringBuilder text = new StringBuilder();
            // The new value comes from the SQL expression Remaining + :dZmiana, so Java never
            // reads the current amount before changing it.
            text
                .append("update ").append("LotStore")
                .append(" set ")
                .append("Remaining")
                .append(" = ")
                .append("Remaining").append(" + ").append(":d").append("Zmiana")
                .append(" where ")
                .append("LotId")
                .append(" = :d").append("LotId")
                ;

            String sql = text.toString();
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            // Parameter names must match the :dLotId and :dZmiana placeholders built above; their
            // order in the list does not follow the order in the SQL text.
            params.add(TSqlDbNamedFactory.createParam("d" + "LotId", lotId));
            params.add(TSqlDbNamedFactory.createParam("d" + "Zmiana", zmiana));

            // No last-added-id query is passed, because this statement only updates an existing
            // row.
            TSqlDbNamedFactory.write(dataResource, sql, params, "", false);
        }
        catch (ESqlDbException e) {
            throw new Exception(e.getMessage(), e);
        }
        finally {
            if (releaseResource)
                dataResource.release();
        }
    }

    /**
     * LastUpdate is passed to both the insert and update builders as a timestamp field.
     */
    private String[] tsFlds = {"LastUpdate"};

    /**
     * LotId is the key the update builder uses, and it is also the identity column the insert
     * builder skips.
     */
    private String[] idFlds = {"LotId"};

    private String tableName = "LotStore";

    public Pos72LotStore() {
        super();
        updateStructure(new TBasicUdrStruct());
    }

    public Pos72LotStore(UdrStruct struct) {
        super();
        updateStructure(struct);
    }

    public void setLotId(int aValue) {
        setInteger("LotId", aValue);
    }

    public int getLotId() {
        return getInteger("LotId");
    }
    public void setProductId(int aValue) {
        setInteger("ProductId", aValue);
    }

    public int getProductId() {
        return getInteger("ProductId");
    }
    public void setStoreId(int aValue) {
        setInteger("StoreId", aValue);
    }

    public int getStoreId() {
        return getInteger("StoreId");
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
    public void setStatus(int aValue) {
        setInteger("Status", aValue);
    }

    public int getStatus() {
        return getInteger("Status");
    }
    public void setDate(IDateTime aValue) {
        setDateTime("Date", aValue);
    }

    public IDateTime getDate() {
        return getDateTime("Date");
    }
    public void setDocNr(String aValue) {
        setString("DocNr", aValue);
    }

    public String getDocNr() {
        return getString("DocNr");
    }
    public void setLotNr(String aValue) {
        setString("LotNr", aValue);
    }

    public String getLotNr() {
        return getString("LotNr");
    }
    /**
     * ExpireDate and ProductionDate go through the date accessors, not the date-time ones used for
     * Date and LastUpdate.
     */
    public void setExpireDate(IDateTime aValue) {
        setDate("ExpireDate", aValue);
    }

    public IDateTime getExpireDate() {
        return getDate("ExpireDate");
    }
    public void setProductionDate(IDateTime aValue) {
        setDate("ProductionDate", aValue);
    }

    public IDateTime getProductionDate() {
        return getDate("ProductionDate");
    }
    public void setProductionNr(String aValue) {
        setString("ProductionNr", aValue);
    }

    public String getProductionNr() {
        return getString("ProductionNr");
    }
    public void setPurchasePrice(INumber aValue) {
        setDecimal("PurchasePrice", aValue);
    }

    public INumber getPurchasePrice() {
        return getDecimal("PurchasePrice");
    }
    public void setVatRate(INumber aValue) {
        setDecimal("VatRate", aValue);
    }

    public INumber getVatRate() {
        return getDecimal("VatRate");
    }
    public void setQuantity(INumber aValue) {
        setDecimal("Quantity", aValue);
    }

    public INumber getQuantity() {
        return getDecimal("Quantity");
    }
    public void setRemaining(INumber aValue) {
        setDecimal("Remaining", aValue);
    }

    public INumber getRemaining() {
        return getDecimal("Remaining");
    }
    public void setReserved(INumber aValue) {
        setDecimal("Reserved", aValue);
    }

    public INumber getReserved() {
        return getDecimal("Reserved");
    }
    public void setLastUpdate(IDateTime aValue) {
        setDateTime("LastUpdate", aValue);
    }

    public IDateTime getLastUpdate() {
        return getDateTime("LastUpdate");
    }
    public void setExternalId(String aValue) {
        setString("ExternalId", aValue);
    }

    public String getExternalId() {
        return getString("ExternalId");
    }

    /**
     * Replaces the field map and registers all twenty columns from struct. The two date-only
     * columns use putDate with an extra true argument, and the method finishes by setting the
     * change flag.
     */
    private void updateStructure(UdrStruct struct) {
        this.elements = new HashMap();

        putInteger("LotId", struct);
        putInteger("ProductId", struct);
        putInteger("StoreId", struct);
        putInteger("PosId", struct);
        putInteger("ReceiptItemId", struct);
        putInteger("ReceiptId", struct);
        putInteger("Status", struct);
        putDateTime("Date", struct);
        putString("DocNr", struct);
        putString("LotNr", struct);
        putDate("ExpireDate", struct, true);
        putDate("ProductionDate", struct, true);
        putString("ProductionNr", struct);
        putDecimal("PurchasePrice", struct);
        putDecimal("VatRate", struct);
        putDecimal("Quantity", struct);
        putDecimal("Remaining", struct);
        putDecimal("Reserved", struct);
        putDateTime("LastUpdate", struct);
        putString("ExternalId", struct);

        super.setChangeFlag();
    }

    public void store(boolean isInsert, ISqlDbResource dataResource, boolean releaseResource) throws ESqlDbException {
        try {
            // A value of -1 means no insert took place; only the two insert branches overwrite it,
            // with the id that write returns.
            int newId = -1;

            if (isInsert) {
                ArrayList params = prepareParams(true);

                StringBuilder text = new StringBuilder();
                // The existence check looks at LotId alone, so a record whose LotId is already in
                // the table is updated in place, whatever its other fields hold.
                text
                    .append("select ")
                    .append("LotId")
                    .append(" from ").append(tableName)
                    .append(" where ")
                    .append("LotId")
                    .append(" = :d").append("LotId")
                    ;
                String chkSql = text.toString();

                boolean isUpdate = TSqlDbNamedFactory.readStructOrNullWithRowConv(dataResource, chkSql, params, null, false) != null;

                if (isUpdate) {
                    TSqlDbNamedFactory.write(dataResource, prepareUpdateSql(true, tableName, idFlds, tsFlds), params, "", false);
                }
                else {
                    // The insert leaves LotId out and passes the resource's last-added-id query,
                    // so write returns the id the database generated.
                    newId = TSqlDbNamedFactory.write(dataResource, prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds), prepareParams(false), dataResource.getLastAddedIdSql(), false);
                }
            }
            else {
                // With isInsert false, the insert runs straight away without a check, again
                // returning the generated LotId.
                newId = TSqlDbNamedFactory.write(dataResource, prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds), prepareParams(false), dataResource.getLastAddedIdSql(), false);
            }

            super.clearChangeFlag();

            // After an insert, the generated id is copied back into the record so that later
            // updates of this instance target the stored row. This happens after clearChangeFlag,
            // and an update leaves LotId as it was.
            if (newId != -1) {
                setLotId(newId);
            }
        }
        finally {
            if (releaseResource) {
                dataResource.release();
            }
        }
    }

    /**
     * Builds a default instance and copies this record's field values into its map through copyTo,
     * so the clone carries the same LotId.
     */
    public Object clone() {
        Pos72LotStore clonedObject = new Pos72LotStore();

        super.copyTo(clonedObject.elements);
        return clonedObject;
    }
}
