package pl.com.galnolix.retail.loyalty.nmv;

import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.eventlog.IEventJournal;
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
import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Sesja klienta NMV bez rabatów i punktów: karta jest przyjmowana, paragon nie jest zmieniany.
 */
class TNmvXCustomerSessionSpoof implements ILoyaltyCustomerSession {

    protected final IEventJournal log;
    protected final String cardCode;

    TNmvXCustomerSessionSpoof(IEventJournal log, String cardCode) {
        this.log = log;
        this.cardCode = cardCode;
    }

    @Override
    public String getCustomerName() throws ELoyaltyException {
        return cardCode;
    }

    @Override
    public int getCustomerDefaultPriceLevel() {
        // brak poziomu cen klienta
        return -1;
    }

    @Override
    public boolean isAccepted() throws ELoyaltyException {
        return true;
    }

    @Override
    public String getRejectionReason() {
        return "";
    }

    @Override
    public boolean isCustomerInfo() {
        return false;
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
        return null;
    }

    @Override
    public INumber getDefaultDiscountRate() throws ELoyaltyException {
        return TNumbersFactory.ZERO;
    }

    @Override
    public void calculateDiscountChangedLines(ILoyaltyDiscountSetter setter, int[] linesNumber) throws ELoyaltyException {
    }

    @Override
    public void calculateDiscount(ILoyaltyDiscountSetter setter) throws ELoyaltyException {
    }

    @Override
    public ILoyaltyPointsSession createPointsSession(UdrIdentifier saleId, ISaleTransactionInfo transactionInfo) {
        return null;
    }

    @Override
    public ILoyaltyAccountInfo getAccountInfo() throws ELoyaltyException {
        return null;
    }

    @Override
    public void receiptCompleted(boolean submitReceipt, ISaleTransactionInfo transactionInfo) {
    }

    @Override
    public ISaleTransactionInfo.ISaleSubtotalInfo receiptSubtotal(ILoyaltyDiscountSetter iLoyaltyDiscountSetter) {
        return null;
    }

    @Override
    public void transactionVerify(ISaleTransactionInfo transactionInfo) throws ELoyaltyException {
    }

    @Override
    public void notifyPaymentFormUsed(IPaymentForm.PaymentType type, String info, ILoyaltyDiscountSetter discountSetter) {
    }

    @Override
    public void clearUsedPaymentFormInfo(ILoyaltyDiscountSetter discountSetter) {
    }

    @Override
    public void clearRateDiscounts(ILoyaltyDiscountSetter discountSetter) throws ELoyaltyException {
    }

    @Override
    public boolean isAdditionalDiscountAllowed(IDiscount.DiscountType discount, INumber value) {
        return true;
    }

    @Override
    public boolean isDiscountRulesDisabled() {
        return false;
    }

    @Override
    public void setDiscountRulesDisabled(boolean discountRulesDisabled) {
    }

    @Override
    public void setIsCardDiscountDisabled(boolean isDiscount) {
    }

    @Override
    public void setCouponsList(ISaleTransactionInfo.ILoyaltyCouponInfo coupons) {
    }

    @Override
    public boolean isManualDiscountOverride() {
        return false;
    }

    @Override
    public void setManualDiscount(IDiscount discount) throws ELoyaltyException {
    }

    @Override
    public IDiscount getManualDiscount() {
        return TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.NONE, TNumbersFactory.ZERO);
    }

    @Override
    public boolean isManualDiscountSet() {
        return false;
    }

    @Override
    public void setManualItemDiscount(int lineNo, IDiscount discount, ILoyaltyDiscountSetter.IDiscountFrom discountFrom) throws ELoyaltyException {
    }

    @Override
    public void setRabatProcKDR(INumber rabatProcKDR) throws ELoyaltyException {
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
    public void setWebRuleTab(IWebLoyaltyDiscountRule[] usedRuleTab) {
    }
}
