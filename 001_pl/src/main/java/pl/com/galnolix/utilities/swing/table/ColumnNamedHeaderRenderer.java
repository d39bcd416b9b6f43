package pl.com.galnolix.utilities.swing.table;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Renderer nazwy grupy kolumn w nagłówku tabeli (wyświetlany nad kolumnami grupy).
 */
class ColumnNamedHeaderRenderer extends ColumnHeaderRenderer {

	static final long serialVersionUID = 1L;

	/**
	 * Komponent z nazwą grupy, w kolorach i czcionce nagłówka tabeli.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value) {
		return getTableCellRendererComponent(table, value, false, false, -1, 0);
	}
}
