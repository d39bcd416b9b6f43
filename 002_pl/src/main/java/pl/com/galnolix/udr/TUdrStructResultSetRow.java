/*
 * Exposes one raw result-set row, held as an Object array, through the UdrStruct interface. A
 * column map gives each lowercased field name a column index and a type. Every typed getter
 * resolves the name through getFieldObjectValue and then casts, converting only Integer to
 * BigDecimal and BigDecimal to Integer; a wrong type surfaces as a UdrException wrapping the
 * ClassCastException. asIterator walks the map's names and yields the name, type and value of each
 * field.
 */
package pl.com.galnolix.udr;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;

import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMapItem;

////////////////////////////////////////////////////////////////////////////////
//
//  File:
//    TUdrStructResultSetRow.java
//
//  Description:
//    Obsługa UdrStruct dla wyników z SQL
//    (UdrStruct oparty o dane raw z wiersza)
//
////////////////////////////////////////////////////////////////////////////////
public class TUdrStructResultSetRow implements UdrStruct
{
  /**
   * Kept as passed in. Keys must be lower case to be found, since every lookup lowercases the
   * requested name.
   */
  private UdrColumnMap structColMap = null;
  /**
   * Indexed by the column numbers held in the map.
   */
  private Object[] structData = null;

  /**
   * Konstruktor obiektu
   *
   * @param structData tablica zawierająca wartości pól struktury
   * @param structColMap tabela zawierająca mapowanie kolumn SQL na pola
   *      struktury
   */
  public TUdrStructResultSetRow(Object[] structData, UdrColumnMap structColMap)
  {
    this.structData = structData;
    this.structColMap = structColMap;
  }

  /**
   * @return Wartość pola - reprezentowana jako obiekt
   * @param fieldName nazwa pola struktury
   * @throws UdrException Rzucane, gdy wywołanie
   *       nie powiedzie się
   */
  @Override
  public Object getFieldObjectValue(String fieldName) throws UdrException
  {
    UdrColumnMapItem colItem = structColMap.get(fieldName.toLowerCase());
    if (colItem == null)
    {
      // An unknown name fails here rather than returning null, so hasField() is the check to use
      // for optional fields.
      throw new UdrException("Brak pola: " + fieldName);
    }
    return structData[colItem.getColumnNumber()];
  }

  /**
   * @return Typ pola
   * @param fieldName nazwa pola
   * @throws UdrException Rzucane, gdy wywołanie
   *       nie powiedzie się
   */
  @Override
  public FieldType getFieldType(String fieldName) throws UdrException
  {
    UdrColumnMapItem colItem = structColMap.get(fieldName.toLowerCase());
    if (colItem == null)
    {
      throw new UdrException("Brak pola: " + fieldName);
    }
    return colItem.getColumnType();
  }

  /**
   * @return Iterator po polach struktury
   */
  @Override
  public Iterator<UdrStructField> asIterator()
  {
    return new Iterator<UdrStructField>()
    {
      Iterator<String> locIter = structColMap.iterator();

      @Override
      public boolean hasNext()
      {
        return locIter.hasNext();
      }

      @Override
      public UdrStructField next()
      {
        final String tmpName = locIter.next();
        // The name comes from the map itself, so it is used without lowercasing.
        final UdrColumnMapItem item = structColMap.get(tmpName);

        return new UdrStructField()
        {
          // Read when the field object is created, so a field handed out earlier keeps the value
          // seen at that moment.
          Object val = structData[item.getColumnNumber()];
          FieldType type = item.getColumnType();
          String name = tmpName;

          @Override
          public Object getValue()
          {
            return val;
          }

          @Override
          public FieldType getType()
          {
            return type;
          }

          @Override
          public String getName()
          {
            return name;
          }
        };
      }

      @Override
      public void remove()
      {
        throw new UnsupportedOperationException("Operacja usuwania nie jest obsługiwana");
      }
    };
  }

