/*
 * Maps one Operator table row onto a field map inherited from SqlDbTable, with typed getters and
 * setters keyed by column name. The two static readers run a select with named parameters and wrap
 * a found row in a new instance. If no row is found they return null, and they release the
 * connection when asked. updateStructure fills the map from a row and marks it changed. store then
 * writes it back, either as an update of an existing OperatorId or as an insert whose
 * database-assigned key is copied into the record.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/** Rekord Operator
 *
 */
public class Pos72Operator extends SqlDbTable implements Cloneable {

  /**
   * Timestamp columns given to the insert builder; Creation appears only here, so it is written
   * when a row is inserted.
   */
  private String[] tsFlds = new String[] {"LastUpdate", "Creation"};
  /**
   * Key column: it is used in the update's where part and is skipped on insert, because the
   * database assigns it.
   */
  private String[] idFlds = new String[] {"OperatorId"};
  /**
   * Timestamp columns for updates, holding only LastUpdate, so an update leaves the stored
   * Creation value alone.
   */
  private String[] tsFldsUpdate = new String[] {"LastUpdate"};
  private String tableName = "Operator";

  /**
   * Finds an operator by Number among active rows only (IsActive=1), and returns null when none
   * matches. With doRelease true, the finally block releases the connection whether the read
   * succeeds, finds nothing or fails.
   */
  public static Pos72Operator wczytajWgNumeru(ISqlDbResource dbCon, int operatorNumber, boolean doRelease) throws Exception {
    try {
      String sqlTxt = "select * from Operator where Number = :dNumber and IsActive=1";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dNumber", operatorNumber));
      UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbCon, sqlTxt, params, null, false);
      if (struct == null)
        return null;
      return new Pos72Operator(struct);
    }
    catch (ESqlDbException e) {
      // Database errors become a plain Exception that keeps the message and the cause; other
      // exceptions pass through unchanged.
      throw new Exception(e.getMessage(), e);
    }
    finally {
      if (doRelease)
        dbCon.release();
    }
  }

  /**
   * Finds an operator by key whatever its IsActive value; it returns null when absent and releases
   * the connection as wczytajWgNumeru does.
   */
  public static Pos72Operator wczytajWgId(ISqlDbResource dbCon, int operatorId, boolean doRelease) throws Exception {
    try {
      String sqlTxt = "select * from Operator where OperatorId = :dOperatorId";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dOperatorId", operatorId));
      UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbCon, sqlTxt, params, null, false);
      if (struct == null)
        return null;
      return new Pos72Operator(struct);
    }
    catch (ESqlDbException e) {
      throw new Exception(e.getMessage(), e);
    }
    finally {
      if (doRelease)
        dbCon.release();
    }
  }


  /**
   * Starts from an empty structure, so every column entry exists in the map before any setter
   * runs.
   */
  public Pos72Operator() {
    updateStructure(new TBasicUdrStruct());
  }


  public Pos72Operator(pl.com.galnolix.udr.UdrStruct struct) {
    updateStructure(struct);
  }

  public void setOperatorId(int value) {
    setInteger("OperatorId", value);
  }

  public int getOperatorId() {
    return getInteger("OperatorId");
  }

  public void setProfileId(int value) {
    setInteger("ProfileId", value);
  }

  public int getProfileId() {
    return getInteger("ProfileId");
  }

  public void setPosId(int value) {
    setInteger("PosId", value);
  }

  public int getPosId() {
    return getInteger("PosId");
  }

  public void setIsActive(int value) {
    setInteger("IsActive", value);
  }

  public Integer getIsActive() {
    return getInteger("IsActive");
  }

  public void setIsOffline(int value) {
    setInteger("IsOffline", value);
  }

  public int getIsOffline() {
    return getInteger("IsOffline");
  }

  public void setNumber(Integer value) {
    setInteger("Number", value);
  }

  public Integer getNumber() {
    return getInteger("Number");
  }

  public void setFirstName(String value) {
    setString("FirstName", value);
  }

  public String getFirstName() {
    return getString("FirstName");
  }

  public void setFamilyName(String value) {
    setString("FamilyName", value);
  }

  public String getFamilyName() {
    return getString("FamilyName");
  }

  public void setDescription(String value) {
    setString("Description", value);
  }

  public String getDescription() {
    return getString("Description");
  }

  public void setCashLimit(INumber value) {
    setDecimal("CashLimit", value);
  }

  public INumber getCachLimit() {
    return getDecimal("CashLimit");
  }

  public void setLoginName(String value) {
    setString("LoginName", value);
  }

  public String getLoginName() {
    return getString("LoginName");
  }

  public void setPrepaidUser(String value) {
    setString("PrepaidUser", value);
  }

  public String getPrepaidUser() {
    return getString("PrepaidUser");
  }

  public void setPrepaidPassword(String value) {
    setString("PrepaidPassword", value);
  }

  public String getPrepaidPassword() {
    return getString("PrepaidPassword");
  }

  public void setPrepaidUserNew(String value) {
    setString("PrepaidUserNew", value);
  }

  public String getPrepaidUserNew() {
    return getString("PrepaidUserNew");
  }

  public void setPrepaidPasswordNew(String value) {
    setString("PrepaidPasswordNew", value);
  }

  public String getPrepaidPasswordNew() {
    return getString("PrepaidPasswordNew");
  }

  public void setPassword(String value) {
    setString("Password", value);
  }

  public String getPassword() {
    return getString("Password");
  }

  public void setIdCardCode(String value) {
    setString("IdCardCode", value);
  }

  public String getIdCardCode() {
    return getString("IdCardCode");
  }

  public void setCreation(IDateTime value) {
    setDateTime("Creation", value);
  }

  public IDateTime getCreation() {
    return getDateTime("Creation");
  }

  public void setLastUpdate(IDateTime value) {
    setDateTime("LastUpdate", value);
  }

  public IDateTime getLastUpdate() {
    return getDateTime("LastUpdate");
  }

  public void setExternalId(String value) {
    setString("ExternalId", value);
  }

  public String getExternalId() {
    return getString("ExternalId");
  }

  public void setIsCarDriver(Integer value) {
    setInteger("IsCarDriver", value);
  }

  public Integer getIsCarDriver() {
    return getInteger("IsCarDriver");
  }

  /**
   * Rebuilds the field map from scratch, dropping any earlier values; the typed accessors depend
   * on each column listed here having an entry. The final setChangeFlag marks the record as
   * changed, so the next store writes it.
   */
  private void updateStructure(pl.com.galnolix.udr.UdrStruct struct) {
    elements = new HashMap<>();
    putInteger("OperatorId", struct);
    putInteger("ProfileId", struct);
    putInteger("PosId", struct);
    putInteger("IsActive", struct);
    putInteger("Number", struct);
    putString("FirstName", struct);
    putString("FamilyName", struct);
    putString("LoginName", struct);
    putString("Description", struct);
    putDecimal("CashLimit", struct);
    putInteger("IsOffline", struct);
    putString("PrepaidUser", struct);
    putString("PrepaidPassword", struct);
    putString("PrepaidUserNew", struct);
    putString("PrepaidPasswordNew", struct);
    putDateTime("Creation", struct);
    putDateTime("LastUpdate", struct);
    putString("ExternalId", struct);
    putString("Password", struct);
    putString("IdCardCode", struct);
    putInteger("IsCarDriver", struct);
    super.setChangeFlag();
  }

  /**
   * With insertAsNew true this is an upsert: a select on OperatorId chooses between update and
   * insert. With false it always inserts. Example: with OperatorId 5 and a row 5 present, the row
   * is updated and the id stays 5; with no such row, an insert runs and the generated id replaces
   * 5.
   */
  public void store(boolean insertAsNew, ISqlDbResource dbCon, boolean doRelease) throws ESqlDbException {
    try {
      // -1 means no new id; it stays -1 on the update path, so the existing OperatorId is not
      // overwritten.
      int newId = -1;
      if (insertAsNew) {
        // One parameter list serves both the existence check and the update; the insert builds its
        // own list with prepareParams(false).
        ArrayList params = prepareParams(true);
        String sqlTxt = "select OperatorId from " + tableName + " where OperatorId = :dOperatorId";
        boolean isUpdate = (TSqlDbNamedFactory.readStructOrNullWithRowConv(dbCon, sqlTxt, params, null, false) != null);
        if (isUpdate) {
          // przy aktualizacji nie zapisujemy pola Creation
          clearChangeFlag("Creation");
          // The update is keyed by idFlds and stamps only LastUpdate.
          sqlTxt = prepareUpdateSql(true, tableName, idFlds, tsFldsUpdate);
          TSqlDbNamedFactory.write(dbCon, sqlTxt, params, "", false);
        } else {
          // nie ustawiamy pola Id
          // Id zostanie nadane przez bazę danch
          sqlTxt = prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds);
          // The insert leaves out OperatorId and hands write the engine's last-added-id query; the
          // value write returns becomes newId.
          newId = TSqlDbNamedFactory.write(dbCon, sqlTxt, prepareParams(false), dbCon.getLastAddedIdSql(), false);
        }
      } else {
        // nie ustawiamy pola Id
        // Id zostanie nadane przez bazę danch
        String sql = prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds);
        newId = TSqlDbNamedFactory.write(dbCon, sql, prepareParams(false), dbCon.getLastAddedIdSql(), false);
      }
      // Reached only when the write did not throw; on failure the change flags stay set, so a
      // retry writes the same fields again.
      clearChangeFlag();
      if (newId != -1)
        setOperatorId(newId);
    }
    finally {
      // Runs even when the write throws, so with doRelease true the caller gives up the connection
      // in every case.
      if (doRelease)
        dbCon.release();
    }
  }

  /**
   * The new instance has its own map, built by the constructor, and copyTo fills it with this
   * record's fields.
   */
  public Object clone() {
    Pos72Operator clone = new Pos72Operator();
    super.copyTo(clone.elements);
    return clone;
  }
}
