package pl.com.galnolix.kk20db.updates;

import java.util.ArrayList;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;

/**
 * Package-private, so only code in the updates package can refer to it; it declares no fields and
 * works entirely through ADbVersion's state and helpers, such as locDbRes and the existence
 * probes.
 */
class DbVersion_2_0_070_1 extends ADbVersion {

	/**
	 * Hands all three arguments to ADbVersion unchanged; this step keeps no state of its own, so
	 * both the check and the update read the database through the inherited resource.
	 */
	DbVersion_2_0_070_1(ISqlDbResource sqlDbResource, IEventJournal eventJournal, String logFileName){
		super(sqlDbResource,eventJournal,logFileName);
	}

	/**
	 * Reports a fixed label that never depends on the database; the compatibility check below is
	 * what decides whether a schema actually matches it.
	 */
	@Override
	public String getVersion() {
		return "2.0.070.1";
	}

	@Override
	public String getDescription() {
		return "";
	}

	/**
	 * Returns true only if every probe passes, run strictly in order, and returns false at the
	 * first one that fails, so a schema with several gaps reports only the earliest. For example,
	 * a schema lacking both Tariff.Priority and Shop.SerialNo stops at the Tariff probe and never
	 * asks about Shop. Most probes require an object to exist, some require it to be absent, and
	 * three probes around Product depend on the engine type.
	 */
	@Override
	public boolean isDatabaseCompatibleWithVersion() throws DbUpdateException {

		// Each table is probed before its columns, so a missing table returns false without any
		// column probe for it; the same pattern holds for every table below.
		if(!isTableExists("Tariff")) return false;
		if(!isColumnExists("Tariff","TariffId")) return false;
		if(!isColumnExists("Tariff","ShopGroupId")) return false;
		if(!isColumnExists("Tariff","Name")) return false;
		if(!isColumnExists("Tariff","IsActive")) return false;
		if(!isColumnExists("Tariff","TariffType")) return false;
		if(!isColumnExists("Tariff","TariffStart")) return false;
		if(!isColumnExists("Tariff","TariffEnd")) return false;
		if(!isColumnExists("Tariff","Priority")) return false;
		if(!isColumnExists("Tariff","Description")) return false;
		if(!isColumnExists("Tariff","Creation")) return false;
		if(!isColumnExists("Tariff","LastUpdate")) return false;
		// TariffProducts must hold the tariff and product ids, both price columns, IsActive and
		// the two timestamps; none of these is optional.
		if(!isTableExists("TariffProducts")) return false;
		if(!isColumnExists("TariffProducts","TariffId")) return false;
		if(!isColumnExists("TariffProducts","ProductId")) return false;
		if(!isColumnExists("TariffProducts","BuyPrice")) return false;
		if(!isColumnExists("TariffProducts","SellPrice")) return false;
		if(!isColumnExists("TariffProducts","Creation")) return false;
		if(!isColumnExists("TariffProducts","LastUpdate")) return false;
		if(!isColumnExists("TariffProducts","IsActive")) return false;
		// The two tariff link tables are checked in the same shape: the tariff id, the shop or
		// group id, IsActive and the two timestamps.
		if(!isTableExists("TariffShopGroups")) return false;
		if(!isColumnExists("TariffShopGroups","GroupId")) return false;
		if(!isColumnExists("TariffShopGroups","TariffId")) return false;
		if(!isColumnExists("TariffShopGroups","IsActive")) return false;
		if(!isColumnExists("TariffShopGroups","Creation")) return false;
		if(!isColumnExists("TariffShopGroups","LastUpdate")) return false;
		if(!isTableExists("TariffShops")) return false;
		if(!isColumnExists("TariffShops","ShopId")) return false;
		if(!isColumnExists("TariffShops","TariffId")) return false;
		if(!isColumnExists("TariffShops","IsActive")) return false;
		if(!isColumnExists("TariffShops","Creation")) return false;
		if(!isColumnExists("TariffShops","LastUpdate")) return false;
		// A Shop table lacking any one of these columns, for instance only LastUpdateKk20Synch,
		// fails the whole check even when every tariff table passed.
		if(!isTableExists("Shop")) return false;
		if(!isColumnExists("Shop","ShopId")) return false;
		if(!isColumnExists("Shop","Name")) return false;
		if(!isColumnExists("Shop","ShortName")) return false;
		if(!isColumnExists("Shop","Nip")) return false;
		if(!isColumnExists("Shop","Number")) return false;
		if(!isColumnExists("Shop","IsActive")) return false;
		if(!isColumnExists("Shop","GroupId")) return false;
		if(!isColumnExists("Shop","IdentyfikatorTowaru")) return false;
		if(!isColumnExists("Shop","IdentyfikatorKontrahenta")) return false;
		if(!isColumnExists("Shop","CzasImportuSprzedazy")) return false;
		if(!isColumnExists("Shop","CzasImportuDostaw")) return false;
		if(!isColumnExists("Shop","CzasImportuKK")) return false;
		if(!isColumnExists("Shop","CzasEksportuKK")) return false;
		if(!isColumnExists("Shop","CzasPotwEksportuKK")) return false;
		if(!isColumnExists("Shop","Creation")) return false;
		if(!isColumnExists("Shop","LastUpdate")) return false;
		if(!isColumnExists("Shop","SerialNo")) return false;
		if(!isColumnExists("Shop","CustomerId")) return false;
		if(!isColumnExists("Shop","IsCentralStore")) return false;
		if(!isColumnExists("Shop","LastUpdateKk20Synch")) return false;
		// The shop category tables are split: ShopCategory and ShopCategoryValue come here, while
		// the ShopCategoryValues link table is probed only after all of ShopGroup, so a ShopGroup
		// gap stops the method first.
		if(!isTableExists("ShopCategory")) return false;
		if(!isColumnExists("ShopCategory","CategoryId")) return false;
		if(!isColumnExists("ShopCategory","Name")) return false;
		if(!isColumnExists("ShopCategory","ExternalId")) return false;
		if(!isColumnExists("ShopCategory","Creation")) return false;
		if(!isColumnExists("ShopCategory","LastUpdate")) return false;
		// Besides its keys, ShopCategoryValue must have ParentCategoryValueId, NodeType and
		// Position; unlike CategoryValue further down, no NodeValue column is demanded here.
		if(!isTableExists("ShopCategoryValue")) return false;
		if(!isColumnExists("ShopCategoryValue","CategoryValueId")) return false;
		if(!isColumnExists("ShopCategoryValue","ParentCategoryValueId")) return false;
		if(!isColumnExists("ShopCategoryValue","NodeType")) return false;
		if(!isColumnExists("ShopCategoryValue","CategoryId")) return false;
		if(!isColumnExists("ShopCategoryValue","Name")) return false;
		if(!isColumnExists("ShopCategoryValue","ExternalId")) return false;
		if(!isColumnExists("ShopCategoryValue","Position")) return false;
		// ShopGroup has the longest list; each permission and policy column is its own probe, so
		// the work this method does grows by one helper call per column.
		if(!isTableExists("ShopGroup")) return false;
		if(!isColumnExists("ShopGroup","GroupId")) return false;
		if(!isColumnExists("ShopGroup","IsActive")) return false;
		if(!isColumnExists("ShopGroup","Name")) return false;
		if(!isColumnExists("ShopGroup","GroupType")) return false;
		if(!isColumnExists("ShopGroup","GroupLevel")) return false;
		if(!isColumnExists("ShopGroup","ExternalId")) return false;
		if(!isColumnExists("ShopGroup","Creation")) return false;
		if(!isColumnExists("ShopGroup","LastUpdate")) return false;
		if(!isColumnExists("ShopGroup","AllowSupplierAddOnShop")) return false;
		if(!isColumnExists("ShopGroup","AllowReceiverAddOnShop")) return false;
		if(!isColumnExists("ShopGroup","AllowProducerAddOnShop")) return false;
		if(!isColumnExists("ShopGroup","AllowOrdinaryClientAddOnShop")) return false;
		if(!isColumnExists("ShopGroup","AllowShopInChainAddOnShop")) return false;
		if(!isColumnExists("ShopGroup","AllowSupplierEditOnShop")) return false;
		if(!isColumnExists("ShopGroup","AllowReceiverEditOnShop")) return false;
		if(!isColumnExists("ShopGroup","AllowProducerEditOnShop")) return false;
		if(!isColumnExists("ShopGroup","AllowOrdinaryClientEditOnShop")) return false;
		if(!isColumnExists("ShopGroup","AllowShopInChainEditOnShop")) return false;
		// The add and edit flags per barcode kind come in three parallel sets, standard, own and
		// weight; a group table missing only one kind still fails.
		if(!isColumnExists("ShopGroup","AllowProductWithStandardBarcodeAddOnShop")) return false;
		if(!isColumnExists("ShopGroup","AllowProductWithOwnBarcodeAddOnShop")) return false;
		if(!isColumnExists("ShopGroup","AllowProductWithWeightBarcodeAddOnShop")) return false;
		if(!isColumnExists("ShopGroup","AllowProductWithStandardBarcodeEditOnShop")) return false;
		if(!isColumnExists("ShopGroup","AllowProductWithOwnBarcodeEditOnShop")) return false;
		if(!isColumnExists("ShopGroup","AllowProductWithWeightBarcodeEditOnShop")) return false;
		// The price-edit flags pair with a MaxPercent column for each barcode kind, separately for
		// sell and buy prices; both halves of every pair must exist.
		if(!isColumnExists("ShopGroup","AllowProductWithStandardBarcodeEditSellPriceOnShop")) return false;
		if(!isColumnExists("ShopGroup","ProductWithStandardBarcodeSellPriceMaxPercent")) return false;
		if(!isColumnExists("ShopGroup","AllowProductWithOwnBarcodeEditSellPriceOnShop")) return false;
		if(!isColumnExists("ShopGroup","ProductWithOwnBarcodeSellPriceMaxPercent")) return false;
		if(!isColumnExists("ShopGroup","AllowProductWithWeightBarcodeEditSellPriceOnShop")) return false;
		if(!isColumnExists("ShopGroup","ProductWithWeightBarcodeSellPriceMaxPercent")) return false;
		if(!isColumnExists("ShopGroup","AllowProductWithStandardBarcodeEditBuyPriceOnShop")) return false;
		if(!isColumnExists("ShopGroup","ProductWithStandardBarcodeBuyPriceMaxPercent")) return false;
		if(!isColumnExists("ShopGroup","AllowProductWithOwnBarcodeEditBuyPriceOnShop")) return false;
		if(!isColumnExists("ShopGroup","ProductWithOwnBarcodeBuyPriceMaxPercent")) return false;
		if(!isColumnExists("ShopGroup","AllowProductWithWeightBarcodeEditBuyPriceOnShop")) return false;
		if(!isColumnExists("ShopGroup","ProductWithWeightBarcodeBuyPriceMaxPercent")) return false;
		// The buy price and buy contract policies each have a MaxPercent partner, while the sell
		// price policy has none in this list.
		if(!isColumnExists("ShopGroup","PricePolicyOnShopSellPrice")) return false;
		if(!isColumnExists("ShopGroup","PricePolicyOnShopBuyPrice")) return false;
		if(!isColumnExists("ShopGroup","PricePolicyOnShopBuyPriceMaxPercent")) return false;
		if(!isColumnExists("ShopGroup","PricePolicyOnShopBuyContract")) return false;
		if(!isColumnExists("ShopGroup","PricePolicyOnShopBuyContractMaxPercent")) return false;
		// Six import mode columns are required: one per barcode kind for central import, then the
		// same three again for shop import.
		if(!isColumnExists("ShopGroup","ProductsWithStandardBarcodeCentralImportMode")) return false;
		if(!isColumnExists("ShopGroup","ProductsWithOwnBarcodeCentralImportMode")) return false;
		if(!isColumnExists("ShopGroup","ProductsWithWeightBarcodeCentralImportMode")) return false;
		if(!isColumnExists("ShopGroup","ProductsWithStandardBarcodeShopImportMode")) return false;
		if(!isColumnExists("ShopGroup","ProductsWithOwnBarcodeShopImportMode")) return false;
		if(!isColumnExists("ShopGroup","ProductsWithWeightBarcodeShopImportMode")) return false;
		// The import permission flags repeat the five customer kinds, once for central import and
		// once for shop import, giving ten probes before IsCentralStore.
		if(!isColumnExists("ShopGroup","AllowSupplierImportCentral")) return false;
		if(!isColumnExists("ShopGroup","AllowReceiverImportCentral")) return false;
		if(!isColumnExists("ShopGroup","AllowProducerImportCentral")) return false;
		if(!isColumnExists("ShopGroup","AllowOrdinaryClientImportCentral")) return false;
		if(!isColumnExists("ShopGroup","AllowShopInChainImportCentral")) return false;
		if(!isColumnExists("ShopGroup","AllowSupplierImportShop")) return false;
		if(!isColumnExists("ShopGroup","AllowReceiverImportShop")) return false;
		if(!isColumnExists("ShopGroup","AllowProducerImportShop")) return false;
		if(!isColumnExists("ShopGroup","AllowOrdinaryClientImportShop")) return false;
		if(!isColumnExists("ShopGroup","AllowShopInChainImportShop")) return false;
		if(!isColumnExists("ShopGroup","IsCentralStore")) return false;
		// Only the two id columns of ShopCategoryValues are probed; no timestamp is asked for, as
		// with CustomerCategoryValues below.
		if(!isTableExists("ShopCategoryValues")) return false;
		if(!isColumnExists("ShopCategoryValues","ShopId")) return false;
		if(!isColumnExists("ShopCategoryValues","CategoryValueId")) return false;
		// The customer category tables mirror the shop category ones, with the same column names
		// and probe order, and CustomerId in place of ShopId in the link table.
		if(!isTableExists("CustomerCategory")) return false;
		if(!isColumnExists("CustomerCategory","CategoryId")) return false;
		if(!isColumnExists("CustomerCategory","Name")) return false;
		if(!isColumnExists("CustomerCategory","ExternalId")) return false;
		if(!isColumnExists("CustomerCategory","Creation")) return false;
		if(!isColumnExists("CustomerCategory","LastUpdate")) return false;
		if(!isTableExists("CustomerCategoryValue")) return false;
		if(!isColumnExists("CustomerCategoryValue","CategoryValueId")) return false;
		if(!isColumnExists("CustomerCategoryValue","ParentCategoryValueId")) return false;
		if(!isColumnExists("CustomerCategoryValue","NodeType")) return false;
		if(!isColumnExists("CustomerCategoryValue","CategoryId")) return false;
		if(!isColumnExists("CustomerCategoryValue","Name")) return false;
		if(!isColumnExists("CustomerCategoryValue","ExternalId")) return false;
		if(!isColumnExists("CustomerCategoryValue","Position")) return false;
		if(!isTableExists("CustomerCategoryValues")) return false;
		if(!isColumnExists("CustomerCategoryValues","CustomerId")) return false;
		if(!isColumnExists("CustomerCategoryValues","CategoryValueId")) return false;
		// Barcode has no Creation or LastUpdate probe, so a Barcode table without timestamps still
		// passes here.
		if(!isTableExists("Barcode")) return false;
		if(!isColumnExists("Barcode","Code")) return false;
		if(!isColumnExists("Barcode","ProductId")) return false;
		if(!isColumnExists("Barcode","IsDefault")) return false;
		if(!isColumnExists("Barcode","Multiplier")) return false;
		if(!isColumnExists("Barcode","ProductName")) return false;
		if(!isColumnExists("Barcode","PriceLevel")) return false;
		if(!isTableExists("BarcodeFormat")) return false;
		if(!isColumnExists("BarcodeFormat","BarcodeFormatId")) return false;
		if(!isColumnExists("BarcodeFormat","IsActive")) return false;
		if(!isColumnExists("BarcodeFormat","Name")) return false;
		if(!isColumnExists("BarcodeFormat","Prefix")) return false;
		if(!isColumnExists("BarcodeFormat","NumberLength")) return false;
		if(!isColumnExists("BarcodeFormat","PluGroupIdentifier")) return false;
		if(!isColumnExists("BarcodeFormat","PriceVerifier")) return false;
		if(!isColumnExists("BarcodeFormat","WeighedInterpretation")) return false;
		if(!isColumnExists("BarcodeFormat","WeighedPrecision")) return false;
		if(!isColumnExists("BarcodeFormat","ExternalId")) return false;
		if(!isColumnExists("BarcodeFormat","Creation")) return false;
		if(!isColumnExists("BarcodeFormat","LastUpdate")) return false;
		if(!isTableExists("Category")) return false;
		if(!isColumnExists("Category","CategoryId")) return false;
		if(!isColumnExists("Category","Name")) return false;
		if(!isColumnExists("Category","ExternalId")) return false;
		if(!isColumnExists("Category","Creation")) return false;
		if(!isColumnExists("Category","LastUpdate")) return false;
		// CategoryValue additionally requires NodeValue, which neither the shop nor the customer
		// category value table is asked for.
		if(!isTableExists("CategoryValue")) return false;
		if(!isColumnExists("CategoryValue","CategoryValueId")) return false;
		if(!isColumnExists("CategoryValue","ParentCategoryValueId")) return false;
		if(!isColumnExists("CategoryValue","NodeType")) return false;
		if(!isColumnExists("CategoryValue","CategoryId")) return false;
		if(!isColumnExists("CategoryValue","Name")) return false;
		if(!isColumnExists("CategoryValue","ExternalId")) return false;
		if(!isColumnExists("CategoryValue","NodeValue")) return false;
		if(!isColumnExists("CategoryValue","Position")) return false;
		// Only the five Config columns are probed; no key or index on Config is checked.
		if(!isTableExists("Config")) return false;
		if(!isColumnExists("Config","ParamGroup")) return false;
		if(!isColumnExists("Config","ParamName")) return false;
		if(!isColumnExists("Config","Ordinal")) return false;
		if(!isColumnExists("Config","ParamValue")) return false;
		if(!isColumnExists("Config","LastUpdate")) return false;
		if(!isTableExists("Currency")) return false;
		if(!isColumnExists("Currency","CurrencyId")) return false;
		if(!isColumnExists("Currency","IsActive")) return false;
		if(!isColumnExists("Currency","Name")) return false;
		if(!isColumnExists("Currency","Code")) return false;
		if(!isColumnExists("Currency","Rate")) return false;
		if(!isColumnExists("Currency","IsPayoutAllowed")) return false;
		if(!isColumnExists("Currency","IsDefault")) return false;
		if(!isColumnExists("Currency","ExternalId")) return false;
		if(!isColumnExists("Currency","Creation")) return false;
		if(!isColumnExists("Currency","LastUpdate")) return false;
		if(!isTableExists("Customer")) return false;
		if(!isColumnExists("Customer","CustomerId")) return false;
		if(!isColumnExists("Customer","LevelNumber")) return false;
		if(!isColumnExists("Customer","IsActive")) return false;
		if(!isColumnExists("Customer","Name")) return false;
		if(!isColumnExists("Customer","ShortName")) return false;
		if(!isColumnExists("Customer","Town")) return false;
		if(!isColumnExists("Customer","PostalCode")) return false;
		if(!isColumnExists("Customer","Street")) return false;
		if(!isColumnExists("Customer","House")) return false;
		if(!isColumnExists("Customer","BankName")) return false;
		if(!isColumnExists("Customer","BankAccount")) return false;
		if(!isColumnExists("Customer","Nip")) return false;
		if(!isColumnExists("Customer","Phone")) return false;
		if(!isColumnExists("Customer","Email")) return false;
		if(!isColumnExists("Customer","Externalid")) return false;
		if(!isColumnExists("Customer","Customer")) return false;
		if(!isColumnExists("Customer","Producer")) return false;
		if(!isColumnExists("Customer","Supplier")) return false;
		if(!isColumnExists("Customer","Receiver")) return false;
		if(!isColumnExists("Customer","Creation")) return false;
		if(!isColumnExists("Customer","LastUpdate")) return false;
		if(!isColumnExists("Customer","Shop")) return false;
		if(!isColumnExists("Customer","ProdArtCount")) return false;
		if(!isColumnExists("Customer","Code")) return false;
		if(!isColumnExists("Customer","LoyaltyPoints")) return false;
		if(!isColumnExists("Customer","Rebate")) return false;
		if(!isColumnExists("Customer","BirthDate")) return false;
		if(!isColumnExists("Customer","Desc1")) return false;
		if(!isColumnExists("Customer","LastUpdateKk20Synch")) return false;
		// Customer also needs the index CustomerLastUpdateInx; a table with every column but no
		// such index still fails. Product and ProductCategoryValue get the same kind of index
		// probe below.
		if(!isIndexExists("Customer","CustomerLastUpdateInx")) return false;
		if(!isTableExists("CustomerCard")) return false;
		if(!isColumnExists("CustomerCard","CustomerCardId")) return false;
		if(!isColumnExists("CustomerCard","IsActive")) return false;
		if(!isColumnExists("CustomerCard","CustomerId")) return false;
		if(!isColumnExists("CustomerCard","CardCode")) return false;
		if(!isColumnExists("CustomerCard","IsSuspended")) return false;
		if(!isColumnExists("CustomerCard","ValidFrom")) return false;
		if(!isColumnExists("CustomerCard","ValidUntil")) return false;
		if(!isTableExists("DiscountLevel")) return false;
		if(!isColumnExists("DiscountLevel","LevelNumber")) return false;
		if(!isColumnExists("DiscountLevel","DiscountRate")) return false;
		if(!isColumnExists("DiscountLevel","IsActive")) return false;
		if(!isColumnExists("DiscountLevel","Creation")) return false;
		if(!isColumnExists("DiscountLevel","LastUpdate")) return false;
		// LastUpdate and LastUpdateNotes each need only a name column and a value column.
		if(!isTableExists("LastUpdate")) return false;
		if(!isColumnExists("LastUpdate","UpdateName")) return false;
		if(!isColumnExists("LastUpdate","UpdateTime")) return false;
		if(!isTableExists("LastUpdateNotes")) return false;
		if(!isColumnExists("LastUpdateNotes","UpdateName")) return false;
		if(!isColumnExists("LastUpdateNotes","UpdateValue")) return false;
		// Operator mixes both kinds of probe: PosId, Number, CashLimit, IsOffLine, PrepaidUser and
		// PrepaidPassword must be absent, while the rest must be present. A schema still carrying,
		// say, CashLimit returns false at that probe even though every other Operator column is in
		// place.
		if(!isTableExists("Operator")) return false;
		if(!isColumnExists("Operator","OperatorId")) return false;
		if(!isColumnExists("Operator","ProfileId")) return false;
		if(isColumnExists("Operator","PosId")) return false;
		if(!isColumnExists("Operator","IsActive")) return false;
		if(isColumnExists("Operator","Number")) return false;
		if(!isColumnExists("Operator","FirstName")) return false;
		if(!isColumnExists("Operator","FamilyName")) return false;
		if(!isColumnExists("Operator","Description")) return false;
		if(!isColumnExists("Operator","IdCardCode")) return false;
		if(!isColumnExists("Operator","ExternalId")) return false;
		if(isColumnExists("Operator","CashLimit")) return false;
		if(!isColumnExists("Operator","Password")) return false;
		if(!isColumnExists("Operator","LoginName")) return false;
		// These three are separate absence probes, so dropping only one or two of them is still
		// not enough to pass.
		if(isColumnExists("Operator","IsOffLine")) return false;
		if(isColumnExists("Operator","PrepaidUser")) return false;
		if(isColumnExists("Operator","PrepaidPassword")) return false;
		if(!isColumnExists("Operator","Creation")) return false;
		if(!isColumnExists("Operator","LastUpdate")) return false;
		if(!isColumnExists("Operator","OperatorType")) return false;
		if(!isColumnExists("Operator","CashierNumber")) return false;
		if(!isColumnExists("Operator","Locale")) return false;
		if(!isTableExists("OperatorShops")) return false;
		if(!isColumnExists("OperatorShops","OperatorId")) return false;
		if(!isColumnExists("OperatorShops","ShopId")) return false;
		if(!isColumnExists("OperatorShops","IsActive")) return false;
		if(!isColumnExists("OperatorShops","Creation")) return false;
		if(!isColumnExists("OperatorShops","LastUpdate")) return false;
		// OperatorConfig repeats the Config layout with OperatorId in front; ProfileConfig further
		// down does the same with ProfileId.
		if(!isTableExists("OperatorConfig")) return false;
		if(!isColumnExists("OperatorConfig","OperatorId")) return false;
		if(!isColumnExists("OperatorConfig","ParamGroup")) return false;
		if(!isColumnExists("OperatorConfig","ParamName")) return false;
		if(!isColumnExists("OperatorConfig","Ordinal")) return false;
		if(!isColumnExists("OperatorConfig","ParamValue")) return false;
		if(!isColumnExists("OperatorConfig","LastUpdate")) return false;
		if(!isTableExists("OperatorProfile")) return false;
		if(!isColumnExists("OperatorProfile","ProfileId")) return false;
		// OperatorProfile must not have a Type column, though PaymentForm and ProductImages below
		// must have one; each probe names its table, so one column name can be required in one
		// table and forbidden in another.
		if(isColumnExists("OperatorProfile","Type")) return false;
		if(!isColumnExists("OperatorProfile","IsActive")) return false;
		if(!isColumnExists("OperatorProfile","Name")) return false;
		if(!isColumnExists("OperatorProfile","Creation")) return false;
		if(!isColumnExists("OperatorProfile","LastUpdate")) return false;
		if(!isTableExists("PaymentForm")) return false;
		if(!isColumnExists("PaymentForm","PaymentFormId")) return false;
		if(!isColumnExists("PaymentForm","IsActive")) return false;
		if(!isColumnExists("PaymentForm","Name")) return false;
		if(!isColumnExists("PaymentForm","Type")) return false;
		if(!isColumnExists("PaymentForm","CardPaymentService")) return false;
		if(!isColumnExists("PaymentForm","IsChangeAllowed")) return false;
		if(!isColumnExists("PaymentForm","ExternalId")) return false;
		if(!isColumnExists("PaymentForm","Creation")) return false;
		if(!isColumnExists("PaymentForm","LastUpdate")) return false;
		// Product must have forty-four columns on every engine plus one index; the three
		// engine-dependent probes sit inside this list, so the engine changes which objects can
		// fail the check but not the order of the others.
		if(!isTableExists("Product")) return false;
		if(!isColumnExists("Product","ProductId")) return false;
		if(!isColumnExists("Product","IsActive")) return false;
		if(!isColumnExists("Product","GroupId")) return false;
		if(!isColumnExists("Product","UnitNameId")) return false;
		if(!isColumnExists("Product","PackageId")) return false;
		if(!isColumnExists("Product","VatRateId")) return false;
		if(!isColumnExists("Product","Name")) return false;
		if(!isColumnExists("Product","AbbrevName")) return false;
		// All five price columns must exist; a Product table with fewer price levels fails.
		if(!isColumnExists("Product","Price1")) return false;
		if(!isColumnExists("Product","Price2")) return false;
		if(!isColumnExists("Product","Price3")) return false;
		if(!isColumnExists("Product","Price4")) return false;
		if(!isColumnExists("Product","Price5")) return false;
		if(!isColumnExists("Product","ProductType")) return false;
		if(!isColumnExists("Product","QuantityRequired")) return false;
		if(!isColumnExists("Product","WeightRequired")) return false;
		if(!isColumnExists("Product","Pkwiu")) return false;
		if(!isColumnExists("Product","PriceModifyLevel")) return false;
		if(!isColumnExists("Product","IsExisable")) return false;
		if(!isColumnExists("Product","AdditionalFiscalPrinter")) return false;
		if(!isColumnExists("Product","KitchenPrinterNumber")) return false;
		if(!isColumnExists("Product","ExternalId")) return false;
		if(!isColumnExists("Product","Tara")) return false;
		if(!isColumnExists("Product","CustomerAge")) return false;
		if(!isColumnExists("Product","MarginDifferenceType")) return false;
		if(!isColumnExists("Product","SellPriceDifferenceType")) return false;
		if(!isColumnExists("Product","BuyPriceDifferenceType")) return false;
		if(!isColumnExists("Product","Creation")) return false;
		if(!isColumnExists("Product","LastUpdate")) return false;
		if(!isColumnExists("Product","Desc1")) return false;
		if(!isColumnExists("Product","Desc2")) return false;
		if(!isColumnExists("Product","Desc3")) return false;
		if(!isColumnExists("Product","Desc4")) return false;
		if(!isColumnExists("Product","CKU")) return false;
		// On engines other than MS SQL Server a column named Index must be absent; on MS SQL
		// Server this probe is skipped, so an Index column there neither passes nor fails the
		// check. Idx, probed next, is required on every engine.
		if(locDbRes.getEngineType()!=ISqlDatabase.SqlEngineType.MS_SQL_SERVER) 
			if(isColumnExists("Product","Index")) return false;
		if(!isColumnExists("Product","Idx")) return false;
		if(!isColumnExists("Product","IndexAdd")) return false;
		if(!isColumnExists("Product","ProdUcerId")) return false;
		// ArtId is required only off MS SQL Server. Example: on PostgreSQL a Product without ArtId
		// returns false here, while on MS SQL Server the same table passes this point.
		if(locDbRes.getEngineType()!=ISqlDatabase.SqlEngineType.MS_SQL_SERVER) 
			if(!isColumnExists("Product","ArtId")) return false;
		// On MS SQL Server a separate ProductArt table must not exist; on other engines its
		// presence is not looked at.
		if(locDbRes.getEngineType()==ISqlDatabase.SqlEngineType.MS_SQL_SERVER) 
			if(isTableExists("ProductArt")) return false;
		if(!isColumnExists("Product","CategoryGroupId")) return false;
		if(!isColumnExists("Product","ArticleType")) return false;
		if(!isColumnExists("Product","ProdArtCount")) return false;
		if(!isColumnExists("Product","PriceMin")) return false;
		if(!isColumnExists("Product","IsBox")) return false;
		if(!isColumnExists("Product","FormulaTemplateId")) return false;
		if(!isColumnExists("Product","LastUpdateKk20Synch")) return false;
		// The index is probed by this exact name, so an index on the same columns under another
		// name does not count.
		if(!isIndexExists("Product","ProductLastUpdateInx")) return false;
		// ShopGroupProduct must be absent on every engine; its presence fails the check no matter
		// what else matches.
		if(isTableExists("ShopGroupProduct")) return false;
		if(!isTableExists("ProductCategoryValue")) return false;
		if(!isColumnExists("ProductCategoryValue","ProductId")) return false;
		if(!isColumnExists("ProductCategoryValue","CategoryValueId")) return false;
		// The index name is given in lower case, unlike the other index names in this method, and
		// is probed exactly as written.
		if(!isIndexExists("ProductCategoryValue","productcategoryvalue_productid_inx")) return false;
		if(!isTableExists("ProductGroup")) return false;
		if(!isColumnExists("ProductGroup","GroupId")) return false;
		if(!isColumnExists("ProductGroup","IsActive")) return false;
		if(!isColumnExists("ProductGroup","Name")) return false;
		if(!isColumnExists("ProductGroup","GroupType")) return false;
		if(!isColumnExists("ProductGroup","GroupLevel")) return false;
		if(!isColumnExists("ProductGroup","CustomerAge")) return false;
		if(!isColumnExists("ProductGroup","QuantityRequired")) return false;
		if(!isColumnExists("ProductGroup","WeightRequired")) return false;
		if(!isColumnExists("ProductGroup","ExternalId")) return false;
		if(!isColumnExists("ProductGroup","Creation")) return false;
		if(!isColumnExists("ProductGroup","LastUpdate")) return false;
		// ProductGroupTree needs only the parent and child group id columns.
		if(!isTableExists("ProductGroupTree")) return false;
		if(!isColumnExists("ProductGroupTree","GroupId")) return false;
		if(!isColumnExists("ProductGroupTree","ChildGroupId")) return false;
		if(!isTableExists("ProductImages")) return false;
		if(!isColumnExists("ProductImages","ImageId")) return false;
		if(!isColumnExists("ProductImages","Type")) return false;
		if(!isColumnExists("ProductImages","Image")) return false;
		if(!isColumnExists("ProductImages","RelationId")) return false;
		if(!isColumnExists("ProductImages","RelationType")) return false;
		if(!isColumnExists("ProductImages","ExternalId")) return false;
		// ChangesPosition is probed for ChangeId, PositionChangeType, LastValue, NewValue and
		// IsLast, but not for the Position and AddInfo columns that updateDatabaseToVersion also
		// creates, so those two do not affect the result.
		if(!isTableExists("Changes")) return false;
		if(!isColumnExists("Changes","ChangeId")) return false;
		if(!isColumnExists("Changes","Id")) return false;
		if(!isColumnExists("Changes","ChangeType")) return false;
		if(!isColumnExists("Changes","OperatorId")) return false;
		if(!isColumnExists("Changes","ShopId")) return false;
		if(!isColumnExists("Changes","GroupId")) return false;
		if(!isColumnExists("Changes","Creation")) return false;
		if(!isTableExists("ChangesPosition")) return false;
		if(!isColumnExists("ChangesPosition","ChangeId")) return false;
		if(!isColumnExists("ChangesPosition","PositionChangeType")) return false;
		if(!isColumnExists("ChangesPosition","LastValue")) return false;
		if(!isColumnExists("ChangesPosition","NewValue")) return false;
		if(!isColumnExists("ChangesPosition","IsLast")) return false;
		// Each probe passes the table and constraint name that updateDatabaseToVersion uses when
		// it adds the key, so the two methods agree on which keys count as present.
		if(!isForeignKeyExists("Changes","FK_CHANGES_REFERENCE_OPERATOR")) return false;
		if(!isForeignKeyExists("Changes","FK_CHANGES_REFERENCE_SHOP")) return false;
		if(!isForeignKeyExists("Changes","FK_CHANGES_REFERENCE_SHOPGROUP")) return false;
		if(!isForeignKeyExists("ChangesPosition","FK_CHANGES_POSITION_REFERENCE_CHANGES")) return false;
		// These index names are the same ones addIndex receives in updateDatabaseToVersion, so an
		// update that completes turns these two probes from false to true.
		if(!isIndexExists("Changes","IDX_CHANGES_TYPE_CREATION_ID")) return false;
		if(!isIndexExists("ChangesPosition","IDX_CHANGES_POSITION_TYPE")) return false;
		if(!isTableExists("ProfileConfig")) return false;
		if(!isColumnExists("ProfileConfig","ProfileId")) return false;
		if(!isColumnExists("ProfileConfig","ParamGroup")) return false;
		if(!isColumnExists("ProfileConfig","ParamName")) return false;
		if(!isColumnExists("ProfileConfig","Ordinal")) return false;
		if(!isColumnExists("ProfileConfig","ParamValue")) return false;
		if(!isColumnExists("ProfileConfig","LastUpdate")) return false;
		if(!isTableExists("StructureVersion")) return false;
		if(!isColumnExists("StructureVersion","Version")) return false;
		if(!isColumnExists("StructureVersion","Status")) return false;
		if(!isTableExists("UnitName")) return false;
		if(!isColumnExists("UnitName","UnitNameId")) return false;
		if(!isColumnExists("UnitName","IsActive")) return false;
		if(!isColumnExists("UnitName","Name")) return false;
		if(!isColumnExists("UnitName","Precission")) return false;
		if(!isColumnExists("UnitName","ExternalId")) return false;
		if(!isColumnExists("UnitName","Creation")) return false;
		if(!isColumnExists("UnitName","LastUpdate")) return false;
		if(!isTableExists("VatRate")) return false;
		if(!isColumnExists("VatRate","VatRateId")) return false;
		if(!isColumnExists("VatRate","IsActive")) return false;
		if(!isColumnExists("VatRate","Value")) return false;
		if(!isColumnExists("VatRate","ExternalId")) return false;
		if(!isColumnExists("VatRate","Creation")) return false;
		if(!isColumnExists("VatRate","LastUpdate")) return false;
		// The two mapping tables each need a ShopId plus a shop-side and a central id column.
		if(!isTableExists("NewProductsMapping")) return false;
		if(!isColumnExists("NewProductsMapping","ShopId")) return false;
		if(!isColumnExists("NewProductsMapping","ShopProductId")) return false;
		if(!isColumnExists("NewProductsMapping","CentralProductId")) return false;
		if(!isTableExists("NewCustomersMapping")) return false;
		if(!isColumnExists("NewCustomersMapping","ShopId")) return false;
		if(!isColumnExists("NewCustomersMapping","ShopCustomerId")) return false;
		if(!isColumnExists("NewCustomersMapping","CentralCustomerId")) return false;
		// Contract and its three link tables follow the Tariff layout with ContractId in place of
		// TariffId, except that Contract has Desc1 to Desc4 instead of Description and
		// ContractProducts has one Price column and no IsActive probe.
		if(!isTableExists("Contract")) return false;
		if(!isColumnExists("Contract","ContractId")) return false;
		if(!isColumnExists("Contract","CustomerId")) return false;
		if(!isColumnExists("Contract","Name")) return false;
		if(!isColumnExists("Contract","IsActive")) return false;
		if(!isColumnExists("Contract","ContractType")) return false;
		if(!isColumnExists("Contract","ContractStart")) return false;
		if(!isColumnExists("Contract","ContractEnd")) return false;
		if(!isColumnExists("Contract","Priority")) return false;
		if(!isColumnExists("Contract","Desc1")) return false;
		if(!isColumnExists("Contract","Desc2")) return false;
		if(!isColumnExists("Contract","Desc3")) return false;
		if(!isColumnExists("Contract","Desc4")) return false;
		if(!isColumnExists("Contract","Creation")) return false;
		if(!isColumnExists("Contract","LastUpdate")) return false;
		if(!isTableExists("ContractProducts")) return false;
		if(!isColumnExists("ContractProducts","ProductId")) return false;
		if(!isColumnExists("ContractProducts","ContractId")) return false;
		if(!isColumnExists("ContractProducts","Price")) return false;
		if(!isColumnExists("ContractProducts","Creation")) return false;
		if(!isColumnExists("ContractProducts","LastUpdate")) return false;
		if(!isTableExists("ContractShopGroups")) return false;
		if(!isColumnExists("ContractShopGroups","GroupId")) return false;
		if(!isColumnExists("ContractShopGroups","ContractId")) return false;
		if(!isColumnExists("ContractShopGroups","IsActive")) return false;
		if(!isColumnExists("ContractShopGroups","Creation")) return false;
		if(!isColumnExists("ContractShopGroups","LastUpdate")) return false;
		if(!isTableExists("ContractShops")) return false;
		if(!isColumnExists("ContractShops","ShopId")) return false;
		if(!isColumnExists("ContractShops","ContractId")) return false;
		if(!isColumnExists("ContractShops","IsActive")) return false;
		if(!isColumnExists("ContractShops","Creation")) return false;
		if(!isColumnExists("ContractShops","LastUpdate")) return false;
		// CategoryGroup needs both NameFormat and BarcodeFormat columns; CategoryGroupValues,
		// next, has a Position column but no timestamps.
		if(!isTableExists("CategoryGroup")) return false;
		if(!isColumnExists("CategoryGroup","CategoryGroupId")) return false;
		if(!isColumnExists("CategoryGroup","Name")) return false;
		if(!isColumnExists("CategoryGroup","NameFormat")) return false;
		if(!isColumnExists("CategoryGroup","BarcodeFormat")) return false;
		if(!isColumnExists("CategoryGroup","ExternalId")) return false;
		if(!isColumnExists("CategoryGroup","IsActive")) return false;
		if(!isColumnExists("CategoryGroup","MainCategory")) return false;
		if(!isColumnExists("CategoryGroup","Creation")) return false;
		if(!isColumnExists("CategoryGroup","LastUpdate")) return false;
		if(!isTableExists("CategoryGroupValues")) return false;
		if(!isColumnExists("CategoryGroupValues","CategoryGroupId")) return false;
		if(!isColumnExists("CategoryGroupValues","CategoryId")) return false;
		if(!isColumnExists("CategoryGroupValues","Position")) return false;
		// ProductState has no Creation probe; StateDate and LastUpdate are its two date columns
		// here.
		if(!isTableExists("ProductState")) return false;
		if(!isColumnExists("ProductState","ShopId")) return false;
		if(!isColumnExists("ProductState","ProductId")) return false;
		if(!isColumnExists("ProductState","State")) return false;
		if(!isColumnExists("ProductState","StateDate")) return false;
		if(!isColumnExists("ProductState","LastUpdate")) return false;
		if(!isTableExists("FormulaTemplate")) return false;
		if(!isColumnExists("FormulaTemplate","FormulaTemplateId")) return false;
		if(!isColumnExists("FormulaTemplate","Name")) return false;
		if(!isColumnExists("FormulaTemplate","IsActive")) return false;
		if(!isColumnExists("FormulaTemplate","FormulaTemplateType")) return false;
		if(!isColumnExists("FormulaTemplate","LastUpdate")) return false;
		if(!isColumnExists("FormulaTemplate","Creation")) return false;
		// FormulaTemplateProducts is the last table probed, and it alone needs AdditionCount and
		// SubstractionCount.
		if(!isTableExists("FormulaTemplateProducts")) return false;
		if(!isColumnExists("FormulaTemplateProducts","FormulaTemplateId")) return false;
		if(!isColumnExists("FormulaTemplateProducts","ProductId")) return false;
		if(!isColumnExists("FormulaTemplateProducts","IsActive")) return false;
		if(!isColumnExists("FormulaTemplateProducts","LastUpdate")) return false;
		if(!isColumnExists("FormulaTemplateProducts","Creation")) return false;
		if(!isColumnExists("FormulaTemplateProducts","AdditionCount")) return false;
		if(!isColumnExists("FormulaTemplateProducts","SubstractionCount")) return false;
		// Reached only when no probe above returned false, present or absent as each one required.
		return true;
	}

