/*
 * Runs tasks against a shared printer: each task supplies UdrStruct data and receives messages
 * with a finished flag, and executeCommand returns the reply.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.udr.UdrStruct;

public interface IShareableFiscalPrinter {

	public interface IShareableTask {
		public UdrStruct getData();	
		public void notifyMessage(String message, boolean finished);
	}

	public void close();	
	
	public UdrStruct executeCommand(IShareableTask shareDeviceTask) throws EFiscalPrinterConfigException;

}
