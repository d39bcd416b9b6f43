/*
 * Gives a sorted, filtered view over a TCurrencyBuffer. ViewTab holds index records that point at
 * buffer rows not marked deleted, and every row accessor reads the buffer through it. The
 * constructor registers the table as a change listener on the buffer, and dispose unregisters it.
 * notifyChange merges changed rows into the view on a separate thread under the table lock, sorts
 * again, then asks the listener to refresh on the Swing event thread. The sort column and
 * direction are stored so each later sort can reuse them.
 */
package pl.com.galnolix.retail.currency;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pl.com.galnolix.retail.category.CategoryPropertyNotFoundException;
import pl.com.galnolix.retail.databuffer.IDbIdDataFilter;
import pl.com.galnolix.retail.databuffer.ITableColumnFilter;
import pl.com.galnolix.retail.databuffer.ITableDataChangeListener;
import pl.com.galnolix.retail.databuffer.TDataBufferFactory;
import pl.com.galnolix.retail.databuffer.TIndexRec;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

class TCurrencyTable implements ICurrencyTable {

	private TCurrencyBuffer locCurrencyTab = null;
	/**
	 * Each entry holds a buffer row number, and positions in this list are the row indexes callers
	 * pass in, so a view index and a buffer index usually differ.
	 */
	private ArrayList<TIndexRec> ViewTab = new ArrayList<TIndexRec>();

	private ITableDataChangeListener locListener = null;
	private String locCurrColumn = "";	
	private boolean Ascending = true;

	@Override
	public void dispose() {
		locCurrencyTab.removeChangeListener(this);
		locListener = null;
	}
	
	@Override
	public synchronized String getAbbreviationAt(int rowindex)
			throws CurrencyInvalidParameterException {
		// rowindex is a view position, mapped to a buffer row through getRowNo; an index outside
		// the view fails in ArrayList.get with IndexOutOfBoundsException.
		return locCurrencyTab.get(ViewTab.get(rowindex).getRowNo()).getAbbreviation();
	}

	@Override
	public synchronized String getCodeAt(int rowindex) throws CurrencyInvalidParameterException {
		return locCurrencyTab.get(ViewTab.get(rowindex).getRowNo()).getCode();
	}

	@Override
	public synchronized int getCount() {
		return ViewTab.size();
	}

	@Override
	public synchronized UdrIdentifier getIdAt(int rowindex)	throws CurrencyInvalidParameterException 
	{
		return locCurrencyTab.get(ViewTab.get(rowindex).getRowNo()).getId().duplicateUdr();
	}
	
	/**
	 * Scans the rows of the view, so the index it returns is a ViewTab position.
	 */
	@Override
	public synchronized int getIndexById(UdrIdentifier id) throws CategoryPropertyNotFoundException {
		UdrIdentifier currentId;
		// The result is a view position, not a buffer row. A UdrException from one comparison only
		// skips that row, and a full scan with no match throws CategoryPropertyNotFoundException.
		int Result=0;
		
		Result=0;
		while (Result < ViewTab.size())
		{
			currentId=locCurrencyTab.get(ViewTab.get(Result).getRowNo()).getId();
			try {
				if (id.compareUdr(currentId)==0) 
					return Result;
			} catch (UdrException e) {}
			Result++;
		}			
		
		throw new CategoryPropertyNotFoundException("");	
	}

	@Override
	public synchronized String getNameAt(int rowindex) throws CurrencyInvalidParameterException {
		return locCurrencyTab.get(ViewTab.get(rowindex).getRowNo()).getName();
	}

	@Override
	public synchronized INumber getRateAt(int rowindex) throws CurrencyInvalidParameterException 
	{
		return locCurrencyTab.get(ViewTab.get(rowindex).getRowNo()).getRate();
	}

	@Override
	public synchronized boolean isChangeAllowedAt(int rowindex)
			throws CurrencyInvalidParameterException {
		return locCurrencyTab.get(ViewTab.get(rowindex).getRowNo()).isChangePayoutAllowed();
	}

