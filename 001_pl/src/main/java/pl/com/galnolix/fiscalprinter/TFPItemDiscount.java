/*
 * Holds a named item discount with a description, an INumber value and a VAT rate, all set by the
 * constructor and read back by getters.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPItemDiscount;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPVatRate;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TFPItemDiscount implements IFPItemDiscount{

    private String locName = "";
    private String locDescription = "";
    private INumber locValue = TNumbersFactory.ZERO;
    /**
     * The constructor stores whatever it is given, null included, so getVatRate may return null.
     */
    private IFPVatRate locVatRate = null;
    
    @Override
    public String getDescription() {
	return locDescription;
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
    public IFPVatRate getVatRate() {
	return locVatRate;
    }

    public TFPItemDiscount(String aName, String aDescription
	    , INumber aValue, IFPVatRate aVatRate) {
	// Arguments are stored as given, without the new String or createNumber calls other classes
	// here use.
	locName = aName;
	locDescription = aDescription;
	locValue = aValue;
	locVatRate = aVatRate;
    }
}
