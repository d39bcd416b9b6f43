package pl.com.galnolix.kk20db.updates;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;

/**
 * Package-private, so only code in the updates package can create this step. It declares no
 * fields. The knowledge specific to this version lives in the overridden methods, while the
 * existence helpers, the column-adding helpers and the locDbRes engine handle come from
 * ADbVersion.
 */
class DbVersion_2_1_047_2 extends ADbVersion {

    /**
     * All three arguments go straight to the superclass without any check. Because this class
     * keeps no state of its own, every later probe and column addition relies on whatever
     * ADbVersion does with them.
     */
    DbVersion_2_1_047_2( ISqlDbResource dbRes, IEventJournal journal, String schema ) {
        super( dbRes, journal, schema );
    }

    @Override
    public String getVersion() {
        // The literal mirrors the digits in the class name, so 2_1_047_2 becomes 2.1.047.2. Keep
        // the two in step when copying this class as the template for another version step.
        return "2.1.047.2";
    }

    @Override
    public String getDescription() {
        // No description text is given for this step. An empty string is returned, not null.
        return "";
    }

    /**
     * Returns true only when every check below passes. The checks run top to bottom and the method
     * returns false at the first failure. Most checks require a table, column or index to exist.
     * Some are inverted and require it to be absent: six Operator columns, OperatorProfile.Type
     * and the ShopGroupProduct table. Product also has rules that depend on the engine. Nothing
     * here catches exceptions, so a DbUpdateException raised during a probe reaches the caller
     * instead of turning into false.
     */
    @Override
    public boolean isDatabaseCompatibleWithVersion() throws DbUpdateException {
        //
        // TABLICA: Tariff
        //
        //@KOLUMNA TariffId
        if ( !isTableExists( "Tariff" ) )return false;
        // The @KOLUMNA TariffId marker sits above the table check, so this line is the first real
        // Tariff column probe, and it runs only after Tariff itself was found. When the table is
        // missing entirely, the method costs one lookup instead of eleven, since Tariff has eleven
        // required columns, TariffId through LastUpdate.
        if ( !isColumnExists( "Tariff", "TariffId" ) )return false;
        //@KOLUMNA ShopGroupId
        if ( !isColumnExists( "Tariff", "ShopGroupId" ) )return false;
        //@KOLUMNA Name
        if ( !isColumnExists( "Tariff", "Name" ) )return false;
        //@KOLUMNA IsActive
        if ( !isColumnExists( "Tariff", "IsActive" ) ) return false;
        //@KOLUMNA TariffType
        if ( !isColumnExists( "Tariff", "TariffType" ) )return false;
        //@KOLUMNA TariffStart
        if ( !isColumnExists( "Tariff", "TariffStart" ) )return false;
        //@KOLUMNA TariffEnd
        if ( !isColumnExists( "Tariff", "TariffEnd" ) ) return false;
        //@KOLUMNA Priority
        if ( !isColumnExists( "Tariff", "Priority" ) )return false;
        //@KOLUMNA Description
        if ( !isColumnExists( "Tariff", "Description" ) )return false;
        //@KOLUMNA Creation
        if ( !isColumnExists( "Tariff", "Creation" ) ) return false;
        //@KOLUMNA LastUpdate
        if ( !isColumnExists( "Tariff", "LastUpdate" ) )return false;
        
        //
        // TABLE: TariffProducts
        //
        //@COLUMN TariffId
        if( !isTableExists("TariffProducts") )return false;
        // Same order as for Tariff: first the table, then its columns. TariffProducts needs seven
        // columns, TariffId through IsActive. If BuyPrice were the first one missing, the method
        // would return false there, and SellPrice and every later table would never be queried.
        if( !isColumnExists("TariffProducts", "TariffId") )return false;
        //@COLUMN ProductId
        if( !isColumnExists("TariffProducts", "ProductId") )return false;
        //@COLUMN BuyPrice
        if( !isColumnExists("TariffProducts", "BuyPrice") )return false;
        //@COLUMN SellPrice
        if( !isColumnExists("TariffProducts", "SellPrice") )return false;
        //@COLUMN Creation
        if( !isColumnExists("TariffProducts", "Creation") )return false;
        //@COLUMN LastUpdate
        if( !isColumnExists("TariffProducts", "LastUpdate") )return false;
        //@COLUMN IsActive
        if( !isColumnExists("TariffProducts", "IsActive") )return false;
        
        //
        // TABLE: TariffShopGroups
        //
        //@COLUMN GroupId
        if( !isTableExists("TariffShopGroups") )return false;
        // TariffShopGroups needs five columns: GroupId, TariffId, IsActive, Creation and
        // LastUpdate. updateDatabaseToVersion creates none of them, so a schema missing any one
        // stays incompatible even after the update runs.
        if( !isColumnExists("TariffShopGroups", "GroupId") )return false;
        //@COLUMN TariffId
        if( !isColumnExists("TariffShopGroups", "TariffId") )return false;
        //@COLUMN IsActive
        if( !isColumnExists("TariffShopGroups", "IsActive") )return false;
        //@COLUMN Creation
        if( !isColumnExists("TariffShopGroups", "Creation") )return false;
        //@COLUMN LastUpdate
        if( !isColumnExists("TariffShopGroups", "LastUpdate") )return false;
        
        //
        // TABLE: TariffShops
        //
        //@COLUMN ShopId
        if( !isTableExists("TariffShops") )return false;
        // TariffShops uses the same five-column pattern as TariffShopGroups, with ShopId in place
        // of GroupId. ContractShops and ContractShopGroups further down repeat the pattern with
        // ContractId.
        if( !isColumnExists("TariffShops", "ShopId") )return false;
        //@COLUMN TariffId
        if( !isColumnExists("TariffShops", "TariffId") )return false;
        //@COLUMN IsActive
        if( !isColumnExists("TariffShops", "IsActive") )return false;
        //@COLUMN Creation
        if( !isColumnExists("TariffShops", "Creation") )return false;
        //@COLUMN LastUpdate
        if( !isColumnExists("TariffShops", "LastUpdate") )return false;
        
        //
        // TABLE: Shop
        //
        //@COLUMN ShopId
        if( !isTableExists("Shop") )return false;
        // Shop needs twenty columns, ShopId through LastUpdateKk20Synch. The last one is marked
        // with a plain comment instead of @COLUMN, but it is enforced in exactly the same way as
        // the others.
        if( !isColumnExists("Shop", "ShopId") )return false;
        //@COLUMN Name
        if( !isColumnExists("Shop", "Name") )return false;
        //@COLUMN ShortName
        if( !isColumnExists("Shop", "ShortName") )return false;
        //@COLUMN Nip
        if( !isColumnExists("Shop", "Nip") )return false;
        //@COLUMN Number
        if( !isColumnExists("Shop", "Number") )return false;
        //@COLUMN IsActive
        if( !isColumnExists("Shop", "IsActive") )return false;
        //@COLUMN GroupId
        if( !isColumnExists("Shop", "GroupId") )return false;
        //@COLUMN IdentyfikatorTowaru
        if( !isColumnExists("Shop", "IdentyfikatorTowaru") )return false;
        //@COLUMN IdentyfikatorKontrahenta
        if( !isColumnExists("Shop", "IdentyfikatorKontrahenta") )return false;
        //@COLUMN CzasImportuSprzedazy
        if( !isColumnExists("Shop", "CzasImportuSprzedazy") )return false;
        //@COLUMN CzasImportuDostaw
        if( !isColumnExists("Shop", "CzasImportuDostaw") )return false;
        //@COLUMN CzasImportuKK
        if( !isColumnExists("Shop", "CzasImportuKK") )return false;
        //@COLUMN CzasEksportuKK
        if( !isColumnExists("Shop", "CzasEksportuKK") )return false;
        //@COLUMN CzasPotwEksportuKK
        if( !isColumnExists("Shop", "CzasPotwEksportuKK") )return false;
        //@COLUMN Creation
        if( !isColumnExists("Shop", "Creation") )return false;
        //@COLUMN LastUpdate
        if( !isColumnExists("Shop", "LastUpdate") )return false;
        //@COLUMN SerialNo
        if( !isColumnExists("Shop", "SerialNo") )return false;
        //@COLUMN CustomerId
        if( !isColumnExists("Shop", "CustomerId") )return false;
        //@COLUMN IsCentralStore
        if( !isColumnExists("Shop", "IsCentralStore") )return false;
        // LastUpdateKk20Synch
        if( !isColumnExists("Shop", "LastUpdateKk20Synch") )return false;
        
        //
        // TABLE: ShopCategory
        //
        //@COLUMN CategoryId
        if( !isTableExists("ShopCategory") )return false;
        // ShopCategory needs CategoryId, Name, ExternalId, Creation and LastUpdate.
        // CustomerCategory and Category below demand exactly the same five names, so an edit to
        // one of these lists does not carry over to the others by itself.
        if( !isColumnExists("ShopCategory", "CategoryId") )return false;
        //@COLUMN Name
        if( !isColumnExists("ShopCategory", "Name") )return false;
        //@COLUMN ExternalId
        if( !isColumnExists("ShopCategory", "ExternalId") )return false;
        //@COLUMN Creation
        if( !isColumnExists("ShopCategory", "Creation") )return false;
        //@COLUMN LastUpdate
        if( !isColumnExists("ShopCategory", "LastUpdate") )return false;
        
        //
        // TABLE: ShopCategoryValue
        //
        //@COLUMN CategoryValueId
        if( !isTableExists("ShopCategoryValue") )return false;
        // ShopCategoryValue needs seven columns, including ParentCategoryValueId, NodeType and
        // Position. CustomerCategoryValue needs the same seven. CategoryValue further down needs
        // those seven plus NodeValue, so the three lists are not interchangeable.
        if( !isColumnExists("ShopCategoryValue", "CategoryValueId") )return false;
        //@COLUMN ParentCategoryValueId
        if( !isColumnExists("ShopCategoryValue", "ParentCategoryValueId") )return false;
        //@COLUMN NodeType
        if( !isColumnExists("ShopCategoryValue", "NodeType") )return false;
        //@COLUMN CategoryId
        if( !isColumnExists("ShopCategoryValue", "CategoryId") )return false;
        //@COLUMN Name
        if( !isColumnExists("ShopCategoryValue", "Name") )return false;
        //@COLUMN ExternalId
        if( !isColumnExists("ShopCategoryValue", "ExternalId") )return false;
        //@COLUMN Position
        if( !isColumnExists("ShopCategoryValue", "Position") )return false;
        
        //
        // TABLE: ShopGroup
        //
        //@COLUMN GroupId
        if( !isTableExists("ShopGroup") )return false;
        // ShopGroup needs fifty-eight columns, GroupId through IsCentralStore. Because the method
        // stops at the first miss, a schema lacking only the final IsCentralStore column still
        // runs all fifty-seven earlier lookups before returning false. Two price-policy contract
        // columns are marked with plain comments rather than @COLUMN, but they are required like
        // the rest.
        if( !isColumnExists("ShopGroup", "GroupId") )return false;
        //@COLUMN IsActive
        if( !isColumnExists("ShopGroup", "IsActive") )return false;
        //@COLUMN Name
        if( !isColumnExists("ShopGroup", "Name") )return false;
        //@COLUMN GroupType
        if( !isColumnExists("ShopGroup", "GroupType") )return false;
        //@COLUMN GroupLevel
        if( !isColumnExists("ShopGroup", "GroupLevel") )return false;
        //@COLUMN ExternalId
        if( !isColumnExists("ShopGroup", "ExternalId") )return false;
        //@COLUMN Creation
        if( !isColumnExists("ShopGroup", "Creation") )return false;
        //@COLUMN LastUpdate
        if( !isColumnExists("ShopGroup", "LastUpdate") )return false;
        //@COLUMN AllowSupplierAddOnShop
        if( !isColumnExists("ShopGroup", "AllowSupplierAddOnShop") )return false;
        //@COLUMN AllowReceiverAddOnShop
        if( !isColumnExists("ShopGroup", "AllowReceiverAddOnShop") )return false;
        //@COLUMN AllowProducerAddOnShop
        if( !isColumnExists("ShopGroup", "AllowProducerAddOnShop") )return false;
        //@COLUMN AllowOrdinaryClientAddOnShop
        if( !isColumnExists("ShopGroup", "AllowOrdinaryClientAddOnShop") )return false;
        //@COLUMN AllowShopInChainAddOnShop
        if( !isColumnExists("ShopGroup", "AllowShopInChainAddOnShop") )return false;
        //@COLUMN AllowSupplierEditOnShop
        if( !isColumnExists("ShopGroup", "AllowSupplierEditOnShop") )return false;
        //@COLUMN AllowReceiverEditOnShop
        if( !isColumnExists("ShopGroup", "AllowReceiverEditOnShop") )return false;
        //@COLUMN AllowProducerEditOnShop
        if( !isColumnExists("ShopGroup", "AllowProducerEditOnShop") )return false;
        //@COLUMN AllowOrdinaryClientEditOnShop
        if( !isColumnExists("ShopGroup", "AllowOrdinaryClientEditOnShop") )return false;
        //@COLUMN AllowShopInChainEditOnShop
        if( !isColumnExists("ShopGroup", "AllowShopInChainEditOnShop") )return false;
        //@COLUMN AllowProductWithStandardBarcodeAddOnShop
        if( !isColumnExists("ShopGroup", "AllowProductWithStandardBarcodeAddOnShop") )return false;
        //@COLUMN AllowProductWithOwnBarcodeAddOnShop
        if( !isColumnExists("ShopGroup", "AllowProductWithOwnBarcodeAddOnShop") )return false;
        //@COLUMN AllowProductWithWeightBarcodeAddOnShop
        if( !isColumnExists("ShopGroup", "AllowProductWithWeightBarcodeAddOnShop") )return false;
        //@COLUMN AllowProductWithStandardBarcodeEditOnShop
        if( !isColumnExists("ShopGroup", "AllowProductWithStandardBarcodeEditOnShop") )return false;
        //@COLUMN AllowProductWithOwnBarcodeEditOnShop
        if( !isColumnExists("ShopGroup", "AllowProductWithOwnBarcodeEditOnShop") )return false;
        //@COLUMN AllowProductWithWeightBarcodeEditOnShop
        if( !isColumnExists("ShopGroup", "AllowProductWithWeightBarcodeEditOnShop") )return false;
        //@COLUMN AllowProductWithStandardBarcodeEditSellPriceOnShop
        if( !isColumnExists("ShopGroup", "AllowProductWithStandardBarcodeEditSellPriceOnShop") )return false;
        //@COLUMN ProductWithStandardBarcodeSellPriceMaxPercent
        if( !isColumnExists("ShopGroup", "ProductWithStandardBarcodeSellPriceMaxPercent") )return false;
        //@COLUMN AllowProductWithOwnBarcodeEditSellPriceOnShop
        if( !isColumnExists("ShopGroup", "AllowProductWithOwnBarcodeEditSellPriceOnShop") )return false;
        //@COLUMN ProductWithOwnBarcodeSellPriceMaxPercent
        if( !isColumnExists("ShopGroup", "ProductWithOwnBarcodeSellPriceMaxPercent") )return false;
        //@COLUMN AllowProductWithWeightBarcodeEditSellPriceOnShop
        if( !isColumnExists("ShopGroup", "AllowProductWithWeightBarcodeEditSellPriceOnShop") )return false;
        //@COLUMN ProductWithWeightBarcodeSellPriceMaxPercent
        if( !isColumnExists("ShopGroup", "ProductWithWeightBarcodeSellPriceMaxPercent") )return false;
        //@COLUMN AllowProductWithStandardBarcodeEditBuyPriceOnShop
        if( !isColumnExists("ShopGroup", "AllowProductWithStandardBarcodeEditBuyPriceOnShop") )return false;
        //@COLUMN ProductWithStandardBarcodeBuyPriceMaxPercent
        if( !isColumnExists("ShopGroup", "ProductWithStandardBarcodeBuyPriceMaxPercent") )return false;
        //@COLUMN AllowProductWithOwnBarcodeEditBuyPriceOnShop
        if( !isColumnExists("ShopGroup", "AllowProductWithOwnBarcodeEditBuyPriceOnShop") )return false;
        //@COLUMN ProductWithOwnBarcodeBuyPriceMaxPercent
        if( !isColumnExists("ShopGroup", "ProductWithOwnBarcodeBuyPriceMaxPercent") )return false;
        //@COLUMN AllowProductWithWeightBarcodeEditBuyPriceOnShop
        if( !isColumnExists("ShopGroup", "AllowProductWithWeightBarcodeEditBuyPriceOnShop") )return false;
        //@COLUMN ProductWithWeightBarcodeBuyPriceMaxPercent
        if( !isColumnExists("ShopGroup", "ProductWithWeightBarcodeBuyPriceMaxPercent") )return false;
        //@COLUMN PricePolicyOnShopSellPrice
        if( !isColumnExists("ShopGroup", "PricePolicyOnShopSellPrice") )return false;
        //@COLUMN PricePolicyOnShopBuyPrice
        if( !isColumnExists("ShopGroup", "PricePolicyOnShopBuyPrice") )return false;
        //@COLUMN PricePolicyOnShopBuyPriceMaxPercent
        if( !isColumnExists("ShopGroup", "PricePolicyOnShopBuyPriceMaxPercent") )return false;
        // PricePolicyOnShopBuyContract
        if( !isColumnExists("ShopGroup", "PricePolicyOnShopBuyContract") )return false;
        // PricePolicyOnShopBuyContractMaxPercent
        if( !isColumnExists("ShopGroup", "PricePolicyOnShopBuyContractMaxPercent") )return false;
        //@COLUMN ProductsWithStandardBarcodeCentralImportMode
        if( !isColumnExists("ShopGroup", "ProductsWithStandardBarcodeCentralImportMode") )return false;
        //@COLUMN ProductsWithOwnBarcodeCentralImportMode
        if( !isColumnExists("ShopGroup", "ProductsWithOwnBarcodeCentralImportMode") )return false;
        //@COLUMN ProductsWithWeightBarcodeCentralImportMode
        if( !isColumnExists("ShopGroup", "ProductsWithWeightBarcodeCentralImportMode") )return false;
        //@COLUMN ProductsWithStandardBarcodeShopImportMode
        if( !isColumnExists("ShopGroup", "ProductsWithStandardBarcodeShopImportMode") )return false;
        //@COLUMN ProductsWithOwnBarcodeShopImportMode
        if( !isColumnExists("ShopGroup", "ProductsWithOwnBarcodeShopImportMode") )return false;
        //@COLUMN ProductsWithWeightBarcodeShopImportMode
        if( !isColumnExists("ShopGroup", "ProductsWithWeightBarcodeShopImportMode") )return false;
        //@COLUMN AllowSupplierImportCentral
        if( !isColumnExists("ShopGroup", "AllowSupplierImportCentral") )return false;
        //@COLUMN AllowReceiverImportCentral
        if( !isColumnExists("ShopGroup", "AllowReceiverImportCentral") )return false;
        //@COLUMN AllowProducerImportCentral
        if( !isColumnExists("ShopGroup", "AllowProducerImportCentral") )return false;
        //@COLUMN AllowOrdinaryClientImportCentral
        if( !isColumnExists("ShopGroup", "AllowOrdinaryClientImportCentral") )return false;
        //@COLUMN AllowShopInChainImportCentral
        if( !isColumnExists("ShopGroup", "AllowShopInChainImportCentral") )return false;
        //@COLUMN AllowSupplierImportShop
        if( !isColumnExists("ShopGroup", "AllowSupplierImportShop") )return false;
        //@COLUMN AllowReceiverImportShop
        if( !isColumnExists("ShopGroup", "AllowReceiverImportShop") )return false;
        //@COLUMN AllowProducerImportShop
        if( !isColumnExists("ShopGroup", "AllowProducerImportShop") )return false;
        //@COLUMN AllowOrdinaryClientImportShop
        if( !isColumnExists("ShopGroup", "AllowOrdinaryClientImportShop") )return false;
        //@COLUMN AllowShopInChainImportShop
        if( !isColumnExists("ShopGroup", "AllowShopInChainImportShop") )return false;
        //@COLUMN IsCentralStore
        if( !isColumnExists("ShopGroup", "IsCentralStore") )return false;
        
        //
        // TABLE: ShopCategoryValues
        //
        if( !isTableExists("ShopCategoryValues") )return false;
        // ShopCategoryValues, with a trailing s, is a different table from ShopCategoryValue
        // above. It needs only ShopId and CategoryValueId. From this block on, the table headers
        // carry no per-column markers, but every check works the same way.
        if( !isColumnExists("ShopCategoryValues", "ShopId") )return false;
        if( !isColumnExists("ShopCategoryValues", "CategoryValueId") )return false;
        
        //
        // TABLE: CustomerCategory
        //
        if( !isTableExists("CustomerCategory") )return false;
        // CustomerCategory repeats the five-column list of ShopCategory. Any one of the five being
        // absent returns false before CustomerCategoryValue is looked at.
        if( !isColumnExists("CustomerCategory", "CategoryId") )return false;
        if( !isColumnExists("CustomerCategory", "Name") )return false;
        if( !isColumnExists("CustomerCategory", "ExternalId") )return false;
        if( !isColumnExists("CustomerCategory", "Creation") )return false;
        if( !isColumnExists("CustomerCategory", "LastUpdate") )return false;
        
        //
        // TABLE: CustomerCategoryValue
        //
        if( !isTableExists("CustomerCategoryValue") )return false;
        // CustomerCategoryValue needs the same seven columns as ShopCategoryValue, and no
        // NodeValue column, unlike CategoryValue.
        if( !isColumnExists("CustomerCategoryValue", "CategoryValueId") )return false;
        if( !isColumnExists("CustomerCategoryValue", "ParentCategoryValueId") )return false;
        if( !isColumnExists("CustomerCategoryValue", "NodeType") )return false;
        if( !isColumnExists("CustomerCategoryValue", "CategoryId") )return false;
        if( !isColumnExists("CustomerCategoryValue", "Name") )return false;
        if( !isColumnExists("CustomerCategoryValue", "ExternalId") )return false;
        if( !isColumnExists("CustomerCategoryValue", "Position") )return false;
        
        //
        // TABLE: CustomerCategoryValues
        //
        if( !isTableExists("CustomerCategoryValues") )return false;
        // CustomerCategoryValues needs just CustomerId and CategoryValueId, in the same two-column
        // shape as ShopCategoryValues with CustomerId in place of ShopId.
        if( !isColumnExists("CustomerCategoryValues", "CustomerId") )return false;
        if( !isColumnExists("CustomerCategoryValues", "CategoryValueId") )return false;
        
        //
        // TABLE: Barcode
        //
        if( !isTableExists("Barcode") )return false;
        // Barcode needs six columns and, unlike most tables here, no Creation or LastUpdate
        // column. A Barcode table without timestamps therefore passes as long as Code through
        // PriceLevel exist.
        if( !isColumnExists("Barcode", "Code") )return false;
        if( !isColumnExists("Barcode", "ProductId") )return false;
        if( !isColumnExists("Barcode", "IsDefault") )return false;
        if( !isColumnExists("Barcode", "Multiplier") )return false;
        if( !isColumnExists("Barcode", "ProductName") )return false;
        if( !isColumnExists("Barcode", "PriceLevel") )return false;
        
        //
        // TABLE: BarcodeFormat
        //
        if( !isTableExists("BarcodeFormat") )return false;
        // BarcodeFormat needs twelve columns, BarcodeFormatId through LastUpdate. The
        // CategoryGroup block further down also requires a column named BarcodeFormat, which is a
        // separate check on a different table.
        if( !isColumnExists("BarcodeFormat", "BarcodeFormatId") )return false;
        if( !isColumnExists("BarcodeFormat", "IsActive") )return false;
        if( !isColumnExists("BarcodeFormat", "Name") )return false;
        if( !isColumnExists("BarcodeFormat", "Prefix") )return false;
        if( !isColumnExists("BarcodeFormat", "NumberLength") )return false;
        if( !isColumnExists("BarcodeFormat", "PluGroupIdentifier") )return false;
        if( !isColumnExists("BarcodeFormat", "PriceVerifier") )return false;
        if( !isColumnExists("BarcodeFormat", "WeighedInterpretation") )return false;
        if( !isColumnExists("BarcodeFormat", "WeighedPrecision") )return false;
        if( !isColumnExists("BarcodeFormat", "ExternalId") )return false;
        if( !isColumnExists("BarcodeFormat", "Creation") )return false;
        if( !isColumnExists("BarcodeFormat", "LastUpdate") )return false;
        
        //
        // TABLE: Category
        //
        if( !isTableExists("Category") )return false;
        // Category needs the same five columns as ShopCategory and CustomerCategory.
        if( !isColumnExists("Category", "CategoryId") )return false;
        if( !isColumnExists("Category", "Name") )return false;
        if( !isColumnExists("Category", "ExternalId") )return false;
        if( !isColumnExists("Category", "Creation") )return false;
        if( !isColumnExists("Category", "LastUpdate") )return false;
        
        //
        // TABLE: CategoryValue
        //
        if( !isTableExists("CategoryValue") )return false;
        // CategoryValue needs eight columns: the seven shared with ShopCategoryValue plus
        // NodeValue. A category-value table copied from the shop variant would fail at NodeValue.
        if( !isColumnExists("CategoryValue", "CategoryValueId") )return false;
        if( !isColumnExists("CategoryValue", "ParentCategoryValueId") )return false;
        if( !isColumnExists("CategoryValue", "NodeType") )return false;
        if( !isColumnExists("CategoryValue", "CategoryId") )return false;
        if( !isColumnExists("CategoryValue", "Name") )return false;
        if( !isColumnExists("CategoryValue", "ExternalId") )return false;
        if( !isColumnExists("CategoryValue", "NodeValue") )return false;
        if( !isColumnExists("CategoryValue", "Position") )return false;
        
        //
        // TABLE: Config
        //
        if( !isTableExists("Config") )return false;
        // Config needs ParamGroup, ParamName, Ordinal, ParamValue and LastUpdate, with no Creation
        // column. OperatorConfig and ProfileConfig below add OperatorId and ProfileId respectively
        // to the same five.
        if( !isColumnExists("Config", "ParamGroup") )return false;
        if( !isColumnExists("Config", "ParamName") )return false;
        if( !isColumnExists("Config", "Ordinal") )return false;
        if( !isColumnExists("Config", "ParamValue") )return false;
        if( !isColumnExists("Config", "LastUpdate") )return false;
        
        //
        // TABLE: Currency
        //
        if( !isTableExists("Currency") )return false;
        // Currency needs ten columns, including the flags IsPayoutAllowed and IsDefault next to
        // Code and Rate.
        if( !isColumnExists("Currency", "CurrencyId") )return false;
        if( !isColumnExists("Currency", "IsActive") )return false;
        if( !isColumnExists("Currency", "Name") )return false;
        if( !isColumnExists("Currency", "Code") )return false;
        if( !isColumnExists("Currency", "Rate") )return false;
        if( !isColumnExists("Currency", "IsPayoutAllowed") )return false;
        if( !isColumnExists("Currency", "IsDefault") )return false;
        if( !isColumnExists("Currency", "ExternalId") )return false;
        if( !isColumnExists("Currency", "Creation") )return false;
        if( !isColumnExists("Currency", "LastUpdate") )return false;
        
        //
        // TABLE: Customer
        //
        if( !isTableExists("Customer") )return false;
        // Customer is checked in three parts: twenty-nine base columns through
        // LastUpdateKk20Synch, then the CustomerLastUpdateInx index, then the fourteen columns
        // that updateDatabaseToVersion can add. Only that last part can be repaired by this class.
        if( !isColumnExists("Customer", "CustomerId") )return false;
        if( !isColumnExists("Customer", "LevelNumber") )return false;
        if( !isColumnExists("Customer", "IsActive") )return false;
        if( !isColumnExists("Customer", "Name") )return false;
        if( !isColumnExists("Customer", "ShortName") )return false;
        if( !isColumnExists("Customer", "Town") )return false;
        if( !isColumnExists("Customer", "PostalCode") )return false;
        if( !isColumnExists("Customer", "Street") )return false;
        if( !isColumnExists("Customer", "House") )return false;
        if( !isColumnExists("Customer", "BankName") )return false;
        if( !isColumnExists("Customer", "BankAccount") )return false;
        if( !isColumnExists("Customer", "Nip") )return false;
        if( !isColumnExists("Customer", "Phone") )return false;
        if( !isColumnExists("Customer", "Email") )return false;
        if( !isColumnExists("Customer", "Externalid") )return false;
        if( !isColumnExists("Customer", "Customer") )return false;
        if( !isColumnExists("Customer", "Producer") )return false;
        if( !isColumnExists("Customer", "Supplier") )return false;
        if( !isColumnExists("Customer", "Receiver") )return false;
        if( !isColumnExists("Customer", "Creation") )return false;
        if( !isColumnExists("Customer", "LastUpdate") )return false;
        if( !isColumnExists("Customer", "Shop") )return false;
        if( !isColumnExists("Customer", "ProdArtCount") )return false;
        if( !isColumnExists("Customer", "Code") )return false;
        if( !isColumnExists("Customer", "LoyaltyPoints") )return false;
        if( !isColumnExists("Customer", "Rebate") )return false;
        if( !isColumnExists("Customer", "BirthDate") )return false;
        if( !isColumnExists("Customer", "Desc1") )return false;
        // LastUpdateKk20Synch
        if( !isColumnExists("Customer", "LastUpdateKk20Synch") )return false;
        // The index check sits between column checks. A Customer table with every column but
        // without CustomerLastUpdateInx returns false here. updateDatabaseToVersion does not
        // create indexes, so the index must already exist for this step to pass.
        if( !isIndexExists("Customer", "CustomerLastUpdateInx") ) return false;
        // Dostawca/Odbiorca
        if( !isColumnExists("Customer", "ReceiverRebate") )return false;
        // These fourteen columns, ReceiverRebate through SupplierComputeVatInAnyVatRate, are
        // exactly the ones updateDatabaseToVersion adds. Example: a Customer table that has
        // everything up to the index but none of the fourteen fails at ReceiverRebate. After a
        // successful update all fourteen exist, and the check moves on to CustomerCard.
        if( !isColumnExists("Customer", "SupplierRebate") )return false;
        // The two payment form ids are the only columns the update adds through
        // addIdentifierColumn. The two rebates and ReceiverMaxTradeCredit go through
        // addDecimalColumn, and the remaining nine through addIntColumn. Changing a type in the
        // update has no effect on this check, because only existence is tested.
        if( !isColumnExists("Customer", "ReceiverPaymentFormId") )return false;
        if( !isColumnExists("Customer", "SupplierPaymentFormId") )return false;
        if( !isColumnExists("Customer", "ReceiverPaymentTime") )return false;
        if( !isColumnExists("Customer", "SupplierPaymentTime") )return false;
        if( !isColumnExists("Customer", "ReceiverMaxPaymentTimeLimit") )return false;
        if( !isColumnExists("Customer", "ReceiverMaxTradeCredit") )return false;
        if( !isColumnExists("Customer", "ReceiverDefaultTradeLevel") )return false;
        if( !isColumnExists("Customer", "SupplierDeliveryTime") )return false;
        if( !isColumnExists("Customer", "SupplierFullBlockade") )return false;
        if( !isColumnExists("Customer", "SupplierBuyPriceOnInvoice") )return false;
        if( !isColumnExists("Customer", "SupplierBuyValueOnInvoice") )return false;
        if( !isColumnExists("Customer", "SupplierComputeVatInAnyVatRate") )return false;
        
        //
        // TABLE: CustomerCard
        //
        if( !isTableExists("CustomerCard") )return false;
        // CustomerCard needs seven columns, including IsSuspended, ValidFrom and ValidUntil, and
        // has no Creation or LastUpdate requirement.
        if( !isColumnExists("CustomerCard", "CustomerCardId") )return false;
        if( !isColumnExists("CustomerCard", "IsActive") )return false;
        if( !isColumnExists("CustomerCard", "CustomerId") )return false;
        if( !isColumnExists("CustomerCard", "CardCode") )return false;
        if( !isColumnExists("CustomerCard", "IsSuspended") )return false;
        if( !isColumnExists("CustomerCard", "ValidFrom") )return false;
        if( !isColumnExists("CustomerCard", "ValidUntil") )return false;
        
        //
        // TABLE: Supplier
        //
        if( !isTableExists("Supplier") )return false;
        // The Supplier table is separate from the Supplier column checked on Customer above, and
        // both are required. The table needs five columns, CustomerId through Creation.
        if( !isColumnExists("Supplier", "CustomerId") )return false;
        if( !isColumnExists("Supplier", "ProductId") )return false;
        if( !isColumnExists("Supplier", "IsActive") )return false;
        if( !isColumnExists("Supplier", "LastUpdate") )return false;
        if( !isColumnExists("Supplier", "Creation") )return false;
        
        //
        // TABLE: DiscountLevel
        //
        if( !isTableExists("DiscountLevel") )return false;
        // DiscountLevel needs five columns headed by LevelNumber, a column name that Customer must
        // also have.
        if( !isColumnExists("DiscountLevel", "LevelNumber") )return false;
        if( !isColumnExists("DiscountLevel", "DiscountRate") )return false;
        if( !isColumnExists("DiscountLevel", "IsActive") )return false;
        if( !isColumnExists("DiscountLevel", "Creation") )return false;
        if( !isColumnExists("DiscountLevel", "LastUpdate") )return false;
        
        //
        // TABLE: LastUpdate
        //
        if( !isTableExists("LastUpdate") )return false;
        // Here LastUpdate is a table name, not the LastUpdate column most other tables must carry.
        // It needs UpdateName and UpdateTime.
        if( !isColumnExists("LastUpdate", "UpdateName") )return false;
        if( !isColumnExists("LastUpdate", "UpdateTime") )return false;
        
        //
        // TABLE: LastUpdateNotes
        //
        if( !isTableExists("LastUpdateNotes") )return false;
        // LastUpdateNotes needs UpdateName and UpdateValue. It shares UpdateName with the
        // LastUpdate table, but each table is checked on its own.
        if( !isColumnExists("LastUpdateNotes", "UpdateName") )return false;
        if( !isColumnExists("LastUpdateNotes", "UpdateValue") )return false;
        
        //
        // TABLE: Operator
        //
        if( !isTableExists("Operator") )return false;
        // Operator mixes required and forbidden columns in one list. Example: an Operator table
        // with every required column and also CashLimit passes OperatorId through ExternalId, then
        // returns false at the CashLimit test, before Password is checked.
        if( !isColumnExists("Operator", "OperatorId") )return false;
        if( !isColumnExists("Operator", "ProfileId") )return false;
        // Inverted test: PosId must not exist on Operator, so its presence makes the schema
        // incompatible.
        if( isColumnExists("Operator", "PosId") )return false;
        if( !isColumnExists("Operator", "IsActive") )return false;
        // Number is forbidden on Operator in the same way, even though Shop must have a column
        // named Number.
        if( isColumnExists("Operator", "Number") )return false;
        if( !isColumnExists("Operator", "FirstName") )return false;
        if( !isColumnExists("Operator", "FamilyName") )return false;
        if( !isColumnExists("Operator", "Description") )return false;
        if( !isColumnExists("Operator", "IdCardCode") )return false;
        if( !isColumnExists("Operator", "ExternalId") )return false;
        // CashLimit is a third column that must be absent from Operator.
        if( isColumnExists("Operator", "CashLimit") )return false;
        if( !isColumnExists("Operator", "Password") )return false;
        if( !isColumnExists("Operator", "LoginName") )return false;
        // IsOffLine, PrepaidUser and PrepaidPassword are forbidden as well. Together with PosId,
        // Number and CashLimit, that makes six Operator columns that must be absent.
        // updateDatabaseToVersion drops nothing, so a schema that still has any of them can never
        // pass this check through this class.
        if( isColumnExists("Operator", "IsOffLine") )return false;
        if( isColumnExists("Operator", "PrepaidUser") )return false;
        if( isColumnExists("Operator", "PrepaidPassword") )return false;
        if( !isColumnExists("Operator", "Creation") )return false;
        if( !isColumnExists("Operator", "LastUpdate") )return false;
        // OperatorType, CashierNumber and Locale close the Operator list as required columns,
        // after the forbidden ones.
        if( !isColumnExists("Operator", "OperatorType") )return false;
        if( !isColumnExists("Operator", "CashierNumber") )return false;
        if( !isColumnExists("Operator", "Locale") )return false;
        
        //
        // TABLE: OperatorShops
        //
        if( !isTableExists("OperatorShops") )return false;
        // OperatorShops needs OperatorId, ShopId, IsActive, Creation and LastUpdate.
        if( !isColumnExists("OperatorShops", "OperatorId") )return false;
        if( !isColumnExists("OperatorShops", "ShopId") )return false;
        if( !isColumnExists("OperatorShops", "IsActive") )return false;
        if( !isColumnExists("OperatorShops", "Creation") )return false;
        if( !isColumnExists("OperatorShops", "LastUpdate") )return false;
        
        //
        // TABLE: OperatorConfig
        //
        if( !isTableExists("OperatorConfig") )return false;
        // OperatorConfig needs the five Config columns plus OperatorId, six in all, again with no
        // Creation column.
        if( !isColumnExists("OperatorConfig", "OperatorId") )return false;
        if( !isColumnExists("OperatorConfig", "ParamGroup") )return false;
        if( !isColumnExists("OperatorConfig", "ParamName") )return false;
        if( !isColumnExists("OperatorConfig", "Ordinal") )return false;
        if( !isColumnExists("OperatorConfig", "ParamValue") )return false;
        if( !isColumnExists("OperatorConfig", "LastUpdate") )return false;
        
        //
        // TABLE: OperatorProfile
        //
        if( !isTableExists("OperatorProfile") )return false;
        // OperatorProfile needs ProfileId, IsActive, Name, Creation and LastUpdate. The next line
        // forbids one more column.
        if( !isColumnExists("OperatorProfile", "ProfileId") )return false;
        // Type must be absent from OperatorProfile, while PaymentForm and ProductImages must each
        // have a Type column. The same name is required on one table and forbidden on another.
        if( isColumnExists("OperatorProfile", "Type") )return false;
        if( !isColumnExists("OperatorProfile", "IsActive") )return false;
        if( !isColumnExists("OperatorProfile", "Name") )return false;
        if( !isColumnExists("OperatorProfile", "Creation") )return false;
        if( !isColumnExists("OperatorProfile", "LastUpdate") )return false;
        
        //
        // TABLE: PaymentForm
        //
        if( !isTableExists("PaymentForm") )return false;
        // PaymentForm needs nine columns, including Type, CardPaymentService and IsChangeAllowed.
        if( !isColumnExists("PaymentForm", "PaymentFormId") )return false;
        if( !isColumnExists("PaymentForm", "IsActive") )return false;
        if( !isColumnExists("PaymentForm", "Name") )return false;
        if( !isColumnExists("PaymentForm", "Type") )return false;
        if( !isColumnExists("PaymentForm", "CardPaymentService") )return false;
        if( !isColumnExists("PaymentForm", "IsChangeAllowed") )return false;
        if( !isColumnExists("PaymentForm", "ExternalId") )return false;
        if( !isColumnExists("PaymentForm", "Creation") )return false;
        if( !isColumnExists("PaymentForm", "LastUpdate") )return false;
        
        //
        // TABLE: Product
        //
        if( !isTableExists("Product") )return false;
        // Product is the longest list after ShopGroup: forty-five columns on every engine, one
        // more on engines other than MS SQL Server, one forbidden column there, an index, and two
        // tables that must be absent depending on the case.
        if( !isColumnExists("Product", "ProductId") )return false;
        if( !isColumnExists("Product", "IsActive") )return false;
        if( !isColumnExists("Product", "GroupId") )return false;
        if( !isColumnExists("Product", "UnitNameId") )return false;
        if( !isColumnExists("Product", "PackageId") )return false;
        if( !isColumnExists("Product", "VatRateId") )return false;
        if( !isColumnExists("Product", "Name") )return false;
        if( !isColumnExists("Product", "AbbrevName") )return false;
        if( !isColumnExists("Product", "Price1") )return false;
        if( !isColumnExists("Product", "Price2") )return false;
        if( !isColumnExists("Product", "Price3") )return false;
        if( !isColumnExists("Product", "Price4") )return false;
        if( !isColumnExists("Product", "Price5") )return false;
        if( !isColumnExists("Product", "ProductType") )return false;
        if( !isColumnExists("Product", "QuantityRequired") )return false;
        if( !isColumnExists("Product", "WeightRequired") )return false;
        if( !isColumnExists("Product", "Pkwiu") )return false;
        if( !isColumnExists("Product", "PriceModifyLevel") )return false;
        if( !isColumnExists("Product", "IsExisable") )return false;
        if( !isColumnExists("Product", "AdditionalFiscalPrinter") )return false;
        if( !isColumnExists("Product", "KitchenPrinterNumber") )return false;
        if( !isColumnExists("Product", "ExternalId") )return false;
        if( !isColumnExists("Product", "Tara") )return false;
        if( !isColumnExists("Product", "CustomerAge") )return false;
        if( !isColumnExists("Product", "MarginDifferenceType") )return false;
        if( !isColumnExists("Product", "SellPriceDifferenceType") )return false;
        if( !isColumnExists("Product", "BuyPriceDifferenceType") )return false;
        if( !isColumnExists("Product", "Creation") )return false;
        if( !isColumnExists("Product", "LastUpdate") )return false;
        if( !isColumnExists("Product", "Desc1") )return false;
        if( !isColumnExists("Product", "Desc2") )return false;
        if( !isColumnExists("Product", "Desc3") )return false;
        if( !isColumnExists("Product", "Desc4") )return false;
        if( !isColumnExists("Product", "CKU") )return false;
        if( !isColumnExists("Product", "LotControl") )return false;
        if( !isColumnExists("Product", "SerialNumberRequired") )return false;
        // The engine type comes from the inherited locDbRes. Example: on MS SQL Server, a Product
        // table with an Index column and no ArtId still passes these lines, but an existing
        // ProductArt table fails. On any other engine, an Index column or a missing ArtId fails,
        // and ProductArt is not checked.
        if( locDbRes.getEngineType() != ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
            if( isColumnExists("Product", "Index") ) return false;
        }
        // Idx is required on every engine, next to the Index column forbidden on engines other
        // than MS SQL Server.
        if( !isColumnExists("Product", "Idx") )return false;
        if( !isColumnExists("Product", "IndexAdd") )return false;
        if( !isColumnExists("Product", "ProdUcerId") )return false;
        // ArtId is required only when the engine is not MS SQL Server. On MS SQL Server its
        // presence or absence does not matter.
        if( locDbRes.getEngineType() != ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
            if( !isColumnExists("Product", "ArtId") ) return false;
        }
        // On MS SQL Server the ProductArt table must not exist. On other engines the check is
        // skipped, so such a table there does not affect the result.
        if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
            if( isTableExists("ProductArt") ) return false;
        }
        // From CategoryGroupId onward, the checks again apply to every engine.
        if( !isColumnExists("Product", "CategoryGroupId") ) return false;
        if( !isColumnExists("Product", "ArticleType") )return false;
        if( !isColumnExists("Product", "ProdArtCount") )return false;
        if( !isColumnExists("Product", "PriceMin") )return false;
        if( !isColumnExists("Product", "IsBox") )return false;
        if( !isColumnExists("Product", "FormulaTemplateId") )return false;
        if( !isColumnExists("Product", "LastUpdateKk20Synch") )return false;
        // ProductLastUpdateInx must exist on Product. Like the Customer index, nothing in this
        // class creates it.
        if( !isIndexExists("Product", "ProductLastUpdateInx") ) return false;
        // Although it sits under the Product header, this check concerns a separate table: the
        // schema is incompatible if ShopGroupProduct exists at all, whatever its columns.
        if( isTableExists("ShopGroupProduct") ) return false;
        
