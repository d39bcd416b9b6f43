package pl.com.galnolix.kk20db.updates;

import java.util.ArrayList;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;

/**
 * Wersja bazy danych 2.1.047.1
 */
class DbVersion_2_1_047_1 extends ADbVersion {

	/**
	 * Konstruuje obiekt reprezentujący wersję
	 *
	 * @param locDbRes Obiekt dostępu do bazy danych
	 * @param locLog Dziennik zdarzeń
	 * @param locConfigFileName Konfiguracja aktualizacji
	 */
	DbVersion_2_1_047_1(ISqlDbResource locDbRes, IEventJournal locLog, String locConfigFileName) {
		// All three arguments go straight to the superclass constructor and this class declares no
		// fields, so the locDbRes used in both methods below is the one held by an ancestor class.
		super(locDbRes, locLog, locConfigFileName);
	}

	/**
	 * Returns the fixed version label of this schema step, which must stay in step with the
	 * version the compatibility check and the update describe.
	 */
	@Override
	public String getVersion() {
		return "2.1.047.1";
	}

	/**
	 * The description is an empty string, not null, so callers that log or display it get nothing
	 * printed but no null to guard against.
	 */
	@Override
	public String getDescription() {
		return "";
	}

	/**
	 * Walks the expected schema table by table and returns false at the first mismatch, so no
	 * further queries run once one check fails. True is reached only after every check has passed.
	 * Most checks require a table, column or index to be present, but some require absence, and a
	 * few Product checks depend on the engine. DbUpdateException is neither caught nor raised
	 * here, so any thrown by the inherited helpers reaches the caller unchanged.
	 */
	@Override
	public boolean isDatabaseCompatibleWithVersion() throws DbUpdateException {
		// Each table is checked before its columns, so an absent table yields false before any of
		// its columns is queried. Tariff opens the run, followed by its link tables for products,
		// shop groups and shops.
		if (!isTableExists("Tariff"))
			return false;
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
		// TariffProducts carries both BuyPrice and SellPrice per product and, like the other
		// Tariff link tables, its own IsActive flag.
		if (!isTableExists("TariffProducts"))
			return false;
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
		// TariffShopGroups and TariffShops link a tariff to groups of shops and to single shops;
		// both need IsActive, Creation and LastUpdate.
		if (!isTableExists("TariffShopGroups"))
			return false;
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
		if (!isTableExists("TariffShops"))
			return false;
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
		// Shop needs its import and export time columns, the ones beginning with Czas, and also
		// LastUpdateKk20Synch. Column names are passed exactly as spelled here.
		if (!isTableExists("Shop"))
			return false;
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
		if (!isColumnExists("Shop", "SerialNo"))
			return false;
		if (!isColumnExists("Shop", "CustomerId"))
			return false;
		if (!isColumnExists("Shop", "IsCentralStore"))
			return false;
		if (!isColumnExists("Shop", "LastUpdateKk20Synch"))
			return false;
		// ShopCategory, ShopCategoryValue and ShopCategoryValues are checked in that order. The
		// value table needs ParentCategoryValueId and NodeType, the same shape later required of
		// CustomerCategoryValue.
		if (!isTableExists("ShopCategory"))
			return false;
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
		if (!isTableExists("ShopCategoryValue"))
			return false;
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
		// ShopGroup has the longest run of checks: its add and edit permissions, price limits,
		// price policies and import modes must all exist. A database lacking only the last one,
		// IsCentralStore, fails after every earlier ShopGroup query has already run.
		if (!isTableExists("ShopGroup"))
			return false;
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
		// ShopCategoryValues is the link between a shop and a category value and only its two key
		// columns are checked.
		if (!isTableExists("ShopCategoryValues"))
			return false;
		if (!isColumnExists("ShopCategoryValues", "ShopId"))
			return false;
		if (!isColumnExists("ShopCategoryValues", "CategoryValueId"))
			return false;
		// The customer category set mirrors the shop category set: a category table, a value table
		// with parent and node type, and a link table keyed by CustomerId.
		if (!isTableExists("CustomerCategory"))
			return false;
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
		if (!isTableExists("CustomerCategoryValue"))
			return false;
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
		if (!isTableExists("CustomerCategoryValues"))
			return false;
		if (!isColumnExists("CustomerCategoryValues", "CustomerId"))
			return false;
		if (!isColumnExists("CustomerCategoryValues", "CategoryValueId"))
			return false;
		// Barcode needs Multiplier, ProductName and PriceLevel as well as ProductId. BarcodeFormat
		// is then checked for the prefix, length and weighed-item columns.
		if (!isTableExists("Barcode"))
			return false;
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
		if (!isTableExists("BarcodeFormat"))
			return false;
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
		// CategoryValue needs one column more than the shop and customer value tables, NodeValue,
		// so a table shaped like theirs is not enough here.
		if (!isTableExists("Category"))
			return false;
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
		if (!isTableExists("CategoryValue"))
			return false;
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
		// Config is checked with the same column set that OperatorConfig and ProfileConfig later
		// repeat with their own owner id in front.
		if (!isTableExists("Config"))
			return false;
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
		// Currency needs both IsPayoutAllowed and IsDefault as well as its rate and external id.
		if (!isTableExists("Currency"))
			return false;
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
		// Customer includes a column spelled Externalid with a lower-case i and a column named
		// Customer, the same as the table. Both are passed as written.
		if (!isTableExists("Customer"))
			return false;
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
		// Besides columns, Customer needs the index CustomerLastUpdateInx. A database whose
		// Customer has every column but lacks this index still returns false.
		if (!isIndexExists("Customer", "CustomerLastUpdateInx"))
			return false;
		if (!isTableExists("CustomerCard"))
			return false;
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
		// Supplier is the table updateDatabaseToVersion creates, so a database from before this
		// version fails here. The five columns checked are the five that method's CREATE TABLE
		// defines. The two foreign keys it adds are not among these checks.
		if (!isTableExists("Supplier"))
			return false;
		if (!isColumnExists("Supplier", "CustomerId"))
			return false;
		if (!isColumnExists("Supplier", "ProductId"))
			return false;
		if (!isColumnExists("Supplier", "IsActive"))
			return false;
		if (!isColumnExists("Supplier", "LastUpdate"))
			return false;
		if (!isColumnExists("Supplier", "Creation"))
			return false;
		// DiscountLevel is keyed by LevelNumber, the same column name Customer carries.
		if (!isTableExists("DiscountLevel"))
			return false;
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
		// LastUpdate and LastUpdateNotes are tables named after a column used elsewhere; each
		// pairs UpdateName with one value column.
		if (!isTableExists("LastUpdate"))
			return false;
		if (!isColumnExists("LastUpdate", "UpdateName"))
			return false;
		if (!isColumnExists("LastUpdate", "UpdateTime"))
			return false;
		if (!isTableExists("LastUpdateNotes"))
			return false;
		if (!isColumnExists("LastUpdateNotes", "UpdateName"))
			return false;
		if (!isColumnExists("LastUpdateNotes", "UpdateValue"))
			return false;
		// Operator mixes presence and absence checks: PosId, Number, CashLimit, IsOffLine,
		// PrepaidUser and PrepaidPassword must not exist, while every other listed column must.
		// For example, an Operator that still has PosId returns false at that check even if all
		// required columns exist.
		if (!isTableExists("Operator"))
			return false;
		if (!isColumnExists("Operator", "OperatorId"))
			return false;
		if (!isColumnExists("Operator", "ProfileId"))
			return false;
		// Negated test: here an existing column makes the database incompatible.
		if (isColumnExists("Operator", "PosId"))
			return false;
		if (!isColumnExists("Operator", "IsActive"))
			return false;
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
		if (isColumnExists("Operator", "CashLimit"))
			return false;
		if (!isColumnExists("Operator", "Password"))
			return false;
		if (!isColumnExists("Operator", "LoginName"))
			return false;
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
		if (!isColumnExists("Operator", "OperatorType"))
			return false;
		if (!isColumnExists("Operator", "CashierNumber"))
			return false;
		if (!isColumnExists("Operator", "Locale"))
			return false;
		// OperatorShops links operators to shops with an IsActive flag and both timestamps.
		if (!isTableExists("OperatorShops"))
			return false;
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
		// OperatorConfig holds per-operator parameters; ParamGroup, ParamName and Ordinal together
		// locate one value.
		if (!isTableExists("OperatorConfig"))
			return false;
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
		// OperatorProfile must not have a Type column, while PaymentForm below must have one, so
		// the same column name is judged in opposite ways per table.
		if (!isTableExists("OperatorProfile"))
			return false;
		if (!isColumnExists("OperatorProfile", "ProfileId"))
			return false;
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
		// PaymentForm needs CardPaymentService and IsChangeAllowed alongside its type.
		if (!isTableExists("PaymentForm"))
			return false;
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
		// Product is checked column by column first. Then the engine-dependent checks run, then
		// the last columns and the index ProductLastUpdateInx.
		if (!isTableExists("Product"))
			return false;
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
		if (!isColumnExists("Product", "LotControl"))
			return false;
		if (!isColumnExists("Product", "SerialNumberRequired"))
			return false;
		// On any engine other than Microsoft SQL Server a column named Index must be absent. On
		// SQL Server this test is skipped, so an Index column there does not change the result.
		// Idx, checked next, is required on every engine.
		if (locDbRes.getEngineType() != ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
			if (isColumnExists("Product", "Index"))
				return false;
		}
		if (!isColumnExists("Product", "Idx"))
			return false;
		if (!isColumnExists("Product", "IndexAdd"))
			return false;
		// ProdUcerId is passed with its mixed case exactly as written.
		if (!isColumnExists("Product", "ProdUcerId"))
			return false;
		// ArtId is required only off SQL Server; on SQL Server the column is not looked at at all.
		if (locDbRes.getEngineType() != ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
			if (!isColumnExists("Product", "ArtId"))
				return false;
		}
		// On SQL Server the ProductArt table must be absent instead. Example: on PostgreSQL a
		// Product without ArtId fails at the previous check. On SQL Server the same Product passes
		// that step, and only this ProductArt test applies.
		if (locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
			if (isTableExists("ProductArt"))
				return false;
		}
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
		// ProductLastUpdateInx must exist on Product, just as CustomerLastUpdateInx must exist on
		// Customer.
		if (!isIndexExists("Product", "ProductLastUpdateInx"))
			return false;
		// ShopGroupProduct must not exist; if it does, the result is false even though every
		// Product check above passed.
		if (isTableExists("ShopGroupProduct"))
			return false;
		// ProductCategoryValue also needs an index, here named in lower case as
		// productcategoryvalue_productid_inx, and passed exactly so.
		if (!isTableExists("ProductCategoryValue"))
			return false;
		if (!isColumnExists("ProductCategoryValue", "ProductId"))
			return false;
		if (!isColumnExists("ProductCategoryValue", "CategoryValueId"))
			return false;
		if (!isIndexExists("ProductCategoryValue", "productcategoryvalue_productid_inx"))
			return false;
		// ProductGroup repeats the CustomerAge, QuantityRequired and WeightRequired columns also
		// required on Product.
		if (!isTableExists("ProductGroup"))
			return false;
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
		// ProductGroupTree holds parent and child group pairs; only those two columns are checked.
		if (!isTableExists("ProductGroupTree"))
			return false;
		if (!isColumnExists("ProductGroupTree", "GroupId"))
			return false;
		if (!isColumnExists("ProductGroupTree", "ChildGroupId"))
			return false;
		// ProductImages stores images tied to other rows through RelationId and RelationType.
		if (!isTableExists("ProductImages"))
			return false;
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
		// ProfileConfig mirrors OperatorConfig with ProfileId in place of OperatorId.
		if (!isTableExists("ProfileConfig"))
			return false;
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
		// StructureVersion needs Version and Status columns; no row contents are read, only the
		// columns' presence.
		if (!isTableExists("StructureVersion"))
			return false;
		if (!isColumnExists("StructureVersion", "Version"))
			return false;
		if (!isColumnExists("StructureVersion", "Status"))
			return false;
		// UnitName has a column spelled Precission, checked under that exact name.
		if (!isTableExists("UnitName"))
			return false;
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
		if (!isTableExists("VatRate"))
			return false;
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
		// NewProductsMapping and NewCustomersMapping each pair a shop-side id with a central id
		// per ShopId.
		if (!isTableExists("NewProductsMapping"))
			return false;
		if (!isColumnExists("NewProductsMapping", "ShopId"))
			return false;
		if (!isColumnExists("NewProductsMapping", "ShopProductId"))
			return false;
		if (!isColumnExists("NewProductsMapping", "CentralProductId"))
			return false;
		if (!isTableExists("NewCustomersMapping"))
			return false;
		if (!isColumnExists("NewCustomersMapping", "ShopId"))
			return false;
		if (!isColumnExists("NewCustomersMapping", "ShopCustomerId"))
			return false;
		if (!isColumnExists("NewCustomersMapping", "CentralCustomerId"))
			return false;
		// Contract needs four Desc columns and its start, end and priority columns, similar in
		// shape to Tariff.
		if (!isTableExists("Contract"))
			return false;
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
		// ContractProducts carries a single Price column, unlike TariffProducts with separate buy
		// and sell prices.
		if (!isTableExists("ContractProducts"))
			return false;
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
		// ContractShopGroups and ContractShops link contracts to shop groups and shops, mirroring
		// the Tariff link tables.
		if (!isTableExists("ContractShopGroups"))
			return false;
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
		if (!isTableExists("ContractShops"))
			return false;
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
		// CategoryGroup needs NameFormat, BarcodeFormat and MainCategory. CategoryGroupValues then
		// orders categories in a group by Position.
		if (!isTableExists("CategoryGroup"))
			return false;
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
		if (!isTableExists("CategoryGroupValues"))
			return false;
		if (!isColumnExists("CategoryGroupValues", "CategoryGroupId"))
			return false;
		if (!isColumnExists("CategoryGroupValues", "CategoryId"))
			return false;
		if (!isColumnExists("CategoryGroupValues", "Position"))
			return false;
		// ProductState is checked per shop and product, with State and StateDate.
		if (!isTableExists("ProductState"))
			return false;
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
		// FormulaTemplate and FormulaTemplateProducts come next; the product table needs
		// AdditionCount and SubstractionCount, the latter spelled as written.
		if (!isTableExists("FormulaTemplate"))
			return false;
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
		if (!isTableExists("FormulaTemplateProducts"))
			return false;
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
		// ShopImport needs both ImportDate and ExportDate and a Version column.
		if (!isTableExists("ShopImport"))
			return false;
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
		// ShopOrder is the last table checked; its SentStatus and ReceiveStatus columns must
		// exist.
		if (!isTableExists("ShopOrder"))
			return false;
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
		// Reached only when none of the checks above returned false.
		return true;
	}

