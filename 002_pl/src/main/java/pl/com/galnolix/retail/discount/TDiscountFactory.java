/*
 * Static factory methods that build discount objects from a type and a value, optionally tagged
 * with the loyalty rule origin through IDiscountFrom. The loyalty wrapper class is
 * package-private, so code outside the package can only get it through this factory.
 */
package pl.com.galnolix.retail.discount;

import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.utilities.numbers.INumber;

public class TDiscountFactory {
    
    public static IDiscount createDiscountAdapter(IDiscount.DiscountType type, INumber value) {
        return new TDiscount(type, value);
    }
    
    /**
     * Wraps the given discount. The result delegates type and value reads to it on every call, so
     * those reads follow whatever the wrapped object returns.
     */
    public static ILoyaltyDiscountSetter.IDiscountWithFrom createDiscountAdapter(IDiscount discount, ILoyaltyDiscountSetter.IDiscountFrom ruleType) {
        return new TDiscountWithType(discount, ruleType);
    }
    
    /**
     * Builds the plain discount first and then wraps it. The result behaves the same as calling
     * the other two overloads in sequence.
     */
    public static ILoyaltyDiscountSetter.IDiscountWithFrom createDiscountAdapter(IDiscount.DiscountType type, INumber value, ILoyaltyDiscountSetter.IDiscountFrom ruleType) {
        return new TDiscountWithType(new TDiscount(type, value), ruleType);
    }
}
