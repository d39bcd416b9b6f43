/*
 * Coupon service that is never active and supports no coupon operation. Its name, "Spoof", is the
 * one TServiceContainer uses for an empty lookup name and moves to the front of its listing.
 * Transactions it creates hold no coupons and have a zero total, and every call that would change
 * them, like issueCoupon, throws ECouponsException.
 */
package pl.com.galnolix.coupons;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TCouponsPmtServiceSpoof implements ICouponsPmtService {

    @Override
    public String getName() {
        return "Spoof";
    }

    @Override
    public String getDescription() {
        return "<brak serwisu>";
    }

    @Override
    public void dispose() {
    }

    @Override
    public ICouponsPmtTransaction createTransaction() {
        // Each call returns a new anonymous transaction with no state of its own; getService
        // points back at the enclosing service instance.
        return new ICouponsPmtTransaction() {

            @Override
            public ICouponsPmtService getService() {
                return TCouponsPmtServiceSpoof.this;
            }

            @Override
            public INumber getTotalValue() {
                return TNumbersFactory.ZERO;
            }

            @Override
            public ICouponsPmtCoupon[] getCoupons() {
                return new ICouponsPmtCoupon[0];
            }

            @Override
            public ICouponsPmtCoupon addCoupon(String barcode) throws ECouponsException {
                throw new ECouponsException("Funkcja nieobsługiwana");
            }

            @Override
            public ICouponsPmtCoupon deleteCoupon(String barcode) throws ECouponsException {
                throw new ECouponsException("Funkcja nieobsługiwana");
            }

            @Override
            public void cancelTransaction() throws ECouponsException {
                throw new ECouponsException("Funkcja nieobsługiwana");
            }
        };
    }

    @Override
    public ICouponsPmtCoupon issueCoupon(INumber amount) throws ECouponsException {
        throw new ECouponsException("Funkcja nieobsługiwana");
    }

    @Override
    public boolean isActive() {
        // Always false, marking this service as unusable for coupon handling.
        return false;
    }
    
}
