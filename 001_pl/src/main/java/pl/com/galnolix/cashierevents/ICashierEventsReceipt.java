/*
 * Exposes a receipt's item lines, gross total and receipt-wide discount through getters only.
 */
package pl.com.galnolix.cashierevents;

import pl.com.galnolix.utilities.numbers.INumber;

public interface ICashierEventsReceipt {

	ICashierEventsReceiptItem[] getItems();
	
	INumber getTotalBrutto();
	
	INumber getDiscountValuePerReceipt();
}
