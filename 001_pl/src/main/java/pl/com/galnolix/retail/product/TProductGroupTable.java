/*
 * Keeps a filtered, name-sorted view over an IProductGroupTab as a list of row-number index
 * records, so callers address groups by their view position and not by their row in the underlying
 * table. The constructor fills the view with every non-deleted row, sorts it by name in ascending
 * order and registers itself as a change listener on the table, and dispose undoes that
 * registration. Each change to the exclusion containers or column filters rebuilds the whole view
 * through Filtr. Change notifications patch the view on the AWT event thread and then ask the
 * listener to refresh.
 */
package pl.com.galnolix.retail.product;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pl.com.galnolix.retail.databuffer.IDbIdDataFilter;
import pl.com.galnolix.retail.databuffer.ITableColumnFilter;
import pl.com.galnolix.retail.databuffer.ITableDataChangeListener;
import pl.com.galnolix.retail.databuffer.TDataBufferFactory;
import pl.com.galnolix.retail.databuffer.TIndexRec;
import pl.com.galnolix.retail.databuffer.TNewColumnFiltrTab;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;

class TProductGroupTable implements IProductGroupTable{

	private String locSortColumn = "";
	/**
	 * Element i holds the underlying row number for view position i, and every index-taking
	 * accessor reads through this list, so an index outside its size throws from ArrayList.get.
	 */
	private ArrayList<TIndexRec> ViewTab = new ArrayList<TIndexRec>();
	private IProductGroupTab LocalTab = null;
	/**
	 * This is the last direction passed to sortByColumn. Only the change handler reuses it,
	 * because Filtr and the constructor always sort in ascending order.
	 */
	private boolean Ascending = true;
	private TNewColumnFiltrTab ColumnFiltrTab = new TNewColumnFiltrTab();
	private ITableDataChangeListener locListener=null;

	private static final long serialVersionUID = 1L;

	/**
	 * Exclusion containers. Filtr leaves out of the view any row whose id any one of these
	 * containers reports.
	 */
	private ArrayList<IDbIdDataFilter.IDbIdFilterContainer> locDbIdFilterTab = new ArrayList<IDbIdDataFilter.IDbIdFilterContainer>();

	/**
	 * Drops the exclusions and the listener and unregisters from the product group table, so no
	 * further change notifications reach this view. The view list itself is left as it is.
	 */
	public void dispose() {
		locDbIdFilterTab.clear();
		LocalTab.removeProductGroupChangeListener(this);
		locListener = null;
	}

	public int getCount() {
		return ViewTab.size();
	}

	public UdrIdentifier getIdAt(int Index) throws ProductGroupInvalidParameterException {
			return LocalTab.getProductGroup(ViewTab.get(Index).getRowNo()).getId();
	}

	/**
	 * This is a linear scan over view positions using compareUdr, and it returns the first match.
	 * Both lookup exceptions and the not-found case surface as
	 * ProductGroupPropertyNotFoundException.
	 */
	public int getIndexById(UdrIdentifier PrId) throws ProductGroupPropertyNotFoundException {
		for(int i=0;i<getCount();i++){
			try {
				if(getIdAt(i).compareUdr(PrId)==0){
					return i;
				}
			} catch (UdrException e) {
				throw new ProductGroupPropertyNotFoundException("B\u0142\u0105d podczas szukania identyfikatora", e);
			} catch (ProductGroupInvalidParameterException e) {
				throw new ProductGroupPropertyNotFoundException("B\u0142\u0105d podczas szukania identyfikatora", e);			
			}
		}
		throw new ProductGroupPropertyNotFoundException("Identyfikator nie zosta\u0142 znaleziony");
	}

	public String getNameAt(int Index)throws ProductGroupInvalidParameterException {
			return LocalTab.getProductGroup(ViewTab.get(Index).getRowNo()).getName();
	}

	public boolean isObjectReadOnly(int arg0) {
		return false;
	}

	public void setTableDataChangeListener(ITableDataChangeListener listener) {
		locListener = listener;
	}

	public void clearDbIdFilter() {
		locDbIdFilterTab.clear();
		Filtr();
	}

	public void excludeIds(IDbIdDataFilter.IDbIdFilterContainer searchCriteria) {
		locDbIdFilterTab.add(searchCriteria);
		Filtr();
	}

	/**
	 * The view is updated later on the AWT event thread rather than the caller's. The listener
	 * callback then runs after that, also on the AWT event thread.
	 */
	public void notifyChange(final long[] updatedNumTab) {
		EventQueue.invokeLater(new TProductGroupNotifyThread(updatedNumTab));
	}
	
	

	public void clearAllColumnFilters() {
		ColumnFiltrTab.clear();
		Filtr();
	}

	public void clearFiltersForColumn(String columnName) {
		if(!ColumnFiltrTab.removeColumn(columnName)){
			return;
		}
		Filtr();
	}

