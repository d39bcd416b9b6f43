/*
 * Holds the process-wide application instance that initialize builds and getApp returns.
 * initialize reads the configuration through the parameter controller, then creates two event
 * journals, a memory reporter, two database objects and the service client. It then starts the
 * exchange worker at once in silent mode or opens the Swing main window otherwise. Unless local
 * configuration is chosen, it also opens a local resources server whose closing action shuts the
 * application down and exits. The worker runs TMPlatformMainRun on its own thread; the close
 * methods ask it to stop and wait a bounded time. All parts report through one shared progress
 * listener.
 */
package pl.com.galnolix.mplatform;

import java.awt.EventQueue;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import javax.swing.UIManager;

import pl.com.galnolix.appbasegui.TBlockingProgressDialog;
import pl.com.galnolix.appbasegui.TCommonIconResource;
import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.TMemoryReporter;
import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.appversioncontrol.TAppVersionFactory;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.mplatform.ui.TMPlatformMainFrame;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.progress.TUiBlockingListener;
import pl.com.galnolix.remoteresources.server.IResourcesServerController;
import pl.com.galnolix.remoteresources.server.TResourcesServerFactory;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPlatformServiceClient;
import pl.com.galnolix.udrchannel.UdrChannelFactory;
import pl.com.galnolix.utilities.comm.json.EJsonCommException;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.xml.handler.TXMLHandlerCreator;

/**
 * Klasa główna aplikacji
 */
public class TMPlatformApp {

    private static IAppVersion appversion = TAppVersionFactory.createAppVersion(7, 5, 61, 142);
    /**
     * Null until initialize runs, so getApp returns null before that; each call to initialize
     * replaces it with a new instance.
     */
    private static TMPlatformApp Application = null;

    /**
     * True for a headless start. It decides whether the worker starts inside initialize and
     * whether the UI is built, and it is passed to the database connection test.
     */
    private static boolean locIsSillentMode;
    // instancja dziennika zdarzeń
    private IEventJournal locLog = null;
    /**
     * Separate journal handed only to the service client, so service traffic is logged apart from
     * locLog.
     */
    private IEventJournal locServiceLog = null;

    /**
     * Both fields stay null until startMPlatform starts a worker. closeMPlatformService clears
     * only the runnable, not the thread.
     */
    private Thread locThreadMPlatform = null;
    private TMPlatformMainRun locRunMPlatform = null;
    /**
     * locDb is used for the connection test, the default parameters and the availability check.
     * The separate locDbForExchange object is the one handed to the worker.
     */
    private TMPLatformDb locDb = null;
    private TMPLatformDb locDbForExchange = null;

    // kontroler parametrów
    private TMPlatformParamController locParamController = null;
    // informator o zużyciu pamięci
    private TMemoryReporter locMemReporter = null;

    private TMPlatformServiceClient locMplatformClient = null;

    /**
     * Until addListener is called, this empty listener receives the connection-test callbacks from
     * initializeDatabase and is given to any worker started meanwhile.
     */
    private IMPlatformProgressListener locListener = new TLocProgressEmptyListener();

    private TMPlatformMainFrame locMainWindow;

    public static TMPlatformApp getApp() {
        return Application;
    }

    public IEventJournal getLogger() {
        return locLog;
    }

    public IEventJournal getServiceLog() {
        return locServiceLog;
    }

    public static IAppVersion getAppversion() {
        return appversion;
    }

    public TMPlatformParamController getParamController() {
        return locParamController;
    }

    public TMPLatformDb getDb() {
        return locDb;
    }

    /**
     * The parameter controller comes first because every later step reads it, and the journals
     * come before the database because initializeDatabase logs to locLog. Any failing step throws
     * out of here before the later steps run. For example, initialize(conf, true, false) starts
     * the worker, opens the local server and builds no UI. initialize(conf, false, true) builds
     * the UI without the worker or the server.
     */
    public static void initialize(String fileConf, boolean sillentMode, boolean localConf) throws Exception {
        Application = new TMPlatformApp();

        TMPlatformApp.locIsSillentMode = sillentMode;

        Application.locParamController = new TMPlatformParamController(AppConfigFactory.createConfigParamController(fileConf, "LocalResources", "UserConfigPath"));

        Application.initializeLog(localConf);
        Application.initializeLogService(localConf);
        Application.initializeMemoryReporter();
        Application.initializeDatabase();
        Application.initializeMPLatform();
        // In UI mode the worker is not started here.
        if (locIsSillentMode) {
            Application.startMPlatform(false, null);
        }
        // With localConf no local server is opened, so this instance cannot be reached through the
        // local port.
        if (!localConf) {
            Application.initializeLocalServer();
        }
        if (!locIsSillentMode) {
            Application.initializeUI(localConf);
        }
    }

