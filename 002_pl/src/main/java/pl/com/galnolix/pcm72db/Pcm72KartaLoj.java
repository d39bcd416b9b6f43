/*
 * Maps one row of the KartaLoj table onto a SqlDbTable element map, and adds static lookups and
 * instance writes around it. Each instance keeps its column values in the inherited elements map,
 * which updateStructure rebuilds from a UdrStruct; the typed getters and setters read and write
 * that map by column name. Static methods run named-parameter SQL through TSqlDbNamedFactory and
 * return a KartaId, a row iterator or a new instance. update and store write the current values
 * back and then clear the change flag. Every database method takes a releaseSqlResource flag and,
 * when it is true, releases the resource in a finally block whatever the outcome.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * klasa Odpowiadająca rekordowi tabeli KartaLoj
 *
 */
public class Pcm72KartaLoj extends SqlDbTable implements Cloneable {
	
	/**
	 * Shared by all instances and false until sprawdzWersjeBazy has run; after that it holds the
	 * result of the last existence check for the KartaLoj table.
	 */
	private static boolean locIsExistsTable = false;
	/**
	 * Key column list handed to the update, insert and identity-insert SQL builders; KartaId is
	 * the only key.
	 */
	private String idFlds[] = {"KartaId"};
	private String tblName = "KartaLoj";

	public static boolean isExistsTable() {
		return locIsExistsTable;
	}
	
	/**
	 * Refreshes locIsExistsTable; if the check throws, the flag keeps its previous value and the
	 * exception propagates after the resource is released.
	 */
	public static void sprawdzWersjeBazy(ISqlDbResource sqlResource, boolean releaseSqlResource) {
		try {
			locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("KartaLoj", sqlResource, false);
		} finally {
			if (releaseSqlResource) sqlResource.release();
		}
	}
	
	/**
	 * @return 
	 * return: konwertuje obiej do postaci UdrStruct
	 *
	 */
	public UdrStruct asUdr() {
		return super.toUdr(false);
	}

	/**
	 * Konstruktor
	 */
	public Pcm72KartaLoj() {
		super();
		// Starts from an empty struct, so the element map is built from a struct that holds no
		// field values.
		updateStructure(new TBasicUdrStruct());
	}

	/**
	 * Konstruktor
	 * @param struct
	 */
	public Pcm72KartaLoj(UdrStruct struct) {
		super();
		updateStructure(struct);
	}
	

	public void setKartaId(Integer KartaId) {
		setInteger("KartaId", KartaId);
	}
	public Integer getKartaId() {
		return getInteger("KartaId");
	}
	public void setKontoId(Integer KontoId) {
		setInteger("KontoId", KontoId);
	}
	public Integer getKontoId() {
		return getInteger("KontoId");
	}
	public void setKodKarty(String KodKarty) {
		setString("KodKarty", KodKarty);
	}
	public String getKodKarty() {
		return getString("KodKarty");
	}
	public void setTypKarty(Integer TypKarty) {
		setInteger("TypKarty", TypKarty);
	}
	public Integer getTypKarty() {
		return getInteger("TypKarty");
	}
	public void setWaznaOd(IDateTime WaznaOd) {
		setDateTime("WaznaOd", WaznaOd);
	}
	public IDateTime getWaznaOd() {
		return getDateTime("WaznaOd");
	}
	public void setWaznaDo(IDateTime WaznaDo) {
		setDateTime("WaznaDo", WaznaDo);
	}
	public IDateTime getWaznaDo() {
		return getDateTime("WaznaDo");
	}
	public void setUniewazniono(IDateTime Uniewazniono) {
		setDateTime("Uniewazniono", Uniewazniono);
	}
	public IDateTime getUniewazniono() {
		return getDateTime("Uniewazniono");
	}
	public void setPosiadacz(String Posiadacz) {
		setString("Posiadacz", Posiadacz);
	}
	public String getPosiadacz() {
		return getString("Posiadacz");
	}
	public void setOpis1(String Opis1) {
		setString("Opis1", Opis1);
	}
	public String getOpis1() {
		return getString("Opis1");
	}
	public void setOpis2(String Opis2) {
		setString("Opis2", Opis2);
	}
	public String getOpis2() {
		return getString("Opis2");
	}
	public void setCentrKartaId(Integer CentrKartaId) {
		setInteger("CentrKartaId", CentrKartaId);
	}
	public Integer getCentrKartaId() {
		return getInteger("CentrKartaId");
	}
	

