package pl.com.galnolix.retail.storechainclient;

import java.util.ArrayList;

import pl.com.galnolix.pcm72dataexchange.AirportDataEnum;
import pl.com.galnolix.pcm72dataexchange.IDePosPcm72Object;
import pl.com.galnolix.pcm72db.Pcm72Konfig;
import pl.com.galnolix.pos72db.TDbLibDocument;
import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.remoteresources.client.IBaseClientService;
import pl.com.galnolix.retail.storechainworker.EStoreServerDsException;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Client-side contract for the store server; every remote call reports failure through
 * EStoreServerDsException, and results come back as UdrStruct records or closable iterators.
 */
public interface IStoreChainClientService extends IBaseClientService {

    boolean isRemoteLotControl();

    IStoreChainProductStockInfo readProductStockInfo(int aWsrIdTowaru, String aWsrOjKod, boolean aPozostawUjemne, BlockingProgressListener aBlockingProgressListener) throws EStoreServerDsException;

    UdrStruct readCustomerLimitInfo(String aProfil, BlockingProgressListener aBlockingProgressListener) throws EStoreServerDsException;

    /**
     * Zarejestrowanie i zainicjowanie sesji komunikacyjnej,
     * zapodanie hosta pod którym jest możliwe połączenie/
     * dostęp do klienta.
     * Umożliwia wywoływanie callbacków ze strony sklepu.
     * @param nrPracSklepu
     * @param hostKlienta
     * @param aMinProgramVer
     * @param version
     * @return
     * @throws EStoreServerDsException
     */
    UdrStruct dbxStartSessionAsPrinter(int nrPracSklepu, String hostKlienta, boolean aGetStateOfPrintersOnClient, boolean aSkipPrintMessages, int[] aMinProgramVer, String version, boolean aNotSupportGraphicURL) throws EStoreServerDsException;

    void dbxStopSession(boolean aCloseConnection) throws EStoreServerDsException;

    /**
     * The returned iterator holds a server-side result, so the caller must close it even when
     * iteration stops early.
     */
    UdrClosableIterator dbxReadAirportDataByTime(AirportDataEnum aRodzaj, IDateTime aOd, boolean aCzesciowoWychodzace) throws EStoreServerDsException;

    /**
     * Zwraca iterator IZnBarcodeFormat.
     *
     * @return
     * @throws EStoreServerDsException
     */
    UdrClosableIterator dbxReadBarcodeFormats() throws EStoreServerDsException;

    UdrClosableIterator dbxReadCategories(IDateTime aWsrPoCzasie) throws EStoreServerDsException;

    UdrStruct dbxReadCategoryGroups(IDateTime aWsrPoCzasie) throws EStoreServerDsException;

    UdrClosableIterator dbxReadCurrencies() throws EStoreServerDsException;

    UdrClosableIterator dbxReadCurrencyRates(IDateTime aWsrPoCzasie) throws EStoreServerDsException;

    /**
     * With the flag true, records are sent regardless of what the store needs, not filtered to the
     * store's own set.
     */
    UdrClosableIterator dbxReadCustomersByTime(IDateTime aPoCzasie, boolean aNieWgPotrzebSklepu) throws EStoreServerDsException;

    /**
     * The Paczka variant fetches at most the given count per call and returns a single struct, so
     * a full refresh repeats the call with a later time until nothing new comes back.
     */
    UdrStruct dbxReadCustomersByTimePaczka(IDateTime aPoCzasie, int aIloscDoPobrania, boolean aNieWgPotrzebSklepu) throws EStoreServerDsException;

    UdrStruct dbxReadCustomersAccountByTime(IDateTime aWsrPoCzasie, int aIloscDoPobrania, boolean aNieWgPotrzebSklepu) throws EStoreServerDsException;

    /**
     * Zwraca kolekcję SnCustomerCardFormat.
     *
     * @return
     * @throws EStoreServerDsException
     */
    UdrStruct dbxReadCustomerCardFormats() throws EStoreServerDsException;

