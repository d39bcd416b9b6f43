/*
 * Adapts an ISimpleResultSet into an iterator of UdrStruct rows. init records the source columns
 * in inColMap, and each constructor sets outColMap either to that same map or to the map a row or
 * vertical converter derives from it. next reads one raw row, or a group of consecutive rows when
 * a vertical converter is set. It passes them through the converter, if there is one, and wraps
 * the result with outColMap in a TLocUdrStruct, which getCurrentValue returns. close closes the
 * result set and notifies extended converters.
 */
package pl.com.galnolix.udr;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

class TUdrClosableIteratorResultSet implements UdrClosableIterator {

	/**
	 * Each constructor sets at most one converter: a vertical converter makes next group rows, and
	 * a row converter maps one row at a time.
	 */
	private UdrRowConverter locRowConverter = null;
	private UdrVerticalConverter locVertConverter = null;
	private ISimpleResultSet locRs = null;
	/**
	 * inColMap maps lower-cased source column names to their positions; outColMap describes the
	 * rows that are actually returned.
	 */
	private UdrRowConverter.UdrColumnMap inColMap = UdrFactory.createColumnMap();
	private UdrRowConverter.UdrColumnMap outColMap = UdrFactory.createColumnMap();
	/**
	 * Null until next first succeeds; getCurrentValue throws while it is null.
	 */
	private UdrStruct currentValue = null;
	/**
	 * In simple mode this holds the last raw row read; in vertical mode it holds the read-ahead
	 * row that opens the next group, or null at the start and after the end.
	 */
	private Object locRow[] = null;
	private int columnCount = 0;
	private ArrayList<Object[]> locRowList = null;

	/**
	 * Row view built by next, with values in an array that outColMap locates by lower-cased name;
	 * typed getters turn a failed cast into UdrException naming the field.
	 */
	private class TLocUdrStruct implements UdrStruct {

		private UdrRowConverter.UdrColumnMap structColMap = null;
		private Object structData[] = null;

		TLocUdrStruct(Object structData[], UdrRowConverter.UdrColumnMap structColMap) {
			super();
			this.structData = structData;
			this.structColMap = structColMap;
		}

		/**
		 * Integer 5 becomes BigDecimal 5; null stays null.
		 */
		public BigDecimal getFieldBigDecimalValue(String fieldName)
				throws UdrException {
			try {
				Object v = getFieldObjectValue(fieldName);
				if (v instanceof Integer) {
					return new BigDecimal(((Integer) v).intValue());
				}
				return (BigDecimal) v;
			} catch (RuntimeException e) {
				throw new UdrException("Błąd odczytu pola: " + fieldName
						+ ", nieprawidłowy typ", e);
			}
		}

		public Boolean getFieldBooleanValue(String fieldName)
				throws UdrException {
			try {
				return (Boolean) getFieldObjectValue(fieldName);
			} catch (RuntimeException e) {
				throw new UdrException("Błąd odczytu pola: " + fieldName
						+ ", nieprawidłowy typ", e);
			}
		}

		public Date getFieldDateValue(String fieldName) throws UdrException {
			try {
				return (Date) getFieldObjectValue(fieldName);
			} catch (RuntimeException e) {
				throw new UdrException("Błąd odczytu pola: " + fieldName
						+ ", nieprawidłowy typ", e);
			}
		}

		public UdrIdentifier getFieldIdentifierValue(String fieldName)
				throws UdrException {
			try {
				return (UdrIdentifier) getFieldObjectValue(fieldName);
			} catch (RuntimeException e) {
				throw new UdrException("Błąd odczytu pola: " + fieldName
						+ ", nieprawidłowy typ", e);
			}
		}

		/**
		 * A BigDecimal is truncated by intValue, e.g. 7.9 gives 7.
		 */
		public Integer getFieldIntegerValue(String fieldName)
				throws UdrException {
			try {
				Object v = getFieldObjectValue(fieldName);
				if ( v == null ) {
					return null;
				}
				if ( v instanceof BigDecimal ) {
					return new Integer(((BigDecimal)v).intValue());
				}
				return (Integer) v;
			} catch (RuntimeException e) {
				throw new UdrException("Błąd odczytu pola: " + fieldName
						+ ", nieprawidłowy typ", e);
			}
		}

