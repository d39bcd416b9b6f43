/*
 * Maps one row of the SklepRozPrtMag table onto a SqlDbTable element map. The key has six columns:
 * shop, shop product, PMId, Znaczenie, shop document and Kolejnosc; the row also holds a decimal
 * IloscPrt and a date Dzien. Both constructors build the map through updateStructure. store writes
 * it back, first looking up an existing row by its full key when afterChange is set and PMId is
 * known. Static helpers read the rows for one product and PMId, delete one row by its full key, or
 * delete every row tied to one document position.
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
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * <pre>
 * {@code
 * 
 * 
 * <field name="SklepId" type="integer" required="true" key="true"></field>
 * <field name="SklepTowId" type="integer" required="true" key="true"> </field>
 * <field name="PMId" type="integer" required="true" key="true"> </field>
 * <field name="Znaczenie" type="integer" required="true" key="true"> </field>
 * <field name="SklepDokId" type="integer" required="true" key="true"></field>
 * <field name="Kolejnosc" type="integer" required="true" key="true"></field>
 * <field name="IloscPrt" type="decimal"> </field>
 * <field name="Dzien" type="date"> </field>
 * }
 * </pre>
 * 
 */
@SuppressWarnings("unchecked")
public class Pcm72SklepRozPrtMag extends SqlDbTable implements Cloneable {

  /**
   * Shared by all instances; stays false until sprawdzWersjeBazy runs.
   */
  private static boolean locIsExistsTable = false;

  public static boolean isExistsTable() {
    return locIsExistsTable;
  }

  public static void sprawdzWersjeBazy(ISqlDbResource db, boolean autoReleaseResource) {
    locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("SklepRozPrtMag", db, autoReleaseResource);
  }

  public static UdrClosableIterator wczytajRozliczenia(ISqlDbResource db, int aSklepId, int aSklepTowId, int aPMId,
      boolean autoReleaseResource) throws ESqlDbException {
    // Filters on only three of the six key columns, so one call can yield several rows that differ
    // in Znaczenie, SklepDokId or Kolejnosc.
    String sqlcommand = "select * from SklepRozPrtMag"
        + " where SklepId = :dSklepId and SklepTowId = :dSklepTowId and PMId = :dPMId";
    ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
    params.add(TSqlDbNamedFactory.createParam("dSklepId", aSklepId));
    params.add(TSqlDbNamedFactory.createParam("dSklepTowId", aSklepTowId));
    params.add(TSqlDbNamedFactory.createParam("dPMId", aPMId));
    UdrClosableIterator result = TSqlDbNamedFactory.readIteratorWithRowConv(db, sqlcommand, params, null,
        autoReleaseResource);
    return result;
  }

  public static void usunPozycje(ISqlDbResource db, int aSklepId, int aSklepTowId, int aPMId, int aZnaczenie, int aSklepDokId, int aKolejnosc,
      boolean autoReleaseResource) throws ESqlDbException {
    // All six key columns are bound, so at most one row is removed.
    String command = "delete from SklepRozPrtMag" 
        + " where SklepId = :dSklepId and SklepTowId = :dSklepTowId and PMId = :dPMId and Znaczenie = :dZnaczenie"
        + " and SklepDokId = :dSklepDokId and Kolejnosc = :dKolejnosc";
    ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
    params.add(TSqlDbNamedFactory.createParam("dSklepId", aSklepId));
    params.add(TSqlDbNamedFactory.createParam("dSklepTowId", aSklepTowId));
    params.add(TSqlDbNamedFactory.createParam("dPMId", aPMId));
    params.add(TSqlDbNamedFactory.createParam("dZnaczenie", aZnaczenie));
    params.add(TSqlDbNamedFactory.createParam("dSklepDokId", aSklepDokId));
    params.add(TSqlDbNamedFactory.createParam("dKolejnosc", aKolejnosc));
    TSqlDbNamedFactory.write(db, command, params, "", autoReleaseResource);
  }
  
  public static void usunPozycjeDlaPozDok(ISqlDbResource db, int aSklepId, int aSklepDokId, int aKolejnosc,
      boolean autoReleaseResource) throws ESqlDbException {
    // Product, PMId and Znaczenie are left out, so every row for that document position goes. For
    // example, shop 1, document 500, position 3 removes all such rows, whatever product they refer
    // to.
    String command = "delete from SklepRozPrtMag" 
        + " where SklepId = :dSklepId and SklepDokId = :dSklepDokId and Kolejnosc = :dKolejnosc";
    ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
    params.add(TSqlDbNamedFactory.createParam("dSklepId", aSklepId));
    params.add(TSqlDbNamedFactory.createParam("dSklepDokId", aSklepDokId));
    params.add(TSqlDbNamedFactory.createParam("dKolejnosc", aKolejnosc));
    TSqlDbNamedFactory.write(db, command, params, "", autoReleaseResource);
  }  
  
