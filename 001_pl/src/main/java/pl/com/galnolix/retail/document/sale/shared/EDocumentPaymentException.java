/*
 * Checked exception for payment document errors, carrying a message and optionally an underlying
 * cause.
 */
package pl.com.galnolix.retail.document.sale.shared;

public class EDocumentPaymentException extends Exception {

	private static final long serialVersionUID = 1L;

	public EDocumentPaymentException(String message) {
		super(message);
	}
	
	public EDocumentPaymentException(String message, Throwable cause) {
		super(message, cause);
	}

}
