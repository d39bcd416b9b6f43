/*
 * Checked exception for rejected currency parameters, such as bad indexes or values; its message
 * is the messageKey argument, and the forms taking a Throwable keep it as the cause.
 */
package pl.com.galnolix.retail.currency;

public class CurrencyInvalidParameterException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public CurrencyInvalidParameterException(String messageKey, String earg) {
		super(messageKey);
	}

	public CurrencyInvalidParameterException(String messageKey) {
		super(messageKey);
	}
	
	public CurrencyInvalidParameterException(String messageKey, String earg, Throwable cause) {
		super(messageKey,cause);
	}
	
	public CurrencyInvalidParameterException(String messageKey, Throwable cause) {
		super(messageKey,cause);
	}
}
