package pl.com.galnolix.retail.storechainclient;

import java.util.logging.Level;
import pl.com.galnolix.remoteresources.client.TBaseClientService;
import pl.com.galnolix.retail.storechainworker.EStoreServerDsException;
import pl.com.galnolix.retail.storechainworker.TStoreChainCommWorker;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/*
 * Read methods that fetch comment, currency, customer, discount, document format,
 * pattern, operator, profile, payment form, POS and price plan data from the store
 * chain server. Each method logs its call, runs a read command when connected, and
 * throws when no data can be obtained.
 */
class TStoreChainClientService extends TBaseClientService implements IStoreChainClientService {

    /**
     * Each read follows the same order: log the call, run the command only when a remote resource
     * exists and the connection is up, rethrow any error the command recorded, then return its
     * result. Reaching the end means either no connection or no result, and both end in the same
     * exception.
     */
    @Override
    public UdrStruct dbxReadCommentsForPayOut() throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadCommentsForPayOut]");
        }

        // The null check comes first so getConnectionStatus is never asked about a missing remote
        // resource. When either test fails no command runs and the method falls through to the
        // exception.
        if (remoteRes != null && getConnectionStatus()) {
            TStoreChainClientLib.RunDbxReadStruct rdbxrs = new TStoreChainClientLib.RunDbxReadStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readCommentsForPayOut, null);
            // No listener is attached, so nothing is told about progress; the caller only sees the
            // fields read after run returns.
            rdbxrs.listener = null;
            // run is called directly on the calling thread, so retErr and retStruct are already
            // set when the next line reads them.
            rdbxrs.run();
            // A recorded error takes precedence over any result: it is rethrown as is, so the
            // caller gets the server's own exception, not the generic one below.
            if (rdbxrs.retErr != null) {
                throw rdbxrs.retErr;
            }
            // A null result with no error is treated like a lost connection and falls through to
            // the same exception.
            if (rdbxrs.retStruct != null) {
                return rdbxrs.retStruct;
            }
        }
        // The severe entry is logged only when a logger exists; the exception is thrown either
        // way.
        if (locLog != null) {
            locLog.logEvent(Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
        }
        // The same message key is used for every read here, whether the connection was missing or
        // the command returned nothing.
        throw new EStoreServerDsException(Messages.getInstance().getString("TStoreChainClientService.Blad_przy_pobieraniu_informacji_z_serwera_brak_polaczenia")); //NO18N
    }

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
     * Returns an iterator, unlike the struct reads; the caller owns it and is expected to close
     * it.
     */
    @Override
    public UdrClosableIterator dbxReadCurrencies() throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadCurrencies]");
        }

        if (remoteRes != null && getConnectionStatus()) {
            // The iterator command takes no arguments, so null is passed in place of an argument
            // struct.
            TStoreChainClientLib.RunDbxReadIterator rdbxri = new TStoreChainClientLib.RunDbxReadIterator(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readCurrencies, null);
            rdbxri.listener = null;
            rdbxri.run();
            if (rdbxri.retErr != null) {
                throw rdbxri.retErr;
            }
            // A null iterator with no error ends in the same exception as a missing connection.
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
     * lastDate lets the caller limit the rates it asks for; the same fall-through and rethrow
     * rules as the other reads apply.
     */
    @Override
    public UdrClosableIterator dbxReadCurrencyRates(IDateTime lastDate) throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadCurrencyRates]");
        }

        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct args = new TBasicUdrStruct();
            // A null lastDate is passed on as a null date value instead of being dereferenced, so
            // this is the one date argument here that may be absent.
            args.addDateValue("lastDate", lastDate == null ? null : lastDate.getTime());
            TStoreChainClientLib.RunDbxReadIterator rdbxri = new TStoreChainClientLib.RunDbxReadIterator(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readCurrencyRates, args);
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
     * Returns a single struct, not an iterator, so there is nothing for the caller to close.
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
     * Returns all matching customers through one iterator; the batched variant below returns one
     * struct per call.
     */
    @Override
    public UdrClosableIterator dbxReadCustomersByTime(IDateTime startTime, boolean readAllCustomerType) throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadCustomersByTime]");
        }

        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct args = new TBasicUdrStruct();
            // startTime is dereferenced before the command is built, so it must not be null; a
            // null value fails with a NullPointerException rather than the server exception.
            args.addDateValue("StartTime", startTime.getTime()); //NO18N
            // The key "readAllCustomerType" must match the one the server command reads; the
            // boolean is boxed before it is stored.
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
     * Batched customer read: each call returns a struct for one batch, keyed by startTime and the
     * last customer id already received.
     */
    @Override
    public UdrStruct dbxReadCustomersByTimePaczka(IDateTime startTime, int lastKontrId, boolean readAllCustomerType) throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadCustomersByTimePaczka]");
        }

        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct args = new TBasicUdrStruct();
            args.addDateValue("StartTime", startTime.getTime()); //NO18N
            // LastKontrId is sent with the batch request, so the caller can ask for the next batch
            // after the last customer id it already holds.
            args.addIntegerValue("LastKontrId", lastKontrId); //NO18N
            // The same key and boxing as the unbatched customer read, so both commands read the
            // flag the same way.
            args.addBooleanValue("readAllCustomerType", new Boolean(readAllCustomerType));
            TStoreChainClientLib.RunDbxReadStruct rdbxr
                    = new TStoreChainClientLib.RunDbxReadStruct(remoteRes, locLog, TStoreChainCommWorker.SCSCommandType.readCustomersByTimePaczka, args);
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
     * readAll is not added to any argument struct, and the command is built with null arguments,
     * so the server gets the same request whatever is passed.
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
     * Profiles are read for one parameter group passed to the server as the only argument.
     */
    @Override
    public UdrClosableIterator dbxReadProfiles(String paramGroup) throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadProfiles]");
        }

        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct args = new TBasicUdrStruct();
            // paramGroup is stored as given, including null; no check is made here.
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
     * Batched price plan read: each call returns one struct, keyed by startTime, the active-only
     * flag and the last price plan id already received.
     */
    @Override
    public UdrStruct dbxReadPricePlanProducts(IDateTime startTime, boolean readWithStatusActive, int lastHarmId) throws EStoreServerDsException {
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[dbxReadPricePlanProducts]");
        }

        if (remoteRes != null && getConnectionStatus()) {
            TBasicUdrStruct args = new TBasicUdrStruct();
            // startTime must not be null for the same reason; the call fails before anything is
            // sent to the server.
            args.addDateValue("StartTime", startTime.getTime()); //NO18N
            // The flag is sent under the key "onlyActive", not under the parameter name; the key
            // must match the one the server command reads.
            args.addBooleanValue("onlyActive", readWithStatusActive);
            // LastHarmId is sent with the batch request, so the caller can ask for the next batch
            // after the last price plan id it already holds.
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
}
