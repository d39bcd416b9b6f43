package pl.com.galnolix.kitchenserverdisplay;

import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa reprezentuje pozycję dokumentu do wyświetlenia na ekranie kuchni.
 */
public class  TDocDisplayItem implements IDocDisplay.IDocDisplayItem {

	/** Ilość pozycji */
	private INumber quantity;
	/** Nazwa towaru */
	private String name="";
	/**  Id pozycji do edycji */
	private int id;
	/** Informacja, czy pozycja dokumentu ma ujemną ilość */
	private boolean isStorno;
	/** Informacja czy pozycja tagu została zmieniona */
	private boolean isChanged;
	/** Informacja czy pozycja tagu jest pozycją specjalną wygenerowaną przez kk20db na ekran kuchenny */
	private boolean isFormulaItem = false;
	/** Informacja o komentarzach przypisanych do pozycji */
	private String[] selectedGastroComments = null;

	/**
	 * Konstruktor
	 * 
	 * @param idx
	 *       Id pozycji do edycji
	 * @param isFormulaItem
	 * 		 Informacja, czy pozycja jest pozycją specjalną wygenerowaną przez kk20db
	 * @param q
	 * 		 Ilość pozycji
	 * @param name
	 * 		 Nazwa produktu
	 * @param selectedGastroComment
	 * 		 Informacja o komentarzach przypisanych do pozycji
	 */
    public TDocDisplayItem (final int idx, final boolean isFormulaItem, final INumber q, final String name, String[] selectedGastroComment){
        // The quantity is rebuilt through the factory rather than stored by reference, so later
        // addQuantity calls replace this item's own number and do not touch the caller's.
        this.quantity = TNumbersFactory.createNumber(q);
        this.name = new String(name);
        this.id = idx;
        this.isStorno = false;
        this.isFormulaItem = isFormulaItem;
        // The comments array is kept as passed, not copied; duplicate() is the path that gives an
        // independent copy.
        this.selectedGastroComments = selectedGastroComment;
    }

    /**
	 * Konstruktor
	 * 
	 * @param idx
	 *       Id pozycji do edycji
	 * @param isFormulaItem
	 * 		 Informacja, czy pozycja jest pozycją specjalną wygenerowaną przez kk20db
	 * @param q
	 * 		 Ilość pozycji
	 * @param name
	 * 		 Nazwa produktu
	 * @param selectedGastroComment
	 * 		 Informacja o komentarzach przypisanych do pozycji
	 * @param isStorno
	 * 		 Informacja o ujemnej ilości pozycji dokumentu
	 */
    public TDocDisplayItem (final int idx, final boolean isFormulaItem, final INumber q, final String name, String[] selectedGastroComment, final boolean isStorno){
        this.quantity = TNumbersFactory.createNumber(q);
        this.name = new String(name);
        this.id = idx;
        this.isStorno = isStorno;
        this.isFormulaItem = isFormulaItem;
        this.selectedGastroComments = selectedGastroComment;
    }

    /**
     * Konstruktor
     * 
     * @param item
     * 		 Struktura zawiera dane pozycji do wyświetlenia
     * @throws UdrException
     * 		 Obsługa wyjątków z pakietu {@link pl.com.galnolix.udr.UdrException}
     */
    public TDocDisplayItem (final UdrStruct item) throws UdrException {
        this.quantity = TNumbersFactory.createNumber(item.getFieldBigDecimalValue("ItemQuantity"));
        this.name = new String(item.getFieldStringValue("ItemName"));
        this.id = item.getFieldIntegerValue("ItemId");
        this.isStorno = item.getFieldBooleanValue("ItemStorno");
        // The check looks for "isFormulaItem" but the read uses "IsFormulaItem", the name toUdr
        // writes; the flag stays false when the check fails.
        if (item.hasField("isFormulaItem")) {
        	this.isFormulaItem = item.getFieldBooleanValue("IsFormulaItem");
        }
        // Without a GastroComments field the array stays null, which toUdr and isEqual treat as
        // "no comments" rather than an empty list.
        if (item.hasField("GastroComments")) {
	        UdrTable commentsTable = item.getFieldTableValue("GastroComments");
	        selectedGastroComments = new String[commentsTable.getCount()];
	
	        for (int i = 0; i < selectedGastroComments.length; i++) {
	            String comment = (String) commentsTable.getValue(i);
	            selectedGastroComments[i] = comment;
	        }
        }
    }

	/**
	 * @return Zawiera nazwę produktu
	 */
    @Override
    public String getName(){
        return this.name;
    }

    /**
     * @return Zawiera ilość pozycji
     */
    @Override
    public INumber getQuantity(){
        return this.quantity;
    }

