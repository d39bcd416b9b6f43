/*
 * Holds one remote resource to the petrol station server and opens it only when it is needed.
 * connect and getRemoteConnection open it while a session is active, closeConnection and reconnect
 * drop it, and stopSession ends the session so later opens fail. Every open, failed open and close
 * passes through setConnectionStatus, which tells the listener only about changes of state.
 */
package pl.com.galnolix.petrol.client;

import java.util.logging.Level;

import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.appversioncontrol.TAppVersionFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.petrol.common.EPetrolUdrServer;
import pl.com.galnolix.petrol.common.TPetrolCommonWorker;
import pl.com.galnolix.remoteresources.client.EClientException;
import pl.com.galnolix.remoteresources.client.IRemoteResource;
import pl.com.galnolix.remoteresources.client.TRemoteClientFactory;
import pl.com.galnolix.remoteresources.transmtypes.IConnectionStateListener;
import pl.com.galnolix.udrchannel.UdrChannelFactory;

class TConnection {
	
	/**
	 * Null while no connection is open; getRemoteConnection fills it on demand and closeConnection
	 * clears it.
	 */
	private volatile IRemoteResource ds				= null;
	private IEventJournal logger					= null;
	private volatile boolean connectionStatus		= false;
	private String host								= ""; //$NON-NLS-1$
	private int port;
	/**
	 * While false, getRemoteConnection creates nothing and throws EPetrolUdrServer.
	 */
	private volatile boolean isSessionStart;
	
	private IConnectionStateListener connectionListener = null;
	
	private TPetrolClientService.TRefreshDispensersStatus status = null;
	
	TConnection(String host, int port, IEventJournal logger){
		this.host = host;
		this.port = port;
		this.logger = logger;
	}
		
	/**
	 * Sends the current state to the new listener at once, so it starts in sync; later changes
	 * come only from setConnectionStatus.
	 */
	void setConnectionStateListener(IConnectionStateListener conListener) {
		
		this.connectionListener = conListener;
		if (connectionListener != null) 
			if (getConnectionStatus())
				connectionListener.connectionRestored();
			else
				connectionListener.connectionLost();
	}
	
	void setRefreshDispensersStatus(TPetrolClientService.TRefreshDispensersStatus status) {
		this.status = status;
	}
	
	boolean getConnectionStatus() {
		return connectionStatus;
	}
	
	boolean getSessionStart() {
		return isSessionStart;		
	}
	
	/**
	 * The flag is cleared first, so later getRemoteConnection and reconnect calls fail instead of
	 * reopening.
	 */
	void stopSession() {
		isSessionStart = false;
		closeConnection();
	}
	
	/**
	 * With no open resource, a null-object version is returned instead of null.
	 */
	IAppVersion getServerAppVersion() {
		return ds != null ? ds.getServerAppVersion()
				: TAppVersionFactory.createNullAppVersion();
	}
	
	/**
	 * If release fails, the failure is logged, close still runs in finally, and status and field
	 * are reset afterwards.
	 */
	void closeConnection() {
		try {
			if (ds != null) {
				ds.release();
			}
		}catch (EClientException  e) {
			logError("Błąd podczas zamykania połączenia", e);
		}finally {
			if (ds != null) {
				ds.close();
			}
		}		
		setConnectionStatus(false);
		ds = null;
	}
	
	/**
	 * A failure is not rethrown; callers see it through getConnectionStatus or the listener.
	 */
	void connect() {
		isSessionStart = true;
		try {
			getRemoteConnection();
		}catch (EPetrolUdrServer e) {
			// brak połączenia odnotowany w statusie połączenia
		}
	}
	
	IRemoteResource getRemoteConnection() throws EPetrolUdrServer {
		if (!isSessionStart)
			throw new EPetrolUdrServer("Zatrzymanie sesji połączenia z serwerem stacji paliw....");
		
		// An existing resource is reused. If creation fails, the connection is marked lost before
		// EPetrolUdrServer is thrown.
		if (ds == null)
			try {
				ds = createRemoteResource();
				setConnectionStatus(true);
			} catch (EClientException  e) {
				setConnectionStatus(false);
				throw new EPetrolUdrServer("Nie można połączyć się z serwerem");
			}
		
		return ds;
	}
	
	/**
	 * isSessionStart is left as it is, so after stopSession this only closes and leaves the
	 * connection down.
	 */
	void reconnect() {
		closeConnection();
		try {
			getRemoteConnection();
		}catch (EPetrolUdrServer e) {
			// brak połączenia odnotowany w statusie połączenia
		}
	}
	
	/**
	 * Synchronized so that the comparison and the update happen together. Example: going from
	 * false to true calls connectionRestored and then setSendAll on the refresh status; going from
	 * true to true notifies no one.
	 */
	private synchronized void setConnectionStatus(boolean status) {
		
		if (connectionListener != null)
			if (status != connectionStatus) 
				if (status) {
					connectionListener.connectionRestored();
					if (this.status != null)
						this.status.setSendAll();
				}
				else
					connectionListener.connectionLost();
							
		connectionStatus = status;
	}
	
	IRemoteResource createRemoteResource() throws EClientException  {
		return  TRemoteClientFactory.createRemoteResource(
								host, 
								port, 							
								TPetrolCommonWorker.getPetrolServerType(), 
								TPetrolCommonWorker.getPetrolServerName(), 
								UdrChannelFactory.createIdConverter(),
								null, 
								logger, 
								50000,
								false,
								false, "", false);
	}
	
	private void logError(String msg, Throwable t){
		if (logger != null)
			logger.logEvent(Level.SEVERE, msg, t);
	}
}
