/*
 * Two entry points implement the discount-for-points rule. createRule checks whether a rule
 * applies to the current sale and builds a checker result with the suggested discount. calculate
 * spreads the expected discount over eligible items, applies it through the discount setter and
 * records the points charged per item. Both read the rule parameters number1 to number4, str1 and
 * int3, convert amounts to points with calculatePointsValue, and treat str1 as an optional fixed
 * denomination. calculate also zeroes each discounted item's quantity in the passed product
 * controller and writes the granted value and points back into discountForPoints.
 */
package pl.com.galnolix.retail.loyalty.pcl.online.rule;

import java.util.ArrayList;
import java.util.UUID;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyCheckerRule;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TLoyaltyRuleCalculated;
import pl.com.galnolix.retail.loyalty.TPozycjaDoRabatuKwotowego;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TPCLoyaltyRuleTools;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLDiscount;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLDiscountFactory;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLProductCheck;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLRuleUsedItem;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPositionDiscount;
import pl.com.galnolix.retail.loyalty.pcl.rule.TWebLoyaltyFactory;
import pl.com.galnolix.retail.roundup.TDiscountRoundup;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Stateless: every method is static and no fields are shared, so each call works only on its
 * arguments.
 */
class TRuleDiscountForPoints {

    /**
     * Returns null whenever the rule cannot apply: the transaction is below number3, or
     * discountMax cannot pay for one denomination (or for 0.01 when there is no denomination).
     */
    static IWebLoyaltyCheckerRule.IWebLoyaltyCheckerRuleRabatZaPunkty createRule(
            IWebLoyaltyDiscountRule rule,
            ILoyaltyDiscountSetter discountSetter,
            INumber discountMax,
            IWebLoyaltyDiscountRule.IPCLoyaltyDiscountForPoints discountForPoints,
            TDiscountRoundup.ValueDiscountPriceRoundup amountRoundMethod) throws Exception {

        // number1 is the divisor of the suggested-discount formula below, so zero is rejected with
        // a plain Exception before any arithmetic.
        if (rule.getNumber1().isZero()) {
            throw new Exception("Nieprawidłowa wartość w polu 'number1' w definicji reguły o identyfikatorze: " + rule.getRuleId());
        }

        // The threshold here is compared against the setter's base transaction value, not against
        // a value computed with the rule's product checker as calculate does.
        INumber transactionValue = discountSetter.getTransactionBaseValue();

        // sprawdzenie progu uruchamiającego naliczanie rabatu
        if (rule.getNumber3() != null) {
            // A null number3 means no threshold; a value equal to the threshold passes, since only
            // a strictly smaller value returns null.
            if (transactionValue.compareTo(rule.getNumber3()) < 0) {
                return null;
            }
        }

        // naliczenie maksymalnego rabatu
        INumber suggestDiscount = (rule.getNumber2().multiply(discountMax)).divide(rule.getNumber1(), 2, INumber.ROUNDING_MODE.DOWN);

        // The suggestion above is number2 * discountMax / number1 cut down to 2 decimals, e.g.
        // number1=10, number2=1, discountMax=375 gives 37.50; a non-null number4 then caps it, so
        // number4=30 lowers it to 30.
        if (rule.getNumber4() != null) {
            if (suggestDiscount.compareTo(rule.getNumber4()) > 0) {
                suggestDiscount = rule.getNumber4();
            }
        }

        INumber denomination = TNumbersFactory.ZERO;
        // A null or empty str1 leaves the denomination at zero, which selects the free-amount
        // branch below.
        if (rule.getStr1() != null && rule.getStr1().length() > 0) {
            denomination = parseDenomination(rule.getStr1());
        }

        INumber availablePoints = TNumbersFactory.ZERO;

        // Fixed-denomination case: the available points must cover one denomination, and the
        // suggestion is floored to a whole multiple of it.
        if (denomination.isPositive()) {
            // rabat o określonym nominale
            if (discountMax.compareTo(calculatePointsValue(rule.getNumber1(), rule.getNumber2(), denomination, rule.getInt3())) < 0) {
                // With number1=10, number2=1 and denomination 10, one denomination costs 100
                // points, so a discountMax below 100 ends here.
                return null;
            }
            // A suggestion of 37.50 with denomination 10 becomes floor(3.75) * 10 = 30; a
            // suggestion exactly equal to the denomination stays unchanged.
            if (suggestDiscount.compareTo(denomination) > 0) {
                suggestDiscount = (suggestDiscount.divide(denomination, 0, INumber.ROUNDING_MODE.DOWN)).multiply(denomination);
            } else if (suggestDiscount.compareTo(denomination) < 0) {
                // Less than one denomination means nothing can be granted, so the suggestion drops
                // to zero instead of returning null.
                suggestDiscount = TNumbersFactory.ZERO;
            }

            // The quotient part of divideAndRemainder times the denomination gives a whole
            // multiple of the denomination, e.g. a transaction of 84.20 with denomination 10 gives
            // 80.
            availablePoints = (transactionValue.divideAndRemainder(denomination)[0]).multiply(denomination);

        } else {

            // Without a denomination the smallest grantable unit is 0.01, so discountMax must at
            // least cover its points value under the int3 rounding rule.
            if (discountMax.compareTo(calculatePointsValue(rule.getNumber1(), rule.getNumber2(), TNumbersFactory.createNumber("0.01"), rule.getInt3())) < 0) {
                return null;
            }

            // Here the value is what calculateSuggestDiscount actually distributes over the items,
            // with the capped suggestion as its limit.
            availablePoints = calculateSuggestDiscount(discountSetter, suggestDiscount, amountRoundMethod);
        }

        // The computed values are passed to the nested checker class by position, so the
        // constructor's parameter order decides which getter returns each one.
        return new TWebLoyaltyCheckerRuleRabatZaPunkty(denomination, suggestDiscount, discountMax, availablePoints, discountForPoints);
    }

