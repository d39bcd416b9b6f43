package pl.com.galnolix.kk20db.updates;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;

/**
 * Dodanie tabel CategoryGroup, CategoryGroupValues
 * 
 */
class DbVersion_2_0_025_0 extends ADbVersion {

	DbVersion_2_0_025_0(ISqlDbResource locDbRes, IEventJournal log, String databaseName) {
		super(locDbRes, log, databaseName);
	}

	@Override
	public String getVersion() {
		// Version label this step brings the schema to.
		return "2.0.025.0";
	}

	@Override
	public String getDescription() {
		// This step has no description text.
		return "";
	}

	/**
	 * Reports whether the schema already matches this version, so the updater can tell whether the
	 * change is in place. It checks every table and column the schema should have at this version,
	 * not only the two tables this step adds. It returns false at the first mismatch. Most checks
	 * require a table or column to exist. A few require one to be absent: Operator.PosId,
	 * Operator.Number, Operator.CashLimit, Operator.IsOffLine, Operator.PrepaidUser,
	 * Operator.PrepaidPassword, OperatorProfile.Type and the ShopGroupProduct table. Product.Index
	 * must also be absent, but that is only checked on engines other than SQL Server. If a later
	 * step adds back one of these columns, this check will fail for that database.
	 */
	@Override
	public boolean isDatabaseCompatibleWithVersion() throws DbUpdateException {
		// Tariff table exists
		if (!isTableExists("Tariff"))
			return false;

		// TariffId field ok
		if (!isColumnExists("Tariff", "TariffId"))
			return false;

		// ShopGroupId field ok
		if (!isColumnExists("Tariff", "ShopGroupId"))
			return false;

		// Name field ok
		if (!isColumnExists("Tariff", "Name"))
			return false;

		// IsActive field ok
		if (!isColumnExists("Tariff", "IsActive"))
			return false;

		// TariffType field ok
		if (!isColumnExists("Tariff", "TariffType"))
			return false;

		// TariffStart field ok
		if (!isColumnExists("Tariff", "TariffStart"))
			return false;

		// TariffEnd field ok
		if (!isColumnExists("Tariff", "TariffEnd"))
			return false;

		// Priority field ok
		if (!isColumnExists("Tariff", "Priority"))
			return false;

		// Description field ok
		if (!isColumnExists("Tariff", "Description"))
			return false;

		// Creation field ok
		if (!isColumnExists("Tariff", "Creation"))
			return false;

		// LastUpdate field ok
		if (!isColumnExists("Tariff", "LastUpdate"))
			return false;

		// TariffProducts table exists
		if (!isTableExists("TariffProducts"))
			return false;

		// TariffId field ok
		if (!isColumnExists("TariffProducts", "TariffId"))
			return false;

		// ProductId field ok
		if (!isColumnExists("TariffProducts", "ProductId"))
			return false;

		// BuyPrice field ok
		if (!isColumnExists("TariffProducts", "BuyPrice"))
			return false;

		// SellPrice field ok
		if (!isColumnExists("TariffProducts", "SellPrice"))
			return false;

		// Creation field ok
		if (!isColumnExists("TariffProducts", "Creation"))
			return false;

		// LastUpdate field ok
		if (!isColumnExists("TariffProducts", "LastUpdate"))
			return false;

		// Shop table exists
		if (!isTableExists("Shop"))
			return false;

		// ShopId field ok
		if (!isColumnExists("Shop", "ShopId"))
			return false;

		// Name field ok
		if (!isColumnExists("Shop", "Name"))
			return false;

		// ShortName field ok
		if (!isColumnExists("Shop", "ShortName"))
			return false;

		// Nip field ok
		if (!isColumnExists("Shop", "Nip"))
			return false;

		// Number field ok
		if (!isColumnExists("Shop", "Number"))
			return false;

		// IsActive field ok
		if (!isColumnExists("Shop", "IsActive"))
			return false;

		// GroupId field ok
		if (!isColumnExists("Shop", "GroupId"))
			return false;

		// IdentyfikatorTowaru field ok
		if (!isColumnExists("Shop", "IdentyfikatorTowaru"))
			return false;

		// IdentyfikatorKontrahenta field ok
		if (!isColumnExists("Shop", "IdentyfikatorKontrahenta"))
			return false;

		// CzasImportuSprzedazy field ok
		if (!isColumnExists("Shop", "CzasImportuSprzedazy"))
			return false;

		// CzasImportuDostaw field ok
		if (!isColumnExists("Shop", "CzasImportuDostaw"))
			return false;

		// CzasImportuKK field ok
		if (!isColumnExists("Shop", "CzasImportuKK"))
			return false;

		// CzasEksportuKK field ok
		if (!isColumnExists("Shop", "CzasEksportuKK"))
			return false;

		// CzasPotwEksportuKK field ok
		if (!isColumnExists("Shop", "CzasPotwEksportuKK"))
			return false;

		// Creation field ok
		if (!isColumnExists("Shop", "Creation"))
			return false;

		// LastUpdate field ok
		if (!isColumnExists("Shop", "LastUpdate"))
			return false;

		// ShopCategory table exists
		if (!isTableExists("ShopCategory"))
			return false;

		// CategoryId field ok
		if (!isColumnExists("ShopCategory", "CategoryId"))
			return false;

		// Name field ok
		if (!isColumnExists("ShopCategory", "Name"))
			return false;

		// ExternalId field ok
		if (!isColumnExists("ShopCategory", "ExternalId"))
			return false;
		
		// Creation field ok
		if (!isColumnExists("ShopCategory", "Creation"))
			return false;

		// LastUpdate field ok
		if (!isColumnExists("ShopCategory", "LastUpdate"))
			return false;

		// ShopCategoryValue table exists
		if (!isTableExists("ShopCategoryValue"))
			return false;

		// CategoryValueId field ok
		if (!isColumnExists("ShopCategoryValue", "CategoryValueId"))
			return false;

		// ParentCategoryValueId field ok
		if (!isColumnExists("ShopCategoryValue", "ParentCategoryValueId"))
			return false;

		// NodeType field ok
		if (!isColumnExists("ShopCategoryValue", "NodeType"))
			return false;

		// CategoryId field ok
		if (!isColumnExists("ShopCategoryValue", "CategoryId"))
			return false;

		// Name field ok
		if (!isColumnExists("ShopCategoryValue", "Name"))
			return false;

		// ExternalId field ok
		if (!isColumnExists("ShopCategoryValue", "ExternalId"))
			return false;

		// ShopGroup table exists
		if (!isTableExists("ShopGroup"))
			return false;

		// GroupId field ok
		if (!isColumnExists("ShopGroup", "GroupId"))
			return false;

		// IsActive field ok
		if (!isColumnExists("ShopGroup", "IsActive"))
			return false;

		// Name field ok
		if (!isColumnExists("ShopGroup", "Name"))
			return false;

		// GroupType field ok
		if (!isColumnExists("ShopGroup", "GroupType"))
			return false;

		// GroupLevel field ok
		if (!isColumnExists("ShopGroup", "GroupLevel"))
			return false;

		// ExternalId field ok
		if (!isColumnExists("ShopGroup", "ExternalId"))
			return false;

		// Creation field ok
		if (!isColumnExists("ShopGroup", "Creation"))
			return false;

		// LastUpdate field ok
		if (!isColumnExists("ShopGroup", "LastUpdate"))
			return false;

		// ShopCategoryValues table exists
		if (!isTableExists("ShopCategoryValues"))
			return false;

		// ShopId field ok
		if (!isColumnExists("ShopCategoryValues", "ShopId"))
			return false;

		// CategoryValueId field ok
		if (!isColumnExists("ShopCategoryValues", "CategoryValueId"))
			return false;

		// CustomerCategory table exists
		if (!isTableExists("CustomerCategory"))
			return false;

		// CategoryId field ok
		if (!isColumnExists("CustomerCategory", "CategoryId"))
			return false;

		// Name field ok
		if (!isColumnExists("CustomerCategory", "Name"))
			return false;

		// ExternalId field ok
		if (!isColumnExists("CustomerCategory", "ExternalId"))
			return false;
		
		// Creation field ok
		if (!isColumnExists("CustomerCategory", "Creation"))
			return false;

		// LastUpdate field ok
		if (!isColumnExists("CustomerCategory", "LastUpdate"))
			return false;

		// CustomerCategoryValue table exists
		if (!isTableExists("CustomerCategoryValue"))
			return false;

		// CategoryValueId field ok
		if (!isColumnExists("CustomerCategoryValue", "CategoryValueId"))
			return false;

		// ParentCategoryValueId field ok
		if (!isColumnExists("CustomerCategoryValue", "ParentCategoryValueId"))
			return false;

		// NodeType field ok
		if (!isColumnExists("CustomerCategoryValue", "NodeType"))
			return false;

		// CategoryId field ok
		if (!isColumnExists("CustomerCategoryValue", "CategoryId"))
			return false;

		// Name field ok
		if (!isColumnExists("CustomerCategoryValue", "Name"))
			return false;

		// ExternalId field ok
		if (!isColumnExists("CustomerCategoryValue", "ExternalId"))
			return false;

		// CustomerCategoryValues table exists
		if (!isTableExists("CustomerCategoryValues"))
			return false;

		// CustomerId field ok
		if (!isColumnExists("CustomerCategoryValues", "CustomerId"))
			return false;

		// CategoryValueId field ok
		if (!isColumnExists("CustomerCategoryValues", "CategoryValueId"))
			return false;

		// Barcode table exists
		if (!isTableExists("Barcode"))
			return false;

		// Code field ok
		if (!isColumnExists("Barcode", "Code"))
			return false;

		// ProductId field ok
		if (!isColumnExists("Barcode", "ProductId"))
			return false;

		// IsDefault field ok
		if (!isColumnExists("Barcode", "IsDefault"))
			return false;

		// Multiplier field ok
		if (!isColumnExists("Barcode", "Multiplier"))
			return false;

		// ProductName field ok
		if (!isColumnExists("Barcode", "ProductName"))
			return false;

		// PriceLevel field ok
		if (!isColumnExists("Barcode", "PriceLevel"))
			return false;

		// BarcodeFormat table exists
		if (!isTableExists("BarcodeFormat"))
			return false;

		// BarcodeFormatId field ok
		if (!isColumnExists("BarcodeFormat", "BarcodeFormatId"))
			return false;

		// IsActive field ok
		if (!isColumnExists("BarcodeFormat", "IsActive"))
			return false;

		// Name field ok
		if (!isColumnExists("BarcodeFormat", "Name"))
			return false;

		// Prefix field ok
		if (!isColumnExists("BarcodeFormat", "Prefix"))
			return false;

		// NumberLength field ok
		if (!isColumnExists("BarcodeFormat", "NumberLength"))
			return false;

		// PluGroupIdentifier field ok
		if (!isColumnExists("BarcodeFormat", "PluGroupIdentifier"))
			return false;

		// PriceVerifier field ok
		if (!isColumnExists("BarcodeFormat", "PriceVerifier"))
			return false;

		// WeighedInterpretation field ok
		if (!isColumnExists("BarcodeFormat", "WeighedInterpretation"))
			return false;

		// WeighedPrecision field ok
		if (!isColumnExists("BarcodeFormat", "WeighedPrecision"))
			return false;

		// ExternalId field ok
		if (!isColumnExists("BarcodeFormat", "ExternalId"))
			return false;

		// Creation field ok
		if (!isColumnExists("BarcodeFormat", "Creation"))
			return false;

		// LastUpdate field ok
		if (!isColumnExists("BarcodeFormat", "LastUpdate"))
			return false;

		// Category table exists
		if (!isTableExists("Category"))
			return false;

		// CategoryId field ok
		if (!isColumnExists("Category", "CategoryId"))
			return false;

		// Name field ok
		if (!isColumnExists("Category", "Name"))
			return false;

		// ExternalId field ok
		if (!isColumnExists("Category", "ExternalId"))
			return false;
		
		// Creation field ok
		if (!isColumnExists("Category", "Creation"))
			return false;

		// LastUpdate field ok
		if (!isColumnExists("Category", "LastUpdate"))
			return false;

		// CategoryValue table exists
		if (!isTableExists("CategoryValue"))
			return false;

		// CategoryValueId field ok
		if (!isColumnExists("CategoryValue", "CategoryValueId"))
			return false;

		// ParentCategoryValueId field ok
		if (!isColumnExists("CategoryValue", "ParentCategoryValueId"))
			return false;

		// NodeType field ok
		if (!isColumnExists("CategoryValue", "NodeType"))
			return false;

		// CategoryId field ok
		if (!isColumnExists("CategoryValue", "CategoryId"))
			return false;

		// Name field ok
		if (!isColumnExists("CategoryValue", "Name"))
			return false;

		// ExternalId field ok
		if (!isColumnExists("CategoryValue", "ExternalId"))
			return false;

		// Config table exists
		if (!isTableExists("Config"))
			return false;

		// ParamGroup field ok
		if (!isColumnExists("Config", "ParamGroup"))
			return false;

		// ParamName field ok
		if (!isColumnExists("Config", "ParamName"))
			return false;

		// Ordinal field ok
		if (!isColumnExists("Config", "Ordinal"))
			return false;

		// ParamValue field ok
		if (!isColumnExists("Config", "ParamValue"))
			return false;

		// LastUpdate field ok
		if (!isColumnExists("Config", "LastUpdate"))
			return false;

		// Currency table exists
		if (!isTableExists("Currency"))
			return false;

		// CurrencyId field ok
		if (!isColumnExists("Currency", "CurrencyId"))
			return false;

		// IsActive field ok
		if (!isColumnExists("Currency", "IsActive"))
			return false;

		// Name field ok
		if (!isColumnExists("Currency", "Name"))
			return false;

		// Code field ok
		if (!isColumnExists("Currency", "Code"))
			return false;

		// Rate field ok
		if (!isColumnExists("Currency", "Rate"))
			return false;

		// IsPayoutAllowed field ok
		if (!isColumnExists("Currency", "IsPayoutAllowed"))
			return false;

		// IsDefault field ok
		if (!isColumnExists("Currency", "IsDefault"))
			return false;

		// ExternalId field ok
		if (!isColumnExists("Currency", "ExternalId"))
			return false;
		
		// Creation field ok
		if (!isColumnExists("Currency", "Creation"))
			return false;

		// LastUpdate field ok
		if (!isColumnExists("Currency", "LastUpdate"))
			return false;

		// Customer table exists
		if (!isTableExists("Customer"))
			return false;

		// CustomerId field ok
		if (!isColumnExists("Customer", "CustomerId"))
			return false;

		// LevelNumber field ok
		if (!isColumnExists("Customer", "LevelNumber"))
			return false;

		// IsActive field ok
		if (!isColumnExists("Customer", "IsActive"))
			return false;

		// Name field ok
		if (!isColumnExists("Customer", "Name"))
			return false;

		// ShortName field ok
		if (!isColumnExists("Customer", "ShortName"))
			return false;

		// Town field ok
		if (!isColumnExists("Customer", "Town"))
			return false;

		// PostalCode field ok
		if (!isColumnExists("Customer", "PostalCode"))
			return false;

		// Street field ok
		if (!isColumnExists("Customer", "Street"))
			return false;

		// House field ok
		if (!isColumnExists("Customer", "House"))
			return false;

		// BankName field ok
		if (!isColumnExists("Customer", "BankName"))
			return false;

		// BankAccount field ok
		if (!isColumnExists("Customer", "BankAccount"))
			return false;

		// Nip field ok
		if (!isColumnExists("Customer", "Nip"))
			return false;

		// Phone field ok
		if (!isColumnExists("Customer", "Phone"))
			return false;

		// Email field ok
		if (!isColumnExists("Customer", "Email"))
			return false;

		// Externalid field ok
		if (!isColumnExists("Customer", "Externalid"))
			return false;

		// Customer field ok
		if (!isColumnExists("Customer", "Customer"))
			return false;

		// Producer field ok
		if (!isColumnExists("Customer", "Producer"))
			return false;

		// Supplier field ok
		if (!isColumnExists("Customer", "Supplier"))
			return false;

		// Receiver field ok
		if (!isColumnExists("Customer", "Receiver"))
			return false;

		// Creation field ok
		if (!isColumnExists("Customer", "Creation"))
			return false;

		// LastUpdate field ok
		if (!isColumnExists("Customer", "LastUpdate"))
			return false;

		// CustomerCard table exists
		if (!isTableExists("CustomerCard"))
			return false;

		// CustomerCardId field ok
		if (!isColumnExists("CustomerCard", "CustomerCardId"))
			return false;

		// IsActive field ok
		if (!isColumnExists("CustomerCard", "IsActive"))
			return false;

		// CustomerId field ok
		if (!isColumnExists("CustomerCard", "CustomerId"))
			return false;

		// CardCode field ok
		if (!isColumnExists("CustomerCard", "CardCode"))
			return false;

		// IsSuspended field ok
		if (!isColumnExists("CustomerCard", "IsSuspended"))
			return false;

		// ValidFrom field ok
		if (!isColumnExists("CustomerCard", "ValidFrom"))
			return false;

		// ValidUntil field ok
		if (!isColumnExists("CustomerCard", "ValidUntil"))
			return false;

		// DiscountLevel table exists
		if (!isTableExists("DiscountLevel"))
			return false;

		// LevelNumber field ok
		if (!isColumnExists("DiscountLevel", "LevelNumber"))
			return false;

		// DiscountRate field ok
		if (!isColumnExists("DiscountLevel", "DiscountRate"))
			return false;
		
		// IsActive field ok
		if (!isColumnExists("DiscountLevel", "IsActive"))
			return false;
		
		// Creation field ok
		if (!isColumnExists("DiscountLevel", "Creation"))
			return false;
		
		// LastUpdate field ok
		if (!isColumnExists("DiscountLevel", "LastUpdate"))
			return false;
		
		// LastUpdate table exists
		if (!isTableExists("LastUpdate"))
			return false;

		// UpdateName field ok
		if (!isColumnExists("LastUpdate", "UpdateName"))
			return false;

		// UpdateTime field ok
		if (!isColumnExists("LastUpdate", "UpdateTime"))
			return false;

		// LastUpdateNotes table exists
		if (!isTableExists("LastUpdateNotes"))
			return false;

		// UpdateName field ok
		if (!isColumnExists("LastUpdateNotes", "UpdateName"))
			return false;

		// UpdateValue field ok
		if (!isColumnExists("LastUpdateNotes", "UpdateValue"))
			return false;

		// Operator table exists
		if (!isTableExists("Operator"))
			return false;

		// OperatorId field ok
		if (!isColumnExists("Operator", "OperatorId"))
			return false;

		// ProfileId field ok
		if (!isColumnExists("Operator", "ProfileId"))
			return false;

		// PosId field ok
		if (isColumnExists("Operator", "PosId"))
			return false;

		// IsActive field ok
		if (!isColumnExists("Operator", "IsActive"))
			return false;

		// Number field ok
		if (isColumnExists("Operator", "Number"))
			return false;

		// FirstName field ok
		if (!isColumnExists("Operator", "FirstName"))
			return false;

		// FamilyName field ok
		if (!isColumnExists("Operator", "FamilyName"))
			return false;

		// Description field ok
		if (!isColumnExists("Operator", "Description"))
			return false;

		// IdCardCode field ok
		if (!isColumnExists("Operator", "IdCardCode"))
			return false;

		// ExternalId field ok
		if (!isColumnExists("Operator", "ExternalId"))
			return false;

		// CashLimit field ok
		if (isColumnExists("Operator", "CashLimit"))
			return false;

		// Password field ok
		if (!isColumnExists("Operator", "Password"))
			return false;

		// LoginName field ok
		if (!isColumnExists("Operator", "LoginName"))
			return false;

		// IsOffLine field ok
		if (isColumnExists("Operator", "IsOffLine"))
			return false;

		// PrepaidUser field ok
		if (isColumnExists("Operator", "PrepaidUser"))
			return false;

		// PrepaidPassword field ok
		if (isColumnExists("Operator", "PrepaidPassword"))
			return false;

		// Creation field ok
		if (!isColumnExists("Operator", "Creation"))
			return false;
		
		// LastUpdate field ok
		if (!isColumnExists("Operator", "LastUpdate"))
			return false;
		
		// OperatorConfig table exists
		if (!isTableExists("OperatorConfig"))
			return false;

		// OperatorId field ok
		if (!isColumnExists("OperatorConfig", "OperatorId"))
			return false;

		// ParamGroup field ok
		if (!isColumnExists("OperatorConfig", "ParamGroup"))
			return false;

		// ParamName field ok
		if (!isColumnExists("OperatorConfig", "ParamName"))
			return false;

		// Ordinal field ok
		if (!isColumnExists("OperatorConfig", "Ordinal"))
			return false;

		// ParamValue field ok
		if (!isColumnExists("OperatorConfig", "ParamValue"))
			return false;

		// LastUpdate field ok
		if (!isColumnExists("OperatorConfig", "LastUpdate"))
			return false;

		// OperatorProfile table exists
		if (!isTableExists("OperatorProfile"))
			return false;

		// ProfileId field ok
		if (!isColumnExists("OperatorProfile", "ProfileId"))
			return false;

		// Type field ok
		if (isColumnExists("OperatorProfile", "Type"))
			return false;

		// IsActive field ok
		if (!isColumnExists("OperatorProfile", "IsActive"))
			return false;

		// Name field ok
		if (!isColumnExists("OperatorProfile", "Name"))
			return false;

		// Creation field ok
		if (!isColumnExists("OperatorProfile", "Creation"))
			return false;

		// LastUpdate field ok
		if (!isColumnExists("OperatorProfile", "LastUpdate"))
			return false;

		// PaymentForm table exists
		if (!isTableExists("PaymentForm"))
			return false;

		// PaymentFormId field ok
		if (!isColumnExists("PaymentForm", "PaymentFormId"))
			return false;

		// IsActive field ok
		if (!isColumnExists("PaymentForm", "IsActive"))
			return false;

		// Name field ok
		if (!isColumnExists("PaymentForm", "Name"))
			return false;

		// Type field ok
		if (!isColumnExists("PaymentForm", "Type"))
			return false;

		// CardPaymentService field ok
		if (!isColumnExists("PaymentForm", "CardPaymentService"))
			return false;

		// IsChangeAllowed field ok
		if (!isColumnExists("PaymentForm", "IsChangeAllowed"))
			return false;

		// ExternalId field ok
		if (!isColumnExists("PaymentForm", "ExternalId"))
			return false;
		
		// Creation field ok
		if (!isColumnExists("PaymentForm", "Creation"))
			return false;

		// LastUpdate field ok
		if (!isColumnExists("PaymentForm", "LastUpdate"))
			return false;

		// Product table exists
		if (!isTableExists("Product"))
			return false;

		// ProductId field ok
		if (!isColumnExists("Product", "ProductId"))
			return false;

		// IsActive field ok
		if (!isColumnExists("Product", "IsActive"))
			return false;

		// GroupId field ok
		if (!isColumnExists("Product", "GroupId"))
			return false;

		// UnitNameId field ok
		if (!isColumnExists("Product", "UnitNameId"))
			return false;

		// PackageId field ok
		if (!isColumnExists("Product", "PackageId"))
			return false;

		// VatRateId field ok
		if (!isColumnExists("Product", "VatRateId"))
			return false;

		// Name field ok
		if (!isColumnExists("Product", "Name"))
			return false;

		// AbbrevName field ok
		if (!isColumnExists("Product", "AbbrevName"))
			return false;

		// Price1 field ok
		if (!isColumnExists("Product", "Price1"))
			return false;

		// Price2 field ok
		if (!isColumnExists("Product", "Price2"))
			return false;

		// Price3 field ok
		if (!isColumnExists("Product", "Price3"))
			return false;

		// Price4 field ok
		if (!isColumnExists("Product", "Price4"))
			return false;

		// ProductType field ok
		if (!isColumnExists("Product", "ProductType"))
			return false;

		// QuantityRequired field ok
		if (!isColumnExists("Product", "QuantityRequired"))
			return false;

		// WeightRequired field ok
		if (!isColumnExists("Product", "WeightRequired"))
			return false;

		// Pkwiu field ok
		if (!isColumnExists("Product", "Pkwiu"))
			return false;

		// PriceModifyLevel field ok
		if (!isColumnExists("Product", "PriceModifyLevel"))
			return false;

		// IsExisable field ok
		if (!isColumnExists("Product", "IsExisable"))
			return false;

		// AdditionalFiscalPrinter field ok
		if (!isColumnExists("Product", "AdditionalFiscalPrinter"))
			return false;

		// KitchenPrinterNumber field ok
		if (!isColumnExists("Product", "KitchenPrinterNumber"))
			return false;

		// ExternalId field ok
		if (!isColumnExists("Product", "ExternalId"))
			return false;

		// Tara field ok
		if (!isColumnExists("Product", "Tara"))
			return false;

		// CustomerAge field ok
		if (!isColumnExists("Product", "CustomerAge"))
			return false;

		// MarginDifferenceType field ok
		if (!isColumnExists("Product", "MarginDifferenceType"))
			return false;

		// SellPriceDifferenceType field ok
		if (!isColumnExists("Product", "SellPriceDifferenceType"))
			return false;

		// BuyPriceDifferenceType field ok
		if (!isColumnExists("Product", "BuyPriceDifferenceType"))
			return false;

		// Creation field ok
		if (!isColumnExists("Product", "Creation"))
			return false;

		// LastUpdate field ok
		if (!isColumnExists("Product", "LastUpdate"))
			return false;

		// Desc1 field ok
		if (!isColumnExists("Product", "Desc1"))
			return false;

		// Desc2 field ok
		if (!isColumnExists("Product", "Desc2"))
			return false;

		// Desc3 field ok
		if (!isColumnExists("Product", "Desc3"))
			return false;

		// Desc4 field ok
		if (!isColumnExists("Product", "Desc4"))
			return false;

		// CKU field ok
		if (!isColumnExists("Product", "CKU"))
			return false;

		// Index field ok
		if (locDbRes.getEngineType() != ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
			if (isColumnExists("Product", "Index"))
				return false;

		// Idx field ok
		if (!isColumnExists("Product", "Idx"))
			return false;

		// IndexAdd field ok
		if (!isColumnExists("Product", "IndexAdd"))
			return false;

		// ProdUcerId field ok
		if (!isColumnExists("Product", "ProdUcerId"))
			return false;

		// ShopGroupProduct table not exists
		if (isTableExists("ShopGroupProduct"))
			return false;

		// ProductCategoryValue table exists
		if (!isTableExists("ProductCategoryValue"))
			return false;

		// ProductId field ok
		if (!isColumnExists("ProductCategoryValue", "ProductId"))
			return false;

		// CategoryValueId field ok
		if (!isColumnExists("ProductCategoryValue", "CategoryValueId"))
			return false;

		// ProductGroup table exists
		if (!isTableExists("ProductGroup"))
			return false;

		// GroupId field ok
		if (!isColumnExists("ProductGroup", "GroupId"))
			return false;

		// IsActive field ok
		if (!isColumnExists("ProductGroup", "IsActive"))
			return false;

		// Name field ok
		if (!isColumnExists("ProductGroup", "Name"))
			return false;

		// GroupType field ok
		if (!isColumnExists("ProductGroup", "GroupType"))
			return false;

		// GroupLevel field ok
		if (!isColumnExists("ProductGroup", "GroupLevel"))
			return false;

		// CustomerAge field ok
		if (!isColumnExists("ProductGroup", "CustomerAge"))
			return false;

		// QuantityRequired field ok
		if (!isColumnExists("ProductGroup", "QuantityRequired"))
			return false;

		// WeightRequired field ok
		if (!isColumnExists("ProductGroup", "WeightRequired"))
			return false;

		// ExternalId field ok
		if (!isColumnExists("ProductGroup", "ExternalId"))
			return false;

		// Creation field ok
		if (!isColumnExists("ProductGroup", "Creation"))
			return false;

		// LastUpdate field ok
		if (!isColumnExists("ProductGroup", "LastUpdate"))
			return false;

		// ProductGroupTree table exists
		if (!isTableExists("ProductGroupTree"))
			return false;

		// GroupId field ok
		if (!isColumnExists("ProductGroupTree", "GroupId"))
			return false;

		// ChildGroupId field ok
		if (!isColumnExists("ProductGroupTree", "ChildGroupId"))
			return false;

		// ProductImages table exists
		if (!isTableExists("ProductImages"))
			return false;

		// ImageId field ok
		if (!isColumnExists("ProductImages", "ImageId"))
			return false;

		// Type field ok
		if (!isColumnExists("ProductImages", "Type"))
			return false;

		// Image field ok
		if (!isColumnExists("ProductImages", "Image"))
			return false;

		// RelationId field ok
		if (!isColumnExists("ProductImages", "RelationId"))
			return false;

		// RelationType field ok
		if (!isColumnExists("ProductImages", "RelationType"))
			return false;

		// ExternalId field ok
		if (!isColumnExists("ProductImages", "ExternalId"))
			return false;

		// ProfileConfig table exists
		if (!isTableExists("ProfileConfig"))
			return false;

		// ProfileId field ok
		if (!isColumnExists("ProfileConfig", "ProfileId"))
			return false;

		// ParamGroup field ok
		if (!isColumnExists("ProfileConfig", "ParamGroup"))
			return false;

		// ParamName field ok
		if (!isColumnExists("ProfileConfig", "ParamName"))
			return false;

		// Ordinal field ok
		if (!isColumnExists("ProfileConfig", "Ordinal"))
			return false;

		// ParamValue field ok
		if (!isColumnExists("ProfileConfig", "ParamValue"))
			return false;

		// LastUpdate field ok
		if (!isColumnExists("ProfileConfig", "LastUpdate"))
			return false;

		// StructureVersion table exists
		if (!isTableExists("StructureVersion"))
			return false;

		// Version field ok
		if (!isColumnExists("StructureVersion", "Version"))
			return false;

		// Status field ok
		if (!isColumnExists("StructureVersion", "Status"))
			return false;

		// UnitName table exists
		if (!isTableExists("UnitName"))
			return false;

		// UnitNameId field ok
		if (!isColumnExists("UnitName", "UnitNameId"))
			return false;

		// IsActive field ok
		if (!isColumnExists("UnitName", "IsActive"))
			return false;

		// Name field ok
		if (!isColumnExists("UnitName", "Name"))
			return false;

		// Precission field ok
		if (!isColumnExists("UnitName", "Precission"))
			return false;

		// ExternalId field ok
		if (!isColumnExists("UnitName", "ExternalId"))
			return false;
		
		// Creation field ok
		if (!isColumnExists("UnitName", "Creation"))
			return false;

		// LastUpdate field ok
		if (!isColumnExists("UnitName", "LastUpdate"))
			return false;

		// VatRate table exists
		if (!isTableExists("VatRate"))
			return false;

		// VatRateId field ok
		if (!isColumnExists("VatRate", "VatRateId"))
			return false;

		// IsActive field ok
		if (!isColumnExists("VatRate", "IsActive"))
			return false;

		// Value field ok
		if (!isColumnExists("VatRate", "Value"))
			return false;

		// ExternalId field ok
		if (!isColumnExists("VatRate", "ExternalId"))
			return false;
		
		// Creation field ok
		if (!isColumnExists("VatRate", "Creation"))
			return false;

		// LastUpdate field ok
		if (!isColumnExists("VatRate", "LastUpdate"))
			return false;

		// NewProductsMapping table exists
		if (!isTableExists("NewProductsMapping"))
			return false;

		// ShopId field ok
		if (!isColumnExists("NewProductsMapping", "ShopId"))
			return false;

		// ShopProductId field ok
		if (!isColumnExists("NewProductsMapping", "ShopProductId"))
			return false;

		// CentralProductId field ok
		if (!isColumnExists("NewProductsMapping", "CentralProductId"))
			return false;

		// NewCustomersMapping table exists
		if (!isTableExists("NewCustomersMapping"))
			return false;

		// ShopId field ok
		if (!isColumnExists("NewCustomersMapping", "ShopId"))
			return false;

		// ShopCustomerId field ok
		if (!isColumnExists("NewCustomersMapping", "ShopCustomerId"))
			return false;

		// CentralCustomerId field ok
		if (!isColumnExists("NewCustomersMapping", "CentralCustomerId"))
			return false;

		// Contract table exists
		if (!isTableExists("Contract"))
			return false;

		// ContractId field ok
		if (!isColumnExists("Contract", "ContractId"))
			return false;

		// CustomerId field ok
		if (!isColumnExists("Contract", "CustomerId"))
			return false;

		// Name field ok
		if (!isColumnExists("Contract", "Name"))
			return false;

		// IsActive field ok
		if (!isColumnExists("Contract", "IsActive"))
			return false;

		// ContractType field ok
		if (!isColumnExists("Contract", "ContractType"))
			return false;

		// ContractStart field ok
		if (!isColumnExists("Contract", "ContractStart"))
			return false;

		// ContractEnd field ok
		if (!isColumnExists("Contract", "ContractEnd"))
			return false;

		// Priority field ok
		if (!isColumnExists("Contract", "Priority"))
			return false;

		// Desc1 field ok
		if (!isColumnExists("Contract", "Desc1"))
			return false;

		// Desc2 field ok
		if (!isColumnExists("Contract", "Desc2"))
			return false;

		// Desc3 field ok
		if (!isColumnExists("Contract", "Desc3"))
			return false;

		// Desc4 field ok
		if (!isColumnExists("Contract", "Desc4"))
			return false;

		// Creation field ok
		if (!isColumnExists("Contract", "Creation"))
			return false;

		// LastUpdate field ok
		if (!isColumnExists("Contract", "LastUpdate"))
			return false;

		// ContractProducts table exists
		if (!isTableExists("ContractProducts"))
			return false;

		// ProductId field ok
		if (!isColumnExists("ContractProducts", "ProductId"))
			return false;

		// ContractId field ok
		if (!isColumnExists("ContractProducts", "ContractId"))
			return false;

		// Price field ok
		if (!isColumnExists("ContractProducts", "Price"))
			return false;

		// Creation field ok
		if (!isColumnExists("ContractProducts", "Creation"))
			return false;

		// LastUpdate field ok
		if (!isColumnExists("ContractProducts", "LastUpdate"))
			return false;

		// ContractShopGroups table exists
		if (!isTableExists("ContractShopGroups"))
			return false;

		// GroupId field ok
		if (!isColumnExists("ContractShopGroups", "GroupId"))
			return false;

		// ContractId field ok
		if (!isColumnExists("ContractShopGroups", "ContractId"))
			return false;

		// IsActive field ok
		if (!isColumnExists("ContractShopGroups", "IsActive"))
			return false;

		// Creation field ok
		if (!isColumnExists("ContractShopGroups", "Creation"))
			return false;

		// LastUpdate field ok
		if (!isColumnExists("ContractShopGroups", "LastUpdate"))
			return false;

		// ContractShops table exists
		if (!isTableExists("ContractShops"))
			return false;

		// ShopId field ok
		if (!isColumnExists("ContractShops", "ShopId"))
			return false;

		// ContractId field ok
		if (!isColumnExists("ContractShops", "ContractId"))
			return false;

		// IsActive field ok
		if (!isColumnExists("ContractShops", "IsActive"))
			return false;

		// Creation field ok
		if (!isColumnExists("ContractShops", "Creation"))
			return false;

		// LastUpdate field ok
		if (!isColumnExists("ContractShops", "LastUpdate"))
			return false;

		// CategoryGroup table exists
		if (!isTableExists("CategoryGroup"))
			return false;

		// CategoryGroupId field ok
		if (!isColumnExists("CategoryGroup", "CategoryGroupId"))
			return false;

		// Name field ok
		if (!isColumnExists("CategoryGroup", "Name"))
			return false;

		// NameFormat field ok
		if (!isColumnExists("CategoryGroup", "NameFormat"))
			return false;

		// BarcodeFormat field ok
		if (!isColumnExists("CategoryGroup", "BarcodeFormat"))
			return false;

		// ExternalId field ok
		if (!isColumnExists("CategoryGroup", "ExternalId"))
			return false;

		// IsActive field ok
		if (!isColumnExists("CategoryGroup", "IsActive"))
			return false;

		// MainCategory field ok
		if (!isColumnExists("CategoryGroup", "MainCategory"))
			return false;

		// Creation field ok
		if (!isColumnExists("CategoryGroup", "Creation"))
			return false;

		// LastUpdate field ok
		if (!isColumnExists("CategoryGroup", "LastUpdate"))
			return false;

		// CategoryGroupValues table exists
		if (!isTableExists("CategoryGroupValues"))
			return false;

		// CategoryGroupId field ok
		if (!isColumnExists("CategoryGroupValues", "CategoryGroupId"))
			return false;

		// CategoryId field ok
		if (!isColumnExists("CategoryGroupValues", "CategoryId"))
			return false;

		// Position field ok
		if (!isColumnExists("CategoryGroupValues", "Position"))
			return false;

		// Reached only when every check above has passed. CategoryGroup and CategoryGroupValues
		// are checked last, so a database that has all the older tables but not these two still
		// returns false here.
		return true;
	}

	/**
	 * Adds the CategoryGroup and CategoryGroupValues tables, with engine-specific DDL for SQL
	 * Server and PostgreSQL. Other engine types fall through both branches and nothing is changed.
	 * Each table is created only if it is missing, so running this again on a database that was
	 * partly updated skips the tables that already exist. In that case it also skips their foreign
	 * keys, even if those were never added.
	 */
	@Override
	public void updateDatabaseToVersion() throws DbUpdateException {

		// Reused for each statement in turn. It holds the last statement that was tried.
		String sqlCmd = "";

		// Column types differ per engine. SQL Server uses numeric(9) identity and datetime;
		// PostgreSQL uses serial or integer and timestamp. The key columns in CategoryGroupValues
		// must keep the same type as CategoryGroup.CategoryGroupId and Category.CategoryId, or the
		// foreign keys below cannot be created.
		if (locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {

			//
			// TABELA CategoryGroup
			//

			if (!isTableExists("CategoryGroup")) {

				// tworzymy tabelę CategoryGroup
				sqlCmd = "create table CategoryGroup (" + "CategoryGroupId           numeric(9)           identity,"
						+ "Name                 char(40)             null," + "IsActive             smallint             null,"
						+ "NameFormat           char(120)            null," + "BarcodeFormat        char(40)             null,"
						+ "ExternalId           char(20)             null," + "MainCategory         numeric(9)           null,"
						+ "Creation             datetime             null," + "LastUpdate           datetime             null,"
						+ "constraint PK_CATEGORYGROUP primary key (CategoryGroupId))";

				// Failing to create the table stops the update by throwing, because nothing after
				// this point can work without it.
				try {
					TSqlDbFactory.write(locDbRes, sqlCmd, new ArrayList<Object>(), "", false);
				} catch (ESqlDbException ex) {
					ex.printStackTrace();
					locLog.logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania tabeli CategoryGroup: " + ex.getMessage());
					throw new CentralDbUpdateException("Błąd dodawania tabeli CategoryGroup");
				}

				// The table is checked again instead of trusting that write returned without an
				// exception. The foreign key is only attempted on a table that is actually there.
				boolean isCategoryGroupTableCreated = isTableExists("CategoryGroup");

				if (isCategoryGroupTableCreated) {

					// MainCategory points at Category, so the Category table must already exist
					// when this runs. If adding the constraint fails, the error is logged and the
					// update goes on; the table stays without this foreign key.
					sqlCmd = "alter table CategoryGroup add constraint FK_CATEGORYGROUP_REFERENCE_CATEGORY foreign key (MainCategory)"
							+ "references Category (CategoryId)";

					// The foreign key step is allowed to fail. Only the log records that it is
					// missing.
					try {
						TSqlDbFactory.write(locDbRes, sqlCmd, new ArrayList<Object>(), "", false);
					} catch (ESqlDbException ex) {
						ex.printStackTrace();
						locLog.logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania tabeli CategoryGroup: " + ex.getMessage());
					}
				}

			}

			//
			// TABELA CategoryGroupValues
			//

			if (!isTableExists("CategoryGroupValues")) {

				// tworzymy tabelę CategoryGroupValues
				sqlCmd = "create table CategoryGroupValues (" + "CategoryGroupId      numeric(9)           not null,"
						+ "CategoryId           numeric(9)           not null," + "Position             smallint        null,"
						+ "constraint PK_CATEGORYGROUPPRODUCTS primary key (CategoryGroupId, CategoryId))";

				// Failing to create this table stops the update, the same way as for
				// CategoryGroup.
				try {
					TSqlDbFactory.write(locDbRes, sqlCmd, new ArrayList<Object>(), "", false);
				} catch (ESqlDbException ex) {
					ex.printStackTrace();
					locLog.logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania tabeli CategoryGroupValues: " + ex.getMessage());
					throw new CentralDbUpdateException("Błąd dodawania tabeli CategoryGroupValues");
				}

				// The two foreign keys are added in separate statements, so one can fail without
				// blocking the other.
				if (isTableExists("CategoryGroupValues")) {

					// Category must exist for this constraint to be created.
					sqlCmd = "alter table CategoryGroupValues add constraint FK_CATEGORYGROUPVALUES_REFERENCE_CATEGORY foreign key (CategoryId) references Category (CategoryId)";

					try {
						TSqlDbFactory.write(locDbRes, sqlCmd, new ArrayList<Object>(), "", false);
					} catch (ESqlDbException ex) {
						ex.printStackTrace();
						locLog.logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania tabeli CategoryGroupValues: " + ex.getMessage());
					}

				}

				// This constraint needs CategoryGroup to exist. It is created earlier in the same
				// run, or was already there.
				if (isTableExists("CategoryGroupValues")) {

					// If CategoryGroup was not created, adding this constraint fails. The error is
					// logged and the update is not stopped.
					sqlCmd = "alter table CategoryGroupValues add constraint FK_CATEGORYGROUPVALUES_REFERENCE_CATEGORYGROUP foreign key (CategoryGroupId)"
							+ "references CategoryGroup (CategoryGroupId)";

					try {
						TSqlDbFactory.write(locDbRes, sqlCmd, new ArrayList<Object>(), "", false);
					} catch (ESqlDbException ex) {
						ex.printStackTrace();
						locLog.logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania tabeli CategoryGroupValues: " + ex.getMessage());
					}

				}

			}

		} else

		if (locDbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {

			//
			// TABELA CategoryGroup
			//

			if (!isTableExists("CategoryGroup")) {

				// tworzymy tabelę CategoryGroup
				sqlCmd = "create table CategoryGroup (" + "CategoryGroupId           serial unique,"
						+ "Name                 char(40)             null," + "IsActive             smallint             null,"
						+ "NameFormat           char(40)             null," + "BarcodeFormat        char(20)             null,"
						+ "ExternalId           char(20)             null," + "MainCategory         integer              null,"
						+ "Creation             timestamp            null," + "LastUpdate           timestamp            null,"
						+ "constraint PK_CATEGORYGROUP primary key (CategoryGroupId))";

				// Same rule as for SQL Server: failing to create the table is fatal.
				try {
					TSqlDbFactory.write(locDbRes, sqlCmd, new ArrayList<Object>(), "", false);
				} catch (ESqlDbException ex) {
					ex.printStackTrace();
					locLog.logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania tabeli CategoryGroup: " + ex.getMessage());
					throw new CentralDbUpdateException("Błąd dodawania tabeli CategoryGroup");
				}

				// The foreign key is added only after the table has been confirmed to exist.
				boolean isCategoryGroupTableCreated = isTableExists("CategoryGroup");

				if (isCategoryGroupTableCreated) {

					// Failing to add this foreign key is logged and does not stop the update.
					sqlCmd = "alter table CategoryGroup add constraint FK_CATEGORYGROUP_REFERENCE_CATEGORY foreign key (MainCategory)"
							+ "references Category (CategoryId)";

					try {
						TSqlDbFactory.write(locDbRes, sqlCmd, new ArrayList<Object>(), "", false);
					} catch (ESqlDbException ex) {
						ex.printStackTrace();
						locLog.logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania tabeli CategoryGroup: " + ex.getMessage());
					}
				}

			}

			//
			// TABELA CategoryGroupValues
			//

			if (!isTableExists("CategoryGroupValues")) {

				// tworzymy tabelę CategoryGroupValues
				sqlCmd = "create table CategoryGroupValues (" + "CategoryGroupId      integer           not null,"
						+ "CategoryId           integer           not null," + "Position             smallint        null,"
						+ "constraint PK_CATEGORYGROUPPRODUCTS primary key (CategoryGroupId, CategoryId))";

				// Failing to create CategoryGroupValues is fatal on PostgreSQL too.
				try {
					TSqlDbFactory.write(locDbRes, sqlCmd, new ArrayList<Object>(), "", false);
				} catch (ESqlDbException ex) {
					ex.printStackTrace();
					locLog.logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania tabeli CategoryGroupValues: " + ex.getMessage());
					throw new CentralDbUpdateException("Błąd dodawania tabeli CategoryGroupValues");
				}

				// Each foreign key is tried on its own, so a failure only leaves that one
				// constraint missing.
				if (isTableExists("CategoryGroupValues")) {

					sqlCmd = "alter table CategoryGroupValues add constraint FK_CATEGORYGROUPVALUES_REFERENCE_CATEGORY foreign key (CategoryId) references Category (CategoryId)";

					try {
						TSqlDbFactory.write(locDbRes, sqlCmd, new ArrayList<Object>(), "", false);
					} catch (ESqlDbException ex) {
						ex.printStackTrace();
						locLog.logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania tabeli CategoryGroupValues: " + ex.getMessage());
					}

				}

				if (isTableExists("CategoryGroupValues")) {

					// Depends on the CategoryGroup table above. A failure here is only logged.
					sqlCmd = "alter table CategoryGroupValues add constraint FK_CATEGORYGROUPVALUES_REFERENCE_CATEGORYGROUP foreign key (CategoryGroupId)"
							+ "references CategoryGroup (CategoryGroupId)";

					// This write goes through getDbResource() rather than locDbRes like the other
					// statements in this method.
					try {
						TSqlDbFactory.write(getDbResource(), sqlCmd, new ArrayList<Object>(), "", false);
					} catch (ESqlDbException ex) {
						ex.printStackTrace();
						locLog.logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania tabeli CategoryGroupValues: " + ex.getMessage());
					}

				}

			}

		}
	}
}
