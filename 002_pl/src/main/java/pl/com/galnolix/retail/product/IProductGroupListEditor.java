/*
 * Edits product groups by list position, as the category group list editor does, and adds tree
 * navigation. Children and parents are looked up by UdrIdentifier, not by position.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.udr.UdrIdentifier;

public interface IProductGroupListEditor {

    public void setChangeListener(IProductGroupListChangeListener changeListener);

    public IProductGroupEditor getItemEditor(int n, boolean readOnly)
                                                     throws ProductEditingException;

    public void deleteItem(int n) throws ProductEditingException;

    public IProductGroupEditor createNewItemEditor() throws ProductEditingException;

    public boolean isModified();

    public void dispose();

    public boolean isListReadOnly();

    public boolean isObjectReadOnly(int n);

    public int getCount();

    public UdrIdentifier getIdAt(int n) throws ProductGroupInvalidParameterException;

    /**
     * Returns an array of child identifiers, while getParentForId returns a single identifier.
     * Both declare ProductGroupInvalidParameterException. Use getIdAt(n) to turn a position into
     * the id these calls take.
     */
    public UdrIdentifier[] getChildrenForId(UdrIdentifier id) throws ProductGroupInvalidParameterException;

    public UdrIdentifier getParentForId(UdrIdentifier id) throws ProductGroupInvalidParameterException;

    public String getNameAt(int n) throws ProductGroupInvalidParameterException;

    public static interface IProductGroupListChangeListener {

        public void updateData();
    }
}
