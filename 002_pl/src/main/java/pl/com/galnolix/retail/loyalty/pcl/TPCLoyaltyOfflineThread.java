/*
 * Runs a background worker that repeatedly pings the loyalty service, imports discount rules and
 * pending rule graphics from it, and sends stored offline receipts to it while recording the
 * points each one earned. start creates the worker thread only when none is alive, and pause and
 * dispose steer that worker through volatile flags on the inner runnable. The online flag is
 * shared by the worker and outside callers, and setServiceOnline tells registered listeners only
 * when its value actually changes. After each rule-import pass, listeners also receive the rules
 * whose import stayed incomplete.
 */
package pl.com.galnolix.retail.loyalty.pcl;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.UUID;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcloyaltyinterface.EPCLoyaltyInterfaceException;
import pl.com.galnolix.pcloyaltyinterface.IPCLoyaltyServiceDataProvider;
import pl.com.galnolix.pcloyaltyinterface.IPCLoyaltyServiceListener;
import pl.com.galnolix.pcloyaltyinterface.TPCLoyaltyServiceClient;
import pl.com.galnolix.pcloyaltyinterface.TRPCLRegulaAnswer;
import pl.com.galnolix.pcloyaltyinterface.TRPCLRegulaEntry;
import pl.com.galnolix.pcloyaltyinterface.TRPCLTransInfoAnswer;
import pl.com.galnolix.pcloyaltyinterface.TRPCLTransInfoEntry;
import pl.com.galnolix.pcloyaltyinterface.TRPCLTransaction;
import pl.com.galnolix.pcloyaltyinterface.TRPCLTransactionItem;
import pl.com.galnolix.pcpos7dataexchange.base.IPosImportData;
import pl.com.galnolix.retail.customers.ICustomerCard;
import pl.com.galnolix.retail.customers.ICustomerCardFormatListEditor;
import pl.com.galnolix.retail.customers.TCustomersFactory;
import pl.com.galnolix.retail.loyalty.AWebLoyaltyDiscountRule;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xmlcomm.EXMLCommException;

public class TPCLoyaltyOfflineThread {

    private final TPCLoyaltyServiceClient pclServiceClient;
    /**
     * Pause between worker cycles in milliseconds; the constructor overwrites this default with
     * minutes × 1000 × 60, so 10 minutes gives 600000.
     */
    private int cfgTransmissionDelayMs = 10 * 1000 * 60;	// periodyczne wysylanie transakcji
    /**
     * Replaced together with currentRunnable in start; pause and dispose act on the most recently
     * started pair.
     */
    private Thread currentThread = null;
    private TRunnable currentRunnable = null;
    private ArrayList<IPCLoyaltyServiceListener> listeners = new ArrayList<>();
    /**
     * Read by doActions to decide whether a ping is needed first; changed through setServiceOnline
     * so that listeners see transitions.
     */
    private boolean isServiceOnline = false;
    /**
     * Gates both steps of the rule branch in doActions: the rule import and the graphics import
     * that follows it.
     */
    private boolean isImportRule = false;
    private boolean isSendTransactionOffline = false;
    /**
     * Sent to downlRabRequest as its test-import argument, and also required by
     * importGraphicsForRule before it does anything.
     */
    private boolean isImportDiscountRule = false;
    private IEventJournal log = null;

    private IPCLoyaltyServiceDataProvider dataProv;
    /**
     * Zero means no shop is assigned; doActions then marks the service offline and skips all
     * communication for that cycle.
     */
    private int shopNumber = 0;
    /**
     * Passed unchanged to every writeWebRule call, for both incremental and retried rules.
     */
    private AWebLoyaltyDiscountRule.ImportRuleType importRuleType = null;

    /**
     * Used by prepareTransactionOffline to build customer card objects from the stored card codes.
     */
    public ICustomerCardFormatListEditor.ICustomerCardFormatDs cardFormatDS;

