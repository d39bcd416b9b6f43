package pl.com.galnolix.udr;

import java.math.BigDecimal;
import java.util.Date;

////////////////////////////////////////////////////////////////////////////////
//
//  File:
//    UdrDataSourceDynamicTable.java
//
//  Description:
//    Interfejs obsługujący proste tabele danych.
//
//
////////////////////////////////////////////////////////////////////////////////
public interface UdrDataSourceDynamicTable
{
  /**
   * Zwalnia obiekt.
   */
  public void dispose();  

  /**
   * Interfejs reprezentujący listenera do obsługi zmian w obiekcie  
   */
  public static interface UdrDataSourceChangeListener
  {

    /**
     * Listener informuje o tym, że dane zmieniły się i należy je odświeżyć.
     */
    public void dataChanged();
  }

  /**
   * Definicja kolumny danych
   */
  public interface UdrDataSourceColumnDef
  {

    /**
     * Zwraca nazwę kolumny
     *
     * @return nazwa kolumny
     */
    public String getName();

    /**
     * Zwraca typ kolumny
     *
     * @return typ kolumny
     */
    public UdrStruct.FieldType getType();

    /**
     * Zwraca numer kolumny
     *
     * @return numer kolumny
     */
    public int getNumber();

    /**
     * Informuje, czy kolumna jest sortowana
     *
     * @return informacja, czy kolumna jest sortowana
     */
    public boolean isSortable();
  }

  /**
   * Zwraca definicję kolumn danych
   *
   * @return definicja kolumn
   */
  public UdrDataSourceColumnDef[] getColumnsDef();  

  /**
   * Porównuje 2 wiersze pomiędzy sobą
   *
   * @param colName nazwa kolumny względem której porównywane są kolumny
   * @param row1 pierwszy indeks do porównania
   * @param row2 drugi indes do porównania
   * @return -1 jeśli row1<row2, 0 jeśli row1 = row2 lub 1 jeśli row1>row2
   */
  public int compareRows(String colName, int row1, int row2);

  /**
   * Zwraca liczbę wierszy
   *
   * @return Zwraca liczbę wierszy
   */
  public int getRowCount();

  /**
   * Zwraca definicję kolumny
   *
   * @param colName Nazwa kolumny
   * @return definicję kolumny
   */
  public UdrDataSourceColumnDef getColumnDef(String colName)
      throws UdrException;

  /**
   * Informuje, czy obiekt posiada pole o podanej nazwie
   *
   * @param colName nazwa szukanej kolumn
   * @return true, jeśli pole istnieje
   */
  public boolean hasField(String colName);

  /**
   * Informuje, czy kolumna jest sortowana
   *
   * @param colName Nazwa kolumny do sprawdzenia
   * @return informacja, czy kolumna jest sortowanana
   */
  public boolean isColumnSortable(String colName) throws UdrException;

  /**
   * Zwraca wartość komórki
   *
   * @param rowNo indeks wiersza
   * @param colName nazwa kolumny
   * @return wartość komórki
   */
  public Object getValueAsObject(int rowNo, String colName)
      throws UdrException;

  /**
   * Zwraca wartość komórki jako String
   *
   * @param rowNo indeks wiersza
   * @param colName nazwa kolumny
   * @return wartość komórki jako String
   */
  public String getValueAsString(int rowNo, String colName)
      throws UdrException;

  /**
   * Zwraca wartość komórki jako BigDecimal
   *
   * @param rowNo indeks wiersza
   * @param colName nazwa kolumny
   * @return wartość komórki jako BigDecimal
   */
  public BigDecimal getValueAsBigDecimal(int rowNo, String colName)
      throws UdrException;

  /**
   * Zwraca wartość komórki jako Boolean
   *
   * @param rowNo indeks wiersza
   * @param colName nazwa kolumny
   * @return wartość komórki jako boolean
   */
  public Boolean getValueAsBoolean(int rowNo, String colName)
      throws UdrException;

  /**
   * Zwraca wartość komórki jako Date
   *
   * @param rowNo indeks wiersza
   * @param colName nazwa kolumny
   * @return wartość komórki jako Date
   */
  public Date getValueAsDate(int rowNo, String colName)
      throws UdrException;

  /**
   * Zwraca wartość komórki jako UdrIdentifier
   *
   * @param rowNo indeks wiersza
   * @param colName nazwa kolumny
   * @return wartość komórki jako identyfikator
   */
  public UdrIdentifier getValueAsIdentifier(int rowNo, String colName)
      throws UdrException;

