/*
 * Maps one row of the Product table onto a named-field record kept by SqlDbTable, with typed
 * accessors that read and write fields by column name. Static helpers load a row by ExternalId or
 * ProductId, or stamp its LastUpdate and SyncLastUpdate with the server time. Each helper takes a
 * database resource and releases it in a finally block when autoRelease is true. equalProducts
 * compares two instances: it reports the four prices one by one and stops at the first other
 * difference. store inserts a row or, after an existence check, updates it; update writes without
 * checking. Both build parameters from the current fields and clear the change flags afterwards.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * The field map `elements` and the put/get/set, change-flag and SQL-building helpers all come from
 * SqlDbTable. Cloneable goes with clone() below, which builds a new instance instead of calling
 * super.clone().
 */
public class Pos72Product extends SqlDbTable implements Cloneable {

  /**
   * Timestamp columns handed to prepareInsertSqlSkipIdentityFields when inserting; tsFldsUpdate
   * below is the list used for updates and leaves out Creation.
   */
  private String[] tsFlds = new String[] {
    "LastUpdate",
    "SyncLastUpdate",
    "Creation"
  };
  /**
   * Key column, passed to the update, insert and identity-insert builders; store and update also
   * bind it as :dProductId.
   */
  private String[] idFlds = new String[] {"ProductId"};

  private String[] tsFldsUpdate = new String[] {
    "LastUpdate",
    "SyncLastUpdate",};

  /**
   * Used only by store and update; the static methods write "Product" into their SQL themselves,
   * so changing this field does not reach them.
   */
  private String tableName = "Product";

  /**
   * Sets both LastUpdate and SyncLastUpdate to getdate(), the database server's time, for one
   * ProductId; an id with no row changes nothing, and the write's return value is ignored.
   */
  public static void setLastUpdate(ISqlDbResource rsc, int productId, boolean autoRelease) throws Exception {
    try {
      String sql = "update Product set LastUpdate=getdate(), SyncLastUpdate=getdate() where ProductId = :dProductId";

      // parametry
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      // The name must match the :dProductId placeholder in the SQL, without the colon.
      params.add(TSqlDbNamedFactory.createParam("dProductId", productId));

      TSqlDbNamedFactory.write(rsc, sql, params, "", false);

    } catch (ESqlDbException e) {
      // Only ESqlDbException is rewrapped as a plain Exception keeping its message and cause; any
      // other exception propagates unchanged.
      throw new Exception(e.getMessage(), e);
    } finally {
      // Runs whether or not the write threw, so with autoRelease true the caller must not use rsc
      // again after this call.
      if (autoRelease) {
        rsc.release();
      }
    }
  }
  
  /**
   * Result holder for equalProducts. A fresh instance means "not equal, but no price difference
   * found": every price flag starts true and locIsEqual starts false. Only equalProducts sets the
   * fields, through the outer class's access to these private members.
   */
  public static class TProductCompare {

    private boolean locIsEqual;
    private boolean locIsPrice1Equal;
    private boolean locIsPrice2Equal;
    private boolean locIsPrice3Equal;
    private boolean locIsPrice4Equal;

    public TProductCompare() {
      locIsEqual = false;
      locIsPrice1Equal = true;
      locIsPrice2Equal = true;
      locIsPrice3Equal = true;
      locIsPrice4Equal = true;
    }

    /**
     * Identyczne wszystkie dane, łącznie z cenami.
     */
    public boolean isEqual() {
      return locIsEqual;
    }

    // identycze pole Price1
    public boolean isPrice1Equal() {
      return locIsPrice1Equal;
    }

    // identycze pole Price2
    public boolean isPrice2Equal() {
      return locIsPrice2Equal;
    }

    // identycze pole Price3
    public boolean isPrice3Equal() {
      return locIsPrice3Equal;
    }

    // identycze pole Price4
    public boolean isPrice4Equal() {
      return locIsPrice4Equal;
    }

    /**
     * Package-private; equalProducts uses it to return before comparing any non-price field.
     */
    boolean isAnyPriceUnequal() {
      return !locIsPrice1Equal || !locIsPrice2Equal
          || !locIsPrice3Equal || !locIsPrice4Equal;
    }

  }

