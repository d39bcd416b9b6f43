/*
 * Holds one row of the Sesja table, keyed by SesjaId, with user, Stanowisko, application type and
 * version fields kept in the inherited elements map. szukajWgTypuIWersji reads the row with the
 * highest SesjaId for a given type and version, choosing row-limit syntax per database engine.
 * store builds its SQL with inherited helpers from tblName and idFlds, and it writes a generated
 * SesjaId back into the object after an insert. Both the static lookup and store release poolRes
 * in finally when release is true.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;

public class Pcm72Sesja extends SqlDbTable implements Cloneable{
  
  /**
   * The single key column. store uses idFlds[0] to build the lookup and passes the whole array to
   * the SQL builders as the key and identity fields.
   */
  private String idFlds[] = {"SesjaId"};
  private String tblName = "Sesja";

  public static Pcm72Sesja szukajWgTypuIWersji(ISqlDbResource poolRes,
          int aTypAplikacji, String aWersja, boolean release) throws Exception {
    Pcm72Sesja ret = null;

    try {

      // The default uses "top 1". PostgreSQL and MySQL replace it with "limit 1". Ordering by
      // SesjaId descending picks the newest row: if ids 5 and 9 share the type and version, row 9
      // is returned.
      String cmdLine = "select top 1 * from Sesja where TypAplikacji=:dTypAplikacji and Wersja = :dWersja order by SesjaId desc";

      if (poolRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL
              || poolRes.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL) {
        cmdLine = "select * from Sesja where TypAplikacji=:dTypAplikacji and Wersja = :dWersja order by SesjaId desc limit 1";
      }

      // Odczytanie struktury Sesja z bazy danych
      ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dTypAplikacji", aTypAplikacji));
      params.add(TSqlDbNamedFactory.createParam("dWersja", aWersja));
      UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(poolRes, cmdLine,
              params, null, false);

      if (struct != null) {
        ret = new Pcm72Sesja(struct);
      }
    } catch (Throwable t) {
      // Any Throwable is rewrapped as a plain Exception that keeps the message and cause, so
      // callers only need to catch Exception.
      throw new Exception(t.getMessage(), t);
    } finally {
      if (release) {
        poolRes.release();
      }
    }

    // Stays null when no row matches.
    return ret;
  }

  /**
   * JPcmRepl carries 31. Pass getValue() as aTypAplikacji or to setTypAplikacji instead of writing
   * the raw number.
   */
  public enum SesjaTypAplikacji{
    JPcmRepl(31);
    private int value = 0;
    private SesjaTypAplikacji(int aValue){
      value = aValue;
    }
    public int getValue(){
      return value;
    }
  }  
  
  
  public Pcm72Sesja() {
    updateStructure(new TBasicUdrStruct());
  }

  public Pcm72Sesja(UdrStruct struct) {
    updateStructure(struct);
  }

  /**
   * The Integer parameter allows null, and store treats a null SesjaId as an id that has not yet
   * been assigned.
   */
  public void setSesjaId(Integer aSesjaId) {
    setInteger("SesjaId", aSesjaId);
  }

  public Integer getSesjaId() {
    return getInteger("SesjaId");
  }

  public void setUzId(Integer aUzId) {
    setInteger("UzId", aUzId);
  }

  public Integer getUzId() {
    return getInteger("UzId");
  }
  
  public void setStanowisko(String aStanowisko) {
    setString("Stanowisko", aStanowisko);
  }

  public String getStanowisko() {
    return getString("Stanowisko");
  }   
  
  public void setWersja(String aWersja) {
    setString("Wersja", aWersja);
  }

  public String getWersja() {
    return getString("Wersja");
  }   
  
  public void setTypAplikacji(Integer aTypAplikacji) {
    setInteger("TypAplikacji", aTypAplikacji);
  }

  public Integer getTypAplikacji() {
    return getInteger("TypAplikacji");
  }   


  /**
   * Replaces elements with a new map, registers the five fields from struct, and then calls
   * setChangeFlag, so even a row just read from the database starts out flagged.
   */
  private void updateStructure(UdrStruct struct) {
    elements = new HashMap<>();

    putInteger("SesjaId", struct);
    putInteger("UzId", struct);
    putString("Stanowisko", struct);
    putInteger("TypAplikacji", struct);
    putString("Wersja", struct);

    super.setChangeFlag();
  }

  /**
   * Zapisanie struktury w bazie danych
   *
   * @param upsert jeśli true i zapis ma nadpisać
   * @param poolRes źródło połączeń.
   * @param release do zwolnienia źródła połączeń dla
   * <code>SqlDbConnPool</code>
   * @throws pl.com.galnolix.sqldb.ESqlDbException
   */
  public void store(boolean upsert, ISqlDbResource poolRes, boolean release)
          throws ESqlDbException {
    try {

      if (upsert) {
        // Parameters built with true serve both the lookup and the update. The insert builds its
        // own set with false.
        ArrayList<ISqlDbStatementNamedParam> params = prepareParams(true);

        // Sprawdzamy czy rekord istnieje w bazie i w zaleznosci od wyniku, wykonujemy update lub insert
        String sql = "select " + idFlds[0] + " from " + tblName + " where "+ idFlds[0] +" = :d" + idFlds[0];
        boolean found = false;

        // If SesjaId is null the lookup is skipped and found stays false, which sends the object
        // down the insert path.
        if (getSesjaId() != null) {
          found = TSqlDbNamedFactory.readStructOrNullWithRowConv(poolRes, sql, params, null, false) != null;
          
        }

        if (found) {
          // Updates the row by idFlds as the key, with no extra columns excluded.
          sql = prepareUpdateSql(true, tblName, idFlds, new String[0]);
          TSqlDbNamedFactory.write(poolRes, sql, params, "", false);
        } else {
          String sqlMsSqlIdentityInsert = "";
          // On MS SQL Server an identity-insert statement is prepended to the insert. On other
          // engines the prefix stays empty.
          if (poolRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
            sqlMsSqlIdentityInsert = prepareIdentityInsert(tblName, idFlds, true);
          }
          sql = prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds);
          // Passing getLastAddedIdSql lets write return the generated key. A return of -1 is
          // treated as no id.
          int newId = TSqlDbNamedFactory.write(poolRes, sqlMsSqlIdentityInsert + sql,
                  prepareParams(false), poolRes.getLastAddedIdSql(), false);
          // Ustawiamy identyfikator (tylko jeśli nie był wcześniej zdefiniowany).
          if (newId != -1 && getSesjaId() == null) {
            // An id is assigned only if none was set: with a null SesjaId and newId 42, SesjaId
            // becomes 42, while a preset 7 is kept.
            setSesjaId(newId);
          }
        }
      } else {
        // Wstawienie struktury do bazy danych
        String sqlMsSqlIdentityInsert = "";
        if (poolRes.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
          sqlMsSqlIdentityInsert = prepareIdentityInsert(tblName, idFlds, true);
        }
        String sql = prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds);
        int newId = TSqlDbNamedFactory.write(poolRes, sqlMsSqlIdentityInsert + sql,
                prepareParams(false), poolRes.getLastAddedIdSql(), false);
        // Ustawiamy identyfikator.
        if (newId!= -1 && getSesjaId() == null) {
          setSesjaId(newId);
        }
      }

      // Cleared only after the write returns without throwing.
      super.clearChangeFlag();  // stwierdzamy, że zmienione wartośći trafiły do bazy danych
    } finally {
      if (release) {
        // Runs in finally, so the connection is released even when the lookup or write fails.
        poolRes.release();
      }
    }
  }

  @Override
  public Object clone(){
    // The no-argument constructor sets the change flag, and copyTo then copies this object's
    // values into the clone's elements.
    Pcm72Sesja ret = new Pcm72Sesja();
    super.copyTo(ret.elements);
    return ret;
  }
  
}
