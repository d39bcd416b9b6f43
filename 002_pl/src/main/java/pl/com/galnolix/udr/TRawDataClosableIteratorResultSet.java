/*
 * Wraps an ISimpleResultSet as a RawDataClosableIterator that hands out each row as a plain Object
 * array. The constructor reads the column names and types into a column map keyed by lowercased
 * name and sizes the row buffer. next() then copies every column of the following row into a fresh
 * array, which getCurrentValue() returns until the next call. close() closes the underlying result
 * set.
 */
package pl.com.galnolix.udr;

import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap;
import pl.com.galnolix.udr.UdrStruct.FieldType;

////////////////////////////////////////////////////////////////////////////////
//
//  File:
//    TRawDataClosableIteratorResultSet.java
//
//  Description:
//    Obsługa wynikowego RawDataClosableIterator dla wyników z SQL
//
//
////////////////////////////////////////////////////////////////////////////////
class TRawDataClosableIteratorResultSet implements RawDataClosableIterator
{
  private String locSql = "";

  private ISimpleResultSet locRs = null;
  private UdrColumnMap inColMap = UdrFactory.createColumnMap();
  private UdrColumnMap outColMap = UdrFactory.createColumnMap();
  private Object[] currentValue = null;
  private Object[] locRow = null;
  private int columnCount = 0;

  /**
   * Konstruktor obiektu
   *
   * @param locRs - definicja obiektu rekordów
   */
  TRawDataClosableIteratorResultSet(ISimpleResultSet locRs)
  {
    this.locRs = locRs;
    init();
    // Allocated after init(), which sets locRow to null, because simpleNextRow takes its array
    // length from this buffer, so it must exist before the first next().
    locRow = new Object[columnCount];
    for (int i = 0; i < locRow.length; i++)
    {
      locRow[i] = null;
    }
    outColMap = inColMap;
  }

  private void init()
  {
    String[] columnNames = locRs.getColumnNames();
    FieldType[] columnTypes = locRs.getColumnTypes();

    columnCount = columnNames.length;
    locRow = null;
    for (int i = 0; i < columnNames.length; i++)
    {
      // Column i is stored under its lowercased name with its position and type, e.g. column 0
      // named "ID" becomes key "id" with number 0.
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
  }

  @Override
  public boolean next() throws UdrException
  {
    boolean nextRowAvail;
    while (true)
    {
      nextRowAvail = simpleNextRow();
      if (!nextRowAvail)
      {
        return false;
      }
      if (locRow == null)
      {
        continue;
      }
      currentValue = locRow;
      return true;
    }
  }

  private boolean simpleNextRow() throws UdrException
  {
    boolean nextRowAvail;
    nextRowAvail = locRs.nextRow();
    if (nextRowAvail)
    {
      // A new array per row means an array returned earlier by getCurrentValue() is not
      // overwritten by later rows.
      locRow = new Object[locRow.length];
      for (int i = 0; i < locRow.length; i++)
      {
        locRow[i] = locRs.getValue(i);
      }
    }
    return nextRowAvail;
  }

  @Override
  public Object[] getCurrentValue() throws UdrException
  {
    if (currentValue == null)
    {
      // Thrown until next() has returned true at least once.
      throw new UdrException("Wartość niezainicjowana");
    }
    return currentValue;
  }

  @Override
  public UdrColumnMap getColumnMap()
  {
    return outColMap;
  }
}
