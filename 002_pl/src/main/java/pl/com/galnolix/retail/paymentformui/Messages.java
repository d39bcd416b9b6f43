package pl.com.galnolix.retail.paymentformui;

import pl.com.galnolix.i18n.TJBundleMsgBase;

/**
 * Klasa obsługująca obsługująca w UI wiadomości kontrolowane.
 * Jednostka wiadomości: pl.com.galnolix.retail.paymentformui.messages.properties
 *
 */
public class Messages extends TJBundleMsgBase {

	/**
	 * Jedyna instancja klasy
	 */
	private static Messages locMsg=null;

	/**
	 * <b>Konstruktor, używać getInsance()</b>
	 *
	 * @see #getInstance()
	 */
	private Messages() {
		super();
	}

	/**
	 * Zwraca jedyną instancję klasy (singleton)
	 *
	 * @return jedyna instancja klasy
	 */
	public static Messages getInstance() {
		if (locMsg==null) {
			locMsg=new Messages();
		}
		// The bundle is re-created on every call, not only on first creation, so each lookup goes
		// through createBundle; the null check is not synchronized, so the single instance holds
		// only for calls on one thread.
		locMsg.createBundle();
		return locMsg;
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.i18n.TJBundleMsgBase#getBundleNameJar()
	 */
	@Override
	public String getBundleNameJar() {
		return "pl.com.galnolix.retail.paymentformui.messages";
	}
}
