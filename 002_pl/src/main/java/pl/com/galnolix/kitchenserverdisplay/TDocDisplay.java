/*
 * Models one order document on a display: its header data (order numbers, table, user, creation
 * time, status flags), a list of pending items and a list of items already done. Items are matched
 * across versions by UUID, or by a parent UUID that is neither null nor the text "null", and
 * formula items always sit directly after the main item they belong to; findFormulaItemsToAdd,
 * putFormulaItem and sortItems all depend on that layout. The UDR constructor and toUdr read and
 * write the document as a UdrStruct. compareTo and compareToDone decide whether a document differs
 * and set its changes flag. mergeDocs folds a newer version into this one, markChanges builds a
 * new document holding only the differences, and changeOrderDone and changeOnlyPartialItemsDone
 * produce copies with pending items moved into the done list.
 */
package pl.com.galnolix.kitchenserverdisplay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.UUID;

import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Instances are mutable: mergeDocs, setItemsDone, setItems and sortItems change the items in
 * place. markChanges, changeOrderDone and changeOnlyPartialItemsDone each return a new document
 * instead.
 */
class TDocDisplay implements IDocDisplay {

    /**
     * Holds the docPrinterId or kasaIdInt constructor argument, which getPosPrinterId returns. It
     * is separate from printerNumber, which holds the printerId argument.
     */
    private int kasaid;
    /**
     * compareDokid compares against this identifier. Every constructor sets it, and toUdr writes
     * it under "dokid".
     */
    private UdrIdentifier dokid;
    private String nazwa = "";
    private boolean sendError;
    /**
     * Pending items, in display order. A main item may be followed by its formula items, and index
     * positions in this list are shared with findFormulaItemsToAdd and putFormulaItem.
     */
    private ArrayList<TDocDisplayItem> items;
    /**
     * Items already done. Entries are matched to pending items by UUID or parent UUID, and their
     * quantities are subtracted from, or added to, pending quantities by mergeDocs, markChanges,
     * compareQuantity and changeOrderDone.
     */
    private ArrayList<TDocDisplayItem> listDone;
    /**
     * A null value means no counter. getDocDayCounter reports null as -1, and toUdr leaves the
     * field out when it is null.
     */
    private Integer docDayCounter;
    private IDateTime creation;
    /**
     * Defaults to one. Only the first constructor and the UDR constructor set another value.
     */
    private INumber locDocDisplayQuantity = TNumbersFactory.ONE;
    private int printerNumber;
    private boolean isClose;
    private boolean isReturn;
    private boolean isDeleted;
    /**
     * Set by setChanges, cleared by cancelChanges, and copied into the documents built by
     * changeOrderDone and changeOnlyPartialItemsDone. compareTo and compareToDone raise this flag
     * on the document they find different.
     */
    private boolean changes = false;
    /**
     * Assigned only through setType, or read directly by the UDR constructor. setType also derives
     * isClose, isReturn and isDeleted from it.
     */
    private DokumentDisplayType status;
    private boolean locIsAllowedReadByKitchenScreen;
    private boolean locIsAllowedOrderDisplay;
    private boolean locLeavePrintingOrderIfNotChanged;
    private String fullPosOrderNo = "";
    private String orderNo = "";
    private String locKitchenComment;
    /**
     * Becomes true when mergeDocs takes over a different kitchen comment. markChanges recomputes
     * it, and setKitchenCommentChanged can set it directly.
     */
    private boolean locKitchenCommentChanged = false;
    private String userName = "";
    private String gastroTableNo = "";
    /**
     * Null means no container. toUdr then omits the field, and the UDR constructor leaves it null
     * when the field is absent.
     */
    private Integer receiptContainerId = null;
    private boolean isOrderDisplaySerialized = false;
    private boolean isGastroTableChange = false;
    /**
     * Null means no driver name. toUdr writes the field only when this is non-null.
     */
    private String deliveryDriverName = null;
    /**
     * When this is false, a quantity change on an item sold by weight is not treated as a change,
     * and the earlier quantity is kept. It defaults to true unless the UDR field overrides it.
     */
    private boolean printChangesAfterWeightUpdate = true;
    
    
    @Override
    public String toString() {
        // Builds a debug dump with one line per pending item and per done item, each prefixed by
        // its item order in parentheses and followed by its storno type in brackets when the item
        // is a storno.
        StringBuilder str = new StringBuilder();
        StringBuilder strDone = new StringBuilder();
        for (TDocDisplayItem doc: items) {
            str.append("    (" + doc.getItemOrder() + ") " + doc.toString() + (doc.isItemStorno() ? "[" + doc.getStornoType() + "]" : "") + "\n");
        }
        for (TDocDisplayItem docDone: listDone) {
            strDone.append("    (" + docDone.getItemOrder() + ") " + docDone.toString() + (docDone.isItemStorno() ? "[" + docDone.getStornoType() + "]" : "") + "\n");
        }        
        return String.format("PosPrinterId:   %d\nIsError:        %s\nIsChanged:      %s\nDocName:        %s\nDocDayCounter:  %d\nTime:           %s\nItems[]:\n%sItemsDone[]:\n%s", kasaid, String.valueOf(sendError), String.valueOf(changes), nazwa, getDocDayCounter(), creation.toString(), str.toString(), strDone.toString());
    }

    /**
     * Konstruktor tworzy nowy obiekt do wysłania/odebrania informacji o
     * zmianach na wyswietlaczu
     *
     * @param printerId Id drukarki/kasy do której jest przypięty wyświetlacz
     * @param docKasaid Pełny numer zamówienia z kasy
     * @param orderNo Numer zamówienia
     * @param docPosDisplayName Nazwa użytkownika
     * @param gastroTableNo Numer stolika gastro
     * @param docType Typ dokumentu display
     * @param locDocDisplayQuantity Ilość dokumentu
     * @param docName Nazwa dokumentu
     * @param docPrinterId Id drukarki/kasy na której było wystawiane
     * zamówienie
     * @param docId Unikalne Id dokumentu
     * @param items Lista wydań zamówienia które są na wyswietlaczu
     */
    TDocDisplay(int printerId, String docKasaid, String orderNo, String docPosDisplayName, String gastroTableNo, DokumentDisplayType docType, INumber locDocDisplayQuantity, String docName, int docPrinterId, UdrIdentifier docId, ArrayList<IDocDisplayItem> items, String kitchenComment, Integer receiptContainerId, boolean isOrderDisplaySerialized) {
        // new String(...) throws NullPointerException on a null argument, so docPosDisplayName,
        // gastroTableNo, docKasaid, orderNo and docName must all be non-null here.
        userName = new String(docPosDisplayName);
        this.gastroTableNo = new String(gastroTableNo);
        fullPosOrderNo = new String(docKasaid);
        this.orderNo = new String(orderNo);
        printerNumber = printerId;
        // The creation time comes from the no-argument factory call. changeOrderDone and
        // changeOnlyPartialItemsDone overwrite it afterwards with the source document's time.
        creation = TDateTimeFactory.createDateTime();
        nazwa = new String(docName);
        kasaid = docPrinterId;
        dokid = docId;
        sendError = false;
        this.locDocDisplayQuantity = locDocDisplayQuantity;
        // setType fills isClose, isReturn and isDeleted from the type, and switching on a null
        // type throws NullPointerException. The other flags keep their Java defaults of false.
        this.setType(docType);
        this.items = new ArrayList<>();
        // Each incoming item is wrapped in a new TDocDisplayItem, so the list held here is a
        // different list object from the caller's.
        for (int i = 0; i < items.size(); i++) {
            this.items.add(new TDocDisplayItem(items.get(i)));
        }
        listDone = new ArrayList<>();
        locKitchenComment = kitchenComment;
        this.receiptContainerId = receiptContainerId;
        this.isOrderDisplaySerialized = isOrderDisplaySerialized;
    }

