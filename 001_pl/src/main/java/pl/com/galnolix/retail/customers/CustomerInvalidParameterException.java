/*
 * Checked exception for invalid input, declared by the row getters of ICustomerBuffer, by the card
 * format table view and by the ICustomerCardFormat mask and extraction methods; it takes a message
 * and an optional cause.
 */
package pl.com.galnolix.retail.customers;

public class CustomerInvalidParameterException extends Exception {

	private static final long serialVersionUID = 1L;

	public CustomerInvalidParameterException(String message,
			String strMessage) {
		super(message);
	}

	public CustomerInvalidParameterException(String string) {
		super(string);
	}

	public CustomerInvalidParameterException(String message, String extMessage,
			Throwable cause) {
		super(message, cause);
	}

	public CustomerInvalidParameterException(String extMessage, Throwable cause) {
		super(extMessage, cause);
	}

}
