/*
 * Base implementation of a server-side resource: a name and type set by init, one lock token
 * handed out by lockResource, a first-in first-out queue of remote tasks, and a client description
 * stored by initialize. A client locks the resource, and compareResourceToken then checks that
 * each task carries that same token. releaseResource clears the token and then calls the subclass
 * hook onReleaseResource. Concrete subclasses supply executeRemoteTask and onReleaseResource.
 */
package pl.com.galnolix.remoteresources.server;

import java.util.ArrayList;

/**
 * Klasa realizująca podstawową obsługę zasobów po stronie serwera.
 */
public abstract class AResourceServerSide implements IResourceServerSide
{
	/**
	 * Pending tasks in insertion order; getRemoteTask takes the head and removes it.
	 */
	private ArrayList<IRemoteTask> lista = new ArrayList<IRemoteTask>();

	//nazwa i typ zasobu
	private String locName = "";
	private String locType = "";
	//token symuluje stan zablokowania zasobu
	private IResourceToken locTocken = null;
	
	//		Informacja o kliencie
	private String locClientDesc = "";
	protected String getClientDesc() { return locClientDesc; }
	
	protected void init(String name, String type)
	{
		locName = name;
		locType = type;
	}
	
	@Override
	public String getResourceName() 
	{ 
		return new String(locName); 
	}

	@Override
	public String getResourceType() 
	{
		return new String(locType);
	}

	@Override
	public boolean isResourceLocked()
	{
		if (locTocken != null) return true;
		else return false;
	}
	
	@Override
	public synchronized IResourceToken lockResource() throws ETokenException
	{
		if (locTocken != null)
		{
			throw new ETokenException(ETokenException.ETokenExceptionType.RESOURCE_LOCKED);
		}
		else
		{
			// The token is compared by identity. releaseToken clears the lock only when called on
			// the very object currently stored, so a stale token from an earlier lock throws
			// WRONG_TOKEN.
			locTocken = new IResourceToken()
			{
				@Override
				public void releaseToken() throws ETokenException
				{
					if (locTocken == this)
					{
						locTocken = null;
					}
					else 
					{
						throw new ETokenException(ETokenException.ETokenExceptionType.WRONG_TOKEN);
					}
				}
			};
			return locTocken;
		}
	}
	
	protected void addRemoteTask(IRemoteTask task) { lista.add(task); }
	/**
	 * An empty queue throws NOTHING_TO_DO instead of returning null.
	 */
	protected IRemoteTask getRemoteTask() throws ERemoteTaskException
	{ 
		if (lista.size() == 0)
		{
			throw new ERemoteTaskException(ERemoteTaskException.RemoteTaskExceptionType.NOTHING_TO_DO);
		}
	
		return lista.remove(0); 
	}
	@Override
	public void releaseResource(IResourceToken token) throws ETokenException
	{
		// The token is released before the hook runs. If releaseToken throws, onReleaseResource is
		// skipped.
		token.releaseToken();
		onReleaseResource();
	}
	protected abstract void onReleaseResource();
	
	/**
	 * Sprawdza, czy zasób jest zablokowany i czy zadanie niesie
	 * token, którym zasób został zablokowany.
	 * @param task
	 * @throws ETokenException
	 */
	protected void compareResourceToken(IRemoteTask task) throws ETokenException
	{
		if (locTocken == null)
		{
			throw new ETokenException(ETokenException.ETokenExceptionType.NONE_TOKEN); 
		}
		else if (locTocken != task.getToken()) 
		{
			throw new ETokenException(ETokenException.ETokenExceptionType.WRONG_TOKEN); 
		}
	}
	
	@Override
	public IResourceServerSide duplicate()
	{
		// Returns the same instance, so every caller shares one lock state and one task queue.
		return this;
	}
	
	public void initialize(String clientDesc) throws Exception
	{
		locClientDesc = clientDesc;
	}
	@Override
	public void close() {}
	@Override
	public void test() throws Exception {} 
}
