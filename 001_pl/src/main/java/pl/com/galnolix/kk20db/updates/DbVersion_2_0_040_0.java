/*
 * Describes schema step 2.0.040.0. getVersion names the step. isDatabaseCompatibleWithVersion
 * decides whether an existing database already has the expected structure, and
 * updateDatabaseToVersion adds the IsBox and FormulaTemplateId columns to Product. The
 * compatibility test is a long chain of existence probes through inherited helpers, and it stops
 * at the first mismatch. Most probes require a table or column to be present, a few require one to
 * be absent, and three rules depend on the engine type reported by the inherited locDbRes. The
 * update touches only those two Product columns, so a database that fails the test for any other
 * reason still fails it after the update. Every probe and column change goes through members
 * inherited from ADbVersion.
 */
package pl.com.galnolix.kk20db.updates;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;

/**
 * Wersja bazy: 2.0.040.0
 *
 * Sprawdza zgodnosc struktury bazy z ta wersja oraz dodaje do tabeli Product
 * kolumny IsBox i FormulaTemplateId.
 */


class DbVersion_2_0_040_0 extends ADbVersion {

    /**
     * Utworzenie obiektu pozwalajacego w razie potrzeby uaktualnic baze danych
     * z wersji poprzedniej do nastepnej
     *
     * @param adbRes Referencja do obiektu odpowiedzialnego za dostep do DB
     * @param ajournal Dziennik zdarzen
     * @param aLangCode Parametr przekazywany do klasy bazowej
     */

    DbVersion_2_0_040_0( ISqlDbResource adbRes, IEventJournal ajournal, String aLangCode ) {
        // Nothing is stored here; the resource, journal and language code go straight to
        // ADbVersion. The locDbRes field and the isTableExists, isColumnExists, addBoolColumn and
        // addIdentifierColumn helpers used below are not declared in this class, so they come from
        // that base.
        super(adbRes,ajournal, aLangCode);
    }

    @Override
    public String getVersion() {
        // It is kept as text, so the leading zero in 040 survives; reading the parts as numbers
        // would turn 040 into 40.
        return "2.0.040.0";
    }

    /**
     * Returns an empty string rather than null, so callers always get a non-null value even though
     * this step has no text of its own.
     */
    @Override
    public String getDescription() {
        return "";
    }

