/*
 * Checked exception signalling that a product group property was not found; carries a message and,
 * optionally, a cause.
 */
package pl.com.galnolix.retail.product;

public class ProductGroupPropertyNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public ProductGroupPropertyNotFoundException(String message) {
		super(message);
	}

	public ProductGroupPropertyNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

}
