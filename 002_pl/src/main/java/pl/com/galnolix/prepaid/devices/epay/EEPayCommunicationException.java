/*
 * Checked exception for failures in communicating with the service, carrying a message and
 * optionally the underlying cause.
 */
package pl.com.galnolix.prepaid.devices.epay;

/**
 * Błąd komunikacji z serwisem.
 */
class EEPayCommunicationException extends Exception {
	private static final long serialVersionUID = 1L;
    
	public EEPayCommunicationException(String message) {
		super(message);
	}
	
	public EEPayCommunicationException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
