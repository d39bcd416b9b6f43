/*
 * Maps rows of the KasPar table, name/value parameters keyed by KasaId and ParNazwa, onto a
 * SqlDbTable element map. Instances are built empty, from explicit values or from a UdrStruct, and
 * their three columns are read and written through typed accessors over the inherited elements
 * map. store and update write an instance back. Static methods read one parameter, delete one, or
 * read every parameter whose name starts with STAN_KASY, either as a list or as a map keyed by
 * name. Each database method releases the resource in a finally block when releaseSqlResource is
 * true.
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

/**
 * klasa Odpowiadająca rekordowi tabeli KasPar
 *
 */
public class Pcm72KasPar  extends SqlDbTable implements Cloneable {		
	
	public static final String TransmisjaStop ="K17_TRANSMISJA_STOP";
	public static final String Pos7_NumerUnikatowyEcr ="Pos7_NumerUnikatowyEcr";
	public static final String Pos7_RejestracjaWChmurze ="Pos7_RejestracjaWChmurze";
	public static final String Pos7_NumerWersji ="Pos7_NumerWersji";
	public static final String NoviCloud_MapaNazwStawekVat = "NoviCloud_MapaNazwStawekVat";
	public static final String Pos7_OstatniaPrawidlowaKomunikacja = "Pos7_OstatniaPrawidlowaKomunikacja";
	public static final String Pos7_OstatniBladKomunikacji = "Pos7_OstatniBladKomunikacji";
	public static final String Pos7_OstatniaKomunikacjaStart = "Pos7_OstatniaKomunikacjaStart";
	public static final String Pos7_TypAplikacji = "Pos7_TypAplikacji";
	
	/**
	 * Composite key: a row is identified by KasaId and ParNazwa together, the same pair that the
	 * lookups in store, usun and wczytaj filter on.
	 */
	private String idFlds[] = {"KasaId", "ParNazwa"};
	/**
	 * Always empty; passed to the update and insert SQL builders in the argument slot where
	 * Pcm72KartaLoj passes an inline empty array.
	 */
	private String getdatetabn[] = {};
	private String tblName = "KasPar";
	

	/**
	 * Konstruktor
	 */
	public Pcm72KasPar() {
		super();
		updateStructure(new TBasicUdrStruct());
	}
	

	/**
	 * Konstruktor
	 */
	public Pcm72KasPar(String parNazwa, String parWartosc) {
		// KasaId stays unset here, so store with checkExists skips the lookup and inserts.
		super();
		updateStructure(new TBasicUdrStruct());
		setParNazwa(parNazwa);
		setParWartosc(parWartosc);
	}
	
	/**
	 * Konstruktor
	 * @param kasaId
	 * @param parNazwa
	 * @param parWartosc
	 */
	public Pcm72KasPar(int kasaId, String parNazwa, String parWartosc) {
		super();
		updateStructure(new TBasicUdrStruct());
		setKasaId(kasaId);
		setParNazwa(parNazwa);
		setParWartosc(parWartosc);
	}
	
	
	/**
	 * Konstruktor
	 * @param struct
	 */
	public Pcm72KasPar(UdrStruct struct) {
		super();
		updateStructure(struct);
	}
	

	public void setKasaId(Integer KasaId) {
		setInteger("KasaId", KasaId);
	}
	public Integer getKasaId() {
		return getInteger("KasaId");
	}
	public void setParNazwa(String ParNazwa) {
		setString("ParNazwa", ParNazwa);
	}
	public String getParNazwa() {
		return getString("ParNazwa");
	}
	public void setParWartosc(String ParWartosc) {
		setString("ParWartosc", ParWartosc);
	}
	public String getParWartosc() {
		return getString("ParWartosc");
	}


