/*
 * Checked exception that the product table view's index, id, type and name lookups declare for
 * invalid parameters.
 */
package pl.com.galnolix.retail.product;

public class ProductInvalidParameterException extends Exception {
	private static final long serialVersionUID = 1L;

	public ProductInvalidParameterException(String message) {
		super(message);
	}

	public ProductInvalidParameterException(String message, Throwable cause) {
		super(message, cause);
	}

}
