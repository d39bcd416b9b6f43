/*
 * Holds a name, an amount and a count for one payment type, and joins the count and the amount
 * into one display string.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPWZByPaymentType;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TFPWZByPaymentType implements IFPWZByPaymentType {

	private String locName = ""; 
	private INumber locValue = TNumbersFactory.ZERO;
	private int locCount;
	
	
	/**
	 * The arguments replace the field start values; a null value passed here makes getCountValue
	 * throw NullPointerException.
	 */
	public TFPWZByPaymentType(String locName, INumber locValue, int locCount) {
		super();
		this.locName = locName;
		this.locValue = locValue;
		this.locCount = locCount;
	}

	@Override
	public String getName() {
		return locName;
	}

	@Override
	public INumber getValue() {
		return locValue;
	}

	@Override
	public int getCount() {
		return locCount;
	}

	@Override
	public String getCountValue() {
		// Puts the count, then " / ", then the value formatted with the pattern "0.00", so a count
		// of 3 gives a string that begins "3 / ".
		return locCount+" / "+locValue.toStringFormatted("0.00");
	}

	
	
}
