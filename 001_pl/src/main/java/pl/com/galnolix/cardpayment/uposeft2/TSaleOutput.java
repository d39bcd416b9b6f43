/*
 * Holds the result of one card sale or refund and turns it into printable receipt data.
 * TUposEft2Server creates each instance with the POS number, POS transaction number, cashier and
 * shop from the TSaleInput, plus the transaction type it chose, and these stay fixed. The other
 * fields start at Java defaults (null or 0) and are set through the package-private setters while
 * the object is handed to the native sale or refund call; the server then reads them back for its
 * log. Coded values arrive as ints: most are mapped to TUposEft2Enums types when set, but the
 * result code is mapped on each read. getObjectAsPrintableData copies a subset into a new
 * TEFTPrintableData, scaling amounts and parsing date strings.
 */
package pl.com.galnolix.cardpayment.uposeft2;

import static pl.com.galnolix.cardpayment.uposeft2.TUposEft2Enums.cnvAuthorizationSource;
import static pl.com.galnolix.cardpayment.uposeft2.TUposEft2Enums.cnvAuthorizationType;
import static pl.com.galnolix.cardpayment.uposeft2.TUposEft2Enums.cnvCardHolderVerification;
import static pl.com.galnolix.cardpayment.uposeft2.TUposEft2Enums.cnvDeclineReason;
import static pl.com.galnolix.cardpayment.uposeft2.TUposEft2Enums.cnvNonRealizedReason;
import static pl.com.galnolix.cardpayment.uposeft2.TUposEft2Enums.cnvResultCode;
import static pl.com.galnolix.cardpayment.uposeft2.TUposEft2Enums.cnvResultCodeAsMessage;
import static pl.com.galnolix.cardpayment.uposeft2.TUposEft2Enums.cnvTransactionType;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.TEFTPrintableData;
import pl.com.galnolix.cardpayment.uposeft2.TUposEft2Enums.EEFTClientAPI_AuthorizationSource;
import pl.com.galnolix.cardpayment.uposeft2.TUposEft2Enums.EEFTClientAPI_AuthorizationType;
import pl.com.galnolix.cardpayment.uposeft2.TUposEft2Enums.EEFTClientAPI_CardHolderVerification;
import pl.com.galnolix.cardpayment.uposeft2.TUposEft2Enums.EEFTClientAPI_DeclineReason;
import pl.com.galnolix.cardpayment.uposeft2.TUposEft2Enums.EEFTClientAPI_NonRealizedReason;
import pl.com.galnolix.cardpayment.uposeft2.TUposEft2Enums.EEFTClientAPI_ResultCode;
import pl.com.galnolix.cardpayment.uposeft2.TUposEft2Enums.EEFTClientAPI_TransactionType;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Setters store what they are given with no rules across fields, so realized, nonRealizedReason
 * and declineReason are set independently and a consumer has to read them together.
 */
class TSaleOutput {

