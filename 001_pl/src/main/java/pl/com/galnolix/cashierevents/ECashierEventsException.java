/*
 * Checked exception for cashier-event setup failures, such as the serial listener failing to open
 * its port.
 */
package pl.com.galnolix.cashierevents;

public class ECashierEventsException extends Exception {

	private static final long serialVersionUID = 1L;

	public ECashierEventsException(String msg) {
		super(msg);
	}

	public ECashierEventsException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