  // Sprawdzamy dwa struktury pod katem identycznosci danych.
  public static TProductCompare equalProducts(Pos72Product a, Pos72Product b) {
    TProductCompare result = new TProductCompare();

    if (!decimalEqual(a.getPrice1(), b.getPrice1())) {
      result.locIsPrice1Equal = false;
    }
    if (!decimalEqual(a.getPrice2(), b.getPrice2())) {
      result.locIsPrice2Equal = false;
    }
    if (!decimalEqual(a.getPrice3(), b.getPrice3())) {
      result.locIsPrice3Equal = false;
    }
    if (!decimalEqual(a.getPrice4(), b.getPrice4())) {
      result.locIsPrice4Equal = false;
    }

    // All four prices are checked before this return, so every differing price is flagged. After
    // it, each check returns at the first mismatch without recording which field differed.
    if (result.isAnyPriceUnequal()) {
      return result;
    }

    if (!intEqual(a.getProductId(), b.getProductId())) {
      return result;
    }
    if (!intEqual(a.getIsActive(), b.getIsActive())) {
      return result;
    }
    if (!intEqual(a.getGroupId(), b.getGroupId())) {
      return result;
    }
    if (!intEqual(a.getUnitNameId(), b.getUnitNameId())) {
      return result;
    }
    if (!intEqual(a.getPackageId(), b.getPackageId())) {
      return result;
    }
    if (!intEqual(a.getVatRateId(), b.getVatRateId())) {
      return result;
    }
    if (!intEqual(a.getManufacturerId(), b.getManufacturerId())) {
      return result;
    }
    if (!intEqual(a.getCatGroupId(), b.getCatGroupId())) {
      return result;
    }

    if (!strEqual(a.getName(), b.getName())) {
      return result;
    }

    if (!strEqual(a.getAbbrevName(), b.getAbbrevName())) {
      return result;
    }

    if (!decimalEqual(a.getPriceMin(), b.getPriceMin())) {
      return result;
    }
    if (!decimalEqual(a.getPricePurchaseNetto(), b.getPricePurchaseNetto())) {
      return result;
    }
    if (!decimalEqual(a.getPriceForUnit(), b.getPriceForUnit())) {
      return result;
    }
    if (!intEqual(a.getProductType(), b.getProductType())) {
      return result;
    }

    if (!strEqual(a.getPkwiu(), b.getPkwiu())) {
      return result;
    }

    if (!intEqual(a.getPriceModifyLevel(), b.getPriceModifyLevel())) {
      return result;
    }
    if (!intEqual(a.getIsExisable(), b.getIsExisable())) {
      return result;
    }
    if (!intEqual(a.getAdditionalFiscalPrinter(), b.getAdditionalFiscalPrinter())) {
      return result;
    }
    if (!intEqual(a.getKitchenPrinterNumber(), b.getKitchenPrinterNumber())) {
      return result;
    }

    if (!strEqual(a.getExternalId(), b.getExternalId())) {
      return result;
    }

    if (!decimalEqual(a.getTara(), b.getTara())) {
      return result;
    }
    if (!intEqual(a.getCustomerAge(), b.getCustomerAge())) {
      return result;
    }
    if (!intEqual(a.getQuantityRequired(), b.getQuantityRequired())) {
      return result;
    }
    if (!intEqual(a.getWeightRequired(), b.getWeightRequired())) {
      return result;
    }
    if (!decimalEqual(a.getAdditionalDiscount(), b.getAdditionalDiscount())) {
      return result;
    }
    if (!intEqual(a.getIsFuel(), b.getIsFuel())) {
      return result;
    }
    if (!intEqual(a.getLotControl(), b.getLotControl())) {
      return result;
    }
    if (!intEqual(a.getIsPending(), b.getIsPending())) {
      return result;
    }
    if (!intEqual(a.getSerialNumberRequired(), b.getSerialNumberRequired())) {
      return result;
    }
    if (!intEqual(a.getIsLocalProduct(), b.getIsLocalProduct())) {
      return result;
    }
    if (!decimalEqual(a.getPackageMultiplier(), b.getPackageMultiplier())) {
      return result;
    }

    if (!strEqual(a.getPressIndex(), b.getPressIndex())) {
      return result;
    }

    if (!strEqual(a.getPressMutation(), b.getPressMutation())) {
      return result;
    }

    if (!strEqual(a.getIndeks(), b.getIndeks())) {
      return result;
    }
    if (!intEqual(a.getHideOnPos(), b.getHideOnPos())) {
      return result;
    }
    if (!intEqual(a.getIsVisualVerify(), b.getIsVisualVerify())) {
      return result;
    }
    if (!decimalEqual(a.getQuantityInBullPack(), b.getQuantityInBullPack())) {
      return result;
    }
    if (!intEqual(a.getStatusOrd(), b.getStatusOrd())) {
      return result;
    }
    if (!intEqual(a.getArticleId(), b.getArticleId())) {
      return result;
    }

    // Reached only when every compared field matched, so isEqual true implies that all four price
    // flags are true.
    result.locIsEqual = true;
    return result;
  }

