/*
 * Checked exception for fleet interface failures, such as the card format parser's invalid or
 * ambiguous formats, with an optional cause.
 */
package pl.com.galnolix.fleetinterface;

public class EFleetInterfaceException extends Exception {
	private static final long serialVersionUID = 1L;

	public EFleetInterfaceException( String message ) {
		super( message );
	}

	public EFleetInterfaceException( String message, Throwable cause ) {
		super( message, cause );
	}
}
