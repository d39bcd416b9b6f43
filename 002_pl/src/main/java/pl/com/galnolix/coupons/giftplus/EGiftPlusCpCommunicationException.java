/*
 * Checked exception for transport, parsing and hashing failures; it wraps a message and optionally
 * the underlying cause.
 */
package pl.com.galnolix.coupons.giftplus;

class EGiftPlusCpCommunicationException extends Exception{

	private static final long serialVersionUID = 1L;

	public EGiftPlusCpCommunicationException(String message) {
		super(message);
	}

	public EGiftPlusCpCommunicationException(String message, Throwable cause) {
		super(message, cause);
	}

	
	
}
