package pl.com.galnolix.unsent;

import pl.com.galnolix.utilities.xml.TXMLElement;

/**
 * Interfejs pakietu danych do zapisu w buforze offline
 */
public interface IUnsentTransaction {

	/**
	 * Zwraca identyfikator pakietu
	 * @return identyfikator pakietu
	 */
	public String getTransactionId();

	/**
	 * Serializuje pakiet i zwraca go w postaci dokumentu XML
	 * @return serializowany obiekt XML
	 */
	public TXMLElement toXml();

	/**
	 * Wywoływana kiedy wysłanie pakietu się nie powiodło - zwiększa licznik
	 * błędów wysyłki pakietu
	 */
	public void incTxErrorCounter();

	/**
	 * Zwraca licznik błędów wysyłki pakietu
	 * @return liczba nieudanych prób wysyłki
	 */
	public int getTxErrorCounter();
}
