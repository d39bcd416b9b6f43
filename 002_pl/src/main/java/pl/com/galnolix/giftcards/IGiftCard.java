/*
 * Read-only view of one gift-card transaction: barcode, value, transaction and validity times,
 * service name, and the card, authorization, processing and transaction identifiers.
 */
package pl.com.galnolix.giftcards;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IGiftCard {

	String getBarcode();
	INumber getValue();
	IDateTime getTransactionTime();
	IDateTime getValidFrom();
	IDateTime getValidTo();
	String getServiceName();
	String getGiftCardId();
	String getGiftCardAuthId();
	String getProcessingCode();
	String getTransactionId();
}
