/*
 * An otherwise empty interface that nests one read-only view: four number getters and the
 * discount-for-points record they relate to.
 */
package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.utilities.numbers.INumber;

public interface IWebLoyaltyCheckerRule {

    interface IWebLoyaltyCheckerRuleRabatZaPunkty {
        INumber getDenomination();
        INumber getDiscountMax();
        INumber getAvailablePoints();
        INumber getSuggestValue();
        IWebLoyaltyDiscountRule.IPCLoyaltyDiscountForPoints getDiscountForPoints();
    }
}