        //
        // TABLE: ProductCategoryValue
        //
        if( !isTableExists("ProductCategoryValue") )return false;
        // ProductCategoryValue needs ProductId and CategoryValueId, plus the index checked on the
        // next line.
        if( !isColumnExists("ProductCategoryValue", "ProductId") )return false;
        if( !isColumnExists("ProductCategoryValue", "CategoryValueId") )return false;
        // The index name is written in lower case, unlike the other two index names in this
        // method. It is passed to isIndexExists exactly as it appears.
        if ( !isIndexExists("ProductCategoryValue", "productcategoryvalue_productid_inx") ) return false;
        
        //
        // TABLE: ProductGroup
        //
        if( !isTableExists("ProductGroup") )return false;
        // ProductGroup needs eleven columns, including CustomerAge, QuantityRequired and
        // WeightRequired, which Product also requires under the same names.
        if( !isColumnExists("ProductGroup", "GroupId") )return false;
        if( !isColumnExists("ProductGroup", "IsActive") )return false;
        if( !isColumnExists("ProductGroup", "Name") )return false;
        if( !isColumnExists("ProductGroup", "GroupType") )return false;
        if( !isColumnExists("ProductGroup", "GroupLevel") )return false;
        if( !isColumnExists("ProductGroup", "CustomerAge") )return false;
        if( !isColumnExists("ProductGroup", "QuantityRequired") )return false;
        if( !isColumnExists("ProductGroup", "WeightRequired") )return false;
        if( !isColumnExists("ProductGroup", "ExternalId") )return false;
        if( !isColumnExists("ProductGroup", "Creation") )return false;
        if( !isColumnExists("ProductGroup", "LastUpdate") )return false;
        
