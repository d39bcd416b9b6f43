/*
 * Maps rows of the NrRejKarta table onto SqlDbTable records and provides static queries over them;
 * each row links a contractor's registration number (KontrId, NrFormat) to a card (KartaId). The
 * static readers build named-parameter SQL through TSqlDbNamedFactory. Some return a
 * UdrClosableIterator that the caller must close, while others drain one into a list or into a map
 * keyed by getIdAsHash. Instances are filled by updateStructure from a UdrStruct, changed through
 * setters and saved by store. The join query reshapes its rows with
 * TLocNrRejKontrahentKartaConverter, and sprawdzWersjeBazy sets the static flag that isExistsTable
 * returns.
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
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa reprezentuje tabelę bazy danych NrRejKarta.
 * W tabeli przechowywane są informacje odnośnie nr rejestracyjnych przypisanych do kart.
 */
public class Pcm72NrRejKarta extends SqlDbTable  implements Cloneable {

    /**
     * Shared by every instance and left false until sprawdzWersjeBazy has run; it holds only the
     * result of the most recent check.
     */
    private static boolean locIsExistsTable = false;
    
    public static boolean isExistsTable() {
        return locIsExistsTable;
    }
	
    //	Identyfiakotrem rekordu są pola 
    //	KontrId, NrFormat, KartaId
	private String[] idFlds = {"KontrId","NrFormat","KartaId"};
	//	Pola, ktore maja byc wpisane datami systemowymi serwera.
	private String[] getdateFlds = {};
	// Nazwa tabeli w bazie danych.
	private String tblName = "NrRejKarta";
    
	/**
	 * Porównuje klucze podstawowe wskazanych zmiennych.
     * @param aNrRejKarta
     * @param aNrRejKarta2  
     * @return
	 */
	public static boolean equalsPrimaryKey(Pcm72NrRejKarta aNrRejKarta, Pcm72NrRejKarta aNrRejKarta2) {
        // Records match only when KontrId, KartaId and NrFormat all agree; NrFormat is compared
        // ignoring case, so "ab1" and "AB1" count as the same key, while the integer ids must be
        // equal.
        if (aNrRejKarta.getKontrId().compareTo(aNrRejKarta2.getKontrId()) != 0)
            return false;
        if (aNrRejKarta.getKartaId().compareTo(aNrRejKarta2.getKartaId()) != 0)
            return false;
        if (!aNrRejKarta.getNrFormat().equalsIgnoreCase(aNrRejKarta2.getNrFormat()))
            return false;
        return true;
    }

    /**
     * Sprawdza, czy tabela istnieje w bazie danych.
     */
     public static void sprawdzWersjeBazy(ISqlDbResource aResource, boolean fRelease) {
    	// Overwrites the static flag with the result of the existence check; fRelease is passed
    	// through to the check.
    	locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("NrRejKarta",aResource, fRelease); 
    }
     
