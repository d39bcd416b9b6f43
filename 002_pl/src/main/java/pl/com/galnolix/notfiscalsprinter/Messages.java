/*
 * Supplies one lazily created shared message bundle, loaded from the name returned by
 * getBundleNameJar.
 */
package pl.com.galnolix.notfiscalsprinter;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase {

    private static Messages locMsg = null;

    private Messages() {
    }

    public static Messages getInstance() {
        if (locMsg == null) {
            locMsg = new Messages();
        }
        // createBundle runs on every call, not only the first.
        locMsg.createBundle();
        return locMsg;
    }

    @Override
    public String getBundleNameJar() {
        return "pl.com.galnolix.notfiscalsprinter.messages";
    }
}
