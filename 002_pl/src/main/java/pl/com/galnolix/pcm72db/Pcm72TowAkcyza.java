/*
 * Maps rows of the TowAkcyza table, keyed by the pair TowId and Kolejnosc, onto a SqlDbTable whose
 * named elements are registered in updateStructure and then read or written through the typed
 * getters and setters. Static helpers read all rows for one TowId or delete one keyed row. store
 * writes the current instance as an update or an insert, chosen by a lookup on the key pair. A
 * static flag, set by sprawdzWersjeBazy and shared by every instance, records whether the table
 * was found.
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
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72TowAkcyza extends SqlDbTable implements Cloneable 
{
  /**
   * Key columns, in this order, handed to the update and insert SQL builders in store; they must
   * match the two columns the existence query there filters on.
   */
  private String[] idFlds = new String[] {"TowId", "Kolejnosc"};
  private static String tblName = "TowAkcyza";

  /**
   * Stays false until sprawdzWersjeBazy runs; being static, one check covers all instances.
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

  public static UdrClosableIterator wczytajWgTowId(ISqlDbResource sqlResource, int towId, boolean releaseResource)
    throws ESqlDbException
  {
    String sql = "select * from TowAkcyza where TowId = :dTowId";
    ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
    params.add(TSqlDbNamedFactory.createParam("dTowId", towId));
    // Passes null where TowDodatek passes its own row converter, so these rows are not remapped by
    // a converter of this package.
    return TSqlDbNamedFactory.readIteratorWithRowConv(sqlResource, sql, params, null, releaseResource);
  }

  public static void usun(ISqlDbResource sqlResource, int towId, int kolejnosc, boolean releaseResource)
   throws ESqlDbException
  {
    String sql = "delete from TowAkcyza where TowId = :dTowId and Kolejnosc = :dKolejnosc";
    ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
    params.add(TSqlDbNamedFactory.createParam("dTowId", towId));
    params.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));
    TSqlDbNamedFactory.write(sqlResource, sql, params, "", releaseResource);
  }
  
  public Pcm72TowAkcyza() 
  {
    updateStructure(new TBasicUdrStruct());
  }
    
  public Pcm72TowAkcyza(UdrStruct stru) 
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

  public void setGrAkcId(Integer value) 
  {
    setInteger("GrAkcId", value); 
  }

  public Integer getGrAkcId() 
  {
    return getInteger("GrAkcId"); 
  }

  public void setKodCN(String value) 
  {
    setString("KodCN", value); 
  }

  public String getKodCN() 
  {
    return getString("KodCN"); 
  }

  public void setIleAkcJM(INumber value) 
  {
    setDecimal("IleAkcJM", value); 
  }

  public INumber getIleAkcJM() 
  {
    return getDecimal("IleAkcJM"); 
  }

  public void setSklad(INumber value) 
  {
    setDecimal("Sklad", value); 
  }

  public INumber getSklad() 
  {
    return getDecimal("Sklad"); 
  }

  public void setCenaMax(INumber value) 
  {
    setDecimal("CenaMax", value); 
  }

  public INumber getCenaMax() 
  {
    return getDecimal("CenaMax"); 
  }

  private void updateStructure(UdrStruct stru) 
  {
    // Each call starts a fresh element map, so no value from an earlier structure carries over.
    // Every column is loaded from stru, and the change flag is raised so a new or reloaded object
    // counts as modified until store succeeds.
    elements = new HashMap<String, TableElement>(); 
	putInteger("TowId", stru);
	putInteger("Kolejnosc", stru);
	putInteger("GrAkcId", stru);
	putString("KodCN", stru);
	putDecimal("IleAkcJM", stru);
	putDecimal("Sklad", stru);
	putDecimal("CenaMax", stru);
	super.setChangeFlag();
  }

  public void store(boolean insert, ISqlDbResource sqlResource, boolean releaseResource)
    throws ESqlDbException
  {
    try
    {
      if (insert)
      {
        ArrayList params = this.prepareParams(true);
        String sql = "select TowId from " + tblName + " where TowId = :dTowId and Kolejnosc=:dKolejnosc";
        // With insert true the call acts as an upsert: an UPDATE is issued only when both key
        // parts are set and a row with them already exists. Otherwise it inserts; for example
        // TowId 5 with Kolejnosc null goes straight to INSERT without querying.
        boolean updateMode = (getTowId() != null && getKolejnosc() != null);
        // false is passed for release so the resource stays open for the write that follows.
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
        String sql = prepareInsertSqlSkipIdentityFields(tblName, new String[]{}, idFlds);
        TSqlDbNamedFactory.write(sqlResource, sql, prepareParams(false), "", false);
      }
      // Reached only when the write did not throw, so a failed store leaves the object flagged as
      // changed.
      clearChangeFlag();
    }
    finally
    {
      // Runs on success and on failure alike, so with releaseResource true the resource is
      // released here, once, after all statements.
      if (releaseResource)
        sqlResource.release(); 
    }
  }

  public Object clone()
  {
    Pcm72TowAkcyza pcmTobj = new Pcm72TowAkcyza();
    super.copyTo(pcmTobj.elements);
    return pcmTobj;
  }

}
