package pl.com.galnolix.retail.documentimport;

/**
 * Wyjątek edykacji dokumentów
 */
public class EDocumentEdiException extends Exception{
    /**
     * Fixed serial version so the exception keeps a stable serialized form.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Tworzy wyjątek edykacji dokumentów z opisem tekstowym i pierwotną przyczyną
     * @param pDescription opis błędu
     * @param pCause pierwotna przyczyna
     */
    public EDocumentEdiException(String pDescription, Exception pCause){
        super(pDescription, pCause);
    }

    /**
     * Tworzy wyjątek edykacji dokemntów z opisem tekstowym
     * @param pDescription opis błędu
     */
    public EDocumentEdiException(String pDescription){
        super(pDescription);
    }
}
