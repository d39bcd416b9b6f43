/*
 * Lazily creates one shared Messages instance whose bundle name is fixed by getBundleNameJar.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase {
	
	private static Messages locMsg = null;
	
	private Messages() {}
	
	public static Messages getInstance() {
		if (locMsg == null) {
			locMsg = new Messages();
		}
		// createBundle runs on every getInstance call, not only when the instance is first
		// created.
		locMsg.createBundle();
		return locMsg;
	}

	@Override
	public String getBundleNameJar() {
		return "pl.com.galnolix.utilities.swing.cardpanels2.messages";
	}

}
