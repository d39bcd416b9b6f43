package pl.com.galnolix.udr;

////////////////////////////////////////////////////////////////////////////////
//
//  File:
//    TUdrDataSourceDynamicTableFilter.java
//
//  Description:
//    Klasa reprezentuje filtr pozwalający przefiltrować zawartość wiersza
//
//
////////////////////////////////////////////////////////////////////////////////
public class TUdrDataSourceDynamicTableFilter
{

  /**
   * Defaults are replaced by the constructor; null arguments are stored as given.
   */
  private String search = "";
  private String[] columnName = new String[]
  {
  };

  /**
   * Konstruktor obiektu
   *
   * @param search - tekst do wyszukania
   * @param columnName - nazwy kolumn, w których wyszukiwany jest tekst
   */
  public TUdrDataSourceDynamicTableFilter(String search, String[] columnName)
  {
    // The column names array is kept by reference, so later changes to it by the caller show
    // through getColumnName.
    this.search = search;
    this.columnName = columnName;
  }

  /**
   * Zwraca szukany tekst
   *
   * @return szukany tekst
   */
  public String getSearch()
  {
    return search;
  }

  /**
   * Zwraca nazwy kolumn, w których szukany jest tekst
   *
   * @return nazwa kolumn, w których szukany jest tekst
   */
  public String[] getColumnName()
  {
    return columnName;
  }
}
