/*
 * Groups the receipt status notices that ILoyaltyDiscountSetter.getStatusInfo returns: invalid
 * coupon text, coupon emission, coupon realization, cashier notice and the PC Loyalty discount for
 * points. The emission and cashier items extend IReceiptStatusNotifyItem, which has a settable
 * message and an existence flag. The realization and point-discount items do not extend it.
 */
package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.coupons.ICouponsPmtCoupon;

public interface IReceiptStatusNotify {

    IReceiptStatusNotifyItem getInvalidCouponInformation();

    IReceiptStatusNotifyItemCouponEmission getCouponEmissionInformation();

    IReceiptStatusNotifyItemCouponRealisation getCouponRealizationInformation();

    IReceiptStatusNotifyItemCashier getNotifyCashierInformation();
    
    IReceiptStatusNotifyItemPCLPointDiscount getNotifyPcLPointDiscount();

    public interface IReceiptStatusNotifyItem {

        public String getMessage();

        public void setMessage(String message);

        /**
         * Presence flag, queried apart from the message text.
         */
        public boolean isExists();
    }

    public interface IReceiptStatusNotifyItemCouponEmission extends IReceiptStatusNotifyItem {

        /**
         * Offline emission holds a single coupon, while the online coupons are kept as an array.
         */
        public ICouponsPmtCoupon getCouponOffline();
        
        public void setCouponOffline(ICouponsPmtCoupon coupon);

        public ICouponsPmtCoupon[] getCouponsOnLine();

        public void setCouponsOnLine(ICouponsPmtCoupon coupons[]);

        // vouchery online maja swoj osobna kolejna
        public ICouponsPmtCoupon[] getVouchers();

        public void setVoucherOnLine(ICouponsPmtCoupon vouchers[]);
    }

    public interface IReceiptStatusNotifyItemCouponRealisation {

        public boolean isShow();

        public ILoyaltyCouponCalculated[] getCpnOfflineIncompletelyUsed();

        public ILoyaltyCouponCalculated[] getCpnOfflineNotUsed();

        public ILoyaltyCouponCalculated[] getCpnOnlineIncompletelyUsed();

        public ILoyaltyCouponCalculated[] getCpnOnlineNotUsed();

        public ILoyaltyCouponCalculated[] getCpnPointsIncompletelyUsed();

        public ILoyaltyCouponCalculated[] getCpnPointsNotUsed();

        /**
         * All three coupon groups are set in one call. The getters then report incompletely used
         * and unused coupons separately for the offline, online and points groups.
         */
        public void setLoyaltyCouponCalculated(ILoyaltyCouponCalculated[] offlineCoupons,
                ILoyaltyCouponCalculated[] onlineCoupons, ILoyaltyCouponCalculated[] pointsCoupons);
    }

    /**
     * Notfikacja do kasjera Odpowiedz.
     */
    public interface IReceiptStatusNotifyItemCashier extends IReceiptStatusNotifyItem {

        /**
         * Pairs the cashier message with a description of the notify rule that was used.
         */
        IUsedNotifyRuleDesc getNotifyRuleDesc();

        void setNotifyRuleDesc(IUsedNotifyRuleDesc rableDesc);
    }
    
    public interface IReceiptStatusNotifyItemPCLPointDiscount {
        
        /**
         * Holds the discount granted for points; setDiscountForPoints replaces it.
         */
        IWebLoyaltyDiscountRule.IPCLoyaltyDiscountForPoints getDiscountForPoints();
        void setDiscountForPoints(IWebLoyaltyDiscountRule.IPCLoyaltyDiscountForPoints discountForPoints);
        
    }
    
}
