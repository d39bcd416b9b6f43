/*
 * Defines schema step 52 of the central database's update chain. One method checks whether the
 * connected database already has the full structure this step expects. The other brings a database
 * up to that structure by adding a ShopGroupConfig table and its foreign key to ShopGroup. The
 * check is a long chain of table, column and index existence tests that returns false at the first
 * mismatch; a few tests are inverted, so certain columns or tables fail it by being present. The
 * upgrade issues engine-specific DDL for MS SQL Server and PostgreSQL and skips each stage whose
 * result is already present. Both methods use existence helpers and a database resource inherited
 * from ADbVersion.
 */
package pl.com.galnolix.kk20db.updates;

import java.util.ArrayList;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;

/**
 * Centralna
 * <ul>
 * <li>Grupy sklepów - nowa tabela z konfiguracją funkcjonalności dla grupy sklepów</li>
 * </ul>
 */
public class DbVersion_52 extends ADbVersion {

    /**
     * Konstruktor wersji bazy danych
     *
     * @param locDbRes zasoby dostępu do bazy danych
     * @param locEvJou dziennik zdarzeń programu
     * @param locMainJournalName prefiks nazwy w dzienniku zdarzeń
     */
    DbVersion_52(ISqlDbResource locDbRes, IEventJournal locEvJou, String locMainJournalName) {
        // The three arguments go unchanged to the ADbVersion constructor, and nothing is stored in
        // this class itself. Because the constructor has no access modifier, only classes in
        // pl.com.galnolix.kk20db.updates can create this step.
        super(locDbRes, locEvJou, locMainJournalName);
    }

    /**
     * The label is the toString of the FIFTY_TWO constant in JCentralDbVersionList.DB_VERSION, so
     * the reported text depends on that enum and not on anything in this class.
     */
    @Override
    public String getVersion() {
        return JCentralDbVersionList.DB_VERSION.FIFTY_TWO.toString();
    }

    /**
     * This step reports an empty description; what it adds is stated only in the class Javadoc and
     * in updateDatabaseToVersion.
     */
    @Override
    public String getDescription() {
        return "";
    }

