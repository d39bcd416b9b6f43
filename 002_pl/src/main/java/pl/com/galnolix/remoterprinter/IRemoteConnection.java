/*
 * Declares one factory operation that takes a printer name and returns the IFPRemoteConnection a
 * fiscal printer uses, or fails with a configuration exception.
 */
package pl.com.galnolix.remoterprinter;

import pl.com.galnolix.fiscalprinter.EFiscalPrinterConfigException;
import pl.com.galnolix.fiscalprinter.IFPRemoteConnection;

public interface IRemoteConnection {

	/**
	 * Tworzy zdalne połączenie drukarki o podanej nazwie
	 * @param printerName nazwa drukarki do połączenia
	 */
	public IFPRemoteConnection createFPRemoteConection(String printerName)
			throws EFiscalPrinterConfigException;

}
