/*
 * Adapts an IOperatorTableView to a Swing table model. ColumnsMap gives each displayed column
 * index a column name, which getValueAt, sorting, searching and filtering pass to the view, and a
 * title for the header. Change notices from the view arrive keyed by column name. colName2ColNo
 * turns them back into column indexes for the ITableModelChangeListener.
 */
package pl.com.galnolix.retail.operators;

import javax.swing.table.AbstractTableModel;

import pl.com.galnolix.retail.databuffer.ITableColumnFilter;
import pl.com.galnolix.retail.databuffer.ITableDataChangeListener;
import pl.com.galnolix.retail.databuffer.ITableModelChangeListener;
import pl.com.galnolix.retail.databuffer.ITableModelColumnDef;
import pl.com.galnolix.retail.databuffer.TDataBufferFactory;

/**
 * Model tabeli na interfejsie widoku listy Operatorów obsługująca negocjację
 * wyświetlanych kolumn oraz wszytkie opercje na nich dzuałające.
 *
 */
public class TOperatorTableModel extends AbstractTableModel {
	
	
	/**
	 * Its order is the displayed column order. The constructor fills five columns, and
	 * setColumnsMap replaces the whole array. Column indexes given to the public methods must be
	 * below its length, or the array access throws.
	 */
	private ITableModelColumnDef[] ColumnsMap = null;

	private static final long serialVersionUID = 1L;
	private IOperatorTableView	locOperTab = null;	
	
	
	@Override
	public int getRowCount() {
		return locOperTab.getCount();
	}

	
	/**
	 * Names that getValueAt recognises; a new array is built on each call, so callers may change
	 * it.
	 */
	public String[] getAvailableColumns(){
		String[] Tab = {"Login", "FirstName", "FamilyName", "Description", "Role"};
		return Tab;
	}
	
	
	public ITableModelColumnDef[] getColumnsMap(){
		return ColumnsMap;
	}


	/**
	 * Rebuilds each definition from its name and title only, so later changes to the caller's
	 * array do not reach the model. Names outside getAvailableColumns are accepted but show as
	 * empty cells.
	 */
	public void setColumnsMap(ITableModelColumnDef[] ColumnsMap){
		
		ITableModelColumnDef[] locNewColumnsMap = new ITableModelColumnDef[ColumnsMap.length];
		for(int i=0; i<ColumnsMap.length; i++){
			locNewColumnsMap[i] = TDataBufferFactory.createColumnDef(ColumnsMap[i].getColumnName(), 
					ColumnsMap[i].getColumnTitle());
		}
		
		this.ColumnsMap = locNewColumnsMap;
	}


	public void sortByColumn(int columnNo, boolean ascending){
		locOperTab.sortByColumn(ColumnsMap[columnNo].getColumnName(), ascending);
	}


	public int searchInColumn(int columnNo, String searchedValue, boolean ascending){
		return locOperTab.searchInColumn(ColumnsMap[columnNo].getColumnName(),
				searchedValue, ascending);
	}


	/**
	 * Filtering and sorting are allowed for every column index.
	 */
	public boolean isColumnFilterAllowed(int columnNo){
		return true;
	}


	public boolean isColumnSortable(int columnNo){
		return true;
	}


	public void setColumnFilter(int columnNo, ITableColumnFilter.ColumnFilterConditionType conditionType,
			String value){
		locOperTab.setColumnFilter(ColumnsMap[columnNo].getColumnName(), conditionType, value);
	}


	public void clearFiltersForColumn(int columnNo){
		locOperTab.clearFiltersForColumn(ColumnsMap[columnNo].getColumnName());
	}


	public void clearAllColumnFilters(){
		locOperTab.clearAllColumnFilters();
	}


	@Override
	public int getColumnCount() {
		return ColumnsMap.length;
	}

