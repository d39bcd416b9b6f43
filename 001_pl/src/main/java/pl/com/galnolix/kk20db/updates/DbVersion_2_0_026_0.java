package pl.com.galnolix.kk20db.updates;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;

/**
 * Holds no state of its own: it works only through the locDbRes and locLog members and the probe
 * helpers inherited from ADbVersion, and being package-private it can be constructed only from
 * this package.
 */
class DbVersion_2_0_026_0 extends ADbVersion {
    /**
     * Forwards the database resource, event journal and notes unchanged to ADbVersion and does no
     * other work.
     */
    DbVersion_2_0_026_0(ISqlDbResource res, IEventJournal log, String notes) {
        super(res, log, notes);
    }

    /**
     * Returns a constant, so every instance reports the same four-part dotted version regardless
     * of the database it was built for.
     */
    @Override
    public String getVersion() {
        return "2.0.026.0";
    }

    /**
     * Returns an empty string rather than null, so a caller that concatenates or displays the
     * description gets no text for this step.
     */
    @Override
    public String getDescription() {
        return "";
    }

    /**
     * Issues one metadata probe per statement, in source order, and short-circuits on the first
     * failure. A complete schema therefore triggers every probe below, while a database lacking
     * the Tariff table answers after a single isTableExists call. Most checks require presence;
     * those without the negation require absence. A DbUpdateException from any probe propagates to
     * the caller instead of counting as false.
     */
    @Override
    public boolean isDatabaseCompatibleWithVersion() throws DbUpdateException {
        // Each table is checked for existence before its columns, so no column probe runs against
        // a missing table; the same pattern repeats for every block below.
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
        
        // Requires TariffId and ProductId together with two price columns and the Creation and
        // LastUpdate pair that most tables here carry.
        if (!isTableExists("TariffProducts")) return false;
        if (!isColumnExists("TariffProducts", "TariffId")) return false;
        if (!isColumnExists("TariffProducts", "ProductId")) return false;
        if (!isColumnExists("TariffProducts", "BuyPrice")) return false;
        if (!isColumnExists("TariffProducts", "SellPrice")) return false;
        if (!isColumnExists("TariffProducts", "Creation")) return false;
        if (!isColumnExists("TariffProducts", "LastUpdate")) return false;
        
        // Besides ShopId and the two name columns, Shop must carry the two Identyfikator columns
        // and the five Czas columns, each probed with the exact spelling written here.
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
        if (!isColumnExists("Shop", "CzasImportuKK")) return false;
        if (!isColumnExists("Shop", "CzasEksportuKK")) return false;
        if (!isColumnExists("Shop", "CzasPotwEksportuKK")) return false;
        if (!isColumnExists("Shop", "Creation")) return false;
        if (!isColumnExists("Shop", "LastUpdate")) return false;
        
        // ShopCategory, CustomerCategory and Category each require the same five columns:
        // CategoryId, Name, ExternalId, Creation and LastUpdate.
        if (!isTableExists("ShopCategory")) return false;
        if (!isColumnExists("ShopCategory", "CategoryId")) return false;
        if (!isColumnExists("ShopCategory", "Name")) return false;
        if (!isColumnExists("ShopCategory", "ExternalId")) return false;
        if (!isColumnExists("ShopCategory", "Creation")) return false;
        if (!isColumnExists("ShopCategory", "LastUpdate")) return false;
        
        // ShopCategoryValue, like CustomerCategoryValue and CategoryValue, requires
        // ParentCategoryValueId and NodeType, but none of the three is checked for Creation or
        // LastUpdate.
        if (!isTableExists("ShopCategoryValue")) return false;
        if (!isColumnExists("ShopCategoryValue", "CategoryValueId")) return false;
        if (!isColumnExists("ShopCategoryValue", "ParentCategoryValueId")) return false;
        if (!isColumnExists("ShopCategoryValue", "NodeType")) return false;
        if (!isColumnExists("ShopCategoryValue", "CategoryId")) return false;
        if (!isColumnExists("ShopCategoryValue", "Name")) return false;
        if (!isColumnExists("ShopCategoryValue", "ExternalId")) return false;
        
        // ShopGroup needs GroupType and GroupLevel, the same pair ProductGroup must have further
        // down.
        if (!isTableExists("ShopGroup")) return false;
        if (!isColumnExists("ShopGroup", "GroupId")) return false;
        if (!isColumnExists("ShopGroup", "IsActive")) return false;
        if (!isColumnExists("ShopGroup", "Name")) return false;
        if (!isColumnExists("ShopGroup", "GroupType")) return false;
        if (!isColumnExists("ShopGroup", "GroupLevel")) return false;
        if (!isColumnExists("ShopGroup", "ExternalId")) return false;
        if (!isColumnExists("ShopGroup", "Creation")) return false;
        if (!isColumnExists("ShopGroup", "LastUpdate")) return false;
        
        // The plural ShopCategoryValues is a separate two-column table pairing ShopId with
        // CategoryValueId; both it and the singular ShopCategoryValue above must exist.
        if (!isTableExists("ShopCategoryValues")) return false;
        if (!isColumnExists("ShopCategoryValues", "ShopId")) return false;
        if (!isColumnExists("ShopCategoryValues", "CategoryValueId")) return false;
        
        if (!isTableExists("CustomerCategory")) return false;
        if (!isColumnExists("CustomerCategory", "CategoryId")) return false;
        if (!isColumnExists("CustomerCategory", "Name")) return false;
        if (!isColumnExists("CustomerCategory", "ExternalId")) return false;
        if (!isColumnExists("CustomerCategory", "Creation")) return false;
        if (!isColumnExists("CustomerCategory", "LastUpdate")) return false;
        
        if (!isTableExists("CustomerCategoryValue")) return false;
        if (!isColumnExists("CustomerCategoryValue", "CategoryValueId")) return false;
        if (!isColumnExists("CustomerCategoryValue", "ParentCategoryValueId")) return false;
        if (!isColumnExists("CustomerCategoryValue", "NodeType")) return false;
        if (!isColumnExists("CustomerCategoryValue", "CategoryId")) return false;
        if (!isColumnExists("CustomerCategoryValue", "Name")) return false;
        if (!isColumnExists("CustomerCategoryValue", "ExternalId")) return false;
        
        // CustomerCategoryValues pairs CustomerId with CategoryValueId, mirroring the shop pairing
        // table.
        if (!isTableExists("CustomerCategoryValues")) return false;
        if (!isColumnExists("CustomerCategoryValues", "CustomerId")) return false;
        if (!isColumnExists("CustomerCategoryValues", "CategoryValueId")) return false;
        
        // Barcode is not checked for Creation or LastUpdate; only its six content and key columns
        // are probed.
        if (!isTableExists("Barcode")) return false;
        if (!isColumnExists("Barcode", "Code")) return false;
        if (!isColumnExists("Barcode", "ProductId")) return false;
        if (!isColumnExists("Barcode", "IsDefault")) return false;
        if (!isColumnExists("Barcode", "Multiplier")) return false;
        if (!isColumnExists("Barcode", "ProductName")) return false;
        if (!isColumnExists("Barcode", "PriceLevel")) return false;
        
        // Apart from its id, BarcodeFormat must have eleven columns, including the
        // WeighedInterpretation and WeighedPrecision pair and the usual timestamp pair.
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
        
        // Category and CategoryValue repeat the five- and six-column shapes of ShopCategory and
        // ShopCategoryValue.
        if (!isTableExists("Category")) return false;
        if (!isColumnExists("Category", "CategoryId")) return false;
        if (!isColumnExists("Category", "Name")) return false;
        if (!isColumnExists("Category", "ExternalId")) return false;
        if (!isColumnExists("Category", "Creation")) return false;
        if (!isColumnExists("Category", "LastUpdate")) return false;
        
        if (!isTableExists("CategoryValue")) return false;
        if (!isColumnExists("CategoryValue", "CategoryValueId")) return false;
        if (!isColumnExists("CategoryValue", "ParentCategoryValueId")) return false;
        if (!isColumnExists("CategoryValue", "NodeType")) return false;
        if (!isColumnExists("CategoryValue", "CategoryId")) return false;
        if (!isColumnExists("CategoryValue", "Name")) return false;
        if (!isColumnExists("CategoryValue", "ExternalId")) return false;
        
        // Config, OperatorConfig and ProfileConfig all require ParamGroup, ParamName, Ordinal,
        // ParamValue and LastUpdate; the latter two additionally need OperatorId or ProfileId.
        if (!isTableExists("Config")) return false;
        if (!isColumnExists("Config", "ParamGroup")) return false;
        if (!isColumnExists("Config", "ParamName")) return false;
        if (!isColumnExists("Config", "Ordinal")) return false;
        if (!isColumnExists("Config", "ParamValue")) return false;
        if (!isColumnExists("Config", "LastUpdate")) return false;
        
        // Currency must have Rate and Code as well as both the IsPayoutAllowed and IsDefault
        // flags.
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
        
        // Customer requires twenty-one columns, the most of any table after Product.
        if (!isTableExists("Customer")) return false;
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
        // The name is passed to the probe exactly as written here, Externalid, unlike the
        // ExternalId spelling used for the other tables.
        if (!isColumnExists("Customer", "Externalid")) return false;
        if (!isColumnExists("Customer", "Customer")) return false;
        if (!isColumnExists("Customer", "Producer")) return false;
        if (!isColumnExists("Customer", "Supplier")) return false;
        if (!isColumnExists("Customer", "Receiver")) return false;
        if (!isColumnExists("Customer", "Creation")) return false;
        if (!isColumnExists("Customer", "LastUpdate")) return false;
        
        // CustomerCard requires ValidFrom and ValidUntil but, unlike most tables here, is not
        // checked for Creation or LastUpdate.
        if (!isTableExists("CustomerCard")) return false;
        if (!isColumnExists("CustomerCard", "CustomerCardId")) return false;
        if (!isColumnExists("CustomerCard", "IsActive")) return false;
        if (!isColumnExists("CustomerCard", "CustomerId")) return false;
        if (!isColumnExists("CustomerCard", "CardCode")) return false;
        if (!isColumnExists("CustomerCard", "IsSuspended")) return false;
        if (!isColumnExists("CustomerCard", "ValidFrom")) return false;
        if (!isColumnExists("CustomerCard", "ValidUntil")) return false;
        
        // DiscountLevel is identified by LevelNumber, the same column name Customer must carry.
        if (!isTableExists("DiscountLevel")) return false;
        if (!isColumnExists("DiscountLevel", "LevelNumber")) return false;
        if (!isColumnExists("DiscountLevel", "DiscountRate")) return false;
        if (!isColumnExists("DiscountLevel", "IsActive")) return false;
        if (!isColumnExists("DiscountLevel", "Creation")) return false;
        if (!isColumnExists("DiscountLevel", "LastUpdate")) return false;
        
        // LastUpdate and LastUpdateNotes are two-column tables keyed by UpdateName; LastUpdate is
        // also the name of a column probed in many other tables, and the two uses are checked
        // separately.
        if (!isTableExists("LastUpdate")) return false;
        if (!isColumnExists("LastUpdate", "UpdateName")) return false;
        if (!isColumnExists("LastUpdate", "UpdateTime")) return false;
        
        if (!isTableExists("LastUpdateNotes")) return false;
        if (!isColumnExists("LastUpdateNotes", "UpdateName")) return false;
        if (!isColumnExists("LastUpdateNotes", "UpdateValue")) return false;
        
        // Operator mixes required columns with six that must be absent: PosId, Number, CashLimit,
        // IsOffLine, PrepaidUser and PrepaidPassword. If any of them still exists the whole check
        // fails, and updateDatabaseToVersion never drops them.
        if (!isTableExists("Operator")) return false;
        if (!isColumnExists("Operator", "OperatorId")) return false;
        if (!isColumnExists("Operator", "ProfileId")) return false;
        // There is no negation here, so the mere presence of PosId makes the database
        // incompatible.
        if (isColumnExists("Operator", "PosId")) return false;
        if (!isColumnExists("Operator", "IsActive")) return false;
        if (isColumnExists("Operator", "Number")) return false;
        if (!isColumnExists("Operator", "FirstName")) return false;
        if (!isColumnExists("Operator", "FamilyName")) return false;
        if (!isColumnExists("Operator", "Description")) return false;
        if (!isColumnExists("Operator", "IdCardCode")) return false;
        if (!isColumnExists("Operator", "ExternalId")) return false;
        // Absence checks are interleaved with presence checks; their position affects only how
        // many probes run before a failure, not the result.
        if (isColumnExists("Operator", "CashLimit")) return false;
        if (!isColumnExists("Operator", "Password")) return false;
        if (!isColumnExists("Operator", "LoginName")) return false;
        if (isColumnExists("Operator", "IsOffLine")) return false;
        if (isColumnExists("Operator", "PrepaidUser")) return false;
        if (isColumnExists("Operator", "PrepaidPassword")) return false;
        if (!isColumnExists("Operator", "Creation")) return false;
        if (!isColumnExists("Operator", "LastUpdate")) return false;
        
        if (!isTableExists("OperatorConfig")) return false;
        if (!isColumnExists("OperatorConfig", "OperatorId")) return false;
        if (!isColumnExists("OperatorConfig", "ParamGroup")) return false;
        if (!isColumnExists("OperatorConfig", "ParamName")) return false;
        if (!isColumnExists("OperatorConfig", "Ordinal")) return false;
        if (!isColumnExists("OperatorConfig", "ParamValue")) return false;
        if (!isColumnExists("OperatorConfig", "LastUpdate")) return false;
        
        // OperatorProfile must not have a Type column, whereas PaymentForm below must have one, so
        // each probe is bound to its own table.
        if (!isTableExists("OperatorProfile")) return false;
        if (!isColumnExists("OperatorProfile", "ProfileId")) return false;
        if (isColumnExists("OperatorProfile", "Type")) return false;
        if (!isColumnExists("OperatorProfile", "IsActive")) return false;
        if (!isColumnExists("OperatorProfile", "Name")) return false;
        if (!isColumnExists("OperatorProfile", "Creation")) return false;
        if (!isColumnExists("OperatorProfile", "LastUpdate")) return false;
        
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
        
        // Product is the largest block. Most of its columns are required on every engine, but
        // Index and ArtId depend on the engine, and the block ends with a table-absence check.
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
        // Off SQL Server, an existing Index column fails the check. On SQL Server the engine test
        // is false, so the && skips the probe and Index may or may not exist. For example, a
        // PostgreSQL database that has Index returns false here even when every earlier check
        // passed.
        if (locDbRes.getEngineType() != ISqlDatabase.SqlEngineType.MS_SQL_SERVER && isColumnExists("Product", "Index")) return false;
        // Idx, unlike Index, is required on every engine.
        if (!isColumnExists("Product", "Idx")) return false;
        if (!isColumnExists("Product", "IndexAdd")) return false;
        // The probe receives the mixed-case name ProdUcerId exactly as written.
        if (!isColumnExists("Product", "ProdUcerId")) return false;
        // ArtId is required only off SQL Server; on PostgreSQL the update adds it, and on SQL
        // Server the short-circuit lets a database without ArtId pass.
        if (locDbRes.getEngineType() != ISqlDatabase.SqlEngineType.MS_SQL_SERVER && !isColumnExists("Product", "ArtId")) return false;
        // ArticleType is required on every engine, matching the column that both branches of
        // updateDatabaseToVersion add.
        if (!isColumnExists("Product", "ArticleType")) return false;
        // This is the only table-absence check: an existing ShopGroupProduct table makes the
        // database incompatible, independent of the Product columns above.
        if (isTableExists("ShopGroupProduct")) return false;
        
        // ProductCategoryValue pairs ProductId with CategoryValueId, the product counterpart of
        // the shop and customer pairing tables.
        if (!isTableExists("ProductCategoryValue")) return false;
        if (!isColumnExists("ProductCategoryValue", "ProductId")) return false;
        if (!isColumnExists("ProductCategoryValue", "CategoryValueId")) return false;
        
        // ProductGroup must carry CustomerAge, QuantityRequired and WeightRequired, the same three
        // columns Product is checked for.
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
        
        // ProductGroupTree is checked only for its GroupId and ChildGroupId pair.
        if (!isTableExists("ProductGroupTree")) return false;
        if (!isColumnExists("ProductGroupTree", "GroupId")) return false;
        if (!isColumnExists("ProductGroupTree", "ChildGroupId")) return false;
        
        // ProductImages relates an image to a RelationId with a RelationType and is not checked
        // for timestamp columns.
        if (!isTableExists("ProductImages")) return false;
        if (!isColumnExists("ProductImages", "ImageId")) return false;
        if (!isColumnExists("ProductImages", "Type")) return false;
        if (!isColumnExists("ProductImages", "Image")) return false;
        if (!isColumnExists("ProductImages", "RelationId")) return false;
        if (!isColumnExists("ProductImages", "RelationType")) return false;
        if (!isColumnExists("ProductImages", "ExternalId")) return false;
        
        if (!isTableExists("ProfileConfig")) return false;
        if (!isColumnExists("ProfileConfig", "ProfileId")) return false;
        if (!isColumnExists("ProfileConfig", "ParamGroup")) return false;
        if (!isColumnExists("ProfileConfig", "ParamName")) return false;
        if (!isColumnExists("ProfileConfig", "Ordinal")) return false;
        if (!isColumnExists("ProfileConfig", "ParamValue")) return false;
        if (!isColumnExists("ProfileConfig", "LastUpdate")) return false;
        
        // StructureVersion must have Version and Status; this method confirms only that the
        // columns exist, not what they hold.
        if (!isTableExists("StructureVersion")) return false;
        if (!isColumnExists("StructureVersion", "Version")) return false;
        if (!isColumnExists("StructureVersion", "Status")) return false;
        
        // The precision column is probed under the name Precission, spelled exactly as written.
        if (!isTableExists("UnitName")) return false;
        if (!isColumnExists("UnitName", "UnitNameId")) return false;
        if (!isColumnExists("UnitName", "IsActive")) return false;
        if (!isColumnExists("UnitName", "Name")) return false;
        if (!isColumnExists("UnitName", "Precission")) return false;
        if (!isColumnExists("UnitName", "ExternalId")) return false;
        if (!isColumnExists("UnitName", "Creation")) return false;
        if (!isColumnExists("UnitName", "LastUpdate")) return false;
        
        if (!isTableExists("VatRate")) return false;
        if (!isColumnExists("VatRate", "VatRateId")) return false;
        if (!isColumnExists("VatRate", "IsActive")) return false;
        if (!isColumnExists("VatRate", "Value")) return false;
        if (!isColumnExists("VatRate", "ExternalId")) return false;
        if (!isColumnExists("VatRate", "Creation")) return false;
        if (!isColumnExists("VatRate", "LastUpdate")) return false;
        
        // NewProductsMapping and NewCustomersMapping each require exactly three columns: ShopId, a
        // shop-side id and a central id.
        if (!isTableExists("NewProductsMapping")) return false;
        if (!isColumnExists("NewProductsMapping", "ShopId")) return false;
        if (!isColumnExists("NewProductsMapping", "ShopProductId")) return false;
        if (!isColumnExists("NewProductsMapping", "CentralProductId")) return false;
        
        if (!isTableExists("NewCustomersMapping")) return false;
        if (!isColumnExists("NewCustomersMapping", "ShopId")) return false;
        if (!isColumnExists("NewCustomersMapping", "ShopCustomerId")) return false;
        if (!isColumnExists("NewCustomersMapping", "CentralCustomerId")) return false;
        
        // Contract requires the same Desc1 to Desc4 columns as Product and a Priority column like
        // Tariff.
        if (!isTableExists("Contract")) return false;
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
        
        // ContractProducts, ContractShopGroups and ContractShops each pair ContractId with one
        // other key; the two shop tables also need IsActive.
        if (!isTableExists("ContractProducts")) return false;
        if (!isColumnExists("ContractProducts", "ProductId")) return false;
        if (!isColumnExists("ContractProducts", "ContractId")) return false;
        if (!isColumnExists("ContractProducts", "Price")) return false;
        if (!isColumnExists("ContractProducts", "Creation")) return false;
        if (!isColumnExists("ContractProducts", "LastUpdate")) return false;
        
        if (!isTableExists("ContractShopGroups")) return false;
        if (!isColumnExists("ContractShopGroups", "GroupId")) return false;
        if (!isColumnExists("ContractShopGroups", "ContractId")) return false;
        if (!isColumnExists("ContractShopGroups", "IsActive")) return false;
        if (!isColumnExists("ContractShopGroups", "Creation")) return false;
        if (!isColumnExists("ContractShopGroups", "LastUpdate")) return false;
        
        if (!isTableExists("ContractShops")) return false;
        if (!isColumnExists("ContractShops", "ShopId")) return false;
        if (!isColumnExists("ContractShops", "ContractId")) return false;
        if (!isColumnExists("ContractShops", "IsActive")) return false;
        if (!isColumnExists("ContractShops", "Creation")) return false;
        if (!isColumnExists("ContractShops", "LastUpdate")) return false;
        
        // BarcodeFormat here is a column of CategoryGroup, separate from the BarcodeFormat table
        // checked earlier.
        if (!isTableExists("CategoryGroup")) return false;
        if (!isColumnExists("CategoryGroup", "CategoryGroupId")) return false;
        if (!isColumnExists("CategoryGroup", "Name")) return false;
        if (!isColumnExists("CategoryGroup", "NameFormat")) return false;
        if (!isColumnExists("CategoryGroup", "BarcodeFormat")) return false;
        if (!isColumnExists("CategoryGroup", "ExternalId")) return false;
        if (!isColumnExists("CategoryGroup", "IsActive")) return false;
        if (!isColumnExists("CategoryGroup", "MainCategory")) return false;
        if (!isColumnExists("CategoryGroup", "Creation")) return false;
        if (!isColumnExists("CategoryGroup", "LastUpdate")) return false;
        
        // CategoryGroupValues links CategoryGroupId to CategoryId and must also have a Position
        // column.
        if (!isTableExists("CategoryGroupValues")) return false;
        if (!isColumnExists("CategoryGroupValues", "CategoryGroupId")) return false;
        if (!isColumnExists("CategoryGroupValues", "CategoryId")) return false;
        if (!isColumnExists("CategoryGroupValues", "Position")) return false;
    
        // Reached only when every presence and absence check above has passed; nothing in this
        // method writes to the database.
        return true;
    }
    
