/*
 * Prints a coupon under a header text, reporting failure through ECouponsException.
 */
package pl.com.galnolix.coupons;

public interface ICouponsPmtPrinter {
    public void printCoupon(ICouponsPmtCoupon coupon, String headerText) throws ECouponsException;
}
