/*
 * Checked exception carrying only a message; getRequestIdWithThrow declares it.
 */
package pl.com.galnolix.pcloyaltyinterface;

public class TPCLoyaltyRequestIdException extends Exception 
{
	private static final long serialVersionUID = 1L;

	public TPCLoyaltyRequestIdException(String message)
	{
		super(message);
	}
}
