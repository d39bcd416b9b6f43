/*
 * Declares the client service contract: connecting and closing, reading connection status and
 * server version, sending an echo structure with optional progress reporting, exposing the remote
 * resource, and registering a connection-state listener.
 */
package pl.com.galnolix.remoteresources.client;

import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.remoteresources.transmtypes.IConnectionStateListener;
import pl.com.galnolix.udr.UdrStruct;

public interface IBaseClientService {

	public abstract void closeConnection();

	public abstract void connect();

	public abstract UdrStruct sendAndReceiveEcho(UdrStruct toSend, BlockingProgressListener listener) throws EClientException;
	
	public abstract boolean getConnectionStatus();

	public abstract IRemoteResource getResource();

	public abstract void setStatusListener(IConnectionStateListener listener);

	public abstract IAppVersion getServerVersion();

}
