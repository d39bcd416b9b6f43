/*
 * Starts and stops the currency-rate import program, keeping every service in static fields that
 * the rest of the program reaches through static accessors. initialize builds them in a fixed
 * order: configuration first, because every later step reads getConfig; then the single-instance
 * mutex, which ends the process when its port cannot be taken; then the event journal, which the
 * server, database and serialization steps receive or write to; then the resources server,
 * database controller, serialization info and importer. startServer starts the importer's
 * schedule, the server's closing action stops it, and dispose closes the server, writes a final
 * log entry and releases the mutex. stopRemoteServer instead loads only the configuration and asks
 * a running instance to stop over a local connection.
 */
package pl.com.galnolix.ikw.main;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.JOptionPane;

import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.appversioncontrol.TAppVersionFactory;
import pl.com.galnolix.eventlog.EEventLogException;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.ikw.db.IPcmController;
import pl.com.galnolix.ikw.db.TDbFactory;
import pl.com.galnolix.ikw.importer.IImporter;
import pl.com.galnolix.ikw.importer.TImporter;
import pl.com.galnolix.mutex.TSimpleMutex;
import pl.com.galnolix.remoteresources.client.EClientException;
import pl.com.galnolix.remoteresources.client.TRemoteClientFactory;
import pl.com.galnolix.remoteresources.server.IResourcesServerController;
import pl.com.galnolix.remoteresources.server.TResourcesServerFactory;
import pl.com.galnolix.udrchannel.UdrChannelFactory;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Klasa App odpowiada za inicjalizowanie i zamykanie logu, parametrów
 * konfiguracyjnych, bazy danych oraz serwisów aplikacji.
 *
 */
public class App {
    //wersja programu

    private static IAppVersion appversion
            = TAppVersionFactory.createAppVersion(7, 2, 51, 0);
    //konfiguracja
    private static IAppConfig cfgCtrl = null;
    //instancja
    private static App appenv = null;
    //logger
    private static IEventJournal eventJournal = null;
    //MUTEX
    private static TSimpleMutex mutex = null;
    //nazwa aplikacji
    public static String APP_NAME = "Import kurs\u00f3w walut";
    //baza danych
    private static IPcmController pcm = null;
    //importer
    private static IImporter importer = null;
    //serwer
    private static IResourcesServerController serverCtrl;
    //serializacja
    private static IAppSerializationInfo locSerializationInfo = null;

    //inicjalizuj wszystkie rzeczy
    public static void initialize(String workingDir) {
        // The instance exists only to call the private initializers; everything they set is
        // static, so their results outlive it.
        appenv = new App();
        try {
            appenv.initializeConfig(workingDir); //config
            appenv.initializeMutex();            //jedna instancja
            appenv.initializeLog();				 //dziennik
            // Runs after initializeLog because the server parameters take the journal; a failure
            // there is only logged, leaving serverCtrl unset, which dispose checks for.
            appenv.initializeServer();			 //serwer
            // A failed connection shows a dialog and leaves getDb() returning null; the steps
            // below still run.
            appenv.initializeDb();				 //baza danych
            // Must follow initializeLog: this step writes to eventJournal directly, without the
            // null check that logInfo has.
            appenv.initializeSerializationInfo();

            appenv.initializeImporter();
            //jest okay
        } catch (EAppConfigException e) {
            // A journal failure lands here after its dialog; the steps after it are skipped and
            // initialize returns normally.
            e.printStackTrace();
        }
    }

    //na czas uruchamiania aplikacji jako usługa systemowa

    public static void startServer() {
        // Needs initialize to have reached initializeImporter; the schedule runs until the
        // server's closing action calls stopLocalServer.
        importer.startImportScheduler(); //zadanie cykliczne importu
    }

    /**
     * Reached through the closing action registered in initializeServer, so closing the server
     * also stops the import schedule.
     */
    private static void stopLocalServer() {
        importer.stopImportScheduler(); //zadanie cykliczne importu
    }

