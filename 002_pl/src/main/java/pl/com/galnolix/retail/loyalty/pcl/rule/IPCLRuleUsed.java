/*
 * Describes one rule applied to a transaction: its identifier, name, type and external id, the
 * discount amounts, the coupon role, code, value and account, the list of items it touched, and
 * its hit count and limit. It also has a status setter, a debug hook and a comparison with another
 * applied rule. The nested enums give the coupon role and the status values accepted by setOption.
 */
package pl.com.galnolix.retail.loyalty.pcl.rule;

import java.util.List;

import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IPCLRuleUsed {

    UdrIdentifier getRuleId();

    String getRuleName();

    IWebLoyaltyDiscountRule.WebLoyaltyRuleType getRuleType();

    String getRuleExternalId();

    INumber getDiscount();

    INumber getDiscountExpected();

    INumber getDiscountPercent();

    CouponUseType getCouponUse();

    String getCouponCode();

    UdrIdentifier getAccountId();

    INumber getCouponValue();

    ISaleTransactionInfo.ILoyaltyDiscountCoupon getCoupon();

    List<TPCLRuleUsedItem> getUsedItemList();

    int getHitCount();

    int getLimit();

    int getStatusAsInteger();

    void setOption( TPCLRuleUsedStatus option );

    void debug();

    boolean compareToUsedRule( IPCLRuleUsed otherRuleUsed );

    enum CouponUseType {
        None, Emission, Consuption
    }

    enum TPCLRuleUsedStatus {
        OK, NOTIFY_READ
    }
}
