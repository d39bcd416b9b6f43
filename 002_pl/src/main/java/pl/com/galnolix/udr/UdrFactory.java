/*
 * Static helpers for the UDR layer. They wrap result sets, arrays, lists, single structs and file
 * paths in closable iterators, and map JDBC column types onto FieldType. They also convert numeric
 * key objects to int, Integer or BigDecimal, merge, copy and filter structs field by field, build
 * typed tables from arrays, compare two structs on one field, and turn bytes into hex text and
 * back. Every struct built here goes through addValue, which dispatches on FieldType to the
 * matching typed add method of TBasicUdrStruct, so merge, copy and conversion all share one
 * casting rule. The class has no fields and every method is static, so calls need no order.
 */
package pl.com.galnolix.udr;

import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Types;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import pl.com.galnolix.udr.UdrStruct.FieldType;
import pl.com.galnolix.udr.UdrStruct.UdrStructField;

/**
 * Fabryka standardowych obiektów implementujących interfejsy warstwy UDR
 */
public class UdrFactory {
	
	/**
	 * Konstruuje obiekt implementujący interfejs UdrDataSourceDynamicTable z
	 * iteratora
	 */
	@SuppressWarnings({ "rawtypes", "unchecked", "unused" })
	public static UdrDataSourceDynamicTable createDynamicTable(UdrClosableIterator udrClosableIterator)
			throws UdrException {
		// Only passes the iterator to the TUdrDataSourceDynamicTable constructor; the factory adds
		// nothing of its own.
		return new TUdrDataSourceDynamicTable(udrClosableIterator);
	}

	/**
	 * Konstruuje obiekt implementujący interfejs UdrDataSourceDynamicTable na
	 * podstawie listy źródeł danych, każde ze źródeł może być poprzedzone innym
	 * zestawem kolumn
	 */
	@SuppressWarnings({ "rawtypes", "unchecked", "unused" })
	public static UdrDataSourceDynamicTable mergeDynamicTables(String[] mergedColumns,
			UdrDataSourceDynamicTable tabl[]) throws UdrException {
		return new TUdrDataSourceDynamicTable(mergedColumns, tabl);
	}

	/**
	 * Konstruuje obiekt implementujący interfejs UdrClosableIterator na podstawie
	 * ISimpleResultSet podając jeszcze zapytanie jakie tworzy ta tabela
	 */
	public static UdrClosableIterator createUdrClosableIterator(ISimpleResultSet rs, String sql) {
		TUdrClosableIteratorResultSet cit = new TUdrClosableIteratorResultSet(rs);
		// setSql is called after construction so that getSql on the returned iterator reports this
		// query; the overloads without an sql argument never call it.
		cit.setSql(sql);
		return cit;
	}

	/**
	 * Konstruuje obiekt implementujący interfejs RawDataClosableIterator na podstawie
	 * ISimpleResultSet podając jeszcze zapytanie jakie tworzy ta tabela
	 */
	public static RawDataClosableIterator createRawDataClosableIterator(ISimpleResultSet rs, String sql) {
		// Same pattern as the UdrClosableIterator overload, but it builds the
		// RawDataClosableIterator implementation.
		TRawDataClosableIteratorResultSet cit = new TRawDataClosableIteratorResultSet(rs);
		cit.setSql(sql);
		return cit;
	}
	
	/**
	 * Konstruuje obiekt implementujący interfejs UdrClosableIterator na podstawie
	 * ISimpleResultSet
	 */
	public static UdrClosableIterator createUdrClosableIterator(ISimpleResultSet rs) {
		return new TUdrClosableIteratorResultSet(rs);
	}	
		
	/**
	 * Konstruuje obiekt implementujący interfejs UdrClosableIterator na podstawie
	 * ISimpleResultSet plus iterator dostarcza dostarcza wartości przekonwertowane
	 * konwerterem podając jeszcze zapytanie jakie tworzy ta tabela
	 */
	public static UdrClosableIterator createUdrClosableIterator(ISimpleResultSet rs, UdrRowConverter c, String sql) {
		// The converter overloads differ only in the converter type: a UdrRowConverter or a
		// UdrVerticalConverter selects a different constructor overload.
		TUdrClosableIteratorResultSet cit = new TUdrClosableIteratorResultSet(rs, c);
		cit.setSql(sql);
		return cit;
	}
	
