/*
 * Maps rows of the SklepPowKontLoj table onto an SqlDbTable element map that holds four integer
 * columns, keyed by SklepId, SklepNoweKontoId and RodzajPow. Static methods delete one row by its
 * full key or load all rows for a shop and new account. Instances are built empty or from a
 * fetched row, edited through the setters, and then written by store, which clears the change
 * flag. Every database method here releases the resource at the end only when its release flag is
 * true.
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

public class Pcm72SklepPowKontLoj extends SqlDbTable implements  Cloneable {

	/**
	 * Key columns handed to the update and insert builders in store; they match the three columns
	 * used in every where clause of this class.
	 */
	private static String[] idFlds = { "SklepId", "SklepNoweKontoId", "RodzajPow"};

	private static String tblName = "SklepPowKontLoj";
	
	/**
	 * Deletes the rows matching all three key values. Any failure, checked or not, is rethrown as
	 * a plain Exception that carries the original as its cause, and the resource is released
	 * afterwards only if releaseConn is true.
	 */
	public static void usun( ISqlDbResource resource, int sklepId, int sklepNoweKontoId, int rodzajPow, boolean releaseConn ) throws Exception {

		try{
			final String sql = "delete from SklepPowKontLoj where SklepId = :dSklepId and SklepNoweKontoId=:dSklepNoweKontoId and RodzajPow = :dRodzajPow";
			ArrayList lprm = TSqlDbNamedFactory.createEmptyParamList();
			lprm.add( TSqlDbNamedFactory.createParam("dSklepId", sklepId ));
			lprm.add( TSqlDbNamedFactory.createParam("dSklepNoweKontoId", sklepNoweKontoId ));
			lprm.add( TSqlDbNamedFactory.createParam("dRodzajPow", rodzajPow ));
			// Release is handled only by the finally block below, so false is passed here.
			TSqlDbNamedFactory.write( resource, sql, lprm , "", false );
		} catch ( Throwable t ) {
			throw new Exception( t.getMessage(), t );
		} finally {
			if (releaseConn ) resource.release();
		}
	}
	
	/**
	 * Returns the rows for one shop and new account, keyed by RodzajPow. With no matching rows the
	 * map is empty, and if two rows share a RodzajPow, the one read later replaces the earlier.
	 */
	public static HashMap<Integer, Pcm72SklepPowKontLoj> wczytajDlaKontoId( ISqlDbResource resource, int sklepId, int sklepNoweKontoId, boolean releaseConn) throws Exception {
		HashMap<Integer, Pcm72SklepPowKontLoj> result = new HashMap<Integer, Pcm72SklepPowKontLoj>();
		UdrClosableIterator ps;
		try{
			final String sql = "select * from SklepPowKontLoj where SklepId = :dSklepId and SklepNoweKontoId=:dSklepNoweKontoId";
			ArrayList lprm = TSqlDbNamedFactory.createEmptyParamList();
			lprm.add( TSqlDbNamedFactory.createParam("dSklepId", sklepId ));
			lprm.add( TSqlDbNamedFactory.createParam("dSklepNoweKontoId", sklepNoweKontoId));
			ps = TSqlDbNamedFactory.readIteratorWithRowConv( resource, sql, lprm, null , false);
			while (ps.next()) {
				Pcm72SklepPowKontLoj iterTbl = new Pcm72SklepPowKontLoj( ps.getCurrentValue());
				result.put(iterTbl.getRodzajPow(), iterTbl);
			}
			ps.close();
		} catch ( Throwable t ) {
			throw new Exception( t.getMessage(), t );
		} finally {
			if (releaseConn ) resource.release();
		}
		return result;
	}
	
	public Pcm72SklepPowKontLoj(){
		updateStructure( new TBasicUdrStruct() );
	}
	
	public Pcm72SklepPowKontLoj( UdrStruct value ){
		updateStructure( value );
	}
	
	public void setSklepId( Integer value ) {
		super.setInteger("SklepId", value );
	}
	
	public Integer getSklepId() {
		return super.getInteger( "SklepId" );
	}
	
	public void setSklepNoweKontoId( Integer value ) {
		super.setInteger("SklepNoweKontoId", value );
	}
	
	public Integer getSklepNoweKontoId() {
		return super.getInteger( "SklepNoweKontoId" );
	}

	public void setRodzajPow( Integer value ) {
		super.setInteger("RodzajPow", value );
	}
	
	public Integer getRodzajPow() {
		return super.getInteger( "RodzajPow" );
	}

	public void setSklepStareKontoId( Integer value ) {
		super.setInteger("SklepStareKontoId", value );
	}

	public Integer getSklepStareKontoId() {
		return super.getInteger( "SklepStareKontoId" );
	}

	/**
	 * Starts a fresh element map and registers the four integer columns through putInteger from
	 * struct. The no-argument constructor passes an empty TBasicUdrStruct. setChangeFlag leaves
	 * every new object marked as changed until store succeeds.
	 */
	private void updateStructure( UdrStruct struct ){
		elements = new HashMap<>();
		super.putInteger("SklepId", struct);
		super.putInteger("SklepNoweKontoId", struct);
		super.putInteger("RodzajPow", struct);
		super.putInteger("SklepStareKontoId", struct);
		
		setChangeFlag();
	}


	public void store( boolean checkExistence, ISqlDbResource resource, boolean releaseResourceAfterProcess ) throws ESqlDbException {

		try {
			// With checkExistence, the key is looked up first: a hit leads to an update and a miss
			// to an insert. Without it, the record is always inserted.
			if( checkExistence ) {
		                ArrayList prms = prepareParams( true );
				String sql = "select SklepId from "+  tblName +" where SklepId = :dSklepId and SklepNoweKontoId = :dSklepNoweKontoId and RodzajPow = :dRodzajPow";
				
		                boolean exists = false;
		                // A null SklepNoweKontoId skips the lookup and leaves exists false, so
		                // such a record always takes the insert branch.
		                if( getSklepNoweKontoId() != null ) 
		                    exists = TSqlDbNamedFactory.readStructOrNullWithRowConv( resource, sql, prms, null, false) != null;
		                
		       	        if( exists ) {
				        // The update reuses the parameter list built for the lookup instead of
				        // calling prepareParams again.
				        TSqlDbNamedFactory.write( resource, prepareUpdateSql(true, tblName, idFlds, new String[] {}), prms, "", false);
				} else {
					TSqlDbNamedFactory.write( resource, prepareInsertSqlSkipIdentityFields(tblName, new String[] {}, idFlds), prepareParams(false), "", false);
				}
			} else
				TSqlDbNamedFactory.write( resource, prepareInsertSqlSkipIdentityFields(tblName, new String[] {}, idFlds), prepareParams(false), "", false);
			// If either write throws, this step is skipped and the object stays marked as changed.
			clearChangeFlag();
		} finally {
			if (releaseResourceAfterProcess) resource.release();
		}
	}

	/**
	 * Builds an empty instance through the no-argument constructor, then copies this object's
	 * elements into it through copyTo.
	 */
	public Object clone() {
		Pcm72SklepPowKontLoj newObj = new Pcm72SklepPowKontLoj();
		super.copyTo( newObj.elements );
		return newObj;
	}	
}