        //
        // TABLE: ProductGroupTree
        //
        if( !isTableExists("ProductGroupTree") )return false;
        // ProductGroupTree needs only GroupId and ChildGroupId.
        if( !isColumnExists("ProductGroupTree", "GroupId") )return false;
        if( !isColumnExists("ProductGroupTree", "ChildGroupId") )return false;
        
        //
        // TABLE: ProductImages
        //
        if( !isTableExists("ProductImages") )return false;
        // ProductImages needs six columns, Type and Image among them, and no Creation or
        // LastUpdate.
        if( !isColumnExists("ProductImages", "ImageId") )return false;
        if( !isColumnExists("ProductImages", "Type") )return false;
        if( !isColumnExists("ProductImages", "Image") )return false;
        if( !isColumnExists("ProductImages", "RelationId") )return false;
        if( !isColumnExists("ProductImages", "RelationType") )return false;
        if( !isColumnExists("ProductImages", "ExternalId") )return false;
        
        //
        // TABLE: ProfileConfig
        //
        if( !isTableExists("ProfileConfig") )return false;
        // ProfileConfig needs the five Config columns plus ProfileId.
        if( !isColumnExists("ProfileConfig", "ProfileId") )return false;
        if( !isColumnExists("ProfileConfig", "ParamGroup") )return false;
        if( !isColumnExists("ProfileConfig", "ParamName") )return false;
        if( !isColumnExists("ProfileConfig", "Ordinal") )return false;
        if( !isColumnExists("ProfileConfig", "ParamValue") )return false;
        if( !isColumnExists("ProfileConfig", "LastUpdate") )return false;
        
