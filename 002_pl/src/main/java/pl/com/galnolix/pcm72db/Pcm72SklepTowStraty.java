/*
 * Maps one row of the SklepTowStraty table onto a field map inherited from SqlDbTable, and reads,
 * deletes and stores such rows through TSqlDbNamedFactory. A row's key is SklepId, SklepTowId and
 * IdxRodzStrat. A static flag, filled by sprawdzWersjeBazy and read by isExistsTable, records
 * whether the table exists. Objects are built from a loaded UdrStruct or an empty one, then edited
 * through the typed setters. store then writes them, either as a plain insert or as an insert or
 * update chosen by an existence probe. Each database method releases the connection only when
 * releaseConn is true.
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

public class Pcm72SklepTowStraty extends SqlDbTable implements Cloneable {

  // flaga informuje jest struktura bazy zawiera tabelę SklepTowStraty
  private static boolean locIsExistsTable = false;

  public static boolean isExistsTable() {
    return locIsExistsTable;
  }

  /**
   * Any Throwable is swallowed, so a failed check leaves the flag at its previous value and
   * nothing reaches the caller. The check itself is told not to release, so the only release
   * happens in finally.
   */
  public static void sprawdzWersjeBazy(ISqlDbResource source, boolean releaseConn) {
    try {
      locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(SklepTowStraty, source, false);
    } catch (Throwable e) {
    } finally {
      if (releaseConn)
        source.release();
    }
  }

  protected static final String SklepId = "SklepId";
  protected static final String SklepTowId = "SklepTowId";
  protected static final String IdxRodzStrat = "IdxRodzStrat";
  protected static final String Odliczanie = "Odliczanie";
  protected static final String NormaStrat = "NormaStrat";

  /**
   * Key columns: store passes them to both SQL builders, and the existence probe matches on the
   * same three.
   */
  private String[] idFlds = new String[]{SklepId, SklepTowId, IdxRodzStrat};
  /**
   * Passed as the getdate column list to both SQL builders; it is empty for this table.
   */
  private String[] getdateFlds = new String[]{};

  protected static final String SklepTowStraty = "SklepTowStraty";

  public static UdrClosableIterator wczytaj(ISqlDbResource source, final int sklepId, final int sklepTowId, boolean releaseConn)
      throws ESqlDbException {
    // Builds "select * from SklepTowStraty where SklepId = :dSklepId and SklepTowId =
    // :dSklepTowId", giving every loss row of one shop item across all IdxRodzStrat values. The
    // iterator is returned open to the caller.
    String sql = "select * from " + SklepTowStraty
        + " where " + SklepId + " = :d" + SklepId
        + " and " + SklepTowId + " = :d" + SklepTowId;
    ArrayList lst = TSqlDbNamedFactory.createEmptyParamList();
    lst.add(TSqlDbNamedFactory.createParam("d" + SklepTowId, sklepTowId));
    lst.add(TSqlDbNamedFactory.createParam("d" + SklepId, sklepId));
    UdrClosableIterator it
        = TSqlDbNamedFactory.readIteratorWithRowConv(source, sql, lst, null, releaseConn);

    return it;
  }

  public static void usun(ISqlDbResource source, final int sklepId, final int sklepTowId, final int idxRodzStrat,
      boolean releaseConn) throws ESqlDbException {
    // All three key values must match, so rows for other IdxRodzStrat values of the same item are
    // kept.
    String sql = "delete from " + SklepTowStraty
        + " where " + SklepId + " = :dSklepid"
        + " and " + SklepTowId + " = :d" + SklepTowId
        + " and " + IdxRodzStrat + " = :d" + IdxRodzStrat;
    ArrayList lst = TSqlDbNamedFactory.createEmptyParamList();
    lst.add(TSqlDbNamedFactory.createParam("d" + SklepId, sklepId));
    lst.add(TSqlDbNamedFactory.createParam("d" + SklepTowId, sklepTowId));
    lst.add(TSqlDbNamedFactory.createParam("d" + IdxRodzStrat, idxRodzStrat));
    TSqlDbNamedFactory.write(source, sql, lst, "", releaseConn);
  }

  public Pcm72SklepTowStraty() {
    super();
    // An empty struct yields a blank row that registers the same five fields as a loaded one.
    TBasicUdrStruct struct = new TBasicUdrStruct();
    updateStructure(struct);
  }

  public Pcm72SklepTowStraty(UdrStruct struct) {
    super();
    updateStructure(struct);
  }

  public void setSklepId(int value) {
    setInteger(SklepId, value);
  }

  public int getSklepId() {
    return getInteger(SklepId);
  }

  public void setSklepTowId(int value) {
    setInteger(SklepTowId, value);
  }

  public int getSklepTowId() {
    return getInteger(SklepTowId);
  }

  public void setIdxRodzStrat(int value) {
    setInteger(IdxRodzStrat, value);
  }

  public int getIdxRodzStrat() {
    return getInteger(IdxRodzStrat);
  }

  public void setOdliczanie(Integer value) {
    setInteger(Odliczanie, value);
  }

  public Integer getOdliczanie() {
    return getInteger(Odliczanie);
  }

  public void setNormaStrat(INumber value) {
    setDecimal(NormaStrat, value);
  }

  public INumber getNormaStrat() {
    return getDecimal(NormaStrat);
  }

  @Override
  public Object clone() {
    // The new instance first gets its own map from updateStructure, and copyTo then fills that map
    // from this object's fields.
    Pcm72SklepTowStraty wart = new Pcm72SklepTowStraty();
    super.copyTo(wart.elements);

    return wart;
  }

  private void updateStructure(UdrStruct struct) {
    // The map is rebuilt from scratch. The change flag is then set, so every newly built object
    // counts as changed until store clears it.
    elements = new HashMap<>();
    putInteger(SklepId, struct);
    putInteger(SklepTowId, struct);
    putInteger(IdxRodzStrat, struct);
    putInteger(Odliczanie, struct);
    putDecimal(NormaStrat, struct);
    setChangeFlag();
  }

  // allow insert of updating sqlDb table SklepTowStraty
  // - checkExists: if false, then do not perform check if data occurs in table SklepTowStraty
  public void store(boolean checkExists, ISqlDbResource source, boolean releaseConn) throws ESqlDbException {


    // If any write throws, clearChangeFlag is skipped and the object stays marked changed. The
    // connection is still released when releaseConn is true.
    try {
      ArrayList params;
      String sql;

      if (checkExists) {
        // check if data already exists
        params = prepareParams(false);
        sql = "select SklepTowId from " + SklepTowStraty
            + " where"
            + " SklepId = :d" + SklepId
            + " and SklepTowId = :d" + SklepTowId
            + " and IdxRodzStrat = :d" + IdxRodzStrat;
        // The select is only a probe: a returned row leads to an update, and null leads to an
        // insert. The update reuses this same params list.
        boolean flExists = TSqlDbNamedFactory.readStructOrNullWithRowConv(source, sql, params, null, false) != null;
        if (flExists) {
          // do update
          sql = prepareUpdateSql(true, SklepTowStraty, idFlds, getdateFlds);
          TSqlDbNamedFactory.write(source, sql, params, "", false);
        } else {
          // do insert
          sql = prepareInsertSqlSkipIdentityFields(SklepTowStraty, getdateFlds, idFlds);
          TSqlDbNamedFactory.write(source, sql, prepareParams(false), "", false);
        }
      } else {
        // do insert
        sql = prepareInsertSqlSkipIdentityFields(SklepTowStraty, getdateFlds, idFlds);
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
