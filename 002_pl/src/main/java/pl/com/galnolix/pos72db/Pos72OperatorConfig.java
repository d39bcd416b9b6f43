/*
 * Maps one OperatorConfig row, a ParamValue keyed by operator, group, name and ordinal, onto the
 * inherited field map. store either updates the row found by that four-part key or inserts a new
 * one. No generated id is read back, because the caller supplies every key column. The field map
 * and change flags work as in Pos72Operator.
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

/** Rekord OperatorConfig
 *
 */
public class Pos72OperatorConfig extends SqlDbTable implements Cloneable {
  /**
   * Only LastUpdate is stamped, on insert and update alike; this record has no Creation field.
   */
  private String[] tsFlds = new String[] {"LastUpdate"};
  /**
   * Composite four-column key. All four must be set before store, because the existence check
   * binds each of them.
   */
  private String[] idFlds = new String[] {"OperatorId", "ParamGroup", "ParamName", "Ordinal"};
  private String tableName = "OperatorConfig";

  public Pos72OperatorConfig() {
    updateStructure(new TBasicUdrStruct());
  }


  public Pos72OperatorConfig(pl.com.galnolix.udr.UdrStruct struct) {
    updateStructure(struct);
  }

  public void setOperatorId(int value) {
    setInteger("OperatorId", value);
  }

  public int getOperatorId() {
    return getInteger("OperatorId");
  }

  public void setParamGroup(String value) {
    setString("ParamGroup", value);
  }

  public String getParamGroup() {
    return getString("ParamGroup");
  }

  public void setParamName(String value) {
    setString("ParamName", value);
  }

  public String getParamName() {
    return getString("ParamName");
  }

  public void setOrdinal(int value) {
    setInteger("Ordinal", value);
  }

  public int getOrdinal() {
    return getInteger("Ordinal");
  }

  public void setParamValue(String value) {
    setString("ParamValue", value);
  }

  public String getParamValue() {
    return getString("ParamValue");
  }

  public void setLastUpdate(IDateTime value) {
    setDateTime("LastUpdate", value);
  }

  public IDateTime getLastUpdate() {
    return getDateTime("LastUpdate");
  }

  private void updateStructure(pl.com.galnolix.udr.UdrStruct struct) {
    elements = new HashMap<>();
    putInteger("OperatorId", struct);
    putString("ParamGroup", struct);
    putString("ParamName", struct);
    putInteger("Ordinal", struct);
    putString("ParamValue", struct);
    putDateTime("LastUpdate", struct);
    super.setChangeFlag();
  }

  /**
   * With insertAsNew true this is an upsert on the four-part key; with false it is a plain insert.
   * Example: OperatorId 3, group "POS", name "Lang", ordinal 0 leads to an update if that exact
   * combination exists and to an insert otherwise.
   */
  public void store(boolean insertAsNew, ISqlDbResource dbCon, boolean doRelease) throws ESqlDbException {
    try {
      ArrayList params;
      String sqlTxt;
      boolean isUpdate;
      if (insertAsNew) {
        params = prepareParams(true);
        // nie uzywamy dbCon.getLastAddedIdSql(),
        // bo Pos72OperatorConfig nie ma pola autoinkrementowanego
        sqlTxt = "select ParamGroup from " + tableName + "  "
          + "where OperatorId=:dOperatorId AND ParamGroup = :dParamGroup AND Ordinal = :dOrdinal AND ParamName = :dParamName";
        isUpdate = (TSqlDbNamedFactory.readStructOrNullWithRowConv(dbCon, sqlTxt, params, null, false) != null);
        if (isUpdate) {
          sqlTxt = prepareUpdateSql(true, tableName, idFlds, tsFlds);
          TSqlDbNamedFactory.write(dbCon, sqlTxt, params, "", false);
        } else {
          // The insert lists the key columns too, since none of them is generated; the empty id
          // query tells write not to fetch one.
          sqlTxt = prepareInsertSql(tableName, tsFlds);
          TSqlDbNamedFactory.write(dbCon, sqlTxt, prepareParams(false), "", false);
        }
      } else {
          sqlTxt = prepareInsertSql(tableName, tsFlds);
          TSqlDbNamedFactory.write(dbCon, sqlTxt, prepareParams(false), "", false);
      }
      // Reached only when the write returns without error; otherwise the change flags remain set.
      clearChangeFlag();
    }
    finally {
      if (doRelease)
        dbCon.release();
    }
  }

  public Object clone() {
    Pos72OperatorConfig clone = new Pos72OperatorConfig();
    super.copyTo(clone.elements);
    return clone;
  }

  /**
   * Produces one " Name=value" line per field, each ending in a newline; a null string or date
   * field shows as null through string concatenation.
   */
  public String toString() {
    String result = "";
    result += " OperatorId=" + getOperatorId() + "\n";
    result += " ParamGroup=" + getParamGroup() + "\n";
    result += " ParamName=" + getParamName() + "\n";
    result += " Ordinal=" + getOrdinal() + "\n";
    result += " ParamValue=" + getParamValue() + "\n";
    result += " LastUpdate=" + getLastUpdate() + "\n";
    return result;
  }

}
