/*
 * Supplies localized text for this package from one resource bundle shared by all callers.
 * getInstance loads the bundle on its first call. It loads it again whenever the language of the
 * default locale changes. getString then reads texts from that bundle.
 */
package pl.com.galnolix.retail.category;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

class Messages {

    private static final String BUNDLE_NAME_FILE = "pl_com_galnolix_retail_category_messages";
    private static final String BUNDLE_NAME_JAR = "pl.com.galnolix.retail.category.messages";
    private static ResourceBundle RESOURCE_BUNDLE = null;
    private static Messages locMsg = null;
    private static Locale locLastLocale = null;

    private Messages() {
    }

    /**
     * The underscore-style base name is tried first, then the dotted package name. If both fail,
     * the bundle stays null and the next call tries again. Only languages are compared, so a
     * change from pl_PL to pl_CH keeps the loaded bundle.
     */
    static Messages getInstance() {
        Locale loc = Locale.getDefault();
        if (RESOURCE_BUNDLE == null) {
            locLastLocale = loc;
            try {
                RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_FILE, locLastLocale);
            } catch (Throwable e) {
                try {
                    RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_JAR, locLastLocale);
                } catch (Throwable e1) {
                }
            }
        } else if (!loc.getLanguage().equalsIgnoreCase(locLastLocale.getLanguage())) {
            locLastLocale = loc;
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

    /**
     * Never throws for missing text: a null bundle or an absent key gives the key wrapped in
     * exclamation marks, so the key "title" shows as !title!.
     */
    public String getString(String key) {
        try {
            if (RESOURCE_BUNDLE != null) {
                return RESOURCE_BUNDLE.getString(key);
            } else {
                return '!' + key + '!';
            }
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
