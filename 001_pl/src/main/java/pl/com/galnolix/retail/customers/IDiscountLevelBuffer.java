/*
 * Declares a row-indexed buffer of discount levels, refilled from a UdrClosableIterator through
 * updateWithResultSet, with listeners for data changes and database progress.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrIdentifier;

public interface IDiscountLevelBuffer {
	void addChangeListener(IBufferDataChangeListener listener);
	void removeChangeListener(IBufferDataChangeListener listener);
	boolean addDbProgressListener(ProgressListener dbProgressListener);
	ICustomerDiscountLevel get(int row);
	/**
	 * Reports a per-row deletion flag, separate from get.
	 */
	boolean getIsDelete(int rowIndex);
	int getCount();
	int getById(UdrIdentifier id) throws ECustomerException;
	void updateWithResultSet(UdrClosableIterator udrCloseableIterator);

}
