/*
 * Applies a value discount funded by the pooled value of calculated point coupons across eligible
 * receipt items, then records how much of each coupon was consumed. The entry method calls the
 * single-pass calculation repeatedly. Each pass either sets the discounts and assigns them back to
 * the coupons, or asks for receipt positions to be split first; after a split the discount setter
 * and the product-used controller are updated and the product list is rebuilt. Splitting is
 * dropped when a split fails or more than 30 virtual items exist. The coupon array is changed in
 * place: flags, statuses and used values.
 */
package pl.com.galnolix.retail.loyalty.pcl.online.coupon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyCouponCalculated;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TLoyaltyRuleCalculated;
import pl.com.galnolix.retail.loyalty.TPozycjaDoRabatuKwotowego;
import pl.com.galnolix.retail.loyalty.TPozycjaDoZmiany;
import pl.com.galnolix.retail.loyalty.TRozbiciePozycji;
import pl.com.galnolix.retail.loyalty.TRozbiciePozycjiFunction;
import pl.com.galnolix.retail.loyalty.TRoznicaWWartosciRabatu;
import pl.com.galnolix.retail.loyalty.pcl.offline.coupon.TPCLCouponCalculated;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TPCLoyaltyRuleTools;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TWebLoyalty;
import pl.com.galnolix.retail.loyalty.pcl.rule.IPCLRuleUsed;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLDiscount;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLDiscountFactory;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLRuleUsedItem;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLoyaltyDefaultFunction;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPositionDiscount;
import pl.com.galnolix.retail.loyalty.pcl.rule.TWebLoyaltyFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/*
 * Regula wykorzystująca punkty kupieckie.
 */
class TRuleCouponPoints {

    /**
     * Returns only when a pass reports PRZELICZONO; every other status leads to another pass, and
     * ROZBIJ first splits the receipt positions. The status of one pass sets the flags of the
     * next, so the checks at the top of the loop must run before the calculation.
     */
    static TLoyaltyRuleCalculated realization(
            ILoyaltyDiscountSetter discountSetter,
            TPCLPruductUsedController pruductChecked,
            TPCLCouponCalculated[] couponCalculated,
            final IWebLoyaltyDiscountRule webLoyaltyRule,
            boolean splitItemsByDiscountValue,
            IEventJournal eventJournal
    ) throws ELoyaltyException {
        // Coupons are pooled into one amount the rule tries to spend, e.g. coupons of 30 and 20
        // give a pool of 50.
        INumber couponValue = TNumbersFactory.ZERO;

        for (int i = 0; i < couponCalculated.length; i++) {
            couponValue = couponValue.add(couponCalculated[i].getValue());
        }

        // A zero or negative pool returns an empty result before any item or controller state is
        // touched.
        if (!couponValue.isPositive()) {
            return new TLoyaltyRuleCalculated();
        }

        String ruleName = null;
        String ruleExternalId = null;

        // Without a web rule the null identifier and null name and external id are passed on, and
        // isRule stays false, which is also passed to every product list preparation.
        UdrIdentifier ruleID = TUdrIdFactory.createIdFactory().createNullIdentifier();

        boolean isRule = false;

        if (webLoyaltyRule != null) {
            ruleID = webLoyaltyRule.getRuleId();
            ruleName = webLoyaltyRule.getName();
            ruleExternalId = webLoyaltyRule.getExternalId();
            isRule = true;
        }

        TLoyaltyRuleCalculated logCalculated = null;
        TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType logCalculatedtype = null;

        ArrayList<TWebLoyalty.TProductPosition> productPositionList = TPCLoyaltyRuleTools.prepareProductList(discountSetter, pruductChecked, isRule);

        // Splitting happens only when both the discount setter and the caller allow it.
        boolean splitItems = discountSetter.isSplitItemsByDiscountValue() && splitItemsByDiscountValue;

        boolean recalculate;
        boolean splitItemsRule;

        do {

            // On the first pass the previous status is null, so recalculation starts false; it
            // turns on only after a PRZELICZ_JESZCZE_RAZ status while splitting is still allowed.
            recalculate = splitItems && (logCalculatedtype == TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.PRZELICZ_JESZCZE_RAZ);
            splitItemsRule = splitItems;

            // After a failed split, or once more than 30 virtual items exist, the case is logged,
            // splitting is switched off for this and all later passes, and the list is rebuilt so
            // the calculation works on unsplit data.
            if ((logCalculatedtype == TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.NIE_UDALO_ROZBIC_SIE_POZYCJI)
                    || (TRozbiciePozycjiFunction.countVirtualItems(productPositionList) > 30)) {
                TRozbiciePozycjiFunction.log(eventJournal, webLoyaltyRule, logCalculatedtype, productPositionList);
                splitItems = false;
                splitItemsRule = false;
                recalculate = false;

                productPositionList = TPCLoyaltyRuleTools.prepareProductList(discountSetter, pruductChecked, isRule);
            }

            final TLoyaltyRuleCalculated loyaltyRuleCalculated = realizationRule(discountSetter, productPositionList, pruductChecked,
                    couponCalculated, couponValue, ruleID, ruleName, ruleExternalId, splitItemsRule, recalculate);

            logCalculated = loyaltyRuleCalculated;

            final TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType calculatedStatus = logCalculated.getCalculatedType();
            logCalculatedtype = logCalculated.getCalculatedType();
            if (calculatedStatus == TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.PRZELICZONO) {
                return loyaltyRuleCalculated;
            }

            // ROZBIJ means positions must be split on the receipt, through the discount setter,
            // before the discount can be spread.
            if (calculatedStatus == TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.ROZBIJ) {
                final HashMap<String, TRozbiciePozycji> rozbiciePozycjiMap = TRozbiciePozycjiFunction.przygotujRozbiciePozycji(productPositionList);
                for (TRozbiciePozycji rozbiciePozycji : rozbiciePozycjiMap.values()) {

                    discountSetter.rozbijPozycje(rozbiciePozycji);

                    // The controller is kept in step with the split: for each removed position an
                    // entry with zero available quantity is appended at its current size, then for
                    // each added position an entry with that position's quantity is appended.
                    for (int i = 0; i < rozbiciePozycji.pozycjeDoStornowaniaList.size(); i++) {
                        pruductChecked.setAvailableQuantity(pruductChecked.getSize(), TNumbersFactory.ZERO);
                    }

                    for (TPozycjaDoZmiany zmiana: rozbiciePozycji.pozycjeDoDodaniaList) {
                        pruductChecked.setAvailableQuantity(pruductChecked.getSize(), zmiana.quantity);
                    }

                }

                productPositionList = TPCLoyaltyRuleTools.prepareProductList(discountSetter, pruductChecked, isRule);
            }

        } while (true);
    }

