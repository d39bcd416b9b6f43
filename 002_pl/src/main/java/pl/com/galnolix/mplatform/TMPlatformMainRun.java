/*
 * Runs the background loop that keeps the local sales database and a remote promotion service in
 * step, and is meant to execute on its own thread. run opens the database through TMPlatformDb and
 * loads three things once: the shop and till id list, the rule cache and the first document id. It
 * then either does a single service import of rules or repeats doActions every session interval
 * until requestStop is called. Each cycle sends diagnostics when due, polls events, writes
 * downloaded rules through writeRule and exports receipts, invoices and rule usage through
 * sendReceipts. mcuIdsList, locBuffRule and count carry state from one cycle to the next.
 */
package pl.com.galnolix.mplatform;

import eu.galnolix.verupdate.dynavercheck.DynaVerCheck;
import eu.galnolix.verupdate.dynavercheck.DynaVerCheckException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.appversioncontrol.TAppVersionFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.Pcm72DokWaluta;
import pl.com.galnolix.pcm72db.Pcm72Konfig;
import pl.com.galnolix.pcm72db.Pcm72PozDok;
import pl.com.galnolix.pcm72db.Pcm72Regula;
import pl.com.galnolix.pcm72db.Pcm72RegulaDok;
import pl.com.galnolix.pcm72db.Pcm72RegulaKod;
import pl.com.galnolix.pcm72db.Pcm72RegulaParam;
import pl.com.galnolix.pcm72db.Pcm72RegulaPozDokSzczeg;
import pl.com.galnolix.pcm72db.Pcm72RegulaSklep;
import pl.com.galnolix.pcm72db.Pcm72Towar;
import pl.com.galnolix.pcm72db.Pcm72Zasob;
import pl.com.galnolix.pos72db.Pos72Config;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.progress.TUiBlockingListener;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLDiagnostics;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLDiagnosticsCompanies;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLDiagnosticsDevices;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLDiagnosticsLocations;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLEvent;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLEventsResponse;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLPromosConfirmEanEntry;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLPromosConfirmEntry;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLPromosConfirmPromotionEntry;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLPromosEntry;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLPromosResponse;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLReceiptEntry;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLReceiptItemEntry;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLUsagePromoEntry;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLatformInterfaceException;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLatformRule;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPLatformRuleEan;
import pl.com.galnolix.retail.loyalty.mplatform.inter.TMPlatformServiceClient;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.comm.json.EJsonCommException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xmlcomm.EXMLCommException;

/**
 * Only the stop and running flags are guarded by the instance monitor, so requestStop and
 * isRunning can be called from another thread while run executes. Every other field is read and
 * written by run and the private methods it calls.
 */
class TMPlatformMainRun implements Runnable {

    private IEventJournal locLog = null;
    private boolean locIsStop = false;
    /**
     * Starts as true, so isRunning reports true between construction and the start of run; only
     * the finally block of run sets it to false.
     */
    private boolean locIsRunning = true;
    /**
     * Set only by doActionsImportOnlyRule when the service import fails and read back through
     * getException; the periodic loop never sets it.
     */
    private Exception locException = null;
    /**
     * Milliseconds from the end of one cycle to the start of the next; the constructor always
     * replaces this default.
     */
    private int locSessionIntervalMs = 10 * 1000;
    /**
     * Divisor applied to count in doActions: diagnostics go out on every cycle where count is a
     * multiple of this value, so it must not be zero.
     */
    private int locDiagnosticInterval = 10;
    private TMPLatformDb locDb = null;
    private TMPlatformServiceClient locMplatformClient;
    /**
     * In-memory copy of the rules, keyed by promotion id, plus the rule-to-shop links and the
     * printout text per shop id. initRule fills it from the database and writeRule updates it
     * after every commit, so later cycles can compare incoming rules against it without re-reading
     * them.
     */
    private TMPlatformBufforRegula locBuffRule = new TMPlatformBufforRegula();
    /**
     * Document id passed to readDokIdDlaMPlatform on every export; it is set once by initFirstRun
     * and stays 0 if that step fails.
     */
    private int locFirstDokId = 0;
    private IMPlatformProgressListener locListener = null;
    /**
     * One entry per shop (or a single entry when there is no shop schema), each holding its tills.
     * It is loaded by initMcuIds and replaced whole by doActions whenever
     * readChangedStructureOnMCUid reports a change.
     */
    private List<TMPLatformMCUID> mcuIdsList = null;
    /**
     * When true, writeRule also calls changePrice for every rule code it stores and never treats a
     * rule as unchanged, so every rule received is rewritten.
     */
    private boolean locIsChangePrice;
    /**
     * Successful cycles since the last diagnostic package; doActions resets it to 0 when it sends
     * diagnostics and increments it only when a cycle ends without an exception.
     */
    private int count = 0;
    /**
     * Selects the one-shot path in run that imports rules for every shop and then ends, instead of
     * the periodic loop.
     */
    private boolean locIsOnlyServiceImportRule = false;
    /**
     * May be null in the periodic mode, where run checks for it. doActionsImportOnlyRule calls it
     * without a check, so the import-only mode needs a non-null blocker.
     */
    private TUiBlockingListener locBlocker = null;

    public TMPlatformMainRun(boolean locIsOnlyServiceImportRule, TMPlatformServiceClient locMplatformClient, TMPLatformDb locDb,
            int locSessionIntervalMs, int locDiagnosticInterval, boolean locIsChangePrice, IEventJournal locLog,
            IMPlatformProgressListener locListener, TUiBlockingListener locBlocker) {
        this.locIsOnlyServiceImportRule = locIsOnlyServiceImportRule;
        this.locMplatformClient = locMplatformClient;
        this.locDb = locDb;
        this.locSessionIntervalMs = locSessionIntervalMs;
        this.locDiagnosticInterval = locDiagnosticInterval;
        this.locIsChangePrice = locIsChangePrice;
        this.locLog = locLog;
        this.locListener = locListener;
        this.locBlocker = locBlocker;
    }

    public void setListener(IMPlatformProgressListener aListener) {
        locListener = aListener;
    }

    /**
     * The loop polls this flag once per second and doActions checks it once after the event poll.
     * A cycle already in progress is not interrupted at any other point.
     */
    public synchronized void requestStop() {
        locIsStop = true;
    }

    private synchronized boolean isStopRequested() {
        return locIsStop;
    }

    private synchronized void setIsRunning(boolean aIsRunning) {
        locIsRunning = aIsRunning;
    }

    public synchronized boolean isRunning() {
        return locIsRunning;
    }

    @Override
    public void run() {
        setIsRunning(true);
        // Zero makes the first pass through the loop see a non-negative difference and start a
        // transmission at once.
        long nextSendTime = 0;
        // An empty message clears any identifier error shown by an earlier run before the new
        // attempt starts.
        locListener.notifyMcuIdsException("");

        locLog.logEvent(Level.INFO, "[TMPlatformMainRun.run]" + " - " + "start petli");

        try {
            // The connection must be open before the three init steps below, because all of them
            // read from the database.
            locDb.connect();

            //pobranie co najwyzej raz Mcuid'ow 
            initMcuIds();

            //pobranie co najwyzej raz regul 
            initRule();

            // In the periodic mode the first document id is needed only by sendReceipts, so
            // initFirstRun is skipped when only rules are imported.
            if ( !locIsOnlyServiceImportRule) {
                //pobranie co najwyzej raz parametru od ktorego dokumentu eksportowac dane
                initFirstRun();

                while (true) {
                    if (isStopRequested()) {
                        locListener.setTextWithLog("Zatrzymano", Level.FINE);
                        locLog.logEvent(Level.INFO, "[TMPlatformMainRun.run]" + " - " + "stop requested");
                        break;
                    }
                    // A negative difference means the next send is still ahead. For example,
                    // 150000 ms left gives 150000 / 60000 = 2, so "2 minut" is shown; 45000 ms
                    // left gives 0 minutes and 45 seconds; under 1000 ms no text is updated.
                    long acualDate = System.currentTimeMillis();
                    long timeTN = acualDate - nextSendTime;
                    if (timeTN < 0) {
                        long Time = -timeTN;
                        if (Time / (1000 * 60) > 0) {
                            locListener.setText("Następna transmisja za " + Time / (1000 * 60) + " minut");
                        } else if (Time / 1000 > 0) {
                            locListener.setText("Następna transmisja za " + Time / 1000 + " sekund");
                        }
                    } else {
                        try {
                            // The connection is reopened for each cycle and closed in the finally
                            // block below, so a cycle that throws does not leave it open during
                            // the wait. The outer finally closes it once more when the loop ends.
                            locDb.connect();
                            
                            //wyzerowanie okienka na ilosc zapisowych regul
                            locListener.notifySaveRule(0);
                            //wyzerowanie okienka na ilosc eksportowanych dokumentow i faktur
                            locListener.notifySendDocument(0, 0);
                            //wyzerowanie okienka na ilosc eksportowanego uzycia regul
                            locListener.notifySendUsage(0);

                            doActions();

                            // The interval is counted from the end of the cycle, not its start.
                            // With 10000 ms and a 3 s cycle, the next cycle starts about 13 s
                            // after the previous one began.
                            nextSendTime = System.currentTimeMillis() + locSessionIntervalMs;
                            locListener.setText("Następna transmisja za " + locSessionIntervalMs / 1000 + " sekund");
                        } finally {
                            locDb.closeConnection();
                        }

                    }
                    try {
                        // This one-second tick bounds how long a stop request waits between
                        // cycles. An interrupt ends the loop just as a stop request does.
                        Thread.sleep(1000);
                    } catch (InterruptedException aException) {
                        locLog.logEvent(Level.INFO, "[TMPlatformMainRun.run]" + " - " + "InterruptedException", aException);
                        break;
                    }
                }
            } else {
                locLog.logEvent(Level.INFO, "[TMPlatformMainRun.run]" + " - " + "rozpoczecie serwisowego importu regul");
                doActionsImportOnlyRule();
                locLog.logEvent(Level.INFO, "[TMPlatformMainRun.run]" + " - " + "zakonczenie serwisowego importu regul");
            }
        } catch (EMcuIdException aException) {
            locListener.notifyMcuIdsException(aException.getMessage());
            locLog.logEvent(Level.SEVERE, "[TMPlatformMainRun.run]" + " - " + aException.getMessage());
        } finally {
            locDb.closeConnection();

            setIsRunning(false);
            locLog.logEvent(Level.INFO, "[TMPlatformMainRun.run]" + " - " + "koniec petli");

            // Released in the finally block so that a blocked caller is freed whether the run
            // ended normally, was stopped or failed.
            if (locBlocker != null) {
                locBlocker.release();
            }
        }
    }
    //******************************************************************************

