/*
 * Line of a preliminary bill, reusing IFiscalPrinter's VAT rate and discount types.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.utilities.numbers.INumber;

public interface IFPReceiptItem {

    String getName();

    String getUnitName();

    IFiscalPrinter.IFPVatRate getVatRate();

    INumber getAmount();

    INumber getPrice();

    IFiscalPrinter.IFPDiscount getDiscount();
}