    /**
    Wczytuje powiązanie numeru rejestracyjnego kontrahenta z kartą.
    @aResource   - zasób SqlDb
    @aKontrId       - identyfikator kontrahenta
    @aNrFormat      - numer formatu, który generuje numer
    @aKartaId       - identyfikator karty
    @fRelease    - czy zwolnić zasób.
    Zwraca iterator za pomocą którego można odczytywać zwracane dane.
    Wywołujący metodę musi pamiętać o jawnym zamknięciu (metoda close()) 
    zwróconego iteratora.
    */
    public static UdrClosableIterator wczytajNrRejKarta(ISqlDbResource aResource,int aKontrId,String aNrFormat,
			int aKartaId, boolean fRelease) throws ESqlDbException {
		// Filters on all three fields of idFlds, so only rows carrying this exact key are
		// returned.
		String sql = "SELECT * FROM NrRejKarta WHERE KontrId = :dKontrId "
				+ "AND NrFormat = :dNrFormat AND KartaId= :dKartaId";
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("dKontrId", aKontrId));
		params.add(TSqlDbNamedFactory.createParam("dNrFormat",  aNrFormat));
		params.add(TSqlDbNamedFactory.createParam("dKartaId", aKartaId));
		// The iterator is returned open, and closing it is left to the caller; fRelease is handed
		// to the factory unchanged.
		return TSqlDbNamedFactory.readIteratorWithRowConv(aResource,sql, params, null,fRelease);
	}

    /**
	 * Wczytuje wszystkie numery rejestracyjne przypisane kartom wskazanego kontrahenta.
	 * @param aResource
	 * @param aKontrId
	 * @param fRelease
	 * @return
	 * @throws ESqlDbException
	 */
	public static ArrayList<Pcm72NrRejKarta> wczytajNrRejZKartami(ISqlDbResource aResource,int aKontrId, boolean fRelease) throws ESqlDbException, UdrException {
		String NmSql = 
	         "SELECT * "
	        +"FROM NrRejKarta "  
	        +"WHERE KontrId = :dKontrId";  
		ArrayList Params = TSqlDbNamedFactory.createEmptyParamList();
        Params.add(TSqlDbNamedFactory.createParam("dKontrId", aKontrId));
        // fRelease goes to the factory together with the query; this method itself never calls
        // release.
        UdrClosableIterator It = 
                TSqlDbNamedFactory.readIteratorWithRowConv(aResource,NmSql, Params,null,
		             fRelease);
        ArrayList<Pcm72NrRejKarta> ListNrKarta = new ArrayList<Pcm72NrRejKarta>();
        // The finally block closes the iterator even when building a record throws, so a
        // UdrException from the loop does not leave it open.
        try {
        	while (It.next()) {
        		// Each row becomes its own record; an empty result gives an empty list, not null.
        		Pcm72NrRejKarta NrRejKarta = new Pcm72NrRejKarta(It.getCurrentValue());    
        		ListNrKarta.add(NrRejKarta);
            }
       } finally {
            if (It != null)
                It.close();
        }
        return ListNrKarta;        
	}

	/**
    Metoda wyszukuje w bazie wskazane powiązanie nr rejestracyjnego 
    kontrahenta z kartą i je usuwa. 
    */
    public static void usunNrRejKarta(ISqlDbResource aResource,
                                 int aKontrId,
                                 String aNrFormat,
                                 int aKartaId,
                                 boolean fRelease)
        throws ESqlDbException
    {
         // Deletes by the full key, so only rows matching all three values are removed, and other
         // cards linked to the same registration number keep their links.
         String NmSql =
            "DELETE FROM NrRejKarta "
            +"WHERE KontrId = :dKontrId "
            +"AND NrFormat = :dNrFormat "
            +"AND KartaId= :dKartaId";
         ArrayList Params = TSqlDbNamedFactory.createEmptyParamList();
         Params.add(TSqlDbNamedFactory.createParam("dKontrId",aKontrId));
         Params.add(TSqlDbNamedFactory.createParam("dNrFormat",aNrFormat));
         Params.add(TSqlDbNamedFactory.createParam("dKartaId", aKartaId));
         TSqlDbNamedFactory.write(aResource,NmSql,Params,"",fRelease);        
    }

     /**
    Usuwa wszystkie rekordy wiążące numer rejestracyjny danego kontrahenta z kartami.
    */
    public static void usunDlaNrRej(ISqlDbResource aResource,
                                    int aKontrId,
                                    String aNrFormat,
                                    boolean fRelease)
          throws ESqlDbException
    {
          // KartaId is not in the condition, so every card link of this registration number goes
          // at once. For example, KontrId 5 with NrFormat 'X' removes the rows for KartaId 1, 2
          // and 3 together, while the NrRej row is not touched here.
          String NmSql =
            "delete from NrRejKarta "
            +"where KontrId = :dKontrId and NrFormat = :dNrFormat";
          ArrayList Params = TSqlDbNamedFactory.createEmptyParamList();
          Params.add( TSqlDbNamedFactory.createParam("dKontrId",aKontrId));
          Params.add( TSqlDbNamedFactory.createParam("dNrFormat",aNrFormat));
          TSqlDbNamedFactory.write(aResource,NmSql,Params,"",fRelease);
    }

    /**
    Wczytuje numery rejestracyjne przypisane kartom.
    */
    public static UdrClosableIterator wczytajNrRejKontrahentKarta(ISqlDbResource aResource,boolean fRelease)
            throws ESqlDbException
    {
        // The inner joins keep only links whose NrRej row, card and account all exist. KontoLoj is
        // joined only so that rows can be ordered by the account's contractor, then the account,
        // then the card. The WHERE clause keeps registration numbers whose WyborKart marks them as
        // assigned to a card rather than to the contractor.
        String sql =
          " SELECT NrRejKarta.*,NrRej.NrWpisany,KartaLoj.KontoId "+
          "  FROM NrRej "+
          "  JOIN NrRejKarta ON (NrRej.KontrId = NrRejKarta.KontrId "+
          "AND NrRej.NrFormat = NrRejKarta.NrFormat) "+
          " JOIN KartaLoj ON (NrRejKarta.KartaId = KartaLoj.KartaId) "+
          "  JOIN KontoLoj ON (KartaLoj.KontoId = KontoLoj.KontoId) "+
          "  WHERE NrRej.WyborKart = :dWyborKart "+
          "  ORDER BY KontoLoj.KontrId, KontoLoj.KontoId, KartaLoj.KartaId ";
        ArrayList	params = TSqlDbNamedFactory.createEmptyParamList();
        // The value comes from Pcm72NrRej, so both classes read WyborKart through the same
        // constant.
        params.add(TSqlDbNamedFactory.createParam("dWyborKart",
                        Pcm72NrRej.znNrRejPrzypisanyKarta));
        // The converter turns each joined row into five values: KontrId, NrFormat, KartaId,
        // NrWpisany and KontoId, in that order.
        return TSqlDbNamedFactory.readIteratorWithRowConv(aResource,sql,
               params,new TLocNrRejKontrahentKartaConverter(),fRelease);
	} 

	/**
	 * Wczytuje powiązania nr rejestracyjnych z kartami dla wskazanego kontrahenta,
	 * indeksowane kluczem rekordu.
	 * @param aResource
	 * @param aKontrId
	 * @param fRelease
	 * @throws ESqlDbException
	 * @throws UdrException 
	 */
	public static HashMap<String,Pcm72NrRejKarta> wczytajNrRejKartaDlaKontrahenta (ISqlDbResource aResource, int aKontrId, boolean fRelease)
	        throws ESqlDbException, UdrException
	{
		String sql="select * from NrRejKarta where KontrId = :dKontrId";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add( TSqlDbNamedFactory.createParam("dKontrId",aKontrId));
        UdrClosableIterator it = 
                TSqlDbNamedFactory.readIteratorWithRowConv(aResource,
                  sql,params,null,fRelease);
        HashMap<String,Pcm72NrRejKarta> nrRejKartaHm = new 
                      HashMap<String,Pcm72NrRejKarta>();
        try {
        	while (it.next()) {
        		Pcm72NrRejKarta nrRejKasta = new Pcm72NrRejKarta(it.getCurrentValue());
        		// Keys come from getIdAsHash over KontrId, NrFormat and KartaId, so when two rows
        		// share all three values, only the later one stays in the map.
        		nrRejKartaHm.put(nrRejKasta.getIdAsHash(), nrRejKasta);
            }
        } finally {
            if (it != null) {
                it.close();
            }
        }   
       
		return nrRejKartaHm;
	}
	
	
	/*
	*	Konstruktory.
	*/
	public Pcm72NrRejKarta() {
		updateStructure(new TBasicUdrStruct());
	}
	
	public Pcm72NrRejKarta( UdrStruct aStruct) {
		updateStructure(aStruct);
	}
	
	public void setKontrId(Integer aVal) { setInteger("KontrId", aVal); }
	public Integer getKontrId() { return getInteger("KontrId"); }
	
	public void setNrFormat(String aVal) { setString("NrFormat", aVal); }
	public String getNrFormat() { return getString("NrFormat"); }
	
	public void setKartaId(Integer aVal) { setInteger("KartaId", aVal); }
	public Integer getKartaId() { return getInteger("KartaId"); }
    
	/**
	 * Rebuilds the field map from scratch and copies only this table's three columns, so extra
	 * columns in aStruct are not kept in the record.
	 */
	private void updateStructure( UdrStruct aStruct) {
		elements = new HashMap<>();
		putInteger("KontrId", aStruct);
		putString("NrFormat", aStruct);
		putInteger("KartaId", aStruct);
		// A newly loaded or created record starts marked as changed; store clears the mark after
		// writing.
		super.setChangeFlag();   
    }
    
     public void store(boolean fStoreUsingInsert,ISqlDbResource aResource,boolean fRelease)
        	throws ESqlDbException
        {
             try{
            	 // With fStoreUsingInsert, the row is first looked up by its key and inserted only
            	 // when it is absent; otherwise the insert is attempted straight away.
            	 if (fStoreUsingInsert){
            		 //	Sprawdzmy, czy istnieje rekord w tabeli.
                     ArrayList Params = prepareParams(false);
            		 String NmSql = "SELECT NrFormat from "+tblName+
            		 " WHERE KontrId = :dKontrId "+
            		 "AND NrFormat = :dNrFormat "+
            		 "AND kartaId=:dKartaId ";
            		 UdrStruct aStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv( 
            				aResource,NmSql,Params,null,false);
            		 boolean fExist = (aStruct != null);
            		 // Every column of this table is part of idFlds, so an update would change
            		 // nothing. An existing row is therefore left as it is, and the change flag is
            		 // still cleared.
            		 if( !fExist ) {
            			 //	Rekordu jeszcze nie ma, więc go wstawiamy; istniejącego nie zmieniamy.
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
                // The release sits in finally, so the resource is freed when requested even if a
                // write throws; in that case clearChangeFlag is skipped and the record stays
                // marked as changed.
                if (fRelease)
                    aResource.release();                    
              }              
        }
     
    @Override
    public Object clone() {
    	// The copy starts from an empty structure and then receives this record's fields through
    	// copyTo into its own element map.
    	Pcm72NrRejKarta copy = new Pcm72NrRejKarta();
    	super.copyTo(copy.elements);
    	return copy;
    }

    /**
     * Builds the key string from idFlds; wczytajNrRejKartaDlaKontrahenta uses the same key for its
     * map.
     */
    public String getIdAsHash(){
    	return super.getIdAsHash(idFlds);
    }

    /**
     * Gives the result of wczytajNrRejKontrahentKarta a fixed five-column layout, declared in
     * convertColumnMap and filled in convertRow.
     */
    public static class TLocNrRejKontrahentKartaConverter implements UdrRowConverter {
    	
    	@Override
    	public UdrColumnMap convertColumnMap(UdrColumnMap aRowCols) {
            // The incoming column map is not consulted; each name is placed at the index where
            // convertRow stores its value.
            UdrColumnMap columnMap = UdrFactory.createColumnMap();
            columnMap.put("KontrId", 0, UdrStruct.FieldType.INTEGER);
            columnMap.put("NrFormat", 1, UdrStruct.FieldType.STRING);
            columnMap.put("KartaId", 2, UdrStruct.FieldType.INTEGER);
            columnMap.put("NrWpisany", 3, UdrStruct.FieldType.STRING);
            columnMap.put("KontoId", 4, UdrStruct.FieldType.INTEGER);
            return columnMap;
       }
    	
       @Override
       public Object[] convertRow(UdrColumnMap aColMap,Object[] aRowData)
               throws UdrException {
       		Object[] result = new Object[5];
       		// Each source value is found by name through the incoming column map and converted
       		// from its text. Ids go through TNumbersFactory so they end up as Integer; for
       		// example, a value whose text is 42 becomes Integer 42.
       		result[0] = TNumbersFactory.createNumber(aRowData[aColMap.get("kontrid").getColumnNumber()].toString()).asInteger();
       		result[1] = aRowData[aColMap.get("nrformat").getColumnNumber()].toString();
       		result[2] = TNumbersFactory.createNumber(aRowData[aColMap.get("kartaid").getColumnNumber()].toString()).asInteger();
       		result[3] = aRowData[aColMap.get("nrwpisany").getColumnNumber()].toString();
       		result[4] = TNumbersFactory.createNumber(aRowData[aColMap.get("KontoId").getColumnNumber()].toString()).asInteger();
       		return result;
        }
    }
}
