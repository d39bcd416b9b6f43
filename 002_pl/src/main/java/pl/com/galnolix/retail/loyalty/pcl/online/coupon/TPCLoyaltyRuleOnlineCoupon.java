/*
 * Exposes static entry points for loyalty rules on online coupons, points coupons and amount
 * vouchers, and passes each call on to TRuleCouponPoints, TRuleCouponOnline or TRuleVoucher. The
 * coupon wrappers catch failures, log them to the given journal at SEVERE level and return an
 * empty result object, so the caller receives no discount or emission. The voucher methods have no
 * such guard. Nested helper classes hold per-position discount state, a coupon value alongside its
 * starting value, and the parameters of the amount-voucher emission rule.
 */
package pl.com.galnolix.retail.loyalty.pcl.online.coupon;

import java.util.logging.Level;

import pl.com.galnolix.coupons.pcl.TPCLVoucherCalcInfo;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TLoyaltyRuleCalculated;
import pl.com.galnolix.retail.loyalty.pcl.offline.coupon.TPCLCouponCalculated;
import pl.com.galnolix.retail.loyalty.pcl.offline.coupon.TPCLCouponEmissionCalculated;
import pl.com.galnolix.retail.loyalty.pcl.offline.coupon.TPCLRuleCouponEmission;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPCLoyaltyRuleOnlineCoupon {


    /**
     * Realizuje kupon punktowy. W razie błędu zwraca pusty wynik.
     */
    public static TLoyaltyRuleCalculated obslugaKuponuPunktowego(
            ILoyaltyDiscountSetter aC,
            TPCLPruductUsedController aPCLUpdaterInCommand,
            TPCLCouponCalculated[] aCoupon,
            IWebLoyaltyDiscountRule aModifierObject,
            boolean aModifierParams,
            IEventJournal aJournal) {
        try {
            // Only ELoyaltyException is caught here, so any other runtime exception from the
            // points realization reaches the caller, unlike the two online-coupon methods, which
            // catch every Exception.
            return TRuleCouponPoints.realization(
                    aC, aPCLUpdaterInCommand, aCoupon, aModifierObject, aModifierParams, aJournal);
        } catch (ELoyaltyException e) {
            // aJournal is dereferenced only on failure, so a null journal goes unnoticed until an
            // exception occurs.
            aJournal.logEvent(Level.SEVERE, e.getMessage(), e);
            // A freshly constructed result stands for no discount, so a failed coupon still lets
            // the transaction continue.
            return new TLoyaltyRuleCalculated();
        }
    }

    // -------------------------------------------------------------------------
    // Emisja kuponu online od paragonu
    // -------------------------------------------------------------------------
    /**
     * Realizuje emisje kuponu online z paragonu sprzedazy
     */
    public static TPCLCouponEmissionCalculated emisjaKuponuKwotowegoOnlineOdParagonu(
            IWebLoyaltyDiscountRule aModifierObject,
            ILoyaltyDiscountSetter aC,
            String aParagon,
            IEventJournal aJournal) {
        try {
            // Any exception from the emission, checked or unchecked, is logged and turned into an
            // empty emission result.
            return TRuleCouponOnline.emission(aModifierObject, aC, aParagon);
        } catch (Exception e) {
            aJournal.logEvent(Level.SEVERE, e.getMessage(), e);
            return new TPCLCouponEmissionCalculated();
        }
    }

    // -------------------------------------------------------------------------
    // Obsluga kuponu online
    // -------------------------------------------------------------------------
    /**
     * Realizuje kwotowe bony rabatowe zwane kuponami online
     */
    public static TLoyaltyRuleCalculated obslugaKuponuKwotowegoOnline(
            IWebLoyaltyDiscountRule aModifierObject,
            ILoyaltyDiscountSetter aC,
            TPCLPruductUsedController aPCLUpdaterInCommand,
            TPCLCouponCalculated[] aCoupon,
            boolean aModifierParams,
            IEventJournal aJournal) {
        try {
            return TRuleCouponOnline.realization(
                    aModifierObject, aC, aPCLUpdaterInCommand, aCoupon, aModifierParams, aJournal);
        } catch (Exception e) {
            aJournal.logEvent(Level.SEVERE, e.getMessage(), e);
            return new TLoyaltyRuleCalculated();
        }
    }

    public static boolean checkEmisjaBonu(IWebLoyaltyDiscountRule aRule) {
        boolean result = true;
        // The rule counts as able to issue a voucher unless getNumber1 is null, so a rule with no
        // number is rejected.
        if (aRule.getNumber1() == null) {
            result = false;
        }
        return result;
    }

    /**
     * Emisja bonu kwotowego od paragonu sprzedaży
     */
    public static TPCLCouponEmissionCalculated emisjaBonuKwotowegoOdParagonu(
            IWebLoyaltyDiscountRule aModifierObject,
            ILoyaltyDiscountSetter aC,
            String aParagon) {
        // There is no try/catch here, so exceptions from the voucher emission reach the caller
        // instead of being logged.
        return TRuleVoucher.emission(aModifierObject, aC, aParagon);
    }

    public static TPCLVoucherCalcInfo obslugaBonuKwotowegoOdParagonu(IWebLoyaltyDiscountRule aRule,
            ILoyaltyDiscountSetter.IVoucherInfo aVoucherInfo,
            ILoyaltyDiscountSetter aCommand) {
        // As with the emission method, failures from the voucher realization are not caught here.
        return TRuleVoucher.realization(aRule, aVoucherInfo, aCommand);
    }

    /**
     * Pairs a position index with the discount set on it and the discount expected for it, and
     * tracks how much of that discount has been used.
     */
    static class TLocRabatUstawiony {

        private int index = 0;
        private INumber usedValue = TNumbersFactory.ZERO;
        private INumber discountValue = TNumbersFactory.ZERO;
        private INumber discountExpected = TNumbersFactory.ZERO;

        /**
         * usedValue is not assigned here, so it stays ZERO until setUsedValue is called. It is the
         * only field that can change after construction.
         */
        public TLocRabatUstawiony(int aIndex, INumber discountValue, INumber discountExpected) {
            this.index = aIndex;
            this.discountValue = discountValue;
            this.discountExpected = discountExpected;
        }

        public INumber getDiscountValue() {
            return discountValue;
        }

        public INumber getDiscountExpected() {
            return discountExpected;
        }

        public int getIndex() {
            return index;
        }

        public INumber getUsedValue() {
            return usedValue;
        }

        public void setUsedValue(INumber usedValue) {
            this.usedValue = usedValue;
        }

    }

    /**
     * The fields are package-private and are read directly. value may change during processing,
     * while orginalValue keeps the number built from the value given to the constructor.
     */
    static class TLocTempCoupon {

        INumber orginalValue = null;
        INumber value = null;
        String code = null;

        public TLocTempCoupon(INumber value, String code) {
            this.value = value;
            this.code = code;
            this.orginalValue = TNumbersFactory.createNumber(value);
        }
    }

    // -------------------------------------------------------------------------
    // Rabat : Emisja kwotowego bonu online
    // -------------------------------------------------------------------------
    public static class RabatEmisjaBonuKwotowego extends TPCLRuleCouponEmission {

        private String imgName1 = "";
        private String imgName2 = "";
        /**
         * A null value means no limit on the number of vouchers.
         */
        private Integer ogrIloscBonow = null;

        public RabatEmisjaBonuKwotowego(IWebLoyaltyDiscountRule aModifierObject) {
            // The superclass constructor must run first because it fills params, which the loop
            // below reads.
            super(aModifierObject);
            for (int i = 0; i < super.params.size(); i++) {
                // Each param is checked. If type 70 or 71 appears more than once, the last one
                // wins, and all other types are ignored.
                switch (super.params.get(i).getParamType()) {
                    case 70:
                        setImgName1(super.params.get(i).getParam2());
                        break;
                    case 71:
                        setImgName2(super.params.get(i).getParam2());
                        break;
                    default:
                }
            }
            // Only a positive int1 sets the limit. For example, int1 = 0 leaves it null and int1 =
            // 3 stores 3.
            if (aModifierObject.getInt1() > 0) {
                ogrIloscBonow = aModifierObject.getInt1();
            }
        }

        boolean isOgrIloscBonow() {
            // The constructor already stores only positive values, so this is true exactly when a
            // limit was configured.
            if (ogrIloscBonow != null && ogrIloscBonow.intValue() > 0) {
                return true;
            }
            return false;
        }

        /**
         * @return the ogrIloscBonow
         */
        public Integer getOgrIloscBonow() {
            // Returns null when the rule sets no limit, so callers should check isOgrIloscBonow
            // first.
            return ogrIloscBonow;
        }

        private void setImgName1(String aImgName) {
            this.imgName1 = aImgName;
        }

        private void setImgName2(String aImgName) {
            this.imgName2 = aImgName;
        }

        /**
         * Zraca nazwę wstawianej grafiki na paragonie
         */
        public String getImgName1() {
            // Returns an empty string when no type-70 parameter was present.
            return imgName1;
        }

        /**
         * Zraca nazwę wstawianej grafiki na paragonie
         */
        public String getImgName2() {
            // Returns an empty string when no type-71 parameter was present.
            return imgName2;
        }

    }
}
