package pl.com.galnolix.paramconfigbase;

/**
 * {@code Exception} for signalling problems in config params
 */
public class ECfException extends Exception {

    /**
     * Bump this only if the serialized form of the exception changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

    public ECfException(String msg) {
        super(msg);
    }
    
    public ECfException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