  // Szukam rekordu o zadanym ExternalId z checkiem IsActive.
  public static Pos72Product wczytajWgExternalId(ISqlDbResource rsc, String externalId, boolean tylkoAktywne, boolean autoRelease) throws Exception {
    try {
      String sql = "select * from Product where ExternalId = :dExternalId";
      if (tylkoAktywne) {
        // The leading space is needed so the condition joins the WHERE clause instead of running
        // into the placeholder.
        sql += " and IsActive=1";
      }

      // parametry
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dExternalId", externalId));

      // The null row-converter argument and the false flag are passed the same way in every read
      // call in this class.
      UdrStruct st = TSqlDbNamedFactory.readStructOrNullWithRowConv(rsc, sql, params, null, false);
      
      if (st == null) {
        return null;  // nie znaleziono takiego rekordu
      }
      return new Pos72Product(st);
    } catch (ESqlDbException e) {
      throw new Exception(e.getMessage(), e);
    } finally {
      if (autoRelease) {
        rsc.release();
      }
    }
  }
  
  // Szukam rekordu o zadanym Id z checkiem IsActive.
  public static Pos72Product wczytajWgId(ISqlDbResource rsc, int productId, boolean tylkoAktywne, boolean autoRelease) throws Exception {
    try {
      String sql = "select * from Product where ProductId = :dProductId";
      if (tylkoAktywne) {
        sql += " and IsActive=1";
      }

      // parametry
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dProductId", productId));
      
      UdrStruct st = TSqlDbNamedFactory.readStructOrNullWithRowConv(rsc, sql, params, null, false);
      
      if (st == null) {
        return null;  // nie znaleziono takiego rekordu
      }
      return new Pos72Product(st);
    } catch (ESqlDbException e) {
      throw new Exception(e.getMessage(), e);
    } finally {
      if (autoRelease) {
        rsc.release();
      }
    }
  }

  /**
   * Registers every column from an empty TBasicUdrStruct, so all getters and setters find their
   * fields even before any value is set; clone() relies on this map existing.
   */
  public Pos72Product() {
    super();
    updateStructure(new TBasicUdrStruct());
  }

  /**
   * Used by the loaders to wrap a row read from the database; the struct's values become the
   * initial field values through updateStructure.
   */
  public Pos72Product(UdrStruct st) {
    super();
    updateStructure(st);
  }

  /**
   * Each accessor reads or writes by the column name string, which must match exactly the name
   * registered in updateStructure.
   */
  public void setProductId(Integer value) {
    setInteger("ProductId", value);
  }

  public Integer getProductId() {
    return getInteger("ProductId");
  }

  public void setIsActive(Integer value) {
    setInteger("IsActive", value);
  }

  public Integer getIsActive() {
    return getInteger("IsActive");
  }

  public void setGroupId(Integer value) {
    setInteger("GroupId", value);
  }

  public Integer getGroupId() {
    return getInteger("GroupId");
  }

  public void setCatGroupId(Integer value) {
    setInteger("CatGroupId", value);
  }

  public Integer getCatGroupId() {
    return getInteger("CatGroupId");
  }

  public void setUnitNameId(Integer value) {
    setInteger("UnitNameId", value);
  }

  public Integer getUnitNameId() {
    return getInteger("UnitNameId");
  }

  public void setPackageId(Integer value) {
    setInteger("PackageId", value);
  }

  public Integer getPackageId() {
    return getInteger("PackageId");
  }

  public void setVatRateId(Integer value) {
    setInteger("VatRateId", value);
  }

  public Integer getVatRateId() {
    return getInteger("VatRateId");
  }

  public void setManufacturerId(Integer value) {
    setInteger("ManufacturerId", value);
  }

  public Integer getManufacturerId() {
    return getInteger("ManufacturerId");
  }

  public void setName(String value) {
    setString("Name", value);
  }

  public String getName() {
    return getString("Name");
  }

  public void setAbbrevName(String value) {
    setString("AbbrevName", value);
  }

