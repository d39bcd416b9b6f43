/*
 * Adapts the Thermal202 driver for a printer lacking several features. Per-line additional
 * discounts, bill payment receipts and prepaid top-up printouts all throw,
 * isAdditionalDiscountAllowed reports false, and the custom shift sale report sends nothing.
 * Multi-currency cash in and cash out are reduced to one payment chosen by getDefaultPayment and
 * passed to the single-amount overloads.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;

class TFiscalPrinterTemo101 extends TFiscalPrinterThermal202 implements IFiscalPrinter {

    public TFiscalPrinterTemo101(final IEventJournal locEventJournal, final IFiscalPrintersConfig cfg) throws EFiscalPrinterException {
        super(locEventJournal, cfg);
    }

    @Override
    public boolean isAdditionalDiscountAllowed() {
        return false;
    }

    @Override
    public void printAddItemDiscount(IFPTransactionId traId, IFPItemDiscount[] itemsDiscounts, boolean cumulated, boolean noCalculatedPri100) throws EFiscalPrinterException {
        throw new EFiscalPrinterException("Ta drukarka nie obsługuje wydruku dodatkowego rabatu w liniach");
    }

    @Override
    public void printBill(IBillPrintableData data, boolean copyForCustome) throws EPrepaidPrinterException {
        throw new EPrepaidPrinterException("Ta drukarka nie obsługuje pokwitowań zapłaty za rachunek");
    }

    @Override
    public void printPrepaid(IPrepaidPrintableData data, boolean clientCopy) throws EPrepaidPrinterException {
        throw new EPrepaidPrinterException("Ta drukarka nie obsługuje wydruków doładowań");
    }

    @Override
    protected void printSaleReport(IFPCustomShiftReportDef shiftReport) throws EFiscalPrinterException {
    }

    @Override
    public void cashIn(IFPOperator operator, String eventId, String title, String note, IFPCurrencyPayment[] payments) throws EFiscalPrinterException {
        // Only the value of the payment returned by getDefaultPayment is passed on; other entries
        // of the array are not used.
        IFPCurrencyPayment payment = getDefaultPayment(payments);
        cashIn(operator, eventId, payment.getValue(), title, note);
    }

    @Override
    public void cashOut(IFPOperator operator, String eventId, String title, String note, IFPCurrencyPayment[] payments) throws EFiscalPrinterException {
        IFPCurrencyPayment payment = getDefaultPayment(payments);
        cashOut(operator, eventId, payment.getValue(), title, note);
    }
}
