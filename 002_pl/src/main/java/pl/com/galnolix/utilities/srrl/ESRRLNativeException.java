package pl.com.galnolix.utilities.srrl;

/**
 * Wyjątek reprezentujący błąd przetwarzania SRRL po stronie serwera.
 *
 */
public class ESRRLNativeException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Signals a processing failure rather than a numbered error; the server sends it with
     * "error_no" set to "0".
     */
    public ESRRLNativeException( String message ) {
	super( message );
    }
}
