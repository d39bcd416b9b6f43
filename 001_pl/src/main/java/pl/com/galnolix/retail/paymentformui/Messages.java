/*
 * Loads and hands out localized texts for the payment form UI through one shared instance and
 * static state. Each getInstance call compares the language of the default locale with the one
 * last loaded, and reloads the bundle when the language changed or nothing is loaded yet. Loading
 * tries the flat base name first and then the package-qualified one. If both fail, or a key is
 * missing, getString returns the key wrapped in exclamation marks.
 */
package pl.com.galnolix.retail.paymentformui;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

class Messages{
    //===========================================================================
    // zmienne statyczne
    //===========================================================================
    private static final String BUNDLE_NAME_FILE = "pl_com_galnolix_retail_paymentformui_messages";
    private static final String BUNDLE_NAME_JAR = "pl.com.galnolix.retail.paymentformui.messages";

    /**
     * Null means nothing has been loaded yet, or both loads failed. Either way, the next
     * getInstance call tries again.
     */
    private static ResourceBundle RESOURCE_BUNDLE = null;
    private static Messages locMsg = null;
    private static Locale locLastLocale = null;

    //===========================================================================
    //                                                   Messages() {...}
    //===========================================================================
    private Messages() {}

    //===========================================================================
    //                                                   getInstance() {...}
    //===========================================================================
    static Messages getInstance(){
        Locale newLocale = Locale.getDefault();
        // inicjalizacja bufora z zasobami
        if (RESOURCE_BUNDLE == null || (!newLocale.getLanguage().equalsIgnoreCase( locLastLocale.getLanguage() ))) {
            // Stored before loading, so a failed load still records the attempted locale. The
            // bundle stays null, which causes a retry on the next call.
            locLastLocale = newLocale;
            // wczytaj plik z zasobami z odpowiadanymi zasobami
            try{
              // Any Throwable is caught, not just MissingResourceException, so every failure moves
              // on to the second base name.
              RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_FILE,locLastLocale);
            } catch (Throwable ex) {
                // jesli nie ma takiego pliku
                try{
                    // wczytaj plik dolaczony do pliku jar
                    RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME_JAR,locLastLocale);
                } catch (Throwable ex1) {
                }
            }
        }
        if(locMsg==null){
            locMsg = new Messages();
        }
        return locMsg;
    }
    //===========================================================================
    //                                                   getString(...) {...}
    //===========================================================================
    public String getString(String key) {
        // A lookup such as "Foo" gives "!Foo!" when no bundle is loaded or the key is missing, so
        // absent texts show up in the UI rather than throwing.
        try {
            if (RESOURCE_BUNDLE != null){
                return RESOURCE_BUNDLE.getString(key);
            }else
                return '!' + key + '!';
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
