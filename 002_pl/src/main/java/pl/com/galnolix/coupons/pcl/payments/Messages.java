package pl.com.galnolix.coupons.pcl.payments;

import pl.com.galnolix.i18n.TJBundleMsgBase;

/**
 * Message bundle for this package, kept as a lazily created singleton.
 */
public class Messages extends TJBundleMsgBase {

    /**
     * wewnętrzny obiekt singleton klasy
     */
    private static Messages locMsg = null;

    /**
     * konstruktor prywatny blokuje możliwość tworzenia obiektu.
     */
    private Messages() {

    }

    /**
     * zwraca instancję klasy
     */
    public static Messages getInstance() {
        // The instance is created without synchronisation, so concurrent first calls may each
        // build one.
        if (locMsg == null) {
            locMsg = new Messages();
        }
        // createBundle runs on every call, not only when the instance is first made.
        locMsg.createBundle();
        return locMsg;
    }

    @Override
    public String getBundleNameJar() {
        return "pl.com.galnolix.coupons.pcl.payments.messages";
    }

}
