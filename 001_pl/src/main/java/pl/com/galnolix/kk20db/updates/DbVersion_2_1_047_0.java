package pl.com.galnolix.kk20db.updates;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;

/**
 * The class is package-private, so only code in the updates package can create it. It overrides
 * four ADbVersion members: the version label, the description, the compatibility check and the
 * update itself. It declares no fields, so every call works only on state that comes through the
 * superclass.
 */
class DbVersion_2_1_047_0 extends ADbVersion {

  /**
   * The resource, journal and database name are handed on unchanged. This class never assigns
   * locDbRes, yet the compatibility check reads it to get the engine type, so that value must come
   * from the superclass set up here.
   */
  DbVersion_2_1_047_0(ISqlDbResource locDbRes, IEventJournal journal, String databaseName) {
    // Java requires the super call to be the first statement. Nothing else happens here, because
    // the class keeps no state of its own.
    super(locDbRes, journal, databaseName);
  }

  /**
   * The label comes from a literal, not from any database query, so it is the same for every
   * instance and every database.
   */
  @Override
  public String getVersion() {
    // The text matches the class name with underscores turned into dots: DbVersion_2_1_047_0
    // becomes 2.1.047.0. Because it is a String, the leading zero in 047 is kept as written rather
    // than read as a number.
    return "2.1.047.0";
  }

  /**
   * No description text is given for this version. Callers get a non-null String from a literal,
   * not null.
   */
  @Override
  public String getDescription() {
    // The same literal is returned on every call, whatever the state of the database.
    return "";
  }

