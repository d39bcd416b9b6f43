/*
 * Loads localized texts. getInstance picks the English or Polish locale, tries the file-named
 * bundle and then the package-named bundle, and stores the result in a static field shared by all
 * instances. getString returns the text, or !key! when no bundle loaded or the key is missing.
 */
package pl.com.galnolix.receiptviewer;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class TReceiptViewerLanguage {
	private static final String BUNDLE_NAME_FILE = "pl_com_galnolix_receiptviewer_messages";
	private static final String BUNDLE_NAME_JAR = "pl.com.galnolix.receiptviewer.messages";
	/**
	 * Static, so each getInstance call replaces the bundle for every instance created earlier.
	 */
	private static ResourceBundle RESOURCE_BUNDLE = null;
	
	public static TReceiptViewerLanguage getInstance(TReceiptViewer.APP_LANGUAGE language) {
		Locale currentLocale = null;
		
		if(language == TReceiptViewer.APP_LANGUAGE.ENGLISH) {
			currentLocale = new Locale("en");
		}
		else {
			currentLocale = new Locale("pl", "PL");	
		}
		
		try {
			RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_FILE, currentLocale);
		}
		catch(Throwable tBgb) {
			try {
				RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_JAR, currentLocale);
			}
			catch(Throwable tBgbJar) {}
		}
		
		return new TReceiptViewerLanguage();
	}
	
	public String getString(String key) {
	    try {
	    	if(RESOURCE_BUNDLE != null) {
	    		return RESOURCE_BUNDLE.getString(key);
	    	}
	    	return '!' + key + '!';
	    } catch (MissingResourceException e) {
	      return '!' + key + '!';
	    }
	}
}
