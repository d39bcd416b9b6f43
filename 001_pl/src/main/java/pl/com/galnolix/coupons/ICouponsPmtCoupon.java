/*
 * Read-only view of one coupon: its barcode, amount, validity window, identifier and the
 * transaction it belongs to, with no setters.
 */
package pl.com.galnolix.coupons;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public interface ICouponsPmtCoupon {
    public String getBarcode();
    public INumber getAmount();
    public IDateTime getValidFrom();
    public IDateTime getValidTo();
    public String getCouponId();
    public ICouponsPmtTransaction getTransaction();
}
