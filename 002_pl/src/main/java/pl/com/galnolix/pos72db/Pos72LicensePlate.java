/*
 * Maps rows of the LicensePlate table, keyed by the pair CustomerId and NumberFormat, onto the
 * field map inherited from SqlDbTable. Both constructors fill that map through updateStructure,
 * which marks the record as changed; store clears that mark once its write succeeds. The static
 * readers run named-parameter queries through TSqlDbNamedFactory and walk a UdrClosableIterator.
 * They either wrap each row in a new record or collect the rows into a TBaseUdrTable, using the
 * private row converter for the queries that left-join LicensePlateCard to add CustomerCardId.
 * Every database method takes a closeResource flag; when it is true, the resource is released
 * after the work.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Record for one license plate; clone returns a new instance holding a copy of this one's field
 * values.
 */
public class Pos72LicensePlate extends SqlDbTable implements Cloneable {

    /**
     * Mutator do pola (kolumny)
     * <code>CustomerId</code>
     * - klucz id z tabeli customer
     *
     * @see #getCustomerId() 
     * @param value wartosc ustawiana
     */
    public void setCustomerId(int value) {
        setInteger("CustomerId", value);
    }

    /**
     * Akcesor do pola (kolumny)
     * <code>CustomerId</code>.
     *
     * @see #setCustomerId(int) 
     * @return Zwraca obecna wartosc pola (kolumny)
     * <code>CustomerId</code>.
     */
    public int getCustomerId() {
        return getInteger("CustomerId");
    }

    /**
     * Mutator do pola (kolumny)
     * <code>NumberFormat</code>
     *
     * @see #getNumberFormat() 
     * @param value wartosc ustawiana
     */
    public void setNumberFormat(String value) {
        setString("NumberFormat", value);
    }

    /**
     * Akcesor do pola (kolumny)
     * <code>NumberFormat</code>.
     *
     * @see #setNumberFormat(String) 
     * @return Zwraca obecna wartosc pola (kolumny)
     * <code>NumberFormat</code>.
     */
    public String getNumberFormat() {
        return getString("NumberFormat");
    }

    /**
     * Mutator do pola (kolumny)
     * <code>NumberOrg</code>
     *
     * @see #getNumberOrg()
     * @param value wartosc ustawiana
     */
    public void setNumberOrg(String value) {
        setString("NumberOrg", value);
    }

    /**
     * Akcesor do pola (kolumny)
     * <code>NumberOrg</code>.
     *
     * @see #setNumberOrg(String)
     * @return Zwraca obecna wartosc pola (kolumny)
     * <code>NumberOrg</code>.
     */
    public String getNumberOrg() {
        return getString("NumberOrg");
    }

    /**
     * Mutator do pola (kolumny)
     * <code>PlateType</code>
     *
     * @see #getPlateType()
     * @param value wartosc ustawiana
     */
    public void setPlateType(int value) {
        setInteger("PlateType", value);
    }

    /**
     * Akcesor do pola (kolumny)
     * <code>PlateType</code>
     *
     * @see #setPlateType(int)
     * @return Zwraca obecna wartosc pola (kolumny)
     * <code>PlateType</code>.
     */
    public int getPlateType() {
        return getInteger("PlateType");
    }

    /**
     * Builds a fresh struct from the four column getters, in the same field names that
     * updateStructure reads. The card id that the table readers add is not part of it.
     */
    public UdrStruct asUdr() {
        TBasicUdrStruct udr = new TBasicUdrStruct();
        udr.addIntegerValue("CustomerId", getCustomerId());
        udr.addStringValue("NumberFormat", getNumberFormat());
        udr.addStringValue("NumberOrg", getNumberOrg());
        udr.addIntegerValue("PlateType", getPlateType());

        return udr;
    }

