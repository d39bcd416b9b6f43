/*
 * Builds button descriptions for the CP2 panel tree from a product table view, according to the
 * type of a pattern. Each call first resets the table's group, category, product-type and column
 * filters. It then fills a list with one entry per top-level group, category, category value or
 * product. Group, category and value buttons carry a new pattern string (ITEMLIST or PARAMLIST),
 * so pressing one leads a level deeper. Product buttons carry barcode, names, four prices, unit
 * and quantity read from the filtered table. The table and its filters are state shared across
 * calls, so filters set by an ITEMLIST or GASTROSETLIST call stay in force until the next call
 * clears them.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.category.CategoryInvalidParameterException;
import pl.com.galnolix.retail.category.ICategoryTable;
import pl.com.galnolix.retail.category.ICategoryValueTable;
import pl.com.galnolix.retail.product.IProduct;
import pl.com.galnolix.retail.product.IProductGroup;
import pl.com.galnolix.retail.product.IProductGroupListEditor;
import pl.com.galnolix.retail.product.IProductTableView;
import pl.com.galnolix.retail.product.ProductEditingException;
import pl.com.galnolix.retail.product.ProductGroupInvalidParameterException;
import pl.com.galnolix.retail.product.ProductInvalidParameterException;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Źródło danych dla drzewa paneli CP2
 *
 */
class TCp2ProductDataSource implements ICp2PanelDataSource{

    //interfejs do tablicy prpraduktów
    private final IProductTableView prodTable;

    //obiekt obsługi zdarzeń
    private final IEventJournal log;

    //obiekt odczytujący aktualny poziom cen
    private final ICp2PriceLevelListener priceLevelListener;

    /**
     * The three fields are final and set once here. A null listener is replaced by an anonymous
     * one that always reports level 1, so priceLevelListener is never null in the rest of the
     * class. The table and journal are stored as given.
     */
    TCp2ProductDataSource(IProductTableView prodTable, ICp2PriceLevelListener priceLevelListener, IEventJournal log) {
        this.prodTable =  prodTable;
        this.log = log;
        //a może istnieje priceLevelListener - ustalanie aktualnego poziomu cenowego?
        if (priceLevelListener == null){
            //nie istnieje priceLevelListener
            this.priceLevelListener = new ICp2PriceLevelListener(){
                //standardowy poziom ceny - 1
                private int priceLevel = 1;

                @Override
                public int getPriceLevel() {
                    return priceLevel;
                }
            };
        } else {
            //istnieje priceLevelListener
            this.priceLevelListener = priceLevelListener;
        }
    }

    /**
     * odlaczamy się od bazy danych używanej dla odczytu buttonów
     *
     */
    @Override
    public void dispose() {
        // Releases the product table held by this source, the same table every button query reads
        // and filters.
        prodTable.dispose();
    }

   
    /**
     * Tworzymy, na podstawie patternu, buttony i odpowiadające im patterny.
     * 
     * Obsługiwane są patterny typu: PARAMLIST; ITEMLIST; GROUPLIST; CATEGORYLIST; GASTROSETLIST.
     *
     * @return
     *    lista informacji o buttonach
     * @throws ECp2Exception
     *     błąd patternu
     */
    @Override
    public Iterable<ICp2ButtonDataSourceInfo> getButtonsByPattern(ICp2Pattern pattern) throws ECp2Exception {
        // Entries are appended here by the chosen builder; pattern types not handled in the switch
        // fall to the default branch and give an empty list.
        ArrayList<ICp2ButtonDataSourceInfo> res = new  ArrayList<ICp2ButtonDataSourceInfo>();

        // The table's filters must be cleared before any builder runs, because a previous ITEMLIST
        // or GASTROSETLIST call leaves its group, category or type filter set on the shared table
        // and would otherwise narrow this result.
        log.logEvent(Level.FINEST, "PANEL -> clear tab filters");
        //czyszczenie filtrów tablicy towarów wykorzystywanej dla automatycznego tworzenia buttonów
        clearProdTabFilters();

        log.logEvent(Level.FINEST, "PANEL -> start reading buttons from db");
        // Each case passes the same result list to one builder. Only ITEMLIST and PARAMLIST get
        // the pattern itself, because their conditions choose the group, category or value.
        switch (pattern.getPatternType()) {
            case GROUPLIST: {
                //lista buttonów przedstawiająca grupy towarow na najwyższym poziomie hierarchii menu
                createButtonsByPatternGroupList(res);
                break;
            }
            case ITEMLIST: {
                //button lista towarów - lista przefiltrowana zgodnie z listą warunków pattern
                createButtonsByPatternItemlist(res, pattern);
                break;
            }
            case CATEGORYLIST: {
                // lista wszystych dostępnych kategorii
                createButtonsByPatternCategoryList(res, pattern);
                break;
            }
            case PARAMLIST: {
                // lista parametrów kategorii
                createButtonsByPatternParamList(res, pattern);
                break;
            }
            case GASTROSETLIST: {
                //lista buttonów przedstawiająca zestawy gastro
                createButtonsByPatternGastroSetList(res);
                break;
            }
            default:
                break;
        }

        // Logs the pattern and how many buttons were built, e.g. a GROUPLIST giving 3 top-level
        // groups logs buttons: 3.
        String info = String.format("PANEL -> pattern: \"%s\"; buttons: %d", pattern.toString(), res.size());
        log.logEvent(Level.FINEST, info);
        return res;
    }

