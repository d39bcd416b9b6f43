/*
 * Holds a loyalty discount coupon: its code, amount, priority, validity dates and rule id. The
 * discount it reports is derived on every call from the amount alone. The coupon type and priority
 * can be changed after construction.
 */
package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public class TDiscountCoupon implements ISaleTransactionInfo.ILoyaltyDiscountCoupon {
    private String code;
    private INumber  value;
    private IDiscount.DiscountType discountType;
    private int priority;
    private IDateTime validTo = null;
    private IDateTime validFrom = null;
    /**
     * Stays null when the two-argument constructor is used, like validFrom, validTo and
     * discountType; priority then defaults to 0.
     */
    private Integer ruleId = null;

    public TDiscountCoupon( final String code, final INumber value  ){
        this.code = code;
        this.value = value;
    }

    /**
     * Parameter order is validTo before validFrom, the reverse of how they are assigned below.
     */
    public TDiscountCoupon( final String code, final int priority, final INumber value, final IDateTime validTo, final IDateTime validFrom, Integer ruleId  ) {
       this( code, value  );
       this.validFrom = validFrom;
       this.validTo = validTo;
       this.priority = priority;
       this.ruleId = ruleId;
    }

    @Override
    public String getCouponCode() {
        return code;
    }

    @Override
    public IDiscount getDiscount() {
        // Zero yields a NONE discount and any other amount a VALUE discount; for example, value 10
        // gives VALUE 10. The type set through setCouponType is not consulted here.
        if ( value.isZero() )
            return TDiscountFactory.createDiscountAdapter( IDiscount.DiscountType.NONE, value  );
        else
            return TDiscountFactory.createDiscountAdapter( IDiscount.DiscountType.VALUE, value );
    }

    @Override
    public void setCouponType(final IDiscount.DiscountType couponType) {
        this.discountType = couponType;
    }

    @Override
    public void setCouponPriority(final int priority) {
        this.priority = priority;
    }

    @Override
    public IDiscount.DiscountType getCouponType() {
        return discountType;
    }

    @Override
    public int getCouponPriority() {
        return priority;
    }

    @Override
    public IDateTime getValidTo() {
        return validTo;
    }

    @Override
    public IDateTime getValidFrom() {
        return validFrom;
    }

    @Override
    public Integer getRuleId() {
        return ruleId;
    }
}
