package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Klasa reprezentuje tabelę bazy danych NrRej.  Do tej tabeli 
 * wpisywane są numery rejestracyjne, które zostaly przypisane do kontrahenta,
 * oraz te numery, które zostały jego przypisane, ale nie przypisane żadnej karcie.
 */
public class Pcm72NrRej extends SqlDbTable  implements Cloneable {
	
    //  Wartość pola WyborKart oznaczająca, że dany nr rejestracyjny przypisany jest kontrahentowi.
    public static final int znNrRejPrzypisanyKontr = 0x0000;
  
    //  Ten stan występuje, kiedy nr rejestracyjny nie jest przypisany bezpośrednio kontrahentowi,
    // ale został przypisany do karty. 
    public static final int znNrRejPrzypisanyKarta = 0x0001;

    /**
     * Cached result of the last sprawdzWersjeBazy call; it stays false until that check has run at
     * least once, and it is shared by every instance.
     */
    private static boolean locIsExistsTable = false;
    
    public static boolean isExistsTable() {
        return locIsExistsTable;
    }
	
	//	Rekord idenfyfikowany jest tylko polami KontrId,NrFormat.
	private String[] idFlds = {"KontrId","NrFormat"};
	//	Pola, ktore maja byc wpisane datami systemowymi serwera.
	private String[] getdateFlds = {};
	// Nazwa tabeli w bazie danych.
	private String tblName = "NrRej";
    
	/**
	 * Porównuje klucze podstawowe wskazanych zmiennych.
     * @param aNrRej
     * @param aNrRej2   
     * @return 
	 */
	public static boolean equalsPrimaryKey(Pcm72NrRej aNrRej, Pcm72NrRej aNrRej2) {
		// Throws NullPointerException if either record has no KontrId set, since getKontrId
		// returns the Integer field as it is.
		if (aNrRej.getKontrId().compareTo(aNrRej2.getKontrId()) != 0)
			return false;
		// NrFormat is compared case-insensitively here, whereas the key lookups in SQL compare it
		// as the database collation does.
		if (!aNrRej.getNrFormat().equalsIgnoreCase(aNrRej2.getNrFormat()))
			return false;
		return true;
	}

	/**
	 * Porównuje pozostałe pola wskazanych zmiennych.
	 * @param aNrRej
	 * @param aNrRej2
	 * @return
	 */
	public static boolean equalsOtherFields(Pcm72NrRej aNrRej, Pcm72NrRej aNrRej2) {
		// Null WyborKart or NrWpisany on the first argument throws here, and a null on the second
		// makes equalsIgnoreCase return false.
		if (aNrRej.getWyborKart().compareTo(aNrRej2.getWyborKart()) != 0)
			return false;
		if (!aNrRej.getNrWpisany().equalsIgnoreCase(aNrRej2.getNrWpisany()))
			return false;
		return true;
	} 
    
     public static void sprawdzWersjeBazy(ISqlDbResource aResource, boolean fRelease) {
        // Refreshes the shared flag on every call, so a later check against another resource
        // overwrites the earlier answer.
        locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("NrRej",aResource, fRelease); 
    } 
    
    /**
    Wczytuje nr rejestracyjne dla kontrahenta.
    @aResource   - zasób SqlDb
    @aKontrId    - identyfikator kontrahenta
    fRelease     - czy zwolnić zasób.    
    Zwraca iterator do struktur zawierających nr rejestracyjne. Wywołujący metodę
    musi pamiętać o jawnym zamknięciu (metoda close()) zwróconego iteratora.
    */
    public static UdrClosableIterator wczytajNrRej(ISqlDbResource aResource,
	                                           int aKontrId,
				                         	   boolean fRelease)
        throws ESqlDbException 
    {
  		// Returns rows of every WyborKart value, both those assigned to the counterparty and those
  		// assigned to cards.
  		String NmSql = 
  			"SELECT * FROM NrRej "
  			+"WHERE KontrId= :dKontrId";
  		ArrayList Params = TSqlDbNamedFactory.createEmptyParamList();
  		Params.add( TSqlDbNamedFactory.createParam("dKontrId", aKontrId));
  		// The iterator stays open after return; the caller owns it and must close it even when
  		// fRelease is true.
  		return TSqlDbNamedFactory.readIteratorWithRowConv(
  		             aResource,NmSql,Params,null,
  		             fRelease);
    }
	
