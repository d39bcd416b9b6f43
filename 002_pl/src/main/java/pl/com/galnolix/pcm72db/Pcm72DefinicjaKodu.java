/*
 * Maps one row of the DefinicjaKodu table onto an object with typed getters and setters, and adds
 * static helpers that read, soft-delete and deactivate rows through TSqlDbNamedFactory. The static
 * flag locIsExistsTable is shared by all callers; it is set only by sprawdzWersjeBazy, so that
 * method must run first or wczytajWgId always returns null. Each static helper and store take a
 * resource and a release flag, and release the resource in finally when the flag is true, whether
 * the call succeeds or fails.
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
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class Pcm72DefinicjaKodu extends SqlDbTable implements Cloneable {
  public static final int typdkTowar = 0;
  /** informuje, czy tabela 'DefinicjaKodu' istnieje, czy nie */
  private static boolean locIsExistsTable = false;
  /**
   * Key column list, passed to the update and insert builders in store.
   */
  private String[] idFlds = {"DKId"};
  /**
   * Column list passed to the same builders alongside idFlds; deaktywujNiecentralne sets this
   * column with getdate() in its own SQL.
   */
  private String[] getdateFlds = {"Zmiana"};
  private String tblName = "DefinicjaKodu";

  public static boolean isExistsTable() {
    return locIsExistsTable;
  }

  /**
   * Any Throwable is printed and swallowed, so on failure the flag keeps its previous value and
   * the caller gets no error.
   */
  public static void sprawdzWersjeBazy(ISqlDbResource resource, boolean release) {
    try
    {
      // zapamiêtujemy czy ta tabela istnieje, czy nie ..
      locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("DefinicjaKodu", resource, release);
    } catch (Throwable e)
    {
      e.printStackTrace();
    } finally {
      if (release)
        resource.release();
    }
  }

  /**
   * Returns the DKId of the row whose CentrDKId matches, or null when no row is found or its DKId
   * is null; any Throwable is rethrown wrapped in an Exception with the same message.
   */
  public static Integer checkByCentrId(ISqlDbResource resource, Integer centrDKId, boolean release) throws Exception {
    try {
      Integer result = null;

      String query = "select * from DefinicjaKodu where CentrDKId = :dCentrDKId";
      ArrayList parameters = TSqlDbNamedFactory.createEmptyParamList();
      parameters.add(TSqlDbNamedFactory.createParam("dCentrDKId", centrDKId));

      UdrStruct data = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, query, parameters, null, false);
      if (data != null)
      {
        Object ob = data.getFieldObjectValue("DKId");
        if (ob != null)
          result = UdrFactory.getKeyIdAsInt(ob);
      }

      return result;

		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
    } finally {
      if (release)
        resource.release();
		}
  }


  /**
   * Soft delete: the row stays and only Aktywny becomes 0. Unlike deaktywujNiecentralne, this does
   * not touch Zmiana.
   */
  public static void usun(ISqlDbResource resource, int dkid, boolean release) throws Exception
  {
    try
    {
      String query = "update DefinicjaKodu set Aktywny = 0 where DKId = :dId";
      ArrayList parameters = TSqlDbNamedFactory.createEmptyParamList();
      parameters.add(TSqlDbNamedFactory.createParam("dId", dkid));

      TSqlDbNamedFactory.write(resource, query, parameters, "", false);

		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
    } finally {
      if (release)
        resource.release();
		}
  }

  public static void deaktywujNiecentralne(ISqlDbResource resource, boolean release) throws Exception
  {
    try
    {
      // Affects every active row with no CentrDKId, stamping Zmiana with the server time.
      // getdate() is SQL Server syntax.
      String query = "update DefinicjaKodu set Aktywny=0, Zmiana=getdate() where CentrDKId is null and Aktywny = 1";
      ArrayList parameters = TSqlDbNamedFactory.createEmptyParamList();

      TSqlDbNamedFactory.write(resource, query, parameters, "", false);

		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
    } finally {
      if (release)
        resource.release();
		}
  }

  public Pcm72DefinicjaKodu() {
    super();
    // Starting from an empty struct still registers all eight columns in elements, each with no
    // value.
    updateStructure(new TBasicUdrStruct());
  }

  public Pcm72DefinicjaKodu(UdrStruct str) {
    super();
    updateStructure(str);
  }

  public void setDKId(Integer value) {
    setInteger("DKId", value);
  }

  public Integer getDKId() {
    return getInteger("DKId");
  }

  public void setTyp(int value) {
    setInteger("Typ", value);
  }

  public int getTyp() {
    return getInteger("Typ");
  }

  public void setNazwa(String value) {
    setString("Nazwa", value);
  }

  public String getNazwa() {
    return getString("Nazwa");
  }

  public void setDataOd(IDateTime value) {
    setDateTime("DataOd", value);
  }

  public IDateTime getDataOd() {
    return getDateTime("DataOd");
  }

  public void setDataDo(IDateTime value) {
    setDateTime("DataDo", value);
  }

  public IDateTime getDataDo() {
    return getDateTime("DataDo");
  }

  public void setAktywny(int value) {
    setInteger("Aktywny", value);
  }

  public int getAktywny() {
    return getInteger("Aktywny");
  }

  public void setZmiana(IDateTime value) {
    setDateTime("Zmiana", value);
  }

  public IDateTime getZmiana() {
    return getDateTime("Zmiana");
  }

  public void setCentrDKId(Integer value) {
    setInteger("CentrDKId", value);
  }

  public Integer getCentrDKId() {
    return getInteger("CentrDKId");
  }


  /**
   * Replaces the whole elements map, so any values held before are dropped; setChangeFlag marks
   * the object as changed until store clears it.
   */
  private void updateStructure(UdrStruct str) {
    this.elements = new HashMap<String,TableElement>();
    putInteger("DKId", str);
    putInteger("Typ", str, false);
    putString("Nazwa", str);
    putDateTime("DataOd", str);
    putDateTime("DataDo", str);
    putInteger("Aktywny", str, false);
    putDateTime("Zmiana", str);
    putInteger("CentrDKId", str);
    super.setChangeFlag();
  }

  public static Pcm72DefinicjaKodu wczytajWgId(ISqlDbResource resource, int DKId, boolean release) throws Exception
  {
    try
    {
      Pcm72DefinicjaKodu result = null;

      // When the table is not known to exist, no query runs and the result is null, the same as
      // for a missing row.
      if (locIsExistsTable)
      {
        String query = "select * from DefinicjaKodu where DKId = :dDKId";
        ArrayList parameters = TSqlDbNamedFactory.createEmptyParamList();
        parameters.add(TSqlDbNamedFactory.createParam("dDKId", DKId));

        UdrStruct data = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, query, parameters, null, false);
        if (data != null)
        {
          result = new Pcm72DefinicjaKodu(data);
        }
      }
      return result;
    } catch (ESqlDbException e)
    {
      throw new Exception("[Pcm72DefinicjaKodu.odczytaj] " + e.getMessage(), e);
    } finally {
      if (release)
        resource.release();
    }
  }

  public static ArrayList<Pcm72DefinicjaKodu> wczytajWgZmiana(ISqlDbResource resource, IDateTime zmiana, boolean release) throws Exception
  {
    ArrayList<Pcm72DefinicjaKodu> kody = new ArrayList<Pcm72DefinicjaKodu>();
    try
    {
      // Strictly later than zmiana, so a row stamped exactly at zmiana is not returned; the order
      // by DKId gives a stable sequence.
      String query = "select * from DefinicjaKodu where Zmiana > :dZmiana order by DKId";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dZmiana", zmiana));

      UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(resource, query, params, null, false);
      while (iter.next())
      {
        kody.add(new Pcm72DefinicjaKodu(iter.getCurrentValue()));
      }
      iter.close();
      return kody;

		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
    } finally {
      if (release)
        resource.release();
		}
  }

  /**
   * With reload true, it looks up the row by DKId and then updates or inserts it; with reload
   * false, it always inserts, even if a row with this DKId exists.
   */
  public void store(boolean reload, ISqlDbResource resource, boolean release) throws ESqlDbException
  {
    try
    {

      if (reload)
      {

        // The same parameter list serves both the existence check and the update.
        ArrayList sqlParams = prepareParams(false);

        String sqlds = "select DKId from " + this.tblName + " where DKId = :dDKId";
        boolean exist = (TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sqlds, sqlParams, null, false) != null);
        if (exist)
        {

          TSqlDbNamedFactory.write(resource, prepareUpdateSql(true, this.tblName, this.idFlds, this.getdateFlds), sqlParams, "", false);
        }
        else
        {

          String sql = prepareInsertSqlSkipIdentityFields(this.tblName, this.getdateFlds, this.idFlds);

          String tmpSqlText = "";
          // On SQL Server, the text from prepareIdentityInsert is prepended so that the insert
          // runs as one batch with it; other engines use the insert SQL alone.
          if (resource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
            tmpSqlText = prepareIdentityInsert(this.tblName, this.idFlds, true);

          sql = tmpSqlText + sql;

          // The parameters are rebuilt for the insert statement instead of reusing those from the
          // lookup.
          sqlParams = prepareParams(false);
          String identitySqlText = resource.getLastAddedIdSql();


          int rvInsId = TSqlDbNamedFactory.write(resource, sql, sqlParams, identitySqlText, false);
          // write yields -1 when no id comes back. A generated id is adopted only when DKId was
          // unset; for example, write returning 57 with getDKId() null sets DKId to 57, while an
          // explicit DKId is kept.
          if ((rvInsId != -1) && (getDKId() == null))
          {
            setDKId(rvInsId);
          }
        }
      }
      else
      {

        String sql = prepareInsertSqlSkipIdentityFields(this.tblName, this.getdateFlds, this.idFlds);

        String tmpSqlText = "";
        if (resource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
          tmpSqlText = prepareIdentityInsert(this.tblName, this.idFlds, true);

        sql = tmpSqlText + sql;

        ArrayList sqlParams = prepareParams(false);
        String identitySqlText = resource.getLastAddedIdSql();


        int rvInsId = TSqlDbNamedFactory.write(resource, sql, sqlParams, identitySqlText, false);
        if ((rvInsId != -1) && (getDKId() == null))
        {
          setDKId(rvInsId);
        }
      }
      // Reached only when no exception occurred, so a failed write leaves the change flag set.
      clearChangeFlag();
    } finally {
      if (release)
        resource.release();
    }
  }

  public Object clone()
  {
    // The new instance starts with an empty struct, and copyTo then fills its elements from this
    // object.
    Pcm72DefinicjaKodu result = new Pcm72DefinicjaKodu();
    super.copyTo(result.elements);
    return result;
  }
}
