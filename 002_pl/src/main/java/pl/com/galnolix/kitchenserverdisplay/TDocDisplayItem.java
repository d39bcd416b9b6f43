/*
 * Holds one order line for the kitchen display. It can be built by copying another item, from
 * explicit values, or from a UDR struct, and toUdr writes it back into a UDR struct that the
 * struct constructor can read again. Every constructor turns a parentUUID of "" or "null" into
 * null. isEqual and compareTo match items through their UUID and parentUUID, and duplicate builds
 * a copy with its own comment array. Package-private setters later change the mutable state
 * (quantity, storno, state, flags) in place.
 */
package pl.com.galnolix.kitchenserverdisplay;

import java.util.UUID;

import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 *
 * Klasa reprezentuje podstawowe dane o pozycji dokumentu (zamowienia z kds)  do wyswietlenia na ekranie<br></br>
 *
 */
class TDocDisplayItem implements pl.com.galnolix.kitchenserverdisplay.IDocDisplay.IDocDisplayItem {

    /**
     * Required by every constructor. The UDR constructor also uses it as the fallback when
     * ItemAbbrevName is absent.
     */
    private final String name;
    private final String abbrevName;
    private final String gastroSetName;
    private final int id;

    /**
     * Not final, because setStorno can flip it after construction.
     */
    private boolean isStorno;
    private final boolean isFormulaItem;
    private final boolean isGastroSetItem;
    private final boolean isFirstGastroSetItem;
    /**
     * Can be null when it comes through the copy or explicit constructors, but the UDR constructor
     * always stores an array, empty if needed. toUdr leaves out the GastroComments field when this
     * is null. The getter returns this same array reference.
     */
    private final String[] selectedGastroComments;

    private final INumber price;
    private final String desc1;
    private final String desc2;
    private final String desc3;
    private final String desc4;
    private final String desc5;
    private final String commentsToItem;

    /**
     * Mutable through addQuantity and setQuantity. isEqual compares it with compareTo rather than
     * equals.
     */
    private INumber quantity;

    /**
     * Only the UDR constructor, setChanged and duplicate set this. The copy and explicit
     * constructors leave it false.
     */
    private boolean isChanged;
    private boolean isChangedOnlyGastroComment;

    private UUID uuid;
    /**
     * Each constructor stores "" and "null" as null, so the "null" text that toUdr writes for a
     * missing parent reads back as null. setParentUUID does no such mapping.
     */
    private String parentUUID;

    private String stornoType;

    /**
     * The UDR constructor uses 999 when ItemOrder is absent.
     */
    private int itemOrder;

    private DocDisplayItemState itemState;

    private boolean isFinalized;

    private String commentsToGastroSetItem;

    private DocDisplayItemType itemType;

    private boolean isPartialDone;

    /**
     * Only the copy constructor, the 26-argument constructor and the UDR constructor set this. The
     * 25-argument constructor leaves it false.
     */
    private boolean dishByWeight;

    /**
     * 
     * Konstruktor kopiujacy
     *
     * @param item
     */
    TDocDisplayItem(IDocDisplay.IDocDisplayItem item) {
        // Copy constructor. It assigns each value as the source's getter returns it. isChanged is
        // not taken over and stays false, while isChangedOnlyGastroComment, isPartialDone and
        // dishByWeight are.
        quantity = item.getQuantity();
        name = item.getName();
        abbrevName = item.getAbbrevName();
        id = item.getItemId();
        isStorno = item.isItemStorno();
        isFormulaItem = item.isFormulaItem();
        isGastroSetItem = item.isGastroSetItem();
        isFirstGastroSetItem = item.isFirstGastroSetItem();
        selectedGastroComments = item.getSelectedGastroComments();
        price = item.getPrice();
        desc1 = item.getDescription1();
        desc2 = item.getDescription2();
        desc3 = item.getDescription3();
        desc4 = item.getDescription4();
        desc5 = item.getDescription5();
        gastroSetName = item.getGastroSetName();
        uuid = item.getUUID();
        parentUUID = item.getParentUUID();
        stornoType = item.getStornoType();
        isChangedOnlyGastroComment = item.isChangedOnlyGastroComment();
        itemOrder = item.getItemOrder();
        commentsToItem = item.getCommentsToItem();
        // The source may carry the text form written by toUdr, so it is mapped to null here as in
        // the other constructors.
        if ("".equals(parentUUID) || "null".equals(parentUUID)) {
            parentUUID = null;
        }
        itemState = item.getItemState();
        isFinalized = item.isFinalized();
        commentsToGastroSetItem = item.getCommentsToGastroSetItem();
        itemType = item.getItemType();
        isPartialDone = item.isPartialDone();
        dishByWeight = item.isDishByWeight();
    }

