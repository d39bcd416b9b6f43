/*
 * Maps one row of the PersonType table onto the field map held by the SqlDbTable base class, and
 * provides static readers and instance writers for that table. Both constructors run
 * updateStructure, which loads the six columns from a UdrStruct and marks the object changed.
 * insert, update and store write the fields through prepareParams and the base class SQL builders,
 * then clear that change flag. The static readers return different shapes: whole Pos72PersonType
 * objects, lighter UdrStruct or ICustomerPersonType results, or an open iterator. Rows from that
 * iterator pass through a private converter, which also attaches consent form rows read through
 * Pos72ConsentForm.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.com.galnolix.retail.customers.ICustomerPersonType;
import pl.com.galnolix.retail.customers.TCustomerPersonType;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class Pos72PersonType extends SqlDbTable implements Cloneable {

    /**
     * Table name used to build the SQL in the static readers and in the write methods.
     */
    private static String tblName = "PersonType";
    /**
     * Key column list for the base class SQL builders: insert skips it, and update uses it to pick
     * the row.
     */
    private static String idFlds[] = new String[]{"PersonTypeId"};
    /**
     * Passed as the date column list to the SQL builders in insert and store; update passes an
     * empty list instead.
     */
    private static String dateTab[] = new String[]{"LastUpdate"};

    public Pos72PersonType() {
        updateStructure(new TBasicUdrStruct());
    }

    public Pos72PersonType(UdrStruct struct) {
        updateStructure(struct);
    }

    /**
     * Replaces the whole field map, so earlier values are dropped. Each field is read from struct
     * by name, so an empty TBasicUdrStruct gives a blank object. The trailing boolean on each put
     * call is passed to the base class; PersonTypeId uses the shorter overload.
     */
    private void updateStructure(UdrStruct struct) {
        elements = new HashMap<>();
        putInteger("PersonTypeId", struct);
        putString("Name", struct, false);
        putInteger("isActive", struct, false);
        putDateTime("LastUpdate", struct, false);
        putString("Description", struct, true);
        putString("ExternalId", struct, true);
        // Freshly built or loaded objects start marked as changed, and stay so until insert,
        // update or store clears the flag.
        super.setChangeFlag();
    }

    public void setPersonTypeId(Integer value) {
        super.setInteger("PersonTypeId", value);
    }

    public Integer getPersonTypeId() {
        return super.getInteger("PersonTypeId");
    }

    public void setName(String value) {
        super.setString("Name", value);
    }

    public String getName() {
        return super.getString("Name");
    }

    public void setIsActive(Integer value) {
        super.setInteger("isActive", value);
    }

    public Integer getisActive() {
        return super.getInteger("isActive");
    }

    public IDateTime getLastUpdate() {
        return super.getDateTime("LastUpdate");
    }

    public void setLastUpdate(IDateTime lastUpdate) {
        super.setDateTime("LastUpdate", lastUpdate);
    }

    public void setDescription(String value) {
        super.setString("Description", value);
    }

    public String getDescription() {
        return super.getString("Description");
    }

    public void setExternalId(String value) {
        super.setString("ExternalId", value);
    }

    public String getExternalId() {
        return super.getString("ExternalId");
    }

    /**
     * Exports the current fields as a UdrStruct through the base class, passing false to toUdr.
     */
    public UdrStruct asUdr() {
        return super.toUdr(false);
    }

    /**
     * Returns one STRUCT element per person type linked to the customer through
     * CustomerPersonType. Each element holds PersonTypeId as an identifier plus Name and
     * ExternalId, so a customer with no links gives an empty table. Database errors are rethrown
     * as UdrException carrying the same message.
     */
    public static UdrTable readByCustomerId(ISqlDbResource resource, int customerId) throws UdrException {
        TBaseUdrTable result = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        UdrClosableIterator it = null;
        UdrRowConverter converter = null;

        try {
            String sql = "SELECT PersonType.PersonTypeId" 
                    + ", PersonType.Name" 
                    + ", PersonType.ExternalId " 
                    + " FROM PersonType JOIN CustomerPersonType ON PersonType.PersonTypeId = CustomerPersonType.PersonTypeId "
                    + " WHERE CustomerPersonType.CustomerId = :dCustomerId ";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dCustomerId", customerId));
            // converter is never assigned, so null is passed as the row converter. The connection
            // is not released by this read.
            it = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, converter, false);

            while (it.next()) {
                UdrStruct resultSet = it.getCurrentValue();

                // The raw key is normalised to an int and wrapped as a UdrIdentifier, so
                // PersonTypeId in each element is an identifier value rather than a plain integer.
                int id = UdrFactory.getKeyIdAsInt(resultSet.getFieldObjectValue("PersonTypeId"));
                UdrIdentifier pId = TUdrIdFactory.createIdFactory().createFromInt(id);
                TBasicUdrStruct p = new TBasicUdrStruct();
                p.addIdentifierValue("PersonTypeId", pId);
                p.addStringValue("Name", resultSet.getFieldStringValue("Name"));
                p.addStringValue("ExternalId", resultSet.getFieldStringValue("ExternalId"));

                result.addElement(p);
            }
            it.close();
        } catch (ESqlDbException ex) {
            throw new UdrException(ex.getMessage());
        } finally {
            if(it != null) {
                it.close();
            }
        }
        return result;
    }

    /**
     * Reads every row whose isActive equals 1 and turns each into a TCustomerPersonType that
     * carries only the id and the Name. The array is empty when nothing matches. Because false is
     * passed to the read, the connection stays open for the caller.
     */
    public static ICustomerPersonType[] wczytajWszystkieAktywne(ISqlDbResource resource)
            throws ESqlDbException, UdrException {
        ArrayList<ICustomerPersonType> result = new ArrayList<ICustomerPersonType>();
        UdrClosableIterator it = null;

        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

        String sql = "select * from " + tblName + " where isActive = :dIsActive";
        params.add(TSqlDbNamedFactory.createParam("dIsActive", 1));
        it = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, null, false);

        while (it.next()) {
            UdrStruct currentValue = it.getCurrentValue();
            String name = currentValue.getFieldStringValue("Name");
            int key = UdrFactory.getKeyIdAsInt(currentValue.getFieldObjectValue("PersonTypeId"));
            UdrIdentifier id = TUdrIdFactory.createIdFactory().createFromInt(key);
            result.add(new TCustomerPersonType(id, name));
        }

        it.close();

        return result.toArray(new ICustomerPersonType[result.size()]);
    }

    /**
     * Looks up one row by primary key and wraps it in a new object, or returns null when no row
     * exists. releaseConnection is handed straight to the read call.
     */
    public static Pos72PersonType wczytaj(ISqlDbResource resource, int personTypeId, boolean releaseConnection)
            throws ESqlDbException {
        Pos72PersonType result = null;

        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

        String sql = "select * from " + tblName + " where PersonTypeId = :dPersonTypeId";
        params.add(TSqlDbNamedFactory.createParam("dPersonTypeId", personTypeId));
        UdrStruct rs = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, releaseConnection);

        if (rs != null) {
            result = new Pos72PersonType(rs);
        }

        return result;
    }

    /**
     * Same single-row lookup, but keyed on externalId; it returns null when nothing matches.
     */
    public static Pos72PersonType wczytaj(ISqlDbResource resource, String externalId, boolean releaseConnection)
            throws ESqlDbException {
        Pos72PersonType result = null;

        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

        String sql = "select * from " + tblName + " where externalId = :dExternalId";
        params.add(TSqlDbNamedFactory.createParam("dExternalId", externalId));
        UdrStruct rs = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, releaseConnection);

        if (rs != null) {
            result = new Pos72PersonType(rs);
        }

        return result;
    }
    
    /**
     * Reads all rows whose externalId is in the list. Here the values are written into the SQL
     * text rather than bound, so the parameter list stays empty. An empty list returns an empty
     * result without any query, which also avoids an IN () clause. The resource is released first
     * when releaseConnection is set, because the read that would otherwise release it never runs.
     */
    public static List<Pos72PersonType> wczytaj(ISqlDbResource resource, List<String> externalIds, boolean releaseConnection) 
            throws ESqlDbException, UdrException {
        if (externalIds.isEmpty()) {
            if (releaseConnection) {
                resource.release();
            }
            return new ArrayList<Pos72PersonType>();
        }
        String inParams = "(";
        for (String id : externalIds) {
            // apostrofy podwajane, aby wartość nie wychodziła poza literał SQL
            String escapedId = id == null ? null : id.replace("'", "''");
            // For the ids A and O'B the loop builds ('A','O''B', and the next steps turn that into
            // ('A','O''B').
            inParams += "'"+escapedId+"',";
        }
        // Drops the trailing comma. The list is never empty here, so a comma is always present.
        inParams = inParams.substring(0, inParams.length() - 1 );
        inParams += ")";
        
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        
        String sql = "select * from "+tblName+" where externalId IN " + inParams;
        UdrClosableIterator it = null;
        
        try {
            it = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params , null, releaseConnection);
            
            ArrayList<Pos72PersonType> result = new ArrayList<Pos72PersonType>();

            while (it.next()) {
                UdrStruct currentValue = it.getCurrentValue();
                result.add(new Pos72PersonType(currentValue));
            }

            // The finally block still closes the iterator on this return path.
            return result;

        } finally {
            if(it != null) 
                it.close();
        }

    }

    /**
     * Inserts all non-key columns and reads the generated key back with the engine-specific SQL
     * from getLastAddedIdSql. It stores that key as PersonTypeId and then clears the change flag;
     * the connection stays open.
     */
    public void insert(ISqlDbResource resource) throws ESqlDbException {
        int eId = TSqlDbNamedFactory.write(resource, prepareInsertSqlSkipIdentityFields(tblName, dateTab, idFlds),
                prepareParams(false), resource.getLastAddedIdSql(), false);
        setPersonTypeId(eId);
        clearChangeFlag();
    }

    public void update(ISqlDbResource resource) throws ESqlDbException {
        // prepareParams(true) includes the key, which the UPDATE built from idFlds uses to pick
        // the row. No date columns are passed to the builder, and the empty string means no
        // generated id is read back.
        ArrayList params = prepareParams(true);
        TSqlDbNamedFactory.write(resource, prepareUpdateSql(true, tblName, idFlds, new String[]{}), params, "", false);
        clearChangeFlag();
    }

    /**
     * Counts the rows whose LastUpdate is at or after the given time, using the
     * positional-parameter factory instead of the named one. The one-int converter exposes the
     * COUNT(*) column Ile as the field Count. Both failure types are rethrown as ESqlDbException
     * with a fixed message, prefixed by the controller description and without the original cause.
     */
    public static int personTypeCountSinceLastUpdate(ISqlDbResource resource, IDateTime lastUpdate)
            throws ESqlDbException {

        try {
            int count = TSqlDbFactory.readStructWithRowConv(
                    resource, 
                    "SELECT COUNT(*) AS Ile FROM PersonType WHERE LastUpdate >= ?",
                    TSqlDbFactory.createOneDateTimeParamList(lastUpdate), 
                    TSqlDbFactory.createOneIntUdrRowConverter("Count", "Ile"), "", false)
                .getFieldIntegerValue("Count");

            return count;
        } catch (UdrException ex) {
            throw new ESqlDbException(
                    "[consentCountSinceLastUpdate]" 
                    + resource.getDbControllerDescription()
                    + "Wystąpił błąd przy odczycie ilości tekstów zgód w bazie"); 

        } catch (ESqlDbException ex) {
            throw new ESqlDbException(
                    "[consentCountSinceLastUpdate]" 
                    + resource.getDbControllerDescription()
                    + "Wystąpił błąd przy odczycie ilości tekstów zgód w bazie"); 
        }
    }
    
    /**
     * With insert true, store first checks by PersonTypeId and either updates the existing row or
     * inserts a new one; with insert false it always inserts. idInt starts at -1 and is applied
     * only when a write returns another value, so the update path keeps the current PersonTypeId.
     * The resource is released in finally when releaseConnection is set, even after a failure.
     */
    public void store(boolean insert, boolean allowIdentityFields, ISqlDbResource resource, boolean releaseConnection)
            throws ESqlDbException {

        try {
            int idInt = -1;
            if (insert) {
                // The same parameter list feeds both the existence check and the UPDATE that
                // follows it.
                ArrayList params = prepareParams(true, idFlds);
                String sql = "SELECT PersonTypeId " + "FROM " + tblName + " WHERE personTypeId = :dPersonTypeId";
                boolean exist = (TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, false) != null);
                if (exist) {
                    TSqlDbNamedFactory.write(resource, prepareUpdateSql(true, tblName, idFlds, dateTab), params, "",
                            false);
                } else {
                    // When allowIdentityFields is set on SQL Server, the INSERT sits between
                    // prepareIdentityInsert calls with true and false. It gets an empty skip list,
                    // so the key value already on this object is written; no id is read back.
                    if (allowIdentityFields && resource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
                        String sqlToPrepare = prepareIdentityInsert(tblName, idFlds, true) + ";"
                                + prepareInsertSqlSkipIdentityFields(tblName, dateTab, new String[] {})
                                + prepareIdentityInsert(tblName, idFlds, false) + ";";
                        idInt = TSqlDbNamedFactory.write(resource, sqlToPrepare, prepareParams(false), "", false);
                    } else {
                        // Otherwise the key column is skipped. The generated value is read back
                        // only when isIdentityToRead reports that this must be done for this
                        // table.
                        boolean readIdentity = isIdentityToRead(tblName, idFlds);
                        idInt = TSqlDbNamedFactory.write(resource,
                                prepareInsertSqlSkipIdentityFields(tblName, dateTab, idFlds), prepareParams(false),
                                (readIdentity ? resource.getLastAddedIdSql() : ""), false);
                    }
                }
            } else if (allowIdentityFields && resource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
                // Same SQL Server explicit-key insert as above, used here when insert is false.
                String sqlToPrepare = prepareIdentityInsert(tblName, idFlds, true) + ";"
                        + prepareInsertSqlSkipIdentityFields(tblName, dateTab, new String[] {})
                        + prepareIdentityInsert(tblName, idFlds, false) + ";";
                idInt = TSqlDbNamedFactory.write(resource, sqlToPrepare, prepareParams(false), "", false);
            } else {
                boolean readIdentity = isIdentityToRead(tblName, idFlds);
                idInt = TSqlDbNamedFactory.write(resource,
                        prepareInsertSqlSkipIdentityFields(tblName, dateTab, idFlds), prepareParams(false),
                        (readIdentity ? resource.getLastAddedIdSql() : ""), false);
            }
            // Reached only after every write succeeds, so an exception leaves the change flag set.
            clearChangeFlag();
            if (idInt != -1) {
                setPersonTypeId(idInt);
            }
        } finally {
            if (releaseConnection) {
                resource.release();
            }
        }
    }

    /**
     * Returns an open iterator over rows whose LastUpdate is at or after the given time; the
     * caller must close it. Every row passes through TPersonTypeTextReadConverter, which runs one
     * extra consent form query per row on the same resource.
     */
    public static UdrClosableIterator readListSinceLastUpdate(ISqlDbResource resource, IDateTime lastUpdate,
            boolean releaseConnection) throws ESqlDbException {
        String sql = "select * from " + tblName + " where LastUpdate >= :dLastUpdate";

        UdrRowConverter converter = new TPersonTypeTextReadConverter(resource);

        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dLastUpdate", lastUpdate));
        return TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, converter, releaseConnection);
    }

    @Override
    public Object clone() {
        Pos72PersonType result = new Pos72PersonType();
        super.copyTo(result.elements);
        return result;
    }

    /**
     * Row converter for readListSinceLastUpdate. It declares a seven-slot output layout and, for
     * each row, fills the six table columns plus a nested table of consent forms.
     */
    private static class TPersonTypeTextReadConverter implements UdrRowConverter {

        /**
         * Resource used for the per-row consent form lookups; it is the same one the outer query
         * runs on.
         */
        private ISqlDbResource dbRes;

        public TPersonTypeTextReadConverter(ISqlDbResource resource) {
            super();
            dbRes = resource;
        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap inpColumnMap) {
            UdrColumnMap res = UdrFactory.createColumnMap();
            res.put("PersonTypeId", TSqlDbNamedFactory.createColumnMapItem(0, UdrStruct.FieldType.INTEGER));
            res.put("Name", TSqlDbNamedFactory.createColumnMapItem(1, UdrStruct.FieldType.STRING));
            res.put("isActive", TSqlDbNamedFactory.createColumnMapItem(2, UdrStruct.FieldType.INTEGER));
            res.put("LastUpdate", TSqlDbNamedFactory.createColumnMapItem(3, UdrStruct.FieldType.DATE));
            res.put("Description", TSqlDbNamedFactory.createColumnMapItem(4, UdrStruct.FieldType.STRING));
            res.put("ExternalId", TSqlDbNamedFactory.createColumnMapItem(5, UdrStruct.FieldType.STRING));
            res.put("ConsentFormSynch", TSqlDbNamedFactory.createColumnMapItem(6, UdrStruct.FieldType.TABLE));
            return res;
        }

        @Override
        public Object[] convertRow(UdrColumnMap colConv, Object[] inp) throws UdrException {

            // Each value's position in the raw row inp is found by looking up its name in colConv.
            Integer k = UdrFactory.getKeyIdAsInt(inp[colConv.get("PersonTypeId").getColumnNumber()]);
            Object[] result = new Object[7];
            result[0] = k;
            result[1] = inp[colConv.get("Name").getColumnNumber()].toString();
            // The active flag is parsed from its text form, so a stored 1 becomes Integer 1.
            result[2] = Integer.valueOf(inp[colConv.get("IsActive").getColumnNumber()].toString());
            result[3] = inp[colConv.get("LastUpdate").getColumnNumber()];
            result[4] = null;
            // Description and ExternalId stay null when the column is null; otherwise they are
            // converted to strings.
            result[4] = inp[colConv.get("Description").getColumnNumber()] != null
                    ? inp[colConv.get("Description").getColumnNumber()].toString()
                    : null;
            result[5] = inp[colConv.get("ExternalId").getColumnNumber()] != null
                    ? inp[colConv.get("ExternalId").getColumnNumber()].toString()
                    : null;

            // For k = 5 this reads the consent forms of person type 5. It copies PersonTypeId,
            // ConsentId, Ordinal and Required from each form into one struct of the nested table,
            // and an empty table results when there are no forms.
            try {
                TBaseUdrTable consentForms = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

                List<Pos72ConsentForm> consentFormList = Pos72ConsentForm.wczytaj(dbRes, new int[] { k });
                for (Pos72ConsentForm cf : consentFormList) {
                    TBasicUdrStruct s = new TBasicUdrStruct();
                    s.addIntegerValue("PersonTypeId", cf.getPersonTypeId());
                    s.addIntegerValue("ConsentId", cf.getConsentId());
                    s.addIntegerValue("Ordinal", cf.getOrdinal());
                    s.addIntegerValue("Required", cf.getRequired());
                    consentForms.addElement(s);
                }
                result[6] = consentForms;
                return result;

            } catch (ESqlDbException e) {
                // The lookup failure is rewrapped as UdrException, the only checked type
                // convertRow declares.
                throw new UdrException(e.getMessage());
            }
        }

    }

}
