/*
 * Wraps a JDBC result set together with the statement that produced it and, optionally, the
 * database resource, so that closing the wrapper frees all of them.
 */
package pl.com.galnolix.sqldb;

import java.sql.ResultSet;
import java.sql.Statement;

import pl.com.galnolix.udr.AbstractSimpleResultSet;
import pl.com.galnolix.udr.UdrException;

class TDbSimpleResultSet extends AbstractSimpleResultSet {
	ISqlDbResource locDbRsrc;
	Statement locPstmt = null;
	boolean locIsReleaseDbRsrc = false;
	
	public TDbSimpleResultSet(ResultSet parLpRs, ISqlDbResource parLpDbRsrc, Statement parLpPstmt, boolean parIsReleaseDbRsrc) throws UdrException {
		super (parLpRs);
		locDbRsrc = parLpDbRsrc;
		locPstmt = parLpPstmt;
		locIsReleaseDbRsrc = parIsReleaseDbRsrc;
	}

	/**
	 * Errors while closing are only printed. The finally block still releases the resource when
	 * locIsReleaseDbRsrc is set.
	 */
	public void close() {
		try {
			if (locRs != null)
				locRs.close();
			if (locPstmt != null)
				locPstmt.close();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (locIsReleaseDbRsrc && locDbRsrc != null)
				locDbRsrc.release();
		}
	};
}