	@Override
	public synchronized boolean isDefaultCurrencyAt(int rowindex)
			throws CurrencyInvalidParameterException {
		return locCurrencyTab.get(ViewTab.get(rowindex).getRowNo()).isDefaultCurrency();
	}

	@Override
	public boolean isObjectReadOnly(int rowindex) {
		return false;
	}

	@Override
	public void setTableDataChangeListener(ITableDataChangeListener listener) {
		locListener = listener;
	}

	@Override
	public synchronized void clearDbIdFilter() {
		// Rebuilds the view from every row that is not deleted and sorts it ascending on the
		// current column, whatever Ascending holds. No listener is notified.
		ViewTab.clear();
		for (int i = 0; i < locCurrencyTab.getCount(); i++) {

			if (locCurrencyTab.getIsDelete(i)==false) {
				ViewTab.add(TDataBufferFactory.createIndexRec(i));
			}
		}
		Collections.sort(ViewTab, new TCurrencyComparator(true, locCurrColumn));
	}

	@Override
	public synchronized void excludeIds(IDbIdDataFilter.IDbIdFilterContainer container) {
		ViewTab.clear();
		for (int i = 0; i < locCurrencyTab.getCount(); i++) {
			if (locCurrencyTab.getIsDelete(i)==false) {
				// Keeps a row only when the container does not hold its id, so ids found in the
				// container are hidden from the view.
				if (container.containsId(locCurrencyTab.get(i).getId())==false){
					ViewTab.add(TDataBufferFactory.createIndexRec(i));
				}
			}
		}
		Collections.sort(ViewTab, new TCurrencyComparator(true, locCurrColumn));
	}

	@Override
	public void notifyChange(long[] UpdatedNumTab) {

		// A new thread is started for each notification so the caller is never blocked; it keeps
		// the passed array itself.
		Thread t = new Thread(new TCurrencyNotifyThread(UpdatedNumTab), "TCurrencyTable update");
		t.start();
	}

	private class TCurrencyNotifyThread implements Runnable {
		private long[] UpdatedNumTab;

		
		public TCurrencyNotifyThread(long[] UpdatedNumTab) {
			this.UpdatedNumTab = UpdatedNumTab;
		}
		
		@Override
		public void run() {
			// This locks the table, so two updates running at the same time are serialized
			// against each other and against ViewTab readers.
			synchronized (TCurrencyTable.this) {
				int i =0;
				boolean found = false;
				
				// For each changed row number, scans the view: a row that is present and now
				// deleted is removed, and a row that is absent and still live is appended. For
				// example, view [3,5] with changes [5,7], where 5 is now deleted, becomes [3,7]
				// before the sort.
				while (i < UpdatedNumTab.length) {
					int j=0;
					found = false;
					while (j < ViewTab.size()) {
						if (ViewTab.get(j).getRowNo()==UpdatedNumTab[i]) {
							if (locCurrencyTab.getIsDelete((int)UpdatedNumTab[i])==true) {
								ViewTab.remove(j);
							}							
							found = true;
						}
						j++;
					}
					if ((found == false)&&(locCurrencyTab.getIsDelete((int)UpdatedNumTab[i])==false)) {
						ViewTab.add(TDataBufferFactory.createIndexRec((int)UpdatedNumTab[i]));
					}
					i++;
				}

				// Unlike the filter rebuilds, this sort keeps the chosen direction.
				Collections.sort(ViewTab, new TCurrencyComparator(Ascending, locCurrColumn));
			}
			
			// Runs after the lock is released, and invokeLater makes updateData run on the event
			// thread once the merge is done.
			if (locListener!=null) {
				Runnable doSetDisplayTables = new Runnable() {
					public void run() {
						locListener.updateData();
					}
				};
				EventQueue.invokeLater(doSetDisplayTables);
			}
		}
	}