  /**
   * Answers whether the database already has the full structure of this version by running one
   * guard per table, column or index in a fixed order; the first failing guard returns false and
   * nothing after it is queried. Most guards require presence, but some require absence: the
   * Operator columns PosId, Number, CashLimit, IsOffLine, PrepaidUser and PrepaidPassword, the
   * OperatorProfile column Type, and the ShopGroupProduct table. Three Product-related guards test
   * locDbRes.getEngineType() first, and because && short-circuits, the lookup is skipped entirely
   * when the engine condition is not met.
   */
  @Override
  public boolean isDatabaseCompatibleWithVersion() throws DbUpdateException {

    //=========================================================================
    // Tabela [Tariff]
    //
    if (isTableExists("Tariff") == false)
      return false;

    //int TariffId
    if (isColumnExists("Tariff", "TariffId") == false)
      return false;

    //int ShopGroupId
    if (isColumnExists("Tariff", "ShopGroupId") == false)
      return false;

    //String Name
    if (isColumnExists("Tariff", "Name") == false)
      return false;

    //boolean IsActive
    if (isColumnExists("Tariff", "IsActive") == false)
      return false;

    //int TariffType
    if (isColumnExists("Tariff", "TariffType") == false)
      return false;

    //GregorianCalendar TariffStart
    if (isColumnExists("Tariff", "TariffStart") == false)
      return false;

    //GregorianCalendar TariffEnd
    if (isColumnExists("Tariff", "TariffEnd") == false)
      return false;

    //int Priority
    if (isColumnExists("Tariff", "Priority") == false)
      return false;

    //String Description
    if (isColumnExists("Tariff", "Description") == false)
      return false;

    //GregorianCalendar Creation
    if (isColumnExists("Tariff", "Creation") == false)
      return false;

    //GregorianCalendar LastUpdate
    if (isColumnExists("Tariff", "LastUpdate") == false)
      return false;

    //=========================================================================
    // Tabela [TariffProducts]
    //
    if (isTableExists("TariffProducts") == false)
      return false;

    //int TariffId
    if (isColumnExists("TariffProducts", "TariffId") == false)
      return false;

    //int ProductId
    if (isColumnExists("TariffProducts", "ProductId") == false)
      return false;

    //Double BuyPrice
    if (isColumnExists("TariffProducts", "BuyPrice") == false)
      return false;

    //Double SellPrice
    if (isColumnExists("TariffProducts", "SellPrice") == false)
      return false;

    //GregorianCalendar Creation
    if (isColumnExists("TariffProducts", "Creation") == false)
      return false;

    //GregorianCalendar LastUpdate
    if (isColumnExists("TariffProducts", "LastUpdate") == false)
      return false;

    //boolean IsActive
    if (isColumnExists("TariffProducts", "IsActive") == false)
      return false;

    //=========================================================================
    // Tabela [TariffShopGroups]
    //
    if (isTableExists("TariffShopGroups") == false)
      return false;

    //int GroupId
    if (isColumnExists("TariffShopGroups", "GroupId") == false)
      return false;

    //int TariffId
    if (isColumnExists("TariffShopGroups", "TariffId") == false)
      return false;

    //boolean IsActive
    if (isColumnExists("TariffShopGroups", "IsActive") == false)
      return false;

    //GregorianCalendar Creation
    if (isColumnExists("TariffShopGroups", "Creation") == false)
      return false;

    //GregorianCalendar LastUpdate
    if (isColumnExists("TariffShopGroups", "LastUpdate") == false)
      return false;

    //=========================================================================
    // Tabela [TariffShops]
    //
    if (isTableExists("TariffShops") == false)
      return false;

    //int ShopId
    if (isColumnExists("TariffShops", "ShopId") == false)
      return false;

    //int TariffId
    if (isColumnExists("TariffShops", "TariffId") == false)
      return false;

    //boolean IsActive
    if (isColumnExists("TariffShops", "IsActive") == false)
      return false;

    //GregorianCalendar Creation
    if (isColumnExists("TariffShops", "Creation") == false)
      return false;

    //GregorianCalendar LastUpdate
    if (isColumnExists("TariffShops", "LastUpdate") == false)
      return false;

    //=========================================================================
    // Tabela [Shop]
    //
    if (isTableExists("Shop") == false)
      return false;

    //int ShopId
    if (!isColumnExists("Shop", "ShopId"))
      return false;

    //String Name
    if (!isColumnExists("Shop", "Name"))
      return false;

    //String ShortName
    if (!isColumnExists("Shop", "ShortName"))
      return false;

    //String Nip
    if (!isColumnExists("Shop", "Nip"))
      return false;

    //String Number
    if (!isColumnExists("Shop", "Number"))
      return false;

    //boolean IsActive
    if (!isColumnExists("Shop", "IsActive"))
      return false;

    //int GroupId
    if (!isColumnExists("Shop", "GroupId"))
      return false;

    //String IdentyfikatorTowaru
    if (!isColumnExists("Shop", "IdentyfikatorTowaru"))
      return false;

    //String IdentyfikatorKontrahenta
    if (!isColumnExists("Shop", "IdentyfikatorKontrahenta"))
      return false;

    //GregorianCalendar CzasImportuSprzedazy
    if (!isColumnExists("Shop", "CzasImportuSprzedazy"))
      return false;

    //GregorianCalendar CzasImportuDostaw
    if (!isColumnExists("Shop", "CzasImportuDostaw"))
      return false;

    //GregorianCalendar CzasImportuKK
    if (!isColumnExists("Shop", "CzasImportuKK"))
      return false;

    //GregorianCalendar CzasEksportuKK
    if (!isColumnExists("Shop", "CzasEksportuKK"))
      return false;

    //GregorianCalendar CzasPotwEksportuKK
    if (!isColumnExists("Shop", "CzasPotwEksportuKK"))
      return false;

    //GregorianCalendar Creation
    if (!isColumnExists("Shop", "Creation"))
      return false;

    //GregorianCalendar LastUpdate
    if (!isColumnExists("Shop", "LastUpdate"))
      return false;

    //String SerialNo
    if (!isColumnExists("Shop", "SerialNo"))
      return false;

    //int CustomerId
    if (!isColumnExists("Shop", "CustomerId"))
      return false;

    //boolean IsCentralStore
    if (!isColumnExists("Shop", "IsCentralStore"))
      return false;

    //GregorianCalendar LastUpdateKk20Synch
    if (!isColumnExists("Shop", "LastUpdateKk20Synch"))
      return false;

    //=========================================================================
    // Tabela [ShopCategory]
    //
    if (isTableExists("ShopCategory") == false)
      return false;

    //int CategoryId
    if (isColumnExists("ShopCategory", "CategoryId") == false)
      return false;

    //String Name
    if (isColumnExists("ShopCategory", "Name") == false)
      return false;

    //String ExternalId
    if (isColumnExists("ShopCategory", "ExternalId") == false)
      return false;

    //GregorianCalendar Creation
    if (isColumnExists("ShopCategory", "Creation") == false)
      return false;

    //GregorianCalendar LastUpdate
    if (isColumnExists("ShopCategory", "LastUpdate") == false)
      return false;

    //=========================================================================
    // Tabela [ShopCategoryValue]
    //
    if (isTableExists("ShopCategoryValue") == false)
      return false;

    //int CategoryValueId
    if (isColumnExists("ShopCategoryValue", "CategoryValueId") == false)
      return false;

    //int ParentCategoryValueId
    if (isColumnExists("ShopCategoryValue", "ParentCategoryValueId") == false)
      return false;

    //int NodeType
    if (isColumnExists("ShopCategoryValue", "NodeType") == false)
      return false;

    //int CategoryId
    if (isColumnExists("ShopCategoryValue", "CategoryId") == false)
      return false;

    //String Name
    if (isColumnExists("ShopCategoryValue", "Name") == false)
      return false;

    //String ExternalId
    if (isColumnExists("ShopCategoryValue", "ExternalId") == false)
      return false;

    //int Position
    if (isColumnExists("ShopCategoryValue", "Position") == false)
      return false;

    //=========================================================================
    // Tabela [ShopGroup]
    //
    if (isTableExists("ShopGroup") == false)
      return false;

    //int GroupId
    if (isColumnExists("ShopGroup", "GroupId") == false)
      return false;

    //boolean IsActive
    if (isColumnExists("ShopGroup", "IsActive") == false)
      return false;

    //String Name
    if (isColumnExists("ShopGroup", "Name") == false)
      return false;

    //int GroupType
    if (isColumnExists("ShopGroup", "GroupType") == false)
      return false;

    //int GroupLevel
    if (isColumnExists("ShopGroup", "GroupLevel") == false)
      return false;

    //String ExternalId
    if (isColumnExists("ShopGroup", "ExternalId") == false)
      return false;

    //GregorianCalendar Creation
    if (isColumnExists("ShopGroup", "Creation") == false)
      return false;

    //GregorianCalendar LastUpdate
    if (isColumnExists("ShopGroup", "LastUpdate") == false)
      return false;

    //boolean AllowSupplierAddOnShop
    if (isColumnExists("ShopGroup", "AllowSupplierAddOnShop") == false)
      return false;

    //boolean AllowReceiverAddOnShop
    if (isColumnExists("ShopGroup", "AllowReceiverAddOnShop") == false)
      return false;

    //boolean AllowProducerAddOnShop
    if (isColumnExists("ShopGroup", "AllowProducerAddOnShop") == false)
      return false;

    //boolean AllowOrdinaryClientAddOnShop
    if (isColumnExists("ShopGroup", "AllowOrdinaryClientAddOnShop") == false)
      return false;

    //boolean AllowShopInChainAddOnShop
    if (isColumnExists("ShopGroup", "AllowShopInChainAddOnShop") == false)
      return false;

    //boolean AllowSupplierEditOnShop
    if (isColumnExists("ShopGroup", "AllowSupplierEditOnShop") == false)
      return false;

    //boolean AllowReceiverEditOnShop
    if (isColumnExists("ShopGroup", "AllowReceiverEditOnShop") == false)
      return false;

    //boolean AllowProducerEditOnShop
    if (isColumnExists("ShopGroup", "AllowProducerEditOnShop") == false)
      return false;

    //boolean AllowOrdinaryClientEditOnShop
    if (isColumnExists("ShopGroup", "AllowOrdinaryClientEditOnShop") == false)
      return false;

    //boolean AllowShopInChainEditOnShop
    if (isColumnExists("ShopGroup", "AllowShopInChainEditOnShop") == false)
      return false;

    //boolean AllowProductWithStandardBarcodeAddOnShop
    if (isColumnExists("ShopGroup", "AllowProductWithStandardBarcodeAddOnShop") == false)
      return false;

    //boolean AllowProductWithOwnBarcodeAddOnShop
    if (isColumnExists("ShopGroup", "AllowProductWithOwnBarcodeAddOnShop") == false)
      return false;

    //boolean AllowProductWithWeightBarcodeAddOnShop
    if (isColumnExists("ShopGroup", "AllowProductWithWeightBarcodeAddOnShop") == false)
      return false;

    //boolean AllowProductWithStandardBarcodeEditOnShop
    if (isColumnExists("ShopGroup", "AllowProductWithStandardBarcodeEditOnShop") == false)
      return false;

    //boolean AllowProductWithOwnBarcodeEditOnShop
    if (isColumnExists("ShopGroup", "AllowProductWithOwnBarcodeEditOnShop") == false)
      return false;

    //boolean AllowProductWithWeightBarcodeEditOnShop
    if (isColumnExists("ShopGroup", "AllowProductWithWeightBarcodeEditOnShop") == false)
      return false;

    //boolean AllowProductWithStandardBarcodeEditSellPriceOnShop
    if (isColumnExists("ShopGroup", "AllowProductWithStandardBarcodeEditSellPriceOnShop") == false)
      return false;

    //int ProductWithStandardBarcodeSellPriceMaxPercent
    if (isColumnExists("ShopGroup", "ProductWithStandardBarcodeSellPriceMaxPercent") == false)
      return false;

    //boolean AllowProductWithOwnBarcodeEditSellPriceOnShop
    if (isColumnExists("ShopGroup", "AllowProductWithOwnBarcodeEditSellPriceOnShop") == false)
      return false;

    //int ProductWithOwnBarcodeSellPriceMaxPercent
    if (isColumnExists("ShopGroup", "ProductWithOwnBarcodeSellPriceMaxPercent") == false)
      return false;

    //boolean AllowProductWithWeightBarcodeEditSellPriceOnShop
    if (isColumnExists("ShopGroup", "AllowProductWithWeightBarcodeEditSellPriceOnShop") == false)
      return false;

    //int ProductWithWeightBarcodeSellPriceMaxPercent
    if (isColumnExists("ShopGroup", "ProductWithWeightBarcodeSellPriceMaxPercent") == false)
      return false;

    //boolean AllowProductWithStandardBarcodeEditBuyPriceOnShop
    if (isColumnExists("ShopGroup", "AllowProductWithStandardBarcodeEditBuyPriceOnShop") == false)
      return false;

    //int ProductWithStandardBarcodeBuyPriceMaxPercent
    if (isColumnExists("ShopGroup", "ProductWithStandardBarcodeBuyPriceMaxPercent") == false)
      return false;

    //boolean AllowProductWithOwnBarcodeEditBuyPriceOnShop
    if (isColumnExists("ShopGroup", "AllowProductWithOwnBarcodeEditBuyPriceOnShop") == false)
      return false;

    //int ProductWithOwnBarcodeBuyPriceMaxPercent
    if (isColumnExists("ShopGroup", "ProductWithOwnBarcodeBuyPriceMaxPercent") == false)
      return false;

    //boolean AllowProductWithWeightBarcodeEditBuyPriceOnShop
    if (isColumnExists("ShopGroup", "AllowProductWithWeightBarcodeEditBuyPriceOnShop") == false)
      return false;

    //int ProductWithWeightBarcodeBuyPriceMaxPercent
    if (isColumnExists("ShopGroup", "ProductWithWeightBarcodeBuyPriceMaxPercent") == false)
      return false;

    //int PricePolicyOnShopSellPrice
    if (isColumnExists("ShopGroup", "PricePolicyOnShopSellPrice") == false)
      return false;

    //int PricePolicyOnShopBuyPrice
    if (isColumnExists("ShopGroup", "PricePolicyOnShopBuyPrice") == false)
      return false;

    //int PricePolicyOnShopBuyPriceMaxPercent
    if (isColumnExists("ShopGroup", "PricePolicyOnShopBuyPriceMaxPercent") == false)
      return false;

    //int PricePolicyOnShopBuyContract
    if (isColumnExists("ShopGroup", "PricePolicyOnShopBuyContract") == false)
      return false;

    //int PricePolicyOnShopBuyContractMaxPercent
    if (isColumnExists("ShopGroup", "PricePolicyOnShopBuyContractMaxPercent") == false)
      return false;

    //int ProductsWithStandardBarcodeCentralImportMode
    if (isColumnExists("ShopGroup", "ProductsWithStandardBarcodeCentralImportMode") == false)
      return false;

    //int ProductsWithOwnBarcodeCentralImportMode
    if (isColumnExists("ShopGroup", "ProductsWithOwnBarcodeCentralImportMode") == false)
      return false;

    //int ProductsWithWeightBarcodeCentralImportMode
    if (isColumnExists("ShopGroup", "ProductsWithWeightBarcodeCentralImportMode") == false)
      return false;

    //int ProductsWithStandardBarcodeShopImportMode
    if (isColumnExists("ShopGroup", "ProductsWithStandardBarcodeShopImportMode") == false)
      return false;

    //int ProductsWithOwnBarcodeShopImportMode
    if (isColumnExists("ShopGroup", "ProductsWithOwnBarcodeShopImportMode") == false)
      return false;

    //int ProductsWithWeightBarcodeShopImportMode
    if (isColumnExists("ShopGroup", "ProductsWithWeightBarcodeShopImportMode") == false)
      return false;

    //boolean AllowSupplierImportCentral
    if (isColumnExists("ShopGroup", "AllowSupplierImportCentral") == false)
      return false;

    //boolean AllowReceiverImportCentral
    if (isColumnExists("ShopGroup", "AllowReceiverImportCentral") == false)
      return false;

    //boolean AllowProducerImportCentral
    if (isColumnExists("ShopGroup", "AllowProducerImportCentral") == false)
      return false;

    //boolean AllowOrdinaryClientImportCentral
    if (isColumnExists("ShopGroup", "AllowOrdinaryClientImportCentral") == false)
      return false;

    //boolean AllowShopInChainImportCentral
    if (isColumnExists("ShopGroup", "AllowShopInChainImportCentral") == false)
      return false;

    //boolean AllowSupplierImportShop
    if (isColumnExists("ShopGroup", "AllowSupplierImportShop") == false)
      return false;

    //boolean AllowReceiverImportShop
    if (isColumnExists("ShopGroup", "AllowReceiverImportShop") == false)
      return false;

    //boolean AllowProducerImportShop
    if (isColumnExists("ShopGroup", "AllowProducerImportShop") == false)
      return false;

    //boolean AllowOrdinaryClientImportShop
    if (isColumnExists("ShopGroup", "AllowOrdinaryClientImportShop") == false)
      return false;

    //boolean AllowShopInChainImportShop
    if (isColumnExists("ShopGroup", "AllowShopInChainImportShop") == false)
      return false;

    //boolean IsCentralStore
    if (isColumnExists("ShopGroup", "IsCentralStore") == false)
      return false;

    //=========================================================================
    // Tabela [ShopCategoryValues]
    //
    if (isTableExists("ShopCategoryValues") == false)
      return false;

    //int ShopId
    if (isColumnExists("ShopCategoryValues", "ShopId") == false)
      return false;

    //int CategoryValueId
    if (isColumnExists("ShopCategoryValues", "CategoryValueId") == false)
      return false;

    //=========================================================================
    // Tabela [CustomerCategory]
    //
    if (isTableExists("CustomerCategory") == false)
      return false;

    //int CategoryId
    if (isColumnExists("CustomerCategory", "CategoryId") == false)
      return false;

    //String Name
    if (isColumnExists("CustomerCategory", "Name") == false)
      return false;

    //String ExternalId
    if (isColumnExists("CustomerCategory", "ExternalId") == false)
      return false;

    //GregorianCalendar Creation
    if (isColumnExists("CustomerCategory", "Creation") == false)
      return false;

    //GregorianCalendar LastUpdate
    if (isColumnExists("CustomerCategory", "LastUpdate") == false)
      return false;

    //=========================================================================
    // Tabela [CustomerCategoryValue]
    //
    if (isTableExists("CustomerCategoryValue") == false)
      return false;

    //int CategoryValueId
    if (isColumnExists("CustomerCategoryValue", "CategoryValueId") == false)
      return false;

    //int ParentCategoryValueId
    if (isColumnExists("CustomerCategoryValue", "ParentCategoryValueId") == false)
      return false;

    //int NodeType
    if (isColumnExists("CustomerCategoryValue", "NodeType") == false)
      return false;

    //int CategoryId
    if (isColumnExists("CustomerCategoryValue", "CategoryId") == false)
      return false;

    //String Name
    if (isColumnExists("CustomerCategoryValue", "Name") == false)
      return false;

    //String ExternalId
    if (isColumnExists("CustomerCategoryValue", "ExternalId") == false)
      return false;

    //int Position
    if (isColumnExists("CustomerCategoryValue", "Position") == false)
      return false;

    //=========================================================================
    // Tabela [CustomerCategoryValues]
    //
    if (isTableExists("CustomerCategoryValues") == false)
      return false;

    //int CustomerId
    if (isColumnExists("CustomerCategoryValues", "CustomerId") == false)
      return false;

    //int CategoryValueId
    if (isColumnExists("CustomerCategoryValues", "CategoryValueId") == false)
      return false;

    //=========================================================================
    // Tabela [Barcode]
    //
    if (isTableExists("Barcode") == false)
      return false;

    //String Code
    if (isColumnExists("Barcode", "Code") == false)
      return false;

    //int ProductId
    if (isColumnExists("Barcode", "ProductId") == false)
      return false;

    //boolean IsDefault
    if (isColumnExists("Barcode", "IsDefault") == false)
      return false;

    //Double Multiplier
    if (isColumnExists("Barcode", "Multiplier") == false)
      return false;

    //String ProductName
    if (isColumnExists("Barcode", "ProductName") == false)
      return false;

    //int PriceLevel
    if (isColumnExists("Barcode", "PriceLevel") == false)
      return false;

    //=========================================================================
    // Tabela [BarcodeFormat]
    //
    if (isTableExists("BarcodeFormat") == false)
      return false;

    //int BarcodeFormatId
    if (isColumnExists("BarcodeFormat", "BarcodeFormatId") == false)
      return false;

    //boolean IsActive
    if (isColumnExists("BarcodeFormat", "IsActive") == false)
      return false;

    //String Name
    if (isColumnExists("BarcodeFormat", "Name") == false)
      return false;

    //String Prefix
    if (isColumnExists("BarcodeFormat", "Prefix") == false)
      return false;

    //int NumberLength
    if (isColumnExists("BarcodeFormat", "NumberLength") == false)
      return false;

    //String PluGroupIdentifier
    if (isColumnExists("BarcodeFormat", "PluGroupIdentifier") == false)
      return false;

    //String PriceVerifier
    if (isColumnExists("BarcodeFormat", "PriceVerifier") == false)
      return false;

    //String WeighedInterpretation
    if (isColumnExists("BarcodeFormat", "WeighedInterpretation") == false)
      return false;

    //String WeighedPrecision
    if (isColumnExists("BarcodeFormat", "WeighedPrecision") == false)
      return false;

    //String ExternalId
    if (isColumnExists("BarcodeFormat", "ExternalId") == false)
      return false;

    //GregorianCalendar Creation
    if (isColumnExists("BarcodeFormat", "Creation") == false)
      return false;

    //GregorianCalendar LastUpdate
    if (isColumnExists("BarcodeFormat", "LastUpdate") == false)
      return false;

    //=========================================================================
    // Tabela [Category]
    //
    if (isTableExists("Category") == false)
      return false;

    //int CategoryId
    if (isColumnExists("Category", "CategoryId") == false)
      return false;

    //String Name
    if (isColumnExists("Category", "Name") == false)
      return false;

    //String ExternalId
    if (isColumnExists("Category", "ExternalId") == false)
      return false;

    //GregorianCalendar Creation
    if (isColumnExists("Category", "Creation") == false)
      return false;

    //GregorianCalendar LastUpdate
    if (isColumnExists("Category", "LastUpdate") == false)
      return false;

    //=========================================================================
    // Tabela [CategoryValue]
    //
    if (isTableExists("CategoryValue") == false)
      return false;

    //int CategoryValueId
    if (isColumnExists("CategoryValue", "CategoryValueId") == false)
      return false;

    //int ParentCategoryValueId
    if (isColumnExists("CategoryValue", "ParentCategoryValueId") == false)
      return false;

    //int NodeType
    if (isColumnExists("CategoryValue", "NodeType") == false)
      return false;

    //int CategoryId
    if (isColumnExists("CategoryValue", "CategoryId") == false)
      return false;

    //String Name
    if (isColumnExists("CategoryValue", "Name") == false)
      return false;

    //String ExternalId
    if (isColumnExists("CategoryValue", "ExternalId") == false)
      return false;

    //boolean NodeValue
    if (isColumnExists("CategoryValue", "NodeValue") == false)
      return false;

    //int Position
    if (isColumnExists("CategoryValue", "Position") == false)
      return false;

    //=========================================================================
    // Tabela [Config]
    //
    if (isTableExists("Config") == false)
      return false;

    //String ParamGroup
    if (isColumnExists("Config", "ParamGroup") == false)
      return false;

    //String ParamName
    if (isColumnExists("Config", "ParamName") == false)
      return false;

    //int Ordinal
    if (isColumnExists("Config", "Ordinal") == false)
      return false;

    //String ParamValue
    if (isColumnExists("Config", "ParamValue") == false)
      return false;

    //GregorianCalendar LastUpdate
    if (isColumnExists("Config", "LastUpdate") == false)
      return false;

    //=========================================================================
    // Tabela [Currency]
    //
    if (isTableExists("Currency") == false)
      return false;

    //int CurrencyId
    if (isColumnExists("Currency", "CurrencyId") == false)
      return false;

    //boolean IsActive
    if (isColumnExists("Currency", "IsActive") == false)
      return false;

    //String Name
    if (isColumnExists("Currency", "Name") == false)
      return false;

    //String Code
    if (isColumnExists("Currency", "Code") == false)
      return false;

    //Double Rate
    if (isColumnExists("Currency", "Rate") == false)
      return false;

    //boolean IsPayoutAllowed
    if (isColumnExists("Currency", "IsPayoutAllowed") == false)
      return false;

    //boolean IsDefault
    if (isColumnExists("Currency", "IsDefault") == false)
      return false;

    //String ExternalId
    if (isColumnExists("Currency", "ExternalId") == false)
      return false;

    //GregorianCalendar Creation
    if (isColumnExists("Currency", "Creation") == false)
      return false;

    //GregorianCalendar LastUpdate
    if (isColumnExists("Currency", "LastUpdate") == false)
      return false;

    //=========================================================================
    // Tabela [Customer]
    //
    if (isTableExists("Customer") == false)
      return false;

    //int CustomerId
    if (isColumnExists("Customer", "CustomerId") == false)
      return false;

    //int LevelNumber
    if (isColumnExists("Customer", "LevelNumber") == false)
      return false;

    //boolean IsActive
    if (isColumnExists("Customer", "IsActive") == false)
      return false;

    //String Name
    if (isColumnExists("Customer", "Name") == false)
      return false;

    //String ShortName
    if (isColumnExists("Customer", "ShortName") == false)
      return false;

    //String Town
    if (isColumnExists("Customer", "Town") == false)
      return false;

    //String PostalCode
    if (isColumnExists("Customer", "PostalCode") == false)
      return false;

    //String Street
    if (isColumnExists("Customer", "Street") == false)
      return false;

    //String House
    if (isColumnExists("Customer", "House") == false)
      return false;

    //String BankName
    if (isColumnExists("Customer", "BankName") == false)
      return false;

    //String BankAccount
    if (isColumnExists("Customer", "BankAccount") == false)
      return false;

    //String Nip
    if (isColumnExists("Customer", "Nip") == false)
      return false;

    //String Phone
    if (isColumnExists("Customer", "Phone") == false)
      return false;

    //String Email
    if (isColumnExists("Customer", "Email") == false)
      return false;

    //String Externalid
    if (isColumnExists("Customer", "Externalid") == false)
      return false;

    //boolean Customer
    if (isColumnExists("Customer", "Customer") == false)
      return false;

    //boolean Producer
    if (isColumnExists("Customer", "Producer") == false)
      return false;

    //boolean Supplier
    if (isColumnExists("Customer", "Supplier") == false)
      return false;

    //boolean Receiver
    if (isColumnExists("Customer", "Receiver") == false)
      return false;

    //GregorianCalendar Creation
    if (isColumnExists("Customer", "Creation") == false)
      return false;

    //GregorianCalendar LastUpdate
    if (isColumnExists("Customer", "LastUpdate") == false)
      return false;

    //boolean Shop
    if (isColumnExists("Customer", "Shop") == false)
      return false;

    //int ProdArtCount
    if (isColumnExists("Customer", "ProdArtCount") == false)
      return false;

    //String Code
    if (isColumnExists("Customer", "Code") == false)
      return false;

    //Double LoyaltyPoints
    if (isColumnExists("Customer", "LoyaltyPoints") == false)
      return false;

    //Double Rebate
    if (isColumnExists("Customer", "Rebate") == false)
      return false;

    //GregorianCalendar BirthDate
    if (isColumnExists("Customer", "BirthDate") == false)
      return false;

    //String Desc1
    if (isColumnExists("Customer", "Desc1") == false)
      return false;

    //GregorianCalendar LastUpdateKk20Synch
    if (isColumnExists("Customer", "LastUpdateKk20Synch") == false)
      return false;

    //INDEKSY [Customer]
    if (isIndexExists("Customer", "CustomerLastUpdateInx") == false)
      return false;

    //=========================================================================
    // Tabela [CustomerCard]
    //
    if (isTableExists("CustomerCard") == false)
      return false;

    //int CustomerCardId
    if (isColumnExists("CustomerCard", "CustomerCardId") == false)
      return false;

    //boolean IsActive
    if (isColumnExists("CustomerCard", "IsActive") == false)
      return false;

    //int CustomerId
    if (isColumnExists("CustomerCard", "CustomerId") == false)
      return false;

    //String CardCode
    if (isColumnExists("CustomerCard", "CardCode") == false)
      return false;

    //boolean IsSuspended
    if (isColumnExists("CustomerCard", "IsSuspended") == false)
      return false;

    //GregorianCalendar ValidFrom
    if (isColumnExists("CustomerCard", "ValidFrom") == false)
      return false;

    //GregorianCalendar ValidUntil
    if (isColumnExists("CustomerCard", "ValidUntil") == false)
      return false;

    //=========================================================================
    // Tabela [DiscountLevel]
    //
    if (isTableExists("DiscountLevel") == false)
      return false;

    //int LevelNumber
    if (isColumnExists("DiscountLevel", "LevelNumber") == false)
      return false;

    //Double DiscountRate
    if (isColumnExists("DiscountLevel", "DiscountRate") == false)
      return false;

    //boolean IsActive
    if (isColumnExists("DiscountLevel", "IsActive") == false)
      return false;

    //GregorianCalendar Creation
    if (isColumnExists("DiscountLevel", "Creation") == false)
      return false;

    //GregorianCalendar LastUpdate
    if (isColumnExists("DiscountLevel", "LastUpdate") == false)
      return false;

    //=========================================================================
    // Tabela [LastUpdate]
    //
    if (isTableExists("LastUpdate") == false)
      return false;

    //String UpdateName
    if (isColumnExists("LastUpdate", "UpdateName") == false)
      return false;

    //GregorianCalendar UpdateTime
    if (isColumnExists("LastUpdate", "UpdateTime") == false)
      return false;

    //=========================================================================
    // Tabela [LastUpdateNotes]
    //
    if (isTableExists("LastUpdateNotes") == false)
      return false;

    //String UpdateName
    if (isColumnExists("LastUpdateNotes", "UpdateName") == false)
      return false;

    //String UpdateValue
    if (isColumnExists("LastUpdateNotes", "UpdateValue") == false)
      return false;

    //=========================================================================
    // Tabela [Operator]
    //
    if (isTableExists("Operator") == false)
      return false;

    //int OperatorId
    if (isColumnExists("Operator", "OperatorId") == false)
      return false;

    //int ProfileId
    if (isColumnExists("Operator", "ProfileId") == false)
      return false;

    //int PosId
    if (isColumnExists("Operator", "PosId") == true)
      return false;

    //boolean IsActive
    if (isColumnExists("Operator", "IsActive") == false)
      return false;

    //int Number
    if (isColumnExists("Operator", "Number"))
      return false;

    //String FirstName
    if (isColumnExists("Operator", "FirstName") == false)
      return false;

    //String FamilyName
    if (isColumnExists("Operator", "FamilyName") == false)
      return false;

    //String Description
    if (isColumnExists("Operator", "Description") == false)
      return false;

    //String IdCardCode
    if (isColumnExists("Operator", "IdCardCode") == false)
      return false;

    //String ExternalId
    if (isColumnExists("Operator", "ExternalId") == false)
      return false;

    //Double CashLimit
    if (isColumnExists("Operator", "CashLimit"))
      return false;

    //String Password
    if (isColumnExists("Operator", "Password") == false)
      return false;

    //String LoginName
    if (isColumnExists("Operator", "LoginName") == false)
      return false;

    //byte IsOffLine
    if (isColumnExists("Operator", "IsOffLine"))
      return false;

    //String PrepaidUser
    if (isColumnExists("Operator", "PrepaidUser"))
      return false;

    //String PrepaidPassword
    if (isColumnExists("Operator", "PrepaidPassword"))
      return false;

    //GregorianCalendar Creation
    if (isColumnExists("Operator", "Creation") == false)
      return false;

    //GregorianCalendar LastUpdate
    if (isColumnExists("Operator", "LastUpdate") == false)
      return false;

    //int OperatorType
    if (isColumnExists("Operator", "OperatorType") == false)
      return false;

    //int CashierNumber
    if (isColumnExists("Operator", "CashierNumber") == false)
      return false;

    //byte[] Locale
    if (isColumnExists("Operator", "Locale") == false)
      return false;

    //=========================================================================
    // Tabela [OperatorShops]
    //
    if (isTableExists("OperatorShops") == false)
      return false;

    //int OperatorId
    if (isColumnExists("OperatorShops", "OperatorId") == false)
      return false;

    //int ShopId
    if (isColumnExists("OperatorShops", "ShopId") == false)
      return false;

    //boolean IsActive
    if (isColumnExists("OperatorShops", "IsActive") == false)
      return false;

    //GregorianCalendar Creation
    if (isColumnExists("OperatorShops", "Creation") == false)
      return false;

    //GregorianCalendar LastUpdate
    if (isColumnExists("OperatorShops", "LastUpdate") == false)
      return false;

    //=========================================================================
    // Tabela [OperatorConfig]
    //
    if (isTableExists("OperatorConfig") == false)
      return false;

    //int OperatorId
    if (isColumnExists("OperatorConfig", "OperatorId") == false)
      return false;

    //String ParamGroup
    if (isColumnExists("OperatorConfig", "ParamGroup") == false)
      return false;

    //String ParamName
    if (isColumnExists("OperatorConfig", "ParamName") == false)
      return false;

    //int Ordinal
    if (isColumnExists("OperatorConfig", "Ordinal") == false)
      return false;

    //String ParamValue
    if (isColumnExists("OperatorConfig", "ParamValue") == false)
      return false;

    //GregorianCalendar LastUpdate
    if (isColumnExists("OperatorConfig", "LastUpdate") == false)
      return false;

    //=========================================================================
    // Tabela [OperatorProfile]
    //
    if (isTableExists("OperatorProfile") == false)
      return false;

    //int ProfileId
    if (isColumnExists("OperatorProfile", "ProfileId") == false)
      return false;

    //boolean Type
    if (isColumnExists("OperatorProfile", "Type"))
      return false;

    //boolean IsActive
    if (isColumnExists("OperatorProfile", "IsActive") == false)
      return false;

    //String Name
    if (isColumnExists("OperatorProfile", "Name") == false)
      return false;

    //GregorianCalendar Creation
    if (isColumnExists("OperatorProfile", "Creation") == false)
      return false;

    //GregorianCalendar LastUpdate
    if (isColumnExists("OperatorProfile", "LastUpdate") == false)
      return false;

    //=========================================================================
    // Tabela [PaymentForm]
    //
    if (isTableExists("PaymentForm") == false)
      return false;

    //int PaymentFormId
    if (isColumnExists("PaymentForm", "PaymentFormId") == false)
      return false;

    //boolean IsActive
    if (isColumnExists("PaymentForm", "IsActive") == false)
      return false;

    //String Name
    if (isColumnExists("PaymentForm", "Name") == false)
      return false;

    //int Type
    if (isColumnExists("PaymentForm", "Type") == false)
      return false;

    //int CardPaymentService
    if (isColumnExists("PaymentForm", "CardPaymentService") == false)
      return false;

    //boolean IsChangeAllowed
    if (isColumnExists("PaymentForm", "IsChangeAllowed") == false)
      return false;

    //String ExternalId
    if (isColumnExists("PaymentForm", "ExternalId") == false)
      return false;

    //GregorianCalendar Creation
    if (isColumnExists("PaymentForm", "Creation") == false)
      return false;

    //GregorianCalendar LastUpdate
    if (isColumnExists("PaymentForm", "LastUpdate") == false)
      return false;

    //=========================================================================
    // Tabela [Product]
    //
    if (isTableExists("Product") == false)
      return false;

    //int ProductId
    if (isColumnExists("Product", "ProductId") == false)
      return false;

    //boolean IsActive
    if (isColumnExists("Product", "IsActive") == false)
      return false;

    //int GroupId
    if (isColumnExists("Product", "GroupId") == false)
      return false;

    //int UnitNameId
    if (isColumnExists("Product", "UnitNameId") == false)
      return false;

    //int PackageId
    if (isColumnExists("Product", "PackageId") == false)
      return false;

    //int VatRateId
    if (isColumnExists("Product", "VatRateId") == false)
      return false;

    //String Name
    if (isColumnExists("Product", "Name") == false)
      return false;

    //String AbbrevName
    if (isColumnExists("Product", "AbbrevName") == false)
      return false;

    //Double Price1
    if (isColumnExists("Product", "Price1") == false)
      return false;

    //Double Price2
    if (isColumnExists("Product", "Price2") == false)
      return false;

    //Double Price3
    if (isColumnExists("Product", "Price3") == false)
      return false;

    //Double Price4
    if (isColumnExists("Product", "Price4") == false)
      return false;

    //Double Price5
    if (isColumnExists("Product", "Price5") == false)
      return false;

    //int ProductType
    if (isColumnExists("Product", "ProductType") == false)
      return false;

    //boolean QuantityRequired
    if (isColumnExists("Product", "QuantityRequired") == false)
      return false;

    //boolean WeightRequired
    if (isColumnExists("Product", "WeightRequired") == false)
      return false;

    //String Pkwiu
    if (isColumnExists("Product", "Pkwiu") == false)
      return false;

    //Boolean PriceModifyLevel
    if (isColumnExists("Product", "PriceModifyLevel") == false)
      return false;

    //byte IsExisable
    if (isColumnExists("Product", "IsExisable") == false)
      return false;

    //String AdditionalFiscalPrinter
    if (isColumnExists("Product", "AdditionalFiscalPrinter") == false)
      return false;

    //String KitchenPrinterNumber
    if (isColumnExists("Product", "KitchenPrinterNumber") == false)
      return false;

    //String ExternalId
    if (isColumnExists("Product", "ExternalId") == false)
      return false;

    //Double Tara
    if (isColumnExists("Product", "Tara") == false)
      return false;

    //int CustomerAge
    if (isColumnExists("Product", "CustomerAge") == false)
      return false;

    //int MarginDifferenceType
    if (isColumnExists("Product", "MarginDifferenceType") == false)
      return false;

    //int SellPriceDifferenceType
    if (isColumnExists("Product", "SellPriceDifferenceType") == false)
      return false;

    //int BuyPriceDifferenceType
    if (isColumnExists("Product", "BuyPriceDifferenceType") == false)
      return false;

    //GregorianCalendar Creation
    if (isColumnExists("Product", "Creation") == false)
      return false;

    //GregorianCalendar LastUpdate
    if (isColumnExists("Product", "LastUpdate") == false)
      return false;

    //String Desc1
    if (isColumnExists("Product", "Desc1") == false)
      return false;

    //String Desc2
    if (isColumnExists("Product", "Desc2") == false)
      return false;

    //String Desc3
    if (isColumnExists("Product", "Desc3") == false)
      return false;

    //String Desc4
    if (isColumnExists("Product", "Desc4") == false)
      return false;

    //String CKU
    if (isColumnExists("Product", "CKU") == false)
      return false;

    //boolean LotControl
    if (isColumnExists("Product", "LotControl") == false)
      return false;

    //boolean SerialNumberRequired
    if (isColumnExists("Product", "SerialNumberRequired") == false)
    return false;

    //int index
    if (locDbRes.getEngineType() != ISqlDatabase.SqlEngineType.MS_SQL_SERVER && isColumnExists("Product", "Index") == true)
      return false;

    //int Idx
    if (isColumnExists("Product", "Idx") == false)
      return false;

    //int IndexAdd
    if (isColumnExists("Product", "IndexAdd") == false)
      return false;

    //int ProdUcerId
    if (isColumnExists("Product", "ProdUcerId") == false)
      return false;

    //boolean ArtId
    if (locDbRes.getEngineType() != ISqlDatabase.SqlEngineType.MS_SQL_SERVER && isColumnExists("Product", "ArtId") == false)
      return false;

    // Tabela [ProductArt]
    if (locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER && isTableExists("ProductArt") == true)
      return false;

    //int CategoryGroupId
    if (isColumnExists("Product", "CategoryGroupId") == false)
      return false;

    //int ArticleType
    if (isColumnExists("Product", "ArticleType") == false)
      return false;

    //int ProdArtCount
    if (isColumnExists("Product", "ProdArtCount") == false)
      return false;

    //Double PriceMin
    if (isColumnExists("Product", "PriceMin") == false)
      return false;

    //boolean IsBox
    if (isColumnExists("Product", "IsBox") == false)
      return false;

    //int FormulaTemplateId
    if (isColumnExists("Product", "FormulaTemplateId") == false)
      return false;

    //GregorianCalendar LastUpdateKk20Synch
    if (isColumnExists("Product", "LastUpdateKk20Synch") == false)
      return false;

    //INDEKSY [Product]
    if (isIndexExists("Product", "ProductLastUpdateInx") == false)
      return false;

    //=========================================================================
    // Tabela [ShopGroupProduct]
    //
    if (isTableExists("ShopGroupProduct") == true)
      return false;

    //=========================================================================
    // Tabela [ProductCategoryValue]
    //
    if (isTableExists("ProductCategoryValue") == false)
      return false;

    //int ProductId
    if (isColumnExists("ProductCategoryValue", "ProductId") == false)
      return false;

    //int CategoryValueId
    if (isColumnExists("ProductCategoryValue", "CategoryValueId") == false)
      return false;

    //INDEKSY [ProductCategoryValue]
    if (isIndexExists("ProductCategoryValue", "productcategoryvalue_productid_inx") == false)
      return false;

    //=========================================================================
    // Tabela [ProductGroup]
    //
    if (isTableExists("ProductGroup") == false)
      return false;

    //int GroupId
    if (isColumnExists("ProductGroup", "GroupId") == false)
      return false;

    //boolean IsActive
    if (isColumnExists("ProductGroup", "IsActive") == false)
      return false;

    //String Name
    if (isColumnExists("ProductGroup", "Name") == false)
      return false;

    //int GroupType
    if (isColumnExists("ProductGroup", "GroupType") == false)
      return false;

    //int GroupLevel
    if (isColumnExists("ProductGroup", "GroupLevel") == false)
      return false;

    //int CustomerAge
    if (isColumnExists("ProductGroup", "CustomerAge") == false)
      return false;

    //boolean QuantityRequired
    if (isColumnExists("ProductGroup", "QuantityRequired") == false)
      return false;

    //boolean WeightRequired
    if (isColumnExists("ProductGroup", "WeightRequired") == false)
      return false;

    //String ExternalId
    if (isColumnExists("ProductGroup", "ExternalId") == false)
      return false;

    //GregorianCalendar Creation
    if (isColumnExists("ProductGroup", "Creation") == false)
      return false;

    //GregorianCalendar LastUpdate
    if (isColumnExists("ProductGroup", "LastUpdate") == false)
      return false;

    //=========================================================================
    // Tabela [ProductGroupTree]
    //
    if (isTableExists("ProductGroupTree") == false)
      return false;

    //int GroupId
    if (isColumnExists("ProductGroupTree", "GroupId") == false)
      return false;

    //int ChildGroupId
    if (isColumnExists("ProductGroupTree", "ChildGroupId") == false)
      return false;

    //=========================================================================
    // Tabela [ProductImages]
    //
    if (isTableExists("ProductImages") == false)
      return false;

    //int ImageId
    if (isColumnExists("ProductImages", "ImageId") == false)
      return false;

    //int Type
    if (isColumnExists("ProductImages", "Type") == false)
      return false;

    //byte[] Image
    if (isColumnExists("ProductImages", "Image") == false)
      return false;

    //int RelationId
    if (isColumnExists("ProductImages", "RelationId") == false)
      return false;

    //int RelationType
    if (isColumnExists("ProductImages", "RelationType") == false)
      return false;

    //String ExternalId
    if (isColumnExists("ProductImages", "ExternalId") == false)
      return false;

    //=========================================================================
    // Tabela [ProfileConfig]
    //
    if (isTableExists("ProfileConfig") == false)
      return false;

    //int ProfileId
    if (isColumnExists("ProfileConfig", "ProfileId") == false)
      return false;

    //String ParamGroup
    if (isColumnExists("ProfileConfig", "ParamGroup") == false)
      return false;

    //String ParamName
    if (isColumnExists("ProfileConfig", "ParamName") == false)
      return false;

    //int Ordinal
    if (isColumnExists("ProfileConfig", "Ordinal") == false)
      return false;

    //String ParamValue
    if (isColumnExists("ProfileConfig", "ParamValue") == false)
      return false;

    //GregorianCalendar LastUpdate
    if (isColumnExists("ProfileConfig", "LastUpdate") == false)
      return false;

    //=========================================================================
    // Tabela [StructureVersion]
    //
    if (isTableExists("StructureVersion") == false)
      return false;

    //String Version
    if (isColumnExists("StructureVersion", "Version") == false)
      return false;

    //int Status
    if (isColumnExists("StructureVersion", "Status") == false)
      return false;

    //=========================================================================
    // Tabela [UnitName]
    //
    if (isTableExists("UnitName") == false)
      return false;

    //int UnitNameId
    if (isColumnExists("UnitName", "UnitNameId") == false)
      return false;

    //boolean IsActive
    if (isColumnExists("UnitName", "IsActive") == false)
      return false;

    //String Name
    if (isColumnExists("UnitName", "Name") == false)
      return false;

    //int Precission
    if (isColumnExists("UnitName", "Precission") == false)
      return false;

    //String ExternalId
    if (isColumnExists("UnitName", "ExternalId") == false)
      return false;

    //GregorianCalendar Creation
    if (isColumnExists("UnitName", "Creation") == false)
      return false;

    //GregorianCalendar LastUpdate
    if (isColumnExists("UnitName", "LastUpdate") == false)
      return false;

    //=========================================================================
    // Tabela [VatRate]
    //
    if (isTableExists("VatRate") == false)
      return false;

    //int VatRateId
    if (isColumnExists("VatRate", "VatRateId") == false)
      return false;

    //boolean IsActive
    if (isColumnExists("VatRate", "IsActive") == false)
      return false;

    //Double Value
    if (isColumnExists("VatRate", "Value") == false)
      return false;

    //String ExternalId
    if (isColumnExists("VatRate", "ExternalId") == false)
      return false;

    //GregorianCalendar Creation
    if (isColumnExists("VatRate", "Creation") == false)
      return false;

    //GregorianCalendar LastUpdate
    if (isColumnExists("VatRate", "LastUpdate") == false)
      return false;

    //Tabela[NewProductsMapping]
    if (isTableExists("NewProductsMapping") == false)
      return false;

    //int ShopId
    if (isColumnExists("NewProductsMapping", "ShopId") == false)
      return false;

    //int ShopProductId
    if (isColumnExists("NewProductsMapping", "ShopProductId") == false)
      return false;

    //int CentralProductId
    if (isColumnExists("NewProductsMapping", "CentralProductId") == false)
      return false;

    //Tabela [NewCustomersMapping]
    if (isTableExists("NewCustomersMapping") == false)
      return false;

    //int ShopId
    if (isColumnExists("NewCustomersMapping", "ShopId") == false)
      return false;

    //int ShopCustomerId
    if (isColumnExists("NewCustomersMapping", "ShopCustomerId") == false)
      return false;

    //int CentralCustomerId
    if (isColumnExists("NewCustomersMapping", "CentralCustomerId") == false)
      return false;

    //Tabela [Contract]
    if (isTableExists("Contract") == false)
      return false;

    //int ContractId
    if (isColumnExists("Contract", "ContractId") == false)
      return false;

    //int CustomerId
    if (isColumnExists("Contract", "CustomerId") == false)
      return false;

    //String Name
    if (isColumnExists("Contract", "Name") == false)
      return false;

    //boolean IsActive
    if (isColumnExists("Contract", "IsActive") == false)
      return false;

    //int ContractType
    if (isColumnExists("Contract", "ContractType") == false)
      return false;

    //GregorianCalendar ContractStart
    if (isColumnExists("Contract", "ContractStart") == false)
      return false;

    //GregorianCalendar ContractEnd
    if (isColumnExists("Contract", "ContractEnd") == false)
      return false;

    //int Priority
    if (isColumnExists("Contract", "Priority") == false)
      return false;

    //String Desc1
    if (isColumnExists("Contract", "Desc1") == false)
      return false;

    //String Desc2
    if (isColumnExists("Contract", "Desc2") == false)
      return false;

    //String Desc3
    if (isColumnExists("Contract", "Desc3") == false)
      return false;

    //String Desc4
    if (isColumnExists("Contract", "Desc4") == false)
      return false;

    //GregorianCalendar Creation
    if (isColumnExists("Contract", "Creation") == false)
      return false;

    //GregorianCalendar LastUpdate
    if (isColumnExists("Contract", "LastUpdate") == false)
      return false;

    //Tabela [ContractProducts]
    if (isTableExists("ContractProducts") == false)
      return false;

    //int ProductId
    if (isColumnExists("ContractProducts", "ProductId") == false)
      return false;

    //int ContractId
    if (isColumnExists("ContractProducts", "ContractId") == false)
      return false;

    //Double Price
    if (isColumnExists("ContractProducts", "Price") == false)
      return false;

    //GregorianCalendar Creation
    if (isColumnExists("ContractProducts", "Creation") == false)
      return false;

    //GregorianCalendar LastUpdate
    if (isColumnExists("ContractProducts", "LastUpdate") == false)
      return false;

    //Tabela [ContractShopGroups]
    if (isTableExists("ContractShopGroups") == false)
      return false;

    //int GroupId
    if (isColumnExists("ContractShopGroups", "GroupId") == false)
      return false;

    //int ContractId
    if (isColumnExists("ContractShopGroups", "ContractId") == false)
      return false;

    //boolean IsActive
    if (isColumnExists("ContractShopGroups", "IsActive") == false)
      return false;

    //GregorianCalendar Creation
    if (isColumnExists("ContractShopGroups", "Creation") == false)
      return false;

    //GregorianCalendar LastUpdate
    if (isColumnExists("ContractShopGroups", "LastUpdate") == false)
      return false;

    //Tabela [ContractShops]
    if (isTableExists("ContractShops") == false)
      return false;

    //int ShopId
    if (isColumnExists("ContractShops", "ShopId") == false)
      return false;

    //int ContractId
    if (isColumnExists("ContractShops", "ContractId") == false)
      return false;

    //boolean IsActive
    if (isColumnExists("ContractShops", "IsActive") == false)
      return false;

    //GregorianCalendar Creation
    if (isColumnExists("ContractShops", "Creation") == false)
      return false;

    //GregorianCalendar LastUpdate
    if (isColumnExists("ContractShops", "LastUpdate") == false)
      return false;

    //Tabela [CategoryGroup]
    if (isTableExists("CategoryGroup") == false)
      return false;

    //int CategoryGroupId
    if (isColumnExists("CategoryGroup", "CategoryGroupId") == false)
      return false;

    //String Name
    if (isColumnExists("CategoryGroup", "Name") == false)
      return false;

    //String NameFormat
    if (isColumnExists("CategoryGroup", "NameFormat") == false)
      return false;

    //boolean BarcodeFormat
    if (isColumnExists("CategoryGroup", "BarcodeFormat") == false)
      return false;

    //String ExternalId
    if (isColumnExists("CategoryGroup", "ExternalId") == false)
      return false;

    //boolean IsActive
    if (isColumnExists("CategoryGroup", "IsActive") == false)
      return false;

    //int MainCategory
    if (isColumnExists("CategoryGroup", "MainCategory") == false)
      return false;

    //GregorianCalendar Creation
    if (isColumnExists("CategoryGroup", "Creation") == false)
      return false;

    //GregorianCalendar LastUpdate
    if (isColumnExists("CategoryGroup", "LastUpdate") == false)
      return false;

    //Tabela [CategoryGroupValues]
    if (isTableExists("CategoryGroupValues") == false)
      return false;

    //int CategoryGroupId
    if (isColumnExists("CategoryGroupValues", "CategoryGroupId") == false)
      return false;

    //int CategoryId
    if (isColumnExists("CategoryGroupValues", "CategoryId") == false)
      return false;

    //int Position
    if (isColumnExists("CategoryGroupValues", "Position") == false)
      return false;

    //Tabela [ProductState]
    if (isTableExists("ProductState") == false)
      return false;
    //int ShopId
    if (isColumnExists("ProductState", "ShopId") == false)
      return false;
    //int ProductId
    if (isColumnExists("ProductState", "ProductId") == false)
      return false;
    //int State
    if (isColumnExists("ProductState", "State") == false)
      return false;
    //GregorianCalendar StateDate
    if (isColumnExists("ProductState", "StateDate") == false)
      return false;
    //GregorianCalendar LastUpdate
    if (isColumnExists("ProductState", "LastUpdate") == false)
      return false;

    //Tabela [FormulaTemplate]
    if (isTableExists("FormulaTemplate") == false)
      return false;
    //int FormulaTemplateId
    if (isColumnExists("FormulaTemplate", "FormulaTemplateId") == false)
      return false;
    //String Name
    if (isColumnExists("FormulaTemplate", "Name") == false)
      return false;
    //boolean IsActive
    if (isColumnExists("FormulaTemplate", "IsActive") == false)
      return false;
    //int FormulaTemplateType
    if (isColumnExists("FormulaTemplate", "FormulaTemplateType") == false)
      return false;
    //GregorianCalendar LastUpdate
    if (isColumnExists("FormulaTemplate", "LastUpdate") == false)
      return false;
    //GregorianCalendar Creation
    if (isColumnExists("FormulaTemplate", "Creation") == false)
      return false;

    //Tabela [FormulaTemplateProducts]
    if (isTableExists("FormulaTemplateProducts") == false)
      return false;
    //int FormulaTemplateId
    if (isColumnExists("FormulaTemplateProducts", "FormulaTemplateId") == false)
      return false;
    //int ProductId
    if (isColumnExists("FormulaTemplateProducts", "ProductId") == false)
      return false;
    //boolean IsActive
    if (isColumnExists("FormulaTemplateProducts", "IsActive") == false)
      return false;
    //GregorianCalendar LastUpdate
    if (isColumnExists("FormulaTemplateProducts", "LastUpdate") == false)
      return false;
    //GregorianCalendar Creation
    if (isColumnExists("FormulaTemplateProducts", "Creation") == false)
      return false;
    //int AdditionCount
    if (isColumnExists("FormulaTemplateProducts", "AdditionCount") == false)
      return false;
    //int SubstractionCount
    if (isColumnExists("FormulaTemplateProducts", "SubstractionCount") == false)
      return false;

    //Tabela [ShopImport]
    if (isTableExists("ShopImport") == false)
      return false;
    //int ImportId
    if (isColumnExists("ShopImport", "ImportId") == false)
      return false;
    //int ShopId
    if (isColumnExists("ShopImport", "ShopId") == false)
      return false;
    //int ImportType
    if (isColumnExists("ShopImport", "ImportType") == false)
      return false;
    //GregorianCalendar ImportDate
    if (isColumnExists("ShopImport", "ImportDate") == false)
      return false;
    //GregorianCalendar ExportDate
    if (isColumnExists("ShopImport", "ExportDate") == false)
      return false;
    //String Version
    if (isColumnExists("ShopImport", "Version") == false)
      return false;
    //String Description
    if (isColumnExists("ShopImport", "Description") == false)
      return false;
    //GregorianCalendar LastUpdate
    if (isColumnExists("ShopImport", "LastUpdate") == false)
      return false;
    //GregorianCalendar Creation
    if (isColumnExists("ShopImport", "Creation") == false)
      return false;

    //Tabela [ShopOrder]
    if (isTableExists("ShopOrder") == false)
      return false;
    //int OrderId
    if (isColumnExists("ShopOrder", "OrderId") == false)
      return false;
    //int ShopId
    if (isColumnExists("ShopOrder", "ShopId") == false)
      return false;
    //int OrderType
    if (isColumnExists("ShopOrder", "OrderType") == false)
      return false;
    //GregorianCalendar StartDate
    if (isColumnExists("ShopOrder", "StartDate") == false)
      return false;
    //GregorianCalendar EndDate
    if (isColumnExists("ShopOrder", "EndDate") == false)
      return false;
    //GregorianCalendar OrderDate
    if (isColumnExists("ShopOrder", "OrderDate") == false)
      return false;
    //int SentStatus
    if (isColumnExists("ShopOrder", "SentStatus") == false)
      return false;
    //int ReceiveStatus
    if (isColumnExists("ShopOrder", "ReceiveStatus") == false)
      return false;
    //String Description
    if (isColumnExists("ShopOrder", "Description") == false)
      return false;
    //GregorianCalendar Creation
    if (isColumnExists("ShopOrder", "Creation") == false)
      return false;
    //GregorianCalendar LastUpdate
    if (isColumnExists("ShopOrder", "LastUpdate") == false)
      return false;

    // Reached only when every guard above has passed, including the engine-specific ones. On an
    // engine other than MS_SQL_SERVER, Product must lack a column named Index and must have ArtId.
    // On MS_SQL_SERVER those two Product lookups are not made, and the ProductArt table must be
    // absent instead. Example: a non-MS-SQL database whose Product table still has Index returns
    // false at that guard, even if ArtId, CategoryGroupId and everything after them are in place.
    return true;
  }

