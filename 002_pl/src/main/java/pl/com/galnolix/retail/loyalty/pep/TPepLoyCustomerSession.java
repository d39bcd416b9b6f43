/*
 * Links one customer card to a remote loyalty service for a sale. The constructor normalises the
 * scanned code, asks service.commClient for the card details once and keeps the answer, or null
 * after a communication error. The account, card and name queries read those stored details and
 * fall back to empty values when they are null. Points for a receipt are handled by a separate
 * points session that uses the same service and the stored card code, while receiptCompleted asks
 * the same client to correct points when the document is not confirmed. The discount, coupon and
 * rule hooks return fixed neutral values or do nothing.
 */
package pl.com.galnolix.retail.loyalty.pep;

import java.util.logging.Level;

import pl.com.galnolix.androshared.JavaAwt_Image;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.retail.customers.ICustomerCardInfo;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ALoyaltyDiscountCalculator;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyAccountInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.ILoyaltyMessage;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsSession;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TLoyaltyReceiptSubtotalInfo;
import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.retail.storechainclient.IStoreChainSaleLimitInfo;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * A customer session whose state is fixed at construction: the card code and the looked-up details
 * never change afterwards.
 */
class TPepLoyCustomerSession extends ALoyaltyDiscountCalculator implements ILoyaltyCustomerSession {

    private final TPepLoyaltyService service;
    /**
     * Holds the code as scanned, or with the prefix added. It is never stored in parsed form, so
     * every query that needs the card number calls parseCardCode again.
     */
    private final String cardCode;
    /**
     * Stays null when the constructor's lookup threw EPepLoyCommException. The account, card and
     * name getters test it and return empty results instead.
     */
    private TPepLoyCommClient.TPepLoyResultGetCardDetails cardDetails = null;

    /**
     * Tworzy obiekt sesji zajmującej się obsługą klienta
     *
     * @param aService serwer lojalnościowy do którego należy sesja
     * @param aCardCode kod karty
     * @param isCustomPin nieużywany
     */
    TPepLoyCustomerSession(TPepLoyaltyService aService, String aCardCode, boolean isCustomPin) {
        super(aService.logMain);
        service = aService;
        // aCardCode must not be null, because length() is called on it. An 8-character code made
        // only of digits gets a fixed ten-digit prefix, so "12345678" becomes an 18-digit number.
        // Any other input is kept exactly as given.
        if ((aCardCode.length() == 8) && !TTools.containsAnyOtherChar(aCardCode, TTools.DIGITS)) {
            cardCode = "9616000014" + aCardCode;
        } else {
            cardCode = aCardCode;
        }
        try {
            // The lookup runs once, here, with the parsed form of the code. Only
            // EPepLoyCommException is caught, so any other exception from the client escapes the
            // constructor.
            cardDetails = service.commClient.funGetCardDetails(service.cfgTID, parseCardCode(cardCode));
        } catch (EPepLoyCommException ex) {
            cardDetails = null;
        }
    }

    @Override
    public void clearUsedPaymentFormInfo(ILoyaltyDiscountSetter aDiscountSetter) {
    }

    @Override
    public ILoyaltyPointsSession createPointsSession(UdrIdentifier aReceiptId, ISaleTransactionInfo aTransactionInfo) {
        // Each call builds a new points session. It receives the stored card code after the prefix
        // step, not the parsed one.
        return new TPepLoyPointsSession(service, aTransactionInfo, cardCode);
    }

    @Override
    public ILoyaltyAccountInfo getAccountInfo() throws ELoyaltyException {
        // When the details are missing, the account info has an empty name and zero points.
        if (cardDetails != null) {
            return new TPepLoyAccountInfo(cardDetails);
        } else {
            return new TPepLoyAccountInfo();
        }
    }

    @Override
    public ICustomerCardInfo getCardInfo() {
        // When the details are missing, the card info has no validity date, and isValidUntil
        // reports false.
        if (cardDetails != null) {
            return new TPepLoyCustomerCardInfo(cardDetails);
        } else {
            return new TPepLoyCustomerCardInfo();
        }
    }

    @Override
    public String getCustomerName() throws ELoyaltyException {
        if (cardDetails != null) {
            // The name is returned as received, without the trim that TPepLoyAccountInfo applies.
            return cardDetails.clientName;
        } else {
            return "";
        }
    }

    @Override
    public INumber getDefaultDiscountRate() throws ELoyaltyException {
        // No default discount applies to these cards, so the rate is zero.
        return TNumbersFactory.ZERO;
    }

