/*
 * Static helpers that build and convert the UDR data types. They wrap result sets, single structs,
 * arrays, lists and file folders as UdrClosableIterator objects, map java.sql.Types codes to field
 * types, coerce key values to numbers, and copy, merge and compare structs. Most struct builders
 * walk a source struct's field iterator and re-add fields to a new TBasicUdrStruct through
 * addValue, which picks the typed add method from each field's FieldType. Many factory methods
 * only forward to a concrete class constructor, so their behaviour lives in those classes.
 */
package pl.com.galnolix.udr;

import java.math.BigDecimal;
import java.sql.Types;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap;
import pl.com.galnolix.udr.UdrStruct.FieldType;
import pl.com.galnolix.udr.UdrStruct.UdrStructField;

public class UdrFactory {

  public static UdrDataSourceDynamicTable createDynamicTable(UdrClosableIterator source)
    throws UdrException {

    return new TUdrDataSourceDynamicTable(source);
  }

  public static UdrDataSourceDynamicTable mergeDynamicTables(String[] names, UdrDataSourceDynamicTable[] source)
    throws UdrException {
    
    return new TUdrDataSourceDynamicTable(names, source);
  }

  /**
   * Three overloads pick the TUdrClosableIteratorResultSet constructor by converter kind; this one
   * passes no converter.
   */
  public static UdrClosableIterator createUdrClosableIterator( ISimpleResultSet rs ) {
    return new TUdrClosableIteratorResultSet(rs);
  }

  public static UdrClosableIterator createUdrClosableIterator( ISimpleResultSet rs, UdrRowConverter converter ) {
    return new TUdrClosableIteratorResultSet(rs, converter);
  }


  public static UdrClosableIterator createUdrClosableIterator( ISimpleResultSet rs, UdrVerticalConverter converter ) {
    return new TUdrClosableIteratorResultSet(rs, converter);
  }


  /**
   * Maps a java.sql.Types code to a field type. BIGINT joins the decimal and floating types as
   * BIGDECIMAL, while only TINYINT, SMALLINT and INTEGER give INTEGER. Any code not listed, such
   * as Types.BLOB, falls through to STRING, so this method never actually throws its declared
   * UdrException.
   */
  public static FieldType sqlType2UdrFieldType( int sqlType ) throws UdrException {
    switch (sqlType) {
      case Types.BIGINT:
      case Types.DECIMAL:
      case Types.DOUBLE:
      case Types.NUMERIC:
      case Types.FLOAT:
      case Types.REAL:
        return FieldType.BIGDECIMAL;
      case Types.BOOLEAN:
        return FieldType.BOOLEAN;
      case Types.TINYINT:
      case Types.INTEGER:
      case Types.SMALLINT:
        return FieldType.INTEGER;
      case Types.CHAR:
      case Types.LONGVARCHAR:
      case Types.VARCHAR:
        return FieldType.STRING;
      case Types.DATE:
      case Types.TIME:
      case Types.TIMESTAMP:
        return FieldType.DATE;
    }
    return FieldType.STRING;
  }

  public static UdrIdentifier createNullIdentifier() {
    return new TNullIdentifier();
  }

  /**
   * Coerces a key value to int. An Integer is unboxed; a Long is cast, so only its low 32 bits
   * survive; anything else is cast to BigDecimal, and intValue drops the fraction, so 7.9 gives 7.
   * A null value throws NullPointerException, and any other type throws ClassCastException.
   */
  public static int getKeyIdAsInt( Object value ) {
    if (value instanceof Integer)
      return (Integer) value;
    else if (value instanceof Long)
      return (int)((Long)value).longValue();
    else
      return ((BigDecimal)value).intValue();
  }

  /**
   * Only a BigDecimal is converted, with its fraction dropped. Every other value, null included,
   * is cast to Integer as it is, so a Long or String fails with ClassCastException.
   */
  public static Integer getValueAsInteger( Object value ) {
    if (value instanceof BigDecimal)
      return new Integer(((BigDecimal)value).intValue());
    return (Integer)value;
  }

  /**
   * Mirror of getValueAsInteger: only an Integer is widened, and every other value is cast to
   * BigDecimal unchanged, with null passing through as null.
   */
  public static BigDecimal getValueAsBigDecimal( Object value ) {
    if (value instanceof Integer)
      return new BigDecimal((Integer)value);
    return (BigDecimal)value;
  }

  public static UdrColumnMap createColumnMap() {
    return new TUdrColumnMap();
  }