    UdrClosableIterator dbxReadDiscountLevel() throws EStoreServerDsException;

    UdrClosableIterator dbxReadDocNumberFormats() throws EStoreServerDsException;

    UdrClosableIterator dbxReadFormulaPatterns() throws EStoreServerDsException;

    UdrClosableIterator dbxReadOperators(boolean aNieWgPotrzeb) throws EStoreServerDsException;

    UdrClosableIterator dbxReadProfiles(String aPodnazwa) throws EStoreServerDsException;

    UdrClosableIterator dbxReadPaymentForms() throws EStoreServerDsException;

    UdrClosableIterator dbxReadPos() throws EStoreServerDsException;

    /**
     * The station number selects the price plan for one terminal; the flag chooses whether the
     * server-side plan is used.
     */
    UdrStruct dbxReadPricePlanProducts(IDateTime aWsrPoCzasie, boolean aSerwerPlandp, int aNumerStacji) throws EStoreServerDsException;

    UdrClosableIterator dbxReadProductGroups() throws EStoreServerDsException;

    UdrClosableIterator dbxReadProductsByTime(IDateTime aPoCzasie, int aNumerStacji, boolean aNieWgPotrzeb) throws EStoreServerDsException;

    /**
     * Same batching rule as for customers: the count caps one batch, and the time marks where the
     * next batch starts.
     */
    UdrStruct dbxReadProductsByTimePaczka(IDateTime aPoCzasie, int aIloscDoPobrania, boolean aNieWgPotrzeb) throws EStoreServerDsException;

    /**
     * Odczyt towarów wymaganych przez stację i u niej nie występujących lub ich cena
     * jest rożna.
     *
     * @param aNumerStacji
     * @return
     * @throws EStoreServerDsException
     */
    UdrClosableIterator dbxReadProductsByAsort(int aNumerStacji) throws EStoreServerDsException;

    /**
     * Towary które występują jeszcze na stacji, a usunięto je ze sklepu.
     *
     * @param aNumerStacji
     * @return
     * @throws EStoreServerDsException
     */
    UdrClosableIterator dbxReadProductsToDeleteByAsort(int aNumerStacji) throws EStoreServerDsException;

    /**
     * Zwraca parametry konfiguracji stacji jako iterator
     * o elementach byc moze typu TPosParametrKonfiguracji.
     *
     * Porównuje wsystkie pola poza ocaId, bo inaczej to ten sam sysParam z firmowego zostanie
     * uznany za rozny od globalnego.
     *
     * @param aPoCzasie
     * @return
     * @throws EStoreServerDsException
     */
    UdrClosableIterator dbxReadConfigParamsForPos(IDateTime aPoCzasie) throws EStoreServerDsException;

    /**
     * Zwraca obrazy dla parametrów konfiguracji.
     *
     * @param aPoCzasie
     * @return
     * @throws EStoreServerDsException
     */
    UdrClosableIterator dbxReadImagesForConfig(IDateTime aPoCzasie) throws EStoreServerDsException;

    /**
     * Zwraca zasady programu lojalnościowego bazujacego na rabatach procentowych.
     *
     * @return
     * @throws EStoreServerDsException
     */
    UdrClosableIterator dbxRulesDiscountLoyaltySystem() throws EStoreServerDsException;

    /**
     * Paragony które nie zostały obsłużone przez stację.
     *
     * @param aDataOd
     * @param aDataDo
     * @param aWsrId
     * @param aDocType 0 = dokumenty sprzedażowe lub TDbLib.SV60_FV SV61_PARAGON
     * @return
     * @throws EStoreServerDsException
     */
    UdrClosableIterator dbxReadServiceReceiptsOnMarketDb(IDateTime aDataOd, IDateTime aDataDo, Integer aWsrId, int aDocType) throws EStoreServerDsException;

