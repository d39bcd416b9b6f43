/*
 * Checked exception that generateException raises from a reply's Exception struct. Its
 * constructors keep only the message and the optional cause, not the detail text.
 */
package pl.com.galnolix.retail.storechainworker;

public class EStoreServerDsException extends Exception{
	private static final long serialVersionUID = 1L;
	
	public EStoreServerDsException( String msg, String detail ){
		super( msg );
	}
	
	public EStoreServerDsException( String msg ){
		super( msg );
	}
	
	public EStoreServerDsException( String msg, String detail, Throwable nestedTh ){
		super( msg, nestedTh );
	}
	
	public EStoreServerDsException( String msg, Throwable nestedTh ){
		super( msg, nestedTh );
	}
	
}
