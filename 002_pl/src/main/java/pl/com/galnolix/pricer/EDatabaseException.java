/*
 * A checked exception for database failures, carrying a message and optionally the exception that
 * caused it.
 */
package pl.com.galnolix.pricer;

public class EDatabaseException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public EDatabaseException(String message) {
		super(message);
	}

	public EDatabaseException(String message, Exception e) {
		super(message, e);
	}
}
