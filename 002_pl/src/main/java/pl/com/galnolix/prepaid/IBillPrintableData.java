/*
 * Read-only data that a bill receipt needs on top of the shared IPrintableData fields, passed to
 * IPrepaidPrinter.printBill along with a copy flag.
 */
package pl.com.galnolix.prepaid;

import java.util.GregorianCalendar;

import pl.com.galnolix.utilities.numbers.INumber;

public interface IBillPrintableData extends IPrintableData {

    public HeaderTypes getHeaderType();

    public int getReceiptNumber();

    /**
     * Redeclared with the same signature as in IPrintableData, so an implementer still writes only
     * one method.
     */
    @Override
    public String getCashierName();

    public GregorianCalendar getDateInvoicePayment();

    public String getProductCode();

    public String getProductBarcode();

    public String getBillerName();

    public String getMarketingNotices();

    public INumber getValOriginalAmount();

    public INumber getValTotal();

    public INumber getValInterest();

    public INumber getValCommission();

    public int getTransactionNo();

    public int getTransactionSetNo();

    /**
     * Sets the receipt header: accept or cancel, each in a normal bill form and an error form.
     */
    public static enum HeaderTypes {

        ACCEPT_BILL, CANCEL_BILL, ACCEPT_ERROR, CANCEL_ERROR
    };

}
