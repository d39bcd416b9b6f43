/*
 * Declares the operations on a connected remote resource: sending a structure and getting back a
 * structure or data, sending an iterator's contents, locking and releasing, checking for a send or
 * receive timeout, closing, and setting or clearing connection and message listeners.
 */
package pl.com.galnolix.remoteresources.client;

import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.remoteresources.transmtypes.IConnectionStateListener;
import pl.com.galnolix.remoteresources.transmtypes.IMessageListener;
import pl.com.galnolix.remoteresources.transmtypes.IReceiveData;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;

public interface IRemoteResource {

	public UdrStruct sendStructAndReceiveStruct(UdrStruct something)
			throws EClientException;

	public IReceiveData sendStructAndReceiveData(UdrStruct something)
			throws EClientException;

	public UdrStruct sendIteratorAndReceiveUdrStruct(UdrClosableIterator iterator)
			throws EClientException;

	/**
	 * TBaseClientService.closeConnection calls release before close, logs an EClientException from
	 * release, and still closes.
	 */
	public void lock() throws EClientException;

	public void release() throws EClientException;

	public boolean isSendReceiveTimeout();

	public void close();

	public void setConnectionListener(IConnectionStateListener listener);

	public void clearConnectionListener();

	public void setMessageListener(IMessageListener listener);

	public void clearMessageListener();

	public IAppVersion getServerAppVersion();
	
}
