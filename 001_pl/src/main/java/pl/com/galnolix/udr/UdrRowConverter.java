/*
 * Contract for reshaping result-set rows. UdrColumnMap names fields and ties each to a column
 * number and field type. A converter rewrites a raw row array given its header, and
 * convertColumnMap derives a header from another.
 */
package pl.com.galnolix.udr;

import java.util.Iterator;

import pl.com.galnolix.udr.UdrStruct.FieldType;

public interface UdrRowConverter {

  public static interface UdrColumnMapItem {
    public int getColumnNumber();
    public FieldType getColumnType();
  }

  public static interface UdrColumnMap extends Iterable<String> {
    public UdrColumnMapItem get(String fieldName);
    public boolean containsKey(String fieldName);
    public Iterator<String> iterator();
    public int getMaxColumnNumber();
    public void put(String fieldName, UdrColumnMapItem item);
    public void put(String fieldName, int columnNumber, FieldType columnType);
  }

  public Object[] convertRow(UdrColumnMap header, Object[] data) throws UdrException;
  public UdrColumnMap convertColumnMap(UdrColumnMap header);

}