  public String getAbbrevName() {
    return getString("AbbrevName");
  }

  /**
   * Price1 to Price4 are the only fields that equalProducts reports one by one; any other field
   * only affects isEqual.
   */
  public void setPrice1(INumber value) {
    setDecimal("Price1", value);
  }

  public INumber getPrice1() {
    return getDecimal("Price1");
  }

  public void setPrice2(INumber value) {
    setDecimal("Price2", value);
  }

  public INumber getPrice2() {
    return getDecimal("Price2");
  }

  public void setPrice3(INumber value) {
    setDecimal("Price3", value);
  }

  public INumber getPrice3() {
    return getDecimal("Price3");
  }

  public void setPrice4(INumber value) {
    setDecimal("Price4", value);
  }

  public INumber getPrice4() {
    return getDecimal("Price4");
  }

  public void setPriceMin(INumber value) {
    setDecimal("PriceMin", value);
  }

  public INumber getPriceMin() {
    return getDecimal("PriceMin");
  }

  public void setPricePurchaseNetto(INumber value) {
    setDecimal("PricePurchaseNetto", value);
  }

  public INumber getPricePurchaseNetto() {
    return getDecimal("PricePurchaseNetto");
  }

  public void setPriceForUnit(INumber value) {
    setDecimal("PriceForUnit", value);
  }

  public INumber getPriceForUnit() {
    return getDecimal("PriceForUnit");
  }

  public void setProductType(Integer value) {
    setInteger("ProductType", value);
  }

  public Integer getProductType() {
    return getInteger("ProductType");
  }

  public void setPkwiu(String value) {
    setString("Pkwiu", value);
  }

  public String getPkwiu() {
    return getString("Pkwiu");
  }

  public void setPriceModifyLevel(Integer value) {
    setInteger("PriceModifyLevel", value);
  }

  public Integer getPriceModifyLevel() {
    return getInteger("PriceModifyLevel");
  }

  public void setIsExisable(Integer value) {
    setInteger("IsExisable", value);
  }

  public Integer getIsExisable() {
    return getInteger("IsExisable");
  }

  public void setAdditionalFiscalPrinter(Integer value) {
    setInteger("AdditionalFiscalPrinter", value);
  }

  public Integer getAdditionalFiscalPrinter() {
    return getInteger("AdditionalFiscalPrinter");
  }

  public void setKitchenPrinterNumber(Integer value) {
    setInteger("KitchenPrinterNumber", value);
  }

  public Integer getKitchenPrinterNumber() {
    return getInteger("KitchenPrinterNumber");
  }

  public void setTara(INumber value) {
    setDecimal("Tara", value);
  }

  public INumber getTara() {
    return getDecimal("Tara");
  }

  public void setCustomerAge(Integer value) {
    setInteger("CustomerAge", value);
  }

  public Integer getCustomerAge() {
    return getInteger("CustomerAge");
  }

  public void setQuantityRequired(Integer value) {
    setInteger("QuantityRequired", value);
  }

  public Integer getQuantityRequired() {
    return getInteger("QuantityRequired");
  }

  public void setWeightRequired(Integer value) {
    setInteger("WeightRequired", value);
  }

  public Integer getWeightRequired() {
    return getInteger("WeightRequired");
  }

  public void setAdditionalDiscount(INumber value) {
    setDecimal("AdditionalDiscount", value);
  }

  public INumber getAdditionalDiscount() {
    return getDecimal("AdditionalDiscount");
  }

  public void setIsFuel(Integer value) {
    setInteger("IsFuel", value);
  }

  public Integer getIsFuel() {
    return getInteger("IsFuel");
  }

  public void setLotControl(Integer value) {
    setInteger("LotControl", value);
  }

  public Integer getLotControl() {
    return getInteger("LotControl");
  }

  public void setIsPending(Integer value) {
    setInteger("IsPending", value);
  }

  public Integer getIsPending() {
    return getInteger("IsPending");
  }

  public void setSerialNumberRequired(Integer value) {
    setInteger("SerialNumberRequired", value);
  }

  public Integer getSerialNumberRequired() {
    return getInteger("SerialNumberRequired");
  }

  public void setIsLocalProduct(Integer value) {
    setInteger("IsLocalProduct", value);
  }

  public Integer getIsLocalProduct() {
    return getInteger("IsLocalProduct");
  }

  public void setPackageMultiplier(INumber value) {
    setDecimal("PackageMultiplier", value);
  }

