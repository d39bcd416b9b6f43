/*
 * Pairs a VAT rate with a gross amount and a VAT amount; getBrutto returns the gross amount and
 * getValue returns the VAT amount.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPVatRate;
import pl.com.galnolix.utilities.numbers.INumber;

public class TFPVatRecord implements IFPVatRecord {

    private IFPVatRate vatRate;
    private INumber vatBrt;
    private INumber vatVat;
    
    /**
     * The values are stored as given without checks, and no method changes them afterwards.
     */
    public TFPVatRecord(IFPVatRate vatRate, INumber vatBrt, INumber vatVat) {
            super();
            this.vatRate = vatRate;
            this.vatBrt = vatBrt;
            this.vatVat = vatVat;
    }
    
    @Override
    public IFPVatRate getRate() {
            return vatRate;
    }

    @Override
    public INumber getBrutto() {
            return vatBrt;
    }

    @Override
    public INumber getValue() {
            return vatVat;
    }
}