    /**
     * Odczytaj tabelę firmy.
     *
     * @param aNrPracSklepu nieobsługiwane.
     * @return obiekt typu TFirma
     * @throws EStoreServerDsException
     */
    UdrStruct dbxReadShopInfo(Integer aNrPracSklepu) throws EStoreServerDsException;

    UdrStruct dbxReadCompanyInfo() throws EStoreServerDsException;

    /**
     * Tells whether every document type shares one comment list, so callers can read a single list
     * instead of one per type.
     */
    boolean dbxIsAllDocsOneCommentList() throws EStoreServerDsException;

    /**
     * Pobiera komentarz dla aDocType na terminalu aStationNo lp
     * (lub -1 jak wszystkie).
     *
     * @param aStationNo
     * @param aDocType
     * @return
     * @throws EStoreServerDsException
     */
    UdrStruct dbxReadCommentForDoc(int aStationNo, int aDocType, boolean aNieWgPotrzebSklepu) throws EStoreServerDsException;

    /**
     * Pobiera komplet zestawów
     *
     * @param aWsrId
     * @return
     * @throws EStoreServerDsException
     */
    UdrStruct dbxReadDataForGastroSet(int aWsrId) throws EStoreServerDsException;

    /**
     * Pobiera listę komentarzy
     *
     * @return
     * @throws EStoreServerDsException
     */
    UdrStruct dbxReadCommentsForPayIn() throws EStoreServerDsException;

    /**
     * Pobiera listę komentarzy
     *
     * @return
     * @throws EStoreServerDsException
     */
    UdrStruct dbxReadCommentsForPayOut() throws EStoreServerDsException;

    /**
     * Pobiera listę komentarzy
     *
     * @return
     * @throws EStoreServerDsException
     */
    UdrStruct dbxReadCommentsForInvoiceForReceipt() throws EStoreServerDsException;

    /**
     * Pobiera listę komentarzy
     *
     * @return
     * @throws EStoreServerDsException
     */
    UdrStruct dbxReadCommentsForReceiptRefund() throws EStoreServerDsException;

    /**
     * Pobiera listę komentarzy
     *
     * @return
     * @throws EStoreServerDsException
     */
    UdrStruct dbxReadCommentsForInternalDeliveryCorrection() throws EStoreServerDsException;

    /**
     * Pobiera listę komentarzy
     *
     * @return
     * @throws EStoreServerDsException
     */
    UdrStruct dbxReadCommentsForDomesticRelease() throws EStoreServerDsException;

    /**
     * Pobierz profile LOT.
     *
     * @return
     * @throws EStoreServerDsException
     */
    UdrClosableIterator dbxReadLotProfiles() throws EStoreServerDsException;

    /**
     * Pobierz jednostki miary.
     *
     * @return
     * @throws EStoreServerDsException
     */
    UdrClosableIterator dbxReadUnitNames() throws EStoreServerDsException;

    /**
     * Pobierz stawki Vat.
     *
     * @return
     * @throws EStoreServerDsException
     */
    UdrClosableIterator dbxReadVatRates() throws EStoreServerDsException;

    /**
     * Wykonaj to dzienne raport fiskalny.
     *
     * @param aMsgDrudk
     * @return
     * @throws EStoreServerDsException
     */
    UdrStruct dbxSendDailyFiscalReport(UdrStruct aMsgDrudk) throws EStoreServerDsException;

    /**
     * Wyślij e-kopię raportu fiskalnego.
     *
     * @param aMsgDrudk
     * @return
     * @throws EStoreServerDsException
     */
    UdrStruct dbxSendEKopiaRaportuFiskalnego(UdrStruct aMsgDrudk) throws EStoreServerDsException;

    UdrStruct dbxDeleteEKopieRaportuFiskalnego(UdrStruct aMsgGDRudk) throws EStoreServerDsException;

