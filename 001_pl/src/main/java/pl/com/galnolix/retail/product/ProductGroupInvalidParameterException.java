/*
 * Checked exception declared by getProductGroupId and getProductGroupName of the product group
 * data source, which take a group index; constructors forward the message and any cause to
 * Exception.
 */
package pl.com.galnolix.retail.product;

public class ProductGroupInvalidParameterException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProductGroupInvalidParameterException(String message,
			String productGroupName) {
		super(message);
	}

	public ProductGroupInvalidParameterException(String message) {
		super(message);
	}

	public ProductGroupInvalidParameterException(String message,
			String productGroupName, Throwable cause) {
		super(message, cause);
	}

	public ProductGroupInvalidParameterException(String message, Throwable cause) {
		super(message, cause);
	}

}
