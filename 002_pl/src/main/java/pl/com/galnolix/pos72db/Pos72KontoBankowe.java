/*
 * Maps one row of the KontoBankowe table onto an SqlDbTable subclass whose column values live in
 * the inherited name-keyed elements map. The static loaders run a named-parameter select through
 * TSqlDbNamedFactory and wrap each returned row struct in a new instance, whose constructor fills
 * the map through updateStructure. Typed getters and setters read and write that map by column
 * name, and store writes the instance back as an update or an insert. Every static method and
 * store takes a close flag that releases the shared resource in a finally block, whether the call
 * succeeds or fails.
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
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class Pos72KontoBankowe extends SqlDbTable implements Cloneable  {
  
  /**
   * Key column: store uses it to build the parameters and where clause of the update, and names it
   * as the identity column skipped on insert.
   */
  private String[] idFlds = { 
    "KBId" 
    };
  /**
   * The insert builder receives both timestamp columns, while the update builder receives only
   * tsFldsUpd.
   */
  private String[] tsFlds = { 
      "LastUpdate", 
      "Creation" 
      };
  private String[] tsFldsUpd = { 
      "LastUpdate" 
      };
  private String tblName = "KontoBankowe";
           
  /**
   * Starts from an empty TBasicUdrStruct, so every column is registered in the map; clone relies
   * on this before copying values in.
   */
  public Pos72KontoBankowe() {
    super();
    updateStructure(new TBasicUdrStruct());
  }
  
  public Pos72KontoBankowe(UdrStruct initStruct) {
    super();
    updateStructure(initStruct);
  }
  
  
  /**
   * Matches on ExternalId, not KBId, despite the parameter name. It returns null when no row
   * matches, and the finally block still releases the resource on that early return. Only
   * ESqlDbException is rewrapped as a plain Exception; other exceptions propagate unchanged.
   */
  public static Pos72KontoBankowe wczytajWgExtId(ISqlDbResource resource, String kbId, boolean close) throws Exception {
    Pos72KontoBankowe k = null;
    try {
      String sql = "select * from KontoBankowe where ExternalId = :dExtId";
      ArrayList p = TSqlDbNamedFactory.createEmptyParamList();
      p.add(TSqlDbNamedFactory.createParam("dExtId", kbId));
      UdrStruct st = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, p, null, false);
      if (st == null) return null;
      
      k = new Pos72KontoBankowe(st);
    }
    catch (ESqlDbException e) {
      throw new Exception (e.getMessage(), e);
    }
    finally {
      if (close) {
        resource.release();
      }
    }
    
    return k;
  }

  /**
   * Returns only rows with IsActive = 1, with higher Domyslne values first and ties ordered by
   * ascending KBId. It yields an empty list when nothing matches, never null.
   */
  public static ArrayList<Pos72KontoBankowe> wczytajKonta(ISqlDbResource resource, boolean close) throws Exception {
    ArrayList<Pos72KontoBankowe> k = new ArrayList<Pos72KontoBankowe>();
    try {
      String sql = "select * from KontoBankowe where IsActive = 1 order by Domyslne desc, KBId";
      ArrayList p = TSqlDbNamedFactory.createEmptyParamList();
      UdrClosableIterator i = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, p, null, false);
      while (i.next()) {
        UdrStruct s = i.getCurrentValue();
        
        k.add(new Pos72KontoBankowe(s));
      }
      i.close();
    }
    catch (ESqlDbException e) {
      throw new Exception (e.getMessage(), e);
    }
    finally {
      if (close) {
        resource.release();
      }
    }
    return k;
  }
  
  /**
   * Returns the KBId of the row whose Numer matches, or null when there is none. Catching
   * Throwable means every failure, including runtime errors, reaches the caller as a plain
   * Exception.
   */
  public static Integer checkByNumer(ISqlDbResource resource, String numer, boolean close) throws Exception {
    Integer kb = null;
    try {
      String sql = "select * from KontoBankowe where Numer = :dNumer";
      ArrayList p = TSqlDbNamedFactory.createEmptyParamList();
      p.add(TSqlDbNamedFactory.createParam("dNumer", numer));
      UdrStruct st = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, p, null, false);
      if (st != null) {
        kb = st.getFieldIntegerValue("KBId");
      }
    }
    catch (Throwable e) {
      throw new Exception (e.getMessage(), e);
    }
    finally {
      if (close) {
        resource.release();
      }
    }
    return kb;
  }

  
  /**
   * Yields null rather than throwing when no row has this KBId.
   */
  public static Pos72KontoBankowe readById(ISqlDbResource resource, int kbId, boolean close) throws Exception {
    Pos72KontoBankowe k = null;
    try {
      String sql = "select * from KontoBankowe where KBId = :dKBId";
      ArrayList p = TSqlDbNamedFactory.createEmptyParamList();
      p.add(TSqlDbNamedFactory.createParam("dKBId", kbId));
      UdrStruct st = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, p, null, false);
      if (st != null) {
        k = new Pos72KontoBankowe(st);
      }
    }
    catch (Throwable e) {
      throw new Exception (e.getMessage(), e);
    }
    finally {
      if (close) {
        resource.release();
      }
    }
    return k;
  }

  //----------------------------------------------------------------------
 
  public void setKBId(Integer KBId) {
    setInteger("KBId", KBId);
  }
  
  public Integer getKBId() {
    return (getInteger("KBId"));
  }
  
  public void setNazwa(String Nazwa) {
    setString("Nazwa", Nazwa);
  }
  
  public String getNazwa() {
    return (getString("Nazwa"));
  }
  
  public void setNumer(String Numer) {
    setString("Numer", Numer);
  }
  
  public String getNumer() {
    return (getString("Numer"));
  }
  
  public void setDomyslne(Integer Domyslne) {
    setInteger("Domyslne", Domyslne);
  }
  
  public Integer getDomyslne() {
    return (getInteger("Domyslne"));
  }  
  
  public void setTyp(Integer typ) {
    setInteger("Typ", typ);
  }
  
  public Integer getTyp() {
    return (getInteger("Typ"));
  }
  
  public void setSufix(String sufix) {
    setString("Sufix", sufix);
  }
  
  public String getSufix() {
    return (getString("Sufix"));
  }
  
  public void setBankId(Integer BankId) {
    setInteger("BankId", BankId);
  }
  
  public Integer getBankId() {
    return (getInteger("BankId"));
  }
  
  public void setCurrencyId(Integer CurrencyId) {
    setInteger("CurrencyId", CurrencyId);
  }
  
  public Integer getCurrencyId() {
    return (getInteger("CurrencyId"));
  }
  
  public void setPowKBId(Integer PowKBId) {
    setInteger("PowKBId", PowKBId);
  }
  
  public Integer getPowKBId() {
    return (getInteger("PowKBId"));
  }
  
  public void setIsActive(Integer isActive) {
    setInteger("IsActive", isActive);
  }
  
  public Integer getIsActive() {
    return (getInteger("IsActive"));
  }
  
  public void setCreation(IDateTime Creation) {
    setDateTime("Creation", Creation);
  }
  
  public IDateTime getCreation() {
    return (getDateTime("Creation"));
  }
  
  public void setLastUpdate(IDateTime LastUpdate) {
    setDateTime("LastUpdate", LastUpdate);
  }
  
  public IDateTime getLastUpdate() {
    return (getDateTime("LastUpdate"));
  }
  
  public void setExternalId(String externalId) {
    setString("ExternalId", externalId);
  }
  
  public String getExternalId() {
    return (getString("ExternalId"));
  }
  
  //----------------------------------------------------------------------
  
  private void updateStructure(UdrStruct initStruct) {
    // Discards any earlier map and registers each column in a fresh one, taking its value from
    // initStruct. Setting the change flag afterwards leaves a newly built instance marked as
    // changed until store clears it.
    elements = new HashMap<>();
    putInteger("KBId", initStruct);
    putString("Nazwa", initStruct);
    putString("Numer", initStruct);
    putInteger("Domyslne", initStruct,false);
    putInteger("Typ", initStruct,false);
    putString("Sufix", initStruct);
    putInteger("BankId", initStruct,false);
    putInteger("CurrencyId", initStruct, false);
    putInteger("PowKBId", initStruct);
    putInteger("IsActive", initStruct, false);
    putString("ExternalId", initStruct);
    putDateTime("Creation", initStruct);
    putDateTime("LastUpdate", initStruct);
    
    super.setChangeFlag();
  }

  /**
   * With update true, an existence check decides between UPDATE and INSERT; a null KBId skips the
   * query and inserts directly. For example, if KBId 7 is found the row is updated, and if 7 is
   * absent a new row is inserted. In that case KBId stays 7, because the generated id is copied in
   * only when KBId is null.
   */
  public void store(boolean update, ISqlDbResource resource, boolean close) throws ESqlDbException{
    try {
      if (update) {
        ArrayList p = prepareParams(true, idFlds);
        String sql = "select KBId" +
            " from " + tblName +
            " where KBId = :dKBId";
        boolean exists = false;
        
        if (this.getKBId() != null && TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, p, null, false) != null) {
          exists = true;
        }
        if (exists) {
          // Creation is unflagged only on this update path, so the insert branches still write it.
          this.clearChangeFlag("Creation");
          TSqlDbNamedFactory.write(resource, prepareUpdateSql(true, tblName, idFlds, tsFldsUpd), p, "", false);
        }
        else {
          String identityStatement = "";
          // A statement from prepareIdentityInsert is prepended only on MS SQL Server; other
          // engines run the bare insert.
          if (resource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
            identityStatement = prepareIdentityInsert(tblName, idFlds, true);
          }
          // write runs the insert and then the engine's last-added-id query, returning that id. A
          // result of -1 is treated as no id, and the KBId field is then left unchanged.
          int id = TSqlDbNamedFactory.write(
              resource, 
              identityStatement + prepareInsertSqlSkipIdentityFields(tblName, tsFlds, idFlds), 
              prepareParams(false), 
              resource.getLastAddedIdSql(), false);
          if (id != -1 && this.getKBId() == null) {
            this.setKBId(id);
          }
        }
      }
      else {
        // With update false, the insert runs with no existence check, so a KBId that already
        // exists is not turned into an update here.
        String identityStatement = "";
        if (resource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
          identityStatement = prepareIdentityInsert(tblName, idFlds, true);
        }
        int id = TSqlDbNamedFactory.write(
            resource, 
            identityStatement + prepareInsertSqlSkipIdentityFields(tblName, tsFlds, idFlds), 
            prepareParams(false), 
            resource.getLastAddedIdSql(), false);
        if (id != -1 && this.getKBId() == null) {
          this.setKBId(id);
        }
      }
      // Reached only after a successful write. If an exception is thrown, the change flags stay
      // set and the finally block still releases the resource when close is true.
      clearChangeFlag();
    }
    finally {
      if (close) {
        resource.release();
      }
    }
  }

  @Override
  public  Object clone() {
    Pos72KontoBankowe cloned = new Pos72KontoBankowe();
    this.copyTo(cloned.elements); 
    return cloned;
  }
  
}
