package pl.com.galnolix.kk20db.updates;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;

/**
 * Package-private, so only code in the updates package can create it. It declares no fields of its
 * own, so locDbRes and locLog, used below, are members inherited from ADbVersion.
 */
class DbVersion_2_0_027_0 extends ADbVersion {

    /**
     * Hands all three arguments straight to ADbVersion without checking or transforming them.
     * Nothing else is set up here.
     */
    DbVersion_2_0_027_0(ISqlDbResource locDbRes, IEventJournal locLog, String locVerLevel) {
        super(locDbRes, locLog, locVerLevel);
    }

    /**
     * The version label for this step is a fixed literal, so it never depends on the database and
     * can be read before any probe or update.
     */
    @Override
    public String getVersion() {
        return "2.0.027.0";
    }

    /**
     * No description is supplied. Callers get an empty string, never null.
     */
    @Override
    public String getDescription() {
        return "";
    }

    /**
     * Gets its answer by short-circuit. Each failing test returns false at once, later tables are
     * never probed, and true is returned only after the whole list has passed. Columns not named
     * here are ignored, so extra columns never cause a failure unless an absence test names them.
     * For example, a database holding every required object, but whose Operator table still has
     * CashLimit, passes everything up to that Operator test and returns false there. A
     * DbUpdateException raised by the helpers propagates instead of becoming false.
     */
    @Override
    public boolean isDatabaseCompatibleWithVersion() throws DbUpdateException {
        // czy istnieje tabela Tariff
        if (!isTableExists("Tariff")) {
            // Without Tariff the answer is already false, so none of the Tariff columns or later
            // tables are examined.
            return false;
        }
        // Tariff columns are tested in a fixed order. A Tariff that has TariffId but lacks
        // ShopGroupId fails at this second test, and the remaining nine Tariff columns are never
        // looked at.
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
        if (!isColumnExists("Tariff", "TariffEnd")) {
            return false;
        }
        if (!isColumnExists("Tariff", "Priority")) {
            return false;
        }
        if (!isColumnExists("Tariff", "Description")) {
            return false;
        }
        // Many tables below are required to have their own Creation and LastUpdate pair. Each pair
        // is tested per table, so one table missing it fails the probe even if every other table
        // has it.
        if (!isColumnExists("Tariff", "Creation")) {
            return false;
        }
        if (!isColumnExists("Tariff", "LastUpdate")) {
            return false;
        }
        
        // czy istnieje tabela TariffProducts
        if (!isTableExists("TariffProducts")) {
            return false;
        }
        // TariffProducts is reached only after all eleven Tariff columns have passed. It must
        // carry TariffId, ProductId, both price columns and its own timestamp pair.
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
        
        // czy istnieje tabela Shop
        if (!isTableExists("Shop")) {
            return false;
        }
        // Shop has sixteen required columns and no forbidden ones. Any single one missing,
        // wherever it sits in the list, yields false.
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
        if (!isColumnExists("Shop", "CzasImportuKK")) {
            return false;
        }
        if (!isColumnExists("Shop", "CzasEksportuKK")) {
            return false;
        }
        if (!isColumnExists("Shop", "CzasPotwEksportuKK")) {
            return false;
        }
        if (!isColumnExists("Shop", "Creation")) {
            return false;
        }
        if (!isColumnExists("Shop", "LastUpdate")) {
            return false;
        }
        
        // czy istnieje tabela ShopCategory
        if (!isTableExists("ShopCategory")) {
            return false;
        }
        // ShopCategory, CustomerCategory and Category are tested for the same five columns:
        // CategoryId, Name, ExternalId, Creation and LastUpdate. Each is checked against its own
        // table.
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
        
        // czy istnieje tabela ShopCategoryValue
        if (!isTableExists("ShopCategoryValue")) {
            return false;
        }
        // ShopCategoryValue and CustomerCategoryValue share the same six columns, with no
        // timestamp pair. CategoryValue, checked later, needs these six plus NodeValue.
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
        
        // czy istnieje tabela ShopGroup
        if (!isTableExists("ShopGroup")) {
            return false;
        }
        // ShopGroup must exist with eight columns. The ShopGroupProduct table, tested after the
        // Product block, must instead be missing.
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
        
        // czy istnieje tabela ShopCategoryValues
        if (!isTableExists("ShopCategoryValues")) {
            return false;
        }
        // Only the two key columns of ShopCategoryValues are required. Whatever else the table
        // holds does not change the verdict.
        if (!isColumnExists("ShopCategoryValues", "ShopId")) {
            return false;
        }
        if (!isColumnExists("ShopCategoryValues", "CategoryValueId")) {
            return false;
        }
        
        // czy istnieje tabela CustomerCategory
        if (!isTableExists("CustomerCategory")) {
            return false;
        }
        // Same five-column check as ShopCategory, applied to CustomerCategory.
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
        
        // czy istnieje tabela CustomerCategoryValue
        if (!isTableExists("CustomerCategoryValue")) {
            return false;
        }
        // Same six columns as ShopCategoryValue. NodeValue is not required on this table, only on
        // CategoryValue.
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
        
        // czy istnieje tabela CustomerCategoryValues
        if (!isTableExists("CustomerCategoryValues")) {
            return false;
        }
        // Like ShopCategoryValues, but keyed by CustomerId instead of ShopId.
        if (!isColumnExists("CustomerCategoryValues", "CustomerId")) {
            return false;
        }
        if (!isColumnExists("CustomerCategoryValues", "CategoryValueId")) {
            return false;
        }
        
        // czy istnieje tabela Barcode
        if (!isTableExists("Barcode")) {
            return false;
        }
        // Barcode is not required to have Creation or LastUpdate. A Barcode table lacking them
        // still passes as long as its six listed columns exist.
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
        
        // czy istnieje tabela BarcodeFormat
        if (!isTableExists("BarcodeFormat")) {
            return false;
        }
        // BarcodeFormat needs twelve columns, from its identifier through the timestamp pair. All
        // twelve are presence tests.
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
        
        // czy istnieje tabela Category
        if (!isTableExists("Category")) {
            return false;
        }
        // Category uses the five-column shape shared with ShopCategory and CustomerCategory.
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
        
        // czy istnieje tabela CategoryValue
        if (!isTableExists("CategoryValue")) {
            return false;
        }
        // CategoryValue's first six columns match ShopCategoryValue. The extra requirement comes
        // at the end of this block.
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
        // NodeValue is the column updateDatabaseToVersion adds. On a database without it the probe
        // returns false here, even if every later table is in order. After a successful update
        // this same test passes.
        if (!isColumnExists("CategoryValue", "NodeValue")) {
            return false;
        }
        
        // czy istnieje tabela Config
        if (!isTableExists("Config")) {
            return false;
        }
        // Config, OperatorConfig and ProfileConfig are all tested for ParamGroup, ParamName,
        // Ordinal, ParamValue and LastUpdate. None of them is required to have Creation.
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
        
        // czy istnieje tabela Currency
        if (!isTableExists("Currency")) {
            return false;
        }
        // Currency must have ten columns, including Rate, IsPayoutAllowed and IsDefault. None of
        // its columns is forbidden.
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
        
        // czy istnieje tabela Customer
        if (!isTableExists("Customer")) {
            return false;
        }
        // Customer has the longest all-presence list in the method, twenty-three columns. A single
        // missing one, for example Email, stops the probe at that point.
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
        if (!isColumnExists("Customer", "ShortName")) {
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
        if (!isColumnExists("Customer", "Externalid")) {
            return false;
        }
        // The Customer table is tested for a column that is also named Customer. The name is
        // passed exactly as written, like every other name here.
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
        // ProdArtCount and Code are tested after the timestamp pair. The order only decides which
        // missing column stops the walk first, never the final result.
        if (!isColumnExists("Customer", "ProdArtCount")) {
            return false;
        }
        if (!isColumnExists("Customer", "Code")) {
            return false;
        }
        
        // czy istnieje tabela CustomerCard
        if (!isTableExists("CustomerCard")) {
            return false;
        }
        // CustomerCard needs its validity columns ValidFrom and ValidUntil and the IsSuspended
        // flag. It is not required to have Creation or LastUpdate.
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
        
        // czy istnieje tabela DiscountLevel
        if (!isTableExists("DiscountLevel")) {
            return false;
        }
        // DiscountLevel is tested for LevelNumber, the same column name Customer must carry. Each
        // table's copy is tested on its own.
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
        
        // czy istnieje tabela LastUpdate
        if (!isTableExists("LastUpdate")) {
            return false;
        }
        // LastUpdate here is a table, not the LastUpdate column required on other tables. It must
        // have UpdateName and UpdateTime.
        if (!isColumnExists("LastUpdate", "UpdateName")) {
            return false;
        }
        if (!isColumnExists("LastUpdate", "UpdateTime")) {
            return false;
        }
        
        // czy istnieje tabela LastUpdateNotes
        if (!isTableExists("LastUpdateNotes")) {
            return false;
        }
        // LastUpdateNotes shares UpdateName with the LastUpdate table but stores UpdateValue
        // instead of a time.
        if (!isColumnExists("LastUpdateNotes", "UpdateName")) {
            return false;
        }
        if (!isColumnExists("LastUpdateNotes", "UpdateValue")) {
            return false;
        }
        
        // czy istnieje tabela Operator
        if (!isTableExists("Operator")) {
            return false;
        }
        // Operator mixes the two kinds of test. Columns tested with a negated call must exist, and
        // columns tested without negation must not. The forbidden columns are PosId, Number,
        // CashLimit, IsOffLine, PrepaidUser and PrepaidPassword.
        if (!isColumnExists("Operator", "OperatorId")) {
            return false;
        }
        if (!isColumnExists("Operator", "ProfileId")) {
            return false;
        }
        // This test has no negation, so an existing PosId makes the result false. An Operator
        // table with OperatorId, ProfileId and PosId stops here, before IsActive is checked.
        if (isColumnExists("Operator", "PosId")) {
            return false;
        }
        if (!isColumnExists("Operator", "IsActive")) {
            return false;
        }
        // Number must be absent from Operator, although Shop above is required to have a column of
        // that name. Each rule applies only to its own table.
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
        // A CashLimit column on Operator makes the database incompatible, however complete the
        // rest of the table is.
        if (isColumnExists("Operator", "CashLimit")) {
            return false;
        }
        // Password and LoginName are required, while the similarly named PrepaidPassword and
        // PrepaidUser, tested next, must be gone.
        if (!isColumnExists("Operator", "Password")) {
            return false;
        }
        if (!isColumnExists("Operator", "LoginName")) {
            return false;
        }
        // The last three Operator absence tests each stop the walk if their column is still
        // present. Only after all of them pass are the timestamp columns checked.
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
        
        // czy istnieje tabela OperatorConfig
        if (!isTableExists("OperatorConfig")) {
            return false;
        }
        // OperatorConfig has the Config columns plus OperatorId in front, again with no Creation
        // requirement.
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
        
        // czy istnieje tabela OperatorProfile
        if (!isTableExists("OperatorProfile")) {
            return false;
        }
        // OperatorProfile needs ProfileId, IsActive, Name and the timestamp pair.
        if (!isColumnExists("OperatorProfile", "ProfileId")) {
            return false;
        }
        // Here Type must not exist. The same column name is required on PaymentForm and
        // ProductImages below, so whether Type passes depends only on which table is being tested.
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
        
        // czy istnieje tabela PaymentForm
        if (!isTableExists("PaymentForm")) {
            return false;
        }
        // PaymentForm must carry nine columns, among them CardPaymentService and IsChangeAllowed.
        if (!isColumnExists("PaymentForm", "PaymentFormId")) {
            return false;
        }
        if (!isColumnExists("PaymentForm", "IsActive")) {
            return false;
        }
        if (!isColumnExists("PaymentForm", "Name")) {
            return false;
        }
        // The required Type column for PaymentForm. Its presence here does not interact with the
        // absence rule on OperatorProfile.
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
        
        // czy istnieje tabela Product
        if (!isTableExists("Product")) {
            return false;
        }
        // Product has thirty-nine columns required on every engine. Three more rules depend on the
        // database engine and appear further down in this block.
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
        // Price1 through Price4 are four separate tests. A table holding only Price1 to Price3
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
        // Desc1 to Desc4 are tested in sequence, as they are later for Contract.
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
        // CKU is the last column before the engine-dependent rules start.
        if (!isColumnExists("Product", "CKU")) {
            return false;
        }
        // The engine type comes from the inherited database resource. On any engine other than MS
        // SQL Server, a Product column named Index must be absent. On MS SQL Server this test is
        // skipped, so an Index column there does not affect the result.
        if (locDbRes.getEngineType() != ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
            if (isColumnExists("Product", "Index")) {
                return false;
            }
        }
        
        // Idx is required on every engine. A PostgreSQL Product table with Idx and without Index
        // passes both this test and the one above. One that still has Index fails before Idx is
        // reached.
        if (!isColumnExists("Product", "Idx")) {
            return false;
        }
        if (!isColumnExists("Product", "IndexAdd")) {
            return false;
        }
        // ProdUcerId is tested with its casing exactly as written, like every other name.
        if (!isColumnExists("Product", "ProdUcerId")) {
            return false;
        }
        
        // ArtId is required on every engine except MS SQL Server. On MS SQL Server its presence is
        // never checked, so a table without ArtId can still pass there.
        if (locDbRes.getEngineType() != ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
            if (!isColumnExists("Product", "ArtId")) {
                return false;
            }
        }
        
        // On MS SQL Server the ProductArt table must not exist, while other engines never look at
        // it. Across these three engine blocks, an MS SQL Server database with a ProductArt table
        // returns false here, even though Index and ArtId were not checked for it.
        if (locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
            if (isTableExists("ProductArt")) {
                return false;
            }
        }
        
        // The last three Product columns apply to every engine again, whichever branch was taken
        // above.
        if (!isColumnExists("Product", "CategoryGroupId")) {
            return false;
        }
        if (!isColumnExists("Product", "ArticleType")) {
            return false;
        }
        if (!isColumnExists("Product", "ProdArtCount")) {
            return false;
        }
        
        // czy istnieje tabela ShopGroupProduct
        if (isTableExists("ShopGroupProduct")) {
            // Reached only when ShopGroupProduct exists. Unlike the other table tests, this one is
            // positive, so the table's presence makes the database incompatible.
            return false;
        }
        
        // czy istnieje tabela ProductCategoryValue
        if (!isTableExists("ProductCategoryValue")) {
            return false;
        }
        // ProductCategoryValue needs only its two key columns, ProductId and CategoryValueId.
        if (!isColumnExists("ProductCategoryValue", "ProductId")) {
            return false;
        }
        if (!isColumnExists("ProductCategoryValue", "CategoryValueId")) {
            return false;
        }
        
        // czy istnieje tabela ProductGroup
        if (!isTableExists("ProductGroup")) {
            return false;
        }
        // ProductGroup must have eleven columns. It repeats CustomerAge, QuantityRequired and
        // WeightRequired, which are also required on Product.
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
        
        // czy istnieje tabela ProductGroupTree
        if (!isTableExists("ProductGroupTree")) {
            return false;
        }
        // ProductGroupTree is tested for GroupId and ChildGroupId only.
        if (!isColumnExists("ProductGroupTree", "GroupId")) {
            return false;
        }
        if (!isColumnExists("ProductGroupTree", "ChildGroupId")) {
            return false;
        }
        
        // czy istnieje tabela ProductImages
        if (!isTableExists("ProductImages")) {
            return false;
        }
        // ProductImages needs six columns, including Type, and has no timestamp pair requirement.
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
        
        // czy istnieje tabela ProfileConfig
        if (!isTableExists("ProfileConfig")) {
            return false;
        }
        // ProfileConfig has the Config columns keyed by ProfileId, again without Creation.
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
        
        // czy istnieje tabela StructureVersion
        if (!isTableExists("StructureVersion")) {
            return false;
        }
        // Only the Version and Status columns must exist. The method reads no stored values
        // itself, so the verdict comes from structure alone, not from what StructureVersion
        // records.
        if (!isColumnExists("StructureVersion", "Version")) {
            return false;
        }
        if (!isColumnExists("StructureVersion", "Status")) {
            return false;
        }
        
        // czy istnieje tabela UnitName
        if (!isTableExists("UnitName")) {
            return false;
        }
        // UnitName must have seven columns, tested in order.
        if (!isColumnExists("UnitName", "UnitNameId")) {
            return false;
        }
        if (!isColumnExists("UnitName", "IsActive")) {
            return false;
        }
        if (!isColumnExists("UnitName", "Name")) {
            return false;
        }
        // The column name Precission is tested exactly as spelled.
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
        
        // czy istnieje tabela VatRate
        if (!isTableExists("VatRate")) {
            return false;
        }
        // VatRate needs six columns, including Value.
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
        
        // czy istnieje tabela NewProductsMapping
        if (!isTableExists("NewProductsMapping")) {
            return false;
        }
        // NewProductsMapping must hold ShopId, ShopProductId and CentralProductId.
        if (!isColumnExists("NewProductsMapping", "ShopId")) {
            return false;
        }
        if (!isColumnExists("NewProductsMapping", "ShopProductId")) {
            return false;
        }
        if (!isColumnExists("NewProductsMapping", "CentralProductId")) {
            return false;
        }
        
        // czy istnieje tabela NewCustomersMapping
        if (!isTableExists("NewCustomersMapping")) {
            return false;
        }
        // NewCustomersMapping mirrors the product mapping with customer column names.
        if (!isColumnExists("NewCustomersMapping", "ShopId")) {
            return false;
        }
        if (!isColumnExists("NewCustomersMapping", "ShopCustomerId")) {
            return false;
        }
        if (!isColumnExists("NewCustomersMapping", "CentralCustomerId")) {
            return false;
        }
        
        // czy istnieje tabela Contract
        if (!isTableExists("Contract")) {
            return false;
        }
        // Contract needs fourteen columns, following a pattern similar to Tariff with Desc1 to
        // Desc4 in place of Description.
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
        
        // czy istnieje tabela ContractProducts
        if (!isTableExists("ContractProducts")) {
            return false;
        }
        // ContractProducts has a single Price column, whereas TariffProducts above needs both
        // BuyPrice and SellPrice.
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
        
        // czy istnieje tabela ContractShopGroups
        if (!isTableExists("ContractShopGroups")) {
            return false;
        }
        // ContractShopGroups and ContractShops share the same shape: a key column, ContractId,
        // IsActive and the timestamp pair.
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
        
        // czy istnieje tabela ContractShops
        if (!isTableExists("ContractShops")) {
            return false;
        }
        // Same five-column pattern as ContractShopGroups, keyed by ShopId.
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
        
        // czy istnieje tabela CategoryGroup
        if (!isTableExists("CategoryGroup")) {
            return false;
        }
        // CategoryGroup needs nine columns, among them NameFormat, BarcodeFormat and MainCategory.
        if (!isColumnExists("CategoryGroup", "CategoryGroupId")) {
            return false;
        }
        if (!isColumnExists("CategoryGroup", "Name")) {
            return false;
        }
        if (!isColumnExists("CategoryGroup", "NameFormat")) {
            return false;
        }
        if (!isColumnExists("CategoryGroup", "BarcodeFormat")) {
            return false;
        }
        if (!isColumnExists("CategoryGroup", "ExternalId")) {
            return false;
        }
        if (!isColumnExists("CategoryGroup", "IsActive")) {
            return false;
        }
        if (!isColumnExists("CategoryGroup", "MainCategory")) {
            return false;
        }
        if (!isColumnExists("CategoryGroup", "Creation")) {
            return false;
        }
        if (!isColumnExists("CategoryGroup", "LastUpdate")) {
            return false;
        }
        
        // czy istnieje tabela CategoryGroupValues
        if (!isTableExists("CategoryGroupValues")) {
            return false;
        }
        // CategoryGroupValues is the final table checked. It needs CategoryGroupId, CategoryId and
        // Position.
        if (!isColumnExists("CategoryGroupValues", "CategoryGroupId")) {
            return false;
        }
        if (!isColumnExists("CategoryGroupValues", "CategoryId")) {
            return false;
        }
        if (!isColumnExists("CategoryGroupValues", "Position")) {
            return false;
        }

        // Reached only when every presence test found its object and every absence test found
        // none.
        return true;
    }

    /**
     * Adds only the NodeValue column and leaves every other object alone. The existence guard
     * makes a repeated run do nothing once the column is present. A write failure is journaled and
     * turned into CentralDbUpdateException, so the step fails visibly rather than leaving the
     * schema silently unchanged.
     */
    @Override
    public void updateDatabaseToVersion() throws DbUpdateException {
        // czy dodać pole do tabeli
        if (!isColumnExists("CategoryValue", "NodeValue")) {
            // The statement text is chosen per engine, because MS SQL Server and PostgreSQL phrase
            // the column addition differently.
            String sql = "";
            
            // Engine type is read from the same inherited resource the compatibility probe uses,
            // so both methods follow the same engine branch.
            if (locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
                // MS SQL Server form, without the COLUMN keyword. The column is nullable with
                // default 0. Without WITH VALUES, rows already in the table hold NULL in it, and 0
                // is applied only to later inserts that omit NodeValue.
                sql = "ALTER TABLE CategoryValue ADD NodeValue INTEGER NULL DEFAULT 0 ";
            }
            else if (locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {
                // PostgreSQL form. Adding the column with DEFAULT 0 gives existing rows 0 as well.
                // No NOT NULL is declared, so NULL can still be stored explicitly.
                sql = "ALTER TABLE CategoryValue ADD COLUMN NodeValue INTEGER DEFAULT 0;";
            }
            try {
                // Passes an empty parameter list because the statement contains no placeholders.
                TSqlDbFactory.write(locDbRes, sql, new ArrayList<>(), "", false);
            }
            catch (ESqlDbException e) {
                // The stack trace goes to standard error, and the message is also written to the
                // event journal at SEVERE.
                e.printStackTrace();
                // The journal text says, in Polish, that the database update failed while adding a
                // column, and appends the database exception's message.
                locLog.logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + e.getMessage());
                // The new exception carries only a fixed message naming NodeValue and
                // CategoryValue. The database error's own detail survives in the journal entry
                // written above.
                throw new CentralDbUpdateException("Błąd dodania kolumny NodeValue w tabeli: CategoryValue");
            }
        }
        
    }
}
