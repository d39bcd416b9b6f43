/*
 * Swing table model listing the categories of an ICategoryListEditor in two read-only columns,
 * name and value count, and asking the editor afresh on every call.
 */
package pl.com.galnolix.retail.category;

import javax.swing.table.AbstractTableModel;

public class TCategoryListTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	private ICategoryListEditor locCatEd = null;

	public TCategoryListTableModel(ICategoryListEditor catEd) {
		locCatEd = catEd;
	}

	public int getColumnCount() {
		return 2;
	}

	public int getRowCount() {
		return locCatEd.getCategoryCount();
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		// A row index at or past the editor's current count, such as 5 when 5 categories remain,
		// gives empty cells without querying the editor.
		if (rowIndex >= getRowCount()) {
			switch (columnIndex) {
			case 0:
				return new String("");
			case 1:
				return "";

			default:
				return new String("");
			}
		}

		switch (columnIndex) {
		case 0:
			return new String(locCatEd.getCategoryName(rowIndex));
		case 1:
			// Already text: the editor returns "" when the count cannot be read.
			return new String(locCatEd.getCategoryValuesCount(rowIndex));

		default:
			return new String("");
		}
	}

	public String getColumnName(int column) {
		switch (column) {
		case 0:
			return Messages.getInstance().getString("TCategoryListTableModel.Nazwa");
		case 1:
			return Messages.getInstance().getString("TCategoryListTableModel.Ilosc");

		default:
			return "";
		}
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		switch (columnIndex) {
		case 0:
			return false;
		case 1:
			return false;

		default:
			return false;
		}
	}

}
