/*
 * Looks up localized message texts for this package through one shared instance. getInstance
 * reloads the resource bundle when none is loaded or when the default locale's language differs
 * from the last one loaded, and getString then reads keys from whichever bundle is current.
 */
package pl.com.galnolix.retail.paymentform;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

///@cond INTERNAL
class Messages
{
    private static final String BUNDLE_NAME_FILE = "pl_com_galnolix_retail_paymentform_messages";
    private static final String BUNDLE_NAME_JAR = "pl.com.galnolix.retail.paymentform.messages";
	private static ResourceBundle RESOURCE_BUNDLE = null;
	  
	private static Messages locMsg = null;
	private static Locale locLastLocale = null;
    
	private Messages()
	{
		
	}
	
	static Messages getInstance()
	{
		Locale locCurrentLocale = Locale.getDefault();
		
		// locLastLocale is read only when a bundle exists, and it is set in the same block that
		// loads one, so it is never null here.
		if(RESOURCE_BUNDLE == null || (!locCurrentLocale.getLanguage().equalsIgnoreCase(locLastLocale.getLanguage())))
		{
			locLastLocale = locCurrentLocale;
							
            try {
			    RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_FILE, locLastLocale);
            }
            catch(Throwable t)
            {
                // If the underscore-named bundle fails, the dotted name is tried; if both fail the
                // bundle stays as it was, so a null bundle is retried on the next call.
                try {
			        RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_JAR, locLastLocale);
                }
                catch(Throwable t1)
                {
                }
            }
		}
		
		if(locMsg == null)
			locMsg = new Messages();
			
		return locMsg;
	}

	
	public String getString(String key)
	{
		try {
            if(RESOURCE_BUNDLE != null)
			    return RESOURCE_BUNDLE.getString(key);
            else
                return '!' + key + '!';
		} catch (MissingResourceException e) {
			// A missing key or bundle gives the key between exclamation marks, e.g. key X gives
			// !X!.
			return '!' + key + '!';
		}
	}
}
///@endcond
