/*
 * Adds four contract tables (Contract, ContractProducts, ContractShopGroups and ContractShops) to
 * the centralized schema for version 2.0.021.1. isDatabaseCompatibleWithVersion probes a long,
 * fixed list of tables and columns that must exist, plus a few that must be absent. It answers
 * true only when every probe passes. updateDatabaseToVersion creates whichever of the four tables
 * is missing, with separate DDL for Microsoft SQL Server and PostgreSQL, and then tries to add its
 * foreign keys. Both methods reach the database only through the inherited helpers getDbResource,
 * getEventJournal, isTableExists and isColumnExists. Contract is always created first, because the
 * other three tables each hold a foreign key to Contract(ContractId).
 */
package pl.com.galnolix.kk20db.updates;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;

/**
 * Aktualizacja baz scentralizowanych do wersji 2.0.021.1:
 * - tabela Contract
 * - tabela ContractProducts
 * - tabela ContractShopGroups
 * - tabela ContractShops
 */
class DbVersion_2_0_021_1 extends ADbVersion {

  /**
   * Hands the database resource, event journal and item name straight to ADbVersion. The class
   * declares no fields of its own, so every call reads the live schema again through the inherited
   * helpers and no result is cached between calls.
   */
  DbVersion_2_0_021_1(ISqlDbResource dbResource, IEventJournal eventJournal, String itemName) {
    super(dbResource, eventJournal, itemName);
  }

  /**
   * Numer wersji.
   *
   * @return Numer wersji struktury bazy danych.
   */
  @Override
  public String getVersion() {
    // Returns the same literal on every call. What this version means in an actual database is
    // defined by the probes in isDatabaseCompatibleWithVersion, not by this string.
    return "2.0.021.1";
  }

  /**
   * Opis aktualizacji.
   *
   * @return Opis aktualizacji bazy danych do podanej wersji.
   */
  @Override
  public String getDescription() {
    // Returns an empty string rather than null, so callers get no description text but never
    // receive a null reference from this method.
    return "";
  }

