package pl.com.galnolix.retail.loyalty.fleet;

import pl.com.galnolix.i18n.TJBundleMsgBase;

/**
 * Generyczna klasa komunikatów.
 *
 */
public class Messages extends TJBundleMsgBase {

    /**
     * Shared lazily created instance; the null check is not synchronized.
     */
    private static Messages locMsg = null;

    /**
     * Utwórz komunikaty.
     */
    private Messages() {
    }

    /**
     * Pobierz obiekt wszystkich tekstów komunikatów.
     *
     * @return obiekt komunikatów.
     */
    public static Messages getInstance() {
        if (locMsg == null) {
            locMsg = new Messages();
        }
        // The bundle is created again on every getInstance call, not only when the instance is
        // first made.
        locMsg.createBundle();
        return locMsg;
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.i18n.TJBundleMsgBase#getBundleNameJar()
     */
    @Override
    public String getBundleNameJar() {
        return "pl.com.galnolix.retail.loyalty.fleet.messages";
    }

}
