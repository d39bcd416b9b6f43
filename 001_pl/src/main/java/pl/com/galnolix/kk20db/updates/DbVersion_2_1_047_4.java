package pl.com.galnolix.kk20db.updates;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;

/**
 * One schema version step. The compatibility check requires many tables, columns and indexes to be
 * present. It also requires some objects to be absent: Operator's PosId, Number, CashLimit,
 * IsOffLine, PrepaidUser, PrepaidPassword, OperatorProfile's Type, the ShopGroupProduct table and,
 * outside MS SQL Server, Product's Index. So removing an object can make a database compatible as
 * much as adding one.
 */
public class DbVersion_2_1_047_4 extends ADbVersion {

	/**
	 * Package-private, so instances are created only from within this package.
	 */
	DbVersion_2_1_047_4(ISqlDbResource resource, IEventJournal journal, String ctxCode) {
		super(resource, journal, ctxCode);
	}

	/************************************************************************************************
	 * Nazwa wersji struktury bazy danych
	 **********************************************************************************************/
	@Override
	public String getVersion() {
		// Must stay in step with the class name; this string is how this version is identified.
		return "2.1.047.4";
	}

	/********************************************************************************************************
	 * Opis wersji struktury bazy danych
	 *******************************************************************************************************/
	@Override
	public String getDescription() {
		// The description is intentionally left empty; callers get "" and never null.
		return "";
	}

