/*
 * Defines Runnable tasks that each build one command request for a store-chain server, send it
 * over a remote resource and leave the outcome in package-visible fields. The caller reads those
 * fields after run returns. Every task puts its command-specific values into a struct stored under
 * "Params" and checks the reply with TStoreChainCommWorker.isResultOK. An error reply goes to
 * generateException, and the result field is not set. Caught failures are stored in retErr instead
 * of being thrown, so a caller must test retErr before trusting a null or non-null result. When a
 * BlockingProgressListener is set, it gets percentage updates and is released in finally on both
 * the success and failure paths. The two Read...Info tasks open and close their own connection
 * through TStoreChainClientService. The others use an IRemoteResource passed to their constructor.
 */
package pl.com.galnolix.retail.storechainclient;

import java.io.InvalidObjectException;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.remoteresources.client.EClientException;
import pl.com.galnolix.remoteresources.client.IRemoteResource;
import pl.com.galnolix.remoteresources.transmtypes.IReceiveData;
import pl.com.galnolix.retail.storechainworker.EStoreServerConfigException;
import pl.com.galnolix.retail.storechainworker.EStoreServerDsException;
import pl.com.galnolix.retail.storechainworker.TStoreChainCommWorker;
import pl.com.galnolix.retail.storechainworker.TStoreChainCommWorker.SCSCommandType;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Holds a shared logging helper and the nested request tasks. It has no state of its own.
 */
class TStoreChainClientLib {
    
    /**
     * Logs only when a journal was supplied. Any task can therefore be built with a null aLog, and
     * its failures still reach retErr without being logged.
     */
    static private void logevent(IEventJournal aLog, Level aLevel, String aMsg, Exception e) {
        if (aLog != null) {
            aLog.logEvent(aLevel, aMsg, e);
        }
    }

    /**
     * Sends a caller-built struct as the Params of the command locCmdType and keeps the reply's
     * Return struct in received. On any caught failure, received stays null and retErr is set.
     */
    static class RunDbxSendAndReceiveStruct implements Runnable {

        private IRemoteResource locRemRes;
        private IEventJournal locLog;
        private SCSCommandType locCmdType;
        private UdrStruct toSend = null;
        /**
         * Result of a successful call. It is read by the caller after run and stays null on
         * failure.
         */
        UdrStruct received = null;
        /**
         * Null after run means no caught error occurred. Otherwise it holds the wrapped or
         * passed-through server error.
         */
        EStoreServerDsException retErr = null;
        /**
         * Not set by the constructor. The caller assigns it before run if it wants progress
         * updates and a release signal.
         */
        BlockingProgressListener listener = null;
        
        public RunDbxSendAndReceiveStruct(IRemoteResource aRemRes, IEventJournal aLog, SCSCommandType aCmdType, UdrStruct aToSend) {
            this.locRemRes = aRemRes;
            this.locLog = aLog;
            this.toSend = aToSend;
            this.locCmdType = aCmdType;
        }
        
