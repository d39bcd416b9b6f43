/*
 * Holds one cash-in entry as a type code, a count and an amount, all set in the constructor and
 * read back through the IFPCashInBillType getters.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TFPCashInBill implements IFiscalPrinter.IFPCashInBillType {
    private int locType = 0;
    private int locCount = 0;
    /**
     * The constructor always overwrites this default with the passed value, null included.
     */
    private INumber locValue = TNumbersFactory.ZERO;

    public TFPCashInBill(int locType, int locCount, INumber locValue) {
        this.locType = locType;
        this.locCount = locCount;
        this.locValue = locValue;
    }

    @Override
    public int getType() {
        return locType;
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
