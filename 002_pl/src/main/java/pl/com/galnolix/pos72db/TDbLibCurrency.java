/*
 * Static data-access helpers that read and write the Currency table and its RateLog history
 * through the sqldb factories, passing rows around as UDR structs. Reads map each Currency row
 * through TCurrencyUdrRowConverter into a fixed 13-field struct, and the buffered list read also
 * attaches the newest RateLog entry dated up to yesterday, returning an in-memory iterator. Writes
 * pick insert or update from whether CurrencyId is null and from the WriteMode, binding eight
 * shared columns from addParams and then mode-specific date and id parameters. The data-exchange
 * methods keep a caller-owned HashMap of TCurrencyParam, keyed by external id, in step with the
 * table. The static id factory set through setIdFactory must be installed before currencyWrite,
 * the data-exchange writers, DefaultCurrencyConverter or TCurrencyParam run, because each of them
 * calls getIdFactory().
 */
package pl.com.galnolix.pos72db;

import java.math.BigDecimal;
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
 * Every member is static, and the only shared state is the id factory below, so the class needs no
 * instance.
 */
public class TDbLibCurrency {

    /**
     * Converts between UdrIdentifier and the int CurrencyId key for the paths that take no factory
     * argument. It stays null until setIdFactory is called, and in that state those paths stop
     * with a NullPointerException at the first conversion.
     */
    private static IUdrIdFactory locIdFactory = null;

    /**
     * Also called by the nested DefaultCurrencyConverter and TCurrencyParam, which take no factory
     * of their own.
     */
    private static IUdrIdFactory getIdFactory() {
        return locIdFactory;
    }

    /**
     * Replaces the factory for every caller at once, because the field is static.
     */
    public static void setIdFactory(IUdrIdFactory aidFactory) {
        locIdFactory = aidFactory;
    }

    /**
     * The trailing space lets callers append WHERE clauses directly. Used on its own, it returns
     * inactive rows as well as active ones.
     */
    private static String selectQuery() {
        return "SELECT * FROM Currency ";
    }

    /**
     * Takes a single positional parameter, the int CurrencyId, as built by
     * createOneIntIdParamList.
     */
    private static String readQuery() {
        String query = selectQuery();
        query += " WHERE CurrencyId=?";

        return query;
    }

    /**
     * Used by the buffered list read when onlyActive is set and no lastUpdate is given.
     */
    private static String readAllQuery() {

        String query = selectQuery();
        query += " where isActive = 1 ";

        return query;
    }

    /**
     * Leaves the VALUES list open after eight placeholders so that the two variants below can
     * close it with their own date columns. Placeholders 1 to 8 follow the order in which
     * addParams binds them.
     */
    private static String insertQuery() {
        String query = "INSERT INTO Currency(IsActive,Name,Rate,IsDefault,IsPayoutAllowed,Code,ExternalId,HideOnPos, Creation,LastUpdate) VALUES(?,?,?,?,?,?,?,?";
        return query;
    }

    /**
     * Both timestamps come from the database clock, so the insert needs only the eight addParams
     * values.
     */
    private static String insertNowDateQuery() {
        String query = insertQuery();
        query += ",getdate(),getdate())";
        return query;
    }

    /**
     * Creation is bound as parameter 9 and LastUpdate takes the database time.
     */
    private static String insertWithDateQuery() {
        String query = insertQuery();
        query += ",?,getDate())";
        return query;
    }

    /**
     * Inserts with an explicit CurrencyId. With withUpdateDate set, the parameters are 9 Creation,
     * 10 LastUpdate and 11 CurrencyId. Without it, LastUpdate is the database time and CurrencyId
     * moves to parameter 10. currencyWrite numbers its parameters to match.
     */
    private static String insertWithIdDateQuery(boolean withUpdateDate) {
        if (withUpdateDate) {
            return "INSERT INTO Currency(IsActive,Name,Rate,IsDefault,IsPayoutAllowed,Code,ExternalId,HideOnPos,Creation,LastUpdate,CurrencyId) VALUES(?,?,?,?,?,?,?,?,?,?,?)";
        } else {
            return "INSERT INTO Currency(IsActive,Name,Rate,IsDefault,IsPayoutAllowed,Code,ExternalId,HideOnPos,Creation,LastUpdate,CurrencyId) VALUES(?,?,?,?,?,?,?,?,?,getDate(),?)";
        }
    }

    /**
     * Column order matches addParams, so the same eight parameters serve both the insert and the
     * update.
     */
    private static String updateQuery() {
        String query = "UPDATE Currency SET  IsActive=?,Name=?,Rate=?,IsDefault=?,IsPayoutAllowed=?,Code=?,ExternalId=?,HideOnPos=?";
        return query;
    }

    /**
     * CurrencyId becomes parameter 9 after the eight shared columns.
     */
    private static String updateNowDateQuery() {
        String query = updateQuery();
        query += ",LastUpdate=getdate() WHERE CurrencyId=?";
        return query;
    }

    /**
     * With withUpdateDate set, the parameters are 9 Creation, 10 LastUpdate and 11 CurrencyId.
     * Otherwise they are 9 Creation and 10 CurrencyId, the same numbering as insertWithIdDateQuery
     * for the same flag.
     */
    private static String updateWithDateQuery(boolean withUpdateDate) {
        String query = updateQuery();
        if (withUpdateDate) {
            query += ",Creation=?,LastUpdate=? WHERE CurrencyId=?";
        } else {
            query += ",Creation=?,LastUpdate=getDate() WHERE CurrencyId=?";
        }
        return query;
    }

    /**
     * currencyWrite uses this read both to test whether the id exists and to get the stored
     * LastUpdate. It treats a failed read as the row being absent.
     */
    private static String getIsCurrency() {
        String query = "Select LastUpdate from Currency WHERE CurrencyId=?";
        return query;
    }

    /**
     * A soft delete. Bumping LastUpdate makes the deactivated row show up in the since-last-update
     * reads and counts.
     */
    private static String deleteQuery() {
        String query = "UPDATE Currency SET  IsActive=0 , LastUpdate = getDate() WHERE CurrencyId=?";
        return query;
    }

    /**
     * DefaultCurrencyConverter relies on this column order: position 0 is the id and position 1 is
     * the rate.
     */
    private static String getDefaultCurrency() {
        String query = "select CurrencyId, Rate from Currency where IsDefault=1";
        return query;
    }

    /**
     * Deactivates the row and returns a small struct holding only the id and IsDeleted=true, which
     * the caller can merge into its own copy. The release flag goes straight to the write.
     */
    public static UdrStruct currencyDeleteById(UdrIdentifier anIdentifier,
            ISqlDbResource aResc, boolean release) throws ESqlDbException {
        try {
            TSqlDbFactory.write(aResc, deleteQuery(), (ArrayList) TSqlDbFactory.createOneIntIdParamList(anIdentifier, getIdFactory()), "", release);
        } catch (ESqlDbException ex) {
            // Rewraps with the same message, keeping the original as the cause.
            throw new ESqlDbException(ex.getMessage(), ex);
        }
        TBasicUdrStruct Struct = new TBasicUdrStruct();
        Struct.addIdentifierValue("CurrencyId", anIdentifier);
        Struct.addBooleanValue("IsDeleted", true);
        return Struct;
    }

    /**
     * This overload always releases the resource after the read.
     */
    public static UdrStruct currencyReadById(IUdrIdFactory aIdFactory,
            UdrIdentifier aIdentifier, ISqlDbResource asqlDbResource)
            throws ESqlDbException {

        return TSqlDbFactory.readStructWithRowConv(
                asqlDbResource,
                readQuery(),
                (ArrayList) TSqlDbFactory.createOneIntIdParamList(aIdentifier, aIdFactory),
                new TCurrencyUdrRowConverter(aIdFactory),
                "blad CurrencyReadById",
                true);

    }