    /**
     * The connection test reports its result to the current listener before the default parameters
     * are written. When startMPlatformServiceAndDatabase calls this again, both database fields
     * are replaced with new objects.
     */
    private void initializeDatabase() throws EAppConfigException {

        locDb = new TMPLatformDb(locParamController, locLog);
        locDb.testConnection(locIsSillentMode, locListener);
        locDb.writeDefaultParams(locParamController);

        locDbForExchange = new TMPLatformDb(locParamController, locLog);
    }

    private void initializeMemoryReporter() {
        locMemReporter = new TMemoryReporter(10 * 60, // 10min,
                1 * 60 * 60, // 1h
                locLog, "", "");
    }

    /**
     * The port and application path are passed empty and the host alone comes from the
     * configuration. Timeouts are converted from seconds to milliseconds, so 30 becomes 30000. A
     * worker that is already running keeps the client it was given.
     */
    public void initializeMPLatform() throws EJsonCommException {

        String mplAddr = locParamController.readParamMPlatformServiceHost();
        String mplPort = "";
        String mplApp = "";
        int connTimeout = locParamController.readParamConnectTimeoutSec() * 1000;
        int readTImeout = locParamController.readParamReadTimeoutSec() * 1000;
        locMplatformClient = new TMPlatformServiceClient(mplAddr, mplPort, mplApp,
                connTimeout, readTImeout,
                locServiceLog, new TXMLHandlerCreator());
    }

    /**
     * Returns without starting anything when locDb reports the service as unavailable;
     * locRunMPlatform then keeps its previous value, which is null on the first call. The
     * transmission delay is converted to milliseconds, so 5 seconds becomes 5000, while the
     * diagnostic interval is passed unchanged.
     */
    public void startMPlatform(boolean nonTransmissionForThisStart, TUiBlockingListener blockListener) {
        if (!locDb.isAvailableMPlatform()) {
            return;
        }
        int transDelay = locParamController.readParamTransmissionDelaySec();
        boolean mplatformChangePriceType = locParamController.readParamMPlatformChangePriceType();
        int diagnosticInterval = locParamController.readParamDiagnosticInterval();
        locRunMPlatform = new TMPlatformMainRun(nonTransmissionForThisStart, locMplatformClient, locDbForExchange,
                transDelay * 1000,
                diagnosticInterval,
                mplatformChangePriceType, locLog, locListener, blockListener);

        locThreadMPlatform = new Thread(locRunMPlatform);
        locThreadMPlatform.setName("Wątek PcmPlatform");
        locThreadMPlatform.start();
    }

    // inicjalizacja dziennika zdarzeń
    private void initializeLog(boolean localConf) throws Exception {
        // Any Throwable, errors included, is rethrown as Exception, so initialize stops before the
        // database is touched.
        try {
            Level eventLogLevel = locParamController.readParamLogLevel();
            //setup log size
            int[] logSize
                    = locParamController.getLogSize(
                            "LocalResources", "EventLogSize");

            String nameForService = locParamController.readParamLogFileName();
            // The suffix gives a local-configuration instance a file name different from the one a
            // normal start uses.
            if (localConf) {
                nameForService = nameForService + "localconf_";
            }

            // logSize[1] is multiplied by 1024*1024, so a value of 10 passes 10485760; logSize[0]
            // is passed as it is.
            locLog = EventJournalFactory.createEventJournal(
                    "pl.com.galnolix.mplatform", nameForService, 1024 * 1024 * logSize[1], logSize[0], eventLogLevel);
            locLog.logEvent(Level.INFO, "Rozpoczęcie pracy, wersja: " + appversion.toStringFormatted());
            locLog.logEvent(Level.INFO, "Wersja JVM: " + System.getProperty("java.vendor") + " " + System.getProperty("java.version"));
            locLog.logEvent(Level.INFO, "System operacyjny: " + System.getProperty("os.name") + " " + System.getProperty("os.arch"));
        } catch (Throwable e) {
            e.printStackTrace();
            throw new Exception("Błąd inicjalizacji logu zdarzeń", e);
        }
    }

