/*
 * Presents the rows of a shared customer buffer as a grid model that is read by position and can
 * be sorted and filtered. It keeps two index lists over the buffer: one entry per customer, and
 * one per customer card. It also keeps a copy of each list narrowed by customer-category flags.
 * The current sort column decides which pair of lists getCount, every positional getter and the
 * search read. Column conditions and excluded-id containers are applied in Filtr. Filtr either
 * narrows the current lists by one new condition, or rebuilds them from the whole buffer and
 * replays every stored condition, then re-sorts and re-applies the category flags. Buffer change
 * notifications end in such a rebuild under the view's lock, and then ask the listener on the AWT
 * event thread to refresh.
 */
package pl.com.galnolix.retail.customers;

import java.awt.EventQueue;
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
 * The instance itself is the monitor for every synchronized method and for the notification
 * runnable, so list rebuilds, sorts and positional reads run one at a time.
 */
class TCustomerTableView implements ICustomerTableView {

    /**
     * One entry per non-deleted, non-excluded customer that passed the column conditions, always
     * with sub number 0. It is kept in the current sort order while the sort column is not the
     * card column.
     */
    private ArrayList<TIndexRec2> ViewTab = new ArrayList<TIndexRec2>();
    /**
     * One entry per card as (row, card index), or a single (row, 0) for a customer with no cards,
     * so every customer can appear in card mode.
     */
    private ArrayList<TIndexRec2> ViewCardTab = new ArrayList<TIndexRec2>();
    /**
     * Subset of ViewTab whose rows match at least one enabled category flag, in ViewTab's order.
     * It is read by the getters whenever the sort column is not the card column.
     */
    private ArrayList<TIndexRec2> ViewTabFilteredByType = new ArrayList<TIndexRec2>();
    /**
     * Subset of ViewCardTab filtered by the same flags. In card mode it supplies every position,
     * so a customer with several cards fills several positions.
     */
    private ArrayList<TIndexRec2> ViewCardTabFilteredByType = new ArrayList<TIndexRec2>();
    /**
     * Direction applied by every re-sort in Filtr and sortByColumn; descending negates each
     * comparator result.
     */
    private boolean locAscending = true;
    /**
     * When this equals CUSTOMERCARD_COL ignoring case, the card lists are active; otherwise the
     * customer lists are. It starts empty and is set to Name by the constructor.
     */
    private String locSortColumn = "";
    /**
     * Column conditions accepted by setColumnFilter. Filtr with renew replays every stored value
     * of every stored column in order, each one narrowing the result further.
     */
    private TNewColumnFiltrTab ColumnFiltrTab = new TNewColumnFiltrTab();
    /**
     * Column name that switches the view into card mode; every comparison against it ignores case.
     */
    private String CUSTOMERCARD_COL = "CustomerCode";
    /**
     * Buffer that holds the data; the index lists here store only buffer row numbers and card
     * indexes into it.
     */
    private ICustomerBuffer locCustomerTab = null;
    /**
     * Excluded-id containers; a customer whose id any of them contains is left out when Filtr
     * rebuilds with renew.
     */
    private ArrayList<IDbIdDataFilter.IDbIdFilterContainer> locDbIdFilterTab = new ArrayList<IDbIdDataFilter.IDbIdFilterContainer>();
    /**
     * Single listener slot told about sort, filter and data changes; while it is null, nobody is
     * told.
     */
    private ITableDataChangeListener locListener = null;
    /**
     * Category flags combined with OR by filtrByCustomerType; by default only retail customers are
     * shown.
     */
    private boolean isRetailCustomer = true;
    private boolean isCustomer = false;
    private boolean isManufacturer = false;
    private boolean isSupplier = false;
    /**
     * Shop and central-store categories, off by default like the other non-retail flags.
     */
    private boolean isShop=false,isCentralStore=false;


    /**
     * Builds both index lists from the non-deleted buffer rows and sorts customers by name. It
     * then applies the default category flags, so at first only retail customers are counted. No
     * column condition or excluded id is applied here.
     */
    TCustomerTableView(ICustomerBuffer customers) {
        locCustomerTab = customers;

        ViewTab.clear();
        int cnt = locCustomerTab.getCount();

        // Row numbers are buffer positions 0 to getCount()-1. A row marked deleted gets no entry
        // in either list.
        for (int i = 0; i < cnt; i++) {
            if (locCustomerTab.getIsDelete(i) == false) {
                ViewTab.add(TDataBufferFactory.createIndexRec2(i, 0));

                int cic = locCustomerTab.getCardCount(i);

                // A customer with no cards still gets one card entry (row, 0) and stays visible in
                // card mode. A customer with three cards gets (row,0), (row,1) and (row,2).
                if (cic == 0) {
                    ViewCardTab.add(TDataBufferFactory.createIndexRec2(i, 0));
                } else {
                    for (int j = 0; j < cic; j++) {
                        ViewCardTab.add(TDataBufferFactory.createIndexRec2(i, j));
                    }
                }
            }
        }

        // Only ViewTab is sorted here. ViewCardTab stays in row order until the grid is sorted by
        // the card column.
        Collections.sort(ViewTab, new TCustomerComparator(true, "Name"));
        // Must come after the sort, because the filtered lists copy ViewTab's order instead of
        // sorting themselves.
        filtrByCustomerType();
  
        // The recorded sort state matches the sort just done, so later re-sorts in Filtr keep name
        // ascending until sortByColumn changes it.
        locSortColumn = "Name";
        locAscending = true;
        // Registration comes last, when both lists are complete, so a notification cannot meet
        // half-built lists. dispose removes it again.
        locCustomerTab.addChangeListener(this);
    }

    /**
     * Wybierz klientów, kontrahentów.
     * Przypisuje wartości do atrybutów. Komentarz w interfejsie {@link ICustomerTableView#filtrByCustomerType(boolean, boolean, boolean, boolean, boolean, boolean) } 
     * @param i_isRetailCustomer
     * @param i_isCustomer
     * @param i_isManufacturer
     * @param i_isSupplier
     * @param i_isShop
     * @param i_isCentralStore
     */
    @Override
	public synchronized void filtrByCustomerType(boolean i_isRetailCustomer, boolean i_isCustomer, boolean i_isManufacturer, boolean i_isSupplier, boolean i_isShop, boolean i_isCentralStore) {
    	// The six flags replace the previous selection entirely. Nothing is re-sorted, because the
    	// filtered lists are rebuilt in the base lists' existing order.
    	isRetailCustomer = i_isRetailCustomer;
        isCustomer = i_isCustomer;
        isManufacturer = i_isManufacturer;
        isSupplier = i_isSupplier;
        isShop = i_isShop;
        isCentralStore = i_isCentralStore;

    	filtrByCustomerType();
    }
    
