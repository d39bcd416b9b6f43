/*
 * Supplies localized strings for this package from a resource bundle held in static state.
 * getInstance reloads the bundle whenever the default locale's language differs from the one last
 * loaded, trying the file-style bundle name first and then the package-style name; getString reads
 * from whichever bundle is current.
 */
package pl.com.galnolix.retail.operators;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

class Messages
{
  private static final String BUNDLE_NAME_FILE =
      "pl_com_galnolix_retail_operators_messages"; //$NON-NLS-1$

  private final static String BUNDLE_NAME_JAR =
      "pl.com.galnolix.retail.operators.messages"; //$NON-NLS-1$

  private static ResourceBundle RESOURCE_BUNDLE = null;

  private static Messages locMsg = null;
  private static Locale locLastLocale = null;

  private Messages()
  {
  }

  static Messages getInstance()
  {
    Locale loLocale = Locale.getDefault();

    // The null check comes first, so locLastLocale is only read after a load attempt has set it;
    // switching the default locale from Polish to English, for example, triggers a reload on the
    // next call.
    if (RESOURCE_BUNDLE == null || !loLocale.getLanguage().equalsIgnoreCase(locLastLocale.getLanguage()))
    {
      locLastLocale = loLocale;
      try
      {
        RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_FILE, locLastLocale);
      }
      catch (Throwable T)
      {
        try
        {
          RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_JAR, locLastLocale);
        }
        catch (Throwable e)
        {
          // Brak pakietu z napisami
        }
      }
    }

    if (locMsg == null)
    {
      locMsg = new Messages();
    }

    return locMsg;
  }

  public String getString(String key)
  {
    try
    {
      // If neither bundle name could be loaded, or the key is absent, the key is returned wrapped
      // as !key! rather than throwing.
      if (RESOURCE_BUNDLE != null)
        return RESOURCE_BUNDLE.getString(key);
      else
        return '!' + key + '!';
    }
    catch (MissingResourceException e)
    {
      return '!' + key + '!';
    }
  }
}