    /**
     * Metoda modulująca zastosowanie reguły rabat za punkty w systemach lojalnościowych PCL Online <br>
     * Udzielanie rabatu reguły: W oparciu o:
     * - stan podstawowy systemu obejmujący przekazaną listę produktów do udzielenia rabatu
     * - wartość udzielanego rabatu uzyskaną z balana karty lojalnościowej <br>
     *
     * Udzielaie rabatu kwotowego do pozycji proporcjonalnie do wartości pozycji<br>
     * Wartości procytowe rabatu dla poszczególnych pozycji zapisane są w liście <br>
     * discounts rzczywiste udzielanie rabatu odbywa sie za pomocą metody: addDiscount interfejsu ILoyaltyDiscountSetter<br>
     * W wyniku udzielenia rabatow do pozycji metoda uzupełnia zawartość obiektu discountForPoints
     *
     * @param rule                      Obiekt reguły zawierający parametry definicji reguły
     * @param discountForPoints         Obiekt interfejsu IPCLoyaltyDiscountForPoints
     * @param discountSetter            Przekazywany obiekt klasy ILoyaltyDiscountSetter do wyznaczaniawartości wejściowych do metod obliczających wartości atrybutów reguły
     * @param pozycjeDoRabatuKwotowego  Kontroler dostępnych ilości produktów w pozycjach
     * @param journal                   Przekazywane obiekt dziennika zdarzeń
     * @return                          Obiekt klasy TLoyaltyRuleCalculated
     * @throws ELoyaltyException Złapany wyjątek <br>
     *
     */
    static TLoyaltyRuleCalculated calculate(
            IWebLoyaltyDiscountRule rule,
            IWebLoyaltyDiscountRule.IPCLoyaltyDiscountForPoints discountForPoints,
            ILoyaltyDiscountSetter discountSetter,
            TPCLPruductUsedController pozycjeDoRabatuKwotowego,
            IEventJournal journal) throws ELoyaltyException {

        // wyznaczenie wartości transakcji
        INumber transactionValue = TPCLoyaltyRuleTools.calculateTransactionValueWithChecker(
                discountSetter,
                TPCLProductCheck.createCheckerTreshold(rule),
                false /* liczona jest wartość kwotowa sprzedaży */
        );

        // sprawdzenie progu uruchamiającego naliczanie rabatu
        if (rule.getNumber3() != null) {
            // Below the threshold this method returns an empty result rather than null, unlike
            // createRule.
            if (transactionValue.compareTo(rule.getNumber3()) < 0) {
                return new TLoyaltyRuleCalculated();
            }
        }

        INumber denomination = TNumbersFactory.ZERO;
        if (rule.getStr1() != null && rule.getStr1().length() > 0) {
            denomination = parseDenomination(rule.getStr1());
        }

        // wyznacznie pozycji do rabatu
        ArrayList<TPozycjaDoRabatuKwotowego> pozycjedoRabatuLoyalty = new ArrayList<TPozycjaDoRabatuKwotowego>();
        // Items still at their base price go to the first list and items whose price already
        // differs go to the second; obliczRabatKwotowyDoPozycji receives the two lists separately.
        ArrayList<TPozycjaDoRabatuKwotowego> pozycjedoRabatu = new ArrayList<TPozycjaDoRabatuKwotowego>();

        // pbcznie z pozycji do rabatu wyznaczymy wartosc kwotowa rabatu do udzielenia
        for (int index = 0; index < discountSetter.getItemsCount(); index++) {
            // pozycje do rabatu kwotowego
            if (discountSetter.isItemStorno(index)) {
                continue;
            }
            if (discountSetter.isItemReturn(index)) {
                continue;
            }
            if (discountSetter.isItemPrepaid(index)) {
                continue;
            }
            if (discountSetter.isItemPackage(index)) {
                continue;
            }
            if (!discountSetter.isItemPriceOpenOrOnlyDiscountFromCard(index)) {
                continue; // nie udzielamy rabatów do cen z cenników specjalnych
            }
            // Items whose available quantity was already zeroed in the controller, for example by
            // a previous run of this method with the same controller, are skipped.
            if (!pozycjeDoRabatuKwotowego.isMoreThanZero(index)) {
                continue;
            }

            // Only exact equality of the current price and the base price puts an item in the
            // first list; any earlier price change sends it to the second.
            if (discountSetter.getPrice(index).compareTo(discountSetter.getItemBasePrice(index)) == 0) {
                pozycjedoRabatuLoyalty.add(new TPozycjaDoRabatuKwotowego(
                        discountSetter,
                        pozycjeDoRabatuKwotowego.isMoreThanZero(index),
                        index));
            } else {
                pozycjedoRabatu.add(new TPozycjaDoRabatuKwotowego(
                        discountSetter,
                        pozycjeDoRabatuKwotowego.isMoreThanZero(index),
                        index));
            }
        }

        // The target amount is taken from discountForPoints.getDiscountExpected() and is not
        // recomputed from the rule here.
        ArrayList<TPositionDiscount> discounts = TPCLoyaltyRuleTools.obliczRabatKwotowyDoPozycji(
                pozycjedoRabatuLoyalty,
                pozycjedoRabatu,
                discountForPoints.getDiscountExpected(),
                discountSetter.getValueDiscountPriceRoundupMethod(),
                true);
        // No item could take a discount, so nothing is applied and discountForPoints is left
        // unchanged.
        if (discounts.size() == 0) {
            return new TLoyaltyRuleCalculated();
        }

        // sprawdzamy czy udalo się udzielić rbaatu zaproponowanego
        INumber sumaRabatu = TNumbersFactory.ZERO;
        // sumujemy rabaty
        for (TPositionDiscount discount : discounts) {
            // Obliczenie wartości rowabatu
            sumaRabatu = sumaRabatu.add(discount.getValueDiscount().multiply(discount.getQuantity()).round(2));
        }

        // With a denomination the granted amount must match the expected value exactly: expected
        // 30.00 but 29.99 after per-item rounding marks the discount as rejected and applies
        // nothing. Without a denomination, a smaller sum is accepted as it is.
        if (denomination.isPositive() && sumaRabatu.compareTo(discountForPoints.getDiscountExpected()) != 0) {
            discountForPoints.setDiscountRejected(true);
            return new TLoyaltyRuleCalculated();
        }

        // udzielanie rabatu
        ArrayList descResult = new ArrayList<>();

        // naliczenie rabatu do pozycji - obliczenie proporcji w stosunku do wartości rabatu

        INumber pointsValue = calculatePointsValue(rule.getNumber1(), rule.getNumber2(), sumaRabatu, rule.getInt3());
        // discountValue sums the per-item discount recomputed after addDiscount, while pointsUsed
        // tracks the points handed out so far for the remainder rule below.
        INumber discountValue = TNumbersFactory.ZERO;
        INumber pointsUsed = TNumbersFactory.ZERO;

        ArrayList usedItems = new ArrayList<>();
        // Discounts are applied, logged and recorded in list order, and that order decides which
        // item receives the points remainder.
        for (int i = 0; i < discounts.size(); i++) {

            TPositionDiscount discount = discounts.get(i);
            INumber newDiscountValue = discount.getValueDiscount();

            INumber quantity = discount.getQuantity();

            // Both prices are read before addDiscount is called, so what is passed on below is the
            // price as it stood before this rule's discount.
            INumber newPrice = discountSetter.getPrice(discount.getIndex()).round(2);
            INumber basePrice = discountSetter.getItemBasePrice(discount.getIndex()).round(2);

            // Obliczenie wartości rabatu
            INumber itemDiscount = newDiscountValue.multiply(quantity).round(2);
            INumber itemDiscountValue = discount.getValueDiscount().multiply(quantity).round(2);

            // ostatnia pozycja otrzymuje pozostałą część punktów
            INumber itemPoints;
            // The last item gets pointsValue minus the points already given, so per-item points
            // add up exactly to pointsValue despite the 4-decimal truncation: with number1=10,
            // number2=1 and discounts of 12.34 and 17.66, pointsValue is 300, the first item gets
            // 123.4000 and the last gets 176.6.
            if (i == discounts.size() - 1) {
                itemPoints = pointsValue.subtract(pointsUsed);
            } else {
                itemPoints = (rule.getNumber1().multiply(itemDiscount)).divide(rule.getNumber2(), 4, INumber.ROUNDING_MODE.DOWN);
            }

            pointsUsed = pointsUsed.add(itemPoints);

            // Obliczenie wartości rabatu
            IDiscount itemDiscountAdapter = TDiscountFactory.createDiscountAdapter(
                    IDiscount.DiscountType.VALUE,
                    discount.getValueDiscount());

            // The per-item points are stored with the discount record that is passed to
            // addDiscount.
            TPCLDiscount discountPCL = TPCLDiscountFactory.createItemRule(
                    rule.getRuleId(),
                    rule.getExternalId(),
                    newDiscountValue,
                    itemDiscountAdapter,
                    ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED,
                    IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_RabatZaPunkty,
                    itemPoints
            );

            discountSetter.addDiscount(
                    discount.getIndex(),
                    discountPCL,
                    true,
                    false,
                    true);

            // The value reported for the item is recomputed from the setter's state after
            // addDiscount, using the prices captured earlier, and is recorded next to
            // itemDiscountValue, the planned amount.
            INumber newItemValueDiscount = TPCLoyaltyRuleTools.calculateRealDiscountedValue(discountSetter,
                    discount.getIndex(),
                    discount.getQuantity(),
                    newPrice,
                    basePrice);

            UUID itemUUID = discountSetter.getItemUUID(discount.getIndex());

            usedItems.add(TWebLoyaltyFactory.createPCLRuleUsedItem(
                    discount.getIndex().intValue(),
                    itemUUID,
                    TPCLRuleUsedItem.TPCLRuleUsedItemMode.DISCOUNT,
                    IDiscount.DiscountType.VALUE,
                    newItemValueDiscount,
                    itemDiscountValue,
                    quantity, itemPoints
            ));

            discountValue = discountValue.add(newItemValueDiscount);

            // After logging, the item's available quantity is set to zero in the passed
            // controller, so its isMoreThanZero check fails on any later use of that controller.
            logDiscountForPointsDiscountItems(discountSetter, discount, itemDiscount, itemPoints, journal);

            // ustawienie dostępnej ilości produktu
            pozycjeDoRabatuKwotowego.setAvailableQuantity(discount.getIndex(), TNumbersFactory.ZERO);
        }

        // discountForPoints receives the planned sum, while the rule description below carries
        // discountValue, the sum of the recomputed per-item values.
        discountForPoints.setDiscountValue(sumaRabatu);
        discountForPoints.setPointsUsed(pointsValue);

        descResult.add(TWebLoyaltyFactory.createRuleDescDiscount(
                rule,
                discountValue,
                null,
                null,
                pointsUsed,
                IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_RabatZaPunkty,
                usedItems,
                1,
                0
        ));

        logDiscountForPointsDiscountItems(sumaRabatu, pointsValue, journal);

        // Only this path builds the result with a description list; every early exit returns the
        // no-argument form.
        return new TLoyaltyRuleCalculated(descResult, true);
    }

