/*
 * Maps one SklepUprawnienie row, keyed by SklepId, SklepUzId and Rodzaj, with an integer Jest
 * value. wczytajUprawnienia loads all rows for one user in one shop into a map keyed by Rodzaj,
 * and usunUprawnienie deletes a single row by its key. store either inserts, or probes for the row
 * and then updates or inserts. checkOptionalFields sets the static table-existence flag that
 * isExistsTable reports.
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

public class Pcm72SklepUprawnienie extends SqlDbTable implements Cloneable {

  // flaga informuje czy istnieje tabela SklepUprawnienie w bazie danych
  private static boolean locIsExistsTable = false;
  
  public static boolean isExistsTable() {
    return locIsExistsTable;
  }

  public static void checkOptionalFields(ISqlDbResource source, boolean releaseConn) {
    try {
      // There is no catch here, so an unchecked exception from the check leaves the flag unchanged
      // and reaches the caller after finally runs.
      locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(SklepUprawnienie, source, releaseConn);
    } finally {
      if (releaseConn)
        source.release();
    }
  }

  
  protected static final String SklepId = "SklepId";
  protected static final String SklepUzId = "SklepUzId";
  protected static final String Rodzaj = "Rodzaj";
  protected static final String Jest = "Jest";
 
  /**
   * Key columns for the SQL builders; store passes empty getdate arrays inline rather than holding
   * a field for them.
   */
  private String[] idFlds = new String[]{SklepId, SklepUzId, Rodzaj};
  

  protected static final String SklepUprawnienie = "SklepUprawnienie";

  
  

  public Pcm72SklepUprawnienie() {
    super();
    TBasicUdrStruct struct = new TBasicUdrStruct();
    updateStructure(struct);
  }

  public Pcm72SklepUprawnienie(UdrStruct struct) {
    super();
    updateStructure(struct);
  }

  public void setSklepId(Integer value) {
    setInteger(SklepId, value);
  }

  public Integer getSklepId() {
    return getInteger(SklepId);
  }

  public void setSklepUzId(Integer value) {
    setInteger(SklepUzId, value);
  }

  public Integer getSklepUzId() {
    return getInteger(SklepUzId);
  }

  /**
   * Rodzaj is a primitive int because wczytajUprawnienia uses it as the map key.
   */
  public void setRodzaj(int value) {
    setInteger(Rodzaj, value);
  }

  public int getRodzaj() {
    return getInteger(Rodzaj);
  }

  public void setJest(Integer value) {
    setInteger(Jest, value);
  }

  public Integer getJest() {
    return getInteger(Jest);
  }

  @Override
  public Object clone() {
    Pcm72SklepUprawnienie wart = new Pcm72SklepUprawnienie();
    super.copyTo(wart.elements);

    return wart;
  }

  private void updateStructure(UdrStruct struct) {
    elements = new HashMap<>();
    putInteger(SklepId, struct);
    putInteger(SklepUzId, struct);
    putInteger(Rodzaj, struct);
    putInteger(Jest, struct);
    setChangeFlag();
  }

  public static HashMap<Integer,Pcm72SklepUprawnienie> wczytajUprawnienia(ISqlDbResource source, final int sklepId, final int uzId,
      boolean releaseConn) throws ESqlDbException {
    // Never null: no matching rows gives an empty map. Rows that share a Rodzaj overwrite one
    // another, and the last one read wins.
    HashMap<Integer,Pcm72SklepUprawnienie> uprawnienia = new HashMap<Integer,Pcm72SklepUprawnienie>();

    try {
      // The user placeholder is :dUzId, and the parameter below is given that same name rather
      // than the d+column form.
      String sql = "select * from " + SklepUprawnienie + " where " + SklepId + " = :d" + SklepId + " and " + SklepUzId + " = :dUzId";
      ArrayList lst = TSqlDbNamedFactory.createEmptyParamList();
      lst.add(TSqlDbNamedFactory.createParam("d" + SklepId, sklepId));
      lst.add(TSqlDbNamedFactory.createParam("dUzId", uzId));
      // The iterator is opened without release so the loop keeps its connection; release happens
      // only in finally.
      UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(source, sql, lst, null, false);
      while (iter.next()) {
        UdrStruct wartStruct = iter.getCurrentValue();
        Pcm72SklepUprawnienie pcm72SklepUprawnienie = new Pcm72SklepUprawnienie(wartStruct);
        uprawnienia.put(pcm72SklepUprawnienie.getRodzaj(),pcm72SklepUprawnienie);
      }
      iter.close();
    } catch (Throwable e) {
      // Every Throwable, unchecked ones included, is rethrown as ESqlDbException with the same
      // message and the original as its cause.
      throw new ESqlDbException(e.getMessage(), e);
    } finally {
      if (releaseConn)
        source.release();
    }
    return uprawnienia;
  }

  public static void usunUprawnienie(ISqlDbResource source, final int checkSklepId, final int checkSklepUzId,
      final int checkRodzaj, boolean releaseConn) throws ESqlDbException {
    // Gives "where SklepId = :dSklepId and SklepUzId = :dSklepUzId and Rodzaj = :dRodzaj", so only
    // one permission kind of the user is removed.
    String sql = "delete from " + SklepUprawnienie + " where " + SklepId + " = :d" + SklepId + " and " + SklepUzId + " = :d"
        + SklepUzId + " and " + Rodzaj + " = :d" + Rodzaj;
    ArrayList lst = TSqlDbNamedFactory.createEmptyParamList();
    lst.add(TSqlDbNamedFactory.createParam("d" + SklepId, checkSklepId));
    lst.add(TSqlDbNamedFactory.createParam("d" + SklepUzId, checkSklepUzId));
    lst.add(TSqlDbNamedFactory.createParam("d" + Rodzaj, checkRodzaj));
    TSqlDbNamedFactory.write(source, sql, lst, "", releaseConn);
  }

  // allow insert of updating sqlDb table SklepUprawnienie
  // - checkExists: if false, then do not perform check if data occurs in table SklepUprawnienie
  public void store(boolean checkExists, ISqlDbResource source, boolean releaseConn) throws ESqlDbException {


    // A throwing write skips clearChangeFlag; the connection is released in finally when
    // releaseConn is true.
    try {
      ArrayList params;
      String sql;

      if (checkExists) {
        // check if data already exists
        params = prepareParams(true);
        sql = "select " + SklepUzId + " from " + SklepUprawnienie + " where" + " " + SklepId + " = :d" + SklepId + " and "
            + SklepUzId + " = :d" + SklepUzId + " and " + Rodzaj + " = :d" + Rodzaj;
        // With no SklepUzId set, the probe is skipped and the row is inserted. For example,
        // getSklepUzId() returns null, so flExists is false, so the insert branch runs. Otherwise
        // any returned row selects the update.
        boolean flExists
            = (getSklepUzId() == null) ? false : (TSqlDbNamedFactory.readStructOrNullWithRowConv(source, sql, params, null, false) != null);
        if (flExists) {
          // do update
          sql = prepareUpdateSql(true, SklepUprawnienie, idFlds, new String[] {});
          TSqlDbNamedFactory.write(source, sql, params, "", false);
        } else {
          // do insert
          sql = prepareInsertSqlSkipIdentityFields(SklepUprawnienie, new String[] {}, idFlds);
          TSqlDbNamedFactory.write(source, sql, prepareParams(false), "", false);
        }
      } else {
        // do insert
        sql = prepareInsertSqlSkipIdentityFields(SklepUprawnienie, new String[] {}, idFlds);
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