    UdrStruct dbxSendCorrectionFormula(UdrStruct aMsgAktfk) throws EStoreServerDsException;

    UdrStruct dbxSendFormula(UdrStruct aMsgAktfk) throws EStoreServerDsException;

    UdrStruct dbxSendExternalRelease(UdrStruct aMsgMdDexw) throws EStoreServerDsException;

    UdrStruct dbxSendDomesticRelease(UdrStruct aMsgMdDexp) throws EStoreServerDsException;

    UdrStruct dbxSendInvoice(UdrStruct adedFkomple) throws EStoreServerDsException;

    UdrStruct dbxSendReceiptRefundInvoice(UdrStruct adedOperacjaRozliczFv) throws EStoreServerDsException;

    /**
     * Returns nothing, so a caller learns of failure only through the thrown exception.
     */
    void dbxSendReceiptBill(UdrStruct aPaperRcpt) throws EStoreServerDsException;

    UdrStruct dbxSendReceiptRefund(UdrStruct aDeDokOperVatZw) throws EStoreServerDsException;

    UdrStruct dbxSendReceipt(UdrStruct aSprzedazOper) throws EStoreServerDsException;

    /**
     * Sends the station state with no reply; errors surface only as the exception.
     */
    void dbxSendStanStacji(UdrStruct aMsgUpdSt) throws EStoreServerDsException;

    UdrStruct dbxSendShiftClearingDoc(UdrStruct aMsgUpdzr) throws EStoreServerDsException;

    UdrStruct dbxSendPartClearingDoc(UdrStruct aMsgUpdzr) throws EStoreServerDsException;

    /**
     * Wykonaj funkcję podpisywania usług.
     *
     * @param aRcptRec
     * @throws EStoreServerDsException
     */
    void dbxSendServiceReceipt(UdrStruct aRcptRec) throws EStoreServerDsException;

    void dbxSendVignetteDocument(UdrStruct aTIntDoc) throws EStoreServerDsException;

    /**
     * Wywołuje update PZEPLYWPOS dla raportu dziennego.
     *
     * @param aCleared
     * @throws EStoreServerDsException
     */
    void dbxSignalPosPremiumExportCompleted(boolean aCleared) throws EStoreServerDsException;

    UdrStruct mmSendInternalDelivery(UdrStruct aDPz) throws EStoreServerDsException;

    UdrStruct mmZwrotDoDostawcy(UdrStruct aZwrotDoDostawcy) throws EStoreServerDsException;

    UdrStruct mmPrzesuniecieTowarowPrzecenionych(UdrStruct aPzCorrection) throws EStoreServerDsException;

    UdrStruct mmSendInternalDeliveryCorrection(UdrStruct aMsgMmKor) throws EStoreServerDsException;

    UdrStruct mmSendExternalDeliveryCorrection(UdrStruct aMsgMmKor) throws EStoreServerDsException;

    UdrStruct mmSendInternalIssue(UdrStruct aMsgMmMddpw) throws EStoreServerDsException;

    UdrStruct mmSendExternalIssue(UdrStruct aMsgMmMddpw) throws EStoreServerDsException;

    UdrStruct mmSendObrotOpakowaniami(UdrStruct aObrotOpakowaniami) throws EStoreServerDsException;

    UdrStruct mmSendReclamation(UdrStruct aMsgMmRcn) throws EStoreServerDsException;

    UdrStruct mmZamowienieZewnetrzneSend(UdrStruct aMmDOrd) throws EStoreServerDsException;

    UdrStruct mmZamowienieWewnetrzneSend(UdrStruct aMmDorw) throws EStoreServerDsException;

    UdrStruct mmSendInventory(UdrStruct aMmDi) throws EStoreServerDsException;

    UdrStruct mmSendExternalDelivery(UdrStruct aDPz) throws EStoreServerDsException;

    UdrStruct mmSendWaste(UdrStruct aMmDPud) throws EStoreServerDsException;

