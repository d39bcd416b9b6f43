/*
 * Keeps one application instance in a static field and builds it in a fixed order: config
 * controller, event journal, database, replication client service, local resources server, then
 * the data-exchange thread. The journal comes first because every later part receives locLog. The
 * local server registers a closing action that calls closeDataExchange, which stops the thread,
 * closes the connection, disconnects the database and logs the shutdown. stopServer builds an
 * instance that holds only the config controller, uses it to find the local port, and sends a stop
 * request to 127.0.0.1.
 */
package pl.com.galnolix.pcm72.pcmrepl;

import java.io.IOException;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.appversioncontrol.TAppVersionFactory;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.remoteresources.client.EClientException;
import pl.com.galnolix.remoteresources.client.TRemoteClientFactory;
import pl.com.galnolix.remoteresources.server.IResourcesServerController;
import pl.com.galnolix.remoteresources.server.TResourcesServerFactory;
import pl.com.galnolix.udrchannel.UdrChannelFactory;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Aplikacja klienta replikacji PCM.
 * <p>Korzysta z sekcji pliku konfiguracyjnego:
 * <pre>
 * [LocalResources]
 * EventLoggingLevel=
 * EventLogFile=
 * EventLogSize=
 * UserConfigPath=
 * LocalPortNumber=
 * 
 * [PcmReplServer]
 * ServerIP=
 * ServerPortNumber=
 * ServerTimeout=
 * TransmissionCompressed=
 * 
 * [PcmDatabase]
 * </pre>
 */
public class TPcmReplAppClient {

	/**
	 * Set by both initialize and stopServer, so each call replaces the instance that getApp
	 * returns.
	 */
	private static TPcmReplAppClient Application = null;
	private IEventJournal locLog = null;
	private IConfigParamController locCfgParamCtrl = null;
	private TPcmReplClientService locClientService = null;
	/**
	 * Static and assigned only in initializeLocalServer. The closing action it holds is bound to
	 * the instance that was current at that moment.
	 */
	private static IResourcesServerController serverCtrl = null;
	private TPcmDb locDb = null;
	private TRunPcmRepl locRunRepl = null;
	private Thread locThreadRepl = null;

	private static IAppVersion appversion = TAppVersionFactory.createAppVersion(7, 3, 51, 0);
	//----------------------
	// Funkcje statyczne
	//----------------------
	/**
	 * Data produkcji/budowy aplikacji
	 */
	public static IDateTime getApplicationDate(){
		// If the fixed date is rejected, the error is printed and createDateTime() with no
		// arguments is returned instead.
		try {
			return TDateTimeFactory.createDateTime(2012, 1, 15);
		} catch (EInvalidDateTimeException e) {
			e.printStackTrace();
		}
		return TDateTimeFactory.createDateTime();
	}

	public static IAppVersion getApplicationVersion(){
		return appversion;
	}

