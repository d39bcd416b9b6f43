/*
 * Combines up to four loyalty customer sessions (mPlatform, default, PCL and a Profit-Plus one
 * typed only by the interface) behind a single ILoyaltyCustomerSession, any of which may be null.
 * Query methods ask the non-null sessions in a fixed priority order and return the first answer,
 * falling back to an empty or neutral value when none is set. Command methods forward the same
 * arguments to each non-null session in a fixed order, so the sessions share one discount setter
 * and stay in step. The sessions are fixed at construction, and only the PCL session is handed out
 * again through a getter.
 */
package pl.com.galnolix.retail.loyalty.many;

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
import pl.com.galnolix.retail.loyalty.def.TDefaultLoyaltyCustomerSession;
import pl.com.galnolix.retail.loyalty.mplatform.TMPlatformCustomerSession;
import pl.com.galnolix.retail.loyalty.pcl.TPCLoyaltyCustomerSession;
import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa obsługująca program lojalnościowy. W zamyśle klasa reprezentująca sesję w której obsługiwane są
 * jednocześnie dowolne inne hierarchiczne sesje programów lojalnościowych.
 */
public class TManyLoyaltySession implements ILoyaltyCustomerSession {

    /**
     * Every method below checks each of these sessions for null before using it, so any
     * combination of present sessions is allowed. The mPlatform session is only consulted for
     * acceptance, rejection reasons, discount calculation, account info and the subtotal.
     */
    private TMPlatformCustomerSession locMplCustSession;
    private TDefaultLoyaltyCustomerSession locDefCustSession;
    private TPCLoyaltyCustomerSession locPCLCustSession;
    /**
     * Takes first priority in most queries and in transaction verification, but never receives
     * discount, coupon, payment-form or receipt-completion calls.
     */
    private ILoyaltyCustomerSession locProfCustSession;
    /**
     * Read only by receiptSubtotal, where it decides whether the mPlatform subtotal result is
     * returned.
     */
    private boolean locIsProfitCard = false;
    
    /**
     * Konstruktor obiektu sesji, który posłuży nam to obsługi wielkorotności kart.
     * @param pMplCustSession Sesja obiektu sesji z mPlatformy.
     * @param pDefCustSession Sesja obiektu wewnętrznego.
     * @param pPCLCustSession Sesja obiektu sesji PCL.
     * @param pProfCustSession Sesja obiektu sesji z  Profit-Plus
     * @param pIsProfitCard Informacja czy dana karta zeskanowana należy do zebranych kart z systemu Profit-Plus.
     */
    public TManyLoyaltySession(TMPlatformCustomerSession pMplCustSession,
            TDefaultLoyaltyCustomerSession pDefCustSession,
            TPCLoyaltyCustomerSession pPCLCustSession,
            ILoyaltyCustomerSession pProfCustSession, boolean pIsProfitCard) {
        locMplCustSession = pMplCustSession;
        locDefCustSession = pDefCustSession;
        locPCLCustSession = pPCLCustSession;
        locProfCustSession = pProfCustSession;
        locIsProfitCard = pIsProfitCard;
    }

    @Override
    public String getCustomerName() throws ELoyaltyException {
        // Only the default and PCL sessions can supply a name, default first; an empty string, not
        // null, comes back when neither is present.
        if (locDefCustSession != null) {
            return locDefCustSession.getCustomerName();
        } else if (locPCLCustSession != null) {
            return locPCLCustSession.getCustomerName();
        } else return "";
    }
    
    @Override
    public int getCustomerDefaultPriceLevel() {
        // Priority is Profit-Plus, then default, then PCL; the mPlatform session is ignored, and 0
        // is returned when none of the three is present.
        if (locProfCustSession != null) {
            return locProfCustSession.getCustomerDefaultPriceLevel();            
        } else if (locDefCustSession != null) {
            return locDefCustSession.getCustomerDefaultPriceLevel();
        } else if (locPCLCustSession != null) {
            return locPCLCustSession.getCustomerDefaultPriceLevel();
        } else return 0;
    }

