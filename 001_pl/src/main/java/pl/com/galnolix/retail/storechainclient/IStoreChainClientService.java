/*
 * Declares the remote calls a client makes to the store-chain server, on top of
 * IBaseClientService. Bulk reads come back as UdrClosableIterator and single answers as UdrStruct.
 * Document uploads take a UdrStruct and return either a UdrStruct or nothing. Every service method
 * declares EStoreServerDsException. The calls fall into groups: a dbx session pair, dictionary and
 * document reads, dbx and mm-prefixed document sends, EDI exchange, document counters and product
 * quantity calls. Callers depend only on this interface, and TStoreChainClientFactory chooses the
 * implementation.
 */
package pl.com.galnolix.retail.storechainclient;

import pl.com.galnolix.pcm72dataexchange.AirportDataEnum;
import pl.com.galnolix.pcm72dataexchange.IDePosPcm72Object;
import pl.com.galnolix.pos72db.TDbLibDocument;
import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.remoteresources.client.IBaseClientService;
import pl.com.galnolix.retail.storechainworker.EStoreServerDsException;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IStoreChainClientService extends IBaseClientService {

    /**
     * Returns the shop-indexed IStoreChainProductStockInfo for one product id. The card id and the
     * open-shift flag are extra query inputs, and the listener is passed in the same way as in
     * readCustomerLimitInfo and the edi calls.
     */
    IStoreChainProductStockInfo readProductStockInfo (int productId, String customerCardId, boolean onlyShopsWithOpenShift, BlockingProgressListener progressDialog) throws EStoreServerDsException;
    
    /**
     * Odczytuje stan limitów sprzedaży dla klienta o podanym identyfikatorze
     * @param customerCardId identyfikator karty klienta
     * @param progressDialog dialog wyświetlający postęp realizacji operacji
     * @return struktura z warunkami lojalnościowymi
     */
    UdrStruct readCustomerLimitInfo(String customerCardId, BlockingProgressListener progressDialog) throws EStoreServerDsException;
    
    /**
     * The start call returns nothing and dbxStopSession takes no argument, so callers hold no
     * session handle. Any state that links the two calls lives inside the implementation.
     */
    void dbxStartSessionAsPrinter(int posId, String posDbPassword, boolean printReceipts, boolean printReports, int[] fiscalPrinters) throws EStoreServerDsException;
    void dbxStopSession() throws EStoreServerDsException;
    /**
     * Reads the dictionary that airportDataDict selects, with since and typeUpdate as further
     * selectors, and returns the rows through the iterator.
     */
    UdrClosableIterator dbxReadAirportDataByTime(AirportDataEnum airportDataDict, IDateTime since, boolean typeUpdate) throws EStoreServerDsException;
    UdrClosableIterator dbxReadBarcodeFormats() throws EStoreServerDsException;
    /**
     * Reads such as this one take an IDateTime since, while sibling reads like dbxReadCurrencies
     * take no argument. Only the former receive a time bound from the caller.
     */
    UdrClosableIterator dbxReadCategories(IDateTime since) throws EStoreServerDsException;
    UdrClosableIterator dbxReadCurrencies() throws EStoreServerDsException;
    UdrClosableIterator dbxReadCurrencyRates(IDateTime since) throws EStoreServerDsException;
    UdrClosableIterator dbxReadCustomersByTime(IDateTime since, boolean returnGroups) throws EStoreServerDsException;
    UdrClosableIterator dbxReadCustomerCardFormats() throws EStoreServerDsException;
    UdrClosableIterator dbxReadDiscountLevel() throws EStoreServerDsException;
    UdrClosableIterator dbxReadDocNumberFormats() throws EStoreServerDsException;
    UdrClosableIterator dbxReadFormulaPatterns() throws EStoreServerDsException;
    UdrClosableIterator dbxReadOperators() throws EStoreServerDsException;
    UdrClosableIterator dbxReadProfiles() throws EStoreServerDsException;
    UdrClosableIterator dbxReadPaymentForms() throws EStoreServerDsException;
    UdrClosableIterator dbxReadPos() throws EStoreServerDsException;
    UdrClosableIterator dbxReadPricePlanProducts(IDateTime since, boolean isMobilesync) throws EStoreServerDsException;
    UdrClosableIterator dbxReadProductGroups() throws EStoreServerDsException;
    UdrClosableIterator dbxReadProductsByTime(IDateTime since) throws EStoreServerDsException;
    /**
     * This read and the next are keyed by the same int depNum, so a caller can fetch both product
     * lists for one depNum value.
     */
    UdrClosableIterator dbxReadProductsByAsort(int depNum) throws EStoreServerDsException;
    UdrClosableIterator dbxReadProductsToDeleteByAsort(int depNum) throws EStoreServerDsException;
    UdrClosableIterator dbxReadConfigParamsForPos(IDateTime since) throws EStoreServerDsException;
    UdrClosableIterator dbxRulesDiscountLoyaltySystem() throws EStoreServerDsException;
    /**
     * posId is an Integer, so null is legal by type. dateFrom and dateTo bound the query, and
     * desiredCount is a plain int with no declared range.
     */
    UdrClosableIterator dbxReadServiceReceiptsOnMarketDb(IDateTime dateFrom, IDateTime dateTo, Integer posId, int desiredCount) throws EStoreServerDsException;
    /**
     * Takes posId as an Integer, like the previous read, but answers with a single UdrStruct
     * rather than an iterator.
     */
    UdrStruct dbxReadShopInfo(Integer posId) throws EStoreServerDsException;
    boolean dbxIsAllDocsOneCommentList() throws EStoreServerDsException;
    /**
     * Identifies the document by its int type and id and passes the close flag along with them.
     */
    UdrStruct dbxReadCommentForDoc(int docType, int docId, boolean close) throws EStoreServerDsException;
    /**
     * The six comment reads from here take no argument, and each returns a single UdrStruct for
     * the document kind in its name.
     */
    UdrStruct dbxReadCommentsForPayIn() throws EStoreServerDsException;
    UdrStruct dbxReadCommentsForPayOut() throws EStoreServerDsException;
    UdrStruct dbxReadCommentsForInvoiceForReceipt() throws EStoreServerDsException;
    UdrStruct dbxReadCommentsForReceiptRefund() throws EStoreServerDsException;
    UdrStruct dbxReadCommentsForInternalDeliveryCorrection() throws EStoreServerDsException;
    UdrStruct dbxReadCommentsForDomesticRelease() throws EStoreServerDsException;
    UdrClosableIterator dbxReadUnitNames() throws EStoreServerDsException;
    UdrClosableIterator dbxReadVatRates() throws EStoreServerDsException;
    /**
     * Send methods take the whole document as a UdrStruct. Those declared void, like this one,
     * give no reply beyond the absence of an exception, while the rest hand back a UdrStruct.
     */
    void dbxSendDailyFiscalReport(UdrStruct post) throws EStoreServerDsException;
    UdrStruct dbxSendCorrectionFormula(UdrStruct post) throws EStoreServerDsException;
    UdrStruct dbxSendFormula(UdrStruct post) throws EStoreServerDsException;
    UdrStruct dbxSendExternalRelease(UdrStruct post) throws EStoreServerDsException;
    UdrStruct dbxSendDomesticRelease(UdrStruct post) throws EStoreServerDsException;
    UdrStruct dbxSendInvoice(UdrStruct post) throws EStoreServerDsException;
    UdrStruct dbxSendReceiptRefundInvoice(UdrStruct post) throws EStoreServerDsException;
    void dbxSendReceiptBill(UdrStruct post) throws EStoreServerDsException;
    UdrStruct dbxSendReceiptRefund(UdrStruct post) throws EStoreServerDsException;
    UdrStruct dbxSendReceipt(UdrStruct post) throws EStoreServerDsException;
    void dbxSendStanStacji(UdrStruct post) throws EStoreServerDsException;
    UdrStruct dbxSendShiftClearingDoc(UdrStruct post) throws EStoreServerDsException;
    void dbxSendServiceReceipt(UdrStruct post) throws EStoreServerDsException;
    void dbxSendVignetteDocument(UdrStruct post) throws EStoreServerDsException;
    /**
     * Sends only the affectedByChanges flag, with no document body.
     */
    void dbxSignalPosPremiumExportCompleted(boolean affectedByChanges) throws EStoreServerDsException;
    /**
     * The mm sends from here to mmBlockDocumentToEdit all take one UdrStruct and all return a
     * UdrStruct, with no void variants.
     */
    UdrStruct mmSendInternalDelivery(UdrStruct internalDelivery) throws EStoreServerDsException;
    UdrStruct mmZwrotDoDostawcy(UdrStruct zwrotDoDostawcy) throws EStoreServerDsException;
    UdrStruct mmPrzesuniecieTowarowPrzecenionych(UdrStruct przTow) throws EStoreServerDsException;
    UdrStruct mmSendInternalDeliveryCorrection(UdrStruct internalDeliveryCorrection) throws EStoreServerDsException;
    UdrStruct mmSendExternalDeliveryCorrection(UdrStruct externalDeliveryCorrection) throws EStoreServerDsException;
    UdrStruct mmSendInternalIssue(UdrStruct internalIssue) throws EStoreServerDsException;
    UdrStruct mmSendExternalIssue(UdrStruct externalIssue) throws EStoreServerDsException;
    UdrStruct mmSendObrotOpakowaniami(UdrStruct mmSendObrotOpakowaniami) throws EStoreServerDsException;
    UdrStruct mmSendReclamation(UdrStruct reclamation) throws EStoreServerDsException;
    UdrStruct mmZamowienieZewnetrzneSend(UdrStruct zamZewn) throws EStoreServerDsException;
    UdrStruct mmSendInventory(UdrStruct inventory) throws EStoreServerDsException;
    UdrStruct mmSendExternalDelivery(UdrStruct externalDelivery) throws EStoreServerDsException;
    UdrStruct mmSendWaste(UdrStruct waste) throws EStoreServerDsException;
    UdrStruct mmBlockDocumentToEdit(UdrStruct udr) throws EStoreServerDsException;
    boolean dbxGetInfoAllocateProductGroupOnPos() throws EStoreServerDsException;
    /**
     * Takes an int waitResultTime besides the listener. Its UdrStruct result has the same type as
     * the mw argument of ediWriteDocument, which answers with a String.
     */
    UdrStruct ediReadMW(BlockingProgressListener progressDialog, int waitResultTime) throws EStoreServerDsException;
    UdrStruct ediNotifyReceivedDocument(BlockingProgressListener progressDialog, int docSDHId, String ediDocNumber, IDateTime receivedAt) throws EStoreServerDsException;
    String ediWriteDocument(UdrStruct mw, int docSDHId, BlockingProgressListener progressDialog) throws EStoreServerDsException;
    /**
     * Takes and returns an IDePosPcm72Object, and the signature allows the result to be a
     * different object from the argument.
     */
    IDePosPcm72Object dbxProcessDataExchangeObject(IDePosPcm72Object object) throws EStoreServerDsException;
    /**
     * These reads and readDokumentZmianyVatbyTime further down share the parameters date, clientId
     * and lockTime, unlike the dbx reads above.
     */
    UdrClosableIterator readPZByTime(IDateTime date, int clientId, int lockTime) throws EStoreServerDsException;
    UdrClosableIterator readObrotOpakowaniami(IDateTime date, int clientId, int lockTime) throws EStoreServerDsException;
    UdrClosableIterator readReklamacja(IDateTime date, int clientId, int lockTime) throws EStoreServerDsException;
    UdrClosableIterator readPartieTowaru(IDateTime date, int clientId, int lockTime) throws EStoreServerDsException;
    UdrClosableIterator readPZCorrectionByTime(IDateTime date, int clientId, int lockTime) throws EStoreServerDsException;
    UdrClosableIterator readInventoryByTime(IDateTime date, int clientId, int lockTime) throws EStoreServerDsException;
    UdrClosableIterator readWasteByTime(IDateTime date, int clientId, int lockTime) throws EStoreServerDsException;
    UdrClosableIterator readContractbyTime(IDateTime date, int clientId, int lockTime) throws EStoreServerDsException;
    UdrClosableIterator dbxReadPointsRuleLoyaltySystem() throws EStoreServerDsException;
    UdrClosableIterator dbxReadWebRulesDiscountLoyaltySystem(IDateTime date) throws EStoreServerDsException;
    /**
     * The five sends from here each take a UdrStruct named dokument and return a UdrStruct.
     */
    UdrStruct dbxCustomerSend(UdrStruct dokument) throws EStoreServerDsException;
    UdrStruct dbxProductSend(UdrStruct dokument) throws EStoreServerDsException;
    UdrStruct dbxOperatorSend(UdrStruct dokument) throws EStoreServerDsException;
    UdrStruct dbxSendFifo(UdrStruct dokument) throws EStoreServerDsException;
    UdrStruct dbxSendLot(UdrStruct dokument) throws EStoreServerDsException;
    UdrClosableIterator readDokumentZmianyVatbyTime(IDateTime date, int clientId, int lockTime) throws EStoreServerDsException;

    /**
     * Each DocType has two counter calls: this one increments and then reads, and the next only
     * reads. isRemoteDocumentCounterSupported answers with a boolean through the same exception
     * path.
     */
    int documentCounterIncAndRead(TDbLibDocument.DocType docType) throws EStoreServerDsException;
    int documentCounterRead(TDbLibDocument.DocType docType) throws EStoreServerDsException;
    boolean isRemoteDocumentCounterSupported() throws EStoreServerDsException;
    
    /**
     * Every quantity call identifies a product by its int id, and all except quantityRead take an
     * INumber quantity. This call and quantityLock return a boolean.
     */
    boolean quantityIsAvailable(int productId, INumber quantity) throws EStoreServerDsException;
    boolean quantityLock(int productId, INumber quantity, boolean onPos) throws EStoreServerDsException;
    INumber quantityRead(int productId) throws EStoreServerDsException;
    /**
     * Removing a locked quantity, unlocking and plain removal are three separate void calls, each
     * taking the same product id and quantity.
     */
    void quantityRemoveLocked(int productId, INumber quantity) throws EStoreServerDsException;
    void quantityUnlock(int productId, INumber quantity) throws EStoreServerDsException;
    void quantityRemove(int productId, INumber quantity) throws EStoreServerDsException;
    
    
    /**
     * Pairs a Throwable with an IDateTime. Unlike the service methods, its getters declare no
     * checked exception.
     */
    interface IStoreChainClientExceptionInfo {
        Throwable getThrowable();
        IDateTime getTime();
    }
    /**
     * Sends a whole array of exception records in one call and gets no reply.
     */
    void dbxSendExceptionTab(IStoreChainClientExceptionInfo[] exceptions) throws EStoreServerDsException;
    UdrStruct dbxSendAndReadTime(IDateTime time)  throws EStoreServerDsException;
    /**
     * posId is passed as a UdrStruct here, unlike the int and Integer posId parameters elsewhere
     * in this interface.
     */
    UdrStruct dbxReadCashOutForLatestShift(UdrStruct posId) throws EStoreServerDsException;
}
