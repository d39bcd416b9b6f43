/*
 * Maps one row of the Kategoria table, keyed by KatId, with typed accessors and an
 * insert-or-update store that copies back a generated KatId. Two static lookups find a category's
 * KatId, one by CentrKatId and one by Nazwa. Both read through TKatUdrRowConverter, which reduces
 * the selected row to its KatId alone. Both return null when no row matches or when the read
 * fails. Each static method and store releases dbRes in a finally block only when its autoClose
 * flag is set.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

public class Pcm72Kategoria extends SqlDbTable implements Cloneable {

  private String[] idFlds = new String[]{"KatId"};
  private String tblName = "Kategoria";

  public Pcm72Kategoria() {
    super();
    updateStructure(new TBasicUdrStruct());
  }

  public Pcm72Kategoria(UdrStruct newStruct) {
    super();
    updateStructure(newStruct);
  }

  public void setKatId(Integer value) {
    super.setInteger("KatId", value);
  }

  public Integer getKatId() {
    return super.getInteger("KatId");
  }

  public void setNazwa(String value) {
    super.setString("Nazwa", value);
  }

  public String getNazwa() {
    return super.getString("Nazwa");
  }

  public void setCentrKatId(int value) {
    super.setInteger("CentrKatId", value);
  }

  /**
   * The stored Integer is unboxed to int, so CentrKatId must be set before this is called.
   */
  public int getCentrKatId() {
    return super.getInteger("CentrKatId");
  }

  /**
   * Rebuilds the field map with the three Kategoria columns, taking values from newStruct.
   * setChangeFlag then marks the record as changed until store clears it.
   */
  private void updateStructure(UdrStruct newStruct) {
    elements = new HashMap<>();
    putInteger("KatId", newStruct);
    putString("Nazwa", newStruct);
    putInteger("CentrKatId", newStruct);
    super.setChangeFlag();
  }

  /**
   * Returns the KatId of a row whose CentrKatId equals the argument. It returns null when nothing
   * matches or when an ESqlDbException or UdrException occurs. Because of the converter, the row
   * read here holds only KatId.
   */
  public static Integer checkByCentrId(ISqlDbResource dbRes, Integer centrKatId,
    boolean autoClose) {
    Integer result = null;
    try {
      String sql = "select * from Kategoria where CentrKatId = :dCentrKatId";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dCentrKatId", centrKatId));
      UdrStruct row = TSqlDbNamedFactory.readStructOrNullWithRowConv(
        dbRes, sql, params, new TKatUdrRowConverter(), false);
      if (row != null) {
        result = row.getFieldIntegerValue("KatId");
      }
    } catch (ESqlDbException e) {
      result = null;
    } catch (UdrException e) {
      result = null;
    } finally {
      if (autoClose) {
        dbRes.release();
      }      
    }
    return result;
  }

  /**
   * Works like checkByCentrId but matches Nazwa with SQL equality, so the result follows the
   * database's string comparison rules.
   */
  public static Integer checkByNazwa(ISqlDbResource dbRes, String aNazwa,
    boolean autoClose) {
    Integer result = null;
    try {
      String sql = "select * from Kategoria where Nazwa = :dNazwa";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dNazwa", aNazwa));
      UdrStruct row = TSqlDbNamedFactory.readStructOrNullWithRowConv(
        dbRes, sql, params, new TKatUdrRowConverter(), false);
      if (row != null) {
        result = row.getFieldIntegerValue("KatId");
      }
    } catch (ESqlDbException e) {
      result = null;
    } catch (UdrException e) {
      result = null;
    } finally {
      if (autoClose) {
        dbRes.release();
      }      
    }
    return result;
  }

  /**
   * Follows the same insert-or-update scheme as Pcm72Kasa, but without the identity insert prefix.
   * A null KatId skips the lookup and inserts. A generated id fills KatId only when KatId was null
   * and the id is not -1.
   */
  public void store(boolean checkExists, ISqlDbResource dbRes, boolean autoClose)
    throws ESqlDbException {
    try {
      if (checkExists) {
        ArrayList params = prepareParams(true);
        String sql = "select " + idFlds[0] + " from " + tblName + " where " +
          idFlds[0] + " = :d" + idFlds[0];
        boolean exists = false;
        if (this.getKatId() != null) {
          UdrStruct row = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, sql,
            params, null, false);
          exists = row != null;
        }
        if (exists) {
          sql = prepareUpdateSql(true, tblName, idFlds, new String[]{});
          TSqlDbNamedFactory.write(dbRes, sql, params, "", false);
        } else {
          int newGenId = TSqlDbNamedFactory.write(dbRes,
            prepareInsertSqlSkipIdentityFields(tblName, new String[]{}, idFlds),
            prepareParams(false), dbRes.getLastAddedIdSql(), false);
          if ((newGenId != -1) && (getKatId() == null)) {
            setKatId(newGenId);
          }
        }
      } else {
        int newGenId = TSqlDbNamedFactory.write(dbRes,
          prepareInsertSqlSkipIdentityFields(tblName, new String[]{}, idFlds),
          prepareParams(false), dbRes.getLastAddedIdSql(), false);
        if ((newGenId != -1) && (getKatId() == null)) {
          setKatId(newGenId);
        }
      }
      // This is reached only when no write threw.
      super.clearChangeFlag();
    } finally {
      if (autoClose) {
        dbRes.release();
      }
    }
  }

  /**
   * Creates a fresh record through the default constructor and copies this record's field values
   * into its map via copyTo.
   */
  public Object clone() {
    Pcm72Kategoria st = new Pcm72Kategoria();
    super.copyTo(st.elements);
    return st;
  }

  // Reduces a result row to the single KatId column
  private static class TKatUdrRowConverter implements UdrRowConverter {

    /**
     * Declares the converted layout: a single INTEGER column named KatId at position 0. This
     * matches the one-element rows that convertRow returns.
     */
    @Override
    public UdrColumnMap convertColumnMap(UdrColumnMap aColumnMap) {
      UdrColumnMap resMap = UdrFactory.createColumnMap();
      resMap.put("KatId", 
        new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
      return resMap;
    }

    /**
     * Finds KatId's position in the incoming column map and puts that value, converted by
     * getKeyIdAsInt, into slot 0. Every other column is dropped. Example: with columns KatId,
     * Nazwa and CentrKatId, a three-value row becomes a one-element row holding only the converted
     * KatId.
     */
    @Override
    public Object[] convertRow(UdrColumnMap aColumnMap, Object[] aRow)
      throws UdrException {

      Object[] result = new Object[1];
      result[0] = UdrFactory.getKeyIdAsInt(
        aRow[aColumnMap.get("KatId").getColumnNumber()]);
      return result;
    }
  }
}
