/*
 * Checked exception that data-source lookups throw on failure, optionally carrying a cause.
 */
package pl.com.galnolix.retail.pricechecker;

public class EPriceCheckerException extends Exception {
	private static final long serialVersionUID = -7351311376725083420L;
	
	public EPriceCheckerException(String message){
		super(message);
	}

	public EPriceCheckerException(String message, Throwable e){
		super(message, e);
	}
	
}
