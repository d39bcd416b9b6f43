/*
 * Read-only result of a balance check: barcode, value, validity range and transaction history
 * strings.
 */
package pl.com.galnolix.giftcards;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IGiftCardInfo {
	
	String getBarcode();
	INumber getValue();
	IDateTime getValidFrom();
	IDateTime getValidTo();
	String[] getTransactionHistory();
}