    /**
     * Logs one applied item: its name, default barcode, quantity to three decimals, item discount
     * to two decimals and the raw points value.
     */
    private static void logDiscountForPointsDiscountItems(ILoyaltyDiscountSetter discountSetter,
            TPositionDiscount newDiscounts,
            INumber itemDiscount,
            INumber itemPoints,
            IEventJournal journal) throws ELoyaltyException {

        journal.logEvent(Level.INFO,
                "Numer pozycji: " + newDiscounts.getIndex()
                + ", produkt: " + discountSetter.getItemProductName(newDiscounts.getIndex().intValue())
                + ", kod: " + discountSetter.getItemProductDefaultBarcode(newDiscounts.getIndex().intValue())
                + ", ilość: " + discountSetter.getItemQuantity(newDiscounts.getIndex().intValue()).toStringFormatted("0.000")
                + " - udzielono rabat z reguły rabat za punkty - wartość rabatu w pozycji: " + itemDiscount.toStringFormatted("0.00") + ", wartość punktowa rabatu: " + itemPoints
        );
    }

    /**
     * Overload that logs the total discount and its points value once, after all items have been
     * applied.
     */
    private static void logDiscountForPointsDiscountItems(INumber sumaRabatu, INumber pointsValue, IEventJournal journal) throws ELoyaltyException {
        journal.logEvent(Level.INFO,
                "Całkowita wartość rabatu udzielonego z reguły rabat za punkty: " + sumaRabatu.toStringFormatted("0.00") + " wartość punktowa rabatu: " + pointsValue
        );
    }

