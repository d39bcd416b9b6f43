/*
 * Checked exception declared by getProductIdByBarcode and getProductBufferIndexById in
 * IProductTab; each constructor forwards the message, and the cause when one is given, to
 * Exception.
 */
package pl.com.galnolix.retail.product;

public class ProductPropertyNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProductPropertyNotFoundException(String message, String productName) {
		super(message);
	}

	public ProductPropertyNotFoundException(String message) {
		super(message);
	}

	public ProductPropertyNotFoundException(String message, String productName,
			Throwable cause) {
		super(message, cause);
	}

	public ProductPropertyNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

}
