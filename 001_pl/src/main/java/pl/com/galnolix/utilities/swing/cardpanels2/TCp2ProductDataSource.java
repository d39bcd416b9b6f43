/*
 * Turns a pattern into the list of buttons a card panel shows, reading everything from one product
 * table view whose filters it resets and then sets on each call. getButtonsByPattern clears all
 * filters and then dispatches on the pattern type. GROUPLIST, CATEGORYLIST and PARAMLIST build
 * navigation buttons, each carrying a pattern for the next level: group to items, or category to
 * its parameter values to matching items. ITEMLIST and GASTROSETLIST apply filters and emit one
 * button per remaining product, priced at the level the listener reports. Because every call
 * clears the filters first, earlier calls do not change later results, but the table stays
 * filtered after an ITEMLIST or GASTROSETLIST call.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.category.CategoryInvalidParameterException;
import pl.com.galnolix.retail.category.ICategoryTable;
import pl.com.galnolix.retail.category.ICategoryValueTable;
import pl.com.galnolix.retail.product.IProduct;
import pl.com.galnolix.retail.product.IProductGroupListEditor;
import pl.com.galnolix.retail.product.IProductTableView;
import pl.com.galnolix.retail.product.ProductGroupInvalidParameterException;
import pl.com.galnolix.retail.product.ProductInvalidParameterException;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Źródło danych dla panelu kart towarów utworzone na podstawie tabeli towarów
 */
class TCp2ProductDataSource implements ICp2PanelDataSource {

    /** Tabela towarów */
    private final IProductTableView prodTable;

    /** Żródło danych wyliczające aktualny poziom cen sprzedaży */
    private final ICp2PriceLevelListener priceLevelListener;

    /**
     * Receives one FINEST entry per getButtonsByPattern call, with the pattern text and the number
     * of buttons built.
     */
    private final IEventJournal log;

    /**
     * Tworzy żródło danych dla panelu kart produktów uwtworzone na podstawie podanej tabeli towarów
     * 
     * @param productTable
     */
    TCp2ProductDataSource(IProductTableView productTable,
            ICp2PriceLevelListener priceLevelListener, IEventJournal log) {
        this.prodTable = productTable;
        this.log = log;
        // A null listener is replaced by one that always reports level 1, so product buttons then
        // carry price 1 as their price.
        if (priceLevelListener == null) {
            //
            // domyślna implementacja priceLevelListener
            //
            this.priceLevelListener = new ICp2PriceLevelListener() {
                @Override
                public int getPriceLevel() {
                    return 1;
                }
            };
        } else {
            this.priceLevelListener = priceLevelListener;
        }
    }

    @Override
    public Iterable<ICp2ButtonDataSourceInfo> getButtonsByPattern(ICp2Pattern pattern) throws ECp2Exception {
        ArrayList<ICp2ButtonDataSourceInfo> buttonList = new ArrayList<ICp2ButtonDataSourceInfo>();
        //
        // uformuj listę asortymentu zgodnie z podanym 'pattern'
        //
        clearProdTabFilters();

        // The filters were cleared just above, so results don't depend on the previous pattern.
        // USERDEFINED patterns fall through with no action and yield an empty list.
        switch (pattern.getPatternType()) {
            case USERDEFINED:
                //
                // Tego patternu nie da się wykorzystać dla tego typu źródła danych.
                // Ignoruj.
                //
                break;

            case GASTROSETLIST:
                createButtonsByPatternGastroSetList(buttonList);
                break;

            case GROUPLIST:
                createButtonsByPatternGroupList(buttonList);
                break;

            case ITEMLIST:
                createButtonsByPatternItemlist(buttonList, pattern);
                break;

            case CATEGORYLIST:
                createButtonsByPatternCategoryList(buttonList, pattern);
                break;

            case PARAMLIST:
                createButtonsByPatternParamList(buttonList, pattern);
                break;
        }
        // Logged after building, so a pattern that matched nothing logs "buttons: 0".
        log.logEvent(Level.FINEST, String.format("PANEL -> pattern: \"%s\"; buttons: %d", pattern.toString(), buttonList.size()));
        return buttonList;
    }

