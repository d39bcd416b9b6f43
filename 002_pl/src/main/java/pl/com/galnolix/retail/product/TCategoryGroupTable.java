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

/**
 * The Class TCategoryGroupTable.
 */
class TCategoryGroupTable implements ICategoryGroupTable {
	
	/** The loc sort column. */
	private String locSortColumn = "";
	
	/** The view tab. */
	private ArrayList<TIndexRec> ViewTab = new ArrayList<>();
	
	/** The Local tab. */
	private ICategoryGroupTab LocalTab = null;
	
	/** The Ascending. */
	private boolean Ascending = true;
	
	/** The Column filtr tab. */
	private TNewColumnFiltrTab ColumnFiltrTab = new TNewColumnFiltrTab();
	
	/** The loc listener. */
	private ITableDataChangeListener locListener = null;
	
	/** The loc db id filter tab. */
	private ArrayList<IDbIdDataFilter.IDbIdFilterContainer> locDbIdFilterTab = new ArrayList<IDbIdDataFilter.IDbIdFilterContainer>();
	
	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.retail.databuffer.ITableDataSource#dispose()
	 */
	@Override
	public void dispose() {
		//zwolnij sterty
		locDbIdFilterTab.clear();
		// Unregisters this view from the source table, so the source no longer holds a reference
		// to it and calls notifyChange for it.
		LocalTab.removeCategoryGroupChangeListener(this);	
		locListener = null;
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.retail.product.ICategoryGroupTable#getCount()
	 */
	@Override
	public int getCount() {
		// Counts only the rows that pass the current filters, not every row in the source table.
		return ViewTab.size();
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.retail.product.ICategoryGroupTable#getIdAt(int)
	 */
	@Override
	public UdrIdentifier getIdAt(int RowIndex) throws ProductGroupInvalidParameterException {
		// RowIndex is a position in the filtered, sorted view; getRowNo maps it back to the row
		// number in the source table.
		return LocalTab.getCategoryGroup(ViewTab.get(RowIndex).getRowNo()).getId();
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.retail.product.ICategoryGroupTable#getIndexById(pl.com.galnolix.udr.UdrIdentifier)
	 */
	@Override
	public int getIndexById(UdrIdentifier id) throws ProductGroupPropertyNotFoundException {
		// Linear scan over the visible rows only, so an id that is filtered out or deleted is
		// reported as not found.
		for (int i=0; i< getCount(); i++)
			try {
				if (getIdAt(i).compareUdr(id)==0)
					return i;
			} catch (UdrException e) {
				// Wraps comparison and row-access failures in the same exception as a miss, so
				// callers handle just one type.
				throw new ProductGroupPropertyNotFoundException("Błąd podczas szukania identyfikatora", e);
			} catch (ProductGroupInvalidParameterException e) {
				throw new ProductGroupPropertyNotFoundException("Błąd podczas szukania identyfikatora", e);				
			}
		
		// Reached when the view is empty or no visible row has the given id.
		throw new ProductGroupPropertyNotFoundException("Identyfikator nie został znaleziony");
		
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.retail.product.ICategoryGroupTable#getNameAt(int)
	 */
	@Override
	public String getNameAt(int RowIndex) throws ProductGroupInvalidParameterException {
		return LocalTab.getCategoryGroup(ViewTab.get(RowIndex).getRowNo()).getName();
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.product.ICategoryGroupTable#isObjectReadOnly(int)
	 */
	@Override
	 public boolean isObjectReadOnly(int RowIndex){
		return false;
	 }
	 
 	

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.retail.databuffer.ITableDataSource#setTableDataChangeListener(pl.com.galnolix.retail.databuffer.ITableDataChangeListener)
	 */
	@Override
	public void setTableDataChangeListener(ITableDataChangeListener listener) {
		locListener = listener;
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.retail.databuffer.IDbIdDataFilter#clearDbIdFilter()
	 */
	@Override
	public void clearDbIdFilter() {
		locDbIdFilterTab.clear();		
		// Rebuilds the view from the source table, so ids that were excluded earlier appear again.
		Filtr();
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.retail.databuffer.IDbIdDataFilter#excludeIds(pl.com.galnolix.retail.databuffer.IDbIdDataFilter.IDbIdFilterContainer)
	 */
	@Override
	public void excludeIds(IDbIdDataFilter.IDbIdFilterContainer idFilterContainer) {
		// Exclusion containers add up: a row is hidden if any one of them contains its id.
		locDbIdFilterTab.add(idFilterContainer);
		Filtr();		
	}
	
	//zmiana stanu w pamieci!


	/* (non-Javadoc)
	 * @see pl.com.galnolix.retail.databuffer.ITableDataSource#notifyChange(long[])
	 */
	@Override
	public void notifyChange(long[] updatedNumTab) {
		// Applies the change later on the Swing event thread, so this call returns before the view is
		// updated.
		EventQueue.invokeLater(new TCategoryGroupNotifyThread(updatedNumTab));

	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.retail.databuffer.ITableColumnFilter#clearAllColumnFilters()
	 */
	@Override
	public void clearAllColumnFilters() {
		ColumnFiltrTab.clear();
		Filtr();		
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.retail.databuffer.ITableColumnFilter#clearFiltersForColumn(java.lang.String)
	 */
	@Override
	public void clearFiltersForColumn(String ColumnName) {
		// Skips the rebuild when no filter for that column was removed.
		if (!ColumnFiltrTab.removeColumn(ColumnName)) return;
		Filtr();		
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.retail.databuffer.ITableColumnFilter#isColumnFilterAllowed(java.lang.String)
	 */
	@Override
	public boolean isColumnFilterAllowed(String ColumnName) {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.retail.databuffer.ITableColumnSearch#isColumnSearchable(java.lang.String)
	 */
	@Override
	public boolean isColumnSearchable(String ColumnName) {
		return true;		
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.retail.databuffer.ITableColumnSortable#isColumnSortable(java.lang.String)
	 */
	@Override
	public boolean isColumnSortable(String ColumnName) {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.retail.databuffer.ITableColumnSearch#searchInColumn(java.lang.String, java.lang.String, boolean)
	 */
	@Override
	public int searchInColumn(String ColumnName, String ValueToCompare,	boolean ExactMatch) {
		// Returns -1 when no row matches, including when the view is empty.
		int ret = -1;
		for (int i=0; i<ViewTab.size(); i++) {
			// Exact match compares whole names ignoring case; otherwise the name must start with
			// the value, also ignoring case.
			if (ExactMatch) { //czy porownanie absolutne
				if (LocalTab.getCategoryGroup(ViewTab.get(i).getRowNo()).getName().compareToIgnoreCase(ValueToCompare)==0)
					return i;
			} else if (LocalTab.getCategoryGroup(ViewTab.get(i).getRowNo()).getName().toUpperCase().startsWith(ValueToCompare.toUpperCase()))
				return i;			
		}
		return ret;
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.retail.databuffer.ITableColumnFilter#setColumnFilter(java.lang.String, pl.com.galnolix.retail.databuffer.ITableColumnFilter.ColumnFilterConditionType, java.lang.String)
	 */
	@Override
	public void setColumnFilter(String ColumnName,ITableColumnFilter.ColumnFilterConditionType Condition,String Value) {
		// Skips the rebuild when add reports that nothing changed.
		if (!ColumnFiltrTab.add(ColumnName, Condition, Value)) return;
		Filtr();
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.retail.databuffer.ITableColumnSortable#sortByColumn(java.lang.String, boolean)
	 */
	@Override
	public void sortByColumn(String ColumnName, boolean Ascending) {
		// Kept so that rows re-sorted after a change notification keep this direction.
		this.Ascending = Ascending;
		// The column name is not passed to the comparator, so rows are always ordered by name.
		Collections.sort(ViewTab,new TCategoryGroupComparator(Ascending));
		locSortColumn = ColumnName;
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.retail.databuffer.ITableColumnSortable#getCurrentSortColumn()
	 */
	@Override
	public String getCurrentSortColumn() {
		return locSortColumn;
	}
	//	---------------------------------------
	//	Comparator
	//	---------------------------------------
	/**
	 * The Class TCategoryGroupComparator.
	 */
	private class TCategoryGroupComparator implements Comparator<TIndexRec>{

		/** The Ascending. */
		private boolean Ascending = false;

		/**
		 * Instantiates a new t category group comparator.
		 *
		 * @param Ascending the ascending
		 */
		public TCategoryGroupComparator(boolean Ascending) {
			this.Ascending = Ascending;
		}

		/*
		 * (non-Javadoc)
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		@Override
		public int compare(TIndexRec arg0, TIndexRec arg1) {
			int ret = 0;
			// Reads names from the source table on every comparison, so a sort reflects the names
			// at that moment.
			ICategoryGroup Pg0 = LocalTab.getCategoryGroup(arg0.getRowNo());
			ICategoryGroup Pg1 = LocalTab.getCategoryGroup(arg1.getRowNo());
			if (Pg0.getName().compareToIgnoreCase(Pg1.getName())<0)
				ret = -1;
			else if (Pg0.getName().compareToIgnoreCase(Pg1.getName())>0)
				ret = 1;
			else 
				ret = 0;
			// Flipping the sign gives descending order without a second comparator.
			if (!Ascending) ret*=-1; //jezeli sortowanie nastepuje malejaco to odwroc kolejnosc
			return ret;
		}

	}

	//	---------------------------------------
	//	Thread do odswiezania
	//	---------------------------------------


	/**
	 * The Class TCategoryGroupNotifyThread.
	 */
	private class TCategoryGroupNotifyThread implements Runnable {

		/** The updated num tab. */
		private long[] updatedNumTab;
		
		/**
		 * Instantiates a new t category group notify thread.
		 *
		 * @param updatedNumTab the updated num tab
		 */
		public TCategoryGroupNotifyThread(long[]updatedNumTab) {
			this.updatedNumTab = updatedNumTab;
		}

		/*
		 * (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			//sprawdz kazdy zapamietany ID, czy jest w stercie
			for (int j=0; j<updatedNumTab.length; j++) {
				// Each changed row number is checked against the current view.
				boolean found = false; 
				for (int i = 0; i< ViewTab.size(); i++)
					if (ViewTab.get(i).getRowNo()==updatedNumTab[j]) {
						// A deleted row is removed from the view. After the removal the loop goes
						// on at the next index, so the row that moved into this slot is skipped.
						if (LocalTab.getCategoryGroupIsDelete((int)updatedNumTab[j])){
						ViewTab.remove(i); //pozycja nie istnieje, wiec ja usun
						}
						found = true;
					}
				//jezeli rekord nie zostal znaleziony w stercie to wstaw go
				if ((!found) && (!LocalTab.getCategoryGroupIsDelete((int)updatedNumTab[j]))){

					// A row that is not in the view and not deleted is added here; active id or
					// column filters are applied again below.
					ViewTab.add(TDataBufferFactory.createIndexRec((int)updatedNumTab[j]));

				}


			}
			if (ColumnFiltrTab.getCount() > 0 || !locDbIdFilterTab.isEmpty())
				Filtr();
			//posortuj

			Collections.sort(ViewTab,new TCategoryGroupComparator(Ascending));
			//powiadom zarejestrowanego sluchacza

			if (locListener != null) {		
				// The listener is called on the Swing event thread, after this update has
				// finished.
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						// locListener is read again when this runs, so it may have been cleared by
						// dispose in the meantime.
						locListener.updateData();
					}
				});
			}

		}

	}

	//	---------------------------------------
	//	Filtrowanie wynikow
	//	---------------------------------------
	/**
	 * Filtr.
	 */
	private void Filtr() {
		
		// Holds a copy of the rows that survived the previous filter, which feeds the next filter.
		ArrayList<TIndexRec> FiltrResTab;
		boolean Exclude = false;
		FiltrResTab	= new ArrayList<TIndexRec>();
		// The view is rebuilt from scratch from every source row on each call.
		ViewTab.clear();
		//zbierz nieusuniete pozycje, pomijajac wykluczone identyfikatory
		for (int iFiltrRec=0 ; iFiltrRec<LocalTab.getCategoryGroupCount(); iFiltrRec++)
			if (!LocalTab.getCategoryGroupIsDelete(iFiltrRec)){
				// Reset for each row, so one excluded row does not hide the rows after it.
				Exclude = false;				
				for (int iCheckRec=0; iCheckRec <locDbIdFilterTab.size(); iCheckRec++)
					if (locDbIdFilterTab.get(iCheckRec).containsId(LocalTab.getCategoryGroup(iFiltrRec).getId())) {
						Exclude = true;
						break;
					}
				// A row matching any exclusion container is left out of the view.
				if (Exclude) continue;
				ViewTab.add(TDataBufferFactory.createIndexRec(iFiltrRec));
			}
		//odfiltruj 
		for (int iColumnNo = 0; iColumnNo< ColumnFiltrTab.getCount(); iColumnNo++) {
			// Filters are applied one after another, so every filter must match (AND). Example: GT
			// "b" then LT "d" keeps names from "b..." to "c...".
			for (int iFiltrRec= 0; iFiltrRec < ColumnFiltrTab.getColumnFiltrByIndex(iColumnNo).getCount(); iFiltrRec++) {
				String FiltrValue = ColumnFiltrTab.getColumnFiltrByIndex(iColumnNo).getFiltrRecByIndex(iFiltrRec).getValue();

				ITableColumnFilter.ColumnFilterConditionType FiltrType =ColumnFiltrTab.getColumnFiltrByIndex(iColumnNo).getFiltrRecByIndex(iFiltrRec).getType();
				// pobierz dla filtra rekordy po dotychczasowym filtrowaniu

				FiltrResTab.clear();
				// Snapshot of the current result, so ViewTab can be cleared and refilled by this
				// filter.
				for (int iRecNo=0; iRecNo < ViewTab.size(); iRecNo++)
					FiltrResTab.add(TDataBufferFactory.createIndexRec(ViewTab.get(iRecNo).getRowNo()));
				ViewTab.clear();
				//wykonaj filtr

				switch (FiltrType){
				// Every condition is tested against the group name, whatever column the filter was
				// set for.
				case EQ: 
					//szukaj w podanych rekordach:
					for (int i=0; i<FiltrResTab.size(); i++) {
						if (LocalTab.getCategoryGroup(FiltrResTab.get(i).getRowNo()).getName().equalsIgnoreCase(FiltrValue))
							ViewTab.add(TDataBufferFactory.createIndexRec(FiltrResTab.get(i).getRowNo()));
					}
					break;
				case NOTEQ:
					for (int i=0; i<FiltrResTab.size(); i++) {
						if (!LocalTab.getCategoryGroup(FiltrResTab.get(i).getRowNo()).getName().equalsIgnoreCase(FiltrValue))
							ViewTab.add(TDataBufferFactory.createIndexRec(FiltrResTab.get(i).getRowNo()));
					}
					break;						
				case GT:
					for (int i=0; i<FiltrResTab.size(); i++) {
						if (LocalTab.getCategoryGroup(FiltrResTab.get(i).getRowNo()).getName().compareToIgnoreCase(FiltrValue)>0)
							ViewTab.add(TDataBufferFactory.createIndexRec(FiltrResTab.get(i).getRowNo()));
					}
					break;
				case GTE:	for (int i=0; i<FiltrResTab.size(); i++) {
					if (LocalTab.getCategoryGroup(FiltrResTab.get(i).getRowNo()).getName().compareToIgnoreCase(FiltrValue)>=0)
						ViewTab.add(TDataBufferFactory.createIndexRec(FiltrResTab.get(i).getRowNo()));
				}
				break;
				case LT:	for (int i=0; i<FiltrResTab.size(); i++) {
					if (LocalTab.getCategoryGroup(FiltrResTab.get(i).getRowNo()).getName().compareToIgnoreCase(FiltrValue)<0)
						ViewTab.add(TDataBufferFactory.createIndexRec(FiltrResTab.get(i).getRowNo()));
				}
				break;
				case LTE:	for (int i=0; i<FiltrResTab.size(); i++) {
					if (LocalTab.getCategoryGroup(FiltrResTab.get(i).getRowNo()).getName().compareToIgnoreCase(FiltrValue)<=0)
						ViewTab.add(TDataBufferFactory.createIndexRec(FiltrResTab.get(i).getRowNo()));
				}
				break;
				// Case-insensitive substring match, done by upper-casing both sides.
				case CONTAINS:	for (int i=0; i<FiltrResTab.size(); i++) {
					if (LocalTab.getCategoryGroup(FiltrResTab.get(i).getRowNo()).getName().toUpperCase().contains(FiltrValue.toUpperCase()))
						ViewTab.add(TDataBufferFactory.createIndexRec(FiltrResTab.get(i).getRowNo()));
				}
				break; 
				// An unknown condition keeps no rows, because ViewTab was already cleared above.
				default:
					break;
				}
			}// for	iFiltrRec
		}
		//posortuj
		Collections.sort(ViewTab,new TCategoryGroupComparator(true));
	}

	//	---------------------------------------
	//	Constructor
	//	---------------------------------------
	/**
	 * Instantiates a new t category group table.
	 *
	 * @param LocalTab the local tab
	 */
	TCategoryGroupTable(ICategoryGroupTab LocalTab) {
		// Initial view: every row that is not deleted, sorted by name ascending, with no filters
		// applied.
		this.LocalTab = LocalTab;
		
		ViewTab.clear();
	
		for (int i = 0; i < this.LocalTab.getCategoryGroupCount(); i++)
					if (!this.LocalTab.getCategoryGroupIsDelete(i)){
						ViewTab.add(TDataBufferFactory.createIndexRec(i));
		}
		//posortuj
		Collections.sort(ViewTab,new TCategoryGroupComparator(true));
		// Registered last, so a change notification cannot arrive before the view is built.
		this.LocalTab.addCategoryGroupChangeListener(this);
		
	}
}
