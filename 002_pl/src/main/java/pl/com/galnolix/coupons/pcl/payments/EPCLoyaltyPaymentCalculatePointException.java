/*
 * Loyalty exception subtype for the PC-Loyalty payments package, created with or without a
 * message.
 */
package pl.com.galnolix.coupons.pcl.payments;

import pl.com.galnolix.retail.loyalty.ELoyaltyException;

public class EPCLoyaltyPaymentCalculatePointException extends ELoyaltyException {
	private static final long serialVersionUID = 1L;
	
	public  EPCLoyaltyPaymentCalculatePointException() {
		super();
	}

	public EPCLoyaltyPaymentCalculatePointException(String msg) {
		super(msg);
	}
}
