/*
 * Checked exception for BonCard client start-up failures, timeouts, bad card-code length and
 * malformed server replies, optionally wrapping the cause.
 */
package pl.com.galnolix.giftcards.boncard;

class EBoncardGcCommunicationException extends Exception{

	private static final long serialVersionUID = 1L;

	public EBoncardGcCommunicationException( String msg )
	{
		super( msg );
	}
	
	public EBoncardGcCommunicationException( String msg, Throwable innerException ){
		super( msg, innerException );
	}	
}
