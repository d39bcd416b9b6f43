package pl.com.galnolix.retail.storechainworker;

import java.security.SecureRandom;

import pl.com.galnolix.udr.TBasicUdrStruct;

/**
 * Nazwy rozkazów serwera sieci sklepów oraz wspólne funkcje kodowania UDR
 * odziedziczone po TBaseCommWorker.
 */
public class TStoreChainCommWorker
        extends TBaseCommWorker {

// ----------------------------------------------------------------------------

    /**
     * Hasło, którym szyfrowane są hasła certyfikatów zapisane w konfiguracji
     * (TEncFileFactory.encryptPasswd / decryptPasswd).
     */
    public static final String ENCRYPT_PASSWD = "<ENCRYPT_PASSWD>";

// ----------------------------------------------------------------------------

    public enum SCSCommandType {
        ReadDokumentZmianaVat, clPosInitExchangeSession, clPosLoginRequest, clPosRegister,
        clPosStartDataExchange, clPosUnRegister, clPosVerifyConnect, dataExchangeObject, deleteEKopieRaportuFiskalnego,
        documentCounterIncAndRead, documentCounterRead, getContract, getExternalDelivery, getExternalDeliveryCorrection,
        getInfoAllocateProductGroupOnPos, getInventory, getMW, getObrotOpakowaniami, getPW,
        getPartieTowaru, getRW, getReklamacja, getWZ, getWaste, getZamowienieWewnetrzne, getZwrotDoDostawy,
        initDbBarcodeFormat, initDbCurrency, initDbCustomerCardFormat, initDbDiscountLevel,
        initDbGastroSet, initDbPaymentForm, initDbProductGroup, initDbProductGroupTree, initDbRegula,
        initDbUnitName, initDbVatRate, isAllDocsOneCommentList, isInventoryLotCleared, localParamRead,
        localParamWrite, mmBlockDocumentToEdit, notifySavedDocument, quantityIsAvailable, quantityLock,
        quantityRead, quantityRemove, quantityRemoveLocked, quantityUnlock, rcpEventSend, readAirportData,
        readArticle, readBarcode, readBarcodeFormats, readCashOutForLatestShift, readCategories,
        readCategoryGroups, readCommentForDoc, readCommentsForDomesticRelease, readCommentsForInternalDeliveryCorrection,
        readCommentsForInvoiceForReceipt, readCommentsForPayIn, readCommentsForPayOut, readCommentsForReceiptRefund,
        readCompanyInfo, readConfigParams, readConfigParamsForPos, readConsent, readConsentStatus,
        readCurrencies, readCurrencyRates, readCustomerAccount, readCustomerCardFormats, readCustomerSaleLimitInfo,
        readCustomersByTime, readCustomersByTimePaczka, readDataForGastroSet, readDiscountLevel,
        readDocNumberFormats, readDocuments, readFormulaPatterns, readImagesForConfig, readInternalOrderFromCustomer,
        readKomplety, readKraje, readLotProfiles, readMMDocParam, readMW, readMinimarketDok,
        readMinimarketPozDok, readOperators, readPaymentForms, readPersonType, readPointsRuleLoyaltySystem,
        readPos, readPricePlanProducts, readProductGroups, readProductShiftPatterns, readProductStock,
        readProductsByAsort, readProductsByTime, readProductsByTimePaczka, readProductsToDeleteByAsort,
        readProfiles, readReceipt, readRulesDiscountLoyaltySystem, readServiceReceiptsOnMarketDb,
        readShopInfo, readUnitNames, readVatRates, readWebRulesDiscountLoyaltySystem, readWojewodztwa,
        saveDocument, sendAndReadTime, sendCorrectionFormula, sendCustomer, sendDailyFiscalReport,
        sendDomesticRelease, sendEKopiaRaportuFiskalnego, sendExceptionTab, sendExternalDelivery,
        sendExternalDeliveryCorrection, sendExternalIssue, sendExternalRelease, sendFifo, sendFormula,
        sendInternalDelivery, sendInternalDeliveryCorrection, sendInternalIssue, sendInventory,
        sendInvoice, sendInvoiceVAT, sendLotClear, sendLotStore, sendMonitoringOperation, sendMonitoringTypeDef,
        sendMonitoringValChange, sendObrotOpakowaniami, sendOperator, sendPartClearingDoc,
        sendProduct, sendPrzesuniecieTowarowPrzecenionych, sendReceipt, sendReceiptBill, sendReceiptRefund,
        sendReceiptRefundInvoice, sendReclamation, sendServiceReceipt, sendShiftClearingDoc,
        sendStanStacji, sendVignetteDoc, sendWaste, sendZamowienieWewnetrzne, sendZamowienieZewnetrzne,
        sendZwrotDoDostawcy, signalPosPremiumExportCompleted, startDbxSessionAsPrinter, stopDbxSession,
        zapiszDokument
    }

// ----------------------------------------------------------------------------

    static public String getCommandName(SCSCommandType pCommandType) throws EStoreServerDsException {
        // Nazwa rozkazu to nazwa stałej zaczynająca się wielką literą (readPos -> "ReadPos"),
        // tak jak w pozostałych klasach Worker.
        if (pCommandType == null) {
            throw new EStoreServerDsException("Nieprawidłowy typ rozkazu");
        }
        String name = pCommandType.name();
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

// ----------------------------------------------------------------------------

    static public TBasicUdrStruct createUdr(String pCommandName) throws EStoreServerConfigException {
        // Żądanie zawiera tylko pole "Function"; parametry dodaje wywołujący.
        TBasicUdrStruct rUDR = new TBasicUdrStruct();
        rUDR.addStringValue("Function", pCommandName);
        return rUDR;
    }

// ----------------------------------------------------------------------------

    static public String generateRandomString(int pLength) {
        // Losowy napis z liter i cyfr, np. hasło weryfikujące klienta.
        final String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(pLength);
        for (int i = 0; i < pLength; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

// ----------------------------------------------------------------------------

}
