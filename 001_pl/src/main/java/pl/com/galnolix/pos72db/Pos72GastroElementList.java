/*
 * Maps one row of GastroElementList, keyed by GastroSetProductId, Ordinal and ListOrdinal. Several
 * rows can share a set product and ordinal and differ only in list position. Each row holds an
 * element product id with its price and quantity. When isInsert is true, store upserts by the
 * three-part key; otherwise it inserts directly. The clone method copies the field values into a
 * fresh instance.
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
import pl.com.galnolix.utilities.numbers.INumber;

public class Pos72GastroElementList extends SqlDbTable implements Cloneable {

    /**
     * Three-column key used by the update builder; the check query in store filters on the same
     * three columns in the same order.
     */
    private String[] idFlds = {"GastroSetProductId", "Ordinal", "ListOrdinal"};

    private String tableName = "GastroElementList";

    public Pos72GastroElementList() {
        super();
        updateStructure(new TBasicUdrStruct());
    }

    public Pos72GastroElementList(UdrStruct struct) {
        super();
        updateStructure(struct);
    }

    public void setGastroSetProductId(int aValue) {
        setInteger("GastroSetProductId", aValue);
    }

    public int getGastroSetProductId() {
        return getInteger("GastroSetProductId");
    }
    public void setOrdinal(int aValue) {
        setInteger("Ordinal", aValue);
    }

    public int getOrdinal() {
        return getInteger("Ordinal");
    }
    public void setListOrdinal(int aValue) {
        setInteger("ListOrdinal", aValue);
    }

    public int getListOrdinal() {
        return getInteger("ListOrdinal");
    }
    public void setElementProductId(int aValue) {
        setInteger("ElementProductId", aValue);
    }

    public int getElementProductId() {
        return getInteger("ElementProductId");
    }
    public void setPrice(INumber aValue) {
        setDecimal("Price", aValue);
    }

    public INumber getPrice() {
        return getDecimal("Price");
    }
    public void setQuantity(INumber aValue) {
        setDecimal("Quantity", aValue);
    }

    public INumber getQuantity() {
        return getDecimal("Quantity");
    }

    /**
     * Replaces the field map and registers the six columns from struct, one put per column, then
     * sets the change flag. Adding a column means adding a put here as well as a getter and setter
     * above.
     */
    private void updateStructure(UdrStruct struct) {
        this.elements = new HashMap();

        putInteger("GastroSetProductId", struct);
        putInteger("Ordinal", struct);
        putInteger("ListOrdinal", struct);
        putInteger("ElementProductId", struct);
        putDecimal("Price", struct);
        putDecimal("Quantity", struct);

        super.setChangeFlag();
    }

    public void store(boolean isInsert, ISqlDbResource dataResource, boolean releaseResource) throws ESqlDbException {
        try {
            // There are no timestamp columns, so both the insert and update builders get an empty
            // list.
            String[] tsFlds = new String[] {};

            if (isInsert) {
                // Built once and reused for the check and for the update, so it has to supply
                // dGastroSetProductId, dOrdinal and dListOrdinal.
                ArrayList params = prepareParams(true);

                StringBuilder text = new StringBuilder();
                // The built text reads: select GastroSetProductId from GastroElementList where
                // GastroSetProductId = :dGastroSetProductId and Ordinal = :dOrdinal and
                // ListOrdinal = :dListOrdinal.
                text
                .append("select ")
                .append("GastroSetProductId")
                .append(" from ").append(tableName)
                .append(" where ")
                .append("GastroSetProductId")
                .append(" = :d")
                .append("GastroSetProductId")
                .append(" and ")
                .append("Ordinal")
                .append(" = :d")
                .append("Ordinal")
                .append(" and ")
                .append("ListOrdinal")
                .append(" = :d")
                .append("ListOrdinal")
                ;
                String chkSql = text.toString();

                // Any returned row selects the update path. No row means an insert, which builds
                // its own parameter list with prepareParams(false) rather than reusing the one
                // above.
                boolean isUpdate = TSqlDbNamedFactory.readStructOrNullWithRowConv(dataResource, chkSql, params, null, false) != null;

                if (isUpdate) {
                    TSqlDbNamedFactory.write(dataResource, prepareUpdateSql(true, tableName, idFlds, tsFlds), params, "", false);
                }
                else {
                    TSqlDbNamedFactory.write(dataResource, prepareInsertSql(tableName, tsFlds), prepareParams(false), "", false);
                }
            }
            else {
                // With isInsert false, no existence check is run, so this insert is attempted even
                // when the key is already present.
                TSqlDbNamedFactory.write(dataResource, prepareInsertSql(tableName, tsFlds), prepareParams(false), "", false);
            }

            // Runs only after a successful write. On failure the exception propagates with the
            // change flag still set, while the finally block still releases the resource when
            // asked.
            super.clearChangeFlag();

        }
        finally {
            if (releaseResource) {
                dataResource.release();
            }
        }
    }

    public Object clone() {
        Pos72GastroElementList clonedObject = new Pos72GastroElementList();

        super.copyTo(clonedObject.elements);
        return clonedObject;
    }
}
