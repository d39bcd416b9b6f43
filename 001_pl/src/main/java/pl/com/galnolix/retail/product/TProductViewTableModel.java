package pl.com.galnolix.retail.product;

import javax.swing.table.AbstractTableModel;

import pl.com.galnolix.retail.databuffer.ITableColumnFilter;
import pl.com.galnolix.retail.databuffer.ITableDataChangeListener;
import pl.com.galnolix.retail.databuffer.ITableModelChangeListener;
import pl.com.galnolix.retail.databuffer.ITableModelColumnDef;
import pl.com.galnolix.retail.databuffer.TDataBufferFactory;

/**
 * Swing table model over an IProductTableView. Columns are chosen by name through ColumnsMap, and
 * every column number passed in is an index into that map.
 */
public class TProductViewTableModel extends AbstractTableModel {
	private ITableModelColumnDef[] ColumnsMap = null; 

	private static final long serialVersionUID = 1L; 

	//dane - poczatek
	//produkt
	private IProductTableView locProdTab = null;

	//konstruktor
	TProductViewTableModel(IProductTableView locProdTab) {
		super();
		this.locProdTab = locProdTab;
		// Starts with only the "Name" column until setColumnsMap replaces the map.
		this.ColumnsMap = new ITableModelColumnDef[1];
		this.ColumnsMap[0] = TDataBufferFactory.createColumnDef("Name", "Nazwa"); 
	}
	
	/**
	 * After dispose the table reference is null, so any later call on this model throws
	 * NullPointerException.
	 */
	public void dispose() {
		locProdTab.setTableDataChangeListener(null);
		locProdTab.dispose();
		locProdTab = null;
		ColumnsMap = null;
	}
				
  /**
   * @return tablica nazw kolumn dostepnych dla przegladarki
   */
  public String[] getAvailableColumns() {
	  // These names must match the branches in getValueAt. A column whose name matches no branch
	  // shows an empty cell.
	  return new String[]{
			  "Name",
			  "Price1",
			  "VatRateName",
			  "UnitName",
			  "ProductGroup",
			  "Barcode",
			  "Price2",
			  "Price3",
			  "Price4",
			  "Stock",
			  "AbbrevName",
			  "Indeks"
  };
  } // getAvailableColumns
  
  /**
   * @return tablica nazw kolumn aktualnie wyswietlanych przez przegladarke
   */
  public ITableModelColumnDef[] getColumnsMap() {
	  return this.ColumnsMap;
  } // getColumnsMap
  
  /**
   * Metoda pozwalajaca przekazywac do przegladarki parametry kolumn
   * aktualnie wyswietlanych przez przegladarke
   * @param columnsMap tablica z definicje kolumn
   */
  public void setColumnsMap(ITableModelColumnDef[] columnsMap) {
	  // Builds new column definitions from the names and titles of the given ones, so the caller's
	  // array and its entries are not kept. A null array throws NullPointerException.
	  ITableModelColumnDef[] mapa = new ITableModelColumnDef[columnsMap.length]; 
	  for (int loop = 0; loop < columnsMap.length; loop++) {
		  mapa[loop] = TDataBufferFactory.createColumnDef(columnsMap[loop].getColumnName(), columnsMap[loop].getColumnTitle());
	  }
	  this.ColumnsMap = mapa;
  } // setColumnsMap
  
  /**
   * Metoda pozwalajaca na sortowanie wierszy w przegladarce wzgledem kolumny
   * @param columnNr number kolumny
   * @param ascending czy sortowanie rosnace
   */
  public void sortByColumn(int columnNr, boolean ascending) {
	  // The column number is turned into a column name before it reaches the product table, which
	  // works with names only.
	  locProdTab.sortByColumn(this.ColumnsMap[columnNr].getColumnName(), ascending);
  } // sortByColumn
  
