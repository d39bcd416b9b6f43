package pl.com.galnolix.retail.storechainclient;
import java.util.logging.Level;
import pl.com.galnolix.remoteresources.client.TBaseClientService;
import pl.com.galnolix.retail.storechainclient.TStoreChainClientLib.RunDbxReadStruct;
import pl.com.galnolix.retail.storechainclient.TStoreChainClientLib.RunDbxSendAndReceiveStruct;
import pl.com.galnolix.retail.storechainworker.EStoreServerDsException;
import pl.com.galnolix.retail.storechainworker.TStoreChainCommWorker.SCSCommandType;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/*
 * Service methods that send requests to the store chain server and read results back,
 * failing with an error when no connection is available.
 */
class TStoreChainClientService extends TBaseClientService implements IStoreChainClientService {

    @Override
    public void localParamWrite(UdrStruct udr) throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[localParamWrite]");
        }
        // remoteRes is tested first so getConnectionStatus is never reached when there is no
        // remote resource. Both must hold before a command is built.
        if ((remoteRes != null) && getConnectionStatus()) {
            RunDbxSendAndReceiveStruct runDbxWriteLocal = new RunDbxSendAndReceiveStruct(remoteRes, locLog,
                    SCSCommandType.localParamWrite, udr);
            // The listener is cleared and run() is called directly, not on another thread, so this
            // call blocks until the command finishes and retErr is set before it is read.
            runDbxWriteLocal.listener = null;
            runDbxWriteLocal.run();
            // A server-side error takes precedence over success. The command's own exception is
            // rethrown unchanged, so callers can tell it apart from the missing-connection
            // exception below.
            if (runDbxWriteLocal.retErr != null) {
                throw runDbxWriteLocal.retErr;
            } else {
                // Any received data is ignored here. Success means only that retErr stayed null.
                return;
            }
        }
        // This is reached only when there is no remote resource or no connection. A connected call
        // always returns or throws above.
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
    }

    /**
     * Returns the structure the server sent back for the given request. If the call finishes
     * without error but with a null result, the caller gets the same exception as for a missing
     * connection.
     */
    @Override
    public UdrStruct localParamRead(UdrStruct dokUDR) throws EStoreServerDsException {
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

    /**
     * lastCusOrderAdded is required, because getTime() is called on it unconditionally and a null
     * throws before any logging. lastStopSession is optional and is sent as a null date.
     */
    @Override
    public UdrStruct readInternalOrderFromCustomer(IDateTime lastCusOrderAdded, IDateTime lastStopSession, int magId, int kasaId, int orderLimit, boolean readZamowienieZeSklepuIntern) throws EStoreServerDsException {       
        TBasicUdrStruct vUdrStruct = new TBasicUdrStruct();
        vUdrStruct.addIntegerValue("MagId", magId);
        vUdrStruct.addIntegerValue("KasaId", kasaId);
        // orderLimit travels under the key "DokId". The key name is what the server reads, so it
        // must stay "DokId" even though it holds a limit.
        vUdrStruct.addIntegerValue("DokId", orderLimit);
        vUdrStruct.addDateValue("FromDate", lastCusOrderAdded.getTime());
        // Only the optional date is null-guarded. Passing null for lastStopSession sends an entry
        // with no value rather than leaving the key out.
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

    /**
     * lastDocNum is required, because its getTime() is called unconditionally. lastStopSession may
     * be null. The request keys match readInternalOrderFromCustomer, except the flag key
     * "importujZamDostawcy".
     */
    @Override
    public UdrStruct readMinimarketDok(IDateTime lastDocNum, IDateTime lastStopSession, int magId, int kasaId, int limit, boolean importujZamDostawcy) throws EStoreServerDsException {

        TBasicUdrStruct vUdrStruct = new TBasicUdrStruct();
        vUdrStruct.addIntegerValue("MagId", magId);
        vUdrStruct.addIntegerValue("KasaId", kasaId);
        // limit is sent under "DokId", the same key readInternalOrderFromCustomer uses for its
        // limit.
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

    /**
     * KolOD is sent as "KolejnoscOd" and docId as "DokId". The parameter order differs from the
     * key order, so take care when adding arguments.
     */
    @Override
    public UdrStruct readMinimarketPozDok(int docId, int KolOD, boolean wczytaniePartii) throws EStoreServerDsException {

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
        // The request structure is sent empty. The command type alone selects what the server
        // returns.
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
        // The request structure is sent empty, as in readWojewodztwa.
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

    /**
     * Unlike the RunDbxReadStruct readers above, this and the following send methods return
     * received as is. A connected call that ends without error may therefore return null, and
     * callers must allow for that.
     */
    @Override
    public UdrStruct dbxSendInvoiceVat(UdrStruct vUdrStruct) throws EStoreServerDsException {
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
            // This may be null. Only retErr is checked.
            return dbxSendInvoiceVat.received;
        } else {
            if (locLog != null) {
                locLog.logEvent(Level.SEVERE, "B\u0142\u0105d przy pobieraniu informacji z serwera, brak po\u0142\u0105czenia");
            }
            throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
        }
    }

    /**
     * This is a fire-and-forget send. The reply is not returned, and success means only that no
     * error was reported.
     */
    @Override
    public void initDbGastroSet(UdrStruct vUdrStruct) throws EStoreServerDsException {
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
    
    /**
     * Returns the server reply, which may be null, after sending vUdrStruct unchanged.
     */
    @Override
    public UdrStruct dbxSendEKopiaRaportuFiskalnego(UdrStruct vUdrStruct) throws EStoreServerDsException {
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
    /**
     * Returns the server reply, which may be null. The request structure is passed through without
     * changes.
     */
    @Override
    public UdrStruct dbxDeleteEKopieRaportuFiskalnego(UdrStruct vUdrStruct) throws EStoreServerDsException {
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

    /**
     * The caller builds the whole request. The reply is returned unchecked and may be null.
     */
    @Override
    public UdrStruct readBarcode(UdrStruct vUdrStruct) throws EStoreServerDsException {
        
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

    /**
     * TimeFrom is required, because getTime() is called before logging and before the connection
     * check. A null value throws a NullPointerException, not EStoreServerDsException.
     */
    @Override
    public UdrStruct dbxReadConsent(IDateTime TimeFrom) throws EStoreServerDsException {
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
    
    /**
     * TimeFrom is required, as in dbxReadConsent. The reply is returned unchecked and may be null.
     */
    @Override
    public UdrStruct dbxReadPersonType(IDateTime TimeFrom) throws EStoreServerDsException {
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

    /**
     * timeFrom is required. KontrId and ZgId are sent under the keys "LastKontrId" and "LastZgId",
     * and those key names must be kept.
     */
    @Override
    public UdrStruct readConsentStatus(IDateTime timeFrom, int KontrId, int ZgId) throws EStoreServerDsException {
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

    /**
     * TimeFrom is required. nazwa_kompletu is sent under the key "LastName" and is passed as
     * given.
     */
    @Override
    public UdrStruct readKomplety(IDateTime TimeFrom, String nazwa_kompletu) throws EStoreServerDsException {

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

    /**
     * An empty request structure is sent. The reply is returned unchecked and may be null.
     */
    @Override
    public UdrStruct readArticle() throws EStoreServerDsException {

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

    /**
     * Sends the caller's document structure unchanged and returns the server reply, which may be
     * null when no error is reported.
     */
    @Override
    public UdrStruct dbxZapiszDokument(UdrStruct vUdrStruct) throws EStoreServerDsException {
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
