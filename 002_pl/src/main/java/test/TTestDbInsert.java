/*
 * Runs a manual database check and holds helpers that write sample VAT rates, units and products.
 * main opens a database through the connection helper and the database factory, takes one shared
 * resource, loads a unit record and checks schema details such as a table, an index and a
 * function, printing each result. The helpers either build UDR structures and pass them to the
 * library write routines in synchronization mode, or run named-parameter SQL through statements
 * that are parsed once and kept in static fields. Both converter classes read column positions
 * from a map they store in convertColumnMap, so that call must come before any other call on the
 * same instance.
 */
package test;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;

import pl.com.galnolix.pcm72db.Pcm72JM;
import pl.com.galnolix.pcm72db.Pcm72SklepRegula;
import pl.com.galnolix.pcm72db.Pcm72Towar;
import pl.com.galnolix.pcm72db.TPcm72Connection;
import pl.com.galnolix.pos72db.TDbLib;
import pl.com.galnolix.pos72db.TDbLibProductBase;
import pl.com.galnolix.pos72db.TDbLibUnitName;
import pl.com.galnolix.pos72db.TDbLibVatRate;
import pl.com.galnolix.retail.product.EDbProductPackagesException;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatement;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TTestDbInsert
{

  /**
   * Shared identifier factory. Every helper builds its ids with it, and it is handed to the
   * library write classes so both sides use the same factory.
   */
  private static IUdrIdFactory locIdFactory = TUdrIdFactory.createIdFactory();
  /**
   * Parsed statements are built on first use and then reused. Because each one is parsed only
   * while it is null, whichever of zapiszTowar1 or updateTowar1 runs first decides the SQL held in
   * stTow and stBcd.
   */
  static private ISqlDbStatement stTow = null;
  static private ISqlDbStatement stBcd = null;
  static private ISqlDbStatement stBcdDel = null;
  static private ISqlDbStatement stBcdUpd = null;

  /**
   * Treats consecutive rows with the same TowId as one group and returns that group's first row,
   * or null when its Nazwa starts with "P".
   */
  private static class TLocVertConverter
  implements UdrVerticalConverter
  {
    private UdrRowConverter.UdrColumnMap locMap = null;

    @Override
    public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap aMap)
    {
      locMap = aMap;
      return locMap;
    }

    @Override
    public Object[] convertRowList(UdrRowConverter.UdrColumnMap aMap,
        ArrayList<Object[]> aList)
    throws UdrException
    {
      // Only the first row of the group is checked. For a group whose first Nazwa is "Pasta" this
      // returns null; for "Mleko" it returns that row.
      int nmi = locMap.get("Nazwa").getColumnNumber();
      if(((String) aList.get(0)[nmi]).startsWith("P"))
        return null;
      else
        return aList.get(0);
    }

    /**
     * A row starts a new group when there is no previous row or its TowId differs. For TowId
     * values 5, 5, 7, the first and third rows start groups.
     */
    @Override
    public boolean isNewRow(UdrRowConverter.UdrColumnMap aMap, Object[] aLastRow, Object[] aRow)
    {
      if(aLastRow == null)
        return true;

      int ii = locMap.get("TowId").getColumnNumber();

      // Both values are cast to Integer, so a TowId column holding another type throws
      // ClassCastException.
      if(((Integer) aLastRow[ii]).intValue() != ((Integer) aRow[ii]).intValue())
        return true;

      return false;
    }
  }

  /**
   * Returns each row unchanged unless its Nazwa starts with "O", in which case it returns null.
   */
  private static class TLocRowConverter
  implements UdrRowConverter
  {
    private UdrColumnMap locMap = null;

    @Override
    public UdrColumnMap convertColumnMap(UdrColumnMap aMap)
    {
      locMap = aMap;
      return locMap;
    }

    @Override
    public Object[] convertRow(UdrColumnMap aMap, Object[] aRow)
    throws UdrException
    {
      int nmi = locMap.get("Nazwa").getColumnNumber();
      // The cast needs Nazwa to be a String; a null Nazwa throws NullPointerException at
      // startsWith.
      if(((String) aRow[nmi]).startsWith("O"))
        return null;
      else
        return aRow;
    }
  }


  public static void main(String[] aArgs)
  {
    Object sope = null;
    UdrClosableIterator ui = null;
    try
    {
      int id = 1;

      // The numeric arguments, the bracketed tag and the null are passed to the factory as they
      // stand.
      ISqlDatabase db = TSqlDbFactory.createDb(TPcm72Connection.getConnection(
          "jdbc:mariadb://localhost:3306/testaa", "testaa",""), 
          20, "[TestUdrConverter]", 2, null);
      String sql = null;
      // Every check below uses this single resource.
      ISqlDbResource rs = db.getSingleResource();

      // Loads the unit record with id 1 and prints its name.
      Pcm72JM pp = Pcm72JM.wczytajJm(rs, 1, false);
      System.out.println(pp.getNazwa());
      // isExistsTable is printed only after the version check has run on the same resource.
      Pcm72SklepRegula.sprawdzWersjeBazy(rs, false);
      System.out.println(Pcm72SklepRegula.isExistsTable());
      Pcm72Towar.checkOptionalFields(rs, false);
      // Prints whether the index exists on table Dok and whether the database function exists.
      System.out.println(TSqlDbNamedFactory.checkIfIndexExists("Dok", "idx_DokNrDok", rs, false));
      System.out.println(TSqlDbNamedFactory.checkIfFunctionExists("getdate", rs, false));

      db.close();
      db = null;
    }
    catch (SQLException sqle)
    {
      sqle.printStackTrace();
    }
    catch (SqlDbOutOfResourcesException odbre)
    {
      odbre.printStackTrace();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if(ui != null)
        ui.close();
    }

  }

  /**
   * Writes VAT rate id 1 with value 7. Failures are printed and not rethrown, so the caller cannot
   * tell whether the write worked.
   */
  static private void zapiszVat(ISqlDbResource rs)
  {
    TBasicUdrStruct vat = new TBasicUdrStruct();
    vat.addIdentifierValue("VatRateId", locIdFactory.createFromInt(1));
    vat.addBigDecimalValue("Value", new BigDecimal("7"));
    vat.addBooleanValue("IsTaxFree", false);
    vat.addBooleanValue("IsDeleted", false);
    vat.addBooleanValue("IsReadOnly", false);
    // Each timestamp calls the factory separately, so Creation and LastUpdate can differ slightly.
    vat.addDateValue("Creation", TDateTimeFactory.createDateTime().getTime());
    vat.addDateValue("LastUpdate", TDateTimeFactory.createDateTime().getTime());
    try
    {
      // The factory is set before the write so the library builds identifiers with the same
      // factory as this class.
      TDbLibVatRate.setIdFactory(locIdFactory);
      TDbLibVatRate.vatRateWrite(vat, rs, "", TDbLib.WriteMode.SYNCHRONIZATION, false, true);
    }
    catch (ESqlDbException e)
    {
      e.printStackTrace();
    }
    catch (SqlDbNoneTransactionException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Reads VAT rate id 1 back. Unlike the write helpers, this one passes ESqlDbException on to the
   * caller.
   */
  static private UdrStruct czytajVat(ISqlDbResource rs)
  throws ESqlDbException
  {
    return TDbLibVatRate.vatRateReadById(locIdFactory.createFromInt(1), rs, locIdFactory, true);
  }

  /**
   * Writes unit id 1 named "szt" with precision 0. Errors are printed only, as in zapiszVat.
   */
  static private void zapiszUnitName(ISqlDbResource rs)
  {
    TBasicUdrStruct tow = new TBasicUdrStruct();
    tow.addIdentifierValue("UnitNameId", locIdFactory.createFromInt(1));
    tow.addStringValue("Name", "szt");
    tow.addIntegerValue("Precission", 0);
    tow.addBooleanValue("IsDeleted", false);
    tow.addBooleanValue("IsReadOnly", false);
    tow.addDateValue("Creation", TDateTimeFactory.createDateTime().getTime());
    tow.addDateValue("LastUpdate", TDateTimeFactory.createDateTime().getTime());
    try
    {
      TDbLibUnitName.setIdFactory(locIdFactory);
      TDbLibUnitName.unitNameWrite(tow, rs, "", TDbLib.WriteMode.SYNCHRONIZATION, false, true);
    }
    catch (ESqlDbException e)
    {
      e.printStackTrace();
    }
    catch (SqlDbNoneTransactionException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Builds a product with the given id, linked to VAT rate, unit and group id 1, and also embeds
   * aVat as a struct. For aId 12 the name is " tow 12" and the barcode code is "12".
   */
  static private void zapiszTowar(ISqlDbResource rs, int aId, UdrStruct aVat) throws UdrException
  {
    TBasicUdrStruct tow = new TBasicUdrStruct();

    tow.addIdentifierValue("ProductId", locIdFactory.createFromInt(aId));
    tow.addStringValue("Name", " tow " + Integer.toString(aId));
    tow.addBooleanValue("IsDeleted", false);
    tow.addBooleanValue("IsReadOnly", false);
    tow.addStructValue("VatRate", aVat);
    tow.addIdentifierValue("VatRateId", locIdFactory.createFromInt(1));
    tow.addIdentifierValue("UnitNameId", locIdFactory.createFromInt(1));
    tow.addIdentifierValue("ProductGroupId", locIdFactory.createFromInt(1));
    tow.addBigDecimalValue("Price1Brutto", new BigDecimal(3));
    tow.addBigDecimalValue("Price2Brutto", new BigDecimal(3));
    tow.addBigDecimalValue("Price3Brutto", new BigDecimal(3));
    tow.addBigDecimalValue("Price4Brutto", new BigDecimal(3));
    tow.addBigDecimalValue("PricePurchase", new BigDecimal(2));
    tow.addIntegerValue("Type", 0);
    tow.addIdentifierValue("PackageId", locIdFactory.createNullIdentifier());
    tow.addIntegerValue("PriceModifyLevel", 1);
    tow.addStringValue("PKWIU", "345-09");
    tow.addIntegerValue("IsExisable", 0);
    //Kody
    tow.addIntegerValue("IsSeparateFiscalPrinter", 0);

    // One barcode entry. Its ProductName is copied from the Name already added to tow, so Name
    // must be set before this point.
    TBaseUdrTable bct = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
    TBasicUdrStruct bc = new TBasicUdrStruct();
    bc.addStringValue("NormalizedCode", Integer.toString(aId));
    bc.addStringValue("Code", Integer.toString(aId));
    bc.addBigDecimalValue("Multiplier", BigDecimal.ONE);
    bc.addIntegerValue("PriceLevel", 1);
    bc.addStringValue("ProductName", tow.getFieldStringValue("Name"));
    bct.addElement(bc);
    tow.addTableValue("Barcodes", bct);
    // DefaultBarcode matches the code of the only barcode entry.
    tow.addStringValue("DefaultBarcode", Integer.toString(aId));
    //Grupy
    tow.addTableValue("Categories", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
    //StorageInfo
    tow.addBigDecimalValue("Quantity", BigDecimal.ZERO);

    tow.addDateValue("Creation", TDateTimeFactory.createDateTime().getTime());
    tow.addDateValue("LastUpdate", TDateTimeFactory.createDateTime().getTime());
    try
    {
      TDbLibProductBase.setIdFactory(locIdFactory);
      // Write exceptions are printed here, while UdrException from building the struct reaches the
      // caller.
      TDbLibProductBase.productWrite(tow, rs, "", TDbLib.WriteMode.SYNCHRONIZATION, false, locIdFactory, true);
    }
    catch (ESqlDbException e)
    {
      e.printStackTrace();
    }
    catch (SqlDbNoneTransactionException e)
    {
      e.printStackTrace();
    }
    catch (EDbProductPackagesException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Inserts one Product row and one Barcode row with plain SQL and named parameters, using the
   * cached statements.
   */
  static private void zapiszTowar1(ISqlDbResource rs, int aId) throws ESqlDbException
  {
    String fields = "insert into Product (ProductId, IsActive, GroupId, UnitNameId, ";
    fields += "VatRateId, Name, AbbrevName, Price1, Price2, Price3, Price4, PriceMin, PricePurchaseNetto, ";
    fields += "PriceForUnit, ProductType,Pkwiu,PriceModifyLevel, IsExisable, AdditionalFiscalPrinter, ";
    fields += "KitchenPrinterNumber, ExternalId, Creation, LastUpdate) ";

    String values = "values (:dProductId, :dIsActive, :dGroupId, :dUnitNameId, ";
    values += ":dVatRateId, :dName, :dAbbrevName, :dPrice1, :dPrice2, :dPrice3, :dPrice4, :dPriceMin, :dPricePurchaseNetto, ";
    values += ":dPriceForUnit, :dProductType,:dPkwiu,:dPriceModifyLevel, :dIsExisable, :dAdditionalFiscalPrinter, ";
    // Creation and LastUpdate come from the database's getdate() and not from Java time.
    values += ":dKitchenPrinterNumber, :dExternalId, getdate(), getdate()) ";

    String fields1 = "insert into Barcode (Code, ProductId, IsDefault, Multiplier, ProductName, PriceLevel) ";
    String values1 = "values (:dCode, :dProductId, :dIsDefault, :dMultiplier, :dProductName, :dPriceLevel)";

    String sql = fields + values;

    String sql1 = fields1 + values1;
    if(stTow == null)
      stTow = TSqlDbNamedFactory.analizeSqlStatement(sql);
    if(stBcd == null)
      stBcd = TSqlDbNamedFactory.analizeSqlStatement(sql1);

    // Parameter names match the placeholders without the colon. For aId 4, dName and dAbbrevName
    // are " tow 4" and dCode is "4".
    ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
    params.add(TSqlDbNamedFactory.createParam("dProductId", aId));
    params.add(TSqlDbNamedFactory.createParam("dIsActive", 1));
    params.add(TSqlDbNamedFactory.createParam("dGroupId", 1));
    params.add(TSqlDbNamedFactory.createParam("dUnitNameId", 1));
    params.add(TSqlDbNamedFactory.createParam("dVatRateId", 1));
    params.add(TSqlDbNamedFactory.createParam("dName", " tow " + Integer.toString(aId)));
    params.add(TSqlDbNamedFactory.createParam("dAbbrevName", " tow " + Integer.toString(aId)));
    params.add(TSqlDbNamedFactory.createParam("dPrice1", new BigDecimal(3)));
    params.add(TSqlDbNamedFactory.createParam("dPrice2", new BigDecimal(3)));
    params.add(TSqlDbNamedFactory.createParam("dPrice3", new BigDecimal(3)));
    params.add(TSqlDbNamedFactory.createParam("dPrice4", new BigDecimal(3)));
    params.add(TSqlDbNamedFactory.createParam("dPriceMin", new BigDecimal(3)));
    params.add(TSqlDbNamedFactory.createParam("dPricePurchaseNetto", new BigDecimal(2)));
    params.add(TSqlDbNamedFactory.createParam("dPriceForUnit", new BigDecimal(3)));
    params.add(TSqlDbNamedFactory.createParam("dProductType", 1));
    params.add(TSqlDbNamedFactory.createParam("dPkwiu", "34535"));
    params.add(TSqlDbNamedFactory.createParam("dPriceModifyLevel", 1));
    params.add(TSqlDbNamedFactory.createParam("dIsExisable", 0));
    params.add(TSqlDbNamedFactory.createParam("dAdditionalFiscalPrinter", 0));
    params.add(TSqlDbNamedFactory.createParam("dKitchenPrinterNumber", 0));
    params.add(TSqlDbNamedFactory.createParam("dExternalId", ""));

    ArrayList bparams = TSqlDbNamedFactory.createEmptyParamList();
    bparams.add(TSqlDbNamedFactory.createParam("dProductId", aId));
    bparams.add(TSqlDbNamedFactory.createParam("dIsDefault", 1));
    bparams.add(TSqlDbNamedFactory.createParam("dMultiplier", BigDecimal.ONE));
    bparams.add(TSqlDbNamedFactory.createParam("dProductName", " tow " + Integer.toString(aId)));
    bparams.add(TSqlDbNamedFactory.createParam("dPriceLevel", 1));
    bparams.add(TSqlDbNamedFactory.createParam("dCode", Integer.toString(aId)));

    // The product row is written before its barcode row, which refers to it through ProductId.
    TSqlDbNamedFactory.writePrepared(rs, stTow, params, "", false, false);
    TSqlDbNamedFactory.writePrepared(rs, stBcd, bparams, "", false, false);
  }

  /**
   * Prepares product and barcode statements, then runs the barcode delete for the product,
   * followed by the barcode statement with bparams.
   */
  static private void updateTowar1(ISqlDbResource rs, int aId) throws ESqlDbException, UdrException
  {
    String sql = "update Product ";
    sql += " set IsActive=:dIsActive, GroupId=:dGroupId, UnitNameId=:dUnitNameId, VatRateId=:dVatRateId, ";
    sql += "Name=:dName, AbbrevName=:dAbbrevName, Price1=:dPrice1, Price2=:dPrice2, Price3=:dPrice3, ";
    sql += "Price4=:dPrice4, PriceMin=:dPriceMin, ";
    sql += "PricePurchaseNetto=:dPricePurchaseNetto, PriceForUnit=:dPriceForUnit, ";
    sql += "ProductType=:dProductType,Pkwiu=:dPkwiu,PriceModifyLevel=:dPriceModifyLevel, ";
    sql += "IsExisable=:dIsExisable, AdditionalFiscalPrinter=:dAdditionalFiscalPrinter, ";
    sql += "KitchenPrinterNumber=:dKitchenPrinterNumber, ExternalId=:dExternalId, ";
    sql += "Creation=getdate(), LastUpdate=getdate() where ProductId = :dProductId";
    String sql0 = "insert into Barcode (Code, ProductId, IsDefault, Multiplier, ProductName, PriceLevel) ";
    sql0 += "values (:dCode, :dProductId, :dIsDefault, :dMultiplier, :dProductName, :dPriceLevel)";
    String sql1 = "delete from Barcode where ProductId = :dProductId";
    String sql2 = "select * from Barcode where ProductId = :dProductId";
    String sql3 = "update Barcode ";
    sql3 += " set Code=:dCode, IsDefault=:dIsDefault, ";
    sql3 += "Multiplier=:dMultiplier, ProductName=:dProductName, PriceLevel=:dPriceLevel";
    sql3 += " where ProductId = :dProductId";

    // If zapiszTowar1 ran earlier, stTow and stBcd still hold its insert statements, and the
    // update and insert text built here is not used.
    if(stTow == null)
      stTow = TSqlDbNamedFactory.analizeSqlStatement(sql);
    if(stBcd == null)
      stBcd = TSqlDbNamedFactory.analizeSqlStatement(sql0);
    if(stBcdDel == null)
      stBcdDel = TSqlDbNamedFactory.analizeSqlStatement(sql1);
    if(stBcdUpd == null)
      stBcdUpd = TSqlDbNamedFactory.analizeSqlStatement(sql3);

    ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
    params.add(TSqlDbNamedFactory.createParam("dProductId", aId));
    params.add(TSqlDbNamedFactory.createParam("dIsActive", 1));
    params.add(TSqlDbNamedFactory.createParam("dGroupId", 1));
    params.add(TSqlDbNamedFactory.createParam("dUnitNameId", 1));
    params.add(TSqlDbNamedFactory.createParam("dVatRateId", 1));
    params.add(TSqlDbNamedFactory.createParam("dName", " tow " + Integer.toString(aId)));
    params.add(TSqlDbNamedFactory.createParam("dAbbrevName", " tow " + Integer.toString(aId)));
    params.add(TSqlDbNamedFactory.createParam("dPrice1", new BigDecimal(3)));
    params.add(TSqlDbNamedFactory.createParam("dPrice2", new BigDecimal(3)));
    params.add(TSqlDbNamedFactory.createParam("dPrice3", new BigDecimal(3)));
    params.add(TSqlDbNamedFactory.createParam("dPrice4", new BigDecimal(3)));
    params.add(TSqlDbNamedFactory.createParam("dPriceMin", new BigDecimal(3)));
    params.add(TSqlDbNamedFactory.createParam("dPricePurchaseNetto", new BigDecimal(2)));
    params.add(TSqlDbNamedFactory.createParam("dPriceForUnit", new BigDecimal(3)));
    params.add(TSqlDbNamedFactory.createParam("dProductType", 1));
    params.add(TSqlDbNamedFactory.createParam("dPkwiu", "34535"));
    params.add(TSqlDbNamedFactory.createParam("dPriceModifyLevel", 1));
    params.add(TSqlDbNamedFactory.createParam("dIsExisable", 0));
    params.add(TSqlDbNamedFactory.createParam("dAdditionalFiscalPrinter", 0));
    params.add(TSqlDbNamedFactory.createParam("dKitchenPrinterNumber", 0));
    params.add(TSqlDbNamedFactory.createParam("dExternalId", ""));

    ArrayList bparams = TSqlDbNamedFactory.createEmptyParamList();
    bparams.add(TSqlDbNamedFactory.createParam("dProductId", aId));
    bparams.add(TSqlDbNamedFactory.createParam("dIsDefault", 1));
    bparams.add(TSqlDbNamedFactory.createParam("dMultiplier", BigDecimal.ONE));
    // The barcode ProductName uses the " towar " prefix; for aId 3 it becomes " towar 3".
    bparams.add(TSqlDbNamedFactory.createParam("dProductName", " towar " + Integer.toString(aId)));
    bparams.add(TSqlDbNamedFactory.createParam("dPriceLevel", 1));
    bparams.add(TSqlDbNamedFactory.createParam("dCode", Integer.toString(aId)));
    // The delete needs only the product id.
    ArrayList dparams = TSqlDbNamedFactory.createEmptyParamList();
    dparams.add(TSqlDbNamedFactory.createParam("dProductId", aId));
    TSqlDbNamedFactory.writePrepared(rs, stBcdDel, dparams, "", false, false);
    TSqlDbNamedFactory.writePrepared(rs, stBcdUpd, bparams, "", false, false);
  }

}
