/*
 * Checked exception carrying a message and an optional cause, but, unlike ENtcNativeError, no
 * error number.
 */
package pl.com.galnolix.vendpayment.noatech;

/**
 * Ogólny wyjątek serwera EPP NTC.
 */
public class ENtcNativeException extends Exception {
	private static final long serialVersionUID = 1L;

	public ENtcNativeException(String message) {
		super(message);
	}

	public ENtcNativeException(String message, Throwable cause) {
		super(message, cause);
	}
}
