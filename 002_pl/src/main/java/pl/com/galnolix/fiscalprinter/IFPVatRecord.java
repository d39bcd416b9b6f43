/*
 * VAT row of a preliminary bill: rate, brutto and value.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.utilities.numbers.INumber;

public interface IFPVatRecord {

    IFiscalPrinter.IFPVatRate getRate();

    INumber getBrutto();

    INumber getValue();

}
