/*
 * Gives a lazily created single instance of this package's message bundle and calls createBundle
 * on every getInstance call before returning it.
 */
package pl.com.galnolix.msrreader;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase {

    private static Messages locMsg = null;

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
        return "pl.com.galnolix.msrreader.messages";
    }    
}
