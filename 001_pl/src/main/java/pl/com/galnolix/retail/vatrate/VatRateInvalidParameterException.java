/*
 * Checked exception for invalid VAT rate input, such as a negative discount, an index outside the
 * list, an unknown rate, or a discount fit exceeding its pass limit.
 */
package pl.com.galnolix.retail.vatrate;

public class VatRateInvalidParameterException extends Exception {

	private static final long serialVersionUID = 1L;

	public VatRateInvalidParameterException(String string, String vatRateActionExceptionInt) {
		super(string);
	}

	public VatRateInvalidParameterException(String string) {
		super(string);
	}

	public VatRateInvalidParameterException(String string, String vatRateActionExceptionInt, Throwable cause) {
		super(string, cause);
	}

	public VatRateInvalidParameterException(String string, Throwable cause) {
		super(string, cause);
	}

}
