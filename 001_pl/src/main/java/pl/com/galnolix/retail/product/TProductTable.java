/*
 * Keeps a filtered and sorted view over the product records of an IProductTab without copying
 * them: ViewTab holds one entry per shown record and ViewKodTab one entry per shown record and
 * barcode pair. Every getter maps a view position to a record through the active list, which is
 * ViewKodTab when the sort column is Barcode and ViewTab otherwise. Filtr rebuilds or narrows both
 * lists from the type, group, category, excluded id and column filters, then sorts the active list
 * with TProductComparator. Change notices from the product table go to a single-thread executor
 * and are applied on the AWT event thread by TProductWithStockNotifyThread, which uses
 * CheckByFiltr and binary search to move, insert or drop single records and then asks the listener
 * to refresh. dispose stops the executor, unregisters from the product table and disposes the
 * editors and data sources handed to the constructor.
 */
package pl.com.galnolix.retail.product;

import java.awt.EventQueue;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.category.ICategoryListEditor;
import pl.com.galnolix.retail.category.ICategoryTable;
import pl.com.galnolix.retail.databuffer.IDbIdDataFilter;
import pl.com.galnolix.retail.databuffer.ITableColumnFilter;
import pl.com.galnolix.retail.databuffer.ITableDataChangeListener;
import pl.com.galnolix.retail.databuffer.TNewColumnFiltrTab;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.ITimeMeasure;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa jest tabelowa reprezentacja danych w IProductTab
 */
class TProductTable implements IProductTableView {

    /**
     * Every change notice is taken by this one worker thread, which has it applied on the AWT
     * event thread, where Filtr, sorting and the getters of the table read the same lists.
     */
    ExecutorService locSingleThreadExecutor = Executors.newSingleThreadExecutor();
    private static final long serialVersionUID = 1L;
    /**
     * Record numbers in LocalTab of the rows shown when the sort column is not Barcode, in display
     * order. kodNo is always 0 here, and deleted records are never added.
     */
    private ArrayList<TInxRec> ViewTab = new ArrayList<TInxRec>();
    /**
     * One entry per shown record and barcode index, so a product with three barcodes can fill
     * three rows. It is the displayed list only while locCurrSortColumn is Barcode; otherwise the
     * filters keep it up to date but the getters do not read it.
     */
    private ArrayList<TInxRec> ViewKodTab = new ArrayList<TInxRec>();
    /**
     * Source of all product data; every index stored in the view lists is a record number in this
     * table.
     */
    private IProductTab LocalTab = null;
    /**
     * Sort direction and, next field, sort column, used by Filtr, sortByColumn and the change
     * handler. The constructor sets the column to Name, and the column value also decides which
     * view list getCount and the getters read.
     */
    private boolean Ascending = true;
    private String locCurrSortColumn = "";
    /**
     * Column name, matched ignoring case, that switches the table to ViewKodTab and makes barcode
     * conditions test one specific barcode instead of the default one.
     */
    private final String BARCODE_COL = "Barcode";
    /**
     * The type, group and category filters are created on first use by their getters and stay null
     * until then, so the filtering code checks them for null, or calls the getter, before use.
     */
    private IProductGroupFilter AsortymentFiltr = null;
    private IProductTypeFilter TowarFiltr = null;
    private ICategoryFilterList catFiltr = null;
    /**
     * Active column conditions. A column can carry several conditions, and a record must meet all
     * of them.
     */
    private TNewColumnFiltrTab ColumnFiltrTab = new TNewColumnFiltrTab();
    /**
     * Exclusion containers; a record whose database id is found in any of them is hidden.
     */
    private ArrayList<IDbIdDataFilter.IDbIdFilterContainer> locDbIdFilterTab = new ArrayList<IDbIdDataFilter.IDbIdFilterContainer>();
    private IPropertyProductGroupDef.IPropertyProductGroupDataSource locProdGroupDs = null;
    private ICategoryTable locCatTable = null;
    private ICategoryListEditor.ICategoryListEditorActions locCatListA = null;
    private IEventJournal locLog = null;
    /**
     * Created in the constructor and disposed in dispose; stays null when its creation fails.
     */
    private IProductGroupListEditor PGlistE = null;
    private ICategoryListEditor catE = null;
    /**
     * Receives sort, filter and refresh notices. It is set and cleared through the synchronized
     * setter and remover, and dropped in dispose.
     */
    private ITableDataChangeListener locTableChangeListener = null;

    @Override
    public ITableDataChangeListener getTableChangeListener() {
        return locTableChangeListener;
    }

