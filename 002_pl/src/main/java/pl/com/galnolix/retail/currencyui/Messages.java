/*
 * Lazily created shared holder for the currency UI's localized strings; it gives the base class
 * its bundle name, and getInstance calls createBundle on every call.
 */
package pl.com.galnolix.retail.currencyui;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase{
	
	private static Messages locMsg = null;

	private Messages(){
		
	}
	
	public static Messages getInstance(){
		if(locMsg ==null)
			locMsg = new Messages();
			locMsg.createBundle();
			return locMsg;
	}
	
	@Override
	public String getBundleNameJar() {
		
		return "pl.com.galnolix.retail.currencyui.messages";
	}

}