	public boolean isColumnFilterAllowed(String arg0) {
		return true;
	}

	public boolean isColumnSearchable(String arg0) {
		return true;
	}

	public boolean isColumnSortable(String arg0) {
		return true;
	}

	/**
	 * columnName is not consulted, so the name is always searched. With fullmatch it needs
	 * case-insensitive equality, and otherwise a case-insensitive prefix, so "me" finds "Meat".
	 * The result is the first matching view position, or -1.
	 */
	public int searchInColumn(String columnName, String searchValue, boolean fullmatch) {
		int result = -1;
		for(int row=0;row<ViewTab.size();row++){
			if(fullmatch){
				if(LocalTab.getProductGroup(ViewTab.get(row).getRowNo()).getName().compareToIgnoreCase(searchValue)==0){
					return row;
				}
			}else{
				if(LocalTab.getProductGroup(ViewTab.get(row).getRowNo()).getName().toUpperCase().startsWith(searchValue.toUpperCase())){
					return row;
				}
			}
		}
		return result;
	}

	public void setColumnFilter(String columnName,
			ITableColumnFilter.ColumnFilterConditionType condition, String columnValue) {
		// When the filter table reports that nothing was added, the view is left untouched, which
		// avoids a needless rebuild.
		if(!ColumnFiltrTab.add(columnName, condition, columnValue)){
			return;
		}
		Filtr();
	}

	/**
	 * Reorders the current view by name whatever column is given. A later Filtr sorts ascending
	 * again, although locSortColumn keeps this column.
	 */
	public void sortByColumn(String columnName, boolean ascending) {
		Ascending = ascending;
		Collections.sort(ViewTab, new TProductGroupComparator(ascending));
		locSortColumn = columnName;
	}

	public String getCurrentSortColumn() {
		return locSortColumn;
	}

	/**
	 * Rebuilds the view in two stages. First it keeps the non-deleted rows that no exclusion
	 * container matches. Then it applies every condition of every column filter in turn against
	 * the name, so the conditions combine as AND.
	 */
	private void Filtr(){
		ArrayList<TIndexRec> FiltrTab = new ArrayList<TIndexRec>();
		ViewTab.clear();
		for(int i=0;i<LocalTab.getProductGroupCount();i++){
			boolean isExcluded = false;
			if(!LocalTab.getProductGroupIsDelete(i)){
				for(int ExclCond=0;ExclCond<locDbIdFilterTab.size();ExclCond++){
					if(locDbIdFilterTab.get(ExclCond).containsId(LocalTab.getProductGroup(i).getId())){
						isExcluded = true;
						break;
					}
				}
			}else{
				isExcluded = true;
			}
			if(!isExcluded){
				ViewTab.add(TDataBufferFactory.createIndexRec(i));
			}
		}
		for(int i=0;i<ColumnFiltrTab.getCount();i++){
			for(int x = 0; x < ColumnFiltrTab.getColumnFiltrByIndex(i).getCount(); x++){
				String val = ColumnFiltrTab.getColumnFiltrByIndex(i).getFiltrRecByIndex(x).getValue();
				ITableColumnFilter.ColumnFilterConditionType typ = ColumnFiltrTab.getColumnFiltrByIndex(i).getFiltrRecByIndex(x).getType();
				// The current view is copied aside and cleared so that each condition narrows the
				// result of the previous one. For example, GT "b" followed by LT "d" keeps
				// "Cheese" and drops "Apple" and "Dairy".
				FiltrTab.clear();
				for(int d=0;d<ViewTab.size();d++){
					FiltrTab.add(TDataBufferFactory.createIndexRec(ViewTab.get(d).getRowNo()));
				}
				ViewTab.clear();
				switch(typ){
				case EQ:
					for(int index = 0;index < FiltrTab.size();index++){
						if(LocalTab.getProductGroup(FiltrTab.get(index).getRowNo()).getName().equalsIgnoreCase(val)){
							ViewTab.add(TDataBufferFactory.createIndexRec(FiltrTab.get(index).getRowNo()));
						}
					}
					break;
				case NOTEQ:
					for(int index = 0;index < FiltrTab.size();index++){
						if(!LocalTab.getProductGroup(FiltrTab.get(index).getRowNo()).getName().equalsIgnoreCase(val)){
							ViewTab.add(TDataBufferFactory.createIndexRec(FiltrTab.get(index).getRowNo()));
						}
					}
					break;
				case GT:
					for(int index = 0;index < FiltrTab.size();index++){
						if(LocalTab.getProductGroup(FiltrTab.get(index).getRowNo()).getName().compareToIgnoreCase(val)>0){
							ViewTab.add(TDataBufferFactory.createIndexRec(FiltrTab.get(index).getRowNo()));
						}
					}
					break;
				case GTE:
					for(int index = 0;index < FiltrTab.size();index++){
						if(LocalTab.getProductGroup(FiltrTab.get(index).getRowNo()).getName().compareToIgnoreCase(val)>=0){
							ViewTab.add(TDataBufferFactory.createIndexRec(FiltrTab.get(index).getRowNo()));
						}
					}
					break;
				case LT:
					for(int index = 0;index < FiltrTab.size();index++){
						if(LocalTab.getProductGroup(FiltrTab.get(index).getRowNo()).getName().compareToIgnoreCase(val)<0){
							ViewTab.add(TDataBufferFactory.createIndexRec(FiltrTab.get(index).getRowNo()));
						}
					}
					break;
				case LTE:
					for(int index = 0;index < FiltrTab.size();index++){
						if(LocalTab.getProductGroup(FiltrTab.get(index).getRowNo()).getName().compareToIgnoreCase(val)<=0){
							ViewTab.add(TDataBufferFactory.createIndexRec(FiltrTab.get(index).getRowNo()));
						}
					}
					break;
				case CONTAINS:
					for(int index = 0;index < FiltrTab.size();index++){
						if(LocalTab.getProductGroup(FiltrTab.get(index).getRowNo()).getName().toUpperCase().contains(val.toUpperCase())){
							ViewTab.add(TDataBufferFactory.createIndexRec(FiltrTab.get(index).getRowNo()));
						}
					}
					break;
				// Because ViewTab was already cleared, a condition type not handled above leaves
				// the view empty.
				default:
					break;
				}
			}
		}
		Collections.sort(ViewTab, new TProductGroupComparator(true));
	}
	