    /**
     * Same steps as initializeLog, but with the service log level and file name. It reads the same
     * EventLogSize setting as the main journal.
     */
    private void initializeLogService(boolean localConf) throws Exception {
        try {
            int[] logSize
                    = locParamController.getLogSize(
                            "LocalResources", "EventLogSize");

            Level eventLogLevelService = locParamController.readParamMPlatformServiceLogLevel();
            String nameForService = locParamController.readParamMPlatformServiceLogFileName();
            if (localConf) {
                nameForService = nameForService + "localconf_";
            }
            locServiceLog = EventJournalFactory.createEventJournal(
                    "pl.com.galnolix.mplatformservice", nameForService, 1024 * 1024 * logSize[1], logSize[0], eventLogLevelService);
            locServiceLog.logEvent(Level.INFO, "Rozpoczęcie pracy, wersja: " + appversion.toStringFormatted());
            locServiceLog.logEvent(Level.INFO, "Wersja JVM: " + System.getProperty("java.vendor") + " " + System.getProperty("java.version"));
            locServiceLog.logEvent(Level.INFO, "System operacyjny: " + System.getProperty("os.name") + " " + System.getProperty("os.arch"));
        } catch (Throwable e) {
            e.printStackTrace();
            throw new Exception("Błąd inicjalizacji logu zdarzeń", e);
        }
    }

    // inicjalizacja serwera lokalnego
    private void initializeLocalServer() throws Exception {
        // Compression, JSON and server restart are all off. Both catch blocks log to locLog when
        // it exists and rethrow, so a failure here stops initialize before the UI is built.
        try {
            boolean compressed = false;
            boolean json = false;
            boolean serverRestart = false;

            IResourcesServerController.ServerCtrlParams params = new IResourcesServerController.ServerCtrlParams();
            params.port = locParamController.readParamServerLocalPort();
            params.eventJournal = locLog;
            params.version = appversion;
            params.udrIdentifierConverter = UdrChannelFactory.createIdConverter();
            params.compressed = compressed;
            params.serverRestart = serverRestart;
            params.useJson = json;
            IResourcesServerController serverController = TResourcesServerFactory.createResourcesServerController(params);
            //dodanie akcji na zamknięciach aplikacji z poziomu serwera
            serverController.addActionOnClosing(new IResourcesServerController.IActionOnClosing() {
                public void close() {
                    Runnable run = new Runnable() {
                        public void run() {
                            closeMPlatformApp();
                        }
                    };

                    Thread t = new Thread(run, "TRunCloseDataExchange");
                    t.start();
                    long start = TDateTimeFactory.createDateTime().getTime().getTime();
                    while (t.isAlive()) {
                        try {
                            Thread.sleep(200);
                            if (TDateTimeFactory.createDateTime().getTime().getTime() - start > 60000) { //czekaj 60 sek.
                                break;
                            }
                        } catch (Throwable e) {
                            break;
                        }
                    }
                    System.exit(0);
                }
            });

        } catch (IOException e) {
            System.out.println("Wybrany port IP jest już zajęty sprawdź czy aplikacja nie jest już włączona!!!!");
            if (locLog != null) {
                locLog.logEvent(Level.SEVERE, " [initializeServerThread] ", e);
            }
            throw e;
        } catch (Exception e) {
            System.out.println(e.getMessage());
            if (locLog != null) {
                locLog.logEvent(Level.SEVERE, " [initializeServerThread] ", e);
            }
            throw e;
        }
    }

