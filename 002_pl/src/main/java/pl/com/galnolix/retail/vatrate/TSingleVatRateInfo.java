/*
 * Holds one VAT rate together with its brutto, VAT and netto amounts exactly as passed to the
 * constructor. It computes and checks nothing, and with no setters the four references cannot be
 * changed afterwards.
 */
package pl.com.galnolix.retail.vatrate;

import pl.com.galnolix.utilities.numbers.INumber;

public class TSingleVatRateInfo implements ISingleVatRateInfo {

    private IVatRate vatRate = null;
    private INumber brt = null;
    private INumber vat = null;
    private INumber net = null;

    public TSingleVatRateInfo(IVatRate vatRate, INumber brt, INumber vat, INumber net) {
        super();
        this.vatRate = vatRate;
        this.brt = brt;
        this.vat = vat;
        this.net = net;
    }

    @Override
    public IVatRate getVatRate() {
        return vatRate;
    }

    @Override
    public INumber getBrutto() {
        return brt;
    }

    @Override
    public INumber getVat() {
        return vat;
    }

    @Override
    public INumber getNetto() {
        return net;
    }

}