    /**
     * 
     * Konstruktor
     *
     * @param id ID pozycji
     * @param isFormulaItem Czy to jest pozycja KK?
     * @param isGastroSetItem Czy to jest pozycja zestawu gastro?
     * @param isFirstGastroSetItem Czy to jest pierwsza pozycja w zestawie gastro?
     * @param quantity Ilosc
     * @param name Nazwa
     * @param abbrevName Nazwa skrocona
     * @param selectedGastroComments Wybrane atrybuty gastro
     * @param isStorno Czy to pozycja stornowana?
     * @param stornoType Typ stornowania pozycji
     * @param price Cena
     * @param desc1 Opis 1
     * @param desc2 Opis 2
     * @param desc3 Opis 3
     * @param desc4 Opis 4
     * @param desc5 Opis 5
     * @param gastroSetName Nazwa zestawu gastro jezeli to pozycja zestawu gastro
     * @param uuid UUID
     * @param parentUUID ParentUUID
     * @param itemOrder Kolejnosc pozycji
     * @param commentsToItem Komentarz do pozycji
     * @param itemState Stan pozycji
     * @param isFinalized Czy zamkniety?
     * @param commentsToGastroSetItem Komentarze do pozycji zestawu gastro
     * @param itemType Typ pozycji
     */
    TDocDisplayItem(int id, boolean isFormulaItem, boolean isGastroSetItem, boolean isFirstGastroSetItem, INumber quantity, String name, String abbrevName, String[] selectedGastroComments, boolean isStorno, String stornoType, INumber price, String desc1, String desc2, String desc3, String desc4, String desc5, String gastroSetName, UUID uuid, String parentUUID, int itemOrder, String commentsToItem, DocDisplayItemState itemState, boolean isFinalized, String commentsToGastroSetItem, DocDisplayItemType itemType) {
        // quantity goes through the number factory and price is stored as passed. new String(name)
        // and new String(gastroSetName) throw NullPointerException when given null, so both
        // arguments must be non-null.
        this.quantity = TNumbersFactory.createNumber(quantity);
        this.name = new String(name);
        this.abbrevName = abbrevName;
        this.id = id;
        this.isStorno = isStorno;
        this.isFormulaItem = isFormulaItem;
        this.isGastroSetItem = isGastroSetItem;
        this.isFirstGastroSetItem = isFirstGastroSetItem;
        this.selectedGastroComments = selectedGastroComments;
        this.price = price;
        this.desc1 = desc1;
        this.desc2 = desc2;
        this.desc3 = desc3;
        this.desc4 = desc4;
        this.desc5 = desc5;
        this.gastroSetName = new String(gastroSetName);
        this.uuid = uuid;
        this.parentUUID = parentUUID;
        this.stornoType = stornoType;
        this.itemOrder = itemOrder;
        this.commentsToItem = commentsToItem;
        // Same mapping of "" and "null" to null as in the other constructors. isChanged,
        // isChangedOnlyGastroComment, isPartialDone and dishByWeight keep their false defaults
        // here.
        if ("".equals(this.parentUUID) || "null".equals(this.parentUUID)) {
            this.parentUUID = null;
        }
        this.itemState = itemState;
        this.isFinalized = isFinalized;
        this.commentsToGastroSetItem = commentsToGastroSetItem;
        this.itemType = itemType;
    }

    TDocDisplayItem(int id, boolean isFormulaItem, boolean isGastroSetItem, boolean isFirstGastroSetItem, INumber quantity, String name, String abbrevName, String[] selectedGastroComments, boolean isStorno, String stornoType, INumber price, String desc1, String desc2, String desc3, String desc4, String desc5, String gastroSetName, UUID uuid, String parentUUID, int itemOrder, String commentsToItem, DocDisplayItemState itemState, boolean isFinalized, String commentsToGastroSetItem, DocDisplayItemType itemType, boolean dishByWeight) {
        // Delegates the shared fields, then sets the one extra flag. duplicate uses this form so
        // that dishByWeight survives copying.
        this(id, isFormulaItem, isGastroSetItem, isFirstGastroSetItem, quantity, name, abbrevName, selectedGastroComments, isStorno, stornoType, price, desc1, desc2, desc3, desc4, desc5, gastroSetName, uuid, parentUUID, itemOrder, commentsToItem, itemState, isFinalized, commentsToGastroSetItem, itemType);
        this.dishByWeight = dishByWeight;
    }

