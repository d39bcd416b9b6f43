/*
 * Turns an ISimpleResultSet into a UdrClosableIterator of UdrStruct rows, in one of three modes
 * fixed by the constructor: rows passed through as read, rows reshaped one by one by a
 * UdrRowConverter, or consecutive rows grouped and merged by a UdrVerticalConverter. Every mode
 * first builds inColMap from the result set's column names and types. outColMap describes the
 * produced rows and comes from the converter, or is inColMap itself when there is none. next()
 * fetches raw data, converts it, skips conversions that yield null, and wraps the result in a
 * TLocUdrStruct that getCurrentValue() returns. close() closes the result set and then notifies
 * converters of the extended kind.
 */
package pl.com.galnolix.udr;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMapItem;
import pl.com.galnolix.udr.UdrStruct.FieldType;

////////////////////////////////////////////////////////////////////////////////
//
//  File:
//    TUdrClosableIteratorResultSet.java
//
//  Description:
//    Obsługa wynikowego UdrClosableIterator dla wyników z SQL
//
//
////////////////////////////////////////////////////////////////////////////////
class TUdrClosableIteratorResultSet implements UdrClosableIterator
{
  private String locSql = "";

  /**
   * At most one of the two converters is set, chosen by the constructor; next() checks the
   * vertical one first.
   */
  private UdrRowConverter locRowConverter = null;
  private UdrVerticalConverter locVertConverter = null;
  private ISimpleResultSet locRs = null;
  private UdrColumnMap inColMap = UdrFactory.createColumnMap();
  private UdrColumnMap outColMap = UdrFactory.createColumnMap();
  private UdrStruct currentValue = null;
  /**
   * In single-row modes this is the most recently read row. In vertical mode it is the first row
   * of the next group, already read ahead, or null when no row is pending.
   */
  private Object[] locRow = null;
  private int columnCount = 0;
  /**
   * Rows of the current group, rebuilt by each nextWithVerticalGroup() call and passed whole to
   * the vertical converter.
   */
  private ArrayList<Object[]> locRowList = null;

  /**
   * Konstruktor obiektu
   *
   * @param locRs - definicja obiektu rekordów
   */
  TUdrClosableIteratorResultSet(ISimpleResultSet locRs)
  {
    locRowConverter = null;

    locVertConverter = null;
    this.locRs = locRs;
    init();
    // Sized after init(), which resets locRow to null, because simpleNextRow takes the row length
    // from this array.
    locRow = new Object[columnCount];
    for (int i = 0; i < locRow.length; i++)
    {
      locRow[i] = null;
    }
    outColMap = inColMap;
  }
  
  /**
   * Konstruktor obiektu
   *
   * @param locRs - definicja obiektu rekordów
   * @param locRowConverter - konwerter wierszy
   */
  TUdrClosableIteratorResultSet(ISimpleResultSet locRs, UdrRowConverter locRowConverter)
  {
    this.locRowConverter = locRowConverter;
    locVertConverter = null;
    this.locRs = locRs;
    init();
    locRow = new Object[columnCount];
    for (int i = 0; i < locRow.length; i++)
    {
      locRow[i] = null;
    }
    // The converter reports the column layout of the rows it produces, so struct field lookups use
    // the converted positions rather than the raw ones.
    outColMap = this.locRowConverter.convertColumnMap(inColMap);
  }

  /**
   * Konstruktor obiektu
   *
   * @param locRs - definicja obiektu rekordów
   * @param locVertConverter - konwerter grup wierszy
   */
  TUdrClosableIteratorResultSet(ISimpleResultSet locRs, UdrVerticalConverter locVertConverter)
  {
    locRowConverter = null;
    this.locVertConverter = locVertConverter;
    this.locRs = locRs;
    // locRow stays null after init() here, which nextWithVerticalGroup reads as no row carried
    // over, so the first group starts empty.
    init();
    outColMap = this.locVertConverter.convertColumnMap(inColMap);
  }

  private void init()
  {
    String[] columnNames = locRs.getColumnNames();
    FieldType[] columnTypes = locRs.getColumnTypes();

    columnCount = columnNames.length;
    locRow = null;
    for (int i = 0; i < columnNames.length; i++)
    {
      inColMap.put(columnNames[i].toLowerCase(),
          new TUdrColumnMapItem(i, columnTypes[i]));
    }
  }

  /**
   * Ustawia zapytanie SQL, z którego zwracane są dane
   *
   * @param sql zapytanie SQL
   */
  void setSql(String sql)
  {
    locSql = sql;
  }

  /**
   * @return Zapytanie SQL, z którego zwracane są dane
   */
  @Override
  public String getSql()
  {
    return locSql;
  }

  @Override
  public void close()
  {
    if (locRs != null)
    {
      locRs.close();
    }
    // Runs after locRs.close(), so extended converters are notified only once the main result set
    // has been closed.
    if ((locRowConverter != null) && (locRowConverter instanceof UdrRowConverterExt))
    {
      ((UdrRowConverterExt)locRowConverter).notifyMainResultSetClosed();
    }
    if ((locVertConverter != null) && (locVertConverter instanceof UdrVerticalConverterExt))
    {
      ((UdrVerticalConverterExt)locVertConverter).notifyMainResultSetClosed();
    }
  }

