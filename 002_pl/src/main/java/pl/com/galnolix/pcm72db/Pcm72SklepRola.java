/*
 * Maps one row of the SklepRola table onto a SqlDbTable element map: the key is SklepRolaId and
 * SklepId, and the row also holds a type, an active flag, a name, a Zmiana timestamp, a default
 * flag and CentrRolaId. Both constructors go through updateStructure, and the nullable Integer
 * accessors read and write that map. store either inserts directly or, when the id is set, looks
 * the row up and then updates or inserts it. checkOptionalFields fills the static flag that
 * isExistsTable returns.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class Pcm72SklepRola extends SqlDbTable implements Cloneable {
  private static boolean locIsExistsTable = false;

  public static boolean isExistsTable() {
    return locIsExistsTable;
  }

  /**
   * Any Throwable from the existence check is printed and swallowed, so locIsExistsTable keeps its
   * earlier value.
   */
  public static void checkOptionalFields(ISqlDbResource db, boolean autoReleaseResource) {
    try {
      locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("SklepRola", db, autoReleaseResource);
    } catch (Throwable e) {
      e.printStackTrace();
    } finally {
      if (autoReleaseResource) {
        db.release();
      }
    }
  }

  private String[] idFlds = { "SklepRolaId", "SklepId" };
  /**
   * Zmiana is the only column passed to the SQL builders in the date-field slot.
   */
  private String[] getDateFlds = { "Zmiana" };
  private String tblName = "SklepRola";

  public Pcm72SklepRola() {
    updateStructure(new TBasicUdrStruct());
  }

  public Pcm72SklepRola(final UdrStruct struct) {
    updateStructure(struct);
  }

  public void setSklepRolaId(Integer value) {
    setInteger("SklepRolaId", value);
  }

  public Integer getSklepRolaId() {
    return getInteger("SklepRolaId");
  }

  public void setSklepId(Integer value) {
    setInteger("SklepId", value);
  }

  public Integer getSklepId() {
    return getInteger("SklepId");
  }

  public void setTyp(Integer value) {
    setInteger("Typ", value);
  }

  public Integer getTyp() {
    return getInteger("Typ");
  }

  public void setAktywna(Integer value) {
    setInteger("Aktywna", value);
  }

  public Integer getAktywna() {
    return getInteger("Aktywna");
  }

  public void setNazwa(String value) {
    setString("Nazwa", value);
  }

  public String getNazwa() {
    return getString("Nazwa");
  }

  public void setZmiana(IDateTime value) {
    setDateTime("Zmiana", value);
  }

  public IDateTime getZmiana() {
    return getDateTime("Zmiana");
  }

  public void setDomyslna(Integer value) {
    setInteger("Domyslna", value);
  }

  public Integer getDomyslna() {
    return getInteger("Domyslna");
  }

  public Integer getCentrRolaId() {
    return getInteger("CentrRolaId");
  }

  public void setCentrRolaId(Integer value) {
    setInteger("CentrRolaId", value);
  }

  private void updateStructure(UdrStruct struct) {
    elements = new HashMap<String, TableElement>();
    putInteger("SklepRolaId", struct);
    putInteger("SklepId", struct);
    putInteger("Typ", struct);
    putInteger("Aktywna", struct);
    putString("Nazwa", struct);
    putDateTime("Zmiana", struct);
    // Domyslna and CentrRolaId are registered with the extra true argument, unlike every other
    // column here.
    putInteger("Domyslna", struct, true);
    putInteger("CentrRolaId", struct, true);
    super.setChangeFlag();
  }

  public void store(boolean afterChange, ISqlDbResource db, boolean autoReleaseResource) throws ESqlDbException {
    try {
      if (afterChange) {
        // prepareParams(true) builds the list shared by the lookup and the update; both insert
        // calls use prepareParams(false) instead.
        ArrayList params = this.prepareParams(true);
        String search = "select SklepRolaId from SklepRola" + " where SklepId = :dSklepid and SklepRolaId = :dSklepRolaId";
        Object oldstruct = null;
        // With no SklepRolaId, the lookup is skipped, oldstruct stays null and the record goes to
        // the insert branch.
        if(this.getSklepRolaId()!=null) oldstruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(db, search, params, null, false);
        if (oldstruct != null) {
          TSqlDbNamedFactory.write(db, this.prepareUpdateSql(true, tblName, idFlds, getDateFlds), params, "", false);
        } 
        else {
          TSqlDbNamedFactory.write(db, this.prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds), this.prepareParams(false), "", false);
        }
      } 
      else {
        TSqlDbNamedFactory.write(db, this.prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds), this.prepareParams(false), "", false);
      }
      // Reached only after a successful write; the finally block still releases the resource on
      // failure if asked to.
      super.clearChangeFlag();
    } finally {
      if (autoReleaseResource) {
        db.release();
      }
    }
  }

  @Override
  public Object clone() {
    // The constructor registers every column, then copyTo fills the new map from this record.
    Pcm72SklepRola obj = new Pcm72SklepRola();
    super.copyTo(obj.elements);
    return obj;
  }

}