    @Override
    public boolean isAccepted() throws ELoyaltyException {
        // Acceptance depends only on the parsed code containing nothing but digits and letters. It
        // does not depend on whether the details lookup succeeded.
        if (TTools.containsAnyOtherChar(parseCardCode(cardCode), TTools.DIGITSLETTERS)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean isAdditionalDiscountAllowed(IDiscount.DiscountType aDiscountType, INumber aRate) {
        // This service puts no limit on extra discounts of any type or rate.
        return true;
    }

    @Override
    public void notifyPaymentFormUsed(IPaymentForm.PaymentType aPaymentType, String aPaymentFormCode, ILoyaltyDiscountSetter aDiscountSetter) {
    }

    @Override
    public void receiptCompleted(boolean isWZconfirmed, ISaleTransactionInfo aReceipt) {
        // Points are corrected only when the document was not confirmed as WZ. A confirmed
        // document leaves the awarded points unchanged.
        if (!isWZconfirmed) {
            try {
                // The correction sends the current time, the receipt value, the cashier number
                // parsed as an int with 0 as the fallback, and the receipt's system number.
                TPepLoyCommClient.TPepLoyResultCorrectPoints result = service.commClient.funCorrectPoints(service.cfgTID, TDateTimeFactory.createDateTime(), aReceipt.getTransactionValue(), TTools.parseInt(aReceipt.getCashierNumber(), 0), aReceipt.getSystemNumber());
                // pointsCorrected is negated for the log, so a correction of 15 is logged as -15.
                String logMsg = String.format("Anulowano punkty. par: %s, kwota: %s, pkt. przed: %d, pkt.: %d",
                        aReceipt.getSystemNumber(), aReceipt.getTransactionValue().toStringFormatted("0.00"), result.pointsBeforeTrx, (-1) * result.pointsCorrected);
                service.logMain.logEvent(Level.INFO, logMsg);
            } catch (Throwable e) {
                String logMsg = String.format("Błąd korekty punktów. \"%s\"", e.getMessage());
                service.logMain.logEvent(Level.SEVERE, logMsg);
            }
        }
    }

    @Override
    public String getRejectionReason() {
        return "";
    }

    @Override
    public void transactionVerify(ISaleTransactionInfo aReceipt) throws ELoyaltyException {
    }

    @Override
    public boolean isCustomerInfo() {
        // This session always reports that customer information is available.
        return true;
    }

    public boolean isSaveOnlyAsWZ() {
        return false;
    }

    /**
     * Reduces a raw code to a card number. A string starting with GLOBSOFT or %GLOBSOFT with three
     * '^'-separated words yields word 1. A string with two '='-separated words yields word 0
     * without its leading ';'. Anything else keeps only its digits. The result then passes through
     * TTools.strMax with a limit of 20.
     */
    private String parseCardCode(String aCardCode) {
        String cardCode;
        if ((aCardCode.startsWith("GLOBSOFT") || aCardCode.startsWith("%GLOBSOFT"))
                && (TTools.countWords(aCardCode, "^") == 3)) {
            cardCode = TTools.selectWord(aCardCode, 1, "^");
        } else if (TTools.countWords(aCardCode, "=") == 2) {
            cardCode = TTools.selectWord(aCardCode, 0, "=");
            // Drops a leading ';', so ";1234" becomes "1234".
            if (cardCode.startsWith(";")) {
                cardCode = cardCode.substring(1);
            }
        } else {
            // Non-digit characters are removed, so "12-34 56" becomes "123456".
            cardCode = TTools.strDelAnyOtherChar(aCardCode, TTools.DIGITS);
        }
        return TTools.strMax(cardCode, 20);
    }

    /**
     * A card view that shares the outer session's cardCode. The validity date is copied from the
     * lookup result and is null when no details were available.
     */
    class TPepLoyCustomerCardInfo implements ICustomerCardInfo {

        private final IDateTime validUntil;

        public TPepLoyCustomerCardInfo(TPepLoyCommClient.TPepLoyResultGetCardDetails aResultGetCardDetails) {
            validUntil = aResultGetCardDetails.validityDate;
        }

        public TPepLoyCustomerCardInfo() {
            validUntil = null;
        }

        @Override
        public String getCardCode() {
            // Both the card code and the customer code are the parsed card number.
            return parseCardCode(cardCode);
        }

        @Override
        public IDateTime getValidUntil() {
            return validUntil;
        }

        @Override
        public boolean isValidUntil() {
            return validUntil != null;
        }

        @Override
        public UdrIdentifier getCustomerAccountId() {
            // This service supplies no account identifiers, so both id getters return null.
            return null;
        }

        @Override
        public UdrIdentifier getCustomerAccountMotherId() {
            return null;
        }

        @Override
        public String getCustomerCode() {
            return parseCardCode(cardCode);
        }
    }

    /**
     * A snapshot of the customer name and balance taken when the object is built; later changes on
     * the service are not reflected. Most of the other members report an unsupported feature with
     * false, an empty string, zero or null.
     */
    class TPepLoyAccountInfo implements ILoyaltyAccountInfo {

        private final String customerName;
        private final int points;

        TPepLoyAccountInfo(TPepLoyCommClient.TPepLoyResultGetCardDetails aResultGetCardDetails) {
            // The name is trimmed here, so the value differs from the untrimmed one that
            // getCustomerName returns.
            customerName = aResultGetCardDetails.clientName.trim();
            points = aResultGetCardDetails.balance;
        }

        TPepLoyAccountInfo() {
            customerName = "";
            points = 0;
        }

        @Override
        public String getCustomerCardCode() {
            return parseCardCode(cardCode);
        }

        @Override
        public String getCustomerName() {
            return customerName;
        }

        @Override
        public ILoyaltyMessage[] getMessage() {
            return new ILoyaltyMessage[0];
        }

        @Override
        public INumber getPoints() {
            // The stored int balance is wrapped in a new INumber on every call.
            return TNumbersFactory.createNumber(points);
        }

        @Override
        public boolean isPoints() {
            return true;
        }

        @Override
        public UdrClosableIterator readLoyaltyHistory() throws ELoyaltyException {
            // No history is kept for this service, so an empty iterator is returned.
            return UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[0]);
        }

        @Override
        public String getServiceName() {
            return "Polskie ePłatności";
        }

        @Override
        public JavaAwt_Image getCustomerPhoto(BlockingProgressListener aListener) throws ELoyaltyException {
            // Always throws. isCustomerPhoto returns false, so callers should check it first.
            throw new ELoyaltyException();
        }

        @Override
        public boolean isCustomerPhoto() {
            return false;
        }

        @Override
        public IStoreChainSaleLimitInfo getSaleLimitInfo() {
            // There is no sale limit information; the null result goes with isSaleLimitInfo
            // returning false.
            return null;
        }

        @Override
        public boolean isSaleLimitInfo() {
            return false;
        }

        @Override
        public boolean isFleetName() {
            return false;
        }

        @Override
        public String getFleetName() {
            return "";
        }

        @Override
        public boolean isFleetCarDriverName() {
            return false;
        }

        @Override
        public String getFleetCarDriverName() {
            return "";
        }

        @Override
        public boolean isFleetCarLicencePlate() {
            return false;
        }

        @Override
        public String getFleetCarLicencePlate() {
            return "";
        }

        @Override
        public boolean isFleetCarMileage() {
            return false;
        }

        @Override
        public String getFleetCarMileage() {
            return "";
        }

        @Override
        public boolean isFleetContract() {
            return false;
        }

        @Override
        public String getFleetContract() {
            return "";
        }

        @Override
        public boolean isFleetPaymentCurrentLimit() {
            return false;
        }

        @Override
        public INumber getFleetPaymentCurrentLimit() {
            return TNumbersFactory.ZERO;
        }

        @Override
        public boolean getIsFleetMandatoryCarRegNo() {
            return false;
        }

        @Override
        public boolean getIsFleetMandatoryCarCounterValue() {
            return false;
        }

        @Override
        public boolean getIsFleetMandatoryCarDriverName() {
            return false;
        }

        @Override
        public ILoyaltyServiceType getServiceType() {
            // Identifies the session as the Pep service type.
            return ILoyaltyServiceType.Pep;
        }
    }

    /**
     * Informuje czy system zniżek ma zostać wyłączony
     */
    @Override
    public boolean isDiscountRulesDisabled() {
        // Discount rules are never disabled, and the matching setter ignores its argument.
        return false;
    }

    @Override
    public void setDiscountRulesDisabled(boolean isDiscountRulesDisabled) {
    }

    @Override
    public void setIsCardDiscountDisabled(boolean isCardDiscountDisabled) {
    }

    @Override
    public void setCouponsList(ISaleTransactionInfo.ILoyaltyCouponInfo aCouponsList) {
    }

    @Override
    public ICouponsPmtCoupon[] getCoupon() {
        return new ICouponsPmtCoupon[0];
    }

    @Override
    public void clearRateDiscounts(ILoyaltyDiscountSetter aDiscountSetter) {
    }

    @Override
    public void setRabatProcKDR(INumber aDiscountRate) throws ELoyaltyException {
    }

    @Override
    public ICouponsPmtCoupon[] getCouponsAndVouchersOnline() {
        return new ICouponsPmtCoupon[0];

    }

    @Override
    public boolean isTheSameDiscountRule() {
        return true;
    }

    @Override
    public boolean reloadDiscountRule() {
        return false;
    }

    @Override
    public void setWebRuleTab(IWebLoyaltyDiscountRule[] aWebRules) {
    }

    /**
     *
     * @return ID domyślnej ceny klientów lojalnościowych
     */
    @Override
    public int getCustomerDefaultPriceLevel() {
        // No dedicated price level: the method returns -1 rather than a level id.
        return -1;
    }

    @Override
    public ISaleTransactionInfo.ISaleSubtotalInfo receiptSubtotal(ILoyaltyDiscountSetter aDiscountSetter) {
        // The subtotal info is built with both flags false and an empty text. No discount is
        // applied through aDiscountSetter.
        return new TLoyaltyReceiptSubtotalInfo(false, false, "");
    }
}
