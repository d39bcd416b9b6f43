/*
 * Lazily created, shared message bundle for the printing templates. Each getInstance call reruns
 * createBundle before returning it, and getBundleNameJar names the resource.
 */
package pl.com.galnolix.documentprinting.templates;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase {

	private static Messages locMsg = null;

	private Messages(){}

	public static Messages getInstance( ){
		if (locMsg == null)
			locMsg = new Messages();
		locMsg.createBundle();
		return locMsg;
	}

	@Override
	public String getBundleNameJar() {
		return "pl.com.galnolix.documentprinting.templates.messages";
	}
}