    /**
     * Filtrow wedlug flag.
     */
    private void filtrByCustomerType() {
    	// Both filtered lists are rebuilt from scratch on every call, so turning a flag back on
    	// restores its rows from ViewTab without touching the column conditions.
    	ViewTabFilteredByType.clear();
    	// zawsze operuj na wartsiwej kategorii
    	for(int i=0;i<ViewTab.size();i++) {
    		int row = ViewTab.get(i).getRowNo();

        	// A row is kept when any enabled flag matches one of its categories. Example: with
        	// only isSupplier set, a row that is both supplier and manufacturer is kept and a pure
        	// manufacturer is dropped. With all six flags false, both filtered lists end empty and
        	// getCount returns 0.
        	if ((isRetailCustomer && locCustomerTab.isRetailCustomer(row)) 
            		|| (isCustomer && locCustomerTab.isCustomer(row)) 
            		|| (isManufacturer && locCustomerTab.isManufacturer(row))
            		|| (isSupplier && locCustomerTab.isSupplier(row))
            		|| (isShop && locCustomerTab.isShop(row))
            		|| (isCentralStore && locCustomerTab.isCentralStore(row))
            				) {
    			
    			// The same record object is added as in ViewTab, so ViewTab's order carries over
    			// unchanged.
    			ViewTabFilteredByType.add(ViewTab.get(i));
    		}
    	}
    	
    	ViewCardTabFilteredByType.clear();
    	// zawsze operuj na wartsiwej kategorii
    	for(int i=0;i<ViewCardTab.size();i++) {
    		int row = ViewCardTab.get(i).getRowNo();
    		
        	// Each card entry is judged by its customer's categories, so all entries of one
        	// customer are kept or dropped together.
        	if ((isRetailCustomer && locCustomerTab.isRetailCustomer(row)) 
            		|| (isCustomer && locCustomerTab.isCustomer(row)) 
            		|| (isManufacturer && locCustomerTab.isManufacturer(row))
            		|| (isSupplier && locCustomerTab.isSupplier(row))
            		|| (isShop && locCustomerTab.isShop(row))
            		|| (isCentralStore && locCustomerTab.isCentralStore(row))
            				) {
    			
    			ViewCardTabFilteredByType.add(ViewCardTab.get(i));
    		}
    	}
    }

    /**
     * Copies the current lists into the caller's holders as new index records, then empties
     * ViewTab and ViewCardTab so the following filter pass can refill them. Because the copy is
     * the already-filtered state, each pass narrows the previous result.
     */
    private void copyViewTabAndViewCardTab(ArrayList<TIndexRec2> tab, ArrayList<TIndexRec2> cardtab) {
        tab.clear();
        cardtab.clear();

        for (int i = 0; i < ViewTab.size(); i++) {
            tab.add(TDataBufferFactory.createIndexRec2(ViewTab.get(i).getRowNo(), ViewTab.get(i).getRowSubNo()));
        }

        for (int i = 0; i < ViewCardTab.size(); i++) {
            cardtab.add(TDataBufferFactory.createIndexRec2(ViewCardTab.get(i).getRowNo(), ViewCardTab.get(i).getRowSubNo()));
        }

        // The filter cases only add entries, so without this clearing every entry would survive
        // any condition.
        ViewTab.clear();
        ViewCardTab.clear();
    }

    /**
     * Adds a customer to ViewTab when one of its cards matched in card mode. The row must be in
     * viewtabm, the customers that survived earlier conditions. viewtabm must already be sorted by
     * row number for the binary search to be valid.
     */
    private void updateViewTab(ArrayList<TIndexRec2> viewtabm, int row) {
        boolean ok = true;
        // Only row numbers are compared, so the probe with sub number 0 finds the row whatever its
        // cards are.
        int i = Collections.binarySearch(viewtabm, TDataBufferFactory.createIndexRec2(row, 0), new TViewCardTabComparator());

        if (i >= 0) {
            // The linear scan prevents duplicates. If cards (5,0) and (5,1) both match, the first
            // call adds row 5 and the second finds it and adds nothing.
            for (int j = 0; j < ViewTab.size(); j++) {
                if (ViewTab.get(j).getRowNo() == row) {
                    ok = false;
                    break;
                }
            }

            if (ok) {
                ViewTab.add(TDataBufferFactory.createIndexRec2(row, 0));
            }
        }
    }