    /**
     * release=false is passed to the read itself, and the finally block releases the resource
     * instead. The resource is therefore freed whether the read returns or throws.
     */
    public static UdrStruct defaultCurrencyRead(ISqlDbResource asqlDbResource, boolean release)
            throws ESqlDbException {
        try {
            return TSqlDbNamedFactory.readStructOrNullWithRowConv(
                    asqlDbResource,
                    getDefaultCurrency(),
                    TSqlDbNamedFactory.createEmptyParamList(),
                    new DefaultCurrencyConverter(),
                    false);
        } finally {
            if (release) {
                asqlDbResource.release();
            }
        }
    }

    /**
     * Same as the overload above, but the caller decides whether the resource is released.
     */
    public static UdrStruct currencyReadById(IUdrIdFactory aIdFactory,
            UdrIdentifier aIdentifier, ISqlDbResource asqlDbResource, boolean release)
            throws ESqlDbException {

        return TSqlDbFactory.readStructWithRowConv(
                asqlDbResource,
                readQuery(),
                (ArrayList) TSqlDbFactory.createOneIntIdParamList(aIdentifier, aIdFactory),
                new TCurrencyUdrRowConverter(aIdFactory),
                "blad CurrencyReadById",
                release);

    }

    /**
     * Matches ExternalId by exact equality through the named parameter dExternalId.
     */
    public static UdrStruct currencyReadByExtId(IUdrIdFactory aIdFactory,
            String anExternalId, ISqlDbResource asqlDbResource, boolean release)
            throws ESqlDbException {

        String query = "select * from Currency where ExternalId=:dExternalId";
        ArrayList parma = TSqlDbNamedFactory.createEmptyParamList();
        parma.add(TSqlDbNamedFactory.createParam("dExternalId", anExternalId));

        return TSqlDbNamedFactory.readStructWithRowConv(
                asqlDbResource,
                query,
                parma,
                new TCurrencyUdrRowConverter(aIdFactory),
                "[currencyReadByExtId]",
                release);

    }

    /**
     * Full list with no date filter. onlyActive chooses between all rows and active rows.
     */
    public static UdrClosableIterator currencyReadListForBuffer(IUdrIdFactory aIdFactory,
            ISqlDbResource asqlDbResource, boolean release, boolean onlyActive)
            throws ESqlDbException {

        return currencyRatesReadListForBuffer(aIdFactory,
                asqlDbResource,
                release,
                onlyActive,
                null);

    }

    /**
     * Full list of active rows only.
     */
    public static UdrClosableIterator currencyReadListForBuffer(IUdrIdFactory aIdFactory,
            ISqlDbResource asqlDbResource, boolean release)
            throws ESqlDbException {

        return currencyRatesReadListForBuffer(aIdFactory,
                asqlDbResource,
                release,
                true,
                null);

    }

    /**
     * Reads currencies, attaches each one's latest RateLog entry and collects the results into an
     * in-memory table before returning. The table is needed because the same resource serves the
     * per-currency RateLog queries and may be released in finally. The returned iterator never
     * touches the resource again.
     */
    public static UdrClosableIterator currencyRatesReadListForBuffer(IUdrIdFactory aIdFactory,
            ISqlDbResource asqlDbResource, boolean release, boolean onlyActive, IDateTime lastUpdate)
            throws ESqlDbException {

        UdrClosableIterator DictionIt = null;
        try {

            // Holds the enriched structs. The anonymous iterator below reads from it.
            TBaseUdrTable tmp = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            String selectQuery = null;
            String selectQueryRateLog;

            // A non-null lastUpdate takes precedence: the query then filters by date, applies
            // onlyActive as an extra clause and orders by LastUpdate.
            if (lastUpdate != null) {
                selectQuery = getSelectForReadingCurrencySinceLastUpdate(onlyActive);
            } else if (onlyActive) {
                selectQuery = readAllQuery();
            } else {
                selectQuery = selectQuery();
            }

            // The RateLog lookup depends on the engine. PostgreSQL and MySQL use LIMIT 1, SQL
            // Server uses TOP 1, and Sybase also brackets the Date column. No other engine type
            // gets a query.
            selectQueryRateLog = null;
            if ((asqlDbResource.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL)
                    || (asqlDbResource.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL)) {
                selectQueryRateLog = "select * from RateLog where (CurrencyId = :CurrencyId) and (Date <= :Date) order by Date desc limit 1";
            } else if (asqlDbResource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
                selectQueryRateLog = "select top 1 * from RateLog where (CurrencyId = :CurrencyId) and (Date <= :Date) order by Date desc";
            } else if (asqlDbResource.getEngineType() == ISqlDatabase.SqlEngineType.SYBASE) {
                selectQueryRateLog = "select top 1 * from RateLog where (CurrencyId = :CurrencyId) and ([Date] <= :Date) order by [Date] desc";
            }

            ArrayList params = new ArrayList();
            ArrayList rateParams = new ArrayList();
            // Only the since-date query has a positional placeholder, so the list stays empty
            // otherwise.
            if (lastUpdate != null) {
                params.add(TSqlDbFactory.createParam(1, lastUpdate));
            }
            // release=false keeps the resource open for the RateLog queries issued inside the
            // loop.
            DictionIt = TSqlDbFactory.readIteratorWithRowConv(
                    asqlDbResource,
                    selectQuery,
                    params,
                    new TCurrencyUdrRowConverter(aIdFactory),
                    false);

            if (DictionIt != null) {
                while (DictionIt.next()) {
                    UdrStruct struct = DictionIt.getCurrentValue();
                    UdrStruct rateLogStruct = null;
                    // Copies the converter's fields into a new struct so that the RateLog fields
                    // can be added next to them.
                    TBasicUdrStruct Currencystruct = new TBasicUdrStruct();
                    Currencystruct.addIdentifierValue("CurrencyId", struct.getFieldIdentifierValue("CurrencyId"));
                    Currencystruct.addBooleanValue("IsDeleted", struct.getFieldBooleanValue("IsDeleted"));
                    Currencystruct.addBooleanValue("IsReadOnly", struct.getFieldBooleanValue("IsReadOnly"));
                    Currencystruct.addStringValue("Name", struct.getFieldStringValue("Name"));
                    Currencystruct.addBigDecimalValue("Rate", struct.getFieldBigDecimalValue("Rate"));
                    Currencystruct.addStringValue("Code", struct.getFieldStringValue("Code"));
                    Currencystruct.addBooleanValue("IsDefaultCurrency", struct.getFieldBooleanValue("IsDefaultCurrency"));
                    Currencystruct.addBooleanValue("IsPayoutAllowed", struct.getFieldBooleanValue("IsPayoutAllowed"));
                    Currencystruct.addStringValue("Abbreviation", struct.getFieldStringValue("Abbreviation"));
                    Currencystruct.addDateValue("Creation", struct.getFieldDateValue("Creation"));
                    Currencystruct.addDateValue("LastUpdate", struct.getFieldDateValue("LastUpdate"));
                    Currencystruct.addStringValue("ExternalId", struct.getFieldStringValue("ExternalId"));
                    Currencystruct.addIntegerValue("HideOnPos", struct.getFieldIntegerValue("HideOnPos"));

                    // ostatni kurs z RateLog nie później niż z dnia wczorajszego
                    IDateTime toDate = TTools.asDateOnly(TDateTimeFactory.createDateTime());
                    // Per the existing comment, the cutoff is one day before today. For example, a
                    // run on the 15th queries RateLog rows with Date at or before the 14th, and
                    // the DESC ordering with a single row picks the newest of them.
                    toDate.subtractDays(1);

                    ArrayList paramsRateLog2 = new ArrayList();
                    // RateLog is keyed by the int CurrencyId, so the identifier is converted back
                    // with the caller's factory.
                    paramsRateLog2.add(TSqlDbNamedFactory.createParam("CurrencyId", aIdFactory.getIntFromId(struct.getFieldIdentifierValue("CurrencyId"))));
                    paramsRateLog2.add(TSqlDbNamedFactory.createParam("Date", toDate));
                    // A null row converter leaves the RateLog columns under their own names, which
                    // the getField calls below read directly.
                    rateLogStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(
                            asqlDbResource,
                            selectQueryRateLog,
                            paramsRateLog2,
                            null,
                            false);
                    // HasRateLog tells consumers whether the rate and table-number fields below
                    // are present in the struct.
                    if (rateLogStruct != null) {
                        Currencystruct.addBooleanValue("HasRateLog", new Boolean(true));
                        Currencystruct.addDateValue("Date", rateLogStruct.getFieldDateValue("Date"));
                        Currencystruct.addBigDecimalValue("SrcSellRate", rateLogStruct.getFieldBigDecimalValue("SrcSellRate"));
                        Currencystruct.addBigDecimalValue("SrcPurchRate", rateLogStruct.getFieldBigDecimalValue("SrcPurchRate"));
                        Currencystruct.addBigDecimalValue("SellSpread", rateLogStruct.getFieldBigDecimalValue("SellSpread"));
                        Currencystruct.addBigDecimalValue("PurchSpread", rateLogStruct.getFieldBigDecimalValue("PurchSpread"));
                        Currencystruct.addBigDecimalValue("SellRate", rateLogStruct.getFieldBigDecimalValue("SellRate"));
                        Currencystruct.addBigDecimalValue("PurchRate", rateLogStruct.getFieldBigDecimalValue("PurchRate"));
                        Currencystruct.addStringValue("SellTableNumber", rateLogStruct.getFieldStringValue("SellTableNumber"));
                        Currencystruct.addStringValue("PurchTableNumber", rateLogStruct.getFieldStringValue("PurchTableNumber"));
                        // A non-null SellRate is added under the name Rate again, after the
                        // Currency table rate added earlier. A null SellRate leaves only the table
                        // rate.
                        if (rateLogStruct.getFieldBigDecimalValue("SellRate") != null) {
                            Currencystruct.addBigDecimalValue("Rate", rateLogStruct.getFieldBigDecimalValue("SellRate"));
                        }
                    } else {
                        Currencystruct.addBooleanValue("HasRateLog", new Boolean(false));
                    }
                    tmp.addElement(Currencystruct);
                }
            }
            // counter starts at -1, so the first next() moves to index 0. With three rows, next()
            // returns true three times (indexes 0, 1 and 2) and then false.
            return new UdrClosableIterator() {
                private int counter = -1;
                private UdrTable locTable = tmp;

                // Nothing to free, because the data lives in the table captured above.
                @Override
                public void close() {
                }

                @Override
                public UdrStruct getCurrentValue() throws UdrException {
                    // Calling this before the first next(), or after next() has returned false,
                    // throws instead of returning a stale row.
                    if (counter >= 0 && counter < locTable.getCount()) {
                        return (UdrStruct) locTable.getValue(counter);
                    } else {
                        throw new UdrException("Counter poza zakresem tablicy");
                    }
                }

                @Override
                public boolean next() throws UdrException {
                    if (counter < locTable.getCount() - 1) {
                        counter++;
                        return true;
                    } else {
                        return false;
                    }
                }

                @Override
                public String getSql() {
                    String tmp = "";
                    return tmp;
                }
            };
        } catch (UdrException ex) {
            // UDR field access errors while building the structs are rewrapped as database errors
            // for the caller.
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            // Runs after the table is fully built, including on the early exit through an
            // exception.
            if (release) {
                asqlDbResource.release();
            }
        }
    }

