/*
 * Swing table model that reads rows from an ICategoryTable by view index, asking it for the count
 * and cell values on each call. ColumnsMap maps each shown column position to a logical column (0
 * name, 1 value count, 2 image), which selects both the cell value and the localized header from
 * tabVal.
 */
package pl.com.galnolix.retail.category;

import javax.swing.table.AbstractTableModel;

class TCategoryTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	// Zmienne i funkcje dla implementacji AbstractTableModel
	private ICategoryTable locCatTab = null;
	private final int MAX_COL = 3;
	/**
	 * Shown column position to logical column; it starts as the identity {0, 1, 2}.
	 */
	private int[] ColumnsMap = null;
	
	// Konstruktor
	TCategoryTableModel(ICategoryTable aCatTab) {
		
		locCatTab = aCatTab;
		
		//Ustawienie widocznych kolumn
		ColumnsMap = new int[MAX_COL];
		for (int n=0; n<ColumnsMap.length; n++)
			ColumnsMap[n] = n;
				
	}
	
	@Override
	public int getRowCount() {
		return locCatTab.getCount() ;
	}

	/**
	 * Only the first two entries of ColumnsMap are ever shown.
	 */
	@Override
	public int getColumnCount() {
		// Na razie dwie kolumny : Nazwa i Ilosc wartosci
		return 2;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		try {
			// The value count is returned as a String, so 12 becomes "12".
			switch (ColumnsMap[columnIndex]) {
			case 0: // Nazwa kategorii 
				return new String(locCatTab.getNameAt(rowIndex));
			case 1: // Ilosc wartoœci
				return new String(new Integer(locCatTab.getValuesCountAt(rowIndex)).toString());
			case 2: // Ikona Kategorii
				return null;
			}
		} catch (CategoryInvalidParameterException e) {
			// A row the table rejects shows as an empty cell.
			return new String("");
		}
		return new String("");
	}

	
	@Override
	public String getColumnName(int column) {
		return this.getAvailableColumns()[ColumnsMap[column]];
	}
	
	public int[] getColumnsMap() {
		// Returns a copy, so a caller cannot change the mapping through the result.
		int[] Result = new int[ColumnsMap.length];
		int i=0;
		for (int n: ColumnsMap) {
			Result[i++] = n;
		}		
		return Result;
	}

	public void setColumnsMap(int[] columnMap) {
		// Stores a copy of the caller's array, so later changes to that array do not reach the
		// model.
		int[] Result = new int[columnMap.length];
		for (int i=0; i<columnMap.length; i++) {
			Result[i] = columnMap[i];
		}		
		ColumnsMap = Result;
	}


	private final String[] tabVal= {
			Messages.getInstance().getString("TCategoryTableModel.Nazwa"), //$NON-NLS-1$
			Messages.getInstance().getString("TCategoryTableModel.Ilosc_wartosci"), //$NON-NLS-1$
			Messages.getInstance().getString("TCategoryTableModel.Obrazek") //$NON-NLS-1$
		};
	
	public String[] getAvailableColumns() {
		return tabVal;
	}

}
