/*
 * Holds one cash in/out entry keyed by an extended type code, with a count and a value, all set in
 * the constructor and exposed through IFPCashInOutByExtType.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TFPCashInOutByExtType implements IFiscalPrinter.IFPCashInOutByExtType{

    private int locExtType = 0;
    private int locCount = 0;
    /**
     * The constructor always replaces this default.
     */
    private INumber locValue = TNumbersFactory.ZERO;

    /**
     * The arguments are stored without checks, so a negative count or a null value comes back
     * unchanged from the getters.
     */
    public TFPCashInOutByExtType(int locExtType, int locCount, INumber locValue) {
        this.locExtType = locExtType;
        this.locCount = locCount;
        this.locValue = locValue;
    }

    @Override
    public int getExtType() {
        return locExtType;
    }

    @Override
    public int getCount() {
        return locCount;
    }

    @Override
    public INumber getValue() {
        return locValue;
    }
    
}
