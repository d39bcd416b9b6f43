package pl.com.galnolix.eventlog;

/**
 * Błąd tworzenia lub zapisu dziennika zdarzeń
 *
 */
public class EEventLogException extends Exception {

    private static final long serialVersionUID = 1L;

    public EEventLogException(String message) {
        super(message);
    }

    public EEventLogException(String message, Throwable cause) {
        super(message, cause);
    }
}