	//-------------------------------------------------
	// Kończenie pracy serwera, wywoływane przez serwer
	//-------------------------------------------------
	void closeDataExchange(){
		// Only runs when initializePcmRepl has created the runnable. After requestStop it polls
		// every 100 ms, so a thread still busy after 10 s is left running and shutdown goes on
		// without it.
		if (locRunRepl!=null){
			locRunRepl.requestStop();
			long tick=System.currentTimeMillis();
			while ( (locThreadRepl.isAlive()) &&
							(System.currentTimeMillis()-tick <= 10000) ){ //Czekam 10 sekund lub do konca pracy  watku
				try {
					Thread.sleep(100); // 0.1 sek.
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// The connection is closed only after the thread has stopped or the wait has run out, and
		// the database after that. The journal is written last because the earlier steps may still
		// log to it.
		if (locClientService!=null){
			locClientService.closeConnection();
		}

		if (locDb!=null)
			locDb.disconnect();

		if (locLog!=null){
			locLog.logEvent(Level.INFO, "Koniec pracy, wersja: "+ appversion.toStringFormatted());
		}

	}

	//------------------------------------
	// Tworzenie, uruchamianie oraz kończenie pracy
	//------------------------------------
	public static void initialize(String configFile) throws Exception{
		System.out.println("Plik konfiguracyjny: "+ configFile);
		// A new instance replaces any earlier one, and the earlier one is not closed here. If any
		// step throws, the steps after it do not run, and Application keeps the partly built
		// instance.
		Application = new TPcmReplAppClient();
		Application.locCfgParamCtrl = AppConfigFactory.createConfigParamController(configFile, "LocalResources", "UserConfigPath");
		// Must come before the other steps, because the database, client service, server and
		// replication runnable all receive locLog.
		Application.initializeLog();
		Application.initializeDb();
		Application.initializeStoreChainClient();
		Application.initializeLocalServer();
		Application.initializePcmRepl();
	}

	private void initializeLocalServer() throws Exception{
		try {
			// Reads the same TransmissionCompressed key, with the same default of false, as the
			// client service and stopServer, so all of them agree on compression.
			final boolean zipcompressed = locCfgParamCtrl.readParamAsBooleanWithDefault("PcmReplServer", "TransmissionCompressed", false);
			IResourcesServerController.ServerCtrlParams params = new IResourcesServerController.ServerCtrlParams();
			params.eventJournal = locLog;
			params.port = getLocalIPPort();
			params.version = appversion;
			params.udrIdentifierConverter = UdrChannelFactory.createIdConverter();
			params.compressed = zipcompressed;
			serverCtrl = TResourcesServerFactory.createResourcesServerController(params);
			serverCtrl.addActionOnClosing(new IResourcesServerController.IActionOnClosing(){
				@Override
				public void close() {
					TPcmReplAppClient.this.closeDataExchange();				}
			});
		} catch (IOException e) {
			System.out.println("Wybrany port IP jest ju\u017c zaj\u0119ty sprawd\u017a czy aplikacja nie jest ju\u017c w\u0142\u0105czona!!!!");
			if (locLog!=null)
				locLog.logEvent(Level.SEVERE, " [initializeServerThread] ", e);
			throw e; 
		} catch (Exception e) {
			System.out.println(e.getMessage());
			if (locLog!=null)
				locLog.logEvent(Level.SEVERE, " [initializeServerThread] ", e);
			throw e;
		}
	}


	/**
	 * Wysyła żądanie zatrzymania do serwera lokalnego działającego na tym komputerze.
	 * @param configFile
	 * @throws EAppConfigException
	 */
	public static void stopServer(String configFile) throws EAppConfigException {
		System.out.println("Plik konfiguracyjny: " + configFile);
		// This instance has no journal, database or thread. It only serves to read the port and
		// the compression flag.
		Application = new TPcmReplAppClient();
		Application.locCfgParamCtrl = AppConfigFactory.createConfigParamController(configFile, "LocalResources", "UserConfigPath");
		String serverip = "127.0.0.1";
		// Uses the same LocalPortNumber key and default as the server side, so stop reaches the
		// running instance when both read the same config file.
		int portnumber = Application.getLocalIPPort();
		try {
			TRemoteClientFactory.createStopRequest(serverip, portnumber, null, Application.locCfgParamCtrl.readParamAsBooleanWithDefault("PcmReplServer", "TransmissionCompressed", false)).stopServer();
		} catch (EClientException e) {
			// Wrapped so that callers handle a single exception type.
			throw new EAppConfigException(e.getMessage(), e);
		}
	}


	/**
	 * Uchwyt do obiektu aplikacji
	 */
	public static TPcmReplAppClient getApp(){
		return Application;
	}

	/**
	 * Czyta rozmiar logu
	 */
	private int[] getLogSize(final String aSection, final String aKey) {
		// Defaults are 64 MB and 2 files. The limits apply only when the read yields exactly two
		// strings. A size outside 32..512 or a count outside 1..64 falls back to its own default.
		// Example: "600","3" gives {64, 3}.
		int defsize = 64;
		int defnum = 2;
		String[] sizze = {String.valueOf(defsize), String.valueOf(defnum)};
		sizze = locCfgParamCtrl.readParamAsStringsWithDefault(aSection, aKey, sizze);
		int size = defsize;
		int counter = defnum;
		if (sizze.length==2){
			try {
				size = Integer.parseInt(sizze[0]);
				counter = Integer.parseInt(sizze[1]);
			} catch (NumberFormatException e) {}
			if (size<32) size=defsize;
			if (size>512) size=defsize;
			if (counter<1) counter=defnum;
			if (counter>4*16) counter=defnum;
		}
		int[] ret = {size, counter};
		return ret;
	}

	private void initializeLog() throws Exception {
		try{
			final String locloglevel = locCfgParamCtrl.readParamAsStringWithDefault("LocalResources", "EventLoggingLevel", "FINER");
			final int[] logsize = getLogSize("LocalResources", "EventLogSize");
			Level leval;
			try {
				// Level.parse accepts level names such as FINE or numeric strings. Any other text
				// falls back to INFO.
				leval = Level.parse(locloglevel);
			} catch (IllegalArgumentException e) {
				leval = Level.INFO;
			}
			// The size is turned from MB into bytes: 64 gives 67108864. The 512 cap keeps the
			// product within int range.
			locLog = EventJournalFactory.createEventJournal("pl.com.galnolix.pcpos.log", getEventLogFileName(), logsize[0]*1024*1024, logsize[1], leval);
			locLog.logEvent(Level.INFO, "Rozpocz\u0119cie pracy, wersja: "+ appversion.toStringFormatted());
			locLog.logEvent(Level.INFO, "Wersja JVM: "+ System.getProperty("java.vendor") + " " + System.getProperty("java.version"));
			locLog.logEvent(Level.INFO, "System operacyjny: "+ System.getProperty("os.name")+ " " + System.getProperty("os.arch"));
		}catch(Throwable t){
			t.printStackTrace();
			throw new Exception("Błąd inicjalizacji logu zdarzeń", t);
		}
	}

	/**
	 * Czyta z pliku konfiguracyjnego nazwę pliku logu
	 */
	public String getEventLogFileName() throws Exception {
		// When LocalResources has no EventLogFile, the value from the Application section is
		// copied into LocalResources, so later reads find it there. If neither section has it, the
		// first error is given as the cause.
		try {
			return locCfgParamCtrl.readParamAsString("LocalResources", "EventLogFile");
		} catch (EAppConfigException e) {
			try {
				String name = locCfgParamCtrl.readParamAsString("Application", "EventLogFile");
				locCfgParamCtrl.writeParamAsString("LocalResources", "EventLogFile", name);
				return name;
			} catch (EAppConfigException e1) {
				throw new Exception("Błąd odczytu parametru LocalResources_EventLogFile", e);
			}
		}
	}


	private void initializeDb() {
		// The database receives only the PcmDatabase section of the configuration.
		locDb = new TPcmDb(AppConfigFactory.createSingleSectionParams(locCfgParamCtrl, "PcmDatabase"), locLog);
	}

	/**
	 * Numer portu, na którym uruchamiany jest serwer lokalny
	 */
	public int getLocalIPPort(){
		return locCfgParamCtrl.readParamAsIntWithDefault("LocalResources", "LocalPortNumber", 59998);
	}

	private void initializeStoreChainClient(){
		String serverip = locCfgParamCtrl.readParamAsStringWithDefault("PcmReplServer", "ServerIP", "127.0.0.1");
		final int portnumber = locCfgParamCtrl.readParamAsIntWithDefault("PcmReplServer", "ServerPortNumber", 59999);
		final int timeout = locCfgParamCtrl.readParamAsIntWithDefault("PcmReplServer", "ServerTimeout", 60);
		final boolean zipcompressed = locCfgParamCtrl.readParamAsBooleanWithDefault("PcmReplServer", "TransmissionCompressed", false);
		locClientService = new TPcmReplClientService(serverip, portnumber, appversion, locLog, TPcmReplCommWorker.getResourceName(), timeout, zipcompressed);
	}

	/**
	 * Tworzymy i uruchamiamy wątek wymiany danych
	 */
	private void initializePcmRepl() {
		locRunRepl = new TRunPcmRepl(locLog, locClientService, locDb);
		// The thread is started last, after every part it uses has been built.
		locThreadRepl = new Thread(locRunRepl);
		locThreadRepl.setName("W\u0105tek wymiany danych");
		locThreadRepl.start();
	}

	/**
	 * Czeka, aż wątek wymiany danych się zakończy
	 */
	public void waitUntilRunning(){
		// Returns at once if the thread was never created. It checks once a second, and an
		// interrupt is only printed, after which waiting continues.
		if (locThreadRepl!=null){
			while (locThreadRepl.isAlive()){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
