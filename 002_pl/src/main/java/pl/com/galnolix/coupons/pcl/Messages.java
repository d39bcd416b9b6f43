/*
 * Gives shared access to this package's messages bundle. getInstance creates the single instance
 * on first use and calls createBundle on every call.
 */
package pl.com.galnolix.coupons.pcl;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase {

    private static Messages locMsg = null;   // instancja 

    private Messages() {
    }

    public static Messages getInstance() {
        if (locMsg == null) {
            locMsg = new Messages();
        }
        locMsg.createBundle();
        return locMsg;
    }

    @Override
    public String getBundleNameJar() {
        return "pl.com.galnolix.coupons.pcl.messages";
    }
}
