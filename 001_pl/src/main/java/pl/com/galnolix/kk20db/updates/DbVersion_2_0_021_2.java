/*
 * Describes one schema step of the database update chain. The step has a version label, a
 * compatibility test and an update routine, all working through inherited helpers: the table and
 * column probes, getDbResource and getEventJournal. The compatibility test walks a fixed list of
 * tables and columns and returns false at the first required item that is missing or the first
 * banned item that is present. The update routine adds the two Shop columns CzasImportuKK and
 * CzasPotwEksportuKK with engine-specific SQL and skips any that already exist. The compatibility
 * test requires both of those columns, but nothing else it requires is created here.
 */
package pl.com.galnolix.kk20db.updates;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;

/**
 * Package-private step class. The methods below reach the database resource and event journal only
 * through getDbResource and getEventJournal, and the application id is never read in this class.
 */
class DbVersion_2_0_021_2 extends ADbVersion {

    /**
     * Passes all three arguments unchanged to the ADbVersion constructor and keeps no state of its
     * own, so every instance behaves the same for the same resource.
     */
    DbVersion_2_0_021_2(ISqlDbResource dbResource, IEventJournal eventJournal, String appId) {
        super(dbResource, eventJournal, appId);
    }

    /**
     * The returned label carries the same digits as the class name. Renaming one without the other
     * leaves two labels for this step that disagree.
     */
    @Override
    public String getVersion() {
        return "2.0.021.2";
    }

    @Override
    public String getDescription() {
        return "";
    }

