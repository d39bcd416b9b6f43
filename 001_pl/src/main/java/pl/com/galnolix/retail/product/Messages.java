/*
 * Looks up package text by key from a ResourceBundle held in static fields and loaded for the
 * default locale. The bundle is reloaded only when the default language changes.
 */
package pl.com.galnolix.retail.product;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Komunikaty dla pakietu pl.com.galnolix.retail.product.
 */
class Messages {

	private static final String BUNDLE_NAME_FILE = "pl_com_galnolix_retail_product_messages"; //$NON-NLS-1$
	private static final String BUNDLE_NAME_JAR = "pl.com.galnolix.retail.product.messages"; //$NON-NLS-1$

	static private ResourceBundle RESOURCE_BUNDLE = null;
	static private Messages locMsg = null;
	static private Locale locLastLocale = null;

	private Messages() {
	}

	/**
	 * Reloads when no bundle is held or when the default language differs, case-insensitively,
	 * from the last one; a change of country alone keeps the old bundle. locLastLocale is only
	 * read once RESOURCE_BUNDLE is non-null, and by then it has already been set.
	 */
	static Messages getInstance() {
		Locale locNewLocale = Locale.getDefault();

		if ((RESOURCE_BUNDLE == null)
				|| (!locNewLocale.getLanguage().equalsIgnoreCase(
						locLastLocale.getLanguage()))) {
			locLastLocale = locNewLocale;

	        try {	        	
				RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_FILE, locNewLocale);
	        }
	        catch (Throwable e) {

				// Falls back to the dotted bundle name. If both loads throw, RESOURCE_BUNDLE keeps
				// its prior value, so it stays null on a first failure and the next call tries
				// again.
				try {	        	
					RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_JAR, locNewLocale);
		        }
		        catch (Throwable e2) {
		        }
	        }
		}
		
		if (locMsg == null) {
			locMsg = new Messages();
		}
			
		return locMsg;
	}

	/**
	 * When no bundle is loaded or the key is missing, returns the key between exclamation marks:
	 * "total" gives "!total!".
	 */
	public String getString(String key) {
		try {
			return (RESOURCE_BUNDLE != null)?
					RESOURCE_BUNDLE.getString(key):
					('!' + key + '!');
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
