/*
 * Maps rows of the SklepPozAkcyza table onto an SqlDbTable element map. Rows are keyed by SklepId,
 * SklepDokId, Kolejnosc and SklepGrAkcId and carry one decimal value column, Wartosc. A static
 * flag set by sprawdzWersjeBazy records whether the table exists. Static methods delete either all
 * rows of a document or the rows matching one full key, and read one row or all rows of a document
 * ordered by Kolejnosc and SklepGrAkcId. Instances are written back through store, which updates
 * or inserts and then clears the change flag set at construction.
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
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72SklepPozAkcyza extends SqlDbTable implements  Cloneable {
	/**
	 * False until sprawdzWersjeBazy runs, and shared by all instances.
	 */
	private static boolean locIsExistsTable = false;
	
	public static boolean isExistsTable() {
		return locIsExistsTable;
	}
	
	/**
	 * Key columns and the empty column list that store hands to the update and insert builders.
	 */
	private String[] idFlds = { "SklepId", "SklepDokId", "Kolejnosc", "SklepGrAkcId" };
	private String[] getdateFlds = { };

	private static String tblName = "SklepPozAkcyza";

	/**
	 * Stores the result of the existence check in the static flag. close is passed straight to the
	 * check, and this method releases nothing itself.
	 */
	public static void sprawdzWersjeBazy( ISqlDbResource resource, boolean close ) {
	    locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists( "SklepPozAkcyza", resource,  close);
	}
	
	/**
	 * Deletes all rows of one document. releaseConn is handed straight to write rather than
	 * handled here with try/finally.
	 */
	public static void usunWszystkie( ISqlDbResource resource,
		int sklepId, int sklepDokId, boolean releaseConn ) throws ESqlDbException {
	
		String sql = "delete from SklepPozAkcyza where SklepId = :dSklepId and SklepDokId = :dSklepDokId";
		ArrayList prms = TSqlDbNamedFactory.createEmptyParamList();
		prms.add( TSqlDbNamedFactory.createParam( "dSklepId", sklepId ));
		prms.add( TSqlDbNamedFactory.createParam( "dSklepDokId", sklepDokId ));
		TSqlDbNamedFactory.write( resource, sql, prms, 
						"", releaseConn );
	}

	/**
	 * Deletes the rows matching all four key values; as above, releaseConn goes straight to write.
	 */
	public static void usunPozycje( ISqlDbResource resource,
        int sklepId, int sklepDokId, int kolejnosc, int sklepGrAkcId, boolean releaseConn ) throws ESqlDbException {
        
        String sql = "delete from SklepPozAkcyza where SklepId = :dSklepId and " +
                "SklepDokId = :dSklepDokId and Kolejnosc = :dKolejnosc and SklepGrAkcId = :dSklepGrAkcId";
        ArrayList prms = TSqlDbNamedFactory.createEmptyParamList();
        prms.add( TSqlDbNamedFactory.createParam( "dSklepId", sklepId ));
        prms.add( TSqlDbNamedFactory.createParam( "dSklepDokId", sklepDokId ));
        prms.add( TSqlDbNamedFactory.createParam( "dKolejnosc", kolejnosc ));
        prms.add( TSqlDbNamedFactory.createParam( "dSklepGrAkcId", sklepGrAkcId ));
        TSqlDbNamedFactory.write( resource, sql, prms, 
                        "", releaseConn );
    }


	/**
	 * Runs the same delete as usunWszystkie, but calls write with false and releases in finally,
	 * so the release also happens when the write throws. The catch only rethrows.
	 */
	public static void usunDlaDokumentu( ISqlDbResource resource, int sklepId, int sklepDokId, boolean releaseConn ) throws ESqlDbException {
		try{
			String sql = "delete from SklepPozAkcyza where Sklepid = :dSklepId and SklepDokId = :dSklepDokId";
			ArrayList prms = TSqlDbNamedFactory.createEmptyParamList();
			prms.add( TSqlDbNamedFactory.createParam( "dSklepId", sklepId ));
			prms.add( TSqlDbNamedFactory.createParam( "dSklepDokId", sklepDokId ));
			TSqlDbNamedFactory.write( resource, sql, prms, 
							"", false);
		} catch ( ESqlDbException e ) {
			throw e;
		} finally {
			if (releaseConn)
				resource.release();
		}
	}
	
	public Pcm72SklepPozAkcyza(){
		updateStructure( new TBasicUdrStruct() );
	}
	
	public Pcm72SklepPozAkcyza( UdrStruct value ){
		updateStructure( value );
	}

	public int getSklepId() {
		return super.getInteger( "SklepId" );		
	}

	public void setSklepId( int value ) {
		super.setInteger("SklepId", value );
	}

	public int getSklepDokId() {
		return super.getInteger( "SklepDokId" );		
	}

	public void setSklepDokId( int value ) {
		super.setInteger("SklepDokId", value );
	}

	public int getKolejnosc() {
		return super.getInteger( "Kolejnosc" );		
	}

	public void setKolejnosc( int value ) {
		super.setInteger("Kolejnosc", value );
	}

	public int getSklepGrAkcId() {
		return super.getInteger( "SklepGrAkcId" );		
	}

	public void setSklepGrAkcId( int value ) {
		super.setInteger("SklepGrAkcId", value );
	}

	public INumber getWartosc() {
		return super.getDecimal( "Wartosc" );		
	}

	public void setWartosc( INumber value ) {
		super.setDecimal("Wartosc", value );
	}
	
	/**
	 * Rebuilds elements with the four integer key columns and the decimal Wartosc, taken through
	 * putInteger and putDecimal from struct, then marks the object as changed.
	 */
	private void updateStructure( UdrStruct struct ){
		elements = new HashMap<>();

		putInteger("SklepId", struct);
		putInteger("SklepDokId", struct);
		putInteger("Kolejnosc", struct);
        putInteger("SklepGrAkcId", struct);
		putDecimal("Wartosc", struct);
		
		setChangeFlag();
	}

	/**
	 * Returns the row matching all four key values, or null when none is found; releaseConn is
	 * passed through to the read.
	 */
	public static Pcm72SklepPozAkcyza readByDokIdAndKolejnoscAndGrAkcId( int sklepId, int sklepDokId, int kolejnosc, int sklepGrAkcId, 
		ISqlDbResource resource, boolean releaseConn ) throws ESqlDbException {
	
		String sql = "Select * from "+ tblName +" where SklepId = :dSklepId and SklepDokId = :dSklepDokId and Kolejnosc = :dKolejnosc and SklepGrAkcId = :dSklepGrAkcId";
		ArrayList prms = new ArrayList();

		prms.add( TSqlDbNamedFactory.createParam( "dSklepId", sklepId ));
		prms.add( TSqlDbNamedFactory.createParam( "dSklepDokId", sklepDokId ));
		prms.add( TSqlDbNamedFactory.createParam( "dSklepGrAkcId", sklepGrAkcId));
		prms.add( TSqlDbNamedFactory.createParam( "dKolejnosc", kolejnosc ));
	
		// The row comes back as Object and is cast to UdrStruct before it is wrapped.
		Object s = TSqlDbNamedFactory.readStructOrNullWithRowConv( resource, sql, prms, null, releaseConn);
		if( s != null ) {
			return new Pcm72SklepPozAkcyza( (UdrStruct)s);
		} else 
			return null;
	}	
	
	/**
	 * Returns all rows of one document in the query's order, by Kolejnosc and then SklepGrAkcId.
	 * The list is empty when there are none, and any failure is rethrown as ESqlDbException with
	 * its cause.
	 */
	public static ArrayList<Pcm72SklepPozAkcyza> wczytajDlaDok( int sklepId, int sklepDokId, ISqlDbResource resource, boolean releaseConn)
			throws ESqlDbException {

		ArrayList<Pcm72SklepPozAkcyza> result = new ArrayList<Pcm72SklepPozAkcyza>();
		UdrClosableIterator ps;
		try{
			String sql = "Select * from " + tblName + " where SklepId = :dSklepId and SklepDokId = :dSklepDokId order by Kolejnosc, SklepGrAkcId";
			ArrayList prms = new ArrayList();
			prms.add( TSqlDbNamedFactory.createParam( "dSklepId", sklepId ));
			prms.add( TSqlDbNamedFactory.createParam( "dSklepDokId", sklepDokId ));

			ps = TSqlDbNamedFactory.readIteratorWithRowConv( resource, sql, prms, null, false);
			while (ps.next()) {
				UdrStruct s = ps.getCurrentValue();
				Pcm72SklepPozAkcyza iterTbl = new Pcm72SklepPozAkcyza( s);	
				result.add( iterTbl );
			}
			ps.close();
		} catch ( Throwable t ) {
			throw new ESqlDbException( t.getMessage(), t );
		} finally {
			if (releaseConn ) resource.release();
		}
		return result;
	}
	
	 /**
	  * Joins the four key fields with colons. For example, SklepId 1, SklepDokId 20, Kolejnosc 3
	  * and SklepGrAkcId 7 give 1:20:3:7.
	  */
	 public String getHashKey() {
	        return Integer.toString(getSklepId()) +
	               ":" + Integer.toString(getSklepDokId()) +
	               ":" + Integer.toString(getKolejnosc()) +
	               ":" + Integer.toString(getSklepGrAkcId());
	    }

	public void store( boolean checkExistence, ISqlDbResource resource, boolean releaseConn ) throws ESqlDbException {

		try {
			if( checkExistence ) {
		                // Unlike store in the other two table classes, the same
		                // prepareParams(false) list serves both the lookup and the update.
		                ArrayList prms = prepareParams( false );
				String sql = "select SklepDokId from "+ tblName +" where SklepId = :dSklepId and SklepDokId = :dSklepDokId and Kolejnosc = :dKolejnosc and SklepGrAkcId = :dSklepGrAkcId";
				
		                // The lookup always runs, with no null guard on any key field: a hit
		                // updates the row, and a miss inserts one.
		                boolean exists = TSqlDbNamedFactory.readStructOrNullWithRowConv( resource, sql, prms, null, false) != null;
		                
		                if( exists ) {
		                    TSqlDbNamedFactory.write( resource, prepareUpdateSql(true, tblName, idFlds, getdateFlds), prms, "", false);
		                } else {
		                    TSqlDbNamedFactory.write( resource, prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds), prepareParams(false), "", false);
		                }
			} else {
			    TSqlDbNamedFactory.write( resource, prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds), prepareParams(false), "", false);
			}
			// Skipped when a write throws, leaving the object marked as changed. Exceptions are
			// not wrapped, and the finally block still releases when releaseConn is true.
			clearChangeFlag();
		} finally {
			if (releaseConn) resource.release();
		}
	}	
}