  @Override
  public boolean next() throws UdrException
  {
    boolean nextRowAvail;
    Object[] tmpObjTab;
    while (true)
    {
      if (locVertConverter != null)
      {
        nextRowAvail = nextWithVerticalGroup();
      } else
      {
        nextRowAvail = simpleNextRow();
      }
      if (!nextRowAvail)
      {
        return false;
      }
      tmpObjTab = null;
      if (locVertConverter != null)
      {
        // The vertical converter receives the whole group and the row converter below receives one
        // row; either may return null to drop its input.
        tmpObjTab = locVertConverter.convertRowList(inColMap, locRowList);
      } else if (locRowConverter != null)
      {
        tmpObjTab = locRowConverter.convertRow(inColMap, locRow);
      } else
      {
        tmpObjTab = locRow;
      }
      // A null conversion discards this row or group and the loop reads on, so a single next() can
      // consume many rows before returning.
      if (tmpObjTab == null)
      {
        continue;
      }
      // Each accepted row gets a new struct, so structs returned earlier keep their own data.
      currentValue = new TLocUdrStruct(tmpObjTab, outColMap);
      return true;
    }
  }

  private boolean simpleNextRow() throws UdrException
  {
    boolean nextRowAvail;
    nextRowAvail = locRs.nextRow();
    if (nextRowAvail)
    {
      // A new array each time keeps rows held by earlier structs from being overwritten.
      locRow = new Object[locRow.length];
      for (int i = 0; i < locRow.length; i++)
      {
        locRow[i] = locRs.getValue(i);
      }
    }
    return nextRowAvail;
  }

  private boolean nextWithVerticalGroup() throws UdrException
  {
    Object[] newRow;
    // Example with keys A,A,B. The first call reads A1 (no previous row, so no group test), then
    // A2 (isNewRow false, added), then B1 (isNewRow true); it keeps B1 in locRow and returns
    // [A1,A2]. The second call starts with [B1], hits the end, sets locRow to null and returns
    // true. The third call returns false because the list stays empty.
    locRowList = new ArrayList<Object[]>();
    if (locRow != null)
    {
      locRowList.add(locRow);
    }
    while (true)
    {
      if (!locRs.nextRow())
      {
        locRow = null;
        break;
      }
      newRow = new Object[columnCount];
      for (int i = 0; i < columnCount; i++)
      {
        newRow[i] = locRs.getValue(i);
      }
      // The new row is compared with the last row added to the group, not with the group's first
      // row.
      if ((locRow != null) && locVertConverter.isNewRow(inColMap, locRow, newRow))
      {
        locRow = newRow;
        break;
      }

      locRowList.add(newRow);
      locRow = newRow;
    }
    // The list is non-empty whenever a row was pending or one was read, so false means the result
    // set is exhausted.
    if (locRowList.size() > 0)
    {
      return true;
    }

    return false;
  }

  @Override
  public UdrStruct getCurrentValue() throws UdrException
  {
    if (currentValue == null)
    {
      // Thrown until next() has returned true at least once.
      throw new UdrException("Wartość niezainicjowana");
    }
    return currentValue;
  }

  /**
   * UdrStruct view over one produced row: a field name is lowercased and looked up in the column
   * map to find an index into the data array.
   */
  private class TLocUdrStruct implements UdrStruct
  {

    private UdrColumnMap structColMap = null;
    private Object[] structData = null;

    TLocUdrStruct(Object[] structData, UdrColumnMap structColMap)
    {
      this.structData = structData;
      this.structColMap = structColMap;
    }

    @Override
    public Object getFieldObjectValue(String fieldName) throws UdrException
    {
      // init() stores inColMap keys in lower case, so lowercasing the request makes lookups
      // against that map case-insensitive.
      UdrColumnMapItem colItem = structColMap.get(fieldName.toLowerCase());
      if (colItem == null)
      {
        throw new UdrException("Brak pola: " + fieldName);
      }
      return structData[colItem.getColumnNumber()];
    }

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

    @Override
    public Iterator<UdrStructField> asIterator()
    {
      return new Iterator<UdrStructField>()
      {
        // Names come straight from the map, so get() below uses them without lowercasing.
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
          final UdrColumnMapItem item = structColMap.get(tmpName);

          return new UdrStructField()
          {
            // Value and type are captured when next() creates the field object.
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
        // Integer values are widened to BigDecimal and null passes through the cast as null. Any
        // other type raises ClassCastException, which the catch wraps in UdrException.
        if (valObj instanceof Integer)
        {
          return new BigDecimal((Integer) valObj);
        } else
        {
          return (BigDecimal) valObj;
        }
      } catch (RuntimeException ex)
      {
        throw new UdrException("Błąd odczytu pola: " + fieldName + ", nieprawidłowy typ", ex);
      }
    }

    public Boolean getFieldBooleanValue(String fieldName) throws UdrException
    {
      try
      {
        Object valObj = getFieldObjectValue(fieldName);
        if (valObj instanceof Integer)
        {
          // Integers are read as flags: 0 gives false and any other value gives true, e.g. 2 gives
          // true.
          return !(((Integer) valObj) == 0);
        } else
        {
          return (Boolean) valObj;
        }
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
        if (valObj == null)
        {
          return null;
        }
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

    public byte[] getFieldBytes(String fieldName) throws UdrException
    {
      try
      {
        Object valObj = getFieldObjectValue(fieldName);
        if (valObj == null)
        {
          return null;
        }
        // Values of other types yield null here instead of an exception.
        if (!(valObj instanceof byte[]))
        {
          return null;
        }
        return (byte[]) valObj;
      } catch (RuntimeException ex)
      {
        throw new UdrException("Błąd odczytu pola: " + fieldName + ", nieprawidłowy typ", ex);
      }
    }
  }
}
