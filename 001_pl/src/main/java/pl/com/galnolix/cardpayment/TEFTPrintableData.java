/*
 * Holds the data of one card payment transaction in mutable fields and exposes it read-only
 * through ICardPaymentPrinter.IEFTPrintableData. A caller fills it with the setters, then hands it
 * to code that uses only the getters. Every field except the shop info starts with a non-null
 * default (empty string, zero, ZERO or a freshly created date object), so a getter whose setter
 * was never called still returns a usable value. String setters copy their argument, and the
 * transaction amount and cashback setters replace negatives with zero. The DCC and EMV setters
 * store exactly what they receive.
 */
package pl.com.galnolix.cardpayment;

import java.util.Date;
import java.util.GregorianCalendar;

import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

//<editor-fold defaultstate="collapsed" desc="public class TEFTPrintableData implements ICardPaymentPrinter.IEFTPrintableData">
public class TEFTPrintableData implements ICardPaymentPrinter.IEFTPrintableData {

    /**
     * Unlike the other fields, it has no non-null default, so getPOSShopInfo returns null until
     * setPOSShopInfo has been called.
     */
    private IShopInfo locShopInfo = null;

    /**
     * Kept at zero or above by setAmountTransaction; unlike cashbackAmountAuthorized it is a plain
     * int, not an INumber.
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
     * Both date fields are created by the factory when the object is built, so their getters have
     * an object to read before any setter runs.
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

    /**
     * Replaced by ZERO whenever a negative amount is passed to the setter, so the setter never
     * leaves a negative value here.
     */
    private INumber cashbackAmountAuthorized = TNumbersFactory.ZERO;

    /**
     * The DCC group has no validation: each setter stores the reference it receives, including
     * null.
     */
    private INumber dCCCurrencyAmount = TNumbersFactory.ZERO;
    private INumber dCCConversionRate = TNumbersFactory.ZERO;
    private String  dCCCurrencyShortcut = ""; // stała 3 znakowa ISO4217
    private INumber dCCConversionCommision = TNumbersFactory.ZERO; //Prowizja
    private INumber dCCConversionMarkUp = TNumbersFactory.ZERO; //Mark-up

    /**
     * EMV values, stored by reference; their setters make no copy and accept null, which the
     * getters then return.
     */
    private String eMV_AID = "";
    private String eMV_TC = "";
    private String eMV_AAC = "";
    private String eMV_ARQC = "";


    @Override
    public int getAmountTransaction() {
        return locAmountTransaction;
    }

    /**
     * The parameter is an Integer, so passing null throws NullPointerException on unboxing.
     */
    public void setAmountTransaction(Integer value) {
        this.locAmountTransaction = value;
        // The value is stored first and then corrected, e.g. -150 ends as 0 while 150 stays 150.
        if (this.locAmountTransaction < 0) this.locAmountTransaction = 0;
    }

    @Override
    public String getApprovalCode() {
        return locApprovalCode;
    }

    /**
     * new String(value) throws NullPointerException for a null argument, so every copying string
     * setter here requires a non-null value; the field never holds the caller's own String object.
     */
    public void setApprovalCode(String value) {
        this.locApprovalCode = new String(value);
    }

    @Override
    public String getAuthorizationSourceCode() {
        return locAuthorizationSourceCode;
    }

    public void setAuthorizationSourceCode(String value) {
        this.locAuthorizationSourceCode = new String(value);
    }

    @Override
    public int getBatchNumber() {
        return locBatchNumber;
    }

    /**
     * Unlike the other numeric setters it takes a primitive int, so it cannot receive null, and it
     * applies no range check.
     */
    public void setBatchNumber(int locBatchNumber) {
        this.locBatchNumber = locBatchNumber;
    }

    @Override
    public String getCardAcceptorIdentificationCodeMID() {
        return locCardAcceptorIdentificationCodeMID;
    }

    public void setCardAcceptorIdentificationCodeMID(String value) {
        this.locCardAcceptorIdentificationCodeMID = new String(value);
    }

    @Override
    public String getCardAcceptorTerminalIdentification() {
        return locCardAcceptorTerminalIdentification;
    }

    public void setCardAcceptorTerminalIdentification(String value) {
        this.locCardAcceptorTerminalIdentification = new String(value);
    }

    @Override
    public String getCardDataInputModeIndicator() {
        return locCardDataInputModeIndicator;
    }

    public void setCardDataInputModeIndicator(String value) {
        this.locCardDataInputModeIndicator = new String(value);
    }

    @Override
    public String getCardHolderVerificationIndicator() {
        return locCardHolderVerificationIndicator;
    }

    public void setCardHolderVerificationIndicator(String value) {
        this.locCardHolderVerificationIndicator = new String(value);
    }

    @Override
    public String getCardName() {
        return locCardName;
    }

    public void setCardName(String value) {
        this.locCardName = new String(value);
    }

    @Override
    public String getCommercialCode() {
        return locCommercialCode;
    }

    public void setCommercialCode(String value) {
        this.locCommercialCode = new String(value);
    }

    @Override
    public GregorianCalendar getDateExpiration() {
        // Reads the calendar from the stored IDateTime on every call; the setter replaces that
        // object rather than changing it.
        return locDateExpiration.getCalendar();
    }

    /**
     * Wraps the java.util.Date through the factory, so readers receive it as a GregorianCalendar
     * through getDateExpiration.
     */
    public void setDateExpiration(Date date) {
        this.locDateExpiration = TDateTimeFactory.createDateTime(date);
    }

    @Override
    public GregorianCalendar getDateTimeTransaction() {
        return locDateTimeTransaction.getCalendar();
    }

    public void setDateTimeTransaction(Date date) {
        this.locDateTimeTransaction = TDateTimeFactory.createDateTime(date);
    }

