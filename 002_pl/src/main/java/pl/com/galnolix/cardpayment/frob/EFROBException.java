/*
 * Checked exception for packet and protocol errors, carrying a message and optionally the
 * underlying cause.
 */
package pl.com.galnolix.cardpayment.frob;

public class EFROBException extends Exception {
	private static final long serialVersionUID = 1L;

	public EFROBException(String esterror, Throwable ecause) {
		super(esterror, ecause);
	}

	public EFROBException(String esterror) {
		super(esterror);
	}


}