    /**
     * Loads the config only; the mutex port stays with the running instance. The log is not
     * initialized here, so eventJournal stays null and logError does nothing.
     */
    public static void stopRemoteServer(String workingDir) {
        //aby móc stopować zdalnie serwer muszą się zgadzać parametry dostępu do niego
        //czyli trzeba uzyskać plik parametrów
        appenv = new App();
        appenv.initializeConfig(workingDir); //config

        // These must match what initializeServer opens: the stop request goes to the loopback
        // address and the fixed port 59999 used there, not to a configured port.
        String host = "127.0.0.1";
        int port = 59999;
        boolean debug = false;

        try {
            TRemoteClientFactory.createStopRequest(host, port, eventJournal, debug).stopServer();
        } catch (EClientException e) {
            logError(e.getMessage(), e);
        }
    }

    //kasuj wszystkie rzeczy
    public static void dispose() {
        // serverCtrl is null in the stop path and when server creation failed.
        if (serverCtrl != null) {
            serverCtrl.close();
        }
        // Logged after closing the server and before releasing the mutex; in the stop path there
        // is no journal, so this does nothing.
        logInfo("Koniec pracy programu, " + getAppName());

        // Released last, so another instance cannot take the port until shutdown here has
        // finished; mutex is null when the configured port was not positive.
        if (mutex != null) {
            mutex.close();
        }
    }

    //zwróć config
    public static IAppConfig getConfig() {
        return cfgCtrl;
    }

    public static String getAppName() {
        // Used in the startup and shutdown log lines; the version part comes from the fixed 7, 2,
        // 51, 0 given to the factory above.
        return APP_NAME + ", v." + appversion.toStringFormatted();
    }

    //logowanie błędów
    public static void logError(String message, Throwable e) {
        updateLogger(Level.SEVERE, message, e);
    }

    //logowanie informacji
    public static void logInfo(String message) {
        updateLogger(Level.INFO, message, null);
    }

    //zaloguj informację
    public static void updateLogger(Level level, String message, Throwable e) {
        // The journal is null before initializeLog has run, after it failed, and throughout the
        // stop path, so the logging helpers do nothing then.
        if (getLogger() == null) {
            return;
        }
        if (e != null) {
            getLogger().logEvent(level, message, e);
        } else {
            getLogger().logEvent(level, message);
        }
    }

    //instancja loggera
    public static IEventJournal getLogger() {
        return eventJournal;
    }

    //inicjalizuj config
    private void initializeConfig(String workingDir) {
        // Later paths are built by plain concatenation (log folder, serial.enc, config file), so
        // the separator is appended once here; for example C:\ikw becomes C:\ikw\ on Windows.
        if (!workingDir.endsWith(File.separator)) {
            workingDir = workingDir + File.separator;
        }
        cfgCtrl = new AppConfigImpl(workingDir);
        // Read right after the configuration is loaded; a port of zero or below leaves mutex null,
        // so both initializeMutex and dispose skip it.
        int mutexPort = getConfig().getMutexPort();
        if (mutexPort > 0) {
            mutex = TSimpleMutex.create(mutexPort);
        }
    }

    //zajmij port MUTEX (tylko przy starcie; stop z drugiego procesu go nie zajmuje)
    private void initializeMutex() {
        if (mutex != null) {
            try {
                mutex.create();
            } catch (Throwable e) { //mutex rzuca błąd, gdy nie może zająć portu
                // A second instance is refused: the failure is reported and the program ends.
                e.printStackTrace();
                showErrorMessage("B\u0142\u0105d", "Wybrany port IP jest ju\u017c zaj\u0119ty. Sprawd\u017a czy aplikacja nie jest ju\u017c w\u0142\u0105czona!");
                // Exits with status 1 before the log, server or database are set up.
                System.exit(1);
            }
        }
    }

