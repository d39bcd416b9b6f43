/*
 * Lazily created singleton that gives sale document code its localized message bundle, named by
 * getBundleNameJar.
 */
package pl.com.galnolix.retail.document.sale.shared;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase {
    
    static private Messages locMsg = null;

    private Messages() {}

    static public Messages getInstance() {
        if (locMsg == null) {
            locMsg = new Messages();
        }
        // Runs createBundle on every call, not only when the instance is first created.
        locMsg.createBundle();
        return locMsg;
    }

    @Override
    public String getBundleNameJar() {
        return "pl.com.galnolix.retail.document.sale.shared.messages";
    }
    
}
