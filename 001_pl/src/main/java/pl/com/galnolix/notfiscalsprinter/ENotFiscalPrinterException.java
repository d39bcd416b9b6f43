/*
 * Checked exception that carries a message and, optionally, the underlying cause.
 */
package pl.com.galnolix.notfiscalsprinter;

public class ENotFiscalPrinterException extends Exception {

	private static final long serialVersionUID = 1L;

	public ENotFiscalPrinterException(String message) {
		super(message);
	}

	public ENotFiscalPrinterException(String message, Throwable cause) {
		super(message, cause);
	}

}
