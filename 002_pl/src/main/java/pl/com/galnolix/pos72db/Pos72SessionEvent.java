/*
 * Loads, holds and saves one row of the SessionEvent table as a map of named fields kept by the
 * SqlDbTable base class. The static readers wczytaj and szukajOstEvent run a SELECT and pass the
 * returned UdrStruct to the constructor. The constructor copies eight named columns through
 * updateStructure, and the typed getters and setters then read and write those entries by column
 * name. store writes the entries back: with close set it updates an existing PosId/EventId row or
 * inserts a new one, and otherwise it always inserts; after an insert the database-generated
 * EventId is copied into the object. Each static reader and store releases the resource in a
 * finally block when its autorelease flag is true, so this happens on failure too.
 */
package pl.com.galnolix.pos72db;


import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementParam;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

//---------------------------------------------------------------------------

public class Pos72SessionEvent extends SqlDbTable {
	/**
	 * Passed as the timestamp field list to the update and insert SQL builders in store.
	 */
	private String[] tsFlds = new String[] { "LastUpdate" };
	/**
	 * Composite key of a row; used for the WHERE of the update and for the MS SQL Server
	 * identity-insert prefix.
	 */
	private String[] idFlds = new String[] { "PosId", "EventId" };
	/**
	 * Left out of generated INSERT statements so that the database assigns EventId; store then
	 * reads the new value back.
	 */
	private String[] identityFlds = new String[] { "EventId" };
	private String tableName= "SessionEvent";
	
	// funkcje konstrukcyjne
	// --------------------------------------------------------------------------- 
	public static Pos72SessionEvent wczytaj( ISqlDbResource res, int lPosId, int lEventId, boolean lAutorelease) throws Exception {
		try { 
			String sql= "select * from SessionEvent where PosId = :dPosId and EventId = :dEventId";
		    ArrayList<ISqlDbStatementNamedParam> param= TSqlDbNamedFactory.createEmptyParamList();
		    param.add( TSqlDbNamedFactory.createParam( "dPosId", lPosId));
		    param.add( TSqlDbNamedFactory.createParam( "dEventId", lEventId));
			// Unlike szukajOstEvent, this uses the non-null read, so the caller gets an object or
			// an exception; ESqlDbException is rewrapped as a plain Exception below.
			UdrStruct udr= TSqlDbNamedFactory.readStructWithRowConv( res, sql, param, null, "", true);
			return new Pos72SessionEvent( udr);
		} catch ( ESqlDbException e) {
	          throw new Exception( e.getMessage(), e);
	    } finally {
	    	if ( lAutorelease) res.release();
	    }
	}
	// --------------------------------------------------------------------------- 
	public static Pos72SessionEvent szukajOstEvent( ISqlDbResource res, int lPosId, int lEventParam, int[] lEventTypes, boolean lAutorelease) throws Exception {
		try { 
			// The text has no SELECT prefix yet, so the engine-specific TOP or LIMIT form can be
			// wrapped around it further down.
			String sql= "SessionEvent where PosId = :dPosId and EventParam = :dEventParam";
			// An empty array adds no type filter; a null array throws NullPointerException here.
			// For example, {3, 7} appends " and EventType in (3,7)".
			if ( lEventTypes.length > 0) {
				String et= "";
				for ( int i= 0; i < lEventTypes.length; i++) {
					if ( et.length() > 0) et= et + ",";
					et= et + Integer.toString( lEventTypes[ i]);
				}
				sql= sql + " and EventType in (" + et + ")";
			}
			// PostgreSQL and MySQL get a trailing LIMIT 1, and every other engine gets SELECT TOP
			// 1; in both forms the descending EventTime order returns the newest matching event.
			if ( res.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL || res.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL)
				sql= "select * from " + sql + " order by EventTime desc limit 1";
			else sql= "select top 1 * from " + sql + " order by EventTime desc";
		    ArrayList<ISqlDbStatementNamedParam> param= TSqlDbNamedFactory.createEmptyParamList();
		    param.add( TSqlDbNamedFactory.createParam( "dPosId", lPosId));
		    param.add( TSqlDbNamedFactory.createParam( "dEventParam", lEventParam));
			UdrStruct udr= TSqlDbNamedFactory.readStructOrNullWithRowConv( res, sql, param, null, false);
			// A missing match is returned to the caller as null rather than thrown.
			if ( udr == null) return null;
			return new Pos72SessionEvent( udr);
		} catch ( ESqlDbException e) {
	          throw new Exception( e.getMessage(), e);
	    } finally {
	    	if ( lAutorelease) res.release();
	    }
	}
	// ---------------------------------------------------------------------------
	public Pos72SessionEvent ()
	   { this( new TBasicUdrStruct()); }
	// ---------------------------------------------------------------------------
	public Pos72SessionEvent( UdrStruct udr)
	   { updateStructure( udr); }

