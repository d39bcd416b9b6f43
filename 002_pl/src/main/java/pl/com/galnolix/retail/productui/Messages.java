/*
 * Lazily created singleton message bundle for this package. getInstance calls createBundle on
 * every call, not only the first, using the bundle name from getBundleNameJar.
 */
package pl.com.galnolix.retail.productui;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase {

    static private Messages locMsg = null;

    private Messages() {
        super();
    }

    static public Messages getInstance() {
        if (locMsg == null) {
            locMsg = new Messages();
        }
        locMsg.createBundle();
        return locMsg;
    }

    @Override
    public String getBundleNameJar() {
        return "pl.com.galnolix.retail.productui.messages";
    }
}
