/*
 * Remote connection that exchanges UdrStruct messages, with lock and release calls, and reports
 * failures as ERemoteConnectionException.
 */
package pl.com.galnolix.clps.data;

import pl.com.galnolix.udr.UdrStruct;

public interface ICLPSRemoteConnection {
	public void close();
	public boolean isConnected();

	public void lock() throws ERemoteConnectionException;
	public void release();
	
	public UdrStruct sendAndReceive(UdrStruct sendData) throws ERemoteConnectionException;
}