    /**
     * Metoda sprawdza czy rekord wskazany przez parametr inx
     * spełnia zadany filtr
     * @param inx numer wiersza (rekordu) w tabeli
     * @param kod numer kodu kreskowego produktu
     * @return true, jeśli rekord spełnia wszystkie filtry
     */
    @Override
    public boolean CheckByFiltr(int inx, int kod) {

        //ilość (liczba) aktywnych filtrów kolumnowych
        int filr = ColumnFiltrTab.getCount();

        // Re-tests one record against every active filter without touching the view lists; the
        // change handler calls it for each changed record. inx is the record number in LocalTab,
        // and kod is the barcode index that Barcode column conditions test. The checks run in this
        // order: type, group, category, exclusion, then column conditions. The first failing check
        // returns false, so every filter must pass, and within one column every condition must
        // pass too.
        int h, h2;

        //sprawdzanie warunku dla podane w TowarFiltr typu towaru (jeśli filtr jest)
        if (TowarFiltr != null) {
            // A type filter object with no type chosen lets every record through. The record's
            // type is compared by reference with !=.
            if (TowarFiltr.getProductType() != null) {
                if (LocalTab.getProductTyp(inx) != TowarFiltr.getProductType()) {
                    return false;
                }
            }
        }

        //sprawdzanie warunku dla podanej w AsortymentFiltr grupy asortymentowej (jeśli filtr jest)
        if (AsortymentFiltr != null) {
            // A null selection skips this check, while an empty array of groups leaves val false
            // and rejects every record. Otherwise the record passes when its group name equals the
            // name of any selected group.
            if (AsortymentFiltr.getProductGroupFilter().getValueAsProductGroup() != null) {

                boolean val = false;
                IProductGroup[] locTowG = AsortymentFiltr.getProductGroupFilter().getValueAsProductGroup();
                for (int j = 0; j < locTowG.length; j++) {
                    // compareTo is case-sensitive, so a group named "Napoje" does not match a
                    // record whose group is "napoje".
                    if (LocalTab.getProductPGName(inx).compareTo(locTowG[j].getName()) == 0) {
                        val = true;
                        break;
                    }
                }
                if (!val) {
                    return false;
                }
            }
        }

        //sprawdzanie czy asortyment spłenia warunki filtra przypisania do kategori
        if (getCategoryFilter().getCount() > 0) {
            // getCategoryFilter creates catFiltr if needed, which is why catFiltr can be read
            // directly below. The record passes when any of its category value ids equals any
            // filter item. The break ends only the inner loop; the outer loop still runs to its
            // end.
            boolean catFind = false;
            for (int index = 0; index < catFiltr.getCount(); index++) {
                for (int p = 0; p < LocalTab.getProductCategoryValueCount(inx); p++) {
                    try {
                        if (LocalTab.getProductCategoryValueDbId(inx, p).compareUdr(catFiltr.getFilterItemId(index)) == 0) {
                            catFind = true;
                            break;
                        }
                    } catch (UdrException e) {
                        // A failed id comparison is logged and counts as no match for that pair,
                        // so the record can still pass through another of its category values.
                        locLog.logEvent(Level.INFO, "Błąd przy porównywaniu wartości kategorii", e);
                    }
                }
            }
            if (!catFind) {
                return false;
            }
        }

        //czy element nie jest na liście wyłączonych identifikatorów
        if (locDbIdFilterTab.size() > 0) {
            // Unlike the other checks, this one rejects on a match: a record found in any
            // exclusion container fails.
            boolean locIsFind = false;
            for (int index = 0; index < locDbIdFilterTab.size(); index++) {
                // containsId receives the record's database id, and the first container that has
                // it ends the search.
                if (locDbIdFilterTab.get(index).containsId(LocalTab.getProductDbId(inx))) {
                    locIsFind = true;
                    break;
                }
            }
            if (locIsFind) {
                return false;
            }
        }

        //sprawdznie spełniania przez asortyment filtrów kolumnowych
        for (h = 0; h < filr; h++) {
            // Walks every condition of every column filter; as soon as one fails the method
            // returns false.
            int fl = ColumnFiltrTab.getColumnFiltrByIndex(h).getCount();
            for (h2 = 0; h2 < fl; h2++) {
                // kol is the same for all conditions of one column filter, while value and
                // condition type change per condition.
                String kol = ColumnFiltrTab.getColumnFiltrByIndex(h).getColumn(); //nazwa kolumny filtrowanej
                String wart = ColumnFiltrTab.getColumnFiltrByIndex(h).getFiltrRecByIndex(h2).getValue();
                ITableColumnFilter.ColumnFilterConditionType warunek = ColumnFiltrTab.getColumnFiltrByIndex(h).getFiltrRecByIndex(h2).getType();


                // Columns other than Barcode read the record's value as text through
                // GetColumnStringByCol. The barcode branch below tests the barcode at index kod
                // instead of the default one.
                if (kol.compareToIgnoreCase(BARCODE_COL) != 0) {
                    int iL;
                    int iN;
                    String s = "";

                    switch (warunek) {
                        case EQ:

                            // Only Price1 to Price4 are parsed with TNumbersFactory and compared
                            // as numbers here. Every other column, Stock included, is compared as
                            // text ignoring case, so for example "10" counts as less than "9"
                            // because '1' sorts before '9'.
                            iN = 0;
                            s = GetColumnStringByCol(kol, inx);
                            //sprawdzenie czy wartość jest liczbą
                            if ((kol.equalsIgnoreCase("Price1")) || (kol.equalsIgnoreCase("Price2")) || (kol.equalsIgnoreCase("Price3")) || (kol.equalsIgnoreCase("Price4"))) {
                                if (TNumbersFactory.createNumber(s).compareTo(TNumbersFactory.createNumber(wart)) == 0) {
                                    iN = 1;
                                }
                            } else {
                                if (s.equalsIgnoreCase(wart)) {
                                    iN = 1;
                                }
                            }
                            if (iN == 0) {
                                return false;
                            }
                            break;
                        case NOTEQ:

                            iN = 0;
                            s = GetColumnStringByCol(kol, inx);
                            //sprawdzenie czy wartość jest liczbą
                            if ((kol.equalsIgnoreCase("Price1")) || (kol.equalsIgnoreCase("Price2")) || (kol.equalsIgnoreCase("Price3")) || (kol.equalsIgnoreCase("Price4"))) {
                                // NOTEQ passes when the values differ; a value that is equal
                                // ignoring case fails.
                                if (TNumbersFactory.createNumber(s).compareTo(TNumbersFactory.createNumber(wart)) != 0) {
                                    iN = 1;
                                }
                            } else {
                                if (!s.equalsIgnoreCase(wart)) {
                                    iN = 1;
                                }
                            }
                            if (iN == 0) {
                                return false;
                            }
                            break;
                        case GT:

                            iN = 0;
                            s = GetColumnStringByCol(kol, inx);
                            //sprawdzenie czy wartość jest liczbą
                            if ((kol.equalsIgnoreCase("Price1")) || (kol.equalsIgnoreCase("Price2")) || (kol.equalsIgnoreCase("Price3")) || (kol.equalsIgnoreCase("Price4"))) {
                                if (TNumbersFactory.createNumber(s).compareTo(TNumbersFactory.createNumber(wart)) == 1) {
                                    iN = 1;
                                }
                            } else {
                                // Text order comes from compareToIgnoreCase. A value equal to wart
                                // ignoring case fails GT, while "Banan" against "b" passes,
                                // because a longer string with the same prefix sorts after it.
                                iL = s.compareToIgnoreCase(wart);
                                if (iL > 0) {
                                    iN = 1;
                                }
                            }
                            if (iN == 0) {
                                return false;
                            }
                            break;
                        case GTE:

                            iN = 0;
                            s = GetColumnStringByCol(kol, inx);
                            //sprawdzenie czy wartość jest liczbą
                            if ((kol.equalsIgnoreCase("Price1")) || (kol.equalsIgnoreCase("Price2")) || (kol.equalsIgnoreCase("Price3")) || (kol.equalsIgnoreCase("Price4"))) {
                                if (TNumbersFactory.createNumber(s).compareTo(TNumbersFactory.createNumber(wart)) >= 0) {
                                    iN = 1;
                                }
                            } else {
                                iL = s.compareToIgnoreCase(wart);
                                if (iL >= 0) {
                                    iN = 1;
                                }
                            }
                            if (iN == 0) {
                                return false;
                            }
                            break;
                        case LT:

                            iN = 0;
                            s = GetColumnStringByCol(kol, inx);
                            //sprawdzenie czy wartość jest liczbą
                            if ((kol.equalsIgnoreCase("Price1")) || (kol.equalsIgnoreCase("Price2")) || (kol.equalsIgnoreCase("Price3")) || (kol.equalsIgnoreCase("Price4"))) {
                                if (TNumbersFactory.createNumber(s).compareTo(TNumbersFactory.createNumber(wart)) == -1) {
                                    iN = 1;
                                }
                            } else {
                                iL = s.compareToIgnoreCase(wart);
                                if (iL < 0) {
                                    iN = 1;
                                }
                            }
                            if (iN == 0) {
                                return false;
                            }
                            break;
                        case LTE:

                            iN = 0;
                            s = GetColumnStringByCol(kol, inx);
                            //sprawdzenie czy wartość jest liczbą
                            if ((kol.equalsIgnoreCase("Price1")) || (kol.equalsIgnoreCase("Price2")) || (kol.equalsIgnoreCase("Price3")) || (kol.equalsIgnoreCase("Price4"))) {
                                if (TNumbersFactory.createNumber(s).compareTo(TNumbersFactory.createNumber(wart)) <= 0) {
                                    iN = 1;
                                }
                            } else {
                                // Besides values that sort at or before wart, a value that starts
                                // with wart, checked case-sensitively, also passes. For example,
                                // "abc" against "ab" compares greater, yet it passes through
                                // startsWith.
                                iL = s.compareToIgnoreCase(wart);
                                if (iL <= 0) {
                                    iN = 1;
                                } else {
                                    if (s.startsWith(wart)) {
                                        iN = 1;
                                    }
                                }
                            }
                            if (iN == 0) {
                                return false;
                            }
                            break;
                        case CONTAINS:
                            // Both sides are upper-cased, so the match ignores case: "Mleko"
                            // passes against "lek".
                            iN = 0;
                            s = GetColumnStringByCol(kol, inx);
                            //sprawdzenie czy wartość zawiera wzorzec
                            if (s.toUpperCase().contains(wart.toUpperCase())) {
                                iN = 1;
                            }
                            if (iN == 0) {
                                return false;
                            }
                            break;

                    }
                } else {
                    // Barcode conditions compare the record's barcode at index kod as text,
                    // ignoring case, with no numeric parsing.
                    int iN;
                    switch (warunek) {
                        case EQ:
                            // Because equalsIgnoreCase is used, a barcode with letters matches
                            // whatever case the filter value is in.
                            if (!LocalTab.getProductBarCode(inx, kod).equalsIgnoreCase(wart)) {
                                return false;
                            }
                            break;
                        case NOTEQ:
                            if (LocalTab.getProductBarCode(inx, kod).equalsIgnoreCase(wart)) {
                                return false;
                            }
                            break;
                        case GT:
                            iN = LocalTab.getProductBarCode(inx, kod).compareToIgnoreCase(wart);
                            if (iN <= 0) {
                                return false;
                            }
                            break;
                        case GTE:
                            iN = LocalTab.getProductBarCode(inx, kod).compareToIgnoreCase(wart);
                            if (iN < 0) {
                                return false;
                            }
                            break;
                        case LT:
                            iN = LocalTab.getProductBarCode(inx, kod).compareToIgnoreCase(wart);
                            if (iN >= 0) {
                                return false;
                            }
                            break;
                        case LTE:
                            iN = LocalTab.getProductBarCode(inx, kod).compareToIgnoreCase(wart);
                            if (iN > 0) {
                                return false;
                            }
                            break;
                        case CONTAINS:
                            if (!LocalTab.getProductBarCode(inx, kod).toUpperCase().contains(wart.toUpperCase())) {
                                return false;
                            }
                            break;
                    }
                }
            }
        }

        // Reached only when no filter rejected the record, which includes the case where no filter
        // is active at all.
        return true;
    }

