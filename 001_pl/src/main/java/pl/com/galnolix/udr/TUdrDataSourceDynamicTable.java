/*
 * Keeps an in-memory table of rows. Each row is an Object array whose cells are indexed by column
 * number, and column definitions are also looked up by lower-cased name. A table is filled in one
 * of two ways: from an iterator of UdrStruct rows, where the first row fixes the columns in
 * alphabetical order of field names, or by merging several existing tables on shared key columns
 * into one row per key. Every typed getter goes through getValueAsObject, which holds the object's
 * monitor. Sorting and binary search share one comparator class that orders rows by a list of
 * column positions. binarySearchRowByKey only gives meaningful results after the rows are sorted
 * ascending by the same columns.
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

import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMapItem;
import pl.com.galnolix.udr.UdrStruct.FieldType;
import pl.com.galnolix.udr.UdrStruct.UdrStructField;

class TUdrDataSourceDynamicTable implements UdrDataSourceDynamicTable {

  /**
   * One stored row. The cells follow the order of locColumnDef, so cell k belongs to the column
   * whose getNumber() is k.
   */
  private class TLocRow {
    /**
     * Set by mergeInputTable on a row whose values were copied into an earlier row with the same
     * key. Flagged rows are removed at the end of that merge.
     */
    boolean flag1 = false;
    Object[] data = null;

    TLocRow(Object[] data) {
      this.data = data;
    }
  }

  /**
   * Orders rows by a sequence of columns: the first column whose cells differ decides the result,
   * and later columns only break ties. Cells are cast to the Java class that matches the column's
   * FieldType, so a cell of another class throws ClassCastException.
   */
  private class TLocRowComparator implements Comparator<TLocRow> {

    /**
     * Column positions read from the first and the second row. The two arrays and locFldType must
     * all have the same length. Every caller in this class passes identical position arrays.
     */
    private int[] locFldNumber1 = new int[0];
    private int[] locFldNumber2 = new int[0];
    private boolean locAscending = true;
    private FieldType[] locFldType = new FieldType[0];

    /**
     * Builds a comparator for a single column, used by sortByColumn.
     */
    public TLocRowComparator(int fldNumber, FieldType fldType, boolean ascending) {
      this.locFldNumber1 = new int[1];

      this.locFldNumber1[0] = fldNumber;
      this.locFldNumber2 = new int[1];
      this.locFldNumber2[0] = fldNumber;
      this.locFldType = new FieldType[1];
      this.locFldType[0] = fldType;
      this.locAscending = ascending;
    }

    public TLocRowComparator(int[] fldNumber1, int[] fldNumber2, UdrStruct.FieldType[] fldType, boolean ascending) {
      this.locFldNumber1 = fldNumber1;
      this.locFldNumber2 = fldNumber2;
      this.locFldType = fldType;
      this.locAscending = ascending;
    }

    @Override
    public int compare(TLocRow row1, TLocRow row2) {
      int result = 0;

      Object[] data1 = row1.data;
      Object[] data2 = row2.data;

      for (int i = 0; i < locFldNumber1.length; i++) {
        result = 0;
        // A null cell sorts before any non-null cell, and two nulls count as equal. Because the
        // negation below also applies here, nulls come last in descending order.
        if (data1[locFldNumber1[i]] == null && data2[locFldNumber2[i]] == null)
          result = 0;
        else if (data1[locFldNumber1[i]] == null && data2[locFldNumber2[i]] != null)
          result = -1;
        else if (data1[locFldNumber1[i]] != null && data2[locFldNumber2[i]] == null)
          result = 1;
        else {
          switch (locFldType[i]) {
            case STRING:
              // Strings are compared case-insensitively, so "abc" and "ABC" tie and move on to the
              // next column.
              result = ((String) data1[locFldNumber1[i]]).compareToIgnoreCase((String) data2[locFldNumber2[i]]);
              break;
            case INTEGER:
              result = ((Integer) data1[locFldNumber1[i]]).compareTo((Integer) data2[locFldNumber2[i]]);
              break;
            case BIGDECIMAL:
              result = ((BigDecimal) data1[locFldNumber1[i]]).compareTo((BigDecimal) data2[locFldNumber2[i]]);
              break;
            case DATE:
              result = ((Date) data1[locFldNumber1[i]]).compareTo((Date) data2[locFldNumber2[i]]);
              break;
            case IDENTIFIER:
              // compareUdr reports failure as a checked UdrException, which Comparator.compare
              // cannot throw. It is wrapped in a RuntimeException, and the sorting and searching
              // callers turn it back into UdrException.
              try {
                result = ((UdrIdentifier) data1[locFldNumber1[i]]).compareUdr((UdrIdentifier) data2[locFldNumber2[i]]);
              } catch (UdrException e) {
                throw new RuntimeException(e.getMessage(), e);
              }
              break;
            case STRUCT:
              result = 0;
              break;
            case TABLE:
              result = 0;
              break;
            // BOOLEAN, STRUCT and TABLE only count as equal and fall through to the next field.
            case BOOLEAN:
              result = 0;
              break;
            // Any other type leaves result at 0, so it also only counts as equal.
            default:
          }
        }
        // Descending order is made by negating each column's result. For example, 3 compared with
        // 5 gives -1 ascending and 1 descending.
        if (locAscending == false)
          result *= -1;
        if (result != 0)
          return result;

      }
      return 0;
    }
  }

  /**
   * Immutable description of one column: its name as given, its position in the row arrays, its
   * type and whether sorting by it is offered.
   */
  private class TLocUdrDataSourceColumnDef implements UdrDataSourceColumnDef {

    private String locColName = "";
    private int locColNumber = -1;
    private FieldType locColFieldType = FieldType.STRING;
    private boolean locIsSortable = false;

    public TLocUdrDataSourceColumnDef(String name, int number, FieldType type, boolean isSortable) {
      super();
      this.locColName = new String(name);
      this.locColNumber = number;
      this.locColFieldType = type;
      this.locIsSortable = isSortable;
    }

    @Override
    public String getName() {
      return locColName;
    }

    @Override
    public int getNumber() {
      return locColNumber;
    }

    @Override
    public FieldType getType() {
      return locColFieldType;
    }

    @Override
    public boolean isSortable() {
      return locIsSortable;
    }
  }

  /**
   * Column definitions indexed by column number. Slot k describes cell k of every row.
   */
  private UdrDataSourceColumnDef[] locColumnDef = null;
  /**
   * The same definitions keyed by lower-cased name, which makes name lookups case-insensitive. Two
   * names that differ only in case share one key, and the one added later wins.
   */
  private HashMap<String, UdrDataSourceColumnDef> locColumnMap = null;
  private ArrayList<TLocRow> locData = null;
  /**
   * Registered listeners, changed only under the object's monitor by addChangeListener and
   * removeChangeListener.
   */
  private ArrayList<UdrDataSourceChangeListener> locChangeListenerTab = new ArrayList<UdrDataSourceChangeListener>();

  @Override
  public void dispose() {
    // nothing to do, no external resources
  }

  @Override
  public synchronized void addChangeListener(UdrDataSourceChangeListener listener) {
    // Listeners are compared by identity, so the same instance is stored at most once and
    // removeChangeListener has at most one entry to drop.
    for (int i = 0; i < locChangeListenerTab.size(); i++) {
      if (locChangeListenerTab.get(i) == listener)
        return;
    }
    locChangeListenerTab.add(listener);
  }

  @Override
  public synchronized void removeChangeListener(UdrDataSourceChangeListener listener) {
    for (int i = 0; i < locChangeListenerTab.size(); i++) {
      if (locChangeListenerTab.get(i) == listener)
        locChangeListenerTab.remove(i);
    }
  }
  
  @Override
  public UdrDataSourceColumnDef getColumnDef(String colName) throws UdrException {
    // Lower-cases the name to match the keys that addColumnDef stores.
    UdrDataSourceColumnDef result = locColumnMap.get(colName.toLowerCase());
    if (result == null)
      throw new UdrException("Kolumna o nazwie: " + colName + " nie istnieje");
    return result;
  }
  
  @Override
  public UdrDataSourceColumnDef[] getColumnsDef() {
    // Returns the field itself, so a caller that writes into the array changes this table's column
    // definitions.
    return locColumnDef;
  }
  
  @Override
  public synchronized int getRowCount() {
    return locData.size();
  }
  
  @Override
  public BigDecimal getValueAsBigDecimal(int rowNum, String colName) throws UdrException {
    // All the typed getters follow this pattern. A null cell casts fine and comes back as null.
    // Only a cell of another class raises ClassCastException, which is rethrown as UdrException.
    // Errors from getValueAsObject already arrive as UdrException.
    try {
      return (BigDecimal) getValueAsObject(rowNum, colName);
    } catch (ClassCastException e) {
      throw new UdrException("Błąd odczytu wartości z wiersza: " + rowNum + " i kolumny: " + colName
          + ", nieprawidłowy typ", e);
    }
  }

  @Override
  public BigDecimal getValueAsBigDecimal(int rowNum, int  colNum) throws UdrException {
    try {
      return (BigDecimal) getValueAsObject(rowNum, colNum);
    } catch (ClassCastException e) {
      throw new UdrException("Błąd odczytu wartości z wiersza: " + rowNum + " i kolumny: " + colNum
          + ", nieprawidłowy typ", e);
    }
  }

  @Override
  public Boolean getValueAsBoolean(int rowNum, String colName) throws UdrException {
    try {
      return (Boolean) getValueAsObject(rowNum, colName);
    } catch (ClassCastException e) {
      throw new UdrException("Błąd odczytu wartości z wiersza: " + rowNum + " i kolumny: " + colName
          + ", nieprawidłowy typ", e);
    }
  }

  @Override
  public Boolean getValueAsBoolean(int rowNum, int colNum) throws UdrException {
    try {
      return (Boolean) getValueAsObject(rowNum, colNum);
    } catch (ClassCastException e) {
      throw new UdrException("Błąd odczytu wartości z wiersza: " + rowNum + " i kolumny: " + colNum
          + ", nieprawidłowy typ", e);
    }
  }

  @Override
  public Date getValueAsDate(int rowNum, String colName) throws UdrException {
    try {
      return (Date) getValueAsObject(rowNum, colName);
    } catch (ClassCastException e) {
      throw new UdrException("Błąd odczytu wartości z wiersza: " + rowNum + " i kolumny: " + colName
          + ", nieprawidłowy typ", e);
    }
  }

  @Override
  public Date getValueAsDate(int rowNum, int colNum) throws UdrException {
    try {
      return (Date) getValueAsObject(rowNum, colNum);
    } catch (ClassCastException e) {
      throw new UdrException("Błąd odczytu wartości z wiersza: " + rowNum + " i kolumny: " + colNum
          + ", nieprawidłowy typ", e);
    }
  }

  @Override
  public UdrIdentifier getValueAsIdentifier(int rowNum, String colName) throws UdrException {
    try {
      return (UdrIdentifier) getValueAsObject(rowNum, colName);
    } catch (ClassCastException e) {
      throw new UdrException("Błąd odczytu wartości z wiersza: " + rowNum + " i kolumny: " + colName
          + ", nieprawidłowy typ", e);
    }
  }

  @Override
  public UdrIdentifier getValueAsIdentifier(int rowNum, int colNum) throws UdrException {
    try {
      return (UdrIdentifier) getValueAsObject(rowNum, colNum);
    } catch (ClassCastException e) {
      throw new UdrException("Błąd odczytu wartości z wiersza: " + rowNum + " i kolumny: " + colNum
          + ", nieprawidłowy typ", e);
    }
  }

  @Override
  public Integer getValueAsInteger(int rowNum, String colName) throws UdrException {
    try {
      return (Integer) getValueAsObject(rowNum, colName);
    } catch (ClassCastException e) {
      throw new UdrException("Błąd odczytu wartości z wiersza: " + rowNum + " i kolumny: " + colName
          + ", nieprawidłowy typ", e);
    }
  }

  @Override
  public Integer getValueAsInteger(int rowNum, int colNum) throws UdrException {
    try {
      return (Integer) getValueAsObject(rowNum, colNum);
    } catch (ClassCastException e) {
      throw new UdrException("Błąd odczytu wartości z wiersza: " + rowNum + " i kolumny: " + colNum
          + ", nieprawidłowy typ", e);
    }
  }

  @Override
  public synchronized Object getValueAsObject(int rowNum, String colName) throws UdrException {
    try {
      // An unknown name makes getColumnDef throw UdrException directly, past the catch below. A
      // row number out of range raises IndexOutOfBoundsException, which is wrapped.
      int colIndex = getColumnDef(colName).getNumber();
      return locData.get(rowNum).data[colIndex];
    } catch (RuntimeException e) {
      throw new UdrException("Błąd odczytu wartości z wiersza: " + rowNum + " i kolumny: " + colName, e);
    }
  }

  @Override
  public synchronized Object getValueAsObject(int rowNum, int colNum) throws UdrException {
    try {
      // Both a bad row number and a bad column number surface as RuntimeExceptions here and are
      // rethrown as UdrException.
      return locData.get(rowNum).data[colNum];
    } catch (RuntimeException e) {
      throw new UdrException("Błąd odczytu wartości z wiersza: " + rowNum + " i kolumny: " + colNum, e);
    }
  }

  @Override
  public String getValueAsString(int rowNum, String colName) throws UdrException {
    try {
      return (String) getValueAsObject(rowNum, colName);
    } catch (ClassCastException e) {
      throw new UdrException("Błąd odczytu wartości z wiersza: " + rowNum + " i kolumny: " + colName
          + ", nieprawidłowy typ", e);
    }
  }

  @Override
  public String getValueAsString(int rowNum, int colNum) throws UdrException {
    try {
      return (String) getValueAsObject(rowNum, colNum);
    } catch (ClassCastException e) {
      throw new UdrException("Błąd odczytu wartości z wiersza: " + rowNum + " i kolumny: " + colNum
          + ", nieprawidłowy typ", e);
    }
  }

  @Override
  public UdrStruct getValueAsStruct(int rowNum, String colName) throws UdrException {
    try {
      return (UdrStruct) getValueAsObject(rowNum, colName);
    } catch (ClassCastException e) {
      throw new UdrException("Błąd odczytu wartości z wiersza: " + rowNum + " i kolumny: " + colName
          + ", nieprawidłowy typ", e);
    }
  }

  @Override
  public UdrStruct getValueAsStruct(int rowNum, int colNum) throws UdrException {
    try {
      return (UdrStruct) getValueAsObject(rowNum, colNum);
    } catch (ClassCastException e) {
      throw new UdrException("Błąd odczytu wartości z wiersza: " + rowNum + " i kolumny: " + colNum
          + ", nieprawidłowy typ", e);
    }
  }

  @Override
  public UdrTable getValueAsTable(int rowNum, String colName) throws UdrException {
    try {
      return (UdrTable) getValueAsObject(rowNum, colName);
    } catch (ClassCastException e) {
      throw new UdrException("Błąd odczytu wartości z wiersza: " + rowNum + " i kolumny: " + colName
          + ", nieprawidłowy typ", e);
    }
  }

  @Override
  public UdrTable getValueAsTable(int rowNum, int colNum) throws UdrException {
    try {
      return (UdrTable) getValueAsObject(rowNum, colNum);
    } catch (ClassCastException e) {
      throw new UdrException("Błąd odczytu wartości z wiersza: " + rowNum + " i kolumny: " + colNum
          + ", nieprawidłowy typ", e);
    }
  }

  @Override
  public boolean isColumnSortable(String colName) throws UdrException {
    // Comes out false for BOOLEAN, STRUCT and TABLE columns, because addColumnDef never marks them
    // sortable. Unknown names throw.
    boolean result = false;

    result = getColumnDef(colName).isSortable();

    return result;
  }

  @Override
  public synchronized void sortByColumn(String colName, boolean ascending)
      throws UdrException {
    // The column's sortable flag is not checked. Sorting by a BOOLEAN, STRUCT or TABLE column
    // treats every row as equal, so the stable Collections.sort leaves the order unchanged.
    int fldNumber = getColumnDef(colName).getNumber();
    FieldType fldType = getColumnDef(colName).getType();

    try {

      // Collections.sort is stable, so rows with equal values keep their previous relative order.
      // A ClassCastException, or an identifier comparison failure wrapped by the comparator, is
      // reported as UdrException.
      Collections.sort(locData, new TLocRowComparator(fldNumber, fldType, ascending));
      // Runs only after a successful sort, because a failed sort jumps to the catch.
      notifyChange();
    } catch (RuntimeException e) {
      throw new UdrException("Błąd podczas sortowania wg kolumny: " + colName, e);
    }
  }

  @Override
  public synchronized void sortByColumns(String[] colNames, boolean ascending)
      throws UdrException {
    int[] fldNumber1 = new int[colNames.length];
    int[] fldNumber2 = new int[colNames.length];
    FieldType[] fldType = new FieldType[colNames.length];

    int i;
    int j;

    // Finds each requested name case-insensitively among the columns, and records its position and
    // type in the i-th slot of the comparator arrays. Column order in colNames gives sort
    // priority: the first name is compared first.
    for (i = 0; i < colNames.length; i++) {
      for (j = 0; j < getColumnsDef().length; j++) {
        if (colNames[i].equalsIgnoreCase(getColumnsDef()[j].getName())) {
          fldNumber1[i] = j;
          fldNumber2[i] = j;
          fldType[i] = locColumnDef[j].getType();
        }
      }
    }

    TLocRowComparator comparator = new TLocRowComparator(fldNumber1, fldNumber2, fldType, ascending);
    try {
      // Unlike sortByColumn, this path does not call notifyChange, so listeners are not told about
      // the new order.
      Collections.sort(locData, comparator);
    } catch (RuntimeException e) {
      throw new UdrException("Błąd podczas sortowania", e);
    }
  }

  @Override
  public synchronized int binarySearchRowByKey(UdrIdentifier[] key, String[] colNames)
      throws UdrException {
    // A key shorter than the column list is rejected. Extra key elements beyond colNames.length
    // are ignored.
    if (key.length < colNames.length)
        throw new UdrException("Nie równa ilość elementów w kluczu i w kolumnach kluczowych");

    int i;
    int j;

    try {
      int[] fldNumber1 = new int[colNames.length];
      int[] fldNumber2 = new int[colNames.length];
      FieldType[] fldType = new FieldType[colNames.length];

      for (i = 0; i < colNames.length; i++) {
        for (j = 0; j < getColumnsDef().length; j++) {
          if (colNames[i].equalsIgnoreCase(getColumnsDef()[j].getName())) {
            fldNumber1[i] = j;
            fldNumber2[i] = j;
            fldType[i] = locColumnDef[j].getType();
          }
        }
      }

      // Always ascending, so it matches rows sorted with sortByColumns(colNames, true).
      TLocRowComparator comparator = new TLocRowComparator(fldNumber1, fldNumber2, fldType, true);

      // Probe row the width of a real row, holding the key values at their columns' positions. The
      // other cells stay null and are never compared, because the comparator only reads the key
      // columns.
      Object[] row = new Object[getColumnsDef().length];
      for (i = 0; i < colNames.length; i++) {
        for (j = 0; j < row.length; j++) {
          if (colNames[i].equalsIgnoreCase(getColumnsDef()[j].getName())) {
            row[j] = key[i];
          }
        }
      }
      TLocRow src = new TLocRow(row);

      // Collections.binarySearch returns the matching index or -(insertion point) - 1. For
      // example, with key values 1, 3 and 5 in rows 0 to 2, searching for 4 gives insertion point
      // 2 and returns -3. If several rows match, any one of their indices may come back.
      return Collections.binarySearch(locData, src, comparator);
    } catch (RuntimeException e) {
      throw new UdrException("Błąd wyszukania po kluczu", e);
    }

  }

  @Override
  public synchronized int binarySearchRowByKey(int[] key, String[] colNames) throws UdrException {
    if (key.length < colNames.length)
      throw new UdrException("Nie równa ilość elementów w kluczu i w kolumnach kluczowych");
    int i;
    int j;

    try {
      int[] fldNumber1 = new int[colNames.length];
      int[] fldNumber2 = new int[colNames.length];
      FieldType[] fldType = new FieldType[colNames.length];

      for (i = 0; i < colNames.length; i++) {
        for (j = 0; j < getColumnsDef().length; j++) {
          if (colNames[i].equalsIgnoreCase(getColumnsDef()[j].getName())) {
            fldNumber1[i] = j;
            fldNumber2[i] = j;
            fldType[i] = locColumnDef[j].getType();
          }
        }
      }

      TLocRowComparator comparator = new TLocRowComparator(fldNumber1, fldNumber2, fldType, true);

      Object[] row = new Object[getColumnsDef().length];
      for (i = 0; i < colNames.length; i++) {
        for (j = 0; j < row.length; j++) {
          if (colNames[i].equalsIgnoreCase(getColumnsDef()[j].getName())) {
            // A BIGDECIMAL column holds BigDecimal cells, so the int is wrapped to avoid a
            // ClassCastException in the comparator. compareTo ignores scale, so key 7 matches a
            // stored 7.00. Other columns get an autoboxed Integer.
            if (getColumnsDef()[j].getType() == FieldType.BIGDECIMAL)
              row[j] = new BigDecimal(key[i]);
            else
              row[j] = key[i];
          }
        }
      }
      TLocRow searchRow = new TLocRow(row);

      return Collections.binarySearch(locData, searchRow, comparator);
    } catch (RuntimeException e) {
      throw new UdrException("Błąd wyszukania po kluczu", e);
    }

  }

  @Override
  public synchronized void reformat(UdrRowConverter converter) throws UdrException {
    // Describes the current layout: lower-cased name mapped to the column's position and type. The
    // converter uses it both to derive the new layout and to read the old rows.
    UdrColumnMap columnMap = UdrFactory.createColumnMap();
    int i;
    for (i = 0; i < locColumnDef.length; i++) {
      columnMap.put(locColumnDef[i].getName().toLowerCase(), new TUdrColumnMapItem(i,
          locColumnDef[i].getType()));
    }
    // Replaces locColumnDef and locColumnMap before any row is converted. The new columns are
    // marked sortable unless their type is BOOLEAN, STRUCT or TABLE.
    createColumnsFromUdrColumnMap(converter.convertColumnMap(columnMap), true);

    for (int k = 0; k < locData.size(); k++) {
      Object[] inRow = locData.get(k).data;
      // Each row is replaced by a new TLocRow, which also resets its flag1.
      Object[] outRow = converter.convertRow(columnMap, inRow);
      locData.set(k, new TLocRow(outRow));
      // The length check runs after the converted row is stored. When it fails, rows 0 to k
      // already hold the new layout and the later rows still hold the old one.
      if (outRow.length != locColumnDef.length)
        throw new UdrException("Ilość kolumn w wierszu po konwersji niezgodna z definicją kolumn");
    }
  }

  /**
   * Copies the listener list into an array first, so the background thread iterates a fixed
   * snapshot while the list can keep changing. A new daemon thread is started per call, so
   * dataChanged runs asynchronously, after or during the caller's return, and does not keep the
   * JVM alive.
   */
  private void notifyChange() {
    final UdrDataSourceChangeListener[] tmpTab =
        new UdrDataSourceChangeListener[locChangeListenerTab.size()];
    for (int i = 0; i < locChangeListenerTab.size(); i++) {
      tmpTab[i] = locChangeListenerTab.get(i);
    }

    Thread notifyThread =
        new Thread(new Runnable() {
          public void run() {
            for (int i = 0; i < tmpTab.length; i++) {
              tmpTab[i].dataChanged();
            }
          }
        }, "UdrDataSourceDynamicTable - Data Change notification");

    notifyThread.setDaemon(true);
    notifyThread.start();
  }

  /**
   * Reads every row from the iterator and closes it in the finally block, even when reading or
   * importing fails. The first row defines the columns. An empty iterator gives zero columns and
   * zero rows.
   */
  TUdrDataSourceDynamicTable(UdrClosableIterator iterator) throws UdrException {
    locData = new ArrayList<TLocRow>();
    locColumnMap = new HashMap<String, UdrDataSourceColumnDef>();
    try {
      UdrStruct row;
      if (iterator.next()) {
        row = iterator.getCurrentValue();
        createColumnsFromUdrStruct(row, true);
        importDataFromUdrStruct(row);
        while (iterator.next()) {
          row = iterator.getCurrentValue();
          importDataFromUdrStruct(row);
        }
      } else {
        locColumnDef = new UdrDataSourceColumnDef[0];
      }
    } finally {
      iterator.close();
    }
  }

  /**
   * locColumnDef must already be allocated and number must lie inside it. BOOLEAN, STRUCT and
   * TABLE columns are always stored as not sortable, whatever the sortable argument says.
   */
  private void addColumnDef(String name, int number, FieldType type, boolean sortable) {
    if (type == FieldType.STRUCT || type == FieldType.TABLE || type == FieldType.BOOLEAN)
      locColumnDef[number] = new TLocUdrDataSourceColumnDef(name, number, type, false);
    else
      locColumnDef[number] = new TLocUdrDataSourceColumnDef(name, number, type, sortable);
    locColumnMap.put(new String(name).toLowerCase(), locColumnDef[number]);
  }

  /**
   * Rebuilds the columns from a name-to-position map. The numbers must run from 0 to size-1
   * without gaps, because each definition is stored at locColumnDef[number]. The temporary
   * definitions carry false for sortable, but only their name, number and type are reused.
   */
  private void createColumnsFromUdrColumnMap(UdrColumnMap colMap, boolean sortable) {
    final ArrayList<UdrDataSourceColumnDef> colTab = new ArrayList<UdrDataSourceColumnDef>();
    Iterator<String> iter = colMap.iterator();
    while (iter.hasNext()) {
      String colName = iter.next();
      UdrColumnMapItem tupleItem = colMap.get(colName);
      colTab.add(new TLocUdrDataSourceColumnDef(colName, tupleItem.getColumnNumber(), tupleItem
          .getColumnType(), false));
    }

    // sortowanie wg numeru kolumny
    Collections.sort(colTab, new Comparator<UdrDataSourceColumnDef>() {
      @Override
      public int compare(UdrDataSourceColumnDef first, UdrDataSourceColumnDef second) {
        if (first.getNumber() < second.getNumber())
          return -1;
        else if (first.getNumber() > second.getNumber())
          return 1;
        else
          return 0;
      }
    });
    // Clears the old names so that columns dropped by the new layout can no longer be found.
    locColumnMap.clear();
    locColumnDef = new UdrDataSourceColumnDef[colTab.size()];
    for (int i = 0; i < colTab.size(); i++) {
      UdrDataSourceColumnDef column = colTab.get(i);
      addColumnDef(column.getName(), column.getNumber(), column.getType(), sortable);
    }
  }

  private void createColumnsFromUdrStruct(UdrStruct udrRow, boolean sortable) {

    final ArrayList<UdrStructField> fieldsTab = new ArrayList<UdrStructField>();
    Iterator<UdrStructField> iter = udrRow.asIterator();
    while (iter.hasNext())
      fieldsTab.add(iter.next());

    // sortowanie alfabetyczne wg nazwy pola
    Collections.sort(fieldsTab, new Comparator<UdrStructField>() {
      @Override
      public int compare(UdrStructField first, UdrStructField second) {
        return first.getName().compareTo(second.getName());
      }
    });
    locColumnDef = new UdrDataSourceColumnDef[fieldsTab.size()];
    for (int i = 0; i < fieldsTab.size(); i++) {
      UdrStructField field = fieldsTab.get(i);
      addColumnDef(field.getName(), i, field.getType(), sortable);
    }
  }

  /**
   * Copies one struct into a new row by looking each column up by name. Numbers are normalized to
   * the column's declared Java class, so that the comparator's casts succeed.
   */
  private void importDataFromUdrStruct(UdrStruct udrRow) throws UdrException {
    Object[] row = new Object[locColumnDef.length];

    for (int i = 0; i < row.length; i++) {
      Object value = udrRow.getFieldObjectValue(locColumnDef[i].getName());
      // An Integer or BigInteger in a BIGDECIMAL column becomes a BigDecimal. A BigDecimal in an
      // INTEGER column becomes intValue(), which drops the fraction (3.9 becomes 3) and keeps only
      // the low 32 bits of larger values.
      if (locColumnDef[i].getType() == FieldType.BIGDECIMAL && value instanceof Integer)
        row[i] = new BigDecimal((Integer) value);
      else if (locColumnDef[i].getType() == FieldType.BIGDECIMAL && value instanceof BigInteger)
        row[i] = new BigDecimal((BigInteger) value);
      else if (locColumnDef[i].getType() == FieldType.INTEGER && value instanceof BigDecimal)
        row[i] = ((BigDecimal) value).intValue();
      else
        row[i] = value;
    }
    locData.add(new TLocRow(row));
  }

  // - - - - Konstruktor tworzący zbiór danych z wielu źródeł - - - -
  TUdrDataSourceDynamicTable(String[] primaryKey, UdrDataSourceDynamicTable[] inputTab)
      throws UdrException {
    // Both arrays must be non-empty. The inputs are checked first, then the combined column layout
    // is built, and then each input is merged in array order. The result holds one row per
    // distinct key, sorted ascending by the key columns.
    if (inputTab.length == 0)
      throw new UdrException("Brak danych wejściowych");
    if (primaryKey.length == 0)
      throw new UdrException("Kolumny klucza nie zostały zdefiniowane");

    locData = new ArrayList<TLocRow>();
    locColumnMap = new HashMap<String, UdrDataSourceColumnDef>();

    verifyInputTabels(primaryKey, inputTab);

    int[][] inputColTab;

    inputColTab = prepareColumnStructure(primaryKey, inputTab);

    for (int i = 0; i < inputTab.length; i++) {
      mergeInputTable(primaryKey.length, inputColTab[i], inputTab[i]);
    }
  }

  // Sprawdza, czy każda tablica zawiera dokładnie raz każdą kolumnę klucza, czy kolumny spoza
  // klucza nie powtarzają się między tablicami oraz czy kolumny klucza mają zgodne typy
  private void verifyInputTabels(String[] primaryKey, UdrDataSourceDynamicTable[] inputTab)
      throws UdrException {
    // Names are compared case-insensitively. Each pair of tables is checked once, because the
    // inner loop only looks at tables after table i. If primaryKey names the same column twice,
    // the break counts it only for the first entry, so the second entry's count stays 0 and is
    // rejected.
    int i, j, m, n;
    int[] keyKolCnt;

    for (i = 0; i < inputTab.length; i++) {
      keyKolCnt = new int[primaryKey.length];
      for (j = 0; j < keyKolCnt.length; j++)
        keyKolCnt[j] = 0;
      UdrDataSourceColumnDef[] colTab1 = inputTab[i].getColumnsDef();

      for (j = 0; j < colTab1.length; j++) {
        boolean isKey = false;
        for (m = 0; m < primaryKey.length; m++) {
          if (colTab1[j].getName().compareToIgnoreCase(primaryKey[m]) == 0) {
            keyKolCnt[m]++;
            isKey = true;
            break;
          }
        }

        for (m = i + 1; m < inputTab.length; m++) {
          UdrDataSourceColumnDef[] colTab2 = inputTab[m].getColumnsDef();
          for (n = 0; n < colTab2.length; n++) {
            if (colTab1[j].getName().compareToIgnoreCase(colTab2[n].getName()) == 0) {
              if (!isKey)
                throw new UdrException("Powtórzona nazwa kolumny: " + colTab1[j].getName());
              if (colTab1[j].getType() != colTab2[n].getType())
                throw new UdrException("Niezgodne typy kolumny z klucza o nazwie: "
                    + colTab1[j].getName());
            }
          }
        }
      }

      for (j = 0; j < keyKolCnt.length; j++) {
        if (keyKolCnt[j] == 0)
          throw new UdrException("W jednej z tablic wejściowych brak kolumny klucza: "
              + primaryKey[j]);
        if (keyKolCnt[j] > 1)
          throw new UdrException("W jednej z tablic wejściowych kolumna klucza: " + primaryKey[j]
              + " występuje więcej niż jeden raz");
      }
    }
  }

  // Ta funkcja tylko ustawia nazwy i typy kolumn w locColumnDef czyli definicje przyszłego
  // zbioru danych
  // Zwraca dwuwymiarową tablicę ze struktura przyszłego zbioru danych
  private int[][] prepareColumnStructure(String[] primaryKey, UdrDataSourceDynamicTable[] inputTab)
      throws UdrException {
    int i, j, k;

    // Key columns are counted once and each table adds only its non-key columns. For example, key
    // {id} with table A having a, b, id and table B having c, id gives (3-1) + (2-1) + 1 = 4
    // columns: id, a, b, c.
    int colCnt = 0;
    for (i = 0; i < inputTab.length; i++)
      colCnt += inputTab[i].getColumnsDef().length - primaryKey.length;

    colCnt += primaryKey.length;

    locColumnDef = new UdrDataSourceColumnDef[colCnt];

    // result[i][k] is the position in input table i of output column k, or -1 when that table does
    // not supply the column. In the example above, A gives [2, 0, 1, -1] and B gives [1, -1, -1,
    // 0].
    int[][] result = new int[inputTab.length][colCnt];
    for (i = 0; i < result.length; i++) {
      for (j = 0; j < result[i].length; j++)
        result[i][j] = -1;
    }

    // tworzymy kolumny klucza
    int colPtr = 0;
    // Key columns take positions 0 to keyLen-1 in the order of primaryKey, with their types taken
    // from the first input. mergeInputTable relies on this order.
    for (i = 0; i < primaryKey.length; i++) {
      addColumnDef(primaryKey[i], colPtr++, inputTab[0].getColumnDef(primaryKey[i]).getType(),
          true);
    }

    // tworzymy pozostale kolumny
    for (i = 0; i < inputTab.length; i++) {
      UdrDataSourceColumnDef[] colTab = inputTab[i].getColumnsDef();
      for (j = 0; j < colTab.length; j++) {
        boolean isKey = false;
        for (k = 0; k < primaryKey.length; k++) {
          if (colTab[j].getName().compareToIgnoreCase(primaryKey[k]) == 0) {
            isKey = true;
            result[i][k] = j;
            break;
          }
        }
        if (!isKey) {
          // Non-key columns are appended in table order and then in each table's column order, and
          // colPtr advances once per appended column.
          result[i][colPtr] = j;
          addColumnDef(colTab[j].getName(), colPtr++, colTab[j].getType(), true);
        }
      }
    }
    return result;
  }

  /**
   * Appends the input's rows in the output layout, sorts all rows accumulated so far by the key
   * columns, and folds each run of equal keys into its first row. colArray is this input's row of
   * the prepareColumnStructure result.
   */
  private void mergeInputTable(int keyLen, int[] colArray, UdrDataSourceDynamicTable inputTab)
      throws UdrException {
    int i, j, k;

    for (j = 0; j < inputTab.getRowCount(); j++) {
      Object[] row = new Object[locColumnDef.length];
      for (k = 0; k < row.length; k++) {
        // Columns this input does not supply start as null.
        if (colArray[k] == -1)
          row[k] = null;
        else
          row[k] = inputTab.getValueAsObject(j, colArray[k]);
      }
      locData.add(new TLocRow(row));
    }

    int[] fldNumber1 = new int[keyLen];
    int[] fldNumber2 = new int[keyLen];
    FieldType[] fldType = new FieldType[keyLen];

    for (i = 0; i < keyLen; i++) {
      fldNumber1[i] = i;
      fldNumber2[i] = i;
      fldType[i] = locColumnDef[i].getType();
    }

    TLocRowComparator comparator = new TLocRowComparator(fldNumber1, fldNumber2, fldType, true);
    try {
      // The sort is stable. Rows kept from earlier inputs already had unique keys and sit before
      // the rows appended now, so within a run of equal keys the earlier row comes first and
      // absorbs the new values.
      Collections.sort(locData, comparator);
    } catch (RuntimeException e) {
      throw new UdrException("Błąd podczas sortowania", e);
    }

    // Collapses each run of rows whose keys are equal. Null keys compare equal to each other, so
    // rows with null keys also merge.
    for (i = 0; i < locData.size(); i++) {
      TLocRow currentRow = locData.get(i);
      for (j = i + 1; j < locData.size(); j++) {
        TLocRow followRow = locData.get(j);
        if (comparator.compare(currentRow, followRow) == 0) {
          for (k = keyLen; k < locColumnDef.length; k++) { // kopiuje wartości do obecnego wiersza
            // Only columns this input supplies are copied, so the input cannot overwrite values
            // from earlier inputs with nulls. If several rows in a run share a key, the last one's
            // values win.
            if (! (colArray[k] == -1))
              currentRow.data[k] = followRow.data[k];
          }
          followRow.flag1 = true; // znacznik do usunięcia
        } else
          break;
      }
    }

    // Decrementing j after remove keeps the index on the row that shifted into the freed slot, so
    // consecutive flagged rows are all removed.
    for (j = 0; j < locData.size(); j++) {
      if (locData.get(j).flag1)
        locData.remove(j--);
    }
    locData.trimToSize();
  }

  /**
   * Compares one column of two rows in ascending order, with null first, using the same per-type
   * rules as the row comparator. BOOLEAN, STRUCT and TABLE fall to the default and compare as 0.
   * This method does not take the monitor.
   */
  @Override
  public int compareRows(String colName, int rowNum1, int rowNum2) {
    FieldType elemType;
    int colNr1;
    Object[] data1;
    Object[] data2;

    try {
      elemType = getColumnDef(colName).getType();
      colNr1 = getColumnDef(colName).getNumber();

      // A row number out of range throws IndexOutOfBoundsException to the caller, because only
      // UdrException is caught below.
      data1 = locData.get(rowNum1).data;
      data2 = locData.get(rowNum2).data;

      int result = 0;
      if ((data1[colNr1] == null) && (data2[colNr1] == null))
        return 0;
      if ((data1[colNr1] == null) && (data2[colNr1] != null))
        return -1;
      if ((data1[colNr1] != null) && (data2[colNr1] == null))
        return 1;
      switch (elemType) {
        case BIGDECIMAL:
          result = ((BigDecimal) data1[colNr1]).compareTo(((BigDecimal) (data2[colNr1])));
          break;
        case DATE:
          result = ((Date) data1[colNr1]).compareTo(((Date) (data2[colNr1])));
          break;
        case STRING:

          result =
              ((String) data1[colNr1]).compareToIgnoreCase(((String) (data2[colNr1])));

          break;
        case INTEGER:
          result =
              ((Integer) data1[colNr1]).compareTo(((Integer) (data2[colNr1])));
          break;
        case IDENTIFIER:

          try {
            result =
                ((UdrIdentifier) data1[colNr1]).compareUdr(((UdrIdentifier) (data2[colNr1])));
          } catch (UdrException e) {
            throw new RuntimeException(e.getMessage(),e);
          }
          break;

        default:
          result = 0;
      }

      return result;

    } catch (UdrException e) {
      e.printStackTrace();
      return 0;
    }
  }
}
