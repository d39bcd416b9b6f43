/*
 * Connects to the first reachable server from a list of addresses, in one of three modes chosen by
 * which credentials the constructor stored: a certificate path, certificate bytes, or neither.
 * Each connect loop tries the addresses in order and records success in a synchronized status
 * flag. It also installs an inner listener that keeps the flag in step with lost and restored
 * connections and passes both events to an optional outside listener. sendAndReceiveEcho wraps the
 * caller's structure in an echo request and runs it either on a daemon thread while the caller
 * blocks on a progress listener, or directly on the calling thread.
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
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udrchannel.UdrChannelFactory;

public class TBaseClientService implements IBaseClientService {

	protected String locServerResourceName = "";
	protected String locResourceDesc = "";
	protected IAppVersion locAppVersion = null;
	private String locClientCert = "";
	private byte[] locClientCertByte = {};
	private String locClientCertificatePass = "";
	private String locTrustedRepository = "";
	private byte[] locTrustedRepositoryByte = {};
	private String locTrustedRepositoryPass = "";

	protected IRemoteResource remoteRes = null;
	protected IEventJournal locLog = null;
	/**
	 * Addresses are tried in array order; with an empty array every connect mode does nothing, the
	 * status stays false and remoteRes is left as it was.
	 */
	private ISrvAdress[] locHostTab = {};
	private IConnectionStateListener locListener = null;
	private boolean locIsCompressed = false;
	private boolean locIsJson = false;
	private boolean locConnectionStatus = false;
	/**
	 * The constructors overwrite this default, and the connect loops pass the value to the
	 * factories multiplied by 1000; e.g. 60 becomes 60000.
	 */
	private int locTimeout = 60000;

	protected TBaseClientService(ISrvAdress[] hostTab,
			IEventJournal log, String serverResourceName, int timeout,
			boolean isCompressed, IAppVersion appVersion, String resourceDesc,
			boolean isJson) {

		locLog = log;
		locAppVersion = appVersion;

		locHostTab = hostTab;
		locServerResourceName = new String(serverResourceName);
		locTimeout = timeout;
		locIsCompressed = isCompressed;
		locIsJson = isJson;

		// JSON mode forces compression off; the two certificate constructors always set it off.
		if (locIsJson)
			locIsCompressed = false;
		
		locResourceDesc = new String(resourceDesc);

	}

	protected TBaseClientService(ISrvAdress[] hostTab,
			IEventJournal log, String serverResourceName,
			String client_cert, String client_cert_pass,
			String trusted_repository, String trusted_repository_pass,
			int timeout, IAppVersion appVersion, boolean isJson, String resourcedesc) {

		locLog = log;
		locAppVersion = appVersion;

		locHostTab = hostTab;
		locServerResourceName = new String(serverResourceName);
		// Only this constructor sets locClientCert; connect chooses path-based SSL whenever this
		// string is non-empty.
		locClientCert = client_cert;
		locClientCertificatePass = client_cert_pass;
		locTrustedRepository = trusted_repository;
		locTrustedRepositoryPass = trusted_repository_pass;
		locTimeout = timeout;

		locIsCompressed = false;
		locIsJson = isJson;
		
		locResourceDesc = new String(resourcedesc);

	}

	protected TBaseClientService(ISrvAdress[] hostTab,
			IEventJournal log, String serverResourceName,
			byte[] client_cert, String client_cert_pass,
			byte[] trusted_repository, String trusted_repository_pass,
			int timeout, IAppVersion appVersion, boolean isJson, String resourcedesc) {

		locLog = log;
		locAppVersion = appVersion;

		locHostTab = hostTab;
		locServerResourceName = new String(serverResourceName);
		// connect chooses byte-based SSL when this array is non-empty and the certificate path is
		// empty.
		locClientCertByte = client_cert;
		locClientCertificatePass = client_cert_pass;
		locTrustedRepositoryByte = trusted_repository;
		locTrustedRepositoryPass = trusted_repository_pass;
		locTimeout = timeout;

		locIsCompressed = false;
		locIsJson = isJson;
		
		locResourceDesc = new String(resourcedesc);

	}

	private void connectNormal() {
		// Stops at the first address whose factory call returns without EClientException; a
		// failure is logged, sets the status false and moves on to the next address, while
		// remoteRes keeps its earlier value.
		for (int i = 0; i < locHostTab.length; ++i) {

			try {

				String ip = locHostTab[i].getIp();
				int port = locHostTab[i].getPort();

				if (locLog != null)
					locLog.logEvent(Level.INFO,
							"Proba polaczenia z serwerem o adresie:  " + ip
									+ ":" + Integer.toString(port));

				remoteRes = pl.com.galnolix.remoteresources.client.TRemoteClientFactory
						.createRemoteResource(ip, 
								port,
								pl.com.galnolix.remoteresources.client.TRemoteClientCommWorker
										.getStoreChainServerType(),
								locServerResourceName,
								UdrChannelFactory.createIdConverter(),
								locAppVersion, locLog, locTimeout * 1000,
								false, locIsCompressed, locResourceDesc, locIsJson);

				// Set true only after the factory returned; the status check after the try block
				// then ends the loop.
				setConnectionStatus(true);
				remoteRes
						.setConnectionListener(this.new TLocConnectionListener());

				if (locLog != null)
					locLog.logEvent(Level.INFO,
							"Jest polaczenie z serwerem o adresie:  " + ip
									+ ":" + Integer.toString(port));

			} catch (EClientException ex) {
				if (locLog != null)
					locLog.logEvent(Level.SEVERE,
							"Błąd połączenia z serwerem", ex);

				setConnectionStatus(false);

			}

			if (getConnectionStatus())
				break;
		}

	}

	/**
	 * Same loop as connectNormal but catches every Exception, so any failure from the factory
	 * moves on to the next address.
	 */
	private void connectSSL() {
		for (int i = 0; i < locHostTab.length; ++i) {

			try {

				String ip = locHostTab[i].getIp();
				int port = locHostTab[i].getPort();

				if (locLog != null)
					locLog.logEvent(Level.INFO,
							"Proba polaczenia z serwerem o adresie:  " + ip
									+ ":" + Integer.toString(port));

				remoteRes = TRemoteClientFactory.createSslRemoteResource(ip,
						port, locClientCert, locClientCertificatePass,
						locTrustedRepository, locTrustedRepositoryPass,
						TRemoteClientCommWorker.getStoreChainServerType(),
						locServerResourceName, 
						locAppVersion, locLog, UdrChannelFactory.createIdConverter(),
						locTimeout * 1000, null, false, locIsJson);

				setConnectionStatus(true);
				remoteRes
						.setConnectionListener(this.new TLocConnectionListener());

				if (locLog != null)
					locLog.logEvent(Level.INFO,
							"Jest polaczenie z serwerem o adresie:  " + ip
									+ ":" + Integer.toString(port));

			} catch (Exception ex) {
				if (locLog != null)
					locLog.logEvent(Level.SEVERE,
							"Błąd połączenia z serwerem", ex);

				setConnectionStatus(false);

			}

			if (getConnectionStatus())
				break;
		}

	}

	/**
	 * Same loop as connectSSL, but passes the certificate and trusted repository as byte arrays.
	 */
	private void connectSSLByte() {
		for (int i = 0; i < locHostTab.length; ++i) {

			try {

				String ip = locHostTab[i].getIp();
				int port = locHostTab[i].getPort();

				if (locLog != null)
					locLog.logEvent(Level.INFO,
							"Proba polaczenia z serwerem o adresie:  " + ip
									+ ":" + Integer.toString(port));

				remoteRes = TRemoteClientFactory
						.createSslRemoteResourceByte(ip, 
								port, locClientCertByte,
								locClientCertificatePass,
								locTrustedRepositoryByte,
								locTrustedRepositoryPass,
								TRemoteClientCommWorker.getStoreChainServerType(),
								locServerResourceName, locAppVersion,
								locLog, UdrChannelFactory.createIdConverter(),
								locTimeout * 1000, null, false, locIsJson);

				setConnectionStatus(true);
				remoteRes
						.setConnectionListener(this.new TLocConnectionListener());

				if (locLog != null)
					locLog.logEvent(Level.INFO,
							"Jest polaczenie z serwerem o adresie:  " + ip
									+ ":" + Integer.toString(port));

			} catch (Exception ex) {
				if (locLog != null)
					locLog.logEvent(Level.SEVERE,
							"Błąd połączenia z serwerem", ex);

				setConnectionStatus(false);

			}

			if (getConnectionStatus())
				break;
		}

	}

	@Override
	public void connect() {

		// A certificate path takes precedence over certificate bytes; with both empty the
		// connection is plain.
		if (locClientCert.length() > 0) {
			connectSSL();
		} else if (locClientCertByte.length > 0) {
			connectSSLByte();
		} else {
			connectNormal();
		}

	}

	/**
	 * Metoda zwraca czy nastapila awaria wysylki do serwera
	 */
	public boolean isSendReceiveTimeout() {
		// Returns false when there is no resource, e.g. before connect or after closeConnection.
		if (remoteRes != null)
			return remoteRes.isSendReceiveTimeout();
		return false;
	}

	@Override
	public void closeConnection() {
		if (remoteRes != null) {
			try {

				// A failed release is logged, and the finally block still closes the resource
				// before remoteRes is cleared.
				remoteRes.release();

			} catch (EClientException e) {
				if (locLog != null)
					locLog.logEvent(Level.SEVERE,
							"Błąd podczas zamykania połączenia", e);
			} finally {
				if (remoteRes != null)
					remoteRes.close();
			}
		}
		// The status flag is not changed here, but sendAndReceiveEcho also checks remoteRes, so
		// later echo calls are still rejected.
		remoteRes = null;
	}

	/**
	 * The connect loops and the listener callbacks write the flag and getConnectionStatus reads
	 * it, all under the service's lock.
	 */
	synchronized private void setConnectionStatus(boolean status) {
		locConnectionStatus = status;
	}

	synchronized public boolean getConnectionStatus() {
		return locConnectionStatus;
	}

	/**
	 * A new instance is attached to each resource; its methods lock the listener instance, while
	 * the status setter locks the outer service.
	 */
	private class TLocConnectionListener implements
			IConnectionStateListener {

		@Override
		synchronized public void connectionLost() {
			setConnectionStatus(false);
			if (locListener != null) {
				locListener.connectionLost();
			}
		}

		@Override
		synchronized public void connectionRestored() {
			setConnectionStatus(true);
			if (locListener != null) {
				locListener.connectionRestored();
			}
		}

	}

	@Override
	public IRemoteResource getResource() {
		return remoteRes;
	}

	/**
	 * The new listener is told the current status at once instead of waiting for the next change;
	 * passing null stops forwarding.
	 */
	@Override
	public void setStatusListener(IConnectionStateListener listener) {
		locListener = listener;
		if (locListener != null) {
			if (getConnectionStatus()) {
				locListener.connectionRestored();
			} else {
				locListener.connectionLost();
			}

		}
	}

	/**
	 * Supplies the address and port of one server for the connect loops.
	 */
	public interface ISrvAdress {
		public String getIp();

		public int getPort();
	}

	/**
	 * Carries the input, result and error between sendAndReceiveEcho and the code that runs it;
	 * the caller sets toSend and listener before run and reads received and retErr after it.
	 */
	static class RunSendAndReceiveEcho implements Runnable {

		private IRemoteResource locRemRes;
		private IEventJournal locLog;
		UdrStruct toSend;
		UdrStruct received;
		EClientException retErr;
		BlockingProgressListener listener;

		public RunSendAndReceiveEcho(IRemoteResource remRes,
				IEventJournal log) {
			locRemRes = remRes;
			locLog = log;
			toSend = null;
			received = null;
			retErr = null;
			listener = null;
		}

		@Override
		public void run() {
			try {

				// The request carries "Function" set to "Echo" and "Params" set to toSend; the
				// reply's "Return" structure becomes received only when its "Result" flag is true.
				TBasicUdrStruct params = TRemoteClientCommWorker
						.createUdr(TRemoteClientCommWorker.CommandType.echo);
				params.addStructValue("Params", toSend);
				
				if (listener != null)
					listener
							.setOperationProgress(
									ProgressListener.ProgressValueType.PERCENT,
									50);

				UdrStruct resultStruct = locRemRes
						.sendStructAndReceiveStruct(params);

				if (!TRemoteClientCommWorker.isResultOK(resultStruct)) {
					// Throws only when the reply has an "Exception" with a "Message"; otherwise
					// nothing is thrown and received stays null, which the caller reports as a
					// missing connection.
					TRemoteClientCommWorker.generateException(resultStruct);
				} else {
					received = resultStruct.getFieldStructValue("Return");
					if (listener != null)
						listener
								.setOperationProgress(
										ProgressListener.ProgressValueType.PERCENT,
										100);
				}
			} catch (EClientException ex) {
				if (locLog != null)
					locLog.logEvent(
							Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
				retErr = ex;
			} catch (UdrException ex) {
				if (locLog != null)
					locLog.logEvent(
							Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", ex);
				retErr = new EClientException("Błąd przy pobieraniu informacji z serwera", ex);
			} finally {
				// listener.release runs on every path, matching the listener.block call in
				// sendAndReceiveEcho.
				if (listener != null) {
					listener.release();
				}
			}
		}

	}

	@Override
	public UdrStruct sendAndReceiveEcho(UdrStruct toSend,
			BlockingProgressListener listener) throws EClientException {

		// Needs both a resource and a true status; e.g. after closeConnection remoteRes is null,
		// and after a reported loss the status is false.
		if (remoteRes == null || !getConnectionStatus()) {
			if (locLog != null)
				locLog
						.logEvent(
								Level.SEVERE,
								"Błąd przy pobieraniu informacji z serwera, brak połączenia");
			throw new EClientException(
					"Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}

		RunSendAndReceiveEcho toRun = new RunSendAndReceiveEcho(remoteRes, locLog);
		toRun.toSend = toSend;
		toRun.listener = listener;

		// With a listener, progress goes to 10 here, 50 before sending and 100 on success, and the
		// request runs on its own thread.
		if (listener != null) {
			listener.setOperationProgress(
					ProgressListener.ProgressValueType.PERCENT, 10);
			Thread runThread = new Thread(toRun, "SendAndReceiveEcho");
			// A daemon thread does not keep the JVM running if the request never finishes.
			runThread.setDaemon(true);
			runThread.start();
			try {
				listener.block();
			} catch (EBlockingOperationAborted ex) {
				if (locLog != null)
					locLog.logEvent(Level.SEVERE,
							"Błąd przy pobieraniu informacji z serwera, operacja przerwana");
				throw new EClientException(
						"Błąd przy pobieraniu informacji z serwera, operacja przerwana");
			}

		} else {
			toRun.run();
		}

		// An error takes priority over a result; with neither, the reply failed without a usable
		// message and is reported as no connection.
		if (toRun.retErr != null)
			throw toRun.retErr;
		if (toRun.received != null)
			return toRun.received;
		if (locLog != null)
			locLog.logEvent(Level.SEVERE,
					"Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EClientException(
				"Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}

	@Override
	public IAppVersion getServerVersion() {
		// Without a resource, returns a null-object version rather than null.
		if (remoteRes != null)
			return remoteRes.getServerAppVersion();
		else
			return TAppVersionFactory.createNullAppVersion();
	}

}
