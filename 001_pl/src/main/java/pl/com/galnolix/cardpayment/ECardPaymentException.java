/*
 * Checked exception for card payment failures; the details argument is accepted but never stored,
 * so only the message and the cause are kept.
 */
package pl.com.galnolix.cardpayment;

public class ECardPaymentException extends Exception
{
	private static final long serialVersionUID = 1L;

	/*CONSTRUCTORS.
   * 
   */
  public  ECardPaymentException(String message, String details)
  {
    super(message);
  }
  
  public  ECardPaymentException(String message)
  {
    super(message);
  }
  
  public  ECardPaymentException(String message, String details, Throwable throwable)
  {
    super(message, throwable);
  }
  
  public  ECardPaymentException(String message, Throwable throwable)
  {
    super(message, throwable);
  }
}
