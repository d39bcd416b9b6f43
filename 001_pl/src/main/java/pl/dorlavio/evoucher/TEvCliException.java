/*
 * Checked exception raised for unsupported systems or failed native library loading, optionally
 * wrapping the cause.
 */
package pl.dorlavio.evoucher;

public class TEvCliException extends Exception {

	private static final long serialVersionUID = 1L;

	public TEvCliException(String message) {
		super(message);
	}

	public TEvCliException(String message, Throwable cause) {
		super(message, cause);
	}

}
