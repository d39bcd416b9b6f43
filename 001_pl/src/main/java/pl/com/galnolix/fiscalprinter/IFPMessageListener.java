/*
 * Receives status text plus an answer callback through which the listener replies.
 */
package pl.com.galnolix.fiscalprinter;

public interface IFPMessageListener {

	public void notifyMessage(String status, IFPMessageListenerAnswer answer);
	
	interface IFPMessageListenerAnswer {
		public void notifyMessageAnswer(String answer);
	}
	
}
