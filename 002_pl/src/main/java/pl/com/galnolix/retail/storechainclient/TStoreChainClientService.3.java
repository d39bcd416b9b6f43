package pl.com.galnolix.retail.storechainclient;
import java.util.logging.Level;
import pl.com.galnolix.remoteresources.client.TBaseClientService;
import pl.com.galnolix.retail.storechainclient.TStoreChainClientLib.RunDbxReadIterator;
import pl.com.galnolix.retail.storechainclient.TStoreChainClientLib.RunDbxReadStruct;
import pl.com.galnolix.retail.storechainclient.TStoreChainClientLib.RunDbxSendAndReceiveStruct;
import pl.com.galnolix.retail.storechainworker.EStoreServerDsException;
import pl.com.galnolix.retail.storechainworker.TStoreChainCommWorker;
import pl.com.galnolix.retail.storechainworker.TStoreChainCommWorker.SCSCommandType;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Klient do komunikacji z serwerem sklepu.
 */
class TStoreChainClientService extends TBaseClientService implements IStoreChainClientService {
    /**
     * Set only by dbxStartSessionAsPrinter from the server reply. It keeps its last value across
     * later sessions unless a new reply overrides it.
     */
    private boolean locIsRemoteLotControl = false;

    @Override
    public UdrClosableIterator dbxReadProductGroups() throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadProductGroups]");
        }
        // Each read runs synchronously on the caller's thread. listener is cleared so no progress
        // callbacks fire, and the outcome is read from retErr and retIter after run() returns. A
        // server error is rethrown as is.
        if ((remoteRes != null) && (getConnectionStatus())) {
            RunDbxReadIterator runDbxReadIterator = new RunDbxReadIterator(remoteRes, locLog, SCSCommandType.readProductGroups, null);
            runDbxReadIterator.listener = null;
            runDbxReadIterator.run();
            if (runDbxReadIterator.retErr != null) {
                throw runDbxReadIterator.retErr;
            } else if (runDbxReadIterator.retIter != null) {
                return runDbxReadIterator.retIter;
            }
        }
        // This point is reached both when there is no connection and when the server returned
        // neither an error nor an iterator. Both cases produce the same "no connection" message.
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
    }

    /**
     * Reads the products assigned to one assortment, identified by "AsortId".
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
     * startTime must not be null, because getTime() is called on it unguarded. lastTowId is passed
     * through so the server can continue after the last product already received.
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
     * Same parameters as dbxReadProductsByTime, but it returns a single struct (one batch) instead
     * of an iterator.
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
     * startTime and stopTime must not be null. When typSrw is null, the "type" field is omitted
     * entirely rather than sent as null, so the server applies no type filter.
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
     * A null nrSklepu sends an empty parameter struct with no "ShopNr" field.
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
     * Sends an empty struct rather than null, unlike the parameterless iterator reads, which pass
     * null.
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
     * Opens a session as the given printer and returns the server's reply. As a side effect, it
     * records whether the server supports lot control. It also sends a fresh 16-character random
     * verify string on each call. The server reply is returned as is, and the lot-control flag is
     * only updated when the reply carries the field "IsLotControlSupported".
     */
    public UdrStruct dbxStartSessionAsPrinter(int printerId, String workMode, boolean posPremiumInvoiceIndependent, boolean posPremiumRefundIndependent, int[] transactionVersions, String applicationType, boolean posPremiumPaymentInOutIndependent) throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxStartSessionAsPrinter] printerNr=" + printerId + " WorkMode = " + workMode + ""
                    + " PosPremiumInvoiceIndependent = " + (posPremiumInvoiceIndependent ? "Y" : "N")
                    + " PosPremiumRefundIndependent = " + (posPremiumRefundIndependent ? "Y" : "N"));
        }
        if ((remoteRes != null) && (getConnectionStatus())) {
            TBasicUdrStruct par = new TBasicUdrStruct();
            TBaseUdrTable printersVersion = new TBaseUdrTable(UdrStruct.FieldType.INTEGER);
            par.addIntegerValue("PrinterNr", new Integer(printerId));
            // new String copies workMode, so a null workMode throws NullPointerException here,
            // before anything is sent. The boolean posPremiumRefundIndependent is only logged and
            // never added to the request.
            par.addStringValue("DocumentWriteMode", new String(workMode));
            par.addBooleanValue("PosPremiumInvoiceIndependent", posPremiumInvoiceIndependent);
            par.addBooleanValue("PosPremiumPaymentInOutIndependent", posPremiumPaymentInOutIndependent);
            // If adding a version fails, the table keeps the versions added so far and the error
            // is swallowed. The session request is then sent with a shorter "ApplicationVersion"
            // list instead of failing.
            try {
                // transactionVersions must not be null, because its length is read here without a
                // check. An empty array sends an empty version table.
                for (int i = 0; i < transactionVersions.length; i++) {
                    printersVersion.addElement(new Integer(transactionVersions[i]));
                }
            } catch (UdrException ue) {
            }
            par.addTableValue("ApplicationVersion", printersVersion);
            par.addStringValue("ApplicationType", applicationType);
            par.addStringValue("ClientVerifyPassword", TStoreChainCommWorker.generateRandomString(16));

            RunDbxReadStruct retStruct = new RunDbxReadStruct(remoteRes, locLog, SCSCommandType.startDbxSessionAsPrinter, par);
            retStruct.listener = null;
            retStruct.run();
            if (retStruct.retErr != null) {
                throw retStruct.retErr;
            }
            // A reply without "IsLotControlSupported" leaves locIsRemoteLotControl at its previous
            // value, which starts as false. A read error on that field is ignored, so the session
            // still opens.
            try {
                if (retStruct.retStruct != null && retStruct.retStruct.hasField("IsLotControlSupported")) {
                    locIsRemoteLotControl = retStruct.retStruct.getFieldBooleanValue("IsLotControlSupported");
                }
            } catch (UdrException ue) {
            }

            // A null reply with no error falls through to the "no connection" exception below,
            // even though the server was reached.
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
     * The flag is sent only when true; false is expressed by leaving the field out. Success
     * returns nothing, and the reply content is not inspected.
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
     * Returns the server's "GetInfoAllocateProductGroupOnPos" flag. A reply lacking that field is
     * reported as an EStoreServerDsException that wraps the UdrException, not as a connection
     * error.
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
     * The struct is sent as given. received is returned even when null, so unlike the reads, a
     * null reply here does not raise the "no connection" error.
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
            return runDbxSendAndReceiveStruct.received;
        }
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia"));
    }

    /**
     * Same pattern as dbxSendCorrectionFormula: server errors are rethrown, and otherwise received
     * is returned, possibly null.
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
     * Same pattern as dbxSendCorrectionFormula, using the sendDomesticRelease command.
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
}
