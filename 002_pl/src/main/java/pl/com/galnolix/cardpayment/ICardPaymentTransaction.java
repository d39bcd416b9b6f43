/*
 * Executes one card operation from the data an ICardPaymentEditor supplies.
 */
package pl.com.galnolix.cardpayment;

public interface ICardPaymentTransaction {

	public void executePayment(ICardPaymentEditor aEditor);
	public boolean isLastTransactionAvailable();

}
