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

/**
 * Client-side store chain service. Each call builds a run object from TStoreChainClientLib,
 * executes it, and then reads its result fields. A set retErr is rethrown as is. When the run
 * yields no result and no error, the call fails with the "no connection" message.
 */
class TStoreChainClientService extends TBaseClientService implements IStoreChainClientService {


    /**
     * This field is private and nothing in this class assigns it, so isRemoteLotControl() always
     * reports false.
     */
    private boolean locIsRemoteLotControl = false;

    @Override
    public boolean isRemoteLotControl() {
        return locIsRemoteLotControl;
    }

    /**
     * Unlike the edi and dbx calls, this method has no remoteRes or connection check before
     * running. A missing connection surfaces only as a run with neither retErr nor retInfo set,
     * which reaches the "no connection" exception at the end.
     */
    @Override
    public IStoreChainProductStockInfo readProductStockInfo(int aShopNr, String aBarcode,
                                                            boolean aOnlyNonZeroStock,
                                                            BlockingProgressListener aListener)
            throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[readProductStockInfo] code: " + aBarcode);
        }
        TStoreChainClientLib.RunReadProductStockInfo run = new TStoreChainClientLib.RunReadProductStockInfo(this, locLog);
        run.barcode = aBarcode;
        run.onlyNonZeroStock = aOnlyNonZeroStock;
        run.shopNr = aShopNr;
        run.listener = aListener;
        // With a listener, the request runs on its own thread while the caller waits in block().
        // Without one, the request runs on the caller's thread.
        if (aListener != null) {
            // The progress is set to 10 percent before the worker starts, so the dialog shows
            // movement before the first server reply.
            aListener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 10);
            Thread thread = new Thread(run, "ReadProductStockInfo");
            // The worker is a daemon thread, so an abandoned request does not keep the JVM alive.
            thread.setDaemon(true);
            thread.start();
            try {
                // The caller stays here until the listener is released or aborted. The run fields
                // are read only after this returns.
                aListener.block();
            } catch (EBlockingOperationAborted ex) {
                // On abort, the worker thread is not stopped and may still finish in the
                // background. Its results are discarded because the caller leaves through the
                // exception.
                if (locLog != null) {
                    locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, operacja przerwana");
                }
                throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_operacja_przerwana")); //NOI18N
            }
        } else {
            run.run();
        }
        // The error is checked before the result, so a run that set both reports the error.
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
     * This uses the same threaded or inline pattern as readProductStockInfo and likewise has no
     * connection check before running. The log tag reads readCustomerSaleLimitInfo, not the method
     * name.
     */
    @Override
    public UdrStruct readCustomerLimitInfo(String aCustomerExternalId,
                                                                    BlockingProgressListener aListener)
            throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[readCustomerSaleLimitInfo] code: " + aCustomerExternalId);
        }
        TStoreChainClientLib.RunReadCustomerSaleLimitInfo run = new TStoreChainClientLib.RunReadCustomerSaleLimitInfo(this, locLog);
        run.customerExternalId = aCustomerExternalId;
        run.listener = aListener;
        // A listener selects the background thread plus block(). With a null listener, run()
        // executes synchronously on the caller's thread.
        if (aListener != null) {
            aListener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 10);
            Thread thread = new Thread(run, "ReadCustomerLimitInfo");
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
        // retErr takes priority over retInfo.
        if (run.retErr != null) {
            throw run.retErr;
        }
        if (run.retInfo != null) {
            return run.retInfo;
        }
        // This is reached when the run finished without error but produced no struct.
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //NOI18N
    }

    /**
     * Constructor variant taking the TOR request and server config cache flags. All state is held
     * by TBaseClientService.
     */
    TStoreChainClientService(ISrvAdress[] aSrvAdress, IEventJournal aLog, String aDBType,
                             int aTimeOut, boolean aTorRequest, IAppVersion aAppVersion,
                             String aStationId, boolean aUseSrvConfigCache) {
        super(aSrvAdress, aLog, aDBType, aTimeOut, aTorRequest, aAppVersion, aStationId, aUseSrvConfigCache);
    }

    /**
     * Constructor variant with key files, database name, compression flag and API URL. All state
     * is held by TBaseClientService.
     */
    TStoreChainClientService(ISrvAdress[] aSrvAdress, IEventJournal aLog, String aDBType,
                             String aPrivKeyFile, String aPrivKeyPass,
                             String aServerPubKeyFile, String aDBName,
                             int aTimeOut, IAppVersion aAppVersion, boolean aCompressRequest, String aAPIUrl) {
        super(aSrvAdress, aLog, aDBType, aPrivKeyFile, aPrivKeyPass, aServerPubKeyFile, aDBName, aTimeOut, aAppVersion, aCompressRequest, aAPIUrl);
    }

    /**
     * A connection is required up front. Without remoteRes or with getConnectionStatus() false,
     * the call throws the "no connection" exception and never starts a run.
     */
    @Override
    public UdrStruct ediReadMW(BlockingProgressListener aListener,
                                           int aMessageWrapperType, int aMessageWrapperNumber)
            throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[readMW]");
        }
        // remoteRes is passed to the run directly, so the null test here keeps the run from
        // receiving a null resource.
        if (remoteRes != null && getConnectionStatus()) {
            TStoreChainClientLib.RunReadMW run = new TStoreChainClientLib.RunReadMW
                    (aMessageWrapperType, aMessageWrapperNumber, remoteRes, locLog);
            run.listener = aListener;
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
                // With no listener, the request executes on the calling thread.
                run.run();
            }
            // When there is no error, the method returns retMW whether or not it is null. Callers
            // can therefore receive null rather than an exception when the server sends no
            // wrapper.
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
     * Connection handling and the null-return behavior follow ediReadMW. The document id and last
     * update time are forwarded to the run unchanged.
     */
    @Override
    public UdrStruct ediNotifyReceivedDocument(BlockingProgressListener aListener,
                                                                    int aMessageWrapperType, int aMessageWrapperNumber, String aDocumentId,
                                                                    IDateTime aLastUpdate)
            throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[notifyReceivedDocument]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            TStoreChainClientLib.RunNotifyRecivedDoc run = new TStoreChainClientLib.RunNotifyRecivedDoc
                    (aMessageWrapperType, aMessageWrapperNumber, aDocumentId, aLastUpdate,
                            remoteRes, locLog);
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
            // As in ediReadMW, a null retMW without an error is returned to the caller as null.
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
     * Sends a document under the given wrapper type and returns the document number assigned by
     * the run.
     */
    @Override
    public String ediWriteDocument(UdrStruct aDocument, int aMWType,
                                                        BlockingProgressListener aListener)
            throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[writeDocument]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            TStoreChainClientLib.RunSendDoc run = new TStoreChainClientLib.RunSendDoc
                    (aMWType, aDocument, remoteRes, locLog);
            run.listener = aListener;
            if (aListener != null) {
                aListener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, 10);
                // The thread name repeats the one used for notifyReceivedDocument, so thread dumps
                // do not distinguish the two calls.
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
            if (run.retErr != null) {
                throw run.retErr;
            }
            // docNumber is returned even when null, provided no error was recorded.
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
     * Synchronous call with no listener and no separate thread. aObject must be non-null because
     * asUdr() is called on it before the request.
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
            // The listener is explicitly cleared, since this exchange never blocks on a progress
            // dialog.
            run.listener = null;
            run.run();
            if (run.retErr != null) {
                throw run.retErr;
            }
            // The reply struct is converted back into a PCM72 object. A reply that cannot be
            // parsed is reported as a server read error, with the UdrException kept as the cause.
            try {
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
     * Synchronous read that returns an iterator the caller must close. aAirportDataType and
     * aLastUpdate must be non-null, because both are dereferenced while building the parameters.
     */
    @Override
    public UdrClosableIterator dbxReadAirportDataByTime(AirportDataEnum aAirportDataType,
                                                                    IDateTime aLastUpdate, boolean aOnlyActive)
            throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadAirportDataByTime]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            // The parameter names AirportDataType, dt and OnlyActive are the keys the server side
            // reads, so renaming them changes the request.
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
            // A null iterator without an error falls through to the "no connection" exception
            // instead of being returned.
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
     * This command takes no parameters, so null is passed as the parameter struct.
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
     * aLastUpdate must be non-null. Its time is sent under the key lastupdate, and only records
     * changed since then are requested.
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
     * Uses the same lastupdate parameter as dbxReadCategories but expects a single struct instead
     * of an iterator.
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
            // A null struct without an error falls through to the "no connection" exception.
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
     * Reads one boolean flag from the server struct. A missing or mistyped field raises
     * UdrException, which is rethrown wrapped without a log entry.
     */
    @Override
    public boolean dbxIsAllDocsOneCommentList()
            throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxIsAllDocsOneCommentList]");
        }
        if (remoteRes != null && getConnectionStatus()) {
            // Unlike the other dbx reads, the command is passed here through
            // TStoreChainCommWorker.getCommandName.
            TStoreChainClientLib.RunDbxReadStruct run = new TStoreChainClientLib.RunDbxReadStruct
                    (remoteRes, locLog, TStoreChainCommWorker.getCommandName(TStoreChainCommWorker.SCSCommandType.isAllDocsOneCommentList), null);
            run.listener = null;
            run.run();
            if (run.retErr != null) {
                throw run.retErr;
            }
            if (run.retStruct != null) {
                try {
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
     * The three arguments are boxed into the parameter struct under posDocCode, pcmDocCode and
     * allDocsOneCommentList. The flag is usually the value obtained from
     * dbxIsAllDocsOneCommentList.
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
     * The set id is sent under the key gastroSetId, and the server's struct is returned unchanged.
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
     * Parameterless struct read. A null reply without an error is reported as "no connection".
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
}
