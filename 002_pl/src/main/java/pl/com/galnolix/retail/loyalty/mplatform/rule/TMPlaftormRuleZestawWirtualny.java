/*
 * Discounts a virtual set, where every product listed in the rule must be on the receipt in at
 * least its rule quantity. Each complete set brings every listed product down to its own rule
 * price. The set count is the smallest whole quotient over all products, optionally capped by
 * int1. Each product's discount is built by TMPlaftormRulePromosztukaZaCene.calculateItem for the
 * set count times its quantity. The nested classes are plain data holders for discount totals and
 * receipt index/quantity pairs.
 */
package pl.com.galnolix.retail.loyalty.mplatform.rule;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TLoyaltyRuleCalculated.TLoyaltyRuleCalculatedType;
import pl.com.galnolix.retail.loyalty.TRoznicaWWartosciRabatu;
import pl.com.galnolix.retail.loyalty.TWebProductDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TDaneObliczonePrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TPozycjaDoRabWyzw;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TRabatObliczonyPrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TWebLoyalty.TProductList;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TWebLoyalty.TTRansactionProductGroupManager;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLRuleUsedItem;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Reguła - VIRTUALSET.
 *
 *
 */
class TMPlaftormRuleZestawWirtualny {

    public static TDaneObliczonePrzezRegule calculate(IWebLoyaltyDiscountRule wsdr, TTRansactionProductGroupManager tPGM, ILoyaltyDiscountSetter loyaltyDiscountSetter, TPCLPruductUsedController pclPruductUsedController, IEventJournal eventJournal) {
        INumber iloscZestawow = null;

        // Any missing or short product cancels the whole set with an empty result. Otherwise the
        // count is the minimum quotient, e.g. rule quantities 1 and 2 against 5 and 6 on the
        // receipt give min(5, 3) = 3 sets.
        for (TWebProductDiscountRule pr : wsdr.getProductList()) {
            HashMap<String, TProductList> wszystkieProdukty = tPGM.getProductMap();
            if (!wszystkieProdukty.containsKey(pr.getProductCode())) {
                return new TDaneObliczonePrzezRegule(new ArrayList<TRabatObliczonyPrzezRegule>(), new ArrayList<TPozycjaDoRabWyzw>(), 0, 0);
            }
            TProductList pl = wszystkieProdukty.get(pr.getProductCode());
            if (pl.getTotalQuantity().compareTo(pr.getQuantity()) < 0) {
                return new TDaneObliczonePrzezRegule(new ArrayList<TRabatObliczonyPrzezRegule>(), new ArrayList<TPozycjaDoRabWyzw>(), 0, 0);
            }
            // Element 0 of divideAndRemainder is the whole quotient, so pieces beyond the last
            // complete set are not counted.
            INumber result = pl.getTotalQuantity().divideAndRemainder(pr.getQuantity())[0];
            if (iloscZestawow == null || result.compareTo(iloscZestawow) < 0) {
                iloscZestawow = result;
            }
        }

        int maksymalnaIloscZestawow = 0;
        // An int1 of -1 leaves the count uncapped. A lower int1 replaces it and is also returned
        // as maksymalnaIloscZestawow, e.g. 3 sets with int1 2 give 2 and report 2; with int1 5
        // they stay 3 and report 0.
        if (wsdr.getInt1() != -1) {
            INumber daneZRegulyJakoNumber = TNumbersFactory.createNumber(wsdr.getInt1());
            if (iloscZestawow.compareTo(daneZRegulyJakoNumber) > 0) {
                iloscZestawow = daneZRegulyJakoNumber;
                maksymalnaIloscZestawow = wsdr.getInt1();
            }
        }

        ArrayList<TRabatObliczonyPrzezRegule> rabatObliczonyPrzezRegule = new ArrayList<>();
        // Each listed product gets its own discount entry for the set count times its quantity,
        // e.g. 2 sets of a product listed at 2 pieces covers 4 pieces. Presence was checked above,
        // so pl is non-null here.
        for (TWebProductDiscountRule pr : wsdr.getProductList()) {
            INumber iloscDoRozbicia = iloscZestawow.multiply(pr.getQuantity());

            TProductList pl = tPGM.getProductMap().get(pr.getProductCode());

            TRabatObliczonyPrzezRegule result = TMPlaftormRulePromosztukaZaCene.calculateItem(pr, pl, iloscDoRozbicia);

            rabatObliczonyPrzezRegule.add(result);
        }
        // No standard positions are returned, because every listed product is carried by its own
        // discount entry.
        return new TDaneObliczonePrzezRegule(rabatObliczonyPrzezRegule, new ArrayList<TPozycjaDoRabWyzw>(), iloscZestawow.asInt(), maksymalnaIloscZestawow);
    }

    /**
     * Holds a rule calculation's type flag, granted and expected total discounts, and used-item
     * list. Fields a constructor leaves unset keep their defaults of PRZELICZONO, zero and an
     * empty list.
     */
    static class TCalculatedItem {

        TLoyaltyRuleCalculatedType ruleCalculatedType
                = TLoyaltyRuleCalculatedType.PRZELICZONO;
        INumber totalDiscount = TNumbersFactory.ZERO;
        INumber totalDiscountExpected = TNumbersFactory.ZERO;
        ArrayList<TPCLRuleUsedItem> pclUsedItemList = new ArrayList<>();

        /**
         * Sets only the type, leaving both totals at zero and the list empty.
         */
        public TCalculatedItem(TLoyaltyRuleCalculatedType ruleCalculatedType) {
            this.ruleCalculatedType = ruleCalculatedType;
        }

        /**
         * Sets the totals and list while the type stays PRZELICZONO.
         */
        public TCalculatedItem(INumber totalDiscount, INumber totalDiscountExpected, ArrayList<TPCLRuleUsedItem> pclUsedItemList) {
            this.totalDiscount = totalDiscount;
            this.totalDiscountExpected = totalDiscountExpected;
            this.pclUsedItemList = pclUsedItemList;
        }

        public TCalculatedItem(INumber totalDiscount, INumber totalDiscountExpected, ArrayList<TPCLRuleUsedItem> pclUsedItemList, ArrayList<TRoznicaWWartosciRabatu> podziel) {
            this.totalDiscount = totalDiscount;
            this.totalDiscountExpected = totalDiscountExpected;
            this.pclUsedItemList = pclUsedItemList;
        }

        public TLoyaltyRuleCalculatedType getRuleCalculatedType() {
            return ruleCalculatedType;
        }

        public INumber getTotalDiscount() {
            return totalDiscount;
        }

        public INumber getTotalDiscountExpected() {
            return totalDiscountExpected;
        }

        public ArrayList<TPCLRuleUsedItem> getPclUsedItemList() {
            return pclUsedItemList;
        }
    }

    /**
     * Pairs a position's index on the receipt with a quantity taken from it.
     */
    static class TIndexAndQuantity {

        int indexOnReceipt;
        INumber quantity;

        public TIndexAndQuantity(int indexOnReceipt, INumber quantity) {
            this.indexOnReceipt = indexOnReceipt;
            this.quantity = quantity;
        }
    }
}
