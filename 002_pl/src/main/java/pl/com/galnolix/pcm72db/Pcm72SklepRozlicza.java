/*
 * Maps one row of the SklepRozlicza table, keyed by SklepId, SklepDokId and Kolejnosc, holding
 * RozliczanySklepId, RozliczanySklepDokId and a decimal Rozliczenie. RozliczeniePodatku is an
 * optional column: checkOptionalFields sets a static flag when the table has it, and
 * updateStructure, the getter and the setter all consult that flag, so the check has to run before
 * any instance is built. Static wczytaj and usun read and delete rows by key, and store writes an
 * instance back as an update or an insert.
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
//  Encja: Pcm72SklepRozlicza
//--------------------------------------

public class Pcm72SklepRozlicza extends SqlDbTable implements Cloneable {
  /**
   * This class only ever sets it to true; once set, it stays true even if a later check runs
   * against a database without the column.
   */
  private static boolean locIsFieldRozliczeniePodatku = false;

  /**
   * A failure is printed and swallowed, which leaves the flag unchanged. contains compares exact
   * strings, so the name must be given in the same case as the list that readColumnListForTable
   * returns.
   */
  public static void checkOptionalFields(ISqlDbResource dbres, boolean doSmallsRelease) {
    try {
      // lista mala
      if (TSqlDbNamedFactory.readColumnListForTable(dbres, "SklepRozlicza", false).contains("rozliczeniepodatku")){
        locIsFieldRozliczeniePodatku = true;
      }
    }
    catch (ESqlDbException e) {
      e.printStackTrace();
    }
    finally {
      if (doSmallsRelease){
                dbres.release();
      }
    }
  }

  public static boolean isFieldRozliczeniePodatku(){
    return locIsFieldRozliczeniePodatku;
  }


  /**
   * The same three key columns are spelled out by hand in the select inside store and in usun.
   */
  private String[] idFlds = new String[] {"SklepId", "SklepDokId", "Kolejnosc"};
  private String[] getDateFlds = new String[] {};
  private String tblName = "SklepRozlicza";

  public Pcm72SklepRozlicza() {
    super();
    UdrStruct row = new TBasicUdrStruct();
    updateStructure(row);
  }

  public Pcm72SklepRozlicza(UdrStruct row) {
    super();
    updateStructure(row);
  }

  // =============================================
  // -------------------------------------------------
  public void setSklepId(int value) {
    setInteger("SklepId", value);
  }

  public int getSklepId() {
    return getInteger("SklepId");
  }

  // -------------------------------------------------

  public void setSklepDokId(int value) {
    setInteger("SklepDokId", value);
  }

  public int getSklepDokId() {
    return getInteger("SklepDokId");
  }

  // -------------------------------------------------

  public void setKolejnosc(int value) {
    setInteger("Kolejnosc", value);
  }

  public int getKolejnosc() {
    return getInteger("Kolejnosc");
  }

  // -------------------------------------------------

  public void setRozliczanySklepId(int value) {
    setInteger("RozliczanySklepId", value);
  }

  public int getRozliczanySklepId() {
    return getInteger("RozliczanySklepId");
  }

  // -------------------------------------------------

  public void setRozliczanySklepDokId(int value) {
    setInteger("RozliczanySklepDokId", value);
  }

  public int getRozliczanySklepDokId() {
    return getInteger("RozliczanySklepDokId");
  }

  // -------------------------------------------------
  public void setRozliczenie(INumber value){
    setDecimal("Rozliczenie", value);
  }

  public INumber getRozliczenie(){
    return getDecimal("Rozliczenie");
  }
  
  // -------------------------------------------------
  public void setRozliczeniePodatku(INumber value){
    // When the column is absent, the value is dropped without notice, and getRozliczeniePodatku
    // then returns null.
    if (locIsFieldRozliczeniePodatku) {
       setDecimal("RozliczeniePodatku", value);
    }
  }

  public INumber getRozliczeniePodatku(){
    // Returns null, not zero, when the column is absent, so callers must handle null before doing
    // arithmetic.
    if (!locIsFieldRozliczeniePodatku){
         return null;
    }
    return getDecimal("RozliczeniePodatku");
  }

  // -------------------------------------------------
  private void updateStructure(UdrStruct row) {
    elements = new HashMap<>();
    putInteger("SklepId", row);
    putInteger("SklepDokId", row);
    putInteger("Kolejnosc", row);
    putInteger("RozliczanySklepId", row);
    putInteger("RozliczanySklepDokId", row);
    putDecimal("Rozliczenie", row);
    // elements is filled only here, so an instance built before checkOptionalFields set the flag
    // never gets this column.
    if (locIsFieldRozliczeniePodatku){
      putDecimal("RozliczeniePodatku", row, true);
    }
    super.setChangeFlag();
  }

  // ---------------------------------------------------------

  public static UdrClosableIterator wczytaj(
      ISqlDbResource dbres,
      int SklepId, int SklepDokId,
      boolean doSmallsRelease
      ) throws ESqlDbException {
    // duza lista
     String SQL = "select * from SklepRozlicza where SklepId = :dSklepId and SklepDokId = :dSklepDokId";
    ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
    params.add(TSqlDbNamedFactory.createParam("dSklepId", SklepId));
    params.add(TSqlDbNamedFactory.createParam("dSklepDokId", SklepDokId));
    // The caller receives the open iterator and has to close it; doSmallsRelease is passed to the
    // factory, which handles the release of dbres.
    return TSqlDbNamedFactory.readIteratorWithRowConv(dbres, SQL, params, null, doSmallsRelease);
  }

  public static void usun(ISqlDbResource dbres,
          int SklepId, int SklepDokId, int Kolejnosc,
          boolean doSmallsRelease
      ) throws ESqlDbException {
    // Deletes by the full three-column key; an ESqlDbException from write reaches the caller
    // unwrapped, and release is left to write through doSmallsRelease.
    String SQL = "delete from SklepRozlicza where SklepId = :dSklepId and SklepDokId = :dSklepDokId and Kolejnosc = :dKolejnosc";
    ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
    params.add(TSqlDbNamedFactory.createParam("dSklepId", SklepId));
    params.add(TSqlDbNamedFactory.createParam("dSklepDokId", SklepDokId));
    params.add(TSqlDbNamedFactory.createParam("dKolejnosc", Kolejnosc));
    TSqlDbNamedFactory.write(dbres, SQL, params, "", doSmallsRelease);
  }

  public void store(boolean useSqlUpdate, ISqlDbResource dbres, boolean doSmallsRelease) throws ESqlDbException {
    try {
      if (useSqlUpdate) {
        // Example with useSqlUpdate true: SklepId 2, SklepDokId 15, Kolejnosc 1 with no row yet
        // makes the select return null, so an INSERT runs; a second store with the same key runs
        // an UPDATE. The select uses prepareParams(true), while both writes build their own
        // prepareParams(false).
        ArrayList params = prepareParams(true);
        String selSQL = "select SklepDokId from " + tblName +
          " where SklepId = :dSklepId and SklepDokId = :dSklepDokId and Kolejnosc = :dKolejnosc";
        UdrStruct str = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbres, selSQL, params, null, false);
        boolean exists = (str != null);
        if (exists) {
          String sql = prepareUpdateSql(false, tblName, idFlds, getDateFlds);
          TSqlDbNamedFactory.write(dbres, sql, prepareParams(false), "", false);
        } else {
          String sql = prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds);
          TSqlDbNamedFactory.write(dbres, sql, prepareParams(false), "", false);
        }
      } else {
        String sql = prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds);
        TSqlDbNamedFactory.write(dbres, sql, prepareParams(false), "", false);
      }
      // Reached only after a write that did not throw; on failure the change flag stays set.
      super.clearChangeFlag();
    } finally {
      if (doSmallsRelease) {
        dbres.release();
      }
    }
  }

  /**
   * Exposes the current column values as a UdrStruct through toUdr with the argument false.
   */
  public UdrStruct asUdr() {
    return super.toUdr(false);
  }

  // ---------------------------------------------------------

  @Override
  public Object clone(){
     Pcm72SklepRozlicza clone = new Pcm72SklepRozlicza();
     super.copyTo(clone.elements);
     return clone;
  }
}
