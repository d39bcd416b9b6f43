/*
 * Starts the pricer application and keeps its shared services in static fields, which the static
 * getters expose to the rest of the program. main builds one instance, and its constructor runs
 * the setup steps in a fixed order: configuration file, event journal, database connection,
 * directory settings, file handler and main window. Each step uses what earlier ones stored. The
 * journal needs the configuration controller, and the database needs both. The directory step asks
 * the database whether it connected, and the file-handler step reads the directory keys that the
 * previous step wrote or defaulted.
 */
package pl.com.galnolix.pricer;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.appversioncontrol.TAppVersionFactory;
import pl.com.galnolix.eventlog.EEventLogException;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;

public class TAppPricer {

    /**
     * The order matters: moving initializeLog or initializeDatabase later would hand a null
     * journal or database to the steps that use them.
     */
    TAppPricer( String[] args_ ) {
        initializeDBConfig();
        initializeLog();
        initializeDatabase();
        initializePricerConfig();
        initializePFI();
        initializeGUI();
    }

    public static void main( String[] args ) {
        new TAppPricer( args );
    }

    /**
     * These getters return the static fields set during construction; before main has built an
     * instance they return null.
     */
    public static PFIFiles getPFIFiles(){
        return pfiFiles;
    }

    public static IEventJournal getEventJournal() {
        return journal;
    }

    public static IConfigParamController getConfigParamController() {
        return config;
    }

    public static IDatabase getDatabase() {
        return database;
    }
    // <editor-fold defaultstate="collapsed" desc="Deklaracje">
    private static IAppVersion appversion =
            TAppVersionFactory.createAppVersion( 7, 3, 53, 0 );
    /**
     * Working directory with a trailing separator, assigned by both initializeDBConfig and
     * initializeLog with the same value.
     */
    private static String directory;
    private static MainWindow ui;
    private static PFIFiles pfiFiles;
    private static IDatabase database;
    private static IEventJournal journal = null;
    private static IConfigParamController config;
    // </editor-fold>

