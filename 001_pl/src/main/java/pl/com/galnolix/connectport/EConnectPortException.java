/*
 * Checked exception for connection-port failures; the port classes wrap serial and I/O errors in
 * it, keeping the original as cause.
 */
package pl.com.galnolix.connectport;

public class EConnectPortException extends Exception {

	private static final long serialVersionUID = 1L;

	public EConnectPortException(String arg0, String arg1) {
		super(arg0);
	}

	public EConnectPortException(String arg0) {
		super(arg0);
	}

	public EConnectPortException(String arg0, String arg1, Throwable arg2) {
		super(arg0, arg2);
	}

	public EConnectPortException(String message, Throwable cause) {
		super(message, cause);
	}

	public EConnectPortException(Throwable cause) {
		super(cause);
	}

}
