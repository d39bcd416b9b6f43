/*
 * Lazily created singleton that supplies localized strings from the image-management UI message
 * bundle; getInstance calls createBundle again on every call, not only on the first.
 */
package pl.com.galnolix.utilities.imagemanagement.ui;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase {

	private static Messages locMsg = null;
	
	private Messages() {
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
		return "pl.com.galnolix.utilities.imagemanagement.ui.messages";
	}

}