  /**
   * Zwraca wartość komórki jako Integer
   *
   * @param rowNo indeks wiersza
   * @param colName nazwa kolumny
   * @return wartość komórki jako Integer
   */
  public Integer getValueAsInteger(int rowNo, String colName)
      throws UdrException;

  /**
   * Zwraca wartość komórki jako UdrStruct
   *
   * @param rowNo indeks wiersza
   * @param colName nazwa kolumny
   * @return wartość komórki jako UdrStruct
   */
  public UdrStruct getValueAsStruct(int rowNo, String colName)
      throws UdrException;

  /**
   * Zwraca wartość komórki jako UdrTable
   *
   * @param rowNo indeks wiersza
   * @param colName nazwa kolumny
   * @return wartość komórki jako UdrTable
   */
  public UdrTable getValueAsTable(int rowNo, String colName)
      throws UdrException;

  /**
   * Zwraca wartość komórki
   *
   * @param rowNo indeks wiersza
   * @param colIndex indeks kolumny
   * @return wartość komórki
   */
  public Object getValueAsObject(int rowNo, int colIndex)
      throws UdrException;

  /**
   * Zwraca wartość komórki jako String
   *
   * @param rowNo indeks wiersza
   * @param colIndex indeks kolumny
   * @return wartość komórki jako String
   */
  public String getValueAsString(int rowNo, int colIndex)
      throws UdrException;

  /**
   * Zwraca wartość komórki jako BigDecimal
   *
   * @param rowNo indeks wiersza
   * @param colIndex indeks kolumny
   * @return wartość komórki jako BigDecimal
   */
  public BigDecimal getValueAsBigDecimal(int rowNo, int colIndex)
      throws UdrException;

  /**
   * Zwraca wartość komórki jako Boolean
   *
   * @param rowNo indeks wiersza
   * @param colIndex indeks kolumny
   * @return wartość komórki jako boolean
   */
  public Boolean getValueAsBoolean(int rowNo, int colIndex)
      throws UdrException;

  /**
   * Zwraca wartość komórki jako Date
   *
   * @param rowNo indeks wiersza
   * @param colIndex indeks kolumny
   * @return wartość komórki jako Date
   */
  public Date getValueAsDate(int rowNo, int colIndex)
      throws UdrException;

  /**
   * Zwraca wartość komórki jako UdrIdentifier
   *
   * @param rowNo indeks wiersza
   * @param colIndex indeks kolumny
   * @return wartość komórki jako identyfikator
   */
  public UdrIdentifier getValueAsIdentifier(int rowNo, int colIndex)
      throws UdrException;

  /**
   * Zwraca wartość komórki jako Integer
   *
   * @param rowNo indeks wiersza
   * @param colIndex indeks kolumny
   * @return wartość komórki jako Integer
   */
  public Integer getValueAsInteger(int rowNo, int colIndex)
      throws UdrException;

  /**
   * Zwraca wartość komórki jako UdrStruct
   *
   * @param rowNo indeks wiersza
   * @param colIndex indeks kolumny
   * @return wartość komórki jako UdrStruct
   */
  public UdrStruct getValueAsStruct(int rowNo, int colIndex)
      throws UdrException;

  /**
   * Zwraca wartość komórki jako UdrTable
   *
   * @param rowNo indeks wiersza
   * @param colIndex indeks kolumny
   * @return wartość komórki jako UdrTable
   */
  public UdrTable getValueAsTable(int rowNo, int colIndex)
      throws UdrException;

  /**
   * Sortuje wiersze na podstawie kolumny
   *
   * @param colName nazwa kolumny
   * @param ascending true, jeśli dane mają być sortowane rosnąco
   */
  public void sortByColumn(String colName, boolean ascending)
      throws UdrException;

  /**
   * Przetwarza zawartość tabeli na nową postać opierając się na
   * otrzymanym obiekcie konwertującym
   *
   * @param rowConverter obiekt służący do przeformatowania
   */
  public void reformat(UdrRowConverter rowConverter)
      throws UdrException;

  /**
   * Dodaje listenera do listy
   *
   * @param listener listener
   */
  public void addChangeListener(UdrDataSourceChangeListener listener);

  /**
   * Usuwa listenera z listy
   *
   * @param listener listener
   */
  public void removeChangeListener(UdrDataSourceChangeListener listener);

  /**
   * Sortuje wiersze na podstawie kolumn
   *
   * @param colName nazwy kolumn
   * @param ascending true, jeśli dane mają być sortowane rosnąco
   */
  public void sortByColumns(String[] colName, boolean ascending)
      throws UdrException;

  /**
   * Ustawia filtr dla obiektu
   *
   * @param filtr filtr
   */
  public void setFiltr(TUdrDataSourceDynamicTableFilter filtr);
}
