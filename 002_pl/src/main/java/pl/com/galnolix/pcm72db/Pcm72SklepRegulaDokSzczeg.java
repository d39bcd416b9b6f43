/*
 * Maps one row of the SklepRegulaDokSzczeg table, keyed by SklepId, SklepDokId, SklepRegulaId,
 * Kolejnosc and Znaczenie, onto a SqlDbTable whose elements map holds eight columns. Static
 * methods delete rows by the full key or load every row of one SklepId and SklepDokId pair, either
 * as a list in SklepRegulaId order or as a map keyed by getHashKey. New and loaded instances both
 * fill their columns through updateStructure, and store writes an instance back as an update or an
 * insert depending on whether its key is already in the table. A static flag, false until
 * sprawdzWersjeBazy runs, records whether the table exists.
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

// ======================================
//  Encja: Pcm72SklepRegulaDokSzczeg
//--------------------------------------
// Tabela przechowujaca szczegoly

public class Pcm72SklepRegulaDokSzczeg extends SqlDbTable implements Cloneable {

  // sytuancji sprzedazowych
  // ----------------------------------


  private static boolean locIsExistsTable = false;

  /**
   * Returns the result of the last sprawdzWersjeBazy call and stays false before any call, so code
   * that depends on the table should ask only after the version check.
   */
  public static boolean isExistsTable() {

    return locIsExistsTable;
  }

  // Metoda wywolywana w fazie sprawdzania wersji bazy danych, jedyne miejsce - do sprawdzenia wystepowania
  // tabel, lub kolumn , ktore moga nie istniec w dzialajacej bazie - a ktore posiada nowszy program

   public static void sprawdzWersjeBazy(ISqlDbResource dbres, boolean doSmallsRelease) {

      String locTblName = tblName;
      boolean bytExistsTable = false;

      bytExistsTable = TSqlDbNamedFactory.checkIfTableExists(locTblName, dbres, false);

      // Each call overwrites the previous result, so a later check that does not find the table
      // turns the flag back to false.
      locIsExistsTable = bytExistsTable;
   }


  /**
   * These five key columns are passed to getIdAsHash, prepareUpdateSql and
   * prepareInsertSqlSkipIdentityFields, so a change to the table's key must be made here and also
   * in the hand-written WHERE clauses of usun and store.
   */
  private static String[] idFlds = new String[]{"SklepId", "SklepDokId", "SklepRegulaId", "Kolejnosc", "Znaczenie"};

  /**
   * Empty, so store passes no date columns to the SQL builders.
   */
  private String[] getdateFlds = new String[]{};

  /**
   * Built from the five idFlds columns; wczytajDlaDokAsMap uses it as the map key, so rows with
   * equal key values would share one map entry.
   */
  public String getHashKey() {
    return getIdAsHash(idFlds);
  }

  private static String tblName = "SklepRegulaDokSzczeg";

  /**
   * Deletes the rows that match all five values at once. Any failure, unchecked ones included, is
   * rethrown as a plain Exception with the same message and the original as its cause.
   */
  public static void usun(ISqlDbResource dbres,
                          int SklepId, int SklepDokId, int SklepRegulaId, int Kolejnosc, int Znaczenie,
                          boolean doSmallsRelease)
      throws Exception {
    try {
      String SQL =
          "DELETE FROM " +
          tblName + " WHERE " +
          "SklepId = :dSklepId and " +
          "SklepDokId = :dSklepDokId " +
          "AND Kolejnosc = :dKolejnosc " +
          "AND SklepRegulaId = :dSklepRegulaId " +
          "AND Znaczenie = :dZnaczenie";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dSklepId", SklepId));
      params.add(TSqlDbNamedFactory.createParam("dSklepDokId", SklepDokId));
      params.add(TSqlDbNamedFactory.createParam("dKolejnosc", Kolejnosc));
      params.add(TSqlDbNamedFactory.createParam("dSklepRegulaId", SklepRegulaId));
      params.add(TSqlDbNamedFactory.createParam("dZnaczenie", Znaczenie));
      // The last argument is false, so dbres is released only by the finally block below, which
      // runs both on success and on failure.
      TSqlDbNamedFactory.write(dbres, SQL, params, "", false);
    }
    catch (Throwable e) {
      throw new Exception(e.getMessage(), e);
    }
    finally {
      if (doSmallsRelease) {
              dbres.release();
         }
    }
  }

  // Funkcja odczytujaca dane dla przekazanej pozycji dokumentu
  public static ArrayList<Pcm72SklepRegulaDokSzczeg> wczytajDlaDok(
                          int SklepId, int SklepDokId,
                          ISqlDbResource dbres, boolean doSmallsRelease) throws ESqlDbException {



      ArrayList<Pcm72SklepRegulaDokSzczeg> result = new ArrayList<>();
      try {
        String SQL =
            "SELECT * FROM " +
            tblName + " WHERE " +
            "SklepId = :dSklepId " +
            "and SklepDokId = :dSklepDokId ORDER BY SklepRegulaId";
        ArrayList params = new ArrayList<>();
        params.add(TSqlDbNamedFactory.createParam("dSklepId", SklepId));
        params.add(TSqlDbNamedFactory.createParam("dSklepDokId", SklepDokId));

        UdrClosableIterator itr = TSqlDbNamedFactory.readIteratorWithRowConv(dbres, SQL, params, null, false);
        while (itr.next()) {
          UdrStruct str = itr.getCurrentValue();
          // Each row gets its own entity built through updateStructure, so every loaded entity
          // starts with its change flag set.
          Pcm72SklepRegulaDokSzczeg Pcm72SklepRegulaDokSzczeg = new Pcm72SklepRegulaDokSzczeg(str);

          result.add(Pcm72SklepRegulaDokSzczeg);
        }
        itr.close();
        return result;

      } catch (Throwable e) {
        throw new ESqlDbException(e.getMessage(), e);
      } finally {
        if (doSmallsRelease) {
          dbres.release();
        }
      }

    }

    /**
     * Runs the same query as wczytajDlaDok, but a HashMap keeps no order, so the ORDER BY does not
     * reach the result; a later row with the same getHashKey replaces an earlier one.
     */
    public static HashMap<String, Pcm72SklepRegulaDokSzczeg> wczytajDlaDokAsMap(int SklepId, int SklepDokId,
                                                  ISqlDbResource dbres, boolean doSmallsRelease)
        throws ESqlDbException
    {
      HashMap<String, Pcm72SklepRegulaDokSzczeg> result = new HashMap<>();

      try {
        String SQL =
            "SELECT * FROM " +
            tblName + " WHERE " +
            "SklepId = :dSklepId " +
            "and SklepDokId = :dSklepDokId ORDER BY SklepRegulaId";
        ArrayList params = new ArrayList<>();
        params.add(TSqlDbNamedFactory.createParam("dSklepId", SklepId));
        params.add(TSqlDbNamedFactory.createParam("dSklepDokId", SklepDokId));

        UdrClosableIterator itr = TSqlDbNamedFactory.readIteratorWithRowConv(dbres, SQL, params, null, false);
        while (itr.next()) {
          UdrStruct str = itr.getCurrentValue();
          Pcm72SklepRegulaDokSzczeg Pcm72SklepRegulaDokSzczeg = new Pcm72SklepRegulaDokSzczeg(str);

          result.put(Pcm72SklepRegulaDokSzczeg.getHashKey(), Pcm72SklepRegulaDokSzczeg);
        }
        itr.close();
        return result;

      } catch (Throwable e) {
        throw new ESqlDbException(e.getMessage(), e);
      } finally {
        if (doSmallsRelease) {
          dbres.release();
        }
      }

    }

  // ----------------------------------

  public Pcm72SklepRegulaDokSzczeg() {
    super();
    // An empty row still goes through updateStructure, so a new instance has elements built from
    // the same eight columns as a loaded one before any setter or store uses it.
    UdrStruct row = new TBasicUdrStruct();
    updateStructure(row);
  }

  public Pcm72SklepRegulaDokSzczeg(UdrStruct row) {
    super();
    updateStructure(row);
  }

  // =============================================
  // -------------------------------------------------
  public void setSklepId(Integer value) {
    setInteger("SklepId", value);
  }

  public Integer getSklepId() {
    return getInteger("SklepId");
  }

  // -------------------------------------------------

  public void setSklepDokId(Integer value) {
    setInteger("SklepDokId", value);
  }

  public Integer getSklepDokId() {
    return getInteger("SklepDokId");
  }

  // -------------------------------------------------

  public void setSklepRegulaId(Integer value) {
    setInteger("SklepRegulaId", value);
  }

  public Integer getSklepRegulaId() {
    return getInteger("SklepRegulaId");
  }

  // -------------------------------------------------

  public void setKolejnosc(Integer value) {
    setInteger("Kolejnosc", value);
  }

  public Integer getKolejnosc() {
    return getInteger("Kolejnosc");
  }

  // -------------------------------------------------

  public void setZnaczenie(Integer value) {
    setInteger("Znaczenie", value);
  }

  public Integer getZnaczenie() {
    return getInteger("Znaczenie");
  }

  // -------------------------------------------------

  public void setParam1(Integer value) {
    setInteger("Param1", value);
  }

  public Integer getParam1() {
    return getInteger("Param1");
  }

  // -------------------------------------------------

  public void setParam2(INumber value) {
    setDecimal("Param2", value);
  }

  public INumber getParam2() {
    return getDecimal("Param2");
  }

  // -------------------------------------------------

  public void setParam3(String value) {
    setString("Param3", value);
  }

  public String getParam3() {
    return getString("Param3");
  }

  // -------------------------------------------------
  private void updateStructure(UdrStruct row) {
    // Replaces the map instead of merging into it, so any values set earlier are dropped; the put
    // calls then copy the eight columns from row.
    elements = new HashMap<>();
    putInteger("SklepId", row);
    putInteger("SklepDokId", row);
    putInteger("SklepRegulaId", row);
    putInteger("Kolejnosc", row);
    putInteger("Znaczenie", row);
    putInteger("Param1", row);
    putDecimal("Param2", row);
    putString("Param3", row);
    // Marks the object as changed even right after a read from the database; only a store that
    // completes clears the flag.
    super.setChangeFlag();
  }

  // ---------------------------------------------------------

  public void store(boolean useSqlUpdate, ISqlDbResource dbres, boolean doSmallsRelease) throws ESqlDbException {
    // Example with useSqlUpdate true: the key SklepId 1, SklepDokId 10, SklepRegulaId 3, Kolejnosc
    // 0, Znaczenie 2 has no row yet, so the select returns null and an INSERT runs; a second store
    // with the same key finds the row and runs an UPDATE. With useSqlUpdate false, every call
    // inserts, so a second call tries to add the same key again.
    try {
      if (useSqlUpdate) {
        ArrayList params = prepareParams(false);
        String selSQL = "SELECT SklepDokId FROM " + tblName +
                          " WHERE SklepId = :dSklepId and SklepDokId = :dSklepDokId " +
                          "AND SklepRegulaId = :dSklepRegulaId " +
                          "AND Kolejnosc = :dKolejnosc " +
                          "AND Znaczenie = :dZnaczenie";
        // The lookup binds the params from prepareParams(false) by name, so they must supply
        // dSklepId and the other four placeholders used in selSQL.
        UdrStruct str = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbres, selSQL, params, null, false);
        boolean exists = (str != null);
        if (exists) {
          String sql = prepareUpdateSql(true, tblName, idFlds, getdateFlds);
          TSqlDbNamedFactory.write(dbres, sql, params, "", false);
        }
        else {
          String sql = prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds);
          TSqlDbNamedFactory.write(dbres, sql, prepareParams(false), "", false);
        }
      }
      else {
        String sql = prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds);
        TSqlDbNamedFactory.write(dbres, sql, prepareParams(false), "", false);
      }
      // Reached only when the write did not throw; on failure the change flag stays set, and the
      // exception passes up once the finally block has run.
      super.clearChangeFlag();
    }
    finally {
      if (doSmallsRelease) {
        dbres.release();
      }
    }
  }

  // ---------------------------------------------------------

  @Override
  public Object clone() {
    // The copy starts as a default instance and then receives this object's column values, so it
    // has the same eight columns.
    Pcm72SklepRegulaDokSzczeg clone = new Pcm72SklepRegulaDokSzczeg();
    super.copyTo(clone.elements);
    return clone;
  }

}
