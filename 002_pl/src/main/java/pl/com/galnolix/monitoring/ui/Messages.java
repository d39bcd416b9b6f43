/*
 * Keeps one lazily created message holder for the monitoring UI package and returns it from
 * getInstance. createBundle is called on every getInstance call, not only the first. Texts are
 * looked up in the bundle named by getBundleNameJar.
 */
package pl.com.galnolix.monitoring.ui;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase {

    private static Messages locMsg = null;

    private Messages() {
        super();
    }

    public static Messages getInstance() {
        if (locMsg == null){
            locMsg = new Messages();
        }
        locMsg.createBundle();
        return locMsg;
    }

    @Override
    public String getBundleNameJar() {
        return "pl.com.galnolix.monitoring.ui.messages";
    }
}
