/*
 * Read-only data a printer needs to produce a prepaid or code receipt. It covers the header kind,
 * identifiers, product and payment, cashier and POS, issue and expiry times, the code and its
 * reference numbers, instructions, the shop header and an optional logo image.
 */
package pl.com.galnolix.prepaid;

import java.awt.Image;
import java.util.GregorianCalendar;

import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IPrepaidPrintableData {
	
	/**
	 * Accept and cancel variants for the two receipt families, so one printing routine can pick
	 * the header text.
	 */
	enum HeaderTypes {
		ACCEPT_TELEKOD,
		ACCEPT_PREPAID,
		CANCEL_TELEKOD,
		CANCEL_PREPAID
	};
	
	public HeaderTypes getHeaderType();
	
	public String getTID();
	public String getUID();
	public String getPID();

	public String getProductName();
	public String getPaymentName();
	public INumber getValue();
	
	public String getCashierName();
	public int getPOSNumber();
	
	public GregorianCalendar getDateTimeCurrent();
	public GregorianCalendar getDateTimeExpiration();

	public String getCode();
	public String getPacketNo();
	public String getTransactionNo();
	public String getSerialNo();
	public String getPhoneNo();
	public String getInstructions();
	
	public String getHashCode();
	public IShopInfo getShopInfo();
	
	/**
	 * @return - logo sklepu
	 */
	public Image getLogo();
}
