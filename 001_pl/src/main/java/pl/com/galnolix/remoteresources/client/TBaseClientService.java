/*
 * Keeps one connection to a remote service, plain or certificate-based, and tracks whether it is
 * up. connect() picks the transport and builds the resource through TRemoteClientFactory, then
 * attaches an inner listener that updates the shared status flag and passes events on to the
 * caller's listener. sendAndReceiveEcho wraps the caller's struct in an echo command and runs it
 * through RunSendAndReceiveEcho, either inline or on a daemon thread that the progress listener
 * waits for. Call connect() before getResource, getServerVersion or sendAndReceiveEcho, and
 * closeConnection() to drop the resource.
 */
package pl.com.galnolix.remoteresources.client;

import java.util.logging.Level;

import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.appversioncontrol.TAppVersionFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.progress.EBlockingOperationAborted;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.remoteresources.transmtypes.IConnectionStateListener;
import pl.com.galnolix.retail.storechainworker.EStoreServerConfigException;
import pl.com.galnolix.retail.storechainworker.EStoreServerDsException;
import pl.com.galnolix.retail.storechainworker.TStoreChainCommWorker;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udrchannel.UdrChannelFactory;

/**
 * Klasa bazowa uruchamiania usługi zdalnej realizowanej przez klienta
 * 
 */
public class TBaseClientService implements IBaseClientService {

	protected String locServerResourceName = "";
	
	protected IAppVersion locAppVersion = null;
	
	private String locClientCert = "";
	
	private String locClientCertificatePass = "";
	
	private String locTrustedRepository = "";

	private String locTrustedRepositoryPass = "";
	
	private boolean locConnectionStatus = false;

	protected IRemoteResource remoteRes = null;
	
	protected IEventJournal locLog = null;
	
	private String locHostIP = "";
	
	private int locHostPort = 0;
	
	private IConnectionStateListener locListener = null;
	
	private boolean locIsCompressed = false;

	/**
	 * Kept as given by the constructor; both connect paths multiply it by 1000 before passing it
	 * as timeoutMs, so a value of 60 becomes 60000.
	 */
	private int locTimeout = 60000;

	/**
	 * Nawiązuje połączenie z serwerem
	 */
	private void connectNormal() {
		try {
			// utworzenie połączenia ze zdalnym serwerem poprzez socket.
			remoteRes = TRemoteClientFactory.createRemoteResource(
					locHostIP, 
					locHostPort, 
					TStoreChainCommWorker.getStoreChainServerType(), 
					locServerResourceName, 
					UdrChannelFactory.createIdConverter(),
					locAppVersion, 
					locLog,
					locTimeout * 1000,				 
					false,					// połączenie pojedyncze, nie pula
					locIsCompressed);		// dane w serwer mogą być skompresowane
			// The status is set before the listener is attached, so any loss reported by the
			// resource afterwards overrides this true.
			setConnectionStatus(true);
			remoteRes.setConnectionListener(new TLocConnectionListener());
		} catch (EClientException e) {
			if (locLog != null) {
				locLog.logEvent(Level.SEVERE, "Błąd połączenia z serwerem", e);
			}
			setConnectionStatus(false);
		} 
	}

	/**
	 * Nawiązuje połączenie z serwerem
	 * z wykorzystaniem autoryzacji poprzez certyfikat
	 */
	private void connectSSL() {
		try {
			// utworzenie połączenia ze zdalnym serwerem poprzez socket.
			remoteRes = TRemoteClientFactory.createSslRemoteResource(
					locHostIP, 
					locHostPort, 
					locClientCert, 
					locClientCertificatePass, 
					locTrustedRepository, 
					locTrustedRepositoryPass, 
					TStoreChainCommWorker.getStoreChainServerType(), 
					locServerResourceName, 
					locAppVersion, 
					locLog, 
					UdrChannelFactory.createIdConverter(),
					locTimeout * 1000,
					null,					// bez ścieżki plików debugowych
					false					// połączenie pojedyncze, nie pula serwerów
				);
			setConnectionStatus(true);
			remoteRes.setConnectionListener(new TLocConnectionListener());
		} catch (Exception e) {
			if (locLog != null) {
				locLog.logEvent(Level.SEVERE, "Błąd połączenia z serwerem", e);
			}
			setConnectionStatus(false);
		}
	}
	
