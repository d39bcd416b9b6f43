/*
 * Checked exception raised when a store chain status command type or command name is not
 * recognised. The four constructors differ only in whether a cause is attached, because the detail
 * text is not passed to the superclass.
 */
package pl.com.galnolix.retail.storechainworker;

/**
 * Exception thrown by the TStoreChainStatusWorker class.
 */
public class EStoreServerConfigException extends Exception{
	private static final long serialVersionUID = 1L;
	
	public EStoreServerConfigException( String msg, String detail ){
		super( msg );
	}
	
	public EStoreServerConfigException( String msg ){
		super( msg );
	}
	
	public EStoreServerConfigException( String msg, String detail, Throwable nestedTh ){
		super( msg, nestedTh );
	}
	
	public EStoreServerConfigException( String msg, Throwable nestedTh ){
		super( msg, nestedTh );
	}
}
