/*
 * A customer session for one FreeBee card, where nearly every ILoyaltyCustomerSession method
 * returns a fixed neutral answer: the card is accepted, with no name, discount, coupon, points or
 * history. Only receiptCompleted does real work, sending a finished non-refund receipt through the
 * service's communication client. The card code given to the constructor is shared with the inner
 * card-info and account-info classes. The inner points classes report zero for every amount.
 */
package pl.com.galnolix.retail.loyalty.freebee;

import pl.com.galnolix.androshared.JavaAwt_Image;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.eventlog.IEventJournal;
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
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsInfo;
import pl.com.galnolix.retail.loyalty.ILoyaltyPointsSession;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TLoyaltyReceiptSubtotalInfo;
import pl.com.galnolix.retail.loyalty.freebee.comm.EFBIOException;
import pl.com.galnolix.retail.loyalty.freebee.comm.EFBNativeError;
import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.retail.storechainclient.IStoreChainSaleLimitInfo;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TFBCustomerSession extends ALoyaltyDiscountCalculator implements ILoyaltyCustomerSession {
    
    /**
     * Provides commClient and cfgSendFullReceipt, both package-visible fields of the service.
     */
    private final TFBLoyaltyService service;
    /**
     * Read by TFBCustomerCardInfo and TFBAccountInfo, which return it as their card code.
     */
    private final String cardCode;
    private final IEventJournal log;
    
    //**************************************************************************
    
    public TFBCustomerSession(String cardCode, TFBLoyaltyService service, IEventJournal log) {
        // The calculator base class gets the same journal that this session keeps for itself.
        super(log);
        this.log = log;
        this.service = service;
        this.cardCode = cardCode;
    }
    
    //**************************************************************************

    @Override
    public String getCustomerName() throws ELoyaltyException {
        return "";
    }

    @Override
    public int getCustomerDefaultPriceLevel() {
        return 0;
    }

    @Override
    public boolean isAccepted() throws ELoyaltyException {
        // Every card is accepted, which is why getRejectionReason returns an empty string.
        return true;
    }

    @Override
    public String getRejectionReason() {
        return "";
    }

    @Override
    public ICouponsPmtCoupon[] getCoupon() {
        return new ICouponsPmtCoupon[]{};
    }

    @Override
    public boolean isCustomerInfo() {
        return false;
    }

    @Override
    public pl.com.galnolix.retail.customers.ICustomerCardInfo getCardInfo() {
        // Builds a new card-info object on each call, backed by this session's card code.
        return new TFBCustomerCardInfo();
    }

    @Override
    public INumber getDefaultDiscountRate() throws ELoyaltyException {
        return TNumbersFactory.ZERO;
    }

    @Override
    public void setCouponsList(ISaleTransactionInfo.ILoyaltyCouponInfo couponInfo) {
    }

    @Override
    public ILoyaltyPointsSession createPointsSession(UdrIdentifier transactionId, ISaleTransactionInfo saleTransactionInfo) {
        // Ignores the transaction id and sale data; the returned session reports zero points.
        return new TFBPointsSession();
    }

    @Override
    public ILoyaltyAccountInfo getAccountInfo() throws ELoyaltyException {
        return new TFBAccountInfo();
    }

    @Override
    public void receiptCompleted(boolean success, ISaleTransactionInfo saleTransactionInfo) {
        // Nothing is sent for a failed receipt or for a refund.
        if (!success || saleTransactionInfo.isReceiptRefund()) return;
        // The adapter pulls the transaction id, receipt id, sum, seller id and product list out of
        // the sale data.
        TFBTransactionAdapter a = new TFBTransactionAdapter(saleTransactionInfo);
        try {
            // With SendFullReceipt on, the receipt goes out with its products via
            // startTransaction; otherwise endTransaction sends only the totals and seller.
            if (this.service.cfgSendFullReceipt) {
                this.service.commClient.startTransaction(a.transactionId, a.receiptId, a.sum, a.sellerId, a.products);
            } else {
                this.service.commClient.endTransaction(a.transactionId, a.receiptId, a.sum, a.sellerId);
            }
        } catch (EFBNativeError e) {
            e.printStackTrace();
        } catch (EFBIOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ISaleTransactionInfo.ISaleSubtotalInfo receiptSubtotal(ILoyaltyDiscountSetter discountSetter) {
        // Every subtotal gets the same fixed info: both flags false and an empty text.
        return new TLoyaltyReceiptSubtotalInfo(false, false, "");
    }
    
    @Override
    public void transactionVerify(ISaleTransactionInfo saleTransactionInfo) throws ELoyaltyException {
    }
    
    @Override
    public void notifyPaymentFormUsed(IPaymentForm.PaymentType paymentType, String paymentForm, ILoyaltyDiscountSetter discountSetter){
    }
    
    @Override
    public void clearUsedPaymentFormInfo(ILoyaltyDiscountSetter discountSetter) {
    }
    
    @Override
    public boolean isAdditionalDiscountAllowed(IDiscount.DiscountType discountType, INumber discountRate) {
        // Never blocks an additional discount, whatever its type or rate.
        return true;
    }

    @Override
    public boolean isDiscountRulesDisabled() {
        return false;
    }

    @Override
    public void setIsCardDiscountDisabled(boolean isCardDiscountDisabled) {
    }

    @Override
    public void setDiscountRulesDisabled(boolean isDiscountRulesDisabled) {
    }

    @Override
    public void clearRateDiscounts(ILoyaltyDiscountSetter discounter) {
    }

    @Override
    public void setRabatProcKDR(INumber rabatProc) throws ELoyaltyException {
    }

    @Override
    public ICouponsPmtCoupon[] getCouponsAndVouchersOnline() {
        return new ICouponsPmtCoupon[] {};
    }

    @Override
    public boolean isTheSameDiscountRule() {
        // Always reports the same rule, and reloadDiscountRule always reports that nothing was
        // reloaded.
        return true;
    }

    @Override
    public boolean reloadDiscountRule() {
        return false;
    }

    @Override
    public void setWebRuleTab(IWebLoyaltyDiscountRule[] p) {
    }

    //**************************************************************************
    
    class TFBCustomerCardInfo implements ICustomerCardInfo {

        /**
         * Returns the code of the enclosing session's card.
         */
        @Override
        public String getCardCode() {
            return cardCode;
        }

        @Override
        public String getCustomerCode() {
            return "";
        }

        @Override
        public IDateTime getValidUntil() {
            // No expiry date is known; isValidUntil returns false to match this null.
            return null;
        }

        @Override
        public boolean isValidUntil() {
            return false;
        }

        @Override
        public UdrIdentifier getCustomerAccountId() {
            // The card is not linked to any customer account, so both account ids are null.
            return null;
        }

        @Override
        public UdrIdentifier getCustomerAccountMotherId() {
            return null;
        }
    }

    //**************************************************************************
    
    class TFBAccountInfo implements ILoyaltyAccountInfo {
        
        @Override
        public String getCustomerCardCode() {
            // The same card code that the enclosing session was created with.
            return cardCode;
        }

        @Override
        public String getCustomerName() {
            return "";
        }

        @Override
        public ILoyaltyMessage[] getMessage() {
            return new ILoyaltyMessage[]{};
        }

        @Override
        public INumber getPoints() {
            // Points are always zero, and isPoints reports that no points are available.
            return TNumbersFactory.ZERO;
        }

        @Override
        public UdrClosableIterator readLoyaltyHistory() throws ELoyaltyException {
            // History is always empty: the iterator is built over a zero-length array.
            UdrStruct[] data = new UdrStruct[]{};
            return UdrFactory.udrStructTab2ClosableIterator(data);
        }

        @Override
        public String getFleetCarDriverName() {
            return "";
        }

        @Override
        public String getFleetCarLicencePlate() {
            return "";
        }

        @Override
        public String getFleetCarMileage() {
            return "";
        }

        @Override
        public String getFleetContract() {
            return "";
        }

        @Override
        public String getFleetName() {
            return "";
        }

        @Override
        public INumber getFleetPaymentCurrentLimit() {
            return TNumbersFactory.ZERO;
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
        public boolean getIsFleetMandatoryCarRegNo() {
            return false;
        }

        @Override
        public boolean isFleetCarDriverName() {
            return false;
        }

        @Override
        public boolean isFleetCarLicencePlate() {
            return false;
        }

        @Override
        public boolean isFleetCarMileage() {
            return false;
        }

        @Override
        public boolean isFleetContract() {
            return false;
        }

        @Override
        public boolean isFleetName() {
            return false;
        }

        @Override
        public boolean isFleetPaymentCurrentLimit() {
            return false;
        }

        @Override
        public boolean isPoints() {
            return false;
        }

        @Override
        public String getServiceName() {
            return "FreeBee";
        }

        @Override
        public JavaAwt_Image getCustomerPhoto(BlockingProgressListener progress) throws ELoyaltyException {
            // A photo is never available; the call always throws, matching isCustomerPhoto
            // returning false.
            throw new ELoyaltyException();
        }

        @Override
        public boolean isCustomerPhoto() {
            return false;
        }

        @Override
        public IStoreChainSaleLimitInfo getSaleLimitInfo() {
            // No sale limit is known; isSaleLimitInfo returns false to match this null.
            return null;
        }

        @Override
        public boolean isSaleLimitInfo() {
            return false;
        }

        @Override
        public ILoyaltyAccountInfo.ILoyaltyServiceType getServiceType() {
            // Identifies the service as FreeBee, consistent with getServiceName.
            return ILoyaltyAccountInfo.ILoyaltyServiceType.FreeBee;
        }
        
    }
    
    //**************************************************************************
    
    class TFBPoints implements ILoyaltyPointsInfo {

        @Override
        public INumber getAccountBalance() {
            // Every balance and point amount is zero and no messages are given.
            return TNumbersFactory.ZERO;
        }

        @Override
        public ILoyaltyMessage[] getMessage() {
            return new ILoyaltyMessage[]{};
        }

        @Override
        public INumber getTransactionPoints() {
            return TNumbersFactory.ZERO;
        }

        @Override
        public UdrStruct getTransactionPointsDetails() {
            // The point details are a new, empty structure on each call.
            return new TBasicUdrStruct();
        }

        @Override
        public boolean isCalculatedZeroPoints() {
            return false;
        }

        @Override
        public INumber getTransactionPointsOnAccountMother() {
            return TNumbersFactory.ZERO;
        }

        @Override
        public INumber getTransactionIncomePoints() {
            return TNumbersFactory.ZERO;
        }

        @Override
        public INumber getTransactionOutcomePoints() {
            return TNumbersFactory.ZERO;
        }
    }
    
    //**************************************************************************
    
    private class TFBPointsSession implements ILoyaltyPointsSession {
        
        /**
         * Nothing has to be finalised, because no points are calculated.
         */
        @Override
        public void completed() {
        }

        @Override
        public ILoyaltyPointsInfo getPoints() throws ELoyaltyException {
            // Returns a new all-zero points object on each call.
            return new TFBPoints();
        }

        /**
         * Returns at once, since no answer is ever awaited.
         */
        @Override
        public void waitForAnswer(long timeout) throws ELoyaltyException {
        }

        @Override
        public boolean isSavePointsLocal() {
            return false;
        }
    }

    //**************************************************************************
}