    /**
     * Discount actually set on one receipt item. usedValue grows as coupons claim parts of
     * discountValue and the same objects serve all coupons, so a later coupon only takes what
     * earlier ones left.
     */
    static class TLocRabatUstawiony {

        private int index = 0;
        private INumber usedValue = TNumbersFactory.ZERO;
        private INumber discountValue = TNumbersFactory.ZERO;
        private INumber discountExpected = TNumbersFactory.ZERO;

        public TLocRabatUstawiony(final int index, final INumber discountValue, final INumber discountExpected) {
            this.index = index;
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
     * Divides the pool among positions, checks whether a split is needed, and otherwise sets the
     * item discounts and assigns the real discounted amounts to coupons. With recalculate set it
     * stops before setting any discount and returns ROZBIJ.
     */
    private static TLoyaltyRuleCalculated realizationRule(
            ILoyaltyDiscountSetter discountSetter,
            ArrayList<TWebLoyalty.TProductPosition> productPositionList,
            TPCLPruductUsedController pruductChecked,
            TPCLCouponCalculated[] couponCalculated,
            INumber total,
            final UdrIdentifier ruleID,
            final String ruleName,
            final String externalId,
            boolean splitItems,
            boolean recalculate
    ) throws ELoyaltyException {
        ArrayList<TPozycjaDoRabatuKwotowego> positionPrice = new ArrayList<>();
        ArrayList<TPozycjaDoRabatuKwotowego> positionDiscounted = new ArrayList<>();

        for (int i = 0; i < productPositionList.size(); i++) {
            TWebLoyalty.TProductPosition pozycja = productPositionList.get(i);
            final TPozycjaDoRabatuKwotowego poz = new TPozycjaDoRabatuKwotowego(
                    pozycja.quantity, pozycja.price, pozycja.value, pozycja.basePrice, pozycja.basePriceMin, pozycja.indexOnReceipt, pozycja.uuid);

            // Only positions whose price equals the base price go to the difference check and to
            // the split preparation; already discounted ones only share in the discount
            // calculation.
            if (pozycja.price.compareTo(pozycja.basePrice) == 0) {
                positionPrice.add(poz);
            } else {
                positionDiscounted.add(poz);
            }
        }

        final ArrayList<TPositionDiscount> positionDiscountArrayList = TPCLoyaltyRuleTools.obliczRabatKwotowyDoPozycji(
                positionPrice, positionDiscounted, total,
                discountSetter.getValueDiscountPriceRoundupMethod(), true
        );

        // Sum of the calculated per-position discounts, compared with the pool to detect a
        // difference that splitting could remove.
        INumber totalDiscount = TNumbersFactory.ZERO;

        for (TPositionDiscount p: positionDiscountArrayList) {
            totalDiscount = totalDiscount.add(p.getDiscountValueCalculated());
        }

        final TRoznicaWWartosciRabatu rozbicie = TPCLoyaltyDefaultFunction
                .obliczRozniceWRabatachKwotowych(splitItems, totalDiscount, total, positionPrice);

        // A non-null difference means the calculated discounts do not match the pool; the setter
        // prepares a split of undiscounted positions, and if it cannot,
        // NIE_UDALO_ROZBIC_SIE_POZYCJI makes the caller turn splitting off.
        if (rozbicie != null) {
// rozbijam pozycje
            final TWebLoyalty.TTRansactionProductGroupManager transactionProductGroupManager = new TWebLoyalty.TTRansactionProductGroupManager(
                    discountSetter.getValueDiscountPriceRoundupMethod(),
                    productPositionList, discountSetter.getItemsCount());

            final TRozbiciePozycji rozbicieKwotowe = discountSetter.przygotujRozbiciePozycji(positionPrice, total, TNumbersFactory.ZERO);
            if (rozbicieKwotowe != null) {
                return TRozbiciePozycjiFunction.przygotujPozycjeDoRozbicia(productPositionList, transactionProductGroupManager, rozbicieKwotowe);
            } else {
                return new TLoyaltyRuleCalculated(TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.NIE_UDALO_ROZBIC_SIE_POZYCJI);
            }
        }

        // No difference remains here, so the caller is told to split positions based on its
        // product list and run another pass.
        if (recalculate) {
            return new TLoyaltyRuleCalculated(TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType.ROZBIJ);
        }

        INumber obliczonaWartosc = TNumbersFactory.ZERO;

        final ArrayList<TLocRabatUstawiony> rabatUstawionyArrayList = new ArrayList<>();
        for (TPositionDiscount p: positionDiscountArrayList) {
            // Price and base price are rounded to two decimals before measuring the discount
            // really achieved on the item.
            final INumber price = discountSetter.getPrice(p.getIndex()).round(2);
            final INumber basePrice = discountSetter.getItemBasePrice(p.getIndex()).round(2);
            final INumber discountValue = p.getValueDiscount();
            final INumber quantity = p.getQuantity();
            final TPCLDiscount rule = TPCLDiscountFactory.createItemRule(
                    ruleID,
                    externalId == null ? "" : externalId,
                    discountValue,
                    TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, p.getValueDiscount()),
                    ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED,
                    IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_KuponPunktowy
            );

            // After the discount is set the item's available quantity in the controller is set to
            // zero.
            discountSetter.addDiscount(p.getIndex(), rule, true, false, true);
            pruductChecked.setAvailableQuantity(p.getIndex(), TNumbersFactory.ZERO);
            // The real discount can differ from the expected one, which is the per-unit discount
            // times quantity rounded to two decimals (1.25 times 3 gives 3.75); only the real
            // value feeds the coupon allocation.
            final INumber rabat = TPCLoyaltyRuleTools.calculateRealDiscountedValue(discountSetter, p.getIndex(), p.getQuantity(), price, basePrice);
            final INumber rabatExpected = p.getValueDiscount().multiply(quantity).round(2);
            rabatUstawionyArrayList.add(new TLocRabatUstawiony(p.getIndex(), rabat, rabatExpected));
            obliczonaWartosc = obliczonaWartosc.add(rabat);
        }

        // Every coupon starts verified with OK_NOT_FULL_USED; the allocation below changes the
        // status only for selected coupons consumed completely or not at all.
        for (TPCLCouponCalculated c: couponCalculated) {
            c.setCouponVerified(true);
            c.setStatus(ILoyaltyCouponCalculated.TPCLoyaltyCouponStatus.OK_NOT_FULL_USED);
        }

        // Only the coupons chosen here from the real discounted total take part in the allocation.
        final ArrayList<TPCLCouponCalculated> couponCalculatedsSelected = TPCLoyaltyRuleOnlineCouponTools
                .prepareCoupons(couponCalculated, obliczonaWartosc, total);
        final ArrayList<IPCLRuleUsed> ruleUsedDescriptionList = new ArrayList<>();
        if (obliczonaWartosc.isPositive()) {

            for (TPCLCouponCalculated c: couponCalculatedsSelected) {
                final INumber couponValue = c.getValue();

                final ArrayList<TPCLRuleUsedItem> pclRuleUsedItemArrayList = new ArrayList<>();
                INumber totalUsed = TNumbersFactory.ZERO;
                // Greedy allocation in item order: each coupon takes the unclaimed part of each
                // item until its value is covered. Example: coupons of 30 and 20, real item
                // discounts 25 and 25; the first coupon takes 25 then 5, the second finds nothing
                // left on the first item and takes 20 from the second, so both end OK.
                for (TLocRabatUstawiony r: rabatUstawionyArrayList) {
                    final INumber availableForDiscount = r.getDiscountValue().subtract(r.getUsedValue());

                    if (availableForDiscount.isPositive()) {
//  obniz

                        final UUID id = discountSetter.getItemUUID(r.getIndex());
                        final INumber quant = discountSetter.getItemQuantity(r.getIndex());

                        final INumber couponValueLeft = couponValue.subtract(totalUsed);

                        if (availableForDiscount.compareTo(couponValueLeft) >= 0) {
                            totalUsed = totalUsed.add(couponValueLeft);
                            r.setUsedValue(r.getUsedValue().add(couponValueLeft));
                            pclRuleUsedItemArrayList.add(TWebLoyaltyFactory.createPCLRuleUsedItem(
                                    r.getIndex(), id, TPCLRuleUsedItem.TPCLRuleUsedItemMode.DISCOUNT,
                                    IDiscount.DiscountType.VALUE, couponValueLeft, couponValueLeft, quant, TNumbersFactory.ZERO
                            ));
                            break;
                        } else {
                            totalUsed = totalUsed.add(availableForDiscount);
                            r.setUsedValue(r.getUsedValue().add(availableForDiscount));
                            pclRuleUsedItemArrayList.add(TWebLoyaltyFactory.createPCLRuleUsedItem(
                                    r.getIndex(), id, TPCLRuleUsedItem.TPCLRuleUsedItemMode.DISCOUNT,
                                    IDiscount.DiscountType.VALUE, availableForDiscount, availableForDiscount, quant, TNumbersFactory.ZERO
                            ));
                        }

                    }
                }

                c.setValueUsed(totalUsed);
                // A partly covered coupon keeps OK_NOT_FULL_USED.
                if (totalUsed.compareTo(c.getValue()) == 0) {
                    c.setStatus(ILoyaltyCouponCalculated.TPCLoyaltyCouponStatus.OK);
                } else if (totalUsed.isZero()) {
                    c.setStatus(ILoyaltyCouponCalculated.TPCLoyaltyCouponStatus.NO_ITEMS_TO_DISCOUNT);
                }

                // Only coupons that consumed something get a usage description, holding both the
                // used amount and the full coupon value.
                if (totalUsed.isPositive()) {
//Dodaje operację na spłacanie kuponu

                    IPCLRuleUsed ruleUsedDescription = TWebLoyaltyFactory
                            .createRuleDescCouponRealization(
                                    ruleID, ruleName, externalId,
                                    c.getCoupon().getCouponCode(),
                                    c.getCoupon(),
                                    IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_KuponPunktowy,
                                    totalUsed, couponValue, pclRuleUsedItemArrayList
                            );
                    ruleUsedDescriptionList.add(ruleUsedDescription);

                }
            }
        }

        // The description list may be empty when no real discount was achieved.
        return new TLoyaltyRuleCalculated(ruleUsedDescriptionList, true);
    }
}
