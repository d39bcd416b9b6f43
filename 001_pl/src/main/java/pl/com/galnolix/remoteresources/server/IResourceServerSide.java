/*
 * A named, typed, lockable resource on the server. A client locks it to get a token, submits tasks
 * carrying that token, then releases it. initialize, close and test are separate hooks.
 */
package pl.com.galnolix.remoteresources.server;

public interface IResourceServerSide 
{
	public String getResourceType(); // typ zasobu
	public String getResourceName(); // nazwa danego zasobu
	
	public IResourceToken lockResource() throws ETokenException;
	public void releaseResource(IResourceToken token) throws ETokenException;

	public boolean isResourceLocked();
	public void executeRemoteTask(IRemoteTask task) throws ETokenException;
	public IResourceServerSide duplicate();

	public void initialize(String clientDesc) throws Exception;
	public void close();

	public void test() throws Exception;
}