  /**
   * Merges two structs into a new TBasicUdrStruct. Fields of combined are added first, then fields
   * of self only where no field of that name exists yet, so on a clash the value from combined
   * wins. For example, self {A=1, B=2} with combined {B=5} gives B=5 and A=1.
   */
  public static UdrStruct combineUdrStruct(UdrStruct self, UdrStruct combined) {
    TBasicUdrStruct result = new TBasicUdrStruct(); 

    Iterator<UdrStructField> si = combined.asIterator();
    while (si.hasNext()) {
      UdrStructField f = si.next();
      result = addValue(result, f.getName(), f.getValue(), f.getType());
    }
      
    Iterator<UdrStructField> ki = self.asIterator();
    while (ki.hasNext()) {
      UdrStructField f = ki.next();
      if (!result.hasField(f.getName())) {
        result = addValue(result, f.getName(), f.getValue(), f.getType());
      }
    }

    return result;
  }

  /**
   * Adds one field through the typed add method chosen by type, casting the value to that type's
   * class; a value of another class throws ClassCastException. Returns the struct it was given so
   * loops can reassign it.
   */
  private static TBasicUdrStruct addValue( TBasicUdrStruct result, String name,  Object value, FieldType type ) {
    switch (type) {
      case BIGDECIMAL:
        result.addBigDecimalValue(name, (BigDecimal)value);
        break;
      case BOOLEAN:
        result.addBooleanValue(name, (Boolean)value);
        break;
      case DATE:
        result.addDateValue(name, (Date)value);
        break;
      case IDENTIFIER:
        result.addIdentifierValue(name, (UdrIdentifier)value);
        break;
      case INTEGER:
        result.addIntegerValue(name,(Integer)value);
        break;
      case STRING:
        result.addStringValue(name,(String)value);
        break;
      case STRUCT:
        result.addStructValue(name, (UdrStruct)value);
        break;
      case TABLE:
        result.addTableValue(name, (UdrTable)value);
        break;
    }
    return result;
  }

  public static UdrClosableIterator udrStruct2ClosableIterator( UdrStruct single ) {
    return new TSingleUdrClosableIterator(single);
  }

  /**
   * Copies a struct field by field. Each non-null scalar value is rebuilt as a new object, nested
   * structs are copied by recursion, and tables are wrapped in TDuplicateUdrTable.
   */
  public static UdrStruct duplicateUdrStruct( UdrStruct source ) throws UdrException {
    TBasicUdrStruct result = new TBasicUdrStruct();
    Iterator<UdrStructField> si = source.asIterator();
    while (si.hasNext()) {
      UdrStructField f = si.next();
      Object value = null;
      switch (f.getType()) {
        case BIGDECIMAL:
          if (f.getValue() == null)
            value = null;
          else {
            BigDecimal vfr = (BigDecimal)f.getValue();
            // Rebuilding from the unscaled value and the scale keeps the exact scale: 12.50 has
            // unscaled 1250 and scale 2, so the copy is 12.50, not 12.5.
            value = new BigDecimal(vfr.unscaledValue(), vfr.scale());
          }
          break;
        case BOOLEAN:
          if (f.getValue() == null)
            value = null;
          else
            value = new Boolean(((Boolean)f.getValue()).booleanValue());
          break;
        case DATE:
          if (f.getValue() == null)
            value = null;
          else 
            value = new Date(((Date)f.getValue()).getTime());
          break;
        case IDENTIFIER:
          // A null identifier becomes a TNullIdentifier object in the copy rather than staying
          // null.
          if (f.getValue() == null)
            value = UdrFactory.createNullIdentifier();
          else
            value = ((UdrIdentifier)f.getValue()).duplicateUdr();
          break;
        case INTEGER:
          if (f.getValue() == null)
            value = null;
          else
            value = new Integer(((Integer)f.getValue()).intValue());
          break;
        case STRING:
          if (f.getValue() == null)
            value = null;
          else
            value = new String((String)f.getValue());
          break;
        case STRUCT:
          value = duplicateUdrStruct((UdrStruct)f.getValue());
          break;
        case TABLE:
          value = new TDuplicateUdrTable((UdrTable)f.getValue());
          break;
        // Reached only for a FieldType constant that has no case here; the exception aborts the
        // whole copy, and no partial result is returned.
        default:
          throw new UdrException("Nierozpoznany typ pola");
      }
      result = addValue(result, f.getName(), value, f.getType());
    }
    return result;
  }

