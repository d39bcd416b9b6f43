/*
 * Client-side service that turns each store-chain operation into one request to the remote server
 * and hands back the reply as a UDR struct, a closable UDR iterator or a single value read from
 * the reply. Nearly every method follows one path: log the call, require a non-null remoteRes and
 * a true getConnectionStatus(), build a request struct, wrap it with a command type in a
 * TStoreChainClientLib runner (RunDbxReadIterator, RunDbxReadStruct or
 * RunDbxSendAndReceiveStruct), call run(), rethrow the runner's retErr and return its result
 * field. When the connection check fails, or a reader finishes with neither error nor result, the
 * method logs at SEVERE and throws EStoreServerDsException with the localized no-connection
 * message. The few methods that take a BlockingProgressListener can run their runner on a daemon
 * thread while the caller blocks on the listener. The only state kept here is the lot-control
 * flag, set from the reply to dbxStartSessionAsPrinter and read by isRemoteLotControl.
 */
package pl.com.galnolix.retail.storechainclient;

import java.util.logging.Level;

import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72dataexchange.AirportDataEnum;
import pl.com.galnolix.pcm72dataexchange.IDePosPcm72Object;
import pl.com.galnolix.pcm72dataexchange.TDePosPcm72ObjectFactory;
import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.progress.EBlockingOperationAborted;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.remoteresources.client.TBaseClientService;
import pl.com.galnolix.retail.storechainworker.EStoreServerDsException;
import pl.com.galnolix.retail.storechainworker.TStoreChainCommWorker;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.retail.storechainclient.TStoreChainClientLib.RunDbxReadIterator;
import pl.com.galnolix.retail.storechainclient.TStoreChainClientLib.RunDbxReadStruct;
import pl.com.galnolix.retail.storechainclient.TStoreChainClientLib.RunDbxSendAndReceiveStruct;
import pl.com.galnolix.retail.storechainworker.TStoreChainCommWorker.SCSCommandType;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.pos72db.TDbLibDocument.DocType;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import java.util.ArrayList;
import pl.com.galnolix.pcm72db.Pcm72Konfig;
import pl.com.galnolix.retail.storechainworker.TStoreChainStatusWorker;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Package-private, so instances are built only from this package. remoteRes, locLog and
 * getConnectionStatus() are not declared here and come from TBaseClientService; every remote call
 * below tests remoteRes and the connection status before building its runner, and treats a null
 * locLog as "do not log".
 */
class TStoreChainClientService extends TBaseClientService implements IStoreChainClientService {


    /**
     * False from construction until dbxStartSessionAsPrinter gets a reply that carries
     * IsLotControlSupported; from then on it holds that reply's value. A later session reply
     * without the field, or one whose field cannot be read, leaves the previous value in place.
     */
    private boolean locIsRemoteLotControl = false;

    /**
     * Sends no request; it reports the flag cached by the last dbxStartSessionAsPrinter call.
     * Called before any session has started, or after a server that never reported the field, it
     * returns false.
     */
    @Override
    public boolean isRemoteLotControl() {
        return locIsRemoteLotControl;
    }

