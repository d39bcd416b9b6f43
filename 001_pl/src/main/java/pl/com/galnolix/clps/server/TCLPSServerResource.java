/*
 * Serves loyalty-program requests that arrive as UdrStruct commands, answering each one from the
 * local database through dbCtr or from the remote loyalty server through server, and copying
 * remote data into the database. The constructor can pull discount rules, message rules,
 * parameters and card discounts once at startup. It then starts two workers: one sends unsent
 * documents one at a time, and the other re-pulls the four datasets once a day after configured
 * times. The fields regulyRabatoweCzas, kodyTekstoweCzas and maxRabatCzas hold the
 * epoch-millisecond time of the last refresh and are echoed to callers. Every refresh and every
 * send runs under this instance's monitor, and close must run last because it stops both workers
 * before closing dbCtr.
 */
package pl.com.galnolix.clps.server;

import java.math.BigDecimal;
import java.util.logging.Level;

import pl.com.galnolix.clps.data.ECLPSDataException;
import pl.com.galnolix.clps.data.ICLPSDiscountsResponseDataType;
import pl.com.galnolix.clps.data.ICLPSResponsetDataType;
import pl.com.galnolix.clps.db.EDbCLPSControllerException;
import pl.com.galnolix.clps.db.EDbCLPSNoneTransactionException;
import pl.com.galnolix.clps.db.EDbCLPSObjectNotFoundException;
import pl.com.galnolix.clps.db.ICLPSDbController;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Each handler answers with the same shape: a "Result" boolean plus either a "Return" struct on
 * success or an "Exception" struct built by TFunctionNamesFactory.generateUdrFromException, whose
 * second argument is the CLM error code (0 when the failure is local or has no code). Callers
 * therefore see most handler failures as data rather than as thrown exceptions.
 */
class TCLPSServerResource implements ICLPSServerResource {

    /**
     * Debug switch: when true, the handlers and the read-and-write methods print their own names
     * to standard output before doing any work.
     */
    private boolean komunikaty = false;

    /**
     * Shutdown flag shared by close and both worker threads; it is only read and written through
     * the synchronized accessors below, so a change made by the closing thread is visible to the
     * workers.
     */
    private boolean isClosing = false;

    /**
     * Polled by both run loops on every 10 ms tick; a true value makes each loop return at its
     * next check.
     */
    synchronized private boolean isClosing() {
        return isClosing;
    }

    /**
     * Called only by close, with true; nothing in this class resets the flag, so a closed instance
     * stays closed.
     */
    synchronized private void setIsClosing(boolean close) {
        isClosing = close;
    }

    /**
     * Remote loyalty server: source of card checks, transaction replies and the discount, message,
     * card and parameter datasets.
     */
    private ICLPSRemoteServer server = null;
    /**
     * Database controller: holds cached datasets, documents waiting to be sent and the balances
     * written after a send; it is closed by close once both workers have stopped.
     */
    private ICLPSDbController dbCtr = null;
    /**
     * Worker started by the constructor that sends pending documents with online=false; close
     * joins it.
     */
    private Thread offlineThread = null;
    private Thread synchronizeThread = null;
    /**
     * Static, so every constructor call replaces it and all instances log to the journal passed
     * most recently.
     */
    private static IEventJournal locEvent = null;
    /**
     * Startup switches copied from the constructor arguments; each decides whether its dataset is
     * fetched before the synchronizer starts.
     */
    private boolean locReadDiscountsFromCLMOnStartup;
    private boolean locReadMessagesFromCLMOnStartup;
    private boolean locReadCardsFromCLMOnStartup;
    private boolean locReadParamsFromCLMOnStartup;
    /**
     * Epoch milliseconds of the last discount-rule refresh, reported as DiscountReadTime. The
     * constructor sets it to the construction time even when the startup fetch was skipped or
     * failed, and later successful CLM reads overwrite it.
     */
    private long regulyRabatoweCzas=0;
    /**
     * Same rule for message codes, reported as MessageReadTime; set at construction and on every
     * successful message refresh.
     */
    private long kodyTekstoweCzas=0;
    /**
     * Reported as MaxDiscountReadTime; only readAndWriteParameters sets it, so it reads 0 until
     * the first successful parameter refresh.
     */
    private long maxRabatCzas=0;

    /**
     * Group code passed with each document read for sending, so the transaction struct is built
     * for this group.
     */
    private String locGroupCode = "";

    /**
     * Returns the shared static journal; every log line in this class goes through it.
     */
    synchronized public IEventJournal getLog() {
        return locEvent;
    }

    
    @Override
    public void close() {
        // The flag is set first so both loops see it within about one 10 ms tick and return; the
        // joins then wait for any send or refresh in progress to finish.
        setIsClosing(true);
        // Both thread fields are null only when the constructor never reached the matching start.
        if (offlineThread != null) {
            try {
                // An interrupt while waiting is swallowed, and close moves on to the next step.
                offlineThread.join();
            } catch (InterruptedException e) {
                /*nie-ma-co-robic*/}

        }
        if (synchronizeThread != null) {
            try {
                synchronizeThread.join();
            } catch (InterruptedException e) {
                /*nie-ma-co-robic*/}

        }
        // The controller is closed only after both joins, so no worker touches it after it is
        // closed.
        if (dbCtr != null) {
            dbCtr.close();
        }
        getLog().logEvent(Level.INFO, "[TCLPSServerResource:close]Koniec pracy zasobu serwera CLPS");
    }

