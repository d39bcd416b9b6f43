/*
 * Checked exception for a failed product action, built only from a message and a cause.
 */
package pl.com.galnolix.retail.product;

public class ProductActionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProductActionException(String message, Throwable cause) {
		super(message, cause);
	}

}
