/*
 * Starts and supervises a replication client process. A static initialize call builds a singleton
 * and reads its settings from one configuration file. It then sets up, in a fixed order, the event
 * log, a memory reporter, the base and upgrade directories, the database, the client service for
 * the remote server list, a local control server and the replication runnable with its thread.
 * When the local server is closed, closeDataExchange runs on a helper thread and the process then
 * exits. waitUntilRunning acts as a watchdog that ends the process when the replication runnable
 * reports a stalled connect or send/receive.
 */
package pl.com.galnolix.pcm72.pcmrepl;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.TMemoryReporter;
import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.appversioncontrol.TAppVersionFactory;
import pl.com.galnolix.encfile.TEncFileFactory;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.remoteresources.client.EClientException;
import pl.com.galnolix.remoteresources.client.TBaseClientService;
import pl.com.galnolix.remoteresources.client.TRemoteClientFactory;
import pl.com.galnolix.remoteresources.server.IResourcesServerController;
import pl.com.galnolix.remoteresources.server.TResourcesServerFactory;
import pl.com.galnolix.retail.storechainworker.TStoreChainCommWorker;
import pl.com.galnolix.udrchannel.UdrChannelFactory;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Most members depend on locCfgParamCtrl being assigned first; only initialize and stopServer do
 * that, so instances made with the public constructor alone have no configuration to read.
 */
public class TPcmReplAppClient {

	/**
	 * Singleton assigned by initialize and replaced by stopServer, so getApp returns whichever of
	 * the two ran last.
	 */
	private static TPcmReplAppClient Application = null;

	private IEventJournal locLog = null;
	private IConfigParamController locCfgParamCtrl = null;
	private TPcmReplClientService locClientService = null;
	/**
	 * Static, unlike the other controllers, and assigned only in initializeLocalServer.
	 */
	private static IResourcesServerController serverCtrl = null;
	private TPcmDb locDb = null;
	private TRunPcmRepl locRunRepl = null;
	private Thread locThreadRepl = null;

	/**
	 * Passed to the local server and the client service, and printed in the start and end log
	 * entries.
	 */
	private static IAppVersion appversion = TAppVersionFactory.createAppVersion(7, 5, 61, 142);

	private TMemoryReporter locMemReporter = null;

	private String locBaseDir = "";
	private String locUpgradeDir = "";

	public TPcmReplAppClient() {
		super();
	}

	/**
	 * If the factory rejects the fixed date, the stack trace is printed and the no-argument
	 * factory result is returned instead.
	 */
	public static IDateTime getApplicationDate() {
		try {
			return TDateTimeFactory.createDateTime(2019, 7, 1);
		} catch (EInvalidDateTimeException e) {
			e.printStackTrace();
			return TDateTimeFactory.createDateTime();
		}
	}

	public static IAppVersion getApplicationVersion() {
		return appversion;
	}

