/*
 * Maps the Panel table, keyed by PanelId, onto the field map from SqlDbTable, with typed accessors
 * for each column. A static flag set by sprawdzWersjeBazy records whether the table exists and is
 * shared by every instance. checkByCentrId finds the local panel linked to a central id. store
 * inserts or updates a row, taking a generated key back into PanelId on insert when none was set.
 * The key list, date-time list and table name are instance fields here, so each object carries its
 * own copy.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class Pcm72Panel extends SqlDbTable implements Cloneable {
  private static boolean isTableExists = false;
  /**
   * Per instance rather than static; store reads these three fields.
   */
  private String[] idFlds = new String[]{"PanelId"};
  private String[] dtFlds = new String[]{"Zmiana"};
  private String tblName = "Panel";

  public static boolean isExistsTable() {
    return isTableExists;
  }

  /**
   * Errors only go to the stack trace, so a failed check leaves the previous isTableExists value.
   * With zwolnijResource the resource is released here once, after the check.
   */
  public static void sprawdzWersjeBazy(final ISqlDbResource pobierzResource, final boolean zwolnijResource) {
    try {
      isTableExists = TSqlDbNamedFactory.checkIfTableExists("Panel", pobierzResource, false);
    } catch (Throwable e) {
      e.printStackTrace();
    } finally {
      if (zwolnijResource) pobierzResource.release();
    }
  }

  public Pcm72Panel() {
    super();
    this.updateStructure(new TBasicUdrStruct());
  }

  public Pcm72Panel(UdrStruct udr) {
    super();
    this.updateStructure(udr);
  }

  public void setPanelId(Integer aZm) {
    this.setInteger("PanelId", aZm);
  }
  public Integer getPanelId() {
    return this.getInteger("PanelId");
  }

  public void setAktywny(int aZm) {
    this.setInteger("Aktywny", aZm);
  }
  public int getAktywny() {
    return this.getInteger("Aktywny");
  }

  public void setRodzaj(int aZm) {
    this.setInteger("Rodzaj", aZm);
  }
  public int getRodzaj() {
    return this.getInteger("Rodzaj");
  }

  public void setUzId(Integer aZm) {
    this.setInteger("UzId", aZm);
  }
  public Integer getUzId() {
    return this.getInteger("UzId");
  }

  public void setUzNSId(Integer aZm) {
    this.setInteger("UzNSId", aZm);
  }
  public Integer getUzNSId() {
    return this.getInteger("UzNSId");
  }

  public void setParam1(Integer aZm) {
    this.setInteger("Param1", aZm);
  }
  public Integer getParam1() {
    return this.getInteger("Param1");
  }

  public void setNazwa(String aZm) {
    this.setString("Nazwa", aZm);
  }
  public String getNazwa() {
    return this.getString("Nazwa");
  }

  public void setT(Integer aZm) {
    this.setInteger("T", aZm);
  }
  public Integer getT() {
    return this.getInteger("T");
  }

  public void setL(Integer aZm) {
    this.setInteger("L", aZm);
  }
  public Integer getL() {
    return this.getInteger("L");
  }

  public void setH(Integer aZm) {
    this.setInteger("H", aZm);
  }
  public Integer getH() {
    return this.getInteger("H");
  }

  public void setW(Integer aZm) {
    this.setInteger("W", aZm);
  }
  public Integer getW() {
    return this.getInteger("W");
  }

  public void setZmiana(IDateTime aZm) {
    this.setDateTime("Zmiana", aZm);
  }
  public IDateTime getZmiana() {
    return this.getDateTime("Zmiana");
  }

  public void setCentrPanelId(Integer aZm) {
    this.setInteger("CentrPanelId", aZm);
  }
  public Integer getCentrPanelId() {
    return this.getInteger("CentrPanelId");
  }

  public void setTypAplikacji(int aZm) {
    this.setInteger("TypAplikacji", aZm);
  }
  public int getTypAplikacji() {
    return this.getInteger("TypAplikacji");
  }

  /**
   * Rebuilds the field map from udr for all fourteen columns, then marks the object changed, so a
   * freshly read panel stays flagged until store clears it.
   */
  private void updateStructure(UdrStruct udr) {
    this.elements = new HashMap<>();

    this.putInteger("PanelId", udr);
    this.putInteger("Aktywny", udr);
    this.putInteger("Rodzaj", udr);
    this.putInteger("UzId", udr);
    this.putInteger("UzNSId", udr);
    this.putInteger("Param1", udr);
    this.putString("Nazwa", udr);
    this.putInteger("T", udr);
    this.putInteger("L", udr);
    this.putInteger("H", udr);
    this.putInteger("W", udr);
    this.putDateTime("Zmiana", udr);
    this.putInteger("CentrPanelId", udr);
    this.putInteger("TypAplikacji", udr);

    this.setChangeFlag();
  }

  /**
   * Returns the PanelId of a row whose CentrPanelId equals aCentrId, or null when none matches.
   * Any Throwable is rethrown as an Exception with its message, and the resource is released in
   * finally when asked.
   */
  public static Integer checkByCentrId(final ISqlDbResource pobierzResource, Integer aCentrId, final boolean zwolnijResource) throws Exception {
    Integer wynik = null;
    try {
      String sql = "select * from Panel where CentrPanelId = :dCentrPanelId";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dCentrPanelId", aCentrId));

      UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(pobierzResource,
          sql,
          params,
          null,
          false);
      if (struct != null)
        wynik = UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue("PanelId"));
    } catch (final Throwable e) {
      throw new Exception(e.getMessage(), e);
    } finally {
      if (zwolnijResource) pobierzResource.release();
    }

    return wynik;
  }

  /**
   * With checkExisting, a select by PanelId picks update or insert; otherwise it inserts. The
   * change flag is cleared only after a successful write, and the resource is released in finally
   * when aZwolnijResource is true.
   */
  public void store(final boolean checkExisting, final ISqlDbResource aPobierzResource, final boolean aZwolnijResource) throws ESqlDbException {
    try {
      int newKey = -1;
      if (checkExisting) {
        ArrayList params = this.prepareParams(true);
        final String sprawdzSql = "select PanelId from " + tblName + " where PanelId = :dPanelId";
        // Short-circuit: a null PanelId skips the select and goes straight to insert.
        boolean aktualizowac = (this.getPanelId() != null) && (null != TSqlDbNamedFactory.readStructOrNullWithRowConv(aPobierzResource, sprawdzSql, params, null, false));

        if (aktualizowac) {
          // The update passes idFlds as the key columns and an empty date-time list.
          TSqlDbNamedFactory.write(aPobierzResource, this.prepareUpdateSql(true, tblName, idFlds, new String[] {}), params, "", false);
        } else {
          String identityInsert = "";
          // On SQL Server the identity-insert prefix from prepareIdentityInsert is prepended to
          // the insert.
          if (aPobierzResource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
            identityInsert = this.prepareIdentityInsert(tblName, idFlds, true);
          newKey = TSqlDbNamedFactory.write(aPobierzResource, identityInsert + this.prepareInsertSqlSkipIdentityFields(tblName, dtFlds, idFlds), this.prepareParams(false), aPobierzResource.getLastAddedIdSql(), false);
          // The generated key is taken only when PanelId was null and write returned something
          // other than -1; for example, a new row keyed 8 sets PanelId to 8.
          if (newKey != -1 && this.getPanelId() == null) {
            this.setPanelId(newKey);
          }
        }
      } else {
        // Same insert path as above, used when no existence check is requested.
        String identityInsert = "";
        if (aPobierzResource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
          identityInsert = this.prepareIdentityInsert(tblName, idFlds, true);
        newKey = TSqlDbNamedFactory.write(aPobierzResource, identityInsert + this.prepareInsertSqlSkipIdentityFields(tblName, dtFlds, idFlds), this.prepareParams(false), aPobierzResource.getLastAddedIdSql(), false);
        if (newKey != -1 && this.getPanelId() == null) {
          this.setPanelId(newKey);
        }
      }
      this.clearChangeFlag();
    } finally {
      if (aZwolnijResource) aPobierzResource.release();
    }
  }

  /**
   * Copies this object's values into a blank panel via copyTo.
   */
  public Object clone() {
    Pcm72Panel clone = new Pcm72Panel();
    this.copyTo(clone.elements);
    return clone;
  }
}
