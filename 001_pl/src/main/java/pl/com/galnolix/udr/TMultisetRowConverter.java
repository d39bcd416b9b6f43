/*
 * Adds table-valued columns to each row of a main result set by merging it with extra iterators,
 * one per added column. addExtIterator registers each iterator under a column name and
 * setKeyFields names the integer key columns; both must be set before convertColumnMap runs, since
 * it appends one TABLE column per registered iterator after the highest existing column number.
 * convertRow then moves each iterator forward, gathering the structs whose keys equal the current
 * row's keys into a TBaseUdrTable. The main rows and every iterator must be sorted ascending by
 * the same keys, because iterators only move forward.
 */
package pl.com.galnolix.udr;

import java.util.ArrayList;
import java.util.Iterator;

import pl.com.galnolix.sqldb.TSqlDbNamedFactory;

/**
 * Konwersja danych z elementami multiset na dane i tabelki
 * 
 */

public class TMultisetRowConverter implements UdrRowConverterExt {

	/**
	 * Key column names; with the empty default, compareKeys returns 0 for every iterator row.
	 */
	private String locKeyFieldsTab[] = new String[0];
	
	private ArrayList<TIteratorRec> locIterTab = new ArrayList<TIteratorRec>();

	private class TIteratorRec {
		String name;
		UdrClosableIterator iter;
	}

	public TMultisetRowConverter() {
	}

	/**
	 * Closes every registered iterator; the owning result-set iterator calls this when its own
	 * source is closed.
	 */
	public void notifyMainResultSetClosed() {
		for (int i = 0; i < locIterTab.size(); i++) {
			locIterTab.get(i).iter.close();
		}
	}

	public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap udrColumnMap) {
		int iColumn = -1;
		UdrRowConverter.UdrColumnMap outColumnMap = UdrFactory.createColumnMap();
		for (Iterator<?> iter = udrColumnMap.iterator(); iter.hasNext();) {
			String columnName = (String) iter.next();
			UdrRowConverter.UdrColumnMapItem item = (UdrRowConverter.UdrColumnMapItem) udrColumnMap
					.get(columnName);
			// Tracks the highest column number so the added columns follow it, e.g. columns 0 to 4
			// give the iterators numbers 5, 6 and so on.
			if (item.getColumnNumber() > iColumn) {
				iColumn = item.getColumnNumber();
			}
			outColumnMap.put(columnName, item);
		}
		for (int i = 0; i < locIterTab.size(); i++) {
			outColumnMap.put(locIterTab.get(i).name, TSqlDbNamedFactory
					.createColumnMapItem(++iColumn, UdrStruct.FieldType.TABLE));
		}
		return outColumnMap;
	}

	public Object[] convertRow(UdrRowConverter.UdrColumnMap udrColumnMap, Object[] data)
			throws UdrException {
		int[] keyValues = new int[locKeyFieldsTab.length];
		for (int i = 0; i < locKeyFieldsTab.length; i++)
			keyValues[i] = UdrFactory.getKeyIdAsInt(data[udrColumnMap.get(
					locKeyFieldsTab[i]).getColumnNumber()]);
		// Added tables go after the row's own values; these positions agree with the numbers from
		// convertColumnMap when the input columns are numbered 0 to data.length - 1.
		Object[] out = new Object[data.length + locIterTab.size()];
		for (int i = 0; i < data.length; i++)
			out[i] = data[i];
		for (int i = 0; i < locIterTab.size(); i++) {
			UdrClosableIterator iterData = locIterTab.get(i).iter;
			TBaseUdrTable udrTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			UdrStruct dataRow;
			// iterator posortowany wg kluczy - pomijamy mniejsze klucze, zbieramy wiersze o kluczu biezacego wiersza
			while (true) {
				int iRet;
				// An iterator that has no current row yet throws here; one call to next selects
				// its first row, or leaves the table empty if there is none.
				try {
					dataRow = iterData.getCurrentValue();
				} catch (UdrException e) {
					if (iterData.next())
						dataRow = iterData.getCurrentValue();
					else
						break;
				}
				// Example with key 5 and an iterator at keys 3, 5, 5, 7: 3 gives 1 and is skipped,
				// both 5s give 0 and are added, and 7 gives -1, which ends the loop while 7 stays
				// current for later main rows.
				iRet = compareKeys(keyValues, dataRow);
				if (iRet == 0) {
					try {
						udrTable.addElement(dataRow);
						if (iterData.next())
							continue;
					} catch (Throwable e) {
						System.out.println("KeyTab: [" + keyValues[0] + "," + keyValues[1] +"]"+" Iterator: "+ locIterTab.get(i).name+
								", rozmiar: "+ udrTable.getCount());
						
						throw new UdrException(e.getMessage());
					}
				} else if (iRet > 0 && iterData.next())
					continue;
				break;
			}
			out[data.length + i] = udrTable;
		}
		return out;
	}

	/**
	 * Compares the keys in setKeyFields order and returns 1 when the main row's key is greater, -1
	 * when it is smaller, and 0 when all keys are equal.
	 */
	private int compareKeys(int[] keyValues, UdrStruct dataRow)
			throws UdrException {
		for (int i = 0; i < locKeyFieldsTab.length; i++) {
			if (keyValues[i] > dataRow.getFieldIntegerValue(locKeyFieldsTab[i])
					.intValue())
				return 1;
			else if (keyValues[i] < dataRow.getFieldIntegerValue(
					locKeyFieldsTab[i]).intValue())
				return -1;
		}
		return 0;
	}

	public void addExtIterator(String colName, UdrClosableIterator iterator) {
		TIteratorRec iter = new TIteratorRec();
		iter.name = colName;
		iter.iter = iterator;
		locIterTab.add(iter);
	}

	public void setKeyFields(String[] keyTab) {
		locKeyFieldsTab = keyTab;
	}

}
