/*
 * Presents the operators of an IOperatorBuffer as a filtered, name-sorted list of row references
 * for a table. ViewTab holds index records whose row numbers point into the buffer, so every
 * index-based getter maps a view position to a buffer row and reads the operator there. Filtr
 * rebuilds the view from scratch whenever an id-exclusion or column filter changes. notifyChange
 * instead patches the existing view for changed rows on the AWT event thread and then tells the
 * listener to refresh. The constructor registers the view as a change listener of the buffer and
 * dispose removes it, so dispose belongs at the end of the view's use.
 */
package pl.com.galnolix.retail.operators;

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

class TOperatorTableView implements IOperatorTableView {

	/**
	 * Name passed to the last sortByColumn call; it is only stored and returned, since sorting
	 * itself always uses the operator name.
	 */
	private String locSortColumn = "";

	/**
	 * Visible rows in display order; each entry's getRowNo is a row number in locTab, and
	 * positions in this list are the indexes the getters take.
	 */
	private ArrayList<TIndexRec> ViewTab = new ArrayList<TIndexRec>();
	private IOperatorBuffer locTab = null;
	/**
	 * Direction of the last sortByColumn, reused when a change notification re-sorts; Filtr and
	 * the constructor sort ascending regardless of it.
	 */
	private boolean Ascending = true;
	/**
	 * Column filter records; Filtr applies them one after another, so they combine with AND.
	 */
	private TNewColumnFiltrTab ColumnFiltrTab = new TNewColumnFiltrTab();

	private ITableDataChangeListener locListener = null;

	private static final long serialVersionUID = 1L;
	
    // FILTROWANIE
	private ArrayList<IDbIdDataFilter.IDbIdFilterContainer> locDbIdFilterTab = new ArrayList<IDbIdDataFilter.IDbIdFilterContainer>();
	
	@Override
	public void dispose() {
		locDbIdFilterTab.clear();
		// Undoes the registration made in the constructor so buffer notifications stop reaching
		// this view.
		locTab.removeOperatorChangeListener(this);
		this.locListener = null;
	}
	@Override
	public IPrivilegeController.AccessRole getAccessRoleAt(int index)
			throws OperatorInvalidParameterException {
		// The index is a view position that ViewTab maps to a buffer row; an out-of-range index
		// fails in ArrayList.get with IndexOutOfBoundsException, not with the declared exception.
		return locTab.getOperator(ViewTab.get(index).getRowNo()).getRole();
	}
	@Override
	public int getCount() {
		return ViewTab.size();
	}
	@Override
	public String getDescriptionAt(int index)
			throws OperatorInvalidParameterException {
		return locTab.getOperator(ViewTab.get(index).getRowNo()).getDescription();
	}
	@Override
	public boolean isCarDriver(int index)
			throws OperatorInvalidParameterException {
		return locTab.getOperator(ViewTab.get(index).getRowNo()).isCarDriver();
	}
	@Override
	public String getFamilyNameAt(int index)
			throws OperatorInvalidParameterException {
		return locTab.getOperator(ViewTab.get(index).getRowNo()).getFamilyName();
	}
	@Override
	public String getFirstNameAt(int index)
			throws OperatorInvalidParameterException {
		return locTab.getOperator(ViewTab.get(index).getRowNo()).getFirstName();
	}
	@Override
	public UdrIdentifier getIdAt(int index)
			throws OperatorInvalidParameterException {
		return locTab.getOperator(ViewTab.get(index).getRowNo()).getId();
	}
	@Override
	public int getIndexById(UdrIdentifier identifier) throws OperatorInvalidParameterException {
		// Linear scan over view positions returning the first whose id compares equal, so an id
		// hidden by a filter is reported as not found.
		for(int i = 0; i < getCount(); i++) {
			try {
				if(getIdAt(i).compareUdr(identifier) == 0) {
					return i;
				}
			} catch (UdrException e) {
				throw new OperatorInvalidParameterException("Błąd podczas szukania identyfikatora",e);
			}			
		}
		// Reached when no visible row carries the id, including when the view is empty.
		throw new OperatorInvalidParameterException("Identyfikator nie został znaleziony");
	}
	@Override
	public String getNameAt(int index)
			throws OperatorInvalidParameterException {
		return locTab.getOperator(ViewTab.get(index).getRowNo()).getName();
	}
	@Override
	public boolean isObjectReadOnly(int index) {
		return false;
	}
	@Override
	public void setTableDataChangeListener(
			ITableDataChangeListener inputDataChangeListener) {
		this.locListener = inputDataChangeListener;	
	}
	//-----------------FILTROWANIE------------
	@Override
	public void clearDbIdFilter() {
		locDbIdFilterTab.clear();
		// Clearing the exclusions rebuilds the whole view, bringing back rows they had hidden.
		Filtr();
	}
	@Override
	public void excludeIds(IDbIdDataFilter.IDbIdFilterContainer filter) {
		// Exclusion containers accumulate; in Filtr a row is hidden if any one of them contains
		// its id.
		locDbIdFilterTab.add(filter);
		Filtr();
	}
		
