/*
 * Holds default discount rules, filled from a closable result iterator and read by row or by rule
 * type, with listeners registered for data changes.
 */
package pl.com.galnolix.retail.category;

import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.retail.loyalty.IPcmDefaultDiscountRule;
import pl.com.galnolix.udr.UdrClosableIterator;

public interface IDefaultPcmRuleBuffer {
	public abstract void addChangeListener(IBufferDataChangeListener listener);
	public abstract void removeChangeListener(IBufferDataChangeListener listener);
	public abstract IPcmDefaultDiscountRule get(int row);
	public abstract void updateWithResultSet(UdrClosableIterator iterator);
	public abstract IPcmDefaultDiscountRule getRuleByType(int type);

}
