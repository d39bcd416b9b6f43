/*
 * Client side of a replication exchange in which each public method makes one blocking request
 * over the connection held by the inherited base service. Every call takes the same path. It
 * checks that remoteRes is non-null and getConnectionStatus() is true, packs any arguments into a
 * TBasicUdrStruct and hands them, with an SCSPcmReplCommandType constant, to one of three runner
 * kinds from TPcmReplClientLib. It then calls run() directly, so the request runs on the caller's
 * thread, and rethrows the runner's retErr if set. Read calls return a UdrStruct or a
 * UdrClosableIterator, and send calls return the struct received back. The only state the methods
 * use is the inherited remoteRes, locLog and locAppVersion, so calls do not depend on one another
 * within this class.
 */
package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.remoteresources.client.TBaseClientService;
import pl.com.galnolix.remoteresources.client.TRemoteClientFactory;
import pl.com.galnolix.retail.storechainclient.IStoreChainClientService;
import pl.com.galnolix.retail.storechainworker.EStoreServerDsException;
import pl.com.galnolix.retail.storechainworker.TStoreChainStatusWorker;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Both constructors are package-private, so instances can only be created by code in the same
 * package; all remote work goes through the inherited remoteRes and the connection status reported
 * by the base class.
 */
public class TPcmReplClientService extends TBaseClientService {

	// Konstruktor
	TPcmReplClientService(String hostName, int socketPort,
			IAppVersion appVersion, IEventJournal log, String keyStorePath,
			int zipMinLng, boolean host2) {
		// The single host and port become a one-element address array built by
		// TRemoteClientFactory; this variant passes the key store path and the host2 flag to the
		// base class, together with the fixed service name and a false flag.
		super(new ISrvAdress[] {TRemoteClientFactory.createSrvAdress(hostName, socketPort)}, log, keyStorePath, zipMinLng,
				host2, appVersion, "PcmReplClientService", false);
	}

	// Konstruktor
	TPcmReplClientService(String hostName, int socketPort,
			IAppVersion appVersion, IEventJournal log, String databaseName,
			String userName, String password, String url, String ident,
			int zipMinLng) {
		// This variant uses the same single-address setup but forwards database name, user name,
		// password, URL and ident instead of a key store path; the base-class argument order
		// differs here, with appVersion, false and the service name placed last.
		super(new ISrvAdress[] {TRemoteClientFactory.createSrvAdress(hostName, socketPort)}, log, databaseName, userName, password, url,
				ident, zipMinLng,
				appVersion, false, "PcmReplClientService");
	}

	/**
	 * Sends the store number, the serial number and the application version as one struct. Only
	 * failure is checked: retStruct is never read, so the method returns normally whatever the
	 * server put in its reply.
	 */
	public void startSession(int storeNumber, String serialNumber)
			throws EStoreServerDsException {
		// The INFO entry is written before the connection check, so it appears in the journal even
		// when the call then fails for lack of a connection.
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[startSession] NrSklepu="+storeNumber+", NrSeryjny="+serialNumber);
		}
		// If remoteRes is null or the status check is false, control skips to the SEVERE log and
		// exception at the end; && short-circuits, so getConnectionStatus() is not called when
		// remoteRes is null.
		if (remoteRes != null  &&  getConnectionStatus()) {
			TBasicUdrStruct udrStruct=new TBasicUdrStruct();
			udrStruct.addIntegerValue("NrSklepu", storeNumber);
			udrStruct.addStringValue("NrSeryjny", serialNumber);
			// locAppVersion.asUdr() nests the version as a sub-struct under ApplicationVersion; if
			// locAppVersion were null, a NullPointerException would escape instead of
			// EStoreServerDsException.
			udrStruct.addStructValue("ApplicationVersion", locAppVersion.asUdr());

			TPcmReplClientLib.RunDbxReadStruct rds=new TPcmReplClientLib.RunDbxReadStruct(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.startSession, udrStruct);
			// Listener is cleared before run(), and results are read from the runner's fields once
			// run() returns; because run() is an ordinary call here, no other thread is involved
			// and the method blocks until the exchange ends.
			rds.listener=null;
			rds.run();
			// retErr is thrown as the same object the runner stored, not wrapped, so callers see
			// the runner's message and cause unchanged.
			if (rds.retErr != null) {
				throw rds.retErr;
			}
			// The explicit return keeps a successful call from falling through to the
			// no-connection log and exception below.
			return;
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		// Reached only when the connection check failed. Every no-connection exception in this
		// class carries this same message, so the INFO tag logged earlier, where a method writes
		// one, is what tells the failing calls apart in the journal.
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}
	
	/**
	 * Sends the stopSession command with a null payload; like startSession, it ignores any reply
	 * struct and succeeds unless retErr is set.
	 */
	public void stopSession()
			throws EStoreServerDsException {
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[stopSession]");
		}
		if (remoteRes != null  &&  getConnectionStatus()) {
			TPcmReplClientLib.RunDbxReadStruct rds=new TPcmReplClientLib.RunDbxReadStruct(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.stopSession, null);
			rds.listener=null;
			rds.run();
			if (rds.retErr != null) {
				throw rds.retErr;
			}
			return;
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}