    /**
     * Tworzy listę guzików zgodną z wzorcem typu PARAMLIST.
     */
    private void createButtonsByPatternParamList(ArrayList<ICp2ButtonDataSourceInfo> buttonList, ICp2Pattern pattern) throws ECp2Exception {
        //
        // Ustaw kategorię zgodnie z patternem
        //
        IProductTableView.ICategoryFilterItem catFltItem = prodTable.getCategoryFilter().createNewFilterItem();
        // The filter item here is only used to browse the category and value lists; it is
        // cancelled in the finally block rather than accepted, unlike in the ITEMLIST path.
        try {
            ICategoryTable categoryList = catFltItem.getCategoryList();

            // pattern typu PARAMLIST powinien zawierać tylko jeden warunek - nazwę kategorii
            if (pattern.getConditions().length != 1)
                throw new ECp2Exception("Pattern typu PARAMLIST musi mieć paramatr - nazwę kategorii (1)");
            // Checks the shape that TCp2Pattern's PARAMLIST creators produce: exactly one
            // condition, and that condition is a category name.
            if (!(pattern.getConditions()[0] instanceof ICp2Pattern.ICp2PatternConditionCategoryName))
                throw new ECp2Exception("Pattern typu PARAMLIST musi mieć paramatr - nazwę kategorii (2)");
            ICp2Pattern.ICp2PatternConditionCategoryName cat = (ICp2Pattern.ICp2PatternConditionCategoryName) pattern.getConditions()[0];
            
            // The category name in the pattern is compared with the string form of each category
            // id, because CATEGORYLIST buttons put the id there.
            int index = findCategoryIndexById(categoryList, cat.getCategoryName());
            // Selects the category so that the value list read next belongs to it.
            catFltItem.setCategoryAsListIndex(index);

            //
            // Przeglądaj wszystkie parametry kategorii i każdemu z nich wygeneruj osobny guzik
            //
            ICategoryValueTable vTable = catFltItem.getCategoryValueList();
            int valueCount = vTable.getCount();
            for (int i = 0; i < valueCount; i++) {
                try {
                    UdrIdentifier valId = vTable.getIdAt(i);
                    String valName = vTable.getNameAt(i);

                    // Rows with a null id are skipped. Each other value becomes a navigation
                    // button with zero prices and quantity, whose pattern is
                    // "ITEMLIST;CATPARAM=<category>/<valueId>", e.g. "ITEMLIST;CATPARAM=3/9" for
                    // category 3 and value 9. A parse failure here is not caught per row and ends
                    // the whole call.
                    if (!valId.isNull()) {
                        TCp2Pattern itemPattern = TCp2Pattern.createFromPatternString(String.format("ITEMLIST;CATPARAM=%s/%s", cat.getCategoryName(), valId.toString()));
                        buttonList.add(new TCp2ButonDataSourceInfo(itemPattern, valName, "", TNumbersFactory.ZERO, TNumbersFactory.ZERO, TNumbersFactory.ZERO, TNumbersFactory.ZERO, TNumbersFactory.ZERO, "", "", TNumbersFactory.ZERO));
                    }
                } catch (CategoryInvalidParameterException ex) {
                    // A row that cannot be read is printed to stderr and skipped; the remaining
                    // values still get buttons.
                    ex.printStackTrace();
                }
            }
        } finally {
            // Runs even when an ECp2Exception leaves the method, so the browsing item is closed on
            // every path.
            catFltItem.cancel();
        }
    }

