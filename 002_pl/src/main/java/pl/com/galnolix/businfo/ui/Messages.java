package pl.com.galnolix.businfo.ui;

import pl.com.galnolix.i18n.TJBundleMsgBase;

/**
 * Klasa obslugi internacjonalizacji.
 * Odpowiednie komunikaty musza znajdowac sie
 * w pakiecie pl.com.galnolix.businfo.ui (messages_xx.properties).
 * Wykorzystanie:<p>
 * <code>import pl.com.galnolix.businfo.ui.Messages;<p>
 * Messages.getInstance().getString(nazwaKomunikatu);</code>
 */
public class Messages extends TJBundleMsgBase {

    private static Messages locMsg = null;

    private Messages() {
    }

    /**
     * Lazily creates the single instance without synchronization, then calls createBundle on every
     * call, not only the first.
     */
    public static Messages getInstance() {
        if (locMsg == null) {
            locMsg = new Messages();
        }
        locMsg.createBundle();
        return locMsg;
    }

    @Override
    public String getBundleNameJar() {
        return "pl.com.galnolix.businfo.ui.messages";
    }

}
