/*
 * Typed reads of struct fields that never throw, plus field renaming. getField is the single read
 * path: it checks presence, nullness and the runtime class of the stored value, wraps BigDecimal
 * and Date values in INumber and IDateTime, and turns any exception into null after printing it to
 * standard error. Each getFieldAs pair then replaces that null with a default, so a missing field,
 * a null value and a value of the wrong class all look the same to callers. remapUdr builds a new
 * struct whose fields are renamed through a name map that ignores case.
 */
package pl.com.galnolix.udr;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import pl.com.galnolix.udr.UdrStruct.FieldType;
import pl.com.galnolix.udr.UdrStruct.UdrStructField;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class UdrGetter {


  /**
   * Shared default for getFieldAsIdentifier; every call without a default returns this same
   * instance.
   */
  private static UdrIdentifier NULL_IDENTIFIER = new TNullIdentifier();


  /**
   * Returns null for a missing field, a null value, a value whose class does not match type, or
   * any error. The result type depends on type: INumber for BIGDECIMAL, IDateTime for DATE, and
   * the stored object otherwise. For example, a field holding Integer 5 read as BIGDECIMAL gives
   * null, not 5.
   */
  public static Object getField(UdrStruct udr, String fieldName, FieldType type) {

    try {
      // A present field with a null value returns here. A missing field goes on to the switch,
      // where the hasField test in each case yields null.
      if (udr.hasField(fieldName))
        if (udr.getFieldObjectValue(fieldName) == null)
          return null;

      switch (type) {

        case BIGDECIMAL:
          return udr.hasField(fieldName) && udr.getFieldObjectValue(fieldName) instanceof BigDecimal ? TNumbersFactory.createNumber(udr.getFieldBigDecimalValue(fieldName)) : null;

        case BOOLEAN:
          return udr.hasField(fieldName) && udr.getFieldObjectValue(fieldName) instanceof Boolean ? udr.getFieldBooleanValue(fieldName) : null;

        case DATE:
          return udr.hasField(fieldName) && udr.getFieldObjectValue(fieldName) instanceof Date ? TDateTimeFactory.createDateTime(udr.getFieldDateValue(fieldName)) : null;

        case IDENTIFIER:
          return udr.hasField(fieldName) && udr.getFieldObjectValue(fieldName) instanceof UdrIdentifier ? udr.getFieldIdentifierValue(fieldName) : null;

        case INTEGER:
          return udr.hasField(fieldName) && udr.getFieldObjectValue(fieldName) instanceof Integer ? udr.getFieldIntegerValue(fieldName) : null;

        case STRING:
          return udr.hasField(fieldName) && udr.getFieldObjectValue(fieldName) instanceof String ? udr.getFieldStringValue(fieldName) : null;

        case STRUCT:
          return udr.hasField(fieldName) && udr.getFieldObjectValue(fieldName) instanceof UdrStruct ? udr.getFieldStructValue(fieldName) : null;

        case TABLE:
          return udr.hasField(fieldName) && udr.getFieldObjectValue(fieldName) instanceof UdrTable ? udr.getFieldTableValue(fieldName) : null;

        default:
          System.err.println("Nieobsługiwany typ pola: " + type.name());
          return null;
      }
    } catch (UdrException e) {
      // Both catch blocks print the message and stack trace to standard error and return null, so
      // a failing read cannot be told apart from an absent field.
      System.err.println("Nieoczekiwany błąd w UdrGetter.getField: " + e.getMessage());
      e.printStackTrace(System.err);
      return null;
    } catch (Throwable e) {
      System.err.println("Nieoczekiwany błąd w UdrGetter.getField: " + e.getMessage());
      e.printStackTrace(System.err);
      return null;
    }
  }

  /**
   * The overloads without a default supply one per type: zero, false, a date-time built from 0L,
   * the shared null identifier, 0, an empty string, or a new empty STRUCT table or struct.
   */
  public static BigDecimal getFieldAsBigDecimal(UdrStruct udr, String fieldName) { return getFieldAsBigDecimal(udr, fieldName, TNumbersFactory.ZERO.asBigDecimal()); }

  /**
   * Reads through the BIGDECIMAL path and unwraps the INumber; an Integer-valued field is not
   * converted and yields defValue.
   */
  public static BigDecimal getFieldAsBigDecimal(UdrStruct udr, String fieldName, BigDecimal defValue) {
    INumber val = (INumber) getField(udr, fieldName, FieldType.BIGDECIMAL);
    return val != null ? val.asBigDecimal() : defValue;
  }

  public static boolean getFieldAsBoolean(UdrStruct udr, String fieldName) { return getFieldAsBoolean(udr, fieldName, false); }

  public static boolean getFieldAsBoolean(UdrStruct udr, String fieldName, boolean defValue) {
    Boolean val = (Boolean) getField(udr, fieldName, FieldType.BOOLEAN);
    return val != null ? val : defValue;
  }

  public static IDateTime getFieldAsDateTime(UdrStruct udr, String fieldName) { return getFieldAsDateTime(udr, fieldName, TDateTimeFactory.createDateTime(0L)); }

  public static IDateTime getFieldAsDateTime(UdrStruct udr, String fieldName, IDateTime defValue) {
    IDateTime val = (IDateTime) getField(udr, fieldName, FieldType.DATE);
    return val != null ? val : defValue;
  }

  public static UdrIdentifier getFieldAsIdentifier(UdrStruct udr, String fieldName) { return getFieldAsIdentifier(udr, fieldName, NULL_IDENTIFIER); }

  public static UdrIdentifier getFieldAsIdentifier(UdrStruct udr, String fieldName, UdrIdentifier defValue) {
    UdrIdentifier val = (UdrIdentifier) getField(udr, fieldName, FieldType.IDENTIFIER);
    return val != null ? val : defValue;
  }

  public static int getFieldAsInt(UdrStruct udr, String fieldName) { return getFieldAsInt(udr, fieldName, 0); }

  public static int getFieldAsInt(UdrStruct udr, String fieldName, int defValue) {
    // val is tested for null before unboxing, so a missing field gives defValue rather than a
    // NullPointerException.
    Integer val = (Integer) getField(udr, fieldName, FieldType.INTEGER);
    return val != null ? val : defValue;
  }

  public static INumber getFieldAsNumber(UdrStruct udr, String fieldName) { return getFieldAsNumber(udr, fieldName, TNumbersFactory.ZERO); }

  public static INumber getFieldAsNumber(UdrStruct udr, String fieldName, INumber defValue) {
    INumber val = (INumber) getField(udr, fieldName, FieldType.BIGDECIMAL);
    return val != null ? val : defValue;
  }

  public static String getFieldAsString(UdrStruct udr, String fieldName) { return getFieldAsString(udr, fieldName, ""); }

  public static String getFieldAsString(UdrStruct udr, String fieldName, String defValue) {
    String val = (String) getField(udr, fieldName, FieldType.STRING);
    return val != null ? val : defValue;
  }

  /**
   * A new empty STRUCT table is created on each call rather than shared.
   */
  public static UdrTable getFieldAsTab(UdrStruct udr, String fieldName) { return getFieldAsTab(udr, fieldName, new TBaseUdrTable(FieldType.STRUCT)); }

  public static UdrTable getFieldAsTab(UdrStruct udr, String fieldName, UdrTable defValue) {
    UdrTable val = (UdrTable) getField(udr, fieldName, FieldType.TABLE);
    return val != null ? val : defValue;
  }

  public static UdrStruct remapUdr(UdrStruct udr, Map<String, String> nameMapper ) {
    return remapUdr(udr, nameMapper, false, false );
  }

  /**
   * Builds a new struct of renamed fields and, with extendFields, also keeps unmapped fields under
   * their own names. Lookup ignores case: a mapper {"id" -> "Key"} renames a field called ID or Id
   * to Key. Null-valued fields are dropped unless addNullFields is set, and the source struct is
   * not written to.
   */
  public static UdrStruct remapUdr(UdrStruct udr, Map<String, String> nameMapper, boolean extendFields, boolean addNullFields ) {

    TBasicUdrStruct result = new TBasicUdrStruct();

    Iterator<UdrStructField> udri = udr.asIterator();

    // Keys are upper-cased once up front; if two mapper keys differ only in case, the one iterated
    // last wins.
    Map<String,String> nameMapperUppercase = new HashMap<String, String>();
    for(Map.Entry<String, String> entry : nameMapper.entrySet())
      nameMapperUppercase.put(entry.getKey().toUpperCase(), entry.getValue());

    while (udri.hasNext()) {
      UdrStructField field = udri.next();

      if(field.getValue() == null && !addNullFields)
        continue;

      String fieldNameUppercase = field.getName().toUpperCase();
      if(nameMapperUppercase.containsKey(fieldNameUppercase))
        result.addUdrField(new UdrField(nameMapperUppercase.get(fieldNameUppercase), field.getValue(), field.getType()));
      else {
        if (extendFields)
          result.addUdrField(field);
      }
    }
    return result;
  }

  public static UdrStruct getFieldAsStruct(UdrStruct udr, String fieldName) { return getFieldAsStruct(udr, fieldName, new TBasicUdrStruct()); }

  public static UdrStruct getFieldAsStruct(UdrStruct udr, String fieldName, UdrStruct defValue) {
    UdrStruct val = (UdrStruct) getField(udr, fieldName, FieldType.STRUCT);
    return val != null ? val : defValue;
  }

  /**
   * Field holder with no setters that remapUdr uses to pair a new name with the original value and
   * type.
   */
  private static class UdrField implements UdrStruct.UdrStructField {

    private String name;
    private FieldType type;
    private Object value;


    private UdrField(String name, Object value, FieldType type) {
      this.name = name;
      this.value = value;
      this.type = type;
    }

    public String getName() { return name; }
    public FieldType getType() { return type; }
    public Object getValue() { return value; }
  }
}
