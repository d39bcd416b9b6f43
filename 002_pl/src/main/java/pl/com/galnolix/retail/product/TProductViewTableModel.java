/*
 * Adapts a product table view to a Swing table model, where each visible column is a column
 * definition: its name picks which getter of the view fills the cell and its title becomes the
 * header. Operations that take a column index (sort, search, filter) turn the index into a column
 * name through ColumnsMap and hand it to the view. Change notifications from the view go the other
 * way, turning column names back into indices before they reach the model's listener. The layout
 * starts as a single "Name" column until setColumnsMap replaces it. dispose detaches the listener
 * and drops the view, so later calls that reach the view fail with a null reference.
 */
package pl.com.galnolix.retail.product;

import javax.swing.table.AbstractTableModel;

import pl.com.galnolix.retail.databuffer.ITableColumnFilter;
import pl.com.galnolix.retail.databuffer.ITableDataChangeListener;
import pl.com.galnolix.retail.databuffer.ITableModelChangeListener;
import pl.com.galnolix.retail.databuffer.ITableModelColumnDef;
import pl.com.galnolix.retail.databuffer.TDataBufferFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

public class TProductViewTableModel extends AbstractTableModel {
	/**
	 * Ordered visible columns: entry i is table model column i, its column name selects the data
	 * source in getValueAt and its title is the header text.
	 */
	private ITableModelColumnDef[]	ColumnsMap = null;
	
	private static final long serialVersionUID = 1L;

	/**
	 * Supplies all rows, sorting, searching and filtering; row numbers are passed to it unchanged.
	 */
	private IProductTableView locProdTab = null;
	
	public void dispose(){
		// The listener is cleared before the view is disposed, so the view keeps no callback into
		// this model.
		locProdTab.setTableDataChangeListener(null);
		locProdTab.dispose();
		locProdTab = null;
		ColumnsMap = null;
	}

	/**
	 * Konstruktor. 
	 * @param ProdTabC widok tabeli produktow
	 */
	
	TProductViewTableModel(IProductTableView ProdTabC){
		locProdTab = ProdTabC;
		
		// Default layout of one column, so getColumnCount returns 1 until setColumnsMap is called.
		ColumnsMap = new ITableModelColumnDef[1];
		ColumnsMap[0] = TDataBufferFactory.createColumnDef("Name","Nazwa");

	} 

	public String[] getAvailableColumns() {
		// Every name that getValueAt recognises; a new array is built on each call, so callers may
		// change it freely.
		String[] locAvailCols = {"Mark","Name","Price1","VatRateName","UnitName","ProductGroup","Barcode","Price2","Price3","Price4","Stock","AbbrevName","Indeks","StockCentral",
				"ProductDescription1","ProductDescription2","ProductDescription3","ProductDescription4","StatusOrd","LotStoreCount"};
		return locAvailCols;
	}

	public ITableModelColumnDef[] getColumnsMap() {
		return ColumnsMap;
	}

	public void setColumnsMap(ITableModelColumnDef[] NewColumnsMap){
		// Each definition is rebuilt through the factory from its name and title only, so later
		// changes to the caller's array do not alter this model; a null array throws
		// NullPointerException.
		ITableModelColumnDef[] locColumnsMap = new ITableModelColumnDef[NewColumnsMap.length];
		
		for(int i =0; i<NewColumnsMap.length;i++){
		locColumnsMap[i] = TDataBufferFactory.createColumnDef(NewColumnsMap[i].getColumnName(), NewColumnsMap[i].getColumnTitle());
		}
		
		this.ColumnsMap = locColumnsMap;
	}

	public void sortByColumn(int ColumnNo, boolean SortAscending) {
		// ColumnNo is a model index into ColumnsMap; an index outside it throws
		// ArrayIndexOutOfBoundsException before the view is called.
		locProdTab.sortByColumn(ColumnsMap[ColumnNo].getColumnName(), SortAscending);
	}

	public int searchInColumn(int ColumnNo ,String Predicate, boolean SearchForward){
		return locProdTab.searchInColumn(ColumnsMap[ColumnNo].getColumnName(), Predicate, SearchForward);
	}
	
	public boolean isColumnFilterAllowed(int ColumnNo){
		return true; // narazie niech zawsze bedzie true
	}

	public boolean isColumnNumeric(int ColumnNo){
		boolean locColumnNumeric = false;//zeby nie bylo problemow domyslnie sortowanie tekstowe
		// Only Price1 to Price4 count as numeric, compared case-insensitively; for example
		// "price2" gives true, while Stock, StockCentral and LotStoreCount give false and fall
		// back to text handling.
		String locColumnName = ColumnsMap[ColumnNo].getColumnName();
		
		if(locColumnName.equalsIgnoreCase("Price1")){
			locColumnNumeric = true;
		}
		 
		else if(locColumnName.equalsIgnoreCase("Price2")){
			locColumnNumeric = true; 
		}
		
		else if(locColumnName.equalsIgnoreCase("Price3")){
			locColumnNumeric = true; 
		}
		
		else if(locColumnName.equalsIgnoreCase("Price4")){
			locColumnNumeric = true; 
		}
		
		return locColumnNumeric;
	}
	
