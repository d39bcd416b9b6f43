/*
 * Checked exception declared by the data source methods in IPropertyProductDef; each constructor
 * passes the message, and the cause when one is given, to Exception.
 */
package pl.com.galnolix.retail.product;

public class ProductActionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProductActionException(String message, String productName) {
		super(message);
	}

	public ProductActionException(String message) {
		super(message);
	}

	public ProductActionException(String message, String productName,
			Throwable cause) {
		super(message, cause);
	}

	public ProductActionException(String message, Throwable cause) {
		super(message, cause);
	}

}