    /**
     * Adds missing Product columns for SQL Server and PostgreSQL only; for any other engine type
     * the method returns without doing anything. Because each ALTER is guarded by isColumnExists,
     * running the method again on an updated database issues no DDL.
     */
    @Override
    public void updateDatabaseToVersion() throws DbUpdateException {
        // sql is reassigned before each write, so its initial empty value is never sent.
        String sql = "";
        
        // SQL Server only gets ArticleType, since the compatibility check does not require ArtId
        // on that engine.
        if (locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
            if (!isColumnExists("Product", "ArticleType")) {
                // Declaring the column NULL without a default lets the ALTER succeed on a
                // populated Product table, and existing rows read NULL.
                sql = "ALTER TABLE Product ADD ArticleType smallint NULL";
                try {
                    // The statement is run with a freshly created empty list, an empty string and
                    // false as the remaining arguments.
                    TSqlDbFactory.write(locDbRes, sql, new ArrayList<>(), "", false );
                } catch (ESqlDbException ex) {
                    // A failure is printed and logged at SEVERE with the exception message, and
                    // execution continues; the method still returns normally, so only a later
                    // compatibility check would show that the column is still missing.
                    ex.printStackTrace();
                    locLog.logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage());
                }
            }
        } else if (locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {
            // PostgreSQL gets the same ArticleType step plus a separate ArtId step. Each has its
            // own try block, so a failure adding ArticleType does not stop the ArtId attempt.
            if (!isColumnExists("Product", "ArticleType")) {
                // With no NULL clause or default, PostgreSQL adds the column as nullable, and
                // existing rows read NULL.
                sql = "ALTER TABLE Product ADD ArticleType Smallint;";
                try {
                    TSqlDbFactory.write(locDbRes, sql, new ArrayList<>(), "", false );
                } catch (ESqlDbException ex) {
                    ex.printStackTrace();
                    locLog.logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage());
                }
            }
            // ArtId is added as integer, satisfying the off-SQL-Server ArtId requirement in the
            // Product compatibility block.
            if (!isColumnExists("Product", "ArtId")) {
                sql = "ALTER TABLE Product ADD ArtId integer;";
                try {
                    TSqlDbFactory.write(locDbRes, sql, new ArrayList<>(), "", false );
                } catch (ESqlDbException ex) {
                    // As above, the ESqlDbException is printed and logged rather than rethrown;
                    // within this method only the isColumnExists probes can raise
                    // DbUpdateException.
                    ex.printStackTrace();
                    locLog.logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage());
                }
            }
        }
    }
        
}
