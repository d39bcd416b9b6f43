/*
 * Reads and writes customer rows and their loyalty cards with T-SQL statements, adjusting every
 * statement to the schema level reported by VersionOfDatabase. Private builders assemble SQL text
 * whose optional column groups and placeholders are switched on by version flags, and addParams
 * and the card helpers must bind parameters under the same flags and in the same order. Reads pass
 * raw rows through converters that publish UdrStruct fields such as IsDeleted, Cards,
 * LicensePlates and CarDriverNames. Writes open a transaction through locStartTransaction, end it
 * with locCommitTransaction or locRollbackTransaction, and release the resource only when the
 * caller asks. Several card helpers and the card converter use the static id factory, so
 * setIdFactory must run before them.
 */
package pl.com.galnolix.pos72db;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import pl.com.galnolix.pos72db.TDbLib.WriteMode;
import pl.com.galnolix.pos72db.TDbLibVersionControlBase.VersionOfDatabase;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam.ParamType;
import pl.com.galnolix.sqldb.ISqlDbStatementParam;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.TMultisetRowConverter;
import pl.com.galnolix.udr.TUdrStructResultSetRow;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMapItem;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrStruct.FieldType;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDbLibCustomer {

    /**
     * Shared id factory for the code paths that get no factory argument:
     * TCustomerCardsUdrRowConverter, addParamsCard, addParamsUpdateCard,
     * dataExchangeCustomerAddExternalId and the card removal inside dataExchangeCustomerWrite. It
     * starts as null, so setIdFactory has to be called before any of those paths runs.
     */
    private static IUdrIdFactory locIdFactory = null;

    private static IUdrIdFactory getIdFactory() {
        return locIdFactory;
    }

    public static void setIdFactory(IUdrIdFactory factory) {
        locIdFactory = factory;
    }

    /**
     * Builds the customer-with-cards SELECT used by readQuery, readExtIdQuery, selectAllQuery and
     * selectCustomerWithCards. The derived table keeps only active cards, and both joins are left
     * joins. A customer with no active card therefore still yields one row with null card columns,
     * while a customer with three active cards yields three rows that the vertical converter folds
     * back into one customer. The card columns get aliases such as CardIsActive because the
     * converter looks them up by those names.
     */
    private static String selectQuery(boolean withDiscountLevelInCustomersTable) {
        String query = "SELECT Customer.*,CustomerCard.IsActive  as CardIsActive,CustomerCard.CustomerCardId,"
            + "CustomerCard.CardCode, CustomerCard.CardType, "
            + "CustomerCard.ValidFrom as ValidFrom,"
            + "CustomerCard.ValidUntil as ValidUntil, "
            + "CustomerCard.IsSuspended as IsSuspended,  "
            + "DiscountLevel.LevelNumber as LevelNumber";

        // When the flag is set, the rate comes from Customer.* itself. Otherwise it is taken from
        // the joined DiscountLevel row, so the converter finds DiscountRate under the same name
        // either way.
        if (!withDiscountLevelInCustomersTable) {
            query += ", DiscountLevel.DiscountRate as DiscountRate ";
        }

        query += " FROM Customer left join (SELECT * from CustomerCard WHERE isActive = 1) CustomerCard on Customer.CustomerId = CustomerCard.CustomerId "
            + "left join DiscountLevel on Customer.LevelNumber = DiscountLevel.LevelNumber ";

        return query;
    }

    /**
     * The three statements that feed the multiset reader (customers, their active cards, their
     * descriptions) are all sorted by CustomerId. TMultisetCustomerConverter needs that order to
     * merge the card and description streams into the customer stream on the key set with
     * setKeyFields.
     */
    private static String multiSelectQueryMainOnlyActive() {
        return "select * from Customer where IsActive = 1 order by CustomerId";
    }

    /**
     * The update-mode main statement selects customers whose LastUpdate is strictly later than
     * :dLastUpdate. Inactive rows are included, so a customer deactivated after the cutoff is
     * returned as well.
     */
    private static String multiSelectQueryMain() {
        return "select * from Customer where LastUpdate > :dLastUpdate order by CustomerId";
    }

    private static String multiSelectQueryCard(boolean updateMode) {

        String query = "select * from CustomerCard where IsActive = 1";

        // In update mode the card list uses the same :dLastUpdate subquery as the main statement,
        // so it holds only cards of customers present in the customer stream. Callers bind one
        // parameter list to all three statements.
        if (updateMode) {
            query += " and CustomerId in (select CustomerId from Customer where LastUpdate > :dLastUpdate)";
        }

        query += " order by CustomerId";

        return query;
    }

    private static String multiSelectQueryDesc(boolean updateMode) {

        String query = "select * from CustomerDescription";

        if (updateMode) {
            query += " where CustomerId in (select CustomerId from Customer where LastUpdate > :dLastUpdate)";
        }

        // Within one customer, descriptions also arrive grouped by DescType and in Ordinal order.
        query += " order by CustomerId, DescType, Ordinal";

        return query;
    }

    /**
     * Reads one customer with its active cards. The customer id is the single positional
     * parameter, built by createOneIntIdParamList.
     */
    private static String readQuery(boolean withDiscountLevelInCustomersTable) {
        return selectQuery(withDiscountLevelInCustomersTable) + " where  Customer.CustomerId=?";
    }

    /**
     * Reads a single customer from the Customer table alone, for customerReadByIdForExchange. It
     * joins no cards and no discount levels. The three flags add DiscountRate, LoyaltyPoints, and
     * the pair AbbrevName and DefaultPaymentForm. Because that caller builds its converter with
     * retailFields false, no card columns are needed.
     */
    private static String selectOnlyFromCustomerTable(boolean addDiscountRate, boolean addLoyalityPoints, boolean addAbbrevName) {

        String query = "SELECT Customer.Creation,"
            + "Customer.IsActive as IsActive,"
            + "Customer.Name as Name,"
            + "Customer.Town as Town,"
            + "Customer.PostalCode as PostalCode,"
            + "Customer.Street as Street,"
            + "Customer.House as House, "
            + "Customer.DefaultPriceLevel, "
            + "Customer.BankName as BankName,"
            + "Customer.BankAccount as BankAccount,"
            + "Customer.Nip as Nip,"
            + "Customer.Phone,"
            + "Customer.Email as Email,"
            + "Customer.CustomerId as CustomerId ";

        if (addDiscountRate) {
            query += ", Customer.DiscountRate as DiscountRate ";
        }

        if (addLoyalityPoints) {
            query += ", Customer.LoyaltyPoints as LoyaltyPoints ";
        }
        if (addAbbrevName) {
            query += ", Customer.AbbrevName as AbbrevName, Customer.DefaultPaymentForm as DefaultPaymentForm ";
        }

        query += " FROM Customer where  Customer.CustomerId=?";

        return query;
    }

    /**
     * Several Customer rows may share one ExternalId, because deletions here only deactivate rows.
     * The subquery resolves the id to the highest CustomerId carrying it, whether that row is
     * active or not.
     */
    private static String readExtIdQuery(boolean withDiscountLevelInCustomersTable) {
        return selectQuery(withDiscountLevelInCustomersTable) + " where  Customer.CustomerId= (select MAX(CustomerId) from Customer where ExternalId = ?) order By Customer.CustomerId desc";
    }

    /**
     * This is the unfiltered form of selectQuery. getSelectForReadingCustomerSinceLastUpdate
     * extends it with its own WHERE and ORDER BY clauses.
     */
    private static String selectAllQuery(boolean withDiscountLevelInCustomersTable) {
        return selectQuery(withDiscountLevelInCustomersTable);
    }

    /**
     * The card is matched by CardCode alone, so the statement rewrites every CustomerCard row with
     * that code, whoever owns it. The parameters are the seven SET values in the order shown, then
     * the code again, as built by addParamsUpdateCard.
     */
    private static String updateCardQuery() {
        return "UPDATE CustomerCard SET IsActive=?,CardCode=?,CardType=?,ValidFrom=?,CustomerId=?,IsSuspended=?,ValidUntil=?"
            + "  where CardCode=?";
    }

    /**
     * Used by customerCardReadByCardId. Only an active card of an active customer qualifies, and
     * ordering by CustomerCardId makes the first row the lowest id when a code is duplicated.
     */
    private static String selectCardByCardCodeQuery() {
        return "select CustomerCardId,IsActive,CardCode,CardType,ValidFrom,ValidUntil,CustomerId,IsSuspended from "
            + " CustomerCard cc where CardCode=? and cc.isactive=1 and cc.customerid in (select customerid from customer where isactive=1) order by CustomerCardId";
    }

    /**
     * Returns all cards of one customer, whatever their IsActive value. The customer is bound by
     * the named parameter customerId.
     */
    private static String selectCardByCustomerIdQuery() {
        return "select CustomerCardId,IsActive,CardCode,CardType,ValidFrom,ValidUntil,CustomerId,IsSuspended from "
            + " CustomerCard cc where cc.CustomerId = :customerId order by CustomerCardId";
    }

    /**
     * Builds the shared head of the customer INSERT and leaves the VALUES list open: the twelve
     * fixed columns, the optional groups switched on by the flags, then DefaultPriceLevel,
     * DefaultPaymentTerm, Creation and LastUpdate. Callers close the list with the two date
     * values. Example: all flags on gives 12+1+1+4+2+2+2 = 24 placeholders before the dates.
     */
    private static String insertQuery(boolean addLoyalityPoints, boolean addDiscountRate, boolean addRoles, boolean addRetailTypes, boolean addAbbrevName) {
        String query = "INSERT INTO Customer(IsActive,Name,Town,PostalCode,Street,House,BankName,BankAccount,Nip,Phone,Email,LevelNumber,";

        if (addLoyalityPoints) {
            query += " LoyaltyPoints,";
        }

        if (addDiscountRate) {
            query += " DiscountRate,";
        }
        if (addRoles) {
            query += "isRetailCustomer, isCustomer, isManufacturer, isSupplier,";
        }
        if (addRetailTypes) {
            query += "isShop, isCentralStore, ";
        }
        if (addAbbrevName) {
            query += "AbbrevName, DefaultPaymentForm, ";
        }

        query += " DefaultPriceLevel, ";
        query += " DefaultPaymentTerm, ";
        query += " Creation,LastUpdate) ";

        // The placeholder groups below must follow the same order as the column groups above,
        // which is also the order in which addParams binds its values.
        query += "VALUES(?,?,?,?,?,?,?,?,?,?,?,?";

        if (addLoyalityPoints) {
            query += ",?";
        }

        if (addDiscountRate) {
            query += ",?";
        }
        if (addRoles) {
            query += ",? ,? ,? ,? ";
        }
        if (addRetailTypes) {
            query += ",? ,? ";
        }
        if (addAbbrevName) {
            query += ",? ,? ";
        }

        query += ",? ";
        query += ",? ";
        return query;
    }

    /**
     * Closes the INSERT with server time for both Creation and LastUpdate. It is used for NORMAL
     * writes and for data-exchange customers without an external id.
     */
    private static String insertNowDateQuery(boolean addLoyalityPoints, boolean addDiscountRate, boolean addRoles, boolean addRetailTypes, boolean addAbbrevName) {
        return insertQuery(addLoyalityPoints, addDiscountRate, addRoles, addRetailTypes, addAbbrevName) + ",getdate(),getdate())";
    }

    /**
     * Closes the INSERT with a bound Creation placeholder and server time for LastUpdate.
     * customerWrite binds Creation at index cntParams, directly after the values from addParams.
     */
    private static String insertWithDateQuery(boolean addLoyalityPoints, boolean addDiscountRate, boolean addRoles, boolean addRetailTypes, boolean addAbbrevName) {
        return insertQuery(addLoyalityPoints, addDiscountRate, addRoles, addRetailTypes, addAbbrevName)
            + ",?,getDate())";
    }

    /**
     * Builds an INSERT that also supplies CustomerId explicitly, as the last placeholder. The
     * optional groups are first collected into two strings, so each column group and its
     * placeholders land at matching positions in the two lists.
     */
    private static String insertWithIdWithDateQuery(boolean hasCreationDate, boolean addLoyalityPoints, boolean addDiscountRate, boolean addRoles, boolean addRetailTypes, boolean addAbbrevName) {
        String valuesForInsert = "";
        String questionMarkes = "";

        if (addLoyalityPoints) {
            valuesForInsert += " LoyaltyPoints, ";
            questionMarkes += " ?, ";
        }

        if (addDiscountRate) {
            valuesForInsert += " DiscountRate, ";
            questionMarkes += " ?, ";
        }

        if (addRoles) {
            valuesForInsert += "isRetailCustomer, isCustomer, isManufacturer, isSupplier, ";
            questionMarkes += " ?, ?, ?, ?, ";
        }
        if (addRetailTypes) {
            valuesForInsert += "isShop, isCentralStore,  ";
            questionMarkes += "?, ?, ";
        }
        if (addAbbrevName) {
            valuesForInsert += "AbbrevName, DefaultPaymentForm,  ";
            questionMarkes += "?, ?, ";
        }

        // With hasCreationDate, the last five placeholders bind DefaultPriceLevel,
        // DefaultPaymentTerm, Creation, LastUpdate and CustomerId. Without it, LastUpdate becomes
        // getDate() and only four values are bound after the optional groups.
        if (hasCreationDate) {
            return "INSERT INTO Customer(IsActive,Name,Town,PostalCode,Street,House,BankName,BankAccount,Nip,Phone,Email,LevelNumber, "
                + valuesForInsert
                + "DefaultPriceLevel,DefaultPaymentTerm,Creation,LastUpdate,CustomerId) "
                + "VALUES(?,?,?,"
                + "?,?,?,"
                + "?,?,?,"
                + "?,?,?,"
                + questionMarkes
                + "?,?,?,?,?)";
        } else {
            return "INSERT INTO Customer(IsActive,Name,Town,PostalCode,Street,House,BankName,BankAccount,Nip,Phone,Email,LevelNumber,"
                + valuesForInsert
                + "DefaultPriceLevel,DefaultPaymentTerm,Creation,LastUpdate,CustomerId) "
                + "VALUES(?,?,?,"
                + "?,?,?,"
                + "?,?,?,"
                + "?,?,?,"
                + questionMarkes
                + "?,?,?,getDate(),?)";
        }
    }

    /**
     * Builds the SET list shared by the update statements: the twelve fixed columns, the optional
     * groups, then DefaultPriceLevel and DefaultPaymentTerm. It mirrors addParams position by
     * position, so one parameter list serves both insert and update. Callers finish the statement
     * with the date assignments and the WHERE CustomerId placeholder.
     */
    private static String updateQuery(boolean addLoyalityPoints, boolean addDiscountRate, boolean addRoles, boolean addRetailTypes, boolean addAbbrevName) {
        String otherParams = "";

        if (addLoyalityPoints) {
            otherParams = " ,LoyaltyPoints = ?  ";
        }

        if (addDiscountRate) {
            otherParams = otherParams + " ,DiscountRate = ?  ";
        }
        if (addRoles) {
            otherParams += ",isRetailCustomer = ?  ,isCustomer= ? ,isManufacturer= ? ,isSupplier = ? ";
        }
        if (addRetailTypes) {
            otherParams += " ,isShop = ? ,isCentralStore = ?  ";
        }
        if (addAbbrevName) {
            otherParams += " ,AbbrevName = ? ,DefaultPaymentForm = ?  ";
        }
        otherParams += ", DefaultPriceLevel = ? ";
        otherParams += ", DefaultPaymentTerm = ? ";

        return "UPDATE Customer SET IsActive=?,Name=?,Town=?,PostalCode=?,Street=?,House=?,BankName=?,BankAccount=?,Nip=?,Phone=?,Email=?, LevelNumber=? "
            + otherParams;
    }

    private static String updateNowDateQuery(boolean addLoyalityPoints, boolean addDiscountRate, boolean addRoles, boolean addRetailTypes, boolean addAbbrevName) {

        // The server stamps LastUpdate, so the only value bound after addParams is CustomerId.
        return updateQuery(addLoyalityPoints, addDiscountRate, addRoles, addRetailTypes, addAbbrevName) + " ,LastUpdate=getdate() WHERE CustomerId=?";
    }

    /**
     * With hasDate (REGENERATEDATABASE), Creation and LastUpdate both come from the incoming
     * customer. Otherwise LastUpdate is server time. In both forms CustomerId is the final
     * placeholder, matching the order in which customerWrite appends Creation, the optional
     * LastUpdate and the id.
     */
    private static String updateWithDateQuery(boolean hasDate, boolean addLoyalityPoints, boolean addDiscountRate, boolean addRoles, boolean addRetailTypes, boolean addAbbrevName) {
        if (hasDate) {
            return updateQuery(addLoyalityPoints, addDiscountRate, addRoles, addRetailTypes, addAbbrevName)
                + ",Creation=?,LastUpdate=? WHERE CustomerId=?";
        } else {
            return updateQuery(addLoyalityPoints, addDiscountRate, addRoles, addRetailTypes, addAbbrevName)
                + ",Creation=?,LastUpdate=getDate() WHERE CustomerId=?";
        }

    }

    /**
     * Soft delete: the row stays, is marked inactive and gets a fresh LastUpdate, so the
     * update-mode buffer reads see the change. SyncLastUpdate is stamped only when the caller
     * passes true; the data-exchange callers do so for schema versions above 28.
     */
    private static String deleteQuery(boolean hasSyncLastUpdate) {
        String updateSyncLastUpdate = "";
        if (hasSyncLastUpdate) {
            updateSyncLastUpdate = ", SyncLastUpdate = GETDATE() ";
        }
        return "UPDATE Customer SET  IsActive=0, LastUpdate = GETDATE() " + updateSyncLastUpdate + " WHERE CustomerId=?";
    }

    /**
     * Existence probe that also returns LastUpdate. customerWrite treats a failed read as an
     * absent row, and in REGENERATEDATABASE mode it compares the returned date with the incoming
     * one.
     */
    private static String getIsCustomer() {
        return "Select LastUpdate from Customer WHERE CustomerId=?";
    }

    private static String getIsCard() {
        return "Select 1 from CustomerCard WHERE CustomerCardId=?";
    }

    /**
     * Active customers with their active cards, ordered by CustomerId so that all rows of one
     * customer are adjacent. isNewRow depends on that adjacency to group them.
     */
    private static String selectCustomerWithCards(boolean withDiscountLevelInCustomersTable) {
        return selectQuery(withDiscountLevelInCustomersTable) + " where customer.isActive = 1  order by Customer.CustomerId ";
    }

    /**
     * Deactivates every card of the customer, not just one. Both delete paths run it before
     * deactivating the customer row itself.
     */
    private static String deleteCardQuery() {
        return "UPDATE CustomerCard SET  IsActive=0 WHERE CustomerId=?";
    }

    private static String selectExternalIdQuery() {
        return "SELECT ExternalId FROM Customer WHERE CustomerId = ? ";
    }

    private static String selectEdiFormatQuery() {
        return "SELECT * FROM Customer WHERE CustomerId = ? ";
    }

    /**
     * Deactivates all cards and then the customer inside one transaction, and rolls both back if
     * either write fails. The returned struct carries only CustomerId and IsDeleted true, so
     * callers can pass the deletion on without rereading the row. SyncLastUpdate is not touched
     * because the flag is fixed at false.
     */
    public static UdrStruct customerDeleteById(UdrIdentifier customerId, ISqlDbResource dbRes,
        boolean releaseResource, IUdrIdFactory external) throws ESqlDbException {

        boolean hasSyncLastUpdate = false;
        try {
            locStartTransaction(dbRes);
            // The card write comes first; if the customer update then fails, the rollback restores
            // the cards as well.
            TSqlDbFactory.write(dbRes, deleteCardQuery(), TSqlDbFactory.createOneIntIdParamList(customerId, external), "", false);
            TSqlDbFactory.write(dbRes, deleteQuery(hasSyncLastUpdate), TSqlDbFactory.createOneIntIdParamList(customerId, external), "",
                false);
            locCommitTransaction(dbRes);
        } catch (SqlDbNoneTransactionException sqle) {
            locRollbackTransaction(dbRes);
            throw new ESqlDbException("Błąd w funkcji TSqlDbFactoryCustomer.CustomerDeleteById", sqle);
        } catch (ESqlDbException e) {
            locRollbackTransaction(dbRes);
            throw new ESqlDbException("Błąd w funkcji TSqlDbFactoryCustomer.CustomerDeleteById", e);
        } finally {
            if (releaseResource)
                dbRes.release();
        }

        // The result is built only after a successful commit; every failure path throws before
        // reaching this point.
        TBasicUdrStruct deletedCustomer = new TBasicUdrStruct();
        deletedCustomer.addIdentifierValue("CustomerId", customerId);
        deletedCustomer.addBooleanValue("IsDeleted", true);
        return deletedCustomer;
    }

    /**
     * Version numbers gate the optional parts. Version 10 or more adds LoyaltyPoints; 12 or more
     * adds DiscountRate, read from Customer rather than DiscountLevel; 24 or more adds the
     * LicensePlates and CarDriverNames tables. The converter is built with retailFields true, so
     * Cards, Creation, LastUpdate and DiscountLevel are also produced. Example: version 12 yields
     * LoyaltyPoints and DiscountRate but no plate tables.
     */
    public static UdrStruct customerReadById(UdrIdentifier customerId, ISqlDbResource dbRes, boolean releaseResource,
        IUdrIdFactory external, VersionOfDatabase version) throws ESqlDbException {
        boolean addLoyalityPoints = (version.getNumberVersion() >= 10);
        boolean addDiscountRate = (version.getNumberVersion() >= 12);
        boolean addLicenseAndCarDriverName = (version.getNumberVersion() >= 24);

        return TSqlDbFactory.readStructWithVertConv(dbRes,
            readQuery(addDiscountRate),
            TSqlDbFactory.createOneIntIdParamList(customerId, external),
            new TCustomerVerticalConverter(external, true, addLoyalityPoints, addDiscountRate, addLicenseAndCarDriverName, dbRes, true), "blad CustomerReadById",
            releaseResource);

    }

    /**
     * Produces the same struct without the retail group. retailFields is false, so no Cards,
     * Creation, LastUpdate or DiscountLevel appear, and the query touches only the Customer table.
     * Version 18 or more also selects AbbrevName and DefaultPaymentForm; below that, the converter
     * falls back to an empty name and a null payment form.
     */
    public static UdrStruct customerReadByIdForExchange(UdrIdentifier customerId, ISqlDbResource dbRes, boolean releaseResource,
        IUdrIdFactory external, VersionOfDatabase version) throws ESqlDbException {
        boolean addLoyalityPoints = (version != null && version.getNumberVersion() >= 10);
        boolean addDiscountRate = (version.getNumberVersion() >= 12);
        boolean addAbbrevName = (version.getNumberVersion() >= 18);
        boolean addLicenseAndCarDriverName = (version.getNumberVersion() >= 24);

        return TSqlDbFactory.readStructWithVertConv(dbRes,
            selectOnlyFromCustomerTable(addDiscountRate, addLoyalityPoints, addAbbrevName),
            TSqlDbFactory.createOneIntIdParamList(customerId, external),
            new TCustomerVerticalConverter(external, false, addLoyalityPoints, addDiscountRate, addLicenseAndCarDriverName, dbRes, true), "blad CustomerReadById",
            releaseResource);

    }

    /**
     * Resolves an external id to the highest-numbered customer row carrying it and converts it
     * like customerReadById. The release flag is fixed at false, so the read can run inside the
     * data-exchange transactions. Several callers treat an ESqlDbException from this read as a
     * customer that was not found.
     */
    public static UdrStruct customerReadByExtId(
        String externalId, ISqlDbResource dbRes, IUdrIdFactory external, VersionOfDatabase version) throws ESqlDbException {

        boolean addLoyalityPoints = (version.getNumberVersion() >= 10);
        boolean addDiscountRate = (version.getNumberVersion() >= 12);
        boolean addLicenseAndCarDriverName = (version.getNumberVersion() >= 24);

        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
        // The external id is bound as positional parameter 1, the placeholder inside the
        // MAX(CustomerId) subquery.
        params.add(TSqlDbFactory.createParam(1, externalId));

        return TSqlDbFactory.readStructWithVertConv(
            dbRes,
            readExtIdQuery(addDiscountRate),
            params,
            new TCustomerVerticalConverter(external, true, addLoyalityPoints, addDiscountRate, addLicenseAndCarDriverName, dbRes, true), "blad CustomerReadById: "
                + externalId,
            false);
    }

    /**
     * Permanently deletes the cards of every inactive customer. The statement has no parameters,
     * so it covers all inactive customers at once. dataExchangeCustomerWrite calls it before
     * reconciling the incoming card list.
     */
    public static void updateOldCards(
        String externalId, ISqlDbResource dbRes, IUdrIdFactory external, boolean releaseResources) throws ESqlDbException {

        try {
            TSqlDbNamedFactory.write(dbRes,
                "delete from CustomerCard where CustomerId in (select customerId from Customer where IsActive =0)",
                new ArrayList<ISqlDbStatementParam>(), "", false);
        }
        finally {
            if ((dbRes != null) && releaseResources) {
                dbRes.release();
            }
        }
    }

    /**
     * Returns an iterator over all active customers, each merged with its active cards and all its
     * descriptions. The two side iterators are opened first and registered under the names
     * CustomerCard and CustomerDescription, which convertRow then reads as table fields of the raw
     * row. Only the main read is opened with its release flag set.
     */
    public static UdrClosableIterator customerReadListForBuffer(ISqlDbResource dbRes, IUdrIdFactory external, VersionOfDatabase version)
        throws ESqlDbException {

        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();

        boolean addLoyalityPoints = (version.getNumberVersion() >= 10);
        boolean addDiscountRate = (version.getNumberVersion() >= 12);
        boolean addLicenseAndCarDriverName = (version.getNumberVersion() >= 24);


        // Customer, card and description rows are matched on CustomerId, the column all three
        // queries sort by.
        String[] keys = {"CustomerId"};
        // retailFields is true, so Cards, Creation, LastUpdate and DiscountLevel are produced.
        // readCarDriverName is false, so CarDriverNames is built from an empty string rather than
        // from description type 2.
        TMultisetCustomerConverter mrc = new TMultisetCustomerConverter(external, true, addLoyalityPoints, addDiscountRate, addLicenseAndCarDriverName, false);
        mrc.setKeyFields(keys);

        mrc.addExtIterator("CustomerCard", TSqlDbNamedFactory.readIteratorWithRowConv(dbRes,
            multiSelectQueryCard(false), params, null, false));
        mrc.addExtIterator("CustomerDescription", TSqlDbNamedFactory.readIteratorWithRowConv(dbRes,
            multiSelectQueryDesc(false), params, null, false));
        // The empty parameter list is shared by all three reads, because the non-update statements
        // bind nothing.
        return TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, multiSelectQueryMainOnlyActive(), params, mrc, true);
    }

    /*
     * Konwerter kolumn dla tabeli Customer przy zapytaniu w multizbiorze
     */
    private static class TMultisetCustomerConverter extends TMultisetRowConverter {

        /**
         * This instance id factory shadows the static one of the outer class. The flags below are
         * fixed at construction, and convertColumnMap and convertRow must walk the same optional
         * groups in the same order.
         */
        private IUdrIdFactory locIdFactory = null;
        private boolean locRetailFields = false;
        private boolean locAddDiscountRate = false;
        private boolean locAddLoyalityPoints = false;
        private boolean locAddFields_Version44 = false;
        private boolean locReadCarDriverName = false;
        /**
         * Column map of the raw multiset row as the superclass describes it. convertColumnMap sets
         * it and convertRow reads it, so convertColumnMap must run first.
         */
        private UdrColumnMap innerMap = null;

        public TMultisetCustomerConverter(IUdrIdFactory custExt, boolean retailFields, boolean locAddLoyalityPoints, boolean locAddDiscountRate, boolean locAddLicenseAndCarDriverName, boolean readCarDriverName) {
            super();
            this.locIdFactory = custExt;
            this.locRetailFields = retailFields;
            this.locAddLoyalityPoints = locAddLoyalityPoints;
            this.locAddDiscountRate = locAddDiscountRate;
            this.locAddFields_Version44 = locAddLicenseAndCarDriverName;
            this.locReadCarDriverName = readCarDriverName;
        }


        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap source) {
            // The superclass map describes the incoming row. It is kept for convertRow, while this
            // method returns the outward map.
            innerMap = super.convertColumnMap(source);

            UdrColumnMap newCM = UdrFactory.createColumnMap();

            // Positions are handed out in call order, so this sequence must match the order in
            // which convertRow fills its array. A field added here without a matching write there
            // shifts every later field.
            int index = 0;

            // Identity and state come first: CustomerId, then IsDeleted.
            newCM.put("CustomerId", TSqlDbFactory.createColumnMapItem(index++, FieldType.IDENTIFIER));
            newCM.put("IsDeleted", TSqlDbFactory.createColumnMapItem(index++, FieldType.BOOLEAN));

            newCM.put("Name", TSqlDbFactory.createColumnMapItem(index++, FieldType.STRING));
            newCM.put("City", TSqlDbFactory.createColumnMapItem(index++, FieldType.STRING));
            newCM.put("ZIPCode", TSqlDbFactory.createColumnMapItem(index++, FieldType.STRING));
            newCM.put("Street", TSqlDbFactory.createColumnMapItem(index++, FieldType.STRING));
            newCM.put("House", TSqlDbFactory.createColumnMapItem(index++, FieldType.STRING));

            newCM.put("BankName", TSqlDbFactory.createColumnMapItem(index++, FieldType.STRING));
            newCM.put("BankAccount", TSqlDbFactory.createColumnMapItem(index++, FieldType.STRING));
            newCM.put("NIP", TSqlDbFactory.createColumnMapItem(index++, FieldType.STRING));
            newCM.put("PhoneNumber", TSqlDbFactory.createColumnMapItem(index++, FieldType.STRING));
            newCM.put("Email", TSqlDbFactory.createColumnMapItem(index++, FieldType.STRING));

            // The retail group takes four consecutive positions: Cards, Creation, LastUpdate and
            // DiscountLevel.
            if (locRetailFields) {
                newCM.put("Cards", TSqlDbFactory.createColumnMapItem(index++, FieldType.TABLE));
                newCM.put("Creation", TSqlDbFactory.createColumnMapItem(index++, FieldType.DATE));
                newCM.put("LastUpdate", TSqlDbFactory.createColumnMapItem(index++, FieldType.DATE));
                // DiscountLevel
                newCM.put("DiscountLevel", TSqlDbFactory.createColumnMapItem(index++, FieldType.INTEGER));
            }

            if (this.locAddLoyalityPoints) {
                newCM.put("LoyaltyPoints", TSqlDbFactory.createColumnMapItem(index++, FieldType.BIGDECIMAL));
            }

            // DiscountRate is present whenever the retail group is, whatever the version flag
            // says. convertRow turns a null rate into zero.
            if (locRetailFields || locAddDiscountRate) {
                // DiscountRate
                newCM.put("DiscountRate", TSqlDbFactory.createColumnMapItem(index++, FieldType.BIGDECIMAL));
            }

            // The six role flags always take positions here, even on schemas without the columns;
            // convertRow then supplies defaults.
            newCM.put("IsRetailCustomer", TSqlDbFactory.createColumnMapItem(index++, FieldType.BOOLEAN));
            newCM.put("IsCustomer", TSqlDbFactory.createColumnMapItem(index++, FieldType.BOOLEAN));
            newCM.put("IsManufacturer", TSqlDbFactory.createColumnMapItem(index++, FieldType.BOOLEAN));
            newCM.put("IsSupplier", TSqlDbFactory.createColumnMapItem(index++, FieldType.BOOLEAN));
            newCM.put("IsShop", TSqlDbFactory.createColumnMapItem(index++, FieldType.BOOLEAN));
            newCM.put("IsCentralStore", TSqlDbFactory.createColumnMapItem(index++, FieldType.BOOLEAN));

            newCM.put("AbbrevName", TSqlDbFactory.createColumnMapItem(index++, FieldType.STRING));
            newCM.put("DefaultPaymentForm", TSqlDbFactory.createColumnMapItem(index++, FieldType.INTEGER));
            newCM.put("ExternalId", TSqlDbFactory.createColumnMapItem(index++, FieldType.STRING));
            
            // Version 24 or more adds two string tables, built from description types 1 and 2.
            if (locAddFields_Version44) {
                newCM.put("LicensePlates", TSqlDbFactory.createColumnMapItem(index++, FieldType.TABLE));
                newCM.put("CarDriverNames", TSqlDbFactory.createColumnMapItem(index++, FieldType.TABLE));
            }

            // Price level and payment term close the layout. convertRow writes them last.
            newCM.put("DefaultPriceLevel", TSqlDbFactory.createColumnMapItem(index++, FieldType.INTEGER));
            newCM.put("DefaultPaymentTerm", TSqlDbFactory.createColumnMapItem(index++, FieldType.INTEGER));

            return newCM;
        }

        @Override
        public Object[] convertRow(UdrColumnMap cm,
            Object[] rowSource) throws UdrException {

            // Wraps the raw row so fields can be read by database column name (Town, PostalCode,
            // Nip), while the output uses the outward names City, ZIPCode and NIP.
            UdrStruct rowStruct = new TUdrStructResultSetRow(super.convertRow(innerMap, rowSource), innerMap);

            // The array length is derived from the same flags as the column map. Example with
            // every flag on: 22+5+1+1+2 = 31 slots. They are filled by 12 base fields, 4 retail
            // fields, LoyaltyPoints, DiscountRate, 6 role flags, AbbrevName, DefaultPaymentForm,
            // ExternalId, 2 tables, the price level and the payment term.
            int size = 22;
            int index = 0;
            UdrTable table = null;

            if (locRetailFields) {
                size += 5;
            }

            if (locAddLoyalityPoints) {
                size++;
            }

            if (locRetailFields || locAddDiscountRate) {
                size++;
            }
            if (locAddFields_Version44) {
                size += 2;
            }

            Object[] b = new Object[size];

            b[index++] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(rowStruct.getFieldObjectValue("CustomerId")));
            INumber versionNo = TNumbersFactory.ZERO;
            // IsDeleted is the inverse of IsActive: the value 1 gives false, and any other value,
            // such as 0, gives true.
            b[index++] = (rowStruct.getFieldIntegerValue("IsActive") == 1 ? new Boolean(false) : new Boolean(true));
            // Each text column maps null to an empty string. Town is published as City, PostalCode
            // as ZIPCode and Nip as NIP.
            b[index++] = rowStruct.getFieldStringValue("Name") != null ? rowStruct.getFieldStringValue("Name") : "";
            b[index++] = rowStruct.getFieldStringValue("Town") != null ? rowStruct.getFieldStringValue("Town") : "";// "City";
            b[index++] = rowStruct.getFieldStringValue("PostalCode") != null ? rowStruct.getFieldStringValue("PostalCode") : "";
            b[index++] = rowStruct.getFieldStringValue("Street") != null ? rowStruct.getFieldStringValue("Street") : "";
            b[index++] = rowStruct.getFieldStringValue("House") != null ? rowStruct.getFieldStringValue("House") : "";

            b[index++] = rowStruct.getFieldStringValue("BankName") != null ? rowStruct.getFieldStringValue("BankName") : "";
            b[index++] = rowStruct.getFieldStringValue("BankAccount") != null ? rowStruct.getFieldStringValue("BankAccount") : "";
            b[index++] = rowStruct.getFieldStringValue("Nip") != null ? rowStruct.getFieldStringValue("Nip") : "";
            b[index++] = rowStruct.getFieldStringValue("Phone") != null ? rowStruct.getFieldStringValue("Phone") : "";
            b[index++] = rowStruct.getFieldStringValue("Email") != null ? rowStruct.getFieldStringValue("Email") : "";

            if (locRetailFields) {

                // Builds Cards from the rows attached under CustomerCard. Each card struct takes
                // the parent customer's id, and ValidUntil is published under the name Date.
                TBaseUdrTable t = new TBaseUdrTable(FieldType.STRUCT);
                int i = 0;
                UdrTable cards = rowStruct.getFieldTableValue("CustomerCard");

                while (i < cards.getCount()) {
                    UdrStruct cardStruct = (UdrStruct)cards.getValue(i);
                    TBasicUdrStruct rowCardStruct = new TBasicUdrStruct();
                    // A card row without CustomerCardId is skipped entirely, so it adds no entry
                    // to Cards.
                    if (cardStruct.getFieldObjectValue("CustomerCardId") != null) {
                        rowCardStruct.addIdentifierValue("CustomerCardId", locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(cardStruct.getFieldObjectValue("CustomerCardId"))));
                        if (cardStruct.getFieldObjectValue("IsActive") != null) {
                            // The card's IsActive is parsed from its text form. 0 marks the card
                            // deleted, any other number marks it live, and a null value also
                            // counts as deleted.
                            rowCardStruct.addBooleanValue("IsDeleted", (TNumbersFactory.createNumber(cardStruct.getFieldObjectValue("IsActive").toString()).asInt() == 0 ? new Boolean(
                                true)
                                : new Boolean(false)));
                        }
                        else {
                            rowCardStruct.addBooleanValue("IsDeleted", true);
                        }

                        rowCardStruct.addIdentifierValue("CustomerId", locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(rowStruct.getFieldObjectValue("CustomerId"))));
                        rowCardStruct.addStringValue("CardCode", (cardStruct.getFieldObjectValue("CardCode") != null ? cardStruct.getFieldObjectValue("CardCode").toString() : ""));
                        // CardType is cast to Integer and defaults to 0 when null. ValidFrom and
                        // the end date default to the current time when null.
                        rowCardStruct.addIntegerValue("CardType", (cardStruct.getFieldObjectValue("CardType") != null ? ((Integer)cardStruct.getFieldObjectValue("CardType")).intValue() : 0));

                        if (cardStruct.getFieldObjectValue("ValidFrom") != null) {
                            rowCardStruct.addDateValue("ValidFrom", (Date)cardStruct.getFieldObjectValue("ValidFrom"));
                        }
                        else {
                            rowCardStruct.addDateValue("ValidFrom", new Date());
                        }

                        if (cardStruct.getFieldObjectValue("ValidUntil") != null) {
                            rowCardStruct.addDateValue("Date", (Date)cardStruct.getFieldObjectValue("ValidUntil"));
                        }
                        else {
                            rowCardStruct.addDateValue("Date", new Date());
                        }

                        // Lock is true only when IsSuspended is exactly 1.
                        rowCardStruct.addBooleanValue("Lock", (cardStruct.getFieldIntegerValue("IsSuspended") == 1 ? new Boolean(true) : new Boolean(false)));
                        t.addElement(rowCardStruct);
                    }
                    i++;
                }

                b[index++] = t;
                // The remaining retail fields follow Cards in the order of the column map:
                // Creation, LastUpdate, then LevelNumber published as DiscountLevel.
                b[index++] = rowStruct.getFieldDateValue("Creation");
                b[index++] = rowStruct.getFieldDateValue("LastUpdate");
                b[index++] = rowStruct.getFieldIntegerValue("LevelNumber");
            }

            // A null LoyaltyPoints stays null rather than becoming zero, unlike DiscountRate just
            // below.
            if (locAddLoyalityPoints) {
                if (rowStruct.getFieldObjectValue("LoyaltyPoints") != null) {
                    b[index++] = rowStruct.getFieldBigDecimalValue("LoyaltyPoints");
                }
                else {
                    b[index] = null;
                    index++;
                }
            }

            if (locRetailFields || locAddDiscountRate) {
                // A null DiscountRate is replaced by BigDecimal zero, so consumers can do
                // arithmetic on it directly.
                b[index] = rowStruct.getFieldBigDecimalValue("DiscountRate");
                if (b[index] == null) {
                    b[index] = BigDecimal.valueOf(0);
                }
                index++;
            }

            // Each role flag becomes true only for the value 1. A missing or null column counts as
            // 1 for IsRetailCustomer, so such customers default to retail customers, and as 0 for
            // the other five flags.
            int a = 1;
            if (rowStruct.hasField("IsRetailCustomer"))
                if (rowStruct.getFieldObjectValue("IsRetailCustomer") != null)
                    a = rowStruct.getFieldIntegerValue("IsRetailCustomer");
            b[index++] = (a == 1 ? new Boolean(true) : new Boolean(false));

            a = 0;
            if (rowStruct.hasField("IsCustomer"))
                if (rowStruct.getFieldObjectValue("IsCustomer") != null)
                    a = rowStruct.getFieldIntegerValue("IsCustomer");
            b[index++] = (a == 1 ? new Boolean(true) : new Boolean(false));

            a = 0;
            if (rowStruct.hasField("IsManufacturer"))
                if (rowStruct.getFieldObjectValue("IsManufacturer") != null)
                    a = rowStruct.getFieldIntegerValue("IsManufacturer");
            b[index++] = (a == 1 ? new Boolean(true) : new Boolean(false));

            a = 0;
            if (rowStruct.hasField("IsSupplier"))
                if (rowStruct.getFieldObjectValue("IsSupplier") != null)
                    a = rowStruct.getFieldIntegerValue("IsSupplier");
            b[index++] = (a == 1 ? new Boolean(true) : new Boolean(false));

            a = 0;
            if (rowStruct.hasField("IsShop"))
                if (rowStruct.getFieldObjectValue("IsShop") != null)
                    a = rowStruct.getFieldIntegerValue("IsShop");
            b[index++] = (a == 1 ? new Boolean(true) : new Boolean(false));

            a = 0;
            if (rowStruct.hasField("IsCentralStore"))
                if (rowStruct.getFieldObjectValue("IsCentralStore") != null)
                    a = rowStruct.getFieldIntegerValue("IsCentralStore");
            b[index++] = (a == 1 ? new Boolean(true) : new Boolean(false));

            // When the column is missing (older schemas) or null, AbbrevName and ExternalId fall
            // back to an empty string and DefaultPaymentForm to null.
            if (rowStruct.hasField("AbbrevName") && rowStruct.getFieldObjectValue("AbbrevName") != null) {
                b[index++] = rowStruct.getFieldStringValue("AbbrevName");
            } else {
                b[index++] = "";
            }

            if (rowStruct.hasField("DefaultPaymentForm") && rowStruct.getFieldObjectValue("DefaultPaymentForm") != null) { 
                b[index++] = rowStruct.getFieldIntegerValue("DefaultPaymentForm");
            } else {
                b[index++] = null;
            }

            if (rowStruct.hasField("ExternalId") && rowStruct.getFieldObjectValue("ExternalId") != null) {
                b[index++] = rowStruct.getFieldStringValue("ExternalId");
            } else {
                b[index++] = "";
            }
            
            if (locAddFields_Version44) {
                String descLicenseCars = "", descCarDriverName = "";
                // Turns the description rows attached to this customer into a map keyed by
                // description type as a string, so type 1 is looked up with the key 1 written as
                // text.
                HashMap<String, String> descMap = TDbLibCustomerDescription.read(rowStruct.getFieldTableValue("CustomerDescription"));
                
                // description type 1 - license plates
                descLicenseCars = descMap.get(Integer.toString(1));
                if (descLicenseCars == null)
                    descLicenseCars = "";
                
                TBaseUdrTable licensePlates = new TBaseUdrTable(FieldType.STRING);
                // The stored text is a semicolon-separated list, and each piece becomes one
                // element: AB1;CD2 yields two plates.
                for (String licenseCar : TTools.strSplit(descLicenseCars, ";")) {
                    licensePlates.addElement(licenseCar);
                }
                
                b[index++] = licensePlates;
                
                // Driver names are read only when the constructor flag asks for them; otherwise
                // the list is built from an empty string.
                if (locReadCarDriverName) { 
                    // description type 2 - car driver names
                    descCarDriverName = descMap.get(Integer.toString(2));
                    if (descCarDriverName == null)
                        descCarDriverName = "";
                }
                
                TBaseUdrTable carDriverNames = new TBaseUdrTable(FieldType.STRING);
                for (String carDriver : TTools.strSplit(descCarDriverName, ";")) {
                    carDriverNames.addElement(carDriver);
                }
                
                b[index++] = carDriverNames;
            }

            // Price level and payment term default to 1 when the column is missing or null.
            Integer defaultPriceLevel = new Integer(1);
            if (rowStruct.hasField("DefaultPriceLevel")
                && rowStruct.getFieldObjectValue("DefaultPriceLevel") != null) {
                defaultPriceLevel = rowStruct.getFieldIntegerValue("DefaultPriceLevel");
            }
            b[index++] = defaultPriceLevel;

            Integer defaultPaymentTerm = new Integer(1);
            if (rowStruct.hasField("DefaultPaymentTerm")
                && rowStruct.getFieldObjectValue("DefaultPaymentTerm") != null) {
                defaultPaymentTerm = rowStruct.getFieldIntegerValue("DefaultPaymentTerm");
            }
            b[index++] = defaultPaymentTerm;

            return b;
        }
    }

    /*
     * Konwerter kolumn dla tabeli Customer przy zapytaniu
     */
    private static class TCustomerVerticalConverter implements UdrVerticalConverter {

        /**
         * These are the same flags as in the multiset converter, plus the resource used to fetch
         * descriptions. The flags decide both the column map and the array layout, so they stay
         * fixed for the converter's lifetime.
         */
        private IUdrIdFactory locIdFactory = null;
        private boolean locRetailFields = false;
        private boolean locAddDiscountRate = false;
        private boolean locAddLoyalityPoints = false;
        private boolean locAddFields_Version44 = false;
        private boolean locReadCarDriverName = false;

        /**
         * The surrounding read's resource, reused by convertRowList to query the descriptions of
         * each customer during conversion.
         */
        private ISqlDbResource dbRes;

        public TCustomerVerticalConverter(IUdrIdFactory custExt, boolean retailFields, boolean locAddLoyalityPoints, boolean locAddDiscountRate,
            boolean locAddLicenseAndCarDriverName, ISqlDbResource dbRes, boolean locReadCarDriverName) {
            super();
            this.locIdFactory = custExt;
            this.locRetailFields = retailFields;
            this.locAddLoyalityPoints = locAddLoyalityPoints;
            this.locAddDiscountRate = locAddDiscountRate;
            this.locAddFields_Version44 = locAddLicenseAndCarDriverName;
            this.locReadCarDriverName = locReadCarDriverName;
            this.dbRes = dbRes;
        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap source) {

            // Declares the outward fields in the order convertRowList writes them. The sequence
            // matches TMultisetCustomerConverter, so both reading paths publish the same field
            // positions.
            UdrColumnMap newCM = UdrFactory.createColumnMap();

            int index = 0;

            newCM.put("CustomerId", TSqlDbFactory.createColumnMapItem(index++, FieldType.IDENTIFIER));
            newCM.put("IsDeleted", TSqlDbFactory.createColumnMapItem(index++, FieldType.BOOLEAN));

            newCM.put("Name", TSqlDbFactory.createColumnMapItem(index++, FieldType.STRING));
            newCM.put("City", TSqlDbFactory.createColumnMapItem(index++, FieldType.STRING));
            newCM.put("ZIPCode", TSqlDbFactory.createColumnMapItem(index++, FieldType.STRING));
            newCM.put("Street", TSqlDbFactory.createColumnMapItem(index++, FieldType.STRING));
            newCM.put("House", TSqlDbFactory.createColumnMapItem(index++, FieldType.STRING));

            newCM.put("BankName", TSqlDbFactory.createColumnMapItem(index++, FieldType.STRING));
            newCM.put("BankAccount", TSqlDbFactory.createColumnMapItem(index++, FieldType.STRING));
            newCM.put("NIP", TSqlDbFactory.createColumnMapItem(index++, FieldType.STRING));
            newCM.put("PhoneNumber", TSqlDbFactory.createColumnMapItem(index++, FieldType.STRING));
            newCM.put("Email", TSqlDbFactory.createColumnMapItem(index++, FieldType.STRING));

            // The retail group is declared only for the full read; customerReadByIdForExchange
            // passes false and so gets no card table.
            if (locRetailFields) {
                newCM.put("Cards", TSqlDbFactory.createColumnMapItem(index++, FieldType.TABLE));
                newCM.put("Creation", TSqlDbFactory.createColumnMapItem(index++, FieldType.DATE));
                newCM.put("LastUpdate", TSqlDbFactory.createColumnMapItem(index++, FieldType.DATE));
                // DiscountLevel
                newCM.put("DiscountLevel", TSqlDbFactory.createColumnMapItem(index++, FieldType.INTEGER));
            }

            if (this.locAddLoyalityPoints) {
                newCM.put("LoyaltyPoints", TSqlDbFactory.createColumnMapItem(index++, FieldType.BIGDECIMAL));
            }

            if (locRetailFields || locAddDiscountRate) {
                // DiscountRate
                newCM.put("DiscountRate", TSqlDbFactory.createColumnMapItem(index++, FieldType.BIGDECIMAL));
            }

            newCM.put("IsRetailCustomer", TSqlDbFactory.createColumnMapItem(index++, FieldType.BOOLEAN));
            newCM.put("IsCustomer", TSqlDbFactory.createColumnMapItem(index++, FieldType.BOOLEAN));
            newCM.put("IsManufacturer", TSqlDbFactory.createColumnMapItem(index++, FieldType.BOOLEAN));
            newCM.put("IsSupplier", TSqlDbFactory.createColumnMapItem(index++, FieldType.BOOLEAN));
            newCM.put("IsShop", TSqlDbFactory.createColumnMapItem(index++, FieldType.BOOLEAN));
            newCM.put("IsCentralStore", TSqlDbFactory.createColumnMapItem(index++, FieldType.BOOLEAN));

            newCM.put("AbbrevName", TSqlDbFactory.createColumnMapItem(index++, FieldType.STRING));
            newCM.put("DefaultPaymentForm", TSqlDbFactory.createColumnMapItem(index++, FieldType.INTEGER));
            newCM.put("ExternalId", TSqlDbFactory.createColumnMapItem(index++, FieldType.STRING));
            
            if (locAddFields_Version44) {
                newCM.put("LicensePlates", TSqlDbFactory.createColumnMapItem(index++, FieldType.TABLE));
                newCM.put("CarDriverNames", TSqlDbFactory.createColumnMapItem(index++, FieldType.TABLE));
            }

            newCM.put("DefaultPriceLevel", TSqlDbFactory.createColumnMapItem(index++, FieldType.INTEGER));
            newCM.put("DefaultPaymentTerm", TSqlDbFactory.createColumnMapItem(index++, FieldType.INTEGER));
            return newCM;
        }

        @Override
        public Object[] convertRowList(UdrColumnMap cm,
            ArrayList<Object[]> rowSource) throws UdrException {

            // rowSource holds the raw rows that isNewRow grouped into one customer: one row per
            // active card from selectQuery's join, or a single row with null card columns.
            // Customer fields come from the first row. Here cm is the source map, which is why
            // database names such as Town and Nip are looked up. The array is sized from the same
            // flags as the column map.
            int size = 23;
            int index = 0;
            UdrTable table = null;

            if (locRetailFields) {
                size += 5;
            }

            if (locAddLoyalityPoints) {
                size++;
            }

            if (locRetailFields || locAddDiscountRate) {
                size++;
            }
            if (locAddFields_Version44) {
                size += 2;
            }

            Object[] b = new Object[size];

            b[index++] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(rowSource.get(0)[cm.get("CustomerId").getColumnNumber()]));
            INumber versionNo = TNumbersFactory.ZERO;

            // IsActive is cast to Integer, so the driver has to return that column as an Integer.
            // 1 yields IsDeleted false; anything else yields true.
            b[index++] = (((Integer)rowSource.get(0)[cm.get("IsActive").getColumnNumber()]) == 1 ? new Boolean(false) : new Boolean(true));

            // Text columns are converted with toString and turned into an empty string when null.
            b[index++] = rowSource.get(0)[cm.get("Name").getColumnNumber()] != null ? rowSource.get(0)[cm.get("Name").getColumnNumber()]
                .toString()
                : "";
            b[index++] = rowSource.get(0)[cm.get("Town").getColumnNumber()] != null ? rowSource.get(0)[cm.get("Town").getColumnNumber()]
                .toString()
                : "";// "City";
            b[index++] = rowSource.get(0)[cm.get("PostalCode").getColumnNumber()] != null
                ? rowSource.get(0)[cm.get("PostalCode").getColumnNumber()].toString() : "";
            b[index++] = rowSource.get(0)[cm.get("Street").getColumnNumber()] != null ? rowSource.get(0)[cm.get("Street").getColumnNumber()]
                .toString()
                : "";
            b[index++] = rowSource.get(0)[cm.get("House").getColumnNumber()] != null ? rowSource.get(0)[cm.get("House").getColumnNumber()]
                .toString()
                : "";

            b[index++] = rowSource.get(0)[cm.get("BankName").getColumnNumber()] != null ? rowSource.get(0)[cm.get("BankName").getColumnNumber()]
                .toString()
                : "";
            b[index++] = rowSource.get(0)[cm.get("BankAccount").getColumnNumber()] != null
                ? rowSource.get(0)[cm.get("BankAccount").getColumnNumber()].toString() : "";
            b[index++] = rowSource.get(0)[cm.get("Nip").getColumnNumber()] != null ? rowSource.get(0)[cm.get("Nip").getColumnNumber()]
                .toString()
                : "";
            b[index++] = rowSource.get(0)[cm.get("Phone").getColumnNumber()] != null ? rowSource.get(0)[cm.get("Phone").getColumnNumber()]
                .toString()
                : "";
            b[index++] = rowSource.get(0)[cm.get("Email").getColumnNumber()] != null ? rowSource.get(0)[cm.get("Email").getColumnNumber()]
                .toString()
                : "";

            // Each grouped row adds at most one card. For a customer without cards, the row
            // produced by the left join has a null CustomerCardId and is skipped, so Cards stays
            // empty.
            if (locRetailFields) {

                TBaseUdrTable t = new TBaseUdrTable(FieldType.STRUCT);
                int i = 0;

                while (i < rowSource.size()) {
                    TBasicUdrStruct rowStruct = new TBasicUdrStruct();

                    // The card id column is looked up through the query alias, so it is present
                    // only when the query is selectQuery or one built on it.
                    if (rowSource.get(i)[cm.get("CustomerCardId").getColumnNumber()] != null) {
                        rowStruct.addIdentifierValue("CustomerCardId",
                            locIdFactory.createFromInt(UdrFactory
                                .getKeyIdAsInt(rowSource.get(i)[cm.get("CustomerCardId").getColumnNumber()])));
                        // Card state is read from the CardIsActive alias, so it does not clash
                        // with the customer's own IsActive column.
                        if (rowSource.get(i)[cm.get("CardIsActive").getColumnNumber()] != null) {
                            rowStruct.addBooleanValue("IsDeleted",
                                (TNumbersFactory.createNumber(
                                    rowSource.get(i)[cm.get("CardIsActive").getColumnNumber()].toString()).asInt() == 0
                                    ? new Boolean(true)
                                    : new Boolean(false)));
                        }
                        else {
                            rowStruct.addBooleanValue("IsDeleted", true);
                        }

                        rowStruct.addIdentifierValue("CustomerId",
                            locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(rowSource.get(i)[cm.get("CustomerId")
                                .getColumnNumber()])));
                        // A null CardCode becomes an empty string, the same fallback the multiset
                        // path uses.
                        rowStruct.addStringValue("CardCode", (rowSource.get(i)[cm.get("CardCode").getColumnNumber()] != null
                            ? rowSource.get(i)[cm.get("CardCode").getColumnNumber()]
                            .toString()
                            : ""));

                        if (rowSource.get(i)[cm.get("ValidFrom").getColumnNumber()] != null) {
                            rowStruct.addDateValue("ValidFrom", (Date)rowSource.get(i)[cm.get("ValidFrom")
                                .getColumnNumber()]);
                        }
                        else {
                            rowStruct.addDateValue("ValidFrom", new Date());
                        }

                        if (rowSource.get(i)[cm.get("ValidUntil").getColumnNumber()] != null) {
                            rowStruct.addDateValue("Date", (Date)rowSource.get(i)[cm.get("ValidUntil")
                                .getColumnNumber()]);
                        }
                        else {
                            rowStruct.addDateValue("Date", new Date());
                        }

                        // IsSuspended is cast to Integer with no null check, so every card row
                        // must carry a non-null value. 1 sets Lock.
                        rowStruct.addBooleanValue("Lock",
                            ((((Integer)rowSource.get(i)[cm.get("IsSuspended")
                                .getColumnNumber()]) == 1)
                                    ? new Boolean(true)
                                    : new Boolean(false)));
                        // CardType is cast to Integer and defaults to 0 when null.
                        rowStruct.addIntegerValue("CardType", (rowSource.get(i)[cm.get("CardType")
                            .getColumnNumber()] != null ? (((Integer)rowSource.get(i)[cm.get("CardType")
                                .getColumnNumber()])).intValue() : 0));

                        t.addElement(rowStruct);
                    }

                    i++;
                }

                // Creation, LastUpdate and LevelNumber are cast directly, so the driver has to
                // return Date and Integer objects for them.
                b[index++] = t;
                b[index++] = (Date)rowSource.get(0)[cm.get("Creation").getColumnNumber()];
                b[index++] = (Date)rowSource.get(0)[cm.get("LastUpdate").getColumnNumber()];
                b[index++] = (Integer)rowSource.get(0)[cm.get("LevelNumber").getColumnNumber()];
            }

            // LoyaltyPoints goes through its text form, so any numeric type the driver returns
            // becomes a BigDecimal.
            if (locAddLoyalityPoints) {
                if (rowSource.get(0)[cm.get("LoyaltyPoints").getColumnNumber()] != null) {
                    b[index++] = TNumbersFactory.createNumber(rowSource.get(0)[cm.get("LoyaltyPoints").getColumnNumber()]
                        .toString())
                        .asBigDecimal();
                }
                else {
                    b[index] = null;
                    index++;
                }
            }

            if (locRetailFields || locAddDiscountRate) {
                // The rate is cast to BigDecimal and replaced by zero when null.
                b[index] = (BigDecimal)rowSource.get(0)[cm.get("DiscountRate").getColumnNumber()];
                if (b[index] == null) {
                    b[index] = BigDecimal.valueOf(0);
                }
                index++;
            }

            // cm.get returns null for a column the query did not select. That is how schemas
            // without role columns fall back to the defaults: 1 for IsRetailCustomer and 0 for the
            // others.
            int a = 1;
            if (cm.get("IsRetailCustomer") != null)
                if (rowSource.get(0)[cm.get("IsRetailCustomer").getColumnNumber()] != null)
                    a = (Integer)rowSource.get(0)[cm.get("IsRetailCustomer").getColumnNumber()];
            b[index++] = (a == 1 ? new Boolean(true) : new Boolean(false));

            a = 0;
            if (cm.get("IsCustomer") != null)
                if (rowSource.get(0)[cm.get("IsCustomer").getColumnNumber()] != null)
                    a = (Integer)rowSource.get(0)[cm.get("IsCustomer").getColumnNumber()];
            b[index++] = (a == 1 ? new Boolean(true) : new Boolean(false));


            a = 0;
            if (cm.get("IsManufacturer") != null)
                if (rowSource.get(0)[cm.get("IsManufacturer").getColumnNumber()] != null)
                    a = (Integer)rowSource.get(0)[cm.get("IsManufacturer").getColumnNumber()];
            b[index++] = (a == 1 ? new Boolean(true) : new Boolean(false));

            a = 0;
            if (cm.get("IsSupplier") != null)
                if (rowSource.get(0)[cm.get("IsSupplier").getColumnNumber()] != null)
                    a = (Integer)rowSource.get(0)[cm.get("IsSupplier").getColumnNumber()];
            b[index++] = (a == 1 ? new Boolean(true) : new Boolean(false));

            a = 0;
            if (cm.get("IsShop") != null)
                if (rowSource.get(0)[cm.get("IsShop").getColumnNumber()] != null)
                    a = (Integer)rowSource.get(0)[cm.get("IsShop").getColumnNumber()];
            b[index++] = (a == 1 ? new Boolean(true) : new Boolean(false));

            a = 0;
            if (cm.get("IsCentralStore") != null)
                if (rowSource.get(0)[cm.get("IsCentralStore").getColumnNumber()] != null)
                    a = (Integer)rowSource.get(0)[cm.get("IsCentralStore").getColumnNumber()];
            b[index++] = (a == 1 ? new Boolean(true) : new Boolean(false));

            // AbbrevName and ExternalId fall back to an empty string when the column is missing or
            // null.
            if (cm.get("AbbrevName") != null && rowSource.get(0)[cm.get("AbbrevName").getColumnNumber()] != null) { 
                b[index++] = rowSource.get(0)[cm.get("AbbrevName").getColumnNumber()].toString();
            } else {
                b[index++] = "";
            }

            if (cm.get("DefaultPaymentForm") != null && rowSource.get(0)[cm.get("DefaultPaymentForm").getColumnNumber()] != null) { 
                // DefaultPaymentForm is parsed from its text form, so any numeric type the driver
                // returns is accepted.
                b[index++] = TNumbersFactory.createNumber(rowSource.get(0)[cm.get("DefaultPaymentForm").getColumnNumber()].toString()).asInt();
            } else {
                b[index++] = null;
            }

            if (cm.get("ExternalId") != null && rowSource.get(0)[cm.get("ExternalId").getColumnNumber()] != null) {
                b[index++] = rowSource.get(0)[cm.get("ExternalId").getColumnNumber()].toString();
            } else {
                b[index++] = "";
            }

            if (locAddFields_Version44) {
                String descLicenseCars = "", descCarDriverName = "";
                // Unlike the multiset path, each customer triggers its own description queries on
                // dbRes. A failing query is only printed and leaves that list built from an empty
                // string, so the read itself does not fail because of descriptions.
                int customerId = UdrFactory.getKeyIdAsInt(rowSource.get(0)[cm.get("CustomerId").getColumnNumber()]);

                try {
                    // description type 1 - license plates
                    descLicenseCars = TDbLibCustomerDescription.read(dbRes, customerId, 1,
                        false);
                } catch (ESqlDbException e) {
                    e.printStackTrace();
                }

                TBaseUdrTable licensePlates = new TBaseUdrTable(FieldType.STRING);
                // Semicolons separate entries in the stored text, so each piece becomes one plate.
                for (String licenseCar : TTools.strSplit(descLicenseCars, ";")) {
                    licensePlates.addElement(licenseCar);
                }

                b[index++] = licensePlates;

                try {
                    // description type 2 - car driver names
                    if (locReadCarDriverName)
                        descCarDriverName = TDbLibCustomerDescription.read(dbRes, customerId, 2,
                            false);
                } catch (ESqlDbException e) {
                    e.printStackTrace();
                }

                TBaseUdrTable carDriverNames = new TBaseUdrTable(FieldType.STRING);
                for (String carDriver : TTools.strSplit(descCarDriverName, ";")) {
                    carDriverNames.addElement(carDriver);
                }

                b[index++] = carDriverNames;
                
                // Price level and payment term are written only inside this block, and each
                // defaults to 1.
                int defaultPriceLevel = 1;
                if (cm.get("DefaultPriceLevel") != null && rowSource.get(0)[cm.get("DefaultPriceLevel").getColumnNumber()] != null) {
                    defaultPriceLevel = (Integer)rowSource.get(0)[cm.get("DefaultPriceLevel").getColumnNumber()];
                }
                b[index++] = new Integer(defaultPriceLevel);
                
                int defaultPaymentTerm = 1;
                if (cm.get("DefaultPaymentTerm") != null && rowSource.get(0)[cm.get("DefaultPaymentTerm").getColumnNumber()] != null) {
                    defaultPaymentTerm = (Integer)rowSource.get(0)[cm.get("DefaultPaymentTerm").getColumnNumber()];
                }
                b[index++] = new Integer(defaultPaymentTerm);
            }

            return b;
        }

        @Override
        public boolean isNewRow(UdrColumnMap cm,
            Object[] rowSource, Object[] previousRowSource) {

            // Rows stay in one group while consecutive CustomerId values are equal. The query must
            // therefore be ordered by CustomerId, or return a single customer, for all of a
            // customer's card rows to land in one group.
            UdrColumnMapItem item = cm.get("CustomerId");

            if (UdrFactory.getKeyIdAsInt(rowSource[item.getColumnNumber()]) == UdrFactory
                .getKeyIdAsInt(previousRowSource[item.getColumnNumber()])) {
                return false;
            }

            return true;
        }
    }


    /**
     * Single-column converter that publishes the EdiFormat column as text. It yields an empty
     * string when the column is missing from the result or null.
     */
    private static class TCustomerEdiFormatRowConverter implements UdrRowConverter {

        TCustomerEdiFormatRowConverter() {

            super();
        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap m) {

            UdrColumnMap m1 = UdrFactory.createColumnMap();

            m1.put("EdiFormat", TSqlDbFactory.createColumnMapItem(0, FieldType.INTEGER));

            return m1;
        }

        @Override
        public Object[] convertRow(UdrColumnMap m,
            Object[] r) throws UdrException {

            // The result is one slot holding text, never null, because of the empty-string
            // fallback.
            Object[] buffer = new Object[1];
            String valTxt = "";

            buffer[0] = m.get("EdiFormat") != null && r[m.get("EdiFormat").getColumnNumber()] != null
                ? r[m.get("EdiFormat").getColumnNumber()].toString() : valTxt;

            return buffer;
        }
    }

    /**
     * Follows the EdiFormat converter's pattern for ExternalId. readCustomerExternalIdById reads
     * the slot back as a string.
     */
    private static class TCustomerExternalIdRowConverter implements UdrRowConverter {

        TCustomerExternalIdRowConverter() {

            super();
        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap m) {

            UdrColumnMap m1 = UdrFactory.createColumnMap();

            m1.put("ExternalId", TSqlDbFactory.createColumnMapItem(0, FieldType.INTEGER));

            return m1;
        }

        @Override
        public Object[] convertRow(UdrColumnMap m,
            Object[] r) throws UdrException {

            Object[] buffer = new Object[1];
            String valTxt = "";

            buffer[0] = m.get("ExternalId") != null && r[m.get("ExternalId").getColumnNumber()] != null
                ? r[m.get("ExternalId").getColumnNumber()].toString() : valTxt;

            return buffer;
        }
    }

    // -----------------------------------------------------------------
    private static class TLastUpdateConverter implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap m) {

            // Publishes only LastUpdate. customerWrite uses it with getIsCustomer to learn whether
            // the row exists and, in REGENERATEDATABASE mode, whether the stored copy is newer.
            UdrColumnMap m1 = UdrFactory.createColumnMap();

            m1.put("LastUpdate", TSqlDbFactory.createColumnMapItem(0, FieldType.DATE));

            return m1;
        }

        @Override
        public Object[] convertRow(UdrColumnMap m,
            Object[] r) throws UdrException {

            Object[] buffer = new Object[1];

            // The cast requires the driver to return the column as java.util.Date;
            // java.sql.Timestamp qualifies because it extends that class.
            buffer[0] = (Date)r[m.get("LastUpdate").getColumnNumber()];

            return buffer;
        }
    }

    /**
     * Convenience overload that keeps DiscountRate eligible for writing and runs in its own
     * transaction.
     */
    public static UdrStruct customerWrite(UdrStruct customer,
        ISqlDbResource dbRes,
        String comments,
        WriteMode writeMode,
        boolean identityExists,
        boolean releaseResource,
        IUdrIdFactory external,
        VersionOfDatabase version) throws ESqlDbException {
        return customerWrite(customer, dbRes, comments, writeMode, identityExists, releaseResource, external, version, false, true);
    }

    /**
     * Writes one customer, then its cards, license plates and driver names. A null CustomerId
     * means insert, and the value returned by TSqlDbFactory.write is merged back in as the new id.
     * A non-null id is handled according to writeMode. SYNCHRONIZATION inserts with that id.
     * SYNCHRONIZATION_WITH_CHECK and REGENERATEDATABASE probe the row and then insert or update.
     * NORMAL updates with server time. With inTran false, the caller owns the transaction.
     */
    public static UdrStruct customerWrite(UdrStruct customer,
        ISqlDbResource dbRes,
        String comments,
        WriteMode writeMode,
        boolean identityExists,
        boolean releaseResource,
        IUdrIdFactory external,
        VersionOfDatabase version,
        boolean noDiscountRate,
        boolean inTran) throws ESqlDbException {
        try {
            // -1 marks that no id has been obtained yet; only the insert branch replaces it.
            int customerId = -1;

            // Only when inTran is set does this method start the transaction and own its commit or
            // rollback.
            if (inTran) {
                locStartTransaction(dbRes);
            }

            ArrayList<ISqlDbStatementParam> updateParams = new ArrayList<ISqlDbStatementParam>();
            // --------------- Define Version ----------------------

            try {
                // LoyaltyPoints and DiscountRate are written only when the struct carries a
                // non-null value and the schema is new enough. On update, a struct without them
                // leaves the stored values untouched.
                boolean addLoyalityPoints = (customer.hasField("LoyaltyPoints")
                    && customer.getFieldBigDecimalValue("LoyaltyPoints") != null && (version.getNumberVersion() >= 10));
                boolean addDiscountRate = (customer.hasField("DiscountRate")
                    && customer.getFieldBigDecimalValue("DiscountRate") != null && (version.getNumberVersion() >= 12));
                // noDiscountRate keeps the stored rate even when the struct carries one.
                if (noDiscountRate) {
                    addDiscountRate = false;
                }
                boolean addRoles = (version.getNumberVersion() >= 12);
                boolean addRetailTypes = (version.getNumberVersion() >= 14);
                boolean addAbbrevName = (version.getNumberVersion() >= 18);

                // -----------------------------------------------------------
                int cntParams = addLoyalityPoints ? 16 : 15;
                // cntParams is the 1-based index of the first parameter after those from
                // addParams. The 14 fixed parameters give 15, LoyaltyPoints moves it to 16, and
                // each optional group adds its size. Example, version 18 without points or rate:
                // 15+4+2+2 = 23, so Creation binds at 23 after addParams has filled 1 to 22.
                if (addDiscountRate)
                    cntParams++;
                if (addRoles)
                    cntParams = cntParams + 4;

                if (addRetailTypes)
                    cntParams = cntParams + 2;
                if (addAbbrevName)
                    cntParams = cntParams + 2;

                // A null identifier selects the insert branch; any other id is written according
                // to writeMode.
                UdrIdentifier udrCustomerId = customer.getFieldIdentifierValue("CustomerId");
                // Customer can have Null CustomerId
                customerId = -1;
                if (udrCustomerId.isNull()) {
                    updateParams = addParams(customer, addLoyalityPoints, addDiscountRate, addRoles, addRetailTypes, addAbbrevName);

                    // The synchronisation modes keep the source's Creation date, while NORMAL lets
                    // the server stamp both dates. A mode outside these four writes nothing in
                    // this branch.
                    if ((writeMode == WriteMode.SYNCHRONIZATION) || (writeMode == WriteMode.SYNCHRONIZATION_WITH_CHECK)
                        || (writeMode == WriteMode.REGENERATEDATABASE)) {
                        // Creation is bound at cntParams, the first index after addParams,
                        // matching the placeholder insertWithDateQuery adds.
                        updateParams.add(TSqlDbFactory.createParam(cntParams, customer.getFieldDateValue("Creation")));
                        customerId = TSqlDbFactory.write(dbRes, insertWithDateQuery(addLoyalityPoints, addDiscountRate, addRoles,
                                addRetailTypes, addAbbrevName), updateParams, comments, false);
                    }

                    if (writeMode == WriteMode.NORMAL) {
                        customerId = TSqlDbFactory.write(
                            dbRes,
                            insertNowDateQuery(addLoyalityPoints, addDiscountRate, addRoles, addRetailTypes, addAbbrevName),
                            updateParams,
                            comments,
                            false);
                    }

                    // UPDATE CustomerId in the customer structure
                    TBasicUdrStruct customerIdStruct = new TBasicUdrStruct();
                    // The new id has to be merged back before the card and description steps,
                    // which read CustomerId from this struct.
                    customerIdStruct.addIdentifierValue("CustomerId", external.createFromInt(customerId));
                    customer = UdrFactory.combineUdrStruct(customer, customerIdStruct);
                }
                else {
                    int cntActiveSalesTocken = 1;
                    // SYNCHRONIZATION inserts with the given id and does not check for an existing
                    // row.
                    if (writeMode == WriteMode.SYNCHRONIZATION) {
                        updateParams = addParams(customer, addLoyalityPoints, addDiscountRate, addRoles, addRetailTypes, addAbbrevName);
                        // Creation and then CustomerId are appended, matching
                        // insertWithIdWithDateQuery with hasCreationDate false.
                        updateParams.add(TSqlDbFactory.createParam(cntParams++, customer.getFieldDateValue("Creation")));
                        updateParams.add(TSqlDbFactory.createParam(cntParams++, external.getIntFromId(customer.getFieldIdentifierValue("CustomerId"))));


                        String updateQuery;
                        // When the table has an identity column, IDENTITY_INSERT is switched on in
                        // the same batch so the explicit CustomerId is accepted.
                        if (identityExists) {
                            updateQuery = " SET IDENTITY_INSERT customer ON; "
                                + insertWithIdWithDateQuery(false, addLoyalityPoints, addDiscountRate, addRoles, addRetailTypes, addAbbrevName);
                        }
                        else {
                            updateQuery = insertWithIdWithDateQuery(false, addLoyalityPoints, addDiscountRate, addRoles, addRetailTypes, addAbbrevName);
                        }

                        TSqlDbFactory.write(
                            dbRes,
                            updateQuery,
                            updateParams, "",
                            false);

                    }

                    // These modes first read LastUpdate for the id. An ESqlDbException from that
                    // read is taken to mean the row is absent, and the customer is inserted with
                    // its own id; otherwise the existing row is updated.
                    if ((writeMode == WriteMode.SYNCHRONIZATION_WITH_CHECK) || (writeMode == WriteMode.REGENERATEDATABASE)) {
                        boolean writeNew = false;

                        try {
                            UdrStruct aStruct = TSqlDbFactory.readStructWithRowConv(
                                dbRes,
                                getIsCustomer(),
                                TSqlDbFactory.createOneIntIdParamList(customer.getFieldIdentifierValue("CustomerId"), external),
                                new TLastUpdateConverter(),

                                "",
                                false);
                            // REGENERATEDATABASE mode
                            if (writeMode == WriteMode.REGENERATEDATABASE) {
                                // In REGENERATEDATABASE the write is skipped when the stored row
                                // is strictly newer than the incoming one, and the struct is
                                // returned without touching cards or descriptions. Equal dates
                                // still overwrite.
                                if (aStruct.getFieldDateValue("LastUpdate").after(customer.getFieldDateValue("LastUpdate")) == true) {
                                    return customer;
                                }
                            }
                        } catch (ESqlDbException e) {
                            writeNew = true;
                        }

                        // The parameter list is rebuilt from scratch, so nothing from the probe
                        // leaks into the write.
                        updateParams = addParams(customer, addLoyalityPoints, addDiscountRate, addRoles, addRetailTypes, addAbbrevName);
                        updateParams.add(TSqlDbFactory.createParam(cntParams++, customer.getFieldDateValue("Creation")));

                        // ustawianie daty modyfikacji w trybie REGENERATEDATABASE
                        boolean hasDate = false;
                        // REGENERATEDATABASE also carries LastUpdate from the source, giving the
                        // order Creation, LastUpdate, CustomerId, which hasDate selects in the
                        // query builders. The check mode binds only Creation and CustomerId.
                        if (writeMode == WriteMode.REGENERATEDATABASE) {
                            updateParams.add(TSqlDbFactory.createParam(cntParams++, customer.getFieldDateValue("LastUpdate")));
                            updateParams.add(TSqlDbFactory.createParam(cntParams++, external.getIntFromId(customer.getFieldIdentifierValue("CustomerId"))));
                            hasDate = true;
                        }
                        else {
                            updateParams.add(TSqlDbFactory.createParam(cntParams++, external.getIntFromId(customer.getFieldIdentifierValue("CustomerId"))));
                        }

                        // A missing row is inserted under its own id, with the same
                        // identity-insert prefix rule as the SYNCHRONIZATION branch.
                        if (writeNew) {
                            String writeQuery;
                            if (identityExists) {
                                writeQuery = " SET IDENTITY_INSERT customer ON; "
                                    + insertWithIdWithDateQuery(hasDate, addLoyalityPoints, addDiscountRate, addRoles, addRetailTypes, addAbbrevName);
                            }
                            else {
                                writeQuery = insertWithIdWithDateQuery(hasDate, addLoyalityPoints, addDiscountRate, addRoles, addRetailTypes, addAbbrevName);
                            }
                            TSqlDbFactory.write(dbRes, writeQuery, updateParams, "",
                                releaseResource);
                        }
                        else {
                            String writeQuery;
                            if (identityExists) {
                                writeQuery = " SET IDENTITY_INSERT customer ON; "
                                    + updateWithDateQuery(hasDate, addLoyalityPoints, addDiscountRate, addRoles, addRetailTypes, addAbbrevName);
                            }
                            else {
                                writeQuery = updateWithDateQuery(hasDate, addLoyalityPoints, addDiscountRate, addRoles, addRetailTypes, addAbbrevName);
                            }
                            TSqlDbFactory.write(dbRes, writeQuery, updateParams, "",
                                false);
                        }
                    }

                    // NORMAL update: the addParams values, then CustomerId for the WHERE clause;
                    // the server stamps LastUpdate.
                    if (writeMode == WriteMode.NORMAL) {
                        updateParams = addParams(customer, addLoyalityPoints, addDiscountRate, addRoles, addRetailTypes, addAbbrevName);
                        updateParams.add(TSqlDbFactory.createParam(cntParams++, external.getIntFromId(customer.getFieldIdentifierValue("CustomerId"))));

                        TSqlDbFactory.write(
                            dbRes,
                            updateNowDateQuery(addLoyalityPoints, addDiscountRate, addRoles, addRetailTypes, addAbbrevName),
                            updateParams,
                            "",
                            false);
                    }
                }

                // insert if there is any card
                if (customer.hasField("Cards")) {

                    // Cards are written one by one and none are removed here, so a card absent
                    // from the list keeps its stored state.
                    UdrTable aCard = customer.getFieldTableValue("Cards");

                    for (int crd = 0; crd < aCard.getCount(); crd++) {
                        int cntCards = 1;
                        updateParams = new ArrayList<ISqlDbStatementParam>();
                        UdrStruct aCardStr = (UdrStruct)aCard.getValue(crd);

                        // A card that has an id is probed with getIsCard. A failed probe leads to
                        // an insert with that explicit CustomerCardId; a successful probe leads to
                        // an update by id.
                        if ((aCardStr.hasField("CustomerCardId"))
                            && (aCardStr.getFieldIdentifierValue("CustomerCardId")
                                .isNull() == false)) {
                            // --------------- aktualizacja bazy --- EDYCJA DANYCH
                            boolean cardExists = false;
                            try {
                                TSqlDbFactory.readStructWithRowConv(dbRes, getIsCard(), TSqlDbFactory
                                    .createOneIntIdParamList(aCardStr.getFieldIdentifierValue("CustomerCardId"), external),
                                    TSqlDbFactory
                                        .createEmptyUdrRowConverter(),
                                    "",
                                    false);
                                cardExists = true;
                            } catch (ESqlDbException e) {
                                // card not found - it will be inserted
                            }
                            try {
                                updateParams = addParamsCardFromCustomerWrite(aCardStr, customer, external);
                                // addParamsCardFromCustomerWrite fills parameters 1 to 7 in column
                                // order, so the card id is bound as parameter 8 for both
                                // statements.
                                cntCards = 8;

                                updateParams.add(TSqlDbFactory.createParam(cntCards++,
                                    external.getIntFromId(aCardStr.getFieldIdentifierValue("CustomerCardId"))));

                                String addcardQuery = "";
                                // IDENTITY_INSERT on customerCard lets the insert carry an
                                // explicit CustomerCardId. The prefix is added for updates too,
                                // because the statement is decided only after it.
                                if (identityExists) {
                                    addcardQuery = " SET IDENTITY_INSERT customerCard ON; ";
                                }

                                if (cardExists == false)
                                    addcardQuery += insertCardQueryWithId();
                                else
                                    addcardQuery += updateCardQueryWithId();
                                TSqlDbFactory.write(dbRes, addcardQuery, updateParams, "", false);

                            } catch (UdrException ue) {
                                throw new ESqlDbException("Błąd w funkcji CustomerWrite", ue);
                            }
                        }
                        else { // --------------- aktualizacja bazy --- DODANIE
                            // A card without an id is inserted, and the database generates its
                            // CustomerCardId.
                            try {
                                updateParams = addParamsCardFromCustomerWrite(aCardStr, customer, external);

                                TSqlDbFactory.write(dbRes, insertCardQuery(), updateParams, comments, false);
                            } catch (UdrException ue) {
                                throw new ESqlDbException("Błąd w funkcji CustomerWrite", ue);
                            }

                        }

                    }
                }
                // Version 24 or more stores the plate and driver lists as descriptions of type 1
                // and 2. Semicolons inside entries are removed because the semicolon is the list
                // separator, and a separator is added only before a non-empty entry after the
                // first. Example: A, an empty entry and B;1 become A;B1. An empty result writes
                // nothing, so the stored description stays as it was.
                if (version.getNumberVersion() >= 24) {
                    if (customer.hasField("LicensePlates")) {
                        UdrTable licensePlatesTab = customer.getFieldTableValue("LicensePlates");
                        String descLicensePlates = "";

                        for (int i = 0; i < licensePlatesTab.getCount(); i++) {
                            // Each element has to be a String, since the table value is cast
                            // directly.
                            String plate = (String)licensePlatesTab.getValue(i);
                            plate = plate.replace(";", "");

                            if (i > 0 && plate.length() > 0)
                                descLicensePlates += ";";

                            descLicensePlates += plate;
                        }

                        // description type 1 - license plates
                        if (descLicensePlates.length() > 0)
                            TDbLibCustomerDescription.write(dbRes, external.getIntFromId(customer.getFieldIdentifierValue("CustomerId")),
                                1, descLicensePlates, true, false);
                    }

                    // Driver names are joined by the same rule as the plates.
                    if (customer.hasField("CarDriverNames")) {
                        UdrTable carDrivesNameTab = customer.getFieldTableValue("CarDriverNames");
                        String descCarDriversName = "";

                        for (int i = 0; i < carDrivesNameTab.getCount(); i++) {
                            String driverName = (String)carDrivesNameTab.getValue(i);
                            driverName = driverName.replace(";", "");

                            if (i > 0 && driverName.length() > 0)
                                descCarDriversName += ";";

                            descCarDriversName += driverName;
                        }

                        // description type 2 - car driver names
                        if (descCarDriversName.length() > 0)
                            TDbLibCustomerDescription.write(dbRes, external.getIntFromId(customer.getFieldIdentifierValue("CustomerId")),
                                2, descCarDriversName, true, false);
                    }
                }
            }
            catch (UdrException ue) {
                throw new ESqlDbException("Błąd w funkcji customerWrite", ue);
            }

            if (inTran) {
                locCommitTransaction(dbRes);
            }
            return customer;
        } catch (SqlDbNoneTransactionException t) {
            // A transaction that could not be started is rolled back only when this call owns it.
            if (inTran) {
                locRollbackTransaction(dbRes);
            }
            throw new ESqlDbException("Błąd w funkcji TSqlDbFactoryCustomer.CustomerWrite", t);
        } catch (ESqlDbException e) {
            // Every database failure is printed, rolled back when this call owns the transaction,
            // and rethrown with the original message appended.
            e.printStackTrace();
            if (inTran) {
                locRollbackTransaction(dbRes);
            }

            throw new ESqlDbException("Błąd w funkcji TSqlDbFactoryCustomer.CustomerWrite" + e.getMessage(), e);
        } finally {
            // When requested, the resource is released on every exit path, after the commit or
            // rollback.
            if (releaseResource)
                dbRes.release();
        }

    }

    /**
     * Maps a CustomerCard row to the card struct used throughout this class: CustomerCardId,
     * IsDeleted, CustomerId, CardCode, ValidFrom, Date (holding ValidUntil), Lock and CardType.
     * Identifiers are built with the static id factory, so setIdFactory must have been called.
     * IsActive and IsSuspended are cast to Integer and must be non-null.
     */
    private static class TCustomerCardsUdrRowConverter implements UdrRowConverter {

        TCustomerCardsUdrRowConverter() {}

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap source) {
            // The positions here must match the array indexes in convertRow, 0 to 7.
            UdrColumnMap destination = UdrFactory.createColumnMap();
            destination.put("CustomerCardId", TSqlDbFactory.createColumnMapItem(0, FieldType.IDENTIFIER));
            destination.put("IsDeleted", TSqlDbFactory.createColumnMapItem(1, FieldType.BOOLEAN));
            destination.put("CustomerId", TSqlDbFactory.createColumnMapItem(2, FieldType.IDENTIFIER));
            destination.put("CardCode", TSqlDbFactory.createColumnMapItem(3, FieldType.STRING));
            destination.put("ValidFrom", TSqlDbFactory.createColumnMapItem(4, FieldType.DATE));
            destination.put("Date", TSqlDbFactory.createColumnMapItem(5, FieldType.DATE));
            destination.put("Lock", TSqlDbFactory.createColumnMapItem(6, FieldType.BOOLEAN));
            destination.put("CardType", TSqlDbFactory.createColumnMapItem(7, FieldType.INTEGER));
            return destination;
        }

        @Override
        public Object[] convertRow(UdrColumnMap columns,
            Object[] row) throws UdrException {

            String valTxt = "";
            Object[] b = new Object[8];

            b[0] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[columns.get("CustomerCardId").getColumnNumber()]));
            // IsDeleted is true for any IsActive other than 1, Lock is true only for IsSuspended
            // 1, and a null CardType becomes 0.
            b[1] = (((Integer)row[columns.get("IsActive").getColumnNumber()]) == 1 ? new Boolean(false) : new Boolean(true));
            b[2] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[columns.get("CustomerId").getColumnNumber()]));
            b[3] = row[columns.get("CardCode").getColumnNumber()] != null ? row[columns.get("CardCode").getColumnNumber()]
                .toString()
                : valTxt;// "CardCode"
            b[4] = (Date)row[columns.get("ValidFrom").getColumnNumber()];// "ValidFrom"
            b[5] = (Date)row[columns.get("ValidUntil").getColumnNumber()];// "Date"
            b[6] = (((Integer)row[columns.get("IsSuspended").getColumnNumber()]) == 1 ? new Boolean(true) : new Boolean(false));// "IsSuspended"
            b[7] = (row[columns.get("CardType").getColumnNumber()] != null ? row[columns.get("CardType").getColumnNumber()]
                : Integer.valueOf(0));// "CardType"

            return b;
        }
    }

    /**
     * Returns the lowest-numbered active card with this code whose customer is active, or null
     * when none matches. The release flag is handed to the read itself.
     */
    public static UdrStruct customerCardReadByCardId(String eidCard, ISqlDbResource dbRes, boolean releaseResource) throws ESqlDbException {
        try {

            UdrStruct cardMap = null;
            ArrayList<ISqlDbStatementParam> getParams = new ArrayList<ISqlDbStatementParam>();

            getParams.add(TSqlDbFactory.createParam(1, eidCard));

            UdrClosableIterator cardIt = TSqlDbFactory.readIteratorWithRowConv(dbRes, selectCardByCardCodeQuery(), getParams,
                new TCustomerCardsUdrRowConverter(), releaseResource);

            // Only the first row is used, and the iterator is closed on both the found and the
            // not-found path.
            if (cardIt.next()) {
                cardMap = cardIt.getCurrentValue();
                cardIt.close();
                return cardMap;
            }

            cardIt.close();
        } catch (UdrException e) {
            throw new ESqlDbException("Błąd w funkcji customerCardReadByCardId", e);
        }

        return null;
    }

    /**
     * Returns every card of the customer, active or not, in CustomerCardId order. Deactivated
     * cards appear with IsDeleted true, and dataExchangeCustomerWrite checks that flag when
     * reconciling. In finally, the resource is released if requested and the iterator is closed.
     */
    public static UdrTable customerCardReadByCustomerId(int customerId, ISqlDbResource dbRes, boolean releaseResource) throws ESqlDbException {
        UdrClosableIterator cardIterator = null;
        try {

            UdrTable cardTable;
            ArrayList<ISqlDbStatementParam> getParams = new ArrayList<ISqlDbStatementParam>();
            // The id is bound by name, matching :customerId in selectCardByCustomerIdQuery.
            getParams.add(TSqlDbNamedFactory.createParam("customerId", customerId));
            cardIterator = TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, selectCardByCustomerIdQuery(), getParams,
                new TCustomerCardsUdrRowConverter(),
                false);

            cardTable = new TBaseUdrTable(FieldType.STRUCT);
            while (cardIterator.next()) {
                cardTable.addElement(cardIterator.getCurrentValue());
            }
            return cardTable;
        } catch (UdrException e) {
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            if (releaseResource && dbRes != null) {
                dbRes.release();
            }
            if (cardIterator != null) {
                cardIterator.close();
            }
        }
    }

    /**
     * Incremental variant of customerReadListForBuffer. The single named parameter dLastUpdate is
     * shared by the customer, card and description statements, so all three use the same cutoff.
     * Any failure while opening them releases the resource and is rethrown as ESqlDbException.
     */
    public static UdrClosableIterator customerReadListForBufferSinceLastUpdate(ISqlDbResource dbRes, boolean readLicensePlates, IDateTime startLastDate,
        IUdrIdFactory external, VersionOfDatabase version) throws ESqlDbException {

        try {

            ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
            // The cutoff is bound under dLastUpdate, the name all three statements use.
            params.add(TSqlDbNamedFactory.createParam("dLastUpdate", startLastDate.getTime()));

            boolean addLoyalityPoints = (version.getNumberVersion() >= 10);
            boolean addDiscountRate = (version.getNumberVersion() >= 12);
            boolean addLicenseAndCarDriverName = (version.getNumberVersion() >= 24);


            String[] keys = {"CustomerId"};
            TMultisetCustomerConverter mrc = new TMultisetCustomerConverter(external, true, addLoyalityPoints, addDiscountRate, addLicenseAndCarDriverName, false);
            mrc.setKeyFields(keys);

            mrc.addExtIterator("CustomerCard",
                TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, multiSelectQueryCard(true), params, null, false));
            mrc.addExtIterator("CustomerDescription", TSqlDbNamedFactory.readIteratorWithRowConv(dbRes,
                multiSelectQueryDesc(true), params, null, false));
            return TSqlDbNamedFactory.
                readIteratorWithRowConv(dbRes, multiSelectQueryMain(),
                    params,
                    mrc,
                    true);
        } catch (Throwable t) {
            dbRes.release();
            throw new ESqlDbException(t.getMessage(), t);
        }
    }

    /**
     * Builds a customer-with-cards query for rows changed at or after a date. The comparison is
     * inclusive, unlike the strict one in multiSelectQueryMain. The query can be limited to active
     * customers and is ordered by LastUpdate.
     */
    private static String getSelectForReadingCustomerSinceLastUpdate(boolean addRetailFields, boolean withDiscountLevelInCustomersTable) {
        String defaultSelect = selectAllQuery(withDiscountLevelInCustomersTable);
        String selectCustomerSinceLastUpdateQuery = defaultSelect + " WHERE Customer.LASTUPDATE>=?";
        if (addRetailFields) {
            selectCustomerSinceLastUpdateQuery += " AND Customer.IsActive=1";
        }
        return selectCustomerSinceLastUpdateQuery + " ORDER BY Customer.LASTUPDATE";
    }

    private static ArrayList<ISqlDbStatementParam> getSelectSinceLastUpdateParam(IDateTime lastUpdate) {
        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
        // The date is the single positional parameter for the placeholder in the LastUpdate
        // comparison.
        params.add(TSqlDbFactory.createParam(1, lastUpdate));
        return params;
    }

    private static String getCountSelectSindLastUpdate() {
        return "Select Count(*) as Ile From Customer Where LastUpdate>=?";
    }

    /**
     * Counts customers whose LastUpdate is at or after the given time; the read releases the
     * resource itself. Errors are reported with the connection description taken from dbRes before
     * the read.
     */
    public static int customerCountSinceLastUpdate(ISqlDbResource dbRes, IDateTime lastUpdate) throws ESqlDbException {
        String connectionInfo = dbRes.getDbControllerDescription();
        int cnt = 0;
        try {
            UdrStruct myCount = TSqlDbFactory.readStructWithRowConv(dbRes,
                getCountSelectSindLastUpdate(), TSqlDbFactory.createOneDateTimeParamList(lastUpdate), TSqlDbFactory
                    .createOneIntUdrRowConverter("Count", "Ile"),
                "", true);
            // The converter publishes the Ile alias as the Count field.
            cnt = (int)myCount.getFieldIntegerValue("Count");
        } catch (UdrException e) {
            throw new ESqlDbException("[TSqlDbFactoryCustomer:customerCountSinceLastUpdate]" + connectionInfo
                + "Wystąpił błąd przy odczycie ilości klientów bazie");
        } catch (ESqlDbException e) {
            throw new ESqlDbException("[TSqlDbFactoryCustomer:customerCountSinceLastUpdate]" + connectionInfo
                + "Wystąpił błąd przy odczycie ilości klientów bazie");
        }

        return cnt;
    }

    /**
     * Returns the stored ExternalId, or an empty string when no customer row exists.
     */
    public static String readCustomerExternalIdById(UdrIdentifier customerId, ISqlDbResource dbRes, IUdrIdFactory external, boolean releaseResource) throws ESqlDbException, UdrException {
        ArrayList<ISqlDbStatementParam> params = TSqlDbFactory.createOneIntIdParamList(customerId, external);
        UdrStruct customerExternalIdStruct =
            TSqlDbFactory.readStructOrNullWithRowConv(dbRes, selectExternalIdQuery(), params, new TCustomerExternalIdRowConverter(), releaseResource);
        return customerExternalIdStruct == null ? "" : customerExternalIdStruct.getFieldStringValue("ExternalId");

    }

    /**
     * Returns PCM when the customer is a shop or a central store, and PCM5 otherwise. The full
     * read goes through customerReadById, so the same version gating applies.
     */
    public static String readCustomerEdiFormat(UdrIdentifier customerId, IUdrIdFactory external, ISqlDbResource dbRes, boolean releaseResource, VersionOfDatabase version)
    throws ESqlDbException, UdrException {
        UdrStruct customer = customerReadById(customerId, dbRes, releaseResource, external, version);

        // A missing flag field counts as false, so older schemas fall back to PCM5.
        if ((customer.hasField("IsShop") && customer.getFieldBooleanValue("IsShop")) ||
                (customer.hasField("IsCentralStore") && customer.getFieldBooleanValue("IsCentralStore"))) {
            return "PCM";
        } else {
            return "PCM5";
        }
    }

    /**
     * Binds the customer values shared by every insert and update, starting at parameter 1. The
     * order is the column order of insertQuery, updateQuery, insertWithIdWithDateQuery and
     * insertWithExtIdQuery. The flags must be the ones used to build the statement, because each
     * flag adds or removes parameters and shifts every later index. Callers continue numbering at
     * the next free index, cntParams or cntParams0.
     */
    private static ArrayList<ISqlDbStatementParam> addParams(UdrStruct customer, boolean addLoyalityPoints,
        boolean addDiscountRate, boolean addRoles, boolean addRetailTypes, boolean addAbbrevName) throws UdrException {
        ArrayList<ISqlDbStatementParam> updateParams;

        int cunt = 1;
        updateParams = new ArrayList<ISqlDbStatementParam>();

        try {
            // IsActive is derived from IsDeleted, with true giving 0. Without that field, the
            // customer is written as active.
            int active = 1;
            if (customer.hasField("IsDeleted")) {
                active = customer.getFieldBooleanValue("IsDeleted") ? 0 : 1;
            }
            updateParams.add(TSqlDbFactory.createParam(cunt++, active)); // isActive

            // Text values pass through TTools.strMax with a limit per column, for example 255 for
            // Name and 20 for ZIPCode, NIP and PhoneNumber.
            updateParams.add(TSqlDbFactory.createParam(cunt++, TTools.strMax(customer.getFieldStringValue("Name"), 255)));// "Name";

            updateParams.add(TSqlDbFactory.createParam(cunt++, TTools.strMax(customer.getFieldStringValue("City"), 120)));// "City";

            updateParams.add(TSqlDbFactory.createParam(cunt++, TTools.strMax(customer.getFieldStringValue("ZIPCode"), 20)));
            updateParams.add(TSqlDbFactory.createParam(cunt++, TTools.strMax(customer.getFieldStringValue("Street"), 120)));
            updateParams.add(TSqlDbFactory.createParam(cunt++, ""));// "House"

            updateParams.add(TSqlDbFactory.createParam(cunt++, TTools.strMax(customer.getFieldStringValue("BankName"), 255)));
            updateParams.add(TSqlDbFactory.createParam(cunt++, TTools.strMax(customer.getFieldStringValue("BankAccount"), 40)));
            updateParams.add(TSqlDbFactory.createParam(cunt++, TTools.strMax(customer.getFieldStringValue("NIP"), 20)));
            updateParams.add(TSqlDbFactory.createParam(cunt++, TTools.strMax(customer.getFieldStringValue("PhoneNumber"), 20)));
            updateParams.add(TSqlDbFactory.createParam(cunt++, ""));


            // DiscountLevel
            if (customer.hasField("DiscountLevel") && (customer.getFieldIntegerValue("DiscountLevel") != null)) {
                updateParams.add(TSqlDbFactory.createParam(cunt++, customer.getFieldIntegerValue("DiscountLevel")));// "DiscountLevel"
            }
            else {
                // Without a DiscountLevel, LevelNumber is written as an SQL NULL of integer type.
                updateParams.add(TSqlDbFactory.createNullParam(cunt++, ParamType.INTEGER));// "DiscountLevel"
            }

            // LoyaltyPoints
            if (addLoyalityPoints) {
                updateParams.add(TSqlDbFactory.createParam(cunt++, customer.getFieldBigDecimalValue("LoyaltyPoints")));// "LoyaltyPoints"
            }

            // DiscountRate
            if (addDiscountRate) {
                updateParams.add(TSqlDbFactory.createParam(cunt++, customer.getFieldBigDecimalValue("DiscountRate")));// "DiscountRate"
            }

            // When a role field is absent, isRetailCustomer defaults to 1 and the other three to
            // 0, the same defaults the read converters use.
            if (addRoles) {
                if (customer.hasField("isRetailCustomer"))
                    updateParams
                        .add(TSqlDbFactory.createParam(cunt++, (customer.getFieldBooleanValue("isRetailCustomer") ? 1 : 0)));
                else
                    updateParams.add(TSqlDbFactory.createParam(cunt++, 1));
                if (customer.hasField("isCustomer"))
                    updateParams.add(TSqlDbFactory.createParam(cunt++, (customer.getFieldBooleanValue("isCustomer") ? 1 : 0)));
                else
                    updateParams.add(TSqlDbFactory.createParam(cunt++, 0));
                if (customer.hasField("isManufacturer"))
                    updateParams.add(TSqlDbFactory.createParam(cunt++, (customer.getFieldBooleanValue("isManufacturer") ? 1 : 0)));
                else
                    updateParams.add(TSqlDbFactory.createParam(cunt++, 0));
                if (customer.hasField("isSupplier"))
                    updateParams.add(TSqlDbFactory.createParam(cunt++, (customer.getFieldBooleanValue("isSupplier") ? 1 : 0)));
                else
                    updateParams.add(TSqlDbFactory.createParam(cunt++, 0));
            }

            if (addRetailTypes) {
                if (customer.hasField("isShop"))
                    updateParams.add(TSqlDbFactory.createParam(cunt++, (customer.getFieldBooleanValue("isShop") ? 1 : 0)));
                else
                    updateParams.add(TSqlDbFactory.createParam(cunt++, 0));

                if (customer.hasField("isCentralStore"))
                    updateParams.add(TSqlDbFactory.createParam(cunt++, (customer.getFieldBooleanValue("isCentralStore") ? 1 : 0)));
                else
                    updateParams.add(TSqlDbFactory.createParam(cunt++, 0));
            }

            // AbbrevName is limited to 40 characters and written empty when absent.
            // DefaultPaymentForm becomes an integer NULL when absent.
            if (addAbbrevName) {
                if (customer.hasField("AbbrevName") && (customer.getFieldStringValue("AbbrevName") != null)) {
                    updateParams.add(TSqlDbFactory.createParam(cunt++, TTools.strMax(customer.getFieldStringValue("AbbrevName"),40)));
                } else {
                    updateParams.add(TSqlDbFactory.createParam(cunt++, ""));
                }
                
                if (customer.hasField("DefaultPaymentForm") && (customer.getFieldIntegerValue("DefaultPaymentForm") != null)) { 
                    updateParams.add(TSqlDbFactory.createParam(cunt++, customer.getFieldIntegerValue("DefaultPaymentForm")));
                } else {
                    updateParams.add(TSqlDbFactory.createNullParam(cunt++, ParamType.INTEGER));
                }
                
              }
            
            // Price level defaults to 1 and payment term to 0 when absent. These two are the last
            // parameters, and callers append Creation, LastUpdate, ExternalId or CustomerId after
            // them.
            if (customer.hasField("DefaultPriceLevel") && (customer.getFieldIntegerValue("DefaultPriceLevel") != null)) { 
                updateParams.add(TSqlDbFactory.createParam(cunt++, customer.getFieldIntegerValue("DefaultPriceLevel")));
              } else {
                updateParams.add(TSqlDbFactory.createParam(cunt++, new Integer(1)));
              }

            if (customer.hasField("DefaultPaymentTerm") && (customer.getFieldIntegerValue("DefaultPaymentTerm") != null)) { 
                updateParams.add(TSqlDbFactory.createParam(cunt++, customer.getFieldIntegerValue("DefaultPaymentTerm")));
              } else {
                updateParams.add(TSqlDbFactory.createParam(cunt, new Integer(0)));
              }
        } catch (UdrException ue) {
            System.out.println(ue);
            throw ue;
        }

        // The returned list is new on each call, so callers can append their trailing parameters
        // to it.
        return updateParams;
    }

    /**
     * This statement and the next two address a single card by owner and code; the permanent
     * delete below addresses a card by CustomerCardId.
     */
    private static String deleteSingleCardQuery() {
        return "UPDATE CustomerCard SET  IsActive=0 WHERE CustomerId=? and CardCode=?";
    }

    private static String completDeleteSingleCardQuery() {
        return " delete from CustomerCard where CustomerCardId=?";
    }

    private static String suspendSingleCardQuery() {
        return "UPDATE CustomerCard SET  IsSuspended=0 WHERE CustomerId=? and CardCode=?";
    }

    private static String restoreSingleCardQuery() {
        return "UPDATE CustomerCard SET  IsSuspended=1 WHERE CustomerId=? and CardCode=?";
    }

    /**
     * For both card inserts the parameter order is IsActive, CardCode, CardType, ValidFrom,
     * ValidUntil, CustomerId, IsSuspended. CustomerCardId comes eighth in the explicit-id form and
     * in the WHERE clause of updateCardQueryWithId.
     */
    private static String insertCardQuery() {
        return "INSERT INTO CustomerCard(IsActive,CardCode,CardType,ValidFrom,ValidUntil,CustomerId,IsSuspended) VALUES(?,?,?,?,?,?,?)";
    }

    private static String insertCardQueryWithId() {
        return "INSERT INTO CustomerCard(IsActive,CardCode,CardType,ValidFrom,ValidUntil,CustomerId,IsSuspended,CustomerCardId) VALUES(?,?,?,?,?,?,?,?)";
    }

    private static String updateCardQueryWithId() {
        return "UPDATE CustomerCard SET IsActive=?,CardCode=?,CardType=?,ValidFrom=?,ValidUntil=?, CustomerId=?,IsSuspended=? where CustomerCardId=?";
    }

    /**
     * INSERT that binds ExternalId as its last parameter, after the optional groups, the price
     * level and the payment term. Creation and LastUpdate come from the server. Example, version
     * 18 without points or rate: addParams fills 1 to 22, and ExternalId binds at 23.
     */
    private static String insertWithExtIdQuery(boolean addLoyalityPoints, boolean addDiscountRate, boolean addRoles, boolean addRetailTypes, boolean addAbbrevName, boolean hasLastUpdate) {
        String valuesForInsert = "";
        String questionMarkes = "";

        if (addLoyalityPoints) {
            valuesForInsert += " LoyaltyPoints, ";
            questionMarkes += " ?, ";
        }

        if (addDiscountRate) {
            valuesForInsert += " DiscountRate, ";
            questionMarkes += " ?, ";
        }

        if (addRoles) {
            valuesForInsert += "isRetailCustomer, isCustomer, isManufacturer, isSupplier,";
            questionMarkes += "? ,? ,? ,?, ";
        }

        if (addRetailTypes) {
            valuesForInsert += "isShop, isCentralStore, ";
            questionMarkes += "? ,? , ";
        }

        if (addAbbrevName) {
            valuesForInsert += "AbbrevName, DefaultPaymentForm, ";
            questionMarkes += "? ,? , ";
        }

        // SyncLastUpdate is filled with GETDATE() and binds no parameter, so it does not shift the
        // numbering.
        if (hasLastUpdate) {
            valuesForInsert += " SyncLastUpdate, ";
            questionMarkes += " GETDATE(), ";
        }


        valuesForInsert += "DefaultPriceLevel, ";
        questionMarkes += "?, ";
        
        valuesForInsert += "DefaultPaymentTerm, ";
        questionMarkes += "?, ";
        
        return "INSERT INTO Customer(IsActive,Name,Town,PostalCode,Street,House,BankName,BankAccount,Nip,Phone,Email,LevelNumber,"
            + valuesForInsert
            + "ExternalId,Creation,LastUpdate) "
            + "VALUES(?,?,?,"
            + "?,?,?,"
            + "?,?,?,"
            + "?,?,?,"
            + questionMarkes
            + "?,getdate(),getdate())";
    }

    /**
     * UPDATE keyed by ExternalId that binds the id twice: once in the row filter, and once in the
     * subquery that limits the change to the highest CustomerId with that ExternalId. Only one row
     * changes when several share the id. dataExchangeCustomerWrite appends the two copies right
     * after addParams.
     */
    private static String updateExtIdQuery(boolean addLoyalityPoints, boolean addDiscountRate, boolean addRoles, boolean addRetailTypes, boolean addAbbrevName, boolean hasLastUpdate) {

        String otherParams = "UPDATE Customer SET IsActive=?,Name=?,Town=?,PostalCode=?,Street=?,House=?,BankName=?,BankAccount=?,Nip=?,Phone=?,Email=?,LevelNumber=?";

        if (addLoyalityPoints) {
            otherParams += ",LoyaltyPoints=? ";
        }

        if (addDiscountRate) {
            otherParams = otherParams + ",DiscountRate=? ";
        }
        if (addRoles) {
            otherParams += ",isRetailCustomer = ?  ,isCustomer= ? ,isManufacturer= ? ,isSupplier = ? ";
        }
        if (addRetailTypes) {
            otherParams += " ,isShop = ? ,isCentralStore = ?  ";
        }
        if (addAbbrevName) {
            otherParams += " ,AbbrevName = ? ,DefaultPaymentForm  = ?  ";
        }
        if (hasLastUpdate) {
            otherParams += " ,SyncLastUpdate = GETDATE() ";
        }
        otherParams += ", DefaultPriceLevel=?";
        otherParams += ",DefaultPaymentTerm=?";
        // The two ExternalId placeholders come last, after price level and payment term.
        otherParams += ", LastUpdate=getdate() WHERE ExternalId=? and CustomerId = (select MAX(customerId) from Customer where Externalid=?)";
        return otherParams;

    }

    /**
     * Unlike getIsExternalCustomer below, which also matches inactive rows, this probe matches
     * only active customers.
     */
    private static String getIsExtCustomer() {
        return "Select 1 from Customer WHERE ExternalId=? and IsActive=1";
    }

    private static String getIsExternalCustomer() {
        return "Select 1 as Ret from Customer where ExternalId=:externalId";
    }

    private static String getIsExtCustomerCard() {
        return "Select 1 from CustomerCard WHERE CustomerId=? and CardCode=?";
    }

    /**
     * IsActive is bound as parameter 1 (callers pass 0) and the external id as parameter 2. Every
     * row with that ExternalId is affected, not only the newest.
     */
    private static String deleteWithExtIdQuery(boolean hasSyncLastUpdate) {
        String updateSyncLastUpdate = "";
        if (hasSyncLastUpdate) {
            updateSyncLastUpdate = ", SyncLastUpdate = GETDATE() ";
        }
        return "UPDATE Customer SET IsActive = ?, LastUpdate = GETDATE()" + updateSyncLastUpdate + " WHERE externalid = ? ";
    }

    /**
     * Reactivates by CustomerId using a named parameter and refreshes LastUpdate, so the
     * incremental reads pick the customer up again.
     */
    private static String restoreCustomerQuery() {
        return "UPDATE Customer SET  IsActive=1, LastUpdate = getdate() WHERE customerId=:customerId ";
    }

    // ============= DATA EXCHANGE METHODS =======================

    /**
     * Dodanie lub aktualizacja klienta na podstawie externalId
     *
     * @param customer
     * @param dbRes
     * @param releaseResource
     * @throws ESqlDbException
     */
    public static void dataExchangeCustomerWrite(
        UdrStruct customer,
        ISqlDbResource dbRes,
        String comments,
        boolean releaseResource, IUdrIdFactory external, VersionOfDatabase version) throws ESqlDbException {

        // Upserts a customer inside one transaction, then rebuilds its cards and updates its
        // descriptions. With an external id, a probe on ExternalId (active or not) chooses between
        // insert and update; without one, a new customer is inserted. The customer is then reread
        // by external id, and that reloaded struct supplies the CustomerId for all card and
        // description writes.
        try {

            // ----------------------------------------------
            locStartTransaction(dbRes);
            int customerId = -1;
            try {

                ArrayList<ISqlDbStatementParam> updateParams = new ArrayList<ISqlDbStatementParam>();
                // --------------- Define Version ----------------------


                boolean addLoyalityPoints = (customer.hasField("LoyaltyPoints")
                    && customer.getFieldBigDecimalValue("LoyaltyPoints") != null && (version
                        .getNumberVersion() >= 10));


                boolean addDiscountRate = (customer.hasField("DiscountRate")
                    && customer.getFieldBigDecimalValue("DiscountRate") != null && (version
                        .getNumberVersion() >= 12));

                // cntParams0 is the first free index after addParams, counted as in customerWrite:
                // 15 as the base, 16 with loyalty points, one more with a rate, plus 4, 2 and 2
                // for the version groups. SyncLastUpdate, above version 28, needs no index because
                // the query fills it with GETDATE().
                int cntParams0 = addLoyalityPoints ? 16 : 15;
                if (addDiscountRate)
                    cntParams0++;
                boolean addRoles = (version.getNumberVersion() >= 12);

                boolean addRetailTypes = (version.getNumberVersion() >= 14);

                boolean addAbbrevName = (version.getNumberVersion() >= 18);
                // ___________
                boolean hasLastUpdate = (version.getNumberVersion() > 28);

                if (addRoles)
                    cntParams0 = cntParams0 + 4; // for number of added fields
                if (addRetailTypes)
                    cntParams0 = cntParams0 + 2; // for number of added fields
                if (addAbbrevName)
                    cntParams0 = cntParams0 + 2; // for number of added fields
                String udrCustomerId = customer.getFieldStringValue("CustomerExtId");
                // Both a null and an empty external id lead to a plain insert without an
                // ExternalId.
                if (udrCustomerId != null && !udrCustomerId.equals("")) {
                    int cntActiveSalesTocken = 1;
                    boolean aucardExists = false;

                    // The probe uses readStructOrNull, so a null result and a failing read both
                    // lead to an insert.
                    try {
                        ArrayList<ISqlDbStatementParam> params =  new ArrayList();
                        params.add(TSqlDbNamedFactory.createParam("externalId", customer.getFieldStringValue("CustomerExtId")));
                        UdrStruct aStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, getIsExternalCustomer(), params, TSqlDbNamedFactory.createOneIntUdrRowConverter("Ret", "Ret"), false);

                        if (aStruct == null) {
                            aucardExists = false;
                        }
                        else {
                            aucardExists = true;
                        }
                        
                    }
                    catch (ESqlDbException e) {
                        aucardExists = false;
                    }

                    // ExternalId binds at cntParams0 for both statements. The update appends it
                    // once more, at cntParams0+1, for the MAX(customerId) subquery.
                    updateParams = addParams(customer, addLoyalityPoints, addDiscountRate, addRoles, addRetailTypes, addAbbrevName);
                    // custom for external software
                    updateParams.add(TSqlDbFactory.createParam(cntParams0++, customer.getFieldStringValue("CustomerExtId")));

                    // An insert adds a new row carrying the external id; existing rows are never
                    // touched on this path.
                    if (aucardExists == false) {
                        // insert new Customer
                        String writeQuery = insertWithExtIdQuery(
                            addLoyalityPoints,
                            addDiscountRate,
                            addRoles,
                            addRetailTypes,
                            addAbbrevName,
                            hasLastUpdate);

                        TSqlDbFactory.write(dbRes, writeQuery, updateParams, "", false);
                    }
                    else {
                        // update existing Customer
                        updateParams.add(TSqlDbFactory.createParam(cntParams0++, customer.getFieldStringValue("CustomerExtId")));
                        // The update changes only the highest-numbered row with this ExternalId,
                        // the same row customerReadByExtId loads afterwards.
                        String updateQuery = updateExtIdQuery(
                            addLoyalityPoints,
                            addDiscountRate,
                            addRoles,
                            addRetailTypes,
                            addAbbrevName,
                            hasLastUpdate);
                        TSqlDbFactory.write(dbRes, updateQuery, updateParams, "", false);
                    }

                }
                else {
                    // dla kontrahentów bez extId
                    updateParams = addParams(customer, addLoyalityPoints, addDiscountRate, addRoles, addRetailTypes, addAbbrevName);

                    // Insert new customer
                    customerId = TSqlDbFactory.write(dbRes, insertNowDateQuery(addLoyalityPoints, addDiscountRate, addRoles, addRetailTypes, addAbbrevName),
                        updateParams,
                        comments,
                        false);

                    // UPDATE CustomerId in the customer structure
                    TBasicUdrStruct customerIdStruct = new TBasicUdrStruct();
                    customerIdStruct.addIdentifierValue("CustomerId", external.createFromInt(customerId));
                    customer = UdrFactory.combineUdrStruct(customer, customerIdStruct);
                }
                // Cards of every inactive customer are purged before reconciliation. The reload by
                // external id then supplies the customer whose id is used from here on.
                updateOldCards(udrCustomerId, dbRes, external, false);
                UdrStruct loadedCustomer = customerReadByExtId(udrCustomerId, dbRes, external, version);
                int idOfCustomer = external.getIntFromId(loadedCustomer.getFieldIdentifierValue("CustomerId"));

                // Card reconciliation makes two passes over the incoming Cards list. The first
                // pass permanently deletes every stored card of this customer that is deactivated,
                // or whose code matches no incoming code ignoring case. The second pass rereads
                // the remaining cards. For each incoming card it updates when ValidFrom,
                // ValidUntil or CardType differ, inserts when no active stored card has the code,
                // and otherwise writes nothing.
                if (customer.hasField("Cards")) {
                    UdrTable cards = customer.getFieldTableValue("Cards");
                    UdrTable cardsFromBase = customerCardReadByCustomerId(idOfCustomer, dbRes, false);

                    // delete cards that are not present in the incoming data
                    for (int j = 0; j < cardsFromBase.getCount(); j++) {
                        // aucardExists starts true and flips to false on a match, so true here
                        // means the stored card is to be deleted.
                        boolean aucardExists = true;
                        UdrStruct aStr = (UdrStruct)cardsFromBase.getValue(j);

                        for (int i = 0; i < cards.getCount(); i++) {
                            UdrStruct aIncomingStr = (UdrStruct)cards.getValue(i);
                            // The stored card must be live; a deactivated card with a matching
                            // code is still deleted.
                            if (aStr.getFieldStringValue("CardCode").equalsIgnoreCase(aIncomingStr.getFieldStringValue("CardCode"))
                                && !aStr.getFieldBooleanValue("IsDeleted"))
                                aucardExists = false;
                        }

                        updateParams = new ArrayList<ISqlDbStatementParam>();
                        if (aucardExists) {
                            // The delete uses CustomerCardId, converted through the static id
                            // factory.
                            updateParams.add(TSqlDbFactory.createParam(1,
                                locIdFactory.getIntFromId(aStr.getFieldIdentifierValue("customercardid"))));
                            TSqlDbFactory.write(dbRes, completDeleteSingleCardQuery(), updateParams, "", false);
                        }
                    }

                    // The reread makes the comparison below see only the cards that survived the
                    // purge.
                    cardsFromBase = customerCardReadByCustomerId(idOfCustomer, dbRes, false);

                    for (int i = 0; i < cards.getCount(); i++) {
                        int updateCard = 0; // 0 nic, 1 update, 2 insert
                        boolean cardFound = false;
                        UdrStruct aIncomingStr = (UdrStruct)cards.getValue(i);

                        // POROWNANIE ZMIAN

                        // szukanie czy taki sam crdCode
                        for (int j = 0; j < cardsFromBase.getCount(); j++) {
                            UdrStruct aStr = (UdrStruct)cardsFromBase.getValue(j);

                            if (aStr.getFieldStringValue("CardCode").equalsIgnoreCase(aIncomingStr.getFieldStringValue("CardCode"))
                                && !aStr.getFieldBooleanValue("IsDeleted")) {
                                // The incoming card must carry ValidFrom, ValidUntil and CardType.
                                // ValidUntil is compared with the stored Date field, which the
                                // card converter fills from ValidUntil. Example: same code and
                                // dates but CardType 2 against a stored 1 selects an update.
                                cardFound = true;

                                // nalezy porównać czy zostal zmieniony ValidFrom
                                if (aIncomingStr.getFieldDateValue("ValidFrom").compareTo(aStr.getFieldDateValue("ValidFrom")) != 0) {
                                    updateCard = 1;
                                }
                                else
                                    // nalezy porównać czy zostal zmieniony ValidUntil
                                    if (aIncomingStr.getFieldDateValue("ValidUntil")
                                        .compareTo(aStr.getFieldDateValue("Date")) != 0) {
                                        updateCard = 1;
                                    }
                                    else if ((aIncomingStr.getFieldIntegerValue("CardType")
                                        .intValue()) != (aStr.getFieldIntegerValue("CardType").intValue())) {
                                        updateCard = 1;
                                    }
                            }
                        }

                        // No active stored card with this code exists, so the card is inserted.
                        if (!cardFound)
                            updateCard = 2;


                        updateParams = new ArrayList<ISqlDbStatementParam>();

                        switch (updateCard) {
                            case 0:
                                break; // do nothing

                            // The update goes through updateCardQuery, which matches by CardCode;
                            // CustomerId is taken from the reloaded customer.
                            case 1: {

                                // update existing Card
                                updateParams = addParamsUpdateCard(aIncomingStr, loadedCustomer);

                                TSqlDbFactory.write(dbRes, updateCardQuery(), updateParams, "", false);
                                break;
                            }

                            // The insert binds the card columns from addParamsCard, and the
                            // database generates CustomerCardId.
                            case 2: {


                                // insert new Card
                                updateParams = addParamsCard(aIncomingStr, loadedCustomer);



                                TSqlDbFactory.write(dbRes, insertCardQuery(), updateParams, "", false);
                                break;
                            }
                        }
                    }
                }

                // description type 2 - car driver names, 1 - license plates
                dataExchangeUpdatePetrolInfo(idOfCustomer, 2, loadedCustomer, customer, version, dbRes);
                // Driver names (type 2) and plates (type 1) are written for the reloaded
                // customer's id within the same transaction.
                dataExchangeUpdatePetrolInfo(idOfCustomer, 1, loadedCustomer, customer, version, dbRes);
            }
            catch (UdrException ue) {
                throw new ESqlDbException("Dataexchange - Błąd przy dodaniu lub aktualizacji klienta", ue);
            }
            locCommitTransaction(dbRes);
        } catch (SqlDbNoneTransactionException me) {
            // A transaction that could not be started is wrapped and rethrown without a rollback.
            throw new ESqlDbException("Dataexchange - Błąd przy dodaniu lub aktualizacji klienta - mie mozna rozpocząć tranzakcji", me);
        } catch (ESqlDbException e) {
            // Any database failure during the work rolls back the whole upsert, including cards
            // and descriptions.
            locRollbackTransaction(dbRes);
            throw new ESqlDbException("Dataexchange - Błąd przy dodaniu lub aktualizacji klienta" + e.getMessage(), e);
        } finally {
            if (releaseResource)
                dbRes.release();
        }

    }

    /**
     * descType 1 maps to LicensePlates and any other value to CarDriverNames. The incoming value
     * is read as one string, while the stored list comes from the reloaded customer's table.
     */
    private static void dataExchangeUpdatePetrolInfo(int idOfCustomer, int descType, UdrStruct loadedCustomer, UdrStruct customer, VersionOfDatabase version, ISqlDbResource dbRes) throws ESqlDbException {
        String descLabel = descType == 1 ? "LicensePlates" : "CarDriverNames";

        if (customer.hasField(descLabel) && version.getNumberVersion() >= 24) {
            UdrTable plateNumbersUdr = UdrGetter.getFieldAsTab(loadedCustomer, descLabel);
            String descValue = UdrGetter.getFieldAsString(customer, descLabel);

            // A write happens when the incoming string is non-empty, or when it is empty but the
            // stored list has entries, which clears it. When both sides are empty, nothing is
            // written. Example: stored AB1 with an empty incoming value leads to a write of the
            // empty string.
            if ((descValue.length() > 0) || (descValue.length() == 0 && plateNumbersUdr.getCount() > 0)) {
                TDbLibCustomerDescription.write(dbRes, idOfCustomer, descType, descValue, true, false);
            }
        }
    }

    /**
     * Soft-deletes the customer found by external id, together with all its cards, in one
     * transaction. A customer that cannot be read fails the operation, which rolls back and
     * rethrows.
     */
    public static void dataExchangeCustomerDelete(
        String identifier,
        ISqlDbResource dbRes,
        boolean releaseResource, IUdrIdFactory external, VersionOfDatabase version) throws ESqlDbException {
        try {
            // start transaction
            locStartTransaction(dbRes);
            // SyncLastUpdate is stamped only on schemas above version 28.
            boolean hasLastUpdate = version.getNumberVersion() > 28;
            try {

                // The id comes from the highest-numbered row with this external id, so only that
                // row and its cards are deactivated.
                UdrStruct aStruct = customerReadByExtId(identifier, dbRes, external, version);
                TSqlDbFactory.write(dbRes, deleteCardQuery(),
                    TSqlDbFactory.createOneIntIdParamList(aStruct.getFieldIdentifierValue("CustomerId"), external), "",
                    false);

                // .. and deactivate the customer
                TSqlDbFactory.write(dbRes, deleteQuery(hasLastUpdate),
                    TSqlDbFactory.createOneIntIdParamList(aStruct.getFieldIdentifierValue("CustomerId"), external), "",
                    false);

            }
            catch (UdrException ue) {
                locRollbackTransaction(dbRes);
                throw new ESqlDbException("DataExchange - błąd przy usuwaniu klienta o extid = " + identifier + ue.getMessage(), ue);
            }

            catch (ESqlDbException ue) {
                locRollbackTransaction(dbRes);
                throw new ESqlDbException("DataExchange - błąd przy usuwaniu klienta o extid = " + identifier + ue.getMessage(), ue);
            }

            locCommitTransaction(dbRes);

        } catch (SqlDbNoneTransactionException me) {
            throw new ESqlDbException("DataExchange - błąd przy usuwaniu klienta o extid = " + identifier, me);
        }

        finally {
            if (releaseResource)
                dbRes.release();
        }
    }

    /**
     * Deactivates, in a single statement, every customer that has any ExternalId; customers
     * without one are left untouched. No transaction is opened here, and the release flag is
     * passed to the write.
     */
    public static void dataExchangeCustomerDeleteAll(
        ISqlDbResource dbRes,
        VersionOfDatabase version,
        boolean releaseResource) throws ESqlDbException {

        boolean hasLastUpdate = version.getNumberVersion() > 28;
        String updateSyncLastUpdate = "";
        if (hasLastUpdate) {
            updateSyncLastUpdate = ", SyncLastUpdate = GETDATE() ";
        }
        // SyncLastUpdate is stamped only when the schema has it.
        String query = "UPDATE Customer SET  IsActive = 0, LastUpdate = GETDATE() " + updateSyncLastUpdate + " WHERE Externalid IS NOT NULL";
        try {
            TSqlDbFactory.write(dbRes, query, TSqlDbFactory.createEmptyParamList(), "", releaseResource);
        }
        catch (ESqlDbException ue) {
            throw new ESqlDbException("DataExchange - błąd przy usuwaniu wszystkich klientów " + ue.getMessage(), ue);
        }
    }

    /**
     * Deactivates every active customer with an external id that is not in selectedCustomerExtId.
     * Example: with A, B and C active and B selected, A and C are deactivated. The transaction is
     * opened only when something remains to deactivate, and the first failing update rolls back
     * the earlier ones in the loop.
     */
    public static void dataExchangeCustomerDeleteAllWithoutSelected(ArrayList<String> selectedCustomerExtId,
        VersionOfDatabase version,
        ISqlDbResource dbRes,
        boolean releaseResource) throws ESqlDbException {
        boolean hasLastUpdate = version.getNumberVersion() > 28;
        try {
            // The second argument is false, so this read does not release the resource the loop
            // still needs.
            ArrayList<String> allActiveCustomer = getActiveCustomerWithExternalId(dbRes, false);
            // removeAll drops every occurrence of each selected id, so duplicates in the list are
            // removed as well.
            allActiveCustomer.removeAll(selectedCustomerExtId);
            if (allActiveCustomer.size() > 0) {
                dbRes.startTransaction();
                for (int i = 0; i < allActiveCustomer.size(); i++) {
                    try {
                        ArrayList<ISqlDbStatementParam> params = TSqlDbFactory.createEmptyParamList();
                        params.add(TSqlDbFactory.createParam(1, 0));
                        params.add(TSqlDbFactory.createParam(2, allActiveCustomer.get(i)));
                        TSqlDbFactory.write(dbRes, deleteWithExtIdQuery(hasLastUpdate), params, "", false);
                    }
                    catch (ESqlDbException ue) {
                        dbRes.rollbackTransaction();
                        throw new ESqlDbException(
                            "Błąd bazodanowy TDbLibCustomer.dataExchangeCustomerDeleteAllWithoutSelected  - nie można usunąć klienta" + ue.getMessage(),
                            ue);
                    }
                }
                dbRes.commitTransaction();
            }
        } catch (SqlDbOutOfResourcesException e) {
            throw new ESqlDbException(
                "Błąd bazodanowy TDbLibCustomer.dataExchangeCustomerDeleteAllWithoutSelected  - nie można rozpocząć tranzakcji" + e.getMessage(), e);
        } catch (SqlDbNoneTransactionException e) {
            throw new ESqlDbException(
                "Błąd bazodanowy TDbLibCustomer.dataExchangeCustomerDeleteAllWithoutSelected  - nie można rozpocząć tranzakcji" + e.getMessage(), e);
        } catch (SQLException e) {
            throw new ESqlDbException(
                "Błąd bazodanowy TDbLibCustomer.dataExchangeCustomerDeleteAllWithoutSelected  - nie można zatwierdzić tranzakcji" + e.getMessage(), e);
        }
        finally {
            if (releaseResource)
                dbRes.release();
        }
    }

    /**
     * Reactivates the customer and reads it back inside the same transaction, so the returned
     * struct shows the restored state. The resource is not released here.
     */
    public static UdrStruct restoreCustomer(UdrIdentifier customerId, ISqlDbResource dbRes, IUdrIdFactory external, VersionOfDatabase version)
    throws ESqlDbException {
        try {
            locStartTransaction(dbRes);

            ArrayList<ISqlDbStatementParam> params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("customerId", external.getIntFromId(customerId)));

            TSqlDbNamedFactory.write(dbRes,
                restoreCustomerQuery(),
                params,
                "",
                false);

            // The read passes false for release, keeping the resource open for the commit that
            // follows.
            UdrStruct customer = customerReadById(customerId, dbRes, false, external, version);

            locCommitTransaction(dbRes);

            return customer;
        } catch (SqlDbNoneTransactionException me) {
            locRollbackTransaction(dbRes);
            throw new ESqlDbException("Błąd transakcji podczas przywracania kontrahenta: " + me.getMessage(), me);
        } catch (ESqlDbException e) {
            locRollbackTransaction(dbRes);
            throw new ESqlDbException("Błąd podczas przywracania kontrahenta: " + e.getMessage(), e);
        } catch (UdrException ue) {
            locRollbackTransaction(dbRes);
            throw new ESqlDbException("Błąd podczas przywracania kontrahenta: " + ue.getMessage(), ue);
        }
    }

    /**
     * Collects the non-empty ExternalId of every active customer. In finally, the resource is
     * released only when useInTran is true.
     */
    public static ArrayList<String> getActiveCustomerWithExternalId(ISqlDbResource dbRes, boolean useInTran)
    throws ESqlDbException {
        try {
            String query = " select externalid from customer where isactive=? ";
            ArrayList<ISqlDbStatementParam> params = TSqlDbFactory.createEmptyParamList();
            params.add(TSqlDbFactory.createParam(1, 1));
            UdrClosableIterator customerIter =
                TSqlDbFactory.readIteratorWithRowConv(dbRes, query, params, null, false);
            ArrayList<String> externalids = new ArrayList<String>();

            while (customerIter.next()) {
                UdrStruct aRow = customerIter.getCurrentValue();

                String aEx = aRow.getFieldStringValue("externalid");
                // Null and empty ids are skipped, so customers without an external id never appear
                // in the list.
                if (aEx != null && aEx.length() > 0)
                    externalids.add(aEx);
            }
            customerIter.close();

            return externalids;
        } catch (ESqlDbException e) {
            throw new ESqlDbException("Błąd w funkcji getActiveCustomerWithExternalId " + e.getMessage(), e);
        } catch (UdrException ue) {
            throw new ESqlDbException("Błąd w funkcji getActiveCustomerWithExternalId " + ue.getMessage(), ue);
        }
        finally {
            if (useInTran)
                dbRes.release();
        }
    }

    /**
     * Attaches a card to the customer named by CustomerExtId. The customer read and the card probe
     * share one try block, so an ESqlDbException from either is treated as card not found and
     * leads to an insert. An existing card is updated by CardCode through updateCardQuery.
     */
    public static void dataExchangeCustomerAddCard(UdrStruct card,
        ISqlDbResource dbRes, boolean releaseResource, IUdrIdFactory external, VersionOfDatabase version) throws ESqlDbException {
        try {
            String extCustomerId = card.getFieldStringValue("CustomerExtId");
            UdrStruct customer = null;
            boolean edit = true;
            boolean aucardExists = false;
            try {


                customer = customerReadByExtId(extCustomerId, dbRes, external, version);
                ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
                params.add(TSqlDbFactory.createParam(1, external.getIntFromId(customer.getFieldIdentifierValue("CustomerId"))));
                params.add(TSqlDbFactory.createParam(2, card.getFieldStringValue("CardCode")));
                UdrStruct aStruct = TSqlDbFactory.readStructWithRowConv(dbRes, getIsExtCustomerCard(), params, TSqlDbFactory
                    .createEmptyUdrRowConverter(),
                    "",
                    false);

                aucardExists = true;
            }
            catch (ESqlDbException e) {
                aucardExists = false;
            }

            ArrayList<ISqlDbStatementParam> updateParams = new ArrayList<ISqlDbStatementParam>();

            // The card columns are bound from the card and the customer found above.
            updateParams = addParamsCard(card, customer);

            try {
                if (aucardExists == false) {
                    TSqlDbFactory.write(dbRes, insertCardQuery(), updateParams, "", releaseResource);
                }
                else {
                    updateParams.add(TSqlDbFactory.createParam(7, card.getFieldDateValue("ValidUntil")));
                    updateParams.add(TSqlDbFactory.createParam(8, card.getFieldStringValue("CardCode")));

                    TSqlDbFactory.write(dbRes, updateCardQuery(), updateParams, "", releaseResource);
                }
            }
            catch (ESqlDbException ue) {
                throw new ESqlDbException("DataExchange - Błąd w przy zapisie/modyfikacji karty klienta " + ue.getMessage(), ue);
            }

        } catch (UdrException ue) {

            throw new ESqlDbException("DataExchange - Błąd w przy zapisie/modyfikacji karty klienta " + ue.getMessage(), ue);
        }
    }

    public static void dataExchangeCustomerCardDelete(
        UdrStruct card,
        ISqlDbResource dbRes,
        boolean releaseResource,
        IUdrIdFactory external, VersionOfDatabase version) throws ESqlDbException {
        try {

            UdrStruct aStruct = null;
            UdrStruct cust = null;
            try {
                cust = customerReadByExtId(card.getFieldStringValue("CustomerExtId"), dbRes, external, version);
            }
            catch (ESqlDbException e) {
                cust = null;
            }

            // When the customer cannot be read, nothing is written and no error is raised.
            if (cust != null) {
                ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();

                params.add(TSqlDbFactory.createParam(1, external.getIntFromId(cust.getFieldIdentifierValue("CustomerId"))));
                params.add(TSqlDbFactory.createParam(2, card.getFieldStringValue("CardCode")));
                TSqlDbFactory.write(dbRes, deleteSingleCardQuery(), params, "", releaseResource);
            }
        }
        catch (ESqlDbException ue) {
            throw new ESqlDbException("DataExchange - błąd przy kasowaniu karty klienta" + ue.getMessage(), ue);
        } catch (UdrException ue) {

            throw new ESqlDbException("DataExchange - błąd przy kasowaniu karty klienta " + ue.getMessage(), ue);
        }
    }

    /**
     * Runs suspendSingleCardQuery for the customer found by external id and the card code. Unlike
     * delete and restore, a customer that cannot be read is reported as an error.
     */
    public static void dataExchangeCustomerCardSuspend(UdrStruct card,
        ISqlDbResource dbRes,
        boolean releaseResource,
        IUdrIdFactory external, VersionOfDatabase version) throws ESqlDbException {
        try {

            UdrStruct cust = customerReadByExtId(card.getFieldStringValue("CustomerExtId"), dbRes, external, version);

            ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();

            params.add(TSqlDbFactory.createParam(1, external.getIntFromId(cust.getFieldIdentifierValue("CustomerId"))));
            params.add(TSqlDbFactory.createParam(2, card.getFieldStringValue("CardCode")));
            TSqlDbFactory.write(dbRes, suspendSingleCardQuery(), params, "", releaseResource);
        }
        catch (ESqlDbException ue) {
            throw new ESqlDbException("DataExchange - błąd przy zawieszaniu karty klienta " + ue.getMessage(), ue);
        } catch (UdrException ue) {

            throw new ESqlDbException("DataExchange - błąd przy zawieszaniu karty klienta " + ue.getMessage(), ue);
        }

    }

    /**
     * Runs restoreSingleCardQuery for the customer and card code. A customer that cannot be read
     * is skipped without an error.
     */
    public static void dataExchangeCustomerCardRestore(UdrStruct card,
        ISqlDbResource dbRes,
        boolean releaseResource,
        IUdrIdFactory external, VersionOfDatabase version) throws ESqlDbException {
        try {

            UdrStruct aStruct = null;
            UdrStruct cust = null;
            try {
                cust = customerReadByExtId(card.getFieldStringValue("CustomerExtId"), dbRes, external, version);
            }
            catch (ESqlDbException e) {
                cust = null;
            }

            if (cust != null) { // sprawdzenie czy klient istnieje
                ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
                params.add(TSqlDbFactory.createParam(1, external.getIntFromId(cust.getFieldIdentifierValue("CustomerId"))));
                params.add(TSqlDbFactory.createParam(2, card.getFieldStringValue("CardCode")));
                TSqlDbFactory.write(dbRes, restoreSingleCardQuery(), params, "", releaseResource);
            }
        }
        catch (ESqlDbException ue) {
            throw new ESqlDbException("DataExchange - błąd przy przywracaniu karty klienta " + ue.getMessage(), ue);
        } catch (UdrException ue) {
            throw new ESqlDbException("DataExchange - błąd przy przywracaniu karty klienta " + ue.getMessage(), ue);
        }
    }

    /**
     * Stores CustomerExtId as ExternalId on the row identified by CustomerId, converted with the
     * static id factory, and refreshes LastUpdate.
     */
    public static void dataExchangeCustomerAddExternalId(UdrStruct customer, VersionOfDatabase dbVersion, ISqlDbResource dbRes, boolean releaseResource)
        throws ESqlDbException {
        try {
            ArrayList<ISqlDbStatementParam> params = new ArrayList();
            params.add(TSqlDbFactory.createParam(1, customer.getFieldStringValue("CustomerExtId")));
            params.add(TSqlDbFactory.createParam(2, getIdFactory().getIntFromId(customer.getFieldIdentifierValue("CustomerId"))));
            String lastUpdateField = "";
            // Above version 28, SyncLastUpdate is stamped as well.
            if (dbVersion.getNumberVersion() > 28)
                lastUpdateField = ",SyncLastUpdate = GETDATE()";

            // Only the optional assignment is spliced into the text; both values are bound as
            // parameters.
            String query = String.format("UPDATE Customer SET  Externalid = ? ,LastUpdate = GETDATE() %s WHERE CustomerId = ?", lastUpdateField);

            TSqlDbFactory.write(dbRes, query, params, "", false);
        }
        catch (ESqlDbException e) {
            throw new ESqlDbException(
                "Błąd w funkcji TSqlDbFactoryAPICustomer.dataExchangeCustomerAddExternalId   - dodanie klientowi zewnetrzego identyfikatora " + e.getMessage(),
                e);
        } catch (UdrException ue) {
            throw new ESqlDbException(
                "Błąd w funkcji TSqlDbFactoryAPICustomer.dataExchangeCustomerAddExternalId  - dodanie klientowi zewnetrzego identyfikatora " + ue.getMessage(),
                ue);
        } finally {
            if (releaseResource)
                dbRes.release();
        }
    }

    /**
     * Binds the eight parameters of updateCardQuery: IsActive 1, CardCode, CardType (0 when
     * absent), ValidFrom (current time when absent), CustomerId, Lock as IsSuspended 1 or 0,
     * ValidUntil (current time when absent), and CardCode again for the WHERE clause.
     */
    private static ArrayList<ISqlDbStatementParam> addParamsUpdateCard(UdrStruct card, UdrStruct customer) throws UdrException {
        ArrayList<ISqlDbStatementParam> updateParams;

        int cntCards = 0;

        updateParams = new ArrayList<ISqlDbStatementParam>();
        try {
            updateParams.add(TSqlDbFactory.createParam(++cntCards, 1)); // isActive

            updateParams.add(TSqlDbFactory.createParam(++cntCards, card.getFieldStringValue("CardCode")));// "CardCode";
            if (card.hasField("CardType")) {
                updateParams.add(TSqlDbFactory.createParam(++cntCards, card.getFieldIntegerValue("CardType")));
            }
            else {
                updateParams.add(TSqlDbFactory.createParam(++cntCards, 0));
            }

            if (card.hasField("ValidFrom")) {
                updateParams.add(TSqlDbFactory.createParam(++cntCards, card.getFieldDateValue("ValidFrom")));// "ValidFrom";
            }
            else {
                updateParams.add(TSqlDbFactory.createParam(++cntCards, new Date()));// "ValidFrom";
            }

            // The customer id is converted with the static id factory, so setIdFactory must have
            // been called.
            updateParams.add(TSqlDbFactory.createParam(++cntCards, getIdFactory().getIntFromId(customer.getFieldIdentifierValue("CustomerId"))));
            // cardlock - "IsSuspended"
            updateParams.add(TSqlDbFactory.createParam(++cntCards, (card.getFieldBooleanValue("Lock") ? 1 : 0)));

            if (card.hasField("ValidUntil")) {
                updateParams.add(TSqlDbFactory.createParam(++cntCards, card.getFieldDateValue("ValidUntil")));
            }
            else {
                updateParams.add(TSqlDbFactory.createParam(++cntCards, new Date()));
            }

            updateParams.add(TSqlDbFactory.createParam(++cntCards, card.getFieldStringValue("CardCode")));// CardCode
        }
        catch (UdrException ue) {
            System.out.println(ue);
            throw ue;
        }

        return updateParams;
    }

    /**
     * Binds the insertCardQuery parameters for a data-exchange card. Parameters 1 to 4 are as in
     * addParamsUpdateCard, 6 is the customer id through the static id factory, and 7 is the Lock
     * flag. Index 5 takes the end date from the Date, DateUntil and ValidUntil fields as present,
     * with the current time when DateUntil is missing.
     */
    private static ArrayList<ISqlDbStatementParam> addParamsCard(UdrStruct card, UdrStruct customer) throws UdrException {
        ArrayList<ISqlDbStatementParam> updateParams;

        int cntCards = 0;

        updateParams = new ArrayList<ISqlDbStatementParam>();

        try {

            updateParams.add(TSqlDbFactory.createParam(++cntCards, 1)); // isActive

            updateParams.add(TSqlDbFactory.createParam(++cntCards, card.getFieldStringValue("CardCode")));// "CardCode";
            if (card.hasField("CardType")) {
                updateParams.add(TSqlDbFactory.createParam(++cntCards, card.getFieldIntegerValue("CardType")));
            }
            else {
                updateParams.add(TSqlDbFactory.createParam(++cntCards, 0));
            }
            if (card.hasField("ValidFrom")) {
                updateParams.add(TSqlDbFactory.createParam(++cntCards, card.getFieldDateValue("ValidFrom")));
            }
            else {
                updateParams.add(TSqlDbFactory.createParam(++cntCards, new Date()));
            }// "ValidFrom";

            if (card.hasField("Date")) {
                updateParams.add(TSqlDbFactory.createParam(5, card.getFieldDateValue("Date")));
            }

            if (card.hasField("DateUntil")) {
                updateParams.add(TSqlDbFactory.createParam(5, card.getFieldDateValue("DateUntil")));
            }
            else {
                updateParams.add(TSqlDbFactory.createParam(5, new Date()));
            }

            if (card.hasField("ValidUntil")) {
                updateParams.add(TSqlDbFactory.createParam(5, card.getFieldDateValue("ValidUntil")));
            }

            updateParams.add(TSqlDbFactory.createParam(6, getIdFactory().getIntFromId(customer.getFieldIdentifierValue("CustomerId"))));
            // cardlock - "IsSuspended"
            updateParams.add(TSqlDbFactory.createParam(7, (card.getFieldBooleanValue("Lock") ? 1 : 0)));
        }
        catch (UdrException ue) {
            System.out.println(ue);
            throw ue;
        }

        return updateParams;
    }

    /**
     * Binds the seven card columns in insertCardQuery order for customerWrite. The end date comes
     * from the Date field, the name the read converters give ValidUntil. A missing CardType falls
     * back to 0, and a missing ValidFrom or Date to the current time.
     */
    private static ArrayList<ISqlDbStatementParam> addParamsCardFromCustomerWrite(UdrStruct card, UdrStruct customer, IUdrIdFactory externalId) throws UdrException {
        ArrayList<ISqlDbStatementParam> updateParams;

        int cntCards = 0;

        updateParams = new ArrayList<ISqlDbStatementParam>();
        try {
            updateParams.add(TSqlDbFactory.createParam(++cntCards, 1)); // isActive

            updateParams.add(TSqlDbFactory.createParam(++cntCards, card.getFieldStringValue("CardCode")));// "CardCode";
            if (card.hasField("CardType")) {
                updateParams.add(TSqlDbFactory.createParam(++cntCards, card.getFieldIntegerValue("CardType")));
            }
            else {
                updateParams.add(TSqlDbFactory.createParam(++cntCards, 0));
            }

            if (card.hasField("ValidFrom")) {
                updateParams.add(TSqlDbFactory.createParam(++cntCards, card.getFieldDateValue("ValidFrom")));// "ValidFrom";
            }
            else {
                updateParams.add(TSqlDbFactory.createParam(++cntCards, new Date()));// "ValidFrom";
            }

            if ((card.hasField("Date"))) {
                updateParams.add(TSqlDbFactory.createParam(++cntCards, card.getFieldDateValue("Date")));
            }
            else {
                updateParams.add(TSqlDbFactory.createParam(++cntCards, new Date()));
            }

            updateParams.add(TSqlDbFactory.createParam(++cntCards, externalId.getIntFromId(customer.getFieldIdentifierValue("CustomerId"))));
            // cardlock - "IsSuspended"
            updateParams.add(TSqlDbFactory.createParam(++cntCards, (card.getFieldBooleanValue("Lock") ? 1 : 0)));

        }
        catch (UdrException ue) {
            throw ue;
        }

        return updateParams;
    }

    /**
     * Returns an iterator of customer identifiers for this card code. The card must be active, not
     * suspended and valid at the current moment, and its customer must be active.
     */
    public static UdrClosableIterator getCustomerByCardNo(String cardCode, IUdrIdFactory external, ISqlDbResource dbRes, boolean releaseResource) throws ESqlDbException {
        try {
            String query = "SELECT C.customerid" +
                " FROM customercard CC" +
                " JOIN customer C ON (CC.customerid = C.customerid)" +
                " WHERE CC.isactive = :cardactive" +
                " AND C.isactive = :customeractive" +
                " AND CC.cardcode = :cardcode" +
                " AND CC.issuspended = 0 " +
                " AND CC.validFrom <= :validfrom" +
                " and CC.validuntil>= :validuntil";

            // One timestamp is bound to both bounds, so validity is inclusive at each end.
            IDateTime custTime = TDateTimeFactory.createDateTime();

            ArrayList<ISqlDbStatementParam> params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("cardcode", cardCode));
            params.add(TSqlDbNamedFactory.createParam("validfrom", custTime));
            params.add(TSqlDbNamedFactory.createParam("validuntil", custTime));
            params.add(TSqlDbNamedFactory.createParam("cardactive", 1));
            params.add(TSqlDbNamedFactory.createParam("customeractive", 1));

            return TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, query, params, new UdrRowConverter() {

                @Override
                public UdrColumnMap convertColumnMap(UdrColumnMap source) {
                    UdrColumnMap columnMap = UdrFactory.createColumnMap();
                    columnMap.put("customerid", TSqlDbFactory.createColumnMapItem(0, FieldType.INTEGER));

                    return columnMap;
                }

                @Override
                public Object[] convertRow(UdrColumnMap columns,
                    Object[] row) throws UdrException {
                    Object[] buffer = new Object[1];
                    // The id column becomes an identifier through the caller's factory, which the
                    // anonymous converter captures.
                    buffer[0] = external.createFromInt(UdrFactory.getValueAsInteger(row[columns.get("customerid").getColumnNumber()]));

                    return buffer;
                }
            }, false);

        } finally {
            if (releaseResource) {
                dbRes.release();
            }
        }
    }

    /**
     * Returns customer id for given NIP (TaxIdNumber)
     *
     * @param taxId
     * @param external
     * @param dbRes
     * @param releaseResource
     * @return UdrIdentifier customer id
     * @throws ESqlDbException
     */
    public static UdrIdentifier readCustomerIdByNip(String taxId, IUdrIdFactory external, ISqlDbResource dbRes, boolean releaseResource) throws ESqlDbException {
        // Matches the tax number both as given and with hyphens removed, so 12-34 also finds a row
        // stored as 1234. When no row matches, the factory's null identifier is returned instead
        // of null.
        try {
            String query = "SELECT CustomerId FROM Customer WHERE  Nip=:Nip1 OR Nip=:Nip2";

            ArrayList<ISqlDbStatementParam> params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("Nip1", taxId));
            params.add(TSqlDbNamedFactory.createParam("Nip2", taxId.replace("-", "")));

            UdrStruct table = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, query, params, new UdrRowConverter() {

                @Override
                public UdrColumnMap convertColumnMap(UdrColumnMap source) {
                    UdrColumnMap columnMap = UdrFactory.createColumnMap();
                    columnMap.put("customerid", TSqlDbFactory.createColumnMapItem(0, FieldType.IDENTIFIER));
                    return columnMap;
                }

                @Override
                public Object[] convertRow(UdrColumnMap columns,
                    Object[] row) throws UdrException {
                    Object[] buffer = new Object[1];
                    buffer[0] = external.createFromInt(UdrFactory.getValueAsInteger(row[columns.get("customerid").getColumnNumber()]));
                    return buffer;
                }
            }, false);

            if (table == null) {
                return external.createNullIdentifier();
            }
            return table.getFieldIdentifierValue("CustomerId");
        } catch (UdrException e) {
            e.printStackTrace();
            throw new ESqlDbException(e.getLocalizedMessage(), e);
        } finally {
            if (releaseResource) {
                dbRes.release();
            }
        }
    }

    public static void writeDiscountRateByCard(String cardCode, INumber discountRate,
        IUdrIdFactory external, VersionOfDatabase version,
        ISqlDbResource dbRes, boolean releaseResource)
        throws ESqlDbException {

        try {
            // Below version 12 the rate is not written at all.
            if (version.getNumberVersion() < VersionOfDatabase.TWELVE.getNumberVersion())
                return;
            UdrClosableIterator customers =
                TDbLibCustomer.getCustomerByCardNo(cardCode, external, dbRes, false);

            int cnt = 0;
            UdrIdentifier custId = null;
            /*
             *  aktualnie rabat w karcie o kodzie można przypisać tylko jednemu klientowi
             */
            while (customers.next()) {
                // The rate is written only when exactly one matching row comes back; zero or
                // several rows return without a write.
                cnt++;
                UdrStruct rowStruct = customers.getCurrentValue();
                custId = rowStruct.getFieldIdentifierValue("customerid");
            }

            customers.close();

            if (cnt != 1) {
                return;
            }


            int customerId = external.getIntFromId(custId);

            String writeQuery;

            // Sets the customer's own DiscountRate and refreshes LastUpdate, so the incremental
            // reads pick up the change.
            writeQuery = "UPDATE Customer SET discountrate = :drate" +
                " ,lastupdate = getdate()" +
                " WHERE customerid = :custid";
            ArrayList<ISqlDbStatementParam> params = TSqlDbNamedFactory.createEmptyParamList();

            params.add(TSqlDbNamedFactory.createParam("custid", customerId));
            params.add(TSqlDbNamedFactory.createParam("drate", discountRate.asBigDecimal()));
            TSqlDbNamedFactory.write(dbRes, writeQuery, params, "", false);

        } catch (ESqlDbException ue) {
            throw new ESqlDbException("Update rabatu na karcie klienta", ue);
        } catch (UdrException ue) {
            throw new ESqlDbException("Update rabatu na karcie klienta", ue);
        } finally {
            if (releaseResource)
                dbRes.release();
        }
    }

    /**
     * Turns an out-of-resources failure into SqlDbNoneTransactionException, the single type
     * callers catch for a transaction that could not be started.
     */
    private static void locStartTransaction(ISqlDbResource r) throws SqlDbNoneTransactionException {

        try {
            r.startTransaction();
        } catch (SqlDbOutOfResourcesException ors) {
            throw new SqlDbNoneTransactionException(ors.getMessage(), ors);
        }
    }

    /**
     * Commit errors are printed to the error stream and not rethrown to the caller.
     */
    private static void locCommitTransaction(ISqlDbResource r) {

        try {
            r.commitTransaction();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        } catch (SqlDbOutOfResourcesException ors) {
            ors.printStackTrace();
        }
    }

    /**
     * Rollback errors are also printed and swallowed, so the caller's own exception is the one
     * that propagates.
     */
    private static void locRollbackTransaction(ISqlDbResource r) {

        try {
            r.rollbackTransaction();
        } catch (SQLException se) {
            se.printStackTrace();
        } catch (SqlDbOutOfResourcesException ose) {
            ose.printStackTrace();
        }
    }


}
