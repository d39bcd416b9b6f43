/*
 * Checked exception with four constructors: a message, a message and name, and each of these with
 * a cause; the message and cause are passed to Exception.
 */
package pl.com.galnolix.retail.product;

public class ProductGroupPropertyNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProductGroupPropertyNotFoundException(String message,
			String productGroupName) {
		super(message);
	}

	public ProductGroupPropertyNotFoundException(String message) {
		super(message);
	}

	public ProductGroupPropertyNotFoundException(String message,
			String productGroupName, Throwable cause) {
		super(message, cause);
	}

	public ProductGroupPropertyNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

}