    /**
     * offlineDelay (raised to at least 1) and locMinSqlDate go to the offline worker's document
     * query. locTimeOut is in minutes and sets the synchronizer's period. The four IDateTime
     * values are the daily times for each dataset. The four texts go into static fields of
     * TFunctionNamesFactory.
     */
    TCLPSServerResource(ICLPSRemoteServer server,
            ICLPSDbController dbCtr,
            IEventJournal locEvent,
            int offlineDelay,
            int locTimeOut,
            boolean threadReadDiscountsFromCLM,
            boolean threadReadMessagesFromCLM,
            boolean threadReadCardsFromCLM,
            boolean threadReadParamsFromCLM,
            IDateTime locRabatCzas,
            IDateTime locMsgCzas,
            IDateTime locCardCzas,
            IDateTime locParamCzas,
            String str_Invalid_Partner_109,
            String str_Invalid_Card_Number_111,
            String str_Account_is_blocked_112,
            String str_Format_error_904,
            String locGroupCode,
            IDateTime locMinSqlDate) throws ECLPSServerException {
        super();
        this.server = server;
        this.dbCtr = dbCtr;
        TCLPSServerResource.locEvent = locEvent;
        this.locGroupCode = locGroupCode;

        // Starts the offline sender before the startup reads; its sends and those reads are all
        // synchronized on this instance, so they run one at a time.
        offlineThread = new Thread(new TOffLineTranssaction(offlineDelay, locMinSqlDate, this.dbCtr), "Transakcje OFFLINE");
        offlineThread.start();
        locReadDiscountsFromCLMOnStartup = threadReadDiscountsFromCLM;
        locReadMessagesFromCLMOnStartup = threadReadMessagesFromCLM;
        locReadCardsFromCLMOnStartup = threadReadCardsFromCLM;
        locReadParamsFromCLMOnStartup = threadReadParamsFromCLM;
        // Each flag stays false when its startup read is switched off, returns false (CLM offline
        // or no ErrorCode) or throws. A false flag makes the synchronizer fetch that dataset at
        // its first poll after that day's scheduled time.
        boolean locRabatOk = false;
        boolean locMsgOk = false;
        boolean locCardOk = false;
        boolean locParamOK = false;
        // A failed startup read is caught and recorded as false, so an unreachable CLM or a
        // database error never aborts construction.
        if (locReadDiscountsFromCLMOnStartup) {
            try {
                locRabatOk = readAndWriteDiscountRules();
            } catch (ECLPSServerException exc) {
                locRabatOk = false;
            }
        }

        if (locReadMessagesFromCLMOnStartup) {
            try {
                locMsgOk = readAndWriteMessagesRule();
            } catch (ECLPSServerException exc) {
                locMsgOk = false;
            }
        }

        // Parameters are read before cards; each of the four reads is independent, so a failure in
        // one does not skip the others.
        if (locReadParamsFromCLMOnStartup) {
            try {
                locParamOK = readAndWriteParameters();
            } catch (ECLPSServerException exc) {
                locParamOK = false;
            }
        }

        if (locReadCardsFromCLMOnStartup) {
            try {
                locCardOk = readAndWriteCardDiscount();
            } catch (ECLPSServerException exc) {
                locCardOk = false;
            }
        }

        // These are static fields, so the texts set by the latest constructor call apply to every
        // instance.
        TFunctionNamesFactory.str_Account_is_blocked_112 = str_Account_is_blocked_112;
        TFunctionNamesFactory.str_Format_error_904 = str_Format_error_904;
        TFunctionNamesFactory.str_Invalid_Card_Number_111 = str_Invalid_Card_Number_111;
        TFunctionNamesFactory.str_Invalid_Partner_109 = str_Invalid_Partner_109;
        // Set to now after the startup reads, overwriting any time those reads stored and ignoring
        // whether they succeeded; maxRabatCzas is not reset here, so it keeps the value
        // readAndWriteParameters gave it, or 0.
        regulyRabatoweCzas=TDateTimeFactory.createDateTime().getTime().getTime();
        kodyTekstoweCzas=TDateTimeFactory.createDateTime().getTime().getTime();
        // The synchronizer gets the scheduled times and the startup results, so a dataset that
        // loaded at startup is not fetched again until its flag is cleared by the schedule check.
        synchronizeThread = new Thread(new TSynchronizedData(locRabatCzas, locMsgCzas, locCardCzas, locParamCzas, locRabatOk, locMsgOk, locCardOk, locParamOK, locTimeOut)
                , "Synchronizacja-reguly,kody,karty");
        synchronizeThread.start();
    }

    
    @Override
    public UdrStruct executeCommand(UdrStruct request) throws ECLPSServerException {
        try {
            // A missing "Function" field throws UdrException here, which the catch below wraps in
            // ECLPSServerException.
            TExecuteCommand locCommand = new TExecuteCommand(request);
            switch (TFunctionNamesFactory.decodeFunctionName(locCommand.getFunction())) {
                case CheckRefresh:
                    // CheckRefresh touches neither the database nor CLM; it only reports the three
                    // refresh times.
                    return getRefreshInfo();
                case GetDiscountRules:
                    return readDiscountRules();
                case GetAccountBalance:
                    // createOffline=false takes the getInfoForCard branch of getCardInfo and its
                    // fixed user-facing failure texts.
                    return getCardInfo(locCommand.getParams(), false);
                case SendTransaction:
                    return sendTransaction(locCommand.getParams());
                case GetMessageRules:
                    return readMessageRules();
                // The Refresh* commands force a CLM read and write and reply with status only,
                // while the Get* commands return data and read from CLM only when the database has
                // none.
                case RefreshDiscount:
                    return refreshDiscountRules();
                case RefreshMessage:
                    return refreshMessageRules();
                case MaxDiscount:
                    return readMaxDiscount();
                case RefreshDiscountCard:
                    return refreshDiscountCard();
                case RefreshMaxDiscount:
                    // RefreshMaxDiscount reloads the whole parameter set, from which
                    // readMaxDiscount later takes MAX_DISCOUNT_VALUE.
                    return refreshParameters();
                default:
                    return null;
            }
        } catch (UdrException e) {
            // Failures raised while decoding the command are printed and rethrown wrapped, unlike
            // handler failures, which come back inside the reply struct.
            e.printStackTrace();
            throw new ECLPSServerException(e.getMessage(), e);
        } catch (ECLPSDataException e) {
            e.printStackTrace();
            throw new ECLPSServerException(e.getMessage(), e);
        }
    }

    /**
     * createOffline picks the remote call: true uses checkCardNumber, false uses getInfoForCard
     * with true. An approved answer returns the card data plus the three refresh times, so a
     * client can tell whether its cached rules are older than the server's.
     */
    private UdrStruct getCardInfo(UdrStruct params, boolean createOffline) {
        // A missing "CardNumber" field throws UdrException and lands in the last catch with error
        // code 0.
        TBasicUdrStruct result = new TBasicUdrStruct();
        try {
            String locCardNumber = params.getFieldStringValue("CardNumber");
            ICLPSResponsetDataType locRespPoints = null;
            if (createOffline) {
                locRespPoints = server.checkCardNumber(locCardNumber);
            } else {
                locRespPoints = server.getInfoForCard(locCardNumber, true);
            }
            // Only Approved_0 counts as success; any other code, including 907, gives Result false
            // with that code in the Exception struct.
            if (locRespPoints.getErrorCode() == TFunctionNamesFactory.Approved_0) {
                result.addBooleanValue("Result", new Boolean(true));
                TBasicUdrStruct rets = new TBasicUdrStruct();
                rets.addStructValue("CardInfo", locRespPoints.asUdr());
                // BigDecimal(long) holds the milliseconds exactly, e.g. 1500000000000 stays
                // 1500000000000 with scale 0.
                rets.addBigDecimalValue("DiscountReadTime", new BigDecimal(regulyRabatoweCzas));
                rets.addBigDecimalValue("MessageReadTime", new BigDecimal(kodyTekstoweCzas));
                rets.addBigDecimalValue("MaxDiscountReadTime", new BigDecimal(maxRabatCzas));

                result.addStructValue("Return", rets);
                getLog().logEvent(Level.INFO, "[TCLPSServerResource:getCardInfo]Udana weryfikacja numeru karty kontrahenta.[checkMode=" + createOffline + "]");
            } else {
                result.addBooleanValue("Result", new Boolean(false));
                // The check mode passes on the translated CLM error text, while the balance mode
                // replaces it with a fixed message; both keep the original error code.
                if (createOffline) {
                    result.addStructValue("Exception", TFunctionNamesFactory.generateUdrFromException(new ECLPSServerException(TFunctionNamesFactory.errorCodeToString(locRespPoints.getErrorCode())), locRespPoints.getErrorCode()));
                } else {
                    result.addStructValue("Exception", TFunctionNamesFactory.generateUdrFromException(new ECLPSServerException(
                            "Błędny numer karty. Karta nie została zaakceptowana przez CLM."), locRespPoints.getErrorCode()));
                }
                getLog().logEvent(Level.INFO, "[TCLPSServerResource:getCardInfo]Nieudana weryfikacja numeru karty kontrahenta[errorCode=" + locRespPoints.getErrorCode() + "][checkMode=" + createOffline + "]");
            }
            return result;
        } catch (ECLPSRemoteServerException exc) {
            result.addBooleanValue("Result", new Boolean(false));
            // A remote failure has no CLM code, so 0 is used. The check mode exposes the exception
            // itself, while the balance mode swaps it for a fixed retry-later text.
            if (createOffline) {
                result.addStructValue("Exception", TFunctionNamesFactory.generateUdrFromException(exc, 0));
            } else {
                result.addStructValue("Exception", TFunctionNamesFactory.generateUdrFromException(new ECLPSServerException(
                        "Liczba punktów nie może być w tym momencie sprawdzona. Prosimy spróbować później."), 0));
            }
            getLog().logEvent(Level.SEVERE, "[TCLPSServerResource:getCardInfo]Błąd podczas weryfikacji numeru karty kontrahenta.[checkMode=" + createOffline + "]");
            return result;
        } catch (UdrException exc) {
            result.addBooleanValue("Result", new Boolean(false));
            result.addStructValue("Exception", TFunctionNamesFactory.generateUdrFromException(exc, 0));
            getLog().logEvent(Level.SEVERE, "[TCLPSServerResource:getCardInfo]Błąd podczas weryfikacji numeru karty kontrahenta.[checkMode=" + createOffline + "]");
        }
        return result;
    }

