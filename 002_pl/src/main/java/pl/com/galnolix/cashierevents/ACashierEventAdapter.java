/*
 * Gives every callback of ICashierEventListener an empty body, so a subclass overrides only the
 * events it reacts to and every other notification, dispose included, is silently ignored. It
 * keeps no state and needs no particular order of calls.
 */
package pl.com.galnolix.cashierevents;

import pl.com.galnolix.retail.document.sale.shared.ICurrencyPayment;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Adapter dla interfejsu nasłuchiwania zdarzeń kasjerskich w sprzedaży
 *
 */
public class ACashierEventAdapter implements ICashierEventListener {
    /**
     * The shift, service-shift, drawer and daily-report callbacks receive only a login or a reason
     * string. No receipt is passed to them.
     */
    @Override
    public void notifyShiftOpen(String login) {}
    @Override
    public void notifyShiftClose(String login) {}
    @Override
    public void notifyShiftSuspended(String login) {}
    @Override
    public void notifyShiftReopen(String login) {}
    @Override
    public void notifyServiceShiftOpen(String login) {}
    @Override
    public void notifyServiceShiftClose(String login) {}
    @Override
    public void notifyCashDrawerOpen(String reason) {}
    @Override
    public void notifyDailyReport(String reason) {}
    /**
     * Item callbacks carry both the raw line values and the whole receipt. Since the body is
     * empty, an override decides which of these it reads.
     */
    @Override
    public void notifyReceiptAddProduct(int lineNo, String productExtId, String barcode, String name, INumber quantity, INumber price, INumber value, INumber valueDiscounted, IVatRate vat, boolean discountState, ICashierEventsReceipt receipt) {}
    @Override
    public void notifyReceiptInitialize(ICashierEventsReceipt receipt) {}
    @Override
    public void notifyReceiptChangeProduct(int lineNo, String productExtId, String barcode, String name, INumber quantity, INumber price, INumber value, INumber valueDiscounted, IVatRate vat, boolean discountState, ICashierEventsReceipt receipt) {}
    @Override
    public void notifyReceiptPackageReturn(int lineNo, String productExtId, String barcode, String name, INumber quantity, INumber price, INumber value, INumber valueDiscounted, IVatRate vat, ICashierEventsReceipt receipt) {}
    @Override
    public void notifyReceiptChangePackageReturn(int lineNo, String productExtId, String barcode, String name, INumber quantity, INumber price, INumber value, INumber valueDiscounted, IVatRate vat, ICashierEventsReceipt receipt) {}
    @Override
    public void notifyReceiptStornoItem(int lineNo, String productExtId, String barcode, String name, INumber quantity, INumber price, INumber value, ICashierEventsReceipt receipt) {}
    @Override
    public void notifyReceiptPercentDiscount(String reason, INumber percent, INumber value, ICashierEventsReceipt receipt) {}
    @Override
    public void notifyReceiptValueDiscount(String reason, INumber percent, INumber value, ICashierEventsReceipt receipt) {}
    @Override
    public void notifyReceiptCustomerCard(String cardNo, String customer, ICashierEventsReceipt receipt) {}
    /**
     * Cancel and accept receive the receipt along with their summary values, so an override can
     * report either the totals or the full content.
     */
    @Override
    public void notifyReceiptCanceled(String cardNo, INumber total, ICashierEventsReceipt receipt) {}
    @Override
    public void notifyCashIn(String reason, ICurrencyPayment[] payments) {}
    @Override
    public void notifyCashOut(String reason, ICurrencyPayment[] payments) {}
    @Override
    public void notifyReceiptRefund(String reason, int lineNo, String produtName, INumber value) {}
    @Override
    public void notifyReceiptInvoice(String reason, int lineNo, String produtName, INumber value) {}
    /**
     * Nothing is held here to release. A subclass that opens a connection or a thread needs its
     * own dispose, because this one frees nothing.
     */
    @Override
    public void dispose() {}
    @Override
    public void notifyReceiptAccepted(String docId, INumber total, INumber change, String formOfPaymentName, int formOfPaymentId, String formOfPaymentName2, ICashierEventsReceipt receipt) {}
    /**
     * Called with just the receipt, unlike the item callbacks, so an override has to read any
     * detail from the receipt itself.
     */
    @Override
    public void notifyReceiptChange(ICashierEventsReceipt receipt) {}    
    @Override
    public void notifyMessage(String msg) {}
    /**
     * Freeze and defreeze get only a table identifier and no receipt object.
     */
    @Override
    public void notifyReceiptFreeze(String table) {}
    @Override
    public void notifyReceiptDefreeze(String table) {}
    
}
