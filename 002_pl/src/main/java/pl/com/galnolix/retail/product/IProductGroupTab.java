/*
 * Gives buffer access to product groups by index, with deleted flags, a refresh from a
 * UdrClosableIterator and change listeners. It adds child and parent lookups by id and a
 * whole-tree list.
 */
package pl.com.galnolix.retail.product;

import java.util.List;

import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrIdentifier;

public interface IProductGroupTab {

    public boolean getProductGroupIsDelete(int aIndex);

    public void setProductGroupIsDelete(int aIndex, boolean aDeleted);

    public int getProductGroupCount();

    public IProductGroup getProductGroup(int aIndex);

    public void updateProductGroupWithResultSet(UdrClosableIterator aIterator);

    public void addProductGroupChangeListener(IBufferDataChangeListener
                                                      aListener);

    public void removeProductGroupChangeListener(IBufferDataChangeListener
                                                         aListener);

    /**
     * These lookups declare the broad checked Exception, so callers must catch or declare
     * Exception, not the list editor's ProductGroupInvalidParameterException.
     */
    public UdrIdentifier[] getChildrenForProductGroupId(UdrIdentifier id) throws Exception;

    public UdrIdentifier getParentForProductGroupId(UdrIdentifier id) throws Exception;

    public List<IProductGroup> getProductGroupTree();
}
