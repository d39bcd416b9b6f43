/*
 * Adapts an ICurrencyListEditor to a Swing table model that shows the currency name, code, rate
 * and a default flag. The constructor keeps only the columns whose caption is not blank, always in
 * the order name, code, rate, default. columnMap turns a visible column index into its column
 * kind. Every read goes straight to the editor by row. Only the default column can be edited, and
 * editing it moves the default to that row and redraws the table.
 */
package pl.com.galnolix.retail.currency;

import java.math.BigDecimal;

import javax.swing.table.AbstractTableModel;

class TCurrencyListTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	private enum ColumnType { NONE, NAME, CODE, RATE, ISDEFAULT }
	/**
	 * One slot for each possible column; slots past columnCount stay NONE. For example, captions
	 * "Name", "", "Rate", "" give columnCount 2 and the map [NAME, RATE, NONE, NONE].
	 */
	private ColumnType[] columnMap = new ColumnType[4];
	
	private ICurrencyListEditor locUnle = null;
	private String locNameColumnName = "";
	private String locCodeColumnName = "";
	private String locRateColumnName = "";
	private String locIsDefColumnName = "";

	private int columnCount = 0;
	
	@Override
	public int getRowCount() {
		return locUnle.getCount();
	}

	@Override
	public int getColumnCount() {
		return columnCount;
	}

	@Override
	public Object getValueAt(int row, int column) {
		String emptyValue = "";
		
		try {
			switch (columnMap[column]) {
			case NAME: return locUnle.getNameAt(row);
			case CODE: return locUnle.getCodeAt(row);
			// The rate comes back as text built with the pattern "0.00", not as a number.
			case RATE: return locUnle.getRateAt(row).toStringFormatted("0.00");
			case ISDEFAULT: 
				// Only the row the editor reports as default shows true, so at most one row is
				// checked.
				if (row == locUnle.getDefaultAsListIndex())
					return new Boolean(true);
				else
					return new Boolean(false);
			case NONE:
			default: break;
			 }
			
		} catch (NumberFormatException e){
			e.printStackTrace();
		} catch (CurrencyInvalidParameterException e) {
			e.printStackTrace();
		}
		// If a parse or parameter failure occurs, the stack trace is printed and the cell shows an
		// empty string; NONE columns show one too.
		return emptyValue;
	}

	@Override
	public Class<?> getColumnClass(int column) {
		switch (columnMap[column]) {
		case NAME: return String.class;
		case CODE: return String.class;
		case RATE: return BigDecimal.class;
		case ISDEFAULT: return Boolean.class;
		case NONE: return String.class;
		 }
		return String.class;
	}

	@Override
	public String getColumnName(int column) {
		String name = "";
		switch (columnMap[column]) {
		case NAME: name = locNameColumnName; break;
		case CODE: name = locCodeColumnName; break;
		case RATE: name = locRateColumnName; break;
		case ISDEFAULT: name = locIsDefColumnName; break;
		case NONE: break;
		 }	
		return name;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		if (columnMap[column] == ColumnType.ISDEFAULT)
			return true;
		return false;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		// The edited value itself is ignored, so any edit of a default cell, unchecking included,
		// makes this row the default. Firing a full data change redraws every row so the old
		// default's box clears.
		if (columnMap[column] == ColumnType.ISDEFAULT) {
			locUnle.setDefaultAsListIndex(row);
			super.fireTableDataChanged();
		}
	}
	

	TCurrencyListTableModel(ICurrencyListEditor unle, String NameColumnName, String CodeColumnName, String RateColumnName, String IsDefColumnName) {
		columnMap[0] = ColumnType.NONE;
		columnMap[1] = ColumnType.NONE;
		columnMap[2] = ColumnType.NONE;
		columnMap[3] = ColumnType.NONE;
		
		locUnle = unle;
		locNameColumnName = NameColumnName;
		locCodeColumnName = CodeColumnName;
		locRateColumnName = RateColumnName;
		locIsDefColumnName = IsDefColumnName;
		
		// A caption that is empty or only whitespace leaves its column out, and later columns
		// shift left to fill the gap.
		if (locNameColumnName.trim().length()>0) {
			columnMap[columnCount] = ColumnType.NAME;
			columnCount++;
		}		
		if (locCodeColumnName.trim().length()>0) {
			columnMap[columnCount] = ColumnType.CODE;
			columnCount++;
		}		
		if (locRateColumnName.trim().length()>0) {
			columnMap[columnCount] = ColumnType.RATE;
			columnCount++;
		}		
		if (locIsDefColumnName.trim().length()>0) {
			columnMap[columnCount] = ColumnType.ISDEFAULT;
			columnCount++;
		}		
	}

}