	/**
	 * Shutdown order: the replication runnable is asked to stop and given up to 10 s, polled every
	 * 100 ms, before the connection, database, memory reporter and log entry are handled. After
	 * the timeout it continues anyway. locThreadRepl is non-null whenever locRunRepl is, because
	 * both are set in initializePcmRepl.
	 */
	void closeDataExchange() {
		if (locRunRepl != null) {
			locRunRepl.requestStop();

			long locTimeStart = System.currentTimeMillis();

			long maxTimeWait = 10 * 1000; // 10s
			// If the thread was run synchronously rather than started, isAlive is false and this
			// loop ends at once.
			while (locThreadRepl.isAlive()) {
				long l = System.currentTimeMillis() - locTimeStart;
				if (l > maxTimeWait) {
					break;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		if (locClientService != null) {
			locClientService.closeConnection();
		}

		if (locDb != null) {
			locDb.disconnect();
		}

		if (locMemReporter != null) {
			locMemReporter.close();
		}

		if (locLog != null) {
			locLog.logEvent(Level.INFO, "Koniec pracy" + ", wersja: " + appversion.toStringFormatted());
		}
	}

	/**
	 * Order matters. The log must exist before initializeBaseDir and later steps write to it.
	 * initializePcmRepl needs the client service, database and upgrade directory built before it.
	 * Any exception stops the sequence, leaving later members null.
	 */
	public static void initialize(String sConfigFileName, TRunPcmRepl.TypPelnegoOdtwarzaniaBazySklepu sklepu,
			boolean zignorujWczesniejszeZapamietaneOdtwarzanie) throws Exception {
		System.out.println("Plik konfiguracyjny: " + sConfigFileName);
		Application = new TPcmReplAppClient();
		Application.locCfgParamCtrl = AppConfigFactory.createConfigParamController(sConfigFileName, "LocalResources",
				"UserConfigPath");
		Application.initializeLog();
		Application.initializeMemoryReporter();
		Application.initializeBaseDir(sConfigFileName);
		Application.initializeDb();
		Application.initializeStoreChainClient();
		Application.initializeLocalServer();
		Application.initializePcmRepl(sklepu, zignorujWczesniejszeZapamietaneOdtwarzanie);
	}

	private void initializeMemoryReporter() {
		locMemReporter = new TMemoryReporter(10 * 60, 60 * 60, locLog, "", "");
	}

	/**
	 * Reads the compression, JSON and restart flags with their defaults (false, false, true) and
	 * the local port. It then builds the server and registers a closing action. An IOException is
	 * reported as the port already being in use, then rethrown.
	 */
	private void initializeLocalServer() throws Exception {
		try {

			boolean transmisjaSkompresowana = locCfgParamCtrl.readParamAsBooleanWithDefault("PcmReplServer",
					"TransmissionCompressed", false);

			boolean stosujFormatJSON = locCfgParamCtrl.readParamAsBooleanWithDefault("PcmReplServer", "UseJsonFormat",
					false);

			boolean restartServer = locCfgParamCtrl.readParamAsBooleanWithDefault("PcmReplServer", "ServerRestart",
					true);

			IResourcesServerController.ServerCtrlParams params = new IResourcesServerController.ServerCtrlParams();
			params.eventJournal = locLog;
			params.port = getLocalIPPort();
			params.version = appversion;
			params.udrIdentifierConverter = UdrChannelFactory.createIdConverter();
			params.compressed = transmisjaSkompresowana;
			params.serverRestart = restartServer;
			params.useJson = stosujFormatJSON;

			serverCtrl = TResourcesServerFactory.createResourcesServerController(params);

			// The closing action runs closeDataExchange of the Application instance on its own
			// thread and waits for it. It polls every 200 ms for at most one minute, or stops
			// waiting on any Throwable. It then calls System.exit(0) whether or not the close
			// finished.
			serverCtrl.addActionOnClosing(new IResourcesServerController.IActionOnClosing() {

				@Override
				public void close() {
					TRunCloseDataExchange runClose = new TRunCloseDataExchange();

					Thread threadClose = new Thread(runClose, "TRunCloseDataExchange");
					threadClose.start();
					
					long timeStart = TDateTimeFactory.createDateTime().getTime().getTime();

					while (threadClose.isAlive()) {
						try {
							Thread.sleep(200);
							
							long timeNow = TDateTimeFactory.createDateTime().getTime().getTime();
							
							// 1*60*1000 = 60000 ms since timeStart.
							if (timeNow - timeStart > 1*60*1000) // nie więcej niż minuta
								break;
							
						} catch (Throwable e) {
							break;
						}
					}
					
					System.exit(0);
				}

			});

		} catch (IOException e) {
			System.out.println("Wybrany port IP jest ju\u017c zaj\u0119ty sprawd\u017a czy aplikacja nie jest ju\u017c w\u0142\u0105czona!!!!");
			if (locLog != null)
				locLog.logEvent(Level.SEVERE, " [initializeServerThread] ", e);
			throw e;
		} catch (Exception e) {
			// Any other failure is printed and logged the same way, then rethrown unchanged.
			System.out.println(e.getMessage());
			if (locLog != null)
				locLog.logEvent(Level.SEVERE, " [initializeServerThread] ", e);
			throw e;
		}
	}

	public static void stopServer(String sConfigFileName) throws EAppConfigException {
		System.out.println("Plik konfiguracyjny: " + sConfigFileName);
		Application = new TPcmReplAppClient();
		Application.locCfgParamCtrl = AppConfigFactory.createConfigParamController(sConfigFileName, "LocalResources",
				"UserConfigPath");

		String address = "127.0.0.1";
		int port = Application.getLocalIPPort();

		try {
			TRemoteClientFactory.createStopRequest(address, port, null,
					Application.locCfgParamCtrl.readParamAsBooleanWithDefault("PcmReplServer", "TransmissionCompressed",
							false),
					Application.locCfgParamCtrl.readParamAsBooleanWithDefault("PcmReplServer", "UseJsonFormat", false))
					.stopServer();

		} catch (EClientException e) {
			throw new EAppConfigException(e.getMessage(), e);
		}
	}
	
	public static TPcmReplAppClient getApp() {
		return Application;
	}

	/**
	 * Returns {fileCount, fileSize}, which is the reverse of the configured order "size,count".
	 * Example: "128,4" gives {4,128}; "16,4" gives {4,64} because sizes outside 32..512 reset to
	 * 64. Parsing stops at the first bad number: "abc,4" keeps both defaults, {2,64}, and "100,x"
	 * gives {2,100}. Any value count other than two returns {2,64} unchecked.
	 */
	private int[] getLogSize(String section, String param) {
		int fileSize = 64;
		int fileCount = 2;
		String defaults[] = { String.valueOf(fileSize), String.valueOf(fileCount) };
		String sizes[] = locCfgParamCtrl.readParamAsStringsWithDefault(section, param, defaults);
		if (sizes.length == 2) {
			try {
				fileSize = Integer.parseInt(sizes[0]);
				fileCount = Integer.parseInt(sizes[1]);
			} catch (NumberFormatException e) {
			}
			if (fileSize < 32)
				fileSize = 64;
			if (fileSize > 512)
				fileSize = 64;
			if (fileCount < 1)
				fileCount = 2;
			if (fileCount > 64)
				fileCount = 2;
		}
		return new int[] { fileCount, fileSize };
	}

	private void initializeLog() throws Exception {
		try {
			// The text default is "FINER", but an unparsable level leaves logLevel at INFO.
			String loggingLevel = locCfgParamCtrl.readParamAsStringWithDefault("LocalResources", "EventLoggingLevel",
					"FINER");
			int[] logSize = getLogSize("LocalResources", "EventLogSize");
			Level logLevel = Level.INFO;
			try {
				logLevel = Level.parse(loggingLevel);
			} catch (IllegalArgumentException e) {
			}
			// The second element of logSize is the size in MB converted to bytes; with the
			// defaults that is 64 * 1024 * 1024 = 67108864.
			locLog = EventJournalFactory.createEventJournal("pl.com.galnolix.pcpos.log", getEventLogFileName(),
					logSize[1] * 1024 * 1024, logSize[0], logLevel);
			locLog.logEvent(Level.INFO, "Rozpocz\u0119cie pracy, wersja: " + appversion.toStringFormatted());
			locLog.logEvent(Level.INFO, "Wersja JVM: " + System.getProperty("java.vendor") + " "
					+ System.getProperty("java.version"));
			locLog.logEvent(Level.INFO, "System operacyjny: " + System.getProperty("os.name") + " "
					+ System.getProperty("os.arch"));
		} catch (Throwable e) {
			e.printStackTrace();
			throw new Exception("B\u0142\u0105d inicjalizacji logu zdarze\u0144", e);
		}
	}

	/**
	 * The base directory is the config path up to and including its last separator:
	 * "/opt/app/pcm.ini" gives "/opt/app/" and an upgrade directory "/opt/app/upgradesklep/". A
	 * name without a separator is rejected. Needs locLog already set.
	 */
	private void initializeBaseDir(String sConfigFileName) throws EAppConfigException {
		int iPosSeparator = sConfigFileName.lastIndexOf(File.separator);
		if (iPosSeparator > -1) {
			locBaseDir = sConfigFileName.substring(0, iPosSeparator + 1);
			locLog.logEvent(Level.INFO, "Ustalony zostal katalog bazowy: " + locBaseDir);

			locUpgradeDir = locBaseDir + "upgradesklep" + System.getProperty("file.separator");
			File finUpgrade = new File(locUpgradeDir);
			if (!finUpgrade.exists()) {
				// mkdir creates only the last directory level, and its result is not checked.
				finUpgrade.mkdir();
				locLog.logEvent(Level.INFO, "Zalozony zostal katalog dla plikow upgradeu: " + locUpgradeDir);
			}
		} else
			throw new EAppConfigException("Nie mozna ustalic katalogu bazowego na podstawie: " + sConfigFileName);
	}

	/**
	 * Looks in LocalResources first. If the key is missing, it takes the Application section value
	 * and writes it back under LocalResources, so later reads find it there. If both reads fail,
	 * the first exception is wrapped.
	 */
	public String getEventLogFileName() throws Exception {
		String sFileName = "";
		try {
			sFileName = locCfgParamCtrl.readParamAsString("LocalResources", "EventLogFile");
		} catch (EAppConfigException e) {
			try {
				sFileName = locCfgParamCtrl.readParamAsString("Application", "EventLogFile");
				locCfgParamCtrl.writeParamAsString("LocalResources", "EventLogFile", sFileName);
			} catch (EAppConfigException e1) {
				throw new Exception("B\u0142\u0105d odczytu parametru LocalResources_EventLogFile", e);
			}
		}
		return sFileName;
	}

	private void initializeDb() {
		// The database sees only the PcmDatabase section parameters.
		locDb = new TPcmDb(AppConfigFactory.createSingleSectionParams(locCfgParamCtrl, "PcmDatabase"), locLog);
	}

	/**
	 * Used both by the local server and by stopServer to reach it; 59998 when the key is absent.
	 */
	public int getLocalIPPort() {
		return locCfgParamCtrl.readParamAsIntWithDefault("LocalResources", "LocalPortNumber", 59998);
	}

	/**
	 * Builds the server list: ServerIP/ServerPortNumber first, then ServerIP1, ServerIP2, and so
	 * on. Scanning stops at the first missing index, so with ServerIP1 set, ServerIP2 absent and
	 * ServerIP3 set, only two addresses are used. A missing numbered port falls back to the main
	 * port.
	 */
	private void initializeStoreChainClient() {
		ArrayList<TBaseClientService.ISrvAdress> aSrvAdress = new ArrayList<TBaseClientService.ISrvAdress>();

		String stringResIP = locCfgParamCtrl.readParamAsStringWithDefault("PcmReplServer", "ServerIP", "127.0.0.1");
		int numRes = locCfgParamCtrl.readParamAsIntWithDefault("PcmReplServer", "ServerPortNumber", 59999);
		int serverTimeout = locCfgParamCtrl.readParamAsIntWithDefault("PcmReplServer", "ServerTimeout", 60);
		boolean transmisjaSkompresowana = locCfgParamCtrl.readParamAsBooleanWithDefault("PcmReplServer",
				"TransmissionCompressed", false);
		boolean stosujFormatJSON = locCfgParamCtrl.readParamAsBooleanWithDefault("PcmReplServer", "UseJsonFormat",
				false);

		aSrvAdress.add(TRemoteClientFactory.createSrvAdress(stringResIP, numRes));

		int ind = 1;
		while (true) {
			boolean isoka = true;
			String resourceIP = "";
			int resourcePortNumber = numRes;
			try {
				resourceIP = locCfgParamCtrl.readParamAsString("PcmReplServer", "ServerIP" + Integer.toString(ind));
			} catch (Throwable e) {
				isoka = false;
			}
			if (!isoka)
				break;

			try {
				resourcePortNumber = locCfgParamCtrl.readParamAsInt("PcmReplServer",
						"ServerPortNumber" + Integer.toString(ind));
			} catch (Throwable e) {
			}

			aSrvAdress.add(TRemoteClientFactory.createSrvAdress(resourceIP, resourcePortNumber));
			ind++;
		}

		TBaseClientService.ISrvAdress[] aAdr = new TBaseClientService.ISrvAdress[aSrvAdress.size()];
		for (int i = 0; i < aSrvAdress.size(); i++) {
			aAdr[i] = aSrvAdress.get(i);
		}

		// When a read or decryption fails, the values obtained before the failure are kept. If a
		// client certificate is configured, startup then stops; otherwise the non-SSL branch is used.
		String certificate = "";
		String certificatePassword = "";
		String trustedRepository = "";
		String trustedRepositoryPassword = "";
		try {
			certificate = locCfgParamCtrl.readParamAsStringWithDefault("Authorization", "ClientCertificate", "");
			certificatePassword = locCfgParamCtrl.readParamAsStringWithDefault("Authorization",
					"ClientCertificatePassword", "");
			certificatePassword = TEncFileFactory.decryptPasswd(certificatePassword,
					TStoreChainCommWorker.ENCRYPT_PASSWD);
			trustedRepository = locCfgParamCtrl.readParamAsStringWithDefault("Authorization", "TrustedRepository", "");
			trustedRepositoryPassword = locCfgParamCtrl.readParamAsStringWithDefault("Authorization",
					"TrustedRepositoryPassword", "");
			trustedRepositoryPassword = TEncFileFactory.decryptPasswd(trustedRepositoryPassword,
					TStoreChainCommWorker.ENCRYPT_PASSWD);
		} catch (Throwable e) {
			locLog.logEvent(Level.SEVERE, "Blad podczas odczytu kluczy SSL: " + e.getMessage(), e);
			if (certificate.length() > 0)
				throw new IllegalStateException("Blad podczas odczytu kluczy SSL: " + e.getMessage(), e);
		}

		// The SSL-style constructor is chosen only when all four values are non-empty. It takes no
		// compression flag, so TransmissionCompressed applies only in the other branch.
		if (certificate.length() > 0 && certificatePassword.length() > 0 && trustedRepository.length() > 0
				&& trustedRepositoryPassword.length() > 0)
			locClientService = new TPcmReplClientService(aAdr, appversion, locLog,
					TPcmReplCommWorker.getResourceName(), certificate, certificatePassword, trustedRepository,
					trustedRepositoryPassword, serverTimeout, stosujFormatJSON);
		else
			locClientService = new TPcmReplClientService(aAdr, appversion, locLog,
					TPcmReplCommWorker.getResourceName(), serverTimeout, transmisjaSkompresowana, stosujFormatJSON);
	}

	/**
	 * All label printer, discount user and data exchange settings are applied to the runnable
	 * before its thread is created or run.
	 */
	private void initializePcmRepl(TRunPcmRepl.TypPelnegoOdtwarzaniaBazySklepu sklepu,
			boolean zignorujWczesniejszeZapamietaneOdtwarzanie) {

		locRunRepl = new TRunPcmRepl(locLog, locClientService, locDb, locUpgradeDir, sklepu,
				zignorujWczesniejszeZapamietaneOdtwarzanie);

		String etIP = locCfgParamCtrl.readParamAsStringWithDefault("Etykiety", "DrukarkaIP", "");
		String etKKS = locCfgParamCtrl.readParamAsStringWithDefault("Etykiety", "KKSPath", "");
		int etPort = locCfgParamCtrl.readParamAsIntWithDefault("Etykiety", "DrukarkaPort", 0);
		int etIleSztuk = locCfgParamCtrl.readParamAsIntWithDefault("Etykiety", "IleEtykiet", 1);
		boolean etNieDrukujBezCeny = locCfgParamCtrl.readParamAsBooleanWithDefault("Etykiety", "NieDrukujBezCeny",
				false);
		boolean etNieDrukujBezStanu = locCfgParamCtrl.readParamAsBooleanWithDefault("Etykiety", "NieDrukujBezStanu",
				false);

		int przUzytkownik = locCfgParamCtrl.readParamAsIntWithDefault("Przeceny", "IdUzytkownika", 0);

		locRunRepl.setDrukarkeEtykiet(etIP, etPort, etIleSztuk, etKKS, etNieDrukujBezStanu, etNieDrukujBezCeny);

		locRunRepl.setUzIdDlaPrzecen(przUzytkownik);

		boolean bCCBezPowiazanCentralnych = locCfgParamCtrl.readParamAsBooleanWithDefault("DataExchange",
				"CCBezPowiazanCentralnych", false);
		locRunRepl.setBezPowiazanCentralnych(bCCBezPowiazanCentralnych);

		boolean bEksportJkCentralaNaModemach = locCfgParamCtrl.readParamAsBooleanWithDefault("DataExchange",
				"EksportJakCentralaNaModemach", false);
		locRunRepl.setEksportJakCentralaNaModemach(bEksportJkCentralaNaModemach);

		// When the runnable is run in the calling thread, locThreadRepl is never started. Its
		// isAlive stays false, so the wait loops in closeDataExchange and waitUntilRunning return
		// immediately.
		locThreadRepl = new Thread(locRunRepl);

		locThreadRepl.setName("W\u0105tek wymiany danych");

		// gdy sklep jest w trakcie odtwarzania to wywołujemy uruchomienie w tym
		// samym wątku, aby była gwarancja że ta procedura się zakończy zanim dostaniemy się do
		// obsługi makr
		if (sklepu != TRunPcmRepl.TypPelnegoOdtwarzaniaBazySklepu.Brak)
			locThreadRepl.run();
		else
			locThreadRepl.start();
	}

	/**
	 * Checks for the file in locBaseDir. Before initializeBaseDir has run, locBaseDir is empty and
	 * the path resolves against the working directory.
	 */
	boolean czyJestProgramSerwisowy() {
		boolean bFileFound = true;
		if (!new File(locBaseDir + "ServiceRepl.exe").exists())
			bFileFound = false;

		return bFileFound;
	}

	/**
	 * Replaces upgrade.tmp in the base directory with sKomunikat. It returns true only when the
	 * write and close complete; failures are logged and give false. writeBytes stores only the low
	 * byte of each char, so characters above 255 are truncated.
	 */
	boolean wywolajUpgrade(String sKomunikat) {
		boolean bUpgradeOk = false;
		try {
			String sNazwaObslugi = "upgrade.tmp";
			String sPomFileName = locBaseDir + sNazwaObslugi;
			File fUpgrade = new File(sPomFileName);
			if (fUpgrade.exists())
				fUpgrade.delete();

			RandomAccessFile randomFile = new RandomAccessFile(fUpgrade, "rw");
			randomFile.writeBytes(sKomunikat);
			randomFile.close();
			bUpgradeOk = true;
		} catch (Throwable e) {
			locLog.logEvent(Level.SEVERE, "Blad podczas wykonywania upgradeu programu: " + e.getMessage(), e);
		}

		return bUpgradeOk;
	}

	/**
	 * 15*60 = 900 s, compared as 900000 ms in waitUntilRunning.
	 */
	private long locTimeoutConnectSec = 15 * 60; // sekund

	/**
	 * Watchdog loop that returns at once when no replication thread exists, otherwise polls every
	 * 2 s while the thread is alive. It exits the process with status 0 when the last pre-connect
	 * timestamp is more than 900 s old or the runnable flags a send/receive timeout. Interrupts
	 * are logged and polling continues.
	 */
	public void waitUntilRunning() {

		if (locThreadRepl != null) {
			locLog.logEvent(Level.SEVERE, "[TPcmReplAppClient.waitUntilRunning] - wejscie");

			while (locThreadRepl.isAlive()) {
				try {

					IDateTime ldLastTimeBeforeConnect = locRunRepl.getLastTimeBeforeConnect();

					// A null timestamp skips the connect check; for example, one taken 901 s ago
					// triggers the exit.
					if (ldLastTimeBeforeConnect != null) {

						IDateTime ldTimeNow = TDateTimeFactory.createDateTime();
						long timeDiff = ldTimeNow.getTime().getTime() - ldLastTimeBeforeConnect.getTime().getTime();

						if (timeDiff > locTimeoutConnectSec * 1000L) {
							locLog.logEvent(Level.SEVERE,
									"[TPcmReplAppClient.waitUntilRunning] - wykryte zatrzymanie watku na funkcji connect()");
							locLog.logEvent(Level.SEVERE, "[TPcmReplAppClient.waitUntilRunning] - koniec pracy 1");
							Thread.sleep(250);
							System.exit(0);
						}
					}

					if (locRunRepl.isSendReceiveTimeout()) {
						locLog.logEvent(Level.SEVERE,
								"[TPcmReplAppClient.waitUntilRunning] - wykryte zatrzymanie watku na operacji send, receive");
						locLog.logEvent(Level.SEVERE, "[TPcmReplAppClient.waitUntilRunning] - koniec pracy 2");
						Thread.sleep(250);
						System.exit(0);
					}

					Thread.sleep(2000);
				} catch (InterruptedException e) {
					locLog.logEvent(Level.SEVERE, "[TPcmReplAppClient.waitUntilRunning] - InterruptedException", e);
				}
			}

			locLog.logEvent(Level.SEVERE, "[TPcmReplAppClient.waitUntilRunning] - wyjscie");
		}
	}

	/**
	 * Inner, not static, so it closes the outer instance that registered the closing action.
	 */
	private class TRunCloseDataExchange implements Runnable {
		@Override
		public void run() {
			closeDataExchange();
		}
	}
}