	/**
	 * Procedura aktualizuje struktura elementów klasy
	 * @param struct
	 */
	private void updateStructure(UdrStruct struct) {
		// Replaces the whole element map, so values from an earlier structure are discarded rather
		// than merged.
		elements = new HashMap<String,TableElement>();
	    putInteger("KartaId",struct);
	    putInteger("KontoId",struct);
	    putString("KodKarty",struct);
	    putInteger("TypKarty",struct);
	    putDateTime("WaznaOd",struct,true);
	    putDateTime("WaznaDo",struct,true);
	    putDateTime("Uniewazniono",struct,true);
	    putString("Posiadacz",struct,true);
	    putString("Opis1",struct,true);
	    putString("Opis2",struct,true);
	    putInteger("CentrKartaId",struct,true);
		// Marks the rebuilt object as changed; update and store clear the flag only after their
		// write succeeds.
		super.setChangeFlag();
	}
	
	/**
	 * funkcja wyszukuje kartę po identyfikatorze centralnym
	 * @param sqlResource - zasób połączenia do bazy
	 * @param centrKartaId
	 * @param releaseSqlResource
	 * @return identyfikator karty lub null
	 */
	public static Integer checkByCentrId(ISqlDbResource sqlResource, 
			                             Integer centrKartaId, 
			                             boolean releaseSqlResource) {
		Integer id = null;
		try {
			String sql = "select * from KartaLoj where CentrKartaId = :dCentrKartaId"; 
			ArrayList param = TSqlDbNamedFactory.createEmptyParamList();
			param.add(TSqlDbNamedFactory.createParam("dCentrKartaId", centrKartaId));
			UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlResource, sql, param, null, false);
			// Only the KartaId of the returned row is used; the other columns from select * are
			// discarded.
			if (udr != null)
			  id = UdrFactory.getKeyIdAsInt(udr.getFieldObjectValue("KartaId"));
		} catch (ESqlDbException e) {
			// Read and conversion errors are swallowed here, so a failed query and a missing card
			// both yield null; only the resource release still happens.
			return id;
		} catch (UdrException e) {
			return id;
		} finally {
			if (releaseSqlResource) sqlResource.release();
		}
		return id;
	}
	
	/**
	 * funkcja wyszukuje kartę po kodzie karty
	 * @param sqlResource - zasób połączenia do bazy
	 * @param kodKarty
	 * @param validFrom
	 * @param validTo
	 * @param isActive
	 * @param releaseSqlResource
	 * @return identyfikator karty lub null
	 * @throws Exception - w razie błędu odczytu
	 */
	public static Integer checkByKodKarty(ISqlDbResource sqlResource, 
			String kodKarty, 
			IDateTime validFrom,
			IDateTime validTo,
			boolean isActive, 
			boolean releaseSqlResource) throws Exception {
		Integer id = null;
		try {
			// A missing bound is widened to a fixed far-past or far-future date, so a null
			// validFrom or validTo leaves that side of the period open. Example: a card valid from
			// day 5 to day 20 matches a request for days 15 to 30, because 20 >= 15 and 5 <= 30.
			if (validFrom == null) validFrom = TDateTimeFactory.createDateTime(1900, 1, 1);
			if (validTo == null) validTo = TDateTimeFactory.createDateTime(3000, 12, 31);
			
			// The two validity tests are joined by AND, so a row passes if it ends after validFrom
			// and starts before validTo, i.e. its validity overlaps the requested period.
			String sql1 = "select * from KartaLoj where KodKarty=:dKod and ((WaznaDo is null or WaznaDo >= :dWaznaOd) "
					      + "and (WaznaOd is null or WaznaOd <= :dWaznaDo))";
			String sql2 = null;
			// With isActive the overlap filter is kept and revoked cards (Uniewazniono set) are
			// excluded; without it the query is rebuilt from scratch and matches on KodKarty
			// alone, with no date filter.
			if (isActive) {
				sql2 = sql1.concat(" and Uniewazniono is null");	
			} else {
				sql2 = "select * from KartaLoj where KodKarty=:dKod";
			}
			// Descending KartaId puts the matching card with the highest KartaId first.
			String sql = sql2.concat(" order by KartaId desc");	
			ArrayList param = TSqlDbNamedFactory.createEmptyParamList();
			param.add(TSqlDbNamedFactory.createParam("dKod",kodKarty));
			param.add(TSqlDbNamedFactory.createParam("dWaznaOd",validFrom));
			param.add(TSqlDbNamedFactory.createParam("dWaznaDo",validTo));		

			UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlResource, sql, param, null, false);
			if (udr != null)
			  id = UdrFactory.getKeyIdAsInt(udr.getFieldObjectValue("KartaId"));
		} catch (Throwable e) {
			// Any failure, including runtime errors, is rethrown as a checked Exception that keeps
			// the original message and cause.
			throw new Exception(e.getMessage(),e);
		} finally {
			if (releaseSqlResource) sqlResource.release();
		}
		return id;
	}
	
	/**
	 * funkcja wyszukuje kartę po kodzie karty i koncie
	 * @param sqlResource - zasób połączenia do bazy
	 * @param kontoId
	 * @param kodKarty
	 * @param validFrom
	 * @param validTo
	 * @param isActive
	 * @param releaseSqlResource
	 * @return identyfikator karty lub null
	 * @throws Exception - w razie błędu odczytu
	 */
	public static Integer checkByKodKartyKontoId(ISqlDbResource sqlResource,  
			Integer kontoId,
			String kodKarty, 
			IDateTime validFrom,
			IDateTime validTo,
			boolean isActive, 
			boolean releaseSqlResource) throws Exception {
		Integer id = null;
		try {
			if (validFrom == null) validFrom = TDateTimeFactory.createDateTime(1900, 1, 1);
			if (validTo == null) validTo = TDateTimeFactory.createDateTime(3000, 12, 31);
			
			String sql1 = "select * from KartaLoj where KodKarty=:dKod and ((WaznaDo is null or WaznaDo >= :dWaznaOd) "
					      + "and (WaznaOd is null or WaznaOd <= :dWaznaDo))";
			String sql2 = null;
			String sql3 = null;
			if (isActive) {
				// Same validity filter as checkByKodKarty. Here the account filter is
				// appended after it, so it applies in both branches.
				sql2 = sql1.concat(" and Uniewazniono is null");	
			} else {
				sql2 = "select * from KartaLoj where KodKarty=:dKod";
			}
			// The account filter is appended only for a non-null kontoId, and its parameter is
			// bound under the same condition further down; with a null kontoId the lookup spans
			// all accounts.
			if (kontoId != null) {
				sql3 = sql2.concat(" and KontoId=:dKontoId ");
			} else
			  sql3 = sql2;
			String sql = sql3.concat(" order by KartaId desc");	
			ArrayList param = TSqlDbNamedFactory.createEmptyParamList();
			param.add(TSqlDbNamedFactory.createParam("dKod",kodKarty));
			param.add(TSqlDbNamedFactory.createParam("dWaznaOd",validFrom));
			param.add(TSqlDbNamedFactory.createParam("dWaznaDo",validTo));		
			if (kontoId != null) {
				param.add(TSqlDbNamedFactory.createParam("dKontoId",kontoId));
			}

			UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlResource, sql, param, null, false);
			if (udr != null)
			  id = UdrFactory.getKeyIdAsInt(udr.getFieldObjectValue("KartaId"));
		} catch (Throwable e) {
			throw new Exception(e.getMessage(),e);
		} finally {
			if (releaseSqlResource) sqlResource.release();
		}
		return id;
	}
	
	/**
	 * funkcja sprawdza czy karta jest ważna
	 * @param udr - karta
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public static boolean czyKartaWazna(UdrStruct udr, IDateTime data) throws Exception {
		try {
			// A revoked card is invalid whatever its dates, so this check comes before any date
			// handling.
			if (udr.getFieldObjectValue("Uniewazniono") != null) return false;
			IDateTime wazna_od = null;
			if (udr.getFieldObjectValue("WaznaOd") != null)
				wazna_od = TDateTimeFactory.createDateTime(udr.getFieldDateValue("WaznaOd"));
			IDateTime wazna_do = null;
			if (udr.getFieldObjectValue("WaznaDo") != null) 
				wazna_do = TDateTimeFactory.createDateTime(udr.getFieldDateValue("WaznaDo"));
			// Missing bounds become the same fixed far-past and far-future dates used in the
			// lookups, so an open-ended card is limited only on the side that is set.
			if (wazna_od == null) wazna_od = TDateTimeFactory.createDateTime(1900, 1, 1);
			if (wazna_do == null) wazna_do = TDateTimeFactory.createDateTime(3000, 12, 31);
			// Both comparisons are strict, so a date equal to WaznaOd or WaznaDo counts as
			// invalid. Example: with WaznaOd at day 5 and WaznaDo at day 20, day 5 and day 20
			// return false and day 6 returns true.
			if (data.compareTo(wazna_od) <= 0) return false;
			if (data.compareTo(wazna_do) >= 0) return false;
		} catch (Throwable e) {
			throw new Exception(e.getMessage(),e);
		}
		return true;
	}
	
	/**
	 * Procedura wczytuje wszystkie karty z danym konto Id
	 * @param sqlResource
	 * @param kontoId
	 * @param releaseSqlResource
	 * @return iterator na liście kart
	 */
	public static UdrClosableIterator wczytajKartyWgKontaId(ISqlDbResource sqlResource, 
			                                             Integer kontoId,
			                                             boolean releaseSqlResource) {
		// Stays null if the query fails, because ESqlDbException is swallowed; callers must check
		// for null before iterating.
		UdrClosableIterator udr = null;
		try {
			String sql = "select * from KartaLoj where KontoId = :dKontoId"; 
			ArrayList param = TSqlDbNamedFactory.createEmptyParamList();
			param.add(TSqlDbNamedFactory.createParam("dKontoId", kontoId));
	  	    udr = TSqlDbNamedFactory.readIteratorWithRowConv(sqlResource, sql, param, null, 
	  	    		                                         false);
		} catch (ESqlDbException e) {
			return udr;
		} finally {
			if (releaseSqlResource) sqlResource.release();
		}
		return udr;
	}
	
	/**
	 * Procedura aktualizuje dane karty
	 * @param sqlResource
	 * @param releaseSqlResource
	 * @throws ESqlDbException
	 */
	public void update(ISqlDbResource sqlResource, boolean releaseSqlResource)
    throws ESqlDbException {
    try {
    // No existence check is made here, unlike store with checkExists; the row is addressed through
    // the idFlds key list.
    ArrayList param = prepareParams(true);
    String sSql = prepareUpdateSql(true, tblName, idFlds, new String[]{});
    TSqlDbNamedFactory.write(sqlResource, sSql, param, "", false);
    // Runs only after write returns; a thrown ESqlDbException leaves the change flag set and
    // reaches the caller after the finally block.
    clearChangeFlag();
    } finally {
      if (releaseSqlResource) sqlResource.release();
      
    }
  }
	
	/**
	 * Procedura zapisuje lub aktualizuje dane karty
	 * @param checkExists
	 * @param sqlResource
	 * @param releaseSqlResource
	 * @throws ESqlDbException
	 */
	public void store(boolean checkExists, ISqlDbResource sqlResource, boolean releaseSqlResource) 
	throws ESqlDbException{
		try {
		if (checkExists) {
		    ArrayList param = prepareParams(true);
		    boolean dok_istnieje = false;
		    // The select reuses the parameter list built above, which the update branch also uses.
		    String sql = "select KartaId from "+tblName+" where KartaId = :dKartaId";
		    // With no KartaId there is nothing to look up, so the object is treated as new and
		    // inserted.
		    if (getKartaId() != null) {
		    	UdrStruct x = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlResource, sql, param, null, false);
		    	if (x != null) 
		    		dok_istnieje = true;
		    }
		    if (dok_istnieje) { // aktualizuj
		      sql = prepareUpdateSql(true, tblName, idFlds, new String[]{});
		      TSqlDbNamedFactory.write(sqlResource, sql, param, "", false);
		    } else { // wstaw nowy
		    	String sIdentityInsert = "";
		    	// On MS SQL Server the insert is prefixed with an identity-insert statement built
		    	// from idFlds; other engines get the plain insert.
		    	if (sqlResource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
		    	  sIdentityInsert = prepareIdentityInsert(tblName, idFlds, true);
				sql = sIdentityInsert+
				  prepareInsertSqlSkipIdentityFields(tblName, new String[]{}, idFlds);
			    // getLastAddedIdSql asks the write for the generated key, and -1 means none came
			    // back. The id is stored only when KartaId was empty, so an explicitly set KartaId
			    // is never overwritten.
			    int outId = TSqlDbNamedFactory.write(sqlResource, sql, prepareParams(false), sqlResource.getLastAddedIdSql(), false);
		    	if (outId != -1 && getKartaId() == null)
			      setKartaId(outId);          	
		    }
		} else { // wstaw nowy
	    	// Without checkExists this is the same insert path as above, with no lookup first.
	    	String sIdentityInsert = "";
	    	if (sqlResource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
	    	  sIdentityInsert = prepareIdentityInsert(tblName, idFlds, true);
			String sql = sIdentityInsert+
		      prepareInsertSqlSkipIdentityFields(tblName, new String[]{}, idFlds);
		    int outId = TSqlDbNamedFactory.write(sqlResource, sql, prepareParams(false), sqlResource.getLastAddedIdSql(), false);
	    	if (outId != -1 && getKartaId() == null)
		      setKartaId(outId);          	
		}
		clearChangeFlag();
		} finally {
			if (releaseSqlResource) sqlResource.release();
		}
	}
	
	/**
	 * Procedura wczytuje kartę o podanym identyfikatorze z bazy
	 * @param sqlResource
	 * @param kartaId
	 * @param releaseSqlResource
	 * @return karta lub null
	 * @throws Exception
	 */
	public static Pcm72KartaLoj wczytajWgId(ISqlDbResource sqlResource, 
			                               int kartaId,
			                               boolean releaseSqlResource) throws Exception {
		try {
			// Returns null when no row matches; a found row is wrapped in a new instance through
			// the UdrStruct constructor.
			String sql = "select * from KartaLoj where kartaId = :dKartaId"; 
			ArrayList param = TSqlDbNamedFactory.createEmptyParamList();
			param.add(TSqlDbNamedFactory.createParam("dKartaId", kartaId));
			UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlResource, sql, param, null, false);
			if (udr == null) return null;
			Pcm72KartaLoj wynik;
			wynik = new Pcm72KartaLoj(udr);
			return wynik;
		} catch (ESqlDbException e) {
			throw new Exception(e.getMessage(),e);
		} finally {
			if (releaseSqlResource) sqlResource.release();
		}
	}
	
	/**
	 * funkcja obcina wiodace zera z numeru karty
	 * @param kod
	 * @return
	 */
	public static String clearLeadingZeros(String kod) {
		try {
			// Parsing as BigInteger and printing back removes leading zeros for numbers of any
			// length, e.g. 000123 becomes 123 and 0000 becomes 0; a code that is not a valid
			// integer, such as one containing letters, is returned unchanged.
			BigInteger bi = new BigInteger(kod);
			kod = bi.toString();
		} catch (NumberFormatException e) {}
		return kod;
	}

	/**
	 * @brief
	 * Tworzy kopie obiektu.
	 *
	 * @return
	 * Kopia obiektu
	 */
	public Object clone() {
		// A fresh instance supplies an element map with every column, which copyTo then fills from
		// this object.
		Pcm72KartaLoj copy = new Pcm72KartaLoj();
		super.copyTo(copy.elements);

		return copy;
	}
}
