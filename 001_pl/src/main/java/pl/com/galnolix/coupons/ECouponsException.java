/*
 * Checked exception thrown by the coupon service, transaction and printer interfaces when an
 * operation cannot be carried out; each constructor builds on Exception with a message and, where
 * given, a cause.
 */
package pl.com.galnolix.coupons;

public class ECouponsException extends Exception {

    private static final long serialVersionUID = 1L;
    
    public ECouponsException(String message, String connectErrorMessage) {
        super( message );
    }

    public ECouponsException(String message) {
        super( message );
    }

    public ECouponsException(String message, String connectErrorInformation, Throwable cause) {
        super( message, cause );
    }
 
    public ECouponsException(String message, Throwable cause) {
        super( message, cause );
    }

}
