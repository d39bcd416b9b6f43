/*
 * Draws each header cell as centered text in the table header's colours and font, with either the
 * border given at construction or the look-and-feel's header cell border.
 */
package pl.com.galnolix.utilities.swing.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Domyślny renderer nazwy kolumny w tabeli
 * 
 */
class ColumnHeaderRenderer extends DefaultTableCellRenderer {

	static final long serialVersionUID = 1L;
	
	/**
	 * Null means the look-and-feel header cell border is used instead.
	 */
	Border bordertouse = null;

	ColumnHeaderRenderer() {
		this.bordertouse = null;
	}

	ColumnHeaderRenderer(Border border) {
		this.bordertouse = border;
	}

	/**
	 * The same renderer instance is returned for every cell, so each property is set again on
	 * every call; a null value gives empty text.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int col) {
		if (table != null) {
			JTableHeader header = table.getTableHeader();
			if (header != null) {
				setForeground(header.getForeground());
				setBackground(header.getBackground());
				setFont(header.getFont());
			}
		}
		setHorizontalAlignment(SwingConstants.CENTER);
		if (value == null)
			setText("");
		else
			setText(value.toString());
		if (bordertouse == null) {
			Border border = UIManager.getBorder("TableHeader.cellBorder");
			if (border != null) {
				setBorder(border);
			}
		} else
			setBorder(bordertouse);
		return this;
	}
}
