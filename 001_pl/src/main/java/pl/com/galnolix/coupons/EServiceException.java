/*
 * Checked exception thrown by service containers when a service cannot be registered or looked up,
 * for example when no registered service has the requested name.
 */
package pl.com.galnolix.coupons;

public class EServiceException extends Exception {

    private static final long serialVersionUID = 1L;
    
    public EServiceException(String message, String connectErrorMessage) {
        super( message );
    }

    public EServiceException(String message) {
        super( message );
    }

    public EServiceException(String message, String connectErrorInformation, Throwable cause) {
        super( message, cause );
    }
 
    public EServiceException(String message, Throwable cause) {
        super( message, cause );
    }
}
