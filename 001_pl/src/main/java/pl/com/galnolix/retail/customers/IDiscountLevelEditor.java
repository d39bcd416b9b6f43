/*
 * Declares the edit contract for one discount level: a level number and an INumber discount value.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.utilities.numbers.INumber;

public interface IDiscountLevelEditor {
	int getLevelNumber();
	void setLevelNumber(int levelNumber);
	INumber getDiscountValue();
	void setDiscountValue(INumber discountValue);	
	void cancelChanges();
	void acceptChanges() throws ECustomerEditingException;
	boolean isModified();
}