	@Override
	public void connect() {
		// A non-empty certificate path selects SSL. The first constructor leaves it empty, so it
		// always connects without SSL. The second constructor must not pass null here, since
		// length() is called on it.
		if (locClientCert.length() > 0) {
			connectSSL();
		} else {
			connectNormal();
		}
		
	}

	@Override
	public void closeConnection() {
		if (remoteRes != null) {
			try {
				// release() comes first; close() sits in finally, so the resource is closed even
				// when release fails.
				remoteRes.release();
			} catch (EClientException e) {
				if (locLog != null) {
					locLog.logEvent(Level.SEVERE, "Błąd podczas zamykania połączenia", e);
				}
			} finally {
				if (remoteRes != null) {
					remoteRes.close();				
				}
			}
		}		
		// Clearing the reference makes getServerVersion return the null version and
		// sendAndReceiveEcho throw until connect() is called again.
		remoteRes = null;
	}

	/**
	 * Ustawia informację o tym czy jesteśmy połączeni z serwerem
	 * 
	 * @param status true - połączony, false- błąd połączenia
	 */
	private synchronized void setConnectionStatus(boolean status) {
		locConnectionStatus = status;
	}

	@Override
	public synchronized boolean getConnectionStatus() {
		return locConnectionStatus;
	}

	
	/**
	 * Konstruktor
	 * 
	 * @param serverHost host serwera
	 * 
	 * @param serverPort port serwera
	 * 
	 * @param log logger
	 * 
	 * @param serverResourceName nazwa zdalnego serwisu
	 * 
	 */
	protected TBaseClientService(String serverHost, int serverPort, IEventJournal log, String serverResourceName, int timeout, boolean isCompressed, IAppVersion ver){
		locLog = log;
		locAppVersion = ver; 
		locHostIP = serverHost;
		locHostPort = serverPort;
		// Copies the name, so serverResourceName must not be null.
		locServerResourceName = new String(serverResourceName);
		locTimeout = timeout;
		locIsCompressed = isCompressed;
	}

	/**
	 * Konstruktor
	 * 
	 * @param serverHost host serwera
	 * 
	 * @param serverPort port serwera
	 * 
	 * @param log logger
	 * 
	 * @param serverResourceName nazwa zdalnego serwisu
	 * 
	 * @param clientCert scieżka do pliku z certyfikatem
	 * 
	 * @param clientCertPass hasło do certyfikatu klienta
	 * 
	 */
	protected TBaseClientService(
			String serverHost, 
			int serverPort, 
			IEventJournal log, 
			String serverResourceName,
			String clientCert, 
			String clientCertPass, 
			String trustedRepository, 
			String trustedRepositoryPass, 
			int timeout,
			IAppVersion ver
			){
		locLog = log;
		locAppVersion = ver; 
		locHostIP = serverHost;
		locHostPort = serverPort;
		locServerResourceName = new String(serverResourceName);
		locClientCert = clientCert;
		locClientCertificatePass = clientCertPass;
		locTrustedRepository = trustedRepository;
		locTrustedRepositoryPass = trustedRepositoryPass;
		locTimeout = timeout;
		// Compression is always off for this constructor because the SSL factory method takes no
		// compression flag.
		locIsCompressed = false;
	}
	
	/**
	 * Receives state changes from remoteRes, keeps locConnectionStatus in step with them and
	 * forwards each event to locListener if one is set.
	 */
	private class TLocConnectionListener implements IConnectionStateListener {

		@Override
		public synchronized void connectionLost() {
			setConnectionStatus(false);
			if (locListener != null) {
				locListener.connectionLost();
			}		
		}

		@Override
		public synchronized void connectionRestored() {
			setConnectionStatus(true);
			if (locListener != null) {
				locListener.connectionRestored();
			}		
		}

	}
	
	/**
	 * Zwraca encję z połączeniem
	 */
	public IRemoteResource getResource() {
		return remoteRes;
	}