    @Override
    public boolean isHidden(ICp2Panel panel){
        // Only automatic panels whose pattern is ITEMLIST can be hidden; every other panel returns
        // false without touching the table.
        boolean result = false;
         if (panel.getAutoType() ==  ICp2Panel.AutoType.Auto && panel.getAutoGuidelines().getAutoPattern().getPatternType() == ICp2Pattern.PatternType.ITEMLIST){
             // Checks the conditions in order and stops at the first group condition whose group
             // editor reports hidden-on-panels. A condition naming a group not found in the list
             // (index -1) is passed over.
             for (ICp2Pattern.ICp2PatternCondition condition : panel.getAutoGuidelines().getAutoPattern().getConditions()){
                 try {
                     if (condition instanceof ICp2Pattern.ICp2PatternConditionGroupId){
                         // Group-id conditions match the group's identifier text exactly, through
                         // findGroupIndexById.
                         final int pos = findGroupIndexById(((ICp2Pattern.ICp2PatternConditionGroupId)condition).getGroupId());
                         if (pos >= 0){
                             final IProductGroupListEditor grpEdt = prodTable.getProductGroupFilter().getProductGroupFilter().getProductGroupListEditor();
                             if (grpEdt.getItemEditor(pos, true).isHiddenOnPanels()){
                                 result = true;
                                 break;
                             }
                         }
                     }
                     // Group-name conditions match case-insensitively; a condition of any other
                     // kind, such as a category parameter, is not checked here.
                     if (condition instanceof ICp2Pattern.ICp2PatternConditionGroupName){
                         final int pos = findGroupIndexByName(((ICp2Pattern.ICp2PatternConditionGroupName)condition).getGroupName());
                         if (pos >= 0){
                             final IProductGroupListEditor grpEdt = prodTable.getProductGroupFilter().getProductGroupFilter().getProductGroupListEditor();
                             if (grpEdt.getItemEditor(pos, true).isHiddenOnPanels()){
                                 result = true;
                                 break;
                             }
                         }
                     }
                 } catch (ProductEditingException ex) {
                     // An editing failure is logged as SEVERE and the loop goes on to the next
                     // condition, so one unreadable group does not stop the check.
                     this.log.logEvent(Level.SEVERE, ex.getMessage(), ex);
                 }
             }
         }
        return result;
    }

