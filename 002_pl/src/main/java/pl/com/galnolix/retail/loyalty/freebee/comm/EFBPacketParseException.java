/*
 * Package-private checked exception used when received bytes fail UTF-8 decoding or JSON parsing
 * into a packet.
 */
package pl.com.galnolix.retail.loyalty.freebee.comm;

class EFBPacketParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public EFBPacketParseException(String message){
		super(message);
	}

	public EFBPacketParseException(String message, Throwable cause) {
		super(message, cause);
	}

}
