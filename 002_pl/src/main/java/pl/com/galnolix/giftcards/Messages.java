/*
 * Lazily created singleton for this package's resource texts; getInstance calls createBundle on
 * every call, not only on first creation.
 */
package pl.com.galnolix.giftcards;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase{
	
	private static Messages locMsg = null;

	private Messages() {}
	
	public static Messages getInstance(){
		if( locMsg == null ) locMsg = new Messages();
		locMsg.createBundle();
		return locMsg;
		
	}

	@Override
	public String getBundleNameJar() {
		return "pl.com.galnolix.giftcards.messages";
	}
}
