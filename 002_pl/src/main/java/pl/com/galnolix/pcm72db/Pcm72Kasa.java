/*
 * Maps one row of the Kasa table, keyed by KasaId, onto a SqlDbTable field map with typed
 * accessors. Static reads fetch a row by id or by Numer, the full list, the lowest KasaId, and the
 * count of active rows of one Typ. Every static method and store takes an ISqlDbResource, passes
 * false to the factory calls inside, and releases the resource in a finally block only when its
 * own autoClose flag is set. store inserts or updates the row and copies back a generated KasaId
 * when none was set.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

public class Pcm72Kasa extends SqlDbTable implements Cloneable {

  public final static String dfPos7 = "DF_PC_POS_7";
  
  public final static String dfPosPetrol = "DF_PCPP";
  public final static String dfGastronomNet = "DF_PCPN";
  public final static String dfMinimarket = "DF_PCPM";
  public final static String dfGastronom = "DF_PCPG";
  public final static String dfMPos = "DF_MPOS";
  public final static String dfK17 = "DF_MPOS_K17";
  public final static String dfAldelinOnlineReady = "DF_ALDELIN_ONLINE_READY";
  
  /**
   * store uses the first entry to build its existence query. It uses the whole list as update keys
   * and as the identity column to skip on insert.
   */
  private String[] idFlds = new String[]{"KasaId"};
  private String tblName = "Kasa";

  public Pcm72Kasa() {
    super();
    updateStructure(new TBasicUdrStruct());
  }

  public Pcm72Kasa(UdrStruct newStruct) {
    super();
    updateStructure(newStruct);
  }

  public void setKasaId(Integer value) {
    super.setInteger("KasaId", value);
  }

  public Integer getKasaId() {
    return super.getInteger("KasaId");
  }

  public void setMagId(Integer value) {
    super.setInteger("MagId", value);
  }

  public Integer getMagId() {
    return super.getInteger("MagId");
  }

  public void setNumer(Integer value) {
    super.setInteger("Numer", value);
  }

  public Integer getNumer() {
    return super.getInteger("Numer");
  }

  public void setNazwa(String value) {
    super.setString("Nazwa", value);
  }

  public String getNazwa() {
    return super.getString("Nazwa");
  }

  public void setRodzaj(Integer value) {
    super.setInteger("Rodzaj", value);
  }

  public Integer getRodzaj() {
    return super.getInteger("Rodzaj");
  }

  public void setTyp(String value) {
    super.setString("Typ", value);
  }

  public String getTyp() {
    return super.getString("Typ");
  }

  public void setAktywny(Integer value) {
    super.setInteger("Aktywny", value);
  }

  public Integer getAktywny() {
    return super.getInteger("Aktywny");
  }

  public void setStanowisko(String value) {
    super.setString("Stanowisko", value);
  }

  public String getStanowisko() {
    return super.getString("Stanowisko");
  }
  
  /**
   * Rebuilds the field map from scratch, registering each Kasa column with its type and taking
   * values from newStruct. setChangeFlag then marks the record as changed, so it counts as
   * modified until store clears the flag.
   */
  private void updateStructure(UdrStruct newStruct) {
    elements = new HashMap<>();
    putInteger("KasaId", newStruct);
    putInteger("MagId", newStruct);
    putInteger("Numer", newStruct);
    putString("Nazwa", newStruct);
    putInteger("Rodzaj", newStruct);
    putString("Typ", newStruct);
    putInteger("Aktywny", newStruct);
    putString("Stanowisko", newStruct);
    super.setChangeFlag();
  }

  /**
   * Returns the smallest KasaId. It returns -1 when the table is empty (MIN yields NULL), when the
   * column is missing, or when the read throws ESqlDbException or UdrException. Example: ids 3, 7
   * and 12 give 3, and an empty table gives -1.
   */
  public static Integer odczytajMinKasaId(
    ISqlDbResource dbRes, boolean autoClose) {
    Integer result = -1;
    try {
      String sql = "select min(KasaId) as MinKasaId from Kasa";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      UdrStruct row = TSqlDbNamedFactory.readStructOrNullWithRowConv(
        dbRes, sql, params, null, false);
      if (row != null) {
        if (row.hasField("MinKasaId")) {
          if (row.getFieldObjectValue("MinKasaId") != null) {
            result = row.getFieldIntegerValue("MinKasaId");
          }
        }
      }      
    } catch (ESqlDbException e) {
      result = -1;
    } catch (UdrException e) {
      result = -1;
    } finally {
      if(autoClose) {
        dbRes.release();
      }
    }
    return result;
  }

  /**
   * Loads the row with the given KasaId. It returns null when no row matches or when the read
   * throws ESqlDbException; other runtime exceptions still propagate to the caller.
   */
  public static Pcm72Kasa wczytajWgId(
    ISqlDbResource dbRes, int kasaId, boolean autoClose) {

    Pcm72Kasa result = null;
    try {
      String sql = "select * from Kasa where KasaId = :dKasaId";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dKasaId", kasaId));
      UdrStruct row = TSqlDbNamedFactory.readStructOrNullWithRowConv(
        dbRes, sql, params, null, false);
      if (row != null) {
        result = new Pcm72Kasa(row);
      }
    } catch (ESqlDbException e) {
      result = null;
    } finally {
      if (autoClose) {
        dbRes.release();
      }
    }
    return result;
  }

  /**
   * Loads every Kasa row, ordered by KasaId, into a new list with one Pcm72Kasa per row. An empty
   * table gives an empty list. Any Throwable, errors included, is rethrown as a plain Exception
   * that keeps the original message and cause.
   */
  public static ArrayList<Pcm72Kasa> wczytajListe(
    ISqlDbResource dbRes, boolean autoClose) throws Exception {

    ArrayList<Pcm72Kasa> result = new ArrayList<Pcm72Kasa>();
    try {
      String sql = "select * from Kasa order by KasaId";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(
        dbRes, sql, params, null, false);
      while (it.next()) {
        result.add(new Pcm72Kasa(it.getCurrentValue()));
      }
      it.close();
    } catch (Throwable e) {
      throw new Exception(e.getMessage(), e);
    } finally {
      if (autoClose) {
        dbRes.release();
      }
    }
    return result;
  }
  
  /**
   * Counts rows that have Aktywny = 1 and the given Typ. It returns 0 when no row or no non-null
   * count comes back. Any Throwable is wrapped in an Exception, as wczytajListe does.
   */
  public static int iloscWgTypu(
  ISqlDbResource dbRes, String typ, boolean autoClose) throws Exception {
    
    int result = 0;
    
    try {
      
      String sql = "select count(*) as ilosc from Kasa where Aktywny=1 and Typ=:dTyp";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dTyp", typ));

      UdrStruct row = TSqlDbNamedFactory.readStructOrNullWithRowConv(
        dbRes, sql, params, null, false);

      if(row != null) {
        if(row.hasField("ilosc")) {
          if(row.getFieldObjectValue("ilosc") != null) {
            result = row.getFieldIntegerValue("ilosc");
          } 
        }
      }      
      
    } catch (Throwable e) {
      throw new Exception(e.getMessage(), e);
    } finally {
      if(autoClose) {
        dbRes.release();
      }
    }

    return result;
  }

  /**
   * Loads the row with the given Numer. Because rows are sorted descending on Aktywny, when
   * several share a number the one with the highest Aktywny comes first. It returns null when
   * nothing matches or on ESqlDbException.
   */
  public static Pcm72Kasa wczytajWgNumeru(
    ISqlDbResource dbRes, int numer, boolean autoClose) {

    Pcm72Kasa result = null;
    try {
      String sql = "select * from Kasa where Numer = :dNumer order by Aktywny desc";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dNumer", numer));
      UdrStruct row = TSqlDbNamedFactory.readStructOrNullWithRowConv(
        dbRes, sql, params, null, false);
      if (row != null) {
        result = new Pcm72Kasa(row);
      }
    } catch (ESqlDbException e) {
      result = null;
    } finally {
      if (autoClose) {
        dbRes.release();
      }
    }
    return result;
  }

  /**
   * With checkExists set, a non-null KasaId is looked up first; a null KasaId goes straight to
   * insert. Inserts skip KasaId as an identity field and pass getLastAddedIdSql so that the write
   * returns the new id.
   */
  public void store(boolean checkExists, ISqlDbResource dbRes, boolean autoClose)
    throws ESqlDbException {
    try {
      if (checkExists) {
        ArrayList params = prepareParams(true, idFlds);
        String sql = "select " +
          idFlds[0] + " from " + tblName + " where " +
          idFlds[0] + " = :d" + idFlds[0];
        boolean exists = false;
        if (this.getKasaId() != null) {
          UdrStruct row = TSqlDbNamedFactory.readStructOrNullWithRowConv(
            dbRes, sql, params, null, false);
          exists = row != null;
        }
        if (exists) {
          sql = prepareUpdateSql(true, tblName, idFlds, new String[]{});
          TSqlDbNamedFactory.write(dbRes, sql, params, "", false);
        } else {
          // MS SQL Server needs identity insert enabled to write an explicit KasaId
          String identityInsert = "";
          if (dbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
            identityInsert = prepareIdentityInsert(tblName, idFlds, true);
          }
          int newGenId = TSqlDbNamedFactory.write(dbRes, identityInsert +
            prepareInsertSqlSkipIdentityFields(tblName, new String[]{}, idFlds),
            prepareParams(false), dbRes.getLastAddedIdSql(), false);
          // A returned id of -1 means no id came back. A KasaId that was already set is kept, so
          // only a record inserted without one takes the generated value.
          if ((newGenId != -1) && (getKasaId() == null)) {
            setKasaId(newGenId);
          }
        }
      } else {
        // This is the same insert as the branch above, but with no prior lookup, so an existing
        // row with this KasaId is not updated here.
        String sql = "";
        if (dbRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
          sql = prepareIdentityInsert(tblName, idFlds, true);
        }
        int newGenId = TSqlDbNamedFactory.write(dbRes, sql +
          prepareInsertSqlSkipIdentityFields(tblName, new String[]{}, idFlds),
          prepareParams(false), dbRes.getLastAddedIdSql(), false);
        if ((newGenId != -1) && (getKasaId() == null)) {
          setKasaId(newGenId);
        }
      }
      // This is reached only when no write threw, so after a failure the record stays marked as
      // changed.
      super.clearChangeFlag();
    } finally {
      if (autoClose) {
        dbRes.release();
      }
    }
  }

  /**
   * Creates a fresh record through the default constructor, then copies this record's field values
   * into its map via copyTo.
   */
  public Object clone() {
    Pcm72Kasa st = new Pcm72Kasa();
    super.copyTo(st.elements);
    return st;
  }
}
