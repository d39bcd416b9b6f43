/*
 * Rebuilds the contents of the current receipt from the cashier events it receives as a listener,
 * so items and totals can be read back through ICashierEventsReceipt. Add and change events update
 * or insert an item keyed by position number, package returns store a negated quantity, and storno
 * removes the position. A value discount replaces the stored receipt-level discount. Acceptance
 * only marks the receipt finished: its items stay readable until the next item event starts a new
 * receipt, while cancellation clears it at once.
 */
package pl.com.galnolix.cashierevents;

import java.util.ArrayList;

import pl.com.galnolix.retail.document.sale.shared.ICurrencyPayment;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/* obiekt tworzący paragon na podstawie zdarzeń kasowych
 * 
 * 
 */
class TCashierEventsReceipt implements ICashierEventsReceipt, ICashierEventListener {

	/**
	 * Items in the order their positions were first added; a position number appears at most once
	 * because addOrUpdateItem reuses an existing entry.
	 */
	private ArrayList<TCashierEventsReceiptItem> items = new ArrayList<TCashierEventsReceiptItem>();
	/**
	 * Last receipt-level value discount received; getTotalBrutto does not subtract it.
	 */
	private INumber receiptValueDiscount = TNumbersFactory.ZERO;
	
	/**
	 * Set by acceptance and checked by addOrUpdateItem, which clears the finished receipt before
	 * storing the first item of the next one.
	 */
	private boolean receiptFinished = false;
	
	//	obiekt opisujący rekord paragonu
	//
	class TCashierEventsReceiptItem implements ICashierEventsReceiptItem {

		/**
		 * These fields are written directly by addOrUpdateItem; the getters below only read them.
		 */
		int posId = 0;
		String barcode = "";
		String name = "";
		INumber quantity = TNumbersFactory.ZERO;
		INumber price = TNumbersFactory.ZERO;
		INumber discountValue = TNumbersFactory.ZERO;
		IVatRate vatRate = null;
		boolean isPackage = false;
 		
		@Override
		public String getBarcode() {
			return barcode;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public int getPosId() {
			return posId;
		}

		@Override
		public INumber getPrice() {
			return price;
		}

		@Override
		public INumber getQuantity() {
			return quantity;
		}

		@Override
		public IVatRate getVatRate() {
			return vatRate;
		}

		@Override
		public INumber getDiscountValue() {
			return discountValue;
		}
		
		@Override
		public INumber getValue() {
			// Line value is quantity times price rounded to two decimals, less the line discount:
			// 0.333 at 3.00 gives 0.999, rounded to 1.00, minus a 0.10 discount gives 0.90.
			// Package returns have a negative quantity, so their value is negative.
			return quantity.multiply(price).round(2).subtract(discountValue);
		}

		@Override
		public boolean isPackage() {
			return isPackage;
		}

		@Override
		public String toString() {

			return String.format("posId: %d\n   barcode: %s\n   name: %s\n   quantity: %s\n   price: %s\n   discounedValue: %s\n   vatRate: %s\n   isPackage: %s\n",
					posId,
					barcode,
					name,
					quantity.toStringFormatted("0.00"),
					price.toStringFormatted("0.00"),
					discountValue.toStringFormatted("0.00"),
					vatRate.getName(),
					isPackage);
		}
		
	}
	
	@Override
	public ICashierEventsReceiptItem[] getItems() {
		// Returns a new array, but its elements are the live item objects, so later change events
		// show through them.
		return items.toArray(new TCashierEventsReceiptItem[items.size()]); 
	}

	@Override
	public INumber getTotalBrutto() {
		INumber result = TNumbersFactory.ZERO;
		
		// Sums line values only, giving zero for an empty receipt; returns lower the sum, e.g. a
		// 5.00 sale plus a return of two packages at 0.50 gives 4.00.
		for (ICashierEventsReceiptItem item: items) result = result.add(item.getValue());
		
		return result;
	}

	@Override
	public INumber getDiscountValuePerReceipt() {
		return receiptValueDiscount;
	}

