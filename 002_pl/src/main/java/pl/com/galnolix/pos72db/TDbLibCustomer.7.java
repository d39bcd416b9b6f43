package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.ISqlDbStatementParam;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDbLibCustomer {
    private static IUdrIdFactory locIdFactory = null;

    /**
     * Builds the positional parameter list for a customer statement; the order of the adds must
     * match the placeholder order of the SQL it is bound to, because each value takes the next
     * index from NoParam, starting at 1.
     */
    private static ArrayList<ISqlDbStatementParam> addParams(UdrStruct arg_UdrStruct,
            boolean arg_IsLoyaltyPointsFilled,
            boolean arg_IsDiscountRateFilled) throws UdrException {

        // Incremented once per add, so every branch below must add exactly one parameter to keep
        // later indexes aligned; a branch that adds none or two shifts every following value into
        // the wrong column.
        int NoParam = 1;
        ArrayList<ISqlDbStatementParam> Params = new ArrayList<ISqlDbStatementParam>();

        try {
            // The stored value is the inverse of the flag: IsDeleted true becomes 0 and false
            // becomes 1, and a record without the field is stored as 1.
            if (arg_UdrStruct.hasField("IsDeleted") == true) {
                boolean TemIsDelete = arg_UdrStruct.getFieldBooleanValue("IsDeleted");
                Params.add(TSqlDbFactory.createParam(NoParam++, TemIsDelete ? 0 : 1));
            }
            else {
                Params.add(TSqlDbFactory.createParam(NoParam++, 1));
            }
            Params.add(TSqlDbFactory.createParam(NoParam++, TTools.strMax(arg_UdrStruct.getFieldStringValue("Name"), 255)));
            Params.add(TSqlDbFactory.createParam(NoParam++, TTools.strMax(arg_UdrStruct.getFieldStringValue("City"), 120)));
            Params.add(TSqlDbFactory.createParam(NoParam++, TTools.strMax(arg_UdrStruct.getFieldStringValue("ZIPCode"), 20)));
            Params.add(TSqlDbFactory.createParam(NoParam++, TTools.strMax(arg_UdrStruct.getFieldStringValue("Street"), 120)));
            Params.add(TSqlDbFactory.createParam(NoParam++, TTools.strMax(arg_UdrStruct.getFieldStringValue("House"), 20)));

            Params.add(TSqlDbFactory.createParam(NoParam++, TTools.strMax(arg_UdrStruct.getFieldStringValue("BankName"), 255)));
            Params.add(TSqlDbFactory.createParam(NoParam++, TTools.strMax(arg_UdrStruct.getFieldStringValue("BankAccount"), 40)));

            Params.add(TSqlDbFactory.createParam(NoParam++, TTools.strMax(arg_UdrStruct.getFieldStringValue("NIP"), 20)));

            Params.add(TSqlDbFactory.createParam(NoParam++, TTools.strMax(arg_UdrStruct.getFieldStringValue("PhoneNumber"), 20)));
            // A missing or null Email is sent as an empty string, not as SQL NULL, unlike
            // Apartment and the address fields below, which go as typed NULLs.
            if ((arg_UdrStruct.hasField("Email") == true)
                    && (arg_UdrStruct.getFieldObjectValue("Email") != null)) {
                Params.add(TSqlDbFactory.createParam(NoParam++, TTools.strMax(arg_UdrStruct.getFieldStringValue("Email"), 120)));
            }
            else {
                Params.add(TSqlDbFactory.createParam(NoParam++, ""));
            }

            // DiscountLevel has no default; when absent or null it is bound as an INTEGER NULL so
            // the column stays empty.
            if ((arg_UdrStruct.hasField("DiscountLevel") == true)
                    && (arg_UdrStruct.getFieldIntegerValue("DiscountLevel") != null)) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldIntegerValue("DiscountLevel")));
            }
            else {
                Params.add(TSqlDbFactory.createNullParam(NoParam++, ISqlDbStatementBaseParam.ParamType.INTEGER));
            }

            if ((arg_UdrStruct.hasField("Apartment") == true)
                    && (arg_UdrStruct.getFieldObjectValue("Apartment") != null)) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldStringValue("Apartment")));
            }
            else {
                Params.add(TSqlDbFactory.createNullParam(NoParam++, ISqlDbStatementBaseParam.ParamType.STRING));
            }

            if ((arg_UdrStruct.hasField("Powiat") == true)
                    && (arg_UdrStruct.getFieldObjectValue("Powiat") != null)) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldStringValue("Powiat")));
            }
            else {
                Params.add(TSqlDbFactory.createNullParam(NoParam++, ISqlDbStatementBaseParam.ParamType.STRING));
            }

            if ((arg_UdrStruct.hasField("Wojewodztwo") == true)
                    && (arg_UdrStruct.getFieldObjectValue("Wojewodztwo") != null)) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldStringValue("Wojewodztwo")));
            }
            else {
                Params.add(TSqlDbFactory.createNullParam(NoParam++, ISqlDbStatementBaseParam.ParamType.STRING));
            }

            if ((arg_UdrStruct.hasField("Gmina") == true)
                    && (arg_UdrStruct.getFieldObjectValue("Gmina") != null)) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldStringValue("Gmina")));
            }
            else {
                Params.add(TSqlDbFactory.createNullParam(NoParam++, ISqlDbStatementBaseParam.ParamType.STRING));
            }

            if ((arg_UdrStruct.hasField("Poczta") == true)
                    && (arg_UdrStruct.getFieldObjectValue("Poczta") != null)) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldStringValue("Poczta")));
            }
            else {
                Params.add(TSqlDbFactory.createNullParam(NoParam++, ISqlDbStatementBaseParam.ParamType.STRING));
            }

            // NameOnTransfer fields are checked only for presence, so a present field holding null
            // is passed straight to createParam.
            String locFieldName = "NameOnTransfer1";
            if (arg_UdrStruct.hasField(locFieldName) == true) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldStringValue(locFieldName)));
            }
            else {
                Params.add(TSqlDbFactory.createNullParam(NoParam++, ISqlDbStatementBaseParam.ParamType.STRING));
            }

            locFieldName = "NameOnTransfer2";
            if (arg_UdrStruct.hasField(locFieldName) == true) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldStringValue(locFieldName)));
            }
            else {
                Params.add(TSqlDbFactory.createNullParam(NoParam++, ISqlDbStatementBaseParam.ParamType.STRING));
            }

            // The LoyaltyPoints and DiscountRate parameters are added only when their flags are
            // set, so with both flags off every later parameter moves down by two; the SQL must
            // drop the matching placeholders under the same flags.
            if (arg_IsLoyaltyPointsFilled) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldBigDecimalValue("LoyaltyPoints")));
            }

            if (arg_IsDiscountRateFilled) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldBigDecimalValue("DiscountRate")));
            }

            // Typy kontrahenta
            locFieldName = "isRetailCustomer";
            // Only isRetailCustomer defaults to 1 when the field is absent; the other
            // customer-type flags default to 0.
            if (arg_UdrStruct.hasField(locFieldName) == true) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldBooleanValue(locFieldName) ? 1 : 0));
            }
            else {
                Params.add(TSqlDbFactory.createParam(NoParam++, 1));
            }

            locFieldName = "isCustomer";
            if (arg_UdrStruct.hasField(locFieldName) == true) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldBooleanValue(locFieldName) ? 1 : 0));
            }
            else {
                Params.add(TSqlDbFactory.createParam(NoParam++, 0));
            }

            locFieldName = "isManufacturer";
            if (arg_UdrStruct.hasField(locFieldName) == true) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldBooleanValue(locFieldName) ? 1 : 0));
            }
            else {
                Params.add(TSqlDbFactory.createParam(NoParam++, 0));
            }

            locFieldName = "isSupplier";
            if (arg_UdrStruct.hasField(locFieldName) == true) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldBooleanValue(locFieldName) ? 1 : 0));
            }
            else {
                Params.add(TSqlDbFactory.createParam(NoParam++, 0));
            }

            locFieldName = "isShop";
            if (arg_UdrStruct.hasField(locFieldName) == true) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldBooleanValue(locFieldName) ? 1 : 0));
            }
            else {
                Params.add(TSqlDbFactory.createParam(NoParam++, 0));
            }

            locFieldName = "isCentralStore";
            if (arg_UdrStruct.hasField(locFieldName) == true) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldBooleanValue(locFieldName) ? 1 : 0));
            }
            else {
                Params.add(TSqlDbFactory.createParam(NoParam++, 0));
            }

            locFieldName = "IsPerson";
            if ((arg_UdrStruct.hasField("isPerson") == true)
                    && (arg_UdrStruct.getFieldBooleanValue(locFieldName) != null)) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldBooleanValue(locFieldName) ? 1 : 0));
            }
            else {
                Params.add(TSqlDbFactory.createNullParam(NoParam++, ISqlDbStatementBaseParam.ParamType.INTEGER));
            }

            locFieldName = "AbbrevName";
            if ((arg_UdrStruct.hasField(locFieldName) == true)
                    && (arg_UdrStruct.getFieldStringValue(locFieldName) != null)) {
                Params.add(TSqlDbFactory.createParam(NoParam++, TTools.strMax(arg_UdrStruct.getFieldStringValue(locFieldName), 40)));
            }
            else {
                Params.add(TSqlDbFactory.createParam(NoParam++, ""));
            }

            locFieldName = "DefaultPaymentForm";
            if ((arg_UdrStruct.hasField(locFieldName) == true)
                    && (arg_UdrStruct.getFieldIntegerValue(locFieldName) != null)) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldIntegerValue(locFieldName)));
            }
            else {
                Params.add(TSqlDbFactory.createNullParam(NoParam++, ISqlDbStatementBaseParam.ParamType.INTEGER));
            }

            // A missing DefaultPriceLevel becomes 1 and a missing DefaultPaymentTerm becomes 0,
            // while a missing DefaultPaymentForm stays NULL.
            locFieldName = "DefaultPriceLevel";
            if ((arg_UdrStruct.hasField(locFieldName) == true)
                    && (arg_UdrStruct.getFieldIntegerValue(locFieldName) != null)) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldIntegerValue(locFieldName)));
            }
            else {
                Params.add(TSqlDbFactory.createParam(NoParam++, Integer.valueOf(1)));
            }

            locFieldName = "DefaultPaymentTerm";
            if ((arg_UdrStruct.hasField(locFieldName) == true)
                    && (arg_UdrStruct.getFieldIntegerValue(locFieldName) != null)) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldIntegerValue(locFieldName)));
            }
            else {
                Params.add(TSqlDbFactory.createParam(NoParam++, Integer.valueOf(0)));
            }

            // Kraj
            locFieldName = "countryid";
            // The country identifier is converted to its integer form through a fresh id factory
            // from TUdrIdFactory.
            if ((arg_UdrStruct.hasField(locFieldName) == true)
                    && (arg_UdrStruct.getFieldIdentifierValue(locFieldName) != null)) {
                Params.add(TSqlDbFactory.createParam(NoParam++, TUdrIdFactory.createIdFactory().getIntFromId(arg_UdrStruct.getFieldIdentifierValue(locFieldName))));
            }
            else {
                Params.add(TSqlDbFactory.createNullParam(NoParam++, ISqlDbStatementBaseParam.ParamType.INTEGER));
            }

            // numer sklepu
            locFieldName = "ShopNumber";
            // ShopNumber falls back to 0 when absent or null, so it is never bound as NULL.
            if ((arg_UdrStruct.hasField(locFieldName) == true)
                    && (arg_UdrStruct.getFieldIntegerValue(locFieldName) != null)) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldIntegerValue(locFieldName)));
            }
            else {
                Params.add(TSqlDbFactory.createParam(NoParam++, Integer.valueOf(0)));
            }

        }
        catch (UdrException ex) {
            ex.printStackTrace();
            throw ex;
        }

        return Params;

    }

    /**
     * Copies the record fields onto the given customer object. With arg_IsClearText set, the name,
     * address, phone, email and abbreviation fields are written as empty strings, while bank name,
     * bank account and NIP are still copied.
     */
    private static void customerUpdate(Pos72Customer arg_Customer,
            UdrStruct arg_UdrStruct,
            boolean arg_WithLoyaltyPoints,
            boolean arg_WithDiscountRate,
            boolean arg_IsClearText,
            ISqlDbResource arg_DbResource) throws UdrException {

        try {
            // Unlike addParams, a present but null IsDeleted is treated as absent here, and the
            // customer stays active (1).
            if ((arg_UdrStruct.hasField("IsDeleted") == true) && (arg_UdrStruct.getFieldObjectValue("IsDeleted") != null)) {
                boolean TemIsDelete = arg_UdrStruct.getFieldBooleanValue("IsDeleted");
                arg_Customer.setIsActive(TemIsDelete ? 0 : 1);
            }
            else {
                arg_Customer.setIsActive(1);
            }

            arg_Customer.setName(arg_IsClearText ? "" : TTools.strMax(arg_UdrStruct.getFieldStringValue("Name"), 255));
            arg_Customer.setTown(arg_IsClearText ? "" : TTools.strMax(arg_UdrStruct.getFieldStringValue("City"), 120));
            arg_Customer.setPostalCode(arg_IsClearText ? "" : TTools.strMax(arg_UdrStruct.getFieldStringValue("ZIPCode"), 20));
            arg_Customer.setStreet(arg_IsClearText ? "" : TTools.strMax(arg_UdrStruct.getFieldStringValue("Street"), 120));
            // House and Apartment are reset to empty strings when absent, so a previous value on
            // the object never survives.
            if (arg_UdrStruct.hasField("House"))
                arg_Customer.setHouse(arg_IsClearText ? "" : TTools.strMax(arg_UdrStruct.getFieldStringValue("House"), 120));
            else
                arg_Customer.setHouse("");
            if (arg_UdrStruct.hasField("Apartment"))
                arg_Customer.setApartment(arg_IsClearText ? "" : TTools.strMax(arg_UdrStruct.getFieldStringValue("Apartment"), 120));
            else
                arg_Customer.setApartment("");

            arg_Customer.setBankName(TTools.strMax(arg_UdrStruct.getFieldStringValue("BankName"), 255));
            // The address parts and phone are first cleared, then overwritten below only when the
            // record has the field; this keeps an absent field from leaving an old value in place.
            arg_Customer.setPoczta("");
            arg_Customer.setPowiat("");
            arg_Customer.setWojewodztwo("");
            arg_Customer.setGmina("");
            arg_Customer.setPhone("");

            if (arg_UdrStruct.hasField("Poczta"))
                arg_Customer.setPoczta(arg_IsClearText ? "" : TTools.strMax(arg_UdrStruct.getFieldStringValue("Poczta"), 255));
            if (arg_UdrStruct.hasField("Powiat"))
                arg_Customer.setPowiat(arg_IsClearText ? "" : TTools.strMax(arg_UdrStruct.getFieldStringValue("Powiat"), 255));
            if (arg_UdrStruct.hasField("Wojewodztwo"))
                arg_Customer.setWojewodztwo(arg_IsClearText ? "" : TTools.strMax(arg_UdrStruct.getFieldStringValue("Wojewodztwo"), 255));
            if (arg_UdrStruct.hasField("Gmina"))
                arg_Customer.setGmina(arg_IsClearText ? "" : TTools.strMax(arg_UdrStruct.getFieldStringValue("Gmina"), 255));

            arg_Customer.setPhone(arg_IsClearText ? "" : TTools.strMax(arg_UdrStruct.getFieldStringValue("PhoneNumber"), 20));

            arg_Customer.setBankAccount(TTools.strMax(arg_UdrStruct.getFieldStringValue("BankAccount"), 40));
            arg_Customer.setNip(TTools.strMax(arg_UdrStruct.getFieldStringValue("NIP"), 20));
            if ((arg_IsClearText == false) && (arg_UdrStruct.hasField("Email") == true) && (arg_UdrStruct.getFieldObjectValue("Email") != null)) {
                arg_Customer.setEmail(TTools.strMax(arg_UdrStruct.getFieldStringValue("Email"), 120));
            }
            else {
                arg_Customer.setEmail("");
            }

            if ((arg_UdrStruct.hasField("DiscountLevel") == true) && (arg_UdrStruct.getFieldIntegerValue("DiscountLevel") != null)) {
                arg_Customer.setLevelNumber(arg_UdrStruct.getFieldIntegerValue("DiscountLevel"));
            }
            else {
                arg_Customer.setLevelNumber(null);
            }

            // When the flags are off, LoyaltyPoints and DiscountRate on the object are left as
            // they were rather than cleared.
            if (arg_WithLoyaltyPoints) {
                arg_Customer.setLoyaltyPoints(TNumbersFactory.createNumber(arg_UdrStruct.getFieldBigDecimalValue("LoyaltyPoints")));
            }

            if (arg_WithDiscountRate) {
                arg_Customer.setDiscountRate(TNumbersFactory.createNumber(arg_UdrStruct.getFieldBigDecimalValue("DiscountRate")));
            }

            // Typy kontrahentów
            if (arg_UdrStruct.hasField("isRetailCustomer") == true) {
                boolean retailCustomer = arg_UdrStruct.getFieldBooleanValue("isRetailCustomer");
                arg_Customer.setIsRetailCustomer(retailCustomer ? 1 : 0);
            }
            else {
                arg_Customer.setIsRetailCustomer(1);
            }

            // Here a missing isCustomer defaults to 1, while addParams binds 0 for the same absent
            // field.
            if (arg_UdrStruct.hasField("isCustomer") == true) {
                boolean customer = arg_UdrStruct.getFieldBooleanValue("isCustomer");
                arg_Customer.setIsCustomer(customer ? 1 : 0);
            }
            else {
                arg_Customer.setIsCustomer(1);
            }

            if (arg_UdrStruct.hasField("isManufacturer")) {
                boolean manufacturer = arg_UdrStruct.getFieldBooleanValue("isManufacturer");
                arg_Customer.setIsManufacturer(manufacturer ? 1 : 0);
            }
            else {
                arg_Customer.setIsManufacturer(0);
            }

            if (arg_UdrStruct.hasField("isSupplier")) {
                boolean supplier = arg_UdrStruct.getFieldBooleanValue("isSupplier");
                arg_Customer.setIsSupplier(supplier ? 1 : 0);
            }
            else {
                arg_Customer.setIsSupplier(0);
            }

            if (arg_UdrStruct.hasField("isShop")) {
                boolean shop = arg_UdrStruct.getFieldBooleanValue("isShop");
                arg_Customer.setIsShop(shop ? 1 : 0);
            }
            else {
                arg_Customer.setIsShop(0);
            }

            if (arg_UdrStruct.hasField("isCentralStore")) {
                boolean centralStore = arg_UdrStruct.getFieldBooleanValue("isCentralStore");
                arg_Customer.setIsCentralStore(centralStore ? 1 : 0);
            }
            else {
                arg_Customer.setIsCentralStore(0);
            }

            String locFieldName = "AbbrevName";
            // In clear-text mode AbbrevName is always emptied, whatever the record holds.
            if (arg_IsClearText == false) {
                if ((arg_UdrStruct.hasField(locFieldName) == true) && (arg_UdrStruct.getFieldStringValue(locFieldName) != null)) {
                    arg_Customer.setAbbrevName(TTools.strMax(arg_UdrStruct.getFieldStringValue(locFieldName), 40));
                }
                else {
                    arg_Customer.setAbbrevName("");
                }
            }
            else {
                arg_Customer.setAbbrevName("");
            }

            locFieldName = "DefaultPaymentForm";
            if ((arg_UdrStruct.hasField(locFieldName) == true) && (arg_UdrStruct.getFieldIntegerValue(locFieldName) != null)) {
                arg_Customer.setDefaultPaymentForm(arg_UdrStruct.getFieldIntegerValue(locFieldName));
            }
            else {
                // A missing DefaultPaymentForm is stored as null, and a missing DefaultPriceLevel
                // as 1, matching the defaults used in addParams.
                arg_Customer.setDefaultPaymentForm(null);
            }

            locFieldName = "DefaultPriceLevel";
            if ((arg_UdrStruct.hasField(locFieldName) == true) && (arg_UdrStruct.getFieldIntegerValue(locFieldName) != null)) {
                arg_Customer.setDefaultPriceLevel(arg_UdrStruct.getFieldIntegerValue(locFieldName));
            }
            else {
                arg_Customer.setDefaultPriceLevel(1);
            }

            locFieldName = "DefaultPaymentTerm";
            if ((arg_UdrStruct.hasField(locFieldName) == true) && (arg_UdrStruct.getFieldIntegerValue(locFieldName) != null)) {
                arg_Customer.setDefaultPaymentTerm(arg_UdrStruct.getFieldIntegerValue(locFieldName));
            }
            else {
                arg_Customer.setDefaultPaymentTerm(0);
            }

            // numer sklepu
            locFieldName = "ShopNumber";
            if ((arg_UdrStruct.hasField(locFieldName) == true) && (arg_UdrStruct.getFieldIntegerValue(locFieldName) != null)) {
                arg_Customer.setShopNumber(arg_UdrStruct.getFieldIntegerValue(locFieldName));
            }
            else {
                arg_Customer.setShopNumber(0);
            }

            // Kraj
            // zawsze ustawiam CountryId
            arg_Customer.setCountryId(null);
            // KontrKrajId takes precedence over CountryId; it is looked up as an external id in
            // the country table, and when no country matches the id stays null.
            if ((arg_UdrStruct.hasField("KontrKrajId") == true) && (arg_UdrStruct.getFieldIntegerValue("KontrKrajId") != null)) {
                Pos72Country TemCountry = Pos72Country.wczytajWgExternalId(arg_DbResource, Integer.toString(arg_UdrStruct.getFieldIntegerValue("KontrKrajId")), false);
                if (TemCountry != null) {
                    arg_Customer.setCountryId(TemCountry.getCountryId());
                }
                else {
                    arg_Customer.setCountryId(null);
                }
            }
            else if ((arg_UdrStruct.hasField("CountryId") == true) && (arg_UdrStruct.getFieldIdentifierValue("CountryId") != null)) {
                UdrIdentifier TemId = arg_UdrStruct.getFieldIdentifierValue("CountryId");
                boolean IsNull = TemId.isNull();
                if (IsNull == false) {
                    int TemCountryId;
                    TemCountryId = locIdFactory.getIntFromId(TemId);
                    arg_Customer.setCountryId(TemCountryId);
                }
            }

            // NameOnTransfer
            locFieldName = "NameOnTransfer1";
            // NameOnTransfer values are copied without a length limit, and null when absent.
            if ((arg_UdrStruct.hasField(locFieldName) == true) && (arg_UdrStruct.getFieldStringValue(locFieldName) != null)) {
                arg_Customer.setNameOnTransfer1(arg_UdrStruct.getFieldStringValue(locFieldName));
            }
            else {
                arg_Customer.setNameOnTransfer1(null);
            }

            locFieldName = "NameOnTransfer2";
            if ((arg_UdrStruct.hasField(locFieldName) == true) && (arg_UdrStruct.getFieldStringValue(locFieldName) != null)) {
                arg_Customer.setNameOnTransfer2(arg_UdrStruct.getFieldStringValue(locFieldName));
            }
            else {
                arg_Customer.setNameOnTransfer2(null);
            }

            // The person flag is read from CustomerIsPerson here, and left null when the field is
            // absent or holds null.
            locFieldName = "CustomerIsPerson";
            if ((arg_UdrStruct.hasField(locFieldName) == true) && (arg_UdrStruct.getFieldBooleanValue(locFieldName) != null)) {
                arg_Customer.setIsPerson(arg_UdrStruct.getFieldBooleanValue(locFieldName) ? 1 : 0);
            }
            else {
                arg_Customer.setIsPerson(null);
            }
        }
        catch (Throwable ex) {
            ex.printStackTrace();
            throw new UdrException(ex.getMessage(), ex);
        }

    }

    /**
     * Deletes one card row by its CustomerCardId, the only parameter.
     */
    private static String completDeleteSingleCardQuery() {
        final String query
                = " delete from CustomerCard"
                + " where CustomerCardId=?";
        return query;

    }

    /**
     * Seven placeholders, bound in column order: IsActive, CardCode, CardType, ValidFrom,
     * ValidUntil, CustomerId, IsSuspended.
     */
    private static String insertCardQuery() {
        String sqlQuery = "INSERT INTO CustomerCard(IsActive,CardCode,CardType,ValidFrom,ValidUntil,CustomerId,IsSuspended)"
                + " VALUES(?,?,?,?,?,?,?)";
        return sqlQuery;
    }

    /**
     * Marks customers by external id instead of deleting rows; parameter 1 is the IsActive value
     * and parameter 2 the external id. With the flag set, SyncLastUpdate is also stamped with the
     * server time.
     */
    private static String deleteWithExtIdQuery(boolean arg_IsExportSynchronizationNr) {
        String syncFieldQueryComponent = "";
        if (arg_IsExportSynchronizationNr) {
            syncFieldQueryComponent = ", SyncLastUpdate = GETDATE() ";
        }

        return "UPDATE Customer SET IsActive = ?, LastUpdate = GETDATE()" + syncFieldQueryComponent
                + " WHERE externalid = ? ";

    }

    /**
     * Sets IsActive back to 1 for one customer and refreshes LastUpdate; the named parameter is
     * customerId.
     */
    private static String restoreCustomerQuery() {
        return "UPDATE Customer SET  IsActive=1, LastUpdate = getdate() WHERE customerId=:customerId ";
    }
}
