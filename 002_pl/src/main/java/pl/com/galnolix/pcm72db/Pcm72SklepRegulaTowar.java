/*
 * Maps one row of the SklepRegulaTowar table onto a SqlDbTable element map: the key is shop, rule,
 * shop product and Znaczenie, and the row also holds a decimal quantity, a decimal price and an
 * integer parameter. Both constructors build that map through updateStructure, and the typed
 * getters and setters read and write it. store saves the row, either by a direct insert or by a
 * key lookup followed by an update or an insert. Static helpers read the rows of one shop rule, or
 * delete one row by its full key, without building an object. sprawdzWersjeBazy sets the shared
 * static flag that isExistsTable returns.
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
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * <pre>
 * {@code
 * 
 * <field name="SklepId" type="integer" required="true" key="true"/>
 * <field name="SklepRegulaId" type="integer" required="true" key="true"/>
 * <field name="SklepTowId" type="integer" required="true" key="true"/>
 * <field name="Ilosc" type="decimal"/>
 * <field name="Cena" type="decimal"/>
 * <field name="Parametr" type="integer"/>
 * <field name="Znaczenie" type="integer" required="true" key="true"/>
 * }
 * </pre>
 * 
 */
public class Pcm72SklepRegulaTowar extends SqlDbTable implements Cloneable {

  /**
   * Shared by all instances; stays false until sprawdzWersjeBazy runs, then holds its latest
   * result.
   */
  private static boolean locIsExistsTable = false;

  public static boolean isExistsTable() {
    return locIsExistsTable;
  }

  /**
   * The full key, handed to the update and insert builders in store; it names the same four
   * columns as the lookup and delete statements.
   */
  private String[] idFlds = { "SklepId", "SklepRegulaId", "SklepTowId", "Znaczenie" };
  /**
   * Empty, so no column of this table goes to the builders in the date-field slot.
   */
  private String[] getdateFlds = {};
  private String tblName= "SklepRegulaTowar";

  public static void sprawdzWersjeBazy(ISqlDbResource resource, boolean releaseResource) {
    locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("SklepRegulaTowar", resource, releaseResource);
  }

  /**
   * @return String stanowiący unikalny identyfikator towaru
   */
  public String getHashKey() {
    // Builds "SklepTowId:Znaczenie", so for example 15 and 2 give "15:2"; SklepId and
    // SklepRegulaId are left out, so the key only tells rows apart within one shop rule.
    String id = "";
    // SklepTowId
    id += Integer.toString(getSklepTowId());
    id += ":";
    // Znaczenie
    id += Integer.toString(getZnaczenie());
    return id;
  }

  public Pcm72SklepRegulaTowar() {
    updateStructure(new TBasicUdrStruct());
  }

  public Pcm72SklepRegulaTowar(UdrStruct struct) {
    updateStructure(struct);
  }

  public void setSklepId(int SklepId) {
    setInteger("SklepId", SklepId);
  }

  public int getSklepId() {
    return getInteger("SklepId");
  }

  public void setSklepRegulaId(int SklepRegulaId) {
    setInteger("SklepRegulaId", SklepRegulaId);
  }

  public int getSklepRegulaId() {
    return getInteger("SklepRegulaId");
  }

  public void setSklepTowId(int SklepTowId) {
    setInteger("SklepTowId", SklepTowId);
  }

  public int getSklepTowId() {
    return getInteger("SklepTowId");
  }

  public void setIlosc(INumber Ilosc) {
    setDecimal("Ilosc", Ilosc);
  }

  public INumber getIlosc() {
    return getDecimal("Ilosc");
  }

  public void setCena(INumber Cena) {
    setDecimal("Cena", Cena);
  }

  public INumber getCena() {
    return getDecimal("Cena");
  }

  public void setParametr(int Parametr) {
    setInteger("Parametr", Parametr);
  }

  public int getParametr() {
    return getInteger("Parametr");
  }

  public void setZnaczenie(int Znaczenie) {
    setInteger("Znaczenie", Znaczenie);
  }

  public int getZnaczenie() {
    return getInteger("Znaczenie");
  }

  private void updateStructure(UdrStruct struct) {
    // Replaces the whole element map, so any earlier values are dropped; each put call then
    // registers one column and takes its value from struct.
    elements = new HashMap<String, TableElement>();
    putInteger("SklepId", struct);
    putInteger("SklepRegulaId", struct);
    putInteger("SklepTowId", struct);
    putInteger("Znaczenie", struct);
    putDecimal("Ilosc", struct);
    putDecimal("Cena", struct);
    putInteger("Parametr", struct);
    // Runs after every column exists, so a freshly built record counts as changed until store
    // clears the flag.
    super.setChangeFlag();
  }
  
