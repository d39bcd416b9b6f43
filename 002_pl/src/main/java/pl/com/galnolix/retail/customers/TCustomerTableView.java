/*
 * Keeps a filtered, sorted view over a customer buffer in two index lists: one entry per live
 * customer row and one entry per customer card, where a customer with no cards still gets a single
 * entry. Column filters and an id exclusion list narrow both lists together through Filtr, which
 * then re-sorts them and passes them through the customer-type filter into the two FilteredByType
 * lists that every getter, count and search reads. The sort column decides which family is
 * exposed: when it is the card column each row is a card, otherwise each row is a customer. Buffer
 * change notifications rebuild the view under the view's own lock and then ask the grid listener
 * to refresh on the AWT event thread.
 */
package pl.com.galnolix.retail.customers;

import java.awt.EventQueue;
import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pl.com.galnolix.retail.databuffer.IDbIdDataFilter;
import pl.com.galnolix.retail.databuffer.ITableColumnFilter;
import pl.com.galnolix.retail.databuffer.ITableDataChangeListener;
import pl.com.galnolix.retail.databuffer.TDataBufferFactory;
import pl.com.galnolix.retail.databuffer.TIndexRec2;
import pl.com.galnolix.retail.databuffer.TNewColumnFiltrTab;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Widok tabeli kontrahentów oraz ich kart z filtrowaniem i sortowaniem po kolumnach
 */
class TCustomerTableView implements ICustomerTableView {
        /**
         * Collator for the default locale at IDENTICAL strength, used only by searchInColumn's
         * binary search; it is created at the very end of the constructor.
         */
        private Collator plCollator = null;
        /**
         * One record per non-deleted, non-excluded customer that passed the column filters, always
         * with sub number 0; the row number indexes the buffer.
         */
        private ArrayList<TIndexRec2> ViewTab = new ArrayList<TIndexRec2>();
        /**
         * One record per card (row, card index) of each visible customer; a customer without cards
         * contributes a single (row, 0) record, so it still appears when rows are cards.
         */
        private ArrayList<TIndexRec2> ViewCardTab = new ArrayList<TIndexRec2>();
        /**
         * Subset of ViewTab, in the same order, holding only rows that match at least one enabled
         * type flag; the getters read this list when rows are customers.
         */
        private ArrayList<TIndexRec2> ViewTabFilteredByType = new ArrayList<TIndexRec2>();
        /**
         * Subset of ViewCardTab, in the same order, holding card records whose owner matches an
         * enabled type flag; the getters read this list when rows are cards.
         */
        private ArrayList<TIndexRec2> ViewCardTabFilteredByType = new ArrayList<TIndexRec2>();
        /**
         * Direction last applied by sortByColumn; Filtr reuses it when it re-sorts after
         * filtering.
         */
        private boolean locAscending = true;

        /**
         * Column last sorted by; it is compared case-insensitively with CUSTOMERCARD_COL
         * throughout to choose between the customer lists and the card lists, and starts as Name.
         */
        private String locSortColumn = "";
        /**
         * Stored column filter conditions; a rebuild reapplies every value of every column, one
         * after another.
         */
        private TNewColumnFiltrTab ColumnFiltrTab = new TNewColumnFiltrTab();
        
	 /**
	  * Column name that switches sorting, filtering, reading and searching into card mode.
	  */
	 private String CUSTOMERCARD_COL = "CustomerCode";
        /**
         * Backing buffer; every row number held in the four lists is an index into it.
         */
        private ICustomerBuffer locCustomerTab = null;
        /**
         * Containers whose ids are dropped when the lists are rebuilt; a customer is excluded as
         * soon as any container holds its id.
         */
        private ArrayList<IDbIdDataFilter.IDbIdFilterContainer> locDbIdFilterTab = new ArrayList<IDbIdDataFilter.IDbIdFilterContainer>();
        /**
         * Grid listener told about refreshes, sort changes and filter changes; null means nobody
         * is told.
         */
        private ITableDataChangeListener locListener = null;
	
	/**
	 * Flags read by filtrByCustomerType; a row is kept when any enabled flag matches its type, so
	 * by default only retail customers are shown, and with every flag off both filtered lists end
	 * up empty.
	 */
	private boolean isRetailCustomer = true;
	private boolean isCustomer = false;
	private boolean isManufacturer = false;
	private boolean isSupplier = false;
	private boolean isShop = false;
	private boolean isCentralStore = false;
	
        /**
         * Fills ViewTab with every non-deleted row and ViewCardTab with its cards, sorts customers
         * by Name ascending, builds the type-filtered lists and registers with the buffer. For
         * rows 0..2 where row 0 has no cards, row 1 is deleted and row 2 has two cards, ViewTab
         * gets rows 0 and 2 and ViewCardTab gets (0,0), (2,0), (2,1), left in row order.
         */
        TCustomerTableView(ICustomerBuffer locCustomerTab) {
            this.locCustomerTab = locCustomerTab;
            this.ViewTab.clear();
            final int count = this.locCustomerTab.getCount();
            for(int i = 0; i < count; i++) {
             // Deleted rows are skipped but keep their numbers, so the row numbers held in the
             // lists can have gaps.
             if(this.locCustomerTab.getIsDelete(i) != true) {
                                                this.ViewTab.add(TDataBufferFactory.createIndexRec2(i, 0));
						int cardCount = this.locCustomerTab.getCardCount(i);
						if(cardCount == 0)
							this.ViewCardTab.add(TDataBufferFactory.createIndexRec2(i, 0));
						else
							for(int j = 0; j < cardCount; j++)
								this.ViewCardTab.add(TDataBufferFactory.createIndexRec2(i, j));
              }
            }
            // Sorting before the type filter makes the filtered list come out in Name order as
            // well, since filtrByCustomerType keeps ViewTab's order.
            Collections.sort(this.ViewTab, new TCustomerComparator(true, "Name"));
	    filtrByCustomerType();
            this.locSortColumn = "Name";
            this.locAscending = true;
            // From here the buffer can call notifyChange on this view; dispose removes the
            // registration again.
            this.locCustomerTab.addChangeListener(this);
	    plCollator = Collator.getInstance();
            // IDENTICAL strength distinguishes strings that differ only in accents or case, though
            // searchInColumn lower-cases both sides before building keys.
            plCollator.setStrength(Collator.IDENTICAL);
        }

	/**
	 * Stores the six flags and rebuilds both type-filtered lists from the current full lists; it
	 * neither re-sorts nor notifies the listener, so the caller must refresh the grid itself.
	 */
	@Override
	public synchronized void filtrByCustomerType(boolean isRetailCustomer, boolean isCustomer, boolean isManufacturer, boolean isSupplier, boolean isShop, boolean isCentralStore){
		this.isRetailCustomer = isRetailCustomer;
		this.isCustomer = isCustomer;
		this.isManufacturer = isManufacturer;
		this.isSupplier = isSupplier;
		this.isShop = isShop;
		this.isCentralStore = isCentralStore;
		filtrByCustomerType();
	}

