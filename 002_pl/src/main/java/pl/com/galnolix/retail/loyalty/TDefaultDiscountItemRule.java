/*
 * Holds a discount item rule built from a caller-supplied value, discount, mode and source. It has
 * no rule id, external id or points of its own. The public constructor, usually reached through
 * TDefaultDiscountRuleFactory, always stores a non-null discount adapter. duplicate() builds an
 * independent copy through the private constructor. Only the discount value can change after
 * construction.
 */
package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDefaultDiscountItemRule implements ILoyaltyDiscountSetter.IDiscountItemRule {

    /**
     * serviceType and discountText have no setter, so they stay DEFAULT and "" on every instance,
     * including copies.
     */
    private INumber discountValue = null;
    private ILoyaltyDiscountSetter.DiscountModeType modeType = ILoyaltyDiscountSetter.DiscountModeType.NOT_DEFINED;
    private IDiscount discount = null;
    private ILoyaltyDiscountSetter.ServiceType serviceType = ILoyaltyDiscountSetter.ServiceType.DEFAULT;
    private ILoyaltyDiscountSetter.IDiscountFrom discountFrom = ILoyaltyDiscountSetter.DefaultDiscountFrom.NOT_DEFINED;
    private String discountText = "";

    /**
     * Used only by duplicate(), which fills every field itself.
     */
    private TDefaultDiscountItemRule() {

    }

    public TDefaultDiscountItemRule(INumber discountValue, final IDiscount discount, final ILoyaltyDiscountSetter.DiscountModeType modeType, final ILoyaltyDiscountSetter.IDiscountFrom discountFrom) {

        // A null discount becomes a NONE discount with value zero, so getDiscount() and
        // duplicate() can dereference it without a check.
        if ( discount == null ) {
            this.discount = TDiscountFactory.createDiscountAdapter( IDiscount.DiscountType.NONE, TNumbersFactory.ZERO );
        }
        else {
            // Builds a fresh adapter from the caller's type and value instead of keeping the
            // passed object.
            this.discount = TDiscountFactory.createDiscountAdapter( discount.getType(), discount.getValue() );
        }
        
        this.discountValue = discountValue;
        this.modeType = modeType;
        this.discountFrom = discountFrom;
    }

    @Override
    public IDiscount getDiscount() {
        return discount;
    }

    @Override
    public INumber getDiscountValue() {
        return discountValue;
    }

    /**
     * The constant answers below mark a rule that spends no points and is tied to no stored rule:
     * zero points, a null identifier and an empty external id.
     */
    @Override
    public INumber getPointsUsed() {
        return TNumbersFactory.ZERO;
    }

    @Override
    public UdrIdentifier getRuleId() {
        return TUdrIdFactory.createIdFactory().createNullIdentifier();
    }

    @Override
    public String getExternalId() {
        return "";
    }

    @Override
    public ILoyaltyDiscountSetter.DiscountModeType getType() {
        return modeType;
    }

    @Override
    public void setDiscountValue(final INumber value) {
        discountValue = value;
    }

    @Override
    public ILoyaltyDiscountSetter.ServiceType getServiceType() {
        return serviceType;
    }

    @Override
    public ILoyaltyDiscountSetter.IDiscountItemRule duplicate() {

        // The private constructor is used because the public one would reapply the null-discount
        // substitution, which is not needed since discount is already non-null.
        final TDefaultDiscountItemRule copy = new TDefaultDiscountItemRule();

        copy.discount = TDiscountFactory.createDiscountAdapter( discount.getType(), discount.getValue() );
        // createNumber gives the copy its own number object, so a later setDiscountValue on either
        // rule does not touch the other.
        copy.discountValue = TNumbersFactory.createNumber( discountValue );
        copy.modeType = modeType;
        copy.serviceType = serviceType;
        copy.discountFrom = discountFrom;
        copy.discountText = discountText;

        return copy;
    }

    @Override
    public ILoyaltyDiscountSetter.IDiscountFrom getDiscountFrom() {
        return discountFrom;
    }

    @Override
    public String getDiscountText() {
        return discountText;
    }
}
