/*
 * Gives indexed access to the category groups held in a buffer: count, items and a settable
 * deleted flag per index. The groups are refreshed from a UdrClosableIterator result set, and
 * IBufferDataChangeListener instances can be added and removed.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.udr.UdrClosableIterator;

public interface ICategoryGroupTab {

    public boolean getCategoryGroupIsDelete(int aIndex);

    public void setCategoryGroupIsDelete(int aIndex, boolean aDeleted);

    public int getCategoryGroupCount();

    public ICategoryGroup getCategoryGroup(int aIndex);

    public void updateCategoryGroupWithResultSet(UdrClosableIterator aIterator);

    public void addCategoryGroupChangeListener(IBufferDataChangeListener
                                                       aListener);

    public void removeCategoryGroupChangeListener(IBufferDataChangeListener
                                                          aListener);
}
