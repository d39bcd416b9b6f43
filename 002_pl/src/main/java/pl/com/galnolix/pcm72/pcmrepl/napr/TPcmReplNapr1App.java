/*
 * Repairs the links between documents and customers (KontrId) using a per-store CSV map.
 * initializeAndRun drives the single instance through a fixed order. It reads the config, opens
 * the event log, then the database (which receives the log and supplies the store number), finds
 * the config file's directory, loads the CSV named after the store number into two opposite maps,
 * rewrites each document link and then updates each customer. All steps share the config
 * controller, log, database object, store number, base path and the two maps held on that
 * instance. wykonajNaprawe is a second repair path that finds the customer from a code in the
 * document text instead of from the map.
 */
package pl.com.galnolix.pcm72.pcmrepl.napr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.appversioncontrol.TAppVersionFactory;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72DokKontr;
import pl.com.galnolix.pcm72db.Pcm72TekstDok;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Naprawa powiazan dokumentow z kontrahentami wg mapy KontrId z pliku CSV.
 */
public class TPcmReplNapr1App {

    /**
     * Sole instance, created by initializeAndRun and returned by getApp; every step below works on
     * its fields.
     */
    private static TPcmReplNapr1App Application = null;
    private IEventJournal locLog = null;
    /**
     * Stays -1 until initializeDb reads it from the database; used both in the CSV file name and
     * to check every CSV row.
     */
    private int locNrSklepu = -1;
    private IConfigParamController locCfgParamCtrl = null;
    private TNapr1Db locDb = null;
    // numer wersji
    private static IAppVersion appversion
            = TAppVersionFactory.createAppVersion(7, 3, 54, 0);

    /**
     * Set by czytajKatalogGlowny; it must be set before wczytajMapeKontrId builds the CSV path
     * from it.
     */
    private String locBasePath = "";
    /**
     * Key is the third CSV column, value the fourth; a repeated key keeps the value from the last
     * row read.
     */
    private HashMap<Integer, Integer> locMapaPoKontrId = new HashMap<Integer, Integer>();
    /**
     * Reverse of locMapaPoKontrId (fourth column to third); if two rows share a fourth-column
     * value, the later row wins.
     */
    private HashMap<Integer, Integer> locMapaPoCentrKontrId = new HashMap<Integer, Integer>();

    public static IDateTime getApplicationDate() {
        try {
            // 03 is an octal literal, equal to 3, so the date is 3 March 2014.
            return TDateTimeFactory.createDateTime(2014, 03, 03);
        } catch (EInvalidDateTimeException ex) {
            ex.printStackTrace();
            return TDateTimeFactory.createDateTime();
        }
    }

    public static IAppVersion getApplicationVersion() {
        return appversion;
    }

    void zakoncz() {
        // Null checks let this run whatever was initialized; disconnect comes before the final log
        // line, which does not need the database.
        if (locDb != null)
            locDb.disconnect();
        if (locLog != null)
            locLog.logEvent(Level.INFO, "Koniec pracy, wersja: " + appversion.toStringFormatted());

    }

    /**
     * Order matters: the log must exist before the database object is given it, and the store
     * number and base path must be known before the CSV name is built. Any exception leaves this
     * method before zakoncz.
     */
    public static void initializeAndRun(String nazwaPlikuConfig) throws Exception {
        System.out.println("Plik konfiguracyjny: " + nazwaPlikuConfig);
        Application = new TPcmReplNapr1App();
        Application.locCfgParamCtrl = AppConfigFactory.createConfigParamController(
                nazwaPlikuConfig, "LocalResources", "UserConfigPath");
        Application.initializeLog();
        Application.initializeDb();

        Application.czytajKatalogGlowny(nazwaPlikuConfig);
        Application.wczytajMapeKontrId();
        Application.wykonajNapraweDokWgMapy();
        Application.wykonajNapraweKontrahentowWgMapy();

        Application.zakoncz();
    }

    public static TPcmReplNapr1App getApp() {
        return Application;
    }

