package pl.com.galnolix.kk20db.updates;

/**
 * Wyjątek związany z aktualizacją bazy danych raportowania centralnego.
 * <p>
 */
public class CentralDbUpdateException extends DbUpdateException {
    /**
     * Used to tell central-reporting update failures apart from other update failures.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Tworzy wyjątek o podanym opisie błędu.
     * <p>
     * @param msg opis błędu
     */
    public CentralDbUpdateException(String msg) {
        super(msg);
    }

    /**
     * Tworzy wyjątek o domyślnym opisie błędu.
     * <p>
     */
    public CentralDbUpdateException() {
        super();
    }
}
