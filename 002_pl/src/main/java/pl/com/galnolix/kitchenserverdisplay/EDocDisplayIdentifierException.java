/*
 * Checked exception holding a message and an optional cause, so callers must catch or declare it.
 */
package pl.com.galnolix.kitchenserverdisplay;

public class EDocDisplayIdentifierException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The parentUUID argument is not stored; only the message reaches Exception.
	 */
	public EDocDisplayIdentifierException(String message, String parentUUID) {
		super(message);
	}

	public EDocDisplayIdentifierException(String message) {
		super(message);
	}

	public EDocDisplayIdentifierException(String message, String parentUUID, Throwable cause) {
		super(message, cause);
	}

	public EDocDisplayIdentifierException(String message, Throwable cause) {
		super(message, cause);
	}

}
