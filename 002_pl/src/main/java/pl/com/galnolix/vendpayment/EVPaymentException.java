/*
 * Checked exception raised by payment device operations such as starting or ending a deposit. Each
 * constructor passes the message, and the cause where one is given, on to Exception.
 */
package pl.com.galnolix.vendpayment;

public class EVPaymentException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Konstruktor
	 * @param message
	 * @param messageExt
	 */
	public EVPaymentException( String message, String messageExt ) {
		super( message );
	}
	public EVPaymentException( String message ) {
		super( message );
	}

	/**
	 * Konstruktor
	 * @param message
	 * @param messageExt
	 * @param cause
	 */
	public EVPaymentException( String message, String messageExt, Throwable cause ) {
		super( message, cause );
	}
	
	public EVPaymentException( String message, Throwable cause ) {
		super( message, cause );
	}


	
}