	/**
	 * Recomputes both filtered lists from ViewTab and ViewCardTab, keeping their order, so it has
	 * to run after every change to the full lists. Example: with only isShop and isSupplier on, a
	 * supplier that is not a shop is kept, while a retail customer that is neither is dropped.
	 */
	private void filtrByCustomerType(){
        	this.ViewTabFilteredByType.clear();
		// filtrowanie ViewTab
		for(int i = 0; i < this.ViewTab.size(); i++){
			int rowNum = this.ViewTab.get(i).getRowNo();
			if(
			   (isRetailCustomer && this.locCustomerTab.isRetailCustomer(rowNum)) ||
			   (isCustomer && this.locCustomerTab.isCustomer(rowNum)) ||
			   (isManufacturer && this.locCustomerTab.isManufacturer(rowNum)) ||
			   (isSupplier && this.locCustomerTab.isSupplier(rowNum)) ||
		       	   (isShop && this.locCustomerTab.isShop(rowNum)) ||
			   (isCentralStore && this.locCustomerTab.isCentralStore(rowNum))
			){
				this.ViewTabFilteredByType.add(this.ViewTab.get(i));
			}
		}
		// filtrowanie ViewCardTab
		this.ViewCardTabFilteredByType.clear();
		// Card records are judged by their owning customer row, so all cards of a kept customer
		// stay together and all cards of a dropped one go.
		for(int i = 0; i < this.ViewCardTab.size(); i++){
			int rowNum = this.ViewCardTab.get(i).getRowNo();
			if(
			   (isRetailCustomer && this.locCustomerTab.isRetailCustomer(rowNum)) ||
			   (isCustomer && this.locCustomerTab.isCustomer(rowNum)) ||
			   (isManufacturer && this.locCustomerTab.isManufacturer(rowNum)) ||
			   (isSupplier && this.locCustomerTab.isSupplier(rowNum)) ||
		       	   (isShop && this.locCustomerTab.isShop(rowNum)) ||
			   (isCentralStore && this.locCustomerTab.isCentralStore(rowNum))
			){
				this.ViewCardTabFilteredByType.add(this.ViewCardTab.get(i));
			}
		}
	}

        /**
         * Moves the current lists into the caller's two scratch lists as new records and empties
         * ViewTab and ViewCardTab, so a filter pass can refill them with matching entries only.
         * The scratch lists are cleared first, which lets Filtr reuse the same two lists for every
         * condition.
         */
        private void copyViewTabAndViewCardTab(ArrayList<TIndexRec2> locTab1, ArrayList<TIndexRec2> locTab2) {
            locTab1.clear();
            locTab2.clear();
            for(int i = 0; i < this.ViewTab.size(); i++)
              locTab1.add(TDataBufferFactory.createIndexRec2(this.ViewTab.get(i).getRowNo(), this.ViewTab.get(i).getRowSubNo()));

	   for(int i = 0; i < this.ViewCardTab.size(); i++)
                    locTab2.add(TDataBufferFactory.createIndexRec2(this.ViewCardTab.get(i).getRowNo(), this.ViewCardTab.get(i).getRowSubNo()));

            this.ViewTab.clear();
            this.ViewCardTab.clear();
        }


        /**
         * Dodaje index danego klienta do tablicy ViewTab, jeśli klient występuje w locCardTab
         * i nie ma go jeszcze w ViewTab
         * @param locCardTab - tablica indeksów posortowana po numerze wiersza
         * @param index - index klienta
         */
        private void updateViewTab(ArrayList<TIndexRec2> locCardTab, int index) {
          // locCardTab must be sorted by row number with TViewCardTabComparator for this search; a
          // negative result means the customer was not in the previous view and is not brought
          // back.
          int search = Collections.binarySearch(locCardTab, TDataBufferFactory.createIndexRec2(index, 0), new TViewCardTabComparator());
          if(search >= 0) {
            boolean ok = true;
            // Linear scan prevents duplicates, since every matching card of one customer calls
            // this method for the same index.
            for(int i = 0; i < this.ViewTab.size(); i++)
              if(this.ViewTab.get(i).getRowNo() == index) {
                ok = false;
                break;
              }
            if(ok == true) this.ViewTab.add(TDataBufferFactory.createIndexRec2(index, 0));
          }
        }

        /**
         * Dodaje do ViewCardTab wszystkie wpisy kart danego kontrahenta z locCardTab,
         * cofając się od pozycji znalezionej wyszukiwaniem binarnym do pierwszego wpisu
         * @param index - index kontrahenta
         * @param locCardTab - tablica indeksów posortowana po numerze wiersza
         */
        private void updateViewKodTab(int index, ArrayList<TIndexRec2> locCardTab) {
          // The comparator looks only at row numbers, so when a customer has several cards the
          // search can land on any one of them.
          int search = Collections.binarySearch(locCardTab, TDataBufferFactory.createIndexRec2(index, 0), new TViewCardTabComparator());
          if(search >= 0) {
            // Walks back to the first card of this customer. Example: records
            // (3,0),(5,0),(5,1),(5,2),(7,0) and index 5; a hit at position 2 moves back to 1,
            // positions 1 to 3 are copied and the row 7 record at position 4 ends the loop.
            while(search > 0 && locCardTab.get(search - 1).getRowNo() == index)
              search--;
            for(int k = search; k < locCardTab.size(); k++) {
              if(index == locCardTab.get(k).getRowNo())
                this.ViewCardTab.add(TDataBufferFactory.createIndexRec2(locCardTab.get(k).getRowNo(), locCardTab.get(k).getRowSubNo()));
              else
                break;
            }
          }
        }

