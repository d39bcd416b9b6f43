/*
 * Maps one OperatorSession row, holding logon and logoff times, application type and version, onto
 * the inherited field map. readById loads a row by OperatorId, ShiftId and SessionId. store
 * upserts or inserts the row; when the record has no SessionId, the database assigns one and store
 * copies it back. On MS SQL Server, each insert statement starts with a prefix from
 * prepareIdentityInsert.
 */
package pl.com.galnolix.pos72db;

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

/** Rekord OperatorSession
 *
 */
public class Pos72OperatorSession extends SqlDbTable implements Cloneable {
  private String[] tsFlds = new String[] {"LastUpdate"};
  /**
   * Three-part key used by the existence check and by the update's where part.
   */
  private String[] idFlds = new String[] {"OperatorId", "ShiftId", "SessionId"};
  /**
   * Columns left out of the generated insert column list; the same array is passed to
   * prepareIdentityInsert.
   */
  private String[] autoIncrementFlds = new String[] {"SessionId"};
  private String tableName = "OperatorSession";

  /**
   * Loads one session by its full key and returns null when absent. Any Throwable, errors
   * included, is rewrapped as Exception with the original as cause, and the connection is released
   * in finally when doRelease is true.
   */
  public static Pos72OperatorSession readById(ISqlDbResource dbCon, int operatorId, int shiftId,
                                              int sessionId, boolean doRelease) throws Exception
  {
    try {
      String sqlTxt = "select * from OperatorSession where SessionId = :dSessionId and ShiftId = :dShiftId and OperatorId = :dOperatorId";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dSessionId", sessionId));
      params.add(TSqlDbNamedFactory.createParam("dShiftId", shiftId));
      params.add(TSqlDbNamedFactory.createParam("dOperatorId", operatorId));
      UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbCon, sqlTxt, params, null, false);
      if (struct == null)
        return null;
      else
        return new Pos72OperatorSession(struct);
    }
    catch (Throwable e) {
      throw new Exception(e.getMessage(), e);
    }
    finally {
      if (doRelease)
        dbCon.release();
    }
  }

  public Pos72OperatorSession() {
    updateStructure(new TBasicUdrStruct());
  }


  public Pos72OperatorSession(pl.com.galnolix.udr.UdrStruct struct) {
    updateStructure(struct);
  }

  public void setOperatorId(int value) {
    setInteger("OperatorId", value);
  }

  public int getOperatorId() {
    return getInteger("OperatorId");
  }

  public void setShiftId(int value) {
    setInteger("ShiftId", value);
  }

  public int getShiftId() {
    return getInteger("ShiftId");
  }

  public void setSessionId(int value) {
    setInteger("SessionId", value);
  }

  public Integer getSessionId() {
    return getInteger("SessionId");
  }

  public void setPosId(Integer value) {
    setInteger("PosId", value);
  }

  public Integer getPosId() {
    return getInteger("PosId");
  }

  public void setLogon(IDateTime value) {
    setDateTime("Logon", value);
  }

  public IDateTime getLogon() {
    return getDateTime("Logon");
  }

  public void setLogoff(IDateTime value) {
    setDateTime("Logoff", value);
  }

  public IDateTime getLogoff() {
    return getDateTime("Logoff");
  }

  public void setAppType(String value) {
    setString("AppType", value);
  }

  public String getAppType() {
    return getString("AppType");
  }

  public void setAppVersion(String value) {
    setString("AppVersion", value);
  }

  public String getAppVersion() {
    return getString("AppVersion");
  }

  public void setLastUpdate(IDateTime value) {
    setDateTime("LastUpdate", value);
  }

  public IDateTime getLastUpdate() {
    return getDateTime("LastUpdate");
  }

  /**
   * The put calls pass false for OperatorId and ShiftId and true for the time, app and LastUpdate
   * fields; SessionId and PosId use the two-argument form.
   */
  private void updateStructure(pl.com.galnolix.udr.UdrStruct struct) {
    elements = new HashMap<>();
    putInteger("OperatorId", struct, false);
    putInteger("ShiftId", struct, false);
    putInteger("SessionId", struct);
    putInteger("PosId", struct);
    putDateTime("Logon", struct, true);
    putDateTime("Logoff", struct, true);
    putString("AppType", struct, true);
    putString("AppVersion", struct, true);
    putDateTime("LastUpdate", struct, true);
    super.setChangeFlag();
  }

  public void store(boolean insertAsNew, ISqlDbResource dbCon, boolean doRelease) throws ESqlDbException {
    try {
      String sqlIdTxt = "";
      // Only a record without SessionId asks write for the last added id. Example: SessionId null
      // means the id query is passed, and a returned 42 becomes SessionId; SessionId 7 means an
      // empty query, and 7 is kept.
      if (this.getSessionId() == null)
        sqlIdTxt = dbCon.getLastAddedIdSql();
      ArrayList params;
      String sqlTxt;
      boolean isUpdate;
      if (insertAsNew) {
        // The same list binds the three-part key for the existence check and feeds the update.
        params = prepareParams(true);
        sqlTxt = "select SessionId from " + tableName + "  "
            + "where OperatorId=:dOperatorId AND ShiftId = :dShiftId AND SessionId = :dSessionId";
        isUpdate = (TSqlDbNamedFactory.readStructOrNullWithRowConv(dbCon, sqlTxt, params, null, false) != null);
        if (isUpdate) {
          sqlTxt = prepareUpdateSql(true, tableName, idFlds, tsFlds);
          TSqlDbNamedFactory.write(dbCon, sqlTxt, params, "", false);
        } else {
          String insidentitytxt = "";
          // The identity prefix is added only for MS SQL Server; other engines get the bare
          // insert.
          if (dbCon.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
            insidentitytxt = prepareIdentityInsert(tableName, autoIncrementFlds, true);
          }
          // autoIncrementFlds keeps SessionId out of the column list, even when the record already
          // holds a value.
          sqlTxt = insidentitytxt + prepareInsertSqlSkipIdentityFields(tableName, tsFlds, autoIncrementFlds);
          int newId = TSqlDbNamedFactory.write(dbCon, sqlTxt, prepareParams(false), sqlIdTxt, false);
          // The returned id is adopted only if it is not -1 and the record still lacks a
          // SessionId, so a caller-given SessionId is never replaced.
          if (newId != -1)
            if (this.getSessionId() == null)
              setSessionId(newId);
        }
      } else {
        // The plain-insert path builds the same statement as the not-found branch above.
        String insidentitytxt = "";
        if (dbCon.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
          insidentitytxt = prepareIdentityInsert(tableName, autoIncrementFlds, true);
        }
        String sql = insidentitytxt + prepareInsertSqlSkipIdentityFields(tableName, tsFlds, autoIncrementFlds);
        int newId = TSqlDbNamedFactory.write(dbCon, sql, prepareParams(false), sqlIdTxt, false);
        if (newId != -1)
          if (this.getSessionId() == null)
          setSessionId(newId);
      }
      // Reached only after a successful write, so failed stores leave the change flags set.
      clearChangeFlag();
    }
    finally {
      if (doRelease)
        dbCon.release();
    }
  }

  public Object clone() {
    Pos72OperatorSession clone = new Pos72OperatorSession();
    super.copyTo(clone.elements);
    return clone;
  }
}
