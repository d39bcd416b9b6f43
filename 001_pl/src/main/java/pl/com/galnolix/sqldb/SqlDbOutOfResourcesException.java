/*
 * Checked exception declared by resource and statement calls, created with or without a message.
 */
package pl.com.galnolix.sqldb;

public class SqlDbOutOfResourcesException extends Exception {

	private static final long serialVersionUID = 1L;

	public SqlDbOutOfResourcesException(String message) {
		super(message);
	}

	public SqlDbOutOfResourcesException() {
		super();
	}
	
	
}
