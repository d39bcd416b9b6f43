package pl.com.galnolix.clps.server;

/**
 * <p>
 * Klasa bazowa wyjątków rzucanych przez implementujacy zdalny dostęp do serwera CLPS.
 * </p>
 *
 * 
 */
public class ECLPSServerException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * <p> Konstruktor. </p>
     */
    ECLPSServerException() {
        super();
    }

    /**
     * <p> Konstruktor.</p>
     *
     * @param message komunikat błędu.
     */
    public ECLPSServerException(String message) {
        super(message);
    }

    /**
     * <p> Konstruktor. </p>
     *
     * @param cause przyczyna.
     */
    ECLPSServerException(Throwable cause) {
        super(cause);
    }

    /**
     * <p> Konstruktor.</p>
     *
     * @param message komunikat błędu.
     * @param cause przyczyna.
     */
    public ECLPSServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