  public boolean hasField(String fieldName)
  {
    return structColMap.containsKey(fieldName.toLowerCase());
  }

  public BigDecimal getFieldBigDecimalValue(String fieldName)
      throws UdrException
  {
    try
    {
      Object valObj = getFieldObjectValue(fieldName);
      // Integer values become BigDecimal, e.g. 5 becomes 5, and a null value casts to null.
      if (valObj instanceof Integer)
      {
        return new BigDecimal((Integer) valObj);
      } else
      {
        return (BigDecimal) valObj;
      }
    } catch (RuntimeException ex)
    {
      // ClassCastException and other runtime errors from the lookup or cast are rewrapped with the
      // field name.
      throw new UdrException("Błąd odczytu pola: " + fieldName + ", nieprawidłowy typ", ex);
    }
  }

  public Boolean getFieldBooleanValue(String fieldName) throws UdrException
  {
    try
    {
      Object valObj = getFieldObjectValue(fieldName);
      // Unlike the row struct built by TUdrClosableIteratorResultSet, an Integer flag is not
      // converted here, so an Integer value fails with UdrException.
      return (Boolean) valObj;
    } catch (RuntimeException ex)
    {
      throw new UdrException("Błąd odczytu pola: " + fieldName + ", nieprawidłowy typ", ex);
    }
  }

  public Date getFieldDateValue(String fieldName) throws UdrException
  {
    try
    {
      Object valObj = getFieldObjectValue(fieldName);
      return (Date) valObj;
    } catch (RuntimeException ex)
    {
      throw new UdrException("Błąd odczytu pola: " + fieldName + ", nieprawidłowy typ", ex);
    }
  }

  public UdrIdentifier getFieldIdentifierValue(String fieldName) throws UdrException
  {
    try
    {
      Object valObj = getFieldObjectValue(fieldName);
      return (UdrIdentifier) valObj;
    } catch (RuntimeException ex)
    {
      throw new UdrException("Błąd odczytu pola: " + fieldName + ", nieprawidłowy typ", ex);
    }
  }

  public Integer getFieldIntegerValue(String fieldName) throws UdrException
  {
    try
    {
      Object valObj = getFieldObjectValue(fieldName);
      // null fails instanceof and then casts to null, so a null value returns null.
      if (valObj instanceof BigDecimal)
      {
        // intValue() drops the fraction, e.g. 3.7 becomes 3.
        return new Integer(((BigDecimal) valObj).intValue());
      } else
      {
        return (Integer) valObj;
      }
    } catch (RuntimeException ex)
    {
      throw new UdrException("Błąd odczytu pola: " + fieldName + ", nieprawidłowy typ", ex);
    }
  }

  public String getFieldStringValue(String fieldName) throws UdrException
  {
    try
    {
      Object valObj = getFieldObjectValue(fieldName);
      return (String) valObj;
    } catch (RuntimeException ex)
    {
      throw new UdrException("Błąd odczytu pola: " + fieldName + ", nieprawidłowy typ", ex);
    }
  }

  public UdrStruct getFieldStructValue(String fieldName) throws UdrException
  {
    try
    {
      Object valObj = getFieldObjectValue(fieldName);
      return (UdrStruct) valObj;
    } catch (RuntimeException ex)
    {
      throw new UdrException("Błąd odczytu pola: " + fieldName + ", nieprawidłowy typ", ex);
    }
  }

  public UdrTable getFieldTableValue(String fieldName) throws UdrException
  {
    try
    {
      Object valObj = getFieldObjectValue(fieldName);
      return (UdrTable) valObj;
    } catch (RuntimeException ex)
    {
      throw new UdrException("Błąd odczytu pola: " + fieldName + ", nieprawidłowy typ", ex);
    }
  }

  @Override
  public byte[] getFieldBytes(String fieldName) throws UdrException
  {
    // TODO - implement TUdrStructResultSetRow.getFieldBytes
    return null;
  }
}
