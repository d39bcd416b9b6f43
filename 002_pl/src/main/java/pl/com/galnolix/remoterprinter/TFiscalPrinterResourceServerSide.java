/*
 * Exposes a local fiscal printer as a server-side remote resource. Each incoming task is checked
 * against the resource token, then run on a new thread against a shareable wrapper of the printer.
 * The resulting UdrStruct is sent back through the task itself. When the resource is released, any
 * receipt still open on the printer is cancelled.
 */
package pl.com.galnolix.remoterprinter;

import pl.com.galnolix.fiscalprinter.EFiscalPrinterConfigException;
import pl.com.galnolix.fiscalprinter.EFiscalPrinterException;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter;
import pl.com.galnolix.fiscalprinter.IShareableFiscalPrinter;
import pl.com.galnolix.fiscalprinter.TFiscalPrinterFactory;
import pl.com.galnolix.remoteresources.server.AResourceServerSide;
import pl.com.galnolix.remoteresources.server.ERemoteTaskException;
import pl.com.galnolix.remoteresources.server.ETokenException;
import pl.com.galnolix.remoteresources.server.IRemoteTask;
import pl.com.galnolix.remoteresources.server.IResourceServerSide;
import pl.com.galnolix.udr.UdrStruct;

class TFiscalPrinterResourceServerSide extends AResourceServerSide implements IResourceServerSide {

	private IShareableFiscalPrinter locPrinter = null;
	/**
	 * The raw printer is kept alongside its shareable wrapper because release handling checks and
	 * cancels the transaction on it directly.
	 */
	private IFiscalPrinter fp = null;
	
	TFiscalPrinterResourceServerSide(String resName, String resType,
			IFiscalPrinter fiscPrinter) {
		init(resName, resType);
		fp = fiscPrinter;
		locPrinter = TFiscalPrinterFactory.createShareableFiscalPrinter(fp);
	}


	@Override
	public void executeRemoteTask(final IRemoteTask remoteTask) throws ETokenException {
		try {
			// Only a missing token lets the task through. A token that is present but rejected
			// rethrows ETokenException to the caller before any thread starts.
			compareResourceToken(remoteTask);
		} catch (ETokenException e) {
			if (!e.isNoneToken()) throw e; //jeśli nie ma tokena to pozwalaj na wykonanie
		}
		
		// Execution is asynchronous. This method returns as soon as the thread starts, and the
		// result reaches the client only through notifyUdrStructTask.
		Thread th = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					UdrStruct resStr = locPrinter.executeCommand(new TShareableTaskAdapter(remoteTask)); 
					remoteTask.notifyUdrStructTask(resStr);
				} catch (EFiscalPrinterConfigException e) {
					// On either failure the task gets no result, and only a stack trace is
					// printed.
					e.printStackTrace();
				} catch (ERemoteTaskException e) {
					e.printStackTrace();
				}
			}
		});
		th.start();		
	}


	/* (non-Javadoc)
	 * @see pl.com.galnolix.remoteresources.server.AResourceServerSide#onReleaseResource()
	 */
	@Override
	protected void onReleaseResource() {
		try {
			if (fp.isInTransaction()) fp.cancelReceipt();
		} catch (EFiscalPrinterException e) {
		}
	}

}