    /**
     * Answers CheckRefresh from the three time fields alone, so it needs no database or CLM
     * access.
     */
    private UdrStruct getRefreshInfo() {
        TBasicUdrStruct result = new TBasicUdrStruct();
        try {
            result.addBooleanValue("Result", new Boolean(true));             
                TBasicUdrStruct rets = new TBasicUdrStruct();
                rets.addBigDecimalValue("DiscountReadTime", new BigDecimal(regulyRabatoweCzas));
                rets.addBigDecimalValue("MessageReadTime", new BigDecimal(kodyTekstoweCzas));
                rets.addBigDecimalValue("MaxDiscountReadTime", new BigDecimal(maxRabatCzas));
                result.addStructValue("Return", rets);
          return result;
        } catch (Exception exc) {
            result.addBooleanValue("Result", new Boolean(false));
            result.addStructValue("Exception", TFunctionNamesFactory.generateUdrFromException(exc, 0));
            getLog().logEvent(Level.SEVERE, "[TCLPSServerResource:getRefreshInfo]Błąd podczas pobierania inforamacji o czasie odczytu danych");
        }
        return result;
    }    
    /**
     * Sends the document named by "DocId" in online mode and maps the CLM code to Result:
     * Approved_0 returns the response struct, and any other code returns an Exception carrying
     * that code.
     */
    private UdrStruct sendTransaction(UdrStruct params) {
        TBasicUdrStruct result = new TBasicUdrStruct();
        try {
            ICLPSResponsetDataType locResp = sendTransaction(params.getFieldIdentifierValue("DocId"), true);
            if (locResp.getErrorCode() == TFunctionNamesFactory.Approved_0) {
                result.addBooleanValue("Result", new Boolean(true));
                result.addStructValue("Return", locResp.asUdr());
            } else {
                result.addBooleanValue("Result", new Boolean(false));
                result.addStructValue("Exception",
                        TFunctionNamesFactory.generateUdrFromException(
                        new ECLPSServerException(TFunctionNamesFactory.errorCodeToString(locResp.getErrorCode())), locResp.getErrorCode()));
            }

            return result;
        } catch (UdrException e) {
            result.addBooleanValue("Result", new Boolean(false));
            result.addStructValue("Exception", TFunctionNamesFactory.generateUdrFromException(e, 0));
            getLog().logEvent(Level.SEVERE, "[TCLPSServerResource:sendTransaction]Błąd przy przesyłaniu transakcji do CLM ", e);
        } catch (EDbCLPSControllerException e) {
            result.addBooleanValue("Result", new Boolean(false));
            result.addStructValue("Exception", TFunctionNamesFactory.generateUdrFromException(e, 0));
            getLog().logEvent(Level.SEVERE, "[TCLPSServerResource:sendTransaction]Błąd przy przesyłaniu transakcji do CLM ", e);
        } catch (ECLPSRemoteServerException e) {
            result.addBooleanValue("Result", new Boolean(false));
            result.addStructValue("Exception", TFunctionNamesFactory.generateUdrFromException(e, 0));
            getLog().logEvent(Level.SEVERE, "[TCLPSServerResource:sendTransaction]Błąd przy przesyłaniu transakcji do CLM ", e);
        } catch (EDbCLPSNoneTransactionException e) {
            result.addBooleanValue("Result", new Boolean(false));
            result.addStructValue("Exception", TFunctionNamesFactory.generateUdrFromException(e, 0));
            getLog().logEvent(Level.SEVERE, "[TCLPSServerResource:sendTransaction]Błąd przy przesyłaniu transakcji do CLM ", e);
        }
        return result;
    }

    /**
     * Shared by the online handler and the offline worker; being synchronized, the can-be-sent
     * check, the send and the balance write for one call finish before another send or refresh on
     * this instance starts.
     */
    synchronized private ICLPSResponsetDataType
            sendTransaction(UdrIdentifier id, boolean online)
            throws UdrException,
            EDbCLPSControllerException,
            ECLPSRemoteServerException,
            EDbCLPSNoneTransactionException {
        // Refuses a document the controller reports as not sendable, by throwing instead of
        // contacting CLM.
        if (!dbCtr.documentCanBeSendToLoyaltyServer(id)) {
            getLog().logEvent(Level.INFO, "[TCLPSServerResource:sendTransaction] Dokument [Id=" + id.toString() + ";Online=" + online + "] nie można wysłać do CLM, najprawdopodobniej był już wysłany");
            throw new EDbCLPSControllerException("[TCLPSServerResource:sendTransaction] Dokument [Id=" + id.toString() + ";Online=" + online + "] był już wysłany i nie zostanie wysłany kolejny raz");
        }
        // Builds the outgoing transaction from the stored document and this resource's group code.
        UdrStruct struct = dbCtr.documentReadForLoyaltyServerById(id, locGroupCode);
        ICLPSResponsetDataType resp = server.sendTransaction(struct, online);
        // Code 907 (CLM offline) skips the balance write, so the database is left as it was before
        // the send; every other code, approved or not, is recorded.
        if (resp.getErrorCode() != TFunctionNamesFactory.CLM_technical_problem_causing_offline_mode_907) {
            TBasicUdrStruct locBalance = new TBasicUdrStruct();
            locBalance.addIdentifierValue("DocId", id);
            if (resp.isPoints()) {
                // longValue drops any fraction, e.g. 12.7 points are stored as 12.
                locBalance.addBigDecimalValue("Value", new BigDecimal(resp.getPoints().longValue()));
            } else {
                // -1 marks a response that carried no point value.
                locBalance.addBigDecimalValue("Value", new BigDecimal(-1));
            }
            // Status is true only for Approved_0; a rejection with any other non-907 code is still
            // written, with Status false.
            locBalance.addBooleanValue("Status", resp.getErrorCode() == TFunctionNamesFactory.Approved_0);
            dbCtr.balanceWrite(locBalance);
            getLog().logEvent(Level.INFO, "[TCLPSServerResource:sendTransaction]Przesłałem transakcję do CLM [id=" + id.toString() + ";Online=" + online + ";ErrorCode=" + resp.getErrorCode() + "]");

        } else {
            getLog().logEvent(Level.INFO, "[TCLPSServerResource:sendTransaction]Nie udało się przesłać transakcji do CLM [id=" + id.toString() + ";Online=" + online + ";errorCode=" + resp.getErrorCode() + "]");
        }
        return resp;
    }

