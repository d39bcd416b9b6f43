/*
 * Holds one row of the RozliczeniePartii table, which pairs a RozDokId/RozKolejnosc key with a
 * PrtDokId/PrtKolejnosc key and stores a decimal Rozliczenie amount. The values sit in the
 * inherited elements map, which updateStructure fills from a UdrStruct. The getters feed
 * prepareParams, which binds the named SQL parameters that store uses. store either inserts
 * directly or, when upsert is set, looks the row up by all four key columns and then updates or
 * inserts it. The two static methods delete rows by matching either the Roz side or the Prt side
 * of the key.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 *
 * Rozliczenie partii
 *
 */
public class Pcm72RozliczeniePartii extends SqlDbTable implements Cloneable {

  /**
   * Starts from an empty TBasicUdrStruct, so all five fields are registered before any setter or
   * getter runs.
   */
  public Pcm72RozliczeniePartii() {
    updateStructure(new TBasicUdrStruct());
  }

  public Pcm72RozliczeniePartii(UdrStruct struct) {
    updateStructure(struct);
  }

  public void setRozDokId(int aRozDokId) {
    setInteger("RozDokId", aRozDokId);
  }

  public int getRozDokId() {
    return getInteger("RozDokId");
  }

  public void setRozKolejnosc(int aRozKolejnosc) {
    setInteger("RozKolejnosc", aRozKolejnosc);
  }

  public int getRozKolejnosc() {
    return getInteger("RozKolejnosc");
  }

  public void setPrtDokId(int aPrtDokId) {
    setInteger("PrtDokId", aPrtDokId);
  }

  public int getPrtDokId() {
    return getInteger("PrtDokId");
  }

  public void setPrtKolejnosc(int aPrtKolejnosc) {
    setInteger("PrtKolejnosc", aPrtKolejnosc);
  }

  public int getPrtKolejnosc() {
    return getInteger("PrtKolejnosc");
  }

  public void setRozliczenie(INumber aRozliczenie) {
    setDecimal("Rozliczenie", aRozliczenie);
  }

  public INumber getRozliczenie() {
    return getDecimal("Rozliczenie");
  }

  /**
   * Replaces elements with a new map on every call, so earlier values are discarded. It registers
   * four integer fields and one decimal field, taking their values from struct. Unlike
   * Pcm72Sesja.updateStructure, it does not call setChangeFlag.
   */
  private void updateStructure(UdrStruct struct) {
    elements = new HashMap<>();

    putInteger("RozDokId", struct);
    putInteger("RozKolejnosc", struct);
    putInteger("PrtDokId", struct);
    putInteger("PrtKolejnosc", struct);
    putDecimal("Rozliczenie", struct);
  }

  /**
   * Each parameter name adds a "d" prefix to the column name to match the :dName placeholders in
   * store. All five values are bound every time, even for the lookup select, which uses only the
   * four key columns.
   */
  private ArrayList<ISqlDbStatementNamedParam> prepareParams() {
    ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();

    params.add(TSqlDbNamedFactory.createParam("dRozDokId", getRozDokId()));
    params.add(TSqlDbNamedFactory.createParam("dRozKolejnosc", getRozKolejnosc()));
    params.add(TSqlDbNamedFactory.createParam("dPrtDokId", getPrtDokId()));
    params.add(TSqlDbNamedFactory.createParam("dPrtKolejnosc", getPrtKolejnosc()));
    params.add(TSqlDbNamedFactory.createParam("dRozliczenie", getRozliczenie()));

    return params;
  }

