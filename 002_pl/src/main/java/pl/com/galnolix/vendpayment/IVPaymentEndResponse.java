package pl.com.galnolix.vendpayment;

import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Summary of a finished deposit, in the same units as the started amount.
 */
public interface IVPaymentEndResponse {
	/**
	 * Wpłacono do kasy
	 * @return
	 */
	public INumber amountReceived();
	
	/**
	 * Wydano z zasobnika
	 * @return
	 */
	public INumber amountDispensed();
	
	/**
	 * Pozostało w zasobniku
	 * @return
	 */
	public INumber amountLeftToReturn();

}