        //
        // TABLE: StructureVersion
        //
        if( !isTableExists("StructureVersion") )return false;
        // StructureVersion needs Version and Status. Only the columns are checked here, not any
        // stored version value, so this method judges the shape of the schema alone.
        if( !isColumnExists("StructureVersion", "Version") )return false;
        if( !isColumnExists("StructureVersion", "Status") )return false;
        
        //
        // TABLE: UnitName
        //
        if( !isTableExists("UnitName") )return false;
        // UnitName needs seven columns, checked by the names as written, including Precission.
        if( !isColumnExists("UnitName", "UnitNameId") )return false;
        if( !isColumnExists("UnitName", "IsActive") )return false;
        if( !isColumnExists("UnitName", "Name") )return false;
        if( !isColumnExists("UnitName", "Precission") )return false;
        if( !isColumnExists("UnitName", "ExternalId") )return false;
        if( !isColumnExists("UnitName", "Creation") )return false;
        if( !isColumnExists("UnitName", "LastUpdate") )return false;
        
        //
        // TABLE: VatRate
        //
        if( !isTableExists("VatRate") )return false;
        // VatRate needs six columns, VatRateId through LastUpdate.
        if( !isColumnExists("VatRate", "VatRateId") )return false;
        if( !isColumnExists("VatRate", "IsActive") )return false;
        if( !isColumnExists("VatRate", "Value") )return false;
        if( !isColumnExists("VatRate", "ExternalId") )return false;
        if( !isColumnExists("VatRate", "Creation") )return false;
        if( !isColumnExists("VatRate", "LastUpdate") )return false;
        