  // metoda odczytuje towary sklepowe zdefiniowane dla reguł nowej promocji
  public static UdrClosableIterator wczytajTowary(ISqlDbResource db, int aSklepId, int aSklepRegulaId,
      boolean autoReleaseResource) throws ESqlDbException {
    // Filters on the first two key columns only, so the caller gets a closable iterator over every
    // product row of the rule in that shop.
    String sqlcommand = "select * from SklepRegulaTowar"
        + " where SklepId = :dSklepId and SklepRegulaId = :dSklepRegulaId";
    ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
    params.add(TSqlDbNamedFactory.createParam("dSklepId", aSklepId));
    params.add(TSqlDbNamedFactory.createParam("dSklepRegulaId", aSklepRegulaId));
    UdrClosableIterator result = TSqlDbNamedFactory.readIteratorWithRowConv(db, sqlcommand, params, null,
        autoReleaseResource);
    return result;
  }
  
  // metoda usuwa towary sklepowe zdefiniowane dla reguł nowej promocji
  public static void usunTowar(ISqlDbResource db, int aSklepId, int aSklepRegulaId, int aSklepTowId, int aZnaczenie,
      boolean autoReleaseResource) throws ESqlDbException {
    // Binds all four key columns, so at most one row is removed; autoReleaseResource is passed
    // straight through to write.
    String sqlcommand = "delete from SklepRegulaTowar"
        + " where SklepId = :dSklepId and SklepRegulaId = :dSklepRegulaId and SklepTowId = :dSklepTowId and Znaczenie = :dZnaczenie";
    ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
    params.add(TSqlDbNamedFactory.createParam("dSklepId", aSklepId));
    params.add(TSqlDbNamedFactory.createParam("dSklepRegulaId", aSklepRegulaId));
    params.add(TSqlDbNamedFactory.createParam("dSklepTowId", aSklepTowId));
    params.add(TSqlDbNamedFactory.createParam("dZnaczenie", aZnaczenie));
    TSqlDbNamedFactory.write(db, sqlcommand, params, "", autoReleaseResource);
  }
  
  // metoda odczytuje towary sklepowe zdefiniowane dla reguł nowej promocji
  public static UdrClosableIterator wczytajReguleTowar(ISqlDbResource db, int aSklepId, int aSklepRegulaId,
      boolean autoReleaseResource) throws ESqlDbException {
    // Same filter as wczytajTowary: every row of one rule in one shop.
    String sqlcommand = "select * from SklepRegulaTowar"
        + " where SklepId = :dSklepId and SklepRegulaId= :dSklepRegulaId";
    ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
    params.add(TSqlDbNamedFactory.createParam("dSklepId", aSklepId));
    params.add(TSqlDbNamedFactory.createParam("dSklepRegulaId", aSklepRegulaId));
    UdrClosableIterator result = TSqlDbNamedFactory.readIteratorWithRowConv(db, sqlcommand, params, null,
        autoReleaseResource);
    return result;
  }  
  
  // nadpisana metoda store przystosowana do struktury tabela
  public void store(boolean afterChange, ISqlDbResource db, boolean autoReleaseResource) throws ESqlDbException {
    try {
      // With afterChange, the row is first looked up by its full key; without it, the record is
      // always inserted.
      if (afterChange) {
        // Built once and used for both the lookup and the update.
        ArrayList params = this.prepareParams(false);
        String search = "select SklepRegulaId from " + tblName
            + " where SklepId = :dSklepId and SklepRegulaId = :dSklepRegulaId and SklepTowId = :dSklepTowId and Znaczenie = :dZnaczenie";
        // Passing false keeps the resource, so the following write can still use it.
        Object oldstruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(db, search, params, null, false);
        if (oldstruct != null) {
          TSqlDbNamedFactory.write(db, this.prepareUpdateSql(true, tblName, idFlds, getdateFlds), params, "", false);
        } else {
          TSqlDbNamedFactory.write(db, this.prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds),
              this.prepareParams(false), "", false);
        }
      } else {
        TSqlDbNamedFactory.write(db, this.prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds),
            this.prepareParams(false), "", false);
      }
      // Reached only after a successful write; a thrown ESqlDbException leaves the change flag
      // set.
      super.clearChangeFlag();
    } finally {
      // Runs on success and on failure; the inner calls never release, so this is the only release
      // point.
      if (autoReleaseResource) {
        db.release();
      }
    }
  }
  
  @Override
  public Object clone() {
    // The constructor registers every column first; copyTo then fills the new element map from
    // this record.
    Pcm72SklepRegulaTowar obj = new Pcm72SklepRegulaTowar();
    super.copyTo(obj.elements);
    return obj;
  }
  
}