    /**
     * Converts an amount to points as number1 * amount / number2, with int3 choosing the rounding:
     * 0 truncates and 1 rounds up to whole points, 3 keeps 4 decimals through divideStd, and 2 or
     * any other value uses divideStd at 0 decimals. For number1=3, number2=2 and amount 5.01 the
     * raw value 7.515 becomes 7 under rule 0 and 8 under rule 1.
     */
    private static INumber calculatePointsValue(INumber number1, INumber number2, INumber amount, int roundRule) {
        INumber result = (number1.multiply(amount));

        switch (roundRule) {
            case 0:
                result = result.divide(number2, 0, INumber.ROUNDING_MODE.DOWN);
                break;
            case 1:
                result = result.divide(number2, 0, INumber.ROUNDING_MODE.UP);
                break;
            case 2:
                result = result.divideStd(number2, 0);
                break;
            case 3:
                result = result.divideStd(number2, 4);
                break;
            default:
                result = result.divideStd(number2, 0);
        }
        return result;
    }

    /**
     *
     * Metoda do wyznaczania wartości proponowanego rabatu dla pozycji
     *
     * @param discountSetter          Przekazywany obiekt klasy ILoyaltyDiscountSetter
     * @param discountMax             Progowa wartość rabatu przekazana do wyznaczenia wartości rabatu dla pozycji<br>
     * @param amountRoundMethod       Przekazywana metoda zaokrąglania rabatu udzielanego do pozycji.<br>
     * @throws ELoyaltyException      Złapany wyjątek <br>
     *
     **/
    private static INumber calculateSuggestDiscount(ILoyaltyDiscountSetter discountSetter,
            INumber discountMax,
            TDiscountRoundup.ValueDiscountPriceRoundup amountRoundMethod) throws ELoyaltyException {

        INumber wartoscPozycjiPlacebyDoRabatu = TNumbersFactory.ZERO;

        // A new local controller is filled with each item's full quantity, including items skipped
        // below, so quantities zeroed in any other controller do not affect the suggestion.
        TPCLPruductUsedController pozycjeDoRabatuKwotowego = new TPCLPruductUsedController();
        ArrayList<TPozycjaDoRabatuKwotowego> pozycjedoRabatuKwotowego = new ArrayList<TPozycjaDoRabatuKwotowego>();

        // pbcznie z pozycji do rabatu wyznaczymy wartosc kwotowa rabatu do udzielenia
        for (int index = 0; index < discountSetter.getItemsCount(); index++) {
            // pozycje do rabatu kwotowego

            pozycjeDoRabatuKwotowego.setAvailableQuantity(index, discountSetter.getItemQuantity(index));

            // Only storno, prepaid and package items are skipped here; returns and price-list
            // items still count toward the value that can be discounted.
            if (discountSetter.isItemStorno(index)) {
                continue;
            }
            if (discountSetter.isItemPrepaid(index)) {
                continue;
            }
            if (discountSetter.isItemPackage(index)) {
                continue;
            }

            pozycjedoRabatuKwotowego.add(new TPozycjaDoRabatuKwotowego(
                    discountSetter,
                    pozycjeDoRabatuKwotowego.isMoreThanZero(index),
                    index));
            wartoscPozycjiPlacebyDoRabatu = wartoscPozycjiPlacebyDoRabatu.add(discountSetter.getItemValue(index));
        }

        INumber discountValue;
        // The amount to distribute is the smaller of the items' total value and the suggestion,
        // e.g. items worth 20.00 with a suggestion of 37.50 give 20.00.
        if (wartoscPozycjiPlacebyDoRabatu.compareTo(discountMax) > 0) {
            discountValue = discountMax;
        } else {
            discountValue = wartoscPozycjiPlacebyDoRabatu;
        }

        // All items go into the first list and the second list is empty, so no split by price is
        // made here.
        ArrayList<TPositionDiscount> discounts = TPCLoyaltyRuleTools.obliczRabatKwotowyDoPozycji(
                pozycjedoRabatuKwotowego,
                new ArrayList<TPozycjaDoRabatuKwotowego>(),
                discountValue,
                amountRoundMethod,
                true);

        // sprawdzamy czy udalo się udzielić rbaatu zaproponowanego
        INumber sumaRabatu = TNumbersFactory.ZERO;
        // sumujemy rabaty
        for (TPositionDiscount discount : discounts) {
            // Obliczenie wartości rowabatu
            sumaRabatu = sumaRabatu.add(discount.getValueDiscount().multiply(discount.getQuantity()).round(2));
        }

        // Returns the sum actually distributed, where each item's value times quantity is rounded
        // to 2 decimals, as in calculate.
        return sumaRabatu;
    }

