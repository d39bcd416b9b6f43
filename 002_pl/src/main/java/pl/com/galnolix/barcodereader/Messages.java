/*
 * Keeps one lazily created message holder and calls createBundle on every getInstance call; it
 * names the resource bundle holding the barcode-reader texts.
 */
package pl.com.galnolix.barcodereader;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase {

	private static Messages locMsg = null;
	
	private Messages() {}

	public static Messages getInstance() {
		if (locMsg==null)
			locMsg = new Messages();
		locMsg.createBundle();
		return locMsg;
	}

	@Override
	public String getBundleNameJar() {
		return "pl.com.galnolix.barcodereader.messages";
	}
}
