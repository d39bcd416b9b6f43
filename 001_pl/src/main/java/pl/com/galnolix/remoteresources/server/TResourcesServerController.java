/*
 * Starts the resource server on its own thread at construction, either plain or with key and trust
 * stores, and keeps the list of registered resources that lookups search. close runs every
 * registered closing action and sets the needClose flag that isServerEnds reports. It then waits
 * for the server thread and empties the resource list. Lookup, add, remove and the final clear all
 * synchronize on the controller, so they do not interleave.
 */
package pl.com.galnolix.remoteresources.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udrchannel.IUdrIdentifierConverter;

/**
 * Zajmuje się:
 * 
 * 1. tworzeniem wątku serwera,
 * 2. przechowywaniem listy zasobów serwera.
 *
 */
class TResourcesServerController implements IResourcesServerController 
{
	private boolean needClose = false;
	private Thread serverThread = null;
	private IEventJournal locEventJournal;
	private int locPort;
	ArrayList<IActionOnClosing> actionList = new ArrayList<IActionOnClosing>();
	private ArrayList<IResourceServerSide> zasobyList = new ArrayList<IResourceServerSide>();
	
	TResourcesServerController(IEventJournal eventJournal, int port, IAppVersion appVersion, IUdrIdentifierConverter converter, boolean duplicateResource, int dataDiscardTimeout) throws IOException
	{
		locEventJournal = eventJournal;
		locPort = port;
		
		// The journal and port are assigned before start, so the server thread, which receives
		// this controller, sees them.
		serverThread = new Thread(new TRunServer(this, locPort, appVersion, converter, duplicateResource, dataDiscardTimeout), "Wątek serwera zasobów");
		serverThread.start();
	}
	
	TResourcesServerController(IEventJournal eventJournal, String keyStorePath, String keyStorePass, String trustStorePath, String trustStorePass, String keyPass, int port, IAppVersion appVersion, IUdrIdentifierConverter converter, int dataDiscardTimeout) throws Exception
	{
		locEventJournal = eventJournal;
		locPort = port;

  		// The SSL variant takes no duplicateResource flag.
  		serverThread = new Thread(new TRunServer(keyStorePath, keyStorePass, 
  							trustStorePath,trustStorePass,keyPass,this,locPort, appVersion, converter, dataDiscardTimeout),"Wątek serwera zasobów");
  		serverThread.start();
	}
	/**
	 * W treści wyłączenie serwera.
	 */
	@Override
	public void close() 
	{
		// The actions run and the flag is set before the join. An interrupted join is logged, and
		// the list is still cleared.
		serverEnds();

		//oczekiwanie na zakończenie wątku serwera
		try{ serverThread.join(); }
		catch (InterruptedException e)
		{ locEventJournal.logEvent(Level.SEVERE, "[TResourcesServerController:close] Błąd podczas zamykania wątku serwera", e); }
		synchronized (this) { getResourcesServerSideList().clear(); }
	}
	
	/**
	 * Actions run in the order added, under the controller lock. The list is then emptied, so a
	 * second call does not run them again.
	 */
	synchronized void serverEnds() { for (int i = 0; i < actionList.size(); i++) actionList.get(i).close(); actionList.clear(); needClose = true; }
	synchronized boolean isServerEnds() { return needClose; }
	@Override
	public IEventJournal getLog() { return locEventJournal; }
	
	@Override
	public void addActionOnClosing(IActionOnClosing action) { actionList.add(action); }
	
	@Override
	public synchronized IResourceServerSide findResource(String resourceName, String resourceType) throws EResourceServerSideException
	{
		// The lock covers the whole loop, so concurrent add or remove cannot change the list
		// between iterations.
		for (int i = 0; i<getResourcesServerSideList().size();i++)
		{
			IResourceServerSide res = getResourcesServerSideList().get(i);
			// Name and type are compared ignoring case, and the first match in insertion order
			// wins; for example, "Printer","DEV" finds a resource registered as "printer","dev".
			if (res.getResourceName().equalsIgnoreCase(resourceName) && res.getResourceType().equalsIgnoreCase(resourceType))
			{
				return res.duplicate();
			}
		}
		
		throw new EResourceServerSideException(EResourceServerSideException.ResourceServerSideExceptionType.RESOURCE_NOT_FIND, resourceName, resourceType);
	}
	
	synchronized private ArrayList<IResourceServerSide> getResourcesServerSideList() { return zasobyList; }
	
	@Override
	public synchronized void addResourceServerSide(IResourceServerSide resourceServerSide) 
	{
		getResourcesServerSideList().add(resourceServerSide);
	}
	
	@Override
	public synchronized void removeResourceServerSide(IResourceServerSide resourceServerSide) throws EResourceServerSideException 
	{
		// A resource not in the list is ignored without an exception.
		getResourcesServerSideList().remove(resourceServerSide);
	}

	@Override
	public void testResources() throws Exception 
	{
		for (IResourceServerSide resource : zasobyList) resource.test();
	}

}
