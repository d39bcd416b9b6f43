/*
 * Checked exception declared by IProductTableView's id and index lookups and by its per-row name
 * getters; constructors forward the message and any cause to Exception.
 */
package pl.com.galnolix.retail.product;

public class ProductInvalidParameterException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProductInvalidParameterException(String message, String productName) {
		super(message);
	}

	public ProductInvalidParameterException(String message) {
		super(message);
	}

	public ProductInvalidParameterException(String message, String productName,
			Throwable cause) {
		super(message, cause);
	}

	public ProductInvalidParameterException(String message, Throwable cause) {
		super(message, cause);
	}

}
