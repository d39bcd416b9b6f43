/*
 * Checked exception thrown by the CS-Ticket database wrapper, carrying a message and, where there
 * is one, the JDBC or driver-loading cause.
 */
package pl.com.galnolix.cardpayment.csticket;

public class ECSTicketDbWrapperException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public ECSTicketDbWrapperException(String message, Throwable cause) {
		super(message, cause);
	}

    public ECSTicketDbWrapperException(String message) {
    	super(message);
    }
}
