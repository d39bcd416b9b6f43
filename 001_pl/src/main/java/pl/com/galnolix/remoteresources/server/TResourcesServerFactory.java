/*
 * Public entry point for building a resource server controller. Each method creates a
 * TResourcesServerController, whose constructor starts the server thread at once, so the returned
 * controller's thread is already started. Two methods build a plain server, one without and one
 * with an identifier converter. The third builds an SSL server from key and trust store settings,
 * and it takes no duplicateResource flag.
 */
package pl.com.galnolix.remoteresources.server;

import java.io.IOException;

import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udrchannel.IUdrIdentifierConverter;

public class TResourcesServerFactory 
{
	static public IResourcesServerController createResourcesServerController(IEventJournal eventJournal, int port, IAppVersion applicationVer, boolean duplicateResource, int dataDiscardTimeout) throws IOException
	{
		// Same as the next method, but with a null converter.
		return new TResourcesServerController(eventJournal, port, applicationVer, null, duplicateResource, dataDiscardTimeout);
	}

	static public IResourcesServerController createResourcesServerController(IEventJournal eventJournal, int port, IAppVersion applicationVer, IUdrIdentifierConverter converter, boolean duplicateResource, int dataDiscardTimeout) throws IOException
	{
		return new TResourcesServerController(eventJournal, port, applicationVer, converter, duplicateResource, dataDiscardTimeout);
	}
	
	static public IResourcesServerController createResourcesSSLServerController
						(IEventJournal eventJournal, int port, IAppVersion applicationVer, String keyStorePath, String keyStorePass, 
								String trustStorePath, String trustStorePass, String keyPass, IUdrIdentifierConverter converter, int dataDiscardTimeout) throws Exception
	{
		return new TResourcesServerController(eventJournal, keyStorePath, keyStorePass, trustStorePath, trustStorePass, keyPass, port, applicationVer, converter, dataDiscardTimeout);
	}
}
