package pl.com.galnolix.kk20db.updates;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;

/**
 * Package-private, so it can only be built from inside pl.com.galnolix.kk20db.updates; it keeps no
 * fields of its own and takes the database resource, the event journal and the existence helpers
 * from ADbVersion.
 */
class DbVersion_2_0_019_1 extends ADbVersion {

    /**
     * All three arguments go straight to the base constructor; the help path is not read anywhere
     * in this class.
     */
    DbVersion_2_0_019_1(ISqlDbResource dbResource, IEventJournal eventJournal, String dbHelpPath) {
        super(dbResource, eventJournal, dbHelpPath);
    }

    /**
     * Constant label for this step, returned unchanged whatever the state of the database and
     * whether or not the check below passes.
     */
    @Override
    public String getVersion() {
        return "2.0.019.1";
    }

    /**
     * No descriptive text is supplied for this step; the returned literal is the same on every
     * call.
     */
    @Override
    public String getDescription() {
        return "";
    }

    /**
     * Returns true only when every listed table and column is present and every listed leftover
     * object is absent. Each helper call is a separate lookup, and the first failing test returns
     * false without running the rest. The method throws nothing itself, so the declared
     * DbUpdateException can only come out of the helpers or getDbResource.
     */
    @Override
    public boolean isDatabaseCompatibleWithVersion() throws DbUpdateException {
        // Each table is probed before its columns, so a missing table stops the walk here and no
        // column lookups run against it; the same table-then-columns pattern repeats for every
        // group below.
        if (!isTableExists("Tariff")) {
            return false;
        }
        if (!isColumnExists("Tariff", "TariffId")) {
            return false;
        }
        if (!isColumnExists("Tariff", "ShopGroupId")) {
            return false;
        }
        if (!isColumnExists("Tariff", "Name")) {
            return false;
        }
        if (!isColumnExists("Tariff", "IsActive")) {
            return false;
        }
        if (!isColumnExists("Tariff", "TariffType")) {
            return false;
        }
        if (!isColumnExists("Tariff", "TariffStart")) {
            return false;
        }
        // Example: a schema where Tariff exists but lacks TariffEnd passes the first seven tests,
        // returns false here, and leaves every later table unchecked.
        if (!isColumnExists("Tariff", "TariffEnd")) {
            return false;
        }
        if (!isColumnExists("Tariff", "Priority")) {
            return false;
        }
        if (!isColumnExists("Tariff", "Description")) {
            return false;
        }
        if (!isColumnExists("Tariff", "Creation")) {
            return false;
        }
        if (!isColumnExists("Tariff", "LastUpdate")) {
            return false;
        }
        // TariffProducts is checked for TariffId, ProductId, both prices and the two timestamp
        // columns; any single absence fails the whole check.
        if (!isTableExists("TariffProducts")) {
            return false;
        }
        if (!isColumnExists("TariffProducts", "TariffId")) {
            return false;
        }
        if (!isColumnExists("TariffProducts", "ProductId")) {
            return false;
        }
        if (!isColumnExists("TariffProducts", "BuyPrice")) {
            return false;
        }
        if (!isColumnExists("TariffProducts", "SellPrice")) {
            return false;
        }
        if (!isColumnExists("TariffProducts", "Creation")) {
            return false;
        }
        if (!isColumnExists("TariffProducts", "LastUpdate")) {
            return false;
        }
        // Shop must carry fourteen columns, and each name is passed to the helper as written, so
        // renaming one of them in the database without editing this list makes the step report
        // incompatible.
        if (!isTableExists("Shop")) {
            return false;
        }
        if (!isColumnExists("Shop", "ShopId")) {
            return false;
        }
        if (!isColumnExists("Shop", "Name")) {
            return false;
        }
        if (!isColumnExists("Shop", "ShortName")) {
            return false;
        }
        if (!isColumnExists("Shop", "Nip")) {
            return false;
        }
        if (!isColumnExists("Shop", "Number")) {
            return false;
        }
        if (!isColumnExists("Shop", "IsActive")) {
            return false;
        }
        if (!isColumnExists("Shop", "GroupId")) {
            return false;
        }
        if (!isColumnExists("Shop", "IdentyfikatorTowaru")) {
            return false;
        }
        if (!isColumnExists("Shop", "IdentyfikatorKontrahenta")) {
            return false;
        }
        if (!isColumnExists("Shop", "CzasImportuSprzedazy")) {
            return false;
        }
        if (!isColumnExists("Shop", "CzasImportuDostaw")) {
            return false;
        }
        if (!isColumnExists("Shop", "CzasEksportuKK")) {
            return false;
        }
        if (!isColumnExists("Shop", "Creation")) {
            return false;
        }
        if (!isColumnExists("Shop", "LastUpdate")) {
            return false;
        }
        // ShopCategory requires the same five columns as Category and CustomerCategory further
        // down: CategoryId, Name, ExternalId, Creation and LastUpdate.
        if (!isTableExists("ShopCategory")) {
            return false;
        }
        if (!isColumnExists("ShopCategory", "CategoryId")) {
            return false;
        }
        if (!isColumnExists("ShopCategory", "Name")) {
            return false;
        }
        if (!isColumnExists("ShopCategory", "ExternalId")) {
            return false;
        }
        if (!isColumnExists("ShopCategory", "Creation")) {
            return false;
        }
        if (!isColumnExists("ShopCategory", "LastUpdate")) {
            return false;
        }
        // ShopCategoryValue, unlike ShopCategory, is not tested for Creation or LastUpdate; only
        // its six listed columns must exist.
        if (!isTableExists("ShopCategoryValue")) {
            return false;
        }
        if (!isColumnExists("ShopCategoryValue", "CategoryValueId")) {
            return false;
        }
        if (!isColumnExists("ShopCategoryValue", "ParentCategoryValueId")) {
            return false;
        }
        if (!isColumnExists("ShopCategoryValue", "NodeType")) {
            return false;
        }
        if (!isColumnExists("ShopCategoryValue", "CategoryId")) {
            return false;
        }
        if (!isColumnExists("ShopCategoryValue", "Name")) {
            return false;
        }
        if (!isColumnExists("ShopCategoryValue", "ExternalId")) {
            return false;
        }
        // ShopGroup needs eight columns, including GroupType and GroupLevel, which ProductGroup
        // below must also have.
        if (!isTableExists("ShopGroup")) {
            return false;
        }
        if (!isColumnExists("ShopGroup", "GroupId")) {
            return false;
        }
        if (!isColumnExists("ShopGroup", "IsActive")) {
            return false;
        }
        if (!isColumnExists("ShopGroup", "Name")) {
            return false;
        }
        if (!isColumnExists("ShopGroup", "GroupType")) {
            return false;
        }
        if (!isColumnExists("ShopGroup", "GroupLevel")) {
            return false;
        }
        if (!isColumnExists("ShopGroup", "ExternalId")) {
            return false;
        }
        if (!isColumnExists("ShopGroup", "Creation")) {
            return false;
        }
        if (!isColumnExists("ShopGroup", "LastUpdate")) {
            return false;
        }
        // ShopCategoryValues, ending in s, is a table separate from ShopCategoryValue and needs
        // only ShopId and CategoryValueId.
        if (!isTableExists("ShopCategoryValues")) {
            return false;
        }
        if (!isColumnExists("ShopCategoryValues", "ShopId")) {
            return false;
        }
        if (!isColumnExists("ShopCategoryValues", "CategoryValueId")) {
            return false;
        }

        // The customer category tables repeat the shop pattern: CustomerCategoryValue mirrors the
        // six columns of ShopCategoryValue, and CustomerCategoryValues pairs CustomerId with
        // CategoryValueId.
        if (!isTableExists("CustomerCategory")) {
            return false;
        }
        if (!isColumnExists("CustomerCategory", "CategoryId")) {
            return false;
        }
        if (!isColumnExists("CustomerCategory", "Name")) {
            return false;
        }
        if (!isColumnExists("CustomerCategory", "ExternalId")) {
            return false;
        }
        if (!isColumnExists("CustomerCategory", "Creation")) {
            return false;
        }
        if (!isColumnExists("CustomerCategory", "LastUpdate")) {
            return false;
        }
        if (!isTableExists("CustomerCategoryValue")) {
            return false;
        }
        if (!isColumnExists("CustomerCategoryValue", "CategoryValueId")) {
            return false;
        }
        if (!isColumnExists("CustomerCategoryValue", "ParentCategoryValueId")) {
            return false;
        }
        if (!isColumnExists("CustomerCategoryValue", "NodeType")) {
            return false;
        }
        if (!isColumnExists("CustomerCategoryValue", "CategoryId")) {
            return false;
        }
        if (!isColumnExists("CustomerCategoryValue", "Name")) {
            return false;
        }
        if (!isColumnExists("CustomerCategoryValue", "ExternalId")) {
            return false;
        }
        if (!isTableExists("CustomerCategoryValues")) {
            return false;
        }
        if (!isColumnExists("CustomerCategoryValues", "CustomerId")) {
            return false;
        }
        if (!isColumnExists("CustomerCategoryValues", "CategoryValueId")) {
            return false;
        }

        // Barcode's list starts with Code rather than a name ending in Id, and has no Creation or
        // LastUpdate test, unlike most tables here.
        if (!isTableExists("Barcode")) {
            return false;
        }
        if (!isColumnExists("Barcode", "Code")) {
            return false;
        }
        if (!isColumnExists("Barcode", "ProductId")) {
            return false;
        }
        if (!isColumnExists("Barcode", "IsDefault")) {
            return false;
        }
        if (!isColumnExists("Barcode", "Multiplier")) {
            return false;
        }
        if (!isColumnExists("Barcode", "ProductName")) {
            return false;
        }
        if (!isColumnExists("Barcode", "PriceLevel")) {
            return false;
        }

        // BarcodeFormat needs twelve columns; the blank line after IsActive does not split the
        // group, and all twelve sit in the same chain of early returns.
        if (!isTableExists("BarcodeFormat")) {
            return false;
        }
        if (!isColumnExists("BarcodeFormat", "BarcodeFormatId")) {
            return false;
        }
        if (!isColumnExists("BarcodeFormat", "IsActive")) {
            return false;
        }

        if (!isColumnExists("BarcodeFormat", "Name")) {
            return false;
        }
        if (!isColumnExists("BarcodeFormat", "Prefix")) {
            return false;
        }
        if (!isColumnExists("BarcodeFormat", "NumberLength")) {
            return false;
        }
        if (!isColumnExists("BarcodeFormat", "PluGroupIdentifier")) {
            return false;
        }
        if (!isColumnExists("BarcodeFormat", "PriceVerifier")) {
            return false;
        }
        if (!isColumnExists("BarcodeFormat", "WeighedInterpretation")) {
            return false;
        }
        if (!isColumnExists("BarcodeFormat", "WeighedPrecision")) {
            return false;
        }
        if (!isColumnExists("BarcodeFormat", "ExternalId")) {
            return false;
        }
        if (!isColumnExists("BarcodeFormat", "Creation")) {
            return false;
        }
        if (!isColumnExists("BarcodeFormat", "LastUpdate")) {
            return false;
        }

        // Category and CategoryValue mirror the shop and customer families above; a column added
        // to one family is only enforced if it gets its own test in that family's group.
        if (!isTableExists("Category")) {
            return false;
        }
        if (!isColumnExists("Category", "CategoryId")) {
            return false;
        }
        if (!isColumnExists("Category", "Name")) {
            return false;
        }
        if (!isColumnExists("Category", "ExternalId")) {
            return false;
        }
        if (!isColumnExists("Category", "Creation")) {
            return false;
        }
        if (!isColumnExists("Category", "LastUpdate")) {
            return false;
        }
        if (!isTableExists("CategoryValue")) {
            return false;
        }
        if (!isColumnExists("CategoryValue", "CategoryValueId")) {
            return false;
        }
        if (!isColumnExists("CategoryValue", "ParentCategoryValueId")) {
            return false;
        }
        if (!isColumnExists("CategoryValue", "NodeType")) {
            return false;
        }
        if (!isColumnExists("CategoryValue", "CategoryId")) {
            return false;
        }
        if (!isColumnExists("CategoryValue", "Name")) {
            return false;
        }
        if (!isColumnExists("CategoryValue", "ExternalId")) {
            return false;
        }
        // Config is tested for LastUpdate but not for Creation, as are OperatorConfig and
        // ProfileConfig below; all three share ParamGroup, ParamName, Ordinal and ParamValue.
        if (!isTableExists("Config")) {
            return false;
        }
        if (!isColumnExists("Config", "ParamGroup")) {
            return false;
        }
        if (!isColumnExists("Config", "ParamName")) {
            return false;
        }
        if (!isColumnExists("Config", "Ordinal")) {
            return false;
        }
        if (!isColumnExists("Config", "ParamValue")) {
            return false;
        }
        if (!isColumnExists("Config", "LastUpdate")) {
            return false;
        }
        // Currency needs ten columns, from CurrencyId through LastUpdate, with the IsPayoutAllowed
        // and IsDefault flags among them; nothing in this class alters this table.
        if (!isTableExists("Currency")) {
            return false;
        }
        if (!isColumnExists("Currency", "CurrencyId")) {
            return false;
        }
        if (!isColumnExists("Currency", "IsActive")) {
            return false;
        }
        if (!isColumnExists("Currency", "Name")) {
            return false;
        }
        if (!isColumnExists("Currency", "Code")) {
            return false;
        }
        if (!isColumnExists("Currency", "Rate")) {
            return false;
        }
        if (!isColumnExists("Currency", "IsPayoutAllowed")) {
            return false;
        }
        if (!isColumnExists("Currency", "IsDefault")) {
            return false;
        }
        if (!isColumnExists("Currency", "ExternalId")) {
            return false;
        }
        if (!isColumnExists("Currency", "Creation")) {
            return false;
        }
        if (!isColumnExists("Currency", "LastUpdate")) {
            return false;
        }
        // Customer has twenty required columns, the longest list after Product's thirty-six.
        if (!isTableExists("Customer")) {
            return false;
        }
        if (!isColumnExists("Customer", "CustomerId")) {
            return false;
        }
        if (!isColumnExists("Customer", "LevelNumber")) {
            return false;
        }
        if (!isColumnExists("Customer", "IsActive")) {
            return false;
        }
        if (!isColumnExists("Customer", "Name")) {
            return false;
        }
        if (!isColumnExists("Customer", "Town")) {
            return false;
        }
        if (!isColumnExists("Customer", "PostalCode")) {
            return false;
        }
        if (!isColumnExists("Customer", "Street")) {
            return false;
        }
        if (!isColumnExists("Customer", "House")) {
            return false;
        }
        if (!isColumnExists("Customer", "BankName")) {
            return false;
        }
        if (!isColumnExists("Customer", "BankAccount")) {
            return false;
        }
        if (!isColumnExists("Customer", "Nip")) {
            return false;
        }
        if (!isColumnExists("Customer", "Phone")) {
            return false;
        }
        if (!isColumnExists("Customer", "Email")) {
            return false;
        }
        // The column name is passed as Externalid, with a lower-case i, and goes to isColumnExists
        // exactly as written.
        if (!isColumnExists("Customer", "Externalid")) {
            return false;
        }
        // A column named Customer is required inside the Customer table, next to Producer,
        // Supplier and Receiver.
        if (!isColumnExists("Customer", "Customer")) {
            return false;
        }
        if (!isColumnExists("Customer", "Producer")) {
            return false;
        }
        if (!isColumnExists("Customer", "Supplier")) {
            return false;
        }
        if (!isColumnExists("Customer", "Receiver")) {
            return false;
        }
        if (!isColumnExists("Customer", "Creation")) {
            return false;
        }
        if (!isColumnExists("Customer", "LastUpdate")) {
            return false;
        }

        // CustomerCard requires ValidFrom and ValidUntil but has no Creation or LastUpdate test.
        if (!isTableExists("CustomerCard")) {
            return false;
        }
        if (!isColumnExists("CustomerCard", "CustomerCardId")) {
            return false;
        }
        if (!isColumnExists("CustomerCard", "IsActive")) {
            return false;
        }
        if (!isColumnExists("CustomerCard", "CustomerId")) {
            return false;
        }
        if (!isColumnExists("CustomerCard", "CardCode")) {
            return false;
        }
        if (!isColumnExists("CustomerCard", "IsSuspended")) {
            return false;
        }
        if (!isColumnExists("CustomerCard", "ValidFrom")) {
            return false;
        }
        if (!isColumnExists("CustomerCard", "ValidUntil")) {
            return false;
        }

        // DiscountLevel is tested for LevelNumber, the same column name the Customer table must
        // carry.
        if (!isTableExists("DiscountLevel")) {
            return false;
        }
        if (!isColumnExists("DiscountLevel", "LevelNumber")) {
            return false;
        }
        if (!isColumnExists("DiscountLevel", "DiscountRate")) {
            return false;
        }
        if (!isColumnExists("DiscountLevel", "IsActive")) {
            return false;
        }
        if (!isColumnExists("DiscountLevel", "Creation")) {
            return false;
        }
        if (!isColumnExists("DiscountLevel", "LastUpdate")) {
            return false;
        }

        // This is a table named LastUpdate, distinct from the LastUpdate columns tested on other
        // tables; it and LastUpdateNotes each need only two columns, both starting with
        // UpdateName.
        if (!isTableExists("LastUpdate")) {
            return false;
        }
        if (!isColumnExists("LastUpdate", "UpdateName")) {
            return false;
        }
        if (!isColumnExists("LastUpdate", "UpdateTime")) {
            return false;
        }

        if (!isTableExists("LastUpdateNotes")) {
            return false;
        }
        if (!isColumnExists("LastUpdateNotes", "UpdateName")) {
            return false;
        }
        if (!isColumnExists("LastUpdateNotes", "UpdateValue")) {
            return false;
        }

        // Operator mixes both kinds of test: a negated call requires a column and a plain call
        // forbids it, so PosId, Number, CashLimit, IsOffLine, PrepaidUser and PrepaidPassword must
        // all be absent for the check to pass.
        if (!isTableExists("Operator")) {
            return false;
        }
        if (!isColumnExists("Operator", "OperatorId")) {
            return false;
        }
        if (!isColumnExists("Operator", "ProfileId")) {
            return false;
        }
        // Returns false while PosId still exists; updateDatabaseToVersion drops it on both
        // supported engines, so after a successful update this test passes.
        if (isColumnExists("Operator", "PosId")) {
            return false;
        }
        if (!isColumnExists("Operator", "IsActive")) {
            return false;
        }
        // Number is forbidden here even though Shop above must have a column of the same name;
        // each test applies only to the table it names.
        if (isColumnExists("Operator", "Number")) {
            return false;
        }
        if (!isColumnExists("Operator", "FirstName")) {
            return false;
        }
        if (!isColumnExists("Operator", "FamilyName")) {
            return false;
        }
        if (!isColumnExists("Operator", "Description")) {
            return false;
        }
        if (!isColumnExists("Operator", "IdCardCode")) {
            return false;
        }
        if (!isColumnExists("Operator", "ExternalId")) {
            return false;
        }
        // Example: an Operator table that still holds CashLimit but none of the other five
        // leftovers passes the PosId and Number tests and returns false here; the update then
        // drops CashLimit alone, because the other guards find nothing.
        if (isColumnExists("Operator", "CashLimit")) {
            return false;
        }
        if (!isColumnExists("Operator", "Password")) {
            return false;
        }
        if (!isColumnExists("Operator", "LoginName")) {
            return false;
        }
        // IsOffLine, PrepaidUser and PrepaidPassword are the last three forbidden Operator
        // columns, and each has a matching drop block in both engine branches of the update.
        if (isColumnExists("Operator", "IsOffLine")) {
            return false;
        }
        if (isColumnExists("Operator", "PrepaidUser")) {
            return false;
        }
        if (isColumnExists("Operator", "PrepaidPassword")) {
            return false;
        }
        if (!isColumnExists("Operator", "Creation")) {
            return false;
        }
        if (!isColumnExists("Operator", "LastUpdate")) {
            return false;
        }

        // OperatorConfig puts OperatorId in front of the four parameter columns it shares with
        // Config.
        if (!isTableExists("OperatorConfig")) {
            return false;
        }
        if (!isColumnExists("OperatorConfig", "OperatorId")) {
            return false;
        }
        if (!isColumnExists("OperatorConfig", "ParamGroup")) {
            return false;
        }
        if (!isColumnExists("OperatorConfig", "ParamName")) {
            return false;
        }
        if (!isColumnExists("OperatorConfig", "Ordinal")) {
            return false;
        }
        if (!isColumnExists("OperatorConfig", "ParamValue")) {
            return false;
        }
        if (!isColumnExists("OperatorConfig", "LastUpdate")) {
            return false;
        }

        if (!isTableExists("OperatorProfile")) {
            return false;
        }
        if (!isColumnExists("OperatorProfile", "ProfileId")) {
            return false;
        }
        // OperatorProfile must not have Type, while PaymentForm and ProductImages below must have
        // it; this forbidden test covers only OperatorProfile and is cleared by the update's
        // OperatorProfile drop.
        if (isColumnExists("OperatorProfile", "Type")) {
            return false;
        }
        if (!isColumnExists("OperatorProfile", "IsActive")) {
            return false;
        }
        if (!isColumnExists("OperatorProfile", "Name")) {
            return false;
        }
        if (!isColumnExists("OperatorProfile", "Creation")) {
            return false;
        }
        if (!isColumnExists("OperatorProfile", "LastUpdate")) {
            return false;
        }

        // PaymentForm needs nine columns, Type and CardPaymentService among them; no statement in
        // this class touches this table.
        if (!isTableExists("PaymentForm")) {
            return false;
        }
        if (!isColumnExists("PaymentForm", "PaymentFormId")) {
            return false;
        }
        if (!isColumnExists("PaymentForm", "IsActive")) {
            return false;
        }
        if (!isColumnExists("PaymentForm", "Name")) {
            return false;
        }
        if (!isColumnExists("PaymentForm", "Type")) {
            return false;
        }
        if (!isColumnExists("PaymentForm", "CardPaymentService")) {
            return false;
        }
        if (!isColumnExists("PaymentForm", "IsChangeAllowed")) {
            return false;
        }
        if (!isColumnExists("PaymentForm", "ExternalId")) {
            return false;
        }
        if (!isColumnExists("PaymentForm", "Creation")) {
            return false;
        }
        if (!isColumnExists("PaymentForm", "LastUpdate")) {
            return false;
        }

        // Product has thirty-six required columns, the largest list in the method, and every one
        // must already exist, because the update adds no columns.
        if (!isTableExists("Product")) {
            return false;
        }
        if (!isColumnExists("Product", "ProductId")) {
            return false;
        }
        if (!isColumnExists("Product", "IsActive")) {
            return false;
        }
        if (!isColumnExists("Product", "GroupId")) {
            return false;
        }
        if (!isColumnExists("Product", "UnitNameId")) {
            return false;
        }
        if (!isColumnExists("Product", "PackageId")) {
            return false;
        }
        if (!isColumnExists("Product", "VatRateId")) {
            return false;
        }
        if (!isColumnExists("Product", "Name")) {
            return false;
        }
        if (!isColumnExists("Product", "AbbrevName")) {
            return false;
        }
        // Price1 to Price4 are tested one by one, so a product table with only three price columns
        // fails at Price4.
        if (!isColumnExists("Product", "Price1")) {
            return false;
        }
        if (!isColumnExists("Product", "Price2")) {
            return false;
        }
        if (!isColumnExists("Product", "Price3")) {
            return false;
        }
        if (!isColumnExists("Product", "Price4")) {
            return false;
        }
        if (!isColumnExists("Product", "ProductType")) {
            return false;
        }
        if (!isColumnExists("Product", "QuantityRequired")) {
            return false;
        }
        if (!isColumnExists("Product", "WeightRequired")) {
            return false;
        }
        if (!isColumnExists("Product", "Pkwiu")) {
            return false;
        }
        if (!isColumnExists("Product", "PriceModifyLevel")) {
            return false;
        }
        if (!isColumnExists("Product", "IsExisable")) {
            return false;
        }
        if (!isColumnExists("Product", "AdditionalFiscalPrinter")) {
            return false;
        }
        if (!isColumnExists("Product", "KitchenPrinterNumber")) {
            return false;
        }
        if (!isColumnExists("Product", "ExternalId")) {
            return false;
        }
        if (!isColumnExists("Product", "Tara")) {
            return false;
        }
        if (!isColumnExists("Product", "CustomerAge")) {
            return false;
        }
        if (!isColumnExists("Product", "MarginDifferenceType")) {
            return false;
        }
        if (!isColumnExists("Product", "SellPriceDifferenceType")) {
            return false;
        }
        if (!isColumnExists("Product", "BuyPriceDifferenceType")) {
            return false;
        }
        if (!isColumnExists("Product", "Creation")) {
            return false;
        }
        if (!isColumnExists("Product", "LastUpdate")) {
            return false;
        }
        // The four description columns and CKU come after the timestamp columns; the order of the
        // tests decides only which lookup ends the walk first, not the final result.
        if (!isColumnExists("Product", "Desc1")) {
            return false;
        }
        if (!isColumnExists("Product", "Desc2")) {
            return false;
        }
        if (!isColumnExists("Product", "Desc3")) {
            return false;
        }
        if (!isColumnExists("Product", "Desc4")) {
            return false;
        }
        if (!isColumnExists("Product", "CKU")) {
            return false;
        }
        // The Index test runs only on engines other than MS SQL Server, where a column named Index
        // makes the check fail; on MS SQL Server its presence is never consulted. Idx and IndexAdd
        // below are required on every engine.
        if (getDbResource().getEngineType() != ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
            if (isColumnExists("Product", "Index")) {
                return false;
            }
        }
        if (!isColumnExists("Product", "Idx")) {
            return false;
        }
        if (!isColumnExists("Product", "IndexAdd")) {
            return false;
        }
        // The name is passed as ProdUcerId, mixed casing included, as the literal is written.
        if (!isColumnExists("Product", "ProdUcerId")) {
            return false;
        }

        // This is the only whole-table exclusion in the check: an existing ShopGroupProduct table
        // makes the schema incompatible until the update drops it.
        if (isTableExists("ShopGroupProduct")) {
            return false;
        }

        // ProductCategoryValue pairs ProductId with CategoryValueId, parallel to
        // ShopCategoryValues and CustomerCategoryValues.
        if (!isTableExists("ProductCategoryValue")) {
            return false;
        }
        if (!isColumnExists("ProductCategoryValue", "ProductId")) {
            return false;
        }
        if (!isColumnExists("ProductCategoryValue", "CategoryValueId")) {
            return false;
        }

        // ProductGroup needs eleven columns and shares CustomerAge, QuantityRequired and
        // WeightRequired with Product.
        if (!isTableExists("ProductGroup")) {
            return false;
        }
        if (!isColumnExists("ProductGroup", "GroupId")) {
            return false;
        }
        if (!isColumnExists("ProductGroup", "IsActive")) {
            return false;
        }
        if (!isColumnExists("ProductGroup", "Name")) {
            return false;
        }
        if (!isColumnExists("ProductGroup", "GroupType")) {
            return false;
        }
        if (!isColumnExists("ProductGroup", "GroupLevel")) {
            return false;
        }
        if (!isColumnExists("ProductGroup", "CustomerAge")) {
            return false;
        }
        if (!isColumnExists("ProductGroup", "QuantityRequired")) {
            return false;
        }
        if (!isColumnExists("ProductGroup", "WeightRequired")) {
            return false;
        }
        if (!isColumnExists("ProductGroup", "ExternalId")) {
            return false;
        }
        if (!isColumnExists("ProductGroup", "Creation")) {
            return false;
        }
        if (!isColumnExists("ProductGroup", "LastUpdate")) {
            return false;
        }
        // ProductGroupTree needs only GroupId and ChildGroupId.
        if (!isTableExists("ProductGroupTree")) {
            return false;
        }
        if (!isColumnExists("ProductGroupTree", "GroupId")) {
            return false;
        }
        if (!isColumnExists("ProductGroupTree", "ChildGroupId")) {
            return false;
        }

        // ProductImages requires Type, the same column name that is forbidden in OperatorProfile,
        // plus RelationId and RelationType.
        if (!isTableExists("ProductImages")) {
            return false;
        }
        if (!isColumnExists("ProductImages", "ImageId")) {
            return false;
        }
        if (!isColumnExists("ProductImages", "Type")) {
            return false;
        }
        if (!isColumnExists("ProductImages", "Image")) {
            return false;
        }
        if (!isColumnExists("ProductImages", "RelationId")) {
            return false;
        }
        if (!isColumnExists("ProductImages", "RelationType")) {
            return false;
        }
        if (!isColumnExists("ProductImages", "ExternalId")) {
            return false;
        }

        // ProfileConfig puts ProfileId in front of the same four parameter columns and LastUpdate.
        if (!isTableExists("ProfileConfig")) {
            return false;
        }
        if (!isColumnExists("ProfileConfig", "ProfileId")) {
            return false;
        }
        if (!isColumnExists("ProfileConfig", "ParamGroup")) {
            return false;
        }
        if (!isColumnExists("ProfileConfig", "ParamName")) {
            return false;
        }
        if (!isColumnExists("ProfileConfig", "Ordinal")) {
            return false;
        }
        if (!isColumnExists("ProfileConfig", "ParamValue")) {
            return false;
        }
        if (!isColumnExists("ProfileConfig", "LastUpdate")) {
            return false;
        }

        // StructureVersion must exist with Version and Status, but this method only checks that
        // the columns are present and never reads a stored value.
        if (!isTableExists("StructureVersion")) {
            return false;
        }
        if (!isColumnExists("StructureVersion", "Version")) {
            return false;
        }
        if (!isColumnExists("StructureVersion", "Status")) {
            return false;
        }

        if (!isTableExists("UnitName")) {
            return false;
        }
        if (!isColumnExists("UnitName", "UnitNameId")) {
            return false;
        }
        if (!isColumnExists("UnitName", "IsActive")) {
            return false;
        }
        if (!isColumnExists("UnitName", "Name")) {
            return false;
        }
        // The column is passed as Precission, with a double s, and is required under that
        // spelling.
        if (!isColumnExists("UnitName", "Precission")) {
            return false;
        }
        if (!isColumnExists("UnitName", "ExternalId")) {
            return false;
        }
        if (!isColumnExists("UnitName", "Creation")) {
            return false;
        }
        if (!isColumnExists("UnitName", "LastUpdate")) {
            return false;
        }

        // VatRate needs six columns and ends with the ExternalId, Creation and LastUpdate trio
        // found on most tables above.
        if (!isTableExists("VatRate")) {
            return false;
        }
        if (!isColumnExists("VatRate", "VatRateId")) {
            return false;
        }
        if (!isColumnExists("VatRate", "IsActive")) {
            return false;
        }
        if (!isColumnExists("VatRate", "Value")) {
            return false;
        }
        if (!isColumnExists("VatRate", "ExternalId")) {
            return false;
        }
        if (!isColumnExists("VatRate", "Creation")) {
            return false;
        }
        if (!isColumnExists("VatRate", "LastUpdate")) {
            return false;
        }

        // The two mapping tables each pair ShopId with a shop-side and a central-side identifier
        // column; they are the last tests before the success return.
        if (!isTableExists("NewProductsMapping")) {
            return false;
        }
        if (!isColumnExists("NewProductsMapping", "ShopId")) {
            return false;
        }
        if (!isColumnExists("NewProductsMapping", "ShopProductId")) {
            return false;
        }
        if (!isColumnExists("NewProductsMapping", "CentralProductId")) {
            return false;
        }

        if (!isTableExists("NewCustomersMapping")) {
            return false;
        }
        if (!isColumnExists("NewCustomersMapping", "ShopId")) {
            return false;
        }
        if (!isColumnExists("NewCustomersMapping", "ShopCustomerId")) {
            return false;
        }
        if (!isColumnExists("NewCustomersMapping", "CentralCustomerId")) {
            return false;
        }

        // Reached only when none of the early returns fired: every required object was found and
        // every forbidden one was missing.
        return true;
    }

