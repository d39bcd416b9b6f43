package pl.com.galnolix.kk20db.updates;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;

/**
 * One step in a sequence of schema versions. It reports its version label, tests whether the live
 * schema matches that version, and applies the single change it owns. The class is
 * package-private, so only code in the updates package can create it.
 */
class DbVersion_2_0_039_1 extends ADbVersion {

  /**
   * Hands the database resource, the event journal and the component id straight to ADbVersion.
   * This class keeps no state of its own, so everything the two schema methods touch comes through
   * the base class.
   */
  DbVersion_2_0_039_1(ISqlDbResource aDbResource, IEventJournal aLogJournal, String aEventJournalComponentId) {
    super(aDbResource, aLogJournal, aEventJournalComponentId);
  }

  /**
   * Fixed label identifying this step. Nothing else in the class is derived from it; the checks
   * below are written out by hand rather than computed from this value.
   */
  @Override
  public String getVersion() {
    return "2.0.039.1";
  }

  @Override
  public String getDescription() {
    return "";
  }

  /**
   * Answers true only when every check below holds. Each check is an early return, so the first
   * missing table, the first missing column, or the first column or table that must be absent ends
   * the scan with false, and later checks never run. Failures inside the helpers surface as
   * DbUpdateException, since nothing here catches them. The answer is the conjunction of all
   * checks, so reordering the blocks changes which probe fails first but not the result, as long
   * as no probe throws.
   */
  @Override
  public boolean isDatabaseCompatibleWithVersion() throws DbUpdateException {
    /* ----  Tariff ---*/
    if (!isTableExists("Tariff")) {
      // A missing table returns here, before any of its column probes run. Each block's column
      // checks therefore only run against a table already known to exist.
      return false;
    }
    // isColumnExists receives only a table name and a column name, so every check in this method
    // covers names, never types, sizes or nullability. Tariff needs eleven columns: its id,
    // ShopGroupId, Name, IsActive, TariffType, the start and end pair, Priority, Description, and
    // the Creation/LastUpdate pair.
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
    /* ---- TariffProducts ----*/
    if (!isTableExists("TariffProducts")) {
      return false;
    }
    // TariffProducts needs TariffId and ProductId together with BuyPrice, SellPrice and the
    // Creation/LastUpdate pair; all six are required.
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
    /* ---- TariffShopGroups ----*/
    if (!isTableExists("TariffShopGroups")) {
      return false;
    }
    // TariffShopGroups and TariffShops, in the next block, share one shape: a GroupId or ShopId,
    // the TariffId, IsActive and the Creation/LastUpdate pair.
    if (!isColumnExists("TariffShopGroups", "GroupId")) {
      return false;
    }
    if (!isColumnExists("TariffShopGroups", "TariffId")) {
      return false;
    }
    if (!isColumnExists("TariffShopGroups", "IsActive")) {
      return false;
    }
    if (!isColumnExists("TariffShopGroups", "Creation")) {
      return false;
    }
    if (!isColumnExists("TariffShopGroups", "LastUpdate")) {
      return false;
    }
    /* ---- TariffShops ----*/
    if (!isTableExists("TariffShops")) {
      return false;
    }
    if (!isColumnExists("TariffShops", "ShopId")) {
      return false;
    }
    if (!isColumnExists("TariffShops", "TariffId")) {
      return false;
    }
    if (!isColumnExists("TariffShops", "IsActive")) {
      return false;
    }
    if (!isColumnExists("TariffShops", "Creation")) {
      return false;
    }
    if (!isColumnExists("TariffShops", "LastUpdate")) {
      return false;
    }
    /* ---- Shop ----*/
    if (!isTableExists("Shop")) {
      return false;
    }
    // Shop needs eighteen columns, including the Identyfikator* and Czas* columns and SerialNo and
    // CustomerId. For example, a Shop table with all of them except CzasPotwEksportuKK stops the
    // whole check at that probe, with false.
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
    if (!isColumnExists("Shop", "SerialNo")) {
      return false;
    }
    if (!isColumnExists("Shop", "CustomerId")) {
      return false;
    }
    /* ---- ShopCategory ----*/
    if (!isTableExists("ShopCategory")) {
      return false;
    }
    // ShopCategory, CustomerCategory and Category (further down) all require the same five
    // columns: CategoryId, Name, ExternalId and the Creation/LastUpdate pair.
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
    /* ---- ShopCategoryValue ----*/
    if (!isTableExists("ShopCategoryValue")) {
      return false;
    }
    // Unlike ShopCategory, ShopCategoryValue has no Creation/LastUpdate pair in this list; only
    // the seven columns probed here are required.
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
    if (!isColumnExists("ShopCategoryValue", "Position")) {
      return false;
    }
    /* ---- ShopGroup ----*/
    if (!isTableExists("ShopGroup")) {
      return false;
    }
    // ShopGroup is the longest block. Besides the id, IsActive, Name, GroupType, GroupLevel,
    // ExternalId and the timestamps, it requires the Allow* add, edit and import switches, the
    // *MaxPercent limits, the PricePolicyOnShop* columns and the central and shop import modes. A
    // table lacking only one of them, such as ProductsWithWeightBarcodeShopImportMode, still makes
    // the method return false at that probe.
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
    if (!isColumnExists("ShopGroup", "AllowSupplierAddOnShop")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "AllowReceiverAddOnShop")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "AllowProducerAddOnShop")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "AllowOrdinaryClientAddOnShop")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "AllowShopInChainAddOnShop")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "AllowSupplierEditOnShop")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "AllowReceiverEditOnShop")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "AllowProducerEditOnShop")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "AllowOrdinaryClientEditOnShop")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "AllowShopInChainEditOnShop")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "AllowProductWithStandardBarcodeAddOnShop")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "AllowProductWithOwnBarcodeAddOnShop")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "AllowProductWithWeightBarcodeAddOnShop")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "AllowProductWithStandardBarcodeEditOnShop")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "AllowProductWithOwnBarcodeEditOnShop")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "AllowProductWithWeightBarcodeEditOnShop")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "AllowProductWithStandardBarcodeEditSellPriceOnShop")) {
      return false;
    }
    // Each AllowProductWith...EditSellPriceOnShop or ...EditBuyPriceOnShop column is probed next
    // to its matching ...MaxPercent column. Both must exist; one does not stand in for the other.
    if (!isColumnExists("ShopGroup", "ProductWithStandardBarcodeSellPriceMaxPercent")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "AllowProductWithOwnBarcodeEditSellPriceOnShop")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "ProductWithOwnBarcodeSellPriceMaxPercent")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "AllowProductWithWeightBarcodeEditSellPriceOnShop")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "ProductWithWeightBarcodeSellPriceMaxPercent")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "AllowProductWithStandardBarcodeEditBuyPriceOnShop")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "ProductWithStandardBarcodeBuyPriceMaxPercent")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "AllowProductWithOwnBarcodeEditBuyPriceOnShop")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "ProductWithOwnBarcodeBuyPriceMaxPercent")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "AllowProductWithWeightBarcodeEditBuyPriceOnShop")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "ProductWithWeightBarcodeBuyPriceMaxPercent")) {
      return false;
    }
    // Five PricePolicyOnShop columns follow, and two of them, the BuyPrice and BuyContract
    // variants, have their own MaxPercent companions.
    if (!isColumnExists("ShopGroup", "PricePolicyOnShopSellPrice")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "PricePolicyOnShopBuyPrice")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "PricePolicyOnShopBuyPriceMaxPercent")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "PricePolicyOnShopBuyContract")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "PricePolicyOnShopBuyContractMaxPercent")) {
      return false;
    }
    // Six import-mode columns: three Central and three Shop, one for each barcode kind (Standard,
    // Own, Weight).
    if (!isColumnExists("ShopGroup", "ProductsWithStandardBarcodeCentralImportMode")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "ProductsWithOwnBarcodeCentralImportMode")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "ProductsWithWeightBarcodeCentralImportMode")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "ProductsWithStandardBarcodeShopImportMode")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "ProductsWithOwnBarcodeShopImportMode")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "ProductsWithWeightBarcodeShopImportMode")) {
      return false;
    }
    // Ten import permission columns: the five party kinds (Supplier, Receiver, Producer,
    // OrdinaryClient, ShopInChain), once with the Central suffix and once with the Shop suffix.
    if (!isColumnExists("ShopGroup", "AllowSupplierImportCentral")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "AllowReceiverImportCentral")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "AllowProducerImportCentral")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "AllowOrdinaryClientImportCentral")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "AllowShopInChainImportCentral")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "AllowSupplierImportShop")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "AllowReceiverImportShop")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "AllowProducerImportShop")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "AllowOrdinaryClientImportShop")) {
      return false;
    }
    if (!isColumnExists("ShopGroup", "AllowShopInChainImportShop")) {
      return false;
    }
    /* ---- Shop used fields ----*/
    if (!isTableExists("ShopCategoryValues")) {
      return false;
    }
    // ShopCategoryValues needs only the ShopId/CategoryValueId pair; no timestamps are checked for
    // it.
    if (!isColumnExists("ShopCategoryValues", "ShopId")) {
      return false;
    }
    if (!isColumnExists("ShopCategoryValues", "CategoryValueId")) {
      return false;
    }
    /* ---- CustomerCategory ----*/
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
    /* ---- CustomerCategoryValue ----*/
    if (!isTableExists("CustomerCategoryValue")) {
      return false;
    }
    // CustomerCategoryValue is checked for the same seven columns as ShopCategoryValue.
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
    if (!isColumnExists("CustomerCategoryValue", "Position")) {
      return false;
    }
    /* ---- CustomerCategoryValue used fields ----*/
    if (!isTableExists("CustomerCategoryValues")) {
      return false;
    }
    // CustomerCategoryValues mirrors ShopCategoryValues, with CustomerId in place of ShopId.
    if (!isColumnExists("CustomerCategoryValues", "CustomerId")) {
      return false;
    }
    if (!isColumnExists("CustomerCategoryValues", "CategoryValueId")) {
      return false;
    }
    /* ---- Barcode ----*/
    if (!isTableExists("Barcode")) {
      return false;
    }
    // Barcode is checked for Code, ProductId, IsDefault, Multiplier, ProductName and PriceLevel.
    // No ExternalId or timestamp column is required for it.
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
    /* ---- BarcodeFormat ----*/
    if (!isTableExists("BarcodeFormat")) {
      return false;
    }
    // BarcodeFormat needs twelve columns, running from BarcodeFormatId through Prefix,
    // NumberLength, PluGroupIdentifier, PriceVerifier and the two Weighed* columns to ExternalId
    // and the timestamps.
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
    /* ---- Category ----*/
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
    /* ---- CategoryValue ----*/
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
    // CategoryValue also needs NodeValue, which the shop and customer variants do not, making
    // eight columns in all.
    if (!isColumnExists("CategoryValue", "NodeValue")) {
      return false;
    }
    if (!isColumnExists("CategoryValue", "Position")) {
      return false;
    }
    /* ---- Config ----*/
    if (!isTableExists("Config")) {
      return false;
    }
    // Config, OperatorConfig and ProfileConfig share ParamGroup, ParamName, Ordinal, ParamValue
    // and LastUpdate. The other two add an owner id (OperatorId or ProfileId), and none of the
    // three needs Creation.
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
    /* ---- Currency ----*/
    if (!isTableExists("Currency")) {
      return false;
    }
    // Currency needs ten columns, including Code, Rate, IsPayoutAllowed and IsDefault alongside
    // the usual id, IsActive, Name, ExternalId and timestamps.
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
    /* ---- Customer ----*/
    if (!isTableExists("Customer")) {
      return false;
    }
    // Customer requires 28 columns. Among them are a column named Customer, the Producer,
    // Supplier, Receiver and Shop columns, ProdArtCount, and LoyaltyPoints, Rebate, BirthDate and
    // Desc1.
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
    if (!isColumnExists("Customer", "Shop")) {
      return false;
    }
    if (!isColumnExists("Customer", "ProdArtCount")) {
      return false;
    }
    if (!isColumnExists("Customer", "Code")) {
      return false;
    }
    if (!isColumnExists("Customer", "LoyaltyPoints")) {
      return false;
    }
    if (!isColumnExists("Customer", "Rebate")) {
      return false;
    }
    if (!isColumnExists("Customer", "BirthDate")) {
      return false;
    }
    if (!isColumnExists("Customer", "Desc1")) {
      return false;
    }
    /* ---- CustomerCard ----*/
    if (!isTableExists("CustomerCard")) {
      return false;
    }
    // CustomerCard needs seven columns, including CardCode, IsSuspended and the
    // ValidFrom/ValidUntil pair. No Creation/LastUpdate pair is required for it.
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
    /* ---- DiscountLevel ----*/
    if (!isTableExists("DiscountLevel")) {
      return false;
    }
    // DiscountLevel needs LevelNumber, DiscountRate, IsActive and the timestamp pair. A column
    // named LevelNumber is also required on Customer above.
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
    /* ---- LastUpdate ----*/
    if (!isTableExists("LastUpdate")) {
      return false;
    }
    // This block probes a table named LastUpdate, which is separate from the many LastUpdate
    // columns checked elsewhere. It needs UpdateName and UpdateTime, and LastUpdateNotes below
    // pairs UpdateName with UpdateValue.
    if (!isColumnExists("LastUpdate", "UpdateName")) {
      return false;
    }
    if (!isColumnExists("LastUpdate", "UpdateTime")) {
      return false;
    }
    /* ---- LastUpdateNotes ----*/
    if (!isTableExists("LastUpdateNotes")) {
      return false;
    }
    if (!isColumnExists("LastUpdateNotes", "UpdateName")) {
      return false;
    }
    if (!isColumnExists("LastUpdateNotes", "UpdateValue")) {
      return false;
    }
    /* ---- Operator ----*/
    if (!isTableExists("Operator")) {
      return false;
    }
    // The Operator block mixes presence and absence tests, so it passes only when the required
    // columns exist and the listed columns are gone.
    if (!isColumnExists("Operator", "OperatorId")) {
      return false;
    }
    if (!isColumnExists("Operator", "ProfileId")) {
      return false;
    }
    // This test is inverted: Operator must not have PosId. A database that still carries this
    // column is reported incompatible even if every required column exists. The same holds below
    // for Number, CashLimit, IsOffLine, PrepaidUser and PrepaidPassword.
    if (isColumnExists("Operator", "PosId")) {
      return false;
    }
    if (!isColumnExists("Operator", "IsActive")) {
      return false;
    }
    // Number must be absent from Operator, while the Shop block above requires a Number column.
    // Each probe is scoped to its own table.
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
    // CashLimit must be absent, while Password and LoginName around it must be present.
    if (isColumnExists("Operator", "CashLimit")) {
      return false;
    }
    if (!isColumnExists("Operator", "Password")) {
      return false;
    }
    if (!isColumnExists("Operator", "LoginName")) {
      return false;
    }
    // IsOffLine, PrepaidUser and PrepaidPassword form a run of three absence checks.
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
    /* ---- OperatorConfig ----*/
    if (!isTableExists("OperatorConfig")) {
      return false;
    }
    // OperatorConfig repeats the Config columns with OperatorId in front.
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
    /* ---- OperatorProfile ----*/
    if (!isTableExists("OperatorProfile")) {
      return false;
    }
    // OperatorProfile needs ProfileId, IsActive, Name and the timestamps.
    if (!isColumnExists("OperatorProfile", "ProfileId")) {
      return false;
    }
    // Type must be absent from OperatorProfile, even though PaymentForm and ProductImages below
    // require a column with that same name.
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
    /* ---- PaymentForm ----*/
    if (!isTableExists("PaymentForm")) {
      return false;
    }
    // PaymentForm needs nine columns, among them Type, CardPaymentService and IsChangeAllowed.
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
    /* ---- Product ----*/
    if (!isTableExists("Product")) {
      return false;
    }
    // Product carries the most engine-dependent rules. Its plain presence checks come first, then
    // the Index, Idx, ArtId and ProductArt tests, whose outcome depends on getEngineType.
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
    // Price1 through Price5 are each probed separately; all five must exist.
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
    if (!isColumnExists("Product", "Price5")) {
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
    // Index is forbidden only on engines other than MS SQL Server. On MS SQL Server its presence
    // is never examined, while Idx, checked next, is required on every engine.
    if ((locDbRes.getEngineType() != ISqlDatabase.SqlEngineType.MS_SQL_SERVER)) {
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
    if (!isColumnExists("Product", "ProdUcerId")) {
      return false;
    }
    // ArtId is required only when the engine is not MS SQL Server.
    if ((locDbRes.getEngineType() != ISqlDatabase.SqlEngineType.MS_SQL_SERVER)) {
      if (!isColumnExists("Product", "ArtId")) {
        return false;
      }
    }
    // On MS SQL Server the ProductArt table must be absent; on other engines it is not checked.
    // Example: on PostgreSQL, a Product table with Idx and ArtId and without Index passes these
    // three branches. On MS SQL Server the same database passes them only if no ProductArt table
    // exists, whatever Index or ArtId hold.
    if ((locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)) {
      if (isTableExists("ProductArt")) {
        return false;
      }
    }
     if (!isColumnExists("Product", "CategoryGroupId")) {
      return false;
    }
    if (!isColumnExists("Product", "ArticleType")) {
      return false;
    }
    if (!isColumnExists("Product", "ProdArtCount")) {
      return false;
    }
    // PriceMin is the one column updateDatabaseToVersion adds. A database that fails only here
    // becomes compatible once that update succeeds.
    if (!isColumnExists("Product", "PriceMin")) {
      return false;
    }
    // The table ShopGroupProduct must not exist. If it is present, the check fails regardless of
    // its columns.
    if (isTableExists("ShopGroupProduct")) {
      return false;
    }
     /* ---- ProductCategoryValue used fields ----*/
    if (!isTableExists("ProductCategoryValue")) {
      return false;
    }
    // ProductCategoryValue needs only the ProductId/CategoryValueId pair.
    if (!isColumnExists("ProductCategoryValue", "ProductId")) {
      return false;
    }
    if (!isColumnExists("ProductCategoryValue", "CategoryValueId")) {
      return false;
    }
    /* ---- ProductGroup ----*/
    if (!isTableExists("ProductGroup")) {
      return false;
    }
    // ProductGroup needs eleven columns, including CustomerAge, QuantityRequired and
    // WeightRequired, which the Product block also requires.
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
    /* ---- ProductGroupTree ----*/
    if (!isTableExists("ProductGroupTree")) {
      return false;
    }
    // ProductGroupTree needs only the GroupId/ChildGroupId pair.
    if (!isColumnExists("ProductGroupTree", "GroupId")) {
      return false;
    }
    if (!isColumnExists("ProductGroupTree", "ChildGroupId")) {
      return false;
    }
    /* ---- ProductImages ----*/
    if (!isTableExists("ProductImages")) {
      return false;
    }
    // ProductImages needs six columns, including the RelationId/RelationType pair. No timestamps
    // are required for it.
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
    /* ---- ProfileConfig ----*/
    if (!isTableExists("ProfileConfig")) {
      return false;
    }
    // ProfileConfig repeats the Config columns with ProfileId in front.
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
    /* ---- StructureVersion ----*/
    if (!isTableExists("StructureVersion")) {
      return false;
    }
    // StructureVersion needs the Version and Status columns.
    if (!isColumnExists("StructureVersion", "Version")) {
      return false;
    }
    if (!isColumnExists("StructureVersion", "Status")) {
      return false;
    }
    /* ---- UnitName ----*/
    if (!isTableExists("UnitName")) {
      return false;
    }
    // UnitName needs seven columns; Precission is probed exactly as spelled here.
    if (!isColumnExists("UnitName", "UnitNameId")) {
      return false;
    }
    if (!isColumnExists("UnitName", "IsActive")) {
      return false;
    }
    if (!isColumnExists("UnitName", "Name")) {
      return false;
    }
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
    /* ---- VatRate ----*/
    if (!isTableExists("VatRate")) {
      return false;
    }
    // VatRate needs six columns: its id, IsActive, Value, ExternalId and the timestamps.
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
    /* ---- NewProductsMapping  ----*/
    if (!isTableExists("NewProductsMapping")) {
      return false;
    }
    // NewProductsMapping and NewCustomersMapping both pair ShopId with a shop-side id and a
    // central-side id, three columns each.
    if (!isColumnExists("NewProductsMapping", "ShopId")) {
      return false;
    }
    if (!isColumnExists("NewProductsMapping", "ShopProductId")) {
      return false;
    }
    if (!isColumnExists("NewProductsMapping", "CentralProductId")) {
      return false;
    }
    /* ---- NewCustomersMapping  ----*/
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
    /* ---- Contract  ----*/
    if (!isTableExists("Contract")) {
      return false;
    }
    // Contract needs fourteen columns. Its shape parallels Tariff, but it has CustomerId where
    // Tariff has ShopGroupId, and Desc1 to Desc4 where Tariff has Description.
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
    /* ---- ContractProducts  ----*/
    if (!isTableExists("ContractProducts")) {
      return false;
    }
    // ContractProducts needs a single Price column, where TariffProducts needs the
    // BuyPrice/SellPrice pair.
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
    /* ---- ContractShopGroups ----*/
    if (!isTableExists("ContractShopGroups")) {
      return false;
    }
    // ContractShopGroups and ContractShops mirror the two tariff link tables, with ContractId in
    // place of TariffId.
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
    /* ---- ContractShops ---*/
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
    /* ---- CategoryGroup  ----*/
    if (!isTableExists("CategoryGroup")) {
      return false;
    }
    // CategoryGroup needs nine columns. The BarcodeFormat here is a column name, probed
    // independently of the BarcodeFormat table checked earlier.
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
    /* ---- CategoryGroupValues ---*/
    if (!isTableExists("CategoryGroupValues")) {
      return false;
    }
    // CategoryGroupValues needs CategoryGroupId, CategoryId and Position.
    if (!isColumnExists("CategoryGroupValues", "CategoryGroupId")) {
      return false;
    }
    if (!isColumnExists("CategoryGroupValues", "CategoryId")) {
      return false;
    }
    if (!isColumnExists("CategoryGroupValues", "Position")) {
      return false;
    }
    
    /* ---- ProductState  ----*/
    if (!isTableExists("ProductState")) {
      return false;
    }
    // ProductState, the last block, needs ShopId, ProductId, State and StateDate.
    if (!isColumnExists("ProductState", "ShopId")) {
      return false;
    }
    if (!isColumnExists("ProductState", "ProductId")) {
      return false;
    }
    if (!isColumnExists("ProductState", "State")) {
      return false;
    }
     if (!isColumnExists("ProductState", "StateDate")) {
      return false;
    }


    // This return is reached only when every presence check and every absence check above has
    // passed.
    return true;
  }

  /**
   * Applies the one change this step owns. It does not create any other table or column the
   * compatibility check requires, and it does not rerun the check, so
   * isDatabaseCompatibleWithVersion can still return false afterwards for reasons outside this
   * method. A failure inside isColumnExists propagates as DbUpdateException, but a failure of the
   * write does not.
   */
  @Override
  public void updateDatabaseToVersion() throws DbUpdateException {
    // This guard makes the step repeatable: when PriceMin already exists nothing is written, so
    // running the update twice issues at most one ALTER.
    if (!isColumnExists("Product", "PriceMin")) {
      String sqlCreateRightTable = "";
      // Both handled engines get the same ALTER TABLE text, which adds a nullable decimal(14,2)
      // column. That type holds up to 14 digits, two of them after the point, for example
      // 123456789012.34. The engine is read through getDbResource() here, while the write below
      // goes through locDbRes.
      if (getDbResource().getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
        sqlCreateRightTable = "ALTER TABLE Product ADD PriceMin decimal(14,2) NULL ";
      } else if (getDbResource().getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {
        sqlCreateRightTable = "ALTER TABLE Product ADD PriceMin decimal(14,2) NULL ";
      } 
      try {
        // The statement text has no placeholders, and an empty list is passed in the argument slot
        // next to it.
        TSqlDbNamedFactory.write(locDbRes, sqlCreateRightTable, new ArrayList<>(), "", false);
      } catch (ESqlDbException ex) {
        // A failed ALTER stops here. The stack trace goes to standard error, a SEVERE entry with
        // the exception message goes to locLog, and the method then returns normally, so callers
        // receive no DbUpdateException for this failure.
        ex.printStackTrace();
        locLog.logEvent(Level.SEVERE, "Aktualizacja bazy danych: b\u0142\u0105d podczas dodawania kolumny " + ex.getMessage());
      }
    }
  }
}
