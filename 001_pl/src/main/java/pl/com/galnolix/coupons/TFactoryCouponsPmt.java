/*
 * Static entry point for the package's coupon types. Each getServicePoll call returns a new, empty
 * service container; createServiceSpoof returns the inactive service; createCoupon builds a coupon
 * value. All three hide package-private implementation classes.
 */
package pl.com.galnolix.coupons;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public class TFactoryCouponsPmt {
    public static IServiceContainer<ICouponsPmtService> getServicePoll() {
        return new TServiceContainer<ICouponsPmtService>();
    }
    
    public static ICouponsPmtService createServiceSpoof() {
        return new TCouponsPmtServiceSpoof();
    }
    
    public static ICouponsPmtCoupon createCoupon(String barcode, INumber amount, IDateTime validFrom, IDateTime validTo, String couponId, ICouponsPmtTransaction transaction) {
        return new TCoupon(barcode, amount, validFrom, validTo, couponId, transaction);
    }
}
