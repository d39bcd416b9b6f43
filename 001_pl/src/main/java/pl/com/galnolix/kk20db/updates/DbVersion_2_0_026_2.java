package pl.com.galnolix.kk20db.updates;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase.SqlEngineType;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;

/**
 * Schema step that brings the database to version 2.0.026.2. The compatibility check lists the
 * whole schema expected at this version, but the update adds only three columns:
 * Customer.ProdArtCount, Customer.Code and Product.ProdArtCount.
 */
class DbVersion_2_0_026_2 extends ADbVersion {

    DbVersion_2_0_026_2(ISqlDbResource dbres, IEventJournal log, String centralOperatorId) {
        super(dbres, log, centralOperatorId);
    }

    @Override
    public String getVersion() {
        return "2.0.026.2";
    }

    @Override
    public String getDescription() {
        return "";
    }

    /**
     * Returns true only when every listed table and column is present and every listed obsolete
     * column or table is absent. It stops at the first mismatch, so the order of checks affects
     * only which check fails first, not the result.
     */
    @Override
    public boolean isDatabaseCompatibleWithVersion() throws DbUpdateException {
        // The table is checked before its columns, so the column checks below never run against a
        // missing table.
        if (!isTableExists("Tariff")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "TariffId" w tabeli "Tariff"
        if (!isColumnExists("Tariff", "TariffId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ShopGroupId" w tabeli "Tariff"
        if (!isColumnExists("Tariff", "ShopGroupId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Name" w tabeli "Tariff"
        if (!isColumnExists("Tariff", "Name")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "IsActive" w tabeli "Tariff"
        if (!isColumnExists("Tariff", "IsActive")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "TariffType" w tabeli "Tariff"
        if (!isColumnExists("Tariff", "TariffType")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "TariffStart" w tabeli "Tariff"
        if (!isColumnExists("Tariff", "TariffStart")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "TariffEnd" w tabeli "Tariff"
        if (!isColumnExists("Tariff", "TariffEnd")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Priority" w tabeli "Tariff"
        if (!isColumnExists("Tariff", "Priority")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Description" w tabeli "Tariff"
        if (!isColumnExists("Tariff", "Description")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Creation" w tabeli "Tariff"
        if (!isColumnExists("Tariff", "Creation")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "LastUpdate" w tabeli "Tariff"
        if (!isColumnExists("Tariff", "LastUpdate")) {
            return false;
        }
        if (!isTableExists("TariffProducts")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "TariffId" w tabeli "TariffProducts"
        if (!isColumnExists("TariffProducts", "TariffId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ProductId" w tabeli "TariffProducts"
        if (!isColumnExists("TariffProducts", "ProductId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "BuyPrice" w tabeli "TariffProducts"
        if (!isColumnExists("TariffProducts", "BuyPrice")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "SellPrice" w tabeli "TariffProducts"
        if (!isColumnExists("TariffProducts", "SellPrice")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Creation" w tabeli "TariffProducts"
        if (!isColumnExists("TariffProducts", "Creation")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "LastUpdate" w tabeli "TariffProducts"
        if (!isColumnExists("TariffProducts", "LastUpdate")) {
            return false;
        }
        if (!isTableExists("Shop")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ShopId" w tabeli "Shop"
        if (!isColumnExists("Shop", "ShopId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Name" w tabeli "Shop"
        if (!isColumnExists("Shop", "Name")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ShortName" w tabeli "Shop"
        if (!isColumnExists("Shop", "ShortName")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Nip" w tabeli "Shop"
        if (!isColumnExists("Shop", "Nip")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Number" w tabeli "Shop"
        if (!isColumnExists("Shop", "Number")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "IsActive" w tabeli "Shop"
        if (!isColumnExists("Shop", "IsActive")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "GroupId" w tabeli "Shop"
        if (!isColumnExists("Shop", "GroupId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "IdentyfikatorTowaru" w tabeli "Shop"
        if (!isColumnExists("Shop", "IdentyfikatorTowaru")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "IdentyfikatorKontrahenta" w tabeli "Shop"
        if (!isColumnExists("Shop", "IdentyfikatorKontrahenta")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "CzasImportuSprzedazy" w tabeli "Shop"
        if (!isColumnExists("Shop", "CzasImportuSprzedazy")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "CzasImportuDostaw" w tabeli "Shop"
        if (!isColumnExists("Shop", "CzasImportuDostaw")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "CzasImportuKK" w tabeli "Shop"
        if (!isColumnExists("Shop", "CzasImportuKK")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "CzasEksportuKK" w tabeli "Shop"
        if (!isColumnExists("Shop", "CzasEksportuKK")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "CzasPotwEksportuKK" w tabeli "Shop"
        if (!isColumnExists("Shop", "CzasPotwEksportuKK")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Creation" w tabeli "Shop"
        if (!isColumnExists("Shop", "Creation")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "LastUpdate" w tabeli "Shop"
        if (!isColumnExists("Shop", "LastUpdate")) {
            return false;
        }
        if (!isTableExists("ShopCategory")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "CategoryId" w tabeli "ShopCategory"
        if (!isColumnExists("ShopCategory", "CategoryId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Name" w tabeli "ShopCategory"
        if (!isColumnExists("ShopCategory", "Name")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ExternalId" w tabeli "ShopCategory"
        if (!isColumnExists("ShopCategory", "ExternalId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Creation" w tabeli "ShopCategory"
        if (!isColumnExists("ShopCategory", "Creation")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "LastUpdate" w tabeli "ShopCategory"
        if (!isColumnExists("ShopCategory", "LastUpdate")) {
            return false;
        }
        if (!isTableExists("ShopCategoryValue")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "CategoryValueId" w tabeli "ShopCategoryValue"
        if (!isColumnExists("ShopCategoryValue", "CategoryValueId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ParentCategoryValueId" w tabeli "ShopCategoryValue"
        if (!isColumnExists("ShopCategoryValue", "ParentCategoryValueId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "NodeType" w tabeli "ShopCategoryValue"
        if (!isColumnExists("ShopCategoryValue", "NodeType")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "CategoryId" w tabeli "ShopCategoryValue"
        if (!isColumnExists("ShopCategoryValue", "CategoryId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Name" w tabeli "ShopCategoryValue"
        if (!isColumnExists("ShopCategoryValue", "Name")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ExternalId" w tabeli "ShopCategoryValue"
        if (!isColumnExists("ShopCategoryValue", "ExternalId")) {
            return false;
        }
        if (!isTableExists("ShopGroup")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "GroupId" w tabeli "ShopGroup"
        if (!isColumnExists("ShopGroup", "GroupId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "IsActive" w tabeli "ShopGroup"
        if (!isColumnExists("ShopGroup", "IsActive")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Name" w tabeli "ShopGroup"
        if (!isColumnExists("ShopGroup", "Name")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "GroupType" w tabeli "ShopGroup"
        if (!isColumnExists("ShopGroup", "GroupType")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "GroupLevel" w tabeli "ShopGroup"
        if (!isColumnExists("ShopGroup", "GroupLevel")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ExternalId" w tabeli "ShopGroup"
        if (!isColumnExists("ShopGroup", "ExternalId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Creation" w tabeli "ShopGroup"
        if (!isColumnExists("ShopGroup", "Creation")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "LastUpdate" w tabeli "ShopGroup"
        if (!isColumnExists("ShopGroup", "LastUpdate")) {
            return false;
        }
        if (!isTableExists("ShopCategoryValues")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ShopId" w tabeli "ShopCategoryValues"
        if (!isColumnExists("ShopCategoryValues", "ShopId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "CategoryValueId" w tabeli "ShopCategoryValues"
        if (!isColumnExists("ShopCategoryValues", "CategoryValueId")) {
            return false;
        }
        if (!isTableExists("CustomerCategory")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "CategoryId" w tabeli "CustomerCategory"
        if (!isColumnExists("CustomerCategory", "CategoryId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Name" w tabeli "CustomerCategory"
        if (!isColumnExists("CustomerCategory", "Name")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ExternalId" w tabeli "CustomerCategory"
        if (!isColumnExists("CustomerCategory", "ExternalId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Creation" w tabeli "CustomerCategory"
        if (!isColumnExists("CustomerCategory", "Creation")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "LastUpdate" w tabeli "CustomerCategory"
        if (!isColumnExists("CustomerCategory", "LastUpdate")) {
            return false;
        }
        if (!isTableExists("CustomerCategoryValue")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "CategoryValueId" w tabeli "CustomerCategoryValue"
        if (!isColumnExists("CustomerCategoryValue", "CategoryValueId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ParentCategoryValueId" w tabeli "CustomerCategoryValue"
        if (!isColumnExists("CustomerCategoryValue", "ParentCategoryValueId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "NodeType" w tabeli "CustomerCategoryValue"
        if (!isColumnExists("CustomerCategoryValue", "NodeType")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "CategoryId" w tabeli "CustomerCategoryValue"
        if (!isColumnExists("CustomerCategoryValue", "CategoryId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Name" w tabeli "CustomerCategoryValue"
        if (!isColumnExists("CustomerCategoryValue", "Name")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ExternalId" w tabeli "CustomerCategoryValue"
        if (!isColumnExists("CustomerCategoryValue", "ExternalId")) {
            return false;
        }
        if (!isTableExists("CustomerCategoryValues")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "CustomerId" w tabeli "CustomerCategoryValues"
        if (!isColumnExists("CustomerCategoryValues", "CustomerId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "CategoryValueId" w tabeli "CustomerCategoryValues"
        if (!isColumnExists("CustomerCategoryValues", "CategoryValueId")) {
            return false;
        }
        if (!isTableExists("Barcode")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Code" w tabeli "Barcode"
        if (!isColumnExists("Barcode", "Code")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ProductId" w tabeli "Barcode"
        if (!isColumnExists("Barcode", "ProductId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "IsDefault" w tabeli "Barcode"
        if (!isColumnExists("Barcode", "IsDefault")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Multiplier" w tabeli "Barcode"
        if (!isColumnExists("Barcode", "Multiplier")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ProductName" w tabeli "Barcode"
        if (!isColumnExists("Barcode", "ProductName")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "PriceLevel" w tabeli "Barcode"
        if (!isColumnExists("Barcode", "PriceLevel")) {
            return false;
        }
        if (!isTableExists("BarcodeFormat")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "BarcodeFormatId" w tabeli "BarcodeFormat"
        if (!isColumnExists("BarcodeFormat", "BarcodeFormatId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "IsActive" w tabeli "BarcodeFormat"
        if (!isColumnExists("BarcodeFormat", "IsActive")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Name" w tabeli "BarcodeFormat"
        if (!isColumnExists("BarcodeFormat", "Name")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Prefix" w tabeli "BarcodeFormat"
        if (!isColumnExists("BarcodeFormat", "Prefix")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "NumberLength" w tabeli "BarcodeFormat"
        if (!isColumnExists("BarcodeFormat", "NumberLength")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "PluGroupIdentifier" w tabeli "BarcodeFormat"
        if (!isColumnExists("BarcodeFormat", "PluGroupIdentifier")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "PriceVerifier" w tabeli "BarcodeFormat"
        if (!isColumnExists("BarcodeFormat", "PriceVerifier")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "WeighedInterpretation" w tabeli "BarcodeFormat"
        if (!isColumnExists("BarcodeFormat", "WeighedInterpretation")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "WeighedPrecision" w tabeli "BarcodeFormat"
        if (!isColumnExists("BarcodeFormat", "WeighedPrecision")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ExternalId" w tabeli "BarcodeFormat"
        if (!isColumnExists("BarcodeFormat", "ExternalId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Creation" w tabeli "BarcodeFormat"
        if (!isColumnExists("BarcodeFormat", "Creation")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "LastUpdate" w tabeli "BarcodeFormat"
        if (!isColumnExists("BarcodeFormat", "LastUpdate")) {
            return false;
        }
        if (!isTableExists("Category")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "CategoryId" w tabeli "Category"
        if (!isColumnExists("Category", "CategoryId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Name" w tabeli "Category"
        if (!isColumnExists("Category", "Name")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ExternalId" w tabeli "Category"
        if (!isColumnExists("Category", "ExternalId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Creation" w tabeli "Category"
        if (!isColumnExists("Category", "Creation")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "LastUpdate" w tabeli "Category"
        if (!isColumnExists("Category", "LastUpdate")) {
            return false;
        }
        if (!isTableExists("CategoryValue")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "CategoryValueId" w tabeli "CategoryValue"
        if (!isColumnExists("CategoryValue", "CategoryValueId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ParentCategoryValueId" w tabeli "CategoryValue"
        if (!isColumnExists("CategoryValue", "ParentCategoryValueId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "NodeType" w tabeli "CategoryValue"
        if (!isColumnExists("CategoryValue", "NodeType")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "CategoryId" w tabeli "CategoryValue"
        if (!isColumnExists("CategoryValue", "CategoryId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Name" w tabeli "CategoryValue"
        if (!isColumnExists("CategoryValue", "Name")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ExternalId" w tabeli "CategoryValue"
        if (!isColumnExists("CategoryValue", "ExternalId")) {
            return false;
        }
        if (!isTableExists("Config")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ParamGroup" w tabeli "Config"
        if (!isColumnExists("Config", "ParamGroup")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ParamName" w tabeli "Config"
        if (!isColumnExists("Config", "ParamName")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Ordinal" w tabeli "Config"
        if (!isColumnExists("Config", "Ordinal")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ParamValue" w tabeli "Config"
        if (!isColumnExists("Config", "ParamValue")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "LastUpdate" w tabeli "Config"
        if (!isColumnExists("Config", "LastUpdate")) {
            return false;
        }
        if (!isTableExists("Currency")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "CurrencyId" w tabeli "Currency"
        if (!isColumnExists("Currency", "CurrencyId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "IsActive" w tabeli "Currency"
        if (!isColumnExists("Currency", "IsActive")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Name" w tabeli "Currency"
        if (!isColumnExists("Currency", "Name")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Code" w tabeli "Currency"
        if (!isColumnExists("Currency", "Code")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Rate" w tabeli "Currency"
        if (!isColumnExists("Currency", "Rate")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "IsPayoutAllowed" w tabeli "Currency"
        if (!isColumnExists("Currency", "IsPayoutAllowed")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "IsDefault" w tabeli "Currency"
        if (!isColumnExists("Currency", "IsDefault")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ExternalId" w tabeli "Currency"
        if (!isColumnExists("Currency", "ExternalId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Creation" w tabeli "Currency"
        if (!isColumnExists("Currency", "Creation")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "LastUpdate" w tabeli "Currency"
        if (!isColumnExists("Currency", "LastUpdate")) {
            return false;
        }
        if (!isTableExists("Customer")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "CustomerId" w tabeli "Customer"
        if (!isColumnExists("Customer", "CustomerId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "LevelNumber" w tabeli "Customer"
        if (!isColumnExists("Customer", "LevelNumber")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "IsActive" w tabeli "Customer"
        if (!isColumnExists("Customer", "IsActive")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Name" w tabeli "Customer"
        if (!isColumnExists("Customer", "Name")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ShortName" w tabeli "Customer"
        if (!isColumnExists("Customer", "ShortName")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Town" w tabeli "Customer"
        if (!isColumnExists("Customer", "Town")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "PostalCode" w tabeli "Customer"
        if (!isColumnExists("Customer", "PostalCode")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Street" w tabeli "Customer"
        if (!isColumnExists("Customer", "Street")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "House" w tabeli "Customer"
        if (!isColumnExists("Customer", "House")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "BankName" w tabeli "Customer"
        if (!isColumnExists("Customer", "BankName")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "BankAccount" w tabeli "Customer"
        if (!isColumnExists("Customer", "BankAccount")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Nip" w tabeli "Customer"
        if (!isColumnExists("Customer", "Nip")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Phone" w tabeli "Customer"
        if (!isColumnExists("Customer", "Phone")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Email" w tabeli "Customer"
        if (!isColumnExists("Customer", "Email")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Externalid" w tabeli "Customer"
        if (!isColumnExists("Customer", "Externalid")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Customer" w tabeli "Customer"
        if (!isColumnExists("Customer", "Customer")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Producer" w tabeli "Customer"
        if (!isColumnExists("Customer", "Producer")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Supplier" w tabeli "Customer"
        if (!isColumnExists("Customer", "Supplier")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Receiver" w tabeli "Customer"
        if (!isColumnExists("Customer", "Receiver")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Creation" w tabeli "Customer"
        if (!isColumnExists("Customer", "Creation")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "LastUpdate" w tabeli "Customer"
        if (!isColumnExists("Customer", "LastUpdate")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ProdArtCount" w tabeli "Customer"
        if (!isColumnExists("Customer", "ProdArtCount")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Code" w tabeli "Customer"
        if (!isColumnExists("Customer", "Code")) {
            return false;
        }
        if (!isTableExists("CustomerCard")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "CustomerCardId" w tabeli "CustomerCard"
        if (!isColumnExists("CustomerCard", "CustomerCardId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "IsActive" w tabeli "CustomerCard"
        if (!isColumnExists("CustomerCard", "IsActive")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "CustomerId" w tabeli "CustomerCard"
        if (!isColumnExists("CustomerCard", "CustomerId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "CardCode" w tabeli "CustomerCard"
        if (!isColumnExists("CustomerCard", "CardCode")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "IsSuspended" w tabeli "CustomerCard"
        if (!isColumnExists("CustomerCard", "IsSuspended")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ValidFrom" w tabeli "CustomerCard"
        if (!isColumnExists("CustomerCard", "ValidFrom")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ValidUntil" w tabeli "CustomerCard"
        if (!isColumnExists("CustomerCard", "ValidUntil")) {
            return false;
        }
        if (!isTableExists("DiscountLevel")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "LevelNumber" w tabeli "DiscountLevel"
        if (!isColumnExists("DiscountLevel", "LevelNumber")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "DiscountRate" w tabeli "DiscountLevel"
        if (!isColumnExists("DiscountLevel", "DiscountRate")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "IsActive" w tabeli "DiscountLevel"
        if (!isColumnExists("DiscountLevel", "IsActive")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Creation" w tabeli "DiscountLevel"
        if (!isColumnExists("DiscountLevel", "Creation")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "LastUpdate" w tabeli "DiscountLevel"
        if (!isColumnExists("DiscountLevel", "LastUpdate")) {
            return false;
        }
        if (!isTableExists("LastUpdate")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "UpdateName" w tabeli "LastUpdate"
        if (!isColumnExists("LastUpdate", "UpdateName")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "UpdateTime" w tabeli "LastUpdate"
        if (!isColumnExists("LastUpdate", "UpdateTime")) {
            return false;
        }
        if (!isTableExists("LastUpdateNotes")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "UpdateName" w tabeli "LastUpdateNotes"
        if (!isColumnExists("LastUpdateNotes", "UpdateName")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "UpdateValue" w tabeli "LastUpdateNotes"
        if (!isColumnExists("LastUpdateNotes", "UpdateValue")) {
            return false;
        }
        if (!isTableExists("Operator")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "OperatorId" w tabeli "Operator"
        if (!isColumnExists("Operator", "OperatorId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ProfileId" w tabeli "Operator"
        if (!isColumnExists("Operator", "ProfileId")) {
            return false;
        }
        // sprawdź czy nie istnieje kolumna "PosId" w tabeli "Operator"
        if (isColumnExists("Operator", "PosId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "IsActive" w tabeli "Operator"
        if (!isColumnExists("Operator", "IsActive")) {
            return false;
        }
        // sprawdź czy nie istnieje kolumna "Number" w tabeli "Operator"
        if (isColumnExists("Operator", "Number")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "FirstName" w tabeli "Operator"
        if (!isColumnExists("Operator", "FirstName")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "FamilyName" w tabeli "Operator"
        if (!isColumnExists("Operator", "FamilyName")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Description" w tabeli "Operator"
        if (!isColumnExists("Operator", "Description")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "IdCardCode" w tabeli "Operator"
        if (!isColumnExists("Operator", "IdCardCode")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ExternalId" w tabeli "Operator"
        if (!isColumnExists("Operator", "ExternalId")) {
            return false;
        }
        // sprawdź czy nie istnieje kolumna "CashLimit" w tabeli "Operator"
        if (isColumnExists("Operator", "CashLimit")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Password" w tabeli "Operator"
        if (!isColumnExists("Operator", "Password")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "LoginName" w tabeli "Operator"
        if (!isColumnExists("Operator", "LoginName")) {
            return false;
        }
        // sprawdź czy nie istnieje kolumna "IsOffLine" w tabeli "Operator"
        if (isColumnExists("Operator", "IsOffLine")) {
            return false;
        }
        // sprawdź czy nie istnieje kolumna "PrepaidUser" w tabeli "Operator"
        if (isColumnExists("Operator", "PrepaidUser")) {
            return false;
        }
        // sprawdź czy nie istnieje kolumna "PrepaidPassword" w tabeli "Operator"
        if (isColumnExists("Operator", "PrepaidPassword")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Creation" w tabeli "Operator"
        if (!isColumnExists("Operator", "Creation")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "LastUpdate" w tabeli "Operator"
        if (!isColumnExists("Operator", "LastUpdate")) {
            return false;
        }
        if (!isTableExists("OperatorConfig")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "OperatorId" w tabeli "OperatorConfig"
        if (!isColumnExists("OperatorConfig", "OperatorId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ParamGroup" w tabeli "OperatorConfig"
        if (!isColumnExists("OperatorConfig", "ParamGroup")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ParamName" w tabeli "OperatorConfig"
        if (!isColumnExists("OperatorConfig", "ParamName")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Ordinal" w tabeli "OperatorConfig"
        if (!isColumnExists("OperatorConfig", "Ordinal")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ParamValue" w tabeli "OperatorConfig"
        if (!isColumnExists("OperatorConfig", "ParamValue")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "LastUpdate" w tabeli "OperatorConfig"
        if (!isColumnExists("OperatorConfig", "LastUpdate")) {
            return false;
        }
        if (!isTableExists("OperatorProfile")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ProfileId" w tabeli "OperatorProfile"
        if (!isColumnExists("OperatorProfile", "ProfileId")) {
            return false;
        }
        // sprawdź czy nie istnieje kolumna "Type" w tabeli "OperatorProfile"
        if (isColumnExists("OperatorProfile", "Type")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "IsActive" w tabeli "OperatorProfile"
        if (!isColumnExists("OperatorProfile", "IsActive")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Name" w tabeli "OperatorProfile"
        if (!isColumnExists("OperatorProfile", "Name")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Creation" w tabeli "OperatorProfile"
        if (!isColumnExists("OperatorProfile", "Creation")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "LastUpdate" w tabeli "OperatorProfile"
        if (!isColumnExists("OperatorProfile", "LastUpdate")) {
            return false;
        }
        if (!isTableExists("PaymentForm")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "PaymentFormId" w tabeli "PaymentForm"
        if (!isColumnExists("PaymentForm", "PaymentFormId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "IsActive" w tabeli "PaymentForm"
        if (!isColumnExists("PaymentForm", "IsActive")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Name" w tabeli "PaymentForm"
        if (!isColumnExists("PaymentForm", "Name")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Type" w tabeli "PaymentForm"
        if (!isColumnExists("PaymentForm", "Type")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "CardPaymentService" w tabeli "PaymentForm"
        if (!isColumnExists("PaymentForm", "CardPaymentService")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "IsChangeAllowed" w tabeli "PaymentForm"
        if (!isColumnExists("PaymentForm", "IsChangeAllowed")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ExternalId" w tabeli "PaymentForm"
        if (!isColumnExists("PaymentForm", "ExternalId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Creation" w tabeli "PaymentForm"
        if (!isColumnExists("PaymentForm", "Creation")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "LastUpdate" w tabeli "PaymentForm"
        if (!isColumnExists("PaymentForm", "LastUpdate")) {
            return false;
        }
        if (!isTableExists("Product")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ProductId" w tabeli "Product"
        if (!isColumnExists("Product", "ProductId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "IsActive" w tabeli "Product"
        if (!isColumnExists("Product", "IsActive")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "GroupId" w tabeli "Product"
        if (!isColumnExists("Product", "GroupId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "UnitNameId" w tabeli "Product"
        if (!isColumnExists("Product", "UnitNameId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "PackageId" w tabeli "Product"
        if (!isColumnExists("Product", "PackageId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "VatRateId" w tabeli "Product"
        if (!isColumnExists("Product", "VatRateId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Name" w tabeli "Product"
        if (!isColumnExists("Product", "Name")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "AbbrevName" w tabeli "Product"
        if (!isColumnExists("Product", "AbbrevName")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Price1" w tabeli "Product"
        if (!isColumnExists("Product", "Price1")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Price2" w tabeli "Product"
        if (!isColumnExists("Product", "Price2")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Price3" w tabeli "Product"
        if (!isColumnExists("Product", "Price3")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Price4" w tabeli "Product"
        if (!isColumnExists("Product", "Price4")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ProductType" w tabeli "Product"
        if (!isColumnExists("Product", "ProductType")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "QuantityRequired" w tabeli "Product"
        if (!isColumnExists("Product", "QuantityRequired")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "WeightRequired" w tabeli "Product"
        if (!isColumnExists("Product", "WeightRequired")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Pkwiu" w tabeli "Product"
        if (!isColumnExists("Product", "Pkwiu")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "PriceModifyLevel" w tabeli "Product"
        if (!isColumnExists("Product", "PriceModifyLevel")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "IsExisable" w tabeli "Product"
        if (!isColumnExists("Product", "IsExisable")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "AdditionalFiscalPrinter" w tabeli "Product"
        if (!isColumnExists("Product", "AdditionalFiscalPrinter")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "KitchenPrinterNumber" w tabeli "Product"
        if (!isColumnExists("Product", "KitchenPrinterNumber")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ExternalId" w tabeli "Product"
        if (!isColumnExists("Product", "ExternalId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Tara" w tabeli "Product"
        if (!isColumnExists("Product", "Tara")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "CustomerAge" w tabeli "Product"
        if (!isColumnExists("Product", "CustomerAge")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "MarginDifferenceType" w tabeli "Product"
        if (!isColumnExists("Product", "MarginDifferenceType")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "SellPriceDifferenceType" w tabeli "Product"
        if (!isColumnExists("Product", "SellPriceDifferenceType")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "BuyPriceDifferenceType" w tabeli "Product"
        if (!isColumnExists("Product", "BuyPriceDifferenceType")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Creation" w tabeli "Product"
        if (!isColumnExists("Product", "Creation")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "LastUpdate" w tabeli "Product"
        if (!isColumnExists("Product", "LastUpdate")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Desc1" w tabeli "Product"
        if (!isColumnExists("Product", "Desc1")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Desc2" w tabeli "Product"
        if (!isColumnExists("Product", "Desc2")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Desc3" w tabeli "Product"
        if (!isColumnExists("Product", "Desc3")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Desc4" w tabeli "Product"
        if (!isColumnExists("Product", "Desc4")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "CKU" w tabeli "Product"
        if (!isColumnExists("Product", "CKU")) {
            return false;
        }
        // sprawdzenie czy nie istnieje kolumna "Index" w tabeli "Product"
        if (locDbRes.getEngineType() != SqlEngineType.MS_SQL_SERVER) {
            if (isColumnExists("Product", "Index")) {
                return false;
            }
        }
        // sprawdzenie czy istnieje kolumna "Idx" w tabeli "Product"
        if (!isColumnExists("Product", "Idx")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "IndexAdd" w tabeli "Product"
        if (!isColumnExists("Product", "IndexAdd")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ProdUcerId" w tabeli "Product"
        if (!isColumnExists("Product", "ProdUcerId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ArtId" w tabeli "Product"
        if (locDbRes.getEngineType() != SqlEngineType.MS_SQL_SERVER) {
            if (!isColumnExists("Product", "ArtId")) {
                return false;
            }
        }
        // sprawdzenie czy nie istnieje tabela "ProductArt"
        if (locDbRes.getEngineType() == SqlEngineType.MS_SQL_SERVER) {
            if (isTableExists("ProductArt")) {
                return false;
            }
        }        
        // sprawdzenie czy istnieje kolumna "CategoryGroupId" w tabeli "Product"
        if (!isColumnExists("Product", "CategoryGroupId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ArticleType" w tabeli "Product"
        if (!isColumnExists("Product", "ArticleType")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ProdArtCount" w tabeli "Product"
        if (!isColumnExists("Product", "ProdArtCount")) {
            return false;
        }
        // sprawdzenie czy nie istnieje tabela "ShopGroupProduct"
        if (isTableExists("ShopGroupProduct")) {
            return false;
        }
        if (!isTableExists("ProductCategoryValue")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ProductId" w tabeli "ProductCategoryValue"
        if (!isColumnExists("ProductCategoryValue", "ProductId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "CategoryValueId" w tabeli "ProductCategoryValue"
        if (!isColumnExists("ProductCategoryValue", "CategoryValueId")) {
            return false;
        }
        if (!isTableExists("ProductGroup")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "GroupId" w tabeli "ProductGroup"
        if (!isColumnExists("ProductGroup", "GroupId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "IsActive" w tabeli "ProductGroup"
        if (!isColumnExists("ProductGroup", "IsActive")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Name" w tabeli "ProductGroup"
        if (!isColumnExists("ProductGroup", "Name")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "GroupType" w tabeli "ProductGroup"
        if (!isColumnExists("ProductGroup", "GroupType")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "GroupLevel" w tabeli "ProductGroup"
        if (!isColumnExists("ProductGroup", "GroupLevel")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "CustomerAge" w tabeli "ProductGroup"
        if (!isColumnExists("ProductGroup", "CustomerAge")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "QuantityRequired" w tabeli "ProductGroup"
        if (!isColumnExists("ProductGroup", "QuantityRequired")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "WeightRequired" w tabeli "ProductGroup"
        if (!isColumnExists("ProductGroup", "WeightRequired")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ExternalId" w tabeli "ProductGroup"
        if (!isColumnExists("ProductGroup", "ExternalId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Creation" w tabeli "ProductGroup"
        if (!isColumnExists("ProductGroup", "Creation")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "LastUpdate" w tabeli "ProductGroup"
        if (!isColumnExists("ProductGroup", "LastUpdate")) {
            return false;
        }
        if (!isTableExists("ProductGroupTree")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "GroupId" w tabeli "ProductGroupTree"
        if (!isColumnExists("ProductGroupTree", "GroupId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ChildGroupId" w tabeli "ProductGroupTree"
        if (!isColumnExists("ProductGroupTree", "ChildGroupId")) {
            return false;
        }
        if (!isTableExists("ProductImages")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ImageId" w tabeli "ProductImages"
        if (!isColumnExists("ProductImages", "ImageId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Type" w tabeli "ProductImages"
        if (!isColumnExists("ProductImages", "Type")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Image" w tabeli "ProductImages"
        if (!isColumnExists("ProductImages", "Image")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "RelationId" w tabeli "ProductImages"
        if (!isColumnExists("ProductImages", "RelationId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "RelationType" w tabeli "ProductImages"
        if (!isColumnExists("ProductImages", "RelationType")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ExternalId" w tabeli "ProductImages"
        if (!isColumnExists("ProductImages", "ExternalId")) {
            return false;
        }
        if (!isTableExists("ProfileConfig")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ProfileId" w tabeli "ProfileConfig"
        if (!isColumnExists("ProfileConfig", "ProfileId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ParamGroup" w tabeli "ProfileConfig"
        if (!isColumnExists("ProfileConfig", "ParamGroup")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ParamName" w tabeli "ProfileConfig"
        if (!isColumnExists("ProfileConfig", "ParamName")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Ordinal" w tabeli "ProfileConfig"
        if (!isColumnExists("ProfileConfig", "Ordinal")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ParamValue" w tabeli "ProfileConfig"
        if (!isColumnExists("ProfileConfig", "ParamValue")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "LastUpdate" w tabeli "ProfileConfig"
        if (!isColumnExists("ProfileConfig", "LastUpdate")) {
            return false;
        }
        if (!isTableExists("StructureVersion")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Version" w tabeli "StructureVersion"
        if (!isColumnExists("StructureVersion", "Version")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Status" w tabeli "StructureVersion"
        if (!isColumnExists("StructureVersion", "Status")) {
            return false;
        }
        if (!isTableExists("UnitName")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "UnitNameId" w tabeli "UnitName"
        if (!isColumnExists("UnitName", "UnitNameId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "IsActive" w tabeli "UnitName"
        if (!isColumnExists("UnitName", "IsActive")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Name" w tabeli "UnitName"
        if (!isColumnExists("UnitName", "Name")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Precission" w tabeli "UnitName"
        if (!isColumnExists("UnitName", "Precission")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ExternalId" w tabeli "UnitName"
        if (!isColumnExists("UnitName", "ExternalId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Creation" w tabeli "UnitName"
        if (!isColumnExists("UnitName", "Creation")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "LastUpdate" w tabeli "UnitName"
        if (!isColumnExists("UnitName", "LastUpdate")) {
            return false;
        }
        if (!isTableExists("VatRate")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "VatRateId" w tabeli "VatRate"
        if (!isColumnExists("VatRate", "VatRateId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "IsActive" w tabeli "VatRate"
        if (!isColumnExists("VatRate", "IsActive")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Value" w tabeli "VatRate"
        if (!isColumnExists("VatRate", "Value")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ExternalId" w tabeli "VatRate"
        if (!isColumnExists("VatRate", "ExternalId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Creation" w tabeli "VatRate"
        if (!isColumnExists("VatRate", "Creation")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "LastUpdate" w tabeli "VatRate"
        if (!isColumnExists("VatRate", "LastUpdate")) {
            return false;
        }
        if (!isTableExists("NewProductsMapping")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ShopId" w tabeli "NewProductsMapping"
        if (!isColumnExists("NewProductsMapping", "ShopId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ShopProductId" w tabeli "NewProductsMapping"
        if (!isColumnExists("NewProductsMapping", "ShopProductId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "CentralProductId" w tabeli "NewProductsMapping"
        if (!isColumnExists("NewProductsMapping", "CentralProductId")) {
            return false;
        }
        if (!isTableExists("NewCustomersMapping")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ShopId" w tabeli "NewCustomersMapping"
        if (!isColumnExists("NewCustomersMapping", "ShopId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ShopCustomerId" w tabeli "NewCustomersMapping"
        if (!isColumnExists("NewCustomersMapping", "ShopCustomerId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "CentralCustomerId" w tabeli "NewCustomersMapping"
        if (!isColumnExists("NewCustomersMapping", "CentralCustomerId")) {
            return false;
        }
        if (!isTableExists("Contract")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ContractId" w tabeli "Contract"
        if (!isColumnExists("Contract", "ContractId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "CustomerId" w tabeli "Contract"
        if (!isColumnExists("Contract", "CustomerId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Name" w tabeli "Contract"
        if (!isColumnExists("Contract", "Name")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "IsActive" w tabeli "Contract"
        if (!isColumnExists("Contract", "IsActive")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ContractType" w tabeli "Contract"
        if (!isColumnExists("Contract", "ContractType")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ContractStart" w tabeli "Contract"
        if (!isColumnExists("Contract", "ContractStart")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ContractEnd" w tabeli "Contract"
        if (!isColumnExists("Contract", "ContractEnd")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Priority" w tabeli "Contract"
        if (!isColumnExists("Contract", "Priority")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Desc1" w tabeli "Contract"
        if (!isColumnExists("Contract", "Desc1")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Desc2" w tabeli "Contract"
        if (!isColumnExists("Contract", "Desc2")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Desc3" w tabeli "Contract"
        if (!isColumnExists("Contract", "Desc3")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Desc4" w tabeli "Contract"
        if (!isColumnExists("Contract", "Desc4")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Creation" w tabeli "Contract"
        if (!isColumnExists("Contract", "Creation")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "LastUpdate" w tabeli "Contract"
        if (!isColumnExists("Contract", "LastUpdate")) {
            return false;
        }
        if (!isTableExists("ContractProducts")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ProductId" w tabeli "ContractProducts"
        if (!isColumnExists("ContractProducts", "ProductId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ContractId" w tabeli "ContractProducts"
        if (!isColumnExists("ContractProducts", "ContractId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Price" w tabeli "ContractProducts"
        if (!isColumnExists("ContractProducts", "Price")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Creation" w tabeli "ContractProducts"
        if (!isColumnExists("ContractProducts", "Creation")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "LastUpdate" w tabeli "ContractProducts"
        if (!isColumnExists("ContractProducts", "LastUpdate")) {
            return false;
        }
        if (!isTableExists("ContractShopGroups")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "GroupId" w tabeli "ContractShopGroups"
        if (!isColumnExists("ContractShopGroups", "GroupId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ContractId" w tabeli "ContractShopGroups"
        if (!isColumnExists("ContractShopGroups", "ContractId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "IsActive" w tabeli "ContractShopGroups"
        if (!isColumnExists("ContractShopGroups", "IsActive")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Creation" w tabeli "ContractShopGroups"
        if (!isColumnExists("ContractShopGroups", "Creation")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "LastUpdate" w tabeli "ContractShopGroups"
        if (!isColumnExists("ContractShopGroups", "LastUpdate")) {
            return false;
        }
        if (!isTableExists("ContractShops")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ShopId" w tabeli "ContractShops"
        if (!isColumnExists("ContractShops", "ShopId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ContractId" w tabeli "ContractShops"
        if (!isColumnExists("ContractShops", "ContractId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "IsActive" w tabeli "ContractShops"
        if (!isColumnExists("ContractShops", "IsActive")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Creation" w tabeli "ContractShops"
        if (!isColumnExists("ContractShops", "Creation")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "LastUpdate" w tabeli "ContractShops"
        if (!isColumnExists("ContractShops", "LastUpdate")) {
            return false;
        }
        if (!isTableExists("CategoryGroup")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "CategoryGroupId" w tabeli "CategoryGroup"
        if (!isColumnExists("CategoryGroup", "CategoryGroupId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Name" w tabeli "CategoryGroup"
        if (!isColumnExists("CategoryGroup", "Name")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "NameFormat" w tabeli "CategoryGroup"
        if (!isColumnExists("CategoryGroup", "NameFormat")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "BarcodeFormat" w tabeli "CategoryGroup"
        if (!isColumnExists("CategoryGroup", "BarcodeFormat")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "ExternalId" w tabeli "CategoryGroup"
        if (!isColumnExists("CategoryGroup", "ExternalId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "IsActive" w tabeli "CategoryGroup"
        if (!isColumnExists("CategoryGroup", "IsActive")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "MainCategory" w tabeli "CategoryGroup"
        if (!isColumnExists("CategoryGroup", "MainCategory")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Creation" w tabeli "CategoryGroup"
        if (!isColumnExists("CategoryGroup", "Creation")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "LastUpdate" w tabeli "CategoryGroup"
        if (!isColumnExists("CategoryGroup", "LastUpdate")) {
            return false;
        }
        if (!isTableExists("CategoryGroupValues")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "CategoryGroupId" w tabeli "CategoryGroupValues"
        if (!isColumnExists("CategoryGroupValues", "CategoryGroupId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "CategoryId" w tabeli "CategoryGroupValues"
        if (!isColumnExists("CategoryGroupValues", "CategoryId")) {
            return false;
        }
        // sprawdzenie czy istnieje kolumna "Position" w tabeli "CategoryGroupValues"
        if (!isColumnExists("CategoryGroupValues", "Position")) {
            return false;
        }               
        return true;
    }

    /**
     * Adds each missing column on its own. A column that already exists is skipped, so running
     * this method again after a partial run only does the remaining steps. A failed ALTER is
     * logged and not rethrown, and the next column is still attempted. The failure therefore shows
     * up only as a later compatibility check returning false.
     */
    @Override
    public void updateDatabaseToVersion() throws DbUpdateException {
        // This is the only added column that is NOT NULL. The DEFAULT 0 fills the existing
        // Customer rows with 0, which is what lets the constraint succeed on a non-empty table.
        if (!isColumnExists("Customer", "ProdArtCount")) {
            String sql = "";
            if (locDbRes.getEngineType() == SqlEngineType.MS_SQL_SERVER) {
                sql = "ALTER TABLE Customer ADD ProdArtCount INTEGER Not NULL DEFAULT 0 ";
            } else if (locDbRes.getEngineType() == SqlEngineType.POSTGRESQL) {
                // The PostgreSQL form is two statements sent in one call. The column is first
                // added with DEFAULT 0, so existing rows get 0, and only then is it switched to
                // NOT NULL. Without the default step, SET NOT NULL would fail on any existing row.
                sql = "ALTER TABLE Customer ADD COLUMN ProdArtCount INTEGER DEFAULT 0;"
                        + " ALTER TABLE Customer";

                sql = sql + " ALTER COLUMN ProdArtCount SET NOT NULL";
            }
            try {
                // Runs the DDL with an empty parameter list.
                TSqlDbFactory.write(this.locDbRes, sql, new ArrayList<>(), "", false);
            } catch (ESqlDbException e) {
                e.printStackTrace();
                this.locLog.logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + e.getMessage());
            }
        }

        // Code is added as nullable, so existing Customer rows need no value.
        if (!isColumnExists("Customer", "Code")) {
            String sql = "";
            if (locDbRes.getEngineType() == SqlEngineType.MS_SQL_SERVER) {
                sql = "ALTER TABLE Customer ADD Code char(20) NULL";
            } else if (locDbRes.getEngineType() == SqlEngineType.POSTGRESQL) {
                sql = "ALTER TABLE Customer ADD COLUMN Code char(20) NULL;";
            }
            try {
                TSqlDbFactory.write(this.locDbRes, sql, new ArrayList<>(), "", false);
            } catch (ESqlDbException e) {
                e.printStackTrace();
                this.locLog.logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + e.getMessage());
            }
        }
        
        // Unlike Customer.ProdArtCount, this column is nullable and has no default, so existing
        // Product rows are left as NULL.
        if (!isColumnExists("Product", "ProdArtCount")) {
            String sql = "";
            if (locDbRes.getEngineType() == SqlEngineType.MS_SQL_SERVER) {
                sql = "ALTER TABLE Product ADD ProdArtCount INTEGER NULL";
            } else if (locDbRes.getEngineType() == SqlEngineType.POSTGRESQL) {
                sql = "ALTER TABLE Product ADD COLUMN ProdArtCount INTEGER NULL;";
            }
            try {
                TSqlDbFactory.write(this.locDbRes, sql, new ArrayList<>(), "", false);
            } catch (ESqlDbException e) {
                e.printStackTrace();
                this.locLog.logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + e.getMessage());
            }
        }        

      
    }

}
