/*
 * Checked exception declared by IOrderNumberPrinter.printOrderNumber, holding a message and an
 * optional cause.
 */
package pl.com.galnolix.kitchenserverdisplay;

public class EOrderNumberException extends Exception {

	private static final long serialVersionUID = 1L;

	public EOrderNumberException(String message, String parentUUID) {
		super(message);
	}

	public EOrderNumberException(String message) {
		super(message);
	}

	/**
	 * parentUUID is ignored here; message and cause pass to Exception unchanged.
	 */
	public EOrderNumberException(String message, String parentUUID, Throwable cause) {
		super(message, cause);
	}

	public EOrderNumberException(String message, Throwable cause) {
		super(message, cause);
	}

}
