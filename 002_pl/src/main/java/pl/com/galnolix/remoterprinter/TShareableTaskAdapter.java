/*
 * Lets a shareable fiscal printer consume a remote task. The task's UdrStruct becomes the
 * printer's input data, and the printer's messages are forwarded to the remote client.
 */
package pl.com.galnolix.remoterprinter;

import pl.com.galnolix.fiscalprinter.IShareableFiscalPrinter;
import pl.com.galnolix.remoteresources.server.ERemoteTaskException;
import pl.com.galnolix.remoteresources.server.IRemoteTask;
import pl.com.galnolix.udr.UdrStruct;

class TShareableTaskAdapter implements IShareableFiscalPrinter.IShareableTask {

	private IRemoteTask locRemoteTask = null;
	
	TShareableTaskAdapter(IRemoteTask remTsk) {
		locRemoteTask = remTsk;
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.fiscalprinter.IShareableFiscalPrinter.IShareableTask#getData()
	 */
	@Override
	public UdrStruct getData() {
		return locRemoteTask.getUdrStructTask();
	}

	/* (non-Javadoc)
	 * @see pl.com.galnolix.fiscalprinter.IShareableFiscalPrinter.IShareableTask#notifyMessage(java.lang.String, boolean)
	 */
	@Override
	public void notifyMessage(String message, boolean haveAnswer) {
		try {
			// A forwarding failure is printed and swallowed, so this call always returns normally
			// to the printer.
			locRemoteTask.notifyMessage(message, haveAnswer);
		} catch (ERemoteTaskException e) {
			e.printStackTrace();
		}
	}

}