	@Override
	public void clearAllColumnFilters() {
	}

	@Override
	public void clearFiltersForColumn(String columnCaption) {
	}

	@Override
	public boolean isColumnFilterAllowed(String columnCaption) {
		return false;
	}

	@Override
	public boolean isColumnSearchable(String columnCaption) {
		return false;
	}

	@Override
	public boolean isColumnSortable(String colunmCaption) {
		// Only Name and Rate are offered, matching the two columns the comparator can order.
		if (colunmCaption.equalsIgnoreCase("Name")||
			colunmCaption.equalsIgnoreCase("Rate")) 
			return true;
		else
			return false;
	}

	@Override
	public int searchInColumn(String columnCaption, String value, boolean Up) {
		return 0;
	}

	@Override
	public void setColumnFilter(String columnCaption,
			ITableColumnFilter.ColumnFilterConditionType filterCondition, String value) {
	}

	@Override
	public void sortByColumn(String colunmCaption, boolean Ascending) {
		synchronized (this) {
			this.Ascending = Ascending;
			locCurrColumn = colunmCaption;
			// Any other column makes every pair compare equal, so the stable Collections.sort
			// leaves the order unchanged.
			Collections.sort(ViewTab, new TCurrencyComparator(this.Ascending, locCurrColumn));
		}
		// The listener is told the new sort on the calling thread, outside the lock.
		if (locListener!=null) {
			if (this.Ascending==true) {
				locListener.setSort(locCurrColumn, ITableDataChangeListener.ColumnSortType.ASC);
			} else {
				locListener.setSort(locCurrColumn, ITableDataChangeListener.ColumnSortType.DESC);
			}
		}
	}

	TCurrencyTable(TCurrencyBuffer tab) {
		locCurrencyTab = tab;
		ViewTab.clear();
		
		for (int i = 0; i < locCurrencyTab.getCount(); i++) {
			if (locCurrencyTab.getIsDelete(i)==false) {
				ViewTab.add(TDataBufferFactory.createIndexRec(i));
			}
		}
		// The first sort is by name, but locCurrColumn stays "". Until sortByColumn is called,
		// getCurrentSortColumn returns "" and later sorts keep the current order.
		Collections.sort(ViewTab, new TCurrencyComparator(true, "Name"));
		// Registers only after the view is built, so no notification can meet an empty view.
		locCurrencyTab.addChangeListener(this);	
	}
	
	private class TCurrencyComparator implements Comparator<TIndexRec> {

		private boolean Ascending = false;
		private String Column = "";
		
		public TCurrencyComparator(boolean Ascending, String Column) {
			this.Ascending = Ascending;
			this.Column = Column;
			}
		
		@Override
		public int compare(TIndexRec CurrFirst, TIndexRec CurrSecond) {
			int Result = 0;
			if (Column.equals("Name")) {
				String nazwa1 = "";
				String nazwa2 = "";
				nazwa1 = locCurrencyTab.get(CurrFirst.getRowNo()).getName();
				nazwa2 = locCurrencyTab.get(CurrSecond.getRowNo()).getName();
				// Compares names ignoring case and reduces the result to -1, 0 or 1.
				if (nazwa1.compareToIgnoreCase(nazwa2)<0)
					Result = -1;
				else if (nazwa1.compareToIgnoreCase(nazwa2)>0)
					Result = 1;
				else
					Result = 0;
			} else if (Column.equalsIgnoreCase("Rate")) {
				Result = locCurrencyTab.get(CurrFirst.getRowNo()).getRate().compareTo(
					locCurrencyTab.get(CurrSecond.getRowNo()).getRate());
			} 
			// Descending order negates the ascending result, so equal keys stay 0.
			if (Ascending==false) {
				Result = Result*-1;
			}
			return Result;
		}
	}

	@Override
	public String getCurrentSortColumn() {
		return locCurrColumn;
	}

}
