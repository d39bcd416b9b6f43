/*
 * A runnable connection handler that can be closed from outside, checked for closure and given a
 * state listener.
 */
package pl.com.galnolix.remoteresources.server;

import pl.com.galnolix.remoteresources.transmtypes.IConnectionStateListener;

public interface IRunRemoteConnection extends Runnable
{
	public void closeConnection();
	public void setStateListener(IConnectionStateListener stateListener);
	public boolean isClosed();
}