	// interface
	// --------------------------------------------------------------------------- 
	public Integer getPosId() {
		return this.getInteger("PosId");
	}
	public void setPosId(Integer value) {
		this.setInteger("PosId", value);
	}
//	---------------------------------------------------------------------------
	public Integer getEventId() {
		return this.getInteger("EventId");
	}
	public void setEventId(Integer value) {
		this.setInteger("EventId", value);
	}
//	---------------------------------------------------------------------------
	public Integer getEventType() {
		return this.getInteger("EventType");
	}
	public void setEventType(Integer value) {
		this.setInteger("EventType", value);
	}
//	---------------------------------------------------------------------------
	public Integer getEventParam() {
		return this.getInteger("EventParam");
	}
	public void setEventParam(Integer value) {
		this.setInteger("EventParam", value);
	}
//	---------------------------------------------------------------------------
	public IDateTime getEventTime() {
		return this.getDateTime("EventTime");
	}
	public void setEventTime(IDateTime value) {
		this.setDateTime("EventTime", value);
	}
//	---------------------------------------------------------------------------
	public IDateTime getLastUpdate() {
		return this.getDateTime("LastUpdate");
	}
	public void setLastUpdate(IDateTime value) {
		this.setDateTime("LastUpdate", value);
	}
//	---------------------------------------------------------------------------
	public String getExternalId() {
		return this.getString("ExternalId");
	}
	public void setExternalId( String value) {
		this.setString("ExternalId", value);
	}
//	---------------------------------------------------------------------------
	public String getEventDescription() {
		return this.getString("EventDescription");
	}
	public void setEventDescription( String value) {
		this.setString("EventDescription", value);
	}
//	---------------------------------------------------------------------------
	/**
	 * Updates object structure
	 * @param udr
	 */

	private void updateStructure( UdrStruct udr) {
		// Replaces the whole element map, so no field from an earlier struct is carried over.
		elements= new HashMap<>();
		putInteger("PosId", udr);
		putInteger("EventId", udr);
		putInteger("EventType", udr);
		putInteger("EventParam", udr);
		putDateTime("EventTime", udr);
		putDateTime("LastUpdate", udr);
		putString("ExternalId", udr);
		putString("EventDescription", udr);
		// A freshly built or loaded object counts as changed until store clears the flag.
		super.setChangeFlag();
	}
	// ---------------------------------------------------------------------------
	public void store( boolean close, ISqlDbResource res, boolean lAutorelease) throws ESqlDbException
	{
		try {
			// Upsert path: an existence check on the key decides between UPDATE and INSERT.
			if ( close) {
    	  	   ArrayList<ISqlDbStatementParam> takieParam= prepareParams( true);
               String sql= "select EventId from " + tableName + " where PosId = :dPosId and EventId = :dEventId";
               // Existence is judged only by whether the key query returned a row.
               boolean klucz= ( TSqlDbNamedFactory.readStructOrNullWithRowConv( res, sql, takieParam, null, false) != null);
               if ( klucz) {  
                  TSqlDbNamedFactory.write( res, prepareUpdateSql( true, tableName, idFlds, tsFlds), takieParam, "", false);
               } else {
            	  String sqlhack= "";
            	  // On MS SQL Server, the statement from prepareIdentityInsert is prepended to the
            	  // INSERT.
            	  if ( res.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) sqlhack= prepareIdentityInsert( tableName, idFlds, true);
                  int identity= TSqlDbNamedFactory.write( res, sqlhack + prepareInsertSqlSkipIdentityFields( tableName, tsFlds, identityFlds), prepareParams( false), res.getLastAddedIdSql(), false);
                  // A result of -1 means no generated id came back, and EventId is then left as it
                  // was.
                  if ( identity != -1) this.setEventId( identity);
               }
			} else {
				// Insert-only path with no existence check, so an existing key makes the database
				// reject the row.
				String sqlhack= "";
           	    if ( res.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) sqlhack= prepareIdentityInsert( tableName, idFlds, true);
				int identity= TSqlDbNamedFactory.write( res, sqlhack + prepareInsertSqlSkipIdentityFields( tableName, tsFlds, identityFlds), prepareParams( false), res.getLastAddedIdSql(), false);
                if ( identity != -1) this.setEventId( identity);
			}
			// Reached only when every write succeeded; an exception leaves the change flag set.
			this.clearChangeFlag();
		} finally {
			if ( lAutorelease) res.release();
		}
	}
}
//---------------------------------------------------------------------------