    /**
	 * Wczytuje wszystkie numery rejestracyjne przypisane wskazanemu kontrahentowy.
	 * @param aResource
	 * @param aKontrId
	 * @param fRelease
	 * @return
	 * @throws ESqlDbException
	 */
	public static ArrayList<Pcm72NrRej> wczytajNrRejKontrahenta(ISqlDbResource aResource,
                                                                  int aKontrId,
                                                                  boolean fRelease)
                      throws ESqlDbException, UdrException
    {
		// Only rows with WyborKart equal to znNrRejPrzypisanyKontr are read, so numbers tied to
		// cards are left out.
		String NmSql = "SELECT * FROM NrRej "
                     +"WHERE KontrId = :dKontrId AND WyborKart = :dWyborKart ";
        ArrayList Params = TSqlDbNamedFactory.createEmptyParamList();                             
        Params.add(TSqlDbNamedFactory.createParam("dKontrId",aKontrId));
        Params.add(TSqlDbNamedFactory.createParam("dWyborKart",znNrRejPrzypisanyKontr));
        UdrClosableIterator It = TSqlDbNamedFactory.readIteratorWithRowConv(
            aResource,NmSql,Params,null,fRelease);
        ArrayList<Pcm72NrRej> ListNr = new ArrayList<Pcm72NrRej>();
        // The iterator is closed in finally so that a failure while converting a row does not
        // leave the cursor open.
        try {
            while (It.next()) {
                Pcm72NrRej NrRej = new Pcm72NrRej(It.getCurrentValue());    
                ListNr.add(NrRej);
            }
        } finally {
            if (It != null)
                It.close();
        }
        return ListNr;        
	}
	
	/**
	 * Wczytuje wszystkie nr rejestracyjne wskazanego kontrahenta,
	 * indeksowane kluczem rekordu.
	 * @param aResource
	 * @param aKontrId
	 * @param fRelease
	 * @return
	 * @throws ESqlDbException
	 * @throws UdrException 
	 */
	public static HashMap<String, Pcm72NrRej> wczytajNrRejDlaKontrahenta (ISqlDbResource aResource, int aKontrId, boolean fRelease)
	        throws ESqlDbException, UdrException
    {
        String NmSql = "select * from NrRej where KontrId = :dKontrId";
		ArrayList Params = TSqlDbNamedFactory.createEmptyParamList();
		Params.add(TSqlDbNamedFactory.createParam("dKontrId", aKontrId));
        UdrClosableIterator It = TSqlDbNamedFactory.readIteratorWithRowConv(
            aResource,NmSql,Params,null,fRelease);
        // Keys come from getIdAsHash over KontrId and NrFormat, so two rows with the same key
        // leave only the last one read.
        HashMap<String, Pcm72NrRej> MapNr = new HashMap<String, Pcm72NrRej>();
        try {
            while (It.next()) {
                Pcm72NrRej NrRej = new Pcm72NrRej(It.getCurrentValue());
                MapNr.put(NrRej.getIdAsHash(), NrRej);
            }
        } finally {
            if (It != null)
                It.close();
        }   
       
		return MapNr;
    }
    
    /**
    Metoda wyszukuje w bazie wskazanego nr rejestracyjnego 
    kontrahenta i go usuwa. 
    */
    public static void usunNrRej(ISqlDbResource aResource,
                                 int aKontrId,
                                 String aNrFormat,
                                 boolean fRelease)
        throws ESqlDbException
    {
         String NmSql =
            "DELETE FROM NrRej "
            +"WHERE KontrId = :dKontrId "
            +"AND NrFormat = :dNrFormat";
         ArrayList Params = TSqlDbNamedFactory.createEmptyParamList();
         Params.add(TSqlDbNamedFactory.createParam("dKontrId",aKontrId));
         Params.add(TSqlDbNamedFactory.createParam("dNrFormat",aNrFormat));
         // Deletes by the full record key, so at most one NrRej row goes; the NrRejKarta links for
         // that number are not touched here.
         TSqlDbNamedFactory.write(aResource,NmSql,Params,"",fRelease);        
    }
    