    /**
     * Reads "size,count" from config and returns them reversed as {count, size}, size in
     * megabytes. For example "128,4" gives {4,128}, and "16,4" gives {4,64} because 16 is below
     * 32. If parsing fails part-way, any value already parsed is kept, and a count out of 1..64
     * falls back to 2.
     */
    private int[] getLogSize(String section, String key) {
        int domSize = 64;
        int domCnt = 2;
        int szSize = domSize;
        int szCnt = domCnt;
        String[] values = locCfgParamCtrl.readParamAsStringsWithDefault(
                section, key, new String[]{"" + szSize, "" + szCnt});
        // With any number of values other than two, the defaults 64 and 2 are returned unchanged.
        if (values.length == 2) {
            try {
                szSize = Integer.parseInt(values[0].toString());
                szCnt = Integer.parseInt(values[1].toString());
            } catch (NumberFormatException ex) {
            }
            if (szSize < 32)
                szSize = domSize;
            if (szSize > 512)
                szSize = domSize;
            if (szCnt < 1)
                szCnt = domCnt;
            if (szCnt > 64)
                szCnt = domCnt;
        }
        return new int[]{szCnt, szSize};
    }

    private void initializeLog() throws Exception {
        try {
            String eventLevel = locCfgParamCtrl.readParamAsStringWithDefault("LocalResources",
                    "EventLoggingLevel", "FINER");
            int logSize[] = getLogSize("LocalResources",
                    "EventLogSize");
            Level level;
            try {
                // The default text FINER parses; any name Level.parse rejects falls back to INFO.
                level = Level.parse(eventLevel);
            } catch (IllegalArgumentException ex) {
                level = Level.INFO;
            }

            // logSize[1] is the size and logSize[0] the count; the largest allowed size, 512,
            // gives 536870912 bytes, which still fits in an int.
            locLog = EventJournalFactory.createEventJournal("pl.com.galnolix.pcpos.log",
                    getEventLogFileName(), logSize[1] * 1024 * 1024, logSize[0], level);
            locLog.logEvent(Level.INFO, "Rozpoczęcie pracy, wersja: " + appversion.toStringFormatted());
            locLog.logEvent(Level.INFO, "Wersja JVM: " + java.lang.System.getProperty("java.vendor")
                    + " " + java.lang.System.getProperty("java.version"));
            locLog.logEvent(Level.INFO, "System operacyjny: "
                    + java.lang.System.getProperty("os.name") + " "
                    + java.lang.System.getProperty("os.arch"));
        } catch (Throwable th) {
            th.printStackTrace();
            // Any Throwable, including runtime errors, is turned into a checked Exception so
            // initializeAndRun stops before the database is opened.
            throw new Exception("Błąd inicjalizacji logu zdarzeń", th);
        }
    }

    /**
     * Looks first in LocalResources and falls back to the Application section. When the fallback
     * is used, the name is copied into LocalResources so the next read finds it there. If both
     * reads fail, the thrown exception wraps the first failure.
     */
    public String getEventLogFileName() throws Exception {
        try {
            return locCfgParamCtrl.readParamAsString("LocalResources",
                    "EventLogFile");
        } catch (EAppConfigException ex) {
            try {
                String eventLogFileName = locCfgParamCtrl.readParamAsString("Application",
                        "EventLogFile");
                locCfgParamCtrl.writeParamAsString("LocalResources",
                        "EventLogFile", eventLogFileName);
                return eventLogFileName;
            } catch (EAppConfigException tex) {
                throw new Exception("Błąd odczytu parametru LocalResources_EventLogFile", ex);
            }
        }
    }

    private void initializeDb() throws Exception {
        // locLog must already be created, since it is passed in here.
        locDb = new TNapr1Db(AppConfigFactory.createSingleSectionParams(locCfgParamCtrl, "PcmDatabase"),
                locLog);
        locDb.connect();
        // The store number can be read only after connect succeeds.
        locNrSklepu = locDb.wczytajNrSklepu();
    }

    public int getLocalIPPort() {
        // 59998 is used when LocalPortNumber is absent.
        return locCfgParamCtrl.readParamAsIntWithDefault("LocalResources", "LocalPortNumber", 59998);
    }

