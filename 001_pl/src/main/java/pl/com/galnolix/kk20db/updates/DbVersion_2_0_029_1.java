/*
 * Checks whether a connected SQL database already has the schema this class expects for version
 * 2.0.029.1. If the ProductState table is missing, it creates that table and its two foreign keys.
 * The constructor passes the database resource, event journal and creator string to ADbVersion,
 * and both overridden methods then use the inherited locDbRes, locLog, isTableExists and
 * isColumnExists. isDatabaseCompatibleWithVersion is a long chain of existence tests that stops at
 * the first mismatch; some tests require a table or column to be absent, and some depend on the
 * engine type. updateDatabaseToVersion builds DDL for MS SQL Server or PostgreSQL and runs the
 * CREATE TABLE before the two ALTER TABLE statements, because those statements target the new
 * table.
 */
package pl.com.galnolix.kk20db.updates;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;

/**
 * Package-private, so only code in the updates package can construct it. The class declares no
 * fields: locDbRes and locLog, used below, are inherited.
 */
class DbVersion_2_0_029_1 extends ADbVersion {

    /**
     * Holds no state of its own. All three arguments go straight to the ADbVersion constructor,
     * and the inherited database resource and journal used by both methods below come from there.
     */
    DbVersion_2_0_029_1(ISqlDbResource aDbRes, IEventJournal aLog, String aCreator) {
        super(aDbRes, aLog, aCreator);
    }

    @Override
    public String getVersion() {
        // The version label this class answers to. Nothing else in the class reads it, so changing
        // it leaves the schema checks and the DDL below as they are.
        return "2.0.029.1";
    }

    @Override
    public String getDescription() {
        // No description is given for this version. The result is an empty string, not null.
        return "";
    }

