/*
 * Maps rows of the SkladnikDefinicjiKodu table, keyed by DKId and Kolejnosc, to objects whose five
 * column values live in the inherited elements map. Static methods read one row, read every row of
 * one DKId, or delete one row. The instance method store inserts or updates the row. Each of these
 * methods releases the resource in its finally block only when releaseResource is true, so a
 * caller chaining several calls on one resource passes false until the last call.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;

public class Pcm72SkladnikDefinicjiKodu extends SqlDbTable implements Cloneable {

  // Rodzaje skladnikow definicji kodu
  public static final int rsdkKodTowaru = 0;
  public static final int rsdkPomijalneZnaki = 1;
  public static final int rsdkStaleZnaki = 2;
  public static final int rsdkCenaGr = 3;
  public static final int rsdkCenaZl = 4;
  
  /**
   * Shared by all instances and false until sprawdzWersjeBazy has run; no other method here reads
   * it.
   */
  private static boolean locIsExistsTable = false;

  /**
   * Key columns that identify a row, handed to the insert and update SQL builders in store.
   */
  private String[] idFlds = {"DKId", "Kolejnosc"};
  /**
   * Empty, so the SQL builders get no date columns.
   */
  private String[] getdateFlds = {};
  private String tblName = "SkladnikDefinicjiKodu";

  public static boolean isExistsTable() {
    return locIsExistsTable;
  }
  
  public static void sprawdzWersjeBazy(ISqlDbResource sqlDbRes, boolean releaseResource) {
    // The table name is passed as a literal rather than taken from tblName, so a rename must
    // change both places.
    locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("SkladnikDefinicjiKodu", sqlDbRes, releaseResource);
  }
  
  /**
   * Returns null when no row matches; any Throwable is rewrapped as an Exception that keeps the
   * original message and cause.
   */
  public static Pcm72SkladnikDefinicjiKodu wczytajWgIdKolejnosc(ISqlDbResource sqlDbRes, int DKId, int kolejnosc, boolean releaseResource) throws Exception {
    Pcm72SkladnikDefinicjiKodu skladnik = null;
    String sql;
    
    try {
      sql = "select * from SkladnikDefinicjiKodu where DKId = :dDKId and Kolejnosc = :dKolejnosc"; 
      ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dDKId", DKId));
      params.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));
      // Passes false so the resource stays open until the finally block decides whether to release
      // it.
      UdrStruct udrSkladnik = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDbRes, sql, params, null, false);
      if (udrSkladnik != null) { 
        skladnik = new Pcm72SkladnikDefinicjiKodu(udrSkladnik);
      }
    }
    catch (Throwable t){
      throw new Exception(t.getMessage(), t);
    } finally {
      if (releaseResource) {
        sqlDbRes.release();
      }
    }
    return skladnik;
  }
  
  /**
   * Keys are Kolejnosc written as a decimal string, so Kolejnosc 3 becomes "3"; the HashMap does
   * not keep the SQL order, and an empty result gives an empty map.
   */
  public static HashMap<String, Pcm72SkladnikDefinicjiKodu> wczytajDlaDef(ISqlDbResource sqlDbRes, int DKId, boolean releaseResource) throws Exception {
    HashMap<String, Pcm72SkladnikDefinicjiKodu> skladniki = new HashMap<String, Pcm72SkladnikDefinicjiKodu>();
    String sql;
    
    try {
      sql = "select * from SkladnikDefinicjiKodu where DKId = :dDKId order by Kolejnosc";
      ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dDKId", DKId));
      UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(sqlDbRes, sql, params, null, false);
      while (it.next()) {
        Pcm72SkladnikDefinicjiKodu skladnik = new Pcm72SkladnikDefinicjiKodu(it.getCurrentValue());
        skladniki.put(Integer.toString(skladnik.getKolejnosc()), skladnik);
      }
      it.close();
    } catch (Throwable t) {
      throw new Exception(t.getMessage(), t);
    } finally {
      if (releaseResource) {
        sqlDbRes.release();
      }
    }
      
    return skladniki;    
  }

  /**
   * Unlike the readers, it has no finally block of its own; it passes releaseResource straight to
   * write and lets failures surface as ESqlDbException.
   */
  public static void usun(ISqlDbResource sqlDbRes, int DKId, int kolejnosc, boolean releaseResource) throws ESqlDbException {
    String sql = "delete from SkladnikDefinicjiKodu where DKId = :dDKId and Kolejnosc = :dKolejnosc";
    ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
    params.add(TSqlDbNamedFactory.createParam("dDKId", DKId));
    params.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));
    TSqlDbNamedFactory.write(sqlDbRes, sql, params, "", releaseResource);
  }

  /**
   * Starts from an empty TBasicUdrStruct so every instance has the same five entries, whether new
   * or loaded.
   */
  public Pcm72SkladnikDefinicjiKodu() {
    updateStructure(new TBasicUdrStruct());
  }

  public Pcm72SkladnikDefinicjiKodu(UdrStruct udr) {
    updateStructure(udr);
  }

  public void setDKId(Integer DKId) {
    this.setInteger("DKId", DKId);
  }

  public Integer getDKId() {
    return this.getInteger("DKId");
  }
  
  public void setKolejnosc(int kolejnosc) {
    this.setInteger("Kolejnosc", kolejnosc);
  }

  public int getKolejnosc() {
    // Unboxes to int, so it needs Kolejnosc to be set; wczytajDlaDef also relies on this for its
    // map keys.
    return this.getInteger("Kolejnosc");
  }

  public void setRodzaj(Integer rodzaj) {
    this.setInteger("Rodzaj", rodzaj);
  }

  public Integer getRodzaj() {
    return this.getInteger("Rodzaj");
  }
  
  public void setDlugosc(Integer dlugosc) {
    this.setInteger("Dlugosc", dlugosc);
  }

  public Integer getDlugosc() {
    return this.getInteger("Dlugosc");
  }

  public void setTekst(String tekst){
    this.setString("Tekst", tekst);
  }
  
  public String getTekst(){
    return this.getString("Tekst");
  }
  
  /**
   * Rebuilds elements from scratch, copying the five columns from udr, then calls setChangeFlag,
   * so freshly read objects also start flagged.
   */
  private void updateStructure(UdrStruct udr) {
    elements = new HashMap<>();
    putInteger("DKId", udr);
    putInteger("Kolejnosc", udr);
    putInteger("Rodzaj", udr);
    putInteger("Dlugosc", udr);
    putString("Tekst", udr, true);
    super.setChangeFlag();
  }

  /**
   * With tryToUpdate true it first selects by key and updates if the row exists, else inserts;
   * with false it always inserts. Example: for DKId 5 and Kolejnosc 2 already in the table, true
   * gives an update and false gives an insert attempt.
   */
  public void store(boolean tryToUpdate, ISqlDbResource sqlDbRes, boolean releaseResource) throws ESqlDbException {
    boolean doInsert;
    String sql;
    ArrayList<UdrStruct> params = null;
    
    try {
      doInsert = true;
      if (tryToUpdate) {
        // sprawdzamy, czy istnieje rekord, ktory chcemy zaktualizowac
        params = this.prepareParams(false);
        sql = "select DKId from " + this.tblName + " where DKId = :dDKId and Kolejnosc = :dKolejnosc";
        UdrStruct result = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDbRes, sql, params, null, false);
        // jesli istnieje to aktualizujemy
        if (result != null) {
          doInsert = false;
        }
      }
      if (doInsert) {
        // metoda prepareInsertSqlSkipIdentityFields zwraca SQL, ktory ignoruje pola class-auto
        TSqlDbNamedFactory.write(sqlDbRes, this.prepareInsertSqlSkipIdentityFields(this.tblName, this.getdateFlds, this.idFlds),
                                                this.prepareParams(false), "", false);
      }
      else {
        // Reuses the params built for the existence check, which is only possible because this
        // branch needs tryToUpdate true.
        TSqlDbNamedFactory.write(sqlDbRes, this.prepareUpdateSql(true, this.tblName, this.idFlds, this.getdateFlds),
                                                params, "", false);
      }
      // Reached only after a successful write, so a failed store leaves the change flag set.
      this.clearChangeFlag();
    } 
    // Blad lub udalo sie dodac. W kazdym przypadku wychodzac powinnismy zwolnic zasoby
    finally {
      // Runs on success and on error alike.
      if (releaseResource){
        sqlDbRes.release();
      }
    }
  }  
  
  // Obiekt udostepnia mechanizm zwany w skrocie clone.  
  @Override
  public Object clone() {
    // Builds a new instance with the default empty struct and copies this object's elements into
    // it, rather than calling super.clone.
    Pcm72SkladnikDefinicjiKodu clonedObject = null;
    clonedObject = new Pcm72SkladnikDefinicjiKodu();
    super.copyTo(clonedObject.elements);
    return clonedObject;
  }
  

}