    @Override
    public boolean isAccepted() throws ELoyaltyException {
        // Unlike most queries, all four sessions are consulted here, with mPlatform last. For
        // example, with only PCL and mPlatform present, the PCL answer decides and mPlatform is
        // never asked.
        if (locProfCustSession != null) {
            return locProfCustSession.isAccepted();            
        } else if (locDefCustSession != null) {
            return locDefCustSession.isAccepted();
        } else if (locPCLCustSession != null) {
            return locPCLCustSession.isAccepted();
        } else if (locMplCustSession != null) {
            return locMplCustSession.isAccepted();
        }
        else return false;
    }

    @Override
    public String getRejectionReason() {
        // Collects reasons from every present session rather than the first one. Default and PCL
        // reasons are added only when non-null, each followed by a newline, while mPlatform and
        // Profit-Plus reasons are appended as returned with no separator; default "A", PCL "B" and
        // mPlatform "C" give "A\nB\nC".
        String rejectionReason = "";
        if (locDefCustSession != null) {
            if (locDefCustSession.getRejectionReason()!= null) {
                rejectionReason = rejectionReason + locDefCustSession.getRejectionReason()+ "\n";
            }
        }
        if (locPCLCustSession != null) {
            if (locPCLCustSession.getRejectionReason() != null) {
                rejectionReason = rejectionReason + locPCLCustSession.getRejectionReason()+ "\n";
            }
        }
        if (locMplCustSession !=null) {
            rejectionReason = rejectionReason + locMplCustSession.getRejectionReason();
        }
        if (locProfCustSession !=null) {
            rejectionReason = rejectionReason + locProfCustSession.getRejectionReason();
        }
        return rejectionReason;
    }

    @Override
    public boolean isCustomerInfo() {
        // Priority is Profit-Plus, then default, then PCL; false when none of them is present.
        if (locProfCustSession != null) {
            return locProfCustSession.isCustomerInfo();            
        } else if (locDefCustSession != null) {
            return locDefCustSession.isCustomerInfo();
        } else if (locPCLCustSession != null) {
            return locPCLCustSession.isCustomerInfo();
        }
        else return false;
    }

    @Override
    public ICouponsPmtCoupon[] getCoupon() {
        // Returns an empty array rather than null when neither default nor PCL is present, so
        // callers can iterate without a null check.
        if (locDefCustSession != null) {
            return locDefCustSession.getCoupon();
        } else if (locPCLCustSession != null) {
            return locPCLCustSession.getCoupon();
        }
        else {
            return new ICouponsPmtCoupon[0];
        }
    }

    @Override
    public ICouponsPmtCoupon[] getCouponsAndVouchersOnline() {
        // Only the PCL session supplies online coupons and vouchers; all other combinations yield
        // an empty array.
        if (locPCLCustSession != null) {
            return locPCLCustSession.getCouponsAndVouchersOnline();
        }
        else {
            return new ICouponsPmtCoupon[0];
        }
    }

    @Override
    public ICustomerCardInfo getCardInfo() {
        // Returns null when no Profit-Plus, default or PCL session exists, so callers must handle
        // a missing card info.
        if (locProfCustSession != null) {
            return locProfCustSession.getCardInfo();            
        } else if (locDefCustSession != null) {
            return locDefCustSession.getCardInfo();
        } else if (locPCLCustSession != null) {
            return locPCLCustSession.getCardInfo();
        }
        else return null;
    }

    @Override
    public INumber getDefaultDiscountRate() throws ELoyaltyException {
        // Falls back to TNumbersFactory.ZERO, so a receipt without these sessions gets a zero
        // default rate rather than null.
        if (locProfCustSession != null) {
            return locProfCustSession.getDefaultDiscountRate();            
        } else if (locDefCustSession != null) {
            return locDefCustSession.getDefaultDiscountRate();
        } else if (locPCLCustSession != null) {
            return locPCLCustSession.getDefaultDiscountRate();
        }
        else return TNumbersFactory.ZERO;
    }

