/*
 * Checked exception for product editing failures, built from a message, optionally with a cause.
 */
package pl.com.galnolix.retail.product;

public class ProductEditingException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProductEditingException(String message) {
		super(message);
	}

	public ProductEditingException(String message, String errorCode,
			Throwable cause) {
		super(message, cause);
	}

	public ProductEditingException(String message, Throwable cause) {
		super(message, cause);
	}

}
