/*
 * Records and queries rows of the ShopImport table, which logs data exchanges between the central
 * database and a shop, each tagged with an integer type code. The three public write methods fix
 * the type code and pass their arguments to one shared insert routine, writeImport. The read
 * methods bind a shop id, plus dates where needed, into SQL built by chaining small string
 * builders, and run it through TSqlDbNamedFactory. Every read passes rows through
 * ImportDateRowConverter, which rebuilds ids through the caller's id factory and lays each row out
 * as twelve fields in a fixed order.
 */
package pl.com.galnolix.kk20db;

import java.sql.Date;
import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class TDbLibShopImport {

  /**
   * Values stored in the ImportType column; the per-day query puts CENTRAL_IMPORT_FROM_SHOP into
   * its SQL text, so only rows written by writeImportToShop match it.
   */
  public static int CENTRAL_IMPORT_FROM_SHOP = 0;
  public static int CENTRAL_EXPORT_TO_SHOP = 1;
  public static int CENTRAL_IMPORT_FROM_SHOP_FAILED = 2;
  public static int CENTRAL_EXPORT_TO_SHOP_FAILED = 3;
  
  private static String getInsertImport(){
    // LastUpdate and Creation are set by the database's getDate(), not by parameters; ImportId is
    // not listed, and writeImport passes an id generator name to the write call instead.
    String sql = 
        "INSERT INTO ShopImport(" +        
        "ShopId,ImportType,DayDate,ImportDate,ExportDate,Version,Description,Number,NumberInDay," +
        "LastUpdate,Creation) Values (" +
        ":ShopId,:ImportType,:DayDate,:ImportDate,:ExportDate,:Version,:Description,:Number,:NumberInDay," + 
        "getDate(),getDate())";
    return sql;
  }
  
  private static String getReadAllImports() {
    return "SELECT * FROM ShopImport";
  }
  
  private static String getReadImportsForShop() {
    return getReadAllImports() + " WHERE ShopId=:ShopId";
  }
  
  /**
   * With CENTRAL_IMPORT_FROM_SHOP at 0 this yields "SELECT * FROM ShopImport WHERE ShopId=:ShopId
   * AND ImportType=0 AND DayDate=:DayDate ORDER BY Creation DESC", so the newest matching row
   * comes first.
   */
  private static String getReadLastSuccescfulImportsForShopForDaySql() {
    return getReadImportsForShop()+
        " AND ImportType="+CENTRAL_IMPORT_FROM_SHOP+" AND DayDate=:DayDate ORDER BY Creation DESC";
  }
  
  /**
   * Both DayDate bounds are inclusive, and ExportDate must be at or after the given value.
   */
  private static String getReadImportsForShopBetweenDateTimeAndWithExportGraterThan() {
    return getReadImportsForShop()+
        " AND ExportDate>=:ExportDate AND DayDate>=:StartDate AND DayDate<=:EndDate";
  }
  
  public static UdrClosableIterator readAllImportsForShop(UdrIdentifier shopId, IUdrIdFactory idFactory, ISqlDbResource connection, boolean disposeConnection) throws ESqlDbException, UdrException {
    // Once the iterator exists, disposeConnection has gone with the connection to
    // TSqlDbNamedFactory, so the finally block releases the connection only when building the
    // iterator failed.
    boolean handedOver = false;
    try {
      ArrayList params = new ArrayList();
      params.add(TSqlDbNamedFactory.createParam("ShopId", idFactory.getIntFromId(shopId)));
      UdrClosableIterator result = TSqlDbNamedFactory.readIteratorWithRowConv(connection, getReadImportsForShop(),
          params, new ImportDateRowConverter(idFactory), disposeConnection);
      handedOver = true;
      return result;
    }finally{
      if (disposeConnection && !handedOver){
        connection.release();
      }
    }
  }
  
  public static UdrStruct readLastSuccesfulShopImportForDay(UdrIdentifier shopId, IDateTime day, IUdrIdFactory idFactory, ISqlDbResource connection, boolean disposeConnection) throws ESqlDbException, UdrException {
    UdrClosableIterator iterator = null;
    try {
      ArrayList params = new ArrayList();
      params.add(TSqlDbNamedFactory.createParam("ShopId", idFactory.getIntFromId(shopId)));
      params.add(TSqlDbNamedFactory.createParam("DayDate", day));
      iterator = TSqlDbNamedFactory.readIteratorWithRowConv(connection, getReadLastSuccescfulImportsForShopForDaySql(),
          params, new ImportDateRowConverter(idFactory), disposeConnection);
      // Only the first row is read; because the query sorts by Creation descending it is the
      // latest successful import for that day, and null means there was none.
      if(iterator.next()) return iterator.getCurrentValue();
      else return null;
    }finally{
      // The iterator is closed on every exit path, including exceptions, before the connection is
      // released.
      if (iterator != null){
        iterator.close();
      }
      if (disposeConnection){
        connection.release();
      }
    }
  }  

  public static UdrClosableIterator readImportsFromShopBetweenDatesAndExportFromShopBiggerThan(UdrIdentifier shopId, IDateTime startDateTime, IDateTime endDateTime, IDateTime dateOfLastExportFromShop, IUdrIdFactory idFactory, ISqlDbResource connection, boolean disposeConnection) throws ESqlDbException, UdrException {
    // Same handover rule as readAllImportsForShop: the connection is released here only if the
    // iterator was never built.
    boolean handedOver = false;
    try {
      ArrayList params = new ArrayList();
      params.add(TSqlDbNamedFactory.createParam("ShopId", idFactory.getIntFromId(shopId)));
      params.add(TSqlDbNamedFactory.createParam("StartDate", startDateTime));
      params.add(TSqlDbNamedFactory.createParam("EndDate", endDateTime));
      params.add(TSqlDbNamedFactory.createParam("ExportDate", dateOfLastExportFromShop));
      UdrClosableIterator result = TSqlDbNamedFactory.readIteratorWithRowConv(connection, getReadImportsForShopBetweenDateTimeAndWithExportGraterThan(),
          params, new ImportDateRowConverter(idFactory), disposeConnection);
      handedOver = true;
      return result;
    }finally{
      if (disposeConnection && !handedOver){
        connection.release();
      }
    }
  } 
  
  /**
   * Argument mapping into writeImport: dateOfShopDataInfo to DayDate, dateOfShopImport to
   * ImportDate, dateOfLastExportFromShop to ExportDate, numberOfShopImportsInDay to Number and
   * numberOfShopImportInGivenDay to NumberInDay.
   */
  public static int writeImportToShop(UdrIdentifier shopId, IDateTime dateOfShopDataInfo, IDateTime dateOfShopImport,
      IDateTime dateOfLastExportFromShop, String shopDataVersion, String description, int numberOfShopImportsInDay,
      int numberOfShopImportInGivenDay, IUdrIdFactory idFactory, String idGeneratorName, ISqlDbResource connection, boolean disposeConnection) throws UdrException, ESqlDbException {
    return writeImport(CENTRAL_IMPORT_FROM_SHOP, shopId, dateOfShopDataInfo, dateOfShopImport, dateOfLastExportFromShop,
        shopDataVersion, description, numberOfShopImportsInDay, numberOfShopImportInGivenDay, idFactory, idGeneratorName,
        connection, disposeConnection);
    
  } 

  /**
   * Takes the same arguments as writeImportToShop but stores the failed type code, so these rows
   * never satisfy the per-day successful-import query.
   */
  public static int writeFailedImportToShop(UdrIdentifier shopId, IDateTime dateOfShopDataInfo, IDateTime dateOfShopImport,
      IDateTime dateOfLastExportFromShop, String shopDataVersion, String description, int numberOfShopImportsInDay,
      int numberOfShopImportInGivenDay, IUdrIdFactory idFactory, String idGeneratorName, ISqlDbResource connection, boolean disposeConnection) throws UdrException, ESqlDbException {
    return writeImport(CENTRAL_IMPORT_FROM_SHOP_FAILED, shopId, dateOfShopDataInfo, dateOfShopImport, dateOfLastExportFromShop,
        shopDataVersion, description, numberOfShopImportsInDay, numberOfShopImportInGivenDay, idFactory, idGeneratorName,
        connection, disposeConnection);
  } 

  
  /**
   * Here dateOfLastImportToShop goes into ImportDate and dateOfExport into ExportDate, and both
   * counters are stored as 0.
   */
  public static int writeExportToShop(UdrIdentifier shopId, IDateTime dateOfShopDataInfo, IDateTime dateOfLastImportToShop,
      IDateTime dateOfExport, String shopDataVersion, String description, IUdrIdFactory idFactory, String idGeneratorName, ISqlDbResource connection, boolean disposeConnection) throws UdrException, ESqlDbException {
    return writeImport(CENTRAL_EXPORT_TO_SHOP, shopId, dateOfShopDataInfo, dateOfLastImportToShop, dateOfExport,
        shopDataVersion, description, 0, 0, idFactory, idGeneratorName,
        connection, disposeConnection);
  } 
  
  
  private static int writeImport(int importType, UdrIdentifier shopId, IDateTime dayDate,
      IDateTime importDate, IDateTime exportDate, String version, String description,
      int number, int numberInDay, IUdrIdFactory idFactory,
      String idGeneratorName, ISqlDbResource connection, boolean disposeConnection) throws UdrException, ESqlDbException {
    ArrayList params = new ArrayList();
    params.add(TSqlDbNamedFactory.createParam("ShopId", idFactory.getIntFromId(shopId)));
    params.add(TSqlDbNamedFactory.createParam("ImportType", importType));
    params.add(TSqlDbNamedFactory.createParam("DayDate", dayDate));
    params.add(TSqlDbNamedFactory.createParam("ImportDate", importDate));
    params.add(TSqlDbNamedFactory.createParam("ExportDate", exportDate));
    params.add(TSqlDbNamedFactory.createParam("Version", version));
    params.add(TSqlDbNamedFactory.createParam("Description", description));
    params.add(TSqlDbNamedFactory.createParam("Number", number));
    params.add(TSqlDbNamedFactory.createParam("NumberInDay", numberInDay));
    // The int returned comes straight from TSqlDbNamedFactory.write.
    return TSqlDbNamedFactory.write(connection, getInsertImport(), params, idGeneratorName, disposeConnection);
  }


  /**
   * Reshapes each raw ShopImport row into the twelve-field layout shared by every read in this
   * class.
   */
  private static class ImportDateRowConverter implements UdrRowConverter {
    
    IUdrIdFactory idFactory = null;

    ImportDateRowConverter(IUdrIdFactory idFactory){
      this.idFactory = idFactory;
    }
    
    @Override
    public UdrColumnMap convertColumnMap(UdrColumnMap columnMapFromDb) {
      // A fresh map is built and the database map is not consulted, so positions are fixed:
      // ImportId is 0, Creation 9 and NumberInDay 11; convertRow must fill slots in this same
      // order.
      UdrColumnMap columnMap = UdrFactory.createColumnMap();

      int i = 0;
      columnMap.put("ImportId", new TUdrColumnMapItem(i++, UdrStruct.FieldType.IDENTIFIER));
      columnMap.put("ShopId", new TUdrColumnMapItem(i++, UdrStruct.FieldType.IDENTIFIER));
      columnMap.put("ImportType", new TUdrColumnMapItem(i++, UdrStruct.FieldType.INTEGER));
      columnMap.put("DayDate", new TUdrColumnMapItem(i++, UdrStruct.FieldType.DATE));
      columnMap.put("ImportDate", new TUdrColumnMapItem(i++, UdrStruct.FieldType.DATE));
      columnMap.put("ExportDate", new TUdrColumnMapItem(i++, UdrStruct.FieldType.DATE));
      columnMap.put("Version", new TUdrColumnMapItem(i++, UdrStruct.FieldType.STRING));
      columnMap.put("Description", new TUdrColumnMapItem(i++, UdrStruct.FieldType.STRING));
      columnMap.put("LastUpdate", new TUdrColumnMapItem(i++, UdrStruct.FieldType.DATE));
      columnMap.put("Creation", new TUdrColumnMapItem(i++, UdrStruct.FieldType.DATE));
      columnMap.put("Number", new TUdrColumnMapItem(i++, UdrStruct.FieldType.INTEGER));
      columnMap.put("NumberInDay", new TUdrColumnMapItem(i++, UdrStruct.FieldType.INTEGER));
            
      return columnMap;
    }

    @Override
    public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException {
      // The array size must equal the number of entries put in convertColumnMap; source values are
      // located by looking up each column name in the map passed in.
      Object[] _row = new Object[12];
      int i = 0;
      // Raw key values are turned into ints by UdrFactory.getKeyIdAsInt and then into identifiers
      // by the id factory given to the constructor.
      _row[i++] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[columnMap.get("ImportId").getColumnNumber()])); 
      _row[i++] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(row[columnMap.get("ShopId").getColumnNumber()]));
      _row[i++] = (Integer) row[columnMap.get("ImportType").getColumnNumber()];
      _row[i++] = (Date) row[columnMap.get("DayDate").getColumnNumber()];
      _row[i++] = (Date) row[columnMap.get("ImportDate").getColumnNumber()]; 
      _row[i++] = (Date) row[columnMap.get("ExportDate").getColumnNumber()];
      _row[i++] = (String) row[columnMap.get("Version").getColumnNumber()];
      _row[i++] = (String) row[columnMap.get("Description").getColumnNumber()];
      _row[i++] = (Date) row[columnMap.get("LastUpdate").getColumnNumber()];
      _row[i++] = (Date) row[columnMap.get("Creation").getColumnNumber()];
      // The two counters go through DbFactory.fillDataWithDefaultIfNull with ParamType.INTEGER,
      // which supplies a default when the database value is null.
      DbFactory.fillDataWithDefaultIfNull(_row, row, i, "Number", ISqlDbStatementBaseParam.ParamType.INTEGER, columnMap);
      DbFactory.fillDataWithDefaultIfNull(_row, row, i, "NumberInDay", ISqlDbStatementBaseParam.ParamType.INTEGER, columnMap);
      return _row;
    }
  }

}
