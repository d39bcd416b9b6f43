package pl.com.galnolix.retail.loyalty.pcl.online.coupon;

import java.util.ArrayList;

import pl.com.galnolix.retail.loyalty.pcl.offline.coupon.TPCLCouponCalculated;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa z narzędziami do modułu rabatów i punktów.
 */
class TPCLoyaltyRuleOnlineCouponTools {


    /**
     * Przygotowuje tablicę kuponów wykorzystywanych przy rabatach punktowych
     */
    static ArrayList<TPCLCouponCalculated> prepareCoupons(TPCLCouponCalculated[] aCoupons, INumber aValue, INumber aMult) {
        // When the coupons already reach the target, or there is only one, all coupons are
        // returned unchanged with no selection.
        if (aValue.compareTo(aMult) >= 0 || aCoupons.length == 1) {
            ArrayList<TPCLCouponCalculated> result = new ArrayList<>();
            for (int i = 0; i < aCoupons.length; i++) {
                result.add(aCoupons[i]);
            }
            return result;
        }

        // metoda idąca w górę
        // ----------------------------------------------------------------
        ArrayList<TPCLCouponCalculated> altUpperResult = new ArrayList<>();
        INumber diffUp = preparePointsCouponAsc(aCoupons, aValue, altUpperResult);
        // diffUp is the overshoot: the summed value minus aValue. For coupons 3,5,4 and target 7,
        // ascending takes 3+5=8, so the overshoot is 1.
        diffUp = diffUp.subtract(aValue);
        // An exact match from the front is accepted at once and the descending pass is skipped.
        if (diffUp.isZero()) {
            return altUpperResult;
        }

        // metoda idąca w dół
        // ----------------------------------------------------------------
        ArrayList<TPCLCouponCalculated> altBottomResult = new ArrayList<>();
        INumber diffBottom = preparePointCouponDesc(aCoupons, aValue, altBottomResult);
        diffBottom = diffBottom.subtract(aValue);

        if (diffBottom.isZero()) {
            return altBottomResult;
        }

        // porównanie metody idącej w górę i w dół
        if (diffUp.compareTo(diffBottom) < 0) {
            return altUpperResult;
        }

        return altBottomResult;
    }

    /**
     * Metoda idąca w dół. Dodaje kupony od końca tablicy, aż ich suma osiągnie aValue; zwraca tę sumę.
     */
    private static INumber preparePointCouponDesc(TPCLCouponCalculated[] aCoupons, INumber aValue, ArrayList<TPCLCouponCalculated> aResult) {

        INumber orginalPoints = TNumbersFactory.ZERO;

        // Stops at the first coupon that brings the sum to aValue or beyond. If the sum never gets
        // there, every coupon is added and the total is below aValue, so the difference is
        // negative.
        for (int i = aCoupons.length - 1; i >= 0; i--) {
            aResult.add(aCoupons[i]);
            orginalPoints = orginalPoints.add(aCoupons[i].getValue());
            if (orginalPoints.compareTo(aValue) >= 0) {
                break;
            }
        }
        return orginalPoints;
    }

    /**
     * Metoda idąca w górę. Dodaje kupony od początku tablicy, aż ich suma osiągnie aValue; zwraca tę sumę.
     */
    private static INumber preparePointsCouponAsc(TPCLCouponCalculated[] aCoupons, INumber aValue, ArrayList<TPCLCouponCalculated> aResult) {

        INumber orginalPoints = TNumbersFactory.ZERO;

        // Same stopping rule as the descending pass, but it walks from index 0, so the result
        // depends on the order of the array.
        for (int i = 0; i < aCoupons.length; i++) {
            aResult.add(aCoupons[i]);
            orginalPoints = orginalPoints.add(aCoupons[i].getValue());
            if (orginalPoints.compareTo(aValue) >= 0) {
                break;
            }
        }
        return orginalPoints;
    }
}
