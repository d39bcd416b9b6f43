/*
 * Stands in for the store-server client when the program runs without a server, so callers can use
 * the same service interface in either setup. The methods behave in a few ways: lifecycle calls do
 * nothing, a handful of queries return neutral answers (zero, empty text, false, null or factory
 * null objects), and the large majority throw EStoreServerDsException as if the server had refused
 * the request. The only state is the event journal given to the constructor, and only ediReadMW
 * writes to it. No call order is required, because connect opens nothing and getConnectionStatus
 * reports false before and after it.
 */
package pl.com.galnolix.retail.storechainclient;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.appversioncontrol.TAppVersionFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72dataexchange.AirportDataEnum;
import pl.com.galnolix.pcm72dataexchange.IDePosPcm72Object;
import pl.com.galnolix.pcm72dataexchange.TDePosPcm72ObjectFactory;
import pl.com.galnolix.pcm72db.Pcm72Konfig;
import pl.com.galnolix.pos72db.TDbLibDocument;
import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.remoteresources.client.EClientException;
import pl.com.galnolix.remoteresources.client.IRemoteResource;
import pl.com.galnolix.remoteresources.transmtypes.IConnectionStateListener;
import pl.com.galnolix.retail.storechainworker.EStoreServerDsException;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Implementuje wzorzec Obiekt Nul (Null Object).
 *
 * Umożliwia pozostawienie opcji korzystania lub nie z usług klient-serwer
 * DePOS72StoreServer, bez konieczności zmiany kodu. Wszystkie metody
 * wystawione po stronie serwera są nie implementowane. Serwer jest traktowany
 * jakby nie było połączenia z DePOS72StoreServer.
 */
class TSpoofStoreChainClient implements IStoreChainClientService {

    /**
     * Journal given by the constructor and never replaced; ediReadMW is the only method here that
     * uses it, so a null journal would only show up there, as a NullPointerException from the
     * logEvent call.
     */
    private IEventJournal log;
    
    /**
     * Package-private, so instances are created from inside this package; it just keeps the
     * journal and opens no connection.
     */
    TSpoofStoreChainClient(IEventJournal log) {
        this.log = log;
    }
    
    /**
     * The listener is neither stored nor called, so code waiting for a connection-state change
     * from this client is never notified.
     */
    @Override
    public void setStatusListener(IConnectionStateListener listener) {
        
    }

    /**
     * Nothing to release, since connect opens nothing; calling this any number of times, or before
     * connect, has no effect.
     */
    @Override
    public void closeConnection() {

    }

    /**
     * Opens nothing and does not change getConnectionStatus, which still returns false afterwards,
     * so callers that check the status after connecting treat this client as offline.
     */
    @Override
    public void connect() {
        
    }
    
    /**
     * Ignores all four arguments and never touches the progress listener; it answers with an
     * anonymous result that describes no shops, instead of throwing as most reads here do, so
     * stock lookups in the user interface keep working without a server.
     */
    @Override
    public IStoreChainProductStockInfo readProductStockInfo(int productId, String pProductExternalCode, boolean pIgnoreReleaseDocuments, BlockingProgressListener progressListener) throws EStoreServerDsException {
        return new IStoreChainProductStockInfo() {
            // Zero shops, so a caller looping from 0 to getCount() runs no iterations and never
            // reaches the per-shop getters below.
            @Override
            public int getCount() {
                return 0;
            }

            // An empty string rather than null, so callers can show or join the name without a
            // null check.
            @Override
            public String getProductName() {
                return "";
            }

            // The index is not checked against getCount; any value, even a negative one, yields an
            // empty string and the declared Exception is never thrown.
            @Override
            public String getShopAddress(int index) throws Exception {
                return "";
            }

            @Override
            public String getShopCode(int index) throws Exception {
                return "";
            }

            @Override
            public String getShopName(int index) throws Exception {
                return "";
            }

            @Override
            public String getShopPhone(int index) throws Exception {
                return "";
            }

            // The shared ZERO constant from TNumbersFactory for any index, so a caller adding
            // stock over shops ends with zero.
            @Override
            public INumber getStock(int index) throws Exception {
                return TNumbersFactory.ZERO;
            }
        };
    }

    /**
     * The very same object comes back, not a copy, so a caller comparing the sent and received
     * structures sees them as identical; the progress listener is not used.
     */
    @Override
    public UdrStruct sendAndReceiveEcho(UdrStruct struct, BlockingProgressListener progressListener) throws EClientException {
        // test na przejście połączenia w trybie czystej buforowanej wymiany danych
        return struct;
    }
    
    /**
     * Unlike most methods here it does not throw: it writes one INFO entry to the journal and
     * returns null, so callers must check the result for null; firstId and lastId are not looked
     * at.
     */
    @Override
    public UdrStruct ediReadMW(BlockingProgressListener listener, int firstId, int lastId) throws EStoreServerDsException {
        log.logEvent(Level.INFO, "Metoda ediReadMW w  konfiguracji nie jest obs\u0142ugiwana gdy wymiana nie przez serwer");
        return null;
    }
    