	/**
	 * Konstruuje obiekt implementujący interfejs UdrClosableIterator na podstawie
	 * ISimpleResultSet plus iterator dostarcza dostarcza wartości przekonwertowane
	 * konwerterem
	 */
	public static UdrClosableIterator createUdrClosableIterator(ISimpleResultSet rs, UdrRowConverter c) {
		return new TUdrClosableIteratorResultSet(rs, c);
	}

	/**
	 * Konstruuje obiekt implementujący interfejs UdrClosableIterator na podstawie
	 * ISimpleResultSet plus iterator dostarcza dostarcza wartości przekonwertowane
	 * konwerterem podając jeszcze zapytanie jakie tworzy ta tabela
	 */
	public static UdrClosableIterator createUdrClosableIterator(ISimpleResultSet rs, UdrVerticalConverter c,
			String sql) {
		TUdrClosableIteratorResultSet cit = new TUdrClosableIteratorResultSet(rs, c);
		cit.setSql(sql);
		return cit;
	}
	
	/**
	 * Konstruuje obiekt implementujący interfejs UdrClosableIterator na podstawie
	 * ISimpleResultSet plus iterator dostarcza dostarcza wartości przekonwertowane
	 * konwerterem
	 */
	public static UdrClosableIterator createUdrClosableIterator(ISimpleResultSet rs, UdrVerticalConverter c) {
		return new TUdrClosableIteratorResultSet(rs, c);
	}
	
	/**
	 * Konwertuje typ pola SQL na typ pola UDR
	 */
	public static UdrStruct.FieldType sqlType2UdrFieldType(int getColumnType) throws UdrException {
		// TIMESTAMP, DATE and TIME all become DATE. BIGINT becomes BIGDECIMAL, not INTEGER, like
		// the other wide or fractional numerics. Only INTEGER, SMALLINT and TINYINT become
		// INTEGER. The method never actually throws the declared UdrException.
		switch (getColumnType) {
		case Types.TIMESTAMP:
			return UdrStruct.FieldType.DATE;
		case Types.DATE:
			return UdrStruct.FieldType.DATE;
		case Types.TIME:
			return UdrStruct.FieldType.DATE;
		case Types.DECIMAL:
			return UdrStruct.FieldType.BIGDECIMAL;
		case Types.DOUBLE:
			return UdrStruct.FieldType.BIGDECIMAL;
		case Types.REAL:
			return UdrStruct.FieldType.BIGDECIMAL;
		case Types.BIGINT:
			return UdrStruct.FieldType.BIGDECIMAL;
		case Types.NUMERIC:
			return UdrStruct.FieldType.BIGDECIMAL;
		case Types.FLOAT:
			return UdrStruct.FieldType.BIGDECIMAL;
		case Types.INTEGER:
			return UdrStruct.FieldType.INTEGER;
		case Types.SMALLINT:
			return UdrStruct.FieldType.INTEGER;
		case Types.TINYINT:
			return UdrStruct.FieldType.INTEGER;
		case Types.BOOLEAN:
			return UdrStruct.FieldType.BOOLEAN;
		case Types.VARCHAR:
			return UdrStruct.FieldType.STRING;
		case Types.LONGVARCHAR:
			return UdrStruct.FieldType.STRING;
		case Types.CHAR:
			return UdrStruct.FieldType.STRING;
		case Types.BLOB:
			return UdrStruct.FieldType.BYTEA;
		case Types.BINARY:
			return UdrStruct.FieldType.BYTEA;
			// Every JDBC code not listed, for example Types.VARBINARY or Types.CLOB, falls here
			// and is reported as STRING rather than BYTEA.
			default:
			return UdrStruct.FieldType.STRING;
		}
	}
	/**
	 * Tworzy pusty identyfikator
	 */
	public static UdrIdentifier createNullIdentifier() {
		return new TNullIdentifier();
	}