		/**
		 * An unknown name raises UdrException; the column number indexes structData directly.
		 */
		public Object getFieldObjectValue(String fieldName)
				throws UdrException {
			UdrRowConverter.UdrColumnMapItem item = (UdrRowConverter.UdrColumnMapItem) structColMap
					.get(fieldName.toLowerCase());
			if (item == null) {
				throw new UdrException("Brak pola: " + fieldName);
			}
			return structData[item.getColumnNumber()];
		}

		public String getFieldStringValue(String fieldName)
				throws UdrException {
			try {
				return (String) getFieldObjectValue(fieldName);
			} catch (RuntimeException e) {
				throw new UdrException("Błąd odczytu pola: " + fieldName
						+ ", nieprawidłowy typ", e);
			}
		}

		public UdrTable getFieldTableValue(String fieldName)
				throws UdrException {
			try {
				return (UdrTable) getFieldObjectValue(fieldName);
			} catch (RuntimeException e) {
				throw new UdrException("Błąd odczytu pola: " + fieldName
						+ ", nieprawidłowy typ", e);
			}
		}

		public FieldType getFieldType(String fieldName) throws UdrException {
			UdrRowConverter.UdrColumnMapItem item = (UdrRowConverter.UdrColumnMapItem) structColMap
					.get(fieldName.toLowerCase());
			if (item == null) {
				throw new UdrException("Brak pola: " + fieldName);
			}
			return item.getColumnType();
		}

		/**
		 * Fields follow the column map's iteration order, and each value is read when next is
		 * called.
		 */
		public Iterator<UdrStructField> asIterator() {
			return new Iterator<UdrStructField>() {
				Iterator<String> locIter = structColMap.iterator();

				public boolean hasNext() {
					return locIter.hasNext();
				}

				public UdrStructField next() {
					final String tmpName = locIter.next();
					final UdrRowConverter.UdrColumnMapItem item = (UdrRowConverter.UdrColumnMapItem) structColMap
							.get(tmpName);
					return new UdrStructField() {
						Object val = structData[item.getColumnNumber()];
						FieldType type = item.getColumnType();
						String name = tmpName;

						public Object getValue() {
							return val;
						}

						public FieldType getType() {
							return type;
						}

						public String getName() {
							return name;
						}
					};
				}

				public void remove() {
					throw new UnsupportedOperationException(
							"Operacja usuwania nie jest obsługiwana");
				}
			};
		}

		public boolean hasField(String fieldName) {
			return structColMap.containsKey(fieldName.toLowerCase());
		}

		public UdrStruct getFieldStructValue(String fieldName)
				throws UdrException {
			try {
				return (UdrStruct) getFieldObjectValue(fieldName);
			} catch (RuntimeException e) {
				throw new UdrException("Błąd odczytu pola: " + fieldName
						+ ", nieprawidłowy typ", e);
			}
		}

	}

	/**
	 * init must run first, because it sets columnCount and clears locRow; locRow is then sized so
	 * simpleNextRow can allocate arrays of the same length. Rows are returned as read, so
	 * outColMap is the same object as inColMap.
	 */
	TUdrClosableIteratorResultSet(ISimpleResultSet rs) {
		super();
		locRowConverter = null;
		locVertConverter = null;
		locRs = rs;
		init();
		locRow = new Object[columnCount];
		for (int i = 0; i < locRow.length; i++) {
			locRow[i] = null;
		}
		outColMap = inColMap;
	}

	/**
	 * The output map is derived only once, here, so a converter whose columns depend on its own
	 * setup must be configured before this constructor runs.
	 */
	TUdrClosableIteratorResultSet(ISimpleResultSet rs,
			UdrRowConverter udrRowConverter) {
		super();
		locRowConverter = udrRowConverter;
		locVertConverter = null;
		locRs = rs;
		init();
		locRow = new Object[columnCount];
		for (int i = 0; i < locRow.length; i++) {
			locRow[i] = null;
		}
		outColMap = locRowConverter.convertColumnMap(inColMap);
	}

