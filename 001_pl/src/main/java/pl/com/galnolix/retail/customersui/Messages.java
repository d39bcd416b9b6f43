package pl.com.galnolix.retail.customersui;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Klasa dostępu do zasobów tekstowych aplikacji.
 * W razie potrzeby można łatwo zmienić obsługę
 * zasobów tekstowych bez interwencji w obsługujący je kod,
 * tylko przez edycję tego singletona.
 */
class Messages {
        /**
         * The first name is tried as a plain file bundle; the dotted name is the fallback bundle
         * on the classpath.
         */
        private static final String BUNDLE_NAME_FILE = "pl_com_galnolix_retail_customersui_messages";
	private static final String BUNDLE_NAME_JAR = "pl.com.galnolix.retail.customersui.messages";
	private static ResourceBundle RESOURCE_BUNDLE = null;
	private static Messages locMsg = null;
	private static Locale locLastLocale = null;

	private Messages() {
	}

	static Messages getInstance() {
		Locale curLoc = Locale.getDefault();
		// The bundle is reloaded only when it is missing or the default locale's language has
		// changed; a country change alone keeps the old bundle.
		if (RESOURCE_BUNDLE == null
				|| !curLoc.getLanguage().equalsIgnoreCase(
						locLastLocale.getLanguage())) {
			locLastLocale = curLoc;
			try {
                            RESOURCE_BUNDLE = ResourceBundle.getBundle(
						BUNDLE_NAME_FILE, locLastLocale);
			} catch (Throwable th1) {
				try {
					RESOURCE_BUNDLE = ResourceBundle.getBundle(
							BUNDLE_NAME_JAR, locLastLocale);
				} catch (Throwable th2) {
				}
			}
		}
		if (locMsg == null)
		    locMsg = new Messages();
		return locMsg;
	}

        /**
         * Metoda do pobierania komunikatów.
         * Zwraca zawartość komunikatu z bieżącego pliku zasobów
         * tekstowych. Jeśli brak klucza, to zwraca wartość klucza
         * w wykrzyknikach.
         * @param key klucz komunikatu
         * @return zawartość komunikatu
         */
	public String getString(String key) {
		try {
			if (RESOURCE_BUNDLE != null) {
				return RESOURCE_BUNDLE.getString(key);
			} else {
				// A missing bundle or key gives "!key!", so an absent translation shows on screen
				// and does not throw.
				return '!' + key + '!';
			}
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
