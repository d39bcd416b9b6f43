/*
 * Presents the categories of an ICategoryBuffer as a sorted, optionally id-filtered view for a
 * table. ViewTab holds the buffer row numbers of entries that are not deleted, and every
 * index-based getter maps a view position through it to a buffer row. The constructor fills and
 * sorts the view and registers for buffer changes. notifyChange hands the changed row numbers to a
 * background thread that patches and re-sorts the view, then calls the listener on the Swing event
 * thread. The sorting and filtering methods rebuild or reorder the same list, and they and the
 * readers synchronize on the table.
 */
package pl.com.galnolix.retail.category;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pl.com.galnolix.retail.databuffer.IDbIdDataFilter;
import pl.com.galnolix.retail.databuffer.ITableColumnFilter;
import pl.com.galnolix.retail.databuffer.ITableDataChangeListener;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;

public class TCategoryTable  implements ICategoryTable {

	/**
	 * One view entry: rowNo is a row number in locCatTable, not a view position; colNo is always 0
	 * when built with the single-argument constructor.
	 */
	private class TInxRec {
		public int rowNo;
		public int colNo;
	
		//To jest doœæ g³upie - nie ma podzia³u na kolumny i wiersze. Ale narazie mo¿e byæ...
		public TInxRec(int aRow, int aCol) {
			rowNo = aRow;
			colNo = aCol;
		}
	
		public TInxRec(int aRow) {
			rowNo = aRow;
			colNo = 0;
		}
	
	}

	/**
	 * Runs on its own thread per notifyChange call and edits ViewTab under the table's lock, which
	 * the Swing-side readers also take.
	 */
	private class TCategoryNotifyThread implements Runnable {

		/**
		 * Buffer row numbers reported as changed; each one is matched against the rowNo of the
		 * view entries.
		 */
		private long[] updatedNumTab;

		public TCategoryNotifyThread(long[] numTab) {
			updatedNumTab = numTab;
		}

		@Override
		public void run() {
			
			boolean isFound;
			
			// This locks the owning table, so notify threads, sorting and reads exclude each other.
			synchronized(TCategoryTable.this) {
				// For each changed row, the view entry is dropped if the buffer now marks the row
				// deleted, and added if it is missing and not deleted. For example, {3, 7} with 3
				// in the view and deleted, and 7 absent and live, removes 3 and appends 7 before
				// the sort below.
				for (int i=0; i<updatedNumTab.length; i++) {
					isFound = false;
					for (int n=0; n<ViewTab.size(); n++) 
						if ((ViewTab.get(n)).rowNo == updatedNumTab[i]) {
							isFound = true;
							
							//Usuñ z tabeli je¿eli ktoœ usun¹³...
							if (locCatTable.getIsDelete((int)updatedNumTab[i])) 
								ViewTab.remove(n);
							
						}
					// Reached when no view entry had this row number, which is the case for rows
					// added to the buffer since the view was built.
					if (!isFound) // jak nie ma to dopisaæ jak nie usuniêty!
						if (!locCatTable.getIsDelete((int)updatedNumTab[i])) 
							ViewTab.add(new TInxRec((int)updatedNumTab[i]));
				}
		
				// Teraz sortowanie
				Collections.sort(ViewTab, new TCategoryComparator(Ascending, locSortColumn)); 
			}
		
			//Wywo³anie zdarzenia...
			
			if (listener != null) {
				
				// The view is edited off the event thread, so updateData is posted to run later on
				// the Swing event thread, after the lock above has been released.
				EventQueue.invokeLater(new Runnable()  {
					@Override
					public void run() {
						listener.updateData();						
					}
					
				});
				
			}

		}

	}	
	
	private class TCategoryComparator implements Comparator<TInxRec> {

		private boolean Ascending = false;
		private int Column = 0;
		
		/**
		 * Only "ValueCount" (ignoring case) selects the count column; any other name, including
		 * "Image", leaves Column at 0 and sorts by name.
		 */
		public TCategoryComparator(boolean ascending, final String columnName) {
			
			Ascending = ascending;
			if (columnName.compareToIgnoreCase("Name") == 0)
				Column = 0;
			else if (columnName.compareToIgnoreCase("ValueCount") == 0)
				Column = 1;
		}
		

