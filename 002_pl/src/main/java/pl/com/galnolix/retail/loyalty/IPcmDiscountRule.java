/*
 * Empty base for card discount rules. Both nested subtypes carry a rate and threshold value;
 * readRuleNewCustomer returns the new-customer kind, which adds a discount level.
 */
package pl.com.galnolix.retail.loyalty;

import pl.com.galnolix.utilities.numbers.INumber;

public interface IPcmDiscountRule {

    public static interface IPcmThresholdDiscountRule extends IPcmDiscountRule {

        public INumber getDiscountRate();

        public INumber getThresholdValue();

        public boolean isDiscountChangePermanent();
    }

    public static interface IPcmThresholdNewCustomerRule extends IPcmDiscountRule {

        public INumber getDiscountRate();

        public INumber getThresholdValue();

        public int getDiscountLevel();
    }
}
