/*
 * Maps DokKasa rows, holding a DokId and a KasaId, onto the field map of the SqlDbTable base
 * class. wczytaj loads the row for a DokId and usun deletes it. store writes the instance as an
 * insert or, when asked to check and a row with the same DokId exists, as an update. clone copies
 * the field map into a new instance.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;

public class Pcm72DokKasa 
extends SqlDbTable
implements Cloneable{
	
	/**
	 * DokId is the key column passed to the update and insert SQL builders in store.
	 */
	private String[] idFlds =
    	{ "DokId" } ;
    
    private String[] getdatetab =
    	{  };
    
    private String tblName = "DokKasa";
    
    public Pcm72DokKasa() {  
        updateStructure(new TBasicUdrStruct());
    }
    
    public Pcm72DokKasa(UdrStruct udrstr) {
    	super();
        updateStructure(udrstr);  	    	
    }
    
    public void setDokId(Integer pDokId) {
        setInteger("DokId",pDokId);
    }

    public Integer getDokId() {
        return getInteger("DokId");
    }
    
    public void setKasaId(int pKasaID) {
    	setInteger("KasaId", pKasaID);
    }
    
    /**
     * Unboxes the stored Integer, so calling this while KasaId is null throws
     * NullPointerException.
     */
    public int getKasaId() {
    	return getInteger("KasaId");
    }
    
    /**
     * Replaces the field map with DokId and KasaId taken from pStruct; the no-argument constructor
     * gets them from an empty TBasicUdrStruct.
     */
    private void updateStructure(UdrStruct pStruct) {
        elements = new HashMap<>();
        this.putInteger("DokId", pStruct);
        this.putInteger("KasaId", pStruct);
	}
    
    /**
     * Every database call inside passes false for release, so the resource is freed once, in
     * finally, when releaseResource is set.
     */
    public void store(boolean checkExisting, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException{
    	try{
			ArrayList<ISqlDbStatementNamedParam> parameters;
			boolean updating = false;
			if (checkExisting){
				parameters = prepareParams(false);
				String sql = "select DokId from " + tblName + " where DokId = :dDokId"; 
				// With no DokId the lookup is skipped and updating stays false, so store falls
				// through to an insert.
				if (getDokId() != null){ //sprawdzenie czy istnieje dokument o podanym id
					updating = (TSqlDbNamedFactory.readStructOrNullWithRowConv(resource,sql, parameters, null, false) != null);
				}
				if (updating){
					String updateCommand = prepareUpdateSql(true,tblName, idFlds, getdatetab);
					TSqlDbNamedFactory.write(resource, updateCommand, parameters, "", false);
				}
				else{ //else dla "updating"
					TSqlDbNamedFactory.write(resource, prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds), prepareParams(false), "", false); 
				}
			}
			else{ //else dla "checkExisting"
				TSqlDbNamedFactory.write(resource, prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds), prepareParams(false), "", false);
			}
			// Only reached after a write that did not throw; on failure the change flag stays set.
			clearChangeFlag();
		} finally {
			if (releaseResource){
				resource.release();
			}
		}
    }
    
    @Override
    public Object clone(){
    	Pcm72DokKasa pom = new Pcm72DokKasa();
    	super.copyTo(pom.elements);
    	return pom;
    }
    
    /**
     * The caller keeps ownership of the resource here: nothing is released, and exceptions from
     * the write pass through unchanged.
     */
    public static void usun(ISqlDbResource pSqlDbResource, int pDokId)throws ESqlDbException{
    	String sql = "delete from DokKasa where DokId = :dDokId";
        ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("dDokId", pDokId));
        TSqlDbNamedFactory.write(pSqlDbResource, sql, params, "", false);
    }
    
    /**
     * limitSql caps the query at one row, and the method returns null when no row exists. Any
     * Throwable is rethrown as Exception, and the resource is freed in finally if asked.
     */
    public static Pcm72DokKasa wczytaj(
            ISqlDbResource pSqlDbResource,
            int pDokId, 
            boolean releaseResource) throws Exception {
		Pcm72DokKasa result = null;
		try {			
			String sql = "select * from DokKasa where DokId = :dDokId";
			sql = TSqlDbNamedFactory.limitSql(pSqlDbResource, 1, sql);
	        ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dDokId", pDokId));
			UdrStruct r;
			r = TSqlDbNamedFactory.readStructOrNullWithRowConv(pSqlDbResource, sql, params, null, false);
			if (r != null) {
				result = new Pcm72DokKasa(r);
			} 
		} catch (Throwable pEx) {
			throw new Exception(pEx.getMessage(), pEx);
		} finally {
			if (releaseResource) {
				pSqlDbResource.release();
			}
		}
		return result;
	}
}