    public TPCLoyaltyOfflineThread(TPCLoyaltyServiceClient pclServiceClient, IPCLoyaltyServiceDataProvider dataProv,
                                   ICustomerCardFormatListEditor.ICustomerCardFormatDs cardFormatDS, int transmissionDelayMinutes, boolean isImportRule, boolean isImportDiscountRule, boolean isSendTransactionOffline, int shopNumber, IEventJournal log,
                                   AWebLoyaltyDiscountRule.ImportRuleType importRuleType) {
        this.pclServiceClient = pclServiceClient;
        this.dataProv = dataProv;
        this.cardFormatDS = cardFormatDS;
        // Converts minutes to milliseconds in int arithmetic, for example 5 × 1000 × 60 = 300000.
        this.cfgTransmissionDelayMs = transmissionDelayMinutes * 1000 * 60;
        this.isImportRule = isImportRule;
        this.isImportDiscountRule = isImportDiscountRule;
        this.isSendTransactionOffline = isSendTransactionOffline;

        this.shopNumber = shopNumber;
        this.log = log;

        this.importRuleType = importRuleType;

    }

    /**
     * A new worker is created only when there is no thread or the previous one has finished; while
     * one is alive the call is ignored, including its singleRun value. With singleRun true the
     * worker runs one cycle and then ends.
     */
    public synchronized void start(boolean singleRun) {
        if (currentThread == null || (currentThread != null && !currentThread.isAlive())) {
            currentRunnable = new TRunnable(singleRun);
            currentThread = new Thread(currentRunnable, "TPCLoyaltyOfflineThread");
            currentThread.start();
        }
    }

    /**
     * Zawieszenie działania wątku (bez wywołania zakończenia wątku)
     *
     * @param pause - jesli TRUE to zawieszenie działania wątku , FALSE to
     * odznaczenie zawieszenia watku
     */
    public synchronized void pause(boolean pause) {
        // Forwarded only to a live thread; when the worker has already ended, the request is
        // dropped.
        if (currentRunnable != null && currentThread != null && currentThread.isAlive()) {
            currentRunnable.pauseAndWait(pause);
        }
    }

    /**
     * Sets the stop flag and then waits on the thread through TTools.join, so the provider
     * connection is closed only after the worker has left run(). The worker checks the flag
     * between steps and in 100 ms sleeps, so the wait can last as long as a network call already
     * in progress.
     */
    public synchronized void dispose() {
        if (currentRunnable != null) {
            currentRunnable.stop();
        }
        if (currentThread != null && currentThread.isAlive()) {
            TTools.join(currentThread);
        }
        dataProv.closeConnection();

    }

