/*
 * Lazily creates one shared message bundle object whose bundle name points at this package's
 * messages resource.
 */
package pl.com.galnolix.prepaid.devices.demo;

import pl.com.galnolix.i18n.TJBundleMsgBase;

public class Messages extends TJBundleMsgBase {
	private static Messages locMsg = null;

	/**
	 * The constructor is private, so getInstance is the only way to obtain an instance.
	 */
	private Messages() {
	}

	public static Messages getInstance() {
		if (Messages.locMsg == null) {
			Messages.locMsg = new Messages();
		}
		// createBundle runs on every call, not only when the instance is first created.
		locMsg.createBundle();
		return Messages.locMsg;
	}

	@Override
	public String getBundleNameJar() {
		return "pl.com.galnolix.prepaid.devices.demo.messages"; //$NON-NLS-1$
	}

}
