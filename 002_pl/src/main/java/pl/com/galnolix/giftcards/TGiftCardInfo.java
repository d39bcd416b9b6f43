/*
 * Holds a balance-check result: barcode, value, validity range and history lines, all set once by
 * the constructor and read back by getters.
 */
package pl.com.galnolix.giftcards;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public class TGiftCardInfo implements IGiftCardInfo {

	private String barcode;
	private INumber value;
	private final IDateTime validFrom;
	private final IDateTime validTo;
	private final String[] transactionHistory;
	
	/**
	 * dateTo is stored as validTo, and the history array is kept by reference, so
	 * getTransactionHistory hands back that same array and later changes to it show through.
	 */
	public TGiftCardInfo( String barcode, INumber value, IDateTime validFrom, IDateTime dateTo, 
			String[] history){
		this.barcode = barcode;
		this.value = value;
		this.validFrom = validFrom;
		this.validTo = dateTo;
		this.transactionHistory = history;
	}
	@Override
	public String getBarcode() {
		return barcode;
	}

	@Override
	public INumber getValue() {
		return value;
	}

	@Override
	public IDateTime getValidFrom() {
		return validFrom;
	}

	@Override
	public IDateTime getValidTo() {
		return validTo;
	}

	@Override
	public String[] getTransactionHistory() {
		return transactionHistory;
	}

}