    private void doActions() {
        // Every failure in a cycle lands in one of the two catches at the end. These record an
        // error text for the last update through writeLastUpdateErrorMsg and log the exception,
        // and a successful cycle clears that text. The order of steps below matters: the id list
        // is refreshed before anything is sent, so events, rules and receipts use the current
        // tills.
        try {
            //////////////statystyki/////////////////
            boolean isNewStrukture = false;
            // With an interval of 10, count is 0 on the first cycle, so diagnostics go out at once
            // and count restarts. After increments on nine further successful cycles it reaches 10
            // and diagnostics are sent again; a failed cycle leaves count unchanged.
            if (count % locDiagnosticInterval == 0) {
                List<TMPLatformMCUID> mcuIdsListNew = readChangedStructureOnMCUid();
                if (mcuIdsListNew != null) { //podmienic
                    mcuIdsList = mcuIdsListNew;
                }
                sendDiagnosticPackage();
                isNewStrukture = true;
                count = 0;
            }

            // Between scheduled packages the structure is still checked every cycle. A change
            // swaps the list, sends diagnostics at once and restarts the count.
            if ( !isNewStrukture) {
                List<TMPLatformMCUID> mcuIdsListNew = readChangedStructureOnMCUid();
                if (mcuIdsListNew != null) { //podmienic
                    mcuIdsList = mcuIdsListNew;
                    sendDiagnosticPackage();
                    count = 0;
                }
            }
            ////////////statystyki/////////////////
            

            //getEvents dla PCMPlatform
            String mcuIDPCMPlatform = locDb.readSerialNumber();

            locListener.setTextWithLog("Wysyłanie pakietu: getEvents dla PCMP ", Level.FINE);
            // Events for the installation as a whole are requested with the serial number read
            // from the database rather than a per-shop identifier.
            TMPlatformServiceClient.THTTPResponseJson getEventsPCMP = locMplatformClient.getEventsPcmp(mcuIDPCMPlatform);
            locListener.setTextWithLog("Odebranie pakietu: getEvents dla PCMP ", Level.FINE);

            TMPLEventsResponse evPCMP = new TMPLEventsResponse(getEventsPCMP.body);

            for (TMPLEvent mplEvent : evPCMP.getMplEvents()) {
                // Only UpgradeFirmwareEvent3 is acted on; downloadVersion may close the main
                // window when it saves a different version. Other event names are only logged.
                if (mplEvent.getName().equals("UpgradeFirmwareEvent3")) {
                    downloadVersion(mplEvent.getEventId());
                } else {
                    locLog.logEvent(Level.WARNING, "Nie obslugiwany typ eventu (PCMP): " + mplEvent.getName() + " eventId = "
                            + mplEvent.getEventId());
                }
            }

            // A stop requested during the firmware step ends the cycle here, before any rules are
            // written or documents exported; count is not incremented.
            if (isStopRequested()) {
                return;
            }

            // Shared by all shops in this cycle, so notifySaveRule in writeRule reports the number
            // of distinct promotion ids saved or confirmed across every shop.
            HashSet<String> changedIds = new HashSet<>();

            for (TMPLatformMCUID mcuIdsListNr : mcuIdsList) {
                // An entry without a shop id is skipped for events and rules, and
                // sendDiagnosticPackage skips it in the shop mode too.
                if (mcuIdsListNr.getNrSklepu().equals("")) {
                    locListener.setTextWithLog("Niezdefiniowany id sklepu dla sklepu: " + mcuIdsListNr.getNrSklepuPCMarket()
                            + ". Sklep zostaje pominiety. ", Level.INFO);
                    continue;
                }

                String nrSklepuTMP = "";
                if (locDb.isAvailableShop()) {
                    nrSklepuTMP = " dla sklepu: " + mcuIdsListNr.getNrSklepuPCMarket();
                }

                locListener.setText("Wysyłanie pakietu: getEvents" + nrSklepuTMP);
                locLog.logEvent(Level.FINE, "Wysylanie pakietu: getEvents");
                TMPlatformServiceClient.THTTPResponseJson getEvents = locMplatformClient.getEvents(mcuIdsListNr.getMcuidWithFirstPos());
                locListener.notifyMPLatformConnectionOk();
                locListener.setText("Odebranie pakietu: getEvents" + nrSklepuTMP);
                locLog.logEvent(Level.FINE, "Odebranie pakietu: getEvents");

                TMPLEventsResponse ev = new TMPLEventsResponse(getEvents.body);

                for (TMPLEvent mplEvent : ev.getMplEvents()) {
                    // Rules are downloaded only when the service posts a gzGetPromotions event for
                    // this shop, and writeRule confirms that event once it has finished.
                    if (mplEvent.getName().equals("gzGetPromotions")) {
                        writeRule(mcuIdsListNr, changedIds, mplEvent.getEventId());
                    } else {
                        locLog.logEvent(Level.WARNING, "Nie obslugiwany typ eventu: " + mplEvent.getName() + " eventId = "
                                + mplEvent.getEventId());
                    }
                }

            }

            // Receipts are exported only after every shop's rules are written, so the usage sent
            // for a document can refer to rules stored in this same cycle.
            sendReceipts();

            //wyczyszczenie statusu
            locDb.writeLastUpdateErrorMsg("");
            // Incremented only on success, so a failed cycle does not move the diagnostic schedule
            // forward.
            count++;
        } catch (EJsonCommException aException) {
            locListener.notifyMPLatformConnectionNo();
            locDb.writeLastUpdateErrorMsg("Brak połączenia z serwisem M/platform");
            locLog.logEvent(Level.SEVERE, aException.getMessage(), aException);
        } catch (Exception aException) {
            locDb.writeLastUpdateErrorMsg(aException.getMessage());
            aException.printStackTrace();
            locLog.logEvent(Level.SEVERE, aException.getMessage(), aException);
        }
    }