	//-----------------------------------------
	@Override
	public void notifyChange(long[] updatedNumbers) {		
		// The rebuild is queued on the event thread, so it does not overlap reads of ViewTab there.
		EventQueue.invokeLater(new TOperatorNotifyThread(updatedNumbers));
	}
	
	@Override
	public void clearAllColumnFilters() {
		ColumnFiltrTab.clear();
		Filtr();
	}
	@Override
	public void clearFiltersForColumn(String columnName) {
		// Nothing to rebuild when the column had no filter to remove.
		if(!ColumnFiltrTab.removeColumn(columnName)) return;
		Filtr();
	}
	@Override
	public boolean isColumnFilterAllowed(String columnName) {
		return true;
	}
	@Override
	public boolean isColumnSearchable(String columnName) {
		return true;
	}
	@Override
	public boolean isColumnSortable(String columnName) {
		return true;
	}
	@Override
	public int searchInColumn(String columnName, String searchedValue,
			boolean wholeText) {
		int result = -1;
		// Both modes match against the operator name only, ignoring case; the first match in view
		// order wins and -1 means none. Example: searching 'an' matches 'Anna' as a prefix but not
		// as whole text.
		for(int i = 0; i < ViewTab.size(); i++) {
			if(wholeText) {
				if(locTab.getOperator(ViewTab.get(i).getRowNo()).getName().compareToIgnoreCase(searchedValue) == 0) {
					return i;
				}
				else {
					continue;
				}
			}
			else {
				if(locTab.getOperator(ViewTab.get(i).getRowNo()).getName().toUpperCase().startsWith(searchedValue.toUpperCase())) {					
					return i;
				}
				else {
					continue;
				}				
			}
		}		
		return result;
	}
	@Override
	public void setColumnFilter(String columnName,
			ITableColumnFilter.ColumnFilterConditionType condition,
			String value) {
		// The rebuild is skipped when add returns false.
		if(!ColumnFiltrTab.add(columnName, condition, value)) return;
		Filtr();
	}
	@Override
	public void sortByColumn(String columnName, boolean ascending) {		
		Ascending = ascending;
		// Reorders the current view only; the comparator looks at operator names whatever column
		// is given.
		Collections.sort(ViewTab, new TOperatorComparator(ascending));
		this.locSortColumn = columnName;
	}	
	@Override
	public String getCurrentSortColumn() {
		return this.locSortColumn;
	}	
	
