/*
 * Describes a keyed table used for selection: column layout and names, the row keys, cell values
 * looked up by key and column, and a replaceable Selection.
 */
package pl.com.galnolix.appbasegui;

public interface ISelectableDataModel {
		public int getColumnJustify( int columnArg);
		
		public int getVisibleRowCount();
		
		public int getColumnWidth( int columnArg);
		 
		public int getColumnCount();		
		
		public String getColumnName( int columnArg);
		
		public String[] getKeyTable();
		
		public Selection getSelection();

		
		public int getColumnIndexSelectedForSorting();		
	
		
		
		public String getValue( String key, int columnIndex);
		

		public void setSelection( Selection newSelection);

}
