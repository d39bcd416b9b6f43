package pl.com.galnolix.kk20db.updates;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;

/**
 * The verdict depends only on which tables and columns are present, plus the engine type in one
 * case. The StructureVersion table is required to exist, but its rows are never read here.
 */
class DbVersion_2_0_021_3 extends ADbVersion {

    /**
     * Declares no fields. The three arguments go straight to the ADbVersion constructor, and the
     * methods below reach the database and journal only through the inherited getDbResource and
     * getEventJournal accessors.
     */
    DbVersion_2_0_021_3(ISqlDbResource dbResource, IEventJournal eventJournal, String configURL) {
        super(dbResource, eventJournal, configURL);
    }

    /**
     * Returns a fixed literal. Whether the connected database actually matches it is decided
     * separately by isDatabaseCompatibleWithVersion.
     */
    @Override
    public String getVersion() {
        return "2.0.021.3";
    }

    /**
     * Returns an empty string, so this step supplies no descriptive text beyond its version
     * number.
     */
    @Override
    public String getDescription() {
        return "";
    }

    /**
     * Each check is one inherited call, and the first failing check returns false at once, so the
     * tables after it are never inspected. Most checks require presence. A few in the Operator and
     * OperatorProfile blocks, and the ShopGroupProduct table, require absence (written as == true
     * followed by return false), and Product.Index is tested only when the engine is not MS SQL
     * Server. Example: a database that passes everything except the missing Customer.ShortName
     * column returns false in the Customer block.
     */
    @Override
    public boolean isDatabaseCompatibleWithVersion() throws DbUpdateException {

        // Tariff block: the table must exist before any of its columns are tested. Only the names
        // are compared here, not column types, sizes or constraints.
        if (isTableExists("Tariff") == false) {
            return false;
        }
        if (isColumnExists("Tariff", "TariffId") == false) {
            return false;
        }
        if (isColumnExists("Tariff", "ShopGroupId") == false) {
            return false;
        }
        if (isColumnExists("Tariff", "Name") == false) {
            return false;
        }
        if (isColumnExists("Tariff", "IsActive") == false) {
            return false;
        }
        if (isColumnExists("Tariff", "TariffType") == false) {
            return false;
        }
        if (isColumnExists("Tariff", "TariffStart") == false) {
            return false;
        }
        if (isColumnExists("Tariff", "TariffEnd") == false) {
            return false;
        }
        if (isColumnExists("Tariff", "Priority") == false) {
            return false;
        }
        if (isColumnExists("Tariff", "Description") == false) {
            return false;
        }
        if (isColumnExists("Tariff", "Creation") == false) {
            return false;
        }
        if (isColumnExists("Tariff", "LastUpdate") == false) {
            return false;
        }
        // TariffProducts must carry both id columns, the buy and sell price columns, and the two
        // timestamp columns. Dropping any one of them fails the whole check.
        if (isTableExists("TariffProducts") == false) {
            return false;
        }
        if (isColumnExists("TariffProducts", "TariffId") == false) {
            return false;
        }
        if (isColumnExists("TariffProducts", "ProductId") == false) {
            return false;
        }
        if (isColumnExists("TariffProducts", "BuyPrice") == false) {
            return false;
        }
        if (isColumnExists("TariffProducts", "SellPrice") == false) {
            return false;
        }
        if (isColumnExists("TariffProducts", "Creation") == false) {
            return false;
        }
        if (isColumnExists("TariffProducts", "LastUpdate") == false) {
            return false;
        }
        // Shop block: every column below is matched by the exact name given, so renaming any of
        // them, including the long mixed-language ones, makes the database incompatible.
        if (isTableExists("Shop") == false) {
            return false;
        }
        if (isColumnExists("Shop", "ShopId") == false) {
            return false;
        }
        if (isColumnExists("Shop", "Name") == false) {
            return false;
        }
        if (isColumnExists("Shop", "ShortName") == false) {
            return false;
        }
        if (isColumnExists("Shop", "Nip") == false) {
            return false;
        }
        if (isColumnExists("Shop", "Number") == false) {
            return false;
        }
        if (isColumnExists("Shop", "IsActive") == false) {
            return false;
        }
        if (isColumnExists("Shop", "GroupId") == false) {
            return false;
        }
        if (isColumnExists("Shop", "IdentyfikatorTowaru") == false) {
            return false;
        }
        if (isColumnExists("Shop", "IdentyfikatorKontrahenta") == false) {
            return false;
        }
        if (isColumnExists("Shop", "CzasImportuSprzedazy") == false) {
            return false;
        }
        if (isColumnExists("Shop", "CzasImportuDostaw") == false) {
            return false;
        }
        if (isColumnExists("Shop", "CzasImportuKK") == false) {
            return false;
        }
        if (isColumnExists("Shop", "CzasEksportuKK") == false) {
            return false;
        }
        if (isColumnExists("Shop", "CzasPotwEksportuKK") == false) {
            return false;
        }
        if (isColumnExists("Shop", "Creation") == false) {
            return false;
        }
        if (isColumnExists("Shop", "LastUpdate") == false) {
            return false;
        }
        // ShopCategory requires the Creation and LastUpdate timestamps along with its id, name and
        // external id.
        if (isTableExists("ShopCategory") == false) {
            return false;
        }
        if (isColumnExists("ShopCategory", "CategoryId") == false) {
            return false;
        }
        if (isColumnExists("ShopCategory", "Name") == false) {
            return false;
        }
        if (isColumnExists("ShopCategory", "ExternalId") == false) {
            return false;
        }
        if (isColumnExists("ShopCategory", "Creation") == false) {
            return false;
        }
        if (isColumnExists("ShopCategory", "LastUpdate") == false) {
            return false;
        }
        // ShopCategoryValue needs its tree columns (ParentCategoryValueId, NodeType) and the
        // owning CategoryId. Unlike ShopCategory, no timestamp columns are required here.
        if (isTableExists("ShopCategoryValue") == false) {
            return false;
        }
        if (isColumnExists("ShopCategoryValue", "CategoryValueId") == false) {
            return false;
        }
        if (isColumnExists("ShopCategoryValue", "ParentCategoryValueId") == false) {
            return false;
        }
        if (isColumnExists("ShopCategoryValue", "NodeType") == false) {
            return false;
        }
        if (isColumnExists("ShopCategoryValue", "CategoryId") == false) {
            return false;
        }
        if (isColumnExists("ShopCategoryValue", "Name") == false) {
            return false;
        }
        if (isColumnExists("ShopCategoryValue", "ExternalId") == false) {
            return false;
        }
        // ShopGroup block: it needs GroupType and GroupLevel in addition to the usual id, status,
        // name, external id and timestamp columns.
        if (isTableExists("ShopGroup") == false) {
            return false;
        }
        if (isColumnExists("ShopGroup", "GroupId") == false) {
            return false;
        }
        if (isColumnExists("ShopGroup", "IsActive") == false) {
            return false;
        }
        if (isColumnExists("ShopGroup", "Name") == false) {
            return false;
        }
        if (isColumnExists("ShopGroup", "GroupType") == false) {
            return false;
        }
        if (isColumnExists("ShopGroup", "GroupLevel") == false) {
            return false;
        }
        if (isColumnExists("ShopGroup", "ExternalId") == false) {
            return false;
        }
        if (isColumnExists("ShopGroup", "Creation") == false) {
            return false;
        }
        if (isColumnExists("ShopGroup", "LastUpdate") == false) {
            return false;
        }
        // ShopCategoryValues (plural) is a separate table from ShopCategoryValue. It only needs
        // the two id columns, and both tables must exist.
        if (isTableExists("ShopCategoryValues") == false) {
            return false;
        }
        if (isColumnExists("ShopCategoryValues", "ShopId") == false) {
            return false;
        }
        if (isColumnExists("ShopCategoryValues", "CategoryValueId") == false) {
            return false;
        }
        // CustomerCategory follows the same column layout as ShopCategory above, and the same
        // name-only matching applies.
        if (isTableExists("CustomerCategory") == false) {
            return false;
        }
        if (isColumnExists("CustomerCategory", "CategoryId") == false) {
            return false;
        }
        if (isColumnExists("CustomerCategory", "Name") == false) {
            return false;
        }
        if (isColumnExists("CustomerCategory", "ExternalId") == false) {
            return false;
        }
        if (isColumnExists("CustomerCategory", "Creation") == false) {
            return false;
        }
        if (isColumnExists("CustomerCategory", "LastUpdate") == false) {
            return false;
        }
        // CustomerCategoryValue mirrors ShopCategoryValue: it has tree and owner columns, and no
        // timestamps are required.
        if (isTableExists("CustomerCategoryValue") == false) {
            return false;
        }
        if (isColumnExists("CustomerCategoryValue", "CategoryValueId") == false) {
            return false;
        }
        if (isColumnExists("CustomerCategoryValue", "ParentCategoryValueId") == false) {
            return false;
        }
        if (isColumnExists("CustomerCategoryValue", "NodeType") == false) {
            return false;
        }
        if (isColumnExists("CustomerCategoryValue", "CategoryId") == false) {
            return false;
        }
        if (isColumnExists("CustomerCategoryValue", "Name") == false) {
            return false;
        }
        if (isColumnExists("CustomerCategoryValue", "ExternalId") == false) {
            return false;
        }
        // CustomerCategoryValues is another two-column table, pairing CustomerId with
        // CategoryValueId.
        if (isTableExists("CustomerCategoryValues") == false) {
            return false;
        }
        if (isColumnExists("CustomerCategoryValues", "CustomerId") == false) {
            return false;
        }
        if (isColumnExists("CustomerCategoryValues", "CategoryValueId") == false) {
            return false;
        }
        // Barcode block: six columns are required, and no Creation or LastUpdate timestamps are
        // checked for this table.
        if (isTableExists("Barcode") == false) {
            return false;
        }
        if (isColumnExists("Barcode", "Code") == false) {
            return false;
        }
        if (isColumnExists("Barcode", "ProductId") == false) {
            return false;
        }
        if (isColumnExists("Barcode", "IsDefault") == false) {
            return false;
        }
        if (isColumnExists("Barcode", "Multiplier") == false) {
            return false;
        }
        if (isColumnExists("Barcode", "ProductName") == false) {
            return false;
        }
        if (isColumnExists("Barcode", "PriceLevel") == false) {
            return false;
        }
        // BarcodeFormat has the widest set of format columns. All twelve listed names must be
        // present before the check moves on to Category.
        if (isTableExists("BarcodeFormat") == false) {
            return false;
        }
        if (isColumnExists("BarcodeFormat", "BarcodeFormatId") == false) {
            return false;
        }
        if (isColumnExists("BarcodeFormat", "IsActive") == false) {
            return false;
        }
        if (isColumnExists("BarcodeFormat", "Name") == false) {
            return false;
        }
        if (isColumnExists("BarcodeFormat", "Prefix") == false) {
            return false;
        }
        if (isColumnExists("BarcodeFormat", "NumberLength") == false) {
            return false;
        }
        if (isColumnExists("BarcodeFormat", "PluGroupIdentifier") == false) {
            return false;
        }
        if (isColumnExists("BarcodeFormat", "PriceVerifier") == false) {
            return false;
        }
        if (isColumnExists("BarcodeFormat", "WeighedInterpretation") == false) {
            return false;
        }
        if (isColumnExists("BarcodeFormat", "WeighedPrecision") == false) {
            return false;
        }
        if (isColumnExists("BarcodeFormat", "ExternalId") == false) {
            return false;
        }
        if (isColumnExists("BarcodeFormat", "Creation") == false) {
            return false;
        }
        if (isColumnExists("BarcodeFormat", "LastUpdate") == false) {
            return false;
        }
        // Category and CategoryValue repeat the category layout used for shops and customers.
        // Timestamps are required only on Category.
        if (isTableExists("Category") == false) {
            return false;
        }
        if (isColumnExists("Category", "CategoryId") == false) {
            return false;
        }
        if (isColumnExists("Category", "Name") == false) {
            return false;
        }
        if (isColumnExists("Category", "ExternalId") == false) {
            return false;
        }
        if (isColumnExists("Category", "Creation") == false) {
            return false;
        }
        if (isColumnExists("Category", "LastUpdate") == false) {
            return false;
        }
        // CategoryValue needs the same six columns as its shop and customer counterparts.
        if (isTableExists("CategoryValue") == false) {
            return false;
        }
        if (isColumnExists("CategoryValue", "CategoryValueId") == false) {
            return false;
        }
        if (isColumnExists("CategoryValue", "ParentCategoryValueId") == false) {
            return false;
        }
        if (isColumnExists("CategoryValue", "NodeType") == false) {
            return false;
        }
        if (isColumnExists("CategoryValue", "CategoryId") == false) {
            return false;
        }
        if (isColumnExists("CategoryValue", "Name") == false) {
            return false;
        }
        if (isColumnExists("CategoryValue", "ExternalId") == false) {
            return false;
        }
        // Config requires LastUpdate but, unlike most tables here, not a Creation column.
        if (isTableExists("Config") == false) {
            return false;
        }
        if (isColumnExists("Config", "ParamGroup") == false) {
            return false;
        }
        if (isColumnExists("Config", "ParamName") == false) {
            return false;
        }
        if (isColumnExists("Config", "Ordinal") == false) {
            return false;
        }
        if (isColumnExists("Config", "ParamValue") == false) {
            return false;
        }
        if (isColumnExists("Config", "LastUpdate") == false) {
            return false;
        }
        // Currency block: all ten listed columns must exist, including IsPayoutAllowed and
        // IsDefault.
        if (isTableExists("Currency") == false) {
            return false;
        }
        if (isColumnExists("Currency", "CurrencyId") == false) {
            return false;
        }
        if (isColumnExists("Currency", "IsActive") == false) {
            return false;
        }
        if (isColumnExists("Currency", "Name") == false) {
            return false;
        }
        if (isColumnExists("Currency", "Code") == false) {
            return false;
        }
        if (isColumnExists("Currency", "Rate") == false) {
            return false;
        }
        if (isColumnExists("Currency", "IsPayoutAllowed") == false) {
            return false;
        }
        if (isColumnExists("Currency", "IsDefault") == false) {
            return false;
        }
        if (isColumnExists("Currency", "ExternalId") == false) {
            return false;
        }
        if (isColumnExists("Currency", "Creation") == false) {
            return false;
        }
        if (isColumnExists("Currency", "LastUpdate") == false) {
            return false;
        }
        // Customer is the table the upgrade method touches, so most of the columns here are
        // expected to already exist.
        if (isTableExists("Customer") == false) {
            return false;
        }
        if (isColumnExists("Customer", "CustomerId") == false) {
            return false;
        }
        if (isColumnExists("Customer", "LevelNumber") == false) {
            return false;
        }
        if (isColumnExists("Customer", "IsActive") == false) {
            return false;
        }
        if (isColumnExists("Customer", "Name") == false) {
            return false;
        }
        // ShortName is the only column updateDatabaseToVersion creates. A database that fails only
        // here should pass this whole method once that update has run successfully.
        if (isColumnExists("Customer", "ShortName") == false) {
            return false;
        }
        if (isColumnExists("Customer", "Town") == false) {
            return false;
        }
        if (isColumnExists("Customer", "PostalCode") == false) {
            return false;
        }
        if (isColumnExists("Customer", "Street") == false) {
            return false;
        }
        if (isColumnExists("Customer", "House") == false) {
            return false;
        }
        if (isColumnExists("Customer", "BankName") == false) {
            return false;
        }
        if (isColumnExists("Customer", "BankAccount") == false) {
            return false;
        }
        if (isColumnExists("Customer", "Nip") == false) {
            return false;
        }
        if (isColumnExists("Customer", "Phone") == false) {
            return false;
        }
        if (isColumnExists("Customer", "Email") == false) {
            return false;
        }
        // This column is written Externalid with a lower-case i, while other tables use
        // ExternalId. Whether the lookup treats these as equal depends on the inherited helper.
        if (isColumnExists("Customer", "Externalid") == false) {
            return false;
        }
        // This checks for a column named Customer inside the Customer table, alongside Producer,
        // Supplier and Receiver.
        if (isColumnExists("Customer", "Customer") == false) {
            return false;
        }
        if (isColumnExists("Customer", "Producer") == false) {
            return false;
        }
        if (isColumnExists("Customer", "Supplier") == false) {
            return false;
        }
        if (isColumnExists("Customer", "Receiver") == false) {
            return false;
        }
        if (isColumnExists("Customer", "Creation") == false) {
            return false;
        }
        if (isColumnExists("Customer", "LastUpdate") == false) {
            return false;
        }
        // CustomerCard requires its validity range columns (ValidFrom, ValidUntil) and
        // IsSuspended, but no timestamps.
        if (isTableExists("CustomerCard") == false) {
            return false;
        }
        if (isColumnExists("CustomerCard", "CustomerCardId") == false) {
            return false;
        }
        if (isColumnExists("CustomerCard", "IsActive") == false) {
            return false;
        }
        if (isColumnExists("CustomerCard", "CustomerId") == false) {
            return false;
        }
        if (isColumnExists("CustomerCard", "CardCode") == false) {
            return false;
        }
        if (isColumnExists("CustomerCard", "IsSuspended") == false) {
            return false;
        }
        if (isColumnExists("CustomerCard", "ValidFrom") == false) {
            return false;
        }
        if (isColumnExists("CustomerCard", "ValidUntil") == false) {
            return false;
        }
        // DiscountLevel requires LevelNumber, which the Customer table above also carries.
        if (isTableExists("DiscountLevel") == false) {
            return false;
        }
        if (isColumnExists("DiscountLevel", "LevelNumber") == false) {
            return false;
        }
        if (isColumnExists("DiscountLevel", "DiscountRate") == false) {
            return false;
        }
        if (isColumnExists("DiscountLevel", "IsActive") == false) {
            return false;
        }
        if (isColumnExists("DiscountLevel", "Creation") == false) {
            return false;
        }
        if (isColumnExists("DiscountLevel", "LastUpdate") == false) {
            return false;
        }
        // LastUpdate is checked here as a table, and the same name is used as a column in many
        // other tables. The two checks are unrelated.
        if (isTableExists("LastUpdate") == false) {
            return false;
        }
        if (isColumnExists("LastUpdate", "UpdateName") == false) {
            return false;
        }
        if (isColumnExists("LastUpdate", "UpdateTime") == false) {
            return false;
        }
        // LastUpdateNotes pairs UpdateName with UpdateValue. Both must exist.
        if (isTableExists("LastUpdateNotes") == false) {
            return false;
        }
        if (isColumnExists("LastUpdateNotes", "UpdateName") == false) {
            return false;
        }
        if (isColumnExists("LastUpdateNotes", "UpdateValue") == false) {
            return false;
        }
        // The Operator block mixes presence and absence checks. A column listed with == true must
        // be gone for the database to count as compatible.
        if (isTableExists("Operator") == false) {
            return false;
        }
        if (isColumnExists("Operator", "OperatorId") == false) {
            return false;
        }
        if (isColumnExists("Operator", "ProfileId") == false) {
            return false;
        }
        // PosId must not exist. Its presence returns false even if every other Operator column is
        // correct.
        if (isColumnExists("Operator", "PosId") == true) {
            return false;
        }
        if (isColumnExists("Operator", "IsActive") == false) {
            return false;
        }
        // Number must also be absent from Operator, although Shop above requires a column of the
        // same name.
        if (isColumnExists("Operator", "Number") == true) {
            return false;
        }
        if (isColumnExists("Operator", "FirstName") == false) {
            return false;
        }
        if (isColumnExists("Operator", "FamilyName") == false) {
            return false;
        }
        if (isColumnExists("Operator", "Description") == false) {
            return false;
        }
        if (isColumnExists("Operator", "IdCardCode") == false) {
            return false;
        }
        if (isColumnExists("Operator", "ExternalId") == false) {
            return false;
        }
        // CashLimit is another column that has to be missing from Operator.
        if (isColumnExists("Operator", "CashLimit") == true) {
            return false;
        }
        if (isColumnExists("Operator", "Password") == false) {
            return false;
        }
        if (isColumnExists("Operator", "LoginName") == false) {
            return false;
        }
        // IsOffLine, PrepaidUser and PrepaidPassword (the next three checks) must all be absent.
        // Any one of them still present fails the check.
        if (isColumnExists("Operator", "IsOffLine") == true) {
            return false;
        }
        if (isColumnExists("Operator", "PrepaidUser") == true) {
            return false;
        }
        if (isColumnExists("Operator", "PrepaidPassword") == true) {
            return false;
        }
        // After the absence checks, the usual Creation and LastUpdate timestamps are still
        // required on Operator.
        if (isColumnExists("Operator", "Creation") == false) {
            return false;
        }
        if (isColumnExists("Operator", "LastUpdate") == false) {
            return false;
        }
        // OperatorConfig has the same parameter columns as Config plus OperatorId, and it also
        // lacks a required Creation column.
        if (isTableExists("OperatorConfig") == false) {
            return false;
        }
        if (isColumnExists("OperatorConfig", "OperatorId") == false) {
            return false;
        }
        if (isColumnExists("OperatorConfig", "ParamGroup") == false) {
            return false;
        }
        if (isColumnExists("OperatorConfig", "ParamName") == false) {
            return false;
        }
        if (isColumnExists("OperatorConfig", "Ordinal") == false) {
            return false;
        }
        if (isColumnExists("OperatorConfig", "ParamValue") == false) {
            return false;
        }
        if (isColumnExists("OperatorConfig", "LastUpdate") == false) {
            return false;
        }
        // In OperatorProfile, ProfileId, IsActive, Name and the timestamps are required.
        if (isTableExists("OperatorProfile") == false) {
            return false;
        }
        if (isColumnExists("OperatorProfile", "ProfileId") == false) {
            return false;
        }
        // Type must be absent here, whereas PaymentForm and ProductImages below require a Type
        // column.
        if (isColumnExists("OperatorProfile", "Type") == true) {
            return false;
        }
        if (isColumnExists("OperatorProfile", "IsActive") == false) {
            return false;
        }
        if (isColumnExists("OperatorProfile", "Name") == false) {
            return false;
        }
        if (isColumnExists("OperatorProfile", "Creation") == false) {
            return false;
        }
        if (isColumnExists("OperatorProfile", "LastUpdate") == false) {
            return false;
        }
        // PaymentForm block: all nine columns are required, including CardPaymentService and
        // IsChangeAllowed.
        if (isTableExists("PaymentForm") == false) {
            return false;
        }
        if (isColumnExists("PaymentForm", "PaymentFormId") == false) {
            return false;
        }
        if (isColumnExists("PaymentForm", "IsActive") == false) {
            return false;
        }
        if (isColumnExists("PaymentForm", "Name") == false) {
            return false;
        }
        if (isColumnExists("PaymentForm", "Type") == false) {
            return false;
        }
        if (isColumnExists("PaymentForm", "CardPaymentService") == false) {
            return false;
        }
        if (isColumnExists("PaymentForm", "IsChangeAllowed") == false) {
            return false;
        }
        if (isColumnExists("PaymentForm", "ExternalId") == false) {
            return false;
        }
        if (isColumnExists("PaymentForm", "Creation") == false) {
            return false;
        }
        if (isColumnExists("PaymentForm", "LastUpdate") == false) {
            return false;
        }
        // Product is the largest block. Every column up to CKU is a plain presence check, matched
        // by exact name.
        if (isTableExists("Product") == false) {
            return false;
        }
        if (isColumnExists("Product", "ProductId") == false) {
            return false;
        }
        if (isColumnExists("Product", "IsActive") == false) {
            return false;
        }
        if (isColumnExists("Product", "GroupId") == false) {
            return false;
        }
        if (isColumnExists("Product", "UnitNameId") == false) {
            return false;
        }
        if (isColumnExists("Product", "PackageId") == false) {
            return false;
        }
        if (isColumnExists("Product", "VatRateId") == false) {
            return false;
        }
        if (isColumnExists("Product", "Name") == false) {
            return false;
        }
        if (isColumnExists("Product", "AbbrevName") == false) {
            return false;
        }
        if (isColumnExists("Product", "Price1") == false) {
            return false;
        }
        if (isColumnExists("Product", "Price2") == false) {
            return false;
        }
        if (isColumnExists("Product", "Price3") == false) {
            return false;
        }
        if (isColumnExists("Product", "Price4") == false) {
            return false;
        }
        if (isColumnExists("Product", "ProductType") == false) {
            return false;
        }
        if (isColumnExists("Product", "QuantityRequired") == false) {
            return false;
        }
        if (isColumnExists("Product", "WeightRequired") == false) {
            return false;
        }
        if (isColumnExists("Product", "Pkwiu") == false) {
            return false;
        }
        if (isColumnExists("Product", "PriceModifyLevel") == false) {
            return false;
        }
        // IsExisable is matched exactly as spelled.
        if (isColumnExists("Product", "IsExisable") == false) {
            return false;
        }
        if (isColumnExists("Product", "AdditionalFiscalPrinter") == false) {
            return false;
        }
        if (isColumnExists("Product", "KitchenPrinterNumber") == false) {
            return false;
        }
        if (isColumnExists("Product", "ExternalId") == false) {
            return false;
        }
        if (isColumnExists("Product", "Tara") == false) {
            return false;
        }
        if (isColumnExists("Product", "CustomerAge") == false) {
            return false;
        }
        if (isColumnExists("Product", "MarginDifferenceType") == false) {
            return false;
        }
        if (isColumnExists("Product", "SellPriceDifferenceType") == false) {
            return false;
        }
        if (isColumnExists("Product", "BuyPriceDifferenceType") == false) {
            return false;
        }
        if (isColumnExists("Product", "Creation") == false) {
            return false;
        }
        if (isColumnExists("Product", "LastUpdate") == false) {
            return false;
        }
        // Desc1 to Desc4 are required on Product and on Contract further down.
        if (isColumnExists("Product", "Desc1") == false) {
            return false;
        }
        if (isColumnExists("Product", "Desc2") == false) {
            return false;
        }
        if (isColumnExists("Product", "Desc3") == false) {
            return false;
        }
        if (isColumnExists("Product", "Desc4") == false) {
            return false;
        }
        if (isColumnExists("Product", "CKU") == false) {
            return false;
        }
        // This check is skipped on MS SQL Server: the engine test comes first, and &&
        // short-circuits, so isColumnExists is never called there. On any other engine, a column
        // named Index makes the database incompatible. Example: a PostgreSQL database with
        // Product.Index returns false here, while an MS SQL Server database with the same column
        // continues.
        if ((getDbResource().getEngineType() != ISqlDatabase.SqlEngineType.MS_SQL_SERVER) && isColumnExists("Product", "Index"))
        {
            return false;
        }
        // Idx is required on every engine, including MS SQL Server, where Index is not inspected
        // at all.
        if (isColumnExists("Product", "Idx") == false) {
            return false;
        }
        if (isColumnExists("Product", "IndexAdd") == false) {
            return false;
        }
        // The name is checked with this exact mixed casing.
        if (isColumnExists("Product", "ProdUcerId") == false) {
            return false;
        }
        // The presence of ShopGroupProduct makes the database incompatible. This is the only whole
        // table that must be absent.
        if (isTableExists("ShopGroupProduct") == true) {
            return false;
        }
        // ProductCategoryValue links products to category values with just two columns.
        if (isTableExists("ProductCategoryValue") == false) {
            return false;
        }
        if (isColumnExists("ProductCategoryValue", "ProductId") == false) {
            return false;
        }
        if (isColumnExists("ProductCategoryValue", "CategoryValueId") == false) {
            return false;
        }
        // ProductGroup repeats CustomerAge, QuantityRequired and WeightRequired, which Product
        // also requires.
        if (isTableExists("ProductGroup") == false) {
            return false;
        }
        if (isColumnExists("ProductGroup", "GroupId") == false) {
            return false;
        }
        if (isColumnExists("ProductGroup", "IsActive") == false) {
            return false;
        }
        if (isColumnExists("ProductGroup", "Name") == false) {
            return false;
        }
        if (isColumnExists("ProductGroup", "GroupType") == false) {
            return false;
        }
        if (isColumnExists("ProductGroup", "GroupLevel") == false) {
            return false;
        }
        if (isColumnExists("ProductGroup", "CustomerAge") == false) {
            return false;
        }
        if (isColumnExists("ProductGroup", "QuantityRequired") == false) {
            return false;
        }
        if (isColumnExists("ProductGroup", "WeightRequired") == false) {
            return false;
        }
        if (isColumnExists("ProductGroup", "ExternalId") == false) {
            return false;
        }
        if (isColumnExists("ProductGroup", "Creation") == false) {
            return false;
        }
        if (isColumnExists("ProductGroup", "LastUpdate") == false) {
            return false;
        }
        // ProductGroupTree holds the parent and child group columns. Only their presence is
        // tested.
        if (isTableExists("ProductGroupTree") == false) {
            return false;
        }
        if (isColumnExists("ProductGroupTree", "GroupId") == false) {
            return false;
        }
        if (isColumnExists("ProductGroupTree", "ChildGroupId") == false) {
            return false;
        }
        // ProductImages requires its relation columns as well as the Image column itself, and no
        // timestamps.
        if (isTableExists("ProductImages") == false) {
            return false;
        }
        if (isColumnExists("ProductImages", "ImageId") == false) {
            return false;
        }
        if (isColumnExists("ProductImages", "Type") == false) {
            return false;
        }
        if (isColumnExists("ProductImages", "Image") == false) {
            return false;
        }
        if (isColumnExists("ProductImages", "RelationId") == false) {
            return false;
        }
        if (isColumnExists("ProductImages", "RelationType") == false) {
            return false;
        }
        if (isColumnExists("ProductImages", "ExternalId") == false) {
            return false;
        }
        // ProfileConfig has the same layout as OperatorConfig, keyed by ProfileId instead of
        // OperatorId.
        if (isTableExists("ProfileConfig") == false) {
            return false;
        }
        if (isColumnExists("ProfileConfig", "ProfileId") == false) {
            return false;
        }
        if (isColumnExists("ProfileConfig", "ParamGroup") == false) {
            return false;
        }
        if (isColumnExists("ProfileConfig", "ParamName") == false) {
            return false;
        }
        if (isColumnExists("ProfileConfig", "Ordinal") == false) {
            return false;
        }
        if (isColumnExists("ProfileConfig", "ParamValue") == false) {
            return false;
        }
        if (isColumnExists("ProfileConfig", "LastUpdate") == false) {
            return false;
        }
        // StructureVersion only needs its Version and Status columns to exist. Their values play
        // no part in the verdict.
        if (isTableExists("StructureVersion") == false) {
            return false;
        }
        if (isColumnExists("StructureVersion", "Version") == false) {
            return false;
        }
        if (isColumnExists("StructureVersion", "Status") == false) {
            return false;
        }
        // UnitName block: it has the usual id, status, name, external id and timestamp columns,
        // plus a precision column.
        if (isTableExists("UnitName") == false) {
            return false;
        }
        if (isColumnExists("UnitName", "UnitNameId") == false) {
            return false;
        }
        if (isColumnExists("UnitName", "IsActive") == false) {
            return false;
        }
        if (isColumnExists("UnitName", "Name") == false) {
            return false;
        }
        // Precission is matched with this spelling, so a correctly spelled column would not
        // satisfy the check.
        if (isColumnExists("UnitName", "Precission") == false) {
            return false;
        }
        if (isColumnExists("UnitName", "ExternalId") == false) {
            return false;
        }
        if (isColumnExists("UnitName", "Creation") == false) {
            return false;
        }
        if (isColumnExists("UnitName", "LastUpdate") == false) {
            return false;
        }
        // VatRate requires a Value column alongside its id, status, external id and timestamps.
        if (isTableExists("VatRate") == false) {
            return false;
        }
        if (isColumnExists("VatRate", "VatRateId") == false) {
            return false;
        }
        if (isColumnExists("VatRate", "IsActive") == false) {
            return false;
        }
        if (isColumnExists("VatRate", "Value") == false) {
            return false;
        }
        if (isColumnExists("VatRate", "ExternalId") == false) {
            return false;
        }
        if (isColumnExists("VatRate", "Creation") == false) {
            return false;
        }
        if (isColumnExists("VatRate", "LastUpdate") == false) {
            return false;
        }
        // NewProductsMapping pairs a shop's product id with a central product id, per ShopId.
        if (isTableExists("NewProductsMapping") == false) {
            return false;
        }
        if (isColumnExists("NewProductsMapping", "ShopId") == false) {
            return false;
        }
        if (isColumnExists("NewProductsMapping", "ShopProductId") == false) {
            return false;
        }
        if (isColumnExists("NewProductsMapping", "CentralProductId") == false) {
            return false;
        }
        // NewCustomersMapping is the customer counterpart of the previous table, with the same
        // three-column shape.
        if (isTableExists("NewCustomersMapping") == false) {
            return false;
        }
        if (isColumnExists("NewCustomersMapping", "ShopId") == false) {
            return false;
        }
        if (isColumnExists("NewCustomersMapping", "ShopCustomerId") == false) {
            return false;
        }
        if (isColumnExists("NewCustomersMapping", "CentralCustomerId") == false) {
            return false;
        }

        // The Contract checks are written with ! instead of == false, which gives the same result,
        // and the first-failure-returns rule still applies.
        if (!isTableExists("Contract")) {
            return false;
        }
        if (!isColumnExists("Contract", "ContractId")) {
            return false;
        }
        if (!isColumnExists("Contract", "CustomerId")) {
            return false;
        }
        if (!isColumnExists("Contract", "Name")) {
            return false;
        }
        if (!isColumnExists("Contract", "IsActive")) {
            return false;
        }
        if (!isColumnExists("Contract", "ContractType")) {
            return false;
        }
        if (!isColumnExists("Contract", "ContractStart")) {
            return false;
        }
        if (!isColumnExists("Contract", "ContractEnd")) {
            return false;
        }
        if (!isColumnExists("Contract", "Priority")) {
            return false;
        }
        if (!isColumnExists("Contract", "Desc1")) {
            return false;
        }
        if (!isColumnExists("Contract", "Desc2")) {
            return false;
        }
        if (!isColumnExists("Contract", "Desc3")) {
            return false;
        }
        if (!isColumnExists("Contract", "Desc4")) {
            return false;
        }
        if (!isColumnExists("Contract", "Creation")) {
            return false;
        }
        if (!isColumnExists("Contract", "LastUpdate")) {
            return false;
        }
        // ContractProducts needs a single Price column, unlike the separate buy and sell prices in
        // TariffProducts.
        if (!isTableExists("ContractProducts")) {
            return false;
        }
        if (!isColumnExists("ContractProducts", "ProductId")) {
            return false;
        }
        if (!isColumnExists("ContractProducts", "ContractId")) {
            return false;
        }
        if (!isColumnExists("ContractProducts", "Price")) {
            return false;
        }
        if (!isColumnExists("ContractProducts", "Creation")) {
            return false;
        }
        if (!isColumnExists("ContractProducts", "LastUpdate")) {
            return false;
        }
        // ContractShopGroups and ContractShops both carry their own IsActive flag and timestamps
        // in addition to the two id columns.
        if (!isTableExists("ContractShopGroups")) {
            return false;
        }
        if (!isColumnExists("ContractShopGroups", "GroupId")) {
            return false;
        }
        if (!isColumnExists("ContractShopGroups", "ContractId")) {
            return false;
        }
        if (!isColumnExists("ContractShopGroups", "IsActive")) {
            return false;
        }
        if (!isColumnExists("ContractShopGroups", "Creation")) {
            return false;
        }
        if (!isColumnExists("ContractShopGroups", "LastUpdate")) {
            return false;
        }
        // This is the last table checked. A failure here happens only after every earlier block
        // has passed.
        if (!isTableExists("ContractShops")) {
            return false;
        }
        if (!isColumnExists("ContractShops", "ShopId")) {
            return false;
        }
        if (!isColumnExists("ContractShops", "ContractId")) {
            return false;
        }
        if (!isColumnExists("ContractShops", "IsActive")) {
            return false;
        }
        if (!isColumnExists("ContractShops", "Creation")) {
            return false;
        }
        if (!isColumnExists("ContractShops", "LastUpdate")) {
            return false;
        }

        // Reaching this line means every presence check found its table or column and every
        // absence check found none.
        return true;
    }

