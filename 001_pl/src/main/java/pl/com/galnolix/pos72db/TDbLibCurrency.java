/*
 * Reads and writes rows of the Currency and RateLog tables through the TSqlDbFactory and
 * TSqlDbNamedFactory helpers, and turns result rows into UdrStruct records with nested
 * row-converter classes. Deletions are soft: they set IsActive to 0, and readers expose that as
 * IsDeleted. The buffer readers load every matching currency into memory, attach the newest
 * RateLog entry dated at or before the previous day, and return an in-memory iterator, so the
 * resource can be released before iteration. Writers choose INSERT or UPDATE by whether an id is
 * present and by TDbLib.WriteMode. The data-exchange writers match incoming records by external id
 * or by currency code, and keep a caller-owned HashMap of TCurrencyParam snapshots so unchanged
 * records are not rewritten. Several paths read the static id factory, so setIdFactory must run
 * before them.
 */
package pl.com.galnolix.pos72db;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementParam;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * All members of this class are static; its only shared state is the id factory field.
 */
public class TDbLibCurrency {

    /**
     * Shared by every static method and nested class that calls getIdFactory(). It stays null
     * until setIdFactory runs, so currencyWrite, currencyDeleteById, DefaultCurrencyConverter and
     * TCurrencyParam.setUdr (when the struct has CurrencyId) need it set first.
     */
    private static IUdrIdFactory locIdFactory = null;


    private static IUdrIdFactory getIdFactory() {
        return locIdFactory;
    }


    /**
     * The field is static, so the new factory applies to every later call in the process,
     * whichever thread makes it.
     */
    public static void setIdFactory(IUdrIdFactory idFactory) {
        locIdFactory = idFactory;
    }


    /**
     * Base SELECT shared by readQuery, readAllQuery, dataexchangeCurrencyReadListForBuffer and the
     * since-last-update query. The trailing space lets a WHERE clause be appended directly.
     * TCurrencyUdrRowConverter looks these columns up by name, so renaming a column here means
     * renaming it there too.
     */
    private static String selectQuery() {
        return "SELECT "
                + "CurrencyId,"
                + "IsActive,"
                + "Name,"
                + "Rate,"
                + "IsDefault,"
                + "IsPayoutAllowed,"
                + "code,"
                + "Creation,"
                + "LastUpdate,"
                + "ExternalId "
                + "FROM Currency ";
    }


    /**
     * Soft delete: the row stays, and only IsActive and LastUpdate change. The row is therefore
     * still returned by selectQuery and by readQuery for its id. The new LastUpdate makes it
     * appear in the since-last-update reads.
     */
    private static String deleteQuery() {
        return "UPDATE Currency SET "
                + " IsActive=0 "
                + ", LastUpdate = getDate() "
                + "WHERE CurrencyId=?";
    }


    private static String readQuery() {
        return selectQuery() + " WHERE CurrencyId=?";
    }


    /**
     * Used when readAll is true, and it keeps only rows with IsActive = 1. The list with every
     * row, soft-deleted ones included, comes from selectQuery itself.
     */
    private static String readAllQuery() {
        return selectQuery() + " where isActive = 1 ";
    }


    /**
     * Left open after the seventh placeholder. insertNowDateQuery and insertWithDateQuery add the
     * Creation and LastUpdate values and the closing parenthesis. The seven placeholders take
     * positions 1 to 7 as built by addParams.
     */
    private static String insertQuery() {
        return "INSERT INTO Currency("
                + "IsActive,"
                + "Name,"
                + "Rate,"
                + "IsDefault,"
                + "IsPayoutAllowed,"
                + "Code,"
                + "ExternalId,"
                + "Creation,"
                + "LastUpdate"
                + ") VALUES("
                + "?,"
                + "?,"
                + "?,"
                + "?,"
                + "?,"
                + "?,"
                + "?";
    }


    /**
     * Nine columns: seven bound values plus getdate() for both Creation and LastUpdate, so the
     * caller binds exactly the addParams list.
     */
    private static String insertNowDateQuery() {
        return insertQuery() + ",getdate(),getdate())";
    }


    /**
     * Creation comes from bound position 8 while the database sets LastUpdate, so the caller
     * appends Creation after the addParams list.
     */
    private static String insertWithDateQuery() {
        return insertQuery() + ",?,getDate())";
    }


    /**
     * With creationDate true all ten values are bound: 8 Creation, 9 LastUpdate, 10 CurrencyId.
     * With false, LastUpdate is getDate() and CurrencyId moves to position 9. Because CurrencyId
     * is given explicitly, currencyWrite can prefix SET IDENTITY_INSERT for SQL Server identity
     * columns.
     */
    private static String insertWithIdDateQuery(boolean creationDate) {
        if (creationDate) {
            return "INSERT INTO Currency(IsActive,Name,Rate,IsDefault,IsPayoutAllowed,Code,ExternalId,Creation,LastUpdate,CurrencyId)"
                    + " VALUES(?,?,?,?,?,?,?,?,?,?)";
        } else {
            return "INSERT INTO Currency(IsActive,Name,Rate,IsDefault,IsPayoutAllowed,Code,ExternalId,Creation,LastUpdate,CurrencyId)"
                    + " VALUES(?,?,?,?,?,?,?,?,getDate(),?)";
        }
    }


    /**
     * Open SET list with seven placeholders matching addParams. The variants below add the date
     * columns and the WHERE clause.
     */
    private static String updateQuery() {
        return "UPDATE Currency SET "
                + " IsActive=?"
                + ",Name=?"
                + ",Rate=?"
                + ",IsDefault=?"
                + ",IsPayoutAllowed=?"
                + ",Code=?"
                + ",ExternalId=?";
    }


    /**
     * Position 8 binds CurrencyId, and LastUpdate takes the database clock; Creation is not
     * touched.
     */
    private static String updateNowDateQuery() {
        return updateQuery() + ",LastUpdate=getdate()"
                + " WHERE CurrencyId=?";
    }


    /**
     * Mirrors insertWithIdDateQuery. True binds Creation (8), LastUpdate (9) and CurrencyId (10);
     * false binds Creation (8) and CurrencyId (9).
     */
    private static String updateWithDateQuery(boolean creationDate) {
        if (creationDate) {
            return updateQuery() + ",Creation=?"
                    + ",LastUpdate=?"
                    + " WHERE CurrencyId=?";
        } else {
            return updateQuery() + ",Creation=?"
                    + ",LastUpdate=getDate()"
                    + " WHERE CurrencyId=?";
        }
    }


    /**
     * Existence probe used by currencyWrite. It reads only LastUpdate, which REGENERATEDATABASE
     * also compares with the incoming record.
     */
    private static String getIsCurrency() {
        return "Select LastUpdate from Currency WHERE CurrencyId=?";
    }


    /**
     * Read positionally by DefaultCurrencyConverter: column 0 is CurrencyId and column 1 is Rate.
     */
    private static String getDefaultCurrency() {
        return "select CurrencyId, Rate from Currency where IsDefault=1";
    }

    //-> pobieranie danych

    // Usuwanie waluty
    // Usuwanie ogranicza się do:
    // - zmiany IsActive na 0
    // - zmiany daty LastUpdate
    // (przy odczycie IsDeleted = not IsActive)