    /**
     * Database first: cached rules are returned with DiscountReadTime. CLM is contacted only when
     * the controller reports the rules as not found; the fetched rules are then written to the
     * database, timestamped and returned in the same call.
     */
    private UdrStruct readDiscountRules() {
        if (komunikaty) {
            System.out.println("Jestem w funkcji: readDiscountRules ");
        }
        TBasicUdrStruct result = new TBasicUdrStruct();
        try {
            UdrStruct locDiscountRule = dbCtr.discountsRead();
            TBasicUdrStruct rets = new TBasicUdrStruct();
            rets.addStructValue("DiscountRules", locDiscountRule);
            rets.addBigDecimalValue("DiscountReadTime", new BigDecimal(regulyRabatoweCzas));
            result.addStructValue("Return", rets);
            result.addBooleanValue("Result", new Boolean(true));
            getLog().logEvent(Level.INFO, "[TCLPSServerResource:readDiscountRules]Odczyt reguł rabatowych z bazy");
        } catch (EDbCLPSControllerException ex) {
            getLog().logEvent(Level.SEVERE, "[TCLPSServerResource:readDiscountRules]Błąd odczyt reguł rabatowych z bazy", ex);
            result.addBooleanValue("Result", new Boolean(false));
            result.addStructValue("Exception", TFunctionNamesFactory.generateUdrFromException(ex, 0));
            return result;
        } catch (EDbCLPSObjectNotFoundException ex) {
            try {
                UdrStruct resp2 = null;
                ICLPSDiscountsResponseDataType resp = server.getDiscountRules();
                // 907 means CLM is offline; the reply carries code 907 and nothing is written.
                if (resp.getErrorCode() == TFunctionNamesFactory.CLM_technical_problem_causing_offline_mode_907) {
                    getLog().logEvent(Level.INFO, "[TCLPSServerResource:readDiscountRules]Nie udało sie odczytać reguł rabatowych z CLM.Server jest wyłączony [errorCode=" + resp.getErrorCode() + "]");
                    result.addBooleanValue("Result", new Boolean(false));
                    result.addStructValue("Exception", TFunctionNamesFactory.generateUdrFromException(new Exception("[TCLPSServerResource:readDiscountRules]Nie udało sie odczytać reguł rabatowych z CLM.Server jest wyłączony [errorCode=" + resp.getErrorCode() + "]"), (int) resp.getErrorCode()));
                    return result;
                }
                // Runs against dbCtr before conversion and writing, in the same order as
                // readAndWriteDiscountRules.
                resp.findUdrIdentifier(dbCtr);
                resp2 = resp.asUdr();
                dbCtr.discountsWrite(resp2);
                // The time is updated only after the write succeeds, so DiscountReadTime never
                // runs ahead of the stored rules.
                regulyRabatoweCzas=TDateTimeFactory.createDateTime().getTime().getTime();
                TBasicUdrStruct rets = new TBasicUdrStruct();
                rets.addStructValue("DiscountRules", resp2);
                rets.addBigDecimalValue("DiscountReadTime", new BigDecimal(regulyRabatoweCzas));
                result.addStructValue("Return", rets);
                result.addBooleanValue("Result", new Boolean(true));
                getLog().logEvent(Level.INFO, "[TCLPSServerResource:readDiscountRules]Odczyt reguł rabatowych z CLM i zapis do bazy");
            } catch (EDbCLPSControllerException ex1) {
                result.addBooleanValue("Result", new Boolean(false));
                result.addStructValue("Exception", TFunctionNamesFactory.generateUdrFromException(ex1, 0));
                getLog().logEvent(Level.SEVERE, "[TCLPSServerResource:readDiscountRules]Błąd przy zapisie reguł rabatowych do bazy", ex);
                return result;
            } catch (EDbCLPSNoneTransactionException e) {
                result.addBooleanValue("Result", new Boolean(false));
                result.addStructValue("Exception", TFunctionNamesFactory.generateUdrFromException(e, 0));
                getLog().logEvent(Level.SEVERE, "[TCLPSServerResource:readDiscountRules]Błąd przy zapisie reguł rabatowych do bazy", ex);
                return result;
            } catch (ECLPSRemoteServerException e) {
                result.addBooleanValue("Result", new Boolean(false));
                result.addStructValue("Exception", TFunctionNamesFactory.generateUdrFromException(e, 0));
                getLog().logEvent(Level.INFO, "[TCLPSServerResource:readDiscountRules]Błąd przy pobieraniu reguł rabatowych z CLM", ex);
                return result;
            }
        }
        return result;
    }

