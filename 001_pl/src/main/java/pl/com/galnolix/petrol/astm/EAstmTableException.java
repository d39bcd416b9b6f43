package pl.com.galnolix.petrol.astm;

/**
 * EAstmTableException
 * 
 * Wyjątki rzucane przez klasę TAstmTable.
 *
 */
public class EAstmTableException extends Exception {

    /*----- Constants -------------------------------------------------------------------------------------------*/
    private static final long serialVersionUID = 1L;

    /*----- Ctors -----------------------------------------------------------------------------------------------*/
    /**
     * Tworzy nowy obiekt wyjątku z podanym komunikatem błędu.
     * @param message Komunikat błędu.
     */
    public EAstmTableException(String message) {
        // This form is used when the input fails a range check and there is no underlying
        // exception to attach.
        super(message);
    }

    /**
     * Tworzy nowy wyjątek wraz zkomunikatem błędu i zagnieżdżonym wyjątkiem.
     * @param message Komunikat błędu.
     * @param cause wyłapany dotychczas wyjątek.
     */
    public EAstmTableException(String message, Throwable cause) {
        // The cause is kept so callers can see which read or arithmetic error stopped the table
        // lookup.
        super(message, cause);
    }
}