    /**
     * 
     * Konstruktor z UdrStructu
     *
     * @param struct struktura UDR
     * @throws UdrException 
     */
    TDocDisplayItem(pl.com.galnolix.udr.UdrStruct struct) throws pl.com.galnolix.udr.UdrException {
        // ItemQuantity, ItemName, ItemId and ItemStorno are read without a hasField check, so a
        // struct without them fails with UdrException. Every later field is optional and gets a
        // default when missing.
        quantity = TNumbersFactory.createNumber(struct.getFieldBigDecimalValue("ItemQuantity"));
        name = struct.getFieldStringValue("ItemName");
        // A missing short name falls back to the full name, so abbrevName is never absent after
        // this constructor.
        abbrevName = (struct.hasField("ItemAbbrevName")) ? struct.getFieldStringValue("ItemAbbrevName") : name;
        id = struct.getFieldIntegerValue("ItemId");
        isStorno = struct.getFieldBooleanValue("ItemStorno");

        if (struct.hasField("IsFormulaItem")) /* pole moze nie wystepowac */ {
            isFormulaItem = struct.getFieldBooleanValue("IsFormulaItem");
        } else {
            isFormulaItem = false;
        }

        if (struct.hasField("IsGastroSetItem")) /* pole moze nie wystepowac */ {
            isGastroSetItem = struct.getFieldBooleanValue("IsGastroSetItem");
        } else {
            isGastroSetItem = false;
        }

        if (struct.hasField("IsFirstGastroSetItem")) /* pole moze nie wystepowac */ {
            isFirstGastroSetItem = struct.getFieldBooleanValue("IsFirstGastroSetItem");
        } else {
            isFirstGastroSetItem = false;
        }

        if (struct.hasField("GastroSetName")) {
            gastroSetName = new String(struct.getFieldStringValue("GastroSetName"));
        } else {
            gastroSetName = "";
        }

        if (struct.hasField("GastroComments")) {
            // Each table element is cast to String into a new array of the table's size. An
            // element of another type throws ClassCastException.
            pl.com.galnolix.udr.UdrTable table = struct.getFieldTableValue("GastroComments");
            selectedGastroComments = new String[table.getCount()];

            for (int i = 0; i < selectedGastroComments.length; i++) {
                selectedGastroComments[i] = (String) table.getValue(i);
            }
        } else {
            // An empty array rather than null, so a later toUdr still writes an empty
            // GastroComments table.
            selectedGastroComments = new String[0];
        }

        if (struct.hasField("Price")) {
            price = TNumbersFactory.createNumber(struct.getFieldBigDecimalValue("Price"));
        } else {
            // A missing price becomes ZERO, so price.asBigDecimal in toUdr has a value to read.
            price = TNumbersFactory.ZERO;
        }

        if (struct.hasField("Description1")) {
            desc1 = struct.getFieldStringValue("Description1");
        } else {
            desc1 = "";
        }
        if (struct.hasField("Description2")) {
            desc2 = struct.getFieldStringValue("Description2");
        } else {
            desc2 = "";
        }
        if (struct.hasField("Description3")) {
            desc3 = struct.getFieldStringValue("Description3");
        } else {
            desc3 = "";
        }
        if (struct.hasField("Description4")) {
            desc4 = struct.getFieldStringValue("Description4");
        } else {
            desc4 = "";
        }
        if (struct.hasField("Description5")) {
            desc5 = struct.getFieldStringValue("Description5");
        } else {
            desc5 = "";
        }

        // The text "null", which toUdr writes for a null UUID, maps back to null. Any other text
        // goes to UUID.fromString, which throws IllegalArgumentException on malformed input. That
        // exception is not caught here.
        if (struct.hasField("UUID") && !struct.getFieldStringValue("UUID").equals("null")) {
            uuid = UUID.fromString(struct.getFieldStringValue("UUID"));
        } else {
            uuid = null;
        }

        if (struct.hasField("ParentUUID")) {
            parentUUID = struct.getFieldStringValue("ParentUUID");
        } else {
            parentUUID = null;
        }
        if (struct.hasField("StornoType")) {
            stornoType = struct.getFieldStringValue("StornoType");
        } else {
            stornoType = null;
        }

        if (struct.hasField("ItemOrder")) {
            itemOrder = struct.getFieldIntegerValue("ItemOrder");
        } else {
            // A missing order gets 999.
            itemOrder = 999;
        }

        if (struct.hasField("CommentsToItem")) {
            commentsToItem = struct.getFieldStringValue("CommentsToItem");
        } else {
            commentsToItem = "";
        }

        // Runs after ParentUUID has been read, so both an empty value and the "null" text from
        // toUdr end up as null.
        if ("".equals(parentUUID) || "null".equals(parentUUID)) {
            parentUUID = null;
        }

        // NONE is the default. An unknown name makes valueOf throw, and a null makes it throw too;
        // both are caught below and leave NONE, so itemState is never null after this constructor.
        itemState = DocDisplayItemState.NONE;
        if (struct.hasField("ItemState")) {
            try {
                itemState = DocDisplayItemState.valueOf(struct.getFieldStringValue("ItemState"));
            } catch (Exception e) {
                itemState = DocDisplayItemState.NONE;
            }
        }

        if (struct.hasField("IsFinalized")) {
            isFinalized = struct.getFieldBooleanValue("IsFinalized");
        } else {
            isFinalized = false;
        }

        if (struct.hasField("CommentsToGastroSetItem")) {
            commentsToGastroSetItem = struct.getFieldStringValue("CommentsToGastroSetItem");
        } else {
            commentsToGastroSetItem = "";
        }

        // Same pattern as itemState. A missing or unknown type name leaves None, which keeps
        // itemType.name() in toUdr from failing.
        itemType = DocDisplayItemType.None;
        if (struct.hasField("ItemType")) {
            try {
                itemType = DocDisplayItemType.valueOf(struct.getFieldStringValue("ItemType"));
            } catch (Exception e) {
                itemType = DocDisplayItemType.None;
            }
        }

        // The change and progress flags all default to false when their fields are absent.
        if (struct.hasField("IsChanged")) {
            isChanged = struct.getFieldBooleanValue("IsChanged");
        } else {
            isChanged = false;
        }

        if (struct.hasField("IsChangedOnlyGastroComment")) {
            isChangedOnlyGastroComment = struct.getFieldBooleanValue("IsChangedOnlyGastroComment");
        } else {
            isChangedOnlyGastroComment = false;
        }

        if (struct.hasField("IsPartialDone")) {
            isPartialDone = struct.getFieldBooleanValue("IsPartialDone");
        } else {
            isPartialDone = false;
        }

        if (struct.hasField("IsDishByWeight")) {
            dishByWeight = struct.getFieldBooleanValue("IsDishByWeight");
        } else {
            dishByWeight = false;
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public INumber getQuantity() {
        return quantity;
    }

    @Override
    public void addQuantity(INumber addQuantity) {
        // add returns the sum, which replaces the stored reference. For example, quantity 2 plus 1
        // leaves quantity at 3.
        quantity = quantity.add(addQuantity);
    }

    @Override
    public pl.com.galnolix.udr.UdrStruct toUdr() {
        // Writes every field under the same names the UDR constructor reads, so a struct built
        // here can be fed back into that constructor. price, itemState and itemType must be
        // non-null, because their methods are called directly.
        pl.com.galnolix.udr.TBasicUdrStruct struct = new pl.com.galnolix.udr.TBasicUdrStruct();
        struct.addBigDecimalValue("ItemQuantity", quantity.asBigDecimal());
        struct.addStringValue("ItemName", name);
        struct.addStringValue("ItemAbbrevName", abbrevName);
        struct.addIntegerValue("ItemId", id);
        struct.addBooleanValue("ItemStorno", isStorno);
        struct.addBooleanValue("IsFormulaItem", isFormulaItem);
        struct.addBooleanValue("IsGastroSetItem", isGastroSetItem);
        struct.addBooleanValue("IsFirstGastroSetItem", isFirstGastroSetItem);

        // With a null array the GastroComments field is left out entirely, and a reader then gets
        // an empty array.
        if (selectedGastroComments != null) {

            pl.com.galnolix.udr.TBaseUdrTable table = new pl.com.galnolix.udr.TBaseUdrTable(pl.com.galnolix.udr.UdrStruct.FieldType.STRING);
            for (int i = 0; i < selectedGastroComments.length; i++) {
                try {
                    // An element that fails to add is printed and skipped, and the table is still
                    // attached with the remaining elements.
                    table.addElement(selectedGastroComments[i]);
                } catch (pl.com.galnolix.udr.UdrException ex) {
                    ex.printStackTrace();
                }
            }
            struct.addTableValue("GastroComments", table);
        }
        struct.addBigDecimalValue("Price", price.asBigDecimal());
        struct.addStringValue("GastroSetName", gastroSetName);
        struct.addStringValue("Description1", desc1);
        struct.addStringValue("Description2", desc2);
        struct.addStringValue("Description3", desc3);
        struct.addStringValue("Description4", desc4);
        struct.addStringValue("Description5", desc5);
        // String.valueOf turns null into the text "null". The UDR constructor maps that back to
        // null for UUID and ParentUUID, but StornoType is read back as the text itself.
        struct.addStringValue("UUID", String.valueOf(uuid));
        struct.addStringValue("ParentUUID", String.valueOf(parentUUID));
        struct.addStringValue("StornoType", String.valueOf(stornoType));
        struct.addIntegerValue("ItemOrder", itemOrder);
        struct.addStringValue("CommentsToItem", commentsToItem);
        struct.addStringValue("ItemState", itemState.name());
        struct.addBooleanValue("IsFinalized", isFinalized);
        struct.addStringValue("CommentsToGastroSetItem", commentsToGastroSetItem);
        struct.addStringValue("ItemType", itemType.name());
        struct.addBooleanValue("IsChanged", isChanged);
        struct.addBooleanValue("IsChangedOnlyGastroComment", isChangedOnlyGastroComment);
        struct.addBooleanValue("IsPartialDone", isPartialDone);
        struct.addBooleanValue("IsDishByWeight", dishByWeight);

        return struct;
    }

    @Override
    public int getItemId() {
        return id;
    }

    @Override
    public boolean isItemStorno() {
        return isStorno;
    }

    @Override
    public boolean isEqual(IDocDisplay.IDocDisplayItem item) {

        // Two items can only be equal when they share a non-null parentUUID. If this item's
        // parentUUID is null, equals(null) is false and the method returns false. Only quantity,
        // storno flag, name and comment arrays are compared; UUID, price and descriptions are not.
        if (item.getParentUUID() != null && item.getParentUUID().equals(parentUUID)) {

            if (quantity.compareTo(item.getQuantity()) != 0) {
                return false;
            }
            if (isStorno != item.isItemStorno()) {
                return false;
            }
            if (!name.equals(item.getName())) {
                return false;
            }
            
            // When this item has no comment array, the other item must have none or an empty one.
            if (selectedGastroComments == null) {
                if (item.getSelectedGastroComments() != null && item.getSelectedGastroComments().length > 0) {
                    return false;
                }
            } else if (item != null) {

                // Both arrays must exist and have the same length before the element checks below.
                if (item.getSelectedGastroComments() == null
                        || selectedGastroComments.length != item.getSelectedGastroComments().length) {
                    return false;
                }

                // Elements are compared position by position, so order matters. For example,
                // ["a","b"] against ["b","a"] returns false even though both hold the same
                // comments.
                for (int i = 0; i < selectedGastroComments.length; i++) {
                    if (!selectedGastroComments[i].equals(item.getSelectedGastroComments()[i])) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean isChanged() {
        return isChanged;
    }

    /**
     * A one-way flag: no method here clears isChanged again.
     */
    void setChanged() {
        isChanged = true;
    }

    void setChangedOnlyGastroComment() {
        isChangedOnlyGastroComment = true;
    }

    /**
     * Replaces the reference directly, unlike the explicit constructors, which pass quantity
     * through the number factory.
     */
    void setQuantity(INumber quantity) {
        this.quantity = quantity;
    }

    /**
     * Stored as given, without the "" and "null" mapping that the constructors apply.
     */
    void setParentUUID(String parentUUID) {
        this.parentUUID = parentUUID;
    }

    void setItemState(DocDisplayItemState itemState) {
        this.itemState = itemState;
    }

    void setFinalized(boolean isFinalized) {
        this.isFinalized = isFinalized;
    }

    void setStorno(boolean isStorno) {
        this.isStorno = isStorno;
    }

    void setStornoType(String stornoType) {
        this.stornoType = stornoType;
    }

    /**
     * 
     * Zwraca kopie obiektu
     */
    @Override
    public TDocDisplayItem duplicate() {
        // Builds a new comment array whose elements are new String instances, so changes to the
        // copy's array do not reach this item. A null element would throw NullPointerException in
        // new String.
        String[] selectedComments = null;
        if (selectedGastroComments != null) {
            selectedComments = new String[selectedGastroComments.length];
            for (int i = 0; i < selectedGastroComments.length; i++) {
                selectedComments[i] = new String(selectedGastroComments[i]);
            }
        }
       // The 26-argument constructor runs quantity through the factory and name and gastroSetName
       // through new String. price, UUID and the other values are passed as the same references.
       TDocDisplayItem dupli = new TDocDisplayItem(id, isFormulaItem, isGastroSetItem, isFirstGastroSetItem, 
                                                          quantity, name, abbrevName, selectedComments, isStorno, stornoType, price, desc1, desc2, desc3, desc4, desc5, gastroSetName, uuid, parentUUID, itemOrder, commentsToItem, itemState, isFinalized, commentsToGastroSetItem, itemType, dishByWeight); 
       
       // The constructor has no parameters for these three flags, so they are copied field by
       // field. Without this the copy would report them as false.
       dupli.isChanged = isChanged;
       dupli.isChangedOnlyGastroComment = isChangedOnlyGastroComment;
       dupli.isPartialDone = isPartialDone;
       return dupli;
    }

    @Override
    public boolean isFormulaItem() {
        return isFormulaItem;
    }

    @Override
    public String[] getSelectedGastroComments() {
        return selectedGastroComments;
    }

    @Override
    public INumber getPrice() {
        return price;
    }

    @Override
    public String getDescription1() {
        return desc1;
    }

    @Override
    public String getDescription2() {
        return desc2;
    }

    @Override
    public String getDescription3() {
        return desc3;
    }

    @Override
    public String getDescription4() {
        return desc4;
    }

    @Override
    public String getDescription5() {
        return desc5;
    }

    @Override
    public String getGastroSetName() {
        return gastroSetName;
    }

    @Override
    public boolean isGastroSetItem() {
        return isGastroSetItem;
    }

    @Override
    public UUID getUUID() {
        return uuid;
    }

    @Override
    public String getParentUUID() {
        return parentUUID;
    }

    @Override
    public String getStornoType() {
        return stornoType;
    }

    @Override
    public String toString() {
        
        // Gastro comments are joined with carriage returns and line feeds removed, each followed
        // by ", ". This keeps the whole item on one output line.
        StringBuilder selectedComments = new StringBuilder();
        
        if (selectedGastroComments != null) {
            
            
            for(String gastroComment : selectedGastroComments){
            
                selectedComments.append(gastroComment.replace("\r", "").replace("\n", "") + ", ");

            }
        }
        
            // The name is padded to at least 15 characters, and the quantity, formatted with
            // pattern "0.000" and trimmed, is padded to 7. A null uuid or parentUUID prints as
            // "null".
            return String.format("%-15s x %7s attr: %s UUID: %s ParentUUID: %s ItemState: %s",
                TTools.strMax(name, 15), quantity.toStringFormatted("0.000").trim(), selectedComments, uuid, parentUUID, itemState);
        
    }

    @Override
    public boolean isChangedOnlyGastroComment() {
        return isChangedOnlyGastroComment;
    }

    @Override
    public int getItemOrder() {
        return itemOrder;
    }

    @Override
    public String getCommentsToItem() {
        return commentsToItem;
    }

    @Override
    public DocDisplayItemState getItemState() {
        return itemState;
    }

    @Override
    public boolean isFirstGastroSetItem() {
        return isFirstGastroSetItem;
    }

    @Override
    public boolean isFinalized() {
        return isFinalized;
    }

    @Override
    public String getCommentsToGastroSetItem() {
        return commentsToGastroSetItem;
    }

    @Override
    public DocDisplayItemType getItemType() {
        return itemType;
    }

    @Override
    public boolean compareTo(IDocDisplay.IDocDisplayItem item) {

        // Returns a match flag, not an ordering. It is true when this item's non-null UUID equals
        // the other's. Otherwise it is true when this item's parentUUID is non-null, is not the
        // text "null", and equals the other's. For example, with this UUID null and both parents
        // "p1", the result is true.
        if (getUUID() != null && getUUID().equals(item.getUUID())) {

        } else if (getParentUUID() != null && !getParentUUID().equals("null") && getParentUUID().equals(item.getParentUUID())) {

        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean isPartialDone() {
        return isPartialDone;
    }

    /**
     * Overwrites the partial-done flag both ways, unlike setChanged, which can only set its flag.
     */
    @Override
    public void setPartialDone(boolean isPartialDone) {
        this.isPartialDone = isPartialDone;
    }

    @Override
    public boolean isDishByWeight() {
        return dishByWeight;
    }

    @Override
    public String getAbbrevName() {
        return abbrevName;
    }

}