    /**
     * Locks a document against editing by others; the struct carries the id of the logged-in user
     * who holds the lock.
     */
    UdrStruct mmBlockDocumentToEdit(UdrStruct aUzytkIdZalogPrac) throws EStoreServerDsException;

    /**
     * Chcemy wysłać towary w grupach.
     *
     * @return
     * @throws EStoreServerDsException
     */
    boolean dbxGetInfoAllocateProductGroupOnPos() throws EStoreServerDsException;

    UdrStruct ediReadMW(BlockingProgressListener aBlockingProgressListener, int aID_PROFILU_EDI, int aID_EDI_KONTRAHENT) throws EStoreServerDsException;

    UdrStruct ediNotifyReceivedDocument(BlockingProgressListener aBlockingProgressListener, int aID_PROFILU_EDI, int aID_EDI_KONTRAHENT, String aTYPDOKUMENTU, IDateTime aLASTDOKUMENTCREATEDATE) throws EStoreServerDsException;

    /**
     * Returns the server's answer as plain text, not a struct.
     */
    String ediWriteDocument(UdrStruct adocument, int aID_PROFILU_EDI, BlockingProgressListener aBlockingProgressListener) throws EStoreServerDsException;

    /**
     * Possible PCM 7.2 exchange operation. If not supported throw Exception.
     * @param aObiekt
     * @return
     */
    IDePosPcm72Object dbxProcessDataExchangeObject(IDePosPcm72Object aObiekt) throws EStoreServerDsException;

    // Magazyn Gastro --------------------------------------------------------------
    UdrClosableIterator readPZByTime(IDateTime aPoCzasie, IDateTime aBisCompare, int aSkierId, int aPZIle) throws EStoreServerDsException;

    UdrClosableIterator readMWByTime(IDateTime aWpCzasie, IDateTime aPoCzasie, int aSkierId, int aMWIle) throws EStoreServerDsException;

    UdrClosableIterator readWZByTime(IDateTime aPoCzasie, int aSkierId, int aPZIle) throws EStoreServerDsException;

    UdrClosableIterator readPWByTime(IDateTime aPoCzasie, int aSkierId, int aPZIle) throws EStoreServerDsException;

    UdrClosableIterator readZamowienieWewnetrzneByTime(IDateTime aWsrPoCzasie, IDateTime aBisCompare, int aSkierId, int aPZIle) throws EStoreServerDsException;

    UdrClosableIterator readRWByTime(IDateTime aPoCzasie, int aSkierId, int aPZIle) throws EStoreServerDsException;

    UdrClosableIterator readZwrotDoDostawyByTime(IDateTime aWsrPoCzasie, IDateTime aBisCompare, int aSkierId, int aPZIle) throws EStoreServerDsException;

    /**
     * With lockrec true, the records read are also locked for the caller.
     */
    UdrStruct readMinimarketDok(IDateTime aWpCzasie, IDateTime aPoCzasie, int aSkierId, int aDTypByNr, int aDokId, boolean lockrec) throws EStoreServerDsException;

    UdrStruct readInternalOrderFromCustomer(IDateTime aWpCzasie, IDateTime aPoCzasie, int aSkierId, int aDTypByNr, int aDokId,
            boolean lockrec) throws EStoreServerDsException;

    /**
     * The second count is how many positions were already read, so the next call resumes after
     * them.
     */
    UdrStruct readMinimarketPozDok(int aDDokId, int aDPCzeskanoIle, boolean lockrec) throws EStoreServerDsException;

    UdrClosableIterator readObrotOpakowaniami(final IDateTime aPoCzasie, final int aSkierId, final int aIle) throws EStoreServerDsException;

    UdrClosableIterator readReklamacja(IDateTime aPoCzasie, int aSkierId, int aReklIle) throws EStoreServerDsException;

    UdrClosableIterator readPartieTowaru(IDateTime aPoCzasie, int aSkierId, int aReklIle) throws EStoreServerDsException;