  public INumber getPackageMultiplier() {
    return getDecimal("PackageMultiplier");
  }

  public void setPressIndex(String value) {
    setString("PressIndex", value);
  }

  public String getPressIndex() {
    return getString("PressIndex");
  }

  public void setPressMutation(String value) {
    setString("PressMutation", value);
  }

  public String getPressMutation() {
    return getString("PressMutation");
  }

  /**
   * Like Creation and LastUpdate, this timestamp is not compared in equalProducts. setLastUpdate
   * writes it in the database without touching an instance.
   */
  public void setSyncLastUpdate(IDateTime value) {
    setDateTime("SyncLastUpdate", value);
  }

  public IDateTime getSyncLastUpdate() {
    return getDateTime("SyncLastUpdate");
  }

  public void setIndeks(String value) {
    setString("Indeks", value);
  }

  public String getIndeks() {
    return getString("Indeks");
  }

  public void setHideOnPos(Integer value) {
    setInteger("HideOnPos", value);
  }

  public Integer getHideOnPos() {
    return getInteger("HideOnPos");
  }

  public void setIsVisualVerify(Integer value) {
    setInteger("IsVisualVerify", value);
  }

  public Integer getIsVisualVerify() {
    return getInteger("IsVisualVerify");
  }

  public void setCreation(IDateTime value) {
    setDateTime("Creation", value);
  }

  public IDateTime getCreation() {
    return getDateTime("Creation");
  }

  public void setLastUpdate(IDateTime value) {
    setDateTime("LastUpdate", value);
  }

  public IDateTime getLastUpdate() {
    return getDateTime("LastUpdate");
  }

  public void setExternalId(String value) {
    setString("ExternalId", value);
  }

  public String getExternalId() {
    return getString("ExternalId");
  }

  public void setQuantityInBullPack(INumber value) {
    setDecimal("QuantityInBullPack", value);
  }

  public INumber getQuantityInBullPack() {
    return getDecimal("QuantityInBullPack");
  }

  public void setStatusOrd(Integer value) {
    setInteger("StatusOrd", value);
  }

  public Integer getStatusOrd() {
    return getInteger("StatusOrd");
  }

  public void setArticleId(Integer value) {
    setInteger("ArticleId", value);
  }

  public Integer getArticleId() {
    return getInteger("ArticleId");
  }

  /**
   * Replaces elements with a new map, so calling it again discards all earlier values and flags.
   * It then registers each column with its type: prices get a scale argument of 2, and the boolean
   * arguments are passed to the inherited put helpers. A new column needs a line here plus a
   * getter and setter, and a check in equalProducts if it should count as a difference.
   */
  private void updateStructure(UdrStruct st) {
    elements = new HashMap<>();
    putInteger("ProductId", st);
    putInteger("IsActive", st);
    putInteger("GroupId", st);
    putInteger("PackageId", st);
    putInteger("UnitNameId", st);
    putInteger("VatRateId", st);
    putInteger("ManufacturerId", st);
    putInteger("CatGroupId", st);
    putString("Name", st);
    putString("AbbrevName", st, true);
    putDecimal("Price1", st, false, 2);
    putDecimal("Price2", st, true, 2);
    putDecimal("Price3", st, true, 2);
    putDecimal("Price4", st, true, 2);
    putDecimal("PriceMin", st, false, 2);
    putDecimal("PricePurchaseNetto", st, false, 2);
    putDecimal("PriceForUnit", st, false, 2);
    putInteger("ProductType", st);
    putString("Pkwiu", st, true);
    putInteger("PriceModifyLevel", st);
    putInteger("IsExisable", st);
    putInteger("AdditionalFiscalPrinter", st, false);
    putInteger("KitchenPrinterNumber", st);
    putDecimal("Tara", st);
    putInteger("CustomerAge", st);
    putInteger("QuantityRequired", st, false);
    putInteger("WeightRequired", st, false);
    putDecimal("AdditionalDiscount", st);
    putInteger("IsFuel", st, false);
    putInteger("LotControl", st, false);
    putInteger("IsPending", st);
    putInteger("SerialNumberRequired", st, false);
    putInteger("IsLocalProduct", st);
    putDecimal("PackageMultiplier", st);
    putString("PressIndex", st, true);
    putString("PressMutation", st, true);
    putDateTime("SyncLastUpdate", st);
    putInteger("HideOnPos", st);
    putInteger("IsVisualVerify", st);
    putString("Indeks", st, true);
    putDateTime("Creation", st);
    putDateTime("LastUpdate", st);
    putString("ExternalId", st);
    putDecimal("QuantityInBullPack", st);
    putInteger("StatusOrd", st);
    putInteger("ArticleId", st);
    // Called after every column is registered, so it covers the full field set; store and update
    // clear the flags again after a successful write.
    super.setChangeFlag();
  }

