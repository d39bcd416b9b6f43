/*
 * Declares per-device receipt statistics: totals and counts that can be set or accumulated,
 * averages per receipt, the latest receipt time and frozen receipt totals.
 */
package pl.com.galnolix.retail.pos;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public	interface IPosState {
	public	String		getPosName();

	public	UdrIdentifier	getPosId();

	public	INumber		getReceiptsTotal();

	public	int		 getReceiptsCount();

	/**
	 * Adds to the running total, unlike setReceiptsTotal, which replaces it.
	 */
	void addReceiptsTotal( INumber	value );

	void addReceiptsCount( int	value );

	Integer getPosNumber();
	
	void setReceiptsTotal(INumber value);

	void setReceiptsCount(int value);

	INumber getReceiptItemsCountAvg();

	void setReceiptItemsCountAvg(INumber receiptItemsCountAvg);

	INumber getReceiptTotalAvg();

	void setReceiptTotalAvg(INumber receiptAvgTotal);

	IDateTime getMaxReceiptTime();

	public Integer getTotalFrozenReceiptCount();

	public INumber getTotalFrozenReceiptBrutto();

	
}