    /**
     * Tworzenie buttonów typu PARAMLIST
     * @param res
     *     lista tworzonych buttonów
     * @param pattern
     *     pattern z warunkiem kategorii
     */
    private void createButtonsByPatternParamList(ArrayList<ICp2ButtonDataSourceInfo> res, ICp2Pattern pattern) throws ECp2Exception {
        // A fresh category filter item is used only to read the category and value lists; the
        // finally block cancels it, so this builder never leaves a category filter on the table.
        IProductTableView.ICategoryFilterItem fi = prodTable.getCategoryFilter().createNewFilterItem();
        try {
            //kategoria kat oparametrach
            ICategoryTable categoryTable = fi.getCategoryList();

            int catIndex = -1;
            // PARAMLIST needs exactly one condition, and it must name a category by id, external
            // id or name. Zero or several conditions raise the "(1)" error, and a single condition
            // of another kind raises the "(2)" error.
            if (pattern.getConditions().length == 1) {
                if (pattern.getConditions()[0] instanceof ICp2Pattern.ICp2PatternConditionCategoryId){ //konkretna kategoria
                    catIndex = findCategoryIndexById(categoryTable, ((ICp2Pattern.ICp2PatternConditionCategoryId) pattern.getConditions()[0]).getCategoryId());
                } else if (pattern.getConditions()[0] instanceof ICp2Pattern.ICp2PatternConditionCategoryExtId){ //konkretna kategoria
                    catIndex = findCategoryIndexByExtId(categoryTable, ((ICp2Pattern.ICp2PatternConditionCategoryExtId) pattern.getConditions()[0]).getCategoryExtId());
                } else if (pattern.getConditions()[0] instanceof ICp2Pattern.ICp2PatternConditionCategoryName){ //konkretna kategoria
                    catIndex = findCategoryIndexByName(categoryTable, ((ICp2Pattern.ICp2PatternConditionCategoryName) pattern.getConditions()[0]).getCategoryName());
                } else {
                    throw new ECp2Exception("Pattern typu PARAMLIST musi mieć parametr - nazwę/id lub ExternalId kategorii (2)");
                }
            } else {
                throw new ECp2Exception("Pattern typu PARAMLIST musi mieć parametr - nazwę/id lub ExternalId kategorii (1)");
            }

            // A category that is not found (index -1) gives no buttons and no error.
            if (catIndex >= 0) {
                // Choosing the category on the filter item fills its value list, so the value list
                // must be read after this call.
                fi.setCategoryAsListIndex(catIndex);
                ICategoryValueTable categoryValueTable = fi.getCategoryValueList();
                try {
                    int numVal = categoryValueTable.getCount();
                    UdrIdentifier catId = categoryTable.getIdAt(catIndex);
                    // One button per category value whose id is not null. For category id 5 and
                    // value id 9 the button's pattern is ITEMLIST;CATPARAM=5/9 and its label is
                    // the value name.
                    for (int valueIx = 0; valueIx < numVal; valueIx++) {
                        UdrIdentifier catValueId = categoryValueTable.getIdAt(valueIx);
                        String catValueName = categoryValueTable.getNameAt(valueIx);
                        if (!catValueId.isNull()) {
                            TCp2Pattern pattern2 = TCp2Pattern.createFromPatternString(String.format("ITEMLIST;CATPARAM=%s/%s", catId.toString(), catValueId.toString()));
                            // Value buttons carry only a label and a drill-down pattern; text
                            // fields are empty and every number is zero.
                            res.add(new TCp2ButonDataSourceInfo(pattern2, catValueName, "", TNumbersFactory.ZERO, TNumbersFactory.ZERO, TNumbersFactory.ZERO, TNumbersFactory.ZERO, TNumbersFactory.ZERO, "", "", TNumbersFactory.ZERO));
                        }
                    }
                } catch (CategoryInvalidParameterException ex) {
                    // The try surrounds the whole loop, so an error on one value ends the loop but
                    // keeps the buttons already added.
                    ex.printStackTrace();
                }
            }
        } finally {
            //filtr kategorii nie jest stosowany
            fi.cancel();
        }
    }

