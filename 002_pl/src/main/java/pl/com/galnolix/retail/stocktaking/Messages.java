/*
 * Shared message source for this package, created on first request and used to look up strings by
 * key.
 */
package pl.com.galnolix.retail.stocktaking;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase {
	private static Messages locMsg = null;

	private Messages() {
	}

	public static Messages getInstance() {
		if (locMsg == null)
			locMsg = new Messages();
		// createBundle runs on every getInstance call, not only when the instance is first made.
		locMsg.createBundle();
		return locMsg;
	}

	public String getBundleNameJar() {
		return "pl.com.galnolix.retail.stocktaking.messages";
	}
}
