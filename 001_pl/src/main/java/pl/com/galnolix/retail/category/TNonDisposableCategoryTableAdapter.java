/*
 * Wraps an ICategoryTable and passes every call straight to it, except dispose, which does
 * nothing. Code that calls dispose on this wrapper therefore leaves the wrapped table registered
 * with its buffer and keeps its listener, so the table's owner decides when it is really disposed.
 * Sorting, filtering and change notices all act on the shared wrapped table, so other holders of
 * that table see their effects.
 */
package pl.com.galnolix.retail.category;

import pl.com.galnolix.retail.databuffer.IDbIdDataFilter;
import pl.com.galnolix.retail.databuffer.ITableColumnFilter;
import pl.com.galnolix.retail.databuffer.ITableDataChangeListener;
import pl.com.galnolix.udr.UdrIdentifier;

class TNonDisposableCategoryTableAdapter implements ICategoryTable {

	private ICategoryTable locTab = null;
	
	public TNonDisposableCategoryTableAdapter(ICategoryTable aTab) {
		
		locTab = aTab;
		
	}
	
	/**
	 * Deliberately empty: the wrapped table stays attached until its owner calls dispose on it
	 * directly.
	 */
	@Override
	public void dispose() {}


	@Override
	public int getCount() {
		return locTab.getCount();
	}


	@Override
	public UdrIdentifier getIdAt(int index)
			throws CategoryInvalidParameterException {
		return locTab.getIdAt(index);
	}


	@Override
	public int getIndexById(UdrIdentifier id)
			throws CategoryPropertyNotFoundException {
		return locTab.getIndexById(id);
	}


	@Override
	public String getNameAt(int index) throws CategoryInvalidParameterException {
		return locTab.getNameAt(index);
	}


	@Override
	public int getValuesCountAt(int index)
			throws CategoryInvalidParameterException {
		return locTab.getValuesCountAt(index);
	}


	@Override
	public boolean isObjectReadOnly(int index) {
		return locTab.isObjectReadOnly(index);
	}


	@Override
	public void clearDbIdFilter() {
		locTab.clearDbIdFilter();
	}


	@Override
	public void excludeIds(IDbIdDataFilter.IDbIdFilterContainer idDataFilter) {
		locTab.excludeIds(idDataFilter);
	}


	@Override
	public void notifyChange(long[] itemNums) {
		// Change notices go to the wrapped table, which updates its view for every holder of it.
		locTab.notifyChange(itemNums);
	}


	@Override
	public void clearAllColumnFilters() {
		locTab.clearAllColumnFilters();
	}


	@Override
	public void clearFiltersForColumn(String columnName) {
		locTab.clearFiltersForColumn(columnName);
	}


	@Override
	public boolean isColumnFilterAllowed(String columnName) {
		return locTab.isColumnFilterAllowed(columnName);
	}


	@Override
	public boolean isColumnSearchable(String columnName) {
		return locTab.isColumnSearchable(columnName);
	}


	@Override
	public boolean isColumnSortable(String columnName) {
		return locTab.isColumnSortable(columnName);
	}


	@Override
	public int searchInColumn(String columnName, String seachText,
			boolean getExactRow) {
		return locTab.searchInColumn(columnName, seachText, getExactRow);
	}


	@Override
	public void setColumnFilter(String columnName,
			ITableColumnFilter.ColumnFilterConditionType filterType, String filterValue) {
		locTab.setColumnFilter(columnName, filterType, filterValue);
	}


	@Override
	public void sortByColumn(String columnName, boolean Ascending) {
		locTab.sortByColumn(columnName, Ascending);
	}


	@Override
	public void setTableDataChangeListener(ITableDataChangeListener listener) {
		// This replaces the wrapped table's listener, and thus any listener set by its other
		// holders.
		locTab.setTableDataChangeListener(listener);
	}


	@Override
	public String getCurrentSortColumn() {
		return locTab.getCurrentSortColumn();
	}

}
