/*
 * Lazily created single instance of this package's message bundle; getInstance reuses the instance
 * but calls createBundle on every call.
 */
package pl.com.galnolix.retail.customersui;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase {

	private Messages() {
	}

	private static Messages locMsg = null;

	static public Messages getInstance() {
		if (locMsg == null) {
			locMsg = new Messages();
		}
		locMsg.createBundle();
		return locMsg;
	}

	@Override
	public String getBundleNameJar() {
		return "pl.com.galnolix.retail.customersui.messages"; //$NON-NLS-1$
	}

}