        @Override
        public void run() {
        try {
            TBasicUdrStruct request;

            request = TStoreChainCommWorker.createUdr(locCmdType);
            // A null payload is replaced by an empty struct, so the request always carries a
            // Params field.
            if (toSend == null) {
                toSend = new TBasicUdrStruct();
            }

            request.addStructValue("Params", toSend);

            // 50 percent marks a finished request just before the blocking network call. 100 is
            // reported only after a good reply.
            if (listener!=null) {
                listener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 50);
            }

            // Blocks until the server answers. Transport failures from here are handled in the
            // EClientException branch below.
            UdrStruct response = locRemRes.sendStructAndReceiveStruct(request);

            // On an error reply the result field is left null. Any EStoreServerDsException thrown
            // here reaches the pass-through catch below.
            if (!TStoreChainCommWorker.isResultOK(response)) {
                TStoreChainCommWorker.generateException(response);
            } else {
                received = response.getFieldStructValue("Return");
                if (listener!=null) {
                    listener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 100);
                }
            }
        } catch (EStoreServerConfigException e) {
            logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
            this.retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", e);
            return;
        } catch (EClientException e) {
            logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
            this.retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", e);
            return;
        } catch (UdrException e) {
            logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
            this.retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", e);
            return;
        } catch (EStoreServerDsException e) {
            this.retErr = e;
            return;
        } finally {
            if (listener!=null) {
                listener.release();
            }
        }
        
        }
        
    }
    
    /**
     * Same request flow as the send-and-receive task, except that a good reply without a Return
     * field is accepted. In that case retStruct stays null while retErr is also null, and the
     * caller must read this as success with no data.
     */
    static class RunDbxReadStruct implements Runnable {

        private IRemoteResource locRemRes;
        private IEventJournal locLog;
        private SCSCommandType locCmdType;
        private UdrStruct locParams = null;
        UdrStruct retStruct = null;
        EStoreServerDsException retErr = null;
        BlockingProgressListener listener = null;
        
        public RunDbxReadStruct(IRemoteResource aRemRes, IEventJournal aLog, SCSCommandType aCmdType, UdrStruct aParams) {
            this.locRemRes = aRemRes;
            this.locLog = aLog;
            this.locCmdType = aCmdType;
            this.locParams = aParams;
        }
        
        @Override
        public void run() {
        try {
            TBasicUdrStruct request;

            request = TStoreChainCommWorker.createUdr(locCmdType);
            if (locParams == null) {
                locParams = new TBasicUdrStruct();
            }

            request.addStructValue("Params", locParams);

            if (listener!=null) {
                listener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 50);
            }

            UdrStruct response = locRemRes.sendStructAndReceiveStruct(request);

            if (!TStoreChainCommWorker.isResultOK(response)) {
                TStoreChainCommWorker.generateException(response);
            } else {
                // Skipping the lookup when Return is absent means such a reply still counts as
                // success, including the 100 percent update.
                if (response.hasField("Return")) {
                    retStruct = response.getFieldStructValue("Return");
                }
                if (listener!=null) {
                    listener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 100);
                }
            }
        } catch (EStoreServerConfigException e) {
            logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
            this.retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", e);
            return;
        } catch (EClientException e) {
            logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
            this.retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", e);
            return;
        } catch (UdrException e) {
            logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
            this.retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", e);
            return;
        } catch (EStoreServerDsException e) {
            this.retErr = e;
            return;
        } finally {
            if (listener!=null) {
                listener.release();
            }
        }
        
        }
        
    }
    
    /**
     * Asks for data that may come back either as a plain struct or as a streamed sequence of
     * records. Only the streamed form fills retIter.
     */
    static class RunDbxReadIterator implements Runnable {

        private IRemoteResource locRemRes;
        private IEventJournal locLog;
        private SCSCommandType locCmdType;
        private UdrStruct locParams = null;
        /**
         * The task never closes this iterator, so whoever reads retIter is left holding an open
         * stream.
         */
        UdrClosableIterator retIter = null;
        EStoreServerDsException retErr = null;
        BlockingProgressListener listener = null;
        
        public RunDbxReadIterator(IRemoteResource aRemRes, IEventJournal aLog, SCSCommandType aCmdType, UdrStruct aParams) {
            this.locRemRes = aRemRes;
            this.locLog = aLog;
            this.locCmdType = aCmdType;
            this.locParams = aParams;
        }
        
        @Override
        public void run() {
        try {
            TBasicUdrStruct request;

            request = TStoreChainCommWorker.createUdr(locCmdType);
            if (locParams == null) {
                locParams = new TBasicUdrStruct();
            }

            request.addStructValue("Params", locParams);

            if (listener!=null) {
                listener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 50);
            }

            // Unlike the struct tasks, this call returns a wrapper whose data type decides how the
            // reply is read.
            IReceiveData received = locRemRes.sendStructAndReceiveData(request);

            // A struct reply is treated as a status message only. If it reports success, retIter
            // and retErr both stay null and no 100 percent update is sent.
            if (received.getDataType() == IReceiveData.ReceiveDataType.UdrStruct) {
                if (!TStoreChainCommWorker.isResultOK(received.getReceiveDataAsStruct())) {
                    TStoreChainCommWorker.generateException(received.getReceiveDataAsStruct());
                }
            } else {
                // The iterator branch does not run isResultOK, because there is no status struct
                // to check.
                retIter = received.getReceiveDataAsIterator();
                if (listener!=null) {
                    listener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 100);
                }
            }
        } catch (EStoreServerConfigException e) {
            logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
            this.retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", e);
            return;
        } catch (EClientException e) {
            logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
            this.retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", e);
            return;
        } catch (InvalidObjectException e) {
            logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
            this.retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", e);
            return;
        } catch (EStoreServerDsException e) {
            this.retErr = e;
            return;
        } finally {
            if (listener!=null) {
                listener.release();
            }
        }
        
        }
        
    }
    
    /**
     * Reads the sale limit info for one customer. It connects, sends the request and keeps the
     * reply's Return struct in retInfo. The connection is closed in finally on every path.
     */
    static class RunReadCustomerSaleLimitInfo implements Runnable {

        private TStoreChainClientService locClient;
        private IEventJournal locLog;
        /**
         * Set by the caller before run. If it is never set, the empty string is sent as the
         * customer id.
         */
        String customerExternalId = "";
        UdrStruct retInfo = null;
        EStoreServerDsException retErr = null;
        BlockingProgressListener listener = null;
        
        public RunReadCustomerSaleLimitInfo(TStoreChainClientService aClient, IEventJournal aLog) {
            this.locClient = aClient;
            this.locLog = aLog;
        }
        
        @Override
        public void run() {
        try {
            // Connection comes first. Progress then goes to 40 after connecting and 70 after the
            // request is built, with 100 only on a good reply.
            locClient.connect();

            if (listener!=null) {
               listener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 40);
            }

            TBasicUdrStruct request = TStoreChainCommWorker.createUdr(SCSCommandType.readCustomerSaleLimitInfo);
            TBasicUdrStruct reqPar = new TBasicUdrStruct();

            reqPar.addStringValue("CustomerId", customerExternalId);
            request.addStructValue("Params", reqPar);

            if (listener!=null) {
               listener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 70);
            }

            IRemoteResource remRes = locClient.getResource();
            // A missing resource is turned into EClientException, so the catch below logs it and
            // wraps it into retErr like a transport failure.
            if (remRes == null){
               throw new EClientException("Brak połączenia z serwerem");
            }

            UdrStruct response = remRes.sendStructAndReceiveStruct(request);

            if (!TStoreChainCommWorker.isResultOK(response)) {
               TStoreChainCommWorker.generateException(response);
            } else {
               this.retInfo = response.getFieldStructValue("Return");
               if (listener!=null) {
                  listener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 100);
               }
            }        
        } catch (EStoreServerConfigException e) {
            logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
            this.retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", e);
            return;
        } catch (EClientException e) {
            logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
            this.retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", e);
            return;
        } catch (UdrException e) {
            logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
            this.retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", e);
            return;
        } catch (EStoreServerDsException e) {
            this.retErr = e;
            return;
        } finally {
            // Closing runs even when connect itself failed. It happens before the listener
            // release, so a woken waiter finds the connection already closed.
            locClient.closeConnection();
            if (listener!=null) {
                listener.release();
            }
        }
        
        }
        
    }
    
    /**
     * Reads stock for one product code, limited to one shop and, if requested, to non-zero
     * quantities. The reply's Return struct is wrapped in TStoreChainProductStockInfo.
     */
    static class RunReadProductStockInfo implements Runnable {

        private TStoreChainClientService locClient;
        private IEventJournal locLog;
        /**
         * These three request inputs are set by the caller between construction and run. Their
         * defaults of "", 0 and false are sent as they are if left unchanged.
         */
        String barcode = "";
        int shopNr = 0;
        boolean onlyNonZeroStock = false;
        IStoreChainProductStockInfo retInfo = null;
        EStoreServerDsException retErr = null;
        BlockingProgressListener listener = null;
        
        public RunReadProductStockInfo(TStoreChainClientService aClient, IEventJournal aLog) {
            this.locClient = aClient;
            this.locLog = aLog;
        }
        
        @Override
        public void run() {
        try {
            locClient.connect();

            if (listener!=null) {
               listener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 40);
            }

            TBasicUdrStruct request = TStoreChainCommWorker.createUdr(SCSCommandType.readProductStock);
            TBasicUdrStruct reqPar = new TBasicUdrStruct();

            // The barcode field is sent under the key ProductId.
            reqPar.addStringValue("ProductId", barcode);
            reqPar.addBooleanValue("OnlyNonZeroStock", onlyNonZeroStock);
            reqPar.addIntegerValue("ShopNr", shopNr);
            request.addStructValue("Params", reqPar);

            if (listener!=null) {
               listener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 70);
            }

            UdrStruct response = locClient.getResource().sendStructAndReceiveStruct(request);

            if (!TStoreChainCommWorker.isResultOK(response)) {
               TStoreChainCommWorker.generateException(response);
            } else {
               // The wrapper is built inside the try block, so it is created only after the result
               // check passes.
               this.retInfo = new TStoreChainProductStockInfo(response.getFieldStructValue("Return"));
               if (listener!=null) {
                  listener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 100);
               }
            }        
        } catch (EStoreServerConfigException e) {
            logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
            this.retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", e);
            return;
        } catch (EClientException e) {
            logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
            this.retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", e);
            return;
        } catch (UdrException e) {
            logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
            this.retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", e);
            return;
        } catch (EStoreServerDsException e) {
            this.retErr = e;
            return;
        } finally {
            // The connection is closed whether or not the call succeeded, and before the listener
            // is released.
            locClient.closeConnection();
            if (listener!=null) {
                listener.release();
            }
        }
        
        }
        
    }
    
    /**
     * Saves one document for a shop on the server and keeps the document number the server returns
     * in docNumber.
     */
    static class RunSendDoc implements Runnable {

    private int shopNumber;
    private UdrStruct doc;
    private IRemoteResource locRemRes;
    private IEventJournal locLog;
    EStoreServerDsException retErr = null;
    BlockingProgressListener listener = null;
    /**
     * Read by the caller after run. It is the empty string on any failure, and otherwise holds
     * whatever the reply's DocNumber field contains.
     */
    String docNumber;
 
    RunSendDoc(int shopNumber, UdrStruct doc, IRemoteResource aRemRes, IEventJournal aLog) {
        this.shopNumber = shopNumber;
        this.doc = doc;
        this.locLog = aLog;
        this.locRemRes = aRemRes;
    }
 
    @Override
    public void run() {
    try {

        // Reset before anything can fail, so a task run again never reports an earlier call's
        // number.
        docNumber = "";
        TBasicUdrStruct request = TStoreChainCommWorker.createUdr(SCSCommandType.saveDocument);
        TBasicUdrStruct reqPar = new TBasicUdrStruct();
        reqPar.addIntegerValue("ShopNumber", this.shopNumber);
        // The document struct is nested as Doc inside Params, next to the shop number.
        reqPar.addStructValue("Doc", this.doc);
        request.addStructValue("Params", reqPar);
        
        if (listener!=null) {
            listener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 50);
        }

        UdrStruct response = locRemRes.sendStructAndReceiveStruct(request);

        if (!TStoreChainCommWorker.isResultOK(response)) {
            TStoreChainCommWorker.generateException(response);
        } else {
            docNumber = response.getFieldStringValue("DocNumber");
            if (listener!=null) {
                listener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 100);
            }
        }
    } catch (EStoreServerConfigException e) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
        this.retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", e);
        return;
    } catch (EClientException e) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
        this.retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", e);
        return;
    } catch (EStoreServerDsException e) {
        this.retErr = e;
        return;
    } catch (UdrException e) {
        this.retErr = new EStoreServerDsException(e.getMessage() , e.getLocalizedMessage(), e);
        return;
    } finally {
        if (listener!=null) {
            listener.release();
        }
    }
    
    }
 
    }
    
    /**
     * Tells the server that a document of type docType was saved for a shop, stamped with
     * lastUpdate. The only result is retErr, which stays null on success.
     */
    static class RunNotifyRecivedDoc implements Runnable {

    private int shopNumber;
    private String docType;
    private IDateTime lastUpdate;
    private IRemoteResource locRemRes;
    private IEventJournal locLog;
    String barcode = "";
    boolean onlyNonZeroStock = false;
    UdrStruct retMW = null;
    EStoreServerDsException retErr = null;
    BlockingProgressListener listener = null;
 
    /**
     * lastUpdate must not be null, because run reads its time without checking.
     */
    RunNotifyRecivedDoc(int shopNumber, String docType, IDateTime lastUpdate, IRemoteResource aRemRes, IEventJournal aLog) {
        this.shopNumber = shopNumber;
        this.docType = docType;
        this.lastUpdate = lastUpdate;
        this.locLog = aLog;
        this.locRemRes = aRemRes;
    }
 
    @Override
    public void run() {
    try {
        TBasicUdrStruct request = TStoreChainCommWorker.createUdr(SCSCommandType.notifySavedDocument);
        TBasicUdrStruct reqPar = new TBasicUdrStruct();
        reqPar.addIntegerValue("ShopNumber", this.shopNumber);
        // The document type is sent under the key DocId.
        reqPar.addStringValue("DocId", this.docType);
        // The date value is taken from lastUpdate.getTime(), so the server receives the time form
        // that IDateTime exposes.
        reqPar.addDateValue("LastUpdate", this.lastUpdate.getTime());
        request.addStructValue("Params", reqPar);
        
        if (listener!=null) {
            listener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 50);
        }

        UdrStruct response = locRemRes.sendStructAndReceiveStruct(request);

        // Success carries no payload, so the good-reply branch only reports 100 percent.
        if (!TStoreChainCommWorker.isResultOK(response)) {
            TStoreChainCommWorker.generateException(response);
        } else {
            if (listener!=null) {
                listener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 100);
            }
        }
    } catch (EStoreServerConfigException e) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
        this.retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", e);
        return;
    } catch (EClientException e) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
        this.retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", e);
        return;
    } catch (EStoreServerDsException e) {
        this.retErr = e;
        return;
    } finally {
        if (listener!=null) {
            listener.release();
        }
    }
    
    }
 
    }
    
    /**
     * Reads a per-shop struct with the readMW command and keeps the reply's Return struct in
     * retMW.
     */
    static class RunReadMW implements Runnable {

    private int shopNumber;
    private IRemoteResource locRemRes;
    private IEventJournal locLog;
    String barcode = "";
    boolean onlyNonZeroStock = false;
    UdrStruct retMW = null;
    EStoreServerDsException retErr = null;
    BlockingProgressListener listener = null;
 
    RunReadMW(int shopNumber, IRemoteResource aRemRes, IEventJournal aLog) {
       this.locRemRes = aRemRes;
       this.shopNumber = shopNumber;
       this.locLog = aLog;
    }
 
    @Override
    public void run() {
    try {
 
        TBasicUdrStruct request = TStoreChainCommWorker.createUdr(SCSCommandType.readMW);
        TBasicUdrStruct reqPar = new TBasicUdrStruct();
        // The shop number is the only parameter this command sends.
        reqPar.addIntegerValue("ShopNumber", this.shopNumber);
        request.addStructValue("Params", reqPar);
        
        if (listener!=null) {
            listener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 50);
        }

        UdrStruct response = locRemRes.sendStructAndReceiveStruct(request);

        if (!TStoreChainCommWorker.isResultOK(response)) {
            TStoreChainCommWorker.generateException(response);
        } else {
            // Set only after isResultOK passes, so a non-null retMW always comes from a successful
            // reply.
            this.retMW = response.getFieldStructValue("Return");
            if (listener!=null) {
                listener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 100);
            }
        }
    } catch (EStoreServerConfigException e) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
        this.retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", e);
        return;
    } catch (EClientException e) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
        this.retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", e);
        return;
    } catch (EStoreServerDsException e) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
        this.retErr = e;
        return;
    } catch (UdrException e) {
        logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
        this.retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", e);
        return;
    } finally {
        if (listener!=null) {
            listener.release();
        }
    }
    
    }
 
    }
    
}
