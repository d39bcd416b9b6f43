/*
 * Maps one row of the GastroElement table, keyed by GastroSetProductId together with Ordinal, onto
 * the field map inherited from SqlDbTable. A record starts empty or from a UdrStruct and is filled
 * through typed accessors that name their column. The store method either upserts by the key or
 * inserts directly, depending on its flag. The clone method copies the field values into a new
 * default instance.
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

public class Pos72GastroElement extends SqlDbTable implements Cloneable {

    /**
     * Key columns given to the update builder; they are the same two columns the existence check
     * in store filters on.
     */
    private String[] idFlds = {"GastroSetProductId", "Ordinal"};

    private String tableName = "GastroElement";

    public Pos72GastroElement() {
        super();
        updateStructure(new TBasicUdrStruct());
    }

    public Pos72GastroElement(UdrStruct struct) {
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
    public void setName(String aValue) {
        setString("Name", aValue);
    }

    public String getName() {
        return getString("Name");
    }
    public void setType(int aValue) {
        setInteger("Type", aValue);
    }

    public int getType() {
        return getInteger("Type");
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
     * Throws away any previous field map and registers all six columns with values taken from
     * struct. It then raises the change flag, so even a freshly loaded record counts as changed. A
     * new column needs a put call here as well as its getter and setter.
     */
    private void updateStructure(UdrStruct struct) {
        this.elements = new HashMap();

        putInteger("GastroSetProductId", struct);
        putInteger("Ordinal", struct);
        putString("Name", struct);
        putInteger("Type", struct);
        putDecimal("Price", struct);
        putDecimal("Quantity", struct);

        super.setChangeFlag();
    }

    public void store(boolean isInsert, ISqlDbResource dataResource, boolean releaseResource) throws ESqlDbException {
        try {
            // This table has no timestamp columns, so the SQL builders get an empty list.
            String[] tsFlds = new String[] {};

            if (isInsert) {
                // One parameter list serves both the existence check and the update. It must
                // therefore carry the :d-prefixed key names the check query uses, such as
                // dGastroSetProductId and dOrdinal.
                ArrayList params = prepareParams(true);

                StringBuilder text = new StringBuilder();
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
                ;
                String chkSql = text.toString();

                // A non-null row means the key pair already exists, so it is updated; otherwise a
                // fresh parameter list is used for an insert. When isInsert is false, the check is
                // skipped and an insert is always attempted.
                boolean isUpdate = TSqlDbNamedFactory.readStructOrNullWithRowConv(dataResource, chkSql, params, null, false) != null;

                if (isUpdate) {
                    TSqlDbNamedFactory.write(dataResource, prepareUpdateSql(true, tableName, idFlds, tsFlds), params, "", false);
                }
                else {
                    TSqlDbNamedFactory.write(dataResource, prepareInsertSql(tableName, tsFlds), prepareParams(false), "", false);
                }
            }
            else {
                TSqlDbNamedFactory.write(dataResource, prepareInsertSql(tableName, tsFlds), prepareParams(false), "", false);
            }

            // Reached only if the write did not throw, so a failed write leaves the change flag
            // set. When releaseResource is true, the finally block still releases the resource.
            super.clearChangeFlag();

        }
        finally {
            if (releaseResource) {
                dataResource.release();
            }
        }
    }

    public Object clone() {
        Pos72GastroElement clonedObject = new Pos72GastroElement();

        super.copyTo(clonedObject.elements);
        return clonedObject;
    }
}
