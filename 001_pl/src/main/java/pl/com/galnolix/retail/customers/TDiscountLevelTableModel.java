/*
 * Adapts a discount-level view to a Swing table with two columns, level number and discount value.
 * Every cell and the row count are read live from the view on each call, so the table follows the
 * view's current order. Any column beyond the two yields "?", and discount values are formatted
 * with the pattern "0.00".
 */
package pl.com.galnolix.retail.customers;

import javax.swing.table.AbstractTableModel;

public class TDiscountLevelTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private IDiscountLevelTableView table = null;
	private String[] columnNames = {
			Messages.getInstance().getString("TDiscountLevelTableModel.Numer"),
			Messages.getInstance().getString(
					"TDiscountLevelTableModel.Wartosc") };

	public TDiscountLevelTableModel(IDiscountLevelTableView table) {
		this.table = table;
	}

	public int getRowCount() {
		return table.getCount();
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public Object getValueAt(int row, int column) {
		switch (column) {
		case 0:
			return new Integer(table.getLevelAt(row)).toString();
		case 1:
			return table.getDiscountValueAt(row).toStringFormatted("0.00");
		}
		return new String("?");
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

}