    /**
     * Same database-first pattern as readDiscountRules, but CLM returns a raw struct whose
     * "ErrorCode" field is checked directly. That struct, ErrorCode field included, is what gets
     * stored and returned.
     */
    private UdrStruct readMessageRules() {
        if (komunikaty) {
            System.out.println("Jestem w funkcji: readMessageRules ");
        }
        TBasicUdrStruct result = new TBasicUdrStruct();
        try {
            UdrStruct locMessageRule = dbCtr.messagesRead();
            TBasicUdrStruct rets = new TBasicUdrStruct();
            rets.addStructValue("MessageRules", locMessageRule);
            rets.addBigDecimalValue("MessageReadTime", new BigDecimal(kodyTekstoweCzas));
            result.addStructValue("Return", rets);
            result.addBooleanValue("Result", new Boolean(true));
            getLog().logEvent(Level.INFO, "[TCLPSServerResource:readMessageRules]Odczyt kodów wiadomości z bazy.");
        } catch (EDbCLPSControllerException e) {
            result.addBooleanValue("Result", new Boolean(false));
            result.addStructValue("Exception", TFunctionNamesFactory.generateUdrFromException(e, 0));
            getLog().logEvent(Level.SEVERE, "[TCLPSServerResource:readMessageRules]Błąd odczyt kodów wiadomości z bazy.", e);
        } catch (EDbCLPSObjectNotFoundException e) {
            try {
                UdrStruct resp = server.getMessagesRule();
                BigDecimal errCode = null;
                try {
                    // A reply without "ErrorCode" is treated as a failed read and reported with
                    // code 0 before anything is written.
                    errCode = resp.getFieldBigDecimalValue("ErrorCode");
                } catch (UdrException ex) {
                    getLog().logEvent(Level.INFO, "[TCLPSServerResource:readMessageRules]Nie udało sie odczytać kodów wiadomości z CLM");
                    result.addBooleanValue("Result", new Boolean(false));
                    result.addStructValue("Exception", TFunctionNamesFactory.generateUdrFromException(ex, 0));
                    return result;
                }
                // intValue compares the BigDecimal code with the 907 offline constant; a reply at
                // that code is reported and not stored.
                if (errCode.intValue() == TFunctionNamesFactory.CLM_technical_problem_causing_offline_mode_907) {
                    getLog().logEvent(Level.INFO, "[TCLPSServerResource:readMessageRules]Nie udało sie odczytać kodów wiadomości z CLM.Server jest wyłączony [errorCode=" + errCode + "]");
                    result.addBooleanValue("Result", new Boolean(false));
                    result.addStructValue("Exception", TFunctionNamesFactory.generateUdrFromException(new Exception("[TCLPSServerResource:readMessageRules]Nie udało sie odczytać kodów wiadomości z CLM.Server jest wyłączony [errorCode=" + errCode + "]"), errCode.intValue()));
                    return result;
                }
                dbCtr.messagesWrite(resp);
                // As with discounts, MessageReadTime moves only after a successful write.
                kodyTekstoweCzas=TDateTimeFactory.createDateTime().getTime().getTime();
                TBasicUdrStruct rets = new TBasicUdrStruct();
                rets.addStructValue("MessageRules", resp);

                rets.addBigDecimalValue("MessageReadTime", new BigDecimal(kodyTekstoweCzas));
                result.addStructValue("Return", rets);
                result.addBooleanValue("Result", new Boolean(true));
                getLog().logEvent(Level.INFO, "[TCLPSServerResource:readMessageRules]Odczyt kodów wiadomości z CLM i zapis do bazy.");
            } catch (EDbCLPSControllerException ex1) {
                result.addBooleanValue("Result", new Boolean(false));
                result.addStructValue("Exception", TFunctionNamesFactory.generateUdrFromException(ex1, 0));
                getLog().logEvent(Level.SEVERE, "[TCLPSServerResource:readMessageRules]Błąd przy zapisie kodów wiadomości do bazy.", e);
            } catch (EDbCLPSNoneTransactionException e1) {
                result.addBooleanValue("Result", new Boolean(false));
                result.addStructValue("Exception", TFunctionNamesFactory.generateUdrFromException(e1, 0));
                getLog().logEvent(Level.SEVERE, "[TCLPSServerResource:readMessageRules]Błąd przy zapisie kodów wiadomości do bazy.", e);
            } catch (ECLPSServerException e2) {
                result.addBooleanValue("Result", new Boolean(false));
                result.addStructValue("Exception", TFunctionNamesFactory.generateUdrFromException(e2, 0));
                getLog().logEvent(Level.SEVERE, "[TCLPSServerResource:readMessageRules]Błąd przy pobieraniue kodów wiadomości z CLM.", e);
            }
        }
        return result;
    }

    /**
     * Reads the MAX_DISCOUNT_VALUE parameter as text and converts it with TNumbersFactory to a
     * BigDecimal, returned with MaxDiscountReadTime. When the database has no such parameter, the
     * whole parameter set is reloaded from CLM and read once more.
     */
    private UdrStruct readMaxDiscount() {
        if (komunikaty) {
            System.out.println("Jestem w funkcji: readMaxDiscount ");
        }
        TBasicUdrStruct result = new TBasicUdrStruct();
        try {
            // A stored text that TNumbersFactory cannot parse is not caught here, so whatever it
            // throws leaves this method.
            String locParam = dbCtr.parametersReadByName("MAX_DISCOUNT_VALUE");
            TBasicUdrStruct rets = new TBasicUdrStruct();
            rets.addBigDecimalValue("MaxDiscount", TNumbersFactory.createNumber(locParam).asBigDecimal());
            rets.addBigDecimalValue("MaxDiscountReadTime", new BigDecimal(maxRabatCzas));
            result.addStructValue("Return", rets);
            result.addBooleanValue("Result", new Boolean(true));
            getLog().logEvent(Level.INFO, "[TCLPSServerResource:readMessageRules]Odczyt kodów wiadomości z bazy.");
        } catch (EDbCLPSControllerException e) {
            result.addBooleanValue("Result", new Boolean(false));
            result.addStructValue("Exception", TFunctionNamesFactory.generateUdrFromException(e, 0));
            getLog().logEvent(Level.SEVERE, "[TCLPSServerResource:readMaxDiscount]Błąd odczyt kodów wiadomości z bazy.", e);
        } catch (EDbCLPSObjectNotFoundException e) {
            try {
                // The boolean result is ignored; whether the value now exists is decided only by
                // the second database read.
                readAndWriteParameters();
                String locParam = dbCtr.parametersReadByName("MAX_DISCOUNT_VALUE");
                TBasicUdrStruct rets = new TBasicUdrStruct();
                rets.addBigDecimalValue("MaxDiscount", TNumbersFactory.createNumber(locParam).asBigDecimal());
                rets.addBigDecimalValue("MaxDiscountReadTime", new BigDecimal(maxRabatCzas));
                result.addStructValue("Return", rets);
                result.addBooleanValue("Result", new Boolean(true));
                getLog().logEvent(Level.INFO, "[TCLPSServerResource:readMaxDiscount]Odczyt maksymalnego rabatu z bazy.");
            } catch (EDbCLPSControllerException ex1) {
                result.addBooleanValue("Result", new Boolean(false));
                result.addStructValue("Exception", TFunctionNamesFactory.generateUdrFromException(ex1, 0));
                getLog().logEvent(Level.SEVERE, "[TCLPSServerResource:readMaxDiscount]Błąd przy odczycie maksymalnego rabatu z bazy.", e);
            } catch (ECLPSServerException e2) {
                result.addBooleanValue("Result", new Boolean(false));
                result.addStructValue("Exception", TFunctionNamesFactory.generateUdrFromException(e2, 0));
                getLog().logEvent(Level.SEVERE, "[TCLPSServerResource:readMaxDiscount]Błąd przy pobieraniue parametrów z CLM.", e);
            } catch (EDbCLPSObjectNotFoundException e3) {
                result.addBooleanValue("Result", new Boolean(false));
                result.addStructValue("Exception", TFunctionNamesFactory.generateUdrFromException(e3, 0));
                getLog().logEvent(Level.SEVERE, "[TCLPSServerResource:readMaxDiscount]Błąd odczyt maksymalnego rabatu z bazy.", e3);
            }
        }
        return result;
    }