    // <editor-fold defaultstate="collapsed" desc="DATABASE COMPATIBILITY">
    @Override
    public boolean isDatabaseCompatibleWithVersion() throws DbUpdateException {
        // Compatibility is a chain of single probes, each returning false at the first mismatch.
        // True is reached only when every listed table and column is present and every banned one
        // is absent. Columns that are not listed never affect the result. Because of the early
        // exits, the order of checks changes only how many database queries run, not the answer.
        // Checked exceptions from the probes can leave only as DbUpdateException or a subtype, the
        // one checked type this method declares.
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
        // TariffProducts must carry TariffId and ProductId together with BuyPrice, SellPrice and
        // the Creation and LastUpdate pair that many tables here also need. Any one absent column
        // makes the whole schema incompatible.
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
        // Shop is the table this step changes. Its list includes both columns that
        // updateDatabaseToVersion adds, so an older database without them fails here before any
        // later table is probed.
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
        // CzasImportuKK is one of the two columns the update adds. On a database where it is
        // missing, this check returns false. After updateDatabaseToVersion runs on MS SQL Server
        // or PostgreSQL it passes, but the overall result still depends on every other check.
        if (!isColumnExists("Shop", "CzasImportuKK")) {
            return false;
        }
        // CzasEksportuKK is required but never added by this step's update, so it must already
        // exist for the test to pass.
        if (!isColumnExists("Shop", "CzasEksportuKK")) {
            return false;
        }
        // CzasPotwEksportuKK is the second column the update adds. If the first add succeeded and
        // the second failed, this is the check that keeps the schema reported as incompatible.
        if (!isColumnExists("Shop", "CzasPotwEksportuKK")) {
            return false;
        }
        if (!isColumnExists("Shop", "Creation")) {
            return false;
        }
        if (!isColumnExists("Shop", "LastUpdate")) {
            return false;
        }
        // ShopCategory needs CategoryId, Name, ExternalId and the Creation and LastUpdate pair.
        // The matching value table checked next needs CategoryValueId, ParentCategoryValueId,
        // NodeType, CategoryId, Name and ExternalId, but no Creation or LastUpdate.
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
        // ShopGroup is probed after the shop category tables. The order has no effect on the
        // result, because every check must pass anyway.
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
        // ShopCategoryValues, plural, is a separate table from ShopCategoryValue, and both must
        // exist. The trailing s is the only difference between the two names, so a slip while
        // editing either check silently tests the other table.
        if (!isTableExists("ShopCategoryValues")) {
            return false;
        }
        if (!isColumnExists("ShopCategoryValues", "ShopId")) {
            return false;
        }
        if (!isColumnExists("ShopCategoryValues", "CategoryValueId")) {
            return false;
        }
        // The customer category tables repeat the Shop layout column for column.
        // CustomerCategoryValues pairs CustomerId with CategoryValueId, just as ShopCategoryValues
        // pairs ShopId with it.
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
        // Barcode needs only the six listed columns and no Creation or LastUpdate, unlike
        // BarcodeFormat just below, which needs both.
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
        // Category and CategoryValue use the same layout as the shop and customer category tables.
        // ProductCategoryValue, further down, is the table linking them to ProductId.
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
        // Config is keyed by ParamGroup, ParamName and Ordinal with a ParamValue and LastUpdate
        // but no Creation. OperatorConfig and ProfileConfig below repeat this layout with an extra
        // OperatorId or ProfileId column.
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
        // Currency must have Rate, IsPayoutAllowed and IsDefault alongside the usual id, IsActive,
        // Name, ExternalId and timestamp columns.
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
        // Customer is one of the largest column lists. Customer, Producer, Supplier and Receiver
        // are all required as columns of this table.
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
        // The column name is probed exactly as written here, Externalid, while other tables are
        // probed with ExternalId. Whether letter case matters is decided by the inherited
        // isColumnExists and the engine.
        if (!isColumnExists("Customer", "Externalid")) {
            return false;
        }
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
        // CustomerCard is checked for ValidFrom and ValidUntil and for IsSuspended next to
        // IsActive. It has no Creation or LastUpdate requirement.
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
        // DiscountLevel is keyed by LevelNumber, the same column name that Customer must carry.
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
        // Here LastUpdate is a table name, not the column of the same name checked in many other
        // tables. This table needs UpdateName and UpdateTime, and LastUpdateNotes pairs UpdateName
        // with UpdateValue.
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
        // Operator mixes two kinds of check. Besides its required columns, PosId, Number,
        // CashLimit, IsOffLine, PrepaidUser and PrepaidPassword must be absent, and finding any
        // one of them returns false. The update method never drops these columns, so a database
        // still holding one stays incompatible after the update.
        if (!isTableExists("Operator")) {
            return false;
        }
        if (!isColumnExists("Operator", "OperatorId")) {
            return false;
        }
        if (!isColumnExists("Operator", "ProfileId")) {
            return false;
        }
        // This test has no negation because finding PosId is the failing case. Adding a leading !
        // while editing would turn the ban into a requirement.
        if (isColumnExists("Operator", "PosId")) {
            return false;
        }
        if (!isColumnExists("Operator", "IsActive")) {
            return false;
        }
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
        if (isColumnExists("Operator", "CashLimit")) {
            return false;
        }
        if (!isColumnExists("Operator", "Password")) {
            return false;
        }
        if (!isColumnExists("Operator", "LoginName")) {
            return false;
        }
        // IsOffLine, PrepaidUser and PrepaidPassword are banned in a row, and each check stops the
        // chain on its own.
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
        // OperatorConfig uses the Config layout with OperatorId added.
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
        // OperatorProfile must not have a Type column, even though PaymentForm and ProductImages
        // below require one. Each probe is scoped to its own table name.
        if (!isTableExists("OperatorProfile")) {
            return false;
        }
        if (!isColumnExists("OperatorProfile", "ProfileId")) {
            return false;
        }
        // A present Type column here returns false. This is the only banned column outside the
        // Operator and Product tables.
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
        // PaymentForm must carry CardPaymentService and IsChangeAllowed, with Type required as a
        // column here.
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
        // Product has the longest list. It includes four price columns, four description columns,
        // CKU, Idx, IndexAdd and ProdUcerId, every one needed for a true result.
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
        // The ban on an Index column applies only when the engine is not MS SQL Server. On MS SQL
        // Server this column is not probed at all, so it may or may not exist there without
        // affecting the result. On any other engine type, finding it returns false.
        if (getDbResource().getEngineType() != ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
            if (isColumnExists("Product", "Index")) {
                return false;
            }
        }
        // Idx is required on every engine, unlike the engine-dependent Index ban just above.
        if (!isColumnExists("Product", "Idx")) {
            return false;
        }
        if (!isColumnExists("Product", "IndexAdd")) {
            return false;
        }
        if (!isColumnExists("Product", "ProdUcerId")) {
            return false;
        }
        // ShopGroupProduct must not exist. This is the only table-level ban in the chain, so a
        // database still holding that table is reported incompatible however the rest of the
        // schema looks.
        if (isTableExists("ShopGroupProduct")) {
            return false;
        }
        // ProductCategoryValue links ProductId to CategoryValueId and needs no other columns.
        if (!isTableExists("ProductCategoryValue")) {
            return false;
        }
        if (!isColumnExists("ProductCategoryValue", "ProductId")) {
            return false;
        }
        if (!isColumnExists("ProductCategoryValue", "CategoryValueId")) {
            return false;
        }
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
        // ProductGroupTree needs only GroupId and ChildGroupId. ProductGroup itself is checked
        // just above with CustomerAge, QuantityRequired and WeightRequired, the same flag names as
        // on Product.
        if (!isTableExists("ProductGroupTree")) {
            return false;
        }
        if (!isColumnExists("ProductGroupTree", "GroupId")) {
            return false;
        }
        if (!isColumnExists("ProductGroupTree", "ChildGroupId")) {
            return false;
        }
        // ProductImages needs ImageId, Type, Image, RelationId, RelationType and ExternalId, but
        // no Creation or LastUpdate.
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
        // Only the shape of StructureVersion is checked. Its rows are never read, so the result
        // rests on tables and columns alone, not on any recorded Version or Status value.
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
        // The column is probed exactly as spelled here, Precission.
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
        // NewProductsMapping and NewCustomersMapping each pair ShopId with a shop-side id column
        // and a central id column, and all three columns are required in both tables.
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
        // Contract and its three child tables are the last group probed. ContractProducts must
        // carry a single Price column, unlike the BuyPrice and SellPrice pair on TariffProducts.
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
        // ContractShopGroups and ContractShops each link ContractId to a group or shop id and
        // carry their own IsActive flag along with Creation and LastUpdate.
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
        // Reached only when no check above returned false: every required table and column was
        // found, and none of the banned columns or the banned table was.
        return true;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="UPDATES">    
    @Override
    public void updateDatabaseToVersion() throws DbUpdateException {
        // Adds to Shop only the two columns this step introduces. Every other item the
        // compatibility test expects must already be in place. The constant is passed unchanged as
        // the fourth argument of each TSqlDbFactory.write call below.
        final String StructureVersionParentheses = "";

        // Holds the statement for the current add and is reassigned before each write.
        String sql;
        // The engine type picks the SQL dialect. MS SQL Server and PostgreSQL each get their own
        // statements. For any other engine type the method changes nothing and returns normally,
        // so if the columns were missing, a later compatibility test still fails on them.
        if (getDbResource().getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {

            // Each ALTER is guarded by a column probe, so a rerun adds only what is missing
            // instead of failing on an existing column. For example, if CzasImportuKK was added
            // and CzasPotwEksportuKK failed, the rerun skips this add and runs only the next one.
            if (!isColumnExists("Shop", "CzasImportuKK")) {
                // Uses the MS SQL Server form: ADD without the COLUMN keyword and the datetime
                // type. The column is nullable, so existing Shop rows get NULL and no default
                // value is needed.
                sql = "ALTER TABLE Shop ADD CzasImportuKK datetime null";
                try {
                    // The statement has no placeholders, so an empty parameter list is passed,
                    // with a new list created for each call.
                    TSqlDbFactory.write(getDbResource(), sql, new ArrayList<Object>(), StructureVersionParentheses, false);
                } catch (ESqlDbException ex) {
                    // A failure is reported three ways: the stack trace goes to standard error, a
                    // SEVERE journal entry records the exception message, and a
                    // CentralDbUpdateException is thrown. That exception receives only a shorter
                    // message, not the caught exception. The throw ends the method, so after a
                    // failure here the second column is not attempted.
                    ex.printStackTrace();
                    getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny CzasImportuKK do tabeli Shop: " + ex.getMessage());
                    throw new CentralDbUpdateException("Błąd dodawania kolumny CzasImportuKK do tabeli Shop");
                }
            }

            // Reached only when the first add did not throw, whether it ran or was skipped by its
            // guard.
            if (!isColumnExists("Shop", "CzasPotwEksportuKK")) {
                sql = "ALTER TABLE Shop ADD CzasPotwEksportuKK datetime null";
                try {
                    // Same call shape as the first add. A fresh empty list and the same constant
                    // and flag are passed.
                    TSqlDbFactory.write(getDbResource(), sql, new ArrayList<Object>(), StructureVersionParentheses, false);
                } catch (ESqlDbException ex) {
                    ex.printStackTrace();
                    getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny CzasPotwEksportuKK do tabeli Shop: " + ex.getMessage());
                    throw new CentralDbUpdateException("Błąd dodawania kolumny CzasPotwEksportuKK do tabeli Shop");
                }
            }
        } else if (getDbResource().getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {

            // The PostgreSQL branch makes the same two guarded adds, but uses ADD COLUMN and the
            // timestamp type. The table name is written in lower case. PostgreSQL folds unquoted
            // identifiers to lower case, so shop and Shop name the same table, and the new columns
            // are stored under lower-case names.
            if (!isColumnExists("Shop", "CzasImportuKK")) {
                sql = "ALTER TABLE shop ADD COLUMN CzasImportuKK timestamp null";
                try {
                    TSqlDbFactory.write(getDbResource(), sql, new ArrayList<Object>(), StructureVersionParentheses, false);
                } catch (ESqlDbException ex) {
                    // The journal text and the exception text match the MS SQL Server branch word
                    // for word, so neither one shows which engine's statement failed.
                    ex.printStackTrace();
                    getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny CzasImportuKK do tabeli Shop: " + ex.getMessage());
                    throw new CentralDbUpdateException("Błąd dodawania kolumny CzasImportuKK do tabeli Shop");
                }
            }

            // Second guarded add for PostgreSQL, reached only if the first one did not throw.
            if (!isColumnExists("Shop", "CzasPotwEksportuKK")) {
                sql = "ALTER TABLE shop ADD COLUMN CzasPotwEksportuKK timestamp null";
                try {
                    TSqlDbFactory.write(getDbResource(), sql, new ArrayList<Object>(), StructureVersionParentheses, false);
                } catch (ESqlDbException ex) {
                    ex.printStackTrace();
                    getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny CzasPotwEksportuKK do tabeli Shop: " + ex.getMessage());
                    // Throwing here leaves CzasImportuKK in place if it was added earlier in this
                    // call. A rerun then skips that column and retries only this one.
                    throw new CentralDbUpdateException("Błąd dodawania kolumny CzasPotwEksportuKK do tabeli Shop");
                }
            }

        }
    }
// </editor-fold>
}