  /**
   * Czy podana aktualizacja jest już wykonana?
   *
   * @throws DbUpdateException
   */
  @Override
  public boolean isDatabaseCompatibleWithVersion() throws DbUpdateException {

    // tabela Tariff
    if (!isTableExists("Tariff")) {
      // The probes run in a fixed order and the method returns at the first one that fails. A
      // false result therefore says only that at least one requirement is unmet, not which one.
      // Each table is tested before its columns, so a missing table answers false before any of
      // its columns is probed.
      return false;
    }
    // Tariff must carry eleven columns: the key, ShopGroupId, Name, IsActive, TariffType, the
    // TariffStart/TariffEnd pair, Priority, Description and the Creation/LastUpdate stamps. Every
    // one of them has to be present for the check to continue.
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

    // tabela TariffProducts
    if (!isTableExists("TariffProducts")) {
      // TariffProducts is checked as a link between TariffId and ProductId with BuyPrice and
      // SellPrice columns. Only the existence of each column is tested, never its type,
      // nullability or key.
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

    // tabela Shop
    if (!isTableExists("Shop")) {
      // Shop must have fourteen columns. Its ShopId is also the target of the ContractShops
      // foreign key that updateDatabaseToVersion creates, although that method does not call this
      // check before adding the reference.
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
    if (!isColumnExists("Shop", "CzasEksportuKK")) {
      return false;
    }
    if (!isColumnExists("Shop", "Creation")) {
      return false;
    }
    if (!isColumnExists("Shop", "LastUpdate")) {
      return false;
    }

    // tabela ShopCategory
    if (!isTableExists("ShopCategory")) {
      // ShopCategory and ShopCategoryValue follow the same pattern as the customer and product
      // categories further down. There is a category table with CategoryId, Name and ExternalId,
      // and a value table with CategoryValueId, ParentCategoryValueId, NodeType and CategoryId.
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

    // tabela ShopCategoryValue
    if (!isTableExists("ShopCategoryValue")) {
      // The value table is probed for its parent column and NodeType. These probes confirm only
      // that the columns exist; nothing here checks that parent references form a valid tree.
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

    // tabela ShopGroup
    if (!isTableExists("ShopGroup")) {
      // ShopGroup needs eight columns. Its GroupId is the target of the ContractShopGroups foreign
      // key added later, so the contract update expects this table to be in place.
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

    // tabela ShopCategoryValues
    if (!isTableExists("ShopCategoryValues")) {
      // ShopCategoryValues is only a two-column link table (ShopId, CategoryValueId), so these two
      // probes are its whole requirement.
      return false;
    }
    if (!isColumnExists("ShopCategoryValues", "ShopId")) {
      return false;
    }
    if (!isColumnExists("ShopCategoryValues", "CategoryValueId")) {
      return false;
    }

    // tabela CustomerCategory
    if (!isTableExists("CustomerCategory")) {
      // CustomerCategory mirrors ShopCategory column for column: CategoryId, Name, ExternalId,
      // Creation and LastUpdate.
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

    // tabela CustomerCategoryValue
    if (!isTableExists("CustomerCategoryValue")) {
      // CustomerCategoryValue carries the same six columns as ShopCategoryValue, including
      // ParentCategoryValueId and NodeType.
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

    // tabela CustomerCategoryValues
    if (!isTableExists("CustomerCategoryValues")) {
      // CustomerCategoryValues links CustomerId to CategoryValueId. As with the shop link table,
      // the two column probes are its whole requirement.
      return false;
    }
    if (!isColumnExists("CustomerCategoryValues", "CustomerId")) {
      return false;
    }
    if (!isColumnExists("CustomerCategoryValues", "CategoryValueId")) {
      return false;
    }

    // tabela Barcode
    if (!isTableExists("Barcode")) {
      // Barcode is probed for six columns, Code through PriceLevel. It has no Creation or
      // LastUpdate pair, so none is checked.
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

    // tabela BarcodeFormat
    if (!isTableExists("BarcodeFormat")) {
      // BarcodeFormat must have twelve columns, among them Prefix, NumberLength and the two
      // Weighed columns. A database lacking any one of them is reported as incompatible.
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

    // tabela Category
    if (!isTableExists("Category")) {
      // Category and CategoryValue repeat the category pattern a third time, this time for
      // products, with the same column names as the shop and customer versions.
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

    // tabela CategoryValue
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

    // tabela Config
    if (!isTableExists("Config")) {
      // Config is probed for ParamGroup, ParamName, Ordinal, ParamValue and LastUpdate. It has no
      // Creation column, so none is required.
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

    // tabela Currency
    if (!isTableExists("Currency")) {
      // Currency needs ten columns, including Rate, IsPayoutAllowed and IsDefault.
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

    // tabela Customer
    if (!isTableExists("Customer")) {
      // Customer needs twenty columns. The external key column is probed with the spelling
      // Externalid exactly as written. Customer(CustomerId) is the target of the Contract foreign
      // key created in updateDatabaseToVersion.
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

    // tabela CustomerCard
    if (!isTableExists("CustomerCard")) {
      // CustomerCard is probed for seven columns, including CardCode, IsSuspended and the
      // ValidFrom/ValidUntil pair. It has no Creation or LastUpdate columns.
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

    // tabela DiscountLevel
    if (!isTableExists("DiscountLevel")) {
      // DiscountLevel is keyed by LevelNumber, which also appears as a Customer column. Here only
      // the existence of that column is probed.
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

    // tabela LastUpdate
    if (!isTableExists("LastUpdate")) {
      // LastUpdate is a table here as well as a column name used throughout. The table needs
      // UpdateName and UpdateTime.
      return false;
    }
    if (!isColumnExists("LastUpdate", "UpdateName")) {
      return false;
    }
    if (!isColumnExists("LastUpdate", "UpdateTime")) {
      return false;
    }

    // tabela LastUpdateNotes
    if (!isTableExists("LastUpdateNotes")) {
      // LastUpdateNotes pairs UpdateName with UpdateValue. Both columns must be present.
      return false;
    }
    if (!isColumnExists("LastUpdateNotes", "UpdateName")) {
      return false;
    }
    if (!isColumnExists("LastUpdateNotes", "UpdateValue")) {
      return false;
    }

    // tabela Operator
    if (!isTableExists("Operator")) {
      // Operator mixes two kinds of probe. Most of its columns must exist, but several listed
      // below must already be gone.
      return false;
    }
    if (!isColumnExists("Operator", "OperatorId")) {
      return false;
    }
    if (!isColumnExists("Operator", "ProfileId")) {
      return false;
    }
    // This probe is inverted: if PosId is present, the method returns false. The same rule applies
    // below to Number, CashLimit, IsOffLine, PrepaidUser and PrepaidPassword, so an Operator table
    // that still has any of these six columns fails the check.
    if (isColumnExists("Operator", "PosId")) {
      return false;
    }
    if (!isColumnExists("Operator", "IsActive")) {
      return false;
    }
    // Number must be absent from Operator, even though Shop above is required to have a Number
    // column. Each probe applies only to the table it names.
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
    // CashLimit must be absent. The surrounding probes still require Password, LoginName,
    // IdCardCode and ExternalId to exist.
    if (isColumnExists("Operator", "CashLimit")) {
      return false;
    }
    if (!isColumnExists("Operator", "Password")) {
      return false;
    }
    if (!isColumnExists("Operator", "LoginName")) {
      return false;
    }
    // IsOffLine, PrepaidUser and PrepaidPassword are the last three Operator columns that must be
    // absent for the check to pass.
    if (isColumnExists("Operator", "IsOffLine")) {
      return false;
    }
    if (isColumnExists("Operator", "PrepaidUser")) {
      return false;
    }
    if (isColumnExists("Operator", "PrepaidPassword")) {
      return false;
    }
    if (!isColumnExists("Operator", "Creation")) {
      return false;
    }
    if (!isColumnExists("Operator", "LastUpdate")) {
      return false;
    }

    // tabela OperatorConfig
    if (!isTableExists("OperatorConfig")) {
      // OperatorConfig repeats the Config layout with an extra OperatorId column. It likewise has
      // no Creation column to probe.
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

    // tabela OperatorProfile
    if (!isTableExists("OperatorProfile")) {
      // OperatorProfile has its own inverted probe: a Type column makes the database incompatible.
      // PaymentForm and ProductImages below, by contrast, must have a Type column.
      return false;
    }
    if (!isColumnExists("OperatorProfile", "ProfileId")) {
      return false;
    }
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

    // tabela PaymentForm
    if (!isTableExists("PaymentForm")) {
      // PaymentForm must have nine columns, including Type, CardPaymentService and
      // IsChangeAllowed.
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

    // tabela Product
    if (!isTableExists("Product")) {
      // Product has the longest list, covering four prices, four Desc columns, CKU, Idx, IndexAdd
      // and the column probed as ProdUcerId. Every listed column must be present for the check to
      // continue.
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
    // On every engine except Microsoft SQL Server, a Product column named Index makes the database
    // incompatible. On SQL Server that column is not examined at all, so its presence neither
    // passes nor fails the check. Idx, probed next, is required on every engine.
    if (getDbResource().getEngineType() != ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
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
    // The producer column is probed under the name ProdUcerId, exactly as written.
    if (!isColumnExists("Product", "ProdUcerId")) {
      return false;
    }

    // tabela ShopGroupProduct
    if (isTableExists("ShopGroupProduct")) {
      // This is a table-level inverted probe: the database is compatible only if ShopGroupProduct
      // does not exist.
      return false;
    }

    // tabela ProductCategoryValue
    if (!isTableExists("ProductCategoryValue")) {
      // ProductCategoryValue links ProductId to CategoryValueId. Both columns must be present.
      return false;
    }
    if (!isColumnExists("ProductCategoryValue", "ProductId")) {
      return false;
    }
    if (!isColumnExists("ProductCategoryValue", "CategoryValueId")) {
      return false;
    }

    // tabela ProductGroup
    if (!isTableExists("ProductGroup")) {
      // ProductGroup needs eleven columns. It shares CustomerAge, QuantityRequired and
      // WeightRequired with Product.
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

    // tabela ProductGroupTree
    if (!isTableExists("ProductGroupTree")) {
      // ProductGroupTree holds GroupId/ChildGroupId pairs. Only the existence of those two columns
      // is checked.
      return false;
    }
    if (!isColumnExists("ProductGroupTree", "GroupId")) {
      return false;
    }
    if (!isColumnExists("ProductGroupTree", "ChildGroupId")) {
      return false;
    }

    // tabela ProductImages
    if (!isTableExists("ProductImages")) {
      // ProductImages needs ImageId, Type, Image, RelationId, RelationType and ExternalId.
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

    // tabela ProfileConfig
    if (!isTableExists("ProfileConfig")) {
      // ProfileConfig repeats the Config layout keyed by ProfileId.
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

    // tabela StructureVersion
    if (!isTableExists("StructureVersion")) {
      // StructureVersion only needs its Version and Status columns. No rows are read from it here.
      return false;
    }
    if (!isColumnExists("StructureVersion", "Version")) {
      return false;
    }
    if (!isColumnExists("StructureVersion", "Status")) {
      return false;
    }

    // tabela UnitName
    if (!isTableExists("UnitName")) {
      // UnitName is probed for the precision column under the spelling Precission, exactly as
      // written.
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

    // tabela VatRate
    if (!isTableExists("VatRate")) {
      // VatRate is the last of the pre-existing tables. After it come the tables introduced by
      // earlier updates and by this one.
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

// -------------------------------------------------------------
// nowe tabele
// -------------------------------------------------------------

    // tabela NewProductsMapping
    if (!isTableExists("NewProductsMapping")) {
      // NewProductsMapping maps a ShopProductId within a ShopId to a CentralProductId. All three
      // columns must exist.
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

    // tabela NewCustomersMapping
    if (!isTableExists("NewCustomersMapping")) {
      // NewCustomersMapping has the same three-column shape as NewProductsMapping, for customers.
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

    // tabela Contract
    if (!isTableExists("Contract")) {
      // From here on the probes match the DDL in updateDatabaseToVersion. A column added to these
      // checks must also be added to both engines' create statements, or a database that has just
      // been updated will keep reporting false. Only existence is probed, so a table whose foreign
      // keys could not be added still passes.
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

    // tabela ContractProducts
    if (!isTableExists("ContractProducts")) {
      // ContractProducts must have ProductId, ContractId, Price and both time stamps, the same
      // five columns created by either engine branch.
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

    // tabela ContractShopGroups
    if (!isTableExists("ContractShopGroups")) {
      // ContractShopGroups is checked for the same five columns that its create statements define.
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

    // tabela ContractShops
    if (!isTableExists("ContractShops")) {
      // ContractShops is checked for the same five columns that its create statements define.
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

    // Reached only when every required table and column exists and every column or table that must
    // be absent is missing.
    return true;
  }

  /**
   * Uaktualnienie wersji bazy danych.
   *
   * @throws DbUpdateException
   */
  @Override
  public void updateDatabaseToVersion() throws DbUpdateException {

    // One string is reused for every statement. The empty initial value is never executed, because
    // each path assigns a full statement before calling write.
    String sqlStr = "";

    // Only two engine types are handled. For any other engine type both branches are skipped and
    // the method returns normally without changing the schema or reporting an error.
    if (getDbResource().getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {

      // tabela Contract
      if (!isTableExists("Contract")) {

        // ContractId is numeric(9) identity, so SQL Server fills it itself, by default starting at
        // 1 and stepping by 1, and its values are capped at 999999999. Name is char(120), so a
        // stored 'Abc' reads back padded with 117 trailing spaces.
        sqlStr = ""
                + "create table Contract ("
                + "ContractId           numeric(9)           identity,"
                + "CustomerId           numeric(9)              null,"
                + "Name                 char(120)            null,"
                + "IsActive             smallint             null,"
                + "ContractType         smallint             null,"
                + "ContractStart        datetime             null,"
                + "ContractEnd          datetime             null,"
                + "Priority             smallint             null,"
                + "Desc1                varchar(60)          null,"
                + "Desc2                varchar(60)          null,"
                + "Desc3                varchar(60)          null,"
                + "Desc4                varchar(60)          null,"
                + "Creation             datetime             null,"
                + "LastUpdate           datetime             null,"
                + "constraint PK_CONTRACT primary key (ContractId)"
                + ")";
        // If the create statement fails, the stack trace is printed, the error is logged as SEVERE
        // and CentralDbUpdateException ends the method, so no later table is attempted in this
        // run. Each table is guarded by isTableExists, so a later run creates only the tables that
        // are still missing.
        try {
          TSqlDbFactory.write(getDbResource(), sqlStr, new ArrayList(), "", false);
        } catch (ESqlDbException ex) {
          ex.printStackTrace();
          getEventJournal().logEvent(Level.SEVERE,
                  "Aktualizacja bazy danych: błąd podczas dodawania tabeli Contract: " + ex.getMessage());
          throw new CentralDbUpdateException("Błąd dodawania tabeli Contract");
        }
        // The foreign key is attempted only if the table is now visible. If adding it fails, the
        // error is only logged and the update continues with the table lacking that constraint.
        // Because this code sits inside the block that creates the table, a later run that finds
        // Contract already present never tries the constraint again.
        if (isTableExists("Contract")) {
          // CustomerId is nullable, so a contract without a customer is accepted. A non-null
          // CustomerId must match an existing Customer row once the constraint is in place.
          sqlStr = ""
                  + "alter table Contract add constraint FK_CONTRACT_REFERENCE_CUSTOMER foreign key (CustomerId)"
                  + "references Customer (CustomerId)";
          try {
            TSqlDbFactory.write(getDbResource(), sqlStr, new ArrayList(), "", false);
          } catch (ESqlDbException ex) {
            ex.printStackTrace();
            getEventJournal().logEvent(Level.SEVERE,
                    "Aktualizacja bazy danych: błąd podczas dodawania tabeli Contract: " + ex.getMessage());
          }
        }
      }

      // tabela ContractProducts
      if (!isTableExists("ContractProducts")) {

        // The composite key allows one price row per product per contract. Inserting (ProductId 5,
        // ContractId 1) twice fails, while (5, 1) and (5, 2) can coexist. Price is decimal(14,2),
        // which allows twelve digits before the point and two after, so 12.5 is stored as 12.50.
        sqlStr = ""
                + "create table ContractProducts ("
                + "ProductId            numeric(9)           not null,"
                + "ContractId           numeric(9)           not null,"
                + "Price                decimal(14,2)        null,"
                + "Creation             datetime             null,"
                + "LastUpdate           datetime             null,"
                + "constraint PK_CONTRACTPRODUCTS primary key (ProductId, ContractId)"
                + ")";
        // Failure handling matches the Contract table. When this create fails, ContractShopGroups
        // and ContractShops are not attempted in the same run.
        try {
          TSqlDbFactory.write(getDbResource(), sqlStr, new ArrayList(), "", false);
        } catch (ESqlDbException ex) {
          ex.printStackTrace();
          getEventJournal().logEvent(Level.SEVERE,
                  "Aktualizacja bazy danych: błąd podczas dodawania tabeli ContractProducts: " + ex.getMessage());
          throw new CentralDbUpdateException("Błąd dodawania tabeli ContractProducts");
        }
        if (isTableExists("ContractProducts")) {
          // This branch names the constraint FK_CONTRACTPRODUCT_REFERENCE_PRODUCT, while the
          // PostgreSQL branch uses FK_CONTRACTPRODUCTS_REFERENCE_PRODUCT. Any statement that later
          // refers to it by name must use the spelling of the engine in question.
          sqlStr = "alter table ContractProducts add constraint FK_CONTRACTPRODUCT_REFERENCE_PRODUCT foreign key (ProductId)"
                  + "references Product (ProductId)";
          try {
            TSqlDbFactory.write(getDbResource(), sqlStr, new ArrayList(), "", false);
          } catch (ESqlDbException ex) {
            ex.printStackTrace();
            getEventJournal().logEvent(Level.SEVERE,
                    "Aktualizacja bazy danych: błąd podczas dodawania tabeli ContractProducts: " + ex.getMessage());
          }
        }
        // By this point Contract either existed before the update or its create statement
        // succeeded, since a failed create throws before execution gets here.
        if (isTableExists("ContractProducts")) {
          sqlStr = ""
                  + "alter table ContractProducts add constraint FK_CONTRACTPRODUCT_REFERENCE_CONTRACT foreign key (ContractId)"
                  + "references Contract (ContractId)";
          try {
            TSqlDbFactory.write(getDbResource(), sqlStr, new ArrayList(), "", false);
          } catch (ESqlDbException ex) {
            ex.printStackTrace();
            getEventJournal().logEvent(Level.SEVERE,
                    "Aktualizacja bazy danych: błąd podczas dodawania tabeli ContractProducts: " + ex.getMessage());
          }
        }
      }

      // tabela ContractShopGroups
      if (!isTableExists("ContractShopGroups")) {

        // The composite key (GroupId, ContractId) allows each shop group to appear once per
        // contract. GroupId refers to ShopGroup, not ProductGroup.
        sqlStr = ""
                + "create table ContractShopGroups ("
                + "GroupId              numeric(9)           not null,"
                + "ContractId           numeric(9)           not null,"
                + "IsActive             smallint             null,"
                + "Creation             datetime             null,"
                + "LastUpdate           datetime             null,"
                + "constraint PK_CONTRACTSHOPGROUPS primary key (GroupId, ContractId)"
                + ")";
        try {
          TSqlDbFactory.write(getDbResource(), sqlStr, new ArrayList(), "", false);
        } catch (ESqlDbException ex) {
          ex.printStackTrace();
          getEventJournal().logEvent(Level.SEVERE,
                  "Aktualizacja bazy danych: błąd podczas dodawania tabeli ContractShopGroups: " + ex.getMessage());
          throw new CentralDbUpdateException("Błąd dodawania tabeli ContractShopGroups");
        }
        if (isTableExists("ContractShopGroups")) {
          // If this constraint fails, only a log entry is written. The second constraint, to
          // Contract, is still attempted afterwards.
          sqlStr = ""
                  + "alter table ContractShopGroups add constraint FK_CONTRACTSHOPGROUPS_REFERENCE_SHOPGROUP foreign key (GroupId)"
                  + "references ShopGroup (GroupId)";
          try {
            TSqlDbFactory.write(getDbResource(), sqlStr, new ArrayList(), "", false);
          } catch (ESqlDbException ex) {
            ex.printStackTrace();
            getEventJournal().logEvent(Level.SEVERE,
                    "Aktualizacja bazy danych: błąd podczas dodawania tabeli ContractShopGroups: " + ex.getMessage());
          }
        }
        if (isTableExists("ContractShopGroups")) {
          // This constraint is attempted independently of the one to ShopGroup, so either may end
          // up present without the other.
          sqlStr = ""
                  + "alter table ContractShopGroups add constraint FK_CONTRACTSHOPGROUPS_REFERENCE_CONTRACT foreign key (ContractId)"
                  + "references Contract (ContractId)";
          try {
            TSqlDbFactory.write(getDbResource(), sqlStr, new ArrayList(), "", false);
          } catch (ESqlDbException ex) {
            ex.printStackTrace();
            getEventJournal().logEvent(Level.SEVERE,
                    "Aktualizacja bazy danych: błąd podczas dodawania tabeli ContractShopGroups: " + ex.getMessage());
          }
        }
      }

      // tabela ContractShops
      if (!isTableExists("ContractShops")) {

        // The extra leading spaces inside some column lines are ordinary whitespace to SQL and do
        // not change the definition. The key (ShopId, ContractId) allows each shop to appear once
        // per contract.
        sqlStr = ""
                + "create table ContractShops ("
                + "   ShopId               numeric(9)          not null,"
                + "   ContractId           numeric(9)         not null,"
                + "IsActive             smallint             null,"
                + "Creation             datetime             null,"
                + "LastUpdate           datetime             null,"
                + "   constraint PK_CONTRACTSHOPS primary key (ShopId, ContractId)"
                + ")";
        try {
          TSqlDbFactory.write(getDbResource(), sqlStr, new ArrayList(), "", false);
        } catch (ESqlDbException ex) {
          ex.printStackTrace();
          getEventJournal().logEvent(Level.SEVERE,
                  "Aktualizacja bazy danych: błąd podczas dodawania tabeli ContractShops: " + ex.getMessage());
          throw new CentralDbUpdateException("Błąd dodawania tabeli ContractShops");
        }
        if (isTableExists("ContractShops")) {
          // Shop(ShopId) must already exist for this constraint to succeed. If it does not, the
          // error is logged and the table remains without the reference.
          sqlStr = ""
                  + "alter table ContractShops add constraint FK_CONTRACTSHOPS_REFERENCE_SHOP foreign key (ShopId)"
                  + " references Shop (ShopId)";
          try {
            TSqlDbFactory.write(getDbResource(), sqlStr, new ArrayList(), "", false);
          } catch (ESqlDbException ex) {
            ex.printStackTrace();
            getEventJournal().logEvent(Level.SEVERE,
                    "Aktualizacja bazy danych: błąd podczas dodawania tabeli ContractShops: " + ex.getMessage());
          }
        }
        if (isTableExists("ContractShops")) {
          // This is the last statement of the SQL Server branch. Every table created in this
          // branch ends up holding a reference to Contract(ContractId) when its constraints
          // succeed.
          sqlStr = ""
                  + "alter table ContractShops add constraint FK_CONTRACTSHOPS_REFERENCE_CONTRACT foreign key (ContractId)"
                  + "references Contract (ContractId)";
          try {
            TSqlDbFactory.write(getDbResource(), sqlStr, new ArrayList(), "", false);
          } catch (ESqlDbException ex) {
            ex.printStackTrace();
            getEventJournal().logEvent(Level.SEVERE,
                    "Aktualizacja bazy danych: błąd podczas dodawania tabeli ContractShops: " + ex.getMessage());
          }
        }
      }
    } else if (getDbResource().getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {

      // tabela Contract
      if (!isTableExists("Contract")) {

        // ContractId is declared serial, so PostgreSQL fills it from a sequence as an integer
        // capped at 2147483647; it is marked unique and is also the primary key. timestamp stands
        // in for datetime. Unquoted names such as Contract are stored by PostgreSQL in lower case.
        // Each statement in this branch ends with a semicolon, unlike the SQL Server ones.
        sqlStr = ""
                + "create table Contract ("
                + "ContractId           serial unique,"
                + "CustomerId           integer              null,"
                + "Name                 char(120)            null,"
                + "IsActive             smallint             null,"
                + "ContractType         smallint             null,"
                + "ContractStart        timestamp             null,"
                + "ContractEnd          timestamp             null,"
                + "Priority             smallint             null,"
                + "Desc1                varchar(60)          null,"
                + "Desc2                varchar(60)          null,"
                + "Desc3                varchar(60)          null,"
                + "Desc4                varchar(60)          null,"
                + "Creation             timestamp             null,"
                + "LastUpdate           timestamp             null,"
                + "constraint PK_CONTRACT primary key (ContractId)"
                + ");";
        // Failure handling is the same as in the SQL Server branch: print, log as SEVERE, then
        // throw, so the remaining tables are skipped in this run.
        try {
          TSqlDbFactory.write(getDbResource(), sqlStr, new ArrayList(), "", false);
        } catch (ESqlDbException ex) {
          ex.printStackTrace();
          getEventJournal().logEvent(Level.SEVERE,
                  "Aktualizacja bazy danych: błąd podczas dodawania tabeli Contract: " + ex.getMessage());
          throw new CentralDbUpdateException("Błąd dodawania tabeli Contract");
        }
        // CustomerId is a nullable integer. Rows with a null customer bypass the reference, and
        // non-null values must match an existing Customer row.
        if (isTableExists("Contract")) {
          sqlStr = ""
                  + "alter table Contract add constraint FK_CONTRACT_REFERENCE_CUSTOMER foreign key (CustomerId)"
                  + "references Customer (CustomerId);";
          try {
            TSqlDbFactory.write(getDbResource(), sqlStr, new ArrayList(), "", false);
          } catch (ESqlDbException ex) {
            ex.printStackTrace();
            getEventJournal().logEvent(Level.SEVERE,
                    "Aktualizacja bazy danych: błąd podczas dodawania tabeli Contract: " + ex.getMessage());
          }
        }
      }

      // tabela ContractProducts
      if (!isTableExists("ContractProducts")) {

        // ProductId and ContractId are plain integers, the same type as the serial ContractId in
        // Contract. The composite key and the decimal(14,2) Price behave as in the SQL Server
        // branch.
        sqlStr = ""
                + "create table ContractProducts ("
                + "ProductId            integer           not null,"
                + "ContractId           integer           not null,"
                + "Price                decimal(14,2)        null,"
                + "Creation             timestamp             null,"
                + "LastUpdate           timestamp             null,"
                + "constraint PK_CONTRACTPRODUCTS primary key (ProductId, ContractId)"
                + ");";
        try {
          TSqlDbFactory.write(getDbResource(), sqlStr, new ArrayList(), "", false);
        } catch (ESqlDbException ex) {
          ex.printStackTrace();
          getEventJournal().logEvent(Level.SEVERE,
                  "Aktualizacja bazy danych: błąd podczas dodawania tabeli ContractProducts: " + ex.getMessage());
          throw new CentralDbUpdateException("Błąd dodawania tabeli ContractProducts");
        }
        if (isTableExists("ContractProducts")) {
          // This branch uses the constraint names FK_CONTRACTPRODUCTS_REFERENCE_PRODUCT and
          // FK_CONTRACTPRODUCTS_REFERENCE_CONTRACT, which differ in spelling from their SQL Server
          // counterparts.
          sqlStr = ""
                  + "alter table ContractProducts add constraint FK_CONTRACTPRODUCTS_REFERENCE_PRODUCT foreign key (ProductId)"
                  + "references Product (ProductId);";
          try {
            TSqlDbFactory.write(getDbResource(), sqlStr, new ArrayList(), "", false);
          } catch (ESqlDbException ex) {
            ex.printStackTrace();
            getEventJournal().logEvent(Level.SEVERE,
                    "Aktualizacja bazy danych: błąd podczas dodawania tabeli ContractProducts: " + ex.getMessage());
          }
        }
        if (isTableExists("ContractProducts")) {
          // This constraint is reached only if Contract already existed or was just created
          // without error. If it fails, the failure is logged and the method moves on to
          // ContractShopGroups.
          sqlStr = ""
                  + "alter table ContractProducts add constraint FK_CONTRACTPRODUCTS_REFERENCE_CONTRACT foreign key (ContractId)"
                  + "references Contract (ContractId);";
          try {
            TSqlDbFactory.write(getDbResource(), sqlStr, new ArrayList(), "", false);
          } catch (ESqlDbException ex) {
            ex.printStackTrace();
            getEventJournal().logEvent(Level.SEVERE,
                    "Aktualizacja bazy danych: błąd podczas dodawania tabeli ContractProducts: " + ex.getMessage());
          }
        }
      }

      // tabela ContractShopGroups
      if (!isTableExists("ContractShopGroups")) {

        // Same columns and composite key as the SQL Server version, with integer and timestamp in
        // place of numeric(9) and datetime.
        sqlStr = ""
                + "create table ContractShopGroups ("
                + "GroupId              integer           not null,"
                + "ContractId           integer           not null,"
                + "IsActive             smallint             null,"
                + "Creation             timestamp             null,"
                + "LastUpdate           timestamp             null,"
                + "constraint PK_CONTRACTSHOPGROUPS primary key (GroupId, ContractId)"
                + ");";
        try {
          TSqlDbFactory.write(getDbResource(), sqlStr, new ArrayList(), "", false);
        } catch (ESqlDbException ex) {
          ex.printStackTrace();
          getEventJournal().logEvent(Level.SEVERE,
                  "Aktualizacja bazy danych: błąd podczas dodawania tabeli ContractShopGroups: " + ex.getMessage());
          throw new CentralDbUpdateException("Błąd dodawania tabeli ContractShopGroups");
        }
        if (isTableExists("ContractShopGroups")) {
          // GroupId refers to ShopGroup(GroupId). A failure is logged, and the Contract reference
          // below is still attempted.
          sqlStr = ""
                  + "alter table ContractShopGroups add constraint FK_CONTRACTSHOPGROUPS_REFERENCE_SHOPGROUP foreign key (GroupId)"
                  + "references ShopGroup (GroupId);";
          try {
            TSqlDbFactory.write(getDbResource(), sqlStr, new ArrayList(), "", false);
          } catch (ESqlDbException ex) {
            ex.printStackTrace();
            getEventJournal().logEvent(Level.SEVERE,
                    "Aktualizacja bazy danych: błąd podczas dodawania tabeli ContractShopGroups: " + ex.getMessage());
          }
        }
        if (isTableExists("ContractShopGroups")) {
          // As with every foreign key in this method, this constraint is tried only in the run
          // that creates ContractShopGroups.
          sqlStr = ""
                  + "alter table ContractShopGroups add constraint FK_CONTRACTSHOPGROUPS_REFERENCE_CONTRACT foreign key (ContractId)"
                  + "references Contract (ContractId);";
          try {
            TSqlDbFactory.write(getDbResource(), sqlStr, new ArrayList(), "", false);
          } catch (ESqlDbException ex) {
            ex.printStackTrace();
            getEventJournal().logEvent(Level.SEVERE,
                    "Aktualizacja bazy danych: błąd podczas dodawania tabeli ContractShopGroups: " + ex.getMessage());
          }
        }
      }

      // tabela ContractShops
      if (!isTableExists("ContractShops")) {

        // Same columns and composite key (ShopId, ContractId) as the SQL Server version, with
        // PostgreSQL types.
        sqlStr = ""
                + "create table ContractShops ("
                + "   ShopId               integer          not null,"
                + "   ContractId           integer         not null,"
                + "IsActive             smallint             null,"
                + "Creation             timestamp             null,"
                + "LastUpdate           timestamp             null,"
                + "   constraint PK_CONTRACTSHOPS primary key (ShopId, ContractId)"
                + ");";
        try {
          TSqlDbFactory.write(getDbResource(), sqlStr, new ArrayList(), "", false);
        } catch (ESqlDbException ex) {
          ex.printStackTrace();
          getEventJournal().logEvent(Level.SEVERE,
                  "Aktualizacja bazy danych: błąd podczas dodawania tabeli ContractShops: " + ex.getMessage());
          throw new CentralDbUpdateException("Błąd dodawania tabeli ContractShops");
        }
        if (isTableExists("ContractShops")) {
          // The leading space before references keeps the two string pieces apart. Whether this
          // constraint succeeds depends on the Shop table already existing.
          sqlStr = ""
                  + "alter table ContractShops add constraint FK_CONTRACTSHOPS_REFERENCE_SHOP foreign key (ShopId)"
                  + " references Shop (ShopId);";
          try {
            TSqlDbFactory.write(getDbResource(), sqlStr, new ArrayList(), "", false);
          } catch (ESqlDbException ex) {
            ex.printStackTrace();
            getEventJournal().logEvent(Level.SEVERE,
                    "Aktualizacja bazy danych: błąd podczas dodawania tabeli ContractShops: " + ex.getMessage());
          }
        }
        if (isTableExists("ContractShops")) {
          // This is the final statement of the PostgreSQL branch. If it fails, the method still
          // returns normally after logging the error, leaving ContractShops without its reference
          // to Contract.
          sqlStr = ""
                  + "alter table ContractShops add constraint FK_CONTRACTSHOPS_REFERENCE_CONTRACT foreign key (ContractId)"
                  + "references Contract (ContractId);";
          try {
            TSqlDbFactory.write(getDbResource(), sqlStr, new ArrayList(), "", false);
          } catch (ESqlDbException ex) {
            ex.printStackTrace();
            getEventJournal().logEvent(Level.SEVERE,
                    "Aktualizacja bazy danych: błąd podczas dodawania tabeli ContractShops: " + ex.getMessage());
          }
        }
      }

    }

  }

}
