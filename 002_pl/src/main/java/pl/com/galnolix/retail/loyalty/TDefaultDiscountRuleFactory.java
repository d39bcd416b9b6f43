/*
 * Static entry point that builds a TDefaultDiscountItemRule by passing all four arguments to its
 * constructor, where a null discount becomes a zero NONE discount.
 */
package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.utilities.numbers.INumber;

public class TDefaultDiscountRuleFactory {
    public static TDefaultDiscountItemRule createItemRule(INumber discountValue, final IDiscount discount, final ILoyaltyDiscountSetter.DiscountModeType modeType, final ILoyaltyDiscountSetter.IDiscountFrom discountFrom) {
        return new TDefaultDiscountItemRule(discountValue, discount, modeType, discountFrom);
    }
}