    private void createButtonsByPatternCategoryList(ArrayList<ICp2ButtonDataSourceInfo> res, ICp2Pattern pattern) {
        // As in PARAMLIST, the filter item is only read from and is cancelled in the finally
        // block.
        IProductTableView.ICategoryFilterItem fi = prodTable.getCategoryFilter().createNewFilterItem();
        try {
            ICategoryTable categoryTable = fi.getCategoryList();
            // One PARAMLIST button per category with a non-null id, e.g. category id 5 gives
            // PARAMLIST;CATEGORY=5. The pattern condition text is not otherwise used.
            int numCat = categoryTable.getCount();
            for (int catIx = 0; catIx < numCat; catIx++) {
                // Errors are caught per category, so a failing category is skipped and the loop
                // goes on with the next index.
                try {
                    UdrIdentifier catId = categoryTable.getIdAt(catIx);
                    String catName = categoryTable.getNameAt(catIx);
                    if (!catId.isNull()) {
                        TCp2Pattern pattern2 = TCp2Pattern.createFromPatternString(String.format("PARAMLIST;CATEGORY=%s", catId.toString()));
                        res.add(new TCp2ButonDataSourceInfo(pattern2, catName, "", TNumbersFactory.ZERO, TNumbersFactory.ZERO, TNumbersFactory.ZERO, TNumbersFactory.ZERO, TNumbersFactory.ZERO, "", "", TNumbersFactory.ZERO));
                    }
                } catch (CategoryInvalidParameterException ex) {
                    ex.printStackTrace();
                } catch (ECp2Exception ex) {
                    ex.printStackTrace();
                }
            }
        } finally {
            //filtr kategorii nie jest stosowany
            fi.cancel();
        }
    }
    /**
     * Tworzenie buttona typu GROUPLIST
     *
     * @param res
     *     lista tworzonych buttonów
     */
    private void createButtonsByPatternGroupList(ArrayList<ICp2ButtonDataSourceInfo> res) {
        //UWAGA, nie zmieniamy filtra grupy towarów
        IProductGroupListEditor grList = prodTable.getProductGroupFilter().getProductGroupFilter().getProductGroupListEditor();
        // Walks the whole group list. This works because the group filter itself is not changed
        // here, only read.
        int grNum = grList.getCount();
        for (int grIx = 0; grIx < grNum; grIx++) {
            try {
                UdrIdentifier grId = grList.getIdAt(grIx);
                String grName = grList.getNameAt(grIx);
                // Only groups without a parent are taken, i.e. the first level of the hierarchy. A
                // group is left out when its editor marks it hidden on panels.
                if (!grId.isNull() && grList.getParentForId(grId) == null) { //sprawdzam czy gr po poziomie 1. hiraerchii
                    if (!grList.getItemEditor(grIx, false).isHiddenOnPanels()){
                        // Each visible top-level group becomes an ITEMLIST;GROUP=<id> pattern, so
                        // pressing it builds that group's subgroups and products.
                        TCp2Pattern pattern = TCp2Pattern.createFromPatternString(String.format("ITEMLIST;GROUP=%s", grId.toString()));
                        res.add(new TCp2ButonDataSourceInfo(pattern, grName, "", TNumbersFactory.ZERO, TNumbersFactory.ZERO, TNumbersFactory.ZERO, TNumbersFactory.ZERO, TNumbersFactory.ZERO, "", "", TNumbersFactory.ZERO));
                    }
                }
            } catch (ProductGroupInvalidParameterException ex) {
                // Each of the three exceptions only skips the current group index; the loop goes
                // on.
                ex.printStackTrace();
            } catch (ProductEditingException ex) {
                ex.printStackTrace();
            } catch (ECp2Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * First applies the pattern's conditions as filters on the shared table, then builds subgroup
     * buttons for the selected groups, then one button per product left in the filtered table. The
     * order matters because both button lists are read from the filters set in the first loop.
     */
    private void createButtonsByPatternItemlist(ArrayList<ICp2ButtonDataSourceInfo> res, ICp2Pattern pattern) throws ECp2Exception {
        //ustawianie filtra grupy: znajdowanie indeksu grupy towarów
        for (ICp2Pattern.ICp2PatternCondition condition : pattern.getConditions()) {
            // Each group condition found sets the group filter to that index, so with several
            // group conditions the last one that matches a group wins. A group that is not found
            // leaves the filter as it was.
            if (condition instanceof ICp2Pattern.ICp2PatternConditionGroupId) {
                int groupIx = findGroupIndexById(((ICp2Pattern.ICp2PatternConditionGroupId) condition).getGroupId());
                if (groupIx >= 0) {
                    prodTable.getProductGroupFilter().getProductGroupFilter().setValueAsListIndex(groupIx);
                }
            }
            //grupa po NAZWIE
            if (condition instanceof ICp2Pattern.ICp2PatternConditionGroupName) {
                int groupIx = findGroupIndexByName(((ICp2Pattern.ICp2PatternConditionGroupName) condition).getGroupName());
                if (groupIx >= 0) {
                    prodTable.getProductGroupFilter().getProductGroupFilter().setValueAsListIndex(groupIx);
                }
            }
            //grupa po ExternalId
            if (condition instanceof ICp2Pattern.ICp2PatternConditionGroupExtId) {
                // Lookup by external id always returns -1 from findGroupIndexByExtId, so the group
                // filter is left unchanged.
                int groupIx = findGroupIndexByExtId(((ICp2Pattern.ICp2PatternConditionGroupExtId) condition).getGroupExtId());
                if (groupIx >= 0) {
                    prodTable.getProductGroupFilter().getProductGroupFilter().setValueAsListIndex(groupIx);
                }
            }
            //ustawianie filtra kategorii: znajdowanie indeksu kategorii/ustalenie typu kategorii
            if (condition instanceof ICp2Pattern.ICp2PatternConditionCatParamId
                    || condition instanceof ICp2Pattern.ICp2PatternConditionCatParamExtId
                    || condition instanceof ICp2Pattern.ICp2PatternConditionCatParamName) {
                // A new filter item is made for each category-parameter condition. It is applied
                // with accept only when both the category and its value are found; any other
                // result lands in the catch, which cancels it.
                IProductTableView.ICategoryFilterItem fi = prodTable.getCategoryFilter().createNewFilterItem();
                ICategoryTable categoryTable = fi.getCategoryList();
                try {
                    int catIx = -1;
                    String valueParam = null;
                    if (condition instanceof ICp2Pattern.ICp2PatternConditionCatParamId) {
                        ICp2Pattern.ICp2PatternConditionCatParamId paramIdCondition = (ICp2Pattern.ICp2PatternConditionCatParamId) condition;
                        // The category id is kept apart because it may be added to the parameter
                        // id below, and it is also used to find the category index.
                        String catId = paramIdCondition.getCategoryId();
                        valueParam = paramIdCondition.getParamId();
                        catIx = findCategoryIndexById(categoryTable, catId);
                        //jeżeli id parametru ma jedno słowo, dopisujemy do niego id kategorii
                        if (TTools.countWords(valueParam, ":") == 1){
                            valueParam += ":" + catId;
                        }
                    } else if (condition instanceof ICp2Pattern.ICp2PatternConditionCatParamExtId){
                        ICp2Pattern.ICp2PatternConditionCatParamExtId paramIdCondition = (ICp2Pattern.ICp2PatternConditionCatParamExtId) condition;
                        catIx = findCategoryIndexByExtId(categoryTable, paramIdCondition.getCategoryExtId());
                        valueParam = paramIdCondition.getParamExtId();
                    } else if (condition instanceof ICp2Pattern.ICp2PatternConditionCatParamName){
                        ICp2Pattern.ICp2PatternConditionCatParamName paramIdCondition = (ICp2Pattern.ICp2PatternConditionCatParamName) condition;
                        catIx = findCategoryIndexByName(categoryTable, paramIdCondition.getCategoryName());
                        valueParam = paramIdCondition.getParamName();
                    }
                    // The value list belongs to the selected category, so setCategoryAsListIndex
                    // must run before any value lookup.
                    if (catIx >= 0) {
                        //znaleziona - ustalamy ją jako filtra
                        fi.setCategoryAsListIndex(catIx);
                        int catValIx = -1;
                        if (condition instanceof ICp2Pattern.ICp2PatternConditionCatParamId) {
                            catValIx = findValueIndexById(fi.getCategoryValueList(), valueParam);
                        } else if (condition instanceof ICp2Pattern.ICp2PatternConditionCatParamExtId){
                            catValIx = findValueIndexByExtId(fi.getCategoryValueList(), valueParam);
                        } else if (condition instanceof ICp2Pattern.ICp2PatternConditionCatParamName){
                            catValIx = findValueIndexByName(fi.getCategoryValueList(), valueParam);
                        }
                        if (catValIx >= 0) {
                            fi.setCategoryValueAsListIndex(catValIx);
                        } else {
                            // A missing value or category throws here, but the catch below in the
                            // same method takes it: it is printed, the item is cancelled and the
                            // remaining conditions are still applied.
                            throw new ECp2Exception("Brak parametru: " + condition.toString());
                        }
                        //zatwierdzamy filtr kategorii dla tablicy towarów
                        fi.accept();
                    } else {
                        throw new ECp2Exception("Brak kategorii: " + ( condition.toString() ));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    //filtr kategorii nie jest stosowany
                    fi.cancel();
                }
            }
        }

        //=== TWORZENIE BUTTONÓW
        //najpierw buttony podgrup dla wybranych grup produktów
        IProductGroup[] valueGrArr = prodTable.getProductGroupFilter().getProductGroupFilter().getValueAsProductGroup();

        if (valueGrArr != null && valueGrArr.length != 0) {
            IProductGroupListEditor grList = prodTable.getProductGroupFilter().getProductGroupFilter().getProductGroupListEditor();
            for (IProductGroup grid : valueGrArr) {
                try {
                    // For each child id of a selected group, the group list is searched from the
                    // start to find that child's index. The index is needed to get its name and
                    // editor. The search stops at the first match, and a child marked hidden on
                    // panels gives no button.
                    for (UdrIdentifier id : grList.getChildrenForId(grid.getId())) {
                        for (int k = 0; k < grList.getCount(); k++) {
                            UdrIdentifier grId = grList.getIdAt(k);
                            if (grId.compareUdr(id) == 0 && !grList.getItemEditor(k, false).isHiddenOnPanels()) {
                                String grName = grList.getNameAt(k);
                                // A subgroup button drills down in the same way as a top-level
                                // group, with ITEMLIST;GROUP=<child id>.
                                TCp2Pattern pattern2 = TCp2Pattern.createFromPatternString(String.format("ITEMLIST;GROUP=%s", id.toString()));
                                res.add(new TCp2ButonDataSourceInfo(pattern2, grName, "", TNumbersFactory.ZERO, TNumbersFactory.ZERO, TNumbersFactory.ZERO, TNumbersFactory.ZERO, TNumbersFactory.ZERO, "", "", TNumbersFactory.ZERO));
                                break;
                            }
                        }
                    }
                } catch (ProductGroupInvalidParameterException ex) {
                    ex.printStackTrace();
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }

        //następnie buttony towarów z przefiltrowanej tablicy
        int priceLevel = this.priceLevelListener.getPriceLevel();
        // The count is taken after all filters are applied, so only products passing the group,
        // category and column filters become buttons.
        int numProd = prodTable.getCount();
        for (int prodIx = 0; prodIx < numProd; prodIx++) {
            try {
                String barCode = prodTable.getProductBarCode(prodIx);
                String name1 = prodTable.getProductName(prodIx);
                String name2 = prodTable.getProductAbbrevName(prodIx);
                final INumber actualPrice;
                // Levels 1 to 4 pick the matching price as the actual price; any other level, e.g.
                // 0 or 7, falls back to price 1.
                switch (priceLevel){
                    case 1:
                        actualPrice = prodTable.getProductPrice1AsNumber(prodIx, true);
                        break;
                    case 2:
                        actualPrice = prodTable.getProductPrice2AsNumber(prodIx, true);
                        break;
                    case 3:
                        actualPrice = prodTable.getProductPrice3AsNumber(prodIx, true);
                        break;
                    case 4:
                        actualPrice = prodTable.getProductPrice4AsNumber(prodIx, true);
                        break;
                    default:
                        actualPrice = prodTable.getProductPrice1AsNumber(prodIx, true);
                        break;
                }
                // Price 1 is also passed as the normal price, together with prices 2 to 4. With
                // level 3 the button therefore has price 3 as actual price and price 1 as normal
                // price.
                INumber normalPrice = prodTable.getProductPrice1AsNumber(prodIx, true);
                INumber price2 = prodTable.getProductPrice2AsNumber(prodIx, true);
                INumber price3 = prodTable.getProductPrice3AsNumber(prodIx, true);
                INumber price4 = prodTable.getProductPrice4AsNumber(prodIx, true);
                String unitName = prodTable.getProductUnitName(prodIx);
                INumber stanNumber = prodTable.getProductQuantityAsNumber(prodIx);
                // The barcode is passed twice, as the first and the tenth constructor argument.
                // The stock quantity is the last argument.
                res.add(new TCp2ButonDataSourceInfo(barCode, name1, name2, actualPrice, normalPrice, price2, price3, price4, unitName, barCode, stanNumber));
            } catch (ProductInvalidParameterException ex) {
                // A product that cannot be read is skipped; the remaining products still get
                // buttons.
                ex.printStackTrace();
            }
        }
    }
    /**
     * Tworzenie buttona typu GASTROSETLIST
     *
     * @param res
     *     lista tworzonych buttonów
     */
    private void createButtonsByPatternGastroSetList(ArrayList<ICp2ButtonDataSourceInfo> res) {
        // Limits the shared table to GASTROSET products. The filter stays set after this call
        // until the next getButtonsByPattern clears it.
        prodTable.getProductTypeFilter().setProductType(IProduct.ProductType.GASTROSET);
        // The price level is fixed at 1 here, not read from the listener, so the switch below
        // always takes price 1 as the actual price.
        int priceLevel = 1;
        // Every product left after the type filter becomes a button, built with the same fields
        // and argument order as in the ITEMLIST builder.
        int numProd = prodTable.getCount();
        for (int prodIx = 0; prodIx < numProd; prodIx++) {
            try {
                String barCode = prodTable.getProductBarCode(prodIx);
                String name1 = prodTable.getProductName(prodIx);
                String name2 = prodTable.getProductAbbrevName(prodIx);
                final INumber actualPrice;
                switch (priceLevel){
                    case 1:
                        actualPrice = prodTable.getProductPrice1AsNumber(prodIx, true);
                        break;
                    case 2:
                        actualPrice = prodTable.getProductPrice2AsNumber(prodIx, true);
                        break;
                    case 3:
                        actualPrice = prodTable.getProductPrice3AsNumber(prodIx, true);
                        break;
                    case 4:
                        actualPrice = prodTable.getProductPrice4AsNumber(prodIx, true);
                        break;
                    default:
                        actualPrice = prodTable.getProductPrice1AsNumber(prodIx, true);
                        break;
                }
                INumber normalPrice = prodTable.getProductPrice1AsNumber(prodIx, true);
                INumber price2 = prodTable.getProductPrice2AsNumber(prodIx, true);
                INumber price3 = prodTable.getProductPrice3AsNumber(prodIx, true);
                INumber price4 = prodTable.getProductPrice4AsNumber(prodIx, true);
                String unitName = prodTable.getProductUnitName(prodIx);
                INumber stanNumber = prodTable.getProductQuantityAsNumber(prodIx);
                res.add(new TCp2ButonDataSourceInfo(barCode, name1, name2, actualPrice, normalPrice, price2, price3, price4, unitName, barCode, stanNumber));
            } catch (ProductInvalidParameterException ex) {
                // As in ITEMLIST, an unreadable product is skipped without stopping the loop.
                ex.printStackTrace();
            }
        }
    }

    /**
    * Wyszukiwanie indeksu grupy towarow o id
    *
    * @return
    *     Indeks lub -1 dla jego braku
    */
    private int findGroupIndexById( String grIdStr){
        // The id is compared as the exact text of UdrIdentifier.toString(); the first matching
        // index is returned. Indexes whose id cannot be read are printed and skipped.
        IProductGroupListEditor grEditor = prodTable.getProductGroupFilter().getProductGroupFilter().getProductGroupListEditor();
        int num = grEditor.getCount();
        for (int k = 0; k < num; k++) {
            try {
                UdrIdentifier id = grEditor.getIdAt(k);
                if (id.toString().equals(grIdStr)){
                    return k;
                }
            } catch (ProductGroupInvalidParameterException ex) {
                ex.printStackTrace();
            }
        }
        //nie ma
        return -1;
    }

    /**
    * Wyszukiwanie indeksu grupy towarow o nazwie (bez względu na wielkość liter)
    *
    * @return
    *     Indeks lub -1 dla jego braku
    */
    private int findGroupIndexByName( String grIdStr){
        // The comparison ignores letter case, so "Drinks" and "DRINKS" both match; when two groups
        // share a name, the lower index wins.
        IProductGroupListEditor grEditor = prodTable.getProductGroupFilter().getProductGroupFilter().getProductGroupListEditor();
        int num = grEditor.getCount();
        for (int k = 0; k < num; k++) {
            try {
                String grName = grEditor.getNameAt(k);
                if (grName.toString().equalsIgnoreCase(grIdStr)){
                    return k;
                }
            } catch (ProductGroupInvalidParameterException ex) {
                ex.printStackTrace();
            }
        }
        //nie ma
        return -1;
    }

    /**
    * Wyszukiwanie indeksu grupy towarow o ExternalId - nieobsługiwane
    *
    * @return
    *     zawsze -1
    */
    private int findGroupIndexByExtId( String grIdStr){
        // Returns -1 for every input, so callers always treat an external-id group condition as
        // not found.
        return -1;
    }


    //kategorie

    /**
     * Wyszukiwanie indeksu kategorii o id.
     *
     * @param categoryId
     * @return
     *    Indeks kategorii lub -1 dla jego braku.
     */
    private int findCategoryIndexById(ICategoryTable catTab, String categoryId){
        // Scans the given category table, not the product table, comparing each identifier's text
        // exactly with the requested id. The first match wins, and indexes that fail to read are
        // skipped.
        int num = catTab.getCount();
        for (int k = 0; k < num; k++) {
            try {
                UdrIdentifier id = catTab.getIdAt(k);
                if (id.toString().equals(categoryId)){
                    return k;
                }
            } catch (CategoryInvalidParameterException ex) {
                ex.printStackTrace();
            }
        }
        //nie ma
        return -1;
    }

    /**
     * Wyszukiwanie indeksu kategorii o ExternalId - nieobsługiwane.
     *
     * @param categoryId
     * @return
     *  zawsze -1
     */
    private int findCategoryIndexByExtId(ICategoryTable catTab, String categoryId){
        // Returns -1 for every input, so PARAMLIST and ITEMLIST treat an external-id category as
        // not found.
        return -1;
    }
	
    /**
     * Wyszukiwanie indeksu kategorii o nazwie (bez względu na wielkość liter)
     *
     * @param catName
     *     nazwa kategorii
     * @return
     *    Indeks kategorii lub -1 dla jego braku.
     */
    private int findCategoryIndexByName(ICategoryTable catTab, String catName){
        // Case-insensitive, first match wins; a null requested name matches nothing, since
        // equalsIgnoreCase returns false for null.
        int num = catTab.getCount();
        for (int k = 0; k < num; k++) {
            try {
                String nameStr = catTab.getNameAt(k);
                if (nameStr.toString().equalsIgnoreCase(catName)){
                    return k;
                }
            } catch (CategoryInvalidParameterException ex) {
                ex.printStackTrace();
            }
        }
        //nie ma
        return -1;
    }

    
    //parametry kategorii

    /**
     * Wyszukiwanie par. po id
     *
     * @param pCatValId
     *     id parametru
     * @param catValTab
     * @return
     *    Indeks parametru o zadanym id lub -1 dla jego braku.
     */
    private int findValueIndexById(ICategoryValueTable catValTab, String pCatValId){
        // The id text must match exactly, so for a category parameter the caller may first have
        // added ":<category id>" to the requested id. The value table must come from a filter item
        // whose category is already set.
        int num = catValTab.getCount();
        for (int k = 0; k < num; k++) {
            try {
                UdrIdentifier id = catValTab.getIdAt(k);
                if (id.toString().equals(pCatValId)){
                    return k;
                }
            } catch (CategoryInvalidParameterException ex) {
                ex.printStackTrace();
            }
        }
        //nie ma
        return -1;
    }

    /**
     * Wyszukiwanie par. po ExternalId - nieobsługiwane
     *
     * @param pCatValExtId
     *     ExternalId parametru
     * @return
     *    zawsze -1
     */
    private int findValueIndexByExtId(ICategoryValueTable catTab, String pCatValExtId){
        // Returns -1 for every input, so an external-id parameter condition always ends in the
        // "Brak parametru" exception in the ITEMLIST builder.
        return -1;
    }

    /**
     * Wyszukiwanie par. po nazwie
     *
     * @param pCatValName
     *     nazwa parametru
     * @return
     *    Indeks parametru o zadanej nazwa lub -1 dla jego braku.
     */
    private int findValueIndexByName(ICategoryValueTable catTab, String pCatValName){
        // Case-insensitive match on the value names of the selected category's value list; the
        // lowest matching index is returned.
        int num = catTab.getCount();
        for (int k = 0; k < num; k++) {
            try {
                String catValName = catTab.getNameAt(k);
                if (catValName.toString().equalsIgnoreCase(pCatValName)){
                    return k;
                }
            } catch (CategoryInvalidParameterException ex) {
                ex.printStackTrace();
            }
        }
        //nie ma
        return -1;
    }

    /**
     * Resets every filter kind the builders can set — group, category, product type and column
     * filters — so each build starts from the full product table.
     */
    private void clearProdTabFilters() {
        //wyłączamy filtr grupy towarów
        prodTable.getProductGroupFilter().clearFilter();
        //wyłączamy fitr kategorii
        prodTable.getCategoryFilter().clearFilter();
        //wyłączamy fitr typu towarów
        prodTable.getProductTypeFilter().clearFilter();
        //kasowanie pozostawionych filtrów kolumn
        prodTable.clearAllColumnFilters();
    }
}