  /**
   * Zapisanie struktury w bazie danych
   *
   * @param upsert jeśli true i zapis ma nadpisać
   * @param poolRes źródło połączeń.
   * @param release do zwolnienia źródła połączeń dla
   * <code>SqlDbConnPool</code>
   * @param log dziennik zdarzeń lub <code>null</code>
   * @throws pl.com.galnolix.sqldb.ESqlDbException
   */
  public void store(boolean upsert, ISqlDbResource poolRes, boolean release,
          IEventJournal log) throws ESqlDbException {
    try {

      // With upsert the record costs a select plus a write. Without it, the insert runs with no
      // prior lookup, so a row that already has the same four-column key is left to the database
      // to handle.
      if (upsert) {
        // Ustalamy, czy rekord jest w bazie danych
        ArrayList<ISqlDbStatementNamedParam> params = prepareParams();
        String sql = "select RozDokId from RozliczeniePartii where "
                + "RozDokId = :dRozDokId and RozKolejnosc = :dRozKolejnosc and "
                + "PrtDokId = :dPrtDokId and PrtKolejnosc = :dPrtKolejnosc";
        // Only whether the result is null is used, so nothing from the row is read. Every inner
        // call passes false as the release flag, which keeps poolRes held until the finally block.
        boolean found = TSqlDbNamedFactory.readStructOrNullWithRowConv(poolRes,
                sql, params, null, false) != null;

        // The update changes only Rozliczenie, because the four key columns are what identify the
        // row.
        if (found) {
          // Aktualizacja struktury w bazie danych
          sql = "update RozliczeniePartii set Rozliczenie = :dRozliczenie where RozDokId = :dRozDokId and RozKolejnosc = :dRozKolejnosc and PrtDokId = :dPrtDokId and PrtKolejnosc = :dPrtKolejnosc";
          TSqlDbNamedFactory.write(poolRes, sql, params, "", false);
        } else {
          sql = "insert into RozliczeniePartii (RozDokId, RozKolejnosc, PrtDokId, PrtKolejnosc, Rozliczenie)  values (:dRozDokId, :dRozKolejnosc, :dPrtDokId, :dPrtKolejnosc, :dRozliczenie)";
          TSqlDbNamedFactory.write(poolRes, sql, params, "", false);
        }
      } else {
        // Zapisanie struktury w bazie danych
        String sql = "insert into RozliczeniePartii (RozDokId, RozKolejnosc, PrtDokId, PrtKolejnosc, Rozliczenie)  values (:dRozDokId, :dRozKolejnosc, :dPrtDokId, :dPrtKolejnosc, :dRozliczenie)";
        TSqlDbNamedFactory.write(poolRes, sql, prepareParams(), "", false);
      }

      // Reached only if the write did not throw, so a failed write leaves the change flag set.
      super.clearChangeFlag();  // stwierdzamy, że zmienione wartośći trafiły do bazy danych
    } finally {
      // Runs in finally, so poolRes is released on both success and exception whenever the caller
      // asks for it.
      if (release) {
        poolRes.release();
      }
    }
  }

  @Override
  public Object clone() {
    // The new instance first gets an empty structure, and copyTo then fills its elements from this
    // object.
    Pcm72RozliczeniePartii ret = new Pcm72RozliczeniePartii();
    super.copyTo(ret.elements);
    return ret;
  }

  /**
   * Removes every row that matches the Roz side of the key, whatever its Prt values are. Here
   * release is passed straight into write instead of being handled in a finally block.
   */
  public static void usunPozycjeRoz(ISqlDbResource poolRes, int aDokId,
          int aKolejnosc, boolean release) throws ESqlDbException {
    String sql = "delete from RozliczeniePartii where RozDokId = :dDokId and RozKolejnosc = :dKolejnosc";
    ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
    params.add(TSqlDbNamedFactory.createParam("dDokId", aDokId));
    params.add(TSqlDbNamedFactory.createParam("dKolejnosc", aKolejnosc));
    TSqlDbNamedFactory.write(poolRes, sql, params, "", release);
  }

  /**
   * Mirrors usunPozycjeRoz, but matches PrtDokId and PrtKolejnosc, so it removes every settlement
   * row that refers to that Prt position.
   */
  public static void usunPozycjePrt(ISqlDbResource poolRes, int aDokId,
          int aKolejnosc, boolean release) throws ESqlDbException {
    String sql = "delete from RozliczeniePartii where PrtDokId = :dDokId and PrtKolejnosc = :dKolejnosc";
    ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
    params.add(TSqlDbNamedFactory.createParam("dDokId", aDokId));
    params.add(TSqlDbNamedFactory.createParam("dKolejnosc", aKolejnosc));
    TSqlDbNamedFactory.write(poolRes, sql, params, "", release);
  }
}
