/*
 * Maps a row of the RapWartPocz table, identified by the single key RWPId, holding a report type,
 * a date, an activity flag, three integer parameters, a text parameter, two timestamps and a
 * version. A static flag, filled by sprawdzWersjeBazy and read through isExistsTable, records
 * whether the table exists in the connected database and stays false until that check runs. store
 * inserts the row or, when asked to check and a row with the same RWPId exists, updates it; after
 * an insert the key returned by the database is written back into RWPId.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class Pcm72RapWartPocz extends SqlDbTable implements Cloneable {

	/**
	 * Shared by all instances; it holds the result of the latest sprawdzWersjeBazy call.
	 */
	private static boolean locIsExistsTable = false;
	
	private String[] idFlds = { "RWPId"};
	/**
	 * Zmiana is passed as the date-field list to both the insert and the update builder,
	 * separately from the key list.
	 */
	private String[] getDateFlds = { "Zmiana" };
	private static String tblName = "RapWartPocz";
	
	
	public static boolean isExistsTable(){
		return locIsExistsTable;
	}
	
	/**
	 * Asks the database whether the table exists and overwrites the static flag; release is passed
	 * on so the check can free the resource.
	 */
	public static void sprawdzWersjeBazy(ISqlDbResource rs, boolean release ){
		locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, rs, release);
	}
	


	public Pcm72RapWartPocz() {
		updateStructure( new TBasicUdrStruct());
	}
	public Pcm72RapWartPocz( UdrStruct struct) {
		updateStructure( struct);
	}

	public void setRWPId( Integer v) {
		super.setInteger("RWPId", v);
	}
	public Integer getRWPId() {
		return super.getInteger("RWPId");
	}

	public void setTypRap( Integer v) {
		super.setInteger("TypRap", v);
	}
	public Integer getTypRap() {
		return super.getInteger("TypRap");
	}

	public void setData( IDateTime v) {
		super.setDate("Data", v);
	}
	public IDateTime getData() {
		return super.getDate("Data");
	}

	public void setAktywny( Integer v) {
		super.setInteger("Aktywny", v);
	}
	public Integer getAktywny() {
		return super.getInteger("Aktywny");
	}

	public void setParam1( Integer v) {
		super.setInteger("Param1", v);
	}
	public Integer getParam1() {
		return super.getInteger("Param1");
	}

	public void setParam2( Integer v) {
		super.setInteger("Param2", v);
	}
	public Integer getParam2() {
		return super.getInteger("Param2");
	}

	public void setParam3( Integer v) {
		super.setInteger("Param3", v);
	}
	public Integer getParam3() {
		return super.getInteger("Param3");
	}

	public void setParamTxt( String v) {
		super.setString("ParamTxt", v);
	}
	public String getParamTxt() {
		return super.getString("ParamTxt");
	}

	public void setZmiana( IDateTime v) {
		super.setDateTime("Zmiana", v);
	}
	public IDateTime getZmiana() {
		return super.getDateTime("Zmiana");
	}

	public void setWykonano( IDateTime v) {
		super.setDateTime("Wykonano", v);
	}
	public IDateTime getWykonano() {
		return super.getDateTime("Wykonano");
	}

	public void setWersja( Integer v) {
		super.setInteger("Wersja", v);
	}
	public Integer getWersja() {
		return super.getInteger("Wersja");
	}

	
	/**
	 * Each column is registered once here; a column missing from this list has no entry in the
	 * field map.
	 */
	private void updateStructure( UdrStruct struct) {
		elements = new HashMap<>();
		
		putInteger("RWPId", struct);
		putInteger("TypRap", struct);
		putDateTime("Data", struct);
		putInteger("Aktywny", struct);
		putInteger("Param1", struct);
		putInteger("Param2", struct);
		putInteger("Param3", struct);
		putString("ParamTxt", struct);
		putDateTime("Wykonano", struct);
		putDateTime("Zmiana", struct);
		putInteger("Wersja", struct);
	    
	    // Marks the newly built record as changed until store succeeds.
	    super.setChangeFlag();
	}

	public void store( 
			boolean checkExisting, 
			ISqlDbResource rs, 
			boolean release) throws ESqlDbException {
		try {
		    if( checkExisting ) {
		    	boolean recordExists = false;
		        ArrayList idParams = prepareParams( true );
		        String strSel = "select RWPId from " + tblName + " where RWPId = :dRWPId";
		        // A null RWPId skips the lookup, so a new record without a key always takes the
		        // insert path.
		        if( getRWPId() != null && 
		        	TSqlDbNamedFactory.readStructOrNullWithRowConv( rs, strSel, idParams, null, false) != null ) 
		        {
		        	recordExists = true;
		        }
		        if( ! recordExists ) {
		        	// rekord nie istnieje - wygeneruj wstawianie
		            ArrayList params = prepareParams( false );
		            String strIns = prepareInsertSqlSkipIdentityFields( tblName, getDateFlds, idFlds);
		            // The last-added-id query is passed so that write returns the new key; -1
		            // means no key came back and RWPId keeps its old value.
		            int id = TSqlDbNamedFactory.write(rs, strIns, params, rs.getLastAddedIdSql(), false);
		            if( id != -1 ) {
		                setRWPId( id);
		            }
		        } else {
		        	// rekord istnieje - wygeneruj modyfikację
		            String strUpd = prepareUpdateSql( true, tblName, idFlds, getDateFlds);
		            TSqlDbNamedFactory.write( rs, strUpd, idParams, "", false);
		        }
		    } else {
		    	// wygeneruj wstawianie
		        ArrayList params = prepareParams( false );
		        String strIns = prepareInsertSqlSkipIdentityFields( tblName, getDateFlds, idFlds);
	            // As in the checked branch, a returned id replaces RWPId, for example a returned
	            // 57 becomes this object's RWPId, while -1 leaves it unchanged.
	            int id = TSqlDbNamedFactory.write( rs, strIns, params, rs.getLastAddedIdSql(), false);
	            if( id != -1 ) {
	                setRWPId( id);
	            }
		    }
		    // Reached only after every write succeeded, so a failed write leaves the record marked
		    // as changed.
		    clearChangeFlag();
		} finally {
		    // With release true the resource is released whether the writes succeed or throw.
		    if( release ) rs.release();
		}
	}

	@Override
    public Object clone()
    {
        // The copy starts as an empty record and receives the current field values through copyTo.
        Pcm72RapWartPocz p = new Pcm72RapWartPocz();
        super.copyTo( p.elements);
        return p;
    }
}
