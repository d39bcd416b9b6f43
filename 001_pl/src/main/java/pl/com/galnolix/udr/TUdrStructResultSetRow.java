/*
 * Presents one row, held as an Object array, as a UdrStruct: each field name is lower-cased and
 * looked up in the column map, and the resulting column number indexes the array. Typed getters
 * cast the raw value, converting Integer to BigDecimal or BigDecimal to Integer where asked. A
 * failed cast becomes a UdrException naming the field, and a name absent from the map also gives a
 * UdrException.
 */
package pl.com.galnolix.udr;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;

public class TUdrStructResultSetRow implements UdrStruct  {

		/**
		 * The array and the map are kept as given, not copied, so later changes to either show
		 * through this row.
		 */
		private UdrRowConverter.UdrColumnMap structColMap = null;
		private Object structData[] = null;

		public TUdrStructResultSetRow(Object structData[], UdrRowConverter.UdrColumnMap structColMap) {
			super();
			this.structData = structData;
			this.structColMap = structColMap;
		}

		/**
		 * Integer 5 becomes BigDecimal 5 and null stays null; any other type fails the cast and is
		 * reported as UdrException.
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
		 * A BigDecimal is truncated by intValue, e.g. 12.75 gives 12, and values beyond int range
		 * lose their high bits; null stays null.
		 */
		public Integer getFieldIntegerValue(String fieldName)
				throws UdrException {
			try {
				Object v = getFieldObjectValue(fieldName);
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
		 * Every getter goes through here. An unknown name raises UdrException, while a column
		 * number outside the array raises ArrayIndexOutOfBoundsException, which the typed getters
		 * report like a bad cast.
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

		public UdrStruct getFieldStructValue(String fieldName)
				throws UdrException {
			try {
				return (UdrStruct) getFieldObjectValue(fieldName);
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

		/**
		 * Returns the type recorded in the map, not the class of the stored value, so the two can
		 * differ.
		 */
		public FieldType getFieldType(String fieldName) throws UdrException {
			UdrRowConverter.UdrColumnMapItem item = (UdrRowConverter.UdrColumnMapItem) structColMap
					.get(fieldName.toLowerCase());
			if (item == null) {
				throw new UdrException("Brak pola: " + fieldName);
			}
			return item.getColumnType();
		}

		/**
		 * Fields follow the map's iteration order, each value and type is read when next is
		 * called, and remove is not supported.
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

		/**
		 * Checks only the map, not the array.
		 */
		public boolean hasField(String fieldName) {
			return structColMap.containsKey(fieldName.toLowerCase());
		}

	}
