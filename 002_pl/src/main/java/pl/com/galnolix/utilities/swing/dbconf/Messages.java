/*
 * Lazily created singleton serving the dbconf panel's localized texts from the bundle named in
 * getBundleNameJar(); each getInstance() call also calls createBundle().
 */
package pl.com.galnolix.utilities.swing.dbconf;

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
		return "pl.com.galnolix.utilities.swing.dbconf.messages";
	}
}
