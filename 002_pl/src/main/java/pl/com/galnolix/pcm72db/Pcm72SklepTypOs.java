/*
 * Maps one SklepTypOs row, keyed by SklepId and SklepTypOsId, onto the inherited field map. Rows
 * can be loaded by key, exposed as a UdrStruct through asUdr, and stored by a plain insert or by
 * an existence probe followed by an update or insert. All seven columns are always registered, and
 * a static flag set by sprawdzWersjeBazy records whether the table exists.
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

// tabela SklepTypOs
public class Pcm72SklepTypOs extends SqlDbTable implements Cloneable {

  // flaga informuje czy istnieje tabela SklepTypOs w bazie danych
  private static boolean locIsExistsTable = false;

  public static boolean isExistsTable() {
    return locIsExistsTable;
  }

  public static void sprawdzWersjeBazy(ISqlDbResource source, boolean releaseConn) {
    // Unlike the other classes there is no catch here. The flag is assigned straight from the
    // check, and releaseConn is handed to the check instead of being used in a finally block.
    locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(SklepTypOs, source, releaseConn);
  }

  private static final String SklepId = "SklepId";
  private static final String SklepTypOsId = "SklepTypOsId";
  private static final String TypOsId = "TypOsId";
  private static final String Nazwa = "Nazwa";
  private static final String Aktywny = "Aktywny";
  private static final String Komentarz = "Komentarz";
  private static final String CentrTypOsId = "CentrTypOsId";

  /**
   * Static, so one key array is shared by all instances; store passes it to both SQL builders.
   */
  private static String[] idFlds = new String[]{SklepId, SklepTypOsId};
  private static String[] getdatetab = new String[]{};

  private static final String SklepTypOs = "SklepTypOs";


  public Pcm72SklepTypOs() {
    super();
    TBasicUdrStruct struct = new TBasicUdrStruct();
    updateStructure(struct);
  }

  public Pcm72SklepTypOs(UdrStruct struct) {
    super();
    updateStructure(struct);
  }

  public void setSklepId(Integer value) {
    setInteger(SklepId, value);
  }

  public Integer getSklepId() {
    return getInteger(SklepId);
  }

  public void setSklepTypOsId(Integer value) {
    setInteger(SklepTypOsId, value);
  }

  public Integer getSklepTypOsId() {
    return getInteger(SklepTypOsId);
  }

  public void setTypOsId(Integer value) {
    setInteger(TypOsId, value);
  }

  public Integer getTypOsId() {
    return getInteger(TypOsId);
  }

  public void setNazwa(String value) {
    setString(Nazwa, value);
  }

  public String getNazwa() {
    return getString(Nazwa);
  }

  public void setAktywny(Integer value) {
    setInteger(Aktywny, value);
  }

  public Integer getAktywny() {
    return getInteger(Aktywny);
  }

  public void setKomentarz(String value) {
    setString(Komentarz, value);
  }

  public String getKomentarz() {
    return getString(Komentarz);
  }

  public void setCentrTypOsId(Integer value) {
    setInteger(CentrTypOsId, value);
  }

  public Integer getCentrTypOsId() {
    return getInteger(CentrTypOsId);
  }

  private void updateStructure(UdrStruct struct) {
    // All seven fields are registered from struct, and the change flag is set, so a newly loaded
    // object counts as changed.
    elements = new HashMap<>();
    putInteger(SklepId, struct);
    putInteger(SklepTypOsId, struct);
    putInteger(TypOsId, struct);
    putString(Nazwa, struct);
    putInteger(Aktywny, struct);
    putString(Komentarz, struct);
    putInteger(CentrTypOsId, struct);
    setChangeFlag();
  }

  public UdrStruct asUdr() {
    return toUdr(false);
  }


  public static Pcm72SklepTypOs wczytaj(ISqlDbResource source, final int sklepId, final int sklepTypOsId,
      boolean releaseConn) throws ESqlDbException {
    // Stays null when no row matches, so a missing key yields null rather than an exception.
    Pcm72SklepTypOs wart = null;

    ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
    String sql = "select * from " + SklepTypOs
        + " where " + SklepId + "=:d" + SklepId
        + " and " + SklepTypOsId + " = :d" + SklepTypOsId;
    params.add(TSqlDbNamedFactory.createParam("d" + SklepId, sklepId));
    params.add(TSqlDbNamedFactory.createParam("d" + SklepTypOsId, sklepTypOsId));

    UdrStruct result = TSqlDbNamedFactory.readStructOrNullWithRowConv(source, sql, params, null, releaseConn);
    if (result != null)
      wart = new Pcm72SklepTypOs(result);

    return wart;
  }

  public void store(boolean checkExists, ISqlDbResource source, boolean releaseConn) throws ESqlDbException {
    try {
      ArrayList params;
      String sql;
      if (checkExists) {
        // Parameters are prepared with true for the probe, and the update reuses them; the insert
        // branch prepares its own with false.
        params = prepareParams(true);
        sql = "select " + TypOsId + " from " + SklepTypOs
            + " where " + SklepId + "=:d" + SklepId
            + " and " + SklepTypOsId + " = :d" + SklepTypOsId;
        // Only the presence of a row matters: the selected TypOsId value is not read.
        boolean flExists = TSqlDbNamedFactory.readStructOrNullWithRowConv(source, sql, params, null, false) != null;
        if (flExists) {
          // do update
          sql = prepareUpdateSql(true, SklepTypOs, idFlds, getdatetab);
          TSqlDbNamedFactory.write(source, sql, params, "", false);
        } else {
          // do insert
          sql = prepareInsertSqlSkipIdentityFields(SklepTypOs, getdatetab, idFlds);
          TSqlDbNamedFactory.write(source, sql, prepareParams(false), "", false);
        }
      } else {
        sql = prepareInsertSqlSkipIdentityFields(SklepTypOs, getdatetab, idFlds);
        TSqlDbNamedFactory.write(source, sql, prepareParams(false), "", false);
      }
      // Reached only when the write did not throw, so a failed store leaves the change flag set.
      clearChangeFlag();
    } finally {
      if (releaseConn)
        source.release();
    }
  }

  @Override
  public Object clone() {
    Pcm72SklepTypOs wart = new Pcm72SklepTypOs();
    // copyTo fills the map that the new instance's constructor built for it.
    super.copyTo(wart.elements);

    return wart;
  }

}
