package pl.com.galnolix.retail.virtualinventory;

/**
 * Wyjątek modułu wirtualnej inwentaryzacji
 */
public class VirtualInventoryException extends Exception {
	/**
	 * The constructors with a String detail or cause drop that text; only the message and the
	 * Throwable are kept.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new inventory exception.
	 * @param message the message
	 * @param detail the detail (ignored)
	 */
	public VirtualInventoryException(String message, String detail) { super(message); }
	/**
	 * Instantiates a new inventory exception.
	 * @param message the message
	 */
	public VirtualInventoryException(String message) { super(message); }
	/**
	 * Instantiates a new inventory exception.
	 * @param message the message
	 * @param cause the cause description (ignored)
	 * @param throwable the throwable
	 */
	public VirtualInventoryException(String message, String cause, Throwable throwable) { super(message, throwable); }
	/**
	 * Instantiates a new inventory exception.
	 * @param message the message
	 * @param cause the cause
	 */
	public VirtualInventoryException(String message, Throwable cause) { super(message, cause); }
}
