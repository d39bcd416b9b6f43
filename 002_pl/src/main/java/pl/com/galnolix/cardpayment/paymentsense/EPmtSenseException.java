package pl.com.galnolix.cardpayment.paymentsense;

/**
 * Checked exception for every failure in this package; the engine rethrows it unchanged, and any
 * other error is wrapped into it once all retries fail.
 */
public class EPmtSenseException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Tworzy obiekt typu EPmtSenseException na podstawie parametrów, które definiują błąd (komunikat i przyczynę
     * wyjątku)
     *
     * @param message {@link String} komunikat wyjątku
     * @param cause   {@link Throwable} wyjątek który wywołał aktualny wyjątek
     */
    public EPmtSenseException(final String message, final Throwable cause) {
        // Keeps the cause so the log shows the underlying error.
        super(message, cause);
    }

    /**
     * Tworzy obiekt typu EPmtSenseException na podstawie parametrów, które definiują błąd (komunikat wyjątku)
     *
     * @param message {@link String} komunikat wyjątku
     */
    public EPmtSenseException(final String message) {
        super(message);
    }
}