    /**
     * Reads stock information for one barcode in shop aShopNr, optionally only for non-zero stock.
     * Unlike most methods here it does not test remoteRes or the connection itself: it hands this
     * service to RunReadProductStockInfo, which fills retErr or retInfo. With a listener the
     * lookup runs on a daemon thread while the caller waits in block(); without one it runs inline
     * on the calling thread.
     */
    @Override
    public IStoreChainProductStockInfo readProductStockInfo(int aShopNr, String aBarcode,
                                                            boolean aOnlyNonZeroStock,
                                                            BlockingProgressListener aListener)
            throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[readProductStockInfo] code: " + aBarcode);
        }
        // The runner's public fields are both its input and its output. All inputs are assigned
        // before the thread is started, and Thread.start() guarantees the new thread sees those
        // writes.
        TStoreChainClientLib.RunReadProductStockInfo run = new TStoreChainClientLib.RunReadProductStockInfo(this, locLog);
        run.barcode = aBarcode;
        run.onlyNonZeroStock = aOnlyNonZeroStock;
        run.shopNr = aShopNr;
        run.listener = aListener;
        if (aListener != null) {
            // The listener is moved to 10 percent before the work begins, so the first progress
            // value it reports is set by this method rather than by the runner.
            aListener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 10);
            Thread thread = new Thread(run, "ReadProductStockInfo");
            // A daemon thread does not keep the JVM alive, so a lookup stuck on the network cannot
            // hold up application exit.
            thread.setDaemon(true);
            thread.start();
            try {
                // The calling thread waits here. If block() throws EBlockingOperationAborted, the
                // abort is logged and rethrown as EStoreServerDsException with the
                // aborted-operation message; the background thread is not interrupted and may
                // still finish and fill the runner's fields later.
                aListener.block();
            } catch (EBlockingOperationAborted ex) {
                if (locLog != null) {
                    locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, operacja przerwana");
                }
                throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_operacja_przerwana")); //NOI18N
            }
        } else {
            // Without a listener there is nothing to block on, so run() is called directly and the
            // method returns only after the whole lookup is done.
            run.run();
        }
        // The order of checks matters: an error recorded by the runner always wins over a result,
        // and only when both retErr and retInfo are null does control fall through to the
        // no-connection exception.
        if (run.retErr != null) {
            throw run.retErr;
        }
        if (run.retInfo != null) {
            return run.retInfo;
        }
        // Reached when the runner finished with neither an error nor a result; the caller sees the
        // same message as for a failed connection check, so the two cases cannot be told apart
        // from the exception text.
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //NOI18N
    }

    /**
     * Reads the sale-limit information of one customer, identified by its external id, and returns
     * the runner's retInfo struct. It follows readProductStockInfo exactly: no connection test of
     * its own, this service passed to the runner, and a daemon thread plus block() only when a
     * listener is given.
     */
    @Override
    public UdrStruct readCustomerLimitInfo(String aCustomerExternalId,
                                                                    BlockingProgressListener aListener)
            throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[readCustomerSaleLimitInfo] code: " + aCustomerExternalId);
        }
        // customerExternalId and listener are the runner's only inputs; the id is passed on
        // unchanged.
        TStoreChainClientLib.RunReadCustomerSaleLimitInfo run = new TStoreChainClientLib.RunReadCustomerSaleLimitInfo(this, locLog);
        run.customerExternalId = aCustomerExternalId;
        run.listener = aListener;
        if (aListener != null) {
            aListener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 10);
            // The thread name shows up in thread dumps and is the only thing that distinguishes
            // this worker from the other lookups.
            Thread thread = new Thread(run, "ReadCustomerLimitInfo");
            thread.setDaemon(true);
            thread.start();
            try {
                // An abort while waiting becomes EStoreServerDsException; as above, the worker
                // keeps running and its late result is discarded because nothing reads the runner
                // afterwards.
                aListener.block();
            } catch (EBlockingOperationAborted ex) {
                if (locLog != null) {
                    locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, operacja przerwana");
                }
                throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_operacja_przerwana")); //NOI18N
            }
        } else {
            run.run();
        }
        // retErr is checked before retInfo, so a runner that recorded both an error and a partial
        // result still makes this method throw.
        if (run.retErr != null) {
            throw run.retErr;
        }
        if (run.retInfo != null) {
            return run.retInfo;
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //NOI18N
    }

    /**
     * First constructor: passes addresses, log, database type, timeout, request flag, application
     * version, station id and the config-cache flag straight to TBaseClientService. Nothing else
     * is initialized here; the lot-control flag keeps its default of false.
     */
    TStoreChainClientService(ISrvAdress[] aSrvAdress, IEventJournal aLog, String aDBType,
                             int aTimeOut, boolean aTorRequest, IAppVersion aAppVersion,
                             String aStationId, boolean aUseSrvConfigCache) {
        super(aSrvAdress, aLog, aDBType, aTimeOut, aTorRequest, aAppVersion, aStationId, aUseSrvConfigCache);
    }

    /**
     * Second constructor for the key-file based setup: private key file and password, server
     * public key file, database name, timeout, version, request compression and an API URL all go
     * unchanged to the base class.
     */
    TStoreChainClientService(ISrvAdress[] aSrvAdress, IEventJournal aLog, String aDBType,
                             String aPrivKeyFile, String aPrivKeyPass,
                             String aServerPubKeyFile, String aDBName,
                             int aTimeOut, IAppVersion aAppVersion, boolean aCompressRequest, String aAPIUrl) {
        super(aSrvAdress, aLog, aDBType, aPrivKeyFile, aPrivKeyPass, aServerPubKeyFile, aDBName, aTimeOut, aAppVersion, aCompressRequest, aAPIUrl);
    }

    /**
     * Reads one message wrapper identified by type and number. Unlike readProductStockInfo it
     * tests remoteRes and the connection first and gives the runner remoteRes directly. A runner
     * that ends with neither error nor retMW makes this method return null instead of throwing.
     */
    @Override
    public UdrStruct ediReadMW(BlockingProgressListener aListener,
                                           int aMessageWrapperType, int aMessageWrapperNumber)
            throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[readMW]");
        }
        // Both conditions are needed: remoteRes may be null when the base class never set it up,
        // and getConnectionStatus() is only asked once remoteRes exists because && short-circuits.
        if (remoteRes != null && getConnectionStatus()) {
            TStoreChainClientLib.RunReadMW run = new TStoreChainClientLib.RunReadMW
                    (aMessageWrapperType, aMessageWrapperNumber, remoteRes, locLog);
            run.listener = aListener;
            // Threaded path is the same as in readProductStockInfo: progress set to 10 percent,
            // daemon thread started, caller blocked on the listener until it releases or aborts.
            if (aListener != null) {
                aListener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 10);
                Thread thread = new Thread(run, "ReadMW");
                thread.setDaemon(true);
                thread.start();
                try {
                    aListener.block();
                } catch (EBlockingOperationAborted ex) {
                    if (locLog != null) {
                        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, operacja przerwana");
                    }
                    throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_operacja_przerwana")); //NOI18N
                }
            } else {
                run.run();
            }
            // After an error check, both following statements return retMW, so a null result
            // leaves the method here as a null return and never reaches the no-connection
            // exception below.
            if (run.retErr != null) {
                throw run.retErr;
            }
            if (run.retMW != null) {
                return run.retMW;
            }
            return run.retMW;
        }
        // Reached only when remoteRes is null or getConnectionStatus() returned false; the run
        // itself never leads here in this method.
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //NOI18N
    }

    /**
     * Tells the server that document aDocumentId from the given message wrapper has been received,
     * passing aLastUpdate along. Connection test, optional daemon thread and error handling match
     * ediReadMW, and the reply struct in retMW is returned as is, null included.
     */
    @Override
    public UdrStruct ediNotifyReceivedDocument(BlockingProgressListener aListener,
                                                                    int aMessageWrapperType, int aMessageWrapperNumber, String aDocumentId,
                                                                    IDateTime aLastUpdate)
            throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[notifyReceivedDocument]");
        }
        // The runner gets all request values through its constructor, so only the listener is
        // assigned as a field afterwards.
        if (remoteRes != null && getConnectionStatus()) {
            TStoreChainClientLib.RunNotifyRecivedDoc run = new TStoreChainClientLib.RunNotifyRecivedDoc
                    (aMessageWrapperType, aMessageWrapperNumber, aDocumentId, aLastUpdate,
                            remoteRes, locLog);
            run.listener = aListener;
            // With a listener, the caller is released by the listener and not by joining the
            // thread, so the runner must signal the listener when it finishes for block() to
            // return.
            if (aListener != null) {
                aListener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 10);
                Thread thread = new Thread(run, "NotifyReceivedDocument");
                thread.setDaemon(true);
                thread.start();
                try {
                    aListener.block();
                } catch (EBlockingOperationAborted ex) {
                    if (locLog != null) {
                        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, operacja przerwana");
                    }
                    throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_operacja_przerwana")); //NOI18N
                }
            } else {
                run.run();
            }
            // Any error recorded by the runner is rethrown unchanged, keeping the server-side
            // message for the caller.
            if (run.retErr != null) {
                throw run.retErr;
            }
            if (run.retMW != null) {
                return run.retMW;
            }
            return run.retMW;
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //NOI18N
    }

    /**
     * Sends one document under message wrapper type aMWType and returns the document number the
     * runner stores in docNumber. A run that sets neither docNumber nor retErr returns null rather
     * than throwing, so callers must check for a missing number themselves.
     */
    @Override
    public String ediWriteDocument(UdrStruct aDocument, int aMWType,
                                                        BlockingProgressListener aListener)
            throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[writeDocument]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            // The document struct is passed by reference to the runner; when the runner works on a
            // background thread the caller should not change aDocument until this method returns.
            TStoreChainClientLib.RunSendDoc run = new TStoreChainClientLib.RunSendDoc
                    (aMWType, aDocument, remoteRes, locLog);
            run.listener = aListener;
            if (aListener != null) {
                aListener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 10);
                Thread thread = new Thread(run, "NotifyReceivedDocument");
                thread.setDaemon(true);
                thread.start();
                try {
                    aListener.block();
                } catch (EBlockingOperationAborted ex) {
                    if (locLog != null) {
                        locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, operacja przerwana");
                    }
                    throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_operacja_przerwana")); //NOI18N
                }
            } else {
                run.run();
            }
            // retErr is checked before docNumber, so a partial number is never returned alongside
            // a failure.
            if (run.retErr != null) {
                throw run.retErr;
            }
            if (run.docNumber != null) {
                return run.docNumber;
            }
            return run.docNumber;
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //NOI18N
    }

    /**
     * Round-trips one data-exchange object: it is serialized with asUdr(), sent with the
     * dataExchangeObject command, and the reply struct is rebuilt into a POS-side object by
     * TDePosPcm72ObjectFactory. Always synchronous; aObject is dereferenced only after the
     * connection check passes.
     */
    @Override
    public IDePosPcm72Object dbxProcessDataExchangeObject(IDePosPcm72Object aObject)
            throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxProcessDataExchangeObject]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            TStoreChainClientLib.RunDbxSendAndReceiveStruct run = new TStoreChainClientLib.RunDbxSendAndReceiveStruct
                    (remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.dataExchangeObject, aObject.asUdr());
            // Setting listener to null selects the plain path inside the runner; together with
            // calling run() directly, the whole round trip happens on the caller's thread.
            run.listener = null;
            run.run();
            if (run.retErr != null) {
                throw run.retErr;
            }
            try {
                // The received struct goes to the factory without a null check; a UdrException
                // from the factory is logged and wrapped with a fixed message and the original
                // cause.
                return TDePosPcm72ObjectFactory.createObjectForPos(run.received);
            } catch (UdrException ex) {
                if (locLog != null) {
                    locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera.");
                }
                throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", ex); //NOI18N
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //NOI18N
    }

    /**
     * Reads airport data of one type changed since aLastUpdate, as a closable iterator the caller
     * owns and has to close. aLastUpdate must be non-null because getTime() is called on it once
     * the connection check passes.
     */
    @Override
    public UdrClosableIterator dbxReadAirportDataByTime(AirportDataEnum aAirportDataType,
                                                                    IDateTime aLastUpdate, boolean aOnlyActive)
            throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadAirportDataByTime]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            // Request fields: AirportDataType from the enum's intValue(), dt from the last-update
            // time and OnlyActive from the flag.
            TBasicUdrStruct param = new TBasicUdrStruct();
            param.addIntegerValue("AirportDataType", aAirportDataType.intValue());
            param.addDateValue("dt", aLastUpdate.getTime());
            param.addBooleanValue("OnlyActive", aOnlyActive);
            TStoreChainClientLib.RunDbxReadIterator run = new TStoreChainClientLib.RunDbxReadIterator
                    (remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readAirportData, param);
            run.listener = null;
            run.run();
            if (run.retErr != null) {
                throw run.retErr;
            }
            // An iterator is returned only when the runner produced one; a run that leaves both
            // retErr and retIter null is reported with the no-connection message below.
            if (run.retIter != null) {
                return run.retIter;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //NOI18N
    }

    /**
     * Reads every barcode format as an iterator. The command needs no arguments, so the runner is
     * given null instead of a request struct.
     */
    @Override
    public UdrClosableIterator dbxReadBarcodeFormats()
            throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadBarcodeFormats]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            TStoreChainClientLib.RunDbxReadIterator run = new TStoreChainClientLib.RunDbxReadIterator
                    (remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readBarcodeFormats, null);
            run.listener = null;
            // run() is called on this thread; the iterator it leaves in retIter is handed to the
            // caller open.
            run.run();
            if (run.retErr != null) {
                throw run.retErr;
            }
            if (run.retIter != null) {
                return run.retIter;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //NOI18N
    }

    /**
     * Reads categories changed since aLastUpdate. The time goes out under the key lastupdate, all
     * lower case, which differs from the StartTime key used by several other readers in this
     * class.
     */
    @Override
    public UdrClosableIterator dbxReadCategories(IDateTime aLastUpdate)
            throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadCategories]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct param = new TBasicUdrStruct();
            param.addDateValue("lastupdate", aLastUpdate.getTime());
            TStoreChainClientLib.RunDbxReadIterator run = new TStoreChainClientLib.RunDbxReadIterator
                    (remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readCategories, param);
            run.listener = null;
            run.run();
            if (run.retErr != null) {
                throw run.retErr;
            }
            // A null retIter with no error ends in the no-connection exception, the same as a
            // failed connection check.
            if (run.retIter != null) {
                return run.retIter;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //NOI18N
    }

    /**
     * Sends the same lastupdate request as dbxReadCategories but through RunDbxReadStruct, so the
     * category groups come back as one struct, taken from retStruct, instead of an iterator.
     */
    @Override
    public UdrStruct dbxReadCategoryGroups(IDateTime aLastUpdate)
            throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadCategoryGroups]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct param = new TBasicUdrStruct();
            param.addDateValue("lastupdate", aLastUpdate.getTime());
            TStoreChainClientLib.RunDbxReadStruct run = new TStoreChainClientLib.RunDbxReadStruct
                    (remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readCategoryGroups, param);
            run.listener = null;
            run.run();
            if (run.retErr != null) {
                throw run.retErr;
            }
            if (run.retStruct != null) {
                return run.retStruct;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //NOI18N
    }

    /**
     * Asks the server a single yes/no question and returns the IsAllDocsOneCommentList field of
     * its reply. The command is passed through getCommandName(...), so this call uses the
     * RunDbxReadStruct constructor that takes a command name rather than the enum constant.
     */
    @Override
    public boolean dbxIsAllDocsOneCommentList()
            throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxIsAllDocsOneCommentList]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            TStoreChainClientLib.RunDbxReadStruct run = new TStoreChainClientLib.RunDbxReadStruct
                    (remoteRes, locLog, TStoreChainCommWorker.getCommandName(TStoreChainCommWorker.SCSCommandType.isAllDocsOneCommentList), null);
            run.listener = null;
            run.run();
            if (run.retErr != null) {
                throw run.retErr;
            }
            if (run.retStruct != null) {
                try {
                    // If reading the boolean field fails, the UdrException is wrapped with a fixed
                    // message and kept as the cause; it is not logged first, unlike the
                    // no-connection path.
                    return run.retStruct.getFieldBooleanValue("IsAllDocsOneCommentList");
                } catch (UdrException ex) {
                    throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", ex); //NOI18N
                }
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //NOI18N
    }

    /**
     * Reads the comments configured for one document, identified by a POS document code and a PCM
     * document code; the third argument goes out as allDocsOneCommentList and the reply comes back
     * as one struct.
     */
    @Override
    public UdrStruct dbxReadCommentForDoc(int aPosDocCode,
                                                               int aPcmDocCode, boolean aAllDocsOneCommentList)
            throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadCommentForDoc]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct param = new TBasicUdrStruct();
            // The primitives are boxed with the wrapper constructors; autoboxing would place the
            // same values in the request.
            param.addIntegerValue("posDocCode", new Integer(aPosDocCode));
            param.addIntegerValue("pcmDocCode", new Integer(aPcmDocCode));
            param.addBooleanValue("allDocsOneCommentList", new Boolean(aAllDocsOneCommentList));
            TStoreChainClientLib.RunDbxReadStruct run = new TStoreChainClientLib.RunDbxReadStruct
                    (remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readCommentForDoc, param);
            run.listener = null;
            run.run();
            if (run.retErr != null) {
                throw run.retErr;
            }
            if (run.retStruct != null) {
                return run.retStruct;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //NOI18N
    }

    /**
     * Reads the data of one gastro set, sending its id under gastroSetId and returning the reply
     * struct.
     */
    @Override
    public UdrStruct dbxReadDataForGastroSet(int aGastroSetId)
            throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadDataForGastroSet]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct param = new TBasicUdrStruct();
            param.addIntegerValue("gastroSetId", new Integer(aGastroSetId));
            TStoreChainClientLib.RunDbxReadStruct run = new TStoreChainClientLib.RunDbxReadStruct
                    (remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readDataForGastroSet, param);
            run.listener = null;
            run.run();
            // Server-side errors surface through retErr and are rethrown before the result is
            // looked at.
            if (run.retErr != null) {
                throw run.retErr;
            }
            if (run.retStruct != null) {
                return run.retStruct;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //NOI18N
    }

    /**
     * Reads the comments used for pay-in documents. No arguments are needed, so null replaces the
     * request struct; the reply comes back as a single struct.
     */
    @Override
    public UdrStruct dbxReadCommentsForPayIn()
            throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadCommentsForPayIn]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            TStoreChainClientLib.RunDbxReadStruct run = new TStoreChainClientLib.RunDbxReadStruct
                    (remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readCommentsForPayIn, null);
            run.listener = null;
            run.run();
            if (run.retErr != null) {
                throw run.retErr;
            }
            if (run.retStruct != null) {
                return run.retStruct;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //NOI18N
    }


    /**
     * Reads the comments used for pay-out documents; same parameterless struct read as
     * dbxReadCommentsForPayIn, with the readCommentsForPayOut command.
     */
    @Override
    public UdrStruct dbxReadCommentsForPayOut() throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadCommentsForPayOut]");
        }

        if (remoteRes != null && getConnectionStatus()) {
            TStoreChainClientLib.RunDbxReadStruct rdbxrs = new TStoreChainClientLib.RunDbxReadStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readCommentsForPayOut, null);
            rdbxrs.listener = null;
            rdbxrs.run();
            if (rdbxrs.retErr != null) {
                throw rdbxrs.retErr;
            }
            // Only a non-null reply is returned; otherwise control reaches the no-connection
            // exception even though the connection check passed.
            if (rdbxrs.retStruct != null) {
                return rdbxrs.retStruct;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //NO18N
    }

    /**
     * Reads the comments for an invoice issued for a receipt; parameterless, returned as one
     * struct from retStruct.
     */
    @Override
    public UdrStruct dbxReadCommentsForInvoiceForReceipt() throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadCommentsForInvoiceForReceipt]");
        }

        if (remoteRes != null && getConnectionStatus()) {
            TStoreChainClientLib.RunDbxReadStruct rdbxrs = new TStoreChainClientLib.RunDbxReadStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readCommentsForInvoiceForReceipt, null);
            rdbxrs.listener = null;
            rdbxrs.run();
            if (rdbxrs.retErr != null) {
                throw rdbxrs.retErr;
            }
            if (rdbxrs.retStruct != null) {
                return rdbxrs.retStruct;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //NO18N
    }

    /**
     * Reads the comments for receipt refunds with the readCommentsForReceiptRefund command; no
     * request data, struct reply.
     */
    @Override
    public UdrStruct dbxReadCommentsForReceiptRefund() throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadCommentsForReceiptRefund]");
        }

        if (remoteRes != null && getConnectionStatus()) {
            TStoreChainClientLib.RunDbxReadStruct rdbxrs = new TStoreChainClientLib.RunDbxReadStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readCommentsForReceiptRefund, null);
            rdbxrs.listener = null;
            rdbxrs.run();
            if (rdbxrs.retErr != null) {
                throw rdbxrs.retErr;
            }
            if (rdbxrs.retStruct != null) {
                return rdbxrs.retStruct;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //NO18N
    }

    /**
     * Reads the comments for internal delivery corrections; identical flow to the other comment
     * readers, with its own command constant.
     */
    @Override
    public UdrStruct dbxReadCommentsForInternalDeliveryCorrection() throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadCommentsForInternalDeliveryCorrection]");
        }

        if (remoteRes != null && getConnectionStatus()) {
            TStoreChainClientLib.RunDbxReadStruct rdbxrs = new TStoreChainClientLib.RunDbxReadStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readCommentsForInternalDeliveryCorrection, null);
            rdbxrs.listener = null;
            rdbxrs.run();
            if (rdbxrs.retErr != null) {
                throw rdbxrs.retErr;
            }
            if (rdbxrs.retStruct != null) {
                return rdbxrs.retStruct;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //NO18N
    }

    /**
     * Reads the comments for domestic release documents; no request data, reply returned as one
     * struct or, when missing, the no-connection exception.
     */
    @Override
    public UdrStruct dbxReadCommentsForDomesticRelease() throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadCommentsForDomesticRelease]");
        }

        if (remoteRes != null && getConnectionStatus()) {
            TStoreChainClientLib.RunDbxReadStruct rdbxrs = new TStoreChainClientLib.RunDbxReadStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readCommentsForDomesticRelease, null);
            rdbxrs.listener = null;
            rdbxrs.run();
            if (rdbxrs.retErr != null) {
                throw rdbxrs.retErr;
            }
            if (rdbxrs.retStruct != null) {
                return rdbxrs.retStruct;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //NO18N
    }

    /**
     * Reads all currencies as a closable iterator; the command takes no arguments.
     */
    @Override
    public UdrClosableIterator dbxReadCurrencies() throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadCurrencies]");
        }

        if (remoteRes != null && getConnectionStatus()) {
            TStoreChainClientLib.RunDbxReadIterator rdbxri = new TStoreChainClientLib.RunDbxReadIterator(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readCurrencies, null);
            rdbxri.listener = null;
            rdbxri.run();
            if (rdbxri.retErr != null) {
                throw rdbxri.retErr;
            }
            if (rdbxri.retIter != null) {
                return rdbxri.retIter;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //NO18N
    }

    /**
     * Reads currency rates changed since lastDate. A null lastDate is allowed: it is sent as a
     * null lastDate value instead of failing on getTime().
     */
    @Override
    public UdrClosableIterator dbxReadCurrencyRates(IDateTime lastDate) throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadCurrencyRates]");
        }

        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct args = new TBasicUdrStruct();
            args.addDateValue("lastDate", lastDate == null ? null : lastDate.getTime());
            TStoreChainClientLib.RunDbxReadIterator rdbxri = new TStoreChainClientLib.RunDbxReadIterator(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readCurrencyRates, args);
            rdbxri.listener = null;
            rdbxri.run();
            if (rdbxri.retErr != null) {
                throw rdbxri.retErr;
            }
            // The rates come back as a closable iterator that the caller must close after reading.
            if (rdbxri.retIter != null) {
                return rdbxri.retIter;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //NO18N
    }

    /**
     * Reads customer card formats as one struct, unlike the barcode formats, which come back as an
     * iterator.
     */
    @Override
    public UdrStruct dbxReadCustomerCardFormats() throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadCustomerCardFormats]");
        }

        if (remoteRes != null && getConnectionStatus()) {
            TStoreChainClientLib.RunDbxReadStruct rdbxrs = new TStoreChainClientLib.RunDbxReadStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readCustomerCardFormats, null);
            rdbxrs.listener = null;
            rdbxrs.run();
            if (rdbxrs.retErr != null) {
                throw rdbxrs.retErr;
            }
            if (rdbxrs.retStruct != null) {
                return rdbxrs.retStruct;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //NO18N
    }

    /**
     * Reads customers changed since startTime as an iterator. startTime must be non-null;
     * readAllCustomerType goes out as a boxed Boolean under readAllCustomerType.
     */
    @Override
    public UdrClosableIterator dbxReadCustomersByTime(IDateTime startTime, boolean readAllCustomerType) throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadCustomersByTime]");
        }

        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct args = new TBasicUdrStruct();
            args.addDateValue("StartTime", startTime.getTime()); //NO18N
            args.addBooleanValue("readAllCustomerType", new Boolean(readAllCustomerType));
            TStoreChainClientLib.RunDbxReadIterator rdbxwi
                    = new TStoreChainClientLib.RunDbxReadIterator(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readCustomersByTime, args);
            rdbxwi.listener = null;
            rdbxwi.run();
            if (rdbxwi.retErr != null) {
                throw rdbxwi.retErr;
            }
            if (rdbxwi.retIter != null) {
                return rdbxwi.retIter;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //NO18N
    }

    /**
     * Batch form of dbxReadCustomersByTime: it adds an integer under LastKontrId and returns one
     * struct per call through RunDbxReadStruct instead of an open iterator.
     */
    @Override
    public UdrStruct dbxReadCustomersByTimePaczka(IDateTime startTime, int lastKontrId, boolean readAllCustomerType) throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadCustomersByTimePaczka]");
        }

        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct args = new TBasicUdrStruct();
            args.addDateValue("StartTime", startTime.getTime()); //NO18N
            args.addIntegerValue("LastKontrId", lastKontrId); //NO18N
            args.addBooleanValue("readAllCustomerType", new Boolean(readAllCustomerType));
            TStoreChainClientLib.RunDbxReadStruct rdbxr
                    = new TStoreChainClientLib.RunDbxReadStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readCustomersByTimePaczka, args);
            rdbxr.listener = null;
            rdbxr.run();
            if (rdbxr.retErr != null) {
                throw rdbxr.retErr;
            }
            // A struct is returned only if the server sent one; an empty run is reported with the
            // no-connection message.
            if (rdbxr.retStruct != null) {
                return rdbxr.retStruct;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //NO18N
    }

    /**
     * Reads the discount levels as a closable iterator with no request data.
     */
    @Override
    public UdrClosableIterator dbxReadDiscountLevel() throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadDiscountLevel]");
        }

        if (remoteRes != null && getConnectionStatus()) {
            TStoreChainClientLib.RunDbxReadIterator rdbxwi = new TStoreChainClientLib.RunDbxReadIterator(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readDiscountLevel, null);
            rdbxwi.listener = null;
            rdbxwi.run();
            if (rdbxwi.retErr != null) {
                throw rdbxwi.retErr;
            }
            if (rdbxwi.retIter != null) {
                return rdbxwi.retIter;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //NO18N
    }

    /**
     * Reads document number formats as an iterator; the request struct is null.
     */
    @Override
    public UdrClosableIterator dbxReadDocNumberFormats() throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadDocNumberFormats]");
        }

        if (remoteRes != null && getConnectionStatus()) {
            TStoreChainClientLib.RunDbxReadIterator rdbxwi = new TStoreChainClientLib.RunDbxReadIterator(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readDocNumberFormats, null);
            rdbxwi.listener = null;
            rdbxwi.run();
            if (rdbxwi.retErr != null) {
                throw rdbxwi.retErr;
            }
            if (rdbxwi.retIter != null) {
                return rdbxwi.retIter;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //NO18N
    }

    /**
     * Reads formula patterns; the flow is identical to dbxReadDocNumberFormats apart from the
     * command.
     */
    @Override
    public UdrClosableIterator dbxReadFormulaPatterns() throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadFormulaPatterns]");
        }

        if (remoteRes != null && getConnectionStatus()) {
            TStoreChainClientLib.RunDbxReadIterator rdbxwi = new TStoreChainClientLib.RunDbxReadIterator(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readFormulaPatterns, null);
            rdbxwi.listener = null;
            rdbxwi.run();
            if (rdbxwi.retErr != null) {
                throw rdbxwi.retErr;
            }
            if (rdbxwi.retIter != null) {
                return rdbxwi.retIter;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //NO18N
    }

    /**
     * Reads product shift patterns as a closable iterator with no request data.
     */
    @Override
    public UdrClosableIterator dbxReadProductShiftPatterns() throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadProductShiftPatterns]");
        }

        if (remoteRes != null && getConnectionStatus()) {
            TStoreChainClientLib.RunDbxReadIterator rdbxwi = new TStoreChainClientLib.RunDbxReadIterator(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readProductShiftPatterns, null);
            rdbxwi.listener = null;
            rdbxwi.run();
            if (rdbxwi.retErr != null) {
                throw rdbxwi.retErr;
            }
            if (rdbxwi.retIter != null) {
                return rdbxwi.retIter;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //NO18N
    }

    /**
     * Reads the operator list as an iterator; the request struct passed to the runner is null.
     */
    @Override
    public UdrClosableIterator dbxReadOperators(boolean readAll) throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadOperators]");
        }

        if (remoteRes != null && getConnectionStatus()) {
            TStoreChainClientLib.RunDbxReadIterator rdbxwi = new TStoreChainClientLib.RunDbxReadIterator(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readOperators, null);
            rdbxwi.listener = null;
            rdbxwi.run();
            if (rdbxwi.retErr != null) {
                throw rdbxwi.retErr;
            }
            if (rdbxwi.retIter != null) {
                return rdbxwi.retIter;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //NO18N
    }

    /**
     * Reads configuration profiles for one parameter group, sent under paramGroup as given, and
     * returns them as an iterator.
     */
    @Override
    public UdrClosableIterator dbxReadProfiles(String paramGroup) throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadProfiles]");
        }

        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct args = new TBasicUdrStruct();
            args.addStringValue("paramGroup", paramGroup); //NO18N
            TStoreChainClientLib.RunDbxReadIterator rdbxwi
                    = new TStoreChainClientLib.RunDbxReadIterator(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readProfiles, args);
            rdbxwi.listener = null;
            rdbxwi.run();
            if (rdbxwi.retErr != null) {
                throw rdbxwi.retErr;
            }
            if (rdbxwi.retIter != null) {
                return rdbxwi.retIter;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //NO18N
    }

    /**
     * Reads the payment forms as a closable iterator with no request data.
     */
    @Override
    public UdrClosableIterator dbxReadPaymentForms() throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadPaymentForms]");
        }

        if (remoteRes != null && getConnectionStatus()) {
            TStoreChainClientLib.RunDbxReadIterator rdbxri = new TStoreChainClientLib.RunDbxReadIterator(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readPaymentForms, null);
            rdbxri.listener = null;
            rdbxri.run();
            if (rdbxri.retErr != null) {
                throw rdbxri.retErr;
            }
            if (rdbxri.retIter != null) {
                return rdbxri.retIter;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //NO18N
    }

    /**
     * Reads the list of POS stations as an iterator; the command takes no arguments.
     */
    @Override
    public UdrClosableIterator dbxReadPos() throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadPos]");
        }

        if (remoteRes != null && getConnectionStatus()) {
            TStoreChainClientLib.RunDbxReadIterator rdbxwi = new TStoreChainClientLib.RunDbxReadIterator(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readPos, null);
            rdbxwi.listener = null;
            rdbxwi.run();
            if (rdbxwi.retErr != null) {
                throw rdbxwi.retErr;
            }
            if (rdbxwi.retIter != null) {
                return rdbxwi.retIter;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //NO18N
    }

    /**
     * Reads one batch of price-plan products as a struct. The request holds StartTime (startTime
     * must be non-null), onlyActive from readWithStatusActive and LastHarmId.
     */
    @Override
    public UdrStruct dbxReadPricePlanProducts(IDateTime startTime, boolean readWithStatusActive, int lastHarmId) throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadPricePlanProducts]");
        }

        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct args = new TBasicUdrStruct();
            args.addDateValue("StartTime", startTime.getTime()); //NO18N
            args.addBooleanValue("onlyActive", readWithStatusActive);
            args.addIntegerValue("LastHarmId", lastHarmId); //NO18N
            TStoreChainClientLib.RunDbxReadStruct rdbxr = new TStoreChainClientLib.RunDbxReadStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readPricePlanProducts, args);
            rdbxr.listener = null;
            rdbxr.run();
            if (rdbxr.retErr != null) {
                throw rdbxr.retErr;
            }
            if (rdbxr.retStruct != null) {
                return rdbxr.retStruct;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //NO18N
    }

    /**
     * Reads product groups as an iterator. From here on the short names RunDbxReadIterator and
     * SCSCommandType come from the imports; the flow is unchanged.
     */
    @Override
    public UdrClosableIterator dbxReadProductGroups() throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadProductGroups]");
        }
        if ((remoteRes != null) && (getConnectionStatus())) {
            RunDbxReadIterator runDbxReadIterator = new RunDbxReadIterator(remoteRes, locLog, SCSCommandType.readProductGroups, null);
            runDbxReadIterator.listener = null;
            runDbxReadIterator.run();
            // The else-if means a result is only looked at when no error was recorded, the same
            // precedence as in the methods above.
            if (runDbxReadIterator.retErr != null) {
                throw runDbxReadIterator.retErr;
            } else if (runDbxReadIterator.retIter != null) {
                return runDbxReadIterator.retIter;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
    }

    /**
     * Reads the products of one assortment, sending its id under AsortId, as a closable iterator.
     */
    public UdrClosableIterator dbxReadProductsByAsort(int asortId) throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadProductsByAsorts]");
        }
        if ((remoteRes != null) && (getConnectionStatus())) {
            TBasicUdrStruct par = new TBasicUdrStruct();
            par.addIntegerValue("AsortId", new Integer(asortId));
            RunDbxReadIterator runDbxReadIterator = new RunDbxReadIterator(remoteRes, locLog, SCSCommandType.readProductsByAsort, par);
            runDbxReadIterator.listener = null;
            runDbxReadIterator.run();
            if (runDbxReadIterator.retErr != null) {
                throw runDbxReadIterator.retErr;
            } else if (runDbxReadIterator.retIter != null) {
                return runDbxReadIterator.retIter;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
    }

    /**
     * Reads products changed since startTime as an iterator; LastTowId and PominPrzydzialAsort are
     * sent with it, and startTime must be non-null.
     */
    public UdrClosableIterator dbxReadProductsByTime(IDateTime startTime, int lastTowId, boolean pominPrzydzialAsort) throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadProductsByTime]");
        }
        if ((remoteRes != null) && (getConnectionStatus())) {
            TBasicUdrStruct par = new TBasicUdrStruct();
            par.addDateValue("StartTime", startTime.getTime());
            par.addIntegerValue("LastTowId", lastTowId);
            par.addBooleanValue("PominPrzydzialAsort",pominPrzydzialAsort);
            RunDbxReadIterator runDbxReadIterator = new RunDbxReadIterator(remoteRes, locLog, SCSCommandType.readProductsByTime, par);
            runDbxReadIterator.listener = null;
            runDbxReadIterator.run();
            if (runDbxReadIterator.retErr != null) {
                throw runDbxReadIterator.retErr;
            } else if (runDbxReadIterator.retIter != null) {
                return runDbxReadIterator.retIter;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
    }

    /**
     * Batch form of dbxReadProductsByTime: the same three request fields, but the reply comes back
     * as one struct from RunDbxReadStruct.
     */
    public UdrStruct dbxReadProductsByTimePaczka(IDateTime startTime, int lastTowId, boolean pominPrzydzialAsort) throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadProductsByTimePaczka]");
        }
        if ((remoteRes != null) && (getConnectionStatus())) {
            TBasicUdrStruct par = new TBasicUdrStruct();
            par.addDateValue("StartTime", startTime.getTime());
            par.addIntegerValue("LastTowId", lastTowId);
            par.addBooleanValue("PominPrzydzialAsort",pominPrzydzialAsort);
            // The runner variable is named retStruct like the runner's own result field, so
            // retStruct.retStruct below is the reply struct.
            RunDbxReadStruct retStruct = new RunDbxReadStruct(remoteRes, locLog, SCSCommandType.readProductsByTimePaczka, par);
            retStruct.listener = null;
            retStruct.run();
            if (retStruct.retErr != null) {
                throw retStruct.retErr;
            } else if (retStruct.retStruct != null) {
                return retStruct.retStruct;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
    }

    /**
     * Reads the products to delete for one assortment, sending AsortId, as an iterator.
     */
    public UdrClosableIterator dbxReadProductsToDeleteByAsort(int asortId) throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadProductsToDeleteByAsort]");
        }
        if ((remoteRes != null) && (getConnectionStatus())) {
            TBasicUdrStruct par = new TBasicUdrStruct();
            par.addIntegerValue("AsortId", new Integer(asortId));
            RunDbxReadIterator runDbxReadIterator = new RunDbxReadIterator(remoteRes, locLog, SCSCommandType.readProductsToDeleteByAsort, par);
            runDbxReadIterator.listener = null;
            runDbxReadIterator.run();
            if (runDbxReadIterator.retErr != null) {
                throw runDbxReadIterator.retErr;
            } else if (runDbxReadIterator.retIter != null) {
                return runDbxReadIterator.retIter;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
    }

    /**
     * Reads service receipts for one till between two times. KasaId, StartTime and StopTime are
     * always sent, so startTime and stopTime must be non-null; the type key is added only when
     * typSrw is non-null and is otherwise absent from the request.
     */
    public UdrClosableIterator dbxReadServiceReceiptsOnMarketDb(IDateTime startTime, IDateTime stopTime, Integer typSrw, int kasaId) throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadServiceReceiptsOnMarketDb]");
        }
        if ((remoteRes != null) && (getConnectionStatus())) {
            TBasicUdrStruct par = new TBasicUdrStruct();
            par.addIntegerValue("KasaId", new Integer(kasaId));
            par.addDateValue("StartTime", startTime.getTime());
            par.addDateValue("StopTime", stopTime.getTime());
            if (typSrw != null) {
                par.addIntegerValue("type", typSrw.intValue());
            }
            RunDbxReadIterator runDbxReadIterator = new RunDbxReadIterator(remoteRes, locLog, SCSCommandType.readServiceReceiptsOnMarketDb, par);
            runDbxReadIterator.listener = null;
            runDbxReadIterator.run();
            if (runDbxReadIterator.retErr != null) {
                throw runDbxReadIterator.retErr;
            } else if (runDbxReadIterator.retIter != null) {
                return runDbxReadIterator.retIter;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
    }

    /**
     * Reads shop information. ShopNr is added only when nrSklepu is non-null; otherwise an empty
     * struct, not null, is sent.
     */
    public UdrStruct dbxReadShopInfo(Integer nrSklepu) throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadShopInfo]");
        }
        if ((remoteRes != null) && (getConnectionStatus())) {
            TBasicUdrStruct par = new TBasicUdrStruct();
            if (nrSklepu != null) {
                par.addIntegerValue("ShopNr", new Integer(nrSklepu.intValue()));
            }
            RunDbxReadStruct retStruct = new RunDbxReadStruct(remoteRes, locLog, SCSCommandType.readShopInfo, par);
            retStruct.listener = null;
            retStruct.run();
            if (retStruct.retErr != null) {
                throw retStruct.retErr;
            } else if (retStruct.retStruct != null) {
                return retStruct.retStruct;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
    }

    /**
     * Reads company information; the request is an empty struct rather than null, unlike most
     * parameterless readers.
     */
    public UdrStruct dbxReadCompanyInfo() throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadCompanyInfo]");
        }
        if ((remoteRes != null) && (getConnectionStatus())) {
            TBasicUdrStruct par = new TBasicUdrStruct();
            RunDbxReadStruct retStruct = new RunDbxReadStruct(remoteRes, locLog, SCSCommandType.readCompanyInfo, par);
            retStruct.listener = null;
            retStruct.run();
            if (retStruct.retErr != null) {
                throw retStruct.retErr;
            } else if (retStruct.retStruct != null) {
                return retStruct.retStruct;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
    }

    /**
     * Reads unit names as a closable iterator with no request data.
     */
    public UdrClosableIterator dbxReadUnitNames() throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadUnitNames]");
        }
        if ((remoteRes != null) && (getConnectionStatus())) {
            RunDbxReadIterator runDbxReadIterator = new RunDbxReadIterator(remoteRes, locLog, SCSCommandType.readUnitNames, null);
            runDbxReadIterator.listener = null;
            runDbxReadIterator.run();
            if (runDbxReadIterator.retErr != null) {
                throw runDbxReadIterator.retErr;
            } else if (runDbxReadIterator.retIter != null) {
                return runDbxReadIterator.retIter;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
    }

    /**
     * Reads VAT rates as a closable iterator; the command takes no arguments.
     */
    public UdrClosableIterator dbxReadVatRates() throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadVatRates]");
        }
        if ((remoteRes != null) && (getConnectionStatus())) {
            RunDbxReadIterator runDbxReadIterator = new RunDbxReadIterator(remoteRes, locLog, SCSCommandType.readVatRates, null);
            runDbxReadIterator.listener = null;
            runDbxReadIterator.run();
            if (runDbxReadIterator.retErr != null) {
                throw runDbxReadIterator.retErr;
            } else if (runDbxReadIterator.retIter != null) {
                return runDbxReadIterator.retIter;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
    }

    /**
     * Opens a data-exchange session for the printer or POS with id printerId. Besides returning
     * the server's struct it updates the lot-control flag that isRemoteLotControl reports, so that
     * flag is only meaningful after this call has succeeded at least once.
     */
    public UdrStruct dbxStartSessionAsPrinter(int printerId, String workMode, boolean posPremiumInvoiceIndependent, boolean posPremiumRefundIndependent, int[] transactionVersions, String applicationType, boolean posPremiumPaymentInOutIndependent) throws EStoreServerDsException {
        if (locLog != null) {
            // The log line shows the printer number, work mode and the invoice and refund
            // independence flags as Y or N.
            locLog.logEvent(Level.INFO, "[dbxStartSessionAsPrinter] printerNr=" + printerId + " WorkMode = " + workMode + ""
                    + " PosPremiumInvoiceIndependent = " + (posPremiumInvoiceIndependent ? "Y" : "N")
                    + " PosPremiumRefundIndependent = " + (posPremiumRefundIndependent ? "Y" : "N"));
        }
        if ((remoteRes != null) && (getConnectionStatus())) {
            TBasicUdrStruct par = new TBasicUdrStruct();
            // The table is typed INTEGER and collects the transaction versions; it is attached
            // under ApplicationVersion.
            TBaseUdrTable printersVersion = new TBaseUdrTable(UdrStruct.FieldType.INTEGER);
            par.addIntegerValue("PrinterNr", new Integer(printerId));
            // new String(workMode) makes a copy of the text; a null workMode throws
            // NullPointerException here.
            par.addStringValue("DocumentWriteMode", new String(workMode));
            par.addBooleanValue("PosPremiumInvoiceIndependent", posPremiumInvoiceIndependent);
            par.addBooleanValue("PosPremiumPaymentInOutIndependent", posPremiumPaymentInOutIndependent);
            try {
                // transactionVersions must be non-null because its length is read directly. A
                // UdrException from addElement ends the loop and is ignored, so the table carries
                // the versions added up to that point; for example with {3, 4, 5} and a failure on
                // 4, only 3 is sent.
                for (int i = 0; i < transactionVersions.length; i++) {
                    printersVersion.addElement(new Integer(transactionVersions[i]));
                }
            } catch (UdrException ue) {
            }
            par.addTableValue("ApplicationVersion", printersVersion);
            par.addStringValue("ApplicationType", applicationType);
            // A new 16-character random value is generated for every session start.
            par.addStringValue("ClientVerifyPassword", TStoreChainCommWorker.generateRandomString(16));

            RunDbxReadStruct retStruct = new RunDbxReadStruct(remoteRes, locLog, SCSCommandType.startDbxSessionAsPrinter, par);
            retStruct.listener = null;
            retStruct.run();
            if (retStruct.retErr != null) {
                throw retStruct.retErr;
            }
            try {
                // hasField is checked first, so a reply without IsLotControlSupported leaves the
                // previous flag value in place; a UdrException while reading the field has the
                // same effect.
                if (retStruct.retStruct != null && retStruct.retStruct.hasField("IsLotControlSupported")) {
                    locIsRemoteLotControl = retStruct.retStruct.getFieldBooleanValue("IsLotControlSupported");
                }
            } catch (UdrException ue) {
            }

            // The reply is returned only if present; with neither error nor struct the flag step
            // was skipped and the method ends in the no-connection exception.
            if (retStruct.retStruct != null) {
                return retStruct.retStruct;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
    }

    /**
     * Ends the data-exchange session with the stopDbxSession command.
     * saveLastCommunicationSuccessTime is sent only when true, so false and an absent key reach
     * the server the same way.
     */
    public void dbxStopSession(boolean saveLastCommunicationSuccessTime) throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxStopSession]");
        }
        if ((remoteRes != null) && (getConnectionStatus())) {
            TBasicUdrStruct par = new TBasicUdrStruct();
            if (saveLastCommunicationSuccessTime) {
                par.addBooleanValue("saveLastCommunicationSuccessTime", true);
            }
            RunDbxReadStruct retStruct = new RunDbxReadStruct(remoteRes, locLog, SCSCommandType.stopDbxSession, par);
            retStruct.listener = null;
            // Success needs only the absence of retErr; the reply struct is not read and the
            // method returns right after.
            retStruct.run();
            if (retStruct.retErr != null) {
                throw retStruct.retErr;
            }
            // Potwierdzenie otrzymane
            return;
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
    }

    /**
     * Returns the GetInfoAllocateProductGroupOnPos flag from the server's reply; the command takes
     * no request data.
     */
    public boolean dbxGetInfoAllocateProductGroupOnPos() throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxGetInfoAllocateProductGroupOnPos]");
        }
        if ((remoteRes != null) && (getConnectionStatus())) {
            RunDbxReadStruct retStruct = new RunDbxReadStruct(remoteRes, locLog, SCSCommandType.getInfoAllocateProductGroupOnPos, null);
            retStruct.listener = null;
            retStruct.run();
            if (retStruct.retErr != null) {
                throw retStruct.retErr;
            } else if (retStruct.retStruct != null) {
                try {
                    // A UdrException while reading the flag is wrapped with a fixed message and
                    // kept as the cause.
                    return retStruct.retStruct.getFieldBooleanValue("GetInfoAllocateProductGroupOnPos");
                } catch (UdrException e) {
                    throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", e);
                }
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));

    }

    /**
     * From here on several methods use send-and-receive: the caller's struct is the request body
     * and the server's received struct is returned directly, null included, without the null check
     * the readers make.
     */
    @Override
    public UdrStruct dbxSendCorrectionFormula(UdrStruct formula) throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxSendCorrectionFormula]");
        }
        if ((remoteRes != null) && (getConnectionStatus())) {
            RunDbxSendAndReceiveStruct runDbxSendAndReceiveStruct = new RunDbxSendAndReceiveStruct(remoteRes, locLog, SCSCommandType.sendCorrectionFormula, formula);
            runDbxSendAndReceiveStruct.listener = null;
            runDbxSendAndReceiveStruct.run();
            if (runDbxSendAndReceiveStruct.retErr != null) {
                throw runDbxSendAndReceiveStruct.retErr;
            }
            // A null received value is returned as null; the no-connection exception below is
            // reached only when the connection check fails.
            return runDbxSendAndReceiveStruct.received;
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
    }

    /**
     * Sends a daily fiscal report struct as given and returns the server's received struct.
     */
    @Override
    public UdrStruct dbxSendDailyFiscalReport(UdrStruct report) throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxSendDailyFiscalReport]");
        }
        if ((remoteRes != null) && (getConnectionStatus())) {
            RunDbxSendAndReceiveStruct runDbxSendAndReceiveStruct = new RunDbxSendAndReceiveStruct(remoteRes, locLog, SCSCommandType.sendDailyFiscalReport, report);
            runDbxSendAndReceiveStruct.listener = null;
            runDbxSendAndReceiveStruct.run();
            if (runDbxSendAndReceiveStruct.retErr != null) {
                throw runDbxSendAndReceiveStruct.retErr;
            }
            return runDbxSendAndReceiveStruct.received;
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
    }

    /**
     * Sends a domestic release document and returns whatever the server sent back, possibly null.
     */
    @Override
    public UdrStruct dbxSendDomesticRelease(UdrStruct docInStruct) throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxSendDomesticRelease]");
        }
        if ((remoteRes != null) && (getConnectionStatus())) {
            RunDbxSendAndReceiveStruct runDbxSendAndReceiveStruct = new RunDbxSendAndReceiveStruct(remoteRes, locLog, SCSCommandType.sendDomesticRelease, docInStruct);
            runDbxSendAndReceiveStruct.listener = null;
            runDbxSendAndReceiveStruct.run();
            if (runDbxSendAndReceiveStruct.retErr != null) {
                throw runDbxSendAndReceiveStruct.retErr;
            }
            return runDbxSendAndReceiveStruct.received;
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
    }

    /**
     * procedura zwiazana z eksportem dokumentow do ctrl:
     */
    @Override
    public UdrStruct dbxSendExternalRelease( UdrStruct updateData ) throws EStoreServerDsException 
    {
        // updateData is sent as given under sendExternalRelease; on success the received struct is
        // returned, possibly null. Only the else branch leads to the no-connection exception,
        // because a send never falls through on an empty result.
        if (locLog != null)
            locLog.logEvent(Level.INFO, "[dbxSendExternalRelease]");

        if ( remoteRes != null && getConnectionStatus() )
        {
            TStoreChainClientLib.RunDbxSendAndReceiveStruct dbxLib = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendExternalRelease, updateData ); 
            dbxLib.listener = null;
            dbxLib.run();

            if ( dbxLib.retErr != null )
                throw dbxLib.retErr;
            else
                return dbxLib.received;
        }
        else
        {
            if (locLog != null)
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            throw new EStoreServerDsException( Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia") );
        }
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.storechainclient.IStoreChainClientService#dbxSendFormula(pl.com.galnolix.udr.UdrStruct)
     */
    @Override
    public UdrStruct dbxSendFormula( UdrStruct updateData ) throws EStoreServerDsException 
    {
        // Before sending, the log line is extended with the docnumber, PosId and SystemNumber
        // fields of updateData; these fields serve only the log. Any Throwable while reading them
        // is swallowed, so a struct missing a field is still sent and the log shows just the tag.
        if (locLog != null)
        {
            String msg = "[dbxSendFormula] ";
            try
            {
                int PosId = updateData.getFieldIntegerValue( "PosId" );
                int SystemNumber = updateData.getFieldIntegerValue( "SystemNumber" );
                // For example docnumber "F/1", PosId 2 and SystemNumber 15 give "[dbxSendFormula]
                // F/1, PosId=2, ReceiptId=15".
                String tmpDoc = updateData.getFieldStringValue( "docnumber" ) + ", PosId=" + Integer.toString(PosId) + ", ReceiptId=" + Integer.toString( SystemNumber );
                msg += tmpDoc;
            }
            catch (Throwable e)
            {
            }
            locLog.logEvent(Level.INFO, msg);
        }

        // The send itself does not depend on the logging step and runs whether or not the fields
        // could be read.
        if ( remoteRes != null && getConnectionStatus() )
        {
            TStoreChainClientLib.RunDbxSendAndReceiveStruct dbxLib = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendFormula, updateData ); 
            dbxLib.listener = null;
            dbxLib.run();

            if ( dbxLib.retErr != null )
                throw dbxLib.retErr;
            else
                return dbxLib.received;
        }
        else
        {
            if (locLog != null)
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            throw new EStoreServerDsException( Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia") );
        }
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.storechainclient.IStoreChainClientService#dbxSendInvoice(pl.com.galnolix.udr.UdrStruct)
     */
    @Override
    public UdrStruct dbxSendInvoice( UdrStruct updateData ) throws EStoreServerDsException 
    {
        // Sends an invoice struct with the sendInvoice command and returns the received struct.
        if (locLog != null)
            locLog.logEvent(Level.INFO, "[dbxSendInvoice]");

        if ( remoteRes != null && getConnectionStatus() )
        {
            TStoreChainClientLib.RunDbxSendAndReceiveStruct dbxLib = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendInvoice, updateData ); 
            dbxLib.listener = null;
            dbxLib.run();

            if ( dbxLib.retErr != null )
                throw dbxLib.retErr;
            else
                return dbxLib.received;
        }
        else
        {
            if (locLog != null)
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            throw new EStoreServerDsException( Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia") );
        }
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.storechainclient.IStoreChainClientService#dbxSendReceipt(pl.com.galnolix.udr.UdrStruct)
     */
    @Override
    public UdrStruct dbxSendReceipt( UdrStruct updateData ) throws EStoreServerDsException 
    {
        // Builds the same kind of log line as dbxSendFormula, reading the key DocNumber here; a
        // failure to read any field leaves the message as the bare tag.
        if (locLog != null)
        {
            String msg = "[dbxSendReceipt] ";
            try
            {
                int PosId = updateData.getFieldIntegerValue( "PosId" );
                int SystemNumber = updateData.getFieldIntegerValue( "SystemNumber" );
                // For example DocNumber "P/7", PosId 1 and SystemNumber 42 log as
                // "[dbxSendReceipt] P/7, PosId=1, ReceiptId=42".
                String tmpDoc = updateData.getFieldStringValue( "DocNumber" ) + ", PosId=" + Integer.toString(PosId) + ", ReceiptId=" + Integer.toString( SystemNumber );
                msg += tmpDoc;
            }
            catch (Throwable e)
            {
            }
            locLog.logEvent(Level.INFO, msg);
        }

        // The receipt struct goes out under sendReceipt and the reply comes back unchecked.
        if ( remoteRes != null && getConnectionStatus() )
        {
            TStoreChainClientLib.RunDbxSendAndReceiveStruct dbxLib = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendReceipt, updateData ); 
            dbxLib.listener = null;
            dbxLib.run();

            if ( dbxLib.retErr != null )
                throw dbxLib.retErr;
            else
                return dbxLib.received;
        }
        else
        {
            if (locLog != null)
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            throw new EStoreServerDsException( Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia") );
        }
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.storechainclient.IStoreChainClientService#dbxSendStanStacji(pl.com.galnolix.udr.UdrStruct)
     */
    @Override
    public void dbxSendStanStacji( UdrStruct updateData ) throws EStoreServerDsException 
    {
        // Sends the station state struct; the method is void, so any reply in received is
        // discarded and only retErr matters.
        if (locLog != null)
            locLog.logEvent(Level.INFO, "[dbxSendStanStacji]");

        if ( remoteRes != null && getConnectionStatus() )
        {
            TStoreChainClientLib.RunDbxSendAndReceiveStruct dbxLib = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendStanStacji, updateData ); 
            dbxLib.listener = null;
            dbxLib.run();

            // Without an else, a successful run simply ends the method.
            if ( dbxLib.retErr != null )
                throw dbxLib.retErr;
        }
        else
        {
            if (locLog != null)
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            throw new EStoreServerDsException( Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia") );
        }
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.storechainclient.IStoreChainClientService#dbxSendReceiptBill(pl.com.galnolix.udr.UdrStruct)
     */
    @Override
    public void dbxSendReceiptBill( UdrStruct updateData ) throws EStoreServerDsException 
    {
        // Sends a receipt bill; void like dbxSendStanStacji, so success means only that retErr
        // stayed null.
        if (locLog != null)
            locLog.logEvent(Level.INFO, "[dbxSendReceiptBill]");

        if ( remoteRes != null && getConnectionStatus() )
        {
            TStoreChainClientLib.RunDbxSendAndReceiveStruct dbxLib = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendReceiptBill, updateData ); 
            dbxLib.listener = null;
            dbxLib.run();

            if ( dbxLib.retErr != null )
                throw dbxLib.retErr;
        }
        else
        {
            if (locLog != null)
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            throw new EStoreServerDsException( Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia") );
        }
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.storechainclient.IStoreChainClientService#dbxSendReceiptRefund(pl.com.galnolix.udr.UdrStruct)
     */
    @Override
    public UdrStruct dbxSendReceiptRefund( UdrStruct updateData ) throws EStoreServerDsException 
    {
        // Sends a receipt refund and returns the server's reply struct, which may be null.
        if (locLog != null)
            locLog.logEvent(Level.INFO, "[dbxSendReceiptRefund]");

        if ( remoteRes != null && getConnectionStatus() )
        {
            TStoreChainClientLib.RunDbxSendAndReceiveStruct dbxLib = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendReceiptRefund, updateData ); 
            dbxLib.listener = null;
            dbxLib.run();

            if ( dbxLib.retErr != null )
                throw dbxLib.retErr;
            else
                return dbxLib.received;
        }
        else
        {
            if (locLog != null)
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            throw new EStoreServerDsException( Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia") );
        }
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.storechainclient.IStoreChainClientService#dbxSendServiceReceipt(pl.com.galnolix.udr.UdrStruct)
     */
    @Override
    public void dbxSendServiceReceipt( UdrStruct updateData ) throws EStoreServerDsException 
    {
        // Sends a service receipt; the reply is discarded and only an error changes the outcome.
        if (locLog != null)
            locLog.logEvent(Level.INFO, "[dbxSendServiceReceipt]");

        if ( remoteRes != null && getConnectionStatus() )
        {
            TStoreChainClientLib.RunDbxSendAndReceiveStruct dbxLib = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendServiceReceipt, updateData ); 
            dbxLib.listener = null;
            dbxLib.run();

            if ( dbxLib.retErr != null )
                throw dbxLib.retErr;
        }
        else
        {
            if (locLog != null)
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            throw new EStoreServerDsException( Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia") );
        }
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.storechainclient.IStoreChainClientService#dbxSendShiftClearingDoc(pl.com.galnolix.udr.UdrStruct)
     */
    @Override
    public UdrStruct dbxSendShiftClearingDoc( UdrStruct updateData ) throws EStoreServerDsException 
    {
        // Sends a shift clearing document and returns the received struct.
        if (locLog != null)
            locLog.logEvent(Level.INFO, "[dbxSendShiftClearingDoc]");

        if ( remoteRes != null && getConnectionStatus() )
        {
            TStoreChainClientLib.RunDbxSendAndReceiveStruct dbxLib = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendShiftClearingDoc, updateData ); 
            dbxLib.listener = null;
            dbxLib.run();

            if ( dbxLib.retErr != null )
                throw dbxLib.retErr;
            else
                return dbxLib.received;
        }
        else
        {
            if (locLog != null)
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            throw new EStoreServerDsException( Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia") );
        }
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.storechainclient.IStoreChainClientService#dbxSendPartClearingDoc(pl.com.galnolix.udr.UdrStruct)
     */
    @Override
    public UdrStruct dbxSendPartClearingDoc( UdrStruct updateData ) throws EStoreServerDsException 
    {
        // Sends a partial clearing document with the sendPartClearingDoc command; same flow as
        // dbxSendShiftClearingDoc.
        if (locLog != null)
            locLog.logEvent(Level.INFO, "[dbxSendPartClearingDoc]");

        if ( remoteRes != null && getConnectionStatus() )
        {
            TStoreChainClientLib.RunDbxSendAndReceiveStruct dbxLib = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendPartClearingDoc, updateData ); 
            dbxLib.listener = null;
            dbxLib.run();

            if ( dbxLib.retErr != null )
                throw dbxLib.retErr;
            else
                return dbxLib.received;
        }
        else
        {
            if (locLog != null)
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            throw new EStoreServerDsException( Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia") );
        }
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.storechainclient.IStoreChainClientService#dbxSignalPosPremiumExportCompleted(boolean)
     */
    @Override
    public void dbxSignalPosPremiumExportCompleted( boolean clean ) throws EStoreServerDsException 
    {
        // Builds a one-field request, Clean, from the argument and sends it with
        // signalPosPremiumExportCompleted; the reply is discarded.
        if (locLog != null)
            locLog.logEvent(Level.INFO, "[dbxSignalPosPremiumExportCompleted]");

        if ( remoteRes != null && getConnectionStatus() )
        {
            TBasicUdrStruct struct = new TBasicUdrStruct();
            struct.addBooleanValue( "Clean" , clean);

            TStoreChainClientLib.RunDbxSendAndReceiveStruct dbxLib = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.signalPosPremiumExportCompleted, struct ); 
            dbxLib.listener = null;
            dbxLib.run();

            if ( dbxLib.retErr != null )
                throw dbxLib.retErr;
        }
        else
        {
            if (locLog != null)
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            throw new EStoreServerDsException( Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia") );
        }
    }

    // poczatek sekcji - centrala - ctrl:
    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.storechainclient.IStoreChainClientService#mmSendExternalDelivery(pl.com.galnolix.udr.UdrStruct)
     */
    @Override
    public UdrStruct mmSendExternalDelivery( UdrStruct updateData ) throws EStoreServerDsException 
    {
        // Sends an external delivery struct unchanged and returns the received struct.
        if (locLog != null)
            locLog.logEvent(Level.INFO, "[mmSendExternalDelivery]");

        if ( remoteRes != null && getConnectionStatus() )
        {
            TStoreChainClientLib.RunDbxSendAndReceiveStruct dbxLib = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendExternalDelivery, updateData ); 
            dbxLib.listener = null;
            dbxLib.run();

            if ( dbxLib.retErr != null )
                throw dbxLib.retErr;
            else
                return dbxLib.received;
        }
        else
        {
            if (locLog != null)
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            throw new EStoreServerDsException( Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia") );
        }
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.storechainclient.IStoreChainClientService#mmSendInternalDelivery(pl.com.galnolix.udr.UdrStruct)
     */
    @Override
    public UdrStruct mmSendInternalDelivery( UdrStruct updateData ) throws EStoreServerDsException 
    {
        // Sends an internal delivery with the sendInternalDelivery command and returns the reply.
        if (locLog != null)
            locLog.logEvent(Level.INFO, "[mmSendInternalDelivery]");

        if ( remoteRes != null && getConnectionStatus() )
        {
            TStoreChainClientLib.RunDbxSendAndReceiveStruct dbxLib = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendInternalDelivery, updateData ); 
            dbxLib.listener = null;
            dbxLib.run();

            if ( dbxLib.retErr != null )
                throw dbxLib.retErr;
            else
                return dbxLib.received;
        }
        else
        {
            if (locLog != null)
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            throw new EStoreServerDsException( Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia") );
        }
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.storechainclient.IStoreChainClientService#mmSendInternalDeliveryCorrection(pl.com.galnolix.udr.UdrStruct)
     */
    @Override
    public UdrStruct mmSendInternalDeliveryCorrection( UdrStruct updateData ) throws EStoreServerDsException 
    {
        // Sends an internal delivery correction; the reply is returned as received.
        if (locLog != null)
            locLog.logEvent(Level.INFO, "[mmSendInternalDeliveryCorrection]");

        if ( remoteRes != null && getConnectionStatus() )
        {
            TStoreChainClientLib.RunDbxSendAndReceiveStruct dbxLib = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendInternalDeliveryCorrection, updateData ); 
            dbxLib.listener = null;
            dbxLib.run();

            if ( dbxLib.retErr != null )
                throw dbxLib.retErr;
            else
                return dbxLib.received;
        }
        else
        {
            if (locLog != null)
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            throw new EStoreServerDsException( Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia") );
        }
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.storechainclient.IStoreChainClientService#mmSendInventory(pl.com.galnolix.udr.UdrStruct)
     */
    @Override
    public UdrStruct mmSendInventory( UdrStruct updateData ) throws EStoreServerDsException 
    {
        // Sends an inventory document and returns the server's reply struct.
        if (locLog != null)
            locLog.logEvent(Level.INFO, "[mmSendInventory]");

        if ( remoteRes != null && getConnectionStatus() )
        {
            TStoreChainClientLib.RunDbxSendAndReceiveStruct dbxLib = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendInventory, updateData ); 
            dbxLib.listener = null;
            dbxLib.run();

            if ( dbxLib.retErr != null )
                throw dbxLib.retErr;
            else
                return dbxLib.received;
        }
        else
        {
            if (locLog != null)
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            throw new EStoreServerDsException( Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia") );
        }
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.storechainclient.IStoreChainClientService#mmSendWaste(pl.com.galnolix.udr.UdrStruct)
     */
    @Override
    public UdrStruct mmSendWaste( UdrStruct updateData ) throws EStoreServerDsException 
    {
        // Sends a waste document with sendWaste; a null reply is returned as null.
        if (locLog != null)
            locLog.logEvent(Level.INFO, "[mmSendWaste]");

        if ( remoteRes != null && getConnectionStatus() )
        {
            TStoreChainClientLib.RunDbxSendAndReceiveStruct dbxLib = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendWaste, updateData ); 
            dbxLib.listener = null;
            dbxLib.run();

            if ( dbxLib.retErr != null )
                throw dbxLib.retErr;
            else
                return dbxLib.received;
        }
        else
        {
            if (locLog != null)
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            throw new EStoreServerDsException( Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia") );
        }
    }

    /**
     * Funkcja blokuje dokument do edycji w centrali
     * @param aData - struktura z informacjami o dokumencie
     * @throws EStoreServerDsException
     */
    @Override
    public UdrStruct mmBlockDocumentToEdit( UdrStruct aData ) throws EStoreServerDsException
    {
        // Asks the server to lock a document for editing using the structure in aData; the
        // server's reply struct is returned unchecked.
        if (locLog != null)
            locLog.logEvent(Level.INFO, "[mmBlockDocumentToEdit]");

        if ( remoteRes != null && getConnectionStatus() )
        {
            TStoreChainClientLib.RunDbxSendAndReceiveStruct dbxLib = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.mmBlockDocumentToEdit, aData ); 
            dbxLib.listener = null;
            dbxLib.run();

            if ( dbxLib.retErr != null )
                throw dbxLib.retErr;
            else
                return dbxLib.received;
        }
        else
        {
            if (locLog != null)
                locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
            throw new EStoreServerDsException( Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia") );
        }
    }

    
    /**
     * procedura zwiazana z iteratorem systemu rabatowo-lojalnosciowego
     * ---------------------------------------------------------------------
     */
    @Override
    public UdrClosableIterator dbxRulesDiscountLoyaltySystem() throws EStoreServerDsException 
    {
        // Reads the rules of the discount and loyalty system as a closable iterator; no request
        // data is sent.
        if (locLog != null)
            locLog.logEvent(Level.INFO, "[dbxRulesDiscountLoyaltySystem]");

        if ( remoteRes != null && getConnectionStatus() )
        {
            TStoreChainClientLib.RunDbxReadIterator dbxLib = new TStoreChainClientLib.RunDbxReadIterator(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readRulesDiscountLoyaltySystem, null ); 
            dbxLib.listener = null;
            dbxLib.run();

            // A run with neither error nor iterator falls through to the no-connection exception
            // after this if.
            if ( dbxLib.retErr != null )
                throw dbxLib.retErr;
            else if ( dbxLib.retIter != null )
                return dbxLib.retIter;
        }

        if (locLog != null)
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        throw new EStoreServerDsException( Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia") );
    }

    /**
     * Pobranie iteratora danych PZ
     * @param aData - data dzienna,
     * @param doTime - czas mniejszy, badz równy,
     * @throws EStoreServerDsException
     */
    @Override
    public UdrClosableIterator readPZByTime( IDateTime aData , IDateTime doTime 
                                           , int aOffset , int aLimit ) 
    throws EStoreServerDsException
    {
        // Delegates to readDocByTime with getExternalDelivery. aOffset and aLimit go into that
        // helper's MagId and KasaId slots, so the server receives them under those keys, and
        // doTime is sent as FirstDataExchangeStart.
        return readDocByTime(aData, doTime, aOffset, aLimit, TStoreChainCommWorker.SCSCommandType.getExternalDelivery, "[readPZByTime]" );
    }

    /**
     * Pobranie iteratora danych PW
     * @param aData - data dzienna,
     * @throws EStoreServerDsException
     */
    @Override
    public UdrClosableIterator readPWByTime( IDateTime aData , int aOffset , int aLimit ) 
    throws EStoreServerDsException
    {
        // Same helper with getPW and no second time, so FirstDataExchangeStart goes out as null.
        return readDocByTime(aData, null, aOffset, aLimit, TStoreChainCommWorker.SCSCommandType.getPW, "[readPWByTime]" );
    }

    /**
     * Pobranie iteratora danych MW
     * @param aData - data dzienna,
     * @param doTime - czas mniejszy, badz równy,
     * @throws EStoreServerDsException
     */	
    @Override
    public UdrClosableIterator readMWByTime( IDateTime aData , IDateTime doTime 
                                           , int aOffset , int aLimit ) 
    throws EStoreServerDsException
    {
        // Uses readDocByTimeAndShopNumber with getMW, so aOffset is sent under ShopNumber instead
        // of MagId and aLimit under KasaId.
        return readDocByTimeAndShopNumber(aData, doTime, aOffset, aLimit, TStoreChainCommWorker.SCSCommandType.getMW, "[readMWByTime]" );
    }

    /**
     * Pobranie iteratora danych WZ
     * @param aData - data dzienna,
     * @throws EStoreServerDsException
     */
    @Override
    public UdrClosableIterator readWZByTime( IDateTime aData , int aOffset , int aLimit ) 
    throws EStoreServerDsException
    {
        // Shop-number helper again, for getWZ with no second time.
        return readDocByTimeAndShopNumber(aData, null, aOffset, aLimit, TStoreChainCommWorker.SCSCommandType.getWZ, "[readWZByTime]" );
    }

  /**
   * Reads internal orders since time; storeId goes out under ShopNumber, kasaId under KasaId and
   * firstDataExchangeStart, which may be null, as FirstDataExchangeStart.
   */
  @Override
  public UdrClosableIterator readZamowienieWewnetrzneByTime(IDateTime time,
      IDateTime firstDataExchangeStart, int storeId, int kasaId) throws EStoreServerDsException {
    return readDocByTimeAndShopNumber(time, firstDataExchangeStart, storeId, kasaId,
        TStoreChainCommWorker.SCSCommandType.getZamowienieWewnetrzne,
        "[readZamowienieWewnetrzneByTime]");
  }

  /**
   * Reads RW documents through readDocByTime, so storeId is sent under MagId; no second time is
   * given.
   */
  @Override
  public UdrClosableIterator readRWByTime(IDateTime time, int storeId, int kasaId)
      throws EStoreServerDsException {
    return readDocByTime(time, null, storeId, kasaId, TStoreChainCommWorker.SCSCommandType.getRW,
        "[readRWByTime]");
  }

  /**
   * Reads supplier returns through readDocByTime; firstDataExchangeStart is passed on and may be
   * null.
   */
  @Override
  public UdrClosableIterator readZwrotDoDostawyByTime(IDateTime time,
      IDateTime firstDataExchangeStart, int storeId, int kasaId) throws EStoreServerDsException {
    return readDocByTime(time, firstDataExchangeStart, storeId, kasaId,
        TStoreChainCommWorker.SCSCommandType.getZwrotDoDostawy,
        "[readZwrotDoDostawyByTime]");
  }

  /**
   * Reads packaging turnover documents through readDocByTime with a null second time; the log tag
   * ends in ByTime.
   */
  @Override
  public UdrClosableIterator readObrotOpakowaniami(IDateTime time, int storeId, int kasaId)
      throws EStoreServerDsException {
    return readDocByTime(time, null, storeId, kasaId,
        TStoreChainCommWorker.SCSCommandType.getObrotOpakowaniami,
        "[readObrotOpakowaniamiByTime]");
  }

  /**
   * Reads complaint documents through readDocByTime with getReklamacja.
   */
  @Override
  public UdrClosableIterator readReklamacja(IDateTime time, int storeId, int kasaId)
      throws EStoreServerDsException {
    return readDocByTime(time, null, storeId, kasaId,
        TStoreChainCommWorker.SCSCommandType.getReklamacja, "[readReklamacja]");
  }

  /**
   * Reads product lots through readPartieTowaruByTime, which sends no FirstDataExchangeStart key
   * at all.
   */
  @Override
  public UdrClosableIterator readPartieTowaru(IDateTime time, int storeId, int kasaId)
      throws EStoreServerDsException {
    return readPartieTowaruByTime(time, storeId, kasaId,
        TStoreChainCommWorker.SCSCommandType.getPartieTowaru, "[readPartieTowaruByTime]");
  }

  @Override
  public UdrStruct mmSendInternalIssue(UdrStruct aSend) throws EStoreServerDsException {
    // Sends an internal issue document. In this style the else-if guards only the log call; the
    // throw after it runs whenever the connected branch has not returned.
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[mmSendInternalIssue]");
    if (remoteRes != null && getConnectionStatus()) {
      TStoreChainClientLib.RunDbxSendAndReceiveStruct lvRun = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog,
          TStoreChainCommWorker.SCSCommandType.sendInternalIssue, aSend);
      lvRun.listener = null;
      lvRun.run();
      if (lvRun.retErr != null) {
        throw lvRun.retErr;
      }
      // The received struct is returned without a null check, as in the other send methods.
      return lvRun.received;
    } else if (locLog != null)
      locLog.logEvent(Level.SEVERE,
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    throw new EStoreServerDsException(Messages.getInstance().getString(
        "TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
  }

  @Override
  public UdrStruct mmSendExternalIssue(UdrStruct aSend) throws EStoreServerDsException {
    // Sends an external issue document with sendExternalIssue; flow identical to
    // mmSendInternalIssue.
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[mmSendExternalIssue]");
    if (remoteRes != null && getConnectionStatus()) {
      TStoreChainClientLib.RunDbxSendAndReceiveStruct lvRun = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog,
          TStoreChainCommWorker.SCSCommandType.sendExternalIssue, aSend);
      lvRun.listener = null;
      lvRun.run();
      if (lvRun.retErr != null) {
        throw lvRun.retErr;
      }
      return lvRun.received;
    } else if (locLog != null)
      locLog.logEvent(Level.SEVERE,
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    throw new EStoreServerDsException(Messages.getInstance().getString(
        "TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
  }

  @Override
  public UdrStruct mmSendObrotOpakowaniami(UdrStruct aSend) throws EStoreServerDsException {
    // Sends a packaging turnover document and returns the server's reply.
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[mmSendObrotOpakowaniami]");
    if (remoteRes != null && getConnectionStatus()) {
      TStoreChainClientLib.RunDbxSendAndReceiveStruct lvRun = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog,
          TStoreChainCommWorker.SCSCommandType.sendObrotOpakowaniami, aSend);
      lvRun.listener = null;
      lvRun.run();
      if (lvRun.retErr != null) {
        throw lvRun.retErr;
      }
      return lvRun.received;
    } else if (locLog != null)
      locLog.logEvent(Level.SEVERE,
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    throw new EStoreServerDsException(Messages.getInstance().getString(
        "TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
  }

  @Override
  public UdrStruct mmSendReclamation(UdrStruct aSend) throws EStoreServerDsException {
    // Sends a complaint document with sendReclamation and returns the received struct.
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[mmSendReclamation]");
    if (remoteRes != null && getConnectionStatus()) {
      TStoreChainClientLib.RunDbxSendAndReceiveStruct lvRun = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog,
          TStoreChainCommWorker.SCSCommandType.sendReclamation, aSend);
      lvRun.listener = null;
      lvRun.run();
      if (lvRun.retErr != null) {
        throw lvRun.retErr;
      }
      return lvRun.received;
    } else if (locLog != null)
      locLog.logEvent(Level.SEVERE,
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    throw new EStoreServerDsException(Messages.getInstance().getString(
        "TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
  }

  @Override
  public UdrStruct mmZamowienieWewnetrzneSend(UdrStruct aSend) throws EStoreServerDsException {
    // Sends an internal order with the sendZamowienieWewnetrzne command and returns the reply.
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[mmZamowienieWewnetrzneSend]");
    if (remoteRes != null && getConnectionStatus()) {
      TStoreChainClientLib.RunDbxSendAndReceiveStruct lvRun = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog,
          TStoreChainCommWorker.SCSCommandType.sendZamowienieWewnetrzne, aSend);
      lvRun.listener = null;
      lvRun.run();
      if (lvRun.retErr != null) {
        throw lvRun.retErr;
      }
      return lvRun.received;
    } else if (locLog != null)
      locLog.logEvent(Level.SEVERE,
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    throw new EStoreServerDsException(Messages.getInstance().getString(
        "TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
  }

  public UdrStruct mmSendZamowienieWewnetrzne(UdrStruct aSend) throws EStoreServerDsException {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[mmSendZamowienieWewnetrzne]");
    if (remoteRes != null && getConnectionStatus()) {
      TStoreChainClientLib.RunDbxSendAndReceiveStruct lvRun = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog,
          TStoreChainCommWorker.SCSCommandType.sendZamowienieWewnetrzne, aSend);
      lvRun.listener = null;
      lvRun.run();
      if (lvRun.retErr != null) {
        throw lvRun.retErr;
      }
      return lvRun.received;
    } else if (locLog != null)
      locLog.logEvent(Level.SEVERE,
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    throw new EStoreServerDsException(Messages.getInstance().getString(
        "TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
  }

  /**
   * Sends an external delivery correction and returns the received struct.
   */
  @Override
  public UdrStruct mmSendExternalDeliveryCorrection(UdrStruct aSend) throws EStoreServerDsException {
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[mmSendExternalDeliveryCorrection]");
    if (remoteRes != null && getConnectionStatus()) {
      TStoreChainClientLib.RunDbxSendAndReceiveStruct lvRun = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog,
          TStoreChainCommWorker.SCSCommandType.sendExternalDeliveryCorrection, aSend);
      lvRun.listener = null;
      lvRun.run();
      if (lvRun.retErr != null) {
        throw lvRun.retErr;
      }
      return lvRun.received;
    } else if (locLog != null)
      locLog.logEvent(Level.SEVERE,
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    throw new EStoreServerDsException(Messages.getInstance().getString(
        "TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
  }

  /**
   * Reads inventory documents. The request is built before the connection check, so a null aTime
   * throws NullPointerException even when offline; aFirstDataExchangeStart may be null and is then
   * sent as a null date.
   */
  @Override
  public UdrClosableIterator readInventoryByTime(IDateTime aTime,
      IDateTime aFirstDataExchangeStart, int aMagId, int aKasaId) throws EStoreServerDsException {
    TBasicUdrStruct lvStruct = new TBasicUdrStruct();
    lvStruct.addIntegerValue("MagId", aMagId);
    lvStruct.addIntegerValue("KasaId", aKasaId);
    lvStruct.addDateValue("FromDate", aTime.getTime());
    lvStruct.addDateValue("FirstDataExchangeStart",
        aFirstDataExchangeStart != null ? aFirstDataExchangeStart.getTime() : null);
    // The log line includes MagId and the start time, using aTime's toString().
    if (locLog != null)
      locLog.logEvent(Level.INFO,
          "[readInventoryByTime] MagId=" + aMagId + ", od czasu:" + aTime.toString());
    if (remoteRes != null && getConnectionStatus()) {
      TStoreChainClientLib.RunDbxReadIterator lvRun = new TStoreChainClientLib.RunDbxReadIterator(remoteRes, locLog,
          TStoreChainCommWorker.SCSCommandType.getInventory, lvStruct);
      lvRun.listener = null;
      lvRun.run();
      // An error from the runner is rethrown before the iterator is considered.
      if (lvRun.retErr != null) {
        throw lvRun.retErr;
      }
      if (lvRun.retIter != null) {
        return lvRun.retIter;
      }
    }
    if (locLog != null)
      locLog.logEvent(Level.SEVERE,
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    throw new EStoreServerDsException(Messages.getInstance().getString(
        "TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
  }

  /**
   * Shared reader for document types keyed by shop: it builds the same request as readDocByTime
   * except that the store id goes out under ShopNumber instead of MagId. readMWByTime,
   * readWZByTime and readZamowienieWewnetrzneByTime come here; the other document readers use
   * readDocByTime.
   */
  private UdrClosableIterator readDocByTimeAndShopNumber(IDateTime aTime,
      IDateTime aFirstDataExchangeStart, int aMagId, int aKasaId, TStoreChainCommWorker.SCSCommandType aDbxCommand,
      String aInfo) throws EStoreServerDsException {
    TBasicUdrStruct lvStruct = new TBasicUdrStruct();
    lvStruct.addIntegerValue("ShopNumber", aMagId);
    lvStruct.addIntegerValue("KasaId", aKasaId);
    // aTime is required; FirstDataExchangeStart is sent as a null date when the optional second
    // time is missing.
    lvStruct.addDateValue("FromDate", aTime.getTime());
    lvStruct.addDateValue("FirstDataExchangeStart",
        aFirstDataExchangeStart != null ? aFirstDataExchangeStart.getTime() : null);
    // aInfo is only the log tag chosen by the caller, so each public reader keeps its own log
    // label.
    if (locLog != null)
      locLog.logEvent(Level.INFO, aInfo);
    if (remoteRes != null && getConnectionStatus()) {
      TStoreChainClientLib.RunDbxReadIterator lvRun = new TStoreChainClientLib.RunDbxReadIterator(remoteRes, locLog, aDbxCommand, lvStruct);
      lvRun.listener = null;
      lvRun.run();
      if (lvRun.retErr != null) {
        throw lvRun.retErr;
      }
      if (lvRun.retErr != null) {
        throw lvRun.retErr;
      }
      // The iterator is returned open; a run with no iterator and no error ends in the
      // no-connection exception.
      if (lvRun.retIter != null) {
        return lvRun.retIter;
      }
    }
    if (locLog != null)
      locLog.logEvent(Level.SEVERE,
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    throw new EStoreServerDsException(Messages.getInstance().getString(
        "TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
  }

  /**
   * Shared reader for document types keyed by store: request fields MagId, KasaId, FromDate from
   * aTime and FirstDataExchangeStart from the optional second time; aDbxCommand selects the
   * document type.
   */
  private UdrClosableIterator readDocByTime(IDateTime aTime, IDateTime aFirstDataExchangeStart,
      int aMagId, int aKasaId, TStoreChainCommWorker.SCSCommandType aDbxCommand, String aInfo)
      throws EStoreServerDsException {
    TBasicUdrStruct lvStruct = new TBasicUdrStruct();
    lvStruct.addIntegerValue("MagId", aMagId);
    lvStruct.addIntegerValue("KasaId", aKasaId);
    lvStruct.addDateValue("FromDate", aTime.getTime());
    lvStruct.addDateValue("FirstDataExchangeStart",
        aFirstDataExchangeStart != null ? aFirstDataExchangeStart.getTime() : null);
    if (locLog != null)
      locLog.logEvent(Level.INFO, aInfo);
    if (remoteRes != null && getConnectionStatus()) {
      // All callers share this single runner setup, so a change to the request keys here affects
      // every document reader that delegates to it.
      TStoreChainClientLib.RunDbxReadIterator lvRun = new TStoreChainClientLib.RunDbxReadIterator(remoteRes, locLog, aDbxCommand, lvStruct);
      lvRun.listener = null;
      lvRun.run();
      if (lvRun.retErr != null) {
        throw lvRun.retErr;
      }
      if (lvRun.retErr != null) {
        throw lvRun.retErr;
      }
      // The iterator is the caller's to close.
      if (lvRun.retIter != null) {
        return lvRun.retIter;
      }
    }
    if (locLog != null)
      locLog.logEvent(Level.SEVERE,
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    throw new EStoreServerDsException(Messages.getInstance().getString(
        "TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
  }

  /**
   * Like readDocByTime but without the FirstDataExchangeStart key; used for product lots.
   */
  private UdrClosableIterator readPartieTowaruByTime(IDateTime aTime, int aMagId, int aKasaId,
      TStoreChainCommWorker.SCSCommandType aDbxCommand, String aInfo) throws EStoreServerDsException {
    TBasicUdrStruct lvStruct = new TBasicUdrStruct();
    lvStruct.addIntegerValue("MagId", aMagId);
    lvStruct.addIntegerValue("KasaId", aKasaId);
    lvStruct.addDateValue("FromDate", aTime.getTime());
    if (locLog != null)
      locLog.logEvent(Level.INFO, aInfo);
    if (remoteRes != null && getConnectionStatus()) {
      TStoreChainClientLib.RunDbxReadIterator lvRun = new TStoreChainClientLib.RunDbxReadIterator(remoteRes, locLog, aDbxCommand, lvStruct);
      lvRun.listener = null;
      lvRun.run();
      if (lvRun.retErr != null) {
        throw lvRun.retErr;
      }
      if (lvRun.retErr != null) {
        throw lvRun.retErr;
      }
      // Only an actual iterator is returned; otherwise the no-connection message is used.
      if (lvRun.retIter != null) {
        return lvRun.retIter;
      }
    }
    if (locLog != null)
      locLog.logEvent(Level.SEVERE,
              "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    throw new EStoreServerDsException(Messages.getInstance().getString(
            "TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
  }

  /**
   * Reads external delivery corrections through readDocByTime with no second time.
   */
  @Override
  public UdrClosableIterator readPZCorrectionByTime(IDateTime aTime, int aMagId, int aKasaId) throws EStoreServerDsException {
    return readDocByTime(aTime, null, aMagId, aKasaId, TStoreChainCommWorker.SCSCommandType.getExternalDeliveryCorrection, "[readPZCorrectionByTime]");
  }
  
  @Override
  public UdrClosableIterator dbxReadConfigParamsForPos(IDateTime aTime) throws EStoreServerDsException {
    // Reads POS configuration parameters changed since aTime, sent under ImportTime; aTime must be
    // non-null once connected.
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[dbxReadConfigParamsForPos]");
    if (remoteRes != null && getConnectionStatus()) {
      TBasicUdrStruct lvStruct = new TBasicUdrStruct();
      lvStruct.addDateValue("ImportTime", aTime.getTime());
      TStoreChainClientLib.RunDbxReadIterator lvRun = new TStoreChainClientLib.RunDbxReadIterator(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readConfigParamsForPos, lvStruct);
      lvRun.listener = null;
      lvRun.run();
      if (lvRun.retErr != null) {
        throw lvRun.retErr;
      }
      // The parameters come back as a closable iterator.
      if (lvRun.retIter != null) {
        return lvRun.retIter;
      }
    }
    if (locLog != null)
      locLog.logEvent(Level.SEVERE,
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    throw new EStoreServerDsException(Messages.getInstance().getString(
        "TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
  }
  
  @Override
  public UdrClosableIterator dbxReadPointsRuleLoyaltySystem() throws EStoreServerDsException {
    // Reads the points rules of the loyalty system; the request is an empty struct rather than
    // null.
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[dbxReadPointsRuleLoyaltySystem]");
    if (remoteRes != null && getConnectionStatus()) {
      TBasicUdrStruct lvStruct = new TBasicUdrStruct();
      TStoreChainClientLib.RunDbxReadIterator lvRun = new TStoreChainClientLib.RunDbxReadIterator(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readPointsRuleLoyaltySystem, lvStruct);
      lvRun.listener = null;
      lvRun.run();
      if (lvRun.retErr != null) {
        throw lvRun.retErr;
      }
      if (lvRun.retIter != null) {
        return lvRun.retIter;
      }
    }
    if (locLog != null)
      locLog.logEvent(Level.SEVERE,
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    throw new EStoreServerDsException(Messages.getInstance().getString(
        "TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
  }
  
  @Override
  public UdrClosableIterator dbxReadWebRulesDiscountLoyaltySystem(IDateTime aTime, String[] aExtIds, boolean aReadOnly, boolean aSkipRestoringSubshop) throws EStoreServerDsException {
    // Reads web discount and loyalty rules as an iterator. The request carries StartTime, an ExtId
    // table of strings, readOnlyMPlatform and ImportRuleSkipShop.
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[dbxReadWebRulesDiscountLoyaltySystem]");
    if (remoteRes != null && getConnectionStatus()) {
      TBasicUdrStruct lvStruct = new TBasicUdrStruct();
      // Everything that builds the request sits in one try: a null aTime or a failure while
      // filling the table becomes EStoreServerDsException with the original message and cause.
      try {
        lvStruct.addDateValue("StartTime", aTime.getTime());
        TBaseUdrTable lvExtIds = new TBaseUdrTable(UdrStruct.FieldType.STRING);
        // A null aExtIds yields an empty STRING table rather than omitting the ExtId key.
        if(aExtIds != null) {
          for (int i = 0; i < aExtIds.length; i++)
            lvExtIds.addElement(aExtIds[i]);
        }
        lvStruct.addTableValue("ExtId", lvExtIds);
        lvStruct.addBooleanValue("readOnlyMPlatform", aReadOnly);
        lvStruct.addBooleanValue("ImportRuleSkipShop", aSkipRestoringSubshop);
      } catch (Throwable e) {
        throw new EStoreServerDsException(e.getMessage(), e);
      }
      TStoreChainClientLib.RunDbxReadIterator lvRun = new TStoreChainClientLib.RunDbxReadIterator(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readWebRulesDiscountLoyaltySystem, lvStruct);
      lvRun.listener = null;
      lvRun.run();
      if (lvRun.retErr != null) {
        throw lvRun.retErr;
      }
      if (lvRun.retIter != null) {
        return lvRun.retIter;
      }
    }
    if (locLog != null)
      locLog.logEvent(Level.SEVERE,
          "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    throw new EStoreServerDsException(Messages.getInstance().getString(
        "TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
  }
  
  @Override
  public UdrStruct dbxCustomerSend(UdrStruct aSend) throws EStoreServerDsException {
    // Sends a customer record with sendCustomer and returns the received struct unchecked.
    if (locLog != null)
      locLog.logEvent(Level.INFO, "[dbxCustomerSend]");
    if (remoteRes != null && getConnectionStatus()) {
      TStoreChainClientLib.RunDbxSendAndReceiveStruct lvRun = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.sendCustomer, aSend);
      lvRun.listener = null;
      lvRun.run();
      if (lvRun.retErr != null) {
        throw lvRun.retErr;
      }
      return lvRun.received;
    } else if (locLog != null)
      locLog.logEvent(Level.SEVERE,
              "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
    throw new EStoreServerDsException(Messages.getInstance().getString(
            "TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
  }

	/**
	 * Sends an operator record. The reply is returned only if it has at least one field; an empty
	 * reply struct reaches the caller as null. received is dereferenced here, so it must be
	 * non-null.
	 */
	@Override
	public UdrStruct dbxOperatorSend(UdrStruct receivedRecord) throws EStoreServerDsException {
		if (locLog != null) locLog.logEvent(Level.INFO, "[dbxOperatorSend]");
		if ((remoteRes != null) && (getConnectionStatus())) {
			RunDbxSendAndReceiveStruct runSendStruct = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, 
					SCSCommandType.sendOperator, receivedRecord);
			runSendStruct.listener = null;
			runSendStruct.run();
			if (runSendStruct.retErr != null) throw runSendStruct.retErr;
			return (runSendStruct.received.asIterator().hasNext()) ? runSendStruct.received : null;
		}
		if (locLog != null) locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	/**
	 * Sends a product record with sendProduct and returns the received struct as is.
	 */
	@Override
	public UdrStruct dbxProductSend(UdrStruct receivedRecords) throws EStoreServerDsException {
		if (locLog != null) locLog.logEvent(Level.INFO, "[dbxProductSend]");
		if ((remoteRes != null) && (getConnectionStatus())) {
			RunDbxSendAndReceiveStruct runSendStruct = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, 
					SCSCommandType.sendProduct, receivedRecords);
			runSendStruct.listener = null;
			runSendStruct.run();
			if (runSendStruct.retErr != null) throw runSendStruct.retErr;
			return runSendStruct.received;
		}
		if (locLog != null) locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	/**
	 * Sends a supplier return document and returns the server's reply.
	 */
	@Override
	public UdrStruct mmZwrotDoDostawcy(UdrStruct receivedRecords) throws EStoreServerDsException {
		if (locLog != null) locLog.logEvent(Level.INFO, "[mmZwrotDoDostawcy]");
		if ((remoteRes != null) && (getConnectionStatus())) {
			RunDbxSendAndReceiveStruct runSendStruct = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, 
					SCSCommandType.sendZwrotDoDostawcy, receivedRecords);
			runSendStruct.listener = null;
			runSendStruct.run();
			if (runSendStruct.retErr != null) throw runSendStruct.retErr;
			return runSendStruct.received;
		}
		if (locLog != null) locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	/**
	 * Sends a transfer of marked-down products with its own command; flow identical to
	 * mmZwrotDoDostawcy.
	 */
	@Override
	public UdrStruct mmPrzesuniecieTowarowPrzecenionych(UdrStruct receivedRecords) throws EStoreServerDsException {
		if (locLog != null) locLog.logEvent(Level.INFO, "[mmPrzesuniecieTowarowPrzecenionych]");
		if ((remoteRes != null) && (getConnectionStatus())) {
			RunDbxSendAndReceiveStruct runSendStruct = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, 
					SCSCommandType.sendPrzesuniecieTowarowPrzecenionych, receivedRecords);
			runSendStruct.listener = null;
			runSendStruct.run();
			if (runSendStruct.retErr != null) throw runSendStruct.retErr;
			return runSendStruct.received;
		}
		if (locLog != null) locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	/**
	 * Reads waste documents with MagId, KasaId and FromDate; the request is built before the
	 * connection check, so dateTime must be non-null even offline.
	 */
	@Override
	public UdrClosableIterator readWasteByTime(IDateTime dateTime, int locationId, int posId) throws EStoreServerDsException {
		TBasicUdrStruct struct = new TBasicUdrStruct();
		struct.addIntegerValue("MagId", locationId);
		struct.addIntegerValue("KasaId", posId);
		struct.addDateValue("FromDate", dateTime.getTime());
		if (locLog != null) locLog.logEvent(Level.INFO, "[readWasteByTime]");
		if ((remoteRes != null) && (getConnectionStatus())) {
			RunDbxReadIterator runReceivedStruct = new TStoreChainClientLib.RunDbxReadIterator(remoteRes, locLog, 
					SCSCommandType.getWaste, struct);
			runReceivedStruct.listener = null;
			runReceivedStruct.run();
			// On this line an error wins; the next line returns the iterator only if one exists.
			if (runReceivedStruct.retErr != null) throw runReceivedStruct.retErr;
			if (runReceivedStruct.retIter != null) return runReceivedStruct.retIter;
		}
		if (locLog != null) locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	/**
	 * Sends a vignette document; the reply is ignored and the method returns as soon as no error
	 * was recorded.
	 */
	@Override
	public void dbxSendVignetteDocument(UdrStruct receivedRecords) throws EStoreServerDsException {
		if (locLog != null) locLog.logEvent(Level.INFO, "[dbxSendVignetteDocument]");
		if ((remoteRes != null) && (getConnectionStatus())) {
			RunDbxSendAndReceiveStruct runSendStruct = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, 
					SCSCommandType.sendVignetteDoc, receivedRecords);
			runSendStruct.listener = null;
			runSendStruct.run();
			if (runSendStruct.retErr != null) throw runSendStruct.retErr;
			return;
		}
		if (locLog != null) locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	/**
	 * Reads contracts through readDocByTime, with locationId as MagId and posId as KasaId.
	 */
	@Override
	public UdrClosableIterator readContractbyTime(IDateTime dateTime, int locationId, int posId) throws EStoreServerDsException {
		return readDocByTime(dateTime, null, locationId, posId, SCSCommandType.getContract, "[readContractbyTime]");
	}

	/**
	 * Sends FIFO data with sendFifo and returns the received struct.
	 */
	@Override
	public UdrStruct dbxSendFifo(UdrStruct receivedRecords) throws EStoreServerDsException {
		if (locLog != null) locLog.logEvent(Level.INFO, "[dbxSendFifo]");
		if ((remoteRes != null) && (getConnectionStatus())) {
			RunDbxSendAndReceiveStruct runSendStruct = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, 
					SCSCommandType.sendFifo, receivedRecords);
			runSendStruct.listener = null;
			runSendStruct.run();
			if (runSendStruct.retErr != null) throw runSendStruct.retErr;
			return runSendStruct.received;
		}
		if (locLog != null) locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public UdrStruct dbxSendLotClear(UdrStruct receivedRecords) throws EStoreServerDsException {
		// When logging, writes one INFO line per element of the LotClears table before sending,
		// each with its LotExternalId, ReceiptExternalId and ItemExternalId.
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[dbxSendLotClear] Rozpoczęcia wysyłania partii ");
			try {
				UdrTable wiaderka = receivedRecords.getFieldTableValue("LotClears");
				for (int i = 0; i < wiaderka.getCount(); i++) {
					// Each table element is cast to UdrStruct; any failure while reading,
					// including a missing table or a different element type, is printed and stops
					// the listing but not the send below.
					UdrStruct wiaderko = (UdrStruct) wiaderka.getValue(i);
					
					String komunikat = "     [sendLotClear]";					
					String lotExternalId = wiaderko.getFieldStringValue("LotExternalId");
					String receiptExternalId = wiaderko.getFieldStringValue("ReceiptExternalId");
					String itemExternalId = wiaderko.getFieldStringValue("ItemExternalId");
					String szczegoly = " LotExternalId=" + lotExternalId + ", ReceiptExternalId=" + receiptExternalId + ", ItemExternalId=" + itemExternalId;
					
					komunikat = komunikat + szczegoly;
					
					locLog.logEvent(Level.INFO, komunikat);
				}
			}
			catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
		
		// The send runs whether or not the listing above succeeded.
		if ((remoteRes != null) && (getConnectionStatus())) {
			RunDbxSendAndReceiveStruct runSendStruct = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, 
					SCSCommandType.sendLotClear, receivedRecords);
			runSendStruct.listener = null;
			runSendStruct.run();
			if (runSendStruct.retErr != null) throw runSendStruct.retErr;
			// The completion line is logged only after a run without error.
			if (locLog != null) locLog.logEvent(Level.INFO, "[dbxSendLotClear] Zakończenie wysyłania partii ");
			return runSendStruct.received;
		}
		if (locLog != null) locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public UdrStruct dbxSendLotStore(UdrStruct receivedRecords) throws EStoreServerDsException {
		// Logs ProdExtId, ReceiptExtId and ItemExtId from the struct; if any read fails the
		// message stays as the bare tag, and the send continues.
		if (locLog != null) {
			String komunikat = "[dbxSendLotStore]";					
			try {
				String prodExtId = receivedRecords.getFieldStringValue("ProdExtId");
				String receiptExtId = receivedRecords.getFieldStringValue("ReceiptExtId");
				String itemExtId = receivedRecords.getFieldStringValue("ItemExtId");
				String szczegoly = " ProdExtId=" + prodExtId + ", ReceiptExtId=" + receiptExtId + ", ItemExtId=" + itemExtId;
				komunikat = komunikat + szczegoly;
			}
			catch (Throwable ignore) {
			}
			locLog.logEvent(Level.INFO, komunikat);
		}		
		
		// Sends the lot store struct with sendLotStore and returns the reply unchecked.
		if ((remoteRes != null) && (getConnectionStatus())) {
			RunDbxSendAndReceiveStruct runSendStruct = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, 
					SCSCommandType.sendLotStore, receivedRecords);
			runSendStruct.listener = null;
			runSendStruct.run();
			if (runSendStruct.retErr != null) throw runSendStruct.retErr;
			return runSendStruct.received;
		}
		if (locLog != null) locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public UdrClosableIterator readDokumentZmianyVatbyTime(IDateTime dateTime, int locationId, int posId) throws EStoreServerDsException {
		// Reads VAT-change documents with MagId, KasaId and FromDate; the command constant here
		// starts with an upper-case letter, ReadDokumentZmianaVat.
		TBasicUdrStruct struct = new TBasicUdrStruct();
		struct.addIntegerValue("MagId", locationId);
		struct.addIntegerValue("KasaId", posId);
		struct.addDateValue("FromDate", dateTime.getTime());
		if (locLog != null) locLog.logEvent(Level.INFO, "[readDokumentZmianyVatbyTime]");
		if ((remoteRes != null) && (getConnectionStatus())) {
			RunDbxReadIterator runReceivedStruct = new TStoreChainClientLib.RunDbxReadIterator(remoteRes, locLog, 
					SCSCommandType.ReadDokumentZmianaVat, struct);
			runReceivedStruct.listener = null;
			runReceivedStruct.run();
			if (runReceivedStruct.retErr != null) throw runReceivedStruct.retErr;
			if (runReceivedStruct.retIter != null) return runReceivedStruct.retIter;
		}
		if (locLog != null) locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public UdrStruct mmZamowienieZewnetrzneSend(UdrStruct receivedRecords) throws EStoreServerDsException {
		// Sends an external order with sendZamowienieZewnetrzne and returns the received struct.
		if (locLog != null) locLog.logEvent(Level.INFO, "[mmZamowienieZewnetrzneSend]");
		if ((remoteRes != null) && (getConnectionStatus())) {
			RunDbxSendAndReceiveStruct runSendStruct = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, 
					SCSCommandType.sendZamowienieZewnetrzne, receivedRecords);
			runSendStruct.listener = null;
			runSendStruct.run();
			if (runSendStruct.retErr != null) throw runSendStruct.retErr;
			return runSendStruct.received;
		}
		if (locLog != null) locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public int documentCounterRead(DocType dokumentType) throws EStoreServerDsException {
		// Reads the counter for one document type. The type goes out as its toString() under
		// DocType and the result is the integer DocumentCounter from the reply.
		TBasicUdrStruct struct = new TBasicUdrStruct();
		struct.addStringValue("DocType", dokumentType.toString());
		if (locLog != null) locLog.logEvent(Level.INFO, "[documentCounterRead]");
		if ((remoteRes != null) && (getConnectionStatus())) {
			RunDbxSendAndReceiveStruct runSendStruct = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, 
					SCSCommandType.documentCounterRead, struct);
			runSendStruct.listener = null;
			runSendStruct.run();
			if (runSendStruct.retErr != null) throw runSendStruct.retErr;
			// A null reply skips this block and falls through to the no-connection exception, even
			// though the run succeeded.
			if (runSendStruct.received != null) {
				try {
					// A UdrException while reading the counter is printed and rethrown as
					// EStoreServerDsException carrying only its localized message, without the
					// cause.
					return runSendStruct.received.getFieldIntegerValue("DocumentCounter");
				} catch (UdrException ex) {
					ex.printStackTrace();
					throw new EStoreServerDsException(ex.getLocalizedMessage());
				}				
			}
		}
		if (locLog != null) locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public boolean quantityIsAvailable(int itemId, INumber quantityToRelease) throws EStoreServerDsException {
		// Asks whether quantityToRelease of item itemId is available; the quantity is sent as a
		// BigDecimal under quantity and the answer is the boolean quantityIsAvailable field.
		TBasicUdrStruct struct = new TBasicUdrStruct();
		struct.addIntegerValue("TowId", itemId);
		struct.addBigDecimalValue("quantity", quantityToRelease.asBigDecimal());
		if (locLog != null) locLog.logEvent(Level.INFO, "[quantityIsAvailable]");
		if ((remoteRes != null) && (getConnectionStatus())) {
			RunDbxSendAndReceiveStruct runSendStruct = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, 
					SCSCommandType.quantityIsAvailable, struct);
			runSendStruct.listener = null;
			runSendStruct.run();
			if (runSendStruct.retErr != null) throw runSendStruct.retErr;
			// The same null-reply and UdrException rules apply as in documentCounterRead.
			if (runSendStruct.received != null) {
				try {
					return runSendStruct.received.getFieldBooleanValue("quantityIsAvailable");
				} catch (UdrException ex) {
					ex.printStackTrace();
					throw new EStoreServerDsException(ex.getLocalizedMessage());
				}				
			}
		}
		if (locLog != null) locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public int documentCounterIncAndRead(DocType dokumentType) throws EStoreServerDsException {
		// Same request as documentCounterRead, sent with documentCounterIncAndRead; the reply's
		// DocumentCounter field is returned.
		TBasicUdrStruct struct = new TBasicUdrStruct();
		struct.addStringValue("DocType", dokumentType.toString());
		if (locLog != null) locLog.logEvent(Level.INFO, "[documentCounterIncAndRead]");
		if ((remoteRes != null) && (getConnectionStatus())) {
			RunDbxSendAndReceiveStruct runSendStruct = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, 
					SCSCommandType.documentCounterIncAndRead, struct);
			runSendStruct.listener = null;
			runSendStruct.run();
			if (runSendStruct.retErr != null) throw runSendStruct.retErr;
			if (runSendStruct.received != null) {
				try {
					return runSendStruct.received.getFieldIntegerValue("DocumentCounter");
				} catch (UdrException ex) {
					ex.printStackTrace();
					throw new EStoreServerDsException(ex.getLocalizedMessage());
				}				
			}
		}
		if (locLog != null) locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public void documentCounterWrite(DocType dokumentType, int counter) throws EStoreServerDsException {
		// Not supported by this client: every call throws, whatever the arguments.
		throw new EStoreServerDsException("TStoreChainClientService.documentCounterWrite() - funkcja niezaimplementowana");
	}

	@Override
	public boolean isRemoteDocumentCounterSupported() throws EStoreServerDsException {
		// Always true, without contacting the server.
		return true;
	}

	@Override
	public boolean quantityLock(int itemId, INumber quantityToRelease, boolean lockForZeroOrLessQuantity) throws EStoreServerDsException {
		// Asks the server to lock a quantity of item itemId. lockForZeroOrLessQuantity goes out as
		// negativeQuantityAllowed, and the reply's quantityLock field is returned.
		TBasicUdrStruct struct = new TBasicUdrStruct();
		struct.addIntegerValue("TowId", itemId);
		struct.addBigDecimalValue("quantity", quantityToRelease.asBigDecimal());
		struct.addBooleanValue("negativeQuantityAllowed", lockForZeroOrLessQuantity);
		if (locLog != null) locLog.logEvent(Level.INFO, "[quantityIsAvailable]");
		if ((remoteRes != null) && (getConnectionStatus())) {
			RunDbxSendAndReceiveStruct runSendStruct = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes, locLog, 
					SCSCommandType.quantityLock, struct);
			runSendStruct.listener = null;
			runSendStruct.run();
			if (runSendStruct.retErr != null) throw runSendStruct.retErr;
			if (runSendStruct.received != null) {
				try {
					// A reply whose quantityLock field cannot be read becomes
					// EStoreServerDsException with the localized message only.
					return runSendStruct.received.getFieldBooleanValue("quantityLock");
				} catch (UdrException ex) {
					ex.printStackTrace();
					throw new EStoreServerDsException(ex.getLocalizedMessage());
				}				
			}
		}
		if (locLog != null) locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public void dbxSendExceptionTab(
			IStoreChainClientExceptionInfo[] exceptionInfoTab)
			throws EStoreServerDsException {
		// The exception table is converted by TStoreChainStatusWorker before logging or any
		// connection check; a conversion failure becomes EStoreServerDsException with the cause
		// attached.
		TBasicUdrStruct struct = new TBasicUdrStruct();
		try {
			struct.addTableValue("ExceptionTab", 
					TStoreChainStatusWorker.generateUdrTabFromExceptionInfo(exceptionInfoTab));
		} catch (UdrException e) {
			throw new EStoreServerDsException(e.getMessage(), e);
		}
		if (locLog != null){
			locLog.logEvent(Level.INFO, "[dbxSendExceptionTab]");
		}
		// The two nested ifs have the same effect as the combined condition used elsewhere: no
		// remoteRes or no connection leads to the exception below.
		if (remoteRes != null) {
			if (getConnectionStatus()) {
				TStoreChainClientLib.RunDbxSendAndReceiveStruct rdsags = 
					new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes,
							locLog,
							TStoreChainCommWorker.SCSCommandType.sendExceptionTab,
							struct);
				rdsags.listener = null;
				rdsags.run();
				if (rdsags.retErr != null){
					throw rdsags.retErr;
				}
				// The reply is not read; success means only that no error was recorded.
				return;
			}
		}
		if (locLog != null){
			locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
		}
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public INumber quantityRead(int towId) throws EStoreServerDsException{
		// Reads the quantity of item towId; the reply's BigDecimal quantity field is wrapped into
		// an INumber by TNumbersFactory.
		TBasicUdrStruct struct = new TBasicUdrStruct();
		struct.addIntegerValue("TowId", towId);
		if (locLog != null){
			locLog.logEvent(Level.INFO, "[quantityIsAvailable]");
		}
		if (remoteRes != null) {
			if (getConnectionStatus()) {
				TStoreChainClientLib.RunDbxSendAndReceiveStruct rdsags = 
					new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes,
							locLog,
							TStoreChainCommWorker.SCSCommandType.quantityRead,
							struct);
				rdsags.listener = null;
				rdsags.run();
				if (rdsags.retErr != null){
					throw rdsags.retErr;
				}
				// A null reply falls through to the no-connection exception; a quantity field that
				// cannot be read becomes EStoreServerDsException after its stack trace is printed.
				if (rdsags.received != null) {
					try {
						return TNumbersFactory.createNumber(rdsags.received.getFieldBigDecimalValue("quantity"));
					} catch (UdrException e) {
						e.printStackTrace();
						throw new EStoreServerDsException(e.getLocalizedMessage());
					}
				}
			}
		}
		if (locLog != null){
			locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
		}
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public void quantityRemove(int towId, INumber quantity,
			boolean isIncome,
			INumber purchasePrice) throws EStoreServerDsException{
		// Removes a quantity of item towId, sending quantity, IsIncome and PurchasePrice; quantity
		// and purchasePrice must be non-null because asBigDecimal() is called on both before any
		// check.
		TBasicUdrStruct struct = new TBasicUdrStruct();
		struct.addIntegerValue("TowId", towId);
		struct.addBigDecimalValue("quantity", quantity.asBigDecimal());
		struct.addBooleanValue("IsIncome", isIncome);
		struct.addBigDecimalValue("PurchasePrice", purchasePrice.asBigDecimal());
		if (locLog != null){
			locLog.logEvent(Level.INFO, "[quantityRemove]");
		}
		if (remoteRes != null) {
			if (getConnectionStatus()) {
				TStoreChainClientLib.RunDbxSendAndReceiveStruct rdsags = 
					new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes,
							locLog,
							TStoreChainCommWorker.SCSCommandType.quantityRemove,
							struct);
				rdsags.listener = null;
				rdsags.run();
				if (rdsags.retErr != null){
					throw rdsags.retErr;
				}
				// The reply content is ignored, but it must be non-null: a successful run without
				// a reply is reported with the no-connection message.
				if (rdsags.received != null) {
					return;
				}
			}
		}
		if (locLog != null){
			locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
		}
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public void quantityRemoveLocked(int towId, INumber lockedQuantity)
			throws EStoreServerDsException{
		// Removes a locked quantity of item towId; lockedQuantity goes out under quantity and must
		// be non-null.
		TBasicUdrStruct struct = new TBasicUdrStruct();
		struct.addIntegerValue("TowId", towId);
		struct.addBigDecimalValue("quantity", lockedQuantity.asBigDecimal());
		if (locLog != null){
			locLog.logEvent(Level.INFO, "[quantityRemoveLocked]");
		}
		if (remoteRes != null) {
			if (getConnectionStatus()) {
				TStoreChainClientLib.RunDbxSendAndReceiveStruct rdsags = 
					new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes,
							locLog,
							TStoreChainCommWorker.SCSCommandType.quantityRemoveLocked,
							struct);
				rdsags.listener = null;
				rdsags.run();
				if (rdsags.retErr != null){
					throw rdsags.retErr;
				}
				// As in quantityRemove, only the presence of a reply counts as success.
				if (rdsags.received != null) {
					return;
				}
			}
		}
		if (locLog != null){
			locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
		}
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public void quantityUnlock(int towId, INumber quantity)
			throws EStoreServerDsException{
		// Releases a lock on a quantity of item towId; same request shape and success rule as
		// quantityRemoveLocked.
		TBasicUdrStruct struct = new TBasicUdrStruct();
		struct.addIntegerValue("TowId", towId);
		struct.addBigDecimalValue("quantity", quantity.asBigDecimal());
		if (locLog != null){
			locLog.logEvent(Level.INFO, "[quantityUnlock]");
		}
		if (remoteRes != null) {
			if (getConnectionStatus()) {
				TStoreChainClientLib.RunDbxSendAndReceiveStruct rdsags = 
					new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes,
							locLog,
							TStoreChainCommWorker.SCSCommandType.quantityUnlock,
							struct);
				rdsags.listener = null;
				rdsags.run();
				if (rdsags.retErr != null){
					throw rdsags.retErr;
				}
				if (rdsags.received != null) {
					return;
				}
			}
		}
		if (locLog != null){
			locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
		}
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public UdrClosableIterator dbxReadImagesForConfig(IDateTime importTime) throws EStoreServerDsException {
		// Reads the images for configuration changed since importTime, sent under ImportTime, as a
		// closable iterator.
		if (locLog != null){
			locLog.logEvent(Level.INFO, "[dbxReadImagesForConfig]");
		}
		if (remoteRes != null) {
			if (getConnectionStatus()) {
				TBasicUdrStruct struct = new TBasicUdrStruct();
				struct.addDateValue("ImportTime", importTime.getTime()); 
				TStoreChainClientLib.RunDbxReadIterator rdsags = 
					new TStoreChainClientLib.RunDbxReadIterator(remoteRes, 
								locLog, 
								TStoreChainCommWorker.SCSCommandType.readImagesForConfig, 
								struct); 
				rdsags.listener = null;
				rdsags.run();
				if (rdsags.retErr != null){
					throw rdsags.retErr;
				}
				if (rdsags.retIter != null){
					return rdsags.retIter;
				}
			}
		}
		if (locLog != null){
			locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
		}
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public UdrClosableIterator dbxReadLotProfiles() throws EStoreServerDsException {
		// Reads lot profiles as an iterator; the request is an empty struct.
		if (locLog != null){
			locLog.logEvent(Level.INFO, "[dbxReadLotProfiles]");
		}
		if (remoteRes != null) {
			if (getConnectionStatus()) {
				TBasicUdrStruct struct = new TBasicUdrStruct();
				TStoreChainClientLib.RunDbxReadIterator rdsags = 
					new TStoreChainClientLib.RunDbxReadIterator(remoteRes, 
								locLog, 
								TStoreChainCommWorker.SCSCommandType.readLotProfiles, 
								struct); 
				rdsags.listener = null;
				rdsags.run();
				if (rdsags.retErr != null){
					throw rdsags.retErr;
				}
				if (rdsags.retIter != null){
					return rdsags.retIter;
				}
			}
		}
		if (locLog != null){
			locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
		}
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public UdrStruct dbxSendReceiptRefundInvoice(UdrStruct toSend) throws EStoreServerDsException{
		// Sends a receipt refund invoice as given and returns the received struct, possibly null.
		if (locLog != null){
			locLog.logEvent(Level.INFO, "[dbxSendReceiptRefundInvoice]");
		}
		if (remoteRes != null) {
			if (getConnectionStatus()) {
				TStoreChainClientLib.RunDbxSendAndReceiveStruct rdsags = 
					new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes,
							locLog,
							TStoreChainCommWorker.SCSCommandType.sendReceiptRefundInvoice,
							toSend);
				rdsags.listener = null;
				rdsags.run();
				if (rdsags.retErr != null){
					throw rdsags.retErr;
				}
				return rdsags.received;
			}
		}
		if (locLog != null){
			locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
		}
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public UdrStruct dbxSendAndReadTime(IDateTime clientTime) throws EStoreServerDsException{
		// Sends the client's time under ClientTime and returns the server's reply struct;
		// clientTime must be non-null once connected.
		if (locLog != null){
			locLog.logEvent(Level.INFO, "[dbxSendAndReadTime]");
		}
		if (remoteRes != null) {
			if (getConnectionStatus()) {
				TBasicUdrStruct struct = new TBasicUdrStruct();
				struct.addDateValue("ClientTime", clientTime.getTime()); 
				TStoreChainClientLib.RunDbxReadStruct rdsags = 
					new TStoreChainClientLib.RunDbxReadStruct(remoteRes, 
								locLog, 
								TStoreChainCommWorker.SCSCommandType.sendAndReadTime, 
								struct); 
				rdsags.listener = null;
				rdsags.run();
				if (rdsags.retErr != null){
					throw rdsags.retErr;
				}
				if (rdsags.retStruct != null){
					return rdsags.retStruct;
				}
			}
		}
		if (locLog != null){
			locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
		}
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public UdrStruct dbxReadCashOutForLatestShift(UdrStruct toSend) throws EStoreServerDsException {
		// Reads the cash-out data for the latest shift; the caller's struct is the request and the
		// reply comes back through retStruct.
		if (locLog != null){
			locLog.logEvent(Level.INFO, "[dbxReadCashOutForLatestShift]");
		}
		if (remoteRes != null) {
			if (getConnectionStatus()) {
				TStoreChainClientLib.RunDbxReadStruct rdsags = 
					new TStoreChainClientLib.RunDbxReadStruct(remoteRes,
							locLog,
							TStoreChainCommWorker.SCSCommandType.readCashOutForLatestShift,
							toSend);
				rdsags.listener = null;
				rdsags.run();
				if (rdsags.retErr != null){
					throw rdsags.retErr;
				}
				if (rdsags.retStruct != null){
					return rdsags.retStruct;
				}
			}
		}
		if (locLog != null){
			locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
		}
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public UdrStruct mmIsInventoryLotCleared(UdrStruct toSend) throws EStoreServerDsException {
		// Asks whether an inventory lot is cleared; the caller builds the request and receives the
		// server's struct.
		if (locLog != null){
			locLog.logEvent(Level.INFO, "[mmIsInventoryLotCleared]");
		}
		if (remoteRes != null) {
			if (getConnectionStatus()) {
				TStoreChainClientLib.RunDbxReadStruct rdsags = 
					new TStoreChainClientLib.RunDbxReadStruct(remoteRes,
							locLog,
							TStoreChainCommWorker.SCSCommandType.isInventoryLotCleared,
							toSend);
				rdsags.listener = null;
				rdsags.run();
				if (rdsags.retErr != null){
					throw rdsags.retErr;
				}
				if (rdsags.retStruct != null){
					return rdsags.retStruct;
				}
			}
		}
		if (locLog != null){
			locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
		}
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public UdrStruct dbxMonitoringTypeDefSend(UdrStruct toSend) throws EStoreServerDsException{
		// Sends a monitoring type definition and returns the received struct without a null check.
		if (locLog != null){
			locLog.logEvent(Level.INFO, "[dbxMonitoringTypeDefSend]");
		}
		if (remoteRes != null) {
			if (getConnectionStatus()) {
				TStoreChainClientLib.RunDbxSendAndReceiveStruct rdsags = 
					new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes,
							locLog,
							TStoreChainCommWorker.SCSCommandType.sendMonitoringTypeDef,
							toSend);
				rdsags.listener = null;
				rdsags.run();
				if (rdsags.retErr != null){
					throw rdsags.retErr;
				}
				return rdsags.received;
			}
		}
		if (locLog != null){
			locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
		}
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public UdrStruct dbxMonitoringOperationSend(UdrStruct toSend) throws EStoreServerDsException{
		// Sends a monitoring operation; same flow as dbxMonitoringTypeDefSend with its own
		// command.
		if (locLog != null){
			locLog.logEvent(Level.INFO, "[dbxMonitoringOperationSend]");
		}
		if (remoteRes != null) {
			if (getConnectionStatus()) {
				TStoreChainClientLib.RunDbxSendAndReceiveStruct rdsags = 
					new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes,
							locLog,
							TStoreChainCommWorker.SCSCommandType.sendMonitoringOperation,
							toSend);
				rdsags.listener = null;
				rdsags.run();
				if (rdsags.retErr != null){
					throw rdsags.retErr;
				}
				return rdsags.received;
			}
		}
		if (locLog != null){
			locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
		}
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public UdrStruct dbxMonitoringValChangeSend(UdrStruct toSend) throws EStoreServerDsException{
		// Sends a monitoring value change and returns the server's reply as received.
		if (locLog != null){
			locLog.logEvent(Level.INFO, "[dbxMonitoringValChangeSend]");
		}
		if (remoteRes != null) {
			if (getConnectionStatus()) {
				TStoreChainClientLib.RunDbxSendAndReceiveStruct rdsags = 
					new TStoreChainClientLib.RunDbxSendAndReceiveStruct(remoteRes,
							locLog,
							TStoreChainCommWorker.SCSCommandType.sendMonitoringValChange,
							toSend);
				rdsags.listener = null;
				rdsags.run();
				if (rdsags.retErr != null){
					throw rdsags.retErr;
				}
				return rdsags.received;
			}
		}
		if (locLog != null){
			locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
		}
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public UdrClosableIterator readMMDocParam() throws EStoreServerDsException {
		// Reads document parameters as a closable iterator; the request is null.
		if (locLog != null){
			locLog.logEvent(Level.INFO, "[readMMDocParam]");
		}
		if (remoteRes != null) {
			if (getConnectionStatus()) {
				TStoreChainClientLib.RunDbxReadIterator rdsags = 
					new TStoreChainClientLib.RunDbxReadIterator(remoteRes,
							locLog,
							TStoreChainCommWorker.SCSCommandType.readMMDocParam,
							null);
				rdsags.listener = null;
				rdsags.run();
				if (rdsags.retErr != null){
					throw rdsags.retErr;
				}
				if (rdsags.retIter != null){
					return rdsags.retIter;
				}
			}
		}
		if (locLog != null){
			locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
		}
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public UdrStruct readConfigParams(ArrayList<Pcm72Konfig.TPCMParametrKonfiguracji> params)
			throws EStoreServerDsException {
		// Reads the values of the listed configuration parameters as one struct. params must be
		// non-null; the request is built only after the connection check passes.
		if (locLog != null){
			locLog.logEvent(Level.INFO, "[readConfigParams]");
		}
		if (remoteRes != null) {
			if (getConnectionStatus()) {
				TBasicUdrStruct toSend = new TBasicUdrStruct();
				// Each parameter's toString() is used as both key and value; for example params A
				// and B give a request with A="A" and B="B".
				for(Pcm72Konfig.TPCMParametrKonfiguracji param : params){
					toSend.addStringValue(param.toString(), param.toString());
				}
				TStoreChainClientLib.RunDbxReadStruct rdsags = 
					new TStoreChainClientLib.RunDbxReadStruct(remoteRes,
							locLog,
							TStoreChainCommWorker.SCSCommandType.readConfigParams,
							toSend);
				rdsags.listener = null;
				rdsags.run();
				if (rdsags.retErr != null){
					throw rdsags.retErr;
				}
				if (rdsags.retStruct != null){
					return rdsags.retStruct;
				}
			}
		}
		if (locLog != null){
			locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
		}
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public UdrStruct dbxReadReceipt(UdrStruct toSend) throws EStoreServerDsException {
		// Reads one receipt described by the caller's struct and returns the reply struct.
		if (locLog != null){
			locLog.logEvent(Level.INFO, "[dbxReadReceipt]");
		}
		if (remoteRes != null) {
			if (getConnectionStatus()) {
				TStoreChainClientLib.RunDbxReadStruct rdsags = 
					new TStoreChainClientLib.RunDbxReadStruct(remoteRes,
							locLog,
							TStoreChainCommWorker.SCSCommandType.readReceipt,
							toSend);
				rdsags.listener = null;
				rdsags.run();
				if (rdsags.retErr != null){
					throw rdsags.retErr;
				}
				if (rdsags.retStruct != null){
					return rdsags.retStruct;
				}
			}
		}
		if (locLog != null){
			locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
		}
		throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
	}

	@Override
	public UdrStruct dbxReadDocuments(UdrStruct ustruct)
			throws EStoreServerDsException {

		// Reads documents matching the caller's struct with the readDocuments command; a null
		// reply ends in the no-connection exception.
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[dbxReadDocuments]"); //$NON-NLS-1$
		}

		if ((remoteRes != null) && getConnectionStatus()) {

			TStoreChainClientLib.RunDbxReadStruct runUsr = new TStoreChainClientLib.RunDbxReadStruct(
					remoteRes, locLog,
					TStoreChainCommWorker.SCSCommandType.readDocuments, ustruct);
			runUsr.listener = null; // odłącz listener
			runUsr.run();

			if (runUsr.retErr != null) {
				throw runUsr.retErr;
			}
			if (runUsr.retStruct != null) {
				return runUsr.retStruct;
			}
		}
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE,
					"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia"); //$NON-NLS-1$
		}
		throw new EStoreServerDsException(
				Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //$NON-NLS-1$
	}

	@Override
	public UdrStruct dbxReadCustomersAccountByTime(IDateTime time,
			int lastKontrId, boolean readAllCustomerAccount)
			throws EStoreServerDsException {

		// Reads one batch of customer accounts changed since time; the request carries StartTime,
		// LastKontrId and a boxed readAllCustomerAccount flag.
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[dbxReadCustomersAccountByTime]"); //$NON-NLS-1$
		}

		if ((remoteRes != null) && getConnectionStatus()) {

			TBasicUdrStruct usr = new TBasicUdrStruct();
			usr.addDateValue("StartTime", time.getTime());
			usr.addIntegerValue("LastKontrId", lastKontrId);
			usr.addBooleanValue("readAllCustomerAccount", new Boolean(
					readAllCustomerAccount));

			TStoreChainClientLib.RunDbxReadStruct runUsr = new TStoreChainClientLib.RunDbxReadStruct(
					remoteRes, locLog,
					TStoreChainCommWorker.SCSCommandType.readCustomerAccount,
					usr);
			runUsr.listener = null; // odłącz listener
			runUsr.run();

			if (runUsr.retErr != null) {
				throw runUsr.retErr;
			}
			if (runUsr.retStruct != null) {
				return runUsr.retStruct;
			}
		}
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE,
					"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia"); //$NON-NLS-1$
		}
		throw new EStoreServerDsException(
				Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //$NON-NLS-1$
	}

	@Override
	public UdrStruct dbxRcpEventSend(UdrStruct ustruct)
			throws EStoreServerDsException {

		// Although it sends an event, it goes through RunDbxReadStruct, so the reply is taken from
		// retStruct and a missing reply ends in the no-connection exception.
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[dbxRcpEventSend]"); //$NON-NLS-1$
		}

		if ((remoteRes != null) && getConnectionStatus()) {

			TStoreChainClientLib.RunDbxReadStruct runUsr = new TStoreChainClientLib.RunDbxReadStruct(
					remoteRes, locLog,
					TStoreChainCommWorker.SCSCommandType.rcpEventSend, ustruct);
			runUsr.listener = null; // odłącz listener
			runUsr.run();

			if (runUsr.retErr != null) {
				throw runUsr.retErr;
			}
			if (runUsr.retStruct != null) {
				return runUsr.retStruct;
			}
		}
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE,
					"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia"); //$NON-NLS-1$
		}
		throw new EStoreServerDsException(
				Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //$NON-NLS-1$
	}

	@Override
	public UdrStruct clPosRegister(UdrStruct ustruct)
			throws EStoreServerDsException {

		// Registers the POS with the caller's struct through send-and-receive. Unlike the plain
		// send methods, the cl* calls return received only when it is non-null.
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[clPosRegister]"); //$NON-NLS-1$
		}

		if ((remoteRes != null) && getConnectionStatus()) {

			TStoreChainClientLib.RunDbxSendAndReceiveStruct runUsr = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(
					remoteRes, locLog,
					TStoreChainCommWorker.SCSCommandType.clPosRegister, ustruct);
			runUsr.listener = null; // odłącz listener
			runUsr.run();

			if (runUsr.retErr != null) {
				throw runUsr.retErr;
			}
			// A null reply falls through to the no-connection exception.
			if (runUsr.received != null) {
				return runUsr.received;
			}
		}
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE,
					"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia"); //$NON-NLS-1$
		}
		throw new EStoreServerDsException(
				Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //$NON-NLS-1$
	}

	@Override
	public UdrStruct clPosUnRegister(UdrStruct ustruct)
			throws EStoreServerDsException {

		// Unregisters the POS; same flow and null rule as clPosRegister.
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[clPosUnRegister]"); //$NON-NLS-1$
		}

		if ((remoteRes != null) && getConnectionStatus()) {

			TStoreChainClientLib.RunDbxSendAndReceiveStruct runUsr = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(
					remoteRes, locLog,
					TStoreChainCommWorker.SCSCommandType.clPosUnRegister,
					ustruct);
			runUsr.listener = null; // odłącz listener
			runUsr.run();

			if (runUsr.retErr != null) {
				throw runUsr.retErr;
			}
			if (runUsr.received != null) {
				return runUsr.received;
			}
		}
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE,
					"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia"); //$NON-NLS-1$
		}
		throw new EStoreServerDsException(
				Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //$NON-NLS-1$
	}

	@Override
	public UdrStruct clPosVerifyConnect(UdrStruct ustruct)
			throws EStoreServerDsException {

		// Verifies the POS connection with the caller's struct and returns the reply only if
		// present.
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[clPosVerifyConnect]"); //$NON-NLS-1$
		}

		if ((remoteRes != null) && getConnectionStatus()) {

			TStoreChainClientLib.RunDbxSendAndReceiveStruct runUsr = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(
					remoteRes, locLog,
					TStoreChainCommWorker.SCSCommandType.clPosVerifyConnect,
					ustruct);
			runUsr.listener = null; // odłącz listener
			runUsr.run();

			if (runUsr.retErr != null) {
				throw runUsr.retErr;
			}
			if (runUsr.received != null) {
				return runUsr.received;
			}
		}
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE,
					"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia"); //$NON-NLS-1$
		}
		throw new EStoreServerDsException(
				Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //$NON-NLS-1$
	}

	@Override
	public UdrStruct clPosStartDataExchange(UdrStruct ustruct)
			throws EStoreServerDsException {

		// Starts a data exchange for the POS; a missing reply is reported with the no-connection
		// message.
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[clPosStartDataExchange]"); //$NON-NLS-1$
		}

		if ((remoteRes != null) && getConnectionStatus()) {

			TStoreChainClientLib.RunDbxSendAndReceiveStruct runUsr = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(
					remoteRes, locLog,
					TStoreChainCommWorker.SCSCommandType.clPosStartDataExchange,
					ustruct);
			runUsr.listener = null; // odłącz listener
			runUsr.run();

			if (runUsr.retErr != null) {
				throw runUsr.retErr;
			}
			if (runUsr.received != null) {
				return runUsr.received;
			}
		}
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE,
					"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia"); //$NON-NLS-1$
		}
		throw new EStoreServerDsException(
				Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //$NON-NLS-1$
	}

	@Override
	public UdrStruct clPosLoginRequest(UdrStruct ustruct)
			throws EStoreServerDsException {

		// Sends a POS login request and returns the server's reply struct when one arrives.
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[clPosLoginRequest]"); //$NON-NLS-1$
		}

		if ((remoteRes != null) && getConnectionStatus()) {

			TStoreChainClientLib.RunDbxSendAndReceiveStruct runUsr = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(
					remoteRes, locLog,
					TStoreChainCommWorker.SCSCommandType.clPosLoginRequest,
					ustruct);
			runUsr.listener = null; // odłącz listener
			runUsr.run();

			if (runUsr.retErr != null) {
				throw runUsr.retErr;
			}
			if (runUsr.received != null) {
				return runUsr.received;
			}
		}
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE,
					"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia"); //$NON-NLS-1$
		}
		throw new EStoreServerDsException(
				Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //$NON-NLS-1$
	}

	@Override
	public UdrStruct clPosInitExchangeSession(UdrStruct ustruct)
			throws EStoreServerDsException {

		// Initializes an exchange session for the POS with the caller's struct; same flow as the
		// other cl* calls.
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[clPosInitExchangeSession]"); //$NON-NLS-1$
		}

		if ((remoteRes != null) && getConnectionStatus()) {

			TStoreChainClientLib.RunDbxSendAndReceiveStruct runUsr = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(
					remoteRes,
					locLog,
					TStoreChainCommWorker.SCSCommandType.clPosInitExchangeSession,
					ustruct);
			runUsr.listener = null; // odłącz listener
			runUsr.run();

			if (runUsr.retErr != null) {
				throw runUsr.retErr;
			}
			if (runUsr.received != null) {
				return runUsr.received;
			}
		}
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE,
					"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia"); //$NON-NLS-1$
		}
		throw new EStoreServerDsException(
				Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //$NON-NLS-1$
	}

	@Override
	public UdrStruct initDbVatRate(UdrStruct ustruct)
			throws EStoreServerDsException {

		// Sends VAT rate data with initDbVatRate. The initDb* methods share one flow:
		// send-and-receive, error first, reply returned only if non-null.
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[initDbVatRate]"); //$NON-NLS-1$
		}

		if ((remoteRes != null) && getConnectionStatus()) {

			TStoreChainClientLib.RunDbxSendAndReceiveStruct runUsr = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(
					remoteRes, locLog,
					TStoreChainCommWorker.SCSCommandType.initDbVatRate, ustruct);
			runUsr.listener = null; // odłącz listener
			runUsr.run();

			if (runUsr.retErr != null) {
				throw runUsr.retErr;
			}
			if (runUsr.received != null) {
				return runUsr.received;
			}
		}
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE,
					"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia"); //$NON-NLS-1$
		}
		throw new EStoreServerDsException(
				Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //$NON-NLS-1$
	}

	@Override
	public UdrStruct initDbUnitName(UdrStruct ustruct)
			throws EStoreServerDsException {

		// Sends unit names with initDbUnitName; null reply leads to the no-connection exception.
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[initDbUnitName]"); //$NON-NLS-1$
		}

		if ((remoteRes != null) && getConnectionStatus()) {

			TStoreChainClientLib.RunDbxSendAndReceiveStruct runUsr = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(
					remoteRes, locLog,
					TStoreChainCommWorker.SCSCommandType.initDbUnitName, ustruct);
			runUsr.listener = null; // odłącz listener
			runUsr.run();

			if (runUsr.retErr != null) {
				throw runUsr.retErr;
			}
			if (runUsr.received != null) {
				return runUsr.received;
			}
		}
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE,
					"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia"); //$NON-NLS-1$
		}
		throw new EStoreServerDsException(
				Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //$NON-NLS-1$
	}

	@Override
	public UdrStruct initDbRegula(UdrStruct ustruct)
			throws EStoreServerDsException {

		// Sends rule data with initDbRegula and returns the reply when present.
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[initDbRegula]"); //$NON-NLS-1$
		}

		if ((remoteRes != null) && getConnectionStatus()) {

			TStoreChainClientLib.RunDbxSendAndReceiveStruct runUsr = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(
					remoteRes, locLog,
					TStoreChainCommWorker.SCSCommandType.initDbRegula, ustruct);
			runUsr.listener = null; // odłącz listener
			runUsr.run();

			if (runUsr.retErr != null) {
				throw runUsr.retErr;
			}
			if (runUsr.received != null) {
				return runUsr.received;
			}
		}
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE,
					"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia"); //$NON-NLS-1$
		}
		throw new EStoreServerDsException(
				Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //$NON-NLS-1$
	}

	@Override
	public UdrStruct initDbCustomerCardFormat(UdrStruct ustruct)
			throws EStoreServerDsException {

		// Sends customer card formats with initDbCustomerCardFormat; same flow as initDbVatRate.
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[initDbCustomerCardFormat]"); //$NON-NLS-1$
		}

		if ((remoteRes != null) && getConnectionStatus()) {

			TStoreChainClientLib.RunDbxSendAndReceiveStruct runUsr = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(
					remoteRes, locLog,
					TStoreChainCommWorker.SCSCommandType.initDbCustomerCardFormat, ustruct);
			runUsr.listener = null; // odłącz listener
			runUsr.run();

			if (runUsr.retErr != null) {
				throw runUsr.retErr;
			}
			if (runUsr.received != null) {
				return runUsr.received;
			}
		}
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE,
					"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia"); //$NON-NLS-1$
		}
		throw new EStoreServerDsException(
				Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //$NON-NLS-1$
	}

	@Override
	public UdrStruct initDbProductGroup(UdrStruct ustruct)
			throws EStoreServerDsException {

		// Sends product groups with initDbProductGroup and returns the server's reply.
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[initDbProductGroup]"); //$NON-NLS-1$
		}

		if ((remoteRes != null) && getConnectionStatus()) {

			TStoreChainClientLib.RunDbxSendAndReceiveStruct runUsr = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(
					remoteRes, locLog,
					TStoreChainCommWorker.SCSCommandType.initDbProductGroup, ustruct);
			runUsr.listener = null; // odłącz listener
			runUsr.run();

			if (runUsr.retErr != null) {
				throw runUsr.retErr;
			}
			if (runUsr.received != null) {
				return runUsr.received;
			}
		}
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE,
					"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia"); //$NON-NLS-1$
		}
		throw new EStoreServerDsException(
				Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //$NON-NLS-1$
	}

	@Override
	public UdrStruct initDbProductGroupTree(UdrStruct ustruct)
			throws EStoreServerDsException {

		// Sends the product group tree; kept separate from initDbProductGroup by its own command
		// constant.
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[initDbProductGroupTree]"); //$NON-NLS-1$
		}

		if ((remoteRes != null) && getConnectionStatus()) {

			TStoreChainClientLib.RunDbxSendAndReceiveStruct runUsr = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(
					remoteRes, locLog,
					TStoreChainCommWorker.SCSCommandType.initDbProductGroupTree, ustruct);
			runUsr.listener = null; // odłącz listener
			runUsr.run();

			if (runUsr.retErr != null) {
				throw runUsr.retErr;
			}
			if (runUsr.received != null) {
				return runUsr.received;
			}
		}
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE,
					"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia"); //$NON-NLS-1$
		}
		throw new EStoreServerDsException(
				Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //$NON-NLS-1$
	}

	@Override
	public UdrStruct initDbCurrency(UdrStruct ustruct)
			throws EStoreServerDsException {

		// Sends currency data with initDbCurrency; a missing reply is reported as no connection.
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[initDbCurrency]"); //$NON-NLS-1$
		}

		if ((remoteRes != null) && getConnectionStatus()) {

			TStoreChainClientLib.RunDbxSendAndReceiveStruct runUsr = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(
					remoteRes, locLog,
					TStoreChainCommWorker.SCSCommandType.initDbCurrency, ustruct);
			runUsr.listener = null; // odłącz listener
			runUsr.run();

			if (runUsr.retErr != null) {
				throw runUsr.retErr;
			}
			if (runUsr.received != null) {
				return runUsr.received;
			}
		}
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE,
					"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia"); //$NON-NLS-1$
		}
		throw new EStoreServerDsException(
				Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //$NON-NLS-1$
	}

	@Override
	public UdrStruct initDbPaymentForm(UdrStruct ustruct)
			throws EStoreServerDsException {

		// Sends payment forms with initDbPaymentForm and returns the reply if present.
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[initDbPaymentForm]"); //$NON-NLS-1$
		}

		if ((remoteRes != null) && getConnectionStatus()) {

			TStoreChainClientLib.RunDbxSendAndReceiveStruct runUsr = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(
					remoteRes, locLog,
					TStoreChainCommWorker.SCSCommandType.initDbPaymentForm, ustruct);
			runUsr.listener = null; // odłącz listener
			runUsr.run();

			if (runUsr.retErr != null) {
				throw runUsr.retErr;
			}
			if (runUsr.received != null) {
				return runUsr.received;
			}
		}
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE,
					"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia"); //$NON-NLS-1$
		}
		throw new EStoreServerDsException(
				Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //$NON-NLS-1$
	}

	@Override
	public UdrStruct initDbBarcodeFormat(UdrStruct ustruct)
			throws EStoreServerDsException {

		// Sends barcode formats with initDbBarcodeFormat; same flow as the other initDb* methods.
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[initDbBarcodeFormat]"); //$NON-NLS-1$
		}

		if ((remoteRes != null) && getConnectionStatus()) {

			TStoreChainClientLib.RunDbxSendAndReceiveStruct runUsr = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(
					remoteRes, locLog,
					TStoreChainCommWorker.SCSCommandType.initDbBarcodeFormat, ustruct);
			runUsr.listener = null; // odłącz listener
			runUsr.run();

			if (runUsr.retErr != null) {
				throw runUsr.retErr;
			}
			if (runUsr.received != null) {
				return runUsr.received;
			}
		}
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE,
					"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia"); //$NON-NLS-1$
		}
		throw new EStoreServerDsException(
				Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //$NON-NLS-1$
	}

	@Override
	public UdrStruct initDbDiscountLevel(UdrStruct ustruct)
			throws EStoreServerDsException {

		// Sends discount levels with initDbDiscountLevel and returns the server's reply struct.
		if (locLog != null) {
			locLog.logEvent(Level.INFO, "[initDbDiscountLevel]"); //$NON-NLS-1$
		}

		if ((remoteRes != null) && getConnectionStatus()) {

			TStoreChainClientLib.RunDbxSendAndReceiveStruct runUsr = new TStoreChainClientLib.RunDbxSendAndReceiveStruct(
					remoteRes, locLog,
					TStoreChainCommWorker.SCSCommandType.initDbDiscountLevel, ustruct);
			runUsr.listener = null; // odłącz listener
			runUsr.run();

			if (runUsr.retErr != null) {
				throw runUsr.retErr;
			}
			if (runUsr.received != null) {
				return runUsr.received;
			}
		}
		if (locLog != null) {
			locLog.logEvent(Level.SEVERE,
					"B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia"); //$NON-NLS-1$
		}
		throw new EStoreServerDsException(
				Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //$NON-NLS-1$
	}

    @Override
    public void localParamWrite(UdrStruct udr) throws EStoreServerDsException {
        // Writes local parameters with the caller's struct; void, so success means only that
        // retErr stayed null.
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[localParamWrite]");
        }
        if ((remoteRes != null) && getConnectionStatus()) {
            RunDbxSendAndReceiveStruct runDbxWriteLocal = new RunDbxSendAndReceiveStruct(remoteRes, locLog,
                    SCSCommandType.localParamWrite, udr);
            runDbxWriteLocal.listener = null;
            runDbxWriteLocal.run();
            if (runDbxWriteLocal.retErr != null) {
                throw runDbxWriteLocal.retErr;
            } else {
                return;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
    }

    @Override
    public UdrStruct localParamRead(UdrStruct dokUDR) throws EStoreServerDsException {
        // Reads local parameters; the reply is returned only when non-null, otherwise the
        // no-connection exception follows.
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[localParamRead]");
        }
        if ((remoteRes != null) && getConnectionStatus()) {
            RunDbxSendAndReceiveStruct runDbxReadLocal = new RunDbxSendAndReceiveStruct(remoteRes, locLog,
                    SCSCommandType.localParamRead, dokUDR);
            runDbxReadLocal.listener = null;
            runDbxReadLocal.run();
            if (runDbxReadLocal.retErr != null) {
                throw runDbxReadLocal.retErr;
            } else if (runDbxReadLocal.received != null) {
                return runDbxReadLocal.received;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
    }

    @Override
    public UdrStruct readInternalOrderFromCustomer(IDateTime lastCusOrderAdded, IDateTime lastStopSession, int magId, int kasaId, int orderLimit, boolean readZamowienieZeSklepuIntern) throws EStoreServerDsException {       
        // Reads customer internal orders. orderLimit goes out under DokId, lastCusOrderAdded as
        // FromDate (required) and lastStopSession as LastStopSession, which may be null; the
        // request is built before the connection check.
        TBasicUdrStruct vUdrStruct = new TBasicUdrStruct();
        vUdrStruct.addIntegerValue("MagId", magId);
        vUdrStruct.addIntegerValue("KasaId", kasaId);
        vUdrStruct.addIntegerValue("DokId", orderLimit);
        vUdrStruct.addDateValue("FromDate", lastCusOrderAdded.getTime());
        vUdrStruct.addDateValue("LastStopSession", (lastStopSession != null) ? lastStopSession.getTime() : null);
        vUdrStruct.addBooleanValue("ReadZamowienieZeSklepuIntern", readZamowienieZeSklepuIntern);

        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[readInternalOrderFromCustomer]");
        }
        if ((remoteRes != null) && getConnectionStatus()) {
            RunDbxReadStruct dbxReadInternalOrderFromCustomer = new RunDbxReadStruct(remoteRes, locLog,
                    SCSCommandType.readInternalOrderFromCustomer, vUdrStruct);
            dbxReadInternalOrderFromCustomer.listener = null;
            dbxReadInternalOrderFromCustomer.run();

            // An error wins; otherwise only a non-null struct is returned.
            if (dbxReadInternalOrderFromCustomer.retErr != null) {
                throw dbxReadInternalOrderFromCustomer.retErr;
            } else if (dbxReadInternalOrderFromCustomer.retStruct != null) {
                return dbxReadInternalOrderFromCustomer.retStruct;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
    }

    @Override
    public UdrStruct readMinimarketDok(IDateTime lastDocNum, IDateTime lastStopSession, int magId, int kasaId, int limit, boolean importujZamDostawcy) throws EStoreServerDsException {

        // Reads one batch of documents: limit goes out under DokId, lastDocNum as FromDate
        // (required), and lastStopSession as LastStopSession, which may be null.
        TBasicUdrStruct vUdrStruct = new TBasicUdrStruct();
        vUdrStruct.addIntegerValue("MagId", magId);
        vUdrStruct.addIntegerValue("KasaId", kasaId);
        vUdrStruct.addIntegerValue("DokId", limit);
        vUdrStruct.addDateValue("FromDate", lastDocNum.getTime());
        vUdrStruct.addBooleanValue("importujZamDostawcy", importujZamDostawcy);
        vUdrStruct.addDateValue("LastStopSession", (lastStopSession != null) ? lastStopSession.getTime() : null);

        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[readMinimarketDok]");
        }
        if ((remoteRes != null) && getConnectionStatus()) {
            RunDbxReadStruct dbxReadMinimarketDok = new RunDbxReadStruct(remoteRes, locLog,
                    SCSCommandType.readMinimarketDok, vUdrStruct);
            dbxReadMinimarketDok.listener = null;
            dbxReadMinimarketDok.run();

            if (dbxReadMinimarketDok.retErr != null) {
                throw dbxReadMinimarketDok.retErr;
            } else if (dbxReadMinimarketDok.retStruct != null) {
                return dbxReadMinimarketDok.retStruct;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
    }

    @Override
    public UdrStruct readMinimarketPozDok(int docId, int KolOD, boolean wczytaniePartii) throws EStoreServerDsException {

        // Reads the positions of document docId starting from position KolOD, sent as KolejnoscOd;
        // WczytaniePartii carries the lot-loading flag.
        TBasicUdrStruct vUdrStruct = new TBasicUdrStruct();
        vUdrStruct.addIntegerValue("KolejnoscOd", KolOD);
        vUdrStruct.addIntegerValue("DokId", docId);
        vUdrStruct.addBooleanValue("WczytaniePartii", wczytaniePartii);

        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[readMinimarketPozDok]");
        }
        if ((remoteRes != null) && getConnectionStatus()) {
            RunDbxReadStruct dbxReadMinimarketPozDok = new RunDbxReadStruct(remoteRes, locLog,
                    SCSCommandType.readMinimarketPozDok, vUdrStruct);
            dbxReadMinimarketPozDok.listener = null;
            dbxReadMinimarketPozDok.run();

            if (dbxReadMinimarketPozDok.retErr != null) {
                throw dbxReadMinimarketPozDok.retErr;
            } else if (dbxReadMinimarketPozDok.retStruct != null) {
                return dbxReadMinimarketPozDok.retStruct;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
    }

    @Override
    public UdrStruct readWojewodztwa() throws EStoreServerDsException {   
        // Reads the list of provinces; the request is an empty struct and the reply comes back
        // through retStruct.
        TBasicUdrStruct vUdrStruct = new TBasicUdrStruct();
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[readWojewodztwa]");
        }
        if ((remoteRes != null) && getConnectionStatus()) {
            RunDbxReadStruct dbxReadWojewodztwa = new RunDbxReadStruct(remoteRes, locLog, SCSCommandType.readWojewodztwa, vUdrStruct);
            dbxReadWojewodztwa.listener = null;
            dbxReadWojewodztwa.run();
            if (dbxReadWojewodztwa.retErr != null) {
                throw dbxReadWojewodztwa.retErr;
            } else if (dbxReadWojewodztwa.retStruct != null) {
                return dbxReadWojewodztwa.retStruct;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
    }

    @Override
    public UdrStruct readKraje() throws EStoreServerDsException {
        // Reads the list of countries; same flow as readWojewodztwa.
        TBasicUdrStruct vUdrStruct = new TBasicUdrStruct();
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[readKraje]");
        }
        if ((remoteRes != null) && getConnectionStatus()) {
            RunDbxReadStruct dbxReadKraje = new RunDbxReadStruct(remoteRes, locLog, SCSCommandType.readKraje, vUdrStruct);
            dbxReadKraje.listener = null;
            dbxReadKraje.run();
            if (dbxReadKraje.retErr != null) {
                throw dbxReadKraje.retErr;
            } else if (dbxReadKraje.retStruct != null) {
                return dbxReadKraje.retStruct;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
    }

    @Override
    public UdrStruct dbxSendInvoiceVat(UdrStruct vUdrStruct) throws EStoreServerDsException {
        // Sends a VAT invoice with sendInvoiceVAT and returns the received struct; the else branch
        // is the only path to the no-connection exception.
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[mmSendExternalIssue]");
        }
        if ((remoteRes != null) && getConnectionStatus()) {
            RunDbxSendAndReceiveStruct dbxSendInvoiceVat = new RunDbxSendAndReceiveStruct(remoteRes, locLog,
                    SCSCommandType.sendInvoiceVAT, vUdrStruct);
            dbxSendInvoiceVat.listener = null;
            dbxSendInvoiceVat.run();
            if (dbxSendInvoiceVat.retErr != null) {
                throw dbxSendInvoiceVat.retErr;
            }
            return dbxSendInvoiceVat.received;
        } else {
            if (locLog != null) {
                locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
            }
            throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
        }
    }

    @Override
    public void initDbGastroSet(UdrStruct vUdrStruct) throws EStoreServerDsException {
        // Sends gastro set data with initDbGastroSet; the reply is ignored and the method returns
        // once no error was recorded.
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[initDbGastroSet]");
        }
        if ((remoteRes != null) && getConnectionStatus()) {
            RunDbxSendAndReceiveStruct runDbxInitDbGastroSet = new RunDbxSendAndReceiveStruct(remoteRes, locLog,
                    SCSCommandType.initDbGastroSet, vUdrStruct);
            runDbxInitDbGastroSet.listener = null;
            runDbxInitDbGastroSet.run();
            if (runDbxInitDbGastroSet.retErr != null) {
                throw runDbxInitDbGastroSet.retErr;
            } else {
                return;
            }
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
    }
    
    @Override
    public UdrStruct dbxSendEKopiaRaportuFiskalnego(UdrStruct vUdrStruct) throws EStoreServerDsException {
        // Sends an electronic copy of a fiscal report and returns the server's reply unchecked.
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxSendEKopiaRaportuFiskalnego]");
        }
        if ((remoteRes != null) && getConnectionStatus()) {
            RunDbxSendAndReceiveStruct runDbxSendEKopiaRaportuFiskalnego = new RunDbxSendAndReceiveStruct(remoteRes, locLog,
                    SCSCommandType.sendEKopiaRaportuFiskalnego, vUdrStruct);
            runDbxSendEKopiaRaportuFiskalnego.listener = null;
            runDbxSendEKopiaRaportuFiskalnego.run();
            if (runDbxSendEKopiaRaportuFiskalnego.retErr != null) {
                throw runDbxSendEKopiaRaportuFiskalnego.retErr;
            }
            return runDbxSendEKopiaRaportuFiskalnego.received;
        } else {
            if (locLog != null) {
                locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
            }
            throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
        }
    }
    @Override
    public UdrStruct dbxDeleteEKopieRaportuFiskalnego(UdrStruct vUdrStruct) throws EStoreServerDsException {
        // Asks the server to delete electronic copies of fiscal reports described by the caller's
        // struct; the reply is returned as received.
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxDeleteEKopieRaportuFiskalnego]");
        }
        if ((remoteRes != null) && getConnectionStatus()) {
            RunDbxSendAndReceiveStruct runDbxDeleteEKopieRaportuFiskalnego = new RunDbxSendAndReceiveStruct(remoteRes, locLog,
                    SCSCommandType.deleteEKopieRaportuFiskalnego, vUdrStruct);
            runDbxDeleteEKopieRaportuFiskalnego.listener = null;
            runDbxDeleteEKopieRaportuFiskalnego.run();
            if (runDbxDeleteEKopieRaportuFiskalnego.retErr != null) {
                throw runDbxDeleteEKopieRaportuFiskalnego.retErr;
            }
            return runDbxDeleteEKopieRaportuFiskalnego.received;
        } else {
            if (locLog != null) {
                locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
            }
            throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
        }
    }

    @Override
    public UdrStruct readBarcode(UdrStruct vUdrStruct) throws EStoreServerDsException {
        
        // Reads barcodes through send-and-receive with the caller's struct; a null reply is
        // returned as null.
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[readBarcode]");
        }
        if ((remoteRes != null) && getConnectionStatus()) {
            RunDbxSendAndReceiveStruct readBarcNumbers = new RunDbxSendAndReceiveStruct(remoteRes, locLog,
                    SCSCommandType.readBarcode, vUdrStruct);
            readBarcNumbers.listener = null;
            readBarcNumbers.run();
            if (readBarcNumbers.retErr != null) {
                throw readBarcNumbers.retErr;
            }
            return readBarcNumbers.received;
        } else {
            if (locLog != null) {
                locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
            }
            throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
        }
    }

    @Override
    public UdrStruct dbxReadConsent(IDateTime TimeFrom) throws EStoreServerDsException {
        // Reads consents changed since TimeFrom; the time must be non-null because the request is
        // built before the connection check.
        TBasicUdrStruct vUdrStruct = new TBasicUdrStruct();
        vUdrStruct.addDateValue("TimeFrom", TimeFrom.getTime());
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadConsent]");
        }
        if ((remoteRes != null) && getConnectionStatus()) {
            RunDbxSendAndReceiveStruct dbxReadConsent = new RunDbxSendAndReceiveStruct(remoteRes, locLog,
                    SCSCommandType.readConsent, vUdrStruct);
            dbxReadConsent.listener = null;
            dbxReadConsent.run();
            if (dbxReadConsent.retErr != null) {
                throw dbxReadConsent.retErr;
            }
            return dbxReadConsent.received;
        } else {
            if (locLog != null) {
                locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
            }
            throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
        }
    }
    
    @Override
    public UdrStruct dbxReadPersonType(IDateTime TimeFrom) throws EStoreServerDsException {
        // Reads person types changed since TimeFrom through send-and-receive; a null reply is
        // returned as null.
        TBasicUdrStruct vUdrStruct = new TBasicUdrStruct();
        vUdrStruct.addDateValue("TimeFrom", TimeFrom.getTime());
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadConsent]");
        }
        if ((remoteRes != null) && getConnectionStatus()) {
            RunDbxSendAndReceiveStruct dbxReadPersonType = new RunDbxSendAndReceiveStruct(remoteRes, locLog,
                    SCSCommandType.readPersonType, vUdrStruct);
            dbxReadPersonType.listener = null;
            dbxReadPersonType.run();
            if (dbxReadPersonType.retErr != null) {
                throw dbxReadPersonType.retErr;
            }
            return dbxReadPersonType.received;
        } else {
            if (locLog != null) {
                locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
            }
            throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
        }
    }

    @Override
    public UdrStruct readConsentStatus(IDateTime timeFrom, int KontrId, int ZgId) throws EStoreServerDsException {
        // Reads consent statuses since timeFrom, sending KontrId and ZgId under LastKontrId and
        // LastZgId.
        TBasicUdrStruct vUdrStruct = new TBasicUdrStruct();
        vUdrStruct.addDateValue("TimeFrom", timeFrom.getTime());
        vUdrStruct.addIntegerValue("LastKontrId", KontrId);
        vUdrStruct.addIntegerValue("LastZgId", ZgId);
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadConsentStatus]");
        }
        if ((remoteRes != null) && getConnectionStatus()) {
            RunDbxSendAndReceiveStruct readConsentStatus = new RunDbxSendAndReceiveStruct(remoteRes, locLog,
                    SCSCommandType.readConsentStatus, vUdrStruct);
            readConsentStatus.listener = null;
            readConsentStatus.run();
            if (readConsentStatus.retErr != null) {
                throw readConsentStatus.retErr;
            }
            return readConsentStatus.received;
        } else {
            if (locLog != null) {
                locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
            }
            throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
        }
    }

    @Override
    public UdrStruct readKomplety(IDateTime TimeFrom, String nazwa_kompletu) throws EStoreServerDsException {

        // Reads sets changed since TimeFrom, sending nazwa_kompletu under LastName.
        TBasicUdrStruct vUdrStruct = new TBasicUdrStruct();
        vUdrStruct.addDateValue("TimeFrom", TimeFrom.getTime());
        vUdrStruct.addStringValue("LastName", nazwa_kompletu);
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[readKomplety]");
        }
        if ((remoteRes != null) && getConnectionStatus()) {
            RunDbxSendAndReceiveStruct readKomplety = new RunDbxSendAndReceiveStruct(remoteRes, locLog,
                    SCSCommandType.readKomplety, vUdrStruct);
            readKomplety.listener = null;
            readKomplety.run();
            if (readKomplety.retErr != null) {
                throw readKomplety.retErr;
            }
            return readKomplety.received;
        } else {
            if (locLog != null) {
                locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
            }
            throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
        }
    }

    @Override
    public UdrStruct readArticle() throws EStoreServerDsException {

        // Reads articles with an empty request struct and returns the received struct, possibly
        // null.
        TBasicUdrStruct vUdrStruct = new TBasicUdrStruct();
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[readArticle]");
        }
        if ((remoteRes != null) && getConnectionStatus()) {
            RunDbxSendAndReceiveStruct dbxReadArticle = new RunDbxSendAndReceiveStruct(remoteRes, locLog, SCSCommandType.readArticle, vUdrStruct);
            dbxReadArticle.listener = null;
            dbxReadArticle.run();
            if (dbxReadArticle.retErr != null) {
                throw dbxReadArticle.retErr;
            }
            return dbxReadArticle.received;
        } else {
            if (locLog != null) {
                locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
            }
            throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
        }
    }

    @Override
    public UdrStruct dbxZapiszDokument(UdrStruct vUdrStruct) throws EStoreServerDsException {
        // Saves a document on the server with zapiszDokument and returns the reply; without a
        // connection the else branch logs and throws.
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxZapiszDokument]");
        }
        if ((remoteRes != null) && getConnectionStatus()) {
            RunDbxSendAndReceiveStruct dbxZapiszDokument = new RunDbxSendAndReceiveStruct(remoteRes, locLog,
                    SCSCommandType.zapiszDokument, vUdrStruct);
            dbxZapiszDokument.listener = null;
            dbxZapiszDokument.run();
            if (dbxZapiszDokument.retErr != null) {
                throw dbxZapiszDokument.retErr;
            }
            return dbxZapiszDokument.received;
        } else {
            if (locLog != null) {
                locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
            }
            throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
        }
    }
}
