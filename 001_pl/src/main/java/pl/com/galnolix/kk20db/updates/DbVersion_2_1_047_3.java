package pl.com.galnolix.kk20db.updates;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;

/**
 * Holds no fields of its own; every query, the engine type and the column-adding helpers come from
 * ADbVersion, so behaviour here depends on how that base class answers isTableExists,
 * isColumnExists and isIndexExists.
 */
public class DbVersion_2_1_047_3 extends ADbVersion {

	/**
	 * Package-private, so only code in the updates package can create this step; all three
	 * arguments go unchanged to the ADbVersion constructor and nothing else happens here.
	 */
	DbVersion_2_1_047_3(ISqlDbResource dbr, IEventJournal journal, String baseVersion){
		super(dbr, journal, baseVersion);
	}
	
	@Override
	public String getVersion() {
		// A fixed literal and the only place this class states which version it stands for;
		// editing it changes the version reported without touching any check or update below.
		return "2.1.047.3";
	}

	@Override
	public String getDescription() {
		// Returns an empty string rather than null, so callers get a non-null value even though no
		// description is given.
		return "";
	}

	@Override
	public boolean isDatabaseCompatibleWithVersion() throws DbUpdateException {
		// Each table guard runs before that table's column guards, so a missing table ends the
		// method without any column lookup against it. Example: with no Tariff table this line
		// returns false and the TariffId check is never reached.
		if(!isTableExists("Tariff")) return false;
		if(!isColumnExists("Tariff", "TariffId")) return false;
		if(!isColumnExists("Tariff", "ShopGroupId")) return false;
		if(!isColumnExists("Tariff", "Name")) return false;
		if(!isColumnExists("Tariff", "IsActive")) return false;
		if(!isColumnExists("Tariff", "TariffType")) return false;
		if(!isColumnExists("Tariff", "TariffStart")) return false;
		if(!isColumnExists("Tariff", "TariffEnd")) return false;
		if(!isColumnExists("Tariff", "Priority")) return false;
		if(!isColumnExists("Tariff", "Description")) return false;
		if(!isColumnExists("Tariff", "Creation")) return false;
		if(!isColumnExists("Tariff", "LastUpdate")) return false;
		
		// The TariffProducts, TariffShopGroups and TariffShops tables follow the same pattern as
		// Tariff: the table first, then every listed column, including Creation and LastUpdate,
		// must be present.
		if(!isTableExists("TariffProducts")) return false;
		if(!isColumnExists("TariffProducts", "TariffId")) return false;
		if(!isColumnExists("TariffProducts", "ProductId")) return false;
		if(!isColumnExists("TariffProducts", "BuyPrice")) return false;
		if(!isColumnExists("TariffProducts", "SellPrice")) return false;
		if(!isColumnExists("TariffProducts", "Creation")) return false;
		if(!isColumnExists("TariffProducts", "LastUpdate")) return false;
		if(!isColumnExists("TariffProducts", "IsActive")) return false;
		
		if(!isTableExists("TariffShopGroups")) return false;
		if(!isColumnExists("TariffShopGroups", "GroupId")) return false;
		if(!isColumnExists("TariffShopGroups", "TariffId")) return false;
		if(!isColumnExists("TariffShopGroups", "IsActive")) return false;
		if(!isColumnExists("TariffShopGroups", "Creation")) return false;
		if(!isColumnExists("TariffShopGroups", "LastUpdate")) return false;
		
		if(!isTableExists("TariffShops")) return false;
		if(!isColumnExists("TariffShops", "ShopId")) return false;
		if(!isColumnExists("TariffShops", "TariffId")) return false;
		if(!isColumnExists("TariffShops", "IsActive")) return false;
		if(!isColumnExists("TariffShops", "Creation")) return false;
		if(!isColumnExists("TariffShops", "LastUpdate")) return false;
		
		// A single absent Shop column, for example SerialNo, is enough to make the whole method
		// return false even if every other table matches.
		if(!isTableExists("Shop")) return false;
		if(!isColumnExists("Shop", "ShopId")) return false;
		if(!isColumnExists("Shop", "Name")) return false;
		if(!isColumnExists("Shop", "ShortName")) return false;
		if(!isColumnExists("Shop", "Nip")) return false;
		if(!isColumnExists("Shop", "Number")) return false;
		if(!isColumnExists("Shop", "IsActive")) return false;
		if(!isColumnExists("Shop", "GroupId")) return false;
		if(!isColumnExists("Shop", "IdentyfikatorTowaru")) return false;
		if(!isColumnExists("Shop", "IdentyfikatorKontrahenta")) return false;
		if(!isColumnExists("Shop", "CzasImportuSprzedazy")) return false;
		if(!isColumnExists("Shop", "CzasImportuDostaw")) return false;
		if(!isColumnExists("Shop", "CzasImportuKK")) return false;
		if(!isColumnExists("Shop", "CzasEksportuKK")) return false;
		if(!isColumnExists("Shop", "CzasPotwEksportuKK")) return false;
		if(!isColumnExists("Shop", "Creation")) return false;
		if(!isColumnExists("Shop", "LastUpdate")) return false;
		if(!isColumnExists("Shop", "SerialNo")) return false;
		if(!isColumnExists("Shop", "CustomerId")) return false;
		if(!isColumnExists("Shop", "IsCentralStore")) return false;
		if(!isColumnExists("Shop", "LastUpdateKk20Synch")) return false;
		
		
		if(!isTableExists("ShopCategory")) return false;
		if(!isColumnExists("ShopCategory", "CategoryId")) return false;
		if(!isColumnExists("ShopCategory", "Name")) return false;
		if(!isColumnExists("ShopCategory", "ExternalId")) return false;
		if(!isColumnExists("ShopCategory", "Creation")) return false;
		if(!isColumnExists("ShopCategory", "LastUpdate")) return false;
		
		if(!isTableExists("ShopCategoryValue")) return false;
		if(!isColumnExists("ShopCategoryValue", "CategoryValueId")) return false;
		if(!isColumnExists("ShopCategoryValue", "ParentCategoryValueId")) return false;
		if(!isColumnExists("ShopCategoryValue", "NodeType")) return false;
		if(!isColumnExists("ShopCategoryValue", "CategoryId")) return false;
		if(!isColumnExists("ShopCategoryValue", "Name")) return false;
		if(!isColumnExists("ShopCategoryValue", "ExternalId")) return false;
		if(!isColumnExists("ShopCategoryValue", "Position")) return false;
		
		// ShopGroup holds the only names in this method that updateDatabaseToVersion creates; all
		// earlier ShopGroup columns must already be present, because the update never adds them.
		if(!isTableExists("ShopGroup")) return false;
		if(!isColumnExists("ShopGroup", "GroupId")) return false;
		if(!isColumnExists("ShopGroup", "IsActive")) return false;
		if(!isColumnExists("ShopGroup", "Name")) return false;
		if(!isColumnExists("ShopGroup", "GroupType")) return false;
		if(!isColumnExists("ShopGroup", "GroupLevel")) return false;
		if(!isColumnExists("ShopGroup", "ExternalId")) return false;
		if(!isColumnExists("ShopGroup", "Creation")) return false;
		if(!isColumnExists("ShopGroup", "LastUpdate")) return false;
		if(!isColumnExists("ShopGroup", "AllowSupplierAddOnShop")) return false;
		if(!isColumnExists("ShopGroup", "AllowReceiverAddOnShop")) return false;
		if(!isColumnExists("ShopGroup", "AllowProducerAddOnShop")) return false;
		if(!isColumnExists("ShopGroup", "AllowOrdinaryClientAddOnShop")) return false;
		if(!isColumnExists("ShopGroup", "AllowShopInChainAddOnShop")) return false;
		if(!isColumnExists("ShopGroup", "AllowSupplierEditOnShop")) return false;
		if(!isColumnExists("ShopGroup", "AllowReceiverEditOnShop")) return false;
		if(!isColumnExists("ShopGroup", "AllowProducerEditOnShop")) return false;
		if(!isColumnExists("ShopGroup", "AllowOrdinaryClientEditOnShop")) return false;
		if(!isColumnExists("ShopGroup", "AllowShopInChainEditOnShop")) return false;
		if(!isColumnExists("ShopGroup", "AllowProductWithStandardBarcodeAddOnShop")) return false;
		if(!isColumnExists("ShopGroup", "AllowProductWithOwnBarcodeAddOnShop")) return false;
		if(!isColumnExists("ShopGroup", "AllowProductWithWeightBarcodeAddOnShop")) return false;
		if(!isColumnExists("ShopGroup", "AllowProductWithStandardBarcodeEditOnShop")) return false;
		if(!isColumnExists("ShopGroup", "AllowProductWithOwnBarcodeEditOnShop")) return false;
		if(!isColumnExists("ShopGroup", "AllowProductWithWeightBarcodeEditOnShop")) return false;
		if(!isColumnExists("ShopGroup", "AllowProductWithStandardBarcodeEditSellPriceOnShop")) return false;
		if(!isColumnExists("ShopGroup", "ProductWithStandardBarcodeSellPriceMaxPercent")) return false;
		if(!isColumnExists("ShopGroup", "AllowProductWithOwnBarcodeEditSellPriceOnShop")) return false;
		if(!isColumnExists("ShopGroup", "ProductWithOwnBarcodeSellPriceMaxPercent")) return false;
		if(!isColumnExists("ShopGroup", "AllowProductWithWeightBarcodeEditSellPriceOnShop")) return false;
		if(!isColumnExists("ShopGroup", "ProductWithWeightBarcodeSellPriceMaxPercent")) return false;
		if(!isColumnExists("ShopGroup", "AllowProductWithStandardBarcodeEditBuyPriceOnShop")) return false;
		if(!isColumnExists("ShopGroup", "ProductWithStandardBarcodeBuyPriceMaxPercent")) return false;
		if(!isColumnExists("ShopGroup", "AllowProductWithOwnBarcodeEditBuyPriceOnShop")) return false;
		if(!isColumnExists("ShopGroup", "ProductWithOwnBarcodeBuyPriceMaxPercent")) return false;
		if(!isColumnExists("ShopGroup", "AllowProductWithWeightBarcodeEditBuyPriceOnShop")) return false;
		if(!isColumnExists("ShopGroup", "ProductWithWeightBarcodeBuyPriceMaxPercent")) return false;
		if(!isColumnExists("ShopGroup", "PricePolicyOnShopSellPrice")) return false;
		if(!isColumnExists("ShopGroup", "PricePolicyOnShopBuyPrice")) return false;
		if(!isColumnExists("ShopGroup", "PricePolicyOnShopBuyPriceMaxPercent")) return false;
		if(!isColumnExists("ShopGroup", "PricePolicyOnShopBuyContract")) return false;
		if(!isColumnExists("ShopGroup", "PricePolicyOnShopBuyContractMaxPercent")) return false;
		if(!isColumnExists("ShopGroup", "ProductsWithStandardBarcodeCentralImportMode")) return false;
		if(!isColumnExists("ShopGroup", "ProductsWithOwnBarcodeCentralImportMode")) return false;
		if(!isColumnExists("ShopGroup", "ProductsWithWeightBarcodeCentralImportMode")) return false;
		if(!isColumnExists("ShopGroup", "ProductsWithStandardBarcodeShopImportMode")) return false;
		if(!isColumnExists("ShopGroup", "ProductsWithOwnBarcodeShopImportMode")) return false;
		if(!isColumnExists("ShopGroup", "ProductsWithWeightBarcodeShopImportMode")) return false;
		if(!isColumnExists("ShopGroup", "AllowSupplierImportCentral")) return false;
		if(!isColumnExists("ShopGroup", "AllowReceiverImportCentral")) return false;
		if(!isColumnExists("ShopGroup", "AllowProducerImportCentral")) return false;
		if(!isColumnExists("ShopGroup", "AllowOrdinaryClientImportCentral")) return false;
		if(!isColumnExists("ShopGroup", "AllowShopInChainImportCentral")) return false;
		if(!isColumnExists("ShopGroup", "AllowSupplierImportShop")) return false;
		if(!isColumnExists("ShopGroup", "AllowReceiverImportShop")) return false;
		if(!isColumnExists("ShopGroup", "AllowProducerImportShop")) return false;
		if(!isColumnExists("ShopGroup", "AllowOrdinaryClientImportShop")) return false;
		if(!isColumnExists("ShopGroup", "AllowShopInChainImportShop")) return false;
		if(!isColumnExists("ShopGroup", "IsCentralStore")) return false;
		// These two guards match the two columns updateDatabaseToVersion adds. A database that
		// matches everything else but lacks them fails here; once the update has added both, this
		// point is passed and checking moves on to ShopCategoryValues.
		if(!isColumnExists("ShopGroup", "CreateVatRateChangeDocument")) return false;
		if(!isColumnExists("ShopGroup", "VatRateChangeDate")) return false;
		
		// Only the two columns ShopId and CategoryValueId are required here; any other columns the
		// table may have are not inspected.
		if(!isTableExists("ShopCategoryValues")) return false;
		if(!isColumnExists("ShopCategoryValues", "ShopId")) return false;
		if(!isColumnExists("ShopCategoryValues", "CategoryValueId")) return false;
		
		if(!isTableExists("CustomerCategory")) return false;
		if(!isColumnExists("CustomerCategory", "CategoryId")) return false;
		if(!isColumnExists("CustomerCategory", "Name")) return false;
		if(!isColumnExists("CustomerCategory", "ExternalId")) return false;
		if(!isColumnExists("CustomerCategory", "Creation")) return false;
		if(!isColumnExists("CustomerCategory", "LastUpdate")) return false;
		
		if(!isTableExists("CustomerCategoryValue")) return false;
		if(!isColumnExists("CustomerCategoryValue", "CategoryValueId")) return false;
		if(!isColumnExists("CustomerCategoryValue", "ParentCategoryValueId")) return false;
		if(!isColumnExists("CustomerCategoryValue", "NodeType")) return false;
		if(!isColumnExists("CustomerCategoryValue", "CategoryId")) return false;
		if(!isColumnExists("CustomerCategoryValue", "Name")) return false;
		if(!isColumnExists("CustomerCategoryValue", "ExternalId")) return false;
		if(!isColumnExists("CustomerCategoryValue", "Position")) return false;
		
		if(!isTableExists("CustomerCategoryValues")) return false;
		if(!isColumnExists("CustomerCategoryValues", "CustomerId")) return false;
		if(!isColumnExists("CustomerCategoryValues", "CategoryValueId")) return false;
		
		// Barcode has no Creation or LastUpdate guard, unlike most tables here, so its absence of
		// those columns would not fail the check.
		if(!isTableExists("Barcode")) return false;
		if(!isColumnExists("Barcode", "Code")) return false;
		if(!isColumnExists("Barcode", "ProductId")) return false;
		if(!isColumnExists("Barcode", "IsDefault")) return false;
		if(!isColumnExists("Barcode", "Multiplier")) return false;
		if(!isColumnExists("Barcode", "ProductName")) return false;
		if(!isColumnExists("Barcode", "PriceLevel")) return false;
		
		if(!isTableExists("BarcodeFormat")) return false;
		if(!isColumnExists("BarcodeFormat", "BarcodeFormatId")) return false;
		if(!isColumnExists("BarcodeFormat", "IsActive")) return false;
		if(!isColumnExists("BarcodeFormat", "Name")) return false;
		if(!isColumnExists("BarcodeFormat", "Prefix")) return false;
		if(!isColumnExists("BarcodeFormat", "NumberLength")) return false;
		if(!isColumnExists("BarcodeFormat", "PluGroupIdentifier")) return false;
		if(!isColumnExists("BarcodeFormat", "PriceVerifier")) return false;
		if(!isColumnExists("BarcodeFormat", "WeighedInterpretation")) return false;
		if(!isColumnExists("BarcodeFormat", "WeighedPrecision")) return false;
		if(!isColumnExists("BarcodeFormat", "ExternalId")) return false;
		if(!isColumnExists("BarcodeFormat", "Creation")) return false;
		if(!isColumnExists("BarcodeFormat", "LastUpdate")) return false;
		
		if(!isTableExists("Category")) return false;
		if(!isColumnExists("Category", "CategoryId")) return false;
		if(!isColumnExists("Category", "Name")) return false;
		if(!isColumnExists("Category", "ExternalId")) return false;
		if(!isColumnExists("Category", "Creation")) return false;
		if(!isColumnExists("Category", "LastUpdate")) return false;
		
		if(!isTableExists("CategoryValue")) return false;
		if(!isColumnExists("CategoryValue", "CategoryValueId")) return false;
		if(!isColumnExists("CategoryValue", "ParentCategoryValueId")) return false;
		if(!isColumnExists("CategoryValue", "NodeType")) return false;
		if(!isColumnExists("CategoryValue", "CategoryId")) return false;
		if(!isColumnExists("CategoryValue", "Name")) return false;
		if(!isColumnExists("CategoryValue", "ExternalId")) return false;
		if(!isColumnExists("CategoryValue", "NodeValue")) return false;
		if(!isColumnExists("CategoryValue", "Position")) return false;
		
		// Config is checked by its ParamGroup, ParamName, Ordinal, ParamValue and LastUpdate
		// columns; OperatorConfig and ProfileConfig later repeat the same set plus their owner id
		// column.
		if(!isTableExists("Config")) return false;
		if(!isColumnExists("Config", "ParamGroup")) return false;
		if(!isColumnExists("Config", "ParamName")) return false;
		if(!isColumnExists("Config", "Ordinal")) return false;
		if(!isColumnExists("Config", "ParamValue")) return false;
		if(!isColumnExists("Config", "LastUpdate")) return false;
		
		if(!isTableExists("Currency")) return false;
		if(!isColumnExists("Currency", "CurrencyId")) return false;
		if(!isColumnExists("Currency", "IsActive")) return false;
		if(!isColumnExists("Currency", "Name")) return false;
		if(!isColumnExists("Currency", "Code")) return false;
		if(!isColumnExists("Currency", "Rate")) return false;
		if(!isColumnExists("Currency", "IsPayoutAllowed")) return false;
		if(!isColumnExists("Currency", "IsDefault")) return false;
		if(!isColumnExists("Currency", "ExternalId")) return false;
		if(!isColumnExists("Currency", "Creation")) return false;
		if(!isColumnExists("Currency", "LastUpdate")) return false;
		
		// Customer has the longest column list after ShopGroup, and its index guard sits in the
		// middle, so a missing CustomerLastUpdateInx ends the method before the Receiver and
		// Supplier columns below it are looked at.
		if(!isTableExists("Customer")) return false;
		if(!isColumnExists("Customer", "CustomerId")) return false;
		if(!isColumnExists("Customer", "LevelNumber")) return false;
		if(!isColumnExists("Customer", "IsActive")) return false;
		if(!isColumnExists("Customer", "Name")) return false;
		if(!isColumnExists("Customer", "ShortName")) return false;
		if(!isColumnExists("Customer", "Town")) return false;
		if(!isColumnExists("Customer", "PostalCode")) return false;
		if(!isColumnExists("Customer", "Street")) return false;
		if(!isColumnExists("Customer", "House")) return false;
		if(!isColumnExists("Customer", "BankName")) return false;
		if(!isColumnExists("Customer", "BankAccount")) return false;
		if(!isColumnExists("Customer", "Nip")) return false;
		if(!isColumnExists("Customer", "Phone")) return false;
		if(!isColumnExists("Customer", "Email")) return false;
		if(!isColumnExists("Customer", "Externalid")) return false;
		if(!isColumnExists("Customer", "Customer")) return false;
		if(!isColumnExists("Customer", "Producer")) return false;
		if(!isColumnExists("Customer", "Supplier")) return false;
		if(!isColumnExists("Customer", "Receiver")) return false;
		if(!isColumnExists("Customer", "Creation")) return false;
		if(!isColumnExists("Customer", "LastUpdate")) return false;
		if(!isColumnExists("Customer", "Shop")) return false;
		if(!isColumnExists("Customer", "ProdArtCount")) return false;
		if(!isColumnExists("Customer", "Code")) return false;
		if(!isColumnExists("Customer", "LoyaltyPoints")) return false;
		if(!isColumnExists("Customer", "Rebate")) return false;
		if(!isColumnExists("Customer", "BirthDate")) return false;
		if(!isColumnExists("Customer", "Desc1")) return false;
		if(!isColumnExists("Customer", "LastUpdateKk20Synch")) return false;
		// An index rather than a column is required here; the name is passed to isIndexExists
		// together with the Customer table, so matching rules for index names are whatever that
		// helper applies.
		if(!isIndexExists("Customer", "CustomerLastUpdateInx")) return false;
		if(!isColumnExists("Customer", "ReceiverRebate")) return false;
		if(!isColumnExists("Customer", "SupplierRebate")) return false;
		if(!isColumnExists("Customer", "ReceiverPaymentFormId")) return false;
		if(!isColumnExists("Customer", "SupplierPaymentFormId")) return false;
		if(!isColumnExists("Customer", "ReceiverPaymentTime")) return false;
		if(!isColumnExists("Customer", "SupplierPaymentTime")) return false;
		if(!isColumnExists("Customer", "ReceiverMaxPaymentTimeLimit")) return false;
		if(!isColumnExists("Customer", "ReceiverMaxTradeCredit")) return false;
		if(!isColumnExists("Customer", "ReceiverDefaultTradeLevel")) return false;
		if(!isColumnExists("Customer", "SupplierDeliveryTime")) return false;
		if(!isColumnExists("Customer", "SupplierFullBlockade")) return false;
		if(!isColumnExists("Customer", "SupplierBuyPriceOnInvoice")) return false;
		if(!isColumnExists("Customer", "SupplierBuyValueOnInvoice")) return false;
		if(!isColumnExists("Customer", "SupplierComputeVatInAnyVatRate")) return false;
		
		if(!isTableExists("CustomerCard")) return false;
		if(!isColumnExists("CustomerCard", "CustomerCardId")) return false;
		if(!isColumnExists("CustomerCard", "IsActive")) return false;
		if(!isColumnExists("CustomerCard", "CustomerId")) return false;
		if(!isColumnExists("CustomerCard", "CardCode")) return false;
		if(!isColumnExists("CustomerCard", "IsSuspended")) return false;
		if(!isColumnExists("CustomerCard", "ValidFrom")) return false;
		if(!isColumnExists("CustomerCard", "ValidUntil")) return false;
		
		if(!isTableExists("Supplier")) return false;
		if(!isColumnExists("Supplier", "CustomerId")) return false;
		if(!isColumnExists("Supplier", "ProductId")) return false;
		if(!isColumnExists("Supplier", "IsActive")) return false;
		if(!isColumnExists("Supplier", "LastUpdate")) return false;
		if(!isColumnExists("Supplier", "Creation")) return false;
		
		if(!isTableExists("DiscountLevel")) return false;
		if(!isColumnExists("DiscountLevel", "LevelNumber")) return false;
		if(!isColumnExists("DiscountLevel", "DiscountRate")) return false;
		if(!isColumnExists("DiscountLevel", "IsActive")) return false;
		if(!isColumnExists("DiscountLevel", "Creation")) return false;
		if(!isColumnExists("DiscountLevel", "LastUpdate")) return false;
		
		// LastUpdate here is a table name, checked for UpdateName and UpdateTime, separate from
		// the LastUpdate column required on many other tables.
		if(!isTableExists("LastUpdate")) return false;
		if(!isColumnExists("LastUpdate", "UpdateName")) return false;
		if(!isColumnExists("LastUpdate", "UpdateTime")) return false;
		
		if(!isTableExists("LastUpdateNotes")) return false;
		if(!isColumnExists("LastUpdateNotes", "UpdateName")) return false;
		if(!isColumnExists("LastUpdateNotes", "UpdateValue")) return false;
		
		// Operator mixes both kinds of guard: most require a column, while some lines below return
		// false when a column is present.
		if(!isTableExists("Operator")) return false;
		if(!isColumnExists("Operator", "OperatorId")) return false;
		if(!isColumnExists("Operator", "ProfileId")) return false;
		// This and the guards on Number, CashLimit, IsOffLine, PrepaidUser and PrepaidPassword are
		// absence checks: if any of those six columns exists, the database is not at this version.
		// updateDatabaseToVersion does not touch Operator, so it does not remove any of them.
		if(isColumnExists("Operator", "PosId")) return false;
		if(!isColumnExists("Operator", "IsActive")) return false;
		if(isColumnExists("Operator", "Number")) return false;
		if(!isColumnExists("Operator", "FirstName")) return false;
		if(!isColumnExists("Operator", "FamilyName")) return false;
		if(!isColumnExists("Operator", "Description")) return false;
		if(!isColumnExists("Operator", "IdCardCode")) return false;
		if(!isColumnExists("Operator", "ExternalId")) return false;
		if(isColumnExists("Operator", "CashLimit")) return false;
		if(!isColumnExists("Operator", "Password")) return false;
		if(!isColumnExists("Operator", "LoginName")) return false;
		if(isColumnExists("Operator", "IsOffLine")) return false;
		if(isColumnExists("Operator", "PrepaidUser")) return false;
		if(isColumnExists("Operator", "PrepaidPassword")) return false;
		if(!isColumnExists("Operator", "Creation")) return false;
		if(!isColumnExists("Operator", "LastUpdate")) return false;
		if(!isColumnExists("Operator", "OperatorType")) return false;
		if(!isColumnExists("Operator", "CashierNumber")) return false;
		if(!isColumnExists("Operator", "Locale")) return false;
		
		if(!isTableExists("OperatorShops")) return false;
		if(!isColumnExists("OperatorShops", "OperatorId")) return false;
		if(!isColumnExists("OperatorShops", "ShopId")) return false;
		if(!isColumnExists("OperatorShops", "IsActive")) return false;
		if(!isColumnExists("OperatorShops", "Creation")) return false;
		if(!isColumnExists("OperatorShops", "LastUpdate")) return false;
		
		if(!isTableExists("OperatorConfig")) return false;
		if(!isColumnExists("OperatorConfig", "OperatorId")) return false;
		if(!isColumnExists("OperatorConfig", "ParamGroup")) return false;
		if(!isColumnExists("OperatorConfig", "ParamName")) return false;
		if(!isColumnExists("OperatorConfig", "Ordinal")) return false;
		if(!isColumnExists("OperatorConfig", "ParamValue")) return false;
		if(!isColumnExists("OperatorConfig", "LastUpdate")) return false;
		
		if(!isTableExists("OperatorProfile")) return false;
		if(!isColumnExists("OperatorProfile", "ProfileId")) return false;
		// Another absence check: an OperatorProfile table that still has a Type column fails here,
		// while PaymentForm below is required to have a Type column.
		if(isColumnExists("OperatorProfile", "Type")) return false;
		if(!isColumnExists("OperatorProfile", "IsActive")) return false;
		if(!isColumnExists("OperatorProfile", "Name")) return false;
		if(!isColumnExists("OperatorProfile", "Creation")) return false;
		if(!isColumnExists("OperatorProfile", "LastUpdate")) return false;
		
		if(!isTableExists("PaymentForm")) return false;
		if(!isColumnExists("PaymentForm", "PaymentFormId")) return false;
		if(!isColumnExists("PaymentForm", "IsActive")) return false;
		if(!isColumnExists("PaymentForm", "Name")) return false;
		if(!isColumnExists("PaymentForm", "Type")) return false;
		if(!isColumnExists("PaymentForm", "CardPaymentService")) return false;
		if(!isColumnExists("PaymentForm", "IsChangeAllowed")) return false;
		if(!isColumnExists("PaymentForm", "ExternalId")) return false;
		if(!isColumnExists("PaymentForm", "Creation")) return false;
		if(!isColumnExists("PaymentForm", "LastUpdate")) return false;
		
		// Product combines plain presence guards with engine-dependent ones further down, so the
		// same Product table can pass on one engine and fail on another.
		if(!isTableExists("Product")) return false;
		if(!isColumnExists("Product", "ProductId")) return false;
		if(!isColumnExists("Product", "IsActive")) return false;
		if(!isColumnExists("Product", "GroupId")) return false;
		if(!isColumnExists("Product", "UnitNameId")) return false;
		if(!isColumnExists("Product", "PackageId")) return false;
		if(!isColumnExists("Product", "VatRateId")) return false;
		if(!isColumnExists("Product", "Name")) return false;
		if(!isColumnExists("Product", "AbbrevName")) return false;
		if(!isColumnExists("Product", "Price1")) return false;
		if(!isColumnExists("Product", "Price2")) return false;
		if(!isColumnExists("Product", "Price3")) return false;
		if(!isColumnExists("Product", "Price4")) return false;
		if(!isColumnExists("Product", "Price5")) return false;
		if(!isColumnExists("Product", "ProductType")) return false;
		if(!isColumnExists("Product", "QuantityRequired")) return false;
		if(!isColumnExists("Product", "WeightRequired")) return false;
		if(!isColumnExists("Product", "Pkwiu")) return false;
		if(!isColumnExists("Product", "PriceModifyLevel")) return false;
		if(!isColumnExists("Product", "IsExisable")) return false;
		if(!isColumnExists("Product", "AdditionalFiscalPrinter")) return false;
		if(!isColumnExists("Product", "KitchenPrinterNumber")) return false;
		if(!isColumnExists("Product", "ExternalId")) return false;
		if(!isColumnExists("Product", "Tara")) return false;
		if(!isColumnExists("Product", "CustomerAge")) return false;
		if(!isColumnExists("Product", "MarginDifferenceType")) return false;
		if(!isColumnExists("Product", "SellPriceDifferenceType")) return false;
		if(!isColumnExists("Product", "BuyPriceDifferenceType")) return false;
		if(!isColumnExists("Product", "Creation")) return false;
		if(!isColumnExists("Product", "LastUpdate")) return false;
		if(!isColumnExists("Product", "Desc1")) return false;
		if(!isColumnExists("Product", "Desc2")) return false;
		if(!isColumnExists("Product", "Desc3")) return false;
		if(!isColumnExists("Product", "Desc4")) return false;
		if(!isColumnExists("Product", "CKU")) return false;
		if(!isColumnExists("Product", "LotControl")) return false;
		if(!isColumnExists("Product", "SerialNumberRequired")) return false;
		// Applies only when the engine is not MS SQL Server: there a column named Index must be
		// absent. On MS SQL Server this guard is skipped, so an Index column there does not affect
		// the result.
		if(locDbRes.getEngineType() != ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
			if(isColumnExists("Product", "Index")) return false;
		}
		// Idx is required on every engine, unlike the Index column above whose absence is enforced
		// only off MS SQL Server.
		if(!isColumnExists("Product", "Idx")) return false;
		if(!isColumnExists("Product", "IndexAdd")) return false;
		if(!isColumnExists("Product", "ProdUcerId")) return false;
		// ArtId is required only off MS SQL Server; on MS SQL Server its presence or absence is
		// not tested at all.
		if(locDbRes.getEngineType() != ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
			if(!isColumnExists("Product", "ArtId")) return false;
		}
		// On MS SQL Server a ProductArt table must not exist. Worked through both cases: on MS SQL
		// Server the Index and ArtId guards are skipped and ProductArt must be absent; on any
		// other engine Index must be absent, ArtId present, and ProductArt is not checked.
		if(locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
			if(isTableExists("ProductArt")) return false;
		}
		if(!isColumnExists("Product", "CategoryGroupId")) return false;
		if(!isColumnExists("Product", "ArticleType")) return false;
		if(!isColumnExists("Product", "ProdArtCount")) return false;
		if(!isColumnExists("Product", "PriceMin")) return false;
		if(!isColumnExists("Product", "IsBox")) return false;
		if(!isColumnExists("Product", "FormulaTemplateId")) return false;
		if(!isColumnExists("Product", "LastUpdateKk20Synch")) return false;
		// An index guard closes the Product checks, so a Product table with every column but
		// without ProductLastUpdateInx still fails.
		if(!isIndexExists("Product", "ProductLastUpdateInx")) return false;
		
		// Absence check on a whole table: a database still holding ShopGroupProduct is not at this
		// version, whatever else it contains.
		if(isTableExists("ShopGroupProduct")) return false;
		
		if(!isTableExists("ProductCategoryValue")) return false;
		if(!isColumnExists("ProductCategoryValue", "ProductId")) return false;
		if(!isColumnExists("ProductCategoryValue", "CategoryValueId")) return false;
		// The index name is written in lower case, unlike the mixed-case Customer and Product
		// index names above; it is passed exactly as written to isIndexExists.
		if(!isIndexExists("ProductCategoryValue", "productcategoryvalue_productid_inx")) return false;
		
		if(!isTableExists("ProductGroup")) return false;
		if(!isColumnExists("ProductGroup", "GroupId")) return false;
		if(!isColumnExists("ProductGroup", "IsActive")) return false;
		if(!isColumnExists("ProductGroup", "Name")) return false;
		if(!isColumnExists("ProductGroup", "GroupType")) return false;
		if(!isColumnExists("ProductGroup", "GroupLevel")) return false;
		if(!isColumnExists("ProductGroup", "CustomerAge")) return false;
		if(!isColumnExists("ProductGroup", "QuantityRequired")) return false;
		if(!isColumnExists("ProductGroup", "WeightRequired")) return false;
		if(!isColumnExists("ProductGroup", "ExternalId")) return false;
		if(!isColumnExists("ProductGroup", "Creation")) return false;
		if(!isColumnExists("ProductGroup", "LastUpdate")) return false;
		
		// ProductGroupTree needs only its two id columns, GroupId and ChildGroupId.
		if(!isTableExists("ProductGroupTree")) return false;
		if(!isColumnExists("ProductGroupTree", "GroupId")) return false;
		if(!isColumnExists("ProductGroupTree", "ChildGroupId")) return false;
		
		if(!isTableExists("ProductImages")) return false;
		if(!isColumnExists("ProductImages", "ImageId")) return false;
		if(!isColumnExists("ProductImages", "Type")) return false;
		if(!isColumnExists("ProductImages", "Image")) return false;
		if(!isColumnExists("ProductImages", "RelationId")) return false;
		if(!isColumnExists("ProductImages", "RelationType")) return false;
		if(!isColumnExists("ProductImages", "ExternalId")) return false;
		
		if(!isTableExists("ProfileConfig")) return false;
		if(!isColumnExists("ProfileConfig", "ProfileId")) return false;
		if(!isColumnExists("ProfileConfig", "ParamGroup")) return false;
		if(!isColumnExists("ProfileConfig", "ParamName")) return false;
		if(!isColumnExists("ProfileConfig", "Ordinal")) return false;
		if(!isColumnExists("ProfileConfig", "ParamValue")) return false;
		if(!isColumnExists("ProfileConfig", "LastUpdate")) return false;
		
		// StructureVersion is tested only for its Version and Status columns; no row contents are
		// read, so the stored version value plays no part in this answer.
		if(!isTableExists("StructureVersion")) return false;
		if(!isColumnExists("StructureVersion", "Version")) return false;
		if(!isColumnExists("StructureVersion", "Status")) return false;
		
		if(!isTableExists("UnitName")) return false;
		if(!isColumnExists("UnitName", "UnitNameId")) return false;
		if(!isColumnExists("UnitName", "IsActive")) return false;
		if(!isColumnExists("UnitName", "Name")) return false;
		if(!isColumnExists("UnitName", "Precission")) return false;
		if(!isColumnExists("UnitName", "ExternalId")) return false;
		if(!isColumnExists("UnitName", "Creation")) return false;
		if(!isColumnExists("UnitName", "LastUpdate")) return false;
		
		if(!isTableExists("VatRate")) return false;
		if(!isColumnExists("VatRate", "VatRateId")) return false;
		if(!isColumnExists("VatRate", "IsActive")) return false;
		if(!isColumnExists("VatRate", "Value")) return false;
		if(!isColumnExists("VatRate", "ExternalId")) return false;
		if(!isColumnExists("VatRate", "Creation")) return false;
		if(!isColumnExists("VatRate", "LastUpdate")) return false;
		
		// Each mapping table requires a ShopId column plus one shop-side and one central id
		// column; nothing checks that these refer to existing Shop, Product or Customer rows.
		if(!isTableExists("NewProductsMapping")) return false;
		if(!isColumnExists("NewProductsMapping", "ShopId")) return false;
		if(!isColumnExists("NewProductsMapping", "ShopProductId")) return false;
		if(!isColumnExists("NewProductsMapping", "CentralProductId")) return false;
		
		if(!isTableExists("NewCustomersMapping")) return false;
		if(!isColumnExists("NewCustomersMapping", "ShopId")) return false;
		if(!isColumnExists("NewCustomersMapping", "ShopCustomerId")) return false;
		if(!isColumnExists("NewCustomersMapping", "CentralCustomerId")) return false;

		// Contract and its three link tables repeat the Tariff pattern; ContractProducts differs
		// in having a single Price column and no IsActive guard.
		if(!isTableExists("Contract")) return false;
		if(!isColumnExists("Contract", "ContractId")) return false;
		if(!isColumnExists("Contract", "CustomerId")) return false;
		if(!isColumnExists("Contract", "Name")) return false;
		if(!isColumnExists("Contract", "IsActive")) return false;
		if(!isColumnExists("Contract", "ContractType")) return false;
		if(!isColumnExists("Contract", "ContractStart")) return false;
		if(!isColumnExists("Contract", "ContractEnd")) return false;
		if(!isColumnExists("Contract", "Priority")) return false;
		if(!isColumnExists("Contract", "Desc1")) return false;
		if(!isColumnExists("Contract", "Desc2")) return false;
		if(!isColumnExists("Contract", "Desc3")) return false;
		if(!isColumnExists("Contract", "Desc4")) return false;
		if(!isColumnExists("Contract", "Creation")) return false;
		if(!isColumnExists("Contract", "LastUpdate")) return false;
		
		if(!isTableExists("ContractProducts")) return false;
		if(!isColumnExists("ContractProducts", "ProductId")) return false;
		if(!isColumnExists("ContractProducts", "ContractId")) return false;
		if(!isColumnExists("ContractProducts", "Price")) return false;
		if(!isColumnExists("ContractProducts", "Creation")) return false;
		if(!isColumnExists("ContractProducts", "LastUpdate")) return false;
		
		if(!isTableExists("ContractShopGroups")) return false;
		if(!isColumnExists("ContractShopGroups", "GroupId")) return false;
		if(!isColumnExists("ContractShopGroups", "ContractId")) return false;
		if(!isColumnExists("ContractShopGroups", "IsActive")) return false;
		if(!isColumnExists("ContractShopGroups", "Creation")) return false;
		if(!isColumnExists("ContractShopGroups", "LastUpdate")) return false;
		
		if(!isTableExists("ContractShops")) return false;
		if(!isColumnExists("ContractShops", "ShopId")) return false;
		if(!isColumnExists("ContractShops", "ContractId")) return false;
		if(!isColumnExists("ContractShops", "IsActive")) return false;
		if(!isColumnExists("ContractShops", "Creation")) return false;
		if(!isColumnExists("ContractShops", "LastUpdate")) return false;
	
		// CategoryGroup has a BarcodeFormat column that is checked only by name; it is not tied
		// here to the BarcodeFormat table checked earlier.
		if(!isTableExists("CategoryGroup")) return false;
		if(!isColumnExists("CategoryGroup", "CategoryGroupId")) return false;
		if(!isColumnExists("CategoryGroup", "Name")) return false;
		if(!isColumnExists("CategoryGroup", "NameFormat")) return false;
		if(!isColumnExists("CategoryGroup", "BarcodeFormat")) return false;
		if(!isColumnExists("CategoryGroup", "ExternalId")) return false;
		if(!isColumnExists("CategoryGroup", "IsActive")) return false;
		if(!isColumnExists("CategoryGroup", "MainCategory")) return false;
		if(!isColumnExists("CategoryGroup", "Creation")) return false;
		if(!isColumnExists("CategoryGroup", "LastUpdate")) return false;
	
		if(!isTableExists("CategoryGroupValues")) return false;
		if(!isColumnExists("CategoryGroupValues", "CategoryGroupId")) return false;
		if(!isColumnExists("CategoryGroupValues", "CategoryId")) return false;
		if(!isColumnExists("CategoryGroupValues", "Position")) return false;
	
		if(!isTableExists("ProductState")) return false;
		if(!isColumnExists("ProductState", "ShopId")) return false;
		if(!isColumnExists("ProductState", "ProductId")) return false;
		if(!isColumnExists("ProductState", "State")) return false;
		if(!isColumnExists("ProductState", "StateDate")) return false;
		if(!isColumnExists("ProductState", "LastUpdate")) return false;

		// Only names are tested: no guard looks at column types, nullability or keys, so the
		// earlier pass on Product.FormulaTemplateId says nothing about how it relates to this
		// table.
		if(!isTableExists("FormulaTemplate")) return false;
		if(!isColumnExists("FormulaTemplate", "FormulaTemplateId")) return false;
		if(!isColumnExists("FormulaTemplate", "Name")) return false;
		if(!isColumnExists("FormulaTemplate", "IsActive")) return false;
		if(!isColumnExists("FormulaTemplate", "FormulaTemplateType")) return false;
		if(!isColumnExists("FormulaTemplate", "LastUpdate")) return false;
		if(!isColumnExists("FormulaTemplate", "Creation")) return false;

		if(!isTableExists("FormulaTemplateProducts")) return false;
		if(!isColumnExists("FormulaTemplateProducts", "FormulaTemplateId")) return false;
		if(!isColumnExists("FormulaTemplateProducts", "ProductId")) return false;
		if(!isColumnExists("FormulaTemplateProducts", "IsActive")) return false;
		if(!isColumnExists("FormulaTemplateProducts", "LastUpdate")) return false;
		if(!isColumnExists("FormulaTemplateProducts", "Creation")) return false;
		if(!isColumnExists("FormulaTemplateProducts", "AdditionCount")) return false;
		if(!isColumnExists("FormulaTemplateProducts", "SubstractionCount")) return false;

		// ShopImport requires both ImportDate and ExportDate along with Version and Description;
		// each is a separate early-return guard like the rest.
		if(!isTableExists("ShopImport")) return false;
		if(!isColumnExists("ShopImport", "ImportId")) return false;
		if(!isColumnExists("ShopImport", "ShopId")) return false;
		if(!isColumnExists("ShopImport", "ImportType")) return false;
		if(!isColumnExists("ShopImport", "ImportDate")) return false;
		if(!isColumnExists("ShopImport", "ExportDate")) return false;
		if(!isColumnExists("ShopImport", "Version")) return false;
		if(!isColumnExists("ShopImport", "Description")) return false;
		if(!isColumnExists("ShopImport", "LastUpdate")) return false;
		if(!isColumnExists("ShopImport", "Creation")) return false;

		// ShopOrder is the last table checked, so a database missing only ShopOrder columns runs
		// every earlier query before failing.
		if(!isTableExists("ShopOrder")) return false;
		if(!isColumnExists("ShopOrder", "OrderId")) return false;
		if(!isColumnExists("ShopOrder", "ShopId")) return false;
		if(!isColumnExists("ShopOrder", "OrderType")) return false;
		if(!isColumnExists("ShopOrder", "StartDate")) return false;
		if(!isColumnExists("ShopOrder", "EndDate")) return false;
		if(!isColumnExists("ShopOrder", "OrderDate")) return false;
		if(!isColumnExists("ShopOrder", "SentStatus")) return false;
		if(!isColumnExists("ShopOrder", "ReceiveStatus")) return false;
		if(!isColumnExists("ShopOrder", "Description")) return false;
		if(!isColumnExists("ShopOrder", "Creation")) return false;
		if(!isColumnExists("ShopOrder", "LastUpdate")) return false;
		// Reached only when every presence guard found its name and every absence guard found
		// nothing.
		return true;
	}

