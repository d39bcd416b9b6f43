/*
 * Checked exception for loyalty operations, with an optional message and cause.
 */
package pl.com.galnolix.retail.loyalty;

public class ELoyaltyException extends Exception {

    private static final long serialVersionUID = 1L;

    public ELoyaltyException() {
    }

    public ELoyaltyException(String message) {
        super(message);
    }

    public ELoyaltyException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
