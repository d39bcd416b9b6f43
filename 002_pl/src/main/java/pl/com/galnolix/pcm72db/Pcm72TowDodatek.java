/*
 * Maps rows of the TowDodatek table, keyed by TowId and Kolejnosc, each holding DodTowId, the
 * decimals Ilosc and Cena, and the integers Domyslny, Obowiazkowy and Param1. wczytajDodatki reads
 * all rows for a TowId through a nested converter that rebuilds each row into a fixed eight-slot
 * layout. usunDodatek deletes one keyed row, and store writes the current instance as an update or
 * an insert after a key lookup. Instance values live in the named elements registered by
 * updateStructure; a static flag shared by all instances records whether the table exists.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72TowDodatek extends SqlDbTable implements Cloneable 
{

  /**
   * Key columns, in this order, used by the update and insert SQL builders in store and matching
   * the columns of the existence query there.
   */
  private String[] idFlds = new String[] {"TowId", "Kolejnosc"};
  private static String tblName = "TowDodatek";

  /**
   * False until sprawdzWersjeBazy runs; static, so shared by every instance.
   */
  private static boolean locIsExistsTable = false;

  public static boolean isExistsTable() 
  {
    return locIsExistsTable; 
  }

  public static void sprawdzWersjeBazy(ISqlDbResource sqlResource, boolean existsTable)
  {
    locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, sqlResource, existsTable);
  }
    
  /**
   * Turns raw result rows into a fixed layout, so callers of wczytajDodatki can rely on the slot
   * of each column.
   */
  private static class TTowDodUdrRowConverter implements UdrRowConverter
  {
    /**
     * The incoming map is ignored and the same eight entries are always returned: TowId at 0 up to
     * Param1 at 7, with Ilosc and Cena as BIGDECIMAL and the rest as INTEGER.
     */
    public UdrColumnMap convertColumnMap(UdrColumnMap columns)
    {
      UdrColumnMap map = UdrFactory.createColumnMap();
      map.put(              "TowId",                    new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
      map.put(              "Kolejnosc",                new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));
      map.put(              "DodTowId",                 new TUdrColumnMapItem(2, UdrStruct.FieldType.INTEGER));
      map.put(              "Ilosc",                    new TUdrColumnMapItem(3, UdrStruct.FieldType.BIGDECIMAL));
      map.put(              "Cena",                     new TUdrColumnMapItem(4, UdrStruct.FieldType.BIGDECIMAL));
      map.put(              "Domyslny",                 new TUdrColumnMapItem(5, UdrStruct.FieldType.INTEGER));
      map.put(              "Obowiazkowy",              new TUdrColumnMapItem(6, UdrStruct.FieldType.INTEGER));
      map.put(              "Param1",                   new TUdrColumnMapItem(7, UdrStruct.FieldType.INTEGER));
      return map;
    }      
      
    public Object[] convertRow(UdrColumnMap map, Object[] dataRow)
      throws UdrException
    {
      // Each output slot is fixed, while the input index is looked up by name in map. For example,
      // if map gives Cena column 4, dataRow[4] lands in convRow[4].
      Object[] convRow = new Object[8];

      int i;
      
      i = map.get(       "TowId").getColumnNumber();
      // Only the two id columns, TowId and DodTowId, go through UdrFactory.getKeyIdAsInt; all
      // other values are copied unchanged.
      convRow[0] = UdrFactory.getKeyIdAsInt(dataRow[i]);
      i = map.get(       "Kolejnosc").getColumnNumber();
      convRow[1] = dataRow[i];
      i = map.get(       "DodTowId").getColumnNumber();
      convRow[2] = UdrFactory.getKeyIdAsInt(dataRow[i]);
      i = map.get(       "Ilosc").getColumnNumber();
      convRow[3] = dataRow[i];
      i = map.get(       "Cena").getColumnNumber();
      convRow[4] = dataRow[i];
      i = map.get(       "Domyslny").getColumnNumber();
      convRow[5] = dataRow[i];
      i = map.get(       "Obowiazkowy").getColumnNumber();
      convRow[6] = dataRow[i];
      i = map.get(       "Param1").getColumnNumber();
      convRow[7] = dataRow[i];
     
      return convRow;
    }   
  }  

  public static UdrClosableIterator wczytajDodatki(ISqlDbResource sqlResource, int towId, boolean releaseResource)
    throws ESqlDbException
  {
    String sql = "select * from TowDodatek where TowId = :dTowId";
    ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
    params.add(TSqlDbNamedFactory.createParam("dTowId", towId));
    // Unlike the TowAkcyza reader, rows pass through TTowDodUdrRowConverter, so each row reaching
    // the caller has the eight-slot layout.
    return TSqlDbNamedFactory.readIteratorWithRowConv(sqlResource, sql, params, new TTowDodUdrRowConverter(), releaseResource);
  }

  public static void usunDodatek(ISqlDbResource sqlResource, int towId, int kolejnosc, boolean releaseResource)
   throws ESqlDbException
  {
    String sql = "delete from TowDodatek where TowId = :dTowId and Kolejnosc = :dKolejnosc";
    ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
    params.add(TSqlDbNamedFactory.createParam("dTowId", towId));
    params.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));
    TSqlDbNamedFactory.write(sqlResource, sql, params, "", releaseResource);
  }
  
  public Pcm72TowDodatek() 
  {
    updateStructure(new TBasicUdrStruct());
  }
    
  public Pcm72TowDodatek(UdrStruct stru) 
  {
    updateStructure(stru);
  }

  public void setTowId(Integer value) 
  {
    setInteger("TowId", value); 
  }

  public Integer getTowId() 
  {
    return getInteger("TowId"); 
  }

  public void setKolejnosc(Integer value) 
  {
    setInteger("Kolejnosc", value); 
  }

  public Integer getKolejnosc() 
  {
    return getInteger("Kolejnosc"); 
  }

  public void setDodTowId(Integer value) 
  {
    setInteger("DodTowId", value); 
  }

  public Integer getDodTowId() 
  {
    return getInteger("DodTowId"); 
  }

  public void setIlosc(INumber value) 
  {
    setDecimal("Ilosc", value); 
  }

  public INumber getIlosc() 
  {
    return getDecimal("Ilosc"); 
  }

  public void setCena(INumber value) 
  {
    setDecimal("Cena", value); 
  }

  public INumber getCena() 
  {
    return getDecimal("Cena"); 
  }

  public void setDomyslny(Integer value) 
  {
    setInteger("Domyslny", value); 
  }

  public Integer getDomyslny() 
  {
    return getInteger("Domyslny"); 
  }

  public void setObowiazkowy(Integer value) 
  {
    setInteger("Obowiazkowy", value); 
  }

  public Integer getObowiazkowy() 
  {
    return getInteger("Obowiazkowy"); 
  }

  public void setParam1(Integer value) 
  {
    setInteger("Param1", value); 
  }

  public Integer getParam1() 
  {
    return getInteger("Param1"); 
  }

  private void updateStructure(UdrStruct stru) 
  {
    // Starts a fresh element map so nothing from a previous structure survives. The element types
    // match the converter: Ilosc and Cena are decimals, the other six are integers. The change
    // flag is then raised so the object counts as modified until stored.
    elements = new HashMap<String, TableElement>(); 
	putInteger("TowId", stru);
	putInteger("Kolejnosc", stru);
	putInteger("DodTowId", stru);
	putDecimal("Ilosc", stru);
	putDecimal("Cena", stru);
	putInteger("Domyslny", stru);
	putInteger("Obowiazkowy", stru);
	putInteger("Param1", stru);
	super.setChangeFlag();
  }

  public void store(boolean insert, ISqlDbResource sqlResource, boolean releaseResource)
    throws ESqlDbException
  {
    try
    {
      if (insert)
      {
        // The same key parameters serve both the existence query and the UPDATE.
        ArrayList params = this.prepareParams(true);
        String sql = "select TowId from " + tblName + " where TowId = :dTowId and Kolejnosc=:dKolejnosc";
        // With insert true this is an upsert: an UPDATE is issued only when both key parts are set
        // and a matching row exists. Any null key part, or no matching row, leads to an INSERT.
        boolean updateMode = (getTowId() != null && getKolejnosc() != null);
        if (updateMode)
          updateMode = 
            TSqlDbNamedFactory.readStructOrNullWithRowConv(
              sqlResource, sql, params, null, false) != null;
        if (updateMode)
          TSqlDbNamedFactory.write(sqlResource, prepareUpdateSql(true, tblName, idFlds, new String[]{}), params, "", false);
        else
        {
          sql = prepareInsertSqlSkipIdentityFields(tblName, new String[]{}, idFlds);
          TSqlDbNamedFactory.write(sqlResource, sql, prepareParams(false), "", false);
        }
      }
      else
      {
        // With insert false no lookup is made; an INSERT is always attempted, so an existing key
        // pair makes the write fail.
        String sql = prepareInsertSqlSkipIdentityFields(tblName, new String[]{}, idFlds);
        TSqlDbNamedFactory.write(sqlResource, sql, prepareParams(false), "", false);
      }
      // Skipped when a write throws, leaving the object flagged as changed.
      clearChangeFlag();
    }
    finally
    {
      // Executed on success and on failure, so with releaseResource true the resource is released
      // once, after all statements.
      if (releaseResource)
        sqlResource.release(); 
    }
  }

  public Object clone()
  {
    // The copy first gets its own element set from an empty structure; copyTo then fills it from
    // this object's elements.
    Pcm72TowDodatek pcmTobj = new Pcm72TowDodatek();
    super.copyTo(pcmTobj.elements);
    return pcmTobj;
  }

}
