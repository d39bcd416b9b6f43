/*
 * Gives access to the fiscal printer's localized messages through one lazily created shared
 * instance, whose bundle name comes from getBundleNameJar.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase {

    private static Messages locMsg = null;

    private Messages() {
    }

    public static Messages getInstance() {
        if (locMsg == null) {
            locMsg = new Messages();
        }
        // This runs on every call, not only when the instance is first created.
        locMsg.createBundle();
        return locMsg;
    }

    @Override
    public String getBundleNameJar() {
        return "pl.com.galnolix.fiscalprinter.messages";
    }
}