	/**
	 * Procedura aktualizuje struktura elementów klasy
	 * @param struct
	 */
	private void updateStructure(UdrStruct struct) {
		// Rebuilds the element map and drops any earlier values; all three columns are taken from
		// the given struct.
		elements = new HashMap<String,TableElement>();
	    putInteger("KasaId",struct);
	    putString("ParNazwa",struct);
	    putString("ParWartosc",struct);
	}
	
	
	/**
	 * Procedura zapisuje lub aktualizuje parametr w bazie
	 * @param checkExists
	 * @param sqlResource
	 * @param releaseSqlResource
	 * @throws ESqlDbException
	 */
	public void store(boolean checkExists, ISqlDbResource sqlResource, boolean releaseSqlResource) 
	throws ESqlDbException{
		try {
		if (checkExists) {
		    // One parameter list serves both the existence select and the update, while the insert
		    // branch builds a fresh list.
		    ArrayList param = prepareParams(false);
		    boolean dok_istnieje = false;
		    String sql = "select KasaId from "+tblName+" where KasaId = :dKasaId and ParNazwa = :dParNazwa";
		    // The existence check needs a KasaId; with none, the row is always inserted.
		    if (getKasaId() != null) {
		    	UdrStruct x = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlResource, sql, param, null, false);
		    	if (x != null) 
		    		dok_istnieje = true;
		    }
		    if (dok_istnieje) { // aktualizuj
		      sql = prepareUpdateSql(false, tblName, idFlds, getdatetabn);
		      TSqlDbNamedFactory.write(sqlResource, sql, param, "", false);
		    } else { // wstaw nowy
				sql = prepareInsertSqlSkipIdentityFields(tblName, getdatetabn, idFlds);
		        TSqlDbNamedFactory.write(sqlResource, sql, prepareParams(false), "", false);
		    }
		} else { // wstaw nowy
			 String sql = prepareInsertSqlSkipIdentityFields(tblName, getdatetabn, idFlds);
		      TSqlDbNamedFactory.write(sqlResource, sql, prepareParams(false), "", false);
		}
		// Reached only if the write succeeded; on failure the flag stays set and the exception
		// propagates after the release.
		clearChangeFlag();
		} finally {
			if (releaseSqlResource) sqlResource.release();
		}
	}
	
	/**
	 * Procedura aktualizuje dane parametru w bazie
	 * @param sqlResource
	 * @param releaseSqlResource
	 * @throws ESqlDbException
	 */
	public void update(ISqlDbResource sqlResource, boolean releaseSqlResource)
    throws ESqlDbException {
    try {
    ArrayList param = prepareParams(false);
    // Writes without checking that the KasaId and ParNazwa row exists, unlike store with
    // checkExists.
    String sSql = prepareUpdateSql(true, tblName, idFlds, getdatetabn);
    TSqlDbNamedFactory.write(sqlResource, sSql, param, "", false);
    clearChangeFlag();
    } finally {
      if (releaseSqlResource) sqlResource.release();
      
    }
  }

	
	/**
	 * @brief
	 * Tworzy kopie obiektu.
	 *
	 * @return
	 * Kopia obiektu
	 */
	public Object clone() {
		Pcm72KasPar copy = new Pcm72KasPar();
		// Copies this object's column values into the complete element map of the new instance.
		super.copyTo(copy.elements);

		return copy;
	}
	
	/**
	 * Procedura usuwa parametr z bazy
	 * @param sqlResource
	 * @param kasaId
	 * @param parNazwa
	 * @param releaseSqlResource
	 * @throws Exception
	 */
	public static void usun(ISqlDbResource sqlResource, int kasaId,
			String parNazwa, boolean releaseSqlResource) throws Exception {
		try {
			// Deletes the rows that match both KasaId and ParNazwa; any failure is rethrown as a
			// checked Exception with the original cause.
			String sql = "delete from KasPar where KasaId = :dKasaId and ParNazwa = :dParNazwa"; 
			ArrayList param = TSqlDbNamedFactory.createEmptyParamList();
			param.add(TSqlDbNamedFactory.createParam("dKasaId", kasaId));
			param.add(TSqlDbNamedFactory.createParam("dParNazwa", parNazwa));
			TSqlDbNamedFactory.write(sqlResource, sql, param, "", false);
		} catch (Throwable e) {
			throw new Exception(e.getMessage(),e);
		} finally {
			if (releaseSqlResource) sqlResource.release();
		}
	}
	
	/**
	 * Procedura wczytuje parametr z bazy
	 * @param sqlResource
	 * @param kasaId
	 * @param parNazwa
	 * @param releaseSqlResource
	 * @throws Exception
	 */
	public static Pcm72KasPar wczytaj(ISqlDbResource sqlResource, int kasaId,
			String parNazwa, boolean releaseSqlResource) throws Exception {
		Pcm72KasPar wynik = null;
		try {
			String sql = "select * from KasPar where KasaId = :dKasaId and ParNazwa = :dParNazwa"; 
			ArrayList param = TSqlDbNamedFactory.createEmptyParamList();
			param.add(TSqlDbNamedFactory.createParam("dKasaId", kasaId));
			param.add(TSqlDbNamedFactory.createParam("dParNazwa", parNazwa));
			
			UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlResource, sql, param, null, false);
			// Null is returned when the pair has no row.
			if (udr != null) {
				wynik = new Pcm72KasPar(udr);
			}
		} catch (Throwable e) {
			throw new Exception(e.getMessage(),e);
		} finally {
			if (releaseSqlResource) sqlResource.release();
		}
		return wynik;
	}		
	
	
	/**
	 * Procedura wczytuje stan kasy z bazy
	 * @param sqlResource
	 * @param kasaId
	 * @param releaseSqlResource
	 * @throws Exception
	 */
	public static ArrayList<Pcm72KasPar> wczytajStanKasy(ISqlDbResource sqlResource, int kasaId,
			boolean releaseSqlResource) throws Exception {
		ArrayList<Pcm72KasPar> wynik = new ArrayList<Pcm72KasPar>();
		try {
			// The LIKE pattern selects parameters of this KasaId whose names begin with STAN_KASY;
			// in LIKE an underscore matches any single character, so this prefix test is slightly
			// looser than a literal comparison.
			String sql = "select * from KasPar where KasaId = :dKasaId and ParNazwa like :dParNazwa"; 
			ArrayList param = TSqlDbNamedFactory.createEmptyParamList();
			param.add(TSqlDbNamedFactory.createParam("dKasaId", kasaId));
			param.add(TSqlDbNamedFactory.createParam("dParNazwa", "STAN_KASY%"));
			
			UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithRowConv(sqlResource, sql, param, null, false);
			while (iterator.next()) {
				UdrStruct row = iterator.getCurrentValue();
				wynik.add(new Pcm72KasPar(row));
			}
			// Closed only after every row has been copied into an instance, so the returned list
			// does not depend on the open result.
			iterator.close();
		} catch (Throwable e) {
			throw new Exception(e.getMessage(),e);
		} finally {
			if (releaseSqlResource) sqlResource.release();			
		}

		return wynik;
	}	
	
	/**
	 * Procedura wczytuje stan kasy z bazy
	 * @param sqlResource
	 * @param kasaId
	 * @param releaseSqlResource
	 * @throws Exception
	 */
	public static HashMap<String, Pcm72KasPar> wczytajStanKasyMap(ISqlDbResource sqlResource, int kasaId,
			boolean releaseSqlResource) throws Exception {
		// The release flag is passed on, so the resource is released inside wczytajStanKasy before
		// the map is built.
		ArrayList<Pcm72KasPar> stanKasy = wczytajStanKasy(sqlResource, kasaId, releaseSqlResource); 
		HashMap<String, Pcm72KasPar> wynik = new HashMap<String, Pcm72KasPar>();
		for (int i=0; i<stanKasy.size(); ++i) {
			Pcm72KasPar par = stanKasy.get(i);
			// Keyed by ParNazwa; if two rows shared a name, the later one would replace the
			// earlier one in the map.
			wynik.put(par.getParNazwa(), stanKasy.get(i));
		}
		return wynik;
	}	
	
}