    /**
     * Compares the two key columns listed in idFlds: CustomerId by value and NumberFormat
     * case-sensitively. The first record's NumberFormat must not be null, or the equals call
     * throws. Two plates that differ only in the case of NumberFormat are different keys.
     */
    public static boolean equalsPrimaryKey(Pos72LicensePlate obj1, Pos72LicensePlate obj2) {
        if (obj1.getCustomerId() != obj2.getCustomerId()) {
            return false;
        }
        if (!obj1.getNumberFormat().equals(obj2.getNumberFormat())) {
            return false;
        }
        return true;
    }

    /**
     * Compares the non-key columns: NumberOrg ignoring case and PlateType exactly. For example,
     * "ab123" and "AB123" with the same type count as equal. Together with equalsPrimaryKey, this
     * lets a caller tell whether a matching row needs rewriting. The first record's NumberOrg must
     * be non-null.
     */
    public static boolean equalsOthersField(Pos72LicensePlate obj1, Pos72LicensePlate obj2) {
        if (!obj1.getNumberOrg().equalsIgnoreCase(obj2.getNumberOrg())) {
            return false;
        }
        if (obj1.getPlateType() != obj2.getPlateType()) {
            return false;
        }
        return true;
    }

    /**
     * Replaces the whole field map, so values set earlier are lost. It then loads the four columns
     * and sets the change flag, so even a record just read from the database counts as modified.
     */
    private void updateStructure(UdrStruct udrStruct) {
        this.elements = new HashMap<>();

        putInteger("CustomerId", udrStruct);
        putString("NumberFormat", udrStruct);
        putString("NumberOrg", udrStruct);
        putInteger("PlateType", udrStruct);
        super.setChangeFlag();
    }

    @Override
    public Object clone() {
        // The new instance starts with default fields from the no-argument constructor, and copyTo
        // then overwrites its map with this record's values.
        Pos72LicensePlate result = new Pos72LicensePlate();
        super.copyTo(result.elements);
        return result;
    }

    /**
     * Deletes by both key columns, with number matched against NumberFormat. There is no
     * try/finally here: closeResource is handed straight to write, which decides about releasing.
     */
    public static void deleteLicensePlate(ISqlDbResource sqlDbResource, int customerId, String number, boolean closeResource )  throws ESqlDbException {
        String sql = "DELETE FROM LicensePlate WHERE CustomerId = :dCustomerId AND NumberFormat = :dNumberFormat";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dCustomerId", customerId));
        params.add(TSqlDbNamedFactory.createParam("dNumberFormat", number));

        TSqlDbNamedFactory.write(sqlDbResource, sql, params, "", closeResource);
    }
    
    /**
     * The LEFT JOIN keeps plates that have no card, with CustomerCardId then null; a plate linked
     * to several cards yields one row per card. The five selected columns must stay in the
     * positions the converter reads, 0 to 4.
     */
    public static TBaseUdrTable readLicencePlateCustomerAsTable(ISqlDbResource sqlDbResource, int customerId, boolean closeResource) throws ESqlDbException, UdrException {
        StringBuilder sqlSb = new StringBuilder();
        sqlSb.append("  SELECT LicensePlate.CustomerId,LicensePlate.NumberFormat,LicensePlate.NumberOrg,LicensePlate.PlateType, LicensePlateCard.CustomerCardId  ");
        sqlSb.append(" FROM LicensePlate LEFT JOIN LicensePlateCard ");
        sqlSb.append(" ON (LicensePlateCard.CustomerId = LicensePlate.CustomerId AND LicensePlateCard.NumberFormat = LicensePlate.NumberFormat)  ");
        sqlSb.append(" WHERE LicensePlate.CustomerId = :dCustomerId ");

        ArrayList parmas = TSqlDbNamedFactory.createEmptyParamList();
        parmas.add(TSqlDbNamedFactory.createParam("dCustomerId", customerId));
        UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(sqlDbResource, sqlSb.toString(), parmas, new TLocLicencePlateCustomerUdrRowConverter(), false);
        TBaseUdrTable resultUdr = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        try {
            while (it.next()) {
                UdrStruct udr = it.getCurrentValue();
                resultUdr.addElement(udr);
            }
        } finally {
            // The iterator is closed before the resource is released, so the cursor is finished
            // before its connection goes.
            if (it != null) {
                it.close();
            }
            if (closeResource) {
                sqlDbResource.release();
            }
        }
        return resultUdr;
    }
    