    public static UdrStruct currencyDeleteById(UdrIdentifier currencyId, ISqlDbResource dbResource, boolean useSessionActiveTransaction) throws ESqlDbException {

        // The UPDATE runs whether or not the id exists, and the affected-row count is not checked.
        // The returned struct therefore always reports IsDeleted true for the id given. The caught
        // exception is rethrown wrapped, with the same message and the cause attached.
        try {
            TSqlDbFactory.write(dbResource, deleteQuery(), TSqlDbFactory.createOneIntIdParamList(currencyId, getIdFactory()), "", useSessionActiveTransaction);
        } catch (ESqlDbException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
        TBasicUdrStruct result = new TBasicUdrStruct();
        result.addIdentifierValue("CurrencyId", currencyId);
        result.addBooleanValue("IsDeleted", true);
        return result;
    }


    /**
     * This overload always passes true for the flag that the four-argument overload exposes as
     * closeConnection; the error text is passed as the description.
     */
    public static UdrStruct currencyReadById(IUdrIdFactory idFactory, UdrIdentifier currencyId, ISqlDbResource dbResource) throws ESqlDbException {

        UdrRowConverter converter = new TCurrencyUdrRowConverter(idFactory);
        return TSqlDbFactory.readStructWithRowConv(dbResource, readQuery(), TSqlDbFactory.createOneIntIdParamList(currencyId, idFactory), converter, "blad CurrencyReadById", true);
    }


    /**
     * Returns null instead of throwing when no currency has IsDefault=1, because it uses the
     * OrNull reader. With close true the resource is released in finally, on success and failure
     * alike.
     */
    public static UdrStruct defaultCurrencyRead(ISqlDbResource sqlDatabase, boolean close) throws ESqlDbException {
        try {
            return TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDatabase,
                                                                  getDefaultCurrency(),
                                                                  TSqlDbNamedFactory.createEmptyParamList(),
                                                                  new DefaultCurrencyConverter(),
                                                                  false);
        } finally {
            if (close) {
                sqlDatabase.release();
            }
        }
    }

    /**
     * Builds the two-field struct, CurrencyId and Rate, for defaultCurrencyRead. It uses the
     * static id factory, so setIdFactory must already have run.
     */
    private static class DefaultCurrencyConverter implements UdrRowConverter {

        /**
         * Ignores the incoming map and declares output slot 0 as IDENTIFIER and slot 1 as
         * BIGDECIMAL. convertRow fills result in that same order.
         */
        public UdrColumnMap convertColumnMap(UdrColumnMap current) {
            UdrColumnMap result = UdrFactory.createColumnMap();
            result.put("CurrencyId", TSqlDbNamedFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            result.put("Rate", TSqlDbNamedFactory.createColumnMapItem(1, UdrStruct.FieldType.BIGDECIMAL));
            return result;
        }

        /**
         * CurrencyId is read through its string form and parsed by TNumbersFactory, then turned
         * into an identifier with asInt(). Rate falls back to zero when its column or its value is
         * missing; for example, a NULL Rate yields ZERO.asBigDecimal().
         */
        public Object[] convertRow(UdrColumnMap locCurrentColumnMap, Object[] current) throws UdrException {
            Object[] result = new Object[2];
            {
                // -> dostęp do CurrencyId
                UdrIdentifier value = getIdFactory().createFromInt(TNumbersFactory.createNumber(current[locCurrentColumnMap.get("CurrencyId").getColumnNumber()].toString()).asInt());
                result[0] = value;
                // <- dostęp do CurrencyId
            }
            {
                // -> dostęp do Rate
                INumber value = TNumbersFactory.ZERO;
                // Checks both that the source map has a Rate column and that the value is non-null
                // before parsing.
                if (locCurrentColumnMap.get("Rate") != null) {
                    if (current[locCurrentColumnMap.get("Rate").getColumnNumber()] != null) {
                        value = TNumbersFactory.createNumber(current[locCurrentColumnMap.get("Rate").getColumnNumber()].toString());
                    }
                }
                result[1] = value.asBigDecimal();
                // <- dostęp do Rate
            }
            return result;
        }
    }


    /**
     * Same as the three-argument overload, but the caller chooses through closeConnection whether
     * the resource stays usable for further statements.
     */
    public static UdrStruct currencyReadById(IUdrIdFactory locIdFactory, UdrIdentifier currencyId, ISqlDbResource dbResource, boolean closeConnection) throws ESqlDbException {

        UdrRowConverter locConverter = new TCurrencyUdrRowConverter(locIdFactory);
        return TSqlDbFactory.readStructWithRowConv(dbResource, readQuery(), TSqlDbFactory.createOneIntIdParamList(currencyId, locIdFactory), locConverter, "blad CurrencyReadById", closeConnection);
    }


    /**
     * Maps a raw Currency row to the twelve-field struct used by the buffer readers and by
     * currencyReadById. It holds its own id factory instead of the static one.
     */
    private static class TCurrencyUdrRowConverter implements UdrRowConverter {

        private IUdrIdFactory locIdFactory = null;


        TCurrencyUdrRowConverter(IUdrIdFactory idFactory) {
            locIdFactory = idFactory;
        }

        /**
         * The index given to each name must match the slot convertRow writes; for example,
         * Abbreviation is index 8 and convertRow stores it in result[8]. Adding a field means
         * adding a map entry, adding a result slot and enlarging the array of 12.
         */
        public UdrColumnMap convertColumnMap(UdrColumnMap current) {
            UdrColumnMap result = UdrFactory.createColumnMap();
            result.put("CurrencyId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            result.put("IsDeleted", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.BOOLEAN));
            result.put("IsReadOnly", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.BOOLEAN));
            result.put("Name", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.STRING));
            result.put("Rate", TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.BIGDECIMAL));
            result.put("Code", TSqlDbFactory.createColumnMapItem(5, UdrStruct.FieldType.STRING));
            result.put("IsDefaultCurrency", TSqlDbFactory.createColumnMapItem(6, UdrStruct.FieldType.BOOLEAN));
            result.put("IsPayoutAllowed", TSqlDbFactory.createColumnMapItem(7, UdrStruct.FieldType.BOOLEAN));
            result.put("Abbreviation", TSqlDbFactory.createColumnMapItem(8, UdrStruct.FieldType.STRING));
            result.put("Creation", TSqlDbFactory.createColumnMapItem(9, UdrStruct.FieldType.DATE));
            result.put("LastUpdate", TSqlDbFactory.createColumnMapItem(10, UdrStruct.FieldType.DATE));
            result.put("ExternalId", TSqlDbFactory.createColumnMapItem(11, UdrStruct.FieldType.STRING));
            return result;
        }