  /**
   * The same six columns as the lookup in store and the delete in usunPozycje; given to the update
   * and insert builders as the key.
   */
  private String[] idFlds = { "SklepId", "SklepTowId", "PMId", "Znaczenie", "SklepDokId", "Kolejnosc" };
  /**
   * Empty, so no column is passed in the date-field slot.
   */
  private String[] getDateFlds = new String[0];
  private String tblName = "SklepRozPrtMag";
  
  public Pcm72SklepRozPrtMag() {
    updateStructure(new TBasicUdrStruct());
  }

  public Pcm72SklepRozPrtMag(final UdrStruct struct) {
    updateStructure(struct);
  }  
  
  public void setSklepId(Integer value) {
    setInteger("SklepId", value);
  }

  public Integer getSklepId() {
    return getInteger("SklepId");
  }

  public void setSklepTowId(Integer value) {
    setInteger("SklepTowId", value);
  }

  public Integer getSklepTowId() {
    return getInteger("SklepTowId");
  }

  public void setPMId(Integer value) {
    setInteger("PMId", value);
  }

  public Integer getPMId() {
    return getInteger("PMId");
  }

  public void setZnaczenie(Integer value) {
    setInteger("Znaczenie", value);
  }

  public Integer getZnaczenie() {
    return getInteger("Znaczenie");
  }

  public void setSklepDokId(Integer value) {
    setInteger("SklepDokId", value);
  }

  public Integer getSklepDokId() {
    return getInteger("SklepDokId");
  }

  public void setKolejnosc(Integer value) {
    setInteger("Kolejnosc", value);
  }

  public Integer getKolejnosc() {
    return getInteger("Kolejnosc");
  }

  public INumber getIloscPrt() {
    return getDecimal("IloscPrt");
  }

  public void setIloscPrt(final INumber value) {
    setDecimal("IloscPrt", value);
  }

  public void setDzien(final IDateTime value) {
    // Written with setDate and registered with putDate, so Dzien is handled as a date column
    // rather than a date-time.
    setDate("Dzien", value);
  }

  public IDateTime getDzien() {
    return getDate("Dzien");
  }
  
  private void updateStructure(UdrStruct struct) {
    // Drops any earlier element map before the eight columns are registered from struct.
    elements = new HashMap<String, TableElement>();
    putInteger("SklepId", struct);
    putInteger("SklepTowId", struct);
    putInteger("PMId", struct);
    putInteger("Znaczenie", struct);
    putInteger("SklepDokId", struct);
    putInteger("Kolejnosc", struct);
    putDecimal("IloscPrt", struct);
    putDate("Dzien", struct);
    // Marks a freshly built record as changed until a successful store clears the flag.
    super.setChangeFlag();
  }

  // nadpisana metoda store przystosowana do struktury tabela
  public void store(boolean afterChange, ISqlDbResource db, boolean autoReleaseResource) throws ESqlDbException {
    try {
      if (afterChange) {
        // One list from prepareParams(true) serves both the lookup and the update.
        ArrayList params = this.prepareParams(true);
        String search = "select PMId from " + tblName
            + " where PMId = :dPMId and SklepId = :dSklepId and SklepTowId = :dSklepTowId and Znaczenie = :dZnaczenie"
            + " and SklepDokId = :dSklepDokId and Kolejnosc = :dKolejnosc";
        Object oldstruct = null;
        // A null PMId skips the lookup, so such a record always goes to the insert branch.
        if(this.getPMId()!=null) oldstruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(db, search, params, null, false);
        if (oldstruct != null) {
          // A row with the same full key exists, so it is updated using the shared list.
          TSqlDbNamedFactory.write(db, this.prepareUpdateSql(true, tblName, idFlds, getDateFlds), params, "", false);
        } else {
          // No matching row, so the record is inserted with a separately built list from
          // prepareParams(false).
          TSqlDbNamedFactory.write(db, this.prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds),
              this.prepareParams(false), "", false);
        }
      } else {
        // Without afterChange, no lookup is done and the record is inserted directly.
        TSqlDbNamedFactory.write(db, this.prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds),
            this.prepareParams(false), "", false);
      }
      // Skipped when a write throws, so the change flag stays set after a failure.
      super.clearChangeFlag();
    } finally {
      // The inner calls pass false, so the resource is released only here, at most once, on
      // success or failure.
      if (autoReleaseResource) {
        db.release();
      }
    }
  }

  @Override
  public Object clone() {
    // The constructor registers every column; copyTo then fills the new map from this record.
    Pcm72SklepRozPrtMag obj = new Pcm72SklepRozPrtMag();
    super.copyTo(obj.elements);
    return obj;
  }

}
