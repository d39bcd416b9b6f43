/*
 * Looks up localized texts for this package from a resource bundle cached in static fields. The
 * bundle is reloaded whenever the default locale's language changes, and a lookup that cannot be
 * served returns the key wrapped in exclamation marks.
 */
package pl.com.galnolix.retail.vatrate;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

class Messages {

	private static final String BUNDLE_NAME_FILE = "pl_com_galnolix_retail_vatrate_messages";
	
	private static final String BUNDLE_NAME_JAR = "pl.com.galnolix.retail.vatrate.messages";

	
	private static ResourceBundle RESOURCE_BUNDLE = null;
	

	private static Messages locMsg = null;
	private static Locale locLastLocale = null;
	
	private Messages() {
	}

	/**
	 * The null check runs first, so locLastLocale is never read before it is set. The underscore
	 * base name is tried before the dotted one, and if both fail, the previous bundle or null
	 * stays in place.
	 */
	static Messages getInstance() {
		Locale currLocale = Locale.getDefault();
		if( RESOURCE_BUNDLE==null || !currLocale.getLanguage().equalsIgnoreCase(locLastLocale.getLanguage()) ) {
			locLastLocale = currLocale;
			try {			
				RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_FILE, locLastLocale);			
			}
			catch (Throwable th) {
				try {
					RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_JAR, locLastLocale);
				} catch (Throwable t1) {
				}
			} 
		}
		
		if ( locMsg==null ) {
			locMsg = new Messages();
		}
		return locMsg;
	}

	/**
	 * A missing key "X" gives "!X!".
	 */
	public String getString(String key) {
		try {
			if (RESOURCE_BUNDLE != null) {
				return RESOURCE_BUNDLE.getString(key);
			} else {
				return '!' + key + '!';
			}
		}
		catch (MissingResourceException e) {
			return '!' + key + '!';
		}	
	}
	
	
	
}
