package pl.com.galnolix.kk20db.updates;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;

/**
 *
 * Zdefiniowanie wersji 2.0.018.0 dbStructure dla KK20b.
 *
 */
class DbVersion_2_0_018_0
        extends pl.com.galnolix.kk20db.updates.ADbVersion {

    /**
     * Konstruktor klasy
     *
     * @param dbResource deklaracja zasobu bazy danych
     * @param eventJournal interfejs obsługi dziennika zdarzeń
     * @param dbUserPassword hasło użytkownika do bazy danych
     */
    DbVersion_2_0_018_0(ISqlDbResource dbResource, IEventJournal eventJournal, String dbUserPassword) {
        // Everything is handed to the base class and no fields are kept here; getDbResource and
        // getEventJournal, used by both methods below, read these values back.
        super(dbResource, eventJournal, dbUserPassword);
    }

    /**
     * Zwraca string w formacie x.x.x.x reprezentujący numer wersji bazy danych
     *
     * @return string reprezentujący numer wersji bazy danych
     */
    @Override
    public String getVersion() {
        // The number is a literal in the documented x.x.x.x form, including the zero-padded 018
        // segment; editing it changes which structure version this class stands for.
        return "2.0.018.0";
    }

    /**
     * Zwraca opis tej wersji bazy danych
     *
     * @return String zawierający opis tej wersji bazy danych
     */
    @Override
    public String getDescription() {
        return "";
    }

    /**
     * Sprawdza czy bieżąca wersja bazy danych jest zgodna z opisaną w tej klasie
     *
     * @return boolean true wtedy i tylko wtedy gdy bieżąca wersja bazy danych jest
     * kompatybilna z tą wersją
     * @throws DbUpdateException
     */
    @Override
    public boolean isDatabaseCompatibleWithVersion()
            throws DbUpdateException {

        // Each check returns at once on the first missing table or column, so later lookups are
        // skipped. For example, if Shop lacks Nip, the Tariff and TariffProducts checks run, then
        // the Shop checks up to Nip, and the method returns false without touching any table after
        // Shop. Table existence is checked before its columns so that a missing table gives one
        // clear false rather than a run of column lookups.
        if (!isTableExists("Tariff")) return false;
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

        // The TariffProducts table holds per-tariff prices keyed by TariffId and ProductId, with
        // both BuyPrice and SellPrice; all six listed columns must be present.
        if (!isTableExists("TariffProducts")) return false;
        if (!isColumnExists("TariffProducts", "TariffId")) return false;
        if (!isColumnExists("TariffProducts", "ProductId")) return false;
        if (!isColumnExists("TariffProducts", "BuyPrice")) return false;
        if (!isColumnExists("TariffProducts", "SellPrice")) return false;
        if (!isColumnExists("TariffProducts", "Creation")) return false;
        if (!isColumnExists("TariffProducts", "LastUpdate")) return false;

        // The Shop table is checked for fourteen columns, including the three Czas* columns and
        // the two Identyfikator* columns, under the exact names written here.
        if (!isTableExists("Shop")) return false;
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
        if (!isColumnExists("Shop", "CzasEksportuKK")) return false;
        if (!isColumnExists("Shop", "Creation")) return false;
        if (!isColumnExists("Shop", "LastUpdate")) return false;

        // The shop category tables follow the same three-part pattern as the customer and product
        // categories further down: a category, its values with ParentCategoryValueId and NodeType,
        // and a link table of values.
        if (!isTableExists("ShopCategory")) return false;
        if (!isColumnExists("ShopCategory", "CategoryId")) return false;
        if (!isColumnExists("ShopCategory", "Name")) return false;
        if (!isColumnExists("ShopCategory", "ExternalId")) return false;
        if (!isColumnExists("ShopCategory", "Creation")) return false;
        if (!isColumnExists("ShopCategory", "LastUpdate")) return false;

        // The value table must have both CategoryValueId and ParentCategoryValueId; NodeType and
        // CategoryId are required as well, so any table missing one of them fails the whole check.
        if (!isTableExists("ShopCategoryValue")) return false;
        if (!isColumnExists("ShopCategoryValue", "CategoryValueId")) return false;
        if (!isColumnExists("ShopCategoryValue", "ParentCategoryValueId")) return false;
        if (!isColumnExists("ShopCategoryValue", "NodeType")) return false;
        if (!isColumnExists("ShopCategoryValue", "CategoryId")) return false;
        if (!isColumnExists("ShopCategoryValue", "Name")) return false;
        if (!isColumnExists("ShopCategoryValue", "ExternalId")) return false;

        // ShopGroup is required with its GroupType, GroupLevel and ExternalId columns; Tariff
        // above also depends on a ShopGroupId column, but this method only checks names and not
        // links between tables.
        if (!isTableExists("ShopGroup")) return false;
        if (!isColumnExists("ShopGroup", "GroupId")) return false;
        if (!isColumnExists("ShopGroup", "IsActive")) return false;
        if (!isColumnExists("ShopGroup", "Name")) return false;
        if (!isColumnExists("ShopGroup", "GroupType")) return false;
        if (!isColumnExists("ShopGroup", "GroupLevel")) return false;
        if (!isColumnExists("ShopGroup", "ExternalId")) return false;
        if (!isColumnExists("ShopGroup", "Creation")) return false;
        if (!isColumnExists("ShopGroup", "LastUpdate")) return false;

        // The link table is checked for just its two key columns, ShopId and CategoryValueId.
        if (!isTableExists("ShopCategoryValues")) return false;
        if (!isColumnExists("ShopCategoryValues", "ShopId")) return false;
        if (!isColumnExists("ShopCategoryValues", "CategoryValueId")) return false;

        // The customer category tables repeat the shop category layout column for column.
        if (!isTableExists("CustomerCategory")) return false;
        if (!isColumnExists("CustomerCategory", "CategoryId")) return false;
        if (!isColumnExists("CustomerCategory", "Name")) return false;
        if (!isColumnExists("CustomerCategory", "ExternalId")) return false;
        if (!isColumnExists("CustomerCategory", "Creation")) return false;
        if (!isColumnExists("CustomerCategory", "LastUpdate")) return false;

        // The customer category value table needs the same six columns as ShopCategoryValue,
        // including the parent link and node type.
        if (!isTableExists("CustomerCategoryValue")) return false;
        if (!isColumnExists("CustomerCategoryValue", "CategoryValueId")) return false;
        if (!isColumnExists("CustomerCategoryValue", "ParentCategoryValueId")) return false;
        if (!isColumnExists("CustomerCategoryValue", "NodeType")) return false;
        if (!isColumnExists("CustomerCategoryValue", "CategoryId")) return false;
        if (!isColumnExists("CustomerCategoryValue", "Name")) return false;
        if (!isColumnExists("CustomerCategoryValue", "ExternalId")) return false;

        // Only the two columns that tie a customer to a category value are required here.
        if (!isTableExists("CustomerCategoryValues")) return false;
        if (!isColumnExists("CustomerCategoryValues", "CustomerId")) return false;
        if (!isColumnExists("CustomerCategoryValues", "CategoryValueId")) return false;

        // Barcode must carry Multiplier, ProductName and PriceLevel besides its Code and ProductId
        // keys.
        if (!isTableExists("Barcode")) return false;
        if (!isColumnExists("Barcode", "Code")) return false;
        if (!isColumnExists("Barcode", "ProductId")) return false;
        if (!isColumnExists("Barcode", "IsDefault")) return false;
        if (!isColumnExists("Barcode", "Multiplier")) return false;
        if (!isColumnExists("Barcode", "ProductName")) return false;
        if (!isColumnExists("Barcode", "PriceLevel")) return false;

        // BarcodeFormat is checked for all twelve listed columns, from Prefix and NumberLength to
        // the two Weighed columns.
        if (!isTableExists("BarcodeFormat")) return false;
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
        
        // The generic Category and CategoryValue tables use the same column set as the shop and
        // customer variants.
        if (!isTableExists("Category")) return false;
        if (!isColumnExists("Category", "CategoryId")) return false;
        if (!isColumnExists("Category", "Name")) return false;
        if (!isColumnExists("Category", "ExternalId")) return false;
        if (!isColumnExists("Category", "Creation")) return false;
        if (!isColumnExists("Category", "LastUpdate")) return false;
        
        // As with the other category value tables, both the own and the parent value id are
        // required.
        if (!isTableExists("CategoryValue")) return false;
        if (!isColumnExists("CategoryValue", "CategoryValueId")) return false;
        if (!isColumnExists("CategoryValue", "ParentCategoryValueId")) return false;
        if (!isColumnExists("CategoryValue", "NodeType")) return false;
        if (!isColumnExists("CategoryValue", "CategoryId")) return false;
        if (!isColumnExists("CategoryValue", "Name")) return false;
        if (!isColumnExists("CategoryValue", "ExternalId")) return false;
        
        // Config is keyed by group, name and Ordinal; OperatorConfig and ProfileConfig below
        // repeat these columns with an owner id added.
        if (!isTableExists("Config")) return false;
        if (!isColumnExists("Config", "ParamGroup")) return false;
        if (!isColumnExists("Config", "ParamName")) return false;
        if (!isColumnExists("Config", "Ordinal")) return false;
        if (!isColumnExists("Config", "ParamValue")) return false;
        if (!isColumnExists("Config", "LastUpdate")) return false;
        
        // Currency must hold Rate, IsPayoutAllowed and IsDefault along with its usual id, name and
        // timestamps.
        if (!isTableExists("Currency")) return false;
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
        
        // Customer is the widest check after Product: twenty columns, from address and bank fields
        // through the four role columns Customer, Producer, Supplier and Receiver.
        if (!isTableExists("Customer")) return false;
        if (!isColumnExists("Customer", "CustomerId")) return false;
        if (!isColumnExists("Customer", "LevelNumber")) return false;
        if (!isColumnExists("Customer", "IsActive")) return false;
        if (!isColumnExists("Customer", "Name")) return false;
        if (!isColumnExists("Customer", "Town")) return false;
        if (!isColumnExists("Customer", "PostalCode")) return false;
        if (!isColumnExists("Customer", "Street")) return false;
        if (!isColumnExists("Customer", "House")) return false;
        if (!isColumnExists("Customer", "BankName")) return false;
        if (!isColumnExists("Customer", "BankAccount")) return false;
        if (!isColumnExists("Customer", "Nip")) return false;
        if (!isColumnExists("Customer", "Phone")) return false;
        if (!isColumnExists("Customer", "Email")) return false;
        // The name Externalid is passed exactly as written here, unlike the ExternalId spelling
        // used for the other tables.
        if (!isColumnExists("Customer", "Externalid")) return false;
        if (!isColumnExists("Customer", "Customer")) return false;
        if (!isColumnExists("Customer", "Producer")) return false;
        if (!isColumnExists("Customer", "Supplier")) return false;
        if (!isColumnExists("Customer", "Receiver")) return false;
        if (!isColumnExists("Customer", "Creation")) return false;
        if (!isColumnExists("Customer", "LastUpdate")) return false;
        
        // CustomerCard requires both validity bounds, ValidFrom and ValidUntil, as well as
        // IsSuspended.
        if (!isTableExists("CustomerCard")) return false;
        if (!isColumnExists("CustomerCard", "CustomerCardId")) return false;
        if (!isColumnExists("CustomerCard", "IsActive")) return false;
        if (!isColumnExists("CustomerCard", "CustomerId")) return false;
        if (!isColumnExists("CustomerCard", "CardCode")) return false;
        if (!isColumnExists("CustomerCard", "IsSuspended")) return false;
        if (!isColumnExists("CustomerCard", "ValidFrom")) return false;        
        if (!isColumnExists("CustomerCard", "ValidUntil")) return false;
        
        // DiscountLevel is checked by LevelNumber, the same column name that Customer is required
        // to have.
        if (!isTableExists("DiscountLevel")) return false;
        if (!isColumnExists("DiscountLevel", "LevelNumber")) return false;
        if (!isColumnExists("DiscountLevel", "DiscountRate")) return false;
        if (!isColumnExists("DiscountLevel", "IsActive")) return false;        
        if (!isColumnExists("DiscountLevel", "Creation")) return false;
        if (!isColumnExists("DiscountLevel", "LastUpdate")) return false;
        
        // LastUpdate and LastUpdateNotes are small name/value tables; only their two columns each
        // are required.
        if (!isTableExists("LastUpdate")) return false;
        if (!isColumnExists("LastUpdate", "UpdateName")) return false;
        if (!isColumnExists("LastUpdate", "UpdateTime")) return false;
        
        if (!isTableExists("LastUpdateNotes")) return false;
        if (!isColumnExists("LastUpdateNotes", "UpdateName")) return false;
        if (!isColumnExists("LastUpdateNotes", "UpdateValue")) return false;
                
        // Operator is checked for eighteen columns, including the login, password and prepaid
        // credential columns, all under the names written here.
        if (!isTableExists("Operator")) return false;
        if (!isColumnExists("Operator", "OperatorId")) return false;
        if (!isColumnExists("Operator", "ProfileId")) return false;
        if (!isColumnExists("Operator", "PosId")) return false;
        if (!isColumnExists("Operator", "IsActive")) return false;
        if (!isColumnExists("Operator", "Number")) return false;
        if (!isColumnExists("Operator", "FirstName")) return false;
        if (!isColumnExists("Operator", "FamilyName")) return false;
        if (!isColumnExists("Operator", "Description")) return false;
        if (!isColumnExists("Operator", "IdCardCode")) return false;
        if (!isColumnExists("Operator", "ExternalId")) return false;
        if (!isColumnExists("Operator", "CashLimit")) return false;
        if (!isColumnExists("Operator", "Password")) return false;        
        if (!isColumnExists("Operator", "LoginName")) return false;
        if (!isColumnExists("Operator", "IsOffLine")) return false;
        if (!isColumnExists("Operator", "PrepaidUser")) return false;
        if (!isColumnExists("Operator", "PrepaidPassword")) return false;        
        if (!isColumnExists("Operator", "Creation")) return false;
        if (!isColumnExists("Operator", "LastUpdate")) return false;
        
        // OperatorConfig has the Config columns plus OperatorId.
        if (!isTableExists("OperatorConfig")) return false;
        if (!isColumnExists("OperatorConfig", "OperatorId")) return false;
        if (!isColumnExists("OperatorConfig", "ParamGroup")) return false;
        if (!isColumnExists("OperatorConfig", "ParamName")) return false;
        if (!isColumnExists("OperatorConfig", "Ordinal")) return false;
        if (!isColumnExists("OperatorConfig", "ParamValue")) return false;
        if (!isColumnExists("OperatorConfig", "LastUpdate")) return false;
        
        // OperatorProfile needs Type and Name along with its ProfileId key and timestamps.
        if (!isTableExists("OperatorProfile")) return false;
        if (!isColumnExists("OperatorProfile", "ProfileId")) return false;
        if (!isColumnExists("OperatorProfile", "Type")) return false;
        if (!isColumnExists("OperatorProfile", "Name")) return false;
        if (!isColumnExists("OperatorProfile", "Creation")) return false;
        if (!isColumnExists("OperatorProfile", "LastUpdate")) return false;
        
        // PaymentForm must include CardPaymentService and IsChangeAllowed.
        if (!isTableExists("PaymentForm")) return false;
        if (!isColumnExists("PaymentForm", "PaymentFormId")) return false;
        if (!isColumnExists("PaymentForm", "IsActive")) return false;
        if (!isColumnExists("PaymentForm", "Name")) return false;
        if (!isColumnExists("PaymentForm", "Type")) return false;
        if (!isColumnExists("PaymentForm", "CardPaymentService")) return false;
        if (!isColumnExists("PaymentForm", "IsChangeAllowed")) return false;
        if (!isColumnExists("PaymentForm", "ExternalId")) return false;        
        if (!isColumnExists("PaymentForm", "Creation")) return false;
        if (!isColumnExists("PaymentForm", "LastUpdate")) return false;
        
        // Product has the longest list; every column up to CKU is required on all engines, and the
        // order below matters only in deciding which missing column ends the check first.
        if (!isTableExists("Product")) return false;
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
        // The Index rule applies only outside MS SQL Server, matching the engine test in
        // updateDatabaseToVersion; on MS SQL Server no Index check is made at all.
        if (getDbResource().getEngineType() != ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
            // This test is inverted: a column still named Index means the rename to idx has not
            // run, so the database does not yet match this version. For example, on a non-MS SQL
            // engine a Product table with Index and without Idx returns false here before the Idx
            // test below is reached.
            if (isColumnExists("Product", "Index")) return false;
        }
        // Idx is required on every engine, including MS SQL Server, where updateDatabaseToVersion
        // does not create it.
        if (!isColumnExists("Product", "Idx")) return false;
        if (!isColumnExists("Product", "IndexAdd")) return false;
        // The name ProdUcerId is checked exactly as written, with its mixed casing.
        if (!isColumnExists("Product", "ProdUcerId")) return false;
        
        
        // ShopGroupProduct holds per-group prices with a Diff column next to each of BuyPrice,
        // SellPrice and Margin; all twelve columns are required.
        if (!isTableExists("ShopGroupProduct")) return false;
        if (!isColumnExists("ShopGroupProduct", "ProductId")) return false;
        if (!isColumnExists("ShopGroupProduct", "ShopGroupId")) return false;
        if (!isColumnExists("ShopGroupProduct", "IsActive")) return false;
        if (!isColumnExists("ShopGroupProduct", "BuyPrice")) return false;
        if (!isColumnExists("ShopGroupProduct", "BuyDiff")) return false;
        if (!isColumnExists("ShopGroupProduct", "SellPrice")) return false;
        if (!isColumnExists("ShopGroupProduct", "SellDiff")) return false;
        if (!isColumnExists("ShopGroupProduct", "Margin")) return false;
        if (!isColumnExists("ShopGroupProduct", "MarginDiff")) return false;
        if (!isColumnExists("ShopGroupProduct", "ExternalId")) return false;
        if (!isColumnExists("ShopGroupProduct", "Creation")) return false;
        if (!isColumnExists("ShopGroupProduct", "LastUpdate")) return false;
        
        // Only the two key columns of the product to category value link are required.
        if (!isTableExists("ProductCategoryValue")) return false;
        if (!isColumnExists("ProductCategoryValue", "ProductId")) return false;
        if (!isColumnExists("ProductCategoryValue", "CategoryValueId")) return false;
        
        // ProductGroup repeats CustomerAge, QuantityRequired and WeightRequired, which Product
        // also has to carry.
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
                
        // ProductGroupTree must have GroupId and ChildGroupId, the pair that links a parent group
        // to a child group.
        if (!isTableExists("ProductGroupTree")) return false;
        if (!isColumnExists("ProductGroupTree", "GroupId")) return false;
        if (!isColumnExists("ProductGroupTree", "ChildGroupId")) return false;
        
        // ProductImages ties an image to an owner through RelationId and RelationType rather than
        // by a product id.
        if (!isTableExists("ProductImages")) return false;
        if (!isColumnExists("ProductImages", "ImageId")) return false;
        if (!isColumnExists("ProductImages", "Type")) return false;
        if (!isColumnExists("ProductImages", "Image")) return false;
        if (!isColumnExists("ProductImages", "RelationId")) return false;
        if (!isColumnExists("ProductImages", "RelationType")) return false;
        if (!isColumnExists("ProductImages", "ExternalId")) return false;
                
        // ProfileConfig has the Config columns plus ProfileId.
        if (!isTableExists("ProfileConfig")) return false;
        if (!isColumnExists("ProfileConfig", "ProfileId")) return false;
        if (!isColumnExists("ProfileConfig", "ParamGroup")) return false;
        if (!isColumnExists("ProfileConfig", "ParamName")) return false;
        if (!isColumnExists("ProfileConfig", "Ordinal")) return false;
        if (!isColumnExists("ProfileConfig", "ParamValue")) return false;
        if (!isColumnExists("ProfileConfig", "LastUpdate")) return false;
                
        // StructureVersion must expose Version and Status.
        if (!isTableExists("StructureVersion")) return false;
        if (!isColumnExists("StructureVersion", "Version")) return false;
        if (!isColumnExists("StructureVersion", "Status")) return false;

        // UnitName is checked for seven columns, Precission among them.
        if (!isTableExists("UnitName")) return false;
        if (!isColumnExists("UnitName", "UnitNameId")) return false;
        if (!isColumnExists("UnitName", "IsActive")) return false;
        if (!isColumnExists("UnitName", "Name")) return false;
        // The name Precission is checked exactly as spelled here.
        if (!isColumnExists("UnitName", "Precission")) return false;
        if (!isColumnExists("UnitName", "ExternalId")) return false;
        if (!isColumnExists("UnitName", "Creation")) return false;
        if (!isColumnExists("UnitName", "LastUpdate")) return false;
                
        // VatRate is checked for six columns, including Value.
        if (!isTableExists("VatRate")) return false;
        if (!isColumnExists("VatRate", "VatRateId")) return false;
        if (!isColumnExists("VatRate", "IsActive")) return false;
        if (!isColumnExists("VatRate", "Value")) return false;
        if (!isColumnExists("VatRate", "ExternalId")) return false;
        if (!isColumnExists("VatRate", "Creation")) return false;
        if (!isColumnExists("VatRate", "LastUpdate")) return false;
        
        // The two mapping tables pair a shop-side id with a central id for each ShopId; each needs
        // all three of its columns.
        if (!isTableExists("NewProductsMapping")) return false;
        if (!isColumnExists("NewProductsMapping", "ShopId")) return false;
        if (!isColumnExists("NewProductsMapping", "ShopProductId")) return false;
        if (!isColumnExists("NewProductsMapping", "CentralProductId")) return false;
        
        if (!isTableExists("NewCustomersMapping")) return false;
        if (!isColumnExists("NewCustomersMapping", "ShopId")) return false;
        if (!isColumnExists("NewCustomersMapping", "ShopCustomerId")) return false;
        if (!isColumnExists("NewCustomersMapping", "CentralCustomerId")) return false;
        
        // True is reached only after every listed table and column was found and, outside MS SQL
        // Server, Product.Index was absent; extra tables or columns do not affect the result.
        return true;
    }

    /**
     * Realizuje niezbędne zmiany w bieżącej bazie danych
     *
     * @throws DbUpdateException
     */
    @Override
    public void updateDatabaseToVersion()
            throws DbUpdateException {
        
        // Poza MS SQL Server zmieniamy nazwę kolumny Product.Index na idx
        if (getDbResource().getEngineType() != ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
            // The existence guard lets the update run more than once: after a successful rename
            // idx exists, so a second call skips the ALTER and does nothing. On MS SQL Server the
            // whole block is skipped, so the method makes no changes there.
            if (!isColumnExists("product", "idx")) {
                // The old name is in double quotes because INDEX is an SQL keyword; as a quoted
                // identifier it is read as a column name and matched exactly as written, in lower
                // case.
                String strSql = "ALTER TABLE product RENAME \"index\"  TO idx;";
                try {
                    // The statement takes no bind values, so an empty parameter list is passed.
                    TSqlDbFactory.write(getDbResource(), strSql, new ArrayList<>(), "", false);
                }
                catch (ESqlDbException e) {
                    e.printStackTrace();
                    // The driver's message is written to the event journal at SEVERE level, so the
                    // detail is kept even though the exception thrown next carries only a fixed
                    // text.
                    getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas zmiany nazwy kolumny " + e.getMessage());
                    // Throwing stops the update and tells the caller that this version step
                    // failed, so it cannot go on as though the column had been renamed.
                    throw new CentralDbUpdateException("Błąd zmiany nazwy kolumny z Index na idx!");
                }
            }
        }
    }

}