    /**
     * Kept as the int it was set with; getResultCode and getResultCodeAsMessage both convert it on
     * every call, unlike the other coded fields, which are converted once in their setters.
     */
    private int resultCode;
    private int callbackError;
    private boolean realized;
    /**
     * Null until setNonRealizedReason is called; after that it holds whatever cnvNonRealizedReason
     * returned for the int.
     */
    private EEFTClientAPI_NonRealizedReason nonRealizedReason;
    private String cardAcceptorIdentificationCodeUID;
    private String cardAcceptorIdentificationCodeMID;
    private String cardAcceptorBusinessCode;
    private String cardAcceptorName;
    private String cardAcceptorStreet;
    private String cardAcceptorCity;
    private String cardAcceptorPostalCode;
    private String cardAcceptorCountryCode;
    private String cardAcceptorStoreNumber;
    private String cardAcceptorTerminalIdentification;
    private String cardAcceptorTerminalNumber;
    private String cardName;
    /**
     * Only primaryAccountNumber_Receipt is copied into the printable data and into the server's
     * log lines; this value is reachable only through its getter.
     */
    private String primaryAccountNumber;
    private String primaryAccountNumber_Receipt;
    private int cardSequenceNumber;
    /**
     * Text in yyMM form, the pattern getObjectAsPrintableData parses it with; dateEffective and
     * dateTimeAuthorization, by contrast, stay as text and are never parsed here.
     */
    private String dateExpiration;
    private String dateEffective;
    private String cardCountryCode;
    private EEFTClientAPI_CardHolderVerification cardHolderVerification;
    private String cardHolderVerificationIndicator;
    /**
     * Text in yyyyMMddHHmmss form, the pattern used when building the printable data.
     */
    private String dateTimeTransaction;
    private int transactionNumber;
    private int batchNumber;
    private int sTAN;
    /**
     * getObjectAsPrintableData divides the cashback and DCC amount fields by 100 to two places, so
     * they hold hundredths of the unit; amountAuthorized itself is passed on undivided.
     */
    private int amountAuthorized;
    private int cashbackAmountAuthorized;
    private int currencyAmount;
    /**
     * Fixed-point rate holding the real rate times 10 to the power conversionExponent. For
     * example, 41234 with exponent 4 stands for 4.1234, and with exponent 0 the int is the rate
     * itself.
     */
    private int conversionRate;
    private int conversionExponent;
    private String currencyShortCut;
    private int conversionCommision;
    private int conversionMarkUp;
    private int cardType;
    private int acquirerType;
    private String dateTimeAuthorization;
    private EEFTClientAPI_AuthorizationType authorizationType;
    private EEFTClientAPI_DeclineReason declineReason;
    private int acquirerResponseReason;
    private EEFTClientAPI_AuthorizationSource authorizationSourceCode;
    private String approvalCode;
    private String retrievalReferenceNumber;
    private String commercialCode;
    private String cardDataInputModeIndicator;
    private int nrOfTickets;
    /**
     * Only message_Receipt is used by getObjectAsPrintableData and by the server's decline log
     * line.
     */
    private String message;
    private String message_Receipt;
    private String aID;
    private String tC;
    private String aAC;
    private String aRQC;
    /**
     * The ext fields are final and are fixed in the constructor from the sale input and the
     * server's transaction type; no setter exists for them.
     */
    private final EEFTClientAPI_TransactionType extTransactionType;
    private final int extPOSNumber;
    private final int extPOSTransactionNumber;
    private final String extCashierName;
    private final IShopInfo extShopInfo;

    /**
     * Konstruktor tworzący obiekt wyjściowy eksportowany do systemu
     *
     * @param sai dane finansowe, id systemu kasowego, id transakcji, kasjer,
     * dane sklepu
     */
    TSaleOutput(TSaleInput sai, EEFTClientAPI_TransactionType TransactionType) {
        // These copies let the printable data and the server's log carry the POS, cashier and shop
        // details without keeping the TSaleInput itself.
        extPOSNumber = sai.getPOSNumber();
        extPOSTransactionNumber = sai.getPOSTransactionNumber();
        extCashierName = sai.getCashierName();
        extShopInfo = sai.getShopInfo();
        extTransactionType = TransactionType;
    }

    void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    EEFTClientAPI_ResultCode getResultCode() {
        return cnvResultCode(resultCode);
    }

    /**
     * Zwraca wiadomość funkcyjną kodu błędu zgodnie z wersją API UposEft
     *
     * @return komunikat błędu
     */
    String getResultCodeAsMessage() {
        return cnvResultCodeAsMessage(resultCode);
    }

    void setCallbackError(int callbackerror) {
        this.callbackError = callbackerror;
    }

    int getCallbackError() {
        return callbackError;
    }

    /**
     * Only exactly 1 counts as realized; 0, 2 or -1 all give false.
     */
    void setRealized(int i_Realized) {
        realized = i_Realized == 1;
    }

    boolean getRealized() {
        return realized;
    }

    /**
     * Each int-to-enum setter maps its argument at once through the matching TUposEft2Enums
     * converter, so the getter returns the enum and the original int is not kept.
     */
    void setNonRealizedReason(int i_NonRealizedReason) {
        nonRealizedReason = cnvNonRealizedReason(i_NonRealizedReason);
    }

    EEFTClientAPI_NonRealizedReason getNonRealizedReason() {
        return nonRealizedReason;
    }

