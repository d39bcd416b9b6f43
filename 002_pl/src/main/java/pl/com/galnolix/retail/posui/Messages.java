/*
 * Lazily created singleton that supplies POS user-interface messages from the bundle named in
 * getBundleNameJar.
 */
package pl.com.galnolix.retail.posui;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase {

	private static Messages locMsg = null;

	private Messages() {
	}

	public static Messages getInstance() {
		if ( locMsg == null ) {
			locMsg = new Messages();
		}
		
		// Runs on every getInstance call, not only when the instance is first made.
		locMsg.createBundle();
		
		return locMsg;
	}
	
	@Override
	public String getBundleNameJar() {
		return "pl.com.galnolix.retail.posui.messages";
	}
}