    /**
     * Tworzy listę guzików zgodną z wzorcem typu CATEGORYLIST.
     */
    private void createButtonsByPatternCategoryList(ArrayList<ICp2ButtonDataSourceInfo> buttonList, ICp2Pattern pattern) {
        // Uses a filter item for browsing and then cancels it, as the PARAMLIST path does; the
        // pattern argument is not consulted.
        IProductTableView.ICategoryFilterItem catFltItem = prodTable.getCategoryFilter().createNewFilterItem();
        try {
            ICategoryTable cat_table = catFltItem.getCategoryList();
            int catCount = cat_table.getCount();
            for (int i = 0; i < catCount; i++) {
                try {
                    UdrIdentifier catId = cat_table.getIdAt(i);
                    String catName = cat_table.getNameAt(i);

                    // Each category with a non-null id becomes a button leading to
                    // "PARAMLIST;CATEGORY=<id>", the form createButtonsByPatternParamList expects.
                    // Here parse failures are printed and skipped row by row.
                    if (!catId.isNull()) {
                        TCp2Pattern itemPattern = TCp2Pattern.createFromPatternString(String.format("PARAMLIST;CATEGORY=%s", catId.toString()));
                        buttonList.add(new TCp2ButonDataSourceInfo(itemPattern, catName, "", TNumbersFactory.ZERO, TNumbersFactory.ZERO, TNumbersFactory.ZERO, TNumbersFactory.ZERO, TNumbersFactory.ZERO, "", "", TNumbersFactory.ZERO));
                    }
                } catch (CategoryInvalidParameterException ex) {
                    ex.printStackTrace();
                } catch (ECp2Exception ex) {
                    ex.printStackTrace();
                }
            }
        } finally {
            catFltItem.cancel();
        }
    }

