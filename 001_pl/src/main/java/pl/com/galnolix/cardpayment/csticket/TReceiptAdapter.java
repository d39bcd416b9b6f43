/*
 * Adapts a sale transaction into the receipt form that the database wrapper reads. The constructor
 * takes one snapshot: it copies each non-storno line into a private item object and computes the
 * gross total, including packages, and the receipt-level discount. It stores all of this in final
 * fields that the getters return as they are. A null sale gives an empty receipt with zero totals.
 */
package pl.com.galnolix.cardpayment.csticket;

import java.util.ArrayList;

import pl.com.galnolix.cashierevents.ICashierEventsReceipt;
import pl.com.galnolix.cashierevents.ICashierEventsReceiptItem;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.product.IProduct;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TReceiptAdapter implements ICashierEventsReceipt {
	
	/**
	 * Built once in the constructor; it follows the order of the sale lines, with storno lines and
	 * unreadable lines left out.
	 */
	private final TCashierEventsReceiptItem[]	tItems;
	private final ISaleTransactionInfo			trInfo;
	private final INumber						totalBrutto;
	private final INumber						totalDiscountValue;

	/**
	 * Pozycja paragonu
	 */
	private class TCashierEventsReceiptItem implements ICashierEventsReceiptItem {
		/**
		 * These defaults apply only until the constructor fills the item; it sets all eight fields
		 * for each item it keeps.
		 */
		private int posId = 0;
		private String barcode = "";
		private String name = "";
		private INumber quantity = TNumbersFactory.ZERO;
		private INumber price = TNumbersFactory.ZERO;
		private INumber discountValue = TNumbersFactory.ZERO;
		private IVatRate vatRate  = null;
		private boolean isPackage = false;
		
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
		public boolean isPackage() {
			return isPackage;
		}

		@Override
		public INumber getDiscountValue() {
			return discountValue;
		}

		@Override
		public INumber getValue() {
			// The line value is quantity times price rounded to two places, minus the line
			// discount; e.g. 3 × 2.99 = 8.97, less 0.50, gives 8.47.
			return  quantity.multiply(price).round(2).subtract(discountValue);
		}

		@Override
		public String toString() {
			return String.format("posId: %d\n   barcode: %s\n   name: %s\n   quantity: %s\n   price: %s\n   discountValue: %s\n   vatRate: %s\n   isPackage: %s\n",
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
	
	/** 
	 *	Konstruktor głównego adaptera paragonu
	 *
	 * @param trInfo informacje o transakcji sprzedaży
	 */
	TReceiptAdapter(ISaleTransactionInfo trInfo) {
		if (trInfo == null) {
			tItems = new TCashierEventsReceiptItem[0];
			this.trInfo = null;
			totalBrutto = TNumbersFactory.ZERO;
			totalDiscountValue = TNumbersFactory.ZERO;
		} else {
			ArrayList<TCashierEventsReceiptItem> items = new ArrayList<TCashierEventsReceiptItem>();
			
			for (int i = 0; i < trInfo.getItemsCount(); ++i) {
				try {
					// skip 'storno' records
					if (trInfo.isItemStorno(i)) 
						continue;
					
					TCashierEventsReceiptItem item = new TCashierEventsReceiptItem();
					item.barcode = trInfo.getItemProductDefaultBarcode(i);
					// The line discount is the base value minus the actual value, e.g. a base of
					// 10.00 and a value of 8.50 give 1.50.
					item.discountValue = trInfo.getItemBaseValue(i).subtract(trInfo.getItemValue(i));
					item.isPackage = trInfo.getItemProductType(i) == IProduct.ProductType.PACKAGE;
					item.name = trInfo.getItemProductName(i);
					// posId is parsed from the register number of the whole transaction rather
					// than from the line index, with 0 passed as the fallback, so every item gets
					// the same value.
					item.posId = TTools.parseInt(trInfo.getEcrNumber(), 0);
					item.price = trInfo.getItemBasePrice(i);
					item.quantity = trInfo.getItemQuantity(i);
					item.vatRate = trInfo.getItemProductVatRate(i);
					
					items.add(item);
				} catch (ELoyaltyException e) {
					e.printStackTrace();
					continue;
				}
			}
			// The remaining items are copied into an array sized exactly to the list.
			tItems = (TCashierEventsReceiptItem[]) (TCashierEventsReceiptItem[])items.toArray(new TCashierEventsReceiptItem[items.size()]);
			this.trInfo = trInfo;
			// The gross total adds the packages value to the transaction value, e.g. 40.00 plus
			// 0.60 gives 40.60.
			totalBrutto = this.trInfo.getTransactionValue().add(this.trInfo.getTransactionPackagesValue());
			totalDiscountValue = this.trInfo.getValueDiscount();
		}
	}

	/**
	 * @return wewnętrzna tablica pozycji paragonu
	 */
	@Override
	public ICashierEventsReceiptItem[] getItems() {
		return tItems;
	}

	@Override
	public INumber getTotalBrutto() {
		return totalBrutto;
	}
	
	@Override
	public INumber getDiscountValuePerReceipt() {
		return totalDiscountValue;
	}
}