	/**
	 * Converts the exception-info array with TStoreChainStatusWorker into a UDR table and sends it
	 * under ExceptionTab through the send-and-receive runner, discarding the reply. The conversion
	 * runs before the INFO log and the connection check, so a UdrException is reported as an
	 * EStoreServerDsException carrying its message and cause even when no connection exists.
	 */
	public void sendExceptionTab(IStoreChainClientService.IStoreChainClientExceptionInfo[] excTab)
			throws EStoreServerDsException {
		TBasicUdrStruct udrStruct=new TBasicUdrStruct();
		try {
			udrStruct.addTableValue("ExceptionTab",
					TStoreChainStatusWorker.generateUdrTabFromExceptionInfo(excTab));
		} catch (UdrException e) {
			throw new EStoreServerDsException(e.getMessage(), e);
		}
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[sendExceptionTab]");
		}
		if (remoteRes != null  &&  getConnectionStatus()) {
			// Unlike the read runners, RunDbxSendAndReceiveStruct exposes its reply in the
			// received field; this method never reads it.
			TPcmReplClientLib.RunDbxSendAndReceiveStruct rds=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.sendExceptionTab, udrStruct);
			rds.listener=null;
			rds.run();
			if (rds.retErr != null) {
				throw rds.retErr;
			}
			return;
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}

	/**
	 * Sends an empty struct rather than null as payload and returns retStruct. If run() leaves
	 * both retErr and retStruct null, control falls through to the same SEVERE log and
	 * no-connection exception used when the connection is missing, so that message can also follow
	 * an empty reply.
	 */
	public UdrStruct readKonfiguracjaReplikacji()
			throws EStoreServerDsException {
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[readKonfiguracjaReplikacji]");
		}
		if (remoteRes != null  &&  getConnectionStatus()) {
			TBasicUdrStruct udrStruct=new TBasicUdrStruct();
			TPcmReplClientLib.RunDbxReadStruct rds=new TPcmReplClientLib.RunDbxReadStruct(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.readKonfiguracjaReplikacji, udrStruct);
			rds.listener=null;
			rds.run();
			if (rds.retErr != null) {
				throw rds.retErr;
			} 
			if (rds.retStruct != null) {
				return rds.retStruct;
			}
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}

	/**
	 * Puts clientTime.getTime() under ClientTime and returns the server's reply struct; clientTime
	 * must be non-null, and a missing reply ends in the no-connection exception as in
	 * readKonfiguracjaReplikacji.
	 */
	public UdrStruct sendAndReadTime(IDateTime clientTime)
			throws EStoreServerDsException {
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[sendAndReadTime]");
		}
		if (remoteRes != null  &&  getConnectionStatus()) {
			TBasicUdrStruct udrStruct=new TBasicUdrStruct();
			udrStruct.addDateValue("ClientTime", clientTime.getTime());
			TPcmReplClientLib.RunDbxReadStruct rds=new TPcmReplClientLib.RunDbxReadStruct(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.sendAndReadTime, udrStruct);
			rds.listener=null;
			rds.run();
			if (rds.retErr != null) {
				throw rds.retErr;
			} 
			if (rds.retStruct != null) {
				return rds.retStruct;
			}
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}

	/**
	 * First of the iterator readers: RunDbxReadIterator with a null payload, returning retIter.
	 * The iterator is handed back open and not closed here, so closing it is left to the caller; a
	 * null retIter with no error falls through to the no-connection exception.
	 */
	public UdrClosableIterator readAsortymenty()
			throws EStoreServerDsException {
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[readAsortymenty]");
		}
		if (remoteRes != null  &&  getConnectionStatus()) {
			TPcmReplClientLib.RunDbxReadIterator rds=new TPcmReplClientLib.RunDbxReadIterator(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.readAsortymenty, null);
			rds.listener=null;
			rds.run();
			if (rds.retErr != null) {
				throw rds.retErr;
			} 
			if (rds.retIter != null) {
				return rds.retIter;
			}
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}

	/**
	 * Same iterator pattern as readAsortymenty, differing only in the readJednMiary command and
	 * the log tag.
	 */
	public UdrClosableIterator readJednMiary()
			throws EStoreServerDsException {
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[readJednMiary]");
		}
		if (remoteRes != null  &&  getConnectionStatus()) {
			TPcmReplClientLib.RunDbxReadIterator rds=new TPcmReplClientLib.RunDbxReadIterator(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.readJednMiary, null);
			rds.listener=null;
			rds.run();
			if (rds.retErr != null) {
				throw rds.retErr;
			} 
			if (rds.retIter != null) {
				return rds.retIter;
			}
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}

	/**
	 * Iterator reader for the readStawkiVat command with no request payload; error and null-result
	 * handling match readAsortymenty.
	 */
	public UdrClosableIterator readStawkiVat()
			throws EStoreServerDsException {
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[readStawkiVat]");
		}
		if (remoteRes != null  &&  getConnectionStatus()) {
			TPcmReplClientLib.RunDbxReadIterator rds=new TPcmReplClientLib.RunDbxReadIterator(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.readStawkiVat, null);
			rds.listener=null;
			rds.run();
			if (rds.retErr != null) {
				throw rds.retErr;
			} 
			if (rds.retIter != null) {
				return rds.retIter;
			}
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}

	/**
	 * Iterator reader for the readWaluty command, again with a null payload and the same error
	 * handling.
	 */
	public UdrClosableIterator readWaluty()
			throws EStoreServerDsException {
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[readWaluty]");
		}
		if (remoteRes != null  &&  getConnectionStatus()) {
			TPcmReplClientLib.RunDbxReadIterator rds=new TPcmReplClientLib.RunDbxReadIterator(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.readWaluty, null);
			rds.listener=null;
			rds.run();
			if (rds.retErr != null) {
				throw rds.retErr;
			} 
			if (rds.retIter != null) {
				return rds.retIter;
			}
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}

	/**
	 * The command constant used is readFormyPlatnPcm, shorter than the method name, while the log
	 * tag uses the full method name; searching the journal for the constant will not find this
	 * entry.
	 */
	public UdrClosableIterator readFormyPlatnosciPcm()
			throws EStoreServerDsException {
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[readFormyPlatnosciPcm]");
		}
		if (remoteRes != null  &&  getConnectionStatus()) {
			TPcmReplClientLib.RunDbxReadIterator rds=new TPcmReplClientLib.RunDbxReadIterator(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.readFormyPlatnPcm, null);
			rds.listener=null;
			rds.run();
			if (rds.retErr != null) {
				throw rds.retErr;
			} 
			if (rds.retIter != null) {
				return rds.retIter;
			}
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}

	/**
	 * Mirrors readFormyPlatnosciPcm but sends readFormyPlatnPos7; the two differ only in that
	 * constant and the log tag.
	 */
	public UdrClosableIterator readFormyPlatnosciPos7()
			throws EStoreServerDsException {
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[readFormyPlatnosciPos7]");
		}
		if (remoteRes != null  &&  getConnectionStatus()) {
			TPcmReplClientLib.RunDbxReadIterator rds=new TPcmReplClientLib.RunDbxReadIterator(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.readFormyPlatnPos7, null);
			rds.listener=null;
			rds.run();
			if (rds.retErr != null) {
				throw rds.retErr;
			} 
			if (rds.retIter != null) {
				return rds.retIter;
			}
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}

	/**
	 * Iterator reader for the readParametry command with a null payload.
	 */
	public UdrClosableIterator readParametry()
			throws EStoreServerDsException {
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[readParametry]");
		}
		if (remoteRes != null  &&  getConnectionStatus()) {
			TPcmReplClientLib.RunDbxReadIterator rds=new TPcmReplClientLib.RunDbxReadIterator(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.readParametry, null);
			rds.listener=null;
			rds.run();
			if (rds.retErr != null) {
				throw rds.retErr;
			} 
			if (rds.retIter != null) {
				return rds.retIter;
			}
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}

	/**
	 * Iterator reader for the readKategorie command with a null payload.
	 */
	public UdrClosableIterator readKategorie()
			throws EStoreServerDsException {
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[readKategorie]");
		}
		if (remoteRes != null  &&  getConnectionStatus()) {
			TPcmReplClientLib.RunDbxReadIterator rds=new TPcmReplClientLib.RunDbxReadIterator(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.readKategorie, null);
			rds.listener=null;
			rds.run();
			if (rds.retErr != null) {
				throw rds.retErr;
			} 
			if (rds.retIter != null) {
				return rds.retIter;
			}
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}

	/**
	 * Iterator reader for the readArtykuly command with a null payload.
	 */
	public UdrClosableIterator readArtykuly()
			throws EStoreServerDsException {
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[readArtykuly]");
		}
		if (remoteRes != null  &&  getConnectionStatus()) {
			TPcmReplClientLib.RunDbxReadIterator rds=new TPcmReplClientLib.RunDbxReadIterator(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.readArtykuly, null);
			rds.listener=null;
			rds.run();
			if (rds.retErr != null) {
				throw rds.retErr;
			} 
			if (rds.retIter != null) {
				return rds.retIter;
			}
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}

	/**
	 * Sends OstZmiana, taken from lastChangeDate.getTime(), and MaxTowId. Both go out as given
	 * with no range check, so a maxTowarId of 0 or below reaches the server unchanged;
	 * lastChangeDate must be non-null. Unlike the table readers above, the result is a single
	 * struct, not an iterator.
	 */
	public UdrStruct readTowaryPelneDane(IDateTime lastChangeDate, int maxTowarId) 
			throws EStoreServerDsException {
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[readTowaryPelneDane]");
		}
		if (remoteRes != null  &&  getConnectionStatus()) {
			TBasicUdrStruct udrStruct=new TBasicUdrStruct();
			udrStruct.addDateValue("OstZmiana", lastChangeDate.getTime());
			udrStruct.addIntegerValue("MaxTowId", maxTowarId);
			TPcmReplClientLib.RunDbxReadStruct rds=new TPcmReplClientLib.RunDbxReadStruct(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.readTowaryPelneDane, udrStruct);
			rds.listener=null;
			rds.run();
			if (rds.retErr != null) {
				throw rds.retErr;
			} 
			if (rds.retStruct != null) {
				return rds.retStruct;
			}
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}

	/**
	 * Builds exactly the same payload keys as readTowaryPelneDane; only the readTowaryTylkoCeny
	 * command differs, so what distinguishes the two results is decided by the server.
	 */
	public UdrStruct readTowaryTylkoCeny(IDateTime lastChangeDate,
			int maxTowarId) throws EStoreServerDsException {
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[readTowaryTylkoCeny]");
		}
		if (remoteRes != null  &&  getConnectionStatus()) {
			TBasicUdrStruct udrStruct=new TBasicUdrStruct();
			udrStruct.addDateValue("OstZmiana", lastChangeDate.getTime());
			udrStruct.addIntegerValue("MaxTowId", maxTowarId);
			TPcmReplClientLib.RunDbxReadStruct rds=new TPcmReplClientLib.RunDbxReadStruct(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.readTowaryTylkoCeny, udrStruct);
			rds.listener=null;
			rds.run();
			if (rds.retErr != null) {
				throw rds.retErr;
			} 
			if (rds.retStruct != null) {
				return rds.retStruct;
			}
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}

	/**
	 * Iterator reader for the readKorektyTowarow command with a null payload.
	 */
	public UdrClosableIterator readKorektyTowarow()
			throws EStoreServerDsException {
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[readKorektyTowarow]");
		}
		if (remoteRes != null  &&  getConnectionStatus()) {
			TPcmReplClientLib.RunDbxReadIterator rds=new TPcmReplClientLib.RunDbxReadIterator(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.readKorektyTowarow, null);
			rds.listener=null;
			rds.run();
			if (rds.retErr != null) {
				throw rds.retErr;
			} 
			if (rds.retIter != null) {
				return rds.retIter;
			}
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}

	/**
	 * One of two iterator readers that send a payload: OstZmiana from lastChangeDate, which must
	 * be non-null; the struct is created only after the connection check passes.
	 */
	public UdrClosableIterator readKontrahentow(IDateTime lastChangeDate)
			throws EStoreServerDsException {
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[readKontrahentow]");
		}
		if (remoteRes != null  &&  getConnectionStatus()) {
			TBasicUdrStruct udrStruct=new TBasicUdrStruct();
			udrStruct.addDateValue("OstZmiana", lastChangeDate.getTime());
			TPcmReplClientLib.RunDbxReadIterator rds=new TPcmReplClientLib.RunDbxReadIterator(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.readKontrahentow, udrStruct);
			rds.listener=null;
			rds.run();
			if (rds.retErr != null) {
				throw rds.retErr;
			} 
			if (rds.retIter != null) {
				return rds.retIter;
			}
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}

	/**
	 * Iterator reader for the readKorektyKontrahentow command with a null payload.
	 */
	public UdrClosableIterator readKorektyKontrahentow()
			throws EStoreServerDsException {
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[readKorektyKontrahentow]");
		}
		if (remoteRes != null  &&  getConnectionStatus()) {
			TPcmReplClientLib.RunDbxReadIterator rds=new TPcmReplClientLib.RunDbxReadIterator(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.readKorektyKontrahentow, null);
			rds.listener=null;
			rds.run();
			if (rds.retErr != null) {
				throw rds.retErr;
			} 
			if (rds.retIter != null) {
				return rds.retIter;
			}
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}

	/**
	 * The ostatniHarmId argument is sent under the key LastHarmId, next to OstZmiana; both are
	 * passed to the server unchanged, and the reply comes back as an iterator.
	 */
	public UdrClosableIterator readKolejnyHarmWpis(IDateTime lastChangeDate, int ostatniHarmId)
			throws EStoreServerDsException {
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[readKolejnyHarmWpis]");
		}
		if (remoteRes != null  &&  getConnectionStatus()) {
			TBasicUdrStruct udrStruct=new TBasicUdrStruct();
			udrStruct.addDateValue("OstZmiana", lastChangeDate.getTime());
			udrStruct.addIntegerValue("LastHarmId", ostatniHarmId);
			TPcmReplClientLib.RunDbxReadIterator rds=new TPcmReplClientLib.RunDbxReadIterator(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.readKolejnyHarmWpis, udrStruct);
			rds.listener=null;
			rds.run();
			if (rds.retErr != null) {
				throw rds.retErr;
			} 
			if (rds.retIter != null) {
				return rds.retIter;
			}
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}

	/**
	 * Sends two integers, HarmId and OstTowId, and returns one reply struct; as with the other
	 * struct readers, a null retStruct without an error ends in the no-connection exception.
	 */
	public UdrStruct readHarmCeny(int harmId, int ostTowId) 
			throws EStoreServerDsException {
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[readHarmCeny]");
		}
		if (remoteRes != null  &&  getConnectionStatus()) {
			TBasicUdrStruct udrStruct=new TBasicUdrStruct();
			udrStruct.addIntegerValue("HarmId", harmId);
			udrStruct.addIntegerValue("OstTowId", ostTowId);
			TPcmReplClientLib.RunDbxReadStruct rds=new TPcmReplClientLib.RunDbxReadStruct(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.readHarmCeny, udrStruct);
			rds.listener=null;
			rds.run();
			if (rds.retErr != null) {
				throw rds.retErr;
			} 
			if (rds.retStruct != null) {
				return rds.retStruct;
			}
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}

	/**
	 * Iterator reader for the readFormatyKodowWazonych command with a null payload.
	 */
	public UdrClosableIterator readFormatyKodowWazonych()
			throws EStoreServerDsException {
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[readFormatyKodowWazonych]");
		}
		if (remoteRes != null  &&  getConnectionStatus()) {
			TPcmReplClientLib.RunDbxReadIterator rds=new TPcmReplClientLib.RunDbxReadIterator(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.readFormatyKodowWazonych, null);
			rds.listener=null;
			rds.run();
			if (rds.retErr != null) {
				throw rds.retErr;
			} 
			if (rds.retIter != null) {
				return rds.retIter;
			}
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}

	/**
	 * Iterator reader for the readWzorceReceptur command with a null payload.
	 */
	public UdrClosableIterator readWzorceReceptur()
			throws EStoreServerDsException {
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[readWzorceReceptur]");
		}
		if (remoteRes != null  &&  getConnectionStatus()) {
			TPcmReplClientLib.RunDbxReadIterator rds=new TPcmReplClientLib.RunDbxReadIterator(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.readWzorceReceptur, null);
			rds.listener=null;
			rds.run();
			if (rds.retErr != null) {
				throw rds.retErr;
			} 
			if (rds.retIter != null) {
				return rds.retIter;
			}
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}

	/**
	 * Iterator reader for the readRegulyRabatowe command with a null payload.
	 */
	public UdrClosableIterator readRegulyRabatowe()
			throws EStoreServerDsException {
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[readRegulyRabatowe]");
		}
		if (remoteRes != null  &&  getConnectionStatus()) {
			TPcmReplClientLib.RunDbxReadIterator rds=new TPcmReplClientLib.RunDbxReadIterator(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.readRegulyRabatowe, null);
			rds.listener=null;
			rds.run();
			if (rds.retErr != null) {
				throw rds.retErr;
			} 
			if (rds.retIter != null) {
				return rds.retIter;
			}
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}

	/**
	 * Iterator reader for the readSzablonyMenu command with a null payload.
	 */
	public UdrClosableIterator readSzablonyMenu()
			throws EStoreServerDsException {
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[readSzablonyMenu]");
		}
		if (remoteRes != null  &&  getConnectionStatus()) {
			TPcmReplClientLib.RunDbxReadIterator rds=new TPcmReplClientLib.RunDbxReadIterator(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.readSzablonyMenu, null);
			rds.listener=null;
			rds.run();
			if (rds.retErr != null) {
				throw rds.retErr;
			} 
			if (rds.retIter != null) {
				return rds.retIter;
			}
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}

	/**
	 * Wysłanie magazynu ze sklepu do peceta
	 * @param udrStruct
	 * @return
	 * @throws EStoreServerDsException
	 */
	public UdrStruct sendMagazynZeSklepu(UdrStruct udrStruct)
			throws EStoreServerDsException {
		// The caller's struct is sent as the payload as it stands, with no wrapping key, and the
		// received struct is returned; a null reply without retErr falls through to the
		// no-connection exception.
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[sendMagazynZeSklepu]");
		}
		if (remoteRes != null  &&  getConnectionStatus()) {
			TPcmReplClientLib.RunDbxSendAndReceiveStruct rds=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.sendMagazynZeSklepu, udrStruct);
			rds.listener=null;
			rds.run();
			if (rds.retErr != null) {
				throw rds.retErr;
			} 
			if (rds.received != null) {
				return rds.received;
			}
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}

	/**
	 * Wysłanie użytkownika ze sklepu do peceta
	 * @param inStruct
	 * @return
	 * @throws EStoreServerDsException
	 */
	public UdrStruct sendUzytkownikaZeSklepu(UdrStruct inStruct)
			throws EStoreServerDsException {
		// Same pass-through send as sendMagazynZeSklepu, using the sendUzytkownikaZeSklepu
		// command.
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[sendUzytkownikaZeSklepu]");
		}
		if (remoteRes != null  &&  getConnectionStatus()) {
			TPcmReplClientLib.RunDbxSendAndReceiveStruct rds=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.sendUzytkownikaZeSklepu, inStruct);
			rds.listener=null;
			rds.run();
			if (rds.retErr != null) {
				throw rds.retErr;
			} 
			if (rds.received != null) {
				return rds.received;
			}
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}

	/**
	 * Wysłanie waluty ze sklepu do peceta
	 * @param inStruct
	 * @return
	 * @throws EStoreServerDsException
	 */
	public UdrStruct sendWaluteZeSklepu(UdrStruct inStruct)
			throws EStoreServerDsException {
		// Same pass-through send, using the sendWaluteZeSklepu command.
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[sendWaluteZeSklepu]");
		}
		if (remoteRes != null  &&  getConnectionStatus()) {
			TPcmReplClientLib.RunDbxSendAndReceiveStruct rds=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.sendWaluteZeSklepu, inStruct);
			rds.listener=null;
			rds.run();
			if (rds.retErr != null) {
				throw rds.retErr;
			} 
			if (rds.received != null) {
				return rds.received;
			}
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}

	/**
	 * Wysłanie kasy ze sklepu do peceta
	 * @param inStruct
	 * @return
	 * @throws EStoreServerDsException
	 */
	public UdrStruct sendKaseZeSklepu(UdrStruct inStruct)
			throws EStoreServerDsException {
		// Same pass-through send, using the sendKaseZeSklepu command.
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[sendKaseZeSklepu]");
		}
		if (remoteRes != null  &&  getConnectionStatus()) {
			TPcmReplClientLib.RunDbxSendAndReceiveStruct rds=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.sendKaseZeSklepu, inStruct);
			rds.listener=null;
			rds.run();
			if (rds.retErr != null) {
				throw rds.retErr;
			} 
			if (rds.received != null) {
				return rds.received;
			}
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}

	/**
	 * Wysłanie kontrahenta ze sklepu do peceta
	 * @param kontrTable
	 * @return
	 * @throws EStoreServerDsException
	 */
	public UdrStruct sendKontrahentaZeSklepu(UdrTable kontrTable)
			throws EStoreServerDsException {
		// Writes no INFO entry, so a failure here shows only the shared SEVERE message. The table
		// is wrapped under Kontrahenci in a new struct that is built only after the connection
		// check passes.
		if (remoteRes != null  &&  getConnectionStatus()) {
			TBasicUdrStruct udrStruct=new TBasicUdrStruct();
			udrStruct.addTableValue("Kontrahenci", kontrTable);
			TPcmReplClientLib.RunDbxSendAndReceiveStruct rds=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.sendKontrahentaZeSklepu, udrStruct);
			rds.listener=null;
			rds.run();
			if (rds.retErr != null) {
				throw rds.retErr;
			} 
			if (rds.received != null) {
				return rds.received;
			}
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}

	/**
	 * Wysłanie artykułu ze sklepu do peceta
	 * @param inStruct
	 * @return
	 * @throws EStoreServerDsException
	 */
	public UdrStruct sendArtykulZeSklepu(UdrStruct inStruct)
			throws EStoreServerDsException {
		// Pass-through send of the caller's struct with the sendArtykulZeSklepu command, logged at
		// INFO first.
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[sendArtykulZeSklepu]");
		}
		if (remoteRes != null  &&  getConnectionStatus()) {
			TPcmReplClientLib.RunDbxSendAndReceiveStruct rds=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.sendArtykulZeSklepu, inStruct);
			rds.listener=null;
			rds.run();
			if (rds.retErr != null) {
				throw rds.retErr;
			} 
			if (rds.received != null) {
				return rds.received;
			}
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}

	/**
	 * Wysłanie towaru ze sklepu do peceta ze wszystkimi danymi
	 * @param towarTab
	 * @return
	 * @throws EStoreServerDsException
	 */
	public UdrStruct sendTowarZeSklepuPelneDane(UdrTable towarTab)
			throws EStoreServerDsException {
		// Wraps the table under the key Towary and sends sendTowarZeSklepuPelneDane; no INFO entry
		// is written.
		if (remoteRes != null  &&  getConnectionStatus()) {
			TBasicUdrStruct udrStruct=new TBasicUdrStruct();
			udrStruct.addTableValue("Towary", towarTab);
			TPcmReplClientLib.RunDbxSendAndReceiveStruct rds=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.sendTowarZeSklepuPelneDane, udrStruct);
			rds.listener=null;
			rds.run();
			if (rds.retErr != null) {
				throw rds.retErr;
			} 
			if (rds.received != null) {
				return rds.received;
			}
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}

	/**
	 * Wysłanie towaru ze sklepu do peceta tylko istotnych dla sklepu
	 * @param towarTab
	 * @return
	 * @throws EStoreServerDsException
	 */
	public UdrStruct sendTowarZeSklepuTylkoIstw(UdrTable towarTab)
			throws EStoreServerDsException {
		// Same Towary wrapping as sendTowarZeSklepuPelneDane; only the sendTowarZeSklepuTylkoIstw
		// command differs.
		if (remoteRes != null  &&  getConnectionStatus()) {
			TBasicUdrStruct udrStruct=new TBasicUdrStruct();
			udrStruct.addTableValue("Towary", towarTab);
			TPcmReplClientLib.RunDbxSendAndReceiveStruct rds=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.sendTowarZeSklepuTylkoIstw, udrStruct);
			rds.listener=null;
			rds.run();
			if (rds.retErr != null) {
				throw rds.retErr;
			} 
			if (rds.received != null) {
				return rds.received;
			}
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}

	/**
	 * Wysłanie towaru ze sklepu do peceta tylko ceny
	 * @param towarTab
	 * @return
	 * @throws EStoreServerDsException
	 */
	public UdrStruct sendTowarZeSklepuTylkoCeny(UdrTable towarTab)
			throws EStoreServerDsException {
		// Same Towary wrapping again, sent with the sendTowarZeSklepuTylkoCeny command.
		if (remoteRes != null  &&  getConnectionStatus()) {
			TBasicUdrStruct udrStruct=new TBasicUdrStruct();
			udrStruct.addTableValue("Towary", towarTab);
			TPcmReplClientLib.RunDbxSendAndReceiveStruct rds=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.sendTowarZeSklepuTylkoCeny, udrStruct);
			rds.listener=null;
			rds.run();
			if (rds.retErr != null) {
				throw rds.retErr;
			} 
			if (rds.received != null) {
				return rds.received;
			}
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}

	/**
	 * Wysłanie dokumentu ze sklepu do peceta
	 * @param dokStruct
	 * @return
	 * @throws EStoreServerDsException
	 */
	public UdrStruct sendDokZeSklepu(UdrStruct dokStruct)
			throws EStoreServerDsException {
		// Sends the caller's struct unchanged under the command constant sendDokumentZeSklepu,
		// whose name differs from the method's; no INFO entry is written.
		if (remoteRes != null  &&  getConnectionStatus()) {
			TPcmReplClientLib.RunDbxSendAndReceiveStruct rds=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.sendDokumentZeSklepu, dokStruct);
			rds.listener=null;
			rds.run();
			if (rds.retErr != null) {
				throw rds.retErr;
			} 
			if (rds.received != null) {
				return rds.received;
			}
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}

	/**
	 * Wysłanie partii pozycji dokumentów ze sklepu do peceta
	 * @param partiaStruct
	 * @return
	 * @throws EStoreServerDsException
	 */
	public UdrStruct sendPozDokPartiaZeSklepu(UdrStruct partiaStruct)
			throws EStoreServerDsException {
		// Pass-through send under the sendPozDokZeSklepu command, without an INFO entry; the reply
		// struct is returned to the caller.
		if (remoteRes != null  &&  getConnectionStatus()) {
			TPcmReplClientLib.RunDbxSendAndReceiveStruct rds=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.sendPozDokZeSklepu, partiaStruct);
			rds.listener=null;
			rds.run();
			if (rds.retErr != null) {
				throw rds.retErr;
			} 
			if (rds.received != null) {
				return rds.received;
			}
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}

	/**
	 * Wysłanie informacji o koniec wysyłania dokumentów ze sklepu do peceta
	 * @param koniecStruct
	 * @return
	 * @throws EStoreServerDsException
	 */
	public UdrStruct sendKoniecDokZeSklepu(UdrStruct koniecStruct)
			throws EStoreServerDsException {
		// Pass-through send under the sendKoniecDokZeSklepu command, without an INFO entry.
		if (remoteRes != null  &&  getConnectionStatus()) {
			TPcmReplClientLib.RunDbxSendAndReceiveStruct rds=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.sendKoniecDokZeSklepu, koniecStruct);
			rds.listener=null;
			rds.run();
			if (rds.retErr != null) {
				throw rds.retErr;
			} 
			if (rds.received != null) {
				return rds.received;
			}
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}

	/**
	 * Wysłanie paragonu ze sklepu do peceta
	 * @param paragon
	 * @return
	 * @throws EStoreServerDsException
	 */
	public UdrStruct sendParagonZeSklepu(UdrStruct paragon)
			throws EStoreServerDsException {
		// Pass-through send under the sendParagonZeSklepu command, logged at INFO first.
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[sendParagonZeSklepu]");
		}
		if (remoteRes != null  &&  getConnectionStatus()) {
			TPcmReplClientLib.RunDbxSendAndReceiveStruct rds=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.sendParagonZeSklepu, paragon);
			rds.listener=null;
			rds.run();
			if (rds.retErr != null) {
				throw rds.retErr;
			} 
			if (rds.received != null) {
				return rds.received;
			}
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}

	/**
	 * Pobieranie listy plików EDI 
	 * @return
	 * @throws EStoreServerDsException
	 */
	public UdrClosableIterator readPlikiEdi() 
			throws EStoreServerDsException {
		// Iterator reader for the readPlikiEdi command with a null payload; closing the returned
		// iterator is left to the caller.
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[readPlikiEdi]");
		}
		if (remoteRes != null  &&  getConnectionStatus()) {
			TPcmReplClientLib.RunDbxReadIterator rds=new TPcmReplClientLib.RunDbxReadIterator(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.readPlikiEdi, null);
			rds.listener=null;
			rds.run();
			if (rds.retErr != null) {
				throw rds.retErr;
			} 
			if (rds.retIter != null) {
				return rds.retIter;
			}
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}

	/**
	 * Zapisywanie czasów replikacji na pececie
	 * @param lastImportDateTime
	 * @param lastExportDateTime
	 * @param lastConfirmedExportDateTime
	 * @param dodatkowePomocnicze
	 * @return
	 * @throws EStoreServerDsException
	 */
	public UdrStruct sendCzasyReplikacjiZeSklepu(IDateTime lastImportDateTime, IDateTime lastExportDateTime,
			IDateTime lastConfirmedExportDateTime, boolean dodatkowePomocnicze) 
			throws EStoreServerDsException {
		// Packs up to four fields and sends them with the sendCzasyReplikacji command.
		// lastImportDateTime and lastExportDateTime must be non-null because getTime() is called
		// on them directly.
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[sendCzasyReplikacjiZeSklepu]");
		}
		if (remoteRes != null  &&  getConnectionStatus()) {
			TBasicUdrStruct udrStructs=new TBasicUdrStruct();
			udrStructs.addDateValue("OstImport", lastImportDateTime.getTime());
			udrStructs.addDateValue("OstEksport", lastExportDateTime.getTime());
			// A null lastConfirmedExportDateTime leaves OstPotwEksport out of the struct entirely
			// rather than sending an empty value, so the receiver sees either three or four keys.
			if (lastConfirmedExportDateTime != null) {
				udrStructs.addDateValue("OstPotwEksport", lastConfirmedExportDateTime.getTime());
			}
			// The dodatkowePomocnicze flag is sent under the key BylPelnyImport; the parameter and
			// key names differ.
			udrStructs.addBooleanValue("BylPelnyImport", dodatkowePomocnicze);
			
			TPcmReplClientLib.RunDbxSendAndReceiveStruct rds=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.sendCzasyReplikacji, udrStructs);
			rds.listener=null;
			rds.run();
			if (rds.retErr != null) {
				throw rds.retErr;
			} 
			if (rds.received != null) {
				return rds.received;
			}
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}

	/**
	 * Usuwanie plików EDI z peceta
	 * @param fileNames
	 * @throws EStoreServerDsException
	 */
	public void deletePlikiEdi(ArrayList<String> fileNames) 
			throws EStoreServerDsException {
		// Builds a STRING-typed UDR table of file names under FileNames and ignores the reply.
		// Unlike sendExceptionTab, the table is built only after the connection check, and a
		// UdrException is wrapped with its message and cause. A null list throws
		// NullPointerException; an empty list sends an empty table.
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[deletePlikiEdi]");
		}
		if (remoteRes != null  &&  getConnectionStatus()) {
			TBasicUdrStruct udrStruct=new TBasicUdrStruct();
			try {
				TBaseUdrTable udrTab=new TBaseUdrTable(UdrStruct.FieldType.STRING);
				// Names are copied in list order with duplicates kept, so a list of ["x", "y",
				// "x"] becomes a three-element table in that order.
				for (int i=0; i<fileNames.size(); i++) {
					udrTab.addElement(fileNames.get(i));
				}
				udrStruct.addTableValue("FileNames", udrTab);
			} catch (UdrException udre) {
				throw new EStoreServerDsException(udre.getMessage(), udre);
			}
			TPcmReplClientLib.RunDbxSendAndReceiveStruct rds=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.deletePlikiEdi, udrStruct);
			rds.listener=null;
			rds.run();
			if (rds.retErr != null) {
				throw rds.retErr;
			}
			return;
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}

	/**
	 * Wysyłanie pliku EDI ze sklepu na peceta
	 * @param ediStruct
	 * @return
	 * @throws EStoreServerDsException
	 */
	public UdrStruct sendPlikEdiZeSklepu(UdrStruct ediStruct) 
			throws EStoreServerDsException {
		// Writes no INFO entry. It returns rds.received directly after the error check, so unlike
		// the other send methods a null reply reaches the caller as null instead of producing the
		// no-connection exception.
		if (remoteRes != null  &&  getConnectionStatus()) {
			TPcmReplClientLib.RunDbxSendAndReceiveStruct rds=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog,
					TPcmReplCommWorker.SCSPcmReplCommandType.sendPlikEdi, ediStruct);
			rds.listener=null;
			rds.run();
			if (rds.retErr != null) {
				throw rds.retErr;
			}
			// A null here means the exchange ended without retErr but with no received struct;
			// callers of this method must handle that case themselves.
			return rds.received;
		} 
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		}
		throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
	}
}