    /**
     * Dodaje ilość
     * 
     * @param q
     * 		  Ilość pozycji
     */
    @Override
    public void addQuantity(final INumber q){
        // add returns a new number, so the field is reassigned; a negative q lowers the quantity
        // but isStorno is left unchanged.
        this.quantity = this.quantity.add(q);
    }

    /**
     * @return Pozycja dokumentu tłumaczona na strukturę UDR
     */
    @Override
    public UdrStruct toUdr(){
        TBasicUdrStruct i = new TBasicUdrStruct();
        i.addBigDecimalValue("ItemQuantity",this.quantity.asBigDecimal());
        i.addStringValue("ItemName",new String(this.name));
        i.addIntegerValue("ItemId",this.id);
        i.addBooleanValue("ItemStorno", this.isStorno);
        i.addBooleanValue("IsFormulaItem", this.isFormulaItem);
        if(selectedGastroComments != null) {
	        // A null array writes no GastroComments field at all, while an empty array writes an
	        // empty table, so the two survive a round trip differently.
	        TBaseUdrTable gastroComments = new TBaseUdrTable(UdrStruct.FieldType.STRING);
	        for(int gcIdx = 0; gcIdx < selectedGastroComments.length; gcIdx++) {
	        	try {
					gastroComments.addElement(selectedGastroComments[gcIdx]);
				} catch (UdrException e) {
					e.printStackTrace();
				}
	        }
	        
			i.addTableValue("GastroComments", gastroComments);
        }
        return i;
    }

    /**
     * @return Id pozycji do edycji
     */
    @Override
    public int getItemId(){
        return this.id;
    }

    /**
     * @return Informację, czy ilość w pozycji dokumentu jest ujemna
     */
    @Override
    public boolean isItemStorno(){
        return this.isStorno;
    }

    /**
     * Sprawdza, czy wartości pól są takie same
     * 
     * @param item
     * 		  Pozycje dokumentu do porównania
     * 
     * @return true, dla takich samych wartości pól
     * 		   false, dla różnych
     */
    @Override
    public boolean isEqual(IDocDisplay.IDocDisplayItem item) {
    	// Quantities are compared with compareTo, so equal values with a different scale (for
    	// example 2 and 2.00) count as equal.
    	if (this.quantity.compareTo(item.getQuantity()) != 0) {
    		return false;
    	}
    	if (this.isStorno != item.isItemStorno()) {
    		return false;
    	}
    	// The id, formula flag and changed flag are not compared; two items differing only in
    	// those are equal.
    	if (!this.name.equals(item.getName())) {
    		return false;
    	}
        // When this item has no comments array, the other item must have none or an empty one.
        if (selectedGastroComments == null) {
        	if (item != null && item.getSelectedGastroComments() != null
        			&& item.getSelectedGastroComments().length > 0) {
        		return false;
        	}
        } else if (item != null) {
        	if (item.getSelectedGastroComments() == null
        			|| selectedGastroComments.length != item.getSelectedGastroComments().length) {
        		return false;
        	}
	        for (int c = 0; c < selectedGastroComments.length; c++) {
	        	// Comments are compared in order, so the same comments in another order make the
	        	// items unequal.
	        	if (!selectedGastroComments[c].equals(item.getSelectedGastroComments()[c])) {
	        		return false;
	        	}
	        }
        }

        return true;
    }

	/**
	 * @return Informację czy pozycja tagu została zmieniona
	 */
    @Override
    public boolean isChanged(){
    	return this.isChanged;
    }
    
    /**
     * Ustawia flagę isChanged na true
     */
    public void setChanged() {
    	this.isChanged = true;
    }
    
    /**
     * Wykonuje kopię
     * 
     * @return Duplikat pozycji
     */
    @Override
    public TDocDisplayItem duplicate() {
    	String[] comments = null;
    	if (selectedGastroComments != null) {
    		comments = new String[selectedGastroComments.length];
    		for (int c = 0; c < selectedGastroComments.length; c++) {
    			comments[c] = new String(selectedGastroComments[c]);
    		}
    	}
    	
    	// The constructor always sets isStorno to false, so the storno and changed flags are
    	// copied afterwards.
    	TDocDisplayItem result = new TDocDisplayItem(this.id, this.isFormulaItem, this.quantity, this.name, comments);
    	result.isStorno = this.isStorno;
    	result.isChanged = this.isChanged;
    	return result;
    }

	/**
	 * @return Informację czy pozycja tagu jest pozycją specjalną wygenerowaną przez
	 * 			kk20db na ekran kuchenny
	 */
	@Override
	public boolean isFormulaItem() {
		return isFormulaItem;
	}
	
	/**
	 * @return Komentarze przypisane do pozycji
	 */
	@Override
	public String[] getSelectedGastroComments() {
		return selectedGastroComments;
	}
}
