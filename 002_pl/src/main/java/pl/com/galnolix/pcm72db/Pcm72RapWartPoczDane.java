/*
 * Maps a row of RapWartPoczDane, a decimal value Wartosc keyed by the four columns RWPId, MagId,
 * Typ and Numer, where RWPId uses the same column name as the key of RapWartPocz. A static flag,
 * set by sprawdzWersjeBazy and read through isExistsTable, records whether the table exists and
 * stays false until checked. store inserts the row, or with checkExisting updates a row that
 * matches on all four key columns. No generated key is read back, so the key values set on the
 * object are the ones written.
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
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72RapWartPoczDane extends SqlDbTable implements Cloneable {

	/**
	 * Shared by all instances and overwritten by each sprawdzWersjeBazy call.
	 */
	private static boolean locIsExistsTable = false;
	
	private String[] idFlds = { "RWPId", "MagId", "Typ", "Numer" };
	/**
	 * Empty, so no column is handed to the SQL builders as a date field.
	 */
	private String[] getDateFlds = {  };
	private static String tblName = "RapWartPoczDane";
	
	
	
	public static boolean isExistsTable(){
		return locIsExistsTable;
	}
	
	public static void sprawdzWersjeBazy(ISqlDbResource rs, boolean release ){
		locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, rs, release);
	}

	
	
	public Pcm72RapWartPoczDane() {
		updateStructure( new TBasicUdrStruct());
	}
	public Pcm72RapWartPoczDane( UdrStruct struct) {
		updateStructure( struct);
	}

	public void setRWPId( Integer v) {
		super.setInteger("RWPId", v);
	}
	public Integer getRWPId() {
		return super.getInteger("RWPId");
	}

	public void setMagId( Integer v) {
		super.setInteger("MagId", v);
	}
	public Integer getMagId() {
		return super.getInteger("MagId");
	}

	public void setTyp( Integer v) {
		super.setInteger("Typ", v);
	}
	public Integer getTyp() {
		return super.getInteger("Typ");
	}

	public void setNumer( Integer v) {
		super.setInteger("Numer", v);
	}
	public Integer getNumer() {
		return super.getInteger("Numer");
	}

	public void setWartosc( INumber v) {
		super.setDecimal("Wartosc", v);
	}
	public INumber getWartosc() {
		return super.getDecimal("Wartosc");
	}

	
	
	private void updateStructure( UdrStruct struct) {
		elements = new HashMap<>();
		
		putInteger("RWPId", struct);
		putInteger("MagId", struct);
		putInteger("Typ", struct);
		putInteger("Numer", struct);
		// Wartosc is the only column outside the key and is held as an INumber decimal.
		putDecimal("Wartosc", struct);
	    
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
		        // The lookup must match all four key columns; a match on RWPId alone is not enough
		        // to count as an existing row.
		        String strSel = "select RWPId from " + tblName + " where RWPId = :dRWPId and MagId = :dMagId and Typ = :dTyp and Numer = :dNumer";
		        // Only RWPId is tested for null before the lookup; a null RWPId sends the record
		        // straight to insert.
		        if( getRWPId() != null && 
		        	TSqlDbNamedFactory.readStructOrNullWithRowConv( rs, strSel, idParams, null, false) != null ) 
		        {
		        	recordExists = true;
		        }
		        if( ! recordExists ) {
		        	// rekord nie istnieje - wygeneruj wstawianie
		            ArrayList params = prepareParams( false );
		            String strIns = prepareInsertSqlSkipIdentityFields( tblName, getDateFlds, idFlds);
		            // The empty id-query string means no generated key is fetched after the
		            // insert.
		            TSqlDbNamedFactory.write(rs, strIns, params, "", false);
		        } else {
		        	// rekord istnieje - wygeneruj modyfikację
		            String strUpd = prepareUpdateSql( true, tblName, idFlds, getDateFlds);
		            TSqlDbNamedFactory.write( rs, strUpd, idParams, "", false);
		        }
		    } else {
		    	// wygeneruj wstawianie
		        ArrayList params = prepareParams( false );
		        String strIns = prepareInsertSqlSkipIdentityFields( tblName, getDateFlds, idFlds);
		        TSqlDbNamedFactory.write( rs, strIns, params, "", false);
		    }
		    // Reached only when the write succeeded, so a failed write leaves the change flag set.
		    clearChangeFlag();
		} finally {
		    // With release true the resource is freed on both success and exception.
		    if( release ) rs.release();
		}
	}

	@Override
    public Object clone()
    {
        Pcm72RapWartPoczDane p = new Pcm72RapWartPoczDane();
        super.copyTo( p.elements);
        return p;
    }
}
