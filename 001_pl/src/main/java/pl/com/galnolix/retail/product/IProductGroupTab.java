/*
 * Gives index-based access to buffered product groups with a per-row delete flag; the buffer is
 * refilled from a UdrClosableIterator and observed through change listeners that are added and
 * removed.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.udr.UdrClosableIterator;

/**
 * Bufor lokalny dla grup towarowych.
 */
public interface IProductGroupTab {

    /**
     * The delete flag is read and set by index, apart from the group object at that index.
     */
    public boolean getProductGroupIsDelete(int index);

    public void setProductGroupIsDelete(int index, boolean value);

    public int getProductGroupCount();

    public IProductGroup getProductGroup(int index);

    public void updateProductGroupWithResultSet(UdrClosableIterator productGroupsList);

    public void addProductGroupChangeListener(IBufferDataChangeListener listener);

    public void removeProductGroupChangeListener(IBufferDataChangeListener listener);
}
