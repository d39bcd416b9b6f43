/*
 * Keeps a sale's PC-Loyalty coupons in a local list without contacting any external system.
 * addCoupon accepts every code and creates a coupon with a random id, and deleteCoupon removes a
 * coupon by that id. cancelTransaction clears the list after a pause, and getCoupons and
 * getTotalValue read the list.
 */
package pl.com.galnolix.coupons.pcl;

import java.util.ArrayList;
import java.util.UUID;

import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.ICouponsPmtService;
import pl.com.galnolix.coupons.ICouponsPmtTransaction;
import pl.com.galnolix.coupons.ICouponsVisualEditorListener;
import pl.com.galnolix.coupons.TFactoryCouponsPmt;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TPCLCpTransaction implements ICouponsPmtTransaction {

    private final ArrayList<ICouponsPmtCoupon> coupons = new ArrayList<>();
    private final TPCLService service;

    TPCLCpTransaction(TPCLService service) {
        this.service = service;
    }

    @Override
    public ICouponsPmtService getService() {
        return service;
    }

    @Override
    public ICouponsPmtCoupon[] getCoupons() {
        return coupons.toArray(new ICouponsPmtCoupon[coupons.size()]);
    }

    @Override
    public INumber getTotalValue() {
        INumber totalValue = TNumbersFactory.ZERO;
        for (ICouponsPmtCoupon coupon : coupons) {
            totalValue = totalValue.add(coupon.getAmount());
        }
        return totalValue;
    }

    @Override
    public boolean isAddCouponAllowed() {
        return true;
    }

    @Override
    public ICouponsPmtCoupon addCoupon(ICouponsVisualEditorListener visualEditorListener,
            String couponCode, ISaleTransactionInfo sale, INumber couponAmount, UUID productUid) throws ECouponsException {
        // Validity ends 14 days after the current time and begins 10 minutes before it, and the
        // amount is the caller's couponAmount as given.
        IDateTime now = TDateTimeFactory.createDateTime();
        now.addDays(14);
        // A random UUID serves as the coupon id that deleteCoupon later matches on.
        ICouponsPmtCoupon coupon = TFactoryCouponsPmt.createCoupon(couponCode, couponAmount,
                TDateTimeFactory.createDateTime().subtractMinutes(10),
                now,
                UUID.randomUUID().toString(), true, "Bon zaakceptowany", TDateTimeFactory.createDateTime(), this, null);
        coupons.add(coupon);
        return coupon;
    }

    @Override
    public ICouponsPmtCoupon deleteCoupon(String couponObjectId) throws ECouponsException {
        ICouponsPmtCoupon coupon = null;
        // The scan runs to the end without a break, so duplicate ids resolve to the last match.
        for (ICouponsPmtCoupon c : coupons) {
            if (c.getCouponId().equals(couponObjectId)) {
                coupon = c;
            }
        }
        if (coupon != null) {
            coupons.remove(coupon);
            return coupon;
        } else {
            // An unknown id throws with the localized message and the id appended, and leaves the
            // list unchanged.
            throw new ECouponsException(Messages.getInstance().getString("TPCLService.Nie_znaleziono_transakcji_bonem_o_id")
                    + couponObjectId, false);
        }
    }

    @Override
    public void cancelTransaction() throws ECouponsException {
        // Waits through TTools.sleep(500) before clearing; every coupon is dropped at once, so
        // nothing can fail part way.
        TTools.sleep(500);
        coupons.clear();
    }

}