    //inicjalizuj log
    private void initializeLog() throws EAppConfigException {
        try {
            // Falls back to INFO when the stored level text cannot be parsed, as
            // AppConfigImpl.getLoggerLevel handles that case.
            Level loggerLevel = getConfig().getLoggerLevel();

            //czy jest taki folder?
            String logDir = getConfig().getWorkingDir() + "log";
            // mkdir creates only the last folder level and its result is ignored, so an already
            // existing log folder is fine.
            new File(logDir).mkdir();

            //inicjalizacja logu zdarzeń
            eventJournal = EventJournalFactory
                    .createEventJournal("pl.com.galnolix.ikw.log", logDir + File.separator + "logfile",
                            1024 * 1024, 32, loggerLevel);

            logInfo("Rozpocz\u0119cie pracy programu " + getAppName());
            logInfo("Wersja JVM: " + System.getProperty("java.version"));
            logInfo("System operacyjny: "
                    + System.getProperty("os.name") + " "
                    + System.getProperty("os.arch"));

        } catch (EEventLogException e) {
            e.printStackTrace();
            showErrorMessage("B\u0142\u0105d inicjalizacji logu zdarze\u0144", e.getMessage());
            // Rethrown so initialize skips the server, database, serialization and importer steps,
            // all of which expect a journal.
            throw new EAppConfigException("B\u0142\u0105d inicjalizacji logu zdarze\u0144", e);
        }
    }

    //laczenie z baza
    private boolean initializeDb() {
        // Closes any earlier controller first, so a repeated call replaces the connection instead
        // of leaving the old one open.
        if (pcm != null) {
            pcm.close();
        }
        //initialize connection to pc_market
        //konfiguracja
        String jdbcDrivers = getConfig().getJdbcDrivers();
        String jdbcConnectString = getConfig().getJdbcConnectString();
        String jdbcUserName = getConfig().getJdbcUserName();
        String jdbcSerialNo = getConfig().getJdbcSerialNo();
        int jdbcMaxCursors = getConfig().getJdbcMaxCursors();

        try {
            // All connection settings come from the Database section, each defaulting to an empty
            // string except the cursor limit, which defaults to 50.
            pcm = TDbFactory.createPcmDatabase(jdbcDrivers, jdbcConnectString, jdbcUserName, jdbcSerialNo, jdbcMaxCursors, getLogger());
            return true; //jest okay
        } catch (Exception e) {
            // The three-argument variant logs the exception too and adds its message to the
            // dialog.
            showErrorMessage("Baza Pc Market", e.getMessage(), e);
            pcm = null;
            return false;
        }
    }

    /**
     * Synchronized with a null check so the importer is created only once; a repeated initialize
     * keeps the existing one.
     */
    private synchronized void initializeImporter() {
        if (importer == null) {
            importer = new TImporter();
        }
    }

    /**
     * Zainicjuj informacje o serializacji.
     */
    private void initializeSerializationInfo() throws EAppConfigException {
        //initialize serialization info
        String workingDir = getConfig().getWorkingDir();
        // The constructor falls back to demo mode on number-format errors in the file data.
        locSerializationInfo = new TAppSerializationInfoEncFile(workingDir + "serial.enc", eventJournal);
        // Prints the same summary to standard output, independent of the journal level.
        TAppSerializationInfoEncFile.debugDump(locSerializationInfo);

        //zaloguj tryb serializacji i dane serializacyjne
        switch (locSerializationInfo.getSerializationMode()) {
            case DEMO_NOT_SERIALIZED:
                eventJournal.logEvent(Level.INFO, "Tryb: DEMO_NOT_SERIALIZED");
                break;

            case DEMO_SERIALIZED:
                eventJournal.logEvent(Level.INFO, "Tryb: DEMO_SERIALIZED");
                break;

            case NORMAL_SERIALIZED:
                eventJournal.logEvent(Level.INFO, "Tryb: NORMAL_SERIALIZED");
                break;

            // Any other mode logs no mode line; the NIP and serial number below are logged in
            // every case.
            default:
                break;
        }

        eventJournal.logEvent(Level.INFO, "NIP: " + locSerializationInfo.getNIP());
        eventJournal.logEvent(Level.INFO, "Nr seryjny: " + locSerializationInfo.getSerialNo());
    }

