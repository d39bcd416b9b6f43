/*
 * Checked exception carrying a message and, optionally, the underlying cause of a failure.
 */
package pl.com.galnolix.cardpayment.skiwin;

public class ESkiWinDbWrapperException extends Exception {

	
	public ESkiWinDbWrapperException(String message, Throwable cause) {
		super(message, cause);
	}

	public ESkiWinDbWrapperException(String message) {
		super(message);
	}

	

}
