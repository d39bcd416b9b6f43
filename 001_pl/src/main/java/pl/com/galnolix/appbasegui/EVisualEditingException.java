/*
 * Checked exception for visual-editor operations; each constructor passes the message, and the
 * cause when one is given, on to Exception.
 */
package pl.com.galnolix.appbasegui;

public class EVisualEditingException extends java.lang.Exception {

	private static final long serialVersionUID = 1L;

	public EVisualEditingException( String message, String description) {
		super( message);
	}

	public EVisualEditingException( String message) {
		super( message);
	}

	public EVisualEditingException( String message, String description, Throwable e) {
		super( message, e);
	}

	public EVisualEditingException( String message, Throwable e) {
		super( message, e);
	}

}