    /**
     * Konstruktor tworzy nowy obiekt do wysłania/odebrania informacji o
     * zmianach na wyswietlaczu
     *
     *
     * @param items Lista wydań zamówienia które są dodawane do wyświetlacza
     * @param printerId Id drukarki/kasy do której jest przypięty wyświetlacz
     * @param kasaidstring Pełny numer zamówienia z kasy
     * @param orderNo Numer zamówienia
     * @param docPosDisplayName Nazwa użytkownika
     * @param gastroTableNo Numer stolika gastro
     * @param docType Typ dokumentu display
     * @param creation Data i czas dodania dokumentu
     * @param docName Nazwa dokumentu
     * @param kasaIdInt Id drukarki/kasy na której było wystawiane zamówienie
     * @param dokument Unikalne Id dokumentu
     */
    TDocDisplay(ArrayList<IDocDisplayItem> items, int printerId, String kasaidstring, String orderNo, String docPosDisplayName, String gastroTableNo, DokumentDisplayType docType, IDateTime creation, String docName, int kasaIdInt, UdrIdentifier dokument, String kitchenComment, Integer receiptContainerId, boolean isOrderDisplaySerialized) {

        // Unlike the first constructor, this one takes the creation time from the caller, accepts
        // a null docName (stored as ""), and always sets the quantity to one.
        userName = new String(docPosDisplayName);
        this.gastroTableNo = new String(gastroTableNo);
        fullPosOrderNo = new String(kasaidstring);
        this.orderNo = new String(orderNo);
        printerNumber = printerId;
        this.creation = creation;
        nazwa = new String(docName == null ? "" : docName);
        kasaid = kasaIdInt;
        dokid = dokument;
        sendError = false;
        // The quantity is fixed to one, so documents built through this constructor, including
        // markChanges results, always report a quantity of one.
        locDocDisplayQuantity = TNumbersFactory.ONE;
        setType(docType);
        this.items = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            this.items.add(new TDocDisplayItem(items.get(i)));
        }
        listDone = new ArrayList<>();
        locKitchenComment = kitchenComment;
        this.receiptContainerId = receiptContainerId;
        this.isOrderDisplaySerialized = isOrderDisplaySerialized;
    }

    /**
     * Konstruktor tworzy obiekt do wysłania/odebrania informacji o zmianach na
     * wyswietlaczu z otrzymanego UdrSturct
     *
     * @param documentSturct UdrSturct z którego będzie zbudowy obiekt
     */
    TDocDisplay(UdrStruct documentSturct) throws UdrException {
        // Fields read without a hasField check (creation, name, kasaid, dokid, printerNumber,
        // SendError, the three state flags, quantity, status, Items, ItemsDone) are mandatory.
        // Fields checked with hasField are optional and fall back to the defaults below.
        userName = UdrGetter.getFieldAsString(documentSturct, "UserName");
        gastroTableNo = UdrGetter.getFieldAsString(documentSturct, "GastroTableNo");
        // When the order number fields are absent, their field initialisers leave them as "".
        if (documentSturct.hasField("fullPosOrderNo")) {
            fullPosOrderNo = documentSturct.getFieldStringValue("fullPosOrderNo");
        }
        if (documentSturct.hasField("orderNo")) {
            orderNo = documentSturct.getFieldStringValue("orderNo");
        }

        creation = TDateTimeFactory.createDateTime(documentSturct.getFieldDateValue("creation"));
        nazwa = new String(documentSturct.getFieldStringValue("name"));
        kasaid = documentSturct.getFieldIntegerValue("kasaid");
        dokid = documentSturct.getFieldIdentifierValue("dokid");
        printerNumber = documentSturct.getFieldIntegerValue("printerNumber");
        sendError = documentSturct.getFieldBooleanValue("SendError");
        isClose = documentSturct.getFieldBooleanValue("isClose");
        isReturn = documentSturct.getFieldBooleanValue("isReturn");
        isDeleted = documentSturct.getFieldBooleanValue("isDeleted");
        locDocDisplayQuantity = TNumbersFactory.createNumber(documentSturct.getFieldBigDecimalValue("quantity"));
        // Enum.valueOf throws IllegalArgumentException when the stored text is not a constant
        // name. The flags read just above are kept as stored and are not recomputed by setType.
        status = DokumentDisplayType.valueOf(documentSturct.getFieldStringValue("status"));

        // Both a missing field and a null value give -1, so getDocDayCounter returns -1 in either
        // case.
        if (documentSturct.hasField("docDayCounter") && documentSturct.getFieldIntegerValue("docDayCounter") != null) {
            docDayCounter = documentSturct.getFieldIntegerValue("docDayCounter");
        } else {
            docDayCounter = -1;
        }

        items = new ArrayList<>();
        UdrTable stringTable1 = documentSturct.getFieldTableValue("Items");
        for (int i = 0; i < stringTable1.getCount(); i++) {
            TDocDisplayItem item = new TDocDisplayItem((UdrStruct) stringTable1.getValue(i));
            // Formula items are dropped only when printFormulaItem is present and false. For
            // example, with printFormulaItem false, a table of main item A followed by formula
            // item F loads as [A]. Without the field it loads as [A, F].
            if (documentSturct.hasField("printFormulaItem")) {
                if (!item.isFormulaItem() || documentSturct.getFieldBooleanValue("printFormulaItem")) {
                    items.add(item);
                }
            } else {
                items.add(item);
            }

        }

        listDone = new ArrayList<>();
        UdrTable stringTableDone = documentSturct.getFieldTableValue("ItemsDone");
        for (int i = 0; i < stringTableDone.getCount(); i++) {
            TDocDisplayItem item = new TDocDisplayItem((UdrStruct) stringTableDone.getValue(i));
            listDone.add(item);
        }
        
        
        // A missing, null or empty comment is stored as "", so locKitchenComment is non-null after
        // this constructor.
        if (documentSturct.hasField("KitchenComment") && documentSturct.getFieldStringValue("KitchenComment") != null && documentSturct.getFieldStringValue("KitchenComment").length() > 0) {
            locKitchenComment = documentSturct.getFieldStringValue("KitchenComment");
        } else {
            locKitchenComment = "";
        }

        if (documentSturct.hasField("IsAllowedReadByKitchenScreen")) {
            locIsAllowedReadByKitchenScreen = documentSturct.getFieldBooleanValue("IsAllowedReadByKitchenScreen");
        } else {
            locIsAllowedReadByKitchenScreen = false;
        }
        if (documentSturct.hasField("locIsAllowedOrderDisplay")) {
            locIsAllowedOrderDisplay = documentSturct.getFieldBooleanValue("locIsAllowedOrderDisplay");
        } else {
            locIsAllowedOrderDisplay = false;
        }
        if (documentSturct.hasField("LeavePrintingOrderIfNotChanged")) {
            locLeavePrintingOrderIfNotChanged = documentSturct.getFieldBooleanValue("LeavePrintingOrderIfNotChanged");
        } else {
            locLeavePrintingOrderIfNotChanged = false;
        }

        // When the field is absent, receiptContainerId keeps its null initialiser.
        if (documentSturct.hasField("ReceiptContainerId")) {
            receiptContainerId = documentSturct.getFieldIntegerValue("ReceiptContainerId");
        }
        if (documentSturct.hasField("isOrderDisplaySerialized")) {
            isOrderDisplaySerialized = documentSturct.getFieldBooleanValue("isOrderDisplaySerialized");
        } else {
            isOrderDisplaySerialized = false;
        }
                
        if(documentSturct.hasField("DeliveryDriverName")) {
                deliveryDriverName = documentSturct.getFieldStringValue("DeliveryDriverName");
        }
        
        // When the field is absent, the field initialiser value true is kept.
        if(documentSturct.hasField("PrintChangesAfterWeightUpdate")) {
                printChangesAfterWeightUpdate = documentSturct.getFieldBooleanValue("PrintChangesAfterWeightUpdate");
        }               
    }

    /**
     * Ustawia atrybut changes jako true (ustawia informacje rozkazowa -
     * aktualizuj)
     */
    @Override
    public void setChanges() {
        changes = true;
    }

    /**
     * Zwraca przechowywaną informacje (rozkaz - aktualizuj) czy nastapiły
     * zmiany w zamówieniu
     *
     * @return boolean czy nastąpiły zmiany w zamówieniu
     */
    @Override
    public boolean isChanged() {
        return changes;
    }

    /**
     * Zwraca nazwę dodatkową dokumentu
     *
     * @return Nazwa dodatkowa dokumentu
     */
    @Override
    public String getDocName() {
        return nazwa;
    }

    @Override
    public INumber getQuantity() {
        return locDocDisplayQuantity;
    }

    /**
     * Zwraca przechowywane id drukarki/kasy na której wystawiono dokument
     *
     * @return Id drukarki/kasy na której wystawiono dokument
     */
    @Override
    public int getPosPrinterId() {
        return kasaid;
    }

    /**
     * Zwraca przechowywane unikalne id dokumentu
     *
     * @return Unikalne id dokumentu
     */
    @Override
    public UdrIdentifier getDocId() {
        return dokid;
    }

    /**
     * Ciąg znaków z komentarzem do zamówienia
     *
     * @return ciag znaków z komentarzem do zamówienia
     */
    @Override
    public String getKitchenComment() {
        // Never returns null. compareTo and mergeDocs rely on this when they compare or call
        // equals on the result.
        return locKitchenComment == null ? "" : locKitchenComment;
    }

    /**
     * Zwraca przechowywany czas dodania dokumentu
     *
     * @return Przechowywany czas dodania dokumentu
     */
    @Override
    public IDateTime getTime() {
        return creation;
    }

    /**
     * Zwraca kolejny numer dowodu dnia, jeśli null, pobiera -1
     *
     * @return Kolejny numer dowodu dnia, jeśli null, pobiera -1
     */
    @Override
    public int getDocDayCounter() {
        return docDayCounter != null ? docDayCounter : -1;
    }

    /**
     * Ustawia kolejny numer dowodu dnia
     *
     * @param docDayCounter Kolejny numer dowodu dnia
     */
    @Override
    public void setDocDayCounter(int docDayCounter) {
        this.docDayCounter = docDayCounter;
    }

    /**
     * Zwraca element listy o podanym indeksie
     *
     * @param index Indeks szukanego elementu
     * @return Element listy o podanym indeksie
     */
    @Override
    public TDocDisplayItem getItem(int index) {
        return items.get(index);
    }
    
    /**
     * Stores the given list object itself rather than a new list, so later edits through either
     * reference are seen by both. sortItems uses this to install its reordered list.
     */
    public void setItems(ArrayList<TDocDisplayItem> items) {
        this.items = items;
    }

    /**
     * Zwraca liczbę elementów w liście
     *
     * @return Liczba elementów w liście
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Ustawia atrybut sendError jako true (że wystąpił błąd podczas wysyłania
     * dokumentu)
     */
    @Override
    public void setSendError() {
        sendError = true;
    }

    /**
     * Zwraca przechowywaną informacje czy dokument display jest przeznaczony do
     * ponowienia wysyłki
     *
     * @return prawda - jeśli dokument wymaga ponowienia
     */
    @Override
    public boolean isError() {
        return sendError;
    }

    /**
     * Zwraca przechowywaną informacje do której drukarki przypisany jest dockde
     * display
     *
     * @return Numer drukarki do której przypisan jest dish display
     */
    @Override
    public int getPrinterNumber() {
        return printerNumber;
    }

    /**
     * Zwraca typ dokumentu wraz ze wszystkimi flagami
     *
     * @return typ dokumentu wraz ze wszystkimi flagami
     */
    @Override
    public DokumentDisplayType getType() {
        return status;
    }

    /**
     * Czy dokument zamknięty
     *
     * @return Czy dokument zamknięty
     */
    @Override
    public boolean isClose() {
        return isClose;
    }

    /**
     * Czy dokument usunięty
     *
     * @return Czy dokument usunięty
     */
    @Override
    public boolean isDeleted() {
        return isDeleted;
    }

    /**
     * Czy dokument ze zwrotem
     *
     * @return Czy dokument ze zwrotem
     */
    @Override
    public boolean isReturn() {
        return isReturn;
    }

    /**
     * Ustawia czas dodania dokumentu
     *
     * @param time Nowy czas dodania dokumentu
     */
    @Override
    public void setTime(IDateTime time) {
        // Rebuilds the time from the millisecond value of the given time. A null argument throws
        // NullPointerException.
        creation = TDateTimeFactory.createDateTime(time.getTime().getTime());
    }

    /**
     * Zwraca czas dodania dokumentu w milisekundach, 0 jeśli brak czasu
     *
     * @return Czas dodania dokumentu w milisekundach
     */
    @Override
    public long getUtc() {
        // Gives the creation time as epoch milliseconds from the underlying Date, or 0 when no
        // creation time is set.
        if (creation != null) {
            return creation.getTime().getTime();
        } else {
            return 0;
        }
    }

    /**
     * Ustawia atrybut isDelated jako true (że nastapiła zmiana i dokument
     * usunięty)
     */
    @Override
    public void setDeleted() {
        isDeleted = true;
    }

    /**
     * Konwertuje obiekt do udr
     *
     * @return Otrzymany struct
     */
    @Override
    public UdrStruct toUdr() throws UdrException {
        // Each pending item and each done item is written as a nested struct in the "Items" and
        // "ItemsDone" tables, keeping their list order so formula items still follow their main
        // items.
        TBaseUdrTable stringTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        TBasicUdrStruct stringStruct = new TBasicUdrStruct();
        for (int i = 0; i < items.size(); i++) {
            stringTable.addElement(items.get(i).toUdr());
        }
        stringStruct.addTableValue("Items", stringTable);

        stringTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        for (int i = 0; i < listDone.size(); i++) {
            stringTable.addElement(listDone.get(i).toUdr());
        }
        stringStruct.addTableValue("ItemsDone", stringTable);

        // asBigDecimal is called on the quantity, so a null quantity from the first constructor
        // throws NullPointerException here.
        stringStruct.addBigDecimalValue("Quantity", locDocDisplayQuantity.asBigDecimal());
        stringStruct.addIntegerValue("kasaid", kasaid);
        stringStruct.addIdentifierValue("dokid", dokid);
        stringStruct.addStringValue("fullPosOrderNo", fullPosOrderNo);
        stringStruct.addStringValue("orderNo", orderNo);
        stringStruct.addIntegerValue("printerNumber", printerNumber);
        stringStruct.addStringValue("name", nazwa);
        stringStruct.addStringValue("status", status.name());
        stringStruct.addDateValue("creation", creation.getTime());
        stringStruct.addBooleanValue("sendError", sendError);
        stringStruct.addBooleanValue("isClose", isClose);
        stringStruct.addBooleanValue("isDeleted", isDeleted);
        stringStruct.addBooleanValue("isReturn", isReturn);
        stringStruct.addBooleanValue("isChanged", changes);
        // The counter is written only when it is set. Reading back gives -1 when the field is
        // missing.
        if (docDayCounter != null) {
            stringStruct.addIntegerValue("docDayCounter", docDayCounter);
        }
        stringStruct.addStringValue("UserName", userName);
        stringStruct.addStringValue("GastroTableNo", gastroTableNo);
        stringStruct.addStringValue("KitchenComment", locKitchenComment);
        stringStruct.addBooleanValue("IsAllowedReadByKitchenScreen", locIsAllowedReadByKitchenScreen);
        stringStruct.addBooleanValue("locIsAllowedOrderDisplay", locIsAllowedOrderDisplay);
        stringStruct.addBooleanValue("LeavePrintingOrderIfNotChanged", locLeavePrintingOrderIfNotChanged);
        if (receiptContainerId != null) {
            stringStruct.addIntegerValue("ReceiptContainerId", receiptContainerId);
        }
        stringStruct.addBooleanValue("isOrderDisplaySerialized", isOrderDisplaySerialized);
        if (deliveryDriverName != null) {
            stringStruct.addStringValue("DeliveryDriverName", deliveryDriverName);
        }
        stringStruct.addBooleanValue("PrintChangesAfterWeightUpdate", printChangesAfterWeightUpdate);
        
        return stringStruct;
    }

    /**
     * Sprawdza i porównuje komentar otzrymannych dokumentów
     *
     * @param comment komentarz do porównania
     * @param kitchenComment podany komentarz do porównania
     * @return true jeśli komentarze są równe (bez względu na wielkość liter) lub oba są null
     */
    private boolean equalsKitchenComment(String comment, String kitchenComment) {
        if (comment != null && kitchenComment != null) {
            return comment.equalsIgnoreCase(kitchenComment);
        } else if (comment == null && kitchenComment == null) {
            return true;
        }
        return false;
    }

    /**
     * Returns the comparison of item's quantity, plus the quantities of every done entry whose
     * UUID equals other's UUID, against other's quantity. For example, item quantity 2 with one
     * matching done entry of 1, against other quantity 3, gives 3 versus 3, which is 0.
     */
    private int compareQuantity(IDocDisplayItem item, IDocDisplayItem other) {
        INumber qty = item.getQuantity();
        for (IDocDisplayItem doneItem : listDone) {
            if (doneItem.getUUID() != null) {
                //doneItem niesie informacje o posiadanej ilości "mapie"
                if (doneItem.getUUID().equals(other.getUUID())) {
                    qty = qty.add(doneItem.getQuantity());
                }
            }
        }
        return qty.compareTo(other.getQuantity());
    }

    @Override
    public boolean compareTo(IDocDisplay docDisplay) {
        for (int i = 0; i < docDisplay.getItemCount(); i++) {
            IDocDisplayItem docDisplayItem = docDisplay.getItem(i);
            // Formula items are skipped. They are not compared individually, only through their
            // main item.
            if (!docDisplayItem.isFormulaItem()) {
                boolean isSuch = false;
                int index = -1;

                for (int j = 0; j < items.size(); j++) {
                    IDocDisplayItem item = items.get(j);
                    // The search calls getUUID().equals on this document's items, so each
                    // non-formula item here must have a non-null UUID. The parent UUID fallback is
                    // used only when that parent is neither null nor the text "null".
                    if (!item.isFormulaItem() && (item.getUUID().equals(docDisplayItem.getUUID()) || (item.getParentUUID() != null && !item.getParentUUID().equals("null") && item.getParentUUID().equals(docDisplayItem.getParentUUID())))) {
                        isSuch = true;
                        index = j;
                        break;
                    }
                }

                if (isSuch) {
                  
                    IDocDisplayItem itm = items.get(index);
                    // Done quantities are added before comparing, so an item that is partly done
                    // does not count as changed. Incoming items that are Normal stornos skip this
                    // check and are handled by the storno checks further down.
                    if( compareQuantity(itm, docDisplayItem) != 0
                            && (!docDisplayItem.isItemStorno() || !"Normal".equals(docDisplayItem.getStornoType()))) {
                        // A quantity difference on an item sold by weight only counts when both
                        // sides are weighed and printChangesAfterWeightUpdate is true. If only one
                        // side is weighed, the difference always counts.
                        if(!itm.isDishByWeight() || !docDisplayItem.isDishByWeight()) {
                            docDisplay.setChanges();
                            return false;
                        } else {
                            if(getPrintChangesAfterWeightUpdate()) {
                                docDisplay.setChanges();
                                return false;
                            }
                        }
                    }

                    // A changed item order counts as a change, because the display order depends
                    // on it.
                    if (docDisplayItem.getItemOrder() != itm.getItemOrder()) {
                        docDisplay.setChanges();
                        return false;
                    }

                    if (!compareItemsGastroComments(itm, docDisplayItem)) {
                        docDisplay.setChanges();
                        return false;
                    }
                    // The comments on the set item are only compared on the first item of a gastro
                    // set, because only that item carries them.
                    if (!itm.getCommentsToItem().equals(docDisplayItem.getCommentsToItem())) {
                        docDisplay.setChanges();
                        return false;
                    }
                    if (docDisplayItem.isFirstGastroSetItem() && !itm.getCommentsToGastroSetItem().equals(docDisplayItem.getCommentsToGastroSetItem())) {
                        docDisplay.setChanges();
                        return false;
                    }
                    // The kitchen comment of the whole document is checked inside the per-item
                    // loop, so it is compared only when docDisplay has at least one non-formula
                    // item that matches here.
                    if (!equalsKitchenComment(getKitchenComment(), docDisplay.getKitchenComment())) {
                        docDisplay.setChanges();
                        return false;
                    }

                    // A different storno type counts only when the incoming type is "Normal" or
                    // docDisplay is deleted. Other storno type changes are accepted as equal.
                    if (docDisplayItem.isItemStorno() && (!docDisplayItem.getStornoType().equals(itm.getStornoType()))) {
                        if ("Normal".equals(docDisplayItem.getStornoType()) || docDisplay.isDeleted()) {
                            docDisplay.setChanges();
                            return false;
                        }
                    }
                    // A deleted document whose item has no storno type, either null or the text
                    // "null", counts as changed.
                    if ((docDisplayItem.getStornoType() == null || docDisplayItem.getStornoType().equals("null")) && docDisplay.isDeleted()) {
                        docDisplay.setChanges();
                        return false;
                    }

                    // A different parent UUID returns false without setting the changes flag on
                    // docDisplay.
                    if ((docDisplayItem.getParentUUID() != null) && !docDisplayItem.getParentUUID().equals(itm.getParentUUID())) {
                        return false;
                    }

                } else {
                    // An incoming item with no matching item here is a new item, so the document
                    // is flagged as changed.
                    docDisplay.setChanges();
                    return false;
                }
            }
        }

        return true;
    }

    private boolean compareItems(IDocDisplayItem docDisplayItem, IDocDisplay docDisplay) {
        for (int i = 0; i < docDisplay.getItemCount(); i++) {
            if (docDisplayItem.getUUID().equals(docDisplay.getItem(i).getUUID()) || (docDisplayItem.getParentUUID() != null && !docDisplayItem.getParentUUID().equals("null") && docDisplayItem.getParentUUID().equals(docDisplay.getItem(i).getParentUUID()))) {
                if (docDisplay.getItem(i).getQuantity().compareTo(docDisplayItem.getQuantity()) == 0) {
                    return true;
                } else {
                    docDisplay.setChanges();
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Returns true when both comment arrays are null, or when both are non-null and contain the
     * same distinct values in any order. Returns false when exactly one is null.
     */
    private boolean compareItemsGastroComments(IDocDisplayItem itm, IDocDisplayItem docDisplayItem) {

        if ((itm.getSelectedGastroComments() != null) && (docDisplayItem.getSelectedGastroComments() != null)) {
            Collection c1 = new ArrayList(Arrays.asList(itm.getSelectedGastroComments()));
            Collection c2 = new ArrayList(Arrays.asList(docDisplayItem.getSelectedGastroComments()));
            // Each retainAll returns true if it removed something. For example, c1=[a] and
            // c2=[a,b]: the first call removes nothing, the second removes b, so the result is
            // false. With [a,b] against [b,a], both calls remove nothing and the result is true.
            if (c1.retainAll(c2) || c2.retainAll(c1)) {
                return false;
            } else {
                return true;
            }
        } else if ((itm.getSelectedGastroComments() == null) && (docDisplayItem.getSelectedGastroComments() == null)) {
            return true;
        }

        return false;
    }

    private boolean compareItemGastroComments(UUID itemUUID, String[] selectedComments, IDocDisplay docDisplay) {
        for (int i = 0; i < docDisplay.getItemCount(); i++) {
            if (docDisplay.getItem(i).getUUID() != null && docDisplay.getItem(i).getUUID().equals(itemUUID)) {
                if ((docDisplay.getItem(i).getSelectedGastroComments() != null) && (selectedComments != null)) {
                    Collection c1 = new ArrayList(Arrays.asList(docDisplay.getItem(i).getSelectedGastroComments()));
                    Collection c2 = new ArrayList(Arrays.asList(selectedComments));
                    if (c1.retainAll(c2) || c2.retainAll(c1)) {
                        docDisplay.setChanges();
                        return false;
                    } else {
                        return true;
                    }
                } else if ((docDisplay.getItem(i).getSelectedGastroComments() == null) && (selectedComments == null)) {
                    return true;
                } else {
                    docDisplay.setChanges();
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Looks in previousDisplay's done list for an entry matching item. It returns true when that
     * entry's quantity equals item's quantity, or when the entry is a storno of the same type. It
     * returns false and flags previousDisplay as changed when the quantity differs, and returns
     * false without flagging when nothing matches.
     */
    private boolean findAndCompareItemWeek(IDocDisplayItem item, IDocDisplay previousDisplay){
        try {
            IDocDisplayItem[] previousDisplayItemsDone = previousDisplay.getItemsDone();

            for (int i = 0; i < previousDisplayItemsDone.length; i++) {
                IDocDisplayItem previousDisplayItemDone = previousDisplayItemsDone[i];
                if (!previousDisplayItemDone.isFormulaItem() && (previousDisplayItemDone.getUUID().equals(item.getUUID()) || (previousDisplayItemDone.getParentUUID() != null && !previousDisplayItemDone.getParentUUID().equals("null") && previousDisplayItemDone.getParentUUID().equals(item.getParentUUID())))) {
                    // For example, a done entry with quantity 2 against an item with quantity 2
                    // gives true. Against quantity 3 it gives false, unless the done entry is a
                    // storno whose type equals the item's storno type.
                    if(previousDisplayItemDone.getQuantity().compareTo(item.getQuantity()) == 0 || (previousDisplayItemDone.isItemStorno() && previousDisplayItemDone.getStornoType().equals(item.getStornoType()))){
                        return true;  
                    } else {
                        //Ilość dania się różni - ustaw flagę zmian
                        previousDisplay.setChanges();
                        return false;
                    }                       
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void mergeDocs(IDocDisplay newDoc) {        
        // The pending list is replaced by a new list of new item objects before any edit, so the
        // set, add and remove calls below never alter the list this document held before.
        ArrayList<TDocDisplayItem> localItems = new ArrayList<>(items.size());
        for (TDocDisplayItem item : items) {
            localItems.add(new TDocDisplayItem(item));
        }
        items = localItems;
        for (int i = 0; i < newDoc.getItemCount(); i++) {
            boolean isSuch = false;
            int index = -1;

            IDocDisplayItem item = newDoc.getItem(i);
            // Items without a UUID cannot be matched and are ignored.
            if (item.getUUID() == null) {
                continue;
            }

            for (int j = 0; j < items.size(); j++) {
                IDocDisplayItem docDisplayItem = items.get(j);
                if (!docDisplayItem.isFormulaItem() && (docDisplayItem.getUUID().equals(item.getUUID()) || (docDisplayItem.getParentUUID() != null && !docDisplayItem.getParentUUID().equals("null") && docDisplayItem.getParentUUID().equals(item.getParentUUID())))) {
                    isSuch = true;
                    index = j;
                    break;
                }
            }

            boolean modif = false;
            boolean inListDone = false;
            TDocDisplayItem storedItem = null;
            int doneIndex = -1;
            // The first done entry matching the incoming item is recorded. modif and storedItem
            // are set only when its quantity differs from the incoming quantity, so storedItem is
            // null when the quantities are equal.
            for (int h = 0; h < listDone.size(); h++) {
                if (item.getUUID().equals(listDone.get(h).getUUID()) || (listDone.get(h).getParentUUID() != null && !listDone.get(h).getParentUUID().equals("null") && listDone.get(h).getParentUUID().equals(item.getParentUUID()))) {
                    inListDone = true;
                    doneIndex = h;
                    if (item.getQuantity().compareTo(listDone.get(h).getQuantity()) != 0) {
                        modif = true;
                        storedItem = listDone.get(h);
                    }
                    break;
                }
            }

            // When the new version is deleted, the incoming quantity is removed from the stored
            // one and storno items are skipped. For example, stored 3 minus incoming 3 gives 0, so
            // the item is replaced by a "Normal" storno copy carrying quantity 0.
            if (newDoc.isDeleted() && isSuch) {
                if (item.isItemStorno()) {
                    continue;
                }
                INumber quantity = items.get(index).getQuantity().subtract(item.getQuantity());
                items.get(index).setQuantity(quantity);
                items.get(index).setChanged();
                if (quantity.compareTo(TNumbersFactory.ZERO) <= 0) {
                    TDocDisplayItem dd = copyDocDisplayItem(items.get(index), true, "Normal", quantity);
                    items.set(index, dd);
                }
            } else if (isSuch) {
                // Items that are not flagged as changed replace the stored item with a copy of the
                // incoming one. Its storno state is kept, its quantity is reduced by a differing
                // done quantity, and a "ReceiptSplit" item becomes a plain non-storno copy.
                if (!item.isChanged() || index == -1) {
                    TDocDisplayItem docDisplayItem = items.get(index);
                    TDocDisplayItem dd = null;
                    // A receipt split of an item that is already cancelled with a "Normal" storno
                    // is ignored, so the cancellation stays on display.
                    if ("ReceiptSplit".equals(item.getStornoType())) {
                        if ("Normal".equals(docDisplayItem.getStornoType())) {//skoro danie zostalo juz anulowane to nie przekazuj tego ponownie
                            continue;
                        }
                        dd = copyDocDisplayItem(item, false, "", item.getQuantity());
                    } else {
                        // For items sold by weight, when printChangesAfterWeightUpdate is false,
                        // the stored quantity is kept instead of the incoming weight.
                        dd = copyDocDisplayItem(item, item.isItemStorno(), item.getStornoType(), (!getPrintChangesAfterWeightUpdate() && item.isDishByWeight()) ? docDisplayItem.getQuantity() : item.getQuantity());
                    }
                    // For example, an incoming quantity of 5 with a differing done entry of 2
                    // leaves 3 pending.
                    if (modif) {
                        dd.setQuantity(dd.getQuantity().subtract(storedItem.getQuantity()));
                    }
                    items.set(index, dd);
                } else {
                    TDocDisplayItem docDisplayItem = items.get(index);

                    if (docDisplayItem.isItemStorno() && "Normal".equals(docDisplayItem.getStornoType())) {//skoro danie zostalo juz anulowane to nie przekazuj tego ponownie
                        continue;
                    }
                    // For an incoming "Normal" storno, rest is stored minus incoming minus any
                    // differing done quantity. For example, 4 - 1 - 1 = 2 keeps the item with
                    // quantity 2. With 2 - 2, the item and the formula items following it in
                    // newDoc become zero-quantity "Normal" stornos.
                    if (item.isItemStorno() && "Normal".equals(item.getStornoType())) {
                        INumber rest = docDisplayItem.getQuantity().subtract(item.getQuantity());
                        if (storedItem != null) {
                            rest = rest.subtract(storedItem.getQuantity());
                        }
                        if (rest.compareTo(TNumbersFactory.ZERO) <= 0) {
                            TDocDisplayItem dd = copyDocDisplayItem(docDisplayItem, true, "Normal", TNumbersFactory.ZERO);
                            dd.setChanged();
                            items.set(index, dd);

                            ArrayList<IDocDisplayItem> listItem = findFormulaItemsToAdd(i, newDoc);
                            if (!listItem.isEmpty()) {
                                // Formula items follow their main item directly, so they are
                                // written to the positions after index. A position that holds no
                                // formula item gets the new item inserted there.
                                int pos = index;
                                for (IDocDisplayItem icik : listItem) {
                                    pos = pos + 1;
                                    TDocDisplayItem dish = copyDocDisplayItem(icik, true, "Normal", TNumbersFactory.ZERO);
                                    putFormulaItem(pos, dish);
                                    items.get(pos).setChanged();
                                }
                            }
                        } else {
                            docDisplayItem.setQuantity(rest);
                            docDisplayItem.setChanged();
                        }

                    } else {
                        // compareQuantity adds the done quantities matching the incoming UUID to
                        // the stored quantity before comparing. A changed item whose quantities
                        // still match only gets the incoming copy marked changed, in the else
                        // branch below.
                        if (compareQuantity(docDisplayItem, item) != 0) {
                            TDocDisplayItem dd = new TDocDisplayItem(item);
                            dd.setChanged();
                            // stored + (incoming - stored) equals the incoming quantity, from
                            // which a differing done quantity is then removed. For example, stored
                            // 2, incoming 5 and done 1 give 2 + 3 - 1 = 4.
                            INumber val = docDisplayItem.getQuantity().add(item.getQuantity().subtract(docDisplayItem.getQuantity()));
                            if (storedItem != null) {
                                val = val.subtract(storedItem.getQuantity());
                            }
                            dd.setQuantity(val);
                            items.set(index, dd);

                            // Formula items are matched to the done list by position x after the
                            // done entry. When the main item is in the done list, that done entry
                            // must be followed by at least as many formula entries as newDoc has
                            // after item i, or get(x) throws IndexOutOfBoundsException.
                            ArrayList<IDocDisplayItem> items1 = null;
                            if (inListDone) {
                                items1 = findFormulaItemsToAdd(doneIndex, true);
                            }
                            ArrayList<IDocDisplayItem> items2 = findFormulaItemsToAdd(i, newDoc);
                            if (!items2.isEmpty()) {
                                int pos = index;
                                for (int x = 0; x < items2.size(); x++) {
                                    pos = pos + 1;
                                    TDocDisplayItem dish = new TDocDisplayItem(items2.get(x));
                                    if (inListDone) {
                                        dish.setQuantity(dish.getQuantity().subtract(items1.get(x).getQuantity()));
                                    }
                                    putFormulaItem(pos, dish);
                                    items.get(pos).setChanged();
                                }
                            }
                        } else {
                            TDocDisplayItem dd = new TDocDisplayItem(item);
                            dd.setChanged();
                            items.set(index, dd);
                        }
                    }
                }
            } else if (inListDone && modif && (!item.isItemStorno() || !"Normal".equals(item.getStornoType()))) {
                TDocDisplayItem dd = new TDocDisplayItem(item);
                INumber val = item.getQuantity().subtract(storedItem.getQuantity());
                dd.setQuantity(val);
                dd.setChanged();
                items.add(dd);

                ArrayList<IDocDisplayItem> items1 = findFormulaItemsToAdd(i, newDoc);
                ArrayList<IDocDisplayItem> items2 = findFormulaItemsToAdd(listDone.indexOf(storedItem), true);
                if (!items1.isEmpty()) {
                    for (int x = 0; x < items1.size(); x++) {
                        dd = new TDocDisplayItem(items1.get(x));
                        dd.setQuantity(dd.getQuantity().subtract(items2.get(x).getQuantity()));
                        dd.setChanged();
                        items.add(dd);
                    }
                }

            } else if (!inListDone) {
                ArrayList<IDocDisplayItem> items1 = findFormulaItemsToAdd(i, newDoc);
                TDocDisplayItem dd = new TDocDisplayItem(item);
                dd.setChanged();
                items.add(dd);
                if (!items1.isEmpty()) {
                    for (IDocDisplayItem icik : items1) {
                        // These formula items are added as the very objects taken from newDoc and
                        // are not marked changed here. The cast requires them to be
                        // TDocDisplayItem instances.
                        dd = (TDocDisplayItem) icik;
                        items.add(dd);
                    }
                }
            }
        }

        // The comparison is case-sensitive, unlike equalsKitchenComment, so a change in letter
        // case alone also replaces the comment and sets the changed flag.
        if (!getKitchenComment().equals(newDoc.getKitchenComment())) {
            this.locKitchenComment = newDoc.getKitchenComment();
            locKitchenCommentChanged = true;
        }
        // The document is marked deleted only after the merge, when newDoc is deleted and every
        // pending item is either a "Normal" storno or has quantity zero or less.
        setDeleteFlag(newDoc.isDeleted());
    }

    /**
     * When pos equals items.size() the item is appended. A larger pos makes add throw
     * IndexOutOfBoundsException.
     */
    private void putFormulaItem(int pos, TDocDisplayItem dish) {
        if (pos < items.size() && items.get(pos).isFormulaItem()) {
            items.set(pos, dish);
        } else {
            items.add(pos, dish);
        }
    }

    /**
     * Counts items that are cancelled, meaning a "Normal" storno or a quantity at or below zero.
     * For example, with 2 items and both cancelled, counter 2 equals size 2. An empty list also
     * satisfies counter == size, so a deleted merge marks an empty document deleted.
     */
    private void setDeleteFlag(boolean isDeleted) {
        int counter = 0;
        for (TDocDisplayItem item : items) {
            if ((item.isItemStorno() && "Normal".equals(item.getStornoType())) || item.getQuantity().compareTo(TNumbersFactory.ZERO) <= 0) {
                counter++;
            }
        }
        if (counter == items.size() && isDeleted) {
            setDeleted();
        }
    }

    /**
     * Builds a new item with every attribute of dd except the storno flag, storno type and
     * quantity, which the caller supplies. mergeDocs and markChanges use it to turn items into
     * stornos or to change their quantity.
     */
    private TDocDisplayItem copyDocDisplayItem(IDocDisplayItem dd, boolean isStorno, String stornoType, INumber quantity) {
        return new TDocDisplayItem(dd.getItemId(), dd.isFormulaItem(), dd.isGastroSetItem(), dd.isFirstGastroSetItem(), quantity, dd.getName(), dd.getAbbrevName(), dd.getSelectedGastroComments(), isStorno, stornoType, dd.getPrice(), dd.getDescription1(), dd.getDescription2(), dd.getDescription3(), dd.getDescription4(), dd.getDescription5(), dd.getGastroSetName(), dd.getUUID(), dd.getParentUUID(), dd.getItemOrder(), dd.getCommentsToItem(), dd.getItemState(), dd.isFinalized(), dd.getCommentsToGastroSetItem(), dd.getItemType(), dd.isDishByWeight());
    }

    /**
     * Porównuje aktualny dokument display do podanego i ustawia flagi changed.
     *
     * @param oldDocDisplay porównywany (stary) dokument display
     * @return nowy porównany dokument display z ustawionymi flagami changed
     */
    @Override
    public IDocDisplay markChanges(IDocDisplay oldDocDisplay) {
        // Compares this, the new version, with oldDocDisplay and returns a new document holding
        // only the items to print. Each has a quantity equal to the difference, negated for
        // removals, together with its formula items. Fully done items and unchanged items are left
        // out.
        ArrayList<IDocDisplayItem> tempItems = new ArrayList<>();
        // Maps the index of an item in this document's pending list to the quantity difference
        // still to report for it. The done-list pass below adjusts or removes these entries.
        HashMap<Integer, INumber> interestingIds = new HashMap<>();

        for (int i = 0; i < items.size(); i++) {
            IDocDisplayItem item = items.get(i);
            boolean isSuch = false;
            // This local variable shadows the changes field, so markChanges leaves this document's
            // own changes flag untouched.
            boolean changes = false;
            boolean DeletedItem = false;
            boolean onlyCommentChanged = false;

            if (!item.isFormulaItem()) {
                for (int j = 0; j < oldDocDisplay.getItemCount(); j++) {
                    IDocDisplayItem docDisplayItem = oldDocDisplay.getItem(j);
                    if (item.getUUID().equals(docDisplayItem.getUUID()) || (item.getParentUUID() != null && !item.getParentUUID().equals("null") && item.getParentUUID().equals(docDisplayItem.getParentUUID()))) {
                        isSuch = true;
                        // An item cancelled in both versions is left out. isSuch is true and
                        // changes is false, so nothing is emitted for it.
                        if (item.isItemStorno() && "Normal".equals(item.getStornoType()) && docDisplayItem.isItemStorno() && "Normal".equals(docDisplayItem.getStornoType())) {
                            //Jesli Anulowanie dania i zaraz wycofanie to pomin
                            break;
                        }
                        // When the old version is deleted, the difference is new quantity minus
                        // old quantity. Zero or less marks the item for removal, and a positive
                        // rest is kept in interestingIds.
                        if (oldDocDisplay.isDeleted() && !docDisplayItem.isItemStorno()) {
                            changes = true;
                            INumber newQuantity = item.getQuantity().subtract(docDisplayItem.getQuantity());
                            if (newQuantity.compareTo(TNumbersFactory.ZERO) <= 0) {
                                DeletedItem = true;
                            } else {
                                interestingIds.put(i, newQuantity);
                            }
                            break;
                        }
                        // An item the old version had already cancelled, while the old document
                        // itself was not deleted, is treated as unchanged and is not emitted.
                        if (docDisplayItem.isItemStorno() && "Normal".equals(docDisplayItem.getStornoType()) && !oldDocDisplay.isDeleted()) {
                            changes = false;
                            DeletedItem = true;
                            break;
                        }
                        // A quantity change is stored as the new quantity minus the old one. For
                        // example, old 3 and new 5 give 2. For weighed dishes, when
                        // printChangesAfterWeightUpdate is false, it is stored as zero and not
                        // counted as a change.
                        if (docDisplayItem.getQuantity().compareTo(item.getQuantity()) != 0 && (!oldDocDisplay.isDeleted())) {
                            if(docDisplayItem.isDishByWeight() && !getPrintChangesAfterWeightUpdate()) {
                                changes = false;
                                interestingIds.put(i, TNumbersFactory.ZERO);                                
                            } else {
                                changes = true;
                                interestingIds.put(i, item.getQuantity().subtract(docDisplayItem.getQuantity()));                                
                            }
                            break;
                        }
                        //czy anulowanie dania
                        if (item.isItemStorno() != docDisplayItem.isItemStorno() && ("Normal".equals(item.getStornoType())) && (!oldDocDisplay.isDeleted())) {
                            changes = true;
                            DeletedItem = docDisplayItem.isItemStorno() | item.isItemStorno();
                            break;
                        }
                        //czy komentarz do dania
                        if (!docDisplayItem.getCommentsToItem().equals(item.getCommentsToItem()) && (!oldDocDisplay.isDeleted())) {
                            if (!changes) {
                                onlyCommentChanged = true;
                            }
                            changes = true;
                            break;
                        }
                        if (isDiffBetweenGastroComments(docDisplayItem.getSelectedGastroComments(), item.getSelectedGastroComments())) {
                            if (!changes) {
                                onlyCommentChanged = true;
                            }
                            changes = true;
                            break;
                        }
                        if (docDisplayItem.getItemOrder() != item.getItemOrder()) {
                            changes = true;
                            onlyCommentChanged = true;
                            break;
                        }

                        changes = false;
                        break;

                    }
                }
            }
            // Done entries from the old version reduce the pending difference. For example, a
            // difference of 2 with 2 already done removes the item from the result. With 1 done, 1
            // stays. An item that has no recorded difference gets new quantity minus done.
            IDocDisplayItem[] listDone = oldDocDisplay.getItemsDone();
            if (listDone != null && listDone.length > 0 && (!item.isFormulaItem())) {
                for (IDocDisplayItem io : listDone) {
                    try {
                        if ((item.getUUID().equals(io.getUUID())) || (item.getParentUUID() != null && !item.getParentUUID().equals("null") && item.getParentUUID().equals(io.getParentUUID()))) {
                            if (interestingIds.containsKey(i)) {
                                if (interestingIds.get(i).compareTo(io.getQuantity()) == 0 && (!item.isItemStorno() || !"Normal".equals(item.getStornoType()))) {
                                    changes = false;
                                    interestingIds.remove(i);
                                } else {
                                    interestingIds.put(i, interestingIds.get(i).subtract(io.getQuantity()));
                                }
                            } else if (!item.isItemStorno() || !"Normal".equals(item.getStornoType())) {
                                interestingIds.put(i, item.getQuantity().subtract(io.getQuantity()));
                            }
                            break;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }

            // Recomputed on every pass of the loop from the two comments only, so the last pass
            // decides the result. With no items, the flag keeps its earlier value.
            if (!oldDocDisplay.getKitchenComment().equals(locKitchenComment)) {
                locKitchenCommentChanged = true;
            } else {
                locKitchenCommentChanged = false;
            }
            if (!item.isFormulaItem()) {
                // An item is emitted when a change was found, or when the item is new and the old
                // version is not deleted, unless the old done list shows it as fully done.
                if (changes || (!oldDocDisplay.isDeleted() && !isSuch)) {

                    boolean fullyDone = false;
                    IDocDisplayItem[] listDoneItems = oldDocDisplay.getItemsDone();
                    if ((listDoneItems != null) && listDoneItems.length > 0) {
                        for (IDocDisplayItem itm : listDoneItems) {
                            if ((item.getUUID().equals(itm.getUUID())) || (item.getParentUUID() != null && !item.getParentUUID().equals("null") && item.getParentUUID().equals(itm.getParentUUID()))) {
                                // An item counts as fully done when the first matching done entry
                                // has the same quantity or is a "Normal" storno. Only that first
                                // match is examined.
                                if (itm.getQuantity().compareTo(item.getQuantity()) == 0 || (itm.isItemStorno() && "Normal".equals(itm.getStornoType()))) {
                                    fullyDone = true;
                                    break;
                                }
                                break;
                            }
                        }
                    }

                    if (!fullyDone) {
                        items.get(i).setChanged();
                        // findFormulaItemsToAdd also calls setChanged on the formula items
                        // following position i in this document's own list. Those item objects go
                        // into the result as they are.
                        ArrayList<IDocDisplayItem> items1 = findFormulaItemsToAdd(i, false);
                        TDocDisplayItem dd = items.get(i).duplicate();
                        if (onlyCommentChanged) {
                            dd.setChangedOnlyGastroComment();
                        }
                        // A non-zero val becomes the printed quantity, except for the deleted case
                        // and for unprinted weight updates. A zero val turns the copy into a
                        // "Normal" storno with quantity zero.
                        INumber val = interestingIds.get(i);
                        if (val != null) {
                            if (val.compareTo(TNumbersFactory.ZERO) != 0) {
                                INumber quantity = dd.getQuantity();
                                if (oldDocDisplay.isDeleted()) {
                                    // For a deleted old version, the printed quantity is -(new -
                                    // val). For example, new 5, old 2 and val 3 give -2, which is
                                    // the quantity being removed.
                                    dd.setQuantity(quantity.subtract(val).negate());
                                } else {//normal diff case
                                    if(dd.isDishByWeight() && !getPrintChangesAfterWeightUpdate()) {
                                        dd.setQuantity(quantity);
                                    } else {
                                        dd.setQuantity(val);
                                    }
                                }
                            } else {//when storno
                                dd = copyDocDisplayItem(dd, true, "Normal", val);

                            }

                            tempItems.add(dd);

                            if (!items1.isEmpty()) {
                                for (IDocDisplayItem icik : items1) {
                                    tempItems.add(icik);
                                }
                            }

                        } else {
                            // Without a recorded difference, a cancelled item is printed with its
                            // quantity negated. For example, 2 is printed as -2.
                            if (DeletedItem) {
                                dd.setQuantity(dd.getQuantity().negate());
                            }

                            tempItems.add(dd);

                            if (!items1.isEmpty()) {
                                for (IDocDisplayItem icik : items1) {
                                    tempItems.add(icik);
                                }
                            }
                        }
                    }
                }
            }
        }

        // The result takes the old version's document name and this document's other header
        // values. It goes through the constructor that fixes the quantity to one, and is always
        // flagged as changed.
        IDocDisplay locDoc = TDocDisplayFactory.createDocDisplay(tempItems, printerNumber, fullPosOrderNo, orderNo, userName, gastroTableNo, status, creation, oldDocDisplay.getDocName(), kasaid, dokid, locKitchenComment, receiptContainerId, isOrderDisplaySerialized);
        locDoc.setChanges();
        return locDoc;
    }

    /**
     * Collects the items that directly follow start in listDone (when wDone is true) or in items,
     * stopping at the first non-formula item. For example, start 0 over [A, F1, F2, B] returns
     * [F1, F2].
     */
    private ArrayList<IDocDisplayItem> findFormulaItemsToAdd(int start, boolean wDone) {
        ArrayList<TDocDisplayItem> tempItems = null;
        if (wDone) {
            tempItems = listDone;
        } else {
            tempItems = items;
        }
        ArrayList<IDocDisplayItem> list = new ArrayList<>();

        for (int i = start + 1; i < tempItems.size(); i++) {
            if (tempItems.get(i).isFormulaItem()) {
                // Marking them changed here is a side effect on the item objects stored in this
                // document's own list, not on copies.
                tempItems.get(i).setChanged();
                list.add(tempItems.get(i));
            } else {
                break;
            }
        }

        return list;
    }

    /**
     * Same scan as the overload above, but over another document's items through getItem, and
     * without marking anything as changed.
     */
    private ArrayList<IDocDisplayItem> findFormulaItemsToAdd(int start, IDocDisplay doc) {

        ArrayList<IDocDisplayItem> locList = new ArrayList<>();

        for (int i = start + 1; i < doc.getItemCount(); i++) {
            if (doc.getItem(i).isFormulaItem()) {
                locList.add(doc.getItem(i));
            } else {
                break;
            }
        }
        return locList;
    }

    /**
     * Returns true when exactly one array is null, when the lengths differ, or when some old
     * comment is missing from the new array. Two null arrays are equal.
     */
    private boolean isDiffBetweenGastroComments(String[] linkedDocDisplayComments, String[] newDocDisplayComments) {
        if ((linkedDocDisplayComments != null && newDocDisplayComments == null) || (linkedDocDisplayComments == null && newDocDisplayComments != null)) {
            return true;
        } else if ((linkedDocDisplayComments != null && newDocDisplayComments != null)) {
            if (linkedDocDisplayComments.length != newDocDisplayComments.length) {
                return true;
            }
            //trzeba bedzie wszystie sprawdzic czy sa w nowym zamowieniu, jesli dlugosci zamówien sa rowne
            for (int i = 0; i < linkedDocDisplayComments.length; i++) {
                boolean find = false;
                for (int g = 0; g < newDocDisplayComments.length; g++) {
                    if (linkedDocDisplayComments[i].equals(newDocDisplayComments[g])) {
                        find = true;
                        break;
                    }
                }
                if (!find) {
                    return true;
                }
            }
        } else {
            return false;
        }

        return false;
    }

    /**
     * Returns true only when compareUdr reports 0. A UdrException is printed and treated as not
     * equal.
     */
    @Override
    public boolean compareDokid(UdrIdentifier dokid) {
        try {
            return this.dokid.compareUdr(dokid) == 0;
        } catch (UdrException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Each of the four listed types sets isClose to true. DOC_CANCELED also sets isDeleted, and
     * DOC_RETURN also sets isReturn. Any other constant leaves the three flags unchanged, and a
     * null type throws NullPointerException.
     */
    @Override
    public void setType(DokumentDisplayType type) {
        this.status = type;

        switch (status) {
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
        }
    }

    @Override
    public IDocDisplayItem[] getItemsDone() {
        TDocDisplayItem[] locListDone = new TDocDisplayItem[listDone.size()];
        for (int i = 0; i < listDone.size(); i++) {
            locListDone[i] = new TDocDisplayItem(listDone.get(i));
        }
        return locListDone;
    }

    @Override
    public IDocDisplayItem[] getItemsDoneNoCopy() {
        TDocDisplayItem[] locListDone = new TDocDisplayItem[listDone.size()];
        for (int i = 0; i < listDone.size(); i++) {
            locListDone[i] = listDone.get(i);
        }
        return locListDone;
    }

    @Override
    public void setItemsDone(IDocDisplayItem[] itemsDone, boolean partial) {
        listDone.clear();

        for (int i = 0; i < itemsDone.length; i++) {
            if (!partial) {
                for (int j = 0; j < items.size(); j++) {
                    IDocDisplayItem item = items.get(j);
                    if (item.compareTo(itemsDone[i])) {
                        item.addQuantity(itemsDone[i].getQuantity().negate());
                        if (item.getQuantity().compareTo(TNumbersFactory.ZERO) <= 0) {
                            items.remove(j);
                        }
                    }
                }
            }
            listDone.add(new TDocDisplayItem(itemsDone[i]));
        }
    }

    @Override
    public TDocDisplay changeOrderDone() {
        Integer rContId = null;
        if (receiptContainerId != null) {
            rContId = new Integer(receiptContainerId);
        }
        TDocDisplay locDoc = new TDocDisplay(printerNumber, fullPosOrderNo, orderNo, userName, gastroTableNo, status, locDocDisplayQuantity, nazwa, kasaid, dokid, new ArrayList<IDocDisplayItem>(), locKitchenComment, rContId, isOrderDisplaySerialized);
        // The constructor stamps its own time, so the creation time, error flag, day counter and
        // changes flag are copied over afterwards to keep the copy's header equal to the source.
        locDoc.creation = TDateTimeFactory.createDateTime(creation);
        locDoc.sendError = sendError;
        locDoc.docDayCounter = docDayCounter;
        locDoc.changes = changes;

        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isFormulaItem()) {

                boolean inNewList = false;
                int position = 0;
                ArrayList<IDocDisplayItem> items1 = null;
                INumber quantity;
                // Only the first done entry with an equal UUID is merged. Pending items with a
                // null UUID always go in as new done entries.
                for (int j = 0; j < listDone.size(); j++) {
                    if (items.get(i).getUUID() != null) {
                        if (items.get(i).getUUID().equals(listDone.get(j).getUUID())) {
                            position = j;
                            inNewList = true;
                            quantity = items.get(i).getQuantity().add(listDone.get(j).getQuantity());
                            TDocDisplayItem dd = new TDocDisplayItem(items.get(i));
                            dd.setQuantity(quantity);
                            locDoc.listDone.add(dd);
                            break;
                        }
                    }
                }

                if (!inNewList) {
                    if (!items.get(i).isFormulaItem()) {
                        locDoc.listDone.add(new TDocDisplayItem(items.get(i)));
                    }
                }
                if (inNewList) {
                    items1 = findFormulaItemsToAdd(position, true);
                }
                ArrayList<IDocDisplayItem> items2 = findFormulaItemsToAdd(i, this);
                if (!items2.isEmpty()) {
                    for (int x = 0; x < items2.size(); x++) {
                        TDocDisplayItem dish = new TDocDisplayItem(items2.get(x));
                        if (inNewList) {
                            // Formula quantities are added by position. For example, done formula
                            // 1 plus pending formula 1 gives 2. This requires the done entry to be
                            // followed by at least as many formula entries as the pending item
                            // has.
                            dish.setQuantity(dish.getQuantity().add(items1.get(x).getQuantity()));
                        }
                        locDoc.listDone.add(dish);
                    }
                }
            }
        }
        // Done entries whose UUID is already in the new done list were merged above and are
        // skipped. The rest are added, followed by their formula entries.
        for (int i = 0; i < listDone.size(); i++) {
            if (!listDone.get(i).isFormulaItem()) {
                boolean inNewList = false;

                for (int j = 0; j < locDoc.listDone.size(); j++) {
                    if (listDone.get(i).getUUID().equals(locDoc.listDone.get(j).getUUID())) {
                        inNewList = true;
                        break;
                    }
                }
                if (!inNewList) {
                    TDocDisplayItem dd = new TDocDisplayItem(listDone.get(i));
                    dd.setQuantity(listDone.get(i).getQuantity());
                    locDoc.listDone.add(dd);

                    ArrayList<IDocDisplayItem> items1 = findFormulaItemsToAdd(i, true);
                    if (!items1.isEmpty()) {
                        for (int x = 0; x < items1.size(); x++) {
                            TDocDisplayItem dish = new TDocDisplayItem(items1.get(x));
                            dish.setQuantity(items1.get(x).getQuantity());
                            locDoc.listDone.add(dish);
                        }
                    }
                }
            }
        }

        return locDoc;
    }

    @Override
    public TDocDisplay changeOnlyPartialItemsDone() {
        Integer rContId = null;
        if (receiptContainerId != null) {
            rContId = new Integer(receiptContainerId);
        }
        TDocDisplay locDoc = new TDocDisplay(printerNumber, fullPosOrderNo, orderNo, userName, gastroTableNo, status, locDocDisplayQuantity, nazwa, kasaid, dokid, new ArrayList<IDocDisplayItem>(), locKitchenComment, rContId, isOrderDisplaySerialized);
        locDoc.creation = TDateTimeFactory.createDateTime(creation);
        locDoc.sendError = sendError;
        locDoc.docDayCounter = docDayCounter;
        locDoc.changes = changes;

        for (int i = 0; i < items.size(); i++) {
            // Items that are not partly done stay pending in the copy. A formula item that is
            // partly done and follows a main item that is not reaches the copy only if it is not
            // itself skipped here.
            if (!items.get(i).isPartialDone()) {
                locDoc.items.add(items.get(i));
            } else {
                if (!items.get(i).isFormulaItem()) {

                    boolean inNewList = false;
                    int position = 0;
                    ArrayList<IDocDisplayItem> items1 = null;
                    INumber quantity;
                    for (int j = 0; j < listDone.size(); j++) {
                        if (items.get(i).getUUID() != null) {
                            if (items.get(i).getUUID().equals(listDone.get(j).getUUID())) {
                                position = j;
                                inNewList = true;
                                quantity = items.get(i).getQuantity().add(listDone.get(j).getQuantity());
                                TDocDisplayItem dd = new TDocDisplayItem(items.get(i));
                                dd.setQuantity(quantity);
                                locDoc.listDone.add(dd);
                                break;
                            }
                        }
                    }

                    if (!inNewList) {
                        if (!items.get(i).isFormulaItem()) {
                            locDoc.listDone.add(new TDocDisplayItem(items.get(i)));
                        }
                    }
                    if (inNewList) {
                        items1 = findFormulaItemsToAdd(position, true);
                    }
                    ArrayList<IDocDisplayItem> items2 = findFormulaItemsToAdd(i, this);
                    if (!items2.isEmpty()) {
                        for (int x = 0; x < items2.size(); x++) {
                            TDocDisplayItem dish = new TDocDisplayItem(items2.get(x));
                            if (inNewList) {
                                dish.setQuantity(dish.getQuantity().add(items1.get(x).getQuantity()));
                            }
                            locDoc.listDone.add(dish);
                        }
                    }
                }
            }
        }
        for (int i = 0; i < listDone.size(); i++) {
            // Done entries that are not partly done are carried as they are. Partly done ones are
            // added only when the first pass did not already merge an entry with the same UUID.
            if (!listDone.get(i).isPartialDone()) {
                locDoc.listDone.add(listDone.get(i));
            } else {
                if (!listDone.get(i).isFormulaItem()) {
                    if (listDone.get(i).isPartialDone()) {
                        boolean inNewList = false;

                        for (int j = 0; j < locDoc.listDone.size(); j++) {
                            if (listDone.get(i).getUUID().equals(locDoc.listDone.get(j).getUUID())) {
                                inNewList = true;
                                break;
                            }
                        }
                        if (!inNewList) {
                            TDocDisplayItem dd = new TDocDisplayItem(listDone.get(i));
                            dd.setQuantity(listDone.get(i).getQuantity());
                            locDoc.listDone.add(dd);

                            ArrayList<IDocDisplayItem> items1 = findFormulaItemsToAdd(i, true);
                            if (!items1.isEmpty()) {
                                for (int x = 0; x < items1.size(); x++) {
                                    TDocDisplayItem dish = new TDocDisplayItem(items1.get(x));
                                    dish.setQuantity(items1.get(x).getQuantity());
                                    locDoc.listDone.add(dish);
                                }
                            }
                        }
                    }
                }
            }
        }

        return locDoc;
    }

    @Override
    public boolean compareToDone(IDocDisplay previousDisplay) {
        for (int i = 0; i < previousDisplay.getItemCount(); i++) {
            IDocDisplayItem previousDisplayItem = previousDisplay.getItem(i);
            if (!previousDisplayItem.isFormulaItem()) {
                if(!findAndCompareItemWeek(previousDisplayItem, this))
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
    
    /**
     * Clears only the document's changes flag. Item flags set with setChanged are left as they
     * are.
     */
    @Override
    public void cancelChanges() {
        changes = false;
    }

    @Override
    public String getGastroTableNo() {
        return gastroTableNo;
    }

    @Override
    public void setGastroTableNo(String gastroTableNo) {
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
    public void setAllowedReadByKitchenScreen(boolean isAllowedReadByKitchenScreen) {
        this.locIsAllowedReadByKitchenScreen = isAllowedReadByKitchenScreen;
    }

    @Override
    public boolean isAllowedOrderDisplay() {
        return locIsAllowedOrderDisplay;
    }

    @Override
    public void setAllowedOrderDisplay(boolean isAllowedOrderDisplay) {
        this.locIsAllowedOrderDisplay = isAllowedOrderDisplay;
    }

    @Override
    public boolean getLeavePrintingOrderIfNotChanged() {
        return locLeavePrintingOrderIfNotChanged;
    }

    @Override
    public void setLeavePrintingOrderIfNotChanged(boolean leavePrintingOrderIfNotChanged) {
        this.locLeavePrintingOrderIfNotChanged = leavePrintingOrderIfNotChanged;
    }

    @Override
    public boolean isKitchenCommentChanged() {
        return locKitchenCommentChanged;
    }

    @Override
    public void setReceiptContainerId(Integer rContId) {
        this.receiptContainerId = rContId;
    }

    @Override
    public Integer getReceiptContainerId() {
        return receiptContainerId;
    }

    @Override
    public void sortItems() {
        class TItemsGroup {
            int itemOrder;
            final ArrayList<IDocDisplayItem> items = new ArrayList<>();

            TItemsGroup(int order) {
                itemOrder = order;
            }
        }

        ArrayList<TItemsGroup> groups = new ArrayList<>();

        int index = 0;
        while(index < getItemCount()) {
            IDocDisplayItem item = getItem(index);
            IDocDisplayItem nextItem = null;
            if(index + 1 < getItemCount()) {
                nextItem = getItem(index + 1);
            }
            TItemsGroup group = new TItemsGroup(item.getItemOrder());
            group.items.add(item);

            // A run of formula items directly after the main item joins its group. index then
            // skips past them, so they are not grouped again.
            if(nextItem != null && nextItem.isFormulaItem()) {
                int offset = 1;
                while(nextItem != null && nextItem.isFormulaItem()) {
                    group.items.add(nextItem);
                    offset += 1;
                    if(index + offset < getItemCount()) {
                        nextItem = getItem(index + offset);
                    } else {
                        nextItem = null;
                    }
                }
                index += (offset - 1);
            } else {
                if(nextItem != null && nextItem.isGastroSetItem()) {
                    int offset = 1;
                    // A gastro set group is sorted by the lowest order among its following set
                    // items, starting from 999. For example, [S(5), G1(3), G2(4)] gets order 3.
                    // The main item's own order is ignored.
                    int order = 999;
                    while(nextItem != null && nextItem.isGastroSetItem()) {
                        if(nextItem.getItemOrder() < order) {
                            order = nextItem.getItemOrder();
                        }
                        group.items.add(nextItem);
                        offset += 1;
                        if(index + offset < getItemCount()) {
                            nextItem = getItem(index + offset);
                        } else {
                            nextItem = null;
                        }
                    }
                    index += (offset - 1);
                    group.itemOrder = order;
                }
            }

            groups.add(group);
            index += 1;
        }

        // Collections.sort is stable, so groups with equal item order keep their previous relative
        // order.
        Collections.sort(groups, new Comparator<TItemsGroup>() {
            @Override
            public int compare(TItemsGroup i1, TItemsGroup i2) {
                if(i1.itemOrder == i2.itemOrder) return 0;
                return i1.itemOrder < i2.itemOrder ? -1 : 1;
            }
        });

        ArrayList<TDocDisplayItem> sortedItems = new ArrayList<>(getItemCount());
        for(TItemsGroup group : groups) {
            for(IDocDisplayItem item : group.items) {
                sortedItems.add((TDocDisplayItem)item);
            }
        }
        setItems(sortedItems);
    }

    @Override
    public boolean isOrderDisplaySerialized() {
        return isOrderDisplaySerialized;
    }

    @Override
    public void setGastroTableChange(boolean isTableGastroTableChange) {
        this.isGastroTableChange = isTableGastroTableChange;
    }

    @Override
    public boolean isGastroTableChange() {
        return isGastroTableChange;
    }

    @Override
    public void setKitchenCommentChanged(boolean isTopicChanged) {
        this.locKitchenCommentChanged = isTopicChanged;
    }

    @Override
    public boolean isLiveTime(long maxOpenLiveMs) {

        IDateTime locCreation = getTime();
        if (getType() == DokumentDisplayType.DOC_OPEN || maxOpenLiveMs <= 0) {
            try {
                IDateTime currDate = TDateTimeFactory.createDateTime();
                IDateTime orderDate = TDateTimeFactory.createDateTime(locCreation.getYear(), locCreation.getMonth(), locCreation.getDay());
                orderDate.addDays(7);
 
                return TDateTimeFactory.createDateTime(currDate.getYear(), currDate.getMonth(), currDate.getDay()).compareTo(orderDate) != 1;

            } catch (EInvalidDateTimeException ex) {
                return false;
            }
        } else {
            // Otherwise the document is live while its creation time is later than now minus
            // maxOpenLiveMs. For example, with a limit of 3,600,000 ms, a document created 30
            // minutes ago is live and one created 2 hours ago is not.
            long currTime = TDateTimeFactory.createDateTime().getTime().getTime();
            return locCreation.getTime().getTime() > (currTime - maxOpenLiveMs);
        }
    }    

    @Override
    public void setDeliveryDriverName(String deliveryDriverName) {
        this.deliveryDriverName = deliveryDriverName;
    }

    @Override
    public String getDeliveryDriverName() {
        return deliveryDriverName;
    }

    @Override
    public void setPrintChangesAfterWeightUpdate(boolean printChangesAfterWeightUpdate) {
        this.printChangesAfterWeightUpdate = printChangesAfterWeightUpdate;
    }

    @Override
    public boolean getPrintChangesAfterWeightUpdate() {
        return printChangesAfterWeightUpdate;
    }
}
