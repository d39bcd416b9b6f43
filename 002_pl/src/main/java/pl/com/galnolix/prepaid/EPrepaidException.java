package pl.com.galnolix.prepaid;

import pl.com.galnolix.prepaid.IPrepaidItem.IPrepaidItemBill;

/**
 * Uniwersalny wyjątek obsługi prepaidów
 *
 */
public class EPrepaidException extends Exception {
    
	private static final long serialVersionUID = 1L;
	
    private IPrepaidItemBill[] addedItems;
    
    private boolean processDelete = false;
    
    /**
     * Komunikat sparsowany i RAW
     * 
     * @param msg Sparsowany
     * @param msgRaw Raw
     */
    public EPrepaidException(String msg, String msgRaw) {
        // msgRaw is accepted but not stored, so only msg is kept as the exception message.
        super(msg);

        // Starts with an empty array, so getAddedItems never returns null from this constructor.
        addedItems = new IPrepaidItemBill[0];
    }
    
    /**
     * Konstruktor z samym komunikatem
     * @param msg Komunikat
     */
    public EPrepaidException(String msg) {
        super(msg);
        addedItems = new IPrepaidItemBill[0];
    }    
    
    /**
     * Konstruktor z flagą przetwarzania usuwania
     * @param msg Komunikat
     */
    public EPrepaidException(String msg, boolean processDelete) {
        super(msg);
        addedItems = new IPrepaidItemBill[0];
        // The flag defaults to false in every other constructor.
        this.processDelete = processDelete;
    }    
    
    /**
     * Przekazuje informację o sparsowanym i nie sparsowanym komunikacie
     * @param msg Komunikat
     * @param msgRaw Szczegóły
     * @param ex Wyjątek niskiego poziomu
     */
    public EPrepaidException(String msg, String msgRaw, Throwable ex) {
        // msgRaw is dropped here too; the cause is chained through super.
        super(msg, ex);
        addedItems = new IPrepaidItemBill[0];
    }
    
    /**
     * Przekazuje wyjątek niskiego poziomu
     * @param msg Komunikat
     * @param ex Wyjątek niskiego poziomu
     */
    public EPrepaidException(String msg, Throwable ex) {
        super(msg, ex); 
        addedItems = new IPrepaidItemBill[0];
    }
    
    public EPrepaidException(String msg, Throwable ex, IPrepaidItemBill[] addedItems) {
        super(msg, ex);
        // Stored as given, without a copy and without a null check, so this is the one constructor
        // that can leave getAddedItems returning null.
        this.addedItems = addedItems;
    }
    
    /**
     * Returns the bills that had already been added when the failure happened; it is empty unless
     * the three-argument array constructor was used.
     */
    public IPrepaidItemBill[] getAddedItems() {
        return addedItems;
    }

    /**
     * Only true when the (String, boolean) constructor was called with true.
     */
    public boolean processDelete() {
        return processDelete;
    }

}
