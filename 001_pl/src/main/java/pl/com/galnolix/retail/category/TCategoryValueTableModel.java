package pl.com.galnolix.retail.category;

import javax.swing.table.AbstractTableModel;

class TCategoryValueTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	// Zmienne i obiekty potrzebne do kontroli i komunikacji
	ICategoryValueTable locCatValTab = null;
	
	// Konstruktor
	public TCategoryValueTableModel(ICategoryValueTable aCatValTab) {
		locCatValTab = aCatValTab;
	}
	
	@Override
	public int getColumnCount() {
		// Jedna kolumna - nazwa wartoœci
		return 1;
	}

	@Override
	public int getRowCount() {
		// Iloœæ wartoœci kategorii
		return locCatValTab.getCount();
	}

	/**
	 * Columns other than 0, and lookup failures, give an empty string.
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		
		//Narazie nie wystêpuje wartoœæ wskazuj¹c¹ czy dana kategoria by³a edytowana czy nie. Stan taki jest na porównaniu przedmiotów kategorii...
		try {
			switch (columnIndex) {
			case 0:
				// Nazwa wartoœci kategorii
				return locCatValTab.getNameAt(rowIndex);
			}
		} catch (CategoryInvalidParameterException e) {
			return "";
		}
		return "";
	}

	@Override
	public String getColumnName(int columnIndex) {
		return Messages.getInstance().getString("TCategoryValueTableModel.Nazwa"); //$NON-NLS-1$
	}

}
