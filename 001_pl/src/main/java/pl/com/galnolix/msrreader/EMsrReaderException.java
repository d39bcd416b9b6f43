/*
 * Checked exception thrown by card reader operations; each constructor hands only the message, and
 * the cause where one is given, on to Exception.
 */
package pl.com.galnolix.msrreader;

public class EMsrReaderException extends Exception {
    private static final long serialVersionUID = 1L;

    public EMsrReaderException(String message, String reason) {
        super(message);
    }

    public EMsrReaderException(String message) {
        super(message);
    }

    public EMsrReaderException(String message, String reason, Throwable cause) {
        super(message, cause);
    }

    public EMsrReaderException(String message, Throwable cause) {
        super(message, cause);
    }

}
