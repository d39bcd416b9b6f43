/*
 * Holds one kitchen display document: header data (order numbers, user, table, printer, counters,
 * status flags, kitchen comment), a list of items still to make and a list of items already done.
 * It is built either from loose values, with items copied into new TDocDisplayItem objects, or
 * from a UdrStruct, and toUdr writes the same state back into a UdrStruct. compareTo,
 * compareToDone and markChanges match this document's items against another IDocDisplay by id or
 * by name. The two matching helpers also call setChanges on the other document. changeOrderDone
 * derives a copy whose done list holds the larger quantity per item id.
 */
package pl.com.galnolix.kitchenserverdisplay;

import java.util.ArrayList;

import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDocDisplay implements IDocDisplay{

    /**
     * Returned by getPosPrinterId and stored under the key kasaid.
     */
    private int kasaid;

    // Identyfikator dokumentu
    // Identyfikator dokumentu wykorzystywany jest do rozpoznawania dokumentów
    private UdrIdentifier dokid;

    // Flaga bledu
    private boolean sendError;

    // Nazwa dokumentu
    private String nazwa = "";

    // Data twowrzennia dokumentu
    private IDateTime creation;

    // Lista pozycji do zrealizowania
    private ArrayList<TDocDisplayItem> list;

    // Lista pozycji zrealizowanych (w przypadku modyfkacji/usuwania)
    private ArrayList<TDocDisplayItem> listDone;

    // Licznik dokumentow
    private Integer docDayCounter;

    // Ilosc dokumentu
    private INumber locDocDisplayQuantity = pl.com.galnolix.utilities.numbers.TNumbersFactory.ONE;

    // Numer drukarki
    private int printerNumber;

    // Typ dokumentu - poprawnie zamkniety
    private boolean isClose;

    // Typ dokumentu - zwrot
    private boolean isReturn;

    // Typ dokumentu - usuniety/anulowany
    private boolean isDeleted;

    // Flaga zmian
    private boolean changes = false;

    // Status dokumentu ( uniwersalny )
    private IDocDisplay.DokumentDisplayType status;

    // Flaga czy dany dokument ma być pokazywany na ekranie kuchennym
    private boolean locIsAllowedReadByKitchenScreen;

    // Informacja czy zlecenie drukowania ma zachowac sie w specyficzny sposob
    // dla zamowienien sprzedajacych, ktore nie zostaly zmodyfikowane przez operatora
    private boolean locLeavePrintingOrderIfNotChanged;

    // Informacja o pełnym numerze dokumentu zamówienia Pos
    private String fullPosOrderNo = "";

    // Informacja o numerze dokumentu zamówienia Pos
    private String orderNo = "";

    // Opcjonalny komentarz do kuchni
    private String locKitchenComment;

    // Informacja czy komentarz do kuchni zostal zmieniony
    private boolean locKitchenCommentChanged = false;

    // Nazwa uzytkownika
    private String userName = "";

    // Numer stolika GastroTableNo
    private String gastroTableNo = "";

    // Konstruktor (pozycje bez anulacji)
    TDocDisplay(int printerNumber, String fullPosOrderNo, String orderNo,
                                                   String userName, String gastroTableNo, IDocDisplay.DokumentDisplayType status,
                                                   INumber quantity, String name, int kasaid, UdrIdentifier dokid, ArrayList<IDocDisplayItem> list, String locKitchenComment) {
        // new String(...) throws NullPointerException for a null argument, so userName,
        // gastroTableNo, both order numbers and name must be non-null here; the creation time is
        // the moment of construction.
        this.userName = new String(userName);
        this.gastroTableNo = new String(gastroTableNo);
        this.fullPosOrderNo = new String(fullPosOrderNo);
        this.orderNo = new String(orderNo);
        this.printerNumber = printerNumber;
        this.creation = TDateTimeFactory.createDateTime();
        this.nazwa = new String(name);
        this.kasaid = kasaid;
        this.dokid = dokid;
        this.sendError = false;
        // Quantity is stored as given; the second constructor always uses ONE instead.
        locDocDisplayQuantity = quantity;

        // setType derives isClose, isReturn and isDeleted from the status; for a status outside
        // its four cases the three flags keep their default false.
        setType(status);

        this.list = new ArrayList<TDocDisplayItem>();
        for (int i = 0; i < list.size(); i++) {
            // Items are copied through the five-argument item constructor, so the storno flag of
            // the given items is not passed on here, unlike in the second constructor.
            this.list.add(new TDocDisplayItem(list.get(i).getItemId(), list.get(i).isFormulaItem(), list.get(i).getQuantity(), list.get(i).getName(), list.get(i).getSelectedGastroComments()));
        }

        // The done list starts empty; it is filled only by setItemsDone, the UdrStruct constructor
        // or changeOrderDone.
        listDone = new ArrayList<TDocDisplayItem>();

        this.locKitchenComment = locKitchenComment;
    }

    // Konstruktor porownania tickat kuchennego
    TDocDisplay(ArrayList<IDocDisplay.IDocDisplayItem> list,
                                                   int printerNumber, String fullPosOrderNo, String orderNo, String userName,
                                                   String gastroTableNo, IDocDisplay.DokumentDisplayType status, IDateTime time,
                                                   String name, int kasaid, UdrIdentifier dokid, String locKitchenComment) {

        // Unlike the first constructor, the creation time is the passed time object rather than
        // the current time, and the quantity is always ONE.
        this.userName = new String(userName);
        this.gastroTableNo = new String(gastroTableNo);
        this.fullPosOrderNo = new String(fullPosOrderNo);
        this.orderNo = new String(orderNo);
        this.printerNumber = printerNumber;
        this.creation = time;
        this.nazwa = new String(name);
        this.kasaid = kasaid;
        this.dokid = dokid;
        this.sendError = false;
        this.locDocDisplayQuantity = TNumbersFactory.ONE;

        setType(status);

        this.list = new ArrayList<TDocDisplayItem>();
        for (int i = 0; i < list.size(); i++) {
            // Passes isItemStorno so each copied item keeps its storno flag.
            this.list.add(new TDocDisplayItem(list.get(i).getItemId(), list.get(i).isFormulaItem(), list.get(i).getQuantity(), list.get(i).getName(), list.get(i).getSelectedGastroComments(), list.get(i).isItemStorno()));
        }

        listDone = new ArrayList<TDocDisplayItem>();

        this.locKitchenComment = locKitchenComment;
    }

    // Konstruktor
    TDocDisplay(UdrStruct doc) throws UdrException {
        // Opcjonalne parametry
        userName = UdrGetter.getFieldAsString(doc, "UserName");
        gastroTableNo = UdrGetter.getFieldAsString(doc, "GastroTableNo");
        // fullPosOrderNo and orderNo keep their field initializer value when the struct lacks
        // them.
        if (doc.hasField("fullPosOrderNo")) {
            fullPosOrderNo = doc.getFieldStringValue("fullPosOrderNo");
        }
        if (doc.hasField("orderNo")) {
            orderNo = doc.getFieldStringValue("orderNo");
        }
        // Parametry wymagane
        creation = TDateTimeFactory.createDateTime(doc.getFieldDateValue("creation"));
        this.nazwa = new String(doc.getFieldStringValue("name"));

        this.kasaid = doc.getFieldIntegerValue("kasaid");
        this.dokid = doc.getFieldIdentifierValue("dokid");
        this.printerNumber = doc.getFieldIntegerValue("printerNumber");

        this.sendError = doc.getFieldBooleanValue("SendError");
        this.isClose = doc.getFieldBooleanValue("isClose");
        this.isReturn = doc.getFieldBooleanValue("isReturn");
        this.isDeleted = doc.getFieldBooleanValue("isDeleted");
        this.locDocDisplayQuantity = TNumbersFactory.createNumber(doc.getFieldBigDecimalValue("quantity"));

        // valueOf throws IllegalArgumentException when the stored text is not the name of a
        // DokumentDisplayType constant.
        this.status = IDocDisplay.DokumentDisplayType.valueOf(doc.getFieldStringValue("status"));
        // -1 marks a missing counter both when the field is absent and when it holds null,
        // matching what getDocDayCounter returns for a null field.
        if (doc.hasField("docDayCounter")) {
            if (doc.getFieldIntegerValue("docDayCounter") != null) {
                this.docDayCounter = doc.getFieldIntegerValue("docDayCounter");
            } else {
                this.docDayCounter = -1;
            }
        } else {
            this.docDayCounter = -1;
        }

        this.list = new ArrayList<TDocDisplayItem>();
        UdrTable items = doc.getFieldTableValue("Items");
        for (int i = 0; i < items.getCount(); i++) {
            // Each table entry is cast to UdrStruct and parsed by the item constructor, keeping
            // the table order.
            this.list.add(new TDocDisplayItem((UdrStruct) items.getValue(i)));
        }

        this.listDone = new ArrayList<TDocDisplayItem>();
        UdrTable itemsDone = doc.getFieldTableValue("ItemsDone");
        for (int i = 0; i < itemsDone.getCount(); i++) {
            this.listDone.add(new TDocDisplayItem((UdrStruct) itemsDone.getValue(i)));
        }

        // An absent, null or empty comment all become the empty string, so a document read from a
        // struct never holds a null kitchen comment.
        if (doc.hasField("KitchenComment")) {
            if ((doc.getFieldStringValue("KitchenComment") != null) && (doc.getFieldStringValue("KitchenComment").length() > 0)) {
                locKitchenComment = doc.getFieldStringValue("KitchenComment");
            } else {
                locKitchenComment = "";
            }
        } else {
            locKitchenComment = "";
        }

        // Both flags default to false for structs written without them.
        if (doc.hasField("IsAllowedReadByKitchenScreen")) {
            locIsAllowedReadByKitchenScreen = doc.getFieldBooleanValue("IsAllowedReadByKitchenScreen");
        } else {
            locIsAllowedReadByKitchenScreen = false;
        }

        if (doc.hasField("LeavePrintingOrderIfNotChanged")) {
            locLeavePrintingOrderIfNotChanged = doc.getFieldBooleanValue("LeavePrintingOrderIfNotChanged");
        } else {
            locLeavePrintingOrderIfNotChanged = false;
        }
    }

    @Override
    public void setChanges() {
        changes = true;
    }

    @Override
    public boolean isChanged() {
        return changes;
    }

    @Override
    public String getDocName() {
        return nazwa;
    }

    @Override
    public INumber getQuantity() {
        return locDocDisplayQuantity;
    }

    @Override
    public int getPosPrinterId() {
        return kasaid;
    }

    @Override
    public UdrIdentifier getDocId() {
        return dokid;
    }

    @Override
    public String getKitchenComment() {
        return locKitchenComment;
    }

    @Override
    public IDateTime getTime() {
        return creation;
    }

    // Licznik dokumentow (-1 gdy brak)
    @Override
    public int getDocDayCounter() {
        // docDayCounter is null only when one of the first two constructors built the object and
        // setDocDayCounter was never called.
        return (docDayCounter != null) ? docDayCounter : -1;
    }

    // Licznik paragonow
    @Override
    public void setDocDayCounter(int count) {
        docDayCounter = count;
    }

    @Override
    public TDocDisplayItem getItem(int index) {
        // Indexes the to-do list only; done items are read through getItemsDone. Throws
        // IndexOutOfBoundsException outside 0..getItemCount()-1.
        return list.get(index);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void setSendError() {
        sendError = true;
    }

    @Override
    public boolean isError() {
        return sendError;
    }

    @Override
    public int getPrinterNumber() {
        return printerNumber;
    }

    @Override
    public IDocDisplay.DokumentDisplayType getType() {
        return status;
    }

    @Override
    public boolean isClose() {
        return isClose;
    }

    @Override
    public boolean isDeleted() {
        return isDeleted;
    }

    @Override
    public boolean isReturn() {
        return isReturn;
    }

    @Override
    public void setTime(IDateTime czas) {
        // Stores a new IDateTime built from the long value of czas, not the passed object itself.
        creation = TDateTimeFactory.createDateTime(czas.getTime().getTime());
    }

    @Override
    public long getUtc() {
        // Returns 0 when no creation time is set, otherwise the long value of the creation date.
        if (creation != null) {
            return creation.getTime().getTime();
        } else {
            return 0;
        }
    }

    @Override
    public void setDeleted() {
        isDeleted = true;
    }

    @Override
    public UdrStruct toUdr() throws UdrException {

        // Both item lists are written as STRUCT tables, each entry produced by the item's own
        // toUdr.
        TBasicUdrStruct struct = new TBasicUdrStruct();

        TBaseUdrTable items = new pl.com.galnolix.udr.TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        for (int i = 0; i < list.size(); i++) {
            items.addElement(list.get(i).toUdr());
        }
        struct.addTableValue("Items", items);

        TBaseUdrTable itemsDone = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        for (int i = 0; i < listDone.size(); i++) {
            itemsDone.addElement(listDone.get(i).toUdr());
        }
        struct.addTableValue("ItemsDone", itemsDone);

        struct.addBigDecimalValue("Quantity", locDocDisplayQuantity.asBigDecimal());
        struct.addIntegerValue("kasaid", kasaid);
        struct.addIdentifierValue("dokid", dokid);
        struct.addStringValue("fullPosOrderNo", fullPosOrderNo);
        struct.addStringValue("orderNo", orderNo);
        struct.addIntegerValue("printerNumber", printerNumber);
        struct.addStringValue("name", nazwa);

        // Status is stored by enum constant name so that the UdrStruct constructor can restore it
        // with valueOf.
        struct.addStringValue("status", status.name());
        struct.addDateValue("creation", creation.getTime());
        struct.addBooleanValue("sendError", sendError);
        struct.addBooleanValue("isClose", isClose);
        struct.addBooleanValue("isDeleted", isDeleted);
        struct.addBooleanValue("isReturn", isReturn);
        struct.addBooleanValue("isChanged", changes);

        // The counter key is left out while docDayCounter is null; the reading constructor then
        // falls back to -1.
        if (docDayCounter != null) {
            struct.addIntegerValue("docDayCounter", docDayCounter);
        }

        struct.addStringValue("UserName", userName);
        struct.addStringValue("GastroTableNo", gastroTableNo);
        struct.addStringValue("KitchenComment", locKitchenComment);
        struct.addBooleanValue("IsAllowedReadByKitchenScreen", locIsAllowedReadByKitchenScreen);
        struct.addBooleanValue("LeavePrintingOrderIfNotChanged", locLeavePrintingOrderIfNotChanged);

        return struct;
    }

    /**
     * True only when both documents have the same item count and every non-formula item here has
     * an item in display with the same id and an equal quantity (compareTo == 0). Formula items
     * count toward the size check but are not matched. Each successful match calls setChanges on
     * display, so display can end up marked changed even when a later item fails and false is
     * returned.
     */
    @Override
    public boolean compareTo(IDocDisplay display) {
        // porownaj czy taka sama ilosc elementów
        if (list.size() != display.getItemCount()) {
            return false;
        }

        // porownaj czy istnieją takie pozycje :
        // - IdType
        // - Quantity
        // Pozycje formul nie sa badane
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isFormulaItem() == false) {
                if (findAndCompareItemStrong(list.get(i).getItemId(), list.get(i).getQuantity(), display) == false) {
                    return false;
                }
            }
        }

        return true;
    }

    // Bardziej sciesl szukanie
    private boolean findAndCompareItemStrong(int item_id, INumber quantity, IDocDisplay display) {
        // Only the first item of display with the given id is checked: if its quantity differs,
        // the result is false even when a later item has the same id and an equal quantity.
        // Example: looking for id 5 qty 2 among id 5 qty 3 then id 5 qty 2 gives false.
        for (int i = 0; i < display.getItemCount(); i++) {
            if (display.getItem(i).getItemId() == item_id) {
                if (display.getItem(i).getQuantity().compareTo(quantity) == 0) {
                    display.setChanges();
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    // Bardziej liberalne szukanie obslugujacie sytuacje Item kasowany, ale DocDisplay nie aktualizowane i pozostaje stary (przed kasowaniem)
    // Zdarzenie wystepuje dla sytuacji gdy wczesniej byla rejestrawana sprzedaz, a po jakims czasie kasowana.
    private boolean findAndCompareItemWeek(int item_id, INumber quantity, IDocDisplay display) {
        // Same first-match rule as findAndCompareItemStrong, but the other item's quantity may be
        // lower or equal: for a quantity of 3, an item with the same id and quantity 2 or 3
        // matches, while 4 does not.
        for (int i = 0; i < display.getItemCount(); i++) {
            if (display.getItem(i).getItemId() == item_id) {
                if (display.getItem(i).getQuantity().compareTo(quantity) <= 0) {
                    display.setChanges();
                    return true;
                } else {
                    return false;
                }
            }

        }
        return false;
    }

    /**
     * Items are matched by name, not id. For each item here the inner loop visits every item of
     * display and rewrites quantity_change at each name match, so when several items share a name
     * only the last one decides. An item is marked when no name matches, or when the last match
     * differs in quantity or selected gastro comments; formula items are never marked. Marks are
     * only set here, never cleared.
     */
    @Override
    public void markChanges(IDocDisplay display) {

        // Pozycje nie sa usuwane z listy, tylko dopasowywane i oznaczane
        for (int this_doc_item_index = 0; this_doc_item_index < list.size(); this_doc_item_index++) {
            IDocDisplayItem this_doc_item = list.get(this_doc_item_index);
            boolean name_found = false;
            boolean quantity_change = false;
            for (int other_doc_item_index = 0; other_doc_item_index < display.getItemCount(); other_doc_item_index++) {
                IDocDisplayItem other_doc_item = display.getItem(other_doc_item_index);
                if (other_doc_item.getName().equals(this_doc_item.getName())) {
                    name_found = true;

                    // Wykrycie zmiany ilosci
                    if (other_doc_item.getQuantity().compareTo(this_doc_item.getQuantity()) != 0) {
                        quantity_change = true;
                    } else {

                        // Reakcja na komentarz
                        if (isDiffBetweenGastroComments(other_doc_item.getSelectedGastroComments(), this_doc_item.getSelectedGastroComments()) == true) {
                            quantity_change = true;
                        } else {
                            quantity_change = false;
                        }
                    }
                }
            }

            //  Detekcja zmiany komentarza do kuchni
            if (display.getKitchenComment().equals(this.locKitchenComment) == false) {
                this.locKitchenCommentChanged = true;
            } else {
                this.locKitchenCommentChanged = false;
            }

            // Pozycje formul nie sa oznaczane
            if (list.get(this_doc_item_index).isFormulaItem() == false) {
                // Oznaczam
                if (quantity_change || !name_found) {
                    list.get(this_doc_item_index).setChanged();
                }
            }
        }
    }

    /**
     * Order-insensitive comparison: two nulls are equal, exactly one null or different lengths
     * count as a difference, and then each entry of arr1 must equal some entry of arr2. Duplicates
     * are not counted, so {"a","a"} and {"a","b"} are reported as equal. Entries of arr1 must not
     * be null.
     */
    private boolean isDiffBetweenGastroComments(String[] arr1, String[] arr2) {
        if (arr1 != null && arr2 == null) {
            return true;
        }
        if (arr1 == null && arr2 != null) {
            return true;
        }
        if (arr1 == null && arr2 == null) {
            return false;
        }
        if (arr1.length != arr2.length) {
            return true;
        }
        for (int i = 0; i < arr1.length; i++) {
            boolean isInArr2 = false;
            for (int j = 0; j < arr2.length; j++) {
                if (arr1[i].equals(arr2[j])) {
                    isInArr2 = true;
                    break;
                }
            }
            if (isInArr2 == false) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean compareDokid(UdrIdentifier rec_dokid) {
        try {
            // compareUdr returning 0 means the identifiers are equal; a UdrException is printed
            // and treated as not equal. dokid must be non-null.
            return dokid.compareUdr(rec_dokid) == 0;
        } catch (UdrException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Every handled status sets isClose; only DOC_CANCELED sets isDeleted and only DOC_RETURN sets
     * isReturn. Other statuses change only the status field and leave the three flags as they
     * were.
     */
    @Override
    public void setType(IDocDisplay.DokumentDisplayType type) {

        status = type;
        switch (type) {
            case DOC_CANCELED: {
                isClose = true;
                isReturn = false;
                isDeleted = true;
                break;
            }

            case DOC_OPEN: {
                isClose = true;
                isReturn = false;
                isDeleted = false;
                break;
            }

            case DOC_WRITE_NORMAL: {
                isClose = true;
                isReturn = false;
                isDeleted = false;
                break;
            }

            case DOC_RETURN: {
                isClose = true;
                isReturn = true;
                isDeleted = false;
                break;
            }

            default:
                break;
        }
    }

    @Override
    public IDocDisplayItem[] getItemsDone() {
        // Returns new item objects built with the five-argument constructor, not the stored ones;
        // an empty done list gives an empty array.
        TDocDisplayItem[] list_done = new TDocDisplayItem[listDone.size()];
        for (int i = 0; i < listDone.size(); i++) {
            list_done[i] = new TDocDisplayItem(listDone.get(i).getItemId(), listDone.get(i).isFormulaItem(), listDone.get(i).getQuantity(), listDone.get(i).getName(), listDone.get(i).getSelectedGastroComments());
        }
        return list_done;
    }

    @Override
    public void setItemsDone(IDocDisplayItem[] rec_items) {
        // Replaces the whole done list with copies of the received items; a null array throws
        // NullPointerException after the list has been cleared.
        listDone.clear();
        for (int i = 0; i < rec_items.length; i++) {
            listDone.add(new TDocDisplayItem(rec_items[i].getItemId(), rec_items[i].isFormulaItem(), rec_items[i].getQuantity(), rec_items[i].getName(), rec_items[i].getSelectedGastroComments()));
        }
    }

    /**
     * Builds a copy with an empty to-do list whose done list merges this document's two lists by
     * item id. Each to-do item is added once, with the larger of its own quantity and that of the
     * first done item with the same id, or with its own quantity when no done item has that id.
     * Done items whose id is not in the to-do list are dropped. Example: to-do id 7 qty 2 with
     * done id 7 qty 3 gives done id 7 qty 3; to-do id 8 qty 1 with no match gives done id 8 qty 1.
     */
    @Override
    public TDocDisplay changeOrderDone() {

        // Max utarg
        TDocDisplay maxUtarg = new TDocDisplay(printerNumber, fullPosOrderNo, orderNo, userName, gastroTableNo, status, locDocDisplayQuantity, nazwa, kasaid, dokid, new ArrayList<IDocDisplayItem>(), locKitchenComment);
        // The constructor stamps the current time, so the original creation time, error flag,
        // counter and change flag are copied afterwards; the kitchen-screen and printing-order
        // flags are not copied and stay false.
        maxUtarg.creation = TDateTimeFactory.createDateTime(this.creation);
        maxUtarg.sendError = this.sendError;
        maxUtarg.docDayCounter = this.docDayCounter;

        maxUtarg.changes = this.changes;

        boolean find = false;
        for (int i = 0; i < this.list.size(); i++) {
            find = false;
            for (int j = 0; j < listDone.size(); j++) {
                if (this.list.get(i).getItemId() == listDone.get(j).getItemId()) {
                    find = true;

                    INumber max_quantity;
                    // On equal quantities the to-do value is taken; name, formula flag and
                    // comments always come from the to-do item.
                    if (this.list.get(i).getQuantity().compareTo(listDone.get(j).getQuantity()) >= 0) {
                        max_quantity = list.get(i).getQuantity();
                    } else {
                        max_quantity = listDone.get(j).getQuantity();
                    }
                    maxUtarg.listDone.add(new TDocDisplayItem(this.list.get(i).getItemId(), this.list.get(i).isFormulaItem(), max_quantity, this.list.get(i).getName(), this.list.get(i).getSelectedGastroComments()));

                    break;
                }
            }

            // Jesli pozycji nie znaleziono w listDone, dodaj ja z biezaca iloscia
            if (!find) {
                maxUtarg.listDone.add(new TDocDisplayItem(this.list.get(i).getItemId(), this.list.get(i).isFormulaItem(), this.list.get(i).getQuantity(), this.list.get(i).getName(), this.list.get(i).getSelectedGastroComments()));
            }
        }

        return maxUtarg;
    }

    /**
     * Compares this document's done list, not its to-do list, with rec_doc's to-do items: the
     * sizes must match, and each done item needs a same-id item in rec_doc whose quantity is not
     * greater. Unlike compareTo, formula items are matched too, and each successful match calls
     * setChanges on rec_doc.
     */
    @Override
    public boolean compareToDone(IDocDisplay rec_doc) {
        // porownaj czy taka sama ilosc elementów
        if (listDone.size() != rec_doc.getItemCount()) {
            return false;
        }

        // porownaj czy istnieją takie pozycje :
        // - IdType
        // - Quantity
        for (int i = 0; i < listDone.size(); i++) {
            if (findAndCompareItemWeek(listDone.get(i).getItemId(), listDone.get(i).getQuantity(), rec_doc) == false) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String getFullPosOrderNo() {
        return fullPosOrderNo;
    }

    @Override
    public String getOrderNo() {
        return orderNo;
    }

    @Override
    public void cancelChanges() {
        this.changes = false;
    }

    @Override
    public String getGastroTableNo() {
        return gastroTableNo;
    }

    public void setGastroTableNo(String gastroTableNo) {
        // Stores the reference as given, unlike the constructors, which copy through new String.
        this.gastroTableNo = gastroTableNo;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public boolean isAllowedReadByKitchenScreen() {
        return locIsAllowedReadByKitchenScreen;
    }

    @Override
    public void setAllowedReadByKitchenScreen(boolean value) {
        locIsAllowedReadByKitchenScreen = value;
    }

    @Override
    public boolean getLeavePrintingOrderIfNotChanged() {
        return locLeavePrintingOrderIfNotChanged;
    }

    @Override
    public void setLeavePrintingOrderIfNotChanged(boolean value) {
        this.locLeavePrintingOrderIfNotChanged = value;
    }

    @Override
    public boolean isKitchenCommentChanged() {
        // Reflects the last markChanges call that ran over at least one item; false until then.
        return locKitchenCommentChanged;
    }

}
