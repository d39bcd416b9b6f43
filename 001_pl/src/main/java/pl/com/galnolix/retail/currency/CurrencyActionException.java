/*
 * Checked exception for failed currency actions; its message is the first string argument, and the
 * forms taking a Throwable also carry it as the cause.
 */
package pl.com.galnolix.retail.currency;

public class CurrencyActionException extends java.lang.Exception {

	private static final long serialVersionUID = 1L;

	public CurrencyActionException(String parzKod, String parzArgument){
		super(parzKod);
	}

	public CurrencyActionException(String parzKod){
		super(parzKod);
	}

	public CurrencyActionException(String parzKod, String parzArgument, Throwable e){
		super(parzKod, e);
	}
	
	public CurrencyActionException(String parzKod, Throwable e){
		super(parzKod, e);
	}

}
