/*
 * Maps one PaymentForm row onto the inherited field map and defines integer codes for its Type
 * column. wczytajWgExternalId loads a row by ExternalId. store upserts on PaymentFormId or
 * inserts, copying the database-assigned key back, and writes Creation only when inserting.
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

/** Rekord PaymentForm
 *
 */
public class Pos72PaymentForm extends SqlDbTable implements Cloneable {

  /**
   * Codes 0 to 6 for the Type column. setType accepts any int, so nothing in this class limits
   * Type to these values.
   */
  public static final int tpfCASH           = 0;
  public static final int tpfCREDIT         = 1;
  public static final int tpfCARD           = 2;
  public static final int tpfCHECK          = 3;
  public static final int tpfCOUPON         = 4;
  public static final int tpfMONEY_TRANSFER = 5;
  public static final int tpfOTHER          = 6;

  /**
   * Inserts stamp both LastUpdate and Creation; updates use tsFldsUpdate instead, so Creation
   * keeps its stored value.
   */
  private String[] tsFlds = new String[] {"LastUpdate", "Creation"};
  private String[] tsFldsUpdate = new String[] {"LastUpdate"};
  private String[] idFlds = new String[] {"PaymentFormId"};
  private String tableName = "PaymentForm";

  /**
   * Loads by ExternalId with no IsActive filter and returns null when nothing matches.
   * ESqlDbException is rewrapped as Exception, and the connection is released in finally when
   * doRelease is true.
   */
  public static Pos72PaymentForm wczytajWgExternalId(ISqlDbResource dbCon, String externalID, boolean doRelease) throws Exception {
    try {
      String sqlTxt = "select * from PaymentForm where ExternalId = :dExternalId";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dExternalId", externalID));
      UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbCon, sqlTxt, params, null, false);
      if (struct == null)
        return null;
      return new Pos72PaymentForm(struct);
    }
    catch (ESqlDbException e) {
      throw new Exception(e.getMessage(), e);
    }
    finally {
      if (doRelease)
        dbCon.release();
    }
  }


  public Pos72PaymentForm() {
    updateStructure(new TBasicUdrStruct());
  }


  public Pos72PaymentForm(pl.com.galnolix.udr.UdrStruct struct) {
    updateStructure(struct);
  }

  public void setPaymentFormId(int value) {
    setInteger("PaymentFormId", value);
  }

  public int getPaymentFormId() {
    return getInteger("PaymentFormId");
  }

  public void setIsActive(int value) {
    setInteger("IsActive", value);
  }

  public int getIsActive() {
    return getInteger("IsActive");
  }

  public void setName(String value) {
    setString("Name", value);
  }

  public String getName() {
    return getString("Name");
  }

  public void setType(int value) {
    setInteger("Type", value);
  }

  public int getType() {
    return getInteger("Type");
  }

  public void setCardPaymentService(String value) {
    setString("CardPaymentService", value);
  }

  public String getCardPaymentService() {
    return getString("CardPaymentService");
  }

  public void setIsChangeAllowed(int value) {
    setInteger("IsChangeAllowed", value);
  }

  public int getIsChangeAllowed() {
    return getInteger("IsChangeAllowed");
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

  public void setIsAuthorization(Integer value) {
    setInteger("IsAuthorization", value);
  }

  public Integer getIsAuthorization() {
    return getInteger("IsAuthorization");
  }

  /**
   * Rebuilds the map from scratch with one entry per column and then marks the record changed for
   * the next store.
   */
  private void updateStructure(pl.com.galnolix.udr.UdrStruct struct) {
    elements = new HashMap<>();
    putInteger("PaymentFormId", struct);
    putInteger("IsActive", struct);
    putString("Name", struct);
    putInteger("Type", struct);
    putString("CardPaymentService", struct);
    putInteger("IsChangeAllowed", struct);
    putInteger("IsAuthorization", struct);
    putString("ExternalId", struct);
    putDateTime("Creation", struct);
    putDateTime("LastUpdate", struct);
    super.setChangeFlag();
  }

  /**
   * With insertAsNew true, a select on PaymentFormId chooses the path: for example, id 2 present
   * leads to an update that keeps 2, and id 2 absent leads to an insert. With false it always
   * inserts, and a returned key other than -1 replaces any id set before.
   */
  public void store(boolean insertAsNew, ISqlDbResource dbCon, boolean doRelease) throws ESqlDbException {
    try {
      int newId = -1;
      if (insertAsNew) {
        // Built once and used for both the existence check and the update.
        ArrayList params = prepareParams(true);
        String sqlTxt = "select PaymentFormId from " + tableName + " where PaymentFormId = :dPaymentFormId";
        boolean isUpdate = (TSqlDbNamedFactory.readStructOrNullWithRowConv(dbCon, sqlTxt, params, null, false) != null);
        if (isUpdate) {
          // Clearing Creation's change flag keeps the update from writing it, in step with
          // tsFldsUpdate holding only LastUpdate.
          clearChangeFlag("Creation");
          sqlTxt = prepareUpdateSql(true, tableName, idFlds, tsFldsUpdate);
          TSqlDbNamedFactory.write(dbCon, sqlTxt, params, "", false);
        } else {
          sqlTxt = prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds);
          // PaymentFormId is left out of the insert, and the engine's last-added-id query supplies
          // newId.
          newId = TSqlDbNamedFactory.write(dbCon, sqlTxt, prepareParams(false), dbCon.getLastAddedIdSql(), false);
        }
      } else {
        String sql = prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds);
        newId = TSqlDbNamedFactory.write(dbCon, sql, prepareParams(false), dbCon.getLastAddedIdSql(), false);
      }
      // Runs only after the write succeeds; newId is still -1 after an update, so the existing
      // PaymentFormId stays.
      clearChangeFlag();
      if (newId != -1)
        setPaymentFormId(newId);
    }
    finally {
      if (doRelease)
        dbCon.release();
    }
  }

  /**
   * The copy gets its own map from the no-argument constructor, and copyTo fills it with this
   * record's fields.
   */
  public Object clone() {
    Pos72PaymentForm clone = new Pos72PaymentForm();
    super.copyTo(clone.elements);
    return clone;
  }
}
