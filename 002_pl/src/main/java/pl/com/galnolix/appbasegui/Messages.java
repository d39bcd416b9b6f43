package pl.com.galnolix.appbasegui;

import pl.com.galnolix.i18n.TJBundleMsgBase;

/**
 * Ładowanie komunikatów z odpowiedniego bundla.
 * 
 */
public class Messages extends TJBundleMsgBase {
    
    private static Messages locMsg=null;
    
    private Messages() {
        super();
    }
    
    /**
     * Tworzenie domyślnej instancji bundla i przechowywanie w zmiennej statycznej.
     * 
     * @return domyślna instancja bundla
     */
    public static Messages getInstance() {
        // Lazily created singleton; not synchronised, so concurrent first calls may each create an
        // instance.
        if(locMsg==null)
            locMsg=new Messages();
        // The bundle is rebuilt on every call, not only on creation, so each lookup sees the
        // current locale.
        locMsg.createBundle();
        return locMsg;
    }
    
    
    @Override
    public String getBundleNameJar() {
        // Base name of the properties bundle used to load the messages.
        return "pl.com.galnolix.appbasegui.messages";
    }
    
    
}
