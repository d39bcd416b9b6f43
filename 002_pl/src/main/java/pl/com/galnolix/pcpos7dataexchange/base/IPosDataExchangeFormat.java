package pl.com.galnolix.pcpos7dataexchange.base;

import pl.com.galnolix.progress.ProgressListener;

/**
 * A pluggable exchange format. It gets a listener, is started with a controller and stopped.
 */
public interface IPosDataExchangeFormat {

	/**
	 * Przekazywanie obiektu odpowiedzialnego za obsługę wywołań funkcji
	 * eksportu/importu
	 * 
	 * @param dataExchangeListener
	 */
	void setDataExchangeListener(IPosDataExchangeListener dataExchangeListener);

	/**
	 * Sprawdza czy parametry zostały zaimportowane
	 * 
	 * @return
	 */
	boolean isParamsImported();

	/**
	 * Startuje format wymiany danym
	 * 
	 * @param statusReceiver
	 * @param posDbController
	 * @param progressListener
	 */
	void start(IDataExchangeFormatMessageListener statusReceiver, IPosDataExchangeDbController posDbController, ProgressListener progressListener);

	/**
	 * Zatrzymuje format wymiany danych
	 */
	void stop();

	/**
	 * Pobiera ustawienia zakresu eksportowanych dokumentów.
	 * 
	 * @return
	 */
	TDataExchangeExportDocumentRange getDocumentsRange();
}