	public boolean isColumnSortable(int ColumnNo){
		return true; // narazie niech zawsze bedzie true
	}
	
	public boolean isProductInPromotion(int row){
		try {
		// An invalid row reported by the view is shown as not in promotion rather than raised to
		// the table.
		return locProdTab.getProductIsPromotion(row);
		} catch (ProductInvalidParameterException e) {
		return false;
	     }
     }

	public boolean isProductToSale(int row){
		return locProdTab.isProductToSale(row);
     }

	public void setColumnFilter(int ColumnNo, ITableColumnFilter.ColumnFilterConditionType Condition, String FilterVal){
		locProdTab.setColumnFilter(ColumnsMap[ColumnNo].getColumnName(), Condition, FilterVal);
	}

	public void clearFiltersForColumn(int ColumnNo){
		locProdTab.clearFiltersForColumn(ColumnsMap[ColumnNo].getColumnName());
	}
	
	public void clearAllColumnFilters(){
		locProdTab.clearAllColumnFilters();
	}
	
	 public int getRowCount() {
	        // One table row per entry counted by the view.
	        return locProdTab.getCount();
	    }

	    public int getColumnCount() {
	        return ColumnsMap.length;
	    }

	    public Object getValueAt(int ProductNo, int ColumnNo) {
	    	// The cell text starts empty, so an unrecognised column name, or a
	    	// NumberFormatException or ProductInvalidParameterException from the view, leaves the
	    	// cell as "".
	    	String locValue = "";
	    	
	    	try{
	    		// Columns are matched by name case-insensitively, one name per branch; only the
	    		// first matching branch runs.
	    		if(ColumnsMap[ColumnNo].getColumnName().equalsIgnoreCase("Mark")){
	    			// Constant for every row, whatever the product; this is the only branch that
	    			// returns a Boolean instead of a String.
	    			return true;//produkty zawsze zaznaczone
	    		}
	    		
	    		else if(ColumnsMap[ColumnNo].getColumnName().equalsIgnoreCase("Name")){
		    		 locValue = locProdTab.getProductName(ProductNo);
		    		 }
	    		
	    		else if(ColumnsMap[ColumnNo].getColumnName().equalsIgnoreCase("AbbrevName")){
	    			locValue = locProdTab.getProductAbbrevName(ProductNo);
	    		}
	    		
		    	else if(ColumnsMap[ColumnNo].getColumnName().equalsIgnoreCase("Price1")){
		    		INumber locNum = locProdTab.getProductPrice1AsNumber(ProductNo, true);
		    		// Prices are turned into text with the pattern "0.00".
		    		locValue = locNum.toStringFormatted("0.00");
		    		 }
		    	
		    	else if(ColumnsMap[ColumnNo].getColumnName().equalsIgnoreCase("VatRateName")){
		    		locValue = locProdTab.getProductVatRate(ProductNo);
		    	}
		    	
		    	else if(ColumnsMap[ColumnNo].getColumnName().equalsIgnoreCase("UnitName")){
		    		locValue = locProdTab.getProductUnitName(ProductNo);
		    	}
		    	
		    	else if(ColumnsMap[ColumnNo].getColumnName().equalsIgnoreCase("ProductGroup")){
			    	locValue = locProdTab.getProductGroupName(ProductNo);
			    }
		    	
		    	else if(ColumnsMap[ColumnNo].getColumnName().equalsIgnoreCase("Barcode")){
			    	locValue = locProdTab.getProductBarCode(ProductNo);
			    }
		    	
		    	else if(ColumnsMap[ColumnNo].getColumnName().equalsIgnoreCase("Price2")){
		    		INumber locNum = locProdTab.getProductPrice2AsNumber(ProductNo, true);
		    		locValue = locNum.toStringFormatted("0.00");
		    		 }
		    	
		    	else if(ColumnsMap[ColumnNo].getColumnName().equalsIgnoreCase("Price3")){
		    		INumber locNum = locProdTab.getProductPrice3AsNumber(ProductNo, true);
		    		locValue = locNum.toStringFormatted("0.00");
		    		 }
		    	
		    	else if(ColumnsMap[ColumnNo].getColumnName().equalsIgnoreCase("Price4")){
		    		INumber locNum = locProdTab.getProductPrice4AsNumber(ProductNo, true);
		    		locValue = locNum.toStringFormatted("0.00");
		    		 }
		    	
		    	else if(ColumnsMap[ColumnNo].getColumnName().equalsIgnoreCase("Stock")){
		    		locValue = locProdTab.getProductQuantity(ProductNo);
		    	}
		    	
		    	else if(ColumnsMap[ColumnNo].getColumnName().equalsIgnoreCase("StockCentral")){
		    		locValue = locProdTab.getProductQuantityCentral(ProductNo);
		    	}
		    	else if(ColumnsMap[ColumnNo].getColumnName().equalsIgnoreCase("Indeks")){
		    		locValue = locProdTab.getProductIndeks(ProductNo);
		    	}
		    	
		    	else if(ColumnsMap[ColumnNo].getColumnName().equalsIgnoreCase("ProductDescription1")){
		    		locValue = locProdTab.getProductDescription1(ProductNo);
		    	}
		    	
		    	else if(ColumnsMap[ColumnNo].getColumnName().equalsIgnoreCase("ProductDescription2")){
		    		locValue = locProdTab.getProductDescription2(ProductNo);
		    	}
		    	
		    	else if(ColumnsMap[ColumnNo].getColumnName().equalsIgnoreCase("ProductDescription3")){
		    		locValue = locProdTab.getProductDescription3(ProductNo);
		    	}
		    	
		    	else if(ColumnsMap[ColumnNo].getColumnName().equalsIgnoreCase("ProductDescription4")){
		    		locValue = locProdTab.getProductDescription4(ProductNo);
		    	}
		    	
		    	else if(ColumnsMap[ColumnNo].getColumnName().equalsIgnoreCase("StatusOrd")){
		    		locValue = locProdTab.getProductStatusOrdAsString(ProductNo);
		    	}
		    	
		    	else if(ColumnsMap[ColumnNo].getColumnName().equalsIgnoreCase("LotStoreCount")){
		    		// The lot count comes back as a number and is turned into text so every
		    		// non-Mark cell is a String.
		    		locValue = String.valueOf(locProdTab.getProductLotStoreCountAvailable(ProductNo));
		    	}
	    			    	    		
	    	} catch (NumberFormatException E) {
	    	}
	    	  catch (ProductInvalidParameterException ex) {
	    	}
	    	
	        return locValue;
	    }

