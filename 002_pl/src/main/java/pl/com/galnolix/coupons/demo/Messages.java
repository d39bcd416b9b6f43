/*
 * Provides the demo package's localized texts through one lazily created shared instance, which
 * calls createBundle on every getInstance call.
 */
package pl.com.galnolix.coupons.demo;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase {

	private Messages() {
	}

	private static Messages locMsg = null;

	public static Messages getInstance() {
		if (locMsg == null) {
			locMsg = new Messages();
		}
		locMsg.createBundle();
		return locMsg;
	}

	@Override
	public String getBundleNameJar() {
		return "pl.com.galnolix.coupons.demo.messages";
	}

}
