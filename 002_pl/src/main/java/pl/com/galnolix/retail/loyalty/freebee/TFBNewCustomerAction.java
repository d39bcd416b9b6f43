/*
 * Fixed new-customer action for FreeBee: discount level 0, a zero discount rate, no messages, and
 * it never asks for a new customer to be created.
 */
package pl.com.galnolix.retail.loyalty.freebee;

import pl.com.galnolix.retail.loyalty.ILoyaltyMessage;
import pl.com.galnolix.retail.loyalty.ILoyaltyNewCustomerAction;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TFBNewCustomerAction implements ILoyaltyNewCustomerAction {
    @Override
    public int getDiscountLevel() {
        return 0;
    }

    @Override
    public INumber getDiscountRate() {
        return TNumbersFactory.ZERO;
    }

    @Override
    public ILoyaltyMessage[] getMessage() {
        return new ILoyaltyMessage[]{};
    }

    @Override
    public boolean requestNewCustomer() {
        return false;
    }
}
