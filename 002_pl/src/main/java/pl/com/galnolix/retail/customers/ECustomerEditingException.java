package pl.com.galnolix.retail.customers;

/**
 * Checked exception for customer editing errors whose text comes from the localized message
 * bundle, chosen by type.
 */
public class ECustomerEditingException
    extends Exception
{
    /**
     * Declared because Exception is Serializable.
     */
    private static final long serialVersionUID = 1L;
    // ------------------------
    // Typ wyjątków
    // ------------------------
    public enum CustomerEditingExceptionType
    {
        NONE,
        CUSTOMER_CARD_EDITOR_CREATION_ERROR, 	// "Błąd utworzenia edytora karty klienta"
        WRONG_CUSTOMER_CARD_LIST_INDEX,         // "Nieprawidłowy indeks karty na liście"
        CARD_DETELETION_ERROR, 					// "Błąd podczas usuwania karty"
        CARD_CODE_READ_ERROR, 					// "Błąd podczas odczytu nazwy karty klienta"
        CUSTOMER_LIST_IS_READ_ONLY, 			// "Lista klientów nie może być modyfikowana"
        CUSTOMER_IS_READ_ONLY, 					// "Ten klient nie może być modyfikowany"
        NO_CUSTOMER_IS_SELECTED, 				// "Żaden klient nie został wybrany"
        CUSTOMER_EDITOR_CREATION_ERROR, 		// "Błąd podczas tworzenia edytora klienta"
        CUSTOMER_DELETION_ERROR, 				// "Błąd podczas usuwania klienta"
        CUSTOMER_NAME_READ_ERROR, 				// "Błąd odczytu nazwy klienta"
        /**
         * Raised when a required ICustomerManager reference is null.
         */
        CUSTOMER_MANAGER_MUST_BE_SET,           // "ICustomerManager nie może być null"  
        CARD_FORMAT_READ_ERROR, 				// "Błąd odczytu formatów kart z bazy"
        CUSTOMER_CARD_FORMAT_LIST_IS_READ_ONLY, // "Lista formatów kodów kart nie może być zmieniana"
        CUSTOMER_CARD_FORMAT_IS_READ_ONLY, 		// "Ten format karty nie może być modyfikowany"
        NO_CARD_FORMAT_IS_SELECTED, 			// "Żaden format karty nie został wybrany"
        CARD_FORMAT_DB_DELETE_ERROR, 			// "Błąd podczas usuwania listy formatów kodów z bazy"
        CARD_FORMAT_DB_SAVE_ERROR, 				// "Błąd podczas zapisu listy formatów kodów do bazy"
        CARD_FORMAT_FOR_PREFIX_NOT_EXISTS, 		// "Format karty o podanym przedrostku nie istnieje"
        DISCOUNT_LEVEL_LIST_IS_READ_ONLY, 		// "Lista poziomów rabatu nie może być modyfikowana"
        DISCOUNT_LEVEL_IS_READ_ONLY, 			// "Poziom rabatu nie może być modyfikowany"
        NO_DISCOUNT_LEVEL_IS_SELECTED, 			// "Żaden poziom rabatu nie został wybrany"
        DISCOUNT_LEVEL_EDITOR_CREATION_ERROR, 	// "Błąd tworzenia edytora poziomu rabatowego"
        DISCOUNT_LEVEL_DELETION_ERROR, 			// "Błąd podczas usuwania poziomu rabatowego"
        DISCOUNT_LEVEL_WRITING_ERROR, 			// "Błąd zapisu poziomu rabatowego"
        CARD_MASK_ERROR, 						// "Błędna maska formatu karty"
        CUSTOMER_WRITE_ERROR,                   // "Błąd podczas zapisu kontrahenta" 
        CUSTOMER_NAME_CANNOT_BE_EMPTY,          // "Nazwa kontrahenta nie może być pusta"
        RETAIL_CUSTOMER_MUST_HAVE_CARD,         // "Stały klient musi mieć kartę"
        NO_CUSTOMER_TYPE_SELECTED,              // "Żaden typ klienta nie został wybrany"
        ZIP_CODE_INCORRECT,                     // "Kod pocztowy zawiera nieprawidłowe znaki"
        CUSTOMER_CARD_ADD_NOT_ALLOWED,          // "Nie można dodać kolejnej karty"
        CUSTOMER_CARD_EDIT_NOT_ALLOWED          // "Nie można edytować karty klienta"  
    };
    /**
     * NONE is the default, so getMessage returns "" until a type is set.
     */
    private CustomerEditingExceptionType locType = CustomerEditingExceptionType.NONE;

    /**
     * Create Exception whose message is defined by its type.
     * 
     * @param type
     *            identifies the exception message to display.
     */
    public ECustomerEditingException(CustomerEditingExceptionType type)
    {
        super();
        locType = type;
    }

    /** 
     * Create Exception whose message is defined by its type.
     * Saves original Exception throwed in depth.
     *  
     * @param type
     * 				defines of what exception type the cause is
     * @param cause
     * 				the exception that cause the throw of this exception.
     */    
    public ECustomerEditingException(CustomerEditingExceptionType type, Throwable cause)
    {
        // Keeps the cause for stack traces; the cause's text never reaches getMessage because
        // every type maps to a bundle key.
        super(cause);
        locType = type;
    }

    
    
    /**
     * Returns defined message
     */
    @Override
    public String getMessage ()
    {
        // Throws NullPointerException if the exception was built with a null type, since a switch
        // on a null enum fails.
        switch(locType)
        {
            // NONE yields an empty message, not null, so callers may concatenate it without a null
            // check.
            case NONE: 
                return "";

            case CUSTOMER_CARD_EDITOR_CREATION_ERROR:
                // The lookup runs on every call, so the text follows the bundle's current locale,
                // not the locale at construction time.
                return Messages.getInstance().getString("ECustomerEditingException.Blad_utworzenia_edytora_karty_klienta");
                
            case WRONG_CUSTOMER_CARD_LIST_INDEX:
                return Messages.getInstance().getString("ECustomerEditingException.Nieprawidlowy_indeks_karty_na_liscie");
                
            case CARD_DETELETION_ERROR:
                return Messages.getInstance().getString("ECustomerEditingException.Blad_podczas_usuwania_karty");
                
            case CARD_CODE_READ_ERROR:
                return Messages.getInstance().getString("ECustomerEditingException.Blad_podczas_odczytu_nazwy_karty_klienta");
                
            case CUSTOMER_LIST_IS_READ_ONLY:
                return Messages.getInstance().getString("ECustomerEditingException.Lista_klientow_nie_moze_byc_modyfikowana");
                
            case CUSTOMER_IS_READ_ONLY:
                return Messages.getInstance().getString("ECustomerEditingException.Ten_klient_nie_moze_byc_modyfikowany");
                
            case NO_CUSTOMER_IS_SELECTED:
                return Messages.getInstance().getString("ECustomerEditingException.Zaden_klient_nie_zostal_wybrany");
                
            case CUSTOMER_EDITOR_CREATION_ERROR:
                return Messages.getInstance().getString("ECustomerEditingException.Blad_podczas_tworzenia_edytora_klienta");
                
            case CUSTOMER_DELETION_ERROR:
                return Messages.getInstance().getString("ECustomerEditingException.Blad_podczas_usuwania_klienta");
                
            case CUSTOMER_NAME_READ_ERROR:
                return Messages.getInstance().getString("ECustomerEditingException.Blad_odczytu_nazwy_klienta");
                
            case CUSTOMER_MANAGER_MUST_BE_SET:
                return Messages.getInstance().getString("ECustomerEditingException.ICustomerManager_nie_moze_byc_null");
                
            case CARD_FORMAT_READ_ERROR:
                return Messages.getInstance().getString("ECustomerEditingException.Blad_odczytu_formatow_kart_z_bazy");
                
            case CUSTOMER_CARD_FORMAT_LIST_IS_READ_ONLY:
                return Messages.getInstance().getString("ECustomerEditingException.Lista_formatow_kodow_kart_nie_moze_byc_zmieniana");
                
            case CUSTOMER_CARD_FORMAT_IS_READ_ONLY:
                return Messages.getInstance().getString("ECustomerEditingException.Ten_format_karty_nie_moze_byc_modyfikowany");
                
            case NO_CARD_FORMAT_IS_SELECTED:
                return Messages.getInstance().getString("ECustomerEditingException.Zaden_format_karty_nie_zostal_wybrany");
                
            case CARD_FORMAT_DB_DELETE_ERROR:
                return Messages.getInstance().getString("ECustomerEditingException.Blad_podczas_usuwania_listy_formatow_kodow_z_bazy");
                
            case CARD_FORMAT_DB_SAVE_ERROR:
                return Messages.getInstance().getString("ECustomerEditingException.Blad_podczas_zapisu_listy_formatow_kodow_do_bazy");
                
            case CARD_FORMAT_FOR_PREFIX_NOT_EXISTS:
                return Messages.getInstance().getString("ECustomerEditingException.Format_karty_o_podanym_przedrostku_nie_istnieje");
                
            case DISCOUNT_LEVEL_LIST_IS_READ_ONLY:
                return Messages.getInstance().getString("ECustomerEditingException.Lista_poziomow_rabatu_nie_moze_byc_modyfikowana");
                
            case DISCOUNT_LEVEL_IS_READ_ONLY:
                return Messages.getInstance().getString("ECustomerEditingException.Poziom_rabatu_nie_moze_byc_modyfikowany");
                
            case NO_DISCOUNT_LEVEL_IS_SELECTED:
                return Messages.getInstance().getString("ECustomerEditingException.Zaden_poziom_rabatu_nie_zostal_wybrany");
                
            case DISCOUNT_LEVEL_EDITOR_CREATION_ERROR:
                // The key is spelled with "rabatowetgo", so the bundle entry must use that exact
                // spelling.
                return Messages.getInstance().getString("ECustomerEditingException.Blad_tworzenia_edytora_poziomu_rabatowetgo");
                
            case DISCOUNT_LEVEL_DELETION_ERROR:
                return Messages.getInstance().getString("ECustomerEditingException.Blad_podczas_usuwania_poziomu_rabatowego");
                
            case DISCOUNT_LEVEL_WRITING_ERROR:
                return Messages.getInstance().getString("ECustomerEditingException.Blad_zapisu_poziomu_rabatowego");
                
            case CARD_MASK_ERROR:
                return Messages.getInstance().getString("ECustomerEditingException.Bledna_maska_formatu_karty");
            
            case CUSTOMER_WRITE_ERROR:
                return Messages.getInstance().getString("ECustomerEditingException.Blad_podczas_zapisu_kontrahenta");
            
            case CUSTOMER_NAME_CANNOT_BE_EMPTY:
                return Messages.getInstance().getString("ECustomerEditingException.Nazwa_kontrahenta_nie_moze_byc_pusta");
                
            case RETAIL_CUSTOMER_MUST_HAVE_CARD:
                return Messages.getInstance().getString("ECustomerEditingException.Staly_klient_musi_miec_karte");

            case NO_CUSTOMER_TYPE_SELECTED:
                return Messages.getInstance().getString("ECustomerEditingException.Zaden_typ_klienta_nie_zostal_wybrany");

            case ZIP_CODE_INCORRECT:
                return Messages.getInstance().getString("ECustomerEditingException.Kod_pocztowy_zawiera_nieprawidlowe_znaki");

            case CUSTOMER_CARD_ADD_NOT_ALLOWED:
                return Messages.getInstance().getString("ECustomerEditingException.Nie_mozna_dodac_kolejnej_karty");
                
            case CUSTOMER_CARD_EDIT_NOT_ALLOWED:
                return Messages.getInstance().getString("ECustomerEditingException.Nie_mozna_edytowac_karty_klienta");
                
        }
        
        // Reached only for a constant with no case; it returns "" instead of a null message.
        return "";
    }
}
