/*
 * Computes a percentage value discount for the product named by the rule's first entry, taken from
 * the transaction's product map. The discount covers whole multiples of the rule's quantity,
 * optionally capped by getInt1(), and that unit count is spread over the product's positions. Each
 * unit loses the entry's price, read as a percent of its own position price. The result holds one
 * TRabatObliczonyPrzezRegule with the summed value, the covered positions and the split quantity,
 * and reports the multiplier.
 */
package pl.com.galnolix.retail.loyalty.mplatform.rule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TWebProductDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TDaneObliczonePrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TPozycjaDoRabWyzw;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TRabatObliczonyPrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TWebLoyalty;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TMPlaftormRuleProcentowa {

    public static TDaneObliczonePrzezRegule calculate(final IWebLoyaltyDiscountRule regulaLojalnosciowa, final TWebLoyalty.TTRansactionProductGroupManager transactionProductGroupManager, final ILoyaltyDiscountSetter loyaltyDiscountSetter, final TPCLPruductUsedController productUsedController, final IEventJournal eventJournal) {
        final ArrayList<TRabatObliczonyPrzezRegule> listaRabatow = new ArrayList<>();

        // Only the first product entry is used; its code, quantity and price (read as a percent)
        // drive the whole calculation.
        final TWebProductDiscountRule TWebProductDiscountRule
                = regulaLojalnosciowa.getProductList().get(0);

        final HashMap<String, TWebLoyalty.TProductList> productMap = transactionProductGroupManager.getProductMap();

        // A product that is absent from the transaction gives an empty result with both counts at
        // 0.
        if (!productMap.containsKey(TWebProductDiscountRule.getProductCode())) {
            return new TDaneObliczonePrzezRegule(listaRabatow, new ArrayList<>(), 0, 0);
        }
        
        final TWebLoyalty.TProductList produkty = productMap.get(TWebProductDiscountRule.getProductCode());

        // The same empty result follows when fewer units were bought than one rule quantity, so
        // the multiplier below is at least 1 before any cap.
        if (produkty.getTotalQuantity().compareTo(TWebProductDiscountRule.getQuantity()) < 0) {
            return new TDaneObliczonePrzezRegule(listaRabatow, new ArrayList<>(), 0, 0);
        }

        // The multiplier is the number of whole rule quantities bought. For example, 7 units
        // against a rule quantity of 2 gives 3. A cap in getInt1() lowers this value when the cap
        // is smaller than the whole count.
        INumber mnoznik = produkty.getTotalQuantity().divideAndRemainder(TWebProductDiscountRule.getQuantity())[0];
        // A value of -1 switches the cap off.
        final int maxWielokrotnosc = regulaLojalnosciowa.getInt1();
        if (maxWielokrotnosc != -1 && mnoznik.compareTo(TNumbersFactory.createNumber(maxWielokrotnosc)) > 0) {
            mnoznik = TNumbersFactory.createNumber(maxWielokrotnosc);
        }
        // Units to discount: with 7 units bought, a rule quantity of 2 and a cap of 2, mnoznik is
        // 2 and this gives 4.
        INumber iloscDoZmniejszenia = mnoznik.multiply(TWebProductDiscountRule.getQuantity());

        INumber sumaRabatow = TNumbersFactory.ZERO;
        INumber sumaPozycjiDoRabatu = TNumbersFactory.ZERO;
        final ArrayList<TPozycjaDoRabWyzw> listaPozycjiDlaPromocji = new ArrayList<>();
        final INumber procent = TWebProductDiscountRule.getPrice();

        // When the discounted units equal everything bought, every position is taken whole;
        // otherwise units are filled from getProductListSorted until they are used up.
        if (iloscDoZmniejszenia.compareTo(produkty.getTotalQuantity()) != 0) {
            for (TWebLoyalty.TProductPosition pozycja : produkty.getProductListSorted(iloscDoZmniejszenia)) {
                // The per-unit discount is rounded to 2 decimals before it is multiplied by
                // quantity; for example, price 12.50 at 20 gives 250.00/100 = 2.50.
                final INumber rabatNaPozycji = pozycja.price.multiply(procent).divideStd(TNumbersFactory.HUNDRED, 2).round(2);
                // Continuing the example with positions (12.50 x3) and (10.00 x4) and 4 units: the
                // first is taken whole for 7.50, leaving 1, and the second gives 1 x 2.00, so the
                // total is 9.50 over 4 units. A position that holds exactly the remaining units is
                // taken here and ends the loop.
                if (iloscDoZmniejszenia.compareTo(pozycja.quantity) <= 0) {

                    sumaRabatow = sumaRabatow.add(rabatNaPozycji.multiply(iloscDoZmniejszenia).round(2));
                    listaPozycjiDlaPromocji.add(new TPozycjaDoRabWyzw(pozycja.indexOnReceipt, iloscDoZmniejszenia, pozycja.uuid));
                    sumaPozycjiDoRabatu = sumaPozycjiDoRabatu.add(iloscDoZmniejszenia);
                    iloscDoZmniejszenia = TNumbersFactory.ZERO;
                    break;

                } else {
                    sumaRabatow = sumaRabatow.add(rabatNaPozycji.multiply(pozycja.quantity).round(2));
                    listaPozycjiDlaPromocji.add(new TPozycjaDoRabWyzw(pozycja.indexOnReceipt, pozycja.quantity, pozycja.uuid));
                    iloscDoZmniejszenia = iloscDoZmniejszenia.subtract(pozycja.quantity);
                    sumaPozycjiDoRabatu = sumaPozycjiDoRabatu.add(pozycja.quantity);
                }
            }
        } else {
            for (TWebLoyalty.TProductPosition pozycja : produkty.getProductList()) {
                final INumber ilosc = pozycja.quantity;
                // Same per-unit formula as the partial branch, rounded once per unit and again per
                // position.
                final INumber cenaZePromocja = pozycja.price.multiply(procent)
                        .divideStd(TNumbersFactory.HUNDRED, 2).round(2)
                        .multiply(ilosc).round(2);

                listaPozycjiDlaPromocji.add(new TPozycjaDoRabWyzw(pozycja.indexOnReceipt, pozycja.quantity, pozycja.uuid));
                sumaRabatow = sumaRabatow.add(cenaZePromocja);
                sumaPozycjiDoRabatu = sumaPozycjiDoRabatu.add(ilosc);
            }
        }

        final IDiscount zmniejszenieCeny
                = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE,
                        sumaRabatow);

        final TRabatObliczonyPrzezRegule rabatDlaRegulyWielopozycyjnej = new TRabatObliczonyPrzezRegule(zmniejszenieCeny, listaPozycjiDlaPromocji);
        // Set in both branches, unlike the periodic reduction rule, which sets it only under a
        // cap.
        rabatDlaRegulyWielopozycyjnej.setIloscDoRozbicia(sumaPozycjiDoRabatu);
        listaRabatow.add(rabatDlaRegulyWielopozycyjnej);

        // The third value is the possibly capped multiplier, not the unit count; the fourth is
        // always 0 here.
        return new TDaneObliczonePrzezRegule(listaRabatow, new ArrayList<>(), mnoznik.asInt(), 0);
    }
}