    UdrClosableIterator readPZCorrectionByTime(final IDateTime aPoCzasie, final int aSkierId, final int aMWIle) throws EStoreServerDsException;

    UdrClosableIterator readInventoryByTime(IDateTime aPoCzasie, IDateTime aBisCompare, int aSkierId, int aPZIle) throws EStoreServerDsException;

    UdrClosableIterator readWasteByTime(IDateTime aPoCzasie, int aSkierId, int aPZIle) throws EStoreServerDsException;

    UdrClosableIterator readContractbyTime(final IDateTime aPoCzasie, final int aSkierId, final int aIle) throws EStoreServerDsException;

    /**
     * Zwraca zasady programu lojalnościowego bazujacego na punktach.
     *
     * @return
     * @throws EStoreServerDsException
     */
    UdrClosableIterator dbxReadPointsRuleLoyaltySystem() throws EStoreServerDsException;

    /**
     * Zwraca zasady programu lojalnościowego bazujacego na rabatach procentowych.
     *
     * @param aPoCzasie
     * @param aListaDr
     * @param aCzyWszystkie
     * @param aWyklucz
     * @return
     * @throws EStoreServerDsException
     */
    UdrClosableIterator dbxReadWebRulesDiscountLoyaltySystem(IDateTime aPoCzasie, String[] aListaDr, boolean aCzyWszystkie,
            boolean aWyklucz) throws EStoreServerDsException;

    UdrStruct dbxCustomerSend(UdrStruct aRec) throws EStoreServerDsException;

    UdrStruct dbxProductSend(UdrStruct aRec) throws EStoreServerDsException;

    UdrStruct dbxOperatorSend(UdrStruct aRec) throws EStoreServerDsException;

    UdrStruct dbxSendFifo(UdrStruct aRec) throws EStoreServerDsException;

    UdrStruct dbxSendLotClear(UdrStruct aRec) throws EStoreServerDsException;

    UdrStruct dbxSendLotStore(UdrStruct aRec) throws EStoreServerDsException;

    UdrClosableIterator readDokumentZmianyVatbyTime(IDateTime aPoCzasie, int aSkierId, int aPZIle) throws EStoreServerDsException;

    /**
     * Pobiera i zapisuje wartość licznika numeracji dokumentów.
     *
     * @param aDocType rodzaj dokumentu
     * @return wartość licznika numeracji dokumentów po inkrementacji.
     * @throws EStoreServerDsException
     */
    int documentCounterIncAndRead(TDbLibDocument.DocType aDocType) throws EStoreServerDsException;

    /**
     * Pobiera wartość licznika numeracji dokumentów.
     *
     * @param aDocType rodzaj dokumentu
     * @return wartość licznika numeracji dokumentów.
     * @throws EStoreServerDsException
     */
    int documentCounterRead(TDbLibDocument.DocType aDocType) throws EStoreServerDsException;

    /**
     * Ustawia wartość licznika numeracji dokumentów.
     *
     * @param aDocType rodzaj dokumentu
     * @param aValue nowa wartość licznika numeracji dokumentów.
     * @throws EStoreServerDsException
     */
    void documentCounterWrite(TDbLibDocument.DocType aDocType, int aValue) throws EStoreServerDsException;

    /**
     * Check this before using the counter methods; they may not be available on every server.
     */
    boolean isRemoteDocumentCounterSupported() throws EStoreServerDsException;

    /**
     * Czy żądana ilość jest teoretycznie dostępna w sklepie?
     *
     * @param aWsrIdTowaru
     * @param aDesiredQuantity
     * @return
     * @throws EStoreServerDsException
     */
    boolean quantityIsAvailable(int aWsrIdTowaru, INumber aDesiredQuantity) throws EStoreServerDsException;

