/*
 * Represents one row of the Zgoda table as a field map inherited from SqlDbTable, with typed
 * accessors, static loaders and a store method that inserts or updates. The static flags are
 * shared by all instances. sprawdzWersjeBazy has to run before objects are built, because
 * updateStructure adds the DaneOs field only when the flag is set, and getDodPar/setDodPar do
 * nothing without it. Loaders wrap a fetched UdrStruct in a new instance. store writes the fields
 * back and fills ZgId from the generated key when it was empty.
 */
package pl.com.galnolix.pcm72db;

import java.util.HashSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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

public class Pcm72Zgoda extends SqlDbTable implements Cloneable {

    /**
     * Set by sprawdzWersjeBazy and false until it has run.
     */
    private static boolean locIsExistsTable = false;
    /**
     * Only ever set to true here, so once a database with the DaneOs column has been seen, later
     * instances keep including that field.
     */
    private static boolean locIsFieldDaneOs = false;
    /**
     * Key column list handed to the update, identity-insert and insert SQL builders in store.
     */
    private static String[] idFlds = {"ZgId"};
    private static String[] getdatetab = {"Zmiana"};
    private static String tblName = "Zgoda";

    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    /**
     * Checks table existence and then the column list. An ESqlDbException from either is printed,
     * and any flag not yet assigned keeps its earlier value. Both reads pass release=false, so the
     * resource is released once, in the finally block, when asked.
     */
    public static void sprawdzWersjeBazy( ISqlDbResource resource, boolean release ){

        try{
            // sprawdzamy czy istnieje tabela
            locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, resource, false);

            // pobranie listy pól w tabeli
            HashSet<String> lstFlds = TSqlDbNamedFactory.readColumnListForTable( resource, tblName, false );

            // The match is exact against the lower-case name daneos in the returned set.
            if( lstFlds.contains("daneos")){
                locIsFieldDaneOs = true;
            }

        } catch( ESqlDbException e1 ){
            e1.printStackTrace();

        }finally{
            if( release ) resource.release();
        }
    }

    public Pcm72Zgoda() {
        super();
        // Builds the field map from an empty struct, so a new object has the same field list as
        // one loaded from the database.
        updateStructure(new TBasicUdrStruct());
    }

    public Pcm72Zgoda(UdrStruct tabItem) {
        super();
        updateStructure(tabItem);
    }

    public void setZgId(Integer zgId) {
        setInteger("ZgId", zgId);
    }

    public Integer getZgId() {
        return super.getInteger("ZgId");
    }

    public void setNazwa(String s) {
        setString("Nazwa", s);
    }

    public String getNazwa() {
        return getString("Nazwa");
    }

    public void setAktywna(Integer i) {
        setInteger("Aktywna", i);
    }

    public Integer getAktywna() {
        return getInteger("Aktywna");
    }

    public IDateTime getZmiana() {
        return getDateTime("Zmiana");
    }

    public void setZmiana(IDateTime zmiana) {
        setDateTime("Zmiana", zmiana);
    }

    public void setWersja(String wersja) {
        setString("Wersja", wersja);
    }

    public String getWersja() {
        return getString("Wersja");
    }

    public void setZastosowania(String s) {
        setString("Zastosowania", s);
    }

    public String getZastosowania() {
        return getString("Zastosowania");
    }

    public void setKomentarz(String s) {
        setString("Komentarz", s);
    }

    public String getKomentarz() {
        return getString("Komentarz");
    }

    public void setCentrZgId(Integer centrZgId) {
        setInteger("CentrZgId", centrZgId);
    }

    public Integer getCentrZgId() {
        return getInteger("CentrZgId");
    }


    /**
     * Returns null without reading when the DaneOs column was not detected, so null can mean
     * either a missing column or an empty value.
     */
    public String getDodPar(){
        String ret = null;
        if( !locIsFieldDaneOs )
            return ret;

        ret = getString("DaneOs");

        return ret;
    }

    /**
     * The value is dropped without notice when the DaneOs column was not detected.
     */
    public void setDodPar( String daneOs ){

        if( !locIsFieldDaneOs )
            return;

        setString("DaneOs", daneOs);

    }

    /**
     * Replaces the whole field map, so any earlier values are lost. The change flag is then set,
     * and in this class only store clears it.
     */
    private void updateStructure(UdrStruct tabItem) {

        elements = new HashMap<>();

        putInteger("ZgId", tabItem);
        putString("Nazwa", tabItem);
        putInteger("Aktywna", tabItem);
        putDateTime("Zmiana", tabItem);
        putString("Wersja", tabItem);
        putString("Zastosowania", tabItem);
        putString("Komentarz", tabItem);
        putInteger("CentrZgId", tabItem);

        if( locIsFieldDaneOs ) {
            putString("DaneOs", tabItem, true);
        }

        super.setChangeFlag();
    }

    public UdrStruct asUdr() {
        return super.toUdr(false);
    }
    
    
    /**
     * Returns the ZgId of a row whose CentrZgId matches, or null when none is read. Any Throwable,
     * runtime errors included, is wrapped in a plain Exception.
     */
    public static Integer checkByCentrId( ISqlDbResource resource, Integer centrZgId, boolean release ) throws Exception{
    	Integer rec = null;
    	
    	try{
    	   String sql = "select * from Zgoda where CentrZgId = :dCentrZgId";
    	   ArrayList<Object> params = TSqlDbNamedFactory.createEmptyParamList();
    	   
    	   params.add( TSqlDbNamedFactory.createParam("dCentrZgId", centrZgId));
    	   
    	   
    	   UdrStruct elem = TSqlDbNamedFactory.readStructOrNullWithRowConv( resource, sql, params, null, false);
    	   
    	   if(elem != null){
    		   rec = UdrFactory.getKeyIdAsInt(elem.getFieldObjectValue("ZgId"));
    	   }
    		   
    		
    	}catch( Throwable e1 ){
            throw new Exception(e1.getMessage(), e1);

        }finally{
            if( release ) resource.release();
        }
    	
    	return rec;
    }
    
    /**
     * Returns null when no row has the given ZgId. release is handed to the read instead of being
     * applied in a finally block.
     */
    public static Pcm72Zgoda wczytajZgody(ISqlDbResource resource, int ZgId, boolean release) throws ESqlDbException{
    	
    	Pcm72Zgoda recPcm72Zgoda = null;
    	
        ArrayList<Object> parametry = TSqlDbNamedFactory.createEmptyParamList();
        
        String sql = "SELECT * FROM " + tblName + " WHERE ZgId = :dZgId";
        
        parametry.add(TSqlDbNamedFactory.createParam("dZgId", ZgId));
        
        UdrStruct tabItem = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, parametry, null, release);
        
        if(tabItem!=null){
        	recPcm72Zgoda = new Pcm72Zgoda(tabItem);
        }
        
        return recPcm72Zgoda;
    	
    }
    
    /**
     * Selects rows whose Zmiana is at or after the given time. Nothing is released here, so
     * closing the iterator and releasing the resource are left to the caller.
     */
    public static UdrClosableIterator wczytajOd(ISqlDbResource resource, IDateTime dObiekt) throws ESqlDbException, UdrException{
        ArrayList<Object> parametry = TSqlDbNamedFactory.createEmptyParamList();
        
        String sql = "SELECT * FROM " + tblName + " WHERE Zmiana >= :dZmiana";
        
        parametry.add(TSqlDbNamedFactory.createParam("dZmiana", dObiekt));
        
    return TSqlDbNamedFactory.readIteratorWithRowConv(resource,sql, parametry, null, false);
    }
    
    /**
     * Same lookup as wczytajZgody; only the case of the SQL keywords differs.
     */
    public static Pcm72Zgoda wczytaj(ISqlDbResource resource, int zgoda, boolean release) throws ESqlDbException{

    	Pcm72Zgoda recPcm72Zgoda = null;
    	
        ArrayList<Object> parametry = TSqlDbNamedFactory.createEmptyParamList();
        
        String sql = "select * from " + tblName + " where ZgId = :dZgId";
        
        parametry.add(TSqlDbNamedFactory.createParam("dZgId", zgoda));
        
        UdrStruct tabItem = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, parametry, null, release);
        
        if(tabItem!=null){
        	recPcm72Zgoda = new Pcm72Zgoda(tabItem);
        }
        
        return recPcm72Zgoda;
    }
    
    /**
     * With update=true it looks for the current ZgId and updates that row if found, otherwise it
     * inserts; with update=false it always inserts. clearChangeFlag runs only after a successful
     * write, so a failing write leaves the flag set. Release happens in finally either way.
     */
    public void store( boolean update, ISqlDbResource resource, boolean release ) throws ESqlDbException {
    	
    	try{
	    	if(update){
	    		
	    		ArrayList<Object> parametryRead = prepareParams(true);
	    		
	    		boolean isUpdate = false;
	    		// Unlike Pcm72Zmiana.store, this existence check runs even when ZgId is null.
	    		String sql = "select ZgId from " + tblName + " where ZgId = :dZgId";
	    		
	    		UdrStruct item = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, parametryRead, null, false);
	    		
	    		if(item!=null)
	    			isUpdate = true;
	    		
		    	if(isUpdate){
			        // aktualizacja
			        TSqlDbNamedFactory.write(resource, prepareUpdateSql(true, tblName, idFlds, new String[0]), parametryRead, "", false);
			    } else {
			        String sqlKeyIden = "";
			        // Only for MS SQL Server is the text from prepareIdentityInsert put in front
			        // of the insert; other engines get the plain insert.
			        if( resource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER )
			            sqlKeyIden = prepareIdentityInsert( tblName, idFlds, true);
			
			        // wstawienie nowego wiersza w tabeli
			        int iAutoId = TSqlDbNamedFactory.write( resource, sqlKeyIden + prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds),
			                                                prepareParams(false), resource.getLastAddedIdSql(), false);
			        // A value of -1 means no generated key came back. A ZgId the caller already
			        // set is kept even when a key is returned.
			        if( iAutoId != -1 ) {
			        	if(this.getZgId()==null)
			        		this.setZgId( iAutoId );
			        }
			    }
	    	}else{

	            String sqlKeyIden = "";
	            if( resource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER )
	                sqlKeyIden = prepareIdentityInsert( tblName, idFlds, true);
	
	            // wstawienie nowego wiersza w tabeli
	            int iAutoId = TSqlDbNamedFactory.write( resource, sqlKeyIden + prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds),
	            		                                prepareParams(false), resource.getLastAddedIdSql(), false);
	            if( iAutoId != -1 ) {
	            	if(this.getZgId()==null)
	            		this.setZgId( iAutoId );
	            }
	    	}
	    	
	        clearChangeFlag();
    	}finally{
    		if( release ) resource.release();
    	}
    }

    @Override
    public Object clone(){
    	
    	// The copy starts as an empty-struct instance whose field map copyTo then fills from this
    	// one; whether DaneOs is present follows the same static flag.
    	Pcm72Zgoda tmpObj = new Pcm72Zgoda();
    	
    	super.copyTo(tmpObj.elements);
    	
    	return tmpObj;
    }    
    
}