        //
        // TABLE: NewProductsMapping
        //
        if( !isTableExists("NewProductsMapping") ) return false;
        // NewProductsMapping needs ShopId, ShopProductId and CentralProductId.
        if( !isColumnExists("NewProductsMapping", "ShopId") ) return false;
        if( !isColumnExists("NewProductsMapping", "ShopProductId") ) return false;
        if( !isColumnExists("NewProductsMapping", "CentralProductId") ) return false;
        
        //
        // TABLE: NewCustomersMapping
        //
        if( !isTableExists("NewCustomersMapping") ) return false;
        // NewCustomersMapping has the same three-column shape, with customer ids in place of
        // product ids.
        if( !isColumnExists("NewCustomersMapping", "ShopId") ) return false;
        if( !isColumnExists("NewCustomersMapping", "ShopCustomerId") ) return false;
        if( !isColumnExists("NewCustomersMapping", "CentralCustomerId") ) return false;
        
        //
        // TABLE: Contract
        //
        if( !isTableExists("Contract") ) return false;
        // Contract needs fourteen columns. It follows the Tariff layout with Contract-prefixed
        // type, start and end columns, and four Desc columns instead of a single Description.
        if( !isColumnExists("Contract", "ContractId") ) return false;
        if( !isColumnExists("Contract", "CustomerId") ) return false;
        if( !isColumnExists("Contract", "Name") ) return false;
        if( !isColumnExists("Contract", "IsActive") ) return false;
        if( !isColumnExists("Contract", "ContractType") ) return false;
        if( !isColumnExists("Contract", "ContractStart") ) return false;
        if( !isColumnExists("Contract", "ContractEnd") ) return false;
        if( !isColumnExists("Contract", "Priority") ) return false;
        if( !isColumnExists("Contract", "Desc1") ) return false;
        if( !isColumnExists("Contract", "Desc2") ) return false;
        if( !isColumnExists("Contract", "Desc3") ) return false;
        if( !isColumnExists("Contract", "Desc4") ) return false;
        if( !isColumnExists("Contract", "Creation") ) return false;
        if( !isColumnExists("Contract", "LastUpdate") ) return false;
        
