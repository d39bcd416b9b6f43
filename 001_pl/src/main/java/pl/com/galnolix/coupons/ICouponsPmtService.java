/*
 * A named coupon payment service that opens transactions, issues coupons for an amount and reports
 * whether it is active.
 */
package pl.com.galnolix.coupons;

import pl.com.galnolix.utilities.numbers.INumber;

public interface ICouponsPmtService extends IServiceInfo {
    public ICouponsPmtTransaction createTransaction();
    public ICouponsPmtCoupon issueCoupon(INumber amount) throws ECouponsException;
    public boolean isActive();
    @Override
    public void dispose();
}
