/*
 * Supplies translated labels for the config editors from the bundle named by getBundleNameJar,
 * through one shared instance.
 */
package pl.com.galnolix.config.editors;

import pl.com.galnolix.i18n.TJBundleMsgBase;

/**
 * Mechanizm i18n - opisy etykiet w paczce
 *
 * pl.com.galnolix.config.editors
 */
public class Messages extends TJBundleMsgBase {

    private static Messages locMsg = null;

    private Messages() {
    }

    public static Messages getInstance() {
        if (locMsg == null) {
            locMsg = new Messages();
        }
        // createBundle runs on every call, not only when the instance is first created.
        locMsg.createBundle();
        return locMsg;
    }

    @Override
    public String getBundleNameJar() {
        return "pl.com.galnolix.config.editors.messages";
    }

}