	/**
	 * Creates Supplier when it is absent and then adds its two foreign keys. Each step is guarded
	 * by an existence check, so running the method again on an updated database makes no schema
	 * changes. Order matters: the table must exist before keys can be attached. The keys point at
	 * Product and Customer, which this method neither creates nor checks.
	 */
	@Override
	public void updateDatabaseToVersion() throws DbUpdateException {
		// An existing Supplier is left untouched whatever its columns; only the foreign key steps
		// below may still act on it.
		if (!isTableExists("Supplier")) {
			String crSql;
			String tab;
			String sql;
			// tab collects the DDL text. It starts empty, so on an engine matched by neither
			// branch below it stays empty and no statement is run.
			tab = "";

			// SQL Server variant: ids are numeric(9) and timestamps are datetime.
			if (locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
				tab += " create table Supplier (";

				// Each column fragment ends with a comma and trailing spaces, so plain
				// concatenation keeps tokens apart. The constraint line has no comma because the
				// closing parenthesis follows it.
				tab += (" CustomerId          numeric(9)                 not null,                  ");
				tab += (" ProductId           numeric(9)                 not null,                  ");
				tab += (" IsActive            smallint                   not null,                  ");
				tab += (" LastUpdate          datetime                   not null,                  ");
				tab += (" Creation            datetime                   not null,                  ");
				// Composite primary key: a given pair of CustomerId and ProductId may occur only
				// once, and neither part may be null.
				tab += (" constraint PK_CUSTOMER_PRODUCT_SUPPLIER primary key (CustomerId,ProductId)");

				tab += " )";

				// The SQL Server text ends with a space, while the PostgreSQL text ends with a
				// semicolon.
				tab += " ";

				crSql = tab;

				try {
					sql = crSql;
					// The statement has no placeholders, so an empty list is passed in the
					// parameter position.
					TSqlDbNamedFactory.write(locDbRes, sql, new ArrayList<>(), "", false);
				}
				catch (ESqlDbException e) {
					e.printStackTrace();
					throw new DbUpdateException("Błąd podczas tworzenia tabeli: Supplier", e);
				}
			}
			// A separate if rather than else-if; one engine value cannot equal both types, so at
			// most one branch builds and runs its statement.
			if (locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {
				tab += " create table Supplier (";

				// PostgreSQL variant: ids are integer and timestamps are timestamp; the column
				// order and not-null rules match the SQL Server text.
				tab += (" CustomerId          integer                    not null,                  ");
				tab += (" ProductId           integer                    not null,                  ");
				tab += (" IsActive            smallint                   not null,                  ");
				tab += (" LastUpdate          timestamp                  not null,                  ");
				tab += (" Creation            timestamp                  not null,                  ");
				// Same constraint name as in the SQL Server branch, so either engine ends with a
				// key of the same name.
				tab += (" constraint PK_CUSTOMER_PRODUCT_SUPPLIER primary key (CustomerId,ProductId)");

				tab += " )";

				tab += " ;";

				crSql = tab;

				try {
					sql = crSql;
					// Same call as in the SQL Server branch, with an empty parameter list.
					TSqlDbNamedFactory.write(locDbRes, sql, new ArrayList<>(), "", false);
				}
				catch (ESqlDbException e) {
					e.printStackTrace();
					throw new DbUpdateException("Błąd podczas tworzenia tabeli: Supplier", e);
				}
			}
		}
		// Checked again rather than assumed from the branch above. When the engine matched neither
		// branch, Supplier still does not exist and both key steps are skipped, so the method
		// returns without error and without a table.
		if (isTableExists("Supplier")) {
			// The key is added only if no key of this name exists yet. A freshly created Supplier
			// holds no rows when the key is attached.
			if (!isForeignKeyExists("Supplier", "FK_SUPPLIER_REFERENCE_PRODUCT")) {
				try {
					// Supplier.ProductId is tied to Product; the arguments are the table, its key
					// columns, the key name and the referenced table.
					addForeignKey("Supplier", new String[]{"ProductId"},
							"FK_SUPPLIER_REFERENCE_PRODUCT", "Product");
				}
				catch (ESqlDbException e) {
					// On failure the stack trace is printed and a DbUpdateException naming the key
					// is thrown, so the Customer key below is not attempted.
					e.printStackTrace();
					throw new DbUpdateException("Błąd podczas dodawania klucza obcego: FK_SUPPLIER_REFERENCE_PRODUCT", e);
				}
			}
		}
		if (isTableExists("Supplier")) {
			// Same pattern for the Customer key; it runs after the Product key, so a failure there
			// leaves this key unadded.
			if (!isForeignKeyExists("Supplier", "FK_SUPPLIER_REFERENCE_CUSTOMER")) {
				try {
					// Supplier.CustomerId is tied to Customer under the name
					// FK_SUPPLIER_REFERENCE_CUSTOMER.
					addForeignKey("Supplier", new String[]{"CustomerId"},
							"FK_SUPPLIER_REFERENCE_CUSTOMER", "Customer");
				}
				catch (ESqlDbException e) {
					// Failure handling mirrors the Product key: print, wrap with the key name in
					// the message and the caught exception as cause.
					e.printStackTrace();
					throw new DbUpdateException("Błąd podczas dodawania klucza obcego: FK_SUPPLIER_REFERENCE_CUSTOMER", e);
				}
			}
		}
	}
}
