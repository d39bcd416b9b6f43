/*
 * Checked exception that TTINService.checkTIN throws when the remote service marks a TIN invalid.
 */
package pl.com.galnolix.retail.customers.tin;

public class ETINException extends Exception {

	private static final long serialVersionUID = 1L;

	public ETINException(String message) {
		super(message);
	}

	public ETINException(String message, Throwable cause) {
		super(message, cause);
	}

}
