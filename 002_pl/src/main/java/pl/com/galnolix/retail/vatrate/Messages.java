/*
 * Lazily creates one shared message object for the VAT package and runs createBundle on it each
 * time getInstance is called.
 */
package pl.com.galnolix.retail.vatrate;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase {
	
	private static Messages locMsg = null;

	private Messages() {	
		super();
	}

	public static Messages getInstance() {
		if( locMsg == null ) {
			locMsg = new Messages();
		}
		locMsg.createBundle();
		return locMsg;
	}
	
	@Override
	public String getBundleNameJar() {
		return "pl.com.galnolix.retail.vatrate.messages";
	}

}
