package pl.com.galnolix.appbasegui.list;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Komunikaty obslugi list. Resource bundle dla listy.
 * 
 */
class Messages {

  /**
   * The plain bundle name is tried first, then the package-qualified name from the jar.
   */
  private final static String BUNDLE_NAME_FILE="pl_com_galnolix_appbasegui_list_messages";   // name dla resource bundle dla zbiorow
  private final static String BUNDLE_NAME_JAR="pl.com.galnolix.appbasegui.list.messages"; // name dla resource bundle dla jar
  private static ResourceBundle RESOURCE_BUNDLE=null;
  private static Messages locMsg=null;  // lista komunikatow dla biezacego locale
  private static Locale locLastLocale=null;  // locale, dla ktorego zaladowane sa komunikaty
  
	private Messages() {
	}

	/**
	 * @return instancja komunikatow dla biezacego locale
	 */
	static Messages getInstance() {
	  Locale locLocale=Locale.getDefault();
	  // Reloads only when the default language changes; a country-only change keeps the current
	  // bundle. The null check runs first, so locLastLocale is set before it is read.
	  if((RESOURCE_BUNDLE==null)||(!locLocale.getLanguage().equalsIgnoreCase(locLastLocale.getLanguage())))  {
	    locLastLocale=locLocale;
      try{
        // probuja najpierw z plikow
        RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_FILE, locLastLocale); 
      } catch(Throwable e){
        try{
          // jak sie nie udalo to z jar
          RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_JAR, locLastLocale); 
        } catch(Throwable e2){
        }
      }
    }
	  // A single instance is shared; its strings always come from the current static bundle.
	  if(locMsg==null)
      locMsg=new Messages();
		return locMsg;
	}

	/**
	 * A missing key or bundle gives "!key!" instead of throwing, e.g. "!title!".
	 */
	public String getString(String key) {
		try {
		  if(RESOURCE_BUNDLE!=null)
		    return RESOURCE_BUNDLE.getString(key);
		  else
		    return '!' + key + '!';
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
