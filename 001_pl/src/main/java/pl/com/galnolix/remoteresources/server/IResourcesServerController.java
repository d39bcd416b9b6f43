package pl.com.galnolix.remoteresources.server;

import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Kontroler serwera zasobów.
 * - przechowuje akcje wykonywane przy zamykaniu serwera,
 * - dodaje, wyszukuje i usuwa zasoby serwera.
 */
public interface IResourcesServerController 
{
	public void close();
	
	public IEventJournal getLog();
	
	static public interface IActionOnClosing 
	{
		/**
		 * Run once by serverEnds before the server thread is joined.
		 */
		void close();
	}
		
	public void addActionOnClosing(IActionOnClosing action);
	
	/**
	 * Matching ignores case for both name and type.
	 */
	public IResourceServerSide findResource(String resourceName, String resourceType) throws EResourceServerSideException;
	public void addResourceServerSide(IResourceServerSide resource);
	/**
	 * Removing a resource that is not present does nothing.
	 */
	public void removeResourceServerSide(IResourceServerSide resource) throws EResourceServerSideException;
	
	public void testResources() throws Exception;
}