        //
        // TABLE: ContractProducts
        //
        if( !isTableExists("ContractProducts") ) return false;
        // ContractProducts needs a single Price column, where TariffProducts needed BuyPrice and
        // SellPrice. It also has no IsActive requirement.
        if( !isColumnExists("ContractProducts", "ProductId") ) return false;
        if( !isColumnExists("ContractProducts", "ContractId") ) return false;
        if( !isColumnExists("ContractProducts", "Price") ) return false;
        if( !isColumnExists("ContractProducts", "Creation") ) return false;
        if( !isColumnExists("ContractProducts", "LastUpdate") ) return false;
        
        //
        // TABLE: ContractShopGroups
        //
        if( !isTableExists("ContractShopGroups") ) return false;
        // ContractShopGroups mirrors TariffShopGroups with ContractId in place of TariffId. All
        // five columns are required.
        if( !isColumnExists("ContractShopGroups", "GroupId") ) return false;
        if( !isColumnExists("ContractShopGroups", "ContractId") ) return false;
        if( !isColumnExists("ContractShopGroups", "IsActive") ) return false;
        if( !isColumnExists("ContractShopGroups", "Creation") ) return false;
        if( !isColumnExists("ContractShopGroups", "LastUpdate") ) return false;
        
        //
        // TABLE: ContractShops
        //
        if( !isTableExists("ContractShops") ) return false;
        // ContractShops mirrors TariffShops with ContractId. These five columns are the last of
        // the contract group.
        if( !isColumnExists("ContractShops", "ShopId") ) return false;
        if( !isColumnExists("ContractShops", "ContractId") ) return false;
        if( !isColumnExists("ContractShops", "IsActive") ) return false;
        if( !isColumnExists("ContractShops", "Creation") ) return false;
        if( !isColumnExists("ContractShops", "LastUpdate") ) return false;
        