	/**
	 * Creates only the Changes-related objects; nothing else the compatibility check requires is
	 * made here, so a database missing, for instance, the Tariff table still fails that check
	 * afterwards. The order matters: each foreign key needs its table to exist, and the key from
	 * ChangesPosition to Changes needs both tables. Every step is guarded by the same probe the
	 * check uses, so objects already present are skipped and a rerun after a failure resumes at
	 * the first missing one.
	 */
	@Override
	public void updateDatabaseToVersion() throws DbUpdateException {
		// Created only when absent, so rerunning after a failure further down does not try to
		// create the table again.
		if(!isTableExists("Changes")){
			// The statement is built by appending fragments that each start with a space. If the
			// engine is neither MS SQL Server nor PostgreSQL, neither branch runs and no statement
			// is sent.
			String SQL="";
			// On MS SQL Server ChangeId is an identity column, so the database assigns its values;
			// the other id columns are numeric(9).
			if(locDbRes.getEngineType()==ISqlDatabase.SqlEngineType.MS_SQL_SERVER){
				SQL+= " create table Changes (";
				SQL+= " ChangeId            numeric(9)                 identity,";
				SQL+= " Id                  numeric(9)                 not null,";
				SQL+= " ChangeType          integer                    not null,";
				SQL+= " ShopId              numeric(9)                 null,";
				SQL+= " GroupId             numeric(9)                 null,";
				SQL+= " OperatorId          numeric(9)                 null,";
				SQL+= " Creation            timestamp                  null,";
				// The primary key on ChangeId has the same constraint name on both engines.
				SQL+= " constraint PK_PRODUCT_CHANGES primary key (ChangeId)";
				SQL+= " )";
				SQL+= " ";
				// The DDL goes to TSqlDbNamedFactory.write with an empty list and fixed remaining
				// arguments; an ESqlDbException is printed and wrapped in a DbUpdateException
				// naming the table, which stops the method before any foreign key is tried.
				try{
					TSqlDbNamedFactory.write(locDbRes,SQL, new ArrayList<>(),"", false);
				}catch(ESqlDbException e){
					e.printStackTrace();
					throw new DbUpdateException(	 "Błąd podczas tworzenia tabeli: Changes",e);
				}
			}
			// On PostgreSQL ChangeId is a serial column, an integer fed from a sequence, so its
			// values are assigned by the database; the other id columns are plain integer and the
			// statement ends with a semicolon.
			if(locDbRes.getEngineType()==ISqlDatabase.SqlEngineType.POSTGRESQL){
				SQL+= " create table Changes (";
				SQL+= " ChangeId            serial unique,";
				SQL+= " Id                  integer                    not null,";
				SQL+= " ChangeType          integer                    not null,";
				SQL+= " ShopId              integer                    null,";
				SQL+= " GroupId             integer                    null,";
				SQL+= " OperatorId          integer                    null,";
				SQL+= " Creation            timestamp                  null,";
				SQL+= " constraint PK_PRODUCT_CHANGES primary key (ChangeId)";
				SQL+= " )";
				SQL+= " ;";
				// A failure here is reported the same way as on MS SQL Server, with the original
				// exception kept as the cause.
				try{
					TSqlDbNamedFactory.write(locDbRes,SQL, new ArrayList<>(),"", false);
				}catch(ESqlDbException e){
					e.printStackTrace();
					throw new DbUpdateException("Błąd podczas tworzenia tabeli: Changes",e);
				}
			}
		}
		// Created after Changes but before any foreign key is added, since its key to Changes is
		// added further down.
		if(!isTableExists("ChangesPosition")){
			String SQL="";
			// ChangeId is numeric(9), the same type as Changes.ChangeId on this engine; LastValue,
			// NewValue and AddInfo hold at most 120 characters each.
			if(locDbRes.getEngineType()==ISqlDatabase.SqlEngineType.MS_SQL_SERVER){
				SQL+= " create table ChangesPosition (";
				SQL+= " ChangeId            numeric(9)                        not null,";
				SQL+= " Position            integer                           not null,";
				SQL+= " PositionChangeType  integer                           not null,";
				SQL+= " LastValue           varchar(120)                      null,";
				SQL+= " NewValue            varchar(120)                      null,";
				SQL+= " AddInfo             varchar(120)                      null,";
				SQL+= " IsLast              integer                           not null,";
				// The key spans ChangeId, PositionChangeType and Position, so one change may own
				// many rows but not two with the same type and position. For example, (5, 1, 0)
				// and (5, 1, 1) can coexist, while a second (5, 1, 0) is rejected.
				SQL+= " constraint PK_CHANGES_POSITION primary key (ChangeId,PositionChangeType,Position)";
				SQL+= " )";
				SQL+= " ";
				try{
					TSqlDbNamedFactory.write(locDbRes,SQL, new ArrayList<>(),"", false);
				}catch(ESqlDbException e){
					e.printStackTrace();
					throw new DbUpdateException("Błąd podczas tworzenia tabeli: ChangesPosition",e);
				}
			}
			// The PostgreSQL form declares ChangeId as integer, the same type the serial column in
			// Changes produces.
			if(locDbRes.getEngineType()==ISqlDatabase.SqlEngineType.POSTGRESQL){
				SQL+= " create table ChangesPosition (";
				SQL+= " ChangeId                  integer                    not null,";
				SQL+= " Position            integer                           not null,";
				SQL+= " PositionChangeType        integer                    not null,";
				SQL+= " LastValue                 varchar(120)               null,";
				SQL+= " NewValue                  varchar(120)               null,";
				SQL+= " AddInfo                   varchar(120)               null,";
				SQL+= " IsLast                    integer                    not null,";
				SQL+= " constraint PK_CHANGES_POSITION primary key (ChangeId,PositionChangeType,Position)";
				SQL+= " )";
				SQL+= " ;";
				try{
					TSqlDbNamedFactory.write(locDbRes,SQL, new ArrayList<>(),"", false);
				}catch(ESqlDbException e){
					e.printStackTrace();
					throw new DbUpdateException("Błąd podczas tworzenia tabeli: ChangesPosition",e);
				}
			}
		}
		// OperatorId is nullable in both table definitions, so a Changes row with no operator
		// still satisfies this key.
		if(!isForeignKeyExists("Changes","FK_CHANGES_REFERENCE_OPERATOR")){
			try{
				// addForeignKey gets the table, its column list, the constraint name and the
				// referenced table; the referenced columns are not named in this call.
				addForeignKey("Changes",new String[]{"OperatorId"},"FK_CHANGES_REFERENCE_OPERATOR","Operator");
			}catch(ESqlDbException e){
				// Each key failure prints the stack trace and is wrapped with a message naming the
				// constraint; the guards let a later run skip the keys that already exist.
				e.printStackTrace();
				throw new DbUpdateException("Błąd podczas dodawania klucza obcego: FK_CHANGES_REFERENCE_OPERATOR",e);
			}
		}
		// ShopId is also nullable, so only non-null values have to match a Shop row.
		if(!isForeignKeyExists("Changes","FK_CHANGES_REFERENCE_SHOP")){
			try{
				addForeignKey("Changes",new String[]{"ShopId"},"FK_CHANGES_REFERENCE_SHOP","Shop");
			}catch(ESqlDbException e){
				e.printStackTrace();
				throw new DbUpdateException("Błąd podczas dodawania klucza obcego: FK_CHANGES_REFERENCE_SHOP",e);
			}
		}
		// GroupId in Changes is tied to ShopGroup, the same table whose GroupId the Shop table
		// carries.
		if(!isForeignKeyExists("Changes","FK_CHANGES_REFERENCE_SHOPGROUP")){
			try{
				addForeignKey("Changes",new String[]{"GroupId"},"FK_CHANGES_REFERENCE_SHOPGROUP","ShopGroup");
			}catch(ESqlDbException e){
				e.printStackTrace();
				throw new DbUpdateException("Błąd podczas dodawania klucza obcego: FK_CHANGES_REFERENCE_SHOPGROUP",e);
			}
		}
		// Added last of the four keys because it needs both new tables in place.
		if(!isForeignKeyExists("ChangesPosition","FK_CHANGES_POSITION_REFERENCE_CHANGES")){
			try{
				addForeignKey("ChangesPosition",new String[]{"ChangeId"},"FK_CHANGES_POSITION_REFERENCE_CHANGES","Changes");
			}catch(ESqlDbException e){
				e.printStackTrace();
				throw new DbUpdateException("Błąd podczas dodawania klucza obcego: FK_CHANGES_POSITION_REFERENCE_CHANGES",e);
			}
		}
		// The composite index has ChangeType as its leading column, so it serves lookups that
		// filter by ChangeType and then by Creation. The compatibility check requires this same
		// name.
		if(!isIndexExists("Changes","IDX_CHANGES_TYPE_CREATION_ID")){
			try{
				addIndex("Changes",new String[]{"ChangeType","Creation","Id"},"IDX_CHANGES_TYPE_CREATION_ID");
			}catch(ESqlDbException e){
				e.printStackTrace();
				throw new DbUpdateException("Błąd podczas dodawania indeksu: IDX_CHANGES_TYPE_CREATION_ID",e);
			}
		}
		// PositionChangeType gets its own index because it is not the leading column of the
		// ChangesPosition primary key, so lookups by type alone cannot use that key's order.
		if(!isIndexExists("ChangesPosition","IDX_CHANGES_POSITION_TYPE")){
			try{
				addIndex("ChangesPosition",new String[]{"PositionChangeType"},"IDX_CHANGES_POSITION_TYPE");
			}catch(ESqlDbException e){
				e.printStackTrace();
				throw new DbUpdateException("Błąd podczas dodawania indeksu: IDX_CHANGES_POSITION_TYPE",e);
			}
		}
	}
}