		@Override
		public int compare(TInxRec arg0, TInxRec arg1) {
			
			// Each call reads both entries from locCatTable by rowNo, so the order reflects the
			// buffer's data at the time of the sort.
			int Result = 0;

			// pPorównywanie
			
			int CompareMode = 0;
			// 0 - nazewnictwo
			String Name0 = "";
			String Name1 = "";
			// 1 - ca³kowite liczby
			int Val0 = 0;
			int Val1 = 0;
			
			//Ustawienie trybu
			switch(Column) {
			case 0: // Nazwa kategorii
				Name0 = locCatTable.get(arg0.rowNo).getName();
				Name1 = locCatTable.get(arg1.rowNo).getName();
				CompareMode = 0;
				break;
			case 1: // Ilosc wartoœci
				Val0 = locCatTable.get(arg0.rowNo).getValuesCount();
				Val1 = locCatTable.get(arg1.rowNo).getValuesCount();
				CompareMode = 1;
				break;
			case 2:
				CompareMode = 2;
				break;
			}
			
			//Przeprowadzenie porównania
			switch(CompareMode) {
			// Names compare case-insensitively: "apple" against "Banana" gives -1, which turns
			// into 1 when descending, so Banana sorts first.
			case 0: 
				if (Name0.compareToIgnoreCase(Name1) < 0)
					Result = -1;
				else if (Name0.compareToIgnoreCase(Name1) > 0)
					Result = 1;
				else 
					Result = 0;
				break;

			// Value counts compare numerically: 3 against 5 gives -1 when ascending.
			case 1:
				if (Val0 < Val1)
					Result = -1;
				else if (Val0 > Val1)
					Result = 1;
				else 
					Result = 0;
				break;
				
			case 2:
				Result = 0;
				break;
			}
			
			//Czy tryb posortowaæ rosn¹co czy malej¹co?
			if (!Ascending)
				Result *= -1;
				
			return Result;
		}
		
	}

	
	/**
	 * Ordered list of the visible rows; its position is the index used by getIdAt, getNameAt,
	 * getValuesCountAt and searchInColumn.
	 */
	private ArrayList<TInxRec> ViewTab = new ArrayList<TCategoryTable.TInxRec>();
	
	private ICategoryBuffer locCatTable = null;

	private static final long serialVersionUID = 1L;

	// Zmienne potrzebne dla sortowania:
	private boolean Ascending = true;
	/**
	 * Logical column names exposed by getAvailableColumns; the same array is returned on each call
	 * rather than a copy.
	 */
	private final String[] tabVal= {
			"Name", 
			"ValueCount",
			"Image"
			};
	/**
	 * The sort column in force; every rebuild and every notify thread re-sorts by this name and by
	 * Ascending.
	 */
	private String locSortColumn = "Name";
	
	// Konstruktor w przypadku, gdy podajemy tabele kategorii
	public TCategoryTable(ICategoryBuffer aCatTable, boolean withHelper) {
		
		//Przypisanie do referencji zmiennej
		locCatTable = aCatTable;
		
		//Wype³nianie struktury domyœlne
		
		ViewTab.clear();

		// Deleted buffer rows are skipped, so view index and buffer row differ as soon as any row
		// before them is deleted.
		for (int i=0; i<locCatTable.getCount(); i++) 
			if (!locCatTable.getIsDelete(i))
				ViewTab.add(new TInxRec(i));
		
		Collections.sort(ViewTab, new TCategoryComparator(Ascending, locSortColumn)); // Domyœlnie rosn¹co po nazwie
		
		// After this, the buffer calls notifyChange on this table; dispose removes the
		// registration.
		locCatTable.addChangeListener(this);
		
	}

	// Konstruktor pusty
	public TCategoryTable() {
		super();
	}

	
	@Override
	public synchronized int getCount() {
		return ViewTab.size() ;
	}

	@Override
	public synchronized UdrIdentifier getIdAt(int index)
			throws CategoryInvalidParameterException {
		// A view index at or past the end gets CategoryInvalidParameterException with the index in
		// its message.
		if (index < ViewTab.size()) 
			return locCatTable.get(ViewTab.get(index).rowNo).getId().duplicateUdr();
		else
			throw new CategoryInvalidParameterException("Brak kategorii w buforze pod numerem: " + index);
	}

	@Override
	public synchronized int getIndexById(UdrIdentifier id)
			throws CategoryPropertyNotFoundException {
		// Linear scan over view positions that compares each id with compareUdr; the result is a
		// view index, so it changes after a sort or a filter.
		for (int i=0; i<getCount(); i++) {
			try {
				if (getIdAt(i).compareUdr(id) == 0) 
					return i;
			} catch (UdrException e) {
				throw new CategoryPropertyNotFoundException("B\u0142\u0105d podczas szukania identyfikatora", e);
			} catch (CategoryInvalidParameterException e) {
				throw new CategoryPropertyNotFoundException("B\u0142\u0105d podczas szukania identyfikatora", e);
			}
		}
		
		//Nie znaleziono
		throw new CategoryPropertyNotFoundException("Identyfikator nie zosta\u0142 znaleziony");
	}

	@Override
	public synchronized int getValuesCountAt(int index)
			throws CategoryInvalidParameterException {
		// Unlike getIdAt, this has no range check of its own, so an out-of-range index goes to
		// ArrayList.get.
		return locCatTable.get(ViewTab.get(index).rowNo).getValuesCount(); 
	}

	@Override
	public synchronized String getNameAt(int index) throws CategoryInvalidParameterException {
		return new String(locCatTable.get(ViewTab.get(index).rowNo).getName());
	}