    //inicjalizuj serwer
    private synchronized void initializeServer() {
        try {
            IResourcesServerController.ServerCtrlParams params = new IResourcesServerController.ServerCtrlParams();
            params.eventJournal = eventJournal;
            // Fixed port, repeated in stopRemoteServer; changing one without the other breaks the
            // remote stop.
            params.port = 59999;
            params.version = appversion;
            params.udrIdentifierConverter = UdrChannelFactory.createIdConverter();
            serverCtrl = TResourcesServerFactory.createResourcesServerController(params);

            //akcja wykonywana przy zamykaniu serwera
            serverCtrl.addActionOnClosing(new IResourcesServerController.IActionOnClosing() {
                @Override
                public void close() {
                    // Runs when the resources server closes, so its shutdown also stops the
                    // periodic import.
                    stopLocalServer();
                }
            });
        } catch (IOException e) {
            // Creation failures are only logged; serverCtrl then keeps its previous value and
            // initialize goes on to the database and importer.
            logError("zzzzzzzz", e);
        } catch (Exception e) {
            logError("qqqqqqqq", e);
        }
    }

    /**
     * Wyświetl komunikat o błędzie.
     */
    public static void showErrorMessage(String title, String message) {
        updateLogger(Level.SEVERE, message, null);
        // 0 is JOptionPane.ERROR_MESSAGE; the message is logged as SEVERE first, so it reaches the
        // journal even if nobody sees the dialog.
        JOptionPane.showMessageDialog(null, message, title, 0);
    }

    public static void showErrorMessage(String title, String message, Throwable e) {
        updateLogger(Level.SEVERE, message, e);
        if (e != null) {
            // Prefers the trimmed exception message and falls back to toString when it is null;
            // the dialog then shows the caller's text and the detail in bold on separate HTML
            // table rows.
            String detail = e.getMessage() != null ? e.getMessage().trim() : e.toString();
            String html = "<html><table><tr><td>" + message + ":</td></tr>";
            html += "<tr><td><b>" + detail + "</b></td></tr>";
            message = html + "<table></html>";
        }
        JOptionPane.showMessageDialog(null, message, title, 0);
    }

    /**
     * Wyświetl komunikat informacyjny.
     */
    public static void showMessage(String title, String message) {
        // 1 is JOptionPane.INFORMATION_MESSAGE; unlike the error variants, nothing is logged.
        JOptionPane.showMessageDialog(null, message, title, 1);
    }

    /**
     * Pobierz instancje kontrolera bazy danych
     *
     * @return kontroler
     */
    public static IPcmController getDb() {
        return pcm;
    }

    public static IAppSerializationInfo getSerializationInfo() {
        return locSerializationInfo;
    }

    public static boolean isImportKursowWalutAvailable() {
        // Needs initialize to have loaded serialization info. An unavailable option gives false; a
        // permanent one gives true; a temporary one gives false once getDeadline().diffInDays(now)
        // is -1 or less, and true otherwise.
        if (App.getSerializationInfo().getImportKursowWalutParam().isOptionAvailable()) {
            //sprawdź, czy opcja jest czasowa
            if (App.getSerializationInfo().getImportKursowWalutParam().isTemporary()) {
                //sprawdź, czy nie minął termin ważności
                if (App.getSerializationInfo().getImportKursowWalutParam().getDeadline().
                        diffInDays(TDateTimeFactory.createDateTime()) <= -1) {
                    return false;
                }
                return true;
            } else //opcja jest dostępna
            {
                return true;
            }
        } else {
            return false;
        }
    }
}
