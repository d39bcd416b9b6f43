/*
 * A checked exception carrying a message and an optional cause. The constructors that take a
 * String error pass only the message to the superclass.
 */
package pl.com.galnolix.kitchenserverdisplay;

public class EDocDisplayIdentifier extends Exception {
	private static final long serialVersionUID = 1L;
	
	public EDocDisplayIdentifier(String message, String error) {
		super(message);
	}
	public EDocDisplayIdentifier(String message) {
		super(message);
	}
	public EDocDisplayIdentifier(String string, String error, Throwable e) {
		super(string, e);
	}

	public EDocDisplayIdentifier(String message, Throwable e) {
		super(message, e);
	}
}