	/**
	 * Ustawia obiekt nasłuchujący na zdarzenia zmiany stanu połączenia
	 */
	public void setStatusListener(IConnectionStateListener statusListener) {
		locListener = statusListener;
		if (locListener != null) {
			// A newly set listener is told the current state at once, so it does not have to wait
			// for the next change.
			if (getConnectionStatus()) {
				locListener.connectionRestored();
			} else {
				locListener.connectionLost();
			}
		}
	}

	@Override
	public IAppVersion getServerVersion() {
		return (remoteRes != null ? remoteRes.getServerAppVersion() : TAppVersionFactory.createNullAppVersion());
	}
	
    @Override
    public UdrStruct sendAndReceiveEcho(UdrStruct toSend, BlockingProgressListener progressListener) throws EStoreServerDsException {    	
    	// When there is no resource or the status is false, the method skips straight to the
    	// no-connection exception at the end.
    	if (remoteRes != null && getConnectionStatus()) {

    		RunSendAndReceiveEcho send = new RunSendAndReceiveEcho(remoteRes, locLog);
    		send.toSend = toSend;
    		send.listener = progressListener;
			
    		// With a listener, progress goes 10, 50, 100 percent across the two threads. block()
    		// returns once run() calls release() in its finally, so the result fields are read
    		// after the worker is done.
    		if (progressListener != null) {
    			progressListener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 10);
    			Thread sending = new Thread(send, "SendAndReceiveEcho");
    			sending.setDaemon(true);
        		sending.start();
                try {
          			progressListener.block();				
				} catch (EBlockingOperationAborted e) {
					if (locLog != null) {
						locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, operacja przerwana");
					}
					throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, operacja przerwana");
				}
    		} else {
    			send.run();
    		}

    		// If run() sets neither an error nor a result, control falls through to the
    		// no-connection exception below.
    		if (send.retErr != null) {
    			throw send.retErr;
    		} else if (send.received != null){
    			return send.received;
    		}    		
    	}
    	
    	if (locLog != null) {
    		locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    	}
    	throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}
    
    
    /**
     * Carries the request and its outcome in package-level fields: the caller fills toSend and
     * listener before run(), then reads received or retErr afterwards.
     */
    static class RunSendAndReceiveEcho implements Runnable {
    	
    	private IRemoteResource locRemRes;
    	private IEventJournal locLog;
    	
		UdrStruct toSend = null;
		UdrStruct received = null;
		EStoreServerDsException retErr = null;
		BlockingProgressListener listener = null;
		
		
		/**
		 * Konstruktor
		 * 
		 * @param remRes zdalny serwis
		 * @param log
		 */
		public RunSendAndReceiveEcho(IRemoteResource remRes, IEventJournal log) {
			locRemRes = remRes;
			locLog = log;
		}

		@Override
		public void run() {
			try {			
				TBasicUdrStruct send = TStoreChainCommWorker.createUdr(TStoreChainCommWorker.SCSCommandType.echo);
				// The caller's struct goes under the "Params" field of an echo command. A
				// successful reply is expected to carry the answer under "Return".
				send.addStructValue("Params",toSend);
				
				if (listener != null) {
					listener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 50);
				}
				
				UdrStruct ret = locRemRes.sendStructAndReceiveStruct(send);
				
				if (!TStoreChainCommWorker.isResultOK(ret)) {
					// Any exception it throws is caught below and stored in retErr rather than
					// propagated.
					TStoreChainCommWorker.generateException(ret);
				} else {
					received = ret.getFieldStructValue("Return");
					if (listener != null) {
						listener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 100);
					}
				}
				
			} catch (EStoreServerConfigException e) {
				if (locLog != null) {
					locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
				}
				retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", e);
			} catch (EClientException e) {
				if (locLog != null) {
					locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
				}
				retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", e);				
			} catch (UdrException e) {
				if (locLog != null) {
					locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
				}
				retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", e);
			} catch (EStoreServerDsException e) {
				retErr = e;
			} finally {
				// Releasing in finally unblocks the waiting caller on every outcome, including
				// errors.
				if (listener != null) {
					listener.release();
				}				
			}
		}
    }
    
}
