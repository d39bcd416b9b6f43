package pl.com.galnolix.retail.posui;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

class Messages {

	// Resource bundle name tried first
	private static final String BUNDLE_NAME_FILE = "pl.com.galnolix.retail.posui_messages";

	// Fallback resource bundle name
	private static final String BUNDLE_NAME_JAR = "pl.com.galnolix.retail.posui.messages";
	
	// Resource bundle reference
	private static ResourceBundle RESOURCE_BUNDLE = null;
	
	private static Messages locMsg = null;
	private static Locale locLastLocale = null;

	// Private to force getInstance() usage
	private Messages() { }
	
	/**
	 * Get an instance of the text resource class.
	 * @return new or the same instance of this class.
	 */
	static Messages getInstance()
	{
		// Get default locale for the Java application
		Locale loc = Locale.getDefault();
		// If no resource bundle or locale has been changed 
		if (RESOURCE_BUNDLE == null || !loc.getLanguage().equalsIgnoreCase(locLastLocale.getLanguage())) 
		{
			// Get resource bundle according to default locale
			locLastLocale = loc;
			// The bundle is reloaded only when the language part of the default locale changes; a
			// change of country alone keeps the current bundle.
			try {
				// Try to load resource file according to default locale
				RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_FILE , locLastLocale);
			} 
			// If exception occured during loading the first resource bundle
			catch (Throwable e) 
			{
				// If both names fail to load, RESOURCE_BUNDLE keeps its earlier value: null on the
				// first call, or the bundle for the previous language.
				try
				{
					// Try to load resource file from Java package
					RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_JAR , locLastLocale);
				}
				catch (Throwable e1)
				{
					// Fail gracefully
				}
			}
		}
		// If no instance
		if (locMsg == null) 
		{	
			// Create a new singleton instance 
			locMsg = new Messages();
		}
		return locMsg;
	}
	
	/**
	 * Never throws for a missing key or bundle; it returns the key between '!' marks, e.g.
	 * "!TVEPosGroup.Zapisz!", so gaps show up on screen.
	 */
	public String getString(String key) 
	{
		try
		{
			if(RESOURCE_BUNDLE != null)
				return RESOURCE_BUNDLE.getString(key);
			else
				return '!' + key + '!';
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
