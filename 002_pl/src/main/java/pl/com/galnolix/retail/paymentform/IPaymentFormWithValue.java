/*
 * Pairs a payment form with an amount, alongside a second value returned by getOrginalValue.
 */
package pl.com.galnolix.retail.paymentform;

import pl.com.galnolix.utilities.numbers.INumber;

public interface IPaymentFormWithValue {
    IPaymentForm getPaymentForm();
    void setValue(INumber value);
    INumber getValue();
    INumber getOrginalValue();
}