	/**
	 * Pobiera zawartość obiektu będącego identyfikatorem i rzutuje na Integer
	 */
	public static int getKeyIdAsInt(Object keyId) {
		// Long, BigInteger and BigDecimal are narrowed with intValue, which keeps the low 32 bits
		// without a range check (Long 4294967297L gives 1) and drops any fraction (BigDecimal 3.9
		// gives 3).
		if (keyId instanceof Integer) {
			return ((Integer) keyId).intValue();
		}
		if (keyId instanceof Long) {
			return ((Long) keyId).intValue();
		}
		if (keyId instanceof BigInteger) {
			return ((BigInteger) keyId).intValue();
		}
		// Any other type reaches this cast: a String throws ClassCastException and null throws
		// NullPointerException. isKeyIdAsInt accepts exactly the types this method handles, so it
		// can be used as a guard.
		return ((BigDecimal) keyId).intValue();
	}

	/**
	 * Sprawdza czy identyfikator można traktować jako Integer
	 */
	public static boolean isKeyIdAsInt(Object keyId) {
		// Returns true for the same four types getKeyIdAsInt converts, so true means that call
		// will not throw; null gives false because instanceof is false for null.
		if (keyId instanceof Integer) {
			return true;
		}
		if (keyId instanceof Long) {
			return true;
		}
		if (keyId instanceof BigDecimal) {
			return true;
		}
		if (keyId instanceof BigInteger) {
			return true;
		}
		return false;
	}

	/**
	 * Udostępnianie wartości jako integer z przekonwertowaniem
	 */
	public static Integer getValueAsInteger(Object v) {
		// Narrowing follows the same rule as getKeyIdAsInt. A null input falls through to the
		// final cast and returns null, while an unlisted type such as String throws
		// ClassCastException.
		if (v instanceof BigDecimal) {
			return new Integer(((BigDecimal) v).intValue());
		}
		if (v instanceof BigInteger) {
			return new Integer(((BigInteger) v).intValue());
		}
		if (v instanceof Long) {
			return new Integer(((Long) v).intValue());
		}
		return (Integer) v;
	}

	/**
	 * Udostępnianie wartości jako bigdecimal z przekonwertowaniem
	 */
	public static BigDecimal getValueAsBigDecimal(Object v) {
		// Integer and Long widen exactly. A BigInteger or Double input reaches the final cast and
		// throws ClassCastException, and null is returned as null.
		if (v instanceof Integer) {
			return new BigDecimal(((Integer) v).intValue());
		}
		if (v instanceof Long) {
			return new BigDecimal(((Long) v).longValue());
		}
		return (BigDecimal) v;
	}

	/**
	 * Tworzy mapę kolumn
	 */
	public static UdrRowConverter.UdrColumnMap createColumnMap() {
		return new TUdrColumnMap();
	}

	/**
	 * Łączy dwa UdrStruct w jeden tworzący taki wynikowy obiekt
	 */
	public static UdrStruct combineUdrStruct(UdrStruct us1, UdrStruct us2) {
		// Fields of us2 are added first and us1 contributes only names not already present, so us2
		// wins on duplicates: us1 {a=1,b=2} and us2 {b=5} give {b=5,a=1}. Values are shared
		// references, not copies.
		TBasicUdrStruct some_struct = new TBasicUdrStruct();
		for (Iterator b = us2.asIterator(); b.hasNext();) {
			UdrStruct.UdrStructField f = (UdrStruct.UdrStructField) b.next();
			some_struct = addValue(some_struct, f.getName(), f.getValue(), f.getType());
		}

		for (Iterator b = us1.asIterator(); b.hasNext();) {
			UdrStruct.UdrStructField f = (UdrStruct.UdrStructField) b.next();
			// This skip is what gives us2 precedence; without it, us1 values would also be passed
			// to addValue under names already taken.
			if (some_struct.hasField(f.getName()))
				continue;
			some_struct = addValue(some_struct, f.getName(), f.getValue(), f.getType());
		}
		return some_struct;
	}

