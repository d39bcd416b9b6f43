/*
 * Contract for a shared store of categories that listeners observe. updateWithResultSet feeds it
 * database records, and get(i) and getCount read it by position. A per-row delete flag is kept
 * beside each category, and a category value can be looked up by its identifier.
 */
package pl.com.galnolix.retail.category;

import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrIdentifier;

public interface ICategoryBuffer {

    public abstract void addChangeListener(IBufferDataChangeListener listener);

    public abstract void removeChangeListener(IBufferDataChangeListener listener);

    public abstract ICategory get(int i);

    public boolean getIsDelete(int i);

    public void setIsDelete(int i, boolean b);

    public int getCount();

    public void updateWithResultSet(UdrClosableIterator ict);

    public ICategoryValue getCategoryValueById(UdrIdentifier indentifier) throws Exception;

}
