/*
 * Checked exception declared by the payment form list editor when reading a form's identifier,
 * name, type or change flag by index; constructors forward message and cause to Exception.
 */
package pl.com.galnolix.retail.paymentform;

/**
 * Nieprawidłowy parametr w zapytaniu.
 */
public class PaymentFormInvalidParameterException extends Exception
{

	private static final long serialVersionUID = 1L;

	public PaymentFormInvalidParameterException(String message, String sql)
	{
		super(message);
	}

	public PaymentFormInvalidParameterException(String message)
	{
		super(message);
	}

	public PaymentFormInvalidParameterException(String message, String sql, Throwable t)
	{
		super(message, t);
	}

	public PaymentFormInvalidParameterException(String message, Throwable t)
	{
		super(message, t);
	}
}
