/*
 * Gives the no-op reaction of the PIM loyalty service to creating a new customer at the till: no
 * messages, no request for a new customer, a zero discount rate and discount level 0.
 */
package pl.com.galnolix.retail.loyalty.pim;

import pl.com.galnolix.retail.loyalty.ILoyaltyMessage;
import pl.com.galnolix.retail.loyalty.ILoyaltyNewCustomerAction;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Akcja wykonywana w trakcie zakładania nowego klienta w punkcie
 * sprzedaży
 *
 */
class TPimLoyNewCustomerAction implements ILoyaltyNewCustomerAction {

    @Override
    public ILoyaltyMessage[] getMessage() {
        // An empty array rather than null, so callers can iterate without a null check.
        return new ILoyaltyMessage[0];
    }

    @Override
    public boolean requestNewCustomer() {
        return false;
    }

    @Override
    public INumber getDiscountRate() {
        return TNumbersFactory.ZERO;
    }

    @Override
    public int getDiscountLevel() {
        return 0;
    }

}
