/*
 * Looks up localized strings in a resource bundle cached per language, and reloads the bundle when
 * the default locale's language changes. A marker string is returned when a key can't be resolved.
 */
package pl.com.galnolix.appbasegui;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

class Messages {
	private static final String BUNDLE_NAME_FILE = "pl_com_galnolix_appbasegui_messages";
	private static final String BUNDLE_NAME_JAR = "pl.com.galnolix.appbasegui.messages";
	private static ResourceBundle RESOURCE_BUNDLE  = null;
	private static Messages locMsg = null;
	private static Locale locLastLocale = null;
	private Messages() {
	}
	
	static Messages getInstance() {
		final Locale locale = Locale.getDefault();
		// The null check comes first, so locLastLocale is dereferenced only after a bundle has
		// loaded; languages are compared case-insensitively.
		if( RESOURCE_BUNDLE ==  null || !locale.getLanguage().equalsIgnoreCase(locLastLocale.getLanguage())) {
			locLastLocale = locale;
			try {
				// The file-style name is tried first. If both lookups fail, the error is swallowed
				// and the previous bundle, or null, stays in place.
				RESOURCE_BUNDLE = ResourceBundle.getBundle( BUNDLE_NAME_FILE, locLastLocale );
			} catch(Throwable t) {
				try {
					RESOURCE_BUNDLE = ResourceBundle.getBundle( BUNDLE_NAME_JAR, locLastLocale );
				} catch(Throwable t2) {					
				}
			}
		}
		if( locMsg == null)
			locMsg = new Messages();
		return locMsg;
	}


	public String getString(final String key) {
		try {
			if (RESOURCE_BUNDLE != null)
				return RESOURCE_BUNDLE.getString(key);
			else
				return '!' + key + '!';			
		} catch (final MissingResourceException e) {
			return '!' + key + '!';
		}
	}
		 
		

}