    private void initializeDBConfig(){
        // user.dir is the process working directory; a separator is appended so file names can be
        // concatenated directly, e.g. /opt/app becomes /opt/app/ and the file is
        // /opt/app/config.conf.
        directory = System.getProperty( "user.dir" );
        if (!directory.endsWith( File.separator )) directory +=
                File.separator;
        File file = new File( directory + "config.conf" );
        try {
            // createNewFile creates an empty file only when none exists, so an existing
            // configuration is kept; an IOException is only printed and setup continues.
            file.createNewFile();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Inicjuj kontroler konfiguracji
        config = AppConfigFactory.createConfigParamController(
                file.toString() );

        String section = "Database";

        // The returned values are discarded here; TDatabaseMarket.createConn reads the same four
        // keys with the same defaults when it connects.
        config.readParamAsStringWithDefault( section,
                "Drivers", "net.sourceforge.jtds.jdbc.Driver" );
        config.readParamAsStringWithDefault( section,
                "ConnectString", "jdbc:jtds:sqlserver://127.0.0.1:52005/pcmarket" );
        config.readParamAsStringWithDefault( section,
                "UserName", "pcmarket" );
        config.readParamAsStringWithDefault( section,
                "SerialNo", "" );
    }

    private void initializePricerConfig(){
        String section = "LocalParams";

        // Without a connection the three directory keys are read with local defaults; with one,
        // the values read from the database settings table are written into the configuration,
        // replacing what it held.
        if (!database.isConnectionEstablished()) {
        String pfiI1Dir = "C:\\Pricer\\PFIFiles\\DataFiles";
        String pfiM1Dir = "C:\\Pricer\\PFIFiles\\MessageFiles";
        String pfiR7Dir = "C:\\Pricer\\PFIFiles\\ResultFiles";
        config.readParamAsStringWithDefault( section,"pfiI1Dir", pfiI1Dir );
        config.readParamAsStringWithDefault( section,"pfiM1Dir", pfiM1Dir );
        config.readParamAsStringWithDefault( section,"pfiR7Dir", pfiR7Dir );
        } else {
            // Writes happen one by one, so if the M1 lookup throws, the I1 value is already
            // written and the R7 value is not; the failure is only logged as a warning.
            try {
                config.writeParamAsString(section, "pfiI1Dir", database
                        .getPricerDirectory( PFIFiles.PFIDir.I1 ) );
                config.writeParamAsString(section, "pfiM1Dir", database
                        .getPricerDirectory( PFIFiles.PFIDir.M1 ) );
                config.writeParamAsString(section, "pfiR7Dir", database
                        .getPricerDirectory( PFIFiles.PFIDir.R7 ) );
                journal.logEvent(Level.INFO, "Odczytano konfiguracje " +
                        "z bazy PcMarketa");
            } catch (Exception ex) {
                journal.logEvent(Level.WARNING, "Błąd podczas pobierania " +
                        "konfiguracji z bazy PcMarketa");
            }
        }

        // OverwriteMode defaults to M1, which initializePFI later turns into the meta-file
        // overwrite flag.
        String overwriteMode = "M1";
        config.readParamAsStringWithDefault( section,
                "OverwriteMode", overwriteMode );
    }

    private void initializeLog(){
        try {
            directory = System.getProperty( "user.dir" );
            if ( ! directory.endsWith( File.separator ) )
                directory += File.separator;

            String eventLoggingLevelControlName = "EventLoggingLevel";
            String eventLoggingLevelParamValue = "FINER";
            // Odczytaj wartość konfigu opisującą jaki jest poziom logowania
            // zdarzeń
            String lvl = config.readParamAsStringWithDefault(
                    "LocalResources", eventLoggingLevelControlName,
                    eventLoggingLevelParamValue );
            // Ustal targetowy poziom logowania zdarzeń
            Level targetLoggingLevel;
            // Level.parse accepts level names such as FINER or integer values such as 400; any
            // other text, e.g. verbose, falls back to Level.ALL so logging still starts.
            try {
                targetLoggingLevel = Level.parse( lvl );
            } catch (IllegalArgumentException ex) {
                targetLoggingLevel = Level.ALL;
            }

            // The default log file is this folder plus logfile, handed to the journal factory with
            // a size of 1,048,576 bytes and a count of 32.
            String logPath = directory + "log";
            File logFolder = new File( logPath );
            // mkdirs also creates missing parent folders; its result is ignored, so an already
            // existing folder is fine.
            logFolder.mkdirs();

            // Inicjuj dziennik zdarzeń
            journal = EventJournalFactory.createEventJournal( "pl.com.galnolix.pcpos.log",
                    config.readParamAsStringWithDefault( "LocalResources",
                    "EventLogFileName", logFolder.getAbsolutePath() +
                    File.separator + "logfile" ),
                    1024 * 1024/*1MB*/, 32/*files*/, targetLoggingLevel );
            // The first journal entry records the formatted program version.
            journal.logEvent(Level.INFO, "Pricer - Linker etykiet (wersja programu) " + appVersion() );
        } catch (EEventLogException ex) {
            // If the journal cannot be created the error is only printed and journal stays null.
            ex.printStackTrace();
        }
    }

    private void initializePFI(){
        String section = "LocalParams";

        // Reads the keys that initializePricerConfig wrote or defaulted, repeating the same
        // defaults for any key still absent.
        String overwriteMode = config.readParamAsStringWithDefault(section,
                "OverwriteMode", "M1");
        String pfiI1Dir = config.readParamAsStringWithDefault(section,
                "pfiI1Dir", "C:\\Pricer\\PFIFiles\\DataFiles");
        String pfiM1Dir = config.readParamAsStringWithDefault(section,
                "pfiM1Dir", "C:\\Pricer\\PFIFiles\\MessageFiles");
        String pfiR7Dir = config.readParamAsStringWithDefault(section,
                "pfiR7Dir", "C:\\Pricer\\PFIFiles\\ResultFiles");

        // Each directory gets a trailing separator so file names can be appended; on Windows
        // C:\Pricer\PFIFiles\DataFiles becomes C:\Pricer\PFIFiles\DataFiles\.
        if( !pfiI1Dir.endsWith( File.separator ) ) {
            pfiI1Dir += File.separator;
        }
        if( ! pfiM1Dir.endsWith( File.separator ) ) {
            pfiM1Dir += File.separator;
        }
        if( !pfiR7Dir.endsWith( File.separator ) ) {
            pfiR7Dir += File.separator;
        }

        boolean isOverwriteMetaFile = false;

        // This is a substring test: M1 or a value such as M1,I1 sets the flag, while I1 or an
        // empty value leaves it false.
        if( overwriteMode.contains( "M1" ) ) {
            isOverwriteMetaFile = true;
        }

        pfiFiles = new PFIFiles( pfiI1Dir, pfiM1Dir, pfiR7Dir, isOverwriteMetaFile);
    }

    private void initializeDatabase(){          
        // The database object exists even when connecting fails, so getDatabase returns it either
        // way and callers check isConnectionEstablished.
        database = new TDatabaseMarket( config, journal );
        
        try {
            // A failed connect is logged as a warning and startup continues;
            // initializePricerConfig then uses the configured directory defaults if the connection
            // flag is false.
            database.connect();
            journal.logEvent(Level.INFO, "Połączono z bazą PcMarketa");
        } catch (Exception ex) {
            journal.logEvent(Level.WARNING, "Błąd połaczenia z bazą PcMarketa", ex);
        }
    }

    private void initializeGUI(){
        ui = new MainWindow();
        ui.setVisible( true );
    }

    /**
     * @return Sformatowana wersja programu
     */
    public static String appVersion() {
        return appversion.toStringFormatted();
    }
}
