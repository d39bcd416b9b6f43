/*
 * Stores a named payment detail with a value and a value in currency, turning the BigDecimal
 * inputs into INumber.
 */
package pl.com.galnolix.fiscalprinter;

import java.math.BigDecimal;

import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPExtPaymentDescription;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TFPExtPaymentDescription implements IFPExtPaymentDescription {

    private String locName = "";
    private INumber locValue = TNumbersFactory.ZERO;
    private INumber locValueInCurrency = TNumbersFactory.ZERO;
    
    /**
     * Takes value before valueInCurrency, the reverse of TFPCustomShiftReportDef's inner
     * TExtPaymentDesc, so moving calls between the two needs the arguments reordered.
     */
    public TFPExtPaymentDescription(String aName, BigDecimal aValue, BigDecimal aValueInCurrency) {
	locName = new String(aName);
	locValue = TNumbersFactory.createNumber(aValue);
	locValueInCurrency = TNumbersFactory.createNumber(aValueInCurrency);
    }
    
    @Override
    public String getName() {
	// Each getter passes its field through new String or TNumbersFactory.createNumber on every
	// call.
	return new String(locName);
    }

    @Override
    public INumber getValue() {
	return TNumbersFactory.createNumber(locValue);
    }

    @Override
    public INumber getValueInCurrency() {
	return TNumbersFactory.createNumber(locValueInCurrency);
    }

}
