/*
 * Declares one lookup that returns the discount rules for a product code, limited to the given set
 * of rule types.
 */
package pl.com.galnolix.retail.loyalty;

import java.util.HashSet;
import java.util.List;

public interface IRuleManager {

    List<IWebLoyaltyDiscountRule> getRulesForProductCode( final String  code, final HashSet<IWebLoyaltyDiscountRule.WebLoyaltyRuleType> ruleToMatchTypes );
    
}
