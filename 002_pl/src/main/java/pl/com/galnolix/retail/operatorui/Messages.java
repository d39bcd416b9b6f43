/*
 * Hands out one shared messages object, created on first request.
 */
package pl.com.galnolix.retail.operatorui;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase {

    private static Messages locMsg = null;

    private Messages() {
    }

    public static Messages getInstance() {

        if (locMsg == null) {
            locMsg = new Messages();
        }
        // Runs on every getInstance call, not only when the object is created.
        locMsg.createBundle();
        return locMsg;
    }

    @Override
    public String getBundleNameJar() {
        return "pl.com.galnolix.retail.operatorui.messages";
    }
}
