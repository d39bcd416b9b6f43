/*
 * Implements IStoreChainClientService without contacting any store chain server. The connection
 * methods do nothing, and the connection status always reports disconnected. Reads return fixed
 * empty or zero answers, the echo hands back its own argument, and the quantity and counter calls
 * answer "no" or zero. Most document, dictionary and session methods throw EStoreServerDsException
 * instead. The only state is the event journal given to the constructor, which ediReadMW alone
 * uses. Because nothing else is stored, the methods may be called in any order and give the same
 * result each time.
 */
package pl.com.galnolix.retail.storechainclient;

import java.math.BigDecimal;
import java.util.logging.Level;

import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.appversioncontrol.TAppVersionFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72dataexchange.AirportDataEnum;
import pl.com.galnolix.pcm72dataexchange.IDePosPcm72Object;
import pl.com.galnolix.pcm72dataexchange.TDePosPcm72ObjectFactory;
import pl.com.galnolix.pos72db.TDbLibDocument;
import pl.com.galnolix.progress.BlockingProgressListener;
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
 * Every method answers from constants or from its own arguments. Swapping this class in for a real
 * client changes behaviour per method: some calls quietly succeed with empty data, while others
 * fail with a checked exception. Callers must be ready for both.
 */
class TSpoofStoreChainClient implements IStoreChainClientService {

    /**
     * Assigned once in the constructor and read only by ediReadMW. If null was passed in, that
     * method fails with a NullPointerException at logEvent, while every other method still works.
     */
    private IEventJournal log;

    /**
     * Package-private, so only classes in this package can create the client. The journal is
     * stored as given, without any check.
     */
    TSpoofStoreChainClient(IEventJournal log) {
        this.log = log;
    }

    /**
     * The listener is dropped and never called. A caller that waits for a connection-state event
     * from it will never get one.
     */
    @Override
    public void setStatusListener(IConnectionStateListener listener) {
        //do nothing
    }

    /**
     * Nothing is opened, so there is nothing to release. Calling this before connect, or more than
     * once, is harmless.
     */
    @Override
    public void closeConnection() {
        //do nothing
    }

    /**
     * No connection is made, and no flag is set. getConnectionStatus still returns false after
     * this call.
     */
    @Override
    public void connect() {
        //do nothing
    }

    /**
     * The product id, code, flag and progress listener are all ignored. Every call returns a new,
     * independent empty result.
     */
    @Override
    public IStoreChainProductStockInfo readProductStockInfo(int i, String string, boolean bln, BlockingProgressListener bpl) throws EStoreServerDsException {
        // An anonymous object that stands for "no shops hold this product". It keeps no data, so
        // every getter below returns a constant.
        return new IStoreChainProductStockInfo() {
            @Override
            public int getCount() {
                // A count of 0 means a caller loop such as for (i = 0; i < getCount(); i++) runs
                // zero times. The per-shop getters below are then never reached through it.
                return 0;
            }

            @Override
            public String getProductName() {
                // An empty string rather than null, so callers can print or compare it without a
                // null check.
                return "";
            }

            @Override
            public String getShopAddress(int i) throws Exception {
                // The index is not checked. Any value, including -1 or 1000, gives an empty
                // string, and the declared Exception is never thrown.
                return "";
            }

            @Override
            public String getShopCode(int i) throws Exception {
                // Same rule as the other per-shop getters: an empty string for any index, with no
                // exception.
                return "";
            }

            @Override
            public String getShopName(int i) throws Exception {
                // Returns an empty name for any index, the same way as getShopAddress.
                return "";
            }

            @Override
            public String getShopPhone(int i) throws Exception {
                // Returns an empty phone for any index. Nothing is ever looked up.
                return "";
            }

            @Override
            public INumber getStock(int i) throws Exception {
                // Returns the shared ZERO constant from TNumbersFactory for any index, so a stock
                // sum over the shops stays zero.
                return TNumbersFactory.ZERO;
            }
        };
    }

    /**
     * The echo does no round trip and never throws.
     */
    @Override
    public UdrStruct sendAndReceiveEcho(UdrStruct udrs, BlockingProgressListener bpl) throws EStoreServerDsException {
        // Returns the very same reference it was given. A caller that changes the reply therefore
        // also changes the struct it sent, and a null input comes back as null.
        return udrs;
    }

