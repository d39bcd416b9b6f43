/*
 * Read-only data a printer needs to produce a bill-payment receipt: the header kind, the POS and
 * cashier, dates, the product and biller, amounts, transaction numbers, identifiers and the shop
 * header details.
 */
package pl.com.galnolix.prepaid;

import java.util.GregorianCalendar;

import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IBillPrintableData {
	
	/**
	 * Selects whether the receipt confirms an accepted payment or a cancellation.
	 */
	enum HeaderTypes {
		ACCEPT_BILL,
		CANCEL_BILL
	};
	
	public HeaderTypes getHeaderType();
	public int getPOSNumber();
	public String getCashierName();
	
	public GregorianCalendar getDateTimeCurrent();
	public GregorianCalendar getDateInvoicePayment();
	
	public String getProductName();
	public String getProductCode();
	public String getProductBarcode();
	public String getBillerName();
	public String getMarketingNotices();
	
	/**
	 * Amount parts as INumber values. How the total relates to the original amount, interest and
	 * commission is left to the implementation.
	 */
	public INumber getValOriginalAmount();
	public INumber getValTotal();
	public INumber getValInterest();
	public INumber getValCommission();
	public int getTransactionNo();
	public int getTransactionSetNo();
	
	
	public String getTID();
	public String getUID();
	public String getPID();
	public String getHashCode();
	
	/**
	 * Dane sklepu (naglowek)
	 */
	public IShopInfo getShopInfo();
}
