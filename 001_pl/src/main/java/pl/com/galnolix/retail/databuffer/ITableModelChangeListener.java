/*
 * Counterpart of the name-based table listener that identifies columns by index, for filter, sort
 * and data update notifications.
 */
package pl.com.galnolix.retail.databuffer;

public interface ITableModelChangeListener {
	
    public enum TableModelColumnSortType
    {
    	ASC,DESC;
    }
	
	public void setFilter(int colIndex);
	public void clearFilter(int colIndex);
	public void clearAllFilters();
	
	public void updateData();
	public void setSort(int colIndex, TableModelColumnSortType sortType);
}
