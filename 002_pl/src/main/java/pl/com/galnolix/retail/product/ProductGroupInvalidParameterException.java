/*
 * Checked exception for an invalid product group parameter; both constructors take a cause and
 * pass the message and cause to Exception.
 */
package pl.com.galnolix.retail.product;

public class ProductGroupInvalidParameterException extends Exception {
	private static final long serialVersionUID = 1L;

	public ProductGroupInvalidParameterException(String message,
			String errorCode, Throwable cause) {
		super(message, cause);
	}

	public ProductGroupInvalidParameterException(String message, Throwable cause) {
		super(message, cause);
	}

}