    /**
     * Manual refresh: Result mirrors readAndWriteMessagesRule. It is false with no Exception field
     * when CLM is offline or the reply lacks ErrorCode, and false with an Exception when that
     * method throws.
     */
    private UdrStruct refreshMessageRules() {
        getLog().logEvent(Level.INFO, "[TCLPSServerResource:refreshMessageRules]Ręczne odświeżenie kodów wiadomości");
        if (komunikaty) {
            System.out.println("Jestem w funkcji: refreshMessageRules ");
        }
        TBasicUdrStruct result = new TBasicUdrStruct();
        try {
            boolean resp = readAndWriteMessagesRule();
            result.addBooleanValue("Result", new Boolean(resp));
        } catch (ECLPSServerException e) {
            result.addBooleanValue("Result", new Boolean(false));
            result.addStructValue("Exception", TFunctionNamesFactory.generateUdrFromException(e, 0));
        }
        return result;
    }

    /**
     * Same pattern for parameters; success also moves maxRabatCzas through readAndWriteParameters.
     */
    private UdrStruct refreshParameters() {
        getLog().logEvent(Level.INFO, "[TCLPSServerResource:refreshParameters]Ręczne odświeżenie parametrów");
        if (komunikaty) {
            System.out.println("Jestem w funkcji: refreshParameters ");
        }
        TBasicUdrStruct result = new TBasicUdrStruct();
        try {
            boolean resp = readAndWriteParameters();
            result.addBooleanValue("Result", new Boolean(resp));
        } catch (ECLPSServerException e) {
            result.addBooleanValue("Result", new Boolean(false));
            result.addStructValue("Exception", TFunctionNamesFactory.generateUdrFromException(e, 0));
        }
        return result;
    }

    /**
     * Same pattern for card discounts; no time is kept for cards, so callers get only the Result
     * flag.
     */
    private UdrStruct refreshDiscountCard() {
        getLog().logEvent(Level.INFO, "[TCLPSServerResource:refreshDiscountCard]Ręczne odświeżenie parametrów");
        if (komunikaty) {
            System.out.println("Jestem w funkcji: refreshDiscountCard ");
        }
        TBasicUdrStruct result = new TBasicUdrStruct();
        try {
            boolean resp = readAndWriteCardDiscount();
            result.addBooleanValue("Result", new Boolean(resp));
        } catch (ECLPSServerException e) {
            result.addBooleanValue("Result", new Boolean(false));
            result.addStructValue("Exception", TFunctionNamesFactory.generateUdrFromException(e, 0));
        }
        return result;
    }

    /**
     * Same pattern for discount rules; success also moves regulyRabatoweCzas.
     */
    private UdrStruct refreshDiscountRules() {
        getLog().logEvent(Level.INFO, "[TCLPSServerResource:refreshDiscountRules]Ręczne odświeżenie reguł rabatowych");
        if (komunikaty) {
            System.out.println("Jestem w funkcji: refreshDiscountRules ");
        }
        TBasicUdrStruct result = new TBasicUdrStruct();
        try {
            boolean resp = readAndWriteDiscountRules();
            result.addBooleanValue("Result", new Boolean(resp));
        } catch (ECLPSServerException e) {
            result.addBooleanValue("Result", new Boolean(false));
            result.addStructValue("Exception", TFunctionNamesFactory.generateUdrFromException(e, 0));
        }
        return result;
    }

    /**
     * Returns true after CLM rules are written and timestamped, or false when CLM reports 907.
     * Database and remote failures are logged and rethrown wrapped. It is synchronized, so the
     * constructor, the refresh handler and the synchronizer never write rules at the same time.
     */
    synchronized private boolean readAndWriteDiscountRules() throws ECLPSServerException {
        if (komunikaty) {
            System.out.println("Jestem w funkcji:readAndWriteDiscountRules ");
        }
        UdrStruct resp2 = null;
        try {
            ICLPSDiscountsResponseDataType resp = server.getDiscountRules();
            if (resp.getErrorCode() == TFunctionNamesFactory.CLM_technical_problem_causing_offline_mode_907) {
                getLog().logEvent(Level.INFO, "[TCLPSServerResource:readAndWriteDiscountRules]Nie udało sie odczytać reguł rabatowych z CLM.Server jest wyłączony [errorCode=" + resp.getErrorCode() + "]");
                return false;
            }
            // Runs against dbCtr before the struct is converted and stored, the same order
            // readDiscountRules uses.
            resp.findUdrIdentifier(dbCtr);
            resp2 = resp.asUdr();
            dbCtr.discountsWrite(resp2);
            regulyRabatoweCzas=TDateTimeFactory.createDateTime().getTime().getTime();
            getLog().logEvent(Level.INFO, "[TCLPSServerResource:readAndWriteDiscountRules]Odczyt reguł rabatowych z CLM i zapis do bazy");
        } catch (EDbCLPSControllerException ex1) {
            getLog().logEvent(Level.INFO, "[TCLPSServerResource:readAndWriteDiscountRules]Błąd zapisu reguł rabatowych do bazy.", ex1);
            throw new ECLPSServerException(ex1);
        } catch (EDbCLPSNoneTransactionException ex2) {

            getLog().logEvent(Level.INFO, "[TCLPSServerResource:readAndWriteDiscountRules]Błąd zapisu reguł rabatowych do bazy.", ex2);
            throw new ECLPSServerException(ex2);
        } catch (ECLPSRemoteServerException ex3) {

            getLog().logEvent(Level.INFO, "[TCLPSServerResource:readAndWriteDiscountRules]Błąd odczytu reguł rabatowych z CLM.", ex3);
            throw new ECLPSServerException(ex3);
        }
        return true;
    }

    /**
     * Fetches card discounts with a null argument and writes the raw reply when its ErrorCode is
     * not 907. A reply without ErrorCode returns false without logging, and only the two database
     * failures are wrapped and rethrown.
     */
    synchronized private boolean readAndWriteCardDiscount() throws ECLPSServerException {
        if (komunikaty) {
            System.out.println("Jestem w funkcji:readAndWriteCardDiscount ");
        }
        try {
            UdrStruct resp = server.getCardDiscount(null);
            BigDecimal errCode = null;
            try {
                errCode = resp.getFieldBigDecimalValue("ErrorCode");
            } catch (UdrException ex) {
                return false;
            }
            if (errCode.intValue() == TFunctionNamesFactory.CLM_technical_problem_causing_offline_mode_907) {
                getLog().logEvent(Level.INFO, "[TCLPSServerResource:readAndWriteCardDiscount]Nie udało sie odczytać kart rabatowych z CLM.Server jest wyłączony [errorCode=" + errCode + "]");
                return false;
            }
            dbCtr.discountsCardWrite(resp);
            getLog().logEvent(Level.INFO, "[TCLPSServerResource:readAndWriteCardDiscount]Odczyt kart rabatowych z CLM i zapis do bazy");
        } catch (EDbCLPSControllerException ex1) {
            getLog().logEvent(Level.INFO, "[TCLPSServerResource:readAndWriteCardDiscount]Błąd zapisu kart rabatowych do bazy.", ex1);
            throw new ECLPSServerException(ex1);
        } catch (EDbCLPSNoneTransactionException ex2) {

            getLog().logEvent(Level.INFO, "[TCLPSServerResource:readAndWriteCardDiscount]Błąd zapisu kart rabatowych do bazy.", ex2);
            throw new ECLPSServerException(ex2);
        }
        return true;
    }