  /**
   * Metoda pozwalajaca na przeszukanie kolumny przegladarki w poszukiwaniu wartosci
   * @param columnNr numer kolumny
   * @param wartosc szukana wartosc
   * @param ascending kierunek przeszukiwania
   * @return indeks znalezionego rekordu
   */
  public int searchInColumn(int columnNr, String wartosc, boolean ascending) {
	  return locProdTab.searchInColumn(this.ColumnsMap[columnNr].getColumnName(), wartosc, ascending); 
  } // searchInColumn

  /**
   * @param columnNr numer kolumny
   * @return czy dla kolumny mozna ustawiac filtr
   */
  public boolean isColumnFilterAllowed(int columnNr) {
	  return true;
  } // isColumnFilterAllowed
  
  /**
   * @param columnNr numer kolumny
   * @return czy kolumna sortowalna
   */
  public boolean isColumnSortable(int columnNr) {
	  return true;
  } // isColumnSortable
  
  /**
   * @param productNr numer wiersza
   * @return czy produkt o podanym indeksie w trakcie promocji
   */
  public boolean isProductInPromotion(int productNr) {
	  try {
		// A row the product table rejects counts as not in promotion.
		return this.locProdTab.getProductIsPromotion(productNr);
	} catch (ProductInvalidParameterException e) {
		return false;
	}
  } // isProductInPromotion
  
  /**
   * Metoda pozwalajaca na ustawienie filtra wartosci w kolumnie przegladarki
   * @param columnNr numer kolumny
   * @param conditionType czym filtrujemy wartosc w kolumnie
   * @param wartosc wartosc odniesienia
   */
  public void setColumnFilter(int columnNr, ITableColumnFilter.ColumnFilterConditionType conditionType, String wartosc) {
	  locProdTab.setColumnFilter(this.ColumnsMap[columnNr].getColumnName(), conditionType, wartosc);
  } // setColumnFilter
  
  /**
   * Metoda pozwalajaca na wyczyszczenie filtra kolumny
   * @param columnNr numer kolumny, ktora ma miec filtr wyczyszczony
   */
  public void clearFiltersForColumn(int columnNr) {
	  locProdTab.clearFiltersForColumn(this.ColumnsMap[columnNr].getColumnName());  
  } // clearFiltersForColumn
  
  /**
   * Metoda pozwalajaca na usuniecie wszystkich filtrow ustawionych dla kolumn przegladarki
   */
  public void clearAllColumnFilters() {
	  locProdTab.clearAllColumnFilters();
  } // clearAllColumnFilters
  
	/* ************************* */
	/* metody AbstractTableModel */
	/* ************************* */	
	
	@Override
	public int getRowCount() {
	    return locProdTab.getCount();
	} // getRowCount
	
	@Override
	public int getColumnCount() {
	    return ColumnsMap.length;
	} // getColumnCount
	
