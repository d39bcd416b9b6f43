/*
 * Gives one shared message-bundle object, created on first request, and names the resource bundle
 * it uses.
 */
package pl.com.galnolix.pcm72dataexchange;

import pl.com.galnolix.i18n.TJBundleMsgBase;

/**
 * Moduł obsługi kodu napisów
 */
public class Messages extends TJBundleMsgBase {

	private static Messages locMsg = null;

	private Messages() {
	}


	/**
	 * @return instancja tej klasy
	 */
	public static Messages getInstance() {
		if (locMsg == null) {
			locMsg = new Messages();
		}
		// Runs on every call, not only when the instance is first created.
		locMsg.createBundle();
		return locMsg;
	}


	@Override
	public String getBundleNameJar() {
		return "pl.com.galnolix.pcm72dataexchange.messages";
	}
}
