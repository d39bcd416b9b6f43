/*
 * Receives status changes with a message, import start and stop, and notice of changed prices.
 */
package pl.com.galnolix.pcpos7dataexchange.base;

public interface IPosDataExchangeStatusListener {

	public static enum DataExchangeStatus {
		WORKING,
		STOPPED,
		IMPORT_WORNING;
	};
	
	void notifyStatusChange(DataExchangeStatus status, String message);
	
	void notifyImportStart();
	
	void notifyImportStop();
	
	void notifyChangedPrices();
}
