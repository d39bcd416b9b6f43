/*
 * Lazily creates one shared message-bundle accessor for the ILC package.
 */
package pl.com.galnolix.coupons.ilc;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase {
	
	private static Messages locMsg = null;
	
	private Messages() {
		// do nothing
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
		return "pl.com.galnolix.coupons.ilc.messages";
	}
}
