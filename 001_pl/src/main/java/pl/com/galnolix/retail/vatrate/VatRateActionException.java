/*
 * Checked exception for a failed VAT rate action; each constructor sets the message and, in two of
 * them, an underlying cause through Exception.
 */
package pl.com.galnolix.retail.vatrate;

public class VatRateActionException extends Exception {

	private static final long serialVersionUID = 1L;

	public VatRateActionException(String string, String vatRateActionException) {
		super(string);
	}

	public VatRateActionException(String string) {
		super(string);
	}

	public VatRateActionException(String string, String vatRateActionException, Throwable cause) {
		super(string, cause);
	}

	public VatRateActionException(String string, Throwable cause) {
		super(string, cause);
	}

}
