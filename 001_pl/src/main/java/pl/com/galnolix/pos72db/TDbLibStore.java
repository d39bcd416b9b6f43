/*
 * Reads and writes rows of the Store table through named-parameter SQL. It offers lookups between
 * a store's identifier and its number, an existence check, and a write that chooses between insert
 * and update. Identifiers arrive as UdrIdentifier objects, and the supplied IUdrIdFactory turns
 * them into plain ints before binding; identifiers read back are rebuilt through the same factory.
 * Each public method takes a releaseConnection flag, and inner calls pass false so that only the
 * outermost call releases the resource. The two private row converters shape a one-column result
 * into a one-field struct, which the lookup methods then read by name.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Zbior metod dostepu do bazy danych dotyczacych obslugi magazynow
 *
 */
public class TDbLibStore {


    /**
     * Shared by readStoreNumberById and isStore; isStore only tests whether a row comes back.
     */
    private static String storeNumberQuery = " SELECT Number FROM Store WHERE StoreId=:StoreId";
    private static String storeIdQuery = " SELECT StoreId FROM Store WHERE Number=:Number";

    public TDbLibStore() {
    }


    /**
     * Converts the identifier to an int for the StoreId parameter and reads one row. The converter
     * exposes column 0 as the integer field Number, which is returned. Unlike isStore, it uses the
     * read variant that takes an error message instead of the OrNull variant.
     */
    public static int readStoreNumberById(ISqlDbResource resource, UdrIdentifier udrStoreId, IUdrIdFactory idFactory, boolean releaseConnection) throws ESqlDbException, UdrException {
        ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<>();
        params.add(TSqlDbNamedFactory.createParam("StoreId", idFactory.getIntFromId(udrStoreId)));

        return TSqlDbNamedFactory.readStructWithRowConv(resource, storeNumberQuery, params, new TStoreNumberRowConverter(),
                "Blad podczas odczytu z bazy numeru magazynu", releaseConnection)
                .getFieldIntegerValue("Number");
    }

    /**
     * Reverse of readStoreNumberById: binds the plain number, and the converter rebuilds the
     * StoreId identifier through the same idFactory.
     */
    public static UdrIdentifier readStoreIdByNumber(ISqlDbResource resource, int storeNumber, IUdrIdFactory idFactory, boolean releaseConnection) throws ESqlDbException, UdrException {
        ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<>();
        params.add(TSqlDbNamedFactory.createParam("Number", storeNumber));

        return TSqlDbNamedFactory.readStructWithRowConv(resource, storeIdQuery, params, new TStoreIdRowConverter(idFactory),
                "Blad podczas odczytu z bazy id magazynu", releaseConnection)
                .getFieldIdentifierValue("StoreId");
    }

