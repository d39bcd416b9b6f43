package pl.com.galnolix.retail.customers;

/**
 * Checked exception for a customer card rejected by validation; the type records which state
 * caused the rejection.
 */
public class ECustomerCardException
    extends Exception
{
    private static final long serialVersionUID = 1L;
    /**
     * Package-private, so only code in this package can name a type when constructing the
     * exception.
     */
    enum ECustomerCardExceptionType
    {
        DISABLED,
        DELETED,
        INVALIDATED,
        INVALIDUNTIL
    }
    
    /**
     * Stays null only if a caller passes null; no getter exposes it.
     */
    private ECustomerCardExceptionType locType = null;
    private String     locTitle   = ""; 
    private String     locMessage = "";

    /**
     * Create Exception with empty title and message.
     * To customize message use constructor:
     * {@link ECustomerCardException#ECustomerCardException(ECustomerCardExceptionType, String, String)}.
     * 
     * @param type
     *            identifies the type of the exception.
     */
    public ECustomerCardException(ECustomerCardExceptionType type)
    {
        // Leaves title and message empty strings, so getTitle and getMessage return "" rather than
        // null.
        super();
        locType = type;
    }
    
    /**
     * Create Exception with custom user-defined title and message.
     * @param type
     *            identifies the type of the exception.
     * @param title
     *            message title
     * @param message
     *            message text
     */
    public ECustomerCardException(ECustomerCardExceptionType type, final String title, final String message)
    {
        // The message also goes to the superclass, but getMessage is overridden to return
        // locMessage, so both hold the same value.
        super(message);
        locType = type;
        locTitle = title;
        locMessage = message;
    }
    

    
    /**
     * Get message title
     * @return message title
     */
    public String getTitle() { return locTitle; }
    
    /**
     * Returns defined message
     */
    @Override
    public String getMessage () { return locMessage; }
    
}
