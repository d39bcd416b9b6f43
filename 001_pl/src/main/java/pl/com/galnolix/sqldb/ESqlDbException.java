/*
 * A checked exception for database errors that carries a message and an optional cause. The sql
 * argument of two constructors is accepted but not kept, and getDetailedMessage returns an empty
 * string.
 */
package pl.com.galnolix.sqldb;

public class ESqlDbException extends Exception {
	private static final long serialVersionUID = 1L;

	public ESqlDbException(String msg, String sql) {
		super(msg);
	}

	public ESqlDbException(String msg, Throwable t) {
		super(msg, t);
	}

	public ESqlDbException(String msg) {
		super(msg);
	}

	public ESqlDbException(String msg, String sql, Throwable t) {
		super(msg, t);
	}

	public String getDetailedMessage() {
		return "";
	}
}
