/*
 * Checked exception that may carry an EPCLoyaltyWSError; the message-and-cause constructor leaves
 * it null, so getWsError can return null.
 */
package pl.com.galnolix.pcloyaltyinterface;

public class EPCLoyaltyInterfaceException extends Exception 
{
	private static final long serialVersionUID = 1L;
	private EPCLoyaltyWSError wsError = null; 
	
	public EPCLoyaltyInterfaceException(EPCLoyaltyWSError wsError, String message)
	{
		super(message);
		this.wsError = wsError;
	}

	public EPCLoyaltyInterfaceException(String message, Throwable cause)
	{
		super(message, cause);
	}
		
	public EPCLoyaltyWSError getWsError() 
	{
		return this.wsError;
	}
}