	/**
	 * Metoda pomocnicza dodająca wartość do UDR-a
	 */
	private static TBasicUdrStruct addValue(TBasicUdrStruct some_struct, String name, Object value,
			UdrStruct.FieldType type) {
		// The value is cast to the Java type that matches the declared FieldType, so a mismatch
		// throws ClassCastException, while null passes every cast. The same struct instance is
		// returned, so callers that reassign it still hold one object.
		switch (type) {
		case IDENTIFIER:
			some_struct.addIdentifierValue(name, (UdrIdentifier) value);
			break;
		case DATE:
			some_struct.addDateValue(name, (Date) value);
			break;
		case BIGDECIMAL:
			some_struct.addBigDecimalValue(name, (BigDecimal) value);
			break;
		case BOOLEAN:
			some_struct.addBooleanValue(name, (Boolean) value);
			break;
		case INTEGER:
			some_struct.addIntegerValue(name, (Integer) value);
			break;
		case STRING:
			some_struct.addStringValue(name, (String) value);
			break;
		case STRUCT:
			some_struct.addStructValue(name, (UdrStruct) value);
			break;
		case TABLE:
			some_struct.addTableValue(name, (UdrTable) value);
			break;
		case BYTEA:
			some_struct.addBytesValue(name, (byte []) value);
			break;
		}
		return some_struct;
	}

	/**
	 * Przerabia pojedynczą strukturę UDR na iterator do tego struktury
	 */
	public static UdrClosableIterator udrStruct2ClosableIterator(UdrStruct us) {
		return new TSingleUdrClosableIterator(us);
	}

	/**
	 * Tworzy głęboką kopię UDR-a
	 */
	public static UdrStruct duplicateUdrStruct(UdrStruct us) throws UdrException {
		// Builds a fresh TBasicUdrStruct with a new value object for each field, so later changes
		// to the copy do not reach the source. A BigDecimal is rebuilt from its unscaled value and
		// scale, so 1.50 keeps scale 2.
		TBasicUdrStruct some_struct = new TBasicUdrStruct();
		for (Iterator b = us.asIterator(); b.hasNext();) {
			UdrStruct.UdrStructField f = (UdrStruct.UdrStructField) b.next();
			Object val = null;
			switch (f.getType()) {
			case BIGDECIMAL:
				if (f.getValue() == null) {
					val = null;
				} else {
					BigDecimal b_dec = (BigDecimal) f.getValue();
					val = new BigDecimal(b_dec.unscaledValue(), b_dec.scale());
				}
				break;
			case BOOLEAN:
				if (f.getValue() == null) {
					val = null;
				} else {
					val = new Boolean(((Boolean) f.getValue()).booleanValue());
				}
				break;
			case DATE:
				if (f.getValue() == null) {
					val = null;
				} else {
					Date b_dat = (Date) f.getValue();
					val = new Date(b_dat.getTime());
				}
				break;
			case IDENTIFIER:
				if (f.getValue() == null) {
					// A null identifier is replaced by createNullIdentifier(), so an IDENTIFIER
					// field in the copy is never null, unlike every other type here, where null
					// stays null.
					val = createNullIdentifier();
				} else {
					val = ((UdrIdentifier) f.getValue()).duplicateUdr();
				}
				break;

			case INTEGER:
				if (f.getValue() == null) {
					val = null;
				} else {
					val = new Integer(((Integer) f.getValue()).intValue());
				}
				break;
			case STRING:
				if (f.getValue() == null) {
					val = null;
				} else {
					val = new String((String) f.getValue());
				}
				break;
			case STRUCT:
				// Recursion copies nested structs to any depth, and a null nested struct stays
				// null.
				val = f.getValue() == null ? null : duplicateUdrStruct((UdrStruct) f.getValue());
				break;
			case TABLE:
				// Unlike the other cases there is no null check: the table value, even a null one,
				// is handed to TDuplicateUdrTable, so the copied field holds a wrapper object.
				val = (Object) new TDuplicateUdrTable((UdrTable) f.getValue());
				break;
			case BYTEA:
				byte bytes[] = (byte []) f.getValue();
				// A null array stays null, and an empty array gives a new empty array because the
				// loop then runs zero times.
				val = bytes == null ? null : new byte [bytes.length];
				for (int i = 0; bytes != null && i < bytes.length; i++) {
					((byte [])val)[i] = bytes[i];
				}
				break;
			default:
				// Every current FieldType constant has a case above, so this is reached only for a
				// constant added to the enum later.
				throw new UdrException("Nierozpoznany typ pola");
			}
			some_struct = addValue(some_struct, f.getName(), val, f.getType());
		}
		return some_struct;
	}
	
