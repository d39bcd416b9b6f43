package pl.com.galnolix.retail.customers;

/**
 * Checked exception for customer lookup errors; the message comes from the bundle for some types
 * and from the constructor text for others.
 */
public class ECustomerException
    extends Exception
{
    /**
     * Declared because Exception is Serializable.
     */
    private static final long serialVersionUID = 1L;
    // ------------------------
    // Typ wyjątków
    // ------------------------
    public enum CustomerExceptionType
    {
        NONE,
        
        CARD_NOT_FOUND,
        
        DISCOUNTLEVEL_NOT_DEFINED,
        
        CAR_DRIVER_NAME_NOT_FOUND,
        
        LICENSE_PLATE_NOT_FOUND,
        
        LICENSE_PLATE_NOT_SELECTED,
        
        NIP_NOT_FOUND,
        
        NIP_NOT_SELECTED,
    };
    /**
     * Constructors that take only a message leave the type NONE, so getMessage returns that
     * message unchanged.
     */
    private CustomerExceptionType locType = CustomerExceptionType.NONE;

    /**
     * Create Exception whose message is defined by its type.
     * 
     * @param type
     *            identifies the exception message to display.
     */
    public ECustomerException(CustomerExceptionType type)
    {
        super();
        locType = type;
    }

    /** 
     * Create Exception whose message is defined by its type.
     * Saves original Exception thrown directly on CUSTOMER level.
     *  
     * @param type
     * 				defines of what exception type the cause is
     * @param cause
     * 				the exception that cause the throw of this exception.
     */    
    public ECustomerException(CustomerExceptionType type, Throwable cause)
    {
        super(cause);
        locType = type;
    }

    /** 
     * Create Exception with user-defined message.
     *  
     * @param message
     * 				message of the exception
     */    
    public ECustomerException(String message)
    {
        super(message);
    }

    /**
     * Create Exception with user-defined message. 
     * Saves original Exception thrown lower (Udr, NET etc.)
     * 
     * @param message
     * 				message of the exception
     * @param cause
     * 				the exception that cause the throw of this exception.
     */
    public ECustomerException(String message, Throwable cause)
    {
        super(message, cause);
    }
    
    /**
     * Create Exception with user-defined message and given type.
     *  
     * @param message
     * 				message of the exception
     * @param type
     * 				type of the exception
     */    
    public ECustomerException(String message, CustomerExceptionType type)
    {
        // The given text is shown only for types without a bundle key, such as NIP_NOT_FOUND; for
        // CARD_NOT_FOUND the bundle text replaces it.
        super(message);
        locType = type;
    }
    
    public CustomerExceptionType getType()
    {
        return locType;
    }
    
    /**
     * Returns defined message
     */
    @Override
    public String getMessage ()
    {
        switch(locType)
        {
            case NONE: 
                // A NONE exception built without a message, or with only a cause, has a superclass
                // message that is null or derived from the cause, so this check maps null to "".
                if ( super.getMessage() != null )
                    return super.getMessage();
                
                return "";
                
            case CARD_NOT_FOUND:
                return Messages.getInstance().getString("ECustomerException.Brak_karty_o_tym_identyfikatorze");
                
            case DISCOUNTLEVEL_NOT_DEFINED:
                return Messages.getInstance().getString("ECustomerException.Poziom_rabatowy_nie_zostal_zdefiniowany");
    
            case CAR_DRIVER_NAME_NOT_FOUND:
                return Messages.getInstance().getString("ECustomerException.Nazwisko_kierowcy_nie_zostalo_znalezione");
                
            case LICENSE_PLATE_NOT_FOUND:
                return Messages.getInstance().getString("ECustomerException.Numer_rejestracyjny_nie_zostal_znaleziony");
                
            // Types without a bundle key fall back to the constructor message, which may be null.
            default:
                return super.getMessage();
        }
    }
    
    /**
     * Returns the raw superclass message and skips the type-based lookup; useful when the bundle
     * text has hidden the caller's message.
     */
    public String geOrginalMessage()
    {
        return super.getMessage();
    }
}
