/*
 * Checked exception for SRRL communication failures; its constructors are package-private, so only
 * classes in this package create it.
 */
package pl.com.galnolix.utilities.srrl;

/**
 * Ogólny wyjątek komunikacji SRRL.
 *
 */
public class ESRRLException extends Exception {

    private static final long serialVersionUID = 1L;

    ESRRLException( String message ) {
	super( message );
    }

    ESRRLException( String message, Throwable cause ) {
	super( message, cause );
    }
}
