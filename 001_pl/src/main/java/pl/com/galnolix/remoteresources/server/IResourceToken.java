/*
 * Proof of a lock, returned by lockResource and given back to release it.
 */
package pl.com.galnolix.remoteresources.server;

interface IResourceToken 
{
	public void releaseToken() throws ETokenException;
}
