/*
 * Immutable coupon value that keeps the six values it is built with and returns them unchanged
 * through the ICouponsPmtCoupon getters. The class is package-private, so code outside the package
 * gets instances from TFactoryCouponsPmt.createCoupon.
 */
package pl.com.galnolix.coupons;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

class TCoupon implements ICouponsPmtCoupon {
    
    private final String barcode;
    private final INumber amount;
    private final IDateTime validFrom;
    private final IDateTime validTo;
    private final String couponId;
    /**
     * Link to the owning transaction, so a coupon leads back to its service through
     * getTransaction().getService().
     */
    private final ICouponsPmtTransaction transaction;
    
    /**
     * References are stored as given, with no null check on any argument.
     */
    TCoupon(String barcode, INumber amount, IDateTime validFrom, IDateTime validTo, String couponId, ICouponsPmtTransaction ptransaction) {
        this.barcode   = barcode;
        this.amount    = amount;
        this.validFrom = validFrom;
        this.validTo   = validTo;
        this.couponId  = couponId;
        this.transaction = ptransaction;
    }

    @Override
    public String getBarcode() {
        return this.barcode;
    }

    @Override
    public INumber getAmount() {
        return this.amount;
    }

    @Override
    public IDateTime getValidFrom() {
        return this.validFrom;
    }

    @Override
    public IDateTime getValidTo() {
        return this.validTo;
    }
     
    @Override
    public String getCouponId() {
        return this.couponId;
    }

    @Override
    public ICouponsPmtTransaction getTransaction() {
        return this.transaction;
    }
}
