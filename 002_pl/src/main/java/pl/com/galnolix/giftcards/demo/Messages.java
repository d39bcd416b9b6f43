package pl.com.galnolix.giftcards.demo;

import pl.com.galnolix.i18n.TJBundleMsgBase;

/**
 * Biblioteka funkcji do obsługi internacjonalizacji modułu.
 * 
 */
public class Messages extends TJBundleMsgBase {

	private static Messages locMsg = null;

	/**
	 * Konstruktor prywatny.
	 */
	private Messages() {
	}
	
	/**
	 * Zwraca instancje klasy Messages.
	 * 
	 * @return instancja klasy Messages
	 */
	public static Messages getInstance() {
		// The instance is created lazily and not synchronized; createBundle runs on every call,
		// not only the first.
		if (locMsg == null)
			locMsg = new Messages();
		locMsg.createBundle();
		return locMsg;
	}
	
	/**
	 * zwraca nazwe Bundla
	 * 
	 * @return nazwa
	 */
	@Override
	public String getBundleNameJar() {
		return "pl.com.galnolix.giftcards.demo.messages";
	}

}
