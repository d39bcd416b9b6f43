/*
 * Mutable holder for the values printed on a card payment receipt, implementing the printable data
 * interface that the print helpers and printers read. Setters fill the fields one at a time and
 * getters return them unchanged, with three exceptions. The transaction amount and the authorized
 * cashback are clamped so they never go below zero. Dates are stored as IDateTime and handed out
 * as GregorianCalendar. Until their setters are called, string fields are empty, numbers are zero,
 * the authorization method is UNKNOWN and the shop info is null.
 */
package pl.com.galnolix.cardpayment;

import java.util.Date;
import java.util.GregorianCalendar;

import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa generyczna/uogólniona dla danych potrze bnych do drukowania
 */
public class TEFTPrintableData implements
        pl.com.galnolix.cardpayment.ICardPaymentPrinter.IEFTPrintableData {

    /**
     * This is the only field with a null default, so getPOSShopInfo returns null until
     * setPOSShopInfo is called.
     */
    private IShopInfo locShopInfo = null;

    /**
     * Held as an int and kept at zero or above by setAmountTransaction.
     */
    private int locAmountTransaction = 0;

    private String locApprovalCode = "";

    private String locAuthorizationSourceCode = "";

    private int locBatchNumber = 0;

    private String locCardAcceptorIdentificationCodeMID = "";

    private String locCardAcceptorTerminalIdentification = "";

    private String locCardDataInputModeIndicator = "";

    private String locCardHolderVerificationIndicator = "";

    private String locCardName = "";

    private String locCommercialCode = "";

    /**
     * Both dates start from the factory's default IDateTime, and their setters replace it rather
     * than modify it.
     */
    private IDateTime locDateExpiration = TDateTimeFactory.createDateTime();

    private IDateTime locDateTimeTransaction = TDateTimeFactory.createDateTime();

    private String locMessageReceipt = "";

    private String locPOSCashierName = "";
    private int locPOSNumber = 0;

    private int locPOSTransactionNumber = 0;

    private String locPrimaryAccountNumber_Receipt = "";

    private String locResponseCode = "";

    private int locSTAN = 0;

    private int locTransactionNumber = 0;

    private String locTransactionType = "";

    /* Oplata gotówką z kartą */
    private INumber cashbackAmountAuthorized = TNumbersFactory.ZERO;

    /* DCC - wartość transakcji określona w walucie obcej */
    private INumber dCCCurrencyAmount = TNumbersFactory.ZERO;

    /* DCC - kurs przeliczenia */
    private INumber dCCConversionRate = TNumbersFactory.ZERO;

    /* DCC - skrót nazwy waluty na wydruku */
    private String dCCCurrencyShortcut = "";

    /* DCC - prowizja za przeliczenie */
    private INumber dCCConversionCommision = TNumbersFactory.ZERO;

    /* DCC - wartość Mark-Up */
    private String dCCConversionMarkUp = "";

    /* DCC - oświadczenie dotyczące przeliczenia */
    private String dCCStatement = "";

    /* DCC - komunikat serwisu dokonującego konwersji */
    private String dCCService = "";

    /* EMV - identyfikator aplikacji (AID) */
    private String eMV_AID = "";

    /* EMV - TC */
    private String eMV_TC = "";

    /* EMV - ATC */
    private String eMV_ATC = "";

    /* EMV - AAC */
    private String eMV_AAC = "";

    /* EMV - ARQC */
    private String eMV_ARQC = "";

    /**
     * Stays UNKNOWN until setAuthorizationMethod is called.
     */
    private AUTORIZATION_METHOD authorizationMethod = AUTORIZATION_METHOD.UNKNOWN;

    private String authorizationText = "";

    /**
     * Zwraca kwotę transakcji
     * 
     * @return kwota transakcji
     */
    @Override
    public int getAmountTransaction() {
        // Returns the value as clamped by the setter, so it is never negative.
        return locAmountTransaction;
    }

    /**
     * Ustawia kwotę transakcji
     * 
     * @param aAmountTransaction
     */
    public void setAmountTransaction(Integer aAmountTransaction) {
        // Unboxing the Integer throws NullPointerException on null, and a negative amount such as
        // -150 is stored as 0.
        locAmountTransaction = aAmountTransaction;
        if (locAmountTransaction < 0)
            locAmountTransaction = 0;
    }

    /**
     * Zwraca kod zatwierdzenia/akceptacji
     * 
     * @return kod akceptacji/autoryzacji
     */
    @Override
    public String getApprovalCode() {
        return locApprovalCode;
    }

    /**
     * Ustawia kod zatwierdzenia/akceptacji
     * 
     * @param aApprovalCode
     */
    public void setApprovalCode(String aApprovalCode) {
        // new String copies the text and throws NullPointerException on null, so the setters built
        // this way never store null. The DCC, EMV, authorization text, reference and service
        // setters further down store the reference as given and accept null.
        locApprovalCode = new String(aApprovalCode);
    }

    /**
     * Zwraca kod źródła autoryzacji
     * 
     * @return zwraca kod
     */
    @Override
    public String getAuthorizationSourceCode() {
        return locAuthorizationSourceCode;
    }

    /**
     * Ustawia kod źródła autoryzacji
     * 
     * @param aAuthorizationSourceCode
     */
    public void setAuthorizationSourceCode(String aAuthorizationSourceCode) {
        locAuthorizationSourceCode = new String(aAuthorizationSourceCode);
    }

    /**
     * Zwraca numer batcha
     * 
     * @return aktualna wartość
     */
    @Override
    public int getBatchNumber() {
        return locBatchNumber;
    }

    /**
     * Ustawia numer batcha
     * @param aBatchNumber
     */
    public void setBatchNumber(int aBatchNumber) {
        // Any int is accepted here, including negative values, unlike setAmountTransaction.
        this.locBatchNumber = aBatchNumber;
    }

    /**
     * Zwraca identyfikator akceptanta (MID)
     * 
     * @return identyfikator akceptanta
     */
    @Override
    public String getCardAcceptorIdentificationCodeMID() {
        return locCardAcceptorIdentificationCodeMID;
    }

    /**
     * Ustawia identyfikator akceptanta (MID)
     * 
     * @param aCardAcceptorIdentificationCodeMID
     */
    public void setCardAcceptorIdentificationCodeMID(
            String aCardAcceptorIdentificationCodeMID) {
        locCardAcceptorIdentificationCodeMID = new String(
                aCardAcceptorIdentificationCodeMID);
    }

    /**
     * Zwraca numer identyfikacyjny terminala EFT
     * 
     * @return identyfikator terminala EFT
     */
    @Override
    public String getCardAcceptorTerminalIdentification() {
        return locCardAcceptorTerminalIdentification;
    }

    /**
     * Ustawia numer identyfikacyjny terminala EFT
     * 
     * @param aCardAcceptorTerminalIdentification
     */
    public void setCardAcceptorTerminalIdentification(
            String aCardAcceptorTerminalIdentification) {
        locCardAcceptorTerminalIdentification = new String(
                aCardAcceptorTerminalIdentification);
    }

    /**
     * Zwraca wartość dla CardDataInputModeIndicator
     * 
     * @return wartość z EFT
     */
    @Override
    public String getCardDataInputModeIndicator() {
        return locCardDataInputModeIndicator;
    }

    /**
     * Ustawia wartośc dla CardDataInputModeIndicator
     * 
     * @param aCardDataInputModeIndicator
     */
    public void setCardDataInputModeIndicator(
            String aCardDataInputModeIndicator) {
        locCardDataInputModeIndicator = new String(
                aCardDataInputModeIndicator);
    }

    /**
     * Zwraca wartość CardHolderVerificationIndicator
     * 
     * @return wartość z EFT
     */
    @Override
    public String getCardHolderVerificationIndicator() {
        return locCardHolderVerificationIndicator;
    }

    /**
     * Ustawia wartość CardHolderVerificationIndicator
     * 
     * @param aCardHolderVerificationIndicator
     */
    public void setCardHolderVerificationIndicator(
            String aCardHolderVerificationIndicator) {
        locCardHolderVerificationIndicator = new String(
                aCardHolderVerificationIndicator);
    }

    /**
     * Zwraca nazwę schematu płatniczego (VISA, MASTERCARD, ...)
     * 
     * @return schemat karty
     */
    @Override
    public String getCardName() {
        return locCardName;
    }

    /**
     * Ustawia nazwę schematu karty
     * 
     * @param aCardName
     */
    public void setCardName(String aCardName) {
        locCardName = new String(aCardName);
    }

    /**
     * Zwraca kod autoryzacyjny
     * 
     * @return autoryzacja
     */
    @Override
    public String getCommercialCode() {
        return locCommercialCode;
    }

    /**
     * Ustawia kod autoryzacyjny
     * 
     * @param aCommercialCode Kod autoryzacyjny
     */
    public void setCommercialCode(String aCommercialCode) {
        locCommercialCode = new String(aCommercialCode);
    }

    /**
     * Zwraca datę ważności karty
     * 
     * @return Data ważności karty
     */
    @Override
    public GregorianCalendar getDateExpiration() {
        // The stored IDateTime is converted with getCalendar on each call.
        return locDateExpiration.getCalendar();
    }

    /**
     * Ustawia datę ważności karty
     * 
     * @param aDateExpiration Data ważności karty
     */
    public void setDateExpiration(Date aDateExpiration) {
        // Replaces the stored value with a new IDateTime built from the given Date.
        locDateExpiration = TDateTimeFactory.createDateTime(aDateExpiration);
    }

    /**
     * Zwraca datę i czas/godzinę transakcji
     * 
     * @return data i czas transakcji
     */
    @Override
    public GregorianCalendar getDateTimeTransaction() {
        return locDateTimeTransaction.getCalendar();
    }

    /**
     * Same pattern as setDateExpiration, applied to the transaction timestamp.
     */
    public void setDateTimeTransaction(Date aDate) {
        locDateTimeTransaction = TDateTimeFactory.createDateTime(aDate);
    }

    /**
     * Zwraca wiadomość informującą operatora o sugerowanej akcji
     * 
     * @return wiadomość
     */
    @Override
    public String getMessageReceipt() {
        return locMessageReceipt;
    }

    /**
     * Ustawia wiadomość dla operatora
     * 
     * @param aMessageReceipt Wiadomość
     */
    public void setMessageReceipt(String aMessageReceipt) {
        locMessageReceipt = new String(aMessageReceipt);
    }

    /**
     * Zwraca nazwę kasjera
     * 
     * @return operator
     */
    @Override
    public String getPOSCashierName() {
        return locPOSCashierName;
    }

    /**
     * Ustawia nazwę kasjera
     * 
     * @param aPOSCashierName
     */
    public void setPOSCashierName(String aPOSCashierName) {
        locPOSCashierName = new String(aPOSCashierName);
    }

    @Override
    public int getPOSNumber() {
        return locPOSNumber;
    }

    /**
     * The Integer arguments here and in setPOSTransactionNumber, setSTAN and setTransactionNumber
     * are unboxed into int fields, so null throws NullPointerException. No range check is applied.
     */
    public void setPOSNumber(Integer aPOSNumber) {
        locPOSNumber = aPOSNumber;
    }

    @Override
    public int getPOSTransactionNumber() {
        return locPOSTransactionNumber;
    }

    public void setPOSTransactionNumber(Integer aPOSTransactionNumber) {
        locPOSTransactionNumber = aPOSTransactionNumber;
    }

    @Override
    public String getPrimaryAccountNumber_Receipt() {
        return locPrimaryAccountNumber_Receipt;
    }

    public void setPrimaryAccountNumber_Receipt(
            String aPrimaryAccountNumber_Receipt) {
        locPrimaryAccountNumber_Receipt = new String(
                aPrimaryAccountNumber_Receipt);
    }

    @Override
    public String getResponseCode() {
        return locResponseCode;
    }

    public void setResponseCode(String aResponseCode) {
        locResponseCode = new String(aResponseCode);
    }

    @Override
    public int getSTAN() {
        return locSTAN;
    }

    public void setSTAN(Integer aSTAN) {
        locSTAN = aSTAN;
    }

    @Override
    public int getTransactionNumber() {
        return locTransactionNumber;
    }

    public void setTransactionNumber(Integer aTransactionNumber) {
        locTransactionNumber = aTransactionNumber;
    }

    @Override
    public String getTransactionType() {
        return locTransactionType;
    }

    public void setTransactionType(String aTransactionType) {
        locTransactionType = new String(aTransactionType);
    }

    @Override
    public IShopInfo getPOSShopInfo() {
        return locShopInfo;
    }

    public void setPOSShopInfo(IShopInfo aShopInfo) {
        locShopInfo = aShopInfo;
    }

    public void setCashbackAmountAuthorized(INumber aCashbackAmountAuthorized) {

        // A null argument throws NullPointerException at isNegative, and a negative amount is
        // replaced by TNumbersFactory.ZERO, so -20 becomes 0. Zero and positive values are stored
        // as the same instance that was passed in.
        if (aCashbackAmountAuthorized.isNegative())
            cashbackAmountAuthorized = TNumbersFactory.ZERO;
        else
            cashbackAmountAuthorized = aCashbackAmountAuthorized;
    }

    @Override
    public INumber getCashbackAmountAuthorized() {
        return cashbackAmountAuthorized;
    }

    /**
     * DCC values are stored as given, with no sign or null check, unlike the cashback setter
     * above.
     */
    public void setDCC_CurrencyAmount(INumber aDCCCurrencyAmount) {
        dCCCurrencyAmount = aDCCCurrencyAmount;
    }

    /**
     * Returns TNumbersFactory.ZERO until a DCC amount has been set.
     */
    @Override
    public INumber getDCC_CurrencyAmount() {
        return dCCCurrencyAmount;
    }

    public void setDCC_ConversionRate(INumber aDCCConversionRate) {
        dCCConversionRate = aDCCConversionRate;
    }

    @Override
    public INumber getDCC_ConversionRate() {
        return dCCConversionRate;
    }

    public void setDCC_CurrencyShortcut(String aDCCCurrencyShortcut) {
        dCCCurrencyShortcut = aDCCCurrencyShortcut;
    }

    @Override
    public String getDCC_CurrencyShortcut() {
        return dCCCurrencyShortcut;
    }

    public void setDCC_ConversionCommision(INumber aDCCConversionCommision) {
        dCCConversionCommision = aDCCConversionCommision;
    }

    @Override
    public INumber getDCC_ConversionCommision() {
        return dCCConversionCommision;
    }

    public void setDCC_ConversionMarkUp(String aDCCConversionMarkUp) {
        dCCConversionMarkUp = aDCCConversionMarkUp;
    }

    @Override
    public String getDCC_ConversionMarkUp() {
        return dCCConversionMarkUp;
    }

    public void setDCC_Statement(String aDCCStatement) {
        dCCStatement = aDCCStatement;
    }

    @Override
    public String getDCC_Statement() {
        return dCCStatement;
    }

    public void setDCC_Service(String aDCCService) {
        dCCService = aDCCService;
    }

    @Override
    public String getDCC_Service() {
        return dCCService;
    }

    /**
     * EMV strings are stored by reference without copying, so a null passes straight through to
     * the getter.
     */
    public void setEMV_AID(String aEMV_AID) {
        eMV_AID = aEMV_AID;
    }

    @Override
    public String getEMV_AID() {
        return eMV_AID;
    }

    public void setEMV_TC(String aEMV_TC) {
        eMV_TC = aEMV_TC;
    }

    @Override
    public String getEMV_TC() {
        return eMV_TC;
    }

    public void setEMV_ATC(String aEMV_ATC) {
        eMV_ATC = aEMV_ATC;
    }

    @Override
    public String getEMV_ATC() {
        return eMV_ATC;
    }

    public void setEMV_AAC(String aEMV_AAC) {
        eMV_AAC = aEMV_AAC;
    }

    @Override
    public String getEMV_AAC() {
        return eMV_AAC;
    }

    public void setEMV_ARQC(String aEMV_ARQC) {
        eMV_ARQC = aEMV_ARQC;
    }

    @Override
    public String getEMV_ARQC() {
        return eMV_ARQC;
    }

    /**
     * Any value, including null, replaces the UNKNOWN default.
     */
    public void setAuthorizationMethod(AUTORIZATION_METHOD aAuthorizationMethod) {
        authorizationMethod = aAuthorizationMethod;
    }

    @Override
    public AUTORIZATION_METHOD getAuthorizationMethod() {
        return authorizationMethod;
    }

    /**
     * Stored as given, with no copy or null check.
     */
    public void setAuthorizationText(String aAuthorizationText) {
        authorizationText = aAuthorizationText;
    }

    @Override
    public String getAuthorizationText() {
        return authorizationText;
    }

    /**
     * Declared after the methods but initialized like the other fields before any constructor code
     * runs, so both start as empty strings.
     */
    private String locReferenceCode = "";
    private String locService = "";
    
    /**
     * Stored as given; getReferenceCode returns this same reference.
     */
    public void setReferenceCode(String aReferenceCode){
        locReferenceCode = aReferenceCode;
    }
    
    @Override
    public String getReferenceCode(){
        return locReferenceCode;
    }
    
    @Override
    public String getService() {
        return locService;
    }

    /**
     * Stored as given; getService returns exactly this reference.
     */
    public void setService(String aService) {
        this.locService = aService;
    }

}
