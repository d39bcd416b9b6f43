/*
 * Prints a coupon under a given title, and reports whether a coupon printer is available.
 */
package pl.com.galnolix.coupons;

public interface ICouponsPmtPrinter 
{
	void printCoupon(ICouponsPmtCoupon coupon, String couponTitle) throws ECouponsException;
	boolean isCouponPrinterAvailable();
}
