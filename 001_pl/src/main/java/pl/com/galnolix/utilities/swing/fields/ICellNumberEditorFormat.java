/*
 * Per-cell lookup: getDecimalPoin returns an int for a row and column.
 */
package pl.com.galnolix.utilities.swing.fields;

public interface ICellNumberEditorFormat {

	public int getDecimalPoin(int row, int col);
	
}
