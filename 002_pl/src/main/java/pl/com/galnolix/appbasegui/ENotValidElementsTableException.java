/*
 * Checked exception carrying a message, optionally with a cause chained through Exception's
 * constructor.
 */
package pl.com.galnolix.appbasegui;

public class ENotValidElementsTableException extends Exception {
    private static final long serialVersionUID = 1L;
    
    public ENotValidElementsTableException(String txt) {
        super(txt);
    }
    
    public ENotValidElementsTableException(String txt, Throwable ex) {
        super(txt, ex);
    }
}
