/*
 * Rebuilds a receipt in memory from cashier events so it can be read back through
 * ICashierEventsReceipt. Product and package-return notifications go through addOrUpdateItem,
 * which matches lines by posId and either updates a line or appends a new one. Storno removes the
 * matching line, and cancel empties the list. Acceptance only marks the receipt finished, so its
 * lines stay readable until the next product event clears them and starts a new receipt. The total
 * is the sum of each line's value, and the receipt-level value discount is kept separately.
 */
package pl.com.galnolix.cashierevents;

import java.util.ArrayList;

import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.document.sale.shared.ICurrencyPayment;
import pl.com.galnolix.retail.product.IProductGroup;
import pl.com.galnolix.retail.unitname.IUnitName;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TCashierEventsReceipt implements ICashierEventsReceipt, ICashierEventListener {
    
    /**
     * Lines in arrival order; at most one line per posId, because addOrUpdateItem reuses an
     * existing line with the same posId.
     */
    private ArrayList<TCashierEventsReceiptItem> items = new ArrayList<TCashierEventsReceiptItem>();
    /**
     * Holds the last value from notifyReceiptValueDiscount; a new value replaces the old one
     * instead of adding to it, and clearReceipt resets it to zero.
     */
    private INumber receiptValueDiscount = TNumbersFactory.ZERO;
    /**
     * Set when the receipt is accepted. Only addOrUpdateItem checks it, clearing the old lines
     * before it stores the first line of the next receipt.
     */
    private boolean receiptFinished = false;

    public ICashierEventsReceiptItem[] getItems() {
        // toArray builds a new array, but its elements are the live line objects, so later events
        // still change what a caller holds.
        return items.toArray(new TCashierEventsReceiptItem[items.size()]);
    }
    
    /**
     * Sums getValue of every line without subtracting receiptValueDiscount; package returns have
     * negative values and lower the total. An empty receipt gives zero. Example: lines worth 8.00
     * and -1.00 give 7.00.
     */
    public INumber getTotalBrutto() {
        INumber result = TNumbersFactory.ZERO;
        
        for(ICashierEventsReceiptItem item : items)
            result = result.add(item.getValue());
        
        return result;
    }

    public INumber getDiscountValuePerReceipt() {
        return receiptValueDiscount;
    }
    
    private void clearReceipt(){
        items.clear();
        receiptValueDiscount = TNumbersFactory.ZERO;
        receiptFinished = false;
    }

    /**
     * Requires a non-null barcode. The first line with the same posId is overwritten field by
     * field; otherwise a new line is appended. An empty barcode keeps the barcode the line already
     * had, and descriptionTab is never changed here.
     */
    private void addOrUpdateItem(int posId, String barcode, String name, INumber quantity, INumber price, INumber discountValue, IVatRate vatRate, boolean isPackage, boolean isReturn){
        if (receiptFinished)
            clearReceipt();

        TCashierEventsReceiptItem item = null;
        
        for(TCashierEventsReceiptItem _item : items) {
            if (_item.posId == posId) {
                item = _item;
                break;
            }
        }
        
        if (item == null) {
            item = new TCashierEventsReceiptItem();
            items.add(item);
        }
        
        item.posId = posId;
        item.barcode = barcode.length() == 0 ? item.barcode : barcode;
        item.name = name;
        item.quantity = quantity;
        item.price = price;
        item.discountValue = discountValue;
        item.vatRate = vatRate;
        item.isPackage = isPackage;
        item.isReturn = isReturn;
    }

    /**
     * Removes only the first line with this posId; an unknown posId leaves the list unchanged.
     * Unlike addOrUpdateItem, it does not check receiptFinished.
     */
    private void removeItem(int posId){
        for(int i = 0; i < items.size(); ++i) {
            if (items.get(i).posId == posId) {
                items.remove(i);
                break;
            }
        }
    }
    
    // ICashierEventListener

    public void dispose() {
    }

    /**
     * This and the other empty handlers ignore their events. The receipt changes only on the
     * product, package-return, storno, value-discount, accepted and canceled notifications.
     */
    public void notifyReceiptInitialize(ICashierEventsReceipt receipt) {
    }

    public void notifyCashDrawerOpen(String ecrSystemNumber) {
    }

    public void notifyCashIn(String ecrSystemNumber, ICurrencyPayment[] payments) {
    }

    public void notifyCashOut(String ecrSystemNumber, ICurrencyPayment[] payments) {
    }

    public void notifyDailyReport(String ecrSystemNumber) {
    }

    public void notifyReceiptAccepted(String ecrSystemNumber, INumber truncatedTotalBruttoValue, INumber truncatedTotalBruttoDiscounted, String secondsBarcode, int posId, String systemNumber, ICashierEventsReceipt receipt) {
        // Lines are kept so the accepted receipt can still be read; they are dropped on the next
        // add or update.
        receiptFinished = true;
    }

    public void notifyReceiptAddProduct(int posId, String ecrNumber, String barcode, String name, INumber quantity, INumber price, INumber packagePrice, INumber discount, IVatRate vatRate, boolean canceled, ICashierEventsReceipt receipt) {
        addOrUpdateItem(posId, barcode, name, quantity, price, discount, vatRate, canceled, false);
    }

    public void notifyReceiptCanceled(String ecrSystemNumber, INumber truncatedTotalBruttoValue, ICashierEventsReceipt receipt) {
        clearReceipt();
    }

    public void notifyReceiptChangeProduct(int posId, String ecrNumber, String barcode, String name, INumber quantity, INumber price, INumber packagePrice, INumber discount, IVatRate vatRate, boolean canceled, ICashierEventsReceipt receipt) {
        // Passing an empty barcode makes addOrUpdateItem keep the barcode already stored for that
        // posId.
        addOrUpdateItem(posId, "", barcode, quantity, price, discount, vatRate, canceled, false);
    }

    public void notifyReceiptChange(ICashierEventsReceipt receipt) {
    }

    public void notifyReceiptCustomerCard(String ecrSystemNumber, String loayltyCardNumber, ICashierEventsReceipt receipt) {
    }

    public void notifyReceiptFreeze(String ecrSystemNumber) {
    }
    public void notifyReceiptDefreeze(String ecrSystemNumber) {
    }

    public void notifyReceiptInvoice(String ecrSystemNumber, int brOperation, String invoice, INumber invoiceprice) {
    }

    public void notifyReceiptPackageReturn(int posId, String ecrNumber, String barcode, String name, INumber quantity, INumber price, INumber totalBruttoValue, INumber discount, IVatRate vatRate, ICashierEventsReceipt receipt) {
        // Quantity is negated so the return line has a negative value: quantity 2 at price 0.50
        // with no discount gives -1.00 in getTotalBrutto.
        addOrUpdateItem(posId, barcode, name, quantity.negate(), price, discount, vatRate, true, true);
    }

    public void notifyReceiptChangePackageReturn(int posId, String ecrNumber, String barcode, String name, INumber quantity, INumber price, INumber totalBruttoValue, INumber discount, IVatRate vatRate, ICashierEventsReceipt receipt) {
        // Uses the same negation as notifyReceiptPackageReturn, with an empty barcode so the
        // stored one is kept.
        addOrUpdateItem(posId, "", barcode, quantity.negate(), price, discount, vatRate, true, true);
    }

    public void notifyReceiptPercentDiscount(String ecrSystemNumber, INumber truncatedTotalBruttoDiscounted, INumber truncatedTotalBruttoValue, ICashierEventsReceipt receipt) {
    }

    public void notifyReceiptRefund(String ecrSystemNumber, int brOperation, String refund, INumber refundPrice) {
    }

    public void notifyReceiptStornoItem(int posId, String ecrNumber, String barcode, String name, INumber quantity, INumber price, INumber packagePrice, ICashierEventsReceipt receipt) {
        removeItem(posId);
    }

    public void notifyReceiptValueDiscount(String ecrSystemNumber, INumber truncatedTotalBruttoDiscounted, INumber truncatedTotalBruttoValue, ICashierEventsReceipt receipt) {
        receiptValueDiscount = truncatedTotalBruttoDiscounted;
    }

    public void notifyServiceShiftClose(String ecrSystemNumber) {
    }

    public void notifyServiceShiftOpen(String ecrSystemNumber) {
    }

    public void notifyShiftClose(String ecrSystemNumber) {
    }

    public void notifyShiftOpen(String ecrSystemNumber) {
    }

    public void notifyShiftSuspended(String ecrSystemNumber) {
    }

    public void notifyShiftReopen(String ecrSystemNumber) {
    }

    public void notifyMessage(String message) {
    }

    /**
     * Line record whose package-private fields are written directly by the outer class; the
     * getters only read them.
     */
    class TCashierEventsReceiptItem implements ICashierEventsReceiptItem{
        int posId = 0; 
        String barcode = "";    
        String name = ""; 
        INumber quantity = TNumbersFactory.ZERO; 
        INumber price = TNumbersFactory.ZERO; 
        INumber discountValue = TNumbersFactory.ZERO;      
        IVatRate vatRate = null;  
        boolean isPackage = false;
        String[] descriptionTab = new String[0];
        boolean isReturn = false;
        
        public String getBarcode() {
            return barcode;
        }

        public String getName() {
            return name;
        }

        public int getPosId() {
            return posId;
        }

        public INumber getPrice() {
            return price;
        }

        public INumber getQuantity() {
            return quantity;
        }

        public IVatRate getVatRate() {
            return vatRate;
        }

        public INumber getDiscountValue() {
            return discountValue;
        }

        /**
         * Value is quantity times price, rounded with round(2), minus the line discount. Example:
         * 2 × 4.50 = 9.00, minus 1.00 gives 8.00.
         */
        public INumber getValue() {
            return quantity.multiply(price).round(2).subtract(discountValue);
        }

        public boolean isPackage() {
            return isPackage;
        }

        public String toString() {
            return String.format("posId: %d\n   barcode: %s\n   name: %s\n   quantity: %s\n   price: %s\n   discounedValue: %s\n   vatRate: %s\n   isPackage: %s\n", 
                                 posId, barcode, name, quantity.toStringFormatted("0.00") ,price.toStringFormatted("0.00"), discountValue.toStringFormatted("0.00"), vatRate.getName(), isPackage);
        }

        /**
         * addOrUpdateItem receives no base value, external id, product group or unit name, so
         * these getters return null.
         */
        public INumber getBaseValue() {
            return null;
        }

        public String getProductExternalId() {
            return null;
        }

        public IProductGroup getProductGroup() {
            return null;
        }

        public IUnitName getUnitName() {
            return null;
        }

        public String[] getDescriptionTab() {
            return descriptionTab;
        }

        public boolean isReturn() {
            return isReturn;
        }
    }
    
    /**
     * Customer-card events are ignored above, so this and the following getters return fixed
     * values: an empty card, false, and null for the customer, receipt id and discounted total.
     */
    public String getCustomerCard() {
        return "";
    }

    public boolean isInLoyaltyMode() {
        return false;
    }

    public ICustomer getCustomer() {
        return null;
    }

    public String getReceiptId() {
        return null;
    }

    public INumber getTotalValueDiscounted() {
        return null;
    }
}