    /**
     * Same query as the single-customer version, but for many customers. The ids are written into
     * the SQL text as numbers rather than bound, so the parameter list stays empty. For example,
     * [5, 7, 9] becomes "IN ( 5,7,9 )". Rows come out ordered by CustomerId, so the plates of one
     * customer are adjacent.
     */
    public static UdrTable readLicencePlateCustomerAsTable(ISqlDbResource sqlDbResource, ArrayList<Integer> customerIds, boolean closeResource) throws ESqlDbException, UdrException {
        StringBuilder sqlSb = new StringBuilder();
        sqlSb.append(" SELECT LicensePlate.CustomerId,LicensePlate.NumberFormat,LicensePlate.NumberOrg,LicensePlate.PlateType, LicensePlateCard.CustomerCardId  ");
        sqlSb.append(" FROM LicensePlate  ");
        sqlSb.append(" LEFT JOIN LicensePlateCard  ON (LicensePlateCard.CustomerId = LicensePlate.CustomerId AND LicensePlateCard.NumberFormat = LicensePlate.NumberFormat) ");
        sqlSb.append(" WHERE ");
        if(customerIds.size() > 0) {
            sqlSb.append(" LicensePlate.CustomerId IN ( ");
            for(int i = 0; i < customerIds.size(); i++) {
                sqlSb.append(customerIds.get(i)); 
                // A comma follows every id except the last, so a one-element list gives "IN ( 5
                // )".
                if(i < customerIds.size() - 1) {
                    sqlSb.append(",");
                }
            }
            sqlSb.append(" ) ");
        }
        sqlSb.append(" ORDER BY LicensePlate.CustomerId ");

        ArrayList parmas = TSqlDbNamedFactory.createEmptyParamList();
      
        UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(sqlDbResource, sqlSb.toString(), parmas, new TLocLicencePlateCustomerUdrRowConverter(), false);
        TBaseUdrTable resultUdr = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        try {
            while (it.next()) {
                UdrStruct udr = it.getCurrentValue();
                resultUdr.addElement(udr);
            }
        } finally {
            if (it != null) {
                it.close();
            }
            if (closeResource) {
                sqlDbResource.release();
            }
        }
        return resultUdr;
    }
    
    /**
     * Returns only plates whose PlateType is 0, read with the default row conversion, since no
     * converter is passed. Each row is wrapped in a new record, so every returned record carries
     * the change flag set by updateStructure.
     */
    public static ArrayList<Pos72LicensePlate> readLicencePlateCustomer(ISqlDbResource sqlDbResource, int customerId, boolean closeResource) throws ESqlDbException, UdrException {
        String sql = "SELECT * FROM LicensePlate WHERE CustomerId = :dCustomerId AND PlateType = :dPlateType ";
        ArrayList parmas = TSqlDbNamedFactory.createEmptyParamList();
        parmas.add(TSqlDbNamedFactory.createParam("dCustomerId", customerId));
        parmas.add(TSqlDbNamedFactory.createParam("dPlateType", 0));
        UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(sqlDbResource, sql, parmas, null, false);
        ArrayList<Pos72LicensePlate> items = new ArrayList<Pos72LicensePlate>();
        try {
            while (it.next()) {
                UdrStruct udr = it.getCurrentValue();
                Pos72LicensePlate licensePlate = new Pos72LicensePlate(udr);
                items.add(licensePlate);
            }
        } finally {
            if (it != null) {
                it.close();
            }
            if (closeResource) {
                sqlDbResource.release();
            }
        }
        return items;
    }
    
    /**
     * Writes an UPDATE built from idFlds as the key columns, with the same parameter list that
     * store uses for its existence check. Unlike store, it does not clear the change flag.
     */
    public void update(ISqlDbResource sqlDbResource, boolean closeResource) throws ESqlDbException {
        try {
            String sql = prepareUpdateSql(true, tableName, idFlds, tsFlds);
            ArrayList params = prepareParams(true);
            TSqlDbNamedFactory.write(sqlDbResource, sql, params, "", false); 
        } finally {
            if (closeResource) {
                sqlDbResource.release();
            }
        }
       
    }

