/*
 * Checked exception for FreeBee communication I/O failures, with a message and an optional cause.
 */
package pl.com.galnolix.retail.loyalty.freebee.comm;

public class EFBIOException extends Exception {

	private static final long serialVersionUID = 1L;

	public EFBIOException(String message){
		super(message);
	}

	public EFBIOException(String message, Throwable cause) {
		super(message, cause);
	}

}
