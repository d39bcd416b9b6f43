package pl.com.galnolix.pcm72db;

/**
 * Wyjątek wyrzucany gdy nie ma dokumentu z dzisiaj rozliczającego kasjera.
 */
public class ENoCashierClearingDocOnCurrentDate extends Exception
{
    /**
     * Only the message and cause constructors carry detail; the no-argument form leaves both null.
     */
    private static final long serialVersionUID = 1L;

    public ENoCashierClearingDocOnCurrentDate() {}

    public ENoCashierClearingDocOnCurrentDate(String m) {
        super(m);
    }

    public ENoCashierClearingDocOnCurrentDate(String m, Throwable err) {
        super(m, err);
    }
}
