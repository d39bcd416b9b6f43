/*
 * Adapts the card list editor to a read-only Swing table with five columns: card code, customer
 * code, valid-until date, discount level or card type, and an inactive flag. Column headers are
 * looked up once in the constructor, while cell values are read from the editor on every call.
 * When multiple cards are not supported, only the first card is shown.
 */
package pl.com.galnolix.retail.customers;

import javax.swing.table.AbstractTableModel;

public class TCustomerCardTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	
	private ICustomerCardListEditor locCardListEd = null;
	
	private String[] colNameTab = null;
	
	public TCustomerCardTableModel(ICustomerCardListEditor locCardListEd) {
		this.locCardListEd = locCardListEd;
		colNameTab = new String[5];
		colNameTab[0] = Messages.getInstance().getString("TCustomerCardTableModel.Kod_karty");
		colNameTab[1] = Messages.getInstance().getString("TCustomerCardTableModel.Kod_klienta");
		colNameTab[2] = Messages.getInstance().getString("TCustomerCardTableModel.Data_waznosci");
		// The header for column 3 is chosen once here and does not follow later changes to
		// discount-rule support.
		if(locCardListEd.isSupportDiscountRule()) {
			colNameTab[3] = Messages.getInstance().getString("TCustomerCardTableModel.Typ_karty");
		}
		else {
			colNameTab[3] = Messages.getInstance().getString("TCustomerCardTableModel.Poziom_rabatu");
		}
		colNameTab[4] = Messages.getInstance().getString("TCustomerCardTableModel.Nieaktywna");
	}

	@Override
	public int getColumnCount() {
		return 5;
	}

	@Override
	public int getRowCount() {
		if(locCardListEd.isMultipleCustomerCardSupported()) {
			return locCardListEd.getCount();
		}
		// In single-card mode at most one row is shown: 0 when there are no cards, otherwise 1,
		// however many cards the editor holds.
		if(locCardListEd.getCount() == 0) {
			return 0;
		}
		return 1;
	}

	@Override
	public Object getValueAt(int row, int col) {
		try {
		switch (col) {
		case 0:
			return new String(locCardListEd.getCardCode(row));
		case 1:
			return new String(locCardListEd.getCustomerCode(row));
		case 2:
			if(locCardListEd.isValidUntil(row)) {
				return new String(locCardListEd.getValidUntil(row).toStringFormatted("dd.MM.yyyy"));
			}
			else {
				return new String("");
			}
		case 3:
			// A discount level is shown as text. Without one, the card type is shown as an
			// autoboxed Integer when accounts are supported, otherwise an empty string, so this
			// column mixes String and Integer values.
			if(locCardListEd.isDiscountLevel(row)) {
				return new String(new Integer(locCardListEd.getDiscountLevel(row)).toString());
			}
			else {
				if(locCardListEd.isSupportCustomerAccount()) {
					return locCardListEd.getCardType(row);
				}
				else {
					return new String("");
				}
			}
		case 4:
			// A row counts as inactive when the card is disabled; with account support, a deleted
			// or invalidated card also counts.
			if(locCardListEd.isDisabled(row)) {
				return new Boolean(true);
			}
			else {
				if(locCardListEd.isSupportCustomerAccount() && (locCardListEd.isDeleted(row) || locCardListEd.isInvalidated(row))) {
					return new Boolean(true);
				}
				else {
					return new Boolean(false);
				}
			}
		default:
			return new String("");
		}
		} catch (ECustomerException e) {
			// Any read failure shows as an empty cell instead of propagating.
			return new String("");
		}
	}

	@Override
	public String getColumnName(int column) {
		return colNameTab[column];
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// The class comes from row 0's value, so column 4 reports Boolean (which JTable renders as
		// a checkbox), while column 3 reports String or Integer depending on the first card.
		return getValueAt(0, columnIndex).getClass();
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}
}
