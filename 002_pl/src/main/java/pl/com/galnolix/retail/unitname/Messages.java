/*
 * Hands out one shared, lazily created message object for this package and calls createBundle on
 * it on every getInstance call.
 */
package pl.com.galnolix.retail.unitname;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase {

	private static Messages locMsg = null;
	

	private Messages() {
		super();
	}
	
	public static Messages getInstance() {
		if ( locMsg == null ) {
			locMsg = new Messages();
		}
		locMsg.createBundle();
		return locMsg;
	}


	@Override
	public String getBundleNameJar() {
		return "pl.com.galnolix.retail.unitname.messages";
	}

}
