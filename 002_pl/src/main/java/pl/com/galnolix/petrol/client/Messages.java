/*
 * Supplies localized client texts. getInstance creates one shared instance on first use and calls
 * createBundle on every call, and getBundleNameJar gives the bundle name.
 */
package pl.com.galnolix.petrol.client;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase {
	
	private static Messages locMsg = null;

	private Messages(){
		
	}

	public static  Messages getInstance(){
		if (locMsg == null)
			locMsg = new Messages();
		locMsg.createBundle();
		return locMsg;
	}

	public String getBundleNameJar() {
		return "pl.com.galnolix.petrol.client.messages"; //$NON-NLS-1$
	}

}
