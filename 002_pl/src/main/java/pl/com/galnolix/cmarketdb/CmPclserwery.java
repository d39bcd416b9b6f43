/*
 * Maps one row of the Pclserwery table onto the keyed field store inherited from SqlDbTable, with
 * typed getters and setters over four named columns. readById loads a row by PclsId and wraps it,
 * while store writes the fields back, either updating an existing row or inserting one and taking
 * the generated id. Both release the given resource only when their close flag is set, and they do
 * so in a finally block even on failure.
 */
package pl.com.galnolix.cmarketdb;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;

public class CmPclserwery extends SqlDbTable implements Cloneable {

  /**
   * Key columns passed to the update and parameter builders; insert skips them so the database
   * supplies PclsId.
   */
  private String[] idFlds = { "PclsId" };
  private static String tblName = "Pclserwery";

  public CmPclserwery() {
    super();
    updateStructure(new TBasicUdrStruct());
  }

  public CmPclserwery(UdrStruct struct) {
    super();
    updateStructure(struct);
  }

  public void setPclsId(Integer value) {
    setInteger("PclsId", value);
  }

  public Integer getPclsId() {
    return getInteger("PclsId");
  }

  public void setNazwa(String value) {
    setString("Nazwa", value);
  }

  public String getNazwa() {
    return getString("Nazwa");
  }

  public void setUrl(String value) {
    setString("Url", value);
  }

  public String getUrl() {
    return getString("Url");
  }

  public void setDomyslny(Integer value) {
    setInteger("Domyslny", value);
  }

  public Integer getDomyslny() {
    return getInteger("Domyslny");
  }

  /**
   * Rebuilds the element map with one entry per column taken from the struct, then marks the
   * record changed; the no-argument constructor passes an empty struct.
   */
  private void updateStructure(UdrStruct struct) {
    elements = new HashMap<>();
    putInteger("PclsId", struct);
    putString("Nazwa", struct);
    putString("Url", struct);
    putInteger("Domyslny", struct);
    super.setChangeFlag();
  }

  public static CmPclserwery readById(ISqlDbResource resource, int id, boolean closeResouce) throws Exception {
    CmPclserwery result = null;
    try {
      String sql = "select * from Pclserwery where PclsId = :dPclsId";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dPclsId", id));
      UdrStruct res = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, false);
      // A null struct leaves result null, so callers of readById must check for null.
      if (res != null) {
        result = new CmPclserwery(res);
      }
    } catch (Throwable e) {
      // Any Throwable, errors included, is rewrapped as a checked Exception that keeps the message
      // and cause.
      throw new Exception(e.getMessage(), e);
    } finally {
      if (closeResouce) {
        resource.release();
      }
    }
    return result;
  }

  public void store(boolean checkExisting, ISqlDbResource resource, boolean closeResouce) throws ESqlDbException {
    try {
      int wrc = -1;
      if (checkExisting) {
        ArrayList params = prepareParams(true, idFlds);
        String sql = "select PclsId from " + tblName + " where PclsId = :dPclsId";
        boolean found = false;
        // With a null id no lookup runs, so found stays false and the record is inserted.
        if (getPclsId() != null) {
          UdrStruct res = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, false);
          if (res != null) {
            found = true;
          }
        }
        if (found) {
          sql = prepareUpdateSql(true, tblName, idFlds, new String[0]);
          TSqlDbNamedFactory.write(resource, sql, params, "", false);
        } else {
          sql = this.prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds);
          params = prepareParams(false);
          // The resource's last-added-id query goes along with the insert; a return other than -1
          // is taken as the new key and stored into PclsId.
          wrc = TSqlDbNamedFactory.write(resource, sql, params, resource.getLastAddedIdSql(), false);
          if (wrc != -1) {
            // przypadek tylko dla pola auto increment
            setPclsId(wrc);
          }
        }
      } else {
        String sql = prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds);
        wrc = TSqlDbNamedFactory.write(resource, sql, prepareParams(false), resource.getLastAddedIdSql(), false);
        if (wrc != -1) {
          // przypadek tylko dla pola auto increment
          setPclsId(wrc);
        }
      }
      // Reached only when no exception was thrown, so a failed write leaves the change flag set.
      clearChangeFlag();
    } finally {
      if (closeResouce) {
        resource.release();
      }
    }
  }

  /**
   * Returns a clone of this instance of the CmPclserwery.
   *
   * @return a clone of this instance of the CmPclserwery
   */
  @Override
  public Object clone() {
    CmPclserwery ret = new CmPclserwery();
    // The clone gets its field values through copyTo into its own element map rather than sharing
    // this instance's map.
    super.copyTo(ret.elements);
    return ret;
  }

}
