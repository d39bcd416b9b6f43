/*
 * Supplies localized strings for this package from one shared resource bundle. The bundle is
 * reloaded whenever the default locale's language differs from the one last loaded.
 */
package pl.com.galnolix.appbasegui.list.filter;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

class Messages {

	private static final String BUNDLE_NAME_FILE = "pl_com_galnolix_appbasegui_list_filter_messages"; //$NON-NLS-1$
	private static final String BUNDLE_NAME_JAR = "pl.com.galnolix.appbasegui.list.filter.messages"; //$NON-NLS-1$
	private static ResourceBundle RESOURCE_BUNDLE=null;
	private static Messages locMsg = null;
	private static Locale locLastLocale = null;
	
	private Messages() { }

	static Messages getInstance(){
		Locale locCurrentLocale = Locale.getDefault();
		// While no bundle has loaded, every call retries the load, and the null check comes first
		// so locLastLocale is not read before it is set.
		if ( RESOURCE_BUNDLE==null || ( !locCurrentLocale.getLanguage().equalsIgnoreCase(locLastLocale.getLanguage())) ){
			locLastLocale=locCurrentLocale;
			try {
				// Tries the underscore-named bundle first, then the package-qualified one. If both
				// fail, the bundle stays null.
				RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_FILE, locLastLocale);
			} catch ( Throwable e ) {
				try {
					RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_JAR, locLastLocale);
				} catch ( Throwable e2 ) {
				}
			}
		}
		if (locMsg==null)
			locMsg=new Messages();
		return locMsg;
	}

	public String getString(String key) {
		try {
			if ( RESOURCE_BUNDLE != null ){				
				return RESOURCE_BUNDLE.getString(key);
			}
			// Missing bundles and missing keys both return the key wrapped in exclamation marks,
			// for example "!key!", instead of throwing.
			return '!' + key + '!';
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
