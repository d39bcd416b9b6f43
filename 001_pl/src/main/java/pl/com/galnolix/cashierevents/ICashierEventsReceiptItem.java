/*
 * Getter-only view of one receipt line, with the per-item data of notifyReceiptAddProduct except
 * canDiscount, plus a package flag.
 */
package pl.com.galnolix.cashierevents;

import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.utilities.numbers.INumber;

public interface ICashierEventsReceiptItem {

	int getPosId();
	
	String getBarcode();
	
	String getName();
	
	INumber getPrice();
	
	INumber getQuantity();
	
	INumber getDiscountValue();
	
	IVatRate getVatRate();
	
	INumber getValue();

	boolean isPackage();
}