	private void clearReceipt() {
		items.clear();
		receiptValueDiscount = TNumbersFactory.ZERO;
		receiptFinished = false;
	}

	
	private void addOrUpdateItem(int posNo, String barcode, String productName, INumber quantity, INumber price, INumber discount, IVatRate rate, boolean isPackage) {

		// The first item event after acceptance drops the finished receipt and starts a new one.
		if (receiptFinished) clearReceipt();
		
		TCashierEventsReceiptItem newItem = null;
		
		// Looks up the item with the same position so a change event updates it in place instead
		// of adding a duplicate.
		for (TCashierEventsReceiptItem item: items) if (item.posId == posNo) {
			newItem = item;
			break;
		}
		
		if (newItem == null) {
			newItem = new TCashierEventsReceiptItem();			
			items.add(newItem);
		}
		
		newItem.posId = posNo;
		
		// Change events pass an empty barcode, so the barcode from the original add is kept; a
		// non-empty barcode replaces it.
		newItem.barcode = barcode.length() == 0 ? newItem.barcode: barcode;
		newItem.name = productName;
		newItem.quantity = quantity;
		newItem.price = price;
		newItem.discountValue = discount;
		newItem.vatRate = rate;
		newItem.isPackage = isPackage;
	}

	private void removeItem(int posNo) {
				
		// Removes only the first match and does nothing for an unknown position; the remaining
		// items keep their position numbers.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).posId == posNo) {
				items.remove(i);
				break;				
			}
		}		
	}
	
	
	@Override
	public void dispose() {
		
	}

	@Override
	public void notifyCashDrawerOpen(String cashier) {
		
	}

	@Override
	public void notifyCashIn(String cashier, ICurrencyPayment[] payments) {
		
	}

	@Override
	public void notifyCashOut(String cashier, ICurrencyPayment[] payments) {
		
	}

	@Override
	public void notifyDailyReport(String cashier) {
		
	}

	@Override
	public void notifyReceiptAccepted(String cashier, INumber value, INumber change, int receiptNo, String receiptNumber) {
		// Only marks the receipt; its items remain readable until the next item event clears them.
		receiptFinished = true;
	}

	@Override
	public void notifyReceiptAddProduct(int posNo, String cashier, String barcode, String product, INumber quantity, INumber price,
			INumber newTotal, INumber discount, IVatRate rate, boolean isService) {
		
		addOrUpdateItem(posNo, barcode, product, quantity, price, discount, rate, isService);				
	}

	@Override
	public void notifyReceiptCanceled(String cashier, INumber value) {
		// Cancellation empties the items and the discount at once and also resets the finished
		// flag.
		clearReceipt();
		
	}

	@Override
	public void notifyReceiptChangeProduct(int posNo, String cashier, String product, String code, INumber quantity, INumber price,
			INumber newTotal, INumber discount, IVatRate rate, boolean isService) {
		
		// The code parameter is not stored; the existing item's barcode is kept.
		addOrUpdateItem(posNo, "", product, quantity, price, discount, rate, isService);			
	}

	@Override
	public void notifyReceiptCustomerCard(String cashier, String card) {
		
	}

	@Override
	public void notifyReceiptInvoice(String cashier, int receiptId, String receiptNo, INumber value) {
		
		
	}

	@Override
	public void notifyReceiptPackageReturn(int posNo, String cashier, String barcode, String productName, INumber quantity,
			INumber price, INumber newTotal, INumber discount, IVatRate rate) {
		
		// The quantity is negated so the line value subtracts from the receipt total.
		addOrUpdateItem(posNo, barcode, productName, quantity.negate(), price, discount, rate, true);				
	}

	@Override
	public void notifyReceiptChangePackageReturn(int posNo, String cashier, String product, String code, INumber quantity,
			INumber price, INumber newTotal, INumber discount, IVatRate rate) {
		
		addOrUpdateItem(posNo, "", product, quantity.negate(), price, discount, rate, true);				
		
	}

	@Override
	public void notifyReceiptPercentDiscount(String cashier, INumber percent, INumber newTotal) {
		
	}

	@Override
	public void notifyReceiptRefund(String cashier, int receiptNo, String refund, INumber value) {
		
	}

	@Override
	public void notifyReceiptStornoItem(int posNo, String cashier, String product, String code, INumber quantity, INumber price,
			INumber newTotal) {
		
		removeItem(posNo);		
	}

	@Override
	public void notifyReceiptValueDiscount(String cashier, INumber value, INumber newTotal) {
		
		// Replaces any earlier value discount rather than adding to it; percent discounts are not
		// recorded at all.
		receiptValueDiscount = value;		
	}

	@Override
	public void notifyServiceShiftClose(String cashier) {
		
	}

	@Override
	public void notifyServiceShiftOpen(String cashier) {
		
	}

	@Override
	public void notifyShiftClose(String cashier) {
		
	}

	@Override
	public void notifyShiftOpen(String cashier) {
		
	}

	@Override
	public void notifyShiftReopen(String cashier) {
		
	}

	@Override
	public void notifyShiftSuspended(String cashier) {
		
	}
}
