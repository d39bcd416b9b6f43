/*
 * Maps rows of the Uprawnienie table onto a field map holding UzId, Rodzaj and Jest, with one
 * permission per user and kind. An object is built either empty or from a row read through
 * TSqlDbNamedFactory. The static reader gathers all rows of one user into a map keyed by Rodzaj,
 * the static delete removes one user-and-kind row, and store writes the object back as an insert
 * or an update. Each database method takes a flag that says whether to release the resource at the
 * end. Inner calls pass false, so several statements can share one resource.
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

/** Uprawnienia uzytkownika
 * 
 */
public class Pcm72Uprawnienie extends SqlDbTable implements Cloneable {
	
	//
	// Rodzaje uprawnień
    //
	public static final int pcmuprKierowca = 0x0109;	// Uprawnienia kierowcy
	
	
	/**
	 * Key columns of the table; store gives them to both the update and the insert SQL builders as
	 * the identifying fields.
	 */
	private String [] idFlds = {"UzId", "Rodzaj"};					// Pola zwiazane z identyfikatorem
	/**
	 * Only store builds its SQL from this name. The static read and delete queries spell the table
	 * name out, so renaming the table means changing both.
	 */
	private String tblName = "Uprawnienie";
    
	/**
	 * Builds an object with no source row by registering the three fields from an empty struct.
	 */
	public Pcm72Uprawnienie() {
		super();
		UdrStruct struct = new TBasicUdrStruct();
		updateStructure(struct);
	}
	
	public Pcm72Uprawnienie(UdrStruct struct) {
		super();
		updateStructure(struct);
	}
	
	public void setUzId(Integer value) {
		setInteger("UzId", value);
	}

	public Integer getUzId() {
		return getInteger("UzId");
	}

	
	
	public void setRodzaj(int value) {
		setInteger("Rodzaj", value);
	}

	public int getRodzaj() {
		return getInteger("Rodzaj");
	}
	
	//
	// Wartość
	//
	
	public void setJest(Integer value) {
		setInteger("Jest", value);
	}
	
	public Integer getJest() {
		return getInteger("Jest");
	}
	
	
	
	/**
	 * Replaces the field map with UzId, Rodzaj and Jest taken from the struct, then sets the
	 * change flag. A fresh or just-read object therefore counts as changed until a successful
	 * store clears the flag.
	 */
	private void updateStructure(UdrStruct struct) {
		elements = new HashMap<>();
		
		putInteger("UzId", struct);
		putInteger("Rodzaj", struct);
		
		putInteger("Jest", struct);
		
		super.setChangeFlag();
	}
	
	
	//----
    // Metody statyczne
	//----
	
	/**
	 * Wczytaj uprawnienia
	 * 
	 * @param resource
	 * @param uzId
	 * @param releaseResource
	 * @return uprawnienia uzytkownika wg rodzaju
	 * @throws ESqlDbException
	 */
	public static HashMap<Integer, Pcm72Uprawnienie> wczytajUprawnienia(ISqlDbResource resource, int uzId, boolean releaseResource ) throws ESqlDbException {
		// Keyed by Rodzaj, so when two rows share a kind the one read later replaces the earlier
		// one. A user with no rows gets an empty map, never null.
		HashMap<Integer, Pcm72Uprawnienie > wynik = new HashMap<Integer, Pcm72Uprawnienie>();
		
        try {
        	String strSqlSelect = "select * from Uprawnienie where UzId = :dUzId" ;

        	ArrayList params;
        	params = TSqlDbNamedFactory.createEmptyParamList();
        	params.add ( TSqlDbNamedFactory.createParam("dUzId", uzId ));
        	
        	// Passing false keeps the resource open while the rows are read; the finally block
        	// below handles the release.
        	UdrClosableIterator dataIter = TSqlDbNamedFactory.readIteratorWithRowConv(resource, strSqlSelect, params, null, false );
        	while ( dataIter.next() ) {
        		UdrStruct struct = dataIter.getCurrentValue();
        		Pcm72Uprawnienie up = new Pcm72Uprawnienie( struct );
        		wynik.put(up.getRodzaj(), up );
            	}
        	dataIter.close();
          } catch (Throwable e) {
        	// Any failure, runtime errors included, reaches the caller as ESqlDbException with the
        	// original as its cause.
        	throw new ESqlDbException(e.getMessage(), e );
          } finally {
    	    if ( releaseResource ) resource.release();
          }
        
        return wynik;
	}
	
	
	/**
	 * Usun uprawnienie
	 * 
	 * @param resource
	 * @param uzId
	 * @param rodzaj
	 * @param releaseResource
	 * @throws ESqlDbException
	 */
	public static void usunUprawnienie(ISqlDbResource resource, int uzId, int rodzaj, boolean releaseResource) throws ESqlDbException {
		String strSqlSelect = "delete from Uprawnienie where UzId = :dUzId and Rodzaj = :dRodzaj" ;
		
    	ArrayList params;
    	params = TSqlDbNamedFactory.createEmptyParamList();
    	params.add ( TSqlDbNamedFactory.createParam("dUzId", uzId ));
    	params.add ( TSqlDbNamedFactory.createParam("dRodzaj", rodzaj ));

		// The release flag goes straight to write, which alone decides whether the resource is
		// released.
		TSqlDbNamedFactory.write(resource, strSqlSelect, params, "", releaseResource);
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
		   		// The same parameter list serves both the existence check and the update below.
		   		ArrayList paramChkLst = super.prepareParams(true);
		   		String strSqlSelect = "select UzId from " + tblName + " where UzId = :dUzId and Rodzaj = :dRodzaj";
		   		boolean recordExists = false;
                // Without a UzId the check is skipped, recordExists stays false, and the row is
                // inserted.
                if ( getUzId() != null ) {
		   		   UdrStruct retStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, strSqlSelect, paramChkLst, null, false);
                   if ( retStruct != null ) recordExists = true;
                }
		   		 if ( recordExists ) {

		   			TSqlDbNamedFactory.write(resource, prepareUpdateSql(true, tblName, idFlds, new String[0]), paramChkLst, "", false );
		   			
		   		 } else {
		   			TSqlDbNamedFactory.write(resource, prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds), prepareParams(false), "", false);
		   		 }
		   		
			} else {
				TSqlDbNamedFactory.write(resource, prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds), prepareParams(false), "", false);
			}
		
		// Reached only when the write succeeded. On an exception the change flag stays set, while
		// the finally block still honours the release flag.
		clearChangeFlag(); 
		} finally {
			if ( releaseResource ) resource.release();
		}
	}
	
	
	@Override
	public Object clone() {
		Pcm72Uprawnienie obj = new Pcm72Uprawnienie();
		// Fills the new object's field map from this one through copyTo, over what its constructor
		// put there.
		super.copyTo(obj.elements);
		return obj;
	}
}
