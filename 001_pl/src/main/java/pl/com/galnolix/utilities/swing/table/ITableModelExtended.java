package pl.com.galnolix.utilities.swing.table;

import javax.swing.table.TableModel;

public interface ITableModelExtended extends TableModel {
	public IBasicColumn getBasicColumn(int col_nr);
	/**
	 * Sortuje dane po kolumnie o podanym numerze
	 */	
	public void sortByColumnNr(int col_nr);
	/**
	 * Zwraca indeks w tablicy sortindex
	 */
	public int getColumnDataOrdering(int row_nr);
}
