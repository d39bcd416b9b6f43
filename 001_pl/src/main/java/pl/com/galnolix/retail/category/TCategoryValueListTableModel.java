package pl.com.galnolix.retail.category;

import javax.swing.table.AbstractTableModel;

/**
 * One-column list of the editor's category values; only the name column is editable.
 */
class TCategoryValueListTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	// Zmienne i obiekty potrzebne do kontroli i komunikacji
	private ICategoryEditor locCatEd = null;
	
	// Konstruktor
	public TCategoryValueListTableModel(ICategoryEditor aCatEd) {
		locCatEd = aCatEd;
	}
	
	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public int getRowCount() {
		return locCatEd.getCategoryValueCount() ; // Licznik wartoœci kategorii
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		
		// Rows past the count return empty cells rather than throwing, so a stale row index from
		// the table is harmless.
		if (rowIndex >= getRowCount()) { // sprawdzany wiersz liczbowo poza kategoriami to tylko wiersze o kolumnie nazw pustej
			switch (columnIndex) {
			case 0:
				return new String("");
			case 1:
				// Never reached while getColumnCount is 1.
				return null;
			default:
				return new String("");
			}
		}
		
		switch (columnIndex) {
		case 0: // Wyœwietlenie nazwy kategorii
			// A failed name lookup shows an empty cell.
			try {
				return new String(locCatEd.getCategoryValueName(rowIndex));
			} catch (CategoryInvalidParameterException e) {
				return "";
			}
		}
		return new String("");
	}

	@Override
	public String getColumnName(int columnIndex) {
		return Messages.getInstance().getString("TCategoryValueListTableModel.Nazwa"); //$NON-NLS-1$
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		switch (columnIndex) {
		case 0: // edytowalna nazwa kategorii
			return true;
		default:
			return false;
		}
	}
}