	/**
	 * Adds the two ShopGroup columns this version introduces and nothing else. Each addition is
	 * guarded by its own existence check, so running the method on a database that already has
	 * both columns issues no changes. A failure on the first column throws before the second is
	 * attempted.
	 */
	@Override
	public void updateDatabaseToVersion() throws DbUpdateException {
		//Dodanie kolumny CreateVatRateChangeDocument
		if(!isColumnExists("ShopGroup", "CreateVatRateChangeDocument")) {
			// The try covers only the helper call, so the existence check above is not wrapped and
			// anything it throws passes through unchanged.
			try {
				// The arguments after the column name are passed to the inherited addBoolColumn
				// unchanged; their effect on the new column is set by that helper.
				addBoolColumn("ShopGroup", "CreateVatRateChangeDocument", false, "Y");
			}
			catch(ESqlDbException e) {
				// Rethrows as DbUpdateException with the original ESqlDbException as its cause, so
				// callers handle a single exception type while the SQL detail stays available; the
				// throw also skips the VatRateChangeDate step.
				throw new DbUpdateException("Błąd przy dodawaniu kolumny CreateVatRateChangeDocument do tabeli ShopGroup", e);
			}			
		}

		//Dodanie kolumny VatRateChangeDate
		if(!isColumnExists("ShopGroup", "VatRateChangeDate")) {
			try {
				// Like the boolean column above, the extra arguments go unchanged to the inherited
				// addDateColumn helper, which decides how they shape the new column.
				addDateColumn("ShopGroup", "VatRateChangeDate", false, "");
			}
			catch(ESqlDbException e) {
				// Same wrapping as for the first column: the ESqlDbException becomes the cause,
				// and the message names the column and table so the failing step can be told apart
				// from the first.
				throw new DbUpdateException("Błąd przy dodawaniu kolumny VatRateChangeDate do tabeli ShopGroup", e);
			}							
		}
	}
}
