/*
 * Supplies localized UI strings from a resource bundle held in static state that every caller
 * shares. getInstance reloads the bundle whenever the default locale's language differs from the
 * one last loaded, and getString turns any failed lookup into the key wrapped in exclamation
 * marks.
 */
package pl.com.galnolix.retail.currencyui;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

class Messages {

    private static final String BUNDLE_NAME_FILE = "pl_com_galnolix_retail_currencyui_messages";//NON-NLS-N
    private static final String BUNDLE_NAME_JAR = "pl.com.galnolix.retail.currencyui.messages";//NON-NLS-N
    private static ResourceBundle RESOURCE_BUNDLE = null;
    private static Messages locMsg = null;
    private static Locale locLastLocale = null;

    private Messages() {
    }

    static Messages getInstance() {
        Locale locNewLocale = Locale.getDefault();

        // Short-circuiting means locLastLocale is only read once a bundle exists, and by then it
        // has been set. Only the language is compared, ignoring case, so a change of country alone
        // keeps the old bundle.
        if (RESOURCE_BUNDLE == null
            || !locNewLocale.getLanguage().equalsIgnoreCase(locLastLocale.getLanguage())) {
            locLastLocale = locNewLocale;
            try {
                // The underscore-named bundle is tried first and the dotted package name second.
                // If both fail, the bundle stays null and the next call tries again.
                RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_FILE, locLastLocale);
            } catch (Throwable ex) {
                try {
                    RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_JAR, locLastLocale);
                } catch (Throwable ex1) {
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
            // With no bundle or no entry, key "Kod" comes back as "!Kod!".
            if (RESOURCE_BUNDLE != null) {
                return RESOURCE_BUNDLE.getString(key);
            } else {
                return '!' + key + '!';//NON-NLS
            }
        } catch (MissingResourceException e) {
            return '!' + key + '!';//NON-NLS
        }
    }
}
