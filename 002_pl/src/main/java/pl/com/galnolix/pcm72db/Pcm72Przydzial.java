/*
 * Maps a row of the Przydzial table, keyed by the pair KasaId and AsId, onto the inherited field
 * map so it can be built from a UdrStruct, changed through typed accessors and saved with store.
 * store either inserts without looking, or first checks for a row with the same key pair and
 * inserts only when none is found; an existing row is left as it is.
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

public class Pcm72Przydzial extends SqlDbTable implements Cloneable {

	private String[] idFlds = { "KasaId", "AsId"};
	private String tblName = "Przydzial";

	public Pcm72Przydzial() {
		updateStructure( new TBasicUdrStruct());
	}
	public Pcm72Przydzial( UdrStruct struct) {
		updateStructure( struct);
	}

	public void setKasaId( Integer v) {
		super.setInteger("KasaId", v);
	}
	public Integer getKasaId() {
		return super.getInteger("KasaId");
	}

	public void setAsId( Integer v) {
		super.setInteger("AsId", v);
	}
	public Integer getAsId() {
		return super.getInteger("AsId");
	}

	/**
	 * Replaces the field map with a new one filled from the given struct, then sets the change
	 * flag so a newly built object counts as unsaved.
	 */
	private void updateStructure( UdrStruct struct) {
		elements = new HashMap<>();
		
		putInteger("KasaId", struct);
		putInteger("AsId", struct);
	    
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
		        String strSel = "select KasaId from " + tblName + " where KasaId = :dKasaId and AsId=:dAsId";
		        // Both key parts must be non-null before the lookup runs; with either one null the
		        // row is treated as missing and an insert follows.
		        if( getKasaId() != null && getAsId() != null &&
		        	TSqlDbNamedFactory.readStructOrNullWithRowConv( rs, strSel, idParams, null, false) != null ) {
		        	recordExists = true;
		        }
		        if( ! recordExists ) {
		        	// rekord nie istnieje - wygeneruj wstawianie
		            ArrayList params = prepareParams( false );
		            String strIns = prepareInsertSqlSkipIdentityFields( tblName, new String[] {}, idFlds);
		            TSqlDbNamedFactory.write( rs, strIns, params, "", false);
		        }
		    } else {
		    	// wygeneruj wstawianie
		        ArrayList params = prepareParams( false );
		        String strIns = prepareInsertSqlSkipIdentityFields( tblName, new String[] {}, idFlds);
		        TSqlDbNamedFactory.write(rs, strIns, params, "", false);
		    }
		    // Reached only when no write threw, so a failed write leaves the change flag set.
		    clearChangeFlag();
		} finally {
		    // With release true the resource is released in every outcome, including when a write
		    // throws.
		    if( release ) rs.release();
		}
	}

	@Override
    public Object clone()
    {
        // The copy starts as an empty record and receives the current field values through copyTo.
        Pcm72Przydzial p = new Pcm72Przydzial();
        super.copyTo( p.elements);
        return p;
    }
}
