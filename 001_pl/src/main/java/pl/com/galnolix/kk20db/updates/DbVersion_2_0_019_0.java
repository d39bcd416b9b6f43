package pl.com.galnolix.kk20db.updates;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;

/**
 * - nowa kolumna IsActive w tabeli OperatorProfile.
 */
class DbVersion_2_0_019_0 extends ADbVersion {

    /**
     * Hands the database resource, event journal and client name straight to the base class; this
     * class declares no fields of its own, so the two main methods reach these objects only
     * through getDbResource and getEventJournal.
     */
    DbVersion_2_0_019_0(ISqlDbResource dbResource, IEventJournal eventJournal, String clientName) {
        super(dbResource, eventJournal, clientName);
    }

    /**
     * The fixed literal has four dot-separated parts; editing it changes which schema version this
     * step reports, not what the step checks or alters.
     */
    @Override
    public String getVersion() {
        return "2.0.019.0";
    }

    /**
     * The description is an empty string, so anything that shows or logs it gets no text from this
     * step, although the class comment names the new column.
     */
    @Override
    public String getDescription() {
        return "";
    }

    /**
     * Returns false at the first missing table or column and true only after every check below
     * passes, so the order of checks decides how far a failing database gets but never changes the
     * result. For example, a database that has every listed item except Product.Idx stops at the
     * Idx check and never reaches ShopGroupProduct or any later table. Each check is a separate
     * helper call, and a DbUpdateException thrown by a helper leaves this method unchanged.
     */
    @Override
    public boolean isDatabaseCompatibleWithVersion() throws DbUpdateException {
        // Each table is tested for existence before its columns, so a missing table fails here
        // rather than at its first column probe.
        if (! isTableExists("Tariff")) {
            return false;
        }
        if (! isColumnExists("Tariff", "TariffId")) {
            return false;
        }
        if (! isColumnExists("Tariff", "ShopGroupId")) {
            return false;
        }
        if (! isColumnExists("Tariff", "Name")) {
            return false;
        }
        if (! isColumnExists("Tariff", "IsActive")) {
            return false;
        }
        if (! isColumnExists("Tariff", "TariffType")) {
            return false;
        }
        if (! isColumnExists("Tariff", "TariffStart")) {
            return false;
        }
        if (! isColumnExists("Tariff", "TariffEnd")) {
            return false;
        }
        if (! isColumnExists("Tariff", "Priority")) {
            return false;
        }
        if (! isColumnExists("Tariff", "Description")) {
            return false;
        }
        if (! isColumnExists("Tariff", "Creation")) {
            return false;
        }
        if (! isColumnExists("Tariff", "LastUpdate")) {
            return false;
        }
        
        // TariffProducts repeats the Creation and LastUpdate pair seen on Tariff; many tables
        // below end with the same pair, while link tables such as ShopCategoryValues list only
        // their two key columns.
        if (! isTableExists("TariffProducts")) {
            return false;
        }
        if (! isColumnExists("TariffProducts", "TariffId")) {
            return false;
        }
        if (! isColumnExists("TariffProducts", "ProductId")) {
            return false;
        }
        if (! isColumnExists("TariffProducts", "BuyPrice")) {
            return false;
        }
        if (! isColumnExists("TariffProducts", "SellPrice")) {
            return false;
        }
        if (! isColumnExists("TariffProducts", "Creation")) {
            return false;
        }
        if (! isColumnExists("TariffProducts", "LastUpdate")) {
            return false;
        }
        
        // Shop needs fourteen columns, including the Polish-named ones, and each name is probed
        // with exactly the spelling written here.
        if (! isTableExists("Shop")) {
            return false;
        }
        if (! isColumnExists("Shop", "ShopId")) {
            return false;
        }
        if (! isColumnExists("Shop", "Name")) {
            return false;
        }
        if (! isColumnExists("Shop", "ShortName")) {
            return false;
        }
        if (! isColumnExists("Shop", "Nip")) {
            return false;
        }
        if (! isColumnExists("Shop", "Number")) {
            return false;
        }
        if (! isColumnExists("Shop", "IsActive")) {
            return false;
        }
        if (! isColumnExists("Shop", "GroupId")) {
            return false;
        }
        if (! isColumnExists("Shop", "IdentyfikatorTowaru")) {
            return false;
        }
        if (! isColumnExists("Shop", "IdentyfikatorKontrahenta")) {
            return false;
        }
        if (! isColumnExists("Shop", "CzasImportuSprzedazy")) {
            return false;
        }
        if (! isColumnExists("Shop", "CzasImportuDostaw")) {
            return false;
        }
        if (! isColumnExists("Shop", "CzasEksportuKK")) {
            return false;
        }
        if (! isColumnExists("Shop", "Creation")) {
            return false;
        }
        if (! isColumnExists("Shop", "LastUpdate")) {
            return false;
        }
        
        // ShopCategory, CustomerCategory and Category further down are checked for the same five
        // columns: CategoryId, Name, ExternalId, Creation and LastUpdate.
        if (! isTableExists("ShopCategory")) {
            return false;
        }
        if (! isColumnExists("ShopCategory", "CategoryId")) {
            return false;
        }
        if (! isColumnExists("ShopCategory", "Name")) {
            return false;
        }
        if (! isColumnExists("ShopCategory", "ExternalId")) {
            return false;
        }
        if (! isColumnExists("ShopCategory", "Creation")) {
            return false;
        }
        if (! isColumnExists("ShopCategory", "LastUpdate")) {
            return false;
        }
        // ShopCategoryValue follows ShopCategory without a blank line but is a separate table
        // check; like CustomerCategoryValue and CategoryValue it needs CategoryValueId,
        // ParentCategoryValueId, NodeType, CategoryId, Name and ExternalId, and only their
        // presence is tested.
        if (! isTableExists("ShopCategoryValue")) {
            return false;
        }
        if (! isColumnExists("ShopCategoryValue", "CategoryValueId")) {
            return false;
        }
        if (! isColumnExists("ShopCategoryValue", "ParentCategoryValueId")) {
            return false;
        }
        if (! isColumnExists("ShopCategoryValue", "NodeType")) {
            return false;
        }
        if (! isColumnExists("ShopCategoryValue", "CategoryId")) {
            return false;
        }
        if (! isColumnExists("ShopCategoryValue", "Name")) {
            return false;
        }
        if (! isColumnExists("ShopCategoryValue", "ExternalId")) {
            return false;
        }
        
        // ShopGroup needs GroupId, IsActive, Name, GroupType, GroupLevel and ExternalId besides
        // the usual Creation and LastUpdate; ProductGroup further down repeats these and adds
        // three more.
        if (! isTableExists("ShopGroup")) {
            return false;
        }
        if (! isColumnExists("ShopGroup", "GroupId")) {
            return false;
        }
        if (! isColumnExists("ShopGroup", "IsActive")) {
            return false;
        }
        if (! isColumnExists("ShopGroup", "Name")) {
            return false;
        }
        if (! isColumnExists("ShopGroup", "GroupType")) {
            return false;
        }
        if (! isColumnExists("ShopGroup", "GroupLevel")) {
            return false;
        }
        if (! isColumnExists("ShopGroup", "ExternalId")) {
            return false;
        }
        if (! isColumnExists("ShopGroup", "Creation")) {
            return false;
        }
        if (! isColumnExists("ShopGroup", "LastUpdate")) {
            return false;
        }
        
        // ShopCategoryValues, with a trailing s, is a different table from ShopCategoryValue
        // above; both must exist for the check to pass.
        if (! isTableExists("ShopCategoryValues")) {
            return false;
        }
        if (! isColumnExists("ShopCategoryValues", "ShopId")) {
            return false;
        }
        if (! isColumnExists("ShopCategoryValues", "CategoryValueId")) {
            return false;
        }
        
        if (! isTableExists("CustomerCategory")) {
            return false;
        }
        if (! isColumnExists("CustomerCategory", "CategoryId")) {
            return false;
        }
        if (! isColumnExists("CustomerCategory", "Name")) {
            return false;
        }
        if (! isColumnExists("CustomerCategory", "ExternalId")) {
            return false;
        }
        if (! isColumnExists("CustomerCategory", "Creation")) {
            return false;
        }
        if (! isColumnExists("CustomerCategory", "LastUpdate")) {
            return false;
        }
        
        if (! isTableExists("CustomerCategoryValue")) {
            return false;
        }
        if (! isColumnExists("CustomerCategoryValue", "CategoryValueId")) {
            return false;
        }
        if (! isColumnExists("CustomerCategoryValue", "ParentCategoryValueId")) {
            return false;
        }
        if (! isColumnExists("CustomerCategoryValue", "NodeType")) {
            return false;
        }
        if (! isColumnExists("CustomerCategoryValue", "CategoryId")) {
            return false;
        }
        if (! isColumnExists("CustomerCategoryValue", "Name")) {
            return false;
        }
        if (! isColumnExists("CustomerCategoryValue", "ExternalId")) {
            return false;
        }
        
        // Like ShopCategoryValues, this link table is checked only for an owner id and a
        // CategoryValueId.
        if (! isTableExists("CustomerCategoryValues")) {
            return false;
        }
        if (! isColumnExists("CustomerCategoryValues", "CustomerId")) {
            return false;
        }
        if (! isColumnExists("CustomerCategoryValues", "CategoryValueId")) {
            return false;
        }
        
        // Barcode has no Creation or LastUpdate in this list, so a Barcode table without them
        // still passes; its required columns are the six listed here.
        if (! isTableExists("Barcode")) {
            return false;
        }
        if (! isColumnExists("Barcode", "Code")) {
            return false;
        }
        if (! isColumnExists("Barcode", "ProductId")) {
            return false;
        }
        if (! isColumnExists("Barcode", "IsDefault")) {
            return false;
        }
        if (! isColumnExists("Barcode", "Multiplier")) {
            return false;
        }
        if (! isColumnExists("Barcode", "ProductName")) {
            return false;
        }
        if (! isColumnExists("Barcode", "PriceLevel")) {
            return false;
        }
        
        // BarcodeFormat needs twelve columns, from BarcodeFormatId through LastUpdate.
        if (! isTableExists("BarcodeFormat")) {
            return false;
        }
        if (! isColumnExists("BarcodeFormat", "BarcodeFormatId")) {
            return false;
        }
        if (! isColumnExists("BarcodeFormat", "IsActive")) {
            return false;
        }
        if (! isColumnExists("BarcodeFormat", "Name")) {
            return false;
        }
        if (! isColumnExists("BarcodeFormat", "Prefix")) {
            return false;
        }
        if (! isColumnExists("BarcodeFormat", "NumberLength")) {
            return false;
        }
        if (! isColumnExists("BarcodeFormat", "PluGroupIdentifier")) {
            return false;
        }
        if (! isColumnExists("BarcodeFormat", "PriceVerifier")) {
            return false;
        }
        if (! isColumnExists("BarcodeFormat", "WeighedInterpretation")) {
            return false;
        }
        if (! isColumnExists("BarcodeFormat", "WeighedPrecision")) {
            return false;
        }
        if (! isColumnExists("BarcodeFormat", "ExternalId")) {
            return false;
        }
        if (! isColumnExists("BarcodeFormat", "Creation")) {
            return false;
        }
        if (! isColumnExists("BarcodeFormat", "LastUpdate")) {
            return false;
        }
        
        if (! isTableExists("Category")) {
            return false;
        }
        if (! isColumnExists("Category", "CategoryId")) {
            return false;
        }
        if (! isColumnExists("Category", "Name")) {
            return false;
        }
        if (! isColumnExists("Category", "ExternalId")) {
            return false;
        }
        if (! isColumnExists("Category", "Creation")) {
            return false;
        }
        if (! isColumnExists("Category", "LastUpdate")) {
            return false;
        }
        
        if (! isTableExists("CategoryValue")) {
            return false;
        }
        if (! isColumnExists("CategoryValue", "CategoryValueId")) {
            return false;
        }
        if (! isColumnExists("CategoryValue", "ParentCategoryValueId")) {
            return false;
        }
        if (! isColumnExists("CategoryValue", "NodeType")) {
            return false;
        }
        if (! isColumnExists("CategoryValue", "CategoryId")) {
            return false;
        }
        if (! isColumnExists("CategoryValue", "Name")) {
            return false;
        }
        if (! isColumnExists("CategoryValue", "ExternalId")) {
            return false;
        }
        
        // Config must have LastUpdate but is not checked for Creation, so a database without
        // Config.Creation still passes.
        if (! isTableExists("Config")) {
            return false;
        }
        if (! isColumnExists("Config", "ParamGroup")) {
            return false;
        }
        if (! isColumnExists("Config", "ParamName")) {
            return false;
        }
        if (! isColumnExists("Config", "Ordinal")) {
            return false;
        }
        if (! isColumnExists("Config", "ParamValue")) {
            return false;
        }
        if (! isColumnExists("Config", "LastUpdate")) {
            return false;
        }
        
        // Currency needs ten columns, among them two flags, IsPayoutAllowed and IsDefault,
        // alongside IsActive.
        if (! isTableExists("Currency")) {
            return false;
        }
        if (! isColumnExists("Currency", "CurrencyId")) {
            return false;
        }
        if (! isColumnExists("Currency", "IsActive")) {
            return false;
        }
        if (! isColumnExists("Currency", "Name")) {
            return false;
        }
        if (! isColumnExists("Currency", "Code")) {
            return false;
        }
        if (! isColumnExists("Currency", "Rate")) {
            return false;
        }
        if (! isColumnExists("Currency", "IsPayoutAllowed")) {
            return false;
        }
        if (! isColumnExists("Currency", "IsDefault")) {
            return false;
        }
        if (! isColumnExists("Currency", "ExternalId")) {
            return false;
        }
        if (! isColumnExists("Currency", "Creation")) {
            return false;
        }
        if (! isColumnExists("Currency", "LastUpdate")) {
            return false;
        }
        
        // Customer needs twenty columns, the second-longest list here after Product.
        if (! isTableExists("Customer")) {
            return false;
        }
        if (! isColumnExists("Customer", "CustomerId")) {
            return false;
        }
        if (! isColumnExists("Customer", "LevelNumber")) {
            return false;
        }
        if (! isColumnExists("Customer", "IsActive")) {
            return false;
        }
        if (! isColumnExists("Customer", "Name")) {
            return false;
        }
        if (! isColumnExists("Customer", "Town")) {
            return false;
        }
        if (! isColumnExists("Customer", "PostalCode")) {
            return false;
        }
        if (! isColumnExists("Customer", "Street")) {
            return false;
        }
        if (! isColumnExists("Customer", "House")) {
            return false;
        }
        if (! isColumnExists("Customer", "BankName")) {
            return false;
        }
        if (! isColumnExists("Customer", "BankAccount")) {
            return false;
        }
        if (! isColumnExists("Customer", "Nip")) {
            return false;
        }
        if (! isColumnExists("Customer", "Phone")) {
            return false;
        }
        if (! isColumnExists("Customer", "Email")) {
            return false;
        }
        if (! isColumnExists("Customer", "Externalid")) {
            return false;
        }
        // Customer must contain a column that is itself named Customer, checked next to Producer,
        // Supplier and Receiver.
        if (! isColumnExists("Customer", "Customer")) {
            return false;
        }
        if (! isColumnExists("Customer", "Producer")) {
            return false;
        }
        if (! isColumnExists("Customer", "Supplier")) {
            return false;
        }
        if (! isColumnExists("Customer", "Receiver")) {
            return false;
        }
        if (! isColumnExists("Customer", "Creation")) {
            return false;
        }
        if (! isColumnExists("Customer", "LastUpdate")) {
            return false;
        }
        
        // CustomerCard is checked for seven columns, including the ValidFrom and ValidUntil pair,
        // but not for Creation or LastUpdate.
        if (! isTableExists("CustomerCard")) {
            return false;
        }
        if (! isColumnExists("CustomerCard", "CustomerCardId")) {
            return false;
        }
        if (! isColumnExists("CustomerCard", "IsActive")) {
            return false;
        }
        if (! isColumnExists("CustomerCard", "CustomerId")) {
            return false;
        }
        if (! isColumnExists("CustomerCard", "CardCode")) {
            return false;
        }
        if (! isColumnExists("CustomerCard", "IsSuspended")) {
            return false;
        }
        if (! isColumnExists("CustomerCard", "ValidFrom")) {
            return false;
        }
        if (! isColumnExists("CustomerCard", "ValidUntil")) {
            return false;
        }
        
        // DiscountLevel is the one table here with LevelNumber as its first checked column;
        // Customer also carries a LevelNumber column.
        if (! isTableExists("DiscountLevel")) {
            return false;
        }
        if (! isColumnExists("DiscountLevel", "LevelNumber")) {
            return false;
        }
        if (! isColumnExists("DiscountLevel", "DiscountRate")) {
            return false;
        }
        if (! isColumnExists("DiscountLevel", "IsActive")) {
            return false;
        }
        if (! isColumnExists("DiscountLevel", "Creation")) {
            return false;
        }
        if (! isColumnExists("DiscountLevel", "LastUpdate")) {
            return false;
        }
        
        // LastUpdate is a table name here as well as a column name in many tables above; this
        // check is for the table with UpdateName and UpdateTime.
        if (! isTableExists("LastUpdate")) {
            return false;
        }
        if (! isColumnExists("LastUpdate", "UpdateName")) {
            return false;
        }
        if (! isColumnExists("LastUpdate", "UpdateTime")) {
            return false;
        }
        
        // LastUpdateNotes shares UpdateName with the LastUpdate table but pairs it with
        // UpdateValue instead of UpdateTime.
        if (! isTableExists("LastUpdateNotes")) {
            return false;
        }
        if (! isColumnExists("LastUpdateNotes", "UpdateName")) {
            return false;
        }
        if (! isColumnExists("LastUpdateNotes", "UpdateValue")) {
            return false;
        }
        
        // Operator needs eighteen columns, from OperatorId through LastUpdate.
        if (! isTableExists("Operator")) {
            return false;
        }
        if (! isColumnExists("Operator", "OperatorId")) {
            return false;
        }
        if (! isColumnExists("Operator", "ProfileId")) {
            return false;
        }
        if (! isColumnExists("Operator", "PosId")) {
            return false;
        }
        if (! isColumnExists("Operator", "IsActive")) {
            return false;
        }
        if (! isColumnExists("Operator", "Number")) {
            return false;
        }
        if (! isColumnExists("Operator", "FirstName")) {
            return false;
        }
        if (! isColumnExists("Operator", "FamilyName")) {
            return false;
        }
        if (! isColumnExists("Operator", "Description")) {
            return false;
        }
        if (! isColumnExists("Operator", "IdCardCode")) {
            return false;
        }
        if (! isColumnExists("Operator", "ExternalId")) {
            return false;
        }
        if (! isColumnExists("Operator", "CashLimit")) {
            return false;
        }
        if (! isColumnExists("Operator", "Password")) {
            return false;
        }
        if (! isColumnExists("Operator", "LoginName")) {
            return false;
        }
        if (! isColumnExists("Operator", "IsOffLine")) {
            return false;
        }
        if (! isColumnExists("Operator", "PrepaidUser")) {
            return false;
        }
        if (! isColumnExists("Operator", "PrepaidPassword")) {
            return false;
        }
        if (! isColumnExists("Operator", "Creation")) {
            return false;
        }
        if (! isColumnExists("Operator", "LastUpdate")) {
            return false;
        }
        
        // OperatorConfig and ProfileConfig further down have the Config columns ParamGroup,
        // ParamName, Ordinal, ParamValue and LastUpdate, each with one extra leading id column,
        // OperatorId or ProfileId.
        if (! isTableExists("OperatorConfig")) {
            return false;
        }
        if (! isColumnExists("OperatorConfig", "OperatorId")) {
            return false;
        }
        if (! isColumnExists("OperatorConfig", "ParamGroup")) {
            return false;
        }
        if (! isColumnExists("OperatorConfig", "ParamName")) {
            return false;
        }
        if (! isColumnExists("OperatorConfig", "Ordinal")) {
            return false;
        }
        if (! isColumnExists("OperatorConfig", "ParamValue")) {
            return false;
        }
        if (! isColumnExists("OperatorConfig", "LastUpdate")) {
            return false;
        }
        
        // OperatorProfile is the table that updateDatabaseToVersion alters.
        if (! isTableExists("OperatorProfile")) {
            return false;
        }
        if (! isColumnExists("OperatorProfile", "ProfileId")) {
            return false;
        }
        if (! isColumnExists("OperatorProfile", "Type")) {
            return false;
        }
        // This is the column added by updateDatabaseToVersion; on a database from before this step
        // it is the check that returns false, provided every earlier table and column is present.
        if (! isColumnExists("OperatorProfile", "IsActive")) {
            return false;
        }
        if (! isColumnExists("OperatorProfile", "Name")) {
            return false;
        }
        if (! isColumnExists("OperatorProfile", "Creation")) {
            return false;
        }
        if (! isColumnExists("OperatorProfile", "LastUpdate")) {
            return false;
        }
        
        // PaymentForm needs nine columns, including CardPaymentService and IsChangeAllowed.
        if (! isTableExists("PaymentForm")) {
            return false;
        }
        if (! isColumnExists("PaymentForm", "PaymentFormId")) {
            return false;
        }
        if (! isColumnExists("PaymentForm", "IsActive")) {
            return false;
        }
        if (! isColumnExists("PaymentForm", "Name")) {
            return false;
        }
        if (! isColumnExists("PaymentForm", "Type")) {
            return false;
        }
        if (! isColumnExists("PaymentForm", "CardPaymentService")) {
            return false;
        }
        if (! isColumnExists("PaymentForm", "IsChangeAllowed")) {
            return false;
        }
        if (! isColumnExists("PaymentForm", "ExternalId")) {
            return false;
        }
        if (! isColumnExists("PaymentForm", "Creation")) {
            return false;
        }
        if (! isColumnExists("PaymentForm", "LastUpdate")) {
            return false;
        }
        
        // Product needs thirty-six listed columns, the most of any table here, plus one column
        // that must be absent on some engines.
        if (! isTableExists("Product")) {
            return false;
        }
        if (! isColumnExists("Product", "ProductId")) {
            return false;
        }
        if (! isColumnExists("Product", "IsActive")) {
            return false;
        }
        if (! isColumnExists("Product", "GroupId")) {
            return false;
        }
        if (! isColumnExists("Product", "UnitNameId")) {
            return false;
        }
        if (! isColumnExists("Product", "PackageId")) {
            return false;
        }
        if (! isColumnExists("Product", "VatRateId")) {
            return false;
        }
        if (! isColumnExists("Product", "Name")) {
            return false;
        }
        if (! isColumnExists("Product", "AbbrevName")) {
            return false;
        }
        if (! isColumnExists("Product", "Price1")) {
            return false;
        }
        if (! isColumnExists("Product", "Price2")) {
            return false;
        }
        if (! isColumnExists("Product", "Price3")) {
            return false;
        }
        if (! isColumnExists("Product", "Price4")) {
            return false;
        }
        if (! isColumnExists("Product", "ProductType")) {
            return false;
        }
        if (! isColumnExists("Product", "QuantityRequired")) {
            return false;
        }
        if (! isColumnExists("Product", "WeightRequired")) {
            return false;
        }
        if (! isColumnExists("Product", "Pkwiu")) {
            return false;
        }
        if (! isColumnExists("Product", "PriceModifyLevel")) {
            return false;
        }
        if (! isColumnExists("Product", "IsExisable")) {
            return false;
        }
        if (! isColumnExists("Product", "AdditionalFiscalPrinter")) {
            return false;
        }
        if (! isColumnExists("Product", "KitchenPrinterNumber")) {
            return false;
        }
        if (! isColumnExists("Product", "ExternalId")) {
            return false;
        }
        if (! isColumnExists("Product", "Tara")) {
            return false;
        }
        if (! isColumnExists("Product", "CustomerAge")) {
            return false;
        }
        if (! isColumnExists("Product", "MarginDifferenceType")) {
            return false;
        }
        if (! isColumnExists("Product", "SellPriceDifferenceType")) {
            return false;
        }
        if (! isColumnExists("Product", "BuyPriceDifferenceType")) {
            return false;
        }
        if (! isColumnExists("Product", "Creation")) {
            return false;
        }
        if (! isColumnExists("Product", "LastUpdate")) {
            return false;
        }
        if (! isColumnExists("Product", "Desc1")) {
            return false;
        }
        if (! isColumnExists("Product", "Desc2")) {
            return false;
        }
        if (! isColumnExists("Product", "Desc3")) {
            return false;
        }
        if (! isColumnExists("Product", "Desc4")) {
            return false;
        }
        if (! isColumnExists("Product", "CKU")) {
            return false;
        }
        // This is the only negative check in the method: on any engine other than Microsoft SQL
        // Server, a Product column named Index makes the database incompatible, while on Microsoft
        // SQL Server that column is not looked at. For example, a PostgreSQL database whose
        // Product has both Index and Idx returns false here, whereas the same table on Microsoft
        // SQL Server goes on to the Idx check.
        if (getDbResource().getEngineType() != ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
            if (isColumnExists("Product", "Index")) {
                return false;
            }
        }
        // Idx is required on every engine, regardless of the Index rule just above.
        if (! isColumnExists("Product", "Idx")) {
            return false;
        }
        if (! isColumnExists("Product", "IndexAdd")) {
            return false;
        }
        // The column name is probed with the capitalisation ProdUcerId exactly as written.
        if (! isColumnExists("Product", "ProdUcerId")) {
            return false;
        }
        
        // ShopGroupProduct pairs ProductId with ShopGroupId and has price columns with matching
        // difference columns (BuyPrice and BuyDiff, SellPrice and SellDiff, Margin and
        // MarginDiff), each checked separately.
        if (! isTableExists("ShopGroupProduct")) {
            return false;
        }
        if (! isColumnExists("ShopGroupProduct", "ProductId")) {
            return false;
        }
        if (! isColumnExists("ShopGroupProduct", "ShopGroupId")) {
            return false;
        }
        if (! isColumnExists("ShopGroupProduct", "IsActive")) {
            return false;
        }
        if (! isColumnExists("ShopGroupProduct", "BuyPrice")) {
            return false;
        }
        if (! isColumnExists("ShopGroupProduct", "BuyDiff")) {
            return false;
        }
        if (! isColumnExists("ShopGroupProduct", "SellPrice")) {
            return false;
        }
        if (! isColumnExists("ShopGroupProduct", "SellDiff")) {
            return false;
        }
        if (! isColumnExists("ShopGroupProduct", "Margin")) {
            return false;
        }
        if (! isColumnExists("ShopGroupProduct", "MarginDiff")) {
            return false;
        }
        if (! isColumnExists("ShopGroupProduct", "ExternalId")) {
            return false;
        }
        if (! isColumnExists("ShopGroupProduct", "Creation")) {
            return false;
        }
        if (! isColumnExists("ShopGroupProduct", "LastUpdate")) {
            return false;
        }
        
        if (! isTableExists("ProductCategoryValue")) {
            return false;
        }
        if (! isColumnExists("ProductCategoryValue", "ProductId")) {
            return false;
        }
        if (! isColumnExists("ProductCategoryValue", "CategoryValueId")) {
            return false;
        }
        
        // ProductGroup needs eleven columns: the ShopGroup set plus CustomerAge, QuantityRequired
        // and WeightRequired, which Product also carries.
        if (! isTableExists("ProductGroup")) {
            return false;
        }
        if (! isColumnExists("ProductGroup", "GroupId")) {
            return false;
        }
        if (! isColumnExists("ProductGroup", "IsActive")) {
            return false;
        }
        if (! isColumnExists("ProductGroup", "Name")) {
            return false;
        }
        if (! isColumnExists("ProductGroup", "GroupType")) {
            return false;
        }
        if (! isColumnExists("ProductGroup", "GroupLevel")) {
            return false;
        }
        if (! isColumnExists("ProductGroup", "CustomerAge")) {
            return false;
        }
        if (! isColumnExists("ProductGroup", "QuantityRequired")) {
            return false;
        }
        if (! isColumnExists("ProductGroup", "WeightRequired")) {
            return false;
        }
        if (! isColumnExists("ProductGroup", "ExternalId")) {
            return false;
        }
        if (! isColumnExists("ProductGroup", "Creation")) {
            return false;
        }
        if (! isColumnExists("ProductGroup", "LastUpdate")) {
            return false;
        }
        
        // ProductGroupTree is checked only for GroupId and ChildGroupId.
        if (! isTableExists("ProductGroupTree")) {
            return false;
        }
        if (! isColumnExists("ProductGroupTree", "GroupId")) {
            return false;
        }
        if (! isColumnExists("ProductGroupTree", "ChildGroupId")) {
            return false;
        }
        
        // ProductImages needs six columns, among them RelationId and RelationType, and is not
        // checked for Creation or LastUpdate.
        if (! isTableExists("ProductImages")) {
            return false;
        }
        if (! isColumnExists("ProductImages", "ImageId")) {
            return false;
        }
        if (! isColumnExists("ProductImages", "Type")) {
            return false;
        }
        if (! isColumnExists("ProductImages", "Image")) {
            return false;
        }
        if (! isColumnExists("ProductImages", "RelationId")) {
            return false;
        }
        if (! isColumnExists("ProductImages", "RelationType")) {
            return false;
        }
        if (! isColumnExists("ProductImages", "ExternalId")) {
            return false;
        }
        
        if (! isTableExists("ProfileConfig")) {
            return false;
        }
        if (! isColumnExists("ProfileConfig", "ProfileId")) {
            return false;
        }
        if (! isColumnExists("ProfileConfig", "ParamGroup")) {
            return false;
        }
        if (! isColumnExists("ProfileConfig", "ParamName")) {
            return false;
        }
        if (! isColumnExists("ProfileConfig", "Ordinal")) {
            return false;
        }
        if (! isColumnExists("ProfileConfig", "ParamValue")) {
            return false;
        }
        if (! isColumnExists("ProfileConfig", "LastUpdate")) {
            return false;
        }
        
        // StructureVersion is checked only for its Version and Status columns; the method reads no
        // row values from it or any other table.
        if (! isTableExists("StructureVersion")) {
            return false;
        }
        if (! isColumnExists("StructureVersion", "Version")) {
            return false;
        }
        if (! isColumnExists("StructureVersion", "Status")) {
            return false;
        }
        
        // The UnitName column is probed as Precission, exactly as written.
        if (! isTableExists("UnitName")) {
            return false;
        }
        if (! isColumnExists("UnitName", "UnitNameId")) {
            return false;
        }
        if (! isColumnExists("UnitName", "IsActive")) {
            return false;
        }
        if (! isColumnExists("UnitName", "Name")) {
            return false;
        }
        if (! isColumnExists("UnitName", "Precission")) {
            return false;
        }
        if (! isColumnExists("UnitName", "ExternalId")) {
            return false;
        }
        if (! isColumnExists("UnitName", "Creation")) {
            return false;
        }
        if (! isColumnExists("UnitName", "LastUpdate")) {
            return false;
        }
        
        // VatRate needs six columns, with the rate held in a column named Value.
        if (! isTableExists("VatRate")) {
            return false;
        }
        if (! isColumnExists("VatRate", "VatRateId")) {
            return false;
        }
        if (! isColumnExists("VatRate", "IsActive")) {
            return false;
        }
        if (! isColumnExists("VatRate", "Value")) {
            return false;
        }
        if (! isColumnExists("VatRate", "ExternalId")) {
            return false;
        }
        if (! isColumnExists("VatRate", "Creation")) {
            return false;
        }
        if (! isColumnExists("VatRate", "LastUpdate")) {
            return false;
        }
        
        // NewProductsMapping and NewCustomersMapping below have the same shape: ShopId, a
        // shop-side id and a central id.
        if (! isTableExists("NewProductsMapping")) {
            return false;
        }
        if (! isColumnExists("NewProductsMapping", "ShopId")) {
            return false;
        }
        if (! isColumnExists("NewProductsMapping", "ShopProductId")) {
            return false;
        }
        if (! isColumnExists("NewProductsMapping", "CentralProductId")) {
            return false;
        }
        
        if (! isTableExists("NewCustomersMapping")) {
            return false;
        }
        if (! isColumnExists("NewCustomersMapping", "ShopId")) {
            return false;
        }
        if (! isColumnExists("NewCustomersMapping", "ShopCustomerId")) {
            return false;
        }
        if (! isColumnExists("NewCustomersMapping", "CentralCustomerId")) {
            return false;
        }

        
        // Reached only when none of the checks above returned false.
        return true;
        
    }

