/*
 * Maps one row of KasaFormaPlatn, keyed by KasaId and FormaId, with typed accessors and a store
 * that inserts or updates the row. A static flag records whether the table exists in the database.
 * The flag starts false and is set only by sprawdzWersjeBazy, so that check must run before
 * isExistsTable can report true. All instances share the flag.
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

public class Pcm72KasaFormaPlatn extends SqlDbTable implements Cloneable {

  private static boolean locIsExistsTable = false;
  
  private String[] idFlds = new String[] {"KasaId", "FormaId"};
  private String[] skipFlds = new String[]{};
  private static String tblName = "KasaFormaPlatn";
  
  public static boolean isExistsTable() {
    return locIsExistsTable;
  }
  
  /**
   * Asks the database whether the table exists and caches the answer in the static flag, replacing
   * any earlier result. dbRes is released afterwards only when autoClose is set.
   */
  public static void sprawdzWersjeBazy(ISqlDbResource dbRes, boolean autoClose) {
    
    try {
      locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, dbRes, false);
    } finally {
      if (autoClose) {
        dbRes.release();
      }
    }
  }
  
  public Pcm72KasaFormaPlatn() {
    super();
    updateStructure(new TBasicUdrStruct());
  }

  public Pcm72KasaFormaPlatn(UdrStruct newStruct) {
    super();
    updateStructure(newStruct);
  }

  public void setKasaId(Integer value) {
    super.setInteger("KasaId", value);
  }

  public Integer getKasaId() {
    return super.getInteger("KasaId");
  }

  public void setFormaId(int value) {
    super.setInteger("FormaId", value);
  }

  /**
   * The stored Integer is unboxed to int, so FormaId must be set before this is called, or a
   * NullPointerException follows.
   */
  public int getFormaId() {
    return super.getInteger("FormaId");
  }

  public void setAktywny(Integer value) {
    super.setInteger("Aktywny", value);
  }

  public Integer getAktywny() {
    return super.getInteger("Aktywny");
  }

  /**
   * Unlike the other tables' versions, this builds the map without calling setChangeFlag.
   */
  private void updateStructure(UdrStruct newStruct) {
    elements = new HashMap<>();
    putInteger("KasaId", newStruct);
    putInteger("FormaId", newStruct);
    putInteger("Aktywny", newStruct);
  }

  /**
   * Matches on both KasaId and FormaId. A null KasaId skips the lookup and goes straight to
   * insert. Both insert paths pass an empty string where the other tables pass getLastAddedIdSql,
   * so no generated id is read back. The record's own key values are kept as they are.
   */
  public void store(boolean checkExists, ISqlDbResource dbRes, boolean autoClose)
    throws ESqlDbException {
    try {
      if (checkExists) {
        ArrayList params = prepareParams(false);
        String sql = "select " +
          idFlds[0] + " from " + tblName + " where " + idFlds[0] + " = :d" + idFlds[0] +
          " and " + idFlds[1] + " = :d" + idFlds[1];
        boolean exists = false;
        if (this.getKasaId() != null) {
          UdrStruct row = TSqlDbNamedFactory.readStructOrNullWithRowConv(
            dbRes, sql, params, null, false);
          exists = row != null;
        }
        if (exists) {
          sql = prepareUpdateSql(true, tblName, idFlds, skipFlds);
          TSqlDbNamedFactory.write(dbRes, sql, params, "", false);
        } else {
          TSqlDbNamedFactory.write(dbRes,
            prepareInsertSqlSkipIdentityFields(tblName, skipFlds, idFlds),
            prepareParams(false), "", false);
        }
      } else {
        TSqlDbNamedFactory.write(dbRes,
          prepareInsertSqlSkipIdentityFields(tblName, skipFlds, idFlds),
          prepareParams(false), "", false);
      }
      // This is reached only when the write succeeded.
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
    Pcm72KasaFormaPlatn st = new Pcm72KasaFormaPlatn();
    super.copyTo(st.elements);
    return st;
  }
}
