/*
 * Prices one product down to a fixed rule price for each complete set on the receipt. calculate
 * reads the rule's first product, derives the set count from receipt quantity and rule quantity,
 * applies the int1 cap and delegates to calculateItem. calculateItem is also reused by the
 * product-plus-item and virtual-set rules. It walks the receipt positions priced above the rule
 * price and sums their savings into one value discount, together with the positions and quantities
 * it covers.
 */
package pl.com.galnolix.retail.loyalty.mplatform.rule;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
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
 * Reguła - promosztuka Z ceną.
 *
 *
 */
class TMPlaftormRulePromosztukaZaCene {

    public static TDaneObliczonePrzezRegule calculate(
            IWebLoyaltyDiscountRule wsdr,
            TTRansactionProductGroupManager transactionProductGroupManager,
            ILoyaltyDiscountSetter loyaltyDiscountSetter,
            TPCLPruductUsedController pclUsedProductManager,
            IEventJournal eventJournal) {

        // The rule must carry at least one product, and only the first one is read.
        TWebProductDiscountRule productDiscountRule = wsdr.getProductList().get(0);
        String productCode = productDiscountRule.getProductCode();

        HashMap<String, TProductList> wszystkieProdukty = transactionProductGroupManager.getProductMap();

        TProductList pl = wszystkieProdukty.get(productCode);
        ArrayList<TRabatObliczonyPrzezRegule> rabatObliczonyPrzezRegule = new ArrayList<>();

        // A product absent from the receipt or below the rule quantity yields no discount and zero
        // sets.
        if (pl == null) {
            return new TDaneObliczonePrzezRegule(rabatObliczonyPrzezRegule, new ArrayList<TPozycjaDoRabWyzw>(), 0, 0);
        }

        if (pl.getTotalQuantity().compareTo(productDiscountRule.getQuantity()) < 0) {
            return new TDaneObliczonePrzezRegule(rabatObliczonyPrzezRegule, new ArrayList<TPozycjaDoRabWyzw>(), 0, 0);
        }

        // Only whole sets count, e.g. 7 pieces with rule quantity 3 give 2 sets. An int1 of -1
        // means uncapped; otherwise a lower int1 replaces the count and is reported as
        // maksymalnaIloscZestawow.
        INumber result = pl.getTotalQuantity().divideAndRemainder(productDiscountRule.getQuantity())[0];
        INumber iloscZestawow = result;
        int maksymalnaIloscZestawow = 0;
        if (wsdr.getInt1() != -1) {
            INumber daneZRegulyJakoNumber = TNumbersFactory.createNumber(wsdr.getInt1());
            if (iloscZestawow.compareTo(daneZRegulyJakoNumber) > 0) {
                iloscZestawow = daneZRegulyJakoNumber;
                maksymalnaIloscZestawow = wsdr.getInt1();
            }
        }
        // The discounted quantity is the set count times the rule quantity, e.g. 2 × 3 = 6, and
        // this rule produces no standard positions.
        TRabatObliczonyPrzezRegule temp = calculateItem(productDiscountRule, pl, iloscZestawow.multiply(productDiscountRule.getQuantity()));
        rabatObliczonyPrzezRegule.add(temp);

        return new TDaneObliczonePrzezRegule(rabatObliczonyPrzezRegule, new ArrayList<TPozycjaDoRabWyzw>(), iloscZestawow.asInt(), maksymalnaIloscZestawow);
    }

    /**
     * Builds a value discount for up to wymaganaIlosc pieces of pl priced above pr's price, and
     * records through setIloscDoRozbicia the quantity actually selected.
     */
    public static TRabatObliczonyPrzezRegule calculateItem(TWebProductDiscountRule pr, TProductList pl, INumber wymaganaIlosc) {
        ArrayList<TPozycjaDoRabWyzw> pozycjeDoRabWyzw = new ArrayList<>();
        INumber cenaPoRabacie = pr.getPrice();

        INumber ilosc = TNumbersFactory.ZERO;
        INumber rabat = TNumbersFactory.ZERO;

        // Positions at or below the rule price gain nothing and are skipped, so ilosc sums only
        // the quantity that can be discounted.
        for (TProductPosition pr2 : pl.getProductList()) {
            if (pr2.price.compareTo(cenaPoRabacie) <= 0) {
                continue;
            }

            ilosc = ilosc.add(pr2.quantity);
        }

        INumber iloscDobrana = TNumbersFactory.ZERO;
        // When the need equals the eligible quantity exactly, every eligible position is taken
        // whole, e.g. rule price 5 with positions 8×2 and 6×3 and a need of 5 gives (3×2)+(1×3) =
        // 9.
        if (wymaganaIlosc.compareTo(ilosc) == 0) {
            for (TProductPosition pr2 : pl.getProductList()) {
                if (pr2.price.compareTo(cenaPoRabacie) <= 0) {
                    continue;
                }

                // Each position's saving is rounded to 2 decimals before it is added, so the total
                // is a sum of rounded parts.
                rabat = rabat.add(pr2.price.subtract(cenaPoRabacie).multiply(pr2.quantity).round(2));
                iloscDobrana = iloscDobrana.add(pr2.quantity);
                pozycjeDoRabWyzw.add(new TPozycjaDoRabWyzw(pr2.indexOnReceipt, pr2.quantity, pr2.uuid));
            }
        } else {
            // Otherwise positions are taken in the order getProductListSorted returns. Each is
            // taken whole while the remaining need exceeds it, and the first position that meets
            // the need supplies only the remainder and ends the walk, e.g. a need of 3 over 8×2
            // then 6×3 takes 2 then 1 for a saving of 6+1 = 7.
            for (TProductPosition pr2 : pl.getProductListSorted(wymaganaIlosc)) {
                if (pr2.price.compareTo(cenaPoRabacie) <= 0) {
                    continue;
                }

                boolean stop = false;
                // temp holds the remaining need so the final partial position is discounted for
                // exactly that amount.
                INumber temp = wymaganaIlosc;
                if (wymaganaIlosc.compareTo(pr2.quantity) <= 0) {
                    stop = true;
                }

                if (!stop) {
                    iloscDobrana = iloscDobrana.add(pr2.quantity);
                    rabat = rabat.add(pr2.price.subtract(cenaPoRabacie).multiply(pr2.quantity).round(2));
                    pozycjeDoRabWyzw.add(new TPozycjaDoRabWyzw(pr2.indexOnReceipt, pr2.quantity, pr2.uuid));
                    wymaganaIlosc = wymaganaIlosc.subtract(pr2.quantity);
                } else {
                    iloscDobrana = iloscDobrana.add(temp);
                    rabat = rabat.add(pr2.price.subtract(cenaPoRabacie).multiply(temp).round(2));
                    pozycjeDoRabWyzw.add(new TPozycjaDoRabWyzw(pr2.indexOnReceipt, temp, pr2.uuid));
                    temp = TNumbersFactory.ZERO; // chyba juz zupelnie niepotrzebnie
                    break;
                }
            }
        }

        // All savings become one VALUE discount. If eligible positions ran out before the need was
        // met, iloscDobrana stays below the requested quantity.
        IDiscount discount = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, rabat);
        TRabatObliczonyPrzezRegule returnValue = new TRabatObliczonyPrzezRegule(discount, pozycjeDoRabWyzw);
        returnValue.setIloscDoRozbicia(iloscDobrana);       // wskazujemy ile mozna rozbic
        return returnValue;
    }
}
