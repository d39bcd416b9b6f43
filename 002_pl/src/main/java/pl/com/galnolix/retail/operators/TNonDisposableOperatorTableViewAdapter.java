/*
 * Wraps an IOperatorTableView and forwards every call to it except dispose, which does nothing. A
 * holder of the adapter can therefore call dispose freely without releasing the wrapped table's
 * resources or listeners, and the wrapped table must be disposed by whoever created it. Every
 * other method, from row getters to filtering, sorting, searching and listener registration,
 * passes its arguments and results through unchanged, exceptions included.
 */
package pl.com.galnolix.retail.operators;

import pl.com.galnolix.retail.databuffer.IDbIdDataFilter;
import pl.com.galnolix.retail.databuffer.ITableColumnFilter;
import pl.com.galnolix.retail.databuffer.ITableDataChangeListener;
import pl.com.galnolix.udr.UdrIdentifier;

class TNonDisposableOperatorTableViewAdapter implements IOperatorTableView
{

	/**
	 * Does nothing, so the wrapped table keeps its listeners and resources; calling it any number
	 * of times has no effect.
	 */
	@Override
	public void dispose()
	{		
	}

	/**
	 * Wrapped table, set once by the constructor; if null, every forwarding method throws
	 * NullPointerException.
	 */
	private IOperatorTableView locTable=null;
	
	
	@Override
	public IPrivilegeController.AccessRole getAccessRoleAt(int rowIndex) throws OperatorInvalidParameterException
	{
		return locTable.getAccessRoleAt(rowIndex);
	}

	@Override
	public int getCount()
	{
		return locTable.getCount();
	}

	@Override
	public String getDescriptionAt(int rowIndex) throws OperatorInvalidParameterException
	{
		return locTable.getDescriptionAt(rowIndex);
	}

	@Override
	public String getFamilyNameAt(int rowIndex) throws OperatorInvalidParameterException
	{
		return locTable.getFamilyNameAt(rowIndex);
	}

	@Override
	public String getFirstNameAt(int rowIndex) throws OperatorInvalidParameterException
	{
		return locTable.getFirstNameAt(rowIndex);
	}

	@Override
	public UdrIdentifier getIdAt(int getIdAt) throws OperatorInvalidParameterException
	{
		return locTable.getIdAt(getIdAt);
	}

	@Override
	public int getIndexById(UdrIdentifier id) throws OperatorInvalidParameterException
	{		
		return locTable.getIndexById(id);
	}

	@Override
	public String getNameAt(int rowIndex) throws OperatorInvalidParameterException
	{
		return locTable.getNameAt(rowIndex);
	}

	@Override
	public boolean isCarDriver(int rowIndex) throws OperatorInvalidParameterException
	{
		return locTable.isCarDriver(rowIndex);
	}

	@Override
	public boolean isObjectReadOnly(int rowIndex)
	{		
		return locTable.isObjectReadOnly(rowIndex);
	}

	/**
	 * Registers the listener on the wrapped table itself, which dispose of this adapter does not
	 * touch.
	 */
	@Override
	public void setTableDataChangeListener(ITableDataChangeListener listener)
	{
		locTable.setTableDataChangeListener(listener);
	}

	
	@Override
	public void clearDbIdFilter()
	{
		locTable.clearDbIdFilter();
	}

	@Override
	public void excludeIds(IDbIdDataFilter.IDbIdFilterContainer idExcludedContainer)
	{
		locTable.excludeIds(idExcludedContainer);
	}

	/**
	 * Passes the changed ids straight to the wrapped table, which keeps receiving change notices
	 * after this adapter is disposed.
	 */
	@Override
	public void notifyChange(long[] idChange)
	{
		locTable.notifyChange(idChange);
	}

	@Override
	public void clearAllColumnFilters()
	{
		locTable.clearAllColumnFilters();
	}

	@Override
	public void clearFiltersForColumn(String columnName)
	{
		locTable.clearFiltersForColumn(columnName);
	}

	@Override
	public boolean isColumnFilterAllowed(String columnName)
	{
		return locTable.isColumnFilterAllowed(columnName);
	}

	@Override
	public boolean isColumnSearchable(String columnName)
	{
		return locTable.isColumnSearchable(columnName);
	}

	@Override
	public boolean isColumnSortable(String columnName)
	{
		return locTable.isColumnSortable(columnName);
	}

	@Override
	public int searchInColumn(String columnName, String text, boolean forward)
	{
		return locTable.searchInColumn(columnName, text, forward);
	}

	@Override
	public void setColumnFilter(String columnName, ITableColumnFilter.ColumnFilterConditionType filterType, String filterStr)
	{
		locTable.setColumnFilter(columnName, filterType, filterStr);
	}

	@Override
	public void sortByColumn(String columnName, boolean asc)
	{
		locTable.sortByColumn(columnName, asc);
	}

	@Override
	public String getCurrentSortColumn()
	{
		return locTable.getCurrentSortColumn();
	}
	
	/**
	 * Package-private, so only code in this package can wrap a table; the reference is stored as
	 * given.
	 */
	TNonDisposableOperatorTableViewAdapter(IOperatorTableView table)
	{
		this.locTable=table;
	}


}
