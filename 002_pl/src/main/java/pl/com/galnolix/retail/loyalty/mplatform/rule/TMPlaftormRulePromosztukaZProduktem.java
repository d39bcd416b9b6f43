/*
 * Computes a discount where buying standard products unlocks promotional items at a reduced price.
 * Rule products of type 1 are the promotional items, and all other types are the qualifying
 * standard products. The set count is the smallest whole number of times each listed product's
 * rule quantity fits into its receipt quantity, optionally capped by the rule's int1. Any product
 * that is missing or short yields an empty result. Promotional items are priced through
 * TMPlaftormRulePromosztukaZaCene.calculateItem, and the standard positions that back the sets are
 * listed separately in the result.
 */
package pl.com.galnolix.retail.loyalty.mplatform.rule;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TWebProductDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TDaneObliczonePrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TPozycjaDoRabWyzw;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TRabatObliczonyPrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TWebLoyalty.TProductList;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TWebLoyalty.TProductPosition;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TWebLoyalty.TTRansactionProductGroupManager;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Reguła - promosztuka Z produktem.
 *
 *
 */
class TMPlaftormRulePromosztukaZProduktem {

    /**
     * Accepts every rule unconditionally and reads neither argument.
     */
    public static boolean check(IWebLoyaltyDiscountRule wldr, IEventJournal ej) {
        return true;
    }