    void setCardAcceptorIdentificationCodeUID(String i_CardAcceptorIdentificationCodeUID) {
        this.cardAcceptorIdentificationCodeUID = i_CardAcceptorIdentificationCodeUID;
    }

    String getCardAcceptorIdentificationCodeUID() {
        return cardAcceptorIdentificationCodeUID;
    }

    void setCardAcceptorIdentificationCodeMID(String i_CardAcceptorIdentificationCodeMID) {
        this.cardAcceptorIdentificationCodeMID = i_CardAcceptorIdentificationCodeMID;
    }

    String getCardAcceptorIdentificationCodeMID() {
        return cardAcceptorIdentificationCodeMID;
    }

    void setCardAcceptorBusinessCode(String i_CardAcceptorBusinessCode) {
        this.cardAcceptorBusinessCode = i_CardAcceptorBusinessCode;
    }

    String getCardAcceptorBusinessCode() {
        return cardAcceptorBusinessCode;
    }

    void setCardAcceptorName(String i_CardAcceptorName) {
        this.cardAcceptorName = i_CardAcceptorName;
    }

    String getCardAcceptorName() {
        return cardAcceptorName;
    }

    void setCardAcceptorStreet(String i_CardAcceptorStreet) {
        this.cardAcceptorStreet = i_CardAcceptorStreet;
    }

    String getCardAcceptorStreet() {
        return cardAcceptorStreet;
    }

    void setCardAcceptorCity(String i_CardAcceptorCity) {
        this.cardAcceptorCity = i_CardAcceptorCity;
    }

    String getCardAcceptorCity() {
        return cardAcceptorCity;
    }

    void setCardAcceptorPostalCode(String i_CardAcceptorPostalCode) {
        this.cardAcceptorPostalCode = i_CardAcceptorPostalCode;
    }

    String getCardAcceptorPostalCode() {
        return cardAcceptorPostalCode;
    }

    void setCardAcceptorCountryCode(String i_CardAcceptorCountryCode) {
        this.cardAcceptorCountryCode = i_CardAcceptorCountryCode;
    }

    String getCardAcceptorCountryCode() {
        return cardAcceptorCountryCode;
    }

    void setCardAcceptorStoreNumber(String i_CardAcceptorStoreNumber) {
        this.cardAcceptorStoreNumber = i_CardAcceptorStoreNumber;
    }

    String getCardAcceptorStoreNumber() {
        return cardAcceptorStoreNumber;
    }

    void setCardAcceptorTerminalIdentification(String i_CardAcceptorTerminalIdentification) {
        this.cardAcceptorTerminalIdentification = i_CardAcceptorTerminalIdentification;
    }

    String getCardAcceptorTerminalIdentification() {
        return cardAcceptorTerminalIdentification;
    }

    void setCardAcceptorTerminalNumber(String i_CardAcceptorTerminalNumber) {
        this.cardAcceptorTerminalNumber = i_CardAcceptorTerminalNumber;
    }

    String getCardAcceptorTerminalNumber() {
        return cardAcceptorTerminalNumber;
    }

    void setCardName(String i_CardName) {
        this.cardName = i_CardName;
    }

    String getCardName() {
        return cardName;
    }

    void setPrimaryAccountNumber(String i_PrimaryAccountNumber) {
        this.primaryAccountNumber = i_PrimaryAccountNumber;
    }

    String getPrimaryAccountNumber() {
        return primaryAccountNumber;
    }

    void setPrimaryAccountNumber_Receipt(String i_PrimaryAccountNumber_Receipt) {
        this.primaryAccountNumber_Receipt = i_PrimaryAccountNumber_Receipt;
    }

    String getPrimaryAccountNumber_Receipt() {
        return primaryAccountNumber_Receipt;
    }

    void setCardSequenceNumber(int i_CardSequenceNumber) {
        this.cardSequenceNumber = i_CardSequenceNumber;
    }

    int getCardSequenceNumber() {
        return cardSequenceNumber;
    }

    void setDateExpiration(String i_DateExpiration) {
        this.dateExpiration = i_DateExpiration;
    }

    String getDateExpiration() {
        return dateExpiration;
    }

    void setDateEffective(String i_DateEffective) {
        this.dateEffective = i_DateEffective;
    }

    String getDateEffective() {
        return dateEffective;
    }