  /**
   * lastAddedIdSql is requested from rsc only when ProductId is null, so a generated id is asked
   * for only for rows without a preset id. With checkId, a select by ProductId decides between
   * update and insert; without it, the method always inserts. Example: ProductId 15, checkId true,
   * row present: the row is updated, newId stays -1, and the id is unchanged. ProductId null,
   * checkId false: insert; if write returns 42, ProductId becomes 42.
   */
  public void store(boolean checkId, ISqlDbResource rsc) throws ESqlDbException {
    int newId = -1;
    String idInsertMssql = "";
    String lastAddedIdSql = (getProductId() == null) ? rsc.getLastAddedIdSql() : "";

    if (checkId) {
      // The same parameter list feeds both the existence select and the update; the insert paths
      // build their own with prepareParams(false).
      ArrayList params = prepareParams(true);

      String sql1 = "select ProductId from " + tableName
          + " where ProductId = :dProductId";

      boolean idIstnieje = false;
      // Only the presence of a row matters; the returned struct is not used.
      if (TSqlDbNamedFactory.readStructOrNullWithRowConv(rsc, sql1, params, null, false) != null) {
        idIstnieje = true;
      }

      if (idIstnieje) {
        // Unlike update(), this clears Creation even when the caller has set it, so a store over
        // an existing row never rewrites Creation. The clear must come before prepareUpdateSql to
        // take effect.
        clearChangeFlag("Creation");
        String sql = prepareUpdateSql(true, tableName, idFlds, tsFldsUpdate);
        TSqlDbNamedFactory.write(rsc, sql, params, "", false);
      } else {
        // The prefix lets the insert put an explicit value into the identity column on SQL Server;
        // other engines get no prefix.
        if (rsc.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
          // w Mssql wymagane dodanie prefiksu zapytania
          // zezwalajacego na wpisanie wartosci do pola identity
          idInsertMssql = prepareIdentityInsert(tableName, idFlds, true);
        }
        String insert = idInsertMssql + prepareInsertSqlSkipIdentityFields(
            tableName, tsFlds, idFlds);
        // newId takes whatever write returns with lastAddedIdSql. On the update path it stays -1,
        // so the id is kept.
        newId = TSqlDbNamedFactory.write(rsc, insert, prepareParams(false), lastAddedIdSql, false);
      }
    } else {
      if (rsc.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
        // w Mssql wymagane dodanie prefiksu zapytania
        // zezwalajacego na wpisanie wartosci do pola identity
        idInsertMssql = prepareIdentityInsert(tableName, idFlds, true);
      }
      String insert = idInsertMssql + prepareInsertSqlSkipIdentityFields(
          tableName, tsFlds, idFlds);
      newId = TSqlDbNamedFactory.write(rsc, insert, prepareParams(false), lastAddedIdSql, false);
    }
    // Reached only if the write did not throw; on an ESqlDbException the flags stay set, so a
    // retry writes the same fields again.
    clearChangeFlag();
    if (newId != -1) {
      setProductId(newId);
    }
  }

  /**
   * Updates the row by ProductId without checking that it exists first; if no row matches, the
   * write affects nothing. Creation is not in tsFldsUpdate; an unset Creation is left as it was.
   */
  public void update(ISqlDbResource rsc) throws ESqlDbException {
    ArrayList params = prepareParams(true);
    // A Creation set by the caller (synchronization) is still written.
    if (getCreation() == null)
      clearChangeFlag("Creation");
    String sql = prepareUpdateSql(true, tableName, idFlds, tsFldsUpdate);
    TSqlDbNamedFactory.write(rsc, sql, params, "", false);
    // Cleared only after a successful write, so a failed update leaves the change flags as they
    // were.
    clearChangeFlag();
  }

  @Override
  public Object clone() {
    // The default constructor supplies a complete field map, which copyTo then fills from this
    // instance; how deep the values are copied is decided by copyTo.
    Pos72Product obj = new Pos72Product();
    super.copyTo(obj.elements);
    return obj;
  }

}
