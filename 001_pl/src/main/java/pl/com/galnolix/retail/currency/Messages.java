/*
 * Looks up localized message texts for this package through one shared Messages instance backed by
 * a static ResourceBundle. getInstance reloads the bundle when none is loaded or when the default
 * locale's language has changed, and getString reads keys from it.
 */
package pl.com.galnolix.retail.currency;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

class Messages {
	
	private static final String BUNDLE_NAME_FILE = "pl_com_galnolix_retail_currency_messages"; //$NON-NLS-1$
	private static final String BUNDLE_NAME_JAR = "pl.com.galnolix.retail.currency.messages"; //$NON-NLS-1$
	private static ResourceBundle RESOURCE_BUNDLE = null;
	
	private static Messages locMsg = null;
	private static Locale locLastLocale = null;

	private Messages() {
	}

	static Messages getInstance(){
		Locale loclocale = Locale.getDefault();
		// The null check comes first, so locLastLocale, still null before any load, is never
		// dereferenced; a failed load leaves the bundle null and is retried on the next call.
		if ((RESOURCE_BUNDLE == null) || (!loclocale.getLanguage().equalsIgnoreCase(locLastLocale.getLanguage()))){
			locLastLocale =  loclocale;
			try { 
				// The underscore name is tried first and the dotted package name only if that
				// throws; errors from both are swallowed.
				RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_FILE,locLastLocale);	
			}catch (Throwable e) {
				try { 
					RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_JAR,locLastLocale);
				}catch (Throwable e1) {
				}
			}
		}
		if (locMsg == null){
			locMsg = new Messages();
		}
		return locMsg;
	}

	public String getString(String key) {
		try {
			// A missing bundle or key yields the key between exclamation marks, e.g. key abc gives
			// !abc!.
			if (RESOURCE_BUNDLE != null) return RESOURCE_BUNDLE.getString(key);
			else return '!' + key + '!';
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