    /**
     * Przygotowanie transakcji offline [OFFLINE]
     *
     * @param receiptUdrStruct - struktura wczytana ze zbioru magazynu danych
     * dokumentów
     * @param cardFormatDS - źródło danych dla operacji dla kart
     * @return - utworzona transakcja
     */
    private TRPCLTransaction prepareTransactionOffline(UdrStruct receiptUdrStruct,
                                                       ICustomerCardFormatListEditor.ICustomerCardFormatDs cardFormatDS) throws UdrException {

        // The receipt stores the formatted card code; it is loaded into a customer card built from
        // the card format source so that the normalised code can be sent.
        String cardCodeFormatted = receiptUdrStruct.getFieldStringValue("CustomerCard");
        ICustomerCard card = TCustomersFactory.createCustomerCard(cardFormatDS);
        card.setCardCode(cardCodeFormatted);
        String cardCode = card.getCustomerCodeWithoutLeadingZeros();   // usunieto zera z numeru karty 

        // The header carries the transaction UUID, the receipt id converted to text, the document
        // number, the creation time and the gross total, all taken from the stored receipt.
        TRPCLTransaction transaction = new TRPCLTransaction(cardCode,
                receiptUdrStruct.getFieldStringValue("receipttransactionuuid"),
                String.valueOf(receiptUdrStruct.getFieldIntegerValue("receiptid")),
                receiptUdrStruct.getFieldStringValue("docNr"),
                TDateTimeFactory.createDateTime(receiptUdrStruct.getFieldDateValue("creation")),
                TNumbersFactory.createNumber(receiptUdrStruct.getFieldBigDecimalValue("TotalBrutto")));

        // pozycja dokumentu 
        UdrTable receiptItemTable = receiptUdrStruct.getFieldTableValue("receiptitem");
        // Each row of the receiptitem table becomes one transaction item with a fresh random UUID,
        // so sending the same receipt twice produces different item ids.
        for (int i = 0; i < receiptItemTable.getCount(); i++) {
            UdrStruct receiptItemsrUStruct = (UdrStruct) receiptItemTable.getValue(i);
            INumber quantityWhole = TNumbersFactory.createNumber(receiptItemsrUStruct.getFieldBigDecimalValue("quantity"));
            INumber totalBruttoWhole = TNumbersFactory.createNumber(receiptItemsrUStruct.getFieldBigDecimalValue("totalBrutto"));
            transaction.addTransactionItem(new TRPCLTransactionItem(UUID.randomUUID(),
                    receiptItemsrUStruct.getFieldStringValue("barcode"),
                    receiptItemsrUStruct.getFieldStringValue("name"),
                    receiptItemsrUStruct.getFieldStringValue("productgroupname"),
                    TNumbersFactory.createNumber(receiptItemsrUStruct.getFieldBigDecimalValue("vatrate")),
                    quantityWhole, totalBruttoWhole, null));
        }
        return transaction;

    }

    public boolean isServiceOnline() {
        return isServiceOnline;
    }

    public void setServiceOnline(boolean serviceOnline) {
        // Listeners are called only on a real transition; for example, false followed by false
        // produces no callbacks.
        boolean needNotify = isServiceOnline != serviceOnline;
        isServiceOnline = serviceOnline;
        if (needNotify) {
            for (IPCLoyaltyServiceListener listener : listeners) {
                listener.onConnectionStatusChanged(isServiceOnline);
            }
        }
    }