	/**
	 * locRow stays null after init, so the first group starts empty.
	 */
	TUdrClosableIteratorResultSet(ISimpleResultSet rs,
			UdrVerticalConverter udrVerticalConverter) {
		super();
		locRowConverter = null;
		locVertConverter = udrVerticalConverter;
		locRs = rs;
		init();
		outColMap = locVertConverter.convertColumnMap(inColMap);
	}

	/**
	 * Columns are numbered 0 to n-1 by position; when two names match after lower-casing, the
	 * later column replaces the earlier one in the map.
	 */
	private void init() {
		String columnName[] = locRs.getColumnNames();
		UdrStruct.FieldType columnType[] = locRs.getColumnTypes();
		columnCount = columnName.length;
		locRow = null;
		for (int i = 0; i < columnName.length; i++) {
			inColMap.put(columnName[i].toLowerCase(), new TUdrColumnMapItem(i,
					columnType[i]));
		}
	}

	/**
	 * Closes the source first, then notifies an extended converter.
	 */
	public void close() {
		if (locRs != null) {
			locRs.close();
		}
		if (locRowConverter != null
				&& locRowConverter instanceof UdrRowConverterExt) {
			((UdrRowConverterExt) locRowConverter).notifyMainResultSetClosed();
		}
		if (locVertConverter != null
				&& locVertConverter instanceof UdrVerticalConverterExt) {
			((UdrVerticalConverterExt) locVertConverter)
					.notifyMainResultSetClosed();
		}
	}

	/**
	 * Loops because a converter may return null to drop a row, in which case the next row or group
	 * is tried; returns false only when the source runs out.
	 */
	public boolean next() throws UdrException {
		while (true) {
			boolean b = false;
			Object[] tmpRow = null;

			if (locVertConverter != null) {
				b = nextWithVerticalGroup();
			} else {
				b = simpleNextRow();
			}
			if (!b) {
				return false;
			}
			if (locVertConverter != null) {
				tmpRow = locVertConverter.convertRowList(inColMap, locRowList);
			} else if (locRowConverter != null) {
				tmpRow = locRowConverter.convertRow(inColMap, locRow);
			} else {
				tmpRow = locRow;
			}
			if (tmpRow != null) {
				currentValue = new TLocUdrStruct(tmpRow, outColMap);
				return true;
			}
		}
	}

	/**
	 * A new array is made for each row, because a struct built without a converter keeps this very
	 * array.
	 */
	private boolean simpleNextRow() throws UdrException {
		boolean r = locRs.nextRow();
		if (r) {
			locRow = new Object[locRow.length];
			for (int i = 0; i < locRow.length; i++) {
				locRow[i] = locRs.getValue(i);
			}
		}
		return r;
	}

	/**
	 * A group starts with the read-ahead row and keeps taking rows until isNewRow, comparing the
	 * last row taken with the new one, reports a break. Example with rows A1, A2, B1 and a break
	 * before B1: the first call returns A1 and A2 and keeps B1, the second returns B1 at the end
	 * of the data, and the third returns false.
	 */
	private boolean nextWithVerticalGroup() throws UdrException {
		locRowList = new ArrayList<Object[]>();
		if (locRow != null) {
			locRowList.add(locRow);
		}
		while (true) {
			Object[] tmpRow = null;
			if (!locRs.nextRow()) {
				locRow = null;
				break;//nie ma wiecej wierszy
			}
			tmpRow = new Object[columnCount];
			for (int i = 0; i < columnCount; i++) {
				tmpRow[i] = locRs.getValue(i);
			}
			if (locRow != null && locVertConverter.isNewRow(inColMap, locRow, tmpRow)) {
				locRow = tmpRow;
				break;
			}
			locRowList.add(tmpRow);
			locRow = tmpRow;
		}
		if (locRowList.size() > 0)
			return true;
		return false;
	}

	public UdrStruct getCurrentValue() throws UdrException {
		if (currentValue == null) {
			throw new UdrException("Wartość niezainicjowana");
		}
		return currentValue;
	}

}