    /**
     * Same flow for parameters; it is the only place maxRabatCzas is set, and it runs after
     * parametersWrite succeeds.
     */
    synchronized private boolean readAndWriteParameters() throws ECLPSServerException {
        if (komunikaty) {
            System.out.println("Jestem w funkcji:readAndWriteParameters ");
        }
        try {
            UdrStruct resp = server.getParameters();
            BigDecimal errCode = null;
            try {
                errCode = resp.getFieldBigDecimalValue("ErrorCode");
            } catch (UdrException ex) {
                return false;
            }
            if (errCode.intValue() == TFunctionNamesFactory.CLM_technical_problem_causing_offline_mode_907) {
                getLog().logEvent(Level.INFO, "[TCLPSServerResource:readAndWriteParameters]Nie udało sie odczytać parametrów z CLM.Server jest wyłączony [errorCode=" + errCode + "]");
                return false;
            }
            dbCtr.parametersWrite(resp);
            maxRabatCzas=TDateTimeFactory.createDateTime().getTime().getTime();
            getLog().logEvent(Level.INFO, "[TCLPSServerResource:readAndWriteParameters]Odczyt parametrów z CLM i zapis do bazy");
        } catch (EDbCLPSControllerException ex1) {
            getLog().logEvent(Level.INFO, "[TCLPSServerResource:readAndWriteParameters]Błąd zapisu parametrów do bazy.", ex1);
            throw new ECLPSServerException(ex1);
        } catch (EDbCLPSNoneTransactionException ex2) {

            getLog().logEvent(Level.INFO, "[TCLPSServerResource:readAndWriteParameters]Błąd zapisu parametrów do bazy.", ex2);
            throw new ECLPSServerException(ex2);
        }
        return true;
    }

    /**
     * Same flow for message codes, setting kodyTekstoweCzas after the write; its failures are
     * logged at SEVERE, while the other three read-and-write methods log theirs at INFO.
     */
    synchronized private boolean readAndWriteMessagesRule() throws ECLPSServerException {
        try {
            if (komunikaty) {
                System.out.println("Jestem w funkcji:readAndWriteMessagesRule ");
            }
            UdrStruct resp = server.getMessagesRule();
            BigDecimal errCode = null;
            try {
                errCode = resp.getFieldBigDecimalValue("ErrorCode");
            } catch (UdrException ex) {
                return false;
            }
            if (errCode.intValue() == TFunctionNamesFactory.CLM_technical_problem_causing_offline_mode_907) {
                getLog().logEvent(Level.INFO, "[TCLPSServerResource:readAndWriteMessagesRule]Nie udało sie odczytać kodów wiadomości z CLM.Server jest wyłączony [errorCode=" + errCode + "]");
                return false;
            }
            dbCtr.messagesWrite(resp);
            kodyTekstoweCzas=TDateTimeFactory.createDateTime().getTime().getTime();
            getLog().logEvent(Level.INFO, "[TCLPSServerResource:readAndWriteMessagesRule]Odczyt kodów wiadomości z CLM i zapis do bazy");
        } catch (EDbCLPSControllerException ex1) {
            getLog().logEvent(Level.SEVERE, "[TCLPSServerResource:readAndWriteMessagesRule]Błąd zapisu kodów wiadomości do bazy", ex1);
            throw new ECLPSServerException(ex1);
        } catch (EDbCLPSNoneTransactionException ex2) {

            getLog().logEvent(Level.SEVERE, "[TCLPSServerResource:readAndWriteMessagesRule]Błąd zapisu kodów wiadomości do bazy", ex2);
            throw new ECLPSServerException(ex2);
        }
        return true;
    }

    /**
     * Inner (non-static) class so the loop can call the outer isClosing and the synchronized
     * sendTransaction. Each period it asks the database for one unsent document and sends it with
     * online=false, so at most one document is sent per period.
     */
    private class TOffLineTranssaction implements Runnable {

        private ICLPSDbController locDb = null;
        /**
         * Minimum 1: the constructor raises 0 or -5 to 1 before it is passed to
         * documentIdNotSendToLoyaltyServer.
         */
        private int locDelay = 5;
        /**
         * No constructor argument sets this, so the period stays 30000 ms.
         */
        private int locTimeOut = 30000;
        private IDateTime locMinDate = TDateTimeFactory.createDateTime();

        TOffLineTranssaction(int locDelay, IDateTime locMinDate, ICLPSDbController locDb) {
            this.locDb = locDb;
            this.locDelay = locDelay;
            if (this.locDelay < 1) {
                this.locDelay = 1;
            }
            this.locMinDate = locMinDate;
        }

        
        @Override
        public void run() {
            // Timing example: currentTime grows by 10 per tick until it reaches 30000 after 3000
            // ticks; the 3001st tick does the work, so a send is tried about every 30.01 s plus
            // work time.
            int currentTime = 0;
            int time = 10;
            while (true) {
                try {
                    // Sleeping in 10 ms steps rather than a full period lets close's join return
                    // within about one tick of the flag being set.
                    Thread.sleep(time);
                } catch (InterruptedException e) {
                    /*nie-ma-co-robic*/}
                if (isClosing()) {
                    return;
                }
                if (locTimeOut > currentTime) {
                    currentTime += time;
                    continue;
                }
                try {
                    // The counter is reset before the query, so a failing attempt still waits a
                    // full period before the next one.
                    currentTime = 0;
                    // An empty queue or any database, UDR or CLM failure lands in the catches
                    // below and is skipped until the next period.
                    UdrIdentifier id = locDb.documentIdNotSendToLoyaltyServer(locDelay, locMinDate);
                    sendTransaction(id, false);
                } catch (EDbCLPSControllerException e) {
                    /*-TO-MUSI-BYC-NAWET-JEST-WYJATKIEM-MILE-OMINIETE-*/ } catch (EDbCLPSObjectNotFoundException e) {
                    /*-TO-MUSI-BYC-NAWET-JEST-WYJATKIEM-MILE-OMINIETE-*/ } catch (UdrException e) {
                    /*-TO-MUSI-BYC-NAWET-JEST-WYJATKIEM-MILE-OMINIETE-*/ } catch (ECLPSRemoteServerException e) {
                    /*-TO-MUSI-BYC-NAWET-JEST-WYJATKIEM-MILE-OMINIETE-*/ } catch (EDbCLPSNoneTransactionException e) {
                    /*-TO-MUSI-BYC-NAWET-JEST-WYJATKIEM-MILE-OMINIETE-*/ }
            }
        }
    }

    /**
     * Runs the daily refresh of the four datasets. Every locTimeOut milliseconds it asks each
     * schedule check whether its dataset is due and, if so, calls the matching synchronized
     * read-and-write method and stores the result as that dataset's ok flag.
     */
    private class TSynchronizedData implements Runnable {

