/*
 * Describes a discount as a kind, taken from DiscountType, plus an INumber amount.
 */
package pl.com.galnolix.retail.discount;

import pl.com.galnolix.utilities.numbers.INumber;

public interface IDiscount {
    
    public static enum DiscountType {NONE, RATE, VALUE, MARKUP_RATE, MARKUP_VALUE};
    
    INumber getValue();
    DiscountType getType();
    
}
