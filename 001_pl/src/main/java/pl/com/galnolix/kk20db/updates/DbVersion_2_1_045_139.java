package pl.com.galnolix.kk20db.updates;

import java.util.ArrayList;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;

//---------------------------------------------------------------------------

class DbVersion_2_1_045_139 extends ADbVersion {

  //---------------------------------------------------------------------------

  DbVersion_2_1_045_139(ISqlDbResource dbRes, IEventJournal evtJournal,
      String schemaName) {
    // The three arguments go straight to the ADbVersion constructor and nothing is stored here.
    // locDbRes, which the methods below use for its engine type, is an inherited member rather
    // than a field of this class.
    super(dbRes, evtJournal, schemaName);
  }

  //---------------------------------------------------------------------------

  @Override
  public String getVersion() {
    // This fixed identifier names the schema level that the compatibility check tests for and the
    // update builds toward. Every call returns the same literal.
    return "2.1.045.139";
  }

  //---------------------------------------------------------------------------

  @Override
  public String getDescription() {
    // This step supplies no descriptive text.
    return "";
  }

  //---------------------------------------------------------------------------

  @Override
  public boolean isDatabaseCompatibleWithVersion() throws DbUpdateException {

    // Tariff
    if (!isTableExists("Tariff"))
      return false;
    // Every test below returns false at the first missing table, column or index, or at the first
    // item that must be absent but is present, so no later test runs after a failure. Each table
    // test comes before that table's column tests, so a missing table fails before any of its
    // columns is queried. Most tests require presence. The negated ones require that Operator
    // lacks six columns, that OperatorProfile lacks Type, and that no ShopGroupProduct table
    // exists, and Product adds rules that depend on the engine. Tariff needs 11 columns.
    if (!isColumnExists("Tariff", "TariffId"))
      return false;
    if (!isColumnExists("Tariff", "ShopGroupId"))
      return false;
    if (!isColumnExists("Tariff", "Name"))
      return false;
    if (!isColumnExists("Tariff", "IsActive"))
      return false;
    if (!isColumnExists("Tariff", "TariffType"))
      return false;
    if (!isColumnExists("Tariff", "TariffStart"))
      return false;
    if (!isColumnExists("Tariff", "TariffEnd"))
      return false;
    if (!isColumnExists("Tariff", "Priority"))
      return false;
    if (!isColumnExists("Tariff", "Description"))
      return false;
    if (!isColumnExists("Tariff", "Creation"))
      return false;
    if (!isColumnExists("Tariff", "LastUpdate"))
      return false;

    // TariffProducts
    if (!isTableExists("TariffProducts"))
      return false;
    // TariffProducts needs 7 columns: the TariffId and ProductId link pair, separate BuyPrice and
    // SellPrice columns, an IsActive flag and the Creation and LastUpdate pair. Dropping any one
    // of them makes the whole method return false.
    if (!isColumnExists("TariffProducts", "TariffId"))
      return false;
    if (!isColumnExists("TariffProducts", "ProductId"))
      return false;
    if (!isColumnExists("TariffProducts", "BuyPrice"))
      return false;
    if (!isColumnExists("TariffProducts", "SellPrice"))
      return false;
    if (!isColumnExists("TariffProducts", "Creation"))
      return false;
    if (!isColumnExists("TariffProducts", "LastUpdate"))
      return false;
    if (!isColumnExists("TariffProducts", "IsActive"))
      return false;

    // TariffShopGroups
    if (!isTableExists("TariffShopGroups"))
      return false;
    // TariffShopGroups needs 5 columns: GroupId and TariffId as the link pair, followed by the
    // IsActive, Creation and LastUpdate trio that recurs across most tables here.
    if (!isColumnExists("TariffShopGroups", "GroupId"))
      return false;
    if (!isColumnExists("TariffShopGroups", "TariffId"))
      return false;
    if (!isColumnExists("TariffShopGroups", "IsActive"))
      return false;
    if (!isColumnExists("TariffShopGroups", "Creation"))
      return false;
    if (!isColumnExists("TariffShopGroups", "LastUpdate"))
      return false;

    // TariffShops
    if (!isTableExists("TariffShops"))
      return false;
    // TariffShops needs the same 5-column shape as TariffShopGroups, except that ShopId takes the
    // place of GroupId.
    if (!isColumnExists("TariffShops", "ShopId"))
      return false;
    if (!isColumnExists("TariffShops", "TariffId"))
      return false;
    if (!isColumnExists("TariffShops", "IsActive"))
      return false;
    if (!isColumnExists("TariffShops", "Creation"))
      return false;
    if (!isColumnExists("TariffShops", "LastUpdate"))
      return false;

    // Shop
    if (!isTableExists("Shop"))
      return false;
    // Shop needs 20 columns, the second longest list after ShopGroup. Every name is passed exactly
    // as written, so a column missing under that name fails the check even if similar data lives
    // under another name.
    if (!isColumnExists("Shop", "ShopId"))
      return false;
    if (!isColumnExists("Shop", "Name"))
      return false;
    if (!isColumnExists("Shop", "ShortName"))
      return false;
    if (!isColumnExists("Shop", "Nip"))
      return false;
    if (!isColumnExists("Shop", "Number"))
      return false;
    if (!isColumnExists("Shop", "IsActive"))
      return false;
    if (!isColumnExists("Shop", "GroupId"))
      return false;
    // This run of six Polish-named columns sits between GroupId and Creation. Renaming any of them
    // in the database, or here, breaks compatibility unless both sides change together.
    if (!isColumnExists("Shop", "IdentyfikatorTowaru"))
      return false;
    if (!isColumnExists("Shop", "IdentyfikatorKontrahenta"))
      return false;
    if (!isColumnExists("Shop", "CzasImportuSprzedazy"))
      return false;
    if (!isColumnExists("Shop", "CzasImportuDostaw"))
      return false;
    if (!isColumnExists("Shop", "CzasImportuKK"))
      return false;
    if (!isColumnExists("Shop", "CzasEksportuKK"))
      return false;
    if (!isColumnExists("Shop", "CzasPotwEksportuKK"))
      return false;
    if (!isColumnExists("Shop", "Creation"))
      return false;
    if (!isColumnExists("Shop", "LastUpdate"))
      return false;
    // SerialNo, CustomerId, IsCentralStore and LastUpdateKk20Synch close the Shop list.
    // IsCentralStore is also required on ShopGroup, and LastUpdateKk20Synch on Customer and
    // Product.
    if (!isColumnExists("Shop", "SerialNo"))
      return false;
    if (!isColumnExists("Shop", "CustomerId"))
      return false;
    if (!isColumnExists("Shop", "IsCentralStore"))
      return false;
    if (!isColumnExists("Shop", "LastUpdateKk20Synch"))
      return false;

    // ShopCategory
    if (!isTableExists("ShopCategory"))
      return false;
    // ShopCategory needs 5 columns. CustomerCategory and Category are checked against the same
    // five names.
    if (!isColumnExists("ShopCategory", "CategoryId"))
      return false;
    if (!isColumnExists("ShopCategory", "Name"))
      return false;
    if (!isColumnExists("ShopCategory", "ExternalId"))
      return false;
    if (!isColumnExists("ShopCategory", "Creation"))
      return false;
    if (!isColumnExists("ShopCategory", "LastUpdate"))
      return false;

    // ShopCategoryValue
    if (!isTableExists("ShopCategoryValue"))
      return false;
    // ShopCategoryValue needs 7 columns, including ParentCategoryValueId and NodeType.
    // CustomerCategoryValue is checked against the identical set, while CategoryValue needs one
    // more, NodeValue.
    if (!isColumnExists("ShopCategoryValue", "CategoryValueId"))
      return false;
    if (!isColumnExists("ShopCategoryValue", "ParentCategoryValueId"))
      return false;
    if (!isColumnExists("ShopCategoryValue", "NodeType"))
      return false;
    if (!isColumnExists("ShopCategoryValue", "CategoryId"))
      return false;
    if (!isColumnExists("ShopCategoryValue", "Name"))
      return false;
    if (!isColumnExists("ShopCategoryValue", "ExternalId"))
      return false;
    if (!isColumnExists("ShopCategoryValue", "Position"))
      return false;

    // ShopGroup
    if (!isTableExists("ShopGroup"))
      return false;
    // ShopGroup needs 58 columns, the largest list in the method. Most of them come in regular
    // families, described below, so a missing member of any family makes the check fail.
    if (!isColumnExists("ShopGroup", "GroupId"))
      return false;
    if (!isColumnExists("ShopGroup", "IsActive"))
      return false;
    if (!isColumnExists("ShopGroup", "Name"))
      return false;
    if (!isColumnExists("ShopGroup", "GroupType"))
      return false;
    if (!isColumnExists("ShopGroup", "GroupLevel"))
      return false;
    if (!isColumnExists("ShopGroup", "ExternalId"))
      return false;
    if (!isColumnExists("ShopGroup", "Creation"))
      return false;
    if (!isColumnExists("ShopGroup", "LastUpdate"))
      return false;
    // The AddOnShop and EditOnShop flags each cover five party kinds: Supplier, Receiver,
    // Producer, OrdinaryClient and ShopInChain. That makes ten columns, and all ten must exist.
    if (!isColumnExists("ShopGroup", "AllowSupplierAddOnShop"))
      return false;
    if (!isColumnExists("ShopGroup", "AllowReceiverAddOnShop"))
      return false;
    if (!isColumnExists("ShopGroup", "AllowProducerAddOnShop"))
      return false;
    if (!isColumnExists("ShopGroup", "AllowOrdinaryClientAddOnShop"))
      return false;
    if (!isColumnExists("ShopGroup", "AllowShopInChainAddOnShop"))
      return false;
    if (!isColumnExists("ShopGroup", "AllowSupplierEditOnShop"))
      return false;
    if (!isColumnExists("ShopGroup", "AllowReceiverEditOnShop"))
      return false;
    if (!isColumnExists("ShopGroup", "AllowProducerEditOnShop"))
      return false;
    if (!isColumnExists("ShopGroup", "AllowOrdinaryClientEditOnShop"))
      return false;
    if (!isColumnExists("ShopGroup", "AllowShopInChainEditOnShop"))
      return false;
    // The product flags cover three barcode kinds, Standard, Own and Weight, each with an
    // AddOnShop and an EditOnShop variant. That gives six columns.
    if (!isColumnExists("ShopGroup", "AllowProductWithStandardBarcodeAddOnShop"))
      return false;
    if (!isColumnExists("ShopGroup", "AllowProductWithOwnBarcodeAddOnShop"))
      return false;
    if (!isColumnExists("ShopGroup", "AllowProductWithWeightBarcodeAddOnShop"))
      return false;
    if (!isColumnExists("ShopGroup", "AllowProductWithStandardBarcodeEditOnShop"))
      return false;
    if (!isColumnExists("ShopGroup", "AllowProductWithOwnBarcodeEditOnShop"))
      return false;
    if (!isColumnExists("ShopGroup", "AllowProductWithWeightBarcodeEditOnShop"))
      return false;
    // Each EditSellPriceOnShop flag for a barcode kind is followed by its SellPriceMaxPercent
    // column. The buy-price family below repeats the same pairing, so the two families together
    // check twelve columns.
    if (!isColumnExists("ShopGroup", "AllowProductWithStandardBarcodeEditSellPriceOnShop"))
      return false;
    if (!isColumnExists("ShopGroup", "ProductWithStandardBarcodeSellPriceMaxPercent"))
      return false;
    if (!isColumnExists("ShopGroup", "AllowProductWithOwnBarcodeEditSellPriceOnShop"))
      return false;
    if (!isColumnExists("ShopGroup", "ProductWithOwnBarcodeSellPriceMaxPercent"))
      return false;
    if (!isColumnExists("ShopGroup", "AllowProductWithWeightBarcodeEditSellPriceOnShop"))
      return false;
    if (!isColumnExists("ShopGroup", "ProductWithWeightBarcodeSellPriceMaxPercent"))
      return false;
    if (!isColumnExists("ShopGroup", "AllowProductWithStandardBarcodeEditBuyPriceOnShop"))
      return false;
    if (!isColumnExists("ShopGroup", "ProductWithStandardBarcodeBuyPriceMaxPercent"))
      return false;
    if (!isColumnExists("ShopGroup", "AllowProductWithOwnBarcodeEditBuyPriceOnShop"))
      return false;
    if (!isColumnExists("ShopGroup", "ProductWithOwnBarcodeBuyPriceMaxPercent"))
      return false;
    if (!isColumnExists("ShopGroup", "AllowProductWithWeightBarcodeEditBuyPriceOnShop"))
      return false;
    if (!isColumnExists("ShopGroup", "ProductWithWeightBarcodeBuyPriceMaxPercent"))
      return false;
    // The five PricePolicyOnShop columns cover sell price, buy price and buy contract, with a
    // MaxPercent column for the last two.
    if (!isColumnExists("ShopGroup", "PricePolicyOnShopSellPrice"))
      return false;
    if (!isColumnExists("ShopGroup", "PricePolicyOnShopBuyPrice"))
      return false;
    if (!isColumnExists("ShopGroup", "PricePolicyOnShopBuyPriceMaxPercent"))
      return false;
    if (!isColumnExists("ShopGroup", "PricePolicyOnShopBuyContract"))
      return false;
    if (!isColumnExists("ShopGroup", "PricePolicyOnShopBuyContractMaxPercent"))
      return false;
    // The import-mode columns combine three barcode kinds with two places, Central and Shop,
    // giving six names.
    if (!isColumnExists("ShopGroup", "ProductsWithStandardBarcodeCentralImportMode"))
      return false;
    if (!isColumnExists("ShopGroup", "ProductsWithOwnBarcodeCentralImportMode"))
      return false;
    if (!isColumnExists("ShopGroup", "ProductsWithWeightBarcodeCentralImportMode"))
      return false;
    if (!isColumnExists("ShopGroup", "ProductsWithStandardBarcodeShopImportMode"))
      return false;
    if (!isColumnExists("ShopGroup", "ProductsWithOwnBarcodeShopImportMode"))
      return false;
    if (!isColumnExists("ShopGroup", "ProductsWithWeightBarcodeShopImportMode"))
      return false;
    // The ImportCentral and ImportShop flags again cover the five party kinds, giving ten columns.
    if (!isColumnExists("ShopGroup", "AllowSupplierImportCentral"))
      return false;
    if (!isColumnExists("ShopGroup", "AllowReceiverImportCentral"))
      return false;
    if (!isColumnExists("ShopGroup", "AllowProducerImportCentral"))
      return false;
    if (!isColumnExists("ShopGroup", "AllowOrdinaryClientImportCentral"))
      return false;
    if (!isColumnExists("ShopGroup", "AllowShopInChainImportCentral"))
      return false;
    if (!isColumnExists("ShopGroup", "AllowSupplierImportShop"))
      return false;
    if (!isColumnExists("ShopGroup", "AllowReceiverImportShop"))
      return false;
    if (!isColumnExists("ShopGroup", "AllowProducerImportShop"))
      return false;
    if (!isColumnExists("ShopGroup", "AllowOrdinaryClientImportShop"))
      return false;
    if (!isColumnExists("ShopGroup", "AllowShopInChainImportShop"))
      return false;
    if (!isColumnExists("ShopGroup", "IsCentralStore"))
      return false;

    // ShopCategoryValues
    if (!isTableExists("ShopCategoryValues"))
      return false;
    // ShopCategoryValues is a two-column link table pairing ShopId with CategoryValueId.
    // CustomerCategoryValues and ProductCategoryValue follow the same pattern, with CustomerId and
    // ProductId in place of ShopId.
    if (!isColumnExists("ShopCategoryValues", "ShopId"))
      return false;
    if (!isColumnExists("ShopCategoryValues", "CategoryValueId"))
      return false;

    // CustomerCategory
    if (!isTableExists("CustomerCategory"))
      return false;
    // CustomerCategory needs the same 5 names as ShopCategory.
    if (!isColumnExists("CustomerCategory", "CategoryId"))
      return false;
    if (!isColumnExists("CustomerCategory", "Name"))
      return false;
    if (!isColumnExists("CustomerCategory", "ExternalId"))
      return false;
    if (!isColumnExists("CustomerCategory", "Creation"))
      return false;
    if (!isColumnExists("CustomerCategory", "LastUpdate"))
      return false;

    // CustomerCategoryValue
    if (!isTableExists("CustomerCategoryValue"))
      return false;
    // CustomerCategoryValue needs the same 7 names as ShopCategoryValue, with no NodeValue.
    if (!isColumnExists("CustomerCategoryValue", "CategoryValueId"))
      return false;
    if (!isColumnExists("CustomerCategoryValue", "ParentCategoryValueId"))
      return false;
    if (!isColumnExists("CustomerCategoryValue", "NodeType"))
      return false;
    if (!isColumnExists("CustomerCategoryValue", "CategoryId"))
      return false;
    if (!isColumnExists("CustomerCategoryValue", "Name"))
      return false;
    if (!isColumnExists("CustomerCategoryValue", "ExternalId"))
      return false;
    if (!isColumnExists("CustomerCategoryValue", "Position"))
      return false;

    // CustomerCategoryValues
    if (!isTableExists("CustomerCategoryValues"))
      return false;
    // CustomerCategoryValues needs only its two link columns.
    if (!isColumnExists("CustomerCategoryValues", "CustomerId"))
      return false;
    if (!isColumnExists("CustomerCategoryValues", "CategoryValueId"))
      return false;

    // Barcode
    if (!isTableExists("Barcode"))
      return false;
    // Barcode needs 6 columns. Unlike most tables here, no Creation or LastUpdate column is tested
    // for it.
    if (!isColumnExists("Barcode", "Code"))
      return false;
    if (!isColumnExists("Barcode", "ProductId"))
      return false;
    if (!isColumnExists("Barcode", "IsDefault"))
      return false;
    if (!isColumnExists("Barcode", "Multiplier"))
      return false;
    if (!isColumnExists("Barcode", "ProductName"))
      return false;
    if (!isColumnExists("Barcode", "PriceLevel"))
      return false;

    // BarcodeFormat
    if (!isTableExists("BarcodeFormat"))
      return false;
    // BarcodeFormat needs 12 columns, from BarcodeFormatId through the Creation and LastUpdate
    // pair.
    if (!isColumnExists("BarcodeFormat", "BarcodeFormatId"))
      return false;
    if (!isColumnExists("BarcodeFormat", "IsActive"))
      return false;
    if (!isColumnExists("BarcodeFormat", "Name"))
      return false;
    if (!isColumnExists("BarcodeFormat", "Prefix"))
      return false;
    if (!isColumnExists("BarcodeFormat", "NumberLength"))
      return false;
    if (!isColumnExists("BarcodeFormat", "PluGroupIdentifier"))
      return false;
    if (!isColumnExists("BarcodeFormat", "PriceVerifier"))
      return false;
    if (!isColumnExists("BarcodeFormat", "WeighedInterpretation"))
      return false;
    if (!isColumnExists("BarcodeFormat", "WeighedPrecision"))
      return false;
    if (!isColumnExists("BarcodeFormat", "ExternalId"))
      return false;
    if (!isColumnExists("BarcodeFormat", "Creation"))
      return false;
    if (!isColumnExists("BarcodeFormat", "LastUpdate"))
      return false;

    // Category
    if (!isTableExists("Category"))
      return false;
    // Category needs the same 5 names as ShopCategory and CustomerCategory.
    if (!isColumnExists("Category", "CategoryId"))
      return false;
    if (!isColumnExists("Category", "Name"))
      return false;
    if (!isColumnExists("Category", "ExternalId"))
      return false;
    if (!isColumnExists("Category", "Creation"))
      return false;
    if (!isColumnExists("Category", "LastUpdate"))
      return false;

    // CategoryValue
    if (!isTableExists("CategoryValue"))
      return false;
    // CategoryValue needs 8 columns. It is the only one of the three category-value tables that
    // must also have NodeValue.
    if (!isColumnExists("CategoryValue", "CategoryValueId"))
      return false;
    if (!isColumnExists("CategoryValue", "ParentCategoryValueId"))
      return false;
    if (!isColumnExists("CategoryValue", "NodeType"))
      return false;
    if (!isColumnExists("CategoryValue", "CategoryId"))
      return false;
    if (!isColumnExists("CategoryValue", "Name"))
      return false;
    if (!isColumnExists("CategoryValue", "ExternalId"))
      return false;
    if (!isColumnExists("CategoryValue", "NodeValue"))
      return false;
    if (!isColumnExists("CategoryValue", "Position"))
      return false;

    // Config
    if (!isTableExists("Config"))
      return false;
    // Config needs 5 columns. OperatorConfig and ProfileConfig are checked for these same names,
    // with an owning OperatorId or ProfileId placed in front.
    if (!isColumnExists("Config", "ParamGroup"))
      return false;
    if (!isColumnExists("Config", "ParamName"))
      return false;
    if (!isColumnExists("Config", "Ordinal"))
      return false;
    if (!isColumnExists("Config", "ParamValue"))
      return false;
    if (!isColumnExists("Config", "LastUpdate"))
      return false;

    // Currency
    if (!isTableExists("Currency"))
      return false;
    // Currency needs 10 columns, including Rate, IsPayoutAllowed and IsDefault.
    if (!isColumnExists("Currency", "CurrencyId"))
      return false;
    if (!isColumnExists("Currency", "IsActive"))
      return false;
    if (!isColumnExists("Currency", "Name"))
      return false;
    if (!isColumnExists("Currency", "Code"))
      return false;
    if (!isColumnExists("Currency", "Rate"))
      return false;
    if (!isColumnExists("Currency", "IsPayoutAllowed"))
      return false;
    if (!isColumnExists("Currency", "IsDefault"))
      return false;
    if (!isColumnExists("Currency", "ExternalId"))
      return false;
    if (!isColumnExists("Currency", "Creation"))
      return false;
    if (!isColumnExists("Currency", "LastUpdate"))
      return false;

    // Customer
    if (!isTableExists("Customer"))
      return false;
    // Customer needs 29 columns and then an index. Every column is tested before the index, so a
    // missing column returns false before the index is queried.
    if (!isColumnExists("Customer", "CustomerId"))
      return false;
    if (!isColumnExists("Customer", "LevelNumber"))
      return false;
    if (!isColumnExists("Customer", "IsActive"))
      return false;
    if (!isColumnExists("Customer", "Name"))
      return false;
    if (!isColumnExists("Customer", "ShortName"))
      return false;
    if (!isColumnExists("Customer", "Town"))
      return false;
    if (!isColumnExists("Customer", "PostalCode"))
      return false;
    if (!isColumnExists("Customer", "Street"))
      return false;
    if (!isColumnExists("Customer", "House"))
      return false;
    if (!isColumnExists("Customer", "BankName"))
      return false;
    if (!isColumnExists("Customer", "BankAccount"))
      return false;
    if (!isColumnExists("Customer", "Nip"))
      return false;
    if (!isColumnExists("Customer", "Phone"))
      return false;
    if (!isColumnExists("Customer", "Email"))
      return false;
    if (!isColumnExists("Customer", "Externalid"))
      return false;
    if (!isColumnExists("Customer", "Customer"))
      return false;
    if (!isColumnExists("Customer", "Producer"))
      return false;
    if (!isColumnExists("Customer", "Supplier"))
      return false;
    if (!isColumnExists("Customer", "Receiver"))
      return false;
    if (!isColumnExists("Customer", "Creation"))
      return false;
    if (!isColumnExists("Customer", "LastUpdate"))
      return false;
    if (!isColumnExists("Customer", "Shop"))
      return false;
    if (!isColumnExists("Customer", "ProdArtCount"))
      return false;
    if (!isColumnExists("Customer", "Code"))
      return false;
    if (!isColumnExists("Customer", "LoyaltyPoints"))
      return false;
    if (!isColumnExists("Customer", "Rebate"))
      return false;
    if (!isColumnExists("Customer", "BirthDate"))
      return false;
    if (!isColumnExists("Customer", "Desc1"))
      return false;
    if (!isColumnExists("Customer", "LastUpdateKk20Synch"))
      return false;
    // Beyond its columns, Customer must carry the index named CustomerLastUpdateInx. A table with
    // every column but without this index still fails.
    if (!isIndexExists("Customer", "CustomerLastUpdateInx"))
      return false;

    // CustomerCard
    if (!isTableExists("CustomerCard"))
      return false;
    // CustomerCard needs 7 columns, including the ValidFrom and ValidUntil pair and an IsSuspended
    // flag next to IsActive.
    if (!isColumnExists("CustomerCard", "CustomerCardId"))
      return false;
    if (!isColumnExists("CustomerCard", "IsActive"))
      return false;
    if (!isColumnExists("CustomerCard", "CustomerId"))
      return false;
    if (!isColumnExists("CustomerCard", "CardCode"))
      return false;
    if (!isColumnExists("CustomerCard", "IsSuspended"))
      return false;
    if (!isColumnExists("CustomerCard", "ValidFrom"))
      return false;
    if (!isColumnExists("CustomerCard", "ValidUntil"))
      return false;

    // DiscountLevel
    if (!isTableExists("DiscountLevel"))
      return false;
    // DiscountLevel needs 5 columns. LevelNumber is also one of the Customer columns tested above.
    if (!isColumnExists("DiscountLevel", "LevelNumber"))
      return false;
    if (!isColumnExists("DiscountLevel", "DiscountRate"))
      return false;
    if (!isColumnExists("DiscountLevel", "IsActive"))
      return false;
    if (!isColumnExists("DiscountLevel", "Creation"))
      return false;
    if (!isColumnExists("DiscountLevel", "LastUpdate"))
      return false;

    // LastUpdate
    if (!isTableExists("LastUpdate"))
      return false;
    // LastUpdate here is a table with two columns, UpdateName and UpdateTime. This is different
    // from the LastUpdate column that many other tables must have.
    if (!isColumnExists("LastUpdate", "UpdateName"))
      return false;
    if (!isColumnExists("LastUpdate", "UpdateTime"))
      return false;

    // LastUpdateNotes
    if (!isTableExists("LastUpdateNotes"))
      return false;
    // LastUpdateNotes needs UpdateName and UpdateValue.
    if (!isColumnExists("LastUpdateNotes", "UpdateName"))
      return false;
    if (!isColumnExists("LastUpdateNotes", "UpdateValue"))
      return false;

    // Operator
    if (!isTableExists("Operator"))
      return false;
    // Operator mixes the two kinds of test: 15 columns must exist and 6 must be absent. For
    // example, a table with every required column plus a CashLimit column returns false.
    if (!isColumnExists("Operator", "OperatorId"))
      return false;
    if (!isColumnExists("Operator", "ProfileId"))
      return false;
    // This test is inverted: the presence of PosId, not its absence, makes the method return
    // false.
    if (isColumnExists("Operator", "PosId"))
      return false;
    if (!isColumnExists("Operator", "IsActive"))
      return false;
    // Number must also be absent on Operator, even though Shop must have a column with the same
    // name.
    if (isColumnExists("Operator", "Number"))
      return false;
    if (!isColumnExists("Operator", "FirstName"))
      return false;
    if (!isColumnExists("Operator", "FamilyName"))
      return false;
    if (!isColumnExists("Operator", "Description"))
      return false;
    if (!isColumnExists("Operator", "IdCardCode"))
      return false;
    if (!isColumnExists("Operator", "ExternalId"))
      return false;
    // CashLimit is another column that must not exist.
    if (isColumnExists("Operator", "CashLimit"))
      return false;
    if (!isColumnExists("Operator", "Password"))
      return false;
    if (!isColumnExists("Operator", "LoginName"))
      return false;
    // IsOffLine, PrepaidUser and PrepaidPassword must all be absent as well. Each one found
    // present fails the check on its own.
    if (isColumnExists("Operator", "IsOffLine"))
      return false;
    if (isColumnExists("Operator", "PrepaidUser"))
      return false;
    if (isColumnExists("Operator", "PrepaidPassword"))
      return false;
    if (!isColumnExists("Operator", "Creation"))
      return false;
    if (!isColumnExists("Operator", "LastUpdate"))
      return false;
    // OperatorType, CashierNumber and Locale close the required Operator columns.
    if (!isColumnExists("Operator", "OperatorType"))
      return false;
    if (!isColumnExists("Operator", "CashierNumber"))
      return false;
    if (!isColumnExists("Operator", "Locale"))
      return false;

    // OperatorShops
    if (!isTableExists("OperatorShops"))
      return false;
    // OperatorShops needs 5 columns, linking OperatorId to ShopId along with the usual IsActive,
    // Creation and LastUpdate trio.
    if (!isColumnExists("OperatorShops", "OperatorId"))
      return false;
    if (!isColumnExists("OperatorShops", "ShopId"))
      return false;
    if (!isColumnExists("OperatorShops", "IsActive"))
      return false;
    if (!isColumnExists("OperatorShops", "Creation"))
      return false;
    if (!isColumnExists("OperatorShops", "LastUpdate"))
      return false;

    // OperatorConfig
    if (!isTableExists("OperatorConfig"))
      return false;
    // OperatorConfig needs 6 columns: the Config set plus OperatorId in front.
    if (!isColumnExists("OperatorConfig", "OperatorId"))
      return false;
    if (!isColumnExists("OperatorConfig", "ParamGroup"))
      return false;
    if (!isColumnExists("OperatorConfig", "ParamName"))
      return false;
    if (!isColumnExists("OperatorConfig", "Ordinal"))
      return false;
    if (!isColumnExists("OperatorConfig", "ParamValue"))
      return false;
    if (!isColumnExists("OperatorConfig", "LastUpdate"))
      return false;

    // OperatorProfile
    if (!isTableExists("OperatorProfile"))
      return false;
    // OperatorProfile needs 5 columns, and one more must be absent.
    if (!isColumnExists("OperatorProfile", "ProfileId"))
      return false;
    // Type must be absent from OperatorProfile, while PaymentForm and ProductImages must each have
    // a column named Type.
    if (isColumnExists("OperatorProfile", "Type"))
      return false;
    if (!isColumnExists("OperatorProfile", "IsActive"))
      return false;
    if (!isColumnExists("OperatorProfile", "Name"))
      return false;
    if (!isColumnExists("OperatorProfile", "Creation"))
      return false;
    if (!isColumnExists("OperatorProfile", "LastUpdate"))
      return false;

    // PaymentForm
    if (!isTableExists("PaymentForm"))
      return false;
    // PaymentForm needs 9 columns, including Type, CardPaymentService and IsChangeAllowed.
    if (!isColumnExists("PaymentForm", "PaymentFormId"))
      return false;
    if (!isColumnExists("PaymentForm", "IsActive"))
      return false;
    if (!isColumnExists("PaymentForm", "Name"))
      return false;
    if (!isColumnExists("PaymentForm", "Type"))
      return false;
    if (!isColumnExists("PaymentForm", "CardPaymentService"))
      return false;
    if (!isColumnExists("PaymentForm", "IsChangeAllowed"))
      return false;
    if (!isColumnExists("PaymentForm", "ExternalId"))
      return false;
    if (!isColumnExists("PaymentForm", "Creation"))
      return false;
    if (!isColumnExists("PaymentForm", "LastUpdate"))
      return false;

    // Product
    if (!isTableExists("Product"))
      return false;
    // Product first needs 34 columns that apply on every engine, from ProductId through CKU. The
    // rules that depend on the engine follow them.
    if (!isColumnExists("Product", "ProductId"))
      return false;
    if (!isColumnExists("Product", "IsActive"))
      return false;
    if (!isColumnExists("Product", "GroupId"))
      return false;
    if (!isColumnExists("Product", "UnitNameId"))
      return false;
    if (!isColumnExists("Product", "PackageId"))
      return false;
    if (!isColumnExists("Product", "VatRateId"))
      return false;
    if (!isColumnExists("Product", "Name"))
      return false;
    if (!isColumnExists("Product", "AbbrevName"))
      return false;
    if (!isColumnExists("Product", "Price1"))
      return false;
    if (!isColumnExists("Product", "Price2"))
      return false;
    if (!isColumnExists("Product", "Price3"))
      return false;
    if (!isColumnExists("Product", "Price4"))
      return false;
    if (!isColumnExists("Product", "Price5"))
      return false;
    if (!isColumnExists("Product", "ProductType"))
      return false;
    if (!isColumnExists("Product", "QuantityRequired"))
      return false;
    if (!isColumnExists("Product", "WeightRequired"))
      return false;
    if (!isColumnExists("Product", "Pkwiu"))
      return false;
    if (!isColumnExists("Product", "PriceModifyLevel"))
      return false;
    if (!isColumnExists("Product", "IsExisable"))
      return false;
    if (!isColumnExists("Product", "AdditionalFiscalPrinter"))
      return false;
    if (!isColumnExists("Product", "KitchenPrinterNumber"))
      return false;
    if (!isColumnExists("Product", "ExternalId"))
      return false;
    if (!isColumnExists("Product", "Tara"))
      return false;
    if (!isColumnExists("Product", "CustomerAge"))
      return false;
    if (!isColumnExists("Product", "MarginDifferenceType"))
      return false;
    if (!isColumnExists("Product", "SellPriceDifferenceType"))
      return false;
    if (!isColumnExists("Product", "BuyPriceDifferenceType"))
      return false;
    if (!isColumnExists("Product", "Creation"))
      return false;
    if (!isColumnExists("Product", "LastUpdate"))
      return false;
    if (!isColumnExists("Product", "Desc1"))
      return false;
    if (!isColumnExists("Product", "Desc2"))
      return false;
    if (!isColumnExists("Product", "Desc3"))
      return false;
    if (!isColumnExists("Product", "Desc4"))
      return false;
    if (!isColumnExists("Product", "CKU"))
      return false;
    // On MS SQL Server the && stops before isColumnExists, so an Index column is neither queried
    // nor forbidden there. On any other engine an existing Index column fails the check. For
    // example, a PostgreSQL database that has both Index and Idx returns false here.
    if (locDbRes.getEngineType() != ISqlDatabase.SqlEngineType.MS_SQL_SERVER && isColumnExists("Product", "Index"))
      return false;
    if (!isColumnExists("Product", "Idx"))
      return false;
    if (!isColumnExists("Product", "IndexAdd"))
      return false;
    if (!isColumnExists("Product", "ProdUcerId"))
      return false;
    // ArtId is required only on engines other than MS SQL Server. For example, PostgreSQL without
    // ArtId returns false here, while MS SQL Server skips the query entirely.
    if (locDbRes.getEngineType() != ISqlDatabase.SqlEngineType.MS_SQL_SERVER && !isColumnExists("Product", "ArtId"))
      return false;
    // The reverse rule applies on MS SQL Server, where a ProductArt table must not exist. Other
    // engines never query it. For example, MS SQL Server with a ProductArt table returns false
    // here, even though it needs no ArtId column.
    if (locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER && isTableExists("ProductArt"))
      return false;
    // From here on the Product columns are required on every engine again.
    if (!isColumnExists("Product", "CategoryGroupId"))
      return false;
    if (!isColumnExists("Product", "ArticleType"))
      return false;
    if (!isColumnExists("Product", "ProdArtCount"))
      return false;
    if (!isColumnExists("Product", "PriceMin"))
      return false;
    if (!isColumnExists("Product", "IsBox"))
      return false;
    if (!isColumnExists("Product", "FormulaTemplateId"))
      return false;
    if (!isColumnExists("Product", "LastUpdateKk20Synch"))
      return false;
    // Product must also carry the index ProductLastUpdateInx. Once that passes, the next test
    // requires that no ShopGroupProduct table exists.
    if (!isIndexExists("Product", "ProductLastUpdateInx"))
      return false;

    // ShopGroupProduct
    if (isTableExists("ShopGroupProduct"))
      return false;

    // ProductCategoryValue
    if (!isTableExists("ProductCategoryValue"))
      return false;
    // ProductCategoryValue needs its two link columns and one index.
    if (!isColumnExists("ProductCategoryValue", "ProductId"))
      return false;
    if (!isColumnExists("ProductCategoryValue", "CategoryValueId"))
      return false;
    // The index name is passed in lower case, exactly as written, unlike the mixed-case names of
    // the Customer and Product indexes.
    if (!isIndexExists("ProductCategoryValue", "productcategoryvalue_productid_inx"))
      return false;

    // ProductGroup
    if (!isTableExists("ProductGroup"))
      return false;
    // ProductGroup needs 11 columns. CustomerAge, QuantityRequired and WeightRequired have the
    // same names as Product columns.
    if (!isColumnExists("ProductGroup", "GroupId"))
      return false;
    if (!isColumnExists("ProductGroup", "IsActive"))
      return false;
    if (!isColumnExists("ProductGroup", "Name"))
      return false;
    if (!isColumnExists("ProductGroup", "GroupType"))
      return false;
    if (!isColumnExists("ProductGroup", "GroupLevel"))
      return false;
    if (!isColumnExists("ProductGroup", "CustomerAge"))
      return false;
    if (!isColumnExists("ProductGroup", "QuantityRequired"))
      return false;
    if (!isColumnExists("ProductGroup", "WeightRequired"))
      return false;
    if (!isColumnExists("ProductGroup", "ExternalId"))
      return false;
    if (!isColumnExists("ProductGroup", "Creation"))
      return false;
    if (!isColumnExists("ProductGroup", "LastUpdate"))
      return false;

    // ProductGroupTree
    if (!isTableExists("ProductGroupTree"))
      return false;
    // ProductGroupTree needs only the GroupId and ChildGroupId pair.
    if (!isColumnExists("ProductGroupTree", "GroupId"))
      return false;
    if (!isColumnExists("ProductGroupTree", "ChildGroupId"))
      return false;

    // ProductImages
    if (!isTableExists("ProductImages"))
      return false;
    // ProductImages needs 6 columns, including Image, RelationId and RelationType.
    if (!isColumnExists("ProductImages", "ImageId"))
      return false;
    if (!isColumnExists("ProductImages", "Type"))
      return false;
    if (!isColumnExists("ProductImages", "Image"))
      return false;
    if (!isColumnExists("ProductImages", "RelationId"))
      return false;
    if (!isColumnExists("ProductImages", "RelationType"))
      return false;
    if (!isColumnExists("ProductImages", "ExternalId"))
      return false;

    // ProfileConfig
    if (!isTableExists("ProfileConfig"))
      return false;
    // ProfileConfig needs 6 columns: the Config set plus ProfileId in front.
    if (!isColumnExists("ProfileConfig", "ProfileId"))
      return false;
    if (!isColumnExists("ProfileConfig", "ParamGroup"))
      return false;
    if (!isColumnExists("ProfileConfig", "ParamName"))
      return false;
    if (!isColumnExists("ProfileConfig", "Ordinal"))
      return false;
    if (!isColumnExists("ProfileConfig", "ParamValue"))
      return false;
    if (!isColumnExists("ProfileConfig", "LastUpdate"))
      return false;

    // StructureVersion
    if (!isTableExists("StructureVersion"))
      return false;
    // StructureVersion needs Version and Status.
    if (!isColumnExists("StructureVersion", "Version"))
      return false;
    if (!isColumnExists("StructureVersion", "Status"))
      return false;

    // UnitName
    if (!isTableExists("UnitName"))
      return false;
    // UnitName needs 7 columns. Precission is matched with exactly this spelling.
    if (!isColumnExists("UnitName", "UnitNameId"))
      return false;
    if (!isColumnExists("UnitName", "IsActive"))
      return false;
    if (!isColumnExists("UnitName", "Name"))
      return false;
    if (!isColumnExists("UnitName", "Precission"))
      return false;
    if (!isColumnExists("UnitName", "ExternalId"))
      return false;
    if (!isColumnExists("UnitName", "Creation"))
      return false;
    if (!isColumnExists("UnitName", "LastUpdate"))
      return false;

    // VatRate
    if (!isTableExists("VatRate"))
      return false;
    // VatRate needs 6 columns, including Value.
    if (!isColumnExists("VatRate", "VatRateId"))
      return false;
    if (!isColumnExists("VatRate", "IsActive"))
      return false;
    if (!isColumnExists("VatRate", "Value"))
      return false;
    if (!isColumnExists("VatRate", "ExternalId"))
      return false;
    if (!isColumnExists("VatRate", "Creation"))
      return false;
    if (!isColumnExists("VatRate", "LastUpdate"))
      return false;

    // NewProductsMapping
    if (!isTableExists("NewProductsMapping"))
      return false;
    // NewProductsMapping needs three columns: ShopId, ShopProductId and CentralProductId.
    if (!isColumnExists("NewProductsMapping", "ShopId"))
      return false;
    if (!isColumnExists("NewProductsMapping", "ShopProductId"))
      return false;
    if (!isColumnExists("NewProductsMapping", "CentralProductId"))
      return false;

    // NewCustomersMapping
    if (!isTableExists("NewCustomersMapping"))
      return false;
    // NewCustomersMapping follows the same three-column shape, with customer ids in place of
    // product ids.
    if (!isColumnExists("NewCustomersMapping", "ShopId"))
      return false;
    if (!isColumnExists("NewCustomersMapping", "ShopCustomerId"))
      return false;
    if (!isColumnExists("NewCustomersMapping", "CentralCustomerId"))
      return false;

    // Contract
    if (!isTableExists("Contract"))
      return false;
    // Contract needs 14 columns, including ContractType, ContractStart, ContractEnd, Priority and
    // Desc1 through Desc4.
    if (!isColumnExists("Contract", "ContractId"))
      return false;
    if (!isColumnExists("Contract", "CustomerId"))
      return false;
    if (!isColumnExists("Contract", "Name"))
      return false;
    if (!isColumnExists("Contract", "IsActive"))
      return false;
    if (!isColumnExists("Contract", "ContractType"))
      return false;
    if (!isColumnExists("Contract", "ContractStart"))
      return false;
    if (!isColumnExists("Contract", "ContractEnd"))
      return false;
    if (!isColumnExists("Contract", "Priority"))
      return false;
    if (!isColumnExists("Contract", "Desc1"))
      return false;
    if (!isColumnExists("Contract", "Desc2"))
      return false;
    if (!isColumnExists("Contract", "Desc3"))
      return false;
    if (!isColumnExists("Contract", "Desc4"))
      return false;
    if (!isColumnExists("Contract", "Creation"))
      return false;
    if (!isColumnExists("Contract", "LastUpdate"))
      return false;

    // ContractProducts
    if (!isTableExists("ContractProducts"))
      return false;
    // ContractProducts needs 5 columns. It has a single Price column, where TariffProducts has
    // separate BuyPrice and SellPrice columns.
    if (!isColumnExists("ContractProducts", "ProductId"))
      return false;
    if (!isColumnExists("ContractProducts", "ContractId"))
      return false;
    if (!isColumnExists("ContractProducts", "Price"))
      return false;
    if (!isColumnExists("ContractProducts", "Creation"))
      return false;
    if (!isColumnExists("ContractProducts", "LastUpdate"))
      return false;

    // ContractShopGroups
    if (!isTableExists("ContractShopGroups"))
      return false;
    // ContractShopGroups needs the same 5-column shape as TariffShopGroups, with ContractId in
    // place of TariffId.
    if (!isColumnExists("ContractShopGroups", "GroupId"))
      return false;
    if (!isColumnExists("ContractShopGroups", "ContractId"))
      return false;
    if (!isColumnExists("ContractShopGroups", "IsActive"))
      return false;
    if (!isColumnExists("ContractShopGroups", "Creation"))
      return false;
    if (!isColumnExists("ContractShopGroups", "LastUpdate"))
      return false;

    // ContractShops
    if (!isTableExists("ContractShops"))
      return false;
    // ContractShops needs the same 5-column shape as TariffShops, with ContractId in place of
    // TariffId.
    if (!isColumnExists("ContractShops", "ShopId"))
      return false;
    if (!isColumnExists("ContractShops", "ContractId"))
      return false;
    if (!isColumnExists("ContractShops", "IsActive"))
      return false;
    if (!isColumnExists("ContractShops", "Creation"))
      return false;
    if (!isColumnExists("ContractShops", "LastUpdate"))
      return false;

    // CategoryGroup
    if (!isTableExists("CategoryGroup"))
      return false;
    // CategoryGroup needs 9 columns, including NameFormat, BarcodeFormat and MainCategory.
    if (!isColumnExists("CategoryGroup", "CategoryGroupId"))
      return false;
    if (!isColumnExists("CategoryGroup", "Name"))
      return false;
    if (!isColumnExists("CategoryGroup", "NameFormat"))
      return false;
    if (!isColumnExists("CategoryGroup", "BarcodeFormat"))
      return false;
    if (!isColumnExists("CategoryGroup", "ExternalId"))
      return false;
    if (!isColumnExists("CategoryGroup", "IsActive"))
      return false;
    if (!isColumnExists("CategoryGroup", "MainCategory"))
      return false;
    if (!isColumnExists("CategoryGroup", "Creation"))
      return false;
    if (!isColumnExists("CategoryGroup", "LastUpdate"))
      return false;

    // CategoryGroupValues
    if (!isTableExists("CategoryGroupValues"))
      return false;
    // CategoryGroupValues needs 3 columns: CategoryGroupId, CategoryId and Position.
    if (!isColumnExists("CategoryGroupValues", "CategoryGroupId"))
      return false;
    if (!isColumnExists("CategoryGroupValues", "CategoryId"))
      return false;
    if (!isColumnExists("CategoryGroupValues", "Position"))
      return false;

    // ProductState
    if (!isTableExists("ProductState"))
      return false;
    // ProductState needs 5 columns, keyed by ShopId and ProductId, with State and StateDate.
    if (!isColumnExists("ProductState", "ShopId"))
      return false;
    if (!isColumnExists("ProductState", "ProductId"))
      return false;
    if (!isColumnExists("ProductState", "State"))
      return false;
    if (!isColumnExists("ProductState", "StateDate"))
      return false;
    if (!isColumnExists("ProductState", "LastUpdate"))
      return false;

    // FormulaTemplate
    if (!isTableExists("FormulaTemplate"))
      return false;
    // FormulaTemplate needs 6 columns. Here LastUpdate is tested before Creation, and since every
    // test must pass, that order does not change the result.
    if (!isColumnExists("FormulaTemplate", "FormulaTemplateId"))
      return false;
    if (!isColumnExists("FormulaTemplate", "Name"))
      return false;
    if (!isColumnExists("FormulaTemplate", "IsActive"))
      return false;
    if (!isColumnExists("FormulaTemplate", "FormulaTemplateType"))
      return false;
    if (!isColumnExists("FormulaTemplate", "LastUpdate"))
      return false;
    if (!isColumnExists("FormulaTemplate", "Creation"))
      return false;

    // FormulaTemplateProducts
    if (!isTableExists("FormulaTemplateProducts"))
      return false;
    // FormulaTemplateProducts needs 7 columns, ending with AdditionCount and SubstractionCount.
    if (!isColumnExists("FormulaTemplateProducts", "FormulaTemplateId"))
      return false;
    if (!isColumnExists("FormulaTemplateProducts", "ProductId"))
      return false;
    if (!isColumnExists("FormulaTemplateProducts", "IsActive"))
      return false;
    if (!isColumnExists("FormulaTemplateProducts", "LastUpdate"))
      return false;
    if (!isColumnExists("FormulaTemplateProducts", "Creation"))
      return false;
    if (!isColumnExists("FormulaTemplateProducts", "AdditionCount"))
      return false;
    if (!isColumnExists("FormulaTemplateProducts", "SubstractionCount"))
      return false;

    // ShopImport
    if (!isTableExists("ShopImport"))
      return false;
    // ShopImport needs 9 columns. The create statements in updateDatabaseToVersion define each of
    // these names, plus DayDate, so this section passes once that update has created the table.
    if (!isColumnExists("ShopImport", "ImportId"))
      return false;
    if (!isColumnExists("ShopImport", "ShopId"))
      return false;
    if (!isColumnExists("ShopImport", "ImportType"))
      return false;
    if (!isColumnExists("ShopImport", "ImportDate"))
      return false;
    if (!isColumnExists("ShopImport", "ExportDate"))
      return false;
    if (!isColumnExists("ShopImport", "Version"))
      return false;
    if (!isColumnExists("ShopImport", "Description"))
      return false;
    if (!isColumnExists("ShopImport", "LastUpdate"))
      return false;
    if (!isColumnExists("ShopImport", "Creation"))
      return false;

    // ShopOrder
    if (!isTableExists("ShopOrder"))
      return false;
    // ShopOrder needs 11 columns, all of which the ShopOrder create statements below define.
    if (!isColumnExists("ShopOrder", "OrderId"))
      return false;
    if (!isColumnExists("ShopOrder", "ShopId"))
      return false;
    if (!isColumnExists("ShopOrder", "OrderType"))
      return false;
    if (!isColumnExists("ShopOrder", "StartDate"))
      return false;
    if (!isColumnExists("ShopOrder", "EndDate"))
      return false;
    if (!isColumnExists("ShopOrder", "OrderDate"))
      return false;
    if (!isColumnExists("ShopOrder", "SentStatus"))
      return false;
    if (!isColumnExists("ShopOrder", "ReceiveStatus"))
      return false;
    if (!isColumnExists("ShopOrder", "Description"))
      return false;
    if (!isColumnExists("ShopOrder", "Creation"))
      return false;
    if (!isColumnExists("ShopOrder", "LastUpdate"))
      return false;

    // This line is reached only when no test above returned false, meaning every required item
    // exists and every forbidden one is absent.
    return true;
  }

