/*
 * Computes discounted and marked-up line values for a quantity at a net unit price, and works back
 * from a discounted value to a quantity. Every money amount is rounded to RoundPosition places
 * after each multiplication. DiscountRoundupMethod chooses where that rounding happens: on the
 * unit price, on the discounted line value, or on the discount amount that is then subtracted. The
 * discount entry points can also enforce a lower price limit by recomputing the percentage from
 * that limit, and they report this through the limited flag of the TDiscountRoundupResult they
 * return. calculateValuedDiscount instead takes the discount as an amount and returns a
 * TDiscountRoundupValue.
 */
package pl.com.galnolix.retail.roundup;

import pl.com.galnolix.retail.unitname.IUnitName;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDiscountRoundup {

    /**
     * Two decimal places, used for every money amount and unit price in this class.
     */
    private static final int RoundPosition = 2;

    /**
     * Each constant carries an int code from 1 to 3, so a stored setting can be mapped back with
     * createEnum.
     */
    public static enum DiscountRoundupMethod {

        DISCOUNT_IN_PRICE(1),
        DISCOUNT_IN_VALUE_1(2),
        DISCOUNT_IN_VALUE_2(3);

        private final int value;

        DiscountRoundupMethod(int origValue) {
            this.value = origValue;
        }

        /**
         * Linear search by code. An unknown code, such as 0, falls back to DISCOUNT_IN_VALUE_1
         * instead of failing.
         */
        public static DiscountRoundupMethod createEnum(int Number) {
            for (DiscountRoundupMethod z : DiscountRoundupMethod.values()) {
                if (z.value == Number) {
                    return z;
                }
            }
            return DISCOUNT_IN_VALUE_1;
        }

        public int getValue() {
            return value;
        }
    }

    public static enum ValueDiscountPriceRoundup {

        VDPR_ALWAYS_DOWN,
        VDPR_ALWAYS_UP,
        VDPR_STANDARD,
        VDPR_STANDARD_WITH_SPLIT_ITEMS
    }

    /**
     * discount is a percentage, and moveDecimalPoint(-2) turns it into a fraction, so 15 becomes
     * 0.15. priceLimit is the lowest allowed net unit price. The result carries itemValue, the
     * discount amount, the discounted value, the percentage actually applied (changed when the
     * limit bites) and whether the limit bit.
     */
    public static TDiscountRoundupResult calculateDiscountedBrutto(INumber discount, INumber priceNetto,
            INumber priceLimit, INumber quantity,
            DiscountRoundupMethod method) {
        boolean limited = false;
        INumber estimatedDiscount = TNumbersFactory.ZERO;
        INumber kwotaBezRabatu = TNumbersFactory.ZERO;
        INumber kwotaZRabatem = TNumbersFactory.ZERO;

        //wartość_pozycji = ilość_pozycji * cena_netto
        INumber itemValue = quantity.multiply(priceNetto.round(RoundPosition)).round(RoundPosition);

        // itemValue rounds the unit price before multiplying, and every branch measures
        // estimatedDiscount from it.
        switch (method) {
            // Rounds the discounted unit price first and multiplies by quantity afterwards.
            // Example: discount 10, price 20.00, limit 19.00, quantity 3. The price 18.00 is under
            // the limit, so the percentage becomes (1 - 19.00/20.00) * 100 = 5, the price becomes
            // 19.00, the value 57.00 and estimatedDiscount 60.00 - 57.00 = 3.00.
            case DISCOUNT_IN_PRICE:
                //cena_po_upuście_narzucie = cena_netto_nominalna * (1 - procent_upustu)
                INumber discountedPriceNetto = TNumbersFactory.createNumber(1).subtract(discount.moveDecimalPoint(-2)).multiply(priceNetto).round(RoundPosition);

                // The limit is checked on the rounded unit price. The ratio is rounded up at four
                // places, a hundredth of a percent, which for positive amounts keeps the new
                // percentage from going past what the limit allows. With a zero price the original
                // percentage is kept.
                if (discountedPriceNetto.compareTo(priceLimit) < 0) {
                    limited = true;
                    if (!priceNetto.isZero()) {
                        //discount = (1 - (cena_dolnego_limitu/cena_przy_zerowym_upuscie)) * 100
                        discount = TNumbersFactory.ONE
                                .subtract(priceLimit.divide(priceNetto, 4, INumber.ROUNDING_MODE.UP))
                                .moveDecimalPoint(2);
                    }

                    //cena_po_upuście_narzucie = cena_netto_nominalna * (1 - procent_upustu)
                    discountedPriceNetto = TNumbersFactory.createNumber(1)
                            .subtract(discount.moveDecimalPoint(-2))
                            .multiply(priceNetto)
                            .round(RoundPosition);
                }
                kwotaBezRabatu = itemValue;
                //wartość_pozycji = cena_po_upuście * ilość_pozycji
                kwotaZRabatem = discountedPriceNetto.multiply(quantity).round(RoundPosition);
                estimatedDiscount = kwotaBezRabatu.subtract(kwotaZRabatem);
                break;
            // Applies the percentage to the whole line value and rounds that product once.
            case DISCOUNT_IN_VALUE_1:
                //wartość_pozycji_po_upuście = wartość_pozycji * (1 - procent_upustu)
                INumber anInt = TNumbersFactory.createNumber(1).subtract(discount.moveDecimalPoint(-2));
                kwotaBezRabatu = priceNetto.multiply(quantity).round(RoundPosition);
                kwotaZRabatem = kwotaBezRabatu.multiply(anInt).round(RoundPosition);

                //wartość_minimum_po_uscie = cena_dol_limitu * ilość_pozycji
                INumber limitValue = priceLimit.multiply(quantity).round(RoundPosition);

                // Here the limit is compared as a line value, priceLimit times quantity, not per
                // unit. The recomputed percentage again comes from a ratio rounded up at four
                // places.
                if (kwotaZRabatem.compareTo(limitValue) < 0) {
                    limited = true;
                    if (!priceNetto.multiply(quantity).isZero()) {
                        // procent_upustu = (1 - (wartość_minimum_po_uscie / (cena_pocz * ilość_pozycji))) * 100
                        discount = TNumbersFactory.ONE
                                .subtract(limitValue.divide(priceNetto.multiply(quantity).round(RoundPosition), 4, INumber.ROUNDING_MODE.UP))
                                .moveDecimalPoint(2);
                    }
                    anInt = TNumbersFactory.createNumber(1).subtract(discount.moveDecimalPoint(-2));
                    kwotaZRabatem = priceNetto.multiply(quantity).round(RoundPosition).multiply(anInt).round(RoundPosition);
                }
                estimatedDiscount = itemValue.subtract(kwotaZRabatem);
                break;
            // Rounds the discount amount itself and then subtracts it, so when the product falls
            // between cents the result can differ by a cent from DISCOUNT_IN_VALUE_1.
            case DISCOUNT_IN_VALUE_2:
                //wartość_pozycji_po_upuście = wartość_pozycji * (1 - procent_upustu)
                INumber anInt1 = discount.moveDecimalPoint(-2);
                kwotaBezRabatu = priceNetto.multiply(quantity).round(RoundPosition);
                kwotaZRabatem = kwotaBezRabatu.subtract(kwotaBezRabatu.multiply(anInt1).round(RoundPosition));

                //wartość_minimum_po_uscie = cena_dol_limitu * ilość_pozycji
                INumber limitValue1 = priceLimit.multiply(quantity).round(RoundPosition);

                // When the limit bites, the percentage becomes (value - limit) / value rounded
                // down at four places. Example: value 60.00 and limit 57.00 give 0.05, so 5
                // percent, a discount of 3.00 and a result of 57.00.
                if (kwotaZRabatem.compareTo(limitValue1) < 0) {
                    limited = true;
                    kwotaBezRabatu = priceNetto.multiply(quantity).round(RoundPosition);
                    if (!kwotaBezRabatu.isZero()) {
                        discount = kwotaBezRabatu.subtract(limitValue1).divide(kwotaBezRabatu, 4, INumber.ROUNDING_MODE.DOWN).abs().moveDecimalPoint(2);
                    }
                    anInt1 = discount.moveDecimalPoint(-2);
                    kwotaBezRabatu = priceNetto.multiply(quantity).round(RoundPosition);
                    kwotaZRabatem = kwotaBezRabatu.subtract(kwotaBezRabatu.multiply(anInt1).round(RoundPosition));
                }
                estimatedDiscount = itemValue.subtract(kwotaZRabatem);
                break;
        }
        return new TDiscountRoundupResult(itemValue, estimatedDiscount, kwotaZRabatem, discount, limited);
    }

    /**
     * Same shape as the discount path, but it adds the percentage and has no limit, so limited is
     * always false. estimatedDiscount is the base minus the marked-up value, so a positive markup
     * gives a negative amount: a markup of 10 on 3 x 20.00 gives 60.00 - 66.00 = -6.00.
     */
    public static TDiscountRoundupResult calculateMarkupBrutto(INumber discount,
            INumber priceNetto, INumber priceLimit, INumber quantity,
            DiscountRoundupMethod method) {
        INumber estimatedDiscount = TNumbersFactory.ZERO;
        INumber kwotaBezRabatu = TNumbersFactory.ZERO;
        INumber kwotaZRabatem = TNumbersFactory.ZERO;
        //wartość_pozycji = ilość_pozycji * cena_netto
        kwotaBezRabatu = quantity.multiply(priceNetto.round(RoundPosition)).round(RoundPosition);

        switch (method) {
            // Rounds the marked-up unit price before multiplying by quantity.
            case DISCOUNT_IN_PRICE:
                kwotaZRabatem = TNumbersFactory.createNumber(1).add(discount.moveDecimalPoint(-2)).multiply(priceNetto).round(RoundPosition).multiply(quantity).round(RoundPosition);
                estimatedDiscount = kwotaBezRabatu.subtract(kwotaZRabatem);
                break;
            case DISCOUNT_IN_VALUE_1:
                //wartość_pozycji_po_narzucie = wartość_pozycji * (1 + procent_narzutu)
                INumber anrInt = TNumbersFactory.createNumber(1).add(discount.moveDecimalPoint(-2));

                kwotaZRabatem = priceNetto.multiply(quantity).round(RoundPosition);
                kwotaZRabatem = kwotaZRabatem.multiply(anrInt).round(RoundPosition);

                estimatedDiscount = kwotaBezRabatu.subtract(kwotaZRabatem);
                break;
            // Rounds the markup amount on its own before adding it to the line value.
            case DISCOUNT_IN_VALUE_2:
                //wartość_pozycji_po_narzucie = wartość_pozycji + wartość_pozycji * procent_narzutu
                anrInt = discount.moveDecimalPoint(-2);

                kwotaZRabatem = priceNetto.multiply(quantity).round(RoundPosition);
                kwotaZRabatem = kwotaZRabatem.add(kwotaZRabatem.multiply(anrInt).round(RoundPosition));

                estimatedDiscount = kwotaBezRabatu.subtract(kwotaZRabatem);
                break;
        }
        return new TDiscountRoundupResult(kwotaBezRabatu, estimatedDiscount, kwotaZRabatem, discount, false);
    }

    /**
     * Single-value variant with no quantity or limit. DISCOUNT_IN_PRICE is computed like
     * DISCOUNT_IN_VALUE_1, since the single value is the price the percent applies to.
     */
    public static TDiscountRoundupResult calculateDiscountedBrutto(INumber discount,
            INumber priceNetto, DiscountRoundupMethod method) {
        // Here priceNetto is the whole value. It is returned unrounded as the base, while the
        // discounted value and the discount amount are rounded.
        INumber kwotaBezRabatu = priceNetto;
        INumber kwotaZRabatem = priceNetto;
        INumber estimatedDiscount = TNumbersFactory.ZERO;

        switch (method) {
            case DISCOUNT_IN_PRICE:
            case DISCOUNT_IN_VALUE_1:
                //wartość_pozycji_po_upuście = wartość_pozycji * (1 - procent_upustu)
                kwotaZRabatem = kwotaBezRabatu.multiply(TNumbersFactory.createNumber(1).subtract(discount.moveDecimalPoint(-2))).round(RoundPosition);
                estimatedDiscount = kwotaBezRabatu.subtract(kwotaZRabatem);
                break;
            // Rounds the input to cents first, then rounds the discount amount before subtracting
            // it.
            case DISCOUNT_IN_VALUE_2:
                //wartość_pozycji_po_upuście = wartość_pozycji - wartość_pozycji * procent_upustu
                INumber anInt1 = discount.moveDecimalPoint(-2);
                estimatedDiscount = kwotaBezRabatu.round(RoundPosition).multiply(anInt1).round(RoundPosition);
                kwotaZRabatem = kwotaBezRabatu.subtract(estimatedDiscount).round(RoundPosition);
                break;
        }
        return new TDiscountRoundupResult(kwotaBezRabatu, estimatedDiscount, kwotaZRabatem, discount, false);
    }

    /**
     * The rounding position is passed as digitAfterComma, the same form as divideStd's other
     * scale arguments. A 100% discount or a zero price makes the divisor zero.
     */
    public static INumber calculateQuantityFromDiscountedBrutto(INumber discountVal,
            INumber priceNetto, INumber priceBrutto,
            int digitAfterComma,
            DiscountRoundupMethod method) {

        INumber quantity = TNumbersFactory.ZERO;
        // priceBrutto is the already discounted value that gets divided back into a quantity.
        INumber kwotaZRabatemNetto = priceBrutto;

        switch (method) {
            // Example: value 57.00, discount 5, price 20.00. The discounted unit price 19.00
            // divides 57.00 into 3.
            case DISCOUNT_IN_PRICE:
                //ilość = wartośćZRabatem / ( (1 - wartość_rabatu) * cenaNetto )
                quantity = kwotaZRabatemNetto.divideStd((
                        TNumbersFactory.ONE
                        .subtract(discountVal.moveDecimalPoint(-2))
                        .multiply(priceNetto).round(RoundPosition)), digitAfterComma);
                break;
            // Undoes the percentage first, keeping that intermediate result at two places, then
            // divides by the unit price: 57.00 / 0.95 = 60.00, and 60.00 / 20.00 = 3.
            case DISCOUNT_IN_VALUE_1:
            case DISCOUNT_IN_VALUE_2:
                //ilość = wartośćZRabatem / (1 - wartość_rabatu) / cenaNetto
                quantity = kwotaZRabatemNetto.divideStd(((TNumbersFactory.ONE.subtract(discountVal.moveDecimalPoint(-2)))), 2).divideStd(priceNetto, digitAfterComma);
                break;
            default:
                ;
        }
        return quantity;
    }

    /**
     * Uses the same formulas as the digitAfterComma overload, but the quotients are kept to four
     * places and the result is passed through unit.round.
     */
    public static INumber calculateQuantityFromDiscountedBrutto(INumber discountVal,
            INumber priceNetto, INumber priceBrutto, IUnitName unit,
            DiscountRoundupMethod method) {
        INumber quantity = TNumbersFactory.ZERO;
        INumber kwotaZRabatemNetto = priceBrutto;
        switch (method) {
            case DISCOUNT_IN_PRICE:
                //ilość = wartośćZRabatem / ( (1 - wartość_rabatu) * cenaNetto )
                quantity = unit.round(kwotaZRabatemNetto.divideStd((
                        TNumbersFactory.ONE
                        .subtract(discountVal.moveDecimalPoint(-2))
                        .multiply(priceNetto).round(RoundPosition)), 4));
                break;
            case DISCOUNT_IN_VALUE_1:
            case DISCOUNT_IN_VALUE_2:
                //ilość = wartośćZRabatem / (1 - wartość_rabatu) / cenaNetto
                quantity = unit.round(kwotaZRabatemNetto.divideStd(((TNumbersFactory.ONE.subtract(discountVal.moveDecimalPoint(-2)))), 2).divideStd(priceNetto, 4));
                break;
            default:
                ;
        }
        return quantity;
    }

    /**
     * discountValue here is an amount, not a percentage. pricePoci is the starting unit price and
     * priceMin is its floor. The unit price is recomputed from what remains after the discount,
     * and the value and discount are then rebuilt from it, so the returned discount is the one the
     * rounded price actually gives.
     */
    public static TDiscountRoundupValue calculateValuedDiscount(INumber discountValue,
            INumber pricePoci, INumber priceMin,
            INumber quantity) {
        INumber KoncoweckaOcenaNetto = TNumbersFactory.createNumber("0.01");
        INumber kwotaZRabatem = TNumbersFactory.ZERO;
        INumber kwotaBezRabatu = quantity.multiply(pricePoci).round(RoundPosition);

        // compareTo(...) < 1 means the remainder is at most 0.01. In that case the unit price
        // stays 0.01 and there is no division by quantity.
        if (kwotaBezRabatu.subtract(discountValue).compareTo(KoncoweckaOcenaNetto) < 1) {
            KoncoweckaOcenaNetto = KoncoweckaOcenaNetto;
        } else {
            KoncoweckaOcenaNetto = (kwotaBezRabatu.subtract(discountValue).divideStd(quantity, 2));
        }

        // Example: quantity 4, price 20.00, discount 10.00, priceMin 18.00. The price 70.00 / 4 =
        // 17.50 is raised to 18.00, giving a value of 72.00 and a discount of 8.00.
        if (KoncoweckaOcenaNetto.compareTo(priceMin) < 0) {
            KoncoweckaOcenaNetto = priceMin;
        }

        kwotaZRabatem = KoncoweckaOcenaNetto.multiply(quantity).round(RoundPosition);
        discountValue = kwotaBezRabatu.subtract(kwotaZRabatem);
        return new TDiscountRoundupValue(kwotaZRabatem, discountValue, KoncoweckaOcenaNetto);
    }
}