    void setCardCountryCode(String i_CardCountryCode) {
        this.cardCountryCode = i_CardCountryCode;
    }

    String getCardCountryCode() {
        return cardCountryCode;
    }

    void setCardHolderVerification(int i_CardHolderVerification) {
        this.cardHolderVerification = cnvCardHolderVerification(i_CardHolderVerification);
    }

    EEFTClientAPI_CardHolderVerification getCardHolderVerification() {
        return cardHolderVerification;
    }

    void setCardHolderVerificationIndicator(String i_CardHolderVerificationIndicator) {
        this.cardHolderVerificationIndicator = i_CardHolderVerificationIndicator;
    }

    String getCardHolderVerificationIndicator() {
        return cardHolderVerificationIndicator;
    }

    void setDateTimeTransaction(String i_DateTimeTransaction) {
        this.dateTimeTransaction = i_DateTimeTransaction;
    }

    String getDateTimeTransaction() {
        return dateTimeTransaction;
    }

    void setTransactionNumber(int i_TransactionNumber) {
        this.transactionNumber = i_TransactionNumber;
    }

    int getTransactionNumber() {
        return transactionNumber;
    }

    void setBatchNumber(int i_BatchNumber) {
        this.batchNumber = i_BatchNumber;
    }

    int getBatchNumber() {
        return batchNumber;
    }

    void setSTAN(int i_STAN) {
        this.sTAN = i_STAN;
    }

    int getSTAN() {
        return sTAN;
    }

    void setAmountAuthorized(int i_AmountAuthorized) {
        this.amountAuthorized = i_AmountAuthorized;
    }

    int getAmountAuthorized() {
        return amountAuthorized;
    }

    /**
     * Stored as received; it is divided by 100 only when the printable data is built.
     */
    void setCashbackAmountAuthorized(int i_CashbackAmountAuthorized) {
        this.cashbackAmountAuthorized = i_CashbackAmountAuthorized;
    }

    int getCashbackAmountAuthorized() {
        return cashbackAmountAuthorized;
    }

    void setCurrencyAmount(int i_CurrencyAmount) {
        this.currencyAmount = i_CurrencyAmount;
    }

    int getCurrencyAmount() {
        return currencyAmount;
    }

    void setConversionRate(int i_ConversionRate) {
        this.conversionRate = i_ConversionRate;
    }

    int getConversionRate() {
        return conversionRate;
    }

    void setConversionExponent(int i_ConversionExponent) {
        this.conversionExponent = i_ConversionExponent;
    }

    int getConversionExponent() {
        return conversionExponent;
    }

    void setCurrencyShortCut(String i_CurrencyShortCut) {
        this.currencyShortCut = i_CurrencyShortCut;
    }

    String getCurrencyShortCut() {
        return currencyShortCut;
    }

    void setConversionCommision(int i_ConversionCommision) {
        this.conversionCommision = i_ConversionCommision;
    }

    int getConversionCommision() {
        return conversionCommision;
    }

    void setConversionMarkUp(int i_ConversionMarkUp) {
        this.conversionMarkUp = i_ConversionMarkUp;
    }

    int getConversionMarkUp() {
        return conversionMarkUp;
    }

    void setCardType(int i_CardType) {
        this.cardType = i_CardType;
    }

    int getCardType() {
        return cardType;
    }

    void setAcquirerType(int i_AcquirerType) {
        this.acquirerType = i_AcquirerType;
    }

    int getAcquirerType() {
        return acquirerType;
    }

    void setDateTimeAuthorization(String i_DateTimeAuthorization) {
        this.dateTimeAuthorization = i_DateTimeAuthorization;
    }

    String getDateTimeAuthorization() {
        return dateTimeAuthorization;
    }

    void setAuthorizationType(int i_AuthorizationType) {
        this.authorizationType = cnvAuthorizationType(i_AuthorizationType);
    }

    EEFTClientAPI_AuthorizationType getAuthorizationType() {
        return this.authorizationType;
    }

    void setDeclineReason(int i_DeclineReason) {
        this.declineReason = cnvDeclineReason(i_DeclineReason);
    }

    EEFTClientAPI_DeclineReason getDeclineReason() {
        return this.declineReason;
    }

