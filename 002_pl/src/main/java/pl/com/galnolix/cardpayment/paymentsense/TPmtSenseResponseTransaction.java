/*
 * Wraps a transaction reply in an object whose fields are filled once in the constructor from the
 * JSON through static helpers imported from TPmtSenseTools, so the getters only return stored
 * values. Its input is the body TPmtSenseResponse parsed, or an empty JSONObject when the body was
 * not valid JSON, so any key may be absent. Amounts become ints, the two receipt copies become
 * string arrays taken from one nested receiptLines object, and result, verification method and
 * notifications become nested enums. TRANSACTION_TYPE feeds requests instead:
 * TPmtSenseEngine.startTransaction sends its name as transactionType.
 */
package pl.com.galnolix.cardpayment.paymentsense;

import static pl.com.galnolix.cardpayment.paymentsense.TPmtSenseTools.*;

import java.util.List;

import org.json.JSONObject;

/**
 * Informacje o transakcji
 * <p>
 * receiptLines - obiekt zawierający linie kwitów (MERCHANT / CUSTOMER)
 * notifications - tablica notyfikacji z terminala
 */
public class TPmtSenseResponseTransaction {

    /**
     * Top-level keys of the reply, except the MERCHANT and CUSTOMER keys below, which are looked
     * up inside the receiptLines object.
     */
    private static final String JSON_AMOUNTBASE = "amountBase";
    private static final String JSON_AMOUNTCASHBACK = "amountCashback";
    private static final String JSON_AMOUNTGRATUITY = "amountGratuity";
    private static final String JSON_AMOUNTTOTAL = "amountTotal";
    private static final String JSON_APPLICATIONID = "applicationId";
    private static final String JSON_APPLICATIONLABEL = "applicationLabel";
    private static final String JSON_AUTHCODE = "authCode";
    private static final String JSON_CARDHOLDERVERIFICATIONMETHOD = "cardHolderVerificationMethod";
    private static final String JSON_CARDSCHEMENAME = "cardSchemeName";
    private static final String JSON_CURRENCY = "currency";
    private static final String JSON_DATEOFEXPIRY = "dateOfExpiry";
    private static final String JSON_DATEOFSTART = "dateOfStart";
    private static final String JSON_LOCATION = "location";
    private static final String JSON_NOTIFICATIONS = "notifications";
    private static final String JSON_PAYMENTMETHOD = "paymentMethod";
    private static final String JSON_PRIMARYACCOUNTNUMBER = "primaryAccountNumber";
    private static final String JSON_PRIMARYACCOUNTNUMBERSEQUENCE = "primaryAccountNumberSequence";
    private static final String JSON_RECEIPTLINES = "receiptLines";
    private static final String JSON_RECEIPTLINES_MERCHANT = "MERCHANT";
    private static final String JSON_RECEIPTLINES_CUSTOMER = "CUSTOMER";
    private static final String JSON_REQUESTID = "requestId";
    private static final String JSON_TRANSACTIONID = "transactionId";
    private static final String JSON_TRANSACTIONNUMBER = "transactionNumber";
    private static final String JSON_TRANSACTIONRESULT = "transactionResult";
    private static final String JSON_TRANSACTIONTIME = "transactionTime";
    private static final String JSON_TRANSACTIONTYPE = "transactionType";
    private static final String JSON_USERMESSAGE = "userMessage";
    /**
     * The instance passed in, not a copy; getJSON hands it out for keys this class does not map.
     */
    private JSONObject json;
    /**
     * Amounts are int, the type TPmtSenseEngine.parseNumber produces for requests by multiplying
     * by 100, so 12.34 is sent as 1234.
     */
    private int amountBase;
    private int amountCashback;
    private int amountGratuity;
    private int amountTotal;
    private String applicationId;
    private String applicationLabel;
    private String authCode;
    private String cardSchemeName;
    private TRANSACTION_VERIFICATION cardHolderVerificationMethod;
    private String currency;
    private String dateOfExpiry;
    private String dateOfStart;
    private String location;
    private List<TRANSACTION_NOTIFICATIONS> notifications;
    private String paymentMethod;
    private String primaryAccountNumber;
    private String primaryAccountNumberSequence;
    /**
     * Two receipt copies, one per sub-key of receiptLines.
     */
    private String[] receiptLinesMerchant;
    private String[] receiptLinesCustomer;
    private String requestId;
    private String transactionId;
    private String transactionNumber;
    private TRANSACTION_RESULT transactionResult;
    private String transactionTime;
    /**
     * Kept as text rather than as TRANSACTION_TYPE, so a type name the enum lacks is still held
     * here.
     */
    private String transactionType;
    private String userMessage;

