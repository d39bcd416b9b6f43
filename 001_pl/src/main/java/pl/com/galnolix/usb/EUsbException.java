/*
 * Checked exception for USB HID failures. The pMessageTech argument is accepted but not stored;
 * only the message and the optional cause are kept.
 */
package pl.com.galnolix.usb;

public class EUsbException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public EUsbException( String pMessage, String pMessageTech ) {
		super( pMessage );
	}
	
	public EUsbException( String pMessage ) {
		super( pMessage );
	}
	
	public EUsbException( String pMessage, String pMessageTech, Throwable pCause ) {
		super( pMessage, pCause );
	}
	
	public EUsbException( String pMessage, Throwable pCause ) {
		super( pMessage, pCause );
	}
}
