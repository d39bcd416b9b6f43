/*
 * Lazily created singleton that gives the prepaid package access to its localized message strings.
 */
package pl.com.galnolix.prepaid;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase {

    private static Messages locMsg = null;

    private Messages() {
    }

    public static Messages getInstance() {
        if (locMsg == null) {
            locMsg = new Messages();
        }
        // createBundle runs on every getInstance call, not only when the instance is first
        // created.
        locMsg.createBundle();
        return locMsg;
    }

    @Override
    public String getBundleNameJar() {
        return "pl.com.galnolix.prepaid.messages";
    }
}