    /**
     * Package-private: outside this package, instances come from
     * TPmtSenseResponse.getAsTransaction, which makes a new wrapper on each call over the same
     * JSONObject.
     */
    TPmtSenseResponseTransaction(JSONObject json) {
        this.json = json;
        // The amount fields are primitive ints, so unlike the string fields they can never be
        // null.
        this.amountBase = getValueAsInteger(json, JSON_AMOUNTBASE);
        this.amountCashback = getValueAsInteger(json, JSON_AMOUNTCASHBACK);
        this.amountGratuity = getValueAsInteger(json, JSON_AMOUNTGRATUITY);
        this.amountTotal = getValueAsInteger(json, JSON_AMOUNTTOTAL);
        this.applicationId = getValueAsString(json, JSON_APPLICATIONID);
        this.applicationLabel = getValueAsString(json, JSON_APPLICATIONLABEL);
        this.authCode = getValueAsString(json, JSON_AUTHCODE);
        this.cardSchemeName = getValueAsString(json, JSON_CARDSCHEMENAME);
        // Verification method, result and notifications are mapped to the nested enums here, so
        // callers compare constants, not strings.
        this.cardHolderVerificationMethod = getValueAsTransactionVerification(json, JSON_CARDHOLDERVERIFICATIONMETHOD);
        this.currency = getValueAsString(json, JSON_CURRENCY);
        this.dateOfExpiry = getValueAsString(json, JSON_DATEOFEXPIRY);
        this.dateOfStart = getValueAsString(json, JSON_DATEOFSTART);
        this.location = getValueAsString(json, JSON_LOCATION);
        this.notifications = getValueAsTransactionNotificationArray(json, JSON_NOTIFICATIONS);
        this.paymentMethod = getValueAsString(json, JSON_PAYMENTMETHOD);
        this.primaryAccountNumber = getValueAsString(json, JSON_PRIMARYACCOUNTNUMBER);
        this.primaryAccountNumberSequence = getValueAsString(json, JSON_PRIMARYACCOUNTNUMBERSEQUENCE);
        // Same outer key, different inner key: each receipt side is a separate lookup, so the
        // merchant and customer arrays are filled independently.
        this.receiptLinesMerchant = getValueAsLines(json, JSON_RECEIPTLINES, JSON_RECEIPTLINES_MERCHANT);
        this.receiptLinesCustomer = getValueAsLines(json, JSON_RECEIPTLINES, JSON_RECEIPTLINES_CUSTOMER);
        this.requestId = getValueAsString(json, JSON_REQUESTID);
        this.transactionId = getValueAsString(json, JSON_TRANSACTIONID);
        this.transactionNumber = getValueAsString(json, JSON_TRANSACTIONNUMBER);
        this.transactionResult = getValueAsTransactionResult(json, JSON_TRANSACTIONRESULT);
        this.transactionTime = getValueAsString(json, JSON_TRANSACTIONTIME);
        this.transactionType = getValueAsString(json, JSON_TRANSACTIONTYPE);
        this.userMessage = getValueAsString(json, JSON_USERMESSAGE);
    }

    /**
     * Shared with the TPmtSenseResponse that built this object, so edits by a caller reach every
     * wrapper made from it.
     */
    public JSONObject getJSON() {
        return json;
    }

    public int getAmountBase() {
        return amountBase;
    }

    public int getAmountCashback() {
        return amountCashback;
    }

    public int getAmountGratuity() {
        return amountGratuity;
    }