    @Override
    public void calculateDiscountChangedLines(ILoyaltyDiscountSetter loyaltyDiscountSetter, int[] itemIdxs) throws ELoyaltyException {
        // The changed item indexes are ignored; the whole receipt is recalculated through
        // calculateDiscount.
        calculateDiscount(loyaltyDiscountSetter);
    }

    @Override
    public void calculateDiscount(ILoyaltyDiscountSetter loyaltyDiscountSetter) throws ELoyaltyException {
        // The mPlatform, default and PCL sessions run in that order on the same setter, each
        // seeing it after the previous one has used it; the Profit-Plus session takes no part in
        // discounting.
        if (locMplCustSession != null) {
            locMplCustSession.calculateDiscount(loyaltyDiscountSetter);
        }
        if (locDefCustSession != null) {
            locDefCustSession.calculateDiscount(loyaltyDiscountSetter);
        }
        if (locPCLCustSession != null) {
            locPCLCustSession.calculateDiscount(loyaltyDiscountSetter);
        }
    }

    @Override
    public ILoyaltyPointsSession createPointsSession(UdrIdentifier parentSaleTransactionId, ISaleTransactionInfo saleTransactionInfo) {
        // Only one session creates the points session, chosen by the usual priority; null is
        // returned when none of the three is present.
        if (locProfCustSession != null) {
            return locProfCustSession.createPointsSession(parentSaleTransactionId, saleTransactionInfo);         
        } else if (locDefCustSession != null) {
            return locDefCustSession.createPointsSession(parentSaleTransactionId, saleTransactionInfo);
        } else if (locPCLCustSession != null) {
            return locPCLCustSession.createPointsSession(parentSaleTransactionId, saleTransactionInfo);
        }
        else return null;
    }

    @Override
    public ILoyaltyAccountInfo getAccountInfo() throws ELoyaltyException {
        // As in isAccepted, the mPlatform session is the last fallback; null when no session is
        // present.
        if (locProfCustSession != null) {
            return locProfCustSession.getAccountInfo();            
        } else if (locDefCustSession != null) {
            return locDefCustSession.getAccountInfo();
        } else if (locPCLCustSession != null) {
            return locPCLCustSession.getAccountInfo();
        } else if (locMplCustSession != null) {
            return locMplCustSession.getAccountInfo();
        }
        else return null;
    }
    
    @Override
    public void receiptCompleted(boolean receiptGenerated, ISaleTransactionInfo saleTransactionInfo) { 
        // Only the default and PCL sessions are told the receipt has finished.
        if (locDefCustSession != null) {
           locDefCustSession.receiptCompleted(receiptGenerated, saleTransactionInfo);
        }
        if (locPCLCustSession != null) {
            locPCLCustSession.receiptCompleted(receiptGenerated, saleTransactionInfo);
        }
    }

    @Override
    public ISaleTransactionInfo.ISaleSubtotalInfo receiptSubtotal(ILoyaltyDiscountSetter loyaltyDiscountSetter) {
        // When present, the mPlatform subtotal is always computed, even if it is then discarded.
        // Its result is returned only for a Profit-Plus card with no default and no PCL session;
        // otherwise the default result wins, then the PCL one. For example, mPlatform plus default
        // with a Profit-Plus card returns the default result, and mPlatform alone without a
        // Profit-Plus card returns null.
        if (locMplCustSession != null) {
            ISaleTransactionInfo.ISaleSubtotalInfo mplCustSessionInfo = locMplCustSession.receiptSubtotal(loyaltyDiscountSetter);
            if ((locMplCustSession != null) && (locIsProfitCard) && (locPCLCustSession == null) && (locDefCustSession == null)) {
                return mplCustSessionInfo;}
        }
        if (locDefCustSession != null) {
            return locDefCustSession.receiptSubtotal(loyaltyDiscountSetter);
        }
        if (locPCLCustSession != null) {
            return locPCLCustSession.receiptSubtotal(loyaltyDiscountSetter);
        }
        else return null;
    }