	private void Filtr() {
		// FILTROWANIE
		ArrayList<TIndexRec> ViewTabTemp = new ArrayList<TIndexRec>();

		// Starts over from the full buffer: rows deleted in the buffer and rows whose id is in any
		// exclusion container are dropped.
		ViewTab.clear();
		for (int i = 0; i < locTab.getOperatorCount(); i++) {
			boolean internal = false;
			if(locTab.isOperatorDeleted(i)) continue;	
			for(int j = 0 ; j < locDbIdFilterTab.size(); j++){
				if(locDbIdFilterTab.get(j).containsId(locTab.getOperator(i).getId())){
					internal = true;
					break;
				}
			}
			if (internal) {
				continue;
			}
			ViewTab.add(TDataBufferFactory.createIndexRec(i));
		}
		// Each filter record narrows the result of the previous one: ViewTab is copied to
		// ViewTabTemp, cleared and refilled with the copied rows that pass. All tests use the
		// operator name ignoring case; e.g. GT 'm' keeps 'Nina' and drops 'Adam', and a name equal
		// to 'M' is dropped by GT but kept by GTE.
		for (int i = 0; i < ColumnFiltrTab.getCount(); i++) {
			for (int j = 0; j < ColumnFiltrTab.getColumnFiltrByIndex(i).getCount(); j++) {
				String tempValue = ColumnFiltrTab.getColumnFiltrByIndex(i).getFiltrRecByIndex(j).getValue();
				ITableColumnFilter.ColumnFilterConditionType tempType = ColumnFiltrTab.getColumnFiltrByIndex(i).getFiltrRecByIndex(j).getType();
				ViewTabTemp.clear();
				for (int k = 0; k < ViewTab.size(); k++) {
					ViewTabTemp.add(TDataBufferFactory.createIndexRec(ViewTab.get(k).getRowNo()));
				}
				ViewTab.clear();
				// A condition type not listed below leaves the view empty for this record, because
				// ViewTab was just cleared.
				switch (tempType) {
				case EQ:
					for (int k = 0; k < ViewTabTemp.size(); k++) {
						if (locTab.getOperator(ViewTabTemp.get(k).getRowNo()).getName().equalsIgnoreCase(tempValue)) {
							ViewTab.add(TDataBufferFactory.createIndexRec(ViewTabTemp.get(k).getRowNo()));
						}
					}
					break;
				case NOTEQ:
					for (int k = 0; k < ViewTabTemp.size(); k++) {
						if (!locTab.getOperator(ViewTabTemp.get(k).getRowNo()).getName().equalsIgnoreCase(tempValue)) {
							ViewTab.add(TDataBufferFactory.createIndexRec(ViewTabTemp.get(k).getRowNo()));
						}
					}
					break;
				case GT:
					for (int k = 0; k < ViewTabTemp.size(); k++) {
						if (locTab.getOperator(ViewTabTemp.get(k).getRowNo()).getName().compareToIgnoreCase(tempValue) > 0) {
							ViewTab.add(TDataBufferFactory.createIndexRec(ViewTabTemp.get(k).getRowNo()));
						}
					}
					break;
				case GTE:
					for (int k = 0; k < ViewTabTemp.size(); k++) {
						if (locTab.getOperator(ViewTabTemp.get(k).getRowNo()).getName().compareToIgnoreCase(tempValue) >= 0) {
							ViewTab.add(TDataBufferFactory.createIndexRec(ViewTabTemp.get(k).getRowNo()));
						}
					}
					break;
				case LT:
					for (int k = 0; k < ViewTabTemp.size(); k++) {
						if (locTab.getOperator(ViewTabTemp.get(k).getRowNo()).getName().compareToIgnoreCase(tempValue) < 0) {
							ViewTab.add(TDataBufferFactory.createIndexRec(ViewTabTemp.get(k).getRowNo()));
						}
					}
					break;
				case LTE:
					for (int k = 0; k < ViewTabTemp.size(); k++) {
						if (locTab.getOperator(ViewTabTemp.get(k).getRowNo()).getName().compareToIgnoreCase(tempValue) <= 0) {
							ViewTab.add(TDataBufferFactory.createIndexRec(ViewTabTemp.get(k).getRowNo()));
						}
					}
					break;
				case CONTAINS:
					for (int k = 0; k < ViewTabTemp.size(); k++) {
						// Both sides are upper-cased, so the value 'nN' matches 'Anna'.
						if (locTab.getOperator(ViewTabTemp.get(k).getRowNo()).getName().toUpperCase().contains(tempValue.toUpperCase())) {
							ViewTab.add(TDataBufferFactory.createIndexRec(ViewTabTemp.get(k).getRowNo()));
						}
					}
					break;				
				default:
					break;
				}
			}
		}
		// The final order is ascending by name even if sortByColumn last chose descending.
		Collections.sort(ViewTab, new TOperatorComparator(true));

	}
	