    /**
     * Tworzy listę guzików zgodną z wzorcem typu GROUPLIST.
     */
    private void createButtonsByPatternGroupList(ArrayList<ICp2ButtonDataSourceInfo> buttonList) {
        //
        // Przeglądaj grupy i każdej z nich wygeneruj osobny guzik
        //
        IProductGroupListEditor pg_table = prodTable.getProductGroupFilter().getProductGroupFilter().getProductGroupListEditor();
        // Reads the group filter's list editor without changing the selection. Each group with a
        // non-null id yields a button whose pattern "ITEMLIST;GROUP=<id>" is later resolved by
        // findGroupIndexById.
        int pgCount = pg_table.getCount();
        for (int i = 0; i < pgCount; i++) {
            try {
                UdrIdentifier pgId = pg_table.getIdAt(i);
                String pgName = pg_table.getNameAt(i);

                if (!pgId.isNull()) {
                    TCp2Pattern itemPattern = TCp2Pattern.createFromPatternString(String.format("ITEMLIST;GROUP=%s", pgId.toString()));
                    buttonList.add(new TCp2ButonDataSourceInfo(itemPattern, pgName, "", TNumbersFactory.ZERO, TNumbersFactory.ZERO, TNumbersFactory.ZERO, TNumbersFactory.ZERO, TNumbersFactory.ZERO, "", "", TNumbersFactory.ZERO));
                }
            } catch (ProductGroupInvalidParameterException ex) {
                ex.printStackTrace();
            } catch (ECp2Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Tworzy listę guzików zgodną z wzorcem typu ITEMLIST.
     */
    private void createButtonsByPatternItemlist(ArrayList<ICp2ButtonDataSourceInfo> buttonList, ICp2Pattern pattern) throws ECp2Exception {
        //
        // Ustaw wartości filtrów grupy asortymentowej, kategorii/parametrów
        // tabeli produktów
        //
        for (ICp2Pattern.ICp2PatternCondition condition : pattern.getConditions()) {
            // Conditions are applied in order onto the table cleared by getButtonsByPattern. A
            // group id that findGroupIndexById cannot match is skipped without error, and the
            // group filter stays unset.
            if (condition instanceof ICp2Pattern.ICp2PatternConditionGroupName) {
                //
                // definiuj grupę asortymentową produktów (warunek patternu)
                //
                int index = findGroupIndexById(((ICp2Pattern.ICp2PatternConditionGroupName) condition).getGroupName());
                if (index >= 0) prodTable.getProductGroupFilter().getProductGroupFilter().setValueAsListIndex(index);
            }
            if (condition instanceof ICp2Pattern.ICp2PatternConditionCatParam) {
                //
                // definiuj kategorię i jego parametr (warunek patternu)
                //
                ICp2Pattern.ICp2PatternConditionCatParam cat_prm = (ICp2Pattern.ICp2PatternConditionCatParam) condition;
                // Each CATPARAM condition gets its own filter item, which is accepted only after
                // both the category and the value have been found.
                IProductTableView.ICategoryFilterItem c_f_item = prodTable.getCategoryFilter().createNewFilterItem();
                try {
                    String catName = cat_prm.getCategoryName();
                    String paramName = cat_prm.getParam();
                    //
                    // Jeżeli kategoria o podanym identyfikatorze nie istnieje
                    // to index = -1 i zgłaszany jest wyjątek ECp2Exception
                    //
                    int index = findCategoryIndexById(c_f_item.getCategoryList(), catName);
                    if (index < 0) {
                        throw new ECp2Exception("Brak kategorii o ID = " + String.valueOf(catName));
                    }
                    c_f_item.setCategoryAsListIndex(index);
                    //
                    // Jeżeli parametr nie zawiera nazwy kategorii, dołącz ją:
                    // parameter = "Nazwa_parametru:Nazwa_kategorii"
                    //
                    if (TTools.countWords(paramName, ":") == 1) {
                        // When TTools.countWords finds a single ':'-separated word, the category
                        // is appended, e.g. param "9" with category "3" becomes "9:3". A param
                        // that already splits into more words is used unchanged.
                        paramName += (":" + catName);
                    }
                    //
                    // Jeżeli wartość parametru o podanym identyfikatorze nie istnieje
                    // to index = -1 i zgłaszany jest wyjątek ECp2Exception
                    //
                    index = findValueIndexById(c_f_item.getCategoryValueList(), paramName);
                    if (index < 0) {
                        throw new ECp2Exception("Brak parametru o ID = " + String.valueOf(paramName));
                    }
                    c_f_item.setCategoryValueAsListIndex(index);
                    // Reached only when both lookups succeed; on any failure, the handler below
                    // cancels the item instead.
                    c_f_item.accept();
                } catch (Exception ex) {
                    // Any exception, including the ECp2Exception thrown above for a missing
                    // category or value, is printed and the item cancelled. An unmatched CATPARAM
                    // condition therefore does not stop the listing; products are listed without
                    // that filter.
                    ex.printStackTrace();
                    c_f_item.cancel();
                }
            }
        }
        //
        // Generuj guziki na podstawie producktów, które wyfiltrowane atrybutami
        // obiektu prodTable
        //
        int plevel = priceLevelListener.getPriceLevel();
        // The price level is read once per call. The count reflects the filters set above, and
        // each remaining row becomes one product button.
        int count = prodTable.getCount();
        for (int i = 0; i < count; i++) {
            try {
                String name = prodTable.getProductBarCode(i);
                String caption = prodTable.getProductName(i);
                String abbrev = prodTable.getProductAbbrevName(i);
                INumber price = TNumbersFactory.ZERO;
                // Levels 1 to 4 select the matching price column; any other value, such as 0 or 5,
                // falls back to price 1.
                switch (plevel) {
                    case 1:
                        price = prodTable.getProductPrice1AsNumber(i, true);
                        break;
                    case 2:
                        price = prodTable.getProductPrice2AsNumber(i, true);
                        break;
                    case 3:
                        price = prodTable.getProductPrice3AsNumber(i, true);
                        break;
                    case 4:
                        price = prodTable.getProductPrice4AsNumber(i, true);
                        break;
                    default:
                        price = prodTable.getProductPrice1AsNumber(i, true);
                }
                INumber price1 = prodTable.getProductPrice1AsNumber(i, true);
                INumber price2 = prodTable.getProductPrice2AsNumber(i, true);
                INumber price3 = prodTable.getProductPrice3AsNumber(i, true);
                INumber price4 = prodTable.getProductPrice4AsNumber(i, true);
                String unit = prodTable.getProductUnitName(i);
                // The bar code serves as both the button name and its special value; all four
                // price levels are passed as well as the selected price.
                String special = name;
                INumber quantity = prodTable.getProductQuantityAsNumber(i);
                buttonList.add(new TCp2ButonDataSourceInfo(
                        name,
                        caption,
                        abbrev,
                        price,
                        price1,
                        price2,
                        price3,
                        price4,
                        unit,
                        special,
                        quantity));
            } catch (ProductInvalidParameterException ex) {
                // A product row that cannot be read is printed and skipped, so the list can hold
                // fewer buttons than count.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Tworzy listę guzików zgodną z wzorcem typu GASTROSETLIST.
     *
     * @param buttonList
     */
    private void createButtonsByPatternGastroSetList(ArrayList<ICp2ButtonDataSourceInfo> buttonList) {
        //
        // Utwórz listą guzików generowanych tylko ze towarów typu GASTROSET
        //
        prodTable.getProductTypeFilter().setProductType(IProduct.ProductType.GASTROSET);
        //
        // Generuj guziki na podstawie producktów, które wyfiltrowane atrybutami
        // obiektu prodTable
        //
        int plevel = priceLevelListener.getPriceLevel();
        // Only the product type filter is set here, since getButtonsByPattern cleared the others.
        // The row loop works as in the ITEMLIST path: price by level 1 to 4 with price 1 as
        // fallback, and the bar code as both name and special value.
        int count = prodTable.getCount();
        for (int i = 0; i < count; i++) {
            try {
                String name = prodTable.getProductBarCode(i);
                String caption = prodTable.getProductName(i);
                String abbrev = prodTable.getProductAbbrevName(i);
                INumber price = TNumbersFactory.ZERO;
                switch (plevel) {
                    case 1:
                        price = prodTable.getProductPrice1AsNumber(i, true);
                        break;
                    case 2:
                        price = prodTable.getProductPrice2AsNumber(i, true);
                        break;
                    case 3:
                        price = prodTable.getProductPrice3AsNumber(i, true);
                        break;
                    case 4:
                        price = prodTable.getProductPrice4AsNumber(i, true);
                        break;
                    default:
                        price = prodTable.getProductPrice1AsNumber(i, true);
                }
                INumber price1 = prodTable.getProductPrice1AsNumber(i, true);
                INumber price2 = prodTable.getProductPrice2AsNumber(i, true);
                INumber price3 = prodTable.getProductPrice3AsNumber(i, true);
                INumber price4 = prodTable.getProductPrice4AsNumber(i, true);
                String unit = prodTable.getProductUnitName(i);
                String special = name;
                INumber quantity = prodTable.getProductQuantityAsNumber(i);
                buttonList.add(new TCp2ButonDataSourceInfo(
                        name,
                        caption,
                        abbrev,
                        price,
                        price1,
                        price2,
                        price3,
                        price4,
                        unit,
                        special,
                        quantity));
            } catch (ProductInvalidParameterException ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Scans the group list linearly, comparing each id's string form to the given text. It returns
     * the first matching index, or -1 when none matches or the list is empty; rows whose id cannot
     * be read are printed and skipped.
     */
    private int findGroupIndexById(String id) {
        IProductGroupListEditor pg_table = prodTable.getProductGroupFilter().getProductGroupFilter().getProductGroupListEditor();
        int count = pg_table.getCount();
        for (int i = 0; i < count; i++) {
            try {
                UdrIdentifier rid = pg_table.getIdAt(i);
                if (rid.toString().equals(id)) {
                    return i;
                }
            } catch (ProductGroupInvalidParameterException ex) {
                ex.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Does the same first-match scan over a category table; the ITEMLIST path turns a result of -1
     * into an ECp2Exception.
     */
    private int findCategoryIndexById(ICategoryTable cat_table, String id) {
        int count = cat_table.getCount();
        for (int i = 0; i < count; i++) {
            try {
                UdrIdentifier rid = cat_table.getIdAt(i);
                if (rid.toString().equals(id)) {
                    return i;
                }
            } catch (CategoryInvalidParameterException ex) {
                ex.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Does the same scan over a category value table, matching ids such as "9:3" built in the
     * ITEMLIST path.
     */
    private int findValueIndexById(ICategoryValueTable v_table, String id) {
        int count = v_table.getCount();
        for (int i = 0; i < count; i++) {
            try {
                UdrIdentifier rid = v_table.getIdAt(i);
                if (rid.toString().equals(id)) {
                    return i;
                }
            } catch (CategoryInvalidParameterException ex) {
                ex.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Resets the group, category, product type and column filters so that every pattern starts
     * from the full product table; getButtonsByPattern calls this before dispatching.
     */
    private void clearProdTabFilters() {
        prodTable.getProductGroupFilter().clearFilter();
        prodTable.getCategoryFilter().clearFilter();
        prodTable.getProductTypeFilter().clearFilter();
        prodTable.clearAllColumnFilters();
    }
}
