/*
 * Checked exception for monitoring failures, carrying a message and optionally the underlying
 * cause.
 */
package pl.com.galnolix.monitoring;

public class EMonitoringException extends Exception {

	private static final long serialVersionUID = 1L;

	public EMonitoringException(String message) {
		super(message);
	}

	public EMonitoringException(String message, Throwable cause) {
		super(message, cause);
	}

}
