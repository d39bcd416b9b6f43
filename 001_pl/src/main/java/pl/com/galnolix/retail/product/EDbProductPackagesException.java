/*
 * Checked exception for the product package layer; each constructor passes a message to Exception,
 * and the two constructors that take a Throwable also pass it on as the cause, so getCause reaches
 * the underlying error.
 */
package pl.com.galnolix.retail.product;

public class EDbProductPackagesException extends Exception {

    private static final long serialVersionUID = 1L;

    public EDbProductPackagesException(String message, String logName) {
        super(message);
    }

    public EDbProductPackagesException(String message, Throwable exception) {
        super(message, exception);
    }

    public EDbProductPackagesException(String message) {
        super(message);
    }

    public EDbProductPackagesException(String message, String productName, Throwable exception) {
        super(message, exception);
    }

    public String getDetailedMessage() {
        return "";
    }

}