    @Override
    public void transactionVerify(ISaleTransactionInfo saleTransactionInfo) throws ELoyaltyException {
        // Sessions verify in the order Profit-Plus, default, PCL; an ELoyaltyException from one
        // propagates at once, so the later sessions are not asked.
        if (locProfCustSession != null) {
            locProfCustSession.transactionVerify(saleTransactionInfo);            
        }
        if (locDefCustSession != null) {
            locDefCustSession.transactionVerify(saleTransactionInfo);
        }
        if (locPCLCustSession != null) {
            locPCLCustSession.transactionVerify(saleTransactionInfo);
        }
    }

    @Override
    public void notifyPaymentFormUsed(IPaymentForm.PaymentType paymentType, String paymentFormName, ILoyaltyDiscountSetter loyaltyDiscountSetter) {
        // The payment form is reported to the default and then the PCL session with the same
        // setter.
        if (locDefCustSession != null) {
            locDefCustSession.notifyPaymentFormUsed(paymentType, paymentFormName, loyaltyDiscountSetter);
        }
        if (locPCLCustSession != null) {
            locPCLCustSession.notifyPaymentFormUsed(paymentType, paymentFormName, loyaltyDiscountSetter);
        }
    }

    @Override
    public void clearUsedPaymentFormInfo(ILoyaltyDiscountSetter loyaltyDiscountSetter) {
        // Mirrors notifyPaymentFormUsed, so both sessions drop the payment-form information
        // together.
        if (locDefCustSession != null) {
            locDefCustSession.clearUsedPaymentFormInfo(loyaltyDiscountSetter);
        }
        if (locPCLCustSession != null) {
            locPCLCustSession.clearUsedPaymentFormInfo(loyaltyDiscountSetter);
        }
    }

    @Override
    public void clearRateDiscounts(ILoyaltyDiscountSetter loyaltyDiscountSetter) throws ELoyaltyException {
        // If the default session throws, the PCL session keeps its rate discounts.
        if (locDefCustSession != null) {
            locDefCustSession.clearRateDiscounts(loyaltyDiscountSetter);
        }
        if (locPCLCustSession != null) {
            locPCLCustSession.clearRateDiscounts(loyaltyDiscountSetter);
        }
    }

    @Override
    public boolean isAdditionalDiscountAllowed(IDiscount.DiscountType discountType, INumber discountRate) {
         // With neither default nor PCL present, additional discounts are refused.
         if (locDefCustSession != null) {
            return locDefCustSession.isAdditionalDiscountAllowed(discountType, discountRate);
        }
        else if (locPCLCustSession != null) {
            return locPCLCustSession.isAdditionalDiscountAllowed(discountType, discountRate);
        }
        else return false;
    }

    @Override
    public boolean isDiscountRulesDisabled() {
        // Reads the default flag first; setDiscountRulesDisabled writes both sessions, so the two
        // normally agree.
        if (locDefCustSession != null) {
            return locDefCustSession.isDiscountRulesDisabled();
        }
        else if (locPCLCustSession != null) {
            return locPCLCustSession.isDiscountRulesDisabled();
        }
        else return false;
    }

    @Override
    public void setDiscountRulesDisabled(boolean discountRulesDisabled) {
        // Applied to both default and PCL so that isDiscountRulesDisabled gives the same answer
        // whichever of them it reads.
        if (locDefCustSession != null) {
            locDefCustSession.setDiscountRulesDisabled(discountRulesDisabled);
        }
        if (locPCLCustSession != null) {
            locPCLCustSession.setDiscountRulesDisabled(discountRulesDisabled);
        }
    }

    @Override
    public void setIsCardDiscountDisabled(boolean cardDiscountDisabled) {
        // Forwarded to the default and PCL sessions only; the other sessions keep their own
        // card-discount behaviour.
        if (locDefCustSession != null) {
            locDefCustSession.setIsCardDiscountDisabled(cardDiscountDisabled);
        }
        if (locPCLCustSession != null) {
            locPCLCustSession.setIsCardDiscountDisabled(cardDiscountDisabled);
        }
    }

