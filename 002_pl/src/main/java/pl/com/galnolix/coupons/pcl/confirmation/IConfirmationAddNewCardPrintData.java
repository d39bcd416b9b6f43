/*
 * Read-only view of a card confirmation's texts, number and emptiness.
 */
package pl.com.galnolix.coupons.pcl.confirmation;

public interface IConfirmationAddNewCardPrintData {
	String getHeader();
	String getContent();
	String getFooter();
	String getCardNumber();
	boolean isNotEmpty();
}
