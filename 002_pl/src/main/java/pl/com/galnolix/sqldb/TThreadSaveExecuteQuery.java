/*
 * Runs a JDBC query or update, either directly or, when the system property java.vm.name equals
 * "Dalvik", on a new worker thread while the caller waits. On Dalvik the static entry points
 * create an instance holding the statement and start it on a thread. They poll its volatile
 * finished flag, pausing with TTools.sleep(5) between checks. They then rethrow a caught
 * SQLException as it is, wrap any other Throwable in a new SQLException, or return the result. On
 * other VMs the statement runs on the calling thread.
 */
package pl.com.galnolix.sqldb;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import pl.com.galnolix.stela.tools.TTools;

class TThreadSaveExecuteQuery implements Runnable {
	private final Statement stm;
	private final boolean updateMode;
	private final String sqlQuery;
	/**
	 * Because run writes this flag after the result and error fields, a waiting thread that reads
	 * it as true also sees those earlier writes.
	 */
	private volatile boolean outIsFinished = false;
	private ResultSet outResultSet = null;
	private SQLException outException = null;
	private Throwable outThrowable = null;
	private int outUpdateCount = 0;
	
	static ResultSet executeQuery( PreparedStatement stm ) throws SQLException {
		// A null query text makes both the worker and the direct path use the prepared statement's
		// own executeQuery.
		return executeQueryLocal( stm, null );
	}

	static ResultSet executeQuery( Statement stm, String sqlQuery ) throws SQLException {
		return executeQueryLocal( stm, sqlQuery );
	}
	
	private static ResultSet executeQueryLocal( Statement stm, String sqlQuery ) throws SQLException {
		TThreadSaveExecuteQuery thr;
		Thread thr1;

		// Even on the worker-thread path the caller blocks until the worker ends, so the call
		// stays synchronous.
		if ( System.getProperty( "java.vm.name" ).equals( "Dalvik" ) ) {
			thr = new TThreadSaveExecuteQuery( stm, sqlQuery, false );
			thr1 = new Thread( thr, "TThreadSaveExecuteQuery" );
			thr1.start();
			while ( !thr.outIsFinished ) {
				TTools.sleep( 5 );
			}
			if ( thr.outException != null ) {
				throw thr.outException;
			}
			if ( thr.outThrowable != null ) {
				// Errors and unchecked exceptions reach the caller as an SQLException that carries
				// only the original message.
				throw new SQLException( thr.outThrowable.getMessage() );
			}
			return thr.outResultSet;
		}
	    else {
			if ( stm instanceof PreparedStatement ) {
				return ( (PreparedStatement)stm ).executeQuery();
			}
			else {
				return stm.executeQuery( sqlQuery );
			}
	    }
	}
	
	static int executeUpdate( PreparedStatement stm ) throws SQLException {
		TThreadSaveExecuteQuery thr;
		Thread thr1;
		
        if ( System.getProperty( "java.vm.name" ).equals( "Dalvik" ) ) {
			// Update mode with no query text, so run calls the prepared statement's executeUpdate.
			thr = new TThreadSaveExecuteQuery( stm, null, true );
			thr1 = new Thread( thr, "TThreadSaveExecuteQuery" );
			thr1.start();
			while ( !thr.outIsFinished ) {
				TTools.sleep( 5 );
			}
			if ( thr.outException != null ) {
				throw thr.outException;
			}
			if ( thr.outThrowable != null ) {
				throw new SQLException( thr.outThrowable.getMessage() );
			}
			return thr.outUpdateCount;
		}
		else {
			return stm.executeUpdate();
		}
	}
	
	private TThreadSaveExecuteQuery( Statement stm, String sqlQuery, boolean updateMode ) {
		this.stm = stm;
		this.sqlQuery = sqlQuery;
		this.updateMode = updateMode;
	}
	
	@Override
	public void run() {
		try {
			// updateMode chooses update or query, and a PreparedStatement runs its own SQL while
			// any other Statement runs sqlQuery.
			if ( updateMode ) {
				if ( stm instanceof PreparedStatement ) {
					outUpdateCount = ( (PreparedStatement)stm ).executeUpdate();
				}
				else {
					outUpdateCount = stm.executeUpdate( sqlQuery );
				}
			}
			else {
				if ( stm instanceof PreparedStatement ) {
					outResultSet = ( (PreparedStatement)stm ).executeQuery();
				}
				else {
					outResultSet = stm.executeQuery( sqlQuery );
				}
			}
		} catch ( SQLException e ) {
			outException = e;
		} catch ( Throwable e ) {
			outThrowable = e;
		}
		// This is set after both catch blocks, so a failure ends the caller's wait just as a
		// success does.
		outIsFinished = true;
	}

}