        /**
         * @param rebuild
         * @param col
         * @param FilterCond
         * @param value
         */
        @Override
        public synchronized void Filtr(boolean rebuild, String col, ITableColumnFilter.ColumnFilterConditionType FilterCond, String value) {
          // With rebuild false, applies one condition (col, FilterCond, value) to the current
          // lists. With rebuild true those three arguments are not read: the lists are rebuilt
          // from the buffer and every stored condition is reapplied, which is why callers pass
          // null as the condition. Each condition narrows what the previous ones left, so
          // conditions combine like AND, even several on one column. Afterwards the exposed list
          // is re-sorted and the type filter rerun.
          ArrayList<TIndexRec2> locTab1 = new ArrayList<TIndexRec2>();
          ArrayList<TIndexRec2> locTab2 = new ArrayList<TIndexRec2>();
          // One pass for a single condition; for a rebuild, one outer pass per stored column, and
          // none at all when nothing is stored, which leaves just the rebuilt, re-sorted,
          // type-filtered lists.
          int filtr_cnt = 1;
          if(rebuild == true)
            filtr_cnt = this.ColumnFiltrTab.getCount();

          if(rebuild == true) {
            this.ViewTab.clear();
            this.ViewCardTab.clear();
            for(int index = 0; index < this.locCustomerTab.getCount(); index++) {
              // Deleted rows never enter the view, whatever the filters.
              if(this.locCustomerTab.getIsDelete(index) == true) continue;
              boolean ok = true;
              // An excluded id removes both the customer record and all of its card records.
              for(int k = 0; k < this.locDbIdFilterTab.size(); k++) {
                if(this.locDbIdFilterTab.get(k).containsId(this.locCustomerTab.getId(index))) {
                  ok = false;
                  break;
                }
              }

              if(ok == true) this.ViewTab.add(TDataBufferFactory.createIndexRec2(index, 0));

              // Cards are added only for customers that passed the id check; a customer with zero
              // cards still gets one (row, 0) record.
              int CardCount = this.locCustomerTab.getCardCount(index);
              if(CardCount == 0 && ok == true) {
                this.ViewCardTab.add(TDataBufferFactory.createIndexRec2(index, 0));
              }
              else if(ok == true) {
                for(int k = 0; k < CardCount; k++) {
                  this.ViewCardTab.add(TDataBufferFactory.createIndexRec2(index, k));
                }
              }
            }
          }

          for(int m = 0; m < filtr_cnt; m++) {
            // Number of values stored for this column; each value is applied as a separate
            // condition.
            int value_cnt = 1;
            if(rebuild == true)
              value_cnt = this.ColumnFiltrTab.getColumnFiltrByIndex(m).getCount();
            for(int k = 0; k < value_cnt; k++) {
              String col_f;
              ITableColumnFilter.ColumnFilterConditionType cond;
              String value_f;
              if(rebuild == false) {
                col_f = col;
                cond = FilterCond;
                value_f = value;
              }
              else {
                col_f = this.ColumnFiltrTab.getColumnFiltrByIndex(m).getColumn();
                value_f = this.ColumnFiltrTab.getColumnFiltrByIndex(m).getFiltrRecByIndex(k).getValue();
                cond = this.ColumnFiltrTab.getColumnFiltrByIndex(m).getFiltrRecByIndex(k).getType();
              }
              // Snapshot and clear before every condition, so each one filters only what the
              // earlier ones kept.
              this.copyViewTabAndViewCardTab(locTab1, locTab2);

              /* Column is anything differ from CardCode */
              if(this.locSortColumn.equalsIgnoreCase(this.CUSTOMERCARD_COL) == false) {
                //-----------------------------------------------------------
                //----------Filtering on ViewTab && sortBy ViewCardTab copy
                //-----------------------------------------------------------
                Collections.sort(locTab2, new TViewCardTabComparator());
                // Customer mode: each kept customer is re-added to ViewTab in snapshot order and
                // its cards are pulled back from the row-sorted card snapshot with
                // updateViewKodTab, so ViewCardTab ends up grouped by customer. The tested text
                // comes from GetColumnStringByCol for col_f, read straight from the buffer row.
                switch(cond) {
                  case EQ: {
                    for(int i = 0; i < locTab1.size(); i++) {
                      // EQ and NOTEQ ignore case. GT, GTE, LT and LTE compare lexicographically,
                      // ignoring case, not numerically: "9" > "10".
                      if(this.GetColumnStringByCol(col_f, locTab1.get(i).getRowNo()).equalsIgnoreCase(value_f)) {
                        this.ViewTab.add(TDataBufferFactory.createIndexRec2(locTab1.get(i).getRowNo(), 0));
                        this.updateViewKodTab(locTab1.get(i).getRowNo(), locTab2);
                      }
                    }
                  }break;
                  case NOTEQ: {
                    for(int i = 0; i < locTab1.size(); i++) {
                      if(this.GetColumnStringByCol(col_f, locTab1.get(i).getRowNo()).equalsIgnoreCase(value_f) != true) {
                        this.ViewTab.add(TDataBufferFactory.createIndexRec2(locTab1.get(i).getRowNo(), 0));
                        this.updateViewKodTab(locTab1.get(i).getRowNo(), locTab2);
                      }
                    }
                  }break;
                  case GT: {
                    for(int i = 0; i < locTab1.size(); i++) {
                      if(this.GetColumnStringByCol(col_f, locTab1.get(i).getRowNo()).compareToIgnoreCase(value_f) > 0) {
                        this.ViewTab.add(TDataBufferFactory.createIndexRec2(locTab1.get(i).getRowNo(), 0));
                        this.updateViewKodTab(locTab1.get(i).getRowNo(), locTab2);
                      }
                    }
                  }break;
                  case GTE: {
                    for(int i = 0; i < locTab1.size(); i++) {
                      if(this.GetColumnStringByCol(col_f, locTab1.get(i).getRowNo()).compareToIgnoreCase(value_f) >= 0) {
                        this.ViewTab.add(TDataBufferFactory.createIndexRec2(locTab1.get(i).getRowNo(), 0));
                        this.updateViewKodTab(locTab1.get(i).getRowNo(), locTab2);
                      }
                    }
                  }break;
                  case LT: {
                    for(int i = 0; i < locTab1.size(); i++) {
                      if(this.GetColumnStringByCol(col_f, locTab1.get(i).getRowNo()).compareToIgnoreCase(value_f) < 0) {
                        this.ViewTab.add(TDataBufferFactory.createIndexRec2(locTab1.get(i).getRowNo(), 0));
                        this.updateViewKodTab(locTab1.get(i).getRowNo(), locTab2);
                      }
                    }
                  }break;
                  case LTE: {
                    for(int i = 0; i < locTab1.size(); i++) {
                      if(this.GetColumnStringByCol(col_f, locTab1.get(i).getRowNo()).compareToIgnoreCase(value_f) <= 0) {
                        this.ViewTab.add(TDataBufferFactory.createIndexRec2(locTab1.get(i).getRowNo(), 0));
                        this.updateViewKodTab(locTab1.get(i).getRowNo(), locTab2);
                      }
                    }
                  }break;
                  // Both sides are upper-cased, so the test ignores case; an empty value matches
                  // every row, because any string contains the empty string.
                  case CONTAINS: {
                    for(int i = 0; i < locTab1.size(); i++) {
                      if(this.GetColumnStringByCol(col_f, locTab1.get(i).getRowNo()).toUpperCase().contains(value_f.toUpperCase()) == true) {
                        this.ViewTab.add(TDataBufferFactory.createIndexRec2(locTab1.get(i).getRowNo(), 0));
                        this.updateViewKodTab(locTab1.get(i).getRowNo(), locTab2);
                      }
                    }
                  }break;
                  // Any other condition type keeps nothing: both lists stay as the snapshot left
                  // them, empty.
                  default: break;
                }
              }
              /* Column is CardCode */
              else {
                //-----------------------------------------------------------
                //----------Filtering on ViewCardTab && sortBy ViewTab copy
                //-----------------------------------------------------------
                Collections.sort(locTab1, new TViewCardTabComparator());
                // Card mode: each card record is tested on its own card code, whichever column
                // col_f names, kept in ViewCardTab when it matches, and its owner is re-added to
                // ViewTab through updateViewTab, which needs the customer snapshot sorted by row.
                switch(cond) {
                  case EQ: {
                    for(int i = 0; i < locTab2.size(); i++) {
                      // A card whose code cannot be read raises ECustomerException and is skipped,
                      // neither kept nor linked to its customer.
                      try {
                        if(this.locCustomerTab.getCustomerCard(locTab2.get(i).getRowNo(), locTab2.get(i).getRowSubNo()).equalsIgnoreCase(value_f)) {
                          this.ViewCardTab.add(TDataBufferFactory.createIndexRec2(locTab2.get(i).getRowNo(), locTab2.get(i).getRowSubNo()));
                          this.updateViewTab(locTab1, locTab2.get(i).getRowNo());
                        }
                      }catch(ECustomerException e) {}
                    }
                  }break;
                  case NOTEQ: {
                    for(int i = 0; i < locTab2.size(); i++) {
                      try {
                        if(this.locCustomerTab.getCustomerCard(locTab2.get(i).getRowNo(), locTab2.get(i).getRowSubNo()).equalsIgnoreCase(value_f) != true) {
                          this.ViewCardTab.add(TDataBufferFactory.createIndexRec2(locTab2.get(i).getRowNo(), locTab2.get(i).getRowSubNo()));
                          this.updateViewTab(locTab1, locTab2.get(i).getRowNo());
                        }
                      }catch(ECustomerException e) {}
                    }
                  }break;
                  case GT: {
                    for(int i = 0; i < locTab2.size(); i++) {
                      try {
                        if(this.locCustomerTab.getCustomerCard(locTab2.get(i).getRowNo(), locTab2.get(i).getRowSubNo()).compareToIgnoreCase(value_f) > 0) {
                          this.ViewCardTab.add(TDataBufferFactory.createIndexRec2(locTab2.get(i).getRowNo(), locTab2.get(i).getRowSubNo()));
                          this.updateViewTab(locTab1, locTab2.get(i).getRowNo());
                        }
                      }catch(ECustomerException e) {}
                    }
                  }break;
                  case GTE: {
                    for(int i = 0; i < locTab2.size(); i++) {
                      try {
                        if(this.locCustomerTab.getCustomerCard(locTab2.get(i).getRowNo(), locTab2.get(i).getRowSubNo()).compareToIgnoreCase(value_f) >= 0) {
                          this.ViewCardTab.add(TDataBufferFactory.createIndexRec2(locTab2.get(i).getRowNo(), locTab2.get(i).getRowSubNo()));
                          this.updateViewTab(locTab1, locTab2.get(i).getRowNo());
                        }
                      }catch(ECustomerException e) {}
                    }
                  }break;
                  case LT: {
                    for(int i = 0; i < locTab2.size(); i++) {
                      try {
                        if(this.locCustomerTab.getCustomerCard(locTab2.get(i).getRowNo(), locTab2.get(i).getRowSubNo()).compareToIgnoreCase(value_f) < 0) {
                          this.ViewCardTab.add(TDataBufferFactory.createIndexRec2(locTab2.get(i).getRowNo(), locTab2.get(i).getRowSubNo()));
                          this.updateViewTab(locTab1, locTab2.get(i).getRowNo());
                        }
                      }catch(ECustomerException e) {}
                    }
                  }break;
                  case LTE: {
                    for(int i = 0; i < locTab2.size(); i++) {
                      try {
                        if(this.locCustomerTab.getCustomerCard(locTab2.get(i).getRowNo(), locTab2.get(i).getRowSubNo()).compareToIgnoreCase(value_f) <= 0) {
                          this.ViewCardTab.add(TDataBufferFactory.createIndexRec2(locTab2.get(i).getRowNo(), locTab2.get(i).getRowSubNo()));
                          this.updateViewTab(locTab1, locTab2.get(i).getRowNo());
                        }
                      }catch(ECustomerException e) {}
                    }
                  }break;
                  // Only the value is upper-cased here; the card code is tested exactly as the
                  // buffer returns it.
                  case CONTAINS: {
                    for(int i = 0; i < locTab2.size(); i++) {
                      try {
                        if(this.locCustomerTab.getCustomerCard(locTab2.get(i).getRowNo(), locTab2.get(i).getRowSubNo()).contains(value_f.toUpperCase()) == true) {
                          this.ViewCardTab.add(TDataBufferFactory.createIndexRec2(locTab2.get(i).getRowNo(), locTab2.get(i).getRowSubNo()));
                          this.updateViewTab(locTab1, locTab2.get(i).getRowNo());
                        }
                      }catch(ECustomerException e) {}
                    }
                  }break;
                  // Any other condition type keeps nothing, as in customer mode.
                  default: break;
                }
              }
            }
          }

          /* Column is anything differ from CardCode */
          if(this.locSortColumn.equalsIgnoreCase(this.CUSTOMERCARD_COL) == false) {
            // Only the list of the current mode is re-sorted; the other keeps the order the filter
            // pass produced.
            Collections.sort(this.ViewTab, new TCustomerComparator(this.locAscending, this.locSortColumn));
          }
          else {
            Collections.sort(this.ViewCardTab, new TCustomerComparator(this.locAscending, this.locSortColumn));
          }
	  // Runs last so the filtered lists reflect the final contents and order of the full lists.
	  filtrByCustomerType();
        }

	
        /**
         * Drops every id exclusion and unregisters from the buffer so notifications stop; the
         * lists and the grid listener are left as they are.
         */
        @Override
        public synchronized void dispose() {
          this.locDbIdFilterTab.clear();
          this.locCustomerTab.removeChangeListener(this);
        }