    /**
     * Returns true only if every test below passes. The first failing test returns false at once,
     * so on a mismatch the later tables are not checked. Nothing here is wrapped in a try, so an
     * exception from the inherited helpers leaves this method unchanged. The method compares only
     * the names of tables and columns: types, keys, defaults and row data play no part.
     */
    @Override
    public boolean isDatabaseCompatibleWithVersion() throws DbUpdateException {
        // W tej wersji sprawdŸ czy istnieje tabela: Tariff
        if (!isTableExists("Tariff")) return false;
        // Each table is tested as a whole first and then column by column. A Tariff table that
        // exists but lacks, for example, Priority still makes the whole database incompatible.
        if (!isColumnExists("Tariff", "TariffId")) return false;
        if (!isColumnExists("Tariff", "ShopGroupId")) return false;
        if (!isColumnExists("Tariff", "Name")) return false;
        if (!isColumnExists("Tariff", "IsActive")) return false;
        if (!isColumnExists("Tariff", "TariffType")) return false;
        if (!isColumnExists("Tariff", "TariffStart")) return false;
        if (!isColumnExists("Tariff", "TariffEnd")) return false;
        if (!isColumnExists("Tariff", "Priority")) return false;
        if (!isColumnExists("Tariff", "Description")) return false;
        if (!isColumnExists("Tariff", "Creation")) return false;
        if (!isColumnExists("Tariff", "LastUpdate")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: TariffProducts
        if (!isTableExists("TariffProducts")) return false;
        // A database that has Tariff but not TariffProducts, or whose TariffProducts lacks either
        // BuyPrice or SellPrice, gets false here. Neither table's other columns are looked at
        // after that.
        if (!isColumnExists("TariffProducts", "TariffId")) return false;
        if (!isColumnExists("TariffProducts", "ProductId")) return false;
        if (!isColumnExists("TariffProducts", "BuyPrice")) return false;
        if (!isColumnExists("TariffProducts", "SellPrice")) return false;
        if (!isColumnExists("TariffProducts", "Creation")) return false;
        if (!isColumnExists("TariffProducts", "LastUpdate")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: Shop
        if (!isTableExists("Shop")) return false;
        // Shop's columns mix English and Polish names. They are passed to isColumnExists exactly
        // as spelled here, so a column renamed on either side makes this test fail.
        if (!isColumnExists("Shop", "ShopId")) return false;
        if (!isColumnExists("Shop", "Name")) return false;
        if (!isColumnExists("Shop", "ShortName")) return false;
        if (!isColumnExists("Shop", "Nip")) return false;
        if (!isColumnExists("Shop", "Number")) return false;
        if (!isColumnExists("Shop", "IsActive")) return false;
        if (!isColumnExists("Shop", "GroupId")) return false;
        if (!isColumnExists("Shop", "IdentyfikatorTowaru")) return false;
        if (!isColumnExists("Shop", "IdentyfikatorKontrahenta")) return false;
        if (!isColumnExists("Shop", "CzasImportuSprzedazy")) return false;
        if (!isColumnExists("Shop", "CzasImportuDostaw")) return false;
        if (!isColumnExists("Shop", "CzasImportuKK")) return false;
        if (!isColumnExists("Shop", "CzasEksportuKK")) return false;
        if (!isColumnExists("Shop", "CzasPotwEksportuKK")) return false;
        if (!isColumnExists("Shop", "Creation")) return false;
        if (!isColumnExists("Shop", "LastUpdate")) return false;
        if (!isColumnExists("Shop", "SerialNo")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: ShopCategory
        if (!isTableExists("ShopCategory")) return false;
        // ShopCategory, CustomerCategory and Category further down all require the same five
        // columns, so an edit to one of these groups usually concerns the others as well.
        if (!isColumnExists("ShopCategory", "CategoryId")) return false;
        if (!isColumnExists("ShopCategory", "Name")) return false;
        if (!isColumnExists("ShopCategory", "ExternalId")) return false;
        if (!isColumnExists("ShopCategory", "Creation")) return false;
        if (!isColumnExists("ShopCategory", "LastUpdate")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: ShopCategoryValue
        if (!isTableExists("ShopCategoryValue")) return false;
        // ShopCategoryValue requires ParentCategoryValueId and NodeType, but not the NodeValue
        // column that CategoryValue requires further down. The three similar value tables are
        // therefore not checked in the same way.
        if (!isColumnExists("ShopCategoryValue", "CategoryValueId")) return false;
        if (!isColumnExists("ShopCategoryValue", "ParentCategoryValueId")) return false;
        if (!isColumnExists("ShopCategoryValue", "NodeType")) return false;
        if (!isColumnExists("ShopCategoryValue", "CategoryId")) return false;
        if (!isColumnExists("ShopCategoryValue", "Name")) return false;
        if (!isColumnExists("ShopCategoryValue", "ExternalId")) return false;
        if (!isColumnExists("ShopCategoryValue", "Position")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: ShopGroup
        if (!isTableExists("ShopGroup")) return false;
        // ShopGroup needs GroupType and GroupLevel, as ProductGroup does below. ProductGroup also
        // requires the CustomerAge, QuantityRequired and WeightRequired columns, which are not
        // checked here.
        if (!isColumnExists("ShopGroup", "GroupId")) return false;
        if (!isColumnExists("ShopGroup", "IsActive")) return false;
        if (!isColumnExists("ShopGroup", "Name")) return false;
        if (!isColumnExists("ShopGroup", "GroupType")) return false;
        if (!isColumnExists("ShopGroup", "GroupLevel")) return false;
        if (!isColumnExists("ShopGroup", "ExternalId")) return false;
        if (!isColumnExists("ShopGroup", "Creation")) return false;
        if (!isColumnExists("ShopGroup", "LastUpdate")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: ShopCategoryValues
        if (!isTableExists("ShopCategoryValues")) return false;
        // Only the two key columns of this link table are required. Any extra columns it has are
        // ignored: no test in this method rejects an unknown column, only the ones explicitly
        // required to be absent.
        if (!isColumnExists("ShopCategoryValues", "ShopId")) return false;
        if (!isColumnExists("ShopCategoryValues", "CategoryValueId")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: CustomerCategory
        if (!isTableExists("CustomerCategory")) return false;
        if (!isColumnExists("CustomerCategory", "CategoryId")) return false;
        if (!isColumnExists("CustomerCategory", "Name")) return false;
        if (!isColumnExists("CustomerCategory", "ExternalId")) return false;
        if (!isColumnExists("CustomerCategory", "Creation")) return false;
        if (!isColumnExists("CustomerCategory", "LastUpdate")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: CustomerCategoryValue
        if (!isTableExists("CustomerCategoryValue")) return false;
        if (!isColumnExists("CustomerCategoryValue", "CategoryValueId")) return false;
        if (!isColumnExists("CustomerCategoryValue", "ParentCategoryValueId")) return false;
        if (!isColumnExists("CustomerCategoryValue", "NodeType")) return false;
        if (!isColumnExists("CustomerCategoryValue", "CategoryId")) return false;
        if (!isColumnExists("CustomerCategoryValue", "Name")) return false;
        if (!isColumnExists("CustomerCategoryValue", "ExternalId")) return false;
        if (!isColumnExists("CustomerCategoryValue", "Position")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: CustomerCategoryValues
        if (!isTableExists("CustomerCategoryValues")) return false;
        // Same two-column pattern as ShopCategoryValues, with CustomerId in place of ShopId.
        if (!isColumnExists("CustomerCategoryValues", "CustomerId")) return false;
        if (!isColumnExists("CustomerCategoryValues", "CategoryValueId")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: Barcode
        if (!isTableExists("Barcode")) return false;
        // Barcode has no Creation or LastUpdate requirement, unlike most tables here. Its six
        // columns are the whole list that is checked.
        if (!isColumnExists("Barcode", "Code")) return false;
        if (!isColumnExists("Barcode", "ProductId")) return false;
        if (!isColumnExists("Barcode", "IsDefault")) return false;
        if (!isColumnExists("Barcode", "Multiplier")) return false;
        if (!isColumnExists("Barcode", "ProductName")) return false;
        if (!isColumnExists("Barcode", "PriceLevel")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: BarcodeFormat
        if (!isTableExists("BarcodeFormat")) return false;
        // BarcodeFormat is also a column name in CategoryGroup below. This line and that one are
        // separate tests: the first names the table, the second a column.
        if (!isColumnExists("BarcodeFormat", "BarcodeFormatId")) return false;
        if (!isColumnExists("BarcodeFormat", "IsActive")) return false;
        if (!isColumnExists("BarcodeFormat", "Name")) return false;
        if (!isColumnExists("BarcodeFormat", "Prefix")) return false;
        if (!isColumnExists("BarcodeFormat", "NumberLength")) return false;
        if (!isColumnExists("BarcodeFormat", "PluGroupIdentifier")) return false;
        if (!isColumnExists("BarcodeFormat", "PriceVerifier")) return false;
        if (!isColumnExists("BarcodeFormat", "WeighedInterpretation")) return false;
        if (!isColumnExists("BarcodeFormat", "WeighedPrecision")) return false;
        if (!isColumnExists("BarcodeFormat", "ExternalId")) return false;
        if (!isColumnExists("BarcodeFormat", "Creation")) return false;
        if (!isColumnExists("BarcodeFormat", "LastUpdate")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: Category
        if (!isTableExists("Category")) return false;
        if (!isColumnExists("Category", "CategoryId")) return false;
        if (!isColumnExists("Category", "Name")) return false;
        if (!isColumnExists("Category", "ExternalId")) return false;
        if (!isColumnExists("Category", "Creation")) return false;
        if (!isColumnExists("Category", "LastUpdate")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: CategoryValue
        if (!isTableExists("CategoryValue")) return false;
        // CategoryValue is the only one of the three value tables that must also have NodeValue. A
        // database with that column missing fails here even if ShopCategoryValue and
        // CustomerCategoryValue both passed.
        if (!isColumnExists("CategoryValue", "CategoryValueId")) return false;
        if (!isColumnExists("CategoryValue", "ParentCategoryValueId")) return false;
        if (!isColumnExists("CategoryValue", "NodeType")) return false;
        if (!isColumnExists("CategoryValue", "CategoryId")) return false;
        if (!isColumnExists("CategoryValue", "Name")) return false;
        if (!isColumnExists("CategoryValue", "ExternalId")) return false;
        if (!isColumnExists("CategoryValue", "NodeValue")) return false;
        if (!isColumnExists("CategoryValue", "Position")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: Config
        if (!isTableExists("Config")) return false;
        // Config is checked for LastUpdate but not for Creation, as are OperatorConfig and
        // ProfileConfig further down. All three share the ParamGroup, ParamName, Ordinal and
        // ParamValue columns.
        if (!isColumnExists("Config", "ParamGroup")) return false;
        if (!isColumnExists("Config", "ParamName")) return false;
        if (!isColumnExists("Config", "Ordinal")) return false;
        if (!isColumnExists("Config", "ParamValue")) return false;
        if (!isColumnExists("Config", "LastUpdate")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: Currency
        if (!isTableExists("Currency")) return false;
        // Currency needs both IsPayoutAllowed and IsDefault in addition to the usual id, name,
        // external id and timestamp columns.
        if (!isColumnExists("Currency", "CurrencyId")) return false;
        if (!isColumnExists("Currency", "IsActive")) return false;
        if (!isColumnExists("Currency", "Name")) return false;
        if (!isColumnExists("Currency", "Code")) return false;
        if (!isColumnExists("Currency", "Rate")) return false;
        if (!isColumnExists("Currency", "IsPayoutAllowed")) return false;
        if (!isColumnExists("Currency", "IsDefault")) return false;
        if (!isColumnExists("Currency", "ExternalId")) return false;
        if (!isColumnExists("Currency", "Creation")) return false;
        if (!isColumnExists("Currency", "LastUpdate")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: Customer
        if (!isTableExists("Customer")) return false;
        // Customer must carry ProdArtCount and Code as well as the address, bank and role flag
        // columns. ProdArtCount is required again in Product below.
        if (!isColumnExists("Customer", "CustomerId")) return false;
        if (!isColumnExists("Customer", "LevelNumber")) return false;
        if (!isColumnExists("Customer", "IsActive")) return false;
        if (!isColumnExists("Customer", "Name")) return false;
        if (!isColumnExists("Customer", "ShortName")) return false;
        if (!isColumnExists("Customer", "Town")) return false;
        if (!isColumnExists("Customer", "PostalCode")) return false;
        if (!isColumnExists("Customer", "Street")) return false;
        if (!isColumnExists("Customer", "House")) return false;
        if (!isColumnExists("Customer", "BankName")) return false;
        if (!isColumnExists("Customer", "BankAccount")) return false;
        if (!isColumnExists("Customer", "Nip")) return false;
        if (!isColumnExists("Customer", "Phone")) return false;
        if (!isColumnExists("Customer", "Email")) return false;
        if (!isColumnExists("Customer", "Externalid")) return false;
        if (!isColumnExists("Customer", "Customer")) return false;
        if (!isColumnExists("Customer", "Producer")) return false;
        if (!isColumnExists("Customer", "Supplier")) return false;
        if (!isColumnExists("Customer", "Receiver")) return false;
        if (!isColumnExists("Customer", "Creation")) return false;
        if (!isColumnExists("Customer", "LastUpdate")) return false;
        if (!isColumnExists("Customer", "ProdArtCount")) return false;
        if (!isColumnExists("Customer", "Code")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: CustomerCard
        if (!isTableExists("CustomerCard")) return false;
        // CustomerCard is checked for validity and suspension columns but, unlike most tables, not
        // for Creation or LastUpdate.
        if (!isColumnExists("CustomerCard", "CustomerCardId")) return false;
        if (!isColumnExists("CustomerCard", "IsActive")) return false;
        if (!isColumnExists("CustomerCard", "CustomerId")) return false;
        if (!isColumnExists("CustomerCard", "CardCode")) return false;
        if (!isColumnExists("CustomerCard", "IsSuspended")) return false;
        if (!isColumnExists("CustomerCard", "ValidFrom")) return false;
        if (!isColumnExists("CustomerCard", "ValidUntil")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: DiscountLevel
        if (!isTableExists("DiscountLevel")) return false;
        // DiscountLevel uses LevelNumber as its key column, which is the same name Customer is
        // required to carry above.
        if (!isColumnExists("DiscountLevel", "LevelNumber")) return false;
        if (!isColumnExists("DiscountLevel", "DiscountRate")) return false;
        if (!isColumnExists("DiscountLevel", "IsActive")) return false;
        if (!isColumnExists("DiscountLevel", "Creation")) return false;
        if (!isColumnExists("DiscountLevel", "LastUpdate")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: LastUpdate
        if (!isTableExists("LastUpdate")) return false;
        // LastUpdate is the name of a table as well as a column used in many tables. The first
        // argument is always the table, so here the table LastUpdate is tested for its own two
        // columns.
        if (!isColumnExists("LastUpdate", "UpdateName")) return false;
        if (!isColumnExists("LastUpdate", "UpdateTime")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: LastUpdateNotes
        if (!isTableExists("LastUpdateNotes")) return false;
        if (!isColumnExists("LastUpdateNotes", "UpdateName")) return false;
        if (!isColumnExists("LastUpdateNotes", "UpdateValue")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: Operator
        if (!isTableExists("Operator")) return false;
        // Operator mixes both kinds of test. Lines without the negation require a column to be
        // absent. For example, an Operator table that still has PosId, Number, CashLimit,
        // IsOffLine, PrepaidUser or PrepaidPassword makes the method return false, even when every
        // required column is present.
        if (!isColumnExists("Operator", "OperatorId")) return false;
        if (!isColumnExists("Operator", "ProfileId")) return false;
        // Required and forbidden columns are interleaved in this group, so read each line's
        // condition on its own. Adding or removing the negation reverses that column's rule.
        if (isColumnExists("Operator", "PosId")) return false;
        if (!isColumnExists("Operator", "IsActive")) return false;
        if (isColumnExists("Operator", "Number")) return false;
        if (!isColumnExists("Operator", "FirstName")) return false;
        if (!isColumnExists("Operator", "FamilyName")) return false;
        if (!isColumnExists("Operator", "Description")) return false;
        if (!isColumnExists("Operator", "IdCardCode")) return false;
        if (!isColumnExists("Operator", "ExternalId")) return false;
        if (isColumnExists("Operator", "CashLimit")) return false;
        if (!isColumnExists("Operator", "Password")) return false;
        if (!isColumnExists("Operator", "LoginName")) return false;
        if (isColumnExists("Operator", "IsOffLine")) return false;
        if (isColumnExists("Operator", "PrepaidUser")) return false;
        if (isColumnExists("Operator", "PrepaidPassword")) return false;
        if (!isColumnExists("Operator", "Creation")) return false;
        if (!isColumnExists("Operator", "LastUpdate")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: OperatorConfig
        if (!isTableExists("OperatorConfig")) return false;
        // OperatorConfig requires OperatorId on top of the parameter columns that Config has.
        // ProfileConfig below requires ProfileId in the same place.
        if (!isColumnExists("OperatorConfig", "OperatorId")) return false;
        if (!isColumnExists("OperatorConfig", "ParamGroup")) return false;
        if (!isColumnExists("OperatorConfig", "ParamName")) return false;
        if (!isColumnExists("OperatorConfig", "Ordinal")) return false;
        if (!isColumnExists("OperatorConfig", "ParamValue")) return false;
        if (!isColumnExists("OperatorConfig", "LastUpdate")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: OperatorProfile
        if (!isTableExists("OperatorProfile")) return false;
        if (!isColumnExists("OperatorProfile", "ProfileId")) return false;
        // Type must be absent from OperatorProfile, yet PaymentForm and ProductImages below
        // require a column of the same name. Each rule applies only to its own table.
        if (isColumnExists("OperatorProfile", "Type")) return false;
        if (!isColumnExists("OperatorProfile", "IsActive")) return false;
        if (!isColumnExists("OperatorProfile", "Name")) return false;
        if (!isColumnExists("OperatorProfile", "Creation")) return false;
        if (!isColumnExists("OperatorProfile", "LastUpdate")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: PaymentForm
        if (!isTableExists("PaymentForm")) return false;
        // PaymentForm needs CardPaymentService and IsChangeAllowed besides the common columns. A
        // missing one stops the check before Product is reached.
        if (!isColumnExists("PaymentForm", "PaymentFormId")) return false;
        if (!isColumnExists("PaymentForm", "IsActive")) return false;
        if (!isColumnExists("PaymentForm", "Name")) return false;
        if (!isColumnExists("PaymentForm", "Type")) return false;
        if (!isColumnExists("PaymentForm", "CardPaymentService")) return false;
        if (!isColumnExists("PaymentForm", "IsChangeAllowed")) return false;
        if (!isColumnExists("PaymentForm", "ExternalId")) return false;
        if (!isColumnExists("PaymentForm", "Creation")) return false;
        if (!isColumnExists("PaymentForm", "LastUpdate")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: Product
        if (!isTableExists("Product")) return false;
        // Product is the only table whose tests depend on locDbRes.getEngineType(). The tests
        // before and after the engine-specific lines apply on every engine.
        if (!isColumnExists("Product", "ProductId")) return false;
        if (!isColumnExists("Product", "IsActive")) return false;
        if (!isColumnExists("Product", "GroupId")) return false;
        if (!isColumnExists("Product", "UnitNameId")) return false;
        if (!isColumnExists("Product", "PackageId")) return false;
        if (!isColumnExists("Product", "VatRateId")) return false;
        if (!isColumnExists("Product", "Name")) return false;
        if (!isColumnExists("Product", "AbbrevName")) return false;
        if (!isColumnExists("Product", "Price1")) return false;
        if (!isColumnExists("Product", "Price2")) return false;
        if (!isColumnExists("Product", "Price3")) return false;
        if (!isColumnExists("Product", "Price4")) return false;
        if (!isColumnExists("Product", "ProductType")) return false;
        if (!isColumnExists("Product", "QuantityRequired")) return false;
        if (!isColumnExists("Product", "WeightRequired")) return false;
        if (!isColumnExists("Product", "Pkwiu")) return false;
        if (!isColumnExists("Product", "PriceModifyLevel")) return false;
        if (!isColumnExists("Product", "IsExisable")) return false;
        if (!isColumnExists("Product", "AdditionalFiscalPrinter")) return false;
        if (!isColumnExists("Product", "KitchenPrinterNumber")) return false;
        if (!isColumnExists("Product", "ExternalId")) return false;
        if (!isColumnExists("Product", "Tara")) return false;
        if (!isColumnExists("Product", "CustomerAge")) return false;
        if (!isColumnExists("Product", "MarginDifferenceType")) return false;
        if (!isColumnExists("Product", "SellPriceDifferenceType")) return false;
        if (!isColumnExists("Product", "BuyPriceDifferenceType")) return false;
        if (!isColumnExists("Product", "Creation")) return false;
        if (!isColumnExists("Product", "LastUpdate")) return false;
        if (!isColumnExists("Product", "Desc1")) return false;
        if (!isColumnExists("Product", "Desc2")) return false;
        if (!isColumnExists("Product", "Desc3")) return false;
        if (!isColumnExists("Product", "Desc4")) return false;
        if (!isColumnExists("Product", "CKU")) return false;
        // On every engine except MS SQL Server, a column named Index must be absent. On MS SQL
        // Server this test is skipped, so an Index column there is neither required nor rejected.
        // Idx, checked right after, is required on every engine.
        if (locDbRes.getEngineType() != ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
            if (isColumnExists("Product", "Index")) return false;
        }
        if (!isColumnExists("Product", "Idx")) return false;
        if (!isColumnExists("Product", "IndexAdd")) return false;
        if (!isColumnExists("Product", "ProdUcerId")) return false;
        // ArtId is required on every engine other than MS SQL Server. On MS SQL Server its
        // presence is not tested at all.
        if (locDbRes.getEngineType() != ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
            if (!isColumnExists("Product", "ArtId")) return false;
        }
        // On PostgreSQL, a Product that has ArtId and no Index passes these three engine tests
        // whatever other tables exist. On MS SQL Server neither column matters, but a ProductArt
        // table must not exist. A PostgreSQL database that has a ProductArt table is not rejected
        // here.
        if (locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
            if (isTableExists("ProductArt")) return false;
        }
        // From here on the tests apply to every engine again: CategoryGroupId, ArticleType and
        // ProdArtCount are required whatever locDbRes reports.
        if (!isColumnExists("Product", "CategoryGroupId")) return false;
        if (!isColumnExists("Product", "ArticleType")) return false;
        if (!isColumnExists("Product", "ProdArtCount")) return false;
            // Tabela ShopGroupProduct nie może istnieć
        if (isTableExists("ShopGroupProduct")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: ProductCategoryValue
        if (!isTableExists("ProductCategoryValue")) return false;
        // ProductCategoryValue follows the same two-key-column pattern as ShopCategoryValues and
        // CustomerCategoryValues.
        if (!isColumnExists("ProductCategoryValue", "ProductId")) return false;
        if (!isColumnExists("ProductCategoryValue", "CategoryValueId")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: ProductGroup
        if (!isTableExists("ProductGroup")) return false;
        if (!isColumnExists("ProductGroup", "GroupId")) return false;
        if (!isColumnExists("ProductGroup", "IsActive")) return false;
        if (!isColumnExists("ProductGroup", "Name")) return false;
        if (!isColumnExists("ProductGroup", "GroupType")) return false;
        if (!isColumnExists("ProductGroup", "GroupLevel")) return false;
        if (!isColumnExists("ProductGroup", "CustomerAge")) return false;
        if (!isColumnExists("ProductGroup", "QuantityRequired")) return false;
        if (!isColumnExists("ProductGroup", "WeightRequired")) return false;
        if (!isColumnExists("ProductGroup", "ExternalId")) return false;
        if (!isColumnExists("ProductGroup", "Creation")) return false;
        if (!isColumnExists("ProductGroup", "LastUpdate")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: ProductGroupTree
        if (!isTableExists("ProductGroupTree")) return false;
        // ProductGroupTree is checked only for its pair of group ids, GroupId and ChildGroupId.
        if (!isColumnExists("ProductGroupTree", "GroupId")) return false;
        if (!isColumnExists("ProductGroupTree", "ChildGroupId")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: ProductImages
        if (!isTableExists("ProductImages")) return false;
        // ProductImages requires Type, RelationId and RelationType but no Creation or LastUpdate
        // column.
        if (!isColumnExists("ProductImages", "ImageId")) return false;
        if (!isColumnExists("ProductImages", "Type")) return false;
        if (!isColumnExists("ProductImages", "Image")) return false;
        if (!isColumnExists("ProductImages", "RelationId")) return false;
        if (!isColumnExists("ProductImages", "RelationType")) return false;
        if (!isColumnExists("ProductImages", "ExternalId")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: ProfileConfig
        if (!isTableExists("ProfileConfig")) return false;
        if (!isColumnExists("ProfileConfig", "ProfileId")) return false;
        if (!isColumnExists("ProfileConfig", "ParamGroup")) return false;
        if (!isColumnExists("ProfileConfig", "ParamName")) return false;
        if (!isColumnExists("ProfileConfig", "Ordinal")) return false;
        if (!isColumnExists("ProfileConfig", "ParamValue")) return false;
        if (!isColumnExists("ProfileConfig", "LastUpdate")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: StructureVersion
        if (!isTableExists("StructureVersion")) return false;
        // StructureVersion must have Version and Status. This method only tests whether those
        // columns exist and reads no rows, so the stored version value has no effect on the
        // result.
        if (!isColumnExists("StructureVersion", "Version")) return false;
        if (!isColumnExists("StructureVersion", "Status")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: UnitName
        if (!isTableExists("UnitName")) return false;
        // UnitName's precision column is checked under the spelling Precission. The database
        // column must match that spelling for this test to pass.
        if (!isColumnExists("UnitName", "UnitNameId")) return false;
        if (!isColumnExists("UnitName", "IsActive")) return false;
        if (!isColumnExists("UnitName", "Name")) return false;
        if (!isColumnExists("UnitName", "Precission")) return false;
        if (!isColumnExists("UnitName", "ExternalId")) return false;
        if (!isColumnExists("UnitName", "Creation")) return false;
        if (!isColumnExists("UnitName", "LastUpdate")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: VatRate
        if (!isTableExists("VatRate")) return false;
        if (!isColumnExists("VatRate", "VatRateId")) return false;
        if (!isColumnExists("VatRate", "IsActive")) return false;
        if (!isColumnExists("VatRate", "Value")) return false;
        if (!isColumnExists("VatRate", "ExternalId")) return false;
        if (!isColumnExists("VatRate", "Creation")) return false;
        if (!isColumnExists("VatRate", "LastUpdate")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: NewProductsMapping
        if (!isTableExists("NewProductsMapping")) return false;
        // The two mapping tables share one shape: ShopId plus a shop-side id and a central-side
        // id. Each of the three columns is required.
        if (!isColumnExists("NewProductsMapping", "ShopId")) return false;
        if (!isColumnExists("NewProductsMapping", "ShopProductId")) return false;
        if (!isColumnExists("NewProductsMapping", "CentralProductId")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: NewCustomersMapping
        if (!isTableExists("NewCustomersMapping")) return false;
        if (!isColumnExists("NewCustomersMapping", "ShopId")) return false;
        if (!isColumnExists("NewCustomersMapping", "ShopCustomerId")) return false;
        if (!isColumnExists("NewCustomersMapping", "CentralCustomerId")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: Contract
        if (!isTableExists("Contract")) return false;
        // Contract requires type, start, end and priority columns, as Tariff does, but four Desc
        // columns in place of Tariff's single Description.
        if (!isColumnExists("Contract", "ContractId")) return false;
        if (!isColumnExists("Contract", "CustomerId")) return false;
        if (!isColumnExists("Contract", "Name")) return false;
        if (!isColumnExists("Contract", "IsActive")) return false;
        if (!isColumnExists("Contract", "ContractType")) return false;
        if (!isColumnExists("Contract", "ContractStart")) return false;
        if (!isColumnExists("Contract", "ContractEnd")) return false;
        if (!isColumnExists("Contract", "Priority")) return false;
        if (!isColumnExists("Contract", "Desc1")) return false;
        if (!isColumnExists("Contract", "Desc2")) return false;
        if (!isColumnExists("Contract", "Desc3")) return false;
        if (!isColumnExists("Contract", "Desc4")) return false;
        if (!isColumnExists("Contract", "Creation")) return false;
        if (!isColumnExists("Contract", "LastUpdate")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: ContractProducts
        if (!isTableExists("ContractProducts")) return false;
        // ContractProducts has a single Price column, where TariffProducts above requires separate
        // BuyPrice and SellPrice.
        if (!isColumnExists("ContractProducts", "ProductId")) return false;
        if (!isColumnExists("ContractProducts", "ContractId")) return false;
        if (!isColumnExists("ContractProducts", "Price")) return false;
        if (!isColumnExists("ContractProducts", "Creation")) return false;
        if (!isColumnExists("ContractProducts", "LastUpdate")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: ContractShopGroups
        if (!isTableExists("ContractShopGroups")) return false;
        // ContractShopGroups and ContractShops, below, both need IsActive on their link rows,
        // unlike the category link tables above.
        if (!isColumnExists("ContractShopGroups", "GroupId")) return false;
        if (!isColumnExists("ContractShopGroups", "ContractId")) return false;
        if (!isColumnExists("ContractShopGroups", "IsActive")) return false;
        if (!isColumnExists("ContractShopGroups", "Creation")) return false;
        if (!isColumnExists("ContractShopGroups", "LastUpdate")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: ContractShops
        if (!isTableExists("ContractShops")) return false;
        if (!isColumnExists("ContractShops", "ShopId")) return false;
        if (!isColumnExists("ContractShops", "ContractId")) return false;
        if (!isColumnExists("ContractShops", "IsActive")) return false;
        if (!isColumnExists("ContractShops", "Creation")) return false;
        if (!isColumnExists("ContractShops", "LastUpdate")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: CategoryGroup
        if (!isTableExists("CategoryGroup")) return false;
        // CategoryGroup requires NameFormat, BarcodeFormat and MainCategory as well as the common
        // id, name, external id, active flag and timestamp columns.
        if (!isColumnExists("CategoryGroup", "CategoryGroupId")) return false;
        if (!isColumnExists("CategoryGroup", "Name")) return false;
        if (!isColumnExists("CategoryGroup", "NameFormat")) return false;
        if (!isColumnExists("CategoryGroup", "BarcodeFormat")) return false;
        if (!isColumnExists("CategoryGroup", "ExternalId")) return false;
        if (!isColumnExists("CategoryGroup", "IsActive")) return false;
        if (!isColumnExists("CategoryGroup", "MainCategory")) return false;
        if (!isColumnExists("CategoryGroup", "Creation")) return false;
        if (!isColumnExists("CategoryGroup", "LastUpdate")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: CategoryGroupValues
        if (!isTableExists("CategoryGroupValues")) return false;
        if (!isColumnExists("CategoryGroupValues", "CategoryGroupId")) return false;
        if (!isColumnExists("CategoryGroupValues", "CategoryId")) return false;
        if (!isColumnExists("CategoryGroupValues", "Position")) return false;
            // W tej wersji sprawdŸ czy istnieje tabela: ProductState
        if (!isTableExists("ProductState")) return false;
        // ProductState is checked last and is the only table that updateDatabaseToVersion creates.
        // These four columns match its CREATE TABLE statements, so changing one side without the
        // other makes a freshly updated database fail this check.
        if (!isColumnExists("ProductState", "ShopId")) return false;
        if (!isColumnExists("ProductState", "ProductId")) return false;
        if (!isColumnExists("ProductState", "State")) return false;
        if (!isColumnExists("ProductState", "StateDate")) return false;
        // Reached only when no test above returned false.
        return true;
    }

    /**
     * All work happens inside one existence test. Calling this on a database that already has
     * ProductState changes nothing, even if that table's columns or foreign keys differ from what
     * is created here.
     */
    @Override
    public void updateDatabaseToVersion() throws DbUpdateException {
        //W tej wersji, tabela ProductState
        String trigName = "";
        // Despite its name, trigName holds the SQL text of each of the three statements in turn.
        // It is reset before each step, so each step starts empty and holds only its own
        // statement.
        if (!isTableExists("ProductState")) {
            // W tej wersji tworzy tę tablicę i zakłada kolumny
            if (locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
                // MS SQL Server form: ids are numeric(9), StateDate is datetime, and the composite
                // primary key is declared nonclustered. The key on (ShopId, ProductId) allows one
                // row per product per shop, so a second row for shop 3 and product 17 would be
                // refused. State is decimal(14,3): at most 11 digits before the point and 3 after,
                // e.g. 12345678901.234.
                trigName = "create table ProductState ( ShopId numeric(9) not null, ProductId numeric(9) not null, State decimal(14,3) null, StateDate datetime null, constraint PK_PRODUCTSTATE primary key nonclustered (ShopId, ProductId) )";
            } else if (locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {
                // PostgreSQL form: same columns and key, with integer ids and timestamp in place
                // of datetime. PostgreSQL has no nonclustered keyword, so the key is declared
                // plainly.
                trigName = "create table ProductState ( ShopId integer not null, ProductId integer not null, State decimal(14,3) null, StateDate timestamp null, constraint PK_PRODUCTSTATE primary key (ShopId, ProductId) )";
            }
            try {
                // The DDL has no placeholders, which matches the new empty list passed with it.
                TSqlDbNamedFactory.write(locDbRes, trigName, new ArrayList<>(), "", false);
            } catch (ESqlDbException E) {
                // Prints the stack trace to standard error, in addition to the SEVERE journal
                // entry below.
                E.printStackTrace();
                // On failure, the error is logged and the update stops, so the foreign-key
                // statements below are not attempted on a table that does not exist.
                locLog.logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania tabeli ProductState: " + E.getMessage(), E);
                // E is not passed to this exception, so the database error text is recorded only
                // in the journal entry just written. The message names only the table.
                throw new CentralDbUpdateException("Błąd dodawania tabeli ProductState");
            }
            // W tej wersji tworzy kolumnę ShopId referencjnią do kolumny ShopId tabeli Shop
            trigName = "";
            if (locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
                // Both engines use identical ALTER TABLE text. It needs Shop(ShopId) to exist,
                // which the compatibility check tests but this method takes for granted.
                trigName = "alter table ProductState add constraint FK_PRODUCTSTATE_REFERENCE_SHOP foreign key (ShopId) references Shop (ShopId)";
            } else if (locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {
                trigName = "alter table ProductState add constraint FK_PRODUCTSTATE_REFERENCE_SHOP foreign key (ShopId) references Shop (ShopId)";
            }
            try {
                // This runs only after the table has been created. If this constraint fails, the
                // error is only logged.
                TSqlDbNamedFactory.write(locDbRes, trigName, new ArrayList<>(), "", false);
            } catch (ESqlDbException E) {
                E.printStackTrace();
                locLog.logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas tworzenia FK_PRODUCTSTATE_REFERENCE_SHOP: " + E.getMessage(), E);
            }
            // W tej wersji tworzy kolumnę ProductId referencjnią do kolumny ProductId tabeli Product
            trigName = "";
            if (locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
                // As with the Shop key, the text is the same for both engines and references
                // Product(ProductId). The table was created empty moments earlier in this same
                // call, so no existing ProductState row can break the new constraint.
                trigName = "alter table ProductState add constraint FK_PRODUCTSTATE_REFERENCE_PRODUCT foreign key (ProductId) references Product (ProductId)";
            } else if (locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {
                trigName = "alter table ProductState add constraint FK_PRODUCTSTATE_REFERENCE_PRODUCT foreign key (ProductId) references Product (ProductId)";
            }
            try {
                // Same call as for the other two statements. A failure here is caught and logged,
                // and the method returns normally, as it does after a failed Shop key.
                TSqlDbNamedFactory.write(locDbRes, trigName, new ArrayList<>(), "", false);
            } catch (ESqlDbException E) {
                E.printStackTrace();
                // This log entry and the one above are the only trace of a partial update. Because
                // the table then exists, the block will not run again on a later update.
                locLog.logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas tworzenia FK_PRODUCTSTATE_REFERENCE_PRODUCT: " + E.getMessage(), E);
            }
        }
    }
}
