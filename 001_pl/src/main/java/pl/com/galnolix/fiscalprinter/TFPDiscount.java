/*
 * Wraps a discount as a type plus an amount, translating between the integer codes used in printer
 * data and FPDiscountType: 0 is NONE, 1 is RATE and 2 is VALUE.
 */
package pl.com.galnolix.fiscalprinter;

import java.math.BigDecimal;

import pl.com.galnolix.fiscalprinter.IFiscalPrinter.FPDiscountType;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPDiscount;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TFPDiscount implements IFPDiscount{

    private FPDiscountType locType = FPDiscountType.NONE;
    private INumber locValue = TNumbersFactory.ZERO;
    
    public TFPDiscount(int aType, BigDecimal aValue) {
	locValue = TNumbersFactory.createNumber(aValue);
	switch (aType) {
	case 0:
	    locType = FPDiscountType.NONE;
	    break;
	case 1:
	    locType = FPDiscountType.RATE;
	    break;
	case 2:
	    locType = FPDiscountType.VALUE;
	    break;
	// Unknown codes such as 3 or -1 fall back to NONE, so discountType2Int(new TFPDiscount(3,
	// v).getType()) gives 0, not 3.
	default:
	    locType = FPDiscountType.NONE;
	    break;
	}
    }

    @Override
    public FPDiscountType getType() {
	return locType;
    }

    @Override
    public INumber getValue() {
	return locValue;
    }
    
    /**
     * Inverse of the constructor's switch; a null aType throws NullPointerException when the
     * switch evaluates it.
     */
    static int discountType2Int(FPDiscountType aType) {
	switch (aType) {
	case NONE:
	    return 0;
	case RATE:
	    return 1;
	case VALUE:
	    return 2;
	default:
	    return 0;
	}
    }
}