	/**
	 * Tworzy głęboką kopię UDR-a. Taka wersja metody kopiuje UDR bez podanych
	 * w tablicy nazw pól (porównanie bez uwzględniania wielkości liter)
	 */
	public static UdrStruct duplicateUdrStruct(UdrStruct us,String tabExcludeFieldName[]) throws UdrException {
		// Uses the same per-type copy rules, but skips top-level fields whose name matches any
		// entry case-insensitively; excluding "ID" drops a field named "id". A null array, or a
		// null entry in it, throws NullPointerException. An empty array copies every field.
		TBasicUdrStruct some_struct = new TBasicUdrStruct();
		for (Iterator b = us.asIterator(); b.hasNext();) {
			boolean skip = false;
			UdrStruct.UdrStructField f = (UdrStruct.UdrStructField) b.next();
			String nam = f.getName();
			// The loop keeps going after a match; any match is enough to set skip.
			for (String nm : tabExcludeFieldName ) {
				if (nm.compareToIgnoreCase(nam) == 0) {
					skip = true;
				}
			}
			
			if (!skip) {
				Object val = null;
				switch (f.getType()) {
				case BIGDECIMAL:
					if (f.getValue() == null) {
						val = null;
					} else {
						BigDecimal b_dec = (BigDecimal) f.getValue();
						val = new BigDecimal(b_dec.unscaledValue(), b_dec.scale());
					}
					break;
				case BOOLEAN:
					if (f.getValue() == null) {
						val = null;
					} else {
						val = new Boolean(((Boolean) f.getValue()).booleanValue());
					}
					break;
				case DATE:
					if (f.getValue() == null) {
						val = null;
					} else {
						Date b_dat = (Date) f.getValue();
						val = new Date(b_dat.getTime());
					}
					break;
				case IDENTIFIER:
					if (f.getValue() == null) {
						val = createNullIdentifier();
					} else {
						val = ((UdrIdentifier) f.getValue()).duplicateUdr();
					}
					break;
	
				case INTEGER:
					if (f.getValue() == null) {
						val = null;
					} else {
						val = new Integer(((Integer) f.getValue()).intValue());
					}
					break;
				case STRING:
					if (f.getValue() == null) {
						val = null;
					} else {
						val = new String((String) f.getValue());
					}
					break;
				case STRUCT:
					// Nested structs are copied by the one-argument overload, so the exclusion
					// list does not apply below the top level.
					val = f.getValue() == null ? null : duplicateUdrStruct((UdrStruct) f.getValue());
					break;
				case TABLE:
					val = (Object) new TDuplicateUdrTable((UdrTable) f.getValue());
					break;
				case BYTEA:
					byte bytes[] = (byte []) f.getValue();
					val = bytes == null ? null : new byte [bytes.length];
					for (int i = 0; bytes != null && i < bytes.length; i++) {
						((byte [])val)[i] = bytes[i];
					}
					break;
				default:
					throw new UdrException("Nierozpoznany typ pola");
				}
				some_struct = addValue(some_struct, f.getName(), val, f.getType());
			}
		}
		return some_struct;
	}	

	/**
	 * Przerabia tablicę UdrStruct na iterator
	 */
	public static UdrClosableIterator udrStructTab2ClosableIterator(UdrStruct[] us) {
		return new TTableUdrClosableIterator(us);
	}

	/**
	 * Przerabia na iterator listę struktur UDR
	 */
	public static UdrClosableIterator udrStructArrayList2ClosableIterator(ArrayList<UdrStruct> us) {
		return new TArrayListUdrClosableIterator(us);
	}

	/**
	 * Konwertuje UdrStruct na zwykły UDR
	 */
	public static TBasicUdrStruct asBasicUdrStruct(UdrStruct us) {
		// An argument that is already a TBasicUdrStruct is returned as the same object, not a
		// copy. Any other struct is copied field by field with shared value references.
		TBasicUdrStruct some_struct;
		if (us instanceof TBasicUdrStruct)
			return (TBasicUdrStruct) us;
		some_struct = new TBasicUdrStruct();
		for (Iterator b = us.asIterator(); b.hasNext();) {
			UdrStruct.UdrStructField f = (UdrStruct.UdrStructField) b.next();
			some_struct = addValue(some_struct, f.getName(), f.getValue(), f.getType());
		}
		return some_struct;
	}

