/*
 * Loads the package's message bundle, trying the underscore name first and the dotted name second,
 * and hands out one shared Messages instance whose getString reads from that bundle. The bundle is
 * reloaded whenever the default locale's language differs from the last one used.
 */
package pl.com.galnolix.retail.unitname;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * <p>
 * Tytuł: Messages
 * </p>
 * 
 * <p>
 * Opis: komunikaty tekstowe dla tego pakietu
 * </p>
 * 
 */
class Messages {
	private static final String BUNDLE_NAME_FILE = "pl_com_galnolix_retail_unitname_messages";
	private static final String BUNDLE_NAME_JAR = "pl.com.galnolix.retail.unitname.messages";

	private static ResourceBundle RESOURCE_BUNDLE = null;
	private static Messages locMsg = null;
	private static Locale locLastLocale = null;

	private Messages() {
	}

	static Messages getInstance() {
		Locale locale = Locale.getDefault();
		// The null check comes first so that locLastLocale is never read before it is set. If both
		// lookups fail, the bundle stays null and the next call tries again.
		if( RESOURCE_BUNDLE == null || 
		        !locale.getLanguage().equalsIgnoreCase( locLastLocale.getLanguage() ) ){
			locLastLocale = locale;
			try {
				RESOURCE_BUNDLE = ResourceBundle.getBundle( BUNDLE_NAME_FILE, locLastLocale );
			}
			catch ( Throwable e ) {
				try {
					RESOURCE_BUNDLE = ResourceBundle.getBundle( BUNDLE_NAME_JAR, locLastLocale );
				}
				catch ( Throwable e2 ) {
				}
			}
		}
		if( locMsg == null ) {
			locMsg = new Messages();
		}
		return locMsg;
	}

	public String getString( String key ) {
		try {
			if( RESOURCE_BUNDLE != null ) {
				return RESOURCE_BUNDLE.getString( key );
			}
			else {
				// A missing bundle or key gives the key wrapped in exclamation marks, so "title"
				// becomes "!title!".
				return '!' + key + '!';
			}
		}
		catch ( MissingResourceException e ) {
			return '!' + key + '!';
		}
	}
}
