/*
 * Maps the PanelParam table, which holds named string parameters per panel, keyed by PanelId and
 * ParNazwa together. Static helpers read one parameter, read all of a panel's parameters into a
 * map by name, or delete one, and store writes an instance back as an insert or an update.
 * sprawdzWersjeBazy caches whether the table exists in a static flag shared by every instance, and
 * keeps the old value if the check throws. No generated key is involved: both key columns come
 * from the caller.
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

public class Pcm72PanelParam extends SqlDbTable implements Cloneable {
  private static boolean isTableExists = false;
  /**
   * Composite key, used as the update's where columns and passed to the insert builder.
   */
  private static String[] idFlds = new String[]{"PanelId", "ParNazwa"};
  private static String tblName = "PanelParam";

  public static boolean isExistsTable() {
    return isTableExists;
  }

  public static void sprawdzWersjeBazy(final ISqlDbResource pobierzResource, final boolean zwolnijResource) {
    try {
      isTableExists = TSqlDbNamedFactory.checkIfTableExists("PanelParam", pobierzResource, false);
    } catch (Throwable e) {
      e.printStackTrace();
    } finally {
      if (zwolnijResource) pobierzResource.release();
    }
  }

  public Pcm72PanelParam() {
    super();
    this.updateStructure(new TBasicUdrStruct());
  }
  
  /**
   * Exposes the inherited toUdr with false as its argument, returning the fields as a UdrStruct.
   */
  public UdrStruct asUdr() {
    return super.toUdr(false);
  }

  public Pcm72PanelParam(UdrStruct udr) {
    super();
    this.updateStructure(udr);
  }

  public void setPanelId(Integer aZm) {
    this.setInteger("PanelId", aZm);
  }
  public Integer getPanelId() {
    return this.getInteger("PanelId");
  }

  public void setParNazwa(String aZm) {
    this.setString("ParNazwa", aZm);
  }
  public String getParNazwa() {
    return this.getString("ParNazwa");
  }

  public void setParWartosc(String aZm) {
    this.setString("ParWartosc", aZm);
  }
  public String getParWartosc() {
    return this.getString("ParWartosc");
  }

  /**
   * Rebuilds the field map from udr for the three columns, then marks the object changed until
   * store clears the flag.
   */
  private void updateStructure(UdrStruct udr) {
    this.elements = new HashMap<>();

    this.putInteger("PanelId", udr);
    this.putString("ParNazwa", udr);
    this.putString("ParWartosc", udr);

    this.setChangeFlag();
  }

  /**
   * Deletes the row for this panel and parameter name. Whether a row existed is not checked here,
   * and release is left to write through zwolnijResource.
   */
  public static void usunParam(final ISqlDbResource pobierzResource, int aPanelId, String aNazwaParam, final boolean zwolnijResource) throws ESqlDbException {
    final String sql = "delete from PanelParam where PanelId = :dPanelId and ParNazwa = :dParNazwa";
    ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

    params.add(TSqlDbNamedFactory.createParam("dPanelId", aPanelId));
    params.add(TSqlDbNamedFactory.createParam("dParNazwa", aNazwaParam));

    TSqlDbNamedFactory.write(pobierzResource, sql, params, "", zwolnijResource);
  }

  /**
   * Returns null when the panel has no parameter with that name.
   */
  public static Pcm72PanelParam wczytaj(final ISqlDbResource pobierzResource, final int aPanelId, String aNazwaParam, final boolean zwolnijResource) throws ESqlDbException {
    Pcm72PanelParam wynik = null;
    ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

    final String sql = "select * from " + tblName + " where PanelId = :dPanelId and ParNazwa = :dParNazwa";
    params.add(TSqlDbNamedFactory.createParam("dPanelId", aPanelId));
    params.add(TSqlDbNamedFactory.createParam("dParNazwa", aNazwaParam));

    UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(pobierzResource, sql, params, null, zwolnijResource);
    if (struct != null)
      wynik = new Pcm72PanelParam(struct);

    return wynik;
  }

  /**
   * Returns an empty map when the panel has no parameters. If two rows share a ParNazwa, the one
   * read later replaces the earlier under the same key. Errors are rewrapped as ESqlDbException,
   * and the resource is released in finally when asked.
   */
  public static HashMap<String, Pcm72PanelParam> wczytajDlaPanelId(final ISqlDbResource pobierzResource, final int aPanelId, final boolean zwolnijResource) throws ESqlDbException {
    HashMap<String, Pcm72PanelParam> wynik = new HashMap<>();
    try {
      final String sql = "select * from PanelParam where PanelId = :dPanelId";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dPanelId", aPanelId));

      // Read with release off so the iterator can be walked before the finally block frees the
      // resource.
      UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(pobierzResource,
          sql,
          params,
          null,
          false);


      while (iter.next()) {
        UdrStruct struct = iter.getCurrentValue();
        Pcm72PanelParam panelParam = new Pcm72PanelParam(struct);
        wynik.put(panelParam.getParNazwa(), panelParam);
      }
      iter.close();
    } catch (final Throwable e) {
      throw new ESqlDbException(e.getMessage(), e);
    } finally {
      if (zwolnijResource) pobierzResource.release();
    }

    return wynik;
  }

  /**
   * Upserts by the composite key when checkExisting is true and inserts otherwise. Inserts pass an
   * empty last-id query, so no key is read back. The change flag is cleared only after a
   * successful write.
   */
  public void store(final boolean checkExisting, final ISqlDbResource aPobierzResource, final boolean aZwolnijResource) throws ESqlDbException {
    try {
      if (checkExisting) {
        // prepareParams(true) supplies both :dPanelId and :dParNazwa, for the existence select and
        // for the update.
        ArrayList params = this.prepareParams(true);
        final String sprawdzSql = "select PanelId from " + tblName + " where PanelId = :dPanelId and ParNazwa = :dParNazwa";
        boolean aktualizowac = (null != TSqlDbNamedFactory.readStructOrNullWithRowConv(aPobierzResource, sprawdzSql, params, null, false));

        if (aktualizowac) {
          TSqlDbNamedFactory.write(aPobierzResource, this.prepareUpdateSql(true, tblName, idFlds, new String[] {}), params, "", false);
        } else {
          TSqlDbNamedFactory.write(aPobierzResource, this.prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds), this.prepareParams(false), "", false);
        }
      } else {
        TSqlDbNamedFactory.write(aPobierzResource, this.prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds), this.prepareParams(false), "", false);
      }
      this.clearChangeFlag();
    } finally {
      if (aZwolnijResource) aPobierzResource.release();
    }
  }

  /**
   * Copies this object's values into a blank instance via copyTo.
   */
  public Object clone() {
    Pcm72PanelParam clone = new Pcm72PanelParam();
    this.copyTo(clone.elements);
    return clone;
  }
}
