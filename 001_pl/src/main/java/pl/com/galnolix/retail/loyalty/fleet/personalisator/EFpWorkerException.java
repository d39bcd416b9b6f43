/*
 * Checked exception carrying a message and optionally a cause; the customer list panel catches it
 * from worker calls.
 */
package pl.com.galnolix.retail.loyalty.fleet.personalisator;

/**
 * Wyjątek rzucany przy pracy personalizatora.
 */
public class EFpWorkerException extends Exception {

	private static final long serialVersionUID = 1L;

	public EFpWorkerException(String message) {
		super(message);
	}

	public EFpWorkerException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