    /**
     * With addIfNotFound, it first selects by both key columns, then updates when a row is found
     * and inserts otherwise. Without it, it always inserts. No generated id is read back, because
     * an empty last-id SQL string is passed. The keys are whatever the record already holds.
     */
    public void store(boolean addIfNotFound, ISqlDbResource sqlDbResource, boolean closeResource) throws ESqlDbException {
        try {
            String sql;
            if (addIfNotFound) {
                ArrayList params = prepareParams(true);
                sql = "SELECT CustomerId FROM " + tableName + " WHERE CustomerId = :dCustomerId AND NumberFormat = :dNumberFormat";
                boolean exists = false;
                if (TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDbResource, sql, params, null, false) != null) {
                    exists = true;
                }

                if (exists) {
                    sql = prepareUpdateSql(true, tableName, idFlds, tsFlds);
                    TSqlDbNamedFactory.write(sqlDbResource, sql, params, "", false);
                } else {
                    sql = prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds);
                    TSqlDbNamedFactory.write(sqlDbResource, sql, prepareParams(false), "", false);
                }

            } else {
                sql = prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds);
                TSqlDbNamedFactory.write(sqlDbResource, sql, prepareParams(false), "", false);
            }
            // Reached only when the write did not throw; on failure the record stays flagged as
            // changed.
            clearChangeFlag();
        } finally {
            if (closeResource) {
                sqlDbResource.release();
            }
        }
    }

    public Pos72LicensePlate() {
        super();
        updateStructure(new TBasicUdrStruct());
    }

    public Pos72LicensePlate(UdrStruct newData) {
        super();
        updateStructure(newData);
    }

    /**
     * Empty list passed as tsFlds to both SQL builders.
     */
    private String[] tsFlds = new String[]{
    };
    /**
     * The composite key: the update WHERE clause, the existence check in store and
     * equalsPrimaryKey all rely on these two columns.
     */
    private String[] idFlds = new String[]{
        "CustomerId",
        "NumberFormat"
    };
    private String tableName = "LicensePlate";

    /**
     * Maps the five columns of the joined selects by position. The keys "Platetype" and
     * "Customercardid" are spelled with this exact casing, and convertRow looks them up with the
     * same strings, so any rename must change both places.
     */
    private static class TLocLicencePlateCustomerUdrRowConverter implements UdrRowConverter {

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            UdrColumnMap cmap = UdrFactory.createColumnMap();
            cmap.put("CustomerId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.INTEGER));
            cmap.put("NumberFormat", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.STRING));
            cmap.put("NumberOrg", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.STRING));
            cmap.put("Platetype", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.INTEGER));
            cmap.put("Customercardid", TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.INTEGER));
            return cmap;
        }

        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException {
            Object[] result = new Object[5];
            // CustomerId goes through its string form into TNumbersFactory, so any numeric driver
            // type works; for example, a value 42 becomes "42" and then the int 42. This and the
            // two string columns below must not be null, since toString is called on them.
            result[0] = TNumbersFactory.createNumber(row[columnMap.get("CustomerId").getColumnNumber()].toString()).asInt();
            result[1] = row[columnMap.get("NumberFormat").getColumnNumber()].toString();
            result[2] = row[columnMap.get("NumberOrg").getColumnNumber()].toString();
            // PlateType is passed through exactly as the driver returned it, without conversion.
            result[3] = row[columnMap.get("Platetype").getColumnNumber()];
            // Stays null when the LEFT JOIN found no card; otherwise it is converted like
            // CustomerId.
            result[4] = null;
            if (row[columnMap.get("Customercardid").getColumnNumber()] != null) {
                result[4] = TNumbersFactory.createNumber(row[columnMap.get("Customercardid").getColumnNumber()].toString()).asInt();
            }
            return result;
        }
    }
}
