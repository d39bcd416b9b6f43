package pl.com.galnolix.kk20db.updates;

/**
 * Wyjątek związany z aktualizacją bazy danych.
 * <p>
 */
public class DbUpdateException extends Exception {
    /**
     * Checked exception that ends an update step; the no-argument form carries no message, so the
     * cause is recorded in the event journal before it is thrown.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Tworzy wyjątek o podanym opisie błędu.
     * <p>
     * @param msg opis błędu
     */
    public DbUpdateException(String msg) {
        super(msg);
    }

    /**
     * Tworzy wyjątek o domyślnym opisie błędu.
     * <p>
     */
    public DbUpdateException() {
        super();
    }

    /**			
     * Tworzy wyjątek o podanym opisie błędu i przyczynie błędu.
     * <p>
     * @param msg opis błędu
     * @param ex przyczyna błędu
     */
    public DbUpdateException(String msg, Throwable ex) {
        // Keeps the underlying SQL exception as the cause so its stack trace survives.
        super(msg, ex);
    }
}