        //
        // TABLE: CategoryGroup
        //
        if( !isTableExists("CategoryGroup") ) return false;
        // CategoryGroup needs nine columns, including NameFormat, BarcodeFormat and MainCategory.
        if( !isColumnExists("CategoryGroup", "CategoryGroupId") ) return false;
        if( !isColumnExists("CategoryGroup", "Name") ) return false;
        if( !isColumnExists("CategoryGroup", "NameFormat") ) return false;
        if( !isColumnExists("CategoryGroup", "BarcodeFormat") ) return false;
        if( !isColumnExists("CategoryGroup", "ExternalId") ) return false;
        if( !isColumnExists("CategoryGroup", "IsActive") ) return false;
        if( !isColumnExists("CategoryGroup", "MainCategory") ) return false;
        if( !isColumnExists("CategoryGroup", "Creation") ) return false;
        if( !isColumnExists("CategoryGroup", "LastUpdate") ) return false;
        
        //
        // TABLE: CategoryGroupValues
        //
        if( !isTableExists("CategoryGroupValues") ) return false;
        // CategoryGroupValues needs CategoryGroupId, CategoryId and Position.
        if( !isColumnExists("CategoryGroupValues", "CategoryGroupId") ) return false;
        if( !isColumnExists("CategoryGroupValues", "CategoryId") ) return false;
        if( !isColumnExists("CategoryGroupValues", "Position") ) return false;
        
        //
        // TABLE: ProductState
        //
        if( !isTableExists("ProductState") ) return false;
        // ProductState needs ShopId, ProductId, State, StateDate and LastUpdate, with no Creation
        // column.
        if( !isColumnExists("ProductState", "ShopId") ) return false;
        if( !isColumnExists("ProductState", "ProductId") ) return false;
        if( !isColumnExists("ProductState", "State") ) return false;
        if( !isColumnExists("ProductState", "StateDate") ) return false;
        if( !isColumnExists("ProductState", "LastUpdate") ) return false;
        
        //
        // TABLE: FormulaTemplate
        //
        if( !isTableExists("FormulaTemplate") ) return false;
        // FormulaTemplate needs six columns, FormulaTemplateId through Creation.
        if( !isColumnExists("FormulaTemplate", "FormulaTemplateId") ) return false;
        if( !isColumnExists("FormulaTemplate", "Name") ) return false;
        if( !isColumnExists("FormulaTemplate", "IsActive") ) return false;
        if( !isColumnExists("FormulaTemplate", "FormulaTemplateType") ) return false;
        if( !isColumnExists("FormulaTemplate", "LastUpdate") ) return false;
        if( !isColumnExists("FormulaTemplate", "Creation") ) return false;
        
        //
        // TABLE: FormulaTemplateProducts
        //
        if( !isTableExists("FormulaTemplateProducts") ) return false;
        // FormulaTemplateProducts needs seven columns, including AdditionCount and
        // SubstractionCount, which are checked by the names as written.
        if( !isColumnExists("FormulaTemplateProducts", "FormulaTemplateId") ) return false;
        if( !isColumnExists("FormulaTemplateProducts", "ProductId") ) return false;
        if( !isColumnExists("FormulaTemplateProducts", "IsActive") ) return false;
        if( !isColumnExists("FormulaTemplateProducts", "LastUpdate") ) return false;
        if( !isColumnExists("FormulaTemplateProducts", "Creation") ) return false;
        if( !isColumnExists("FormulaTemplateProducts", "AdditionCount") ) return false;
        if( !isColumnExists("FormulaTemplateProducts", "SubstractionCount") ) return false;
        
        //
        // TABLE: ShopImport
        //
        if( !isTableExists("ShopImport") ) return false;
        // ShopImport needs nine columns, including ImportType, ImportDate, ExportDate and Version.
        if( !isColumnExists("ShopImport", "ImportId") ) return false;
        if( !isColumnExists("ShopImport", "ShopId") ) return false;
        if( !isColumnExists("ShopImport", "ImportType") ) return false;
        if( !isColumnExists("ShopImport", "ImportDate") ) return false;
        if( !isColumnExists("ShopImport", "ExportDate") ) return false;
        if( !isColumnExists("ShopImport", "Version") ) return false;
        if( !isColumnExists("ShopImport", "Description") ) return false;
        if( !isColumnExists("ShopImport", "LastUpdate") ) return false;
        if( !isColumnExists("ShopImport", "Creation") ) return false;
        