    @Override
    public String getMessageReceipt() {
        return locMessageReceipt;
    }

    public void setMessageReceipt(String value) {
        this.locMessageReceipt = new String(value);
    }

    @Override
    public String getPOSCashierName() {
        return locPOSCashierName;
    }

    public void setPOSCashierName(String value) {
        this.locPOSCashierName = new String(value);
    }

    @Override
    public int getPOSNumber() {
        return locPOSNumber;
    }

    /**
     * POS number, POS transaction number, STAN and transaction number are stored unchanged with no
     * clamp, so a negative value reaches the getter as is; null throws on unboxing.
     */
    public void setPOSNumber(Integer value) {
        this.locPOSNumber = value;
    }

    @Override
    public int getPOSTransactionNumber() {
        return locPOSTransactionNumber;
    }

    public void setPOSTransactionNumber(Integer value) {
        this.locPOSTransactionNumber = value;
    }


    @Override
    public String getPrimaryAccountNumber_Receipt() {
        return locPrimaryAccountNumber_Receipt;
    }

    public void setPrimaryAccountNumber_Receipt(String value) {
        this.locPrimaryAccountNumber_Receipt = new String(value);
    }

    @Override
    public String getResponseCode() {
        return locResponseCode;
    }

    public void setResponseCode(String value) {
        this.locResponseCode = new String(value);
    }

    @Override
    public int getSTAN() {
        return locSTAN;
    }

    public void setSTAN(Integer value) {
        this.locSTAN = value;
    }

    @Override
    public int getTransactionNumber() {
        return locTransactionNumber;
    }

    public void setTransactionNumber(Integer value) {
        this.locTransactionNumber = value;
    }

    @Override
    public String getTransactionType() {
        return locTransactionType;
    }

    public void setTransactionType(String value) {
        this.locTransactionType = new String(value);
    }

    @Override
    public IShopInfo getPOSShopInfo() {
        return this.locShopInfo;
    }

    /**
     * Stores the reference as given; passing null puts the field back in its initial state.
     */
    public void setPOSShopInfo(IShopInfo shopinfo) {
        this.locShopInfo = shopinfo;
    }

    public void setCashbackAmountAuthorized(INumber cashbackAmountAuthorized) {
        // Calls isNegative on the argument, so null is not accepted here; zero and positive
        // amounts are kept, e.g. -5.00 becomes ZERO while 5.00 stays 5.00.
        if (cashbackAmountAuthorized.isNegative()) {
            this.cashbackAmountAuthorized = TNumbersFactory.ZERO;
            return;
        }
        this.cashbackAmountAuthorized = cashbackAmountAuthorized;
    }

    @Override
    public INumber getCashbackAmountAuthorized() {
        return this.cashbackAmountAuthorized;
    }

    /**
     * @param dCCCurrencyAmount the dCCCurrencyAmount to set
     */
    public void setDCC_CurrencyAmount(INumber dCCCurrencyAmount) {
        // Only the reference is kept, so the stored INumber is the caller's own object.
        this.dCCCurrencyAmount = dCCCurrencyAmount;
    }

    /**
     * @return the dCCCurrencyAmount
     */
    @Override
    public INumber getDCC_CurrencyAmount() {
        return this.dCCCurrencyAmount;
    }

    /**
     * @param dCCConversionRate the dCCConversionRate to set
     */
    public void setDCC_ConversionRate(INumber dCCConversionRate) {
        this.dCCConversionRate = dCCConversionRate;
    }

    /**
     * @return the dCCConversionRate
     */
    @Override
    public INumber getDCC_ConversionRate() {
        return this.dCCConversionRate;
    }

    /**
     * @param dCCCurrencyShortcut the dCCCurrencyShortcut to set
     */
    public void setDCC_CurrencyShortcut(String dCCCurrencyShortcut) {
        // Stored without any length or format check; the field's own comment gives the expected
        // form.
        this.dCCCurrencyShortcut = dCCCurrencyShortcut;
    }

    /**
     * @return the dCCCurrencyShortcut
     */
    @Override
    public String getDCC_CurrencyShortcut() {
        return this.dCCCurrencyShortcut;
    }

    /**
     * @param dCCConversionCommision the dCCConversionCommision to set
     */
    public void setDCC_ConversionCommision(INumber dCCConversionCommision) {
        this.dCCConversionCommision = dCCConversionCommision;
    }

    /**
     * @return the dCCConversionCommision
     */
    @Override
    public INumber getDCC_ConversionCommision() {
        return this.dCCConversionCommision;
    }

    /**
     * @param dCCConversionMarkUp the dCCConversionMarkUp to set
     */
    public void setDCC_ConversionMarkUp(INumber dCCConversionMarkUp) {
        this.dCCConversionMarkUp = dCCConversionMarkUp;
    }

    /**
     * @return the dCCConversionMarkUp
     */
    @Override
    public INumber getDCC_ConversionMarkUp() {
        return this.dCCConversionMarkUp;
    }

    /**
     * All four EMV setters follow this pattern: no copy and no check, unlike the string setters
     * above.
     */
    public void setEMV_AID(String val) {
        this.eMV_AID = val;
    }
    @Override
    public String getEMV_AID() {
        return eMV_AID;
    }

    public void setEMV_TC(String val) {
        this.eMV_TC = val;
    }
    @Override
    public String getEMV_TC() {
        return eMV_TC;
    }

    public void setEMV_AAC(String val) {
        this.eMV_AAC = val;
    }
    @Override
    public String getEMV_AAC() {
        return eMV_AAC;
    }

    public void setEMV_ARQC(String val) {
        this.eMV_ARQC = val;
    }
    @Override
    public String getEMV_ARQC() {
        return eMV_ARQC;
    }
}
//</editor-fold>
