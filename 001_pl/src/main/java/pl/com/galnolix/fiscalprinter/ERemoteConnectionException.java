/*
 * Checked exception thrown by IFPRemoteConnection's sendAndReceive and lock, optionally wrapping a
 * cause.
 */
package pl.com.galnolix.fiscalprinter;

public class ERemoteConnectionException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public ERemoteConnectionException(String message)  {
		super (message);
	}
	public ERemoteConnectionException(String message, Exception ex)  {
		super (message,ex);
	}

}
