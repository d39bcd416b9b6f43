/*
 * Checked exception with a message and an optional cause, used by the JSON client to report
 * request failures.
 */
package pl.com.galnolix.utilities.comm.json;

public class EJsonCommException extends Exception {
	private static final long serialVersionUID = 1L;

    public EJsonCommException(String message) {
        super(message);
    }

	public EJsonCommException(String message, Throwable throwable) {
		super(message, throwable);
	}
}
