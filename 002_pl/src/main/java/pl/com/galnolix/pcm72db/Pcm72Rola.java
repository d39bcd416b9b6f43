/*
 * Maps a row of the Rola table, keyed by RolaId, and bundles static helpers that look roles up,
 * check that the table exists and deactivate roles with no central id. Typ holds 0 or 1, matching
 * the nested enum's values and the two Uzytkownik columns, Rola and RolaKasjera, that deactivation
 * moves users off. A new row with no RolaId gets the current maximum plus one, never below 9, so
 * ids 1 to 8 stay outside both automatic numbering and deactivation, which only touches RolaId
 * above 8. Methods taking bRelease release dbres in a finally block only when it is set.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class Pcm72Rola extends SqlDbTable implements Cloneable {

    /**
     * getVal gives the integer stored in the Typ column: 0 or 1.
     */
    public enum TPCMTypRoli {

        troliUzytkownika(0),

        troliKasjera(1);

        private int locVal = -1;

        TPCMTypRoli(int locVal) {
            this.locVal = locVal;
        }

        public int getVal() {
            return locVal;
        }
    };

    /**
     * Set by checkOptionalFields; keeps its previous value if that check throws.
     */
    private static boolean  locIsExistsTable=false;

    public static boolean  isExistsTable(){
        return locIsExistsTable;
    }

    /**
     * Any failure is printed and swallowed, so callers see only the flag, which then keeps its old
     * value.
     */
    public static void  checkOptionalFields(ISqlDbResource sqlDBRes,boolean bRelease){
    	try {
    		locIsExistsTable=TSqlDbNamedFactory.checkIfTableExists("Rola", sqlDBRes,bRelease);
    	} catch ( Throwable e ) {
    		e.printStackTrace();
    	} finally {
			if( bRelease ) {
        		sqlDBRes.release();
        	}
		}
    }

    /**
     * Returns the local RolaId of the row carrying the given central id, or null when none matches
     * or a database or UDR error occurs; errors are not rethrown.
     */
    public static Integer checkByCentrId(ISqlDbResource dbres, Integer centrRolaId, boolean bRelease) {
        try {
            String sql;
            ArrayList paramList;
            UdrStruct record;
            Integer Id=null;
            sql="select * from Rola where CentrRolaId = :dCentrRolaId";

            paramList = TSqlDbNamedFactory.createEmptyParamList();
            paramList.add(TSqlDbNamedFactory.createParam("dCentrRolaId", centrRolaId));

            record = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbres, sql, paramList, null, false);
            if (record != null) {
                Id =  UdrFactory.getKeyIdAsInt(record.getFieldObjectValue("RolaId"));
            }
            return Id;
        } catch (ESqlDbException ee) {
            return null;
        } catch (UdrException e) {
            return null;
        } finally {
            if ( bRelease) {
                dbres.release();
            }
        }
    }
    
    /**
     * Deactivates active roles above id 8 with no central id, then moves active users off them.
     * The type filter: both flags true or both false leave addAnd empty, so every type is
     * affected; only bUzytkownicy adds Typ = 0; only bKasjerzy adds Typ = 1.
     */
    public static void deaktywujNiecentralne(ISqlDbResource dbres, boolean bUzytkownicy, boolean bKasjerzy, boolean bRelease ) throws Exception{
        try{
            String addAnd = "";
            
            if( !bUzytkownicy || !bKasjerzy ){
                if ( bUzytkownicy)
                    addAnd = " and Typ = 0";
                if ( bKasjerzy )
                    addAnd = " and Typ = 1";
            } 
            
            // Zmiana is set from the server clock by getdate(), not from a parameter.
            TSqlDbNamedFactory.write(dbres,"update Rola set Aktywna=0, Zmiana=getdate() where RolaId>8 and CentrRolaId is null and Aktywna = 1 " 
                    + addAnd,TSqlDbNamedFactory.createEmptyParamList(),"",false);
            
            // First tries to move users to the default role of the matching type. If no default
            // role exists, these users are left for the next step.
            String updateRolaSql = "update Uzytkownik set Rola = (select RolaId from Rola where Typ=0 and Domyslna=1) "
                                    + "where Rola in (select RolaId from Rola where Aktywna=0 and Typ=0) and Aktywny=1"
                                    + " and exists (select RolaId from Rola where Typ=0 and Domyslna=1)";
            // The exists guard keeps the column unchanged when no default role of that type
            // exists, since the subquery alone would set it to null.
            String updateKasjerSql = "update Uzytkownik set RolaKasjera = (select RolaId from Rola where Typ=1 and Domyslna=1) "
                                    + "where RolaKasjera in (select RolaId from Rola where Aktywna=0 and Typ=1) and Aktywny=1"
                                    + " and exists (select RolaId from Rola where Typ=1 and Domyslna=1)";
            TSqlDbNamedFactory.writeStatic(dbres,updateRolaSql,"",false);
            TSqlDbNamedFactory.writeStatic(dbres,updateKasjerSql,"",false);
            
            // Catches users still on an inactive role, which happens only when no default of that
            // type existed, and gives them the fixed ids 1 and 5. It must run after the
            // default-role step, or it would take every such user before the default could apply;
            // inactive users keep their role.
            String alterRolaSql = "update Uzytkownik set Rola = 1 where Rola in (select RolaId from Rola where Aktywna=0 and Typ=0) and Aktywny=1";
            String alterKasjerSql = "update Uzytkownik set RolaKasjera = 5 where RolaKasjera in (select RolaId from Rola where Aktywna=0 and Typ=1) and Aktywny=1";
            
            TSqlDbNamedFactory.writeStatic(dbres,alterRolaSql,"",false);
            TSqlDbNamedFactory.writeStatic(dbres,alterKasjerSql,"",false);
            
            
        } catch (Throwable e) {
            // Any failure, runtime errors included, reaches the caller as a checked Exception with
            // the original as cause.
            throw new Exception( e.getMessage(), e );
        } finally {
            if (bRelease) {
                dbres.release();
            }
        }    
    }

    /**
     * Returns a populated role, or null when no row has that RolaId; failures are wrapped as in
     * deaktywujNiecentralne.
     */
    public static Pcm72Rola readByRolaId( ISqlDbResource dbres, int rolaId, boolean bRelease ) throws Exception{
        try{
            String sSql = "select * from Rola where RolaId = :dRolaId";

            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add( TSqlDbNamedFactory.createParam( "dRolaId", rolaId ) );

            UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv( dbres, sSql, params, null, false );
            if( struct != null ){
                return new Pcm72Rola( struct );
            }
            return null;
        } catch (Throwable e) {
            throw new Exception( e.getMessage(), e );
        } finally {
            if (bRelease) {
                dbres.release();
            }
        }
    }

     /**
      * Key column handed to the SQL builders in store.
      */
     private String[] idFlds                            = {"RolaId"};
     /**
      * Zmiana is the only column given to the builders as a date-field list.
      */
     private String[] getDateFlds                       = {"Zmiana"};

     private String tblName                             =    "Rola";

    public Pcm72Rola() {
        super();
        updateStructure( new TBasicUdrStruct() );
    }

    public Pcm72Rola(UdrStruct locStruct) {
        super();
        updateStructure( locStruct );
    }

    public void setRolaId( Integer aRolaId ) {
        setInteger( "RolaId", aRolaId );
    }

    public Integer getRolaId() {
        return getInteger( "RolaId" );
    }

    public void setTyp( Integer aTyp ) {
        setInteger( "Typ", aTyp );
    }

    public Integer getTyp() {
        return getInteger( "Typ" );
    }

    public void setAktywna( Integer aAktywna ) {
        setInteger( "Aktywna", aAktywna );
    }

    public Integer getAktywna() {
        return getInteger( "Aktywna" );
    }

    public void setNazwa( String aNazwa) {
        setString( "Nazwa", aNazwa );
    }

    public String getNazwa() {
        return getString( "Nazwa" );
    }

    public void setZmiana( IDateTime aZmiana ) {
        setDateTime( "Zmiana", aZmiana );
    }

    public IDateTime getZmiana() {
        return getDateTime( "Zmiana" );
    }

    public void setDomyslna(Integer aDomyslna) {
    	setInteger("Domyslna", aDomyslna);
    }

    public Integer getDomyslna() {
    	return getInteger("Domyslna");
    }

    public Integer getCentrRolaId(){
        return getInteger("CentrRolaId");
    }
    
    public void setCentrRolaId(Integer id){
        setInteger("CentrRolaId",id);
    }
    
    /**
     * Discards earlier values and registers the seven columns from locStruct, then marks the
     * object changed.
     */
    private void updateStructure( UdrStruct locStruct ) {
        elements = new HashMap<>();

        putInteger( "RolaId", locStruct );

        putInteger( "Typ", locStruct );

        putInteger( "Aktywna", locStruct );

        putString( "Nazwa", locStruct );

        putDateTime( "Zmiana", locStruct );

        putInteger( "Domyslna", locStruct, true );
        
        putInteger( "CentrRolaId", locStruct, true );
        
        super.setChangeFlag();
    }
    
    /**
     * Returns 0 when no row comes back or the maximum is null, as on an empty table; store then
     * raises it to 8, so numbering starts at 9.
     */
    private int getMaxRolaId(ISqlDbResource dbres) throws Exception {
        String  sSql;
        int     iRetVal = 0;
        ArrayList params;
        
        UdrStruct   result;
        sSql = "select max(RolaId) as maxrolaid from Rola";
        params = TSqlDbNamedFactory.createEmptyParamList();
        result = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbres,sSql,params,null,false);
        if( result != null ) {
            if( result.getFieldObjectValue("maxrolaid") != null )
                iRetVal = result.getFieldIntegerValue("maxrolaid");
        } 
        
        return iRetVal;
    }  
    
    /**
     * With SprIstnienia the lookup runs only when RolaId is set, so a null RolaId always takes the
     * insert path. Inner calls pass false for release, keeping dbres held until the finally block.
     */
    public void store (boolean SprIstnienia,ISqlDbResource dbres,boolean bRelease) throws ESqlDbException{
        String  sSql;
        ArrayList   sprParams;
        
        int tmpTempMaxRolaId;
        boolean isTransaction;
        try {
        	
        	
            if(SprIstnienia){
                sprParams = prepareParams(true);
                sSql =  "select RolaId from "+tblName+" where RolaId = :dRolaId";
                boolean bExist = false;
                
                if( getRolaId() !=null )
                    if( TSqlDbNamedFactory.readStructOrNullWithRowConv(dbres,sSql,sprParams,null,false) != null )
                        bExist =true;
            	
                if( bExist )
                    TSqlDbNamedFactory.write(dbres, prepareUpdateSql( true, tblName, idFlds, getDateFlds ), sprParams, "",false);
                else{         	
                	// A transaction is opened only when none is active, so reading the maximum id
                	// and inserting happen inside one transaction; under an outer transaction,
                	// commit and rollback stay with the caller.
                	isTransaction = false;
                	try{
                		if(!dbres.isInTransaction()){
	                        dbres.startTransaction();
	                        isTransaction=true;
                        }
	                		// Example: a current maximum of 3 is raised to 8 and becomes 9; a
	                		// maximum of 20 becomes 21. A RolaId already set is kept as is.
	                		if( getRolaId() ==null ){                
	                            tmpTempMaxRolaId  = getMaxRolaId(dbres);                          
	                            if( tmpTempMaxRolaId < 8 )
	                                tmpTempMaxRolaId =8;
	                            tmpTempMaxRolaId++;
	                            setRolaId(tmpTempMaxRolaId );
        
	                		}
	                		
	                		TSqlDbNamedFactory.write(dbres, prepareInsertSqlSkipIdentityFields( tblName, getDateFlds, idFlds ), prepareParams(false), "",false);
	                		if(isTransaction) 
	                			dbres.commitTransaction();
                	}catch(Throwable e){
                		// Rollback failures are swallowed so the original error surfaces;
                		// ESqlDbException passes through unchanged and anything else is wrapped in
                		// a RuntimeException.
                		try {
            				if (isTransaction) dbres.rollbackTransaction();
                		} catch (Throwable e1) {}
                		if (e instanceof ESqlDbException) throw (ESqlDbException) e;
                		throw new RuntimeException(e);
                	}
                	
	                	
                }
            } else{          	 	
            	
            	// Same transaction, numbering and insert steps as the branch above, run without
            	// any existence check.
            	isTransaction = false;
        		try{
            		if(!dbres.isInTransaction()){
                        dbres.startTransaction();
                        isTransaction=true;
                    }
            		
	                	if( getRolaId() ==null ){
                        tmpTempMaxRolaId  = getMaxRolaId(dbres);
                        if( tmpTempMaxRolaId < 8 ){
                            tmpTempMaxRolaId =8;
                        }
                        tmpTempMaxRolaId++;
                        setRolaId(tmpTempMaxRolaId );     
	                	
	                	}
	                    TSqlDbNamedFactory.write(dbres, prepareInsertSqlSkipIdentityFields( tblName, getDateFlds, idFlds ), prepareParams(false), "",false);
	                    if(isTransaction) 
	                    	dbres.commitTransaction();
	                
	                
                }catch(Throwable e){
                	try {
    					if ( isTransaction ) dbres.rollbackTransaction();
                	} catch (Throwable e1) {}
                	if (e instanceof ESqlDbException) throw (ESqlDbException) e;
                	throw new RuntimeException(e);
                }
                
            }
            // Reached only when the write succeeded, so a failing store keeps the change flag set.
            clearChangeFlag();
        } finally {
            if( bRelease ) {
                dbres.release();
            }
        }
    }

    @Override
     public Object clone(){
         // Copies this role's field values into a freshly constructed instance.
         Pcm72Rola nRola = new Pcm72Rola();
         super.copyTo( nRola.elements );
         return nRola;
    }
}