    /**
     * The only method that uses the journal.
     */
    @Override
    public UdrStruct ediReadMW(BlockingProgressListener bpl, int i) throws EStoreServerDsException {
        // Writes an INFO entry on every call. Repeated polling adds one journal line per poll.
        log.logEvent(Level.INFO, "Metoda ediReadMW w  konfiguracji nie jest obsługiwana gdy wymiana nie przez serwer");
        // Returns null instead of throwing, unlike its neighbours. Callers must null-check the
        // result before reading fields from it.
        return null;
    }

    /**
     * The arguments are never examined. The call fails the same way whether the document id, name
     * or date is valid or null.
     */
    @Override
    public UdrStruct ediNotifyReceivedDocument(BlockingProgressListener bpl, int i, String string, IDateTime idt) throws EStoreServerDsException {
        // Throws a checked EStoreServerDsException whose message names the method. The large
        // family of methods below follows this same pattern, so a caller's catch block sees a
        // failure rather than an empty result.
        throw new EStoreServerDsException("Metoda ediNotifyReceivedDocument nie jest zaimplementowana");
    }

    @Override
    public String ediWriteDocument(UdrStruct udrs, int i, BlockingProgressListener bpl) throws EStoreServerDsException {
        // No document is written and no identifier string is returned. Callers that expect an id
        // must handle the exception instead.
        throw new EStoreServerDsException("Metoda ediWriteDocument nie jest zaimplementowana");
    }

