package pl.com.galnolix.retail.loyalty.pim;

/**
 * Błąd komunikacji z serwisem lojalnościowym PIM.
 */
public class EPimLoyCommException extends Exception {

    private static final long serialVersionUID = 1L;

    /** Operacja biblioteki komunikacyjnej, która zwróciła kod błędu. */
    public enum PimOperationType {
        Otwarcie,
        OdczytajKarte,
        ZapiszRekord
    }

    /** Kod błędu zwrócony przez bibliotekę komunikacyjną; null, gdy błąd nie pochodzi z biblioteki. */
    private final Long errorCode;

    public EPimLoyCommException(String message) {
        super(message);
        this.errorCode = null;
    }

    public EPimLoyCommException(String message, Throwable cause) {
        super(message, cause);
        this.errorCode = null;
    }

    public EPimLoyCommException(long errorCode, PimOperationType operation) {
        super(String.format("Błąd operacji %s serwisu PIM, kod: %d", operation, errorCode));
        this.errorCode = errorCode;
    }

    public EPimLoyCommException(long errorCode, PimOperationType operation, String details) {
        super(String.format("Błąd operacji %s serwisu PIM, kod: %d (%s)", operation, errorCode, details));
        this.errorCode = errorCode;
    }

    public Long getErrorCode() {
        return errorCode;
    }
}
