package pl.com.galnolix.retail.product;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.category.CategoryInvalidParameterException;
import pl.com.galnolix.retail.category.CategoryPropertyNotFoundException;
import pl.com.galnolix.retail.category.ICategory;
import pl.com.galnolix.retail.category.ICategoryListEditor;
import pl.com.galnolix.retail.category.ICategoryTable;
import pl.com.galnolix.retail.category.ICategoryValue;
import pl.com.galnolix.retail.category.ICategoryValueTable;
import pl.com.galnolix.retail.category.TCategoryFactory;
import pl.com.galnolix.retail.databuffer.IDbIdDataFilter;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Filtr listy kategorii do filtrowania rekordów w tabeli asortymentów.
 */
class TProductTableCategoryFilterList implements IProductTableView.ICategoryFilterList {

	//blokada usuwania elementów - TRUE / FALSE
	private boolean isLocked=false;
	//lista kategorii/wartosci uzytych do filtrow rekordow w tabeli asortymentow
	private ArrayList<ICategoryValue> categoryList = new ArrayList<ICategoryValue>();
	//tabela asortymentow
	private IProductTableView locProdTable=null;
	//zarzadca list kategorii
	private ICategoryListEditor.ICategoryListEditorActions locCatMgr = null;
	//tablica list kategorii
	private ICategoryTable locCatTable = null;
	// log zdarzeń
	private IEventJournal locLog = null;

	/**
	 * Konstruktor
	 * @param prodTable - tabela asortymentow
	 * @param catTable - tablica list kategorii
	 * @param catMgr - zarzadca list kategorii
	 * @param log - log zdarzen
	 */
	TProductTableCategoryFilterList(
			IProductTableView prodTable,	
			ICategoryTable catTable,
			ICategoryListEditor.ICategoryListEditorActions catMgr,
			IEventJournal log) {
		//prodTab - tabela asortymentow
		locProdTable=prodTable;
		//catTable - tablica list kategorii
		locCatTable=catTable;
		//catMgr - zarzadca list kategorii
		locCatMgr=catMgr;
		//log - log zdarzen
		locLog = log;
	}

	@Override
	public void clearFilter() {
		// While an item created by createNewFilterItem is being edited, clearing is refused and
		// only logged, so the edited index into categoryList stays valid until accept or cancel.
		if (isLocked) {
			locLog.logEvent(Level.INFO, "Blokada usuwania element\u00f3w filtra kategorii");
			return;
		}
		// An empty list skips the refilter, so clearing twice does not reload the product table.
		if(this.categoryList.size()>0) {
			this.categoryList.clear();
			//filtr listy asortymentow - brak filtra
			this.locProdTable.Filtr(true, "", null, "", IProductTableView.ProductListFilterType.ALL);
			//wywolanie metody zmiany elementu tabeli asortymentow (aktualizacja pozycji w tabeli)
			if(this.locProdTable.getTableChangeListener()!=null) {
				this.locProdTable.getTableChangeListener().updateData();
			}
		}
	}

	@Override
	public int getCount() {
		return this.categoryList.size();
	}

	@Override
	public String getFilterItemName(int index) {
		//nazwa wartosci str.glownej kategorii spod wskazanego indeksu 
		return this.categoryList.get(index).getName();
	}


	@Override
	public String getParentFilterItemName(int index) {
		//nazwa str.glownej kategorii spod wskazanego indeksu
		return this.categoryList.get(index).getParentCategory().getName();
	}

	@Override
	public UdrIdentifier getFilterItemId(int index) {
		return this.categoryList.get(index).getId();
	}

	@Override
	public IProductTableView.ICategoryFilterItem createNewFilterItem() {
		// The lock stays set until accept or cancel on this item; until then clearFilter and
		// deleteItem do nothing.
		isLocked = true;
		// Index -1 marks a new item; it gets a real position only when setCategoryAsListIndex
		// picks a category that has values.
		return new TLocCategoryFilter(-1,locCatMgr,locCatTable);
	}

	@Override
	public IProductTableView.ICategoryFilterItem getFilterItem(int index) {
		// Each call builds a new view over the same shared list, so edits through it change
		// categoryList directly; index is not range-checked here.
		return new TLocCategoryFilter(index,locCatMgr,locCatTable);
	}	
	
