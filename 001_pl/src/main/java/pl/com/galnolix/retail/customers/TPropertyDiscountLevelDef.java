/*
 * Binds a customer's discount level to a choice list built from a discount-level list editor. A
 * list position is turned into a level number, and a level number back into a position, by
 * scanning the editor's rows. A failed read of the customer's level counts as no value. dispose is
 * passed on to the list editor.
 */
package pl.com.galnolix.retail.customers;

class TPropertyDiscountLevelDef implements IPropertyDiscountLevelDef {

	private IDiscountLevelListEditor discountLevelListEditor = null;
	private ICustomer customer = null;

	@Override
	public void dispose() {
		discountLevelListEditor.dispose();

	}

	public TPropertyDiscountLevelDef(IDiscountLevelListEditor discountLevelListEditor, ICustomer customer){
		this.customer = customer;
		this.discountLevelListEditor = discountLevelListEditor;
	}

	/**
	 * A failed read reports level 0.
	 */
	@Override
	public int getDiscountLevel() {
		try {
			return customer.getDiscountLevel();
		} catch (ECustomerException e) {
			return 0;
		}
	}

	@Override
	public IDiscountLevelListEditor getDiscountLevelListEditor() {
		return discountLevelListEditor;
	}

	/**
	 * Returns the first position whose level matches the customer's. No match and any read failure
	 * both give 0, the first row.
	 */
	@Override
	public int getValueAsListIndex() {
		for(int i = 0; i < discountLevelListEditor.getListDefinition().getCount(); i++){
			try {
				if(customer.getDiscountLevel()==discountLevelListEditor.getDiscountLevelNumber(i))
					return i;
			} catch (ECustomerException e) {
				return 0;
			} catch (ECustomerEditingException e) {
				return 0;
			}
		}
		return 0;
	}

	@Override
	public boolean isNullValue() {
		try {
			customer.getDiscountLevel();
			return false;
		} catch (ECustomerException e) {
			return true;
		}
	}

	@Override
	public boolean isNullValueAllowed() {
		return false;
	}

	@Override
	public void setNullValue() throws ECustomerEditingException {

	}

	/**
	 * Positions outside the list are ignored without an error.
	 */
	@Override
	public void setValueAsListIndex(int index) throws ECustomerEditingException {
		if ((index>=0 ) && (index < discountLevelListEditor.getListDefinition().getCount())){
				customer.setDiscountLevel(discountLevelListEditor.getDiscountLevelNumber(index));
		}
	}

	/**
	 * Sets the level only if some row carries it. For example, rows with levels 1, 2 and 5 accept
	 * 5 but leave the customer unchanged for 3. A failure reading one row is printed, and the scan
	 * continues with the next row.
	 */
	@Override
	public void setValue(int discountLevel) {
		for(int i = 0; i < discountLevelListEditor.getListDefinition().getCount(); i++){
			try {
				if(discountLevelListEditor.getDiscountLevelNumber(i) == discountLevel){
					customer.setDiscountLevel(discountLevel);
					return ;
				}
			} catch (ECustomerEditingException e) {
				e.printStackTrace();
			}
		}
	}

}
