package pl.com.galnolix.kk20db.updates;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;

/**
 * Package-private, so only code in pl.com.galnolix.kk20db.updates can create it. It declares no
 * fields of its own. locDbRes and locLog, used throughout, come from ADbVersion or its ancestors,
 * so the engine type and the journal seen here are whatever the base type holds.
 */
class DbVersion_2_0_030_0 extends ADbVersion {

    /**
     * Passes the database resource, event journal and log code straight to the ADbVersion
     * constructor and does nothing else. Nothing is stored or checked here, so any handling of a
     * null resource or journal is left to the base type.
     */
    DbVersion_2_0_030_0( ISqlDbResource dbRes, IEventJournal eventJournal, String logCode ) {
        super( dbRes, eventJournal, logCode );
    }

    @Override
    public String getVersion() {
        // A fixed dotted label of four parts naming the schema level that the checks below
        // describe. It is returned as a literal, so every instance reports the same value, and it
        // must be changed together with the checks if the layout they describe is moved to another
        // level.
        return "2.0.030.0";
    }

    @Override
    public String getDescription() {
        return "";
    }

    /**
     * Returns true only when every requirement below holds, and false at the first one that does
     * not. No later check runs after a failure, so a database without a Tariff table costs a
     * single lookup. There are three kinds of requirement: a table must exist, a column must
     * exist, or a column or table must be absent. Nothing here catches exceptions, so anything the
     * inherited helpers throw reaches the caller instead of a false result.
     */
    @Override
    public boolean isDatabaseCompatibleWithVersion() throws DbUpdateException {
        // Tariff is checked first, and the same pattern holds for every table below: the table
        // test comes before its column tests, so a missing table is reported by one call and not
        // by a string of column lookups. Tariff needs eleven columns, TariffId through LastUpdate,
        // including the ShopGroupId link and the TariffStart and TariffEnd pair. Only presence is
        // tested, never type, nullability or keys.
        if( !isTableExists( "Tariff" ) )
            return false;
        if( !isColumnExists( "Tariff", "TariffId" ) )
            return false;
        if( !isColumnExists( "Tariff", "ShopGroupId" ) )
            return false;
        if( !isColumnExists( "Tariff", "Name" ) )
            return false;
        if( !isColumnExists( "Tariff", "IsActive" ) )
            return false;
        if( !isColumnExists( "Tariff", "TariffType" ) )
            return false;
        if( !isColumnExists( "Tariff", "TariffStart" ) )
            return false;
        if( !isColumnExists( "Tariff", "TariffEnd" ) )
            return false;
        if( !isColumnExists( "Tariff", "Priority" ) )
            return false;
        if( !isColumnExists( "Tariff", "Description" ) )
            return false;
        if( !isColumnExists( "Tariff", "Creation" ) )
            return false;
        if( !isColumnExists( "Tariff", "LastUpdate" ) )
            return false;
        // TariffProducts must carry TariffId and ProductId together with separate BuyPrice and
        // SellPrice columns, plus the Creation and LastUpdate pair that most tables here share.
        // Whether the ids match rows in Tariff or Product is not examined, and a column with the
        // right name but a different type still passes.
        if( !isTableExists( "TariffProducts" ) )
            return false;
        if( !isColumnExists( "TariffProducts", "TariffId" ) )
            return false;
        if( !isColumnExists( "TariffProducts", "ProductId" ) )
            return false;
        if( !isColumnExists( "TariffProducts", "BuyPrice" ) )
            return false;
        if( !isColumnExists( "TariffProducts", "SellPrice" ) )
            return false;
        if( !isColumnExists( "TariffProducts", "Creation" ) )
            return false;
        if( !isColumnExists( "TariffProducts", "LastUpdate" ) )
            return false;
        // Shop needs seventeen columns. Names are passed exactly as written and mix English and
        // Polish words, so renaming a column in the schema or in this list makes the check fail
        // unless both sides change together. SerialNo is tested after Creation and LastUpdate. The
        // order of the checks decides only which failure is hit first, never the final result.
        if( !isTableExists( "Shop" ) )
            return false;
        if( !isColumnExists( "Shop", "ShopId" ) )
            return false;
        if( !isColumnExists( "Shop", "Name" ) )
            return false;
        if( !isColumnExists( "Shop", "ShortName" ) )
            return false;
        if( !isColumnExists( "Shop", "Nip" ) )
            return false;
        if( !isColumnExists( "Shop", "Number" ) )
            return false;
        if( !isColumnExists( "Shop", "IsActive" ) )
            return false;
        if( !isColumnExists( "Shop", "GroupId" ) )
            return false;
        // The Identyfikator and Czas columns are required by name only. Their contents are not
        // read, so empty or unexpected values do not affect compatibility.
        if( !isColumnExists( "Shop", "IdentyfikatorTowaru" ) )
            return false;
        if( !isColumnExists( "Shop", "IdentyfikatorKontrahenta" ) )
            return false;
        if( !isColumnExists( "Shop", "CzasImportuSprzedazy" ) )
            return false;
        if( !isColumnExists( "Shop", "CzasImportuDostaw" ) )
            return false;
        if( !isColumnExists( "Shop", "CzasImportuKK" ) )
            return false;
        if( !isColumnExists( "Shop", "CzasEksportuKK" ) )
            return false;
        if( !isColumnExists( "Shop", "CzasPotwEksportuKK" ) )
            return false;
        if( !isColumnExists( "Shop", "Creation" ) )
            return false;
        if( !isColumnExists( "Shop", "LastUpdate" ) )
            return false;
        if( !isColumnExists( "Shop", "SerialNo" ) )
            return false;
        // ShopCategory needs five columns. It forms a group with ShopCategoryValue, a value table
        // keyed by CategoryValueId, and with the ShopCategoryValues link table pairing ShopId with
        // CategoryValueId, which is checked after the ShopGroup block. The same three-table shape
        // is checked again for customers, and, with one extra column, for the general Category
        // tables.
        if( !isTableExists( "ShopCategory" ) )
            return false;
        if( !isColumnExists( "ShopCategory", "CategoryId" ) )
            return false;
        if( !isColumnExists( "ShopCategory", "Name" ) )
            return false;
        if( !isColumnExists( "ShopCategory", "ExternalId" ) )
            return false;
        if( !isColumnExists( "ShopCategory", "Creation" ) )
            return false;
        if( !isColumnExists( "ShopCategory", "LastUpdate" ) )
            return false;
        // ShopCategoryValue is checked for seven columns, including ParentCategoryValueId,
        // NodeType and Position. Unlike ShopCategory, it is not required to have Creation or
        // LastUpdate, so a value table without those timestamps still passes.
        if( !isTableExists( "ShopCategoryValue" ) )
            return false;
        if( !isColumnExists( "ShopCategoryValue", "CategoryValueId" ) )
            return false;
        if( !isColumnExists( "ShopCategoryValue", "ParentCategoryValueId" ) )
            return false;
        if( !isColumnExists( "ShopCategoryValue", "NodeType" ) )
            return false;
        if( !isColumnExists( "ShopCategoryValue", "CategoryId" ) )
            return false;
        if( !isColumnExists( "ShopCategoryValue", "Name" ) )
            return false;
        if( !isColumnExists( "ShopCategoryValue", "ExternalId" ) )
            return false;
        if( !isColumnExists( "ShopCategoryValue", "Position" ) )
            return false;
        // ShopGroup is checked in two parts. The first eight columns, GroupId through LastUpdate,
        // are never created by updateDatabaseToVersion. A database lacking any of them therefore
        // stays incompatible however often the update runs.
        if( !isTableExists( "ShopGroup" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "GroupId" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "IsActive" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "Name" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "GroupType" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "GroupLevel" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "ExternalId" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "Creation" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "LastUpdate" ) )
            return false;
        // From here to AllowShopInChainImportShop come 49 ShopGroup columns. They are listed in
        // the same order as the 49 blocks in updateDatabaseToVersion, which adds each one that is
        // missing. The two lists must stay in step: a name added only here leaves the check
        // failing after every update, and a name added only to the update is created without being
        // required.
        if( !isColumnExists( "ShopGroup", "AllowSupplierAddOnShop" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "AllowReceiverAddOnShop" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "AllowProducerAddOnShop" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "AllowOrdinaryClientAddOnShop" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "AllowShopInChainAddOnShop" ) )
            return false;
        // The Add and Edit flags come in groups of five, one each for Supplier, Receiver,
        // Producer, OrdinaryClient and ShopInChain. The update gives all ten of them a default of
        // 1.
        if( !isColumnExists( "ShopGroup", "AllowSupplierEditOnShop" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "AllowReceiverEditOnShop" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "AllowProducerEditOnShop" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "AllowOrdinaryClientEditOnShop" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "AllowShopInChainEditOnShop" ) )
            return false;
        // The product flags come in groups of three, one each for Standard, Own and Weight
        // barcodes. The update gives these six Add and Edit flags a default of 0, which differs
        // from the default of 1 used for the ten flags just above.
        if( !isColumnExists( "ShopGroup", "AllowProductWithStandardBarcodeAddOnShop" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "AllowProductWithOwnBarcodeAddOnShop" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "AllowProductWithWeightBarcodeAddOnShop" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "AllowProductWithStandardBarcodeEditOnShop" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "AllowProductWithOwnBarcodeEditOnShop" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "AllowProductWithWeightBarcodeEditOnShop" ) )
            return false;
        // Each EditSellPrice flag is followed by its own SellPriceMaxPercent column, and the same
        // pairing repeats for buy prices from AllowProductWithStandardBarcodeEditBuyPriceOnShop
        // on. In the update the flags are INTEGER and the percent columns DECIMAL(5,1), all with a
        // default of 0.
        if( !isColumnExists( "ShopGroup", "AllowProductWithStandardBarcodeEditSellPriceOnShop" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "ProductWithStandardBarcodeSellPriceMaxPercent" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "AllowProductWithOwnBarcodeEditSellPriceOnShop" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "ProductWithOwnBarcodeSellPriceMaxPercent" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "AllowProductWithWeightBarcodeEditSellPriceOnShop" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "ProductWithWeightBarcodeSellPriceMaxPercent" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "AllowProductWithStandardBarcodeEditBuyPriceOnShop" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "ProductWithStandardBarcodeBuyPriceMaxPercent" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "AllowProductWithOwnBarcodeEditBuyPriceOnShop" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "ProductWithOwnBarcodeBuyPriceMaxPercent" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "AllowProductWithWeightBarcodeEditBuyPriceOnShop" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "ProductWithWeightBarcodeBuyPriceMaxPercent" ) )
            return false;
        // The five PricePolicyOnShop columns are three INTEGER settings, for SellPrice, BuyPrice
        // and BuyContract, and two DECIMAL(5,1) percents that go with BuyPrice and BuyContract.
        // Only their names are tested here. Types and defaults come from the statements in
        // updateDatabaseToVersion.
        if( !isColumnExists( "ShopGroup", "PricePolicyOnShopSellPrice" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "PricePolicyOnShopBuyPrice" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "PricePolicyOnShopBuyPriceMaxPercent" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "PricePolicyOnShopBuyContract" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "PricePolicyOnShopBuyContractMaxPercent" ) )
            return false;
        // Six import-mode columns follow, one per barcode kind for each side. The update gives the
        // three CentralImportMode columns a default of 2 and the three ShopImportMode columns a
        // default of 1.
        if( !isColumnExists( "ShopGroup", "ProductsWithStandardBarcodeCentralImportMode" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "ProductsWithOwnBarcodeCentralImportMode" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "ProductsWithWeightBarcodeCentralImportMode" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "ProductsWithStandardBarcodeShopImportMode" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "ProductsWithOwnBarcodeShopImportMode" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "ProductsWithWeightBarcodeShopImportMode" ) )
            return false;
        // Ten import permissions close the ShopGroup list, using the same five names as the Add
        // and Edit flags. The update gives the five ImportCentral flags a default of 0 and the
        // five ImportShop flags a default of 1.
        if( !isColumnExists( "ShopGroup", "AllowSupplierImportCentral" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "AllowReceiverImportCentral" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "AllowProducerImportCentral" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "AllowOrdinaryClientImportCentral" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "AllowShopInChainImportCentral" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "AllowSupplierImportShop" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "AllowReceiverImportShop" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "AllowProducerImportShop" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "AllowOrdinaryClientImportShop" ) )
            return false;
        if( !isColumnExists( "ShopGroup", "AllowShopInChainImportShop" ) )
            return false;
        // ShopCategoryValues is the link table of the shop category group. Only ShopId and
        // CategoryValueId are required, with no timestamps, so extra columns in it neither help
        // nor hurt.
        if( !isTableExists( "ShopCategoryValues" ) )
            return false;
        if( !isColumnExists( "ShopCategoryValues", "ShopId" ) )
            return false;
        if( !isColumnExists( "ShopCategoryValues", "CategoryValueId" ) )
            return false;
        // CustomerCategory is checked for the same five columns as ShopCategory.
        // CustomerCategoryValue below is checked for the same seven as ShopCategoryValue, again
        // without Creation or LastUpdate. The two lists are kept by hand, so a change to one pair
        // is not reflected in the other.
        if( !isTableExists( "CustomerCategory" ) )
            return false;
        if( !isColumnExists( "CustomerCategory", "CategoryId" ) )
            return false;
        if( !isColumnExists( "CustomerCategory", "Name" ) )
            return false;
        if( !isColumnExists( "CustomerCategory", "ExternalId" ) )
            return false;
        if( !isColumnExists( "CustomerCategory", "Creation" ) )
            return false;
        if( !isColumnExists( "CustomerCategory", "LastUpdate" ) )
            return false;
        if( !isTableExists( "CustomerCategoryValue" ) )
            return false;
        if( !isColumnExists( "CustomerCategoryValue", "CategoryValueId" ) )
            return false;
        if( !isColumnExists( "CustomerCategoryValue", "ParentCategoryValueId" ) )
            return false;
        if( !isColumnExists( "CustomerCategoryValue", "NodeType" ) )
            return false;
        if( !isColumnExists( "CustomerCategoryValue", "CategoryId" ) )
            return false;
        if( !isColumnExists( "CustomerCategoryValue", "Name" ) )
            return false;
        if( !isColumnExists( "CustomerCategoryValue", "ExternalId" ) )
            return false;
        if( !isColumnExists( "CustomerCategoryValue", "Position" ) )
            return false;
        // CustomerCategoryValues links CustomerId to CategoryValueId. It has the same two-column
        // shape as ShopCategoryValues, keyed by customer instead of shop.
        if( !isTableExists( "CustomerCategoryValues" ) )
            return false;
        if( !isColumnExists( "CustomerCategoryValues", "CustomerId" ) )
            return false;
        if( !isColumnExists( "CustomerCategoryValues", "CategoryValueId" ) )
            return false;
        // Barcode has no id column of its own in this check. Code is the first column required,
        // followed by ProductId, IsDefault, Multiplier, ProductName and PriceLevel, and no
        // Creation or LastUpdate columns are demanded.
        if( !isTableExists( "Barcode" ) )
            return false;
        if( !isColumnExists( "Barcode", "Code" ) )
            return false;
        if( !isColumnExists( "Barcode", "ProductId" ) )
            return false;
        if( !isColumnExists( "Barcode", "IsDefault" ) )
            return false;
        if( !isColumnExists( "Barcode", "Multiplier" ) )
            return false;
        if( !isColumnExists( "Barcode", "ProductName" ) )
            return false;
        if( !isColumnExists( "Barcode", "PriceLevel" ) )
            return false;
        // BarcodeFormat needs twelve columns, BarcodeFormatId through LastUpdate. CategoryGroup
        // further down has a column that is also named BarcodeFormat. The two tests are separate:
        // one asks for a table and the other for a column inside CategoryGroup.
        if( !isTableExists( "BarcodeFormat" ) )
            return false;
        if( !isColumnExists( "BarcodeFormat", "BarcodeFormatId" ) )
            return false;
        if( !isColumnExists( "BarcodeFormat", "IsActive" ) )
            return false;
        if( !isColumnExists( "BarcodeFormat", "Name" ) )
            return false;
        if( !isColumnExists( "BarcodeFormat", "Prefix" ) )
            return false;
        if( !isColumnExists( "BarcodeFormat", "NumberLength" ) )
            return false;
        if( !isColumnExists( "BarcodeFormat", "PluGroupIdentifier" ) )
            return false;
        if( !isColumnExists( "BarcodeFormat", "PriceVerifier" ) )
            return false;
        if( !isColumnExists( "BarcodeFormat", "WeighedInterpretation" ) )
            return false;
        if( !isColumnExists( "BarcodeFormat", "WeighedPrecision" ) )
            return false;
        if( !isColumnExists( "BarcodeFormat", "ExternalId" ) )
            return false;
        if( !isColumnExists( "BarcodeFormat", "Creation" ) )
            return false;
        if( !isColumnExists( "BarcodeFormat", "LastUpdate" ) )
            return false;
        // Category is checked for the same five columns as ShopCategory and CustomerCategory.
        if( !isTableExists( "Category" ) )
            return false;
        if( !isColumnExists( "Category", "CategoryId" ) )
            return false;
        if( !isColumnExists( "Category", "Name" ) )
            return false;
        if( !isColumnExists( "Category", "ExternalId" ) )
            return false;
        if( !isColumnExists( "Category", "Creation" ) )
            return false;
        if( !isColumnExists( "Category", "LastUpdate" ) )
            return false;
        // CategoryValue needs eight columns, one more than the shop and customer value tables. The
        // extra one is NodeValue, tested between ExternalId and Position. Copying one of the other
        // value-table lists here would silently drop that requirement.
        if( !isTableExists( "CategoryValue" ) )
            return false;
        if( !isColumnExists( "CategoryValue", "CategoryValueId" ) )
            return false;
        if( !isColumnExists( "CategoryValue", "ParentCategoryValueId" ) )
            return false;
        if( !isColumnExists( "CategoryValue", "NodeType" ) )
            return false;
        if( !isColumnExists( "CategoryValue", "CategoryId" ) )
            return false;
        if( !isColumnExists( "CategoryValue", "Name" ) )
            return false;
        if( !isColumnExists( "CategoryValue", "ExternalId" ) )
            return false;
        if( !isColumnExists( "CategoryValue", "NodeValue" ) )
            return false;
        if( !isColumnExists( "CategoryValue", "Position" ) )
            return false;
        // Config needs ParamGroup, ParamName, Ordinal, ParamValue and LastUpdate but no Creation
        // column. OperatorConfig and ProfileConfig below are checked for the same five names, each
        // with an owner id column in front.
        if( !isTableExists( "Config" ) )
            return false;
        if( !isColumnExists( "Config", "ParamGroup" ) )
            return false;
        if( !isColumnExists( "Config", "ParamName" ) )
            return false;
        if( !isColumnExists( "Config", "Ordinal" ) )
            return false;
        if( !isColumnExists( "Config", "ParamValue" ) )
            return false;
        if( !isColumnExists( "Config", "LastUpdate" ) )
            return false;
        // Currency needs ten columns, CurrencyId through LastUpdate, including Rate,
        // IsPayoutAllowed and IsDefault. Whether exactly one row is marked as default is not
        // checked, because only column presence is tested.
        if( !isTableExists( "Currency" ) )
            return false;
        if( !isColumnExists( "Currency", "CurrencyId" ) )
            return false;
        if( !isColumnExists( "Currency", "IsActive" ) )
            return false;
        if( !isColumnExists( "Currency", "Name" ) )
            return false;
        if( !isColumnExists( "Currency", "Code" ) )
            return false;
        if( !isColumnExists( "Currency", "Rate" ) )
            return false;
        if( !isColumnExists( "Currency", "IsPayoutAllowed" ) )
            return false;
        if( !isColumnExists( "Currency", "IsDefault" ) )
            return false;
        if( !isColumnExists( "Currency", "ExternalId" ) )
            return false;
        if( !isColumnExists( "Currency", "Creation" ) )
            return false;
        if( !isColumnExists( "Currency", "LastUpdate" ) )
            return false;
        // Customer is checked for twenty-three columns, covering address, bank and contact fields
        // and the Customer, Producer, Supplier and Receiver columns. Customer.LevelNumber and
        // DiscountLevel.LevelNumber share a name, but no relation between them is checked. Code
        // and ProdArtCount come last, after the timestamps.
        if( !isTableExists( "Customer" ) )
            return false;
        if( !isColumnExists( "Customer", "CustomerId" ) )
            return false;
        if( !isColumnExists( "Customer", "LevelNumber" ) )
            return false;
        if( !isColumnExists( "Customer", "IsActive" ) )
            return false;
        if( !isColumnExists( "Customer", "Name" ) )
            return false;
        if( !isColumnExists( "Customer", "ShortName" ) )
            return false;
        if( !isColumnExists( "Customer", "Town" ) )
            return false;
        if( !isColumnExists( "Customer", "PostalCode" ) )
            return false;
        if( !isColumnExists( "Customer", "Street" ) )
            return false;
        if( !isColumnExists( "Customer", "House" ) )
            return false;
        if( !isColumnExists( "Customer", "BankName" ) )
            return false;
        if( !isColumnExists( "Customer", "BankAccount" ) )
            return false;
        if( !isColumnExists( "Customer", "Nip" ) )
            return false;
        if( !isColumnExists( "Customer", "Phone" ) )
            return false;
        if( !isColumnExists( "Customer", "Email" ) )
            return false;
        if( !isColumnExists( "Customer", "Externalid" ) )
            return false;
        if( !isColumnExists( "Customer", "Customer" ) )
            return false;
        if( !isColumnExists( "Customer", "Producer" ) )
            return false;
        if( !isColumnExists( "Customer", "Supplier" ) )
            return false;
        if( !isColumnExists( "Customer", "Receiver" ) )
            return false;
        if( !isColumnExists( "Customer", "Creation" ) )
            return false;
        if( !isColumnExists( "Customer", "LastUpdate" ) )
            return false;
        if( !isColumnExists( "Customer", "ProdArtCount" ) )
            return false;
        if( !isColumnExists( "Customer", "Code" ) )
            return false;
        // From here on each check is written as a braced if block. The braces do not change
        // behaviour: the first false return still ends the method.
        if( !isTableExists( "CustomerCard" ) ) { 
            return false;
        }
        // CustomerCard needs seven columns, ending with ValidFrom and ValidUntil and with no
        // Creation or LastUpdate. Whether any card has ValidFrom before ValidUntil is not looked
        // at.
        if( !isColumnExists( "CustomerCard", "CustomerCardId" ) ) {
            return false;
        }
        if( !isColumnExists( "CustomerCard", "IsActive" ) ) {
            return false;
        }
        if( !isColumnExists( "CustomerCard", "CustomerId" ) ) {
            return false;
        }
        if( !isColumnExists( "CustomerCard", "CardCode" ) ) {
            return false;
        }
        if( !isColumnExists( "CustomerCard", "IsSuspended" ) ) {
            return false;
        }
        if( !isColumnExists( "CustomerCard", "ValidFrom" ) ) {
            return false;
        }
        if( !isColumnExists( "CustomerCard", "ValidUntil" ) ) {
            return false;
        }
        // DiscountLevel needs LevelNumber, DiscountRate, IsActive and the two timestamps, five
        // columns in all.
        if( !isTableExists( "DiscountLevel" ) ) {
            return false;
        }
        if( !isColumnExists( "DiscountLevel", "LevelNumber" ) ) {
            return false;
        }
        if( !isColumnExists( "DiscountLevel", "DiscountRate" ) ) {
            return false;
        }
        if( !isColumnExists( "DiscountLevel", "IsActive" ) ) {
            return false;
        }
        if( !isColumnExists( "DiscountLevel", "Creation" ) ) {
            return false;
        }
        if( !isColumnExists( "DiscountLevel", "LastUpdate" ) ) {
            return false;
        }
        // LastUpdate here is a table, with UpdateName and UpdateTime. It is different from the
        // LastUpdate column required in many tables. isTableExists and isColumnExists look up
        // different things, so the shared name does not cause a clash.
        if( !isTableExists( "LastUpdate" ) ) {
            return false;
        }
        if( !isColumnExists( "LastUpdate", "UpdateName" ) ) {
            return false;
        }
        if( !isColumnExists( "LastUpdate", "UpdateTime" ) ) {
            return false;
        }
        // LastUpdateNotes has the same UpdateName key as the LastUpdate table, with UpdateValue in
        // place of UpdateTime.
        if( !isTableExists( "LastUpdateNotes" ) ) {
            return false;
        }
        if( !isColumnExists( "LastUpdateNotes", "UpdateName" ) ) {
            return false;
        }
        if( !isColumnExists( "LastUpdateNotes", "UpdateValue" ) ) {
            return false;
        }
        // Operator is the first table with forbidden columns: twelve names must exist and six must
        // not. For example, a table that has every required column plus a leftover CashLimit
        // column returns false at that test even though nothing is missing.
        // updateDatabaseToVersion never drops columns, so such a database stays incompatible after
        // the update.
        if( !isTableExists( "Operator" ) ) {
            return false;
        }
        if( !isColumnExists( "Operator", "OperatorId" ) ) {
            return false;
        }
        if( !isColumnExists( "Operator", "ProfileId" ) ) {
            return false;
        }
        // kolumna nie może istnieć
        if( isColumnExists( "Operator", "PosId" ) ) {
            return false;
        }
        if( !isColumnExists( "Operator", "IsActive" ) ) {
            return false;
        }
        // kolumna nie może istnieć
        if( isColumnExists( "Operator", "Number" ) ) {
            return false;
        }
        if( !isColumnExists( "Operator", "FirstName" ) ) {
            return false;
        }
        if( !isColumnExists( "Operator", "FamilyName" ) ) {
            return false;
        }
        if( !isColumnExists( "Operator", "Description" ) ) {
            return false;
        }
        if( !isColumnExists( "Operator", "IdCardCode" ) ) {
            return false;
        }
        if( !isColumnExists( "Operator", "ExternalId" ) ) {
            return false;
        }
        // kolumna nie może istnieć
        if( isColumnExists( "Operator", "CashLimit" ) ) {
            return false;
        }
        if( !isColumnExists( "Operator", "Password" ) ) {
            return false;
        }
        if( !isColumnExists( "Operator", "LoginName" ) ) {
            return false;
        }
        // kolumny nie mogą istnieć
        if( isColumnExists( "Operator", "IsOffLine" ) ) {
            return false;
        }
        // IsOffLine, PrepaidUser and PrepaidPassword are tested one at a time, so any single one
        // of them being present is enough to fail. When more than one is present, the first of
        // them in this order is the one that ends the check.
        if( isColumnExists( "Operator", "PrepaidUser" ) ) {
            return false;
        }
        if( isColumnExists( "Operator", "PrepaidPassword" ) ) {
            return false;
        }
        if( !isColumnExists( "Operator", "Creation" ) ) {
            return false;
        }
        if( !isColumnExists( "Operator", "LastUpdate" ) ) {
            return false;
        }
        // OperatorConfig prepends OperatorId to the five Config columns. Ordinal is among them, as
        // in Config and ProfileConfig.
        if( !isTableExists( "OperatorConfig" ) ) {
            return false;
        }
        if( !isColumnExists( "OperatorConfig", "OperatorId" ) ) {
            return false;
        }
        if( !isColumnExists( "OperatorConfig", "ParamGroup" ) ) {
            return false;
        }
        if( !isColumnExists( "OperatorConfig", "ParamName" ) ) {
            return false;
        }
        if( !isColumnExists( "OperatorConfig", "Ordinal" ) ) {
            return false;
        }
        if( !isColumnExists( "OperatorConfig", "ParamValue" ) ) {
            return false;
        }
        if( !isColumnExists( "OperatorConfig", "LastUpdate" ) ) {
            return false;
        }
        // OperatorProfile must have ProfileId, IsActive, Name and the timestamps, and must not
        // have a Type column. The rule is per table, so PaymentForm below can require a column
        // named Type without conflict.
        if( !isTableExists( "OperatorProfile" ) ) {
            return false;
        }
        if( !isColumnExists( "OperatorProfile", "ProfileId" ) ) {
            return false;
        }
        // kolumna nie może istnieć
        if( isColumnExists( "OperatorProfile", "Type" ) ) {
            return false;
        }
        if( !isColumnExists( "OperatorProfile", "IsActive" ) ) {
            return false;
        }
        if( !isColumnExists( "OperatorProfile", "Name" ) ) {
            return false;
        }
        if( !isColumnExists( "OperatorProfile", "Creation" ) ) {
            return false;
        }
        if( !isColumnExists( "OperatorProfile", "LastUpdate" ) ) {
            return false;
        }
        // PaymentForm needs nine columns, including Type, CardPaymentService and IsChangeAllowed.
        if( !isTableExists( "PaymentForm" ) ) {
            return false;
        }
        if( !isColumnExists( "PaymentForm", "PaymentFormId" ) ) {
            return false;
        }
        if( !isColumnExists( "PaymentForm", "IsActive" ) ) {
            return false;
        }
        if( !isColumnExists( "PaymentForm", "Name" ) ) {
            return false;
        }
        if( !isColumnExists( "PaymentForm", "Type" ) ) {
            return false;
        }
        if( !isColumnExists( "PaymentForm", "CardPaymentService" ) ) {
            return false;
        }
        if( !isColumnExists( "PaymentForm", "IsChangeAllowed" ) ) {
            return false;
        }
        if( !isColumnExists( "PaymentForm", "ExternalId" ) ) {
            return false;
        }
        if( !isColumnExists( "PaymentForm", "Creation" ) ) {
            return false;
        }
        if( !isColumnExists( "PaymentForm", "LastUpdate" ) ) {
            return false;
        }
        // Product has the longest list. Thirty-nine columns are required on every engine, one more
        // (ArtId) is required only outside MS SQL Server, and the Index column and the ProductArt
        // table have engine-dependent rules of their own. Only names are compared, so a Price
        // column of an unexpected type still passes.
        if( !isTableExists( "Product" ) ) {
            return false;
        }
        if( !isColumnExists( "Product", "ProductId" ) ) {
            return false;
        }
        if( !isColumnExists( "Product", "IsActive" ) ) {
            return false;
        }
        if( !isColumnExists( "Product", "GroupId" ) ) {
            return false;
        }
        if( !isColumnExists( "Product", "UnitNameId" ) ) {
            return false;
        }
        if( !isColumnExists( "Product", "PackageId" ) ) {
            return false;
        }
        if( !isColumnExists( "Product", "VatRateId" ) ) {
            return false;
        }
        if( !isColumnExists( "Product", "Name" ) ) {
            return false;
        }
        if( !isColumnExists( "Product", "AbbrevName" ) ) {
            return false;
        }
        // Exactly four numbered price columns, Price1 to Price4, are required. A fifth one would
        // be ignored, and a table with only three fails at Price4.
        if( !isColumnExists( "Product", "Price1" ) ) {
            return false;
        }
        if( !isColumnExists( "Product", "Price2" ) ) {
            return false;
        }
        if( !isColumnExists( "Product", "Price3" ) ) {
            return false;
        }
        if( !isColumnExists( "Product", "Price4" ) ) {
            return false;
        }
        if( !isColumnExists( "Product", "ProductType" ) ) {
            return false;
        }
        if( !isColumnExists( "Product", "QuantityRequired" ) ) {
            return false;
        }
        if( !isColumnExists( "Product", "WeightRequired" ) ) {
            return false;
        }
        if( !isColumnExists( "Product", "Pkwiu" ) ) {
            return false;
        }
        if( !isColumnExists( "Product", "PriceModifyLevel" ) ) {
            return false;
        }
        if( !isColumnExists( "Product", "IsExisable" ) ) {
            return false;
        }
        if( !isColumnExists( "Product", "AdditionalFiscalPrinter" ) ) {
            return false;
        }
        if( !isColumnExists( "Product", "KitchenPrinterNumber" ) ) {
            return false;
        }
        if( !isColumnExists( "Product", "ExternalId" ) ) {
            return false;
        }
        if( !isColumnExists( "Product", "Tara" ) ) {
            return false;
        }
        if( !isColumnExists( "Product", "CustomerAge" ) ) {
            return false;
        }
        if( !isColumnExists( "Product", "MarginDifferenceType" ) ) {
            return false;
        }
        if( !isColumnExists( "Product", "SellPriceDifferenceType" ) ) {
            return false;
        }
        if( !isColumnExists( "Product", "BuyPriceDifferenceType" ) ) {
            return false;
        }
        if( !isColumnExists( "Product", "Creation" ) ) {
            return false;
        }
        if( !isColumnExists( "Product", "LastUpdate" ) ) {
            return false;
        }
        // Desc1 to Desc4 are required as four separate columns, the same set Contract uses below.
        if( !isColumnExists( "Product", "Desc1" ) ) {
            return false;
        }
        if( !isColumnExists( "Product", "Desc2" ) ) {
            return false;
        }
        if( !isColumnExists( "Product", "Desc3" ) ) {
            return false;
        }
        if( !isColumnExists( "Product", "Desc4" ) ) {
            return false;
        }
        if( !isColumnExists( "Product", "CKU" ) ) {
            return false;
        }
        // poza MS SQL Server kolumna Index nie może istnieć
        if( locDbRes.getEngineType() != ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
            // On any engine other than MS SQL Server, a column called Index fails the check. Idx,
            // tested next, is required everywhere. For example, a leftover Index column is ignored
            // on MS SQL Server but makes the method return false on PostgreSQL.
            if( isColumnExists( "Product", "Index" ) ) {
                return false;
            }
        }
        if( !isColumnExists( "Product", "Idx" ) ) {
            return false;
        }
        if( !isColumnExists( "Product", "IndexAdd" ) ) {
            return false;
        }
        // ProdUcerId is passed with this exact spelling and capitalisation, so the schema has to
        // offer a column that isColumnExists matches under this name.
        if( !isColumnExists( "Product", "ProdUcerId" ) ) {
            return false;
        }
        // kolumna ArtId wymagana tylko poza MS SQL Server
        if( locDbRes.getEngineType() != ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
            // ArtId is required only off MS SQL Server. On PostgreSQL a Product table without it
            // fails, while on MS SQL Server the column is neither required nor forbidden.
            if( !isColumnExists( "Product", "ArtId" ) ) {
                return false;
            }
        }
        // na MS SQL Server tabela ProductArt nie może istnieć
        if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
            // ProductArt has the opposite rule: on MS SQL Server the table must be absent, and on
            // other engines it is not looked at. Together with the ArtId rule, this gives the two
            // engines different product layouts that both count as compatible.
            if( isTableExists( "ProductArt" ) ) {
                return false;
            }
        }
        // CategoryGroupId, ArticleType and ProdArtCount end the Product list. Customer also has a
        // ProdArtCount column, required separately above.
        if( !isColumnExists( "Product", "CategoryGroupId" )) {
            return false;
        }
        if( !isColumnExists( "Product", "ArticleType" ) ) {
            return false;
        }
        if( !isColumnExists( "Product", "ProdArtCount" ) ) {
            return false;
        }
        // tabela nie może istnieć
        if( isTableExists( "ShopGroupProduct" ) ) {
            // A ShopGroupProduct table fails the check on every engine. The update never drops
            // tables, so its presence has to be dealt with before this step can report the
            // database as compatible.
            return false;
        }
        // ProductCategoryValue pairs ProductId with CategoryValueId, the same shape as
        // ShopCategoryValues and CustomerCategoryValues. Its value side belongs to the general
        // CategoryValue table checked earlier.
        if( !isTableExists( "ProductCategoryValue" ) )
            return false;
        if( !isColumnExists( "ProductCategoryValue", "ProductId" ) )
            return false;
        if( !isColumnExists( "ProductCategoryValue", "CategoryValueId" ) )
            return false;
        // ProductGroup needs eleven columns. CustomerAge, QuantityRequired and WeightRequired
        // appear here as well as in Product, and both copies are required.
        if( !isTableExists( "ProductGroup" ) ) {
            return false;
        }
        if( !isColumnExists( "ProductGroup", "GroupId" ) ) {
            return false;
        }
        if( !isColumnExists( "ProductGroup", "IsActive" ) ) {
            return false;
        }
        if( !isColumnExists( "ProductGroup", "Name" ) ) {
            return false;
        }
        if( !isColumnExists( "ProductGroup", "GroupType" ) ) {
            return false;
        }
        if( !isColumnExists( "ProductGroup", "GroupLevel" ) ) {
            return false;
        }
        if( !isColumnExists( "ProductGroup", "CustomerAge" ) ) {
            return false;
        }
        if( !isColumnExists( "ProductGroup", "QuantityRequired" ) ) {
            return false;
        }
        if( !isColumnExists( "ProductGroup", "WeightRequired" ) ) {
            return false;
        }
        if( !isColumnExists( "ProductGroup", "ExternalId" ) ) {
            return false;
        }
        if( !isColumnExists( "ProductGroup", "Creation" ) ) {
            return false;
        }
        if( !isColumnExists( "ProductGroup", "LastUpdate" ) ) {
            return false;
        }
        // ProductGroupTree holds only GroupId and ChildGroupId pairs. Cycles or dangling ids are
        // not examined.
        if( !isTableExists( "ProductGroupTree" ) ) {
            return false;
        }
        if( !isColumnExists( "ProductGroupTree", "GroupId" ) ) {
            return false;
        }
        if( !isColumnExists( "ProductGroupTree", "ChildGroupId" ) ) {
            return false;
        }
        // ProductImages needs six columns, including Image and the RelationId and RelationType
        // pair, and no timestamps.
        if( !isTableExists( "ProductImages" ) ) {
            return false;
        }
        if( !isColumnExists( "ProductImages", "ImageId" ) ) {
            return false;
        }
        if( !isColumnExists( "ProductImages", "Type" ) ) {
            return false;
        }
        if( !isColumnExists( "ProductImages", "Image" ) ) {
            return false;
        }
        if( !isColumnExists( "ProductImages", "RelationId" ) ) {
            return false;
        }
        if( !isColumnExists( "ProductImages", "RelationType" ) ) {
            return false;
        }
        if( !isColumnExists( "ProductImages", "ExternalId" ) ) {
            return false;
        }
        // ProfileConfig prepends ProfileId to the five Config columns, matching OperatorConfig
        // with a different owner id.
        if( !isTableExists( "ProfileConfig" ) ) {
            return false;
        }
        if( !isColumnExists( "ProfileConfig", "ProfileId" ) ) {
            return false;
        }
        if( !isColumnExists( "ProfileConfig", "ParamGroup" ) ) {
            return false;
        }
        if( !isColumnExists( "ProfileConfig", "ParamName" ) ) {
            return false;
        }
        if( !isColumnExists( "ProfileConfig", "Ordinal" ) ) {
            return false;
        }
        if( !isColumnExists( "ProfileConfig", "ParamValue" ) ) {
            return false;
        }
        if( !isColumnExists( "ProfileConfig", "LastUpdate" ) ) {
            return false;
        }
        // StructureVersion only has to have Version and Status columns. The stored values are not
        // read, so a database whose rows name another version still passes when the layout
        // matches.
        if( !isTableExists( "StructureVersion" ) ) {
            return false;
        }
        if( !isColumnExists( "StructureVersion", "Version" ) ) {
            return false;
        }
        if( !isColumnExists( "StructureVersion", "Status" ) ) {
            return false;
        }
        // UnitName needs seven columns, and Precission is passed with that spelling. A schema
        // column spelled any other way fails this test.
        if( !isTableExists( "UnitName" ) ) {
            return false;
        }
        if( !isColumnExists( "UnitName", "UnitNameId" ) ) {
            return false;
        }
        if( !isColumnExists( "UnitName", "IsActive" ) ) {
            return false;
        }
        if( !isColumnExists( "UnitName", "Name" ) ) {
            return false;
        }
        if( !isColumnExists( "UnitName", "Precission" ) ) {
            return false;
        }
        if( !isColumnExists( "UnitName", "ExternalId" ) ) {
            return false;
        }
        if( !isColumnExists( "UnitName", "Creation" ) ) {
            return false;
        }
        if( !isColumnExists( "UnitName", "LastUpdate" ) ) {
            return false;
        }
        // VatRate needs VatRateId, IsActive, Value, ExternalId and the two timestamps.
        // Product.VatRateId was required earlier, but no link between the two is checked.
        if( !isTableExists( "VatRate" ) ) {
            return false;
        }
        if( !isColumnExists( "VatRate", "VatRateId" ) ) {
            return false;
        }
        if( !isColumnExists( "VatRate", "IsActive" ) ) {
            return false;
        }
        if( !isColumnExists( "VatRate", "Value" ) ) {
            return false;
        }
        if( !isColumnExists( "VatRate", "ExternalId" ) ) {
            return false;
        }
        if( !isColumnExists( "VatRate", "Creation" ) ) {
            return false;
        }
        if( !isColumnExists( "VatRate", "LastUpdate" ) ) {
            return false;
        }
        // NewProductsMapping needs ShopId, ShopProductId and CentralProductId. NewCustomersMapping
        // below has the same three-column shape for customers.
        if( !isTableExists( "NewProductsMapping" ) ) {
            return false;
        }
        if( !isColumnExists( "NewProductsMapping", "ShopId" ) ) {
            return false;
        }
        if( !isColumnExists( "NewProductsMapping", "ShopProductId" ) ) {
            return false;
        }
        if( !isColumnExists( "NewProductsMapping", "CentralProductId" ) ) {
            return false;
        }
        if( !isTableExists( "NewCustomersMapping" ) ) {
            return false;
        }
        if( !isColumnExists( "NewCustomersMapping", "ShopId" ) ) {
            return false;
        }
        if( !isColumnExists( "NewCustomersMapping", "ShopCustomerId" ) ) {
            return false;
        }
        if( !isColumnExists( "NewCustomersMapping", "CentralCustomerId" ) ) {
            return false;
        }
        // Contract needs fourteen columns. Compared with Tariff it has CustomerId in place of
        // ShopGroupId and Desc1 to Desc4 in place of a single Description. ContractStart and
        // ContractEnd correspond to TariffStart and TariffEnd.
        if( !isTableExists( "Contract" ) ) {
            return false;
        }
        if( !isColumnExists( "Contract", "ContractId" ) ) {
            return false;
        }
        if( !isColumnExists( "Contract", "CustomerId" ) ) {
            return false;
        }
        if( !isColumnExists( "Contract", "Name" ) ) {
            return false;
        }
        if( !isColumnExists( "Contract", "IsActive" ) ) {
            return false;
        }
        if( !isColumnExists( "Contract", "ContractType" ) ) {
            return false;
        }
        if( !isColumnExists( "Contract", "ContractStart" ) ) {
            return false;
        }
        if( !isColumnExists( "Contract", "ContractEnd" ) ) {
            return false;
        }
        if( !isColumnExists( "Contract", "Priority" ) ) {
            return false;
        }
        if( !isColumnExists( "Contract", "Desc1" ) ) {
            return false;
        }
        if( !isColumnExists( "Contract", "Desc2" ) ) {
            return false;
        }
        if( !isColumnExists( "Contract", "Desc3" ) ) {
            return false;
        }
        if( !isColumnExists( "Contract", "Desc4" ) ) {
            return false;
        }
        if( !isColumnExists( "Contract", "Creation" ) ) {
            return false;
        }
        if( !isColumnExists( "Contract", "LastUpdate" ) ) {
            return false;
        }
        // ContractProducts has a single Price column, where TariffProducts has separate BuyPrice
        // and SellPrice columns.
        if( !isTableExists( "ContractProducts" ) ) {
            return false;
        }
        if( !isColumnExists( "ContractProducts", "ProductId" ) ) {
            return false;
        }
        if( !isColumnExists( "ContractProducts", "ContractId" ) ) {
            return false;
        }
        if( !isColumnExists( "ContractProducts", "Price" ) ) {
            return false;
        }
        if( !isColumnExists( "ContractProducts", "Creation" ) ) {
            return false;
        }
        if( !isColumnExists( "ContractProducts", "LastUpdate" ) ) {
            return false;
        }
        // ContractShopGroups and ContractShops have the same five-column shape: an owner id,
        // ContractId, IsActive and the timestamps. They differ only in whether the owner is
        // GroupId or ShopId.
        if( !isTableExists( "ContractShopGroups" ) ) {
            return false;
        }
        if( !isColumnExists( "ContractShopGroups", "GroupId" ) ) {
            return false;
        }
        if( !isColumnExists( "ContractShopGroups", "ContractId" ) ) {
            return false;
        }
        if( !isColumnExists( "ContractShopGroups", "IsActive" ) ) {
            return false;
        }
        if( !isColumnExists( "ContractShopGroups", "Creation" ) ) {
            return false;
        }
        if( !isColumnExists( "ContractShopGroups", "LastUpdate" ) ) {
            return false;
        }
        if( !isTableExists( "ContractShops" ) ) {
            return false;
        }
        if( !isColumnExists( "ContractShops", "ShopId" ) ) {
            return false;
        }
        if( !isColumnExists( "ContractShops", "ContractId" ) ) {
            return false;
        }
        if( !isColumnExists( "ContractShops", "IsActive" ) ) {
            return false;
        }
        if( !isColumnExists( "ContractShops", "Creation" ) ) {
            return false;
        }
        if( !isColumnExists( "ContractShops", "LastUpdate" ) ) {
            return false;
        }
        // CategoryGroup needs nine columns, including NameFormat, MainCategory and a column named
        // BarcodeFormat.
        if( !isTableExists( "CategoryGroup" ) ) {
            return false;
        }
        if( !isColumnExists( "CategoryGroup", "CategoryGroupId" ) ) {
            return false;
        }
        if( !isColumnExists( "CategoryGroup", "Name" ) ) {
            return false;
        }
        if( !isColumnExists( "CategoryGroup", "NameFormat" ) ) {
            return false;
        }
        if( !isColumnExists( "CategoryGroup", "BarcodeFormat" ) ) {
            return false;
        }
        if( !isColumnExists( "CategoryGroup", "ExternalId" ) ) {
            return false;
        }
        if( !isColumnExists( "CategoryGroup", "IsActive" ) ) {
            return false;
        }
        if( !isColumnExists( "CategoryGroup", "MainCategory" ) ) {
            return false;
        }
        if( !isColumnExists( "CategoryGroup", "Creation" ) ) {
            return false;
        }
        if( !isColumnExists( "CategoryGroup", "LastUpdate" ) ) {
            return false;
        }
        // CategoryGroupValues links CategoryGroupId to CategoryId with a Position column, and has
        // no timestamps.
        if( !isTableExists( "CategoryGroupValues" ) ) {
            return false;
        }
        if( !isColumnExists( "CategoryGroupValues", "CategoryGroupId" ) ) {
            return false;
        }
        if( !isColumnExists( "CategoryGroupValues", "CategoryId" ) ) {
            return false;
        }
        if( !isColumnExists( "CategoryGroupValues", "Position" ) ) {
            return false;
        }
        // ProductState is the last table checked, with ShopId, ProductId, State and StateDate.
        if( !isTableExists( "ProductState" ) ) {
            return false;
        }
        if( !isColumnExists( "ProductState", "ShopId" ) ) {
            return false;
        }
        if( !isColumnExists( "ProductState", "ProductId" ) ) {
            return false;
        }
        if( !isColumnExists( "ProductState", "State" ) ) {
            return false;
        }
        if( !isColumnExists( "ProductState", "StateDate" ) ) {
            return false;
        }
        // This line is reached only when none of the false returns above fired: every required
        // table and column is present and every forbidden one is absent for the current engine.
        return true;
    }

    /**
     * Adds, one at a time, whichever of the 49 ShopGroup columns checked in
     * isDatabaseCompatibleWithVersion are missing. It touches nothing else: other required tables
     * and columns are not created, and forbidden ones are not dropped. A failed ALTER is logged
     * and skipped, not thrown, so this method can return normally while the compatibility check
     * would still return false.
     */
    @Override
    public void updateDatabaseToVersion() throws DbUpdateException {
        // Each block re-tests its column first, so running the method again on a database that
        // already has some of the columns skips them. For example, if only AllowReceiverAddOnShop
        // is missing, exactly one ALTER statement is sent. The existence test sits outside the
        // try, so anything it throws ends the method and skips the remaining blocks.
        if( !isColumnExists( "ShopGroup", "AllowSupplierAddOnShop" ) ) {
            String sql = "";
            // The statement is chosen by engine type. For MS SQL Server and PostgreSQL the two
            // branches hold identical text, so the distinction matters only if one of them is
            // changed later.
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                // NOT NULL with a DEFAULT makes both engines fill every existing ShopGroup row
                // with 1 when the column is added. Rows inserted later without this column also
                // get 1.
                sql = "ALTER TABLE ShopGroup ADD AllowSupplierAddOnShop INTEGER NOT NULL DEFAULT 1";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD AllowSupplierAddOnShop INTEGER NOT NULL DEFAULT 1";
            }
            try {
                // The statement has no placeholders, and a new empty list is passed each time.
                // Each column is added by its own write call, so a failure on one column does not
                // prevent the blocks after it from running.
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                // The message is logged at SEVERE after the stack trace is printed. If getMessage
                // returns null, Java string concatenation appends the text null to the fixed
                // prefix.
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        // Same pattern as the block above: re-test, build the statement, write, and log on
        // failure. Only the column name changes across the five AddOnShop blocks.
        if( !isColumnExists( "ShopGroup", "AllowReceiverAddOnShop" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD AllowReceiverAddOnShop INTEGER NOT NULL DEFAULT 1";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD AllowReceiverAddOnShop INTEGER NOT NULL DEFAULT 1";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        if( !isColumnExists( "ShopGroup", "AllowProducerAddOnShop" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD AllowProducerAddOnShop INTEGER NOT NULL DEFAULT 1";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD AllowProducerAddOnShop INTEGER NOT NULL DEFAULT 1";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        if( !isColumnExists( "ShopGroup", "AllowOrdinaryClientAddOnShop" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD AllowOrdinaryClientAddOnShop INTEGER NOT NULL DEFAULT 1";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD AllowOrdinaryClientAddOnShop INTEGER NOT NULL DEFAULT 1";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        if( !isColumnExists( "ShopGroup", "AllowShopInChainAddOnShop" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD AllowShopInChainAddOnShop INTEGER NOT NULL DEFAULT 1";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD AllowShopInChainAddOnShop INTEGER NOT NULL DEFAULT 1";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        // The five EditOnShop flags also default to 1, so existing ShopGroup rows receive 1 for
        // all ten Add and Edit flags.
        if( !isColumnExists( "ShopGroup", "AllowSupplierEditOnShop" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD AllowSupplierEditOnShop INTEGER NOT NULL DEFAULT 1";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD AllowSupplierEditOnShop INTEGER NOT NULL DEFAULT 1";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        if( !isColumnExists( "ShopGroup", "AllowReceiverEditOnShop" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD AllowReceiverEditOnShop INTEGER NOT NULL DEFAULT 1";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD AllowReceiverEditOnShop INTEGER NOT NULL DEFAULT 1";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        if( !isColumnExists( "ShopGroup", "AllowProducerEditOnShop" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD AllowProducerEditOnShop INTEGER NOT NULL DEFAULT 1";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD AllowProducerEditOnShop INTEGER NOT NULL DEFAULT 1";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        if( !isColumnExists( "ShopGroup", "AllowOrdinaryClientEditOnShop" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD AllowOrdinaryClientEditOnShop INTEGER NOT NULL DEFAULT 1";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD AllowOrdinaryClientEditOnShop INTEGER NOT NULL DEFAULT 1";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        if( !isColumnExists( "ShopGroup", "AllowShopInChainEditOnShop" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD AllowShopInChainEditOnShop INTEGER NOT NULL DEFAULT 1";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD AllowShopInChainEditOnShop INTEGER NOT NULL DEFAULT 1";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        // The default switches to 0 from here for the six barcode Add and Edit flags. Existing
        // rows therefore receive 0 for these, unlike the ten flags above.
        if( !isColumnExists( "ShopGroup", "AllowProductWithStandardBarcodeAddOnShop" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD AllowProductWithStandardBarcodeAddOnShop INTEGER NOT NULL DEFAULT 0";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD AllowProductWithStandardBarcodeAddOnShop INTEGER NOT NULL DEFAULT 0";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        if( !isColumnExists( "ShopGroup", "AllowProductWithOwnBarcodeAddOnShop" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD AllowProductWithOwnBarcodeAddOnShop INTEGER NOT NULL DEFAULT 0";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD AllowProductWithOwnBarcodeAddOnShop INTEGER NOT NULL DEFAULT 0";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        if( !isColumnExists( "ShopGroup", "AllowProductWithWeightBarcodeAddOnShop" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD AllowProductWithWeightBarcodeAddOnShop INTEGER NOT NULL DEFAULT 0";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD AllowProductWithWeightBarcodeAddOnShop INTEGER NOT NULL DEFAULT 0";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        if( !isColumnExists( "ShopGroup", "AllowProductWithStandardBarcodeEditOnShop" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD AllowProductWithStandardBarcodeEditOnShop INTEGER NOT NULL DEFAULT 0";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD AllowProductWithStandardBarcodeEditOnShop INTEGER NOT NULL DEFAULT 0";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        if( !isColumnExists( "ShopGroup", "AllowProductWithOwnBarcodeEditOnShop" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD AllowProductWithOwnBarcodeEditOnShop INTEGER NOT NULL DEFAULT 0";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD AllowProductWithOwnBarcodeEditOnShop INTEGER NOT NULL DEFAULT 0";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        if( !isColumnExists( "ShopGroup", "AllowProductWithWeightBarcodeEditOnShop" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD AllowProductWithWeightBarcodeEditOnShop INTEGER NOT NULL DEFAULT 0";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD AllowProductWithWeightBarcodeEditOnShop INTEGER NOT NULL DEFAULT 0";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        // The sell-price pairs start here: an INTEGER flag defaulting to 0, then its DECIMAL(5,1)
        // percent column also defaulting to 0.
        if( !isColumnExists( "ShopGroup", "AllowProductWithStandardBarcodeEditSellPriceOnShop" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD AllowProductWithStandardBarcodeEditSellPriceOnShop INTEGER NOT NULL DEFAULT 0";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD AllowProductWithStandardBarcodeEditSellPriceOnShop INTEGER NOT NULL DEFAULT 0";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        // DECIMAL(5,1) keeps five digits, one of them after the point, so values range from
        // -9999.9 to 9999.9. For example, 12.34 is stored as 12.3, and 10000 is rejected by the
        // engine. Existing rows receive 0.
        if( !isColumnExists( "ShopGroup", "ProductWithStandardBarcodeSellPriceMaxPercent" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD ProductWithStandardBarcodeSellPriceMaxPercent DECIMAL(5,1) NOT NULL DEFAULT 0";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD ProductWithStandardBarcodeSellPriceMaxPercent DECIMAL(5,1) NOT NULL DEFAULT 0";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        if( !isColumnExists( "ShopGroup", "AllowProductWithOwnBarcodeEditSellPriceOnShop" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD AllowProductWithOwnBarcodeEditSellPriceOnShop INTEGER NOT NULL DEFAULT 0";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD AllowProductWithOwnBarcodeEditSellPriceOnShop INTEGER NOT NULL DEFAULT 0";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        if( !isColumnExists( "ShopGroup", "ProductWithOwnBarcodeSellPriceMaxPercent" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD ProductWithOwnBarcodeSellPriceMaxPercent DECIMAL(5,1) NOT NULL DEFAULT 0";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD ProductWithOwnBarcodeSellPriceMaxPercent DECIMAL(5,1) NOT NULL DEFAULT 0";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        if( !isColumnExists( "ShopGroup", "AllowProductWithWeightBarcodeEditSellPriceOnShop" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD AllowProductWithWeightBarcodeEditSellPriceOnShop INTEGER NOT NULL DEFAULT 0";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD AllowProductWithWeightBarcodeEditSellPriceOnShop INTEGER NOT NULL DEFAULT 0";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        if( !isColumnExists( "ShopGroup", "ProductWithWeightBarcodeSellPriceMaxPercent" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD ProductWithWeightBarcodeSellPriceMaxPercent DECIMAL(5,1) NOT NULL DEFAULT 0";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD ProductWithWeightBarcodeSellPriceMaxPercent DECIMAL(5,1) NOT NULL DEFAULT 0";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        // The buy-price pairs repeat the sell-price pattern, with INTEGER flags and DECIMAL(5,1)
        // percent columns that all default to 0.
        if( !isColumnExists( "ShopGroup", "AllowProductWithStandardBarcodeEditBuyPriceOnShop" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD AllowProductWithStandardBarcodeEditBuyPriceOnShop INTEGER NOT NULL DEFAULT 0";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD AllowProductWithStandardBarcodeEditBuyPriceOnShop INTEGER NOT NULL DEFAULT 0";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        if( !isColumnExists( "ShopGroup", "ProductWithStandardBarcodeBuyPriceMaxPercent" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD ProductWithStandardBarcodeBuyPriceMaxPercent DECIMAL(5,1) NOT NULL DEFAULT 0";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD ProductWithStandardBarcodeBuyPriceMaxPercent DECIMAL(5,1) NOT NULL DEFAULT 0";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        if( !isColumnExists( "ShopGroup", "AllowProductWithOwnBarcodeEditBuyPriceOnShop" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD AllowProductWithOwnBarcodeEditBuyPriceOnShop INTEGER NOT NULL DEFAULT 0";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD AllowProductWithOwnBarcodeEditBuyPriceOnShop INTEGER NOT NULL DEFAULT 0";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        if( !isColumnExists( "ShopGroup", "ProductWithOwnBarcodeBuyPriceMaxPercent" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD ProductWithOwnBarcodeBuyPriceMaxPercent DECIMAL(5,1) NOT NULL DEFAULT 0";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD ProductWithOwnBarcodeBuyPriceMaxPercent DECIMAL(5,1) NOT NULL DEFAULT 0";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        if( !isColumnExists( "ShopGroup", "AllowProductWithWeightBarcodeEditBuyPriceOnShop" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD AllowProductWithWeightBarcodeEditBuyPriceOnShop INTEGER NOT NULL DEFAULT 0";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD AllowProductWithWeightBarcodeEditBuyPriceOnShop INTEGER NOT NULL DEFAULT 0";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        if( !isColumnExists( "ShopGroup", "ProductWithWeightBarcodeBuyPriceMaxPercent" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD ProductWithWeightBarcodeBuyPriceMaxPercent DECIMAL(5,1) NOT NULL DEFAULT 0";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD ProductWithWeightBarcodeBuyPriceMaxPercent DECIMAL(5,1) NOT NULL DEFAULT 0";
            }
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        // PricePolicyOnShopSellPrice, PricePolicyOnShopBuyPrice and PricePolicyOnShopBuyContract
        // are INTEGER columns defaulting to 0.
        if( !isColumnExists( "ShopGroup", "PricePolicyOnShopSellPrice" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD PricePolicyOnShopSellPrice INTEGER NOT NULL DEFAULT 0";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD PricePolicyOnShopSellPrice INTEGER NOT NULL DEFAULT 0";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        if( !isColumnExists( "ShopGroup", "PricePolicyOnShopBuyPrice" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD PricePolicyOnShopBuyPrice INTEGER NOT NULL DEFAULT 0";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD PricePolicyOnShopBuyPrice INTEGER NOT NULL DEFAULT 0";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        // The two PricePolicy percent columns use the same DECIMAL(5,1) type and 0 default as the
        // barcode percent columns.
        if( !isColumnExists( "ShopGroup", "PricePolicyOnShopBuyPriceMaxPercent" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD PricePolicyOnShopBuyPriceMaxPercent DECIMAL(5,1) NOT NULL DEFAULT 0";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD PricePolicyOnShopBuyPriceMaxPercent DECIMAL(5,1) NOT NULL DEFAULT 0";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        if( !isColumnExists( "ShopGroup", "PricePolicyOnShopBuyContract" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD PricePolicyOnShopBuyContract INTEGER NOT NULL DEFAULT 0";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD PricePolicyOnShopBuyContract INTEGER NOT NULL DEFAULT 0";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        if( !isColumnExists( "ShopGroup", "PricePolicyOnShopBuyContractMaxPercent" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD PricePolicyOnShopBuyContractMaxPercent DECIMAL(5,1) NOT NULL DEFAULT 0";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD PricePolicyOnShopBuyContractMaxPercent DECIMAL(5,1) NOT NULL DEFAULT 0";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        // The three CentralImportMode columns are the only ones given a default of 2, so every
        // existing ShopGroup row receives 2 for each of them.
        if( !isColumnExists( "ShopGroup", "ProductsWithStandardBarcodeCentralImportMode" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD ProductsWithStandardBarcodeCentralImportMode INTEGER NOT NULL DEFAULT 2";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD ProductsWithStandardBarcodeCentralImportMode INTEGER NOT NULL DEFAULT 2";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        if( !isColumnExists( "ShopGroup", "ProductsWithOwnBarcodeCentralImportMode" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD ProductsWithOwnBarcodeCentralImportMode INTEGER NOT NULL DEFAULT 2";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD ProductsWithOwnBarcodeCentralImportMode INTEGER NOT NULL DEFAULT 2";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        if( !isColumnExists( "ShopGroup", "ProductsWithWeightBarcodeCentralImportMode" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD ProductsWithWeightBarcodeCentralImportMode INTEGER NOT NULL DEFAULT 2";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD ProductsWithWeightBarcodeCentralImportMode INTEGER NOT NULL DEFAULT 2";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        // The three ShopImportMode columns default to 1.
        if( !isColumnExists( "ShopGroup", "ProductsWithStandardBarcodeShopImportMode" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD ProductsWithStandardBarcodeShopImportMode INTEGER NOT NULL DEFAULT 1";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD ProductsWithStandardBarcodeShopImportMode INTEGER NOT NULL DEFAULT 1";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        if( !isColumnExists( "ShopGroup", "ProductsWithOwnBarcodeShopImportMode" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD ProductsWithOwnBarcodeShopImportMode INTEGER NOT NULL DEFAULT 1";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD ProductsWithOwnBarcodeShopImportMode INTEGER NOT NULL DEFAULT 1";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        if( !isColumnExists( "ShopGroup", "ProductsWithWeightBarcodeShopImportMode" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD ProductsWithWeightBarcodeShopImportMode INTEGER NOT NULL DEFAULT 1";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD ProductsWithWeightBarcodeShopImportMode INTEGER NOT NULL DEFAULT 1";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        // The five ImportCentral flags default to 0.
        if( !isColumnExists( "ShopGroup", "AllowSupplierImportCentral" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD AllowSupplierImportCentral INTEGER NOT NULL DEFAULT 0";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD AllowSupplierImportCentral INTEGER NOT NULL DEFAULT 0";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        if( !isColumnExists( "ShopGroup", "AllowReceiverImportCentral" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD AllowReceiverImportCentral INTEGER NOT NULL DEFAULT 0";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD AllowReceiverImportCentral INTEGER NOT NULL DEFAULT 0";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        if( !isColumnExists( "ShopGroup", "AllowProducerImportCentral" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD AllowProducerImportCentral INTEGER NOT NULL DEFAULT 0";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD AllowProducerImportCentral INTEGER NOT NULL DEFAULT 0";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        if( !isColumnExists( "ShopGroup", "AllowOrdinaryClientImportCentral" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD AllowOrdinaryClientImportCentral INTEGER NOT NULL DEFAULT 0";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD AllowOrdinaryClientImportCentral INTEGER NOT NULL DEFAULT 0";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        if( !isColumnExists( "ShopGroup", "AllowShopInChainImportCentral" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD AllowShopInChainImportCentral INTEGER NOT NULL DEFAULT 0";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD AllowShopInChainImportCentral INTEGER NOT NULL DEFAULT 0";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        // The five ImportShop flags default to 1, the opposite of the ImportCentral flags just
        // above.
        if( !isColumnExists( "ShopGroup", "AllowSupplierImportShop" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD AllowSupplierImportShop INTEGER NOT NULL DEFAULT 1";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD AllowSupplierImportShop INTEGER NOT NULL DEFAULT 1";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        if( !isColumnExists( "ShopGroup", "AllowReceiverImportShop" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD AllowReceiverImportShop INTEGER NOT NULL DEFAULT 1";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD AllowReceiverImportShop INTEGER NOT NULL DEFAULT 1";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        if( !isColumnExists( "ShopGroup", "AllowProducerImportShop" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD AllowProducerImportShop INTEGER NOT NULL DEFAULT 1";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD AllowProducerImportShop INTEGER NOT NULL DEFAULT 1";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        if( !isColumnExists( "ShopGroup", "AllowOrdinaryClientImportShop" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD AllowOrdinaryClientImportShop INTEGER NOT NULL DEFAULT 1";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD AllowOrdinaryClientImportShop INTEGER NOT NULL DEFAULT 1";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
        // After this last block the method returns normally, even if some ALTER statements failed.
        // Those failures show up only in the printed stack traces, the SEVERE journal entries, and
        // a false result from any later compatibility check.
        if( !isColumnExists( "ShopGroup", "AllowShopInChainImportShop" ) ) {
            String sql = "";
            if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
                sql = "ALTER TABLE ShopGroup ADD AllowShopInChainImportShop INTEGER NOT NULL DEFAULT 1";
            } else if( locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL ) {
                sql = "ALTER TABLE ShopGroup ADD AllowShopInChainImportShop INTEGER NOT NULL DEFAULT 1";
            };
            try {
                TSqlDbNamedFactory.write( locDbRes, sql, new ArrayList<>(), "", false );
            } catch( ESqlDbException ex ) {
                ex.printStackTrace();
                locLog.logEvent( Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + ex.getMessage() );
            }
        }
    }
}