    /**
    Metoda wczytuje rekord numeru rejestracyjnego kontrahenta 
    o wskazanym formacie; zwraca null, jeśli go nie ma.
    */  
    public static Pcm72NrRej wczytaj(ISqlDbResource aResource, int aKontrId, 
                                      String aNrFormat,boolean fRelease)
       throws ESqlDbException
    { 
        Pcm72NrRej aNrRej = null;
     try{
          String NmSql
             = "select * from NrRej "
             + "where KontrId = :dKontrId and NrFormat = :dNrFormat" ;
          ArrayList Params 
               = TSqlDbNamedFactory.createEmptyParamList(); 
          Params.add( TSqlDbNamedFactory.createParam( "dKontrId",aKontrId ));
          Params.add( TSqlDbNamedFactory.createParam( "dNrFormat",aNrFormat));    
          // Reads with release false, so the resource is released exactly once, in finally, and
          // only when fRelease is set.
          UdrStruct aStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(
              aResource,NmSql,Params,null, false);
          if ( aStruct != null ) 
            aNrRej = new Pcm72NrRej(aStruct);
          }catch (Throwable aE) {
            // Every failure, including runtime errors, reaches the caller wrapped as
            // ESqlDbException.
            throw new ESqlDbException(aE.getMessage(), aE);
          }
          finally {
            if (fRelease)
	         aResource.release();
          } 
          return aNrRej;
	}
   	
	/*
	*	Konstruktory.
	*/
	public Pcm72NrRej() {
		// Builds every field from an empty struct, so a new record starts with all four fields
		// present and the change flag set.
		updateStructure(new TBasicUdrStruct());
	}
	
	public Pcm72NrRej( UdrStruct aStruct) {
		updateStructure(aStruct);
	}
	
	public void setKontrId(Integer aVal) { setInteger("KontrId", aVal); }
	public Integer getKontrId() { return getInteger("KontrId"); }
	
	public void setNrFormat(String aVal) { setString("NrFormat", aVal); }
	public String getNrFormat() { return getString("NrFormat"); }
	
	public void setNrWpisany(String aVal) { setString("NrWpisany", aVal); }
	public String getNrWpisany() { return getString("NrWpisany"); }

	public void setWyborKart(Integer aVal) { setInteger("WyborKart", aVal); }
	public Integer getWyborKart() { return getInteger("WyborKart"); }
	
	private void updateStructure( UdrStruct aStruct) {
		// Replaces the field map as a whole, so fields not listed below are dropped from any
		// struct passed in.
		elements = new HashMap<>();
		putInteger("KontrId", aStruct);
		putString("NrFormat", aStruct);
		putString("NrWpisany", aStruct);
		putInteger("WyborKart", aStruct);
		// A freshly loaded record counts as changed until store succeeds and clears the flag.
		super.setChangeFlag();   
    }
    
     public void store(boolean fStoreUsingInsert,ISqlDbResource aResource,boolean fRelease)
        	throws ESqlDbException
        {
             try{
            	 if (fStoreUsingInsert){
            		 //	Sprawdzmy, czy istnieje rekord w tabeli.
                     ArrayList Params = prepareParams(false);
            		 String NmSql = "SELECT NrFormat from "+tblName+
            		 " WHERE KontrId = :dKontrId "+
            		 "AND NrFormat = :dNrFormat";
            		 UdrStruct aStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv( 
            				aResource,NmSql,Params,null,false);
            		 boolean fExist = (aStruct != null);
            		 // With fStoreUsingInsert, a record whose key is already present is updated
            		 // rather than inserted a second time.
            		 if( fExist ) {
            			 //	Rekord o danym identyfikatorze już istnieje, więc go aktualizujemy.
                         TSqlDbNamedFactory.write(aResource,prepareUpdateSql(true,tblName,
            	    		idFlds,getdateFlds),Params,"",false);	
            		 } else {
            			 //	Rekordu jeszcze nie ma, więc go wstawiamy.
                 		TSqlDbNamedFactory.write(aResource,
                        		prepareInsertSqlSkipIdentityFields(tblName,getdateFlds,idFlds),
                        				  prepareParams(false),"",false);	 
            		 }
            	 } else {
            		 //	Bez sprawdzania istnienia rekordu - tylko próba dokonania insert-u.
                 	 TSqlDbNamedFactory.write(aResource,
                    		prepareInsertSqlSkipIdentityFields(tblName,getdateFlds,idFlds),
                    				  prepareParams(false),"",false);	 
             	 } 
             	 //	Zablokowanie flagi zmiany, ponieważ zapisaliśmy rekord.
             	 clearChangeFlag();
             	 
              } finally {
                if (fRelease)
                    aResource.release();                    
              }              
        }
     
    public String getIdAsHash(){
    	return super.getIdAsHash(idFlds);
    }
     
    @Override
    public UdrStruct toUdr(boolean withKeys) {
        return super.toUdr(withKeys);
    }
    
    @Override
    public Object clone() {
    	Pcm72NrRej copy = new Pcm72NrRej();
    	// Copies the field values into the new instance's map, which replaces the empty fields set
    	// up by the constructor.
    	super.copyTo(copy.elements);
    	return copy;
    }
}
