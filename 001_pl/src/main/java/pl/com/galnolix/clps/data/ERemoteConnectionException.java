/*
 * Checked exception for remote connection failures, built from a message and optionally a wrapped
 * inner exception.
 */
package pl.com.galnolix.clps.data;

public class ERemoteConnectionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ERemoteConnectionException(String text) {
		super(text);
	}

	public ERemoteConnectionException(String string, Exception inner) {
		super(string, inner);
	}
}