    /**
     * Runs the same query as readStoreNumberById but through the OrNull read, so a store counts as
     * existing exactly when a row comes back.
     */
    public static boolean isStore(ISqlDbResource resource, UdrIdentifier udrStoreId, IUdrIdFactory idFactory, boolean releaseConnection) throws ESqlDbException, UdrException {
        ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<>();
        params.add(TSqlDbNamedFactory.createParam("StoreId", idFactory.getIntFromId(udrStoreId)));

        return (TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, storeNumberQuery, params, new TStoreNumberRowConverter(), releaseConnection) != null);

    }


    /**
     * Chooses the statement in two steps. If data carries a non-null StoreId, isStore picks an
     * update when the row exists and an insert with an explicit id when it does not. Without a
     * StoreId it always inserts and leaves the key to the database. Example: StoreId 7 absent with
     * addNew true gives SET IDENTITY_INSERT plus an insert of id 7; StoreId 7 present gives the
     * UPDATE.
     */
    public static void storeWrite(UdrStruct data, ISqlDbResource resource, IUdrIdFactory IdFactory, String errorMess, boolean addNew, boolean releaseConnection) throws ESqlDbException {
        boolean insert = true;
        boolean useStoreId = false;
        String message = "";
        try {
            if (data.hasField("StoreId") && (!data.getFieldIdentifierValue("StoreId").isNull())) {
                // Passes false so the existence check keeps the connection open for the write that
                // follows.
                insert = !isStore(resource, data.getFieldIdentifierValue("StoreId"), IdFactory, false);
                useStoreId = true;
            }
            ArrayList<ISqlDbStatementNamedParam> params = getParamsForInsertOrUpdate(data, useStoreId, IdFactory);
            // The caller's error message is passed on only for the insert without an id; every
            // other write gets an empty message.
            if (insert && !useStoreId) {
                message = errorMess;
            }
            TSqlDbNamedFactory.write(resource, getSqlQueryForInsertOrUpdate(insert, useStoreId, addNew), params, message, false);

        } catch (ESqlDbException ex) {
            // With addNew set, a database failure triggers one retry with addNew false. The retry
            // builds the statement without the IDENTITY_INSERT prefix and leaves release to this
            // call's finally block. A second failure is rethrown, because addNew is then false.
            if (addNew) {
                storeWrite(data, resource, IdFactory, errorMess, false, false);
            } else {
                ex.printStackTrace();
                throw new ESqlDbException(ex.getMessage(), ex);
            }
        } catch (UdrException ex) {
            ex.printStackTrace();
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (releaseConnection) {
                resource.release();
            }
        }
    }


    /**
     * Builds one of three statements. identityInsert matters only for the insert with an explicit
     * StoreId, where the prefix lets the id be written into the identity column. LastUpdate and
     * Creation come from the server's getDate().
     */
    private static String getSqlQueryForInsertOrUpdate(boolean insert, boolean useStoreId, boolean identityInsert) {
        String sql = "";
        if (insert) {
            if (useStoreId) {
                if (identityInsert) {
                    sql = sql + " SET IDENTITY_INSERT Store ON; ";
                }
                sql = sql + " INSERT INTO Store (StoreId,Name,Number,LastUpdate,Creation) VALUES (:StoreId,:Name,:Number,getDate(),getDate())";
            } else {
                sql = sql + " INSERT INTO Store (Name,Number,LastUpdate,Creation) VALUES (:Name,:Number,getDate(),getDate())";
            }
        } else {
            sql = sql + "UPDATE Store Set Name = :Name , Number= :Number, LastUpdate = getDate() WHERE StoreId= :StoreId";
        }
        return sql;
    }

    /**
     * StoreId is bound only when the chosen statement names it; Name and Number are always bound,
     * so data must carry both.
     */
    private static ArrayList<ISqlDbStatementNamedParam> getParamsForInsertOrUpdate(UdrStruct data, boolean useStoreId, IUdrIdFactory idFactory) throws UdrException {
        ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<>();
        if (useStoreId) {
            params.add(TSqlDbNamedFactory.createParam("StoreId", idFactory.getIntFromId(data.getFieldIdentifierValue("StoreId"))));
        }
        params.add(TSqlDbNamedFactory.createParam("Name", data.getFieldStringValue("Name")));

        params.add(TSqlDbNamedFactory.createParam("Number", data.getFieldIntegerValue("Number")));
        return params;
    }



    /**
     * Maps result column 0 to the identifier field StoreId. The raw value is read as text, parsed
     * as a number and wrapped by the factory.
     */
    private static class TStoreIdRowConverter implements UdrRowConverter {

        private static final String StoreId = "StoreId";
        private IUdrIdFactory udrIdFactory;

        TStoreIdRowConverter(IUdrIdFactory idFactory) {
            udrIdFactory = idFactory;
        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap cols) {
            UdrColumnMap m = UdrFactory.createColumnMap();
            m.put(StoreId, TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            return m;
        }

        @Override
        public Object[] convertRow(UdrColumnMap cols, Object[] row) throws UdrException {
            Object[] o = new Object[1];
            int id;
            id = TNumbersFactory.createNumber(row[cols.get(StoreId).getColumnNumber()].toString()).asInteger();
            o[0] = udrIdFactory.createFromInt(id);
            return o;
        }
    }

    /**
     * Same shape as TStoreIdRowConverter, but it returns the parsed number as a boxed int in its
     * single output slot.
     */
    private static class TStoreNumberRowConverter implements UdrRowConverter {

        private static final String Number = "Number";

        TStoreNumberRowConverter() {
        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap cols) {
            UdrColumnMap m = UdrFactory.createColumnMap();
            m.put(Number, TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.INTEGER));
            return m;
        }

        @Override
        public Object[] convertRow(UdrColumnMap cols, Object[] row) throws UdrException {
            Object[] o = new Object[1];
            int number = TNumbersFactory.createNumber(row[cols.get(Number).getColumnNumber()].toString()).asInteger();
            o[0] = number;
            return o;
        }
    }

}
