/*
 * Maps rows of the SklepPowiazanieUz table onto an SqlDbTable element map of four integer columns,
 * keyed by SklepId, SklepUzId, RodzajPow and Id. A static flag records whether the table exists
 * once checkOptionalFields has run. Loading returns the rows for a shop and user, keyed by a hash
 * of the four key fields, and usun removes rows by full key. store writes a record only as an
 * insert. Instances start marked as changed, and store clears the mark after its writes return.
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

public class Pcm72SklepPowiazanieUz extends SqlDbTable implements Cloneable {

	/**
	 * Stays false until checkOptionalFields runs; it is shared by all instances, and nothing here
	 * resets it.
	 */
	private static boolean locIsExistsTable = false;	
	
	public static boolean isExistsTable() {
		return locIsExistsTable;
	}
	
	/**
	 * Key columns for the insert builder in store, and the fields getIdAsHash combines into the
	 * map key.
	 */
	private static String[] idFlds = { "SklepId", "SklepUzId", "RodzajPow", "Id"};

	private static String tblName = "SklepPowiazanieUz";

	/**
	 * Asks whether the table exists and keeps the answer in the static flag read by isExistsTable.
	 * releaseConn is also handed to the check itself.
	 */
	public static void checkOptionalFields( ISqlDbResource resource, boolean releaseConn){
		try{
			locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists( tblName, resource,  releaseConn);
		} finally {
			if (releaseConn) resource.release();
		}
	}


	/**
	 * Loads every row for one shop and user into a map keyed by getIdAsHash, so rows whose four
	 * key fields agree collapse to the one read last. Failures are wrapped as ESqlDbException with
	 * the original cause.
	 */
	public static HashMap<String, Pcm72SklepPowiazanieUz> wczytajPowiazania( ISqlDbResource resource, int sklepId, int sklepUzId, boolean releaseConn ) 
			throws ESqlDbException {
		
		HashMap<String, Pcm72SklepPowiazanieUz> result = new HashMap<String, Pcm72SklepPowiazanieUz>(); 
		UdrClosableIterator ps;
		try{
			final String sql = "select * from SklepPowiazanieUz where SklepId = :dSklepId and SklepUzId = :dUzId";
			ArrayList lprm = TSqlDbNamedFactory.createEmptyParamList();
			lprm.add( TSqlDbNamedFactory.createParam("dSklepId", sklepId ));
			lprm.add( TSqlDbNamedFactory.createParam("dUzId", sklepUzId ));
			ps = TSqlDbNamedFactory.readIteratorWithRowConv( resource, sql, lprm, null, false );
			while (ps.next()) {
				Pcm72SklepPowiazanieUz p = new Pcm72SklepPowiazanieUz( ps.getCurrentValue()); 
				result.put( p.getIdAsHash(), p);
			}
			ps.close();
		} catch ( Throwable t ) {
			throw new  ESqlDbException( t.getMessage(), t );
		} finally {
			if (releaseConn) resource.release();
		}
		return result;
	}
	
	/**
	 * Builds the map key from the idFlds values through the base class helper.
	 */
	public String getIdAsHash() {
		return super.getIdAsHash( idFlds );
	}
	
	/**
	 * Note the argument order: id comes before rodzajPow, which differs from the order in the
	 * where clause. Failures are rethrown as a plain Exception carrying the cause.
	 */
	public static void usun( ISqlDbResource resource, int sklepId, int sklepUzId, int id, int rodzajPow, boolean releaseConn ) throws Exception {

		try{
			final String sql = "delete from SklepPowiazanieUz where SklepId = :dSklepId and SklepUzId=:dSklepUzId and RodzajPow = :dRodzajPow and Id = :dId";
			ArrayList lprm = TSqlDbNamedFactory.createEmptyParamList();
			lprm.add( TSqlDbNamedFactory.createParam("dSklepId", sklepId ));
			lprm.add( TSqlDbNamedFactory.createParam("dSklepUzId", sklepUzId ));
			lprm.add( TSqlDbNamedFactory.createParam("dRodzajPow", rodzajPow ));
			lprm.add( TSqlDbNamedFactory.createParam("dId", id ));
			TSqlDbNamedFactory.write( resource, sql, lprm , "", false );
		} catch ( Throwable t ) {
			throw new Exception( t.getMessage(), t );
		} finally {
			if (releaseConn ) resource.release();
		}
	}
	
	public Pcm72SklepPowiazanieUz(){
		updateStructure( new TBasicUdrStruct() );
	}
	
	public Pcm72SklepPowiazanieUz( UdrStruct value ){
		updateStructure( value );
	}
	
	public void setSklepId( Integer value ) {
		super.setInteger("SklepId", value );
	}
	
	public Integer getSklepId() {
		return super.getInteger( "SklepId" );
	}
	
	public void setSklepUzId( Integer value ) {
		super.setInteger("SklepUzId", value );
	}
	
	public Integer getSklepUzId() {
		return super.getInteger( "SklepUzId" );
	}

	public void setRodzajPow( Integer value ) {
		super.setInteger("RodzajPow", value );
	}
	
	public Integer getRodzajPow() {
		return super.getInteger( "RodzajPow" );
	}

	public void setId( Integer value ) {
		super.setInteger("Id", value );
	}

	public Integer getId() {
		return super.getInteger( "Id" );
	}

	private void updateStructure( UdrStruct struct ){
		elements = new HashMap<>();
		super.putInteger("SklepId", struct);
		super.putInteger("SklepUzId", struct);
		super.putInteger("RodzajPow", struct);
		super.putInteger("Id", struct);
		
		setChangeFlag();
	}


	public void store( boolean checkExistence, ISqlDbResource resource, boolean releaseResourceAfterProcess ) throws ESqlDbException {

		try {
			// With checkExistence, a row is inserted only when none has the same four key values.
			// An existing row is left unchanged, since there is no update branch.
			if( checkExistence ) {
		                ArrayList prms = prepareParams( true );
				String sql = "select SklepUzId from "+  tblName +" where SklepId = :dSklepId and SklepUzId = :dSklepUzId and RodzajPow = :dRodzajPow and Id = :dId";
				
		                boolean exists = false;
		                // A null SklepUzId skips the lookup, so exists stays false and the record
		                // falls through to the insert.
		                if( getSklepUzId() != null ) 
		                    exists = TSqlDbNamedFactory.readStructOrNullWithRowConv( resource, sql, prms, null, false) != null;
		                
		       	        if( !exists ) {
					TSqlDbNamedFactory.write( resource, prepareInsertSqlSkipIdentityFields(tblName, new String[] {}, idFlds), prepareParams(false), "", false);
				}
			} else
				TSqlDbNamedFactory.write( resource, prepareInsertSqlSkipIdentityFields(tblName, new String[] {}, idFlds), prepareParams(false), "", false);
			// Cleared even when an existing row meant nothing was written; skipped if a write
			// throws.
			clearChangeFlag();
		} finally {
			if (releaseResourceAfterProcess) resource.release();
		}
	}

	/**
	 * Builds an empty instance, then copies this object's elements into it through copyTo.
	 */
	public Object clone() {
		Pcm72SklepPowiazanieUz newObj = new Pcm72SklepPowiazanieUz();
		super.copyTo( newObj.elements );
		return newObj;
	}	
}