    /**
     * Iterator-returning reads throw before any UdrClosableIterator is created, so a caller has
     * nothing to close in its finally block.
     */
    @Override
    public UdrClosableIterator dbxReadBarcodeFormats() throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadBarcodeFormats nie jest zaimplementowana");
    }

    /**
     * The date argument is ignored. Incremental and full reads fail alike.
     */
    @Override
    public UdrClosableIterator dbxReadCategories(IDateTime idt) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadCategories nie jest zaimplementowana");
    }

    /**
     * This boolean query throws rather than returning false. Code that treats "false" as the
     * default must catch the exception to reach that default.
     */
    @Override
    public boolean dbxIsAllDocsOneCommentList() throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxIsAllDocsOneCommentList nie jest zaimplementowana");
    }

    /**
     * Both numeric ids and the flag are ignored. No comment struct is built.
     */
    @Override
    public UdrStruct dbxReadCommentForDoc(int i, int i1, boolean bln) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadCommentForDoc nie jest zaimplementowana");
    }

    /**
     * The comment reads for pay-in, pay-out, invoice, refund and delivery correction below all
     * fail the same way.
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

    @Override
    public UdrStruct dbxReadCommentsForReceiptRefund() throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadCommentsForReceiptRefund nie jest zaimplementowana");
    }

    @Override
    public UdrStruct dbxReadCommentsForInternalDeliveryCorrection() throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadCommentsForInternalDeliveryCorrection nie jest zaimplementowana");
    }

    /**
     * The currency and currency-rate reads fail without consulting any date. A caller that falls
     * back to local data does so through its exception handler.
     */
    @Override
    public UdrClosableIterator dbxReadCurrencies() throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadCurrencies nie jest zaimplementowana");
    }

    @Override
    public UdrClosableIterator dbxReadCurrencyRates(IDateTime idt) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadCurrencyRates nie jest zaimplementowana");
    }

    @Override
    public UdrClosableIterator dbxReadCustomerCardFormats() throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadCustomerCardFormats nie jest zaimplementowana");
    }

    /**
     * Customers by time: the date and flag are ignored, and the call throws.
     */
    @Override
    public UdrClosableIterator dbxReadCustomersByTime(IDateTime idt, boolean bln) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadCustomersByTime nie jest zaimplementowana");
    }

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
     * Operator and profile reads throw, so no login data arrives through this client.
     */
    @Override
    public UdrClosableIterator dbxReadOperators() throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadOperators nie jest zaimplementowana");
    }

    @Override
    public UdrClosableIterator dbxReadProfiles() throws EStoreServerDsException {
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
     * The price-plan read ignores its date and flag and throws like the other dictionary reads.
     */
    @Override
    public UdrClosableIterator dbxReadPricePlanProducts(IDateTime idt, boolean bln) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadPricePlanProducts nie jest zaimplementowana");
    }

    @Override
    public UdrClosableIterator dbxReadProductGroups() throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadProductGroups nie jest zaimplementowana");
    }

    /**
     * The assortment number is ignored. Both the product read and the product-to-delete read by
     * assortment throw.
     */
    @Override
    public UdrClosableIterator dbxReadProductsByAsort(int i) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadProductsByAsort nie jest zaimplementowana");
    }

    @Override
    public UdrClosableIterator dbxReadProductsByTime(IDateTime idt) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadProductsByTime nie jest zaimplementowana");
    }

    @Override
    public UdrClosableIterator dbxReadProductsToDeleteByAsort(int i) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadProductsToDeleteByAsort nie jest zaimplementowana");
    }

    /**
     * The boxed Integer may be null without any different effect, because it is never unboxed.
     */
    @Override
    public UdrStruct dbxReadShopInfo(Integer i) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadShopInfo nie jest zaimplementowana");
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
     * The session start throws without looking at the array or the flags. A caller that then runs
     * its stop step also gets an exception from dbxStopSession.
     */
    @Override
    public void dbxStartSessionAsPrinter(int i, String string, boolean bln, boolean bln1, int[] intgrs) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxStartSessionAsPrinter nie jest zaimplementowana");
    }

    @Override
    public void dbxStopSession() throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxStopSession nie jest zaimplementowana");
    }

    /**
     * Throws like dbxIsAllDocsOneCommentList rather than answering false.
     */
    @Override
    public boolean dbxGetInfoAllocateProductGroupOnPos() throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxGetInfoAllocateProductGroupOnPos nie jest zaimplementowana");
    }

    /**
     * The document-sending methods from here on never read the struct they are given. Nothing is
     * stored, and the caller's struct is left unchanged.
     */
    @Override
    public UdrStruct dbxSendCorrectionFormula(UdrStruct udrs) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxSendCorrectionFormula nie jest zaimplementowana");
    }

    /**
     * Void senders also throw, so a caller cannot treat a normal return as delivery.
     */
    @Override
    public void dbxSendDailyFiscalReport(UdrStruct udrs) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxSendDailyFiscalReport nie jest zaimplementowana");
    }

    @Override
    public UdrStruct dbxSendFormula(UdrStruct udrs) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxSendFormula nie jest zaimplementowana");
    }

    @Override
    public UdrStruct dbxSendInvoice(UdrStruct udrs) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxSendInvoice nie jest zaimplementowana");
    }

    /**
     * Receipts sent here are not kept. The exception is the only signal the caller gets.
     */
    @Override
    public UdrStruct dbxSendReceipt(UdrStruct udrs) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxSendReceipt nie jest zaimplementowana");
    }

    @Override
    public void dbxSendStanStacji(UdrStruct udrs) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxSendStanStacji nie jest zaimplementowana");
    }

    @Override
    public void dbxSendReceiptBill(UdrStruct udrs) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxSendReceiptBill nie jest zaimplementowana");
    }

    @Override
    public UdrStruct dbxSendReceiptRefund(UdrStruct udrs) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxSendReceiptRefund nie jest zaimplementowana");
    }

    @Override
    public void dbxSendServiceReceipt(UdrStruct udrs) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxSendServiceReceipt nie jest zaimplementowana");
    }

    @Override
    public UdrStruct dbxSendShiftClearingDoc(UdrStruct udrs) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxSendShiftClearingDoc nie jest zaimplementowana");
    }

    /**
     * The completion flag is ignored, and the signal fails.
     */
    @Override
    public void dbxSignalPosPremiumExportCompleted(boolean bln) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxSignalPosPremiumExportCompleted nie jest zaimplementowana");
    }

    /**
     * Constant false, whatever connect or closeConnection did before. Code that checks this before
     * syncing will skip the server path.
     */
    @Override
    public boolean getConnectionStatus() {
        return false;
    }

    /**
     * Both dates, the boxed Integer and the int are ignored before the throw.
     */
    @Override
    public UdrClosableIterator dbxReadServiceReceiptsOnMarketDb(IDateTime idt, IDateTime idt1, Integer i, int i1) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadServiceReceiptsOnMarketDb nie jest zaimplementowana");
    }

    /**
     * The mm senders below all throw without reading their struct, the same as the dbx senders.
     */
    @Override
    public UdrStruct mmSendExternalDelivery(UdrStruct udrs) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda mmSendExternalDelivery nie jest zaimplementowana");
    }

    @Override
    public UdrStruct mmSendInternalDelivery(UdrStruct udrs) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda mmSendInternalDelivery nie jest zaimplementowana");
    }

    @Override
    public UdrStruct mmSendInternalDeliveryCorrection(UdrStruct udrs) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda mmSendInternalDeliveryCorrection nie jest zaimplementowana");
    }

    @Override
    public UdrStruct mmSendWaste(UdrStruct udrs) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda mmSendWaste nie jest zaimplementowana");
    }

    @Override
    public UdrStruct mmSendInventory(UdrStruct udrs) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda mmSendInventory nie jest zaimplementowana");
    }

    @Override
    public UdrClosableIterator dbxRulesDiscountLoyaltySystem() throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxRulesDiscountLoyaltySystem nie jest zaimplementowana");
    }

    /**
     * Returns the factory's null version object rather than a null reference, so a caller can ask
     * it for fields without a null check.
     */
    @Override
    public IAppVersion getServerVersion() {
        return TAppVersionFactory.createNullAppVersion();
    }

    /**
     * The input object is ignored. The factory's null object is returned in its place, and no
     * exception is thrown.
     */
    @Override
    public IDePosPcm72Object dbxProcessDataExchangeObject(IDePosPcm72Object dPo) {
        return TDePosPcm72ObjectFactory.createNullObject();
    }

    /**
     * The reads by time with a date and two ints all throw without using their arguments.
     */
    @Override
    public UdrClosableIterator readPZByTime(IDateTime idt, int i, int i1) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda readPZByTime nie jest zaimplementowana");
    }

    @Override
    public UdrStruct mmSendInternalIssue(UdrStruct udrs) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda mmSendInternalIssue nie jest zaimplementowana");
    }

    @Override
    public UdrStruct mmSendExternalIssue(UdrStruct udrs) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxSendExternalIssue nie jest zaimplementowana");
    }

    @Override
    public UdrStruct mmSendObrotOpakowaniami(UdrStruct udrs) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxSendObrotOpakowaniami nie jest zaimplementowana");
    }

    @Override
    public UdrStruct mmSendReclamation(UdrStruct udrs) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda mmSendReclamation nie jest zaimplementowana");
    }

    @Override
    public UdrStruct mmSendExternalDeliveryCorrection(UdrStruct udrs) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda  mmSendExternalDeliveryCorrection nie jest zaimplementowana");
    }

    @Override
    public UdrStruct dbxReadCommentsForDomesticRelease() throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadCommentsForDomesticRelease nie jest zaimplementowana");
    }

    @Override
    public UdrStruct dbxSendExternalRelease(UdrStruct udrs) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxSendExternalRelease nie jest zaimplementowana");
    }

    /**
     * The inventory read by time ignores its date and ints like readPZByTime.
     */
    @Override
    public UdrClosableIterator readInventoryByTime(IDateTime idt, int i, int i1) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda readInventoryByTime nie jest zaimplementowana");
    }

    @Override
    public UdrClosableIterator readPZCorrectionByTime(IDateTime idt, int i, int i1) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda readPZCorrectionByTime nie jest zaimplementowana");
    }

    @Override
    public UdrClosableIterator dbxReadConfigParamsForPos(IDateTime idt) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadConfigParamsForPos nie jest zaimplementowana");
    }

    @Override
    public UdrStruct dbxSendDomesticRelease(UdrStruct udrs) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxSendDomesticRelease nie jest zaimplementowana");
    }

    @Override
    public UdrClosableIterator dbxReadPointsRuleLoyaltySystem() throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda  dbxReadPointsRuleLoyaltySystem nie jest zaimplementowana");
    }

    @Override
    public UdrClosableIterator dbxReadWebRulesDiscountLoyaltySystem(IDateTime idt) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda  dbxReadWebRulesDiscountLoyaltySystem nie jest zaimplementowana");
    }

    /**
     * The customer, product and operator sends fail and pass nothing on.
     */
    @Override
    public UdrStruct dbxCustomerSend(UdrStruct udrs) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda  dbxCustomerSend nie jest zaimplementowana");
    }

    @Override
    public UdrStruct dbxProductSend(UdrStruct udrs) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda  dbxProductSend nie jest zaimplementowana");
    }

    @Override
    public UdrStruct mmZwrotDoDostawcy(UdrStruct udrs) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda mmZwrotDoDostawcy nie jest zaimplementowana");
    }

    @Override
    public UdrClosableIterator readWasteByTime(IDateTime idt, int i, int i1) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda readWasteByTime nie jest zaimplementowana");
    }

    @Override
    public void dbxSendVignetteDocument(UdrStruct udrs) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda  dbxSendVignetteDocument nie jest zaimplementowana");
    }

    @Override
    public UdrClosableIterator readContractbyTime(IDateTime idt, int i, int i1) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda readContractbyTime nie jest zaimplementowana");
    }

    @Override
    public UdrStruct mmPrzesuniecieTowarowPrzecenionych(UdrStruct udrs) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda mmPrzesuniecieTowarowPrzecenionych nie jest zaimplementowana");
    }

    @Override
    public UdrStruct dbxOperatorSend(UdrStruct udrs) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda  dbxOperatorSend nie jest zaimplementowana");
    }

    /**
     * Answers without using the customer string or the progress listener, and never throws.
     */
    @Override
    public UdrStruct readCustomerLimitInfo(String string, BlockingProgressListener bpl) throws EStoreServerDsException {
        // A fresh struct is built on each call, so a caller may change it without touching later
        // answers.
        TBasicUdrStruct limits = new TBasicUdrStruct();
        // All six amounts are BigDecimal.ZERO. For example, a caller working out the remaining
        // daily limit as DailyLimit minus TodaysSale gets 0 - 0 = 0.
        limits.addBigDecimalValue("DailyLimit", BigDecimal.ZERO);
        limits.addBigDecimalValue("WeeklyLimit", BigDecimal.ZERO);
        limits.addBigDecimalValue("MonthlyLimit", BigDecimal.ZERO);
        // The sale totals are also zero, so any comparison of a sale against a limit sees 0
        // against 0.
        limits.addBigDecimalValue("TodaysSale", BigDecimal.ZERO);
        limits.addBigDecimalValue("ThisWeekSale", BigDecimal.ZERO);
        limits.addBigDecimalValue("ThisMonthSale", BigDecimal.ZERO);
        // Both tables are empty and typed to hold STRUCT rows, so a caller's loop over their rows
        // runs zero times.
        limits.addTableValue("ThisMonthQuantitySale", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
        limits.addTableValue("SaleLimits", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
        return limits;
    }

    /**
     * The FIFO and lot sends throw without reading their struct.
     */
    @Override
    public UdrStruct dbxSendFifo(UdrStruct udrs) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda  dbxSendFifo nie jest zaimplementowana");
    }

    @Override
    public UdrStruct dbxSendLot(UdrStruct udrs) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda  dbxSendLot nie jest zaimplementowana");
    }

    /**
     * The VAT-change read by time throws like the other reads by time.
     */
    @Override
    public UdrClosableIterator readDokumentZmianyVatbyTime(IDateTime idt, int i, int i1) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda readDokumentZmianyVatbyTime nie jest zaimplementowana");
    }

    @Override
    public UdrStruct mmZamowienieZewnetrzneSend(UdrStruct udrs) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda mmZamowienieZewnetrzneSend nie jest zaimplementowana");
    }

    /**
     * Nothing is incremented. Two calls in a row both return 0, so numbers taken from here repeat.
     */
    @Override
    public int documentCounterIncAndRead(TDbLibDocument.DocType dt) throws EStoreServerDsException {
        return 0;
    }

    /**
     * Always 0 for any document type, matching documentCounterIncAndRead.
     */
    @Override
    public int documentCounterRead(TDbLibDocument.DocType dt) throws EStoreServerDsException {
        return 0;
    }

    /**
     * Reports false, so callers that check this first should keep to their own local counter
     * instead of the two calls above.
     */
    @Override
    public boolean isRemoteDocumentCounterSupported() throws EStoreServerDsException {
        return false;
    }

    /**
     * False for any product id and any quantity, even a quantity of zero.
     */
    @Override
    public boolean quantityIsAvailable(int i, INumber number) throws EStoreServerDsException {
        return false;
    }

    /**
     * The flag is ignored. False means no lock was taken, so callers should not call
     * quantityUnlock or quantityRemoveLocked for it.
     */
    @Override
    public boolean quantityLock(int i, INumber number, boolean bln) throws EStoreServerDsException {
        return false;
    }

    /**
     * Zero for any product id, matching quantityIsAvailable always being false.
     */
    @Override
    public INumber quantityRead(int i) throws EStoreServerDsException {
        return TNumbersFactory.ZERO;
    }

    /**
     * Nothing is stored, so removing a quantity changes nothing and never throws.
     */
    @Override
    public void quantityRemove(int i, INumber number) throws EStoreServerDsException {
        //do nothing
    }

    /**
     * Removing a locked quantity also does nothing, even though quantityLock never grants a lock.
     */
    @Override
    public void quantityRemoveLocked(int i, INumber number) throws EStoreServerDsException {
        //do nothing
    }

    /**
     * Unlocking is a no-op. A second call, or a call with no lock, is harmless.
     */
    @Override
    public void quantityUnlock(int i, INumber number) throws EStoreServerDsException {
        //do nothing
    }

    /**
     * Returns null, so callers must check before using the resource.
     */
    @Override
    public IRemoteResource getResource() {
        return null;
    }

    /**
     * The airport data kind, date and flag are ignored before the throw.
     */
    @Override
    public UdrClosableIterator dbxReadAirportDataByTime(AirportDataEnum ade, IDateTime idt, boolean bln) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadAirDataByTime nie jest zaimplementowana");
    }

    @Override
    public UdrStruct dbxSendReceiptRefundInvoice(UdrStruct udrs) throws EStoreServerDsException {
         throw new EStoreServerDsException("Metoda dbxSendReceiptRefundInvoice nie jest zaimplementowana");
    }

    @Override
    public UdrStruct mmBlockDocumentToEdit(UdrStruct udrs) throws EStoreServerDsException {
         throw new EStoreServerDsException("Metoda mmBlockDocumentToEdit nie jest zaimplementowana");
    }

    /**
     * The array is neither read nor checked for null. The call always fails.
     */
    @Override
    public void dbxSendExceptionTab(IStoreChainClientExceptionInfo[] iscei) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxSendExceptionTab nie jest zaimplementowana"); 
    }

    /**
     * No time is sent or read back, and the call throws.
     */
    @Override
    public UdrStruct dbxSendAndReadTime(IDateTime idt) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxSendAndReadTime nie jest zaimplementowana"); 
    }

    @Override
    public UdrClosableIterator readObrotOpakowaniami(IDateTime idt, int i, int i1) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda readObrotOpakowaniami nie jest zaimplementowana");
    }

    @Override
    public UdrClosableIterator readReklamacja(IDateTime idt, int i, int i1) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda readReklamacja nie jest zaimplementowana");
    }

    /**
     * The struct is not read, and no cash-out data is returned.
     */
    @Override
    public UdrStruct dbxReadCashOutForLatestShift(UdrStruct udrs) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda dbxReadCashOutForLatestShift nie jest zaimplementowana"); 
    }

    /**
     * The last read by time follows the same pattern: the date and both ints are ignored, and the
     * call throws.
     */
    @Override
    public UdrClosableIterator readPartieTowaru(IDateTime idt, int i, int i1) throws EStoreServerDsException {
        throw new EStoreServerDsException("Metoda readPartieTowaru nie jest zaimplementowana"); 
    }

    
}
