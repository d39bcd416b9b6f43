/*
 * Tracks the coupons redeemed against one sale through the ILC service and keeps a local list in
 * step with each redemption or cancellation. addCoupon sends the sale and a single coupon code
 * through the service's commClient, and keeps the coupon only when the reply marks it verified.
 * deleteCoupon asks the same client to cancel a redemption before dropping the coupon from the
 * list. getCoupons and getTotalValue read that list, and cancelTransaction walks it through
 * deleteCoupon. Communication and native errors from the client become ECouponsException, with the
 * boolean argument true only for communication failures.
 */
package pl.com.galnolix.coupons.ilc;

import java.util.ArrayList;
import java.util.UUID;
import java.util.logging.Level;

import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.ICouponsPmtService;
import pl.com.galnolix.coupons.ICouponsPmtTransaction;
import pl.com.galnolix.coupons.ICouponsVisualEditorListener;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TIlcCpTransaction implements ICouponsPmtTransaction {

    /**
     * Holds only coupons whose redemption was accepted; an entry leaves it only after a confirmed
     * cancellation.
     */
    private final ArrayList<TIlcCpCoupon> coupons = new ArrayList<>();
    private final TIlcCpService service;

    TIlcCpTransaction(TIlcCpService service) {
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

    /**
     * Sums the amounts of the kept coupons starting from ZERO, so an empty transaction reports
     * zero; coupons of 10 and 5.50 give 15.50.
     */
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
    public ICouponsPmtCoupon addCoupon(ICouponsVisualEditorListener visualEditor,
            String couponCode, ISaleTransactionInfo sale, INumber couponAmount, UUID productUid) throws ECouponsException {
        try {
            // The receipt carries every line of the sale but only this one coupon code, so each
            // call redeems one coupon.
            TIlcReceipt ilcReceipt = new TIlcReceipt(sale, new String[]{couponCode});
            TIlcCpResultRedeemCoupons result = service.commClient.funRedeemCoupons(ilcReceipt, this);
            service.log.logEvent(Level.INFO, "Dodano (RedeemCoupons) do ILC kupon o kodzie " + couponCode);
            TIlcCpCoupon coupon = result.getCoupon(couponCode);
            // A rejected coupon is never added, and its redemption status description becomes the
            // exception message.
            if (coupon.verificationResult) { // kupon zaakceptowany
                coupons.add(coupon);
                return coupon;
            } else { // kupon odrzucony
                throw new ECouponsException(coupon.redemptionStatus.getDescription(), false);
            }
        } catch (ECouponsException e) {
            throw e;
        } catch (EIlcCpCommunicationException e) {
            throw new ECouponsException("Autoryzacja nieudana - problem z komunikacją.",
                    e, true);
        } catch (EIlcCpNativeException e) {
            throw new ECouponsException("Autoryzacja nieudana - został zwrócony błąd. Jeśli potrzebujesz więcej informacji, wciśnij klawisz \"Szczegóły\"",
                    e, false);
        }
    }

    @Override
    public ICouponsPmtCoupon deleteCoupon(String couponObjectId) throws ECouponsException {
        ICouponsPmtCoupon coupon = null;
        // The scan does not stop at the first hit, so with duplicate ids the last match is the one
        // cancelled.
        for (ICouponsPmtCoupon c : coupons) {
            if (c.getCouponId().equals(couponObjectId)) {
                coupon = c;
            }
        }
        if (coupon != null) {
            try {
                TIlcCpResultRedeemCoupons.ECancelStatus cancelStatus = service.commClient.funCancelCouponRedemption(coupon.getBarcode(), coupon.getCouponId());
                service.log.logEvent(Level.INFO, "Anulowano (CancelCouponRedemption) kupon o kodzie " + coupon.getBarcode());
                // Any status other than cs00_Cancelled leaves the coupon in the list and reports
                // that status with the barcode appended.
                if (cancelStatus == TIlcCpResultRedeemCoupons.ECancelStatus.cs00_Cancelled) {
                    coupons.remove(coupon);
                    return coupon;
                } else {
                    throw new ECouponsException(cancelStatus.getDescription()
                            + "\nKod kuponu: " + coupon.getBarcode(), false);
                }
            } catch (ECouponsException e) {
                throw e;
            } catch (EIlcCpCommunicationException e) {
                throw new ECouponsException("Anulowanie wykorzystania kuponu nie powiodło się - problem z komunikacją.",
                        e, true);
            } catch (EIlcCpNativeException e) {
                throw new ECouponsException("Anulowanie wykorzystania kuponu nie powiodło się – został zwrócony błąd.",
                        e, false);
            }
        } else {
            throw new ECouponsException("Nie znaleziono transakcji kuponem o ID=" + couponObjectId,
                    false);
        }
    }

    @Override
    public void cancelTransaction() throws ECouponsException {
        // kopia listy, bo deleteCoupon usuwa kupon z listy
        for (TIlcCpCoupon coupon : new ArrayList<>(coupons)) {
            deleteCoupon(coupon.couponGUID);
        }
    }

}