    @Override
	public void deleteItem(int index) {
		// Removal is refused during an edit because it would shift the index held by the item
		// being edited.
		if (isLocked) {
			locLog.logEvent(Level.INFO, "Blokada usuwania element\u00f3w filtra kategorii");
			return;
		}
		// Throws IndexOutOfBoundsException for a bad index, before any refilter.
		this.categoryList.remove(index);
		
		//filtr listy asortymentow
		this.locProdTable.Filtr(true, "", null, "", IProductTableView.ProductListFilterType.ALL);
		//wywolanie metody zmiany elementu tabeli asortymentow (aktualizacja pozycji w tabeli)
		if(this.locProdTable.getTableChangeListener()!=null) {
			this.locProdTable.getTableChangeListener().updateData();
		}
	}

	/**
	 * Answers whether a category id is already used by a filter, by the parent category of each
	 * selected value; used to hide those categories from the choice list.
	 */
	private class TLocDbIdFilter implements IDbIdDataFilter.IDbIdFilterContainer {
		@Override
		public boolean containsId(UdrIdentifier id) {
			for (int i=0; i<categoryList.size(); i++) {
				try {
					if(categoryList.get(i).getParentCategory().getId().compareUdr(id)==0) {
						return true;
					}
				} catch (UdrException e) {
					// A comparison failure for one entry is skipped so the rest of the list is
					// still checked.
					continue;
				}
			}
			return false;
		}
	}
	
	/**
	 * Filtr elementu listy kategorii/wartosci uzytych do filtrowania rekordow asortymentow
	 */
	private class TLocCategoryFilter implements IProductTableView.ICategoryFilterItem {
		
		//numer pozycji w liscie kategorii
		private int locCatIndex = 0;
		//tabela list kategorii
		private ICategoryTable locCatTable = null;
		// lista kategorii do edycji
		private ICategoryTable locCatListEditTable = null;
		//zarzadca list kategorii
		private ICategoryListEditor.ICategoryListEditorActions locCatMgr = null;
		//wartosci str.glownej wybranej kategorii
		private ArrayList<ICategoryValue> currCatValues = new ArrayList<ICategoryValue>();
		
		TLocCategoryFilter(
				int index,
				ICategoryListEditor.ICategoryListEditorActions catMgr,
				ICategoryTable catTable) {
			// index - numer elementu w liscie kategorii
			locCatIndex=index;					
			// catTable - tablica list kategorii					
			locCatTable=catTable;
			//catMgr - zarzadca list kategorii
			locCatMgr=catMgr;
			// dla listy do edycji nie uzywamy zwalniania obiektow
			locCatListEditTable = TCategoryFactory.createNonDisposableAdapter( locCatTable );

			// wybrana str.glowna					
			ICategory category;
			// For an existing item the value list of its category is loaded; for a new one (-1) it
			// stays empty until a category is chosen.
			try {
				if (locCatIndex>=0) {
					category=locCatMgr.readCategoryById(categoryList.get(locCatIndex).getParentCategory().getId());
					//ustawienie wartosci dla wybranej str.gl.
					currCatValues.clear();
					for(int i=0;i<category.getValuesCount();i++)
						currCatValues.add( category.getValue(i) );										
				}
			} catch (CategoryInvalidParameterException e) {
				// On failure currCatValues stays empty and the item still opens.
				locLog.logEvent(Level.INFO, "", e);
			}
		}
		
		//zwraca liste kategorii
		@Override
		public ICategoryTable getCategoryList() {
			// The exclusion is rebuilt on each call so it reflects the current categoryList.
			locCatListEditTable.clearDbIdFilter();
			locCatListEditTable.excludeIds(new TLocDbIdFilter());			
			return locCatListEditTable;
		}
		
		@Override
		public int getCategoryAsListIndex() {
			int catListIndex = 0;
			if(locCatIndex>=0&&locCatIndex<categoryList.size()) {
				try {
					// The index is taken from the filtered list, which leaves out categories
					// already used, including this item's own; on a missing id 0 is returned.
					catListIndex = locCatListEditTable.getIndexById(categoryList.get(locCatIndex).getParentCategory().getId());
				} catch (CategoryPropertyNotFoundException e) {
					locLog.logEvent(Level.INFO, "", e);
				}
			}			
			return catListIndex;
		}

