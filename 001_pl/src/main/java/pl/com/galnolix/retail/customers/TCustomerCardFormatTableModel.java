/*
 * Swing table model that shows the card format view as four string columns (prefix, customer code,
 * valid-until and discount level), read from each row's format mask on every call.
 */
package pl.com.galnolix.retail.customers;

import javax.swing.table.AbstractTableModel;

/**
 * Model tabeli definicji formatowań kart klientów
 *
 *
 */
public class TCustomerCardFormatTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;
	/**
	 * Headers are read from Messages when the model is built; their order must match the cases in
	 * getValueAt.
	 */
	private String[] colNameTab = {
			Messages.getInstance().getString("TCustomerCardFormatTableModel.Prefix"),
			Messages.getInstance().getString("TCustomerCardFormatTableModel.Kod_klienta"),
			Messages.getInstance().getString("TCustomerCardFormatTableModel.Data_waznosci"),
			Messages.getInstance().getString("TCustomerCardFormatTableModel.Poziom_rabatu")
	};
	private ICustomerCardFormatTableView locTab = null;

	/**
	 * Definicja liczby wierszy
	 */
	@Override
	public int getRowCount() {
		return locTab.getCount();
	}
	/**
	 * Definicja liczby kolumn
	 */
	@Override
	public int getColumnCount() {
		// Fixed at 4 to match colNameTab; getColumnName would throw for any higher column.
		return 4;
	}
	/**
	 * Definicja wyświetlania wartości w kolumnach
	 */
	@Override
	public Object getValueAt(int row, int column) {
		// A row the view rejects is shown as an empty cell instead of raising an error.
		try {
			switch(column) {
			case 0: return new String(locTab.getPrefixValueAt(row));
			case 1: return new String(locTab.getCustomerCodeValueAt(row));
			case 2: return new String(locTab.getValidUntilValueAt(row));
			case 3: return new String(locTab.getDiscountLevelValueAt(row));
			default: return "";
			}
		} catch (CustomerInvalidParameterException e) {
			return "";
		}
	}

	/**
	 * Nazwy kolumn
	 */
	@Override
	public String getColumnName(int column) {
		return colNameTab[column];
	}

	TCustomerCardFormatTableModel(ICustomerCardFormatTableView locTab) {
		this.locTab = locTab;
	}
}