    /**
     * Metoda filtruje listę produktów na podstawie filtrów kolumn.
     * Funkcja prezentuje tylko towary spełniające warunki określone w zbiorze
     * filtrów kolumn i asortymentowym
     */
    @Override
    public void Filtr(boolean PodgFilt, String param_kol, ITableColumnFilter.ColumnFilterConditionType param_warunek, String param_wart, ProductListFilterType rodzFiltr) {

        // Rebuilds or narrows ViewTab and ViewKodTab. With PodgFilt true, both lists are rebuilt
        // from every non-deleted record, rodzFiltr is forced to ALL, every stored filter is
        // applied in turn, and the param_ arguments are ignored. With PodgFilt false, the current
        // lists are only narrowed: only the stage named by rodzFiltr runs, and for COLUMN only the
        // condition given by param_kol, param_warunek and param_wart is applied. Each stage
        // snapshots the lists, empties them and adds back the entries that pass.
        ArrayList<TInxRec> locViewTab = new ArrayList<TInxRec>();
        ArrayList<TInxRec> locViewKodTab = new ArrayList<TInxRec>();

        int h = 0;
        int h2;
        // Number of column filters to walk. It is one pass for the single passed condition, or
        // every stored column filter on a full rebuild, which is zero when none is stored.
        int fl = 1;
        if (PodgFilt) {
            fl = ColumnFiltrTab.getCount();
        }
        if (PodgFilt) {
            rodzFiltr = ProductListFilterType.ALL;
        }


        if (PodgFilt) {
            //resestowanie listy rzeczywistych numerów rekordów
            ViewTab.clear();
            ViewKodTab.clear();
            for (int i = 0; i < LocalTab.getProductCount(); i++) {
                if (!LocalTab.getProductIsDeleted(i)) {
                    // kodNo is 0 for ViewTab entries; it only has meaning in ViewKodTab.
                    ViewTab.add(new TInxRec(i, 0));
                    for (int j = 0; j < LocalTab.getProductBarCodeCount(i); j++) {
                        ViewKodTab.add(new TInxRec(i, j));
                    }
                }
            }
        }




        //Filtr typu towarów
        if (TowarFiltr != null) {
            if (TowarFiltr.getProductType() != null) {
                // The type stage runs on a full rebuild or when the kind is PRODUCT_TYPE, and it
                // only looks at records already in the view.
                if ((rodzFiltr == ProductListFilterType.ALL) || (rodzFiltr == ProductListFilterType.PRODUCT_TYPE)) {
                    // The snapshot of ViewKodTab may be in barcode order, so it is sorted by
                    // record number so that updateViewKodTab can find a record's barcodes with
                    // binary search.
                    copyViewTabAndViewKodTab(locViewTab, locViewKodTab);
                    //sortowanie dla wyszukiwania binarnego
                    Collections.sort(locViewKodTab, new TViewKodTabComparator());
                    // Surviving records are added back in their previous view order, each with its
                    // barcodes taken from the sorted snapshot; sorting by the display column
                    // happens once at the end.
                    for (h = 0; h < locViewTab.size(); h++) {
                        if (LocalTab.getProductTyp(locViewTab.get(h).rowNo) == TowarFiltr.getProductType()) {
                            ViewTab.add(new TInxRec(locViewTab.get(h).rowNo, 0));
                            updateViewKodTab(locViewTab.get(h).rowNo, locViewKodTab);
                        }
                    }
                }
            }
        }

        //Filtr grupy asortymentowej
        if (AsortymentFiltr != null) {
            if (AsortymentFiltr.getProductGroupFilter().getValueAsProductGroup() != null) {

                // The group stage runs on a full rebuild or when the kind is PRODUCT_GROUP. A
                // record is added once for each selected group whose name it matches, using
                // case-sensitive compareTo.
                if ((rodzFiltr == ProductListFilterType.ALL) || (rodzFiltr == ProductListFilterType.PRODUCT_GROUP)) {

                    IProductGroup[] locTowG = AsortymentFiltr.getProductGroupFilter().getValueAsProductGroup();

                    copyViewTabAndViewKodTab(locViewTab, locViewKodTab);
                    //sortowanie dla wyszukiwania binarnego
                    Collections.sort(locViewKodTab, new TViewKodTabComparator());
                    for (h = 0; h < locViewTab.size(); h++) {
                        for (int i = 0; i < locTowG.length; i++) {
                            if (LocalTab.getProductPGName(locViewTab.get(h).rowNo).compareTo(locTowG[i].getName()) == 0) {
                                ViewTab.add(new TInxRec(locViewTab.get(h).rowNo, 0));
                                updateViewKodTab(locViewTab.get(h).rowNo, locViewKodTab);
                            }
                        }
                    }
                }
            }
        }

        int i;
        //sprawdzanie czy asortyment spłenia warunki filtra przypisania do kategori
        if (getCategoryFilter().getCount() > 0) {
            // Each category filter item is applied as its own pass over the current view. After
            // the loop, a record remains only if, in every pass, one of its category values
            // matched that pass's item. A record with no category values is dropped.
            if ((rodzFiltr == ProductListFilterType.ALL) || (rodzFiltr == ProductListFilterType.CATEGORY)) {
                for (i = 0; i < catFiltr.getCount(); i++) {

                    copyViewTabAndViewKodTab(locViewTab, locViewKodTab);
                    //sortowanie dla wyszukiwania binarnego
                    Collections.sort(locViewKodTab, new TViewKodTabComparator());

                    for (h = 0; h < locViewTab.size(); h++) {
                        for (int p = 0; p < LocalTab.getProductCategoryValueCount(locViewTab.get(h).rowNo); p++) {
                            try {
                                if (LocalTab.getProductCategoryValueDbId(locViewTab.get(h).rowNo, p).compareUdr(catFiltr.getFilterItemId(i)) == 0) {
                                    ViewTab.add(new TInxRec(locViewTab.get(h).rowNo, 0));
                                    updateViewKodTab(locViewTab.get(h).rowNo, locViewKodTab);
                                    // Stops at the first matching value, so a record is added at
                                    // most once per pass.
                                    break;
                                }
                            } catch (UdrException e) {
                                // A failed comparison is logged and treated as no match for that
                                // value; the loop goes on with the record's next value.
                                locLog.logEvent(Level.INFO, "Błąd przy porównywaniu wartości kategorii", e);
                            }
                        }
                    }
                }
            }
        }

        //czy element nie jest na liście wyłączonych identifikatorów
        if (locDbIdFilterTab != null) {
            if (locDbIdFilterTab.size() > 0) {
                // The exclusion stage runs on a full rebuild or when the kind is EX_ID, and keeps
                // only records found in no container.
                if ((rodzFiltr == ProductListFilterType.ALL) || (rodzFiltr == ProductListFilterType.EX_ID)) {
                    copyViewTabAndViewKodTab(locViewTab, locViewKodTab);
                    //sortowanie dla wyszukiwania binarnego
                    Collections.sort(locViewKodTab, new TViewKodTabComparator());
                    for (h = 0; h < locViewTab.size(); h++) {
                        boolean idFound = false;
                        for (i = 0; i < locDbIdFilterTab.size(); i++) {
                            if (locDbIdFilterTab.get(i).containsId(LocalTab.getProductDbId(locViewTab.get(h).rowNo))) {
                                idFound = true;
                                break;
                            }
                        }
                        if (!idFound) {
                            ViewTab.add(new TInxRec(locViewTab.get(h).rowNo, 0));
                            updateViewKodTab(locViewTab.get(h).rowNo, locViewKodTab);
                        }
                    }
                }
            }
        }

        //wybieranie produktów spełniających warunki ewentualnej filtracji
        //iteracja filtrów - kolumn i w kolumnach
        for (i = 0; i < fl; i++) {
            // On a full rebuild, every condition of the column filter is applied; on a narrowing
            // pass, a single pass uses the passed condition.
            int h2L = 1;
            if (PodgFilt) {
                h2L = ColumnFiltrTab.getColumnFiltrByIndex(i).getCount();
            }
            for (h2 = 0; h2 < h2L; h2++) {

                String kol;
                String wart;
                ITableColumnFilter.ColumnFilterConditionType warunek;

                // On a narrowing pass, the passed column, condition and value are used instead of
                // the stored ones.
                if (!PodgFilt) {
                    kol = param_kol;
                    warunek = param_warunek;
                    wart = param_wart;
                } else {
                    kol = ColumnFiltrTab.getColumnFiltrByIndex(i).getColumn();
                    wart = ColumnFiltrTab.getColumnFiltrByIndex(i).getFiltrRecByIndex(h2).getValue();
                    warunek = ColumnFiltrTab.getColumnFiltrByIndex(i).getFiltrRecByIndex(h2).getType();
                }

                //kopiowanie obecnych danych do listy pomocniczej
                copyViewTabAndViewKodTab(locViewTab, locViewKodTab);

                // Barcode conditions walk every record and barcode pair. A matching pair is kept
                // in ViewKodTab, and its record is added to ViewTab once through updateViewTab.
                // locViewTab is sorted by record number first so that updateViewTab can
                // binary-search it.
                if (kol.equalsIgnoreCase(BARCODE_COL)) {
                    //sortowanie dla wyszukiwania binarnego
                    Collections.sort(locViewTab, new TViewKodTabComparator());
                    switch (warunek) {
                        case EQ:
                            // A record stays in ViewTab when at least one of its barcodes matches,
                            // but only its matching barcodes stay in ViewKodTab.
                            for (int k = 0; k < locViewKodTab.size(); k++) {
                                if (LocalTab.getProductBarCode(locViewKodTab.get(k).rowNo, locViewKodTab.get(k).kodNo).equalsIgnoreCase(wart)) {
                                    ViewKodTab.add(new TInxRec(locViewKodTab.get(k).rowNo, locViewKodTab.get(k).kodNo));
                                    updateViewTab(locViewTab, locViewKodTab.get(k).rowNo);
                                }
                            }
                            break;
                        case NOTEQ:
                            for (int k = 0; k < locViewKodTab.size(); k++) {
                                if (!LocalTab.getProductBarCode(locViewKodTab.get(k).rowNo, locViewKodTab.get(k).kodNo).equalsIgnoreCase(wart)) {
                                    ViewKodTab.add(new TInxRec(locViewKodTab.get(k).rowNo, locViewKodTab.get(k).kodNo));
                                    updateViewTab(locViewTab, locViewKodTab.get(k).rowNo);
                                }
                            }
                            break;
                        case GT:
                            for (int k = 0; k < locViewKodTab.size(); k++) {
                                if (LocalTab.getProductBarCode(locViewKodTab.get(k).rowNo, locViewKodTab.get(k).kodNo).compareToIgnoreCase(wart) > 0) {
                                    ViewKodTab.add(new TInxRec(locViewKodTab.get(k).rowNo, locViewKodTab.get(k).kodNo));
                                    updateViewTab(locViewTab, locViewKodTab.get(k).rowNo);
                                }
                            }
                            break;
                        case GTE:
                            for (int k = 0; k < locViewKodTab.size(); k++) {
                                if (LocalTab.getProductBarCode(locViewKodTab.get(k).rowNo, locViewKodTab.get(k).kodNo).compareToIgnoreCase(wart) >= 0) {
                                    ViewKodTab.add(new TInxRec(locViewKodTab.get(k).rowNo, locViewKodTab.get(k).kodNo));
                                    updateViewTab(locViewTab, locViewKodTab.get(k).rowNo);
                                }
                            }
                            break;
                        case LT:
                            for (int k = 0; k < locViewKodTab.size(); k++) {
                                if (LocalTab.getProductBarCode(locViewKodTab.get(k).rowNo, locViewKodTab.get(k).kodNo).compareToIgnoreCase(wart) < 0) {
                                    ViewKodTab.add(new TInxRec(locViewKodTab.get(k).rowNo, locViewKodTab.get(k).kodNo));
                                    updateViewTab(locViewTab, locViewKodTab.get(k).rowNo);
                                }
                            }
                            break;
                        case LTE:
                            for (int k = 0; k < locViewKodTab.size(); k++) {
                                if (LocalTab.getProductBarCode(locViewKodTab.get(k).rowNo, locViewKodTab.get(k).kodNo).compareToIgnoreCase(wart) <= 0) {
                                    ViewKodTab.add(new TInxRec(locViewKodTab.get(k).rowNo, locViewKodTab.get(k).kodNo));
                                    updateViewTab(locViewTab, locViewKodTab.get(k).rowNo);
                                }
                            }
                            break;
                        case CONTAINS:
                            for (int k = 0; k < locViewKodTab.size(); k++) {
                                if (LocalTab.getProductBarCode(locViewKodTab.get(k).rowNo, locViewKodTab.get(k).kodNo).toUpperCase().contains(wart.toUpperCase())) {
                                    ViewKodTab.add(new TInxRec(locViewKodTab.get(k).rowNo, locViewKodTab.get(k).kodNo));
                                    updateViewTab(locViewTab, locViewKodTab.get(k).rowNo);
                                }
                            }
                            break;
                    }
                } else {
                    //sortowanie dla wyszukiwania binarnego
                    Collections.sort(locViewKodTab, new TViewKodTabComparator());
                    // Other columns test each record once through GetColumnStringByCol, which
                    // reads by record number, and a passing record is kept with all its barcodes
                    // from the snapshot. In this branch Stock is parsed as a number along with
                    // Price1 to Price4.
                    switch (warunek) {
                        case EQ:
                            for (int k = 0; k < locViewTab.size(); k++) {
                                int iN = 0;
                                // The value is read by record number, so it reflects the record's
                                // current data regardless of where it sits in the view.
                                String s = GetColumnStringByCol(kol, locViewTab.get(k).rowNo);
                                //sprawdzenie czy wartość jest liczbą
                                if ((kol.equalsIgnoreCase("Price1")) || (kol.equalsIgnoreCase("Price2")) || (kol.equalsIgnoreCase("Price3")) || (kol.equalsIgnoreCase("Price4")) || (kol.equalsIgnoreCase("Stock"))) {
                                    if (TNumbersFactory.createNumber(s).compareTo(TNumbersFactory.createNumber(wart)) == 0) {
                                        iN = 1;
                                    }
                                } else {
                                    if (s.equalsIgnoreCase(wart)) {
                                        iN = 1;
                                    }
                                }
                                if (iN == 1) {
                                    ViewTab.add(new TInxRec(locViewTab.get(k).rowNo, 0));
                                    updateViewKodTab(locViewTab.get(k).rowNo, locViewKodTab);
                                }
                            }
                            break;
                        case NOTEQ:
                            for (int k = 0; k < locViewTab.size(); k++) {
                                int iN = 0;
                                String s = GetColumnStringByCol(kol, locViewTab.get(k).rowNo);
                                //sprawdzenie czy wartość jest liczbą
                                if ((kol.equalsIgnoreCase("Price1")) || (kol.equalsIgnoreCase("Price2")) || (kol.equalsIgnoreCase("Price3")) || (kol.equalsIgnoreCase("Price4")) || (kol.equalsIgnoreCase("Stock"))) {
                                    if (TNumbersFactory.createNumber(s).compareTo(TNumbersFactory.createNumber(wart)) != 0) {
                                        iN = 1;
                                    }
                                } else {
                                    if (!s.equalsIgnoreCase(wart)) {
                                        iN = 1;
                                    }
                                }
                                if (iN == 1) {
                                    ViewTab.add(new TInxRec(locViewTab.get(k).rowNo, 0));
                                    updateViewKodTab(locViewTab.get(k).rowNo, locViewKodTab);
                                }
                            }
                            break;
                        case GT:
                            for (int k = 0; k < locViewTab.size(); k++) {
                                int iN = 0;
                                String s = GetColumnStringByCol(kol, locViewTab.get(k).rowNo);
                                //sprawdzenie czy wartość jest liczbą
                                if ((kol.equalsIgnoreCase("Price1")) || (kol.equalsIgnoreCase("Price2")) || (kol.equalsIgnoreCase("Price3")) || (kol.equalsIgnoreCase("Price4")) || (kol.equalsIgnoreCase("Stock"))) {
                                    if (TNumbersFactory.createNumber(s).compareTo(TNumbersFactory.createNumber(wart)) == 1) {
                                        iN = 1;
                                    }
                                } else {
                                    int iL = s.compareToIgnoreCase(wart);
                                    if (iL > 0) {
                                        iN = 1;
                                    }
                                }
                                if (iN == 1) {
                                    ViewTab.add(new TInxRec(locViewTab.get(k).rowNo, 0));
                                    updateViewKodTab(locViewTab.get(k).rowNo, locViewKodTab);
                                }
                            }
                            break;
                        case GTE:
                            for (int k = 0; k < locViewTab.size(); k++) {
                                int iN = 0;
                                String s = GetColumnStringByCol(kol, locViewTab.get(k).rowNo);
                                //sprawdzenie czy wartość jest liczbą
                                if ((kol.equalsIgnoreCase("Price1")) || (kol.equalsIgnoreCase("Price2")) || (kol.equalsIgnoreCase("Price3")) || (kol.equalsIgnoreCase("Price4")) || (kol.equalsIgnoreCase("Stock"))) {
                                    if (TNumbersFactory.createNumber(s).compareTo(TNumbersFactory.createNumber(wart)) >= 0) {
                                        iN = 1;
                                    }
                                } else {
                                    int iL = s.compareToIgnoreCase(wart);
                                    if (iL >= 0) {
                                        iN = 1;
                                    }
                                }
                                if (iN == 1) {
                                    ViewTab.add(new TInxRec(locViewTab.get(k).rowNo, 0));
                                    updateViewKodTab(locViewTab.get(k).rowNo, locViewKodTab);
                                }
                            }
                            break;
                        case LT:
                            for (int k = 0; k < locViewTab.size(); k++) {
                                int iN = 0;
                                String s = GetColumnStringByCol(kol, locViewTab.get(k).rowNo);
                                //sprawdzenie czy wartość jest liczbą
                                if ((kol.equalsIgnoreCase("Price1")) || (kol.equalsIgnoreCase("Price2")) || (kol.equalsIgnoreCase("Price3")) || (kol.equalsIgnoreCase("Price4")) || (kol.equalsIgnoreCase("Stock"))) {
                                    if (TNumbersFactory.createNumber(s).compareTo(TNumbersFactory.createNumber(wart)) == -1) {
                                        iN = 1;
                                    }
                                } else {
                                    int iL = s.compareToIgnoreCase(wart);
                                    if (iL < 0) {
                                        iN = 1;
                                    }
                                }
                                if (iN == 1) {
                                    ViewTab.add(new TInxRec(locViewTab.get(k).rowNo, 0));
                                    updateViewKodTab(locViewTab.get(k).rowNo, locViewKodTab);
                                }
                            }
                            break;
                        case LTE:
                            for (int k = 0; k < locViewTab.size(); k++) {
                                int iN = 0;
                                String s = GetColumnStringByCol(kol, locViewTab.get(k).rowNo);
                                //sprawdzenie czy wartość jest liczbą
                                if ((kol.equalsIgnoreCase("Price1")) || (kol.equalsIgnoreCase("Price2")) || (kol.equalsIgnoreCase("Price3")) || (kol.equalsIgnoreCase("Price4")) || (kol.equalsIgnoreCase("Stock"))) {
                                    if (TNumbersFactory.createNumber(s).compareTo(TNumbersFactory.createNumber(wart)) <= 0) {
                                        iN = 1;
                                    }
                                } else {
                                    int iL = s.compareToIgnoreCase(wart);
                                    if (iL <= 0) {
                                        iN = 1;
                                    } else {
                                        // Same prefix rule as in CheckByFiltr: "abc" passes
                                        // against "ab" although it compares greater.
                                        if (s.startsWith(wart)) {
                                            iN = 1;
                                        }
                                    }

                                }
                                if (iN == 1) {
                                    ViewTab.add(new TInxRec(locViewTab.get(k).rowNo, 0));
                                    updateViewKodTab(locViewTab.get(k).rowNo, locViewKodTab);
                                }
                            }
                            break;
                        case CONTAINS:
                            for (int k = 0; k < locViewTab.size(); k++) {
                                String s = GetColumnStringByCol(kol, locViewTab.get(k).rowNo);
                                //sprawdzenie czy wartość zawiera wzorzec
                                if (s.toUpperCase().contains(wart.toUpperCase())) {
                                    ViewTab.add(new TInxRec(locViewTab.get(k).rowNo, 0));
                                    updateViewKodTab(locViewTab.get(k).rowNo, locViewKodTab);
                                }
                            }
                            break;
                    }
                }
            }
        }

        //sortowanie danych na liście
        if (!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL)) {
            // Only the list in display use is sorted by the current column; the other keeps the
            // order the filter stages left. The binary searches in the change handler rely on the
            // displayed list being sorted this way.
            Collections.sort(ViewTab, new TProductComparator(Ascending, locCurrSortColumn));
        } else {
            Collections.sort(ViewKodTab, new TProductComparator(Ascending, locCurrSortColumn));
        }
    }

    /**
    Metoda kopiuje stan tablic ViewTab i ViewKodTab do tablic pomocniczych
    oraz zeruje tablice wirtualne.
     * @param locViewTab
     * @param locViewKodTab
     * */
    private void copyViewTabAndViewKodTab(ArrayList<TInxRec> locViewTab, ArrayList<TInxRec> locViewKodTab){
        // Both snapshots are made of fresh TInxRec objects, and locViewTab entries get kodNo 0.
        // Emptying the live lists afterwards is what lets each stage add back only the entries
        // that pass, so a stage that adds nothing leaves the view empty.
        locViewTab.clear();
        locViewKodTab.clear();
        for (int i = 0; i < ViewTab.size(); i++) {
            locViewTab.add(new TInxRec(ViewTab.get(i).rowNo, 0));
        }
        for (int i = 0; i < ViewKodTab.size(); i++) {
            locViewKodTab.add(new TInxRec(ViewKodTab.get(i).rowNo, ViewKodTab.get(i).kodNo));
        }
        //zerowanie wirtualnych tablic
        ViewTab.clear();
        ViewKodTab.clear();
    }

    /**
     * Dodaje wiersz val do ViewTab, jeśli występuje w posortowanej tablicy Tab
     * i nie ma go jeszcze w ViewTab.
     */
    private void updateViewTab(ArrayList<TInxRec> Tab, int val) {
        // Tab must be sorted by record number, because TViewKodTabComparator compares only rowNo.
        // The linear scan of ViewTab stops a record from being added twice when several of its
        // barcodes match, at a cost that grows with the size of ViewTab.
        int index = 0;
        boolean find = false;

        TInxRec rec = new TInxRec(val, 0);
        index = Collections.binarySearch(Tab, rec, new TViewKodTabComparator());
        if (index >= 0) {
            for (int j = 0; j < ViewTab.size(); j++) {
                if (ViewTab.get(j).rowNo == val) {
                    find = true;
                    break;
                }
            }
            if (!find) {
                ViewTab.add(new TInxRec(val, 0));
            }
        }

    }

    /**
     * Przenosi do ViewKodTab wszystkie kody wiersza val z posortowanej
     * tablicy locViewKodTab.
     */
    private void updateViewKodTab(int val, ArrayList<TInxRec> locViewKodTab) {
        // locViewKodTab must be sorted by record number. Starting at the position binarySearch
        // returns, the loop copies entries forward while rowNo equals val and stops at the first
        // other record. A record with no barcodes in the snapshot adds nothing.
        int index = 0;
        TInxRec rec = new TInxRec(val, 0);
        index = Collections.binarySearch(locViewKodTab, rec, new TViewKodTabComparator());
        if (index >= 0) {
            for (int j = index; j < locViewKodTab.size(); j++) {
                if (val == locViewKodTab.get(j).rowNo) {
                    ViewKodTab.add(new TInxRec(locViewKodTab.get(j).rowNo, locViewKodTab.get(j).kodNo));
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Zwraca wartość komórki wskazanej kolumny jako tekst
     *
     * @param inx numer wiersza widoku
     * @param kol nazwa kolumny
     * @return
     */
    private String getCellAsStringAt(int inx, String kol) {

        // inx is a view position, not a record number. In Barcode mode it indexes ViewKodTab, and
        // the Barcode column yields that entry's own barcode. Otherwise it indexes ViewTab, and
        // Barcode yields the record's default barcode. Column names match ignoring case, and an
        // unknown name gives "?".
        if (!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL)) {
            if (kol.compareToIgnoreCase("Name") == 0) {
                return LocalTab.getProductName(ViewTab.get(inx).rowNo);
            } else if (kol.compareToIgnoreCase("AbbrevName") == 0) {
                return LocalTab.getProductAbbrevName(ViewTab.get(inx).rowNo);
            } else if (kol.compareToIgnoreCase("Price1") == 0) {
                return LocalTab.getProductPrice1AsString(ViewTab.get(inx).rowNo, true);
            } else if (kol.compareToIgnoreCase("VatRateName") == 0) {
                return LocalTab.getProductVatRate(ViewTab.get(inx).rowNo);
            } else if (kol.compareToIgnoreCase("UnitName") == 0) {
                return LocalTab.getProductUnitName(ViewTab.get(inx).rowNo);
            } else if (kol.compareToIgnoreCase("ProductGroup") == 0) {
                return LocalTab.getProductPGName(ViewTab.get(inx).rowNo);
            } else if (kol.compareToIgnoreCase("Barcode") == 0) {
                return LocalTab.getProductDefaultBarCode(ViewTab.get(inx).rowNo);
            } else if (kol.compareToIgnoreCase("Price2") == 0) {
                return LocalTab.getProductPrice2AsString(ViewTab.get(inx).rowNo, true);
            } else if (kol.compareToIgnoreCase("Price3") == 0) {
                return LocalTab.getProductPrice3AsString(ViewTab.get(inx).rowNo, true);
            } else if (kol.compareToIgnoreCase("Price4") == 0) {
                return LocalTab.getProductPrice4AsString(ViewTab.get(inx).rowNo, true);
            } else if (kol.compareToIgnoreCase("Stock") == 0) {
                return LocalTab.getProductQuantity(ViewTab.get(inx).rowNo);
            } else if (kol.compareToIgnoreCase("Indeks") == 0) {
                return LocalTab.getProductIndeks(ViewTab.get(inx).rowNo);
            }
        } else {
            if (kol.compareToIgnoreCase("Name") == 0) {
                return LocalTab.getProductName(ViewKodTab.get(inx).rowNo);
            } else if (kol.compareToIgnoreCase("AbbrevName") == 0) {
                return LocalTab.getProductAbbrevName(ViewKodTab.get(inx).rowNo);
            } else if (kol.compareToIgnoreCase("Price1") == 0) {
                return LocalTab.getProductPrice1AsString(ViewKodTab.get(inx).rowNo, true);
            } else if (kol.compareToIgnoreCase("VatRateName") == 0) {
                return LocalTab.getProductVatRate(ViewKodTab.get(inx).rowNo);
            } else if (kol.compareToIgnoreCase("UnitName") == 0) {
                return LocalTab.getProductUnitName(ViewKodTab.get(inx).rowNo);
            } else if (kol.compareToIgnoreCase("ProductGroup") == 0) {
                return LocalTab.getProductPGName(ViewKodTab.get(inx).rowNo);
            } else if (kol.compareToIgnoreCase("Barcode") == 0) {
                return LocalTab.getProductBarCode(ViewKodTab.get(inx).rowNo, ViewKodTab.get(inx).kodNo);
            } else if (kol.compareToIgnoreCase("Price2") == 0) {
                return LocalTab.getProductPrice2AsString(ViewKodTab.get(inx).rowNo, true);
            } else if (kol.compareToIgnoreCase("Price3") == 0) {
                return LocalTab.getProductPrice3AsString(ViewKodTab.get(inx).rowNo, true);
            } else if (kol.compareToIgnoreCase("Price4") == 0) {
                return LocalTab.getProductPrice4AsString(ViewKodTab.get(inx).rowNo, true);
            } else if (kol.compareToIgnoreCase("Stock") == 0) {
                return LocalTab.getProductQuantity(ViewKodTab.get(inx).rowNo);
            } else if (kol.compareToIgnoreCase("Indeks") == 0) {
                return LocalTab.getProductIndeks(ViewKodTab.get(inx).rowNo);
            }
        }

        return new String("?");
    }

    /**
     * Zwraca wartość kolumny kol dla rekordu inx jako tekst
     */
    private String GetColumnStringByCol(String kol, int inx) {
        // Takes a record number in LocalTab, not a view position, so the filters can use it while
        // the view lists are being rebuilt. Barcode gives the default barcode. An unknown column
        // gives an empty string, which passes EQ against an empty filter value.
        if (kol.compareToIgnoreCase("Name") == 0) {
            return LocalTab.getProductName(inx);
        } else if (kol.compareToIgnoreCase("AbbrevName") == 0) {
            return LocalTab.getProductAbbrevName(inx);
        } else if (kol.compareToIgnoreCase("Price1") == 0) {
            return LocalTab.getProductPrice1AsString(inx, true);
        } else if (kol.compareToIgnoreCase("VatRateName") == 0) {
            return LocalTab.getProductVatRate(inx);
        } else if (kol.compareToIgnoreCase("UnitName") == 0) {
            return LocalTab.getProductUnitName(inx);
        } else if (kol.compareToIgnoreCase("ProductGroup") == 0) {
            return LocalTab.getProductPGName(inx);
        } else if (kol.compareToIgnoreCase("Barcode") == 0) {
            return LocalTab.getProductDefaultBarCode(inx);
        } else if (kol.compareToIgnoreCase("Price2") == 0) {
            return LocalTab.getProductPrice2AsString(inx, true);
        } else if (kol.compareToIgnoreCase("Price3") == 0) {
            return LocalTab.getProductPrice3AsString(inx, true);
        } else if (kol.compareToIgnoreCase("Price4") == 0) {
            return LocalTab.getProductPrice4AsString(inx, true);
        } else if (kol.compareToIgnoreCase("Stock") == 0) {
            return LocalTab.getProductQuantity(inx);
        } else if (kol.compareToIgnoreCase("Indeks") == 0) {
            return LocalTab.getProductIndeks(inx);
        }
        return "";
    }

    public TProductTable(IProductTab tab, IPropertyProductGroupDef.IPropertyProductGroupDataSource locProdGroupDs, ICategoryTable locCatTable, ICategoryListEditor.ICategoryListEditorActions locCatListA, IEventJournal locLog) {
        super();
        // Builds the initial view: every non-deleted record goes into ViewTab and each of its
        // barcodes into ViewKodTab. ViewTab is then sorted ascending by Name, while ViewKodTab
        // stays in record order until a Barcode sort.
        LocalTab = tab;

        ViewTab.clear();
        ViewKodTab.clear();

        //tworzenie indeksu obszarów aktywnych
        ITimeMeasure buildMeasure = TDateTimeFactory.createTimeMeasure();
        ITimeMeasure sortMeasure = TDateTimeFactory.createTimeMeasure();
        // Two measures time the building and the sorting, but only the sort time is printed,
        // together with the record count.
        buildMeasure.start();
        int settlEnd = LocalTab.getProductCount();
        int f;
        for (f = 0; f < settlEnd; f++) {
            if (!LocalTab.getProductIsDeleted(f)) {
                ViewTab.add(new TInxRec(f, 0));
                int codeEnd = LocalTab.getProductBarCodeCount(f);
                for (int k = 0; k < codeEnd; k++) {
                    ViewKodTab.add(new TInxRec(f, k));
                }
            }
        }
        buildMeasure.stop();
        sortMeasure.start();

        // Name is the starting sort column, so getCount and the getters read ViewTab until another
        // sort is chosen.
        locCurrSortColumn = "Name";
        Collections.sort(ViewTab, new TProductComparator(true, locCurrSortColumn));
        sortMeasure.stop();
        System.out.println("ProductTableModel sort [" + settlEnd + "]: " + sortMeasure.getMinutesCount() + " min. " + sortMeasure.getSecondsCount() + " sec. " + sortMeasure.getMilisecCount() + " ms.");

        // From here on notifyChange can be called. Notices go through the executor, which the
        // field initializer created before this constructor body ran.
        LocalTab.addProductChangeListener(this);

        this.locLog = locLog;
        this.locCatListA = locCatListA;
        this.locProdGroupDs = locProdGroupDs;
        this.locCatTable = locCatTable;

        // A failure to create the group list editor is logged with an empty message and leaves
        // PGlistE null; construction still completes.
        try {
            PGlistE = TRetailProductFactory.createProductGroupListEditor(this.locProdGroupDs, this.locLog);
        } catch (ProductEditingException e) {
            this.locLog.logEvent(Level.INFO, "", e);
        }

    }

    @Override
    public int getCount() {

        // Row count of the active list: record and barcode pairs in Barcode mode, records
        // otherwise.
        if (locCurrSortColumn.equalsIgnoreCase(BARCODE_COL)) {
            return ViewKodTab.size();
        }

        return ViewTab.size();
    }

    /**
     * Metoda zwraca identifiktor określonego wiersza tabeli
     *
     * @param index
     * @return
     * @throws ProductInvalidParameterException
     */
    private UdrIdentifier getIdAt(int index) throws ProductInvalidParameterException {
        // Maps a view position to the record's database id through the active list. An index at or
        // beyond the row count raises ProductInvalidParameterException instead of an index error.
        int cnt = 0;
        if (locCurrSortColumn.equalsIgnoreCase(BARCODE_COL)) {
            cnt = ViewKodTab.size();
        } else {
            cnt = ViewTab.size();
        }

        if (index < cnt) {
            if (locCurrSortColumn.equalsIgnoreCase(BARCODE_COL)) {
                return LocalTab.getProductDbId(ViewKodTab.get(index).rowNo);
            }
            return LocalTab.getProductDbId(ViewTab.get(index).rowNo);
        }

        throw new ProductInvalidParameterException("Brak produktu w buforze pod numerem: " + index);
    }

    @Override
    public int getIndexById(UdrIdentifier id) throws ProductInvalidParameterException {
        // Linear search over view positions, so the result is where the record appears now. In
        // Barcode mode a record with several barcodes has several positions, and the first is
        // returned. UdrException is wrapped, and an id that is not shown, including one hidden by
        // a filter, raises ProductInvalidParameterException instead of returning -1.
        UdrIdentifier locId;
        for (int i = 0; i < getCount(); i++) {
            try {
                locId = getIdAt(i);
                if (locId.compareUdr(id) == 0) {
                    return i;
                }
            } catch (UdrException uex) {
                throw new ProductInvalidParameterException("Błąd podczas szukania identyfikatora", uex);
            } catch (ProductInvalidParameterException pex) {
                throw new ProductInvalidParameterException("Błąd podczas szukania identyfikatora", pex);
            }

        }
        throw new ProductInvalidParameterException("Identyfikator nie został znaleziony");
    }

    @Override
    public void notifyChange(long[] val) {
        // Returns at once; the batch is applied later on the AWT event thread. The single worker
        // thread keeps batches in the order they were submitted. val uses the packing described in
        // TProductWithStockNotifyThread.run.
        if (locSingleThreadExecutor != null) {
            locSingleThreadExecutor.submit(new TProductWithStockNotifyThread(val));
        }
    }

    @Override
    public void clearAllColumnFilters() {
        // With no column filter stored, nothing is rebuilt and the listener is not called.
        if (ColumnFiltrTab.getCount() == 0) {
            return;
        }
        ColumnFiltrTab.clear();
        // A full rebuild is needed so that the type, group, category and exclusion filters still
        // apply once the column conditions are gone.
        Filtr(true, "", null, "", ProductListFilterType.ALL);
        if (locTableChangeListener != null) {
            locTableChangeListener.clearAllFilters();
        }

    }

    @Override
    public void dispose() {

        // shutdownNow interrupts the worker thread, which ends a pending invokeAndWait wait.
        if (locSingleThreadExecutor != null) {
            locSingleThreadExecutor.shutdownNow();
        }

        locTableChangeListener = null;

        if (locDbIdFilterTab != null) {
            locDbIdFilterTab.clear();
            locDbIdFilterTab = null;
        }

        // Unregistering stops new notices from the product table.
        if (LocalTab != null) {
            LocalTab.removeProductChangeListener(this);
        }

        if (PGlistE != null) {
            PGlistE.dispose();
            PGlistE = null;
        }

        if (catE != null) {
            catE.dispose();
            catE = null;
        }

        // These data sources were handed to the constructor and are disposed here, so the caller
        // must not use them after dispose.
        if (locProdGroupDs != null) {
            locProdGroupDs.dispose();
            locProdGroupDs = null;
        }

        if (locCatTable != null) {
            locCatTable.dispose();
        }

        if (locCatListA != null) {
            locCatListA.dispose();
        }

    }

    @Override
    public IProductTypeFilter getProductTypeFilter() {
        // Created on first request with this table as its owner, and the same object is returned
        // afterwards.
        if (TowarFiltr == null) {
            TowarFiltr = new TProductTableProductTypeFilter(this);
        }
        return TowarFiltr;
    }

    @Override
    public IProductGroupFilter getProductGroupFilter() {
        if (AsortymentFiltr == null) {
            // Built with the group data source and log given to the constructor; the same object
            // is returned on later calls.
            AsortymentFiltr = new TProductTableProductGroupFilter(this, locProdGroupDs, locLog);
        }
        return AsortymentFiltr;
    }

    @Override
    public ICategoryFilterList getCategoryFilter() {
        // Also called from CheckByFiltr and Filtr, so the category filter exists once any
        // filtering has run.
        if (catFiltr == null) {
            catFiltr = new TProductTableCategoryFilterList(this, locCatTable, locCatListA, locLog);
        }
        return catFiltr;
    }

    @Override
    public boolean isObjectReadOnly(int index) {
        // Every row is reported as editable; index is not checked.
        return false;
    }

    @Override
    public void excludeIds(IDbIdDataFilter.IDbIdFilterContainer val) {
        locDbIdFilterTab.add(val);
        // Because PodgFilt is true, Filtr forces the kind to ALL, so this is a full rebuild with
        // every filter, not just the exclusion stage.
        Filtr(true, "", null, "", ProductListFilterType.EX_ID);
        if (locTableChangeListener != null) {
            locTableChangeListener.updateData();
        }

    }

    @Override
    public void clearDbIdFilter() {
        // Hidden records can only come back from the full record list, so clearing the exclusions
        // is followed by a full rebuild.
        locDbIdFilterTab.clear();
        Filtr(true, "", null, "", ProductListFilterType.ALL);
        if (locTableChangeListener != null) {
            locTableChangeListener.updateData();
        }

    }

    @Override
    public String getProductBarCode(int inx) {

        // Outside Barcode mode a row stands for a whole record and shows its default barcode; in
        // Barcode mode a row is one record and barcode pair and shows that barcode.
        if (!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL)) {
            return LocalTab.getProductDefaultBarCode(ViewTab.get(inx).rowNo);
        }
        return LocalTab.getProductBarCode(ViewKodTab.get(inx).rowNo, ViewKodTab.get(inx).kodNo);
    }

    @Override
    public String[] getProductBarCodeTab(int inx) {
        int f = -1;
        // Returns every barcode of the record behind the row, in LocalTab order, even in Barcode
        // mode where the row shows only one of them. A record with no barcodes gives an empty
        // array.
        if (!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL)) {
            f = ViewTab.get(inx).rowNo;
        } else {
            f = ViewKodTab.get(inx).rowNo;
        }

        String[] kodTab = new String[LocalTab.getProductBarCodeCount(f)];
        for (int i = 0; i < LocalTab.getProductBarCodeCount(f); i++) {
            kodTab[i] = LocalTab.getProductBarCode(f, i);
        }

        return kodTab;
    }

    @Override
    public String getProductGroupName(int inx) {
        // Like every per-row getter below, inx is a view position resolved through ViewKodTab in
        // Barcode mode and ViewTab otherwise. In Barcode mode all rows of one record return the
        // same value, and an inx out of range raises the list's IndexOutOfBoundsException.
        if (!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL)) {
            return LocalTab.getProductPGName(ViewTab.get(inx).rowNo);
        }
        return LocalTab.getProductPGName(ViewKodTab.get(inx).rowNo);
    }

    @Override
    public UdrIdentifier getProductId(int inx) throws ProductInvalidParameterException {
        // Unlike getIdAt, there is no bounds check of its own here.
        if (!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL)) {
            return LocalTab.getProductDbId(ViewTab.get(inx).rowNo);
        }
        return LocalTab.getProductDbId(ViewKodTab.get(inx).rowNo);
    }

    @Override
    public String getProductName(int inx) throws ProductInvalidParameterException {
        if (!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL)) {
            return LocalTab.getProductName(ViewTab.get(inx).rowNo);
        }
        return LocalTab.getProductName(ViewKodTab.get(inx).rowNo);
    }

    @Override
    public String getProductIndeks(int inx) throws ProductInvalidParameterException {
        if (!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL)) {
            return LocalTab.getProductIndeks(ViewTab.get(inx).rowNo);
        }
        return LocalTab.getProductIndeks(ViewKodTab.get(inx).rowNo);
    }

    @Override
    public String getProductAbbrevName(int inx) throws ProductInvalidParameterException {
        if (!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL)) {
            return LocalTab.getProductAbbrevName(ViewTab.get(inx).rowNo);
        }
        return LocalTab.getProductAbbrevName(ViewKodTab.get(inx).rowNo);
    }

    @Override
    public boolean getProductIsPromotion(int inx) throws ProductInvalidParameterException {
        if (!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL)) {
            return LocalTab.getProductIsPromotion(ViewTab.get(inx).rowNo);
        }
        return LocalTab.getProductIsPromotion(ViewKodTab.get(inx).rowNo);
    }

    @Override
    public INumber getProductPrice1AsNumber(int inx, boolean header) {
        if (!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL)) {
            // header is passed through to LocalTab unchanged; the same holds for the other price
            // getters.
            return LocalTab.getProductPrice1AsNumber(ViewTab.get(inx).rowNo, header);
        }
        return LocalTab.getProductPrice1AsNumber(ViewKodTab.get(inx).rowNo, header);
    }

    @Override
    public INumber getProductPrice2AsNumber(int inx, boolean header) {
        if (!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL)) {
            return LocalTab.getProductPrice2AsNumber(ViewTab.get(inx).rowNo, header);
        }
        return LocalTab.getProductPrice2AsNumber(ViewKodTab.get(inx).rowNo, header);
    }

    @Override
    public INumber getProductPrice3AsNumber(int inx, boolean header) {
        if (!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL)) {
            return LocalTab.getProductPrice3AsNumber(ViewTab.get(inx).rowNo, header);
        }
        return LocalTab.getProductPrice3AsNumber(ViewKodTab.get(inx).rowNo, header);
    }

    @Override
    public INumber getProductPrice4AsNumber(int inx, boolean header) {
        if (!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL)) {
            return LocalTab.getProductPrice4AsNumber(ViewTab.get(inx).rowNo, header);
        }
        return LocalTab.getProductPrice4AsNumber(ViewKodTab.get(inx).rowNo, header);
    }

    @Override
    public String getProductQuantity(int inx) {
        if (!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL)) {
            return LocalTab.getProductQuantity(ViewTab.get(inx).rowNo);
        }
        return LocalTab.getProductQuantity(ViewKodTab.get(inx).rowNo);
    }

    @Override
    public String getProductUnitName(int inx) {
        if (!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL)) {
            return LocalTab.getProductUnitName(ViewTab.get(inx).rowNo);
        }
        return LocalTab.getProductUnitName(ViewKodTab.get(inx).rowNo);
    }

    @Override
    public String getProductVatRate(int inx) {
        if (!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL)) {
            return LocalTab.getProductVatRate(ViewTab.get(inx).rowNo);
        }
        return LocalTab.getProductVatRate(ViewKodTab.get(inx).rowNo);
    }

    @Override
    synchronized public void setTableDataChangeListener(ITableDataChangeListener listener) {
        // A new listener is told the current sort column and direction straight away so it can
        // show them; with an empty sort column nothing is sent.
        locTableChangeListener = listener;
        if (locCurrSortColumn.length() > 0) {
            if (locTableChangeListener != null) {
                if (Ascending) {
                    locTableChangeListener.setSort(locCurrSortColumn, ITableDataChangeListener.ColumnSortType.ASC);
                } else {
                    locTableChangeListener.setSort(locCurrSortColumn, ITableDataChangeListener.ColumnSortType.DESC);
                }
            }
        }

    }

    @Override
    synchronized public void removeTableDataChangeListener() {
        // Synchronized like the setter. A refresh already queued by the change handler still
        // reaches the listener it captured.
        locTableChangeListener = null;

    }

    @Override
    public void clearFiltersForColumn(String column) {
        // removeColumn returning false means the column had no filter, so nothing is rebuilt and
        // the listener is not told.
        if (!ColumnFiltrTab.removeColumn(column)) {
            return;
        }
        // The column name passed here is ignored because PodgFilt is true; the view is rebuilt
        // from the remaining stored filters.
        Filtr(true, "Name", null, "", ProductListFilterType.ALL);
        if (locTableChangeListener != null) {
            locTableChangeListener.clearFilter(column);
        }

    }

    @Override
    public boolean isColumnFilterAllowed(String column) {

        // Every column, even an unknown name, accepts filters.
        return true;
    }

    /**
     * Metoda informuje czy kolumna może być użyta w wyszukiwaniu
     *
     * @param column nazwa kolumny
     * @return
     */
    @Override
    public boolean isColumnSearchable(String column) {
        return true;
    }

    /**
     * Metoda informuje czy kolumna może być sortowana
     *
     * @param column nazwa kolumny
     * @return
     */
    @Override
    public boolean isColumnSortable(String column) {
        return true;
    }

    /**
     * Metoda służy do przeszukiwania całej zawartości kolumny pod kątem
     * określonej wartości
     *
     * @param column nazwa kolumny w której ma odbywać się szukanie
     * @param s tekst, którego ma szukać
     * @param exactMatch dopasowanie całości lub początku tekstu
     * @return
     */
    @Override
    public int searchInColumn(String column, String s, boolean exactMatch) {

        // Searching needs the column to be the sort column, so the view is first re-sorted
        // ascending by it. This changes the order the user sees and sends a sort notice to the
        // listener. When the column already is the sort column, its direction is left as it is.
        if (!column.equalsIgnoreCase(this.locCurrSortColumn)) {
            this.sortByColumn(column, true);
        }


        int val = -1;
        int idx = 0;
        int upp = 0;

        if (column.equalsIgnoreCase(BARCODE_COL)) {
            // After the re-sort above, the searched column is also the sort column, so this bound
            // fits the list that getCellAsStringAt reads.
            upp = ViewKodTab.size();
        } else {
            upp = ViewTab.size();
        }

        // A linear scan from the top returns the first matching view position, or -1. With
        // exactMatch the whole cell must equal s ignoring case; otherwise a case-insensitive
        // prefix is enough, so s "ab" finds "Abc". An empty s with exactMatch false matches row 0
        // when there is one.
        for (idx = 0; idx < upp; idx++) {
            if (exactMatch) {
                if (this.getCellAsStringAt(idx, column).compareToIgnoreCase(s) == 0) {
                    return idx;
                }
            } else {
                if (this.getCellAsStringAt(idx, column).toUpperCase().startsWith(s.toUpperCase())) {
                    return idx;
                }
            }

        }
        return val;
    }

    /**
     * Metoda służy do ustawiania filtra kolumnowego
     *
     * @param column nazwa kolumny dla której ustawiamy filtr
     * @param conditionType warunek filtrowania
     * @param value wartość filtra
     */
    @Override
    public void setColumnFilter(String column, ITableColumnFilter.ColumnFilterConditionType conditionType, String value) {
        // When ColumnFiltrTab does not take the condition, the view and the listener are left
        // alone.
        if (!ColumnFiltrTab.add(column, conditionType, value)) {
            return;
        }
        // The other stored conditions are not re-applied here; the new condition only narrows what
        // the view already shows.
        Filtr(false, column, conditionType, value, ProductListFilterType.COLUMN);
        if (locTableChangeListener != null) {
            locTableChangeListener.setFilter(column);
        }
    }

    /**
     * Metoda służy do sortowania dla podanej kolumny
     *
     * @param column nazwa kolumny dla której sortujemy
     * @param asc określa rodzaj sortowania: true asc, false desc
     */
    @Override
    public void sortByColumn(String column, boolean asc) {

        // The column is stored before sorting because it also selects which list every getter
        // reads. Switching to Barcode makes ViewKodTab the displayed list, switching away makes
        // ViewTab displayed again, and only that list is sorted.
        Ascending = asc;
        locCurrSortColumn = column;

        if (!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL)) {
            Collections.sort(ViewTab, new TProductComparator(Ascending, locCurrSortColumn));
        } else {
            Collections.sort(ViewKodTab, new TProductComparator(Ascending, locCurrSortColumn));
        }

        // The listener gets the same column string that was passed in, with ASC or DESC from asc.
        if (locTableChangeListener != null) {
            if (Ascending) {
                locTableChangeListener.setSort(column, ITableDataChangeListener.ColumnSortType.ASC);
            } else {
                locTableChangeListener.setSort(column, ITableDataChangeListener.ColumnSortType.DESC);
            }
        }
    }

    /**
     * Metoda zwraca nazwę kolumny po, której aktualnie sortowane są dane
     *
     * @return
     */
    @Override
    public String getCurrentSortColumn() {
        return locCurrSortColumn;
    }

    private boolean valueChange(BigInteger msk) {

        // Tells the change handler whether a changed record may have to move, by testing the mask
        // bit of the column the view is sorted by, using its ProductMask ordinal. For example,
        // when sorted by Price2 with the PRICE2 bit set it returns true. Stock and any unknown
        // sort column always give false, so such rows keep their place.
        if (locCurrSortColumn.compareToIgnoreCase("Name") == 0) {
            return msk.testBit(IProductTab.ProductMask.NAME.ordinal());
        } else {
            if (locCurrSortColumn.compareToIgnoreCase("AbbrevName") == 0) {
                return msk.testBit(IProductTab.ProductMask.ABBREVNAME.ordinal());
            } else {
                if (locCurrSortColumn.compareToIgnoreCase("Price1") == 0) {
                    return msk.testBit(IProductTab.ProductMask.PRICE1.ordinal());
                } else {
                    if (locCurrSortColumn.compareToIgnoreCase("VatRateName") == 0) {
                        return msk.testBit(IProductTab.ProductMask.VAT.ordinal());
                    } else {
                        if (locCurrSortColumn.compareToIgnoreCase("UnitName") == 0) {
                            return msk.testBit(IProductTab.ProductMask.UN.ordinal());
                        } else {
                            if (locCurrSortColumn.compareToIgnoreCase("ProductGroup") == 0) {
                                return msk.testBit(IProductTab.ProductMask.PG.ordinal());
                            } else {
                                if (locCurrSortColumn.compareToIgnoreCase("Barcode") == 0) {
                                    return msk.testBit(IProductTab.ProductMask.BARCODES.ordinal());
                                } else {
                                    if (locCurrSortColumn.compareToIgnoreCase("Price2") == 0) {
                                        return msk.testBit(IProductTab.ProductMask.PRICE2.ordinal());
                                    } else {
                                        if (locCurrSortColumn.compareToIgnoreCase("Price3") == 0) {
                                            return msk.testBit(IProductTab.ProductMask.PRICE3.ordinal());
                                        } else {
                                            if (locCurrSortColumn.compareToIgnoreCase("Price4") == 0) {
                                                return msk.testBit(IProductTab.ProductMask.PRICE4.ordinal());
                                            } else {
                                                if (locCurrSortColumn.compareToIgnoreCase("Indeks") == 0) {
                                                    return msk.testBit(IProductTab.ProductMask.INDEKS.ordinal());
                                                } else {
                                                    if (locCurrSortColumn.compareToIgnoreCase("Stock") == 0) {
                                                        return false;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public INumber getProductQuantityAsNumber(int inx) {
        // Same row resolution as the other getters: ViewKodTab in Barcode mode, ViewTab otherwise.
        if (!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL)) {
            return LocalTab.getProductQuantityAsNumber(ViewTab.get(inx).rowNo);
        }
        return LocalTab.getProductQuantityAsNumber(ViewKodTab.get(inx).rowNo);
    }

    private class TInxRec {

        /**
         * rowNo is a record number in LocalTab, and kodNo is the barcode index within that record;
         * ViewTab entries always use kodNo 0.
         */
        public int rowNo = 0;
        public int kodNo = 0;

        public TInxRec(int rowNo, int kodNo) {
            this.rowNo = rowNo;
            this.kodNo = kodNo;
        }
    }

    private class TViewKodTabComparator implements Comparator<TInxRec> {

        @Override
        public int compare(TInxRec val1, TInxRec val2) {
            // Orders by record number only and ignores kodNo, so all barcode entries of one record
            // compare equal. This is what lets binarySearch find a record among barcode entries.
            int result = 0;
            if (val1.rowNo > val2.rowNo) {
                result = 1;
            } else if (val1.rowNo < val2.rowNo) {
                result = -1;
            }
            return result;
        }
    }

    private class TProductComparator implements Comparator<TInxRec> {

        /**
         * Held per comparator instance, so a comparator built before a sort change keeps the old
         * column and direction.
         */
        private boolean Ascending = false;
        private String Column = "";

        /**
         * @param ascending kierunek sortowania
         * @param column nazwa kolumny sortowanej
         */
        public TProductComparator(boolean ascending, String column) {
            super();
            Ascending = ascending;
            Column = column;
        }

        @Override
        public int compare(TInxRec val1, TInxRec val2) {
            // Delegates to the matching LocalTab compare method, choosing it by column name
            // ignoring case. Only Barcode compares the individual barcodes of the two entries; the
            // other columns compare whole records. An unknown column gives 0 for every pair, and
            // Collections.sort is stable, so the order stays as it was.
            int h = 0;

            if (Column.compareToIgnoreCase("Name") == 0) {
                h = LocalTab.compareProductName(val1.rowNo, val2.rowNo);
            } else if (Column.compareToIgnoreCase("AbbrevName") == 0) {
                h = LocalTab.compareProductAbbrevName(val1.rowNo, val2.rowNo);
            } else if (Column.compareToIgnoreCase("Price1") == 0) {
                h = LocalTab.compareProductPrice1(val1.rowNo, val2.rowNo);
            } else if (Column.compareToIgnoreCase("VatRateName") == 0) {
                h = LocalTab.compareProductVatRate(val1.rowNo, val2.rowNo);
            } else if (Column.compareToIgnoreCase("UnitName") == 0) {
                h = LocalTab.compareProductUnitName(val1.rowNo, val2.rowNo);
            } else if (Column.compareToIgnoreCase("ProductGroup") == 0) {
                h = LocalTab.compareProductPG(val1.rowNo, val2.rowNo);
            } else if (Column.compareToIgnoreCase("Barcode") == 0) {
                h = LocalTab.compareProductBarCode(val1.rowNo, val1.kodNo, val2.rowNo, val2.kodNo);
            } else if (Column.compareToIgnoreCase("Price2") == 0) {
                h = LocalTab.compareProductPrice2(val1.rowNo, val2.rowNo);
            } else if (Column.compareToIgnoreCase("Price3") == 0) {
                h = LocalTab.compareProductPrice3(val1.rowNo, val2.rowNo);
            } else if (Column.compareToIgnoreCase("Price4") == 0) {
                h = LocalTab.compareProductPrice4(val1.rowNo, val2.rowNo);
            } else if (Column.compareToIgnoreCase("Stock") == 0) {
                h = LocalTab.compareProductQuantity(val1.rowNo, val2.rowNo);
            } else if (Column.compareToIgnoreCase("Indeks") == 0) {
                h = LocalTab.compareProductIndeks(val1.rowNo, val2.rowNo);
            }

            // Descending order negates the ascending result, so 1 becomes -1.
            if (!Ascending) {
                h = h * (-1);
            }

            return h;
        }
    }

    /**
     * Applies a batch of change notices to the view lists in place, on the AWT event thread that
     * also reads, filters and sorts them, then asks the listener to refresh.
     */
    private class TProductWithStockNotifyThread implements Runnable {

        /**
         * Packed change notices; the layout is decoded at the top of the loop in run.
         */
        private long[] updatedNumTab = null;

        /**
         * @param updatedTab tablica wartości typu long; dolne 32 bity to numer
         * rekordu, górne 32 bity to maska zmienionych kolumn
         */
        public TProductWithStockNotifyThread(long[] updatedTab) {
            updatedNumTab = updatedTab;

        }

        @Override
        public void run() {
            // The executor thread hands the batch to the AWT event thread and waits until it is
            // done.
            if (!EventQueue.isDispatchThread()) {
                // invokeAndWait runs this same object on the event thread, where isDispatchThread
                // is true and the body below runs. The worker thread stays blocked meanwhile, so
                // two batches are never applied at the same time.
                try {
                    EventQueue.invokeAndWait(this);
                } catch (Exception e) {
                    // An interrupt from dispose only ends the wait; a failed batch is not reported.
                }
                // The executor pass ends here; every list change happens in the event-thread pass.
                return;
            }

            int f = -1;
            int index = -1;

            for (int i = 0; i < updatedNumTab.length; i++) {

                index = -1;
                // Each notice packs the record number in its low 32 bits and a mask of changed
                // columns in its high 32 bits. For (4L << 32) | 7, the record is 7 and the mask is
                // 4, so bit 2 is set, and valueChange reports a change when the sort column's
                // ProductMask ordinal is 2.
                f = (int) updatedNumTab[i];

                Integer kol = (int) (updatedNumTab[i] >> 32);
                // The mask goes through its decimal text into a BigInteger so that valueChange can
                // test bits by ordinal.
                BigInteger msk = new BigInteger(kol.toString());

                // In record mode the changed record is found by a linear scan of ViewTab, and only
                // ViewTab is updated.
                if (!locCurrSortColumn.equalsIgnoreCase(BARCODE_COL)) {
                    for (int j = 0; j < ViewTab.size(); j++) {
                        if (ViewTab.get(j).rowNo == f) {
                            index = j;
                            break;
                        }
                    }
                    if (index >= 0) {
                        //rekord istnieje a filtr jest nadal spełniony, jedynie przeniesienie pozycji
                        if (CheckByFiltr(f, 0) && !LocalTab.getProductIsDeleted(f)) {
                            // A record keeps its place unless the sorted column changed. If it
                            // did, the record is taken out and put back where binary search places
                            // it in the still sorted list.
                            if (valueChange(msk)) {
                                // The record is removed before searching so that the search does
                                // not find its own old entry.
                                ViewTab.remove(index);
                                index = Collections.binarySearch(ViewTab, new TInxRec(f, 0), new TProductComparator(Ascending, locCurrSortColumn));
                                // binarySearch returns -(insertion point) - 1 when no equal entry
                                // exists, so -3 means insert at position 2. A found index places
                                // the record next to records that sort the same.
                                if (index < 0) {
                                    ViewTab.add(((-index) - 1), new TInxRec(f, 0));
                                } else {
                                    ViewTab.add(index, new TInxRec(f, 0));
                                }
                            }
                        } else {
                            //usuwanie rekordu z indexu, bo nie spełnia warunków filtra
                            ViewTab.remove(index);
                        }
                    } else {
                        //rekordu nie ma w indexie
                        if (CheckByFiltr(f, 0) && !LocalTab.getProductIsDeleted(f)) {
                            // A record that now passes the filters and is not deleted is inserted
                            // at its sorted place, which keeps ViewTab ordered for the next binary
                            // search.
                            index = Collections.binarySearch(ViewTab, new TInxRec(f, 0), new TProductComparator(Ascending, locCurrSortColumn));
                            if (index < 0) {
                                ViewTab.add(((-index) - 1), new TInxRec(f, 0));
                            } else {
                                ViewTab.add(index, new TInxRec(f, 0));
                            }
                        }
                    }
                } else {
                    // In Barcode mode a record's entries are rebuilt only when valueChange reports
                    // a barcode change. All its entries are removed, and each of its barcodes that
                    // passes CheckByFiltr is inserted at its sorted place.
                    if (valueChange(msk)) {
                        //usuwanie obecnych rekordów
                        for (int j = 0; j < ViewKodTab.size(); j++) {
                            if (ViewKodTab.get(j).rowNo == f) {
                                ViewKodTab.remove(j);
                                // j is stepped back because remove shifts the next entry into
                                // position j.
                                j--;
                            }
                        }
                        //dodawanie nowych wartości
                        for (int j = 0; j < LocalTab.getProductBarCodeCount(f); j++) {
                            // Each barcode is tested on its own, so only the barcodes that meet
                            // the Barcode conditions come back.
                            if (CheckByFiltr(f, j) && !LocalTab.getProductIsDeleted(f)) {
                                index = Collections.binarySearch(ViewKodTab, new TInxRec(f, j), new TProductComparator(Ascending, locCurrSortColumn));
                                if (index < 0) {
                                    ViewKodTab.add(((-index) - 1), new TInxRec(f, j));
                                } else {
                                    ViewKodTab.add(index, new TInxRec(f, j));
                                }
                            }
                        }
                    } else {
                        //sprawdzanie czy obiekt nie jest miękko usunięty
                        if (LocalTab.getProductIsDeleted(f)) {
                            for (int j = 0; j < ViewKodTab.size(); j++) {
                                if (ViewKodTab.get(j).rowNo == f) {
                                    ViewKodTab.remove(j);
                                    j--;
                                }
                            }
                        }
                    }
                }
            }

            // Here this is the notice Runnable, so the lock is on it rather than on the table.
            synchronized (this) {
                if (locTableChangeListener != null) {
                    // updateData runs on the AWT event thread after this batch.
                    EventQueue.invokeLater(new Runnable() {

                        // The listener is read when this Runnable is built, so updateData goes to
                        // that listener even if it is removed or replaced before the queued call
                        // runs.
                        ITableDataChangeListener tmpList = locTableChangeListener;

                        @Override
                        public void run() {
                            // Any Throwable from the listener is printed and swallowed, so it does
                            // not escape into the event thread.
                            try {
                                tmpList.updateData();
                            } catch (Throwable th) {
                                th.printStackTrace();
                            }

                        }
                    });
                }
            }

        }
    }
}
