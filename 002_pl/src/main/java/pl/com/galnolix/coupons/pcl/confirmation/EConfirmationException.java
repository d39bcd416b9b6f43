/*
 * Checked exception for confirmation printing failures, with a message and optionally a cause.
 */
package pl.com.galnolix.coupons.pcl.confirmation;

public class EConfirmationException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public EConfirmationException(String info) {
		super(info);
	}

	public EConfirmationException(String string, Exception e) {
		super(string, e);
	}
}
