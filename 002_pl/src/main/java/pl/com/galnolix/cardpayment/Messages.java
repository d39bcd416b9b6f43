/*
 * Lazily created singleton giving access to the card payment message bundle.
 */
package pl.com.galnolix.cardpayment;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase {

	// implementacja SINGLETON
	private static Messages locMsg = null;
	
	private Messages() {
	}

	public static Messages getInstance() {
		if (locMsg == null) {
			locMsg = new Messages();
		}
		
		// Runs on every getInstance call, not only when the instance is first created.
		locMsg.createBundle();
		return locMsg;
	}
	/**
	 * Pobiera nazwę bundla.
	 * 
	 * @return nazwa bundla
	 */
	@Override
	public String getBundleNameJar() {
		return "pl.com.galnolix.cardpayment.messages";
	}
}
