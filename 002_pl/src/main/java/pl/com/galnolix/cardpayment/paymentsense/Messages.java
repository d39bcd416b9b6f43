package pl.com.galnolix.cardpayment.paymentsense;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase {
    /**
     * Lazily created singleton; the check-then-assign is not synchronized.
     */
    private static Messages locMsg = null;

    private Messages() {
        super();
    }

    public static Messages getInstance() {
        if (locMsg == null) locMsg = new Messages();
        // createBundle runs on every call, not only on first creation.
        locMsg.createBundle();
        return locMsg;
    }

    /**
     * Zwraca stałą odwołującą się do zasobu, który zawiera teksty aplikacji dla komunikacji jarowej
     *
     * @return {@link String}
     */
    @Override
    public String getBundleNameJar() {
        // Resource bundle base name holding the keys used here, such as the communication error
        // text.
        return "pl.com.galnolix.cardpayment.paymentsense.messages";
    }
}
