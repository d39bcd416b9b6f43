package pl.com.galnolix.kk20db.updates;

import java.util.ArrayList;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;

/**
 * A concrete version step built on ADbVersion, which supplies isTableExists, isColumnExists,
 * isIndexExists, addBoolColumn and locDbRes. The class declares no fields of its own, so each call
 * works only through the base class and the database behind locDbRes.
 */
public class DbVersion_2_1_047_5 extends ADbVersion {

    /**
     * Package-private, so only code in pl.com.galnolix.kk20db.updates can create this step. All
     * three arguments go to the base constructor unchanged, and nothing is kept here.
     */
    DbVersion_2_1_047_5(ISqlDbResource aDbRes, IEventJournal aEventJournal, String aUpdateName) {
        super(aDbRes, aEventJournal, aUpdateName);
    }

    /**
     * Returns the same fixed version string on every call; it is the schema level that
     * isDatabaseCompatibleWithVersion tests for and updateDatabaseToVersion works toward.
     */
    @Override
    public String getVersion() {
        return "2.1.047.5";
    }

    @Override
    public String getDescription() {
        return "";
    }

    /**
     * Returns true only when every tested table, column and index is found and every listed name
     * that must be absent is missing. The first failed test returns false, so no later test runs.
     * Within each table the table test comes first, so a missing table returns false before any of
     * its columns is probed. Nothing here catches DbUpdateException, so a helper that throws ends
     * the whole check with that exception rather than a result.
     */
    @Override
    public boolean isDatabaseCompatibleWithVersion() throws DbUpdateException {

        // Tabela Tariff
        if (!isTableExists("Tariff")) {
            return false;
        }
        // All tests follow one shape, and a single missing name decides the result. Example: a
        // database whose Tariff table lacks only TariffEnd passes the table test and six column
        // tests, then returns false at the TariffEnd test, and nothing from TariffProducts onward
        // is examined.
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

        // Tabela TariffProducts
        if (!isTableExists("TariffProducts")) {
            return false;
        }
        // TariffProducts is checked for TariffId and ProductId, the same column names tested on
        // Tariff and on Product, and for separate BuyPrice and SellPrice columns. ContractProducts
        // further down is checked for a single Price column instead.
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
        if (!isColumnExists("TariffProducts", "IsActive")) {
            return false;
        }

        // Tabela TariffShopGroups
        if (!isTableExists("TariffShopGroups")) {
            return false;
        }
        // TariffShopGroups and TariffShops are checked for the same five-column shape and differ
        // only in GroupId versus ShopId. ContractShopGroups and ContractShops below repeat it with
        // ContractId in place of TariffId.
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

        // Tabela TariffShops
        if (!isTableExists("TariffShops")) {
            return false;
        }
        // Fails on the first absent name in the order ShopId, TariffId, IsActive, Creation,
        // LastUpdate. A table holding only the first two names returns false at IsActive.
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

        // Tabela Shop
        if (!isTableExists("Shop")) {
            return false;
        }
        // Shop is tested for both GroupId and CustomerId, the key-like names that ShopGroup and
        // Customer are tested for below. The helpers receive only table and column names, so
        // nothing here checks that values in one table refer to rows in another.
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
        if (!isColumnExists("Shop", "IsCentralStore")) {
            return false;
        }
        // LastUpdateKk20Synch is required here on Shop and again on Customer and Product. A
        // database that lacks it on any one of the three returns false at that table's test.
        if (!isColumnExists("Shop", "LastUpdateKk20Synch")) {
            return false;
        }
        if (!isColumnExists("Shop", "ShopType")) {
            return false;
        }

        // Tabela ShopCategory
        if (!isTableExists("ShopCategory")) {
            return false;
        }
        // ShopCategory, CustomerCategory and Category are each checked for the same five names:
        // CategoryId, Name, ExternalId, Creation and LastUpdate. The three lists are written out
        // separately, so editing one leaves the other two unchanged.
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

        // Tabela ShopCategoryValue
        if (!isTableExists("ShopCategoryValue")) {
            return false;
        }
        // ShopCategoryValue and CustomerCategoryValue are checked for the same seven columns, with
        // no Creation or LastUpdate test. CategoryValue further down is checked for those seven
        // plus NodeValue.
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

        // Tabela ShopGroup
        if (!isTableExists("ShopGroup")) {
            return false;
        }
        // ShopGroup has the longest list of column tests in this method. All of them are plain
        // presence tests, with no engine condition and no name that must be absent, so every name
        // listed must exist on every engine.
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
        // The product permissions come in families over three barcode kinds written Standard, Own
        // and Weight. Each family is tested for all three kinds, and any one missing returns
        // false.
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
        // Price permissions come as pairs: an Allow...EditSellPrice or Allow...EditBuyPrice column
        // followed by the matching ...MaxPercent column, one pair per barcode kind. Sell pairs
        // come first, then buy pairs.
        if (!isColumnExists("ShopGroup", "AllowProductWithStandardBarcodeEditSellPriceOnShop")) {
            return false;
        }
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
        // The five PricePolicyOnShop columns are tested as a group: two for buy price and buy
        // contract each carry a matching MaxPercent column, and the sell-price one has none.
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
        // The six ImportMode columns cover the three barcode kinds, each tested once for the
        // Central and once for the Shop variant, with Standard, Own and Weight always in that
        // order.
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
        // The ImportCentral and ImportShop groups use the same five parties as the AddOnShop and
        // EditOnShop groups above: Supplier, Receiver, Producer, OrdinaryClient and ShopInChain.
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
        // IsCentralStore is required on ShopGroup as well as on Shop. The two tests are
        // independent, so each table must carry its own column.
        if (!isColumnExists("ShopGroup", "IsCentralStore")) {
            return false;
        }
        if (!isColumnExists("ShopGroup", "CreateVatRateChangeDocument")) {
            return false;
        }
        if (!isColumnExists("ShopGroup", "VatRateChangeDate")) {
            return false;
        }

        // Tabela ShopCategoryValues
        if (!isTableExists("ShopCategoryValues")) {
            return false;
        }
        // Only the two link columns are tested for ShopCategoryValues. There is no Creation or
        // LastUpdate test, and unlike ProductCategoryValue no index test is made for this table.
        if (!isColumnExists("ShopCategoryValues", "ShopId")) {
            return false;
        }
        if (!isColumnExists("ShopCategoryValues", "CategoryValueId")) {
            return false;
        }

        // Tabela CustomerCategory
        if (!isTableExists("CustomerCategory")) {
            return false;
        }
        // Same five-name check as ShopCategory and Category. Example: a CustomerCategory table
        // missing only ExternalId returns false after CategoryId and Name pass.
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

        // Tabela CustomerCategoryValue
        if (!isTableExists("CustomerCategoryValue")) {
            return false;
        }
        // Same seven-column check as ShopCategoryValue, including ParentCategoryValueId and
        // Position, with no Creation or LastUpdate test.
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

        // Tabela CustomerCategoryValues
        if (!isTableExists("CustomerCategoryValues")) {
            return false;
        }
        // Like ShopCategoryValues, but with CustomerId in place of ShopId as the first link
        // column. No other column or index is tested for this table.
        if (!isColumnExists("CustomerCategoryValues", "CustomerId")) {
            return false;
        }
        if (!isColumnExists("CustomerCategoryValues", "CategoryValueId")) {
            return false;
        }

        // Tabela Barcode
        if (!isTableExists("Barcode")) {
            return false;
        }
        // Barcode is tested without IsActive, Creation or LastUpdate, unlike most tables here.
        // Only the six names that follow decide its result.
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

        // Tabela BarcodeFormat
        if (!isTableExists("BarcodeFormat")) {
            return false;
        }
        // BarcodeFormat includes a Creation and LastUpdate pair. Its presence is tested
        // independently of the BarcodeFormat column tested on CategoryGroup further down.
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

        // Tabela Category
        if (!isTableExists("Category")) {
            return false;
        }
        // The third copy of the five-name category check; a change to what ShopCategory or
        // CustomerCategory need is not carried over here automatically.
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

        // Tabela CategoryValue
        if (!isTableExists("CategoryValue")) {
            return false;
        }
        // CategoryValue is checked for the same columns as the Shop and Customer value tables, and
        // NodeValue is additionally required here only.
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
        if (!isColumnExists("CategoryValue", "NodeValue")) {
            return false;
        }
        if (!isColumnExists("CategoryValue", "Position")) {
            return false;
        }

        // Tabela Config
        if (!isTableExists("Config")) {
            return false;
        }
        // Config is tested for ParamGroup, ParamName, Ordinal, ParamValue and LastUpdate, with no
        // Creation test. OperatorConfig and ProfileConfig repeat these five names, each preceded
        // by its own OperatorId or ProfileId.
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

        // Tabela Currency
        if (!isTableExists("Currency")) {
            return false;
        }
        // Currency includes IsDefault and IsPayoutAllowed alongside the usual IsActive,
        // ExternalId, Creation and LastUpdate names; all must be present.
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

        // Tabela Customer
        if (!isTableExists("Customer")) {
            return false;
        }
        // Customer must carry the Customer, Producer, Supplier and Receiver columns tested below.
        // updateDatabaseToVersion reads Customer and Receiver, so both must exist on a database
        // before that update can run its statements.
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
        // This column shares its name with the table. It is the column whose values the update
        // copies into IsRetailCustomer before replacing them with Receiver values.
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
        if (!isColumnExists("Customer", "LastUpdateKk20Synch")) {
            return false;
        }
        // An index test placed among the column tests: CustomerLastUpdateInx must exist on
        // Customer. A database with every Customer column but without this index returns false
        // here.
        if (!isIndexExists("Customer", "CustomerLastUpdateInx")) {
            return false;
        }
        // Receiver and Supplier settings are tested in parallel (rebate, payment form, payment
        // time), then each side's own extra columns are tested, with the Receiver ones first.
        if (!isColumnExists("Customer", "ReceiverRebate")) {
            return false;
        }
        if (!isColumnExists("Customer", "SupplierRebate")) {
            return false;
        }
        if (!isColumnExists("Customer", "ReceiverPaymentFormId")) {
            return false;
        }
        if (!isColumnExists("Customer", "SupplierPaymentFormId")) {
            return false;
        }
        if (!isColumnExists("Customer", "ReceiverPaymentTime")) {
            return false;
        }
        if (!isColumnExists("Customer", "SupplierPaymentTime")) {
            return false;
        }
        if (!isColumnExists("Customer", "ReceiverMaxPaymentTimeLimit")) {
            return false;
        }
        if (!isColumnExists("Customer", "ReceiverMaxTradeCredit")) {
            return false;
        }
        if (!isColumnExists("Customer", "ReceiverDefaultTradeLevel")) {
            return false;
        }
        if (!isColumnExists("Customer", "SupplierDeliveryTime")) {
            return false;
        }
        if (!isColumnExists("Customer", "SupplierFullBlockade")) {
            return false;
        }
        if (!isColumnExists("Customer", "SupplierBuyPriceOnInvoice")) {
            return false;
        }
        if (!isColumnExists("Customer", "SupplierBuyValueOnInvoice")) {
            return false;
        }
        if (!isColumnExists("Customer", "SupplierComputeVatInAnyVatRate")) {
            return false;
        }
        // This is the column updateDatabaseToVersion adds. Once that update has succeeded this
        // test passes, and the outcome depends on the remaining tests.
        if (!isColumnExists("Customer", "IsRetailCustomer")) {
            return false;
        }

        // Tabela CustomerCard
        if (!isTableExists("CustomerCard")) {
            return false;
        }
        // CustomerCard is tested for ValidFrom and ValidUntil as well as IsActive and IsSuspended;
        // none of these four has a Creation or LastUpdate partner test.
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

        // Tabela Supplier
        if (!isTableExists("Supplier")) {
            return false;
        }
        // The table named Supplier is tested separately from the Customer.Supplier column above.
        // Here CustomerId and ProductId are required together with IsActive, LastUpdate and
        // Creation.
        if (!isColumnExists("Supplier", "CustomerId")) {
            return false;
        }
        if (!isColumnExists("Supplier", "ProductId")) {
            return false;
        }
        if (!isColumnExists("Supplier", "IsActive")) {
            return false;
        }
        if (!isColumnExists("Supplier", "LastUpdate")) {
            return false;
        }
        if (!isColumnExists("Supplier", "Creation")) {
            return false;
        }

        // Tabela DiscountLevel
        if (!isTableExists("DiscountLevel")) {
            return false;
        }
        // DiscountLevel is tested for LevelNumber, the same column name required on Customer; both
        // must exist for the check to pass.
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

        // Tabela LastUpdate
        if (!isTableExists("LastUpdate")) {
            return false;
        }
        // A table named LastUpdate, tested with isTableExists. It is distinct from the many
        // LastUpdate columns, which are tested with isColumnExists against other tables.
        if (!isColumnExists("LastUpdate", "UpdateName")) {
            return false;
        }
        if (!isColumnExists("LastUpdate", "UpdateTime")) {
            return false;
        }

        // Tabela LastUpdateNotes
        if (!isTableExists("LastUpdateNotes")) {
            return false;
        }
        // LastUpdateNotes shares the UpdateName column name with LastUpdate but pairs it with
        // UpdateValue instead of UpdateTime.
        if (!isColumnExists("LastUpdateNotes", "UpdateName")) {
            return false;
        }
        if (!isColumnExists("LastUpdateNotes", "UpdateValue")) {
            return false;
        }

        // Tabela Operator
        if (!isTableExists("Operator")) {
            return false;
        }
        // Operator mixes required names with names that must be absent. The inverted tests below
        // have no "!" and return false when the column is found.
        if (!isColumnExists("Operator", "OperatorId")) {
            return false;
        }
        if (!isColumnExists("Operator", "ProfileId")) {
            return false;
        }
        // Inverted test: Operator must not have PosId. A database still carrying it returns false
        // even when every required Operator column is present.
        if (isColumnExists("Operator", "PosId")) {
            return false;
        }
        if (!isColumnExists("Operator", "IsActive")) {
            return false;
        }
        // Inverted test: Number must be absent from Operator. Shop, by contrast, is required to
        // have a Number column above.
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
        // Inverted test: CashLimit must be absent.
        if (isColumnExists("Operator", "CashLimit")) {
            return false;
        }
        if (!isColumnExists("Operator", "Password")) {
            return false;
        }
        if (!isColumnExists("Operator", "LoginName")) {
            return false;
        }
        // Inverted tests: IsOffLine, then PrepaidUser and PrepaidPassword, must all be absent. Any
        // one of them being present returns false.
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
        if (!isColumnExists("Operator", "OperatorType")) {
            return false;
        }
        if (!isColumnExists("Operator", "CashierNumber")) {
            return false;
        }
        if (!isColumnExists("Operator", "Locale")) {
            return false;
        }

        // Tabela OperatorShops
        if (!isTableExists("OperatorShops")) {
            return false;
        }
        // OperatorShops uses the same five-column shape as TariffShops, with OperatorId in place
        // of TariffId.
        if (!isColumnExists("OperatorShops", "OperatorId")) {
            return false;
        }
        if (!isColumnExists("OperatorShops", "ShopId")) {
            return false;
        }
        if (!isColumnExists("OperatorShops", "IsActive")) {
            return false;
        }
        if (!isColumnExists("OperatorShops", "Creation")) {
            return false;
        }
        if (!isColumnExists("OperatorShops", "LastUpdate")) {
            return false;
        }

        // Tabela OperatorConfig
        if (!isTableExists("OperatorConfig")) {
            return false;
        }
        // Same parameter columns as Config, preceded by OperatorId.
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

        // Tabela OperatorProfile
        if (!isTableExists("OperatorProfile")) {
            return false;
        }
        // OperatorProfile is required to have ProfileId, the same name that Operator and
        // ProfileConfig are tested for.
        if (!isColumnExists("OperatorProfile", "ProfileId")) {
            return false;
        }
        // Inverted test: OperatorProfile must not have a Type column. The absence rule applies to
        // this table only, since PaymentForm and ProductImages below require a column named Type.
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

        // Tabela PaymentForm
        if (!isTableExists("PaymentForm")) {
            return false;
        }
        // PaymentForm requires Type and CardPaymentService, plus the usual IsActive, ExternalId,
        // Creation and LastUpdate names.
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

        // Tabela Product
        if (!isTableExists("Product")) {
            return false;
        }
        // Product carries the only engine-dependent tests in this method; every Product test
        // without an engine condition applies on all engines.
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
        // The five numbered price columns Price1 to Price5 are each tested on their own. A table
        // with only Price1 to Price4 returns false at Price5.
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
        if (!isColumnExists("Product", "LotControl")) {
            return false;
        }
        if (!isColumnExists("Product", "SerialNumberRequired")) {
            return false;
        }
        // Engine-dependent inverted test. On any engine other than MS_SQL_SERVER, a column named
        // Index makes the schema incompatible; on MS_SQL_SERVER the condition is false before
        // isColumnExists is reached, so Index may exist there or not.
        if ((locDbRes.getEngineType() != ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
            && (isColumnExists("Product", "Index"))) {
            return false;
        }
        // Idx is required on every engine, whether or not Index is present.
        if (!isColumnExists("Product", "Idx")) {
            return false;
        }
        if (!isColumnExists("Product", "IndexAdd")) {
            return false;
        }
        if (!isColumnExists("Product", "ProdUcerId")) {
            return false;
        }
        // ArtId is required only when the engine is not MS_SQL_SERVER. On MS_SQL_SERVER it is
        // never probed, so its presence does not matter there.
        if ((locDbRes.getEngineType() != ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
            && (!isColumnExists("Product", "ArtId"))) {
            return false;
        }
        // Engine-dependent inverted table test. On MS_SQL_SERVER an existing ProductArt table
        // returns false; on other engines the table is not looked up at all.
        if ((locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
            && (isTableExists("ProductArt"))) {
            return false;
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
        if (!isColumnExists("Product", "PriceMin")) {
            return false;
        }
        if (!isColumnExists("Product", "IsBox")) {
            return false;
        }
        if (!isColumnExists("Product", "FormulaTemplateId")) {
            return false;
        }
        if (!isColumnExists("Product", "LastUpdateKk20Synch")) {
            return false;
        }
        // The Product index test runs after every Product column test. A database missing only
        // ProductLastUpdateInx therefore passes all Product columns and returns false here.
        if (!isIndexExists("Product", "ProductLastUpdateInx")) {
            return false;
        }

        // Tabela ShopGroupProduct
        if (isTableExists("ShopGroupProduct")) {
            // Inverted table test: an existing ShopGroupProduct table makes the schema
            // incompatible on every engine, and none of its columns is examined.
            return false;
        }

        // Tabela ProductCategoryValue
        if (!isTableExists("ProductCategoryValue")) {
            return false;
        }
        // ProductCategoryValue is tested for ProductId and CategoryValueId, and then for an index
        // on the table.
        if (!isColumnExists("ProductCategoryValue", "ProductId")) {
            return false;
        }
        if (!isColumnExists("ProductCategoryValue", "CategoryValueId")) {
            return false;
        }
        // The index name is passed in lowercase as written. The two earlier index tests use
        // mixed-case names, and each string goes to isIndexExists unchanged.
        if (!isIndexExists("ProductCategoryValue", "productcategoryvalue_productid_inx")) {
            return false;
        }

        // Tabela ProductGroup
        if (!isTableExists("ProductGroup")) {
            return false;
        }
        // ProductGroup requires CustomerAge, QuantityRequired and WeightRequired, the same three
        // names tested on Product.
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

        // Tabela ProductGroupTree
        if (!isTableExists("ProductGroupTree")) {
            return false;
        }
        // Only GroupId and ChildGroupId are tested for ProductGroupTree. Both must exist, and no
        // other column or index is tested.
        if (!isColumnExists("ProductGroupTree", "GroupId")) {
            return false;
        }
        if (!isColumnExists("ProductGroupTree", "ChildGroupId")) {
            return false;
        }

        // Tabela ProductImages
        if (!isTableExists("ProductImages")) {
            return false;
        }
        // ProductImages pairs RelationId with RelationType, and it requires its own Type column
        // independently of the OperatorProfile rule above.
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

        // Tabela ProfileConfig
        if (!isTableExists("ProfileConfig")) {
            return false;
        }
        // The third table with the parameter columns, preceded by ProfileId. Config,
        // OperatorConfig and ProfileConfig are tested in separate lists.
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

        // Tabela StructureVersion
        if (!isTableExists("StructureVersion")) {
            return false;
        }
        // StructureVersion is tested for Version and Status only.
        if (!isColumnExists("StructureVersion", "Version")) {
            return false;
        }
        if (!isColumnExists("StructureVersion", "Status")) {
            return false;
        }

        // Tabela UnitName
        if (!isTableExists("UnitName")) {
            return false;
        }
        // UnitName follows the common shape of id, IsActive, Name, ExternalId, Creation and
        // LastUpdate, plus one column tested under the name shown.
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

        // Tabela VatRate
        if (!isTableExists("VatRate")) {
            return false;
        }
        // VatRate follows the same common shape, with Value as its single extra column.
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

        // Tabela NewProductsMapping
        if (!isTableExists("NewProductsMapping")) {
            return false;
        }
        // NewProductsMapping is tested for ShopId with a shop-side and a central-side product id.
        // NewCustomersMapping below repeats this shape for customers.
        if (!isColumnExists("NewProductsMapping", "ShopId")) {
            return false;
        }
        if (!isColumnExists("NewProductsMapping", "ShopProductId")) {
            return false;
        }
        if (!isColumnExists("NewProductsMapping", "CentralProductId")) {
            return false;
        }

        // Tabela NewCustomersMapping
        if (!isTableExists("NewCustomersMapping")) {
            return false;
        }
        // Same three-column shape as NewProductsMapping, using ShopCustomerId and
        // CentralCustomerId.
        if (!isColumnExists("NewCustomersMapping", "ShopId")) {
            return false;
        }
        if (!isColumnExists("NewCustomersMapping", "ShopCustomerId")) {
            return false;
        }
        if (!isColumnExists("NewCustomersMapping", "CentralCustomerId")) {
            return false;
        }

        // Tabela Contract
        if (!isTableExists("Contract")) {
            return false;
        }
        // Contract is tested in parallel with Tariff (type, start, end, priority, Creation,
        // LastUpdate). Where Tariff has ShopGroupId and Description, Contract is tested for
        // CustomerId and Desc1 to Desc4.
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

        // Tabela ContractProducts
        if (!isTableExists("ContractProducts")) {
            return false;
        }
        // ContractProducts has one Price column, unlike TariffProducts with its BuyPrice and
        // SellPrice.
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

        // Tabela ContractShopGroups
        if (!isTableExists("ContractShopGroups")) {
            return false;
        }
        // ContractShopGroups and ContractShops mirror TariffShopGroups and TariffShops column for
        // column, with ContractId in place of TariffId.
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

        // Tabela ContractShops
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

        // Tabela CategoryGroup
        if (!isTableExists("CategoryGroup")) {
            return false;
        }
        // CategoryGroup requires a column named BarcodeFormat, tested only as a name. Whether its
        // values match rows of the BarcodeFormat table is not checked here.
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

        // Tabela CategoryGroupValues
        if (!isTableExists("CategoryGroupValues")) {
            return false;
        }
        // CategoryGroupValues is tested for CategoryGroupId, CategoryId and Position only.
        if (!isColumnExists("CategoryGroupValues", "CategoryGroupId")) {
            return false;
        }
        if (!isColumnExists("CategoryGroupValues", "CategoryId")) {
            return false;
        }
        if (!isColumnExists("CategoryGroupValues", "Position")) {
            return false;
        }

        // Tabela ProductState
        if (!isTableExists("ProductState")) {
            return false;
        }
        // ProductState is tested for ShopId and ProductId together with State, StateDate and
        // LastUpdate, with no Creation test.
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
        if (!isColumnExists("ProductState", "LastUpdate")) {
            return false;
        }

        // Tabela FormulaTemplate
        if (!isTableExists("FormulaTemplate")) {
            return false;
        }
        // FormulaTemplate must exist with its id; Product is separately tested for
        // FormulaTemplateId above.
        if (!isColumnExists("FormulaTemplate", "FormulaTemplateId")) {
            return false;
        }
        if (!isColumnExists("FormulaTemplate", "Name")) {
            return false;
        }
        if (!isColumnExists("FormulaTemplate", "IsActive")) {
            return false;
        }
        if (!isColumnExists("FormulaTemplate", "FormulaTemplateType")) {
            return false;
        }
        if (!isColumnExists("FormulaTemplate", "LastUpdate")) {
            return false;
        }
        if (!isColumnExists("FormulaTemplate", "Creation")) {
            return false;
        }

        // Tabela FormulaTemplateProducts
        if (!isTableExists("FormulaTemplateProducts")) {
            return false;
        }
        // FormulaTemplateProducts requires both AdditionCount and SubstractionCount, spelled as
        // shown, after its id, IsActive, LastUpdate and Creation columns.
        if (!isColumnExists("FormulaTemplateProducts", "FormulaTemplateId")) {
            return false;
        }
        if (!isColumnExists("FormulaTemplateProducts", "ProductId")) {
            return false;
        }
        if (!isColumnExists("FormulaTemplateProducts", "IsActive")) {
            return false;
        }
        if (!isColumnExists("FormulaTemplateProducts", "LastUpdate")) {
            return false;
        }
        if (!isColumnExists("FormulaTemplateProducts", "Creation")) {
            return false;
        }
        if (!isColumnExists("FormulaTemplateProducts", "AdditionCount")) {
            return false;
        }
        if (!isColumnExists("FormulaTemplateProducts", "SubstractionCount")) {
            return false;
        }

        // Tabela ShopImport
        if (!isTableExists("ShopImport")) {
            return false;
        }
        // ShopImport requires ImportDate and ExportDate together with ImportType and Version.
        if (!isColumnExists("ShopImport", "ImportId")) {
            return false;
        }
        if (!isColumnExists("ShopImport", "ShopId")) {
            return false;
        }
        if (!isColumnExists("ShopImport", "ImportType")) {
            return false;
        }
        if (!isColumnExists("ShopImport", "ImportDate")) {
            return false;
        }
        if (!isColumnExists("ShopImport", "ExportDate")) {
            return false;
        }
        if (!isColumnExists("ShopImport", "Version")) {
            return false;
        }
        if (!isColumnExists("ShopImport", "Description")) {
            return false;
        }
        if (!isColumnExists("ShopImport", "LastUpdate")) {
            return false;
        }
        if (!isColumnExists("ShopImport", "Creation")) {
            return false;
        }

        // Tabela ShopOrder
        if (!isTableExists("ShopOrder")) {
            return false;
        }
        // ShopOrder is the last table tested. Its failure still returns false; only passing every
        // test through LastUpdate here reaches the true result.
        if (!isColumnExists("ShopOrder", "OrderId")) {
            return false;
        }
        if (!isColumnExists("ShopOrder", "ShopId")) {
            return false;
        }
        if (!isColumnExists("ShopOrder", "OrderType")) {
            return false;
        }
        if (!isColumnExists("ShopOrder", "StartDate")) {
            return false;
        }
        if (!isColumnExists("ShopOrder", "EndDate")) {
            return false;
        }
        if (!isColumnExists("ShopOrder", "OrderDate")) {
            return false;
        }
        if (!isColumnExists("ShopOrder", "SentStatus")) {
            return false;
        }
        if (!isColumnExists("ShopOrder", "ReceiveStatus")) {
            return false;
        }
        if (!isColumnExists("ShopOrder", "Description")) {
            return false;
        }
        if (!isColumnExists("ShopOrder", "Creation")) {
            return false;
        }
        if (!isColumnExists("ShopOrder", "LastUpdate")) {
            return false;
        }

        // Reached only when all required tables, columns and indexes were found, every inverted
        // test found nothing, and the engine-dependent tests matched the engine reported by
        // locDbRes.
        return true;
    }

    /**
     * The update runs only when IsRetailCustomer is missing, so on a database that already has the
     * column the call does nothing and returns normally. A DbUpdateException from the guard's
     * isColumnExists is not caught here.
     */
    @Override
    public void updateDatabaseToVersion() throws DbUpdateException {
        if (!isColumnExists("Customer", "IsRetailCustomer")) {
            // The column must be added first, because both statements below reference
            // IsRetailCustomer. A failure here throws at once, and neither UPDATE runs.
            try {
                addBoolColumn("Customer", "IsRetailCustomer", false, "0");
            } catch (ESqlDbException e) {
                // All three catch blocks throw with the same message text and attach the
                // ESqlDbException as the cause, so the cause is what tells the three steps apart.
                throw new DbUpdateException("Błąd przy dodawaniu kolumny IsRetailCustomer do tabeli Customer", e);
            }
            // Copies each row's Customer value into IsRetailCustomer. The statement has no WHERE
            // clause, so every Customer row is updated. It must run before the next statement: in
            // the reverse order IsRetailCustomer would receive Receiver values and the old
            // Customer values would be lost. Example: a row with Customer=1 and Receiver=0 gets
            // IsRetailCustomer=1 here.
            try {
                TSqlDbNamedFactory.write(locDbRes, "UPDATE Customer SET IsRetailCustomer=Customer", new ArrayList<>(), "", false);
            } catch (ESqlDbException e) {
                throw new DbUpdateException("Błąd przy dodawaniu kolumny IsRetailCustomer do tabeli Customer", e);
            }
            // Overwrites Customer with Receiver in every row, leaving Receiver unchanged.
            // Continuing the example, the row ends as IsRetailCustomer=1, Customer=0, Receiver=0,
            // while a row that started with Customer=0 and Receiver=1 ends as IsRetailCustomer=0,
            // Customer=1, Receiver=1.
            try {
                TSqlDbNamedFactory.write(locDbRes, "UPDATE Customer SET Customer=Receiver", new ArrayList<>(), "", false);
            } catch (ESqlDbException e) {
                throw new DbUpdateException("Błąd przy dodawaniu kolumny IsRetailCustomer do tabeli Customer", e);
            }
        }
    }
}
