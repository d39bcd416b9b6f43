/*
 * Checked exception for coupon payment failures. Besides the message and optional cause, it
 * carries a flag telling the caller whether retrying the operation is suggested.
 */
package pl.com.galnolix.coupons;

public class ECouponsException extends Exception
{
	private static final long serialVersionUID = 1L;
	private final boolean retrySuggested;
	
	public ECouponsException(String s, boolean retrySuggested)
	{
		super(s);
		this.retrySuggested = retrySuggested;
	}
	
	public ECouponsException(java.lang.String s, Throwable cause, boolean retrySuggested) 
	{
		super(s, cause);
		this.retrySuggested = retrySuggested;
	}

	public boolean isRetrySuggested()
	{
		return retrySuggested;
	}
	
	
}