	public String[] getAvailableColumns() {
		return tabVal;
	}

	@Override
	// Metoda zwraca czy da siê posortowaæ dan¹ kolumnê
	public boolean isColumnSortable(final String columnName) {
		// Only the exact, case-sensitive string "Name" is reported sortable, while sortByColumn
		// and the comparator accept "ValueCount" as well.
		if (columnName.compareTo("Name") == 0)
			return true;
		else
			return false;
	}

	@Override
	public synchronized void sortByColumn(final String columnName, final boolean Ascending) {
		// The chosen order and column are stored, so that later rebuilds and notify threads keep
		// using them.
		this.Ascending = Ascending;
		this.locSortColumn = columnName;
		Collections.sort(ViewTab, new TCategoryComparator(Ascending, locSortColumn));
	}

	@Override
	public boolean isColumnFilterAllowed(String columnName) {
//		Kategorie (na razie?) nie bêd¹ filtrowane
		return false;
	}

	@Override
	public void clearAllColumnFilters() {
//		Kategorie (na razie?) nie bêd¹ filtrowane
	}

	@Override
	public void clearFiltersForColumn(String columnName) {
//		Kategorie (na razie?) nie bêd¹ filtrowane
	}

	@Override
	public void setColumnFilter(String columnName,
			ITableColumnFilter.ColumnFilterConditionType filterType, String filterValue) {
//		Kategorie (na razie?) nie bêd¹ filtrowane
	}

	@Override
	public void dispose() {
		// Unregisters from the buffer and drops the listener, so a notify thread that finishes
		// later finds listener null and posts no update.
		locCatTable.removeChangeListener(this);
		listener = null;
	}

	@Override
	public void notifyChange(long[] itemNums) {
		// Each call starts a new thread and returns at once; the view is updated only when that
		// thread gets the table's lock.
		Thread th = new Thread(new TCategoryNotifyThread(itemNums), "Kategoria - TableModel");
		th.start();
	}

	@Override
	public boolean isColumnSearchable(String columnName) {
		if (columnName.compareToIgnoreCase("Name") == 0)
			return true;
		else
			return false;
	}

	@Override
	public synchronized int searchInColumn(String columnName, String seachText,
			boolean getExactRow) {
		// Stays -1 when the column is not "Name", when no row matches or when a name lookup fails.
		int Result = -1;
		try {
			//Uk³ad szukaj¹cy:
			if (columnName.compareToIgnoreCase("Name") == 0) {
				
				int currRow = 0;
				int rowCount = ViewTab.size(); 
				for (currRow=0; currRow < rowCount; currRow++) {
					if (getExactRow) {
						// Exact mode accepts a case-insensitive match of the whole name.
						if (getNameAt(currRow).toString().compareToIgnoreCase(seachText) == 0) 
							return currRow;
					}
					else {
						// Prefix mode compares upper-cased strings, so "ka" finds "Kabel"; with
						// the view sorted by name, the first match is the first of the matching
						// names in that order.
						if (getNameAt(currRow).toString().toUpperCase().startsWith(seachText.toUpperCase())) 
							return currRow;
					}
				}
				
			}
			//==========================
		} catch (CategoryInvalidParameterException e) {
			// ========================================
			// W razie b³êdu po prostu zwróæ pusty indeks
		}
		return Result;
	}


	@Override
	public boolean isObjectReadOnly(int index) {
		// Na razie Kategorie edytowalne...
		return false;
	}

	/**
	 * Single listener told after each notify update; setTableDataChangeListener replaces any
	 * earlier one.
	 */
	private ITableDataChangeListener listener = null;
	
	@Override
	public void setTableDataChangeListener(ITableDataChangeListener aListener) {
		listener = aListener;
	}


	@Override
	public synchronized void excludeIds(IDbIdDataFilter.IDbIdFilterContainer idDataFilter) {

		ViewTab.clear();
		
		// Rebuilds the view from the whole buffer, so an earlier exclusion is replaced rather than
		// added to; deleted rows and ids held by the filter are left out.
		for (int i=0; i<locCatTable.getCount(); i++) 
			if (!locCatTable.getIsDelete(i) && !idDataFilter.containsId(locCatTable.get(i).getId()))
				ViewTab.add(new TInxRec(i));
		
		Collections.sort(ViewTab, new TCategoryComparator(Ascending, locSortColumn));
		
	}


	@Override
	public synchronized void clearDbIdFilter() {
		
		// Restores the full view of non-deleted rows, as the constructor builds it, in the current
		// sort order.
		ViewTab.clear();

		for (int i=0; i<locCatTable.getCount(); i++) 
			if (!locCatTable.getIsDelete(i))
				ViewTab.add(new TInxRec(i));
		
		Collections.sort(ViewTab, new TCategoryComparator(Ascending, locSortColumn));
	}


	@Override
	public String getCurrentSortColumn() {
		return locSortColumn;
	}


}