    /**
     * Probes run in source order and the first mismatch returns false, so the result says only
     * that the schema differs, not where. A DbUpdateException raised during any probe propagates
     * unchanged. Only names are checked, never column types or stored values. On a fully matching
     * schema this makes over 450 lookups.
     */
    @Override
    public boolean isDatabaseCompatibleWithVersion() throws DbUpdateException {
        // Each table is tested before its columns, so a missing table ends the check at once.
        // Example: with Tariff present but TariffEnd absent, the method returns false on the
        // eighth call, after the table test and six successful column tests.
        if ( isTableExists( "Tariff" ) == false ) return false;
        if ( isColumnExists( "Tariff" , "TariffId" ) == false ) return false;
        if ( isColumnExists( "Tariff" , "ShopGroupId" ) == false ) return false;
        if ( isColumnExists( "Tariff" , "Name" ) == false ) return false;
        if ( isColumnExists( "Tariff" , "IsActive" ) == false ) return false;
        if ( isColumnExists( "Tariff" , "TariffType" ) == false ) return false;
        if ( isColumnExists( "Tariff" , "TariffStart" ) == false ) return false;
        if ( isColumnExists( "Tariff" , "TariffEnd" ) == false ) return false;
        if ( isColumnExists( "Tariff" , "Priority" ) == false ) return false;
        if ( isColumnExists( "Tariff" , "Description" ) == false ) return false;
        if ( isColumnExists( "Tariff" , "Creation" ) == false ) return false;
        if ( isColumnExists( "Tariff" , "LastUpdate" ) == false ) return false;
        // TariffProducts, TariffShopGroups and TariffShops follow the same table-then-columns
        // pattern, and each needs its Creation and LastUpdate pair, like Tariff.
        if ( isTableExists( "TariffProducts" ) == false ) return false;
        if ( isColumnExists( "TariffProducts" , "TariffId" ) == false ) return false;
        if ( isColumnExists( "TariffProducts" , "ProductId" ) == false ) return false;
        if ( isColumnExists( "TariffProducts" , "BuyPrice" ) == false ) return false;
        if ( isColumnExists( "TariffProducts" , "SellPrice" ) == false ) return false;
        if ( isColumnExists( "TariffProducts" , "Creation" ) == false ) return false;
        if ( isColumnExists( "TariffProducts" , "LastUpdate" ) == false ) return false;
        // The probes name columns to require, not a complete list, so extra columns in these or
        // any other tables never fail the test. Only a missing required name, or a present
        // forbidden one, does.
        if ( isTableExists( "TariffShopGroups" ) == false ) return false;
        if ( isColumnExists( "TariffShopGroups" , "GroupId" ) == false ) return false;
        if ( isColumnExists( "TariffShopGroups" , "TariffId" ) == false ) return false;
        if ( isColumnExists( "TariffShopGroups" , "IsActive" ) == false ) return false;
        if ( isColumnExists( "TariffShopGroups" , "Creation" ) == false ) return false;
        if ( isColumnExists( "TariffShopGroups" , "LastUpdate" ) == false ) return false;
        if ( isTableExists( "TariffShops" ) == false ) return false;
        if ( isColumnExists( "TariffShops" , "ShopId" ) == false ) return false;
        if ( isColumnExists( "TariffShops" , "TariffId" ) == false ) return false;
        if ( isColumnExists( "TariffShops" , "IsActive" ) == false ) return false;
        if ( isColumnExists( "TariffShops" , "Creation" ) == false ) return false;
        if ( isColumnExists( "TariffShops" , "LastUpdate" ) == false ) return false;
        // Shop needs 18 columns, from ShopId through CustomerId. The order of probes inside a
        // block affects only how soon a failure is found, not the result.
        if ( isTableExists( "Shop" ) == false ) return false;
        if ( isColumnExists( "Shop" , "ShopId" ) == false ) return false;
        if ( isColumnExists( "Shop" , "Name" ) == false ) return false;
        if ( isColumnExists( "Shop" , "ShortName" ) == false ) return false;
        if ( isColumnExists( "Shop" , "Nip" ) == false ) return false;
        if ( isColumnExists( "Shop" , "Number" ) == false ) return false;
        if ( isColumnExists( "Shop" , "IsActive" ) == false ) return false;
        if ( isColumnExists( "Shop" , "GroupId" ) == false ) return false;
        if ( isColumnExists( "Shop" , "IdentyfikatorTowaru" ) == false ) return false;
        if ( isColumnExists( "Shop" , "IdentyfikatorKontrahenta" ) == false ) return false;
        if ( isColumnExists( "Shop" , "CzasImportuSprzedazy" ) == false ) return false;
        if ( isColumnExists( "Shop" , "CzasImportuDostaw" ) == false ) return false;
        if ( isColumnExists( "Shop" , "CzasImportuKK" ) == false ) return false;
        if ( isColumnExists( "Shop" , "CzasEksportuKK" ) == false ) return false;
        if ( isColumnExists( "Shop" , "CzasPotwEksportuKK" ) == false ) return false;
        if ( isColumnExists( "Shop" , "Creation" ) == false ) return false;
        if ( isColumnExists( "Shop" , "LastUpdate" ) == false ) return false;
        if ( isColumnExists( "Shop" , "SerialNo" ) == false ) return false;
        if ( isColumnExists( "Shop" , "CustomerId" ) == false ) return false;
        // ShopCategory, ShopCategoryValue and ShopCategoryValues are three separate tables whose
        // names differ only by suffix. Each probe passes its name exactly as written, so a changed
        // letter in one string silently changes which table is required.
        if ( isTableExists( "ShopCategory" ) == false ) return false;
        if ( isColumnExists( "ShopCategory" , "CategoryId" ) == false ) return false;
        if ( isColumnExists( "ShopCategory" , "Name" ) == false ) return false;
        if ( isColumnExists( "ShopCategory" , "ExternalId" ) == false ) return false;
        if ( isColumnExists( "ShopCategory" , "Creation" ) == false ) return false;
        if ( isColumnExists( "ShopCategory" , "LastUpdate" ) == false ) return false;
        // ShopCategoryValue needs seven columns and has no Creation or LastUpdate probe, while
        // ShopCategory just above is asked for both.
        if ( isTableExists( "ShopCategoryValue" ) == false ) return false;
        if ( isColumnExists( "ShopCategoryValue" , "CategoryValueId" ) == false ) return false;
        if ( isColumnExists( "ShopCategoryValue" , "ParentCategoryValueId" ) == false ) return false;
        if ( isColumnExists( "ShopCategoryValue" , "NodeType" ) == false ) return false;
        if ( isColumnExists( "ShopCategoryValue" , "CategoryId" ) == false ) return false;
        if ( isColumnExists( "ShopCategoryValue" , "Name" ) == false ) return false;
        if ( isColumnExists( "ShopCategoryValue" , "ExternalId" ) == false ) return false;
        if ( isColumnExists( "ShopCategoryValue" , "Position" ) == false ) return false;
        // ShopGroup is the largest block, with 57 column probes from GroupId through
        // AllowShopInChainImportShop, all of them requiring presence.
        if ( isTableExists( "ShopGroup" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "GroupId" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "IsActive" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "Name" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "GroupType" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "GroupLevel" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "ExternalId" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "Creation" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "LastUpdate" ) == false ) return false;
        // The Allow...AddOnShop and Allow...EditOnShop flags come in matching sets of five:
        // Supplier, Receiver, Producer, OrdinaryClient and ShopInChain. The ImportCentral and
        // ImportShop sets below use the same five kinds, so the blocks stay parallel only if a
        // kind added to one set is probed in the others.
        if ( isColumnExists( "ShopGroup" , "AllowSupplierAddOnShop" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "AllowReceiverAddOnShop" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "AllowProducerAddOnShop" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "AllowOrdinaryClientAddOnShop" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "AllowShopInChainAddOnShop" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "AllowSupplierEditOnShop" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "AllowReceiverEditOnShop" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "AllowProducerEditOnShop" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "AllowOrdinaryClientEditOnShop" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "AllowShopInChainEditOnShop" ) == false ) return false;
        // Product flags are split by barcode kind (Standard, Own and Weight), giving three Add
        // probes and three Edit probes.
        if ( isColumnExists( "ShopGroup" , "AllowProductWithStandardBarcodeAddOnShop" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "AllowProductWithOwnBarcodeAddOnShop" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "AllowProductWithWeightBarcodeAddOnShop" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "AllowProductWithStandardBarcodeEditOnShop" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "AllowProductWithOwnBarcodeEditOnShop" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "AllowProductWithWeightBarcodeEditOnShop" ) == false ) return false;
        // For each barcode kind, an Allow...Edit...PriceOnShop flag is followed by its
        // ...MaxPercent column. That gives six flag and limit pairs, three for sell prices and
        // three for buy prices.
        if ( isColumnExists( "ShopGroup" , "AllowProductWithStandardBarcodeEditSellPriceOnShop" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "ProductWithStandardBarcodeSellPriceMaxPercent" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "AllowProductWithOwnBarcodeEditSellPriceOnShop" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "ProductWithOwnBarcodeSellPriceMaxPercent" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "AllowProductWithWeightBarcodeEditSellPriceOnShop" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "ProductWithWeightBarcodeSellPriceMaxPercent" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "AllowProductWithStandardBarcodeEditBuyPriceOnShop" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "ProductWithStandardBarcodeBuyPriceMaxPercent" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "AllowProductWithOwnBarcodeEditBuyPriceOnShop" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "ProductWithOwnBarcodeBuyPriceMaxPercent" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "AllowProductWithWeightBarcodeEditBuyPriceOnShop" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "ProductWithWeightBarcodeBuyPriceMaxPercent" ) == false ) return false;
        // The PricePolicyOnShop columns cover the sell price, the buy price and the buy contract;
        // only the buy price and buy contract policies have a MaxPercent companion.
        if ( isColumnExists( "ShopGroup" , "PricePolicyOnShopSellPrice" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "PricePolicyOnShopBuyPrice" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "PricePolicyOnShopBuyPriceMaxPercent" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "PricePolicyOnShopBuyContract" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "PricePolicyOnShopBuyContractMaxPercent" ) == false ) return false;
        // Six import-mode columns: the three barcode kinds crossed with Central and Shop.
        if ( isColumnExists( "ShopGroup" , "ProductsWithStandardBarcodeCentralImportMode" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "ProductsWithOwnBarcodeCentralImportMode" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "ProductsWithWeightBarcodeCentralImportMode" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "ProductsWithStandardBarcodeShopImportMode" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "ProductsWithOwnBarcodeShopImportMode" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "ProductsWithWeightBarcodeShopImportMode" ) == false ) return false;
        // Ten import flags close the block: the five customer kinds crossed with ImportCentral and
        // ImportShop.
        if ( isColumnExists( "ShopGroup" , "AllowSupplierImportCentral" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "AllowReceiverImportCentral" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "AllowProducerImportCentral" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "AllowOrdinaryClientImportCentral" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "AllowShopInChainImportCentral" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "AllowSupplierImportShop" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "AllowReceiverImportShop" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "AllowProducerImportShop" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "AllowOrdinaryClientImportShop" ) == false ) return false;
        if ( isColumnExists( "ShopGroup" , "AllowShopInChainImportShop" ) == false ) return false;
        // ShopCategoryValues is probed only for ShopId and CategoryValueId. CustomerCategoryValues
        // and ProductCategoryValue further down have the same two-column shape, keyed on
        // CustomerId and ProductId.
        if ( isTableExists( "ShopCategoryValues" ) == false ) return false;
        if ( isColumnExists( "ShopCategoryValues" , "ShopId" ) == false ) return false;
        if ( isColumnExists( "ShopCategoryValues" , "CategoryValueId" ) == false ) return false;
        // The CustomerCategory tables repeat the ShopCategory tables column for column, but each
        // set is probed separately, so a change to one set's expected columns does not carry over
        // to the other.
        if ( isTableExists( "CustomerCategory" ) == false ) return false;
        if ( isColumnExists( "CustomerCategory" , "CategoryId" ) == false ) return false;
        if ( isColumnExists( "CustomerCategory" , "Name" ) == false ) return false;
        if ( isColumnExists( "CustomerCategory" , "ExternalId" ) == false ) return false;
        if ( isColumnExists( "CustomerCategory" , "Creation" ) == false ) return false;
        if ( isColumnExists( "CustomerCategory" , "LastUpdate" ) == false ) return false;
        // Like ShopCategoryValue, CustomerCategoryValue needs seven columns and has no NodeValue,
        // Creation or LastUpdate probe.
        if ( isTableExists( "CustomerCategoryValue" ) == false ) return false;
        if ( isColumnExists( "CustomerCategoryValue" , "CategoryValueId" ) == false ) return false;
        if ( isColumnExists( "CustomerCategoryValue" , "ParentCategoryValueId" ) == false ) return false;
        if ( isColumnExists( "CustomerCategoryValue" , "NodeType" ) == false ) return false;
        if ( isColumnExists( "CustomerCategoryValue" , "CategoryId" ) == false ) return false;
        if ( isColumnExists( "CustomerCategoryValue" , "Name" ) == false ) return false;
        if ( isColumnExists( "CustomerCategoryValue" , "ExternalId" ) == false ) return false;
        if ( isColumnExists( "CustomerCategoryValue" , "Position" ) == false ) return false;
        if ( isTableExists( "CustomerCategoryValues" ) == false ) return false;
        if ( isColumnExists( "CustomerCategoryValues" , "CustomerId" ) == false ) return false;
        if ( isColumnExists( "CustomerCategoryValues" , "CategoryValueId" ) == false ) return false;
        // Barcode is probed for six columns and has no Creation or LastUpdate probe, unlike
        // BarcodeFormat right after it.
        if ( isTableExists( "Barcode" ) == false ) return false;
        if ( isColumnExists( "Barcode" , "Code" ) == false ) return false;
        if ( isColumnExists( "Barcode" , "ProductId" ) == false ) return false;
        if ( isColumnExists( "Barcode" , "IsDefault" ) == false ) return false;
        if ( isColumnExists( "Barcode" , "Multiplier" ) == false ) return false;
        if ( isColumnExists( "Barcode" , "ProductName" ) == false ) return false;
        if ( isColumnExists( "Barcode" , "PriceLevel" ) == false ) return false;
        // BarcodeFormat needs twelve columns, among them Prefix, NumberLength, PluGroupIdentifier
        // and the two Weighed columns.
        if ( isTableExists( "BarcodeFormat" ) == false ) return false;
        if ( isColumnExists( "BarcodeFormat" , "BarcodeFormatId" ) == false ) return false;
        if ( isColumnExists( "BarcodeFormat" , "IsActive" ) == false ) return false;
        if ( isColumnExists( "BarcodeFormat" , "Name" ) == false ) return false;
        if ( isColumnExists( "BarcodeFormat" , "Prefix" ) == false ) return false;
        if ( isColumnExists( "BarcodeFormat" , "NumberLength" ) == false ) return false;
        if ( isColumnExists( "BarcodeFormat" , "PluGroupIdentifier" ) == false ) return false;
        if ( isColumnExists( "BarcodeFormat" , "PriceVerifier" ) == false ) return false;
        if ( isColumnExists( "BarcodeFormat" , "WeighedInterpretation" ) == false ) return false;
        if ( isColumnExists( "BarcodeFormat" , "WeighedPrecision" ) == false ) return false;
        if ( isColumnExists( "BarcodeFormat" , "ExternalId" ) == false ) return false;
        if ( isColumnExists( "BarcodeFormat" , "Creation" ) == false ) return false;
        if ( isColumnExists( "BarcodeFormat" , "LastUpdate" ) == false ) return false;
        // Category and CategoryValue repeat the category pattern of the Shop and Customer tables,
        // without a prefix.
        if ( isTableExists( "Category" ) == false ) return false;
        if ( isColumnExists( "Category" , "CategoryId" ) == false ) return false;
        if ( isColumnExists( "Category" , "Name" ) == false ) return false;
        if ( isColumnExists( "Category" , "ExternalId" ) == false ) return false;
        if ( isColumnExists( "Category" , "Creation" ) == false ) return false;
        if ( isColumnExists( "Category" , "LastUpdate" ) == false ) return false;
        // CategoryValue needs eight columns, one more than the Shop and Customer variants, because
        // NodeValue is required only here.
        if ( isTableExists( "CategoryValue" ) == false ) return false;
        if ( isColumnExists( "CategoryValue" , "CategoryValueId" ) == false ) return false;
        if ( isColumnExists( "CategoryValue" , "ParentCategoryValueId" ) == false ) return false;
        if ( isColumnExists( "CategoryValue" , "NodeType" ) == false ) return false;
        if ( isColumnExists( "CategoryValue" , "CategoryId" ) == false ) return false;
        if ( isColumnExists( "CategoryValue" , "Name" ) == false ) return false;
        if ( isColumnExists( "CategoryValue" , "ExternalId" ) == false ) return false;
        if ( isColumnExists( "CategoryValue" , "NodeValue" ) == false ) return false;
        if ( isColumnExists( "CategoryValue" , "Position" ) == false ) return false;
        // Config, OperatorConfig and ProfileConfig share ParamGroup, ParamName, Ordinal,
        // ParamValue and LastUpdate. The latter two add OperatorId or ProfileId in front, and none
        // of the three is asked for Creation.
        if ( isTableExists( "Config" ) == false ) return false;
        if ( isColumnExists( "Config" , "ParamGroup" ) == false ) return false;
        if ( isColumnExists( "Config" , "ParamName" ) == false ) return false;
        if ( isColumnExists( "Config" , "Ordinal" ) == false ) return false;
        if ( isColumnExists( "Config" , "ParamValue" ) == false ) return false;
        if ( isColumnExists( "Config" , "LastUpdate" ) == false ) return false;
        // Currency needs ten columns, including Rate, IsPayoutAllowed and IsDefault.
        if ( isTableExists( "Currency" ) == false ) return false;
        if ( isColumnExists( "Currency" , "CurrencyId" ) == false ) return false;
        if ( isColumnExists( "Currency" , "IsActive" ) == false ) return false;
        if ( isColumnExists( "Currency" , "Name" ) == false ) return false;
        if ( isColumnExists( "Currency" , "Code" ) == false ) return false;
        if ( isColumnExists( "Currency" , "Rate" ) == false ) return false;
        if ( isColumnExists( "Currency" , "IsPayoutAllowed" ) == false ) return false;
        if ( isColumnExists( "Currency" , "IsDefault" ) == false ) return false;
        if ( isColumnExists( "Currency" , "ExternalId" ) == false ) return false;
        if ( isColumnExists( "Currency" , "Creation" ) == false ) return false;
        if ( isColumnExists( "Currency" , "LastUpdate" ) == false ) return false;
        // Customer is checked for 28 columns. Some names equal table names (Customer, Shop), and
        // Externalid uses its own casing; every string is handed to isColumnExists exactly as
        // written.
        if ( isTableExists( "Customer" ) == false ) return false;
        if ( isColumnExists( "Customer" , "CustomerId" ) == false ) return false;
        if ( isColumnExists( "Customer" , "LevelNumber" ) == false ) return false;
        if ( isColumnExists( "Customer" , "IsActive" ) == false ) return false;
        if ( isColumnExists( "Customer" , "Name" ) == false ) return false;
        if ( isColumnExists( "Customer" , "ShortName" ) == false ) return false;
        if ( isColumnExists( "Customer" , "Town" ) == false ) return false;
        if ( isColumnExists( "Customer" , "PostalCode" ) == false ) return false;
        if ( isColumnExists( "Customer" , "Street" ) == false ) return false;
        if ( isColumnExists( "Customer" , "House" ) == false ) return false;
        if ( isColumnExists( "Customer" , "BankName" ) == false ) return false;
        if ( isColumnExists( "Customer" , "BankAccount" ) == false ) return false;
        if ( isColumnExists( "Customer" , "Nip" ) == false ) return false;
        if ( isColumnExists( "Customer" , "Phone" ) == false ) return false;
        if ( isColumnExists( "Customer" , "Email" ) == false ) return false;
        if ( isColumnExists( "Customer" , "Externalid" ) == false ) return false;
        if ( isColumnExists( "Customer" , "Customer" ) == false ) return false;
        if ( isColumnExists( "Customer" , "Producer" ) == false ) return false;
        if ( isColumnExists( "Customer" , "Supplier" ) == false ) return false;
        if ( isColumnExists( "Customer" , "Receiver" ) == false ) return false;
        if ( isColumnExists( "Customer" , "Creation" ) == false ) return false;
        if ( isColumnExists( "Customer" , "LastUpdate" ) == false ) return false;
        if ( isColumnExists( "Customer" , "Shop" ) == false ) return false;
        if ( isColumnExists( "Customer" , "ProdArtCount" ) == false ) return false;
        if ( isColumnExists( "Customer" , "Code" ) == false ) return false;
        if ( isColumnExists( "Customer" , "LoyaltyPoints" ) == false ) return false;
        if ( isColumnExists( "Customer" , "Rebate" ) == false ) return false;
        if ( isColumnExists( "Customer" , "BirthDate" ) == false ) return false;
        if ( isColumnExists( "Customer" , "Desc1" ) == false ) return false;
        // CustomerCard needs ValidFrom and ValidUntil and has no Creation or LastUpdate probe.
        if ( isTableExists( "CustomerCard" ) == false ) return false;
        if ( isColumnExists( "CustomerCard" , "CustomerCardId" ) == false ) return false;
        if ( isColumnExists( "CustomerCard" , "IsActive" ) == false ) return false;
        if ( isColumnExists( "CustomerCard" , "CustomerId" ) == false ) return false;
        if ( isColumnExists( "CustomerCard" , "CardCode" ) == false ) return false;
        if ( isColumnExists( "CustomerCard" , "IsSuspended" ) == false ) return false;
        if ( isColumnExists( "CustomerCard" , "ValidFrom" ) == false ) return false;
        if ( isColumnExists( "CustomerCard" , "ValidUntil" ) == false ) return false;
        // DiscountLevel is probed for LevelNumber, the same column name Customer is asked for
        // above.
        if ( isTableExists( "DiscountLevel" ) == false ) return false;
        if ( isColumnExists( "DiscountLevel" , "LevelNumber" ) == false ) return false;
        if ( isColumnExists( "DiscountLevel" , "DiscountRate" ) == false ) return false;
        if ( isColumnExists( "DiscountLevel" , "IsActive" ) == false ) return false;
        if ( isColumnExists( "DiscountLevel" , "Creation" ) == false ) return false;
        if ( isColumnExists( "DiscountLevel" , "LastUpdate" ) == false ) return false;
        // Both a table and many columns are named LastUpdate; this probe and the two after it
        // concern the table, which needs UpdateName and UpdateTime.
        if ( isTableExists( "LastUpdate" ) == false ) return false;
        if ( isColumnExists( "LastUpdate" , "UpdateName" ) == false ) return false;
        if ( isColumnExists( "LastUpdate" , "UpdateTime" ) == false ) return false;
        if ( isTableExists( "LastUpdateNotes" ) == false ) return false;
        if ( isColumnExists( "LastUpdateNotes" , "UpdateName" ) == false ) return false;
        if ( isColumnExists( "LastUpdateNotes" , "UpdateValue" ) == false ) return false;
        // Operator mixes required and forbidden columns: six names must be absent, and any one of
        // them still present makes the schema incompatible.
        if ( isTableExists( "Operator" ) == false ) return false;
        if ( isColumnExists( "Operator" , "OperatorId" ) == false ) return false;
        if ( isColumnExists( "Operator" , "ProfileId" ) == false ) return false;
        // The test is inverted: == true returns false, so PosId must be absent. Example: an
        // Operator table with every required column plus PosId fails here, even though nothing is
        // missing.
        if ( isColumnExists( "Operator" , "PosId" ) == true ) return false;
        if ( isColumnExists( "Operator" , "IsActive" ) == false ) return false;
        if ( isColumnExists( "Operator" , "Number" ) == true ) return false;
        if ( isColumnExists( "Operator" , "FirstName" ) == false ) return false;
        if ( isColumnExists( "Operator" , "FamilyName" ) == false ) return false;
        if ( isColumnExists( "Operator" , "Description" ) == false ) return false;
        if ( isColumnExists( "Operator" , "IdCardCode" ) == false ) return false;
        if ( isColumnExists( "Operator" , "ExternalId" ) == false ) return false;
        // Forbidden probes are interleaved with required ones in this block. Keep the == true form
        // on CashLimit, IsOffLine, PrepaidUser and PrepaidPassword; flipping any of them to ==
        // false would make that column required instead.
        if ( isColumnExists( "Operator" , "CashLimit" ) == true ) return false;
        if ( isColumnExists( "Operator" , "Password" ) == false ) return false;
        if ( isColumnExists( "Operator" , "LoginName" ) == false ) return false;
        if ( isColumnExists( "Operator" , "IsOffLine" ) == true ) return false;
        if ( isColumnExists( "Operator" , "PrepaidUser" ) == true ) return false;
        if ( isColumnExists( "Operator" , "PrepaidPassword" ) == true ) return false;
        if ( isColumnExists( "Operator" , "Creation" ) == false ) return false;
        if ( isColumnExists( "Operator" , "LastUpdate" ) == false ) return false;
        if ( isTableExists( "OperatorConfig" ) == false ) return false;
        if ( isColumnExists( "OperatorConfig" , "OperatorId" ) == false ) return false;
        if ( isColumnExists( "OperatorConfig" , "ParamGroup" ) == false ) return false;
        if ( isColumnExists( "OperatorConfig" , "ParamName" ) == false ) return false;
        if ( isColumnExists( "OperatorConfig" , "Ordinal" ) == false ) return false;
        if ( isColumnExists( "OperatorConfig" , "ParamValue" ) == false ) return false;
        if ( isColumnExists( "OperatorConfig" , "LastUpdate" ) == false ) return false;
        // OperatorProfile is keyed by ProfileId, the same column name that Operator and
        // ProfileConfig are asked for.
        if ( isTableExists( "OperatorProfile" ) == false ) return false;
        if ( isColumnExists( "OperatorProfile" , "ProfileId" ) == false ) return false;
        // Type must be absent from OperatorProfile, while PaymentForm below requires a Type
        // column; each rule applies to its own table only.
        if ( isColumnExists( "OperatorProfile" , "Type" ) == true ) return false;
        if ( isColumnExists( "OperatorProfile" , "IsActive" ) == false ) return false;
        if ( isColumnExists( "OperatorProfile" , "Name" ) == false ) return false;
        if ( isColumnExists( "OperatorProfile" , "Creation" ) == false ) return false;
        if ( isColumnExists( "OperatorProfile" , "LastUpdate" ) == false ) return false;
        // PaymentForm needs nine columns, including CardPaymentService and IsChangeAllowed.
        if ( isTableExists( "PaymentForm" ) == false ) return false;
        if ( isColumnExists( "PaymentForm" , "PaymentFormId" ) == false ) return false;
        if ( isColumnExists( "PaymentForm" , "IsActive" ) == false ) return false;
        if ( isColumnExists( "PaymentForm" , "Name" ) == false ) return false;
        if ( isColumnExists( "PaymentForm" , "Type" ) == false ) return false;
        if ( isColumnExists( "PaymentForm" , "CardPaymentService" ) == false ) return false;
        if ( isColumnExists( "PaymentForm" , "IsChangeAllowed" ) == false ) return false;
        if ( isColumnExists( "PaymentForm" , "ExternalId" ) == false ) return false;
        if ( isColumnExists( "PaymentForm" , "Creation" ) == false ) return false;
        if ( isColumnExists( "PaymentForm" , "LastUpdate" ) == false ) return false;
        // Product is probed for 43 columns on every engine, plus two engine-dependent column rules
        // below. IsBox and FormulaTemplateId, which updateDatabaseToVersion adds, are among them,
        // so before the update this method returns false for a Product table lacking either one.
        if ( isTableExists( "Product" ) == false ) return false;
        if ( isColumnExists( "Product" , "ProductId" ) == false ) return false;
        if ( isColumnExists( "Product" , "IsActive" ) == false ) return false;
        if ( isColumnExists( "Product" , "GroupId" ) == false ) return false;
        if ( isColumnExists( "Product" , "UnitNameId" ) == false ) return false;
        if ( isColumnExists( "Product" , "PackageId" ) == false ) return false;
        if ( isColumnExists( "Product" , "VatRateId" ) == false ) return false;
        if ( isColumnExists( "Product" , "Name" ) == false ) return false;
        if ( isColumnExists( "Product" , "AbbrevName" ) == false ) return false;
        if ( isColumnExists( "Product" , "Price1" ) == false ) return false;
        if ( isColumnExists( "Product" , "Price2" ) == false ) return false;
        if ( isColumnExists( "Product" , "Price3" ) == false ) return false;
        if ( isColumnExists( "Product" , "Price4" ) == false ) return false;
        if ( isColumnExists( "Product" , "Price5" ) == false ) return false;
        if ( isColumnExists( "Product" , "ProductType" ) == false ) return false;
        if ( isColumnExists( "Product" , "QuantityRequired" ) == false ) return false;
        if ( isColumnExists( "Product" , "WeightRequired" ) == false ) return false;
        if ( isColumnExists( "Product" , "Pkwiu" ) == false ) return false;
        if ( isColumnExists( "Product" , "PriceModifyLevel" ) == false ) return false;
        if ( isColumnExists( "Product" , "IsExisable" ) == false ) return false;
        if ( isColumnExists( "Product" , "AdditionalFiscalPrinter" ) == false ) return false;
        if ( isColumnExists( "Product" , "KitchenPrinterNumber" ) == false ) return false;
        if ( isColumnExists( "Product" , "ExternalId" ) == false ) return false;
        if ( isColumnExists( "Product" , "Tara" ) == false ) return false;
        if ( isColumnExists( "Product" , "CustomerAge" ) == false ) return false;
        if ( isColumnExists( "Product" , "MarginDifferenceType" ) == false ) return false;
        if ( isColumnExists( "Product" , "SellPriceDifferenceType" ) == false ) return false;
        if ( isColumnExists( "Product" , "BuyPriceDifferenceType" ) == false ) return false;
        if ( isColumnExists( "Product" , "Creation" ) == false ) return false;
        if ( isColumnExists( "Product" , "LastUpdate" ) == false ) return false;
        if ( isColumnExists( "Product" , "Desc1" ) == false ) return false;
        if ( isColumnExists( "Product" , "Desc2" ) == false ) return false;
        if ( isColumnExists( "Product" , "Desc3" ) == false ) return false;
        if ( isColumnExists( "Product" , "Desc4" ) == false ) return false;
        if ( isColumnExists( "Product" , "CKU" ) == false ) return false;
        // getEngineType is compared with MS_SQL_SERVER three times, once for each engine rule. The
        // same set of tables and columns can therefore pass on one engine and fail on another.
        if ( locDbRes.getEngineType() != ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
          // On engines other than MS SQL Server, a column named Index must be absent; on MS SQL
          // Server it is not examined. Idx on the next line is required on every engine, whichever
          // way this rule goes.
          if ( isColumnExists( "Product" , "Index" ) ) return false;
        }
        if ( isColumnExists( "Product" , "Idx" ) == false ) return false;
        if ( isColumnExists( "Product" , "IndexAdd" ) == false ) return false;
        if ( isColumnExists( "Product" , "ProdUcerId" ) == false ) return false;
        // ArtId is required only on engines other than MS SQL Server; on MS SQL Server its
        // presence or absence has no effect.
        if ( locDbRes.getEngineType() != ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
          if ( isColumnExists( "Product" , "ArtId" ) == false ) return false;
        }
        // On MS SQL Server the ProductArt table must be absent, and on other engines it is not
        // probed. Example: an MS SQL Server database that still has ProductArt fails here, while
        // the same tables on another engine pass this step.
        if ( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
          if ( isTableExists( "ProductArt" ) ) return false;
        }
        if ( isColumnExists( "Product" , "CategoryGroupId" ) == false ) return false;
        if ( isColumnExists( "Product" , "ArticleType" ) == false ) return false;
        if ( isColumnExists( "Product" , "ProdArtCount" ) == false ) return false;
        if ( isColumnExists( "Product" , "PriceMin" ) == false ) return false;
        // These two probes are the only ones tied to this step's update. On a database that
        // matches everything else, they alone decide the result before and after
        // updateDatabaseToVersion runs.
        if ( isColumnExists( "Product" , "IsBox" ) == false ) return false;
        if ( isColumnExists( "Product" , "FormulaTemplateId" ) == false ) return false;
        // ShopGroupProduct must not exist on any engine; its presence makes the schema
        // incompatible even with every Product column in place.
        if ( isTableExists( "ShopGroupProduct" ) ) return false;
        // ProductCategoryValue is probed only for ProductId and CategoryValueId, the same
        // two-column shape as ShopCategoryValues and CustomerCategoryValues.
        if ( isTableExists( "ProductCategoryValue" ) == false ) return false;
        if ( isColumnExists( "ProductCategoryValue" , "ProductId" ) == false ) return false;
        if ( isColumnExists( "ProductCategoryValue" , "CategoryValueId" ) == false ) return false;
        // ProductGroup shares CustomerAge, QuantityRequired and WeightRequired with Product. Each
        // table is probed on its own, so both must carry these columns.
        if ( isTableExists( "ProductGroup" ) == false ) return false;
        if ( isColumnExists( "ProductGroup" , "GroupId" ) == false ) return false;
        if ( isColumnExists( "ProductGroup" , "IsActive" ) == false ) return false;
        if ( isColumnExists( "ProductGroup" , "Name" ) == false ) return false;
        if ( isColumnExists( "ProductGroup" , "GroupType" ) == false ) return false;
        if ( isColumnExists( "ProductGroup" , "GroupLevel" ) == false ) return false;
        if ( isColumnExists( "ProductGroup" , "CustomerAge" ) == false ) return false;
        if ( isColumnExists( "ProductGroup" , "QuantityRequired" ) == false ) return false;
        if ( isColumnExists( "ProductGroup" , "WeightRequired" ) == false ) return false;
        if ( isColumnExists( "ProductGroup" , "ExternalId" ) == false ) return false;
        if ( isColumnExists( "ProductGroup" , "Creation" ) == false ) return false;
        if ( isColumnExists( "ProductGroup" , "LastUpdate" ) == false ) return false;
        if ( isTableExists( "ProductGroupTree" ) == false ) return false;
        if ( isColumnExists( "ProductGroupTree" , "GroupId" ) == false ) return false;
        if ( isColumnExists( "ProductGroupTree" , "ChildGroupId" ) == false ) return false;
        // ProductImages needs six columns, among them Image, RelationId and RelationType, and it
        // has no Creation or LastUpdate probe.
        if ( isTableExists( "ProductImages" ) == false ) return false;
        if ( isColumnExists( "ProductImages" , "ImageId" ) == false ) return false;
        if ( isColumnExists( "ProductImages" , "Type" ) == false ) return false;
        if ( isColumnExists( "ProductImages" , "Image" ) == false ) return false;
        if ( isColumnExists( "ProductImages" , "RelationId" ) == false ) return false;
        if ( isColumnExists( "ProductImages" , "RelationType" ) == false ) return false;
        if ( isColumnExists( "ProductImages" , "ExternalId" ) == false ) return false;
        if ( isTableExists( "ProfileConfig" ) == false ) return false;
        if ( isColumnExists( "ProfileConfig" , "ProfileId" ) == false ) return false;
        if ( isColumnExists( "ProfileConfig" , "ParamGroup" ) == false ) return false;
        if ( isColumnExists( "ProfileConfig" , "ParamName" ) == false ) return false;
        if ( isColumnExists( "ProfileConfig" , "Ordinal" ) == false ) return false;
        if ( isColumnExists( "ProfileConfig" , "ParamValue" ) == false ) return false;
        if ( isColumnExists( "ProfileConfig" , "LastUpdate" ) == false ) return false;
        // StructureVersion must exist with Version and Status, but their contents are never read
        // here, so any stored version string plays no part in the result.
        if ( isTableExists( "StructureVersion" ) == false ) return false;
        if ( isColumnExists( "StructureVersion" , "Version" ) == false ) return false;
        if ( isColumnExists( "StructureVersion" , "Status" ) == false ) return false;
        // UnitName and VatRate both need IsActive, ExternalId, Creation and LastUpdate besides
        // their own key and value columns.
        if ( isTableExists( "UnitName" ) == false ) return false;
        if ( isColumnExists( "UnitName" , "UnitNameId" ) == false ) return false;
        if ( isColumnExists( "UnitName" , "IsActive" ) == false ) return false;
        if ( isColumnExists( "UnitName" , "Name" ) == false ) return false;
        if ( isColumnExists( "UnitName" , "Precission" ) == false ) return false;
        if ( isColumnExists( "UnitName" , "ExternalId" ) == false ) return false;
        if ( isColumnExists( "UnitName" , "Creation" ) == false ) return false;
        if ( isColumnExists( "UnitName" , "LastUpdate" ) == false ) return false;
        if ( isTableExists( "VatRate" ) == false ) return false;
        if ( isColumnExists( "VatRate" , "VatRateId" ) == false ) return false;
        if ( isColumnExists( "VatRate" , "IsActive" ) == false ) return false;
        if ( isColumnExists( "VatRate" , "Value" ) == false ) return false;
        if ( isColumnExists( "VatRate" , "ExternalId" ) == false ) return false;
        if ( isColumnExists( "VatRate" , "Creation" ) == false ) return false;
        if ( isColumnExists( "VatRate" , "LastUpdate" ) == false ) return false;
        // NewProductsMapping and NewCustomersMapping share one shape: ShopId plus a Shop...
        // identifier and a Central... identifier.
        if ( isTableExists( "NewProductsMapping" ) == false ) return false;
        if ( isColumnExists( "NewProductsMapping" , "ShopId" ) == false ) return false;
        if ( isColumnExists( "NewProductsMapping" , "ShopProductId" ) == false ) return false;
        if ( isColumnExists( "NewProductsMapping" , "CentralProductId" ) == false ) return false;
        if ( isTableExists( "NewCustomersMapping" ) == false ) return false;
        if ( isColumnExists( "NewCustomersMapping" , "ShopId" ) == false ) return false;
        if ( isColumnExists( "NewCustomersMapping" , "ShopCustomerId" ) == false ) return false;
        if ( isColumnExists( "NewCustomersMapping" , "CentralCustomerId" ) == false ) return false;
        // Contract follows Tariff's pattern of Name, IsActive, Type, Start, End, Priority,
        // Creation and LastUpdate. It has CustomerId where Tariff has ShopGroupId, and four Desc
        // columns where Tariff has Description.
        if ( isTableExists( "Contract" ) == false ) return false;
        if ( isColumnExists( "Contract" , "ContractId" ) == false ) return false;
        if ( isColumnExists( "Contract" , "CustomerId" ) == false ) return false;
        if ( isColumnExists( "Contract" , "Name" ) == false ) return false;
        if ( isColumnExists( "Contract" , "IsActive" ) == false ) return false;
        if ( isColumnExists( "Contract" , "ContractType" ) == false ) return false;
        if ( isColumnExists( "Contract" , "ContractStart" ) == false ) return false;
        if ( isColumnExists( "Contract" , "ContractEnd" ) == false ) return false;
        if ( isColumnExists( "Contract" , "Priority" ) == false ) return false;
        if ( isColumnExists( "Contract" , "Desc1" ) == false ) return false;
        if ( isColumnExists( "Contract" , "Desc2" ) == false ) return false;
        if ( isColumnExists( "Contract" , "Desc3" ) == false ) return false;
        if ( isColumnExists( "Contract" , "Desc4" ) == false ) return false;
        if ( isColumnExists( "Contract" , "Creation" ) == false ) return false;
        if ( isColumnExists( "Contract" , "LastUpdate" ) == false ) return false;
        // ContractProducts has a single Price column where TariffProducts has BuyPrice and
        // SellPrice. ContractShopGroups and ContractShops match the Tariff link tables, with
        // ContractId in place of TariffId.
        if ( isTableExists( "ContractProducts" ) == false ) return false;
        if ( isColumnExists( "ContractProducts" , "ProductId" ) == false ) return false;
        if ( isColumnExists( "ContractProducts" , "ContractId" ) == false ) return false;
        if ( isColumnExists( "ContractProducts" , "Price" ) == false ) return false;
        if ( isColumnExists( "ContractProducts" , "Creation" ) == false ) return false;
        if ( isColumnExists( "ContractProducts" , "LastUpdate" ) == false ) return false;
        if ( isTableExists( "ContractShopGroups" ) == false ) return false;
        if ( isColumnExists( "ContractShopGroups" , "GroupId" ) == false ) return false;
        if ( isColumnExists( "ContractShopGroups" , "ContractId" ) == false ) return false;
        if ( isColumnExists( "ContractShopGroups" , "IsActive" ) == false ) return false;
        if ( isColumnExists( "ContractShopGroups" , "Creation" ) == false ) return false;
        if ( isColumnExists( "ContractShopGroups" , "LastUpdate" ) == false ) return false;
        if ( isTableExists( "ContractShops" ) == false ) return false;
        if ( isColumnExists( "ContractShops" , "ShopId" ) == false ) return false;
        if ( isColumnExists( "ContractShops" , "ContractId" ) == false ) return false;
        if ( isColumnExists( "ContractShops" , "IsActive" ) == false ) return false;
        if ( isColumnExists( "ContractShops" , "Creation" ) == false ) return false;
        if ( isColumnExists( "ContractShops" , "LastUpdate" ) == false ) return false;
        // CategoryGroup needs nine columns, including NameFormat, BarcodeFormat and MainCategory.
        // Here BarcodeFormat is a column name, separate from the BarcodeFormat table probed
        // earlier.
        if ( isTableExists( "CategoryGroup" ) == false ) return false;
        if ( isColumnExists( "CategoryGroup" , "CategoryGroupId" ) == false ) return false;
        if ( isColumnExists( "CategoryGroup" , "Name" ) == false ) return false;
        if ( isColumnExists( "CategoryGroup" , "NameFormat" ) == false ) return false;
        if ( isColumnExists( "CategoryGroup" , "BarcodeFormat" ) == false ) return false;
        if ( isColumnExists( "CategoryGroup" , "ExternalId" ) == false ) return false;
        if ( isColumnExists( "CategoryGroup" , "IsActive" ) == false ) return false;
        if ( isColumnExists( "CategoryGroup" , "MainCategory" ) == false ) return false;
        if ( isColumnExists( "CategoryGroup" , "Creation" ) == false ) return false;
        if ( isColumnExists( "CategoryGroup" , "LastUpdate" ) == false ) return false;
        // CategoryGroupValues ties CategoryGroupId, which Product is also required to carry, to
        // CategoryId and a Position.
        if ( isTableExists( "CategoryGroupValues" ) == false ) return false;
        if ( isColumnExists( "CategoryGroupValues" , "CategoryGroupId" ) == false ) return false;
        if ( isColumnExists( "CategoryGroupValues" , "CategoryId" ) == false ) return false;
        if ( isColumnExists( "CategoryGroupValues" , "Position" ) == false ) return false;
        // ProductState needs ShopId, ProductId, State and StateDate and has no Creation or
        // LastUpdate probe.
        if ( isTableExists( "ProductState" ) == false ) return false;
        if ( isColumnExists( "ProductState" , "ShopId" ) == false ) return false;
        if ( isColumnExists( "ProductState" , "ProductId" ) == false ) return false;
        if ( isColumnExists( "ProductState" , "State" ) == false ) return false;
        if ( isColumnExists( "ProductState" , "StateDate" ) == false ) return false;
        // FormulaTemplate must already exist with six columns. updateDatabaseToVersion does not
        // create it, so a database without it stays incompatible after the update, even once
        // Product.FormulaTemplateId has been added.
        if ( isTableExists( "FormulaTemplate" ) == false ) return false;
        if ( isColumnExists( "FormulaTemplate" , "FormulaTemplateId" ) == false ) return false;
        if ( isColumnExists( "FormulaTemplate" , "Name" ) == false ) return false;
        if ( isColumnExists( "FormulaTemplate" , "IsActive" ) == false ) return false;
        if ( isColumnExists( "FormulaTemplate" , "FormulaTemplateType" ) == false ) return false;
        if ( isColumnExists( "FormulaTemplate" , "LastUpdate" ) == false ) return false;
        if ( isColumnExists( "FormulaTemplate" , "Creation" ) == false ) return false;
        // FormulaTemplateProducts is the last block. Besides FormulaTemplateId, ProductId,
        // IsActive, Creation and LastUpdate, it requires AdditionCount and SubstractionCount.
        if ( isTableExists( "FormulaTemplateProducts" ) == false ) return false;
        if ( isColumnExists( "FormulaTemplateProducts" , "FormulaTemplateId" ) == false ) return false;
        if ( isColumnExists( "FormulaTemplateProducts" , "ProductId" ) == false ) return false;
        if ( isColumnExists( "FormulaTemplateProducts" , "IsActive" ) == false ) return false;
        if ( isColumnExists( "FormulaTemplateProducts" , "LastUpdate" ) == false ) return false;
        if ( isColumnExists( "FormulaTemplateProducts" , "Creation" ) == false ) return false;
        // These are the final probes, so a schema lacking only one of these two columns passes
        // every other check and fails at the very end.
        if ( isColumnExists( "FormulaTemplateProducts" , "AdditionCount" ) == false ) return false;
        if ( isColumnExists( "FormulaTemplateProducts" , "SubstractionCount" ) == false ) return false;

        // Reached only after every probe above has passed; nothing is recorded along the way, so a
        // false result gives no partial progress to inspect.
        return true;
    }