    /**
     * Returns every row, active or not, as a live iterator from the factory without the RateLog
     * enrichment. The release flag is passed through to the factory.
     */
    public static UdrClosableIterator dataexchangeCurrencyReadListForBuffer(IUdrIdFactory aIdFactory,
            ISqlDbResource asqlDbResource, boolean release)
            throws ESqlDbException {

        ArrayList params = new ArrayList();

        return TSqlDbFactory.readIteratorWithRowConv(
                asqlDbResource,
                selectQuery(),
                params,
                new TCurrencyUdrRowConverter(aIdFactory),
                release
        );

    }

    /**
     * Binds positions 1 to 8, which are shared by the insert and update statements. IsActive is
     * the inverse of IsDeleted and defaults to 1 when the struct has no IsDeleted field. Booleans
     * become 1 or 0. HideOnPos defaults to 0.
     */
    private static ArrayList<ISqlDbStatementParam> addParams(UdrStruct struct) throws UdrException {

        ArrayList params = new ArrayList();
        try {
            // Defaults to active, so a struct without an IsDeleted field is written as a live
            // currency.
            int IsActive = 1;
            if (struct.hasField("IsDeleted")) {
                if (struct.getFieldBooleanValue("IsDeleted")) {
                    IsActive = 0;
                } else {
                    IsActive = 1;
                }
            }

            params.add(TSqlDbFactory.createParam(1, IsActive));
            params.add(TSqlDbFactory.createParam(2, struct.getFieldStringValue("Name")));

            // Rate is bound as-is, so a null Rate reaches the statement as a null parameter.
            params.add(TSqlDbFactory.createParam(3, struct.getFieldBigDecimalValue("Rate")));

            int IsDefault = 0;
            // For example, IsDefaultCurrency=true is bound as 1 and false is bound as 0.
            if (struct.getFieldBooleanValue("IsDefaultCurrency")) {
                IsDefault = 1;
            } else {
                IsDefault = 0;;
            }
            params.add(TSqlDbFactory.createParam(4, IsDefault));

            int isPayoutAllowed = 0;
            if (struct.getFieldBooleanValue("IsPayoutAllowed")) {
                isPayoutAllowed = 1;
            } else {
                isPayoutAllowed = 0;
            }
            params.add(TSqlDbFactory.createParam(5, isPayoutAllowed));
            params.add(TSqlDbFactory.createParam(6, struct.getFieldStringValue("Code")));
            // When the struct has no ExternalId field, position 7 is left for the caller to add,
            // as the data-exchange insert does.
            if (struct.hasField("ExternalId")) {
                params.add(TSqlDbFactory.createParam(7, struct.getFieldStringValue("ExternalId")));
            }

            // A struct without HideOnPos binds 0, so the currency is written as shown on the POS.
            if (struct.hasField("HideOnPos")) {
                params.add(TSqlDbFactory.createParam(8, struct.getFieldIntegerValue("HideOnPos")));
            } else {
                params.add(TSqlDbFactory.createParam(8, 0));
            }

            return params;
        } catch (UdrException ex) {
            // Rethrows unchanged, so the caller decides how to wrap it.
            throw ex;
        }

    }

