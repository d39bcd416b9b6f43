/*
 * Holds rows of values in memory, in columns with fixed names and types, for reading by view row
 * number and column, sorting, key lookup and text filtering. One constructor loads rows from a
 * UdrClosableIterator and takes the columns from the first struct. The other joins several
 * existing tables on shared key columns: verifyInputTabels checks their columns,
 * prepareColumnStructure lays out the result, and mergeInputTable merges each table in turn. All
 * rows live in locData, and when a filter is set, filtrateIndex lists the positions of the visible
 * rows so that reads through getValueAsObject go through it. Sorting reorders locData, so
 * sortByColumn and sortByColumns rebuild filtrateIndex by calling filter, and sortByColumn then
 * notifies listeners on a separate thread.
 */
package pl.com.galnolix.udr;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMapItem;
import pl.com.galnolix.udr.UdrStruct.FieldType;
import pl.com.galnolix.udr.UdrStruct.UdrStructField;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TUdrDataSourceDynamicTable
	implements
		UdrDataSourceDynamicTable {

	//------------------------------------------------------------------------
	private class TLocUdrDataSourceColumnDef implements UdrDataSourceColumnDef {
		private String locColName = "";
		private int locColNumber = -1;
		private UdrStruct.FieldType locColFieldType = UdrStruct.FieldType.STRING;
		private boolean locIsSortable = false;

		public String getName() {
			return locColName;
		}

		public int getNumber() {
			return locColNumber;
		}

		public UdrStruct.FieldType getType() {
			return locColFieldType;
		}

		/**
		 * Copies the name into a new String and stores isSortable as given; addColumnDef is where
		 * the flag is forced to false for STRUCT, TABLE and BOOLEAN columns.
		 */
		public TLocUdrDataSourceColumnDef(final String colName, final int colNumber,
				final UdrStruct.FieldType colFieldType, final boolean isSortable) {
			super();
			locColName = new String(colName);
			locColNumber = colNumber;
			locColFieldType = colFieldType;
			locIsSortable = isSortable;
		}

		public boolean isSortable() {
			return locIsSortable;
		}
	}

	//------------------------------------------------------------------------
	private class TLocRow {
		/**
		 * Set only by mergeInputTable on a row whose key equals an earlier row's, so that the row
		 * can be removed after the merge pass.
		 */
		boolean marked = false;
		Object[] data = null;

		TLocRow(final Object[] data) {
			this.data = data;
		}
	}

	//------------------------------------------------------------------------
	private class TLocRowComparator implements Comparator<TLocRow> {
		/**
		 * Parallel arrays: entry i gives the column read from the first row, the column read from
		 * the second row, and the type that decides the cast, so all three must have the same
		 * length. Every caller here passes the same column numbers in locFldNumber1 and
		 * locFldNumber2.
		 */
		private int[] locFldNumber1 = new int[]{};
		private int[] locFldNumber2 = new int[]{};
		private boolean locAscending = true;
		private FieldType[] locFldType = new FieldType[]{};

		/**
		 * Single-column form, used by sortByColumn: the same column is read from both rows.
		 */
		public TLocRowComparator(final int locFldNumber, final FieldType locFldType,
				final boolean ascending) {
			this.locFldNumber1 = new int[1];
			this.locFldNumber1[0] = locFldNumber;
			this.locFldNumber2 = new int[1];
			this.locFldNumber2[0] = locFldNumber;
			this.locFldType = new FieldType[1];
			this.locFldType[0] = locFldType;
			this.locAscending = ascending;
		}

		public TLocRowComparator(final int[] locFldNumber1, final int[] locFldNumber2,
				final FieldType[] locFldType, final boolean ascending) {
			this.locFldNumber1 = locFldNumber1;
			this.locFldNumber2 = locFldNumber2;
			this.locFldType = locFldType;
			this.locAscending = ascending;
		}

		/**
		 * Compares the key columns in order and returns the first nonzero result, so later columns
		 * only break ties. For keys (id, name), rows (1, "b") and (1, "A") tie on id; "b" against
		 * "A" ignoring case then gives a positive value, which a descending comparator turns
		 * negative.
		 */
		public int compare(final TLocRow row1, final TLocRow row2) {
			final Object[] data1 = row1.data;
			final Object[] data2 = row2.data;
			for (int i = 0; i < locFldNumber1.length; ++i) {
				int res = 0;

				// In ascending order a null value sorts before any non-null value; two nulls count
				// as equal and the next key column decides.
				if (data1[locFldNumber1[i]] == null && data2[locFldNumber2[i]] == null) {
					res = 0;
				} else if (data1[locFldNumber1[i]] == null && data2[locFldNumber2[i]] != null) {
					res = -1;
				} else if (data1[locFldNumber1[i]] != null && data2[locFldNumber2[i]] == null) {
					res = 1;
				} else {
					// Each case casts both values to the class that matches the column type, so a
					// stored value of another class throws ClassCastException, which the sort and
					// search methods turn into UdrException.
					switch (locFldType[i]) {
						case BIGDECIMAL :
							res = ((BigDecimal)data1[locFldNumber1[i]])
									.compareTo((BigDecimal)data2[locFldNumber2[i]]);
							break;
						case INTEGER :
							res = ((Integer)data1[locFldNumber1[i]])
									.compareTo((Integer)data2[locFldNumber2[i]]);
							break;
						case DATE :
							res = ((Date)data1[locFldNumber1[i]])
									.compareTo((Date)data2[locFldNumber2[i]]);
							break;
						case STRING :
							res = ((String)data1[locFldNumber1[i]])
									.compareToIgnoreCase((String)data2[locFldNumber2[i]]);
							break;
						case STRUCT :
							res = 0; //TODO: zapewnienie porownania rekordow
							break;
						case TABLE :
							res = 0; //TODO: trudno cos sensownego dla tabel wymyslic - rownosc struktur powinna przejsc
							break;
						// BOOLEAN values compare equal, like STRUCT and TABLE; the loop moves on
						// to the next key column.
						case BOOLEAN :
							res = 0;
							break;
						case IDENTIFIER :
							// compareUdr throws a checked UdrException, which the Comparator
							// signature cannot pass on, so it is wrapped in a RuntimeException
							// that the callers of Collections.sort and binarySearch catch and wrap
							// again.
							try {
								res = ((UdrIdentifier)data1[locFldNumber1[i]])
										.compareUdr((UdrIdentifier)data2[locFldNumber2[i]]);
							} catch (final UdrException exception) {
								throw new RuntimeException(exception.getMessage(), exception);
							}
							break;
					}
				}
				// The sign flip also applies to the null rules, so in descending order null values
				// come last.
				if (!locAscending) {
					res *= -1;
				}
				if (res != 0) {
					return res;
				}
			}
			// All key columns equal, or no key columns at all, gives 0.
			return 0;
		}

	}

	//------------------------------------------------------------------------
	private UdrDataSourceColumnDef[] locColumnDef = null;
	/**
	 * Maps each column name in lower case to the same definition object held in locColumnDef,
	 * whose array index equals the column number. Lookups by name lower-case their argument, so
	 * names match regardless of case.
	 */
	private HashMap<String, UdrDataSourceColumnDef> locColumnMap = null;
	/**
	 * Every row, in the current sort order; each row's data array has one slot per column, indexed
	 * by column number.
	 */
	private ArrayList<TLocRow> locData = null;
	/**
	 * Listeners are kept by identity; notifyChange hands a copy of this list to its thread.
	 */
	private ArrayList<UdrDataSourceChangeListener> locChangeListenerTab = new ArrayList<UdrDataSourceChangeListener>();
	private TUdrDataSourceDynamicTableFilter locFiltr = null;
	/**
	 * Null when no filter is active. Otherwise it holds, in ascending order, the locData positions
	 * of the rows that pass the filter, and view row n is locData.get(filtrateIndex.get(n)). It
	 * goes stale whenever locData is reordered, which is why the sort methods call filter
	 * afterwards.
	 */
	ArrayList<Integer> filtrateIndex = null;

	//------------------------------------------------------------------------
	public void dispose() {
		//dispose nic nie robi
	}

	//------------------------------------------------------------------------
	public synchronized void addChangeListener(final UdrDataSourceChangeListener changeListener) {
		// Listeners are compared by reference, so adding the same object twice keeps one entry,
		// while two equal but distinct objects are both kept.
		for (int i = 0; i < locChangeListenerTab.size(); ++i) {
			if (locChangeListenerTab.get(i) == changeListener) {
				return;
			}
		}
		locChangeListenerTab.add(changeListener);
	}

	//------------------------------------------------------------------------
	public synchronized void removeChangeListener(final UdrDataSourceChangeListener changeListener) {
		// Matches by reference identity; an object that was never added leaves the list unchanged.
		for (int i = 0; i < locChangeListenerTab.size(); ++i) {
			if (locChangeListenerTab.get(i) == changeListener) {
				locChangeListenerTab.remove(i);
			}
		}
	}

	//------------------------------------------------------------------------
	public UdrDataSourceColumnDef getColumnDef(final String columnName) throws UdrException {
		// Looks names up in lower case, matching the keys written by addColumnDef, so "Name" and
		// "NAME" find the same column. An unknown name raises UdrException instead of returning
		// null.
		final UdrDataSourceColumnDef res = locColumnMap.get(columnName.toLowerCase());
		if (res == null) {
			throw new UdrException("Kolumna o nazwie: " + columnName + " nie istnieje");
		}
		return res;
	}

	//------------------------------------------------------------------------
	public UdrDataSourceColumnDef[] getColumnsDef() {
		// Returns the table's own array, not a copy, so changes a caller makes to it reach this
		// table.
		return locColumnDef;
	}

	//------------------------------------------------------------------------
	public synchronized int getRowCount()
	{
		// With a filter set, the count is the number of visible rows, which matches the row
		// numbers that getValueAsObject accepts.
		if (filtrateIndex != null) {
			return filtrateIndex.size();
		}
		return locData.size();
	}

	//------------------------------------------------------------------------
	public BigDecimal getValueAsBigDecimal(final int row, final String columnName)
			throws UdrException {
		try {
			// A null cell passes the cast and comes back as null; only a value of another class
			// raises ClassCastException, which is reported as a wrong-type UdrException.
			return (BigDecimal)getValueAsObject(row, columnName);
		} catch (final ClassCastException exception) {
			throw new UdrException("Błąd odczytu wartości z wiersza: " + row + " i kolumny: "
					+ columnName + ", nieprawidłowy typ", exception);
		}
	}

	//------------------------------------------------------------------------
	public BigDecimal getValueAsBigDecimal(final int row, final int column) throws UdrException {
		try {
			return (BigDecimal)getValueAsObject(row, column);
		} catch (final ClassCastException exception) {
			throw new UdrException("Błąd odczytu wartości z wiersza: " + row + " i kolumny: "
					+ column + ", nieprawidłowy typ", exception);
		}
	}

	//------------------------------------------------------------------------
	public Boolean getValueAsBoolean(final int row, final String columnName) throws UdrException {
		try {
			return (Boolean)getValueAsObject(row, columnName);
		} catch (final ClassCastException exception) {
			throw new UdrException("Błąd odczytu wartości z wiersza: " + row + " i kolumny: "
					+ columnName + ", nieprawidłowy typ", exception);
		}
	}

	//------------------------------------------------------------------------
	public Boolean getValueAsBoolean(final int row, final int column) throws UdrException {
		try {
			return (Boolean)getValueAsObject(row, column);
		} catch (final ClassCastException exception) {
			throw new UdrException("Błąd odczytu wartości z wiersza: " + row + " i kolumny: "
					+ column + ", nieprawidłowy typ", exception);
		}
	}

	//------------------------------------------------------------------------
	public Date getValueAsDate(final int row, final String columnName) throws UdrException {
		try {
			return (Date)getValueAsObject(row, columnName);
		} catch (final ClassCastException exception) {
			throw new UdrException("Błąd odczytu wartości z wiersza: " + row + " i kolumny: "
					+ columnName + ", nieprawidłowy typ", exception);
		}
	}

	//------------------------------------------------------------------------
	public Date getValueAsDate(final int row, final int column) throws UdrException {
		try {
			return (Date)getValueAsObject(row, column);
		} catch (final ClassCastException exception) {
			throw new UdrException("Błąd odczytu wartości z wiersza: " + row + " i kolumny: "
					+ column + ", nieprawidłowy typ", exception);
		}
	}

	//------------------------------------------------------------------------
	public UdrIdentifier getValueAsIdentifier(final int row, final String columnName)
			throws UdrException {
		try {
			return (UdrIdentifier)getValueAsObject(row, columnName);
		} catch (final ClassCastException exception) {
			throw new UdrException("Błąd odczytu wartości z wiersza: " + row + " i kolumny: "
					+ columnName + ", nieprawidłowy typ", exception);
		}
	}

	//------------------------------------------------------------------------
	public UdrIdentifier getValueAsIdentifier(final int row, final int column)
			throws UdrException {
		try {
			return (UdrIdentifier)getValueAsObject(row, column);
		} catch (final ClassCastException exception) {
			throw new UdrException("Błąd odczytu wartości z wiersza: " + row + " i kolumny: "
					+ column + ", nieprawidłowy typ", exception);
		}
	}

	//------------------------------------------------------------------------
	public Integer getValueAsInteger(final int row, final String columnName) throws UdrException {
		try {
			return (Integer)getValueAsObject(row, columnName);
		} catch (final ClassCastException exception) {
			throw new UdrException("Błąd odczytu wartości z wiersza: " + row + " i kolumny: "
					+ columnName + ", nieprawidłowy typ", exception);
		}
	}

	//------------------------------------------------------------------------
	public Integer getValueAsInteger(final int row, final int column) throws UdrException {
		try {
			return (Integer)getValueAsObject(row, column);
		} catch (final ClassCastException exception) {
			throw new UdrException("Błąd odczytu wartości z wiersza: " + row + " i kolumny: "
					+ column + ", nieprawidłowy typ", exception);
		}
	}

	//------------------------------------------------------------------------
	public synchronized Object getValueAsObject(final int row, final String columnName)
			throws UdrException {
		int rw = row;
		try {
			if (filtrateIndex != null) {
				// row is a view row number, and with a filter it is translated to a position in
				// locData, so with filtrateIndex [2, 5] view row 1 reads locData row 5. Index
				// errors become UdrException below, whose message shows rw, which holds the
				// translated position once the translation has succeeded.
				rw = filtrateIndex.get(row);
			}
			// An unknown column name throws UdrException from getColumnDef, which passes through
			// because only RuntimeException is caught.
			final int cl = getColumnDef(columnName).getNumber();

			return locData.get(rw).data[cl];
		} catch (final RuntimeException exception) {
			throw new UdrException("Błąd odczytu wartości z wiersza: " + rw + " i kolumny: "
					+ columnName, exception);
		}
	}

	//------------------------------------------------------------------------
	public synchronized Object getValueAsObject(final int row, final int column)
			throws UdrException {
		int rw = row;
		try {
			if (filtrateIndex != null) {
				rw = filtrateIndex.get(row);
			}
			// column is a column number, which is the index into the row's data array; an
			// out-of-range value raises ArrayIndexOutOfBoundsException, which is reported as
			// UdrException.
			return locData.get(rw).data[column];
		} catch (final RuntimeException exception) {
			throw new UdrException("Błąd odczytu wartości z wiersza: " + rw + " i kolumny: "
					+ column, exception);
		}
	}

	//------------------------------------------------------------------------
	public String getValueAsString(final int row, final String columnName) throws UdrException {
		try {
			return (String)getValueAsObject(row, columnName);
		} catch (final ClassCastException exception) {
			throw new UdrException("Błąd odczytu wartości z wiersza: " + row + " i kolumny: "
					+ columnName + ", nieprawidłowy typ", exception);
		}
	}

	//------------------------------------------------------------------------
	public String getValueAsString(final int row, final int column) throws UdrException {
		try {
			return (String)getValueAsObject(row, column);
		} catch (final ClassCastException exception) {
			throw new UdrException("Błąd odczytu wartości z wiersza: " + row + " i kolumny: "
					+ column + ", nieprawidłowy typ", exception);
		}
	}

	//------------------------------------------------------------------------
	public UdrStruct getValueAsStruct(final int row, final String columnName) throws UdrException {
		try {
			return (UdrStruct)getValueAsObject(row, columnName);
		} catch (final ClassCastException exception) {
			throw new UdrException("Błąd odczytu wartości z wiersza: " + row + " i kolumny: "
					+ columnName + ", nieprawidłowy typ", exception);
		}
	}

	//------------------------------------------------------------------------
	public UdrStruct getValueAsStruct(final int row, final int column) throws UdrException {
		try {
			return (UdrStruct)getValueAsObject(row, column);
		} catch (final ClassCastException exception) {
			throw new UdrException("Błąd odczytu wartości z wiersza: " + row + " i kolumny: "
					+ column + ", nieprawidłowy typ", exception);
		}
	}

	//------------------------------------------------------------------------
	public UdrTable getValueAsTable(final int row, final String columnName) throws UdrException {
		try {
			return (UdrTable)getValueAsObject(row, columnName);
		} catch (final ClassCastException exception) {
			throw new UdrException("Błąd odczytu wartości z wiersza: " + row + " i kolumny: "
					+ columnName + ", nieprawidłowy typ", exception);
		}
	}

	//------------------------------------------------------------------------
	public UdrTable getValueAsTable(final int row, final int column) throws UdrException {
		try {
			return (UdrTable)getValueAsObject(row, column);
		} catch (final ClassCastException exception) {
			throw new UdrException("Błąd odczytu wartości z wiersza: " + row + " i kolumny: "
					+ column + ", nieprawidłowy typ", exception);
		}
	}

	//------------------------------------------------------------------------
	public boolean hasField(final String colName) {
		// Uses the same case-insensitive lookup as getColumnDef, but answers false for an unknown
		// name instead of throwing.
		final UdrDataSourceColumnDef columnDef = locColumnMap
				.get(colName.toLowerCase());
		if (columnDef != null) {
			return true;
		}
		return false;
	}

	//------------------------------------------------------------------------
	public boolean isColumnSortable(final String column) throws UdrException {
		// The flag comes from addColumnDef, which gives false for STRUCT, TABLE and BOOLEAN
		// columns whatever the caller asked for.
		return getColumnDef(column).isSortable();
	}

	//------------------------------------------------------------------------
	public synchronized void sortByColumn(final String columnName, final boolean ascending)
			throws UdrException {
		final int locFldNumber = getColumnDef(columnName).getNumber();
		final FieldType locFieldType = getColumnDef(columnName).getType();

		try {
			// Sorts every stored row, including rows hidden by a filter. Collections.sort is
			// stable, so rows with equal values keep their previous relative order.
			Collections.sort(locData, new TLocRowComparator(locFldNumber, locFieldType, ascending));

			// Reordering locData invalidates the positions in filtrateIndex, so the filter runs
			// again over the new order.
			filter();
			
			// Listeners are told only after both the sort and the refilter have finished.
			notifyChange();
		} catch (final RuntimeException exception) {
			throw new UdrException("Błąd podczas sortowania wg kolumny: " + columnName, exception);
		}
	}

	public synchronized void sortByColumns(final String columnName[],
			final boolean ascending) throws UdrException {
		// Builds the multi-column comparator: each requested name is matched, ignoring case,
		// against the column definitions, and the match fills the column number into both index
		// arrays and records the column's type.
		final int[] column1 = new int[columnName.length];
		final int[] column2 = new int[columnName.length];
		final FieldType[] fieldType = new FieldType[columnName.length];

		for (int i = 0; i < columnName.length; ++i) {
			for (int j = 0; j < getColumnsDef().length; ++j) {
				// Unknown names leave index 0 and a null type in the arrays. A null type makes the
				// switch in compare throw, which ends up as UdrException. This method does not
				// notify listeners.
				if (columnName[i].equalsIgnoreCase(getColumnsDef()[j].getName())) {
					column1[i] = j;
					column2[i] = j;
					fieldType[i] = locColumnDef[j].getType();
				}
			}
		}
		final TLocRowComparator comparator = new TLocRowComparator(column1, column2, fieldType,
				ascending);
		try {
			// Sorts on all the given columns together, ascending or descending; the first name is
			// the primary key.
			Collections.sort(locData, comparator);
			filter();
		} catch (final RuntimeException exception) {
			throw new UdrException("Błąd podczas sortowania", exception);
		}

	}

	//------------------------------------------------------------------------
	public synchronized int binarySearchRowByKey(final UdrIdentifier[] key,
			final String[] keyColumnName) throws UdrException {
		try {

			// Key values beyond the number of key columns are ignored; fewer values than columns
			// is an error, and that UdrException passes the RuntimeException handler unchanged.
			if (key.length < keyColumnName.length) {
				throw new UdrException("Nie równa ilość elementów w kluczu i w kolumnach kluczowych");
			}

			final int[] column1 = new int[keyColumnName.length];
			final int[] column2 = new int[keyColumnName.length];
			final FieldType[] fieldType = new FieldType[keyColumnName.length];

			for (int i = 0; i < keyColumnName.length; ++i) {
				for (int j = 0; j < getColumnsDef().length; ++j) {
					if (keyColumnName[i].equalsIgnoreCase(getColumnsDef()[j].getName())) {
						column1[i] = j;
						column2[i] = j;
						fieldType[i] = locColumnDef[j].getType();
					}
				}
			}
			final TLocRowComparator comparator = new TLocRowComparator(column1, column2, fieldType,
					true);

			// A probe row with one slot per column: key values go in the key columns and every
			// other slot stays null, which the comparator never reads because it compares only the
			// key columns.
			final Object[] data = new Object[getColumnsDef().length];
			for (int i = 0; i < keyColumnName.length; ++i) {
				for (int j = 0; j < data.length; ++j) {
					if (keyColumnName[i].equalsIgnoreCase(getColumnsDef()[j].getName())) {
						data[j] = key[i];
					}
				}
			}
			final TLocRow locRow = new TLocRow(data);

			// locData must already be sorted ascending on the same key columns, or the result is
			// undefined. The result follows Collections.binarySearch: the matching position, or
			// -(insertion point) - 1 when the key is absent, so with sorted keys 10, 20, 30 a
			// search for 25 returns -3. The position is into locData, not into the filtered view.
			return Collections.binarySearch(locData, locRow, comparator);

		} catch (final RuntimeException exception) {
			throw new UdrException("Błąd wyszukania po kluczu", exception);
		}
	}

	//------------------------------------------------------------------------
	public synchronized int binarySearchRowByKey(final int[] key,
			final String[] keyColumnName) throws UdrException {
		try {
			if (key.length < keyColumnName.length) {
				throw new UdrException("Nie równa ilość elementów w kluczu i w kolumnach kluczowych");
			}

			final int[] column1 = new int[keyColumnName.length];
			final int[] column2 = new int[keyColumnName.length];
			final FieldType[] fieldType = new FieldType[keyColumnName.length];

			for (int i = 0; i < keyColumnName.length; ++i) {
				for (int j = 0; j < getColumnsDef().length; ++j) {
					if (keyColumnName[i].equalsIgnoreCase(getColumnsDef()[j].getName())) {
						column1[i] = j;
						column2[i] = j;
						fieldType[i] = locColumnDef[j].getType();
					}
				}
			}
			final TLocRowComparator comparator = new TLocRowComparator(column1, column2, fieldType,
					true);

			final Object[] data = new Object[getColumnsDef().length];
			for (int i = 0; i < keyColumnName.length; ++i) {
				for (int j = 0; j < data.length; ++j) {
					if (keyColumnName[i].equalsIgnoreCase(getColumnsDef()[j].getName())) {
						// A BIGDECIMAL column gets the int as a BigDecimal, so the comparator's
						// BigDecimal cast succeeds. In any other column the value goes in as an
						// Integer, which only an INTEGER column can compare.
						if (getColumnsDef()[j].getType() == FieldType.BIGDECIMAL) {
							data[j] = new BigDecimal(key[i]);
						}
						else {
							data[j] = key[i];
						}
					}
				}
			}
			final TLocRow locRow = new TLocRow(data);

			return Collections.binarySearch(locData, locRow, comparator);

		} catch (final RuntimeException exception) {
			throw new UdrException("Błąd wyszukania po kluczu", exception);
		}
	}

	//------------------------------------------------------------------------
	public synchronized void reformat(final UdrRowConverter converter)
			throws UdrException {
		// Describes the current layout to the converter: each column's lower-case name is mapped
		// to its number and type.
		final UdrColumnMap map = UdrFactory.createColumnMap();
		for (int i = 0; i < locColumnDef.length; ++i) {
			map.put(locColumnDef[i].getName().toLowerCase(), new TUdrColumnMapItem(i, locColumnDef[i]
					.getType()));
		}
		final UdrColumnMap convertedColumnMap = converter.convertColumnMap(map);
		// Replaces the column definitions with the converter's layout before any row is converted.
		// Every column is offered as sortable, still subject to the type rule in addColumnDef.
		createColumnsFromUdrColumnMap(convertedColumnMap, true); // upraszczamy isSortable na true

		// Each row is converted against the old layout held in map and replaced by the result,
		// whose length must equal the new column count.
		for (int i = 0; i < locData.size(); ++i) {
			final Object[] convertedData = converter.convertRow(map,
					locData.get(i).data);

			locData.set(i, new TLocRow(convertedData));
			if (convertedData.length != locColumnDef.length) {
				throw new UdrException(
						"Ilość kolumn w wierszu po konwersji niezgodna z definicją kolumn");
			}
		}
	}

	//------------------------------------------------------------------------
	// PRIVATE
	//------------------------------------------------------------------------
	private void notifyChange() {
		// Utworzenie kopii tabeli listenerów, aby w wyniku notifyChange nie mogła być
		// zmieniona podczas iteracji
		final UdrDataSourceChangeListener[] listenersCopy = new UdrDataSourceChangeListener[locChangeListenerTab
				.size()];

		for (int i = 0; i < locChangeListenerTab.size(); ++i) {
			listenersCopy[i] = locChangeListenerTab.get(i);
		}

		// Listeners are called on a new thread, so dataChanged may run after sortByColumn has
		// returned and does not hold this table's lock; a listener that reads the table waits for
		// the lock like any other caller.
		final Thread notificationThread = new Thread(new Runnable() {
			public void run() {
				for (int i = 0; i < listenersCopy.length; ++i) {
					listenersCopy[i].dataChanged();
				}
			}
		}, "UdrDataSourceDynamicTable - Data Change notification");
		// As a daemon, the notification thread does not keep the JVM alive.
		notificationThread.setDaemon(true);
		notificationThread.start();
	}

	//------------------------------------------------------------------------
	TUdrDataSourceDynamicTable(final UdrClosableIterator iterator) throws UdrException {
		locData = new ArrayList<TLocRow>();
		locColumnMap = new HashMap<String, UdrDataSourceColumnDef>();
		try {
			// If next() returns false on the first call, the table is left with no columns and no
			// rows.
			if (iterator.next()) {
				final UdrStruct struct = iterator.getCurrentValue();
				// Columns are taken from the first struct only. Later structs are read by the
				// names fixed here, so fields found only in later structs are not stored.
				createColumnsFromUdrStruct(struct, true); // na razie na true
				importDataFromUdrStruct(struct);

				while (iterator.next()) {
					importDataFromUdrStruct(iterator.getCurrentValue());
				}
			} else {
				// czyli pierwszy wiersz nie zostal pobrany - pusta tabela
				locColumnDef = new UdrDataSourceColumnDef[0];
			}
		} finally {
			// The iterator is closed whether loading succeeds or throws.
			iterator.close();
		}
	}

	//------------------------------------------------------------------------
	private void addColumnDef(final String name, final int number, final FieldType type,
			final boolean isSortable) {
		// kolumny typu STRUCT, TABLE i BOOLEAN nigdy nie sa sortowalne
		if (type == UdrStruct.FieldType.STRUCT || type == UdrStruct.FieldType.TABLE || type == UdrStruct.FieldType.BOOLEAN) {
			// The requested sortability is ignored for these three types, whose values the row
			// comparator treats as always equal.
			locColumnDef[number] = new TLocUdrDataSourceColumnDef(name, number, type, false);	
		}
		else {
			locColumnDef[number] = new TLocUdrDataSourceColumnDef(name, number, type, isSortable);
		}
		// The definition is written at the array index equal to number, so number must lie within
		// locColumnDef. A later column whose lower-cased name repeats an earlier one replaces it
		// in the map but not in the array.
		locColumnMap.put(new String(name).toLowerCase(), locColumnDef[number]);
	}

	//------------------------------------------------------------------------
	private void createColumnsFromUdrColumnMap(final UdrColumnMap map,
			final boolean isSortable) {
		final ArrayList<UdrDataSourceColumnDef> defTab = new ArrayList<UdrDataSourceColumnDef>();
		// Each map entry becomes a definition named by its key, with the number and type from the
		// entry. The sortable flag here is a placeholder that addColumnDef replaces.
		for (final Iterator<String> it = map.iterator(); it.hasNext();) {
			final String key = it.next();
			final UdrColumnMapItem columnMapItem = map.get(key);
			final TLocUdrDataSourceColumnDef columnDef = new TLocUdrDataSourceColumnDef(key,
					columnMapItem.getColumnNumber(), columnMapItem.getColumnType(),false);

			defTab.add(columnDef);
		}
		// Orders the definitions by column number. Because addColumnDef writes at index number,
		// the numbers in the map must run from 0 to size - 1, with no gaps or repeats, for every
		// slot to be filled.
		Collections.sort(defTab, new Comparator<UdrDataSourceColumnDef>() {
			public int compare(final UdrDataSourceColumnDef o1, final UdrDataSourceColumnDef o2) {
				if (o1.getNumber() < o2.getNumber()) {
					return -1;
				} else if (o1.getNumber() > o2.getNumber()) {
					return 1;
				} else {
					return 0;
				}
			}
		});
		// Clears the old name map so that names from the previous layout no longer resolve.
		locColumnMap.clear();
		locColumnDef = new UdrDataSourceColumnDef[defTab.size()];
		for (int i = 0; i < defTab.size(); ++i) {
			final UdrDataSourceColumnDef columnDef = defTab.get(i);
			addColumnDef(columnDef.getName(), columnDef.getNumber(), columnDef.getType(),
					isSortable);

		}
	}

	//------------------------------------------------------------------------
	private void createColumnsFromUdrStruct(final UdrStruct struct, final boolean isSortable) {
		//posortowanie kolumn rozumiane bedzie jako lista kolumn posortowana po rosnacej nazwie
		// najpierw przepisanie danych o kolumnach
		final ArrayList<UdrStructField> sortedFieldTab = new ArrayList<UdrStructField>();
		// Collects all fields of the struct, then sorts them by name so that column numbers follow
		// name order.
		final Iterator<UdrStructField> locIter = struct.asIterator();
		while (locIter.hasNext()) {
			sortedFieldTab.add(locIter.next());
		}
		// posortowanie po nazwie kolumn
		Collections.sort(sortedFieldTab, new Comparator<UdrStructField>() {
			// String.compareTo is case-sensitive, so upper-case names sort before lower-case ones:
			// fields "b", "A" and "a" become columns 0 "A", 1 "a" and 2 "b".
			public int compare(final UdrStructField o1, final UdrStructField o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});

		locColumnDef = new UdrDataSourceColumnDef[sortedFieldTab.size()];
		for (int i = 0; i < sortedFieldTab.size(); ++i) {
			final UdrStructField field = sortedFieldTab.get(i);
			addColumnDef(field.getName(), i, field.getType(),isSortable);
		}
	}

	//------------------------------------------------------------------------
	private void importDataFromUdrStruct(final UdrStruct struct) throws UdrException {
		final Object[] rowData = new Object[locColumnDef.length];
		for (int i = 0; i < locColumnDef.length; ++i) {
			// Each value is read by column name, so the field order within the struct does not
			// matter.
			Object obj = struct.getFieldObjectValue(locColumnDef[i].getName());
			// Numbers are normalized to the column's declared type. An Integer or BigInteger in a
			// BIGDECIMAL column becomes a BigDecimal. A BigDecimal in an INTEGER column becomes an
			// Integer through intValue, which drops any fraction, so 7.9 is stored as 7. Other
			// values, nulls included, are stored as read.
			if (locColumnDef[i].getType() == UdrStruct.FieldType.BIGDECIMAL && obj instanceof Integer) {
				// konwersja Integer -> BigDecimal
				rowData[i] = new BigDecimal((Integer)obj);
			}
			else if (locColumnDef[i].getType() == UdrStruct.FieldType.BIGDECIMAL && obj instanceof BigInteger) {
				// konwersja BigInteger -> BigDecimal
				rowData[i] = new BigDecimal(((BigInteger)obj));
			}
			else if (locColumnDef[i].getType() == UdrStruct.FieldType.INTEGER && obj instanceof BigDecimal){
				// konwersja BigDecimal -> Integer
				rowData[i] = ((BigDecimal)obj).intValue();
				
			}
			else {
				rowData[i] = obj;
			}
		}
		locData.add(new TLocRow(rowData));
	}

	//------------------------------------------------------------------------
	TUdrDataSourceDynamicTable(final String[] keyColumnName, final UdrDataSourceDynamicTable[] inputTabl)
			throws UdrException {
		// The merging constructor rejects an empty table array or an empty key list before doing
		// any work.
		if (inputTabl.length == 0) {
			throw new UdrException("Brak danych wejściowych");
		}
		if (keyColumnName.length == 0) {
			throw new UdrException("Kolumny klucza nie zostały zdefiniowane");
		}
		locData = new ArrayList<TLocRow>();
		locColumnMap = new HashMap<String, UdrDataSourceColumnDef>();

		// przeskanowanie wszystkich tabel i sprawdzenie zgodnosci kolumn;
		// wynik sprawdzania zapewni takze ze kazda tabela ma wszystkie kolumny klucza
		verifyInputTabels(keyColumnName, inputTabl);

		final int[][] columnMapping = prepareColumnStructure(keyColumnName, inputTabl);

		// Tables are merged in array order, and each merge re-sorts and collapses all rows
		// gathered so far, so non-key values for a key from later tables fill the row started by
		// earlier tables.
		for (int i = 0; i < inputTabl.length; ++i) {
			mergeInputTable(keyColumnName.length, columnMapping[i], inputTabl[i]);
		}

	}

	//------------------------------------------------------------------------
	private void verifyInputTabels(final String[] keyColumnName, final UdrDataSourceDynamicTable[] inputTabl)
			throws UdrException {
		// Checks each input table in turn: every key name must match exactly one of its columns,
		// ignoring case, and each of its columns is compared with the columns of every later
		// table.
		for (int i = 0; i < inputTabl.length; ++i) {
			// sprawdzenie kolumn - powtorzenie nazwy moze byc tylko dla kolumn kluczy
			// ile razy kolumna kluczowa wystepuje w biezacej tablicy
			final int columnKeyUsed[] = new int[keyColumnName.length];
			for (int p = 0; p < columnKeyUsed.length; ++p) {
				columnKeyUsed[p] = 0;
			}

			final UdrDataSourceColumnDef[] defTab1 = inputTabl[i].getColumnsDef();
			for (int j = 0; j < defTab1.length; ++j) {
				boolean justColumnKey = false; // zalozenie ze biezaca kolumna nie jest kolumna klucza
				// Whether the current column is a key decides whether a repeat in a later table is
				// allowed.
				for (int k = 0; k < keyColumnName.length; ++k) {
					if (defTab1[j].getName().compareToIgnoreCase(keyColumnName[k]) == 0) {
						// mamy do czynienia z kolumna klucza
						// trzeba ja zapamietac dla pozniejszego sprawdzenia czy zostala znaleziona
						// w kazdej tabeli dokladnie raz
						columnKeyUsed[k]++;
						justColumnKey = true;
						break;
					}
				}
				// Only later tables are scanned, so each pair of tables is checked once. A
				// repeated non-key name throws, and a repeated key name must have the same type in
				// both tables.
				for (int k = i + 1; k < inputTabl.length; ++k) {	
					final UdrDataSourceColumnDef[] defTab2 = inputTabl[k].getColumnsDef();
					for (int p = 0; p < defTab2.length; ++p) {
						if (defTab1[j].getName().compareToIgnoreCase(defTab2[p].getName()) == 0) {
							// znaleziono taka sama kolumne w dalszej tabeli
							// jesli justColumnKey jest falsem to biezaca kolumna
							// (indeks = j) nie jest kolumna klucza i nie powinna sie powtarzac
							if (!justColumnKey) {
								throw new UdrException("Powtórzona nazwa kolumny: " + defTab1[j].getName());
							}
							// skoro biezaca jest kolumna klucza - porownanie typow
							if (defTab1[j].getType() != defTab2[p].getType()) {
								throw new UdrException("Niezgodne typy kolumny z klucza o nazwie: "
										+ defTab1[j].getName());
							}
						}
					}
				}
			}
			// Example: with key names [id], a table with columns ID and Id gives a count of 2 and
			// fails, and a table with no id column gives 0 and fails.
			for (int p = 0; p < columnKeyUsed.length; ++p) {
				if (columnKeyUsed[p] == 0) {
					throw new UdrException(
							"W jednej z tablic wejściowych brak kolumny klucza: " + keyColumnName[p]);
				} else if (columnKeyUsed[p] > 1) {
					throw new UdrException("W jednej z tablic wejściowych kolumna klucza: "
							+ keyColumnName[p] + " występuje więcej niż jeden raz");
				}
			}
		}
	}

	//------------------------------------------------------------------------
	private int[][] prepareColumnStructure(final String[] keyColumnName,
			final UdrDataSourceDynamicTable[] inputTabl) throws UdrException {
		// The result has the key columns once plus every non-key column of every table: with key
		// [id], table A (id, a, b) and table B (id, c), the total is (3 - 1) + (2 - 1) + 1 = 4.
		int maxNumberOfColumn = 0;
		for (int j = 0; j < inputTabl.length; ++j) {
			maxNumberOfColumn += inputTabl[j].getColumnsDef().length - keyColumnName.length;
		}
		maxNumberOfColumn += keyColumnName.length;

		locColumnDef = new UdrDataSourceColumnDef[maxNumberOfColumn];

		// Odwzorowanie tabeli docelowej do tablicy z danymi z tabli wejsciowej
		// w kolejnych wierszach są poszczególne tabele wejściowe
		// w kolejnych kolumnach są kolejne kolumny z docelowej tabeli
		// wartość komórki to numer kolumny w tabeli wejsciowej
		// jesli komorka ma wartosc -1 to oznacza ze w tabeli wejsciowej brak tej kolumny
		final int[][] columnMapping = new int[inputTabl.length][maxNumberOfColumn];
		// wypelnienie wartoscia -1
		for (int i = 0; i < columnMapping.length; ++i) {
			for (int j = 0; j < columnMapping[i].length; ++j) {
				columnMapping[i][j] = -1;
			}
		}

		// dodanie kolumn kluczowych, przyjecie struktury z pierwszej tabeli
		int nextColumnNumber = 0;
		// Key columns come first, numbered 0 to keyCount - 1 in the order of keyColumnName, with
		// their types taken from the first table; verifyInputTabels has already checked that later
		// tables use the same key types.
		for (int i = 0; i < keyColumnName.length; ++i) {
			addColumnDef(keyColumnName[i], nextColumnNumber++, inputTabl[0]
					.getColumnDef(keyColumnName[i]).getType(),true);
		}
		for (int i = 0; i < inputTabl.length; ++i) {
			final UdrDataSourceColumnDef[] defTab = inputTabl[i].getColumnsDef();
			for (int j = 0; j < defTab.length; ++j) {
				// najpierw sprawdzenie czy to kolumna kluczowa
				boolean colIsKey = false;
				for (int k = 0; k < keyColumnName.length; ++k) {
					if (defTab[j].getName().compareToIgnoreCase(keyColumnName[k]) == 0) {
						colIsKey = true;
						// A key column of this table maps to result column k, its position in
						// keyColumnName.
						columnMapping[i][k] = j;
						break;
					}
				}
				if (!colIsKey) {
					// Non-key columns get the next free result number, in table order and then
					// column order. Continuing the example, if A lists a, b, id and B lists c, id,
					// the mapping rows are A [2, 0, 1, -1] and B [1, -1, -1, 0], which gives
					// columns id, a, b, c.
					columnMapping[i][nextColumnNumber] = j;
					addColumnDef(defTab[j].getName(), nextColumnNumber++,
							defTab[j].getType(),true);
				}
			}
		}
		return columnMapping;
	}

	//------------------------------------------------------------------------
	private void mergeInputTable(final int numbrOfKeyColumn, final int[] columnMapping,
			final UdrDataSourceDynamicTable inpuTabl) throws UdrException {
		// scalanie wierszy stanowiacych dla siebie kopie (w podanych jako numbrOfKeyColumn pierwszych elementach wiersza)
		// te ktore okaza sie kopiami musza zostac usuniete
		for (int i = 0; i < inpuTabl.getRowCount(); ++i) {
			// Each visible row of the input is appended as a full-width row, with nulls in the
			// columns the input lacks. Because rows are read through getRowCount and
			// getValueAsObject, a filter set on the input limits which rows are taken.
			final Object[] data = new Object[locColumnDef.length];

			for (int j = 0; j < data.length; ++j) {
				if (columnMapping[j] == -1) {
					data[j] = null;
				}
				else {
					data[j] = inpuTabl.getValueAsObject(i, columnMapping[j]);
				}
			}
			locData.add(new TLocRow(data));
		}
		// rekordy zaimportowano - teraz posortowanie
		// na razie utworzenie stałej tablicy kolejnych liczb
		final int[] column1 = new int[numbrOfKeyColumn];
		final int[] column2 = new int[numbrOfKeyColumn];
		final FieldType[] fieldType = new FieldType[numbrOfKeyColumn];

		// The key columns are result columns 0 to numbrOfKeyColumn - 1, so the comparator uses
		// those numbers directly.
		for (int i = 0; i < numbrOfKeyColumn; ++i) {
			column1[i] = i;
			column2[i] = i;
			fieldType[i] = locColumnDef[i].getType();
		}
		final TLocRowComparator comparator = new TLocRowComparator(column1, column2, fieldType,
				true);

		try {
		// Sorts all gathered rows ascending by key. The sort is stable, so rows already present
		// from earlier tables stay ahead of rows with equal keys that were just added.
		Collections.sort(locData, comparator);
		} catch (final RuntimeException exception) {
			throw new UdrException("Błąd podczas sortowania", exception);
		}
		//---------------------------
		// w tym miejscu musza zostac posklejane wiersze o rownych kluczach;
		// przepisywane sa te kolumny, ktore wystepuja w biezacej tabeli wejsciowej
		for (int i = 0; i < locData.size(); ++i) {
			// Equal keys are now adjacent. The inner loop walks forward from each row while the
			// keys stay equal, copying into it the columns this input supplies and marking each
			// later row for removal.
			final TLocRow currentRow = locData.get(i);
			// teraz iteracja od wiersza po obecnym
			// jesli wiersze beda rowne to do biezacego zostaja przerzucone kolumny z nastepnego
			// po czym nastepny jest oznaczony jako do wyrzucenia
			for (int k = i + 1; k < locData.size(); ++k) {
				final TLocRow rowToCompare = locData.get(k);
				if (comparator.compare(currentRow, rowToCompare) == 0) {
					// przekopiowanie kolumn
					for (int z = column1.length; z < locColumnDef.length; ++z) {
						// Only columns this input table provides are copied, so values from
						// earlier tables in other columns survive. Example: locData holds A's row
						// (5, x, y, null) and B adds (5, null, null, z); after the sort the A row
						// comes first, receives z in column 3, and B's row is marked. Among
						// several equal rows, the last one's values win.
						if (columnMapping[z] != -1) {
							currentRow.data[z] = rowToCompare.data[z];
						}
					}
					// oznaczenie do usuniecia
					rowToCompare.marked = true;
				} else {
					// Because the rows are sorted, once a key differs no later row can match the
					// current one.
					break;
				}
			}
		}
		// usunięcie wierszy oznaczonych
		for (int i = 0; i < locData.size(); ++i) {
			if (locData.get(i).marked) {
				locData.remove(i);
				// Stepping back after a removal keeps the index on the row that slid into the
				// freed position.
				--i;
			}
		}
		locData.trimToSize();
	}

	//------------------------------------------------------------------------
	public int compareRows(final String column, final int row1, final int row2) {
		try {
			// Compares one column's values in two rows, always in ascending order, with the row
			// numbers indexing locData directly rather than the filtered view.
			final FieldType locFieldType = getColumnDef(column).getType();
			final int locFldNumber = getColumnDef(column).getNumber();
			final Object[] data1 = locData.get(row1).data;
			final Object[] data2 = locData.get(row2).data;

			int res = 0;

			// Nulls order first, as in TLocRowComparator, and STRUCT, TABLE and BOOLEAN values
			// count as equal.
			if (data1[locFldNumber] == null && data2[locFldNumber] == null) {
				return 0;
			} else if (data1[locFldNumber] == null && data2[locFldNumber] != null) {
				return -1;
			} else if (data1[locFldNumber] != null && data2[locFldNumber] == null) {
				return 1;
			} else {
				switch (locFieldType) {
					case BIGDECIMAL :
						res = ((BigDecimal)data1[locFldNumber]).compareTo((BigDecimal)data2[locFldNumber]);
						break;
					case INTEGER :
						res = ((Integer)data1[locFldNumber]).compareTo((Integer)data2[locFldNumber]);
						break;
					case DATE :
						res = ((Date)data1[locFldNumber]).compareTo((Date)data2[locFldNumber]);
						break;
					case STRING :
						res = ((String)data1[locFldNumber]).compareToIgnoreCase((String)data2[locFldNumber]);
						break;
					case STRUCT :
						res = 0; 
						break;
					case TABLE :
						res = 0;
						break;
					case BOOLEAN :
						res = 0;
						break;
					case IDENTIFIER :
						try {
							res = ((UdrIdentifier)data1[locFldNumber]).compareUdr((UdrIdentifier)data2[locFldNumber]);
						} catch (final UdrException exception) {
							throw new RuntimeException(exception.getMessage(), exception);
						}
				}
			}
			return res;
		} catch (final UdrException exception) {
			// An unknown column name is printed and the rows count as equal, so 0 is returned
			// instead of an exception; row index errors are not caught here and reach the caller
			// unchanged.
			exception.printStackTrace();
			return 0;
		}
	}

	//------------------------------------------------------------------------
	public void setFiltr(final TUdrDataSourceDynamicTableFilter filtr) {
		// Setting null, or a filter with no column names, removes filtering; otherwise the visible
		// rows are recomputed at once. Listeners are not notified.
		locFiltr = filtr;
		filter();
	}

	//------------------------------------------------------------------------
	private void filter() {

		if (locFiltr == null || locFiltr.getColumnName().length == 0) {
			filtrateIndex = null;
			return;
		}

		// Rebuilt from scratch on every call by visiting the rows in locData order, so the stored
		// indexes end up ascending.
		filtrateIndex = new ArrayList<Integer>();

		// The search text becomes part of a regular expression surrounded by .*, so it matches
		// when it occurs anywhere in the value, and characters such as . or ( in it keep their
		// regex meaning. Both the pattern and the value are lower-cased, which makes the match
		// case-insensitive.
		final Pattern pattern = Pattern.compile(".*" + locFiltr.getSearch().toLowerCase() + ".*");
		Matcher matcher = null;

		// przejsc wszystkie wiersze i jesli spasuje to wskazac tylko ten numer
		for (int index = 0; index < locData.size(); ++index) {

			// A row passes when any one of the listed columns matches.
			for (final String colName : locFiltr.getColumnName()) {

				try {
					final Object obj = locData.get(index).data[getColumnDef(colName).getNumber()];
					String data = null;

					// Values are turned into text by type: strings as they are, dates as
					// dd.MM.yyyy HH:mm:ss, integers in decimal and BigDecimals through the 0.00
					// pattern. Nulls and values of other types yield no text and cannot match. For
					// example, the search 12 keeps a row whose Integer column holds 1203.
					if (obj instanceof String) {
						data = (String)obj;
					}
					else if (obj instanceof Date) {
						data = TDateTimeFactory.createDateTime((Date)obj).toStringFormatted("dd.MM.yyyy HH:mm:ss");
					}
					else if (obj instanceof Integer) {
						data = String.valueOf(obj);
					}
					else if (obj instanceof BigDecimal) {
						data = TNumbersFactory.createNumber((BigDecimal)obj).toStringFormatted("0.00");
					}

					if (data != null) {
						matcher = pattern.matcher(data.toLowerCase());

						if (matcher.matches()) {
							filtrateIndex.add(index);
							// Stops checking further columns, so each row index is added at most
							// once.
							break;
						}
					}
				} catch (final UdrException exception) {
					// An unknown filter column name is printed and skipped, and the remaining
					// columns are still tried.
					exception.printStackTrace();
				}
			}		
		}
	}

}
