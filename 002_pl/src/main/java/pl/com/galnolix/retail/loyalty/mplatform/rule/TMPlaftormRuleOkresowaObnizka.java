/*
 * Computes a value discount for one product code, where every unit priced above a base price is
 * reduced by its difference to that base. The base price is the price of the first product in the
 * rule's product list, and positions at or below it get nothing. When getInt1() is not -1 it caps
 * the number of units discounted, filled position by position in the order getProductListSorted
 * returns; otherwise every eligible unit counts. The result holds one TRabatObliczonyPrzezRegule
 * with the summed discount and the positions it covers.
 */
package pl.com.galnolix.retail.loyalty.mplatform.rule;

import java.util.ArrayList;
import java.util.List;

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

class TMPlaftormRuleOkresowaObnizka {

    public static TDaneObliczonePrzezRegule calculate(final IWebLoyaltyDiscountRule regulaLojalnosciowa, final String productCode, final TWebLoyalty.TProductList produkty, final ILoyaltyDiscountSetter discountSetter, final TPCLPruductUsedController productUsedController) {

        // The entry for productCode supplies only the minimum quantity checked below; the base
        // price is read separately from the rule's first product.
        final TWebProductDiscountRule TWebProductDiscountRule = regulaLojalnosciowa.getProductDiscountRuleByCode(productCode);
        final ArrayList<TRabatObliczonyPrzezRegule> listaRabatow = new ArrayList<>();

        // Below the minimum quantity the result carries no discount at all, not a zero-value one.
        if (produkty.getTotalQuantity().compareTo(TWebProductDiscountRule.getQuantity()) < 0) {
            return new TDaneObliczonePrzezRegule(listaRabatow,
                    new ArrayList<>(),
                    0,
                    0);
        }

        // Stays 0 unless the capped pass finds more eligible units than the cap; it becomes the
        // fourth value of the result.
        int iloscDoObliczenRabatow = 0;

        INumber sumaRabatow = TNumbersFactory.ZERO;
        INumber sumaPozycjiDoRabatu = TNumbersFactory.ZERO;
        final INumber cenaBazowa = regulaLojalnosciowa.getProductList().get(0).getPrice();

        final ArrayList<TPozycjaDoRabWyzw> listaPozycjiDlaPromocji = new ArrayList<>();

        if (regulaLojalnosciowa.getInt1() != -1) {

            // The cap is converted once and consumed by the second loop, so the first loop has to
            // read it before it is reduced.
            INumber maxQuantity = TNumbersFactory.createNumber(regulaLojalnosciowa.getInt1());
            INumber sumaDostepnychMax = TNumbersFactory.ZERO;

            for (TWebLoyalty.TProductPosition pozycja : produkty.getProductListSorted(maxQuantity)) {

                if (pozycja.price.compareTo(cenaBazowa) <= 0) {
                    continue;
                }

                sumaDostepnychMax = sumaDostepnychMax.add(pozycja.quantity);

                // The test is strictly greater, so with exactly as many eligible units as the cap,
                // iloscDoObliczenRabatow stays 0.
                if (sumaDostepnychMax.compareTo(maxQuantity) > 0) {
                    iloscDoObliczenRabatow = regulaLojalnosciowa.getInt1();
                    break;
                }
            }

            for (TWebLoyalty.TProductPosition pozycja : produkty.getProductListSorted(maxQuantity)) {

                if (pozycja.price.compareTo(cenaBazowa) <= 0) {
                    continue;
                }

                // Example with cap 3, base 10 and positions (12 x2) then (15 x5): the first is
                // taken whole for (12-10)*2 = 4, leaving a cap of 1; the second gives 1 unit for
                // 5, so the total is 9 over 3 units. A position that holds exactly the remaining
                // cap is taken here and ends the loop.
                if (maxQuantity.compareTo(pozycja.quantity) <= 0) {
                    sumaPozycjiDoRabatu = sumaPozycjiDoRabatu.add(maxQuantity);
                    // Each position's discount is rounded to 2 decimals before it is added, so the
                    // total can differ from rounding the overall sum once.
                    sumaRabatow = sumaRabatow.add(pozycja.price.subtract(cenaBazowa).multiply(maxQuantity).round(2));
                    listaPozycjiDlaPromocji.add(new TPozycjaDoRabWyzw(pozycja.indexOnReceipt, maxQuantity, pozycja.uuid));
                    maxQuantity = TNumbersFactory.ZERO;
                    break;
                } else {
                    sumaPozycjiDoRabatu = sumaPozycjiDoRabatu.add(pozycja.quantity);
                    sumaRabatow = sumaRabatow.add(pozycja.price.subtract(cenaBazowa).multiply(pozycja.quantity).round(2));
                    listaPozycjiDlaPromocji.add(new TPozycjaDoRabWyzw(pozycja.indexOnReceipt, pozycja.quantity, pozycja.uuid));
                    maxQuantity = maxQuantity.subtract(pozycja.quantity);
                }
            }

        } else {

            // Uncapped: every position above the base is taken whole, and since nothing is
            // limited, their order has no effect.
            for (TWebLoyalty.TProductPosition pozycja : produkty.getProductList()) {

                if (pozycja.price.compareTo(cenaBazowa) <= 0) {
                    continue;
                }

                listaPozycjiDlaPromocji.add(new TPozycjaDoRabWyzw(pozycja.indexOnReceipt, pozycja.quantity, pozycja.uuid));
                sumaRabatow = sumaRabatow.add(pozycja.price.subtract(cenaBazowa).multiply(pozycja.quantity).round(2));
                sumaPozycjiDoRabatu = sumaPozycjiDoRabatu.add(pozycja.quantity);
            }
        }

        // Built even when no position qualified, which gives a zero-value discount with an empty
        // position list.
        final IDiscount zmniejszenieCeny
                = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE,
                        sumaRabatow);

        final TRabatObliczonyPrzezRegule rabatDlaRegulyWielopozycyjnej = new TRabatObliczonyPrzezRegule(zmniejszenieCeny, listaPozycjiDlaPromocji);

        // The split quantity is set only in the capped case; without a cap it is left unset here.
        if (regulaLojalnosciowa.getInt1() != -1) {
            rabatDlaRegulyWielopozycyjnej.setIloscDoRozbicia(sumaPozycjiDoRabatu);
        }

        listaRabatow.add(rabatDlaRegulyWielopozycyjnej);

        // The third value is the discounted unit count as an int; the fourth is the cap when it
        // took effect, else 0.
        return new TDaneObliczonePrzezRegule(listaRabatow,
                new ArrayList<>(),
                sumaPozycjiDoRabatu.asInt(),
                iloscDoObliczenRabatow);
    }
}
