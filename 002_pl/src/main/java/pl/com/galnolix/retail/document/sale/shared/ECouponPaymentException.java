/*
 * Checked exception for coupon payment failures. It carries a flag that tells the caller whether
 * repeating the operation is worth trying.
 */
package pl.com.galnolix.retail.document.sale.shared;

public class ECouponPaymentException extends Exception {

    private static final long serialVersionUID = 1L;
    /**
     * Final and set by both constructors, so the flag is fixed once the exception exists, with or
     * without a cause.
     */
    private final boolean retrySuggested;
    
    public ECouponPaymentException(String message, boolean retrySuggested) {
        super(message);
        this.retrySuggested = retrySuggested;
    }
    
    public ECouponPaymentException(String message, Throwable cause, boolean retrySuggested) {
        super(message, cause);
        this.retrySuggested = retrySuggested;
    }

    public boolean isRetrySuggested() {
        return retrySuggested;
    }
}
