/*
 * Contract for receiving cashier events: the shift lifecycle, the cash drawer and daily report,
 * receipt lines with their changes, package returns and stornos, receipt discounts, the customer
 * card, acceptance or cancellation, cash movements, and refund and invoice links.
 * ACashierEventListener renders every event as text, and its serial and TCP/IP subclasses supply
 * the transport and dispose.
 */
package pl.com.galnolix.cashierevents;

import pl.com.galnolix.retail.document.sale.shared.ICurrencyPayment;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Interfejs obiorcy zdarzeń kasjerskich
 * 
 */
public interface ICashierEventListener {

	void notifyShiftOpen(String cashierId);
	
	void notifyShiftClose(String cashierId);
	
	void notifyShiftSuspended(String cashierId);
	
	void notifyShiftReopen(String cashierId);
	
	void notifyServiceShiftOpen(String cashierId);
	
	void notifyServiceShiftClose(String cashierId);
	
	void notifyCashDrawerOpen(String cashierId);
	
	void notifyDailyReport(String cashierId);
	
	/**
	 * Item events put barcode before productName. The text renderer shows quantity and price and
	 * ignores discountValue, value, vatRate and canDiscount.
	 */
	void notifyReceiptAddProduct(int posId, String cashierId, String barcode, String productName,
			INumber quantity, INumber price, INumber discountValue, INumber value, IVatRate vatRate, boolean canDiscount);
	
	void notifyReceiptChangeProduct(int posId, String cashierId, String barcode, String productName,
			INumber quantity, INumber price, INumber discountValue, INumber value, IVatRate vatRate, boolean canDiscount);
	
	void notifyReceiptPackageReturn(int posId, String cashierId, String barcode, String productName, 
			INumber quantity, INumber price, INumber discountValue, INumber value, IVatRate vatRate);
	
	void notifyReceiptChangePackageReturn(int posId, String cashierId, String barcode, String productName, 
			INumber quantity, INumber price, INumber discountValue, INumber value, IVatRate vatRate);
	
	/**
	 * Storno carries no discount or VAT rate, only quantity, price and value.
	 */
	void notifyReceiptStornoItem(int posId, String cashierId, String barcode, String productName, 
			INumber quantity, INumber price, INumber value);
	
	void notifyReceiptPercentDiscount(String cashierId, INumber discountPercent, INumber discountValue);

	void notifyReceiptValueDiscount(String cashierId, INumber discountValue, INumber discountPercent);
	
	void notifyReceiptCustomerCard(String cashierId, String customerCardNumber);
	
	/**
	 * The text renderer uses only amountToPay and amountOfChange from this event.
	 */
	void notifyReceiptAccepted(String cashierId, INumber amountToPay, INumber amountOfChange, 
		int paymentType, String paymentCode);
	
	void notifyReceiptCanceled(String cashierId, INumber amountToPay);
	
	void notifyCashIn(String cashierId, ICurrencyPayment[] payments);
	
	void notifyCashOut(String cashierId, ICurrencyPayment[] payments);
	
	void notifyReceiptRefund(String cashierId, int invoiceNr, String invoiceNumber, INumber invoiceNettoValue);
	
	void notifyReceiptInvoice(String cashierId, int invoiceNr, String invoiceNumber, INumber invoiceNettoValue);

	/**
	 * The shown implementations release their serial port or socket and their message thread here.
	 */
	void dispose();
}
