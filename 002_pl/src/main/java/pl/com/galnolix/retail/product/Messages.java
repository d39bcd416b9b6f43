/*
 * Shared, lazily created accessor for this package's message bundle.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase {

	static private Messages locMsg = null;

	private Messages() {
	}

	static public Messages getInstance() {
		if (locMsg == null)
			locMsg = new Messages();

		// Runs on every call, not just the first.
		locMsg.createBundle();
		return locMsg;
	}

	@Override
	public String getBundleNameJar() {
		return "pl.com.galnolix.retail.product.messages";
	}

}