    /**
     * The insert path (null CurrencyId) uses Creation as parameter 9 in the three sync and
     * regenerate modes, or database dates in NORMAL mode, and then merges the generated id back
     * into the struct. The update path in SYNCHRONIZATION inserts with an explicit id. The two
     * checked modes read the stored row and then insert or update. NORMAL updates with LastUpdate
     * set to the database time.
     */
    public static UdrStruct currencyWrite(UdrStruct aUdrStruct, ISqlDbResource asqlDbResource, String aMSG, TDbLib.WriteMode writeMode, boolean includeIdentity, boolean release)
            throws ESqlDbException {

        ArrayList params = new ArrayList();

        // Starting values that the write calls replace with the id they return.
        int idWyg = -1;
        int intId = -1;
        try {
            UdrIdentifier identifier = aUdrStruct.getFieldIdentifierValue("CurrencyId");
            // A null identifier means the currency is new, so it is inserted.
            if (identifier.isNull()) {
                params = addParams(aUdrStruct);
                if (writeMode == TDbLib.WriteMode.SYNCHRONIZATION || writeMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK || writeMode == TDbLib.WriteMode.REGENERATEDATABASE) {
                    params.add(TSqlDbFactory.createParam(9, aUdrStruct.getFieldDateValue("Creation")));
                    intId = TSqlDbFactory.write(
                            asqlDbResource,
                            insertWithDateQuery(),
                            params,
                            aMSG,
                            release);
                }
                if (writeMode == TDbLib.WriteMode.NORMAL) {
                    intId = TSqlDbFactory.write(
                            asqlDbResource,
                            insertNowDateQuery(),
                            params,
                            aMSG,
                            release);

                }
                // Merges the key returned by the insert into the struct, so the returned struct
                // carries the new CurrencyId.
                TBasicUdrStruct idStruct = new TBasicUdrStruct();
                idStruct.addIdentifierValue("CurrencyId", getIdFactory().createFromInt(intId));
                aUdrStruct = UdrFactory.combineUdrStruct(aUdrStruct, idStruct);

            } else {
                params = addParams(aUdrStruct);
                // SYNCHRONIZATION inserts the row under its given id without checking for an
                // existing row. The parameters are 9 Creation and 10 CurrencyId, and LastUpdate is
                // the database time.
                if (writeMode == TDbLib.WriteMode.SYNCHRONIZATION) {
                    params.add(TSqlDbFactory.createParam(9, aUdrStruct.getFieldDateValue("Creation")));
                    params.add(
                            TSqlDbFactory.createParam(10,
                                    getIdFactory().getIntFromId(
                                            aUdrStruct.getFieldIdentifierValue("CurrencyId"))));
                    String query = "";
                    // IDENTITY_INSERT ON allows an explicit value in the identity column. It is
                    // prefixed only when includeIdentity is set.
                    if (includeIdentity) {
                        query = " SET IDENTITY_INSERT currency ON; ";
                    }
                    query += insertWithIdDateQuery(false);
                    // The int returned by the write becomes the struct's CurrencyId.
                    idWyg = TSqlDbFactory.write(
                            asqlDbResource,
                            query,
                            params,
                            "",
                            release);
                    TBasicUdrStruct idStruct = new TBasicUdrStruct();
                    idStruct.addIdentifierValue("CurrencyId",
                            getIdFactory().createFromInt(idWyg));
                    aUdrStruct = UdrFactory.combineUdrStruct(aUdrStruct, idStruct);
                }
                if (writeMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK
                        || writeMode == TDbLib.WriteMode.REGENERATEDATABASE) {
                    // Starts true and is cleared only if the existence read below fails.
                    boolean isInDB = true;
                    try {
                        // synchronizacja
                        UdrStruct oldUpdate = TSqlDbFactory.readStructWithRowConv(
                                asqlDbResource,
                                getIsCurrency(),
                                (ArrayList) TSqlDbFactory.createOneIntIdParamList(
                                        aUdrStruct.getFieldIdentifierValue("CurrencyId"),
                                        getIdFactory()),
                                new TLastUpdateConverter(),
                                "",
                                false);
                        // przy regeneracji nie nadpisujemy nowszego rekordu w bazie
                        if (writeMode == TDbLib.WriteMode.REGENERATEDATABASE
                                && oldUpdate.getFieldDateValue("LastUpdate").after(aUdrStruct.getFieldDateValue("LastUpdate"))) {
                            // In regenerate mode, a stored row newer than the incoming one is
                            // kept. This early return releases the resource by hand, because the
                            // method has no finally block.
                            if (release) {
                                asqlDbResource.release();
                            }
                            return aUdrStruct;
                        }

                    } catch (ESqlDbException ex) {
                        // A failed read is taken to mean the id is not in the table, so the code
                        // below inserts instead of updating.
                        isInDB = false;
                    }
                    boolean regenerateDatabaseMode = false;
                    if (writeMode == TDbLib.WriteMode.REGENERATEDATABASE) {
                        regenerateDatabaseMode = true;
                    }

                    // The numbering follows the regenerate flag. REGENERATEDATABASE binds 9
                    // Creation, 10 LastUpdate and 11 CurrencyId. SYNCHRONIZATION_WITH_CHECK binds
                    // 9 Creation and 10 CurrencyId. Each layout fits both insertWithIdDateQuery
                    // and updateWithDateQuery for the same flag.
                    params.add(TSqlDbFactory.createParam(9, aUdrStruct.getFieldDateValue("Creation")));
                    if (regenerateDatabaseMode) // przy regeneracji bazy zapisujemy LastUpdate z przekazanego rekordu
                    {
                        params.add(TSqlDbFactory.createParam(10, aUdrStruct.getFieldDateValue("LastUpdate")));
                        params.add(TSqlDbFactory.createParam(11, getIdFactory().getIntFromId(aUdrStruct.getFieldIdentifierValue("CurrencyId"))));
                    } else {
                        params.add(TSqlDbFactory.createParam(10, getIdFactory().getIntFromId(aUdrStruct.getFieldIdentifierValue("CurrencyId"))));
                    }

                    // An absent row is inserted with its explicit id, using the same parameter
                    // list as the update.
                    if (isInDB == false) {
                        String query = "";
                        if (includeIdentity) {
                            query = " SET IDENTITY_INSERT currency ON; ";
                        }
                        query += insertWithIdDateQuery(regenerateDatabaseMode);
                        TSqlDbFactory.write(
                                asqlDbResource,
                                query,
                                params,
                                "",
                                release);
                    } else {
                        TSqlDbFactory.write(
                                asqlDbResource,
                                updateWithDateQuery(regenerateDatabaseMode),
                                params,
                                "",
                                release);
                    }

                }
                if (writeMode == TDbLib.WriteMode.NORMAL) {
                    // Parameter 9 is the id, placed after the eight addParams values to match
                    // updateNowDateQuery.
                    params.add(TSqlDbFactory.createParam(9, getIdFactory().getIntFromId(aUdrStruct.getFieldIdentifierValue("CurrencyId"))));
                    TSqlDbFactory.write(
                            asqlDbResource,
                            updateNowDateQuery(),
                            params,
                            "",
                            release);
                }
            }

        } catch (UdrException ex) {
            throw new ESqlDbException("Błąd w funkcji TSqlDbFactoryCurrency.currencyWrite " + ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            // The stack trace is printed before the exception is rewrapped with the method context
            // in the message.
            ex.printStackTrace();
            throw new ESqlDbException("Błąd w funkcji TSqlDbFactoryCurrency.currencyWrite " + ex.getMessage(), ex);
        }
        // Returns the input struct, extended with the new CurrencyId when a row was inserted.
        return aUdrStruct;

    }

    /**
     * Always releases the resource. With a null lastUpdate it returns the same rows as
     * currencyReadListForBuffer.
     */
    public static UdrClosableIterator currencyReadListForBufferSinceLastUpdate(
            IUdrIdFactory aIdFactory, ISqlDbResource asqlDbResource,
            boolean onlyActive, IDateTime lastUpdate)
            throws ESqlDbException {

        return currencyRatesReadListForBuffer(aIdFactory,
                asqlDbResource,
                true,
                onlyActive,
                lastUpdate);

    }

    /**
     * ">=" includes rows updated exactly at lastUpdate. The ascending order means the last row
     * carries the newest LastUpdate.
     */
    private static String getSelectForReadingCurrencySinceLastUpdate(boolean onlyActive) {
        String query = selectQuery();
        query += " WHERE Currency.LASTUPDATE>=?";
        if (onlyActive) {
            query += " AND Currency.IsActive=1";
        }
        query += " ORDER BY Currency.LASTUPDATE";
        return query;
    }

    /**
     * Builds a one-element list with the date at position 1, matching the single placeholder of
     * the since-date query.
     */
    private static ArrayList<ISqlDbStatementParam> getSelectSinceLastUpdateParam(IDateTime date_iden) {
        ArrayList ret = new ArrayList();
        ret.add(TSqlDbFactory.createParam(1, date_iden));
        return ret;
    }

    /**
     * Counts inactive rows too, since no IsActive filter is applied. The alias Ile is the column
     * the count converter reads.
     */
    private static String getCountSelectSindLastUpdate() {

        String query = "Select Count(*) as Ile From Currency Where LastUpdate>=?";

        return query;
    }

    /**
     * Always releases the resource. Any UDR or database failure becomes a new ESqlDbException
     * whose message is prefixed with the resource description.
     */
    public static int currencyCountSinceLastUpdate(ISqlDbResource asqlDbResource, IDateTime lastUpdate)
            throws ESqlDbException {

        String retStr = "[TSqlDbFactoryCurrency:currencyCountSinceLastUpdate]" + asqlDbResource.getDbControllerDescription();
        int tmp = 0;
        try {

            UdrStruct id_tmp = TSqlDbFactory.readStructWithRowConv(
                    asqlDbResource,
                    getCountSelectSindLastUpdate(),
                    (ArrayList) TSqlDbFactory.createOneDateTimeParamList(lastUpdate),
                    TSqlDbFactory.createOneIntUdrRowConverter("Count", "Ile"),
                    "",
                    true);

            // Count is the field name given to createOneIntUdrRowConverter above.
            tmp = id_tmp.getFieldIntegerValue("Count");

        } catch (UdrException ex) {
            throw new ESqlDbException(retStr + "Wystąpił błąd przy odczycie ilości walut w bazie");
        } catch (ESqlDbException ex) {

            throw new ESqlDbException(retStr + "Wystąpił błąd przy odczycie ilości walut w bazie");
        }
        return tmp;
    }

    /**
     * Both timestamps come from the database. The eight placeholders are filled by addParams plus
     * an explicit position 7.
     */
    private static String insertWithExtIdQuery() {
        String query = "INSERT INTO Currency(IsActive,Name,Rate,IsDefault,IsPayoutAllowed,Code,ExternalId,HideOnPos, Creation,LastUpdate) VALUES(?,?,?,?,?,?,?,?,getdate(),getdate())";
        return query;
    }

    /**
     * Deactivates every row with the given ExternalId. Unlike deleteQuery, it leaves LastUpdate
     * unchanged.
     */
    private static String deleteByExternalId() {
        return "UPDATE Currency SET  IsActive=0 WHERE ExternalId= ?";
    }

    /**
     * Deactivates every row in the table, whatever its ExternalId.
     */
    private static String deleteAllWithExternalId() {
        return "UPDATE Currency SET  IsActive=0 ";
    }

    /**
     * A struct with an empty CurrencyExtId is skipped. A cached entry is updated only when it
     * differs from the struct. An uncached one is matched by Code against active currencies: no
     * match means insert, and a match with IsDeleted=false means update. A match with
     * IsDeleted=true writes nothing. The resource is always released, whatever the release flag
     * says.
     */
    public static void dataExchangeCurrencyWriteWithBuffer(UdrStruct aUdrStruct,
            HashMap<String, TCurrencyParam> CurrencyHash,
            ISqlDbResource asqlDbResource, String aMSG,
            boolean release)
            throws ESqlDbException {

        try {
            String externalId_iden = "";
            // The cache key comes from CurrencyExtId, not from ExternalId.
            externalId_iden = aUdrStruct.getFieldStringValue("CurrencyExtId");
            if (externalId_iden == null || externalId_iden.length() == 0) {
                return;
            }

            TCurrencyParam param = CurrencyHash.get(externalId_iden);

            if (param != null) {
                // compareToUdr returns false on any difference. The row is then rewritten and the
                // cache entry refreshed to the struct.
                if (param.compareToUdr(aUdrStruct) == false) {
                    updateDataExchangeCurrency(param, aUdrStruct, asqlDbResource);
                    param.setUdr(aUdrStruct);
                }

            } else {
                // Code is compared case-insensitively over active rows. For example, an incoming
                // "eur" matches a stored "EUR".
                UdrIdentifier id_iden = dataExchangeCurrencyExist(aUdrStruct.getFieldStringValue("Code"), asqlDbResource, getIdFactory(), false);
                if (id_iden == null) {
                    ArrayList params_iden = new ArrayList();
                    params_iden = addParams(aUdrStruct);
                    // Position 7 carries the external id for the insert.
                    params_iden.add(TSqlDbFactory.createParam(7, externalId_iden));
                    int intId = TSqlDbFactory.write(
                            asqlDbResource,
                            insertWithExtIdQuery(),
                            params_iden,
                            aMSG,
                            false);
                    // Caches the new row under its external id with the int key returned by the
                    // insert.
                    TCurrencyParam newParam = new TCurrencyParam(aUdrStruct);
                    newParam.setId(intId);
                    CurrencyHash.put(externalId_iden, newParam);
                } else if (aUdrStruct.getFieldBooleanValue("IsDeleted") == false) {
                    int intId = getIdFactory().getIntFromId(id_iden);
                    TCurrencyParam newParam = new TCurrencyParam(aUdrStruct);
                    newParam.setId(intId);
                    // Updating the matched row also stamps the external id onto it, so later calls
                    // find it in the cache.
                    updateDataExchangeCurrency(newParam, aUdrStruct, asqlDbResource);
                    CurrencyHash.put(externalId_iden, newParam);
                }
            }

        } catch (UdrException ex) {
            throw new ESqlDbException("DataExchange - Błąd w przy zapisie/modyfikacji nowej waluty " + ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException("DataExchange - Błąd w przy zapisie/modyfikacji nowej waluty " + ex.getMessage(), ex);
        } finally {
            // Unconditional, so the caller's resource is released even when release is false.
            asqlDbResource.release();
        }

    }

    /**
     * Always releases the resource. Both exception types are rewrapped with the same data-exchange
     * message.
     */
    public static void dataExchangeCurrencyRateWriteWithBuffer(UdrStruct aStruct, ISqlDbResource asqlDbResource, String aMSG, boolean release) throws ESqlDbException {
        try {
            writeDataExchangeCurrencyRate(aStruct, asqlDbResource);
        } catch (UdrException ex) {
            throw new ESqlDbException("DataExchange - Błąd w przy zapisie/modyfikacji nowej waluty " + ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException("DataExchange - Błąd w przy zapisie/modyfikacji nowej waluty " + ex.getMessage(), ex);
        } finally {
            asqlDbResource.release();
        }
    }

    /**
     * The SET list places LastUpdate=getdate() between ExternalId and HideOnPos, so the
     * placeholder order is still 1 to 8 as addParams binds them, then 9 for the id. Position 7
     * takes the cached external id.
     */
    private static void updateDataExchangeCurrency(TCurrencyParam tWalutaUdr, UdrStruct aStruct, ISqlDbResource asqlDbResource) throws UdrException, ESqlDbException {
        ArrayList params = addParams(aStruct);
        String query = "UPDATE Currency SET IsActive=?,Name=?,Rate=?,IsDefault=?,IsPayoutAllowed=?,Code=?,ExternalId=?,LastUpdate=getdate(), HideOnPos=? WHERE currencyid=?";
        params.add(TSqlDbFactory.createParam(7, tWalutaUdr.getCurrencyExtId()));
        params.add(TSqlDbFactory.createParam(9, tWalutaUdr.getId()));
        TSqlDbFactory.write(asqlDbResource, query, params, "", false);
    }

    /**
     * The incoming integer CurrencyId is matched as text against Currency.ExternalId (for example,
     * 5 matches ExternalId '5'). The RateLog row for that currency and Date is then updated if any
     * value differs, inserted if missing, or left alone if equal. A missing currency throws.
     */
    private static void writeDataExchangeCurrencyRate(UdrStruct aStruct, ISqlDbResource asqlDbResource) throws UdrException, ESqlDbException {

        String query = "SELECT CurrencyId FROM Currency WHERE ExternalId = :CurrencyId";
        ArrayList params = new ArrayList();
        params.add(TSqlDbNamedFactory.createParam("CurrencyId", aStruct.getFieldIntegerValue("CurrencyId").toString()));

        // Without a row converter, the CurrencyId column is read back under its own name.
        UdrStruct res = TSqlDbNamedFactory.readStructWithRowConv(asqlDbResource, query, params, null, "", false);
        Integer currencyId = null;
        if (res != null) {
            currencyId = res.getFieldIntegerValue("CurrencyId");
        }

        if (currencyId != null) {

            query = "SELECT SrcSellRate, SrcPurchRate, SellSpread, PurchSpread, SellRate, PurchRate, SellTableNumber, PurchTableNumber FROM RateLog WHERE CurrencyId = :CurrencyId AND Date = :Date";
            // Sybase needs the Date column in brackets, as in the list read above.
            if (asqlDbResource.getEngineType() == ISqlDatabase.SqlEngineType.SYBASE) {
                query = "SELECT SrcSellRate, SrcPurchRate, SellSpread, PurchSpread, SellRate, PurchRate, SellTableNumber, PurchTableNumber FROM RateLog WHERE CurrencyId = :CurrencyId AND [Date] = :Date";
            }
            params.clear();
            params.add(TSqlDbNamedFactory.createParam("CurrencyId", currencyId));
            params.add(TSqlDbNamedFactory.createParam("Date", aStruct.getFieldDateValue("Date")));

            res = TSqlDbNamedFactory.readStructOrNullWithRowConv(asqlDbResource, query, params, null, false);
            boolean exist = false;
            boolean isUpdate = false;

            if (res != null) {
                exist = true;
                // Rates are compared numerically and table numbers case-insensitively. For
                // example, 4.20 against 4.2 counts as equal.
                if (differsBD(res.getFieldBigDecimalValue("SrcSellRate"), aStruct.getFieldBigDecimalValue("SrcSellRate"))
                        || differsBD(res.getFieldBigDecimalValue("SrcPurchRate"), aStruct.getFieldBigDecimalValue("SrcPurchRate"))
                        || differsBD(res.getFieldBigDecimalValue("SellSpread"), aStruct.getFieldBigDecimalValue("SellSpread"))
                        || differsBD(res.getFieldBigDecimalValue("PurchSpread"), aStruct.getFieldBigDecimalValue("PurchSpread"))
                        || differsBD(res.getFieldBigDecimalValue("SellRate"), aStruct.getFieldBigDecimalValue("SellRate"))
                        || differsBD(res.getFieldBigDecimalValue("PurchRate"), aStruct.getFieldBigDecimalValue("PurchRate"))
                        || differsS(res.getFieldStringValue("SellTableNumber"), aStruct.getFieldStringValue("SellTableNumber"))
                        || differsS(res.getFieldStringValue("PurchTableNumber"), aStruct.getFieldStringValue("PurchTableNumber"))) {
                    isUpdate = true;
                }
            }

            // The query is chosen before the decision to write. When the row exists and nothing
            // differs, the insert text is chosen but never run, because of the guard below.
            if (isUpdate) {
                if (asqlDbResource.getEngineType() == ISqlDatabase.SqlEngineType.SYBASE) {
                    query = "UPDATE RateLog SET SrcSellRate = :SrcSellRate, SrcPurchRate = :SrcPurchRate, SellSpread = :SellSpread, PurchSpread = :PurchSpread, SellRate = :SellRate, PurchRate = :PurchRate, SellTableNumber = :SellTableNumber, PurchTableNumber = :PurchTableNumber WHERE CurrencyId = :CurrencyId AND [Date] = :Date";
                } else {
                    query = "UPDATE RateLog SET SrcSellRate = :SrcSellRate, SrcPurchRate = :SrcPurchRate, SellSpread = :SellSpread, PurchSpread = :PurchSpread, SellRate = :SellRate, PurchRate = :PurchRate, SellTableNumber = :SellTableNumber, PurchTableNumber = :PurchTableNumber WHERE CurrencyId = :CurrencyId AND Date = :Date";
                }
            } else if (asqlDbResource.getEngineType() == ISqlDatabase.SqlEngineType.SYBASE) {
                query = "INSERT INTO RateLog (CurrencyId, [Date], SrcSellRate, SrcPurchRate, SellSpread, PurchSpread, SellRate, PurchRate, SellTableNumber, PurchTableNumber) VALUES (:CurrencyId, :Date, :SrcSellRate, :SrcPurchRate, :SellSpread, :PurchSpread, :SellRate, :PurchRate, :SellTableNumber, :PurchTableNumber)";
            } else {
                query = "INSERT INTO RateLog (CurrencyId, Date, SrcSellRate, SrcPurchRate, SellSpread, PurchSpread, SellRate, PurchRate, SellTableNumber, PurchTableNumber) VALUES (:CurrencyId, :Date, :SrcSellRate, :SrcPurchRate, :SellSpread, :PurchSpread, :SellRate, :PurchRate, :SellTableNumber, :PurchTableNumber)";
            }

            // Writes on a change or a missing row. An existing unchanged row causes no write.
            if (isUpdate || !exist) {
                params.clear();
                params.add(TSqlDbNamedFactory.createParam("CurrencyId", currencyId));
                params.add(TSqlDbNamedFactory.createParam("Date", aStruct.getFieldDateValue("Date")));
                params.add(TSqlDbNamedFactory.createParam("SrcSellRate", aStruct.getFieldBigDecimalValue("SrcSellRate")));
                params.add(TSqlDbNamedFactory.createParam("SrcPurchRate", aStruct.getFieldBigDecimalValue("SrcPurchRate")));
                params.add(TSqlDbNamedFactory.createParam("SellSpread", aStruct.getFieldBigDecimalValue("SellSpread")));
                params.add(TSqlDbNamedFactory.createParam("PurchSpread", aStruct.getFieldBigDecimalValue("PurchSpread")));
                params.add(TSqlDbNamedFactory.createParam("SellRate", aStruct.getFieldBigDecimalValue("SellRate")));
                params.add(TSqlDbNamedFactory.createParam("PurchRate", aStruct.getFieldBigDecimalValue("PurchRate")));
                params.add(TSqlDbNamedFactory.createParam("SellTableNumber", aStruct.getFieldStringValue("SellTableNumber")));
                params.add(TSqlDbNamedFactory.createParam("PurchTableNumber", aStruct.getFieldStringValue("PurchTableNumber")));
                TSqlDbNamedFactory.write(asqlDbResource, query, params, "", false);
            }

        } else {
            throw new ESqlDbException("Błąd podczas insertu/updateu w tabeli RateLog (import z PCM)");
        }
    }

    /**
     * Null-aware numeric comparison that ignores scale. Two nulls are equal, a single null
     * differs, and 1.50 against 1.5 is equal because compareTo ignores scale.
     */
    private static boolean differsBD(BigDecimal first, BigDecimal second) {
        if (first == null && second == null) {
            return false;
        }
        if (first == null || second == null) {
            return true;
        }
        if (first.compareTo(second) == 0) {
            return false;
        }
        return true;
    }

    /**
     * Null-aware and case-insensitive. For example, "A/1" against "a/1" is equal, and null against
     * "" differs.
     */
    private static boolean differsS(String first, String second) {
        if (first == null && second == null) {
            return false;
        }
        if (first == null || second == null) {
            return true;
        }
        if (first.equalsIgnoreCase(second)) {
            return false;
        }
        return true;
    }

    /**
     * Always releases the resource. The external id is prefixed to the error message.
     */
    public static void dataExchangeCurrencyDelete(String externalId,
            ISqlDbResource aResc) throws ESqlDbException {
        ArrayList params = new ArrayList();
        params.add(TSqlDbFactory.createParam(1, externalId));
        try {
            TSqlDbFactory.write(
                    aResc,
                    deleteByExternalId(),
                    params,
                    "",
                    true);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException("Błąd przu kasowaniu waluty o zewnętrznym id =  " + externalId + ex.getMessage(), ex);
        }

    }

    /**
     * Deactivates all currencies and always releases the resource.
     */
    public static void dataExchangeCurrencyDeleteAll(ISqlDbResource aResc) throws ESqlDbException {
        try {
            TSqlDbFactory.write(
                    aResc,
                    deleteAllWithExternalId(),
                    (ArrayList) TSqlDbFactory.createEmptyParamList(),
                    "",
                    true);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException("Błąd kasowamiu walut z zewnętrznym id " + ex.getMessage(), ex);
        }

    }

    /**
     * Scans the full active list, including its per-row RateLog lookups, and returns the first
     * entry whose code matches without regard to case and that is not deleted. Returns null when
     * there is no match.
     */
    public static UdrIdentifier dataExchangeCurrencyExist(String code,
            ISqlDbResource aResc, IUdrIdFactory aIdFactory, boolean release)
            throws ESqlDbException {
        try {
            UdrIdentifier id = null;
            // release=false keeps the resource open for the caller. This method releases it only
            // when its own flag is set.
            UdrClosableIterator tmp = TDbLibCurrency.currencyReadListForBuffer(aIdFactory, aResc, false);
            while (tmp.next()) {
                UdrStruct nextUdr = tmp.getCurrentValue();
                if (code.compareToIgnoreCase(nextUdr.getFieldStringValue("code")) == 0) {
                    if (nextUdr.getFieldBooleanValue("IsDeleted") == false) {
                        id = nextUdr.getFieldIdentifierValue("CurrencyId");
                        break;
                    }
                }
            }
            // The buffered iterator's close is empty, but the call keeps the iterator contract.
            tmp.close();

            return id;
        } catch (UdrException ex) {
            throw new ESqlDbException("DataExchange odczyt wszystkich walut", ex);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException("DataExchange odczyt wszystkich walut", ex);
        } finally {
            if (release) {
                aResc.release();
            }
        }

    }

    /**
     * Maps the two columns of getDefaultCurrency into CurrencyId and Rate, and turns a missing or
     * null Rate into zero.
     */
    private static class DefaultCurrencyConverter implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap inColumnMap) {
            UdrColumnMap retmap = UdrFactory.createColumnMap();
            retmap.put("CurrencyId", TSqlDbNamedFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            retmap.put("Rate", TSqlDbNamedFactory.createColumnMapItem(1, UdrStruct.FieldType.BIGDECIMAL));
            return retmap;
        }

        @Override
        public Object[] convertRow(UdrColumnMap aColumnMap, Object[] aRow) throws UdrException {
            Object[] retValue = new Object[2];
            // The id goes through text and INumber before the static factory turns it into an
            // identifier. An unset factory fails here.
            retValue[0] = TDbLibCurrency.getIdFactory().createFromInt(TNumbersFactory.createNumber(aRow[aColumnMap.get("CurrencyId").getColumnNumber()].toString()).asInt());
            // Stays zero when the Rate column is missing from the map or null in the row.
            INumber bigRate_iden = TNumbersFactory.ZERO;
            if (aColumnMap.get("Rate") != null && aRow[aColumnMap.get("Rate").getColumnNumber()] != null) {
                bigRate_iden = TNumbersFactory.createNumber(aRow[aColumnMap.get("Rate").getColumnNumber()].toString());
            }
            retValue[1] = bigRate_iden.asBigDecimal();
            return retValue;
        }
    }

    /**
     * Reads only LastUpdate, the single column selected by getIsCurrency, into a date field.
     */
    private static class TLastUpdateConverter implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap inColumnMap) {
            UdrColumnMap retmap = UdrFactory.createColumnMap();
            retmap.put("LastUpdate", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.DATE));
            return retmap;
        }

