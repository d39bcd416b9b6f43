package pl.com.galnolix.kk20db.updates;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;

/**
 * Extends ADbVersion and overrides the version identity, the compatibility test and the update
 * action. The database resource, the event journal and the table and column probes used below are
 * not declared here, so they come from the base class.
 */
class DbVersion_2_0_039_2 extends ADbVersion {

    /**
     * Passes all three arguments unchanged to ADbVersion. The class declares no fields, so every
     * later call works only through what the base class keeps.
     */
    DbVersion_2_0_039_2(ISqlDbResource dbres, IEventJournal eventJournal, String versionString) {
        super(dbres, eventJournal, versionString);
    }

    @Override
    public String getVersion() {
        return "2.0.039.2";
    }

    @Override
    public String getDescription() {
        return "";
    }

    /**
     * Returns true only if every probe below agrees with the expected structure. Most probes
     * require a table or column to exist. A few require one to be absent: six Operator columns,
     * OperatorProfile.Type and the ShopGroupProduct table. Three probes around Product and
     * ProductArt depend on the engine type. The first probe that disagrees returns false at once,
     * so later probes never run and the caller is not told which one failed. Nothing here catches
     * exceptions, so a DbUpdateException thrown while probing reaches the caller instead of a
     * result.
     */
    @Override
    public boolean isDatabaseCompatibleWithVersion() throws DbUpdateException {
        // Both variables are reused for every probe. Each column probe reads the tname assigned
        // most recently above it, so a column block moved under another table header would
        // silently test the wrong table.
        String tname, cname;

        // Tariff must exist with all eleven columns from TariffId to LastUpdate. A missing table
        // returns false before any of its columns are probed, and the same table-first order holds
        // for every block below.
        tname = "Tariff";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "TariffId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ShopGroupId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Name";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "IsActive";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "TariffType";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "TariffStart";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "TariffEnd";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Priority";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Description";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Creation";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "LastUpdate";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // TariffProducts needs six columns: both keys, BuyPrice, SellPrice and the Creation and
        // LastUpdate pair that most tables in this list also carry.
        tname = "TariffProducts";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "TariffId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ProductId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "BuyPrice";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "SellPrice";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Creation";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "LastUpdate";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // TariffShopGroups and the TariffShops block below have the same five-column shape,
        // differing only in GroupId versus ShopId as the first key.
        tname = "TariffShopGroups";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "GroupId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "TariffId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "IsActive";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Creation";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "LastUpdate";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // Same shape as TariffShopGroups, keyed by ShopId instead of GroupId.
        tname = "TariffShops";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "ShopId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "TariffId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "IsActive";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Creation";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "LastUpdate";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // Shop must have all eighteen columns probed here. Every name, including the import and
        // export time columns, is passed exactly as written, so a schema column with different
        // spelling counts as missing.
        tname = "Shop";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "ShopId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Name";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ShortName";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Nip";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Number";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "IsActive";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "GroupId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "IdentyfikatorTowaru";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "IdentyfikatorKontrahenta";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "CzasImportuSprzedazy";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "CzasImportuDostaw";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "CzasImportuKK";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "CzasEksportuKK";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "CzasPotwEksportuKK";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Creation";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "LastUpdate";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        // SerialNo and CustomerId are probed after Creation and LastUpdate. The order only decides
        // which missing column ends the check first; it never changes the result.
        cname = "SerialNo";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "CustomerId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // ShopCategory needs five columns. Its value table below is probed with the same seven
        // columns as CustomerCategoryValue further down, so the two category families share one
        // layout here.
        tname = "ShopCategory";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "CategoryId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Name";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ExternalId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Creation";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "LastUpdate";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // Seven columns, including ParentCategoryValueId and Position. CategoryValue further down
        // probes the same seven plus NodeValue.
        tname = "ShopCategoryValue";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "CategoryValueId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ParentCategoryValueId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "NodeType";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "CategoryId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Name";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ExternalId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Position";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // The largest block: ShopGroup must hold 57 columns, from GroupId through the last of the
        // Allow...ImportShop flags. Any one of them missing is enough to return false.
        tname = "ShopGroup";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "GroupId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "IsActive";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Name";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "GroupType";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "GroupLevel";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ExternalId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Creation";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "LastUpdate";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        // The Add and Edit permission columns come in runs of five, one each for Supplier,
        // Receiver, Producer, OrdinaryClient and ShopInChain, and each run is probed in that
        // order.
        cname = "AllowSupplierAddOnShop";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "AllowReceiverAddOnShop";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "AllowProducerAddOnShop";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "AllowOrdinaryClientAddOnShop";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "AllowShopInChainAddOnShop";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "AllowSupplierEditOnShop";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "AllowReceiverEditOnShop";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "AllowProducerEditOnShop";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "AllowOrdinaryClientEditOnShop";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "AllowShopInChainEditOnShop";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        // Product permission columns follow in runs of three, one per barcode kind: Standard, Own
        // and Weight.
        cname = "AllowProductWithStandardBarcodeAddOnShop";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "AllowProductWithOwnBarcodeAddOnShop";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "AllowProductWithWeightBarcodeAddOnShop";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "AllowProductWithStandardBarcodeEditOnShop";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "AllowProductWithOwnBarcodeEditOnShop";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "AllowProductWithWeightBarcodeEditOnShop";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        // For each barcode kind an Allow...EditSellPriceOnShop column is followed directly by its
        // ...SellPriceMaxPercent column. The buy-price run below repeats the same pairing.
        cname = "AllowProductWithStandardBarcodeEditSellPriceOnShop";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ProductWithStandardBarcodeSellPriceMaxPercent";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "AllowProductWithOwnBarcodeEditSellPriceOnShop";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ProductWithOwnBarcodeSellPriceMaxPercent";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "AllowProductWithWeightBarcodeEditSellPriceOnShop";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ProductWithWeightBarcodeSellPriceMaxPercent";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "AllowProductWithStandardBarcodeEditBuyPriceOnShop";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ProductWithStandardBarcodeBuyPriceMaxPercent";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "AllowProductWithOwnBarcodeEditBuyPriceOnShop";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ProductWithOwnBarcodeBuyPriceMaxPercent";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "AllowProductWithWeightBarcodeEditBuyPriceOnShop";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ProductWithWeightBarcodeBuyPriceMaxPercent";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        // Five PricePolicyOnShop columns: the sell-price and buy-price ones, the buy-contract one
        // and a MaxPercent column after each buy entry.
        cname = "PricePolicyOnShopSellPrice";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "PricePolicyOnShopBuyPrice";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "PricePolicyOnShopBuyPriceMaxPercent";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "PricePolicyOnShopBuyContract";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "PricePolicyOnShopBuyContractMaxPercent";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        // Six import-mode columns: Central and Shop variants for each of the three barcode kinds.
        cname = "ProductsWithStandardBarcodeCentralImportMode";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ProductsWithOwnBarcodeCentralImportMode";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ProductsWithWeightBarcodeCentralImportMode";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ProductsWithStandardBarcodeShopImportMode";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ProductsWithOwnBarcodeShopImportMode";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ProductsWithWeightBarcodeShopImportMode";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        // The last ten ShopGroup columns are the Allow...ImportCentral and Allow...ImportShop
        // flags, again in runs of five in the same party order as the permission runs above.
        cname = "AllowSupplierImportCentral";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "AllowReceiverImportCentral";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "AllowProducerImportCentral";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "AllowOrdinaryClientImportCentral";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "AllowShopInChainImportCentral";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "AllowSupplierImportShop";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "AllowReceiverImportShop";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "AllowProducerImportShop";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "AllowOrdinaryClientImportShop";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "AllowShopInChainImportShop";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // ShopCategoryValues needs only ShopId and CategoryValueId.
        tname = "ShopCategoryValues";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "ShopId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "CategoryValueId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // CustomerCategory is probed with exactly the same five columns as ShopCategory.
        tname = "CustomerCategory";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "CategoryId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Name";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ExternalId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Creation";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "LastUpdate";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // Same seven columns as ShopCategoryValue.
        tname = "CustomerCategoryValue";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "CategoryValueId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ParentCategoryValueId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "NodeType";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "CategoryId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Name";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ExternalId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Position";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // Like ShopCategoryValues, but keyed by CustomerId instead of ShopId.
        tname = "CustomerCategoryValues";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "CustomerId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "CategoryValueId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // Barcode needs six columns: Code, ProductId, IsDefault, Multiplier, ProductName and
        // PriceLevel.
        tname = "Barcode";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "Code";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ProductId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "IsDefault";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Multiplier";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ProductName";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "PriceLevel";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // BarcodeFormat must have all twelve columns, from BarcodeFormatId to LastUpdate.
        tname = "BarcodeFormat";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "BarcodeFormatId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "IsActive";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Name";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Prefix";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "NumberLength";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "PluGroupIdentifier";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "PriceVerifier";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "WeighedInterpretation";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "WeighedPrecision";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ExternalId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Creation";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "LastUpdate";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // Category is probed with the same five columns as ShopCategory and CustomerCategory.
        tname = "Category";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "CategoryId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Name";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ExternalId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Creation";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "LastUpdate";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // CategoryValue needs eight columns, the seven used by the shop and customer value tables
        // plus NodeValue, which is probed just before Position.
        tname = "CategoryValue";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "CategoryValueId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ParentCategoryValueId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "NodeType";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "CategoryId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Name";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ExternalId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "NodeValue";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Position";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // Config needs five columns: ParamGroup, ParamName, Ordinal, ParamValue and LastUpdate.
        // OperatorConfig and ProfileConfig below repeat these five behind their own leading key.
        tname = "Config";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "ParamGroup";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ParamName";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Ordinal";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ParamValue";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "LastUpdate";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // Currency must have ten columns, from CurrencyId to LastUpdate.
        tname = "Currency";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "CurrencyId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "IsActive";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Name";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Code";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Rate";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "IsPayoutAllowed";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "IsDefault";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ExternalId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Creation";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "LastUpdate";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // Customer must have 28 columns. This is the second-largest block, and Shop, Name, Code
        // and the role columns are probed as plain column names here.
        tname = "Customer";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "CustomerId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "LevelNumber";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "IsActive";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Name";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ShortName";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Town";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "PostalCode";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Street";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "House";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "BankName";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "BankAccount";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Nip";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Phone";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Email";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Externalid";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Customer";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Producer";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Supplier";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Receiver";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Creation";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "LastUpdate";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Shop";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ProdArtCount";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Code";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "LoyaltyPoints";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Rebate";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "BirthDate";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Desc1";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // CustomerCard must have seven columns, ending with the ValidFrom and ValidUntil pair.
        tname = "CustomerCard";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "CustomerCardId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "IsActive";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "CustomerId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "CardCode";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "IsSuspended";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ValidFrom";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ValidUntil";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // DiscountLevel needs five columns, with LevelNumber first.
        tname = "DiscountLevel";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "LevelNumber";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "DiscountRate";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "IsActive";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Creation";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "LastUpdate";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // Here LastUpdate is a table name, not the column probed in most other blocks. It must
        // have UpdateName and UpdateTime.
        tname = "LastUpdate";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "UpdateName";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "UpdateTime";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // LastUpdateNotes shares UpdateName with the LastUpdate table and adds UpdateValue.
        tname = "LastUpdateNotes";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "UpdateName";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "UpdateValue";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // Operator mixes both kinds of probe. Twelve columns must exist, and six (PosId, Number,
        // CashLimit, IsOffLine, PrepaidUser, PrepaidPassword) must not.
        tname = "Operator";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "OperatorId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ProfileId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        // The presence of PosId returns false, so a database that still has this column is
        // reported incompatible even when every required Operator column is there.
        cname = "PosId";
        if (isColumnExists(tname, cname)) {
            return false;
        }
        cname = "IsActive";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        // Number is another column that must be absent from Operator, although Shop above requires
        // a column with the same name.
        cname = "Number";
        if (isColumnExists(tname, cname)) {
            return false;
        }
        cname = "FirstName";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "FamilyName";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Description";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "IdCardCode";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ExternalId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        // CashLimit must also be absent.
        cname = "CashLimit";
        if (isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Password";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "LoginName";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        // IsOffLine and the two Prepaid columns after it are the last absence checks on Operator.
        // Creation and LastUpdate are required again after them.
        cname = "IsOffLine";
        if (isColumnExists(tname, cname)) {
            return false;
        }
        cname = "PrepaidUser";
        if (isColumnExists(tname, cname)) {
            return false;
        }
        cname = "PrepaidPassword";
        if (isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Creation";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "LastUpdate";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // OperatorConfig is the Config layout with OperatorId in front, six columns in all.
        tname = "OperatorConfig";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "OperatorId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ParamGroup";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ParamName";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Ordinal";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ParamValue";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "LastUpdate";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // OperatorProfile needs five columns, and Type must be absent from it.
        tname = "OperatorProfile";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "ProfileId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        // The presence of Type returns false here, while PaymentForm below requires a column of
        // the same name. Each probe applies only to its own table.
        cname = "Type";
        if (isColumnExists(tname, cname)) {
            return false;
        }
        cname = "IsActive";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Name";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Creation";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "LastUpdate";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // PaymentForm must have nine columns, Type and CardPaymentService among them.
        tname = "PaymentForm";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "PaymentFormId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "IsActive";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Name";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Type";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "CardPaymentService";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "IsChangeAllowed";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ExternalId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Creation";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "LastUpdate";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // Product is probed in four stages: a long run of columns required on every engine, then
        // engine-dependent probes, then a short detour to ProductArt, then four more required
        // columns.
        tname = "Product";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "ProductId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "IsActive";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "GroupId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "UnitNameId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "PackageId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "VatRateId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Name";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "AbbrevName";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        // Price1 to Price5 are five separate columns, and each one must exist.
        cname = "Price1";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Price2";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Price3";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Price4";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Price5";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ProductType";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "QuantityRequired";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "WeightRequired";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Pkwiu";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "PriceModifyLevel";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "IsExisable";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "AdditionalFiscalPrinter";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "KitchenPrinterNumber";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ExternalId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Tara";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "CustomerAge";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "MarginDifferenceType";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "SellPriceDifferenceType";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "BuyPriceDifferenceType";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Creation";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "LastUpdate";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Desc1";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Desc2";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Desc3";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Desc4";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "CKU";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        // On any engine other than Microsoft SQL Server, Index must be absent. On Microsoft SQL
        // Server the && stops at the engine test, so the column is never probed and may or may not
        // exist. Example: on PostgreSQL with a Product.Index column the method returns false here.
        cname = "Index";
        if (locDbRes.getEngineType() != ISqlDatabase.SqlEngineType.MS_SQL_SERVER && isColumnExists(tname, cname)) {
            return false;
        }
        // Idx and IndexAdd are required on every engine, whatever the engine rule for Index above.
        cname = "Idx";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "IndexAdd";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ProdUcerId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        // This engine rule runs the other way from Index: off Microsoft SQL Server, ArtId is
        // required, while on Microsoft SQL Server it is skipped. The engine type is read from the
        // inherited locDbRes field.
        cname = "ArtId";
        if (locDbRes.getEngineType() != ISqlDatabase.SqlEngineType.MS_SQL_SERVER && !isColumnExists(tname, cname)) {
            return false;
        }
        // ProductArt must be missing only on Microsoft SQL Server; other engines never probe it.
        // With the two rules above, Microsoft SQL Server leaves Index and ArtId unchecked but
        // rejects ProductArt, while PostgreSQL rejects Index, requires ArtId and ignores
        // ProductArt.
        tname = "ProductArt";
        if (locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER && isTableExists(tname)) {
            return false;
        }
        // tname goes back to Product because the ProductArt detour changed it. Without this reset
        // the four column probes below would run against ProductArt.
        tname = "Product";
        cname = "CategoryGroupId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ArticleType";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ProdArtCount";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "PriceMin";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        // ShopGroupProduct must not exist. If the table is present, the check fails even though no
        // columns of it are probed.
        tname = "ShopGroupProduct";
        if (isTableExists(tname)) {
            return false;
        }
        // ProductCategoryValue needs ProductId and CategoryValueId.
        tname = "ProductCategoryValue";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "ProductId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "CategoryValueId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // ProductGroup must have eleven columns. CustomerAge, QuantityRequired and WeightRequired
        // appear both here and on Product.
        tname = "ProductGroup";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "GroupId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "IsActive";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Name";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "GroupType";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "GroupLevel";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "CustomerAge";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "QuantityRequired";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "WeightRequired";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ExternalId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Creation";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "LastUpdate";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // ProductGroupTree needs GroupId and ChildGroupId.
        tname = "ProductGroupTree";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "GroupId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ChildGroupId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // ProductImages needs six columns, including the RelationId and RelationType pair.
        tname = "ProductImages";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "ImageId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Type";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Image";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "RelationId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "RelationType";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ExternalId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // ProfileConfig is the third table with the Config layout, this time led by ProfileId.
        tname = "ProfileConfig";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "ProfileId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ParamGroup";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ParamName";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Ordinal";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ParamValue";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "LastUpdate";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // StructureVersion needs Version and Status.
        tname = "StructureVersion";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "Version";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Status";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // UnitName must have seven columns; Precission is probed with exactly that spelling.
        tname = "UnitName";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "UnitNameId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "IsActive";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Name";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Precission";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ExternalId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Creation";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "LastUpdate";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // VatRate needs six columns, with Value as its only non-key data column besides the shared
        // ones.
        tname = "VatRate";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "VatRateId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "IsActive";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Value";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ExternalId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Creation";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "LastUpdate";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // NewProductsMapping needs three columns: ShopId, ShopProductId and CentralProductId.
        // NewCustomersMapping below follows the same pattern for customers.
        tname = "NewProductsMapping";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "ShopId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ShopProductId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "CentralProductId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // Same three-column pattern as NewProductsMapping, using customer ids.
        tname = "NewCustomersMapping";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "ShopId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ShopCustomerId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "CentralCustomerId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // Contract must have fourteen columns. Its shape follows Tariff's (active flag, type,
        // start, end, priority), but it uses Desc1 to Desc4 where Tariff has one Description
        // column.
        tname = "Contract";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "ContractId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "CustomerId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Name";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "IsActive";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ContractType";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ContractStart";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ContractEnd";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Priority";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Desc1";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Desc2";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Desc3";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Desc4";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Creation";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "LastUpdate";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // ContractProducts has a single Price column, where TariffProducts has BuyPrice and
        // SellPrice.
        tname = "ContractProducts";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "ProductId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ContractId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Price";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Creation";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "LastUpdate";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // ContractShopGroups and ContractShops below mirror the two Tariff link tables, with
        // ContractId in place of TariffId.
        tname = "ContractShopGroups";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "GroupId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ContractId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "IsActive";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Creation";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "LastUpdate";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // Same shape as TariffShops, keyed by ContractId.
        tname = "ContractShops";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "ShopId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ContractId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "IsActive";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Creation";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "LastUpdate";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // CategoryGroup must have nine columns, with NameFormat, BarcodeFormat and MainCategory
        // among them.
        tname = "CategoryGroup";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "CategoryGroupId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Name";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "NameFormat";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "BarcodeFormat";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ExternalId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "IsActive";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "MainCategory";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Creation";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "LastUpdate";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // CategoryGroupValues needs three columns: CategoryGroupId, CategoryId and Position.
        tname = "CategoryGroupValues";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "CategoryGroupId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "CategoryId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Position";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // ProductState needs four columns: ShopId, ProductId, State and StateDate.
        tname = "ProductState";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "ShopId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ProductId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "State";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "StateDate";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // FormulaTemplate and FormulaTemplateProducts are the tables that updateDatabaseToVersion
        // creates. The six probes here match the six columns of its CREATE TABLE, so after a
        // successful update on either supported engine this block passes.
        tname = "FormulaTemplate";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "FormulaTemplateId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Name";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "IsActive";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "FormulaTemplateType";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "LastUpdate";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Creation";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // These seven probes match the seven columns of the FormulaTemplateProducts CREATE TABLE
        // in both engine branches. The two foreign keys that the update adds are not checked here.
        tname = "FormulaTemplateProducts";
        if (!isTableExists(tname)) {
            return false;
        }
        cname = "FormulaTemplateId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "ProductId";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "IsActive";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "LastUpdate";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "Creation";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "AdditionCount";
        if (!isColumnExists(tname, cname)) {
            return false;
        }
        cname = "SubstractionCount";
        if (!isColumnExists(tname, cname)) {
            return false;
        }

        // Reached only when every probe above has passed, including each absence rule and each
        // engine-dependent rule.
        return true;
    }

    /**
     * Adds FormulaTemplate, then FormulaTemplateProducts, then two foreign keys on
     * FormulaTemplateProducts, with DDL chosen by engine type. Each statement runs on its own
     * through TSqlDbFactory.write. On failure the stack trace is printed, a SEVERE entry naming
     * the table and the driver message goes to the event journal, and a CentralDbUpdateException
     * stops every later step. This method issues nothing to undo statements that already ran
     * before the failure.
     */
    @Override
    public void updateDatabaseToVersion() throws DbUpdateException {

        // fk_script1 and fk_script2 are assigned only inside the branches that run them.
        String tname, sql_script, fk_script1, fk_script2;

        // The variable is replaced before every write, so this starting value never reaches the
        // database.
        sql_script = "";

        // Microsoft SQL Server gets its own DDL with an identity key, numeric(9) columns and
        // datetime. The else branch acts only for PostgreSQL.
        if (getDbResource().getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
            tname = "FormulaTemplate";
            // the product table and foreign keys are only added together with a newly created FormulaTemplate
            if (!isTableExists(tname)) {
                // FormulaTemplateId is numeric(9) identity, so the server assigns it on insert and
                // it can hold up to 999,999,999. Name is char(120), a fixed-width column, so a
                // 10-character name is stored padded to 120 characters. The named primary key is
                // what the first foreign key below refers to.
                sql_script = "create table FormulaTemplate ("
                        + "FormulaTemplateId              numeric(9)           identity,"
                        + "IsActive             smallint             null,"
                        + "Name             char(120)                   null,"
                        + "FormulaTemplateType             smallint                    null,"
                        + "Creation             datetime             null,"
                        + "LastUpdate           datetime             null,"
                        + "constraint PK_FORMULATEMPLATE primary key (FormulaTemplateId))";
                try {
                    // Every write in this method passes a new empty ArrayList and the same
                    // trailing "" and false. A failure here ends the update before
                    // FormulaTemplateProducts is attempted.
                    TSqlDbFactory.write(getDbResource(), sql_script, new ArrayList<>(), "", false);
                } catch (ESqlDbException ex) {
                    // The stack trace goes to standard error, and the journal entry written next
                    // records the same failure.
                    ex.printStackTrace();
                    getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania tabeli " + tname + ": "
                            + ex.getMessage());
                    // The exception is built from the table name alone, so the driver message is
                    // kept only in the journal and on standard error.
                    throw new CentralDbUpdateException("Błąd dodawania tabeli " + tname);
                }
                // The write's success is not taken on trust; FormulaTemplateProducts is created
                // only once FormulaTemplate is visible through isTableExists.
                if (isTableExists("FormulaTemplate")) {
                    tname = "FormulaTemplateProducts";
                    // Both key columns are numeric(9), the same type as FormulaTemplate's key, and
                    // together they form the composite primary key, so a template can list a given
                    // product only once. AdditionCount and SubstractionCount are decimal(14,3):
                    // three decimals and up to eleven integer digits, so 2.5 is stored as 2.500
                    // and 99,999,999,999.999 is the largest value.
                    sql_script = "create table FormulaTemplateProducts ("
                            + "FormulaTemplateId               numeric(9)                      not null,"
                            + "ProductId             numeric(9)                      not null,"
                            + "IsActive             smallint             null,"
                            + "AdditionCount               decimal(14,3)                null,"
                            + "SubstractionCount              decimal(14,3)                 null,"
                            + "Creation             datetime             null,"
                            + "LastUpdate           datetime             null,"
                            + "constraint PK_FORMULATEMPLATEPRODUCTS primary key (FormulaTemplateId,ProductId))";
                    try {
                        // If this fails, FormulaTemplate has already been created, and the
                        // exception leaves it in place.
                        TSqlDbFactory.write(getDbResource(), sql_script, new ArrayList<>(), "", false);
                    } catch (ESqlDbException ex) {
                        ex.printStackTrace();
                        getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania tabeli " + tname + ": "
                                + ex.getMessage());
                        throw new CentralDbUpdateException("Błąd dodawania tabeli " + tname);
                    }
                }
                // Both tables are probed again, so the constraints are added only when the
                // referencing and the referenced table are both present. The Product table is not
                // probed here; the second constraint needs Product with a ProductId column, which
                // the compatibility check also requires.
                if (isTableExists("FormulaTemplate") && isTableExists("FormulaTemplateProducts")) {
                    // Links each FormulaTemplateProducts row to an existing FormulaTemplate key,
                    // so a row whose FormulaTemplateId has no matching template is rejected from
                    // then on.
                    fk_script1 = "alter table FormulaTemplateProducts add constraint FK_FORMULATEMPLATEPRODUCTS_REFERENCE_FORMULATEMPLATE foreign key (FormulaTemplateId) references FormulaTemplate (FormulaTemplateId)";
                    // Links each row to Product(ProductId), so ProductId values must name existing
                    // products once this constraint is in place.
                    fk_script2 = "alter table FormulaTemplateProducts add constraint FK_FORMULATEMPLATEPRODUCTS_REFERENCE_PRODUCT foreign key (ProductId) references Product (ProductId)";
                    try {
                        // The two constraints run in order as separate statements. If the first
                        // fails, the second is never tried.
                        TSqlDbFactory.write(getDbResource(), fk_script1, new ArrayList<>(), "", false);
                    } catch (ESqlDbException ex) {
                        ex.printStackTrace();
                        // The journal entry names FormulaTemplateProducts, the table both
                        // constraints are added to, for either failing ALTER TABLE.
                        getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania tabeli " + "FormulaTemplateProducts" + ": "
                                + ex.getMessage());
                        throw new CentralDbUpdateException("Błąd dodawania tabeli " + "FormulaTemplateProducts");
                    }
                    try {
                        // Runs only after the FormulaTemplate constraint succeeded. A failure here
                        // leaves both tables and the first constraint in place.
                        TSqlDbFactory.write(getDbResource(), fk_script2, new ArrayList<>(), "", false);
                    } catch (ESqlDbException ex) {
                        ex.printStackTrace();
                        getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania tabeli " + "FormulaTemplateProducts" + ": "
                                + ex.getMessage());
                        throw new CentralDbUpdateException("Błąd dodawania tabeli " + "FormulaTemplateProducts");
                    }
                }
            }
        } else {
            // Only PostgreSQL is handled here. For any other engine type nothing runs, so if
            // FormulaTemplate was missing the compatibility check still cannot pass its
            // FormulaTemplate block.
            if (getDbResource().getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {
                tname = "FormulaTemplate";
                // As on SQL Server, a database that already has FormulaTemplate gets nothing from
                // this branch, even if FormulaTemplateProducts or the constraints are missing.
                if (!isTableExists(tname)) {
                    // serial makes PostgreSQL fill FormulaTemplateId from a sequence as a 4-byte
                    // integer, and both unique and the named primary key apply to that column.
                    // timestamp takes the place of SQL Server's datetime for Creation and
                    // LastUpdate; the other columns match the SQL Server version.
                    sql_script = "create table FormulaTemplate ("
                            + "FormulaTemplateId              serial unique,"
                            + "IsActive             smallint             null,"
                            + "Name             char(120)                   null,"
                            + "FormulaTemplateType             smallint                    null,"
                            + "Creation             timestamp             null,"
                            + "LastUpdate           timestamp             null,"
                            + "constraint PK_FORMULATEMPLATE primary key (FormulaTemplateId))";
                    try {
                        // Same handling as the SQL Server branch: a failure stops the update
                        // before the child table is tried.
                        TSqlDbFactory.write(getDbResource(), sql_script, new ArrayList<>(), "", false);
                    } catch (ESqlDbException ex) {
                        ex.printStackTrace();
                        getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania tabeli " + tname + ": "
                                + ex.getMessage());
                        // As above, only the table name goes into the exception.
                        throw new CentralDbUpdateException("Błąd dodawania tabeli " + tname);
                    }
                    // Probing again makes child-table creation depend on FormulaTemplate being
                    // visible, not only on the write returning normally.
                    if (isTableExists("FormulaTemplate")) {
                        tname = "FormulaTemplateProducts";
                        // The key columns are integer, the type that serial produces, so the first
                        // foreign key matches its parent column. decimal(14,3) keeps the same
                        // range as on SQL Server, and the composite primary key again allows each
                        // product once per template.
                        sql_script = "create table FormulaTemplateProducts ("
                                + "FormulaTemplateId               integer                      not null,"
                                + "ProductId             integer                      not null,"
                                + "IsActive             smallint             null,"
                                + "AdditionCount               decimal(14,3)                null,"
                                + "SubstractionCount              decimal(14,3)                 null,"
                                + "Creation             timestamp             null,"
                                + "LastUpdate           timestamp             null,"
                                + "constraint PK_FORMULATEMPLATEPRODUCTS primary key (FormulaTemplateId,ProductId))";
                        try {
                            // A failure here leaves FormulaTemplate created and stops before any
                            // constraint is added.
                            TSqlDbFactory.write(getDbResource(), sql_script, new ArrayList<>(), "", false);
                        } catch (ESqlDbException ex) {
                            ex.printStackTrace();
                            getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania tabeli " + tname + ": "
                                    + ex.getMessage());
                            throw new CentralDbUpdateException("Błąd dodawania tabeli " + tname);
                        }
                    }
                    // The same double probe as the SQL Server branch guards the two ALTER TABLE
                    // statements.
                    if (isTableExists("FormulaTemplate") && isTableExists("FormulaTemplateProducts")) {
                        // Foreign key to FormulaTemplate. PostgreSQL accepts it because the
                        // referenced column carries the primary key declared above.
                        fk_script1 = "alter table FormulaTemplateProducts add constraint FK_FORMULATEMPLATEPRODUCTS_REFERENCE_FORMULATEMPLATE foreign key (FormulaTemplateId) references FormulaTemplate (FormulaTemplateId)";
                        // Foreign key to Product(ProductId). PostgreSQL accepts a foreign key only
                        // to a column with a primary key or unique constraint, so this statement
                        // depends on how Product is defined.
                        fk_script2 = "alter table FormulaTemplateProducts add constraint FK_FORMULATEMPLATEPRODUCTS_REFERENCE_PRODUCT foreign key (ProductId) references Product (ProductId)";
                        try {
                            // Run first; if it fails, the Product constraint below is never
                            // attempted.
                            TSqlDbFactory.write(getDbResource(), fk_script1, new ArrayList<>(), "", false);
                        } catch (ESqlDbException ex) {
                            ex.printStackTrace();
                            getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania tabeli " + "FormulaTemplateProducts" + ": "
                                    + ex.getMessage());
                            throw new CentralDbUpdateException("Błąd dodawania tabeli " + "FormulaTemplateProducts");
                        }
                        try {
                            // If this last statement fails, the update stops with both tables and
                            // the FormulaTemplate constraint already created.
                            TSqlDbFactory.write(getDbResource(), fk_script2, new ArrayList<>(), "", false);
                        } catch (ESqlDbException ex) {
                            ex.printStackTrace();
                            getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania tabeli " + "FormulaTemplateProducts" + ": "
                                    + ex.getMessage());
                            throw new CentralDbUpdateException("Błąd dodawania tabeli " + "FormulaTemplateProducts");
                        }
                    }
                }
            }
        }

    }

}
