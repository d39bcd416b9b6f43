/*
 * Lazily created singleton that supplies price-checker messages from the bundle named in
 * getBundleNameJar.
 */
package pl.com.galnolix.retail.pricechecker;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class	Messages extends	TJBundleMsgBase {
    private static Messages locMsg = null;

    private Messages() {}

    public static	Messages getInstance() {
        if ( locMsg == null )	
        	locMsg = new Messages();
        // Called on each getInstance, not only when the instance is first created.
        locMsg.createBundle();
        return locMsg;
    }

    @Override
    public String getBundleNameJar() {
        return "pl.com.galnolix.retail.pricechecker.messages";
    }
}
