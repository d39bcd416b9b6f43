/*
 * Listener told about filter, sort and data updates. It names columns by string and gives sort
 * direction through the nested enum.
 */
package pl.com.galnolix.retail.databuffer;

public interface ITableDataChangeListener 
{
    public enum ColumnSortType
    {
    	ASC,
    	DESC;
    }
    
	public void setFilter(String colName);
	public void clearFilter(String colName);
	public void clearAllFilters();
	
	public void updateData();
    public void setSort(String columnName, ColumnSortType sortType);
}
