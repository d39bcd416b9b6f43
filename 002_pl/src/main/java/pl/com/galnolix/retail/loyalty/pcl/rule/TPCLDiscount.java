/*
 * Holds one discount that a rule produced for a sale line: the rule's identifier and external id,
 * the discount definition, its computed value, points used, mode, origin and text, with the
 * service type set to PC_LOYALTY. Objects are built through the public constructor, which replaces
 * null rule ids and discounts with defaults, and are copied through duplicate. After construction
 * only the discount value can change, through setDiscountValue.
 */
package pl.com.galnolix.retail.loyalty.pcl.rule;

import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPCLDiscount implements ILoyaltyDiscountSetter.IDiscountItemRule {

    private INumber discountValue = null;
    private INumber pointsUsed = TNumbersFactory.ZERO;
    private UdrIdentifier ruleId = null;
    private String externalId = "";
    private IDiscount discount = null;
    /**
     * No code path changes this field, and duplicate copies it from the source instance, so every
     * instance reports PC_LOYALTY.
     */
    private ILoyaltyDiscountSetter.ServiceType serviceType = ILoyaltyDiscountSetter.ServiceType.PC_LOYALTY;
    private ILoyaltyDiscountSetter.DiscountModeType modeType = ILoyaltyDiscountSetter.DiscountModeType.NOT_DEFINED;
    private ILoyaltyDiscountSetter.IDiscountFrom discountFrom = IWebLoyaltyDiscountRule.WebLoyaltyRuleType.NotDefined;
    private String discountText = "";

    /**
     * Leaves the field defaults in place; duplicate calls it and then overwrites every field.
     */
    TPCLDiscount() {
    }

    public TPCLDiscount( UdrIdentifier ruleId, String externalId, INumber discountValue, IDiscount discount,
            ILoyaltyDiscountSetter.DiscountModeType discountModeType, ILoyaltyDiscountSetter.IDiscountFrom discountFrom,
            String discountText, INumber pointsUsed ) {
        super();
        // A null rule id becomes the factory's null identifier, and a null discount becomes a NONE
        // discount of zero, so getRuleId, getDiscount and duplicate never meet null in these two
        // fields. The other arguments, including externalId and pointsUsed, are stored exactly as
        // passed.
        if( ruleId == null ) {
            ruleId = TUdrIdFactory.createIdFactory()
                    .createNullIdentifier();
        }
        if( discount == null ) {
            discount = TDiscountFactory.createDiscountAdapter( IDiscount.DiscountType.NONE, TNumbersFactory.ZERO );
        }
        // Builds an adapter from the passed discount's type and value instead of storing the
        // caller's object.
        this.discount = TDiscountFactory.createDiscountAdapter( discount.getType(), discount.getValue() );
        this.discountValue = discountValue;
        this.ruleId = ruleId;
        this.externalId = externalId;
        this.modeType = discountModeType;
        this.discountFrom = discountFrom;
        this.pointsUsed = pointsUsed;
        this.discountText = discountText;
    }

    @Override
    public IDiscount getDiscount() {
        return this.discount;
    }

    @Override
    public INumber getDiscountValue() {
        return this.discountValue;
    }

    @Override
    public INumber getPointsUsed() {
        return this.pointsUsed;
    }

    @Override
    public UdrIdentifier getRuleId() {
        return this.ruleId;
    }

    @Override
    public String getExternalId() {
        return this.externalId;
    }

    @Override
    public ILoyaltyDiscountSetter.DiscountModeType getType() {
        return this.modeType;
    }

    @Override
    public void setDiscountValue( INumber discountValue ) {
        this.discountValue = discountValue;
    }

    @Override
    public ILoyaltyDiscountSetter.ServiceType getServiceType() {
        return this.serviceType;
    }

    @Override
    public ILoyaltyDiscountSetter.IDiscountItemRule duplicate() {
        TPCLDiscount newTPCLDiscount = new TPCLDiscount();
        newTPCLDiscount.discount = TDiscountFactory
                .createDiscountAdapter( discount.getType(), discount.getValue() );
        newTPCLDiscount.discountValue = TNumbersFactory.createNumber( discountValue );
        newTPCLDiscount.pointsUsed = TNumbersFactory.createNumber( pointsUsed );
        newTPCLDiscount.ruleId = ruleId.duplicateUdr();
        // new String throws NullPointerException when externalId is null, so duplicate expects a
        // non-null external id.
        newTPCLDiscount.externalId = new String( externalId );
        newTPCLDiscount.modeType = modeType;
        newTPCLDiscount.serviceType = serviceType;
        newTPCLDiscount.discountFrom = discountFrom;
        newTPCLDiscount.discountText = discountText;

        return newTPCLDiscount;
    }

    @Override
    public ILoyaltyDiscountSetter.IDiscountFrom getDiscountFrom() {
        return this.discountFrom;
    }

    @Override
    public String getDiscountText() {
        return this.discountText;
    }
}
