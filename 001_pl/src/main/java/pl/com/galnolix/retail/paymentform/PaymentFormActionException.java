/*
 * Checked exception thrown by payment form actions such as deleting or writing a form; each
 * constructor passes the message, and the cause where given, to Exception.
 */
package pl.com.galnolix.retail.paymentform;

/**
 * Wyjątek podczas operacji modyfikowania danych formy płatności.
 */
public class PaymentFormActionException extends Exception
{
	private static final long serialVersionUID = 1L;

	public PaymentFormActionException(String message, String sql)
	{
		super(message);
	}

	public PaymentFormActionException(String message)
	{
		super(message);
	}

	public PaymentFormActionException(String message, String sql, Throwable t)
	{
		super(message, t);
	}

	public PaymentFormActionException(String message, Throwable t)
	{
		super(message, t);
	}
}
