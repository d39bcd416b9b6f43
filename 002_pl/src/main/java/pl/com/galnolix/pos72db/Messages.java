package pl.com.galnolix.pos72db;

import pl.com.galnolix.i18n.TJBundleMsgBase;

/**
 * Lazily created singleton; the unsynchronized null check means concurrent first calls can each
 * build an instance.
 */
public class Messages extends TJBundleMsgBase {
	private static Messages locMsg = null;

	private Messages() {
	}

	public static Messages getInstance() {
		if (null == locMsg) {
			locMsg = new Messages();
		}
		// Runs on every call, not only on first creation, so each caller triggers createBundle
		// again.
		locMsg.createBundle();
		return locMsg;
	}

	/**
	 * Zwraca nazwê paczki zawieraj¹cej pliki jêzykowe do tej klasy.
	 * 
	 * @return nazwa paczki.
	 */
	@Override
	public String getBundleNameJar() {
		return "pl.com.galnolix.pos72db.messages";
	}	
}
