/*
 * Holds one remote task: the payload to send, the lock token, and the response or message set
 * later by the resource side. The two static factories create it and fix the task type to match
 * the payload. Response, message and flags go through synchronized accessors, so the thread
 * writing a value and the thread polling it see each other's writes. notifyMessage with a waiting
 * sender blocks by polling the answered flag until another thread sets it through
 * setIsMessageAnswered.
 */
package pl.com.galnolix.remoteresources.server;

import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;

class TRemoteTask implements IRemoteTask
{
	private String locMsg = null;
	private boolean locNeedAnswer = false;
	private RemoteTaskType locTaskType = null;
	
	private IResourceToken locToken = null;
	
	private UdrStruct locUdrStructDataToSend = null;
	private UdrStruct locUdrStructResponse = null;
	
	private UdrClosableIterator locUdrIteratorDataToSend = null;
	private UdrClosableIterator locUdrIteratorResponse = null;
	
	private boolean locMsgAnswer = false;

	/**
	 * Only the UdrStruct payload is set, so getUdrClosableIteratorTask returns null for this task.
	 */
	static public TRemoteTask createUdrStructRemoteTask(UdrStruct dataToSend, IResourceToken token)
	{
		return new TRemoteTask(dataToSend, token, RemoteTaskType.UdrStruct);
	}
	
	static public TRemoteTask createUdrClosableIteratorRemoteTask(UdrClosableIterator dataToSend, IResourceToken token)
	{
		return new TRemoteTask(dataToSend, token, RemoteTaskType.UdrClosableIterator);
	}
	
	private TRemoteTask(UdrStruct dataToSend, IResourceToken token, RemoteTaskType taskType)
	{
		locUdrStructDataToSend = dataToSend;
		locToken = token;
		locTaskType = taskType;
	}

	private TRemoteTask(UdrClosableIterator dataToSend, IResourceToken token, RemoteTaskType taskType)
	{
		locUdrIteratorDataToSend = dataToSend;
		locToken = token;
		locTaskType = taskType;
	}
	
	@Override
	public UdrStruct getUdrStructTask() { return locUdrStructDataToSend; }

	@Override
	public IResourceToken getToken() { return locToken; }

	@Override
	public void notifyUdrStructTask(UdrStruct dataToSend) throws ERemoteTaskException 
	{
		// A null response leaves isUdrStructReady false.
		setUdrStructResponse(dataToSend);
	}

	/**
	 * Przekazuje komunikat; gdy nadawca czeka na odpowiedź, blokuje do czasu jej udzielenia.
	 */
	@Override
	public void notifyMessage(String value, boolean isSenderWaiting) throws ERemoteTaskException 
	{
		// The message and the need-answer flag are set before the wait starts, so the answering
		// side can already see isNeedAswer true while the sender polls.
		setMessage(value);
		setNeedAswer(isSenderWaiting);
		if (isSenderWaiting)
		{
			// Polls every 100 ms with no timeout; if no answer arrives, the sender blocks forever.
			// An interrupt is printed, the interrupt status is restored and the wait ends.
			while(true)
			{
				if (isMessegeAnswered())
				{
					// Resets the flag so the next waiting message does not see this answer and
					// return at once.
					setIsMessageAnswered(false);
					break;
				}
		
				try { Thread.sleep(100); } 
				catch (InterruptedException e) { e.printStackTrace(); Thread.currentThread().interrupt(); break; }
			}
			// Cleared whether the wait ended with an answer or an interrupt. The message text
			// stays set until clearMessage is called.
			setNeedAswer(false);
		}
	}

	synchronized private void setUdrStructResponse(UdrStruct dataToSend) 	{ locUdrStructResponse = dataToSend; }
	synchronized UdrStruct getUdrStructResponse() 					{ return locUdrStructResponse; }
	synchronized boolean isUdrStructReady() { if (locUdrStructResponse != null) return true; else return false; }

	/**
	 * True from notifyMessage until clearMessage; notifyMessage itself never clears the message.
	 */
	synchronized boolean isMessage() { if (locMsg != null) return true; else return false; }
	synchronized private void setMessage(String msg) { locMsg = msg; }
	synchronized void setIsMessageAnswered(boolean answered) { locMsgAnswer = answered; }
	synchronized boolean isMessegeAnswered() { return locMsgAnswer; }
	synchronized void clearMessage() { locMsg = null; }
	synchronized String getMessage() { return locMsg; }
	
	synchronized void setNeedAswer(boolean needAnswer) { locNeedAnswer = needAnswer; }
	synchronized boolean isNeedAswer() { return locNeedAnswer; }
	
	@Override
	public RemoteTaskType getRemoteTaskType() 
	{ 
		return locTaskType; 
	}

	@Override
	public UdrClosableIterator getUdrClosableIteratorTask() 
	{
		return locUdrIteratorDataToSend; 
	}

	@Override
	public void notifyUdrClosableIteratorTask(UdrClosableIterator udrStruct) throws ERemoteTaskException 
	{ 
		setUdrClosableIteratorResponse(udrStruct); 
	}

	synchronized private void setUdrClosableIteratorResponse(UdrClosableIterator dataToSend) { locUdrIteratorResponse = dataToSend; }
	synchronized UdrClosableIterator getUdrClosableIteratorResponse() { return locUdrIteratorResponse; }
	synchronized boolean isUdrClosableIteratorReady() { if (locUdrIteratorResponse != null) return true; else return false; }
	
}
