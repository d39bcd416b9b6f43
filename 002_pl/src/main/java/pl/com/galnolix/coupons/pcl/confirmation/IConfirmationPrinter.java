/*
 * Contract for printing a new-card confirmation, failing with EConfirmationException.
 */
package pl.com.galnolix.coupons.pcl.confirmation;

public interface IConfirmationPrinter {
	void printConfirmation(IConfirmationAddNewCardPrintData printData) throws EConfirmationException;
}
