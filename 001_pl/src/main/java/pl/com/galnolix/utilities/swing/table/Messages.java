/*
 * Lazily created singleton that serves localized strings for this package: getInstance reloads the
 * bundle whenever the default locale's language changes, and getString reads from whichever bundle
 * is current.
 */
package pl.com.galnolix.utilities.swing.table;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

class Messages {
	
	private static final String BUNDLE_NAME_FILE = "pl_com_galnolix_utilities_swing_table_messages";
	private static final String BUNDLE_NAME_JAR = "pl.com.galnolix.utilities.swing.table.messages";
	private static ResourceBundle RESOURCE_BUNDLE = null;
	
	private static Messages locMsg = null;
	
	private static Locale locLastLocale = null;
	
	private Messages() {	
	}
	
	static Messages getInstance() {
		Locale locActLocale = Locale.getDefault();
		// The null check comes first, so locLastLocale, null until the first load, is not read on
		// the first call.
		if ( RESOURCE_BUNDLE == null || !(locActLocale.getLanguage().equalsIgnoreCase(locLastLocale.getLanguage())) ) {
			locLastLocale = locActLocale;
			// Tries the underscore base name, then the dotted one. If both fail, the bundle is
			// left as it was, null on a first call, so the next call tries again.
			try{
				RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_FILE, locLastLocale);
			}
			catch (Throwable e) {
				try {
					RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_JAR, locLastLocale);
				} catch (Throwable e1) {
				}
			};
		}
		if ( locMsg == null ) {
			locMsg = new Messages();
		}
		return locMsg;  
	}
	
	/**
	 * A missing bundle or key gives the key wrapped in exclamation marks, so title gives !title!.
	 */
	public String getString(String key) {
		try {
			if ( RESOURCE_BUNDLE != null )  {
				return RESOURCE_BUNDLE.getString(key);
			}
			else {
				return '!' + key + '!';
			}
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}	
	
}
