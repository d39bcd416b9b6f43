/*
 * Builds confirmation print data from a card number and a registration comment entry, passing
 * getNaglowek, getTresc and getStopka as header, content and footer.
 */
package pl.com.galnolix.coupons.pcl.confirmation;

import pl.com.galnolix.pcloyaltyinterface.TRPCLCardRegCommentEntry;

public class TConfirmationPrintFactory {
	public static TConfirmationAddNewCardPrintData createConfirmationPrintData(String cardNumber, TRPCLCardRegCommentEntry commentEntry) {
		return new TConfirmationAddNewCardPrintData(
					cardNumber, 
					commentEntry.getNaglowek(), 
					commentEntry.getTresc(), 
					commentEntry.getStopka());
	}

}
