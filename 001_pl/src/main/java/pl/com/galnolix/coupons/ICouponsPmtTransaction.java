/*
 * A coupon transaction tied to one service: coupons are added or deleted by barcode, the coupons
 * and their total value can be read, and the whole transaction can be cancelled.
 */
package pl.com.galnolix.coupons;

import pl.com.galnolix.utilities.numbers.INumber;

public interface ICouponsPmtTransaction {
    public ICouponsPmtService getService();
    public ICouponsPmtCoupon[] getCoupons();
    public INumber getTotalValue();
    
    public ICouponsPmtCoupon addCoupon(String barcode) throws ECouponsException;
    public ICouponsPmtCoupon deleteCoupon(String barcode) throws ECouponsException;
    public void cancelTransaction() throws ECouponsException;
}
