/*
 * Checked exception for POS device failures, carrying a message and an optional cause.
 */
package pl.com.galnolix.unifiedpos;

public class EUnifiedPosException extends Exception {

    private static final long serialVersionUID = 1L;

    public EUnifiedPosException(String string, String aString) {
        // Only the first string becomes the message; the second is accepted and discarded.
        super(string);
    }

    public EUnifiedPosException(String message) {
        super(message);
    }

    public EUnifiedPosException(String message, String param1, Throwable cause) {
        super(message, cause);
    }

    public EUnifiedPosException(String message, Throwable cause) {
        super(message, cause);
    }
}