    /**
     * This performs a single change. Every other requirement of isDatabaseCompatibleWithVersion
     * must already hold for the database to pass it afterwards.
     */
    @Override
    public void updateDatabaseToVersion() throws DbUpdateException {
        // The query starts empty, and only the two engine branches below assign DDL to it.
        String query = "";

        // The existence guard makes a repeat run do nothing. Once ShortName exists, no statement
        // is issued and no exception can arise here.
        if (!isColumnExists("Customer", "ShortName")) {
            // The MS SQL Server form states NULL explicitly, so existing Customer rows are
            // accepted without a value for the new column.
            if (getDbResource().getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
                query = "ALTER TABLE Customer ADD ShortName Char(20) NULL";
            } else if (getDbResource().getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {
                query = "ALTER TABLE Customer ADD ShortName Char(20);";
            }
            try {
                // The DDL goes to TSqlDbFactory.write along with the resource, an empty list, an
                // empty string and false.
                TSqlDbFactory.write(getDbResource(), query, new ArrayList<>(), "", false);
            } catch (ESqlDbException e) {
                // The stack trace is printed before logging, so the failure appears both in
                // standard error and in the event journal.
                e.printStackTrace();
                // A SEVERE journal entry is written that appends the exception's message to a
                // fixed prefix.
                getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + e.getMessage());
                // The new exception carries only a fixed text naming the column and table. The
                // original ESqlDbException is not attached, so its details survive only in the log
                // entry and the printed trace.
                throw new CentralDbUpdateException("Błąd dodania kolumny ShortName w tabeli: Customer");
            }
        }
    }
}
