/*
 * Checked error raised by prepaid services and sessions. Besides the usual message and cause, it
 * can carry the bill items already added when the failure happened, so a caller can still reach
 * them.
 */
package pl.com.galnolix.prepaid;

import pl.com.galnolix.prepaid.IPrepaidItem.IPrepaidItemBill;

public class EPrepaidException extends Exception {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Starts as an empty array, so getAddedItems returns an array rather than null unless null is
	 * passed explicitly.
	 */
	private IPrepaidItemBill[]  addedItems = new IPrepaidItemBill[0];
	
	public EPrepaidException( String pMessage, String pVerboseMessage ) {
		super( pMessage );
	}
	
	public EPrepaidException( String pMessage ) {
		super( pMessage );
	}
	
	public EPrepaidException( String pMessage, String pVerboseMessage, Throwable pCause ) {
		super( pMessage, pCause );
	}
	
	public EPrepaidException( String pMessage, Throwable pCause ) {
		super( pMessage, pCause );
	}
	
	/**
	 * The only constructor that records items. Every other constructor leaves the empty array in
	 * place.
	 */
	public EPrepaidException(String pMessage, Throwable pCause, IPrepaidItemBill[] pAddedItems) {
		super( pMessage, pCause );
		
		addedItems = pAddedItems;
	}
	
	public IPrepaidItemBill[] getAddedItems(){
		return addedItems;
	}
}
