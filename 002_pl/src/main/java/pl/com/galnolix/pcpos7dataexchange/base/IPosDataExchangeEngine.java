package pl.com.galnolix.pcpos7dataexchange.base;

import java.util.HashSet;

import pl.com.galnolix.retail.product.IProduct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Engine that runs the exchange. start must precede the other work and stop ends it.
 */
public interface IPosDataExchangeEngine {

	/**
	 * Informacja o zmianie ceny produktu w karcie produktu
	 */
	public interface IInfoZmianaWKarcieProduktu {

		/**
		 * Tells which of the four prices of the product changed.
		 */
		IInfoZmianyCenyTowaru getZmianaCeny();

		IProduct getProduct();

		/**
		 * Selection is mutable so that the user can choose which changes to print.
		 */
		boolean isSelectedToPrint();

		void setSelectedToPrint(boolean selectedToPrint);

	}

	/**
	 * Struktura obsługi listy zmian cen towarów.
	 * 
	 * 
	 */
	public interface IListaZmienionychTowarow {

		/**
		 * Returns the collected price changes.
		 */
		IInfoZmianyCenyTowaru[] getListaZmian();

		/**
		 * Closes the list. The given external ids mark entries to delete.
		 */
		void close(HashSet<String> externalIdsToDelete);
	}

	/**
	 * Informacja o zmianie cen towaru
	 * 
	 * 
	 */
	interface IInfoZmianyCenyTowaru {

		/**
		 * External identifier of the product whose prices changed.
		 */
		String getExternalId();

		/**
		 * Each flag refers to one of the four price levels.
		 */
		boolean isZmianaCeny1();

		boolean isZmianaCeny2();

		boolean isZmianaCeny3();

		boolean isZmianaCeny4();

	}

	/**
	 * Rozpoczyna działanie centrali.
	 * 
	 * @throws EDataExchangeException
	 */
	void start(IPosDataExchangeStatusListenerEx progressListener, boolean deleteQueue) throws EDataExchangeException;

	/**
	 * Kończy działanie centrali.
	 */
	void stop();

	/**
	 * Ustawia obiekt do dostawa komunikatów
	 * 
	 * @param progressListener
	 */
	void setProgressListener(IPosDataExchangeProgresListener progressListener);

	/**
	 * Dodaje listenera stanu rozpracy.
	 * 
	 * @param statusListener
	 */
	void addStatusListener(IPosDataExchangeStatusListener statusListener);

	/**
	 * Usuwa listenera stanu rozpracy
	 * 
	 * @param statusListener
	 */
	void removeStatusListener(IPosDataExchangeStatusListener statusListener);

	/**
	 * Odczyt niewysłanych dokumentów do repozytorium centralnego. Dokumentami są
	 * paragony, korekty paragonów, dokumenty zmian kasowych.
	 * 
	 * @param receipId
	 * @return
	 * @throws EDataExchangeException
	 */
	UdrClosableIterator readUnsentDocuments(UdrIdentifier receipId) throws EDataExchangeException;

	/**
	 * Zwraca listę towarów, których ceny zostały zmienione
	 * 
	 * @return
	 */
	IListaZmienionychTowarow getListeZmianCen();
}
