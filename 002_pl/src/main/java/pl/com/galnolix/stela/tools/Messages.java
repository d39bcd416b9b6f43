/*
 * Gives one shared message bundle object, created on first request, that loads its texts from the
 * bundle name given below.
 */
package pl.com.galnolix.stela.tools;

import pl.com.galnolix.i18n.TJBundleMsgBase;

/**
 * an I18N bundle for messages
 *
 */
public class Messages extends TJBundleMsgBase {

    private static Messages locMsg = null;

    private Messages() {
    }

    public static Messages getInstance() {
        if (locMsg == null) {
            locMsg = new Messages();
        }
        // createBundle runs on every request, not only after creation.
        locMsg.createBundle();
        return locMsg;
    }

    @Override
    public String getBundleNameJar() {
        return "pl.com.galnolix.stela.tools.messages";
    }

}
