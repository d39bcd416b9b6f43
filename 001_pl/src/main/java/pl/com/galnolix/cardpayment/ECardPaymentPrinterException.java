/*
 * Checked exception for card payment printing failures. As in ECardPaymentException, the details
 * argument is dropped and only the message and the cause reach Exception.
 */
package pl.com.galnolix.cardpayment;

public class ECardPaymentPrinterException extends Exception
{
	private static final long serialVersionUID = 1L;

	/*CONSTRUCTORS.
   * 
   */
  public  ECardPaymentPrinterException(String message, String details)
  {
    super(message);
  }
  
  public  ECardPaymentPrinterException(String message)
  {
    super(message);
  }
  
  public  ECardPaymentPrinterException(String message, String details, Throwable throwable)
  {
    super(message, throwable);
  }
  
  public  ECardPaymentPrinterException(String message, Throwable throwable)
  {
    super(message, throwable);
  }
}
