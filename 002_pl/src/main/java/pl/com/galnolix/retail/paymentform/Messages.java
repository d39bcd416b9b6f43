/*
 * Lazily created singleton that gives access to this package's localized message bundle.
 */
package pl.com.galnolix.retail.paymentform;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase {
    
    private static Messages locMsg = null;

    private Messages() {
    }

    /**
     * Creates the instance on the first call, but calls createBundle on every call before
     * returning it.
     */
    public static Messages getInstance() {
        if (locMsg == null) {
            locMsg = new Messages();
        }
        locMsg.createBundle();
        return locMsg;
    }
    
    @Override
    public String getBundleNameJar() {
        return "pl.com.galnolix.retail.paymentform.messages";
    }
}
