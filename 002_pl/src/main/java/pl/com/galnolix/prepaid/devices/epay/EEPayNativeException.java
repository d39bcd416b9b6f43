/*
 * Checked exception whose single constructor takes only a message text.
 */
package pl.com.galnolix.prepaid.devices.epay;

class EEPayNativeException extends Exception {
    
	private static final long serialVersionUID = 1L;

	public EEPayNativeException(String message) {
		super(message);
	}
	
}
