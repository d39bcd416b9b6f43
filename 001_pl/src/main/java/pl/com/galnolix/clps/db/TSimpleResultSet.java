/*
 * Wraps a result set together with the statement that produced it and a lock on the shared
 * database resource. Closing it closes both JDBC objects and then releases the lock.
 */
package pl.com.galnolix.clps.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.AbstractSimpleResultSet;
import pl.com.galnolix.udr.UdrException;

class TSimpleResultSet extends AbstractSimpleResultSet {

	ISqlDbResource locker;
	PreparedStatement locPstmt = null;

	public TSimpleResultSet(ResultSet rs, ISqlDbResource locker, PreparedStatement pstmt)
			throws UdrException {

		super(rs);

		this.locker = locker;
		this.locPstmt = pstmt;

	}

	@Override
	public void close() {
		// An SQLException from closing is only logged. The finally block still releases the lock,
		// so each caller must close the set to free it.
		try {
			locRs.close();
			if (locPstmt!=null)
			    locPstmt.close();
		} catch (SQLException e) {
			TCLPSDbController.getLog().logEvent(Level.INFO, "[TSimpleResultSet:close] ", e);
		} finally {
			if(locker != null) {
				// Zwolnienie blokady na polaczenie z baza
				locker.release();
			}
		}
	}
}
