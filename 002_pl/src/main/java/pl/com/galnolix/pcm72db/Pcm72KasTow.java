/*
 * Maps one row of the KasTow table, keyed by KasaId together with KodWyslany, onto a SqlDbTable
 * field map with typed getters and setters. The constructors build that map from an empty or a
 * loaded UdrStruct. store then writes the map back as an insert or an update and clears the change
 * flag. Two static queries read the distinct codes sent for one TowId and test whether the table
 * holds any row at all. TPCMFlagaEksportuTowaru holds the FlagaExp codes that the first query
 * compares against.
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

public class Pcm72KasTow extends SqlDbTable implements Cloneable {

  /**
   * These are the key columns passed to prepareUpdateSql, so an update matches a row on both
   * KasaId and KodWyslany at once.
   */
  private String[] idFlds = new String[] {"KasaId", "KodWyslany"};
  private String tblName = "KasTow";

  public Pcm72KasTow() {
    super();
    updateStructure(new TBasicUdrStruct());
  }

  public Pcm72KasTow(UdrStruct newStruct) {
    super();
    updateStructure(newStruct);
  }

  public void setKasaId(Integer value) {
    super.setInteger("KasaId", value);
  }

  public Integer getKasaId() {
    return super.getInteger("KasaId");
  }

  public void setKodWyslany(String value) {
    super.setString("KodWyslany", value);
  }

  public String getKodWyslany() {
    return super.getString("KodWyslany");
  }

  public void setTowId(Integer value) {
    super.setInteger("TowId", value);
  }

  public Integer getTowId() {
    return super.getInteger("TowId");
  }

  public void setTypTowaru(Integer value) {
    super.setInteger("TypTowaru", value);
  }

  public Integer getTypTowaru() {
    return super.getInteger("TypTowaru");
  }

  public void setDodatkowy(Integer value) {
    super.setInteger("Dodatkowy", value);
  }

  public Integer getDodatkowy() {
    return super.getInteger("Dodatkowy");
  }

  public void setPlu(Integer value) {
    super.setInteger("Plu", value);
  }

  public Integer getPlu() {
    return super.getInteger("Plu");
  }

  public void setDodIndeks(Integer value) {
    super.setInteger("DodIndeks", value);
  }

  public Integer getDodIndeks() {
    return super.getInteger("DodIndeks");
  }

  public void setZmianyCen(Integer value) {
    super.setInteger("ZmianyCen", value);
  }

  public Integer getZmianyCen() {
    return super.getInteger("ZmianyCen");
  }

  public void setZmianyInne(Integer value) {
    super.setInteger("ZmianyInne", value);
  }

  public Integer getZmianyInne() {
    return super.getInteger("ZmianyInne");
  }

  public void setFlagaExp(Integer value) {
    super.setInteger("FlagaExp", value);
  }

  public Integer getFlagaExp() {
    return super.getInteger("FlagaExp");
  }

  /**
   * Replaces the whole field map, then registers every KasTow column with its type, using
   * newStruct as the source of values. The closing setChangeFlag marks even a freshly built or
   * loaded record as changed, until store clears it.
   */
  private void updateStructure(UdrStruct newStruct) {
    elements = new HashMap<>();
    putInteger("KasaId", newStruct);
    putString("KodWyslany", newStruct);
    putInteger("TowId", newStruct);
    putInteger("TypTowaru", newStruct);
    putInteger("Dodatkowy", newStruct);
    putInteger("Plu", newStruct);
    putInteger("DodIndeks", newStruct);
    putInteger("ZmianyCen", newStruct);
    putInteger("ZmianyInne", newStruct);
    putInteger("FlagaExp", newStruct);
    super.setChangeFlag();
  }
  
  /**
   * Returns an iterator yielding one KodWys column per distinct KodWyslany of the given TowId.
   * Rows flagged fextNieaktualny (-1) are skipped. Grouping by KodWyslany and taking its max gives
   * each code exactly once. Rows whose FlagaExp is NULL also drop out, because a SQL comparison
   * with NULL is never true. aAutoClose is handed straight to the factory call.
   */
  public static UdrClosableIterator wczytajKodyWyslaneNaKasy(
    ISqlDbResource dbRes, int aTowarId, boolean aAutoClose) 
    throws ESqlDbException {
    
    String sql = "select max(KodWyslany) as KodWys from KasTow where" +
      " TowId = :dTowId and FlagaExp <> :dFlagaExp" +
      " group by KodWyslany";
      
    ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
    params.add(TSqlDbNamedFactory.createParam("dTowId", aTowarId));
    params.add(TSqlDbNamedFactory.createParam("dFlagaExp",   
      TPCMFlagaEksportuTowaru.fextNieaktualny));
    
    return TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, sql, params,
      null, aAutoClose);
  }
  
  /**
   * Tells whether KasTow holds at least one row. The query is cut to one row with limitSql, and
   * the result is true exactly when a row comes back. aAutoClose goes straight to the read call.
   */
  public static boolean czySaJakiesKodyWyslane(
    ISqlDbResource dbRes, boolean aAutoClose) 
    throws ESqlDbException {
    
    String sql = "select KasaId from KasTow";
    sql = TSqlDbNamedFactory.limitSql(dbRes, 1, sql);
    
    UdrStruct row = TSqlDbNamedFactory.readStructOrNullWithRowConv(
      dbRes, sql, TSqlDbNamedFactory.createEmptyParamList(), null, aAutoClose);
    
    boolean result = row != null;
    
    return result;
  }

  /**
   * Builds a fresh record through the default constructor, then copies this record's field values
   * into its map via copyTo. The copy's change flag is the one that constructor set.
   */
  public Object clone() {
    Pcm72KasTow st = new Pcm72KasTow();
    super.copyTo(st.elements);
    return st;
  }
  
    /**
     * These are the codes stored in FlagaExp. In this code only fextNieaktualny is read, as the
     * value that wczytajKodyWyslaneNaKasy excludes.
     */
    public class TPCMFlagaEksportuTowaru {
        /* odresowanie lub brak flagi (nie unikalne ale przy setach bylo by zle */
        public static final int fextNieaktualny = -1;
        /* brak flagi - zaznaczone do dodania, ale nie zaznaczone do wysylki */
        public static final int fextBrak = 0;
        /* aktualizacja blokująca (zaznaczone do dodania i wysylki) */
        public static final int fextDodanie = 1;
        /* normalna aktualizacja, nieblokująca */
        public static final int fextAktualizacja = 2;
        /* zmiana cen, odpowiednio będzie zaznaczony wysyłana bruttoW lub nettoNew*/
        public static final int fextZmianaCeny = 3;
        /* zaznaczony przez kasjera do wywalenia - częściowy to flaga 1 */
        public static final int fextUsuniecie = 4;
        /* aktualizacja nie powodująca wysyłki cen*/
        public static final int fextAktBezCen = 5;
    }

  /**
   * With checkExists false, this always inserts. With checkExists true, it updates when a matching
   * row is found and inserts otherwise. A null TowId skips the lookup, so such a record is always
   * inserted. The inner factory calls pass false for their own auto-close, so dbRes is released at
   * most once, in the finally block, and only when autoClose is set.
   */
  public void store(boolean checkExists, ISqlDbResource dbRes, boolean autoClose)
    throws ESqlDbException {
    try {
      if (checkExists) {
        ArrayList params = prepareParams(true);
        // Existence is checked by KasaId and KodWyslany, the same keys the update matches on.
        String sql = "select TowId from " + tblName + " where KasaId = :dKasaId and KodWyslany = :dKodWyslany";
        boolean exists = false;
        if (this.getTowId() != null) {
          UdrStruct row = TSqlDbNamedFactory.readStructOrNullWithRowConv(
            dbRes, sql, params, null, false);
          exists = row != null;
        }
        if (exists) {
          sql = prepareUpdateSql(true, tblName, idFlds, new String[]{});
          TSqlDbNamedFactory.write(dbRes, sql, params, "", false);
        } else {
          sql = prepareInsertSql(tblName, new String[]{});
          TSqlDbNamedFactory.write(dbRes, sql, prepareParams(false),
            dbRes.getLastAddedIdSql(), false);
        }
      } else {
        String sql = prepareInsertSql(tblName, new String[]{});
        TSqlDbNamedFactory.write(dbRes, sql, prepareParams(false),
          dbRes.getLastAddedIdSql(), false);
      }
      // This is reached only when the write did not throw, so a failed store leaves the record
      // still marked as changed.
      super.clearChangeFlag();
    } finally {
      if (autoClose) {
        dbRes.release();
      }
    }
  }
}
