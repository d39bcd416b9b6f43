/*
 * Looks up localized text for the customers package in a resource bundle, reloading it when the
 * default locale's language changes and returning the key wrapped in exclamation marks when no
 * text is found.
 */
package pl.com.galnolix.retail.customers;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

class Messages {
	private static final String BUNDLE_NAME_FILE = "pl_com_galnolix_retail_customers_messages"; //$NON-NLS-1$
	private static final String BUNDLE_NAME_JAR = "pl.com.galnolix.retail.customers.messages"; //$NON-NLS-1$
	private static ResourceBundle RESOURCE_BUNDLE = null;
	private static Messages locMsg = null;
	private static Locale locLastLocale = null;
	private Messages() {

	}
	static Messages getInstance() {
		Locale locale = Locale.getDefault();
		// On the first call the null bundle short-circuits the check, so the null locLastLocale is
		// never read. Only the language is compared, so a country change alone keeps the loaded
		// bundle.
		if (RESOURCE_BUNDLE==null || (!locale.getLanguage().equalsIgnoreCase(locLastLocale.getLanguage()))) {
			locLastLocale = locale;
			// jezeli plik zasobow jest dolaczany do jar-a to loader wymaga do nazwy pliku podania kropki
			try {
				// The file-style name is tried first and the dotted name is the fallback. If both
				// fail the bundle stays null and the next call tries again.
				RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_FILE, locLastLocale);
			} catch (Throwable ex) {
				try {
					RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_JAR, locLastLocale);
				} catch (Throwable ex1) {
					// NOP
				}
			}
		}
		if (locMsg==null) {
			 locMsg=new Messages();
		}
		return locMsg;
	}
	public String getString(String key) {
		try {
			if (RESOURCE_BUNDLE!=null) {
				return RESOURCE_BUNDLE.getString(key);
			} else {
				// A missing bundle or key gives a visible marker, for example key "title" returns
				// "!title!".
				return '!' + key + '!';
			}
		} catch (MissingResourceException ex) {
			return '!' + key + '!';
		}
	}
}
