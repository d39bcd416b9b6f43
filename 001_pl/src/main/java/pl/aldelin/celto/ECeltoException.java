/*
 * Checked exception for library loading and worker failures, optionally with cause.
 */
package pl.aldelin.celto;

public class ECeltoException extends Exception {
	
	private static final long serialVersionUID = 1L;

	ECeltoException(String message) {
		super(message);
	}

	ECeltoException(String message, Throwable cause) {
		super(message, cause);
	}
}