    /**
     * Returns the promotional discounts, the standard positions consumed, the final set count and
     * the cap that limited it, or 0 when int1 was absent or not lower.
     */
    public static TDaneObliczonePrzezRegule calculate(IWebLoyaltyDiscountRule wsdr, TTRansactionProductGroupManager transactionProductGroupManager,
			ILoyaltyDiscountSetter loyaltyDiscountSetter, TPCLPruductUsedController pclPruductUsedController, IEventJournal eventJournal) {

        HashMap<String, TProductList> wszystkieProdukty = transactionProductGroupManager.getProductMap();

        ArrayList<TWebProductDiscountRule> produktyWRegule = new ArrayList<>();
        ArrayList<TWebProductDiscountRule> produktyPromocyjneWRegule = new ArrayList<>();

        // Type 1 marks a promotional item, and every other type value counts as a qualifying
        // standard product.
        for (TWebProductDiscountRule pr : wsdr.getProductList()) {
            if (pr.getType() == 1) {
                produktyPromocyjneWRegule.add(pr);
            } else {
                produktyWRegule.add(pr);
            }
        }

        INumber iloscZestawow = null;
        // Each standard product must appear on the receipt in at least its rule quantity,
        // otherwise the rule returns an empty result with zero sets. The set count is the smallest
        // quotient, e.g. rule quantities 2 and 1 against 7 and 2 on the receipt give min(3, 2) = 2
        // sets.
        for (TWebProductDiscountRule pr : produktyWRegule) {
            if (!wszystkieProdukty.containsKey(pr.getProductCode())) {
                return new TDaneObliczonePrzezRegule(new ArrayList<TRabatObliczonyPrzezRegule>(), new ArrayList<TPozycjaDoRabWyzw>(), 0, 0);
            }
            TProductList pl = wszystkieProdukty.get(pr.getProductCode());
            if (pl.getTotalQuantity().compareTo(pr.getQuantity()) < 0) {
                return new TDaneObliczonePrzezRegule(new ArrayList<TRabatObliczonyPrzezRegule>(), new ArrayList<TPozycjaDoRabWyzw>(), 0, 0);
            }
            // Element 0 of divideAndRemainder is the whole quotient, so leftover pieces that do
            // not complete a set are ignored.
            INumber result = pl.getTotalQuantity().divideAndRemainder(pr.getQuantity())[0];
            if (iloscZestawow == null || result.compareTo(iloscZestawow) < 0) {
                iloscZestawow = result;
            }
        }

        int maksymalnaIloscZestawow = 0;
        // An int1 of -1 means no limit. Otherwise the cap replaces the count only when it is
        // lower, and only then is it recorded, e.g. 3 sets with int1 5 keeps 3 and records 0,
        // while int1 2 gives 2 and records 2.
        if (wsdr.getInt1() != -1) {
            INumber daneZRegulyJakoNumber = TNumbersFactory.createNumber(wsdr.getInt1());
            if (iloscZestawow == null || iloscZestawow.compareTo(daneZRegulyJakoNumber) > 0) {
                iloscZestawow = daneZRegulyJakoNumber;
                maksymalnaIloscZestawow = wsdr.getInt1();
            }
        }

        // Promotional items pass the same presence and quantity checks after the cap, so they can
        // lower the count further without changing maksymalnaIloscZestawow.
        for (TWebProductDiscountRule pr : produktyPromocyjneWRegule) {
            if (!wszystkieProdukty.containsKey(pr.getProductCode())) {
                return new TDaneObliczonePrzezRegule(new ArrayList<TRabatObliczonyPrzezRegule>(), new ArrayList<TPozycjaDoRabWyzw>(), 0, 0);
            }
            TProductList pl = wszystkieProdukty.get(pr.getProductCode());
            if (pl.getTotalQuantity().compareTo(pr.getQuantity()) < 0) {
                return new TDaneObliczonePrzezRegule(new ArrayList<TRabatObliczonyPrzezRegule>(), new ArrayList<TPozycjaDoRabWyzw>(), 0, 0);
            }
            INumber result = pl.getTotalQuantity().divideAndRemainder(pr.getQuantity())[0];
            // iloscZestawow is still null here when neither the first loop nor the cap set it.
            if (iloscZestawow == null || result.compareTo(iloscZestawow) < 0) {
                iloscZestawow = result;
            }
        }

        ArrayList<TRabatObliczonyPrzezRegule> rabatObliczonyPrzezRegule = new ArrayList<>();

        // Each promotional item is discounted for the set count times its rule quantity, e.g. 2
        // sets × 1 piece = 2 pieces, using the shared per-position pricing of the price rule.
        for (TWebProductDiscountRule pr : produktyPromocyjneWRegule) {
            INumber iloscDoRozbicia = iloscZestawow.multiply(pr.getQuantity());
            TRabatObliczonyPrzezRegule result = TMPlaftormRulePromosztukaZaCene.calculateItem(pr, wszystkieProdukty.get(pr.getProductCode()), iloscDoRozbicia);
            rabatObliczonyPrzezRegule.add(result);
        }

        ArrayList<TPozycjaDoRabWyzw> pozycjeStandardowe = new ArrayList<>();

        // Standard positions are drawn from getProductByQuantity until the set count times the
        // rule quantity is used up. Each position contributes the smaller of its own quantity and
        // what is still needed, e.g. needing 4 from positions of 3 and 5 records 3 then 1.
        for (TWebProductDiscountRule pr : produktyWRegule) {
            INumber iloscDoRozbicia = pr.getQuantity().multiply(iloscZestawow);
            ArrayList<TProductPosition> prodUzyte = wszystkieProdukty.get(pr.getProductCode()).getProductByQuantity(iloscDoRozbicia);
            for (TProductPosition pp : prodUzyte) {
                INumber ilosc = TNumbersFactory.ZERO;
                if (pp.quantity.compareTo(iloscDoRozbicia) >= 0) {
                    ilosc = iloscDoRozbicia;
                } else {
                    ilosc = pp.quantity;
                }
                iloscDoRozbicia = iloscDoRozbicia.subtract(ilosc);
                pozycjeStandardowe.add(new TPozycjaDoRabWyzw(pp.indexOnReceipt, ilosc, pp.uuid));
            }
        }

        return new TDaneObliczonePrzezRegule(rabatObliczonyPrzezRegule, pozycjeStandardowe, iloscZestawow.asInt(), maksymalnaIloscZestawow);
    }
}
