/*
 * Checked exception declared by IKitchenDocPrinter.printKitchenDoc, carrying a message and an
 * optional cause.
 */
package pl.com.galnolix.kitchenserverdisplay;

public class EKitchenDocException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * parentUUID is not kept; only the message goes to Exception.
	 */
	public EKitchenDocException(String message, String parentUUID) {
		super(message);
	}

	public EKitchenDocException(String message) {
		super(message);
	}

	public EKitchenDocException(String message, String parentUUID, Throwable cause) {
		super(message, cause);
	}

	public EKitchenDocException(String message, Throwable cause) {
		super(message, cause);
	}

}
