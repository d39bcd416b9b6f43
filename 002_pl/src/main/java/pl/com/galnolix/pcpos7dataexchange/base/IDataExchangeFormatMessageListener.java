/*
 * Extends MessageListener with notifications that take message text, plus an error report carrying
 * a level, a message and a Throwable.
 */
package pl.com.galnolix.pcpos7dataexchange.base;

import pl.com.galnolix.progress.MessageListener;

public interface IDataExchangeFormatMessageListener extends MessageListener {
	
	void notifyWorking(String message);
	
	void notifyStopped(String message);
	
	void notifyImportWorning(String message);
	
	void addErrorMessage(MessageListener.ProgressMessageLevel level, String msg, Throwable ex);
}
