/*
 * Maps one row of the KasTow table, keyed by KasaId and KodWyslany, onto the field map inherited
 * from SqlDbTable, with typed getters and setters for its ten columns. Both constructors build
 * that map through updateStructure. clone builds an empty instance and then copies the map into
 * it. The two static queries read the codes already sent for a product and test whether the table
 * holds any row. store writes the current object and releases the database resource itself when
 * asked to.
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
     * Key columns passed to prepareUpdateSql in store; the existence query in store names the same
     * two columns directly in its SQL text.
     */
    private String[] idFlds = {"KasaId", "KodWyslany"};    
	private String tblName = "KasTow";    

	public Pcm72KasTow(){
		updateStructure(new TBasicUdrStruct());
	}
	
	public Pcm72KasTow(UdrStruct struct){
		updateStructure(struct);
	}

  public void setKasaId(Integer value) { setInteger("KasaId", value);  }
  public  Integer getKasaId() { return getInteger("KasaId");  }
  
  public void setKodWyslany(String value) { setString("KodWyslany", value);  }
  public  String getKodWyslany() { return getString("KodWyslany");  }
  
  public void setTowId(Integer value) { setInteger("TowId", value);  }
  public  Integer getTowId() { return getInteger("TowId");  }
  
  public void setTypTowaru(Integer value) { setInteger("TypTowaru", value);  }
  public  Integer getTypTowaru() { return getInteger("TypTowaru");  }
  
  public void setDodatkowy(Integer value) { setInteger("Dodatkowy", value);  }
  public  Integer getDodatkowy() { return getInteger("Dodatkowy");  }
  
  public void setPlu(Integer value) { setInteger("Plu", value);  }
  public  Integer getPlu() { return getInteger("Plu");  }
  
  public void setDodIndeks(Integer value) { setInteger("DodIndeks", value);  }
  public  Integer getDodIndeks() { return getInteger("DodIndeks");  }
  
  public void setZmianyCen(Integer value) { setInteger("ZmianyCen", value);  }
  public  Integer getZmianyCen() { return getInteger("ZmianyCen");  }
  
  public void setZmianyInne(Integer value) { setInteger("ZmianyInne", value);  }
  public  Integer getZmianyInne() { return getInteger("ZmianyInne");  }
  
  public void setFlagaExp(Integer value) { setInteger("FlagaExp", value);  }
  public  Integer getFlagaExp() { return getInteger("FlagaExp");  }
  
	/**
	 * Values stored in FlagaExp. They are compile-time constants, so they can be read without an
	 * enclosing instance, which lets the static query below pass fextNieaktualny (-1).
	 */
	public class TPCMFlagaEksportuTowaru {
		public static final int fextNieaktualny = -1;
		public static final int fextBrak = 0;
		public static final int fextDodanie = 1;
		public static final int fextAktualizacja = 2;
		public static final int fextZmianaCeny = 3;
		public static final int fextUsuniecie = 4;
		public static final int fextAktBezCen = 5;
	}
  
  
	/**
	 * Replaces the field map with a fresh one and registers the ten columns from struct in a fixed
	 * order. It then sets the change flag, so a new object counts as changed until store clears
	 * the flag.
	 */
	private void updateStructure(UdrStruct struct){
    this.elements = new HashMap();
    putInteger("KasaId", struct);
    putString("KodWyslany", struct);
    putInteger("TowId", struct);
    putInteger("TypTowaru", struct);
    putInteger("Dodatkowy", struct);
    putInteger("Plu", struct);
    putInteger("DodIndeks", struct);
    putInteger("ZmianyCen", struct);
    putInteger("ZmianyInne", struct);
    putInteger("FlagaExp", struct);
		super.setChangeFlag();
	}
	
  public static UdrClosableIterator wczytajKodyWyslaneNaKasy(ISqlDbResource dbres, int towId, boolean releaseResource) 
  	throws ESqlDbException {
  	
	  // Na kasach wyslany byl towar o kodzie (kodach) ...
	  String sql = "select max(KodWyslany) as KodWyslany from KasTow where TowId = :dTowId and FlagaExp <> :dFlagaExp group by KodWyslany";
	  // Grouping by KodWyslany yields one row per distinct code for the product. Rows whose
	  // FlagaExp is -1 are left out, and by SQL rules so are rows whose FlagaExp is NULL, because
	  // the <> test is not true for them.
	  ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
	  params.add(TSqlDbNamedFactory.createParam("dTowId", towId));
	  params.add(TSqlDbNamedFactory.createParam("dFlagaExp", TPCMFlagaEksportuTowaru.fextNieaktualny));
	  // No row converter is passed, and releaseResource goes straight to the factory; the caller
	  // receives a closable iterator over the codes.
	  return TSqlDbNamedFactory.readIteratorWithRowConv(dbres, sql, params, null,
		  releaseResource);
  }
  
  public static boolean czySaJakiesKodyWyslane(ISqlDbResource dbres, boolean releaseResource) 
  	throws ESqlDbException {
  	
	  // Czy na kasy wyslano jakiekolwiek kody
	  String sql = "select top 1 KasaId from KasTow";
	  ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
	  // Only the presence of a row matters: the KasaId read is discarded, and the result is true
	  // exactly when the table holds at least one row.
	  Object obj = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbres, sql, params, null,
		  releaseResource);
	  if (obj != null) return true;
	  return false;
  }
  
  public Object clone() {
	  // The no-argument constructor builds the column map first, and copyTo then fills the new
	  // object's map from this one.
	  Pcm72KasTow obj = new Pcm72KasTow();
	  super.copyTo(obj.elements);
	  return obj;
  }
	
	
	/**
	 * The existence check and the update both key on idFlds (KasaId,
	 * KodWyslany). Inner calls pass false so the resource is released only once, in finally. The
	 * change flag is cleared only when the write did not throw.
	 */
	public void store(boolean checkFirstIfKeyExists, ISqlDbResource dbres, boolean releaseResource) 
		throws ESqlDbException {
		  
		try {
			// The lookup runs only when TowId is set. With TowId null, recordExists stays false
			// and the insert branch runs, even if a row with the same KasaId and KodWyslany is
			// present.
			if (checkFirstIfKeyExists) {
				ArrayList params = prepareParams(true);
				// Sprawdzam, czy juz istnieje
				String sql = "select TowId from " + tblName + " where KasaId = :dKasaId and KodWyslany = :dKodWyslany";
			  boolean recordExists = false;
			  if (getTowId() != null && TSqlDbNamedFactory.readStructOrNullWithRowConv(dbres, sql, params, null, false) != null) {
			  	recordExists = true;
			  }
				if (recordExists) {
					// The same params list that fed the lookup is bound to the update.
					sql = prepareUpdateSql(true, tblName, idFlds, new String[]{});
					TSqlDbNamedFactory.write(dbres, sql, params, "", false);
				} else {
					sql = "" + prepareInsertSql(tblName, new String[]{});
					// Unlike the update, the insert takes its params from prepareParams(false).
					// The value returned by write is not used here, so nothing is copied back into
					// the object.
					TSqlDbNamedFactory.write(dbres, sql, prepareParams(false), dbres.getLastAddedIdSql(), false);
				}
			} else {
				// Zapisuje tworzac nowy klucz
				String sql = "" + prepareInsertSql(tblName, new String[]{});
				TSqlDbNamedFactory.write(dbres, sql, prepareParams(false), dbres.getLastAddedIdSql(), false);
			}		
			super.clearChangeFlag();
		} finally {
			if (releaseResource)
				dbres.release();
		}
  }
}
