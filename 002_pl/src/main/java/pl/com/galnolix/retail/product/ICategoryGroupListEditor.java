/*
 * Edits a list of category groups by position: per-item editors are fetched or created, items are
 * deleted, and one registered ICategoryGroupListChangeListener is called through updateData.
 * Read-only state is reported for the whole list and for each item.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.udr.UdrIdentifier;

public interface ICategoryGroupListEditor {

    public void setChangeListener(ICategoryGroupListChangeListener changeListener);

    /**
     * The position n is the same one used by getIdAt, getNameAt and isObjectReadOnly. Failure to
     * supply an editor is signalled with ProductEditingException.
     */
    public ICategoryGroupEditor getItemEditor(int n, boolean readOnly)
                                                     throws ProductEditingException;

    public void deleteItem(int n) throws ProductEditingException;

    public ICategoryGroupEditor createNewItemEditor() throws ProductEditingException;

    public boolean isModified();

    public void dispose();

    public boolean isListReadOnly();

    public boolean isObjectReadOnly(int n);

    public int getCount();

    public UdrIdentifier getIdAt(int n) throws ProductGroupInvalidParameterException;

    public String getNameAt(int n) throws ProductGroupInvalidParameterException;

    public static interface ICategoryGroupListChangeListener {

        public void updateData();
    }
}
