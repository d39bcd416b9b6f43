/*
 * Swing table model that shows the rows of a customer table view through a configurable list of
 * column definitions. Each column position is looked up in the column map to get its column code.
 * Sorting, searching, filtering and cell reads are then delegated to the view by that code. Change
 * events from the view arrive as codes and are turned back into positions through colName2ColNo.
 * The map starts with only the Name column.
 */
package pl.com.galnolix.retail.customers;

import javax.swing.table.AbstractTableModel;

import pl.com.galnolix.retail.databuffer.ITableColumnFilter;
import pl.com.galnolix.retail.databuffer.ITableDataChangeListener;
import pl.com.galnolix.retail.databuffer.ITableModelChangeListener;
import pl.com.galnolix.retail.databuffer.ITableModelColumnDef;
import pl.com.galnolix.retail.databuffer.TDataBufferFactory;
import pl.com.galnolix.udr.UdrIdentifier;

public class TCustomerViewTableModel extends AbstractTableModel {

    /**
     * Position i of the table shows the column whose code is ColumnsMap[i].getColumnName(). Every
     * column-number argument below indexes this array, so it must be within its length.
     */
    private ITableModelColumnDef[] ColumnsMap=null;
	private static final long serialVersionUID = 1L;
    private ICustomerTableView locCustomerTab=null;

	TCustomerViewTableModel(ICustomerTableView customerTab){
		locCustomerTab=customerTab;
		ColumnsMap=new ITableModelColumnDef[1];
		ColumnsMap[0]=TDataBufferFactory.createColumnDef("Name","Nazwa");
	}
	
	public String[] getAvailableColumns(){
		// Each code listed here has a matching branch in getValueAt. A code added here without a
		// branch shows as empty cells.
		return new String[]{"Name",
							"City",
							"Street",
							"BankName",
							"BankAccount",
							"NIP",
							"PhoneNumber",
							"ZipCode",
							"CustomerCode",
							"AbbrevName"};
		}
	
	public ITableModelColumnDef[] getColumnsMap(){
		return ColumnsMap;
	}
	
	public void setColumnsMap(ITableModelColumnDef[] value){
		// Rebuilds every definition from its name and title through the factory instead of keeping
		// the caller's objects. The new array then replaces the map as a whole.
		ITableModelColumnDef[] columnMap=new ITableModelColumnDef[value.length];
		
		for(int i=0;i<value.length;i++){
			columnMap[i]=TDataBufferFactory.createColumnDef(value[i].getColumnName(), value[i].getColumnTitle());
		}
		
		ColumnsMap=columnMap;
	}
	
	
	public String getCurrentSortedColumnCode(){
		return locCustomerTab.getCurrentSortColumn();
	}
	
	public int getCurrentSortedColumnNo(){
		// With map [Name, City] and the view sorted by City, this gives 1. A sort code that is not
		// in the map gives 0.
		return colName2ColNo(locCustomerTab.getCurrentSortColumn());
	}
	
	public void sortByColumn(int columnNo, boolean reverseOrder){
		// Converts the visible column number to its code before delegating, so the view sorts by
		// code whatever the column order.
		locCustomerTab.sortByColumn(ColumnsMap[columnNo].getColumnName(), reverseOrder);
    }
    
    public int searchInColumn(int columnNo, String value, boolean isCaseSensitive){
    	return locCustomerTab.searchInColumn(ColumnsMap[columnNo].getColumnName(), value, isCaseSensitive);
    }
    
    public boolean isColumnFilterAllowed(int columnNo){
    	return true;
    }
    
    public boolean isColumnSortable(int columnNo){
    	return true;
    }
    
    public void setColumnFilter(int columnNo, ITableColumnFilter.ColumnFilterConditionType filterType, String value){
    	locCustomerTab.setColumnFilter(ColumnsMap[columnNo].getColumnName(), filterType, value);
    }
    
    public void setColumnFilter(String columnName, ITableColumnFilter.ColumnFilterConditionType filterType, String value){
    	locCustomerTab.setColumnFilter(columnName, filterType, value);
    }
    
    public void clearFiltersForColumn(int columnNo){
    	locCustomerTab.clearFiltersForColumn(ColumnsMap[columnNo].getColumnName());
    }
    
    
    public void clearAllColumnFilters(){
    	locCustomerTab.clearAllColumnFilters();
    }
	
	@Override
	public int getRowCount(){
		return locCustomerTab.getCount();
	}

