/*
 * Loads a resource bundle for the default locale's language and returns texts from it by key. When
 * no bundle is loaded or the key is missing, it returns the key between exclamation marks.
 */
package pl.com.galnolix.retail.barcodeui;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

class Messages { 

	private static final String BUNDLE_NAME_FILE = "pl_com_galnolix_retail_barcodeui_messages"; //$NON-NLS-1$
	private static final String BUNDLE_NAME_JAR = "pl.com.galnolix.retail.barcodeui.messages"; //$NON-NLS-1$
	private static ResourceBundle RESOURCE_BUNDLE = null;
	private static Messages locMsg = null;
	private static Locale locLastLocale = null;
	
	private Messages() { 
	}
	
	static Messages getInstance() {
		
		Locale locCurrentLocale = Locale.getDefault();
		
		// Reloads only when no bundle is loaded or the language changed; a change of country alone
		// keeps the old bundle. If both base names fail, the bundle stays null and loading is
		// tried again on the next call.
		if (RESOURCE_BUNDLE == null || !locCurrentLocale.getLanguage().equalsIgnoreCase(locLastLocale.getLanguage())) {
			
			locLastLocale = locCurrentLocale;
			
			try {
				RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_FILE, locLastLocale);
				
			}
			catch (Throwable e) {
				
				try {
					RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_JAR, locLastLocale);
					
				}
				catch (Throwable ex) {

				}
			}
			
		}

		// One shared instance; the bundle itself is held in static fields.
		if (locMsg == null) {
			
			locMsg = new Messages();
			
		}
		
		return locMsg;
	}
	
	public String getString(String key) {
		try {
			if (RESOURCE_BUNDLE != null) { 
				return RESOURCE_BUNDLE.getString(key);
			}
			else { 
				// For a key K with no bundle loaded, the result is "!K!".
				return '!' + key + '!';
			}
				
		} 
		catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