    private void initializeUI(boolean localConf) {
        // Any failure, including one while building the window, is only printed to stderr, so
        // initialize still returns normally even if no window was made.
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            //ustawiamy ścieżkę do ikonek
            TCommonIconResource.initIcons("/pl/com/galnolix/resources/", 60);
            // The window is constructed on the calling thread, and only showGui is queued to the
            // Swing event thread.
            locMainWindow = new TMPlatformMainFrame(localConf);
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    locMainWindow.showGui();
                }
            });
        } catch (Throwable thr) {
            System.err.println("Błąd modyfikacji Look&Feel:");
            thr.printStackTrace(System.err);
        }
    }

    /**
     * Restart path: it optionally creates new database objects, always creates a new service
     * client, then starts a worker with transmission allowed and no blocking listener.
     */
    public void startMPlatformServiceAndDatabase(boolean initDb) throws EAppConfigException, EJsonCommException {
        if (initDb) {
            initializeDatabase();
        }
        initializeMPLatform();
        startMPlatform(false, null);
    }

    /**
     * The worker is stopped before the connections are closed, since it was given
     * locDbForExchange. Neither journal is closed, so the final log entry can still be written.
     */
    public void closeMPlatformApp() {
        closeMPlatformService();
        closeDatabase();
        if (locMemReporter != null) {
            locMemReporter.close();
        }
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "Koniec pracy, wersja: " + appversion.toStringFormatted());
        }

    }

    /**
     * The field references are kept after closing, so this method may be called again on the same
     * objects.
     */
    public void closeDatabase() {
        if (locDb != null) {
            locDb.closeConnection();
        }
        if (locDbForExchange != null) {
            locDbForExchange.closeConnection();
        }
    }

    /**
     * Polls every 100 ms for up to 10 s after requestStop, then disposes the worker whether or not
     * its thread has ended. An interrupted sleep is only printed and the wait continues. Setting
     * the field to null makes a second call return at once and makes isRunning return false.
     */
    public void closeMPlatformService() {
        if (locRunMPlatform == null) {
            return;
        }
        locRunMPlatform.requestStop();
        long start = System.currentTimeMillis();
        while (locThreadMPlatform.isAlive() && System.currentTimeMillis() - start <= (10 * 1000)) { //czekaj 10 sek.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        locRunMPlatform.dispose();
        locRunMPlatform = null;

    }

    /**
     * Keeps a single listener and replaces any earlier one; a running worker gets the new listener
     * too.
     */
    public void addListener(IMPlatformProgressListener listener) {
        this.locListener = listener;
        if (locRunMPlatform != null) {
            locRunMPlatform.setListener(listener);
        }
    }

    public IMPlatformProgressListener getListener() {
        return locListener;
    }

    public boolean isRunning() {
        if (locRunMPlatform == null) {
            return false;
        }
        return locRunMPlatform.isRunning();
    }

    /**
     * Valid only while a worker exists; before the first start, after closeMPlatformService, or
     * when startMPlatform returned early, locRunMPlatform is null.
     */
    public Exception getExceptionRunMplatform() {
        return locRunMPlatform.getException();
    }

    public TMPlatformMainFrame getMainWindow() {
        return locMainWindow;
    }

    // dummy tech listener
    private class TLocProgressEmptyListener implements IMPlatformProgressListener {

        public void setText(String komunikat) {
        }

        public void setTextWithLog(String komunikat, Level level) {
            // Writes through the application's main journal, which initializeLog creates before
            // the first callback this listener gets in initialize.
            TMPlatformApp.getApp().getLogger().logEvent(level, komunikat);
        }

        public void notifyStopClicked() {
        }

        public void notifyDbConnectionOk() {
        }

        public void notifyDbConnectionError() {
        }

        public void notifyNotExistTableRegulaKod() {
        }

        public void notifyNotAvailableSerialMPLatform() {
        }

        public void notifySendDocument(int count, int type) {
        }

        public void notifySendUsage(int count) {
        }

        public void notifySaveRule(int count) {
        }

        public void notifyMPLatformConnectionOk() {
        }

        public void notifyMPLatformConnectionNo() {
        }

        public void notifyMcuIdsException(String message) {
        }

    }

    /**
     * A single-thread executor runs the stop task in the background. The task sets progress to 50
     * percent, stops the worker, closes the database when asked, and calls release as its last
     * step. startOperation is called only after the task has been submitted.
     */
    public void closeMPLatformWithBlock(boolean closeDatabase) {
        final TBlockingProgressDialog dialog = new TBlockingProgressDialog(null, "Progress", "", "");

        final TUiBlockingListener blocker = new TUiBlockingListener(dialog, 0, false, 0);

        blocker.setOperationMainDescription("Trwa zatrzymywanie");

        // Final copy of the parameter, captured by the anonymous task below.
        final boolean closeDb = closeDatabase;

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            public void run() {
                blocker.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 50);
                TMPlatformApp.getApp().closeMPlatformService();
                if (closeDb) {
                    TMPlatformApp.getApp().closeDatabase();
                }
                blocker.release();
            }

        });

        blocker.startOperation();
        // shutdown lets the submitted task finish and then ends the executor's thread.
        executor.shutdown();
    }

    public void reimportRule() {

      
    }
}