	@Override
	public int getColumnCount(){
		return ColumnsMap.length;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex){
		String result="";
		try{
			// Codes match case-insensitively. A code with no branch leaves the cell as an empty
			// string, and the two caught exceptions also yield an empty string.
			if(ColumnsMap[columnIndex].getColumnName().equalsIgnoreCase("Name")){
				result=locCustomerTab.getCustomerName(rowIndex);
			}
			else if(ColumnsMap[columnIndex].getColumnName().equalsIgnoreCase("City")){
				result=locCustomerTab.getCustomerCity(rowIndex);
			}
			else if(ColumnsMap[columnIndex].getColumnName().equalsIgnoreCase("Street")){
				result=locCustomerTab.getCustomerStreet(rowIndex);
			}
			else if(ColumnsMap[columnIndex].getColumnName().equalsIgnoreCase("BankName")){
				result=locCustomerTab.getCustomerBankName(rowIndex);
			}
			else if(ColumnsMap[columnIndex].getColumnName().equalsIgnoreCase("BankAccount")){
				result=locCustomerTab.getCustomerBankAccount(rowIndex);
			}
			else if(ColumnsMap[columnIndex].getColumnName().equalsIgnoreCase("NIP")){
				result=locCustomerTab.getCustomerNIP(rowIndex);
			}
			else if(ColumnsMap[columnIndex].getColumnName().equalsIgnoreCase("PhoneNumber")){
				result=locCustomerTab.getCustomerPhone(rowIndex);
			}
			else if(ColumnsMap[columnIndex].getColumnName().equalsIgnoreCase("CustomerCode")){
				result=locCustomerTab.getCustomerCode(rowIndex);
			}
			else if(ColumnsMap[columnIndex].getColumnName().equalsIgnoreCase("ZipCode")){
				result=locCustomerTab.getCustomerZipCode(rowIndex);
			}
			else if(ColumnsMap[columnIndex].getColumnName().equalsIgnoreCase("AbbrevName")){
				result=locCustomerTab.getCustomerAbbrevName(rowIndex);
			}
		}
		catch(NumberFormatException e){
		} catch (CustomerInvalidParameterException e) {
		}
		
	    return result;
	  }
	
	/**
	 * Identyfikator kontrahenta w wierszu; null, gdy wiersza nie ma.
	 */
	public UdrIdentifier getCustomerId(int rowIndex) {
		try {
			return locCustomerTab.getCustomerId(rowIndex);
		} catch (CustomerInvalidParameterException e) {
			return null;
		}
	}

	@Override
	public String getColumnName(int index)
	{
		return ColumnsMap[index].getColumnTitle();
	}
	
	public void setTableModelChangeListener(final ITableModelChangeListener listener){
		// Registers with the view an adapter that turns each column code into its current position
		// before forwarding to the given listener. removeTableModelChangeListener passes null in
		// its place.
		locCustomerTab.setTableDataChangeListener(new ITableDataChangeListener(){

			@Override
			public void clearAllFilters() {
				listener.clearAllFilters();
			}

			@Override
			public void clearFilter(String columnName) {
				listener.clearFilter(colName2ColNo(columnName));
			}

			@Override
			public void setFilter(String columnName) {
				listener.setFilter(colName2ColNo(columnName));
			}

			@Override
			public void setSort(String columnName,ColumnSortType sortType) {
				// Starts as ASC, so any sort type other than ASC or DESC is forwarded as
				// ascending.
				ITableModelChangeListener.TableModelColumnSortType s=ITableModelChangeListener.TableModelColumnSortType.ASC;
				
				switch(sortType){
				case ASC:
					s=ITableModelChangeListener.TableModelColumnSortType.ASC;
					break;
				case DESC:
					s=ITableModelChangeListener.TableModelColumnSortType.DESC;
					break;
				}
				
				listener.setSort(colName2ColNo(columnName), s);
			}

			@Override
			public void updateData() {
				listener.updateData();
			}
		});
	}

	/**
	 * Linear, case-insensitive search. A name not in the map returns 0, so events for a column
	 * that is not shown are reported against the first column.
	 */
	public int colName2ColNo(String columnName){
		for(int i=0;i<ColumnsMap.length;i++){
			if(ColumnsMap[i].getColumnName().equalsIgnoreCase(columnName))
				return i;
		}
		return 0;
	}
	
	
	public void removeTableModelChangeListener(){
		locCustomerTab.setTableDataChangeListener(null);
	}

	public void filtrByCustomerType(boolean b1,boolean b2,boolean b3,boolean b4,boolean b5,boolean b6) {
		locCustomerTab.filtrByCustomerType(b1, b2, b3, b4, b5, b6);
	}

	/**
	 * Returns -1 when the view rejects the identifier with CustomerInvalidParameterException.
	 */
	public int getIndexById(UdrIdentifier id) {
		try {
			return locCustomerTab.getIndexById(id);
		} catch (CustomerInvalidParameterException e) {
			return -1;
		}
	}
}
