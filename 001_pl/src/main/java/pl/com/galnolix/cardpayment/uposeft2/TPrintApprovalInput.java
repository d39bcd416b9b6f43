/*
 * Collects the details of an approved card transaction, then turns them into one printable receipt
 * record. The constructor fixes the till context: cashier name, POS number, POS transaction number
 * and shop info. The setters fill in the terminal's result fields one at a time, converting
 * integer codes to enum values where needed. getObjectAsPrintableData then reads all of them into
 * a new TEFTPrintableData. On the way it rescales integer amounts to decimals and parses date
 * strings, falling back on failure. The setters must therefore be called before that method,
 * because any field never set goes out as null or zero.
 */
package pl.com.galnolix.cardpayment.uposeft2;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.TEFTPrintableData;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TPrintApprovalInput {

    /**
     * Only these four fields are final and fixed at construction; every other field starts at the
     * Java default (null or 0) and keeps it until its setter runs.
     */
    private final String pOSCashierName;
    private final int pOSNumber;
    private final int pOSTransactionNumber;
    private final IShopInfo pOSShopInfo;
    /**
     * The three enum-typed fields are filled by converting integer codes in their setters.
     * getObjectAsPrintableData passes them through the matching conversion again on output.
     */
    private TUposEft2Enums.EEFTClientAPI_TransactionType transactionType;
    private TUposEft2Enums.EEFTClientAPI_CardHolderVerification cardHolderVerification;
    private String dateTimeTransaction;
    private String cardAcceptorTerminalIdentification;
    private String cardAcceptorIdentificationCodeMID;
    private int transactionNumber;
    private int sTAN;
    private int batchNumber;
    private String cardName;
    private String commercialCode;
    private String cardDataInputModeIndicator;
    private String primaryAccountNumber_Receipt;
    private String dateExpiration;
    /**
     * Unlike the cashback, currency, commission and mark-up fields, this amount is handed to the
     * printable data as the raw integer with no rescaling.
     */
    private int amountTransaction;
    private String cardHolderVerificationIndicator;
    private String approvalCode;
    private TUposEft2Enums.EEFTClientAPI_AuthorizationSource authorizationSourceCode;
    private String retrievalReferenceNumber;
    private int cardSequenceNumber;
    /**
     * Cashback, currency amount, commission and mark-up are held as whole hundredths and divided
     * by 100 only when the printable data is built.
     */
    private int cashbackAmount;
    private int currencyAmount;
    /**
     * The conversion rate is scaled by conversionExponent rather than by the fixed 100 used for
     * the other amounts.
     */
    private int conversionRate;
    private int conversionExponent;
    private String currencyShortCut;
    private int conversionCommision;
    private int conversionMarkUp;
    private String aID;
    private String tC;
    private String aAC;
    private String aRQC;

    TPrintApprovalInput(final String pOSCashierName,
            final int pOSNumber, final int pOSTransactionNumber,
            final IShopInfo pOSShopInfo) {

        this.pOSCashierName = pOSCashierName;
        this.pOSNumber = pOSNumber;
        this.pOSTransactionNumber = pOSTransactionNumber;
        this.pOSShopInfo = pOSShopInfo;
    }

    void setTransactionType(final int transactionType) {
        this.transactionType = TUposEft2Enums.cnvTransactionType(transactionType);
    }

    void setCardHolderVerification(final int cardHolderVerification) {
        this.cardHolderVerification = TUposEft2Enums.cnvCardHolderVerification(cardHolderVerification);
    }

    TUposEft2Enums.EEFTClientAPI_CardHolderVerification getCardHolderVerification() {
        return cardHolderVerification;
    }

    void setDateTimeTransaction(final String dateTimeTransaction) {
        this.dateTimeTransaction = dateTimeTransaction;
    }

    void setCardAcceptorTerminalIdentification(final String cardAcceptorTerminalIdentification) {
        this.cardAcceptorTerminalIdentification = cardAcceptorTerminalIdentification;
    }

    void setCardAcceptorIdentificationCodeMID(final String cardAcceptorIdentificationCodeMID) {
        this.cardAcceptorIdentificationCodeMID = cardAcceptorIdentificationCodeMID;
    }

    void setTransactionNumber(final int transactionNumber) {
        this.transactionNumber = transactionNumber;
    }

    void setBatchNumber(final int batchNumber) {
        this.batchNumber = batchNumber;
    }

    void setSTAN(final int sTAN) {
        this.sTAN = sTAN;
    }

    void setCardName(final String cardName) {
        this.cardName = cardName;
    }

    void setCommercialCode(final String commercialCode) {
        this.commercialCode = commercialCode;
    }

    void setCardDataInputModeIndicator(final String cardDataInputModeIndicator) {
        this.cardDataInputModeIndicator = cardDataInputModeIndicator;
    }

    void setPrimaryAccountNumber_Receipt(final String primaryAccountNumber_Receipt) {
        this.primaryAccountNumber_Receipt = primaryAccountNumber_Receipt;
    }

    String getPrimaryAccountNumber_Receipt() {
        return primaryAccountNumber_Receipt;
    }

    void setDateExpiration(final String dateExpiration) {
        this.dateExpiration = dateExpiration;
    }

    void setAmountTransaction(final int amountTransaction) {
        this.amountTransaction = amountTransaction;
    }

    void setCardHolderVerificationIndicator(final String cardHolderVerificationIndicator) {
        this.cardHolderVerificationIndicator = cardHolderVerificationIndicator;
    }

    void setApprovalCode(final String approvalCode) {
        this.approvalCode = approvalCode;
    }

    void setAuthorizationSourceCode(final int authorizationSourceCode) {
        this.authorizationSourceCode = TUposEft2Enums.cnvAuthorizationSource(authorizationSourceCode);
    }

    void setRetrievalReferenceNumber(final String retrievalReferenceNumber) {
        this.retrievalReferenceNumber = retrievalReferenceNumber;
    }

    String getRetrievalReferenceNumber() {
        return retrievalReferenceNumber;
    }

    void setCardSequenceNumber(final int cardSequenceNumber) {
        this.cardSequenceNumber = cardSequenceNumber;
    }

    int getCardSequenceNumber() {
        return cardSequenceNumber;
    }

    /**
     * Each call builds a fresh TEFTPrintableData from the current field values and changes no
     * state here, so it can be called again after further setter calls.
     */
    ICardPaymentPrinter.IEFTPrintableData getObjectAsPrintableData() {

        // The formatters are created per call, so concurrent calls never share a SimpleDateFormat,
        // which is not thread-safe.
        final SimpleDateFormat sdfExpDateIn = new SimpleDateFormat("yyMM");
        final SimpleDateFormat sdfDateInt = new SimpleDateFormat("yyyyMMddHHmmss");

        final TEFTPrintableData data = new TEFTPrintableData();

        data.setAmountTransaction(amountTransaction);
        data.setApprovalCode(approvalCode);
        // The field is already an enum, so this selects the cnvAuthorizationSource overload that
        // takes the enum, and String.valueOf turns its result into the text that gets printed.
        data.setAuthorizationSourceCode(String.valueOf(TUposEft2Enums.cnvAuthorizationSource(authorizationSourceCode)));
        data.setBatchNumber(batchNumber);
        data.setCardAcceptorIdentificationCodeMID(cardAcceptorIdentificationCodeMID);
        data.setCardAcceptorTerminalIdentification(cardAcceptorTerminalIdentification);
        data.setCardDataInputModeIndicator(cardDataInputModeIndicator);
        data.setCardHolderVerificationIndicator(cardHolderVerificationIndicator);
        data.setCardName(cardName);
        data.setCommercialCode(commercialCode);

        // niepoprawne daty zastepowane sa data 2000-01-01
        try {
            // The "yyMM" pattern reads two digits of year and then two of month, giving the first
            // day of that month. SimpleDateFormat.parse(String) stops at the end of the pattern,
            // so any trailing characters are ignored.
            data.setDateExpiration(sdfExpDateIn.parse(dateExpiration));
        } catch (ParseException ex) {
            try {
                data.setDateExpiration(TDateTimeFactory.createDateTime(2000, 1, 1).getTime());
            } catch (EInvalidDateTimeException ex1) {
            }
        }

        try {
            // This field is expected as a 14-digit year-to-seconds string, and failures are
            // handled the same way as for the expiration date.
            data.setDateTimeTransaction(sdfDateInt.parse(dateTimeTransaction));
        } catch (ParseException ex) {
            try {
                data.setDateTimeTransaction(TDateTimeFactory.createDateTime(2000, 1, 1).getTime());
            } catch (EInvalidDateTimeException ex1) {
            }
        }

        // This class holds no receipt message or response code, so both are printed as empty
        // strings.
        data.setMessageReceipt("");
        data.setPOSCashierName(pOSCashierName);
        data.setPOSNumber(pOSNumber);
        data.setPOSShopInfo(pOSShopInfo);
        data.setPOSTransactionNumber(pOSTransactionNumber);
        data.setPrimaryAccountNumber_Receipt(primaryAccountNumber_Receipt);
        data.setResponseCode("");
        data.setSTAN(sTAN);
        data.setTransactionNumber(transactionNumber);
        // As with the authorization source, the stored enum goes back through the overload of
        // cnvTransactionType that accepts it.
        data.setTransactionType(TUposEft2Enums.cnvTransactionType(transactionType));

        // A stored cashback of 1250 reaches the record as 12.5, from dividing by 100 with 2 as the
        // precision argument.
        data.setCashbackAmountAuthorized(getCashbackAmount());

        // dane o konwersji
        data.setDCC_ConversionCommision(getConversionCommision());
        // Of the conversion values, only the mark-up goes out as text: a stored 150 becomes 1.5
        // and then prints as "1.50" through the "0.00" pattern.
        data.setDCC_ConversionMarkUp(getConversionMarkUp().toStringFormatted("0.00"));
        data.setDCC_ConversionRate(getConversionRate());
        data.setDCC_CurrencyAmount(getCurrencyAmount());
        data.setDCC_CurrencyShortcut(currencyShortCut);

        // dane EMV-a
        data.setEMV_AAC(aAC);
        data.setEMV_AID(aID);
        data.setEMV_ARQC(aRQC);
        data.setEMV_TC(tC);

        return data;
    }

    void setCashbackAmount(int cashbackAmount) {
        this.cashbackAmount = cashbackAmount;
    }

    private INumber getCashbackAmount() {
        return TNumbersFactory.createNumber(cashbackAmount).divideStd(TNumbersFactory.HUNDRED, 2);
    }

    void setCurrencyAmount(int currencyAmount) {
        this.currencyAmount = currencyAmount;
    }

    private INumber getCurrencyAmount() {
        return TNumbersFactory.createNumber(currencyAmount).divideStd(TNumbersFactory.HUNDRED, 2);
    }

    void setConversionRate(int conversionRate) {
        this.conversionRate = conversionRate;
    }

    /**
     * For example, a rate of 43215 with exponent 4 is divided by 10^4 = 10000, giving 4.3215 at
     * precision 4.
     */
    private INumber getConversionRate() {
        // The rate is divided by 10 to the power of conversionExponent, which is also passed as the
        // second argument in place of the fixed 2 used elsewhere. setConversionExponent must
        // therefore be called before printing, or the exponent stays 0.
        return TNumbersFactory.createNumber(conversionRate).divideStd(
                TNumbersFactory.createNumber((int) Math.pow(10, conversionExponent)), conversionExponent);
    }

    void setConversionExponent(int conversionExponent) {
        this.conversionExponent = conversionExponent;
    }

    void setCurrencyShortCut(String currencyShortCut) {
        this.currencyShortCut = currencyShortCut;
    }

    void setConversionCommision(int conversionCommision) {
        this.conversionCommision = conversionCommision;
    }

    /**
     * The commission uses the same hundredths scaling as cashback: a stored 75 becomes 0.75.
     */
    private INumber getConversionCommision() {
        return TNumbersFactory.createNumber(conversionCommision).divideStd(TNumbersFactory.HUNDRED, 2);
    }

    void setConversionMarkUp(int conversionMarkUp) {
        this.conversionMarkUp = conversionMarkUp;
    }

    private INumber getConversionMarkUp() {
        return TNumbersFactory.createNumber(conversionMarkUp).divideStd(TNumbersFactory.HUNDRED, 2);
    }

    /**
     * The four EMV strings are copied to the record unchanged, and any that were never set print
     * as null.
     */
    void setAID(String aID) {
        this.aID = aID;
    }

    void setTC(String tC) {
        this.tC = tC;
    }

    void setAAC(String aAC) {
        this.aAC = aAC;
    }

    void setARQC(String aRQC) {
        this.aRQC = aRQC;
    }
}
