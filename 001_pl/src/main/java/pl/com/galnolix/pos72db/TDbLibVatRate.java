/*
 * Maps VAT rate rows of the VatRate table to and from UdrStruct records through static SQL helpers
 * built on TSqlDbFactory. On reads, a private row converter turns each row into a struct and
 * derives IsTaxFree from the stored value -1 and IsDeleted from IsActive. On writes, addParams
 * fills the first three positional parameters, and each caller then appends the creation date,
 * last-update date or id. Deletes are soft and only mark a row inactive. The class-wide id factory
 * set through setIdFactory is shared by the writers, the delete and one converter, so it must be
 * set before they run, and a separate data-exchange path syncs a whole incoming list in one
 * transaction.
 */
package pl.com.galnolix.pos72db;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementParam;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDbLibVatRate {

    /**
     * Class-wide identifier factory used by the static methods that turn int keys into
     * UdrIdentifier values and back. It stays null until setIdFactory is called, so writes and
     * deletes need it set first.
     */
    private static IUdrIdFactory locIdFactory = null;

    private static IUdrIdFactory getIdFactory() {
        return locIdFactory;
    }

    public static void setIdFactory(IUdrIdFactory idFactory) {
        locIdFactory = idFactory;
    }


    /**
     * Base SELECT shared by the readers. Its column list is what TVatRateUdrRowConverter reads
     * from each row, so a column added or renamed here must be matched there.
     */
    private static String selectQuery() {
        return "SELECT Creation,LastUpdate,IsActive,VatRateId,Value, ExternalId FROM VatRate ";
    }

    private static String selectById() {
        return selectQuery() + " WHERE VatRateId=?";
    }

    private static String selectByValue() {
        return selectQuery() + " WHERE Value=?";
    }

    private static String readAll() {
        // Restricts reads to active rows. Used both for buffered reads and to collect the rates
        // that the data-exchange save may later deactivate.
        return selectQuery() + " WHERE isActive=1 ";
    }

    /**
     * Open-ended statement that stops after the third placeholder with no closing parenthesis. It
     * only works with one of the two suffixes below, which supply Creation and LastUpdate and
     * close the VALUES list.
     */
    private static String insertQuery() {
        return "INSERT INTO VatRate(IsActive,Value,ExternalId,Creation,LastUpdate) VALUES(?,?,?";
    }

    private static String insertNowDateQuery() {
        // Three placeholders (IsActive, Value, ExternalId), as filled by addParams. Both dates
        // come from the server clock.
        return insertQuery() + ",getdate(),getdate())";
    }

    private static String insertWithDateQuery() {
        // Four placeholders: the caller appends Creation as parameter 4, and LastUpdate still
        // comes from the server clock.
        return insertQuery() + ",?,getDate())";
    }

    private static String insertWithIdAndDateQuery(boolean withLastUpdate) {
        // Inserts with an explicit VatRateId as the last placeholder. With withLastUpdate the
        // caller supplies six parameters (LastUpdate as 5, id as 6); otherwise it supplies five,
        // with the id as 5 and LastUpdate from getDate().
        if (withLastUpdate) return "INSERT INTO VatRate(IsActive,Value,ExternalId,Creation,LastUpdate,VatRateId) VALUES(?,?,?,?,?,?)";
        else return "INSERT INTO VatRate(IsActive,Value,ExternalId,Creation,LastUpdate,VatRateId) VALUES(?,?,?,?,getDate(),?)";
    }

    private static String updateQuery() {
        return "UPDATE VatRate SET  IsActive=?,Value= ?, ExternalId=?";
    }

    private static String updateNowDateQuery() {
        // Four placeholders: the three from addParams, then the VatRateId as parameter 4.
        return updateQuery() + ",LastUpdate=getdate() WHERE VatRateId=?";
    }

    private static String updateWithDateQuery(boolean withLastUpdate) {
        // Same split as the id insert. True needs Creation, LastUpdate and id as parameters 4 to
        // 6; false needs Creation and id as 4 and 5.
        if (withLastUpdate) return updateQuery() + ",Creation=?,LastUpdate=? WHERE VatRateId=?";
        else return updateQuery() + ",Creation=?,LastUpdate=getDate() WHERE VatRateId=?";
    }

    private static String delete() {
        // Soft delete: the row stays and only IsActive drops to 0. Readers filtering on IsActive=1
        // stop seeing it, while unfiltered reads still return it with IsDeleted true.
        return "UPDATE VatRate SET  IsActive=0, LastUpdate=getdate() WHERE VatRateId=?";
    }

    private static String getIsVatRate() {
        // Used by vatRateWrite to test whether a row with the given id exists and to compare its
        // LastUpdate with the incoming one.
        return "Select LastUpdate from VatRate  WHERE VatRateId=?";
    }


    public static UdrStruct vatRateDeleteById(UdrIdentifier idFc, ISqlDbResource resource) throws ESqlDbException, SqlDbNoneTransactionException {
        try {
            // This overload always passes true as the transaction flag of write.
            TSqlDbFactory.write(resource, delete(), TSqlDbFactory.createOneIntIdParamList(idFc, getIdFactory()), "", true);
            // The returned struct is built from the argument rather than read back, and carries
            // only the id and IsDeleted=true for the caller to merge.
            TBasicUdrStruct idStruct = new TBasicUdrStruct();
            idStruct.addIdentifierValue("VatRateId", idFc);
            idStruct.addBooleanValue("IsDeleted", true);
            return idStruct;
        } catch (ESqlDbException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    /**
     * Variant with the transaction flag exposed. dataExchangeVatRateSaveList passes false here
     * because it runs inside its own transaction.
     */
    public static UdrStruct vatRateDeleteById(UdrIdentifier idFc, ISqlDbResource resource, boolean useTrans) throws ESqlDbException, SqlDbNoneTransactionException {
        try {
            TSqlDbFactory.write(resource, delete(), TSqlDbFactory.createOneIntIdParamList(idFc, getIdFactory()), "", useTrans);
            TBasicUdrStruct idStruct = new TBasicUdrStruct();
            idStruct.addIdentifierValue("VatRateId", idFc);
            idStruct.addBooleanValue("IsDeleted", true);
            return idStruct;
        } catch (ESqlDbException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }


    /**
     * The key is converted to an int parameter with the class-wide factory, while the idFactory
     * argument only builds the identifiers in the returned struct. The error flag is passed
     * through to readStructWithRowConv unchanged.
     */
    public static UdrStruct vatRateReadById(UdrIdentifier idFc, ISqlDbResource resource, IUdrIdFactory idFactory, boolean error) throws ESqlDbException {
        try {
            return TSqlDbFactory.readStructWithRowConv(resource,
                    selectById(),
                    TSqlDbFactory.createOneIntIdParamList(idFc, getIdFactory()),
                    new TVatRateUdrRowConverter(idFactory),
                    "blad vatRateReadById", error);
        } catch (ESqlDbException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }


    public static UdrStruct vatRateReadByValue(INumber valueFc, ISqlDbResource resource, IUdrIdFactory idFactory, boolean error) throws ESqlDbException {
        try {
            // Values are scaled by 100 before the lookup only when compareTo returns exactly 1, so
            // 0.23 is searched as 23. Zero and the tax-free marker -1 are searched as given.
            if (valueFc.compareTo(TNumbersFactory.ZERO) == 1)
                valueFc = valueFc.multiply(TNumbersFactory.HUNDRED);

            ArrayList<ISqlDbStatementParam> params = TSqlDbFactory.createEmptyParamList();
            params.add(TSqlDbFactory.createParam(1, valueFc));
            return TSqlDbFactory.readStructWithRowConv(resource,
                    selectByValue(),
                    params,
                    new TVatRateUdrRowConverter(idFactory),
                    "blad vatRateReadById", error);

        } catch (ESqlDbException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    /**
     * Returns an open iterator that the caller must close. With active set, only rows having
     * IsActive=1 are read; otherwise every row is read, soft-deleted ones included. The query
     * takes no parameters, so the list stays empty.
     */
    public static UdrClosableIterator vatRateReadListForBuffer(ISqlDbResource resource, IUdrIdFactory idFactory, boolean error, boolean active) throws ESqlDbException {
        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
        try {
            String query = selectQuery();
            if (active) query = readAll();
            return TSqlDbFactory.readIteratorWithRowConv(resource,
                    query,
                    params,
                    new TVatRateUdrRowConverter(idFactory),
                    error);
        } catch (ESqlDbException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    public static UdrClosableIterator vatRateReadListForBuffer(ISqlDbResource resource, IUdrIdFactory idFactory) throws ESqlDbException {
        // Default form used for buffering: active rows only, with error passed as true.
        return vatRateReadListForBuffer(resource, idFactory, true, true);
    }

    /**
     * Builds the three leading positional parameters shared by every insert and update here:
     * IsActive, Value and ExternalId, in that order. A missing IsDeleted field counts as active,
     * so a struct without it is stored with IsActive=1.
     */
    private static ArrayList<ISqlDbStatementParam> addParams(UdrStruct udrStruct) throws UdrException {
        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
        try {
            boolean active = true;
            if (udrStruct.hasField("IsDeleted"))
                active = !udrStruct.getFieldBooleanValue("IsDeleted");
            int safeActive = (active) ? 1 : 0;
            params.add(TSqlDbFactory.createParam(1, safeActive));
            // A tax-free rate is stored as the value -1 instead of its own value. The row
            // converter turns -1 back into IsTaxFree=true, so this marker must stay in step with
            // convertRow.
            if (udrStruct.getFieldBooleanValue("IsTaxFree"))
                params.add(TSqlDbFactory.createParam(2, new BigDecimal(-1)));
            else
                params.add(TSqlDbFactory.createParam(2, udrStruct.getFieldBigDecimalValue("value")));

            if (!udrStruct.hasField("ExternalId"))  // nie musi przychodzic ExternalId od klienta
                params.add(TSqlDbFactory.createParam(3, new String("")));
            else
                params.add(TSqlDbFactory.createParam(3, udrStruct.getFieldStringValue("ExternalId")));

        } catch (UdrException e) {
            throw (e);
        }
        return params;
    }

    /**
     * Inserts or updates one rate and returns the struct, combined with the new VatRateId after
     * any insert. A null VatRateId means a new row. Otherwise writeMode decides: SYNCHRONIZATION
     * inserts with the given id, SYNCHRONIZATION_WITH_CHECK and REGENERATEDATABASE insert or
     * update depending on whether the id exists, and NORMAL updates with the server time. Both
     * UdrException and ESqlDbException are rethrown as ESqlDbException with a prefixed message.
     */
    public static UdrStruct vatRateWrite(UdrStruct udrStruct, ISqlDbResource resource, String optionalProcedureText, TDbLib.WriteMode writeMode, boolean nullValue, boolean useTransaction) throws ESqlDbException, SqlDbNoneTransactionException {
        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();

        try {
            UdrIdentifier id = udrStruct.getFieldIdentifierValue("VatRateId");
            int rowCount = -1;
            if (id.isNull()) {
                params = addParams(udrStruct);
                if (
                        writeMode == TDbLib.WriteMode.SYNCHRONIZATION ||
                                writeMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK ||
                                writeMode == TDbLib.WriteMode.REGENERATEDATABASE
                ) {
                    // The synchronizing modes keep the incoming creation date as parameter 4,
                    // while NORMAL lets the server stamp both dates.
                    params.add(TSqlDbFactory.createParam(4, udrStruct.getFieldDateValue("Creation")));
                    rowCount = TSqlDbFactory.write(resource, insertWithDateQuery(), params, optionalProcedureText, useTransaction);
                }

                if (writeMode == TDbLib.WriteMode.NORMAL)
                    rowCount = TSqlDbFactory.write(resource, insertNowDateQuery(), params, optionalProcedureText, useTransaction);

                TBasicUdrStruct idStruct = new TBasicUdrStruct();
                // The value returned by write is taken as the new key and becomes the VatRateId
                // merged into the returned struct.
                idStruct.addIdentifierValue("VatRateId", getIdFactory().createFromInt(rowCount));
                udrStruct = UdrFactory.combineUdrStruct(udrStruct, idStruct);
            } else {
                params = addParams(udrStruct);

                if (writeMode == TDbLib.WriteMode.SYNCHRONIZATION) {
                    params.add(TSqlDbFactory.createParam(4, udrStruct.getFieldDateValue("Creation")));
                    // Parameter 5 is the int form of the incoming id, written into the VatRateId
                    // column instead of being generated.
                    params.add(TSqlDbFactory.createParam(5, getIdFactory().getIntFromId(udrStruct.getFieldIdentifierValue("VatRateId"))));
                    String queryToUse = "";
                    if (nullValue)  // jesli true to wstaw wartosc to id pochodzace z mastera
                        queryToUse = " SET IDENTITY_INSERT vatrate ON; " + insertWithIdAndDateQuery(false);
                    else
                        queryToUse = insertWithIdAndDateQuery(false);
                    // When nullValue is true, the statement is prefixed with SET IDENTITY_INSERT
                    // vatrate ON, the SQL Server switch that allows an explicit value in an
                    // identity column. Both statements go in one write call.
                    rowCount = TSqlDbFactory.write(resource, queryToUse, params, "", useTransaction);
                    TBasicUdrStruct idStruct = new TBasicUdrStruct();
                    idStruct.addIdentifierValue("VatRateId", getIdFactory().createFromInt(rowCount));
                    udrStruct = UdrFactory.combineUdrStruct(udrStruct, idStruct);
                }

                if ((writeMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK) || (writeMode == TDbLib.WriteMode.REGENERATEDATABASE)) {
                    int oldestIsVatRate = 1;
                    int oldest = 0;

                    try {
                        // The LastUpdate lookup doubles as an existence test. A found row sets
                        // oldest to 1 and leads to an update. Any ESqlDbException from the read is
                        // treated as absence, sets oldest to 0 and leads to an insert with the
                        // given id.
                        UdrStruct isOldest = TSqlDbFactory.readStructWithRowConv(resource,
                                getIsVatRate(),
                                TSqlDbFactory.createOneIntIdParamList(udrStruct.getFieldIdentifierValue("VatRateId"), getIdFactory()),
                                new TLastUpdateConverter(),
                                "", false);

                        oldest = 1;
                        // In REGENERATEDATABASE a stored row that is newer wins. For example,
                        // stored 10:05 against incoming 10:00 returns the struct unchanged and
                        // writes nothing. Equal timestamps are not newer, so the write goes ahead.
                        if (writeMode == TDbLib.WriteMode.REGENERATEDATABASE) {
                            java.util.Date masterLastUpdate = isOldest.getFieldDateValue("LastUpdate");
                            java.util.Date thisLastUpdate = udrStruct.getFieldDateValue("LastUpdate");
                            if (masterLastUpdate.after(thisLastUpdate))
                                return udrStruct;
                        }
                    } catch (ESqlDbException e) {
                        oldest = 0;
                    }
                    params.add(TSqlDbFactory.createParam(4, udrStruct.getFieldDateValue("Creation")));
                    boolean oldTable = false;
                    // Only REGENERATEDATABASE carries the incoming LastUpdate as parameter 5 and
                    // moves the id to 6. oldTable then selects the statement forms with a
                    // LastUpdate placeholder, so the parameter count and the query must change
                    // together.
                    if (writeMode == TDbLib.WriteMode.REGENERATEDATABASE) {
                        params.add(TSqlDbFactory.createParam(5, udrStruct.getFieldDateValue("LastUpdate")));
                        params.add(TSqlDbFactory.createParam(6, getIdFactory().getIntFromId(udrStruct.getFieldIdentifierValue("VatRateId"))));
                        oldTable = true;
                    } else
                        params.add(TSqlDbFactory.createParam(5, getIdFactory().getIntFromId(udrStruct.getFieldIdentifierValue("VatRateId"))));

                    // Insert and update share this parameter list, because both statement forms
                    // list IsActive, Value, ExternalId, Creation, the optional LastUpdate and then
                    // the id, in that order.
                    if (oldest == 0) {
                        String queryToUse = "";
                        if (nullValue)  // jesli true to wstaw wartosc to id pochodzace z mastera
                            queryToUse = " SET IDENTITY_INSERT vatrate ON; " + insertWithIdAndDateQuery(oldTable);
                        else
                            queryToUse = insertWithIdAndDateQuery(oldTable);

                        rowCount = TSqlDbFactory.write(resource, queryToUse, params, "", useTransaction);

                        TBasicUdrStruct idStruct = new TBasicUdrStruct();
                        idStruct.addIdentifierValue("VatRateId", getIdFactory().createFromInt(rowCount));
                        udrStruct = UdrFactory.combineUdrStruct(udrStruct, idStruct);
                    } else
                        TSqlDbFactory.write(resource, updateWithDateQuery(oldTable), params, "", useTransaction);

                }

                if (writeMode == TDbLib.WriteMode.NORMAL) {
                    // A NORMAL update needs only the id as parameter 4. LastUpdate is set to the
                    // server time and Creation keeps its stored value.
                    params.add(TSqlDbFactory.createParam(4, getIdFactory().getIntFromId(udrStruct.getFieldIdentifierValue("VatRateId"))));
                    TSqlDbFactory.write(resource, updateNowDateQuery(), params, "", useTransaction);
                }
            }
        } catch (UdrException e) {
            throw new ESqlDbException("Błąd w funkcji TDbLibVatRate.vatRate " + e.getMessage(), e);
        } catch (ESqlDbException e) {
            // The stack trace is printed before wrapping, unlike in the UdrException branch above.
            e.printStackTrace();
            throw new ESqlDbException("Błąd w funkcji TDbLibVatRate.vatRate " + e.getMessage(), e);
        }
        return udrStruct;
    }

    /**
     * Returns an open iterator of rows changed at or after lastUpdate, ordered by LastUpdate
     * ascending. The error flag is fixed to true.
     */
    public static UdrClosableIterator vatRateReadListForBufferSinceLastUpdate(ISqlDbResource resource, IUdrIdFactory idFactory, boolean active, IDateTime lastUpdate) throws ESqlDbException {
        try {
            return TSqlDbFactory.readIteratorWithRowConv(resource,
                    getSelectForReadingVatRateSinceLastUpdate(active),
                    getSelectSinceLastUpdateParam(lastUpdate),
                    new TVatRateUdrRowConverter(idFactory),
                    true);
        } catch (ESqlDbException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    private static String getSelectForReadingVatRateSinceLastUpdate(boolean active) {
        String query = selectQuery();
        // The comparison is inclusive, so a row whose LastUpdate equals the given instant is
        // returned again by the next incremental read that starts from it.
        String where = " WHERE VatRate.LASTUPDATE>=?";
        if (active) where += " AND VatRate.IsActive=1";
        query += where;
        query = query + " ORDER BY VatRate.LASTUPDATE";
        return query;
    }

    private static ArrayList<ISqlDbStatementParam> getSelectSinceLastUpdateParam(IDateTime lastUpdate) {
        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
        params.add(TSqlDbFactory.createParam(1, lastUpdate));
        return params;
    }


    private static String getCountSelectSindLastUpdate() {
        return "Select Count(*) as Ile From VatRate Where LastUpdate>=?";
    }

    /**
     * Counts rows of any activity state with LastUpdate at or after the given time, and the
     * single-int converter maps the Ile column to the Count field. The controller description is
     * read first so both error paths can put it in the message; neither keeps the original
     * exception as the cause.
     */
    public static int vatRateCountSinceLastUpdate(ISqlDbResource resource, IDateTime lastUpdate) throws ESqlDbException {
        String dod = resource.getDbControllerDescription();
        try {
            return TSqlDbFactory.readStructWithRowConv(resource,
                    getCountSelectSindLastUpdate(),
                    TSqlDbFactory.createOneDateTimeParamList(lastUpdate),
                    TSqlDbFactory.createOneIntUdrRowConverter("Count", "Ile"),
                    "",
                    true).getFieldIntegerValue("Count");
        } catch (UdrException e) {
            throw new ESqlDbException("[TDbLibVatRate:vatRateCountSinceLastUpdate]" + dod + "Wystąpił błąd przy odczycie ilości stawek vat w bazie");
        } catch (ESqlDbException e) {
            throw new ESqlDbException("[TDbLibVatRate:vatRateCountSinceLastUpdate]" + dod + "Wystąpił błąd przy odczycie ilości stawek vat w bazie");
        }
    }

    private static String selectExternalVatRate() {
        // Matches only active rows with the given external id. TVatRateConverter maps the two
        // columns.
        return "Select VatRateId,ExternalId FROM VatRate WHERE ExternalId=? and IsActive=1";
    }

    private static String insertWithExtIdQuery() {
        // Same statement as insertNowDateQuery: three placeholders, with both dates stamped by the
        // server.
        return "INSERT INTO VatRate(IsActive,Value,ExternalId,Creation,LastUpdate) VALUES(?,?,?,getdate(),getdate())";
    }

    /*     ---------------------- Interfejs Dostępowy dla Wymiany Danych ----------------------
     */

    private static IUdrIdFactory locIdFactoryDe = TUdrIdFactory.createIdFactory();

    /**
     * Saves an incoming list of rates in one transaction. Entries without VatRateExtId are
     * inserted as new rows; entries with one are matched by Value and either update the match or
     * insert. With usunKasowane, active rates that have an external id but whose value did not
     * arrive are then deactivated, unless an active product uses them. Failures roll back and are
     * rethrown as ESqlDbException, and the resource is released only when autoRelease is true.
     * Reads here use locIdFactoryDe, created at class load.
     */
    public static void dataExchangeVatRateSaveList(UdrClosableIterator it, boolean usunKasowane, ISqlDbResource resource, String optionalProcedureText, boolean autoRelease) throws ESqlDbException {
        HashMap<Integer, UdrIdentifier> lista = new HashMap<Integer, UdrIdentifier>();

        try {
            try {
                if (usunKasowane) {
                    // Collected before the transaction starts: existing active rates with a
                    // non-blank external id, keyed by their value as an int. For example, a row
                    // with Value 23 and id 5 gives the entry 23 -> 5. Rates with the same int
                    // value collapse into one entry, and the last one read wins.
                    UdrClosableIterator vats = TSqlDbFactory.readIteratorWithRowConv(
                            resource,
                            readAll(),
                            new ArrayList<ISqlDbStatementParam>(),
                            new TVatRateUdrRowConverter(locIdFactoryDe),
                            false);
                    try {
                        while (vats.next()) {
                            UdrStruct vat = vats.getCurrentValue();
                            String extId = vat.getFieldStringValue("ExternalId").trim();
                            if (!vat.getFieldBooleanValue("IsDeleted") && extId.length() != 0)
                                lista.put(UdrGetter.getFieldAsNumber(vat, "Value").asInt(), vat.getFieldIdentifierValue("VatRateId"));
                        }
                        vats.close();
                    } catch (UdrException e) {
                        throw new ESqlDbException("Błąd w funkcji dataExchangeVatRateSaveList " + e.getMessage(), e);
                    }
                }
                // The writes below pass false as the transaction flag so they run inside this
                // transaction. A failure to start it arrives as SqlDbNoneTransactionException and
                // goes to the rollback branch.
                locStartTransaction(resource);
                try {
                    while (it.next()) {
                        UdrStruct vat = it.getCurrentValue();
                        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
                        String extId = vat.getFieldStringValue("VatRateExtId");

                        // Entries without an external id are always inserted as new rows, even
                        // when a row with the same value already exists.
                        if ((extId == null) || (extId.equals(""))) {
                            try {
                                params = addParams(vat);

                                int rowCount = -1;
                                rowCount = TSqlDbFactory.write(resource, insertNowDateQuery(), params, optionalProcedureText, false);

                                TBasicUdrStruct idStruct = new TBasicUdrStruct();
                                // Uses the class-wide factory, so setIdFactory must have been
                                // called even on this path.
                                idStruct.addIdentifierValue("VatRateId", getIdFactory().createFromInt(rowCount));
                                vat = UdrFactory.combineUdrStruct(vat, idStruct);
                            } catch (UdrException e) {
                                throw new ESqlDbException("Błąd w funkcji TDbLibVatRate.vatRate " + e.getMessage(), e);
                            } catch (ESqlDbException e) {
                                throw new ESqlDbException("Błąd w funkcji TDbLibVatRate.vatRate " + e.getMessage(), e);
                            }

                        } else {

                            BigDecimal value = vat.getFieldBigDecimalValue("Value");
                            // An incoming value removes its key from the map, so that stored rate
                            // survives the deactivation pass. For example, an incoming 23 keeps
                            // the stored rate with value 23 active.
                            lista.remove(TNumbersFactory.createNumber(value).asInt());
                            ArrayList<ISqlDbStatementParam> pArap = new ArrayList<ISqlDbStatementParam>();
                            pArap.add(TSqlDbFactory.createParam(1, value));
                            // Matching is by value only, not by external id. The lookup passes no
                            // converter, and a null result (no row with this value) selects the
                            // insert.
                            UdrStruct vatRateArap = TSqlDbFactory.readStructOrNullWithRowConv(
                                    resource,
                                    "SELECT vatrateid FROM VatRate WHERE value=?",
                                    pArap,
                                    null,
                                    false);

                            params = addParams(vat);
                            params.add(TSqlDbFactory.createParam(3, extId));
                            String query;

                            if (vatRateArap == null) {
                                query = insertWithExtIdQuery();

                            } else {
                                // The id of the row found by value is appended as parameter 4 for
                                // the WHERE clause.
                                query = "UPDATE VatRate SET  IsActive=?,Value=?,ExternalId=?,LastUpdate=getdate() WHERE vatrateid=?";
                                params.add(TSqlDbFactory.createParam(4, vatRateArap.getFieldIntegerValue("vatrateid")));
                            }
                            TSqlDbFactory.write(resource, query, params, "", false);
                        }
                    }
                } catch (UdrException e) {
                    throw new ESqlDbException("Błąd w funkcji TDbLibVatRate.vatRate " + e.getMessage(), e);
                }
                // Remaining map entries are rates whose value was not in the incoming list. Each
                // is soft-deleted only if no active product references it, so rates still in use
                // stay active.
                if (usunKasowane && lista.size() > 0) {
                    for (UdrIdentifier id : lista.values()) {
                        if (!dataExchangeActiveProductForVatRate(id, resource))
                            vatRateDeleteById(id, resource, false);
                    }
                }

                // A failed commit is reported as an error after a rollback.
                try {
                    resource.commitTransaction();
                } catch (SQLException e) {
                    throw new ESqlDbException("Błąd w funkcji TDbLibVatRate.vatRate " + e.getMessage(), e);
                } catch (SqlDbOutOfResourcesException e) {
                    throw new ESqlDbException("Błąd w funkcji TDbLibVatRate.vatRate " + e.getMessage(), e);
                }
            } catch (SqlDbNoneTransactionException e) {
                locRollbackTransaction(resource);
                throw new ESqlDbException("Błąd w funkcji TDbLibVatRate.vatRate " + e.getMessage(), e);
            } catch (ESqlDbException e) {
                locRollbackTransaction(resource);
                throw new ESqlDbException("Błąd w funkcji TDbLibVatRate.vatRate " + e.getMessage(), e);
            }
        } finally {
            if (autoRelease) resource.release();
        }
    }


    /**
     * Returns true when at least one active product references the rate. It reads only the first
     * row of the iterator, then closes it.
     */
    private static boolean dataExchangeActiveProductForVatRate(UdrIdentifier vrId, ISqlDbResource resource) throws ESqlDbException {
        try {
            UdrClosableIterator produkty = TSqlDbNamedFactory.readIteratorWithRowConv(
                    resource,
                    "SELECT ProductId FROM Product WHERE IsActive=1 AND VatRateId = :vrid",
                    TSqlDbNamedFactory.createOneIntIdParamList("vrid", vrId, locIdFactoryDe),
                    null,
                    false);
            boolean exists = produkty.next();
            produkty.close();
            return exists;
        } catch (UdrException e) {
            throw new ESqlDbException("Błąd w funkcji dataExchangeActiveProductForVatRate " + e.getMessage(), e);
        }
    }

    /**
     * Returns the VatRateId and ExternalId of the active rate with this external id. The error
     * flag passes through, so the not-found behaviour is that of readStructWithRowConv.
     */
    public static UdrStruct dataExchangeVatRateReadExternal(String extId, ISqlDbResource resource, boolean error) throws ESqlDbException {

        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
        params.add(TSqlDbFactory.createParam(1, extId));
        try {
            return TSqlDbFactory.readStructWithRowConv(resource,
                    selectExternalVatRate(),
                    params,
                    new TVatRateConverter(),
                    "blad categoryReadExternalVatRate",
                    error);
        } catch (ESqlDbException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    // ---------------------------- funkcje pomocnicze ------------------------

    private static void locStartTransaction(ISqlDbResource resource) throws SqlDbNoneTransactionException {
        // Both failure kinds from startTransaction are rethrown as SqlDbNoneTransactionException,
        // so callers catch only that one type.
        try {
            resource.startTransaction();
        } catch (SqlDbNoneTransactionException e) {
            throw new SqlDbNoneTransactionException(e.getMessage(), e);
        } catch (SqlDbOutOfResourcesException e) {
            throw new SqlDbNoneTransactionException(e.getMessage(), e);
        }
    }

    /**
     * Commit failures are only printed and never rethrown.
     */
    private static void locCommitTransaction(ISqlDbResource resource) {
        try {
            resource.commitTransaction();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (SqlDbOutOfResourcesException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rollback failures are only printed, so a failed rollback never replaces the exception that
     * dataExchangeVatRateSaveList rethrows after it.
     */
    private static void locRollbackTransaction(ISqlDbResource resource) {
        try {
            resource.rollbackTransaction();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (SqlDbOutOfResourcesException e) {
            e.printStackTrace();
        }
    }

    // ----------------------------- konwertery --------------------------------

    private static class TVatRateUdrRowConverter implements UdrRowConverter {

        /**
         * Factory used by this converter to build each row's VatRateId. It is the one passed by
         * the reader, not the class-wide field of the same name.
         */
        private IUdrIdFactory locIdFactory = null;

        TVatRateUdrRowConverter(IUdrIdFactory idFactory) {
            locIdFactory = idFactory;
        }

        /**
         * Output layout of the struct built from each VatRate row: eight fields at fixed positions
         * 0 to 7, which convertRow must fill in the same order.
         */
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            UdrColumnMap newColumnMap = UdrFactory.createColumnMap();

            newColumnMap.put("VatRateId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            newColumnMap.put("Value", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.BIGDECIMAL));
            newColumnMap.put("IsTaxFree", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.BOOLEAN));
            newColumnMap.put("IsDeleted", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.BOOLEAN));
            newColumnMap.put("IsReadOnly", TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.BOOLEAN));
            newColumnMap.put("Creation", TSqlDbFactory.createColumnMapItem(5, UdrStruct.FieldType.DATE));
            newColumnMap.put("LastUpdate", TSqlDbFactory.createColumnMapItem(6, UdrStruct.FieldType.DATE));
            newColumnMap.put("ExternalId", TSqlDbFactory.createColumnMapItem(7, UdrStruct.FieldType.STRING));

            return newColumnMap;
        }

        public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException {

            Object[] params = new Object[8];
            // Output positions follow the layout above, while values are taken from the row
            // through the columnMap argument, by source column name.
            params[0] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[columnMap.get("VatRateId").getColumnNumber()]));
            params[1] = new BigDecimal(row[columnMap.get("Value").getColumnNumber()].toString());
            // IsTaxFree is true only when the stored value reads as the int -1, the marker written
            // by addParams. Any other value, 0 included, gives false.
            params[2] = TNumbersFactory.createNumber(row[columnMap.get("Value").getColumnNumber()].toString()).asInt() == -1 ? new Boolean(true) : new Boolean(false);

            INumber value = TNumbersFactory.ZERO;


            // IsDeleted is the inverse of IsActive: 1 gives false and any other integer gives
            // true, so a soft-deleted row with 0 reports true.
            params[3] = (Integer) row[columnMap.get("IsActive").getColumnNumber()] == 1 ? new Boolean(false) : new Boolean(true);

            // IsReadOnly is not read from the row; every rate is reported as writable.
            params[4] = new Boolean(false);
            params[5] = (Date) row[columnMap.get("CREATION").getColumnNumber()];
            params[6] = (Date) row[columnMap.get("LASTUPDATE").getColumnNumber()];
            params[7] = (String) row[columnMap.get("ExternalId").getColumnNumber()];
            // A null external id becomes an empty string, which lets the data-exchange save call
            // trim on it without a null check.
            if (params[7] == null) params[7] = "";

            return params;
        }

    }

    /**
     * Maps the single LastUpdate column returned by getIsVatRate into a one-field struct, which
     * vatRateWrite compares against the incoming date.
     */
    private static class TLastUpdateConverter implements UdrRowConverter {

        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columnMap) {
            UdrRowConverter.UdrColumnMap newColumnMap = UdrFactory.createColumnMap();

            newColumnMap.put("LastUpdate", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.DATE));

            return newColumnMap;
        }

        public Object[] convertRow(UdrRowConverter.UdrColumnMap columnMap, Object[] row) throws UdrException {

            Object[] params = new Object[1];
            params[0] = (Date) row[columnMap.get("LastUpdate").getColumnNumber()];

            return params;
        }

    }

    /**
     * Two-field converter for external-id lookups. Unlike the main converter, it builds
     * identifiers with the class-wide factory, so setIdFactory must have been called before it
     * runs.
     */
    private static class TVatRateConverter implements UdrRowConverter {
        public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
            UdrColumnMap newColumnMap = UdrFactory.createColumnMap();

            newColumnMap.put("VatRateId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            newColumnMap.put("ExternalId", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.STRING));

            return newColumnMap;
        }

        public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException {
            Object[] params = new Object[2];
            params[0] = TDbLibVatRate.getIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(row[columnMap.get("VatRateId").getColumnNumber()]));
            params[1] = (String) row[columnMap.get("ExternalId").getColumnNumber()];
            return params;
        }
    }

}