	/**
	 * Picks the getter by comparing the column name while ignoring case. Example: in the default
	 * map, column 4 is Role, so the cell shows the access role's toString. An unmatched name, or a
	 * NumberFormatException or OperatorInvalidParameterException from the view, leaves the cell an
	 * empty string.
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		   String value = "";
		try{
		 if (ColumnsMap[columnIndex].getColumnName().equalsIgnoreCase("Login"))
		 value = locOperTab.getNameAt(rowIndex);
		 else if (ColumnsMap[columnIndex].getColumnName().equalsIgnoreCase("FirstName"))
		 value = locOperTab.getFirstNameAt(rowIndex);
		 else if (ColumnsMap[columnIndex].getColumnName().equalsIgnoreCase("FamilyName"))
		 value = locOperTab.getFamilyNameAt(rowIndex);
		 else if (ColumnsMap[columnIndex].getColumnName().equalsIgnoreCase("Description"))
		 value = locOperTab.getDescriptionAt(rowIndex);
		 else if (ColumnsMap[columnIndex].getColumnName().equalsIgnoreCase("Role"))
		 value = locOperTab.getAccessRoleAt(rowIndex).toString();
		} catch (NumberFormatException | OperatorInvalidParameterException e) {
		 }
		return value;
	}

	
	@Override
	public String getColumnName(int columnIndex) {
		return ColumnsMap[columnIndex].getColumnTitle();
	}
	
	
	/**
	 * Sets one bridge listener on the view; removeTableModelChangeListener and the editor's
	 * dispose clear it by setting null.
	 */
	public void setTableModelChangeListener(
			final ITableModelChangeListener listener){
		locOperTab.setTableDataChangeListener(new ITableDataChangeListener() {
			
			@Override
			public void updateData(){
				listener.updateData();
			}
			
			
			@Override
			public void setSort(String columnName, ITableDataChangeListener.ColumnSortType sortType){
				
				// ASC is the starting value, so any sort type other than ASC or DESC is passed on
				// as ascending.
				ITableModelChangeListener.TableModelColumnSortType	locSortType
						= ITableModelChangeListener.TableModelColumnSortType.ASC;
				
				switch(sortType){
				case ASC:
					locSortType = ITableModelChangeListener.TableModelColumnSortType.ASC;
					break;
					
				case DESC:
					locSortType = ITableModelChangeListener.TableModelColumnSortType.DESC;
					break;
					
				default:
					break;
				}
				
				listener.setSort(colName2ColNo(columnName), locSortType);
			}
			
			
			@Override
			public void setFilter(String columnName){
				listener.setFilter(colName2ColNo(columnName));
			}
			
			
			@Override
			public void clearFilter(String columnName){
				listener.clearFilter(colName2ColNo(columnName));
			}
			
			
			@Override
			public void clearAllFilters(){
				listener.clearAllFilters();
			}
		});
	}

	
	
	/**
	 * Returns the first index whose name matches, ignoring case. Example: in the default map,
	 * "familyname" gives 2, while an unknown name gives 0, the Login column, with no error.
	 */
	private int colName2ColNo(String columnName){
		
		for(int i=0; i<ColumnsMap.length; i++){
			if(ColumnsMap[i].getColumnName().equalsIgnoreCase(columnName)){
				return i;
			}
		}
		
		return 0;
	}


	public void removeTableModelChangeListener(){
		locOperTab.setTableDataChangeListener(null);
	}

	
	/**
	 * The default map shows Login, FirstName, FamilyName, Description and Role, in that order,
	 * under Polish titles.
	 */
	TOperatorTableModel(IOperatorTableView locOperTab){
		
		this.locOperTab = locOperTab;
		this.ColumnsMap = new ITableModelColumnDef[5];
		this.ColumnsMap[0] = TDataBufferFactory.createColumnDef("Login",	"Identyfikator");
		this.ColumnsMap[1] = TDataBufferFactory.createColumnDef("FirstName", 	"Imię");
		this.ColumnsMap[2] = TDataBufferFactory.createColumnDef("FamilyName", 	"Nazwisko");
		this.ColumnsMap[3] = TDataBufferFactory.createColumnDef("Description", 	"Opis");
		this.ColumnsMap[4] = TDataBufferFactory.createColumnDef("Role", 		"Rola");
	}
	

}
