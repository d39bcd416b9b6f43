/*
 * Checked exception for UDR server errors, built from a message, a cause or both; every
 * constructor hands only its message and cause to Exception.
 */
package pl.com.galnolix.petrol.common;

public class EPetrolUdrServer extends Exception {

	private static final long serialVersionUID = 1L;

	public EPetrolUdrServer(String message, String errCode) {
		super(message);
	}

	public EPetrolUdrServer(String message) {
		super(message);
	}

	public EPetrolUdrServer(String message, String errCode, Throwable cause) {
		super(message, cause);
	}

	public EPetrolUdrServer(String message, Throwable cause) {
		super(message, cause);
	}

	public EPetrolUdrServer(Throwable cause) {
		super(cause);
	}
}