    public synchronized void addListener(IPCLoyaltyServiceListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes every listener whose tag equals pclTag. Matches are collected first and removed in a
     * second loop, because removing from the ArrayList while the for-each iterates it would throw
     * ConcurrentModificationException.
     */
    public synchronized void removeListeners(String pclTag) {
        ArrayList<IPCLoyaltyServiceListener> tempList = new ArrayList<>();
        for (IPCLoyaltyServiceListener listener : listeners) {
            if (listener.getPCLTag().equals(pclTag)) {
                tempList.add(listener);
            }
        }
        for (IPCLoyaltyServiceListener entry : tempList) {
            listeners.remove(entry);
        }
    }

    /**
     * Thread running network operations
     */
    private class TRunnable implements Runnable {

        /**
         * pauseFlag is the caller's request, isPaused is the worker's acknowledgement, isStopped
         * ends the loop, and isFinished marks that run() has returned. All four are volatile so
         * that both threads see each other's writes.
         */
        private volatile boolean pauseFlag = false;
        private volatile boolean isPaused  = false;
        private volatile boolean isStopped = false;
        private volatile boolean isFinished = false;
        private final boolean singleRun;

        TRunnable(boolean singleRun) {
            this.singleRun = singleRun;
        }

        /**
         * When pausing, this blocks in 100 ms steps until the worker reports that it is paused or
         * has finished; unpausing only clears the flag and returns at once. Because pause() holds
         * the outer lock, start and dispose wait during this time.
         */
        void pauseAndWait(boolean pause) {
            pauseFlag = pause;
            if (pause) {
                // The worker sets isPaused only inside waitIfPaused, which runs at the top of a
                // cycle, during the delay and before each offline receipt, so the wait can span a
                // whole rule import.
                while (isPaused != pauseFlag && !isFinished) {
                    TTools.sleep(100);
                }
            }
        }

        void stop() {
            isStopped = true;
        }

        @Override
        public void run() {

            log.logEvent(Level.FINE, "Start w\u0105tku offline w trybie singleRun = " + singleRun);

            // Runs once per thread before the first cycle, also in singleRun mode.
            firstStartAction();

            while (!isStopped) {

                // Order per cycle: honour a pause, recheck stop, do the work, leave if single-run,
                // then wait for the delay.
                waitIfPaused();
                if (isStopped) {
                    break;
                }

                try {
                    // Catching Throwable keeps the loop alive after any failure; the same actions
                    // are retried after the next delay.
                    doActions();
                } catch (Throwable e) {
                    log.logEvent(Level.SEVERE, "B\u0142\u0105d w w\u0105tku transmisji pakiet\u00f3w offline PC LOYALTY.", e);
                }

                // In single-run mode the thread ends after exactly one doActions call.
                if (singleRun || isStopped) {
                    break;
                }

                // wstrzymanie każdorazowej wysyłki danych o PC LOYALTY 
                // - w celu budowania kolejki transakcji [OFFLINE]
                waitForDelay(cfgTransmissionDelayMs);
            }//while

            // Set last so that callers blocked in pauseAndWait stop waiting once the thread has
            // ended.
            isFinished = true;
            log.logEvent(Level.FINE, "Koniec pracy w\u0105tku offline w trybie " + singleRun);

        }//run

        ///////////////////////////////////////////////
        // private methods
        private void waitIfPaused() {
            // Reports isPaused while a pause is requested and exits early on stop; isPaused is
            // reset to false on return, also when no pause was requested.
            while (pauseFlag) {
                isPaused = true;
                if (isStopped) {
                    break;
                }
                TTools.sleep(100);
            }
            isPaused = false;
        }

        private void waitForDelay(int delayMillis) {
            // The deadline is fixed before waiting and checked every 100 ms, so time spent paused
            // inside waitIfPaused counts against the delay. For example, with a 600000 ms delay, a
            // 700000 ms pause ends the delay as soon as the pause is lifted, and a stop ends it
            // within about 100 ms.
            long endWaitTime = System.currentTimeMillis() + delayMillis;
            while (System.currentTimeMillis() < endWaitTime && !isStopped) {
                TTools.sleep(100);
                waitIfPaused();
            }
        }

        private void doActions() {

            // Without a shop number, no ping, import or send is attempted in this cycle.
            if (shopNumber == 0) {
                // nie ma numeru sklepu przypisanego do stanowisko
                // - komunikacja z serwisem PC LOYALTY nie jest prowadzona
                setServiceOnline(false);
                log.logEvent(Level.FINER, "Brak przypisanego numeru sklepu do stanowiska. Komunikacja z serwisem PC-Loyalty wymaga przypisania numeru sklepu do stanowiska.");
                return;      // KONIEC; 
            }

            // czy nawiązać połaczenie z serwisem PC Loyalty
            if (!isServiceOnline) {
                // A failed ping is ignored here; the flag stays false, so the else branch below
                // runs and the work is skipped until the next cycle.
                try {
                    log.logEvent(Level.FINER, "Pr\u00f3ba ustanowenia komunikacji [ONLINE] z serwisem PC-Loyalty ");
                    pclServiceClient.pingRequest();
                    setServiceOnline(true);
                    log.logEvent(Level.FINER, "Ustanowiono komunikacj\u0119 [ONLINE] z serwisem PC-Loyalty ");
                } catch (Exception e) {

                }
            }

            // działania które wymagają aktywnego połączenia z serwisem PC LOYALTY
            if (isServiceOnline) {
                // Only EXMLCommException marks the service offline. Other exceptions escaping the
                // import propagate to run()'s catch and leave the flag unchanged.
                try {

                    // Rules are imported before graphics because importGraphicsForRule reads the
                    // pending graphics list that importDiscountRule has just rewritten.
                    if (isImportRule) {
                        importDiscountRule();       // import rabatowy            
                        importGraphicsForRule();      // import grafiki 
                    }

                    if (isSendTransactionOffline) {
                        sendTransactionOffline();      //  wysyłanie powaterzających transakcji [OFFLINE] 
                    }
                } catch (EXMLCommException ex) {
                    log.logEvent(Level.FINER, "Utrata po\u0142\u0105czenia z serwisem PC-LOYALTY");
                    setServiceOnline(false);
                    ex.printStackTrace();
                }
            } else {
                // Reached when the ping failed; the value is already false, so no listener is
                // notified.
                setServiceOnline(false);
            }
        }

        /**
         * Failures are logged as warnings and do not stop the thread from entering its loop.
         */
        private void firstStartAction() {
            try {
                dataProv.repairInvalidExternalIdInt5OnPointsRule();
            } catch (Exception ex) {
                log.logEvent(Level.WARNING, "B\u0142ad przy pierwszej wykonywanej akcji w\u0105tku.",ex);
            }

        }

        /**
         * Wysłania transakcji offline [OFFLINE]
         */
        private void sendTransactionOffline() throws EXMLCommException {
            // odczyt danych o transakcjach z magazynu danych
            UdrClosableIterator reader = dataProv.readOfflineTransaction();
            // Lets the start and end messages be logged only when at least one stored receipt was
            // read.
            boolean isFirstTransaction = true;
            try {
                while (reader.next() && !isStopped) {

                    // Pauses are honoured between receipts, and a stop ends the loop before the
                    // next record is processed.
                    waitIfPaused();

                    if (isFirstTransaction) {
                        isFirstTransaction = false;
                        log.logEvent(Level.FINER, "-> Rozpocz\u0119cie przesy\u0142ania transakcji [OFFLINE] do serwisu PC-Loyalty ");
                    }

                    UdrStruct udrStruct = reader.getCurrentValue();
                    // preparujemy dane paczki do transmisji pakietu dla sewisu PC Loyalty [OFFLINE]
                    TRPCLTransaction transaction = prepareTransactionOffline(udrStruct, cardFormatDS);
                    INumber requestId = TNumbersFactory.createNumber(udrStruct.getFieldStringValue("receiptservicerequestid"));
                    // The request time is captured before the send and stored with the points.
                    IDateTime dateTimeReq = TDateTimeFactory.createDateTime();
                    // wysłanie transakcji do systemu zewnętrznego
                    TRPCLTransInfoAnswer answerTransInfo = pclServiceClient.transInfoRequest(transaction, requestId, false);
                    // Points are the balance after minus the balance before; for example, 120
                    // before and 135 after gives 15. When the answer has no entry, the value stays
                    // zero.
                    INumber resaultPoints = TNumbersFactory.ZERO;
                    TRPCLTransInfoEntry answerTransInfoEntry = answerTransInfo.getTransInfoEntry();

                    if (answerTransInfoEntry != null) {
                        resaultPoints = answerTransInfoEntry.getPointsAfter().subtract(answerTransInfoEntry.getPointsBefore());
                    }

                    int receiptid = UdrGetter.getFieldAsInt(udrStruct, "receiptid");
                    int posId = UdrGetter.getFieldAsInt(udrStruct, "posId");
                    // A failure to store the points is only printed, and the loop continues with
                    // the next receipt.
                    try {
                        dataProv.writeOfflinePoints(receiptid,
                                posId,
                                resaultPoints,
                                dateTimeReq, requestId);

                        log.logEvent(Level.FINER, "Przes\u0142anie transakcji [OFFLINE] ["
                                + posId + ":" + receiptid + "] do serwisu PC-Loyalty. "
                                + "Punkt\u00f3w naliczonych [" + resaultPoints.toStringFormatted("0.000") + "]");
                    } catch (Exception ex) {
                        // błąd zapisu naliczonych punktów
                        ex.printStackTrace();
                    }
                }
            } catch (UdrException ex) {
                log.logEvent(Level.WARNING, "Blad przy odczycie pol transakcji [OFFLINE]", ex);
            } catch (SocketTimeoutException ex) {
                log.logEvent(Level.WARNING, "Up\u0142yn\u0105\u0142 limit czasu odpowiedzi serwera");
            } catch (NoSuchFieldException ex) {
                log.logEvent(Level.WARNING, "B\u0142\u0105d NoSuchFieldException przy przesy\u0142aniu transakcji offline [OFFLINE]", ex);
            } catch (EPCLoyaltyInterfaceException ex) {
                log.logEvent(Level.WARNING, "B\u0142\u0105d EPCLoyaltyInterfaceException przy przesy\u0142aniu transakcji offline [OFFLINE]", ex);
            } catch (EXMLCommException ex) {
                throw ex;
            } finally {
                if (reader != null) {
                    reader.close();
                }
                if (!isFirstTransaction) {
                    log.logEvent(Level.FINER, "<- Zako\u0144czenie przesy\u0142ania transakcji [OFFLINE] do serwisu PC-Loyalty ");
                }
            }
        }

        /**
         * Import reguł z systemu zewnętrznego reguł rabatowych serwisu PC
         * Loyalty
         */
        private void importDiscountRule() throws EXMLCommException {
            // Works in three phases: an incremental download of rules changed since the stored
            // import time, a one-by-one retry of rules stored as incomplete, and then rewriting
            // the stored incomplete-rule and incomplete-graphics lists before notifying listeners.
            TRPCLRegulaAnswer answer;
            int importedCount = 0;

            ArrayList<IPosImportData.IRuleImportStatus> importComplatedList = new ArrayList<>();
            ArrayList<IPosImportData.IRuleImportStatus> importInComplatedList = new ArrayList<>();
            
            // Both sets hold status ids. insertMsgIdSet collects rules whose graphics are still
            // incomplete, and updateMsgIdSet collects rules whose graphics are done; both are
            // later merged into the stored graphics list.
            LinkedHashSet<Integer> insertMsgIdSet = new LinkedHashSet<>();
            LinkedHashSet<Integer> updateMsgIdSet = new LinkedHashSet<>();
            try {
                IDateTime webRuleTime = dataProv.readWebRuleTimeImport();
                // The last stored import time bounds the download to rules changed since then.
                answer = pclServiceClient.downlRabRequest(webRuleTime, isImportDiscountRule /*importTest*/, true, dataProv.getRequestId());

                importedCount = answer.getRegulaCount();
                if (importedCount > 0) {
                    logEventFiner("-> Rozpocz\u0119cie importu [" + importedCount + "]  regu\u0142 rabatowych z serwisu PC-Loyalty ");
                    IDateTime maxTime = null;
                    for (int n = 0; n < importedCount; n++) {
                        TRPCLRegulaEntry regulaEntry = answer.getRegula(n);
                        try {
                            IPosImportData.IRuleImportStatus importStatus = dataProv.writeWebRule(regulaEntry, importRuleType);
                            if (importStatus != null) {
                                if (importStatus.getStatus() == IPosImportData.IRuleImportStatus.RuleStatus.Completed) {
                                    importComplatedList.add(importStatus);
                                } else if (importStatus.getStatus() == IPosImportData.IRuleImportStatus.RuleStatus.InCompleted_WriteExternalId) {
                                    importInComplatedList.add(importStatus);
                                }

                                if (importStatus.isIncompletedImportedGraphicsForRule()) {
                                    insertMsgIdSet.add(importStatus.getId());
                                } else {
                                    updateMsgIdSet.add(importStatus.getId());
                                }
                            }
                            // Tracks the latest change time among the entries whose write did not
                            // throw; for entries changed at T1 < T3 > T2, maxTime ends as T3. It
                            // is stored as the start time for the next cycle.
                            if (maxTime == null || maxTime.compareTo(regulaEntry.getZmiana()) <= 0) {
                                maxTime = regulaEntry.getZmiana();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    dataProv.writeWebRuleTimeImport(maxTime);
                }
            } catch (SocketTimeoutException e) {
                logEventFiner("Up\u0142yn\u0105\u0142 limit czasu odpowiedzi serwera");
                e.printStackTrace();
            } catch (EXMLCommException ex) {
                throw ex;
            } catch (Exception ex) {
                log.logEvent(Level.WARNING, "Inny b\u0142\u0105d przy imporcie regu\u0142 rabatowych z serwisu PC-Loyalty ", ex);
            } finally {
                if (importedCount > 0) {
                    logEventFiner("-> Zako\u0144czenie importu regu\u0142 rabatowych z serwisu PC-Loyalty ");
                }
            }

            // External ids recorded as incomplete by earlier runs; they drive the retry loop and
            // the rebuilt list below.
            ArrayList<Integer> incompletedImportedRuleList = dataProv.readInCompletedImportedRule();

            try {
                // import reguł niepoprawnie zaimportwanych
                HashSet<Integer> importedRule = new HashSet<>();
                for (IPosImportData.IRuleImportStatus importStatus : importComplatedList) {
                    importedRule.add(Integer.valueOf(importStatus.getExternalId()));
                }
                for (IPosImportData.IRuleImportStatus importStatus : importInComplatedList) {
                    importedRule.add(Integer.valueOf(importStatus.getExternalId()));
                }

                for (Integer externalId : incompletedImportedRuleList) {
                    if (importedRule.contains(externalId)) {
                        continue;
                    }
                    // import jednego 
                    logEventFiner("Pr\u00f3ba zaimportowania regu\u0142y zapisanej jako nie pe\u0142na na stanowisku kasowym. "
                            + "Identyfikator zewn\u0119trzny regu\u0142y z serwisu PC-Loyalty [" + externalId + "]");
                    // Each pending rule is requested by its external id. Answers with anything
                    // other than exactly one rule are skipped, and the id stays pending.
                    TRPCLRegulaAnswer singleAnswer = pclServiceClient.downlRabRequestById(externalId, dataProv.getRequestId());
                    if (singleAnswer.getRegulaCount() != 1) {
                        continue;
                    }
                    try {
                        IPosImportData.IRuleImportStatus importStatus = dataProv.writeWebRule(singleAnswer.getRegula(0), importRuleType);
                        if (importStatus.getStatus() == IPosImportData.IRuleImportStatus.RuleStatus.Completed) {
                            importComplatedList.add(importStatus);
                        } else if (importStatus.getStatus() == IPosImportData.IRuleImportStatus.RuleStatus.InCompleted_WriteExternalId) {
                            importInComplatedList.add(importStatus);
                        }
                        if (importStatus.isIncompletedImportedGraphicsForRule()) {
                            insertMsgIdSet.add(importStatus.getId());
                        } else {
                            updateMsgIdSet.add(importStatus.getId());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (SocketTimeoutException e) {
                logEventFiner("Up\u0142yn\u0105\u0142 limit czasu odpowiedzi serwera");
                e.printStackTrace();
            } catch (EXMLCommException ex) {
                throw ex;
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Only completed rules count here, so ids that are incomplete again remain in the
            // rebuilt list.
            HashSet<Integer> importedRule = new HashSet<>();
            for (IPosImportData.IRuleImportStatus importStatus : importComplatedList) {
                importedRule.add(Integer.valueOf(importStatus.getExternalId()));
            }

            // The new incomplete list is the old ids that were not completed in this call, plus
            // the newly incomplete ones, without duplicates and in first-seen order. For example,
            // stored [5, 7] with 5 completed and 9 incomplete gives [7, 9].
            LinkedHashSet<Integer> incompletedImportRuleSet = new LinkedHashSet<>();
            for (Integer externalId : incompletedImportedRuleList) {
                if (importedRule.contains(externalId)) {
                    continue;
                }
                if (incompletedImportRuleSet.contains(externalId)) {
                    continue;
                }

                incompletedImportRuleSet.add(externalId);
            }

            for (IPosImportData.IRuleImportStatus importStatus : importInComplatedList) {
                Integer externalId = Integer.valueOf(importStatus.getExternalId());
                if (incompletedImportRuleSet.contains(externalId)) {
                    continue;
                }
                incompletedImportRuleSet.add(externalId);
            }

            Integer[] incompletedImportRuleList = incompletedImportRuleSet.toArray(new Integer[incompletedImportRuleSet.size()]);
            // The list is written even when it ends up empty, as long as the old list was
            // non-empty, so that ids cleared by successful retries are removed from storage.
            if (incompletedImportRuleList.length > 0 || incompletedImportedRuleList.size() > 0) {
                logEventFiner("[PC-Loyalty] Rozpocz\u0119cie zapisu informacji o "
                        + "zaimportowanych niepe\u0142nych regu\u0142ach serwisu PC-L."+ Arrays.toString(incompletedImportRuleList));
                dataProv.writeInCompletedImportedRule(incompletedImportRuleList);
                logEventFiner("[PC-Loyalty] Zako\u0144czenie zapisu informacji o "
                        + "zaimportowanych niepe\u0142nych regu\u0142ach serwisu PC-L.");
            }

            // 1) świadomość ze wszystkie pliki zostały zapisane
            // 2) identyfikator zewnętrzny reguły
            if (updateMsgIdSet.size() > 0 || insertMsgIdSet.size() > 0) {
                // The stored graphics list drops ids whose graphics finished and appends newly
                // incomplete ones without duplicates; for example, stored [3, 4] with update {3}
                // and insert {4, 8} gives [4, 8]. remove receives an Integer, so it removes by
                // value, not by index.
                ArrayList<Integer> incompletedImportedGraphicsForRule = dataProv.readIncompletedImportedGraphicsForRule();
                for (Integer externalId : updateMsgIdSet) {
                    incompletedImportedGraphicsForRule.remove(externalId);
                }
                for (Integer externalId : insertMsgIdSet) {
                    if (!incompletedImportedGraphicsForRule.contains(externalId)) {
                        incompletedImportedGraphicsForRule.add(externalId);
                    }
                }
                
                Integer[] listId = incompletedImportedGraphicsForRule.toArray(new Integer[incompletedImportedGraphicsForRule.size()]);
                
                logEventFiner("[PC-Loyalty] Rozpocz\u0119cie zapisu informacji o regu\u0142ach w kt\u00f3rych "
                        + "nie zaimportowano wszystkich obrazk\u00f3w. Warto\u015bc parametru = [" + Arrays.toString(listId) + "].");
                dataProv.writeIncompletedImportedGraphicsForRule(listId);
                logEventFiner("[PC-Loyalty] Zako\u0144czenie zapisu informacji o regu\u0142ach w kt\u00f3rych "
                        + "nie zaimportowano wszystkich obrazk\u00f3w.");
            }

            // Listeners receive the incomplete statuses from both the incremental and the retry
            // phase, even when that list is empty.
            for (IPCLoyaltyServiceListener listener : listeners) {
                listener.importInCompletedRules(importInComplatedList);
            }
        }

        /**
         * Does nothing unless the test-import flag is set and some rule still has pending
         * graphics. Otherwise it builds the resource base address from the configured service host
         * and passes it to the data provider for the stored rules.
         */
        private void importGraphicsForRule() throws EXMLCommException {
            if (!isImportDiscountRule) {
                return;
            }

            ArrayList<Integer> incompletedImportedGraphicsForRule = dataProv.readIncompletedImportedGraphicsForRule();
            if (incompletedImportedGraphicsForRule.size() == 0) {
                return;
            }

            String imagePath = TPCLoyaltyServiceClient.getCfgHost() + "resource/";
            dataProv.writeImagesForSavedRules(imagePath);
        }

        private void logEventFiner(String info) {
            log.logEvent(Level.FINER, info);
        }
    }
}