  /**
   * Copies fields like the single-argument overload, but skips any field whose name equals an
   * entry of except when case is ignored. For example, except {"id"} drops a field named ID. An
   * empty except array copies every field.
   */
  public static UdrStruct duplicateUdrStruct( UdrStruct source, String[] except ) throws UdrException {
    TBasicUdrStruct result = new TBasicUdrStruct();
    Iterator<UdrStructField> si = source.asIterator();
    while (si.hasNext()) {
      UdrStructField f = si.next();
      boolean todup = true;
      String fName = f.getName();
      for (String e : except)
        if (e.compareToIgnoreCase(fName) == 0)
          todup = false;

      if (todup) {
        Object value = null;
        switch (f.getType()) {
          case BIGDECIMAL:
            if (f.getValue() == null)
              value = null;
            else {
              BigDecimal vfr = (BigDecimal)f.getValue();
              value = new BigDecimal(vfr.unscaledValue(), vfr.scale());
            }
            break;
          case BOOLEAN:
            if (f.getValue() == null)
              value = null;
            else
              value = new Boolean(((Boolean)f.getValue()).booleanValue());
            break;
          case DATE:
            if (f.getValue() == null)
              value = null;
            else 
              value = new Date(((Date)f.getValue()).getTime());
            break;
          case IDENTIFIER:
            value = ((UdrIdentifier)f.getValue()).duplicateUdr();
            break;
          case INTEGER:
            if (f.getValue() == null)
              value = null;
            else
              value = new Integer(((Integer)f.getValue()).intValue());
            break;
          case STRING:
            if (f.getValue() == null)
              value = null;
            else
              value = new String((String)f.getValue());
            break;
          case STRUCT:
            value = duplicateUdrStruct((UdrStruct)f.getValue());
            break;
          case TABLE:
            value = new TDuplicateUdrTable((UdrTable)f.getValue());
            break;
          default:
            throw new UdrException("Nierozpoznany typ pola");
        }
        result = addValue(result, f.getName(), value, f.getType());
      }
    }
    return result;
  }

  public static UdrClosableIterator udrStructTab2ClosableIterator( UdrStruct[] single ) {
    return new TTableUdrClosableIterator(single);
  }

  public static UdrClosableIterator udrStructArrayList2ClosableIterator(ArrayList<UdrStruct> single ) {
    return new TArrayListUdrClosableIterator(single);
  }

  /**
   * When source is already a TBasicUdrStruct, it is returned as is rather than copied. Otherwise
   * its fields are re-added to a new struct, which shares the value objects.
   */
  public static TBasicUdrStruct asBasicUdrStruct( UdrStruct source ) {
    if (source instanceof TBasicUdrStruct)
      return (TBasicUdrStruct)source;
    TBasicUdrStruct result = new TBasicUdrStruct();
    Iterator<UdrStructField> si = source.asIterator();
    while (si.hasNext()) {
      UdrStructField f = si.next();
      result = addValue(result, f.getName(), f.getValue(), f.getType());
    }
    return result;
  }

  /**
   * Returns a struct in which each field named in keys holds an Integer from getKeyIdAsInt (Long
   * 42 becomes 42) or null. With excludeNull, only non-null fields are kept. A null keys set skips
   * the conversion, and keys absent from the struct are ignored.
   */
  public static TBasicUdrStruct getDataFromUdrStructAsBasicUdrStructConvertKeys( UdrStruct source, Set<String> keys, boolean excludeNull ) throws UdrException {

    // If source is already a TBasicUdrStruct, this is the same object, so the key conversion below
    // rewrites the caller's struct in place.
    TBasicUdrStruct result = UdrFactory.asBasicUdrStruct(source);

    if (keys != null)
      for (String key : keys)
        if (result.hasField(key)) {
          Object value = result.getFieldObjectValue(key);
          if (value == null)
            result.addIntegerValue(key, null);
          else
            result.addIntegerValue(key, new Integer(getKeyIdAsInt(value)));
        }

    // Surviving field objects go into a fresh struct, so with excludeNull the returned struct is
    // never the caller's object.
    if (excludeNull) {
      TBasicUdrStruct r = new TBasicUdrStruct();
      Iterator<UdrStructField> si = result.asIterator();
      while (si.hasNext()) {
        UdrStructField f = si.next();
        if (f.getValue() != null)
          r.addUdrField(f);
      }
      result = r;
    }

    return result;
  }

  /**
   * Wraps another iterator; next and close only forward. The key conversion runs on every
   * getCurrentValue call, so reading the same row twice converts it twice.
   */
  public static UdrClosableIterator createUdrClosableIterator( final UdrClosableIterator source, final Set<String> keys, final boolean excludeNull ) {
    return new UdrClosableIterator() {
      public boolean next() throws UdrException {
        return source.next();
      }
      public UdrStruct getCurrentValue() throws UdrException {
        return getDataFromUdrStructAsBasicUdrStructConvertKeys(source.getCurrentValue(), keys, excludeNull);
      }
      public void close() {
        source.close();
      }
    };
  }

