/*
 * Lazily builds one shared instance whose resource bundle name comes from getBundleNameJar.
 */
package pl.com.galnolix.monitoring;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase {

	private static Messages locMsg = null;

	private Messages() {
		super();
	}

	public static Messages getInstance() {
		if (locMsg == null) {
			locMsg = new Messages();
		}
		// Runs createBundle on every call, including when the instance already exists.
		locMsg.createBundle();
		return locMsg;
	}

	@Override
	public String getBundleNameJar() {
		return "pl.com.galnolix.monitoring.messages";
	}
}
