/*
 * Checked exception that ISqlDbResource.startTransaction may throw, carrying a message and
 * optionally the exception that caused it.
 */
package pl.com.galnolix.sqldb;

public class SqlDbNoneTransactionException extends Exception {

	private static final long serialVersionUID = 1L;

	public SqlDbNoneTransactionException(String message, Exception e) {
		super(message, e);
	}

	public SqlDbNoneTransactionException(String message) {
		super(message);
	}
	
}
