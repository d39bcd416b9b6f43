package pl.com.galnolix.retail.paymentform;

/**
 * Wyjatek podczas operacji edycji, usuwania, zapisu i odczytu listy form platnosci.
 *
 */
public class EPaymentFormEditingException extends java.lang.Exception
{
	private static final long serialVersionUID = 1L;
	/**
	 * Wewnetrzny komunikat wyjatku.
	 */
	private String locMessage           = "";
	/**
	 * Wewnetrzna informacja uzupelniajaca opis wyjatku. Informacja ta nie jest wyswietlana na ekranie
	 * i nie podlega tlumaczeniu. Zakladamy uzycie jej przez programiste do analizy logow, jako dodatek
	 * do ogolnego komunikatu.
	 */
	private String locInfo              = "";
	/**
	 * Typ zaistnialego wyjatku.
	 */
	private PaymentFormEditingExceptionType locType = PaymentFormEditingExceptionType.NONE;
    /**
	 * Typ wyjatku.
	 * @see pl.com.galnolix.retail.paymentform.EPaymentFormEditingException
	 */
	public static enum PaymentFormEditingExceptionType
	{ 
		/**
		 * Typ nieokreslony.
		 */
		NONE,
		/**
		 * Lista form platnosci nie moze byc modyfikowana.
		 */
		PAYMENTFORM_LIST_IS_READ_ONLY,
		/**
		 * Forma platnosci nie moze byc modyfikowana.
		 */
		PAYMENTFORM_IS_READ_ONLY,
		/**
		 * Nie wybrano formy platnosci z listy form platnosci.
		 */
		PAYMENTFORM_NO_ITEM_SELECTED,
		/**
		 * Blad podczas usuwania formy platnosci z bazy danych.
		 */
		PAYMENTFORM_DB_DELETE_ERROR,		
		/**
		 * Blad podczas zapisu listy form platnosci do bazy danych.
		 */
		PAYMENTFORM_DB_SAVE_ERROR,
		/**
		 * Forma platnosci o podanej nazwie juz istnieje.
		 */
		PAYMENTFORM_NAME_ALREADY_EXISTS,
		/**
		 * Nie ustawiony IDocumentManager do lokalnego dostepu danych.
		 */
		DOCUMENT_MANAGER_MUST_BE_SET,
		/**
		 * Niepoprawna dlugosc nazwy formy platnosci
		 */ 
		TOO_LONG_NAME,
		/**
		 * Niepoprawna dlugosc indentyfikatora zewnetrznego formy platnosci
		 */
		TOO_LONG_EXT_ID
	};
	
	/**
	 * Konstruktor
	 * @param t typ wyjatku
	 */
	public EPaymentFormEditingException(PaymentFormEditingExceptionType t)
	{    
	    super();
	    
		// The type drives getMessage; null here would make the switch there throw
		// NullPointerException.
		locType    = t;
		return;
	}
	
	/**
	 * Konstruktor
	 * @param t   typ wyjatku.
	 * @param inf informacja hermetyczna.
	 */
	public EPaymentFormEditingException(PaymentFormEditingExceptionType t,String inf)
	{    
	    super();
	    
		locType    = t;
		// A null inf throws NullPointerException here, so callers must pass a string.
		locInfo    = new String(inf);
		return;
	}
	
	/**
	 * Konstruktor
	 * @param t   typ wyjatku.
	 * @param cause przyczyna.
	 */
	public EPaymentFormEditingException(PaymentFormEditingExceptionType t,Throwable cause)
	{    
	    super(cause);
	    
		locType    = t;
		return;
	}
	
	/**
	 * Konstruktor
	 * @param t   typ wyjatku.
	 * @param cause przyczyna.
	 * @param inf informacja hermetyczna
	 */
	public EPaymentFormEditingException(PaymentFormEditingExceptionType t, Throwable cause, String inf)
	{    
	    super(cause);
	    
		locType    = t;
		// As in the other info constructor, inf must not be null.
		locInfo    = new String(inf);
		return;
	}
	
	/**
	 * Zwraca komunikat wyjątku.
	 *
	 * @return komunikat.
	 */
	@Override
	public String getMessage()
	{
		/// Jezeli jest zdefiniowane cos prywatnie to zwracamy wlasna wiadomosc.
		if(locMessage.length()!=0)
			return new String(locMessage);

		// locMessage is never assigned in this class, so it stays empty and this type switch
		// always picks the message.
		switch(locType)
        {
            case NONE:
                return "";
			// Each type maps to a resource key; a missing key comes back from Messages as the key
			// wrapped in '!' characters.
			case PAYMENTFORM_LIST_IS_READ_ONLY:
                return Messages.getInstance().getString("EPaymentFormEditingException.Lista_form_platnosci_nie_moze_byc_modyfikowana"); 
            case PAYMENTFORM_IS_READ_ONLY:
                return Messages.getInstance().getString("EPaymentFormEditingException.Ta_forma_platnosci_nie_moze_byc_modyfikowana"); 
			case PAYMENTFORM_NO_ITEM_SELECTED:
                return Messages.getInstance().getString("EPaymentFormEditingException.Zadna_forma_platnosci_nie_zostala_wybrana"); 
            case PAYMENTFORM_DB_DELETE_ERROR:
                return Messages.getInstance().getString("EPaymentFormEditingException.Blad_podczas_usuwania_formy_platnosci_z_bazy"); 
            case PAYMENTFORM_DB_SAVE_ERROR:
                return Messages.getInstance().getString("EPaymentFormEditingException.Blad_podczas_zapisu_listy_form_platnosci_do_bazy");
			case PAYMENTFORM_NAME_ALREADY_EXISTS:
                return Messages.getInstance().getString("EPaymentFormEditingException.Forma_platnosci_o_podanej_nazwie_nie_istnieje"); 
            case DOCUMENT_MANAGER_MUST_BE_SET:
                return Messages.getInstance().getString("EPaymentFormEditingException.IDocumentManager_nie_moze_byc_null"); 
            case TOO_LONG_NAME:
            	return Messages.getInstance().getString("EPaymentFormEditingException.Too_long_name");
            case TOO_LONG_EXT_ID:
            	return Messages.getInstance().getString("EPaymentFormEditingException.TOO_LONG_EXT_ID");
            // Any type without a case here gets an empty message, like NONE.
            default:
                return "";
        }		
	}
	
	/**
	 * Zwraca hermetyczna informacja uzupelniajaca opis wyjatku. 
	 *
	 * @return informacja hermetyczna.
	 */
	public String getInfo()
	{
	    // locInfo starts empty, so this returns "" when no info was given.
	    return new String(locInfo);
	}
}
