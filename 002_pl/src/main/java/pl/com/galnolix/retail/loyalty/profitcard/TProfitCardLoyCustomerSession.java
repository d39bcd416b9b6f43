/*
 * Represents a customer card session for the ProfitCard loyalty service, built with the card's
 * acceptance flag, code, lookup result and rejection reason. Nearly every discount, coupon and
 * receipt hook is a no-op or returns a neutral value: a zero rate, empty arrays, a NONE discount,
 * or false flags. The real checks are in transactionVerify, which blocks a sale unless an accepted
 * card with a non-empty code is present. It also blocks refunds and card lookups that returned a
 * positive response code. createPointsSession passes the shared service and card info to a points
 * session, which talks to the server once the receipt is done.
 */
package pl.com.galnolix.retail.loyalty.profitcard;

import java.util.logging.Level;

import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.retail.customers.ICustomerCardInfo;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyAccountInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsSession;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TLoyaltyReceiptSubtotalInfo;
import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TProfitCardLoyCustomerSession implements ILoyaltyCustomerSession {

    /**
     * The shared service, whose log is written in transactionVerify and which is passed on to
     * every points session.
     */
    private final TProfitCardLoyService service;

    private final boolean isAccepted;
    private final String cardCode;
    /**
     * Null when there is no card lookup result; getAccountInfo and transactionVerify both branch
     * on that.
     */
    private TProfitCardCardInfo cardInfo;
    private String cardRejectionReason = "";

    /**
     * Stores the arguments without checking them, so the rejection reason is whatever the caller
     * passes, including null.
     */
    TProfitCardLoyCustomerSession(final TProfitCardLoyService service, final boolean isAccepted,
            final String cardCode, final TProfitCardCardInfo cardInfo, final String rejectionReason) {
        this.service = service;
        this.isAccepted = isAccepted;
        this.cardCode = cardCode;
        this.cardInfo = cardInfo;
        this.cardRejectionReason = rejectionReason;
    }

    @Override
    public String getCustomerName() throws ELoyaltyException {
        // The name is never read from the card info, so callers always get an empty string.
        return "";
    }

    @Override
    public int getCustomerDefaultPriceLevel() {
        return -1;
    }

    @Override
    public boolean isAccepted() throws ELoyaltyException {
        return this.isAccepted;
    }

    @Override
    public String getRejectionReason() {
        return this.cardRejectionReason;
    }

    @Override
    public boolean isCustomerInfo() {
        // Reports customer info as present even when the card was rejected.
        return true;
    }

    @Override
    public ICouponsPmtCoupon[] getCoupon() {
        return new ICouponsPmtCoupon[0];
    }

    @Override
    public ICouponsPmtCoupon[] getCouponsAndVouchersOnline() {
        return new ICouponsPmtCoupon[0];
    }

    @Override
    public ICustomerCardInfo getCardInfo() {
        return this.cardInfo;
    }

    @Override
    public ILoyaltyAccountInfo getAccountInfo() throws ELoyaltyException {
        // Three cases: card info present means it is wrapped; no info but an accepted card gets a
        // card info built from an empty string; no info and no acceptance throws.
        if(this.cardInfo != null) {
            return new TProfitCardLoyAccountInfo(cardInfo);
        } else {
            if(this.isAccepted)
                return new TProfitCardLoyAccountInfo(new TProfitCardCardInfo(""));
            else
                throw new ELoyaltyException("Karta klienta nie została poprawnie przypisana.");
        }
    }

    @Override
    public INumber getDefaultDiscountRate() throws ELoyaltyException {
        // Together with the empty calculateDiscount methods, this means the session never changes
        // prices or discounts on the receipt.
        return TNumbersFactory.ZERO;
    }

    @Override
    public void calculateDiscountChangedLines(ILoyaltyDiscountSetter ds, int[] changedLinesIds) throws ELoyaltyException {
    }

    @Override
    public void calculateDiscount(ILoyaltyDiscountSetter ds) throws ELoyaltyException {
    }

    @Override
    public ILoyaltyPointsSession createPointsSession(final UdrIdentifier udrID, final ISaleTransactionInfo trInfo) {
        // The points session gets the same cardInfo reference, which may be null.
        return new TProfitCardLoyPointsSession(service, trInfo, cardInfo);
    }

    @Override
    public void receiptCompleted(final boolean z, final ISaleTransactionInfo trInfo) {
    }

    @Override
    public ISaleTransactionInfo.ISaleSubtotalInfo receiptSubtotal(final ILoyaltyDiscountSetter ds) {
        // Both flags are false and the text is empty, so the subtotal step adds nothing from this
        // service.
        return new TLoyaltyReceiptSubtotalInfo(false, false, "");
    }

    @Override
    public void transactionVerify(final ISaleTransactionInfo trInfo) throws ELoyaltyException {

        // The matching exit entry is written only when every check passes, because each failure
        // throws first.
        service.log.logEvent(Level.FINER, "-> transactionVerify()");

        // Both acceptance and a non-empty code are required; for example, an accepted card with
        // code "" falls to the else branch and throws.
        if(isAccepted && cardCode != null && !cardCode.isEmpty() ) {
            // Refunds are rejected before the card lookup result is looked at.
            if (trInfo.isReceiptRefund()) {
                throw new ELoyaltyException("Zwroty do paragonów nie są obsługiwane przez serwis lojalnościowy ProfitCard.");
            } else {
                // A positive response code means the card lookup failed, and its error message is
                // shown to the user. Zero and negative codes pass, as does a lookup that got no
                // answer and left no card info.
                if(this.cardInfo != null && this.cardInfo.getResponseCode() > 0)
                    throw new ELoyaltyException(this.cardInfo.getErrorMessage());
            }

        } else {
            throw new ELoyaltyException("Nie wprowadzono karty klienta lub karta nie została zaakceptowana.");
        }
        service.log.logEvent(Level.FINER, "<- transactionVerify()");
    }

    @Override
    public void notifyPaymentFormUsed(final IPaymentForm.PaymentType type, final String paymentSymbol, final ILoyaltyDiscountSetter ds) {
    }

    @Override
    public void clearUsedPaymentFormInfo(final ILoyaltyDiscountSetter ds) {
    }

    @Override
    public void clearRateDiscounts(final ILoyaltyDiscountSetter ds) throws ELoyaltyException {
    }

    @Override
    public boolean isAdditionalDiscountAllowed(final IDiscount.DiscountType discountType, final INumber value) {
        // Refuses additional discounts of every type and value.
        return false;
    }

    @Override
    public boolean isDiscountRulesDisabled() {
        return false;
    }

    @Override
    public void setDiscountRulesDisabled(final boolean areDisabled) {
    }

    @Override
    public void setIsCardDiscountDisabled(final boolean w) {
    }

    @Override
    public void setCouponsList(final ISaleTransactionInfo.ILoyaltyCouponInfo couponInfo) {
    }

    @Override
    public boolean isManualDiscountOverride() {
        return false;
    }

    @Override
    public void setManualDiscount(final IDiscount discount) throws ELoyaltyException {
    }

    @Override
    public IDiscount getManualDiscount() {
        // Each call builds a new NONE discount of zero, which matches isManualDiscountSet
        // returning false.
        return TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.NONE, TNumbersFactory.ZERO);
    }

    @Override
    public boolean isManualDiscountSet() {
        return false;
    }

    @Override
    public void setManualItemDiscount(final int idx, final IDiscount discount, final ILoyaltyDiscountSetter.IDiscountFrom discountFrom) throws ELoyaltyException {
    }

    @Override
    public void setRabatProcKDR(final INumber discountedValue) throws ELoyaltyException {
    }
    
    @Override    
    public boolean isTheSameDiscountRule() {
        // Always reports an unchanged rule, and reloadDiscountRule below never reloads.
        return true;
    }
    
    @Override    
    public boolean reloadDiscountRule() {
        return false;
    }
    
    @Override
    public void setWebRuleTab(IWebLoyaltyDiscountRule[] rules) {
    }
}
