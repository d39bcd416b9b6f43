/*
 * Supplies localized strings for the list UI by loading a resource bundle for the default locale,
 * trying a file-style bundle name first and then a package-style one. The bundle is reloaded when
 * the default language changes. A missing bundle or key yields the key wrapped in exclamation
 * marks.
 */
package pl.com.galnolix.appbasegui.list.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

class Messages
{
	private static final String	BUNDLE_NAME_FILE	= "pl_com_galnolix_appbasegui_list_ui_messages";					//$NON-NLS-1$
	private static final String	BUNDLE_NAME_JAR		= "pl.com.galnolix.appbasegui.list.ui.messages";
	private static ResourceBundle RESOURCE_BUNDLE	= null;

	private Messages()
	{

	}

	private static Messages locMsg = null;
	private static java.util.Locale locLastLocale = null;
	
	static Messages getInstance()
	{
		java.util.Locale lang = java.util.Locale.getDefault();
		
		// Reload only on first use or when the default language differs, ignoring case; a
		// country-only change keeps the old bundle.
		if(RESOURCE_BUNDLE == null || !lang.getLanguage().equalsIgnoreCase(locLastLocale.getLanguage()))
		{			
			locLastLocale = lang;
			
			try
			{
				RESOURCE_BUNDLE = 
						ResourceBundle.getBundle(
								BUNDLE_NAME_FILE, locLastLocale);
			}
			catch(Throwable T)
			{
				try
				{
					RESOURCE_BUNDLE = 
							ResourceBundle.getBundle(
									BUNDLE_NAME_JAR, locLastLocale);
				}
				catch(Throwable rt)
				{
					// nic nie rób
				}
			}
		}
		
		if(locMsg == null)
			locMsg = new Messages();
		
		return locMsg;
	}
	
	public String getString(String key)
	{
		try
		{
			if(RESOURCE_BUNDLE != null)
				return RESOURCE_BUNDLE.getString(key);
			else
				return '!' + key + '!';
		} catch (MissingResourceException e)
		{
			// For example, a missing key "JVEFilter.rowny" returns "!JVEFilter.rowny!".
			return '!' + key + '!';
		}
	}
}