    /**
     * Returns the second ';'-separated field trimmed, or the whole text trimmed when there is no
     * ';'. For example "A; 00123 ;x" gives "00123", and an empty text gives "".
     */
    private String getKodKlienta(String text) {
        String[] elems = text.split("[;]");
        String wynik;

        if (elems.length == 1)
            wynik = elems[0].trim();
        else
            wynik = elems[1].trim();

        return wynik;
    }

    /**
     * pos ends one before the first non-zero character, so substring(pos + 1) starts at that
     * character: "00123" gives pos 1 and "123". When all characters are zeros or the text is
     * empty, pos stays -1 and the text comes back unchanged, so "000" stays "000".
     */
    private String czyscZeraWiodace(String text) {
        String wynik = text;
        int pos = -1;

        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) != '0') {
                pos = i - 1;
                break;
            }
        }

        if (pos >= 0)
            wynik = text.substring(pos + 1);

        return wynik;
    }

    /**
     * Keeps the directory part of the config path; a path without a separator gives the current
     * directory ".".
     */
    private void czytajKatalogGlowny(String plikIni) {

        locBasePath = new File(plikIni).getPath();
        int pos = locBasePath.lastIndexOf(System.getProperty("file.separator"));

        // For example "/etc/app/c.ini" gives "/etc/app", and "c.ini" gives ".".
        locBasePath = pos < 0 ? "." : locBasePath.substring(0, pos);
    }

    private void wczytajMapeKontrId() throws Exception {
        BufferedReader wej = null;
        try {
            // With store 12 and base path "/etc/app" this is "/etc/app/napr1_12.csv" on a '/'
            // platform.
            String nazwa = locBasePath + System.getProperty("file.separator") + "napr1_" + Integer.toString(locNrSklepu) + ".csv";
            File file = new File(nazwa);
            if (!file.exists()) {
                throw new Exception("Brak pliku z mapą KontrId, nazwa: " + nazwa);
            }
            wej = new BufferedReader(new FileReader(file));
            String linia;
            String[] dane;
            Integer wartOld, wartCentr;
            // No header or blank lines are skipped. Every line needs at least four ';' fields with
            // integers in fields 1 to 3, and a line that breaks this stops the whole load. Rows
            // put into the maps before that line remain.
            while (true) {
                linia = wej.readLine();
                if (linia == null) {
                    break;
                }
                linia = linia.trim();
                dane = linia.split("[;]");
                // Every row must belong to this store; one foreign row aborts the load.
                if (Integer.parseInt(dane[1].trim()) != locNrSklepu) {
                    throw new Exception("Niezgodny numer sklepu");
                }
                wartOld = Integer.parseInt(dane[2].trim());
                wartCentr = Integer.parseInt(dane[3].trim());
                locMapaPoKontrId.put(wartOld, wartCentr);
                locMapaPoCentrKontrId.put(wartCentr, wartOld);
            }
        } catch (Throwable th) {
            // Throwable is caught, so the missing-file exception above also gets the method-name
            // prefix, and parse errors and index errors arrive here as checked exceptions.
            throw new Exception("[wczytajMapeKontrId] " + th.getMessage(), th);
        } finally {
            try {
                // The reader is closed on both the normal and the failing path; an error while
                // closing is ignored so it cannot hide the original exception.
                if (wej != null) {
                    wej.close();
                }
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Dates use the yyyyMMdd form, for example 20140303. "-" opens the range to 1980-01-01 or
     * 2099-01-01, and an empty value is rejected.
     */
    private void wykonajNapraweDokWgMapy() throws Exception {
        try {
            String dataOdStr = locCfgParamCtrl.readParamAsString("Application", "DataOd");
            String dataDoStr = locCfgParamCtrl.readParamAsString("Application", "DataDo");
            IDateTime dataOd = null;
            IDateTime dataDo = null;

            if (dataOdStr.length() == 0) {
                throw new Exception("Brak daty poczatkowej");
            }
            if (dataDoStr.length() == 0) {
                throw new Exception("Brak daty koncowej");
            }
            if (dataOdStr.equalsIgnoreCase("-")) {
                dataOd = TDateTimeFactory.createDateTime(1980, 1, 1);
            } else {
                dataOd = TDateTimeFactory.createDateTime("yyyyMMdd", dataOdStr);
            }

            if (dataDoStr.equalsIgnoreCase("-")) {
                dataDo = TDateTimeFactory.createDateTime(2099, 1, 1);
            } else {
                dataDo = TDateTimeFactory.createDateTime("yyyyMMdd", dataDoStr);
            }

            // Paging key: it starts at -1, is raised to the largest DokId seen in each batch and
            // is passed to the next query. The loop ends only when a batch comes back empty.
            int minDokId = -1;
            ArrayList<Pcm72DokKontr> paczka;
            Pcm72DokKontr dokKontr;
            Integer centrKontrId;
            Integer kontrId;

            while (true) {
                paczka = locDb.wczytajPaczkeDokumentowPoDokKontr(
                        dataOd, dataDo, minDokId);
                if (paczka.size() == 0) {
                    locLog.logEvent(Level.INFO, "Paczka pusta");
                    break;
                }
                for (int i = 0; i < paczka.size(); i++) {
                    dokKontr = paczka.get(i);
                    if (dokKontr.getDokId() > minDokId) {
                        minDokId = dokKontr.getDokId();
                    }
                    kontrId = dokKontr.getKontrId();
                    // The database gives the document's current CentrKontrId. The reverse map then
                    // turns it into the KontrId the document should point to.
                    centrKontrId = locDb.odczytajCentrKontrId(kontrId);
                    if (centrKontrId == null) {
                        locLog.logEvent(Level.INFO, "DokId=" + dokKontr.getDokId()
                                + " KontrId=" + kontrId + ": Brak CentrKontrId w bazie"
                        );
                        continue;
                    }
                    Integer wartOld = locMapaPoCentrKontrId.get(centrKontrId);
                    if (wartOld == null) {
                        locLog.logEvent(Level.INFO, "DokId=" + dokKontr.getDokId()
                                + " CentrKontrId=" + centrKontrId + ": Brak CentrKontrId w pliku mapy"
                        );
                        continue;
                    }
                    // Matching ids write nothing and only log, so running the repair again leaves
                    // already-fixed documents unchanged.
                    if (kontrId.equals(wartOld)) {
                        locLog.logEvent(Level.INFO, "DokId=" + dokKontr.getDokId()
                                + ": Brak zmiany, KontrId zgodne = " + wartOld
                        );

                    } else {
                        // Arguments are the document, its current KontrId and the KontrId from the
                        // map.
                        locDb.przepiszKontrIdWDokKontr(
                                dokKontr.getDokId(), kontrId, wartOld);
                        locLog.logEvent(Level.INFO, "DokId=" + dokKontr.getDokId()
                                + ": KontrId zmienione: " + kontrId
                                + " -> " + wartOld
                        );
                    }
                }
            }
        } catch (Throwable th) {
            // Failures are logged and not rethrown, so initializeAndRun still goes on to the
            // customer update and zakoncz.
            if (locLog != null)
                locLog.logEvent(Level.SEVERE, th.getMessage(), th);
        }
    }

    /**
     * For every key of locMapaPoKontrId, writes its mapped value (the fourth CSV column) to that
     * customer. HashMap order is unspecified, so customers are updated in no fixed order. The
     * first failure stops the remaining entries, is logged and is not rethrown.
     */
    private void wykonajNapraweKontrahentowWgMapy() throws Exception {
        try {
            Integer kontrId;
            Integer wartOld;
            Iterator it = locMapaPoKontrId.keySet().iterator();
            while (it.hasNext()) {
                kontrId = (Integer) it.next();
                // Despite its name, wartOld holds the map value, the fourth-column id.
                wartOld = locMapaPoKontrId.get(kontrId);
                locDb.zapiszCentrKontrIdDoKontrahenta(kontrId, wartOld);
                locLog.logEvent(Level.INFO, "KontrId=" + kontrId
                        + ": CentrKontrId zmienione: " + wartOld
                );
            }
        } catch (Throwable th) {
            if (locLog != null)
                locLog.logEvent(Level.SEVERE, th.getMessage(), th);
        }
    }

    /**
     * Same date handling and DokId paging as wykonajNapraweDokWgMapy. Here the customer comes from
     * the document text: the code field is taken, leading zeros are stripped, and the customer is
     * looked up by card code.
     */
    private void wykonajNaprawe() throws Exception {
        try {
            String dataOdStr = locCfgParamCtrl.readParamAsString("Application", "DataOd");
            String dataDoStr = locCfgParamCtrl.readParamAsString("Application", "DataDo");
            IDateTime dataOd = null;
            IDateTime dataDo = null;

            if (dataOdStr.length() == 0) {
                throw new Exception("Brak daty poczatkowej");
            }
            if (dataDoStr.length() == 0) {
                throw new Exception("Brak daty koncowej");
            }
            if (dataOdStr.equalsIgnoreCase("-")) {
                dataOd = TDateTimeFactory.createDateTime(1980, 1, 1);
            } else {
                dataOd = TDateTimeFactory.createDateTime("yyyyMMdd", dataOdStr);
            }

            if (dataDoStr.equalsIgnoreCase("-")) {
                dataDo = TDateTimeFactory.createDateTime(2099, 1, 1);
            } else {
                dataDo = TDateTimeFactory.createDateTime("yyyyMMdd", dataDoStr);
            }

            int minDokId = -1;
            ArrayList<Pcm72TekstDok> paczka;
            Pcm72TekstDok dokument;
            String tekst;
            String kodKontrahenta;
            Integer kontrId;
            Integer kontrIdStary;

            while (true) {
                paczka = locDb.wczytajPaczkeDokumentow(
                        dataOd, dataDo, minDokId);
                if (paczka.size() == 0) {
                    locLog.logEvent(Level.INFO, "Paczka pusta");
                    break;
                }
                for (int i = 0; i < paczka.size(); i++) {
                    dokument = paczka.get(i);
                    if (dokument.getDokid() > minDokId) {
                        minDokId = dokument.getDokid();
                    }
                    tekst = getKodKlienta(dokument.getTekst()).trim();
                    // For example text "X;000456" gives "000456" and then "456"; a text of only
                    // zeros stays non-empty and is still looked up.
                    kodKontrahenta = czyscZeraWiodace(tekst);
                    if (kodKontrahenta.length() == 0) {
                        locLog.logEvent(Level.INFO, "DokId=" + dokument.getDokid()
                                + ": Brak kodu klienta dla dokumentu"
                        );
                        continue;
                    }
                    kontrId = locDb.wczytajKlientaPoKodzieKarty(kodKontrahenta);
                    if (kontrId == null) {
                        locLog.logEvent(Level.INFO, "DokId=" + dokument.getDokid()
                                + ": Brak KontrId dla kodu klienta = " + kodKontrahenta
                        );
                        continue;
                    }
                    kontrIdStary = locDb.wczytajKlientaPoDokKontr(dokument.getDokid());
                    // A document without an existing DokKontr link gets one added, rather than
                    // being skipped as in the map-based repair.
                    if (kontrIdStary == null) {
                        locDb.dodajKontrIdDoDokKontr(dokument.getDokid(), kontrId);
                        locLog.logEvent(Level.INFO, "DokId=" + dokument.getDokid()
                                + ": Dodane DokKontr, KontrId = " + kontrId
                        );
                    } else {
                        if (kontrIdStary.equals(kontrId)) {
                            locLog.logEvent(Level.INFO, "DokId=" + dokument.getDokid()
                                    + ": Brak zmiany, KontrId zgodne = " + kontrId
                            );

                        } else {
                            // Arguments are the document, the stored KontrId and the one found by
                            // card code.
                            locDb.przepiszKontrIdWDokKontr(
                                    dokument.getDokid(), kontrIdStary, kontrId);
                            locLog.logEvent(Level.INFO, "DokId=" + dokument.getDokid()
                                    + ": KontrId zmienione: " + kontrIdStary
                                    + " -> " + kontrId
                            );
                        }
                    }
                }
            }
        } catch (Throwable th) {
            // As in the other repairs, errors end this pass and are only logged.
            if (locLog != null)
                locLog.logEvent(Level.SEVERE, th.getMessage(), th);
        }
    }

}