    /**
     * Zwraca ilość dostępną lub 0 jak jej brak lub
     * nie prowadzi się ilości. Zwraca prawdziwy wynik.
     *
     * @param aWsrIdTowaru
     * @return
     * @throws EStoreServerDsException
     */
    INumber quantityRead(int aWsrIdTowaru) throws EStoreServerDsException;

    /**
     * Usuwa ilość zablokowaną uprzednio przez quantityLock.
     *
     * @param aWsrIdTowaru
     * @param aQuantityToRemoveAndClearLock
     * @throws EStoreServerDsException
     */
    void quantityRemoveLocked(int aWsrIdTowaru, INumber aQuantityToRemoveAndClearLock) throws EStoreServerDsException;

    /**
     * Czy żądana ilość jest teoretycznie dostępna w sklepie? Jeśli tak
     * i wystawić fakturę oraz żę chęć pobrania towaru to rezerwuj/blokuj ją.
     *
     * aSellOutWithFv: UWAGA IMPLEMENTACJA MUSI ZAWIERAĆ TRYB AUTONOMICZNY, BO JAK PROGRAM BĘDZIE DZIAŁAŁ AUTONOMICZNIE
     * WYMIANA MOŻE DOJŚĆ DO BAZY GŁÓWNEJ I W NIEJ COŚ ROBIĆ.
     */
    boolean quantityLock(int aWsrIdTowaru, INumber aDesiredQuantity, boolean aSellOutWithFv) throws EStoreServerDsException;

    /**
     * Usuwa ilość
     *
     * @param aWsrIdTowaru
     * @param aQuantityToRemove
     * @param aRemoveLock usunąć blokadę?
     * @param aDBilEWin nie null = w sprzedaży bezpośredniej, poprawka ilości:
     * aQuantityToRemove = poprawna ilość do użycia, aDBilEWin = ile
     * aktualnie jest wpisane w DBILE.
     *
     * @throws EStoreServerDsException
     */
    void quantityRemove(int aWsrIdTowaru, INumber aQuantityToRemove,
            boolean aRemoveLock, INumber aDBilEWin) throws EStoreServerDsException;

    /**
     * Usuwa ilość zablokowaną wcześniej przez quantityLock.
     *
     * @param aWsrIdTowaru
     * @throws EStoreServerDsException
     */
    void quantityUnlock(int aWsrIdTowaru, INumber aWmPos) throws EStoreServerDsException;

    /**
     * Wyslij podane błędy na serwer.
     *
     * @param aObrane
     * @throws EStoreServerDsException
     */
    void dbxSendExceptionTab(IStoreChainClientExceptionInfo[] aObrane) throws EStoreServerDsException;

    UdrStruct dbxSendAndReadTime(IDateTime dostDbTime) throws EStoreServerDsException;

    UdrStruct dbxReadCashOutForLatestShift(UdrStruct aTWysylkaPieniedzy) throws EStoreServerDsException;

    /**
     * One queued client error together with the time it happened, sent in bulk by
     * dbxSendExceptionTab.
     */
    public interface IStoreChainClientExceptionInfo {

        Throwable getThrowable();

        IDateTime getTime();
    }

    UdrStruct dbxReadReceipt(UdrStruct aDzsyr) throws EStoreServerDsException;

    UdrStruct dbxReadDocuments(UdrStruct aListaWydawnicza) throws EStoreServerDsException;

    UdrStruct mmIsInventoryLotCleared(UdrStruct aMmDi) throws EStoreServerDsException;

    UdrStruct dbxMonitoringTypeDefSend(UdrStruct aRec) throws EStoreServerDsException;

    UdrStruct dbxMonitoringOperationSend(UdrStruct aRec) throws EStoreServerDsException;

    UdrStruct dbxMonitoringValChangeSend(UdrStruct aRec) throws EStoreServerDsException;

    UdrClosableIterator readMMDocParam() throws EStoreServerDsException;

