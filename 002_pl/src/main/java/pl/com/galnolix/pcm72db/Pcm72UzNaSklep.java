/*
 * Maps rows of the UzNaSklep table onto a field map keyed by UzNSId. Each row is a shop user with
 * login, password, cashier number, role, drawer, language, prepaid credentials and two timestamps.
 * As with the permission tables, a static flag caches whether the table exists;
 * checkOptionalFields sets it and isExistsTable reads it. readByUzId loads one user or returns
 * null. store chooses between an update and an insert, and when the database returns a new key on
 * insert, it writes that UzNSId back into an object that had none.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/** Uzytkownicy na sklepie,
 * 
 */
public class Pcm72UzNaSklep extends SqlDbTable implements Cloneable {
	//
	// Czy istnieje tabela w bazie danych
	//
	private static boolean locIsExistsTable = false;

	//
	// Konstrukcja tabeli
	//

	private String [] idFlds = {"UzNSId"};
	/**
	 * Shared with the static existence check; store builds all of its SQL from this name.
	 */
	private static String tblName = "UzNaSklep";

	
	//
	// Sprawdzam czy istnieje tabela
	//
	public static boolean isExistsTable() {
	   // Returns false until checkOptionalFields has run at least once.
	   return locIsExistsTable;
	}
	
	
	public static void checkOptionalFields(ISqlDbResource resource, boolean releaseResource ) {
	  try {
    	// If the check throws, the flag keeps its previous value and the finally block still
    	// honours the release flag.
    	locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, resource, releaseResource);
      } finally {
        if ( releaseResource ) resource.release();   
       }
	}
	
	
	public Pcm72UzNaSklep() {
		super();
		UdrStruct struct = new TBasicUdrStruct();
		updateStructure(struct);
	}
	
	public Pcm72UzNaSklep(UdrStruct struct) {
		super();
		updateStructure(struct);
	}

    
	//
	// Id Uzytkownika
	//

	public void setUzNSId(Integer value) {
		setInteger("UzNSId", value);
	}

	public Integer getUzNSId() {
		return getInteger("UzNSId");
	}

	//
	// SklepId
	//
	public void setSklepId(Integer value) {
		setInteger("SklepId", value);
	}

	public Integer getSklepId() {
		return getInteger("SklepId");
	}

	//
	// SklepUzId
	//
	public void setSklepUzId(Integer value) {
		setInteger("SklepUzId", value);
	}

	public Integer getSklepUzId() {
		return getInteger("SklepUzId");
	}

	
	//
	// Identyfikator
	//

	public void setIdentyfikator(String value) {
		setString("Identyfikator", value);
	}

	public String getIdentyfikator() {
		return getString("Identyfikator");
	}

	//
	// Haslo
	//

	public void setHaslo(String value) {
		setString("Haslo", value);
	}

	public String getHaslo() {
		return getString("Haslo");
	}

	//
	// Nazwisko
	//

	public void setNazwisko(String value) {
		setString("Nazwisko", value);
	}

	public String getNazwisko() {
		return getString("Nazwisko");
	}

	//
	// Czy uzytkownik aktywny
	//

	public void setAktywny( int value) {
		setInteger("Aktywny", value);
	}

	public int getAktywny() {
		return getInteger("Aktywny");
	}
	
	
	//
	// Numer kasjera
	//

	public void setNrKasjera(int value) {
		setInteger("NrKasjera", value);
	}

	public int getNrKasjera() {
		return getInteger("NrKasjera");
	}

	
	//
	// Rola kasjera
	//

	public void setRola(int value) {
		setInteger("Rola", value);
	}

	public int getRola() {
		return getInteger("Rola");
	}
	
	
	
	//
	// Kod kasjera
	//

	public void setKodKasjera(String value) {
		setString("KodKasjera", value);
	}

	public String getKodKasjera() {
		return getString("KodKasjera");
	}

	//
	// Szuflada kasjera
	//

	public void setNrSzuflady(int value) {
		setInteger("NrSzuflady", value);
	}

	public int getNrSzuflady() {
		return getInteger("NrSzuflady");
	}

	
	//
	// Jezyk uzytkownika
	//

	public void setJezyk(String value) {
		setString("Jezyk", value);
	}

	public String getJezyk() {
		return getString("Jezyk");
	}

	
	
	//
	// identyfikator prepaidu
	//

	public void setIdentPrepaid(String value) {
		setString("IdentPrepaid", value);
	}

	public String getIdentPrepaid() {
		return getString("IdentPrepaid");
	}

	
	//
	// Haslo prepaidu
	//

	public void setHasloPrepaid(String value) {
		setString("HasloPrepaid", value);
	}

	public String getHasloPrepaid() {
		return getString("HasloPrepaid");
	}

	
	//
	// Data ostatniej zmiany
	//
	public void setZmiana(IDateTime value) {
		setDateTime("Zmiana", value);
	}
	
	public IDateTime getZmiana() {
		return getDateTime("Zmiana");
	}
	
    //
	// Wymuś zmianę hasła
	//
	public void setWymusZmianeHasla(IDateTime value) {
		setDateTime( "WymusZmianeHasla", value);
	}
	
	public IDateTime getWymusZmianeHasla() {
		return getDateTime("WymusZmianeHasla");
	}
	
	
	//
	// Aktualizacja obiektu
	//
	private void updateStructure(UdrStruct struct) {
		// Registers all sixteen columns from the struct, then marks the object changed so a fresh
		// or just-read user counts as unsaved.
		elements = new HashMap<>();
		
		putInteger("UzNSId", struct);
		putInteger("SklepId", struct);
		putInteger("SklepUzId", struct);
		putString("Identyfikator", struct);
		putString("Haslo", struct);

		putString("Nazwisko", struct);
		putInteger("Aktywny", struct);
		putInteger("NrKasjera", struct);
		putInteger("Rola", struct);
		
		putString("KodKasjera", struct);
		putInteger("NrSzuflady", struct);
		
		// The last five fields use the overloads that take an extra true argument; the eleven
		// above use the two-argument form.
		putString("Jezyk", struct, true);
		
		putString("IdentPrepaid", struct, true);
		putString("HasloPrepaid", struct, true);
		
		putDateTime("Zmiana", struct, true);
		putDateTime("WymusZmianeHasla", struct, true);

		super.setChangeFlag();
	}
	

	//-----------------------
	// Metody statyczne
	//-----------------------

    /**
     * Wczytaj rekord uzytkownika o docelowym uzNSId
     * 
     * @param resource
     * @param uzNSId
     * @param releaseResource
     * @return rekord uzytkownika lub null
     * @throws Exception 
     */
	public static Pcm72UzNaSklep readByUzId (ISqlDbResource resource, int uzNSId, boolean releaseResource ) throws Exception {
		// Stays null when no row matches, and that null is what the caller gets back.
		Pcm72UzNaSklep wynik = null;

		try {
		String strSqlSelect = "select * from UzNaSklep where UzNSId = :dUzNSId";
    	ArrayList params;
    	params = TSqlDbNamedFactory.createEmptyParamList();
    	params.add(TSqlDbNamedFactory.createParam("dUzNSId", uzNSId ));
    
    	// Passing false keeps the resource open here; it is released only in the finally block.
    	UdrStruct retStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, strSqlSelect, params, null, false);
		if ( retStruct != null ) {
			wynik = new Pcm72UzNaSklep(retStruct);
		}

		} catch (Throwable e) {
			// Every failure is rethrown as a plain Exception with the original as its cause, which
			// is why the method declares Exception rather than ESqlDbException.
			throw new Exception(e.getMessage(), e);
		} finally {
			if ( releaseResource ) resource.release();
		}
		
		return wynik;
	}

	/**
	 * Zapisz do bazy danych 
	 * 
	 * @param checkExisting
	 * @param resource
	 * @param releaseResource
	 * @throws ESqlDbException
	 */
	public void store( boolean checkExisting, ISqlDbResource resource, boolean releaseResource ) throws ESqlDbException {

	try {
	   if ( checkExisting ) {
		   		ArrayList paramChkLst = super.prepareParams(true);
		   		// The existence check filters on UzNSId alone, because that is the only key field
		   		// of this table.
		   		String strSqlSelect = "select UzNSId from " + tblName + " where UzNSId = :dUzNSId";
		   		boolean recordExists = false;
		   		
		   		// A null UzNSId skips the lookup and sends the object to the insert branch, where
		   		// the database may supply the key.
		   		if ( this.getUzNSId() != null ) {
		   		   UdrStruct retStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, strSqlSelect, paramChkLst, null, false);
                   if ( retStruct != null ) recordExists = true;
                }
		   		 if ( recordExists ) {
                    // Update
		   			TSqlDbNamedFactory.write(resource, prepareUpdateSql(true, tblName, idFlds, new String[0]), paramChkLst, "", false );
		   			
		   		 } else {
                    // Insert
		   			String addCmd = "";
		   			// On SQL Server engines, an identity-insert command built from the key field
		   			// is put in front of the insert text. Other engines run the insert alone.
		   			if ( resource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
		   				addCmd = prepareIdentityInsert(tblName, idFlds, true);
		   			}
		   			// write also runs the engine's last-added-id query and returns its result; a
		   			// return of -1 means no id was obtained.
		   			int intNewId = TSqlDbNamedFactory.write(resource, addCmd+prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds), prepareParams(false), resource.getLastAddedIdSql(), false);
		   			// The id is taken only when the object had none. For example, a new user with
		   			// a null UzNSId and a returned 42 ends up with UzNSId 42, while an id already
		   			// set is left unchanged.
		   			if ( intNewId != -1 && this.getUzNSId() == null ) {
		   				this.setUzNSId(intNewId);
		   			}
		   		 }
		   		
			} else {
				// Insert
				String addCmd = "";
	   			// Same insert as the branch above, used when no existence check is requested; the
	   			// two branches must be kept in step.
	   			if ( resource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ) {
	   				addCmd = prepareIdentityInsert(tblName, idFlds, true);
	   			}
	   			int intNewId = TSqlDbNamedFactory.write(resource, addCmd+prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds), prepareParams(false), resource.getLastAddedIdSql(), false);
	   			if ( intNewId != -1 && this.getUzNSId() == null ) {
	   				this.setUzNSId(intNewId);
	   			}
			}
		// Runs after any id write-back, and only when the write succeeded. On failure the change
		// flag stays set.
		clearChangeFlag(); 
		} finally {
			if ( releaseResource ) resource.release();
		}
	}
	
	@Override
	public Object clone() {
		Pcm72UzNaSklep obj = new Pcm72UzNaSklep();
		// The clone starts as an empty user, and copyTo then fills its field map from this object.
		super.copyTo(obj.elements);
		return obj;
	}
}