    /**
     * Parses str1 as a number; if the whole string fails, only the text before the first space is
     * parsed, so "50 abc" gives 50. A second failure is not caught here.
     */
    private static INumber parseDenomination(String denomination) {
        try {
            return TNumbersFactory.createNumber(denomination);
        } catch (NumberFormatException ex) {
            return TNumbersFactory.createNumber(denomination.split(" ")[0]);
        }
    }

    /**
     * Result object of createRule: the constructor stores its five arguments in order, and with no
     * setters the getters return those values unchanged.
     */
    static private class TWebLoyaltyCheckerRuleRabatZaPunkty implements IWebLoyaltyCheckerRule.IWebLoyaltyCheckerRuleRabatZaPunkty {

        private INumber denomination = TNumbersFactory.ZERO;
        private INumber discountMax = TNumbersFactory.ZERO;
        private INumber availablePoints = TNumbersFactory.ZERO;
        private INumber suggestValue = TNumbersFactory.ZERO;
        private IWebLoyaltyDiscountRule.IPCLoyaltyDiscountForPoints discountForPoints = null;

        public TWebLoyaltyCheckerRuleRabatZaPunkty(
                INumber denomination,
                INumber discountMax,
                INumber availablePoints,
                INumber suggestValue,
                IWebLoyaltyDiscountRule.IPCLoyaltyDiscountForPoints discountForPoints) {

            // Every field is overwritten here, so the zero and null initialisers above never
            // remain after construction.
            this.denomination = denomination;
            this.discountMax = discountMax;
            this.availablePoints = availablePoints;
            this.suggestValue = suggestValue;
            this.discountForPoints = discountForPoints;
        }

        @Override
        public INumber getDenomination() {
            return denomination;
        }

        @Override
        public INumber getDiscountMax() {
            return discountMax;
        }

        @Override
        public INumber getAvailablePoints() {
            return availablePoints;
        }

        @Override
        public INumber getSuggestValue() {
            return suggestValue;
        }

        @Override
        public IWebLoyaltyDiscountRule.IPCLoyaltyDiscountForPoints getDiscountForPoints() {
            return discountForPoints;
        }

    }

}