  /**
   * Element order follows the collection's iteration order, and the table type comes from the
   * first element.
   */
  public static UdrTable collection2UdrTable(Collection<?> col) throws UdrException {
    return array2UdrTable(col.toArray(new Object[col.size()]));
  }

  /**
   * Builds a TBaseUdrTable typed only by the class of the first element; later elements are handed
   * to addElement without a type check here. An empty array gives an empty STRUCT table. A first
   * element of an unlisted class throws UdrException, and a null first element throws
   * NullPointerException.
   */
  public static UdrTable array2UdrTable(Object ... tab) throws UdrException {
    if (tab.length == 0)
      return new TBaseUdrTable(FieldType.STRUCT);

    FieldType type = null;
    // A single UdrIdentifier element gives an IDENTIFIER table.
    if (tab[0] instanceof UdrIdentifier)
      type = FieldType.IDENTIFIER;
    else if (tab[0] instanceof Date)
      type = FieldType.DATE;
    else if (tab[0] instanceof BigDecimal)
      type = FieldType.BIGDECIMAL;
    else if (tab[0] instanceof Boolean)
      type = FieldType.BOOLEAN;
    else if (tab[0] instanceof Integer)
      type = FieldType.INTEGER;
    else if (tab[0] instanceof String)
      type = FieldType.STRING;
    else if (tab[0] instanceof UdrStruct)
      type = FieldType.STRUCT;
    else if (tab[0] instanceof UdrTable)
      type = FieldType.TABLE;
    else
      throw new UdrException("Nieobsługiwany typ elementu tablicy : " + tab[0].getClass().toString());

    TBaseUdrTable result = new TBaseUdrTable(type);
    for (Object val : tab)
      result.addElement(val);
    return result;
  }

  public static UdrClosableIterator fileList2ClosableIterator( String itemName, ArrayList<String> folders ) {
    return new TFileListUdrClosableIterator(itemName, folders);
  }

  public static UdrClosableIterator file2ClosableIterator( String folder ) {
    return new TFileListUdrClosableIterator(folder);
  }

  public static ArrayList<String> iterator2FileList( String folder, UdrClosableIterator iterator ) throws Exception {
    return TFileListUdrClosableIterator.iterator2FileList(folder, iterator);
  }

  public static UdrStruct iteratorPart2File( String folder, UdrStruct data ) throws Exception {
    return TFileListUdrClosableIterator.iteratorPart2File(folder, data);
  }

  /**
   * Orders two structs by one field: first by the position of the field types in FieldType, then
   * null before non-null, then by value. Strings use the given collator and identifiers use
   * compareUdr. STRUCT and TABLE match no case, so two non-null values of those types compare as
   * 0.
   */
  public static int compareUdrByField(String fName, UdrStruct a, UdrStruct b, Collator collator ) throws UdrException {
    
    UdrStruct.FieldType aType = a.getFieldType(fName);
    UdrStruct.FieldType bType = b.getFieldType(fName);

    // For example, if one struct holds the field as INTEGER and the other as STRING, the one whose
    // type constant comes earlier in FieldType sorts first, whatever the values.
    if (aType.ordinal() > bType.ordinal())
      return 1;
    else if (aType.ordinal() < bType.ordinal())
      return -1;

    Object aValue = a.getFieldObjectValue(fName);
    Object bValue = b.getFieldObjectValue(fName);

    // Null sorts before any value. The identity check that follows returns 0 for two nulls or for
    // one shared object, before any typed getter runs.
    if (aValue == null && bValue != null) {
      return -1;
    }
    else if (aValue != null && bValue == null) {
      return 1;
    }
    else if (aValue == bValue) {
      return 0;
    }
    
    int result = 0;
    switch (aType) {
      case BIGDECIMAL:
        result = a.getFieldBigDecimalValue(fName).compareTo(b.getFieldBigDecimalValue(fName));
        break;
      case BOOLEAN:
        result = a.getFieldBooleanValue(fName).compareTo(b.getFieldBooleanValue(fName));
        break;  
      case DATE:
        result = a.getFieldDateValue(fName).compareTo(b.getFieldDateValue(fName));
        break;
      case IDENTIFIER:
        result = a.getFieldIdentifierValue(fName).compareUdr(b.getFieldIdentifierValue(fName));
        break;
      case INTEGER:
        result = a.getFieldIntegerValue(fName).compareTo(b.getFieldIntegerValue(fName));
        break;
      case STRING:
        result = collator.compare(a.getFieldStringValue(fName), b.getFieldStringValue(fName));
        break;
    }

    return result;
  }

}
