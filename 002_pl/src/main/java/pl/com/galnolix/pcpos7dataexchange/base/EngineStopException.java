/*
 * Checked exception built from a message only; it offers no cause constructor.
 */
package pl.com.galnolix.pcpos7dataexchange.base;

public class EngineStopException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public EngineStopException(String message) {
		super(message);
	}
}
