/*
 * Holds the parameters of a card sale request for the payment terminal. It can be filled either
 * from a card payment editor plus a terminal address and timeout, or field by field through
 * setters after the no-argument constructor. The getters return values in the integer form the
 * terminal call uses: money in hundredths, the manual-sale flag as 1 or 0, and the card data input
 * mode as a converted integer code.
 */
package pl.com.galnolix.cardpayment.uposeft2;

import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TSaleInput {

    /**
     * Unlike the other fields, address and timeout never come from the editor; the caller supplies
     * them directly.
     */
    private String address;
    private boolean manualSale;
    private int pOSNumber;
    private int pOSTransactionNumber;
    private int cashierNumber;
    private String cashierName;
    private IShopInfo shopInfo;
    private String primaryAccountNumber;
    private String dateExpiration;
    private String dateEffective;
    private String track1Data;
    private String track2Data;
    private String track3Data;
    private int amountTransaction;
    private int cashbackAmount;
    private TUposEft2Enums.EEFTClientAPI_CardDataInputMode cardDataInputMode;
    private int timeout;

    /**
     * This constructor leaves every string null, every number 0, manualSale false and
     * cardDataInputMode null. The editor constructor instead sets the card fields to empty strings
     * and the mode to unspecified.
     */
    TSaleInput() {
    }

    /**
     * Reads the till context and the amounts from the editor once. Later changes to the editor are
     * not seen by this object.
     */
    TSaleInput(final ICardPaymentEditor editor, final String address, final int timeout) {
        this.address = address;
        this.manualSale = editor.getManualSale();
        this.pOSNumber = editor.getPOSNumber();
        this.pOSTransactionNumber = editor.getPOSTransactionNumber();
        this.cashierNumber = editor.getCashierNumber();
        this.cashierName = editor.getCashierName();
        this.shopInfo = editor.getShopInfo();
        // The card number, dates and track data start as empty strings, so their getters return ""
        // rather than null until card data is set.
        this.primaryAccountNumber = "";
        this.dateExpiration = "";
        this.dateEffective = "";
        this.track1Data = "";
        this.track2Data = "";
        this.track3Data = "";
        // Money is scaled to integer hundredths before asInt, so an editor amount of 12.34 becomes
        // 1234; cashback is converted the same way.
        this.amountTransaction = editor.getAmount().multiply(TNumbersFactory.createNumber(100)).asInt();
        this.cashbackAmount = editor.getAmountCashback().multiply(TNumbersFactory.createNumber(100)).asInt();
        // The input mode starts as unspecified and stays so unless setCardDataInputMode is called.
        this.cardDataInputMode = TUposEft2Enums.EEFTClientAPI_CardDataInputMode.eEFTClientAPI_CDIM_Unspecified;
        this.timeout = timeout;
    }

    void setAddress(final String address) {
        this.address = address;
    }

    String getAddress() {
        return address;
    }

    void setManualSale(final boolean manualSale) {
        this.manualSale = manualSale;
    }

    /**
     * The flag is returned as an int, so true gives 1 and false gives 0.
     */
    int getManualSale() {
        return manualSale ? 1 : 0;
    }

    void setPOSNumber(final int pOSNumber) {
        this.pOSNumber = pOSNumber;
    }

    int getPOSNumber() {
        return pOSNumber;
    }

    void setPOSTransactionNumber(final int pOSTransactionNumber) {
        this.pOSTransactionNumber = pOSTransactionNumber;
    }

    int getPOSTransactionNumber() {
        return pOSTransactionNumber;
    }

    void setCashierNumber(final int cashierNumber) {
        this.cashierNumber = cashierNumber;
    }

    int getCashierNumber() {
        return cashierNumber;
    }

    void setCashierName(final String cashierName) {
        this.cashierName = cashierName;
    }

    String getCashierName() {
        return cashierName;
    }

    void setShopInfo(final IShopInfo shopInfo) {
        this.shopInfo = shopInfo;
    }

    IShopInfo getShopInfo() {
        return shopInfo;
    }

    void setPrimaryAccountNumber(final String primaryAccountNumber) {
        this.primaryAccountNumber = primaryAccountNumber;
    }

    String getPrimaryAccountNumber() {
        return primaryAccountNumber;
    }

    void setDateExpiration(final String dateExpiration) {
        this.dateExpiration = dateExpiration;
    }

    String getDateExpiration() {
        return dateExpiration;
    }

    void setDateEffective(final String dateEffective) {
        this.dateEffective = dateEffective;
    }

    String getDateEffective() {
        return dateEffective;
    }

    void setTrack1Data(final String track1Data) {
        this.track1Data = track1Data;
    }

    String getTrack1Data() {
        return track1Data;
    }

    void setTrack2Data(final String track2Data) {
        this.track2Data = track2Data;
    }

    String getTrack2Data() {
        return track2Data;
    }

    void setTrack3Data(final String track3Data) {
        this.track3Data = track3Data;
    }

    String getTrack3Data() {
        return track3Data;
    }

    void setAmountTransaction(final int amountTransaction) {
        this.amountTransaction = amountTransaction;
    }

    int getAmountTransaction() {
        return amountTransaction;
    }

    void setCashbackAmount(int cashbackAmount) {
        this.cashbackAmount = cashbackAmount;
    }

    int getCashbackAmount() {
        return cashbackAmount;
    }

    void setCardDataInputMode(TUposEft2Enums.EEFTClientAPI_CardDataInputMode mode) {
        this.cardDataInputMode = mode;
    }

    /**
     * The setter takes the enum, but this getter returns the integer code produced by
     * cnvCardDataInputMode, so the set and get types differ.
     */
    int getCardDataInputMode() {
        return TUposEft2Enums.cnvCardDataInputMode(cardDataInputMode);
    }

    void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    int getTimeout() {
        return timeout;
    }
}
