/*
 * Checked tag exception; constructors taking details discard that value, passing only the message
 * and optional cause to Exception.
 */
package pl.com.galnolix.cardpayment;

public class ETagException extends Exception
{
	private static final long serialVersionUID = 1L;

	/*CONSTRUCTORS.
   * 
   */
  public  ETagException(String message, String details)
  {
    super(message);
  }
  
  public  ETagException(String message)
  {
    super(message);
  }
  
  public  ETagException(String message, String details, Throwable throwable)
  {
    super(message, throwable);
  }
  
  public  ETagException(String message, Throwable throwable)
  {
    super(message, throwable);
  }
}