    /**
     * This copies every card entry of the given row from the row-sorted viewcardtabm into
     * ViewCardTab. The binary search may land on any entry of the row, so the position is first
     * moved back to the row's first entry.
     */
    private void updateViewKodTab(int row, ArrayList<TIndexRec2> viewcardtabm) {
        // viewcardtabm must be sorted by row number before this call, which Filtr does once per
        // pass. A row with no entries gives a negative result, and nothing is added.
        int i = Collections.binarySearch(viewcardtabm, TDataBufferFactory.createIndexRec2(row, 0), new TViewCardTabComparator());

        if (i >= 0) {
            // Example: entries (4,0),(7,0),(7,1),(7,2) at positions 0 to 3. A search for row 7 may
            // return 1, 2 or 3, and this loop steps back to 1 so no card of row 7 is skipped.
            while (i > 0 && viewcardtabm.get(i - 1).getRowNo() == row) {
                i--;
            }
            // The forward scan stops at the first entry of another row, relying on one row's
            // entries being adjacent after the row-number sort.
            for (int j = i; j < viewcardtabm.size(); j++) {
                if (row == viewcardtabm.get(j).getRowNo()) {
                    ViewCardTab.add(TDataBufferFactory.createIndexRec2(viewcardtabm.get(j).getRowNo(), viewcardtabm.get(j).getRowSubNo()));
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Filtruje bufor kolejnymi warunkami.
     * @param renew
     * @param col, nazwa kolumny
     * @param cond, warunek filtrowania
     * @param value, wartosc
     */
    @Override
    public synchronized void Filtr(boolean renew, String col, ITableColumnFilter.ColumnFilterConditionType cond, String value) {
        // Holders for the state of the lists before each pass. They are reused across passes
        // because copyViewTabAndViewCardTab clears them first.
        ArrayList<TIndexRec2> viewtabm = new ArrayList<TIndexRec2>();
        ArrayList<TIndexRec2> viewcardtabm = new ArrayList<TIndexRec2>();

        String col_tab = ""; //kolumna
        String value_tab = "";
        ITableColumnFilter.ColumnFilterConditionType t_tab = null; //warunek dla grida
        // Without renew there is exactly one pass, applying the given condition to the current
        // lists. With renew, one pass runs for every stored value of every stored column.
        int no_cond = 1; //wylicznik dla petli
        int no_value = 1; //wylicznik dla petli

        // With renew, the col, cond and value parameters are never read, so callers may pass
        // anything there. With no stored conditions no pass runs, and the rebuilt lists only get
        // id exclusion, sorting and category flags.
        if (renew) {
            no_cond = ColumnFiltrTab.getCount();
        }

        //odtwarzanie warunkow filtrowania
        if (renew) {
            //czyszczenie przed odtworzeniem
            ViewTab.clear();
            ViewCardTab.clear();
            // The rebuild starts from every buffer row, like the constructor: deleted rows are
            // skipped, and a customer without cards still gets one card entry (row, 0).
            for (int i = 0; i < locCustomerTab.getCount(); i++) {
                boolean id_filtr = false;
                if(!locCustomerTab.getIsDelete(i)) {
                    //pomin identyfikatory wykluczone filtrami
                    for (int j = 0; j < locDbIdFilterTab.size(); j++) {
                        // Customers whose id is in any excluded-id container are left out of
                        // ViewTab, and their card entries are left out of ViewCardTab below.
                        if (locDbIdFilterTab.get(j).containsId(locCustomerTab.getId(i))) {
                            id_filtr = true;
                            break;
                        }
                    }

                    //umiescie w tabeli prezentujacej
                    
                    if (!id_filtr) {
                        ViewTab.add(TDataBufferFactory.createIndexRec2(i, 0));
                    }

                    //karty klienta
                    int max_card = locCustomerTab.getCardCount(i);

                    if (max_card == 0 && !id_filtr) {
                        ViewCardTab.add(TDataBufferFactory.createIndexRec2(i, 0));
                    } else if (!id_filtr) {
                        for (int j = 0; j < max_card; j++) {
                            ViewCardTab.add(TDataBufferFactory.createIndexRec2(i, j));
                        }
                    }
                }
            }

        }

        // Stored conditions are applied one after another, each to the survivors of the previous
        // one, so all of them must hold, including several values stored for one column. Example:
        // Name CONTAINS "a" followed by City EQ "X" keeps only rows meeting both.
        for (int k = 0; k < no_cond; k++) {
            if (renew) {
                // A stored column with no values adds no pass.
                no_value = ColumnFiltrTab.getColumnFiltrByIndex(k).getCount();
            }

            for (int l = 0; l < no_value; l++) {
                //odtworz zapamietane dane
                if (renew) {
                    // The column, value and condition are read again for each pass because they
                    // change with every stored value.
                    col_tab = ColumnFiltrTab.getColumnFiltrByIndex(k).getColumn();
                    value_tab = ColumnFiltrTab.getColumnFiltrByIndex(k).getFiltrRecByIndex(l).getValue();
                    t_tab = ColumnFiltrTab.getColumnFiltrByIndex(k).getFiltrRecByIndex(l).getType();
                } else {
                    col_tab = col;
                    value_tab = value;
                    t_tab = cond;
                }

                //inicjalizuj zbiory ktore beda naroste
                copyViewTabAndViewCardTab(viewtabm, viewcardtabm);

                /*jesli nie sortowane po kodzie klienta*/
                if (!locSortColumn.equalsIgnoreCase(CUSTOMERCARD_COL)) {
                    // In customer mode the condition is tested on customer rows, and each matching
                    // customer brings along all its card entries. The card copy is sorted by row
                    // number so updateViewKodTab can binary-search it.
                    Collections.sort(viewcardtabm, new TViewCardTabComparator());

                    // A condition type without a case below adds nothing, leaving both lists empty
                    // after this pass.
                    switch (t_tab) {
                        case EQ:

                            for (int i = 0; i < viewtabm.size(); i++) {
                                // Matching ignores case. For the card column, GetColumnStringByCol
                                // reads card 0. An unknown column reads as an empty string, which
                                // EQ matches only when value is empty too.
                                if (GetColumnStringByCol(col_tab, viewtabm.get(i).getRowNo()).equalsIgnoreCase(value_tab)) {
                                    ViewTab.add(TDataBufferFactory.createIndexRec2(viewtabm.get(i).getRowNo(), 0));
                                    updateViewKodTab(viewtabm.get(i).getRowNo(), viewcardtabm);
                                }
                            }

                            break;

                        case NOTEQ:

                            for (int i = 0; i < viewtabm.size(); i++) {
                                // NOTEQ keeps exactly the rows that EQ would drop in the same
                                // pass.
                                if (!GetColumnStringByCol(col_tab, viewtabm.get(i).getRowNo()).equalsIgnoreCase(value_tab)) {
                                    ViewTab.add(TDataBufferFactory.createIndexRec2(viewtabm.get(i).getRowNo(), 0));
                                    updateViewKodTab(viewtabm.get(i).getRowNo(), viewcardtabm);
                                }
                            }

                            break;

                        case GT:

                            for (int i = 0; i < viewtabm.size(); i++) {
                                // Ordering is by string, not number: with value "5", a cell "10"
                                // compares below it and "7" above it, so only "7" passes GT.
                                if (GetColumnStringByCol(col_tab, viewtabm.get(i).getRowNo()).compareToIgnoreCase(value_tab) > 0) {
                                    ViewTab.add(TDataBufferFactory.createIndexRec2(viewtabm.get(i).getRowNo(), 0));
                                    updateViewKodTab(viewtabm.get(i).getRowNo(), viewcardtabm);
                                }
                            }

                            break;

                        case GTE:

                            for (int i = 0; i < viewtabm.size(); i++) {
                                // GTE differs from GT only by also keeping cells equal to the
                                // value ignoring case.
                                if (GetColumnStringByCol(col_tab, viewtabm.get(i).getRowNo()).compareToIgnoreCase(value_tab) >= 0) {
                                    ViewTab.add(TDataBufferFactory.createIndexRec2(viewtabm.get(i).getRowNo(), 0));
                                    updateViewKodTab(viewtabm.get(i).getRowNo(), viewcardtabm);
                                }
                            }

                            break;

                        case LT:

                            for (int i = 0; i < viewtabm.size(); i++) {
                                // LT and LTE mirror GT and GTE on the same string ordering; an
                                // empty cell is below any non-empty value.
                                if (GetColumnStringByCol(col_tab, viewtabm.get(i).getRowNo()).compareToIgnoreCase(value_tab) < 0) {
                                    ViewTab.add(TDataBufferFactory.createIndexRec2(viewtabm.get(i).getRowNo(), 0));
                                    updateViewKodTab(viewtabm.get(i).getRowNo(), viewcardtabm);
                                }
                            }

                            break;

                        case LTE:

                            for (int i = 0; i < viewtabm.size(); i++) {
                                if (GetColumnStringByCol(col_tab, viewtabm.get(i).getRowNo()).compareToIgnoreCase(value_tab) <= 0) {
                                    ViewTab.add(TDataBufferFactory.createIndexRec2(viewtabm.get(i).getRowNo(), 0));
                                    updateViewKodTab(viewtabm.get(i).getRowNo(), viewcardtabm);
                                }
                            }

                            break;

                        case CONTAINS:

                            for (int i = 0; i < viewtabm.size(); i++) {
                                // Both sides are upper-cased, so "abc" finds "XABCX". An empty
                                // value matches every row, because every string contains the empty
                                // string.
                                if (GetColumnStringByCol(col_tab, viewtabm.get(i).getRowNo()).toUpperCase().contains(value_tab.toUpperCase())) {
                                    ViewTab.add(TDataBufferFactory.createIndexRec2(viewtabm.get(i).getRowNo(), 0));
                                    updateViewKodTab(viewtabm.get(i).getRowNo(), viewcardtabm);
                                }
                            }

                            break;
                    }
                    /*jesli sortowane po kodzie klienta*/
                } else {
                    // In card mode the condition is tested on each card entry, and customers enter
                    // ViewTab only through updateViewTab. The customer copy is sorted by row
                    // number for that method's binary search.
                    Collections.sort(viewtabm, new TViewCardTabComparator());

                    switch (t_tab) {
                        case EQ:

                            for (int i = 0; i < viewcardtabm.size(); i++) {
                                try {
                                    // A card the buffer cannot return raises ECustomerException.
                                    // Only that entry is skipped; the customer's other cards are
                                    // still tested.
                                    if(locCustomerTab.getCustomerCard(viewcardtabm.get(i).getRowNo(), viewcardtabm.get(i).getRowSubNo()).equalsIgnoreCase(value_tab)) {
                                        ViewCardTab.add(TDataBufferFactory.createIndexRec2(viewcardtabm.get(i).getRowNo(), viewcardtabm.get(i).getRowSubNo()));
                                        updateViewTab(viewtabm, viewcardtabm.get(i).getRowNo());
                                    }
                                } catch (ECustomerException ex) {
                                    //cichutki blad, nic nie rob
                                }
                            }

                            break;

                        case NOTEQ:

                            for (int i = 0; i < viewcardtabm.size(); i++) {
                                try {
                                    // A customer stays in ViewTab when at least one of its cards
                                    // differs from the value, even if another of its cards equals
                                    // it.
                                    if(!locCustomerTab.getCustomerCard(viewcardtabm.get(i).getRowNo(), viewcardtabm.get(i).getRowSubNo()).equalsIgnoreCase(value_tab)) {
                                        ViewCardTab.add(TDataBufferFactory.createIndexRec2(viewcardtabm.get(i).getRowNo(), viewcardtabm.get(i).getRowSubNo()));
                                        updateViewTab(viewtabm, viewcardtabm.get(i).getRowNo());
                                    }
                                } catch (ECustomerException ex) {
                                    // cichutki blad, nic nie rob
                                }
                            }

                            break;

                        case GT:

                            for (int i = 0; i < viewcardtabm.size(); i++) {
                                try {
                                    // Card codes compare as strings ignoring case, so with value
                                    // "B" a card "b1" counts as greater, because it is longer with
                                    // an equal prefix.
                                    if(locCustomerTab.getCustomerCard(viewcardtabm.get(i).getRowNo(), viewcardtabm.get(i).getRowSubNo()).compareToIgnoreCase(value_tab) > 0) {
                                        ViewCardTab.add(TDataBufferFactory.createIndexRec2(viewcardtabm.get(i).getRowNo(), viewcardtabm.get(i).getRowSubNo()));
                                        updateViewTab(viewtabm, viewcardtabm.get(i).getRowNo());
                                    }
                                } catch (ECustomerException ex) {
                                    //cichutki blad, nic nie rob
                                }
                            }

                            break;

                        case GTE:

                            for (int i = 0; i < viewcardtabm.size(); i++) {
                                try {
                                    if(locCustomerTab.getCustomerCard(viewcardtabm.get(i).getRowNo(), viewcardtabm.get(i).getRowSubNo()).compareToIgnoreCase(value_tab) >= 0) {
                                        ViewCardTab.add(TDataBufferFactory.createIndexRec2(viewcardtabm.get(i).getRowNo(), viewcardtabm.get(i).getRowSubNo()));
                                        updateViewTab(viewtabm, viewcardtabm.get(i).getRowNo());
                                    }
                                } catch (ECustomerException ex) {
                                    //cichutki blad, nic nie rob
                                }
                            }

                            break;

                        case LT:

                            for (int i = 0; i < viewcardtabm.size(); i++) {
                                try {
                                    if(locCustomerTab.getCustomerCard(viewcardtabm.get(i).getRowNo(), viewcardtabm.get(i).getRowSubNo()).compareToIgnoreCase(value_tab) < 0) {
                                        ViewCardTab.add(TDataBufferFactory.createIndexRec2(viewcardtabm.get(i).getRowNo(), viewcardtabm.get(i).getRowSubNo()));
                                        updateViewTab(viewtabm, viewcardtabm.get(i).getRowNo());
                                    }
                                } catch (ECustomerException ex) {
                                    //cichutki blad, nic nie rob
                                }
                            }

                            break;

                        case LTE:

                            for (int i = 0; i < viewcardtabm.size(); i++) {
                                try {
                                    if(locCustomerTab.getCustomerCard(viewcardtabm.get(i).getRowNo(), viewcardtabm.get(i).getRowSubNo()).compareToIgnoreCase(value_tab) <= 0) {
                                        ViewCardTab.add(TDataBufferFactory.createIndexRec2(viewcardtabm.get(i).getRowNo(), viewcardtabm.get(i).getRowSubNo()));
                                        updateViewTab(viewtabm, viewcardtabm.get(i).getRowNo());
                                    }
                                } catch (ECustomerException ex) {
                                    //ciutki blad, nic nie rob
                                }
                            }

                            break;

                        case CONTAINS:

                            for (int i = 0; i < viewcardtabm.size(); i++) {
                                try {
                                    // Only the value is upper-cased; the card text is searched as
                                    // the buffer returns it, so the match depends on the card
                                    // text's case.
                                    if(locCustomerTab.getCustomerCard(viewcardtabm.get(i).getRowNo(), viewcardtabm.get(i).getRowSubNo()).contains(value_tab.toUpperCase())) {
                                        ViewCardTab.add(TDataBufferFactory.createIndexRec2(viewcardtabm.get(i).getRowNo(), viewcardtabm.get(i).getRowSubNo()));
                                        updateViewTab(viewtabm, viewcardtabm.get(i).getRowNo());
                                    }
                                } catch (ECustomerException ex) {
                                    //cichutki blad, nic nie rob
                                }
                            }

                            break;
                    }
                }
            }
        }

        // After all passes only the active list is re-sorted by the current column and direction.
        // The other list keeps the order the passes produced.
        if (!locSortColumn.equalsIgnoreCase(CUSTOMERCARD_COL)) {
            Collections.sort(ViewTab, new TCustomerComparator(locAscending, locSortColumn));
        } else {
            Collections.sort(ViewCardTab, new TCustomerComparator(locAscending, locSortColumn));
        }
        
        //porachuj tablice po typie: klient,kontrahent
        filtrByCustomerType();
    }

    @Override
    public synchronized void dispose() {
        // Clears the excluded ids and stops further notifications. The lists keep their contents,
        // so later reads still answer from the last state.
        locDbIdFilterTab.clear();
        locCustomerTab.removeChangeListener(this);
    }

    @Override
    public synchronized int getCount() {
        // In card mode a customer with three cards counts three times, and one with no cards
        // counts once.
        if (locSortColumn.equalsIgnoreCase(CUSTOMERCARD_COL)) {
            return ViewCardTabFilteredByType.size();
        } else {
            return ViewTabFilteredByType.size();
        }
    }

    @Override
    public synchronized String getCustomerBankAccount(int index) throws CustomerInvalidParameterException {
        // The positional getters share this shape. The sort column picks the filtered list, the
        // index is checked against that list's size, and the value is read from the buffer at the
        // entry's row number. In card mode, customer fields repeat for each card of the same
        // customer.
        if (locSortColumn.equalsIgnoreCase(CUSTOMERCARD_COL)) {
            if (index < ViewCardTabFilteredByType.size()) {
                return locCustomerTab.getCustomerBankAccount(ViewCardTabFilteredByType.get(index).getRowNo());
            } else {
                throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
        } else {
            if (index < ViewTabFilteredByType.size()) {
                return locCustomerTab.getCustomerBankAccount(ViewTabFilteredByType.get(index).getRowNo());
            } else {
                throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
        }
    }

    @Override
    public synchronized String getCustomerBankName(int index) throws CustomerInvalidParameterException {
        // An index equal to or above the active list's size throws
        // CustomerInvalidParameterException instead of reaching the list.
        if (locSortColumn.equalsIgnoreCase(CUSTOMERCARD_COL)) {
            if (index < ViewCardTabFilteredByType.size()) {
                return locCustomerTab.getCustomerBankName(ViewCardTabFilteredByType.get(index).getRowNo());
            } else {
                throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
        } else {
            if (index < ViewTabFilteredByType.size()) {
                return locCustomerTab.getCustomerBankName(ViewTabFilteredByType.get(index).getRowNo());
            } else {
                throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
        }

    }

    @Override
    public synchronized String getCustomerCity(int index) throws CustomerInvalidParameterException {
        // The same index can name different customers in card mode and in customer mode once some
        // customer has several cards.
        if (locSortColumn.equalsIgnoreCase(CUSTOMERCARD_COL)) {
            if (index < ViewCardTabFilteredByType.size()) {
                return locCustomerTab.getCustomerCity(ViewCardTabFilteredByType.get(index).getRowNo());
            } else {
                throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
        } else {
            if (index < ViewTabFilteredByType.size()) {
                return locCustomerTab.getCustomerCity(ViewTabFilteredByType.get(index).getRowNo());
            } else {
                throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
        }
    }

    @Override
    public synchronized UdrIdentifier getCustomerId(int index) throws CustomerInvalidParameterException {
        // The buffer's id is passed through duplicateUdr() before being returned, not handed out
        // directly.
        if (locSortColumn.equalsIgnoreCase(CUSTOMERCARD_COL)) {
            //zwroc klienta w zaleznosci od sortowania
            if (index < ViewCardTabFilteredByType.size()) {
                return locCustomerTab.getId(ViewCardTabFilteredByType.get(index).getRowNo()).duplicateUdr();
            } else {
                throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
        } else {
            //zwroc klienta w zaleznosci od sortowania
            if (index < ViewTabFilteredByType.size()) {
                return locCustomerTab.getId(ViewTabFilteredByType.get(index).getRowNo()).duplicateUdr();
            } else {
                throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
        }
    }

    @Override
    public synchronized String getCustomerNIP(int index) throws CustomerInvalidParameterException {
        if (locSortColumn.equalsIgnoreCase(CUSTOMERCARD_COL)) {
            if (index < ViewCardTabFilteredByType.size()) {
                return locCustomerTab.getCustomerNIP(ViewCardTabFilteredByType.get(index).getRowNo());
            } else {
                throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
        } else {
            if (index < ViewTabFilteredByType.size()) {
                return locCustomerTab.getCustomerNIP(ViewTabFilteredByType.get(index).getRowNo());
            } else {
                throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
        }
    }

    @Override
    public synchronized String getCustomerName(int index) throws CustomerInvalidParameterException {
        if (locSortColumn.equalsIgnoreCase(CUSTOMERCARD_COL)) {
            if (index < ViewCardTabFilteredByType.size()) {
                return locCustomerTab.getCustomerName(ViewCardTabFilteredByType.get(index).getRowNo());
            } else {
                throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
        } else {
            if (index < ViewTabFilteredByType.size()) {
                return locCustomerTab.getCustomerName(ViewTabFilteredByType.get(index).getRowNo());
            } else {
                throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
        }
    }

    @Override
    public synchronized String getCustomerPhone(int index) throws CustomerInvalidParameterException {
        if (locSortColumn.equalsIgnoreCase(CUSTOMERCARD_COL)) {
            if (index < ViewCardTabFilteredByType.size()) {
                return locCustomerTab.getCustomerPhone(ViewCardTabFilteredByType.get(index).getRowNo());
            } else {
                throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
        } else {
            if (index < ViewTabFilteredByType.size()) {
                return locCustomerTab.getCustomerPhone(ViewTabFilteredByType.get(index).getRowNo());
            } else {
                throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
        }
    }

    @Override
    public synchronized String getCustomerCode(int index) throws CustomerInvalidParameterException {
        // In card mode this returns the card at the entry's sub number, so consecutive positions
        // of one customer show different codes. In customer mode it is always card 0. A card the
        // buffer cannot return becomes an empty string, not an exception.
        if (locSortColumn.equalsIgnoreCase(CUSTOMERCARD_COL)) {
            if (index < ViewCardTabFilteredByType.size()) {
                try {
                    return locCustomerTab.getCustomerCard(ViewCardTabFilteredByType.get(index).getRowNo(), ViewCardTabFilteredByType.get(index).getRowSubNo());
                } catch (ECustomerException ex) {
                    return "";
                }
            } else {
                throw new CustomerInvalidParameterException("Brak kodu karty w buforze pod numerem: " + index);
            }
        } else {
            if (index < ViewTabFilteredByType.size()) {
                try {
                    return locCustomerTab.getCustomerCard(ViewTabFilteredByType.get(index).getRowNo(), 0);
                } catch (ECustomerException ex) {
                    return "";
                }
            } else {
                throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
        }
    }

    @Override
    public synchronized String getCustomerStreet(int index) throws CustomerInvalidParameterException {
        if (locSortColumn.equalsIgnoreCase(CUSTOMERCARD_COL)) {
            if (index < ViewCardTabFilteredByType.size()) {
                return locCustomerTab.getCustomerStreet(ViewCardTabFilteredByType.get(index).getRowNo());
            } else {
                throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
        } else {
            if (index < ViewTabFilteredByType.size()) {
                return locCustomerTab.getCustomerStreet(ViewTabFilteredByType.get(index).getRowNo());
            } else {
                throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
        }
    }

    @Override
    public synchronized String getCustomerZipCode(int index) throws CustomerInvalidParameterException {
        if (locSortColumn.equalsIgnoreCase(CUSTOMERCARD_COL)) {
            if (index < ViewCardTabFilteredByType.size()) {
                return locCustomerTab.getCustomerZipCode(ViewCardTabFilteredByType.get(index).getRowNo());
            } else {
                throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
        } else {
            if (index < ViewTabFilteredByType.size()) {
                return locCustomerTab.getCustomerZipCode(ViewTabFilteredByType.get(index).getRowNo());
            } else {
                throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
        }
    }

    @Override
    public synchronized int getIndexById(UdrIdentifier id) throws CustomerInvalidParameterException {
        // Linear scan over the active filtered list, calling getCustomerId at each step. A
        // customer hidden by conditions, excluded ids or category flags is reported as not found.
        // In card mode the first of its card positions is returned.
        for (int i = 0; i < getCount(); i++) {
            try {
                if (getCustomerId(i).compareUdr(id) == 0) {
                    return i;
                }
            } catch (UdrException e) {
                // A failing id comparison ends the scan and is rethrown with its cause attached.
                throw new CustomerInvalidParameterException("Błąd podczas szukania identyfikatora", e);
            }
        }

        throw new CustomerInvalidParameterException("Identyfikator nie został znaleziony");
    }

    @Override
    public ITableDataChangeListener getTableChangeListener() {
        return locListener;
    }

    @Override
    public boolean isObjectReadOnly(int index) {
        // No row is ever read-only, whatever the index.
        return false;
    }

    @Override
    public void removeTableDataChangeListener() {
        locListener = null;
    }

    @Override
    public void setTableDataChangeListener(ITableDataChangeListener listener) {
        // Setting replaces any previous listener; the slot holds only one.
        locListener = listener;
    }

    @Override
    public synchronized void clearDbIdFilter() {
        // Rebuilds with renew, so the stored column conditions are replayed on the full buffer
        // without any exclusion. The Name, null and empty-string arguments are ignored in that
        // mode.
        locDbIdFilterTab.clear();
        Filtr(true, "Name", null, "");
    }

    @Override
    public synchronized void excludeIds(IDbIdDataFilter.IDbIdFilterContainer container) {
        // Containers accumulate, and an id in any one of them excludes its customer. A full
        // rebuild is needed because ids are checked only on the renew path.
        locDbIdFilterTab.add(container);
        Filtr(true, "Name", null, "");
    }

    @Override
    public void notifyChange(long[] updatedIds) {
        //pojedyncza zmiana obslugiwana synchronicznie
        if (updatedIds.length == 1) {
            // A single-id notification runs on the caller's thread, so the lists are already
            // updated when notifyChange returns. Larger batches, and an empty array, run on a new
            // thread and notifyChange returns at once.
            TCustomerNotifyThread thread = new TCustomerNotifyThread(updatedIds);
            thread.run();
        } else {
            TCustomerNotifyThread thread = new TCustomerNotifyThread(updatedIds);
            new Thread(thread, "Kontrahent - TableModel").start();
        }
    }

    @Override
    public synchronized void clearAllColumnFilters() {
        // With nothing stored, there is no rebuild and no listener call.
        if (ColumnFiltrTab.getCount() == 0) {
            return;
        }

        ColumnFiltrTab.clear();
        // After clearing, only the excluded ids, the sort and the category flags shape the rebuilt
        // lists.
        Filtr(true, "Name", null, "");

        if (locListener != null) {
            locListener.clearAllFilters();
        }
    }

    @Override
    public synchronized void clearFiltersForColumn(String columnName) {
        // When removeColumn returns false, the method ends without a rebuild or a listener call.
        if (!ColumnFiltrTab.removeColumn(columnName)) {
            return;
        }

        // The remaining columns' conditions are replayed on the full buffer, because a narrowing
        // already done cannot be undone on the current lists.
        Filtr(true, "Name", null, "");

        if (locListener != null) {
            locListener.clearFilter(columnName);
        }
    }

    @Override
    public boolean isColumnFilterAllowed(String columnCode) {
        // Every column code is accepted for filtering, searching and sorting.
        return true;
    }

    @Override
    public boolean isColumnSearchable(String columnCode) {
        return true;
    }

    @Override
    public boolean isColumnSortable(String columnCode) {
        return true;
    }

    @Override
    public synchronized int searchInColumn(String colName, String value, boolean exactMatch) {
        //sprawdzenie, czy po kolumnie jest sortowanie
        if (!colName.equalsIgnoreCase(locSortColumn)) {
            // Searching a column that is not the sort column first makes it the ascending sort
            // column, which also notifies the listener. The returned index is a position in that
            // new order.
            sortByColumn(colName, true);
        }
        
        int value_index = -1;
        int tableSize = 0;
        
        // colName picks the list size here while getCellAsStringAt picks by locSortColumn; after
        // the sort above, both name the same column ignoring case.
        if (colName.equalsIgnoreCase(CUSTOMERCARD_COL)) {
            tableSize = ViewCardTabFilteredByType.size();
        } else {
            tableSize = ViewTabFilteredByType.size();
        }
        

        // Returns the first match, or -1 when there is none. Example: value "ko" without
        // exactMatch matches a cell "Kolo". A cell that reads as "?" matches only the value "?".
        for (int i = 0; i < tableSize; i++) {
            if (exactMatch) {
            	// szukaj pelnej zgodnosci ze stringiem
                if (getCellAsStringAt(i, colName).compareToIgnoreCase(value) == 0) {
                    value_index = i;
                    break;
                }
            } else {
            	// szukaj zgodnosci stringa od poczatku
                if (getCellAsStringAt(i, colName).toUpperCase().startsWith(value.toUpperCase())) {
                    value_index = i;
                    break;
                }
            }
        }

        return value_index;
    }

    @Override
    public synchronized void setColumnFilter(String colName, ITableColumnFilter.ColumnFilterConditionType t, String value) {
        // When ColumnFiltrTab.add returns false, nothing is filtered and the listener is not told.
        if (!ColumnFiltrTab.add(colName, t, value)) {
            return;
        }

        // Only the new condition is applied, narrowing the current lists; the earlier conditions
        // are already reflected in them.
        Filtr(false, colName, t, value);

        if (locListener != null) {
            locListener.setFilter(colName);
        }
    }

    @Override
    public synchronized void sortByColumn(String columnName, boolean ascending) {
        // Both the base and the filtered list of the chosen kind are sorted, so the filtered order
        // matches without a rebuild. The lists of the other kind keep their old order until they
        // are active and sorted again.
        locAscending = ascending;
        locSortColumn = columnName;

        //jest wyrownanie do nowej kolumny
        if (locSortColumn.equalsIgnoreCase(CUSTOMERCARD_COL)) {
            Collections.sort(ViewCardTab, new TCustomerComparator(locAscending, columnName));
            Collections.sort(ViewCardTabFilteredByType, new TCustomerComparator(locAscending, columnName));
        } else {
            Collections.sort(ViewTab, new TCustomerComparator(locAscending, columnName));
            Collections.sort(ViewTabFilteredByType, new TCustomerComparator(locAscending, columnName));
        }

        // The listener learns the new column, and ASC or DESC according to locAscending, only
        // after the lists are sorted.
        if (locListener != null) {
            if (locAscending) {
                locListener.setSort(locSortColumn, ITableDataChangeListener.ColumnSortType.ASC);
            } else {
                locListener.setSort(locSortColumn, ITableDataChangeListener.ColumnSortType.DESC);
            }
        }
    }

    /**
     * row is a position in the active filtered list, not a buffer row number. The result is "?"
     * when the column is not one of the ten known names or the buffer rejects the lookup.
     */
    private String getCellAsStringAt(int row, String col) {

        try {
            //jesli nie wyrownuje po kodzie klienta
            if (!locSortColumn.equalsIgnoreCase(CUSTOMERCARD_COL)) {

                if (col.equalsIgnoreCase("Name")) {
                    return locCustomerTab.getCustomerName(ViewTabFilteredByType.get(row).getRowNo());
                } else if (col.equalsIgnoreCase("City")) {
                    return locCustomerTab.getCustomerCity(ViewTabFilteredByType.get(row).getRowNo());
                } else if (col.equalsIgnoreCase("ZipCode")) {
                    return locCustomerTab.getCustomerZipCode(ViewTabFilteredByType.get(row).getRowNo());
                } else if (col.equalsIgnoreCase("Street")) {
                    return locCustomerTab.getCustomerStreet(ViewTabFilteredByType.get(row).getRowNo());
                } else if (col.equalsIgnoreCase("BankName")) {
                    return locCustomerTab.getCustomerBankName(ViewTabFilteredByType.get(row).getRowNo());
                } else if (col.equalsIgnoreCase("BankAccount")) {
                    return locCustomerTab.getCustomerBankAccount(ViewTabFilteredByType.get(row).getRowNo());
                } else if (col.equalsIgnoreCase("NIP")) {
                    return locCustomerTab.getCustomerNIP(ViewTabFilteredByType.get(row).getRowNo());
                } else if (col.equalsIgnoreCase("PhoneNumber")) {
                    return locCustomerTab.getCustomerPhone(ViewTabFilteredByType.get(row).getRowNo());
                } else if (col.equalsIgnoreCase("AbbrevName")) {
                    return locCustomerTab.getCustomerAbbrevName(ViewTabFilteredByType.get(row).getRowNo());
                } else if (col.equalsIgnoreCase(CUSTOMERCARD_COL)) {
                    try {
                        // In customer mode the card column shows the customer's first card.
                        return locCustomerTab.getCustomerCard(ViewTabFilteredByType.get(row).getRowNo(), 0);
                    } catch (ECustomerException ex) {
                        //cichutki blad, nic nie rob
                        
                    }
                }

            } else {
                /*jesli kod klienta*/

                if (col.equalsIgnoreCase("Name")) {
                    return locCustomerTab.getCustomerName(ViewCardTabFilteredByType.get(row).getRowNo());
                } else if (col.equalsIgnoreCase("City")) {
                    return locCustomerTab.getCustomerCity(ViewCardTabFilteredByType.get(row).getRowNo());
                } else if (col.equalsIgnoreCase("ZipCode")) {
                    return locCustomerTab.getCustomerZipCode(ViewCardTabFilteredByType.get(row).getRowNo());
                } else if (col.equalsIgnoreCase("Street")) {
                    return locCustomerTab.getCustomerStreet(ViewCardTabFilteredByType.get(row).getRowNo());
                } else if (col.equalsIgnoreCase("BankName")) {
                    return locCustomerTab.getCustomerBankName(ViewCardTabFilteredByType.get(row).getRowNo());
                } else if (col.equalsIgnoreCase("BankAccount")) {
                    return locCustomerTab.getCustomerBankAccount(ViewCardTabFilteredByType.get(row).getRowNo());
                } else if (col.equalsIgnoreCase("NIP")) {
                    return locCustomerTab.getCustomerNIP(ViewCardTabFilteredByType.get(row).getRowNo());
                } else if (col.equalsIgnoreCase("PhoneNumber")) {
                    return locCustomerTab.getCustomerPhone(ViewCardTabFilteredByType.get(row).getRowNo());
                } else if (col.equalsIgnoreCase("AbbrevName")) {
                    return locCustomerTab.getCustomerAbbrevName(ViewCardTabFilteredByType.get(row).getRowNo());
                } else if (col.equalsIgnoreCase(CUSTOMERCARD_COL)) {
                    try {
                        // In card mode the card column shows the card of this very entry.
                        return locCustomerTab.getCustomerCard(ViewCardTabFilteredByType.get(row).getRowNo(), ViewCardTabFilteredByType.get(row).getRowSubNo());
                    } catch (ECustomerException ex) {
                        //cichutki blad, nic nie rob
                        
                    }
                }
            }
        } catch (CustomerInvalidParameterException ex) {
            //cichutki blad, nic nie rob
            
        }
        return new String("?");
    }

    /**
     * Unlike getCellAsStringAt, row here is a buffer row number, and failures give an empty string
     * instead of "?". Filtr uses it to test each customer against a condition.
     */
    private String GetColumnStringByCol(String col, int row) {

        try {
            if (col.equalsIgnoreCase("Name")) {
                return locCustomerTab.getCustomerName(row);
            } else if (col.equalsIgnoreCase("City")) {
                return locCustomerTab.getCustomerCity(row);
            } else if (col.equalsIgnoreCase("ZipCode")) {
                return locCustomerTab.getCustomerZipCode(row);
            } else if (col.equalsIgnoreCase("Street")) {
                return locCustomerTab.getCustomerStreet(row);
            } else if (col.equalsIgnoreCase("BankName")) {
                return locCustomerTab.getCustomerBankName(row);
            } else if (col.equalsIgnoreCase("BankAccount")) {
                return locCustomerTab.getCustomerBankAccount(row);
            } else if (col.equalsIgnoreCase("NIP")) {
                return locCustomerTab.getCustomerNIP(row);
            } else if (col.equalsIgnoreCase("PhoneNumber")) {
                return locCustomerTab.getCustomerPhone(row);
            } else if (col.equalsIgnoreCase("AbbrevName")) {
                return locCustomerTab.getCustomerAbbrevName(row);
            } else if (col.equalsIgnoreCase(CUSTOMERCARD_COL)) {
                try {
                    // The first card is used as the customer's code; a card the buffer cannot
                    // return reads as empty.
                    return locCustomerTab.getCustomerCard(row, 0);
                } catch (ECustomerException ex) {
                    return "";
                }
            }

            return "";

        } catch (CustomerInvalidParameterException ex2) {
            // An invalid-row error is printed, and the cell is then treated as empty.
            ex2.printStackTrace();
            return "";
        }
    }

    @Override
    public String getCurrentSortColumn() {
        //zwraca kolumne biezacego sortowania
        return locSortColumn;
    }

    /**
     * Orders records by buffer row number alone, ignoring the card sub number, so all cards of one
     * customer compare equal. Collections.sort is stable, so their relative order survives. Filtr
     * sorts its copies with it before each binarySearch.
     */
    private class TViewCardTabComparator implements Comparator<TIndexRec2> {

        @Override
        public int compare(TIndexRec2 o1, TIndexRec2 o2) {
            if (o1.getRowNo() > o2.getRowNo()) {
                return 1;
            } else if (o1.getRowNo() < o2.getRowNo()) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Compares two records through the buffer's per-column compare methods using their row
     * numbers. The card column also passes sub numbers, so individual cards are ordered.
     */
    private class TCustomerComparator implements Comparator<TIndexRec2> {

        private boolean Ascending = false;
        private String Column = "";

        public TCustomerComparator(boolean ascending, String colName) {
            Ascending = ascending;
            Column = colName;
        }

        @Override
        public int compare(TIndexRec2 o1, TIndexRec2 o2) {
            int result = 0;

            // An unrecognised column leaves result 0, so the stable sort keeps the current order
            // unchanged.
            if (Column.equalsIgnoreCase("Name")) {
                result = locCustomerTab.compareName(o1.getRowNo(), o2.getRowNo());
            } else if (Column.equalsIgnoreCase("City")) {
                result = locCustomerTab.compareCity(o1.getRowNo(), o2.getRowNo());
            } else if (Column.equalsIgnoreCase("ZipCode")) {
                result = locCustomerTab.compareZipCode(o1.getRowNo(), o2.getRowNo());
            } else if (Column.equalsIgnoreCase("Street")) {
                result = locCustomerTab.compareStreet(o1.getRowNo(), o2.getRowNo());
            } else if (Column.equalsIgnoreCase("BankName")) {
                result = locCustomerTab.compareBankName(o1.getRowNo(), o2.getRowNo());
            } else if (Column.equalsIgnoreCase("BankAccount")) {
                result = locCustomerTab.compareBankAccount(o1.getRowNo(), o2.getRowNo());
            } else if (Column.equalsIgnoreCase("NIP")) {
                result = locCustomerTab.compareNIP(o1.getRowNo(), o2.getRowNo());
            } else if (Column.equalsIgnoreCase("PhoneNumber")) {
                result = locCustomerTab.comparePhoneNumber(o1.getRowNo(), o2.getRowNo());
            } else if (Column.equalsIgnoreCase("AbbrevName")) {
                result = locCustomerTab.compareAbbrevName(o1.getRowNo(), o2.getRowNo());
            } else if (Column.equalsIgnoreCase(CUSTOMERCARD_COL)) {
                result = locCustomerTab.compareCustomerCard(o1.getRowNo(), o1.getRowSubNo(), o2.getRowNo(), o2.getRowSubNo());
            }

            // Descending order just negates the buffer's result: 3 becomes -3.
            if (!Ascending) {
                result *= -1;
            }

            return result;
        }
    }

    /**
     * Applies a batch of changed buffer positions to the view; each value is cast to int and used
     * as a row number.
     */
    private class TCustomerNotifyThread implements Runnable {

        private long[] updatedNumTab;

        public TCustomerNotifyThread(long[] updatedNums) {
            this.updatedNumTab = updatedNums;
        }

        @Override
        public void run() {
            // The lock is the enclosing view, which its public methods also hold, so runs started
            // by separate notifications do not overlap each other or the grid's reads.
            synchronized (TCustomerTableView.this) {
                //sprawdz, czy zmienila sie tabela ViewTab i dodaj/usun
                for (int i = 0; i < updatedNumTab.length; i++) {
                    //czy w tabeli jest juz numer, ktory zmienila sie notyfikacja?
                    boolean isff = false;

                    try {
                        // Pauses one millisecond per changed row while holding the view's lock. An
                        // interrupt is swallowed and processing goes on.
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        //jesli wyjatek, to go polknij -> nic nizego
                    }

                    // A changed row found in ViewTab is dropped there if the buffer now marks it
                    // deleted. A row not found and not deleted is appended.
                    for (int j = 0; j < ViewTab.size(); j++) {
                        if (ViewTab.get(j).getRowNo() == updatedNumTab[i]) {
                            if (locCustomerTab.getIsDelete((int) updatedNumTab[i])) {
                                ViewTab.remove(j);
                            }

                            isff = true;
                        }
                    }

                    //jesli zmiana jest dodaniem, to dodaj obiekt do tabeli prezentacji
                    if ((!isff) && (!locCustomerTab.getIsDelete((int) updatedNumTab[i]))) {
                        ViewTab.add(TDataBufferFactory.createIndexRec2((int) updatedNumTab[i], 0));
                    }

                    for (int j = 0; j < ViewCardTab.size(); j++) {
                        if (ViewCardTab.get(j).getRowNo() == updatedNumTab[i]) {
                            if (locCustomerTab.getIsDelete((int) updatedNumTab[i])) {
                                // The j-- keeps the scan from skipping the entry that slides into
                                // position j, since a deleted customer can have several card
                                // entries.
                                ViewCardTab.remove(j);
                                j--;
                            }
                            isff = true;
                        }
                    }

                    if (!isff && !locCustomerTab.getIsDelete((int) updatedNumTab[i])) {
                        int max_card = locCustomerTab.getCardCount((int) updatedNumTab[i]);

                        for (int j = 0; j < max_card; j++) {
                            ViewCardTab.add(TDataBufferFactory.createIndexRec2((int) updatedNumTab[i], j));
                        }
                    }
                }
                
                // The closing renew rebuild recreates both lists from the whole buffer. It replays
                // excluded ids, column conditions, the sort and the category flags on the changed
                // data.
                Filtr(true, "Name", null, "");
            }

            // updateData is posted to the AWT event thread after the lock is released. The
            // listener is checked again inside because removeTableDataChangeListener may clear it
            // before the posted task runs.
            if (locListener != null) {
                 EventQueue.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        if (locListener != null) {
                            locListener.updateData();
                        }
                    }
                });
            }
        }
    }

	@Override
	public synchronized String getCustomerAbbrevName(int index) throws CustomerInvalidParameterException {
		// Same positional lookup as the other getters, reading the abbreviated name of the
		// customer at this position.
		if (locSortColumn.equalsIgnoreCase(CUSTOMERCARD_COL)) {
            if (index < ViewCardTabFilteredByType.size()) {
                return locCustomerTab.getCustomerAbbrevName(ViewCardTabFilteredByType.get(index).getRowNo());
            } else {
                throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
        } else {
            if (index < ViewTabFilteredByType.size()) {
                return locCustomerTab.getCustomerAbbrevName(ViewTabFilteredByType.get(index).getRowNo());
            } else {
                throw new CustomerInvalidParameterException("Brak klienta w buforze pod numerem: " + index);
            }
        }
    }
}
