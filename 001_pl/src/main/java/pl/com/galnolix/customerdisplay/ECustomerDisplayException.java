package pl.com.galnolix.customerdisplay;

/**
 * Wyjątek wyzwalany przez wyświetlacz klienta
 * 
 *
 */
public class ECustomerDisplayException extends Exception {

	private static final long serialVersionUID = 1L;

	
	/**
	 * Konstruuje wyjątek
	 * 
	 * @param message	Informacja o błędzie
	 */
	public ECustomerDisplayException(String message) {
		// Used when there is no underlying exception to pass on.
		super(message);
	}

	
	/**
	 * Konstruuje wyjątek
	 * 
	 * @param message	Informacja o błędzie
	 * @param cause		Wyjątek wyzwalający
	 */
	public ECustomerDisplayException(String message, Throwable cause) {
		// Keeps the original exception as the cause so its stack trace stays available.
		super(message, cause);
	}
	

}
