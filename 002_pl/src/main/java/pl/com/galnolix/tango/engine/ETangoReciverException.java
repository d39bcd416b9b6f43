/*
 * Checked exception for receiver errors, holding a message and optionally a cause. Every
 * constructor passes only those two values to Exception.
 */
package pl.com.galnolix.tango.engine;

public class ETangoReciverException extends Exception
{

	private static final long	serialVersionUID	= 1L;

	public ETangoReciverException(String comment, String packetData)
	{
		super(comment);
	}

	public ETangoReciverException(String comment)
	{
		super(comment);
	}
	public ETangoReciverException(String comment,String packetData,Throwable cause)
	{
		super(comment,cause);
	}
	public ETangoReciverException(String comment,Throwable cause)
	{
		super(comment,cause);
	}
}
