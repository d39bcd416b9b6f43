/*
 * Checked exception for a failed product group operation, created from a message alone or with a
 * cause.
 */
package pl.com.galnolix.retail.product;

public class ProductGroupActionException extends Exception {
	private static final long serialVersionUID = 1L;

	public ProductGroupActionException(String message) {
		super(message);
	}

	public ProductGroupActionException(String message, Throwable cause) {
		super(message, cause);
	}

}
