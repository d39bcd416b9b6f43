package pl.com.galnolix.retail.unitname;

import javax.swing.table.AbstractTableModel;

/**	Implementacja interfejsu TableModel dla
 * {@link IUnitNameListEditor}
 * 
 */
class TUnitNameListTableModel 
extends AbstractTableModel{

	private static final long serialVersionUID = 1L;
	/**
	 * Model listy jednostek miary.
	 */
	private IUnitNameListEditor locUnle = null;
	/**
	 * Nazwa kolumny przechowującej nazwę jednostki miary.
	 */
	private String locNameColumnName = ""; //$NON-NLS-1$
	/**
	 * Nazwa kolumny przechowującej precyzję jednostki miary.
	 */
	private String locPrecissionColumnName = ""; //$NON-NLS-1$
	/**
	 * Liczba kolumn.
	 */
	private int columnCount = 0;
	/**
	 * Typy kolumn.
	 */
	private ColumnType columnMap[] = new ColumnType[2];
	/**
	 * Tablica z możliwymi wartościami kolumny {@link ColumnType#PRECSSION}
	 */
	private String tabPrec[] = {"1", "0.1", "0.01", "0.001"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	
	private enum ColumnType{NONE, NAME, PRECSSION};
	
	/**
	 * Konstruktor TUnitNameListTableModel.
	 * 
	 * 
	 * @param unle Interfejs listy jednostek miary.
	 * @param nameColumnName Nazwa kolumny.
	 * @param precColumnName Nazwa kolumny.
	 */
	TUnitNameListTableModel(IUnitNameListEditor unle, String nameColumnName, String precColumnName) {
		// At most two columns; an empty or blank header name leaves that column out and shifts the
		// next one into its place.
		columnMap[0] = ColumnType.NONE;
		columnMap[1] = ColumnType.NONE;
		
		locUnle = unle;
		locNameColumnName = nameColumnName;
		locPrecissionColumnName = precColumnName;
		
		if (locNameColumnName.trim().length() > 0) {
			columnMap[columnCount] = ColumnType.NAME;
			columnCount++;
		}
		
		if (locPrecissionColumnName.trim().length() > 0) {
			columnMap[columnCount] = ColumnType.PRECSSION;
			columnCount++;
		}
	}

	@Override
	public int getRowCount() {		
		return locUnle.getCount();
	}

    /**
     * Funkcja zwraca liczbę kolumn, na której działa model.
     * 
	 * @return počet sloupcù, na kterých je model nastaven
     */
	@Override
	public int getColumnCount() {		
		return columnCount;
	}

    /**
     * Funkcja zwraca informaci z danej komórki.
     * 
	 * @return hodnota buòky v daném øádku a sloupci
     */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		String value = ""; //$NON-NLS-1$
		switch (columnMap[columnIndex]) {
			case NONE : break;
			case NAME : {
				try {
					value = locUnle.getNameAt(rowIndex);
				} catch (UnitNameInvalidParameterException ex) {}
				break;
			}
			case PRECSSION : {
				try {
					int prec = locUnle.getPrecissionAt(rowIndex);
					switch (prec) {
						case 0 : value = tabPrec[0];break;
						case -1 : value = tabPrec[1];break;
						case -2 : value = tabPrec[2];break;
						case -3 : value = tabPrec[3];break;
						default : value = tabPrec[0];break;
					}
				} catch (UnitNameInvalidParameterException ex) {}
				break;
			}
		}
		return value;
	}

    /**
     * Funkcja zwraca nazwę danej kolumny.
     * 
	 * @return jméno sloupce s daným indexem
     */
	public String getColumnName(int column) {
		String name = ""; //$NON-NLS-1$
		switch (columnMap[column]) {
		case NONE : break;
		case NAME : name = locNameColumnName;break;
		case PRECSSION : name = locPrecissionColumnName;break;
		}
		return name;
	}	
}
