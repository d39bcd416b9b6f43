/*
 * Lazily created shared accessor. Every getInstance call, not only the first, reruns createBundle
 * on the name getBundleNameJar returns.
 */
package pl.com.galnolix.dbpos;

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
		locMsg.createBundle();
		return locMsg;
	}

	@Override
	public String getBundleNameJar() {
		return "pl.com.galnolix.dbpos.messages";
	}
}