  /**
   * Changes only two Product columns. Both are among the required Product columns in
   * isDatabaseCompatibleWithVersion, so a successful run makes exactly those two guards pass.
   * Every other condition that method tests is left as it is and must already hold for the check
   * to return true afterwards.
   */
  @Override
  public void updateDatabaseToVersion() throws DbUpdateException {

    // The existence check makes the step safe to run again: if LotControl is already there, the
    // addition is skipped and no ESqlDbException can come from it. Example: if a first run added
    // LotControl and then failed on SerialNumberRequired, a second run skips this block and
    // retries only the second column.
    if (!isColumnExists("Product", "LotControl")) {
      // Only the column addition is inside the try. An ESqlDbException from it is converted below,
      // so callers handle a single DbUpdateException type.
      try {
        // Passes the table name, the column name and the two further arguments exactly as given.
        // The column name must match the one the compatibility check looks up for Product, or that
        // guard would keep failing after the update.
        addBoolColumn("Product", "LotControl", false, "");
      } catch (ESqlDbException e) {
        // Writes the stack trace to standard error as well as wrapping it below, so the failure is
        // printed even if a caller handles the DbUpdateException quietly.
        e.printStackTrace();
        // The Polish message reads "Error while adding column 'LotControl' to table 'Product'."
        // The original ESqlDbException is kept as the cause. Throwing here ends the method, so
        // SerialNumberRequired is not tried in the same run.
        throw new DbUpdateException("Błąd przy dodawaniu kolumny 'LotControl' do tabeli 'Product'.", e);
      }
    }
    // Runs only if the LotControl block finished without throwing. It has its own existence check,
    // so it adds the column only when it is missing, whether or not LotControl was just added.
    if (!isColumnExists("Product", "SerialNumberRequired")) {
      // As with the first block, only the addition is inside the try, so an exception from the
      // existence check above is not wrapped here.
      try {
        // Same call shape as the LotControl addition; only the column name differs, and it matches
        // the SerialNumberRequired guard in the compatibility check.
        addBoolColumn("Product", "SerialNumberRequired", false, "");
      } catch (ESqlDbException e) {
        // Prints the trace to standard error before converting the exception, the same as the
        // first block does.
        e.printStackTrace();
        // The message reads "Error while adding column 'SerialNumberRequired' to table 'Product'."
        // The cause is chained. If this throws after LotControl was added in the same run,
        // LotControl's own check skips it on the next run.
        throw new DbUpdateException("Błąd przy dodawaniu kolumny 'SerialNumberRequired' do tabeli 'Product'.", e);
      }
    }

  }

}
