/*
 * Checked exception for failures of the XML-over-HTTP exchange, optionally carrying the underlying
 * cause.
 */
package pl.com.galnolix.utilities.xmlcomm;

public class EXMLCommException extends Exception {
    private static final long serialVersionUID = 1L;

    public EXMLCommException(String message) {
        super(message);
    }

    public EXMLCommException(String message, Throwable cause) {
        super(message, cause);
    }
}