        /**
         * Fills each slot from the source row. NULL text becomes an empty string, NULL Rate
         * becomes zero, and NULL IsDefault or IsPayoutAllowed becomes false.
         */
        public Object[] convertRow(UdrColumnMap locCurrentColumnMap, Object[] current) throws UdrException {
            Object[] result = new Object[12];
            {
                //-> dostęp do CurrencyId
                UdrIdentifier value = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(current[locCurrentColumnMap.get("CurrencyId").getColumnNumber()]));
                result[0] = value;
                //<- dostęp do CurrencyId
            }
            {
                //-> dostęp do IsDeleted/IsActive
                Integer dbIsActive = (Integer) current[locCurrentColumnMap.get("IsActive").getColumnNumber()];
                Boolean value;
                // IsDeleted is the inverse of IsActive. Only the value 1 gives false, so 0, 2 or
                // any other integer reads as deleted. The cast expects the column to arrive as an
                // Integer.
                if (dbIsActive.intValue() == 1) {
                    value = new Boolean(false);
                } else {
                    value = new Boolean(true);
                }
                result[1] = value;
                //<- dostęp do IsDeleted/IsActive
            }
            {
                //-> dostęp do IsReadOnly
                Boolean value = new Boolean(false);
                // IsReadOnly has no column and is always false.
                result[2] = value;
                //<- dostęp do IsReadOnly
            }
            {
                //-> dostęp do Name
                String value = "";
                // A NULL Name becomes an empty string, so consumers of this struct never see null
                // for it.
                if (current[locCurrentColumnMap.get("Name").getColumnNumber()] != null) {
                    value = current[locCurrentColumnMap.get("Name").getColumnNumber()].toString();
                }
                result[3] = value;
                //<- dostęp do Name
            }
            {
                //-> dostęp do Rate
                BigDecimal value = new BigDecimal(0);
                // Rate goes through TNumbersFactory from its string form; a NULL stored rate
                // becomes 0.
                if (current[locCurrentColumnMap.get("Rate").getColumnNumber()] != null) {
                    value = TNumbersFactory.createNumber(current[locCurrentColumnMap.get("Rate").getColumnNumber()].toString()).asBigDecimal();
                } else {
                    value = TNumbersFactory.createNumber("0").asBigDecimal();
                }
                result[4] = value;
                //<- dostęp do Rate
            }
            {
                //-> dostęp do Code
                String value = "";
                if (current[locCurrentColumnMap.get("Code").getColumnNumber()] != null) {
                    value = current[locCurrentColumnMap.get("Code").getColumnNumber()].toString();
                }
                result[5] = value;
                //<- dostęp do Code
            }
            {
                //-> dostęp do Abbreviation
                String value = "";
                // Abbreviation has no column of its own. It is filled from the Code column, so it
                // always equals Code.
                if (current[locCurrentColumnMap.get("Code").getColumnNumber()] != null) {
                    value = current[locCurrentColumnMap.get("Code").getColumnNumber()].toString();
                }
                result[8] = value;
                //<- dostęp do Abbreviation
            }
            {
                //-> dostęp do IsDefaultCurrency/IsDefault
                INumber dbIsDefaultCurrency = TNumbersFactory.ZERO;
                if (current[locCurrentColumnMap.get("IsDefault").getColumnNumber()] != null) {
                    dbIsDefaultCurrency = TNumbersFactory.createNumber(current[locCurrentColumnMap.get("IsDefault").getColumnNumber()].toString());
                } else {
                    dbIsDefaultCurrency = TNumbersFactory.createNumber("0");
                }
                Boolean value;
                // Any non-zero IsDefault counts as the default currency. For example, 1 or -1 give
                // true, and 0 or NULL give false.
                if (dbIsDefaultCurrency.asInt() == 0) {
                    value = new Boolean(false);
                } else {
                    value = new Boolean(true);
                }
                result[6] = value;
                //<- dostęp do IsDefaultCurrency/IsDefault
            }
            {
                //-> dostęp do IsPayoutAllowed/IsPayoutAllowed
                INumber dbIsPayoutAllowed = TNumbersFactory.ZERO;
                if (current[locCurrentColumnMap.get("IsPayoutAllowed").getColumnNumber()] != null) {
                    dbIsPayoutAllowed = TNumbersFactory.createNumber(current[locCurrentColumnMap.get("IsPayoutAllowed").getColumnNumber()].toString());
                } else {
                    dbIsPayoutAllowed = TNumbersFactory.ZERO;
                }
                Boolean value;
                // Same rule as IsDefault: any non-zero value allows payout, and NULL counts as 0.
                if (dbIsPayoutAllowed.asInt() == 0) {
                    value = new Boolean(false);
                } else {
                    value = new Boolean(true);
                }
                result[7] = value;
                //<- dostęp do IsPayoutAllowed/IsPayoutAllowed
            }
            {
                //-> dostęp do Creation
                Date value = (Date) current[locCurrentColumnMap.get("CREATION").getColumnNumber()];
                // The date columns are looked up under upper-case keys and cast to java.sql.Date.
                // There is no fallback here, so a NULL date stays null.
                result[9] = value;
                //<- dostęp do Creation
            }
            {
                //-> dostęp do LastUpdate
                Date value = (Date) current[locCurrentColumnMap.get("LASTUPDATE").getColumnNumber()];
                result[10] = value;
                //<- dostęp do LastUpdate
            }
            {
                //-> dostęp do externalId
                String value = (String) current[locCurrentColumnMap.get("ExternalId").getColumnNumber()];
                // A NULL ExternalId becomes an empty string.
                result[11] = (value == null) ? "" : value;
                //<- dostęp do externalId
            }
            return (Object[]) result;
        }
    }


    /**
     * Reads active currencies (readAll true) with no date filter. Each element also carries the
     * rate-log fields added by currencyRatesReadListForBuffer.
     */
    public static UdrClosableIterator currencyReadListForBuffer(IUdrIdFactory locIdFactory, ISqlDbResource dbResource, boolean closeConnection) throws ESqlDbException {

        return currencyReadListForBuffer(locIdFactory, dbResource, closeConnection, true);
    }


    /**
     * readAll true keeps only active rows; false reads every row, including soft-deleted ones.
     * lastSyncDate is passed as null, so no date filter applies.
     */
    public static UdrClosableIterator currencyReadListForBuffer(IUdrIdFactory locIdFactory, ISqlDbResource dbResource, boolean closeConnection, boolean readAll) throws ESqlDbException {

        return currencyRatesReadListForBuffer(locIdFactory, dbResource, closeConnection, readAll, null);
    }


    /*
     * Odczyt listy walut i przeliczników walut
     */

    public static UdrClosableIterator currencyRatesReadListForBuffer(IUdrIdFactory locIdFactory,
                                                                     ISqlDbResource dbResource,
                                                                     boolean closeConnection,
                                                                     boolean readAll,
                                                                     IDateTime lastSyncDate) throws ESqlDbException {

        // Reads the selected currencies, adds the newest qualifying RateLog entry to each, and
        // returns them through an iterator over an in-memory table.
        String rateLogQuery;
        ArrayList<ISqlDbStatementParam> params = null;

        try {

            TBaseUdrTable list = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            String query;

            // A non-null lastSyncDate takes priority: the since-last-update query is used, and
            // readAll then only adds IsActive=1. Without a date, readAll picks readAllQuery and
            // false picks the unfiltered selectQuery.
            if (lastSyncDate != null) {

                query = getSelectForReadingCurrencySinceLastUpdate(readAll);

            } else if (readAll) {

                query = readAllQuery();

            } else {

                query = selectQuery();
            }

            // The RateLog lookup takes one newest row. It is written with LIMIT for PostgreSQL and
            // MySQL and with TOP for SQL Server and Sybase. For any other engine rateLogQuery
            // stays null and is still passed to the reader for each currency.
            if ((dbResource.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) || (dbResource.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL)) {

                rateLogQuery = "select * "
                        + "from RateLog "
                        + "where (CurrencyId = :CurrencyId) and (Date <= :Date) "
                        + "order by Date desc "
                        + "limit 1";

            } else if ((dbResource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) || (dbResource.getEngineType() == ISqlDatabase.SqlEngineType.SYBASE)) {

                rateLogQuery = "select top 1 * "
                        + "from RateLog "
                        + "where (CurrencyId = :CurrencyId) and (Date <= :Date) "
                        + "order by Date desc";
            } else {
                rateLogQuery = null;
            }

            ArrayList<ISqlDbStatementParam> rateLogParams = new ArrayList<ISqlDbStatementParam>();

            params = new ArrayList<ISqlDbStatementParam>();

            // The since-date query has one positional placeholder, bound here at index 1. The
            // other queries take no parameters, so the list stays empty for them.
            if (lastSyncDate != null) {

                params.add(TSqlDbFactory.createParam(1, lastSyncDate));
            }

            // The final false keeps the resource open, because the loop below runs one RateLog
            // query per currency on the same resource.
            UdrClosableIterator locRawList = TSqlDbFactory.readIteratorWithRowConv(dbResource,
                                                                                   query,
                                                                                   params,
                                                                                   new TCurrencyUdrRowConverter(locIdFactory),
                                                                                   false);

            if (locRawList != null) {

                // Every row is copied eagerly into list, so the whole result is in memory before
                // the method returns.
                while (locRawList.next()) {

                    UdrStruct curElement = locRawList.getCurrentValue();
                    //========================================================
                    TBasicUdrStruct element = new TBasicUdrStruct();
                    // Copies the twelve converter fields into a new struct, to which the rate-log
                    // fields are then added.
                    UdrIdentifier currencyId = curElement.getFieldIdentifierValue("CurrencyId");
                    element.addIdentifierValue("CurrencyId", currencyId);
                    element.addBooleanValue("IsDeleted", curElement.getFieldBooleanValue("IsDeleted"));
                    element.addBooleanValue("IsReadOnly", curElement.getFieldBooleanValue("IsReadOnly"));
                    element.addStringValue("Name", curElement.getFieldStringValue("Name"));
                    element.addBigDecimalValue("Rate", curElement.getFieldBigDecimalValue("Rate"));
                    element.addStringValue("Code", curElement.getFieldStringValue("Code"));
                    element.addBooleanValue("IsDefaultCurrency", curElement.getFieldBooleanValue("IsDefaultCurrency"));
                    element.addBooleanValue("IsPayoutAllowed", curElement.getFieldBooleanValue("IsPayoutAllowed"));
                    element.addStringValue("Abbreviation", curElement.getFieldStringValue("Abbreviation"));
                    element.addDateValue("Creation", curElement.getFieldDateValue("Creation"));
                    element.addDateValue("LastUpdate", curElement.getFieldDateValue("LastUpdate"));
                    element.addStringValue("ExternalId", curElement.getFieldStringValue("ExternalId"));
                    //========================================================

                    // Odczytanie przelicznika z dnia poprzedniego

                    IDateTime previousDay = TTools.asDateOnly(TDateTimeFactory.createDateTime());
                    // The cutoff is the current date-time passed through TTools.asDateOnly with
                    // one day subtracted, recomputed for each currency. Only RateLog rows with
                    // Date at or before the cutoff qualify, and ORDER BY Date desc with the row
                    // limit picks the newest of them.
                    previousDay.subtractDays(1);

                    // A new list per currency keeps one currency's named parameters from carrying
                    // over into the next query.
                    rateLogParams = new ArrayList<ISqlDbStatementParam>();

                    rateLogParams.add(TSqlDbNamedFactory.createParam("CurrencyId", locIdFactory.getIntFromId(currencyId)));
                    rateLogParams.add(TSqlDbNamedFactory.createParam("Date", previousDay));

                    // :CurrencyId and :Date bind by name, and no row converter is given. The
                    // OrNull reader returns null when no entry qualifies.
                    UdrStruct rateLogData = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbResource,
                                                                                           rateLogQuery,
                                                                                           rateLogParams,
                                                                                           null,
                                                                                           false);

                    // HasRateLog tells consumers whether the rate-log fields exist on this
                    // element. When it is false, none of Date, SrcSellRate and the other log
                    // fields are added.
                    if (rateLogData != null) {

                        element.addBooleanValue("HasRateLog", new Boolean(true));

                        element.addDateValue("Date", rateLogData.getFieldDateValue("Date"));
                        element.addBigDecimalValue("SrcSellRate", rateLogData.getFieldBigDecimalValue("SrcSellRate"));
                        element.addBigDecimalValue("SrcPurchRate", rateLogData.getFieldBigDecimalValue("SrcPurchRate"));
                        element.addBigDecimalValue("SellSpread", rateLogData.getFieldBigDecimalValue("SellSpread"));
                        element.addBigDecimalValue("PurchSpread", rateLogData.getFieldBigDecimalValue("PurchSpread"));
                        element.addBigDecimalValue("SellRate", rateLogData.getFieldBigDecimalValue("SellRate"));
                        element.addBigDecimalValue("PurchRate", rateLogData.getFieldBigDecimalValue("PurchRate"));
                        element.addStringValue("SellTableNumber", rateLogData.getFieldStringValue("SellTableNumber"));
                        element.addStringValue("PurchTableNumber", rateLogData.getFieldStringValue("PurchTableNumber"));

                        // When the log entry has a SellRate, it is written to the Rate field after
                        // the value copied from Currency. When SellRate is null, only the Currency
                        // rate is set.
                        if (rateLogData.getFieldBigDecimalValue("SellRate") != null) {

                            element.addBigDecimalValue("Rate", rateLogData.getFieldBigDecimalValue("SellRate"));
                        }

                    } else {

                        element.addBooleanValue("HasRateLog", new Boolean(false));
                    }

                    list.addElement(element);
                    //========================================================
                }
            }

            // The returned iterator reads only outTable and never touches the database, so close()
            // does nothing. Releasing the resource in finally therefore has no effect on
            // iteration.
            final UdrTable outTable = list;

            return new UdrClosableIterator() {

                // Starts at -1 so that the first next() moves to index 0. Calling getCurrentValue
                // before any next() throws.
                private int counter = -1;

                @Override
                public void close() {}

                @Override
                public UdrStruct getCurrentValue() throws UdrException {
                    if ((counter >= 0) && (counter < outTable.getCount()))
                        return (UdrStruct) outTable.getValue(counter); else
                        throw new UdrException("Counter poza zakresem tablicy");
                }

                @Override
                public boolean next() throws UdrException {
                    // Advances only while a further element exists. Example: with 3 elements,
                    // next() returns true for indexes 0, 1 and 2, then returns false and the
                    // counter stays at 2. An empty table returns false on the first call.
                    if (counter < (outTable.getCount() - 1)) {
                        counter = counter + 1;
                        return true;
                    }
                    return false;
                }
            };
        } catch (UdrException e) {
            // Struct-access errors from the loop are rethrown as ESqlDbException with the cause
            // kept.
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            // Runs on success and on failure whenever closeConnection is true.
            if (closeConnection) {
                dbResource.release();
            }
        }
    }


    /**
     * Reads every Currency row, active or not, through TCurrencyUdrRowConverter and returns the
     * library's iterator directly. These rows get no RateLog fields, and closeConnection is handed
     * on to readIteratorWithRowConv.
     */
    public static UdrClosableIterator dataexchangeCurrencyReadListForBuffer(IUdrIdFactory idFactory,
                                                                            ISqlDbResource dbResource,
                                                                            boolean closeConnection) throws ESqlDbException {
        UdrRowConverter converter;

        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
        converter = new TCurrencyUdrRowConverter(idFactory);
        return TSqlDbFactory.readIteratorWithRowConv(dbResource, selectQuery(), params, converter, closeConnection);
    }

    //->zapisywanie danych
    //<-waluty


    private static ArrayList<ISqlDbStatementParam> addParams(UdrStruct dataElement) throws UdrException {
        // Builds positional parameters 1 to 6 in the order IsActive, Name, Rate, IsDefault,
        // IsPayoutAllowed, Code, plus 7 ExternalId when the struct has that field. This matches
        // the first seven placeholders of insertQuery and updateQuery, and callers append further
        // positions after it.
        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
        try {

            int isActive = 1;

            // A struct without IsDeleted is written as active. IsDeleted true gives IsActive 0,
            // and false gives 1.
            if (dataElement.hasField("IsDeleted")) {

                if (dataElement.getFieldBooleanValue("IsDeleted") == true) {

                    isActive = 0;
                } else {

                    isActive = 1;
                }
            }

            params.add(TSqlDbFactory.createParam(1, isActive));

            params.add(TSqlDbFactory.createParam(2, dataElement.getFieldStringValue("Name")));
            params.add(TSqlDbFactory.createParam(3, dataElement.getFieldBigDecimalValue("Rate")));

            // Booleans are stored as the integers 1 and 0.
            boolean isDefaultCurrency = dataElement.getFieldBooleanValue("IsDefaultCurrency");

            int defaultCurrency = 0;

            if (isDefaultCurrency) {
                defaultCurrency = 1;
            }

            params.add(TSqlDbFactory.createParam(4, defaultCurrency));

            boolean isPayoutAllowed = dataElement.getFieldBooleanValue("IsPayoutAllowed");
            int payoutAllowed = isPayoutAllowed ? 1 : 0;
            params.add(TSqlDbFactory.createParam(5, payoutAllowed));

            String code = dataElement.getFieldStringValue("Code");
            params.add(TSqlDbFactory.createParam(6, code));


            // When the struct has no ExternalId field, no position-7 parameter is added here.
            if (dataElement.hasField("ExternalId")) {

                params.add(TSqlDbFactory.createParam(7, dataElement.getFieldStringValue("ExternalId")));
            }

            return params;
        } catch (UdrException e) {
            // Rethrown unchanged; the public callers wrap it in ESqlDbException.
            throw e;
        }
    }


    /**
     * Inserts or updates one currency depending on whether CurrencyId is null; writeMode chooses
     * the SQL and the bound dates. It returns the input struct, combined with the new CurrencyId
     * where a row was inserted.
     */
    public static UdrStruct currencyWrite(UdrStruct dataElement,
                                          ISqlDbResource dbResource,
                                          String description,
                                          TDbLib.WriteMode writeMode,
                                          boolean turnOnExplicitIdentity,
                                          boolean useSessionActiveTransaction) throws ESqlDbException {
        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
        try {
            UdrIdentifier currencyId = dataElement.getFieldIdentifierValue("CurrencyId");
            int newId = -1;

            // Null id: a new row is inserted, and the key returned by write becomes CurrencyId.
            if (currencyId.isNull()) {

                // Nie ma ID - wstawienie nowego rekordu
                params = addParams(dataElement);

                // The synchronisation and regeneration modes keep the incoming Creation date at
                // position 8, while NORMAL lets the database set both dates. If writeMode matches
                // neither branch, nothing is written and newId stays -1.
                if ((writeMode == TDbLib.WriteMode.SYNCHRONIZATION) || (writeMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK) || (writeMode == TDbLib.WriteMode.REGENERATEDATABASE)) {

                    params.add(TSqlDbFactory.createParam(8, dataElement.getFieldDateValue("Creation")));
                    newId = TSqlDbFactory.write(dbResource, insertWithDateQuery(), params, description, useSessionActiveTransaction);
                }

                if (writeMode == TDbLib.WriteMode.NORMAL) {

                    newId = TSqlDbFactory.write(dbResource, insertNowDateQuery(), params, description, useSessionActiveTransaction);
                }

                TBasicUdrStruct response = new TBasicUdrStruct();
                response.addIdentifierValue("CurrencyId", getIdFactory().createFromInt(newId));

                // łączenie danych odesłanych z danymi
                // przysłanymi
                UdrStruct result = UdrFactory.combineUdrStruct(dataElement, response);
                return result;
            } else {

                params = addParams(dataElement);

                // SYNCHRONIZATION with a known id always inserts the row under that id, with
                // Creation at position 8 and CurrencyId at 9. With turnOnExplicitIdentity, the
                // statement is prefixed with SET IDENTITY_INSERT so SQL Server accepts an explicit
                // value for the identity column.
                if (writeMode == TDbLib.WriteMode.SYNCHRONIZATION) {

                    params.add(TSqlDbFactory.createParam(8, dataElement.getFieldDateValue("Creation")));
                    params.add(TSqlDbFactory.createParam(9, getIdFactory().getIntFromId(dataElement.getFieldIdentifierValue("CurrencyId"))));

                    String query = "";

                    if (turnOnExplicitIdentity) {
                        query = " SET IDENTITY_INSERT currency ON; ";
                    }

                    query += insertWithIdDateQuery(false);
                    newId = TSqlDbFactory.write(dbResource, query, params, "", useSessionActiveTransaction);
                    TBasicUdrStruct structResponse = new TBasicUdrStruct();
                    structResponse.addIdentifierValue("CurrencyId", getIdFactory().createFromInt(newId));

                    // łączenie danych odesłanych z danymi
                    // przysłanymi
                    dataElement = UdrFactory.combineUdrStruct(dataElement, structResponse);
                }

                // These modes first probe the row. If readStructWithRowConv returns, isActive
                // becomes true; any ESqlDbException it throws is taken to mean the row is absent.
                if ((writeMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK) || (writeMode == TDbLib.WriteMode.REGENERATEDATABASE)) {

                    boolean isActive = false;
                    String query;
                    try {
                        UdrStruct struct = TSqlDbFactory.readStructWithRowConv(dbResource, getIsCurrency(), TSqlDbFactory.createOneIntIdParamList(dataElement.getFieldIdentifierValue("CurrencyId"), getIdFactory()), new TLastUpdateConverter(), "", false);

                        isActive = true;

                        // REGENERATEDATABASE skips the write and returns the input when the stored
                        // LastUpdate is later than the incoming one. Example: stored 10:05 and
                        // incoming 10:00 means no write; with equal times the write goes ahead,
                        // since after() is strict.
                        if (writeMode == TDbLib.WriteMode.REGENERATEDATABASE) {

                            IDateTime dtFromDb = struct.getFieldDateValue("LastUpdate");
                            IDateTime dtFromBuffer = dataElement.getFieldDateValue("LastUpdate");

                            // nie dopuszczaj wymuszenia
                            // aktualizacji, gdy lokalna
                            // data aktualizacji jest
                            // nowsza niż data z bufora
                            if (dtFromDb.after(dtFromBuffer)) {
                                return dataElement;
                            }
                        }
                    } catch (ESqlDbException e) {

                        isActive = false;
                    }

                    // rebuildDatabase selects the ten-parameter statements, which take LastUpdate
                    // from the incoming record instead of getDate().
                    boolean rebuildDatabase = false;

                    if (writeMode == TDbLib.WriteMode.REGENERATEDATABASE) {

                        rebuildDatabase = true;
                    }

                    // wpisanie odpowiedniej daty i ID dla
                    // waluty
                    {
                        // Positions continue after addParams: 8 is Creation, then either 9
                        // LastUpdate and 10 CurrencyId, or 9 CurrencyId. These match the
                        // placeholder counts of insertWithIdDateQuery and updateWithDateQuery for
                        // the same flag.
                        params.add(TSqlDbFactory.createParam(8, dataElement.getFieldDateValue("Creation")));

                        if (rebuildDatabase) {

                            params.add(TSqlDbFactory.createParam(9, dataElement.getFieldDateValue("LastUpdate")));
                            params.add(TSqlDbFactory.createParam(10, getIdFactory().getIntFromId(dataElement.getFieldIdentifierValue("CurrencyId"))));
                        } else {

                            params.add(TSqlDbFactory.createParam(9, getIdFactory().getIntFromId(dataElement.getFieldIdentifierValue("CurrencyId"))));
                        }
                    }

                    // Absent row: insert with the explicit id, optionally under IDENTITY_INSERT.
                    // Present row: update by id.
                    if (!isActive) {

                        query = "";

                        if (turnOnExplicitIdentity) {
                            query = " SET IDENTITY_INSERT currency ON; ";
                        }

                        query += insertWithIdDateQuery(rebuildDatabase);
                        newId = TSqlDbFactory.write(dbResource, query, params, "", useSessionActiveTransaction);
                    } else {

                        query = updateWithDateQuery(rebuildDatabase);
                        TSqlDbFactory.write(dbResource, query, params, "", useSessionActiveTransaction);
                    }
                }

                // The NORMAL update binds CurrencyId at position 8 and lets the database set
                // LastUpdate; Creation keeps its stored value.
                if (writeMode == TDbLib.WriteMode.NORMAL) {

                    params.add(TSqlDbFactory.createParam(8, getIdFactory().getIntFromId(dataElement.getFieldIdentifierValue("CurrencyId"))));

                    TSqlDbFactory.write(dbResource, updateNowDateQuery(), params, "", useSessionActiveTransaction);
                }
                // The update paths return the input, combined with the id in SYNCHRONIZATION,
                // without reading the row back.
                return dataElement;
            }
        } catch (UdrException e) {
            throw new ESqlDbException("Błąd w funkcji TSqlDbFactoryCurrency.currencyWrite " + e.getMessage(), e);
        } catch (ESqlDbException e) {
            // Database errors are printed to standard error and rethrown with a prefix naming the
            // function.
            e.printStackTrace();
            throw new ESqlDbException("Błąd w funkcji TSqlDbFactoryCurrency.currencyWrite " + e.getMessage(), e);
        }
    }


    /*-Procedury pobrania ilości oraz listy danych od czasu daty ostatniego uploadu dla walut */

     public static UdrClosableIterator currencyReadListForBufferSinceLastUpdate(IUdrIdFactory idFactory, ISqlDbResource dbResource, boolean activeOnly, IDateTime lastUpdate) throws ESqlDbException {
        // Always releases the resource afterwards (closeConnection true). activeOnly becomes
        // readAll, which with a non-null date appends IsActive=1 to the since-last-update query.
        return currencyRatesReadListForBuffer(idFactory, dbResource, true, activeOnly, lastUpdate);
    }

    /**
     * Produces one positional placeholder for LastUpdate and sorts by LastUpdate ascending, so the
     * oldest changes come first. With activeOnly true the tail reads WHERE Currency.LASTUPDATE>=?
     * AND Currency.IsActive=1 ORDER BY Currency.LASTUPDATE.
     */
    private static String getSelectForReadingCurrencySinceLastUpdate(boolean activeOnly) {
         String query = selectQuery();
         query += " WHERE Currency.LASTUPDATE>=?";
         if (activeOnly)
             query += " AND Currency.IsActive=1";
         query += " ORDER BY Currency.LASTUPDATE";
         return query;
    }

    /**
     * Wraps one date as positional parameter 1, the shape the since-last-update queries expect.
     */
    private static ArrayList<ISqlDbStatementParam> getSelectSinceLastUpdateParam(IDateTime dateTime) {
        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
        params.add(TSqlDbFactory.createParam(1, dateTime));
        return params;
    }


    /**
     * Single-field converter for the existence probe in currencyWrite. It exposes the stored
     * LastUpdate as slot 0.
     */
    private static class TLastUpdateConverter implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap current) {
            UdrColumnMap result = UdrFactory.createColumnMap();
            result.put("LastUpdate", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.DATE));
            return result;
        }

        /**
         * The value is cast to java.sql.Date, so the column must arrive as that type; a NULL stays
         * null.
         */
        @Override
        public Object[] convertRow(UdrColumnMap locCurrentColumnMap, Object[] current) throws UdrException {
            Object[] result = new Object[1];
            {
                //-> dostęp do LastUpdate
                Date value = (Date) current[locCurrentColumnMap.get("LastUpdate").getColumnNumber()];
                result[0] = value;
                //<- dostęp do LastUpdate
            }
            return result;
        }
    }



    /*Procedura pobrania ilości walut*/

    private static String getCountSelectSindLastUpdate() {
        // Counts all rows, active or not, whose LastUpdate is on or after the bound date. The
        // count column is aliased Ile, which currencyCountSinceLastUpdate maps to the field Count.
        return "Select Count(*) as Ile From Currency Where LastUpdate>=?";
    }

    /**
     * Returns the count from the single result row, passing true as the read's final flag. Both
     * failure kinds are rethrown with a message built from the controller description.
     */
    public static int currencyCountSinceLastUpdate(ISqlDbResource dbResource, IDateTime dateTime) throws ESqlDbException {
        String errMsg = "[TSqlDbFactoryCurrency:currencyCountSinceLastUpdate]";
        errMsg += dbResource.getDbControllerDescription();
        try {
            UdrStruct resp = TSqlDbFactory.readStructWithRowConv(dbResource, getCountSelectSindLastUpdate(), TSqlDbFactory.createOneDateTimeParamList(dateTime), TSqlDbFactory.createOneIntUdrRowConverter("Count", "Ile"), "", true);
            int count = resp.getFieldIntegerValue("Count");
            return count;
        } catch (UdrException e) {
            errMsg += "Wystąpił błąd przy odczycie ilości walut w bazie";
            throw new ESqlDbException(errMsg);
        } catch (ESqlDbException e) {
            errMsg += "Wystąpił błąd przy odczycie ilości walut w bazie";
            throw new ESqlDbException(errMsg);
        }
    }


    /**
     * A complete insert with seven positional values and both dates from getdate(). It is used by
     * the data-exchange writer, which binds the external id at position 7.
     */
    private static String insertWithExtIdQuery() {

        return "INSERT INTO Currency("
                + "IsActive,"
                + "Name,"
                + "Rate,"
                + "IsDefault,"
                + "IsPayoutAllowed,"
                + "Code,"
                + "ExternalId,"
                + "Creation,"
                + "LastUpdate"
                + ") VALUES("
                + "?,"
                + "?,"
                + "?,"
                + "?,"
                + "?,"
                + "?,"
                + "?,"
                + "getdate(),getdate()"
                + ")";
    }


    /**
     * Deactivates every row with the given ExternalId. Unlike deleteQuery, it leaves LastUpdate
     * unchanged.
     */
    private static String deleteByExternalId() {

        return "UPDATE Currency SET "
                + " IsActive=0"
                + " WHERE ExternalId= ?";
    }


    /**
     * There is no WHERE clause, so this sets IsActive=0 on every Currency row.
     */
    private static String deleteAllWithExternalId() {

        return "UPDATE Currency SET "
                + " IsActive=0 ";

    }


    /**
     * Synchronises one external currency using buffor, a caller-owned map from external id to the
     * last written snapshot. Records without CurrencyExtId are ignored. A buffered record is
     * rewritten only when compareToUdr reports a difference. An unbuffered one is matched by Code
     * against active currencies: it is inserted when nothing matches, or used to update the match
     * when it is not marked deleted. finally releases the resource on every path, including the
     * early return.
     */
    public static void dataExchangeCurrencyWriteWithBuffer(UdrStruct dataElement, HashMap<String, TCurrencyParam> buffor, ISqlDbResource dbResource, String description, boolean update) throws ESqlDbException {
        try {
            String extId = dataElement.getFieldStringValue("CurrencyExtId");

            if ((extId == null) || (extId.length() == 0)) {
                return;
            }
            TCurrencyParam param = buffor.get(extId);

            // Buffer hit: the stored row id is reused, and the snapshot is refreshed so the next
            // identical record causes no write.
            if (param != null) {
                if (!param.compareToUdr(dataElement)) {
                    updateDataExchangeCurrency(param, dataElement, dbResource);
                    param.setUdr(dataElement);
                }
            } else {
                // Sprawdzam czy nie ma waluty o podanym kodzie
                UdrIdentifier id = TDbLibCurrency.dataExchangeCurrencyExist(dataElement.getFieldStringValue("Code"), dbResource, getIdFactory(), false);

                // dataExchangeCurrencyExist searches only active rows and gets false as its
                // release flag, so the resource stays open for the insert or update that follows.
                if (id == null) {

                    ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
                    params = addParams(dataElement);
                    params.add(TSqlDbFactory.createParam(7, extId));
                    // The generated key is kept in the snapshot so later changes for this external
                    // id update the same row.
                    int newId = TSqlDbFactory.write(dbResource, insertWithExtIdQuery(), params, description, false);
                    param = new TCurrencyParam(dataElement);
                    param.setId(newId);
                    buffor.put(extId, param);
                } else{

                    // A deleted record whose code matches an existing currency is neither written
                    // nor buffered. The next call with the same external id therefore searches by
                    // code again.
                    boolean isDeleted = dataElement.getFieldBooleanValue("IsDeleted");

                    if(!isDeleted){

                        int currencyId = TDbLibCurrency.getIdFactory().getIntFromId(id);
                        param = new TCurrencyParam(dataElement);
                        param.setId(currencyId);
                        updateDataExchangeCurrency(param, dataElement, dbResource);
                        buffor.put(extId, param);
                    }
                }
            }
        } catch (UdrException e) {
            throw new ESqlDbException("DataExchange - Błąd w przy zapisie/modyfikacji nowej waluty " + e.getMessage(), e);
        } catch (ESqlDbException e) {
            throw new ESqlDbException("DataExchange - Błąd w przy zapisie/modyfikacji nowej waluty " + e.getMessage(), e);
        } finally {
            dbResource.release();
        }
        return;
    }

    /**
     * Writes one RateLog record and always releases the resource afterwards, rewrapping both
     * exception kinds with one message. The description and update arguments are not read.
     */
    public static void dataExchangeCurrencyRateWriteWithBuffer(UdrStruct dataElement, ISqlDbResource dbResource, String description, boolean update) throws ESqlDbException {

        try {

            writeDataExchangeCurrencyRate(dataElement, dbResource);

        } catch (UdrException e) {

            throw new ESqlDbException("DataExchange - Błąd w przy zapisie/modyfikacji nowej waluty " + e.getMessage(), e);
        } catch (ESqlDbException e) {

            throw new ESqlDbException("DataExchange - Błąd w przy zapisie/modyfikacji nowej waluty " + e.getMessage(), e);

        } finally {

            dbResource.release();
        }
    }


    /**
     * Rewrites the seven columns for the row id held in param and sets LastUpdate to the database
     * clock. Position 7 binds the snapshot's external id and position 8 its row id.
     */
    private static void updateDataExchangeCurrency(TCurrencyParam param, UdrStruct dataElement, ISqlDbResource dbResource) throws UdrException, ESqlDbException {
        // aktualizacja waluty o id zapamiętanym w parametrze
        ArrayList<ISqlDbStatementParam> params;
        params = addParams(dataElement);
        String query = "UPDATE Currency SET IsActive=?,Name=?,Rate=?,IsDefault=?,IsPayoutAllowed=?,Code=?,ExternalId=?,LastUpdate=getdate() WHERE currencyid=?";
        params.add(TSqlDbFactory.createParam(7, param.getCurrencyExtId()));
        params.add(TSqlDbFactory.createParam(8, param.getId()));
        TSqlDbFactory.write(dbResource, query, params, "", false);
    }

    /**
     * Resolves the currency through its ExternalId, then writes the RateLog entry for that
     * currency and Date. No entry yet gives an INSERT; an entry with any changed value gives an
     * UPDATE; an identical entry leads to no write. An unknown external id throws ESqlDbException.
     */
    private static void writeDataExchangeCurrencyRate(UdrStruct dataElement, ISqlDbResource dbResource) throws UdrException, ESqlDbException {

        String query;
        UdrStruct data;


        Integer currencyId = null;

        // The incoming CurrencyId is compared with Currency.ExternalId and is bound as an integer.
        query = "SELECT CurrencyId FROM Currency WHERE ExternalId = :CurrencyId";

        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();

        params.add(TSqlDbNamedFactory.createParam("CurrencyId", dataElement.getFieldIntegerValue("CurrencyId")));

        // Called with no row converter and false as the closing flag. When it returns null,
        // currencyId stays null and the else branch below throws.
        data = TSqlDbNamedFactory.readStructWithRowConv(dbResource, query, params, null, "", false);

        if (data != null) {

            currencyId = data.getFieldIntegerValue("CurrencyId");
        }

        if (currencyId != null) {

            // Sprawdzanie, czy walutowy log kursów dla walut
            // istnieje

            boolean rateLogExists = false;
            boolean updateRateLog = false;
            BigDecimal curSrcSellRate;
            BigDecimal curSrcPurchRate;
            BigDecimal curSellSpread;
            BigDecimal curPurchSpread;
            BigDecimal curSellRate;
            BigDecimal curPurchRate;
            String curSellTableNumber;
            String curPurchTableNumber;
            BigDecimal newSrcSellRate;
            BigDecimal newSrcPurchRate;
            BigDecimal newSellSpread;
            BigDecimal newPurchSpread;
            BigDecimal newSellRate;
            BigDecimal newPurchRate;
            String newSellTableNumber;
            String newPurchTableNumber;

            query = "SELECT SrcSellRate, SrcPurchRate, SellSpread, PurchSpread, SellRate, PurchRate, SellTableNumber, PurchTableNumber"
                    + " FROM RateLog"
                    + " WHERE CurrencyId = :CurrencyId AND Date = :Date";

            // The same list is reused, so it is cleared before the lookup's two named parameters
            // are bound.
            params.clear();
            params.add(TSqlDbNamedFactory.createParam("CurrencyId", currencyId));
            params.add(TSqlDbNamedFactory.createParam("Date", dataElement.getFieldDateValue("Date")));

            // A null result means there is no RateLog entry for this exact date, so rateLogExists
            // stays false.
            data = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbResource, query, params, null, false);

            if (data != null) {

                rateLogExists = true;

                // Rekord istnieje, ale czy poszczególne wartości
                // się różnią

                curSrcSellRate = data.getFieldBigDecimalValue("SrcSellRate");
                newSrcSellRate = dataElement.getFieldBigDecimalValue("SrcSellRate");
                curSrcPurchRate = data.getFieldBigDecimalValue("SrcPurchRate");
                newSrcPurchRate = dataElement.getFieldBigDecimalValue("SrcPurchRate");
                curSellSpread = data.getFieldBigDecimalValue("SellSpread");
                newSellSpread = dataElement.getFieldBigDecimalValue("SellSpread");
                curPurchSpread = data.getFieldBigDecimalValue("PurchSpread");
                newPurchSpread = dataElement.getFieldBigDecimalValue("PurchSpread");
                curSellRate = data.getFieldBigDecimalValue("SellRate");
                newSellRate = dataElement.getFieldBigDecimalValue("SellRate");
                curPurchRate = data.getFieldBigDecimalValue("PurchRate");
                newPurchRate = dataElement.getFieldBigDecimalValue("PurchRate");
                curSellTableNumber = data.getFieldStringValue("SellTableNumber");
                newSellTableNumber = dataElement.getFieldStringValue("SellTableNumber");
                curPurchTableNumber = data.getFieldStringValue("PurchTableNumber");
                newPurchTableNumber = dataElement.getFieldStringValue("PurchTableNumber");

                // Numeric fields compare by value, and table numbers ignore letter case. Example:
                // a stored SellRate of 4.10 and an incoming 4.1 do not count as a change, and
                // neither do table numbers that differ only in case.
                if ((differsBD(curSrcSellRate, newSrcSellRate)) || differsBD(curSrcPurchRate, newSrcPurchRate) || differsBD(curSellSpread, newSellSpread) || differsBD(curPurchSpread, newPurchSpread) || differsBD(curSellRate, newSellRate) || differsBD(curPurchRate, newPurchRate) || differsS(curSellTableNumber, newSellTableNumber) || differsS(curPurchTableNumber, newPurchTableNumber)) {

                    updateRateLog = true;
                }
            }

            // The INSERT text is also chosen when an identical entry exists, but the condition
            // before the write then skips execution.
            if (updateRateLog) {

                // Update zaszłości dla waluty w walutowym logu
                // kursów

                query = "UPDATE RateLog"
                        + " SET SrcSellRate = :SrcSellRate, SrcPurchRate = :SrcPurchRate, SellSpread = :SellSpread, PurchSpread = :PurchSpread, SellRate = :SellRate, PurchRate = :PurchRate, SellTableNumber = :SellTableNumber, PurchTableNumber = :PurchTableNumber"
                        + " WHERE CurrencyId = :CurrencyId AND Date = :Date";
            } else {

                // Insert kursów nowej wersji dla waluty
                query = "INSERT INTO RateLog (CurrencyId, Date, SrcSellRate, SrcPurchRate, SellSpread, PurchSpread, SellRate, PurchRate, SellTableNumber, PurchTableNumber)"
                        + " VALUES (:CurrencyId, :Date, :SrcSellRate, :SrcPurchRate, :SellSpread, :PurchSpread, :SellRate, :PurchRate, :SellTableNumber, :PurchTableNumber)";
            }

            // Runs for an update or when no entry exists. All ten named values come from the
            // incoming record, except CurrencyId, which is the internal id found above.
            if (updateRateLog || (!rateLogExists)) {

                params.clear();
                params.add(TSqlDbNamedFactory.createParam("CurrencyId", currencyId));
                params.add(TSqlDbNamedFactory.createParam("Date", dataElement.getFieldDateValue("Date")));
                params.add(TSqlDbNamedFactory.createParam("SrcSellRate", dataElement.getFieldBigDecimalValue("SrcSellRate")));
                params.add(TSqlDbNamedFactory.createParam("SrcPurchRate", dataElement.getFieldBigDecimalValue("SrcPurchRate")));
                params.add(TSqlDbNamedFactory.createParam("SellSpread", dataElement.getFieldBigDecimalValue("SellSpread")));
                params.add(TSqlDbNamedFactory.createParam("PurchSpread", dataElement.getFieldBigDecimalValue("PurchSpread")));
                params.add(TSqlDbNamedFactory.createParam("SellRate", dataElement.getFieldBigDecimalValue("SellRate")));
                params.add(TSqlDbNamedFactory.createParam("PurchRate", dataElement.getFieldBigDecimalValue("PurchRate")));
                params.add(TSqlDbNamedFactory.createParam("SellTableNumber", dataElement.getFieldStringValue("SellTableNumber")));
                params.add(TSqlDbNamedFactory.createParam("PurchTableNumber", dataElement.getFieldStringValue("PurchTableNumber")));

                TSqlDbNamedFactory.write(dbResource, query, params, "", false);
            }

        } else {

            throw new ESqlDbException("Błąd podczas insertu/updateu w tabeli RateLog (import z PCM)");
        }
    }


    /*
     * Porównywanie liczb typu BigDecimal
     */

    private static boolean differsBD(BigDecimal first, BigDecimal second) {

        // Two nulls count as equal and a single null as a difference. Otherwise compareTo is used,
        // so scale is ignored: 2.50 against 2.5 gives false, and 2.50 against null gives true.
        if (first == null && second == null) {

            return false;
        }

        if (first == null || second == null) {

            return true;
        }

        if (first.compareTo(second) != 0) {

            return true;
        }

        return false;
    }


    /*
     * Porównywanie Stringów
     */

    private static boolean differsS(String first, String second) {

        // Same null rule as differsBD. Non-null strings compare ignoring case, so "abc" against
        // "ABC" gives false.
        if (first == null && second == null) {

            return false;
        }

        if (first == null || second == null) {

            return true;
        }

        if (!first.equalsIgnoreCase(second)) {

            return true;
        }

        return false;
    }


    /**
     * Soft-deletes by external id through deleteByExternalId, passing true as the write's final
     * flag. A failure is rethrown with the external id in the message.
     */
    public static void dataExchangeCurrencyDelete(String currencyId, ISqlDbResource dbResource) throws ESqlDbException {
        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();

        params.add(TSqlDbFactory.createParam(1, currencyId));
        try {

            TSqlDbFactory.write(dbResource, deleteByExternalId(), params, "", true);
        } catch (ESqlDbException e) {
            throw new ESqlDbException("Błąd przu kasowaniu waluty o zewnętrznym id =  " + currencyId + e.getMessage(), e);
        }
    }


    /**
     * Runs the statement that deactivates every Currency row, with an empty parameter list.
     */
    public static void dataExchangeCurrencyDeleteAll(ISqlDbResource dbResource) throws ESqlDbException {
        try {
            TSqlDbFactory.write(dbResource, deleteAllWithExternalId(), TSqlDbFactory.createEmptyParamList(), "", true);
        } catch (ESqlDbException e) {
            throw new ESqlDbException("Błąd kasowamiu walut z zewnętrznym id " + e.getMessage(), e);
        }
    }


    /**
     * Returns the id of the first active currency whose code equals currencyCode ignoring case, or
     * null if none does. It scans the in-memory list from currencyReadListForBuffer, which holds
     * only active rows and runs one RateLog query per currency.
     */
    public static UdrIdentifier dataExchangeCurrencyExist(String currencyCode, ISqlDbResource dbResource, IUdrIdFactory idFactory, boolean useSessionActiveTransaction) throws ESqlDbException {
        try {
            UdrIdentifier result = null;
            UdrClosableIterator iterator = null;

            iterator = currencyReadListForBuffer(idFactory, dbResource, false);

            while (iterator.next()) {
                // Sprawdzenie czy jest waluta o podanym kodzie
                UdrStruct value = iterator.getCurrentValue();

                // Only a matching row that is not marked deleted ends the scan.
                if (currencyCode.compareToIgnoreCase(value.getFieldStringValue("code")) == 0) {

                    if (!value.getFieldBooleanValue("IsDeleted")) {

                        result = value.getFieldIdentifierValue("CurrencyId");
                        break;
                    }
                }
            }

            iterator.close();

            return result;
        } catch (UdrException e) {
            throw new ESqlDbException("DataExchange odczyt wszystkich walut", e);
        } catch (ESqlDbException e) {
            throw new ESqlDbException("DataExchange odczyt wszystkich walut", e);
        } finally {
            // The resource is released only when this flag is true;
            // dataExchangeCurrencyWriteWithBuffer passes false to keep it open.
            if (useSessionActiveTransaction) {
                dbResource.release();
            }
        }
    }

    /**
     * Snapshot of the currency fields last written for one external id, kept in the data-exchange
     * buffer so unchanged records can be skipped. id is the Currency row key used for updates.
     */
    public static class TCurrencyParam {

        private int id;
        private String currencyExtId;
        private String name;
        private String code;
        private boolean isDefaultCurrency;
        private boolean isPayoutAllowed;
        private boolean isDeleted;
        /**
         * Held as INumber and compared through compareTo in compareToUdr.
         */
        private INumber rate;


        /**
         * Copies the struct at once; setId can later replace the id with the database key.
         */
        public TCurrencyParam(UdrStruct dataElement) throws UdrException {

            setUdr(dataElement);
        }


        void setId(int currencyId) {

            id = currencyId;
        }


        int getId() {

            return id;
        }


        /**
         * ExternalId takes precedence over CurrencyExtId when both are present. The id is
         * overwritten only when the struct carries CurrencyId, and that path needs the static id
         * factory.
         */
        public void setUdr(UdrStruct dataElement) throws UdrException {
            if (dataElement.hasField("ExternalId")) {

                this.currencyExtId = dataElement.getFieldStringValue("ExternalId");
            } else {

                this.currencyExtId = dataElement.getFieldStringValue("CurrencyExtId");
            }

            this.name = dataElement.getFieldStringValue("Name");
            this.code = dataElement.getFieldStringValue("Code");
            this.isDeleted = dataElement.getFieldBooleanValue("IsDeleted");
            this.isDefaultCurrency = dataElement.getFieldBooleanValue("isDefaultCurrency");
            this.isPayoutAllowed = dataElement.getFieldBooleanValue("isPayoutAllowed");

            rate = TNumbersFactory.createNumber(dataElement.getFieldBigDecimalValue("rate"));

            if (dataElement.hasField("CurrencyId")) {

                this.id = getIdFactory().getIntFromId(dataElement.getFieldIdentifierValue("CurrencyId"));
            }
        }


        /**
         * Returns true only when every tracked field matches; the first difference returns false.
         * The stored external id is always compared with CurrencyExtId, even when the snapshot
         * took it from ExternalId.
         */
        boolean compareToUdr(UdrStruct dataElement) throws UdrException {

            if (!currencyExtId.equals(dataElement.getFieldStringValue("CurrencyExtId"))) {

                return false;
            }

            if (!name.equals(dataElement.getFieldStringValue("Name"))) {

                return false;
            }

            if (!code.equals(dataElement.getFieldStringValue("Code"))) {

                return false;
            }

            if (isDeleted != dataElement.getFieldBooleanValue("IsDeleted")) {

                return false;
            }

            if (isDefaultCurrency != dataElement.getFieldBooleanValue("isDefaultCurrency")) {

                return false;
            }

            if (isPayoutAllowed != dataElement.getFieldBooleanValue("isPayoutAllowed")) {

                return false;
            }

            // Rate is compared with compareTo rather than equals.
            if (rate.compareTo(TNumbersFactory.createNumber(dataElement.getFieldBigDecimalValue("rate"))) != 0) {

                return false;
            }

            return true;
        }


        public String getCurrencyExtId() {

            return currencyExtId;
        }
    }
}
