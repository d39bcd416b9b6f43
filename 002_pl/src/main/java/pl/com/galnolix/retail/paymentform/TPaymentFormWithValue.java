/*
 * Pairs a payment form with a current amount and an original amount; only the current amount can
 * be changed after construction.
 */
package pl.com.galnolix.retail.paymentform;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Forma platnosci z przypisana wartością
 */
public class TPaymentFormWithValue implements IPaymentFormWithValue {
	private INumber value = TNumbersFactory.ZERO;
	/**
	 * Stays ZERO when the two-argument constructor is used.
	 */
	private INumber orginalValue = TNumbersFactory.ZERO;
	private IPaymentForm paymentForm = null;
	
	public TPaymentFormWithValue(IPaymentForm paymentForm, INumber value, INumber orginalValue) {
		// Sets the form and the value first, then replaces the default original value.
		this(paymentForm,value);
		this.orginalValue = orginalValue;
	}
	
	public TPaymentFormWithValue(IPaymentForm paymentForm, INumber value) {
		this.value = value;
		this.paymentForm = paymentForm;
	}

	@Override
	public IPaymentForm getPaymentForm() {
		return paymentForm;
	}

	@Override
	public void setValue(INumber value) {
		this.value = value;
		
	}

	@Override
	public INumber getValue() {
		return value;
	}

	@Override
	public INumber getOrginalValue() {
		return orginalValue;
	}

}
