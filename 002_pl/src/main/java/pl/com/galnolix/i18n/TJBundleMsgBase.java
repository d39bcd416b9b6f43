package pl.com.galnolix.i18n;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Klasa bazowa dla konkretnych klas obsługujących internacjonalizację (JBundle)
 */
public abstract class TJBundleMsgBase {
	/**
	 * Obiekt odpowiedzialny za słownik internacjonalizacji (pl/com/galnolix/i18n)
	 */
	protected static I18NMessages locI18Msg = null; 

	/**
	 * Obiekt odpowiedzialny za komunikaty internacjonalizacji (JBundle)
	 */
	protected ResourceBundle locBundle = null;

	/**
	 * Ostatni ustawiony (używany) lokal
	 */
	protected static Locale locLastLocale = null; 

	/**
	 * Lokal, dla którego ten obiekt ostatnio ładował bundla
	 */
	private Locale locBundleLocale = null;

	/**
	 * Używane do wyznaczania nazwy pliku słownika dla JBundle - wskazuje paczkę
	 * @return - nazwa paczki
	 */
	public abstract String getBundleNameJar();
 
	 
	/**
	 * Pobiera wszystkie komunikaty z bundla (JBundle) i umieszcza je w przekazanym obiekcie słownika
	 * @param locale - lokal
	 * @param i18n - obiekt słownika
	 * @throws Exception w przypadku problemu
	 */
	public void dumpMessages( Locale locale, I18NMessages i18n ) throws Exception {
		try {
			// Copies every bundle entry into i18n under the locale's language code; putString
			// lower-cases the keys.
			ResourceBundle bundle = ResourceBundle.getBundle( getBundleNameJar(), locale );
			Enumeration<String> enu = bundle.getKeys(); 
			while( enu.hasMoreElements() ) {
				String key = enu.nextElement();
				String msg = bundle.getString( key );
				i18n.putString( locale.getLanguage(), key, msg );
			}
		} catch( Throwable t ) { 
			throw new Exception( t.getMessage(), t );
		}		
	}
	
	/**
	 * Ustawia obiekt własny słownika
	 * @param aLocI18Msg - obiekt słownika
	 */
	public static void setI18N( I18NMessages aLocI18Msg ) {
		// Static: the dictionary is shared by all subclasses and instances.
		locI18Msg = aLocI18Msg;
	} 
	
	/**
	 * Tworzy bundla (JBundle)
	 * @return - bundla
	 */
	protected ResourceBundle createBundle() {
		Locale now = Locale.getDefault();
		// The bundle is reloaded only when the default language changes. The locale is recorded
		// before loading, so a failed load still updates locLastLocale and keeps the old bundle.
		if( locBundle == null || locBundleLocale == null || ! now.getLanguage().equalsIgnoreCase( locBundleLocale.getLanguage() ) ) { 
			locLastLocale = now; 
			locBundleLocale = now;
			try {
				locBundle = ResourceBundle.getBundle( getBundleNameJar(), locLastLocale );
			} catch( Throwable t ) {				
			}
		}  
		return locBundle;
	}
	
	/**
	 * Zwraca komunikat dla klucza - najpierw ze słownika własnego, potem z bundla (JBundle)
	 * @param key - klucz komunikatu
	 * @return - komunikat
	 */
	public String getString( String key ) {
		try {
			String msg = null;
			if( locI18Msg != null ) {
				// Needs createBundle to have run first, since locLastLocale is null before that
				// and the resulting exception is not caught here.
				msg = locI18Msg.getString( locLastLocale.getLanguage(), key.toLowerCase() );
				if( msg != null ) 
					return msg;
			}
			if( locBundle != null ) {
				return locBundle.getString( key ); 
			}
			// A missing message is returned as the key wrapped in "!" rather than null.
			return "!" + key + "!";
		} catch( MissingResourceException mrx ) {
			return "!" + key + "!";
		}
	}

}
