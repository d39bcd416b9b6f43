/*
 * Checked exception declared by ITransportOrderPrinter.printTransportOrder, holding a message and
 * an optional cause.
 */
package pl.com.galnolix.kitchenserverdisplay;

public class ETransportOrderException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * parentUUID is discarded, so the exception carries only the message and no cause.
	 */
	public ETransportOrderException(String message, String parentUUID) {
		super(message);
	}

	public ETransportOrderException(String message) {
		super(message);
	}

	public ETransportOrderException(String message, String parentUUID, Throwable cause) {
		super(message, cause);
	}

	public ETransportOrderException(String message, Throwable cause) {
		super(message, cause);
	}

}