	/**
	 * Metoda konwertująca identyfikatory pól w UDR- rze na integery, opcjonalnie
	 * pomija pola o wartości null
	 */
	public static TBasicUdrStruct getDataFromUdrStructAsBasicUdrStructConvertKeys(UdrStruct struc, Set<String> idColumn,
			boolean skipNullFields) throws UdrException {
		// Because asBasicUdrStruct may return the caller's own object, the key conversions below
		// write into the input struct whenever it is already a TBasicUdrStruct.
		TBasicUdrStruct retObj = asBasicUdrStruct(struc);
		if (idColumn != null) {
			for (String nam : idColumn) {
				// Names in idColumn that the struct lacks are ignored. Each present field is
				// re-added with INTEGER type, and a null value stays null but is now typed
				// INTEGER.
				if (retObj.hasField(nam)) {
					Object keyIdx = retObj.getFieldObjectValue(nam);
					if (keyIdx == null) {
						retObj.addIntegerValue(nam, null);
					} else {
						// The stored value must be Integer, Long, BigInteger or BigDecimal,
						// otherwise getKeyIdAsInt throws. The result is autoboxed into Object and
						// unboxed by the (int) cast on the next line.
						Object oldKey = getKeyIdAsInt(keyIdx);
						retObj.addIntegerValue(nam, new Integer((int) oldKey));
					}
				}
			}
		}
		if (skipNullFields) {
			// Dropping nulls builds a new struct, so this step never changes retObj itself. For
			// example, {id=null,name="x"} becomes {name="x"}.
			TBasicUdrStruct newData = new TBasicUdrStruct();
			for (Iterator b = retObj.asIterator(); b.hasNext();) {
				UdrStruct.UdrStructField f = (UdrStruct.UdrStructField) b.next();
				if (f.getValue() == null)
					continue;
				newData.addUdrField(f);
			}
			retObj = newData;
		}
		return retObj;
	}

	/**
	 * Tworzy iterator konwertujący struktury UDR w ten sposób że pola
	 * identyfikatorowe konwertuje na Integery
	 */
	public static UdrClosableIterator createUdrClosableIterator(UdrClosableIterator unit,
			final Set<String> idFields, final boolean skipNullFields) {
		// The wrapper converts lazily: each getCurrentValue call fetches the source row and
		// converts it again, while next and close are forwarded to the source unchanged.
		return new UdrClosableIterator() {
			final UdrClosableIterator source = unit;
			final Set<String> idColumnList = idFields;
			// allowNull holds skipNullFields unchanged, so true means null fields are dropped from
			// each returned struct.
			final boolean allowNull = skipNullFields;

			@Override
			public boolean next() throws UdrException {
				return source.next();
			}

			@Override
			public UdrStruct getCurrentValue() throws UdrException {
				UdrStruct struct = source.getCurrentValue();
				return UdrFactory.getDataFromUdrStructAsBasicUdrStructConvertKeys(struct, idColumnList, allowNull);
			}

			@Override
			public void close() {
				source.close();
			}

			@Override
			public String getSql() {
				// Returns an empty string instead of the source iterator's SQL.
				return "";
			}

		};
	}

	/**
	 * Konwertuje dowolna kolekcję na tablicę UDR-ową
	 */
	public static UdrTable collection2UdrTable(Collection<?> can) throws UdrException {
		// Copies the collection into an Object array in the collection's iteration order, so the
		// table's element type comes from the first element, as array2UdrTable decides.
		return array2UdrTable(can.toArray(new Object[can.size()]));
	}

