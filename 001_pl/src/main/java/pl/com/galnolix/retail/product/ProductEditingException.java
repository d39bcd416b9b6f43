/*
 * Checked exception declared by getItemName in IPropertyCategoryValueListDef; each constructor
 * passes the message, and the cause when one is given, to Exception.
 */
package pl.com.galnolix.retail.product;

public class ProductEditingException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProductEditingException(String message, String productName) {
		super(message);
	}

	public ProductEditingException(String message) {
		super(message);
	}

	public ProductEditingException(String message, String productName,
			Throwable cause) {
		super(message, cause);
	}

	public ProductEditingException(String message, Throwable cause) {
		super(message, cause);
	}

}
