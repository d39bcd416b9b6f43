/*
 * Lazily created shared message bundle for this package; getInstance calls createBundle on every
 * call, then returns the single instance.
 */
package pl.com.galnolix.labelscale;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase {

    private Messages() {
    }

    private static Messages locMsg = null;

    public static Messages getInstance() {
        if (Messages.locMsg == null) {
            Messages.locMsg = new Messages();
        }
        Messages.locMsg.createBundle();
        return Messages.locMsg;
    }

    @Override
    public String getBundleNameJar() {
        return "pl.com.galnolix.labelscale.messages";
    }
}