    /**
     * Adds only the two Product columns this step introduces, each behind its own existence probe.
     * A database that already has one or both of them skips those additions instead of failing.
     * The rest of the schema is not rechecked here; isDatabaseCompatibleWithVersion does that.
     */
    @Override
    public void updateDatabaseToVersion() throws DbUpdateException {

        // The guard makes the step repeatable. Example: if an earlier run added IsBox and then
        // failed on FormulaTemplateId, a second run skips IsBox and goes straight to
        // FormulaTemplateId.
        if( isColumnExists("Product", "IsBox") == false ){
            try {
                // Only an ESqlDbException from this call is converted below. A DbUpdateException
                // raised by the guard above passes straight out, without the stack trace being
                // printed.
                addBoolColumn("Product", "IsBox", false, "");
            } catch (ESqlDbException ex) {
                // The stack trace goes to standard error before wrapping, so the failure shows on
                // the console even if a caller catches the DbUpdateException without logging it.
                ex.printStackTrace();
                // The Polish message names the column and the table, and the original exception is
                // kept as the cause. Throwing here ends the method before FormulaTemplateId is
                // attempted.
                throw new DbUpdateException("Błąd podczas dodawania kolumny IsBox w tabeli Product", ex);
            }
        }

        // Checked independently of the IsBox branch, so this column is added whether IsBox was
        // just created or was already present.
        if( isColumnExists("Product", "FormulaTemplateId") == false ){
            try {
                // Uses addIdentifierColumn, a different inherited helper from the one used for
                // IsBox, with the same false and empty-string trailing arguments.
                addIdentifierColumn("Product", "FormulaTemplateId", false, "");
            } catch (ESqlDbException ex) {
                // Same handling as for IsBox. On a retry, the IsBox guard skips that column if it
                // now exists, so only the work still missing is repeated.
                ex.printStackTrace();
                throw new DbUpdateException("Błąd podczas dodawania kolumny FormulaTemplateId w tabeli Product", ex);
            }
        }

    }
}