	/**
	 * No exclusions or column filters exist yet, so only the deletion flag decides which rows are
	 * visible. Registration comes last, once the view is built.
	 */
	TProductGroupTable(IProductGroupTab ProductGroupTab){
		LocalTab = ProductGroupTab;
		ViewTab.clear();
		for(int i=0;i<LocalTab.getProductGroupCount();i++){
			if(!LocalTab.getProductGroupIsDelete(i)){
				ViewTab.add(TDataBufferFactory.createIndexRec(i));
			}			
		}
		Collections.sort(ViewTab, new TProductGroupComparator(true));
		LocalTab.addProductGroupChangeListener(this);
	}
	

	private class TProductGroupNotifyThread implements Runnable{

		private long[] updatedNumTab;
		
		public TProductGroupNotifyThread(long[] updatedNumTab){
			this.updatedNumTab = updatedNumTab;
		}
		
		public void run() {
			// For each updated row number, a row that is in the view and now deleted is removed,
			// and a row that is absent and not deleted is appended. Rows added here are not
			// checked against the exclusion or column filters.
			for(int x=0;x<updatedNumTab.length;x++){
				boolean isMatch = false;
				for(int index=0;index<ViewTab.size();index++){
					if(ViewTab.get(index).getRowNo() == updatedNumTab[x]){
						if(LocalTab.getProductGroupIsDelete((int)updatedNumTab[x])){
							ViewTab.remove(index);
						}
						isMatch=true;
					}
				}
				if(!isMatch){
					if(!LocalTab.getProductGroupIsDelete((int)updatedNumTab[x])){
						ViewTab.add(TDataBufferFactory.createIndexRec((int)updatedNumTab[x]));
					}
				}
			}
			// The resort uses the stored direction because updated rows may have new names or may
			// have been appended at the end.
			Collections.sort(ViewTab, new TProductGroupComparator(Ascending));
			if(locListener != null){
				// The listener call is queued as a further event, so it runs after the events
				// already waiting on the AWT queue.
				Runnable r = new Runnable(){
					public void run() {
						locListener.updateData();
					}};
				EventQueue.invokeLater(r);
			}
		}
		
	}
	
	private class TProductGroupComparator implements Comparator<TIndexRec> {

		private boolean Ascending = false;
		
		public TProductGroupComparator(boolean Ascending){
			this.Ascending = Ascending;
		}
		
		/**
		 * Compares names case-insensitively, reduces the result to -1, 0 or 1, and negates it for
		 * descending order. For example, "apple" against "Banana" gives -1 in ascending order and
		 * 1 in descending order. Equal names give 0, so Collections.sort keeps their existing
		 * order.
		 */
		public int compare(TIndexRec id1, TIndexRec id2) {
			int result = 0;
			
			IProductGroup pr1 = LocalTab.getProductGroup(id1.getRowNo());
			IProductGroup pr2 = LocalTab.getProductGroup(id2.getRowNo());
			
				if(pr1.getName().compareToIgnoreCase(pr2.getName())<0){
					result = -1;
				}else if(pr1.getName().compareToIgnoreCase(pr2.getName())>0){
					result = 1;
				}
			if(!Ascending){
				result *=-1;
			}
			return result;
		}

	}
	
}
