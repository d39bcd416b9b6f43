/*
 * Name and description of one registered payment service.
 */
package pl.com.galnolix.cardpayment;

public interface ICardPaymentServiceInfo
{
	public String		getName			();
	public String		getDescription	();

}
