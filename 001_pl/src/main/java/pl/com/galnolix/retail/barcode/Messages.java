package pl.com.galnolix.retail.barcode;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Komunikaty pakietu, dopasowane do jezyka domyslnego.
 */
class Messages {
	
	// Constants
	
	// - Nazwy plikow wlasciwych
	private static final String BUNDLE_NAME_FILE = "pl_com_galnolix_retail_barcode_messages";
	private static final String BUNDLE_NAME_JAR = "pl.com.galnolix.retail.barcode.messages";

	// Attributes
	
	// - Komunikaty
	private static ResourceBundle RESOURCE_BUNDLE = null;
	
	// - Obiekt klasy komunikatow
	private static Messages locMsg = null;
	
	// - Ostatni uzywany jezyk
	private static Locale locLastLocale = null;
	
		

	// Mechanizm singletona

	private Messages() { }
	
	static Messages getInstance() {
		
		// Only the language of the default locale is compared below, so a change of country alone
		// does not reload the bundle.
		Locale locale =  Locale.getDefault();
		
		// - [Re]inicjowanie obiektu bazy komunikatow przy zmianie jezyka
		
		if (RESOURCE_BUNDLE == null || !locale.getLanguage().equalsIgnoreCase(locLastLocale.getLanguage())) {
			
			// locLastLocale is set only here. When RESOURCE_BUNDLE is null, the null test above
			// short-circuits, so locLastLocale is never read before it is set.
			locLastLocale = locale;
			try {
				// The file-style bundle name is tried first. Any failure, not only a missing
				// bundle, falls through to the package-style name.
				RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_FILE, locLastLocale);
			} catch (Throwable t) {
				// Druga proba: zasoby w pakiecie
				try {
					// If this also fails, RESOURCE_BUNDLE stays null and the next getInstance call
					// tries both lookups again.
					RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_JAR, locLastLocale);
				} catch (Throwable t2) {
					// Brak zasobow - getString zwroci klucz w wykrzyknikach
				}
			}
		}
		
		// The instance holds no state. All messages come from the static bundle, so one instance
		// is reused for every locale.
		if (locMsg == null) {
			locMsg = new Messages();
		}
		return locMsg;
	}
	
	// - Selektory komunikatow
	
	/**
	 * <p>
	 * <strong>getString</strong> Uzyskaj komunikat z listy zasobow
	 * </p>
	 * 
	 * @param key id komunikatu w bazie zasobow 
	 * @return napis z bazy zasobow lub wskazanie: !id! - gdy jest blad
	 */
	public String getString(String key) {

			try {
				if (RESOURCE_BUNDLE != null) {

					return RESOURCE_BUNDLE.getString(key);
				}
			} catch (MissingResourceException e) {
			}
			// A missing bundle or key never throws. The caller gets the key wrapped in '!', for
			// example "!abc!".
			return '!' + key + '!';

	}
	
}