    void setAcquirerResponseReason(int i_AcquirerResponseReason) {
        this.acquirerResponseReason = i_AcquirerResponseReason;
    }

    int getAcquirerResponseReason() {
        return acquirerResponseReason;
    }

    /**
     * Despite the Code suffix, this holds the converted enum. getObjectAsPrintableData passes it
     * through the cnvAuthorizationSource overload that takes the enum and prints String.valueOf of
     * the result.
     */
    void setAuthorizationSourceCode(int i_AuthorizationSourceCode) {
        this.authorizationSourceCode = cnvAuthorizationSource(i_AuthorizationSourceCode);
    }

    EEFTClientAPI_AuthorizationSource getAuthorizationSourceCode() {
        return authorizationSourceCode;
    }

    void setApprovalCode(String i_ApprovalCode) {
        this.approvalCode = i_ApprovalCode;
    }

    String getApprovalCode() {
        return approvalCode;
    }

    void setRetrievalReferenceNumber(String i_RetrievalReferenceNumber) {
        this.retrievalReferenceNumber = i_RetrievalReferenceNumber;
    }

    String getRetrievalReferenceNumber() {
        return retrievalReferenceNumber;
    }

    void setCommercialCode(String i_CommercialCode) {
        this.commercialCode = i_CommercialCode;
    }

    String getCommercialCode() {
        return commercialCode;
    }

    void setCardDataInputModeIndicator(String i_CardDataInputModeIndicator) {
        this.cardDataInputModeIndicator = i_CardDataInputModeIndicator;
    }

    String getCardDataInputModeIndicator() {
        return cardDataInputModeIndicator;
    }

    void setNrOfTickets(int i_NrOfTickets) {
        this.nrOfTickets = i_NrOfTickets;
    }

    int getNrOfTickets() {
        return nrOfTickets;
    }

    void setMessage(String i_Message) {
        this.message = i_Message;
    }

    String getMessage() {
        return message;
    }

    void setMessage_Receipt(String i_Message_Receipt) {
        this.message_Receipt = i_Message_Receipt;
    }

    String getMessage_Receipt() {
        return message_Receipt;
    }

    void setAID(String i_AID) {
        this.aID = i_AID;
    }

    String getAID() {
        return aID;
    }

    void setTC(String i_TC) {
        this.tC = i_TC;
    }

    String getTC() {
        return tC;
    }

    void setAAC(String i_AAC) {
        this.aAC = i_AAC;
    }

    String getAAC() {
        return aAC;
    }

    void setARQC(String i_ARQC) {
        this.aRQC = i_ARQC;
    }

    String getARQC() {
        return aRQC;
    }

// Getters
    EEFTClientAPI_TransactionType getExtTransactionType() {
        // Sale or refund, depending on which TUposEft2Server method built this object;
        // cnvTransactionType maps it again for the printout.
        return extTransactionType;
    }

    int getExtPOSNumber() {
        return extPOSNumber;
    }

    int getExtPOSTransactionNumber() {
        return extPOSTransactionNumber;
    }

    String getExtCashierName() {
        return extCashierName;
    }

    IShopInfo getExtShopInfo() {
        return extShopInfo;
    }