		@Override
		public void setCategoryAsListIndex(int index) {
			ICategory category = null;
			
			// index refers to locCatTable, the unfiltered table, while getCategoryList hands out
			// the filtered adapter.
			try {
				// kategoria spod wskazanego indeksu
				category = locCatMgr.readCategoryById(locCatTable.getIdAt(index));
				if(locCatIndex==-1) {
					// A category with no values adds nothing, so the new item keeps index -1 and
					// cancel will not remove anything.
					if(category.getValuesCount()>0) {
						// numer pozycji ostatniego elementu 
						locCatIndex=categoryList.size();
						//ustawienie 1 pozycji obecnych wartosci dla kategorii
						categoryList.add(locCatIndex, category.getValue(0));
					}
				} else {
					// Switching an existing item to a category without values keeps its old value
					// in the list.
					if(category.getValuesCount()>0)
						//ustawienie 1 pozycji obecnych wartosci dla kategorii
						categoryList.set(locCatIndex, category.getValue(0));
				}
				//ustawienie wartosci dla wybranej str.gl.
				currCatValues.clear();
				for(int i=0;i<category.getValuesCount();i++)					
					currCatValues.add( category.getValue(i) );				
			} catch (CategoryInvalidParameterException e) {
				locLog.logEvent(Level.INFO, "Brak kategorii", e);
			}						
		}

		@Override
		public ICategoryValueTable getCategoryValueList() {
			return TCategoryFactory.createCategoryValueTable( currCatValues );
		}

		@Override
		public ICategoryValue getCategoryValue() {
			if(locCatIndex>=0&&locCatIndex<categoryList.size()) {
				//str.glowna kategorii spod wskazanego indeksu
				return categoryList.get(locCatIndex);
			}
			return null;
		}

		@Override
		public int getCategoryValueAsListIndex() {
			// -1 means no match or no valid item; a compare error for one value is logged and the
			// search goes on.
			int catValListIndex = -1;
			if(locCatIndex>=0&&locCatIndex<categoryList.size()) {
				// str.glowna kategorii spod wskazanego indeksu
				ICategoryValue catValue = categoryList.get(locCatIndex);
				for(int curr = 0; curr < currCatValues.size(); curr++) {
					//wartosc pod biezacym indeksem
					try {
						if (currCatValues.get(curr).getId().compareUdr(catValue.getId())==0) {
							catValListIndex=curr;
							break;
						}
					} catch (UdrException e) {
						locLog.logEvent(Level.INFO, "", e);
					}
				}
			}
			return catValListIndex;
		}


		@Override
		public void setCategoryValueAsListIndex(int index) {
			ICategoryValue catValue=null;
			// For an unplaced item (-1) the choice is ignored; index is passed to the parent
			// category without a range check.
			if(locCatIndex>=0&&locCatIndex<categoryList.size()) {
				// str.glowna kategorii spod wskazanego indeksu
				ICategory parentCategory=categoryList.get(locCatIndex).getParentCategory();
				//wartosc kategorii spod wskazanego indeksu
				catValue=parentCategory.getValue(index);
				categoryList.set(locCatIndex, catValue);
			}
		}

		//potwierdza bieżącą decyzję i kończy edycję
		@Override
		public void accept() {
			//filtr listy asortymentow - categorii
			locProdTable.Filtr(true, "", null, "", IProductTableView.ProductListFilterType.CATEGORY);
			//wywolanie metody zmiany elementu tabeli asortymentow (aktualizacja pozycji w tabeli)
			if(locProdTable.getTableChangeListener()!=null) {
				// The listener is optional, so the view may not be refreshed.
				locProdTable.getTableChangeListener().updateData();
			}
			// The lock is released only after the table has been refiltered with the new list.
			isLocked = false;
		}

		//anuluje edycje - usuwa element z listy filtrow i zdejmuje blokade
		@Override
		public void cancel() {
			// A placed item is removed even if it existed before editing, so cancel on an item
			// opened by getFilterItem deletes that filter; the table is not refiltered here.
			if(locCatIndex!=-1) {
				categoryList.remove(locCatIndex);
				locCatIndex=-1;
			}
			isLocked = false;
		}
	}

}
