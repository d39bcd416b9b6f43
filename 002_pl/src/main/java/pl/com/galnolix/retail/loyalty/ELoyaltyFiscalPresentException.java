/*
 * Subtype of ELoyaltyException whose constructors pass a message, or a message and a cause,
 * directly to the parent constructors.
 */
package pl.com.galnolix.retail.loyalty;

/**
 * Loyalty exception related to a fiscal present.
 */
public class ELoyaltyFiscalPresentException extends ELoyaltyException {

	private static final long serialVersionUID = 1L;

	public ELoyaltyFiscalPresentException() {
	}

	public ELoyaltyFiscalPresentException(String msg) {
		super(msg);
	}

	public ELoyaltyFiscalPresentException(String msg, Throwable tr) {
		super(msg, tr);
	}

}