  //---------------------------------------------------------------------------

  @Override
  public void updateDatabaseToVersion() throws DbUpdateException {

    // ShopImport
    if (!isTableExists("ShopImport")) {

      // The statement starts empty and is filled by one engine branch. The two branches test
      // different engine values, so for a given engine type at most one of them builds and writes
      // SQL. On any other engine nothing is written, the table stays missing, and the key step
      // below is skipped.
      String tableSql = "";

      // MS Sql Server
      if (locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {

        // The MS SQL Server variant uses numeric(9) for the id columns and datetime for the date
        // columns.
        tableSql = tableSql + " create table ShopImport (";
        // The identity keyword lets the server generate ImportId, so no value for it is needed
        // when a row is inserted.
        tableSql = tableSql + " ImportId            numeric(9)                 identity,";
        tableSql = tableSql + " ShopId              numeric(9)                 not null,";
        tableSql = tableSql + " ImportType          smallint                   not null,";
        // DayDate is created together with the other date columns, but the compatibility check
        // does not test it.
        tableSql = tableSql + " DayDate             datetime                   null,";
        tableSql = tableSql + " ImportDate          datetime                   null,";
        tableSql = tableSql + " ExportDate          datetime                   null,";
        tableSql = tableSql + " Version             varchar(80)                null,";
        tableSql = tableSql + " Description         varchar(160)               null,";
        tableSql = tableSql + " LastUpdate          datetime                   null,";
        tableSql = tableSql + " Creation            datetime                   null,";
        // The primary key is the composite pair (ShopId, ImportId), so uniqueness is enforced per
        // pair rather than on ShopId alone.
        tableSql = tableSql + " constraint PK_SHOP_SHOPIMPORT primary key (ShopId,ImportId)";
        tableSql = tableSql + " )";

        // On MS SQL Server the statement gets only a trailing space and no semicolon terminator.
        tableSql = tableSql + " ";

        // The statement goes to TSqlDbNamedFactory.write together with a new empty list. Only
        // ESqlDbException is handled here.
        try {
          TSqlDbNamedFactory.write(locDbRes, tableSql, new ArrayList<>(), "", false);
        } catch (ESqlDbException ex) {
          // The stack trace is printed, and the failure is then rethrown as a DbUpdateException
          // that names the table and keeps the original exception as its cause. The method stops
          // at this point, so neither the foreign key nor ShopOrder is attempted.
          ex.printStackTrace();
          throw new DbUpdateException("Błąd podczas tworzenia tabeli: ShopImport",
              ex);
        }
      }

      // Postgre SQL
      if (locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {

        // The PostgreSQL variant uses timestamp for the date columns and integer for ShopId.
        tableSql = tableSql + " create table ShopImport (";
        // In PostgreSQL, serial makes ImportId an auto-incrementing integer, and unique makes it
        // unique on its own, in addition to its part in the composite primary key.
        tableSql = tableSql + " ImportId            serial unique,";
        tableSql = tableSql + " ShopId              integer                    not null,";
        tableSql = tableSql + " ImportType          smallint                   not null,";
        tableSql = tableSql + " DayDate             timestamp                  null,";
        tableSql = tableSql + " ImportDate          timestamp                  null,";
        tableSql = tableSql + " ExportDate          timestamp                  null,";
        tableSql = tableSql + " Version             varchar(80)                null,";
        tableSql = tableSql + " Description         varchar(160)               null,";
        tableSql = tableSql + " LastUpdate          timestamp                  null,";
        tableSql = tableSql + " Creation            timestamp                  null,";
        // The PostgreSQL variant declares the same composite key name and column order as the MS
        // SQL Server one.
        tableSql = tableSql + " constraint PK_SHOP_SHOPIMPORT primary key (ShopId,ImportId)";
        tableSql = tableSql + " )";

        // Only the PostgreSQL statement ends with a semicolon.
        tableSql = tableSql + " ;";

        try {
          // This write is handled the same way as the MS SQL Server one: a failure is printed and
          // rethrown as a DbUpdateException.
          TSqlDbNamedFactory.write(locDbRes, tableSql, new ArrayList<>(), "", false);
        } catch (ESqlDbException ex) {
          ex.printStackTrace();
          throw new DbUpdateException("Błąd podczas tworzenia tabeli: ShopImport",
              ex);
        }
      }
    }
    // This second existence test sits outside the creation block. It therefore covers both a table
    // created just above and one that existed before but lacks the key. It also keeps the key step
    // from running when no supported engine created the table.
    if (isTableExists("ShopImport")) {
      // The key is added only if a foreign key with this exact name is not reported on ShopImport.
      // Running the update again therefore leaves an existing key alone.
      if (!isForeignKeyExists("ShopImport", "FK_SHOPIMPORT_REFERENCE_SHOP"))
        try {
          // The key links the ShopId column of ShopImport to the Shop table, under the fixed name
          // FK_SHOPIMPORT_REFERENCE_SHOP.
          addForeignKey("ShopImport", new String[] {"ShopId"}, "FK_SHOPIMPORT_REFERENCE_SHOP", "Shop");
        } catch (ESqlDbException ex) {
          // A failure to add the key is printed, then rethrown with a message naming the key,
          // before ShopOrder is touched.
          ex.printStackTrace();
          throw new DbUpdateException("Błąd podczas dodawania klucza obcego: FK_SHOPIMPORT_REFERENCE_SHOP",
              ex);
        }
    }

    // ShopOrder
    if (!isTableExists("ShopOrder")) {

      // The ShopOrder step repeats the ShopImport pattern: a statement for one engine is built
      // from an empty string, and other engines write nothing.
      String tableSql = "";

      // MS Sql Server
      if (locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {

        // Each fragment is padded with trailing spaces. Concatenation keeps the tokens apart, and
        // the extra spaces do not change the SQL.
        tableSql = tableSql + " create table ShopOrder (                                 ";
        // On MS SQL Server, OrderId is an identity column generated by the server.
        tableSql = tableSql + " OrderId             numeric(9)                 identity, ";
        tableSql = tableSql + " ShopId              numeric(9)                 not null, ";
        tableSql = tableSql + " OrderType           smallint                   not null, ";
        tableSql = tableSql + " StartDate           datetime                   null,     ";
        tableSql = tableSql + " EndDate             datetime                   null,     ";
        tableSql = tableSql + " OrderDate           datetime                   null,     ";
        // SentStatus and ReceiveStatus are nullable smallint columns, so a new order row may leave
        // both unset.
        tableSql = tableSql + " SentStatus          smallint                   null,     ";
        tableSql = tableSql + " ReceiveStatus       smallint                   null,     ";
        tableSql = tableSql + " Description         varchar(160)               null,     ";
        tableSql = tableSql + " LastUpdate          datetime                   null,     ";
        tableSql = tableSql + " Creation            datetime                   null,     ";
        // The primary key is the composite pair (ShopId, OrderId), following ShopImport's (ShopId,
        // ImportId).
        tableSql = tableSql + " constraint PK_SHOP_SHOPORDER primary key (ShopId,OrderId)";
        tableSql = tableSql + " )                                                        ";

        // The MS SQL Server statement ends with padding only, with no terminator.
        tableSql = tableSql + "                                                          ";

        // A write failure is printed and rethrown as a DbUpdateException naming ShopOrder, which
        // leaves its foreign key step unrun.
        try {
          TSqlDbNamedFactory.write(locDbRes, tableSql, new ArrayList<>(), "", false);
        } catch (ESqlDbException ex) {
          ex.printStackTrace();
          throw new DbUpdateException("Błąd podczas tworzenia tabeli: ShopOrder",
              ex);
        }
      }

      // Postgre SQL
      if (locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {

        // The PostgreSQL variant uses integer for ShopId and timestamp for the date columns.
        tableSql = tableSql + " create table ShopOrder (                                 ";
        // serial unique makes OrderId auto-incrementing and unique on its own, as with ImportId.
        tableSql = tableSql + " OrderId             serial unique,                       ";
        tableSql = tableSql + " ShopId              integer                    not null, ";
        tableSql = tableSql + " OrderType           smallint                   not null, ";
        tableSql = tableSql + " StartDate           timestamp                  null,     ";
        tableSql = tableSql + " EndDate             timestamp                  null,     ";
        tableSql = tableSql + " OrderDate           timestamp                  null,     ";
        tableSql = tableSql + " SentStatus          smallint                   null,     ";
        tableSql = tableSql + " ReceiveStatus       smallint                   null,     ";
        tableSql = tableSql + " Description         varchar(160)               null,     ";
        tableSql = tableSql + " LastUpdate          timestamp                  null,     ";
        tableSql = tableSql + " Creation            timestamp                  null,     ";
        tableSql = tableSql + " constraint PK_SHOP_SHOPORDER primary key (ShopId,OrderId)";
        tableSql = tableSql + " )                                                        ";

        // The semicolon terminator is appended only in the PostgreSQL branch.
        tableSql = tableSql + " ;                                                        ";

        // This write is handled like the MS SQL Server one: a failure is printed and rethrown with
        // the table name.
        try {
          TSqlDbNamedFactory.write(locDbRes, tableSql, new ArrayList<>(), "", false);
        } catch (ESqlDbException ex) {
          ex.printStackTrace();
          throw new DbUpdateException("Błąd podczas tworzenia tabeli: ShopOrder",
              ex);
        }
      }
    }
    // The table is checked again after the creation attempt, so a ShopOrder that already existed
    // without its key also gets the key. If no supported engine created the table, the step is
    // skipped.
    if (isTableExists("ShopOrder")) {
      // The key is added only when this exact name is not already reported on ShopOrder, which
      // makes a repeated run a no-op here.
      if (!isForeignKeyExists("ShopOrder", "FK_SHOPORDER_REFERENCE_SHOP"))
        try {
          // The key links ShopOrder.ShopId to the Shop table under the name
          // FK_SHOPORDER_REFERENCE_SHOP.
          addForeignKey("ShopOrder", new String[] {"ShopId"}, "FK_SHOPORDER_REFERENCE_SHOP", "Shop");
        } catch (ESqlDbException ex) {
          // This is the last step of the update. A failure here is printed and rethrown with the
          // key's name, after both tables and the ShopImport key have already been handled.
          ex.printStackTrace();
          throw new DbUpdateException("Błąd podczas dodawania klucza obcego: FK_SHOPORDER_REFERENCE_SHOP",
              ex);
        }
    }

  }

  //---------------------------------------------------------------------------
}
