/*
 * Checked exception for card-panel failures; its package-private constructors mean only code in
 * this package can create it.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

//!Wyjątek
public class ECp2Exception extends Exception {
	private static final long serialVersionUID = 1L;

	ECp2Exception(String pMessage) {
		super(pMessage);
	}

	ECp2Exception(String pMessage, Throwable pCause) {
		super(pMessage, pCause);
	}
}