    @Override
    public void setCouponsList(ISaleTransactionInfo.ILoyaltyCouponInfo coupons) {
        // Both sessions receive the same coupon info object.
        if (locDefCustSession != null) {
            locDefCustSession.setCouponsList(coupons);
        }
        if (locPCLCustSession != null) {
            locPCLCustSession.setCouponsList(coupons);
        }
    }

    @Override
    public boolean isManualDiscountOverride() {
        // Default first, then PCL; false when neither exists.
        if (locDefCustSession != null) {
            return locDefCustSession.isManualDiscountOverride();
        }
        else if (locPCLCustSession != null) {
            return locPCLCustSession.isManualDiscountOverride();
        }
        else return false;
    }

    @Override
    public void setManualDiscount(IDiscount manualDiscount) throws ELoyaltyException {
        // The same discount object goes to both sessions; an exception from the default session
        // means PCL never receives it.
        if (locDefCustSession != null) {
            locDefCustSession.setManualDiscount(manualDiscount);
        }
        if (locPCLCustSession != null) {
            locPCLCustSession.setManualDiscount(manualDiscount);
        }
    }

    @Override
    public IDiscount getManualDiscount() {
        // Returns a neutral NONE discount of zero with an undefined source instead of null when no
        // suitable session exists.
        if (locDefCustSession != null) {
            return locDefCustSession.getManualDiscount();
        }
        else if (locPCLCustSession != null) {
            return locPCLCustSession.getManualDiscount();
        }
        else return TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.NONE, TNumbersFactory.ZERO, ILoyaltyDiscountSetter.DefaultDiscountFrom.NOT_DEFINED);
    }

    @Override
    public boolean isManualDiscountSet() {
        // Same priority as getManualDiscount: default, then PCL, else false.
        if (locDefCustSession != null) {
            return locDefCustSession.isManualDiscountSet();
        }
        else if (locPCLCustSession != null) {
            return locPCLCustSession.isManualDiscountSet();
        }
        else return false;
    }

    @Override
    public void setManualItemDiscount(int idx, IDiscount discount, ILoyaltyDiscountSetter.IDiscountFrom from) throws ELoyaltyException {
        // The item index and source are passed through unchanged to both sessions, which must
        // therefore index the same receipt lines.
        if (locDefCustSession != null) {
            locDefCustSession.setManualItemDiscount(idx, discount, from);
        }
        if (locPCLCustSession != null) {
            locPCLCustSession.setManualItemDiscount(idx, discount, from);
        }
    }

    @Override
    public void setRabatProcKDR(INumber rabatProcKDR) throws ELoyaltyException {
        // Forwarded to default and then PCL; an exception from the first stops the second.
        if (locDefCustSession != null) {
            locDefCustSession.setRabatProcKDR(rabatProcKDR);
        }
        if (locPCLCustSession != null) {
            locPCLCustSession.setRabatProcKDR(rabatProcKDR);
        }
    }

    @Override
    public boolean isTheSameDiscountRule() {
        // Always false, whatever the sub-sessions would report.
        return false;
    }

    @Override
    public boolean reloadDiscountRule() {
        // Always false; no sub-session is asked to reload.
        return false;
    }

    @Override
    public void setWebRuleTab(IWebLoyaltyDiscountRule[] webRuleTab) {
        // Both sessions receive the same rule array.
        if (locDefCustSession != null) {
            locDefCustSession.setWebRuleTab(webRuleTab);
        }
        if (locPCLCustSession != null) {
            locPCLCustSession.setWebRuleTab(webRuleTab);
        }
    }

    /**
     * Gives direct access to the PCL session, which may be null.
     */
    public TPCLoyaltyCustomerSession getPCLCustSession() {
        return locPCLCustSession;
    }
}
