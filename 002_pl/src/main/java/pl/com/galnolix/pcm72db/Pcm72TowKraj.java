/*
 * Maps rows of the TowKraj table, keyed by the pair TowId and KrajId, holding a Zmiana date-time,
 * an integer Stawka, five Cena decimals and eight text fields as named elements of a SqlDbTable.
 * updateStructure registers all seventeen columns from a supplied or empty structure, and the
 * typed accessors read and write them. store saves the instance as an update or an insert after a
 * lookup on the key pair. Whether the table exists is kept in a static flag set by
 * sprawdzWersjeBazy and shared by every instance; there are no static read or delete helpers.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72TowKraj extends SqlDbTable implements Cloneable {

  /**
   * Key columns, in this order, for the SQL builders in store; they must stay in step with the
   * TowId and KrajId filter of its existence query.
   */
  private String[] idFlds = new String[] {"TowId", "KrajId"};
  private static String tblName = "TowKraj";

  /**
   * Remains false until sprawdzWersjeBazy is called; static, so one check serves every instance.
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
    
  public Pcm72TowKraj() 
  {
    updateStructure(new TBasicUdrStruct());
  }
    
  public Pcm72TowKraj(UdrStruct stru) 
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

  public void setKrajId(Integer value) 
  {
    setInteger("KrajId", value); 
  }

  public Integer getKrajId() 
  {
    return getInteger("KrajId"); 
  }

  public void setZmiana(IDateTime value) 
  {
    setDateTime("Zmiana", value); 
  }

  public IDateTime getZmiana() 
  {
    return getDateTime("Zmiana"); 
  }

  public void setStawka(Integer value) 
  {
    setInteger("Stawka", value); 
  }

  public Integer getStawka() 
  {
    return getInteger("Stawka"); 
  }

  public void setCenaZak(INumber value) 
  {
    setDecimal("CenaZak", value); 
  }

  public INumber getCenaZak() 
  {
    return getDecimal("CenaZak"); 
  }

  public void setCenaDet(INumber value) 
  {
    setDecimal("CenaDet", value); 
  }

  public INumber getCenaDet() 
  {
    return getDecimal("CenaDet"); 
  }

  public void setCenaHurt(INumber value) 
  {
    setDecimal("CenaHurt", value); 
  }

  public INumber getCenaHurt() 
  {
    return getDecimal("CenaHurt"); 
  }

  public void setCenaDod(INumber value) 
  {
    setDecimal("CenaDod", value); 
  }

  public INumber getCenaDod() 
  {
    return getDecimal("CenaDod"); 
  }

  public void setCenaNoc(INumber value) 
  {
    setDecimal("CenaNoc", value); 
  }

  public INumber getCenaNoc() 
  {
    return getDecimal("CenaNoc"); 
  }

  public void setNazwa(String value) 
  {
    setString("Nazwa", value); 
  }

  public String getNazwa() 
  {
    return getString("Nazwa"); 
  }

  public void setSkrot(String value) 
  {
    setString("Skrot", value); 
  }

  public String getSkrot() 
  {
    return getString("Skrot"); 
  }

  public void setIndeks1(String value) 
  {
    setString("Indeks1", value); 
  }

  public String getIndeks1() 
  {
    return getString("Indeks1"); 
  }

  public void setIndeks2(String value) 
  {
    setString("Indeks2", value); 
  }

  public String getIndeks2() 
  {
    return getString("Indeks2"); 
  }

  public void setOpis1(String value) 
  {
    setString("Opis1", value); 
  }

  public String getOpis1() 
  {
    return getString("Opis1"); 
  }

  public void setOpis2(String value) 
  {
    setString("Opis2", value); 
  }

  public String getOpis2() 
  {
    return getString("Opis2"); 
  }

  public void setOpis3(String value) 
  {
    setString("Opis3", value); 
  }

  public String getOpis3() 
  {
    return getString("Opis3"); 
  }

  public void setOpis4(String value) 
  {
    setString("Opis4", value); 
  }

  public String getOpis4() 
  {
    return getString("Opis4"); 
  }

  private void updateStructure(UdrStruct stru) {
    // Replaces the element map before loading, so a reloaded object holds exactly these seventeen
    // columns from stru. Raising the change flag afterwards marks a freshly built object as
    // unsaved.
    elements = new HashMap<String, TableElement>(); 
	putInteger("TowId", stru);
	putInteger("KrajId", stru);
	putDateTime("Zmiana", stru);
	putInteger("Stawka", stru);
	putDecimal("CenaZak", stru);
	putDecimal("CenaDet", stru);
	putDecimal("CenaHurt", stru);
	putDecimal("CenaDod", stru);
	putDecimal("CenaNoc", stru);
	putString("Nazwa", stru);
	putString("Skrot", stru);
	putString("Indeks1", stru);
	putString("Indeks2", stru);
	putString("Opis1", stru);
	putString("Opis2", stru);
	putString("Opis3", stru);
	putString("Opis4", stru);
	super.setChangeFlag();
  }

  public void store(boolean insert, ISqlDbResource sqlResource, boolean releaseResource)
    throws ESqlDbException
  {
    try
    {
      if (insert)
      {
        // These key parameters feed both the existence query and the UPDATE below.
        ArrayList params = this.prepareParams(true);
        String sql = "select TowId from " + tblName + " where TowId = :dTowId and KrajId=:dKrajId";
        // With insert true the method acts as an upsert: only when TowId and KrajId are both set
        // and a row with them exists is an UPDATE written. A null in either key part skips the
        // query and inserts.
        boolean updateMode = (getTowId() != null && getKrajId() != null);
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
        // With insert false there is no lookup and an INSERT is always attempted, which fails for
        // a key pair already present.
        String sql = prepareInsertSqlSkipIdentityFields(tblName, new String[]{}, idFlds);
        TSqlDbNamedFactory.write(sqlResource, sql, prepareParams(false), "", false);
      }
      // Not reached when a write throws, so the object keeps its change flag after a failed store.
      clearChangeFlag();
    }
    finally
    {
      // Runs on both success and failure; with releaseResource true the resource is released here
      // once, after every statement.
      if (releaseResource)
        sqlResource.release(); 
    }        
  }

  public Object clone()
  {
    // The copy builds its own element set from an empty structure before copyTo fills it from this
    // object.
    Pcm72TowKraj pcmTobj = new Pcm72TowKraj();
    super.copyTo(pcmTobj.elements);
    return pcmTobj;
  }

}
