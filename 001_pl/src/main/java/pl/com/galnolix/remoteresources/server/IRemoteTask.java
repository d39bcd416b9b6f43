/*
 * A unit of work passed to a resource. It carries either a UdrStruct or a UdrClosableIterator
 * payload plus the lock token, and getRemoteTaskType says which getter holds the payload. The
 * resource reports results back through the notify methods.
 */
package pl.com.galnolix.remoteresources.server;

import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;

public interface IRemoteTask 
{
	/**
	 * Identyfikuje typy dostępnych zdalnych zadań.
	 */
	static public enum RemoteTaskType { UdrStruct, UdrClosableIterator }
	
	public UdrStruct getUdrStructTask();
	public UdrClosableIterator getUdrClosableIteratorTask();
	
	public void notifyUdrStructTask(UdrStruct udrStruct) throws ERemoteTaskException;
	public void notifyUdrClosableIteratorTask(UdrClosableIterator udrClosableIterator) throws ERemoteTaskException;
	
	public IResourceToken getToken();
	public RemoteTaskType getRemoteTaskType();
	public void notifyMessage(String value, boolean isSenderWaiting) throws ERemoteTaskException;
}