	/**
	 * Konwertuje tablicę obiektów na UdrTable
	 */
	public static UdrTable array2UdrTable(Object... udrIds) throws UdrException {
		FieldType ft;
		// With no elements there is nothing to infer a type from, so an empty table typed STRUCT
		// is returned.
		if (udrIds.length == 0) {
			TBaseUdrTable udrt = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			return udrt;
		}

		// Only the first element decides the type; the remaining elements go to addElement with no
		// check here, so ("a", 5) builds a STRING table and passes 5 to it. Long, BigInteger and
		// byte[] match no branch.
		if (udrIds[0] instanceof UdrIdentifier) {
			ft = UdrStruct.FieldType.IDENTIFIER;
		} else {
			if (udrIds[0] instanceof Date) {
				ft = UdrStruct.FieldType.DATE;
			} else {
				if (udrIds[0] instanceof BigDecimal) {
					ft = UdrStruct.FieldType.BIGDECIMAL;
				} else {
					if (udrIds[0] instanceof Boolean) {
						ft = UdrStruct.FieldType.BOOLEAN;
					} else {
						if (udrIds[0] instanceof Integer) {
							ft = UdrStruct.FieldType.INTEGER;
						} else {
							if (udrIds[0] instanceof String) {
								ft = UdrStruct.FieldType.STRING;
							} else {
								if (udrIds[0] instanceof UdrStruct) {
									ft = UdrStruct.FieldType.STRUCT;
								} else {
									if (udrIds[0] instanceof UdrTable) {
										ft = UdrStruct.FieldType.TABLE;
									} else {
										// If the first element is null, every instanceof test
										// fails and getClass() throws NullPointerException instead
										// of this UdrException.
										throw new UdrException(
												"Nieobsługiwany typ elementu tablicy : " + udrIds[0].getClass().toString());
									}
								}
							}
						}
					}
				}
			}

		}

		TBaseUdrTable udrt = new TBaseUdrTable(ft);
		for (Object t : udrIds) {
			udrt.addElement(t);
		}

		return udrt;

	}

	/**
	 * Tworzy iterator z listy ściezek w systemie plików
	 */
	public static UdrClosableIterator fileList2ClosableIterator(String isDir, ArrayList<String> lst) {
		// The file-list helpers below only delegate to TFileListUdrClosableIterator, which does
		// the reading and writing.
		return new TFileListUdrClosableIterator(isDir,lst);
	}

	/**
	 * Tworzy iterator przeznaczony do odtworzenia UDR-a z pliku
	 */
	public static UdrClosableIterator file2ClosableIterator(String isDir) {
		return new TFileListUdrClosableIterator(isDir);
	}

	/**
	 * 	Tworzy listę plików i danych wraz z nią z iteratora
	 */
	public static ArrayList<String> iterator2FileList(String isDir, UdrClosableIterator cit) throws Exception {
		return TFileListUdrClosableIterator.iterator2FileList(isDir, cit  );
	}
	
	/**
	 * 	Zapisuje do pliku obiekt UdrStruct
	 */
	
	public static UdrStruct iteratorPart2File(String isDir, UdrStruct cit) throws Exception {
		return TFileListUdrClosableIterator.iteratorPart2File(isDir, cit);
	}

	/**
	 * Porównuje dwie instancje UdrStruct po podanym polu
	 */
	public static int compareUdrByField(String fieldName, UdrStruct lhs, UdrStruct rhs, Collator collator)
			throws UdrException {
		// Structs are ordered first by field type, in enum declaration order, so any INTEGER field
		// sorts before any STRING field whatever the values. Next, null sorts before non-null, and
		// both null, or the same object, gives 0.
		FieldType lhsType = lhs.getFieldType(fieldName);
		FieldType rhsType = rhs.getFieldType(fieldName);
		if (lhsType.ordinal() > rhsType.ordinal())
			return 1;
		if (lhsType.ordinal() < rhsType.ordinal())
			return -1;
		Object lhsVal = lhs.getFieldObjectValue(fieldName);
		Object rhsVal = rhs.getFieldObjectValue(fieldName);
		if (lhsVal == null && rhsVal != null)
			return -1;
		if (lhsVal != null && rhsVal == null)
			return 1;
		if (lhsVal == rhsVal)
			return 0;
		int res = 0;
		// STRUCT, TABLE and BYTEA have no case, so res stays 0 and such fields always compare as
		// equal.
		switch (lhsType) {
		case IDENTIFIER:
			res = lhs.getFieldIdentifierValue(fieldName).compareUdr(rhs.getFieldIdentifierValue(fieldName));
			break;
		case DATE:
			res = lhs.getFieldDateValue(fieldName).compareTo(rhs.getFieldDateValue(fieldName));
			break;
		case BIGDECIMAL:
			res = lhs.getFieldBigDecimalValue(fieldName).compareTo(rhs.getFieldBigDecimalValue(fieldName));
			break;
		case BOOLEAN:
			res = lhs.getFieldBooleanValue(fieldName).compareTo(rhs.getFieldBooleanValue(fieldName));
			break;
		case INTEGER:
			res = lhs.getFieldIntegerValue(fieldName).compareTo(rhs.getFieldIntegerValue(fieldName));
			break;
		case STRING:
			// The collator is used only here, so it may be null when the field is not a STRING or
			// one of the values is null.
			res = collator.compare(lhs.getFieldStringValue(fieldName), rhs.getFieldStringValue(fieldName));
			break;
		}
		return res;
	}

