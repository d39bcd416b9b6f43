/*
 * Holds the result of calculateValuedDiscount in final fields set by the constructor and read only
 * through getters: the line value after the discount, the discount amount actually given, and the
 * unit price used to reach them.
 */
package pl.com.galnolix.retail.roundup;

import pl.com.galnolix.utilities.numbers.INumber;

public class TDiscountRoundupValue {

    private final INumber valueAfterDiscount;
    private final INumber totalDiscountedValue;
    private final INumber price;

    public TDiscountRoundupValue(INumber valueAD, INumber discountValue,
            INumber priceNetto) {
        this.valueAfterDiscount = valueAD;
        this.totalDiscountedValue = discountValue;
        this.price = priceNetto;
    }

    public INumber getValueAfterDiscount() {
        return valueAfterDiscount;
    }

    public INumber getTotalDiscountedValue() {
        return totalDiscountedValue;
    }

    public INumber getPrice() {
        return price;
    }

}
