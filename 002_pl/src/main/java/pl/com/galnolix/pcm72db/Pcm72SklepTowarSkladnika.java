/*
 * Maps one row of SklepTowarSkladnika, keyed by SklepId, SklepSkWzId and SklepTowId, and lists,
 * deletes and stores such rows. Four columns (Domyslny, Cena, Ilosc and CenaZKartyTow) are
 * optional. Static flags set by checkOptionalFields decide whether each one is registered in the
 * field map, written by its setter and returned by its getter. sprawdzWersjeBazy sets the table
 * flag first and then runs the column check, which does nothing without that flag. The flags are
 * only ever raised to true and never reset, and objects built before the check carry none of the
 * optional fields.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72SklepTowarSkladnika extends SqlDbTable implements Cloneable {

  // flaga informuje czy istnieje tabela SklepTowarSkladnika w bazie danych
  private static boolean locIsExistsTable = false;
  // informuje czy istnieje pole Domyslny w tabeli SklepTowarSkladnika
  private static boolean locIsFieldDomyslny = false;
  // informuje czy istnieje pole cena
  private static boolean locIsFieldCena = false;
  // informuje czy istnieje pole ilosc
  private static boolean locIsFieldIlosc = false;
  // informuje czy istnieje pole CenaZKartyTow
  private static boolean locIsFieldCenaZKartyTow = false;

  public static boolean isExistsTable() {
    return locIsExistsTable;
  }

  /**
   * The table check and the column check share one connection, both called with release false;
   * release happens only in finally. Any Throwable is swallowed, leaving flags not yet set at
   * their previous values.
   */
  public static void sprawdzWersjeBazy(ISqlDbResource source, boolean releaseConn) {
    try {
      locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(SklepTowarSkladnika, source, false);
      checkOptionalFields(source, false);
    } catch (Throwable e) {
    } finally {
      if (releaseConn)
        source.release();
    }
  }

  public static void checkOptionalFields(ISqlDbResource source, boolean releaseConn) {
    try {
      // Without the table flag no columns are read. For example, if the table is missing, all four
      // field flags stay false, and every optional getter returns null.
      if (!locIsExistsTable) return;
      // nazwy kolumn porównywane małymi literami
      HashSet sl = TSqlDbNamedFactory.readColumnListForTable(source, SklepTowarSkladnika, false);
      if (sl.contains("domyslny")) {
        locIsFieldDomyslny = true;
      }
      if (sl.contains("cena")) {
        locIsFieldCena = true;
      }
      if (sl.contains("ilosc")) {
        locIsFieldIlosc = true;
      }
      if (sl.contains("cenazkartytow")) {
        locIsFieldCenaZKartyTow = true;
      }
    } catch (ESqlDbException e) {
      // A failed column read is printed and swallowed, so flags not raised before the failure stay
      // false.
      e.printStackTrace();
    } finally {
      if (releaseConn)
        source.release();
    }
  }

  protected static final String SklepId = "SklepId";
  protected static final String SklepSkWzId = "SklepSkWzId";
  protected static final String SklepTowId = "SklepTowId";
  protected static final String Kolejnosc = "Kolejnosc";
  protected static final String Domyslny = "Domyslny";
  protected static final String Cena = "Cena";
  protected static final String Ilosc = "Ilosc";
  protected static final String CenaZKartyTow = "CenaZKartyTow";


  private String[] idFlds = new String[]{SklepId, SklepSkWzId, SklepTowId};
  private String[] getdateFlds = new String[]{};

  protected static final String SklepTowarSkladnika = "SklepTowarSkladnika";

  public Pcm72SklepTowarSkladnika() {
    super();
    TBasicUdrStruct struct = new TBasicUdrStruct();
    updateStructure(struct);
  }

  public Pcm72SklepTowarSkladnika(UdrStruct struct) {
    super();
    updateStructure(struct);
  }


  public void setSklepId(int value) {
    setInteger(SklepId, value);
  }

  public int getSklepId() {
    return getInteger(SklepId);
  }

  public void setSklepSkWzId(int value) {
    setInteger(SklepSkWzId, value);
  }

  public int getSklepSkWzId() {
    return getInteger(SklepSkWzId);
  }

  public void setSklepTowId(int value) {
    setInteger(SklepTowId, value);
  }

  public int getSklepTowId() {
    return getInteger(SklepTowId);
  }

  public void setKolejnosc(Integer value) {
    setInteger(Kolejnosc, value);
  }

  public Integer getKolejnosc() {
    return getInteger(Kolejnosc);
  }

  /**
   * When the column flag is false the setter does nothing and the getter returns null. A caller
   * therefore cannot tell a missing column from a stored null. Cena, Ilosc and CenaZKartyTow
   * follow the same rule.
   */
  public void setDomyslny(Integer value) {
    if (locIsFieldDomyslny)
      setInteger(Domyslny, value);
  }

  public Integer getDomyslny() {
    if (!locIsFieldDomyslny) return null;
    return getInteger(Domyslny);
  }

  public void setCena(INumber value) {
    if (locIsFieldCena)
      setDecimal(Cena, value);
  }

  public INumber getCena() {
    if (!locIsFieldCena) return null;
    return getDecimal(Cena);
  }

  public void setIlosc(INumber value) {
    if (locIsFieldIlosc)
      setDecimal(Ilosc, value);
  }

  public INumber getIlosc() {
    if (!locIsFieldIlosc) return null;
    return getDecimal(Ilosc);
  }

  public void setCenaZKartyTow(Integer value) {
    if (locIsFieldCenaZKartyTow)
      setInteger(CenaZKartyTow, value);
  }

  public Integer getCenaZKartyTow() {
    if (!locIsFieldCenaZKartyTow) return null;
    return getInteger(CenaZKartyTow);
  }

  @Override
  public Object clone() {
    // The copy is built under the flags in force now. Any optional field that the copy does not
    // register when it is built is therefore not carried over to it.
    Pcm72SklepTowarSkladnika wart = new Pcm72SklepTowarSkladnika();
    super.copyTo(wart.elements);

    return wart;
  }

  private void updateStructure(UdrStruct struct) {
    // Optional fields are registered only if their flag is set at the moment of construction, so
    // two objects built before and after checkOptionalFields can carry different field sets.
    elements = new HashMap<>();
    putInteger(SklepId, struct);
    putInteger(SklepSkWzId, struct);
    putInteger(SklepTowId, struct);
    putInteger(Kolejnosc, struct);
    if (locIsFieldDomyslny)
      putInteger(Domyslny, struct);
    if (locIsFieldCena)
      putDecimal(Cena, struct);
    if (locIsFieldIlosc)
      putDecimal(Ilosc, struct);
    if (locIsFieldCenaZKartyTow)
      putInteger(CenaZKartyTow, struct);

    setChangeFlag();
  }

  // zwraca towary składnika posortowane po SklepTowId
  public static UdrClosableIterator wczytajTowary(ISqlDbResource source, final int checkSklepSkWzId, final int checkSklepId,
      boolean releaseConn) throws ESqlDbException {
    // Note the argument order: checkSklepSkWzId comes before checkSklepId, unlike usunTowar. For
    // shop 5 and component 7 the query matches SklepId = 5 and SklepSkWzId = 7, and " order by
    // SklepTowId" is appended when the query is run.
    String sql = "select * from " + SklepTowarSkladnika
        + " where " + SklepId + " = :d" + SklepId
        + " and " + SklepSkWzId + "= :d" + SklepSkWzId;
    ArrayList lst = TSqlDbNamedFactory.createEmptyParamList();
    lst.add(TSqlDbNamedFactory.createParam("d" + SklepId, checkSklepId));
    lst.add(TSqlDbNamedFactory.createParam("d" + SklepSkWzId, checkSklepSkWzId));

    UdrClosableIterator it
        = TSqlDbNamedFactory.readIteratorWithRowConv(source, sql + " order by " + SklepTowId, lst, null, releaseConn);

    return it;
  }

  public static void usunTowar(ISqlDbResource source, final int checkSklepId, final int checkSklepSkWzId,
      final int checkSklepTowId, boolean releaseConn) throws ESqlDbException {
    // The delete matches all three key values, so only that one item of the component is removed
    // and the component's other items stay.
    String sql = "delete from " + SklepTowarSkladnika
        + " where " + SklepId + " = :d" + SklepId
        + " and " + SklepSkWzId + " = :d" + SklepSkWzId
        + " and " + SklepTowId + " = :d" + SklepTowId;
    ArrayList lst = TSqlDbNamedFactory.createEmptyParamList();
    lst.add(TSqlDbNamedFactory.createParam("d" + SklepId, checkSklepId));
    lst.add(TSqlDbNamedFactory.createParam("d" + SklepSkWzId, checkSklepSkWzId));
    lst.add(TSqlDbNamedFactory.createParam("d" + SklepTowId, checkSklepTowId));
    TSqlDbNamedFactory.write(source, sql, lst, "", releaseConn);
  }


  // allow insert of updating sqlDb table SklepTowarSkladnika
  // - checkExists: if false, then do not perform check if data occurs in table SklepTowarSkladnika
  public void store(boolean checkExists, ISqlDbResource source, boolean releaseConn) throws ESqlDbException {


    // A write that throws skips clearChangeFlag, leaving the object marked changed. The connection
    // is released in finally only when releaseConn is true.
    try {
      ArrayList params;
      String sql;

      if (checkExists) {
        // check if data already exists
        params = prepareParams(false);
        sql = "select SklepSkwzId from " + SklepTowarSkladnika
            + " where"
            + " " + SklepId + " = :d" + SklepId
            + " and " + SklepSkWzId + " = :dSklepSkwzId"
            + " and " + SklepTowId + " = :d" + SklepTowId;
        // Any returned row means an update reusing params; null means an insert with a freshly
        // prepared list.
        boolean flExists = TSqlDbNamedFactory.readStructOrNullWithRowConv(source, sql, params, null, false) != null;
        if (flExists) {
          // do update
          sql = prepareUpdateSql(true, SklepTowarSkladnika, idFlds, getdateFlds);
          TSqlDbNamedFactory.write(source, sql, params, "", false);
        } else {
          // do insert
          sql = prepareInsertSqlSkipIdentityFields(SklepTowarSkladnika, getdateFlds, idFlds);
          TSqlDbNamedFactory.write(source, sql, prepareParams(false), "", false);
        }
      } else {
        // do insert
        sql = prepareInsertSqlSkipIdentityFields(SklepTowarSkladnika, getdateFlds, idFlds);
        TSqlDbNamedFactory.write(source, sql, prepareParams(false), "", false);
      }
      // clear change flag
      clearChangeFlag();
    } finally {
      if (releaseConn)
        source.release();
    }
  }

}