	/**
	 * Tworzy unikalne nazwy plików w katalogu uwzględniając to że może być to co
	 * podano lub z przyrostkiem typu _0,_1 itd
	 */
	public static String getUniqueFileName(String dir,String fileName) {
		// dir is joined by plain concatenation, so it must already end with a separator. The
		// return value is the bare name without dir: if "a.txt" exists, "a_0.txt" through
		// "a_999.txt" are tried in turn, and null is returned when all 1000 exist.
		File f  = new File(dir+fileName);
		if (!f.exists()) {
			return fileName;
		} else {
		  // The last dot splits the name, so "x.tar.gz" gives base "x.tar" and extension ".gz",
		  // and candidates look like "x.tar_0.gz".
		  int d  = fileName.lastIndexOf(".");
		  // Without a dot the extension is empty, so "a" gives candidates "a_0", "a_1" and so on.
		  if (d < 0) d = fileName.length();
		  String ext = fileName.substring(d,  fileName.length());
		  fileName = fileName.substring(0, d);
		  for (int i = 0 ; i < 1000 ;i++) {
			  String nam = fileName + "_" + Integer.toString(i) + ext ;
			  f = new File(dir+nam);
			  if (!f.exists()) return nam;
		  }
		}
		return null;
	}
	
	/**
	 * Standardowa metoda przygotowująca strukturę pola UDR-owego
	 */
	
	public static UdrStructField createField(String name, FieldType t, Object fval) throws UdrException {
		return new TBasicUdrField(name, t, fval);
	}
	
	/**
	 * Konwertuje tablicę bajtów do postaci String hexadecymalnie
	 */
	public static String byteTab2String(byte b[],int l) {
		// Converts the first l bytes into two uppercase hex digits each, so l larger than b.length
		// throws ArrayIndexOutOfBoundsException. For example, {10, -1} with l=2 gives "0AFF".
		String s = "";
		for (int i = 0 ; i < l ; i++ ) {
			int t = b[i];
			// Java bytes are signed, so the value is moved into the range 0 to 255 before
			// formatting: -1 becomes 255, printed as FF.
			if (t < 0) t = 256+t;
			s+=String.format("%02X",t);
		}
		return s;
	}

	/**
	 * Konwertuje String zawierający hexadecymalnie zapisane bajty do
	 * tablicy bajtów
	 */
	public static byte [] string2ByteTab(String s) throws Exception {
		
		// Each byte needs two characters, so odd-length text is rejected. Empty text gives an
		// empty array.
		if (s.length() % 2 != 0) throw new Exception("Błędny format tekstu");
		byte []ta = new byte [s.length() / 2];
		for (int i = 0 ; i < s.length() / 2; i++) {
		  // The end index is i*2+2, so each pair is parsed in base 16, lowercase included, and
		  // cast to byte: "ff" gives 255, stored as -1. A non-hex pair throws
		  // NumberFormatException, which is rethrown unchanged.
		  try { ta[i] = (byte)Integer.parseInt(s.substring(i*2, (i*2)+1+1),16);
		  } catch (java.lang.NumberFormatException e){
			  throw e;
		  }
		}
		return ta;
	}
	
	
}
