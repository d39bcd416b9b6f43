/*
 * Checked exception carrying a numeric error code; createErrorPacket copies the code and message
 * into an error result.
 */
package pl.com.galnolix.retail.loyalty.freebee.comm;

public class EFBNativeError extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorNo;
	
	public EFBNativeError(int errorNo, String message){
		super(message);
		this.errorNo=errorNo;
	}

	public int getErrorNo() {
		return errorNo;
	}

}
