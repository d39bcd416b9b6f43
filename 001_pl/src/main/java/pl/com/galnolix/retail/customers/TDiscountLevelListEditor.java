/*
 * Presents the discount levels of a customer data source as an editable list. Rows are positions
 * in the table view taken from the source at construction. Each edit turns a position into a
 * stored id and then asks the source to read, delete or write the level. In the per-row methods
 * the read-only checks run before the bounds check, so a read-only refusal takes precedence over a
 * bad index. dispose detaches the listener from the shared view and then disposes the view.
 */
package pl.com.galnolix.retail.customers;

class TDiscountLevelListEditor implements IDiscountLevelListEditor {

	private ICustomerListEditor.ICustomerDataSource custMgr = null;
	private IDiscountLevelTableView tableModel = null;

	/**
	 * Rejects a null source here, so the other methods can use custMgr without checking it.
	 */
	public TDiscountLevelListEditor(ICustomerListEditor.ICustomerDataSource custMgr)
			throws ECustomerEditingException {
		if (custMgr == null)
			throw new ECustomerEditingException(
					ECustomerEditingException.CustomerEditingExceptionType.CUSTOMER_MANAGER_MUST_BE_SET);
		this.custMgr = custMgr;
		this.tableModel = custMgr.getDiscountLevelTable();

	}

	public IDiscountLevelTableView getListDefinition() {
		return tableModel;
	}

	/**
	 * Positions outside 0..count-1 raise NO_DISCOUNT_LEVEL_IS_SELECTED. This includes -1, which a
	 * list passes when nothing is selected.
	 */
	public int getDiscountLevelNumber(final int index) throws ECustomerEditingException {
		if ((index >= 0) && (index < tableModel.getCount()))
			return tableModel.getLevelAt(index);
		throw new ECustomerEditingException(
				ECustomerEditingException.CustomerEditingExceptionType.NO_DISCOUNT_LEVEL_IS_SELECTED);
	}

	/**
	 * A read-only request skips both read-only checks and only needs a valid index. For example,
	 * with 3 rows, index 3 gives NO_DISCOUNT_LEVEL_IS_SELECTED.
	 */
	public IDiscountLevelEditor getItemEditor(final int index, final boolean readOnly)
			throws ECustomerEditingException {
		IDiscountLevelEditor discountLevelEditor = null;
		ICustomerDiscountLevel discountLevel = null;
		if (!readOnly && isListReadOnly())
			throw new ECustomerEditingException(
					ECustomerEditingException.CustomerEditingExceptionType.DISCOUNT_LEVEL_LIST_IS_READ_ONLY);
		if (!readOnly && isObjectReadOnly(index))
			throw new ECustomerEditingException(
					ECustomerEditingException.CustomerEditingExceptionType.DISCOUNT_LEVEL_IS_READ_ONLY);
		if ((index >= 0) && (index < tableModel.getCount())) {
			try {
				// The level is looked up again by its stored id, so the editor gets the record as
				// the source reads it, not a value cached in the view.
				discountLevel = custMgr.readDiscountLevelById(tableModel
						.getIdAt(index));
				discountLevelEditor = TCustomersFactory.createDiscountLevelEditor(discountLevel, custMgr);
				
			}
			catch(CustomerInvalidParameterException e){
				throw new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.DISCOUNT_LEVEL_EDITOR_CREATION_ERROR);
			}
			catch (ECustomerException e) {
				throw new ECustomerEditingException(
						ECustomerEditingException.CustomerEditingExceptionType.DISCOUNT_LEVEL_EDITOR_CREATION_ERROR);
			}

			return discountLevelEditor;
		} else
			throw new ECustomerEditingException(
					ECustomerEditingException.CustomerEditingExceptionType.NO_DISCOUNT_LEVEL_IS_SELECTED);
	}

	public void deleteItem(int index) throws ECustomerEditingException {
		if (isListReadOnly())
			throw new ECustomerEditingException(
					ECustomerEditingException.CustomerEditingExceptionType.DISCOUNT_LEVEL_IS_READ_ONLY);
		if (isObjectReadOnly(index))
			throw new ECustomerEditingException(
					ECustomerEditingException.CustomerEditingExceptionType.DISCOUNT_LEVEL_IS_READ_ONLY);
		if ((index >= 0) && (index < tableModel.getCount())) {
			try {
				// Any exception from the source, checked or unchecked, is reported as
				// DISCOUNT_LEVEL_DELETION_ERROR.
				custMgr.deleteDiscountLevel(tableModel.getIdAt(index));
			} catch (Exception e) {
				throw new ECustomerEditingException(
						ECustomerEditingException.CustomerEditingExceptionType.DISCOUNT_LEVEL_DELETION_ERROR);
			}
		} else
			throw new ECustomerEditingException(
					ECustomerEditingException.CustomerEditingExceptionType.NO_DISCOUNT_LEVEL_IS_SELECTED);

	}

	/**
	 * No index or per-object check applies here, only the list-wide read-only flag. The fresh
	 * level reaches the source through the returned editor's acceptChanges.
	 */
	public IDiscountLevelEditor createNewItemEditor()
			throws ECustomerEditingException {
		if (isListReadOnly())
			throw new ECustomerEditingException(
					ECustomerEditingException.CustomerEditingExceptionType.DISCOUNT_LEVEL_LIST_IS_READ_ONLY);
		return TCustomersFactory.createDiscountLevelEditor(
				TCustomersFactory.createDiscountLevel(), custMgr);
	}

	public void dispose() {
		// The listener is cleared before disposal, so the view stops scheduling update callbacks
		// for the UI.
		tableModel.removeTableModelChangeListener();
		tableModel.dispose();

	}

	public boolean isListReadOnly() {
		return custMgr.isDiscountLevelListReadOnly();
	}

	public boolean isObjectReadOnly(int index) {
		return tableModel.isObjectReadOnly(index);
	}

}