    public int getAmountTotal() {
        return amountTotal;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getApplicationLabel() {
        return applicationLabel;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getCardSchemeName() {
        return cardSchemeName;
    }

    public TRANSACTION_VERIFICATION getCardHolderVerificationMethod() {
        return cardHolderVerificationMethod;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDateOfExpiry() {
        return dateOfExpiry;
    }

    public String getDateOfStart() {
        return dateOfStart;
    }

    public String getLocation() {
        return location;
    }

    /**
     * The list is returned as stored, not copied.
     */
    public List<TRANSACTION_NOTIFICATIONS> getNotifications() {
        return notifications;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getPrimaryAccountNumber() {
        return primaryAccountNumber;
    }

    public String getPrimaryAccountNumberSequence() {
        return primaryAccountNumberSequence;
    }

    /**
     * Both receipt getters return the stored arrays, so changing an element changes it for later
     * callers too.
     */
    public String[] getReceiptLinesMerchant() {
        return receiptLinesMerchant;
    }

    public String[] getReceiptLinesCustomer() {
        return receiptLinesCustomer;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getTransactionNumber() {
        return transactionNumber;
    }

    public TRANSACTION_RESULT getTransactionResult() {
        return transactionResult;
    }

    public String getTransactionTime() {
        return transactionTime;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public String getUserMessage() {
        return userMessage;
    }

    /**
     * Typ transakcji
     */
    public enum TRANSACTION_TYPE {
        /**
         * TPmtSenseEngine.startTransaction puts type.toString(), the constant's name, into
         * transactionType, so REFUND is sent as "REFUND"; renaming a constant changes what the
         * server receives.
         */
        SALE,
        REFUND,
        DUPLICATE,
        PRE_AUTH,
        COMPLETION
    }

    /**
     * Status transakcji
     */
    enum TRANSACTION_RESULT {
        /**
         * Values for transactionResult; besides outcome names it holds UNKNOWN and EMPTY, so a
         * caller checking only for SUCCESSFUL treats both as not successful.
         */
        SUCCESSFUL,
        DECLINED,
        VOID,
        UNSUCCESSFUL,
        CANCELLED,
        TIMED_OUT,
        UNKNOWN,
        EMPTY
    }

    /**
     * Sposób weryfikacji karty
     */
    enum TRANSACTION_VERIFICATION {
        /**
         * Type of cardHolderVerificationMethod; UNKNOWN and NONE are distinct constants, so code
         * must not treat one as the other.
         */
        UNKNOWN,
        NONE,
        PIN,
        SIGNATURE,
        DEVICE
    }

    /**
     * Powiadomienia z terminala
     */
    enum TRANSACTION_NOTIFICATIONS {
        /**
         * Element type of the notifications list, which can carry several of these in one reply.
         */
        APPROVED,
        ATTEMPTING_CANCEL,
        BAD_SWIPE,
        CANCELLING,
        CARD_ERROR,
        CARD_EXPIRED,
        CARD_NOT_SUPPORTED,
        CONNECTING,
        CONNECTION_MADE,
        DECLINED,
        DECLINED_BY_CARD,
        INSERT_CARD,
        PIN_ENTRY,
        PLEASE_WAIT,
        PRESENT_CARD,
        PRESENT_ONLY_ONE_CARD,
        PROCESSING_ERROR,
        REMOVE_CARD,
        RETRYING,
        REQUEST_SENT,
        RE_PRESENT_CARD,
        /**
         * TPmtSenseEngine.acceptTransaction sends accepted true or false to the transaction's
         * signature URL.
         */
        SIGNATURE_VERIFICATION,
        SIGNATURE_VERIFICATION_PROCESS_COMPLETED,
        SIGNATURE_VERIFICATION_PROCESS_COULD_NOT_BE_COMPLETED,
        SIGNATURE_VERIFICATION_IN_PROGRESS,
        SIGNATURE_VERIFICATION_TIMEOUT,
        TRANSACTION_FINISHED,
        TRANSACTION_STARTED,
        UNABLE_TO_CANCEL,
        UNKNOWN
    }

}