	/**
	 * Builds the initial view of all non-deleted rows, unfiltered and sorted ascending by name,
	 * then subscribes to buffer changes so dispose has a registration to undo.
	 */
	TOperatorTableView(IOperatorBuffer dataSource) {
		locTab = dataSource;	
		ViewTab.clear();
		// Tworzenie kontenera do prezentacji w oknie glownym

		for (int i = 0; i < this.locTab.getOperatorCount(); i++) {
			if(this.locTab.isOperatorDeleted(i)) continue;	
			ViewTab.add(TDataBufferFactory.createIndexRec(i));
		}
		Collections.sort(ViewTab, new TOperatorComparator(true));		
		this.locTab.addOperatorChangeListener(this);
	}
	
	/**
	 * Applies one batch of changed buffer row numbers to the view; notifyChange queues it on the
	 * event thread.
	 */
	private class TOperatorNotifyThread implements Runnable {
		
		private long[] updatedNumTab;
		
		public TOperatorNotifyThread(long[] updatedNumbers) {			
			this.updatedNumTab = updatedNumbers;
		}
		
		@Override
		public void run() {
			boolean bln = false;			

		// For each changed row: present in the view and now deleted, it is removed; absent and not
		// deleted, it is appended; present and not deleted, it stays, and the re-sort below places
		// it by its possibly new name.
		for(int i = 0; i < updatedNumTab.length; i++ ) {
			bln = false;
			
			for(int j = 0; j < ViewTab.size(); j++) {
				if(ViewTab.get(j).getRowNo() == updatedNumTab[i]) {
					if(locTab.isOperatorDeleted((int)updatedNumTab[i])) {
						ViewTab.remove(j);
					}					
					bln = true;
				}
			}	
			if(!bln && !locTab.isOperatorDeleted((int)updatedNumTab[i])) {
				ViewTab.add(TDataBufferFactory.createIndexRec((int) updatedNumTab[i]));
			}			
		}
		// The re-sort uses the last chosen direction; updateData is then queued as a further
		// event, so the listener runs only after this rebuild has finished.
		Collections.sort(ViewTab, new TOperatorComparator(Ascending));
		if (locListener != null) {
			EventQueue.invokeLater(new Runnable(){
				public void run() {
					locListener.updateData();
				}
			});
		}
	}
		
	}
	
	/**
	 * Orders index records by the names of the operators they point to, ignoring case, and flips
	 * the sign when descending. Example: 'adam' against 'Beata' gives -1 ascending and 1
	 * descending, while 'ANNA' against 'anna' gives 0.
	 */
	private class TOperatorComparator implements Comparator {
		private boolean Ascending = false;
		
		public TOperatorComparator(boolean ascending) {
			this.Ascending = ascending;
		}
		
		@Override
		public int compare(Object arg0, Object arg1) {
			int result = 0;
				IOperator op = locTab.getOperator(((TIndexRec) arg0).getRowNo());
				IOperator op_2 = locTab.getOperator(((TIndexRec) arg1).getRowNo());
				if (op.getName().compareToIgnoreCase(op_2.getName()) < 0) {
					result = -1;
				} else if (op.getName().compareToIgnoreCase(op_2.getName()) > 0) {
					result = 1;
				} else {
					result = 0;
				}
			if(!Ascending) {
				result *= -1;
			}
			return result;
		}
		
	}

}
