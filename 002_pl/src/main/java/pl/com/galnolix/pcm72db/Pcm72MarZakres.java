/*
 * Maps one row of the MarZakres table, a range keyed by MarId and OdCeny, onto a SqlDbTable record
 * whose columns live in a named field map reached through typed accessors. Each constructor fills
 * that map through updateStructure, either from a row struct or from an empty one. readByMarId
 * selects every row for one MarId and builds one instance per row. store either inserts or, when
 * asked to check, updates the row that matches both key columns. Both database methods release the
 * resource in finally when told to, so a caller passing true must not reuse it afterwards.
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

/**
 * Struktura danych pojedynczego zakresu marżowego
 * 
 */
public class Pcm72MarZakres extends SqlDbTable implements Cloneable {

  /**
   * Both key columns: they bind the existence check and the update's where clause, and they are
   * handed to the insert builder as the fields to skip.
   */
  private String[] idFlds = { "MarId", "OdCeny"};
  private String[] skipFields = new String[0];
  private String tblName = "MarZakres";
  
  public Pcm72MarZakres() {
    super();
    // Registers all four columns from an empty struct, so that clone has a field map to copy into.
    updateStructure(new TBasicUdrStruct());
  }

  public Pcm72MarZakres(UdrStruct struct) {
    super();
    updateStructure(struct);
  }
  
  public void setMarId(Integer value) {
    setInteger("MarId", value);
  }

  public Integer getMarId() {
    return getInteger("MarId");
  }

  public void setOdCeny(INumber value) {
    setDecimal("OdCeny", value);
  }

  public INumber getOdCeny() {
    return getDecimal("OdCeny");
  }

  public void setZaokraglanie(int value) {
    setInteger("Zaokraglanie", value);
  }

  /**
   * getInteger returns an Integer, so a null column value makes this unboxing throw
   * NullPointerException.
   */
  public int getZaokraglanie() {
    return getInteger("Zaokraglanie");
  }

  public void setKoncowki(String value) {
    setString("Koncowki", value);
  }

  public String getKoncowki() {
    return getString("Koncowki");
  }

  private void updateStructure(UdrStruct struct) {
    // Replaces the whole field map, so no values from an earlier structure survive.
    elements = new HashMap<>();
    // -------- UWAGA: bezwzgledna zgodnosc z nazwami kolumn tabeli w bazie danych -------
    putInteger("MarId", struct);
    putDecimal("OdCeny", struct);
    putInteger("Zaokraglanie", struct);
    putString("Koncowki", struct);
    // Marks the freshly loaded record as changed.
    super.setChangeFlag();
  }
  
  /**
   * Wczytuje wszystkie wiersze zakresów, powiązane z podanym id nagłówka (marzownika)
   */
  public static HashMap<String, Pcm72MarZakres> readByMarId(ISqlDbResource pcmDbRes,
                                                            Integer marId,
                                                            boolean releaseResourceInFinally) throws Exception {
    HashMap<String, Pcm72MarZakres> zakresMap = new HashMap<String, Pcm72MarZakres>();
    try {
      String sql = "select * from MarZakres " +
                   "where MarId = :dMarId";
      ArrayList<Object> params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dMarId", marId));
      UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(pcmDbRes,
                                                                         sql,
                                                                         params,
                                                                         null,
                                                                         false);
      Pcm72MarZakres zakres;
      UdrStruct udr;
      while (it.next()) {
        udr = it.getCurrentValue();
        zakres = new Pcm72MarZakres(udr);
        // Keys the map by OdCeny formatted to four places, so 12.5 becomes "12.5000". Rows whose
        // prices format the same overwrite each other, and the last one read wins.
        zakresMap.put(zakres.getOdCeny().toStringFormatted("0.0000"), zakres);
      }
      it.close();
    } catch (Throwable ex) {
      // Any Throwable, errors included, is rethrown as a checked Exception that keeps the original
      // as its cause.
      throw new Exception(ex.getMessage(), ex);
    } finally {
      if (releaseResourceInFinally) pcmDbRes.release();
    }      
    return zakresMap;
  }
  

  /**
   * Zapisuje dane do bazy.
   * <br>Te same dane, które były wczytywane do instancji, są zapisywane do bazy.
   */
  public void store(boolean checkAlreadyExists,
                    ISqlDbResource pcmDbResource,
                    boolean releaseResourceInFinally) throws ESqlDbException {
    try {
      if (checkAlreadyExists) {
        ArrayList<Object> whereParams = prepareParams(false, idFlds);
        String chkSql = "select MarId from " + tblName + " where MarId = :dMarId and OdCeny = :dOdCeny";
        boolean exists = false;
        // With a null MarId no query runs, so exists stays false and the insert branch is taken.
        if (getMarId() != null) {
          exists = (TSqlDbNamedFactory.readStructOrNullWithRowConv(pcmDbResource, 
                                                                   chkSql, 
                                                                   whereParams,
                                                                   null, 
                                                                   false) != null);
        }
        if (exists) {
          // The update reuses whereParams, which were built from the key fields, to target the
          // row.
          String updateSql = prepareUpdateSql(true, tblName, idFlds, skipFields);
          TSqlDbNamedFactory.write(pcmDbResource, 
                                   updateSql, 
                                   whereParams,
                                   "", 
                                   false);
        } else {
          // The insert binds every field.
          TSqlDbNamedFactory.write(pcmDbResource, 
                                   prepareInsertSqlSkipIdentityFields(tblName, skipFields, idFlds), 
                                   prepareParams(false),
                                   pcmDbResource.getLastAddedIdSql(), 
                                   false);
        }          
      } else {
        TSqlDbNamedFactory.write(pcmDbResource, 
                                 prepareInsertSqlSkipIdentityFields(tblName, skipFields, idFlds), 
                                 prepareParams(false),
                                 pcmDbResource.getLastAddedIdSql(), 
                                 false);
      }
      // Runs only after a write succeeds, so a failed write leaves the change flag set.
      clearChangeFlag();
    } finally {
      if (releaseResourceInFinally) pcmDbResource.release();
    }              
  }
  
  public Object clone() {
    Pcm72MarZakres clonedObj = new Pcm72MarZakres();
    // Copies this record's field values into the new instance's map.
    super.copyTo(clonedObj.elements);
    return (Object)clonedObj;
  }  
}
