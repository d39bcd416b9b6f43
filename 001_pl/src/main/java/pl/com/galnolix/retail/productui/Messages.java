package pl.com.galnolix.retail.productui;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Klasa generująca komunikaty tekstowe z wykorzystaniem zewnętrznego pliku z zasobami.
 *
 * 
 */
class Messages {
    
    // Plik z zasobami tekstowymi (dwie alternatywne nazwy)
    private static final String BUNDLE_NAME_FILE = "pl_com_galnolix_retail_productui_messages";
    /**
     * Second name for the same bundle, tried only when loading under the first name throws.
     */
    private static final String BUNDLE_NAME_JAR  = "pl.com.galnolix.retail.productui.messages";
    private static ResourceBundle RESOURCE_BUNDLE = null;
    
    // lokalny obiekt
    private static Messages locMsg = null;
    private static Locale   locLastLocale = null;
    
    private Messages() {
    }

    /**
     * Tworzy obiekt tej klasy (jeśli nie istnieje ) i zwraca jego referencję.
     * 
     * @return Obiekt tej klasy
     */
    static Messages getInstance(){
        Locale actualLocale = Locale.getDefault();
        // Reloads the bundle when none is loaded yet or the default locale's language has changed
        // since the last load. locLastLocale is set whenever the bundle is non-null, so the second
        // test never sees null.
        if ((RESOURCE_BUNDLE == null) || (!actualLocale.getLanguage().equalsIgnoreCase(locLastLocale.getLanguage()))){
            // podmiana jezyka interfejsu
            locLastLocale = actualLocale; 
            try {
                // Any Throwable from the first name falls through to the second name; if both fail
                // the bundle keeps its previous value, which may still be null.
                RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_FILE, locLastLocale);
            } catch (Throwable e) {
                try {
                    RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_JAR, locLastLocale);
                } catch (Throwable ee) {
                    // brak zasobów - getString zwróci identyfikator komunikatu
                }
            }
        }
        // The instance carries no state of its own; the bundle is static, so one shared object is
        // enough.
        if (locMsg == null){
            locMsg = new Messages();
        }
        return locMsg;
    }

    /**
     * Wybiera i zwraca komunikat tekstowy o zadanym identyfikatorze.
     *
     * @param key Identyfikator komunikatu
     * @return Komunikat tekstowy lub !key! gdy komunikat nie istnieje
     */
    public String getString(String key){
        try {
            if (RESOURCE_BUNDLE != null){
                return RESOURCE_BUNDLE.getString(key);
            }
            return '!' + key + '!';
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
    
}