    private void doActionsImportOnlyRule() {
        // Imports rules for every shop without waiting for events, and passes a null event id to
        // writeRule so that no event is confirmed. Failures are kept in locException for
        // getException instead of being written to the database.
        try {
            locBlocker.setOperationMainDescription("Trwa operacja serwisowa importu reguł");
            locBlocker.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 0);

            HashSet<String> changedIds = new HashSet<>();
            int j = 0;
            for (TMPLatformMCUID mcuIdsListNr : mcuIdsList) {
                // Progress is computed before j is incremented, so the first shop shows 0%. With
                // four shops the values are 0, 1/4 = 0.25 → 25, 50 and 75, and 100 is set after
                // the loop. With three shops, 1/3 rounds to 0.33 at two decimals and gives 33.
                int i = TNumbersFactory.createNumber(j)
                        .divideStd(TNumbersFactory.createNumber(mcuIdsList.size()), 2)
                        .multiply(TNumbersFactory.HUNDRED).asInt();
                locBlocker.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, i);
                j++;
                if (mcuIdsListNr.getNrSklepu().equals("")) {
                    locListener.setTextWithLog("Niezdefiniowany id sklepu dla sklepu: " + mcuIdsListNr.getNrSklepuPCMarket()
                            + ". Sklep zostaje pominiety. ", Level.INFO);
                    continue;
                }

                String nrSklepuTMP = "";
                if (locDb.isAvailableShop()) {
                    nrSklepuTMP = " dla sklepu: " + mcuIdsListNr.getNrSklepuPCMarket();
                }
                locListener.setText("Wysyłanie pakietu: getEvents" + nrSklepuTMP);
                locLog.logEvent(Level.FINE, "Wysylanie pakietu: getEvents");
                // The response is not read: the call only precedes writeRule, which fetches the
                // promotions whether or not an event was posted.
                locMplatformClient.getEvents(mcuIdsListNr.getMcuidWithFirstPos());
                locListener.notifyMPLatformConnectionOk();
                locListener.setText("Odebranie pakietu: getEvents" + nrSklepuTMP);
                locLog.logEvent(Level.FINE, "Odebranie pakietu: getEvents");
                writeRule(mcuIdsListNr, changedIds, null);
            }
            locBlocker.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 100);
            locListener.setText("Zakończono serwisowy import reguł");
            count++;
        } catch (EJsonCommException aException) {
            locException = aException;
            locListener.notifyMPLatformConnectionNo();
            locLog.logEvent(Level.SEVERE, aException.getMessage(), aException);
        } catch (Exception aException) {
            locException = aException;
            aException.printStackTrace();
            locLog.logEvent(Level.SEVERE, aException.getMessage(), aException);
        }
    }
    //******************************************************************************

    private void initMcuIds() throws EMcuIdException {

        // Loaded once per run. A failure here propagates as EMcuIdException to run, which reports
        // it to the listener and ends the run.
        mcuIdsList = locDb.readMcuIds(true);

    }
    //****************************************************

    private void initRule() {
        // Any exception in this method is printed and swallowed, so the run continues with
        // whatever part of the cache was filled before the failure. writeRule then falls back to
        // database reads for rules missing from it.
        boolean isAvailableShop = locDb.isAvailableShop();

        ISqlDbResource udrResource = null;
        try {
            udrResource = locDb.getResource();

            // Each rule is stored in the cache with its parameter and code sub-tables, so that
            // writeRule can compare codes and parameters separately and rewrite only the tables
            // that differ.
            UdrClosableIterator reguluaUdrTable = Pcm72Regula.readRegulyMPlatform(udrResource, locDb.getVersion121(), false);

            while (reguluaUdrTable.next()) {
                UdrStruct aRegulaStruct = reguluaUdrTable.getCurrentValue();
                Pcm72Regula aRegula72 = new Pcm72Regula(aRegulaStruct);

                ArrayList<Pcm72RegulaParam> aParamList = new ArrayList<>();
                ArrayList<Pcm72RegulaKod> aKodList = new ArrayList<>();

                UdrTable aParamTable = aRegulaStruct.getFieldTableValue("regulaparam");
                for (int i = 0; i < aParamTable.getCount(); i++) {
                    Pcm72RegulaParam aParam = new Pcm72RegulaParam((UdrStruct) aParamTable.getValue(i));
                    aParamList.add(aParam);
                }

                UdrTable aKodTable = aRegulaStruct.getFieldTableValue("regulaKod");
                for (int i = 0; i < aKodTable.getCount(); i++) {
                    Pcm72RegulaKod aKod = new Pcm72RegulaKod((UdrStruct) aKodTable.getValue(i));
                    aKodList.add(aKod);
                }

                TMPlatformRegula aReguala = new TMPlatformRegula(aRegula72, aParamList, aKodList);
                String promotionR = aReguala.getPromotionId();
                locBuffRule.addRegula(promotionR, aReguala);
            }

            // The rule-to-shop links are cached only when the shop schema exists; without it
            // writeRule never consults them.
            if (isAvailableShop) {
                //pobranie aktywnych wpisow regulSklep
                List<Pcm72RegulaSklep> aRegulaSklepList = Pcm72RegulaSklep.readRegulaSklepAktywna(udrResource, false);
                for (Pcm72RegulaSklep aRegulaSklep : aRegulaSklepList) {
                    locBuffRule.addRegulaSklepId(aRegulaSklep.getSklepId(), aRegulaSklep.getRegulaId());
                }
            }

            // Rebuilds the printout text last stored for each shop, so that writeRule can skip
            // rewriting it when the service sends the same text again.
            for (TMPLatformMCUID mcuIdsListNr : mcuIdsList) {
                int magId = 0;
                // An entry without a counterparty id uses 0, which is the same key writeRule uses
                // when there is no shop schema.
                if ( !mcuIdsListNr.getKontrIdPcMarket().isNull()) {
                    magId = TUdrIdFactory.createIdFactory().getIntFromId(mcuIdsListNr.getKontrIdPcMarket());
                }

                HashMap<String, Pcm72Zasob> aZasobMap = Pcm72Zasob.wczytajZasoby(udrResource, magId, 1120, false);

                int maxNumerOpisu = -1;
                for (Map.Entry<String, Pcm72Zasob> entry : aZasobMap.entrySet()) {
                    Pcm72Zasob zasob = entry.getValue();
                    if ( !zasob.getTyp().startsWith("Opis_")) {
                        continue;
                    }

                    String typ = zasob.getTyp();
                    // The last three characters of the type are read as the part number, so
                    // "Opis_012" gives 12. A suffix that is not numeric makes Integer.valueOf
                    // throw, which the catch below swallows.
                    String numberSuffix = typ.substring(typ.length() - 3, typ.length());
                    int numerOpisu = Integer.valueOf(numberSuffix);

                    if (numerOpisu > maxNumerOpisu) {
                        maxNumerOpisu = numerOpisu;
                    }
                }

                StringBuilder reguluaStringPrintoutStr = new StringBuilder();

                // Parts 0 to the highest number are joined in order, and maxNumerOpisu of -1 (no
                // Opis_ entries) yields an empty string. Keys are built with the same
                // TTools.strPadRight call that writeRule uses when it stores the parts, and each
                // part is normalised by strMinMax to 255 characters, matching the 255-character
                // chunks that writeRule writes.
                for (int k = 0; k <= maxNumerOpisu; k++) {
                    String key = TTools.strPadRight(String.valueOf(k), 3, '0');

                    Pcm72Zasob aOpis = aZasobMap.get("1120:" + magId + ":Opis_" + key);
                    String aSubstr1 = TTools.strMinMax(aOpis.getSciezka(), 255, 255, ' ');
                    reguluaStringPrintoutStr.append(aSubstr1);
                }
                locBuffRule.addPrintout(magId, reguluaStringPrintoutStr.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            udrResource.release();
        }
    }
    //****************************************************

    private void initFirstRun() {
        // Reads the document id that export starts from, storing the current highest document id
        // under the same parameter on the first start. An error is printed and leaves
        // locFirstDokId at 0.
        ISqlDbResource udrResource = null;
        try {
            udrResource = locDb.getResource();
            //pobranie parametru pierwszy start z tabeli konfig
            String aFirstStartDocId = Pcm72Konfig.getParamWartosc(udrResource,
                    Pcm72Konfig.TPCMParametrKonfiguracji.mplatformPierwszyStart);

            // An empty value means no start point has been stored yet. The current maximum
            // document id is then saved, so every later run reuses that same value instead of
            // taking a new maximum.
            if (aFirstStartDocId.length() == 0) {
                aFirstStartDocId = String.valueOf(Pcm72Dok.wczytajMaxDokid(udrResource));

                Pcm72Konfig aKonfig = new Pcm72Konfig();
                aKonfig.setParGrupa("MPlatform");
                aKonfig.setParNazwa("PierwszyStartDokId");
                aKonfig.setParWartosc(aFirstStartDocId);
                aKonfig.store(true, udrResource, false);
            }

            locFirstDokId = Integer.valueOf(aFirstStartDocId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            udrResource.release();
        }

    }
    //****************************************************

    private List<TMPLatformMCUID> readChangedStructureOnMCUid() throws EMcuIdException {
        // Returns the freshly read list when the number of entries or any till's id or number
        // differs from the current list, and null when nothing changed. doActions uses null to
        // keep the current list.
        List<TMPLatformMCUID> mcuIdsListNew = locDb.readMcuIds(true);

        //brak sklepow
        if ( !locDb.isAvailableShop()) {
            //pobierz nowa liste i sprawdz czy dla kazdego z mcuId sie zgadzaja pola kasid i numer kasy
            if (mcuIdsList.size() != mcuIdsListNew.size()) {
                return mcuIdsListNew;
            } else { //porownaj kase
                ArrayList<TMPlatformKasa> oldkasy = mcuIdsList.get(0).getKasyList();
                ArrayList<TMPlatformKasa> newkasy = mcuIdsListNew.get(0).getKasyList();

                if (oldkasy.size() != newkasy.size()) {
                    return mcuIdsListNew;
                }

                for (int i = 0; i < oldkasy.size(); i++) {
                    if (oldkasy.get(i).getKasaId() != newkasy.get(i).getKasaId()) {
                        return mcuIdsListNew;
                    }

                    if (oldkasy.get(i).getNumer() != newkasy.get(i).getNumer()) {
                        return mcuIdsListNew;
                    }
                }
            }
        } else { //jesli istnieje schemat sklepu

            // Entries without a shop id are dropped before the counts are compared, so adding or
            // removing such an entry alone does not count as a change.
            List<TMPLatformMCUID> oldList = new ArrayList();
            for (TMPLatformMCUID oldL : mcuIdsList) {
                if ( !oldL.getNrSklepu().equals("")) {
                    oldList.add(oldL);
                }
            }
            List<TMPLatformMCUID> newList = new ArrayList();
            for (TMPLatformMCUID newL : mcuIdsListNew) {
                if ( !newL.getNrSklepu().equals("")) {
                    newList.add(newL);
                }
            }
            //rozna liczba sklepow
            if (oldList.size() != newList.size()) {
                return mcuIdsListNew;
            }

            for (int i = 0; i < oldList.size(); i++) {
                ArrayList<TMPlatformKasa> oldkasy = mcuIdsList.get(i).getKasyList();
                ArrayList<TMPlatformKasa> newkasy = mcuIdsListNew.get(i).getKasyList();
                if (oldkasy.size() != newkasy.size()) {
                    return mcuIdsListNew;
                }
                for (int j = 0; j < oldkasy.size(); j++) {
                    if (oldkasy.get(j).getKasaId() != newkasy.get(j).getKasaId()) {
                        return mcuIdsListNew;
                    }
                    if (oldkasy.get(j).getNumer() != newkasy.get(j).getNumer()) {
                        return mcuIdsListNew;
                    }
                }
            }
        }
        return null;
    }
    //*****************************************************

    private void changePrice(ISqlDbResource udrResource, Pcm72RegulaKod aKod, Pcm72Regula aRegula) throws ESqlDbException {
        // musze poszukac towaru o odpowiednim kodzie
        ArrayList paramList = new ArrayList<>();
        // Only a product with this code and CenaOtwarta equal to 0 is changed; the log message
        // below describes the change as turning a closed price into a card-only discount.
        paramList.add(TSqlDbNamedFactory.createParam("dKod", aKod.getKod()));
        paramList.add(TSqlDbNamedFactory.createParam("dCenaOtwarta", 0));

        String query = "SELECT * FROM towar WHERE CenaOtwarta = :dCenaOtwarta AND kod = :dKod";

        // No matching product, or one whose CenaOtwarta is already other than 0, ends the method
        // without writing anything.
        UdrStruct towarStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(udrResource, query, paramList, null, false);

        if (towarStruct == null) {
            return;
        }

        Pcm72Towar aTowar = new Pcm72Towar(towarStruct, false);

        ArrayList paramList2 = new ArrayList<>();
        paramList2.add(TSqlDbNamedFactory.createParam("dTowId", aTowar.getTowId()));
        paramList2.add(TSqlDbNamedFactory.createParam("dCenaOtwarta", 2));

        // The update runs on the caller's resource, so it joins the transaction that writeRule has
        // open for the rule.
        String query2 = "UPDATE towar SET CenaOtwarta = :dCenaOtwarta, zmiana = GetDate() WHERE TowId = :dTowId";
        TSqlDbNamedFactory.write(udrResource, query2, paramList2, "", false);

        locLog.logEvent(Level.INFO, "Zmiana ceny zamknietej na rabat tylko z karty dla towaru: " + aTowar.getNazwa() + " (towId = "
                + aTowar.getTowId() + ", kod =" + aKod.getKod() + ") przez regule " + aRegula.getNazwa() + " (regulaId = "
                + aRegula.getRegulaId() + ", identyfikator M/platform = " + aRegula.getStr2() + ")");
    }
    //******************************************************************************* 

    private void sendReceipts() throws EXMLCommException, Exception {
        // Sends every document returned for export: the receipt itself (when its status does not
        // start with 1) and then its rule usage. After each send a status string is written back
        // to the document. Exceptions propagate to doActions, and the finally block returns the
        // resource.
        ISqlDbResource udrResource = null;

        try {
            locListener.setText("Eksport dokumentow");
            locLog.logEvent(Level.FINE, "Rozpoczeto eksport dokumentow fiskalnych, LastDokid = " + locDb.readLastDokId());

            // Running totals for this call only, passed to the listener after each send.
            int sumFaktura = 0;
            int sumParagon = 0;
            int userUsege = 0;

            // Without the shop schema the shop list stays empty; with it, the magazine ids of all
            // entries are passed to the document query.
            List<String> shopList = new ArrayList<>();
            if (locDb.isAvailableShop()) {
                for (TMPLatformMCUID l : mcuIdsList) {
                    shopList.add(String.valueOf(l.getMagId()));
                }
            }

            udrResource = locDb.getResource();

            while (true) {
                // The query is repeated after each batch and the loop stops only when it comes
                // back empty. Ending the loop depends on readDokIdDlaMPlatform not returning
                // documents that already have a status.
                List<Integer> receiptDokIdList = Pcm72Dok.readDokIdDlaMPlatform(locFirstDokId, shopList, udrResource, false);
                if (receiptDokIdList.size() == 0) {
                    break;
                }

                for (Integer aDokId : receiptDokIdList) {
                    UdrStruct aDokUdrStruct = Pcm72Dok.readDokumentDlaMPlatform(aDokId, udrResource, false);
                    Pcm72Dok aDokument = new Pcm72Dok(aDokUdrStruct);

                    int locKasaNumber = UdrGetter.getFieldAsInt(aDokUdrStruct, "NumerKasy");
                    int magId = UdrGetter.getFieldAsBigDecimal(aDokUdrStruct, "magId").intValue();

                    //status wysylki dokumentu
                    String mplatformStatusWysylki = aDokUdrStruct.getFieldStringValue("mplatformStatusWysylki");

                    String mplatformIleWyslano = "";
                    int mplatformRodzajWyslanegoStatusu = -1;
                    // A null status means the document has never been handled and leaves the kind
                    // at -1. Otherwise the first character is parsed as the status kind, and the
                    // characters between the first and the last are kept as the send history that
                    // new timestamps are appended to.
                    if (mplatformStatusWysylki != null) {
                        mplatformRodzajWyslanegoStatusu = Integer.valueOf(mplatformStatusWysylki.substring(0, 1));
                        mplatformIleWyslano = mplatformStatusWysylki.substring(1, mplatformStatusWysylki.length() - 1);
                    }

                    // Without shops this always returns the first entry. With shops, a document
                    // from a magazine that has no entry is logged and skipped without a status
                    // being written.
                    TMPLatformMCUID mcuId = findMcuId(magId);

                    if (mcuId == null) {
                        locLog.logEvent(Level.WARNING, "Nie znaleziono Id sklepu dla kasy:" + locKasaNumber + " dokument:" + aDokument.getDokid());
                        continue;
                    }

                    int dokId = aDokument.getDokid();
                    String clientLastName = UdrGetter.getFieldAsString(aDokUdrStruct, "Nazwisko");
                    String clientNipNumber = UdrGetter.getFieldAsString(aDokUdrStruct, "nipKlienta");

                    String drNumber = UdrGetter.getFieldAsString(aDokUdrStruct, "nrRaportuDobowego");
                    // A missing daily report number is sent as "0" rather than as an empty string.
                    if (drNumber.length() == 0) { //jesli nie znaleziono numeru dobowego
                        drNumber = "0";
                    }

                    IDateTime date = null;

                    // The stored transaction time wins when it exists. Otherwise an invoice (type
                    // 33) uses the document date unchanged, and a receipt (type 21) uses the date
                    // moved by Param3 seconds, so Param3 of 3600 gives a time one hour after the
                    // document date. For other types the date stays null.
                    String aDataGodzinaTransakcji = aDokUdrStruct.getFieldStringValue("dataCzasTransakcji");
                    if (aDataGodzinaTransakcji != null) {
                        date = TDateTimeFactory.createDateTime("yyyyMMddHHmmss", aDokUdrStruct.getFieldStringValue("dataCzasTransakcji"));
                    } else if (aDokument.getTypDok() == 33) { //jesli brak daty czasu to
                        date = aDokument.getData().duplicate();      // to pobrana data będzie datą czasem dla FV
                    } else if (aDokument.getTypDok() == 21) { //jesli brak daty czasu to
                        date = aDokument.getData().duplicate().addSeconds(aDokument.getParam3()); //to pobrana data będzie datą czasem dla paragonów, przesunieta o ParamI3 sekund
                    }
                    
                    // Receipts are identified by Param1. The invoice branch below replaces this
                    // with the document number plus "F" and the invoice's own dokid.
                    String receiptNumber = String.valueOf(aDokument.getParam1());
                    int receiptNumberParam = aDokument.getParam1();
                    // For an invoice, dokId switches to the linked WZ document, so rule usage is
                    // read from the WZ while the items below are still read from the invoice. An
                    // invoice with no linked WZ is logged and skipped.
                    if(aDokument.getTypDok() == 33) {
                        dokId = UdrGetter.getFieldAsNumber(aDokUdrStruct, "dokIdWz").asInt();
                        
                        if(dokId == 0) {
                            locLog.logEvent(Level.WARNING,"Nie znaleziono powiazania dokumentu faktury VAT("
                                    + aDokument.getDokid()+" "+aDokument.getNrDok()
                                    +") z dokumentem WZ. Dokument nie zostanie wyslany ");
                            continue;
                        }                     
                        clientNipNumber = UdrGetter.getFieldAsString(aDokUdrStruct, "nipKlientaNaFakturze");
                        receiptNumber = aDokument.getNrDok()+"F";
                        receiptNumberParam = aDokument.getDokid();
                    }
                    
                    String currencyCode = "PLN";
                    INumber currencyValue = TNumbersFactory.ZERO;

                    // Defaults to PLN and zero; only a document with at least one currency entry
                    // reads its currency code and amount from the document's currency record.
                    int totalWalut = UdrGetter.getFieldAsInt(aDokUdrStruct, "ileWalut");
                    if (totalWalut > 0) {
                        UdrStruct strukDokWaluta = Pcm72DokWaluta.wczytajDlaDokMplatform(udrResource, aDokument.getDokid());
                        currencyCode = strukDokWaluta.getFieldStringValue("kodWaluty");
                        currencyValue = TNumbersFactory.createNumber(strukDokWaluta.getFieldBigDecimalValue("totalWalDokKwota"));
                    }

                    TMPLReceiptEntry receiptEntry = new TMPLReceiptEntry(aDokument, mcuId.getMcuid(locKasaNumber), clientLastName, clientNipNumber,
                                    drNumber, currencyCode, currencyValue, date, receiptNumber, receiptNumberParam);
                    //usage
                    ArrayList<UdrStruct> list = new ArrayList();
                    HashMap<Integer, String> hm = new HashMap<>();

                    // Rule usage is read when the document counts any rules and always for
                    // invoices, whose count refers to the invoice rather than the linked WZ. Any
                    // usage row found turns isUsageRegule on. hm maps each rule id to the service
                    // identifier kept in Str2, and a repeated rule id keeps its last Str2.
                    int totalIleRegul = UdrGetter.getFieldAsInt(aDokUdrStruct, "ileRegul");
                    boolean isUsageRegule = totalIleRegul > 0;

                    if (isUsageRegule || aDokument.getTypDok() == 33) {
                        UdrClosableIterator usageTable = Pcm72RegulaDok.wczytajDlaDokMPlatform(dokId, udrResource, false);
                        while (usageTable.next()) {
                            UdrStruct usageUdrStruct = usageTable.getCurrentValue();
                            String regulaIdMplatform = usageUdrStruct.getFieldStringValue("Str2");
                            hm.put(UdrGetter.getFieldAsNumber(usageUdrStruct, "regulaId").asInt(), regulaIdMplatform);
                            list.add(usageUdrStruct);
                            isUsageRegule = true;
                        }
                        usageTable.close();
                    }

                    // Items are attached and the receipt sent only when the status kind is not 1.
                    // A null status gives -1 and passes the check.
                    if (mplatformRodzajWyslanegoStatusu != 1) { //gdy dokument nie byl jeszcze wyslany
                        ArrayList<String> listString = new ArrayList<>();

                        for (Map.Entry<Integer, String> entry : hm.entrySet()) {

                            listString.add(String.valueOf(entry.getKey()));
                        }

                        //lista regul ktore biora udzial w dokumencie
                        HashMap<Integer, Pcm72RegulaPozDokSzczeg> aPozDokRegulaSzczegHashMap = new HashMap<>();
                        // When no rules were used, the empty map leaves every item with "0" as its
                        // rule identifier.
                        if (listString.size() > 0) {
                            aPozDokRegulaSzczegHashMap = Pcm72RegulaPozDokSzczeg.wczytajKolejnoscDlaDokIdIRegulIdList(dokId,
                                    listString, udrResource, false);
                        }

                        //pozycje dokumentu
                        UdrClosableIterator receiptItemTable = Pcm72PozDok.wczytajPozycjeDokumentuDlaMPlatform(udrResource, aDokument.getDokid());
                        // Items are numbered from 1 in the order the iterator returns them. An
                        // item's Kolejnosc selects the rule detail, and the detail's rule id
                        // selects the service identifier in hm.
                        int itemLinIndex = 1;
                        while (receiptItemTable.next()) {
                            UdrStruct receiptItemUDrStruct = receiptItemTable.getCurrentValue();
                            int pozDokKolejnosc = receiptItemUDrStruct.getFieldIntegerValue("Kolejnosc");

                            String usageNrRegula = "0";
                            if (aPozDokRegulaSzczegHashMap.containsKey(pozDokKolejnosc)) { //znaleziono regule dotyczaca pozycji dokumentu
                                Pcm72RegulaPozDokSzczeg aPozDokRegulaSzczegStruct = aPozDokRegulaSzczegHashMap.get(pozDokKolejnosc);
                                usageNrRegula = hm.get(aPozDokRegulaSzczegStruct.getRegulaId());
                            }//end if usageNrRegula

                            receiptEntry.addReceiptItem(new TMPLReceiptItemEntry(itemLinIndex++, receiptItemUDrStruct, currencyCode,
                                    receiptEntry.getReceiptNumber(), date, usageNrRegula));
                        }//end while
                        receiptItemTable.close();

                        locListener.setTextWithLog("Eksport dokumentu: " + aDokument.getNrDok() + " dokId = " + aDokument.getDokid(), Level.FINE);
                        locMplatformClient.sendReceipt(receiptEntry);

                        mplatformIleWyslano += createTekstDokMPlatformTekst();  //data wyslania dokumentu i faktury

                        // The status is written as "1" followed by the history plus the new
                        // timestamp. The last argument is true only when the document had no
                        // status, so the first write differs from later ones. An invoice counts
                        // toward sumFaktura; every other type counts as a receipt.
                        locDb.writeTekstDokMPlatform(udrResource, aDokument.getDokid(), (1 + mplatformIleWyslano),
                                mplatformStatusWysylki == null ? true : false);
                        if(aDokument.getTypDok() == 33) {
                            sumFaktura++;
                        } else {
                            sumParagon++;
                        }
                        locListener.notifySendDocument(sumParagon, sumFaktura);

                    }//end if mplatformRodzajWyslanegoStatusu

                    // The usage message carries the receipt number and date taken from the receipt
                    // entry, so an invoice's usage is reported under the "F" number even though it
                    // was read from the WZ.
                    if (isUsageRegule) { 

                        TMPLUsagePromoEntry usaageRegule = new TMPLUsagePromoEntry(mcuId.getMcuid(locKasaNumber),
                                receiptEntry.getReceiptNumber(), receiptEntry.getReceiptDate());

                        for (UdrStruct usageUdrStruct : list) {
                            String IdUsegeRegulaMplatform = usageUdrStruct.getFieldStringValue("Str2");
                            int promotion = usageUdrStruct.getFieldIntegerValue("Opcja");
                            usaageRegule.addUsage(IdUsegeRegulaMplatform, promotion);
                        }

                        locListener.setText("Eksport użycia reguł dla: " + aDokument.getNrDok() + " dokId = "
                                + aDokument.getDokid());
                        locLog.logEvent(Level.FINE, "Eksport uzycia regul dla: " + aDokument.getNrDok() + " dokId = "
                                + aDokument.getDokid());
                        //usage - uzycie regul
                        locMplatformClient.sendUsage(usaageRegule);

                        // After the usage is sent the status is rewritten with a leading "0" and
                        // one more timestamp, so a document sent in this call ends with two new
                        // timestamps in its history.
                        mplatformIleWyslano += createTekstDokMPlatformTekst();

                        //status wysylki dla dokumentu z data i czasem wysylki
                        locDb.writeTekstDokMPlatform(udrResource, aDokument.getDokid(), (0 + mplatformIleWyslano), false);

                        userUsege++;
                        locListener.notifySendUsage(userUsege);
                    } else { //status wysylki dla dokumentu bez uzycia regul
                        // A document without rule usage also gets a status starting with "0", with
                        // the history from any receipt send followed by one more timestamp.
                        mplatformIleWyslano += createTekstDokMPlatformTekst();
                        locDb.writeTekstDokMPlatform(udrResource, aDokument.getDokid(), (0 + mplatformIleWyslano), false);
                    }

                    locListener.notifyMPLatformConnectionOk();
                }//end for receiptDokIdList
            }//end while
            locLog.logEvent(Level.FINE, "Zakończono eksport dokumentow fiskalnych - wyeksportowano paragonow: " + sumParagon
                    + " faktur VAT: " + sumFaktura);
        } finally {
            if (udrResource != null) {
                udrResource.release();
            }
        }
    }

    /**
     * Each send appends one history element: a semicolon followed by the current time formatted
     * yyyyMMddHHmmss.
     */
    private String createTekstDokMPlatformTekst() {
        return ";" + TDateTimeFactory.createDateTime().toStringFormatted("yyyyMMddHHmmss");
    }

    /**
     * Without the shop schema the magazine id is ignored and the first entry is returned, so this
     * needs a non-empty list. With the schema, null is returned when no entry has this magazine
     * id.
     */
    private TMPLatformMCUID findMcuId(int magId) {
        if ( !locDb.isAvailableShop()) {
            return mcuIdsList.get(0);
        }

        for (TMPLatformMCUID l : mcuIdsList) {
            if (magId == l.getMagId()) {
                return l;
            }
        }
        return null;
    }

    private void sendDiagnosticPackage() throws EJsonCommException, TMPLatformInterfaceException {
        // Builds one company per location. Without shops there is a single company with the
        // point-of-sale NIP, one location and every till of every entry. With shops each entry
        // with a shop id becomes its own company, keyed by its counterparty's NIP. Each till
        // reports its last receipt number.
        locListener.setTextWithLog("Przygotowanie danych diagnostycznych", Level.INFO);
        List<TMPLDiagnosticsCompanies> listCompany = new ArrayList<>();
        if ( !locDb.isAvailableShop()) {
            List<TMPLDiagnosticsDevices> listDevices = new ArrayList<>();
            for (TMPLatformMCUID l : mcuIdsList) {
                for (TMPlatformKasa tt : l.getKasyList()) {
                    String mcuid = l.getMcuid(tt.getNumer());
                    int transactionId = locDb.readLastReceiptNo(tt.getKasaId());

                    listDevices.add(new TMPLDiagnosticsDevices(mcuid, String.valueOf(transactionId)));
                }
            }

            List<TMPLDiagnosticsLocations> listLocation = new ArrayList<>();
            String nrSklepu = locDb.readMcuId();
            listLocation.add(new TMPLDiagnosticsLocations(nrSklepu, listDevices));

            String NIP = locDb.readNipForPos();
            listCompany.add(new TMPLDiagnosticsCompanies(NIP, listLocation));

        } else {
            for (TMPLatformMCUID l : mcuIdsList) {
                if (l.getNrSklepu().equals("")) {
                    continue;
                }
                List<TMPLDiagnosticsDevices> listDevices = new ArrayList<>();
                for (TMPlatformKasa tt : l.getKasyList()) {
                    String mcuid = l.getMcuid(tt.getNumer());
                    int transactionId = locDb.readLastReceiptNo(tt.getKasaId());
                    listDevices.add(new TMPLDiagnosticsDevices(mcuid, String.valueOf(transactionId)));
                }

                List<TMPLDiagnosticsLocations> listLocation = new ArrayList<>();
                listLocation.add(new TMPLDiagnosticsLocations(l.getNrSklepu(), listDevices));

                String NIP = locDb.readNipForKontrahent(l.getKontrIdPcMarket());
                listCompany.add(new TMPLDiagnosticsCompanies(NIP, listLocation));
            }
        }

        String pcmpMcuid = locDb.readSerialNumber();

        // The first three version numbers form the version text and the fourth is the build, so
        // {7, 2, 1, 15} gives "7.2.1" and "15". The compile date sent is the current time, not a
        // value read from the build.
        int[] tab = TMPlatformApp.getAppversion().asIntTab();

        String mplatformAppVer = String.valueOf(tab[0]) + "." + String.valueOf(tab[1]) + "." + String.valueOf(tab[2]);
        String mplatformAppBuild = String.valueOf(tab[3]);

        IDateTime mplatformAppCompDate = TDateTimeFactory.createDateTime();

        TMPLDiagnostics diagnostic = new TMPLDiagnostics(mplatformAppVer,
                mplatformAppBuild, mplatformAppCompDate, pcmpMcuid, listCompany);

        locListener.setText("Wysyłanie danych diagnostycznych");
        locLog.logEvent(Level.INFO, "Wysylanie danych diagnostycznych");
        locMplatformClient.diagnostics(diagnostic);
        locListener.setText("Wysłano dane diagnostyczne");
        locLog.logEvent(Level.INFO, "Wyslano dane diagnostyczne");

    }

    /**
     * Fetches the firmware for the serial number, writes it as a jar in the upgradesklep folder
     * under the working directory, and compares its version with the running one. A different
     * version writes upgrade.tmp, confirms the event and closes the main window. The same version
     * deletes upgrade.tmp and leaves the event unconfirmed.
     */
    private void downloadVersion(String eventId) throws EAppConfigException, DynaVerCheckException, IOException, EJsonCommException, TMPLatformInterfaceException {
        locListener.setTextWithLog("Pobieranie aktualizacji oprogramowania", Level.INFO);

        TMPlatformServiceClient.THTTPResponseJson firmware = locMplatformClient.firmware(locDb.readSerialNumber());
        String strjarBase64 = firmware.body.getString("firmware_bin");
        // The firmware_bin field is standard Base64; text that is not valid Base64 makes the
        // decoder throw IllegalArgumentException, which doActions catches.
        byte[] decodedBytes = Base64.getDecoder().decode(strjarBase64);

        //stworzenie folderu
        String workingDir = TMPlatformApp.getApp().getParamController().readWorkingDir();
        // The working directory is concatenated directly, so it must already end with a separator.
        // mkdir creates only the last folder, not missing parents.
        String folderPath = workingDir + "upgradesklep" + System.getProperty("file.separator");

        File aFolder = new File(folderPath);

        if ( !aFolder.exists()) {
            aFolder.mkdir();
            locListener.setTextWithLog("Utworzenie katalogu " + folderPath, Level.INFO);
        }

        //zapis jar do pliku
        String sciezka = folderPath + "pcmplatform.jar";
        // Any earlier file at this path is overwritten.
        FileOutputStream fos = new FileOutputStream(sciezka);
        
        locListener.setTextWithLog("Zapis pobranego pliku", Level.INFO);
        fos.write(decodedBytes);
        fos.close();

        // The version is read back from the saved file, so the comparison reflects exactly what
        // was written.
        int[] version = DynaVerCheck.getAnyVersion("file", sciezka);

        IAppVersion aAppVersion = TAppVersionFactory.createAppVersion(version[0], version[1], version[2], version[3]);

        // Any difference counts, older or newer: compareTo is only tested against zero.
        int comp = aAppVersion.compareTo(TMPlatformApp.getAppversion());
        if (comp != 0) {
            locLog.logEvent(Level.INFO, "Zapisano nowa wersje pcmplatform: " + aAppVersion.toStringFormatted() + ". Plik zapisany: "
                    + sciezka);

            locLog.logEvent(Level.INFO, "Zapis pliku upgrade.tmp");
            File upDate = new File(workingDir + "upgrade.tmp");
            FileOutputStream fos2 = new FileOutputStream(upDate);
            // upgrade.tmp holds only the jar path, written with the platform's default charset.
            fos2.write(sciezka.getBytes());
            fos2.close();

            //wyslanie potwierdzenia wykorzystania eventu         
            ArrayList<String> evenIds = new ArrayList<>();
            evenIds.add(eventId);
            locLog.logEvent(Level.INFO, "Wyslanie potwierdzenia wykorzystania eventu ");
            locMplatformClient.confirmEventsPcmp(evenIds);

            //zakonczenie programu
            locLog.logEvent(Level.INFO, "Zakonczenie dzialania programu pcmplatform  ");

            // The event is confirmed before the window closes so that the service does not post it
            // again after the restart.
            TMPlatformApp.getApp().getMainWindow().closeWindow();

        } else {
            locLog.logEvent(Level.INFO, "Zapisano taka sama wersje pcmplatform: " + aAppVersion.toStringFormatted()
                    + ". Plik zapisany: " + sciezka);

            // Removing upgrade.tmp when the versions match means a stale upgrade request is not
            // acted on; delete does nothing if the file is absent.
            locLog.logEvent(Level.INFO, "Kasowanie pliku upgrade.tmp");
            File zapiszPlik = new File(workingDir + "upgrade.tmp");
            zapiszPlik.delete();
        }

    }

    /**
     * Downloads the shop's promotions and sorts each rule into skipped, unchanged, update or
     * insert. Each update and each insert is written in its own transaction, and rules missing
     * from the response are then deactivated. The printout text is stored when it changed, and the
     * download is confirmed to the service. eventId is confirmed only when it is non-null. The
     * cache in locBuffRule is updated after each commit, and the resource is always released.
     */
    public void writeRule(TMPLatformMCUID mcuIdsListNr, HashSet<String> changedIds, String eventId) throws UdrException, EJsonCommException,
            TMPLatformInterfaceException, ESqlDbException, SqlDbOutOfResourcesException, SqlDbNoneTransactionException, SQLException {
        ISqlDbResource udrResource = null;
        boolean isAvailableShop = locDb.isAvailableShop();
        try {
            udrResource = locDb.getResource();

            int kontrId = 0;
            String tmp = "";
            // kontrId stays 0 without the shop schema and is then used as the shop key for the
            // printout cache and the Zasob rows.
            if (isAvailableShop) {
                kontrId = TUdrIdFactory.createIdFactory().getIntFromId(mcuIdsListNr.getKontrIdPcMarket());
                tmp = " dla sklepu: " + mcuIdsListNr.getNrSklepuPCMarket();
            }

            TMPLPromosEntry pomosEntry = new TMPLPromosEntry(mcuIdsListNr.getMcuidWithFirstPos());

            locListener.setText("Wysyłanie pakietu: getPromos");
            locLog.logEvent(Level.FINE, "Wysylanie pakietu: getPromos");
            TMPlatformServiceClient.THTTPResponseJson promos = locMplatformClient.getPromos(pomosEntry);
            locListener.setText("Odebranie pakietu: getPromos");
            locLog.logEvent(Level.FINE, "Odebranie pakietu: getPromos");

            TMPLPromosResponse pr = new TMPLPromosResponse(promos.body);

            locListener.setText("Zapis reguł do bazy" + tmp);
            locLog.logEvent(Level.FINE, "Zapis regul do bazy" + tmp);
            HashSet<String> regulaEanList = new HashSet<>();
            //identyfikatory regul aktualnych dla tego sklepu
            HashSet<String> savedIds = new HashSet<>();
            List<TMPlatformRegula> aRegulaUpdate = new ArrayList<>();
            List<TMPlatformRegula> aRegulaInsert = new ArrayList<>();

            // Rules from the response are classified first and written afterwards, so a rule of an
            // unsupported type (getTypeAsInt of -1) is skipped before anything is stored. Such a
            // rule still appears in the confirmation below, but it is not added to savedIds, so a
            // stored rule with its id is deactivated.
            for (TMPLatformRule r : pr.getMplatformRuleList()) {

                String promotionId = r.getPromotionId();

                String aNameRegula = "Regula serwisu M/platform";
                if (r.getName() != null) {
                    aNameRegula = r.getName();
                }

                if (r.getTypeAsInt() == -1) {

                    String noRead = "Nie obslugiwany typ reguly - identyfikator M/platform: " + promotionId;
                    if (r.getName() != null) {
                        noRead += aNameRegula + " ";
                    }

                    noRead += "Regula nie zostanie zapisana do bazy PC-Market";

                    locLog.logEvent(Level.WARNING, noRead);
                    continue;
                }

                Integer aRegulaId = null;

                Pcm72Regula aRegula72 = new Pcm72Regula();
                // The cache is tried first and the database second. A rule found in neither keeps
                // aRegulaId null and becomes an insert, starting from an empty Pcm72Regula.
                if (locBuffRule.containsRegula(promotionId)) {
                    aRegula72 = locBuffRule.getRegula(promotionId).getPcm72Regula();
                    aRegulaId = aRegula72.getRegulaId();
                } else {
                    Pcm72Regula aRegulaDb = Pcm72Regula.readRegulaMPlatform(udrResource, promotionId, locDb.getVersion121(), false);
                    if (aRegulaDb != null) {
                        aRegulaId = aRegulaDb.getRegulaId();
                        aRegula72 = aRegulaDb;
                    }
                }

                List<Pcm72RegulaParam> aParamList = new ArrayList<>();
                List<Pcm72RegulaKod> aKodList = new ArrayList<>();
                //dodawanie nowej reguly albo modyfikacja reguly

                aRegula72.setNazwa(aNameRegula);

                aRegula72.setTyp(r.getTypeAsInt());

                // The service sends times in seconds and the date factory takes milliseconds, so
                // "60" becomes 60000.
                aRegula72.setDataCzasOd(TDateTimeFactory.createDateTime(Long.valueOf(r.getDateFrom()) * 1000));
                aRegula72.setDataCzasDo(TDateTimeFactory.createDateTime(Long.valueOf(r.getDateTo()) * 1000));
                aRegula72.setStr2(promotionId);
                aRegula72.setPriorytet(0);
                aRegula72.setAktywny(1);

                //limit 0 lub 999 nie jest zapisywany do int1
                if (r.getLimit() != 0 && r.getLimit() != 999) {
                    aRegula72.setInt1(r.getLimit());
                }

                // Empty advertisement or position description text produces no parameter row, so
                // the parameter list differs from a stored one that had the text.
                if (r.getAdvertisement().length() > 0) {
                    Pcm72RegulaParam aParam71 = new Pcm72RegulaParam(aRegulaId, 51, null, r.getAdvertisement());
                    aParamList.add(aParam71);
                }

                if (r.getPositionDescription().length() > 0) {
                    Pcm72RegulaParam aParam72 = new Pcm72RegulaParam(aRegulaId, 52, null, r.getPositionDescription());
                    aParamList.add(aParam72);
                }

                // Each EAN becomes a code row with discounted stored as 1 or 0. For a new rule
                // aRegulaId is null, and the insert loop later sets the real id.
                for (TMPLatformRuleEan aPa : r.getEansList()) {
                    int aIsDiscounted = aPa.isDiscounted() ? 1 : 0;
                    Pcm72RegulaKod aRegKod72 = new Pcm72RegulaKod(aRegulaId, aPa.getEan(), aIsDiscounted,
                            aPa.getAmountForDiscount(), aPa.getDiscount(), null);
                    aKodList.add(aRegKod72);
                }//end for r.getEansList()

                // Without the shop schema every rule gets an extra parameter of kind 90 with value
                // 2, so cached and incoming rules compare equal only when both were built this
                // way.
                if ( !isAvailableShop) { //jesli nie ma schematu sklepu 
                    // dodanie parametru 90 do regulaParam
                    Pcm72RegulaParam aParam73 = new Pcm72RegulaParam(aRegulaId, 90, Integer.valueOf(2), null);
                    aParamList.add(aParam73);
                }

                TMPlatformRegula aReguala = new TMPlatformRegula(aRegula72, aParamList, aKodList);

                if (aRegulaId == null) {
                    aRegulaInsert.add(aReguala);
                } else {
                    // The unchanged shortcut applies only to cached rules while locIsChangePrice
                    // is off. With the shop schema the rule must also already be linked to this
                    // shop. A rule that passes these checks is only counted as saved and skipped,
                    // and its codes are left out of regulaEanList.
                    if (locBuffRule.containsRegula(promotionId) && !locIsChangePrice) { //znajdz odpowiednia regule

                        TMPlatformRegula aReg73 = locBuffRule.getRegula(promotionId);
                        boolean isExistRegulaDocDoKontahenta = true;

                        if (isAvailableShop) {
                            Integer aRegulaId73 = aReg73.getPcm72Regula().getRegulaId();
                            isExistRegulaDocDoKontahenta = locBuffRule.containsRegulaSklepId(kontrId, aRegulaId73);
                        }

                        if (aReguala.compareTo(aReg73) && isExistRegulaDocDoKontahenta) {
                            savedIds.add(promotionId);
                            changedIds.add(promotionId);
                            continue;
                        }
                    }
                    aRegulaUpdate.add(aReguala);
                }

                // Codes of every rule that will be written are collected for the product check
                // done before the confirmation is built.
                for (Pcm72RegulaKod regulaKod72 : aReguala.getRegulaKodList()) {
                    regulaEanList.add(regulaKod72.getKod());
                }
            }//for pr.getMplatformRuleList()

            //update reguly
            for (TMPlatformRegula aRegUpadte : aRegulaUpdate) {
                // A cached rule rewrites its code and parameter tables only when they differ from
                // the cached copy. A rule read from the database in this call has no cached copy
                // and takes the else branch, which always rewrites both tables.
                String promotionId = aRegUpadte.getPromotionId();

                // The transaction started here is committed after the rule row is updated. An
                // exception in between leaves the commit unreached and propagates from writeRule.
                if (locBuffRule.containsRegula(promotionId)) { //usuwanie starych kodow
                    TMPlatformRegula aRegulaBufor = locBuffRule.getRegula(promotionId);

                    udrResource.startTransaction();

                    aRegUpadte.getPcm72Regula().setZmiana(TDateTimeFactory.createDateTime());
                    // With locIsChangePrice on, changePrice below runs for every code even when
                    // the codes are unchanged and not rewritten.
                    boolean isEqualsRegulaKod = aRegUpadte.compareRegulaKod(aRegulaBufor);
                    if ( !isEqualsRegulaKod) {

                        Pcm72RegulaKod.usunKod(udrResource, aRegUpadte.getPcm72Regula().getRegulaId(), false);
                        for (Pcm72RegulaKod aRegKod : aRegUpadte.getRegulaKodList()) {

                            aRegKod.store(false, udrResource, false);
                        }
                    }

                    // zmiana ceny zamknietej na rabat tylko z karty
                    if (locIsChangePrice) {

                        for (Pcm72RegulaKod aKod : aRegUpadte.getRegulaKodList()) {
                            changePrice(udrResource, aKod, aRegUpadte.getPcm72Regula());
                        }
                    }

                    // Parameters get the rule id before they are stored, because parameters built
                    // from the response carry the id that was looked up at classification time.
                    boolean isEqualsRegulaParam = aRegUpadte.compareRegulaParam(aRegulaBufor);
                    if ( !isEqualsRegulaParam) {
                        Pcm72RegulaParam.usunParam(udrResource, aRegUpadte.getPcm72Regula().getRegulaId().intValue(), false);

                        for (Pcm72RegulaParam aParam : aRegUpadte.getRegulaParamList()) {
                            aParam.setRegulaId(aRegUpadte.getPcm72Regula().getRegulaId());
                            aParam.store(false, udrResource, false);
                        }
                    }

                    //zapisanie wartosci regula id  to regulaSklep 
                    String tmp2 = "";
                    if (isAvailableShop) {
                        Integer aRegulaId72 = aRegUpadte.getPcm72Regula().getRegulaId();

                        // A new shop link is written only when the cache lacks one, so a rule
                        // already active for this shop is not linked twice.
                        if ( !locBuffRule.containsRegulaSklepId(kontrId, aRegulaId72)) {
                            //zapis tylko przy braku aktualnego id
                            //dodanie id do regulaSklepId
                            Pcm72RegulaSklep aRegulaSklep = new Pcm72RegulaSklep();
                            aRegulaSklep.setRegulaId(aRegUpadte.getPcm72Regula().getRegulaId());
                            aRegulaSklep.setSklepId(kontrId);
                            aRegulaSklep.setAktywny(1);
                            aRegulaSklep.setZmiana(TDateTimeFactory.createDateTime());

                            aRegulaSklep.store(true, udrResource, false);

                            tmp2 = " (dodanie wpisu w tabeli RegulaSklep dla sklepId = " + kontrId + ")";
                        }
                    }

                    locLog.logEvent(Level.FINE, "Aktualizacja reguly - regulaId = "
                            + aRegUpadte.getPcm72Regula().getRegulaId() + ", identyfikator M/platform = "
                            + aRegUpadte.getPcm72Regula().getStr2() + tmp2);

                    aRegUpadte.getPcm72Regula().update(udrResource, false);

                    udrResource.commitTransaction();

                } else {
                    // Codes and parameters are deleted and stored again without comparing them
                    // first. With the shop schema a link to this shop is always inserted, because
                    // no cached link is known for this rule.
                    udrResource.startTransaction();
                    aRegUpadte.getPcm72Regula().setZmiana(TDateTimeFactory.createDateTime());

                    Pcm72RegulaKod.usunKod(udrResource, aRegUpadte.getPcm72Regula().getRegulaId(), false);

                    for (Pcm72RegulaKod aRegKod : aRegUpadte.getRegulaKodList()) {
                        aRegKod.store(false, udrResource, false);

                        //zmiana ceny zamknietej na rabat tylko z karty
                        if (locIsChangePrice) {

                            changePrice(udrResource, aRegKod, aRegUpadte.getPcm72Regula());
                        }
                    }

                    Pcm72RegulaParam.usunParam(udrResource, aRegUpadte.getPcm72Regula().getRegulaId().intValue(), false); 

                    for (Pcm72RegulaParam aParam : aRegUpadte.getRegulaParamList()) {
                        aParam.store(false, udrResource, false);
                    }

                    //zapisanie wartosci regulaId to RegulaSklep 
                    String tmp2 = "";
                    if (isAvailableShop) {                        

                        //dodanie id do regulaSklepId
                        Pcm72RegulaSklep aRegulaSklep72 = new Pcm72RegulaSklep();
                        aRegulaSklep72.setRegulaId(aRegUpadte.getPcm72Regula().getRegulaId());
                        aRegulaSklep72.setSklepId(kontrId);
                        aRegulaSklep72.setAktywny(1);
                        aRegulaSklep72.setZmiana(TDateTimeFactory.createDateTime());

                        aRegulaSklep72.store(true, udrResource, false);

                        tmp2 = " (dodanie wpisu w tabeli RegulaSklep dla sklepId = " + kontrId + ")";
                    }

                    locLog.logEvent(Level.FINE, "Aktualizacja reguly - regulaId = "
                            + aRegUpadte.getPcm72Regula().getRegulaId() + ", identyfikator M/platform = "
                            + aRegUpadte.getPcm72Regula().getStr2() + tmp2);

                    aRegUpadte.getPcm72Regula().update(udrResource, false);

                    udrResource.commitTransaction();
                }

                // Only after the commit is the rule added to the saved and changed sets and its
                // cached copy and shop link replaced, so the cache matches what was stored.
                savedIds.add(promotionId);
                changedIds.add(promotionId);

                locBuffRule.addRegula(promotionId, aRegUpadte);               
                if (isAvailableShop) {
                    //zapisanie id do bufora RegulaSklep
                    Integer aRegulaId81 = aRegUpadte.getPcm72Regula().getRegulaId();
                    locBuffRule.addRegulaSklepId(kontrId, aRegulaId81);
                }
                locListener.notifySaveRule(changedIds.size());
            }

            // New rules are stored first so they receive a rule id. That id is then set on each
            // code and parameter before they are stored, and with the shop schema a link to this
            // shop is added, all in one transaction.
            for (TMPlatformRegula aRegInsert : aRegulaInsert) {
                locLog.logEvent(Level.FINE, "Zapis nowej reguly - identyfikator M/platform = "
                        + aRegInsert.getPcm72Regula().getStr2());

                udrResource.startTransaction();
                aRegInsert.getPcm72Regula().setZmiana(TDateTimeFactory.createDateTime());
                aRegInsert.getPcm72Regula().store(false, udrResource, false);

                String promotionId = aRegInsert.getPromotionId();

                for (Pcm72RegulaKod aRegulaKod : aRegInsert.getRegulaKodList()) {
                    aRegulaKod.setRegulaId(aRegInsert.getPcm72Regula().getRegulaId());
                    aRegulaKod.store(false, udrResource, false);
                }
                // zmiana ceny zamknietej na rabat tylko z karty
                if (locIsChangePrice) {

                    for (Pcm72RegulaKod aRegKod : aRegInsert.getRegulaKodList()) {
                        changePrice(udrResource, aRegKod, aRegInsert.getPcm72Regula());
                    }
                }

                for (Pcm72RegulaParam aRegulaParam : aRegInsert.getRegulaParamList()) {
                    aRegulaParam.setRegulaId(aRegInsert.getPcm72Regula().getRegulaId());
                    aRegulaParam.store(false, udrResource, false);
                }

                if (isAvailableShop) {
                    //dodanie id do regulaSklepId
                    Pcm72RegulaSklep aRegulaSklep72 = new Pcm72RegulaSklep();
                    aRegulaSklep72.setRegulaId(aRegInsert.getPcm72Regula().getRegulaId());
                    aRegulaSklep72.setSklepId(kontrId);
                    aRegulaSklep72.setAktywny(1);
                    aRegulaSklep72.setZmiana(TDateTimeFactory.createDateTime());

                    aRegulaSklep72.store(true, udrResource, false);
                }

                udrResource.commitTransaction();

                // The cache and shop links are updated after the commit so that the next cycle
                // treats this rule as known and compares against it.
                locBuffRule.addRegula(promotionId, aRegInsert);

                if (isAvailableShop) {
                    //dodanie id do bufora RegulaSklep
                    Integer aRegulaId51 = aRegInsert.getPcm72Regula().getRegulaId();
                    locBuffRule.addRegulaSklepId(kontrId, aRegulaId51);
                }

                savedIds.add(promotionId);
                changedIds.add(promotionId);

                locListener.notifySaveRule(changedIds.size());
            }

            //deaktywacja regul nieobecnych w odpowiedzi serwisu
            List<Pcm72Regula> aDeleteRegula = Pcm72Regula.readRegulaMPlatformDoUsuniecia(udrResource, savedIds);
            
            // savedIds holds every rule written or confirmed unchanged in this call; the query
            // returns stored rules outside that set, and nothing is started when none are found.
            if(aDeleteRegula.size()>0) {
                udrResource.startTransaction();
                // Without the shop schema the rule itself is deactivated and marked deleted. With
                // it, only this shop's active link is turned off and the rule row just gets a new
                // change time, so the rule can stay active for other shops.
                if ( !isAvailableShop) { 
                    for (Pcm72Regula aDelReg : aDeleteRegula) {
                        locLog.logEvent(Level.FINE, "Deaktywacja reguly - regulaId = " + aDelReg.getRegulaId());

                        aDelReg.setAktywny(0);
                        aDelReg.setUsunieto(TDateTimeFactory.createDateTime());
                        aDelReg.setZmiana(TDateTimeFactory.createDateTime());
                        aDelReg.update(udrResource, false);
                    }
                } else {
                    for (Pcm72Regula aDelReg : aDeleteRegula) {
                        //przeszukac tabele Pcm72RegulaSklep czy istnieje wpis dla shopId i regula Id
                        Pcm72RegulaSklep aDelRegulaSklep = Pcm72RegulaSklep.readRegulaSklepAktywna(aDelReg.getRegulaId().intValue(),
                                kontrId, udrResource, false);

                        // A rule with no active link for this shop is skipped and its rule row is
                        // left untouched.
                        if (aDelRegulaSklep == null) { //nie znaleziono znaczy ze zostalo juz zdeaktywowane
                            continue;
                        }
                        locLog.logEvent(Level.FINE, "Deaktywacja reguly na sklepie - regulaId = " + aDelReg.getRegulaId()
                                + " sklepId =" + kontrId);

                        aDelRegulaSklep.setAktywny(0);
                        aDelRegulaSklep.setZmiana(TDateTimeFactory.createDateTime());

                        aDelRegulaSklep.store(true, udrResource, false);

                        aDelReg.setZmiana(TDateTimeFactory.createDateTime());
                        aDelReg.update(udrResource, false);

                        // The cached link is dropped so that a later download of the same rule
                        // inserts a new link for this shop.
                        locBuffRule.removeRegulaSklepId(kontrId, aDelReg.getRegulaId());

                    }
                }
                udrResource.commitTransaction();
            }

                 
            Set<String> numListWithSQL = null;
            // Checks the codes of all rules written in this call; codes of rules skipped as
            // unchanged are not part of the query.
            numListWithSQL = Pcm72Towar.checkByKod(udrResource, regulaEanList, false);
           
            
            // Every rule in the response is confirmed with its EAN count, including rules of an
            // unsupported type and unchanged ones. Any EAN found in the checked set is listed with
            // status NoEanInDb, a zero amount and 1.
            TMPLPromosConfirmEntry promoConfirmEntry = new TMPLPromosConfirmEntry(mcuIdsListNr.getMcuidWithFirstPos());
            //potwierdzenie regul promowania
            for (TMPLatformRule r : pr.getMplatformRuleList()) {
                String promotionId = r.getPromotionId();
                int listSize = r.getEansList().size();

                TMPLPromosConfirmPromotionEntry promoEntry = new TMPLPromosConfirmPromotionEntry(String.valueOf(promotionId), listSize);

                for (TMPLatformRuleEan e : r.getEansList()) { 

                    if (numListWithSQL.contains(e.getEan())) {
                        promoEntry.addEan(new TMPLPromosConfirmEanEntry(e.getEan(), TNumbersFactory.ZERO, 1, "NoEanInDb")); 
                    }
                }
                promoConfirmEntry.addPromos(promoEntry);
            }   

            // A missing cached printout (null) or different text from the service triggers a
            // rewrite. Equal text skips the whole block, so the Zmiana row is written only when
            // the text changed.
            String reguluaStringPrintout = locBuffRule.getPrintout(kontrId);
            String aStrFromJson = pr.getPromotionTableStr();

            if (reguluaStringPrintout == null || !reguluaStringPrintout.equals(aStrFromJson)) {
                udrResource.startTransaction();
                Pcm72Zasob aNew = new Pcm72Zasob();
                aNew.setTabela(1120);
                aNew.setId(kontrId);
                aNew.setTyp("Zmiana");
                aNew.setSciezka(TDateTimeFactory.createDateTime().toStringFormatted("yyyy-MM-dd HH:mm:ss.SSS"));
                aNew.store(true, udrResource, false);

                // Old parts are deleted before the new ones are inserted, so a shorter text leaves
                // no stale parts behind. The text is cut into 255-character chunks, and each chunk
                // gets an Opis_ key padded with the same TTools.strPadRight call that initRule
                // uses to read the parts back.
                Pcm72Zasob.deleteWithLike(udrResource, 1120, kontrId, "Opis_", false);

                String[] splitStringToTab = Pos72Config.splitStringToTab(aStrFromJson, 255);

                for (int i = 0; i < splitStringToTab.length; i++) {
                    String key = TTools.strPadRight(String.valueOf(i), 3, '0');
                    Pcm72Zasob aNewZasob = new Pcm72Zasob();
                    aNewZasob.setTabela(1120);
                    aNewZasob.setId(kontrId);
                    aNewZasob.setTyp("Opis_" + key);
                    aNewZasob.setSciezka(splitStringToTab[i]);

                    aNewZasob.insert(udrResource);
                }

                tmp = "";
                // kontrId is 0 without the shop schema, so the log message then names no shop.
                if (kontrId > 0) {
                    tmp = " dla sklepId =" + kontrId;
                }
                locLog.logEvent(Level.FINE, "Zapis regul przeznaczonych do wydruku " + tmp);
                udrResource.commitTransaction();
                // The cache is updated only after the commit, so a failed write leaves the old
                // text cached and the next download tries again.
                locBuffRule.addPrintout(kontrId, aStrFromJson);
            }

            // The confirmation is sent after all database work, so an exception in any write above
            // means the service receives no confirmation for this download.
            locMplatformClient.promosResponse(promoConfirmEntry);

            // A null eventId, used by the service import, sends the confirmation of promotions but
            // no event confirmation.
            if (eventId != null) {
                ArrayList<String> eventIds = new ArrayList<>();
                eventIds.add(eventId);
                locLog.logEvent(Level.FINE, "Potwierdzenie wykonania eventu");
                locMplatformClient.confirmEvent(eventIds);
            }
        } finally {
            if (udrResource != null) {
                udrResource.release();
            }
        }
    }

    /**
     * Holds an exception only after a failed service import of rules; stays null after a periodic
     * run.
     */
    public Exception getException() {
        return locException;
    }

    /**
     * Closes the database connection directly, without requesting a stop, so it should be called
     * once run has ended.
     */
    public void dispose() {
        locDb.closeConnection();
    }

}
