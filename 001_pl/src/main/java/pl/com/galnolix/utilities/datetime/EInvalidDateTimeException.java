/*
 * Checked exception for invalid date or time values; each constructor forwards the message, and
 * the cause when one is given, to Exception.
 */
package pl.com.galnolix.utilities.datetime;

public class EInvalidDateTimeException extends Exception {

	private static final long serialVersionUID = 1L;

	public EInvalidDateTimeException( String message, String errObjName )
	{
		super(message);
	}
	public EInvalidDateTimeException( String message )
	{
		super(message);
	}
	public EInvalidDateTimeException( String message, String errObjName, Throwable th )
	{
		super( message, th);
	}
	public EInvalidDateTimeException( String message, Throwable th )
	{
		super( message, th);
	}
}
