/*
 * Checked exception raised by the configuration operations, optionally carrying the exception that
 * caused it.
 */
package pl.com.galnolix.appconfig;

public class EAppConfigException extends Exception {

	private static final long serialVersionUID = 1L;

	public EAppConfigException(String message, Exception previousException) {
		super(message, previousException);
	}
	
	public EAppConfigException(String message) {
		super(message);
	}

}