    /**
     * Returns true only when every test in the chain passes, wherever that test sits, and returns
     * false at the first failing test, so tests after a failure never query the database. Tests
     * are grouped by table: each table's isTableExists call comes before its column and index
     * tests, so a column test never runs against a missing table. Only existence is tested, never
     * column types, sizes or nullability. That is why both the MS SQL Server and the PostgreSQL
     * DDL further down satisfy the same chain. The throws clause lets a DbUpdateException raised
     * during testing reach the caller instead of a false answer.
     */
    @Override
    public boolean isDatabaseCompatibleWithVersion() throws DbUpdateException {

        // Worked case of the early exit: if Tariff exists but lacks Priority, the table test and
        // the seven column tests before Priority pass. The Priority test then returns false, and
        // neither TariffProducts nor any later table is examined.
        if (!isTableExists("Tariff")) {
            return false;
        }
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
        // TariffProducts must carry both a BuyPrice and a SellPrice column, plus IsActive and the
        // two timestamps. Only the shared TariffId column name connects it to Tariff here, because
        // no key between the two tables is tested.
        if (!isTableExists("TariffProducts")) {
            return false;
        }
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
        // TariffShopGroups (GroupId, TariffId) and TariffShops (ShopId, TariffId) each also
        // require IsActive, Creation and LastUpdate. ContractShopGroups and ContractShops further
        // down require the same layout, with ContractId in place of TariffId.
        if (!isTableExists("TariffShopGroups")) {
            return false;
        }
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
        // Shop has a long required list: the Polish-named import and export time columns,
        // SerialNo, CustomerId, IsCentralStore, LastUpdateKk20Synch and ShopType. Lacking any one
        // of them fails the check, even when every tariff table is complete.
        if (!isTableExists("Shop")) {
            return false;
        }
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
        if (!isColumnExists("Shop", "LastUpdateKk20Synch")) {
            return false;
        }
        if (!isColumnExists("Shop", "ShopType")) {
            return false;
        }
        // ShopCategory and ShopCategoryValue follow the same pair layout as
        // CustomerCategory/CustomerCategoryValue and Category/CategoryValue below. The category
        // table has CategoryId, Name, ExternalId, Creation and LastUpdate, and the value table
        // adds ParentCategoryValueId, NodeType and Position. Of the three value tables, only
        // CategoryValue also requires NodeValue.
        if (!isTableExists("ShopCategory")) {
            return false;
        }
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
        if (!isTableExists("ShopCategoryValue")) {
            return false;
        }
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
        // ShopGroup is the table the upgrade's foreign key from ShopGroupConfig refers to, so a
        // database that passes this group of tests already has the referenced table. Its Allow…,
        // …MaxPercent, PricePolicy… and …ImportMode columns are tested one per call. A new
        // required setting column therefore needs one more test like these, and because every test
        // must pass, its position only decides which failure is hit first.
        if (!isTableExists("ShopGroup")) {
            return false;
        }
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
        // IsCentralStore is required on ShopGroup as well as on Shop above; each table's copy is
        // tested separately, and having it on one does not satisfy the other.
        if (!isColumnExists("ShopGroup", "IsCentralStore")) {
            return false;
        }
        if (!isColumnExists("ShopGroup", "CreateVatRateChangeDocument")) {
            return false;
        }
        if (!isColumnExists("ShopGroup", "VatRateChangeDate")) {
            return false;
        }
        // ShopGroupConfig is the table updateDatabaseToVersion creates, so a database on which
        // that method has not yet created it fails here at the latest. Its six columns are tested
        // in a different order from the CREATE TABLE statements. Neither order nor type matters
        // here, so both the numeric(9)/datetime MS SQL Server form and the integer/timestamp
        // PostgreSQL form pass. Its primary key and its foreign key to ShopGroup are not among the
        // tests.
        if (!isTableExists("ShopGroupConfig")) {
            return false;
        }
        if (!isColumnExists("ShopGroupConfig", "GroupId")) {
            return false;
        }
        if (!isColumnExists("ShopGroupConfig", "LastUpdate")) {
            return false;
        }
        if (!isColumnExists("ShopGroupConfig", "Ordinal")) {
            return false;
        }
        if (!isColumnExists("ShopGroupConfig", "ParamGroup")) {
            return false;
        }
        if (!isColumnExists("ShopGroupConfig", "ParamName")) {
            return false;
        }
        if (!isColumnExists("ShopGroupConfig", "ParamValue")) {
            return false;
        }
        // ShopCategoryValues (plural) is a separate table from ShopCategoryValue and needs only
        // ShopId and CategoryValueId, with no timestamps. CustomerCategoryValues below has the
        // same two-column shape, with CustomerId in place of ShopId.
        if (!isTableExists("ShopCategoryValues")) {
            return false;
        }
        if (!isColumnExists("ShopCategoryValues", "ShopId")) {
            return false;
        }
        if (!isColumnExists("ShopCategoryValues", "CategoryValueId")) {
            return false;
        }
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
        if (!isTableExists("CustomerCategoryValue")) {
            return false;
        }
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
        if (!isTableExists("CustomerCategoryValues")) {
            return false;
        }
        if (!isColumnExists("CustomerCategoryValues", "CustomerId")) {
            return false;
        }
        if (!isColumnExists("CustomerCategoryValues", "CategoryValueId")) {
            return false;
        }
        // Barcode has no …Id column of its own among the tests, and unlike most tables in the
        // chain it has no Creation or LastUpdate test.
        if (!isTableExists("Barcode")) {
            return false;
        }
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
        // BarcodeFormat is tested here as a table; CategoryGroup later requires a column with the
        // same name, and the two tests are independent of each other.
        if (!isTableExists("BarcodeFormat")) {
            return false;
        }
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
        if (!isColumnExists("CategoryValue", "NodeValue")) {
            return false;
        }
        if (!isColumnExists("CategoryValue", "Position")) {
            return false;
        }
        // Config's ParamGroup, ParamName, Ordinal, ParamValue and LastUpdate are the same
        // parameter columns the new ShopGroupConfig has. OperatorConfig and ProfileConfig below
        // repeat them with OperatorId or ProfileId as the owner column, just as ShopGroupConfig
        // does with GroupId.
        if (!isTableExists("Config")) {
            return false;
        }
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
        if (!isTableExists("Currency")) {
            return false;
        }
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
        // Customer has a column that is also named Customer. isColumnExists receives the table and
        // the column as separate arguments, so the repeated name is tested as a column like any
        // other.
        if (!isTableExists("Customer")) {
            return false;
        }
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
        if (!isColumnExists("Customer", "LastUpdateKk20Synch")) {
            return false;
        }
        // This is an index test, not a column test: a Customer table with every listed column but
        // no index named CustomerLastUpdateInx still makes the check return false.
        // ProductLastUpdateInx on Product and productcategoryvalue_productid_inx on
        // ProductCategoryValue are required in the same way.
        if (!isIndexExists("Customer", "CustomerLastUpdateInx")) {
            return false;
        }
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
        if (!isColumnExists("Customer", "IsRetailCustomer")) {
            return false;
        }
        if (!isColumnExists("Customer", "MoverIdJD")) {
            return false;
        }
        if (!isColumnExists("Customer", "RefereeSurnameJD")) {
            return false;
        }
        if (!isColumnExists("Customer", "ProposalStatusJD")) {
            return false;
        }
        if (!isColumnExists("Customer", "AcceptanceProposalDescJD")) {
            return false;
        }
        if (!isColumnExists("Customer", "ProposalDescJD")) {
            return false;
        }
        // Like the …JD columns just tested on Customer, CustomerShopJD is required on every engine
        // type, because no engine branch guards it.
        if (!isTableExists("CustomerShopJD")) {
            return false;
        }
        if (!isColumnExists("CustomerShopJD", "ShopId")) {
            return false;
        }
        if (!isColumnExists("CustomerShopJD", "CustomerId")) {
            return false;
        }
        if (!isColumnExists("CustomerShopJD", "IsActive")) {
            return false;
        }
        if (!isColumnExists("CustomerShopJD", "LastUpdate")) {
            return false;
        }
        if (!isColumnExists("CustomerShopJD", "Creation")) {
            return false;
        }
        // CustomerCard has the validity columns ValidFrom and ValidUntil and an IsSuspended flag,
        // but unlike most tables in the chain it has no Creation or LastUpdate test.
        if (!isTableExists("CustomerCard")) {
            return false;
        }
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
        // Supplier here is a table, distinct from the Supplier column tested on Customer above. It
        // needs CustomerId and ProductId together with IsActive and both timestamps.
        if (!isTableExists("Supplier")) {
            return false;
        }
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
        // DiscountLevel shares the LevelNumber column name with Customer and needs DayLimit,
        // WeekLimit and MonthLimit. Product's own MonthLimit column is tested separately later.
        if (!isTableExists("DiscountLevel")) {
            return false;
        }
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
        if (!isColumnExists("DiscountLevel", "DayLimit")) {
            return false;
        }
        if (!isColumnExists("DiscountLevel", "MonthLimit")) {
            return false;
        }
        if (!isColumnExists("DiscountLevel", "WeekLimit")) {
            return false;
        }
        // LastUpdate here is a table, tested with isTableExists, and is distinct from the
        // LastUpdate column most other tables must have. It needs UpdateName and UpdateTime, while
        // LastUpdateNotes below pairs UpdateName with UpdateValue.
        if (!isTableExists("LastUpdate")) {
            return false;
        }
        if (!isColumnExists("LastUpdate", "UpdateName")) {
            return false;
        }
        if (!isColumnExists("LastUpdate", "UpdateTime")) {
            return false;
        }
        if (!isTableExists("LastUpdateNotes")) {
            return false;
        }
        if (!isColumnExists("LastUpdateNotes", "UpdateName")) {
            return false;
        }
        if (!isColumnExists("LastUpdateNotes", "UpdateValue")) {
            return false;
        }
        // Operator mixes required columns with columns that must be absent: PosId, Number,
        // CashLimit, IsOffLine, PrepaidUser and PrepaidPassword each fail the check by being
        // present. A database that still has any one of them is reported incompatible, even when
        // every required Operator column exists.
        if (!isTableExists("Operator")) {
            return false;
        }
        if (!isColumnExists("Operator", "OperatorId")) {
            return false;
        }
        if (!isColumnExists("Operator", "ProfileId")) {
            return false;
        }
        // do usunięcia
        if (isColumnExists("Operator", "PosId")) {
            return false;
        }
        if (!isColumnExists("Operator", "IsActive")) {
            return false;
        }
        // do usunięcia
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
        // do usunięcia
        if (isColumnExists("Operator", "CashLimit")) {
            return false;
        }
        if (!isColumnExists("Operator", "Password")) {
            return false;
        }
        if (!isColumnExists("Operator", "LoginName")) {
            return false;
        }
        // do usunięcia
        if (isColumnExists("Operator", "IsOffLine")) {
            return false;
        }
        // do usunięcia
        if (isColumnExists("Operator", "PrepaidUser")) {
            return false;
        }
        // PrepaidPassword is tested the same inverted way as the marked columns above, even though
        // it has no marker: finding it returns false.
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
        // OperatorShops links OperatorId to ShopId with IsActive and both timestamps, the same
        // shape as the tariff and contract shop tables.
        if (!isTableExists("OperatorShops")) {
            return false;
        }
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
        if (!isTableExists("OperatorConfig")) {
            return false;
        }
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
        // OperatorProfile must not have a Type column, while PaymentForm and ProductImages below
        // must have one, so the inverted rule applies to this table only.
        if (!isTableExists("OperatorProfile")) {
            return false;
        }
        if (!isColumnExists("OperatorProfile", "ProfileId")) {
            return false;
        }
        // do usunięcia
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
        // Only existence is tested. Customer's ReceiverPaymentFormId and SupplierPaymentFormId
        // columns above pass on their own, even though the PaymentForm table is examined only
        // here.
        if (!isTableExists("PaymentForm")) {
            return false;
        }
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
        // Product has the longest run of column tests after ShopGroup, and it is the only table
        // whose tests depend on the engine type, in the branches further down.
        if (!isTableExists("Product")) {
            return false;
        }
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
        // This begins the engine-dependent part of the Product tests. On any engine except MS SQL
        // Server, a column named Index fails the check. On MS SQL Server it is not tested at all,
        // so it may or may not exist there. Idx, tested next, is required on every engine.
        if (locDbRes.getEngineType() != ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
            // do usunięcia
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
        // ArtId is required only on engines other than MS SQL Server. Worked case for PostgreSQL:
        // Index must be absent, ArtId must be present, and ProductArt is never tested. For MS SQL
        // Server: Index and ArtId are not tested, but ProductArt must be absent.
        if (locDbRes.getEngineType() != ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
            if (!isColumnExists("Product", "ArtId")) {
                return false;
            }
        }
        // This branch mirrors the one above: the ProductArt table is looked for only on MS SQL
        // Server, where finding it returns false.
        if (locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
            // do usunięcia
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
        if (!isIndexExists("Product", "ProductLastUpdateInx")) {
            return false;
        }
        if (!isColumnExists("Product", "MonthLimit")) {
            return false;
        }
        // ShopGroupProduct is a table that must be absent on every engine; finding it returns
        // false however complete the rest of the schema is.
        if (isTableExists("ShopGroupProduct")) {
            return false;
        }
        if (!isTableExists("ProductCategoryValue")) {
            return false;
        }
        if (!isColumnExists("ProductCategoryValue", "ProductId")) {
            return false;
        }
        if (!isColumnExists("ProductCategoryValue", "CategoryValueId")) {
            return false;
        }
        // Unlike the other two index names, this one is passed in lower case. Whether
        // isIndexExists compares names with or without regard to case is decided in ADbVersion, so
        // keep this string exactly as written when editing.
        if (!isIndexExists("ProductCategoryValue", "productcategoryvalue_productid_inx")) {
            return false;
        }
        // ProductGroup repeats Product's CustomerAge, QuantityRequired and WeightRequired column
        // names. Each table's copy is tested on its own.
        if (!isTableExists("ProductGroup")) {
            return false;
        }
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
        // ProductGroupTree needs only GroupId and ChildGroupId, with no IsActive or timestamp
        // tests, unlike ProductGroup just above.
        if (!isTableExists("ProductGroupTree")) {
            return false;
        }
        if (!isColumnExists("ProductGroupTree", "GroupId")) {
            return false;
        }
        if (!isColumnExists("ProductGroupTree", "ChildGroupId")) {
            return false;
        }
        // ProductImages needs RelationId and RelationType rather than a ProductId column, and it
        // has no timestamp tests.
        if (!isTableExists("ProductImages")) {
            return false;
        }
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
        if (!isTableExists("ProfileConfig")) {
            return false;
        }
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
        // StructureVersion must exist with Version and Status. The check looks only at these
        // columns and never at the version rows they hold, so its answer comes from structure
        // alone and does not read the label getVersion returns.
        if (!isTableExists("StructureVersion")) {
            return false;
        }
        if (!isColumnExists("StructureVersion", "Version")) {
            return false;
        }
        if (!isColumnExists("StructureVersion", "Status")) {
            return false;
        }
        // UnitName and VatRate are required in full. Passing the Product tests for UnitNameId and
        // VatRateId says nothing about whether these tables exist.
        if (!isTableExists("UnitName")) {
            return false;
        }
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
        if (!isTableExists("VatRate")) {
            return false;
        }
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
        // NewProductsMapping and NewCustomersMapping each pair a ShopId with a shop-side
        // identifier column and a central-side identifier column, and neither table has timestamp
        // tests.
        if (!isTableExists("NewProductsMapping")) {
            return false;
        }
        if (!isColumnExists("NewProductsMapping", "ShopId")) {
            return false;
        }
        if (!isColumnExists("NewProductsMapping", "ShopProductId")) {
            return false;
        }
        if (!isColumnExists("NewProductsMapping", "CentralProductId")) {
            return false;
        }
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
        // The Contract group repeats the tariff layout from the top of the chain, with these
        // differences: Contract has Desc1 to Desc4 instead of Description, and ContractProducts
        // has a single Price column instead of BuyPrice and SellPrice and no IsActive column.
        if (!isTableExists("Contract")) {
            return false;
        }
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
        if (!isTableExists("ContractProducts")) {
            return false;
        }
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
        if (!isTableExists("ContractShopGroups")) {
            return false;
        }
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
        // CategoryGroup needs NameFormat, a BarcodeFormat column and MainCategory.
        // CategoryGroupValues then links CategoryGroupId to CategoryId with a Position, and has no
        // timestamps.
        if (!isTableExists("CategoryGroup")) {
            return false;
        }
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
        if (!isTableExists("CategoryGroupValues")) {
            return false;
        }
        if (!isColumnExists("CategoryGroupValues", "CategoryGroupId")) {
            return false;
        }
        if (!isColumnExists("CategoryGroupValues", "CategoryId")) {
            return false;
        }
        if (!isColumnExists("CategoryGroupValues", "Position")) {
            return false;
        }
        // ProductState keys its state by ShopId and ProductId, needs StateDate and LastUpdate, and
        // has no Creation test.
        if (!isTableExists("ProductState")) {
            return false;
        }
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
        // Tabele : 
        // FormulaTemplate
        if (!isTableExists("FormulaTemplate")) {
            // FormulaTemplate shares the FormulaTemplateId column name with
            // Product.FormulaTemplateId, tested earlier. As elsewhere in the chain, no key between
            // the two tables is tested.
            return false;
        }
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
        // FormulaTemplateProducts
        if (!isTableExists("FormulaTemplateProducts")) {
            return false;
        }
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
        // ShopImport
        if (!isTableExists("ShopImport")) {
            // Version here is a ShopImport column, separate from the StructureVersion.Version
            // column tested earlier.
            return false;
        }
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
        if (!isColumnExists("ShopImport", "Number")) {
            return false;
        }
        if (!isColumnExists("ShopImport", "NumberInDay")) {
            return false;
        }
        // ShopOrder
        if (!isTableExists("ShopOrder")) {
            // ShopOrder is the last group; once its LastUpdate test passes, the chain has nothing
            // more to examine.
            return false;
        }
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
        // Reached only when every test above has passed, including the inverted ones and the
        // Product branches that apply to the current engine type.
        return true;
    }

    /**
     * Applies this step in two guarded stages: create ShopGroupConfig if it is missing, then add
     * its foreign key to ShopGroup if that key is missing. Each stage asks the database first, so
     * a run after a partial earlier one resumes at whichever stage is not yet done. An
     * ESqlDbException from the DDL is rethrown as a DbUpdateException naming the object that
     * failed, and any later stage does not run.
     */
    @Override
    public void updateDatabaseToVersion() throws DbUpdateException {

        // Table creation depends on the engine type. DDL exists here only for MS SQL Server and
        // PostgreSQL, so on any other engine this block does nothing and raises no error.
        if (!isTableExists("ShopGroupConfig")) {
            if (getDbResource().getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
                // The statement is built by plain concatenation with no line breaks. Every
                // fragment after the first relies on its own leading spaces, and on the previous
                // fragment's trailing comma, to stay valid SQL; dropping either merges two tokens
                // or two column definitions.
                String sql = "";

                sql += "create table ShopGroupConfig (";
                // numeric(9) holds at most nine digits, up to 999999999. The PostgreSQL branch
                // uses integer, whose upper limit is 2147483647, so a GroupId of 1000000000 fits
                // this table only on PostgreSQL.
                sql += "   GroupId              numeric(9)           not null,";
                // char(255) is fixed-length, so shorter names and values are stored blank-padded
                // to 255 characters and longer ones are refused. The PostgreSQL branch uses the
                // same type for these three columns.
                sql += "   ParamGroup           char(255)            not null,";
                sql += "   ParamName            char(255)            not null,";
                sql += "   Ordinal              int                  not null,";
                sql += "   ParamValue           char(255)            not null,";
                // LastUpdate is datetime here and timestamp on PostgreSQL. Because it is not null
                // and has no default, every insert into this table must supply it.
                sql += "   LastUpdate           datetime             not null,";
                // The composite key allows several rows for one group and parameter as long as
                // Ordinal differs. For example, group 7 with ParamGroup A and ParamName B at
                // Ordinal 0 and at Ordinal 1 is two rows, but a second Ordinal 0 row is rejected.
                // The nonclustered option keeps the key's index from becoming the table's
                // clustered index on MS SQL Server.
                sql += "   constraint PK_SHOPGROUPCONFIG primary key nonclustered (GroupId, ParamGroup, ParamName, Ordinal)";
                // The MS SQL Server statement ends without a semicolon and the PostgreSQL one ends
                // with one; each is sent as a single statement through the same write call.
                sql += ")";

                try {
                    // The write call receives the resource, the finished DDL and an empty
                    // parameter list, because the statement has no placeholders; the last two
                    // arguments are identical in both branches.
                    TSqlDbNamedFactory.write(getDbResource(), sql, new ArrayList<>(), "", false);
                } catch (ESqlDbException e) {
                    // A creation failure leaves the method here, so the foreign-key stage below is
                    // not attempted. The message names the table, and the ESqlDbException is
                    // passed along with it.
                    throw new DbUpdateException("Błąd przy dodawaniu tabeli ShopGroupConfig", e);
                }
            } else if (getDbResource().getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {
                // The PostgreSQL branch uses the same column names and the same four-column key as
                // the MS SQL Server branch, so the compatibility check's name-only tests accept
                // the table from either branch.
                String sql = "";

                sql += "create table ShopGroupConfig (";
                sql += "    GroupId              integer                        not null,";
                sql += "    ParamGroup           char(255)                      not null,";
                sql += "    ParamName            char(255)                      not null,";
                sql += "    Ordinal              int                            not null,";
                sql += "    ParamValue           char(255)                      not null,";
                sql += "    LastUpdate           timestamp                      not null,";
                // PostgreSQL takes no nonclustered option on a primary key, so the constraint
                // lists only the four columns. It still rejects a duplicate combination of
                // GroupId, ParamGroup, ParamName and Ordinal.
                sql += "    constraint PK_SHOPGROUPCONFIG primary key (GroupId, ParamGroup, ParamName, Ordinal)";
                sql += ");";

                try {
                    TSqlDbNamedFactory.write(getDbResource(), sql, new ArrayList<>(), "", false);
                } catch (ESqlDbException e) {
                    throw new DbUpdateException("Błąd przy dodawaniu tabeli ShopGroupConfig", e);
                }
            }
        }

        // The table is looked up again rather than assumed. After the block above it exists on MS
        // SQL Server and PostgreSQL, but on any other engine it may still be missing, and then
        // this stage is skipped instead of adding a key to a nonexistent table.
        if (isTableExists("ShopGroupConfig")) {
            // Testing for the constraint name first lets a rerun pass without adding the same key
            // twice. The name tested here must stay identical to the one passed to addForeignKey,
            // or every run would try to add the key again.
            if (!isForeignKeyExists("ShopGroupConfig", "FK_SHOPGROUPCONFIG_REFERENCE_SHOPGROUP")) {
                try {
                    // addForeignKey receives the referencing table, its GroupId column, the
                    // constraint name and ShopGroup as the referenced table; which ShopGroup
                    // column is matched is left to that helper. If existing ShopGroupConfig rows
                    // hold a GroupId absent from ShopGroup, the database can refuse the key, and
                    // that failure surfaces below.
                    addForeignKey("ShopGroupConfig",
                            new String[]{"GroupId"},
                            "FK_SHOPGROUPCONFIG_REFERENCE_SHOPGROUP",
                            "ShopGroup");
                } catch (ESqlDbException e) {
                    // The message carries the constraint name. A later run finds the table already
                    // present, skips creation and goes straight to retrying the key.
                    throw new DbUpdateException("Błąd przy dodawaniu klucza obcego: FK_SHOPGROUPCONFIG_REFERENCE_SHOPGROUP", e);
                }
            }
        }
    }

}
