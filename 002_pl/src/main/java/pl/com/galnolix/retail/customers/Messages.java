/*
 * Lazily created singleton message bundle for this package; getBundleNameJar names the bundle to
 * load.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase {
     
    private static Messages locMsg = null;
    
    private Messages() {
    }
    
    public static Messages getInstance() {
        if (locMsg == null) {
            locMsg = new Messages();
        }
        // createBundle runs on every getInstance call, not just when the instance is first
        // created.
        locMsg.createBundle();
        return locMsg;
    }
    
    @Override
    public String getBundleNameJar() {
        return "pl.com.galnolix.retail.customers.messages"; // NOI18N
    }
    
}