    /**
     * Builds a new TEFTPrintableData on each call from the current field values and leaves this
     * object unchanged. The formatters are created per call because SimpleDateFormat keeps mutable
     * parse state, so no instance is shared between threads. String fields that were never set
     * pass through as null.
     */
    ICardPaymentPrinter.IEFTPrintableData getObjectAsPrintableData() {
        SimpleDateFormat DateExpirationFormat = new SimpleDateFormat("yyMM");
        SimpleDateFormat DateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        TEFTPrintableData POD = new TEFTPrintableData();
        // Passed as the stored int with no division by 100, unlike the cashback and DCC amounts
        // below.
        POD.setAmountTransaction(this.amountAuthorized);
        POD.setApprovalCode(this.approvalCode);
        // Turns the stored enum back into a code and then into text with String.valueOf.
        POD.setAuthorizationSourceCode(String.valueOf(cnvAuthorizationSource(this.authorizationSourceCode)));
        POD.setBatchNumber(this.batchNumber);
        POD.setCardAcceptorIdentificationCodeMID(this.cardAcceptorIdentificationCodeMID);
        POD.setCardAcceptorTerminalIdentification(this.cardAcceptorTerminalIdentification);
        POD.setCardDataInputModeIndicator(this.cardDataInputModeIndicator);
        POD.setCardHolderVerificationIndicator(this.cardHolderVerificationIndicator);
        POD.setCardName(this.cardName);
        // Hundredths become a two-place decimal, so 1250 gives 12.50.
        POD.setCashbackAmountAuthorized(TNumbersFactory.createNumber(this.cashbackAmountAuthorized).divideStd(TNumbersFactory.HUNDRED, 2));
        POD.setCommercialCode(this.commercialCode);
        try {
            // A null expiration is replaced by the empty string, which parse rejects with
            // ParseException, so a missing date falls through to the fallback below.
            // SimpleDateFormat is lenient by default, so a month of 13, as in 2513, rolls over
            // into January of the next year instead of failing.
            POD.setDateExpiration(DateExpirationFormat.parse(this.dateExpiration == null ? "" : this.dateExpiration));
        } catch (ParseException ex) {
            try {
                // The fallback is the date built by createDateTime(2000, 1, 1). If that factory
                // throws EInvalidDateTimeException, the empty catch below swallows it and the
                // expiration date is left as TEFTPrintableData had it.
                POD.setDateExpiration(TDateTimeFactory.createDateTime(2000, 1, 1).getTime());
            } catch (EInvalidDateTimeException ex1) {
            }
        }
        try {
            // Same parse-or-fallback scheme as the expiration date, here with the 14-character
            // yyyyMMddHHmmss pattern.
            POD.setDateTimeTransaction(DateTimeFormat.parse(this.dateTimeTransaction));
        } catch (ParseException ex) {
            try {
                POD.setDateTimeTransaction(TDateTimeFactory.createDateTime(2000, 1, 1).getTime());
            } catch (EInvalidDateTimeException ex1) {
            }
        }
        // Commission is scaled like the amounts, so 275 becomes 2.75.
        POD.setDCC_ConversionCommision(TNumbersFactory.createNumber(this.conversionCommision).divideStd(TNumbersFactory.HUNDRED, 2));
        // Only the mark-up is passed on as formatted text, so 350 becomes the string 3.50, always
        // with two decimals.
        POD.setDCC_ConversionMarkUp(TNumbersFactory.createNumber(this.conversionMarkUp).divideStd(TNumbersFactory.HUNDRED, 2).toStringFormatted("0.00"));
        // The rate is divided by 10 to the power of conversionExponent and rounded to that many
        // decimal places, not to a fixed 2.
        POD.setDCC_ConversionRate(TNumbersFactory.createNumber(this.conversionRate).divideStd(TNumbersFactory.createNumber((int) Math.pow(10, this.conversionExponent)), this.conversionExponent));
        // The foreign-currency amount uses the fixed two-place scaling, not conversionExponent, so
        // 9999 becomes 99.99.
        POD.setDCC_CurrencyAmount(TNumbersFactory.createNumber(this.currencyAmount).divideStd(TNumbersFactory.HUNDRED, 2));
        POD.setDCC_CurrencyShortcut(this.currencyShortCut);
        POD.setEMV_AAC(this.aAC);
        POD.setEMV_AID(this.aID);
        POD.setEMV_ARQC(this.aRQC);
        POD.setEMV_TC(this.tC);
        POD.setMessageReceipt(this.message_Receipt);
        POD.setPOSCashierName(this.extCashierName);
        POD.setPOSNumber(this.extPOSNumber);
        POD.setPOSShopInfo(this.extShopInfo);
        POD.setPOSTransactionNumber(this.extPOSTransactionNumber);
        POD.setPrimaryAccountNumber_Receipt(this.primaryAccountNumber_Receipt);
        // The response code is always printed as an empty string; no field of this class feeds it.
        POD.setResponseCode("");
        POD.setSTAN(this.sTAN);
        POD.setTransactionNumber(this.transactionNumber);
        // The type comes from the constructor argument, not from anything set after construction.
        POD.setTransactionType(cnvTransactionType(this.extTransactionType));
        return POD;
    }

}
