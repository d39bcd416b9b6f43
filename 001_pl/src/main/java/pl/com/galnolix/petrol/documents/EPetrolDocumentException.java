/*
 * Checked exception thrown by petrol document operations; it carries a message and, optionally,
 * the underlying cause.
 */
package pl.com.galnolix.petrol.documents;

public class EPetrolDocumentException extends Exception {

	private static final long serialVersionUID = 1L;

	public EPetrolDocumentException(String msg) {
		super(msg);
	}

	public EPetrolDocumentException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
