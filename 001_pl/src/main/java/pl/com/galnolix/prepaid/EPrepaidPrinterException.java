/*
 * Checked error for failures while printing prepaid or bill receipts. Each constructor passes only
 * the message and the optional cause to Exception.
 */
package pl.com.galnolix.prepaid;

/**
 * Bledy zwiazane z drukowaniem bonow
 */
public class EPrepaidPrinterException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public EPrepaidPrinterException( String pMessage, String pVerboseMessage ) {
		super(pMessage);
	}
	
	public EPrepaidPrinterException( String pMessage ) {
		super(pMessage);
	}
	
	public EPrepaidPrinterException( String pMessage, String pVerboseMessage, Throwable pCause ) {
		super( pMessage, pCause );
	}
	
	public EPrepaidPrinterException( String pMessage, Throwable pCause ) {
		super( pMessage, pCause );
	}
	
}