        @Override
        public Object[] convertRow(UdrColumnMap aColumnMap, Object[] aRow) throws UdrException {
            Object[] retValue = new Object[1];
            retValue[0] = (java.sql.Date) aRow[aColumnMap.get("LastUpdate").getColumnNumber()];
            return retValue;
        }
    }

    /**
     * Builds the 13-field currency layout. IsDeleted is derived from IsActive, IsReadOnly is
     * always false, Abbreviation copies Code, and nulls become empty strings or zero.
     */
    private static class TCurrencyUdrRowConverter implements UdrRowConverter {

        /**
         * Set from the constructor argument, so this converter uses the caller's factory rather
         * than the class-wide static one.
         */
        private IUdrIdFactory locIdFactory = null;

        TCurrencyUdrRowConverter(IUdrIdFactory adIdFactory) {
            locIdFactory = adIdFactory;
        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap inColumnMap) {
            UdrColumnMap retmap = UdrFactory.createColumnMap();
            retmap.put("CurrencyId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            retmap.put("IsDeleted", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.BOOLEAN));
            retmap.put("IsReadOnly", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.BOOLEAN));
            retmap.put("Name", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.STRING));
            retmap.put("Rate", TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.BIGDECIMAL));
            retmap.put("Code", TSqlDbFactory.createColumnMapItem(5, UdrStruct.FieldType.STRING));
            retmap.put("IsDefaultCurrency", TSqlDbFactory.createColumnMapItem(6, UdrStruct.FieldType.BOOLEAN));
            retmap.put("IsPayoutAllowed", TSqlDbFactory.createColumnMapItem(7, UdrStruct.FieldType.BOOLEAN));
            retmap.put("Abbreviation", TSqlDbFactory.createColumnMapItem(8, UdrStruct.FieldType.STRING));
            retmap.put("Creation", TSqlDbFactory.createColumnMapItem(9, UdrStruct.FieldType.DATE));
            retmap.put("LastUpdate", TSqlDbFactory.createColumnMapItem(10, UdrStruct.FieldType.DATE));
            retmap.put("ExternalId", TSqlDbFactory.createColumnMapItem(11, UdrStruct.FieldType.STRING));
            retmap.put("HideOnPos", TSqlDbFactory.createColumnMapItem(12, UdrStruct.FieldType.STRING));

            return retmap;

        }

        @Override
        public Object[] convertRow(UdrColumnMap aColumnMap, Object[] aRow) throws UdrException {

            Object[] retValue = new Object[13];
            // getKeyIdAsInt reduces the database key to an int before the caller's factory wraps
            // it.
            retValue[0] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(aRow[aColumnMap.get("CurrencyId").getColumnNumber()]));
            // IsActive=1 gives IsDeleted=false, and any other value gives IsDeleted=true (for
            // example, 0 gives true). The cast requires the column to come back as an Integer.
            retValue[1] = ((Integer) aRow[aColumnMap.get("IsActive").getColumnNumber()] == 1 ? new Boolean(false) : new Boolean(true));
            retValue[2] = new Boolean(false);

            // A null Name becomes an empty string, so consumers never see null here.
            String nazwa_iden = "";
            if (aRow[aColumnMap.get("Name").getColumnNumber()] != null) {
                nazwa_iden = aRow[aColumnMap.get("Name").getColumnNumber()].toString();
            }
            retValue[3] = nazwa_iden;
            // A null Rate becomes zero, the same rule DefaultCurrencyConverter applies.
            if (aRow[aColumnMap.get("Rate").getColumnNumber()] != null) {
                retValue[4] = TNumbersFactory.createNumber(aRow[aColumnMap.get("Rate").getColumnNumber()].toString()).asBigDecimal();
            } else {
                retValue[4] = TNumbersFactory.createNumber("0").asBigDecimal();
            }

            String kod_iden = "";
            if (aRow[aColumnMap.get("Code").getColumnNumber()] != null) {
                kod_iden = aRow[aColumnMap.get("Code").getColumnNumber()].toString();
            }
            retValue[5] = kod_iden;
            // Abbreviation gets the same value as Code, since the table has no separate column for
            // it.
            retValue[8] = kod_iden;

            // Any nonzero value means default. For example, both 1 and 2 give true, and a null
            // gives false.
            INumber vDefault_iden = TNumbersFactory.ZERO;
            if (aRow[aColumnMap.get("IsDefault").getColumnNumber()] != null) {
                vDefault_iden = TNumbersFactory.createNumber(aRow[aColumnMap.get("IsDefault").getColumnNumber()].toString());
            } else {
                TNumbersFactory.createNumber("0");
            }
            retValue[6] = new Boolean(vDefault_iden.asInt() == 0 ? false : true);


            INumber isPayoutAllowedIlosc_iden = TNumbersFactory.ZERO;
            if (aRow[aColumnMap.get("IsPayoutAllowed").getColumnNumber()] != null) {
                isPayoutAllowedIlosc_iden = TNumbersFactory.createNumber(aRow[aColumnMap.get("IsPayoutAllowed").getColumnNumber()].toString());
            }
            // The same nonzero rule applies to IsPayoutAllowed, and a null gives false.
            retValue[7] = new Boolean(isPayoutAllowedIlosc_iden.asInt() == 0 ? false : true);

            retValue[9] = (java.sql.Date) aRow[aColumnMap.get("CREATION").getColumnNumber()];
            retValue[10] = (java.sql.Date) aRow[aColumnMap.get("LASTUPDATE").getColumnNumber()];

            // A null ExternalId becomes an empty string.
            retValue[11] = aRow[aColumnMap.get("ExternalId").getColumnNumber()] == null ? "" : (String) aRow[aColumnMap.get("ExternalId").getColumnNumber()];

            // Defaults to 0 and is overwritten only by a non-null value, which must be an Integer.
            retValue[12] = 0;
            if (aRow[aColumnMap.get("HideOnPos").getColumnNumber()] != null) {
                retValue[12] = (Integer) aRow[aColumnMap.get("HideOnPos").getColumnNumber()];
            }

            return retValue;
        }
    }

    /**
     * A cached snapshot of one currency, stored in the data-exchange HashMap under its external
     * id. compareToUdr detects whether an incoming struct changed anything, and id holds the int
     * CurrencyId used for updates.
     */
    public static class TCurrencyParam {

        private String currencyExtId;
        private String name;
        private String code;
        private boolean isDefaultCurrency;
        private boolean isPayoutAllowed;
        private boolean isDeleted;
        private INumber rate;
        /**
         * The int CurrencyId. It is set from the struct when the struct has a CurrencyId field, or
         * otherwise through setId after an insert.
         */
        private int id;
        private int hideOnPos;

        public TCurrencyParam(UdrStruct aCurrency) throws UdrException {
            setUdr(aCurrency);
        }

        void setId(int aid) {
            id = aid;
        }

        int getId() {
            return id;
        }

        /**
         * Prefers the ExternalId field and falls back to CurrencyExtId. The id and hideOnPos
         * values are overwritten only when their fields are present, so an id set earlier through
         * setId survives a refresh from a struct without a CurrencyId field.
         */
        public void setUdr(UdrStruct aCurrency) throws UdrException {
            if (aCurrency.hasField("ExternalId")) {
                currencyExtId = aCurrency.getFieldStringValue("ExternalId");
            } else {
                currencyExtId = aCurrency.getFieldStringValue("CurrencyExtId");
            }

            name = aCurrency.getFieldStringValue("Name");
            code = aCurrency.getFieldStringValue("Code");
            isDeleted = aCurrency.getFieldBooleanValue("IsDeleted");
            isDefaultCurrency = aCurrency.getFieldBooleanValue("isDefaultCurrency");
            isPayoutAllowed = aCurrency.getFieldBooleanValue("isPayoutAllowed");
            // The rate is kept as an INumber so that compareToUdr can compare it numerically.
            rate = TNumbersFactory.createNumber(aCurrency.getFieldBigDecimalValue("rate"));
            if (aCurrency.hasField("CurrencyId")) {
                id = TDbLibCurrency.getIdFactory().getIntFromId(aCurrency.getFieldIdentifierValue("CurrencyId"));
            }

            if (aCurrency.hasField("HideOnPos")) {
                hideOnPos = aCurrency.getFieldIntegerValue("HideOnPos");
            }
        }

        /**
         * Returns true only when every tracked field matches. Name and Code use case-sensitive
         * equals, unlike differsS. The stored external id is compared against the incoming
         * CurrencyExtId field.
         */
        boolean compareToUdr(UdrStruct aCurrency) throws UdrException {
            if (currencyExtId.equals(aCurrency.getFieldStringValue("CurrencyExtId")) == false) {
                return false;
            }
            if (name.equals(aCurrency.getFieldStringValue("Name")) == false) {
                return false;
            }

            if (code.equals(aCurrency.getFieldStringValue("Code")) == false) {
                return false;
            }
            if (isDeleted != aCurrency.getFieldBooleanValue("IsDeleted")) {
                return false;
            }

            if (isDefaultCurrency != aCurrency.getFieldBooleanValue("isDefaultCurrency")) {
                return false;
            }

            if (isPayoutAllowed != aCurrency.getFieldBooleanValue("isPayoutAllowed")) {
                return false;
            }

            // Numeric comparison, so a rate of 4.0 against 4.00 counts as equal.
            if ((rate.compareTo(TNumbersFactory.createNumber(aCurrency.getFieldBigDecimalValue("rate")))) != 0) {
                return false;
            }

            // A struct without HideOnPos is treated as 0, matching the default that addParams
            // binds.
            int hideOnPosAUdr = 0;

            if (aCurrency.hasField("HideOnPos")) {
                hideOnPosAUdr = aCurrency.getFieldIntegerValue("HideOnPos");

            }

            if (hideOnPos != hideOnPosAUdr) {
                return false;
            }

            return true;
        }

        public String getCurrencyExtId() {
            return currencyExtId;
        }
    }
}