    /**
     * Drops the leftover Operator columns, the OperatorProfile Type column and the
     * ShopGroupProduct table, each only if the existence helper reports it present. Statements run
     * one by one in the order written. A failure stops the method at that statement, so objects
     * dropped before it stay dropped and those after it stay in place. Because every drop is
     * guarded, running the method again after such a failure skips what is already gone. Engine
     * types other than MS SQL Server and PostgreSQL match neither branch, and nothing is executed
     * for them.
     */
    @Override
    public void updateDatabaseToVersion() throws DbUpdateException {
        // Holds the statement text for the current drop; it is overwritten before every write
        // call, so its initial value is never sent.
        String sqlTxt = "";
        // The engine type picks the branch. Both branches issue the same eight drops in the same
        // order, and the PostgreSQL statements differ only by a trailing semicolon on the column
        // drops.
        if (getDbResource().getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
            // Checking first means a rerun never sends a drop for a column that is already gone,
            // which a plain DROP COLUMN without IF EXISTS would be refused for on both engines.
            if (isColumnExists("Operator", "PosId")) {
                sqlTxt = " ALTER TABLE Operator DROP COLUMN PosId ";
                try {
                    // Every call gets a fresh empty list, and the other two trailing arguments are
                    // the same constants on all sixteen writes in this method.
                    TSqlDbFactory.write(getDbResource(), sqlTxt, new ArrayList<>(), "", false);
                } catch (ESqlDbException ex) {
                    // printStackTrace writes the full trace to standard error before the journal
                    // entry is made.
                    ex.printStackTrace();
                    // The database error text reaches the journal through ex.getMessage(),
                    // appended to a fixed prefix; the exception thrown next carries only a fixed
                    // message of its own.
                    getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas usuwania kolumny " + ex.getMessage());
                    // Throwing here skips every drop that follows, so one failed statement ends
                    // the whole update.
                    throw new CentralDbUpdateException("Błąd usuwania kolumny");
                }
            }

            // Number is dropped after PosId; because of the guard, a database that never had
            // Number goes straight on to CashLimit.
            if (isColumnExists("Operator", "Number")) {
                sqlTxt = " ALTER TABLE Operator DROP COLUMN Number ";
                try {
                    TSqlDbFactory.write(getDbResource(), sqlTxt, new ArrayList<>(), "", false);
                } catch (ESqlDbException ex) {
                    ex.printStackTrace();
                    getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas usuwania kolumny " + ex.getMessage());
                    throw new CentralDbUpdateException("Błąd usuwania kolumny");
                }
            }

            // Example: if PosId and Number were removed on an earlier run and this drop then
            // failed, a second run finds both of them absent and starts its work here.
            if (isColumnExists("Operator", "CashLimit")) {
                sqlTxt = " ALTER TABLE Operator DROP COLUMN CashLimit ";
                try {
                    TSqlDbFactory.write(getDbResource(), sqlTxt, new ArrayList<>(), "", false);
                } catch (ESqlDbException ex) {
                    ex.printStackTrace();
                    getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas usuwania kolumny " + ex.getMessage());
                    throw new CentralDbUpdateException("Błąd usuwania kolumny");
                }
            }

            // IsOffLine, PrepaidUser and PrepaidPassword follow the same guarded pattern, and each
            // matches a forbidden test in the compatibility check.
            if (isColumnExists("Operator", "IsOffLine")) {
                sqlTxt = " ALTER TABLE Operator DROP COLUMN IsOffLine ";
                try {
                    TSqlDbFactory.write(getDbResource(), sqlTxt, new ArrayList<>(), "", false);
                } catch (ESqlDbException ex) {
                    ex.printStackTrace();
                    getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas usuwania kolumny " + ex.getMessage());
                    throw new CentralDbUpdateException("Błąd usuwania kolumny");
                }
            }

            if (isColumnExists("Operator", "PrepaidUser")) {
                sqlTxt = " ALTER TABLE Operator DROP COLUMN PrepaidUser ";
                try {
                    TSqlDbFactory.write(getDbResource(), sqlTxt, new ArrayList<>(), "", false);
                } catch (ESqlDbException ex) {
                    ex.printStackTrace();
                    getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas usuwania kolumny " + ex.getMessage());
                    throw new CentralDbUpdateException("Błąd usuwania kolumny");
                }
            }

            // This is the sixth and last Operator column removed; once it succeeds, none of the
            // Operator columns the check forbids remain.
            if (isColumnExists("Operator", "PrepaidPassword")) {
                sqlTxt = " ALTER TABLE Operator DROP COLUMN PrepaidPassword ";
                try {
                    TSqlDbFactory.write(getDbResource(), sqlTxt, new ArrayList<>(), "", false);
                } catch (ESqlDbException ex) {
                    ex.printStackTrace();
                    getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas usuwania kolumny " + ex.getMessage());
                    throw new CentralDbUpdateException("Błąd usuwania kolumny");
                }
            }

            // This is the only column dropped outside Operator. It clears the forbidden Type test
            // on OperatorProfile, while Type on PaymentForm and ProductImages is untouched because
            // the statement names only OperatorProfile.
            if (isColumnExists("OperatorProfile", "Type")) {
                sqlTxt = " ALTER TABLE OperatorProfile DROP COLUMN Type ";
                try {
                    TSqlDbFactory.write(getDbResource(), sqlTxt, new ArrayList<>(), "", false);
                } catch (ESqlDbException ex) {
                    ex.printStackTrace();
                    getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas usuwania kolumny " + ex.getMessage());
                    throw new CentralDbUpdateException("Błąd usuwania kolumny");
                }
            }

            // The table is dropped last, after all the column changes, and its failure message
            // names ShopGroupProduct instead of using the generic column text.
            if (isTableExists("ShopGroupProduct")) {
                // DROP TABLE removes the table together with its rows, so any data still held in
                // ShopGroupProduct is gone once this succeeds.
                sqlTxt = " DROP TABLE ShopGroupProduct ";
                try {
                    TSqlDbFactory.write(getDbResource(), sqlTxt, new ArrayList<>(), "", false);
                } catch (ESqlDbException ex) {
                    ex.printStackTrace();
                    getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas usuwania tabeli ShopGroupProduct " + ex.getMessage());
                    throw new CentralDbUpdateException("Błąd usuwania tabeli ShopGroupProduct");
                }
            }
        } else
        if (getDbResource().getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {
            // The same existence guards as in the MS SQL Server branch apply here, so the drop
            // order and the rerun behaviour are identical on this engine.
            if (isColumnExists("Operator", "PosId")) {
                // The trailing semicolon ends the statement text; it appears on every column drop
                // in this branch but not on the table drop at its end.
                sqlTxt = " ALTER TABLE Operator DROP COLUMN PosId ;";
                try {
                    TSqlDbFactory.write(getDbResource(), sqlTxt, new ArrayList<>(), "", false);
                } catch (ESqlDbException ex) {
                    ex.printStackTrace();
                    getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas usuwania kolumny " + ex.getMessage());
                    throw new CentralDbUpdateException("Błąd usuwania kolumny");
                }
            }

            if (isColumnExists("Operator", "Number")) {
                sqlTxt = " ALTER TABLE Operator DROP COLUMN Number ;";
                try {
                    TSqlDbFactory.write(getDbResource(), sqlTxt, new ArrayList<>(), "", false);
                } catch (ESqlDbException ex) {
                    ex.printStackTrace();
                    getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas usuwania kolumny " + ex.getMessage());
                    throw new CentralDbUpdateException("Błąd usuwania kolumny");
                }
            }

            // Failure handling matches the other branch: a journal entry at SEVERE, then a
            // CentralDbUpdateException that stops the remaining drops.
            if (isColumnExists("Operator", "CashLimit")) {
                sqlTxt = " ALTER TABLE Operator DROP COLUMN CashLimit ;";
                try {
                    TSqlDbFactory.write(getDbResource(), sqlTxt, new ArrayList<>(), "", false);
                } catch (ESqlDbException ex) {
                    ex.printStackTrace();
                    getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas usuwania kolumny " + ex.getMessage());
                    throw new CentralDbUpdateException("Błąd usuwania kolumny");
                }
            }

            if (isColumnExists("Operator", "IsOffLine")) {
                sqlTxt = " ALTER TABLE Operator DROP COLUMN IsOffLine ;";
                try {
                    TSqlDbFactory.write(getDbResource(), sqlTxt, new ArrayList<>(), "", false);
                } catch (ESqlDbException ex) {
                    ex.printStackTrace();
                    getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas usuwania kolumny " + ex.getMessage());
                    throw new CentralDbUpdateException("Błąd usuwania kolumny");
                }
            }

            if (isColumnExists("Operator", "PrepaidUser")) {
                sqlTxt = " ALTER TABLE Operator DROP COLUMN PrepaidUser ;";
                try {
                    TSqlDbFactory.write(getDbResource(), sqlTxt, new ArrayList<>(), "", false);
                } catch (ESqlDbException ex) {
                    ex.printStackTrace();
                    getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas usuwania kolumny " + ex.getMessage());
                    throw new CentralDbUpdateException("Błąd usuwania kolumny");
                }
            }

            if (isColumnExists("Operator", "PrepaidPassword")) {
                sqlTxt = " ALTER TABLE Operator DROP COLUMN PrepaidPassword ;";
                try {
                    TSqlDbFactory.write(getDbResource(), sqlTxt, new ArrayList<>(), "", false);
                } catch (ESqlDbException ex) {
                    ex.printStackTrace();
                    getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas usuwania kolumny " + ex.getMessage());
                    throw new CentralDbUpdateException("Błąd usuwania kolumny");
                }
            }

            // After this drop the OperatorProfile Type test in the compatibility check passes on
            // PostgreSQL as well.
            if (isColumnExists("OperatorProfile", "Type")) {
                sqlTxt = " ALTER TABLE OperatorProfile DROP COLUMN Type;";
                try {
                    TSqlDbFactory.write(getDbResource(), sqlTxt, new ArrayList<>(), "", false);
                } catch (ESqlDbException ex) {
                    ex.printStackTrace();
                    getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas usuwania kolumny " + ex.getMessage());
                    throw new CentralDbUpdateException("Błąd usuwania kolumny");
                }
            }

            // The table drop closes the PostgreSQL sequence; once it succeeds, the method returns
            // without sending any further statements.
            if (isTableExists("ShopGroupProduct")) {
                sqlTxt = " DROP TABLE ShopGroupProduct ";
                try {
                    TSqlDbFactory.write(getDbResource(), sqlTxt, new ArrayList<>(), "", false);
                } catch (ESqlDbException ex) {
                    ex.printStackTrace();
                    getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas usuwania tabeli ShopGroupProduct " + ex.getMessage());
                    throw new CentralDbUpdateException("Błąd usuwania tabeli ShopGroupProduct");
                }
            }
        }
    }
}
