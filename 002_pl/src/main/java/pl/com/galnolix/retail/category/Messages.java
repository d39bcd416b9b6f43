/*
 * Gives lazy singleton access to the category package's localized message bundle.
 */
package pl.com.galnolix.retail.category;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase {
	private static Messages locMsg = null;
	private Messages() {
	}

	public static Messages getInstance() {
		if (locMsg == null)
			locMsg = new Messages();

		// Runs on every call, not only when the instance is first created.
		locMsg.createBundle();

		return locMsg;
	}

	public String getBundleNameJar() {
		return "pl.com.galnolix.retail.category.messages";
	}
}