	@Override
	public Object getValueAt(int rowNr, int colNr) {
		// Starts as an empty string, so an unknown column name or a swallowed error both give an
		// empty cell.
		String lo = "";
		try {
		    if (this.ColumnsMap[colNr].getColumnName().equalsIgnoreCase("Name")) {
		    	lo = locProdTab.getProductName(rowNr);
		    } else
		    if (this.ColumnsMap[colNr].getColumnName().equalsIgnoreCase("AbbrevName")) {
		    	lo = locProdTab.getProductAbbrevName(rowNr);
		    } else
		    if (this.ColumnsMap[colNr].getColumnName().equalsIgnoreCase("Price1")) {
		    	// Prices are formatted to two decimals, for example 12.5 becomes "12.50".
		    	lo = locProdTab.getProductPrice1AsNumber(rowNr, true).toStringFormatted("0.00");
		    } else
		    if (this.ColumnsMap[colNr].getColumnName().equalsIgnoreCase("VatRateName")) {
		    	lo = locProdTab.getProductVatRate(rowNr);
		    } else
		    if (this.ColumnsMap[colNr].getColumnName().equalsIgnoreCase("UnitName")) {
		    	lo = locProdTab.getProductUnitName(rowNr);
		    } else
		    if (this.ColumnsMap[colNr].getColumnName().equalsIgnoreCase("ProductGroup")) {
		    	lo = locProdTab.getProductGroupName(rowNr);
		    } else
		    if (this.ColumnsMap[colNr].getColumnName().equalsIgnoreCase("Barcode")) {
		    	lo = locProdTab.getProductBarCode(rowNr);
		    } else
		    if (this.ColumnsMap[colNr].getColumnName().equalsIgnoreCase("Price2")) {
		    	lo = locProdTab.getProductPrice2AsNumber(rowNr, true).toStringFormatted("0.00");
		    } else
		    if (this.ColumnsMap[colNr].getColumnName().equalsIgnoreCase("Price3")) {
		    	lo = locProdTab.getProductPrice3AsNumber(rowNr, true).toStringFormatted("0.00");
		    } else
		    if (this.ColumnsMap[colNr].getColumnName().equalsIgnoreCase("Price4")) {
		    	lo = locProdTab.getProductPrice4AsNumber(rowNr, true).toStringFormatted("0.00");
		    } else
		    if (this.ColumnsMap[colNr].getColumnName().equalsIgnoreCase("Stock")) {
		    	lo = locProdTab.getProductQuantity(rowNr);
		    } else
		    if (this.ColumnsMap[colNr].getColumnName().equalsIgnoreCase("Indeks")) {
		    	lo = locProdTab.getProductIndeks(rowNr);
		    }
		} catch (NumberFormatException e) {
			//bledy pomijane, zwracany pusty tekst
		} catch (ProductInvalidParameterException e) {
			//bledy pomijane, zwracany pusty tekst
		}
	  
	    return lo;
	} // getValueAt

	@Override
	public String getColumnName(int columnNr) {
	    return ColumnsMap[columnNr].getColumnTitle(); // tytul kolumny
	} // getColumnName

	  /**
	   * Metoda pozwala ustawic listenera na zmiany w danych
	   * @param listener listener na zmiany w strukturze danych
	   */
	  public void setTableModelChangeListener(final ITableModelChangeListener listener) {
		  // Wraps the listener so that the column names coming from the product table reach it as
		  // column numbers of this model.
		  locProdTab.setTableDataChangeListener(new ITableDataChangeListener() {

				@Override
				public void clearAllFilters() {
					listener.clearAllFilters();
				}

				@Override
				public void clearFilter(String columnName) {
					listener.clearFilter(colName2ColNo(columnName));
				}

				@Override
				public void setFilter(String columnName) {
					listener.setFilter(colName2ColNo(columnName));
				}

				@Override
				public void setSort(String columnName,
						ColumnSortType sortType) {
					// ASC is the default when the sort type matches neither case.
					ITableModelChangeListener.TableModelColumnSortType d = ITableModelChangeListener.TableModelColumnSortType.ASC;
					switch (sortType) {
					case ASC:  d = ITableModelChangeListener.TableModelColumnSortType.ASC; break;
					case DESC: d = ITableModelChangeListener.TableModelColumnSortType.DESC; break; 
					}
					listener.setSort(colName2ColNo(columnName), d);
				}

				@Override
				public void updateData() {
					listener.updateData();
				}
				
			});
	  } // setTableModelChangeListener
	
	  /**
	   * Matches names without regard to case. An unknown name returns 0, so events for a hidden
	   * column land on the first column.
	   */
	  private int colName2ColNo(String columnName) {
		  for (int loop = 0; loop < ColumnsMap.length; loop++)
			  if (ColumnsMap[loop].getColumnName().equalsIgnoreCase(columnName)) {
				  return loop;
			  }
		  return 0;
	  } // colName2ColNo
	
	  /**
	   * Metoda pozwala usunac listenera na zmiany w danych
	   */
	  public void removeTableModelChangeListener() {
		  locProdTab.setTableDataChangeListener(null);
	  } // removeTableModelChangeListener

} // TProductViewTableModel
