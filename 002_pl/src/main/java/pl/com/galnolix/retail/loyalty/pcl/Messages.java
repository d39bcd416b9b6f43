/*
 * Lazily creates one shared message accessor for the package's bundle resource, rebuilding the
 * bundle on every getInstance call.
 */
package pl.com.galnolix.retail.loyalty.pcl;

import pl.com.galnolix.i18n.TJBundleMsgBase;

/**
 * Klasa odpowiedzialna za pobranie komunikatow z Bundla
 */
public class Messages extends TJBundleMsgBase {

    private static Messages locMsg = null;

    private Messages() {
    }

    public static Messages getInstance() {
        if (locMsg == null) {
            locMsg = new Messages();
        }
        // This runs for the cached instance too, not only after first creation.
        locMsg.createBundle();
        return locMsg;
    }

    @Override
    public String getBundleNameJar() {
        return "pl.com.galnolix.retail.loyalty.pcl.messages";
    }

}
