package pl.com.galnolix.utilities.swing.table;

import java.awt.Color;

/**
 * Interface pozwalajacy na przetrzymywanie dodatkowych informacji o kolumnach w tabeli
 * 
 */
public interface IExtendedColumnInfo {
	/**
	 * Returns the background colour for the column at index col.
	 */
	public Color getBackgroundColor(int col);
}
