/*
 * Passes every ICustomerTableView call through unchanged to the wrapped view, except dispose,
 * which does nothing. A consumer that disposes whatever view it is handed can be given this
 * wrapper, and the wrapped view stays usable for its other holders. Filtering, sorting, searching
 * and listener calls all reach the same wrapped object. Changes made through the wrapper are
 * therefore visible to anyone else using that view.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.retail.databuffer.IDbIdDataFilter;
import pl.com.galnolix.retail.databuffer.ITableColumnFilter;
import pl.com.galnolix.retail.databuffer.ITableDataChangeListener;
import pl.com.galnolix.udr.UdrIdentifier;

class TNonDisposableCustomerTableAdapter implements ICustomerTableView {

	
	/**
	 * Not null-checked; a null here surfaces as a NullPointerException on the first forwarded
	 * call.
	 */
	private ICustomerTableView table = null;
	
	TNonDisposableCustomerTableAdapter(ICustomerTableView table){
		this.table = table;
	}
	
	/**
	 * Filter state is kept by the wrapped view, so a filter set here affects every holder of that
	 * view.
	 */
	public void Filtr(boolean userNoFilter, String columnName,
			ITableColumnFilter.ColumnFilterConditionType conditionType, String valueFilter) {
		table.Filtr(userNoFilter, columnName, conditionType, valueFilter);

	}

	/**
	 * The wrapped view is left undisposed, so its own dispose has to be called through another
	 * reference.
	 */
	public void dispose() {
	}

	public int getCount() {
		return table.getCount();
	}

	/**
	 * This getter and the index-based getters below rely entirely on the wrapped view for index
	 * handling and for raising CustomerInvalidParameterException.
	 */
	public String getCustomerBankAccount(int index)
			throws CustomerInvalidParameterException {
		return table.getCustomerBankAccount(index);
	}

	public String getCustomerBankName(int index)
			throws CustomerInvalidParameterException {
		return table.getCustomerBankName(index);
	}

	public String getCustomerCity(int index)
			throws CustomerInvalidParameterException {
		return table.getCustomerCity(index);
	}

	public UdrIdentifier getCustomerId(int index)
			throws CustomerInvalidParameterException {
		return table.getCustomerId(index);
	}

	public String getCustomerNIP(int index)
			throws CustomerInvalidParameterException {
		return table.getCustomerNIP(index);
	}

	public String getCustomerName(int index)
			throws CustomerInvalidParameterException {
		return table.getCustomerName(index);
	}

	public String getCustomerPhone(int index)
			throws CustomerInvalidParameterException {
		return table.getCustomerPhone(index);
	}

	public String getCustomerStreet(int index)
			throws CustomerInvalidParameterException {
		return table.getCustomerStreet(index);
	}

	public String getCustomerZipCode(int index)
			throws CustomerInvalidParameterException {
		return table.getCustomerZipCode(index);
	}

	/**
	 * Any exception for an unknown id comes from the wrapped view unchanged.
	 */
	public int getIndexById(UdrIdentifier customerId)
			throws CustomerInvalidParameterException {
		return table.getIndexById(customerId);
	}

	public ITableDataChangeListener getTableChangeListener() {
		return table.getTableChangeListener();
	}

	public boolean isObjectReadOnly(int index) {
		return table.isObjectReadOnly(index);
	}

	/**
	 * Listener registration and removal act on the wrapped view itself, not on a listener slot of
	 * this wrapper.
	 */
	public void removeTableDataChangeListener() {
		table.removeTableDataChangeListener();
	}

	public void setTableDataChangeListener(ITableDataChangeListener listener) {
		table.setTableDataChangeListener(listener);
	}

	public void clearDbIdFilter() {
		table.clearDbIdFilter();
	}

	/**
	 * The container is passed on as given; the wrapped view applies the exclusion.
	 */
	public void excludeIds(IDbIdDataFilter.IDbIdFilterContainer container) {
		table.excludeIds(container);
	}

	/**
	 * Forwarded, so the wrapped view handles a buffer change exactly as if it had been notified
	 * directly.
	 */
	public void notifyChange(long[] changedRecords) {
		table.notifyChange(changedRecords);
	}

	public void clearAllColumnFilters() {
		table.clearAllColumnFilters();
	}

	public void clearFiltersForColumn(String columnName) {
		table.clearFiltersForColumn(columnName);
	}

	public boolean isColumnFilterAllowed(String columnName) {
		return table.isColumnFilterAllowed(columnName);
	}

	public boolean isColumnSearchable(String columnName) {
		return table.isColumnSearchable(columnName);
	}

	public boolean isColumnSortable(String columnName) {
		return table.isColumnSortable(columnName);
	}

	/**
	 * The returned position comes straight from the wrapped view and refers to its current order.
	 */
	public int searchInColumn(String columnName, String pattern,
			boolean searchFromBeginning) {
		return table.searchInColumn(columnName, pattern, searchFromBeginning);
	}

	public void setColumnFilter(String columnName,
			ITableColumnFilter.ColumnFilterConditionType conditionType, String valueFilter) {
		table.setColumnFilter(columnName, conditionType, valueFilter);
	}

	/**
	 * The new order applies to the wrapped view and therefore to all its holders.
	 */
	public void sortByColumn(String columnName, boolean ascending) {
		table.sortByColumn(columnName, ascending);
	}

	public String getCurrentSortColumn() {
		return table.getCurrentSortColumn();
	}

	/**
	 * The six flags are passed on in the same order.
	 */
	public void filtrByCustomerType(boolean SringleCustomer, boolean MainBranch,
			boolean Branch, boolean Supplier, boolean Employee, boolean Manager) {
		table.filtrByCustomerType(SringleCustomer, MainBranch, Branch, Supplier, Employee, Manager);
	}

	public String getCustomerCode(int index)
			throws CustomerInvalidParameterException {
		return table.getCustomerCode(index);
	}

	public String getCustomerAbbrevName(int index)
			throws CustomerInvalidParameterException {
		return table.getCustomerAbbrevName(index);
	}

	public String getCustomerNIPWithoutDash(int index)
			throws CustomerInvalidParameterException {
		return table.getCustomerNIPWithoutDash(index);
	}

	public UdrIdentifier getCustomerCardId(int index)
			throws CustomerInvalidParameterException {
		return table.getCustomerCardId(index);
	}

	public int getCustomerCardCount(int index)
			throws CustomerInvalidParameterException {
		return table.getCustomerCardCount(index);
	}

	public int getFiltersCount() {
		return table.getFiltersCount();
	}

}
