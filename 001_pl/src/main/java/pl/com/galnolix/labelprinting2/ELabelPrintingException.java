/*
 * Checked exception thrown by label-printing calls; it carries a message and, optionally, the
 * underlying cause.
 */
package pl.com.galnolix.labelprinting2;

public class ELabelPrintingException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ELabelPrintingException(String arg)
	{
		super(arg);
	}

	public ELabelPrintingException(String arg, Throwable cause)
	{
		super(arg, cause);
	}
}
