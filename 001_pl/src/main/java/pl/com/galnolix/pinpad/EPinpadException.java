/*
 * Checked exception for pinpad operations, built from a message with or without a cause;
 * TPinpadOmnikey3821Native throws it when its native library cannot be loaded.
 */
package pl.com.galnolix.pinpad;

/**
 * Wyjątki w pinpad
 */
public class EPinpadException extends Exception {
    private static final long serialVersionUID = 1L;

    public EPinpadException(String message, String prefix) {
        super(message);
    }

    public EPinpadException(String message) {
        super(message);
    }

    public EPinpadException(String message, String prefix, Throwable e) {
        super(message, e);
    }

    public EPinpadException(String message, Throwable e) {
        super(message, e);
    }
}
