/*
 * Lazily creates one shared instance and reloads its bundle on every getInstance call; the bundle
 * name points to this package's messages resource.
 */
package pl.com.galnolix.posscale;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase {

	static private Messages locMsg = null;
	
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
		return "pl.com.galnolix.posscale.messages";
	}

}
