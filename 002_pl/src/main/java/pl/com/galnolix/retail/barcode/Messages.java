/*
 * Supplies localized barcode messages from a resource bundle through one shared, lazily created
 * instance.
 */
package pl.com.galnolix.retail.barcode;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase {

	private static Messages locMsg = null;

	/**
	 * Prywatny konstruktor singletona.
	 */
	private Messages() {
	}

	/**
	 * Metoda dostępu do singletona.
	 */
	public static Messages getInstance() {
		// Creation is not synchronized, and createBundle runs on every call, not only the first.
		if (locMsg == null)
			locMsg = new Messages();
		locMsg.createBundle();
		return locMsg;
	}

	@Override
	public String getBundleNameJar() {
		return "pl.com.galnolix.retail.barcode.messages";
	}

}