    /**
     * Adds the column only when it is missing, so running this step on a database that already has
     * IsActive in the operator profile table changes nothing and raises no error. The SQL is
     * chosen by engine type and sent through a single write call.
     */
    @Override
    public void updateDatabaseToVersion() throws DbUpdateException {
        String sql = "";
        // Probes the table as "operatorprofile", the same lower-case name used in the ALTER
        // statements below, whereas the compatibility check spells it "OperatorProfile".
        if (! isColumnExists("operatorprofile", "IsActive")) {
            // On Microsoft SQL Server one ALTER adds the column as NOT NULL with DEFAULT 1;
            // because a default is given with NOT NULL, existing rows get the value 1 and the
            // constraint holds as soon as the column exists.
            if (getDbResource().getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
                sql = "ALTER TABLE operatorprofile ADD IsActive smallint Not NULL DEFAULT 1 ";
            }
            else if (getDbResource().getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {
                // On PostgreSQL two statements go in one string, split by the semicolon: the first
                // adds the column with DEFAULT 1, which fills every existing row with 1, so the
                // following SET NOT NULL finds no null values. SET NOT NULL has to come second
                // because it needs the column to exist.
                sql = "ALTER TABLE operatorprofile ADD COLUMN IsActive smallint DEFAULT 1;";
                sql += " ALTER TABLE operatorprofile";
                sql += " ALTER COLUMN IsActive SET NOT NULL";
            }
            try {
                // The write call gets the built SQL, a new empty list and two fixed arguments
                // whose meaning is set inside TSqlDbFactory.
                TSqlDbFactory.write(getDbResource(), sql, new ArrayList<>(), "", false);
            } catch (ESqlDbException e) {
                // On failure the stack trace goes to standard error and the message is logged at
                // SEVERE before a new exception is thrown, so the ESqlDbException detail survives
                // only in these two outputs.
                e.printStackTrace();
                getEventJournal().logEvent(Level.SEVERE, "Aktualizacja bazy danych: błąd podczas dodawania kolumny " + e.getMessage());
                // The thrown exception carries only a fixed text naming the column and table, so
                // callers see which change failed but not the database error.
                throw new CentralDbUpdateException("Błąd dodania kolumny IsActive w tabeli: OperatorProfile");
            }
        }
    }


    
}
