/*
 * Wraps one discount level for editing: getters and setters act directly on the wrapped level, and
 * acceptChanges writes that level through the data source, wrapping any ECustomerException in a
 * DISCOUNT_LEVEL_WRITING_ERROR.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.utilities.numbers.INumber;

class TDiscountLevelEditor implements IDiscountLevelEditor {

	private ICustomerListEditor.ICustomerDataSource custMgr = null;
	private ICustomerDiscountLevel discountLevel = null;
	private boolean modified = false;

	TDiscountLevelEditor(ICustomerDiscountLevel discountlevel,
			ICustomerListEditor.ICustomerDataSource custMgr) {
		this.discountLevel = discountlevel;
		this.custMgr = custMgr;
	}

	/**
	 * modified ends true only after a successful write. With no data source nothing is written and
	 * it ends false. A failed write throws before the flag is touched, so the flag keeps its old
	 * value.
	 */
	public void acceptChanges() throws ECustomerEditingException {
		if (custMgr != null) {
			try {
				custMgr.writeDiscountLevel(discountLevel);
			} catch (ECustomerException e) {
				throw new ECustomerEditingException(
						ECustomerEditingException.CustomerEditingExceptionType.DISCOUNT_LEVEL_WRITING_ERROR,
						e);
			}
			modified = true;
		} else
			modified = false;
	}

	/**
	 * Setters have already changed the wrapped level, so this only clears the flag and does not
	 * restore earlier values.
	 */
	public void cancelChanges() {
		modified = false;
	}

	public INumber getDiscountValue() {
		return discountLevel.getDiscountValue();
	}

	public int getLevelNumber() {
		return discountLevel.getLevelNumber();
	}

	public void setDiscountValue(INumber discountvalue) {
		discountLevel.setDiscountValue(discountvalue);

	}

	public void setLevelNumber(int levelnumber) {
		discountLevel.setLevelNumber(levelnumber);

	}

	public boolean isModified() {
		return modified;
	}

}