    UdrStruct readConfigParams(ArrayList<Pcm72Konfig.TPCMParametrKonfiguracji> aParams) throws EStoreServerDsException;

    UdrStruct dbxRcpEventSend(UdrStruct aRec) throws EStoreServerDsException;

    UdrClosableIterator dbxReadProductShiftPatterns() throws EStoreServerDsException;

    /**
     * The cl methods form the POS handshake: register, verify the connection, log in, then start
     * data exchange.
     */
    UdrStruct clPosRegister(UdrStruct msgREGISTER) throws EStoreServerDsException;

    UdrStruct clPosUnRegister(UdrStruct rec) throws EStoreServerDsException;

    UdrStruct clPosVerifyConnect(UdrStruct aMsgVERIFYCONNECT) throws EStoreServerDsException;

    UdrStruct clPosStartDataExchange(UdrStruct rec) throws EStoreServerDsException;

    UdrStruct clPosLoginRequest(UdrStruct aMsgLOGINREQUEST) throws EStoreServerDsException;

    UdrStruct clPosInitExchangeSession(UdrStruct rec) throws EStoreServerDsException;

    /**
     * The initDb methods send one kind of reference data from the client to seed the server
     * database.
     */
    UdrStruct initDbVatRate(UdrStruct aMsgInitDbVatRate) throws EStoreServerDsException;

    UdrStruct initDbUnitName(UdrStruct aMsgInitDbUnitName) throws EStoreServerDsException;

    UdrStruct initDbRegula(UdrStruct aMsgInitDbRegula) throws EStoreServerDsException;

    UdrStruct initDbCustomerCardFormat(UdrStruct aMsgInitDbCustomerCardFormat) throws EStoreServerDsException;

    UdrStruct initDbProductGroup(UdrStruct aMsgInitDbProductGroup) throws EStoreServerDsException;

    UdrStruct initDbProductGroupTree(UdrStruct aMsgInitDbProductGroupTree) throws EStoreServerDsException;

    UdrStruct initDbCurrency(UdrStruct aMsgInitDbCurrency) throws EStoreServerDsException;

    UdrStruct initDbPaymentForm(UdrStruct aMsgInitDbPaymentForm) throws EStoreServerDsException;

    UdrStruct initDbBarcodeFormat(UdrStruct aMsgInitDbBarcodeFormat) throws EStoreServerDsException;

    UdrStruct initDbDiscountLevel(UdrStruct aMsgInitDbDiscountLevel) throws EStoreServerDsException;

    /**
     * Writes a local parameter with no reply; read it back with localParamRead using the same
     * item.
     */
    void localParamWrite(UdrStruct aTLocalParamItem) throws EStoreServerDsException;

    UdrStruct localParamRead(UdrStruct aTLocalParamItem) throws EStoreServerDsException;

    public UdrStruct readWojewodztwa() throws EStoreServerDsException;

    public UdrStruct readKraje() throws EStoreServerDsException;

    UdrStruct dbxSendInvoiceVat(UdrStruct aParagon) throws EStoreServerDsException;
    
    void initDbGastroSet(UdrStruct aMsgInitDbGastroSet) throws EStoreServerDsException;

    UdrStruct readBarcode(UdrStruct aTWsrKodWzorDane) throws EStoreServerDsException;

    UdrStruct dbxReadConsent(IDateTime aPoCzasie) throws EStoreServerDsException;

    UdrStruct dbxReadPersonType(IDateTime aPoCzasie) throws EStoreServerDsException;
    
    public UdrStruct readConsentStatus(IDateTime aPoCzasie, int aIle, int aWacPersonID) throws EStoreServerDsException;

    UdrStruct readKomplety(IDateTime aPoCzasie, String aOon) throws EStoreServerDsException;

    UdrStruct readArticle() throws EStoreServerDsException;

    public UdrStruct dbxZapiszDokument(final UdrStruct aMsg) throws EStoreServerDsException;
}
