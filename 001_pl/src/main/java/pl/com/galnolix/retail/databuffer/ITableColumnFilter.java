/*
 * Column-name based contract for sorting, searching and filtering tabular data. Filters are set
 * per column with one of the enum's condition types and a string value. They can be cleared for
 * one column or for all columns at once.
 */
package pl.com.galnolix.retail.databuffer;

public interface ITableColumnFilter {
	
    public enum ColumnFilterConditionType {
	EQ,
	NOTEQ,
	GT,
	LT,
	GTE,
	LTE,
	CONTAINS
    }
	
	
	public boolean isColumnSortable(String columnName);
	public void	sortByColumn(String columnName, boolean descending);
	public String getCurrentSortColumn();

	public boolean isColumnSearchable(String columnName);
	public int searchInColumn(String columnName, String searchString, boolean descend); 
	public boolean isColumnFilterAllowed(String columnName);
	public void setColumnFilter(String columnName, ColumnFilterConditionType condType, String condValue);
	public void clearFiltersForColumn(String columnName);
	public void clearAllColumnFilters();
}