        /**
         * Daily scheduled times, one per dataset; the schedule checks shift them in place with
         * addDays.
         */
        private IDateTime locRabatCzas = null;
        private IDateTime locMsgCzas = null;
        private IDateTime locCardCzas = null;
        private IDateTime locParamCzas = null;
        private int locTimeOut = 60000;
        /**
         * Initial values are replaced by the constructor's startup results.
         */
        private boolean locRabatOk = true;
        private boolean locMsgOk = true;
        private boolean locCardOk = false;
        private boolean locParamOK = false;

        public TSynchronizedData(IDateTime locRabatCzas, IDateTime locMsgCzas, IDateTime locCardCzas, IDateTime locParamCzas, boolean locRabatOk, boolean locMsgOk, boolean locCardOk, boolean locParamOK, int locTimeOut) {
            this.locRabatCzas = locRabatCzas;
            this.locMsgCzas = locMsgCzas;
            this.locRabatOk = locRabatOk;
            this.locMsgOk = locMsgOk;
            this.locCardCzas = locCardCzas;
            this.locCardOk = locCardOk;
            this.locParamOK = locParamOK;
            this.locParamCzas = locParamCzas;
            // The argument is in minutes, e.g. 5 becomes 300000 ms. The product is an int, so
            // values above 35791 minutes overflow.
            this.locTimeOut = locTimeOut * 60000;
        }

        
        @Override
        public void run() {
            int currentTime = 0;
            int time = 10;
            while (true) {
                try {
                    Thread.sleep(time);
                } catch (InterruptedException e) {
                    /*nie-ma-co-robic*/}
                if (isClosing()) {
                    return;
                }
                if (locTimeOut > currentTime) {
                    currentTime += time;
                    continue;
                }
                // Each dataset is checked and handled on its own, so a failure in one does not
                // block the others in the same cycle.
                currentTime = 0;
                if (czyPobracRabaty()) {
                    try {
                        // A thrown ECLPSServerException leaves the flag unchanged; since a due
                        // dataset always has a false flag, it is tried again on the next cycle.
                        if (readAndWriteDiscountRules()) {
                            czyRabatOk(true);
                        } else {
                            czyRabatOk(false);
                        }
                    } catch (ECLPSServerException e) {
                        /*-TO-MUSI-BYC-NAWET-JEST-WYJATKIEM-MILE-OMINIETE-*/ }
                }
                if (czyPobracKody()) {
                    try {
                        if (TCLPSServerResource.this.readAndWriteMessagesRule()) {
                            czyMsgOk(true);
                        } else {
                            czyMsgOk(false);
                        }
                    } catch (ECLPSServerException e) {
                        /*-TO-MUSI-BYC-NAWET-JEST-WYJATKIEM-MILE-OMINIETE-*/ }
                }
                if (czyPobracKarty()) {
                    try {
                        if (readAndWriteCardDiscount()) {
                            czyKartyOk(true);
                        } else {
                            czyKartyOk(false);
                        }
                    } catch (ECLPSServerException e) {
                        /*-TO-MUSI-BYC-NAWET-JEST-WYJATKIEM-MILE-OMINIETE-*/ }
                }
                if (czyPobracParam()) {
                    try {
                        if (readAndWriteParameters()) {
                            czyParamOk(true);
                        } else {
                            czyParamOk(false);
                        }
                    } catch (ECLPSServerException e) {
                        /*-TO-MUSI-BYC-NAWET-JEST-WYJATKIEM-MILE-OMINIETE-*/ }
                }
            }
        }

        /**
         * When diffInDays reports a non-zero day difference, ok is cleared and the schedule is
         * shifted by that many days. At or past the schedule it returns true only while ok is
         * false. Example, schedule 06:00 with a startup success at 04:00: polls before 06:00 clear
         * ok; the first poll after 06:00 fetches; success sets ok so later polls return false.
         */
        boolean czyPobracRabaty() {
            IDateTime nowTime = TDateTimeFactory.createDateTime();
            int days = nowTime.diffInDays(locRabatCzas);
            if (days != 0) {
                locRabatOk = false;
                locRabatCzas.addDays(days);
            }
            // Before the scheduled time ok is forced false, so a flag that was true from startup
            // cannot suppress that day's fetch.
            if (nowTime.compareTo(locRabatCzas) >= 0) {
                if (!locRabatOk) {
                    return true;
                }
                return false;
            } else {
                locRabatOk = false;
                return false;
            }
        }

        /**
         * Same schedule rule as czyPobracRabaty, applied to locCardCzas and locCardOk.
         */
        boolean czyPobracKarty() {
            IDateTime nowTime = TDateTimeFactory.createDateTime();
            int days = nowTime.diffInDays(locCardCzas);
            if (days != 0) {
                locCardOk = false;
                locCardCzas.addDays(days);
            }
            if (nowTime.compareTo(locCardCzas) >= 0) {
                if (!locCardOk) {
                    return true;
                }
                return false;
            } else {
                locCardOk = false;
                return false;
            }
        }

        /**
         * Same schedule rule, applied to locMsgCzas and locMsgOk.
         */
        boolean czyPobracKody() {
            IDateTime nowTime = TDateTimeFactory.createDateTime();
            int days = nowTime.diffInDays(locMsgCzas);
            if (days != 0) {
                locMsgOk = false;
                locMsgCzas.addDays(days);
            }
            if (nowTime.compareTo(locMsgCzas) >= 0) {
                if (!locMsgOk) {
                    return true;
                }
                return false;
            } else {
                locMsgOk = false;
                return false;
            }
        }

        /**
         * Same schedule rule, applied to locParamCzas and locParamOK.
         */
        boolean czyPobracParam() {
            IDateTime nowTime = TDateTimeFactory.createDateTime();
            int days = nowTime.diffInDays(locParamCzas);
            if (days != 0) {
                locParamOK = false;
                locParamCzas.addDays(days);
            }
            if (nowTime.compareTo(locParamCzas) >= 0) {
                if (!locParamOK) {
                    return true;
                }
                return false;
            } else {
                locParamOK = false;
                return false;
            }
        }

        /**
         * Only this worker's run loop calls these four setters, so the ok flags are used by a
         * single thread.
         */
        void czyRabatOk(boolean ok) {
            locRabatOk = ok;
        }

        void czyMsgOk(boolean ok) {
            locMsgOk = ok;
        }

        void czyKartyOk(boolean ok) {
            locCardOk = ok;
        }

        void czyParamOk(boolean ok) {
            locParamOK = ok;
        }
    }

    /**
     * Splits a request into its required "Function" name and optional "Params" struct before
     * dispatch.
     */
    private class TExecuteCommand {

        private String locFunction = "";
        private UdrStruct locParams = null;

        public TExecuteCommand(UdrStruct request) throws UdrException {
            // A missing "Function" field throws UdrException out of the constructor to
            // executeCommand.
            locFunction = request.getFieldStringValue("Function");
            try {
                // A missing "Params" field is allowed and leaves locParams null, so getParams
                // returns null for parameterless commands.
                locParams = request.getFieldStructValue("Params");
            } catch (UdrException exc) {
                locParams = null;
            }
        }

        String getFunction() {
            return locFunction;
        }

        UdrStruct getParams() {
            return locParams;
        }
    }
}
