/*
 * A position in a prepaid session, carrying a type, a barcode, a value and a transaction id. The
 * nested sub-interfaces add fields specific to bills or to prepaid top-ups.
 */
package pl.com.galnolix.prepaid;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IPrepaidItem {

	enum EPrepaidItemType {
		sp_Prepaid,
		sp_Bill
	}
	
	public EPrepaidItemType getType();
	public String getBarcode();
	public INumber getValue();
	public int getTransactionId();

	/**
	 * A bill payment adds interest, commission, reason and issuer to the common fields.
	 */
	public interface IPrepaidItemBill extends IPrepaidItem {
		public INumber getInterest();
		public INumber getCommission();
		public String getReason();
		public String getIssuer();
	}
	
	/**
	 * A prepaid top-up adds the product id, the product name and the payment method chosen in the
	 * session.
	 */
	public interface IPrepaidItemPrepaid extends IPrepaidItem {
		public UdrIdentifier getId();
		public String getProductName();
		public IPrepaidSession.EPrepaidSessionPayment getPayment();
	}
}
