/*
 * Maps the Oplata table, keyed by OplataId, onto the field map from SqlDbTable, and adds static
 * helpers for loading by id, lookup by the central id and bulk deactivation. sprawdzWersjeBazy
 * caches whether the table exists in a static flag that isExistsTable reads; the flag stays false
 * until the check runs. store inserts or updates a row, and on insert it takes the generated key
 * back into OplataId when none was set. wczytajId, checkByCentrId, deaktywowacNiecentralne and
 * store run their queries with release off and release the resource in a finally block when asked.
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
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72Oplata extends SqlDbTable implements Cloneable {
  /**
   * Static, so one answer serves every instance; false until sprawdzWersjeBazy has run.
   */
  private static boolean isTableExists = false;
  private static String[] idFlds = new String[]{"OplataId"};
  /**
   * Date-time column list handed to the update and insert builders alongside the key columns.
   */
  private static String[] dtFlds = new String[]{"Zmiana"};
  private static String tblName = "Oplata";

  public static boolean isExistsTable() {
    return isTableExists;
  }

  /**
   * Release is delegated to checkIfTableExists through zwolnijResource rather than done here, and
   * nothing catches a failure.
   */
  public static void sprawdzWersjeBazy(ISqlDbResource pobierzResource, final boolean zwolnijResource) {
    isTableExists = TSqlDbNamedFactory.checkIfTableExists(tblName, pobierzResource, zwolnijResource);
  }

  /**
   * Returns null when no row has this id. Any exception passes through, but the resource is still
   * released in finally when zwolnijResource is true.
   */
  public static Pcm72Oplata wczytajId(final ISqlDbResource pobierzResource, final int aOplataId, final boolean zwolnijResource) throws Exception {
    Pcm72Oplata wynik = null;

    try {
      // The id is an int, so the text appended is its decimal form; for example, 42 gives "select
      // * from Oplata where OplataId = 42".
      final String sql = "select * from Oplata where OplataId = " + Integer.toString(aOplataId);
      UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(pobierzResource,
          sql,
          TSqlDbNamedFactory.createEmptyParamList(),
          null,
          false);
      if (struct != null)
        wynik = new Pcm72Oplata(struct);
    } finally {
      if (zwolnijResource) pobierzResource.release();
    }

    return wynik;
  }

  /**
   * Finds a local row linked to the central record aCentrId and returns its OplataId, or null when
   * none matches. Any Throwable is rewrapped as a plain Exception carrying the same message.
   */
  public static Integer checkByCentrId(final ISqlDbResource pobierzResource, Integer aCentrId, final boolean zwolnijResource) throws Exception {
    Integer wynik = null;
    try {
      String sql = "select * from Oplata where CentrOplataId = :dCentrOplataId";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dCentrOplataId", aCentrId));

      UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(pobierzResource,
          sql,
          params,
          null,
          false);
      if (struct != null)
        wynik = struct.getFieldIntegerValue("OplataId");
    } catch (final Throwable e) {
      throw new Exception(e.getMessage(), e);
    } finally {
      if (zwolnijResource) pobierzResource.release();
    }

    return wynik;
  }

  /**
   * Sets Aktywny to 0 on every active row that has no CentrOplataId and stamps Zmiana with the
   * server time from getdate(); rows linked to a central record are left untouched.
   */
  public static void deaktywowacNiecentralne(final ISqlDbResource pobierzResource, final boolean zwolnijResource) throws Exception {
    try {

      final String sql = "update Oplata set Aktywny = 0, Zmiana = getdate() where Aktywny = 1 and CentrOplataId is null";

      TSqlDbNamedFactory.writeStatic(pobierzResource, sql, "", false);

    } catch (final Throwable e) {
      throw new Exception(e.getMessage(), e);
    } finally {
      if (zwolnijResource) pobierzResource.release();
    }
  }

  public Pcm72Oplata() {
    super();
    this.updateStructure(new TBasicUdrStruct());
  }

  public Pcm72Oplata(UdrStruct udr) {
    super();
    this.updateStructure(udr);
  }

  public void setOplataId(Integer aZm) {
    this.setInteger("OplataId", aZm);
  }
  public Integer getOplataId() {
    return this.getInteger("OplataId");
  }

  public void setNazwa(String aZm) {
    this.setString("Nazwa", aZm);
  }
  public String getNazwa() {
    return this.getString("Nazwa");
  }

  public void setTyp(int aZm) {
    this.setInteger("Typ", aZm);
  }
  public int getTyp() {
    return this.getInteger("Typ");
  }

  public void setRodzaj(int aZm) {
    this.setInteger("Rodzaj", aZm);
  }
  public int getRodzaj() {
    return this.getInteger("Rodzaj");
  }

  public void setAktywny(int aZm) {
    this.setInteger("Aktywny", aZm);
  }
  public int getAktywny() {
    return this.getInteger("Aktywny");
  }

  public void setZmiana(IDateTime aZm) {
    this.setDateTime("Zmiana", aZm);
  }
  public IDateTime getZmiana() {
    return this.getDateTime("Zmiana");
  }

  public void setKBId(Integer aZm) {
    this.setInteger("KBId", aZm);
  }
  public Integer getKBId() {
    return this.getInteger("KBId");
  }

  public void setCentrOplataId(Integer aZm) {
    this.setInteger("CentrOplataId", aZm);
  }
  public Integer getCentrOplataId() {
    return this.getInteger("CentrOplataId");
  }

  public void setDataOd(IDateTime aZm) {this.setDateTime("DataOd", aZm);}
  public IDateTime getDataOd() {return this.getDateTime("DataOd");}

  public void setDataDo(IDateTime aZm) {this.setDateTime("DataDo", aZm);}
  public IDateTime getDataDo() {return this.getDateTime("DataDo");}

  public void setStawkaProc(INumber aZm) {this.setDecimal("StawkaProc", aZm);}
  public INumber getStawkaProc() {return this.getDecimal("StawkaProc");}

  public void setKwota(INumber aZm) {this.setDecimal("Kwota", aZm);}
  public INumber getKwota() {return this.getDecimal("Kwota");}

  public void setKomentarz(String aZm) {this.setString("Komentarz", aZm);}
  public String getKomentarz() {return this.getString("Komentarz");}

  /**
   * Rebuilds the field map from udr, one entry per column. The change flag is set afterwards, so
   * the object counts as changed until store clears it.
   */
  private void updateStructure(UdrStruct udr) {
    this.elements = new HashMap<>();

    this.putInteger("OplataId", udr);
    this.putString("Nazwa", udr);
    this.putInteger("Typ", udr, false);
    this.putInteger("Rodzaj", udr, false);
    this.putInteger("Aktywny", udr, false);
    this.putDateTime("Zmiana", udr);
    this.putInteger("KBId", udr);
    this.putInteger("CentrOplataId", udr);
    this.putDateTime("DataOd", udr, true);
    this.putDateTime("DataDo", udr, true);
    this.putDecimal("StawkaProc", udr, true);
    this.putDecimal("Kwota", udr, true);
    this.putString("Komentarz", udr, true);

    this.setChangeFlag();
  }

  public void store(final boolean checkExisting, final ISqlDbResource aPobierzResource, final boolean aZwolnijResource) throws ESqlDbException {
    try {
      // Stays -1 unless an insert returns a generated key.
      int newKey = -1;
      if (checkExisting) {
        ArrayList params = this.prepareParams(true);
        final String sprawdzSql = "select OplataId from " + tblName + " where OplataId = :dOplataId";
        // The id check comes first, so with a null OplataId no select is run and the row is
        // inserted; an id with no matching row is also inserted.
        boolean aktualizowac = (this.getOplataId() != null) && (null != TSqlDbNamedFactory.readStructOrNullWithRowConv(aPobierzResource, sprawdzSql, params, null, false));

        if (aktualizowac) {
          TSqlDbNamedFactory.write(aPobierzResource, this.prepareUpdateSql(true, tblName, idFlds, dtFlds), params, "", false);
        } else {
          String identityInsert = "";
          // On SQL Server the identity-insert text from prepareIdentityInsert is prepended to the
          // insert statement; other engines get the insert alone.
          if (aPobierzResource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
            identityInsert = this.prepareIdentityInsert(tblName, idFlds, true);
          // getLastAddedIdSql supplies the query that write uses to return the new key.
          newKey = TSqlDbNamedFactory.write(aPobierzResource, identityInsert + this.prepareInsertSqlSkipIdentityFields(tblName, dtFlds, idFlds), this.prepareParams(false), aPobierzResource.getLastAddedIdSql(), false);
          // A key is copied only when the row had no id, so an id set by the caller is kept. For
          // example, a null id and a newKey of 17 leave OplataId = 17.
          if (newKey != -1 && this.getOplataId() == null) {
            this.setOplataId(newKey);
          }
        }
      } else {
        String identityInsert = "";
        if (aPobierzResource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
          identityInsert = this.prepareIdentityInsert(tblName, idFlds, true);
        newKey = TSqlDbNamedFactory.write(aPobierzResource, identityInsert + this.prepareInsertSqlSkipIdentityFields(tblName, dtFlds, idFlds), this.prepareParams(false), aPobierzResource.getLastAddedIdSql(), false);
        if (newKey != -1 && this.getOplataId() == null) {
          this.setOplataId(newKey);
        }
      }
      // Reached only after a successful write, so a failure leaves the change flag set.
      this.clearChangeFlag();
    } finally {
      if (aZwolnijResource) aPobierzResource.release();
    }
  }

  /**
   * Copies this object's values into a blank instance via copyTo.
   */
  public Object clone() {
    Pcm72Oplata clone = new Pcm72Oplata();
    this.copyTo(clone.elements);
    return clone;
  }

}
