/*
 * Checked exception declared by the gift-card service's execute operations, optionally wrapping
 * the underlying cause.
 */
package pl.com.galnolix.giftcards;

public class EGiftCardsException extends Exception{

	private static final long serialVersionUID = 1L;

	public EGiftCardsException( String msg )
	{
		super( msg );
	}
	
	public EGiftCardsException( String msg, Throwable innerException ){
		super( msg, innerException );
	}	
}
