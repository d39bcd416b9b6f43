/*
 * Checked exception with a message and an optional underlying cause, both passed straight to
 * Exception.
 */
package pl.com.galnolix.cardpayment.eservice2;

class ESV2LoProtoException extends Exception {
	private static final long serialVersionUID = 1L;
	
	ESV2LoProtoException (String message){
		super(message);
	}
	
	ESV2LoProtoException (String message, Throwable source){
		super(message, source);
	}
}
