/*
 * Checked exception for packet errors, holding a message and optionally a cause. Every constructor
 * passes only those two values to Exception.
 */
package pl.com.galnolix.tango.engine;

public class ETangoPacketException extends Exception
{

	private static final long	serialVersionUID	= 1L;

	public ETangoPacketException(String comment, String packetData)
	{
		super(comment);
	}

	public ETangoPacketException(String comment)
	{
		super(comment);
	}
	public ETangoPacketException(String comment,String packetData,Throwable cause)
	{
		super(comment,cause);
	}
	public ETangoPacketException(String comment,Throwable cause)
	{
		super(comment,cause);
	}
}