        //
        // TABLE: ShopOrder
        //
        if( !isTableExists("ShopOrder") ) return false;
        // ShopOrder is the final table. It needs eleven columns, OrderId through LastUpdate.
        if( !isColumnExists("ShopOrder", "OrderId") ) return false;
        if( !isColumnExists("ShopOrder", "ShopId") ) return false;
        if( !isColumnExists("ShopOrder", "OrderType") ) return false;
        if( !isColumnExists("ShopOrder", "StartDate") ) return false;
        if( !isColumnExists("ShopOrder", "EndDate") ) return false;
        if( !isColumnExists("ShopOrder", "OrderDate") ) return false;
        if( !isColumnExists("ShopOrder", "SentStatus") ) return false;
        if( !isColumnExists("ShopOrder", "ReceiveStatus") ) return false;
        if( !isColumnExists("ShopOrder", "Description") ) return false;
        if( !isColumnExists("ShopOrder", "Creation") ) return false;
        if( !isColumnExists("ShopOrder", "LastUpdate") ) return false;
        // Reached only when every required object was found and every forbidden one was absent.
        // The only way out with true is to get past every check above.
        return true;
    }

    /**
     * Adds the fourteen Customer columns that isDatabaseCompatibleWithVersion requires after the
     * CustomerLastUpdateInx index, and nothing else. The other requirements of that check must
     * already hold, since this method creates no tables, indexes or other columns and removes
     * nothing. The columns are handled one at a time in a fixed order, and the first failure stops
     * the method.
     */
    @Override
    public void updateDatabaseToVersion() throws DbUpdateException {
        // Reused by every block so that the error message always names the table and column being
        // added when the failure happened.
        String tabName;
        // Reassigned before each block. A stale value would put the wrong column into both the
        // existence check and the error text.
        String colName;
        
        // Dodaj kolumne ReceiverRebate do tabeli Customer
        tabName = "Customer";
        // First of three decimal columns. All three get the same arguments, 14, false, an empty
        // string and 4.
        colName = "ReceiverRebate";
        // This guard makes the method safe to run again. A column that already exists is skipped,
        // so a second run after a partial failure adds only what is still missing.
        if( !isColumnExists(tabName,colName) ) {
            try {
                // Each add helper is declared to throw ESqlDbException. The catch below turns that
                // into the DbUpdateException this method declares.
                addDecimalColumn(tabName,colName,14,false,"",4);
            } catch (ESqlDbException ex) {
                // The failure message names the column and the table, and the original exception
                // is kept as the cause. The method stops here: later columns are not attempted,
                // and columns added earlier stay in place, so a re-run resumes from this column.
                throw new DbUpdateException("Błąd przy dodawaniu kolumny: '"+colName+"' w Tabeli: '"+tabName+"'", ex);
            }
        }
        // Dodaj kolumne SupplierRebate do tabeli Customer
        tabName = "Customer";
        // SupplierRebate is the decimal counterpart of ReceiverRebate and is added with the same
        // four extra arguments.
        colName = "SupplierRebate";
        if( !isColumnExists(tabName,colName) ) {
            try {
                // Uses the same call shape as for ReceiverRebate, so both rebate columns are
                // created with identical settings.
                addDecimalColumn(tabName,colName,14,false,"",4);
            } catch (ESqlDbException ex) {
                throw new DbUpdateException("Błąd przy dodawaniu kolumny: '"+colName+"' w Tabeli: '"+tabName+"'", ex);
            }
        }
        // Dodaj kolumne ReceiverPaymentFormId do tabeli Customer
        tabName = "Customer";
        // First of the two columns added as identifiers rather than numbers.
        colName = "ReceiverPaymentFormId";
        if( !isColumnExists(tabName,colName) ) {
            try {
                // addIdentifierColumn takes no size arguments, only false and an empty string
                // after the names, unlike addDecimalColumn.
                addIdentifierColumn(tabName,colName,false,"");
            } catch (ESqlDbException ex) {
                throw new DbUpdateException("Błąd przy dodawaniu kolumny: '"+colName+"' w Tabeli: '"+tabName+"'", ex);
            }
        }
        // Dodaj kolumne SupplierPaymentFormId do tabeli Customer
        tabName = "Customer";
        // SupplierPaymentFormId pairs with ReceiverPaymentFormId and goes through the same
        // identifier helper.
        colName = "SupplierPaymentFormId";
        if( !isColumnExists(tabName,colName) ) {
            try {
                addIdentifierColumn(tabName,colName,false,"");
            } catch (ESqlDbException ex) {
                throw new DbUpdateException("Błąd przy dodawaniu kolumny: '"+colName+"' w Tabeli: '"+tabName+"'", ex);
            }
        }
        // Dodaj kolumne ReceiverPaymentTime do tabeli Customer
        tabName = "Customer";
        // First of nine integer columns. All of them are created with false and an empty string
        // after the names.
        colName = "ReceiverPaymentTime";
        if( !isColumnExists(tabName,colName) ) {
            try {
                // addIntColumn takes the same trailing arguments as addIdentifierColumn, with no
                // sizes.
                addIntColumn(tabName,colName,false,"");
            } catch (ESqlDbException ex) {
                throw new DbUpdateException("Błąd przy dodawaniu kolumny: '"+colName+"' w Tabeli: '"+tabName+"'", ex);
            }
        }
        // Dodaj kolumne SupplierPaymentTime do tabeli Customer
        tabName = "Customer";
        // SupplierPaymentTime is the integer partner of ReceiverPaymentTime.
        colName = "SupplierPaymentTime";
        if( !isColumnExists(tabName,colName) ) {
            try {
                addIntColumn(tabName,colName,false,"");
            } catch (ESqlDbException ex) {
                throw new DbUpdateException("Błąd przy dodawaniu kolumny: '"+colName+"' w Tabeli: '"+tabName+"'", ex);
            }
        }
        // Dodaj kolumne ReceiverMaxPaymentTimeLimit do tabeli Customer
        tabName = "Customer";
        // ReceiverMaxPaymentTimeLimit is also an integer column, added only if it is missing.
        colName = "ReceiverMaxPaymentTimeLimit";
        if( !isColumnExists(tabName,colName) ) {
            try {
                addIntColumn(tabName,colName,false,"");
            } catch (ESqlDbException ex) {
                throw new DbUpdateException("Błąd przy dodawaniu kolumny: '"+colName+"' w Tabeli: '"+tabName+"'", ex);
            }
        }
        // Dodaj kolumne ReceiverMaxTradeCredit do tabeli Customer
        tabName = "Customer";
        // ReceiverMaxTradeCredit is the third and last decimal column. It sits between integer
        // columns, so the helper changes back to addDecimalColumn here.
        colName = "ReceiverMaxTradeCredit";
        if( !isColumnExists(tabName,colName) ) {
            try {
                // Uses the same 14 and 4 arguments as the two rebate columns.
                addDecimalColumn(tabName,colName,14,false,"",4);
            } catch (ESqlDbException ex) {
                throw new DbUpdateException("Błąd przy dodawaniu kolumny: '"+colName+"' w Tabeli: '"+tabName+"'", ex);
            }
        }
        // Dodaj kolumne ReceiverDefaultTradeLevel do tabeli Customer
        tabName = "Customer";
        // From here to the end, every column is an integer column added through addIntColumn.
        colName = "ReceiverDefaultTradeLevel";
        if( !isColumnExists(tabName,colName) ) {
            try {
                addIntColumn(tabName,colName,false,"");
            } catch (ESqlDbException ex) {
                throw new DbUpdateException("Błąd przy dodawaniu kolumny: '"+colName+"' w Tabeli: '"+tabName+"'", ex);
            }
        }
        // Dodaj kolumne SupplierDeliveryTime do tabeli Customer
        tabName = "Customer";
        // SupplierDeliveryTime follows the same guarded integer pattern.
        colName = "SupplierDeliveryTime";
        if( !isColumnExists(tabName,colName) ) {
            try {
                addIntColumn(tabName,colName,false,"");
            } catch (ESqlDbException ex) {
                throw new DbUpdateException("Błąd przy dodawaniu kolumny: '"+colName+"' w Tabeli: '"+tabName+"'", ex);
            }
        }
        // Dodaj kolumne SupplierFullBlockade do tabeli Customer
        tabName = "Customer";
        // SupplierFullBlockade is added as an integer column like the rest of this run.
        colName = "SupplierFullBlockade";
        if( !isColumnExists(tabName,colName) ) {
            try {
                addIntColumn(tabName,colName,false,"");
            } catch (ESqlDbException ex) {
                throw new DbUpdateException("Błąd przy dodawaniu kolumny: '"+colName+"' w Tabeli: '"+tabName+"'", ex);
            }
        }
        // Dodaj kolumne SupplierBuyPriceOnInvoice do tabeli Customer
        tabName = "Customer";
        // SupplierBuyPriceOnInvoice, like the other columns, is added only after its own existence
        // check.
        colName = "SupplierBuyPriceOnInvoice";
        if( !isColumnExists(tabName,colName) ) {
            try {
                addIntColumn(tabName,colName,false,"");
            } catch (ESqlDbException ex) {
                throw new DbUpdateException("Błąd przy dodawaniu kolumny: '"+colName+"' w Tabeli: '"+tabName+"'", ex);
            }
        }
        // Dodaj kolumne SupplierBuyValueOnInvoice do tabeli Customer
        tabName = "Customer";
        // SupplierBuyValueOnInvoice is the next-to-last column. If it fails, only
        // SupplierComputeVatInAnyVatRate is left unattempted.
        colName = "SupplierBuyValueOnInvoice";
        if( !isColumnExists(tabName,colName) ) {
            try {
                addIntColumn(tabName,colName,false,"");
            } catch (ESqlDbException ex) {
                throw new DbUpdateException("Błąd przy dodawaniu kolumny: '"+colName+"' w Tabeli: '"+tabName+"'", ex);
            }
        }
        // Dodaj kolumne SupplierComputeVatInAnyVatRate do tabeli Customer
        tabName = "Customer";
        // Last column. A run that gets past this block without an exception leaves all fourteen
        // Customer columns that the compatibility check looks for in place.
        colName = "SupplierComputeVatInAnyVatRate";
        if( !isColumnExists(tabName,colName) ) {
            try {
                // Same integer call as the other eight. No column is added after this one.
                addIntColumn(tabName,colName,false,"");
            } catch (ESqlDbException ex) {
                // A failure here leaves the other thirteen columns in place, so a re-run only
                // retries this one.
                throw new DbUpdateException("Błąd przy dodawaniu kolumny: '"+colName+"' w Tabeli: '"+tabName+"'", ex);
            }
        }
    }
}