        /**
         * Number of rows exposed: cards when sorted by the card column, customers otherwise. Every
         * index-based getter below expects an index in this range.
         */
        @Override
        public synchronized int getCount() {
          if(this.locSortColumn.equalsIgnoreCase(this.CUSTOMERCARD_COL) == true)
            return this.ViewCardTabFilteredByType.size();
          else
            return this.ViewTabFilteredByType.size();
        }

        /**
         * Maps a view index to a buffer row through the exposed filtered list, then reads that
         * row. Only the upper bound is checked here; a negative index reaches ArrayList.get, which
         * throws IndexOutOfBoundsException. In card mode several indexes can map to the same
         * customer, one per card.
         */
        @Override
        public synchronized String getCustomerBankAccount(int index) throws CustomerInvalidParameterException {
          if(this.locSortColumn.equalsIgnoreCase(this.CUSTOMERCARD_COL) == true) {
            if(index < this.ViewCardTabFilteredByType.size()) {
              return this.locCustomerTab.getCustomerBankAccount(this.ViewCardTabFilteredByType.get(index).getRowNo());
            }
            else {
              throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
          }
          else {
            if(index < this.ViewTabFilteredByType.size()) {
              return this.locCustomerTab.getCustomerBankAccount(this.ViewTabFilteredByType.get(index).getRowNo());
            }
            else {
              throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
          }
        }

        /**
         * Same index-to-row mapping as getCustomerBankAccount, returning the bank name of the
         * customer behind the row.
         */
        @Override
        public synchronized String getCustomerBankName(int index) throws CustomerInvalidParameterException {
          if(this.locSortColumn.equalsIgnoreCase(this.CUSTOMERCARD_COL) == true) {
            if(index < this.ViewCardTabFilteredByType.size()) {
              return this.locCustomerTab.getCustomerBankName(this.ViewCardTabFilteredByType.get(index).getRowNo());
            }
            else {
              throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
          }
          else {
            if(index < this.ViewTabFilteredByType.size()) {
              return this.locCustomerTab.getCustomerBankName(this.ViewTabFilteredByType.get(index).getRowNo());
            }
            else {
              throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
          }
        }

        /**
         * Same mapping, returning the city; in card mode every card row of a customer shows the
         * same city.
         */
        @Override
        public synchronized String getCustomerCity(int index) throws CustomerInvalidParameterException {
          if(this.locSortColumn.equalsIgnoreCase(this.CUSTOMERCARD_COL) == true) {
            if(index < this.ViewCardTabFilteredByType.size()) {
              return this.locCustomerTab.getCustomerCity(this.ViewCardTabFilteredByType.get(index).getRowNo());
            }
            else {
              throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
          }
          else {
            if(index < this.ViewTabFilteredByType.size()) {
              return this.locCustomerTab.getCustomerCity(this.ViewTabFilteredByType.get(index).getRowNo());
            }
            else {
              throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
          }
        }

        /**
         * The buffer's identifier passes through duplicateUdr before it is returned; getIndexById
         * relies on this method for its comparisons.
         */
        @Override
        public synchronized UdrIdentifier getCustomerId(int index) throws CustomerInvalidParameterException {
          if(this.locSortColumn.equalsIgnoreCase(this.CUSTOMERCARD_COL) == true) {
            if(index < this.ViewCardTabFilteredByType.size()) {
              return this.locCustomerTab.getId(this.ViewCardTabFilteredByType.get(index).getRowNo()).duplicateUdr();
            }
            else {
              throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
          }
          else {
            if(index < this.ViewTabFilteredByType.size()) {
              return this.locCustomerTab.getId(this.ViewTabFilteredByType.get(index).getRowNo()).duplicateUdr();
            }
            else {
              throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
          }
        }

        /**
         * Returns the customer's total card count from the buffer, not how many of its cards
         * passed the filters.
         */
        @Override
        public synchronized int getCustomerCardCount(int index) throws CustomerInvalidParameterException {
          if(this.locSortColumn.equalsIgnoreCase(this.CUSTOMERCARD_COL) == true) {
            if(index < this.ViewCardTabFilteredByType.size()) {
              return this.locCustomerTab.getCardCount(this.ViewCardTabFilteredByType.get(index).getRowNo());
            }
            else {
              throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
          }
          else {
            if(index < this.ViewTabFilteredByType.size()) {
              return this.locCustomerTab.getCardCount(this.ViewTabFilteredByType.get(index).getRowNo());
            }
            else {
              throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
          }
        }

        /**
         * Same mapping, returning the NIP as the buffer formats it.
         */
        @Override
        public synchronized String getCustomerNIP(int index) throws CustomerInvalidParameterException {
          if(this.locSortColumn.equalsIgnoreCase(this.CUSTOMERCARD_COL) == true) {
            if(index < this.ViewCardTabFilteredByType.size()) {
              return this.locCustomerTab.getCustomerNIP(this.ViewCardTabFilteredByType.get(index).getRowNo());
            }
            else {
              throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
          }
          else {
            if(index < this.ViewTabFilteredByType.size()) {
              return this.locCustomerTab.getCustomerNIP(this.ViewTabFilteredByType.get(index).getRowNo());
            }
            else {
              throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
          }
        }
        
        /**
         * Reads the buffer's getCustomerNIPWithoudDash for the mapped row; the NIP_HIDDEN column
         * sorts and searches on this same value.
         */
        @Override
        public synchronized String getCustomerNIPWithoutDash(int index) throws CustomerInvalidParameterException {
          if(this.locSortColumn.equalsIgnoreCase(this.CUSTOMERCARD_COL) == true) {
            if(index < this.ViewCardTabFilteredByType.size()) {
              return this.locCustomerTab.getCustomerNIPWithoudDash(this.ViewCardTabFilteredByType.get(index).getRowNo());
            }
            else {
              throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
          }
          else {
            if(index < this.ViewTabFilteredByType.size()) {
              return this.locCustomerTab.getCustomerNIPWithoudDash(this.ViewTabFilteredByType.get(index).getRowNo());
            }
            else {
              throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
          }
        }

        /**
         * Same mapping, returning the customer name, the column the view sorts by after
         * construction.
         */
        @Override
        public synchronized String getCustomerName(int index) throws CustomerInvalidParameterException {
          if(this.locSortColumn.equalsIgnoreCase(this.CUSTOMERCARD_COL) == true) {
            if(index < this.ViewCardTabFilteredByType.size()) {
              return this.locCustomerTab.getCustomerName(this.ViewCardTabFilteredByType.get(index).getRowNo());
            }
            else {
              throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
          }
          else {
            if(index < this.ViewTabFilteredByType.size()) {
              return this.locCustomerTab.getCustomerName(this.ViewTabFilteredByType.get(index).getRowNo());
            }
            else {
              throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
          }
        }

        /**
         * Same mapping, returning the phone number.
         */
        @Override
        public synchronized String getCustomerPhone(int index) throws CustomerInvalidParameterException {
          if(this.locSortColumn.equalsIgnoreCase(this.CUSTOMERCARD_COL) == true) {
            if(index < this.ViewCardTabFilteredByType.size()) {
              return this.locCustomerTab.getCustomerPhone(this.ViewCardTabFilteredByType.get(index).getRowNo());
            }
            else {
              throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
          }
          else {
            if(index < this.ViewTabFilteredByType.size()) {
              return this.locCustomerTab.getCustomerPhone(this.ViewTabFilteredByType.get(index).getRowNo());
            }
            else {
              throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
          }
        }

        /**
         * In card mode returns the code of the exact card behind the index; in customer mode
         * always card 0 of the customer. A failed card lookup yields an empty string instead of an
         * exception; only an index past the end throws.
         */
        @Override
        public synchronized String getCustomerCode(int index) throws CustomerInvalidParameterException {
          if(this.locSortColumn.equalsIgnoreCase(this.CUSTOMERCARD_COL) == true) {
            if(index < this.ViewCardTabFilteredByType.size()) {
              try {
                return this.locCustomerTab.getCustomerCard(this.ViewCardTabFilteredByType.get(index).getRowNo(), this.ViewCardTabFilteredByType.get(index).getRowSubNo());
              } catch (ECustomerException ex) {
                return "";
              }
            }
            else {
              throw new CustomerInvalidParameterException("Brak kodu karty w buforze pod numerem: " + index);
            }
          }
          else {
            if(index < this.ViewTabFilteredByType.size()) {
              try {
                return this.locCustomerTab.getCustomerCard(this.ViewTabFilteredByType.get(index).getRowNo(), 0);
              } catch (ECustomerException ex) {
                return "";
              }
            }
            else {
              throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
          }
        }

        /**
         * Selects the card the same way as getCustomerCode, but a failed lookup returns null, so
         * callers must be ready for null.
         */
        @Override
        public synchronized UdrIdentifier getCustomerCardId(int index) throws CustomerInvalidParameterException {
          if(this.locSortColumn.equalsIgnoreCase(this.CUSTOMERCARD_COL) == true) {
            if(index < this.ViewCardTabFilteredByType.size()) {
              try {
                return this.locCustomerTab.getCustomerCardId(this.ViewCardTabFilteredByType.get(index).getRowNo(), this.ViewCardTabFilteredByType.get(index).getRowSubNo());
              } catch (ECustomerException ex) {
                return null;
              }
            }
            else {
              throw new CustomerInvalidParameterException("Brak kodu karty w buforze pod numerem: " + index);
            }
          }
          else {
            if(index < this.ViewTabFilteredByType.size()) {
              try {
                return this.locCustomerTab.getCustomerCardId(this.ViewTabFilteredByType.get(index).getRowNo(), 0);
              } catch (ECustomerException ex) {
                return null;
              }
            }
            else {
              throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
          }
        }

        /**
         * Same mapping, returning the street.
         */
        @Override
        public synchronized String getCustomerStreet(int index) throws CustomerInvalidParameterException {
          if(this.locSortColumn.equalsIgnoreCase(this.CUSTOMERCARD_COL) == true) {
            if(index < this.ViewCardTabFilteredByType.size()) {
              return this.locCustomerTab.getCustomerStreet(this.ViewCardTabFilteredByType.get(index).getRowNo());
            }
            else {
              throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
          }
          else {
            if(index < this.ViewTabFilteredByType.size()) {
              return this.locCustomerTab.getCustomerStreet(this.ViewTabFilteredByType.get(index).getRowNo());
            }
            else {
              throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
          }
        }

        /**
         * Same mapping, returning the postal code.
         */
        @Override
        public synchronized String getCustomerZipCode(int index) throws CustomerInvalidParameterException {
          if(this.locSortColumn.equalsIgnoreCase(this.CUSTOMERCARD_COL) == true) {
            if(index < this.ViewCardTabFilteredByType.size()) {
              return this.locCustomerTab.getCustomerZipCode(this.ViewCardTabFilteredByType.get(index).getRowNo());
            }
            else {
              throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
          }
          else {
            if(index < this.ViewTabFilteredByType.size()) {
              return this.locCustomerTab.getCustomerZipCode(this.ViewTabFilteredByType.get(index).getRowNo());
            }
            else {
              throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
          }
        }

        /**
         * Linear search over the exposed rows returning the first match; in card mode that is the
         * first card row of the customer in the current order. Both failure paths throw: an
         * UdrException from compareUdr is wrapped, and an id missing from the view raises the
         * not-found exception. The calls to getCount and getCustomerId re-enter this object's
         * lock, which Java monitors allow.
         */
        @Override
        public synchronized int getIndexById(UdrIdentifier id) throws CustomerInvalidParameterException {
          for(int idx = 0; idx < this.getCount(); idx++) {
            try {
              if(this.getCustomerId(idx).compareUdr(id) == 0) {
                return idx;
              }
            } catch (UdrException ex) {
              throw new CustomerInvalidParameterException("Błąd podczas szukania identyfikatora", ex);
            }
          }
          throw new CustomerInvalidParameterException("Identyfikator nie został znaleziony");
        }
        
        @Override
        public ITableDataChangeListener getTableChangeListener() {
          return this.locListener;
        }

        /**
         * Every row is reported as writable, whatever the index.
         */
        @Override
        public boolean isObjectReadOnly(int index) {
          return false;
        }
        
        /**
         * Clearing the listener does not cancel a refresh already queued on the event thread, but
         * that task checks for null again before calling it.
         */
        @Override
        public void removeTableDataChangeListener() {
          this.locListener = null;
        }

        @Override
        public void setTableDataChangeListener(ITableDataChangeListener listener) {
          this.locListener = listener;
        }

        /**
         * Rebuild mode ignores the column, condition and value arguments, so Name, null and the
         * empty string only fill the signature; the stored column filters are reapplied to the
         * whole buffer.
         */
        @Override
        public synchronized void clearDbIdFilter() {
          this.locDbIdFilterTab.clear();
          this.Filtr(true, "Name", null, "");
        }

        /**
         * Containers accumulate until clearDbIdFilter or dispose; each call triggers a full
         * rebuild so the newly excluded ids disappear at once.
         */
        @Override
        public synchronized void excludeIds(IDbIdDataFilter.IDbIdFilterContainer container) {
          this.locDbIdFilterTab.add(container);
          this.Filtr(true, "Name", null, "");
        }

        /* pojedyncza zmiana obsługiwana w bieżącym wątku, wiele zmian w osobnym wątku */
        @Override
        public void notifyChange(long[] updatedNums) {
          // Calling run directly keeps a single change on the caller's thread until the rebuild
          // finishes; a batch runs on a new named thread so the caller returns at once. An empty
          // array also takes the thread path, since its length is not 1.
          if(updatedNums.length == 1)
            new TCustomerNotifyThread(updatedNums).run();
          else
            new Thread(new TCustomerNotifyThread(updatedNums), "Kontrahent - TableModel").start();
        }
        
        /**
         * Runnable that applies a batch of changed buffer row numbers to the view, rebuilds it and
         * schedules a grid refresh.
         */
        private class TCustomerNotifyThread implements Runnable {
          /**
           * Row numbers as the buffer sends them; each is narrowed to int for the buffer calls.
           */
          private long[] updatedNumTab;

          public TCustomerNotifyThread(long[] updatedNums) {
            this.updatedNumTab = updatedNums;
          }

          @Override
          public void run() {
            // The lock is the enclosing view, which its public methods also hold, so runs started
            // by separate notifications do not overlap each other or the grid's reads.
            synchronized(TCustomerTableView.this) {
              // For each changed row: drop its records if the buffer now marks it deleted, or add
              // it if it is live and not yet present.
              for(int k = 0; k < this.updatedNumTab.length; k++) {
                // Set when the row is already in ViewTab; it is not reset before the card pass, so
                // a row found there also counts as present for the cards.
                boolean update = false;
                try {
                  // Pauses one millisecond per row while holding the view's lock; an interrupt is
                  // swallowed and processing continues.
                  Thread.sleep(1);
                } catch (InterruptedException ex) {}

                for(int idx = 0; idx < TCustomerTableView.this.ViewTab.size(); idx++) {
                  // The int row number is widened to long for this comparison.
                  if(TCustomerTableView.this.ViewTab.get(idx).getRowNo() == updatedNumTab[k]) {
                    if(TCustomerTableView.this.locCustomerTab.getIsDelete((int)updatedNumTab[k]) == true) {
                      TCustomerTableView.this.ViewTab.remove(idx);
                    }
                    update = true;
                  }
                }

                // A live row not yet in the view is appended unsorted; the rebuild below puts it
                // in order.
                if(update == false) {
                  if(TCustomerTableView.this.locCustomerTab.getIsDelete((int)updatedNumTab[k]) == false) {
                    TCustomerTableView.this.ViewTab.add(TDataBufferFactory.createIndexRec2((int)updatedNumTab[k], 0));
                  }
                }

                for(int idx = 0; idx < TCustomerTableView.this.ViewCardTab.size(); idx++) {
                  if(TCustomerTableView.this.ViewCardTab.get(idx).getRowNo() == this.updatedNumTab[k]) {
                    if(TCustomerTableView.this.locCustomerTab.getIsDelete((int)this.updatedNumTab[k]) == true) {
                      TCustomerTableView.this.ViewCardTab.remove(idx);
                      // Step back so the record that shifted into this slot is checked as well.
                      idx--;
                    }
                    update = true;
                  }
                }

                if(update == false) {
                  // Unlike the constructor, a customer with zero cards gets no card record here.
                  if(TCustomerTableView.this.locCustomerTab.getIsDelete((int)this.updatedNumTab[k]) == false) {
                    int cardCount = TCustomerTableView.this.locCustomerTab.getCardCount((int)this.updatedNumTab[k]);
                    for(int j = 0; j < cardCount; j++) {
                      TCustomerTableView.this.ViewCardTab.add(TDataBufferFactory.createIndexRec2((int)this.updatedNumTab[k], j));
                    }
                  }
                }
              }
              // Full rebuild from the buffer with all stored filters, the sort and the type
              // filter; the lists' final contents come from this call.
              TCustomerTableView.this.Filtr(true, "Name", null, "");
            }

            // The refresh is posted outside the lock to the AWT event thread; the listener is
            // checked again inside because removeTableDataChangeListener may clear it before the
            // task runs.
            if(TCustomerTableView.this.locListener != null) {
              EventQueue.invokeLater( new Runnable() {
                @Override
                public void run() {
                  if(TCustomerTableView.this.locListener != null) {
                    TCustomerTableView.this.locListener.updateData();
                  }
                }
              });
            }
          }
        }

        
        
        /**
         * Orders index records by one column through the buffer's compare methods. An unrecognised
         * column makes every pair compare equal, and since Collections.sort is stable the list
         * then keeps its order. Only the card column uses the sub numbers, so it compares
         * individual cards.
         */
        private class TCustomerComparator implements Comparator<TIndexRec2> {
          private boolean Ascending = false;
          private String Column = "";
          public TCustomerComparator(boolean asc, String col) {
            this.Ascending = asc;
            this.Column = col;
          }
          @Override
          public int compare(TIndexRec2 o1, TIndexRec2 o2) {
            int Result = 0;
            if(this.Column.equalsIgnoreCase("Name"))
              Result = TCustomerTableView.this.locCustomerTab.compareName(o1.getRowNo(), o2.getRowNo());

            else if(this.Column.equalsIgnoreCase("City"))
              Result = TCustomerTableView.this.locCustomerTab.compareCity(o1.getRowNo(), o2.getRowNo());

            else if(this.Column.equalsIgnoreCase("ZipCode"))
              Result = TCustomerTableView.this.locCustomerTab.compareZipCode(o1.getRowNo(), o2.getRowNo());

            else if(this.Column.equalsIgnoreCase("Street"))
              Result = TCustomerTableView.this.locCustomerTab.compareStreet(o1.getRowNo(), o2.getRowNo());

            else if(this.Column.equalsIgnoreCase("BankName"))
              Result = TCustomerTableView.this.locCustomerTab.compareBankName(o1.getRowNo(), o2.getRowNo());

            else if(this.Column.equalsIgnoreCase("BankAccount"))
              Result = TCustomerTableView.this.locCustomerTab.compareBankAccount(o1.getRowNo(), o2.getRowNo());

            else if(this.Column.equalsIgnoreCase("NIP"))
              Result = TCustomerTableView.this.locCustomerTab.compareNIP(o1.getRowNo(), o2.getRowNo());

            else if(this.Column.equalsIgnoreCase("PhoneNumber"))
              Result = TCustomerTableView.this.locCustomerTab.comparePhoneNumber(o1.getRowNo(), o2.getRowNo());

            else if(this.Column.equalsIgnoreCase("AbbrevName"))
              Result = TCustomerTableView.this.locCustomerTab.compareAbbrevName(o1.getRowNo(), o2.getRowNo());

            else if(this.Column.equalsIgnoreCase("NIP_HIDDEN"))
              Result = TCustomerTableView.this.locCustomerTab.compareNIPWithoutDash(o1.getRowNo(), o2.getRowNo());

            else if(this.Column.equalsIgnoreCase(TCustomerTableView.this.CUSTOMERCARD_COL))
              Result = TCustomerTableView.this.locCustomerTab.compareCustomerCard(o1.getRowNo(), o1.getRowSubNo(), o2.getRowNo(), o2.getRowSubNo());

            // Descending order negates the buffer's result. Example: compareName returning -3
            // becomes 3, so the first record moves after the second.
            if(this.Ascending == false)
              Result *= -1;

            return Result;
          }
        }

        /**
         * Orders records by buffer row number only, so all cards of one customer compare equal; it
         * groups snapshots by row and drives the binary searches in updateViewTab and
         * updateViewKodTab.
         */
        private class TViewCardTabComparator implements Comparator<TIndexRec2> {
          public TViewCardTabComparator() {
          }
          @Override
          public int compare(TIndexRec2 o1, TIndexRec2 o2) {
            if(o1.getRowNo() > o2.getRowNo())
              return 1;
            if(o1.getRowNo() < o2.getRowNo())
              return -1;
            return 0;
          }
        }


        /**
         * Does nothing, not even notify the listener, when no filter is stored; otherwise clears
         * them all, rebuilds and tells the listener.
         */
        @Override
        public synchronized void clearAllColumnFilters() {
          if(this.ColumnFiltrTab.getCount() == 0)
            return;

          this.ColumnFiltrTab.clear();
          this.Filtr(true, "Name", null, "");

          if(this.locListener != null) {
            this.locListener.clearAllFilters();
          }
        }

        /**
         * Reports ColumnFiltrTab.getCount, the same figure a rebuild uses as its number of outer
         * passes.
         */
        @Override
        public int getFiltersCount() {
          return this.ColumnFiltrTab.getCount();
        }

        /**
         * Only when ColumnFiltrTab.removeColumn reports a removal does the view rebuild from the
         * remaining filters and notify the listener for that column.
         */
        @Override
        public synchronized void clearFiltersForColumn(String column) {
          boolean result = this.ColumnFiltrTab.removeColumn(column);
          if(result == false)
            return;

          this.Filtr(true, "Name", null, "");
          if(this.locListener != null)
            this.locListener.clearFilter(column);
        }

        /**
         * Every column name is accepted for filtering, searching and sorting.
         */
        @Override
        public boolean isColumnFilterAllowed(String column) {
          return true;
        }

        @Override
        public boolean isColumnSearchable(String column) {
          return true;
        }

        @Override
        public boolean isColumnSortable(String column) {
          return true;
        }

        /**
         * Returns the view index of the first row whose cell in column equals text (exact) or
         * starts with it (prefix), ignoring case. The binary search needs rows sorted by that
         * column, so it first re-sorts ascending when the column differs from the current sort
         * column, which also changes the grid's sort and notifies the listener. With no match the
         * result is where the search stopped; with an empty view it is 0.
         */
        @Override
        public synchronized int searchInColumn(String column, String text, boolean exact) {
          if(column.equalsIgnoreCase(this.locSortColumn) == false) {
            this.sortByColumn(column, true);
          }

          int ret = -1;
          int i = 0;
          int j = 0;

          // j is the last valid index of the list this column exposes, or -1 when that list is
          // empty.
          if(column.equalsIgnoreCase(this.CUSTOMERCARD_COL) == true)
            j = this.ViewCardTabFilteredByType.size() - 1;
          else
            j = this.ViewTabFilteredByType.size() - 1;

          // Both the search text and each cell are lower-cased before collation, so case is
          // ignored even at IDENTICAL strength.
          CollationKey searchKey = this.plCollator.getCollationKey(text.toLowerCase());
          int m = 0;

          // Binary search over [i, j]; an equal cell stops it early with i on the hit.
          while(i < j) {
            int comp = 0;
            m = (i + j) / 2;

            String cellString = null;
            if(exact == true) {
              cellString = this.getCellAsStringAt(m, column);
              comp = this.plCollator.getCollationKey(cellString.toLowerCase()).compareTo(searchKey);
              
            }
            else {
              String rawCellString = this.getCellAsStringAt(m, column);
              // An empty cell sorts before any text, so the search moves to the right of it.
              if(rawCellString.length() == 0) {
                comp = -1;
              } else {
                // Compares only the cell's first text.length() characters. Example: text kow and
                // cell Kowalski compare kow with kow, a match; cell Ko is compared whole as ko and
                // falls below kow.
                int strLen = rawCellString.length();
                if(strLen > text.length())
                  strLen = text.length();
                comp = this.plCollator.getCollationKey(rawCellString.substring(0, strLen).toLowerCase()).compareTo(searchKey);
                if(comp == 0) {
                  // komórka krótsza niż fraza - traktuj ją jako mniejszą
                  if(strLen < text.length()) {
                    comp = -1;
                  }
                }
              }
            }
            // When i equals m, moving to m+1 ensures progress, and the right-hand branch does the
            // same with m-1. Example: i=0, j=1 gives m=0; a smaller cell sets i to 1 and the loop
            // ends.
            if(comp < 0) {
              if(i == m)
                m++;
              i = m;
            }
            else if(comp > 0) {
              if(j == m)
                m--;
              j = m;
            } else {
              i = m;
              break;
            }
          }

          // Empty list: there is nothing to search.
          if(j < 0)
            return 0;
          // The binary search may land on any of several equal rows, so walk back to the first one
          // that still matches. This walk uses compareToIgnoreCase or startsWith on upper-cased
          // strings, not the collator.
          m = i;
          for(int k = m; k >= 0; k--) {
            if(exact == true) {
              if(this.getCellAsStringAt(k, column).compareToIgnoreCase(text) == 0) {
                m = k;
              }
              else {
                break;
              }
            }
            else {
              if(this.getCellAsStringAt(k, column).toUpperCase().startsWith(text.toUpperCase())) {
                m = k;
              }
              else {
                break;
              }
            }
          }
          // If the row at i does not match, the walk stops at once and i itself is returned.
          ret = m;

          return ret;
        }

        /**
         * Filtering incrementally with rebuild false works because the current lists already
         * satisfy every earlier condition and conditions combine like AND. When ColumnFiltrTab.add
         * reports false the call has no effect at all.
         */
        @Override
        public synchronized void setColumnFilter(String column, ITableColumnFilter.ColumnFilterConditionType type, String value) {
          boolean result = this.ColumnFiltrTab.add(column, type, value);
          if(result == false)
            return;

          this.Filtr(false, column, type, value);
          
          if(this.locListener != null) {
            this.locListener.setFilter(column);
          }
        }

        /**
         * Sorts both the full and the type-filtered list of the family the column selects, so no
         * type refilter is needed; the other family keeps its old order. Moving locSortColumn to
         * or from the card column also switches which rows getCount and the getters expose.
         */
        @Override
        public synchronized void sortByColumn(String column, boolean asc) {
          this.locAscending = asc;
          this.locSortColumn = column;

          if(this.locSortColumn.equalsIgnoreCase(this.CUSTOMERCARD_COL) == true) {
            Collections.sort(this.ViewCardTab, new TCustomerComparator(asc, column));
            Collections.sort(this.ViewCardTabFilteredByType, new TCustomerComparator(asc, column));
          }
          else {
            Collections.sort(this.ViewTab, new TCustomerComparator(asc, column));
            Collections.sort(this.ViewTabFilteredByType, new TCustomerComparator(asc, column));
          }

          // The listener learns the new sort column and direction on the caller's thread.
          if(this.locListener != null) {
            if(this.locAscending == true) {
              this.locListener.setSort(column, ITableDataChangeListener.ColumnSortType.ASC);
            }
            else {
              this.locListener.setSort(column, ITableDataChangeListener.ColumnSortType.DESC);
            }
          }
        }

        /* funkcja , która da stringa z komórki */
        private String getCellAsStringAt(int rowIndex, String column) {
          // rowIndex is a view index into the filtered list chosen by locSortColumn, not by the
          // column argument. An unknown column, a failed card lookup or a
          // CustomerInvalidParameterException all fall through to a question mark; an index out of
          // range is not caught and propagates from ArrayList.get.
          try {
            if(this.locSortColumn.equalsIgnoreCase(this.CUSTOMERCARD_COL) == false) {
              if(column.equalsIgnoreCase("Name"))
                return this.locCustomerTab.getCustomerName(this.ViewTabFilteredByType.get(rowIndex).getRowNo());
              else if(column.equalsIgnoreCase("City"))
                return this.locCustomerTab.getCustomerCity(this.ViewTabFilteredByType.get(rowIndex).getRowNo());
              else if(column.equalsIgnoreCase("ZipCode"))
                return this.locCustomerTab.getCustomerZipCode(this.ViewTabFilteredByType.get(rowIndex).getRowNo());
              else if(column.equalsIgnoreCase("Street"))
                return this.locCustomerTab.getCustomerStreet(this.ViewTabFilteredByType.get(rowIndex).getRowNo());
              else if(column.equalsIgnoreCase("BankName"))
                return this.locCustomerTab.getCustomerBankName(this.ViewTabFilteredByType.get(rowIndex).getRowNo());
              else if(column.equalsIgnoreCase("BankAccount"))
                return this.locCustomerTab.getCustomerBankAccount(this.ViewTabFilteredByType.get(rowIndex).getRowNo());
              else if(column.equalsIgnoreCase("NIP"))
                return this.locCustomerTab.getCustomerNIP(this.ViewTabFilteredByType.get(rowIndex).getRowNo());
              else if(column.equalsIgnoreCase("PhoneNumber"))
                return this.locCustomerTab.getCustomerPhone(this.ViewTabFilteredByType.get(rowIndex).getRowNo());
              else if(column.equalsIgnoreCase("AbbrevName"))
                return this.locCustomerTab.getCustomerAbbrevName(this.ViewTabFilteredByType.get(rowIndex).getRowNo());
              else if(column.equalsIgnoreCase("NIP_HIDDEN"))
                return this.locCustomerTab.getCustomerNIPWithoudDash(this.ViewTabFilteredByType.get(rowIndex).getRowNo());
              else if(column.equalsIgnoreCase(this.CUSTOMERCARD_COL))
                try {
                  // In customer mode the card column shows card 0 of the customer.
                  return this.locCustomerTab.getCustomerCard(this.ViewTabFilteredByType.get(rowIndex).getRowNo(), 0);
                } catch (ECustomerException ex) {
                }
            }
            else {
              if(column.equalsIgnoreCase("Name"))
                return this.locCustomerTab.getCustomerName(this.ViewCardTabFilteredByType.get(rowIndex).getRowNo());
              else if(column.equalsIgnoreCase("City"))
                return this.locCustomerTab.getCustomerCity(this.ViewCardTabFilteredByType.get(rowIndex).getRowNo());
              else if(column.equalsIgnoreCase("ZipCode"))
                return this.locCustomerTab.getCustomerZipCode(this.ViewCardTabFilteredByType.get(rowIndex).getRowNo());
              else if(column.equalsIgnoreCase("Street"))
                return this.locCustomerTab.getCustomerStreet(this.ViewCardTabFilteredByType.get(rowIndex).getRowNo());
              else if(column.equalsIgnoreCase("BankName"))
                return this.locCustomerTab.getCustomerBankName(this.ViewCardTabFilteredByType.get(rowIndex).getRowNo());
              else if(column.equalsIgnoreCase("BankAccount"))
                return this.locCustomerTab.getCustomerBankAccount(this.ViewCardTabFilteredByType.get(rowIndex).getRowNo());
              else if(column.equalsIgnoreCase("NIP"))
                return this.locCustomerTab.getCustomerNIP(this.ViewCardTabFilteredByType.get(rowIndex).getRowNo());
              else if(column.equalsIgnoreCase("NIP_HIDDEN"))
                return this.locCustomerTab.getCustomerNIPWithoudDash(this.ViewTabFilteredByType.get(rowIndex).getRowNo());
              else if(column.equalsIgnoreCase("PhoneNumber"))
                return this.locCustomerTab.getCustomerPhone(this.ViewCardTabFilteredByType.get(rowIndex).getRowNo());
              else if(column.equalsIgnoreCase("AbbrevName"))
                return this.locCustomerTab.getCustomerAbbrevName(this.ViewCardTabFilteredByType.get(rowIndex).getRowNo());
              else if(column.equalsIgnoreCase(this.CUSTOMERCARD_COL)) {
                try {
                  // In card mode the sub number selects the exact card for this row.
                  return this.locCustomerTab.getCustomerCard(this.ViewCardTabFilteredByType.get(rowIndex).getRowNo(), this.ViewCardTabFilteredByType.get(rowIndex).getRowSubNo());
                } catch (ECustomerException ex) {
                }
              }
            }
          } catch (CustomerInvalidParameterException ex) {
          }
          return new String("?");
        }

        /* funkcja, która zwróci stringa identyfikującego wiersz po kolumnie. */
        private String GetColumnStringByCol(String col, int Pos) {
          // Pos is a buffer row, not a view index, so the result does not depend on sorting or
          // type filtering. Unknown columns and failed card lookups give an empty string, and a
          // CustomerInvalidParameterException is printed and also gives an empty string, so an
          // empty filter value equals such cells under EQ.
          try {
            if(col.equalsIgnoreCase("Name"))
              return this.locCustomerTab.getCustomerName(Pos);
            else if(col.equalsIgnoreCase("City"))
              return this.locCustomerTab.getCustomerCity(Pos);
            else if(col.equalsIgnoreCase("ZipCode"))
              return this.locCustomerTab.getCustomerZipCode(Pos);
            else if(col.equalsIgnoreCase("Street"))
              return this.locCustomerTab.getCustomerStreet(Pos);
            else if(col.equalsIgnoreCase("BankName"))
              return this.locCustomerTab.getCustomerBankName(Pos);
            else if(col.equalsIgnoreCase("BankAccount"))
              return this.locCustomerTab.getCustomerBankAccount(Pos);
            else if(col.equalsIgnoreCase("NIP"))
              return this.locCustomerTab.getCustomerNIP(Pos);
            else if(col.equalsIgnoreCase("NIP_HIDDEN"))
              return this.locCustomerTab.getCustomerNIPWithoudDash(Pos);
            else if(col.equalsIgnoreCase("PhoneNumber"))
              return this.locCustomerTab.getCustomerPhone(Pos);
            else if(col.equalsIgnoreCase("AbbrevName"))
              return this.locCustomerTab.getCustomerAbbrevName(Pos);
            else if(col.equalsIgnoreCase(this.CUSTOMERCARD_COL))
              try {
                // The card column reads card 0 of the customer, as getCustomerCode does in
                // customer mode.
                return this.locCustomerTab.getCustomerCard(Pos, 0);
              } catch (ECustomerException ex) {
              }
          } catch (CustomerInvalidParameterException ex) {
            ex.printStackTrace();
          }
          return "";
        }

        /**
         * Returns the column last passed to sortByColumn, or Name from construction; read without
         * taking the lock.
         */
        @Override
        public String getCurrentSortColumn() {
          return this.locSortColumn;
        }

        /**
         * Same mapping as the other per-field getters, returning the abbreviated name of the
         * customer behind the row.
         */
        @Override
        public synchronized String getCustomerAbbrevName(int index) throws CustomerInvalidParameterException {
          if(this.locSortColumn.equalsIgnoreCase(this.CUSTOMERCARD_COL) == true) {
            if(index < this.ViewCardTabFilteredByType.size()) {
              return this.locCustomerTab.getCustomerAbbrevName(this.ViewCardTabFilteredByType.get(index).getRowNo());
            }
            else {
              throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
          }
          else {
            if(index < this.ViewTabFilteredByType.size()) {
              return this.locCustomerTab.getCustomerAbbrevName(this.ViewTabFilteredByType.get(index).getRowNo());
            }
            else {
              throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
          }
        }
      }