	    public String getColumnName(int Column) {
	    	// The header shows the title, not the name; with the default layout column 0 reads
	    	// "Nazwa".
	    	String ColTit =  ColumnsMap[Column].getColumnTitle();
	    	return ColTit;
	    }

	public void setTableModelChangeListener(ITableModelChangeListener Listener){
		// The view reports changes by column name; this wrapper turns each name into the current
		// column index before passing it on, and each call installs a new wrapper through the
		// view's setter.
		locProdTab.setTableDataChangeListener(new ITableDataChangeListener(){
			
			public void clearAllFilters() {
				Listener.clearAllFilters();
			}
			
			public void clearFilter(String ColumnName) {
				Listener.clearFilter(colName2ColNo(ColumnName));
			}
			
			public void setFilter(String ColumnName) {
				Listener.setFilter(colName2ColNo(ColumnName));
			}
			
			public void setSort(String ColumnName, ColumnSortType SortType) {
				
				// Starts at ASC so the variable stays assigned for any sort type not listed in the
				// switch.
				ITableModelChangeListener.TableModelColumnSortType SortTyp = ITableModelChangeListener.TableModelColumnSortType.ASC;
				
				switch(SortType){
				case ASC: SortTyp = ITableModelChangeListener.TableModelColumnSortType.ASC;
				break;
				case DESC: SortTyp = ITableModelChangeListener.TableModelColumnSortType.DESC;
				break;
				}
				
				
				Listener.setSort(colName2ColNo(ColumnName), SortTyp);
			}

			public void updateData() {
				Listener.updateData();
			}
		});
	}
	
	private int colName2ColNo(String ColName){
		// Linear, case-insensitive search over the current layout; for columns [Name, Price1],
		// "PRICE1" gives 1.
		for(int i=0;i<ColumnsMap.length;i++){
		if(ColumnsMap[i].getColumnName().equalsIgnoreCase(ColName)){
			return i;
		}
	   }
		// A name not in the layout maps to 0, so an event for a hidden column is reported against
		// the first column.
		return 0;
	}
	
	public void removeTableModelChangeListener(){
		// Only unhooks the bridge; the view itself stays usable, unlike after dispose.
		locProdTab.setTableDataChangeListener(null);
	}

/**
 * Unlike isProductInPromotion, an invalid row here is passed on to the caller as
 * ProductInvalidParameterException.
 */
public UdrIdentifier getProductId(int ProductNo) throws ProductInvalidParameterException{
	UdrIdentifier locProductId = null;
	
	locProductId = locProdTab.getProductId(ProductNo);
	
	return locProductId;
	
}
	
}
