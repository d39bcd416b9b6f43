/*
 * Checked exception for index failures. The pMessageTech argument is accepted but not stored; only
 * the message and the optional cause are kept.
 */
package pl.com.galnolix.utilities.binarytreeindex;

public class EIndexException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public EIndexException( String pMessage, String pMessageTech ) {
		super( pMessage );
	}

	public EIndexException( String pMessage ) {
		super( pMessage );
	}

	public EIndexException( String pMessage, String pMessageTech, Throwable pCause ) {
		super( pMessage, pCause );
	}

	public EIndexException( String pMessage, Throwable pCause ) {
		super( pMessage, pCause );
	}
}
