/*
 * One payment run, started by executePayment with the editor holding its input and results.
 */
package pl.com.galnolix.cardpayment;

public interface ICardPaymentTransaction
{
	  public void       executePayment        (ICardPaymentEditor editor);
}
