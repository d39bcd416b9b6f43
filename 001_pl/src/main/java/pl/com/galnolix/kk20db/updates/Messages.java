/*
 * Looks up localised message texts from a resource bundle kept in static state, reloading it when
 * the language of the default locale changes. Every call returns one shared instance.
 */
package pl.com.galnolix.kk20db.updates;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

class Messages{

	private static final String BUNDLE_NAME_FILE = "pl_com_galnolix_kk20db_updates_messages"; //$NON-NLS-1$
	private static final String BUNDLE_NAME_JAR = "pl.com.galnolix.kk20db.updates.messages"; //$NON-NLS-1$
	private static ResourceBundle RESOURCE_BUNDLE = null;
	private static Messages locMsg = null;
	private static Locale locLastLocale = null; 

	private Messages() {
	}

	static Messages getInstance() {
		Locale locCurrLocale = Locale.getDefault();
		// RESOURCE_BUNDLE is tested first, so locLastLocale is never read while still null.
		// Loading tries the file-style name and then the dotted name; if both fail, the previous
		// bundle, possibly null, stays in place.
		if ((RESOURCE_BUNDLE==null) ||
			(locCurrLocale.getLanguage().equalsIgnoreCase(locLastLocale.getLanguage())==false)){

			locLastLocale = locCurrLocale; 
			try {
				RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_FILE, locLastLocale); 
			} 
			catch (Throwable e) {
				try {
					RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_JAR, locLastLocale); 
				} 
				catch (Throwable e1) {
					// Ignoruje swiadomie
				}
			}
		}
		
		if (locMsg==null) locMsg = new Messages();

		return locMsg;
	}

	public String getString(String key) {
		try {
			if (RESOURCE_BUNDLE!=null)
				return RESOURCE_BUNDLE.getString(key);
			// When the bundle or the key is missing, it returns the key wrapped in '!', so "abc"
			// becomes "!abc!".
			return '!' + key + '!';
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
