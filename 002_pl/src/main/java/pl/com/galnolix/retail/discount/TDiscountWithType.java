/*
 * Decorator that pairs an IDiscount with the loyalty rule origin it came from. Type and value are
 * forwarded to the wrapped discount, while the origin is stored here.
 */
package pl.com.galnolix.retail.discount;

import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.utilities.numbers.INumber;

class TDiscountWithType implements ILoyaltyDiscountSetter.IDiscountWithFrom{

    private IDiscount locDiscount = null;
    /**
     * The NOT_DEFINED initializer runs before the constructor body, which always overwrites it
     * with the argument, even a null one.
     */
    private ILoyaltyDiscountSetter.IDiscountFrom locRuleType = ILoyaltyDiscountSetter.DefaultDiscountFrom.NOT_DEFINED;
    
    TDiscountWithType(IDiscount locDiscount, ILoyaltyDiscountSetter.IDiscountFrom locRuleType) {
        this.locDiscount = locDiscount;
        this.locRuleType = locRuleType;
    }
    
    @Override
    public IDiscount.DiscountType getType() {
        // The wrapped discount is not checked at construction. A null one only shows up when type
        // or value is first read.
        return locDiscount.getType();
    }

    @Override
    public INumber getValue() {
        return locDiscount.getValue();
    }

    @Override
    public ILoyaltyDiscountSetter.IDiscountFrom getRuleType() {
        return locRuleType;
    }

}
