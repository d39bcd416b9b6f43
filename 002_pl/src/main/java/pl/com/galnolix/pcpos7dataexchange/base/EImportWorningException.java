/*
 * Checked exception whose two constructors pass a message, and optionally a cause, straight to
 * Exception.
 */
package pl.com.galnolix.pcpos7dataexchange.base;

public class EImportWorningException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public EImportWorningException(String message) {
		super(message);
	}
	
	public EImportWorningException(String message, Throwable cause) {
		super(message, cause);
	}
}
