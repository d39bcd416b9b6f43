/*
 * Adapts a client-side IRemoteResource to the IFPRemoteConnection contract that a fiscal printer
 * expects. Each call is forwarded to the wrapped resource. EClientException from lock and
 * sendAndReceive is rewrapped as ERemoteConnectionException. Messages pushed by the resource go
 * through an inner listener to the IFPMessageListener that was set last. The printer's reply goes
 * back through the resource's answer callback.
 */
package pl.com.galnolix.remoterprinter;

import pl.com.galnolix.fiscalprinter.ERemoteConnectionException;
import pl.com.galnolix.fiscalprinter.IFPMessageListener;
import pl.com.galnolix.fiscalprinter.IFPRemoteConnection;
import pl.com.galnolix.remoteresources.client.EClientException;
import pl.com.galnolix.remoteresources.client.IRemoteResource;
import pl.com.galnolix.remoteresources.transmtypes.IMessageListener;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Implementacja interfejsu IFPRemoteConnection służącego drukarce fiskalnej do
 * komunikacji ze zdalną drukarką
 */
class TFPRemoteConnection implements IFPRemoteConnection {
	/**
	 * The wrapped resource is set only by the constructor, and every method dereferences it, so it
	 * must not be null.
	 */
	private IRemoteResource locRes = null;
	private IFPMessageListener locListener = null;

	public TFPRemoteConnection(IRemoteResource remoterres) {
		locRes = remoterres;
	}

	@Override
	public void close() {
		locRes.close();
	}


	@Override
	public void lock() throws ERemoteConnectionException {
		try {
			locRes.lock();
		} catch (EClientException e) {
			throw new ERemoteConnectionException(
					"[FPRemoteConnection:lock]Błąd blokady zasobu", e);
		}
	}

	@Override
	public void release() {
		// A failed release is not reported to the caller.
		try {
			locRes.release();
		} catch (EClientException e) {
		}
	}

	@Override
	public UdrStruct sendAndReceive(UdrStruct task)
			throws ERemoteConnectionException {
		try {
			return locRes.sendStructAndReceiveStruct(task);
		} catch (EClientException e) {
			throw new ERemoteConnectionException(
					"[FPRemoteConnection:sendAndReceive]Błąd przy wykonywaniu rozkazu", e);
		}
	}

	@Override
	public void setMessageListener(final IFPMessageListener listener) {
		// The inner listener reads this field each time a message arrives, so setting null stops
		// delivery.
		locListener = listener;

		locRes.setMessageListener(new IMessageListener() {
			
			/* (non-Javadoc)
			 * @see pl.com.galnolix.remoteresources.transmtypes.IMessageListener#notifyMessage(java.lang.String, pl.com.galnolix.remoteresources.transmtypes.IMessageListener.IMessageListenerAnswer)
			 */
			@Override
			public void notifyMessage(String message, final IMessageListener.IMessageListenerAnswer answer) {
				// Each message gets a new answer adapter bound to that message's answer object, so
				// a reply goes back to the request that asked for it.
				if (locListener != null) locListener.notifyMessage(message, new IFPMessageListener.IFPMessageListenerAnswer() {
					
					@Override
					public void notifyMessageAnswer(String answerText) {
						answer.notifyMessageAnswer(answerText);
					}
				});
				
			}
		});
	}

}