    /**
     * Throws instead of returning a neutral value, so a caller sees the same outcome as a failed
     * server call; the document id, series, number and date are not read.
     */
    @Override
    public UdrStruct ediNotifyReceivedDocument(BlockingProgressListener listener, int mmDocId, int mmDocMWSeria, String mmDocMWNumer, IDateTime dateTime) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda ediNotifyReceivedDocument nie jest zaimplementowana");
    }

    /**
     * The document is neither read nor stored, and no result text is returned; the caller gets
     * EStoreServerDsException in place of a server reply.
     */
    @Override
    public String ediWriteDocument(UdrStruct document, int flags, BlockingProgressListener progressMonitor) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda ediWriteDocument nie jest zaimplementowana");
    }
    
    /**
     * The exception is raised before any iterator exists, so the caller has nothing to close;
     * reads that return UdrClosableIterator behave this way throughout the class.
     */
    @Override
    public UdrClosableIterator dbxReadBarcodeFormats() throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadBarcodeFormats nie jest zaimplementowana");
    }

    /**
     * lastReadDate is ignored; the call fails the same way for any date, including null.
     */
    @Override
    public UdrClosableIterator dbxReadCategories(IDateTime lastReadDate) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadCategories nie jest zaimplementowana");
    }

    /**
     * Even this yes/no question throws rather than answering false, so code asking for the flag
     * must be ready for EStoreServerDsException.
     */
    @Override
    public boolean dbxIsAllDocsOneCommentList() throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxIsAllDocsOneCommentList nie jest zaimplementowana");
    }
    
     /**
      * The three selectors are ignored; no combination of typDokMag, typAkcji and refund changes
      * the outcome.
      */
     @Override
    public UdrStruct dbxReadCommentForDoc(int typDokMag, int typAkcji, boolean refund) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadCommentForDoc nie jest zaimplementowana");
    }
    /**
     * The gastro set id is not looked up; the call fails for any value.
     */
    @Override
    public UdrStruct dbxReadDataForGastroSet(int posProductGastroSet) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadDataForGastroSet nie jest zaimplementowana");
    }

    /**
     * Parameterless comment reads such as this one throw with no side effect, so repeating the
     * call gives the same exception.
     */
    @Override
    public UdrStruct dbxReadCommentsForPayIn() throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadCommentsForPayIn nie jest zaimplementowana");
    }

    @Override
    public UdrStruct dbxReadCommentsForPayOut() throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadCommentsForPayOut nie jest zaimplementowana");
    }

    @Override
    public UdrStruct dbxReadCommentsForInvoiceForReceipt() throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadCommentsForInvoiceForReceipt nie jest zaimplementowana");
    }
    
     /**
      * Refund comments are not available either; the caller gets the exception instead of an empty
      * list.
      */
     @Override
    public UdrStruct dbxReadCommentsForReceiptRefund() throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadCommentsForReceiptRefund nie jest zaimplementowana");
    }

    @Override
    public UdrStruct dbxReadCommentsForInternalDeliveryCorrection() throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadCommentsForInternalDeliveryCorrection nie jest zaimplementowana");
    }
    
    /**
     * Currency data cannot be read here; no iterator is created.
     */
    @Override
    public UdrClosableIterator dbxReadCurrencies() throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadCurrencies nie jest zaimplementowana");
    }

    /**
     * lastReadDate is ignored, so an incremental read fails exactly like a full one.
     */
    @Override
    public UdrClosableIterator dbxReadCurrencyRates(IDateTime lastReadDate) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadCurrencyRates nie jest zaimplementowana");
    }

    @Override
    public UdrStruct dbxReadCustomerCardFormats() throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadCustomerCardFormats nie jest zaimplementowana");
    }

    /**
     * Neither readFromTime nor statusIsActive is inspected before the exception.
     */
    @Override
    public UdrClosableIterator dbxReadCustomersByTime(IDateTime readFromTime, boolean statusIsActive) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadCustomersByTime nie jest zaimplementowana");
    }
    
    /**
     * The batched read fails just like the iterator version above; the paczka number and the
     * status flag are not looked at.
     */
    @Override
    public UdrStruct dbxReadCustomersByTimePaczka(IDateTime readFromTime, int paczka, boolean statusIsActive) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadCustomersByTime nie jest zaimplementowana");
    }

    /**
     * Discount levels cannot be read here; the caller receives EStoreServerDsException.
     */
    @Override
    public UdrClosableIterator dbxReadDiscountLevel() throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadDiscountLevel nie jest zaimplementowana");
    }

    @Override
    public UdrClosableIterator dbxReadDocNumberFormats() throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadDocNumberFormats nie jest zaimplementowana");
    }

    @Override
    public UdrClosableIterator dbxReadFormulaPatterns() throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadFormulaPatterns nie jest zaimplementowana");
    }
    
    /**
     * The czyActive flag is ignored; the call throws whatever its value.
     */
    @Override
    public  UdrClosableIterator dbxReadOperators(boolean czyActive)throws EStoreServerDsException  {
        throw new EStoreServerDsException("Metoda dbxReadOperators nie jest zaimplementowana");
    }

    /**
     * The format name is not read, so an empty or null value makes no difference.
     */
    @Override
    public UdrClosableIterator dbxReadProfiles(String nazwaFormatuElementow) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadProfiles nie jest zaimplementowana");
    }

    @Override
    public UdrClosableIterator dbxReadPaymentForms() throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadPaymentForms nie jest zaimplementowana");
    }

    @Override
    public UdrClosableIterator dbxReadPos() throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadPos nie jest zaimplementowana");
    }

    /**
     * No product is marked active, because the method stops before using pSetReadedToActive or
     * pPricePlanID.
     */
    @Override
    public UdrStruct dbxReadPricePlanProducts(IDateTime readFromTime, boolean pSetReadedToActive, int pPricePlanID) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadPricePlanProducts nie jest zaimplementowana");
    }

    @Override
    public UdrClosableIterator dbxReadProductGroups() throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadProductGroups nie jest zaimplementowana");
    }

    /**
     * productGroupID is ignored; the same exception comes for any group.
     */
    @Override
    public UdrClosableIterator dbxReadProductsByAsort(int productGroupID) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadProductsByAsort nie jest zaimplementowana");
    }

    /**
     * The time, the source shop id and the status flag are all ignored.
     */
    @Override
    public UdrClosableIterator dbxReadProductsByTime(IDateTime readFromTime, int pSourceShopStructureID, boolean statusIsActive) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadProductsByTime nie jest zaimplementowana");
    }
    
    @Override
    public UdrStruct dbxReadProductsByTimePaczka(IDateTime readFromTime, int paczka, boolean statusIsActive) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadProductsByTimePaczka nie jest zaimplementowana");
    }

    /**
     * Products to delete cannot be listed, so a caller cannot learn of removals through this
     * client.
     */
    @Override
    public UdrClosableIterator dbxReadProductsToDeleteByAsort(int productGroupID) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadProductsToDeleteByAsort nie jest zaimplementowana");
    }

    /**
     * shopStructureID is not read, so a null Integer is not unboxed and leads to the same
     * exception.
     */
    @Override
    public UdrStruct dbxReadShopInfo(Integer shopStructureID) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadShopInfo nie jest zaimplementowana");
    }
    /**
     * Company data is not available here; the call fails without any side effect.
     */
    @Override
    public UdrStruct dbxReadCompanyInfo() throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadCompanyInfo nie jest zaimplementowana");
    }
    @Override
    public UdrClosableIterator dbxReadUnitNames() throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadUnitNames nie jest zaimplementowana");
    }

    @Override
    public UdrClosableIterator dbxReadVatRates() throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadVatRates nie jest zaimplementowana");
    }

    /**
     * The session is not started and none of the arguments is used, so the pPrevMagID array comes
     * back exactly as the caller passed it.
     */
    @Override
    public UdrStruct dbxStartSessionAsPrinter(int posID, String booterVersion, boolean readLatestVersion, boolean allowSimultaneousSessions, int[] pPrevMagID, String pNumerFiskalnyDrukarki, boolean pIsDB72) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxStartSessionAsPrinter nie jest zaimplementowana");
    }

    /**
     * Stopping throws too, even though no session could have been started here; a caller pairing
     * start and stop in a finally block gets this exception from the stop as well.
     */
    @Override
    public void dbxStopSession(boolean close) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxStopSession nie jest zaimplementowana");
    }

    /**
     * Like dbxIsAllDocsOneCommentList, this boolean query throws rather than answering false.
     */
    @Override
    public boolean dbxGetInfoAllocateProductGroupOnPos() throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxGetInfoAllocateProductGroupOnPos nie jest zaimplementowana");
    }

    /**
     * The struct passed in is not read or changed; the caller gets the exception instead of a
     * confirmation struct.
     */
    @Override
    public UdrStruct dbxSendCorrectionFormula(UdrStruct correctionFormula) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxSendCorrectionFormula nie jest zaimplementowana");
    }

    /**
     * Daily fiscal reports are not sent anywhere; the argument stays untouched.
     */
    @Override
    public UdrStruct dbxSendDailyFiscalReport(UdrStruct dailyFiscalReports) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxSendDailyFiscalReport nie jest zaimplementowana");
    }

    @Override
    public UdrStruct dbxSendFormula(UdrStruct formulas) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxSendFormula nie jest zaimplementowana");
    }

    /**
     * Invoices are not sent; the struct passed in is left as it is.
     */
    @Override
    public UdrStruct dbxSendInvoice(UdrStruct struct) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxSendInvoice nie jest zaimplementowana");
    }

    /**
     * Receipts are not sent; the caller gets EStoreServerDsException instead of a reply struct.
     */
    @Override
    public UdrStruct dbxSendReceipt(UdrStruct table) throws EStoreServerDsException{
        throw new EStoreServerDsException("Metoda dbxSendReceipt nie jest zaimplementowana");
    }
     /**
      * A void send still throws, so callers cannot treat a return from this method as a silent
      * success.
      */
     @Override
    public void dbxSendStanStacji(UdrStruct table) throws EStoreServerDsException{
        throw new EStoreServerDsException("Metoda dbxSendStanStacji nie jest zaimplementowana");
    }
    @Override
    public void dbxSendReceiptBill(UdrStruct table) throws EStoreServerDsException{
        throw new EStoreServerDsException("Metoda dbxSendReceiptBill nie jest zaimplementowana");
    }

    @Override
    public UdrStruct dbxSendReceiptRefund(UdrStruct table) throws EStoreServerDsException{
        throw new EStoreServerDsException("Metoda dbxSendReceiptRefund nie jest zaimplementowana");
    }

    /**
     * Service receipts are not sent; the void call ends only in the exception.
     */
    @Override
    public void dbxSendServiceReceipt(UdrStruct table) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxSendServiceReceipt nie jest zaimplementowana");
    }

    /**
     * Clearing documents for a shift are not sent; the argument is not read.
     */
    @Override
    public UdrStruct dbxSendShiftClearingDoc(UdrStruct clearingDoc) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxSendShiftClearingDoc nie jest zaimplementowana");
    }
    @Override
    public UdrStruct dbxSendPartClearingDoc(UdrStruct clearingDoc) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxSendPartClearingDoc nie jest zaimplementowana");
    }

    /**
     * The completedWell flag is not passed on; the signal fails whatever its value.
     */
    @Override
    public void dbxSignalPosPremiumExportCompleted(boolean completedWell) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxSignalPosPremiumExportCompleted nie jest zaimplementowana");
    }

    /**
     * Always false; connect and closeConnection leave it unchanged, so this answer stays fixed for
     * the life of the object.
     */
    @Override
    public boolean getConnectionStatus() {
       return false;
    }

    /**
     * Neither the date range, the shop id nor daysOffset is used; no iterator is built.
     */
    @Override
    public UdrClosableIterator dbxReadServiceReceiptsOnMarketDb(IDateTime dataFrom, IDateTime dataTo, Integer pSourceShopStructureID, int daysOffset) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxSignalPosPremiumExportCompleted nie jest zaimplementowana");
    }

    /**
     * Document sends in this group take a UdrStruct, do not read it and throw
     * EStoreServerDsException instead of returning a reply.
     */
    @Override
    public UdrStruct mmSendExternalDelivery(UdrStruct document) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda mmSendExternalDelivery nie jest zaimplementowana");
    }

    /**
     * Internal deliveries are not sent; the document passed in stays as it is.
     */
    @Override
    public UdrStruct mmSendInternalDelivery(UdrStruct document) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda mmSendInternalDelivery nie jest zaimplementowana");
    }

    @Override
    public UdrStruct mmSendInternalDeliveryCorrection(UdrStruct document) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda mmSendInternalDeliveryCorrection nie jest zaimplementowana");
    }
    
    /**
     * Waste documents are not sent; the caller receives the exception.
     */
    @Override
    public UdrStruct mmSendWaste(UdrStruct document) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda mmSendInternalDeliveryCorrection nie jest zaimplementowana");
    }

    
    /**
     * Inventory documents are not sent; the document is not read.
     */
    @Override
    public UdrStruct mmSendInventory(UdrStruct document) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda mmSendInventory nie jest zaimplementowana");
    }

    /**
     * Loyalty discount rules cannot be read; no iterator is created.
     */
    @Override
    public UdrClosableIterator dbxRulesDiscountLoyaltySystem() throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxRulesDiscountLoyaltySystem nie jest zaimplementowana");
    }
    /**
     * Returns the null version object from TAppVersionFactory instead of throwing or returning
     * null, so version checks can run without a null test.
     */
    @Override
    public IAppVersion getServerVersion() {
        return TAppVersionFactory.createNullAppVersion();
    }

    /**
     * Does not throw and does not read the incoming object; the answer is whatever null object
     * TDePosPcm72ObjectFactory provides.
     */
    @Override
    public IDePosPcm72Object dbxProcessDataExchangeObject(IDePosPcm72Object struct) {
        return TDePosPcm72ObjectFactory.createNullObject();
    }

    /**
     * Reads of documents by time window throw before looking at readFromTime, readToTime,
     * pHashMinimarket or offsetDni.
     */
    @Override
    public UdrClosableIterator readPZByTime(IDateTime readFromTime, IDateTime readToTime, int pHashMinimarket, int offsetDni) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda readPZByTime nie jest zaimplementowana");
    }
    
    /**
     * Only a start time is taken here; it and the other two arguments are ignored.
     */
    @Override
    public UdrClosableIterator readPWByTime(IDateTime readFromTime, int pNextHashMinimarket, int offsetDni) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda readPWByTime nie jest zaimplementowana");
    }

    /**
     * The time window and the shop hash are ignored; no iterator is created.
     */
    @Override
    public UdrClosableIterator readZamowienieWewnetrzneByTime(IDateTime readFromTime, IDateTime readToTime, int pHashMinimarket, int offsetDni) throws EStoreServerDsException{
        throw new EStoreServerDsException("Metoda readZamowienieWewnetrzneByTime nie jest zaimplementowana"); 
    }
    
    /**
     * Same outcome as the other time-window reads: the exception and nothing to close.
     */
    @Override
    public UdrClosableIterator readMWByTime(IDateTime readFromTime, IDateTime readToTime, int pHashMinimarket, int offsetDni) throws EStoreServerDsException{
        throw new EStoreServerDsException("Metoda readMWByTime nie jest zaimplementowana"); 
    }
    
        /**
         * Start time, shop hash and day offset are not read.
         */
        @Override
    public UdrClosableIterator readWZByTime(IDateTime readFromTime, int pHashMinimarket, int offsetDni) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda readWZWByTime nie jest zaimplementowana");
    }
    
    /**
     * The arguments are not read; the call fails the same way for any input.
     */
    @Override
    public UdrClosableIterator readRWByTime(IDateTime readFromTime, int pHashMinimarket, int offsetDni) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda readRWByTime nie jest zaimplementowana");
    }
    
    /**
     * The time window is ignored; the caller receives EStoreServerDsException.
     */
    @Override
    public UdrClosableIterator readZwrotDoDostawyByTime(IDateTime readFromTime, IDateTime readToTime, int pHashMinimarket, int offsetDni) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda readZwrotDoDostawyByTime nie jest zaimplementowana");
    }

    /**
     * The document is not sent; the caller receives the exception without any reply struct.
     */
    @Override
    public UdrStruct mmSendInternalIssue(UdrStruct document) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxSendExternalRelease nie jest zaimplementowana");
    }

    @Override
    public UdrStruct mmSendExternalIssue(UdrStruct document) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxSendExternalIssue nie jest zaimplementowana");
    }

    @Override
    public UdrStruct mmSendObrotOpakowaniami(UdrStruct document) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxSendObrotOpakowaniami nie jest zaimplementowana");
    }

    /**
     * Complaint documents are not sent; the struct stays untouched.
     */
    @Override
    public UdrStruct mmSendReclamation(UdrStruct document) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda mmSendReclamation nie jest zaimplementowana");
    }

    /**
     * Internal orders are not sent; the document is not read.
     */
    @Override
    public UdrStruct mmZamowienieWewnetrzneSend(UdrStruct document) throws EStoreServerDsException{
        throw new EStoreServerDsException("Metoda mmZamowienieWewnetrzneSend nie jest zaimplementowana"); 
    }
    
        /**
         * Delivery corrections are not sent; the caller gets the exception.
         */
        @Override
    public UdrStruct mmSendExternalDeliveryCorrection(UdrStruct doc) throws EStoreServerDsException{
       throw new EStoreServerDsException("Metoda  mmSendExternalDeliveryCorrection nie jest zaimplementowana");
    }
    
    /**
     * Comments for this release type cannot be read; nothing is returned.
     */
    @Override
    public UdrStruct dbxReadCommentsForDomesticRelease() throws EStoreServerDsException {
       throw new EStoreServerDsException("Metoda dbxReadCommentsForDomesticRelease nie jest zaimplementowana");
    }
    
    /**
     * The release document is not sent; the struct passed in is not read.
     */
    @Override
    public UdrStruct dbxSendExternalRelease(UdrStruct struct) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxSendExternalRelease nie jest zaimplementowana");
    }
    
    /**
     * Inventory documents cannot be read by time; the window and shop hash are ignored.
     */
    @Override
    public UdrClosableIterator readInventoryByTime(IDateTime readFromTime, IDateTime readToTime, int pHashMinimarket, int offsetDni) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda readInventoryByTime nie jest zaimplementowana");
    }
    
    /**
     * Corrections cannot be read by time; no iterator is created.
     */
    @Override
    public UdrClosableIterator readPZCorrectionByTime(IDateTime readFromTime, int pHashMinimarket, int offsetDni) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda readPZCorrectionByTime nie jest zaimplementowana");
    }

    /**
     * Configuration parameters for the point of sale are not read; lastReadDate is ignored.
     */
    @Override
    public UdrClosableIterator dbxReadConfigParamsForPos(IDateTime lastReadDate) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadConfigParamsForPos nie jest zaimplementowana");
    }

   /**
    * The release document is not sent; the caller gets EStoreServerDsException.
    */
   @Override
    public UdrStruct dbxSendDomesticRelease(UdrStruct pStruct) throws EStoreServerDsException{
        throw new EStoreServerDsException("Metoda dbxSendDomesticRelease nie jest zaimplementowana");
    }

    /**
     * Points rules cannot be read here; no iterator exists for the caller to close.
     */
    @Override
    public UdrClosableIterator dbxReadPointsRuleLoyaltySystem() throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda  dbxReadPointsRuleLoyaltySystem nie jest zaimplementowana");
    }
    /**
     * The descOrder array and both flags are ignored, so a null array makes no difference to the
     * outcome.
     */
    @Override
    public UdrClosableIterator dbxReadWebRulesDiscountLoyaltySystem(IDateTime readFromTime,String[] descOrder, boolean getAccountDataFromPos, boolean getCardTypesFromPos) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda  dbxReadWebRulesDiscountLoyaltySystem nie jest zaimplementowana");
    }
    /**
     * Customer data is not sent anywhere; the struct passed in is not read.
     */
    @Override
    public UdrStruct dbxCustomerSend(UdrStruct customers) throws EStoreServerDsException{
        throw new EStoreServerDsException("Metoda  dbxCustomerSend nie jest zaimplementowana");
    }
    /**
     * Product data is not sent; the struct stays as the caller built it.
     */
    @Override
    public UdrStruct dbxProductSend(UdrStruct struct) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda  dbxProductSend nie jest zaimplementowana");
    }
    /**
     * Supplier returns are not sent; the document is not read.
     */
    @Override
    public UdrStruct mmZwrotDoDostawcy(UdrStruct document) throws EStoreServerDsException{
        throw new EStoreServerDsException("Metoda mmZwrotDoDostawcy nie jest zaimplementowana");
    }
    
    /**
     * Waste documents cannot be read by time; the arguments are ignored.
     */
    @Override
    public UdrClosableIterator readWasteByTime(IDateTime readFromTime, int pHashMinimarket, int offsetDni) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda readWasteByTime nie jest zaimplementowana");
    }
    /**
     * A void send that still throws, so the vignette document is not recorded anywhere.
     */
    @Override
    public void dbxSendVignetteDocument(UdrStruct document) throws EStoreServerDsException{
         throw new EStoreServerDsException("Metoda  dbxSendVignetteDocument nie jest zaimplementowana");
    }
    
     /**
      * Contracts cannot be read by time; no iterator is created.
      */
     @Override
    public UdrClosableIterator readContractbyTime(IDateTime readFromTime, int pHashMinimarket, int offsetDni) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda readContractbyTime nie jest zaimplementowana");
    }
    
     /**
      * The document moving marked-down goods is not sent; the caller gets the exception.
      */
     @Override
    public UdrStruct mmPrzesuniecieTowarowPrzecenionych(UdrStruct document)throws EStoreServerDsException{
        throw new EStoreServerDsException("Metoda mmPrzesuniecieTowarowPrzecenionych nie jest zaimplementowana");
    }

    /**
     * Operator data is not sent; the struct passed in is not read.
     */
    @Override
    public UdrStruct dbxOperatorSend(UdrStruct struct) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda  dbxOperatorSend nie jest zaimplementowana");
    }
    
    /**
     * Unlike nearly every read here it returns real data: a new struct holding six zero amounts
     * and two empty tables, built afresh on each call; the customer code and the listener are not
     * used.
     */
    @Override
    public UdrStruct readCustomerLimitInfo(String customerCode, BlockingProgressListener listener) throws EStoreServerDsException {

        TBasicUdrStruct result = new TBasicUdrStruct();

        // Limits and sale totals are all BigDecimal.ZERO, so a caller comparing a day's sale
        // against its limit compares 0 with 0.
        result.addBigDecimalValue("DailyLimit", BigDecimal.ZERO);
        result.addBigDecimalValue("WeeklyLimit", BigDecimal.ZERO);
        result.addBigDecimalValue("MonthlyLimit", BigDecimal.ZERO);
        result.addBigDecimalValue("TodaysSale", BigDecimal.ZERO);
        result.addBigDecimalValue("ThisWeekSale", BigDecimal.ZERO);
        result.addBigDecimalValue("ThisMonthSale", BigDecimal.ZERO);
        // Both tables hold STRUCT rows but are empty, so callers looping over their rows find
        // none, yet still get a table where they expect one.
        result.addTableValue("ThisMonthQuantitySale", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
        result.addTableValue("SaleLimits", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));

        return result;
    }

    /**
     * FIFO data is not sent; the struct is not read.
     */
    @Override
    public UdrStruct dbxSendFifo(UdrStruct fifo) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda  dbxSendFifo nie jest zaimplementowana");
    }
    
     /**
      * Lot clearing is not sent; the caller receives the exception.
      */
     @Override
    public UdrStruct dbxSendLotClear(UdrStruct struct)throws EStoreServerDsException {
         throw new EStoreServerDsException("Metoda  dbxSendLotClear nie jest zaimplementowana");
    }
    
    /**
     * Lot stock is not sent; the struct passed in stays untouched.
     */
    @Override
    public UdrStruct dbxSendLotStore(UdrStruct struct) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda  dbxSendLotStore nie jest zaimplementowana");
    }
    /**
     * VAT change documents cannot be read by time; the arguments are ignored.
     */
    @Override
    public UdrClosableIterator readDokumentZmianyVatbyTime(IDateTime readFromTime, int pHashMinimarket, int offsetDni) throws EStoreServerDsException{
        throw new EStoreServerDsException("Metoda readDokumentZmianyVatbyTime nie jest zaimplementowana");
    }
    /**
     * External orders are not sent; the document is not read.
     */
    @Override
    public UdrStruct mmZamowienieZewnetrzneSend(UdrStruct document) throws EStoreServerDsException{
        throw new EStoreServerDsException("Metoda mmZamowienieZewnetrzneSend nie jest zaimplementowana");
    }

    /**
     * Returns 0 without incrementing anything, so repeated calls keep returning 0 for any document
     * type.
     */
    @Override
    public int documentCounterIncAndRead(TDbLibDocument.DocType pType) throws EStoreServerDsException {
        return 0;
    }

    /**
     * The number is discarded; a following documentCounterRead for the same type still returns 0.
     */
    @Override
    public void documentCounterWrite(TDbLibDocument.DocType pType, int pNumber) throws EStoreServerDsException {
    }
    
    /**
     * Always 0, whatever was passed to documentCounterWrite before.
     */
    @Override
    public int documentCounterRead(TDbLibDocument.DocType pType) throws EStoreServerDsException {
        return 0;
    }    

    /**
     * Always false, matching the three counter methods above, which keep no numbers.
     */
    @Override
    public boolean isRemoteDocumentCounterSupported() throws EStoreServerDsException {
        return false;
    }
    
    /**
     * Always false, even for a zero or negative quantity, so no product is reported as available.
     */
    @Override
    public boolean quantityIsAvailable(int pProductId, INumber pQuantity) throws EStoreServerDsException {
        return false;
    }
    
    /**
     * Returns false without throwing, even when pThrowException is true; nothing is locked.
     */
    @Override
    public boolean quantityLock(int pProductId, INumber pQuantity, boolean pThrowException) throws EStoreServerDsException {
        return false;
    }
    
    /**
     * The shared ZERO constant for any product id.
     */
    @Override
    public INumber quantityRead(int pProductId) throws EStoreServerDsException {
        return TNumbersFactory.ZERO;
    }
    
    /**
     * Does nothing: no stock is reduced, no exception is raised even when pThrowException is true,
     * and pLowerLimit is not compared.
     */
    @Override
    public void quantityRemove(int pProductId, INumber pQuantity, boolean pThrowException, INumber pLowerLimit) throws EStoreServerDsException {
    }

    /**
     * Nothing was locked by quantityLock, so there is nothing to remove; the call has no effect.
     */
    @Override
    public void quantityRemoveLocked(int pProductId, INumber pQuantity) throws EStoreServerDsException {
    }

    /**
     * No lock exists to release; the call has no effect.
     */
    @Override
    public void quantityUnlock(int pProductId, INumber pQuantity) throws EStoreServerDsException {
    }

    /**
     * Returns null, so callers reaching for the underlying remote resource must check for it.
     */
    @Override
    public IRemoteResource getResource() {
        return null;
    }

    /**
     * The data kind, the date and the allOrNewOnly flag are all ignored; no iterator is created.
     */
    @Override
    public UdrClosableIterator dbxReadAirportDataByTime(AirportDataEnum ade, IDateTime lastReadDate, boolean allOrNewOnly) throws EStoreServerDsException{
        throw new EStoreServerDsException("Metoda dbxReadAirDataByTime nie jest zaimplementowana");

    }
    /**
     * Refund invoices are not sent; the struct passed in is not read.
     */
    @Override
    public UdrStruct dbxSendReceiptRefundInvoice(UdrStruct table) throws EStoreServerDsException {
         throw new EStoreServerDsException("Metoda dbxSendReceiptRefundInvoice nie jest zaimplementowana");
    }
    
    /**
     * No document is blocked for editing; the caller receives the exception instead of a reply.
     */
    @Override
    public UdrStruct mmBlockDocumentToEdit(UdrStruct table) throws EStoreServerDsException {
         throw new EStoreServerDsException("Metoda mmBlockDocumentToEdit nie jest zaimplementowana");
    }

    /**
     * The infos array is not read, so error reports passed here are not delivered and the call
     * itself throws.
     */
    @Override
    public void dbxSendExceptionTab(IStoreChainClientExceptionInfo[] infos) throws EStoreServerDsException
    {
         throw new EStoreServerDsException("Metoda dbxSendExceptionTab nie jest zaimplementowana");
    }

    /**
     * The time is neither sent nor read back; pDataTime is ignored.
     */
    @Override
    public UdrStruct dbxSendAndReadTime(IDateTime pDataTime) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxSendAndReadTime nie jest zaimplementowana");
    }

    /**
     * Packaging movement documents cannot be read by time; the arguments are ignored.
     */
    @Override
    public UdrClosableIterator readObrotOpakowaniami(IDateTime readFromTime, int pHashMinimarket, int offsetDni) throws EStoreServerDsException {
         throw new EStoreServerDsException("Metoda readObrotOpakowaniami nie jest zaimplementowana");
    }

    /**
     * Complaints cannot be read; no iterator is created.
     */
    @Override
    public UdrClosableIterator readReklamacja(IDateTime readFromTime, int pHashMinimarket, int offsetDni) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda readReklamacja nie jest zaimplementowana");
    }

    /**
     * Cash-out data for the latest shift cannot be read; the struct passed in is not used.
     */
    @Override
    public UdrStruct dbxReadCashOutForLatestShift(UdrStruct struct) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadCashOutForLatestShift nie jest zaimplementowana");
    }
    
    /**
     * Goods batches cannot be read by time; the arguments are ignored.
     */
    @Override
    public UdrClosableIterator readPartieTowaru(IDateTime readFromTime, int pHashMinimarket, int offsetDni) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda readPartieTowaru nie jest zaimplementowana");
    }
    
     /**
      * The clearing state of an inventory lot cannot be checked; the call throws rather than
      * reporting either way.
      */
     @Override
    public UdrStruct mmIsInventoryLotCleared(UdrStruct struct) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda mmIsInventoryLotCleared nie jest zaimplementowana");
    }
    
    /**
     * Always false, so lot control is reported as not handled remotely.
     */
    @Override
    public boolean isRemoteLotControl() {
        return false;
    }
    /**
     * Images for configuration cannot be read; lastReadDate is ignored.
     */
    @Override
    public UdrClosableIterator dbxReadImagesForConfig(IDateTime lastReadDate) throws EStoreServerDsException{
        throw new EStoreServerDsException("Metoda dbxReadImagesForConfig nie jest zaimplementowana");
         
    }

     /**
      * Lot profiles cannot be read; no iterator exists for the caller to close.
      */
     @Override
    public UdrClosableIterator dbxReadLotProfiles() throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadLotProfiles nie jest zaimplementowana");
        
    }

    /**
     * Monitoring type definitions are not sent; the struct is not read.
     */
    @Override
    public UdrStruct dbxMonitoringTypeDefSend(UdrStruct smdp) throws EStoreServerDsException{
        throw new EStoreServerDsException("Metoda dbxMonitoringTypeDefSend nie jest zaimplementowana");
        
    }

    /**
     * Monitoring operations are not sent; the caller gets the exception.
     */
    @Override
    public UdrStruct dbxMonitoringOperationSend(UdrStruct smop) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxMonitoringOperationSend nie jest zaimplementowana");
        
    }
    /**
     * Monitoring value changes are not sent; the struct passed in stays untouched.
     */
    @Override
    public UdrStruct dbxMonitoringValChangeSend(UdrStruct smvc) throws EStoreServerDsException{
       throw new EStoreServerDsException("Metoda dbxMonitoringValChangeSend nie jest zaimplementowana");
    }
    
    /**
     * Document parameters cannot be read; no iterator is created.
     */
    @Override
    public UdrClosableIterator readMMDocParam() throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda readMMDocParam nie jest zaimplementowana");
    }

    /**
     * The list of parameter names is not read, so an empty or null list ends the same way.
     */
    @Override
    public UdrStruct readConfigParams(ArrayList<Pcm72Konfig.TPCMParametrKonfiguracji> paramNames) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda readConfigParams nie jest zaimplementowana");
    }

    /**
     * Receipts cannot be read back; the struct passed in is not used.
     */
    @Override
    public UdrStruct dbxReadReceipt(UdrStruct struct) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda readReadReceipt nie jest zaimplementowana");
    }

    /**
     * Documents cannot be read; the caller receives EStoreServerDsException.
     */
    @Override
    public UdrStruct dbxReadDocuments(UdrStruct struct) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda readDocuments nie jest zaimplementowana");
    }

    /**
     * Customer accounts cannot be read by time; the time, pHashPos and the status flag are
     * ignored.
     */
    @Override
    public UdrStruct dbxReadCustomersAccountByTime(IDateTime readFromTime, int pHashPos, boolean statusIsActive) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadCustomersAccountByTime nie jest zaimplementowana");
    }

    /**
     * Events are not sent; the struct passed in is not read.
     */
    @Override
    public UdrStruct dbxRcpEventSend(UdrStruct rcpEvents) throws EStoreServerDsException{
        throw new EStoreServerDsException("Metoda dbxRcpEventSend nie jest zaimplementowana");
    }

    /**
     * Product shift patterns cannot be read; no iterator is created.
     */
    @Override
    public UdrClosableIterator dbxReadProductShiftPatterns() throws EStoreServerDsException {
       throw new EStoreServerDsException("Metoda dbxReadProductShiftPattern nie jest zaimplementowana");
    }

    /**
     * The point of sale is not registered; the struct passed in is not read.
     */
    @Override
    public UdrStruct clPosRegister(UdrStruct struct) throws EStoreServerDsException{
       throw new EStoreServerDsException("Metoda clPosRegister nie jest zaimplementowana");
    }

    /**
     * Unregistering fails too, even though registration never happened here.
     */
    @Override
    public UdrStruct clPosUnRegister(UdrStruct struct) throws EStoreServerDsException {
       throw new EStoreServerDsException("Metoda clPosUnRegister nie jest zaimplementowana");
    }

    /**
     * Login is refused with the exception rather than a reply struct.
     */
    @Override
    public UdrStruct clPosLoginRequest(UdrStruct struct)throws EStoreServerDsException {
       throw new EStoreServerDsException("Metoda clPosLoginRequest nie jest zaimplementowana");
    }

    /**
     * No exchange session starts; the caller receives the exception.
     */
    @Override
    public UdrStruct clPosInitExchangeSession(UdrStruct struct)throws EStoreServerDsException {
       throw new EStoreServerDsException("Metoda clPosInitExchangeSession nie jest zaimplementowana");
    }

    /**
     * Database initialisation calls in this group throw without reading their argument, so no
     * local data is seeded through this client.
     */
    @Override
    public UdrStruct initDbVatRate(UdrStruct struct)throws EStoreServerDsException {
       throw new EStoreServerDsException("Metoda initDbVatRate nie jest zaimplementowana");
    }

    /**
     * Unit names are not initialised; the struct is ignored.
     */
    @Override
    public UdrStruct initDbUnitName(UdrStruct struct)throws EStoreServerDsException {
       throw new EStoreServerDsException("Metoda initDbUnitName nie jest zaimplementowana");
    }

    /**
     * Product groups are not initialised; the caller gets the exception.
     */
    @Override
    public UdrStruct initDbProductGroup(UdrStruct struct)throws EStoreServerDsException {
       throw new EStoreServerDsException("Metoda initDbProductGroup nie jest zaimplementowana");
    }

    /**
     * Currencies are not initialised; the struct is not read.
     */
    @Override
    public UdrStruct initDbCurrency(UdrStruct struct)throws EStoreServerDsException {
       throw new EStoreServerDsException("Metoda initDbCurrency nie jest zaimplementowana");
    }

    /**
     * Payment forms are not initialised; the struct is not read.
     */
    @Override
    public UdrStruct initDbPaymentForm(UdrStruct struct)throws EStoreServerDsException {
       throw new EStoreServerDsException("Metoda initDbPaymentForm nie jest zaimplementowana");
    }

    /**
     * Barcode formats are not initialised; the call throws.
     */
    @Override
    public UdrStruct initDbBarcodeFormat(UdrStruct struct)throws EStoreServerDsException {
       throw new EStoreServerDsException("Metoda initDbBarcodeFormat nie jest zaimplementowana");
    }

    /**
     * A void write that throws, so local parameters are not stored.
     */
    @Override
    public void localParamWrite(UdrStruct struct) throws EStoreServerDsException {
       throw new EStoreServerDsException("Metoda localParamWrite nie jest zaimplementowana");
    }

    /**
     * Local parameters cannot be read back; the struct passed in is not used.
     */
    @Override
    public UdrStruct localParamRead(UdrStruct struct) throws EStoreServerDsException {
       throw new EStoreServerDsException("Metoda localParamRead nie jest zaimplementowana");
    }

    /**
     * Unlike the other initDb calls it does not throw: it returns null without reading the struct,
     * so callers must check the result for null.
     */
    @Override
    public UdrStruct initDbProductGroupTree(UdrStruct struct) throws EStoreServerDsException {
        return null;
    }

    /**
     * Connection verification fails with the exception, in line with getConnectionStatus reporting
     * false.
     */
    @Override
    public UdrStruct clPosVerifyConnect(UdrStruct struct) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda clPosVerifyConnect nie jest zaimplementowana");
    }

    /**
     * Data exchange does not start; the struct passed in is not read.
     */
    @Override
    public UdrStruct clPosStartDataExchange(UdrStruct struct) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda clPosStartDataExchange nie jest zaimplementowana");
    }
    /**
     * None of the six arguments, including documentType and onlyActive, is looked at before the
     * exception.
     */
    @Override
    public UdrStruct readMinimarketDok(IDateTime readFromTime, IDateTime readToTime, int pHashMinimarket, int offsetDni, int documentType, boolean onlyActive) throws EStoreServerDsException{
         throw new EStoreServerDsException("Metoda readMinimarketDok nie jest zaimplementowana");
    }

    /**
     * orderStatus and internalRealisation are ignored along with the time window.
     */
    @Override
    public UdrStruct readInternalOrderFromCustomer(IDateTime readFromTime, IDateTime readToTime, int pHashMinimarket, int offsetDni, int orderStatus, boolean internalRealisation) throws EStoreServerDsException{
         throw new EStoreServerDsException("Metoda readInternalOrderFromCustomer nie jest zaimplementowana");
    }

    /**
     * Document lines cannot be read; pDocId, pDocType and pActive are not used.
     */
    @Override
    public UdrStruct readMinimarketPozDok(int pDocId, int pDocType, boolean pActive) throws EStoreServerDsException{
         throw new EStoreServerDsException("Metoda readMinimarketPozDok nie jest zaimplementowana");
    }

    /**
     * This parameterless dictionary read throws, like readKraje below, with no side effect.
     */
    @Override
    public UdrStruct readWojewodztwa() throws EStoreServerDsException{
         throw new EStoreServerDsException("Metoda readWojewodztwa nie jest zaimplementowana");
    }

    @Override
    public UdrStruct readKraje() throws EStoreServerDsException{
         throw new EStoreServerDsException("Metoda readKraje nie jest zaimplementowana");
    }

    /**
     * Category groups cannot be read; lastReadDate is ignored.
     */
    @Override
    public UdrStruct dbxReadCategoryGroups(IDateTime lastReadDate)throws EStoreServerDsException{
         throw new EStoreServerDsException("Metoda readCategoryGroups nie jest zaimplementowana");
    }

    /**
     * VAT invoices are not sent; the struct stays untouched.
     */
    @Override
    public UdrStruct dbxSendInvoiceVat(UdrStruct table) throws EStoreServerDsException{
         throw new EStoreServerDsException("Metoda sendInvoiceVat nie jest zaimplementowana");
    }

    /**
     * A void initialisation that throws, unlike initDbProductGroupTree, which returns null.
     */
    @Override
    public void initDbGastroSet(UdrStruct struct) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda initDbGastroSet nie jest zaimplementowana");
    }

    /**
     * Electronic copies of fiscal reports are not sent; the struct is not read.
     */
    @Override
    public UdrStruct dbxSendEKopiaRaportuFiskalnego(UdrStruct table) throws EStoreServerDsException{
         throw new EStoreServerDsException("Metoda dbxSendEKopiaRaportuFiskalnego nie jest zaimplementowana");
    }

    /**
     * Nothing is deleted; the caller receives the exception.
     */
    @Override
    public UdrStruct dbxDeleteEKopieRaportuFiskalnego(UdrStruct table) throws EStoreServerDsException{
        throw new EStoreServerDsException("Metoda dbxDeleteEKopieRaportuFiskalnego nie jest zaimplementowana");
    }

    /**
     * Customer card formats are not initialised; the struct is ignored.
     */
    @Override
    public UdrStruct initDbCustomerCardFormat(UdrStruct table) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda initDbCustomerCardFormat nie jest zaimplementowana");
    }

    /**
     * Discount levels are not initialised; the call throws.
     */
    @Override
    public UdrStruct initDbDiscountLevel(UdrStruct table) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda initDbDiscountLevel nie jest zaimplementowana");
    }

    /**
     * Rules are not initialised; the struct passed in is not read.
     */
    @Override
    public UdrStruct initDbRegula(UdrStruct table) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda initDbRegula nie jest zaimplementowana");
    }

    /**
     * Barcodes cannot be looked up; the struct is not read.
     */
    @Override
    public UdrStruct readBarcode(UdrStruct table) throws EStoreServerDsException {
         throw new EStoreServerDsException("Metoda readBarcode nie jest zaimplementowana");
    }

    /**
     * Consents cannot be read; lastReadDate is ignored.
     */
    @Override
    public UdrStruct dbxReadConsent(IDateTime lastReadDate) throws EStoreServerDsException{
         throw new EStoreServerDsException("Metoda dbxReadConsent nie jest zaimplementowana");
    }

    /**
     * Person types cannot be read; the date is not used.
     */
    @Override
    public UdrStruct dbxReadPersonType(IDateTime lastReadDate) throws EStoreServerDsException{
         throw new EStoreServerDsException("Metoda dbxReadPersonType nie jest zaimplementowana");
    }

    /**
     * Consent status cannot be read for any customer or person id.
     */
    @Override
    public UdrStruct readConsentStatus(IDateTime lastReadDate, int pCustomerId, int pPersonId) throws EStoreServerDsException{
         throw new EStoreServerDsException("Metoda readConsentStatus nie jest zaimplementowana");
    }

    /**
     * The date and pKompletyNumber are ignored; the call fails for any value.
     */
    @Override
    public UdrStruct readKomplety(IDateTime lastReadDate, String pKompletyNumber) throws EStoreServerDsException{
         throw new EStoreServerDsException("Metoda readKomplety nie jest zaimplementowana");
    }

    /**
     * Articles cannot be read; the caller gets EStoreServerDsException.
     */
    @Override
    public UdrStruct readArticle() throws EStoreServerDsException{
         throw new EStoreServerDsException("Metoda readArticle nie jest zaimplementowana");
    }

    /**
     * The document is not saved anywhere; like most calls here it ends only in the exception.
     */
    @Override
    public UdrStruct dbxZapiszDokument(UdrStruct document) throws EStoreServerDsException{
        throw new EStoreServerDsException("Metoda dbxZapiszDokument nie jest zaimplementowana");
    }

}
