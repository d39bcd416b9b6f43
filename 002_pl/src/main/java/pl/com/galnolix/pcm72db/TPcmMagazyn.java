/*
 * Reads and writes rows of the Magazyn table through SQL with named parameters, returning each row
 * as a struct with MagId, Nazwa and Numer. The public select methods only build SQL text, while
 * the read methods bind parameters and run the query through the SQL factory with
 * TMagazynUdrRowConverter, so every reader yields the same three fields. writeMagazyn picks insert
 * or update depending on whether the source has MagId, and deleteMagazyn removes a row by id. The
 * close flag is passed on unchanged to each factory call.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

public class TPcmMagazyn
{
  public static String selectByMagId()
  {
    String sql = "";
    sql += " SELECT Nazwa,Numer,MagId";
    sql += " FROM Magazyn";
    sql += " WHERE MagId=:MagId";
    return sql;
  }

  /**
   * Binds :MagId and returns the matching row as a struct, or null when
   * readStructOrNullWithRowConv finds none.
   */
  public static UdrStruct readMagazynbyId(Integer magId, ISqlDbResource res, boolean close) throws ESqlDbException
  {
    ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
    params.add(TSqlDbNamedFactory.createParam("MagId", magId));
    return TSqlDbNamedFactory.readStructOrNullWithRowConv(res, selectByMagId(), params, new TMagazynUdrRowConverter(), close);
  }
  
  /**
   * Matches Nazwa exactly and returns an iterator, so several rows with the same name are all
   * yielded.
   */
  public static UdrClosableIterator readMagazynByName(String nazwa, ISqlDbResource res, boolean close) throws ESqlDbException
  {
    String sql = "SELECT MagId,Nazwa,Numer FROM Magazyn WHERE Nazwa=:nazwa";
    ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
    params.add(TSqlDbNamedFactory.createParam("nazwa", nazwa));
    return TSqlDbNamedFactory.readIteratorWithRowConv(res, sql, params, new TMagazynUdrRowConverter(), close);
  }
  
  public static String selectAllMagazyn()
  {
    String sql = "SELECT MagId,Nazwa,Numer FROM Magazyn";
    return sql;
  }
  
  /**
   * Uses the unnamed TSqlDbFactory with an empty parameter list, since this query has no
   * placeholders.
   */
  public static UdrClosableIterator readNotSklepMagazyn(ISqlDbResource res, boolean close) throws ESqlDbException
  {
    ArrayList params = TSqlDbFactory.createEmptyParamList();    
    return TSqlDbFactory.readIteratorWithRowConv(res, selectNotSklepMagazyn(), params, new TMagazynUdrRowConverter(), close);         
  }
  
  public static String selectNotSklepMagazyn()
  {
    // The inner "is not null" filter matters: in SQL, NOT IN against a subquery that returns a
    // NULL matches no rows at all.
    String sql1 = "SELECT MagId,Nazwa,Numer FROM Magazyn WHERE MagId not In(Select MagId from Sklep where magid is not null)";
    return sql1;
  }

  public static String selectAllMagazynWithShop()
  {
    String sql = "";
    // The full join keeps warehouses without a shop and shops without a warehouse. The WHERE
    // clause then keeps rows with no shop, plus shops whose contractor's Zmiana differs from
    // ZmianaKk20Synch or whose ZmianaKk20Synch is null.
    sql += "SELECT M.MagId,M.Nazwa,M.Numer,S.NrSklepu,S.NrSeryjny,S.Rola,S.SklepId";
    sql += " FROM Magazyn M"; 
    sql +=" FULL JOIN SKLEP S ON S.MagId=M.MagId";
    sql +=" LEFT OUTER JOIN KONTRAHENT K ON K.KontrId=S.SklepId ";
    sql +=" WHERE (SklepId is NULL OR K.Zmiana<>K.ZmianaKk20Synch OR K.ZmianaKk20Synch is NULL)";
    return sql;
  }
  
  public static UdrClosableIterator readAllMagazyn(ISqlDbResource res, boolean close) throws ESqlDbException
  {
    ArrayList params = TSqlDbFactory.createEmptyParamList();    
    return TSqlDbFactory.readIteratorWithRowConv(res, selectAllMagazyn(), params, new TMagazynUdrRowConverter(), close);
  }
 
  /**
   * Chooses the statement from the id: null gives an INSERT that leaves MagId to the database,
   * otherwise an UPDATE of that MagId.
   */
  private static String saveOrUpdateMagazyn(Integer magId)
  {
    String sql = "";
    if(magId == null){       
      sql += "INSERT INTO Magazyn(Nazwa,Numer) Values(:Nazwa,:Numer)";
    } else{
      sql += "UPDATE Magazyn SET Nazwa=:Nazwa,Numer=:Numer WHERE MagId=:MagId";
    }
    return sql;
  }
  
  /**
   * Missing fields fall back to defaults: without MagId the row is inserted, without Nazwa an
   * empty name is written, and without Numer the value 1 is written. Nazwa is cut to 40
   * characters, so a 45-character name keeps its first 40. The generator name is passed only for
   * inserts; updates pass an empty string. The returned int is whatever TSqlDbNamedFactory.write
   * reports.
   */
  public static int writeMagazyn(UdrStruct source, ISqlDbResource res, String generator, boolean close)
    throws UdrException, ESqlDbException
  {
    Integer magId = null;
    if(source.hasField("MagId")){
      magId = source.getFieldIntegerValue("MagId");
    }
    
    String nazwa = "";
    if(source.hasField("Nazwa")){
      nazwa = source.getFieldStringValue("Nazwa");            
      if(nazwa.length() > 40) nazwa = nazwa.substring(0, 40);
    }
    
    Integer numer = 1;
    if(source.hasField("Numer")){
      numer = source.getFieldIntegerValue("Numer");
    } 
    
    ArrayList params = TSqlDbNamedFactory.createEmptyParamList();    
    params.add(TSqlDbNamedFactory.createParam("Nazwa", nazwa));
    params.add(TSqlDbNamedFactory.createParam("Numer", numer));    
    if(magId != null) {
      params.add(TSqlDbNamedFactory.createParam("MagId", magId));
      return TSqlDbNamedFactory.write(res, saveOrUpdateMagazyn(magId), params, "", close);      
    }    
    return TSqlDbNamedFactory.write(res, saveOrUpdateMagazyn(magId), params, generator, close);
  }
  
  public static void deleteMagazyn(Integer id, ISqlDbResource res, boolean close) throws ESqlDbException
  {
   String sql = "DELETE FROM Magazyn WHERE MagId=:MagId";
   ArrayList params = TSqlDbNamedFactory.createEmptyParamList();   
   params.add(TSqlDbNamedFactory.createParam("MagId", id));
   TSqlDbNamedFactory.write(res, sql, params, "", close);
  }
  
  /**
   * Fixes the output layout to MagId, Nazwa and Numer at positions 0 to 2. convertRow fills those
   * positions by looking up each source column by name in the map it is given, so queries that
   * select the columns in another order, such as selectByMagId, yield the same shape.
   */
  private static class TMagazynUdrRowConverter implements UdrRowConverter
  {

    @Override
    public UdrColumnMap convertColumnMap(UdrColumnMap colMap)
    {
      UdrColumnMap cm = UdrFactory.createColumnMap();
      cm.put("MagId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
      cm.put("Nazwa", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));
      cm.put("Numer", new TUdrColumnMapItem(2, UdrStruct.FieldType.INTEGER));   
      return cm;
    }

    @Override
    public Object[] convertRow(UdrColumnMap colMap, Object[] row) throws UdrException
    {
      Object[] ret = new Object[3];
      // MagId is normalised through getKeyIdAsInt, while Nazwa and Numer are copied as read.
      ret[0] = UdrFactory.getKeyIdAsInt(row[colMap.get("MagId").getColumnNumber()]);
      ret[1] = row[colMap.get("Nazwa").getColumnNumber()];
      ret[2] = row[colMap.get("Numer").getColumnNumber()];   
      return ret;
    }
  }

}
