package pl.com.galnolix.pcpos7dataexchange.base;

import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Callback for a format to push imports and request exports. Most calls throw
 * EDataExchangeException, and imports may also throw EngineStopException.
 */
public interface IPosDataExchangeListener {

	/**
	 * Powiadamia o zmianach dla danych z POS'a Na przyklad o zmianie listy
	 * towarów, programów lojalnościowych, klientów itp
	 * 
	 * @param importData
	 * @throws EDataExchangeException
	 * @throws EngineStopException
	 */
	void notifyDataImport(IPosImportData importData) throws EDataExchangeException, EngineStopException;

	/**
	 * Zwrocenie danych zapisanych
	 * 
	 * @param exportData
	 * @param shopId
	 *            sklep dla którego wykonano zapis
	 * @throws EDataExchangeException
	 */

	void requestDataExport(IPosExportData exportData, Integer shopId) throws EDataExchangeException;

	/**
	 * Zwrocenie danych zapisanych
	 * 
	 * @param exportData
	 * @throws EDataExchangeException
	 */

	void requestDataExport(IMiniMarketExportData exportData) throws EDataExchangeException;

	/**
	 * Export variant called at the end of the minimarket processing.
	 */
	void requestDataExportOnFinish(IMiniMarketExportData exportData) throws EDataExchangeException;

	/**
	 * Import dokumentu minimarketu
	 * 
	 * @param importData
	 * @throws EDataExchangeException
	 * @throws EngineStopException
	 */

	int notifyImportMMDocument(IMinimarketImportData importData) throws EDataExchangeException, EngineStopException;

	/**
	 * Import dokumentu zamówienia odbiorcy
	 * 
	 * @param importData
	 * @throws EDataExchangeException
	 * @throws EngineStopException
	 */

	int notifyImportZamowienieOdbiorcyDokument(IMinimarketImportData importData) throws EDataExchangeException, EngineStopException;

	/**
	 * Odpytuje czy zalogowany jest operator.
	 * 
	 * @return
	 * @throws EDataExchangeException
	 */
	boolean isOperatorLogin() throws EDataExchangeException;

	/**
	 * Żądanie eksportu danych fifo.
	 * 
	 * @param exportData
	 */
	void requestDataExport(IFifoExportData exportData) throws EDataExchangeException;

	/**
	 * Odczyt czasu ostatniego wpisu w tabeli posratelog.
	 * 
	 * @return
	 * @throws EDataExchangeException
	 */
	IDateTime readRateLogLastEntryDate() throws EDataExchangeException;

	/**
	 * Passes data received from the SC server. Declares no checked exception, unlike the other
	 * import calls.
	 */
	void notifySCServerDataImport(UdrStruct udrStruct);

	/**
	 * Requests initialisation of the database from the given export data.
	 */
	void requestInitDb(IPosExportData data) throws EDataExchangeException;

}