	/********************************************************************************************************
	 * Sprawdza czy baza danych jest zgodna z tą wersją
	 *******************************************************************************************************/
	@Override
	public boolean isDatabaseCompatibleWithVersion() throws DbUpdateException {

		// sprawdzamy czy istnieje tabela Tariff
		if (!isTableExists("Tariff"))
			return false;
		// sprawdzamy czy istnieje kolumna TariffId
		if (!isColumnExists("Tariff", "TariffId"))
			return false;
		// sprawdzamy czy istnieje kolumna ShopGroupId
		if (!isColumnExists("Tariff", "ShopGroupId"))
			return false;
		// sprawdzamy czy istnieje kolumna Name
		if (!isColumnExists("Tariff", "Name"))
			return false;
		// sprawdzamy czy istnieje kolumna IsActive
		if (!isColumnExists("Tariff", "IsActive"))
			return false;
		// sprawdzamy czy istnieje kolumna TariffType
		if (!isColumnExists("Tariff", "TariffType"))
			return false;
		// sprawdzamy czy istnieje kolumna TariffStart
		if (!isColumnExists("Tariff", "TariffStart"))
			return false;
		// sprawdzamy czy istnieje kolumna TariffEnd
		if (!isColumnExists("Tariff", "TariffEnd"))
			return false;
		// sprawdzamy czy istnieje kolumna Priority
		if (!isColumnExists("Tariff", "Priority"))
			return false;
		// sprawdzamy czy istnieje kolumna Description
		if (!isColumnExists("Tariff", "Description"))
			return false;
		// sprawdzamy czy istnieje kolumna Creation
		if (!isColumnExists("Tariff", "Creation"))
			return false;
		// sprawdzamy czy istnieje kolumna LastUpdate
		if (!isColumnExists("Tariff", "LastUpdate"))
			return false;

		// sprawdzamy czy istnieje tabela TariffProducts
		if (!isTableExists("TariffProducts"))
			return false;
		// sprawdzamy czy istnieje kolumna TariffId
		if (!isColumnExists("TariffProducts", "TariffId"))
			return false;
		// sprawdzamy czy istnieje kolumna ProductId
		if (!isColumnExists("TariffProducts", "ProductId"))
			return false;
		// sprawdzamy czy istnieje kolumna BuyPrice
		if (!isColumnExists("TariffProducts", "BuyPrice"))
			return false;
		// sprawdzamy czy istnieje kolumna SellPrice
		if (!isColumnExists("TariffProducts", "SellPrice"))
			return false;
		// sprawdzamy czy istnieje kolumna Creation
		if (!isColumnExists("TariffProducts", "Creation"))
			return false;
		// sprawdzamy czy istnieje kolumna LastUpdate
		if (!isColumnExists("TariffProducts", "LastUpdate"))
			return false;
		// sprawdzamy czy istnieje kolumna IsActive
		if (!isColumnExists("TariffProducts", "IsActive"))
			return false;

		// sprawdzamy czy istnieje tabela TariffShopGroups
		if (!isTableExists("TariffShopGroups"))
			return false;
		// sprawdzamy czy istnieje kolumna GroupId
		if (!isColumnExists("TariffShopGroups", "GroupId"))
			return false;
		// sprawdzamy czy istnieje kolumna TariffId
		if (!isColumnExists("TariffShopGroups", "TariffId"))
			return false;
		// sprawdzamy czy istnieje kolumna IsActive
		if (!isColumnExists("TariffShopGroups", "IsActive"))
			return false;
		// sprawdzamy czy istnieje kolumna Creation
		if (!isColumnExists("TariffShopGroups", "Creation"))
			return false;
		// sprawdzamy czy istnieje kolumna LastUpdate
		if (!isColumnExists("TariffShopGroups", "LastUpdate"))
			return false;

		// sprawdzamy czy istnieje tabela TariffShops
		if (!isTableExists("TariffShops"))
			return false;
		// sprawdzamy czy istnieje kolumna ShopId
		if (!isColumnExists("TariffShops", "ShopId"))
			return false;
		// sprawdzamy czy istnieje kolumna TariffId
		if (!isColumnExists("TariffShops", "TariffId"))
			return false;
		// sprawdzamy czy istnieje kolumna IsActive
		if (!isColumnExists("TariffShops", "IsActive"))
			return false;
		// sprawdzamy czy istnieje kolumna Creation
		if (!isColumnExists("TariffShops", "Creation"))
			return false;
		// sprawdzamy czy istnieje kolumna LastUpdate
		if (!isColumnExists("TariffShops", "LastUpdate"))
			return false;

		// sprawdzamy czy istnieje tabela Shop
		if (!isTableExists("Shop"))
			return false;
		// sprawdzamy czy istnieje kolumna ShopId
		if (!isColumnExists("Shop", "ShopId"))
			return false;
		// sprawdzamy czy istnieje kolumna Name
		if (!isColumnExists("Shop", "Name"))
			return false;
		// sprawdzamy czy istnieje kolumna ShortName
		if (!isColumnExists("Shop", "ShortName"))
			return false;
		// sprawdzamy czy istnieje kolumna Nip
		if (!isColumnExists("Shop", "Nip"))
			return false;
		// sprawdzamy czy istnieje kolumna Number
		if (!isColumnExists("Shop", "Number"))
			return false;
		// sprawdzamy czy istnieje kolumna IsActive
		if (!isColumnExists("Shop", "IsActive"))
			return false;
		// sprawdzamy czy istnieje kolumna GroupId
		if (!isColumnExists("Shop", "GroupId"))
			return false;
		// sprawdzamy czy istnieje kolumna IdentyfikatorTowaru
		if (!isColumnExists("Shop", "IdentyfikatorTowaru"))
			return false;
		// sprawdzamy czy istnieje kolumna IdentyfikatorKontrahenta
		if (!isColumnExists("Shop", "IdentyfikatorKontrahenta"))
			return false;
		// sprawdzamy czy istnieje kolumna CzasImportuSprzedazy
		if (!isColumnExists("Shop", "CzasImportuSprzedazy"))
			return false;
		// sprawdzamy czy istnieje kolumna CzasImportuDostaw
		if (!isColumnExists("Shop", "CzasImportuDostaw"))
			return false;
		// sprawdzamy czy istnieje kolumna CzasImportuKK
		if (!isColumnExists("Shop", "CzasImportuKK"))
			return false;
		// sprawdzamy czy istnieje kolumna CzasEksportuKK
		if (!isColumnExists("Shop", "CzasEksportuKK"))
			return false;
		// sprawdzamy czy istnieje kolumna CzasPotwEksportuKK
		if (!isColumnExists("Shop", "CzasPotwEksportuKK"))
			return false;
		// sprawdzamy czy istnieje kolumna Creation
		if (!isColumnExists("Shop", "Creation"))
			return false;
		// sprawdzamy czy istnieje kolumna LastUpdate
		if (!isColumnExists("Shop", "LastUpdate"))
			return false;
		// sprawdzamy czy istnieje kolumna SerialNo
		if (!isColumnExists("Shop", "SerialNo"))
			return false;
		// sprawdzamy czy istnieje kolumna CustomerId
		if (!isColumnExists("Shop", "CustomerId"))
			return false;
		// sprawdzamy czy istnieje kolumna IsCentralStore
		if (!isColumnExists("Shop", "IsCentralStore"))
			return false;
		// sprawdzamy czy istnieje kolumna LastUpdateKk20Synch
		if (!isColumnExists("Shop", "LastUpdateKk20Synch"))
			return false;
		// Shop.ShopType is the only object that updateDatabaseToVersion creates. If it is missing,
		// this check fails, and running the update can make the database pass.
		if (!isColumnExists("Shop", "ShopType")) {
			// Every check before this one must already hold, because the update adds nothing else.
			// If an earlier check fails, the database stays incompatible even after updating.
			return false;
		}

		// sprawdzamy czy istnieje tabela ShopCategory
		if (!isTableExists("ShopCategory"))
			return false;
		// sprawdzamy czy istnieje kolumna CategoryId
		if (!isColumnExists("ShopCategory", "CategoryId"))
			return false;
		// sprawdzamy czy istnieje kolumna Name
		if (!isColumnExists("ShopCategory", "Name"))
			return false;
		// sprawdzamy czy istnieje kolumna ExternalId
		if (!isColumnExists("ShopCategory", "ExternalId"))
			return false;
		// sprawdzamy czy istnieje kolumna Creation
		if (!isColumnExists("ShopCategory", "Creation"))
			return false;
		// sprawdzamy czy istnieje kolumna LastUpdate
		if (!isColumnExists("ShopCategory", "LastUpdate"))
			return false;

		// sprawdzamy czy istnieje tabela ShopCategoryValue
		if (!isTableExists("ShopCategoryValue"))
			return false;
		// sprawdzamy czy istnieje kolumna CategoryValueId
		if (!isColumnExists("ShopCategoryValue", "CategoryValueId"))
			return false;
		// sprawdzamy czy istnieje kolumna ParentCategoryValueId
		if (!isColumnExists("ShopCategoryValue", "ParentCategoryValueId"))
			return false;
		// sprawdzamy czy istnieje kolumna NodeType
		if (!isColumnExists("ShopCategoryValue", "NodeType"))
			return false;
		// sprawdzamy czy istnieje kolumna CategoryId
		if (!isColumnExists("ShopCategoryValue", "CategoryId"))
			return false;
		// sprawdzamy czy istnieje kolumna Name
		if (!isColumnExists("ShopCategoryValue", "Name"))
			return false;
		// sprawdzamy czy istnieje kolumna ExternalId
		if (!isColumnExists("ShopCategoryValue", "ExternalId"))
			return false;
		// sprawdzamy czy istnieje kolumna Position
		if (!isColumnExists("ShopCategoryValue", "Position"))
			return false;

		// sprawdzamy czy istnieje tabela ShopGroup
		if (!isTableExists("ShopGroup"))
			return false;
		// sprawdzamy czy istnieje kolumna GroupId
		if (!isColumnExists("ShopGroup", "GroupId"))
			return false;
		// sprawdzamy czy istnieje kolumna IsActive
		if (!isColumnExists("ShopGroup", "IsActive"))
			return false;
		// sprawdzamy czy istnieje kolumna Name
		if (!isColumnExists("ShopGroup", "Name"))
			return false;
		// sprawdzamy czy istnieje kolumna GroupType
		if (!isColumnExists("ShopGroup", "GroupType"))
			return false;
		// sprawdzamy czy istnieje kolumna GroupLevel
		if (!isColumnExists("ShopGroup", "GroupLevel"))
			return false;
		// sprawdzamy czy istnieje kolumna ExternalId
		if (!isColumnExists("ShopGroup", "ExternalId"))
			return false;
		// sprawdzamy czy istnieje kolumna Creation
		if (!isColumnExists("ShopGroup", "Creation"))
			return false;
		// sprawdzamy czy istnieje kolumna LastUpdate
		if (!isColumnExists("ShopGroup", "LastUpdate"))
			return false;
		// sprawdzamy czy istnieje kolumna AllowSupplierAddOnShop
		if (!isColumnExists("ShopGroup", "AllowSupplierAddOnShop"))
			return false;
		// sprawdzamy czy istnieje kolumna AllowReceiverAddOnShop
		if (!isColumnExists("ShopGroup", "AllowReceiverAddOnShop"))
			return false;
		// sprawdzamy czy istnieje kolumna AllowProducerAddOnShop
		if (!isColumnExists("ShopGroup", "AllowProducerAddOnShop"))
			return false;
		// sprawdzamy czy istnieje kolumna AllowOrdinaryClientAddOnShop
		if (!isColumnExists("ShopGroup", "AllowOrdinaryClientAddOnShop"))
			return false;
		// sprawdzamy czy istnieje kolumna AllowShopInChainAddOnShop
		if (!isColumnExists("ShopGroup", "AllowShopInChainAddOnShop"))
			return false;
		// sprawdzamy czy istnieje kolumna AllowSupplierEditOnShop
		if (!isColumnExists("ShopGroup", "AllowSupplierEditOnShop"))
			return false;
		// sprawdzamy czy istnieje kolumna AllowReceiverEditOnShop
		if (!isColumnExists("ShopGroup", "AllowReceiverEditOnShop"))
			return false;
		// sprawdzamy czy istnieje kolumna AllowProducerEditOnShop
		if (!isColumnExists("ShopGroup", "AllowProducerEditOnShop"))
			return false;
		// sprawdzamy czy istnieje kolumna AllowOrdinaryClientEditOnShop
		if (!isColumnExists("ShopGroup", "AllowOrdinaryClientEditOnShop"))
			return false;
		// sprawdzamy czy istnieje kolumna AllowShopInChainEditOnShop
		if (!isColumnExists("ShopGroup", "AllowShopInChainEditOnShop"))
			return false;
		// sprawdzamy czy istnieje kolumna
		// AllowProductWithStandardBarcodeAddOnShop
		if (!isColumnExists("ShopGroup", "AllowProductWithStandardBarcodeAddOnShop"))
			return false;
		// sprawdzamy czy istnieje kolumna AllowProductWithOwnBarcodeAddOnShop
		if (!isColumnExists("ShopGroup", "AllowProductWithOwnBarcodeAddOnShop"))
			return false;
		// sprawdzamy czy istnieje kolumna AllowProductWithWeightBarcodeAddOnShop
		if (!isColumnExists("ShopGroup", "AllowProductWithWeightBarcodeAddOnShop"))
			return false;
		// sprawdzamy czy istnieje kolumna
		// AllowProductWithStandardBarcodeEditOnShop
		if (!isColumnExists("ShopGroup", "AllowProductWithStandardBarcodeEditOnShop"))
			return false;
		// sprawdzamy czy istnieje kolumna
		// AllowProductWithOwnBarcodeEditOnShop
		if (!isColumnExists("ShopGroup", "AllowProductWithOwnBarcodeEditOnShop"))
			return false;
		// sprawdzamy czy istnieje kolumna
		// AllowProductWithWeightBarcodeEditOnShop
		if (!isColumnExists("ShopGroup", "AllowProductWithWeightBarcodeEditOnShop"))
			return false;
		// sprawdzamy czy istnieje kolumna
		// AllowProductWithStandardBarcodeEditSellPriceOnShop
		if (!isColumnExists("ShopGroup", "AllowProductWithStandardBarcodeEditSellPriceOnShop"))
			return false;
		// sprawdzamy czy istnieje kolumna
		// ProductWithStandardBarcodeSellPriceMaxPercent
		if (!isColumnExists("ShopGroup", "ProductWithStandardBarcodeSellPriceMaxPercent"))
			return false;
		// sprawdzamy czy istnieje kolumna
		// AllowProductWithOwnBarcodeEditSellPriceOnShop
		if (!isColumnExists("ShopGroup", "AllowProductWithOwnBarcodeEditSellPriceOnShop"))
			return false;
		// sprawdzamy czy istnieje kolumna
		// ProductWithOwnBarcodeSellPriceMaxPercent
		if (!isColumnExists("ShopGroup", "ProductWithOwnBarcodeSellPriceMaxPercent"))
			return false;
		// sprawdzamy czy istnieje kolumna
		// AllowProductWithWeightBarcodeEditSellPriceOnShop
		if (!isColumnExists("ShopGroup", "AllowProductWithWeightBarcodeEditSellPriceOnShop"))
			return false;
		// sprawdzamy czy istnieje kolumna
		// ProductWithWeightBarcodeSellPriceMaxPercent
		if (!isColumnExists("ShopGroup", "ProductWithWeightBarcodeSellPriceMaxPercent"))
			return false;
		// sprawdzamy czy istnieje kolumna
		// AllowProductWithStandardBarcodeEditBuyPriceOnShop
		if (!isColumnExists("ShopGroup", "AllowProductWithStandardBarcodeEditBuyPriceOnShop"))
			return false;
		// sprawdzamy czy istnieje kolumna
		// ProductWithStandardBarcodeBuyPriceMaxPercent
		if (!isColumnExists("ShopGroup", "ProductWithStandardBarcodeBuyPriceMaxPercent"))
			return false;
		// sprawdzamy czy istnieje kolumna
		// AllowProductWithOwnBarcodeEditBuyPriceOnShop
		if (!isColumnExists("ShopGroup", "AllowProductWithOwnBarcodeEditBuyPriceOnShop"))
			return false;
		// sprawdzamy czy istnieje kolumna ProductWithOwnBarcodeBuyPriceMaxPercent
		if (!isColumnExists("ShopGroup", "ProductWithOwnBarcodeBuyPriceMaxPercent"))
			return false;
		// sprawdzamy czy istnieje kolumna
		// AllowProductWithWeightBarcodeEditBuyPriceOnShop
		if (!isColumnExists("ShopGroup", "AllowProductWithWeightBarcodeEditBuyPriceOnShop"))
			return false;
		// sprawdzamy czy istnieje kolumna
		// ProductWithWeightBarcodeBuyPriceMaxPercent
		if (!isColumnExists("ShopGroup", "ProductWithWeightBarcodeBuyPriceMaxPercent"))
			return false;
		// sprawdzamy czy istnieje kolumna PricePolicyOnShopSellPrice
		if (!isColumnExists("ShopGroup", "PricePolicyOnShopSellPrice"))
			return false;
		// sprawdzamy czy istnieje kolumna PricePolicyOnShopBuyPrice
		if (!isColumnExists("ShopGroup", "PricePolicyOnShopBuyPrice"))
			return false;
		// sprawdzamy czy istnieje kolumna PricePolicyOnShopBuyPriceMaxPercent
		if (!isColumnExists("ShopGroup", "PricePolicyOnShopBuyPriceMaxPercent"))
			return false;
		// sprawdzamy czy istnieje kolumna PricePolicyOnShopBuyContract
		if (!isColumnExists("ShopGroup", "PricePolicyOnShopBuyContract"))
			return false;
		// sprawdzamy czy istnieje kolumna
		// PricePolicyOnShopBuyContractMaxPercent
		if (!isColumnExists("ShopGroup", "PricePolicyOnShopBuyContractMaxPercent"))
			return false;
		// sprawdzamy czy istnieje kolumna ProductsWithStandardBarcodeCentralImportMode
		if (!isColumnExists("ShopGroup", "ProductsWithStandardBarcodeCentralImportMode"))
			return false;
		// sprawdzamy czy istnieje kolumna ProductsWithOwnBarcodeCentralImportMode
		if (!isColumnExists("ShopGroup", "ProductsWithOwnBarcodeCentralImportMode"))
			return false;
		// sprawdzamy czy istnieje kolumna ProductsWithWeightBarcodeCentralImportMode
		if (!isColumnExists("ShopGroup", "ProductsWithWeightBarcodeCentralImportMode"))
			return false;
		// sprawdzamy czy istnieje kolumna ProductsWithStandardBarcodeShopImportMode
		if (!isColumnExists("ShopGroup", "ProductsWithStandardBarcodeShopImportMode"))
			return false;
		// sprawdzamy czy istnieje kolumna ProductsWithOwnBarcodeShopImportMode
		if (!isColumnExists("ShopGroup", "ProductsWithOwnBarcodeShopImportMode"))
			return false;
		// sprawdzamy czy istnieje kolumna ProductsWithWeightBarcodeShopImportMode
		if (!isColumnExists("ShopGroup", "ProductsWithWeightBarcodeShopImportMode"))
			return false;
		// sprawdzamy czy istnieje kolumna AllowSupplierImportCentral
		if (!isColumnExists("ShopGroup", "AllowSupplierImportCentral"))
			return false;
		// sprawdzamy czy istnieje kolumna AllowReceiverImportCentral
		if (!isColumnExists("ShopGroup", "AllowReceiverImportCentral"))
			return false;
		// sprawdzamy czy istnieje kolumna AllowProducerImportCentral
		if (!isColumnExists("ShopGroup", "AllowProducerImportCentral"))
			return false;
		// sprawdzamy czy istnieje kolumna AllowOrdinaryClientImportCentral
		if (!isColumnExists("ShopGroup", "AllowOrdinaryClientImportCentral"))
			return false;
		// sprawdzamy czy istnieje kolumna AllowShopInChainImportCentral
		if (!isColumnExists("ShopGroup", "AllowShopInChainImportCentral"))
			return false;
		// sprawdzamy czy istnieje kolumna AllowSupplierImportShop
		if (!isColumnExists("ShopGroup", "AllowSupplierImportShop"))
			return false;
		// sprawdzamy czy istnieje kolumna AllowReceiverImportShop
		if (!isColumnExists("ShopGroup", "AllowReceiverImportShop"))
			return false;
		// sprawdzamy czy istnieje kolumna AllowProducerImportShop
		if (!isColumnExists("ShopGroup", "AllowProducerImportShop"))
			return false;
		// sprawdzamy czy istnieje kolumna AllowOrdinaryClientImportShop
		if (!isColumnExists("ShopGroup", "AllowOrdinaryClientImportShop"))
			return false;
		// sprawdzamy czy istnieje kolumna AllowShopInChainImportShop
		if (!isColumnExists("ShopGroup", "AllowShopInChainImportShop"))
			return false;
		// sprawdzamy czy istnieje kolumna IsCentralStore
		if (!isColumnExists("ShopGroup", "IsCentralStore"))
			return false;
		// sprawdzamy czy istnieje kolumna CreateVatRateChangeDocument
		if (!isColumnExists("ShopGroup", "CreateVatRateChangeDocument"))
			return false;
		// sprawdzamy czy istnieje kolumna VatRateChangeDate
		if (!isColumnExists("ShopGroup", "VatRateChangeDate"))
			return false;

		// sprawdzamy czy istnieje tabela ShopCategoryValues
		if (!isTableExists("ShopCategoryValues"))
			return false;
		// sprawdzamy czy istnieje kolumna ShopId
		if (!isColumnExists("ShopCategoryValues", "ShopId"))
			return false;
		// sprawdzamy czy istnieje kolumna CategoryValueId
		if (!isColumnExists("ShopCategoryValues", "CategoryValueId"))
			return false;

		// sprawdzamy czy istnieje tabela CustomerCategory
		if (!isTableExists("CustomerCategory"))
			return false;
		// sprawdzamy czy istnieje kolumna CategoryId
		if (!isColumnExists("CustomerCategory", "CategoryId"))
			return false;
		// sprawdzamy czy istnieje kolumna Name
		if (!isColumnExists("CustomerCategory", "Name"))
			return false;
		// sprawdzamy czy istnieje kolumna ExternalId
		if (!isColumnExists("CustomerCategory", "ExternalId"))
			return false;
		// sprawdzamy czy istnieje kolumna Creation
		if (!isColumnExists("CustomerCategory", "Creation"))
			return false;
		// sprawdzamy czy istnieje kolumna LastUpdate
		if (!isColumnExists("CustomerCategory", "LastUpdate"))
			return false;

		// sprawdzamy czy istnieje tabela CustomerCategoryValue
		if (!isTableExists("CustomerCategoryValue"))
			return false;
		// sprawdzamy czy istnieje kolumna CategoryValueId
		if (!isColumnExists("CustomerCategoryValue", "CategoryValueId"))
			return false;
		// sprawdzamy czy istnieje kolumna ParentCategoryValueId
		if (!isColumnExists("CustomerCategoryValue", "ParentCategoryValueId"))
			return false;
		// sprawdzamy czy istnieje kolumna NodeType
		if (!isColumnExists("CustomerCategoryValue", "NodeType"))
			return false;
		// sprawdzamy czy istnieje kolumna CategoryId
		if (!isColumnExists("CustomerCategoryValue", "CategoryId"))
			return false;
		// sprawdzamy czy istnieje kolumna Name
		if (!isColumnExists("CustomerCategoryValue", "Name"))
			return false;
		// sprawdzamy czy istnieje kolumna ExternalId
		if (!isColumnExists("CustomerCategoryValue", "ExternalId"))
			return false;
		// sprawdzamy czy istnieje kolumna Position
		if (!isColumnExists("CustomerCategoryValue", "Position"))
			return false;

		// sprawdzamy czy istnieje tabela CustomerCategoryValues
		if (!isTableExists("CustomerCategoryValues"))
			return false;
		// sprawdzamy czy istnieje kolumna CustomerId
		if (!isColumnExists("CustomerCategoryValues", "CustomerId"))
			return false;
		// sprawdzamy czy istnieje kolumna CategoryValueId
		if (!isColumnExists("CustomerCategoryValues", "CategoryValueId"))
			return false;

		// sprawdzamy czy istnieje tabela Barcode
		if (!isTableExists("Barcode"))
			return false;
		// sprawdzamy czy istnieje kolumna Code
		if (!isColumnExists("Barcode", "Code"))
			return false;
		// sprawdzamy czy istnieje kolumna ProductId
		if (!isColumnExists("Barcode", "ProductId"))
			return false;
		// sprawdzamy czy istnieje kolumna IsDefault
		if (!isColumnExists("Barcode", "IsDefault"))
			return false;
		// sprawdzamy czy istnieje kolumna Multiplier
		if (!isColumnExists("Barcode", "Multiplier"))
			return false;
		// sprawdzamy czy istnieje kolumna ProductName
		if (!isColumnExists("Barcode", "ProductName"))
			return false;
		// sprawdzamy czy istnieje kolumna PriceLevel
		if (!isColumnExists("Barcode", "PriceLevel"))
			return false;

		// sprawdzamy czy istnieje tabela BarcodeFormat
		if (!isTableExists("BarcodeFormat"))
			return false;
		// sprawdzamy czy istnieje kolumna BarcodeFormatId
		if (!isColumnExists("BarcodeFormat", "BarcodeFormatId"))
			return false;
		// sprawdzamy czy istnieje kolumna IsActive
		if (!isColumnExists("BarcodeFormat", "IsActive"))
			return false;
		// sprawdzamy czy istnieje kolumna Name
		if (!isColumnExists("BarcodeFormat", "Name"))
			return false;
		// sprawdzamy czy istnieje kolumna Prefix
		if (!isColumnExists("BarcodeFormat", "Prefix"))
			return false;
		// sprawdzamy czy istnieje kolumna NumberLength
		if (!isColumnExists("BarcodeFormat", "NumberLength"))
			return false;
		// sprawdzamy czy istnieje kolumna PluGroupIdentifier
		if (!isColumnExists("BarcodeFormat", "PluGroupIdentifier"))
			return false;
		// sprawdzamy czy istnieje kolumna PriceVerifier
		if (!isColumnExists("BarcodeFormat", "PriceVerifier"))
			return false;
		// sprawdzamy czy istnieje kolumna WeighedInterpretation
		if (!isColumnExists("BarcodeFormat", "WeighedInterpretation"))
			return false;
		// sprawdzamy czy istnieje kolumna WeighedPrecision
		if (!isColumnExists("BarcodeFormat", "WeighedPrecision"))
			return false;
		// sprawdzamy czy istnieje kolumna ExternalId
		if (!isColumnExists("BarcodeFormat", "ExternalId"))
			return false;
		// sprawdzamy czy istnieje kolumna Creation
		if (!isColumnExists("BarcodeFormat", "Creation"))
			return false;
		// sprawdzamy czy istnieje kolumna LastUpdate
		if (!isColumnExists("BarcodeFormat", "LastUpdate"))
			return false;

		// sprawdzamy czy istnieje tabela Category
		if (!isTableExists("Category"))
			return false;
		// sprawdzamy czy istnieje kolumna CategoryId
		if (!isColumnExists("Category", "CategoryId"))
			return false;
		// sprawdzamy czy istnieje kolumna Name
		if (!isColumnExists("Category", "Name"))
			return false;
		// sprawdzamy czy istnieje kolumna ExternalId
		if (!isColumnExists("Category", "ExternalId"))
			return false;
		// sprawdzamy czy istnieje kolumna Creation
		if (!isColumnExists("Category", "Creation"))
			return false;
		// sprawdzamy czy istnieje kolumna LastUpdate
		if (!isColumnExists("Category", "LastUpdate"))
			return false;

		// sprawdzamy czy istnieje tabela CategoryValue
		if (!isTableExists("CategoryValue"))
			return false;
		// sprawdzamy czy istnieje kolumna CategoryValueId
		if (!isColumnExists("CategoryValue", "CategoryValueId"))
			return false;
		// sprawdzamy czy istnieje kolumna ParentCategoryValueId
		if (!isColumnExists("CategoryValue", "ParentCategoryValueId"))
			return false;
		// sprawdzamy czy istnieje kolumna NodeType
		if (!isColumnExists("CategoryValue", "NodeType"))
			return false;
		// sprawdzamy czy istnieje kolumna CategoryId
		if (!isColumnExists("CategoryValue", "CategoryId"))
			return false;
		// sprawdzamy czy istnieje kolumna Name
		if (!isColumnExists("CategoryValue", "Name"))
			return false;
		// sprawdzamy czy istnieje kolumna ExternalId
		if (!isColumnExists("CategoryValue", "ExternalId"))
			return false;
		// sprawdzamy czy istnieje kolumna NodeValue
		if (!isColumnExists("CategoryValue", "NodeValue"))
			return false;
		// sprawdzamy czy istnieje kolumna Position
		if (!isColumnExists("CategoryValue", "Position"))
			return false;

		// sprawdzamy czy istnieje tabela Config
		if (!isTableExists("Config"))
			return false;
		// sprawdzamy czy istnieje kolumna ParamGroup
		if (!isColumnExists("Config", "ParamGroup"))
			return false;
		// sprawdzamy czy istnieje kolumna ParamName
		if (!isColumnExists("Config", "ParamName"))
			return false;
		// sprawdzamy czy istnieje kolumna Ordinal
		if (!isColumnExists("Config", "Ordinal"))
			return false;
		// sprawdzamy czy istnieje kolumna ParamValue
		if (!isColumnExists("Config", "ParamValue"))
			return false;
		// sprawdzamy czy istnieje kolumna LastUpdate
		if (!isColumnExists("Config", "LastUpdate"))
			return false;

		// sprawdzamy czy istnieje tabela Currency
		if (!isTableExists("Currency"))
			return false;
		// sprawdzamy czy istnieje kolumna CurrencyId
		if (!isColumnExists("Currency", "CurrencyId"))
			return false;
		// sprawdzamy czy istnieje kolumna IsActive
		if (!isColumnExists("Currency", "IsActive"))
			return false;
		// sprawdzamy czy istnieje kolumna Name
		if (!isColumnExists("Currency", "Name"))
			return false;
		// sprawdzamy czy istnieje kolumna Code
		if (!isColumnExists("Currency", "Code"))
			return false;
		// sprawdzamy czy istnieje kolumna Rate
		if (!isColumnExists("Currency", "Rate"))
			return false;
		// sprawdzamy czy istnieje kolumna IsPayoutAllowed
		if (!isColumnExists("Currency", "IsPayoutAllowed"))
			return false;
		// sprawdzamy czy istnieje kolumna IsDefault
		if (!isColumnExists("Currency", "IsDefault"))
			return false;
		// sprawdzamy czy istnieje kolumna ExternalId
		if (!isColumnExists("Currency", "ExternalId"))
			return false;
		// sprawdzamy czy istnieje kolumna Creation
		if (!isColumnExists("Currency", "Creation"))
			return false;
		// sprawdzamy czy istnieje kolumna LastUpdate
		if (!isColumnExists("Currency", "LastUpdate"))
			return false;

		// sprawdzamy czy istnieje tabela Customer
		if (!isTableExists("Customer"))
			return false;
		// sprawdzamy czy istnieje kolumna CustomerId
		if (!isColumnExists("Customer", "CustomerId"))
			return false;
		// sprawdzamy czy istnieje kolumna LevelNumber
		if (!isColumnExists("Customer", "LevelNumber"))
			return false;
		// sprawdzamy czy istnieje kolumna IsActive
		if (!isColumnExists("Customer", "IsActive"))
			return false;
		// sprawdzamy czy istnieje kolumna Name
		if (!isColumnExists("Customer", "Name"))
			return false;
		// sprawdzamy czy istnieje kolumna ShortName
		if (!isColumnExists("Customer", "ShortName"))
			return false;
		// sprawdzamy czy istnieje kolumna Town
		if (!isColumnExists("Customer", "Town"))
			return false;
		// sprawdzamy czy istnieje kolumna PostalCode
		if (!isColumnExists("Customer", "PostalCode"))
			return false;
		// sprawdzamy czy istnieje kolumna Street
		if (!isColumnExists("Customer", "Street"))
			return false;
		// sprawdzamy czy istnieje kolumna House
		if (!isColumnExists("Customer", "House"))
			return false;
		// sprawdzamy czy istnieje kolumna BankName
		if (!isColumnExists("Customer", "BankName"))
			return false;
		// sprawdzamy czy istnieje kolumna BankAccount
		if (!isColumnExists("Customer", "BankAccount"))
			return false;
		// sprawdzamy czy istnieje kolumna Nip
		if (!isColumnExists("Customer", "Nip"))
			return false;
		// sprawdzamy czy istnieje kolumna Phone
		if (!isColumnExists("Customer", "Phone"))
			return false;
		// sprawdzamy czy istnieje kolumna Email
		if (!isColumnExists("Customer", "Email"))
			return false;
		// sprawdzamy czy istnieje kolumna Externalid
		if (!isColumnExists("Customer", "Externalid"))
			return false;
		// sprawdzamy czy istnieje kolumna Customer
		if (!isColumnExists("Customer", "Customer"))
			return false;
		// sprawdzamy czy istnieje kolumna Producer
		if (!isColumnExists("Customer", "Producer"))
			return false;
		// sprawdzamy czy istnieje kolumna Supplier
		if (!isColumnExists("Customer", "Supplier"))
			return false;
		// sprawdzamy czy istnieje kolumna Receiver
		if (!isColumnExists("Customer", "Receiver"))
			return false;
		// sprawdzamy czy istnieje kolumna Creation
		if (!isColumnExists("Customer", "Creation"))
			return false;
		// sprawdzamy czy istnieje kolumna LastUpdate
		if (!isColumnExists("Customer", "LastUpdate"))
			return false;
		// sprawdzamy czy istnieje kolumna Shop
		if (!isColumnExists("Customer", "Shop"))
			return false;
		// sprawdzamy czy istnieje kolumna ProdArtCount
		if (!isColumnExists("Customer", "ProdArtCount"))
			return false;
		// sprawdzamy czy istnieje kolumna Code
		if (!isColumnExists("Customer", "Code"))
			return false;
		// sprawdzamy czy istnieje kolumna LoyaltyPoints
		if (!isColumnExists("Customer", "LoyaltyPoints"))
			return false;
		// sprawdzamy czy istnieje kolumna Rebate
		if (!isColumnExists("Customer", "Rebate"))
			return false;
		// sprawdzamy czy istnieje kolumna BirthDate
		if (!isColumnExists("Customer", "BirthDate"))
			return false;
		// sprawdzamy czy istnieje kolumna Desc1
		if (!isColumnExists("Customer", "Desc1"))
			return false;
		// sprawdzamy czy istnieje kolumna LastUpdateKk20Synch
		if (!isColumnExists("Customer", "LastUpdateKk20Synch"))
			return false;
		// sprawdzamy czy istnieje index CustomerLastUpdateInx
		if (!isIndexExists("Customer", "CustomerLastUpdateInx"))
			return false;
		// sprawdzamy czy istnieje kolumna ReceiverRebate
		if (!isColumnExists("Customer", "ReceiverRebate"))
			return false;
		// sprawdzamy czy istnieje kolumna SupplierRebate
		if (!isColumnExists("Customer", "SupplierRebate"))
			return false;
		// sprawdzamy czy istnieje kolumna ReceiverPaymentFormId
		if (!isColumnExists("Customer", "ReceiverPaymentFormId"))
			return false;
		// sprawdzamy czy istnieje kolumna SupplierPaymentFormId
		if (!isColumnExists("Customer", "SupplierPaymentFormId"))
			return false;
		// sprawdzamy czy istnieje kolumna ReceiverPaymentTime
		if (!isColumnExists("Customer", "ReceiverPaymentTime"))
			return false;
		// sprawdzamy czy istnieje kolumna SupplierPaymentTime
		if (!isColumnExists("Customer", "SupplierPaymentTime"))
			return false;
		// sprawdzamy czy istnieje kolumna ReceiverMaxPaymentTimeLimit
		if (!isColumnExists("Customer", "ReceiverMaxPaymentTimeLimit"))
			return false;
		// sprawdzamy czy istnieje kolumna ReceiverMaxTradeCredit
		if (!isColumnExists("Customer", "ReceiverMaxTradeCredit"))
			return false;
		// sprawdzamy czy istnieje kolumna ReceiverDefaultTradeLevel
		if (!isColumnExists("Customer", "ReceiverDefaultTradeLevel"))
			return false;
		// sprawdzamy czy istnieje kolumna SupplierDeliveryTime
		if (!isColumnExists("Customer", "SupplierDeliveryTime"))
			return false;
		// sprawdzamy czy istnieje kolumna SupplierFullBlockade
		if (!isColumnExists("Customer", "SupplierFullBlockade"))
			return false;
		// sprawdzamy czy istnieje kolumna SupplierBuyPriceOnInvoice
		if (!isColumnExists("Customer", "SupplierBuyPriceOnInvoice"))
			return false;
		// sprawdzamy czy istnieje kolumna SupplierBuyValueOnInvoice
		if (!isColumnExists("Customer", "SupplierBuyValueOnInvoice"))
			return false;
		// sprawdzamy czy istnieje kolumna SupplierComputeVatInAnyVatRate
		if (!isColumnExists("Customer", "SupplierComputeVatInAnyVatRate"))
			return false;

		// sprawdzamy czy istnieje tabela CustomerCard
		if (!isTableExists("CustomerCard"))
			return false;
		// sprawdzamy czy istnieje kolumna CustomerCardId
		if (!isColumnExists("CustomerCard", "CustomerCardId"))
			return false;
		// sprawdzamy czy istnieje kolumna IsActive
		if (!isColumnExists("CustomerCard", "IsActive"))
			return false;
		// sprawdzamy czy istnieje kolumna CustomerId
		if (!isColumnExists("CustomerCard", "CustomerId"))
			return false;
		// sprawdzamy czy istnieje kolumna CardCode
		if (!isColumnExists("CustomerCard", "CardCode"))
			return false;
		// sprawdzamy czy istnieje kolumna IsSuspended
		if (!isColumnExists("CustomerCard", "IsSuspended"))
			return false;
		// sprawdzamy czy istnieje kolumna ValidFrom
		if (!isColumnExists("CustomerCard", "ValidFrom"))
			return false;
		// sprawdzamy czy istnieje kolumna ValidUntil
		if (!isColumnExists("CustomerCard", "ValidUntil"))
			return false;

		// sprawdzamy czy istnieje tabela Supplier
		if (!isTableExists("Supplier"))
			return false;
		// sprawdzamy czy istnieje kolumna CustomerId
		if (!isColumnExists("Supplier", "CustomerId"))
			return false;
		// sprawdzamy czy istnieje kolumna ProductId
		if (!isColumnExists("Supplier", "ProductId"))
			return false;
		// sprawdzamy czy istnieje kolumna IsActive
		if (!isColumnExists("Supplier", "IsActive"))
			return false;
		// sprawdzamy czy istnieje kolumna LastUpdate
		if (!isColumnExists("Supplier", "LastUpdate"))
			return false;
		// sprawdzamy czy istnieje kolumna Creation
		if (!isColumnExists("Supplier", "Creation"))
			return false;

		// sprawdzamy czy istnieje tabela DiscountLevel
		if (!isTableExists("DiscountLevel"))
			return false;
		// sprawdzamy czy istnieje kolumna LevelNumber
		if (!isColumnExists("DiscountLevel", "LevelNumber"))
			return false;
		// sprawdzamy czy istnieje kolumna DiscountRate
		if (!isColumnExists("DiscountLevel", "DiscountRate"))
			return false;
		// sprawdzamy czy istnieje kolumna IsActive
		if (!isColumnExists("DiscountLevel", "IsActive"))
			return false;
		// sprawdzamy czy istnieje kolumna Creation
		if (!isColumnExists("DiscountLevel", "Creation"))
			return false;
		// sprawdzamy czy istnieje kolumna LastUpdate
		if (!isColumnExists("DiscountLevel", "LastUpdate"))
			return false;

		// sprawdzamy czy istnieje tabela LastUpdate
		if (!isTableExists("LastUpdate"))
			return false;
		// sprawdzamy czy istnieje kolumna UpdateName
		if (!isColumnExists("LastUpdate", "UpdateName"))
			return false;
		// sprawdzamy czy istnieje kolumna UpdateTime
		if (!isColumnExists("LastUpdate", "UpdateTime"))
			return false;

		// sprawdzamy czy istnieje tabela LastUpdateNotes
		if (!isTableExists("LastUpdateNotes"))
			return false;
		// sprawdzamy czy istnieje kolumna UpdateName
		if (!isColumnExists("LastUpdateNotes", "UpdateName"))
			return false;
		// sprawdzamy czy istnieje kolumna UpdateValue
		if (!isColumnExists("LastUpdateNotes", "UpdateValue"))
			return false;

		// sprawdzamy czy istnieje tabela Operator
		if (!isTableExists("Operator"))
			return false;
		// sprawdzamy czy istnieje kolumna OperatorId
		if (!isColumnExists("Operator", "OperatorId"))
			return false;
		// sprawdzamy czy istnieje kolumna ProfileId
		if (!isColumnExists("Operator", "ProfileId"))
			return false;
		// sprawdzamy czy istnieje kolumna PosId
		if (isColumnExists("Operator", "PosId"))
			return false;
		// sprawdzamy czy istnieje kolumna IsActive
		if (!isColumnExists("Operator", "IsActive"))
			return false;
		// sprawdzamy czy istnieje kolumna Number
		if (isColumnExists("Operator", "Number"))
			return false;
		// sprawdzamy czy istnieje kolumna FirstName
		if (!isColumnExists("Operator", "FirstName"))
			return false;
		// sprawdzamy czy istnieje kolumna FamilyName
		if (!isColumnExists("Operator", "FamilyName"))
			return false;
		// sprawdzamy czy istnieje kolumna Description
		if (!isColumnExists("Operator", "Description"))
			return false;
		// sprawdzamy czy istnieje kolumna IdCardCode
		if (!isColumnExists("Operator", "IdCardCode"))
			return false;
		// sprawdzamy czy istnieje kolumna ExternalId
		if (!isColumnExists("Operator", "ExternalId"))
			return false;
		// sprawdzamy czy istnieje kolumna CashLimit
		if (isColumnExists("Operator", "CashLimit"))
			return false;
		// sprawdzamy czy istnieje kolumna Password
		if (!isColumnExists("Operator", "Password"))
			return false;
		// sprawdzamy czy istnieje kolumna LoginName
		if (!isColumnExists("Operator", "LoginName"))
			return false;
		// sprawdzamy czy istnieje kolumna IsOffLine
		if (isColumnExists("Operator", "IsOffLine"))
			return false;
		// sprawdzamy czy istnieje kolumna PrepaidUser
		if (isColumnExists("Operator", "PrepaidUser"))
			return false;
		// sprawdzamy czy istnieje kolumna PrepaidPassword
		if (isColumnExists("Operator", "PrepaidPassword"))
			return false;
		// sprawdzamy czy istnieje kolumna Creation
		if (!isColumnExists("Operator", "Creation"))
			return false;
		// sprawdzamy czy istnieje kolumna LastUpdate
		if (!isColumnExists("Operator", "LastUpdate"))
			return false;
		// sprawdzamy czy istnieje kolumna OperatorType
		if (!isColumnExists("Operator", "OperatorType"))
			return false;
		// sprawdzamy czy istnieje kolumna CashierNumber
		if (!isColumnExists("Operator", "CashierNumber"))
			return false;
		// sprawdzamy czy istnieje kolumna Locale
		if (!isColumnExists("Operator", "Locale"))
			return false;

		// sprawdzamy czy istnieje tabela OperatorShops
		if (!isTableExists("OperatorShops"))
			return false;
		// sprawdzamy czy istnieje kolumna OperatorId
		if (!isColumnExists("OperatorShops", "OperatorId"))
			return false;
		// sprawdzamy czy istnieje kolumna ShopId
		if (!isColumnExists("OperatorShops", "ShopId"))
			return false;
		// sprawdzamy czy istnieje kolumna IsActive
		if (!isColumnExists("OperatorShops", "IsActive"))
			return false;
		// sprawdzamy czy istnieje kolumna Creation
		if (!isColumnExists("OperatorShops", "Creation"))
			return false;
		// sprawdzamy czy istnieje kolumna LastUpdate
		if (!isColumnExists("OperatorShops", "LastUpdate"))
			return false;

		// sprawdzamy czy istnieje tabela OperatorConfig
		if (!isTableExists("OperatorConfig"))
			return false;
		// sprawdzamy czy istnieje kolumna OperatorId
		if (!isColumnExists("OperatorConfig", "OperatorId"))
			return false;
		// sprawdzamy czy istnieje kolumna ParamGroup
		if (!isColumnExists("OperatorConfig", "ParamGroup"))
			return false;
		// sprawdzamy czy istnieje kolumna ParamName
		if (!isColumnExists("OperatorConfig", "ParamName"))
			return false;
		// sprawdzamy czy istnieje kolumna Ordinal
		if (!isColumnExists("OperatorConfig", "Ordinal"))
			return false;
		// sprawdzamy czy istnieje kolumna ParamValue
		if (!isColumnExists("OperatorConfig", "ParamValue"))
			return false;
		// sprawdzamy czy istnieje kolumna LastUpdate
		if (!isColumnExists("OperatorConfig", "LastUpdate"))
			return false;

		// sprawdzamy czy istnieje tabela OperatorProfile
		if (!isTableExists("OperatorProfile"))
			return false;
		// sprawdzamy czy istnieje kolumna ProfileId
		if (!isColumnExists("OperatorProfile", "ProfileId"))
			return false;
		// sprawdzamy czy istnieje kolumna Type
		if (isColumnExists("OperatorProfile", "Type"))
			return false;
		// sprawdzamy czy istnieje kolumna IsActive
		if (!isColumnExists("OperatorProfile", "IsActive"))
			return false;
		// sprawdzamy czy istnieje kolumna Name
		if (!isColumnExists("OperatorProfile", "Name"))
			return false;
		// sprawdzamy czy istnieje kolumna Creation
		if (!isColumnExists("OperatorProfile", "Creation"))
			return false;
		// sprawdzamy czy istnieje kolumna LastUpdate
		if (!isColumnExists("OperatorProfile", "LastUpdate"))
			return false;

		// sprawdzamy czy istnieje tabela PaymentForm
		if (!isTableExists("PaymentForm"))
			return false;
		// sprawdzamy czy istnieje kolumna PaymentFormId
		if (!isColumnExists("PaymentForm", "PaymentFormId"))
			return false;
		// sprawdzamy czy istnieje kolumna IsActive
		if (!isColumnExists("PaymentForm", "IsActive"))
			return false;
		// sprawdzamy czy istnieje kolumna Name
		if (!isColumnExists("PaymentForm", "Name"))
			return false;
		// sprawdzamy czy istnieje kolumna Type
		if (!isColumnExists("PaymentForm", "Type"))
			return false;
		// sprawdzamy czy istnieje kolumna CardPaymentService
		if (!isColumnExists("PaymentForm", "CardPaymentService"))
			return false;
		// sprawdzamy czy istnieje kolumna IsChangeAllowed
		if (!isColumnExists("PaymentForm", "IsChangeAllowed"))
			return false;
		// sprawdzamy czy istnieje kolumna ExternalId
		if (!isColumnExists("PaymentForm", "ExternalId"))
			return false;
		// sprawdzamy czy istnieje kolumna Creation
		if (!isColumnExists("PaymentForm", "Creation"))
			return false;
		// sprawdzamy czy istnieje kolumna LastUpdate
		if (!isColumnExists("PaymentForm", "LastUpdate"))
			return false;

		// sprawdzamy czy istnieje tabela Product
		if (!isTableExists("Product"))
			return false;
		// sprawdzamy czy istnieje kolumna ProductId
		if (!isColumnExists("Product", "ProductId"))
			return false;
		// sprawdzamy czy istnieje kolumna IsActive
		if (!isColumnExists("Product", "IsActive"))
			return false;
		// sprawdzamy czy istnieje kolumna GroupId
		if (!isColumnExists("Product", "GroupId"))
			return false;
		// sprawdzamy czy istnieje kolumna UnitNameId
		if (!isColumnExists("Product", "UnitNameId"))
			return false;
		// sprawdzamy czy istnieje kolumna PackageId
		if (!isColumnExists("Product", "PackageId"))
			return false;
		// sprawdzamy czy istnieje kolumna VatRateId
		if (!isColumnExists("Product", "VatRateId"))
			return false;
		// sprawdzamy czy istnieje kolumna Name
		if (!isColumnExists("Product", "Name"))
			return false;
		// sprawdzamy czy istnieje kolumna AbbrevName
		if (!isColumnExists("Product", "AbbrevName"))
			return false;
		// sprawdzamy czy istnieje kolumna Price1
		if (!isColumnExists("Product", "Price1"))
			return false;
		// sprawdzamy czy istnieje kolumna Price2
		if (!isColumnExists("Product", "Price2"))
			return false;
		// sprawdzamy czy istnieje kolumna Price3
		if (!isColumnExists("Product", "Price3"))
			return false;
		// sprawdzamy czy istnieje kolumna Price4
		if (!isColumnExists("Product", "Price4"))
			return false;
		// sprawdzamy czy istnieje kolumna Price5
		if (!isColumnExists("Product", "Price5"))
			return false;
		// sprawdzamy czy istnieje kolumna ProductType
		if (!isColumnExists("Product", "ProductType"))
			return false;
		// sprawdzamy czy istnieje kolumna QuantityRequired
		if (!isColumnExists("Product", "QuantityRequired"))
			return false;
		// sprawdzamy czy istnieje kolumna WeightRequired
		if (!isColumnExists("Product", "WeightRequired"))
			return false;
		// sprawdzamy czy istnieje kolumna Pkwiu
		if (!isColumnExists("Product", "Pkwiu"))
			return false;
		// sprawdzamy czy istnieje kolumna PriceModifyLevel
		if (!isColumnExists("Product", "PriceModifyLevel"))
			return false;
		// sprawdzamy czy istnieje kolumna IsExisable
		if (!isColumnExists("Product", "IsExisable"))
			return false;
		// sprawdzamy czy istnieje kolumna AdditionalFiscalPrinter
		if (!isColumnExists("Product", "AdditionalFiscalPrinter"))
			return false;
		// sprawdzamy czy istnieje kolumna KitchenPrinterNumber
		if (!isColumnExists("Product", "KitchenPrinterNumber"))
			return false;
		// sprawdzamy czy istnieje kolumna ExternalId
		if (!isColumnExists("Product", "ExternalId"))
			return false;
		// sprawdzamy czy istnieje kolumna Tara
		if (!isColumnExists("Product", "Tara"))
			return false;
		// sprawdzamy czy istnieje kolumna CustomerAge
		if (!isColumnExists("Product", "CustomerAge"))
			return false;
		// sprawdzamy czy istnieje kolumna MarginDifferenceType
		if (!isColumnExists("Product", "MarginDifferenceType"))
			return false;
		// sprawdzamy czy istnieje kolumna SellPriceDifferenceType
		if (!isColumnExists("Product", "SellPriceDifferenceType"))
			return false;
		// sprawdzamy czy istnieje kolumna BuyPriceDifferenceType
		if (!isColumnExists("Product", "BuyPriceDifferenceType"))
			return false;
		// sprawdzamy czy istnieje kolumna Creation
		if (!isColumnExists("Product", "Creation"))
			return false;
		// sprawdzamy czy istnieje kolumna LastUpdate
		if (!isColumnExists("Product", "LastUpdate"))
			return false;
		// sprawdzamy czy istnieje kolumna Desc1
		if (!isColumnExists("Product", "Desc1"))
			return false;
		// sprawdzamy czy istnieje kolumna Desc2
		if (!isColumnExists("Product", "Desc2"))
			return false;
		// sprawdzamy czy istnieje kolumna Desc3
		if (!isColumnExists("Product", "Desc3"))
			return false;
		// sprawdzamy czy istnieje kolumna Desc4
		if (!isColumnExists("Product", "Desc4"))
			return false;
		// sprawdzamy czy istnieje kolumna CKU
		if (!isColumnExists("Product", "CKU"))
			return false;
		// sprawdzamy czy istnieje kolumna LotControl
		if (!isColumnExists("Product", "LotControl"))
			return false;
		// sprawdzamy czy istnieje kolumna SerialNumberRequired
		if (!isColumnExists("Product", "SerialNumberRequired"))
			return false;
		// sprawdzamy czy istnieje kolumna Index
		if (locDbRes.getEngineType() != ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
			if (isColumnExists("Product", "Index"))
				return false;
		// sprawdzamy czy istnieje kolumna Idx
		if (!isColumnExists("Product", "Idx"))
			return false;
		// sprawdzamy czy istnieje kolumna IndexAdd
		if (!isColumnExists("Product", "IndexAdd"))
			return false;
		// sprawdzamy czy istnieje kolumna ProdUcerId
		if (!isColumnExists("Product", "ProdUcerId"))
			return false;
		// sprawdzamy czy istnieje kolumna ArtId
		if (!(locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ? true : isColumnExists("Product", "ArtId"))) {
			// On MS SQL Server the ternary short-circuits to true, so ArtId is not required there.
			// On other engines it must exist. The next check forbids ProductArt on MS SQL Server,
			// and the Index check above is skipped on that engine. Keep these engine branches
			// consistent when editing.
			return false;
		}
		// sprawdzamy czy istnieje tabela ProductArt
		if ((locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) && isTableExists("ProductArt"))
			return false;
		// sprawdzamy czy istnieje kolumna CategoryGroupId
		if (!isColumnExists("Product", "CategoryGroupId"))
			return false;
		// sprawdzamy czy istnieje kolumna ArticleType
		if (!isColumnExists("Product", "ArticleType"))
			return false;
		// sprawdzamy czy istnieje kolumna ProdArtCount
		if (!isColumnExists("Product", "ProdArtCount"))
			return false;
		// sprawdzamy czy istnieje kolumna PriceMin
		if (!isColumnExists("Product", "PriceMin"))
			return false;
		// sprawdzamy czy istnieje kolumna IsBox
		if (!isColumnExists("Product", "IsBox"))
			return false;
		// sprawdzamy czy istnieje kolumna FormulaTemplateId
		if (!isColumnExists("Product", "FormulaTemplateId"))
			return false;
		// sprawdzamy czy istnieje kolumna LastUpdateKk20Synch
		if (!isColumnExists("Product", "LastUpdateKk20Synch"))
			return false;
		// sprawdzamy czy istnieje index ProductLastUpdateInx
		if (!isIndexExists("Product", "ProductLastUpdateInx"))
			return false;

		// sprawdzamy czy istnieje tabela ShopGroupProduct
		if (isTableExists("ShopGroupProduct"))
			return false;

		// sprawdzamy czy istnieje tabela ProductCategoryValue
		if (!isTableExists("ProductCategoryValue"))
			return false;
		// sprawdzamy czy istnieje kolumna ProductId
		if (!isColumnExists("ProductCategoryValue", "ProductId"))
			return false;
		// sprawdzamy czy istnieje kolumna CategoryValueId
		if (!isColumnExists("ProductCategoryValue", "CategoryValueId"))
			return false;
		// sprawdzamy czy istnieje index productcategoryvalue_productid_inx
		if (!isIndexExists("ProductCategoryValue", "productcategoryvalue_productid_inx"))
			return false;

		// sprawdzamy czy istnieje tabela ProductGroup
		if (!isTableExists("ProductGroup"))
			return false;
		// sprawdzamy czy istnieje kolumna GroupId
		if (!isColumnExists("ProductGroup", "GroupId"))
			return false;
		// sprawdzamy czy istnieje kolumna IsActive
		if (!isColumnExists("ProductGroup", "IsActive"))
			return false;
		// sprawdzamy czy istnieje kolumna Name
		if (!isColumnExists("ProductGroup", "Name"))
			return false;
		// sprawdzamy czy istnieje kolumna GroupType
		if (!isColumnExists("ProductGroup", "GroupType"))
			return false;
		// sprawdzamy czy istnieje kolumna GroupLevel
		if (!isColumnExists("ProductGroup", "GroupLevel"))
			return false;
		// sprawdzamy czy istnieje kolumna CustomerAge
		if (!isColumnExists("ProductGroup", "CustomerAge"))
			return false;
		// sprawdzamy czy istnieje kolumna QuantityRequired
		if (!isColumnExists("ProductGroup", "QuantityRequired"))
			return false;
		// sprawdzamy czy istnieje kolumna WeightRequired
		if (!isColumnExists("ProductGroup", "WeightRequired"))
			return false;
		// sprawdzamy czy istnieje kolumna ExternalId
		if (!isColumnExists("ProductGroup", "ExternalId"))
			return false;
		// sprawdzamy czy istnieje kolumna Creation
		if (!isColumnExists("ProductGroup", "Creation"))
			return false;
		// sprawdzamy czy istnieje kolumna LastUpdate
		if (!isColumnExists("ProductGroup", "LastUpdate"))
			return false;

		// sprawdzamy czy istnieje tabela ProductGroupTree
		if (!isTableExists("ProductGroupTree"))
			return false;
		// sprawdzamy czy istnieje kolumna GroupId
		if (!isColumnExists("ProductGroupTree", "GroupId"))
			return false;
		// sprawdzamy czy istnieje kolumna ChildGroupId
		if (!isColumnExists("ProductGroupTree", "ChildGroupId"))
			return false;

		// sprawdzamy czy istnieje tabela ProductImages
		if (!isTableExists("ProductImages"))
			return false;
		// sprawdzamy czy istnieje kolumna ImageId
		if (!isColumnExists("ProductImages", "ImageId"))
			return false;
		// sprawdzamy czy istnieje kolumna Type
		if (!isColumnExists("ProductImages", "Type"))
			return false;
		// sprawdzamy czy istnieje kolumna Image
		if (!isColumnExists("ProductImages", "Image"))
			return false;
		// sprawdzamy czy istnieje kolumna RelationId
		if (!isColumnExists("ProductImages", "RelationId"))
			return false;
		// sprawdzamy czy istnieje kolumna RelationType
		if (!isColumnExists("ProductImages", "RelationType"))
			return false;
		// sprawdzamy czy istnieje kolumna ExternalId
		if (!isColumnExists("ProductImages", "ExternalId"))
			return false;

		// sprawdzamy czy istnieje tabela ProfileConfig
		if (!isTableExists("ProfileConfig"))
			return false;
		// sprawdzamy czy istnieje kolumna ProfileId
		if (!isColumnExists("ProfileConfig", "ProfileId"))
			return false;
		// sprawdzamy czy istnieje kolumna ParamGroup
		if (!isColumnExists("ProfileConfig", "ParamGroup"))
			return false;
		// sprawdzamy czy istnieje kolumna ParamName
		if (!isColumnExists("ProfileConfig", "ParamName"))
			return false;
		// sprawdzamy czy istnieje kolumna Ordinal
		if (!isColumnExists("ProfileConfig", "Ordinal"))
			return false;
		// sprawdzamy czy istnieje kolumna ParamValue
		if (!isColumnExists("ProfileConfig", "ParamValue"))
			return false;
		// sprawdzamy czy istnieje kolumna LastUpdate
		if (!isColumnExists("ProfileConfig", "LastUpdate"))
			return false;

		// sprawdzamy czy istnieje tabela StructureVersion
		if (!isTableExists("StructureVersion"))
			return false;
		// sprawdzamy czy istnieje kolumna Version
		if (!isColumnExists("StructureVersion", "Version"))
			return false;
		// sprawdzamy czy istnieje kolumna Status
		if (!isColumnExists("StructureVersion", "Status"))
			return false;

		// sprawdzamy czy istnieje tabela UnitName
		if (!isTableExists("UnitName"))
			return false;
		// sprawdzamy czy istnieje kolumna UnitNameId
		if (!isColumnExists("UnitName", "UnitNameId"))
			return false;
		// sprawdzamy czy istnieje kolumna IsActive
		if (!isColumnExists("UnitName", "IsActive"))
			return false;
		// sprawdzamy czy istnieje kolumna Name
		if (!isColumnExists("UnitName", "Name"))
			return false;
		// sprawdzamy czy istnieje kolumna Precission
		if (!isColumnExists("UnitName", "Precission"))
			return false;
		// sprawdzamy czy istnieje kolumna ExternalId
		if (!isColumnExists("UnitName", "ExternalId"))
			return false;
		// sprawdzamy czy istnieje kolumna Creation
		if (!isColumnExists("UnitName", "Creation"))
			return false;
		// sprawdzamy czy istnieje kolumna LastUpdate
		if (!isColumnExists("UnitName", "LastUpdate"))
			return false;

		// sprawdzamy czy istnieje tabela VatRate
		if (!isTableExists("VatRate"))
			return false;
		// sprawdzamy czy istnieje kolumna VatRateId
		if (!isColumnExists("VatRate", "VatRateId"))
			return false;
		// sprawdzamy czy istnieje kolumna IsActive
		if (!isColumnExists("VatRate", "IsActive"))
			return false;
		// sprawdzamy czy istnieje kolumna Value
		if (!isColumnExists("VatRate", "Value"))
			return false;
		// sprawdzamy czy istnieje kolumna ExternalId
		if (!isColumnExists("VatRate", "ExternalId"))
			return false;
		// sprawdzamy czy istnieje kolumna Creation
		if (!isColumnExists("VatRate", "Creation"))
			return false;
		// sprawdzamy czy istnieje kolumna LastUpdate
		if (!isColumnExists("VatRate", "LastUpdate"))
			return false;

		// sprawdzamy czy istnieje tabela NewProductsMapping
		if (!isTableExists("NewProductsMapping"))
			return false;
		// sprawdzamy czy istnieje kolumna ShopId
		if (!isColumnExists("NewProductsMapping", "ShopId"))
			return false;
		// sprawdzamy czy istnieje kolumna ShopProductId
		if (!isColumnExists("NewProductsMapping", "ShopProductId"))
			return false;
		// sprawdzamy czy istnieje kolumna CentralProductId
		if (!isColumnExists("NewProductsMapping", "CentralProductId"))
			return false;

		// sprawdzamy czy istnieje tabela NewCustomersMapping
		if (!isTableExists("NewCustomersMapping"))
			return false;
		// sprawdzamy czy istnieje kolumna ShopId
		if (!isColumnExists("NewCustomersMapping", "ShopId"))
			return false;
		// sprawdzamy czy istnieje kolumna ShopCustomerId
		if (!isColumnExists("NewCustomersMapping", "ShopCustomerId"))
			return false;
		// sprawdzamy czy istnieje kolumna CentralCustomerId
		if (!isColumnExists("NewCustomersMapping", "CentralCustomerId"))
			return false;

		// sprawdzamy czy istnieje tabela Contract
		if (!isTableExists("Contract"))
			return false;
		// sprawdzamy czy istnieje kolumna ContractId
		if (!isColumnExists("Contract", "ContractId"))
			return false;
		// sprawdzamy czy istnieje kolumna CustomerId
		if (!isColumnExists("Contract", "CustomerId"))
			return false;
		// sprawdzamy czy istnieje kolumna Name
		if (!isColumnExists("Contract", "Name"))
			return false;
		// sprawdzamy czy istnieje kolumna IsActive
		if (!isColumnExists("Contract", "IsActive"))
			return false;
		// sprawdzamy czy istnieje kolumna ContractType
		if (!isColumnExists("Contract", "ContractType"))
			return false;
		// sprawdzamy czy istnieje kolumna ContractStart
		if (!isColumnExists("Contract", "ContractStart"))
			return false;
		// sprawdzamy czy istnieje kolumna ContractEnd
		if (!isColumnExists("Contract", "ContractEnd"))
			return false;
		// sprawdzamy czy istnieje kolumna Priority
		if (!isColumnExists("Contract", "Priority"))
			return false;
		// sprawdzamy czy istnieje kolumna Desc1
		if (!isColumnExists("Contract", "Desc1"))
			return false;
		// sprawdzamy czy istnieje kolumna Desc2
		if (!isColumnExists("Contract", "Desc2"))
			return false;
		// sprawdzamy czy istnieje kolumna Desc3
		if (!isColumnExists("Contract", "Desc3"))
			return false;
		// sprawdzamy czy istnieje kolumna Desc4
		if (!isColumnExists("Contract", "Desc4"))
			return false;
		// sprawdzamy czy istnieje kolumna Creation
		if (!isColumnExists("Contract", "Creation"))
			return false;
		// sprawdzamy czy istnieje kolumna LastUpdate
		if (!isColumnExists("Contract", "LastUpdate"))
			return false;

		// sprawdzamy czy istnieje tabela ContractProducts
		if (!isTableExists("ContractProducts"))
			return false;
		// sprawdzamy czy istnieje kolumna ProductId
		if (!isColumnExists("ContractProducts", "ProductId"))
			return false;
		// sprawdzamy czy istnieje kolumna ContractId
		if (!isColumnExists("ContractProducts", "ContractId"))
			return false;
		// sprawdzamy czy istnieje kolumna Price
		if (!isColumnExists("ContractProducts", "Price"))
			return false;
		// sprawdzamy czy istnieje kolumna Creation
		if (!isColumnExists("ContractProducts", "Creation"))
			return false;
		// sprawdzamy czy istnieje kolumna LastUpdate
		if (!isColumnExists("ContractProducts", "LastUpdate"))
			return false;

		// sprawdzamy czy istnieje tabela ContractShopGroups
		if (!isTableExists("ContractShopGroups"))
			return false;
		// sprawdzamy czy istnieje kolumna GroupId
		if (!isColumnExists("ContractShopGroups", "GroupId"))
			return false;
		// sprawdzamy czy istnieje kolumna ContractId
		if (!isColumnExists("ContractShopGroups", "ContractId"))
			return false;
		// sprawdzamy czy istnieje kolumna IsActive
		if (!isColumnExists("ContractShopGroups", "IsActive"))
			return false;
		// sprawdzamy czy istnieje kolumna Creation
		if (!isColumnExists("ContractShopGroups", "Creation"))
			return false;
		// sprawdzamy czy istnieje kolumna LastUpdate
		if (!isColumnExists("ContractShopGroups", "LastUpdate"))
			return false;

		// sprawdzamy czy istnieje tabela ContractShops
		if (!isTableExists("ContractShops"))
			return false;
		// sprawdzamy czy istnieje kolumna ShopId
		if (!isColumnExists("ContractShops", "ShopId"))
			return false;
		// sprawdzamy czy istnieje kolumna ContractId
		if (!isColumnExists("ContractShops", "ContractId"))
			return false;
		// sprawdzamy czy istnieje kolumna IsActive
		if (!isColumnExists("ContractShops", "IsActive"))
			return false;
		// sprawdzamy czy istnieje kolumna Creation
		if (!isColumnExists("ContractShops", "Creation"))
			return false;
		// sprawdzamy czy istnieje kolumna LastUpdate
		if (!isColumnExists("ContractShops", "LastUpdate"))
			return false;

		// sprawdzamy czy istnieje tabela CategoryGroup
		if (!isTableExists("CategoryGroup"))
			return false;
		// sprawdzamy czy istnieje kolumna CategoryGroupId
		if (!isColumnExists("CategoryGroup", "CategoryGroupId"))
			return false;
		// sprawdzamy czy istnieje kolumna Name
		if (!isColumnExists("CategoryGroup", "Name"))
			return false;
		// sprawdzamy czy istnieje kolumna NameFormat
		if (!isColumnExists("CategoryGroup", "NameFormat"))
			return false;
		// sprawdzamy czy istnieje kolumna BarcodeFormat
		if (!isColumnExists("CategoryGroup", "BarcodeFormat"))
			return false;
		// sprawdzamy czy istnieje kolumna ExternalId
		if (!isColumnExists("CategoryGroup", "ExternalId"))
			return false;
		// sprawdzamy czy istnieje kolumna IsActive
		if (!isColumnExists("CategoryGroup", "IsActive"))
			return false;
		// sprawdzamy czy istnieje kolumna MainCategory
		if (!isColumnExists("CategoryGroup", "MainCategory"))
			return false;
		// sprawdzamy czy istnieje kolumna Creation
		if (!isColumnExists("CategoryGroup", "Creation"))
			return false;
		// sprawdzamy czy istnieje kolumna LastUpdate
		if (!isColumnExists("CategoryGroup", "LastUpdate"))
			return false;

		// sprawdzamy czy istnieje tabela CategoryGroupValues
		if (!isTableExists("CategoryGroupValues"))
			return false;
		// sprawdzamy czy istnieje kolumna CategoryGroupId
		if (!isColumnExists("CategoryGroupValues", "CategoryGroupId"))
			return false;
		// sprawdzamy czy istnieje kolumna CategoryId
		if (!isColumnExists("CategoryGroupValues", "CategoryId"))
			return false;
		// sprawdzamy czy istnieje kolumna Position
		if (!isColumnExists("CategoryGroupValues", "Position"))
			return false;

		// sprawdzamy czy istnieje tabela ProductState
		if (!isTableExists("ProductState"))
			return false;
		// sprawdzamy czy istnieje kolumna ShopId
		if (!isColumnExists("ProductState", "ShopId"))
			return false;
		// sprawdzamy czy istnieje kolumna ProductId
		if (!isColumnExists("ProductState", "ProductId"))
			return false;
		// sprawdzamy czy istnieje kolumna State
		if (!isColumnExists("ProductState", "State"))
			return false;
		// sprawdzamy czy istnieje kolumna StateDate
		if (!isColumnExists("ProductState", "StateDate"))
			return false;
		// sprawdzamy czy istnieje kolumna LastUpdate
		if (!isColumnExists("ProductState", "LastUpdate"))
			return false;

		// sprawdzamy czy istnieje tabela FormulaTemplate
		if (!isTableExists("FormulaTemplate"))
			return false;
		// sprawdzamy czy istnieje kolumna FormulaTemplateId
		if (!isColumnExists("FormulaTemplate", "FormulaTemplateId"))
			return false;
		// sprawdzamy czy istnieje kolumna Name
		if (!isColumnExists("FormulaTemplate", "Name"))
			return false;
		// sprawdzamy czy istnieje kolumna IsActive
		if (!isColumnExists("FormulaTemplate", "IsActive"))
			return false;
		// sprawdzamy czy istnieje kolumna FormulaTemplateType
		if (!isColumnExists("FormulaTemplate", "FormulaTemplateType"))
			return false;
		// sprawdzamy czy istnieje kolumna LastUpdate
		if (!isColumnExists("FormulaTemplate", "LastUpdate"))
			return false;
		// sprawdzamy czy istnieje kolumna Creation
		if (!isColumnExists("FormulaTemplate", "Creation"))
			return false;

		// sprawdzamy czy istnieje tabela FormulaTemplateProducts
		if (!isTableExists("FormulaTemplateProducts"))
			return false;
		// sprawdzamy czy istnieje kolumna FormulaTemplateId
		if (!isColumnExists("FormulaTemplateProducts", "FormulaTemplateId"))
			return false;
		// sprawdzamy czy istnieje kolumna ProductId
		if (!isColumnExists("FormulaTemplateProducts", "ProductId"))
			return false;
		// sprawdzamy czy istnieje kolumna IsActive
		if (!isColumnExists("FormulaTemplateProducts", "IsActive"))
			return false;
		// sprawdzamy czy istnieje kolumna LastUpdate
		if (!isColumnExists("FormulaTemplateProducts", "LastUpdate"))
			return false;
		// sprawdzamy czy istnieje kolumna Creation
		if (!isColumnExists("FormulaTemplateProducts", "Creation"))
			return false;
		// sprawdzamy czy istnieje kolumna AdditionCount
		if (!isColumnExists("FormulaTemplateProducts", "AdditionCount"))
			return false;
		// sprawdzamy czy istnieje kolumna SubstractionCount
		if (!isColumnExists("FormulaTemplateProducts", "SubstractionCount"))
			return false;

		// sprawdzamy czy istnieje tabela ShopImport
		if (!isTableExists("ShopImport"))
			return false;
		// sprawdzamy czy istnieje kolumna ImportId
		if (!isColumnExists("ShopImport", "ImportId"))
			return false;
		// sprawdzamy czy istnieje kolumna ShopId
		if (!isColumnExists("ShopImport", "ShopId"))
			return false;
		// sprawdzamy czy istnieje kolumna ImportType
		if (!isColumnExists("ShopImport", "ImportType"))
			return false;
		// sprawdzamy czy istnieje kolumna ImportDate
		if (!isColumnExists("ShopImport", "ImportDate"))
			return false;
		// sprawdzamy czy istnieje kolumna ExportDate
		if (!isColumnExists("ShopImport", "ExportDate"))
			return false;
		// sprawdzamy czy istnieje kolumna Version
		if (!isColumnExists("ShopImport", "Version"))
			return false;
		// sprawdzamy czy istnieje kolumna Description
		if (!isColumnExists("ShopImport", "Description"))
			return false;
		// sprawdzamy czy istnieje kolumna LastUpdate
		if (!isColumnExists("ShopImport", "LastUpdate"))
			return false;
		// sprawdzamy czy istnieje kolumna Creation
		if (!isColumnExists("ShopImport", "Creation"))
			return false;

		// sprawdzamy czy istnieje tabela ShopOrder
		if (!isTableExists("ShopOrder"))
			return false;
		// sprawdzamy czy istnieje kolumna OrderId
		if (!isColumnExists("ShopOrder", "OrderId"))
			return false;
		// sprawdzamy czy istnieje kolumna ShopId
		if (!isColumnExists("ShopOrder", "ShopId"))
			return false;
		// sprawdzamy czy istnieje kolumna OrderType
		if (!isColumnExists("ShopOrder", "OrderType"))
			return false;
		// sprawdzamy czy istnieje kolumna StartDate
		if (!isColumnExists("ShopOrder", "StartDate"))
			return false;
		// sprawdzamy czy istnieje kolumna EndDate
		if (!isColumnExists("ShopOrder", "EndDate"))
			return false;
		// sprawdzamy czy istnieje kolumna OrderDate
		if (!isColumnExists("ShopOrder", "OrderDate"))
			return false;
		// sprawdzamy czy istnieje kolumna SentStatus
		if (!isColumnExists("ShopOrder", "SentStatus"))
			return false;
		// sprawdzamy czy istnieje kolumna ReceiveStatus
		if (!isColumnExists("ShopOrder", "ReceiveStatus"))
			return false;
		// sprawdzamy czy istnieje kolumna Description
		if (!isColumnExists("ShopOrder", "Description"))
			return false;
		// sprawdzamy czy istnieje kolumna Creation
		if (!isColumnExists("ShopOrder", "Creation"))
			return false;
		// sprawdzamy czy istnieje kolumna LastUpdate
		if (!isColumnExists("ShopOrder", "LastUpdate"))
			return false;

		// ok, baza zgodna
		return true;
	}

	/********************************************************************************************************
	 * Wykonuje dostosowanie tej wersji bazy danych do bieżącej wersji
	 *******************************************************************************************************/
	@Override
	public void updateDatabaseToVersion() throws DbUpdateException {
		
		// dodajemy wymagane obiekty bazodanowe
		if(!isColumnExists("Shop", "ShopType"))
			try {
				// Guarded by the existence check, so running the update a second time does nothing
				// rather than failing on a duplicate column. The "0" argument is passed so that
				// existing Shop rows get a value for the new int column.
				addIntColumn("Shop", "ShopType", false, "0");
			} catch (ESqlDbException e) {
				// Wraps the SQL error in DbUpdateException and keeps it as the cause. The message
				// says the ShopType column could not be added to Shop. Nothing is rolled back
				// here.
				throw new DbUpdateException("Błąd przy dodawaniu kolumny ShopType do tabeli Shop", e);
			}
		
	}

}
