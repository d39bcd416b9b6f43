package pl.com.galnolix.utilities.srrl;

/**
 * Wyjątek reprezentujący błąd SRRL zgłoszony przez serwer wraz z numerem błędu.
 *
 */
public class ESRRLNativeError extends Exception {

    private static final long serialVersionUID = 1L;
    private final int errorNo;

    /**
     * Carries the number the other side reports; the server copies it into "error_no" and the
     * client rebuilds it from there.
     */
    public ESRRLNativeError( int errorNo, String message ) {
	super( message );
	this.errorNo = errorNo;
    }

    /**
     * Zwraca numer błędu.
     *
     * @return Numer błędu.
     */
    public int getErrorNo() {
	return errorNo;
    }
}
