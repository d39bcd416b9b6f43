/*
 * Supplies localized message strings from a shared static resource bundle, reloaded whenever the
 * default locale's language differs from the one last loaded. getInstance performs the load and
 * returns a single lazily created instance, so it must run before getString, which reads the
 * static bundle.
 */
package pl.com.galnolix.retail.operatorui;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Klasa pobierająca komunikaty z pliku zasobów. Zasoby są ładowane ponownie,
 * gdy zmieni się język domyślnego Locale.
 */
class Messages {
    
    private static final String BUNDLE_NAME_FILE = "pl_com_galnolix_retail_operatorui_messages";
    private static final String BUNDLE_NAME_JAR = "pl.com.galnolix.retail.operatorui.messages";
    
    private static ResourceBundle RESOURCE_BUNDLE = null;
    
    private static Locale locLastLocale = null;
    
    private static Messages locMsg = null;

    private Messages() {
    }

    static Messages getInstance() {
        Locale locale = Locale.getDefault();
        // A null bundle short-circuits the test, so locLastLocale is never dereferenced before it
        // is set; if both loads fail, the bundle stays null and every later call retries.
        if (RESOURCE_BUNDLE == null || !locale.getLanguage().equalsIgnoreCase(locLastLocale.getLanguage())) {
            locLastLocale = locale;
            // najpierw zasoby z pliku, potem z jara
            try {
                RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_FILE, locLastLocale);
            } catch (Throwable e) {
                try {
                    RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_JAR, locLastLocale);
                } catch (Throwable e1) {
                }
            }
        }
        if (locMsg == null) {
            locMsg = new Messages();
        }
        return locMsg;
    }

    public String getString(String key) {
        try {
            if (RESOURCE_BUNDLE != null) {
                return RESOURCE_BUNDLE.getString(key);
            } else {
                // With no bundle or no entry, the key is wrapped in exclamation marks, e.g.
                // "title" becomes "!title!".
                return '!' + key + '!';
            }
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
