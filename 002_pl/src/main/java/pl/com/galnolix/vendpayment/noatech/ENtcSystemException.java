/*
 * Checked exception for communication failures, built from a message and, optionally, the cause it
 * wraps.
 */
package pl.com.galnolix.vendpayment.noatech;

/**
 * Błąd komunikacji z serwerem EPP NTC.
 */
public class ENtcSystemException extends Exception {
	private static final long serialVersionUID = 1L;

	public ENtcSystemException(String message) {
		super(message);
	}

	public ENtcSystemException(String message, Throwable cause) {
    	super(message, cause);
    }
}
